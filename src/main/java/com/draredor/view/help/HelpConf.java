/*
 * Static settings shared by the help pages: link prefixes for topics and images, agent-type names,
 * the help root directory and a process-wide current language.
 */
package com.draredor.view.help;

import com.draredor.view.config.ConfigValue;

public class HelpConf {

	public static String URL="/help?key=";
	public static String URL_IMG="/help?img=";

	public static String JAVA_AGENT = "java";
	public static String NET_AGENT = "net";
	public static String PHP_AGENT = "php";
	
	/**
	 * One static value shared by all threads; setLang changes it for every caller.
	 */
	private static String lang = "ko"; 
	
	public static String getHelpRoot() {
		// The jennifer.help system property, when set, overrides the configured help path.
		return System.getProperty("jennifer.help", ConfigValue.help_path);
    }
	
	/**
	 * 1 maps to java, 2 to net, and every other value, 0 included, to php.
	 */
	public static String getAgent(byte type) {
		if (1 == type) {
			return JAVA_AGENT;
		} else if (2 == type) {
			return NET_AGENT;
		} else {
			return PHP_AGENT;
		}
	}
	
	public static String getLang() {
		return lang;
	}
	
	public static String getDefaultLang() {
		return "en";
	}
	
	public static void setLang(String lang) {
		HelpConf.lang = lang;
	}
}

/*
 * Splits a file name into a prefix and a version: the text before the last dash is the prefix, and
 * the text between that dash and the last dot is the version, so "agent-5.2.1.jar" gives "agent"
 * and "5.2.1". isBiggerThan compares versions through VersionCompare.
 */
package com.draredor.view.util;

import java.io.File;

public class ModFile {
	private File inner;
	
	private boolean formatOk = false;
	private String prefix;
	private String version;
	
	public ModFile(File f) {
		this.inner = f;
		// Any throw while parsing, such as a last dot that comes before the last dash, just marks
		// the format invalid.
		try {
			this.formatOk = parse(f.getName());
		} catch (Throwable t) {
			this.formatOk = false;
		}
	}
	
	public boolean isValidFormat() {
		return formatOk;
	}
	
	public String getPrefix() {
		return prefix;
	}
	
	public String getVersion() {
		return version;
	}
	
	public String getVersionString() {
		return version;
	}
	
	private boolean parse(String name) {
		name = name.replace('\\', '/');
		if (name.indexOf('/') >= 0) {
			name = name.substring(name.lastIndexOf('/') + 1);
		}
		
		int dash = name.lastIndexOf("-");
		int dot = name.lastIndexOf('.');
		
		if (dash >= 0 && dot >= 0) {
			this.prefix = name.substring(0, dash);
			this.version = name.substring(dash+1, dot);
			return true;
		}
		return false;
	}
	
	public boolean isBiggerThan(ModFile f) {
		// A null or invalid other file always counts as smaller.
		if(f == null || !f.isValidFormat()) {
			return true;
		}
		return VersionCompare.compare(this.version, f.version) > 0;
	}
	
	public File getFile() {
		return inner;
	}
	
	public static boolean isJarOrZip(String name){
		if (name != null){
			String nm = name.toLowerCase();
			return nm.endsWith(".jar") || nm.endsWith(".zip");
		}
		return false;
	}
	
	public static boolean isWar(String name){
		if(name != null){
			String nm = name.toLowerCase();
			return nm.endsWith(".war");
		}
		return false;
	}
}

package com.draredor.view.adapter.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import jennifer.util.ConfigureUtils;
import jennifer.util.FileUtil;
import jennifer.util.SimpleProperties;
import jennifer.util.SystemProperty;

public class ConfigUtil {
	private static boolean config_loading_now = false;
	private static volatile SimpleProperties property = new SimpleProperties();
	
	/**
	 * Re-reads the file on every get(). The flag is set only once the file opens and is cleared in
	 * finally.
	 */
	private static synchronized void checkAndLoad() {
		if (config_loading_now == false) {
			InputStream fin = null;
			try {
				File file = SystemProperty.getViewServerConfigFile();
				try {
					fin = new BufferedInputStream(new FileInputStream(file), 5120);
					config_loading_now = true;
				} catch (Exception e) {
					LogUtil.warn("can't open jennifer view configuration file:" + file.getAbsolutePath() +":"+ e.toString());
					// If the file can't be opened, the previously loaded properties stay in use.
					return;
				}
				SimpleProperties simpleProperties = new SimpleProperties();
				simpleProperties.load(fin);
				
				// replace object
				// Replaced only after a full load, so a failed load keeps the old values.
				property = simpleProperties;
			} catch (Exception e) {
				LogUtil.warn(e.toString());
			} finally {
				FileUtil.close(fin);
				config_loading_now = false;
			}
		}
	}
	
	/**
	 * get property value by key
	 */
	public static String get(String key) {
		checkAndLoad();
		
		return ConfigureUtils.getValue(property, key);
	}
}

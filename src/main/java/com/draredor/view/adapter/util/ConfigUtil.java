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
	private static volatile SimpleProperties property = new SimpleProperties();
	
	/**
	 * Re-reads the file on every get(), one caller at a time.
	 */
	private static synchronized void checkAndLoad() {
		InputStream fin = null;
		try {
			File file = SystemProperty.getViewServerConfigFile();
			try {
				fin = new BufferedInputStream(new FileInputStream(file), 5120);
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

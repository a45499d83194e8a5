/*
 * Writes text to a file, and turns a class's public static final fields into either "value = name"
 * lines or a Properties map from value to field name.
 */
package com.draredor.view.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Properties;

import jennifer.util.FileUtil;

public class ConfXUtil {
	/**
	 * Overwrites path/filename with the text in the platform default charset. It returns false
	 * when filename is null or any exception occurs, and the stream is closed either way.
	 */
	public static boolean store(String path, String filename, String text) {
		if (filename != null) {
			File file = new File(path, filename);
			OutputStream out = null;
			try {
				out = new FileOutputStream(file);
				out.write(text.getBytes());
				return true;
			}
			catch (Exception e) {
			} finally {
				FileUtil.close(out);
			}
		}
		return false;
	}

	/**
	 * Fields whose value can't be read are skipped silently.
	 */
	public static String class2conf(Class clazz) {
		StringBuffer sb = new StringBuffer();
		Field[] fields = clazz.getDeclaredFields();
		for (int i = 0; i < fields.length; i++) {
			int access_flags = fields[i].getModifiers();
			if ((access_flags & Modifier.PUBLIC) != 0 && (access_flags & Modifier.STATIC) != 0
					&& (access_flags & Modifier.FINAL) != 0) {
				try {
					Object value = fields[i].get(null);
					String name = fields[i].getName();
					sb.append(value + " = " + name + "\n");
				}
				catch (Exception e) {
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Field values become the keys and field names the property values, so two fields with the
	 * same value leave only one entry. A null class gives an empty map.
	 */
	public static Properties class2prop(Class clazz) {
		Properties p = new Properties();

		if (clazz == null) {
			return p;
		}

		Field[] fields = clazz.getDeclaredFields();
		for (int i = 0; i < fields.length; i++) {
			int access_flags = fields[i].getModifiers();
			if ((access_flags & Modifier.PUBLIC) != 0 && (access_flags & Modifier.STATIC) != 0
					&& (access_flags & Modifier.FINAL) != 0) {
				try {
					Object value = fields[i].get(null);
					String name = fields[i].getName();
					p.setProperty("" + value, name);
				}
				catch (Exception e) {
				}
			}
		}
		return p;
	}
}

/*
 * Stores, reads and deletes text files in the configured template directory, naming each file as
 * the given name plus an extension ("html" by default, or "json"). Every operation builds its path
 * through resolve, which rejects any name whose canonical path falls outside that directory. The
 * JSON variants only change the extension, except that readJSON turns empty content into "{}".
 */
package com.draredor.view.util;

import com.draredor.view.config.ConfigValue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class TemplateUtil {

	/**
	 * Read once, when the class initializes; later config changes do not move the directory.
	 */
	private static String templateDirPath = ConfigValue.template_path;

	public static void save(String filename, String data) throws IOException {
		save(filename, data, "html");
	}
	
	public static void saveJSON(String filename, String object) throws IOException {
		save(filename, object, "json");
	}
	
	/**
	 * Creates the directory tree if it is missing; FileWriter then replaces any existing file of
	 * that name.
	 */
	public static void save(String filename, String data, String ext) throws IOException {		
		File dir = new File(templateDirPath);
		if (dir.exists() == false) {
			dir.mkdirs();
		}

		File file = resolve(filename, ext);
		try (FileWriter fw = new FileWriter(file)) {
			fw.write(data);
		}
	}

	public static String read(String filename) throws IOException {
		return read(filename, "html");
	}
	
	public static String readJSON(String filename) throws IOException {
		String content = read(filename, "json");
		// A missing file is not covered here: FileReader throws first. Only an empty file, or one
		// holding only blank lines, becomes "{}".
		if (content.equals("")) {
			content = "{}";
		}
		return content;
	}
	
	/**
	 * readLine strips line terminators and nothing is put back, so a file holding "a\nb" comes
	 * back as "ab".
	 */
	public static String read(String filename, String ext) throws IOException {
		File file = resolve(filename, ext);

		StringBuilder contents = new StringBuilder();
		try (FileReader fr = new FileReader(file);
				BufferedReader br = new BufferedReader(fr)) {
			String s = null;
			while ((s = br.readLine()) != null) {
				contents.append(s);
			}
		}

		return contents.toString();
	}

	public static void delete(String filename) throws IOException {
		delete(filename, "html");
	}
	
	public static void deleteJSON(String filename) throws IOException {
		delete(filename, "json");
	}
	
	public static void delete(String filename, String ext) throws IOException {
		File file = resolve(filename, ext);
		// The boolean result is ignored, so a file that is already absent raises no error.
		file.delete();
	}

	private static File resolve(String filename, String ext) throws IOException {
		// Example: with directory "/t" and name "../x", the path "/t/../x.html" resolves to
		// "/x.html". That does not start with "/t/", so an IOException is thrown.
		String path = templateDirPath + "/" + filename + "." + ext;
		File file = new File(path);
		String base = new File(templateDirPath + "/").getCanonicalPath();
		// The trailing separator stops a sibling directory such as "/tx" from passing the prefix
		// test for "/t".
		if (!base.endsWith(File.separator)) {
			base += File.separator;
		}
		if (!file.getCanonicalPath().startsWith(base)) {
			throw new IOException("Invalid template name: " + filename);
		}
		return file;
	}
}

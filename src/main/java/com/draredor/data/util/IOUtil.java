package com.draredor.data.util;

import java.io.File;
import java.io.IOException;

public class IOUtil {
	/**
	 * The canonical path of the file, or its absolute path when that cannot be resolved.
	 */
	public static String getMostResolvedPath(File file) {
		try {
			return file.getCanonicalPath();
		} catch (IOException e) {
			return file.getAbsolutePath();
		}
	}
}

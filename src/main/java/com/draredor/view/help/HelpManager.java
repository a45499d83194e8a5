/*
 * Builds an in-memory index of help files. Each top-level directory under the help root becomes an
 * outer key of hoTable. Its inner map holds the .help files found under that directory, keyed by
 * relative path plus the file name without its extension. The index is filled once when the class
 * loads, and load(true) clears and rebuilds it.
 */
package com.draredor.view.help;

import java.io.File;
import java.util.TreeMap;

import jennifer.util.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HelpManager {
	private static Logger logger = LoggerFactory.getLogger(HelpManager.class);
	
	/**
	 * For example, <root>/ko/agent/setup.help is stored under hoTable["ko"]["/agent/setup"].
	 */
	public static TreeMap<String, TreeMap<String, HelpVO>> hoTable = new TreeMap<String, TreeMap<String, HelpVO>>();

	static {
		load(false);
	}
		
	/**
	 * Without reload, a non-empty table is kept as it is, while an empty one, as after a failed
	 * first load, is loaded again. Errors are logged and keep whatever was read before them.
	 */
	public synchronized static void load(boolean reload) {

		if (reload) {
			hoTable.clear();
		} else if (hoTable.size() > 0) {
			return;
		}

		try {
			long now = System.currentTimeMillis();
			
			loadDir(new File(HelpConf.getHelpRoot()));
			 
			long end = System.currentTimeMillis();
			logger.info("LOAD HELP " + (end - now) + " ms, support language = " + hoTable.keySet());
		} catch (Throwable thr) {
			logger.error(StringUtils.getStackTrace(thr));
		}
	}

	/**
	 * root path Source Help Files
	 * @param docRoot
	 */
	private static void loadDir(File docRoot) {
		File[] files = docRoot.listFiles();
		if (files == null) {
			logger.warn("Cannot list help root directory " + docRoot.getAbsolutePath());
			return;
		}

		for (int i = 0; i < files.length; i++) {
			String nm = files[i].getName();
			// Plain files at the root and directories whose names start with a dot are skipped.
			if (files[i].isDirectory() && !nm.startsWith(".")) {
				TreeMap<String, HelpVO> table = hoTable.get(nm);
				if (table == null) {
					table = new TreeMap<String, HelpVO>();
					hoTable.put(nm, table);
				}
				load(table, "/", files[i]);
			}
		}
	}

	/**
	 * recursive call for sub dirs
	 * @param docRoot
	 */
	private static void load(TreeMap<String, HelpVO> table, String path, File docRoot) {
		File[] files = docRoot.listFiles();
		if (files == null) {
			logger.warn("Cannot list help directory " + docRoot.getAbsolutePath());
			return;
		}
 		
		for (int i = 0; i < files.length; i++) {
			String nm = files[i].getName();

			if (files[i].isDirectory()) {
				if (!nm.startsWith(".")) {
					load(table, path + nm + "/", files[i]);
				}
			} else {
				if (nm.endsWith(".help")) {
					HelpVO h = new HelpVO(path, nm.substring(0, nm.length() - ".help".length()), files[i]);
					if (h.isValid()) {
						// put help vo into treemap
						table.put(h.getKey(), h);
					}
				}
			}
		}
	}
}

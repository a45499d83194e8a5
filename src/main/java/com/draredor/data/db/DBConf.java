package com.draredor.data.db;

/**
 * Where the view server keeps its own data files; set from the configuration at start.
 */
public class DBConf {
	public static String db_path;
}

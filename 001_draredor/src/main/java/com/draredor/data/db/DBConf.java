package com.draredor.data.db;

/**
 * Root folder of the local stores. Configure.init copies the config's db_path here.
 */
public class DBConf {
	public static String db_path;
}

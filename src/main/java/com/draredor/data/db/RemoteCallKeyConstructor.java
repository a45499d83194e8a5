package com.draredor.data.db;

public class RemoteCallKeyConstructor {
	/**
	 * The text form under which the data server finds the two sides of a remote call.
	 */
	public static String construct(long remoteCallKey) {
		return Long.toString(remoteCallKey);
	}
}

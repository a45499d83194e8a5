package com.draredor.data.mng;

import java.io.Serializable;

/**
 * Which profile entries are kept: fetches, DB messages, and SQL taking at least minimumSqlTime ms.
 */
public class PartialProfileCollectionSetting implements Serializable {
	public final boolean collectFetch;
	public final boolean collectDBMessage;
	public final int minimumSqlTime;

	public PartialProfileCollectionSetting(boolean collectFetch, boolean collectDBMessage, int minimumSqlTime) {
		this.collectFetch = collectFetch;
		this.collectDBMessage = collectDBMessage;
		this.minimumSqlTime = minimumSqlTime;
	}
}

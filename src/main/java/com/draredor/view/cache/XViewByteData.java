package com.draredor.view.cache;

import com.draredor.data.rawdata.IncomingRemoteCallInfoRawData;
import com.draredor.data.rawdata.OutgoingRemoteCallInfoRawData;
import com.draredor.data.record.BizOidSet;
import com.draredor.data.viewdata.TransactionViewData;

import java.util.ArrayList;

/**
 * Holds a fixed snapshot of one TransactionViewData, whose fields the constructor copies one to
 * one into final fields. Fields that refer to arrays, lists or other objects point to the same
 * objects as the source, so later changes to those objects show through. One XViewStringCache is
 * kept in a public static field shared by every instance.
 */
public class XViewByteData {
	public static XViewStringCache cacheForApplication = new XViewStringCache(5000);
	public final IncomingRemoteCallInfoRawData incomingRemoteCallInfoOrNull;

	public final byte xtype;
	public final long collectTime;
	public final int instanceOid;
	public final BizOidSet bizOidSet;
	public final int elapsedTime;
	public final int cpuTime;
	public final int sqlCount;
	public final int sqlTime;
	public final int fetchCount;
	public final int fetchTime;
	public final int externalCallCount;
	public final int externalCallTime;
	public final int applicationNameKey;
	public final long id;
	public final short mostImportantErrorTypeOrZero;
	/**
	 * Same array object as viewData.guidOrNull, not a copy.
	 */
	public final byte[] guidOrNull;
	public final long wmonidOrZero;
	public final byte[] ipAddressOrNull;
	public final int browserNameKeyOrZero;
	public final int userIdKeyOrZero;
	public final long agentEndTime;
	public final int frontEndElapsedTimeOrZero;
	public final int networkTimeOrZero;
	
	public final String applicationName;
	public final String browserNameOrNull;
	public final String userIdOrNull;
	public final ArrayList<OutgoingRemoteCallInfoRawData> outgoingRemoteCallInfosOrNull;
	
	/**
	 * viewData and its bizOidSet must be non-null, since isEmpty is called on the set. The
	 * assignments mirror TransactionViewData field by field, so a field added there needs a
	 * matching final field and assignment here.
	 */
	public XViewByteData(TransactionViewData viewData) {
		this.incomingRemoteCallInfoOrNull = viewData.incomingRemoteCallInfoOrNull;
		
		
		this.xtype = viewData.xtype;
		this.collectTime = viewData.collectTime;
		this.instanceOid = viewData.instanceOid;
		// An empty set is swapped for BizOidSet.EMPTY_SET, so every instance built from an empty
		// set shares that one object.
		this.bizOidSet = viewData.bizOidSet.isEmpty() ? BizOidSet.EMPTY_SET : viewData.bizOidSet;
		this.elapsedTime = viewData.elapsedTime;
		this.cpuTime = viewData.cpuTime;
		this.sqlCount = viewData.sqlCount;
		this.sqlTime = viewData.sqlTime;
		this.fetchCount = viewData.fetchCount;
		this.fetchTime = viewData.fetchTime;
		this.externalCallCount = viewData.externalCallCount;
		this.externalCallTime = viewData.externalCallTime;
		
		this.applicationNameKey = viewData.applicationNameKey;
		this.id = viewData.id;
		this.mostImportantErrorTypeOrZero = viewData.mostImportantErrorTypeOrZero;
		this.guidOrNull = viewData.guidOrNull;
		
		this.wmonidOrZero = viewData.wmonidOrZero;
		this.ipAddressOrNull = viewData.ipAddressOrNull;
		this.browserNameKeyOrZero = viewData.browserNameKeyOrZero;
		this.userIdKeyOrZero = viewData.userIdKeyOrZero;
		
		this.agentEndTime = viewData.agentEndTime;
		this.frontEndElapsedTimeOrZero = viewData.frontEndElapsedTimeOrZero;
		this.networkTimeOrZero = viewData.networkTimeOrZero;
		
		this.applicationName = viewData.applicationName;
		this.browserNameOrNull = viewData.browserNameOrNull;
		this.userIdOrNull = viewData.userIdOrNull;
		this.outgoingRemoteCallInfosOrNull = viewData.outgoingRemoteCallInfosOrNull;
	}
}

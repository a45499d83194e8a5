package com.draredor.view.cache;

import com.draredor.data.viewdata.TransactionViewData;

import java.util.List;

import jennifer.lang.record.IRecord;

/**
 * Wraps a list of transaction records together with the collect times of its first and last
 * entries.
 */
public class XViewCacheList {

	private long startTime;
	private long endTime;

	private List<IRecord> list;

	public List<IRecord> getList() {
		return list;
	}
	
	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	/**
	 * The list must be non-empty, and its first and last items must be TransactionViewData. The
	 * two times describe the list's range only when it is ordered by collectTime.
	 */
	public XViewCacheList(List<IRecord> list) {
		super();
		this.list = list;
		this.startTime = ((TransactionViewData)list.get(0)).collectTime;
		this.endTime = ((TransactionViewData)list.get(list.size()-1)).collectTime;
	}
	
	/**
	 * Empties the caller's list itself. Afterwards getList returns null, while the stored start
	 * and end times stay.
	 */
	public void clear() {
		list.clear();
		list = null;
	}
	
	
}

package com.draredor.view.service.mng;

import com.draredor.data.viewdata.StackTraceSummaryViewData;
import com.draredor.data.viewdata.StackTraceViewData;
import com.draredor.view.core.nio.DataServerException;

import java.util.List;
import java.util.Map;

import jennifer.lang.TLIST;

/**
 * Profile settings on the data server chosen by sid. Every call may fail with DataServerException
 * from the exchange.
 */
public interface DynamicProfileService {
	boolean saveCollection(short sid, int id, boolean enabled) throws DataServerException;
	/**
	 * targetSids are ints while sid is a short. The list is returned as the raw TLIST.
	 */
	TLIST collectionList(short sid, int[] targetSids) throws DataServerException;
	TLIST jmxList(short sid, int[] targetSids) throws DataServerException;
	boolean saveJmx(short sid, int type, byte operation, int interval, String methodName, String className, String target_name, String description) throws DataServerException;
	List<Map<String, Object>> getAutoStacktraceList(short selectedSid, short typeFilter) throws DataServerException;
	/**
	 * interval2, stime, etime and elapsedLimit are passed to the server as given.
	 */
	boolean saveAutoStacktrace(short sid, int interval2, long stime, long etime,
			int elapsedLimit) throws DataServerException;
	boolean removeAutoStacktrace(short sid, int interval2) throws DataServerException;
	Map<String, Object> getAutoStacktraceLimit(short selectedSid) throws DataServerException;
	/**
	 * Unlike saveAutoStacktrace, this takes no interval2 and applies to selectedSid as a whole.
	 */
	boolean saveAutoStacktraceLimit(short selectedSid, long stime, long etime,
			int elapsedLimit) throws DataServerException;
	boolean removeAutoStacktraceLimit(short selectedSid) throws DataServerException;
	public List<StackTraceViewData> getAutoStacktraceContents(short selectedSid, int id, long stime,
			long etime) throws DataServerException;
	List<StackTraceSummaryViewData> getStackTraceSummary(short selectedSid, int id, long stime, long etime) throws DataServerException;
}

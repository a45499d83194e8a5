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
	boolean saveCollection(short sid, int oid, boolean isProfile) throws DataServerException;
	/**
	 * oids are ints while sid is a short. The list is returned as the raw TLIST.
	 */
	TLIST collectionList(short sid, int[] oids) throws DataServerException;
	TLIST jmxList(short sid, int[] oids) throws DataServerException;
	boolean saveJmx(short sid, int oid, byte type, int port, String host, String id, String password, String serverName) throws DataServerException;
	List<Map<String, Object>> getAutoStacktraceList(short sid, short code) throws DataServerException;
	/**
	 * oid, limit, interval and maxCount are passed to the server as given.
	 */
	boolean saveAutoStacktrace(short sid, int oid, long limit, long interval,
			int maxCount) throws DataServerException;
	boolean removeAutoStacktrace(short sid, int oid) throws DataServerException;
	Map<String, Object> getAutoStacktraceLimit(short sid) throws DataServerException;
	/**
	 * Unlike saveAutoStacktrace, this takes no oid and applies to sid as a whole.
	 */
	boolean saveAutoStacktraceLimit(short sid, long limit, long interval,
			int maxCount) throws DataServerException;
	boolean removeAutoStacktraceLimit(short sid) throws DataServerException;
	public List<StackTraceViewData> getAutoStacktraceContents(short sid, int oid, long txid,
			long collectTime) throws DataServerException;
	List<StackTraceSummaryViewData> getStackTraceSummary(short sid, int oid, long txid, long collectTime) throws DataServerException;
}

/*
 * Runs transaction searches on a data server through server-side sessions. A create call sends the
 * time range and filters and returns a sessionKey. The search-next calls then fetch the results
 * one batch at a time, each batch with a complete flag and the server's searchingTime.
 * callExpiring sends the same key to end the session. The older calls send and read TMAP
 * parameters, while the V2 calls send ViewDataSerializer objects instead. Each call is a blocking
 * DataServerCommandCaller request with its own timeout, and any failure surfaces as
 * DataServerException.
 */
package com.draredor.view.service.perf;

import com.draredor.data.viewdata.CreateXViewSearchSessionViewData;
import com.draredor.data.viewdata.SearchXViewBySessionSearchCondition;
import com.draredor.data.viewdata.SearchXViewBySessionViewData;
import com.draredor.data.viewdata.TransactionViewData;
import com.draredor.data.viewdata.ViewDataSerializer;
import com.draredor.view.AdapterWorker;
import com.draredor.view.LogUtil;
import com.draredor.view.core.nio.CommandResponseUtil;
import com.draredor.view.core.nio.DataServerCommandCaller;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.service.DomainService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import jennifer.lang.BOOL;
import jennifer.lang.INT;
import jennifer.lang.LONG;
import jennifer.lang.LONG_BYTES;
import jennifer.lang.TMAP;
import jennifer.net.CommandRequest;
import jennifer.net.CommandResponse;
import jennifer.util.Pair;
import jennifer.util.StrictMap;

public class XViewSearcherBySession {
    // for debug
    private static final long LOG_LIMIT_TIME = 5000l;


    /**
     * Builds a TMAP holding the two times, a nested filter map and includeOutgoings, then sends it
     * with a 60 second timeout. It returns the "sessionKey" read from the response map through
     * StrictMap, which the search-next and expiring calls take later.
     */
    public static long callCreatingSession(short domainId, long startTime, long endTimeOrN1, int minResponseTime, 
    		boolean includeOutgoings, TMAP oidsOrNull) throws DataServerException {
		
		// make param
		TMAP param = new TMAP();
		param.put("startTime", new LONG(startTime));
		param.put("endTimeOrN1", new LONG(endTimeOrN1));
		// The filter is a nested map from createFilterParam, so the oid filter and minimum
		// response time travel as one "filter" entry instead of as top-level keys.
		param.put("filter", createFilterParam(minResponseTime, oidsOrNull));
		param.put("includeOutgoings", new BOOL(includeOutgoings));

		// call command
		CommandRequest req = new CommandRequest((short) 600, (byte) 26, param.toBytes());
		CommandResponse res = DataServerCommandCaller.call(domainId, req, 60*1000);

		TMAP map = CommandResponseUtil.getDataAsTMAP(res);
		return StrictMap.getLong(map, "sessionKey");
	}

	/**
	 * Turns every optional filter into a list, so the server gets an empty list in place of each
	 * null. It serializes one CreateXViewSearchSessionViewData with ViewDataSerializer and waits
	 * 30 seconds, half the TMAP variant's timeout. txIdFilterEmpty is passed through as given, and
	 * the last constructor argument is always an empty list.
	 */
	public static long callCreatingSessionV2(short domainId, long startTime, long endTimeOrN1, 
											 int minResponseTime, boolean includeOutgoings, 
											 List<Integer> oidList, List<Integer> businessList,
											 String applicationNameOrNull, String sqlOrNull,
											 String sqlBoundParameterOrInlineParameterOrNull, String externalCallOrNull, List<Long> txIdFilterEmpty) 
											 throws DataServerException {
		// The oid and business lists are copied into new lists, so later changes to the caller's
		// lists do not reach the request.
		List<Integer> instanceOidFilterOrEmpty = new ArrayList<>();
		List<Integer> businessOidFilterOrEmpty = new ArrayList<>();

		if (oidList != null) {
			instanceOidFilterOrEmpty.addAll(oidList);
		}
		if (businessList != null) {
			businessOidFilterOrEmpty.addAll(businessList);
		}

		List<String> applicationNameFilterOrEmpty = new ArrayList<>();
		// A null string and "" both give an empty list, and any other value becomes a one-element
		// list. For example, applicationNameOrNull "" gives [] and "app" gives ["app"].
		if (applicationNameOrNull != null && !"".equals(applicationNameOrNull)) {
			applicationNameFilterOrEmpty.add(applicationNameOrNull);
		}
		List<String> sqlFilterOrEmpty = new ArrayList<>();
		if (sqlOrNull != null && !"".equals(sqlOrNull)) {
			sqlFilterOrEmpty.add(sqlOrNull);
		}
		List<String> sqlBoundParameterAndInlineParameterFilterOrEmpty = new ArrayList<>();
		if (sqlBoundParameterOrInlineParameterOrNull != null && !"".equals(sqlBoundParameterOrInlineParameterOrNull)) {
			sqlBoundParameterAndInlineParameterFilterOrEmpty.add(sqlBoundParameterOrInlineParameterOrNull);
		}

		List<String> externalCallFilterOrEmpty = new ArrayList<>();
		if (externalCallOrNull != null && !"".equals(externalCallOrNull)) {
			externalCallFilterOrEmpty.add(externalCallOrNull);
		}

		LogUtil.debug(applicationNameFilterOrEmpty.toString());
		LogUtil.debug(sqlFilterOrEmpty.toString());
		LogUtil.debug(sqlBoundParameterAndInlineParameterFilterOrEmpty.toString());
		LogUtil.debug(externalCallFilterOrEmpty.toString());

		// The constructor takes includeOutgoings before minResponseTime, the reverse of this
		// method's parameter order, so keep this order if either signature changes.
		CreateXViewSearchSessionViewData params = new CreateXViewSearchSessionViewData(startTime, endTimeOrN1, includeOutgoings,
																				minResponseTime, instanceOidFilterOrEmpty,
																				businessOidFilterOrEmpty, applicationNameFilterOrEmpty,
																				sqlFilterOrEmpty, sqlBoundParameterAndInlineParameterFilterOrEmpty,
																						externalCallFilterOrEmpty, txIdFilterEmpty, Collections.emptyList());

		// call command 
		CommandRequest req = new CommandRequest((short) 600, (byte) 31, ViewDataSerializer.marshall(params));
		CommandResponse res = DataServerCommandCaller.call(domainId, req, 30 * 1000);

		// The reply body is the serialized session key, which is cast to Long and unboxed into the
		// primitive return value.
		long sessionKey = (Long) ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(res));

		return sessionKey;
	}

	/**
	 * Builds the nested filter map. The "oid" entry is added only when an oid map is given, while
	 * "minResponseTime" is always added, even when it is 0.
	 */
	@SuppressWarnings("rawtypes")
	private static TMAP createFilterParam(int minResponseTime, TMAP oidsOrNull) {
		TMAP result = new TMAP();
		if (oidsOrNull != null) {
			result.put("oid", oidsOrNull);
		}
		result.put("minResponseTime", new INT(minResponseTime));
		return result;
	}

	/**
	 * Fetches the next batch of a session opened with callCreatingSession, passing sid cast to
	 * short as the domain. The result map holds "pair", a Pair of the records and the complete
	 * flag, and "searchingTime" as a Long.
	 */
	public static HashMap<String, Object> searchNext(int sid, long sessionKey) throws DataServerException {
		// make param
		TMAP param = new TMAP();
		param.put("sessionKey", new LONG(sessionKey));

		// call command
		CommandRequest req = new CommandRequest((short) 600, (byte) 27, param.toBytes());
		CommandResponse res = DataServerCommandCaller.call((short) sid, req, 60*1000);

		// make result
		TMAP response = CommandResponseUtil.getDataAsTMAP(res);
		boolean complete = StrictMap.getBoolean(response, "complete");
		long searchingTime = StrictMap.getLong(response, "searchingTime");
	
		LONG_BYTES listBytes = StrictMap.getLongBytes(response, "listBytes");
		// listBytes holds a serialized ArrayList of TransactionViewData, and the cast to that type
		// is unchecked.
		ArrayList<TransactionViewData> r = (ArrayList<TransactionViewData>) ViewDataSerializer.unmarshall(listBytes.value);

		List<TransactionViewData> list = new ArrayList<TransactionViewData>();
		// The records are copied into a new list, and that copy, not the unmarshalled list, is
		// what the returned pair holds.
		for (int i = 0; i < r.size(); i++) {
			list.add(r.get(i));
		}

		HashMap<String, Object> map = new HashMap<>();
		map.put("pair", Pair.create(list, complete));
		map.put("searchingTime", Long.valueOf(searchingTime));
		return map;
	}
    
	/**
	 * Sends the whole search condition as a serialized object and reads a
	 * SearchXViewBySessionViewData back, with a 30 second timeout. The transactions list is put
	 * into the pair as it arrives, without a copy.
	 */
	public static HashMap<String, Object> searchNextV2(int sid, SearchXViewBySessionSearchCondition params) throws DataServerException {
		// make params
		CommandRequest req = new CommandRequest((short) 600, (byte) 30, ViewDataSerializer.marshall(params));
		CommandResponse res = DataServerCommandCaller.call((short) sid, req, 30 * 1000);

		SearchXViewBySessionViewData data = (SearchXViewBySessionViewData) ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(res));
		boolean complete = data.complete;
		long searchingTime = data.searchingTime;
		List<TransactionViewData> list = data.transactions;

		HashMap<String, Object> map = new HashMap<>();
		map.put("pair", Pair.create(list, complete));
		map.put("searchingTime", Long.valueOf(searchingTime));

		return map;
	}

	/**
	 * Sends the same next-batch command as searchNext but returns only the records, dropping
	 * complete and searchingTime. It keeps each record whose elapsedTime is at least the domain's
	 * minimum from domainService. For example, with a minimum of 100, a record of 100 is kept and
	 * a record of 99 is dropped.
	 */
	@Deprecated
	public static List<TransactionViewData> searchNextForCache(int sid, long sessionKey, DomainService domainService) throws DataServerException {
		// make param
		TMAP param = new TMAP();
		param.put("sessionKey", new LONG(sessionKey));

		// call command
		CommandRequest req = new CommandRequest((short) 600, (byte) 27, param.toBytes());
		CommandResponse res = DataServerCommandCaller.call((short) sid, req, 60 * 1000);
		
		int minTime = domainService.getMinTimeForDomain((short) sid);

		// make result
		TMAP responseMap = CommandResponseUtil.getDataAsTMAP(res);
		byte[] listBytes = StrictMap.getLongBytes(responseMap, "listBytes").value;

		ArrayList<TransactionViewData> recordList = (ArrayList<TransactionViewData>) ViewDataSerializer.unmarshall(listBytes);
		List<TransactionViewData> list = new ArrayList<>();

		for (int i = 0; i < recordList.size(); i++) {
			TransactionViewData record = recordList.get(i);
			if (record.elapsedTime >= minTime)
				list.add(record);
		}

		return list;
	}
	
	/**
	 * Ends a session by its key with a 10 second timeout, and the response is not read.
	 */
	public static void callExpiring(short sid, long sessionKey) throws DataServerException {
		TMAP param = new TMAP();
        param.put("sessionKey", new LONG(sessionKey));

        CommandRequest req = new CommandRequest((short) 600, (byte) 28, param.toBytes());
        DataServerCommandCaller.call(sid, req, 10 * 1000);
	}
	

	/**
	 * Fetches the next batch with an 8 second timeout and measures the wall-clock time the call
	 * took. It logs the call when that time exceeds LOG_LIMIT_TIME. When isNew is set, it forwards
	 * the whole unfiltered batch, then filters the records by minTime. Besides "pair" and
	 * "searchingTime", the result holds "lastEndTime", the collectTime of the batch's last record.
	 */
	@SuppressWarnings("unchecked")
	public static HashMap<String, Object> searchNextForCacheWithResponseTime(short sid, long sessionKey, int minTime, boolean isNew, AdapterWorker adapterWorker)
			throws DataServerException, IOException {
		long startTime = System.currentTimeMillis();

		TMAP param = new TMAP();
		param.put("sessionKey", new LONG(sessionKey));

		// call command
		CommandRequest req = new CommandRequest((short) 600, (byte) 27, param.toBytes());
		CommandResponse res = DataServerCommandCaller.call(sid, req, 8 * 1000);

		long endTime = System.currentTimeMillis();
		long distTime = endTime - startTime;

		// make result
		TMAP response = CommandResponseUtil.getDataAsTMAP(res);
		boolean complete = StrictMap.getBoolean(response, "complete");
		long searchingTime = StrictMap.getLong(response, "searchingTime");

		LONG_BYTES listBytes = StrictMap.getLongBytes(response, "listBytes");
		ArrayList<TransactionViewData> recordList = (ArrayList<TransactionViewData>) ViewDataSerializer.unmarshall(listBytes.value);
		
		// for debug
		if (distTime > LOG_LIMIT_TIME) {
			LogUtil.info("xview search is very slow.  domain : " + sid + " ,  dist time :" + distTime + 
					", " + "record size : " + recordList.size() + ", is new : " + isNew);
		}
		
		// new records are forwarded starting just after the last collect time
		if (isNew) {
			int recordSize = recordList.size();
			if (recordSize > 0) {
				// The start time passed on is one past the last record's collectTime, so a last
				// collectTime of 1000 forwards 1001. adapterWorker receives the full batch before
				// any minTime filtering.
				long tempStime = recordList.get(recordSize - 1).collectTime + 1;
				adapterWorker.sendXViewData(sid, tempStime, recordList);
			}
		}
		
		List<TransactionViewData> list = new ArrayList<TransactionViewData>();
		int len = recordList.size();
		
		// With a minTime of 0, every record is copied without looking at elapsedTime.
		if (minTime == 0) {
			for (int i = 0; i < len; i++) {
				list.add(recordList.get(i));
			}
		} else {
			for (int i = 0; i < len; i++) {
				TransactionViewData record = recordList.get(i);
				if (record.elapsedTime >= minTime) {
					list.add(record);
				}
			}
		}

		HashMap<String, Object> map = new HashMap<>();
		map.put("pair", Pair.create(list, complete));
		map.put("searchingTime", Long.valueOf(searchingTime));

		// lastEndTime is -1 when the batch is empty. Otherwise it comes from the unfiltered list,
		// so it still advances when minTime filters out every record. For example, a last
		// collectTime of 1000 is reported even if no record is returned.
		if (len == 0) {
			map.put("lastEndTime", Long.valueOf(-1));
		} else {
			map.put("lastEndTime", Long.valueOf(recordList.get(len - 1).collectTime));
		}

		// The records have already been copied into list, so clearing the unmarshalled list leaves
		// the returned pair unchanged.
		recordList.clear();
		return map;
	}

}

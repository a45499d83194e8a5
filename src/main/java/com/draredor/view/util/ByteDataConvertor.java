/*
 * Builds binary X-View payloads. Each payload is a header followed by one fixed-layout entry per
 * transaction record; the header holds the chart key, request key, sid, two paging flags, the
 * entry count, a time and a cache-done flag. getXview encodes a record list it is given.
 * getXviewForCache walks the old and then the current cache lists of an XCacheQueue, filters them
 * through search, and returns the bytes together with its paging state. In both, entries go into a
 * separate buffer first, because the count in the header is only known once the walk is done.
 */
package com.draredor.view.util;

import com.draredor.data.rawdata.IncomingRemoteCallInfoRawData;
import com.draredor.data.rawdata.OutgoingRemoteCallInfoRawData;
import com.draredor.data.viewdata.TransactionViewData;
import com.draredor.view.LogUtil;
import com.draredor.view.cache.XViewByteConvertor;
import com.draredor.view.cache.XViewCacheList;
import com.draredor.view.cache.xview.XCacheQueue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jennifer.core.OID;
import jennifer.lang.profile.IpPort;
import jennifer.lang.record.IRecord;
import jennifer.util.TcpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ByteDataConvertor {

	/**
	 * This is a soft page size: once it is reached, search stops only where the collect time
	 * changes, so a page can exceed it. For example, if 4000 entries are written and the next
	 * three records share the last time, all 4003 go out.
	 */
	public static final int RECOMMAND_XVIEW_SEND_COUNT = 4000;
	
	/**
	 * Every record must be a TransactionViewData, or the cast throws ClassCastException. Only
	 * records whose collect time equals stime are checked against txid; records at any other time
	 * are always written.
	 */
	public static byte[] getXview(String chartkey, String requestKey, short sid, boolean isPreviousData, List<IRecord> records, boolean hasNext,
											long searchingTime, boolean xviewCacheDone, long stime, boolean hasTxid, long txid) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayOutputStream listOut = new ByteArrayOutputStream();
		XViewByteConvertor convertor = new XViewByteConvertor();
		// With hasTxid, records at stime are dropped until the one whose id is txid, and that one
		// is dropped too. For example, ids 5, 7, 9 at stime with txid 7 leave only 9, so a resumed
		// page repeats nothing. If txid is never found, every record at stime is dropped.
		boolean isStart = false;
		int listCount = 0;
		int count = records.size();
		for (int i = 0; i < count; i++) {
			TransactionViewData record = (TransactionViewData) records.get(i);			
			long endTime = record.collectTime;
			if (hasTxid && endTime == stime) {
				if (record.id == txid) {
					isStart = true;
					continue;
				} else if (!isStart) {
					continue;
				}
			}
			
			writeEntry(convertor, listOut, record);
			
			listCount++;
		}
		
		// The fields are written in the same order and types that getXviewForCache uses for its
		// header, with searchingTime in the slot where the cache path puts lastEndTime.
		convertor.setstring(out, chartkey);
		convertor.setstring(out, requestKey);
		convertor.setshort(out, sid);
		convertor.setboolean(out, hasNext);
		convertor.setboolean(out, isPreviousData);
		convertor.setint(out, listCount);
		convertor.setdouble(out, searchingTime);
		convertor.setboolean(out, xviewCacheDone);
		
		listOut.writeTo(out);
		return out.toByteArray();
	}
	
	/**
	 * Writes only the two keys and a sid of 0, using TcpUtil rather than XViewByteConvertor, and
	 * no paging fields or entries.
	 */
	public static byte[] getPingpong(String chartkey, String requestKey) throws IOException, JSONException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		TcpUtil.setstring(out, chartkey);
		TcpUtil.setstring(out, requestKey);
		TcpUtil.setshort(out, (short) 0);

		return out.toByteArray();
	}

	// result keys: lastEndTime, byte, isNext
	public static Map<String, Object> getXviewForCache(String chartkey, String requestKey, short sid, Map<String, int[]> oidMap, XCacheQueue queue
			, long stime, long etime, boolean hasTxid, long txid, JSONObject topologyInfo) throws IOException, JSONException {
		Map<String, Object> result = new HashMap<>();
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayOutputStream listOut = new ByteArrayOutputStream();
		XViewByteConvertor convertor = new XViewByteConvertor();
		
		convertor.setstring(out, chartkey);
		convertor.setstring(out, requestKey);
		convertor.setshort(out, sid);
		
		// A null oidMap turns off instance filtering.
		boolean hasOid = oidMap != null;
		int[] oidList = null;
		
		if(hasOid) {
			// The "instance" array is sorted in place, so the caller's array is reordered, and
			// search can binary-search it. A map without that key gives Arrays.sort a null and
			// throws NullPointerException.
			oidList = oidMap.get("instance");
			Arrays.sort(oidList);
		}
		
		long lastEndTime = 0;
		boolean isNext = false;
		int count = 0;
		
		// Old lists are walked first so their entries come before current ones. Both walks append
		// to the same listOut, and count sums what they wrote.
		if(queue != null && queue.searchOld(stime) != null) {
			Iterator<XViewCacheList> iterator = queue.searchOld(stime).iterator();
			
			SearchResult sr = search(convertor, iterator, listOut, stime, etime, hasTxid, txid, topologyInfo, hasOid, oidList);
			
			// A zero lastEndTime means nothing was written, so the earlier value is kept. The
			// current walk overwrites it when it writes anything.
			if(sr.lastEndTime > 0) {
				lastEndTime = sr.lastEndTime;
			}
			
			if(sr.isNext) {
				isNext = sr.isNext;
			}
			
			if(sr.count > 0) {
				count += sr.count;
			}
		}
		
		// The current lists are read only when the old walk did not already fill a page.
		if(queue != null && (queue.searchCurrent(stime) != null) && !isNext) {
			Iterator<XViewCacheList> iterator = queue.searchCurrent(stime).iterator();
			SearchResult sr =  search(convertor, iterator, listOut, stime, etime, hasTxid, txid, topologyInfo, hasOid, oidList);
			
			if(sr.lastEndTime > 0) {
				lastEndTime = sr.lastEndTime;
			}
			
			if(sr.isNext) {
				isNext = sr.isNext;
			}
			
			if(sr.count > 0) {
				count += sr.count;
			}
		}
		
		// The cache path never marks its data as previous.
		boolean isPreviousData = false;
		
		convertor.setboolean(out, isNext);
		convertor.setboolean(out, isPreviousData);
		convertor.setint(out, count);
		
		convertor.setdouble(out, lastEndTime);
		// The cache-done flag is always true here.
		convertor.setboolean(out, true);
		
		listOut.writeTo(out);
		
		result.put("lastEndTime", lastEndTime);
		result.put("byte", out.toByteArray());
		result.put("isNext", isNext);
		
		return result;
	}
	 
	/**
	 * Writes the cached records in [stime, etime] (etime 0: no end) as getXview writes its entries.
	 * Once the send count is reached, the walk ends where the collect time changes, so every record
	 * of one time goes in the same page; isNext is set when kept records remain and lastEndTime is
	 * then the time of the first of them, where the next page starts.
	 */
	private static SearchResult search(XViewByteConvertor convertor, Iterator<XViewCacheList> iterator, ByteArrayOutputStream listOut,
			long stime, long etime, boolean hasTxid, long txid, JSONObject topologyInfo, boolean hasOid, int[] oidList) throws IOException, JSONException {
		// isStart is local to this call, so the txid skip restarts for the current-list walk.
		SearchResult sr = new SearchResult();
		boolean isStart = false;
		while (iterator.hasNext()) {
			XViewCacheList cacheList = iterator.next();
			List<IRecord> list = cacheList.getList();
			// Lists with no records, or ending before stime, are passed over without reading them.
			if (list == null || cacheList.getEndTime() < stime) {
				continue;
			}
			// The walk stops at the first list starting after etime, so lists after it are not
			// examined.
			if (etime > 0 && cacheList.getStartTime() > etime) {
				break;
			}
			try {
				for (IRecord r : list) {
					TransactionViewData record = (TransactionViewData) r;
					long endTime = record.collectTime;
					if (endTime < stime || (etime > 0 && endTime > etime)) {
						continue;
					}
					// This is the same txid skip as getXview: records at stime are dropped up to
					// and including the one with id txid.
					if (hasTxid && endTime == stime) {
						if (record.id == txid) {
							isStart = true;
							continue;
						} else if (!isStart) {
							continue;
						}
					}
					if (hasOid && Arrays.binarySearch(oidList, record.instanceOid) < 0) {
						continue;
					}
					if (topologyInfo != null && !isOnTopology(record, topologyInfo)) {
						continue;
					}
					// For example, with count at 4000 and lastEndTime 100, a record at time 100 is
					// still written (count 4001). A record at 101 then ends the page with isNext
					// set and lastEndTime 101, which is not written.
					if (sr.count >= RECOMMAND_XVIEW_SEND_COUNT && endTime != sr.lastEndTime) {
						sr.isNext = true;
						sr.lastEndTime = endTime;
						return sr;
					}
					writeEntry(convertor, listOut, record);
					// lastEndTime tracks the last written time, both to keep a time's records
					// together and as the result when no page break happens.
					sr.lastEndTime = endTime;
					sr.count++;
				}
			} catch (ConcurrentModificationException e) {
				// XCacheQueue.rangeValid clears a list that left the range while it was being read.
				LogUtil.debug(e.toString());
			}
		}
		return sr;
	}

	/**
	 * topologyInfo holds the two ends of a topology line, sourceInfoList and targetInfoList, in the
	 * form /activeService/list/groupNode takes: {instance, sid, oid} for an agent, else
	 * {instance:false, remoteCallType, ipAddressOrEmpty, portOrZero[, customMethodDescHashOrZero]}.
	 * A call between two agents is matched on the callee's incoming call, in both directions; a call
	 * to anything else on the agent's outgoing calls.
	 */
	private static boolean isOnTopology(TransactionViewData record, JSONObject topologyInfo) throws JSONException {
		JSONArray sources = topologyInfo.getJSONArray("sourceInfoList");
		JSONArray targets = topologyInfo.getJSONArray("targetInfoList");
		// Every source and target pair is tried, and the first match wins. Empty lists give false.
		for (int i = 0; i < sources.length(); i++) {
			for (int j = 0; j < targets.length(); j++) {
				JSONObject a = sources.getJSONObject(i), b = targets.getJSONObject(j);
				if (a.getBoolean("instance") && b.getBoolean("instance")) {
					if (isCalledBy(record, a, b) || isCalledBy(record, b, a)) {
						return true;
					}
				} else if (a.getBoolean("instance") || b.getBoolean("instance")) {
					JSONObject agent = a.getBoolean("instance") ? a : b, other = agent == a ? b : a;
					if (record.instanceOid == agent.getInt("oid") && callsTo(record, other)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * True only for the callee's own transaction with an incoming call whose caller domain id and
	 * caller oid equal the caller's sid and oid.
	 */
	private static boolean isCalledBy(TransactionViewData record, JSONObject caller, JSONObject callee) throws JSONException {
		IncomingRemoteCallInfoRawData in = record.incomingRemoteCallInfoOrNull;
		return in != null && record.instanceOid == callee.getInt("oid")
				&& in.callerDomainId == caller.getInt("sid") && in.callerOid == caller.getInt("oid");
	}

	private static boolean callsTo(TransactionViewData record, JSONObject target) throws JSONException {
		if (record.outgoingRemoteCallInfosOrNull == null) {
			return false;
		}
		// The type is read through toString and parsed, so a JSON number or a numeric string both
		// work.
		byte type = Byte.parseByte(target.get("remoteCallType").toString());
		for (OutgoingRemoteCallInfoRawData out : record.outgoingRemoteCallInfosOrNull) {
			if (out.remoteCallType != type) {
				continue;
			}
			IpPort ipPort = out.remoteIpPortOrNull;
			// A call with an address must match the target's address string exactly and its port.
			// Without an address, type 12 matches on type alone, and type 11 also needs the method
			// hash, where a missing hash reads as 0 through optInt.
			if (ipPort != null) {
				if (ipPort.ipAddress.equals(target.getString("ipAddressOrEmpty")) && ipPort.port == target.getInt("portOrZero")) {
					return true;
				}
			} else if (type == 12 || (type == 11 && out.fullMethodDescriptionHashKeyOrZero == target.optInt("customMethodDescHashOrZero"))) {
				return true;
			}
		}
		return false;
	}

	// One entry of the X-View payload, as getXview and search write it.
	private static void writeEntry(XViewByteConvertor convertor, ByteArrayOutputStream listOut, TransactionViewData record) throws IOException {
		OID[] bizOidArray = record.bizOidSet.getAllOids();
		
		convertor.setint(listOut, record.instanceOid);
		int bizOidLength = bizOidArray.length;
		// The biz oid count goes out as one byte, followed by one int per oid.
		convertor.setbyte(listOut, (byte) bizOidLength);
		if(bizOidLength > 0) {
			for (int j = 0; j < bizOidLength; j++) {
				convertor.setint(listOut, bizOidArray[j].getOid());
			}
		}
		
		// The long collect time is sent as a double, as in the header.
		convertor.setdouble(listOut, record.collectTime);
		convertor.setint(listOut, record.elapsedTime);
		convertor.setint(listOut, record.sqlTime);
		convertor.setint(listOut, record.fetchTime);
		convertor.setint(listOut, record.externalCallTime);
		convertor.setint(listOut, record.cpuTime);
		convertor.setint(listOut, record.frontEndElapsedTimeOrZero);
		convertor.setint(listOut, record.networkTimeOrZero);
		convertor.setint(listOut, record.applicationNameKey);
		convertor.setint(listOut, record.userIdKeyOrZero);
		
		convertor.setshort(listOut, record.mostImportantErrorTypeOrZero);
		// The ip address is length-prefixed by one byte, and 0 stands for no address.
		if (record.ipAddressOrNull == null) {
			convertor.setbyte(listOut, (byte) 0);
		} else {
			convertor.setbyte(listOut, (byte) record.ipAddressOrNull.length);
			convertor.setbytes(listOut, record.ipAddressOrNull);
		}
		convertor.setstring(listOut, record.userIdOrNull);
		if (record.guidOrNull != null) {
			// The guid bytes are decoded with the platform default charset, and a null guid is
			// sent as an empty string.
			convertor.setstring(listOut, new String(record.guidOrNull));
		} else {
			convertor.setstring(listOut, "");
		}
		
		convertor.setstring(listOut, record.applicationName);
		// id and wmonid are sent as decimal strings, not as numbers.
		convertor.setstring(listOut, String.valueOf(record.id));
		convertor.setstring(listOut, String.valueOf(record.wmonidOrZero));
	}
}

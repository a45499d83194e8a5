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

/**
 * Packs transaction records into the binary X-View payload: a header followed by one encoded entry
 * per record.
 */
public class ByteDataConvertor {

	public static final int RECOMMAND_XVIEW_SEND_COUNT = 4000;
	
	public static byte[] getXview(String chartkey, String requestKey, short sid, boolean isPreviousData, List<IRecord> records, boolean hasNext,
											long searchingTime, boolean xviewCacheDone, long stime, boolean hasTxid, long txid) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayOutputStream listOut = new ByteArrayOutputStream();
		XViewByteConvertor convertor = new XViewByteConvertor();
		boolean isStart = false;
		int listCount = 0;
		int count = records.size();
		for (int i = 0; i < count; i++) {
			TransactionViewData record = (TransactionViewData) records.get(i);			
			long endTime = record.collectTime;
			// When resuming after txid, records at the start time are skipped up to and including
			// txid; later records at that time are kept. Records at other times are always kept.
			if (hasTxid && endTime == stime) {
				if (record.id == txid) {
					isStart = true;
					continue;
				} else if (!isStart) {
					continue;
				}
			}
			
			OID[] bizOidArray = record.bizOidSet.getAllOids();
			
			convertor.setint(listOut, record.instanceOid);
			int bizOidLength = bizOidArray.length;
			// The number of biz OIDs takes one byte, and the reader uses it to know how many ints
			// follow.
			convertor.setbyte(listOut, (byte) bizOidLength);
			if(bizOidLength > 0) {
				for (int j = 0; j < bizOidLength; j++) {
					convertor.setint(listOut, bizOidArray[j].getOid());
				}
			}
			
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
			// A zero length byte marks a missing IP address, so no address bytes follow.
			if (record.ipAddressOrNull == null) {
				convertor.setbyte(listOut, (byte) 0);
			} else {
				convertor.setbyte(listOut, (byte) record.ipAddressOrNull.length);
				convertor.setbytes(listOut, record.ipAddressOrNull);
			}
			convertor.setstring(listOut, record.userIdOrNull);
			if (record.guidOrNull != null) {
				convertor.setstring(listOut, new String(record.guidOrNull));
			} else {
				// A null guid is written as an empty string so the field is always present.
				convertor.setstring(listOut, "");
			}
			
			convertor.setstring(listOut, record.applicationName);
			convertor.setstring(listOut, String.valueOf(record.id));
			convertor.setstring(listOut, String.valueOf(record.wmonidOrZero));
			
			listCount++;
		}
		
		// The header is written after the loop because listCount is only known then. The entries
		// were buffered in listOut and are appended after the header.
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
	
	public static byte[] getPingpong(String chartkey, String requestKey) throws IOException, JSONException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		TcpUtil.setstring(out, chartkey);
		TcpUtil.setstring(out, requestKey);
		// The sid slot is written as 0 and no record list follows.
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
		
		boolean hasOid = oidMap != null;
		int[] oidList = null;
		
		if(hasOid) {
			// oidMap must hold an int[] under "instance"; Arrays.sort throws on null. The array is
			// sorted in place, so the caller's map sees the new order.
			oidList = (int[]) oidMap.get("instance");
			Arrays.sort(oidList);
		}
		
		long lastEndTime = 0;
		boolean isNext = false;
		int count = 0;
		
		if(queue != null && queue.searchOld(stime) != null) {
			Iterator<XViewCacheList> iterator = queue.searchOld(stime).iterator();
			
			SearchResult sr = search(convertor, iterator, listOut, stime, etime, hasTxid, txid, topologyInfo, hasOid, oidList);
			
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
		
		// The current queue is read only when the old queue did not already set isNext. Counts
		// from both are summed, and a positive lastEndTime from the current queue replaces the old
		// one.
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
		
		boolean isPreviousData = false;
		
		convertor.setboolean(out, isNext);
		convertor.setboolean(out, isPreviousData);
		convertor.setint(out, count);
		
		// Same header layout as getXview, but this slot holds lastEndTime and the cache-done flag
		// is always true.
		convertor.setdouble(out, lastEndTime);
		convertor.setboolean(out, true);
		
		listOut.writeTo(out);
		
		result.put("lastEndTime", lastEndTime);
		result.put("byte", out.toByteArray());
		result.put("isNext", isNext);
		
		return result;
	}
	 
	private static SearchResult search(XViewCacheList placeholderUnused, Object unused) {
		throw new UnsupportedOperationException();
	}
}

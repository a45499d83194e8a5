/*
 * Feeds getXviewForCache a queue of TransactionViewData built in memory and reads back which
 * transaction ids it wrote. ids() walks the returned byte array field by field, skipping each
 * entry's fixed and sized blocks and keeping only its fourth string. It then requires that no
 * bytes remain, so any change in the layout fails every test here. The tests cover filtering by
 * time, txid and instance, paging on a time boundary, and filtering by a topology line given as
 * JSON.
 */
package com.draredor.view.util;

import static org.junit.Assert.assertEquals;

import com.draredor.data.rawdata.IncomingRemoteCallInfoRawData;
import com.draredor.data.rawdata.OutgoingRemoteCallInfoRawData;
import com.draredor.data.record.BizOidSet;
import com.draredor.data.viewdata.TransactionViewData;
import com.draredor.view.cache.XViewCacheList;
import com.draredor.view.cache.xview.XCacheQueue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import jennifer.lang.profile.IpPort;
import jennifer.lang.record.IRecord;

import org.json.JSONObject;
import org.junit.Test;

public class ByteDataConvertorTest {

	private static TransactionViewData tx(long id, long time, int oid) {
		TransactionViewData t = new TransactionViewData();
		t.id = id;
		t.collectTime = time;
		t.instanceOid = oid;
		t.bizOidSet = BizOidSet.EMPTY_SET;
		t.applicationName = "/app";
		return t;
	}

	private static XCacheQueue queue(TransactionViewData... records) {
		XCacheQueue queue = new XCacheQueue();
		queue.add(new XViewCacheList(new ArrayList<IRecord>(Arrays.asList(records))));
		return queue;
	}

	// header: key, requestKey, sid, isNext, isPreviousData, count, lastEndTime, done; then the ids of the entries
	private static List<String> ids(Map<String, Object> result) throws Exception {
		return ids((byte[]) result.get("byte"));
	}

	public static List<String> ids(byte[] xview) throws Exception {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(xview));
		// The key and requestKey strings come first, then sid as a short, then isNext and
		// isPreviousData as one byte each.
		str(in); str(in); in.readShort(); in.readByte(); in.readByte();
		int count = in.readInt();
		in.readDouble(); in.readByte();
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			in.readInt();
			// The leading byte counts 4-byte values and the rest of the block is fixed, so a count
			// of 2 skips 8 + 8 + 36 + 2 = 54 bytes.
			in.skipBytes(4 * in.readByte() + 8 + 4 * 9 + 2);
			in.skipBytes(in.readByte());
			str(in); str(in); str(in);
			ids.add(str(in));
			str(in);
		}
		assertEquals(0, in.available());
		return ids;
	}

	private static String str(DataInputStream in) throws Exception {
		// Each string is an unsigned-short byte length followed by that many bytes, read as UTF-8.
		byte[] b = new byte[in.readUnsignedShort()];
		in.readFully(b);
		return new String(b, "UTF-8");
	}

	@Test
	public void keepsRangeAfterTxidAndOfGivenInstances() throws Exception {
		XCacheQueue queue = queue(tx(1, 100, 8), tx(2, 100, 8), tx(3, 100, 8), tx(4, 200, 7), tx(5, 300, 8), tx(6, 400, 8));
		Map<String, int[]> oids = Collections.singletonMap("instance", new int[] { 8, 5 });
		// Within 100..350 on instances 8 and 5, ids 1 and 2 fall at or before txid 2, id 4 is on
		// instance 7, and id 6 is past the end, so ids 3 and 5 remain.
		Map<String, Object> result = ByteDataConvertor.getXviewForCache("k", "r", (short) 1, oids, queue, 100, 350, true, 2, null);
		assertEquals(Arrays.asList("3", "5"), ids(result));
		assertEquals(false, result.get("isNext"));
		// lastEndTime is 300, the time of the last entry kept.
		assertEquals(300L, result.get("lastEndTime"));
	}

	@Test
	public void pagesAtTheSendCountOnATimeBoundary() throws Exception {
		int max = ByteDataConvertor.RECOMMAND_XVIEW_SEND_COUNT;
		TransactionViewData[] records = new TransactionViewData[max + 2];
		for (int i = 1; i <= max; i++) {
			records[i - 1] = tx(i, i, 1);
		}
		// These are the two extra records: one shares time max with the record before it, and the
		// next sits at max + 1.
		records[max] = tx(max + 1, max, 1);
		records[max + 1] = tx(max + 2, max + 1, 1);
		XCacheQueue queue = queue(records);
		Map<String, Object> first = ByteDataConvertor.getXviewForCache("k", "r", (short) 1, null, queue, 1, 0, false, 0, null);
		// The page runs one past the send count so that both records at time max go out together.
		assertEquals(max + 1, ids(first).size());
		assertEquals(true, first.get("isNext"));
		assertEquals((long) max + 1, first.get("lastEndTime"));
		// Resuming from the returned lastEndTime gives just the last record and no further page.
		Map<String, Object> next = ByteDataConvertor.getXviewForCache("k", "r", (short) 1, null, queue, max + 1, 0, false, 0, null);
		assertEquals(Arrays.asList(String.valueOf(max + 2)), ids(next));
		assertEquals(false, next.get("isNext"));
	}

	@Test
	public void keepsTheCallsOfATopologyLine() throws Exception {
		TransactionViewData called = tx(1, 100, 8), calling = tx(2, 100, 8), other = tx(3, 100, 8);
		called.incomingRemoteCallInfoOrNull = new IncomingRemoteCallInfoRawData();
		called.incomingRemoteCallInfoOrNull.callerDomainId = 2;
		called.incomingRemoteCallInfoOrNull.callerOid = 9;
		OutgoingRemoteCallInfoRawData out = new OutgoingRemoteCallInfoRawData();
		out.remoteCallType = 3;
		out.remoteIpPortOrNull = new IpPort();
		out.remoteIpPortOrNull.ipAddress = "127.0.0.1";
		out.remoteIpPortOrNull.port = 5432;
		calling.outgoingRemoteCallInfosOrNull = new ArrayList<OutgoingRemoteCallInfoRawData>(Arrays.asList(out));
		XCacheQueue queue = queue(called, calling, other);
		JSONObject agents = new JSONObject("{sourceInfoList:[{instance:true,sid:2,oid:9}],targetInfoList:[{instance:true,sid:1,oid:8}]}");
		assertEquals(Arrays.asList("1"), ids(ByteDataConvertor.getXviewForCache("k", "r", (short) 1, null, queue, 100, 0, false, 0, agents)));
		// The second line targets a non-instance end by call type, IP and port, which only
		// calling's outgoing call matches.
		JSONObject db = new JSONObject("{sourceInfoList:[{instance:true,sid:1,oid:8}],targetInfoList:[{instance:false,remoteCallType:3,ipAddressOrEmpty:'127.0.0.1',portOrZero:5432}]}");
		assertEquals(Arrays.asList("2"), ids(ByteDataConvertor.getXviewForCache("k", "r", (short) 1, null, queue, 100, 0, false, 0, db)));
	}
}

package com.draredor.view.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.draredor.data.record.BizOidSet;
import com.draredor.data.viewdata.SearchXViewBySessionViewData;
import com.draredor.data.viewdata.TransactionViewData;

import com.draredor.data.viewdata.ViewDataSerializer;
import com.draredor.view.cache.XViewWorker;
import com.draredor.view.cache.xview.XCacheManager;
import com.draredor.view.util.ByteDataConvertorTest;
import com.draredor.view.websocket.BigdataHandler;
import com.draredor.view.websocket.CustomWebsocketHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jennifer.lang.BOOL;
import jennifer.lang.INT;
import jennifer.lang.LONG;
import jennifer.lang.LONG_BYTES;
import jennifer.lang.STRING;
import jennifer.lang.TMAP;
import jennifer.lang.TYPE_MAP;

import org.eclipse.jetty.websocket.WebSocket;

import org.junit.Test;
import org.springframework.core.task.TaskExecutor;
import org.springframework.mock.web.MockHttpSession;

/**
 * X-View: the scatter of the last minutes from the cache the X-View worker fills, points by txid
 * (as JSON and on the custom websocket), and failed ones by a data server search session.
 */
public class XViewSearchJobTest extends WebappTestSupport {

	/**
	 * Builds a record ending at 1000 + id with the given elapsed time. For id 7 and elapsed 120,
	 * the start time seen in JSON is 1007 - 120 = 887. An error of 0 marks a record the failed
	 * search leaves out.
	 */
	static TransactionViewData tx(long id, int oid, int elapsed, short error) {
		TransactionViewData t = new TransactionViewData();
		t.id = id;
		t.collectTime = 1000 + id;
		t.agentEndTime = 1000 + id;
		t.instanceOid = oid;
		t.bizOidSet = BizOidSet.EMPTY_SET;
		t.elapsedTime = elapsed;
		t.applicationName = "/order";
		t.mostImportantErrorTypeOrZero = error;
		return t;
	}

	@Test
	public void scatterFromTheCacheTheWorkerFills() throws Exception {
		// The record is stamped with the current time so it falls inside the last minute the
		// websocket asks for below.
		long now = System.currentTimeMillis();
		TransactionViewData recent = tx(5, 65537, 120, (short) 0);
		recent.collectTime = now;
		TMAP created = new TMAP();
		created.put("sessionKey", new LONG(42));
		standIn.load(600, 26, created);
		TMAP page = new TMAP();
		page.put("complete", new BOOL(true));
		page.put("searchingTime", new LONG(now));
		page.put("listBytes", new LONG_BYTES(ViewDataSerializer.marshall(new ArrayList<TransactionViewData>(Arrays.asList(recent)))));
		standIn.load(600, 27, page);
		standIn.load(600, 28, new BOOL(true));
		((TaskExecutor) wac.getBean("taskExecutor")).execute(new XViewWorker(wac)); // as ContextStartListener does
		// The worker runs on another thread, so this waits up to 200 times 50 ms for domain 1000
		// to be cached before counting.
		for (int i = 0; i < 200 && !XCacheManager.create().isCached(DOMAIN); i++) {
			Thread.sleep(50);
		}
		assertTrue(Long.parseLong(mvc.perform(get("/xview/count").session(login()).param("sid", "1000")).andReturn().getResponse().getContentAsString()) > 0);

		List<Object> sent = new ArrayList<Object>();
		BigdataHandler handler = new BigdataHandler(wac.getServletContext(), null);
		handler.onOpen(connection(sent));
		// Asks for points from 60 seconds back for instance 65537. The reply comes as one binary
		// message, decoded here into its ids.
		handler.onMessage("{\"key\":\"xview\",\"requestKey\":\"r1\",\"sid\":1000,\"stime\":" + (now - 60000) + ",\"etime\":0,\"oid\":{\"instance\":[65537]}}");
		assertEquals(1, sent.size());
		assertEquals("5", ByteDataConvertorTest.ids((byte[]) sent.get(0)).get(0));
	}

	/** A websocket connection that keeps what is sent on it. */
	static WebSocket.Connection connection(final List<Object> sent) {
		// Every send is recorded, and byte arrays are copied over just their offset and length so
		// later reuse of the buffer cannot change them. isOpen stays true so the handler keeps
		// sending.
		return new WebSocket.Connection() {
			public String getProtocol() { return null; }
			public void sendMessage(String data) { sent.add(data); }
			public void sendMessage(byte[] data, int offset, int length) { sent.add(Arrays.copyOfRange(data, offset, offset + length)); }
			public void disconnect() { }
			public void close() { }
			public void close(int closeCode, String message) { }
			public boolean isOpen() { return true; }
			public void setMaxIdleTime(int ms) { }
			public void setMaxTextMessageSize(int size) { }
			public void setMaxBinaryMessageSize(int size) { }
			public int getMaxIdleTime() { return 30000; }
			public int getMaxTextMessageSize() { return 0; }
			public int getMaxBinaryMessageSize() { return 0; }
		};
	}

	@Test
	public void findsPointsByTxidAndBySearchSession() throws Exception {
		TYPE_MAP names = new TYPE_MAP();
		names.put(new INT(65537), new STRING("tomcat01"));
		standIn.load(110, 52, names);
		standIn.load(624, 16, new TYPE_MAP());
		standIn.loadViewData(600, 17, new ArrayList<TransactionViewData>(Arrays.asList(tx(7, 65537, 120, (short) 0))));
		MockHttpSession session = login();
		// Point 7 comes back with the instance name from the names response and a start time of
		// 887.
		mvc.perform(get("/xview/find/pointList").session(session).param("format", "json").param("sid", "1000")
				.param("txids", "7").param("stime", "0").param("etime", "5000"))
			.andExpect(jsonPath("$[0].txid").value("7"))
			.andExpect(jsonPath("$[0].instanceName").value("tomcat01"))
			.andExpect(jsonPath("$[0].startTime").value(887));
		List<Object> sent = new ArrayList<Object>();
		CustomWebsocketHandler custom = new CustomWebsocketHandler(wac.getServletContext(), null);
		custom.onOpen(connection(sent));
		// The custom handler answers later, so the test polls up to 100 times 50 ms and shows the
		// sent list if the check fails.
		custom.onMessage("{\"requestKey\":\"r2\",\"defineDataType\":101,\"searchCondition\":{\"txidsBySid\":{\"1000\":[\"7\"]},\"stime\":0,\"etime\":5000}}");
		for (int i = 0; i < 100 && sent.isEmpty(); i++) {
			Thread.sleep(50);
		}
		assertTrue(String.valueOf(sent), sent.size() == 1 && ((String) sent.get(0)).contains("\"txid\":\"7\""));

		standIn.loadViewData(600, 31, Long.valueOf(42));
		SearchXViewBySessionViewData page = new SearchXViewBySessionViewData();
		page.complete = true;
		page.transactions = new ArrayList<TransactionViewData>(Arrays.asList(tx(8, 65537, 300, (short) 0), tx(9, 65537, 900, (short) 1001)));
		standIn.loadViewData(600, 30, page);
		// The key call returns the search session key for each domain as a string, here 42 for
		// domain 1000.
		mvc.perform(post("/xview/find/pointList/condition/key").session(session).param("oidsBySid", "{\"1000\":[65537]}")
				.param("otype", "1").param("stime", "0").param("etime", "5000"))
			.andExpect(jsonPath("$.1000").value("42"));
		// With isFailed true, only record 9, whose error type is 1001, is returned, and record 8
		// with error 0 is left out. Domain 1000 is listed as completed because the page says
		// complete.
		mvc.perform(post("/xview/find/pointList/condition/data").session(session).param("sids[]", "1000").param("keys[]", "42")
				.param("isFailed", "true"))
			.andExpect(jsonPath("$.dataList[0].txid").value("9"))
			.andExpect(jsonPath("$.dataList[1]").doesNotExist())
			.andExpect(jsonPath("$.completedSids[0]").value(1000));
	}
}

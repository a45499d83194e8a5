package com.draredor.view.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.draredor.view.web.WebappTestSupport;

import com.draredor.data.GcTimeByMemoryArea;
import com.draredor.data.rawdata.DetailSunHeapUsage;
import com.draredor.data.viewdata.ActiveServiceCountAsInstanceBunchAndDomainSummaryViewData;
import com.draredor.data.viewdata.ActiveSqlCountAsInstanceBunchAndDomainSummaryViewData;
import com.draredor.data.viewdata.AliveEventCountByLevelViewData;
import com.draredor.data.viewdata.CountAsElapsedTimeOrRunningTimeSecondSectionViewData;
import com.draredor.data.viewdata.EventViewData;
import com.draredor.data.viewdata.GetRecentDetailHeapUsageResponse;
import com.draredor.data.viewdata.GetRecentGcTimeDiffByMemoryAreaResponse;
import com.draredor.data.viewdata.OTypeOidPairViewData;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jennifer.lang.DOUBLES;
import jennifer.lang.FLOAT;
import jennifer.lang.FLOATS;
import jennifer.lang.INT;
import jennifer.lang.TLIST;
import jennifer.lang.TYPE;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.nio.SelectChannelConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.websocket.WebSocket;
import org.eclipse.jetty.websocket.WebSocketClientFactory;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.springframework.web.context.WebApplicationContext;

/**
 * The realtime stream as the front end subscribes to it: a websocket client on a loopback Jetty
 * that serves WebSocketDispather at web.xml's path with the webapp's Spring context, asking at
 * .../realtime and reading what RealtimeHandler sends back.
 */
public class RealtimeHandlerTest extends WebappTestSupport {
	private static Server jetty;
	private static WebSocketClientFactory clients;
	/**
	 * onMessage fills this queue on a Jetty thread, and the test thread waits on it with a
	 * timeout. It is an instance field, so each test starts with an empty queue.
	 */
	private final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
	private WebSocket.Connection browser;

	@Before
	public void subscribe() throws Exception {
		if (jetty == null) {
			jetty = new Server();
			SelectChannelConnector connector = new SelectChannelConnector();
			// No port is set, so the connector takes a free port at start. That port is read back
			// afterwards rather than fixed.
			connector.setHost("127.0.0.1");
			jetty.addConnector(connector);
			ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
			// The Spring context is stored under the root web application context attribute, so
			// the dispatcher servlet finds the beans as it would in a deployed webapp.
			context.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, wac);
			context.addServlet(WebSocketDispather.class, "/websocket/*");
			jetty.setHandler(context);
			jetty.start();
			clients = new WebSocketClientFactory();
			clients.start();
		}
		// The local port is known only after start. It is read on every run, so each connection
		// reaches the same running server.
		int port = ((SelectChannelConnector) jetty.getConnectors()[0]).getLocalPort();
		// open returns a future. get waits up to 10 seconds for the handshake and throws if it has
		// not completed, which fails the test instead of hanging it.
		browser = clients.newWebSocketClient().open(new URI("ws://127.0.0.1:" + port + "/websocket/realtime"), new WebSocket.OnTextMessage() {
			public void onOpen(Connection connection) { }
			public void onClose(int closeCode, String message) { }
			public void onMessage(String data) { received.add(data); }
		}).get(10, TimeUnit.SECONDS);
	}

	@After
	public void close() {
		// Each test opens its own connection, so this closes it before the next test subscribes
		// again.
		browser.close();
	}

	@AfterClass
	public static void stopJetty() throws Exception {
		clients.stop();
		jetty.stop();
	}

	private String ask(String request) throws Exception {
		browser.sendMessage(request);
		// poll returns null if no message arrives within 10 seconds. assertNotNull turns that into
		// a failure rather than a wait with no end.
		String answer = received.poll(10, TimeUnit.SECONDS);
		assertNotNull(answer);
		return answer;
	}

	@Test
	public void metricsAndScoreboard() throws Exception {
		// The loaded list holds one FLOAT per requested oid, in the same order. The reply pairs
		// each oid with the value at its position, and 7f prints as 7.
		standIn.load(520, 40, list(new FLOAT(12.5f), new FLOAT(7f)));
		String tps = ask("{\"key\":\"tps\",\"ptype\":\"101\",\"mxid\":\"301\",\"otype\":1,\"sid\":[\"1000\"],\"oid\":[65537,65538]}");
		assertContains(tps, "\"data\":[[65537,[12.5]],[65538,[7]]]");

		// one metric, per instance one row of one-day values
		standIn.load(550, 60, list(list(list(new DOUBLES(new double[] { 42.0 })), list(new DOUBLES(new double[] { 3.0 })))));
		// The reply keys each oid as a string, mapped to the day values of the single configured
		// cell: 42 for the first instance and 3 for the second.
		String board = ask("{\"key\":\"board\",\"ptype\":\"111\",\"pkey\":\"score_board_v2\",\"sid\":[\"1000\"],\"oid\":[65537,65538],"
			+ "\"configureCellArray\":[{\"mxid\":301,\"dateCondition\":\"today\"}]}");
		assertContains(board, "\"65537\":[42]", "\"65538\":[3]");
	}

	@Test
	public void cpuHeapAndGcDetail() throws Exception {
		// Each row is (oid, FLOATS). The request has no oid list, so the oid in the reply is the
		// one from the loaded row.
		standIn.load(520, 20, list(list(new INT(65536), new FLOATS(new float[] { 20f, 11.5f }))));
		assertContains(ask("{\"key\":\"cpu\",\"ptype\":\"111\",\"pkey\":\"sys_cpu_detail\",\"sid\":[\"1000\"]}"), "{\"cpu\":[20,11.5],\"oid\":65536}");

		GetRecentDetailHeapUsageResponse heap = new GetRecentDetailHeapUsageResponse();
		heap.snapshotId = "s2";
		heap.detailHeapUsage = new HashMap<Long, DetailSunHeapUsage>();
		DetailSunHeapUsage usage = new DetailSunHeapUsage();
		// The area is set to 64 times 1024 times 1024 bytes, and the expected reply holds 64, so
		// the handler reports this area in megabytes.
		usage.old = 64L * 1024 * 1024;
		heap.detailHeapUsage.put(1000L, usage);
		standIn.loadViewData(723, 3, heap);
		// The request names snapshot s1 and the loaded answer carries s2. The reply must carry s2
		// from the loaded answer, not echo the request.
		assertContains(ask("{\"key\":\"heap\",\"ptype\":\"111\",\"pkey\":\"recent_heap_detail_usage\",\"sid\":[\"1000\"],\"oid\":[65537],\"snapshotId\":\"s1\"}"), "\"snapshotId\":\"s2\"", "\"old\":64");

		GetRecentGcTimeDiffByMemoryAreaResponse gc = new GetRecentGcTimeDiffByMemoryAreaResponse();
		gc.snapshotId = "s2";
		gc.gcTimeByMemoryArea = new HashMap<Long, GcTimeByMemoryArea>();
		GcTimeByMemoryArea area = new GcTimeByMemoryArea();
		area.memoryAreaNameGcTimePair = new HashMap<String, Long>();
		area.memoryAreaNameGcTimePair.put("old", 120L);
		gc.gcTimeByMemoryArea.put(1000L, area);
		standIn.loadViewData(723, 4, gc);
		assertContains(ask("{\"key\":\"gc\",\"ptype\":\"111\",\"pkey\":\"recent_gc_time_detail\",\"sid\":[\"1000\"],\"oid\":[65537]}"), "\"list\":{\"1000\":{\"old\":120}}");
	}

	@Test
	public void eventsAndActiveServiceCounts() throws Exception {
		Map<OTypeOidPairViewData, AliveEventCountByLevelViewData> counts = new HashMap<OTypeOidPairViewData, AliveEventCountByLevelViewData>();
		AliveEventCountByLevelViewData count = new AliveEventCountByLevelViewData();
		count.warningCount = 2;
		// Event counts are keyed by an (otype, oid) pair: otype 1 with the oid that the request
		// asks for.
		counts.put(new OTypeOidPairViewData((byte) 1, 65537), count);
		standIn.loadViewData(730, 9, counts);
		EventViewData event = new EventViewData();
		event.oid = 65537;
		event.level = 20;
		event.simpleMessage = "slow";
		// The events list (730, 8) and the counts (730, 9) are both loaded, and the single reply
		// must hold data from both commands.
		standIn.loadViewData(730, 8, new ArrayList<EventViewData>(Arrays.asList(event)));
		assertContains(ask("{\"key\":\"ev\",\"ptype\":\"111\",\"pkey\":\"event_count_and_list\",\"sid\":[\"1000\"],\"oid\":[65537]}"), "\"simpleMessage\":\"slow\"", "\"warningCount\":2");

		ActiveServiceCountAsInstanceBunchAndDomainSummaryViewData services = new ActiveServiceCountAsInstanceBunchAndDomainSummaryViewData();
		services.countForInstanceBunch = new HashMap<Integer, CountAsElapsedTimeOrRunningTimeSecondSectionViewData>();
		// seconds(2, 0, 0, 1) puts 2 in second 0 and 1 in second 3. Over the ranges 0-3, 3-5, 5-8
		// and 8- this sums to [2, 1, 0, 0]: seconds 0 to 2 give 2 and seconds 3 to 4 give 1.
		// Service counts appear under key 0 and SQL counts under key 1.
		services.countForInstanceBunch.put(65537, seconds(2, 0, 0, 1));
		services.countForDomain = seconds(2, 0, 0, 1);
		ActiveSqlCountAsInstanceBunchAndDomainSummaryViewData sqls = new ActiveSqlCountAsInstanceBunchAndDomainSummaryViewData();
		sqls.countForInstanceBunch = new HashMap<Integer, CountAsElapsedTimeOrRunningTimeSecondSectionViewData>();
		sqls.countForInstanceBunch.put(65537, seconds(1));
		sqls.countForDomain = seconds(1);
		standIn.loadViewData(735, 1, services);
		standIn.loadViewData(736, 1, sqls);
		assertContains(ask("{\"key\":\"as\",\"ptype\":\"111\",\"pkey\":\"active_service_count_by_runningmode\",\"sid\":[\"1000\"],\"oid\":[65537]}"),
			"\"65537\":{\"0\":[2,1,0,0],\"1\":[1,0,0,0]}", "\"range\":\"0-3,3-5,5-8,8-\"");

		// a request without its key is answered with the JSON error code
		assertEquals("{\"\":{\"ErrorCode\":103}}", ask("{\"ptype\":\"101\"}"));
	}

	/**
	 * The whole answer is passed as the failure message, so a mismatch shows what actually
	 * arrived.
	 */
	private static void assertContains(String answer, String... parts) {
		for (String part : parts) {
			assertTrue(answer, answer.contains(part));
		}
	}

	/**
	 * Builds 31 zero counts, one for each second from 0 to 30, then writes the arguments over the
	 * first positions. More than 31 arguments throw IndexOutOfBoundsException.
	 */
	private static CountAsElapsedTimeOrRunningTimeSecondSectionViewData seconds(Integer... firstSeconds) {
		CountAsElapsedTimeOrRunningTimeSecondSectionViewData c = new CountAsElapsedTimeOrRunningTimeSecondSectionViewData();
		c.countPerSecondSectionFrom0To30 = new ArrayList<Integer>(Collections.nCopies(31, 0));
		for (int i = 0; i < firstSeconds.length; i++) {
			c.countPerSecondSectionFrom0To30.set(i, firstSeconds[i]);
		}
		return c;
	}

	/**
	 * Wraps the values in a TLIST in the order given, so that loaded answers can be written
	 * inline.
	 */
	private static TLIST list(TYPE... values) {
		TLIST list = new TLIST();
		for (TYPE v : values) {
			list.add(v);
		}
		return list;
	}
}

/*
 * Tests the diagnostic endpoints that read threads, heap class counts and connection pools from an
 * agent, plus the view server's own threads. Agent calls are answered by canned replies.
 * /self/thread without sid inspects the running JVM's own threads, and with sid it uses the reply
 * loaded for the data server. The heap test feeds JSON text as the agent reply and checks
 * filtering by class name, the formatting of a class's share and the result for a reply that is
 * not a list.
 */
package com.draredor.view.web.agent;

import static org.hamcrest.CoreMatchers.instanceOf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.draredor.view.web.WebappTestSupport;

import java.io.File;

import jennifer.lang.BYTE;
import jennifer.lang.INT;
import jennifer.lang.LONG;
import jennifer.lang.LONG_BYTES;
import jennifer.lang.STRING;
import jennifer.lang.STRINGS;
import jennifer.lang.TABLE;
import jennifer.lang.TMAP;
import jennifer.lang.TYPE;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

/**
 * Thread, heap and pool diagnostics of an agent, and the view server's own threads.
 */
public class DiagnosticsTest extends WebappTestSupport {
	private MockHttpSession session;

	@Before
	public void agents() throws Exception {
		standIn.loadFolder(new File("stubs/responses"));
		session = login();
	}

	@Test
	public void threads() throws Exception {
		// Rows are added as worker-9 then main, but the JSON must list main first and the BLOCKED
		// thread second.
		TABLE threads = new TABLE(new String[] { "id", "name", "cpu", "stat" });
		threads.add(new TYPE[] { new LONG(9L), new STRING("worker-9"), new LONG(40L), new STRING("BLOCKED") });
		threads.add(new TYPE[] { new LONG(2L), new STRING("main"), new LONG(10L), new STRING("RUNNABLE") });
		// The deadlock property 1 is expected back as the string "1".
		threads.setProperty("started", new INT(12));
		threads.setProperty("deadlock", new INT(1));
		threads.setProperty("current", new INT(2));
		standIn.load(0x278, 0x0a, threads);
		mvc.perform(get("/thread/list").session(session).param("format", "json").param("sid", "1000").param("agent", "65537"))
			.andExpect(jsonPath("$.deadlock").value("1"))
			.andExpect(jsonPath("$.list[0].name").value("main"))
			.andExpect(jsonPath("$.list[1].stat").value("BLOCKED"));

		// The view server's own threads, then one of them.
		mvc.perform(get("/self/thread").session(session))
			.andExpect(view().name("self/thread/list"))
			.andExpect(model().attribute("thread_list", instanceOf(TABLE.class)));
		// The current test thread's id names a thread that exists in this JVM, so the detail view
		// has something to show.
		mvc.perform(get("/self/thread").session(session).param("id", Long.toString(Thread.currentThread().getId())))
			.andExpect(view().name("self/thread/view"))
			.andExpect(model().attribute("thread_detail", instanceOf(TMAP.class)));
		// The data server's threads.
		standIn.load(640, 10, threads);
		// Passing sid switches to the data server's threads, answered by the same table loaded
		// just above.
		mvc.perform(get("/self/thread").session(session).param("sid", "1000"))
			.andExpect(view().name("self/thread/list"))
			.andExpect(model().attribute("thread_list", instanceOf(TABLE.class)));
	}

	@Test
	public void heapAndPools() throws Exception {
		// HashMap has 30 instances and a.Order 10; includeClass Map keeps only HashMap, so the
		// total counts only its 30.
		standIn.load(0x279, 0x0a, new STRING("[{\"className\":\"java.util.HashMap\",\"count\":30,\"size\":300},"
			+ "{\"className\":\"a.Order\",\"count\":10,\"size\":100}]"));
		mvc.perform(get("/heap/topLoadedClass/list").session(session).param("format", "json").param("sid", "1000").param("agent", "65537")
				.param("includeClass", "Map"))
			.andExpect(jsonPath("$.loadedClassList[0].className").value("java.util.HashMap"))
			.andExpect(jsonPath("$.loadedClassList[1]").doesNotExist())
			.andExpect(jsonPath("$.totalLoadedClassInstanceLong32Value").value(30));
		// An excluded name drops its rows; a size over 21 MB still gets its share right.
		standIn.load(0x279, 0x0a, new STRING("[{\"className\":\"java.util.HashMap\",\"count\":30,\"size\":30000000},"
			+ "{\"className\":\"a.Order\",\"count\":10,\"size\":10000000}]"));
		// Excluding Order leaves HashMap, whose 30,000,000 bytes are all of the remaining size,
		// shown as 100%; 30,000,000 × 100 would not fit in a 32-bit int.
		mvc.perform(get("/heap/topLoadedClass/list").session(session).param("format", "json").param("sid", "1000").param("agent", "65537")
				.param("excludeClass", "Order"))
			.andExpect(jsonPath("$.loadedClassList[0].formattedSize").value("30,000,000(100%)"))
			.andExpect(jsonPath("$.loadedClassList[1]").doesNotExist());
		// A reply that is no list gives an empty object.
		standIn.load(0x279, 0x0a, new STRING("agent busy"));
		// A plain text reply that cannot be read as a list.
		mvc.perform(get("/heap/topLoadedClass/list").session(session).param("format", "json").param("sid", "1000").param("agent", "65537"))
			.andExpect(content().string("{}"));

		// Result code 1 with two pool names and one flag byte per name; flags 0 and 1 come out as
		// isJmx true and false.
		TMAP pools = new TMAP();
		pools.put("timeLimitedCommandResultCode", new BYTE((byte) 1));
		pools.put("names", new STRINGS(new String[] { "jdbc/main", "jdbc/batch" }));
		pools.put("byJmxs", new LONG_BYTES(new byte[] { 0, 1 }));
		standIn.load(724, 1, pools);
		mvc.perform(get("/jmx/pool").session(session).param("sid", "1000").param("oid", "65537").param("stime", "0").param("etime", "1000"))
			.andExpect(jsonPath("$[0].name").value("jdbc/main"))
			.andExpect(jsonPath("$[0].isJmx").value(true))
			.andExpect(jsonPath("$[1].isJmx").value(false));
	}
}

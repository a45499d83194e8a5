/*
 * Runs four checks in one logged-in session. Each first loads standIn answers or saves through the
 * view server, then reads back. The options saved here govern the last check: with normalStatus
 * false, the notified-event list drops a row.
 */
package com.draredor.view.web;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import jennifer.lang.BOOL;
import jennifer.lang.BYTE;
import jennifer.lang.DOUBLE;
import jennifer.lang.INT;
import jennifer.lang.LONG;
import jennifer.lang.SHORT;
import jennifer.lang.STRING;
import jennifer.lang.TABLE;
import jennifer.lang.TYPE;
import jennifer.lang.TYPE_MAP;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

/**
 * Event rules and notifications: the error event rules of a domain, sorted by error name; the
 * notification options as saved; a maintenance notice active now; the events a user is notified
 * of, without the levels switched off.
 */
public class EventRuleTest extends WebappTestSupport {

	@Test
	public void rulesOptionsNoticesAndNotifiedEvents() throws Exception {
		MockHttpSession session = login();
		// The errorType 2 row is loaded first, yet the response lists HTTP_404 (the errorType 4
		// row, applied false) before SQL_EXCEPTION (the errorType 2 row, minimumCount 3). So rows
		// are ordered by name, not by load order.
		TABLE rules = new TABLE(new String[] { "errorType", "eventLevel", "applied", "sendAlert", "checkTimeRange", "minimumCount" });
		rules.add(new TYPE[] { new SHORT((short) 2), new BYTE((byte) 5), new BOOL(true), new BOOL(true), new INT(60), new INT(3) });
		rules.add(new TYPE[] { new SHORT((short) 4), new BYTE((byte) 3), new BOOL(false), new BOOL(true), new INT(60), new INT(1) });
		standIn.load(621, 25, rules);
		mvc.perform(get("/eventRule/error/list").session(session).param("format", "json").param("sid", "1000"))
			.andExpect(jsonPath("$.list[0].errorName").value("HTTP_404"))
			.andExpect(jsonPath("$.list[0].applied").value(false))
			.andExpect(jsonPath("$.list[1].errorName").value("SQL_EXCEPTION"))
			.andExpect(jsonPath("$.list[1].minimumCount").value(3));

		// Every option is sent as a string, and the read-back below returns typed values, for
		// example normalStatus false and maxCount 50.
		mvc.perform(post("/eventRule/notify/options/save").session(session).param("normalStatus", "false").param("warningStatus", "true")
				.param("fatalStatus", "true").param("normalTimeout", "1000").param("warningTimeout", "2000").param("fatalTimeout", "3000")
				.param("maxCount", "50").param("maxAge", "2").param("normalSound", "0").param("warningSound", "1").param("fatalSound", "2"));
		mvc.perform(get("/eventRule/notify/options/get").session(session).param("format", "json"))
			.andExpect(jsonPath("$.normalStatus").value(false))
			.andExpect(jsonPath("$.maxCount").value(50))
			.andExpect(jsonPath("$.fatalSound").value(2));

		long now = System.currentTimeMillis();
		// The window runs from one minute before to one minute after now, so the notice is active
		// when noticeAll is read.
		mvc.perform(post("/eventRule/notify/notice/add").session(session).param("startTime", "" + (now - 60000)).param("endTime", "" + (now + 60000))
				.param("enable", "true").param("subject", "database upgrade"));
		mvc.perform(get("/eventRule/noticeAll").session(session))
			.andExpect(jsonPath("$[0].subject").value("database upgrade"))
			.andExpect(jsonPath("$[0].enable").value(true));

		// Two events of agent 7: errorType 9 at level 5, and errorType 8 at level 1.
		TABLE events = new TABLE(new String[] { "time", "oid", "otype", "mxid", "errorType", "eventLevel", "message", "value" });
		events.add(new TYPE[] { new LONG(now), new INT(7), new BYTE((byte) 1), new SHORT((short) 0), new SHORT((short) 9), new BYTE((byte) 5),
				new STRING("heap full"), new DOUBLE(0) });
		events.add(new TYPE[] { new LONG(now), new INT(7), new BYTE((byte) 1), new SHORT((short) 0), new SHORT((short) 8), new BYTE((byte) 1),
				new STRING("slow"), new DOUBLE(0) });
		standIn.load(510, 45, events);
		TYPE_MAP names = new TYPE_MAP();
		names.put(new INT(7), new STRING("tomcat07"));
		standIn.load(110, 52, names);
		standIn.load(624, 16, new TYPE_MAP());
		standIn.load(570, 81, new TYPE_MAP());
		// alarmCount is 1: only the level-5 row comes back, as OUT_OF_MEMORY, named tomcat07 from
		// the (110, 52) map. The level-1 row is left out under the options saved above with
		// normalStatus false.
		mvc.perform(get("/eventRule/notifyAll").session(session))
			.andExpect(jsonPath("$.alarmCount").value(1))
			.andExpect(jsonPath("$.list[0].errorTypeName").value("OUT_OF_MEMORY"))
			.andExpect(jsonPath("$.list[0].name").value("tomcat07"))
			.andExpect(jsonPath("$.list[0].isNew").value(true));
	}
}

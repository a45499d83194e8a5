/*
 * Holds two tests, each loading standIn answers before calling the view server. The first reads an
 * event table in a single call, then runs an error search by session. One request gets the session
 * key, and list requests with that key return parts until hasNext is false; an unknown key ends in
 * a 500. The second runs an event session search with the default locale switched to Germany to
 * check number formatting.
 */
package com.draredor.view.web;

import static org.hamcrest.CoreMatchers.containsString;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.draredor.data.viewdata.ErrorViewData;
import com.draredor.data.viewdata.EventViewData;
import com.draredor.data.viewdata.PartialResponseBySession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import jennifer.lang.BOOL;
import jennifer.lang.BYTE;
import jennifer.lang.DOUBLE;
import jennifer.lang.INT;
import jennifer.lang.LONG;
import jennifer.lang.LONG_STRING;
import jennifer.lang.SHORT;
import jennifer.lang.STRING;
import jennifer.lang.TABLE;
import jennifer.lang.TMAP;
import jennifer.lang.TYPE;
import jennifer.lang.TYPE_MAP;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MvcResult;

/**
 * Event and error search: the event table of a time range comes back with agent names and texts;
 * an error search session is read part by part until its last part; a session key nobody issued
 * is answered with the error, not a page.
 */
public class EventSearchTest extends WebappTestSupport {

	@Test
	public void eventsAndErrorsOfATimeRange() throws Exception {
		MockHttpSession session = login();
		// The view server reads these columns by name. The hash columns hold 11 and 12, which are
		// resolved through the texts map loaded below.
		TABLE events = new TABLE(new String[] { "time", "oid", "otype", "mxid", "errorType", "eventLevel", "message", "value",
				"relevantServiceNameHash", "detailMessageHash", "relevantTxId", "sendAlert", "sendExternalNotification", "customMessageOrEmpty" });
		// Traced into detail below: a leading space comes first, the newline in the message is
		// dropped to give "poolexhausted", 3.14159 is shown as 3.14, and hash 11 appends
		// /order/submit.
		events.add(new TYPE[] { new LONG(1000L), new INT(7), new BYTE((byte) 1), new SHORT((short) 0), new SHORT((short) 2), new BYTE((byte) 5),
				new STRING("pool\nexhausted"), new DOUBLE(3.14159), new INT(11), new INT(12), new LONG(99L), new BOOL(true), new BOOL(false), new STRING("") });
		TMAP result = new TMAP();
		result.put("result", events);
		result.put("commandResultCode", new BYTE((byte) 1));
		standIn.load(650, 60, result);
		TYPE_MAP names = new TYPE_MAP();
		names.put(new INT(7), new STRING("tomcat07"));
		standIn.load(110, 52, names);
		standIn.load(624, 16, new TYPE_MAP());
		TYPE_MAP texts = new TYPE_MAP();
		texts.put(new INT(11), new LONG_STRING("/order/submit"));
		texts.put(new INT(12), new LONG_STRING("java.sql.SQLException"));
		// Texts are LONG_STRING values keyed by the INT hash; 12 becomes detailMessage,
		// java.sql.SQLException.
		standIn.load(570, 81, texts);

		// errorType 2 shows as SQL_EXCEPTION and level 5 as FATAL.
		mvc.perform(get("/db/event/table/listAll").session(session).param("format", "json").param("sid", "1000").param("stime", "0")
				.param("etime", "2000").param("otype", "1").param("oidList", "7").param("countLimit", "10").param("timeLimit", "100"))
			.andExpect(status().isOk())
			.andExpect(jsonPath("$.list[0].name").value("tomcat07"))
			.andExpect(jsonPath("$.list[0].errorTypeName").value("SQL_EXCEPTION"))
			.andExpect(jsonPath("$.list[0].eventLevelName").value("FATAL"))
			.andExpect(jsonPath("$.list[0].detail").value(" poolexhausted value=3.14 /order/submit"))
			.andExpect(jsonPath("$.list[0].detailMessage").value("java.sql.SQLException"));

		ErrorViewData error = new ErrorViewData();
		error.time = 1000L;
		error.domainId = DOMAIN;
		error.otype = 1;
		error.oid = 7;
		error.errorType = 1;
		error.valueOrN1 = -1;
		error.detailMessageOrNull = "NullPointerException";
		error.applicationNameOrNull = "/order/submit";
		// Returned as relevantTxId in string form, "42".
		error.sourceTransactionIdOrZero = 42L;
		// (728, 1) answers with the session name, and (728, 2) with the part holding the one error
		// row.
		standIn.loadViewData(728, 1, "ds-session");
		standIn.loadViewData(728, 2, new PartialResponseBySession<List<ErrorViewData>>(false, 1.0, new ArrayList<ErrorViewData>(Arrays.asList(error))));
		MvcResult keyResult = mvc.perform(get("/db/error/session/list/key").session(session).param("format", "json").param("sid", "1000")
				.param("stime", "0").param("etime", "2000").param("otype", "1").param("oidList", "7").param("errorTypes", "1")).andReturn();
		// Pulls the session value out of the JSON text. If the body has no session field,
		// replaceAll leaves the whole body as the key.
		String key = keyResult.getResponse().getContentAsString().replaceAll(".*\"session\":\"([^\"]+)\".*", "$1");

		// The same key is read twice. The first part carries the row and hasNext true; the second
		// has hasNext false and an array for list.
		mvc.perform(get("/db/error/session/list").session(session).param("format", "json").param("sid", "1000").param("otype", "1")
				.param("oidList", "7").param("session", key))
			.andExpect(jsonPath("$.hasNext").value(true))
			.andExpect(jsonPath("$.list[0].name").value("tomcat07"))
			.andExpect(jsonPath("$.list[0].relevantTxId").value("42"))
			.andExpect(jsonPath("$.list[0].errorTypeName").value("SERVICE_EXCEPTION"));
		mvc.perform(get("/db/error/session/list").session(session).param("format", "json").param("sid", "1000").param("otype", "1")
				.param("oidList", "7").param("session", key))
			.andExpect(jsonPath("$.hasNext").value(false))
			.andExpect(jsonPath("$.list").isArray());

		// 12345 was never issued, so the request fails with status 500, and the body carries the
		// message rather than a page.
		mvc.perform(get("/db/error/session/list").session(session).param("format", "json").param("sid", "1000").param("otype", "1")
				.param("oidList", "7").param("session", "12345"))
			.andExpect(status().isInternalServerError())
			.andExpect(content().string(containsString("invalid service session key")));
	}

	@Test
	public void eventSessionListOnAServerWithCommaDecimals() throws Exception {
		MockHttpSession session = login();
		TYPE_MAP names = new TYPE_MAP();
		names.put(new INT(7), new STRING("tomcat07"));
		standIn.load(110, 52, names);
		EventViewData event = new EventViewData();
		event.time = 1000L;
		event.domainId = DOMAIN;
		event.otype = 1;
		event.oid = 7;
		event.level = 5;
		event.errorTypeOrZero = 2;
		// Stored as a float, so the value is not exactly 3.14159; the output still rounds to 3.14.
		event.valueOrN1 = 3.14159f;
		event.simpleMessage = "pool exhausted";
		standIn.loadViewData(730, 1, "ds-session");
		standIn.loadViewData(730, 2, new PartialResponseBySession<List<EventViewData>>(false, 1.0, new ArrayList<EventViewData>(Arrays.asList(event))));
		MvcResult keyResult = mvc.perform(get("/db/event/session/list/key").session(session).param("format", "json").param("sid", "1000")
				.param("stime", "0").param("etime", "2000").param("otype", "1").param("oidList", "7").param("errorTypes", "2")
				.param("eventLevelList", "5").param("includeMetricEvent", "true").param("filterByShowAlertFlag", "false")
				.param("sendExternalNotificationFlag", "false")).andReturn();
		String key = keyResult.getResponse().getContentAsString().replaceAll(".*\"session\":\"([^\"]+)\".*", "$1");

		// Germany formats decimals with a comma, but the expectations below require a point both
		// in the numeric value and in the detail text.
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			mvc.perform(get("/db/event/session/list").session(session).param("format", "json").param("sid", "1000").param("session", key))
				.andExpect(status().isOk())
				.andExpect(jsonPath("$.list[0].value").value(3.14))
				.andExpect(jsonPath("$.list[0].detail").value(" pool exhausted value=3.14"));
		} finally {
			// Restores the default even on failure, because Locale.setDefault affects the whole
			// JVM and would change later tests.
			Locale.setDefault(locale);
		}
	}
}

/*
 * Checks the response-rule endpoints for sid 1000 against data queued on standIn: a rule table
 * whose bad-response limits ride as table properties, a PLC setting map, and an agent's list of
 * addresses blocked for repeated calls. Each block loads its data and then reads it back as JSON
 * through mvc with the logged-in session, so every load must come before the request that reads
 * it.
 */
package com.draredor.view.web;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.draredor.data.viewdata.PLCGroupSettingViewData;
import com.draredor.data.viewdata.PLCSettingItemViewData;
import com.draredor.data.viewdata.RepetitiveCallSummaryViewData;
import com.draredor.data.viewdata.ViewDataInputViewDataOutputAgentCallProcessorResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jennifer.lang.BYTE;
import jennifer.lang.INT;
import jennifer.lang.LONG;
import jennifer.lang.STRING;
import jennifer.lang.TABLE;
import jennifer.lang.TYPE;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

/**
 * Response, PLC and repeated-call rules: the bad-response limits and the per-service rules of a
 * domain, a PLC setting with its priority groups, and the addresses blocked for repeated calls.
 */
public class ResponseRuleTest extends WebappTestSupport {

	@Test
	public void responsePlcAndBlockedAddresses() throws Exception {
		MockHttpSession session = login();
		// The limits travel as properties of the table, not as rows; the property endpoint answers
		// them as strings such as "8000", while the list endpoint gives the row's limit as the
		// number 2000.
		TABLE rules = new TABLE(new String[] { "rowid", "otype", "hash", "name", "limit" });
		rules.add(new TYPE[] { new LONG(3L), new BYTE((byte) 1), new INT(11), new STRING("/order/submit"), new INT(2000) });
		rules.setProperty("bad_response_service", new INT(8000));
		rules.setProperty("bad_response_sql", new INT(3000));
		rules.setProperty("bad_response_txcall", new INT(4000));
		standIn.load(623, 11, rules);
		mvc.perform(get("/responseRule/property").session(session).param("format", "json").param("sid", "1000"))
			.andExpect(jsonPath("$.badResponseService").value("8000"))
			.andExpect(jsonPath("$.badResponseTxcall").value("4000"));
		mvc.perform(get("/responseRule/list").session(session).param("format", "json").param("sid", "1000"))
			.andExpect(jsonPath("$[0].name").value("/order/submit"))
			.andExpect(jsonPath("$[0].limit").value(2000));

		Map<Integer, PLCSettingItemViewData> plc = new LinkedHashMap<Integer, PLCSettingItemViewData>();
		// Setting 4 has one high-priority group (active limit 5, two patterns) and an empty low
		// list. The list endpoint therefore counts 1 high group and 0 low groups, and the group
		// endpoint, asked for seq 4, returns that one group.
		plc.put(4, new PLCSettingItemViewData(Arrays.asList(7), 10, (byte) 1, "busy", "",
				Arrays.asList(new PLCGroupSettingViewData(5, Arrays.asList("/order/*", "/pay"))), new ArrayList<PLCGroupSettingViewData>()));
		standIn.loadViewData(630, 98, plc);
		mvc.perform(get("/responseRule/plc/list/v2").session(session).param("format", "json").param("sid", "1000"))
			.andExpect(jsonPath("$[0].seq").value(4))
			.andExpect(jsonPath("$[0].highCount").value(1))
			.andExpect(jsonPath("$[0].lowCount").value(0));
		mvc.perform(get("/responseRule/plc/group/v2").session(session).param("format", "json").param("sid", "1000").param("seq", "4"))
			.andExpect(jsonPath("$.high[0].activeLimit").value(5))
			.andExpect(jsonPath("$.high[0].patterns[1]").value("/pay"));

		RepetitiveCallSummaryViewData blocked = new RepetitiveCallSummaryViewData();
		blocked.ip = "10.1.2.3";
		blocked.type = 1;
		blocked.createdTimeMillis = 5000L;
		// The agent's answer wraps the summaries with the agent's oid 7, which the request's oid
		// parameter names; the summary's createdTimeMillis comes back as time.
		ViewDataInputViewDataOutputAgentCallProcessorResult<List<RepetitiveCallSummaryViewData>> fromAgent =
				new ViewDataInputViewDataOutputAgentCallProcessorResult<List<RepetitiveCallSummaryViewData>>();
		fromAgent.agentOid = 7;
		fromAgent.serializableViewData = new ArrayList<RepetitiveCallSummaryViewData>(Arrays.asList(blocked));
		standIn.loadViewData(738, 1, new ArrayList<Object>(Arrays.asList(fromAgent)));
		mvc.perform(get("/responseRule/ddos/ips").session(session).param("sid", "1000").param("oid", "7"))
			.andExpect(jsonPath("$[0].ip").value("10.1.2.3"))
			.andExpect(jsonPath("$[0].time").value(5000));
	}
}

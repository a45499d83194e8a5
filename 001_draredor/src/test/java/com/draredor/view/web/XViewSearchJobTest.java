package com.draredor.view.web;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.draredor.data.record.BizOidSet;
import com.draredor.data.viewdata.SearchXViewBySessionViewData;
import com.draredor.data.viewdata.TransactionViewData;

import java.util.ArrayList;
import java.util.Arrays;

import jennifer.lang.INT;
import jennifer.lang.STRING;
import jennifer.lang.TYPE_MAP;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

/**
 * X-View transaction search: points by txid, and failed ones by a data server search session.
 */
public class XViewSearchJobTest extends WebappTestSupport {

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
	public void findsPointsByTxidAndBySearchSession() throws Exception {
		TYPE_MAP names = new TYPE_MAP();
		names.put(new INT(65537), new STRING("tomcat01"));
		standIn.load(110, 52, names);
		standIn.load(624, 16, new TYPE_MAP());
		standIn.loadViewData(600, 17, new ArrayList<TransactionViewData>(Arrays.asList(tx(7, 65537, 120, (short) 0))));
		MockHttpSession session = login();
		mvc.perform(get("/xview/find/pointList").session(session).param("format", "json").param("sid", "1000")
				.param("txids", "7").param("stime", "0").param("etime", "5000"))
			.andExpect(jsonPath("$[0].txid").value("7"))
			.andExpect(jsonPath("$[0].instanceName").value("tomcat01"))
			.andExpect(jsonPath("$[0].startTime").value(887));

		standIn.loadViewData(600, 31, Long.valueOf(42));
		SearchXViewBySessionViewData page = new SearchXViewBySessionViewData();
		page.complete = true;
		page.transactions = new ArrayList<TransactionViewData>(Arrays.asList(tx(8, 65537, 300, (short) 0), tx(9, 65537, 900, (short) 1001)));
		standIn.loadViewData(600, 30, page);
		mvc.perform(post("/xview/find/pointList/condition/key").session(session).param("oidsBySid", "{\"1000\":[65537]}")
				.param("otype", "1").param("stime", "0").param("etime", "5000"))
			.andExpect(jsonPath("$.1000").value("42"));
		mvc.perform(post("/xview/find/pointList/condition/data").session(session).param("sids[]", "1000").param("keys[]", "42")
				.param("isFailed", "true"))
			.andExpect(jsonPath("$.dataList[0].txid").value("9"))
			.andExpect(jsonPath("$.dataList[1]").doesNotExist())
			.andExpect(jsonPath("$.completedSids[0]").value(1000));
	}
}

package com.draredor.view.web;

import static org.hamcrest.CoreMatchers.containsString;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.draredor.data.viewdata.ViewDataSerializer;

import java.io.File;

import jennifer.lang.BYTE;
import jennifer.lang.INT;
import jennifer.lang.LONG_BYTES;
import jennifer.lang.LONG_STRING;
import jennifer.lang.STRING;
import jennifer.lang.TLIST;
import jennifer.lang.TMAP;
import jennifer.lang.TYPE_MAP;
import jennifer.lang.profile.PiData;
import jennifer.lang.profile.PiMethod;
import jennifer.lang.profile.PiSql;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

/**
 * The profile of one transaction, from its point, its profile and the texts the data server holds:
 * the call tree, the profile page and its error list.
 */
public class XViewProfileJobTest extends WebappTestSupport {

	@Test
	public void callTreeAndProfilePage() throws Exception {
		standIn.loadFolder(new File("stubs/responses"));
		standIn.loadViewData(600, 15, XViewSearchJobTest.tx(7, 65537, 100, (short) 0));
		// Keys 11 and 22 on these entries are the ones given text below, so the call tree shows
		// the method signature and the SQL statement.
		PiMethod method = new PiMethod();
		method.key = 11;
		method.time = 100;
		PiSql sql = new PiSql();
		sql.idx = 1;
		sql.pidx = 0;
		sql.key = 22;
		sql.stime = 10;
		sql.time = 30;
		sql.executeMethod = 1;
		TMAP profile = new TMAP();
		profile.put("getProfileResultCode", new BYTE((byte) 0));
		profile.put("piDataBytes", new LONG_BYTES(ViewDataSerializer.marshall(new PiData[] { method, sql })));
		standIn.load(600, 32, profile);
		standIn.load(630, 43, new TLIST());
		TYPE_MAP texts = new TYPE_MAP();
		texts.put(new INT(11), new LONG_STRING("com.shop.Order.run()V"));
		texts.put(new INT(22), new LONG_STRING("select * from orders"));
		standIn.load(570, 81, texts);
		TYPE_MAP names = new TYPE_MAP();
		names.put(new INT(65537), new STRING("tomcat01"));
		standIn.load(110, 52, names);
		standIn.load(624, 16, new TYPE_MAP());
		MockHttpSession session = login();

		// The method comes first in the list, and the SQL sits at index 2 with its own time of 30
		// rather than the method's 100.
		mvc.perform(get("/xview/profile/calltree").session(session).param("format", "json").param("sid", "1000")
				.param("txid", "7").param("stime", "0").param("etime", "5000"))
			.andExpect(jsonPath("$.list[0].fullMethodDescription").value("com.shop.Order.run()V"))
			.andExpect(jsonPath("$.list[2].sql").value("select * from orders"))
			.andExpect(jsonPath("$.list[2].time").value(30));
		// Without format json, the same point yields the page view, whose profile attribute is
		// text holding the resolved SQL.
		mvc.perform(get("/xview/profile").session(session).param("sid", "1000").param("txid", "7").param("stime", "0").param("etime", "5000"))
			.andExpect(view().name("xview/pointListResult"))
			.andExpect(model().attribute("profile", containsString("select * from orders")));

		// a transaction without errors: the data server has no error list for it
		standIn.loadViewData(728, 5, null);
		// An empty error list still answers 200 with an empty JSON array.
		mvc.perform(get("/xview/error").session(session).param("format", "json").param("sid", "1000").param("txid", "7")
				.param("stime", "0").param("etime", "5000").param("time", "100"))
			.andExpect(status().isOk())
			.andExpect(content().string("[]"));
	}
}

package com.draredor.view.websocket;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.draredor.data.viewdata.ActiveServiceViewData;
import com.draredor.view.cache.AllDomainInstanceInfo;
import com.draredor.view.domain.LoginUser;
import com.draredor.view.web.WebappTestSupport;

import java.io.File;
import java.util.ArrayList;

import jennifer.lang.BYTE;
import jennifer.lang.INT;
import jennifer.lang.SHORT;
import jennifer.lang.STRING;
import jennifer.lang.TABLE;
import jennifer.lang.TLIST;
import jennifer.lang.TMAP;
import jennifer.lang.TYPE;

import org.json.JSONObject;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

/**
 * Topology: layouts saved per user through /topology/*, and the map the topology websocket
 * builds from the data server's call map, the alive events and the instance cache.
 */
public class TopologyTest extends WebappTestSupport {

	@Test
	public void layoutsAndMap() throws Exception {
		MockHttpSession session = login();
		mvc.perform(post("/topology/save").session(session).param("sids", "1000").param("title", "main").param("nodeScale", "1.5")
			.param("isDefaultDisplayName", "true").param("locationInfo", "{\"1000\":{\"65537\":{\"ratiox\":0.25,\"ratioy\":0.5}}}"));
		// The save list maps each layout title to its key, so the key for this layout is found
		// under the title "main".
		String key = new JSONObject(mvc.perform(get("/topology/saveList").session(session)).andReturn().getResponse().getContentAsString()).getString("main");
		mvc.perform(get("/topology/read").session(session).param("key", key))
			.andExpect(jsonPath("$.sids[0]").value(1000)).andExpect(jsonPath("$.nodeScale").value(1.5));
		// Key 0 names no saved layout, and reading it yields an empty body.
		mvc.perform(get("/topology/read").session(session).param("key", "0")).andExpect(content().string(""));
		mvc.perform(get("/topology/mapConfigTimeMin").session(session)).andExpect(content().string("60"));

		standIn.loadFolder(new File("stubs/responses"));
		AllDomainInstanceInfo.getInstance(wac).updateInfo();
		TABLE events = new TABLE(new String[] { "oid", "eventLevel" });
		events.add(new TYPE[] { new INT(65537), new BYTE((byte) 20) });
		standIn.load(510, 41, events);
		TMAP call = new TMAP();
		call.put("sid", new SHORT(DOMAIN));
		call.put("oid", new INT(65538));
		TMAP node = new TMAP();
		node.put("instanceOid", new INT(65537));
		// Instance 65537 gets one outgoing call, to oid 65538 in the DOMAIN sid. The reply must
		// carry this call as instanceOutgoings.
		node.put("instanceOutgoings", list(call));
		standIn.load(710, 30, list(node));
		standIn.loadViewData(500, 11, new ArrayList<ActiveServiceViewData>());

		// The handler is built with the user stored in the session, so readLocationInfo finds the
		// location that this user saved, ratiox 0.25.
		TopologyHandler handler = new TopologyHandler(wac.getServletContext(), (LoginUser) session.getAttribute("jennifer5user"));
		RecordingConnection browser = new RecordingConnection();
		handler.onOpen(browser);
		handler.onMessage("{\"sid\":[1000],\"readLocationInfo\":true}");
		// One request must produce exactly one message.
		assertEquals(1, browser.sent.size());
		JSONObject unit = new JSONObject(browser.sent.get(0)).getJSONArray("topology").getJSONObject(0).getJSONArray("list").getJSONObject(0);
		assertEquals("tomcat01", unit.getString("shortName"));
		assertEquals(20, unit.getInt("eventLevel"));
		assertEquals(0.25, unit.getJSONObject("location").getDouble("ratiox"), 0);
		assertEquals(65538, unit.getJSONArray("instanceOutgoings").getJSONObject(0).getInt("oid"));

		mvc.perform(post("/topology/delete").session(session).param("key", key));
		// After the only layout is deleted, the save list is an empty JSON object.
		mvc.perform(get("/topology/saveList").session(session)).andExpect(content().string("{}"));
	}

	private static TLIST list(TYPE... values) {
		TLIST list = new TLIST();
		for (TYPE v : values) {
			list.add(v);
		}
		return list;
	}
}

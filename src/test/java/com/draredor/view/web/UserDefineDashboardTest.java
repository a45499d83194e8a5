/*
 * Saves user-defined dashboards through the web endpoints as the first administrator and checks
 * what the list, read and delete calls then return. A dashboard is stored under its key and the
 * saving user's group. Read refuses another group, and delete falls back to the user's group when
 * none is given.
 */
package com.draredor.view.web;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

/**
 * User-defined dashboards: saved per group, listed, read back with the domains that are not
 * connected taken out of their charts, and deleted.
 */
public class UserDefineDashboardTest extends WebappTestSupport {

	@Test
	public void saveListReadAndDelete() throws Exception {
		MockHttpSession session = login();
		// The chart names domains 1000 and 1001, but only 1000 is connected, so the read below
		// returns sid 1000 alone.
		String info = "{\"title\":\"ops\",\"charts\":[{\"domainBarSync\":\"false\",\"datatype\":\"domain\",\"sid\":\"1000,1001\"}]}";
		mvc.perform(post("/userdefine/dashboard/save").session(session).param("key", "d1").param("dashboardInfo", info));
		mvc.perform(get("/userdefine/dashboard/list").session(session))
			.andExpect(jsonPath("$[0].key").value("d1")).andExpect(jsonPath("$[0].groupId").value("admin"));
		mvc.perform(get("/userdefine/dashboard/read").session(session).param("key", "d1"))
			.andExpect(jsonPath("$.title").value("ops")).andExpect(jsonPath("$.charts[0].sid").value("1000"));
		// Asking for the dashboard under a group it was not saved in answers an error body
		// carrying 403 instead of the dashboard.
		mvc.perform(get("/userdefine/dashboard/read").session(session).param("key", "d1").param("groupId", "nogroup"))
			.andExpect(content().string("{\"error\":\"403\"}"));
		mvc.perform(post("/userdefine/dashboard/delete").session(session).param("key", "d1").param("groupId", "admin"));
		mvc.perform(get("/userdefine/dashboard/list").session(session)).andExpect(content().string("[]"));
	}

	@Test
	public void aDashboardIsDeletedFromTheUsersGroupWhenNoGroupIsGiven() throws Exception {
		MockHttpSession session = login();
		mvc.perform(post("/userdefine/dashboard/save").session(session).param("key", "d2").param("dashboardInfo", "{\"title\":\"db\",\"charts\":[]}"));
		assertTrue(list(session).contains("\"d2\""));
		mvc.perform(post("/userdefine/dashboard/delete").session(session).param("key", "d2"));
		assertFalse(list(session).contains("\"d2\""));
	}

	/**
	 * Returns the list as raw JSON text, so the callers look for the quoted key rather than
	 * parsing it.
	 */
	private String list(MockHttpSession session) throws Exception {
		return mvc.perform(get("/userdefine/dashboard/list").session(session)).andReturn().getResponse().getContentAsString();
	}
}

package com.draredor.view.web;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.flash;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

import java.io.File;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.springframework.mock.web.MockHttpSession;

/**
 * The login jobs: with no user yet, /login leads to the setup of the first administrator, who
 * logs in and reaches a page behind the login; a wrong password is refused and counted. The setup
 * runs first (name order), while the stores hold no user.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WebappLoginTest extends WebappTestSupport {
	private static final String PAGE = "/dashboard/realtimeAdmin";

	@Before
	public void loadAgentList() throws Exception {
		// the page model (ViewInterceptor) asks the connected data server for its agents
		standIn.loadFolder(new File("stubs/responses"));
	}

	@Test
	public void firstAdminIsSetUpThenLogsInAndReachesAPage() throws Exception {
		MockHttpSession session = new MockHttpSession();
		mvc.perform(get("/login").session(session)).andExpect(redirectedUrl("/login/setup"));
		mvc.perform(get("/login/setup").session(session)).andExpect(forwardedUrl("/WEB-INF/jsp/user/setup.jsp"));
		mvc.perform(post("/login/user/setup").session(session).param("id", "admin").param("name", "Admin").param("password", "secret1"))
			.andExpect(content().string("M0478"));
		mvc.perform(post("/login/user/setup").session(session).param("id", "other").param("name", "Other").param("password", "secret2"))
			.andExpect(content().string("M0329"));

		mvc.perform(get(PAGE).session(session)).andExpect(redirectedUrl("/login"));
		mvc.perform(post("/login").session(session).param("id", "admin").param("password", "secret1")).andExpect(redirectedUrl("/"));
		mvc.perform(get(PAGE).session(session)).andExpect(forwardedUrl("/WEB-INF/jsp" + PAGE + ".jsp"));
	}

	@Test
	public void wrongPasswordIsRefusedAndCounted() throws Exception {
		login();
		int failures = userService.find("admin").getLoginFailCnt();
		MockHttpSession session = new MockHttpSession();
		mvc.perform(post("/login").session(session).param("id", "admin").param("password", "wrong"))
			.andExpect(redirectedUrl("/login")).andExpect(flash().attribute("msg", "M0003"));
		assertEquals(failures + 1, userService.find("admin").getLoginFailCnt());
		mvc.perform(get(PAGE).session(session)).andExpect(redirectedUrl("/login"));
	}
}

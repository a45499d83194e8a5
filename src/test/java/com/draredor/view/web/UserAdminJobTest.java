/*
 * Drives the administration endpoints through the base class's mock MVC and checks the HTTP
 * replies and what the user store then holds. Every test except the gate test works from a session
 * logged in as the first administrator. The store lives for the whole class, so each test uses its
 * own group and user ids (qa, ops, dev), and the admin's password is checked to still be as it was
 * set.
 */
package com.draredor.view.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

import com.draredor.view.domain.User;
import com.draredor.view.web.interceptor.ViewInterceptor;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import java.io.File;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.slf4j.LoggerFactory;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.web.servlet.i18n.SessionLocaleResolver;

/**
 * Administration jobs: the login gate, page routing and menus under the group's permissions and
 * the user's start page, users and groups, the per-user flags, language and logo.
 */
public class UserAdminJobTest extends WebappTestSupport {

	@Before
	public void loadAgentList() throws Exception {
		standIn.loadFolder(new File("stubs/responses")); // the pages' agent list
	}

	@Test
	public void theGateRedirectsLetsExemptPrefixesPassAndLogsActions() throws Exception {
		// With no session, the gate sends a protected page to /login, while the password policy
		// and the error page below answer without any login.
		mvc.perform(get("/group/list")).andExpect(redirectedUrl("/login"));
		mvc.perform(get("/login/password/policy/get")).andExpect(jsonPath("$.passwordLength").value(4));
		mvc.perform(get("/error/permissionDenied")).andExpect(forwardedUrl("/WEB-INF/jsp/error/permissionDenied.jsp"));

		// Keeps the interceptor's log events in memory. The level is set to INFO so the action
		// line is kept, and index 0 is the first event logged after attaching.
		Logger log = (Logger) LoggerFactory.getLogger(ViewInterceptor.class);
		ListAppender<ILoggingEvent> logged = new ListAppender<ILoggingEvent>();
		logged.start();
		log.addAppender(logged);
		log.setLevel(Level.INFO);
		MockHttpSession admin = login();
		mvc.perform(post("/group/save").session(admin).param("id", "qa").param("name", "QA"));
		// The action line gives the user id, the host in parentheses, the action text, and then
		// the request parameters as name:value pairs.
		assertEquals("admin(localhost), add/modify user groups => id:qa, name:QA", logged.list.get(0).getFormattedMessage());

		// After logout, the same session object is sent back to /login again.
		mvc.perform(get("/logout").session(admin)).andExpect(redirectedUrl("/login"));
		mvc.perform(get("/group/list").session(admin)).andExpect(redirectedUrl("/login"));
	}

	@Test
	public void theGroupsMenusDecideWhatOpensAndTheStartPageFollowsTheUser() throws Exception {
		MockHttpSession admin = login();
		// Group ops may see domain 1000 and two dashboard menus in this order, and that order
		// decides which menu /dashboard opens below.
		mvc.perform(post("/group/save").session(admin).param("id", "ops").param("name", "Ops").param("target", "1000")
			.param("dashboard", "/dashboard/multiDomain", "/dashboard/topology"));
		mvc.perform(post("/user/save").session(admin).param("id", "choi1").param("name", "Choi").param("password", "pass1").param("groupId", "ops"))
			.andExpect(content().string("M0107"));

		MockHttpSession choi = new MockHttpSession();
		// A user without a start page of their own lands on / after login, and / then goes on to
		// /dashboard.
		mvc.perform(post("/login").session(choi).param("id", "choi1").param("password", "pass1")).andExpect(redirectedUrl("/"));
		mvc.perform(get("/").session(choi)).andExpect(redirectedUrl("/dashboard"));
		JSONArray menus = new JSONArray(mvc.perform(get("/menu/accessbleList").session(choi).param("type", "dashboard"))
			.andReturn().getResponse().getContentAsString());
		// Only the two menus granted to the group are listed, in the order they were saved.
		assertEquals(2, menus.length());
		assertEquals("/dashboard/multiDomain", menus.getJSONObject(0).getString("url"));
		mvc.perform(get("/dashboard").session(choi)).andExpect(redirectedUrl("/dashboard/multiDomain"));
		// A dashboard outside the group's menus is refused with a redirect to the error page
		// rather than an error status.
		mvc.perform(get("/dashboard/realtimeAdmin").session(choi)).andExpect(redirectedUrl("/error/permissionDenied"));
		Map<?, ?> permissionMenu = (Map<?, ?>) mvc.perform(get("/dashboard/topology").session(choi))
			.andExpect(forwardedUrl("/WEB-INF/jsp/dashboard/topology.jsp")).andReturn().getModelAndView().getModel().get("permissionMenu");
		// The page model carries the group's rights, and ops was given no management menu, so that
		// flag is false.
		assertEquals(false, permissionMenu.get("management"));

		// Saving topology as the start page changes both where / goes for the open session and
		// where a fresh login lands.
		mvc.perform(post("/user/modify/screen").session(choi).param("startPage", "/dashboard/topology").param("targetCount", "4"))
			.andExpect(content().string("true"));
		mvc.perform(get("/").session(choi)).andExpect(redirectedUrl("/dashboard/topology"));
		mvc.perform(post("/login").session(new MockHttpSession()).param("id", "choi1").param("password", "pass1"))
			.andExpect(redirectedUrl("/dashboard/topology"));
	}

	@Test
	public void usersAndGroupsAreCreatedChangedAndRemoved() throws Exception {
		MockHttpSession admin = login();
		mvc.perform(post("/group/save").session(admin).param("id", "dev").param("name", "Dev"));
		mvc.perform(get("/group/exist").session(admin).param("id", "dev")).andExpect(content().string("true"));

		// an empty name is refused
		mvc.perform(post("/user/save").session(admin).param("id", "jung1").param("name", "").param("password", "pass1"))
			.andExpect(content().string("M0103"));
		// With a name, the id is created and the reply is M0107. Sending the same id again answers
		// M0101 instead.
		mvc.perform(post("/user/save").session(admin).param("id", "jung1").param("name", "Jung").param("password", "pass1").param("groupId", "dev"))
			.andExpect(content().string("M0107"));
		mvc.perform(post("/user/save").session(admin).param("id", "jung1").param("name", "Jung").param("password", "pass1"))
			.andExpect(content().string("M0101"));
		// An empty password in a modify keeps the stored one, as the authenticate check below
		// shows, and leaving out groupId keeps group dev.
		mvc.perform(post("/user/modify").session(admin).param("id", "jung1").param("name", "Jung Min").param("password", "").param("email", "j@example.org"))
			.andExpect(content().string(""));
		mvc.perform(get("/user/find").session(admin).param("id", "jung1").param("format", "json"))
			.andExpect(jsonPath("$.name").value("Jung Min")).andExpect(jsonPath("$.groupId").value("dev")).andExpect(jsonPath("$.email").value("j@example.org"));
		assertTrue(userService.authenticate("jung1", "pass1") != null);

		// A group cannot be removed while a user still belongs to it. Once jung1 is removed, the
		// same call answers true.
		mvc.perform(post("/group/remove").session(admin).param("key", "dev")).andExpect(content().string("false"));
		mvc.perform(post("/user/remove").session(admin).param("id", "jung1")).andExpect(content().string(""));
		assertNull(userService.find("jung1"));
		mvc.perform(post("/group/remove").session(admin).param("key", "dev")).andExpect(content().string("true"));
		mvc.perform(get("/group/exist").session(admin).param("id", "dev")).andExpect(content().string("false"));
	}

	@Test
	public void themePushAndAlarmFlagsAreKeptPerUser() throws Exception {
		MockHttpSession admin = login();
		// Each flag call answers true and writes to the logged-in user's record, which is then
		// read straight from the service.
		mvc.perform(get("/user/theme/dark").session(admin)).andExpect(content().string("true"));
		mvc.perform(post("/user/modify/push").session(admin).param("browser", "true").param("desktop", "false").param("sound", "true"))
			.andExpect(content().string("true"));
		mvc.perform(post("/user/alarm/check").session(admin)).andExpect(content().string("true"));

		User user = userService.find("admin");
		assertEquals("dark", user.getThemeName());
		assertTrue(user.isBrowserPush() && user.isSoundPush());
		assertFalse(user.isDesktopPush() || user.isEmailPush());
		// Checking alarms stamps a non-empty check date on the user.
		assertFalse(user.getCheckAlarmDt().isEmpty());
		assertTrue(userService.authenticate("admin", "secret1") != null);
	}

	@Test
	public void languageAndLogoAreSet() throws Exception {
		MockHttpSession admin = login();
		mvc.perform(get("/language/en").session(admin)).andExpect(content().string("true"));
		// The language call saves the language on the user record, while /changeLocale only sets
		// the session's locale attribute.
		assertEquals("en", userService.find("admin").getLanguage());
		mvc.perform(get("/changeLocale/en").session(admin)).andExpect(redirectedUrl("/index"));
		assertEquals(Locale.ENGLISH, admin.getAttribute(SessionLocaleResolver.LOCALE_SESSION_ATTRIBUTE_NAME));
		// an unknown locale falls back to Korean
		mvc.perform(get("/changeLocale/xx").session(admin));
		assertEquals(Locale.KOREAN, admin.getAttribute(SessionLocaleResolver.LOCALE_SESSION_ATTRIBUTE_NAME));

		// With no logo set, the default image path is returned.
		mvc.perform(get("/logo/get").session(admin)).andExpect(content().string("/image/logo/default.svg"));
		mvc.perform(post("/logo/set").session(admin).param("path", "/image/logo/custom.png"));
		mvc.perform(get("/logo/get").session(admin)).andExpect(content().string("/image/logo/custom.png"));
		// When the upload carries a base64 data URL, /logo/get returns that text exactly as sent
		// rather than a file path.
		mvc.perform(fileUpload("/logo/upload").file(new MockMultipartFile("mng_file", "logo.png", "image/png", new byte[] { 1, 2 }))
				.param("mng_file_base64", "data:image/png;base64,AQI=").session(admin))
			.andExpect(content().string("true"));
		mvc.perform(get("/logo/get").session(admin)).andExpect(content().string("data:image/png;base64,AQI="));
	}
}

package com.draredor.view.web.agent;

import static org.hamcrest.CoreMatchers.startsWith;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.draredor.view.web.WebappTestSupport;

import java.io.File;

import jennifer.lang.BYTE;
import jennifer.lang.INT;
import jennifer.lang.INTS;
import jennifer.lang.STRING;
import jennifer.lang.STRINGS;
import jennifer.lang.TLIST;
import jennifer.lang.TMAP;
import jennifer.lang.TYPE_MAP;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

/**
 * Agent configuration: the option table and its save, option help, servlet filters, RUM URLs.
 */
public class AgentConfigTest extends WebappTestSupport {
	/**
	 * Logged-in session reused by every request of a test; agents() replaces it before each test.
	 */
	private MockHttpSession session;

	/**
	 * Loads the shared canned replies from stubs/responses, then logs in so each request below
	 * carries an authenticated session.
	 */
	@Before
	public void agents() throws Exception {
		standIn.loadFolder(new File("stubs/responses"));
		session = login();
	}

	/**
	 * Builds one option entry in the shape the table reply carries: needReboot is always 0,
	 * usingDefault is the given flag narrowed to a byte, value holds every given string and
	 * defaultValue is a single empty string; option(0, "a.B.c", "a.B.d") gives a non-default
	 * option with two values.
	 */
	private static TMAP option(int usingDefault, String... value) {
		TMAP option = new TMAP();
		option.put("needReboot", new BYTE((byte) 0));
		option.put("usingDefault", new BYTE((byte) usingDefault));
		option.put("value", new STRINGS(value));
		option.put("defaultValue", new STRINGS(new String[] { "" }));
		return option;
	}

	@Test
	public void optionTableAndSave() throws Exception {
		TMAP options = new TMAP();
		options.put("zeta", option(1, ""));
		options.put("profile_method", option(0, "a.B.c", "a.B.d"));
		TMAP table = new TMAP();
		table.put("optionMap", options);
		// The controller reads optionMap from this reply; the JSON lists profile_method before
		// zeta, with a.B.d as its second value, and zeta's byte 1 comes out as usingDefault true.
		standIn.load(630, 57, table);
		mvc.perform(get("/agent/config/table").session(session).param("format", "json").param("sid", "1000").param("oid", "65537"))
			.andExpect(jsonPath("$[0].key").value("profile_method"))
			.andExpect(jsonPath("$[0].values[1]").value("a.B.d"))
			.andExpect(jsonPath("$[1].usingDefault").value(true));

		// The save reply is the string SUCCESS, which comes back unchanged as the response body.
		standIn.load(630, 78, new STRING("SUCCESS"));
		// The keys[], values[] and usingDefaults[] arrays line up by position, one option each;
		// the option's two values travel as one pipe-joined string.
		mvc.perform(post("/agent/config/table/save").session(session).param("sid", "1000").param("oid", "65537")
				.param("langType", "1").param("version", "5.2.3").param("keys[]", "profile_method")
				.param("values[]", "a.B.c|a.B.d").param("usingDefaults[]", "false"))
			.andExpect(content().string("SUCCESS"));
	}

	@Test
	public void optionHelp() throws Exception {
		mvc.perform(get("/agent/config/help").session(session).param("format", "json").param("langType", "1"))
			.andExpect(jsonPath("$[0].name").value("Profile"))
			.andExpect(jsonPath("$[1].path").value("profile/profile_method_stack_class"))
			.andExpect(jsonPath("$[1].text").value(startsWith("Classes whose method calls")));
		mvc.perform(get("/agent/config/help/all").session(session).param("format", "json").param("langType", "1"))
			.andExpect(jsonPath("$.p[0].name").value("profile_method_stack_class"));
	}

	@Test
	public void servletFiltersAndRumUrls() throws Exception {
		TMAP filter = new TMAP();
		filter.put("clazz", new STRING("a.AuthFilter"));
		filter.put("loader", new STRING("WebappClassLoader"));
		filter.put("isHook", new BYTE((byte) 1));
		TLIST filters = new TLIST();
		filters.add(filter);
		// The filter's isHook byte 1 must come out as JSON true.
		standIn.load(180, 10, filters);
		mvc.perform(get("/servletFilter/list").session(session).param("format", "json").param("sid", "1000").param("oid", "65537"))
			.andExpect(jsonPath("$[0].clazz").value("a.AuthFilter"))
			.andExpect(jsonPath("$[0].isHook").value(true));

		// Return URLs are keyed by the strings 1, 2 and 3; the test checks that key 1 comes out
		// under the name JAVA.
		TMAP returnUrls = new TMAP();
		returnUrls.put("1", new STRING("http://rum/java"));
		returnUrls.put("2", new STRING("http://rum/net"));
		returnUrls.put("3", new STRING("http://rum/php"));
		standIn.load(630, 33, returnUrls);
		mvc.perform(get("/frontEnd/returl/get").session(session).param("format", "json").param("sid", "1000"))
			.andExpect(jsonPath("$.JAVA").value("http://rum/java"));

		TMAP monitored = new TMAP();
		monitored.put("urlPattern", new STRING("/shop/*"));
		monitored.put("instanceOids", new INTS(new int[] { 65537 }));
		TLIST urls = new TLIST();
		urls.add(monitored);
		standIn.load(630, 35, urls);
		// This second reply maps oid 65537 to tomcat01, so the monitored URL's instances map shows
		// the name under that oid.
		TYPE_MAP names = new TYPE_MAP();
		names.put(new INT(65537), new STRING("tomcat01"));
		standIn.load(110, 52, names);
		mvc.perform(get("/frontEnd/monitorurl/get").session(session).param("format", "json").param("sid", "1000"))
			.andExpect(jsonPath("$.list[0].urlPattern").value("/shop/*"))
			.andExpect(jsonPath("$.list[0].instances.65537").value("tomcat01"));
	}
}

/*
 * Loads data-server replies for the profiling rules into standIn, together with the
 * stubs/responses folder, and checks that each rule page reads or sets them. Method texts are sent
 * in JVM descriptor form, and the pages show them in Java form, parameter types and return type
 * decoded.
 */
package com.draredor.view.web;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import java.io.File;

import jennifer.lang.BOOL;
import jennifer.lang.BYTE;
import jennifer.lang.INTS;
import jennifer.lang.STRING;
import jennifer.lang.TLIST;
import jennifer.lang.TMAP;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

/**
 * Profiling and naming rules as the data server holds them: the service start points, a method
 * to profile, the API names and the per-agent class profiling switch.
 */
public class ProfilingRulesJobTest extends WebappTestSupport {

	@Test
	public void listsAndSetsRules() throws Exception {
		standIn.loadFolder(new File("stubs/responses"));
		// One start-point rule whose text is a JVM method descriptor and whose
		// appliedInstanceOidList names the instances it applies to. The same map is loaded both as
		// the list reply and as the single-rule reply.
		TMAP startPoint = new TMAP();
		startPoint.put("languageTypeOrZero", new STRING("1"));
		startPoint.put("type", new STRING("10"));
		startPoint.put("text", new STRING("com.shop.Order.run(Ljava/lang/String;)V"));
		startPoint.put("appliedInstanceOidList", new INTS(new int[] { 65537 }));
		TLIST startPoints = new TLIST();
		startPoints.add(startPoint);
		standIn.load(630, 65, startPoints);
		standIn.load(630, 66, new BOOL(true));
		standIn.load(630, 60, startPoint);
		TMAP api = new TMAP();
		api.put("languageType", new BYTE((byte) 1));
		api.put("methodPattern", new STRING("com.shop.*"));
		api.put("apiName", new STRING("shop"));
		TLIST apis = new TLIST();
		apis.add(api);
		standIn.load(630, 43, apis);
		// Three switches by position; only index 1 is on, so the collection list's entry 1 reports
		// isProfile true.
		TLIST profiled = new TLIST();
		profiled.add(new BYTE((byte) 0));
		profiled.add(new BYTE((byte) 1));
		profiled.add(new BYTE((byte) 0));
		standIn.load(630, 76, profiled);
		MockHttpSession session = login();

		// The descriptor (Ljava/lang/String;)V is listed as (java.lang.String), and the method
		// lookup below reports its V return as void.
		mvc.perform(get("/profile/service/starting/list").session(session).param("format", "json").param("sid", "1000").param("ignore", "false"))
			.andExpect(jsonPath("$.list[0].method").value("com.shop.Order.run(java.lang.String)"));
		mvc.perform(post("/profile/service/starting/set").session(session).param("format", "json").param("sid", "1000").param("ignore", "false")
				.param("type", "10").param("method", "com.shop.Order.run(Ljava/lang/String;)V").param("isActive", "true").param("insList[]", "65537"))
			.andExpect(content().string("true"));
		mvc.perform(get("/xview/profile/calltree/get/method").session(session).param("format", "json").param("sid", "1000")
				.param("method", "com.shop.Order.run(Ljava/lang/String;)V").param("langType", "1"))
			.andExpect(jsonPath("$.insList[0]").value(65537))
			.andExpect(jsonPath("$.retType").value("void"));
		mvc.perform(get("/xview/profile/api/list").session(session).param("format", "json").param("sid", "1000"))
			.andExpect(jsonPath("$[0].apiName").value("shop"));
		mvc.perform(get("/dynamicProfile/collection/list").session(session).param("format", "json").param("sid", "1000"))
			.andExpect(jsonPath("$[1].shortName").value("tomcat01"))
			.andExpect(jsonPath("$[1].isProfile").value(true));
	}
}

/*
 * Loads two deploy answers into standIn: a deploy event, and a resource tied to it by key 42. It
 * then reads both back through the two deploy endpoints. The agent list from stubs/responses
 * supplies the instance name. The second request reuses the event's key and collectTime.
 */
package com.draredor.view.web;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultHandlers.print;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.draredor.data.viewdata.DeployEventViewData;
import com.draredor.data.viewdata.DeployResourceViewData;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

/**
 * Deploy tracking: the deploy history of an agent and the resources a deploy changed.
 */
public class DeployJobTest extends WebappTestSupport {

	@Test
	public void deployHistoryAndItsResources() throws Exception {
		standIn.loadFolder(new File("stubs/responses"));
		DeployEventViewData deploy = new DeployEventViewData();
		deploy.key = 42;
		deploy.instanceId = 1;
		deploy.fileName = "shop.war";
		// The value 1000 lies inside the stime 0 to etime 5000 window of the history request, and
		// it is sent again as collectTime when asking for the resources.
		deploy.collectTime = 1000;
		standIn.loadViewData(727, 1, new ArrayList<DeployEventViewData>(Arrays.asList(deploy)));
		DeployResourceViewData resource = new DeployResourceViewData();
		resource.deployEventKey = 42;
		resource.instanceId = 1;
		resource.resourceName = "index.jsp";
		resource.contents = "<html/>";
		standIn.loadViewData(727, 3, new ArrayList<DeployResourceViewData>(Arrays.asList(resource)));
		MockHttpSession session = login();
		// The key comes back as the string "42". The instanceName tomcat01 is filled in from the
		// stub agent list, not from the event itself.
		mvc.perform(get("/deploydata/list/all").session(session).param("format", "json").param("sid", "1000")
				.param("stime", "0").param("etime", "5000").param("oids[]", "65537"))
			.andDo(print())
			.andExpect(jsonPath("$[0].key").value("42"))
			.andExpect(jsonPath("$[0].instanceName").value("tomcat01"));
		mvc.perform(get("/deploydata/list/resource").session(session).param("format", "json").param("sid", "1000")
				.param("collectTime", "1000").param("key", "42"))
			.andDo(print())
			.andExpect(jsonPath("$[0].resourceName").value("index.jsp"))
			.andExpect(jsonPath("$[0].contents").value("<html/>"));
	}
}

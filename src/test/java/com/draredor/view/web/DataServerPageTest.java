package com.draredor.view.web;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.io.File;

import org.junit.Test;

/**
 * A page backed by the data server: the agent list of domain 1000 shows what the stand-in holds.
 */
public class DataServerPageTest extends WebappTestSupport {

	@Test
	public void agentListComesFromTheDataServer() throws Exception {
		standIn.loadFolder(new File("stubs/responses"));
		mvc.perform(get("/agent/names").param("format", "json").param("sid", "1000").session(login()))
			.andExpect(status().isOk())
			.andExpect(jsonPath("$[1].shortName").value("tomcat01"));
	}
}

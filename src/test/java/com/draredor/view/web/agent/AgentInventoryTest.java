/*
 * Checks agent inventory and lifecycle endpoints against canned replies: renaming, options waiting
 * to be applied, agent upgrades and the agent's log files. Several requests load the same reply
 * pair again with a new value to drive a second outcome, such as a refused rename or a failed log
 * read. The pending endpoints take lists of view data objects rather than typed values. The short
 * names expected, tomcat01 and tomcat02, are not set up in this file.
 */
package com.draredor.view.web.agent;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.draredor.data.viewdata.ViewDataInputViewDataOutputAgentCallProcessorResult;
import com.draredor.view.web.WebappTestSupport;

import java.io.File;
import java.util.Collections;

import jennifer.lang.BYTE;
import jennifer.lang.LONG;
import jennifer.lang.LONG_BYTES;
import jennifer.lang.STRING;
import jennifer.lang.TABLE;
import jennifer.lang.TLIST;
import jennifer.lang.TMAP;
import jennifer.lang.TYPE;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;

/**
 * Agent inventory and lifecycle: rename, pending options, upgrade, agent logs.
 */
public class AgentInventoryTest extends WebappTestSupport {
	private MockHttpSession session;

	@Before
	public void agents() throws Exception {
		standIn.loadFolder(new File("stubs/responses"));
		session = login();
	}

	@Test
	public void renameAndPendingOptions() throws Exception {
		// A reply byte of 1 makes the rename answer true.
		standIn.load(110, 10, new BYTE((byte) 1));
		mvc.perform(post("/agent/names").session(session).param("sid", "1000").param("oid", "65537").param("shortName", "t1"))
			.andExpect(content().string("true"));
		// A refused rename (zero value) reads as false.
		standIn.load(110, 10, new BYTE((byte) 0));
		mvc.perform(post("/agent/names").session(session).param("sid", "1000").param("oid", "65537").param("shortName", "t1"))
			.andExpect(content().string("false"));

		// One pending-option result for agent 65537 carrying TRUE; the same list serves both
		// pending endpoints.
		ViewDataInputViewDataOutputAgentCallProcessorResult<Boolean> pending = new ViewDataInputViewDataOutputAgentCallProcessorResult<Boolean>();
		pending.agentOid = 65537;
		pending.serializableViewData = Boolean.TRUE;
		// The response lists agents, and the entry at index 1, tomcat01, must show pending true
		// from this result.
		standIn.loadViewData(170, 30, new java.util.ArrayList<Object>(Collections.singletonList(pending)));
		mvc.perform(get("/agent/names/pending").session(session).param("sid", "1000"))
			.andExpect(jsonPath("$[1].shortName").value("tomcat01"))
			.andExpect(jsonPath("$[1].pending").value(true));
		// Applying pending options for oid 65537 answers true with this reply.
		standIn.loadViewData(105, 10, new java.util.ArrayList<Object>(Collections.singletonList(pending)));
		mvc.perform(get("/agent/apply/pending").session(session).param("sid", "1000").param("oid", "65537"))
			.andExpect(content().string("true"));
	}

	@Test
	public void upgradeAndLogs() throws Exception {
		standIn.load(630, 89, new BYTE((byte) 1));
		// The upload part is named mng_file; the byte 1 reply comes back as SUCCESS.
		mvc.perform(fileUpload("/agent/upgrade/upload").file(new MockMultipartFile("mng_file", new byte[] { 1, 2 }))
				.session(session).param("sid", "1000").param("oid", "65537").param("fileName", "agent.jar"))
			.andExpect(content().string("SUCCESS"));
		TLIST upgrades = new TLIST();
		// Three statuses with result codes 1, 2 and 3; the third one is expected to show
		// upgradeStatus 3 for tomcat02.
		for (int i = 0; i < 3; i++) {
			TMAP status = new TMAP();
			status.put("resultCode", new BYTE((byte) (i + 1)));
			upgrades.add(status);
		}
		standIn.load(170, 21, upgrades);
		mvc.perform(get("/agent/upgrade/list").session(session).param("sid", "1000"))
			.andExpect(jsonPath("$[2].shortName").value("tomcat02"))
			.andExpect(jsonPath("$[2].upgradeStatus").value(3));

		// old.log (modified 1000, 5 bytes) is added before new.log (2000, 7 bytes), yet the list
		// shows new.log first and old.log's length 5 second.
		TABLE files = new TABLE(new String[] { "name", "path", "lastModified", "length" });
		files.add(new TYPE[] { new STRING("old.log"), new STRING("/logs/old.log"), new LONG(1000L), new LONG(5L) });
		files.add(new TYPE[] { new STRING("new.log"), new STRING("/logs/new.log"), new LONG(2000L), new LONG(7L) });
		TMAP list = new TMAP();
		// Result code 1 marks a successful agent call, and the file table sits under result.
		list.put("simpleAgentCallResultCode", new BYTE((byte) 1));
		list.put("result", files);
		standIn.load(170, 22, list);
		mvc.perform(get("/agent/log/list").session(session).param("sid", "1000").param("oid", "65537"))
			.andExpect(jsonPath("$[0].name").value("new.log"))
			.andExpect(jsonPath("$[1].length").value(5));

		TMAP file = new TMAP();
		file.put("simpleAgentCallResultCode", new BYTE((byte) 1));
		file.put("result", new LONG_BYTES("log text".getBytes()));
		standIn.load(170, 23, file);
		// A successful read is sent as an attachment named after the requested file, with the log
		// bytes as the body.
		mvc.perform(post("/agent/log/download").session(session).param("sid", "1000").param("oid", "65537").param("fileName", "new.log"))
			.andExpect(header().string("Content-Disposition", "attachment; filename=\"new.log\""))
			.andExpect(content().string("log text"));
		// The agent could not read the file: an empty download.
		file.put("simpleAgentCallResultCode", new BYTE((byte) 2));
		// The same map now holds code 2; loading it again makes the next download see the failure.
		standIn.load(170, 23, file);
		mvc.perform(post("/agent/log/download").session(session).param("sid", "1000").param("oid", "65537").param("fileName", "gone.log"))
			.andExpect(content().string(""));
	}
}

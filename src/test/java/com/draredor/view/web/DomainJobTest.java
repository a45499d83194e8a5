/*
 * Saves a second domain with the existing domain's port, so both point at the same standIn data
 * server. It waits for the view server to open a session to it, then checks the status, the
 * instance policy read through that session, and removal. Save and remove answer with plain
 * true/false bodies, while status is a JSON map keyed by sid.
 */
package com.draredor.view.web;

import static org.junit.Assert.assertFalse;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.draredor.view.core.DataServerConnectionManager;
import com.draredor.view.dao.file.DomainDaoImpl;

import jennifer.lang.BOOL;
import jennifer.lang.BYTE;
import jennifer.lang.INT;
import jennifer.lang.TMAP;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * Domains: a saved domain is connected to and answers through its session, a second save of its sid
 * is refused, and a removed domain is let go.
 */
public class DomainJobTest extends WebappTestSupport {

	@Test
	public void savedDomainIsConnectedAndRemovedOneLetGo() throws Exception {
		MockHttpSession session = login();
		int port = new DomainDaoImpl().getDomain(DOMAIN).getPort();
		MockHttpServletRequestBuilder save = get("/domain/save").session(session).param("sid", "2000").param("shortName", "Second")
			.param("longName", "Second domain").param("ip", "127.0.0.1").param("port", "" + port).param("order", "2");
		// The same builder is performed twice. The first save adds sid 2000; the second finds it
		// taken and answers false.
		mvc.perform(save).andExpect(content().string("true"));
		mvc.perform(save).andExpect(content().string("false"));
		// The connection opens in the background, so this polls every 50 ms for at most 200
		// rounds, about 10 seconds, and stops early once the session is alive.
		for (int i = 0; i < 200 && !DataServerConnectionManager.hasAliveSession((short) 2000); i++) {
			Thread.sleep(50);
		}
		mvc.perform(get("/domain/status").session(session)).andExpect(jsonPath("$['2000']").value(true));

		TMAP policy = new TMAP();
		policy.put("autoRemove", new BOOL(true));
		policy.put("autoRemoveTimeInMinute", new INT(30));
		policy.put("newAssignForDuplication", new BOOL(false));
		policy.put("batchJob", new BOOL(false));
		policy.put("visitUserCountingSourceType", new BYTE((byte) 1));
		// This value comes back under the name namingRule, not instanceInitialNameRule.
		policy.put("instanceInitialNameRule", new BYTE((byte) 2));
		standIn.load(630, 96, policy);
		mvc.perform(get("/domain/instanceManagePolicy/get").session(session).param("sid", "2000"))
			.andExpect(jsonPath("$.autoRemove").value(true)).andExpect(jsonPath("$.autoRemoveTimeInMinute").value(30))
			.andExpect(jsonPath("$.namingRule").value(2)).andExpect(jsonPath("$.isServerDown").value(false));

		mvc.perform(get("/domain/remove").session(session).param("sid", "2000")).andExpect(content().string("true"));
		mvc.perform(get("/domain/status").session(session)).andExpect(jsonPath("$['2000']").doesNotExist());
		// Checked right after the remove request with no waiting, so the session must already be
		// closed by the time remove answers.
		assertFalse(DataServerConnectionManager.hasAliveSession((short) 2000));
	}
}

package com.draredor.view.web;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import jennifer.lang.BYTE;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

/**
 * Licence keys: the page lists the data servers by address, and the data server's refusal of a
 * key's save and of the apply comes back to the page as false, whatever the stand-in holds.
 */
public class LicenseKeyJobTest extends WebappTestSupport {

	@Test
	public void dataServerRefusalReachesThePage() throws Exception {
		MockHttpSession session = login();
		int port = new com.draredor.view.dao.file.DomainDaoImpl().getDomain(DOMAIN).getPort();
		mvc.perform(get("/license/dataserver").session(session).param("format", "json"))
			.andExpect(jsonPath("$['127.0.0.1:" + port + "'].sids[0]").value(1000));
		standIn.load(701, 20, new BYTE((byte) 1));
		standIn.load(701, 40, new BYTE((byte) 1));
		mvc.perform(get("/license/save").session(session).param("sid", "1000").param("key", "A1B2-C3D4-E5F6"))
			.andExpect(content().string("false"));
		mvc.perform(get("/license/apply").session(session).param("sid", "1000")).andExpect(content().string("false"));
	}
}

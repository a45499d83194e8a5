/*
 * Exercises the agent control endpoints and checks that the admin group's functional permissions
 * gate them. A permission change only shows after the group is saved and login() is called again,
 * which is why the GC test replaces its session halfway through. That test puts both permissions
 * back at its end. The dump test walks one service dump through set, list, get and delete against
 * canned replies.
 */
package com.draredor.view.web.agent;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.draredor.view.domain.Group;
import com.draredor.view.domain.PermissionDef;
import com.draredor.view.service.GroupService;
import com.draredor.view.web.WebappTestSupport;

import java.io.File;

import jennifer.lang.BYTE;
import jennifer.lang.LONG;
import jennifer.lang.LONG_BYTES;
import jennifer.lang.STRING;
import jennifer.lang.TABLE;
import jennifer.lang.TYPE;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;

/**
 * Agent control: GC, thread dump and service dumps, under the permissions of the user's group.
 */
public class AgentControlTest extends WebappTestSupport {
	/**
	 * Reads and saves the admin group whose permissions the logged-in session receives.
	 */
	@Autowired
	private GroupService groupService;
	private MockHttpSession session;

	@Before
	public void agents() throws Exception {
		standIn.loadFolder(new File("stubs/responses"));
		session = login();
	}

	@Test
	public void gcUnderTheGroupPermission() throws Exception {
		// A byte 1 from the agent reads as true, and this one reply serves both GC endpoints.
		standIn.load(100, 10, new BYTE((byte) 1));
		mvc.perform(post("/agent/gc").session(session).param("sid", "1000").param("agent", "65537"))
			.andExpect(content().string("true"));
		mvc.perform(post("/analysis/collection/gc").session(session).param("sid", "1000").param("agent", "65537"))
			.andExpect(content().string("true"));

		// Denies GC and active service dumps to the group; the session is then rebuilt because the
		// old one still holds the earlier grants.
		Group admin = groupService.find("admin");
		admin.getFunctionalAuthority().put(PermissionDef.GC, false);
		admin.getFunctionalAuthority().put(PermissionDef.ACTIVE_SERVICE_DUMP, false);
		groupService.save(admin);
		session = login();
		// With the grant gone both calls answer false, even though the canned reply still says 1.
		mvc.perform(post("/agent/gc").session(session).param("sid", "1000").param("agent", "65537"))
			.andExpect(content().string("false"));
		mvc.perform(post("/analysis/servicedump/set").session(session).param("sid", "1000").param("agent", "65537"))
			.andExpect(content().string("false"));
		// Grants both permissions again on the same object and saves it, returning the stored
		// group to its earlier state.
		admin.getFunctionalAuthority().put(PermissionDef.GC, true);
		admin.getFunctionalAuthority().put(PermissionDef.ACTIVE_SERVICE_DUMP, true);
		groupService.save(admin);
	}

	@Test
	public void threadAndServiceDumps() throws Exception {
		standIn.load(100, 50, new BYTE((byte) 1));
		// The thread dump request forwards to the control page instead of answering with data.
		mvc.perform(get("/agent/threadDumpJmx").session(session).param("sid", "1000").param("agent", "65537").param("time", "10"))
			.andExpect(forwardedUrl("/WEB-INF/jsp/agent/control.jsp"));

		standIn.load(100, 60, new BYTE((byte) 1));
		mvc.perform(post("/analysis/servicedump/set").session(session).param("sid", "1000").param("agent", "65537"))
			.andExpect(content().string("true"));
		// Two dumps modified at 1000 and 5000; with sdate 2000 and edate 9000 only dump_new.txt at
		// 5000 falls inside, so the list has one row.
		TABLE dumps = new TABLE(new String[] { "fileName", "size", "lastModified" });
		dumps.add(new TYPE[] { new STRING("dump_old.txt"), new LONG(10L), new LONG(1000L) });
		dumps.add(new TYPE[] { new STRING("dump_new.txt"), new LONG(20L), new LONG(5000L) });
		// Table properties carry the agent's address, dump folder and names alongside the rows.
		dumps.setProperty("ip", new STRING("127.0.0.1"));
		dumps.setProperty("dir", new STRING("/dumps"));
		dumps.setProperty("agent_id", new STRING("T01"));
		dumps.setProperty("short_name", new STRING("tomcat01"));
		standIn.load(100, 61, dumps);
		// Only the dumps of the period are listed.
		mvc.perform(get("/analysis/servicedump/list").session(session).param("format", "json").param("sid", "1000")
				.param("agent", "65537").param("sdate", "2000").param("edate", "9000"))
			.andExpect(jsonPath("$.list[0].file_name").value("dump_new.txt"))
			.andExpect(jsonPath("$.list[1]").doesNotExist());
		// The dump body arrives as raw bytes and is returned as the detail string.
		standIn.load(100, 62, new LONG_BYTES("active services".getBytes()));
		mvc.perform(get("/analysis/servicedump/get").session(session).param("format", "json").param("sid", "1000")
				.param("agent", "65537").param("fileName", "dump_new.txt"))
			.andExpect(jsonPath("$.detail").value("active services"));
		// A byte 0 from the delete call comes back as status N.
		standIn.load(100, 63, new BYTE((byte) 0));
		mvc.perform(post("/analysis/servicedump/delete").session(session).param("format", "json").param("sid", "1000")
				.param("agent", "65537").param("fileNames[]", "dump_new.txt"))
			.andExpect(jsonPath("$.status").value("N"));
	}
}

/*
 * Drives the active service pages through MockMvc against responses loaded into standIn, then
 * answers one whois query from a thread on a loopback socket. All responses are loaded before
 * login(), and the logged-in user is granted functional authority 1 before any request. The
 * running service, the name map and the session row share oid 65537. The requests name the same
 * sid 1000, session 3, txid 77 and thread 9, so every page finds the one service loaded here.
 */
package com.draredor.view.web;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.andy.whois.Whois;
import com.draredor.data.record.BizOidSet;
import com.draredor.data.viewdata.ActiveServiceViewData;
import com.draredor.data.viewdata.GetActiveProfileResponse;
import com.draredor.view.domain.LoginUser;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;

import jennifer.lang.BOOL;
import jennifer.lang.INT;
import jennifer.lang.LONG;
import jennifer.lang.LONG_STRING;
import jennifer.lang.SHORT;
import jennifer.lang.STRING;
import jennifer.lang.TABLE;
import jennifer.lang.TMAP;
import jennifer.lang.TYPE;
import jennifer.lang.TYPE_MAP;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

/**
 * Active services: the running list, a thread control (a priority outside 1..10 is refused without
 * asking the data server), the detail popup and the client IP lookup on a whois server on loopback.
 */
public class ActiveServiceJobTest extends WebappTestSupport {

	@Test
	public void listControlDetailAndWhois() throws Exception {
		standIn.loadFolder(new File("stubs/responses"));
		ActiveServiceViewData running = new ActiveServiceViewData();
		running.oid = 65537;
		running.txid = 77;
		running.elapsedTime = 5000;
		running.serviceName = "/slow";
		running.threadHash = 9;
		running.session = 3;
		running.bizOidSet = BizOidSet.EMPTY_SET;
		// One running service backs the list; its txid 77 comes back as text in the JSON.
		standIn.loadViewData(500, 11, new ArrayList<ActiveServiceViewData>(Arrays.asList(running)));
		TYPE_MAP names = new TYPE_MAP();
		names.put(new INT(65537), new STRING("tomcat01"));
		standIn.load(110, 52, names);
		// Empty maps give the remaining keys an answer with no content.
		standIn.load(624, 16, new TYPE_MAP());
		standIn.load(570, 81, new TYPE_MAP());
		standIn.load(500, 70, new BOOL(true));
		TMAP detail = new TMAP();
		detail.put("captureTime", new LONG(1000));
		detail.put("serviceName", new STRING("/slow"));
		detail.put("txid", new LONG(77));
		standIn.load(500, 20, detail);
		standIn.loadViewData(500, 51, new GetActiveProfileResponse());
		// A single row for sid 1000 whose oid and session match the running service.
		TABLE sessions = new TABLE(new String[] { "sid", "oid", "session", "instId", "language_type", "addr", "desc", "os", "valid", "shortName", "version" });
		sessions.add(new TYPE[] { new INT(1000), new INT(65537), new STRING("3"), new SHORT((short) 1), new SHORT((short) 1), new STRING("127.0.0.1"),
				new STRING(""), new STRING("Linux"), new BOOL(true), new STRING("tomcat01"), new STRING("5.2.3") });
		standIn.load(110, 20, sessions);
		MockHttpSession session = login();
		((LoginUser) session.getAttribute("jennifer5user")).getGroup().getFunctionalAuthority().put((short) 1, true);

		mvc.perform(get("/activeService/list").session(session).param("sids[]", "1000"))
			.andExpect(jsonPath("$[0].txid").value("77"));
		// Priority 5 is within range and goes through, so the result is true.
		mvc.perform(get("/activeService/detail/priority").session(session).param("sid", "1000").param("session", "3")
				.param("txid", "77").param("thread", "9").param("priority", "5"))
			.andExpect(jsonPath("$.result").value(true));
		mvc.perform(get("/activeService/detail/priority").session(session).param("sid", "1000").param("session", "3")
				.param("txid", "77").param("thread", "9").param("priority", "11"))
			.andExpect(jsonPath("$.result").value(false));
		// txid arrives as text and must reach the model as the long 77L.
		mvc.perform(get("/popup/activeServiceDetail").session(session).param("sid", "1000").param("txid", "77")
				.param("session", "3").param("threadHash", "9"))
			.andExpect(view().name("popup/activeServiceDetail"))
			.andExpect(model().attribute("txid", 77L));

		// A backlog of 1 is enough for the single lookup; port 0 picks a free loopback port.
		final ServerSocket whois = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		// Serves exactly one connection: it reads the query line, writes it back after "inetnum:
		// ", then closes. Errors are swallowed, so the thread just ends.
		new Thread() {
			public void run() {
				try {
					Socket s = whois.accept();
					String query = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
					OutputStream out = s.getOutputStream();
					out.write(("inetnum: " + query + "\r\n").getBytes());
					s.close();
				} catch (Exception e) {
				}
			}
		}.start();
		// These system properties stay set for the rest of the JVM.
		System.setProperty(Whois.SERVER_PROPERTY, "127.0.0.1");
		System.setProperty(Whois.PORT_PROPERTY, String.valueOf(whois.getLocalPort()));
		// The lookup reply must come back as the body unchanged, CRLF included.
		mvc.perform(get("/activeService/detail/ip").session(session).param("sid", "1000").param("ip", "10.1.2.3"))
			.andExpect(content().string("inetnum: 10.1.2.3\r\n"));
		whois.close();
	}
}

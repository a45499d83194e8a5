/*
 * Drives the server-info endpoints in one logged-in session. It reads the view version, saves an
 * SMTP account on a free loopback port, and lists that account with an empty password. It then
 * checks the port, first while nothing listens (false) and then with a GreenMail SMTP server bound
 * to it (true). Last, it stores the event mail setting and reads the receivers back, split by
 * line.
 */
package com.draredor.view.web;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

/**
 * Server info and mail settings: the view's version, an SMTP account saved, listed without its
 * password and checked against a mail server on loopback (and against a closed port), and the event
 * mail's sender and receivers read back one receiver a line.
 */
public class ServerInfoJobTest extends WebappTestSupport {

	@Test
	public void versionSmtpAccountsAndEventMail() throws Exception {
		MockHttpSession session = login();
		mvc.perform(get("/serverInfo/version").session(session).param("format", "json")).andExpect(jsonPath("$.view").value("5.2.3"));

		// Binding port 0 picks a free port, and closing it leaves the port unused, so the first
		// check finds it closed and GreenMail can bind it afterwards.
		ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		int port = free.getLocalPort();
		free.close();
		mvc.perform(post("/serverInfo/smtp/add").session(session).param("alias", "local").param("host", "127.0.0.1")
			.param("port", "" + port).param("id", "alert@mail.example").param("password", "secret").param("ssl", "false"));
		mvc.perform(get("/serverInfo/smtp/list").session(session).param("format", "json"))
			.andExpect(jsonPath("$[0].alias").value("local")).andExpect(jsonPath("$[0].port").value(port))
			.andExpect(jsonPath("$[0].password").value(""));
		mvc.perform(post("/serverInfo/smtp/check").session(session).param("host", "127.0.0.1").param("port", "" + port))
			.andExpect(content().string("false"));
		GreenMail server = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		server.start();
		try {
			mvc.perform(post("/serverInfo/smtp/check").session(session).param("host", "127.0.0.1").param("port", "" + port))
				.andExpect(content().string("true"));
		} finally {
			// Stopping the server in finally frees the port even when the check fails.
			server.stop();
		}

		mvc.perform(post("/serverInfo/event/email/set").session(session).param("smtpKey", "7").param("sender", "alert@mail.example")
			.param("receivers", "a@mail.example\n\nb@mail.example"));
		mvc.perform(get("/serverInfo/event/email/get").session(session).param("format", "json"))
			.andExpect(jsonPath("$.smtpKey").value(7)).andExpect(jsonPath("$.receivers[1]").value("b@mail.example"));
	}
}

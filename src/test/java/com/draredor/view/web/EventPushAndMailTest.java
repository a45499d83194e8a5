/*
 * Starts a GreenMail SMTP server on a free loopback port and registers it through the SMTP and
 * event-mail endpoints. It also gives the admin an e-mail address and turns on browser and e-mail
 * pushes. A proxy plays the browser's WebSocket connection and records each message sent to it.
 * After standIn is loaded with one new event and the agent name, PushFactory.eventRuleNotifyAll
 * runs once, and both the recorded pushes and the delivered mails are checked.
 */
package com.draredor.view.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.draredor.view.AdapterWorker;
import com.draredor.view.domain.LoginUser;
import com.draredor.view.domain.User;
import com.draredor.view.push.PushFactory;
import com.draredor.view.websocket.PushHandler;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import javax.mail.Address;
import javax.mail.internet.MimeMessage;

import jennifer.lang.BOOL;
import jennifer.lang.BYTE;
import jennifer.lang.DOUBLE;
import jennifer.lang.INT;
import jennifer.lang.LONG;
import jennifer.lang.SHORT;
import jennifer.lang.STRING;
import jennifer.lang.TABLE;
import jennifer.lang.TMAP;
import jennifer.lang.TYPE;
import jennifer.lang.TYPE_MAP;

import org.eclipse.jetty.websocket.WebSocket;
import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

/**
 * What follows a new event: it is pushed to the browser of a logged-in user whose group sees its
 * domain, and mailed through the SMTP account of the event-mail setting (a server on loopback) to
 * the common receivers and to that user.
 */
public class EventPushAndMailTest extends WebappTestSupport {
	/**
	 * Created inside the test because its port is only known there; stopMailServer shuts it down
	 * after each test.
	 */
	private GreenMail mailServer;

	@After
	public void stopMailServer() {
		mailServer.stop();
	}

	@Test
	public void newEventIsPushedAndMailed() throws Exception {
		// Binding port 0 lets the system choose a free port. The socket is closed right away so
		// GreenMail can bind the same number.
		ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		int port = free.getLocalPort();
		free.close();
		mailServer = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		mailServer.start();
		// The login and password match the id and password given to /serverInfo/smtp/add, so the
		// view server can authenticate when sending.
		mailServer.setUser("alert@mail.example", "alert@mail.example", "secret");

		MockHttpSession session = login();
		mvc.perform(post("/serverInfo/smtp/add").session(session).param("alias", "alerts").param("host", "127.0.0.1").param("port", "" + port)
				.param("id", "alert@mail.example").param("password", "secret").param("ssl", "false"));
		// Reads back the key of the SMTP entry just added, taking the first entry of the list, so
		// the event-mail setting can refer to it.
		long smtpKey = (Long) wac.getBean(com.draredor.view.service.ServerInfoService.class).getSmtpInfoList().get(0).get("key");
		mvc.perform(post("/serverInfo/event/email/set").session(session).param("smtpKey", "" + smtpKey).param("sender", "View Server")
				.param("receivers", "ops@mail.example\ndev@mail.example"));
		User admin = userService.find("admin");
		admin.setEmail("admin@mail.example");
		admin.setPassword("");
		userService.modify(admin);
		mvc.perform(post("/user/modify/push").session(session).param("browser", "true").param("desktop", "false").param("sound", "false")
				.param("email", "true"));

		final List<String> pushed = new ArrayList<String>();
		WebSocket.Connection browser = (WebSocket.Connection) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { WebSocket.Connection.class }, new InvocationHandler() {
					// Only one-argument sendMessage calls are recorded. isOpen answers true so the
					// handler treats the connection as open, and every other method returns null.
					public Object invoke(Object proxy, Method m, Object[] args) {
						if (m.getName().equals("sendMessage") && args.length == 1) {
							pushed.add((String) args[0]);
						}
						return m.getName().equals("isOpen") ? Boolean.TRUE : null;
					}
				});
		// Registers the proxy as an open connection of the logged-in admin, using the LoginUser
		// stored in the session under jennifer5user.
		new PushHandler(wac.getServletContext(), (LoginUser) session.getAttribute("jennifer5user")).onOpen(browser);

		TABLE events = new TABLE(new String[] { "time", "oid", "otype", "mxid", "errorType", "eventLevel", "message", "value",
				"sendAlert", "sendExternalNotification" });
		events.add(new TYPE[] { new LONG(System.currentTimeMillis()), new INT(65537), new BYTE((byte) 1), new SHORT((short) 0),
				new SHORT((short) 9), new BYTE((byte) 5), new STRING("heap full"), new DOUBLE(0), new BOOL(true), new BOOL(true) });
		TMAP newEvents = new TMAP();
		newEvents.put("snapshotId", new STRING("2:0"));
		newEvents.put("table", events);
		standIn.load(510, 43, new STRING("1:0"));
		standIn.load(510, 46, newEvents);
		standIn.loadFolder(new File("stubs/responses"));
		TYPE_MAP names = new TYPE_MAP();
		names.put(new INT(65537), new STRING("tomcat01"));
		// Maps oid 65537 to tomcat01, the name each mail body must contain.
		standIn.load(110, 52, names);
		standIn.load(624, 16, new TYPE_MAP());
		standIn.load(570, 81, new TYPE_MAP());

		new PushFactory(wac).eventRuleNotifyAll(AdapterWorker.create(wac));

		assertEquals(1, pushed.size());
		assertTrue(pushed.get(0).contains("\"key\":\"eventRuleNotifyAll\""));
		assertTrue(pushed.get(0).contains("heap full"));
		// Mails reach the server asynchronously, so this waits up to 10 seconds for three of them.
		assertTrue(mailServer.waitForIncomingEmail(10000, 3));
		// A TreeSet sorts the addresses, so the string compared below does not depend on delivery
		// order; it also collapses duplicates.
		TreeSet<String> receivers = new TreeSet<String>();
		for (MimeMessage mail : mailServer.getReceivedMessages()) {
			assertEquals("JENNIFER5 AUTO Mailing (Event Count: 1)", mail.getSubject());
			assertTrue(GreenMailUtil.getBody(mail).contains("tomcat01"));
			assertTrue(GreenMailUtil.getBody(mail).contains("This message was sent by APM View Server<"));
			for (Address to : mail.getAllRecipients()) {
				receivers.add(to.toString());
			}
		}
		assertEquals("[admin@mail.example, dev@mail.example, ops@mail.example]", receivers.toString());
	}
}

/*
 * Sends mail through SMTPProxy to a GreenMail server on a free loopback port and checks what the
 * server received. startServer() runs before each test and stopServer() after it, so every test
 * gets a fresh server and mailbox. The account the server registers has the same id and password
 * the SMTPModel logs in with. deliversOverSsl swaps that server for an SMTPS one and changes the
 * JVM's default SSL socket factory before sending.
 */
package com.draredor.view.smtp.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draredor.view.smtp.model.SMTPModel;
import com.icegreen.greenmail.util.DummySSLSocketFactory;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.net.ServerSocket;
import java.security.Security;

import javax.mail.Message;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Event and report mail goes out through SMTPProxy to the SMTP server of the setting, here a test
 * server on loopback.
 */
public class SMTPProxyTest {
	private GreenMail server;
	private int port;

	@Before
	public void startServer() throws Exception {
		startServer(ServerSetup.PROTOCOL_SMTP);
	}

	private void startServer(String protocol) throws Exception {
		// Port 0 lets the system choose a free port; the socket is closed at once so GreenMail can
		// bind the same number.
		ServerSocket s = new ServerSocket(0);
		port = s.getLocalPort();
		s.close();
		server = new GreenMail(new ServerSetup(port, "127.0.0.1", protocol));
		server.start();
		// The model's id serves as both the address and the login name here.
		server.setUser("alert@mail.example", "alert@mail.example", "secret");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void deliversHtmlMailToEveryReceiver() throws Exception {
		SMTPModel model = new SMTPModel();
		model.setHost("127.0.0.1");
		model.setPort(port);
		model.setId("alert@mail.example");
		model.setPassword("secret");

		SMTPProxy mailer = new SMTPProxy(model);
		mailer.setFrom(model.getId(), "View Server");
		// The first address ends in a space, yet both receivers must still get the mail below.
		mailer.setTO(new String[] { "ops@mail.example ", "dev@mail.example" });
		mailer.setSubject("AUTO Mailing (Event Count: 1)");
		mailer.setHtmlContent("<div>Instance Name</div>");
		mailer.send();

		// GreenMail keeps one copy per receiver, so two addresses give two messages that share one
		// TO header naming both.
		assertTrue(server.waitForIncomingEmail(5000, 2));
		MimeMessage[] received = server.getReceivedMessages();
		assertEquals(2, received.length);
		MimeMessage mail = received[0];
		assertEquals("AUTO Mailing (Event Count: 1)", mail.getSubject());
		assertEquals("alert@mail.example", ((InternetAddress) mail.getFrom()[0]).getAddress());
		assertEquals(2, mail.getRecipients(Message.RecipientType.TO).length);
		assertTrue(mail.getContentType().startsWith("text/html"));
		assertEquals("<div>Instance Name</div>", GreenMailUtil.getBody(mail));
	}

	/**
	 * An SSL account (SMTPS, as on port 465) gets its mail through over TLS on this JDK; the test
	 * server's own certificate is trusted through GreenMail's socket factory.
	 */
	@Test(timeout = 15000)
	public void deliversOverSsl() throws Exception {
		server.stop();
		startServer(ServerSetup.PROTOCOL_SMTPS);
		// The property is security-wide and is not reset, so it stays in force for later tests in
		// the same JVM.
		Security.setProperty("ssl.SocketFactory.provider", DummySSLSocketFactory.class.getName());
		SMTPModel model = new SMTPModel();
		model.setHost("127.0.0.1");
		model.setPort(port);
		model.setId("alert@mail.example");
		model.setPassword("secret");
		model.setSsl(true);

		SMTPProxy mailer = new SMTPProxy(model);
		mailer.setFrom(model.getId(), "View Server");
		mailer.setTO(new String[] { "ops@mail.example" });
		mailer.setSubject("AUTO Mailing (Event Count: 1)");
		mailer.setHtmlContent("<div>Instance Name</div>");
		mailer.send();

		assertTrue(server.waitForIncomingEmail(5000, 1));
		assertEquals("AUTO Mailing (Event Count: 1)", server.getReceivedMessages()[0].getSubject());
	}
}

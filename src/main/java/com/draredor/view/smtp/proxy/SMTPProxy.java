/*
 * Builds one MIME message in a mail session set up from an SMTPModel, then takes the sender,
 * recipients, subject and HTML body through setters before send() dates it and hands it to
 * Transport. The setters must run before send(), and one proxy holds one message.
 */
package com.draredor.view.smtp.proxy;

import com.draredor.view.smtp.model.SMTPModel;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Builds one HTML mail and sends it through the SMTP server of the model, logging in with the
 * model's id and password when an id is set, over SSL when the model says so.
 */
public class SMTPProxy {
	private MimeMessage message;

	public SMTPProxy(SMTPModel model) {
		Properties props = new Properties();
		props.put("mail.smtp.host", model.getHost());
		props.put("mail.smtp.port", String.valueOf(model.getPort()));

		// Stays null when there is no id, which Session.getInstance accepts, and mail.smtp.auth is
		// then never set, so the server is contacted without a login.
		SMTPAuthenticator authenticator = null;
		if (model.getId() != null && model.getId().length() > 0) {
			props.put("mail.smtp.auth", "true");
			authenticator = new SMTPAuthenticator(model.getId(), model.getPassword());
		}
		if (model.isSsl()) {
			props.put("mail.smtp.ssl.enable", "true");
		}

		Session session = Session.getInstance(props, authenticator);
		session.setDebug(model.isDebug());
		message = new MimeMessage(session);
	}

	public void setFrom(String address, String name) throws MessagingException, UnsupportedEncodingException {
		// The display name is encoded in UTF-8 so that a non-ASCII sender name survives in the
		// header.
		message.setFrom(new InternetAddress(address, name, "UTF-8"));
	}

	public void setTO(String[] receivers) throws MessagingException {
		InternetAddress[] addresses = new InternetAddress[receivers.length];
		for (int i = 0; i < receivers.length; i++) {
			addresses[i] = new InternetAddress(receivers[i].trim());
		}
		message.setRecipients(Message.RecipientType.TO, addresses);
	}

	public void setSubject(String subject) throws MessagingException {
		message.setSubject(subject, "UTF-8");
	}

	public void setHtmlContent(String html) throws MessagingException {
		message.setContent(html, "text/html; charset=UTF-8");
	}

	public void send() throws MessagingException {
		// Dates the message at the moment of sending rather than when the proxy was built.
		message.setSentDate(new Date());
		Transport.send(message);
	}
}

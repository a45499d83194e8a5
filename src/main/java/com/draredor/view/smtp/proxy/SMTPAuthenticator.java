/*
 * Supplies one fixed user name and password to JavaMail; the pair is built once in the constructor
 * and returned on every authentication request.
 */
package com.draredor.view.smtp.proxy;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

public class SMTPAuthenticator extends Authenticator {
	private PasswordAuthentication authentication;

	public SMTPAuthenticator(String userName, String passWord) {
		this.authentication = new PasswordAuthentication(userName, passWord);
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		return authentication;
	}
}

package com.draredor.view.push;

import com.draredor.view.domain.User;
import com.draredor.view.websocket.ConnectionWithDataCheck;

import javax.servlet.ServletContext;

/**
 * One browser push connection: the logged-in user, its HTTP session id and the socket that
 * PushHandler opened. PushWorker.users keys it by its identity hash code.
 */
public class PushUser {
	private User user;
	private String session;
	private ConnectionWithDataCheck socket;
	private ServletContext servletContext;

	public User getUser() {
		return user;
	}
	public void setUser(User user) {
		this.user = user;
	}
	public String getSession() {
		return session;
	}
	public void setSession(String session) {
		this.session = session;
	}
	public ConnectionWithDataCheck getSocket() {
		return socket;
	}
	public void setSocket(ConnectionWithDataCheck socket) {
		this.socket = socket;
	}
	public ServletContext getServletContext() {
		return servletContext;
	}
	public void setServletContext(ServletContext servletContext) {
		this.servletContext = servletContext;
	}
}

/*
 * Registers a login user for server push. The constructor builds a PushUser from the stored user
 * record, the session id and the servlet context. Opening the socket attaches the connection and
 * adds the PushUser to PushWorker.users keyed by its hash code, closing removes it by that key,
 * and incoming messages are ignored.
 */
package com.draredor.view.websocket;

import com.draredor.view.domain.LoginUser;
import com.draredor.view.push.PushUser;
import com.draredor.view.push.PushWorker;
import com.draredor.view.service.UserService;

import javax.servlet.ServletContext;

public class PushHandler extends AbstractWebsocketHandler {

	private UserService userService;
	private PushUser pUser;

	public PushHandler(ServletContext servletContext, LoginUser loginUser) {
		super(servletContext, loginUser);
		
		this.userService = webApplicationContext.getBean(UserService.class);
		this.pUser = new PushUser();
		this.pUser.setUser(userService.find(loginUser.getId()));
		this.pUser.setSession(loginUser.getSessionId());
		this.pUser.setServletContext(servletContext);
	}

	@Override
	protected void onOpenProcess() {
		pUser.setSocket(this.connectionWithDataCheck);
		PushWorker.users.put(pUser.hashCode(), pUser);
	}

	@Override
	protected void onCloseProcess(String message) {
		PushWorker.users.remove(pUser.hashCode());
	}

	@Override
	public void onMessageProcess(String msg) {

	}
}

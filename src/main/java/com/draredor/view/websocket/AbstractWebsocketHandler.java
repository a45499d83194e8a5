/*
 * Base for Jetty text-websocket handlers. It resolves the Spring web application context and keeps
 * the login user at construction, counts open sockets and inbound characters in WebsocketMonitor,
 * and forwards open, message and close events to the subclass hooks. connectionWithDataCheck is
 * only set in onOpen, so hooks that run before it find null.
 */
package com.draredor.view.websocket;

import com.draredor.view.LogUtil;
import com.draredor.view.domain.LoginUser;
import com.draredor.view.selfmonitor.WebsocketMonitor;

import javax.servlet.ServletContext;

import org.eclipse.jetty.websocket.WebSocket;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

abstract public class AbstractWebsocketHandler implements WebSocket.OnTextMessage {
	protected WebApplicationContext webApplicationContext;
	protected ConnectionWithDataCheck connectionWithDataCheck;
	protected LoginUser user;

	public AbstractWebsocketHandler(ServletContext servletContext, LoginUser user) {
		// Spring throws IllegalStateException here if no root web application context is
		// registered on the servlet context.
		this.webApplicationContext = WebApplicationContextUtils.getRequiredWebApplicationContext(servletContext);
		this.user = user;
	}

	@Override
	public void onMessage(String data) {
		// Adds the string's length in chars, not in encoded bytes, before the subclass handles the
		// message.
		WebsocketMonitor.inBoundBytes.addAndGet(data.length());
		onMessageProcess(data);
	}

	abstract protected void onOpenProcess();

	abstract protected void onCloseProcess(String closeMessage);

	abstract protected void onMessageProcess(String data);

	@Override
	public void onOpen(WebSocket.Connection connection) {
		WebsocketMonitor.wsCount.incrementAndGet();
		// The connection is wrapped before onOpenProcess runs, so the hook can already use it.
		this.connectionWithDataCheck = new ConnectionWithDataCheck(connection);
		onOpenProcess();
	}

	@Override
	public void onClose(int closeCode, String message) {
		// Decrements before logging or the hook, balancing the increment made in onOpen.
		WebsocketMonitor.wsCount.decrementAndGet();
		// 1000 (normal closure), 1001 (going away) and 3300 close quietly; any other code is
		// logged as a warning before the hook runs.
		if (closeCode != 1000 && closeCode != 1001 && closeCode != 3300) {
			LogUtil.warn(this.getClass().getName() + "closeCode = " + closeCode + " " + message);
		}
		onCloseProcess(message);
	}
}

/*
 * Wraps a Jetty websocket connection so that each send first adds its size to the shared outbound
 * counter in WebsocketMonitor. The constructor sets a 30-second idle timeout.
 */
package com.draredor.view.websocket;

import com.draredor.view.selfmonitor.WebsocketMonitor;

import java.io.IOException;

import org.eclipse.jetty.websocket.WebSocket;

public class ConnectionWithDataCheck {
	private WebSocket.Connection connection;

	public ConnectionWithDataCheck(WebSocket.Connection connection) {
		this.connection = connection;
		this.connection.setMaxIdleTime(30000);
	}

	public void sendMessage(String data) throws IOException {
		// This adds the character count, which for non-ASCII text differs from the number of
		// encoded bytes sent.
		WebsocketMonitor.outBoundBytes.addAndGet(data.length());
		this.connection.sendMessage(data);
	}

	public void sendMessage(byte[] data, int offset, int length) throws IOException {
		WebsocketMonitor.outBoundBytes.addAndGet(length);
		this.connection.sendMessage(data, offset, length);
	}

	public boolean isOpen() {
		return connection.isOpen();
	}

}

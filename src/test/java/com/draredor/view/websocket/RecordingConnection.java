package com.draredor.view.websocket;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jetty.websocket.WebSocket;

/** The browser's end of a websocket as a handler sees it: keeps each text message sent to it. */
public class RecordingConnection implements WebSocket.Connection {
	public final List<String> sent = new ArrayList<String>();

	public String getProtocol() { return null; }
	public void sendMessage(String data) { sent.add(data); }
	public void sendMessage(byte[] data, int offset, int length) { }
	public void disconnect() { }
	public void close() { }
	public void close(int closeCode, String message) { }
	public boolean isOpen() { return true; }
	public void setMaxIdleTime(int ms) { }
	public void setMaxTextMessageSize(int size) { }
	public void setMaxBinaryMessageSize(int size) { }
	public int getMaxIdleTime() { return 30000; }
	public int getMaxTextMessageSize() { return 0; }
	public int getMaxBinaryMessageSize() { return 0; }
}

package com.draredor.view.help.http;

import com.draredor.view.help.HelpVO;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;

/**
 * Base of the help page handlers. out writes ISO-8859-1, one byte a char, so text that went through
 * to8859 (or HelpVO.getHttpText) reaches the browser as its UTF-8 bytes.
 */
public abstract class RequestHandler {
	protected PrintStream out;

	public void setOutput(OutputStream os) throws UnsupportedEncodingException {
		this.out = new PrintStream(os, true, "ISO-8859-1");
	}

	public abstract void process(String query) throws IOException;

	public abstract HelpVO find(String query) throws IOException;

	protected void startHtml(String title) {
		out.println("<html><head><meta http-equiv='Content-Type' content='text/html; charset=UTF-8'>");
		out.println("<title>" + to8859(toHttp(title)) + "</title></head><body>");
	}

	protected void endHtml() {
		out.println("</body></html>");
		out.flush();
	}

	/**
	 * Escapes text for HTML: a<b&c becomes a&lt;b&amp;c. Null gives "".
	 */
	protected String toHttp(String text) {
		if (text == null) {
			return "";
		}
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Turns text into its UTF-8 bytes, one char a byte, for out to write unchanged.
	 */
	protected String to8859(String text) {
		try {
			return new String(text.getBytes("UTF-8"), "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}
}

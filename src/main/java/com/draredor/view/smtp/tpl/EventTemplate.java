/*
 * Renders an array of event models as one HTML mail body in a StringBuffer. The constructor does
 * all the work. It writes a header whose title holds the event count and the current time, then a
 * block of labelled rows for each event, then a footer that closes the wrapper divs the header
 * opened. toHTML returns the text built so far, so any public setter called afterwards appends
 * after the footer, outside that wrapper.
 */
package com.draredor.view.smtp.tpl;

import com.draredor.view.adapter.JenniferModel;
import com.draredor.view.adapter.model.JenniferEvent;
import com.draredor.view.util.I18nManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class EventTemplate {
	String productName = I18nManager.get("ui.en.product");
	/**
	 * Shared output buffer; each set method appends to it and toHTML reads it.
	 */
	StringBuffer sb = new StringBuffer();

	public EventTemplate(JenniferModel[] message) {
		// With three events the subject reads the product name followed by ' AUTO Mailing (Event
		// Count: 3)'.
		String emailSubject = productName + " AUTO Mailing (Event Count: " + message.length + ")";

		// One formatter serves the header stamp and every event time, using the JVM's default time
		// zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		// 메일 헤더
		this.setMailHeader(emailSubject, sdf.format(new Date()));

		// 메일 내용
		for (int i = 0; i < message.length; i++) {
			// Every element must be a JenniferEvent; any other model type throws
			// ClassCastException and the mail is not built.
			JenniferEvent model = (JenniferEvent) message[i];

			String timeFormat = sdf.format(model.getTime());
			// Both a null message and the literal text null become an empty string. The other
			// fields below go through string concatenation, so a null there prints as null.
			String messageFormat = model.getMessage() != null && !model.getMessage().equals("null") ? model.getMessage() : "";
			setMailContent("Domain ID", model.getDomainId() + "");
			setMailContent("Instance ID", model.getInstanceId() + "");
			setMailContent("Instance Name", model.getInstanceName() + "");
			setMailContent("Value", model.getValue() + "");
			setMailContent("Time", timeFormat + "");
			setMailContent("Metrics Name", model.getMetricsName() + "");
			setMailContent("Error Type", model.getErrorType() + "");
			setMailContent("Event Level", model.getEventLevel() + "");
			setMailContent("OType", model.getOtype() + "");
			setMailContent("Service Name", model.getServiceName() + "");
			setMailContent("Message", messageFormat + "");
			setMailContent("Detail Message", model.getDetailMessage() + "");
			setMailContent("Custom Message", model.getCustomMessage() + "");
			// An empty row followed by a 50px spacer separates one event's block from the next.
			setMailContent("", "");
			setMailContentBr();
		}
		// 메일 하단
		setMailFooter();
	}

	/**
	 * MAIL HEADER
	 */
	public void setMailHeader(String title, String date) {
		sb.append("<div style='font-family: arial; background-color: #f5f5f5; padding: 26px 26px 46px 26px;'>");
		sb.append("\t\t<div style='border-radius: 4px; border: 1px solid #dbdbdb;'>");
		sb.append("\t\t\t<div style='padding: 20px; border-bottom: 1px solid #e8e8e8; background-color: #fafafa; border-top-left-radius: 4px; border-top-right-radius: 4px;'>");
		sb.append("\t\t\t\t<div style='font-size: 16px; font-weight: bold; color: #333;'>" + title + "</div>");
		sb.append("\t\t\t\t<div style='font-size: 12px; color: #666;'>" + date + "</div>");
		sb.append("\t\t\t</div>");
		sb.append("\t\t\t<div style='padding: 30px 40px 1px 40px; background-color: #fff; border-bottom-left-radius: 4px; border-bottom-right-radius: 4px;'>");
	}

	/**
	 * MAIL CONTENT
	 * 
	 * @param key
	 * @param value
	 */
	public void setMailContent(String key, String value) {
		sb.append("\t\t\t<div style='font-size: 12px; color: #333; border-top: 1px solid #e8e8e8; padding: 5px 0px; clear: both; height: 13px;'>");
		sb.append("\t\t\t\t<div style='position: relative; float: left; box-sizing: border-box; width: 200px; font-weight: bold;'>" + key + "</div>");
		// Only the value is escaped; key text goes into the markup as given.
		sb.append("\t\t\t\t<div style='position: relative; float: left; box-sizing: border-box;'>" + escapeHtml(value) + "</div>");
		sb.append("\t\t\t</div>");
	}

	/**
	 * Escapes the five characters that matter in HTML text and quoted attributes. For example,
	 * a<b&'c' becomes a&lt;b&amp;&#39;c&#39;. Null input returns null.
	 */
	private static String escapeHtml(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder out = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '<':
				out.append("&lt;");
				break;
			case '>':
				out.append("&gt;");
				break;
			case '&':
				out.append("&amp;");
				break;
			case '"':
				out.append("&quot;");
				break;
			case '\'':
				out.append("&#39;");
				break;
			default:
				out.append(c);
			}
		}
		return out.toString();
	}

	public void setMailContentBr() {
		sb.append("\t\t\t<div style='height: 50px;'>&nbsp;</div>");
	}

	/**
	 * MAIL FOOTER
	 */
	public void setMailFooter() {
		sb.append("\t\t\t</div>");
		sb.append("\t\t</div>");
		sb.append("\t\t<div style='height: 46px; line-height: 46px;'>");
		sb.append("\t\t\t<span style='font-size: 11px; color: #b5b5b5;'>This message was sent by " + productName + " View Server</span>");
		sb.append("\t\t\t<span style='float: right;'>");
		sb.append("\t\t\t</span>");
		sb.append("\t\t</div>");
		sb.append("</div>");
	}

	public String toHTML() {
		return sb.toString();
	}
}

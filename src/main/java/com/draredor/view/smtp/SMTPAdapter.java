/*
 * Sends an HTML mail through SMTPProxy after first probing whether the configured host and port
 * accept a TCP connection. When the probe fails, nothing is sent and no error is reported. Sender,
 * recipients and connection settings come from the SMTPModel. Any exception during sending is
 * logged, not thrown. main builds sample settings and a single sample event, renders the event
 * with EventTemplate and sends it.
 */
package com.draredor.view.smtp;

import com.draredor.view.LogUtil;
import com.draredor.view.adapter.JenniferModel;
import com.draredor.view.adapter.model.JenniferEvent;
import com.draredor.view.smtp.model.SMTPModel;
import com.draredor.view.smtp.proxy.SMTPProxy;
import com.draredor.view.smtp.tpl.EventTemplate;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Date;

public class SMTPAdapter {
	public static void send(SMTPModel prop, String subject, String contents) {
		// An unreachable server is skipped without building the proxy or logging anything.
		if(check(prop.getHost(), prop.getPort())) {
			try {
				SMTPProxy mailer = new SMTPProxy(prop);
				mailer.setFrom(prop.getId(), prop.getSender());
				mailer.setTO(prop.getReceiver());
				mailer.setSubject(subject);
				mailer.setHtmlContent(contents);
				mailer.send();
			} catch (Exception e) {
				LogUtil.error(e);
			}
		}
	}
	
	/**
	 * Opens a plain socket and closes it at once. An UnknownHostException, IOException or
	 * NullPointerException makes the result false; otherwise it is true.
	 */
	public static boolean check(String host, int port) {
		boolean available = true;
		boolean connected = false;
		Socket s = null;
		try {
			if(!connected) {
				s = new Socket(host, port);
				// The socket serves only as a reachability test; an IOException thrown by close
				// also yields false.
				s.close();
			}
		} catch (UnknownHostException e) {
			available = false;
		} catch (IOException e) {
			available = false;
		  }catch (NullPointerException e) {
			available = false;
		}
		
		return available;
	}
	
    /**
     * Manual sample run using placeholder settings with SSL and debug turned on at port 465.
     */
    public static void main(String[] args) {
    	SMTPModel prop = new SMTPModel();
		prop.setReceiver(new String[] {"receiver@mail.example "});
		prop.setSender("Sender");
		prop.setHost("smtp.gmail.com");
		prop.setPort(465);
		prop.setId("alert@mail.example");
		prop.setPassword("CHANGE_ME");
		prop.setSsl(true);
		prop.setDebug(true);
        
        JenniferEvent event = new JenniferEvent();        
        event.setDomainId((short) 7908);
        event.setInstanceId(1004);
        event.setInstanceName("TEST");
        event.setValue(0.1);
        event.setTime((new Date()).getTime());
        event.setMetricsName("TEST_METRICS");
        event.setErrorType("TEST_ERROR");
        event.setEventLevel("NORMAL");
        event.setOtype("SYSTEM");
        event.setServiceName("TEST_SERVICE");
        event.setMessage("TEST_MESSAGE");
        event.setDetailMessage("TEST_DETAIL_MESSAGE");
        event.setCustomMessage("TEST_CUSTOM_MESSAGE");
        
        // The template takes an array of models; the subject's "Event Count: 1" matches the single
        // event passed here.
        EventTemplate tpl = new EventTemplate(new JenniferModel[] {event});
        
		send(prop, "JENNIFER5 AUTO Mailing (Event Count: 1)", tpl.toHTML());
	 }
}

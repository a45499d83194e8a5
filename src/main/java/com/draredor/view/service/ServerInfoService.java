/*
 * Declares the server-level operations: version strings for the data server and the view server,
 * create, update, remove, list and read of SMTP account records keyed by a long, and the single
 * event e-mail setting that refers to one SMTP key.
 */
package com.draredor.view.service;

import com.draredor.view.core.nio.DataServerException;

import java.util.List;
import java.util.Map;

public interface ServerInfoService {

	public String getDataServer() throws DataServerException;

	public String getViewServer();

	public void saveSmtpInfo(String alias, String host, int port, String id, String password, boolean ssl, boolean debug);

	public void updateSmtpInfo(long key, String alias, String host, int port, String id, String password, boolean ssl, boolean debug);

	public void removeSmtpInfo(long key);

	public List<Map<String, Object>> getSmtpInfoList();

	public Map<String, Object> getSmtpInfo(long key);

	public void setEventEmailInfo(long smtpKey, String sender, String receivers);

	public Map<String, Object> getEventEmailInfo();

}

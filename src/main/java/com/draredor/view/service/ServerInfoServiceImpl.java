/*
 * Implements the server info service in three ways. It asks the data server for its version
 * through a command request, reads the view server version from the running jar, and hands SMTP
 * and event-mail storage to DAO objects created anew on every call. The DAOs return maps whose
 * values the code reads as strings. getSmtpInfo and getSmtpInfoList turn port, key and the
 * "1"-coded ssl and debug flags into typed values. getEventEmailInfo splits the newline-joined
 * receiver text into an array. No state is kept between calls.
 */
package com.draredor.view.service;

import com.draredor.handler.PacketUtil;
import com.draredor.view.core.nio.DataServerCommandCaller;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.core.nio.DeprecatedResponsePacket;
import com.draredor.view.dao.MngSmtpDao;
import com.draredor.view.dao.file.MngEventMailDaoImpl;
import com.draredor.view.dao.file.MngSmtpDaoImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jennifer.lang.TMAP;
import jennifer.net.CommandRequest;
import jennifer.version.VersionFromRunningJar;

import org.springframework.stereotype.Service;

@Service
public class ServerInfoServiceImpl implements ServerInfoService {

	@Override
	public String getDataServer() throws DataServerException {
		CommandRequest commandRequest;
		DeprecatedResponsePacket res;

		// Sends a fixed command group and ID with an empty body, then waits for the response
		// packet, passing 30000 as the timeout.
		commandRequest= new CommandRequest((short) 0x00af, (byte) 0x0a, new byte[] {});
		res = DataServerCommandCaller.callResponsePacket((short)0, commandRequest, 30000);

		// The response body is read as a map; a missing versionNumber entry becomes "Unknown"
		// rather than null.
		TMAP tm= PacketUtil.getDataAsTMAP(res);
		String version= tm.stringValue("versionNumber");

		return version == null ? "Unknown" : version;
	}

	@Override
	public String getViewServer() {
		// Falls back to "Unknown" when no version number is found, the same fallback that
		// getDataServer uses.
		String version= VersionFromRunningJar.getVersionNumberOrNull();
		return version != null ? version : "Unknown";
	}

	@Override
	public void saveSmtpInfo(String alias, String host, int port, String id, String password, boolean ssl, boolean debug) {
		MngSmtpDao dao = new MngSmtpDaoImpl();
		dao.save(alias, host, port, id, password, ssl, debug);
	}

	@Override
	public void updateSmtpInfo(long key, String alias, String host, int port, String id, String password, boolean ssl, boolean debug)
	{
		MngSmtpDao dao = new MngSmtpDaoImpl();
		// The stored record is read before the update so that a blank password can be carried
		// over. Because getSmtpInfoList sends every password as "", saving a listed row unchanged
		// keeps the real password.
		Map<String, Object> old = dao.get(key);

		// 암호 (password) 부분이 비어 있는 경우 이전 정보로 처리한다.
		if (password == null || password.equals("")) {
			password = (String) old.get("password");
		}

		dao.update(key, alias, host, port, id, password, ssl, debug);
	}
	
	@Override
	public void removeSmtpInfo(long key) {
		new MngSmtpDaoImpl().remove(key);
	}

	@Override
	public Map<String, Object> getSmtpInfo(long key) {
		// -1 means "no key": getEventEmailInfo reports smtpKey -1 when nothing is set. In that
		// case null is returned without touching the DAO, and a key with no stored record also
		// gives null.
		if (key != -1) {
			MngSmtpDao dao = new MngSmtpDaoImpl();
			Map<String, Object> old = dao.get(key);
	
			if (old != null) {
				Map<String, Object> row = new HashMap<String, Object>();
	
				row.put("key", key);
				row.put("alias", old.get("alias"));
				row.put("host", old.get("host"));
				// Port is stored as a string, so "587" becomes Integer 587; a non-numeric value
				// throws NumberFormatException.
				row.put("port", Integer.parseInt((String) old.get("port")));
				row.put("id", old.get("id"));
				row.put("password", old.get("password"));
				// Flags are stored as "1" for true; any other string, such as "0", reads as false.
				row.put("ssl", old.get("ssl").equals("1"));
				if (old.containsKey("debug")) {
					row.put("debug", old.get("debug").equals("1"));
				} else { // 저장된 값이 없을 수 있다
					row.put("debug", false);
				}
	
				return row;
			}
		}

		return null;
	}

	@Override
	public List<Map<String, Object>> getSmtpInfoList() {
		MngSmtpDao dao = new MngSmtpDaoImpl();
		List<Map<String, Object>> list = dao.list();
		List<Map<String, Object>> newList = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < list.size(); i++) {
			Map<String, Object> old = list.get(i);

			Map<String, Object> row = new HashMap<String, Object>();

			// Here the key is taken from the stored row as a string and parsed to Long, which the
			// comparator below casts back.
			row.put("key", Long.parseLong((String) old.get("key")));
			row.put("alias", old.get("alias"));
			row.put("host", old.get("host"));
			row.put("port", Integer.parseInt((String) old.get("port")));
			row.put("id", old.get("id"));
			row.put("ssl", old.get("ssl").equals("1"));
			if (old.containsKey("debug")) {
				row.put("debug", old.get("debug").equals("1"));
			} else { // 저장된 값이 없을 수 있다
				row.put("debug", false);
			}

			// No password is exposed in the list; each row carries an empty string instead.
			row.put("password", "");

			newList.add(row);
		}

		// Sorts by key in descending order, so keys 3, 10, 7 come out as 10, 7, 3.
		Collections.sort(newList, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> row1, Map<String, Object> row2) {
				long key1 = (Long) row1.get("key");
				long key2 = (Long) row2.get("key");

				return key1 > key2 ? -1 : key1 < key2 ? 1 : 0;
			}
		});

		return newList;
	}
	
	@Override
	public void setEventEmailInfo(long smtpKey, String sender, String receivers) {
		// Stores the one event-mail setting; getEventEmailInfo expects receivers to be separated
		// by newlines.
		new MngEventMailDaoImpl().set(smtpKey, sender, receivers);
	}
	
	@Override
	public Map<String, Object> getEventEmailInfo() {
		Map<String, Object> result= new HashMap<String, Object>();

		MngEventMailDaoImpl dao= new MngEventMailDaoImpl();
		Map<String, Object> info= dao.get();
		List<String> receivers= new ArrayList<String>();

		// With nothing saved, the result has smtpKey -1 and an empty sender, which matches the -1
		// check in getSmtpInfo; receivers is then an empty array.
		if (info == null) {
			result.put("smtpKey", -1L);
			result.put("sender", "");
		} else {
			result.put("smtpKey", Long.parseLong((String) info.get("smtpKey")));
			result.put("sender", info.get("sender"));

			// Splits on newlines and drops empty pieces, so "a\n\nb\n" gives [a, b].
			String[] receiverArr= ((String) info.get("receivers")).split("\\n");
			for (int i= 0; i < receiverArr.length; i++) {
				if (!receiverArr[i].equals(""))
					receivers.add(receiverArr[i]);
			}
		}

		result.put("receivers", receivers.toArray(new String[receivers.size()]));

		return result;
	}

}

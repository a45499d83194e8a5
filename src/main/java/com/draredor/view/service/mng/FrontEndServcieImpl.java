/*
 * Reads and writes front-end settings on the data server selected by sid: a return URL for each of
 * the JAVA, NET and PHP language codes, and a list of URL patterns, each bound to agent instance
 * oids. Every method builds a request with command 630 and its own subcode. It serializes a TMAP
 * (or an empty body) as the payload, sends it through DataServerCommandCaller and lets
 * DataServerException propagate. Reads decode the reply packet with PacketUtil, and the
 * monitoring-list read also asks the injected AgentService to turn instance oids into short names.
 */
package com.draredor.view.service.mng;

import com.draredor.handler.PacketUtil;
import com.draredor.view.core.nio.DataServerCommandCaller;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.core.nio.DeprecatedResponsePacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jennifer.def.LanguageTypeDef;
import jennifer.lang.INTS;
import jennifer.lang.STRING;
import jennifer.lang.TLIST;
import jennifer.lang.TMAP;
import jennifer.net.CommandRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FrontEndServcieImpl implements FrontEndService {

	/**
	 * Injected by Spring; only getFrontEndMonitoringUrlList uses it, once for each returned
	 * pattern.
	 */
	@Autowired
	private AgentService agentService; 
	
	@Override
	public Map<String, String> getFrontEndRetrunUrl(short sid) throws DataServerException {
		Map<String, String> result = new HashMap<String, String>();
		TMAP param = new TMAP();
		CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 33, param.toBytes());
		DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30*1000);
		// The reply payload is a TMAP keyed by each language code written as a decimal string,
		// which are the same keys setFrontEndRetrunUrl writes. Each value is cast to STRING and
		// stored again under the language's display name.
		TMAP map = (TMAP)PacketUtil.getDataAsTYPE(res);
		result.put(LanguageTypeDef.names.getName(LanguageTypeDef.JAVA), ((STRING) map.get(Byte.toString(LanguageTypeDef.JAVA))).value);
		result.put(LanguageTypeDef.names.getName(LanguageTypeDef.NET), ((STRING) map.get(Byte.toString(LanguageTypeDef.NET))).value);
		result.put(LanguageTypeDef.names.getName(LanguageTypeDef.PHP), ((STRING) map.get(Byte.toString(LanguageTypeDef.PHP))).value);
		return result;
	}

	@Override
	public void setFrontEndRetrunUrl(short sid, String url_java, String url_net, String url_php) throws DataServerException {
		TMAP param = new TMAP();
		param.put(Byte.toString(LanguageTypeDef.JAVA), new STRING(url_java));
		param.put(Byte.toString(LanguageTypeDef.NET), new STRING(url_net));
		param.put(Byte.toString(LanguageTypeDef.PHP), new STRING(url_php));
		CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 34, param.toBytes());
		DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30*1000);
	}

	@Override
	public List<Object> getFrontEndMonitoringUrlList(short sid) throws DataServerException {
		List<Object> result = new ArrayList<Object>();
		// This read takes no parameters, so the payload is an empty byte array.
		CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 35, new byte[0]);
		DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30*1000);
		TLIST tlist = PacketUtil.getDataAsTLIST(res);
		// Each list element is cast to a TMAP holding urlPattern and instanceOids. The output row
		// renames instanceOids to instances and holds the names from AgentService instead of the
		// raw oids.
		for (int i = 0; i < tlist.size(); i++) {
			TMAP tmap = (TMAP) tlist.get(i);
			STRING urlPattern = (STRING)tmap.get("urlPattern");
			INTS instList = (INTS)tmap.get("instanceOids");
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("urlPattern", urlPattern.value);
			map.put("instances", agentService.getShortNames(sid, instList));
			result.add(map);
		}
		return result;
	}
	
	@Override
	public void setFrontEndMonitoringUrl(short sid, String url, int[] oids) throws DataServerException {
		TMAP param = new TMAP();
		param.put("urlPattern", new STRING(url));
		param.put("instanceOids", new INTS(oids));
		CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 36, param.toBytes());
		DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30*1000);
	}

	@Override
	public void removeFrontEndMonitoringUrl(short sid, String url) throws DataServerException {
		TMAP param = new TMAP();
		// The entry to remove is identified in the payload by its urlPattern alone.
		param.put("urlPattern", new STRING(url));
		CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 37, param.toBytes());
		DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30*1000);
	}

}

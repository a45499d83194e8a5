/*
 * Forwards management requests to the data server chosen by sid and turns the replies into
 * booleans, typed lists or maps. It covers the profile collection toggle, JMX connection settings,
 * auto stack trace settings (per agent and a server-wide one), and stack trace lookups. Requests
 * are encoded in one of two ways: either as a TMAP of jennifer typed values converted with
 * toBytes, or as view data objects passed through ViewDataSerializer.marshall. Replies are read
 * back through PacketUtil or CommandResponseUtil. Each call is synchronous and passes 30000 as its
 * wait argument. The injected agentService is the only shared state.
 */
package com.draredor.view.service.mng;

import com.draredor.data.viewdata.AutoStackTraceSettingViewData;
import com.draredor.data.viewdata.StackTraceSearchViewData;
import com.draredor.data.viewdata.StackTraceSummaryViewData;
import com.draredor.data.viewdata.StackTraceViewData;
import com.draredor.data.viewdata.ViewDataSerializer;
import com.draredor.handler.PacketUtil;
import com.draredor.view.core.nio.CommandResponseUtil;
import com.draredor.view.core.nio.DataServerCommandCaller;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.core.nio.DeprecatedResponsePacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jennifer.lang.BOOL;
import jennifer.lang.BYTE;
import jennifer.lang.INT;
import jennifer.lang.INTS;
import jennifer.lang.LONG_STRING;
import jennifer.lang.TLIST;
import jennifer.lang.TMAP;
import jennifer.net.CommandRequest;
import jennifer.net.CommandResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DynamicProfileServiceImpl implements DynamicProfileService
{	
	/**
	 * Supplies the ordered agent rows that getAutoStacktraceList filters. No other method here
	 * uses it.
	 */
	@Autowired
	AgentService agentService;
	
	@Override
	public boolean saveCollection(short sid, int oid, boolean isProfile) throws DataServerException
	{
		// The result is the BYTE value decoded from the reply packet, and false when no packet
		// came back. The TMAP keys "oid" and "on" must match the names the server reads.
		TMAP param = new TMAP();
		param.put("oid", new INT(oid));
		param.put("on", new BOOL(isProfile));
		
		CommandRequest commandRequest = new CommandRequest((short)630,(byte)77,param.toBytes());
		DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);
		BYTE isOK =(BYTE) PacketUtil.getDataAsTYPE(res);
		return (res != null)? isOK.isTrue(): false;
	}
	
	@Override
	public TLIST collectionList(short sid, int[] oids) throws DataServerException
	{
		// When no packet arrives, the method returns an empty TLIST rather than null, so callers
		// can iterate without checking.
		TMAP param = new TMAP();
		param.put("oids", new INTS(oids));
		CommandRequest commandRequest = new CommandRequest((short)630,(byte)76,param.toBytes());
		DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);
		return (res != null)? PacketUtil.getDataAsTLIST(res): new TLIST();
	}
	
	@Override
	public TLIST jmxList(short sid, int[] oids) throws DataServerException
	{
		TMAP  param = new TMAP();
		// The key here is "oidList", while collectionList sends "oids" for the same kind of array,
		// so each key must stay as it is.
		param.put("oidList", new INTS(oids));
	
		CommandRequest commandRequest = new CommandRequest((short)630,(byte)79,param.toBytes());
		CommandResponse res = DataServerCommandCaller.call(sid, commandRequest,30000);
		return CommandResponseUtil.getDataAsTLIST(res);
	}
	
	@Override
	public boolean saveJmx(short sid, int oid, byte type, int port, String host, String id, String password, String serverName) throws DataServerException
	{
		// The key names stand as they are. url is always sent as an empty string, and the return
		// value only reports whether any response arrived; its content is never read.
		TMAP  param = new TMAP();
		param.put("oid", new INT(oid));
		param.put("jmxTypeOrZero", new BYTE(type));
		param.put("portOrN1", new INT(port));
		param.put("hostOrEmpty", new LONG_STRING(host));
		param.put("urlOrEmpty", new LONG_STRING(""));
		param.put("idOrEmpty", new LONG_STRING(id));
		param.put("passwordOrEmpty", new LONG_STRING(password));
		param.put("jmxServerNameOrEmpty", new LONG_STRING(serverName));
		
		CommandRequest commandRequest = new CommandRequest((short)630,(byte)80,param.toBytes());
		CommandResponse res = DataServerCommandCaller.call(sid, commandRequest,30000);
		
		if(res != null)
			return true;
		else
			return false;
	}
	
	@Override
	public List<Map<String, Object>> getAutoStacktraceList(short sid, short code) throws DataServerException
	{
		// Joins the agent rows with the per-instance settings by oid. For example, agents 10, 20
		// and 30 with a setting only for 20 give a one-element result: the row for 20 with its
		// threshold, interval and count added. Order follows agentList.
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		
		List<Map<String, Object>> agentList = agentService.getOrderedAgentList(sid, code);
		
		// The request carries marshall(null) as its body, so no filter is sent and every
		// per-instance setting comes back.
		CommandRequest request = new CommandRequest((short)630, (byte)116, ViewDataSerializer.marshall(null));
		CommandResponse response = DataServerCommandCaller.call(sid, request, 30000);
		List<AutoStackTraceSettingViewData> list = (List<AutoStackTraceSettingViewData>) ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(response));
		
		// Keep only agents that have an auto stacktrace setting and attach the setting values
		for(int i = 0; i < agentList.size(); i++)
		{
			// Rows from agentService are changed in place, so the same map objects the service
			// returned now hold the three autoStacktrace keys.
			Map<String, Object> row = agentList.get(i);
			for(int j = 0; j < list.size(); j++)
			{
				AutoStackTraceSettingViewData setting = list.get(j);
				// Each row's "oid" value is cast to Integer and unboxed before being compared with
				// instanceOidOrN1.
				int oid = (Integer)row.get("oid");
				int targetOid = setting.instanceOidOrN1;
				if(oid == targetOid) 
				{
					row.put("autoStacktraceLimit",setting.collectThreshold);
					row.put("autoStacktraceInterval",setting.collectInterval);
					row.put("autoStacktraceCount",setting.maxCollectCount);
					result.add(row);
				}
			}
		}
		return result;
	}
	
	@Override
	public boolean saveAutoStacktrace(short sid, int oid, long limit, long interval, int maxCount) throws DataServerException
	{
		// The given agent oid goes into the setting, whereas saveAutoStacktraceLimit passes -1 in
		// that position.
		AutoStackTraceSettingViewData param = new AutoStackTraceSettingViewData(oid, limit, interval, maxCount);
		
		CommandRequest request = new CommandRequest((short)630, (byte)114,ViewDataSerializer.marshall(param));
		CommandResponse response = DataServerCommandCaller.call(sid, request, 30000);
		return response != null;
	}
	
	@Override
	public boolean removeAutoStacktrace(short sid, int oid) throws DataServerException
	{
		// The payload is a boxed Integer rather than a view data object, so the server side must
		// unmarshall the same type.
		CommandRequest request = new CommandRequest((short)630,(byte)115,ViewDataSerializer.marshall(new Integer(oid)));
		CommandResponse response = DataServerCommandCaller.call(sid, request, 30000);
		return response != null;
	}
	
	@Override
	public Map<String, Object> getAutoStacktraceLimit(short sid) throws DataServerException 
	{
		CommandRequest request = new CommandRequest((short)630, (byte)118, ViewDataSerializer.marshall(null));
		CommandResponse response = DataServerCommandCaller.call(sid, request, 30000);
		// The map uses the same three keys that getAutoStacktraceList adds to agent rows, so a
		// view can read both results the same way.
		AutoStackTraceSettingViewData data = (AutoStackTraceSettingViewData) ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(response));
		
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("autoStacktraceLimit", data.collectThreshold);
		result.put("autoStacktraceInterval", data.collectInterval);
		result.put("autoStacktraceCount", data.maxCollectCount);
		return result;
	}
	
	@Override
	public boolean saveAutoStacktraceLimit(short sid, long limit, long interval, int maxCount) throws DataServerException 
	{
		// Passes -1 where saveAutoStacktrace passes an instance oid, so this setting is not tied
		// to any one agent.
		AutoStackTraceSettingViewData param = new AutoStackTraceSettingViewData(-1, limit, interval, maxCount);
		CommandRequest request = new CommandRequest((short)630,(byte)117, ViewDataSerializer.marshall(param));
		CommandResponse response = DataServerCommandCaller.call(sid, request, 30000);
		return response != null;
	}
	
	@Override
	public boolean removeAutoStacktraceLimit(short sid) throws DataServerException 
	{
		CommandRequest request = new CommandRequest((short)630,(byte)119, ViewDataSerializer.marshall(null));
		CommandResponse response = DataServerCommandCaller.call(sid, request, 30000);
		return response != null;
	}
	
	@Override
	public List<StackTraceViewData> getAutoStacktraceContents(short sid, int oid, long txid, long collectTime) throws DataServerException
	{
		// The search object takes a list of oids, so the single oid is wrapped in a one-element
		// list.
		List<Integer> oids = new ArrayList<Integer>();
		oids.add(oid);
		
		StackTraceSearchViewData param = new StackTraceSearchViewData(txid, collectTime, oids);
		// Sent under 729 with sub code 1; getStackTraceSummary sends the same search object with
		// sub code 2, and the reply is cast to a list of full stack traces.
		CommandRequest req = new CommandRequest((short)729,(byte)1,ViewDataSerializer.marshall(param));
		CommandResponse res = DataServerCommandCaller.call(sid, req,30000);
				
		return (List<StackTraceViewData>) ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(res));
	}
	
	@Override
	public List<StackTraceSummaryViewData> getStackTraceSummary(short sid, int oid, long txid, long collectTime) throws DataServerException
	{
		List<Integer> oids = new ArrayList<Integer>();
		oids.add(oid);
		
		StackTraceSearchViewData param = new StackTraceSearchViewData(txid, collectTime, oids);
		// The same search parameters as getAutoStacktraceContents, but the reply is cast to
		// summary entries instead.
		CommandRequest req = new CommandRequest((short)729,(byte)2,ViewDataSerializer.marshall(param));
		CommandResponse res = DataServerCommandCaller.call(sid, req, 30000);
		
		return (List<StackTraceSummaryViewData>) ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(res));
	}
}

/*
 * Reads, writes and copies agent configuration on data servers. Every method builds a payload,
 * either a TMAP or an object marshalled by ViewDataSerializer, and wraps it in a CommandRequest
 * with a fixed command and sub-command. It calls DataServerCommandCaller.call for the server
 * chosen by sid and decodes the reply through CommandResponseUtil or ViewDataSerializer.
 * setConfigTables calls setConfigTable once per agent, and copySupportingAgentSetting runs an
 * export on the source server through getAgentSettingData before an import on the target server.
 * The class has no fields, so calls share no state.
 */
package com.draredor.view.service.agent;

import com.draredor.data.def.CopySupportingAgentSettingType;
import com.draredor.data.viewdata.AppliedAgentOptionViewData;
import com.draredor.data.viewdata.ExportCopySupportingAgentSettingRequest;
import com.draredor.data.viewdata.ImportCopySupportingAgentSettingRequest;
import com.draredor.data.viewdata.ViewDataSerializer;
import com.draredor.view.LogUtil;
import com.draredor.view.core.nio.CommandResponseUtil;
import com.draredor.view.core.nio.DataServerCommandCaller;
import com.draredor.view.core.nio.DataServerException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jennifer.lang.BOOL;
import jennifer.lang.BYTE;
import jennifer.lang.INT;
import jennifer.lang.STRING;
import jennifer.lang.STRINGS;
import jennifer.lang.TLIST;
import jennifer.lang.TMAP;
import jennifer.net.CommandRequest;
import jennifer.net.CommandResponse;

import org.apache.commons.lang.ArrayUtils;
import org.springframework.stereotype.Service;

@Service
public class AgentConfigServiceImpl implements AgentConfigService {

	/**
	 * Agent의 Config Table을 읽어온다.
	 * 
	 * @param sid
	 * @param agent
	 * @return
	 * @throws DataServerException
	 */
	@Override
	public TMAP getConfigTable(short sid, int agent) throws DataServerException {
		TMAP param = new TMAP();
		// Here the instance is addressed by the key "instanceOid", while the filter and option
		// requests in this class use "oid".
		param.put("instanceOid", new INT(agent));
		
		CommandRequest req = new CommandRequest((short)630, (byte)57, param.toBytes());
		CommandResponse res = null;
		
		res = DataServerCommandCaller.call(sid, req, 30000);

		return CommandResponseUtil.getDataAsTMAP(res);
	}
	
	/**
	 * Agent의 Config Table을 입력한다.
	 * 
	 * @param sid
	 * @param agent
	 * @param keys
	 * @param values
	 * @param flags
	 * @return
	 * @throws DataServerException
	 */
	@Override
	public String setConfigTable(short sid, int agent, byte langType
				, String version, String[] keys, String[] values, boolean[] flags) throws DataServerException
	{
		// Returned unchanged when the call yields no response; otherwise it is replaced by the
		// server's string reply.
		String result = "SUCCESS";
		
		// Values are normalized into a copy sized by keys. If values and keys differ in length,
		// every value becomes an empty string rather than being matched partly, so each key is
		// still sent.
		String[] new_values = new String[keys.length];
		for(int i=0; i<new_values.length; i++){
			if(values.length == new_values.length){
				// The regex escapes the pipe and the replacement escapes the comma, so every "|"
				// becomes ",": "a|b" is sent as "a,b".
				new_values[i] = values[i].replaceAll("\\|", "\\,");
			}
			else{
				new_values[i] = "";
			}
		}

		/* set params */
		TMAP params = new TMAP();
		TLIST settings = new TLIST();

		/* make settings */
		for(int i = 0; i < keys.length; i++)
		{
			TMAP setting = new TMAP();
			setting.put("key", new STRING(keys[i]));
			// A value may hold several lines, which are sent as separate strings: "a,b\nc" becomes
			// ["a,b", "c"], and an empty value becomes one empty string. flags must have at least
			// keys.length entries, because flags[i] is read for each key.
			setting.put("value", new STRINGS(new_values[i].split("\n")));
			setting.put("usingDefault", new BOOL(flags[i]));
			settings.add(setting);
		}
		
		// The agent's language type and version travel together under "agentCondition", next to
		// the instance oid and the settings list.
		TMAP agentInfo = new TMAP();
		agentInfo.put("languageType", new BYTE(langType));
		agentInfo.put("version", new STRING(version));
		
		
		/* put params */
		params.put("agentCondition", agentInfo);
		params.put("instanceOid", new INT(agent));
		params.put("settings", settings);
		
		CommandRequest req = new CommandRequest((short)630, (byte)78, params.toBytes());
		CommandResponse res = null;
		
		res = DataServerCommandCaller.call(sid, req, 30000);
		if(res != null)
		{  
			// The reply data is read as a STRING, and its value becomes the returned result.
			STRING check = (STRING)CommandResponseUtil.getDataAsTYPE(res);
			result = check.value;
		}

		return result;
	}
	
	/**
	 * setConfigTable() for multiple agent ids.
	 * 
	 * @param sid
	 * @param agents
	 * @param langType
	 * @param version
	 * @param keys
	 * @param values
	 * @param flags
	 * @return
	 * @throws DataServerException 
	 */
	@Override
	public Map<Integer, String> setConfigTables(short sid, int[] agents, byte[] langType
			, String[] version, String[] keys, String[] values, boolean[] flags)
			throws DataServerException {
		
		
		// Agents are updated one after another. keys, values and flags are shared by all of them,
		// while langType[i] and version[i] must line up with agents[i]. A repeated agent id keeps
		// only its last result. An exception from one call stops the loop after the earlier agents
		// were already updated.
		Map<Integer, String> result = new HashMap<Integer, String>();
		
		for(int i=0; i<agents.length; i++){
		
			result.put(agents[i], setConfigTable(sid, agents[i], langType[i], version[i], keys, values, flags));
		
		}
		
		return result;
	}
	
	/**
	 * Servlet Filter 리스트를 가져온다.
	 * 
	 * @param sid
	 * @param agent
	 * @return
	 * @throws DataServerException 
	 */
	@Override
	public TLIST getServletFilterList( short sid, int agent ) throws DataServerException {
		TMAP param = new TMAP();
		param.put("oid", new INT(agent));

		// Runtime exceptions from building or sending the request are logged and swallowed. Both
		// they and a null response fall through to an empty TLIST, so callers get an empty list
		// instead of an error.
		try {
			CommandRequest commandRequest = new CommandRequest((short)180, (byte)10, param.toBytes());

			CommandResponse res = DataServerCommandCaller.call(sid, commandRequest, 30000);
			
			if(res != null){
				return CommandResponseUtil.getDataAsTLIST(res);
			}
		} catch( RuntimeException e ) {
			LogUtil.error(e.getMessage());
		}

		return new TLIST();
	}


	@Override
	public List<AppliedAgentOptionViewData> getAgentOptionList(short sid, int inst)
	throws DataServerException {
		TMAP map = new TMAP();
		
		map.put("oid", new INT(inst));

		// param
		map.put("paramToAgent", new TMAP());

		CommandRequest commandRequest = new CommandRequest((short)120, (byte)106, map.toBytes());
		CommandResponse res = DataServerCommandCaller.call(sid, commandRequest, 30000);
		
		// The reply body is raw bytes that ViewDataSerializer turns back into the option list. The
		// cast is unchecked, so the server must send a List of AppliedAgentOptionViewData.
		@SuppressWarnings("unchecked")
		List<AppliedAgentOptionViewData> result = (List<AppliedAgentOptionViewData>) ViewDataSerializer.unmarshall(
			CommandResponseUtil.getDataAsBytes(res));

		return result;
	}
	
	/**
	 * 호환 가능한 Agent 설정을 복사한다.
	 *
	 * @param sid			원본 Server id
	 * @param instOid		원본 Instance oid
	 * @param targetSid		복사 대상 Server id
	 * @param targetInstOids	복사 대상 Instance oid들
	 * @param types			복사 유형. null이면 전체
	 * @return
	 * @throws DataServerException
	 */
	@Override
	public boolean copySupportingAgentSetting(short sid, int instOid, short targetSid, int[] targetInstOids,
		CopySupportingAgentSettingType[] types) throws DataServerException {

		List<CopySupportingAgentSettingType> settingTypes;
		// A null types array means every value of CopySupportingAgentSettingType is copied,
		// collected into a new list.
		if(types != null) {
			settingTypes = Arrays.asList(types);
		} else {
			settingTypes = new ArrayList<CopySupportingAgentSettingType>();
			for(CopySupportingAgentSettingType value : CopySupportingAgentSettingType.values()) {
				settingTypes.add(value);
			}
		}
		
		// The export must run first, because the import request carries the exported byte arrays
		// keyed by setting type.
		Map<CopySupportingAgentSettingType, byte[]> settingData = getAgentSettingData(sid, instOid,
			settingTypes);
		
		// ArrayUtils.toObject boxes the target oids so they can be sent as a List of Integer.
		ImportCopySupportingAgentSettingRequest param = new ImportCopySupportingAgentSettingRequest(
			Arrays.asList(ArrayUtils.toObject(targetInstOids)), settingData);
		CommandRequest req = new CommandRequest((short)121, (byte)1, 
			ViewDataSerializer.marshall(param ));
		// The import goes to targetSid, which may differ from the source sid. Success means only
		// that the response carries a body.
		CommandResponse res = DataServerCommandCaller.call(targetSid, req, 30000);
		
		return (res.nullableBody != null);
	}
	
	private Map<CopySupportingAgentSettingType, byte[]> getAgentSettingData(short sid, int sourceInstanceOid,
		List<CopySupportingAgentSettingType> types) throws DataServerException {
		
		// Asks the source server for the serialized settings of one instance, limited to the given
		// types, and unmarshalls the reply into a map from setting type to byte array.
		ExportCopySupportingAgentSettingRequest param = new ExportCopySupportingAgentSettingRequest(new Integer(
			sourceInstanceOid), types);
		
		CommandRequest req = new CommandRequest((short)121, (byte)2, 
			ViewDataSerializer.marshall(param ));
		CommandResponse res = DataServerCommandCaller.call(sid, req, 30000);
		
		@SuppressWarnings("unchecked")
		Map<CopySupportingAgentSettingType, byte[]> result = (Map<CopySupportingAgentSettingType, byte[]>) 
			ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(res));
		
		return result;
	}
}

package com.draredor.view.service.agent;

import com.draredor.data.def.CopySupportingAgentSettingType;
import com.draredor.data.viewdata.AppliedAgentOptionViewData;
import com.draredor.view.core.nio.DataServerException;

import java.util.List;
import java.util.Map;

import jennifer.lang.TLIST;
import jennifer.lang.TMAP;

/**
 * Agent 설정 관련 서비스
 */
public interface AgentConfigService {

	/**
	 * Agent의 Config Table을 읽어온다.
	 *
	 * @param sid
	 * @param agent
	 * @return
	 * @throws DataServerException
	 */
	public TMAP getConfigTable(short sid, int agent) throws DataServerException;

	/**
	 * Agent의 Config Table을 입력한다.
	 *
	 * @param sid
	 * @param agent
	 * @param keys
	 * @param values
	 * @return
	 * @throws DataServerException
	 */
	public String setConfigTable(short sid, int agent, byte langType
				, String version, String[] keys, String[] values, boolean[] flags) throws DataServerException;

	/**
	 * Agent들의 Config Table을 입력한다.
	 *
	 * @param sid
	 * @param agents
	 * @param keys
	 * @param values
	 * @return
	 * @throws DataServerException
	 */
	public Map<Integer, String> setConfigTables(short sid, int[] agents, byte[] langType
				, String[] version, String[] keys, String[] values, boolean[] flags) throws DataServerException;

	/**
	 * Servlet Filter 리스트를 가져온다.
	 *
	 * @param sid
	 * @param agent
	 * @return
	 */
	public TLIST getServletFilterList(short sid, int agent) throws DataServerException;

	/**
	 * Lists the options applied to instance inst, decoded from a serialized view-data payload. The
	 * cast is unchecked, so element types depend on what the data server serialized. The sid value
	 * selects which data server receives the request.
	 */
	public List<AppliedAgentOptionViewData> getAgentOptionList(short sid, int inst) throws DataServerException;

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
	public boolean copySupportingAgentSetting(short sid, int instOid, short targetSid, int[] targetInstOids,
			CopySupportingAgentSettingType[] types) throws DataServerException;
}

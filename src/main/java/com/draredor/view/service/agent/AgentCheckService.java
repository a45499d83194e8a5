package com.draredor.view.service.agent;

import com.draredor.view.core.nio.DataServerException;

import jennifer.lang.TABLE;

/**
 * Agent Jar 점검 조회 서비스
 */
public interface AgentCheckService{

	/**
	 * jarcheck
	 * @param sid
	 * @param oid
	 * @param cls
	 * @return
	 * @throws DataServerException
	 */
	public String jarcheck(short sid, int oid, String cls) throws DataServerException;
	
	/**
	 * env
	 * @param sid
	 * @param oid
	 * @return
	 * @throws DataServerException
	 */
	public TABLE env(short sid, int oid) throws DataServerException;
}

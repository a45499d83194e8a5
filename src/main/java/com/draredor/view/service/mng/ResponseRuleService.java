/*
 * Contract for response rules on a data server: a TABLE of rules plus a config of three
 * thresholds, PLC settings keyed by sequence number with high- and low-priority pattern groups,
 * and per-instance repetitive-call settings with the IP addresses they block.
 */
package com.draredor.view.service.mng;

import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.domain.ResponseRule;

import java.util.List;
import java.util.Map;

import jennifer.lang.TABLE;

public interface ResponseRuleService {
	
	public TABLE list(short sid) throws DataServerException;
	
	public void saveConfig(short sid, int bad_response_service, int bad_response_sql, int bad_response_txcall) throws DataServerException;
	
	public boolean save(short sid, ResponseRule responseRule) throws DataServerException;
	
	public boolean remove(short sid, long rowid) throws DataServerException;
	
	public List<Map<String, Object>> getPlcListV2(short sid) throws DataServerException;
	
	public Map<String, List<Map<String, Object>>> getPlcGroupV2(short sid, int seq) throws DataServerException;
	
	/**
	 * highActiveLimit and highPatterns (and likewise the low pair) are parallel arrays. Each
	 * pattern string may join several patterns with '|', and a pair is ignored when either of its
	 * arrays is null.
	 */
	public boolean addPlcDataV2(short sid, int[] oids, int activeLimit, byte rejectType, String rejectMessage, String rejectUrl, int[] highActiveLimit, String[] highPatterns, int[] lowActiveLimit, String[] lowPatterns) throws DataServerException; 
	
	/**
	 * Takes the same inputs as addPlcDataV2 plus seq, the key of the setting being replaced.
	 */
	public boolean updatePlcDataV2(short sid, int[] oids, int seq, int activeLimit, byte rejectType, String rejectMessage, String rejectUrl, int[] highActiveLimit, String[] highPatterns, int[] lowActiveLimit, String[] lowPatterns) throws DataServerException;
	
	public boolean removePlcDataV2(short sid, int seq) throws DataServerException;

	public List<Map<String, Object>> getRepetitiveCallSettings(short sid) throws DataServerException;

	public boolean removeRepetitiveCallSetting(short sid, int oid) throws DataServerException;

	/**
	 * Both IP address arrays are passed to Arrays.asList, so neither may be null.
	 */
	public boolean saveRepetitiveCallSetting(short sid, int oid, int measureTime, int callCount, byte rejectType,
			String rejectMessage, String rejectRedirectUrl, String[] allowingIpAddresses, String[] blockingIpAddresses) throws DataServerException;

	public List<Map<String, Object>> getBlockedIpList(short sid, int oid) throws DataServerException;
	
}

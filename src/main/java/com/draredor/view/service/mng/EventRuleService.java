package com.draredor.view.service.mng;

import com.draredor.view.core.nio.DataServerException;

import java.util.List;
import java.util.Map;

import jennifer.lang.TABLE;

import org.json.JSONException;

/**
 * Methods that take a sid talk to that data server and may throw DataServerException. The notice,
 * notify-option and event-text methods take no sid and declare no checked exceptions.
 */
public interface EventRuleService
{	
	///
	/// Error
	///

	/**
	 * [ EventError - List ]
	 * @return 에러 리스트 (TABLE)
	 * @throws DataServerException
	 */
	public TABLE errorList(short sid) throws DataServerException;
	
	/**
	 * [ EventError - Save ]
	 * @param json 에러 오브젝트
	 * @throws DataServerException
	 * @throws JSONException 
	 */
	public void errorSave(short sid, String json) throws DataServerException, JSONException;
	
	/**
	 * [ EventErrorTarget - List ]
	 * @param sid 서버 아이디
	 * @param errorOid 에러 oid
	 * @throws DataServerException
	 */
	public TABLE errorTargetList(short sid, short errorOid) throws DataServerException;

	/**
	 * [ EventErrorTarget - Save ]
	 * @param json 에러 대상 오브젝트
	 * @throws DataServerException
	 * @throws JSONException 
	 */
	public void errorTargetSave(short sid, String json) throws DataServerException, JSONException;
	
	/**
	 * [ EventErrorTarget - Delete ]
	 * @param oid 삭제대상 에러 오브젝트
	 * @throws DataServerException
	 */
	public void errorTargetDelete(short sid, short oid, int instanceOid) throws DataServerException;
	
	///
	/// Metric
	///

	/**
	 * [ EventJvmMetric ]
	 * @param sid	서버 아이디
	 * @param type	서버타입
	 * @throws DataServerException
	 */
	TABLE metricList(short sid, byte type) throws DataServerException;

	/**
	 * [ EventJvmMetric Save ]
	 * @param sid	서버 아이디
	 * @param json	에러 대상 오브젝트
	 * @throws DataServerException
	 * @throws JSONException 
	 */
	boolean metricSave(short sid, String json) throws DataServerException, JSONException;

	/**
	 * [ EventJvmMetric Delete ]
	 * @param sid		서버 아이디
	 * @param serverType 삭제 대상 서버 타입
	 * @param oid		삭제 대상 오브젝트 아이디
	 * @param ruleSeq	삭제 룰 번호
	 * @throws DataServerException
	 */
	boolean metricDelete(short sid, byte serverType, short oid, byte ruleSeq) throws DataServerException;

	
	/**
	 * [ EventJvmMetric Target List ]
	 * @param sid		서버 아이디
	 * @param serverType 대상 서버 타입
	 * @param oid		대상 오브젝트 아이디
	 * @param ruleSeq	대상 룰 번호
	 * @throws DataServerException
	 */
	TABLE metricTargetList(short sid, byte serverType, short oid, byte ruleSeq) throws DataServerException;
	
	/**
	 * [ EventJvmMetric Target Save ]
	 * @param sid	서버 아이디
	 * @param json		에러 대상 오브젝트
	 * @throws DataServerException
	 * @throws JSONException 
	 */
	boolean metricTargetSave(short sid, String json) throws DataServerException, JSONException;
	
	
	/**
	 * [ EventJvmMetricTarget Delete ]
	 * @param sid		서버 아이디
	 * @param serverType	서버 타입
	 * @param oid		오브젝트 아이디
	 * @param ruleSeq	룰 번호
	 * @param instanceOid 오브젝트 번호
	 * @throws DataServerException
	 */
	boolean metricTargetDelete(short sid, byte serverType, short oid, byte ruleSeq, int instanceOid) throws DataServerException;

	
	List<Map<String, Object>> eventNotifyList(short sid) throws DataServerException;
	/**
	 * Takes a map from server id to name instead of a single sid, so one call covers every server
	 * in the map.
	 */
	List<Map<String, Object>> eventNotifyListAll(Map<Short, String> serverIdToName) throws DataServerException;
	
	/**
	 * Narrows the push notify list to one snapshotId on one server.
	 */
	Map<String, Object> eventPushNotifyList(short sid, String snapshotId) throws DataServerException;
	Map<String, Object> eventPushNotifyListAll(Map<Short, String> serverIdToName) throws DataServerException;

	Map<String, Object> getNotifyOptions();
	/**
	 * All thirteen values are positional and many are ints, so swapping two timeouts or sounds
	 * still compiles. Callers must keep this exact order.
	 */
	void saveNotifyOptions(boolean normalStatus, boolean warningStatus, boolean fatalStatus, int normalTimeout, 
			int warningTimeout, int fatalTimeout, int maxCount, int maxAge,
			boolean isPush, boolean isSystemPush, int normalSound, int warningSound, int fatalSound);
	
	/**
	 * Dates are passed as longs. The id returned by getNoticeList is what removeNotice and
	 * updateNotice expect.
	 */
	void addNotice(long startDate, long endDate, boolean isActive, String content);
	void removeNotice(long id);
	void updateNotice(long id, long startDate, long endDate, boolean isActive, String content);
	List<Map<String, Object>> getNoticeList();
	List<Map<String, Object>> getActiveNoticeList();
	
	/**
	 * The from and to values bound the queried range on the server given by sid.
	 */
	List<Map<String, Object>> getEventList(short sid, long from, long to, TABLE table) throws DataServerException;
	
	/**
	 * The text is built from serviceName, message and value only, with no server involved.
	 */
	Map<String, Object> getEventText(String serviceName, String message, String value);
	String getEventListSnapshotId(short sid) throws DataServerException;
}

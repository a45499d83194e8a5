/*
 * Declares administration operations on a data server addressed by a short sid. They cover reading
 * and writing its byte configuration, managing backups, restores and deletions by date string, and
 * upgrading or dumping the server. They also read the server's status messages, environment
 * variables, log files and database paths. Every method declares DataServerException.
 */
package com.draredor.view.service.mng;

import com.draredor.data.viewdata.DataServerEnvironmentVariableViewData;
import com.draredor.data.viewdata.DataServerLogContentsViewData;
import com.draredor.data.viewdata.DataServerLogExcludeContentsViewData;
import com.draredor.view.core.nio.DataServerException;

import java.text.ParseException;
import java.util.List;
import java.util.Map;

public interface DataServerService {
	byte[] getConfig(short sid)  throws DataServerException;
	void setConfig(short sid, byte[] config)  throws DataServerException;
	long getDataBackupSize(short sid)  throws DataServerException;
	/**
	 * getDataBackupList is overloaded: this form takes start and end time Strings and returns a
	 * list of rows, while the form below takes a single String key and returns one map.
	 */
	List<Map<String, Object>> getDataBackupList(short sid, String stime, String etime)  throws DataServerException;
	/**
	 * The day counts are int and afterTime is long; isAutoBackup toggles the automatic run.
	 */
	boolean setDataBackupOptions(short sid, int rDayCount, int sDayCount, boolean isAutoBackup, long afterTime)  throws DataServerException;
	Map<String, Object> getDataBackupOptions(short sid)  throws DataServerException;
	Map<String, Object> getDataBackupList(short sid, String key)  throws DataServerException;
	/**
	 * getKeyForDataBackupList and getKeyForTotalSize each return a String, and getDataBackupList
	 * and getTotalSize each have a form taking a String key.
	 */
	String getKeyForDataBackupList(short sid, long startDate, long endDate)  throws DataServerException;
	Map<String, Object> getTotalSize(short sid, String key)  throws DataServerException;
	String getKeyForTotalSize(short sid)  throws DataServerException;
	boolean deleteRealtimeData(short sid, String date)  throws DataServerException;
	boolean deleteStatisticData(short sid, String date)  throws DataServerException;
	boolean deleteBackupFile(short sid, String date)  throws DataServerException;
	/**
	 * The request and cancel methods for backup and restore each take a date String and report a
	 * boolean.
	 */
	boolean requestBackup(short sid, String date)  throws DataServerException;
	boolean cancelBackup(short sid, String date)  throws DataServerException;
	boolean requestRestore(short sid, String date)  throws DataServerException;
	boolean cancelRestore(short sid, String date)  throws DataServerException;
	/**
	 * This is the only method here that also declares java.text.ParseException, which callers must
	 * catch or rethrow.
	 */
	Map<String, Map<String, Object>> getBackupAndRestoreStatus(short sid, String startTime, String endTime)  throws DataServerException, ParseException;
	boolean upgradeServer(short sid, String fileName, byte[] file)  throws DataServerException;
	String getDataServerDump(short sid)  throws DataServerException;
	boolean gcDataServer(short sid)  throws DataServerException;
	List<String> getDataServerStatusMessages(short sid)  throws DataServerException;
	List<DataServerEnvironmentVariableViewData> getDataServerEnvList(short sid)  throws DataServerException;
	List<DataServerLogExcludeContentsViewData> getDataServerLogList(short sid)  throws DataServerException;
	DataServerLogContentsViewData getDataServerLogContents(short sid, String fileName)  throws DataServerException;

	String getBackupDBPath(short sid) throws DataServerException;
	String getDBPath(short sid) throws DataServerException;
}

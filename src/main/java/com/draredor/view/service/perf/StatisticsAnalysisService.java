package com.draredor.view.service.perf;

import com.draredor.data.def.StatisticGroupingTypeDef;
import com.draredor.data.viewdata.PartialResponseBySession;
import com.draredor.view.core.nio.DataServerException;

import java.util.List;
import java.util.Map;
import java.util.Set;

import jennifer.lang.TABLE;
import jennifer.lang.TMAP;

/**
 * Every call goes to the data server for one sid or for a map of short keys, and can throw
 * DataServerException.
 */
public interface StatisticsAnalysisService {

    /**
     * Returns a plain double array for one date string, selected by oid, otype and mxid.
     */
    double[] oneDayStatistic (short sid, int oid, byte otype, String dateString, short mxid) throws DataServerException;

    TMAP findPerformanceData(short sid, byte otype, short mxid, int oid, long stime, long etime, int preferDotCount)
            throws DataServerException;

    /**
     * Unlike the other range queries, this one also takes a searchKey and an array of oids.
     */
    TMAP crud(short sid, long stime, long etime, byte otype, int[] oid, String searchKey) throws DataServerException;


    TMAP browser(short sid, long stime, long etime,  byte otype, int oid) throws DataServerException;


    /**
     * hitDay and visitDay take their range as strings, while browser takes longs.
     */
    TMAP hitDay(short sid, String sdate, String edate, byte otype, int oid) throws DataServerException;

    TMAP visitDay(short sid, String sdate, String edate, byte otype, int oid) throws DataServerException;


    TABLE application(short sid, long stime, long etime,  byte otype,  int[] oids) throws DataServerException;

    TABLE sql(short sid, long stime, long etime,  byte otype,  int[] oids) throws DataServerException;

    TABLE txcall(short sid, long stime, long etime,  byte otype,  int[] oids) throws DataServerException;

    /**
     * The Hour variants take a single date string; the Days variants take a start and end string.
     * Both take a hash.
     */
    TABLE applicationHour(short sid, String date, int hash,  byte otype,  int[] oids) throws DataServerException;

    TABLE applicationDays(short sid, String sdate, String edate, int hash,  byte otype,  int[] oids) throws DataServerException;

    TABLE sqlHour(short sid, String date, int hash,  byte otype,  int[] oids) throws DataServerException;

    TABLE sqlDays(short sid, String sdate, String edate, int hash,  byte otype,  int[] oids) throws DataServerException;

    TABLE txcallHour(short sid, String date, int hash,  byte otype,  int[] oids) throws DataServerException;

    TABLE txcallDays(short sid, String sdate, String edate, int hash,  byte otype,  int[] oids) throws DataServerException;

    TABLE nameList(short sid, long stime, long etime, String name, byte serviceType, int hash) throws DataServerException;

    /**
     * This is a two-step read. The create method returns a String, which the matching get method
     * takes back as key.
     */
    String createGetErrorCountGroupByTypeSession(short sid, byte otype, long stime, long etime, int[] oids) throws DataServerException;

    Map<String, Object> getErrorCountGroupByTypeBySession(short sid, String key) throws DataServerException;

    String createGetErrorCountForOneTypeSession(short sid, byte otype, long stime, long etime, int[] oids, short errorType) throws DataServerException;

    Map<String, Object> getErrorCountGroupForOneTypeBySession(short sid, String key) throws DataServerException;

    String createGetErrorCountForOneApplicationSession(short sid, byte otype, long stime, long etime, int[] oids, int applHash) throws DataServerException;

    Map<String, Object> getErrorCountForOneApplicationBySession(short sid, String key) throws DataServerException;

    /**
     * Two time ranges are passed, stime/etime and opStime/opEtime, along with topn and a list of
     * maps used as the error type and application filter.
     */
    String createGetErrorCountGroupByDateAndErrorTypeAndApplicationOrderByCountSession(short sid, byte otype, int[] oids, long stime, long etime, long opStime, long opEtime, int topn, List<Map<Short, Integer>> errorTypeWithApplicationNameKeyFilterOrEmptyMap) throws DataServerException;

    Map<String, Object> getErrorCountGroupByDateAndErrorTypeAndApplicationOrderByCountSession(short sid, String key) throws DataServerException;

    /**
     * These take a map from short keys to int sets instead of a single sid. The returned key is
     * handed to the paired WithSessionKey method, which returns a PartialResponseBySession.
     */
    String getSessionKeyForApplication(Map<Short, Set<Integer>> domainToOids, long stime, long etime, byte otype, int hash, StatisticGroupingTypeDef groupingType) throws DataServerException;
    PartialResponseBySession<List<Map<String, Object>>> getApplicationWithSessionKey(String sessionKey) throws DataServerException;

    String getSessionKeyForSQL(Map<Short, Set<Integer>> domainToOids, long stime, long etime, byte otype, int hash, StatisticGroupingTypeDef groupingType)  throws DataServerException;
    PartialResponseBySession<List<Map<String, Object>>> getSQLWithSessionKey(String sessionKey)  throws DataServerException;

    String getSessionKeyForExternalCall(Map<Short, Set<Integer>> domainToOids, long stime, long etime, byte otype, int hash, StatisticGroupingTypeDef groupingType)  throws DataServerException;
    PartialResponseBySession<List<Map<String, Object>>> getExternalCallWithSessionKey(String sessionKey)  throws DataServerException;

    String getSessionKeyForError(Map<Short, Set<Integer>> domainToOids, long stime, long etime, byte otype, StatisticGroupingTypeDef groupingType, short errorType)  throws DataServerException;
    PartialResponseBySession<List<Map<String, Object>>> getErrorWithSessionKey(String sessionKey)  throws DataServerException;

    /**
     * The Detail variants take a hash but no grouping type; application detail also takes a byte
     * stype.
     */
    String getSessionKeyForApplicationDetail(Map<Short, Set<Integer>> domainToOids, long stime, long etime, byte otype, int hash, byte stype)  throws DataServerException;
    /**
     * stype is passed again when reading, not only when the session key is created.
     */
    PartialResponseBySession<List<Map<String, Object>>> getApplicationDetailWithSessionKey(String sessionKey, byte stype)  throws DataServerException;

    String getSessionKeyForSQLDetail(Map<Short, Set<Integer>> domainToOids, long stime, long etime, byte otype, int hash)  throws DataServerException;
    PartialResponseBySession<List<Map<String, Object>>> getSQLDetailWithSessionKey(String sessionKey)  throws DataServerException;

    String getSessionKeyForExternalCallDetail(Map<Short, Set<Integer>> domainToOids, long stime, long etime, byte otype, int hash)  throws DataServerException;
    PartialResponseBySession<List<Map<String, Object>>> getExternalCallDetailWithSessionKey(String sessionKey)  throws DataServerException;

    String getSessionKeyForErrorDetail(Map<Short, Set<Integer>> domainToOids, long startTime, long endTime, byte otype, short errorType)  throws DataServerException;
    PartialResponseBySession<List<Map<String, Object>>> getErrorDetailWithSessionKey(String sessionKey)  throws DataServerException;
}

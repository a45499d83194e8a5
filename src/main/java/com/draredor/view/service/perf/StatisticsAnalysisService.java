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
     * Returns a plain double array for one date string, selected by gid, chart and type.
     */
    double[] oneDayStatistic (short sid, int gid, byte chart, String date, short type) throws DataServerException;

    TMAP findPerformanceData(short sid, byte category, short dataType, int gid, long stime, long etime, int groupCount)
            throws DataServerException;

    /**
     * Unlike the other range queries, this one also takes a dbUrl and an array of gids.
     */
    TMAP crud(short sid, long stime, long etime, byte category, int[] gids, String dbUrl) throws DataServerException;


    TMAP browser(short sid, long stime, long etime,  byte category, int gid) throws DataServerException;


    /**
     * hitDay and visitDay take their range as strings, while browser takes longs.
     */
    TMAP hitDay(short sid, String stime, String etime, byte category, int gid) throws DataServerException;

    TMAP visitDay(short sid, String stime, String etime, byte category, int gid) throws DataServerException;


    TABLE application(short sid, long stime, long etime,  byte category,  int[] gids) throws DataServerException;

    TABLE sql(short sid, long stime, long etime,  byte category,  int[] gids) throws DataServerException;

    TABLE txcall(short sid, long stime, long etime,  byte category,  int[] gids) throws DataServerException;

    /**
     * The Hour variants take a single date string; the Days variants take a start and end string.
     * Both take an interval.
     */
    TABLE applicationHour(short sid, String date, int interval,  byte category,  int[] gids) throws DataServerException;

    TABLE applicationDays(short sid, String stime, String etime, int interval,  byte category,  int[] gids) throws DataServerException;

    TABLE sqlHour(short sid, String date, int interval,  byte category,  int[] gids) throws DataServerException;

    TABLE sqlDays(short sid, String stime, String etime, int interval,  byte category,  int[] gids) throws DataServerException;

    TABLE txcallHour(short sid, String date, int interval,  byte category,  int[] gids) throws DataServerException;

    TABLE txcallDays(short sid, String stime, String etime, int interval,  byte category,  int[] gids) throws DataServerException;

    TABLE nameList(short sid, long stime, long etime, String dbUrl, byte category, int dataType) throws DataServerException;

    /**
     * This is a two-step read. The create method returns a String, which the matching get method
     * takes back as scrollId.
     */
    String createGetErrorCountGroupByTypeSession(short sid, byte category, long stime, long etime, int[] gids) throws DataServerException;

    Map<String, Object> getErrorCountGroupByTypeBySession(short sid, String scrollId) throws DataServerException;

    String createGetErrorCountForOneTypeSession(short sid, byte category, long stime, long etime, int[] gids, short errType) throws DataServerException;

    Map<String, Object> getErrorCountGroupForOneTypeBySession(short sid, String scrollId) throws DataServerException;

    String createGetErrorCountForOneApplicationSession(short sid, byte category, long stime, long etime, int[] gids, int stackId) throws DataServerException;

    Map<String, Object> getErrorCountForOneApplicationBySession(short sid, String scrollId) throws DataServerException;

    /**
     * Two time ranges are passed, last/current and beforeLast/beforeCurrent, along with count and
     * a list of maps used as the ordering base.
     */
    String createGetErrorCountGroupByDateAndErrorTypeAndApplicationOrderByCountSession(short sid, byte category, int[] gids, long lastDbTime, long currentDbTime, long beforeLastDbTime, long beforeCurrentDbTime, int count, List<Map<Short, Integer>> orderByBaseMapList) throws DataServerException;

    Map<String, Object> getErrorCountGroupByDateAndErrorTypeAndApplicationOrderByCountSession(short sid, String scrollId) throws DataServerException;

    /**
     * These take a map from short keys to int sets instead of a single sid. The returned key is
     * handed to the paired WithSessionKey method, which returns a PartialResponseBySession.
     */
    String getSessionKeyForApplication(Map<Short, Set<Integer>> serverKeysMap, long startTime, long endTime, byte category, int interval, StatisticGroupingTypeDef groupingType) throws DataServerException;
    PartialResponseBySession<List<Map<String, Object>>> getApplicationWithSessionKey(String sessionKey) throws DataServerException;

    String getSessionKeyForSQL(Map<Short, Set<Integer>> serverKeysMap, long startTime, long endTime, byte category, int interval, StatisticGroupingTypeDef groupingType)  throws DataServerException;
    PartialResponseBySession<List<Map<String, Object>>> getSQLWithSessionKey(String sessionKey)  throws DataServerException;

    String getSessionKeyForExternalCall(Map<Short, Set<Integer>> serverKeysMap, long startTime, long endTime, byte category, int interval, StatisticGroupingTypeDef groupingType)  throws DataServerException;
    PartialResponseBySession<List<Map<String, Object>>> getExternalCallWithSessionKey(String sessionKey)  throws DataServerException;

    String getSessionKeyForError(Map<Short, Set<Integer>> serverKeysMap, long startTime, long endTime, byte category, StatisticGroupingTypeDef groupingType, short errorType)  throws DataServerException;
    PartialResponseBySession<List<Map<String, Object>>> getErrorWithSessionKey(String sessionKey)  throws DataServerException;

    /**
     * The Detail variants take datetype instead of interval and grouping type; application detail
     * also takes a byte grouping.
     */
    String getSessionKeyForApplicationDetail(Map<Short, Set<Integer>> serverKeysMap, long startTime, long endTime, byte category, int datetype, byte grouping)  throws DataServerException;
    /**
     * grouping is passed again when reading, not only when the session key is created.
     */
    PartialResponseBySession<List<Map<String, Object>>> getApplicationDetailWithSessionKey(String sessionKey, byte grouping)  throws DataServerException;

    String getSessionKeyForSQLDetail(Map<Short, Set<Integer>> serverKeysMap, long startTime, long endTime, byte category, int datetype)  throws DataServerException;
    PartialResponseBySession<List<Map<String, Object>>> getSQLDetailWithSessionKey(String sessionKey)  throws DataServerException;

    String getSessionKeyForExternalCallDetail(Map<Short, Set<Integer>> serverKeysMap, long startTime, long endTime, byte category, int datetype)  throws DataServerException;
    PartialResponseBySession<List<Map<String, Object>>> getExternalCallDetailWithSessionKey(String sessionKey)  throws DataServerException;

    String getSessionKeyForErrorDetail(Map<Short, Set<Integer>> serverKeysMap, long startTime, long endTime, byte category, short errorType)  throws DataServerException;
    PartialResponseBySession<List<Map<String, Object>>> getErrorDetailWithSessionKey(String sessionKey)  throws DataServerException;
}

/*
 * Declares the query operations over a domain's stored performance data: metric series, error and
 * event counts, error and event lists, top-N rankings and metric summaries, each bounded by a
 * start and end time and mostly filtered by object type and object ids. Most methods name the
 * domain by a short sid, while the multi-domain variants take a map from domain to object ids
 * instead. Results come back as the library's container types (TLIST, TABLE, TMAP, INTS), as plain
 * Java maps, as a MetricsCollection, or as a future for one metrics lookup. Event and error lists
 * and counts can be fetched in two calls: a getSessionKeyFor method returns a key, which the
 * matching WithSessionKey method then takes. Every method declares DataServerException.
 */
package com.draredor.view.service.perf;

import com.draredor.data.viewdata.PartialResponseBySession;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.ql.MetricsCollection;
import com.draredor.view.service.ViewDataResponseFuture;

import java.util.List;
import java.util.Map;
import java.util.Set;

import jennifer.lang.INTS;
import jennifer.lang.TABLE;
import jennifer.lang.TLIST;
import jennifer.lang.TMAP;

/**
 * 지정된 범위에 대한 메트릭 데이터 조회 서비스
 */
public interface DBSearchService {
    /**
     * Takes the same list and paging arguments as the TLIST findMetricsData overload, except that
     * the interval is an int, and returns a MetricsCollection instead of a TLIST.
     */
    MetricsCollection searchMetrics(short sid, long stime, long etime, int intervalInMinute, byte[] otypeList, String[] oidsList, short[] metricsList, String[] functionsList, int startIntervalIndex, int intervalCountLimit) throws DataServerException;
    /**
     * Unlike searchMetrics, takes one otype with int object ids and a list of error types, and has
     * no interval or paging arguments.
     */
    MetricsCollection searchErrorCount(short sid, long stime, long etime, byte otype, int[] oidList, short[] errorTypes) throws DataServerException;
    /**
     * findMetricsData is overloaded three ways. This one returns a future, the next returns a
     * TLIST for the paired otype, oid, metric and function lists, and the third returns a double[]
     * over a domain-to-oids map.
     */
    ViewDataResponseFuture<TLIST> findMetricsData(short sid, long startTime, long endTime, long intervalInMinute, byte otype, int[] oids, short metrics) throws DataServerException;
    /**
     * Oids and functions are passed as String arrays here, while the other findMetricsData
     * overloads take int oids and a single metric.
     */
    TLIST findMetricsData(short sid, long startTime, long endTime, long intervalInMinute, byte[] otypeList, String[] oidsList, short[] metricsList, String[] functionsList, int startIntervalIndex, int intervalCountLimit) throws DataServerException;
    /**
     * Has no sid parameter: the domains come only from the keys of domainToOids, and one otype and
     * one metric apply to every domain in the map.
     */
    double[] findMetricsData(Map<Short, Set<Integer>> domainToOids, long startTime, long endTime, long intervalInMinute, byte otype, short metrics) throws DataServerException;
    /**
     * Takes the same arguments as the future-returning findMetricsData plus a rowFunction byte.
     */
    TLIST findMetricsMergeData(short sid, long startTime, long endTime, long intervalInMinute, byte otype, int[] oidList, short metrics, byte rowFunction) throws DataServerException;
    /**
     * Covers a single oid over several time ranges given as paired stimeList and etimeList arrays;
     * rowFunction is a String here, not the byte used by findMetricsMergeData and
     * findMetricsSeveralData.
     */
    TMAP findMetricsCompareData(short sid, long[] stimeList, long[] etimeList, long intervalInMinute, byte otype, int oid, short metrics, String rowFunction) throws DataServerException;
    /**
     * Has the same parameter list as findMetricsMergeData.
     */
    TLIST findMetricsSeveralData(short sid, long stime, long etime, long intervalInMinute, byte otype, int[] oids, short metrics, byte rowFunction) throws DataServerException;
    /**
     * Takes metrics and functions as arrays and, unlike the other findMetrics methods, no interval
     * argument.
     */
    TLIST findMetricsDataForEvent(short sid, long startTime, long endTime, byte otype, int[] oids, short[] metrics, byte[] functions) throws DataServerException;
    /**
     * Paging arguments are not uniform across methods. Some take int startIntervalIndex with int
     * intervalCountLimit, others take int countLimit with long timeLimit, so check each signature
     * before passing values.
     */
    TABLE findServiceData(short sid, long stime, long etime, long intervalInMinute, byte serviceType, byte otype, int[] oids, int[] hashes, int startIntervalIndex, int intervalCountLimit) throws DataServerException;
    /**
     * Only this grouping of error counts takes intervalInMinute; the by-object and by-error-type
     * variants below take none.
     */
    TABLE findErrorCountGroupByInterval(short sid, long stime, long etime, long intervalInMinute, byte otype, int[] oids, short[] errorTypes) throws DataServerException;
    TABLE findErrorCountGroupByObject(short sid, long stime, long etime, byte otype, int[] oids, short[] errorTypes) throws DataServerException;
    TABLE findErrorCountGroupByErrorType(short sid, long stime, long etime, byte otype, int[] oids, short[] errorTypes) throws DataServerException;
    /**
     * Takes a timeLimit but no countLimit, whereas findErrorTableList takes both and no interval.
     */
    TMAP findErrorTableCount(short sid, long stime, long etime, long intervalInMinute, byte otype, int[] oids, short[] errorTypes, long timeLimit) throws DataServerException;
    TMAP findErrorTableList(short sid, long stime, long etime, byte otype, int[] oids, short[] errorTypes, int countLimit, long timeLimit) throws DataServerException;
    /**
     * The four findEventCountGroupBy methods share one filter set: otype, oids, error types, event
     * levels and three flags. Only the grouping differs.
     */
    TABLE findEventCountGroupByInterval(short sid, long stime, long etime, long intervalInMinute, byte otype, int[] oids, short[] errorTypeList, byte[] eventLevelList, boolean includeMetricEvent, boolean filterByShowAlertFlag, boolean sendExternalNotificationFlag) throws DataServerException;
    /**
     * By object, by type and by level take no interval, unlike findEventCountGroupByInterval
     * above.
     */
    TABLE findEventCountGroupByObject(short sid, long stime, long etime, byte otype, int[] oids, short[] errorTypeList, byte[] eventLevelList, boolean includeMetricEvent, boolean filterByShowAlertFlag, boolean sendExternalNotificationFlag) throws DataServerException;
    TABLE findEventCountGroupByType(short sid, long stime, long etime, byte otype, int[] oids, short[] errorTypeList, byte[] eventLevelList, boolean includeMetricEvent, boolean filterByShowAlertFlag, boolean sendExternalNotificationFlag) throws DataServerException;
    TABLE findEventCountGroupByLevel(short sid, long stime, long etime, byte otype, int[] oids, short[] errorTypeList, byte[] eventLevelList, boolean includeMetricEvent, boolean filterByShowAlertFlag, boolean sendExternalNotificationFlag) throws DataServerException;
    /**
     * Adds countLimit and timeLimit to the shared event filter set.
     */
    TMAP findEventTableList(short sid, long stime, long etime, byte otype, int[] oids, short[] errorTypes, byte[] eventLevelList, boolean includeMetricEvent, boolean filterByShowAlertFlag, boolean sendExternalNotificationFlag, int countLimit, long timeLimit) throws DataServerException;
    /**
     * The returned key is the sessionKey argument that getEventListWithSessionKey takes.
     */
    String getSessionKeyForEventList(short sid, long stime, long etime, byte otype, int[] oids, short[] errorTypes, byte[] eventLevelList, boolean includeMetricEvent, boolean filterByShowAlertFlag, boolean sendExternalNotificationFlag, boolean includeOnlyAlive) throws DataServerException;
    /**
     * Takes only sid and the key from getSessionKeyForEventList; none of the filters are passed
     * again.
     */
    Map<String, Object> getEventListWithSessionKey(short sid, String sessionKey) throws DataServerException;
    /**
     * The returned key is the sessionKey argument that getEventCountWithSessionKey takes, together
     * with the same otype.
     */
    String getSessionKeyForEventCount(short sid, long stime, long etime, byte otype, int[] oids, short[] errorTypes, byte[] eventLevelList, boolean includeMetricEvent, boolean filterByShowAlertFlag, boolean sendExternalNotificationFlag, long intervalInMinute, boolean includeOnlyAlive, boolean checkCountZero) throws DataServerException;
    Map<String, Object> getEventCountWithSessionKey(short sid, byte otype, String sessionKey) throws DataServerException;
    /**
     * Deprecated together with getErrorListWithSessionKey. The multi-domain pair below selects by
     * a domain-to-oids map instead of one domain plus object ids.
     */
    @Deprecated
    String getSessionKeyForErrorList(short sid, long stime, long etime, byte otype, int[] oids, short[] errorTypes, int applicationNameKey) throws DataServerException;
    @Deprecated
    Map<String, Object> getErrorListWithSessionKey(short sid, int[] oids, byte otype, String sessionKey) throws DataServerException;
    /**
     * Its key goes to getMultiDomainSupportingErrorList, which takes the key alone with no domain
     * argument.
     */
    String getSessionKeyForMultiDomainSupportingErrorList(Map<Short, Set<Integer>> domainToOids, long startTime, long endTime, byte otype, short[] errorTypes, int applicationNameKey) throws DataServerException;
    /**
     * Returns a PartialResponseBySession wrapper rather than a plain list.
     */
    PartialResponseBySession<List<Map<String, Object>>> getMultiDomainSupportingErrorList(String sessionKey) throws DataServerException;
    /**
     * Its key goes to getErrorCountWithSessionKey, which takes sid, oids and otype again alongside
     * it.
     */
    String getSessionKeyForErrorCount(short sid, long stime, long etime, byte otype, int[] oids, short[] errorTypes, long intervalInMinute, int applicationNameKey) throws DataServerException;
    /**
     * The zero-count flag is given here when counts are fetched, while getSessionKeyForEventCount
     * takes its checkCountZero when the key is created.
     */
    Map<String, Object> getErrorCountWithSessionKey(short sid, int[] oids, byte otype, boolean checkZeroCount, String sessionKey) throws DataServerException;
    /**
     * Takes the event filter set plus intervalInMinute and timeLimit, and returns a TMAP rather
     * than a TABLE.
     */
    TMAP findEventTableCount(short sid, long stime, long etime, long intervalInMinute, byte otype, int[] oids, short[] errorTypes, byte[] eventLevelList, boolean includeMetricEvent, boolean filterByShowAlertFlag, boolean sendExternalNotificationFlag, long timeLimit) throws DataServerException;
    /**
     * Returns INTS, unlike the TABLE-returning TopN queries below.
     */
    INTS findMetricsTopN(short sid, long stime, long etime, byte otype, int[] oids, short metrics, byte rowFunction, int countLimit) throws DataServerException;
    /**
     * The only TopN query with an ordering argument, given as a field name String, along with a
     * serviceDBType byte.
     */
    TABLE findServiceTopN(short sid, long stime, long etime, byte otype, byte serviceDBType, String orderFieldName, int[] oids, int countLimit) throws DataServerException;
    /**
     * Uses the shared event filter set plus countLimit, though includeMetricEvent comes before the
     * error types here rather than after the event levels.
     */
    TABLE findEventTopN(short sid, long stime, long etime, byte otype, int[] oids, boolean includeMetricEvent, short[] errorTypeList, byte[] eventLevelList, boolean filterByShowAlertFlag, boolean sendExternalNotificationFlag, int countLimit) throws DataServerException;
    /**
     * Takes the same otype, oids and error types filter as findErrorCountGroupByObject, plus
     * countLimit.
     */
    TABLE findErrorTopN(short sid, long stime, long etime, byte otype, int[] oids, short[] errorTypes, int countLimit) throws DataServerException;
    /**
     * Overloaded with and without addRowFunctions; the other arguments are the same in both.
     */
    TABLE findMetricsSummary(short sid, String sdate, String edate, long startTimeInDay, long endTimeInDay, long intervalInMinute, byte otype, int[] oids, short[] addMetrics, byte[] addRowFunctions) throws DataServerException;
    /**
     * Dates are given as the strings sdate and edate, while the day's time window is given as the
     * longs startTimeInDay and endTimeInDay.
     */
    TABLE findMetricsSummary(short sid, String sdate, String edate, long startTimeInDay, long endTimeInDay, long intervalInMinute, byte otype, int[] oids, short[] addMetrics) throws DataServerException;
}

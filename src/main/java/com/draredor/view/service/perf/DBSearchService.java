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
    MetricsCollection searchMetrics(short domain, long startDate, long endDate, int interval, byte[] metrics, String[] prefix, short[] domains, String[] seriesKeys, int offset, int limit) throws DataServerException;
    MetricsCollection searchErrorCount(short parameterDomain, long stime, long etime, byte level, int[] objectId, short[] srcDomainId) throws DataServerException;
    /**
     * findMetricsData is overloaded three ways. This one returns a future, the next returns a
     * TLIST filtered by level and prefix, and the third returns a double[] over a
     * domain-to-sessions map.
     */
    ViewDataResponseFuture<TLIST> findMetricsData(short parameterDomain, long stime, long etime/*endTime*/, long interval, byte metricType, int[] objectId, short domain) throws DataServerException;
    TLIST findMetricsData(short parameterDomain, long startTime, long endTime, long interval, byte[] level, String[] prefix, short[] domains, String[] seriesKeys, int offset, int limit) throws DataServerException;
    double[] findMetricsData(Map<Short, Set<Integer>> domainSessions, long stime, long etime/*endTime*/, long interval, byte metricType, short domain) throws DataServerException;
    TLIST findMetricsMergeData(short parameterDomain, long stime, long etime, long interval, byte metricType, int[] objectId, short domain, byte metricSub) throws DataServerException;
    TMAP findMetricsCompareData(short parameterDomain, long[] stimes, long[] etimes, long interval, byte metricType, int objectId, short domain, String complocation) throws DataServerException;
    TLIST findMetricsSeveralData(short parameterDomain, long stime, long etime, long interval, byte metricType, int[] objectId, short domain, byte metricSub) throws DataServerException;
    TLIST findMetricsDataForEvent(short parameterDomain, long startTime, long endTime, byte metricsType, int[] objectId, short[] domains, byte[] typeId) throws DataServerException;
    /**
     * Paging arguments are not uniform across methods. Some take int inc with int decLimit, others
     * take int inc with long decLimit, so check each signature before passing values.
     */
    TABLE findServiceData(short parameterDomain, long stime, long etime, long interval, byte type, byte fields, int[] objectId, int[] snapEntryOid, int inc, int decLimit) throws DataServerException;
    TABLE findErrorCountGroupByInterval(short parameterDomain, long startTime, long endTime, long interval, byte serviceType, int[] objectId, short[] domains) throws DataServerException;
    TABLE findErrorCountGroupByObject(short parameterDomain, long startTime, long endTime, byte levelSource, int[] objectId, short[] domains) throws DataServerException;
    TABLE findErrorCountGroupByErrorType(short parameterDomain, long stime, long etime, byte level, int[] objectId, short[] domains) throws DataServerException;
    TMAP findErrorTableCount(short parameterDomain, long stime, long etime, long interval, byte level, int[] objectId, short[] domains, long limit) throws DataServerException;
    TMAP findErrorTableList(short parameterDomain, long stime, long etime, byte level, int[] objectId, short[] domains, int inc, long decLimit) throws DataServerException;
    /**
     * The four findEventCountGroupBy methods share one filter set: level, object ids, domains, a
     * type array and three flags. Only the grouping differs.
     */
    TABLE findEventCountGroupByInterval(short parameterDomain, long startTime, long endTime, long interval, byte level, int[] objectId, short[] domains, byte[] snapType, boolean isAppErrorSort, boolean isExcludeAppError, boolean isOnlySnapEntrys) throws DataServerException;
    TABLE findEventCountGroupByObject(short parameterDomain, long startTime, long endTime, byte level, int[] objectId, short[] domains, byte[] valueType, boolean isAppErrorSort, boolean isExcludeAppError, boolean isOnlySnapEntrys) throws DataServerException;
    TABLE findEventCountGroupByType(short parameterDomain, long startTime, long endTime, byte level, int[] objectId, short[] domains, byte[] valueType, boolean isAppErrorSort, boolean isExcludeAppError, boolean isOnlySnapEntrys) throws DataServerException;
    TABLE findEventCountGroupByLevel(short parameterDomain, long startTime, long endTime, byte level, int[] objectId, short[] domains, byte[] valueType, boolean isAppErrorSort, boolean isExcludeAppError, boolean isOnlySnapEntrys) throws DataServerException;
    TMAP findEventTableList(short parameterDomain, long stime, long etime, byte mode_cl, int[] objectId, short[] domains, byte[] snapType, boolean isAppErrorSort, boolean isExcludeAppError, boolean isOnlySnapEntrys, int inc, long decLimit) throws DataServerException;
    /**
     * The returned key is the sessionKey argument that getEventListWithSessionKey takes.
     */
    String getSessionKeyForEventList(short parameterDomain, long startTime, long endTime, byte level, int[] objectId, short[] domains, byte[] snapType, boolean isAppErrorSort, boolean isExcludeAppError, boolean isOnlySnapEntrys, boolean isExp) throws DataServerException;
    Map<String, Object> getEventListWithSessionKey(short parameterDomain, String sessionKey) throws DataServerException;
    /**
     * The returned key is the sessionKey argument that getEventCountWithSessionKey takes, together
     * with the same level.
     */
    String getSessionKeyForEventCount(short parameterDomain, long startTime, long endTime, byte level, int[] objectId, short[] domains, byte[] valueCountType, boolean isAppErrorSort, boolean isExcludeAppError, boolean isOnlySnapEntrys, long limit, boolean isObjectOrSnapExpression, boolean isInterval) throws DataServerException;
    Map<String, Object> getEventCountWithSessionKey(short parameterDomain, byte level, String sessionKey) throws DataServerException;
    /**
     * Deprecated together with getErrorListWithSessionKey. The multi-domain pair below selects by
     * a domain-to-sessions map instead of one domain plus object ids.
     */
    @Deprecated
    String getSessionKeyForErrorList(short parameterDomain, long startTime, long endTime, byte level, int[] objectId, short[] domains, int limit) throws DataServerException;
    @Deprecated
    Map<String, Object> getErrorListWithSessionKey(short parameterDomain, int[] objectId, byte level, String sessionKey) throws DataServerException;
    String getSessionKeyForMultiDomainSupportingErrorList(Map<Short, Set<Integer>> domainSessions, long startTime, long endTime, byte prefix, short[] domains, int limit) throws DataServerException;
    /**
     * Returns a PartialResponseBySession wrapper rather than a plain list.
     */
    PartialResponseBySession<List<Map<String, Object>>> getMultiDomainSupportingErrorList(String sessionKey) throws DataServerException;
    String getSessionKeyForErrorCount(short parameterDomain, long startTime, long endTime, byte level, int[] objectId, short[] domains, long inc, int decLimit) throws DataServerException;
    Map<String, Object> getErrorCountWithSessionKey(short parameterDomain, int[] objectId, byte level, boolean isObjectOrErrorExpression, String sessionKey) throws DataServerException;
    TMAP findEventTableCount(short parameterDomain, long stime, long etime, long interval, byte level, int[] objectId, short[] domains, byte[] snapType, boolean isAppErrorSort, boolean isExcludeAppError, boolean isOnlySnapEntrys, long limit) throws DataServerException;
    /**
     * Returns INTS, unlike the TABLE-returning TopN queries below.
     */
    INTS findMetricsTopN(short parameterDomain, long startTime, long endTime, byte metricsType, int[] objectId, short domain, byte topType, int topN) throws DataServerException;
    TABLE findServiceTopN(short parameterDomain, long startTime, long endTime, byte level, byte fields, String field, int[] objectId, int topN) throws DataServerException;
    TABLE findEventTopN(short parameterDomain, long stime, long etime, byte mode_cl, int[] objectId, boolean isAppErrorSort, short[] domains, byte[] snapType, boolean isExcludeAppError, boolean isOnlySnapEntrys, int inc) throws DataServerException;
    TABLE findErrorTopN(short parameterDomain, long stime, long etime, byte level, int[] objectId, short[] domains, int limitCount) throws DataServerException;
    /**
     * Overloaded with and without summaryType; the other arguments are the same in both.
     */
    TABLE findMetricsSummary(short parameterDomain, String formatdate, String deploydate, long stime, long etime, long interval, byte metricsType, int[] objectId, short[] domains, byte[] summaryType) throws DataServerException;
    TABLE findMetricsSummary(short parameterDomain, String formatdate, String deploydate, long stime, long etime, long interval, byte metricsType, int[] objectId, short[] domains) throws DataServerException;
}

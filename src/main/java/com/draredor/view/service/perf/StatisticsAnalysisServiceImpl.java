/*
 * Serves performance and error statistics to the view layer by building request objects, sending
 * them to data servers and reshaping the replies. Three paths exist: direct calls to the one
 * server named by sid with TMAP parameters (commands 650 and 726), direct calls with marshalled
 * view-data objects (commands 550 and 733), and multi-domain sessions run through
 * MultiDomainService entries that take a domain-to-oid map instead of a sid. Each session runs in
 * two steps: a create call returns a String key, and repeated reads with that key return chunks
 * flagged by hasNext and progress. The class keeps no fields, so calls share no state here apart
 * from whatever a session key refers to.
 */
package com.draredor.view.service.perf;

import com.draredor.data.command.ApplicationErrorCombinationStatistic;
import com.draredor.data.command.CountForOneApplication;
import com.draredor.data.command.CountForOneErrorType;
import com.draredor.data.command.GetErrorCountForOneApplicationRequest;
import com.draredor.data.command.GetErrorCountForOneErrorTypeRequest;
import com.draredor.data.command.GetErrorCountGroupByDateAndErrorTypeAndApplicationOrderByCountRequest;
import com.draredor.data.command.OidFilter;
import com.draredor.data.def.StatisticGroupingTypeDef;
import com.draredor.data.util.ConvertedList;
import com.draredor.data.viewdata.ApplicationErrorCombinationStatisticFilter;
import com.draredor.data.viewdata.ApplicationStatisticFilter;
import com.draredor.data.viewdata.ApplicationToRemoteCallStatisticFilter;
import com.draredor.data.viewdata.DailyObjectStatisticKey;
import com.draredor.data.viewdata.OTypeOidPairViewData;
import com.draredor.data.viewdata.PartialResponseBySession;
import com.draredor.data.viewdata.RemoteCallStatisticFilter;
import com.draredor.data.viewdata.TimeRangeAndOidFilter;
import com.draredor.data.viewdata.TimeRangeAndOidSupportingSearchRequest;
import com.draredor.data.viewdata.TimeRangeViewData;
import com.draredor.data.viewdata.ViewDataSerializer;
import com.draredor.handler.PacketUtil;
import com.draredor.handler.perf.ExtendedApplicationStatistic;
import com.draredor.handler.perf.ExtendedRemoteCallStatistic;
import com.draredor.view.LogUtil;
import com.draredor.view.core.nio.CommandResponseUtil;
import com.draredor.view.core.nio.DataServerCallFailException;
import com.draredor.view.core.nio.DataServerCommandCaller;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.core.nio.DeprecatedResponsePacket;
import com.draredor.view.service.GroupedStatistic;
import com.draredor.view.service.LimitedList;
import com.draredor.view.service.MultiDomainService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jennifer.def.ErrorTypeDef;
import jennifer.lang.BYTE;
import jennifer.lang.INT;
import jennifer.lang.INTS;
import jennifer.lang.LONG;
import jennifer.lang.SHORT;
import jennifer.lang.STRING;
import jennifer.lang.TABLE;
import jennifer.lang.TMAP;
import jennifer.net.CommandRequest;
import jennifer.net.CommandResponse;

import org.springframework.stereotype.Service;

/**
 * Forwards statistic queries to data servers in two wire formats. One sends TMAP parameters and
 * reads the reply through DeprecatedResponsePacket and PacketUtil. The other sends objects
 * marshalled by ViewDataSerializer and reads the reply through CommandResponse and
 * CommandResponseUtil. Each method must decode with the helper that matches the call it made.
 * Session methods come in pairs: a create step returns a key, and get steps return partial results
 * carrying hasNext and progress.
 */
@Service
public class StatisticsAnalysisServiceImpl implements StatisticsAnalysisService {

    /**
     * Builds a DailyObjectStatisticKey from the type/oid pair, the date string and mxid, and sends
     * it marshalled under command 550, subcode 65, to the server for sid. It is the only use of
     * command 550 in this class, and the result is whatever double array the server marshalled
     * back.
     */
    @Override
    public double[] oneDayStatistic(short sid, int oid, byte otype, String dateString, short mxid) throws DataServerException {
        DailyObjectStatisticKey param = new DailyObjectStatisticKey(new OTypeOidPairViewData(otype, oid), dateString, mxid);

        // The payload is the serialized key object rather than TMAP bytes, so the reply is decoded
        // on the matching view-data side: raw bytes from CommandResponseUtil, then
        // ViewDataSerializer.unmarshall.
        CommandRequest commandRequest = new CommandRequest((short) 550, (byte) 65, ViewDataSerializer.marshall(param));
        CommandResponse res = DataServerCommandCaller.call(sid, commandRequest, 30000);

        // The reply must unmarshal to double[]; any other payload throws ClassCastException.
        return (double[]) ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(res));
    }

    /**
     * Sends the time window, metric id, object type, one oid and a preferred point count as a TMAP
     * under 650/55 and returns the decoded TMAP. The map keys are the wire names the server reads,
     * so renaming a Java parameter does not change the request, but changing a key string does.
     */
    @Override
    public TMAP findPerformanceData(short sid, byte otype, short mxid, int oid, long stime, long etime, int preferDotCount) throws
            DataServerException {
        // Each value is wrapped in the jennifer type matching its Java width: LONG for long, SHORT
        // for short, BYTE for byte and INT for int. The TMAP methods below use the same wrappers.
        TMAP param = new TMAP();
        param.put("stime", new LONG(stime));
        param.put("etime", new LONG(etime));
        param.put("mxid", new SHORT(mxid));
        param.put("otype", new BYTE(otype));
        param.put("oid", new INT(oid));
        param.put("preferDotCount", new INT(preferDotCount));

        // Every TMAP-based method here except crud sends command 650 and differs only in the byte
        // subcode and the keys it puts. Subcode 55 belongs to this method alone.
        CommandRequest commandRequest = new CommandRequest((short) 650, (byte) 55, param.toBytes());
        // This call waits 60000, twice the 30000 used by the other calls in this class.
        DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 60000);

        // callResponsePacket returns a DeprecatedResponsePacket, so the reply is decoded with
        // PacketUtil. CommandResponseUtil is used only for replies obtained through call.
        return PacketUtil.getDataAsTMAP(res);
    }

    /**
     * Sends a time window, object type, oid array and search key under command 726, subcode 1, the
     * only command 726 in this class. Unlike the 650 methods, it builds the request from TMAP
     * bytes but sends it with call and decodes the reply with CommandResponseUtil.
     */
    @Override
    public TMAP crud(short sid, long stime, long etime, byte otype, int[] oid, String searchKey) throws DataServerException {
        TMAP param = new TMAP();
        param.put("stime", new LONG(stime));
        param.put("etime", new LONG(etime));
        param.put("otype", new BYTE(otype));
        // The int array goes out as one INTS value under the key oids, while the Java parameter is
        // named oid.
        param.put("oids", new INTS(oid));
        param.put("searchKeyOrEmpty", new STRING(searchKey));

        CommandRequest commandRequest = new CommandRequest((short) 726, (byte) 1, param.toBytes());
        CommandResponse res;
        // Only DataServerCallFailException is caught here. Any other exception from the call or
        // from decoding propagates to the caller.
        try {
            res = DataServerCommandCaller.call(sid, commandRequest, 30000);
            // A null response yields null instead of a TMAP. Callers must handle a null result
            // both here and after a logged call failure.
            return res != null ? CommandResponseUtil.getDataAsTMAP(res) : null;
        } catch (DataServerCallFailException e) {
            // The exception is logged and swallowed, so its cause survives only in the log and not
            // in the return value.
            LogUtil.error(e);
            return null;
        }
    }

    /**
     * Sends a time window, object type and a single oid under 650/11 and returns the reply as a
     * TMAP. The timestamps go out as LONG values under stime and etime.
     */
    @Override
    public TMAP browser(short sid, long stime, long etime, byte otype, int oid) throws DataServerException {
        TMAP param = new TMAP();
        param.put("stime", new LONG(stime));
        param.put("etime", new LONG(etime));
        param.put("otype", new BYTE(otype));
        param.put("oid", new INT(oid));

        CommandRequest commandRequest = new CommandRequest((short) 650, (byte) 11, param.toBytes());
        DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);

        return PacketUtil.getDataAsTMAP(res);
    }

    /**
     * Works like browser, but the range is two date strings sent as STRING under sdate and edate,
     * with subcode 12. The strings are passed through without any parsing or validation here.
     */
    @Override
    public TMAP visitDay(short sid, String sdate, String edate, byte otype, int oid) throws DataServerException {
        TMAP param = new TMAP();
        param.put("sdate", new STRING(sdate));
        param.put("edate", new STRING(edate));
        param.put("otype", new BYTE(otype));
        param.put("oid", new INT(oid));

        CommandRequest commandRequest = new CommandRequest((short) 650, (byte) 12, param.toBytes());
        DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);

        return PacketUtil.getDataAsTMAP(res);
    }

    /**
     * Takes the same four parameters as visitDay and puts the same keys. It differs only in the
     * subcode, 11 instead of 12.
     */
    @Override
    public TMAP hitDay(short sid, String sdate, String edate, byte otype, int oid) throws DataServerException {
        TMAP param = new TMAP();

        param.put("sdate", new STRING(sdate));
        param.put("edate", new STRING(edate));
        param.put("otype", new BYTE(otype));
        param.put("oid", new INT(oid));

        CommandRequest commandRequest = new CommandRequest((short) 650, (byte) 11, param.toBytes());
        DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);

        return PacketUtil.getDataAsTMAP(res);
    }

    /**
     * First of three time-window queries (application 21, sql 22, txcall 23) that share one
     * parameter set: window, object type and oid array. Each decodes the reply as a TABLE with
     * PacketUtil.getDataAsTABLE rather than as a TMAP.
     */
    @Override
    public TABLE application(short sid, long stime, long etime, byte otype, int[] oids) throws DataServerException {
        TMAP param = new TMAP();
        param.put("stime", new LONG(stime));
        param.put("etime", new LONG(etime));
        param.put("otype", new BYTE(otype));
        param.put("oids", new INTS(oids));

        CommandRequest commandRequest = new CommandRequest((short) 650, (byte) 21, param.toBytes());
        DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);

        return PacketUtil.getDataAsTABLE(res);
    }

    /**
     * Same parameters and TABLE decoding as application, sent under subcode 22.
     */
    @Override
    public TABLE sql(short sid, long stime, long etime, byte otype, int[] oids) throws DataServerException {
        TMAP param = new TMAP();
        param.put("stime", new LONG(stime));
        param.put("etime", new LONG(etime));
        param.put("otype", new BYTE(otype));
        param.put("oids", new INTS(oids));

        CommandRequest commandRequest = new CommandRequest((short) 650, (byte) 22, param.toBytes());
        DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);

        return PacketUtil.getDataAsTABLE(res);
    }

    /**
     * Same parameters and TABLE decoding as application, sent under subcode 23.
     */
    @Override
    public TABLE txcall(short sid, long stime, long etime, byte otype, int[] oids) throws DataServerException {
        TMAP param = new TMAP();
        param.put("stime", new LONG(stime));
        param.put("etime", new LONG(etime));
        param.put("otype", new BYTE(otype));
        param.put("oids", new INTS(oids));

        CommandRequest commandRequest = new CommandRequest((short) 650, (byte) 23, param.toBytes());
        DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);

        return PacketUtil.getDataAsTABLE(res);
    }

    /**
     * First of the single-date variants (applicationHour 24, sqlHour 26, txcallHour 28). A date
     * string replaces the time window, and an INT hash is sent next to the object type and the oid
     * array. The reply is decoded as a TABLE.
     */
    @Override
    public TABLE applicationHour(short sid, String date, int hash, byte otype, int[] oids) throws DataServerException {
        TMAP param = new TMAP();
        param.put("date", new STRING(date));
        param.put("hash", new INT(hash));
        param.put("otype", new BYTE(otype));
        param.put("oids", new INTS(oids));

        CommandRequest commandRequest = new CommandRequest((short) 650, (byte) 24, param.toBytes());
        DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);

        return PacketUtil.getDataAsTABLE(res);
    }

    /**
     * First of the date-range variants (applicationDays 25, sqlDays 27, txcallDays 29). sdate and
     * edate replace the single date, and the hash, object type and oids are the same as in the
     * single-date methods.
     */
    @Override
    public TABLE applicationDays(short sid, String sdate, String edate, int hash, byte otype, int[] oids) throws DataServerException {
        TMAP param = new TMAP();
        param.put("sdate", new STRING(sdate));
        param.put("edate", new STRING(edate));
        param.put("hash", new INT(hash));
        param.put("otype", new BYTE(otype));
        param.put("oids", new INTS(oids));

        CommandRequest commandRequest = new CommandRequest((short) 650, (byte) 25, param.toBytes());
        DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);

        return PacketUtil.getDataAsTABLE(res);
    }

    /**
     * Same parameters as applicationHour, sent under subcode 26.
     */
    @Override
    public TABLE sqlHour(short sid, String date, int hash, byte otype, int[] oids) throws DataServerException {
        TMAP param = new TMAP();
        param.put("date", new STRING(date));
        param.put("hash", new INT(hash));
        param.put("otype", new BYTE(otype));
        param.put("oids", new INTS(oids));

        CommandRequest commandRequest = new CommandRequest((short) 650, (byte) 26, param.toBytes());
        DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);

        return PacketUtil.getDataAsTABLE(res);
    }

    /**
     * Same parameters as applicationDays, sent under subcode 27.
     */
    @Override
    public TABLE sqlDays(short sid, String sdate, String edate, int hash, byte otype, int[] oids) throws DataServerException {
        TMAP param = new TMAP();
        param.put("sdate", new STRING(sdate));
        param.put("edate", new STRING(edate));
        param.put("hash", new INT(hash));
        param.put("otype", new BYTE(otype));
        param.put("oids", new INTS(oids));

        CommandRequest commandRequest = new CommandRequest((short) 650, (byte) 27, param.toBytes());
        DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);

        return PacketUtil.getDataAsTABLE(res);
    }

    /**
     * Same parameters as applicationHour, sent under subcode 28.
     */
    @Override
    public TABLE txcallHour(short sid, String date, int hash, byte otype, int[] oids) throws DataServerException {
        TMAP param = new TMAP();
        param.put("date", new STRING(date));
        param.put("hash", new INT(hash));
        param.put("otype", new BYTE(otype));
        param.put("oids", new INTS(oids));

        CommandRequest commandRequest = new CommandRequest((short) 650, (byte) 28, param.toBytes());
        DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);

        return PacketUtil.getDataAsTABLE(res);
    }

    /**
     * Same parameters as applicationDays, sent under subcode 29.
     */
    @Override
    public TABLE txcallDays(short sid, String sdate, String edate, int hash, byte otype, int[] oids) throws DataServerException {
        TMAP param = new TMAP();
        param.put("sdate", new STRING(sdate));
        param.put("edate", new STRING(edate));
        param.put("hash", new INT(hash));
        param.put("otype", new BYTE(otype));
        param.put("oids", new INTS(oids));

        CommandRequest commandRequest = new CommandRequest((short) 650, (byte) 29, param.toBytes());
        DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);

        return PacketUtil.getDataAsTABLE(res);
    }

    /**
     * Sends a window, a name string, a service type and a hash under 650/40, with no oids at all,
     * and returns the reply as a TABLE.
     */
    @Override
    public TABLE nameList(short sid, long stime, long etime, String name, byte serviceType, int hash) throws DataServerException {
        TMAP param = new TMAP();
        param.put("stime", new LONG(stime));
        param.put("etime", new LONG(etime));
        param.put("name", new STRING(name));
        // The wire key is serviceDBType although the parameter is serviceType. The server matches
        // on the string, so this key has to stay as written.
        param.put("serviceDBType", new BYTE(serviceType));
        param.put("hash", new INT(hash));

        CommandRequest commandRequest = new CommandRequest((short) 650, (byte) 40, param.toBytes());
        DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);

        return PacketUtil.getDataAsTABLE(res);
    }

    /**
     * Opens a paged error-count session on the data server for sid with command 733/3. Pass the
     * returned key to getErrorCountGroupByTypeBySession with the same sid, because that server
     * issued it.
     */
    @Override
    public String createGetErrorCountGroupByTypeSession(short sid, byte otype, long stime, long etime, int[] oids) throws DataServerException {
        TimeRangeViewData timeRange = new TimeRangeViewData(stime, etime);
        // The filter covers exactly one domain, sid, with its deduplicated oids. singletonMap
        // yields an immutable map.
        Map<Short, Set<Integer>> domainOidPairs = Collections.singletonMap(sid, getOidSet(oids));
        // The same TimeRangeAndOidFilter type is built by the multi-domain session methods below;
        // here its map has exactly one entry.
        TimeRangeAndOidFilter params = new TimeRangeAndOidFilter(timeRange, otype, domainOidPairs);

        CommandRequest req = new CommandRequest((short) 733, (byte) 3, ViewDataSerializer.marshall(params));
        CommandResponse res = DataServerCommandCaller.call(sid, req, 30000);

        // The reply must unmarshal to a String key; the same holds for every create step that
        // casts this way.
        String sessionKey = (String) ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(res));

        return sessionKey;
    }

    /**
     * Reads the next chunk of a session opened with 733/3. The map holds hasNext, progress, and
     * the converted list sorted by count, highest first.
     */
    @Override
    public Map<String, Object> getErrorCountGroupByTypeBySession(short sid, String key) throws DataServerException {
        CommandRequest req = new CommandRequest((short) 733, (byte) 4, ViewDataSerializer.marshall(key));
        CommandResponse res = DataServerCommandCaller.call(sid, req, 30000);

        // Generic types are erased at runtime, so this cast checks only for
        // PartialResponseBySession. A list of another element type would surface later as a
        // ClassCastException inside convertToMapForErrorCount.
        @SuppressWarnings("unchecked")
        PartialResponseBySession<List<CountForOneErrorType>> data = (PartialResponseBySession<List<CountForOneErrorType>>) ViewDataSerializer
                .unmarshall(CommandResponseUtil.getDataAsBytes(res));

        // The result is a plain map with three keys, hasNext, progress and list, which callers
        // read by string. The other two 733 error-count readers build the same three keys.
        Map<String, Object> result = new HashMap<String, Object>();

        // hasNext and progress are copied as the server sent them. Nothing here tracks the
        // session, so the caller decides when to stop polling.
        result.put("hasNext", data.hasNext);
        result.put("progress", data.progress);
        // convertToMapForErrorCount iterates its argument, so this path requires partialData to be
        // non-null.
        result.put("list", convertToMapForErrorCount(data.partialData));

        return result;
    }

    /**
     * Pairs with getErrorCountGroupForOneTypeBySession: 733/5 creates the session and 733/6 reads
     * it on the same sid.
     */
    @Override
    public String createGetErrorCountForOneTypeSession(short sid, byte otype, long stime, long etime, int[] oids, short errorType) throws
            DataServerException {
        // Unlike 733/3, the oids go into an OidFilter with no domain key. The target domain is
        // given only by the sid the request is sent to.
        TimeRangeViewData timeRange = new TimeRangeViewData(stime, etime);
        OidFilter oidList = new OidFilter(otype, getOidSet(oids));
        // The short error type code travels alongside the time window and the oid filter.
        GetErrorCountForOneErrorTypeRequest params = new GetErrorCountForOneErrorTypeRequest(timeRange, oidList, errorType);

        CommandRequest req = new CommandRequest((short) 733, (byte) 5, ViewDataSerializer.marshall(params));
        CommandResponse res = DataServerCommandCaller.call(sid, req, 30000);

        String sessionKey = (String) ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(res));

        return sessionKey;
    }

    /**
     * Reads chunks of a 733/5 session under 733/6. The rows are CountForOneApplication objects
     * returned in server order, with no sorting or name lookup, unlike the two
     * CountForOneErrorType readers.
     */
    @Override
    public Map<String, Object> getErrorCountGroupForOneTypeBySession(short sid, String key) throws DataServerException {
        CommandRequest req = new CommandRequest((short) 733, (byte) 6, ViewDataSerializer.marshall(key));
        CommandResponse res = DataServerCommandCaller.call(sid, req, 30000);

        @SuppressWarnings("unchecked")
        PartialResponseBySession<List<CountForOneApplication>> data = (PartialResponseBySession<List<CountForOneApplication>>) ViewDataSerializer
                .unmarshall(CommandResponseUtil.getDataAsBytes(res));

        Map<String, Object> result = new HashMap<String, Object>();

        result.put("hasNext", data.hasNext);
        result.put("progress", data.progress);
        // A null partial list becomes an empty list, so callers always find a list under "list".
        result.put("list", (data.partialData != null) ? data.partialData : Collections.<CountForOneApplication>emptyList());

        return result;
    }

    /**
     * Pairs with getErrorCountForOneApplicationBySession: 733/1 creates the session and 733/2
     * reads it on the same sid.
     */
    @Override
    public String createGetErrorCountForOneApplicationSession(short sid, byte otype, long stime, long etime, int[] oids, int applHash) throws
            DataServerException {
        TimeRangeViewData timeRange = new TimeRangeViewData(stime, etime);
        OidFilter oidList = new OidFilter(otype, getOidSet(oids));
        GetErrorCountForOneApplicationRequest params = new GetErrorCountForOneApplicationRequest(timeRange, oidList, applHash);

        CommandRequest req = new CommandRequest((short) 733, (byte) 1, ViewDataSerializer.marshall(params));
        CommandResponse res = DataServerCommandCaller.call(sid, req, 30000);

        String sessionKey = (String) ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(res));

        return sessionKey;
    }

    /**
     * Reads 733/2 chunks. The rows have the same CountForOneErrorType shape as the 733/4 rows, so
     * they go through the same conversion, name lookup and descending sort.
     */
    @Override
    public Map<String, Object> getErrorCountForOneApplicationBySession(short sid, String key) throws DataServerException {
        CommandRequest req = new CommandRequest((short) 733, (byte) 2, ViewDataSerializer.marshall(key));
        CommandResponse res = DataServerCommandCaller.call(sid, req, 30000);

        @SuppressWarnings("unchecked")
        PartialResponseBySession<List<CountForOneErrorType>> data = (PartialResponseBySession<List<CountForOneErrorType>>) ViewDataSerializer
                .unmarshall(CommandResponseUtil.getDataAsBytes(res));

        Map<String, Object> result = new HashMap<String, Object>();

        result.put("hasNext", data.hasNext);
        result.put("progress", data.progress);
        // As in the by-type variant, partialData must not be null here because it is iterated.
        result.put("list", convertToMapForErrorCount(data.partialData));

        return result;
    }

    /**
     * Pairs with the 733/8 reader below on the same sid. topn is sent as the count limit. opStime
     * and opEtime form a second range sent alongside the main time range.
     */
    @Override
    public String createGetErrorCountGroupByDateAndErrorTypeAndApplicationOrderByCountSession(short sid, byte otype, int[] oids, long stime,
            long etime, long opStime, long opEtime, int topn, List<Map<Short, Integer>> errorTypeWithApplicationNameKeyFilterOrEmptyMap) throws DataServerException {
        TimeRangeViewData timeRange = new TimeRangeViewData(stime, etime);
        OidFilter oidList = new OidFilter(otype, getOidSet(oids));
        // The second range is built as its own TimeRangeViewData and placed after the oid filter
        // in the request. Its bounds are not checked against stime and etime here.
        TimeRangeViewData runningHourRange = new TimeRangeViewData(opStime, opEtime);
        // The filter list is handed to the request as given; nothing here checks it for null or
        // emptiness.
        GetErrorCountGroupByDateAndErrorTypeAndApplicationOrderByCountRequest params = new GetErrorCountGroupByDateAndErrorTypeAndApplicationOrderByCountRequest(
                timeRange, oidList, runningHourRange, topn, errorTypeWithApplicationNameKeyFilterOrEmptyMap);

        CommandRequest req = new CommandRequest((short) 733,
                                                (byte) 7,
                                                ViewDataSerializer.marshall(params));
        CommandResponse res = DataServerCommandCaller.call(sid, req, 30000);

        String sessionKey = (String) ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(res));

        return sessionKey;
    }

    /**
     * Reads 733/8 chunks. partialData is a three-level map keyed by Long, then Short, then
     * Integer, ending in CountForOneApplication, and the unchecked cast verifies only the outer
     * PartialResponseBySession type.
     */
    @Override
    public Map<String, Object> getErrorCountGroupByDateAndErrorTypeAndApplicationOrderByCountSession(short sid, String key) throws
            DataServerException {
        CommandRequest req = new CommandRequest((short) 733,
                                                (byte) 8,
                                                ViewDataSerializer.marshall(key));
        CommandResponse res = DataServerCommandCaller.call(sid, req, 30000);

        @SuppressWarnings("unchecked")
        PartialResponseBySession<Map<Long, Map<Short, Map<Integer, CountForOneApplication>>>> data = (PartialResponseBySession<Map<Long, Map<Short, Map<Integer, CountForOneApplication>>>>) ViewDataSerializer
                .unmarshall(CommandResponseUtil.getDataAsBytes(res));

        Map<String, Object> result = new HashMap<String, Object>();

        result.put("hasNext", data.hasNext);
        result.put("progress", data.progress);
        // The nested map from the data server is returned as is, with no conversion and no null
        // substitution.
        result.put("list", data.partialData);

        return result;
    }

    /**
     * The filter may span several domains here, unlike the single-sid error sessions above.
     * MultiDomainService creates and reads the session, so no sid is passed.
     */
    @Override
    public String getSessionKeyForApplication(Map<Short, Set<Integer>> domainToOids, long stime, long etime, byte otype, int hash, StatisticGroupingTypeDef groupingType) throws DataServerException {
        // The caller supplies the full domain-to-oid map, so one session can span several domains.
        // The oids already arrive as sets, so no getOidSet step is needed.
        TimeRangeAndOidFilter timeRangeAndOidFilter = new TimeRangeAndOidFilter(new TimeRangeViewData(stime, etime), otype, domainToOids);
        ApplicationStatisticFilter filter = new ApplicationStatisticFilter(hash, groupingType);
        // getApplicationWithSessionKey reads the returned key back through this same
        // GET_APPLICATION_STATISTIC entry.
        return MultiDomainService.GET_APPLICATION_STATISTIC.createSession(
                new TimeRangeAndOidSupportingSearchRequest<ApplicationStatisticFilter>(filter,
                        timeRangeAndOidFilter)
        );
    }

    /**
     * Flattens each grouped application row of one chunk into a map with twenty keys, keeping the
     * row order of the LimitedList.
     */
    @Override
    public PartialResponseBySession<List<Map<String, Object>>> getApplicationWithSessionKey(String sessionKey) throws DataServerException {
        PartialResponseBySession<LimitedList<GroupedStatistic<String, ExtendedApplicationStatistic>>> data =
                MultiDomainService.GET_APPLICATION_STATISTIC.get(sessionKey);
        // A new list is built for each chunk and rows from earlier chunks are not carried over, so
        // callers merge chunks themselves.
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        // partialData must be non-null, because its list is iterated directly.
        for (GroupedStatistic<String, ExtendedApplicationStatistic> row : data.partialData.list) {
            Map<String, Object> map = new HashMap<String, Object>();

            // Raw counters come from row.statistic.original, while averages and the standard
            // deviation come from the extended statistic's OrN1 fields. Key names differ from
            // field names: for example, errCount holds failureCount and slowCount holds
            // badResponseCount.
            map.put("serviceHash", row.statistic.original.applicationNameKey);
            map.put("name", row.group);
            map.put("count", row.statistic.original.callCount);
            map.put("averageResponseTime", row.statistic.responseTimeOrN1);
            map.put("errCount", row.statistic.original.failureCount);
            map.put("slowCount", row.statistic.original.badResponseCount);
            map.put("averageSqlCount", row.statistic.sqlCountPerTransactionOrN1);
            map.put("averageSqlTime", row.statistic.sqlTimePerTransactionOrN1);
            map.put("sqlSum", row.statistic.original.sqlTimeSum);
            // The txcall keys carry the external-call figures. averageTxcallCount and
            // averageTxcallTime come from the per-transaction external-call fields, and txcallSum
            // comes from externalCallTimeSum.
            map.put("averageTxcallCount", row.statistic.externalCallCountPerTransactionOrN1);
            map.put("averageTxcallTime", row.statistic.externalCallTimePerTransactionOrN1);
            map.put("txcallSum", row.statistic.original.externalCallTimeSum);
            map.put("averageFetchTime", row.statistic.fetchTimePerTransactionOrN1);
            map.put("averageFrontEndTime", row.statistic.frontEndTimePerTransactionOrN1);
            map.put("averageFrontEndNetworkTime", row.statistic.frontEndNetworkTimePerTransactionOrN1);
            map.put("averageCpuTime", row.statistic.cpuTimePerTransactionOrN1);
            map.put("frontEndMeasureCount", row.statistic.original.frontEndMeasureCount);
            map.put("averageMethodTime", row.statistic.methodTimePerTransactionOrN1);
            map.put("maxResponseTime", row.statistic.original.maxResponseTime);
            map.put("responseTimeStandardDeviation", row.statistic.responseTimeStandardDeviationOrN1);
            list.add(map);
        }
        // hasNext and progress pass through unchanged, so the caller keeps polling with the same
        // key.
        return new PartialResponseBySession<List<Map<String, Object>>>(data.hasNext, data.progress, list);
    }

    @Override
    public String getSessionKeyForSQL(Map<Short, Set<Integer>> domainToOids, long stime, long etime, byte otype, int hash, StatisticGroupingTypeDef groupingType) throws DataServerException {
        TimeRangeAndOidFilter timeRangeAndOidFilter = new TimeRangeAndOidFilter(new TimeRangeViewData(stime, etime), otype, domainToOids);
        // The same RemoteCallStatisticFilter shape is used for external calls. Only the
        // MultiDomainService entry chosen below separates SQL from external calls.
        RemoteCallStatisticFilter filter = new RemoteCallStatisticFilter(hash, groupingType);
        return MultiDomainService.GET_SQL_STATISTIC.createSession(
                new TimeRangeAndOidSupportingSearchRequest<RemoteCallStatisticFilter>(filter, timeRangeAndOidFilter)
        );
    }

    /**
     * Reads one chunk from GET_SQL_STATISTIC and maps each row through the shared
     * GroupedSqlStatisticToMap converter, not the local convertToMapForRemoteCallData.
     * data.partialData.list is dereferenced before conversion, so a null partialData throws
     * NullPointerException.
     */
    @Override
    public PartialResponseBySession<List<Map<String, Object>>> getSQLWithSessionKey(String sessionKey) throws DataServerException {
        PartialResponseBySession<LimitedList<GroupedStatistic<String, ExtendedRemoteCallStatistic>>> data =
                MultiDomainService.GET_SQL_STATISTIC.get(sessionKey);
        // SQL rows are converted with GroupedSqlStatisticToMap; the external-call readers use
        // GroupedExternalCallStatisticToMap.
        List<Map<String, Object>> convertedList = ConvertedList.create(data.partialData.list, GroupedSqlStatisticToMap.INSTANCE);
        return new PartialResponseBySession<List<Map<String, Object>>>(data.hasNext, data.progress, convertedList);
    }

    /**
     * Opens a combination session listing the remote calls of one application: the application key
     * is fixed, the remote-call slot is 0, and rows are grouped by remote-call name.
     */
    public String getSessionKeyForSQLByApplication(Map<Short, Set<Integer>> domainToOids, long startTime, long endTime, byte otype, int applicationNameKey) throws DataServerException {
        TimeRangeAndOidFilter timeRangeAndOidFilter = new TimeRangeAndOidFilter(new TimeRangeViewData(startTime, endTime), otype, domainToOids);
        // Same filter shape as getSessionKeyForApplicationDetail, read here only through the SQL
        // combination service.
        ApplicationToRemoteCallStatisticFilter filter = new ApplicationToRemoteCallStatisticFilter(applicationNameKey, 0, StatisticGroupingTypeDef.REMOTE_CALL_NAME);
        return MultiDomainService.GET_APPLICATION_SQL_COMBINATION_STATISTIC.createSession(
                new TimeRangeAndOidSupportingSearchRequest<ApplicationToRemoteCallStatisticFilter>(filter, timeRangeAndOidFilter));
    }

    /**
     * Reads the session created by getSessionKeyForSQLByApplication. The same combination entry
     * backs getSQLDetailWithSessionKey and stype 2 of getApplicationDetailWithSessionKey, but rows
     * here go through GroupedSqlStatisticToMap.
     */
    public PartialResponseBySession<List<Map<String, Object>>> getSQLByApplicationWithSessionKey(String sessionKey) throws DataServerException {
        PartialResponseBySession<LimitedList<GroupedStatistic<String, ExtendedRemoteCallStatistic>>> data =
                MultiDomainService.GET_APPLICATION_SQL_COMBINATION_STATISTIC.get(sessionKey);
        List<Map<String, Object>> convertedList = ConvertedList.create(data.partialData.list, GroupedSqlStatisticToMap.INSTANCE);
        return new PartialResponseBySession<List<Map<String, Object>>>(data.hasNext, data.progress, convertedList);
    }

    /**
     * Opens the inverse combination session, listing the applications that used one SQL key. Read
     * it with getSqlPerApplicationWithSessionKey.
     */
    public String getSessionKeyForSqlPerApplication(Map<Short, Set<Integer>> domainToOids, long startTime, long endTime, byte otype, int sqlNameKey) throws DataServerException {
        TimeRangeAndOidFilter timeRangeAndOidFilter = new TimeRangeAndOidFilter(new TimeRangeViewData(startTime, endTime), otype, domainToOids);
        // Application slot is 0 and the SQL key is fixed, with rows grouped by application name.
        ApplicationToRemoteCallStatisticFilter filter = new ApplicationToRemoteCallStatisticFilter(0, sqlNameKey, StatisticGroupingTypeDef.APPLICATION_NAME);
        return MultiDomainService.GET_APPLICATION_SQL_COMBINATION_STATISTIC.createSession(
                new TimeRangeAndOidSupportingSearchRequest<ApplicationToRemoteCallStatisticFilter>(filter, timeRangeAndOidFilter));
    }

    /**
     * Uses the same entry and converter as getSQLByApplicationWithSessionKey. Only the filter
     * given at creation makes the rows per application.
     */
    public PartialResponseBySession<List<Map<String, Object>>> getSqlPerApplicationWithSessionKey(String sessionKey) throws DataServerException {
        PartialResponseBySession<LimitedList<GroupedStatistic<String, ExtendedRemoteCallStatistic>>> data =
                MultiDomainService.GET_APPLICATION_SQL_COMBINATION_STATISTIC.get(sessionKey);
        List<Map<String, Object>> convertedList = ConvertedList.create(data.partialData.list, GroupedSqlStatisticToMap.INSTANCE);
        return new PartialResponseBySession<List<Map<String, Object>>>(data.hasNext, data.progress, convertedList);
    }

    /**
     * External-call counterpart of getSessionKeyForSQL, created on GET_EXTERNAL_CALL_STATISTIC.
     * Read it with getExternalCallWithSessionKey.
     */
    @Override
    public String getSessionKeyForExternalCall(Map<Short, Set<Integer>> domainToOids, long stime, long etime, byte otype, int hash, StatisticGroupingTypeDef groupingType) throws DataServerException {
        TimeRangeAndOidFilter timeRangeAndOidFilter = new TimeRangeAndOidFilter(new TimeRangeViewData(stime, etime), otype, domainToOids);
        RemoteCallStatisticFilter filter = new RemoteCallStatisticFilter(hash, groupingType);
        return MultiDomainService.GET_EXTERNAL_CALL_STATISTIC.createSession(
                new TimeRangeAndOidSupportingSearchRequest<RemoteCallStatisticFilter>(filter, timeRangeAndOidFilter));
    }

    /**
     * Reads one chunk and maps each row with GroupedExternalCallStatisticToMap. hasNext and
     * progress pass through unchanged.
     */
    @Override
    public PartialResponseBySession<List<Map<String, Object>>> getExternalCallWithSessionKey(String sessionKey) throws DataServerException {
        PartialResponseBySession<LimitedList<GroupedStatistic<String, ExtendedRemoteCallStatistic>>> data =
                MultiDomainService.GET_EXTERNAL_CALL_STATISTIC.get(sessionKey);
        List<Map<String, Object>> convertedList = ConvertedList.create(data.partialData.list, GroupedExternalCallStatisticToMap.INSTANCE);
        return new PartialResponseBySession<List<Map<String, Object>>>(data.hasNext, data.progress, convertedList);
    }

    /**
     * External-call counterpart of getSessionKeyForSQLByApplication: the application key is fixed,
     * the remote-call slot is 0, and rows are grouped by remote-call name on the external-call
     * combination entry.
     */
    public String getSessionKeyForExternalCallByApplication(Map<Short, Set<Integer>> domainToOids, long startTime, long endTime, byte otype, int applicationNameKey) throws DataServerException {
        TimeRangeAndOidFilter timeRangeAndOidFilter = new TimeRangeAndOidFilter(new TimeRangeViewData(startTime, endTime), otype, domainToOids);
        ApplicationToRemoteCallStatisticFilter filter = new ApplicationToRemoteCallStatisticFilter(applicationNameKey, 0, StatisticGroupingTypeDef.REMOTE_CALL_NAME);
        return MultiDomainService.GET_APPLICATION_EXTERNALCALL_COMBINATION_STATISTIC.createSession(
                new TimeRangeAndOidSupportingSearchRequest<ApplicationToRemoteCallStatisticFilter>(filter, timeRangeAndOidFilter));
    }

    /**
     * Reads the session created by getSessionKeyForExternalCallByApplication, using the
     * external-call converter.
     */
    public PartialResponseBySession<List<Map<String, Object>>> getExternalCallByApplicationWithSessionKey(String sessionKey) throws DataServerException {
        PartialResponseBySession<LimitedList<GroupedStatistic<String, ExtendedRemoteCallStatistic>>> data =
                MultiDomainService.GET_APPLICATION_EXTERNALCALL_COMBINATION_STATISTIC.get(sessionKey);
        List<Map<String, Object>> convertedList = ConvertedList.create(data.partialData.list, GroupedExternalCallStatisticToMap.INSTANCE);
        return new PartialResponseBySession<List<Map<String, Object>>>(data.hasNext, data.progress, convertedList);
    }

    /**
     * External-call counterpart of getSessionKeyForSqlPerApplication: the application slot is 0,
     * the external-call key is fixed, and rows are grouped by application name.
     */
    public String getSessionKeyForExternalCallPerApplication(Map<Short, Set<Integer>> domainToOids, long startTime, long endTime, byte otype, int externalCallNameKey) throws DataServerException {
        TimeRangeAndOidFilter timeRangeAndOidFilter = new TimeRangeAndOidFilter(new TimeRangeViewData(startTime, endTime), otype, domainToOids);
        ApplicationToRemoteCallStatisticFilter filter = new ApplicationToRemoteCallStatisticFilter(0, externalCallNameKey, StatisticGroupingTypeDef.APPLICATION_NAME);
        return MultiDomainService.GET_APPLICATION_EXTERNALCALL_COMBINATION_STATISTIC.createSession(
                new TimeRangeAndOidSupportingSearchRequest<ApplicationToRemoteCallStatisticFilter>(filter, timeRangeAndOidFilter));
    }

    /**
     * Reads the session created by getSessionKeyForExternalCallPerApplication, with the same
     * converter as the by-application reader.
     */
    public PartialResponseBySession<List<Map<String, Object>>> getExternalCallPerApplicationWithSessionKey(String sessionKey) throws DataServerException {
        PartialResponseBySession<LimitedList<GroupedStatistic<String, ExtendedRemoteCallStatistic>>> data =
                MultiDomainService.GET_APPLICATION_EXTERNALCALL_COMBINATION_STATISTIC.get(sessionKey);
        List<Map<String, Object>> convertedList = ConvertedList.create(data.partialData.list, GroupedExternalCallStatisticToMap.INSTANCE);
        return new PartialResponseBySession<List<Map<String, Object>>>(data.hasNext, data.progress, convertedList);
    }

    /**
     * Creates the error session through getSessionKeyForErrorByGroupingType.
     * getErrorWithSessionKey reads it back.
     */
    @Override
    public String getSessionKeyForError(Map<Short, Set<Integer>> domainToOids, long stime, long etime, byte otype, StatisticGroupingTypeDef groupingType, short type) throws DataServerException {
        // The helper takes the error type before the grouping, so the last two arguments are
        // swapped relative to this method's signature.
        return getSessionKeyForErrorByGroupingType(domainToOids, stime, etime, otype, type, groupingType);
    }

    /**
     * Delegates to getErrorByGroupingTypeWithSessionKey, so its rows carry type, count and name
     * and match keys created by getSessionKeyForError.
     */
    @Override
    public PartialResponseBySession<List<Map<String, Object>>> getErrorWithSessionKey(String sessionKey) throws DataServerException {
        return getErrorByGroupingTypeWithSessionKey(sessionKey);
    }

    /**
     * Pair this with getApplicationDetailWithSessionKey and pass the same stype to both. Here,
     * hash becomes the application key of the filter.
     */
    @Override
    public String getSessionKeyForApplicationDetail(Map<Short, Set<Integer>> domainToOids, long stime, long etime, byte otype, int hash, byte stype) throws DataServerException {

        TimeRangeAndOidFilter timeRangeAndOidFilter = new TimeRangeAndOidFilter(new TimeRangeViewData(stime, etime), otype, domainToOids);
        // The application key is fixed and the remote-call key slot is 0, with rows grouped by
        // remote-call name. The same request object serves whichever service is chosen below.
        ApplicationToRemoteCallStatisticFilter filter = new ApplicationToRemoteCallStatisticFilter(hash, 0, StatisticGroupingTypeDef.REMOTE_CALL_NAME);
        TimeRangeAndOidSupportingSearchRequest<ApplicationToRemoteCallStatisticFilter> searchRequest =
                new TimeRangeAndOidSupportingSearchRequest<ApplicationToRemoteCallStatisticFilter>(filter, timeRangeAndOidFilter);
        // Only stype 2 and 3 open a session. Any other value returns null without contacting a
        // data server, so callers must check for null.
        if (stype == 2) {
            return MultiDomainService.GET_APPLICATION_SQL_COMBINATION_STATISTIC.createSession(searchRequest);
        } else if (stype == 3) {
            return MultiDomainService.GET_APPLICATION_EXTERNALCALL_COMBINATION_STATISTIC.createSession(searchRequest);
        }
        return null;
    }

    /**
     * Reads one chunk of the detail session and converts every row with
     * convertToMapForRemoteCallData, labeling each row with the stype passed in.
     */
    @Override
    public PartialResponseBySession<List<Map<String, Object>>> getApplicationDetailWithSessionKey(String sessionKey, byte stype) throws DataServerException {
        PartialResponseBySession<LimitedList<GroupedStatistic<String, ExtendedRemoteCallStatistic>>> data = null;
        // Pass the same stype used when the key was created, because 2 and 3 read from different
        // session services. Any other value leaves data null, and the method returns null.
        if (stype == 2) {
            data = MultiDomainService.GET_APPLICATION_SQL_COMBINATION_STATISTIC.get(sessionKey);
        } else if (stype == 3){
            data = MultiDomainService.GET_APPLICATION_EXTERNALCALL_COMBINATION_STATISTIC.get(sessionKey);
        }
        // A null returned by either get call also reaches the else branch. A null result can
        // therefore mean an unsupported stype or a null from the service.
        if (data != null) {
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (GroupedStatistic<String, ExtendedRemoteCallStatistic> row : data.partialData.list) {
                // The stype argument is copied into each row's "type" field; it is not read from
                // the statistic.
                list.add(convertToMapForRemoteCallData(row.group, row.statistic, stype));
            }
            // Rows are rebuilt with the stype given, so the same key read with a different valid
            // stype is labeled differently.
            return new PartialResponseBySession<List<Map<String, Object>>>(data.hasNext, data.progress, list);
        } else
            return null;
    }

    /**
     * Pair this with getSQLDetailWithSessionKey. Here, hash is the remote-call key, not an
     * application key as in getSessionKeyForApplicationDetail.
     */
    @Override
    public String getSessionKeyForSQLDetail(Map<Short, Set<Integer>> domainToOids, long stime, long etime, byte otype, int hash) throws DataServerException {
        TimeRangeAndOidFilter timeRangeAndOidFilter = new TimeRangeAndOidFilter(new TimeRangeViewData(stime, etime), otype, domainToOids);
        // Mirrors the application detail filter: the application slot is 0, the remote-call key is
        // fixed, and rows are grouped by application name.
        ApplicationToRemoteCallStatisticFilter filter = new ApplicationToRemoteCallStatisticFilter(0, hash, StatisticGroupingTypeDef.APPLICATION_NAME);
        return MultiDomainService.GET_APPLICATION_SQL_COMBINATION_STATISTIC.createSession(
                new TimeRangeAndOidSupportingSearchRequest<ApplicationToRemoteCallStatisticFilter>(filter, timeRangeAndOidFilter));
    }

    /**
     * Reads the same SQL combination entry as getApplicationDetailWithSessionKey with stype 2, but
     * labels every row with type 1.
     */
    @Override
    public PartialResponseBySession<List<Map<String, Object>>> getSQLDetailWithSessionKey(String sessionKey) throws DataServerException {
        PartialResponseBySession<LimitedList<GroupedStatistic<String, ExtendedRemoteCallStatistic>>> data =
                MultiDomainService.GET_APPLICATION_SQL_COMBINATION_STATISTIC.get(sessionKey);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (GroupedStatistic<String, ExtendedRemoteCallStatistic> row : data.partialData.list) {
            // The row type is fixed at 1 here, independent of the stype values accepted by
            // getApplicationDetailWithSessionKey.
            list.add(convertToMapForRemoteCallData(row.group, row.statistic, (byte) 1));
        }
        return new PartialResponseBySession<List<Map<String, Object>>>(data.hasNext, data.progress, list);
    }

    /**
     * External-call counterpart of getSessionKeyForSQLDetail; pair it with
     * getExternalCallDetailWithSessionKey.
     */
    @Override
    public String getSessionKeyForExternalCallDetail(Map<Short, Set<Integer>> domainToOids, long stime, long etime, byte otype, int hash) throws DataServerException {
        TimeRangeAndOidFilter timeRangeAndOidFilter = new TimeRangeAndOidFilter(new TimeRangeViewData(stime, etime), otype, domainToOids);
        ApplicationToRemoteCallStatisticFilter filter = new ApplicationToRemoteCallStatisticFilter(0, hash, StatisticGroupingTypeDef.APPLICATION_NAME);
        return MultiDomainService.GET_APPLICATION_EXTERNALCALL_COMBINATION_STATISTIC.createSession(
                new TimeRangeAndOidSupportingSearchRequest<ApplicationToRemoteCallStatisticFilter>(filter, timeRangeAndOidFilter));
    }

    /**
     * Labels rows with type 1 like getSQLDetailWithSessionKey, so in these two readers the type
     * value does not tell SQL rows from external-call rows.
     */
    @Override
    public PartialResponseBySession<List<Map<String, Object>>> getExternalCallDetailWithSessionKey(String sessionKey) throws DataServerException {
        PartialResponseBySession<LimitedList<GroupedStatistic<String, ExtendedRemoteCallStatistic>>> data =
                MultiDomainService.GET_APPLICATION_EXTERNALCALL_COMBINATION_STATISTIC.get(sessionKey);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (GroupedStatistic<String, ExtendedRemoteCallStatistic> row : data.partialData.list) {
            list.add(convertToMapForRemoteCallData(row.group, row.statistic, (byte) 1));
        }
        return new PartialResponseBySession<List<Map<String, Object>>>(data.hasNext, data.progress, list);
    }

    /**
     * Creates an error session for one error type with rows grouped by application name. Read it
     * with getErrorDetailWithSessionKey.
     */
    @Override
    public String getSessionKeyForErrorDetail(Map<Short, Set<Integer>> domainToOids, long startTime, long endTime, byte otype, short errorType) {
        TimeRangeAndOidFilter timeRangeAndOidFilter = new TimeRangeAndOidFilter(new TimeRangeViewData(startTime, endTime), otype, domainToOids);
        // Same filter as getSessionKeyForErrorByGroupingType with APPLICATION_NAME grouping, and
        // served by the same session service.
        ApplicationErrorCombinationStatisticFilter filter = new ApplicationErrorCombinationStatisticFilter(errorType, StatisticGroupingTypeDef.APPLICATION_NAME);
        return MultiDomainService.GET_ERROR_STATISTIC_BY_GROUPING_TYPE.createSession(
                new TimeRangeAndOidSupportingSearchRequest<ApplicationErrorCombinationStatisticFilter>(filter, timeRangeAndOidFilter));
    }

    @Override
    public PartialResponseBySession<List<Map<String, Object>>> getErrorDetailWithSessionKey(String sessionKey) throws DataServerException {
        // Reads the same session service as getErrorByGroupingTypeWithSessionKey, but emits
        // application name, application key, count and occurRate per row.
        PartialResponseBySession<LimitedList<GroupedStatistic<String, ApplicationErrorCombinationStatistic>>> data =
                MultiDomainService.GET_ERROR_STATISTIC_BY_GROUPING_TYPE.get(sessionKey);
        // Row maps are built in chunk order, and the second loop adds occurRate in place to these
        // same map objects.
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        // Summed over data.partialData.list alone, so occurRate values from different chunks of
        // the same session are not on a common base.
        int total = 0;
        for (GroupedStatistic<String, ApplicationErrorCombinationStatistic> row : data.partialData.list) {
            int count = row.statistic.count;
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("applicationName", row.group);
            map.put("applicationHash", row.statistic.applicationNameKey);
            map.put("count", count);
            total += count;
            list.add(map);
        }
        // A second pass is needed because total is only known after every row of the chunk has
        // been counted.
        for (Map<String, Object> row : list) {
            // The first loop stored this value as a boxed Integer, so the cast holds.
            int count = Integer.class.cast(row.get("count"));
            // Rates are relative to the rows of this chunk only, because total sums just this
            // response. Example: counts 3 and 1 give total 4 and rates 75.0 and 25.0. If every
            // count is 0, total is 0 and the float division yields NaN instead of throwing.
            row.put("occurRate", (float) count / (float) total * 100F);
        }
        return new PartialResponseBySession<List<Map<String, Object>>>(data.hasNext, data.progress, list);
    }

    /**
     * getSessionKeyForError calls this after reordering its arguments. The grouping type chosen
     * here decides what row.group holds when the chunk is read.
     */
    public String getSessionKeyForErrorByGroupingType(Map<Short, Set<Integer>> domainToOids, long startTime, long endTime, byte otype, short errorType, StatisticGroupingTypeDef groupingType) {
        TimeRangeAndOidFilter timeRangeAndOidFilter = new TimeRangeAndOidFilter(new TimeRangeViewData(startTime, endTime), otype, domainToOids);
        ApplicationErrorCombinationStatisticFilter filter = new ApplicationErrorCombinationStatisticFilter(errorType, groupingType);
        return MultiDomainService.GET_ERROR_STATISTIC_BY_GROUPING_TYPE.createSession(
                new TimeRangeAndOidSupportingSearchRequest<ApplicationErrorCombinationStatisticFilter>(filter, timeRangeAndOidFilter));
    }

    /**
     * Emits error type, count and group name per row. hasNext and progress pass through unchanged.
     */
    public PartialResponseBySession<List<Map<String, Object>>> getErrorByGroupingTypeWithSessionKey(String sessionKey) throws DataServerException {
        PartialResponseBySession<LimitedList<GroupedStatistic<String, ApplicationErrorCombinationStatistic>>> data =
                MultiDomainService.GET_ERROR_STATISTIC_BY_GROUPING_TYPE.get(sessionKey);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (GroupedStatistic<String, ApplicationErrorCombinationStatistic> row : data.partialData.list) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("type", row.statistic.errorType);
            map.put("count", row.statistic.count);
            map.put("name", row.group);
            list.add(map);
        }
        return new PartialResponseBySession<List<Map<String, Object>>>(data.hasNext, data.progress, list);
    }

    /**
     * Builds the row map for one remote-call statistic. Counts come from statistic.original.value,
     * whereas application rows read statistic.original directly.
     */
    private Map<String, Object> convertToMapForRemoteCallData(String group, ExtendedRemoteCallStatistic statistic, byte stype) {
        // Each row has eight keys. maxResponseTime reads maxResponseTimeOrN1 from original.value,
        // while the average and the deviation come from the extended statistic itself.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("name", group);
        // type holds the caller's stype byte, boxed as a Byte: 1 from the two detail readers, or 2
        // or 3 from getApplicationDetailWithSessionKey.
        map.put("type", stype);
        map.put("count", statistic.original.value.callCount);
        map.put("averageResponseTime", statistic.responseTimeOrN1);
        map.put("maxResponseTime", statistic.original.value.maxResponseTimeOrN1);
        map.put("responseTimeStandardDeviation", statistic.responseTimeStandardDeviationOrN1);
        map.put("errCount", statistic.original.value.failureCount);
        map.put("slowCount", statistic.original.value.badResponseCount);
        return map;
    }

    /**
     * Converts error counts into row maps, adds a display name from ErrorTypeDef, and sorts by
     * count, highest first. An empty list gives an empty result.
     */
    private List<Map<String, Object>> convertToMapForErrorCount(List<CountForOneErrorType> list) {
        // The result is a new list, so the sort below reorders only these row maps and not the
        // input list.
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();

        for (CountForOneErrorType data : list) {
            Map<String, Object> row = new HashMap<String, Object>();
            // type and count are boxed from the CountForOneErrorType fields as they arrive; no
            // filtering or merging of equal types takes place.
            row.put("type", data.type);
            row.put("count", data.count);
            // The name lookup uses the raw type code, and "type" keeps that code itself.
            row.put("name", ErrorTypeDef.names.getName(data.type));

            result.add(row);
        }

        // highest count first
        Collections.sort(result, new Comparator<Map<String, Object>>() {

            // Example: counts 2, 7 and 5 sort to 7, 5, 2. compare(7, 5) returns -1, so the row
            // with 7 goes ahead of the row with 5.
            @Override
            public int compare(Map<String, Object> o1, Map<String, Object> o2) {
                // Relies on "count" having been put as an Integer in the loop above; any other
                // boxed type would throw ClassCastException here.
                int key1 = (Integer) o1.get("count");
                int key2 = (Integer) o2.get("count");
                // Comparing explicitly instead of returning key2 - key1 avoids int overflow when
                // counts are far apart. Collections.sort is stable, so rows with equal counts keep
                // their incoming order.
                return key1 > key2 ? -1 : key1 < key2 ? 1 : 0;
            }
        });

        return result;
    }

    /**
     * Copies oids into a HashSet, so duplicate oids collapse and their order is lost. An empty
     * array gives an empty set; a null array throws NullPointerException.
     */
    private Set<Integer> getOidSet(int[] oids) {
        // A fresh set is created on each call, so filters built from different calls never share
        // one set.
        Set<Integer> oidSet = new HashSet<Integer>();
        // Each int is autoboxed to Integer before insertion. For input {5, 3, 5}, the set holds 3
        // and 5.
        for (int i = 0; i < oids.length; i++)
            oidSet.add(oids[i]);

        return oidSet;
    }
}

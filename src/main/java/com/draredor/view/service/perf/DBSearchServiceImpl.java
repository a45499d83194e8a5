/*
 * Runs performance searches for the view layer: each method packs its arguments into a TMAP, sends
 * it to the data server picked by the short domain id `sid`, and unwraps the reply as a TLIST,
 * TABLE, TMAP or INTS. Most methods make one blocking call through DataServerCommandCaller, using
 * a fixed command code and a 30 or 60 second timeout. Multi-domain metrics and list searches go
 * through MultiDomainService instead. Event and error lists and counts work in two steps: a
 * getSessionKeyFor... call starts a search and returns a key, and the matching ...WithSessionKey
 * call fetches a partial result with hasNext and progress. Partial results become lists of
 * string-keyed maps, with domain, instance and business names looked up through the injected
 * services and InstanceCacheManager.
 */
package com.draredor.view.service.perf;

import com.draredor.data.db.TypeConverter;
import com.draredor.data.util.MapUtil;
import com.draredor.data.viewdata.ErrorCountRowViewData;
import com.draredor.data.viewdata.ErrorCountSearchCondition;
import com.draredor.data.viewdata.ErrorListSearchCondition;
import com.draredor.data.viewdata.ErrorViewData;
import com.draredor.data.viewdata.EventCountRowViewData;
import com.draredor.data.viewdata.EventCountSearchCondition;
import com.draredor.data.viewdata.EventListSearchCondition;
import com.draredor.data.viewdata.EventViewData;
import com.draredor.data.viewdata.PartialResponseBySession;
import com.draredor.data.viewdata.TimeRangeAndOidFilter;
import com.draredor.data.viewdata.TimeRangeAndOidSupportingSearchRequest;
import com.draredor.data.viewdata.TimeRangeViewData;
import com.draredor.data.viewdata.ViewDataSerializer;
import com.draredor.handler.PacketUtil;
import com.draredor.view.cache.target.InstanceCacheManager;
import com.draredor.view.core.nio.CommandResponseUtil;
import com.draredor.view.core.nio.DataServerCommandCaller;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.core.nio.DeprecatedResponsePacket;
import com.draredor.view.domain.DataServer;
import com.draredor.view.ql.MetricsCollection;
import com.draredor.view.ql.MetricsData;
import com.draredor.view.service.DomainService;
import com.draredor.view.service.LimitedList;
import com.draredor.view.service.MultiDomainService;
import com.draredor.view.service.TYPECommandCaller;
import com.draredor.view.service.ViewDataResponseFuture;
import com.draredor.view.service.mng.AgentService;
import com.draredor.view.service.mng.BusinessService;
import com.draredor.view.service.mng.EventRuleService;
import com.draredor.view.util.I18nManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import jennifer.core.EventLevelDef;
import jennifer.core.OTypeDef;
import jennifer.def.ErrorTypeDef;
import jennifer.def.MxDef;
import jennifer.lang.BOOL;
import jennifer.lang.BYTE;
import jennifer.lang.BYTES;
import jennifer.lang.DOUBLES;
import jennifer.lang.INT;
import jennifer.lang.INTS;
import jennifer.lang.LONG;
import jennifer.lang.SHORT;
import jennifer.lang.SHORTS;
import jennifer.lang.STRING;
import jennifer.lang.TABLE;
import jennifer.lang.TLIST;
import jennifer.lang.TMAP;
import jennifer.net.CommandRequest;
import jennifer.net.CommandResponse;
import jennifer.util.DateUtil;
import jennifer.util.Function;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DBSearchServiceImpl implements DBSearchService{
	
	/**
	 * Resolves short names of system objects in convertToMapForEventCount,
	 * convertToMapForErrorList and convertToMapForErrorCount when otype is OTypeDef.system.
	 */
	@Autowired
	AgentService agentService;

	/**
	 * Resolves business short names, both per domain in the multi-domain event list and per sid in
	 * the count and error converters.
	 */
	@Autowired
	BusinessService businessService;

	/**
	 * Supplies the DataServer for a domain id, either all at once through toMap() or one at a time
	 * through get(sid); its short name labels rows.
	 */
	@Autowired
	DomainService domainService;
	
	/**
	 * Builds the extra display text fields merged into each event and error row map from the
	 * application name, message and value.
	 */
	@Autowired
	EventRuleService eventRuleService;
	
	/**
	 * Expands the nested reply of the multi-query findMetricsData into flat MetricsData points,
	 * one per value, each stamped with its own interval start time. Only otypeList[0] and
	 * oidsList[0] are read here. This assumes every query shares that otype and oid list, and that
	 * the reply has one entry per metric, one per oid and one per row.
	 */
	@Override
	public MetricsCollection searchMetrics(short sid, long stime, long etime,  int intervalInMinute, byte[] otypeList, String[] oidsList, short[] metricsList, String[] functionsList, int startIntervalIndex, int intervalCountLimit) throws DataServerException {

		// The reply is a TLIST nested three deep: metric index, then oid index, then row. Each row
		// is a DOUBLES with one value per interval.
		TLIST metricsTList = findMetricsData(sid, stime, etime, intervalInMinute, otypeList, oidsList, metricsList, functionsList, startIntervalIndex, intervalCountLimit);

		MetricsCollection collection = new MetricsCollection();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(stime);
		// Moves the base time to the first requested interval. For example, stime 10:00,
		// intervalInMinute 5 and startIntervalIndex 2 give a base of 10:00 + 10 minutes = 10:10,
		// which matches the startRow sent to the server.
		c.add(Calendar.MINUTE, intervalInMinute * startIntervalIndex);
		byte otype = otypeList[0];
		// The oid string is split the same way findMetricsData splits it, so position j here
		// matches position j in the server reply.
		String[] oids = oidsList[0].split(";");
		
		// metricsList[i] gives the mxid for reply entry i, so metricsList must have at least as
		// many entries as the reply has metrics.
		for (int i = 0, len1 = metricsTList.size(); i < len1; i++) {
			short mxid = metricsList[i];
			TLIST instanceTList = (TLIST)metricsTList.get(i);
			
			for (int j = 0, len2 = instanceTList.size(); j < len2; j++) {
				// Each oid token must be numeric here; an empty token makes parseInt throw
				// NumberFormatException, even though findMetricsData accepts it and sends 0.
				int oid = Integer.parseInt(oids[j]);
				TLIST rowTList = (TLIST) instanceTList.get(j);
				
				for (int k = 0, len3 = rowTList.size(); k < len3; k++) {
					DOUBLES data = (DOUBLES) rowTList.get(k);
					// Cloned once per row, so every row starts again at the same base time instead
					// of going on from where the previous row stopped.
					Calendar cloneCalendar = (Calendar) c.clone();
					
					// Value z belongs to base + z * intervalInMinute. With base 10:10 and interval
					// 5, values 0, 1 and 2 are stamped 10:10, 10:15 and 10:20.
					for (int z = 0, len4 = data.length(); z < len4; z++) {
						Date start = cloneCalendar.getTime();
						// Advances the clone only after reading the start time, so each point
						// carries the start, not the end, of its interval.
						cloneCalendar.add(Calendar.MINUTE, intervalInMinute);
						
						collection.add(new MetricsData(sid, otype, mxid, oid, start.getTime(), data.get(z)));
					}
				}
			}
		}
		return collection;
	}

	/**
	 * Turns the per-error-type count table into MetricsData items that carry only the error type
	 * and count. Time, oid and other fields keep MetricsData's defaults.
	 */
	@Override
	public MetricsCollection searchErrorCount(short sid, long stime, long etime, byte otype, int[] oidList, short[] errorTypes) throws DataServerException {

		MetricsCollection collection = new MetricsCollection();
		// The reply table must hold a SHORT error type in column 0 and an INT count in column 1;
		// any other type makes the casts below throw ClassCastException.
		TABLE table = findErrorCountGroupByErrorType(sid, stime, etime, otype, oidList, errorTypes);
		int size = table.size();
		
		for (int i = 0; i < size; i++) {
			short errorType = ((SHORT) table.get(i, 0)).shortValue();
			int count = ((INT) table.get(i, 1)).intValue();
			MetricsData item = new MetricsData();
			item.setCount(count);
			item.setErrorType(errorType);
			collection.add(item);
		}
		return collection;
	}

	/**
	 * Builds a one-element query list for a single otype and metric over every given oid, in the
	 * same query shape that findMetricsData sends under the key "queryList".
	 */
	public TLIST makeQueryListByOtype(byte otype, int[] oids, short metrics) {

		TLIST queryList = new TLIST();
		// The cast stores 255 as the signed byte -1, which is the single row function sent for
		// this query.
		byte[] functions = { (byte) 255};
		TMAP query = new TMAP();
		query.put("otype", new BYTE(otype));
		query.put("oids", new INTS(oids));
		query.put("mxid", new SHORT(metrics));
		query.put("rowFunctions", new BYTES(functions));
		queryList.add(query);
		
		return queryList;
	}
	
	/**
	 * Unlike the other overloads, this one does not wait for and decode the reply; it returns the
	 * future from TYPECommandCaller for the caller to resolve. It sends the same command pair
	 * (550, 60) as the blocking multi-query overload.
	 */
	@Override
	public ViewDataResponseFuture<TLIST> findMetricsData(short sid, long startTime,
			long endTime, long intervalInMinute, byte otype, int[] oids, short metrics)
			throws DataServerException {
		
		TMAP param = new TMAP();
		param.put("startTime", new LONG(startTime));
		param.put("endTime", new LONG(endTime));
		param.put("intervalInMinute", new LONG(intervalInMinute));
		param.put("startRow", new INT(0));
		// The row limit is computed as whole minutes in the range times intervalInMinute. A one
		// hour range with interval 5 gives 3600000 / 60000 = 60, then 60 * 5 = 300. The int cast
		// truncates a product above Integer.MAX_VALUE.
		param.put("rowLimit", new INT((int)((endTime -  startTime) / 60000 * intervalInMinute)));

		TLIST queryList = makeQueryListByOtype(otype, oids, metrics);
		param.put("queryList", queryList);
		
		return TYPECommandCaller.sendNGetType(sid, (short) 550, (byte) 60, param.toBytes());
	}

	/**
	 * Sends one request that holds one query per entry of otypeList, then returns the raw nested
	 * TLIST reply that searchMetrics expands. oidsList, metricsList and functionsList are read at
	 * the same index as otypeList, so each must be at least as long.
	 */
	@Override
	public TLIST findMetricsData(short sid, long startTime,
			long endTime, long intervalInMinute, byte[] otypeList, String[] oidsList, short[] metricsList, String[] functionsList, int startIntervalIndex, int intervalCountLimit) throws DataServerException {
		TMAP param = new TMAP();
		param.put("startTime", new LONG(startTime));
		param.put("endTime", new LONG(endTime));
		param.put("intervalInMinute", new LONG(intervalInMinute));
		// startRow and rowLimit page through intervals; searchMetrics shifts its timestamps by the
		// same startIntervalIndex so points line up with the rows returned.
		param.put("startRow", new INT(startIntervalIndex));
		param.put("rowLimit", new INT(intervalCountLimit));

		TLIST queryList = new TLIST();
		for (int i = 0, len = otypeList.length; i < len; i++) {
			TMAP query = new TMAP();

			// String.split drops trailing empty tokens, so "1;2;" yields two oids. Empty tokens
			// between separators are kept.
			String[] oidStr = oidsList[i].split(";");
			int[] oids = new int[oidStr.length];
			for (int j = 0, len2 = oidStr.length; j < len2; j++) {
				// An empty token is skipped and leaves the array slot at its default 0. For "1;;2"
				// the array becomes [1, 0, 2].
				if (!oidStr[j].equals("")) {
					oids[j] = Integer.parseInt(oidStr[j]);
				}
			}

			String[] functionStr = functionsList[i].split(";");
			byte[] functions = new byte[functionStr.length];
			for (int j = 0, len2 = functionStr.length; j < len2; j++) {
				// Each function token must parse as a signed byte from -128 to 127; "255" or an
				// empty token throws NumberFormatException.
				functions[j] = Byte.parseByte(functionStr[j]);
			}

			query.put("otype", new BYTE(otypeList[i]));
			query.put("oids", new INTS(oids));
			query.put("mxid", new SHORT(metricsList[i]));
			query.put("rowFunctions", new BYTES(functions));
			queryList.add(query);
		}
		
		param.put("queryList", queryList);

		// Blocks for up to 30000 ms waiting for the data server's reply.
		CommandRequest commandRequest = new CommandRequest((short) 550, (byte) 60, param.toBytes());
		DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30 * 1000); // 30sec

		// PacketUtil decodes the reply body as the TLIST this method returns.
		return PacketUtil.getDataAsTLIST(res);
	}

	/**
	 * Delegates a search across several domains to MultiDomainService, which receives the oids
	 * grouped by domain id and returns one double array.
	 */
	@Override
	public double[] findMetricsData(Map<Short, Set<Integer>> domainToOids, long startTime,
	                                long endTime, long intervalInMinute, byte otype, short metrics) throws DataServerException {
		TimeRangeViewData range = new TimeRangeViewData(startTime, endTime);
		// Converts minutes to milliseconds using long arithmetic. For example, 5 becomes 300000,
		// and large values do not overflow int.
		long interval = intervalInMinute * 60000L;
		return MultiDomainService.GET_OBJECT_STATISTIC.get(range, interval, otype, domainToOids, metrics);
	}

	/**
	 * Asks the server for one merged series per interval over every oid, combined by the single
	 * rowFunction, using command (550, 61). The time keys here are "stime"/"etime", not the
	 * "startTime"/"endTime" used by command 60.
	 */
	@Override
	public TLIST findMetricsMergeData(short sid, long startTime, long endTime, long intervalInMinute, byte otype, int[] oidList, short metrics, byte rowFunction) throws DataServerException {
		TMAP param = new TMAP();
		param.put("stime", new LONG(startTime));
		param.put("etime", new LONG(endTime));
		param.put("intervalInMinute", new LONG(intervalInMinute));
		param.put("otype", new BYTE(otype));
		param.put("oids", new INTS(oidList));
		param.put("mxid", new SHORT(metrics));
		param.put("rowFunction", new BYTE(rowFunction));
		
		CommandRequest commandRequest = new CommandRequest((short) 550, (byte) 61, param.toBytes());
		DeprecatedResponsePacket res =  DataServerCommandCaller.callResponsePacket(sid, commandRequest , 30 * 1000); // 30sec
		
		return  PacketUtil.getDataAsTLIST(res);
	}

	/**
	 * Runs one separate request per time window, in order, and collects each reply TLIST under the
	 * window's start time written as a decimal string. etimeList must be at least as long as
	 * stimeList. Two windows with the same start time share a key, so the later reply replaces the
	 * earlier one.
	 */
	@Override
	public TMAP findMetricsCompareData(short sid, long[] stimeList,	long[] etimeList, long intervalInMinute, byte otype, int oid, short metrics, String rowFunction) throws DataServerException {
		TMAP result = new TMAP();
		
		// Each pass makes its own blocking call of up to 30 seconds, so total time grows with the
		// number of windows.
		for (int i = 0; i < stimeList.length; i++) {
			TMAP param = new TMAP();
			param.put("startTime", new LONG(stimeList[i]));
			param.put("endTime", new LONG(etimeList[i]));
			param.put("intervalInMinute", new LONG(intervalInMinute));
			param.put("startRow", new INT(0));
			// Integer.MAX_VALUE as rowLimit asks for every interval in the window.
			param.put("rowLimit", new INT(Integer.MAX_VALUE));
			
			int[] oids = new int[1];
			oids[0] = oid;
			byte[] functions = new byte[1];
			// rowFunction is a decimal string that must fit a signed byte; it is parsed again on
			// every pass.
			functions[0] = Byte.parseByte(rowFunction);
			
			TMAP query = new TMAP();
			query.put("otype", new BYTE(otype));
			query.put("oids", new INTS(oids));
			query.put("mxid", new SHORT(metrics));
			query.put("rowFunctions", new BYTES(functions));
			
			TLIST queryList = new TLIST();
			queryList.add(query);
			param.put("queryList", queryList);
			
			CommandRequest commandRequest = new CommandRequest((short) 550, (byte) 60, param.toBytes());
			DeprecatedResponsePacket res =  DataServerCommandCaller.callResponsePacket(sid, commandRequest , 30 * 1000); // 30sec
			
			// The key is the epoch milliseconds of the window start, e.g. 1000 becomes "1000".
			result.put(String.valueOf(stimeList[i]), PacketUtil.getDataAsTLIST(res));
		}
		return result;
	}

	/**
	 * Sends one query per oid, each holding only that oid and the same metric and row function, so
	 * the reply holds a separate entry for each oid in input order. The row limit is fixed at 10
	 * intervals starting from row 0.
	 */
	@Override
	public TLIST findMetricsSeveralData(short sid, long stime, long etime, long intervalInMinute, byte otype, int[] oids, short metrics, byte rowFunction) throws DataServerException {
		TMAP param = new TMAP();
		param.put("startTime", new LONG(stime));
		param.put("endTime", new LONG(etime));
		param.put("intervalInMinute", new LONG(intervalInMinute));
		param.put("startRow", new INT(0));
		param.put("rowLimit", new INT(10));
		
		TLIST queryList = new TLIST();
		// An empty oids array produces an empty query list but the request is still sent.
		for (int i = 0; i < oids.length; i++) {
			int[] pOids = new int[1];
			pOids[0] = oids[i];
			byte[] pRowFunctions = new byte[1];
			pRowFunctions[0] = rowFunction;
			
			TMAP query = new TMAP();
			query.put("otype", new BYTE(otype));
			query.put("oids", new INTS(pOids));
			query.put("mxid", new SHORT(metrics));
			query.put("rowFunctions", new BYTES(pRowFunctions));
			
			queryList.add(query);
		}
		param.put("queryList", queryList);

		CommandRequest commandRequest = new CommandRequest((short) 550, (byte) 60, param.toBytes());
		DeprecatedResponsePacket res =  DataServerCommandCaller.callResponsePacket(sid, commandRequest , 30 * 1000); // 30sec
		
		return PacketUtil.getDataAsTLIST(res);
	}

	/**
	 * Fetches a fixed window of hourly values for each metric over all given oids: 60-minute
	 * intervals, starting at row 0, at most 24 rows. functions[i] is the row function for
	 * metrics[i], so functions must be at least as long as metrics.
	 */
	@Override
	public TLIST findMetricsDataForEvent(short sid, long startTime, long endTime, byte otype, int[] oids, short[] metrics, byte[] functions) throws DataServerException {
		
		int startIntervalIndex = 0;
		int intervalCountLimit = 24;
		long intervalInMinute = 60;
		
		TMAP param = new TMAP();
		param.put("startTime", new LONG(startTime));
		param.put("endTime", new LONG(endTime));
		param.put("intervalInMinute", new LONG(intervalInMinute));
		param.put("startRow", new INT(startIntervalIndex));
		param.put("rowLimit", new INT(intervalCountLimit));
		
		TLIST queryList = new TLIST();
		// One query per metric; every query carries the whole oids array.
		for (int i = 0; i < metrics.length; i++) {
			
			TMAP query = new TMAP();
			byte[] rowFunctions = new byte[1];
			rowFunctions[0] = functions[i];
			
			query.put("otype", new BYTE(otype));
			query.put("oids", new INTS(oids));
			query.put("mxid", new SHORT(metrics[i]));
			query.put("rowFunctions", new BYTES(rowFunctions));
			
			queryList.add(query);
		}
		param.put("queryList", queryList);
		
		CommandRequest commandRequest = new CommandRequest((short) 550, (byte) 60, param.toBytes());
		DeprecatedResponsePacket res =  DataServerCommandCaller.callResponsePacket(sid, commandRequest , 30 * 1000); // 30sec
		
		return PacketUtil.getDataAsTLIST(res);
	}

	/**
	 * Requests service data filtered by service type, oids and name hashes, paged by interval
	 * index and count, using command (650, 41).
	 */
	@Override
	public TABLE findServiceData(short sid, long stime, long etime, long intervalInMinute, byte serviceType, byte otype, int[] oids, int[] hashes, int startIntervalIndex, int intervalCountLimit) throws DataServerException {

		TMAP param = new TMAP();
		param.put("stime", new LONG(stime));
		param.put("etime", new LONG(etime));
		param.put("intervalInMinute", new LONG(intervalInMinute));
		param.put("serviceDBType", new BYTE(serviceType));
		param.put("otype", new BYTE(otype));
		param.put("oids", new INTS(oids));
		param.put("nameHashList", new INTS(hashes));
		param.put("startIntervalIndex", new INT(startIntervalIndex));
		param.put("intervalCountLimit", new INT(intervalCountLimit));
		
		CommandRequest commandRequest = new CommandRequest((short) 650, (byte) 41, param.toBytes());
		// This call allows 60 seconds, twice the timeout used by the other searches in this class.
		DeprecatedResponsePacket res =  DataServerCommandCaller.callResponsePacket(sid, commandRequest , 60 * 1000); // 60sec
		
		return PacketUtil.getDataAsTABLE(res);
	}

	/**
	 * Sends the same command (650, 45) and filter keys as findErrorCountGroupByErrorType and
	 * returns the reply table.
	 */
	@Deprecated
	public TABLE findErrorData(short sid, long stime, long etime, long intervalInMinute, byte otype, int[] oids, short[] errorTypes) throws DataServerException {

		TMAP param = new TMAP();
		param.put("stime", new LONG(stime));
		param.put("etime", new LONG(etime));
		param.put("otype", new BYTE(otype));
		param.put("oids", new INTS(oids));
		param.put("errorTypes", new SHORTS(errorTypes));

		CommandRequest commandRequest = new CommandRequest((short) 650, (byte) 45, param.toBytes());
		DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30 * 1000); // 30sec
		
		return PacketUtil.getDataAsTABLE(res);
	}

	/**
	 * Counts errors per time interval for the given oids and error types using command (650, 43);
	 * the table layout is decided by the server.
	 */
	@Override
	public TABLE findErrorCountGroupByInterval(short sid, long stime, long etime, long intervalInMinute, byte otype, int[] oids, short[] errorTypes) throws DataServerException {
		
		TMAP param = new TMAP();
		param.put("stime", new LONG(stime));
		param.put("etime", new LONG(etime));
		param.put("intervalInMinute", new LONG(intervalInMinute));
		param.put("otype", new BYTE(otype));
		param.put("oids", new INTS(oids));
		param.put("errorTypes", new SHORTS(errorTypes));
		
		CommandRequest commandRequest = new CommandRequest((short) 650, (byte) 43, param.toBytes());
		DeprecatedResponsePacket res =  DataServerCommandCaller.callResponsePacket(sid, commandRequest , 30 * 1000); // 30sec
		
		return PacketUtil.getDataAsTABLE(res);
	}

	/**
	 * Counts errors per object using command (650, 44), with the same filter keys as the interval
	 * and error-type variants but no interval.
	 */
	@Override
	public TABLE findErrorCountGroupByObject(short sid, long stime, long etime, byte otype, int[] oids, short[] errorTypes) throws DataServerException {

		TMAP param = new TMAP();
		param.put("stime", new LONG(stime));
		param.put("etime", new LONG(etime));
		param.put("otype", new BYTE(otype));
		param.put("oids", new INTS(oids));
		param.put("errorTypes", new SHORTS(errorTypes));
		
		CommandRequest commandRequest = new CommandRequest((short) 650, (byte) 44, param.toBytes());
		DeprecatedResponsePacket res =  DataServerCommandCaller.callResponsePacket(sid, commandRequest , 30 * 1000); // 30sec
		
		return PacketUtil.getDataAsTABLE(res);
	}

	/**
	 * Counts errors per error type using command (650, 45). searchErrorCount reads the reply as
	 * rows of SHORT type and INT count.
	 */
	@Override
	public TABLE findErrorCountGroupByErrorType(short sid, long stime, long etime, byte otype, int[] oids, short[] errorTypes) throws DataServerException {

		TMAP param = new TMAP();
		param.put("stime", new LONG(stime));
		param.put("etime", new LONG(etime));
		param.put("otype", new BYTE(otype));
		param.put("oids", new INTS(oids));
		param.put("errorTypes", new SHORTS(errorTypes));
		
		CommandRequest commandRequest = new CommandRequest((short) 650, (byte) 45, param.toBytes());
		DeprecatedResponsePacket res =  DataServerCommandCaller.callResponsePacket(sid, commandRequest , 30 * 1000); // 30sec
		
		return PacketUtil.getDataAsTABLE(res);
	}

	/**
	 * Requests an error count result bounded by timeLimit, grouped by intervalInMinute, and
	 * returns the reply as a TMAP (command 650, 58).
	 */
	@Override
	public TMAP findErrorTableCount(short sid, long stime, long etime, long intervalInMinute, byte otype, int[] oids, short[] errorTypes, long timeLimit) throws DataServerException {

		TMAP param = new TMAP();
		param.put("stime", new LONG(stime));
		param.put("etime", new LONG(etime));
		param.put("intervalInMinute", new LONG(intervalInMinute));
		param.put("otype", new BYTE(otype));
		param.put("oids", new INTS(oids));
		param.put("errorTypes", new SHORTS(errorTypes));
		param.put("timeLimit", new LONG(timeLimit));
		
		CommandRequest commandRequest = new CommandRequest((short) 650, (byte) 58, param.toBytes());
		DeprecatedResponsePacket res =  DataServerCommandCaller.callResponsePacket(sid, commandRequest , 30 * 1000); // 30sec
		
		return PacketUtil.getDataAsTMAP(res);
	}

	/**
	 * Requests an error list capped at countLimit rows and bounded by timeLimit, returned as a
	 * TMAP (command 650, 57).
	 */
	@Override
	public TMAP findErrorTableList(short sid, long stime, long etime, byte otype, int[] oids, short[] errorTypes, int countLimit, long timeLimit) throws DataServerException {

		TMAP param = new TMAP();
		param.put("stime", new LONG(stime));
		param.put("etime", new LONG(etime));
		param.put("otype", new BYTE(otype));
		param.put("oids", new INTS(oids));
		param.put("errorTypes", new SHORTS(errorTypes));
		param.put("countLimit", new INT(countLimit));
		param.put("timeLimit", new LONG(timeLimit));

		CommandRequest commandRequest = new CommandRequest((short) 650, (byte) 57, param.toBytes());
		DeprecatedResponsePacket res =  DataServerCommandCaller.callResponsePacket(sid, commandRequest , 30 * 1000); // 30sec
		
		return PacketUtil.getDataAsTMAP(res);
	}
	
	/**
	 * The four event count methods below send the same event filter keys (errorTypeList,
	 * eventLevelList and three flags) and differ only in grouping and command: interval (48),
	 * object (50), type (51) and level (52). Only the interval variant sends intervalInMinute.
	 */
	@Override
	public TABLE findEventCountGroupByInterval(short sid, long stime, long etime, long intervalInMinute, byte otype, int[] oids, short[] errorTypeList, byte[] eventLevelList, boolean includeMetricEvent, boolean filterByShowAlertFlag, boolean sendExternalNotificationFlag) throws DataServerException {

		TMAP param = new TMAP();
		param.put("stime", new LONG(stime));
		param.put("etime", new LONG(etime));
		param.put("intervalInMinute", new LONG(intervalInMinute));
		param.put("otype", new BYTE(otype));
		param.put("oids", new INTS(oids));
		param.put("errorTypeList", new SHORTS(errorTypeList));
		param.put("eventLevelList", new BYTES(eventLevelList));
		param.put("includeMetricEvent", new BOOL(includeMetricEvent));
		param.put("filterByShowAlertFlag", new BOOL(filterByShowAlertFlag));
		param.put("sendExternalNotificationFlag", new BOOL(sendExternalNotificationFlag));

		CommandRequest commandRequest = new CommandRequest((short) 650, (byte) 48, param.toBytes());
		DeprecatedResponsePacket res =  DataServerCommandCaller.callResponsePacket(sid, commandRequest , 30 * 1000); // 30sec
		
		return PacketUtil.getDataAsTABLE(res);
	}

	@Override
	public TABLE findEventCountGroupByObject(short sid, long stime, long etime, byte otype, int[] oids, short[] errorTypeList, byte[] eventLevelList, boolean includeMetricEvent, boolean filterByShowAlertFlag, boolean sendExternalNotificationFlag) throws DataServerException {

		TMAP param = new TMAP();
		param.put("stime", new LONG(stime));
		param.put("etime", new LONG(etime));
		param.put("otype", new BYTE(otype));
		param.put("oids", new INTS(oids));
		param.put("errorTypeList", new SHORTS(errorTypeList));
		param.put("eventLevelList", new BYTES(eventLevelList));
		param.put("includeMetricEvent", new BOOL(includeMetricEvent));
		param.put("filterByShowAlertFlag", new BOOL(filterByShowAlertFlag));
		param.put("sendExternalNotificationFlag", new BOOL(sendExternalNotificationFlag));

		CommandRequest commandRequest = new CommandRequest((short) 650, (byte) 50, param.toBytes());
		DeprecatedResponsePacket res =  DataServerCommandCaller.callResponsePacket(sid, commandRequest , 30 * 1000); // 30sec
		
		return PacketUtil.getDataAsTABLE(res);
	}

	@Override
	public TABLE findEventCountGroupByType(short sid, long stime, long etime, byte otype, int[] oids, short[] errorTypeList, byte[] eventLevelList, boolean includeMetricEvent, boolean filterByShowAlertFlag, boolean sendExternalNotificationFlag) throws DataServerException {

		TMAP param = new TMAP();
		param.put("stime", new LONG(stime));
		param.put("etime", new LONG(etime));
		param.put("otype", new BYTE(otype));
		param.put("oids", new INTS(oids));
		param.put("errorTypeList", new SHORTS(errorTypeList));
		param.put("eventLevelList", new BYTES(eventLevelList));
		param.put("includeMetricEvent", new BOOL(includeMetricEvent));
		param.put("filterByShowAlertFlag", new BOOL(filterByShowAlertFlag));
		param.put("sendExternalNotificationFlag", new BOOL(sendExternalNotificationFlag));

		CommandRequest commandRequest = new CommandRequest((short) 650, (byte) 51, param.toBytes());
		DeprecatedResponsePacket res =  DataServerCommandCaller.callResponsePacket(sid, commandRequest , 30 * 1000); // 30sec
		
		return PacketUtil.getDataAsTABLE(res);
	}

	@Override
	public TABLE findEventCountGroupByLevel(short sid, long stime, long etime, byte otype, int[] oids, short[] errorTypeList, byte[] eventLevelList, boolean includeMetricEvent, boolean filterByShowAlertFlag, boolean sendExternalNotificationFlag) throws DataServerException {

		TMAP param = new TMAP();
		param.put("stime", new LONG(stime));
		param.put("etime", new LONG(etime));
		param.put("otype", new BYTE(otype));
		param.put("oids", new INTS(oids));
		param.put("errorTypeList", new SHORTS(errorTypeList));
		param.put("eventLevelList", new BYTES(eventLevelList));
		param.put("includeMetricEvent", new BOOL(includeMetricEvent));
		param.put("filterByShowAlertFlag", new BOOL(filterByShowAlertFlag));
		param.put("sendExternalNotificationFlag", new BOOL(sendExternalNotificationFlag));

		CommandRequest commandRequest = new CommandRequest((short) 650, (byte) 52, param.toBytes());
		DeprecatedResponsePacket res =  DataServerCommandCaller.callResponsePacket(sid, commandRequest , 30 * 1000); // 30sec
		
		return PacketUtil.getDataAsTABLE(res);
	}

	/**
	 * Requests an event list capped at countLimit and bounded by timeLimit, returned as a TMAP,
	 * using command (650, 60) with the same event filter keys as the count methods.
	 */
	@Override
	public TMAP findEventTableList(short sid, long stime, long etime, byte otype, int[] oids, short[] errorTypes, byte[] eventLevelList, boolean includeMetricEvent, boolean filterByShowAlertFlag, boolean sendExternalNotificationFlag, int countLimit, long timeLimit) throws DataServerException {

		TMAP param = new TMAP();
		param.put("stime", new LONG(stime));
		param.put("etime", new LONG(etime));
		param.put("otype", new BYTE(otype));
		param.put("oids", new INTS(oids));
		param.put("includeMetricEvent", new BOOL(includeMetricEvent));
		param.put("errorTypeList", new SHORTS(errorTypes));
		param.put("eventLevelList", new BYTES(eventLevelList));
		param.put("filterByShowAlertFlag", new BOOL(filterByShowAlertFlag));
		param.put("sendExternalNotificationFlag", new BOOL(sendExternalNotificationFlag));
		param.put("countLimit", new INT(countLimit));
		param.put("timeLimit", new LONG(timeLimit));
		
		CommandRequest commandRequest = new CommandRequest((short) 650, (byte) 60, param.toBytes());
		DeprecatedResponsePacket res =  DataServerCommandCaller.callResponsePacket(sid, commandRequest , 30 * 1000); // 30sec
		
		return PacketUtil.getDataAsTMAP(res);
	}

	/**
	 * Starts a multi-domain event list search limited to one domain and returns its session key;
	 * fetch results with getEventListWithSessionKey.
	 */
	@Override
	public String getSessionKeyForEventList(short sid, long stime, long etime, byte otype, int[] oids, short[] errorTypes, byte[] eventLevelList, boolean includeMetricEvent, boolean filterByShowAlertFlag, boolean sendExternalNotificationFlag, boolean includeOnlyAlive) throws DataServerException {
		EventListSearchCondition param = getEventListSearchCondition(errorTypes, eventLevelList, includeMetricEvent, filterByShowAlertFlag, sendExternalNotificationFlag, includeOnlyAlive);
		// Wraps the single sid and its oids in a one-entry domain-to-oids map so the multi-domain
		// search path can be reused.
		TimeRangeAndOidFilter timeRangeAndOidFilter = new TimeRangeAndOidFilter(new TimeRangeViewData(stime, etime), otype, Collections.singletonMap(sid, TypeConverter.toSet(oids)));
		return getSessionKeyForMultiDomainSupportingEventList(timeRangeAndOidFilter, param);
	}

	/**
	 * Creates the search session in MultiDomainService.GET_EVENT_LIST; the returned key is the
	 * only handle needed to read results.
	 */
	public String getSessionKeyForMultiDomainSupportingEventList(TimeRangeAndOidFilter timeRangeAndOidFilter, EventListSearchCondition param) throws DataServerException {
		return MultiDomainService.GET_EVENT_LIST.createSession(new TimeRangeAndOidSupportingSearchRequest<EventListSearchCondition>(param, timeRangeAndOidFilter));
	}

	/**
	 * Reads from the multi-domain session; sid is not used because the session key alone
	 * identifies the search.
	 */
	@Override
	public Map<String, Object> getEventListWithSessionKey(short sid, String session) throws DataServerException {
		return getMultiDomainSupportingEventList(session);
	}

	/**
	 * Reads one partial batch from the session and returns a map with "hasNext", "progress" and
	 * "list", where "list" holds the events converted into display maps.
	 */
	public Map<String, Object> getMultiDomainSupportingEventList(String sessionKey) throws DataServerException {
		PartialResponseBySession<LimitedList<EventViewData>> response = MultiDomainService.GET_EVENT_LIST.get(sessionKey);
		Map<String, Object> result = new HashMap<>();
		result.put("hasNext", response.hasNext);
		result.put("progress", response.progress);
		result.put("list", convertToMapForEventList(response.partialData.list));
		return result;
	}

	/**
	 * Starts an event count search on the data server named by sid using command (730, 3) and
	 * returns the key that server sends back. The request is serialized with ViewDataSerializer
	 * rather than as a TMAP.
	 */
	@Override
	public String getSessionKeyForEventCount(short sid, long stime, long etime, byte otype, int[] oids,	short[] errorTypes, byte[] eventLevelList, boolean includeMetricEvent, boolean filterByShowAlertFlag, boolean sendExternalNotificationFlag, long intervalInMinute, boolean includeOnlyAlive, boolean checkCountZero) throws DataServerException {
		EventListSearchCondition listCond = getEventListSearchCondition(errorTypes, eventLevelList, includeMetricEvent, filterByShowAlertFlag, sendExternalNotificationFlag, includeOnlyAlive);
		EventCountSearchCondition param = new EventCountSearchCondition(listCond, intervalInMinute, checkCountZero);
		TimeRangeAndOidFilter timeRangeAndOidFilter = new TimeRangeAndOidFilter(new TimeRangeViewData(stime, etime), otype, Collections.singletonMap(sid, TypeConverter.toSet(oids)));
		// Combines the event list filter with intervalInMinute and checkCountZero into the count
		// condition, then wraps it with the time range and the single-domain oid map.
		CommandRequest req = new CommandRequest((short) 730, (byte) 3, ViewDataSerializer.marshall(new TimeRangeAndOidSupportingSearchRequest<EventCountSearchCondition>(param, timeRangeAndOidFilter)));
		CommandResponse res = DataServerCommandCaller.call(sid, req, 30 * 1000); // 30sec
		// The server's reply is expected to unmarshall to a String key; any other type throws
		// ClassCastException.
		return (String) ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(res));
	}

	/**
	 * Fetches one partial batch of an event count session using command (730, 4). The key is sent
	 * to the server named by sid, which is the same server getSessionKeyForEventCount used when
	 * given the same sid.
	 */
	@Override
	public Map<String, Object> getEventCountWithSessionKey(short sid, byte otype, String session) throws DataServerException {
		CommandRequest req = new CommandRequest((short) 730, (byte) 4, ViewDataSerializer.marshall(session));
		CommandResponse res = DataServerCommandCaller.call(sid, req, 30 * 1000); // 30sec
		// Unchecked cast: the reply must unmarshall to a PartialResponseBySession holding a list
		// of EventCountRowViewData, or reading it fails with ClassCastException.
		PartialResponseBySession<List<EventCountRowViewData>> data =
				(PartialResponseBySession<List<EventCountRowViewData>>) ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(res));
		Map<String, Object> result = new HashMap<>();
		result.put("hasNext", data.hasNext);
		result.put("progress", data.progress);
		result.put("list", convertToMapForEventCount(sid, otype, data.partialData));
		return result;
	}

	/**
	 * Converts the error type and event level arrays to lists and packs them with the four flags
	 * into the condition shared by the event list and event count sessions.
	 */
	private EventListSearchCondition getEventListSearchCondition(short[] errorTypes, byte[] eventLevelList, boolean includeMetricEvent, boolean filterByShowAlertFlag, boolean sendExternalNotificationFlag, boolean includeOnlyAlive) {
		return new EventListSearchCondition(TypeConverter.toList(errorTypes), includeMetricEvent, TypeConverter.toList(eventLevelList), filterByShowAlertFlag, sendExternalNotificationFlag, includeOnlyAlive);
	}

	/**
	 * Converts events from any number of domains into display maps. A first pass groups oids by
	 * domain id; the second pass builds the maps. Business names are then fetched with one service
	 * call per domain and reused for later events of that domain.
	 */
	private List<Map<String, Object>> convertToMapForEventList(List<EventViewData> table) throws DataServerException {
		Map<Short, DataServer> domainMap = domainService.toMap();
		List<Map<String, Object>> list = new ArrayList<>();
		Map<Short, Map<Integer, String>> cachedBusinessShortNames = new HashMap<>();
		Map<Short, List<Integer>> oidsByDomain = new HashMap<>();
		String iconType = "domain";
		for (int i = 0, max = table.size(); i < max; i++) {
			EventViewData data = table.get(i);
			// Creates the domain's oid list on first sight and appends to it afterward. Duplicate
			// oids are kept, so the same oid may be sent more than once to getShortNames.
			MapUtil.getExistOrInitial(oidsByDomain, data.domainId, new Function<Short, List<Integer>>() {
				@Override
				public List<Integer> get(Short aShort) {
					return new ArrayList<>();
				}
			}).add(data.oid);
		}
		// Each event's domainId must be present in domainService.toMap(), otherwise getShortName
		// is called on null.
		for (int i = 0, max = table.size(); i < max; i++) {
			EventViewData data = table.get(i);
			String domainName = domainMap.get(data.domainId).getShortName();
			Map<String, Object> map = new HashMap<String, Object>();
			String subject = "";
			String errorTypeName = I18nManager.get("ui.label.metricsEvent");
			String mxidName = "";
			int oid = data.oid;

			int mxid = data.metricIdOrZero;
			long time = data.time;

			// A metric id of 0 marks an error-based event: the subject becomes the error type
			// name. Otherwise the subject is "ui.mx." plus the metric name, and errorTypeName
			// keeps the localized metrics-event label.
			if (mxid == 0) {
				int errorType = data.errorTypeOrZero;
				errorTypeName = ErrorTypeDef.names.getName(errorType);
				subject = errorTypeName;
			} else {
				mxidName = MxDef.names.getName(mxid);
				subject = "ui.mx." + mxidName;
			}

			// Only system events with a non-zero oid get the "instance" icon; every other event,
			// including system events with oid 0, gets "business".
			if ((OTypeDef.system == data.otype) && (oid != 0)) {
				iconType = "instance";
			} else {
				iconType = "business";
			}
			String tmpMsg = data.simpleMessage;
			// Rounds the value to two decimals by formatting and parsing again; for example,
			// 3.14159 becomes "3.14" and then 3.14. Locale.ROOT keeps the decimal point as '.',
			// which parseDouble needs; a comma from another default locale would make it throw.
			double tmpVal = Double.parseDouble(String.format(Locale.ROOT, "%.2f", data.valueOrN1));

			map.put("sid", data.domainId);
			map.put("domainName", domainName);
			map.put("time", time);
			map.put("timeStr", DateUtil.getTimestampString(time));
			map.put("oid", oid);
			if (data.otype == OTypeDef.system) {
				// System objects get their names from InstanceCacheManager; every other otype uses
				// the per-domain business name map filled below.
				map.put("name", InstanceCacheManager.getShortName(data.domainId, data.oid));
			} else {
				// The first event of each domain loads names for all oids collected for that
				// domain in the first pass; later events of that domain hit the cached map.
				if (cachedBusinessShortNames.get(data.domainId) == null) {
					cachedBusinessShortNames.put(data.domainId, businessService.getShortNames(data.domainId, new INTS(TypeConverter.toIntArray(oidsByDomain.get(data.domainId)))));
				}
				map.put("name", cachedBusinessShortNames.get(data.domainId).get(data.oid));
			}
			map.put("errorTypeName", errorTypeName);
			map.put("mxidName", mxidName);
			map.put("eventLevel", data.level);
			map.put("eventLevelName", EventLevelDef.names.getName(data.level));
			map.put("otype", data.otype);
			map.put("otypeName", OTypeDef.names.getName(data.otype));
			map.put("iconType", iconType);
			// The transaction id and event key are stored as decimal strings rather than numbers.
			map.put("relevantTxId", new String("" + data.sourceTransactionIdOrZero));
			map.put("value", tmpVal);
			map.put("message", tmpMsg);
			map.put("detailMessage", data.detailMessageOrNull);
			map.put("customMessage", data.customMessageOrEmpty);
			map.put("subject", subject);
			map.put("sendAlert", data.sendAlert);
			map.put("sendExternalNotification", data.sendExternalNotification);
			map.put("key", new String("" + data.key));
			// Adds the event rule text fields. The message gets a leading space and loses its
			// newlines; the value suffix is added only when the rounded value is above zero, e.g.
			// " value=3.14".
			map.putAll(eventRuleService.getEventText(
					data.applicationNameOrNull,
					(tmpMsg != null ? (" " + tmpMsg).replaceAll("\n", "") : ""),
					(tmpVal > 0.0 ? " value=" + tmpVal : "")));
			list.add(map);
		}
		return list;
	}

	/**
	 * Converts event count rows from one domain into display maps. It loads names once for every
	 * row's oid, labels oid 0 rows with the domain name, and keeps only rows whose errorTypeName
	 * is non-null.
	 */
	private List<Map<String, Object>> convertToMapForEventCount(short sid, byte otype, List<EventCountRowViewData> table) throws DataServerException {
		List<Map<String, Object>> list = new ArrayList<>();

		// domainService.get(sid) must return a DataServer here; there is no fallback like the one
		// in convertToMapForErrorList.
		String domainName = domainService.get(sid).getShortName();
		Map<Integer, String> systemShortNames = null;

		// Collects every row's oid so names are fetched in a single service call.
		int[] oids = new int[table.size()];
		for (int i = 0, max = table.size(); i < max; i++) {
			EventCountRowViewData data = table.get(i);
			oids[i] = data.oid;
		}

		// Names are loaded only for system or business otypes. For any other otype the map stays
		// null, so rows with a non-zero oid need one of these two types.
		if (otype == OTypeDef.system) {
			systemShortNames = agentService.getShortNames(sid, new INTS(oids));
		} else if (otype == OTypeDef.business) {
			systemShortNames = businessService.getShortNames(sid, new INTS(oids));
		}

		for (int i = 0, max = table.size(); i < max; i++) {
			EventCountRowViewData data = table.get(i);
			Map<String, Object> map = new HashMap<String, Object>();
			int oid = data.oid;

			short errorType = data.errorTypeOrZero;
			short mxid = data.metricIdOrZero;
			byte eventLevel = data.level;
			int count = data.count;

			String errorTypeName = I18nManager.get("ui.label.metricsEvent");
			String mxidName = "";
			String eventLevelName = EventLevelDef.names.getName(eventLevel);

			// A non-zero error type marks an error count row and takes the error type name. A zero
			// error type is a metric row: it keeps the metrics-event label and takes the metric
			// name.
			if (errorType != 0) {
				errorTypeName = ErrorTypeDef.names.getName(errorType);
			} else {
				mxidName = MxDef.names.getName(mxid);
			}

			map.put("time", data.startTime);

			// Oid 0 rows are labeled with the domain's short name instead of an object name.
			if (oid == 0) {
				map.put("name", domainName);
			} else {
				map.put("name", systemShortNames.get(oid));
			}

			map.put("errorTypeName", errorTypeName);
			map.put("mxidName", mxidName);
			map.put("eventLevelName", eventLevelName);
			map.put("count", count);
			// Drops rows whose name lookup produced null; the map is built but not added.
			if(errorTypeName != null) {
				list.add(map);
			}
		}
		return list;
	}

	/**
	 * Starts an error list session for one domain by wrapping sid and its oids in a single-entry
	 * map and delegating to the multi-domain variant.
	 */
	@Override
	public String getSessionKeyForErrorList(short sid, long stime, long etime,
	                                        byte otype, int[] oids, short[] errorTypes, int applicationNameKey) throws DataServerException {
		return getSessionKeyForMultiDomainSupportingErrorList(Collections.singletonMap(sid, TypeConverter.toSet(oids)), stime, etime, otype, errorTypes, applicationNameKey);
	}

	/**
	 * Reads one batch from the error list session. Names and the domain label come from the
	 * caller's sid, oids and otype, not from each error's own domain.
	 */
	@Override
	public Map<String, Object> getErrorListWithSessionKey(short sid, int[] oids, byte otype, String session) throws DataServerException {
		PartialResponseBySession<LimitedList<ErrorViewData>> data = MultiDomainService.GET_ERROR_LIST.get(session);
		Map<String, Object> result = new HashMap<>();
		result.put("hasNext", data.hasNext);
		result.put("progress", data.progress);
		// partialData.list holds the ErrorViewData batch; convertToMapForErrorList resolves names
		// for the supplied oids in one call.
		result.put("list", convertToMapForErrorList(sid, oids, otype, data.partialData.list));
		return result;
	}

	/**
	 * Builds the error filter and the time-range and oid filter, then creates the session in
	 * MultiDomainService.GET_ERROR_LIST and returns its key.
	 */
	@Override
	public String getSessionKeyForMultiDomainSupportingErrorList(Map<Short, Set<Integer>> domainToOids, long startTime, long endTime, byte otype, short[] errorTypes, int applicationNameKey) throws DataServerException {
		ErrorListSearchCondition filter = getErrorListSearchCondition(domainToOids, otype, errorTypes, startTime, endTime, applicationNameKey, false);
		TimeRangeAndOidSupportingSearchRequest<ErrorListSearchCondition> searchRequest =
				new TimeRangeAndOidSupportingSearchRequest<ErrorListSearchCondition>(
				        filter, new TimeRangeAndOidFilter(new TimeRangeViewData(startTime, endTime), otype, domainToOids));
		return MultiDomainService.GET_ERROR_LIST.createSession(searchRequest);
	}


	/**
	 * Reads one batch from a multi-domain error list session and converts each error using its own
	 * domainId. Instance names come from InstanceCacheManager whatever the otype.
	 */
	@Override
	public PartialResponseBySession<List<Map<String, Object>>> getMultiDomainSupportingErrorList(String sessionKey) throws DataServerException {
		PartialResponseBySession<LimitedList<ErrorViewData>> data = MultiDomainService.GET_ERROR_LIST.get(sessionKey);
		Map<Short, DataServer> domainMap = domainService.toMap();
		List<Map<String, Object>> convertedList = new ArrayList<>();

		// Each error's domainId must be present in domainService.toMap(), otherwise ds is null
		// when its short name is read.
		for (ErrorViewData error : data.partialData.list) {
			DataServer ds = domainMap.get(error.domainId);
			Map<String, Object> map = new HashMap<>();
			map.put("sid", error.domainId);
			map.put("otype", error.otype);
			map.put("oid", error.oid);
			map.put("domainName", ds.getShortName());
			map.put("agentName", InstanceCacheManager.getShortName(error.domainId, error.oid));
			map.put("relevantTxId", new String("" + (error.sourceTransactionIdOrZero)));
			map.put("time", error.time);
			map.put("errorTypeName", ErrorTypeDef.names.getName(error.errorType));
			map.put("subject", ErrorTypeDef.names.getName(error.errorType));
			map.put("value", error.valueOrN1);
			map.put("detailMessage", error.detailMessageOrNull);
			convertedList.add(map);
		}
		// Returns a new partial response that keeps the session's hasNext and progress values but
		// carries the converted maps.
		return new PartialResponseBySession<List<Map<String, Object>>>(data.hasNext, data.progress, convertedList);
	}

	/**
	 * Starts an error count session on the data server named by sid using command (728, 3) and
	 * returns the key that server sends back.
	 */
	@Override
	public String getSessionKeyForErrorCount(short sid, long stime, long etime, byte otype, int[] oids, short[] errorTypes, long intervalInMinute, int applicationNameKey) throws DataServerException {
		// The count condition wraps the same list condition used for error lists, adding
		// intervalInMinute.
		ErrorListSearchCondition listCond = getErrorListSearchCondition(sid, otype, oids, errorTypes, stime, etime, applicationNameKey, false);
		ErrorCountSearchCondition param = new ErrorCountSearchCondition(listCond, intervalInMinute);
		TimeRangeAndOidFilter timeRangeAndOidFilter = new TimeRangeAndOidFilter(new TimeRangeViewData(stime, etime), otype, Collections.singletonMap(sid, TypeConverter.toSet(oids)));
		// The request is serialized with ViewDataSerializer; the reply must unmarshall to a String
		// key.
		CommandRequest req = new CommandRequest((short) 728, (byte) 3, ViewDataSerializer.marshall(new TimeRangeAndOidSupportingSearchRequest<ErrorCountSearchCondition>(param, timeRangeAndOidFilter)));
		CommandResponse res = DataServerCommandCaller.call(sid, req, 30 * 1000); // 30sec
		return (String) ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(res));
	}

	/**
	 * Fetches one batch of an error count session from the server named by sid using command (728,
	 * 4). checkZeroCount decides whether rows with a zero count are returned.
	 */
	@Override
	public Map<String, Object> getErrorCountWithSessionKey(short sid, int[] oids, byte otype, boolean checkZeroCount, String session) throws DataServerException {
		CommandRequest req = new CommandRequest((short) 728, (byte) 4, ViewDataSerializer.marshall(session));
		CommandResponse res = DataServerCommandCaller.call(sid, req, 30 * 1000); // 30sec
		PartialResponseBySession<List<ErrorCountRowViewData>> data =
				(PartialResponseBySession<List<ErrorCountRowViewData>>) ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(res));
		Map<String, Object> result = new HashMap<>();
		result.put("hasNext", data.hasNext);
		result.put("progress", data.progress);
		result.put("list", convertToMapForErrorCount(sid, oids, otype, checkZeroCount, data.partialData));
		return result;
	}

	/**
	 * Builds an error list condition from the error types and application key, with
	 * onlyTransactionRelevant passed through.
	 */
	private ErrorListSearchCondition getErrorListSearchCondition(short domainId, byte otype, int[] oids, short[] errorTypes, long stime, long etime, int applicationNameKey, boolean onlyTransactionRelevant) {
		List<Integer> oidList = new ArrayList<>();
		List<Short> errorTypeList = new ArrayList<>();
		for (int oid : oids) {
			oidList.add(oid);
		}
		for (short type : errorTypes) {
			errorTypeList.add(type);
		}
		// An applicationNameKey of -1 becomes null in the condition; any other value is boxed as
		// is, e.g. 7 becomes Integer 7.
		return new ErrorListSearchCondition(errorTypeList, applicationNameKey != -1 ? applicationNameKey : null, onlyTransactionRelevant);
	}

	/**
	 * Builds the same condition as the array overload, but for domain-to-oid maps; -1 again maps
	 * to a null application key.
	 */
	private ErrorListSearchCondition getErrorListSearchCondition(Map<Short, Set<Integer>> domainOidPairs, byte otype, short[] errorTypes, long startTime, long endTime, int applicationNameKey, boolean onlyTransactionRelevant) {
		return new ErrorListSearchCondition(TypeConverter.toList(errorTypes), applicationNameKey != -1 ? applicationNameKey : null, onlyTransactionRelevant);
	}

	/**
	 * Converts error rows from a single domain into display maps. Names are looked up once for the
	 * caller's oids, and the event rule text is added to each row.
	 */
	private List<Map<String, Object>> convertToMapForErrorList(short sid, int[] oids, byte otype, List<ErrorViewData> table) throws DataServerException {
		List<Map<String, Object>> list = new ArrayList<>();
		Map<Integer, String> systemShortNames = null;

		if (otype == OTypeDef.system) {
			systemShortNames = agentService.getShortNames(sid, new INTS(oids));
		} else if (otype == OTypeDef.business) {
			systemShortNames = businessService.getShortNames(sid, new INTS(oids));
		}

		DataServer ds = domainService.get(sid);
		// If the domain is unknown, the label falls back to the sid as text; for example, sid 3
		// gives "3".
		String domainName = ds != null ? ds.getShortName() : ("" + sid);

		for (int i = 0; i < table.size(); i++) {
			ErrorViewData data = table.get(i);
			Map<String, Object> map = new HashMap<>();
			int oid = data.oid;
			float val = data.valueOrN1;
			short errorType = data.errorType;
			String msg = data.detailMessageOrNull;

			map.put("sid", sid);
			map.put("oid", oid);
			map.put("relevantTxId", new String("" + (data.sourceTransactionIdOrZero)));
			map.put("time", data.time);
			map.put("errorTypeName", ErrorTypeDef.names.getName(errorType));
			map.put("subject", ErrorTypeDef.names.getName(errorType));
			map.put("value", val);
			// Oid 0 rows use the domain label. Other oids need otype system or business, because
			// otherwise systemShortNames is null.
			map.put("name", (oid == 0) ? domainName : systemShortNames.get(oid));
			map.put("domainName", domainName);
			map.put("detailMessage", msg);
			// Same text rules as the event list: the message gets a leading space and loses its
			// newlines, and " value=" is added only when the float value is above 0.
			map.putAll(eventRuleService.getEventText(data.applicationNameOrNull,
					(msg != null ? (" " + msg).replaceAll("\n", "") : ""),
					(val > 0.0f ? " value=" + val : "")));
			list.add(map);
		}
		return list;
	}

	/**
	 * Converts error count rows from one domain into maps of time, error type name, count and
	 * name, using one name lookup for the caller's oids.
	 */
	private List<Map<String, Object>> convertToMapForErrorCount(short sid, int[] oids, byte otype, boolean checkZeroCount, List<ErrorCountRowViewData> table) throws DataServerException {
		List<Map<String, Object>> list = new ArrayList<>();
		Map<Integer, String> systemShortNames = null;

		if (otype == OTypeDef.system) {
			systemShortNames = agentService.getShortNames(sid, new INTS(oids));
		} else if (otype == OTypeDef.business) {
			systemShortNames = businessService.getShortNames(sid, new INTS(oids));
		}

		String domainName = domainService.get(sid).getShortName();

		for (int i = 0; i < table.size(); i++) {
			ErrorCountRowViewData data = table.get(i);
			Map<String, Object> map = new HashMap<String, Object>();
			int count = data.count;
			int oid = data.oid;

			map.put("time", data.startTime);
			map.put("errorTypeName", ErrorTypeDef.names.getName(data.errorType));
			map.put("count", count);

			if (oid == 0) {
				map.put("name", domainName);
			} else {
				map.put("name", systemShortNames.get(oid));
			}

			// With checkZeroCount true every row is kept; with false only rows whose count is
			// above 0 are kept. A row with count 0 is dropped in the false case.
			if (checkZeroCount) {
				list.add(map);
			} else {
				if (count > 0) {
					list.add(map);
				}
			}
		}
		return list;
	}

	/**
	 * Requests event counts per interval bounded by timeLimit, returned as a TMAP (command 650,
	 * 59), with the same event filter keys as findEventTableList.
	 */
	@Override
	public TMAP findEventTableCount(short sid, long stime, long etime, long intervalInMinute, byte otype, int[] oids, short[] errorTypes, byte[] eventLevelList, boolean includeMetricEvent, boolean filterByShowAlertFlag, boolean sendExternalNotificationFlag, long timeLimit) throws DataServerException {

		TMAP param = new TMAP();
		param.put("stime", new LONG(stime));
		param.put("etime", new LONG(etime));
		param.put("intervalInMinute", new LONG(intervalInMinute));
		param.put("otype", new BYTE(otype));
		param.put("oids", new INTS(oids));
		param.put("includeMetricEvent", new BOOL(includeMetricEvent));
		param.put("errorTypeList", new SHORTS(errorTypes));
		param.put("eventLevelList", new BYTES(eventLevelList));
		param.put("filterByShowAlertFlag", new BOOL(filterByShowAlertFlag));
		param.put("sendExternalNotificationFlag", new BOOL(sendExternalNotificationFlag));
		param.put("timeLimit", new LONG(timeLimit));

		CommandRequest commandRequest = new CommandRequest((short) 650, (byte) 59, param.toBytes());
		DeprecatedResponsePacket res =  DataServerCommandCaller.callResponsePacket(sid, commandRequest , 30 * 1000); // 30sec
		
		return PacketUtil.getDataAsTMAP(res);
	}

	/**
	 * Asks for up to countLimit oids ranked by the metric under rowFunction, using command (550,
	 * 62).
	 */
	@Override
	public INTS findMetricsTopN(short sid, long stime, long etime, byte otype, int[] oids, short metrics, byte rowFunction, int countLimit) throws DataServerException {

		TMAP param = new TMAP();
		param.put("stime", new LONG(stime));
		param.put("etime", new LONG(etime));
		param.put("otype", new BYTE(otype));
		param.put("oids", new INTS(oids));
		param.put("mxid", new SHORT(metrics));
		param.put("rowFunction", new BYTE(rowFunction));
		param.put("countLimit", new INT(countLimit));

		CommandRequest commandRequest = new CommandRequest((short) 550, (byte) 62, param.toBytes());
		DeprecatedResponsePacket res =  DataServerCommandCaller.callResponsePacket(sid, commandRequest , 30 * 1000); // 30sec
		
		// The reply body must be an INTS, otherwise the cast throws ClassCastException.
		return (INTS) PacketUtil.getDataAsTYPE(res);
	}

	/**
	 * Requests up to countLimit service rows of the given service type, ordered by the named
	 * field, using command (650, 54).
	 */
	@Override
	public TABLE findServiceTopN(short sid, long stime, long etime, byte otype, byte serviceDBType, String orderFieldName,	int[] oids, int countLimit) throws DataServerException {

		TMAP param = new TMAP();
		param.put("stime", new LONG(stime));
		param.put("etime", new LONG(etime));
		param.put("otype", new BYTE(otype));
		param.put("oids", new INTS(oids));
		param.put("serviceDBType", new BYTE(serviceDBType));
		param.put("orderFieldName", new STRING(orderFieldName));
		param.put("countLimit", new INT(countLimit));

		CommandRequest commandRequest = new CommandRequest((short) 650, (byte) 54, param.toBytes());
		DeprecatedResponsePacket res =  DataServerCommandCaller.callResponsePacket(sid, commandRequest , 30 * 1000); // 30sec
		
		return PacketUtil.getDataAsTABLE(res);
	}

	/**
	 * Requests up to countLimit event rows matching the usual event filter keys, using command
	 * (650, 53).
	 */
	@Override
	public TABLE findEventTopN(short sid, long stime, long etime, byte otype, int[] oids, boolean includeMetricEvent, short[] errorTypeList, byte[] eventLevelList, boolean filterByShowAlertFlag, boolean sendExternalNotificationFlag, int countLimit) throws DataServerException {

		TMAP param = new TMAP();
		param.put("stime", new LONG(stime));
		param.put("etime", new LONG(etime));
		param.put("otype", new BYTE(otype));
		param.put("oids", new INTS(oids));
		param.put("includeMetricEvent", new BOOL(includeMetricEvent));
		param.put("errorTypeList", new SHORTS(errorTypeList));
		param.put("eventLevelList", new BYTES(eventLevelList));
		param.put("filterByShowAlertFlag", new BOOL(filterByShowAlertFlag));
		param.put("sendExternalNotificationFlag", new BOOL(sendExternalNotificationFlag));
		param.put("countLimit", new INT(countLimit));

		CommandRequest commandRequest = new CommandRequest((short) 650, (byte) 53, param.toBytes());
		DeprecatedResponsePacket res =  DataServerCommandCaller.callResponsePacket(sid, commandRequest , 30 * 1000); // 30sec
		
		return PacketUtil.getDataAsTABLE(res);
	}

	/**
	 * Requests up to countLimit error rows for the given oids and error types, using command (650,
	 * 46).
	 */
	@Override
	public TABLE findErrorTopN(short sid, long stime, long etime, byte otype, int[] oids, short[] errorTypes, int countLimit) throws DataServerException {

		TMAP param = new TMAP();
		param.put("stime", new LONG(stime));
		param.put("etime", new LONG(etime));
		param.put("otype", new BYTE(otype));
		param.put("oids", new INTS(oids));
		param.put("errorTypes", new SHORTS(errorTypes));
		param.put("countLimit", new INT(countLimit));

		CommandRequest commandRequest = new CommandRequest((short) 650, (byte) 46, param.toBytes());
		DeprecatedResponsePacket res =  DataServerCommandCaller.callResponsePacket(sid, commandRequest , 30 * 1000); // 30sec
		
		return PacketUtil.getDataAsTABLE(res);
	}

	/**
	 * Requests a summary table for a date range and a time window within each day, with one column
	 * per metric in addMetrics, using command (550, 63).
	 */
	@Override
	public TABLE findMetricsSummary(short sid,
			String sdate,
			String edate,
			long startTimeInDay,
			long endTimeInDay,
			long intervalInMinute,
			byte otype,
			int[] oids,
			short[] addMetrics,
			byte[] addRowFunctions) throws DataServerException {

		TMAP param = new TMAP();
		param.put("sdate", new STRING(sdate));
		param.put("edate", new STRING(edate));
		param.put("startTimeInDay", new LONG(startTimeInDay));
		param.put("endTimeInDay", new LONG(endTimeInDay));
		param.put("intervalInMinute", new LONG(intervalInMinute));
		param.put("otype", new BYTE(otype));
		param.put("oids", new INTS(oids));
		
		TLIST columnList = new TLIST();
		for (int i = 0; i < addMetrics.length; i++) {
			TMAP column = new TMAP();
			column.put("mxid", new SHORT(addMetrics[i]));
			// Every column is sent with row function (byte) 255, which is -1 as a signed byte, the
			// same value makeQueryListByOtype uses.
			column.put("rowFunction", new BYTE((byte) 255));
			columnList.add(column);
		}
		param.put("columnList", columnList);

		CommandRequest commandRequest = new CommandRequest((short) 550, (byte) 63, param.toBytes());
		DeprecatedResponsePacket res =  DataServerCommandCaller.callResponsePacket(sid, commandRequest , 30 * 1000); // 30sec
		
		return PacketUtil.getDataAsTABLE(res);
	}

	/**
	 * Fetches the summary through the full overload and then renames the metric column headers to
	 * metric names.
	 */
	@Override
	public TABLE findMetricsSummary(
			short sid,
			String sdate,
			String edate,
			long startTimeInDay,
			long endTimeInDay,
			long intervalInMinute,
			byte otype,
			int[] oids,
			short[] addMetrics) throws DataServerException {
		
		// Passes null as the row functions argument to the full overload.
		TABLE table = findMetricsSummary(
				sid,
				sdate,
				edate,
				startTimeInDay,
				endTimeInDay,
				intervalInMinute,
				otype,
				oids,
				addMetrics,
				null);
		
		// Metric columns start at column 2, so metric i is named in column 2 + i. For two metrics
		// the headers of columns 2 and 3 are replaced, and columns 0 and 1 keep their
		// server-supplied headers.
		for (int i = 0; i < addMetrics.length; i++) {
			table.setHead(2 + i, MxDef.names.getName(addMetrics[i]));
		}
		return table;
	}
}

/*
 * Turns chart-template requests, given as JSON objects, into table data. Each method reads request
 * fields, queries the search, statistics or text services reached through TemplateServiceUtil, and
 * reshapes the returned MetricsCollection, TABLE or TLIST into JSONArray rows or lists of maps.
 * Metrics tables go through searchMetricsGroupBy first, which merges one query per request entry;
 * the formatters then group the merged points by time and emit values in request order. Event and
 * error methods read TABLE columns by fixed position and label rows with def-table names and
 * service name lookups. Every time cell is built by createTimeFormat or getTimeFormat. The class
 * holds no fields and all its methods are static.
 */
package com.draredor.view.template.chart;

import com.draredor.data.command.CountForOneApplication;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.helper.ViewFormatHelper;
import com.draredor.view.ql.MetricsCollection;
import com.draredor.view.ql.MetricsData;
import com.draredor.view.ql.MetricsSearchFilter;
import com.draredor.view.template.TemplateServiceUtil;
import com.draredor.view.template.TemplateTypeUtil;
import com.draredor.view.util.FormatUtil;
import com.draredor.view.util.ScreenFormatUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jennifer.core.EventLevelDef;
import jennifer.core.TextTypeDef;
import jennifer.def.ErrorTypeDef;
import jennifer.def.MxDef;
import jennifer.lang.BYTE;
import jennifer.lang.DOUBLE;
import jennifer.lang.DOUBLES;
import jennifer.lang.FLOAT;
import jennifer.lang.INT;
import jennifer.lang.LONG;
import jennifer.lang.LONG_STRING;
import jennifer.lang.SHORT;
import jennifer.lang.TABLE;
import jennifer.lang.TLIST;
import jennifer.lang.TMAP;
import jennifer.lang.TYPE_MAP;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TableCreateQuery {
	/**
	 * Gives the start in the long format and, only when showStartTime is false, appends " ~ " and
	 * the end in the short format, so true yields the start alone.
	 */
	public static String getTimeFormat( Date start, Date end , boolean showStartTime ) {
		String key = TemplateServiceUtil.longTimeFormat( start );
		if( ! showStartTime ) {
			key +=" ~ "+TemplateServiceUtil.shortTimeFormat( end );
		}
		return key;
	}

	/**
	 * Derives the end as start plus intervalInMinute minutes through Calendar, so a start of 09:00
	 * with 60 formats as the 09:00 to 10:00 interval, then delegates to the Date overload.
	 */
	private static String getTimeFormat( long start , int intervalInMinute , boolean showStartTime  ) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(start);
		Date s = c.getTime();
		c.add(Calendar.MINUTE, intervalInMinute);
		Date e = c.getTime(); 
		return getTimeFormat( s , e , showStartTime );
	}	
	
	/**
	 * Builds one row per distinct time, in ascending order: the first cell is the time label and
	 * the rest are that time's values, rounded to two decimals, grouped by request entry in
	 * request order. Within an entry, the order follows sortOids on the entry's oids string.
	 */
	public static JSONArray createTableMetricsGroupBy(JSONObject o, TemplateServiceUtil serviceUtil, long stime, long etime ) 
			throws JSONException, DataServerException {
		MetricsCollection collection = searchMetricsGroupBy(o, serviceUtil, stime, etime);
		
		boolean showStartTime = o.optBoolean("showStartTime", false);
		// The default is one day. With "all", one interval spans the whole range, so a 7-day range
		// gives (7 × 86,400,000) / 60,000 = 10,080 minutes, truncated to int.
		int intervalInMinute = 1440;
		if( o.has("intervalInMinute")) {
			// Only a String equal to "all" takes the whole-range branch; any other value,
			// including a numeric string, goes to getInt, which throws JSONException if it cannot
			// read an int.
			if( o.get("intervalInMinute") instanceof String && o.optString("intervalInMinute","").equals("all")) {
				intervalInMinute = (int)((etime-stime)/ 60000L);
			} else {
				intervalInMinute = o.getInt("intervalInMinute");
			}
		}

		JSONArray list = new JSONArray();

		for(MetricsData timeData : collection.distinct("time").asc("time") ) {
			long startTime = timeData.getTime();
			
			JSONArray row = new JSONArray();
			row.put(createTimeFormat(serviceUtil, startTime, showStartTime,intervalInMinute));

			// Narrows the collection to the points of this one time before picking columns per
			// request entry.
			MetricsCollection columns = collection.time(timeData.getTime()); 
			JSONArray request = o.optJSONArray( "request" );
            for ( int i = 0, len = request.length(); i < len;i++ ) {
                JSONObject item = request.getJSONObject( i );
                // The metrics id is narrowed to short to match the collection's mxid filter.
                MetricsCollection mxcollection = columns.mxid((short)item.getInt("metrics")).sortOids( item.getString("oids")); 
            	for(MetricsData column : mxcollection) {
            		row.put( FormatUtil.toFixed(column.getValue(),2));
            	}
            }
            list.put(row);
		}
		return list;		
	}
	
	/**
	 * Returns the merged query result unformatted; createTableMetricsGroupByForAllWithSum turns
	 * such a collection into rows.
	 */
	public static MetricsCollection createTableMetricsGroupByForAll(JSONObject o, TemplateServiceUtil serviceUtil, long stime, long etime ) 
			throws JSONException, DataServerException {
		return searchMetricsGroupBy(o, serviceUtil, stime, etime);
	}
	
	/**
	 * Emits one row per distinct (sid, oid, mxid) series, sorted by those three keys. Each row
	 * holds the object name, the metric text, then that series' values in ascending time, rounded
	 * to two decimals.
	 */
	public static JSONArray convertMetricsComparePivotCollectionToJsonArray(TemplateServiceUtil serviceUtil, MetricsCollection collection ) throws JSONException {
		JSONArray list = new JSONArray();

		for(final  MetricsData metricsData : collection.distinct("sid","oid","mxid").multisort("sid","oid","mxid") ) {
			JSONArray row = new JSONArray();
			row.put(serviceUtil.getName( metricsData.getOid(), metricsData.getSid()));
			row.put( serviceUtil.getMetricsText( metricsData.getMxid() ));
			// The filter keeps only points whose sid, oid and mxid all match the current series,
			// so each row carries exactly one series across time.
			MetricsCollection targetCollection = collection.filter( new MetricsSearchFilter() {
				@Override
				public boolean filter(MetricsData md) {
					return md.getSid() == metricsData.getSid()
							&& md.getOid() == metricsData.getOid()
							&& md.getMxid() == metricsData.getMxid();
				}
			}); 
			for(MetricsData date : targetCollection.asc("time") ) {
				row.put( FormatUtil.toFixed( date.getValue(), 2));
			}
            list.put(row);
		}
		return list;
	}
	
	/**
	 * Runs one search per request entry (an sid with an oids string) for the same metrics list and
	 * the same otype, then merges all results into one collection. The four arrays passed to
	 * searchMetrics are index-aligned and all have metricsList.length entries.
	 */
	public static MetricsCollection searchMetricsComparePivotGroupBy(JSONObject o, TemplateServiceUtil serviceUtil, long stime, long etime ) 
			throws JSONException, DataServerException {
		byte otype = (byte) o.getInt("otype");

		JSONArray request = o.getJSONArray("request");
		short[] metricsList = TemplateTypeUtil.getShortList(o.getJSONArray("metrics"));
		
		byte[] otypeList = new byte[metricsList.length];
		String[] functionsList = new String[metricsList.length];
        for (int i = 0, len = metricsList.length; i < len; i++) {
        	otypeList[i] = otype;
        	// "-1" is written into every slot of the functions list, as in the other metrics
        	// searches here.
        	functionsList[i] = "-1";
        }
        MetricsCollection list = new MetricsCollection();

        // Here intervalInMinute must be an int; unlike searchMetricsGroupBy, there is no "all"
        // value and no one-day default.
        int intervalInMinute = o.getInt("intervalInMinute");
        int startIntervalIndex = 0;
        int intervalCountLimit = Integer.MAX_VALUE;
    	for(int i=0,len=request.length(); i<len; i++) {
    		JSONObject requestItem = request.getJSONObject(i);
    		short sid = (short)requestItem.getInt("sid");
    		// Name loading runs per entry, with that entry's sid and oids string, before the
    		// query.
    		serviceUtil.loadNameList(otype, sid, requestItem.getString("oids"));
    		String[] instanceList = new String[otypeList.length];
    		int instancelen = instanceList.length;
    		// Every metric slot gets the same oids string, so every metric is fetched for the same
    		// set of instances.
    		for( int no = 0; no < instancelen; no++) {
    			instanceList[no]  = requestItem.getString("oids");
    		}
    		
    		MetricsCollection mc = serviceUtil.getDbSearchService().searchMetrics(
    				sid, stime, etime, intervalInMinute, otypeList, instanceList, metricsList, functionsList, startIntervalIndex,
    				intervalCountLimit);
           
    		list.merge( mc);
    	}
    	return list;
	}
	
	/**
	 * Issues one searchMetrics call per request item, each with one-element arrays for that item's
	 * otype, oids and metric, and with its own startIntervalIndex. The top-level sid, interval and
	 * maxRow are shared, maxRow acting as the interval count limit. Results are merged into one
	 * collection in request order.
	 */
	public static MetricsCollection searchMetricsGroupBy(JSONObject o, TemplateServiceUtil serviceUtil, long stime, long etime ) 
			throws JSONException, DataServerException {
		short sid = (short)o.getInt("sid");
		int intervalInMinute = 1440;
		if( o.has("intervalInMinute")) {
			if( o.get("intervalInMinute") instanceof String && o.optString("intervalInMinute","").equals("all")) {
				intervalInMinute = (int)((etime-stime)/60000L);
			} else {
				intervalInMinute = o.getInt("intervalInMinute");
			}
		}
		// maxRow is required, and getInt throws JSONException when it is absent.
		int intervalCountLimit = o.getInt("maxRow");
		JSONArray request = o.optJSONArray( "request" );
        int len = request.length();
        
		MetricsCollection list = new MetricsCollection();
        
        for (int i = 0; i < len; i++) {
            JSONObject item = request.getJSONObject( i );
            byte[] otypeList = new byte[1];
            String[] oidsList = new String[1]; 
            short[] metricsList = new short[1]; 
            String[] functionsList = new String[1];
    		int startIntervalIndex = item.getInt("startIntervalIndex");
            otypeList[0] = (byte)item.getInt("otype");
            oidsList[0]= item.getString("oids");
            metricsList[0]= (short)item.getInt("metrics");
            functionsList[0]="-1";
    		MetricsCollection mc = serviceUtil.getDbSearchService().searchMetrics(
    				sid, stime, etime, intervalInMinute, otypeList, oidsList, metricsList, functionsList, startIntervalIndex,
    				intervalCountLimit);
           
    		list.merge( mc);
        }
		return list;
	}
	
	/**
	 * Transposes a nested TLIST (outer level, then instance, then row, then a DOUBLES series) into
	 * one JSON row per interval index z. Each row gets a time label, then every value at index z,
	 * in traversal order and as strings with two decimals.
	 */
	public static JSONArray findMetricsDataList(TLIST metricsTList, long startTime , int intervalInMinute, int startIntervalIndex, boolean showStartTime) throws JSONException {
		JSONArray rowList = new JSONArray();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(startTime);
		// Moves the calendar to the first interval shown. With startTime 00:00, interval 60 and
		// startIntervalIndex 2, the first row is labelled 02:00 to 03:00.
		c.add(Calendar.MINUTE, intervalInMinute*startIntervalIndex);
		for (int i = 0, len1 = metricsTList.size(); i < len1; i++) {
			TLIST instanceTList = (TLIST) metricsTList.get(i);
			for (int j = 0, len2 = instanceTList.size(); j < len2; j++) {
				TLIST rowTList = (TLIST) instanceTList.get(j);
				for (int k = 0, len3 = rowTList.size(); k < len3; k++) {
					DOUBLES data = (DOUBLES) rowTList.get(k);
					for (int z = 0, len4 = data.length(); z < len4; z++) {
						// A row is created the first time index z appears. The calendar then
						// advances one interval per new row, so rows are labelled in index order
						// even when a later series is longer than the first.
						if (rowList.opt(z) == null) {
							rowList.put(z, new JSONArray());
							Date start  =  c.getTime();
							c.add(Calendar.MINUTE,intervalInMinute);
							Date end = c.getTime();
							String key = getTimeFormat( start, end, showStartTime );
							rowList.getJSONArray(z).put(key); // time
	
						}
						rowList.getJSONArray(z).put(String.valueOf(FormatUtil.toFixed(data.get(z),2)));
					}
				}
			}
		}
		return rowList;
	}

	/**
	 * Collects event rows matching the filter fields of o, which must all be present, and hands
	 * the raw TABLE to the event rule service to become maps, then replaces each map's time.
	 */
	public static List<Map<String,Object>> createTableEventGroupBy(JSONObject o, TemplateServiceUtil serviceUtil, long stime, long etime)
			throws JSONException, DataServerException {
		short sid = (short)o.getInt("sid");
		byte otype = (byte)o.getInt("otype");
		int[] oidList = TemplateTypeUtil.getIntList( o.getJSONArray("oidList") );
		short[] errorTypes = TemplateTypeUtil.getShortList( o.getJSONArray("errorTypes") );
		byte[] eventLevelList = TemplateTypeUtil.getByteList( o.getJSONArray("eventLevelList") );
		boolean includeMetricEvent = o.getBoolean("includeMetricEvent");
		boolean filterByShowAlertFlag = o.getBoolean("filterByShowAlertFlag");
		boolean sendExternalNotificationFlag = o.getBoolean("sendExternalNotificationFlag");
		int countLimit = o.getInt("maxRow");
    	// timeLimit is read as an int and widened to long for the search call.
    	long timeLimit = o.getInt("timeLimit");
		TMAP tmap = serviceUtil.getDbSearchService().findEventTableList(sid, stime, etime, otype, oidList, errorTypes, eventLevelList, includeMetricEvent,
				filterByShowAlertFlag, sendExternalNotificationFlag, countLimit, timeLimit);
		TABLE result = (TABLE) tmap.get( "result");
		List<Map<String,Object>> list = serviceUtil.getEventRuleService().getEventList( sid, stime, etime, result );
		long intervalInMinute = o.optLong("intervalInMinute");
		boolean showStartTime = o.optBoolean("showStartTime", false);

		for( Map<String,Object> item : list ) {
			// The epoch-millis Long in "time" is replaced by a start-to-end text, or by the start
			// alone when showStartTime is set. A missing
			// intervalInMinute reads as 0, so the end equals the start.
			item.put( "time", createTimeFormat( serviceUtil, (Long)item.get( "time") , showStartTime , intervalInMinute ));
		}
		return list;		 
	}

	
	/**
	 * Appends one map per counted row to the caller's result list and returns the raw TMAP from
	 * the count search. Result columns are 0 time, 1 oid, 2 errorType, 3 mxid, 4 eventLevel and 5
	 * count.
	 */
	public static TMAP createTableEventCountGroupBy(JSONObject o, TemplateServiceUtil serviceUtil, List<Map<String, Object>> result , long stime, long etime)
			throws JSONException, DataServerException {
		short sid = (short)o.getInt("sid");
		byte otype = (byte)o.getInt("otype");
		int[] oidList = TemplateTypeUtil.getIntList( o.getJSONArray("oidList") );
		short[] errorTypes = TemplateTypeUtil.getShortList( o.getJSONArray("errorTypes") );
		// Names for the oid list are loaded before the loop calls getName for each row.
		serviceUtil.loadName(otype, sid, oidList);
		byte[] eventLevelList = TemplateTypeUtil.getByteList( o.getJSONArray("eventLevelList") );
		boolean includeMetricEvent = o.getBoolean("includeMetricEvent");
		boolean filterByShowAlertFlag = o.getBoolean("filterByShowAlertFlag");
		boolean sendExternalNotificationFlag = o.getBoolean("sendExternalNotificationFlag");
		int intervalInMinute = o.getInt("intervalInMinute");
    	int timeLimit = o.getInt("timeLimit");
    	boolean checkZeroCount = o.optBoolean("checkZeroCount", false);
		boolean showStartTime = o.optBoolean("showStartTime", false);
		
		TMAP tmap = serviceUtil.getDbSearchService().findEventTableCount(sid, stime, etime, intervalInMinute, otype, oidList, errorTypes, eventLevelList, includeMetricEvent,
				filterByShowAlertFlag, sendExternalNotificationFlag, timeLimit);
		
		
		TABLE table = (TABLE) tmap.get("result");
		for( int i = 0 ; i<table.size() ; i++) {
			Map<String, Object> map = new HashMap<>();
			int oid = ((INT) table.get(i, 1)).intValue();
			short errorType = ((SHORT) table.get(i, 2)).shortValue();
			short mxid = ((SHORT) table.get(i, 3)).shortValue();
			byte eventLevel = ((BYTE) table.get(i, 4)).byteValue();
			int count =((INT) table.get(i, 5)).intValue();
			
			// An errorType of 0 marks a metrics event: it keeps the "ui.label.metricsEvent" label
			// and names the metric through MxDef. Any other errorType takes the ErrorTypeDef name
			// and leaves mxidName empty.
			String errorTypeName = serviceUtil.get("ui.label.metricsEvent");
			String mxidName = "";
			String eventLevelName = EventLevelDef.names.getName(eventLevel);
			if(errorType != 0) {
				errorTypeName = ErrorTypeDef.names.getName(errorType);
			} else {
				mxidName = MxDef.names.getName(mxid);
			}
			
			map.put( "time",  createTimeFormat( serviceUtil, ((LONG)table.get(i,0)).longValue(), showStartTime,intervalInMinute));
			map.put( "name",  serviceUtil.getName(oid, sid));
			map.put( "errorTypeName" , errorTypeName);
			map.put( "mxidName" , mxidName);
			map.put( "eventLevelName" , eventLevelName);
			map.put( "count" , count);				
			
			// With checkZeroCount set, every row is kept; otherwise only rows with a positive
			// count are kept, so a count of 0 is dropped.
			if( checkZeroCount ) {
				result.add(map);
			} else if( count > 0 ) {
				result.add(map);
			}
		}

		return tmap;		 
	}

	/**
	 * Works in two passes. The first builds one JSONObject per error row and collects the service
	 * and message hashes in arrays aligned with the rows. Then one getTexts call per text kind
	 * resolves all hashes at once, and the second pass adds the detail message and event text to
	 * each row. Columns are 0 time, 1 oid, 2 errorType, 3 serviceHash, 4 value, 5 messageHash and
	 * 6 transaction id.
	 */
	public static JSONArray createTableErrorGroupBy(TemplateServiceUtil serviceUtil, long stime, long etime, short sid , byte otype, int[] oidList, short[] errorTypes , int countLimit,long timeLimit, boolean showStartTime)
			throws JSONException, DataServerException {
		JSONArray list = new JSONArray();
		
		TMAP tmp_res = serviceUtil.getDbSearchService()		
					   .findErrorTableList(sid, stime, etime, otype, oidList, errorTypes, countLimit,timeLimit);
		TABLE table = (TABLE) tmp_res.get("result");
		int[] serviceHashes = new int[table.size()];
		int[] messageHashes = new int[table.size()];
		for( int i = 0 ; i<table.size() ; i++) {
			
			JSONObject map = new JSONObject();
			int oid = ((INT) table.get(i, 1)).intValue();
			// val is a double, so JSONObject stores a Double under "value", and the cast to Double
			// in the second pass relies on that.
			double val = ((FLOAT) (Object) table.get(i, 4)).floatValue();
			int serviceHash = ((INT) table.get(i, 3)).intValue();
			int messageHash = ((INT) table.get(i, 5)).intValue();
			short errorType = ((SHORT) table.get(i, 2)).shortValue(); 
			map.put( "sid",  sid);
			// The transaction id is stored as decimal text rather than as a number.
			map.put( "relevantTxId",  "" + ((LONG)table.get(i,6)).longValue());
			// An interval of 0 makes the end equal the start, so without showStartTime the label
			// shows the same instant twice.
			map.put( "time",  createTimeFormat( serviceUtil, ((LONG)table.get(i,0)).longValue(), showStartTime,0L));
			map.put( "errorTypeName" , ErrorTypeDef.names.getName(errorType));
			map.put( "subject" , ErrorTypeDef.names.getName(errorType));
			map.put( "value" , val);
			map.put( "name", serviceUtil.getName(oid, sid));
			map.put( "domainName", serviceUtil.getName( 0, sid));

			map.put( "serviceHash", serviceHash);
			map.put( "messageHash", messageHash);

			serviceHashes[i] = serviceHash;
			messageHashes[i] = messageHash;
			
			list.put(map);
		}
		
		// text type 4: service names, 3: error messages
		TYPE_MAP serviceHashNames = serviceUtil.getTextDataService().getTexts(sid,stime,etime,serviceHashes,TextTypeDef.SERVICE);
		TYPE_MAP messageHashNames = serviceUtil.getTextDataService().getTexts(sid,stime,etime,messageHashes,TextTypeDef.MESSAGE);
		
		for (int i = 0; i < list.length(); i++) {
			JSONObject row = list.getJSONObject(i);
			// Hashes are read back from the row through toString and parseInt. A hash with no text
			// gives null, which becomes an empty string below.
			LONG_STRING tmpServiceName = (LONG_STRING) serviceHashNames.get(new INT(Integer.parseInt(row.get("serviceHash").toString())));
			LONG_STRING tmpMessage = (LONG_STRING) messageHashNames.get(new INT(Integer.parseInt(row.get("messageHash").toString())));
			float tmpVal = ((Double) row.get("value")).floatValue();
			row.put("detailMessage", tmpMessage != null ? tmpMessage.value : "");
			
			// " value=x" is passed only for positive values, so a value of 0 adds nothing to the
			// event text.
			Map<String,Object> eventText = serviceUtil.getEventRuleService().getEventText( tmpServiceName != null ? tmpServiceName.value : "" , "", tmpVal > 0.0 ? " value="+tmpVal : "");
			
			// Every key returned by the event rule service is copied into the row, replacing any
			// existing key of the same name.
			for( String key : eventText.keySet() ) {
				row.put( key , eventText.get(key));
			}
		}
		return list;		
	}

	/**
	 * Formats error counts per time, object and error type from columns 0 time, 1 oid, 2 errorType
	 * and 3 count. Zero counts are kept only when checkZeroCount is set.
	 */
	public static JSONArray createTableErrorCountGroupBy(TemplateServiceUtil serviceUtil, long stime, long etime, short sid , byte otype, int[] oidList, short[] errorTypes, long timeLimit, boolean checkZeroCount, long intervalInMinute, boolean showStartTime)
			throws JSONException, DataServerException {
		JSONArray list = new JSONArray();
		
		TMAP tmp_res = serviceUtil.getDbSearchService()		
					   .findErrorTableCount(sid, stime, etime, intervalInMinute, otype, oidList, errorTypes, timeLimit); 
		TABLE table = (TABLE) tmp_res.get("result");
		for( int i = 0 ; i<table.size() ; i++) {
			
			JSONObject map = new JSONObject();
			int count = ((INT) table.get(i, 3)).intValue();
			int oid = ((INT) table.get(i, 1)).intValue();
			
			map.put( "time",  createTimeFormat( serviceUtil, ((LONG)table.get(i,0)).longValue(), showStartTime,intervalInMinute));
			map.put( "errorTypeName" , ErrorTypeDef.names.getName(((SHORT) table.get(i, 2)).shortValue()));
			map.put( "count" , count);
			map.put( "name", serviceUtil.getName(oid, sid));
			if (checkZeroCount) {
				list.put(map);
			} else if (count > 0) {
    			list.put(map);
			}
		}
		return list;		
	}
	
	/**
	 * Passes the query straight through and returns the service's collection unchanged.
	 */
	public static MetricsCollection createTableErrorCountRateGroupBy(TemplateServiceUtil serviceUtil, long stime, long etime, short sid , byte otype, int[] oidList, short[] errorTypes)
			throws JSONException, DataServerException {
		return serviceUtil.getDbSearchService().searchErrorCount(sid, stime, etime,otype, oidList, errorTypes);
	}

	/**
	 * Ranks in two steps. The first query, with an empty filter list, picks the top applications
	 * per error type. Their error type and application keys then filter a second query over the
	 * full range, and the first result fixes the rows while the second fills the per-day cells.
	 */
	public static JSONArray createTableErrorApplicationTopnGroupBy(TemplateServiceUtil serviceUtil, short sid, long stime, long etime, long opStime, long opEtime, byte otype, int[] oidList, int topNCount) 
			throws JSONException, DataServerException {
		JSONArray list = new JSONArray();
		List<Map<Short, Integer>> filterMap = new ArrayList<Map<Short, Integer>>();
		// the last day before etime picks the applications shown
		MetricsCollection collection = getErrorApplicationDatas(serviceUtil, sid, etime - 86400000L, etime, opStime, opEtime, otype, oidList, topNCount, filterMap);				
		
		List<Map<Short, Integer>> filterMap2 = new ArrayList<Map<Short, Integer>>();
		// Builds the filter from the first query's points, in their iteration order.
		getErrorApplicationFilterList(collection, filterMap2);
		
		MetricsCollection result = getErrorApplicationDatas(serviceUtil, sid, stime, etime, opStime, opEtime, otype, oidList, topNCount, filterMap2);
		list = convertErrorApplicationCountToJsonArray(stime, etime, collection, result);
		
		return list;		
	}
	
	/**
	 * Lays out a grid with column 0 as an error-type header, column 1 as the application name and
	 * column k+2 as day k. Rows come from pointCollection, and counts from result are written into
	 * the matching day cells.
	 */
	private static JSONArray convertErrorApplicationCountToJsonArray( long stime, long etime, MetricsCollection pointCollection, MetricsCollection result) throws JSONException {
		JSONArray list = new JSONArray();
		Map<String,Integer> timeColumnIndex = new HashMap<String,Integer>();  
		// The loop stops only when a step lands exactly on etime, so it relies on etime - stime
		// being a positive whole number of days. A 3-day range maps stime, stime+1d and stime+2d
		// to columns 0, 1 and 2.
		for ( int i = 0;;i++ ) {
			long time = stime + ( 86400000L * i );
			if( time == etime ) {
				break;
			}
			timeColumnIndex.put(time+"", new Integer(i));
		}
		Map<String,Integer> applicationRowIndex = new HashMap<String, Integer>();
		Map<String,Integer> errorTypeMap = new HashMap<String, Integer>();
		int rowIndex = 0;
		for( MetricsData data : pointCollection) {
			JSONArray row = new JSONArray();
			// Rows are keyed by "errorType_applicationNameKey", and a repeated key points at the
			// later row.
			applicationRowIndex.put( data.getErrorType() + "_" + data.getApplicationNameKey(), rowIndex++ );
			String errorTypeName = ErrorTypeDef.names.getName( data.getErrorType() );
			// Only the first row of each error type carries the header object; later rows of that
			// type get null in column 0.
			if( ! errorTypeMap.containsKey( errorTypeName )) {
				// applicationCount is the number of points in pointCollection with this error
				// type.
				int applicationCount = pointCollection.errortype( data.getErrorType() ).size();
				row.put( 0, new JSONObject().put("errorTypeName", errorTypeName ).put("applicationCount", applicationCount));
				errorTypeMap.put( errorTypeName, 1);
			} else {
				row.put( 0, (Object)null );
			}
			row.put(1,data.getApplicationName());
			// The point's time must be one of the day starts mapped above; otherwise get returns
			// null and unboxing fails. A point on day 1 lands in column 3.
			int columnIndex = timeColumnIndex.get( data.getTime()+ "") + 2;
			row.put(columnIndex,data.getCount());
			list.put(row);
		}
		// Fills day cells for pairs chosen in the first pass and skips any other pair. org.json
		// pads gaps before the written column with JSONObject.NULL.
		for( MetricsData data : result) {
			if( data == null ) {
				continue;
			}
			Integer tempRowIndex = applicationRowIndex.get( data.getErrorType() + "_" + data.getApplicationNameKey());
			if( tempRowIndex == null ) {
				continue;
			}
			int index = tempRowIndex;
			JSONArray row = list.getJSONArray(index);
			int columnIndex = timeColumnIndex.get( data.getTime()+ "") + 2;
			row.put(columnIndex,data.getCount());
		}
		return list;
	}

	/**
	 * Adds one single-entry map per point, from error type to application name key.
	 */
	private static void getErrorApplicationFilterList(MetricsCollection collection, List<Map<Short, Integer>> filterList) {
		for( MetricsData data : collection ) {
			Map<Short, Integer> map = new HashMap<Short, Integer>(); 
			map.put( new Short(data.getErrorType()), new Integer(data.getApplicationNameKey()));
			filterList.add(map);
		}
	}

	/**
	 * Opens a session on the statistics service, then fetches pages until hasNext is false,
	 * merging each page's converted points into one collection.
	 */
	private static MetricsCollection getErrorApplicationDatas(TemplateServiceUtil serviceUtil, short sid, long stime, long etime, long opStime, long opEtime, byte otype, int[] oidList,
			int topNCount, List<Map<Short, Integer>> errorTypeWithApplicationNameKeyFilterOrEmptyMap) throws DataServerException {
		String sessionKey = serviceUtil.getStatisticsAnalysisService().createGetErrorCountGroupByDateAndErrorTypeAndApplicationOrderByCountSession(sid, otype, oidList, stime, etime, opStime, opEtime, topNCount, errorTypeWithApplicationNameKeyFilterOrEmptyMap);

		MetricsCollection c = new MetricsCollection();
		boolean hasNext = false;
		
		do {
			Map<String, Object> firstResult = serviceUtil.getStatisticsAnalysisService().getErrorCountGroupByDateAndErrorTypeAndApplicationOrderByCountSession(sid, sessionKey);
			// hasNext is unboxed from the page map, so a missing value throws and ends the call.
			hasNext = (Boolean)firstResult.get("hasNext");
			Map<Long, Map<Short, Map<Integer, CountForOneApplication>>> result = (Map<Long, Map<Short, Map<Integer, CountForOneApplication>>>)firstResult.get("list");
			c.merge(convertCountForOneApplicationToMetrics(sid,result));
		} while(hasNext);
			
		return c;
	}

	/**
	 * Flattens the nested map (time, then error type, then application key, then count) into one
	 * MetricsData per application count, all under the given sid.
	 */
	private static MetricsCollection convertCountForOneApplicationToMetrics(short sid, Map<Long, Map<Short, Map<Integer, CountForOneApplication>>> result) {
		MetricsCollection collection = new MetricsCollection();
		
		for( long time : result.keySet() ) {
			Map<Short, Map<Integer, CountForOneApplication>> t = result.get( time );
			for( short errorType : t.keySet()) {			
				Map<Integer,CountForOneApplication> t2 = t.get(errorType);
				
				int len = t2.keySet().size();
				for( int applicationNameKey  : t2.keySet()) {
					CountForOneApplication app = t2.get(applicationNameKey);
					collection.add(new MetricsData(sid ,errorType,time, app.count, app.applicationName,applicationNameKey));
				}
			}
		}
		return collection;
	}
	/**
	 * Maps top-N error rows, in returned order, from columns 0 oid, 1 errorType and 2 count to
	 * name, error type name and count.
	 */
	public static JSONArray createTableErrorTopnGroupBy(TemplateServiceUtil serviceUtil, short sid, long stime, long etime, byte otype, int[] oidList, short[] errorTypeList,int topNCount  ) 
			throws JSONException, DataServerException {
		JSONArray list = new JSONArray(); 
		TABLE table = serviceUtil.getDbSearchService().findErrorTopN(sid, stime, etime, otype, oidList, errorTypeList, topNCount);
		for( int i = 0,len=table.size() ; i< len; i++) {
			JSONObject map = new JSONObject();
			map.put( "name" , serviceUtil.getName(((INT)table.get(i,0)).intValue(), sid));
			map.put( "errorTypeName" , ErrorTypeDef.names.getName(((SHORT)table.get(i,1)).shortValue()));
			map.put( "count" ,((INT)table.get(i,2)).intValue());
			list.put(map);
		}
		return list;
	}
	
	/**
	 * Formats top-N event rows from columns 0 oid, 1 errorType, 2 mxid, 3 eventLevel and 4 count,
	 * with the same metrics-event labelling as createTableEventCountGroupBy.
	 */
	public static JSONArray createTableEventTopnGroupBy(TemplateServiceUtil serviceUtil, short sid, long stime, long etime,byte otype, int[] oidList,boolean includeMetricEvent, short[] errorTypeList,
			byte[] eventLevelList, boolean filterByShowAlertFlag, boolean sendExternalNotificationFlag,int topNCount)  throws JSONException, DataServerException {

		JSONArray list = new JSONArray(); 

		TABLE table = serviceUtil.getDbSearchService().findEventTopN(sid, stime, etime, otype, oidList, includeMetricEvent, errorTypeList, eventLevelList, filterByShowAlertFlag, sendExternalNotificationFlag, topNCount);
		// Names are loaded after the query but before any getName call in the loop.
		serviceUtil.loadName(otype, sid, oidList);
		for( int i = 0,len=table.size() ; i< len; i++) {
			JSONObject map = new JSONObject();
			int oid = ((INT) table.get(i, 0)).intValue();
			short errorType = ((SHORT) table.get(i, 1)).shortValue();
			short mxid = ((SHORT) table.get(i, 2)).shortValue();
			byte eventLevel = ((BYTE) table.get(i, 3)).byteValue();
			int count =((INT) table.get(i, 4)).intValue();
			
			String errorTypeName = serviceUtil.get("ui.label.metricsEvent");
			String mxidName = "";
			String eventLevelName = EventLevelDef.names.getName(eventLevel);
			if(errorType != 0) {
				errorTypeName = ErrorTypeDef.names.getName(errorType);
			} else {
				mxidName = MxDef.names.getName(mxid);
			}
			
			map.put( "name" , serviceUtil.getName(oid, sid));
			map.put( "errorTypeName" , errorTypeName);
			map.put( "mxidName" , mxidName);
			map.put( "eventLevelName", eventLevelName);
			map.put( "count" , count);				

			list.put(map);
		}
		return list;
		
	}
	
	/**
	 * Queries one interval spanning the whole range, passed as (etime - stime) / 1000, and builds
	 * one row per instance index j. Each row holds the name from topnOids[j] followed by the first
	 * value of each outer TLIST entry. With 2 metrics and 3 instances, it gives 3 rows of [name,
	 * m0, m1]. topnOids needs at least as many entries as instances.
	 */
	public static JSONArray createTableMetricsTopnGroupBy(TemplateServiceUtil serviceUtil, short sid, long stime, long etime, int[] topnOids,
			byte[] otypeCondition, String[] oidCondition, short[] metricsCondition, String[] rowFunctionCondition  ) 
			throws JSONException, DataServerException {
		TLIST metricsTList = serviceUtil.getDbSearchService().findMetricsData(sid,stime,etime, (etime-stime)/1000L,otypeCondition,oidCondition,metricsCondition,rowFunctionCondition,0,5);
		JSONArray list = new JSONArray();
		for (int i = 0, len1 = metricsTList.size(); i < len1; i++) {
			TLIST instanceTList = (TLIST) metricsTList.get(i);
			for (int j = 0, len2 = instanceTList.size(); j < len2; j++) {
				if (list.opt(j) == null) {
					list.put(j, new JSONArray());
					list.getJSONArray(j).put( serviceUtil.getName(topnOids[j],sid));
				}
				TLIST rowTList = (TLIST) instanceTList.get(j);
				DOUBLES data = (DOUBLES) rowTList.get(0);
				list.getJSONArray(j).put( ScreenFormatUtils.formatNumber(data.get(0),2));
			}
		}
		return list;
	}

	public static List<Map<String,Object>> createTableServiceTopnGroupBy(TemplateServiceUtil serviceUtil, short sid, long stime, long etime,  byte serviceDBType, TABLE table) 
			throws DataServerException {
		List<Map<String,Object>>result = null;
		// serviceDBType 1: application call, 2: full SQL, 3: SQL
		if(serviceDBType == 1) {
			// Service names are resolved in bulk from the table's "serviceHash" column.
			TYPE_MAP hashNames = serviceUtil.getTextDataService().getTexts(sid,stime,etime,ViewFormatHelper.getHashes(table, "serviceHash"),TextTypeDef.SERVICE);
			result = new ViewFormatHelper().formatApplicationToList(sid, hashNames, table);				
		} else if(serviceDBType == 2) {
 			TYPE_MAP sqlHashNames = serviceUtil.getTextDataService().getTexts(sid,stime,etime,ViewFormatHelper.getHashes(table, "hash"),TextTypeDef.SQL);
 			TYPE_MAP txHashNames = serviceUtil.getTextDataService().getTexts(sid,stime,etime,ViewFormatHelper.getHashes(table, "hash"),TextTypeDef.EXTERNALCALL);
 			// Types 2 and 3 differ only in the final flag passed to formatSqlTxToList; both
 			// resolve the "hash" column as SQL text and as external-call text.
 			result = new ViewFormatHelper().formatSqlTxToList(sid, sqlHashNames,txHashNames,table, true);
		} else if(serviceDBType == 3) {
 			TYPE_MAP sqlHashNames = serviceUtil.getTextDataService().getTexts(sid,stime,etime,ViewFormatHelper.getHashes(table, "hash"),TextTypeDef.SQL);
 			TYPE_MAP txHashNames = serviceUtil.getTextDataService().getTexts(sid,stime,etime,ViewFormatHelper.getHashes(table, "hash"),TextTypeDef.EXTERNALCALL);
 			result = new ViewFormatHelper().formatSqlTxToList(sid, sqlHashNames,txHashNames,table, false);
		} 
		// Any other serviceDBType returns null.
		return result;
	}

	/**
	 * Formats the start in the long pattern and, unless isStartOnly, appends the end in the short
	 * pattern. Fresh SimpleDateFormat instances per call keep the non-thread-safe formatter
	 * unshared.
	 */
	public static String createTimeFormat(TemplateServiceUtil serviceUtil, long time, boolean isStartOnly, long intervalInMinute) {
		SimpleDateFormat timeFormat = new SimpleDateFormat(serviceUtil.getLongTimeFormat());
		SimpleDateFormat endTimeFormat = new SimpleDateFormat(serviceUtil.getShortTimeFormat());
		Calendar c =  Calendar.getInstance();		
		c.setTimeInMillis(time);		
		
		String result = timeFormat.format(c.getTime());
		if( isStartOnly == false)
		{
			// The end is time plus intervalInMinute × 60,000 ms, so 60 minutes adds 3,600,000 ms.
			result += " ~ " +  endTimeFormat.format(new Date(c.getTimeInMillis() + (intervalInMinute*60000L)));
		}
		// Removes "00:00 ~ 00:00" wherever it occurs. If both patterns end in hours and minutes, a
		// 1440-minute row starting at midnight loses that part and keeps the date text.
		result = result.replace("00:00 ~ 00:00", "");
		return result;
	}
	
	/**
	 * Overwrites every entry of the caller's addRowFunctions with -1 before the query, changing
	 * the caller's array. It then emits at most maxRow rows from columns 0 oid, 1 time and 2+j
	 * metric values, stored as col0, col1 and so on. Time labels always include the end.
	 */
	public static JSONArray createTableMetricsSummaryGroupBy(TemplateServiceUtil serviceUtil, short sid, String sdate, String edate,  long startTimeInDay, long endTimeInDay, long intervalInMinute, byte otype, int[] oidList, short[] addMetrics, byte[] addRowFunctions, int maxRow) 
			throws JSONException, DataServerException {
		for(int i=0; i<addRowFunctions.length; i++) {
			addRowFunctions[i] = (byte)-1;
		}
		TABLE table = serviceUtil.getDbSearchService().findMetricsSummary(sid, sdate, edate, startTimeInDay, endTimeInDay, intervalInMinute, otype, oidList, addMetrics, addRowFunctions);
		serviceUtil.loadName(otype, sid, oidList);
		JSONArray result = new JSONArray(); 
		for( int i = 0 ; i<table.size() && i< maxRow; i++) {
			JSONObject map = new JSONObject();
			String name = serviceUtil.getName(((INT)  table.get(i,0)).intValue() , sid);
			map.put( "name" ,name);
			long time = ((LONG)table.get(i,1)).longValue();
			map.put( "time" ,createTimeFormat(serviceUtil, time, false, intervalInMinute)); 
			for (int j=0;j<addMetrics.length;j++) {
				map.put("col"+j,((DOUBLE)(Object)table.get(i,2+j)).doubleValue());
			}
			result.put( map );				
		}
		return result;		
	}

	/**
	 * Formats an already fetched collection the same way as createTableMetricsGroupBy, taking
	 * start and end from the "start" and "end" fields of o instead of parameters.
	 */
	public static JSONArray createTableMetricsGroupByForAllWithSum(JSONObject o, TemplateServiceUtil serviceUtil, MetricsCollection result) throws JSONException {
		JSONArray list = new JSONArray();
		
		boolean showStartTime = o.optBoolean("showStartTime", false);
		long stime = o.getLong("start");
		long etime = o.getLong("end");
		int intervalInMinute = 1440;
		if (o.has("intervalInMinute")) {
			if (o.get("intervalInMinute") instanceof String && o.optString("intervalInMinute", "").equals("all")) {
				// For "all", one interval covers start to end, so a one-day span gives 1440
				// minutes.
				intervalInMinute = (int) ((etime - stime) / 60000L);
			} else {
				intervalInMinute = o.getInt("intervalInMinute");
			}
		}
		
		for (MetricsData timeData : result.distinct("time").asc("time")) {
			long startTime = timeData.getTime();
			
			JSONArray row = new JSONArray();
			row.put(createTimeFormat(serviceUtil, startTime, showStartTime, intervalInMinute));

			MetricsCollection columns = result.time(timeData.getTime()); 
			JSONArray request = o.optJSONArray("request");
            // The request order again fixes the column order, and within each entry the order
            // follows its oids string.
            for ( int i = 0, len = request.length(); i < len;i++ ) {
                JSONObject item = request.getJSONObject( i );
                MetricsCollection mxcollection = columns.mxid((short)item.getInt("metrics")).sortOids( item.getString("oids")); 
            	for(MetricsData column : mxcollection) {
            		row.put( FormatUtil.toFixed(column.getValue(),2));
            	}
            }
            list.put(row);
		}
		return list;		 
	}
	
	
}

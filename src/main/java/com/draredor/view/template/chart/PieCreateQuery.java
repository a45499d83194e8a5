/*
 * Queries grouped counts or metric values through the database search service and flattens each
 * result table into a JSON object that maps a display name to a number, the row shape the pie
 * chart methods read. Object ids become names through serviceUtil.getName; error types, metric
 * codes and event levels become names through their definition name tables. Because put replaces
 * an existing key, rows that resolve to the same name keep only the last value. A groupCondition
 * with no matching branch returns an empty object.
 */
package com.draredor.view.template.chart;

import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.template.TemplateServiceUtil;

import jennifer.core.EventLevelDef;
import jennifer.def.ErrorTypeDef;
import jennifer.def.MxDef;
import jennifer.lang.BYTE;
import jennifer.lang.DOUBLES;
import jennifer.lang.INT;
import jennifer.lang.SHORT;
import jennifer.lang.TABLE;
import jennifer.lang.TLIST;

import org.json.JSONException;
import org.json.JSONObject;

public class PieCreateQuery {

	/**
	 * For "target", column 0 holds an INT object id and column 1 an INT count. For "error", column
	 * 0 holds a SHORT error type code instead.
	 */
	public static JSONObject createPieChartErrorGroupBy(TemplateServiceUtil serviceUtil, short sid, long stime, long etime, byte otype, int[] oidList, short[] errorTypes, String groupCondition) throws JSONException, DataServerException {
		JSONObject data = new JSONObject();

		if( groupCondition.equals("target") ) {
			TABLE table = serviceUtil.getDbSearchService().findErrorCountGroupByObject(sid, stime, etime, otype, oidList, errorTypes);

			for (int i=0; i<table.size();i++) {
				int oid = ((INT)table.get(i, 0)).intValue();
				data.put(serviceUtil.getName(oid, sid), ((INT)table.get(i, 1)).intValue());
			}
		}
		else if( groupCondition.equals("error") ) {
			TABLE table = serviceUtil.getDbSearchService().findErrorCountGroupByErrorType(sid, stime, etime, otype, oidList, errorTypes);

			for ( int i=0; i<table.size();i++ ) {
				data.put(ErrorTypeDef.names.getName(((SHORT)table.get(i, 0)).shortValue()), ((INT)table.get(i, 1)).intValue());
			}
		}

		return data;
	}
	
	
	public static JSONObject createPieChartEventGroupBy(TemplateServiceUtil serviceUtil, short sid, long stime, long etime, byte otype, int[] oidList, short[] errorTypes, String groupCondition, byte[] eventLevelList, boolean includeMetricEvent, boolean filterByShowAlertFlag, boolean sendExternalNotificationFlag) throws JSONException, DataServerException {
		JSONObject data = new JSONObject();
		
		if( groupCondition.equals("target") ) {
			TABLE table = serviceUtil.getDbSearchService().findEventCountGroupByObject(sid, stime, etime, otype, oidList, errorTypes, eventLevelList, includeMetricEvent, filterByShowAlertFlag, sendExternalNotificationFlag);
			
			for (int i=0; i<table.size();i++) {
				int oid = ((INT)table.get(i, 0)).intValue();
				String name = serviceUtil.getName(oid, sid);

				data.put(name, ((INT)table.get(i, 1)).intValue());
			}
		}
		else if( groupCondition.equals("eventType") ) {
			TABLE table = serviceUtil.getDbSearchService().findEventCountGroupByType(sid, stime, etime, otype, oidList, errorTypes, eventLevelList, includeMetricEvent, filterByShowAlertFlag, sendExternalNotificationFlag);

			// Rows here have three columns: a SHORT error type, a SHORT metric code and an INT
			// count, so the count is always read from column 2.
			for (int i=0; i<table.size(); i++) {
				// an error type of -1 marks a metric event
				if( ((SHORT)table.get(i, 0)).shortValue() == -1 ) {
					data.put( MxDef.names.getName(((SHORT)table.get(i, 1)).shortValue()), ((INT)table.get(i, 2)).intValue() );
				} else {
					data.put( ErrorTypeDef.names.getName(((SHORT)table.get(i, 0)).shortValue()), ((INT)table.get(i, 2)).intValue() );
				}
			}
		}
		else if( groupCondition.equals("eventLevel") ) {
			TABLE table = serviceUtil.getDbSearchService().findEventCountGroupByLevel(sid, stime, etime, otype, oidList, errorTypes, eventLevelList, includeMetricEvent, filterByShowAlertFlag, sendExternalNotificationFlag);

			// Level rows carry a BYTE level in column 0 and an INT count in column 1.
			for (int i = 0; i<table.size();i++) {
				data.put(EventLevelDef.names.getName(((BYTE)table.get(i, 0)).byteValue()), ((INT)table.get(i, 1)).intValue());
			}
		}
		
		return data;
	}


	/**
	 * Reads one value per object. Entry i of the result is taken as a list; its first inner list's
	 * first DOUBLES gives its first value, which is matched to oidList[i] by position. The result
	 * must therefore hold at least as many entries as oidList.
	 */
	public static JSONObject createPieChartMetricsServeralData(TemplateServiceUtil serviceUtil, short sid, long stime, long etime, long intervalInMinute, byte otype, int[] oidList, short metrics, byte rowFunction) throws JSONException, DataServerException {
		TLIST result = serviceUtil.getDbSearchService().findMetricsSeveralData(sid, stime, etime, intervalInMinute, otype, oidList, metrics, rowFunction);
		JSONObject data = new JSONObject();

		for (int i=0; i<oidList.length;i++) {
			data.put(
					serviceUtil.getName(oidList[i], sid),
					((DOUBLES)((TLIST)((TLIST)result.get(i)).get(0)).get(0)).get(0)
			);
		}

		return data;
	}
}

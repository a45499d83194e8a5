/*
 * Builds chart rows from data-server queries made through serviceUtil.getDbSearchService(). The
 * error and event builders read a TABLE whose column 0 is a LONG bucket start and column 1 an INT
 * count. They emit JSON objects holding start, an end one bucket width later, and count. The
 * metrics builder reads a TLIST of DOUBLE values, lays them in consecutive equal-width buckets
 * from stime, and stores each value under the key given by format. Query failures surface as
 * DataServerException, and other column types fail on the casts.
 */
package com.draredor.view.template.chart;

import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.dao.json.Collection;
import com.draredor.view.dao.json.Model;
import com.draredor.view.template.TemplateServiceUtil;
import com.draredor.view.template.TemplateTimeUtil;

import jennifer.lang.DOUBLE;
import jennifer.lang.INT;
import jennifer.lang.LONG;
import jennifer.lang.TABLE;
import jennifer.lang.TLIST;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BarCreateQuery {

    public static JSONArray createBarChartErrorGroupBy(TemplateServiceUtil serviceUtil,
                                                       short sid, long stime, long etime, long intervalInMinute,
                                                       byte otype, int[] oidList, short[] ftypeList) throws JSONException, DataServerException {

        // intervalInMinute becomes milliseconds only for the end bound, so 5 gives 300000; the
        // query itself receives the minute value.
        long interval = intervalInMinute * (60 * 1000);
        TABLE error = serviceUtil.getDbSearchService().findErrorCountGroupByInterval(sid, stime, etime, intervalInMinute, otype, oidList, ftypeList);

        JSONArray list = new JSONArray();

        for (int i = 0; i < error.size(); i++) {
            JSONObject value = new JSONObject();
            value.put("start", ((LONG) error.get(i, 0)).longValue());
            // end is derived from the stored start, so each row spans exactly one bucket width.
            value.put("end", value.getLong("start") + interval);
            value.put("count", ((INT) error.get(i, 1)).intValue());

            list.put(value);
        }

        return list;
    }

    /**
     * Same row shape as the error builder; levelList and the three flags pass to the query
     * unchanged.
     */
    public static JSONArray createBarChartEventGroupBy(TemplateServiceUtil serviceUtil,
                                                       short sid, long stime, long etime, long intervalInMinute,
                                                       byte otype, int[] oidList, short[] ftypeList ,
                                                       byte[] levelList, boolean includeOthers, boolean isAlert, boolean isPush) throws JSONException, DataServerException {

        TABLE event = serviceUtil.getDbSearchService().findEventCountGroupByInterval(sid, stime, etime, intervalInMinute, otype, oidList, ftypeList, levelList, includeOthers, isAlert, isPush);
        JSONArray list = new JSONArray();


        // ONE_MINUTE is 60000 ms, the same factor as the error builder's 60 * 1000.
        long interval = intervalInMinute * TemplateTimeUtil.ONE_MINUTE;

        for (int i = 0; i < event.size(); i++) {
            JSONObject value = new JSONObject();
            value.put("start", ((LONG) event.get(i, 0)).longValue());
            value.put("end", value.getLong("start") + interval);
            value.put("count", ((INT) event.get(i, 1)).intValue());

            list.put(value);
        }

        return list;
    }

    public static JSONArray createBarChartMetricsGroupBy(TemplateServiceUtil serviceUtil,
                                                         short sid, long stime, long etime, long intervalInMinute,
                                                         byte otype, int[] oidList, short form, byte funcCode, String format) throws DataServerException {

        // form and funcCode go only to the merge query. The result carries values without times,
        // so bucket times are rebuilt below.
        TLIST list = serviceUtil.getDbSearchService().findMetricsMergeData(sid, stime, etime, intervalInMinute, otype, oidList, form, funcCode);

        Collection array = new Collection();

        // Bucket width comes from splitting the range evenly over the returned values, not from
        // intervalInMinute. A 24-hour range with 288 values gives 300000 ms. Integer division
        // drops the remainder, and an empty list yields an empty chart.
        long interval = list.size() == 0 ? 0 : (etime - stime) / list.size();
        long st = stime;
        for (int i = 0; i < list.size(); i++) {
            Model target = new Model();
            target.set("start", st);
            // startDate is a readable "yyyy-MM-dd HH:mm:ss" copy of start in the default time
            // zone.
            target.set("startDate", TemplateTimeUtil.formatLong(st));
            target.set("end", st + interval);

            double value = ((DOUBLE) (Object) list.get(i)).doubleValue();
            // Negative values are stored as 0, so -3.5 becomes 0 and no bar goes below the axis.
            target.set(format, value < 0 ? 0 : value);
            array.add(target);
            // After n rows, st reaches stime + n * interval, which the integer division keeps at
            // or before etime.
            st += interval;
        }

        return array.toJSON();
    }
}

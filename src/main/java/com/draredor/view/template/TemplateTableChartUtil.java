/*
 * Builds HTML table markup for report templates from one JSON options object. Each public String
 * method writes the header cells with labels looked up through serviceUtil.get, fetches the row
 * data, and appends the body produced by a TableChart converter. Row data is fetched in one of two
 * ways. When "hasRunTime" is true, a Standard variant queries each start/end range in
 * "runTimeList" and combines the results, either by merging MetricsCollections or by concatenating
 * JSONArrays with "-" string markers between ranges. Otherwise an Original variant queries once
 * over the top-level "start" and "end". A JSONException is logged and turned into a null return.
 */
package com.draredor.view.template;

import com.draredor.view.LogUtil;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.ql.MetricsCollection;
import com.draredor.view.ql.MetricsData;
import com.draredor.view.ql.MetricsSearchFilter;
import com.draredor.view.template.chart.TableChart;
import com.draredor.view.template.chart.TableCreateQuery;
import com.draredor.view.ui.util.DomUtil;
import com.draredor.view.util.FormatUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jennifer.def.ErrorTypeDef;
import jennifer.lang.TMAP;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers only, with no fields, so the methods share no state and can be called in any
 * order.
 */
public class TemplateTableChartUtil {

    /**
     * Builds the error table with error type and count columns, plus a rate column only when
     * showRate is true (its default). A JSONException, including one for a missing required key,
     * is logged as a warning and null is returned. A DataServerException from the queries is
     * passed on to the caller.
     */
    public static String createTableErrorCountRate(final JSONObject o, final TemplateServiceUtil serviceUtil)
            throws DataServerException {
        try {
            final String tableCss = o.optString("tableCss", "");
            final String thCss = o.optString("thCss", "");
            boolean showRate = o.optBoolean("showRate", true);

            DomUtil table = new DomUtil("table", new JSONObject().put("class", "table simple headline"));
            table.put("style", tableCss);
            DomUtil thead = table.append("thead");
            DomUtil tr = thead.append("tr");
            tr.append("th").put("style", thCss).textNode(serviceUtil.get("ui.label.errorType"));
            tr.append("th", new JSONObject().put("width", "75px")).put("style", thCss)
                    .textNode(serviceUtil.get("ui.label.count"));
            if (showRate) {
                tr.append("th", new JSONObject().put("width", "75px")).put("style", thCss)
                        .textNode(serviceUtil.get("ui.label.rate"));
            }
            JSONArray list;
            // getBoolean throws when "hasRunTime" is absent, unlike the opt* reads above, so this
            // key is required and its absence ends in the null return.
            if (o.getBoolean("hasRunTime")) {
                list = createTableErrorCountRateStandard(o, serviceUtil);
            } else {
                list = createTableErrorCountRateOriginal(o, serviceUtil);
            }
            // The row list already ends with the total row added by getErrorCountRateArray. The
            // body is appended after thead, so both belong to the same table element.
            table.append(TableChart.convertTableErrorCountRate(list, o));
            return table.toString();
        } catch (JSONException e) {
            LogUtil.warn(e);
        }
        return null;
    }

    /**
     * Runs one query over the top-level range. The casts narrow sid to short and otype to byte, so
     * out-of-range input wraps; for example, sid 40000 becomes -25536. The grouped rows are
     * filtered to positive counts and sorted by count, highest first.
     */
    public static JSONArray createTableErrorCountRateOriginal(JSONObject o, TemplateServiceUtil serviceUtil)
            throws JSONException, DataServerException {
        final long stime = o.getLong("start"), etime = o.getLong("end");
        final short sid = (short) o.getInt("sid");
        final byte otype = (byte) o.getInt("otype");
        final int[] oidList = TemplateTypeUtil.getIntList(o.getJSONArray("oidList"));
        final short[] errorTypes = TemplateTypeUtil.getShortList(o.getJSONArray("errorTypes"));

        MetricsCollection result = TableCreateQuery
                .createTableErrorCountRateGroupBy(serviceUtil, stime, etime, sid, otype, oidList, errorTypes)
                .filter(new MetricsSearchFilter() {
                    @Override
                    public boolean filter(MetricsData md) {
                        // Only positive counts pass, so error types that did not occur never get a
                        // row and never add to the total.
                        return md.getCount() > 0;
                    }
                }).desc("count");

        return getErrorCountRateArray(serviceUtil, result);
    }

    /**
     * Queries each runTimeList range and merges all results into one collection. groupByErrorType
     * is applied to the merged data, so rows are combined by error type before the zero-count
     * filter and the sort. The top-level start and end are not read here. An empty runTimeList
     * leaves only the total row.
     */
    public static JSONArray createTableErrorCountRateStandard(final JSONObject o, final TemplateServiceUtil serviceUtil)
            throws JSONException, DataServerException {
        JSONArray runTimeList = o.getJSONArray("runTimeList");
        MetricsCollection collection = new MetricsCollection();
        final short sid = (short) o.getInt("sid");
        final byte otype = (byte) o.getInt("otype");
        final int[] oidList = TemplateTypeUtil.getIntList(o.getJSONArray("oidList"));
        final short[] errorTypes = TemplateTypeUtil.getShortList(o.getJSONArray("errorTypes"));

        for (int i = 0, len = runTimeList.length(); i < len; i++) {
            JSONObject time = runTimeList.getJSONObject(i);
            long stime = time.getLong("start"), etime = time.getLong("end");
            MetricsCollection data = TableCreateQuery.createTableErrorCountRateGroupBy(serviceUtil, stime, etime, sid,
                    otype, oidList, errorTypes);
            // merge collects every range's rows into the shared collection before any grouping
            // happens.
            collection.merge(data);
        }
        MetricsCollection result = collection.groupByErrorType().filter(new MetricsSearchFilter() {
            @Override
            public boolean filter(MetricsData md) {
                return md.getCount() > 0;
            }
        }).desc("count");

        return getErrorCountRateArray(serviceUtil, result);
    }

    /**
     * Turns a sorted collection into row objects with a name, a count and a percent string, and
     * then appends one total row. For example, counts 30 and 10 give a total of 40, so the rates
     * are 30/40*100 = 75 and 25, each formatted by toFixed with 2 digits and suffixed with "%". An
     * empty collection skips the loop, so no division is done, and only the total row (count 0,
     * "100%") is produced.
     */
    private static JSONArray getErrorCountRateArray(TemplateServiceUtil serviceUtil, MetricsCollection result)
            throws JSONException {
        JSONArray list = new JSONArray();
        // Holding the sum as a double makes count / total a floating-point division, so 10 of 40
        // gives 25.0 rather than a truncated integer result.
        double total = result.sumCount();
        for (MetricsData data : result) {
            JSONObject row = new JSONObject();
            row.put("errorTypeName", ErrorTypeDef.names.getName(data.getErrorType()));
            row.put("count", data.getCount());
            row.put("rate", FormatUtil.toFixed(data.getCount() / total * 100.0, 2) + "%");
            list.put(row);
        }
        {
            JSONObject row = new JSONObject();
            row.put("errorTypeName", serviceUtil.get("ui.label.totalSum"));
            row.put("count", result.sumCount());
            row.put("rate", "100%");
            list.put(row);
        }
        return list;
    }

    /**
     * Builds the error table in one of two layouts. When searchType is "list", it has five columns
     * (time, target, error type, application, value) and uses the error-list queries. Any other
     * searchType gives four columns ending in count and uses the error-count queries. Errors are
     * handled as in createTableErrorCountRate.
     */
    public static String createTableError(final JSONObject o, TemplateServiceUtil serviceUtil)
            throws DataServerException {
        try {
            final String tableCss = o.optString("tableCss", "");
            final String thCss = o.optString("thCss", "");

            // table
            DomUtil table = new DomUtil("table", new JSONObject().put("class", "table simple headline"));
            table.put("style", tableCss);
            DomUtil thead = table.append("thead");

            DomUtil tr = thead.append("tr");
            // The comparison is exact, so any other value, such as "count", selects the count
            // layout. A missing searchType throws inside the try and yields null.
            if ("list".equals(o.getString("searchType"))) {
                tr.append("th", new JSONObject().put("width", "120px")).put("style", thCss)
                        .textNode(serviceUtil.get("ui.label.time"));
                tr.append("th", new JSONObject().put("width", "100px")).put("style", thCss)
                        .textNode(serviceUtil.get("ui.label.target"));
                tr.append("th", new JSONObject().put("width", "175px")).put("style", thCss)
                        .textNode(serviceUtil.get("ui.label.errorType"));
                tr.append("th").put("style", thCss).textNode(serviceUtil.get("ui.label.application"));
                tr.append("th", new JSONObject().put("width", "75px")).put("style", thCss)
                        .textNode(serviceUtil.get("ui.label.value"));
                JSONArray list;
                if (o.getBoolean("hasRunTime")) {
                    list = createTableErrorStandard(o, serviceUtil);
                } else {
                    list = createTableErrorOriginal(o, serviceUtil);
                }
                table.append(TableChart.convertTableError(list, o));
            } else {
                tr.append("th", new JSONObject().put("width", "120px")).put("style", thCss)
                        .textNode(serviceUtil.get("ui.label.time"));
                tr.append("th", new JSONObject().put("width", "100px")).put("style", thCss)
                        .textNode(serviceUtil.get("ui.label.target"));
                tr.append("th").put("style", thCss).textNode(serviceUtil.get("ui.label.errorType"));
                tr.append("th", new JSONObject().put("width", "75px")).put("style", thCss)
                        .textNode(serviceUtil.get("ui.label.count"));
                JSONArray list;
                if (o.getBoolean("hasRunTime")) {
                    list = createTableErrorCountStandard(o, serviceUtil);
                } else {
                    list = createTableErrorCountOriginal(o, serviceUtil);
                }
                table.append(TableChart.convertTableErrorCount(list, o));
            }
            return table.toString();
        } catch (JSONException e) {
            LogUtil.warn(e);
        }
        return null;
    }

    /**
     * Reads the shared filter keys plus timeLimit, checkZeroCount and showStartTime (default
     * false), then runs one grouped count query over the top-level range. loadName runs before the
     * query here and in every other error variant.
     */
    public static JSONArray createTableErrorCountOriginal(JSONObject o, TemplateServiceUtil serviceUtil)
            throws JSONException, DataServerException {
        final long stime = o.getLong("start"), etime = o.getLong("end");
        final short sid = (short) o.getInt("sid");
        final byte otype = (byte) o.getInt("otype");
        final int[] oidList = TemplateTypeUtil.getIntList(o.getJSONArray("oidList"));
        final short[] errorTypes = TemplateTypeUtil.getShortList(o.getJSONArray("errorTypes"));
        // timeLimit is read with getInt, so it is bounded by the int range before being widened to
        // long.
        final long timeLimit = o.getInt("timeLimit");
        final boolean checkZeroCount = o.getBoolean("checkZeroCount");
        final boolean showStartTime = o.optBoolean("showStartTime", false);

        serviceUtil.loadName(otype, sid, oidList);

        // 60000 milliseconds, which is one minute, is passed as the query's interval argument.
        long intervalInMinute = 60000;
        return TableCreateQuery.createTableErrorCountGroupBy(serviceUtil, stime, etime, sid, otype, oidList,
                errorTypes, timeLimit, checkZeroCount, intervalInMinute, showStartTime);
    }

    /**
     * Runs the count query once per runTimeList range and concatenates the non-empty results. A
     * "-" marker goes before each non-empty block whose range index is above zero. For example,
     * results [a], [] and [b] give [a, "-", b]. If the first range is empty and the second gives
     * [b], the list is ["-", b], because the test is on i and not on whether list already has
     * rows.
     */
    public static JSONArray createTableErrorCountStandard(JSONObject o, TemplateServiceUtil serviceUtil)
            throws JSONException, DataServerException {
        JSONArray runTimeList = o.getJSONArray("runTimeList");
        JSONArray list = new JSONArray();

        final short sid = (short) o.getInt("sid");
        final byte otype = (byte) o.getInt("otype");
        final int[] oidList = TemplateTypeUtil.getIntList(o.getJSONArray("oidList"));
        final short[] errorTypes = TemplateTypeUtil.getShortList(o.getJSONArray("errorTypes"));
        final int maxRow = o.getInt("maxRow");
        final long timeLimit = o.getInt("timeLimit");
        final boolean showStartTime = o.optBoolean("showStartTime", false);

        serviceUtil.loadName(otype, sid, oidList);
        // checkZeroCount is read once and passed unchanged to every range's query.
        final boolean checkZeroCount = o.getBoolean("checkZeroCount");

        for (int i = 0, len = runTimeList.length(); i < len; i++) {
            JSONObject time = runTimeList.getJSONObject(i);
            long stime = time.getLong("start"), etime = time.getLong("end");

            long intervalInMinute = 60000;
            JSONArray data = TableCreateQuery.createTableErrorCountGroupBy(serviceUtil, stime, etime, sid, otype,
                    oidList, errorTypes, timeLimit, checkZeroCount, intervalInMinute, showStartTime);
            // A range with no rows adds nothing, not even a marker, so consecutive markers cannot
            // appear.
            if (data.length() > 0) {
                if (i > 0) {
                    list.put("-");
                }
                TableChart.appendList(list, data);
            }
        }
        return list;
    }

    /**
     * Runs one grouped error-list query over the top-level range. "maxRow" is passed as the count
     * limit, alongside timeLimit and showStartTime (default false).
     */
    public static JSONArray createTableErrorOriginal(JSONObject o, TemplateServiceUtil serviceUtil) throws JSONException,
            DataServerException {
        final long stime = o.getLong("start"), etime = o.getLong("end");
        final short sid = (short) o.getInt("sid");
        final byte otype = (byte) o.getInt("otype");
        final int[] oidList = TemplateTypeUtil.getIntList(o.getJSONArray("oidList"));
        final short[] errorTypes = TemplateTypeUtil.getShortList(o.getJSONArray("errorTypes"));
        final int countLimit = o.getInt("maxRow");
        final long timeLimit = o.getInt("timeLimit");
        final boolean showStartTime = o.optBoolean("showStartTime", false);

        serviceUtil.loadName(otype, sid, oidList);

        return TableCreateQuery.createTableErrorGroupBy(serviceUtil, stime, etime, sid, otype, oidList,
                errorTypes, countLimit, timeLimit, showStartTime);
    }

    /**
     * Runs the error-list query for each runTimeList range with the same count limit and time
     * limit. Non-empty results are joined with the same "-" marker rule as
     * createTableErrorCountStandard.
     */
    public static JSONArray createTableErrorStandard(JSONObject o, TemplateServiceUtil serviceUtil) throws JSONException,
            DataServerException {
        JSONArray runTimeList = o.getJSONArray("runTimeList");
        JSONArray list = new JSONArray();

        Map<Integer, String> systemShortNames = null;

        final short sid = (short) o.getInt("sid");
        final byte otype = (byte) o.getInt("otype");
        final int[] oidList = TemplateTypeUtil.getIntList(o.getJSONArray("oidList"));
        final short[] errorTypes = TemplateTypeUtil.getShortList(o.getJSONArray("errorTypes"));
        final int countLimit = o.getInt("maxRow");
        final long timeLimit = o.getInt("timeLimit");
        final boolean showStartTime = o.optBoolean("showStartTime", false);

        serviceUtil.loadName(otype, sid, oidList);

        for (int i = 0, len = runTimeList.length(); i < len; i++) {
            JSONObject time = runTimeList.getJSONObject(i);
            long stime = time.getLong("start"), etime = time.getLong("end");

            JSONArray data = TableCreateQuery.createTableErrorGroupBy(serviceUtil, stime, etime, sid, otype, oidList,
                    errorTypes, countLimit, timeLimit, showStartTime);
            if (data.length() > 0) {
                if (i > 0) {
                    list.put("-");
                }
                TableChart.appendList(list, data);
            }
        }
        return list;
    }

    /**
     * Builds a metrics table with a two-row header: a time cell spanning both rows, one cell per
     * requested metric in the first row, and one cell per oid label in the second row. Unlike the
     * error and event tables, it catches DataServerException too. Both exception types are logged
     * as errors and lead to null.
     */
    public static String createTableMetrics(final JSONObject o, final TemplateServiceUtil serviceUtil) {
        try {
            final String tableCss = o.optString("tableCss", "");
            final String thCss = o.optString("thCss", "");

            // table
            DomUtil table = new DomUtil("table", new JSONObject().put("class", "table simple headline"));
            table.put("style", tableCss);

            DomUtil thead = table.append("thead");
            DomUtil head1 = thead.append("tr");
            // rowspan 2 lets the time cell cover both header rows, so the second row holds only
            // the per-oid cells.
            head1.append("th", new JSONObject().put("rowspan", 2).put("width", "150px")).put("style", thCss)
                    .textNode(serviceUtil.get("ui.label.time"));

            DomUtil head2 = thead.append("tr");
            JSONArray request = o.optJSONArray("request");
            for (int i = 0, len = request.length(); i < len; i++) {
                JSONObject item = request.getJSONObject(i);
                // String.split drops trailing empty strings, so "web1;web2;" yields two labels,
                // just as "web1;web2" does.
                String[] oidsText = item.getString("oidsText").split(";");
                String[] functionsText = item.getString("functionsText").split(";");

                // metrics
                DomUtil th = head1.append("th", new JSONObject().put("colspan", oidsText.length));
                th.put("style", thCss).textNode(
                        serviceUtil.getMetricsText(item.optInt("metrics"), item.optString("metricsText")));

                for (int oidIndex = 0; oidIndex < oidsText.length; oidIndex++) {
                    // oids
                    DomUtil th2 = head2.append("th");
                    th2.put("style", thCss).textNode(oidsText[oidIndex]);
                }
            }

            // This empty array is always replaced by one of the two branches below.
            JSONArray list = new JSONArray();
            if (o.getBoolean("hasRunTime")) {
                list = createTableMetricsStandard(o, serviceUtil);
            } else {
                list = createTableMetricsOriginal(o, serviceUtil);
            }
            table.append(TableChart.convertTable(list, o));
            return table.toString();
        } catch (JSONException e) {
            LogUtil.error(e);
        } catch (DataServerException e) {
            LogUtil.error(e);
        }
        return null;
    }

    /**
     * Queries each range and appends its rows after a "-" marker. Unlike the error and event
     * variants, the marker is added before every range, including the first and even when a range
     * returns nothing. For example, two ranges give ["-", rows1..., "-", rows2...].
     */
    public static JSONArray createTableMetricsStandard(JSONObject o, TemplateServiceUtil serviceUtil)
            throws JSONException, DataServerException {
        JSONArray runTimeList = o.getJSONArray("runTimeList");
        JSONArray list = new JSONArray();

        for (int i = 0, len = runTimeList.length(); i < len; i++) {
            JSONObject time = runTimeList.getJSONObject(i);
            long stime = time.getLong("start"), etime = time.getLong("end");
            JSONArray data = TableCreateQuery.createTableMetricsGroupBy(o, serviceUtil, stime, etime);
            list.put("-");
            TableChart.appendList(list, data);
        }
        return list;
    }

    /**
     * 모든 필터링 OID에 대해 전체 평균해서 보여주는 방식
     */
    public static JSONArray createTableMetricsStandardAll(final JSONObject o, final TemplateServiceUtil serviceUtil)
            throws JSONException, DataServerException {
        // Merges every range's per-metric data into one collection. It then emits one averaged row
        // per distinct sid, otype, oid and mxid key, and the resulting collection is passed to the
        // final query.
        JSONArray runTimeList = o.getJSONArray("runTimeList");
        JSONArray list = new JSONArray();
        MetricsCollection result = new MetricsCollection();

        // Only the first range's bounds are kept, so every averaged row is stamped with the first
        // range's start time.
        long startTime = 0;
        long endTime = 0;

        for (int i = 0, len = runTimeList.length(); i < len; i++) {
            JSONObject time = runTimeList.getJSONObject(i);
            long stime = time.getLong("start"), etime = time.getLong("end");
            if (i == 0) {
                startTime = stime;
                endTime = etime;
            }
            MetricsCollection data = TableCreateQuery.createTableMetricsGroupByForAll(o, serviceUtil, stime, etime);

            //merge
            data.debug();
            result.merge(data);
        }

        //최종 결과
        result.debug();

        MetricsCollection totalCollection = new MetricsCollection();

        // distinct yields one representative per key, and the loop filters the full merged data
        // back down to that key. For example, values 10, 20 and 30 for one key across three ranges
        // become one row holding their average, 20.
        MetricsCollection d = result.distinct("sid", "otype", "oid", "mxid");
        // temp is final so the anonymous filter below can capture it.
        for (final MetricsData temp : d) {
            //TODO : count 값이 0일 때 avg 값 처리?
            double totalValue = result.filter(new MetricsSearchFilter() {
                public boolean filter(MetricsData md) {
                    return md.getSid() == temp.getSid()
                            && md.getOtype() == temp.getOtype()
                            && md.getOid() == temp.getOid()
                            && md.getMxid() == temp.getMxid();
                }
            }).avg();

            // The constructor takes mxid before oid, which is the reverse of the order used in
            // distinct and in the filter.
            totalCollection.add(new MetricsData(temp.getSid(), temp.getOtype(), temp.getMxid(), temp.getOid(),
                    startTime, totalValue));
        }
        totalCollection.debug();

        // The returned array replaces the empty list created at the top, so the rows come only
        // from this query.
        list = TableCreateQuery.createTableMetricsGroupByForAllWithSum(o, serviceUtil, totalCollection);

        return list;
    }

    /**
     * Runs one metrics query over the top-level range, with no "-" markers.
     */
    public static JSONArray createTableMetricsOriginal(JSONObject o, TemplateServiceUtil serviceUtil)
            throws JSONException, DataServerException {
        final long stime = o.getLong("start"), etime = o.getLong("end");
        return TableCreateQuery.createTableMetricsGroupBy(o, serviceUtil, stime, etime);
    }

    /**
     * Merges every range's pivot data into a single collection and converts it to rows once.
     * Unlike createTableMetricsStandard, no "-" markers separate the ranges.
     */
    public static JSONArray createTableMetricsComparePivotStandard(final JSONObject o,
            final TemplateServiceUtil serviceUtil) throws JSONException, DataServerException {
        JSONArray runTimeList = o.getJSONArray("runTimeList");
        JSONArray list = new JSONArray();
        MetricsCollection result = new MetricsCollection();

        for (int i = 0, len = runTimeList.length(); i < len; i++) {
            JSONObject time = runTimeList.getJSONObject(i);
            long stime = time.getLong("start"), etime = time.getLong("end");
            MetricsCollection data = TableCreateQuery.searchMetricsComparePivotGroupBy(o, serviceUtil, stime, etime);
            result.merge(data);
        }
        TableChart
                .appendList(
                        list,
                        TableCreateQuery.convertMetricsComparePivotCollectionToJsonArray(serviceUtil, result));
        return list;
    }

    /**
     * Runs one pivot query over the top-level range. The converted rows are appended to a fresh
     * array, giving the same shape as the Standard variant.
     */
    public static JSONArray createTableMetricsComparePivotOriginal(final JSONObject o,
            final TemplateServiceUtil serviceUtil) throws JSONException, DataServerException {
        final long stime = o.getLong("start"), etime = o.getLong("end");
        JSONArray list = new JSONArray();
        MetricsCollection result = TableCreateQuery.searchMetricsComparePivotGroupBy(o, serviceUtil, stime, etime);
        TableChart
                .appendList(
                        list,
                        TableCreateQuery.convertMetricsComparePivotCollectionToJsonArray(serviceUtil, result));
        return list;
    }

    /**
     * Builds the event table. In list mode it has seven columns (time, target, event type,
     * metrics, level, message, value). In any other mode it has six columns, with the last one
     * being count. Errors are handled as in createTableErrorCountRate.
     */
    public static String createTableEvent(final JSONObject o, final TemplateServiceUtil serviceUtil)
            throws DataServerException {
        try {
            final String tableCss = o.optString("tableCss", "");
            final String thCss = o.optString("thCss", "");

            // table
            DomUtil table = new DomUtil("table", new JSONObject().put("class", "table simple headline"));
            table.put("style", tableCss);
            DomUtil thead = table.append("thead");

            DomUtil tr = thead.append("tr");
            if ("list".equals(o.getString("searchType"))) {
                // Here the width is set as an attribute after the style, instead of being passed
                // in the attribute object as the error tables do.
                tr.append("th").put("style", thCss).put("width", "150px").textNode(serviceUtil.get("ui.label.time"));
                tr.append("th").put("style", thCss).textNode(serviceUtil.get("ui.label.target"));
                tr.append("th").put("style", thCss).textNode(serviceUtil.get("ui.label.eventType"));
                tr.append("th").put("style", thCss).textNode(serviceUtil.get("ui.label.metrics"));
                tr.append("th").put("style", thCss).textNode(serviceUtil.get("ui.label.eventLevel"));

                tr.append("th").put("style", thCss).textNode(serviceUtil.get("ui.label.message"));
                tr.append("th").put("style", thCss).textNode(serviceUtil.get("ui.label.value"));
                JSONArray list;
                if (o.getBoolean("hasRunTime")) {
                    list = createTableEventStandard(o, serviceUtil);
                } else {
                    list = createTableEventOriginal(o, serviceUtil);
                }
                table.append(TableChart.convertTableEvent(list, o));
            } else {
                tr.append("th").put("style", thCss).put("width", "150px").textNode(serviceUtil.get("ui.label.time"));
                tr.append("th").put("style", thCss).textNode(serviceUtil.get("ui.label.target"));
                tr.append("th").put("style", thCss).textNode(serviceUtil.get("ui.label.eventType"));
                tr.append("th").put("style", thCss).textNode(serviceUtil.get("ui.label.metrics"));
                tr.append("th").put("style", thCss).textNode(serviceUtil.get("ui.label.eventLevel"));

                tr.append("th").put("style", thCss).textNode(serviceUtil.get("ui.label.count"));
                JSONArray list;
                if (o.getBoolean("hasRunTime")) {
                    list = createTableEventCountStandard(o, serviceUtil);
                } else {
                    list = createTableEventCountOriginal(o, serviceUtil);
                }
                table.append(TableChart.convertTableEventCount(list, o));
            }
            return table.toString();
        } catch (JSONException e) {
            LogUtil.warn(e);
        }
        return null;
    }

    /**
     * For each range, the count query fills a list passed in as an argument. Its return value is
     * not used here. The filled list is converted with toJSON, and non-empty results are joined by
     * the same "-" marker rule as the error variants.
     */
    public static JSONArray createTableEventCountStandard(JSONObject o, TemplateServiceUtil serviceUtil)
            throws JSONException, DataServerException {
        JSONArray runTimeList = o.getJSONArray("runTimeList");
        JSONArray list = new JSONArray();
        for (int i = 0, len = runTimeList.length(); i < len; i++) {
            JSONObject time = runTimeList.getJSONObject(i);
            final long stime = time.getLong("start");
            final long etime = time.getLong("end");
            // A fresh list for each range keeps earlier ranges' rows from being converted and
            // appended again.
            List<java.util.Map<String, Object>> result = new ArrayList<java.util.Map<String, Object>>();
            TableCreateQuery.createTableEventCountGroupBy(o, serviceUtil, result, stime, etime);
            JSONArray data = TableChart.toJSON(result);
            if (data.length() > 0) {
                if (i > 0) {
                    list.put("-");
                }
                TableChart.appendList(list, data);
            }
        }
        return list;
    }

    /**
     * Runs one event-count query over the top-level range. The query fills result, and the method
     * returns result converted to JSON.
     */
    public static JSONArray createTableEventCountOriginal(JSONObject o, TemplateServiceUtil serviceUtil)
            throws JSONException, DataServerException {
        HashMap<String, Object> dataMap = new HashMap<String, Object>();

        List<Map<String, Object>> result = new ArrayList<java.util.Map<String, Object>>();

        final long stime = o.getLong("start");
        final long etime = o.getLong("end");
        TMAP tmap = TableCreateQuery.createTableEventCountGroupBy(o, serviceUtil, result, stime, etime);
        dataMap.put("resultCode", tmap.byteValue("commandResultCode"));
        dataMap.put("list", result);
        return TableChart.toJSON(result);
    }

    /**
     * Unlike the count variant, this query returns its list directly, and that list is converted
     * for each range. Non-empty blocks after the first range are preceded by "-".
     */
    public static JSONArray createTableEventStandard(JSONObject o, TemplateServiceUtil serviceUtil) throws JSONException,
            DataServerException {
        JSONArray runTimeList = o.getJSONArray("runTimeList");
        JSONArray list = new JSONArray();
        for (int i = 0, len = runTimeList.length(); i < len; i++) {
            JSONObject time = runTimeList.getJSONObject(i);
            final long stime = time.getLong("start");
            final long etime = time.getLong("end");
            JSONArray data =
                    TableChart.toJSON(TableCreateQuery.createTableEventGroupBy(o, serviceUtil, stime, etime));
            if (data.length() > 0) {
                if (i > 0) {
                    list.put("-");
                }
                TableChart.appendList(list, data);
            }
        }
        return list;
    }

    /**
     * Runs one event-list query over the top-level range and converts the returned maps to JSON.
     */
    public static JSONArray createTableEventOriginal(final JSONObject o, final TemplateServiceUtil serviceUtil)
            throws JSONException, DataServerException {
        final long stime = o.getLong("start");
        final long etime = o.getLong("end");
        List<Map<String, Object>> list = TableCreateQuery.createTableEventGroupBy(o, serviceUtil, stime, etime);
        return TableChart.toJSON(list);
    }

    /**
     * Builds a pivot table whose header holds target and metrics cells followed by one date cell
     * per queried range. For example, two runTimeList ranges give four header cells. Both
     * exception types are logged as errors and yield null.
     */
    public static String createTableMetricsComparePivot(final JSONObject o, final TemplateServiceUtil serviceUtil) {
        try {
            final String tableCss = o.optString("tableCss", "");
            final String thCss = o.optString("thCss", "");

            DomUtil table = new DomUtil("table", new JSONObject().put("class", "table simple headline"));
            table.put("style", tableCss);

            DomUtil thead = table.append("thead");
            DomUtil head1 = thead.append("tr");
            // The extra rules follow thCss in the style string, and text-align is marked
            // !important so the centering takes effect.
            head1.append("th").put("style", thCss + ";text-align:center !important;width:140px;")
                    .textNode(serviceUtil.get("ui.label.target"));
            head1.append("th").put("style", thCss + ";text-align:center !important;width:140px;")
                    .textNode(serviceUtil.get("ui.label.metrics"));

            // one date column per run time range
            JSONArray list = new JSONArray();
            String[] dateFieldNames;
            // The default of 1 matches the Original branch, which builds exactly one date name.
            int dateFieldCount = 1;
            if (o.getBoolean("hasRunTime")) {
                JSONArray runTimeList = o.getJSONArray("runTimeList");
                dateFieldCount = runTimeList.length();
                dateFieldNames = new String[dateFieldCount];
                for (int i = 0; i < dateFieldCount; i++) {
                    JSONObject time = runTimeList.getJSONObject(i);
                    long stime = time.getLong("start");
                    // Each header label comes only from the range's start, formatted as "MM/dd".
                    // The range's end is not shown.
                    dateFieldNames[i] = TemplateTimeUtil.format(stime, "MM/dd");
                }
                list = createTableMetricsComparePivotStandard(o, serviceUtil);
            } else {
                list = createTableMetricsComparePivotOriginal(o, serviceUtil);
                dateFieldNames = new String[1];
                dateFieldNames[0] = TemplateTimeUtil.format(o.getLong("start"), "MM/dd");
            }

            // The date cells are appended after the query has run. If the query throws, no date
            // cells are written and null is returned.
            for (int i = 0; i < dateFieldCount; i++) {
                head1.append("th").put("style", thCss + ";text-align:center !important;")
                        .textNode(dateFieldNames[i]);
            }

            table.append(TableChart.convertTableForComparePivot(list, o));

            return table.toString();
        } catch (JSONException e) {
            LogUtil.error(e);
        } catch (DataServerException e) {
            LogUtil.error(e);
        }
        return null;
    }

}

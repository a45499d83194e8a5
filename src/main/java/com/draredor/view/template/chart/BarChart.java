/*
 * Renders bar charts for metrics, error counts and event counts from one shared template and
 * returns the string from ChartBuilder.toDataURL. Each draw method parses the template into a new
 * ChartBuilder and overrides values by dotted paths. These cover the data rows, the field drawn
 * and scaled (func or "count"), colours chosen by option's colorIndex, the title and a date
 * subtitle for spans of at most one day. The x-axis label format depends on the span, and the
 * y-axis unit and maximum are computed over the same field. X labels are tilted once there are
 * more than 20 rows.
 */
package com.draredor.view.template.chart;

import com.draredor.view.template.TemplateChartUtil;
import com.draredor.view.template.TemplateTimeUtil;
import com.draredor.view.ui.chart.ChartBuilder;
import com.draredor.view.ui.util.ChartDateFormat;
import com.draredor.view.ui.util.ChartUnit;
import com.draredor.view.util.ClientUtilities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BarChart {

    /**
     * Template written with unquoted keys and single-quoted strings. Its empty data, targets and
     * titles are filled per call through ChartBuilder.set, and widget 1 is a small right-aligned
     * subtitle. Java strings are immutable, so these calls never alter the template itself.
     */
    public static String json = "{"
            + "width: 756,"
            + "height : 220,"

            + "padding : { top: 45, left : 60 },"
            + "data : [] ,"

            + "grid : {"
            + "   x : {"
            + "        type : 'block',"
            + "       target : 'start',"
            + "       line : true,"
            + "\t\tinnerPadding : 10"
            + "     },"
            + "   y : {"
            + "        type : 'range',"
            + "       target : '',"
            + "       unit : 100"
            + "    }"
            + "},"

            + "brush : {"
            + "   type : 'column',"
            + "\tminCheck : true,"
            + "    target : '',"
            + "\tcolors : ['#7473bb', '#91caed', '#ffcf00', '#f8b6ac', '#ff8e00', '#ccf2f7', '#9dcb7c', '#69727f', '#0298d5', '#f67073']"
            + "},"

            + "widget : ["
            + "\t{ type : 'title', text : '' },"
            + "\t{ type : 'title', text : '', align : 'right', dy : 15, style : { titleFontSize : '11px', titleFontBorder : 'none' } }"
            + "]"
            + "}";

    /**
     * func names the row field that the brush draws and the y axis scales. option must hold
     * "colorIndex" and "title", or getInt/getString throws JSONException. Only this variant sets a
     * y-axis number format.
     */
    public static String drawBarChartMetrics(JSONObject option, JSONArray list, long stime, long etime, String func) throws JSONException {
        ChartBuilder chart = new ChartBuilder(json);
        chart.set("data", list);
        chart.set("grid.y.target", func);
        chart.set("grid.y.format", "#,##0.##");

        // brush
        chart.set("brush.target", func);
        chart.set("brush.minCheck", false);

        chart.set("brush.colors", TemplateChartUtil.getColorList(option.getInt("colorIndex"), TemplateChartUtil.colorJson));

        // title
        chart.set("widget.0.text", option.getString("title"));
        // A span of at most 86400000 ms gets the start date as yyyy-MM-dd in parentheses. Longer
        // spans show nothing there because their x labels already carry month and day.
        chart.set("widget.1.text", (etime - stime <= TemplateTimeUtil.ONE_DAY ? "(" + TemplateTimeUtil.format(stime, "yyyy-MM-dd") + ")" : ""));

        // max Y Value
        JSONObject series = new JSONObject();
        // The series object tells getMaxValue which row keys to scan; here only func.
        series.put(func, true);
        double maxValue = TemplateChartUtil.getMaxValue(list, series);

        long range = etime - stime;
        chart.set("grid.x.format", getChartDateFormat(range));
        chart.set("grid.y.unit", getChartUnit());
        chart.set("grid.y.max", maxValue);

        if (list.length() > 20) {
            chart.set("grid.x.textRotate", -45);
        }

        return chart.toDataURL();
    }

    /**
     * Same steps as the metrics chart, but fixed to the "count" field and with no y-axis number
     * format.
     */
    public static String drawBarChartError(JSONObject option, JSONArray list, long stime, long etime) throws JSONException {
        ChartBuilder chart = new ChartBuilder(json);
        chart.set("data", list);
        chart.set("grid.y.target", "count");

        // brush
        chart.set("brush.target", "count");
        chart.set("brush.minCheck", false);

        chart.set("brush.colors", TemplateChartUtil.getColorList(option.getInt("colorIndex"), TemplateChartUtil.colorJson));

        // title
        chart.set("widget.0.text", option.getString("title"));
        chart.set("widget.1.text", (etime - stime <= TemplateTimeUtil.ONE_DAY ? "(" + TemplateTimeUtil.format(stime, "yyyy-MM-dd") + ")" : ""));

        long range = etime - stime;
        chart.set("grid.x.format", getChartDateFormat(range));

        // max Y Value
        JSONObject series = new JSONObject();
        series.put("count", true);
        double maxValue = TemplateChartUtil.getMaxValue(list, series);

        chart.set("grid.y.unit", getChartUnit());
        chart.set("grid.y.max", maxValue);

        if (list.length() > 20) {
            chart.set("grid.x.textRotate", -45);
        }

        return chart.toDataURL();
    }

    /**
     * Same settings as drawBarChartError, applied to event-count rows.
     */
    public static String drawBarChartEvent(JSONObject option, JSONArray list, long stime, long etime) throws JSONException {
        ChartBuilder chart = new ChartBuilder(json);
        chart.set("data", list);
        chart.set("grid.y.target", "count");

        // brush
        chart.set("brush.target", "count");
        chart.set("brush.minCheck", false);
        chart.set("brush.colors", TemplateChartUtil.getColorList(option.getInt("colorIndex"), TemplateChartUtil.colorJson));

        // title
        chart.set("widget.0.text", option.getString("title"));
        chart.set("widget.1.text", (etime - stime <= TemplateTimeUtil.ONE_DAY ? "(" + TemplateTimeUtil.format(stime, "yyyy-MM-dd") + ")" : ""));
        long range = etime - stime;
        chart.set("grid.x.format", getChartDateFormat(range));

        if (list.length() > 20) {
            chart.set("grid.x.textRotate", -45);
        }

        // max Y Value
        JSONObject series = new JSONObject();
        series.put("count", true);
        double maxValue = TemplateChartUtil.getMaxValue(list, series);

        chart.set("grid.y.unit", getChartUnit());
        chart.set("grid.y.max", maxValue);

        return chart.toDataURL();

    }

    /**
     * The label format is chosen from the whole span, which the anonymous class captures. Up to
     * one day shows hour:minute, up to three days shows month-day and hour, and longer spans show
     * month-day only. Example: a 2-day span labels bars as "MM-dd HH".
     */
    private static ChartDateFormat getChartDateFormat(long range) {
        return new ChartDateFormat() {

            @Override
            public String format(long time) {
                if (range <= TemplateTimeUtil.ONE_DAY) {
                    return TemplateTimeUtil.format(time, "HH:mm");
                } else if (range <= TemplateTimeUtil.ONE_DAY * 3) {
                    return TemplateTimeUtil.format(time, "MM-dd HH");
                } else {
                    return TemplateTimeUtil.format(time, "MM-dd");
                }
            }
        };
    }

    /**
     * Adapts ClientUtilities.getSplitUnit as the y-axis unit; the size argument is truncated to
     * int, so 5.9 becomes 5.
     */
    private static ChartUnit getChartUnit() {
        return new ChartUnit() {

            @Override
            public double getUnit(double max, double size) {
                return ClientUtilities.getSplitUnit(max, (int) size);
            }
        };
    }

}

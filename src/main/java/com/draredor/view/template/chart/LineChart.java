/*
 * Builds a rendered line chart from metric rows and a series map. drawLineChartMetrics fills a
 * text template with the data, the time domain and the series, then uses ChartBuilder paths to set
 * the x block flag, the label formatter, the y scaling, the colors and the titles. The length of
 * the time span also feeds getTimeUnit, which turns an approximate tick width into a unit name and
 * a count for the x step.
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

public class LineChart {
	
	/**
	 * Picks the smallest listed tick size that covers duration in milliseconds and returns it as a
	 * two-element array of unit name and count. For example, 327,273 exceeds 300,000 but not
	 * 600,000, so the result is minutes and 10. Anything above one day falls through to
	 * milliseconds with the value rounded up, so 235,636,363.6 becomes 235,636,364.
	 */
	public static JSONArray getTimeUnit(double duration) throws JSONException {
		JSONArray list = new JSONArray();

		if( duration <= 1000 ) {//1sec
			list.put("seconds").put(1);
		} else if( duration <= 2000 ) { //2sec
			list.put("seconds").put(2);
		} else if( duration <= 5000 ) { //5sec
			list.put("seconds").put(5);
		} else if( duration <= 10000 ) { //10sec
			list.put("seconds").put(10);
		} else if( duration <= 15000 ) { //15sec
			list.put("seconds").put(15);
		} else if( duration <= 30000 ) { //30sec
			list.put("seconds").put(30);
		} else if( duration <= 60000 ) { //1min
			list.put("minutes").put(1);
		} else if( duration <= 120000 ) { //2min
			list.put("minutes").put(2);
		} else if( duration <= 300000 ) { //5min
			list.put("minutes").put(5);
		} else if( duration <= 600000 ) { //10min
			list.put("minutes").put(10);
		} else if( duration <= 900000 ) { //15min
			list.put("minutes").put(15);
		} else if( duration <= 1800000 ) { //30min
			list.put("minutes").put(30);
		} else if( duration <= 3600000 ) { //1hour
			list.put("hours").put(1);
		} else if( duration <=  7200000 ) { //2hours
			list.put("hours").put(2);
		} else if( duration <= 10800000 ) { //3hours
			list.put("hours").put(3);
		} else if( duration <= 14400000 ) { //4hours
			list.put("hours").put(4);
		} else if( duration <= 21600000 ) { //6hours
			list.put("hours").put(6);
		} else if( duration <= 43200000 ) { //12hours
			list.put("hours").put(12);
		} else if( duration <= 86400000 ) { //24hours
			list.put("hours").put(24);
		} else{//milliseconds
			list.put("milliseconds").put( (int)Math.ceil(duration) );
		}

		return list;
	}

	public static JSONObject drawLineChartMetrics(JSONObject params, long stime, long etime, JSONArray step, JSONArray list, JSONObject series) throws JSONException {
		// Chart template in relaxed object syntax. step, block and the text of widgets 1 and 2
		// are placeholders overwritten below.
		String json = new StringBuilder().
		/**/append("{").
		/**/append("width: 756,").
		/**/append("height : 255,").
		/**/append("padding : { right : 240, bottom : 50, left : 60, top: 45 },").
		/**/append("data : ").append( list.toString() ).append(" ,").
		/**/append("grid : {").
		/**/append("x : {").
		/**/append("type : 'date',").
		/**/append("domain : [").append( stime ).append(",").append( etime ).append("],").
		/**/append("target : 'start', ").
		/**/append("step : [],").
		/**/append("key : 'start',").
		/**/append("line : true,").
		/**/append("block: false ").
		/**/append("},").
		/**/append("y : {").
		/**/append("type : 'range', ").
		/**/append("line : true, ").
		/**/append("target : [").append( TemplateChartUtil.getTargetList(series) ).append("]").
		/**/append("}").
		/**/append("},").
		/**/append("series : ").append( series.toString() ).append(" ,").
		/**/append("brush : {").
		/**/append("	type : 'line', ").
		/**/append("	move : true, ").
		/**/append("	target : [").append( TemplateChartUtil.getTargetList(series) ).append("],").
		/**/append("	colors : ['#7473bb', '#91caed', '#ffcf00', '#f8b6ac', '#ff8e00', '#ccf2f7', '#9dcb7c', '#69727f', '#0298d5', '#f67073']").
		/**/append("},").
		/**/append("widget : [").
		/**/append("	{ type : 'legend', align : 'start', position : 'right'},").
		/**/append("	{ type : 'title', text : '' },").
		/**/append("	{ type : 'title', text : '', align : 'right', dy : 15, style : { titleFontSize : '11px', titleFontBorder : 'none' } }").
		/**/append("]").
		/**/append("}").
		/**/toString();

		// The same maximum decides the y scaling below and also becomes the fixed top of the y
		// axis.
		double maxValue = TemplateChartUtil.getMaxValue(list, series);

		ChartBuilder chart = new ChartBuilder(json);
		chart.set("grid.x.block", getBlockType(stime, etime) );
		chart.set("grid.x.format", getChartDateFormat(stime, etime) );

		// Values under 1 get a fixed y step of 10. At 1 or above, the ChartUnit callback computes
		// the step unit instead.
		if( maxValue < 1 ) {
			chart.set("grid.y.step", 10);
		} else {
			chart.set("grid.y.unit", getChartUnit() );
		}

		chart.set("grid.y.format", "#,##0.##");
		chart.set("grid.y.max",  maxValue);
		chart.set("brush.colors", TemplateChartUtil.getColorList(0, TemplateChartUtil.colorJson) );
		chart.set("widget.1.text", params.getString("title") );

		// The subtitle shows the start date in parentheses only when the range is one day or
		// shorter, the same span that uses HH:mm labels.
		chart.set("widget.2.text", ((etime - stime <= 86400000) ? "("+ TemplateTimeUtil.format(stime, "yyyy-MM-dd") +")" : "") );

		int chartWidth = 466;
		// Integer division runs before ceil, so 466/40 gives 11 and count is 11.0.
		double count = Math.ceil(chartWidth/40);
		long range = etime - stime;

		// The range is split into about count ticks. For a one-hour range, 3,600,000 / 11 rounds
		// up to 327,273 ms, which getTimeUnit maps to ten-minute steps.
		chart.set("grid.x.step", getTimeUnit( Math.ceil(range/count) ) );

		JSONObject result = new JSONObject();
		result.put("render", chart.toDataURL());
		result.put("colorIndex", JSONObject.getNames(series).length);

		return result;
	}

	/**
	 * Returns false for ranges up to three days (259,200,000 ms) and true for anything longer; the
	 * result becomes grid.x.block.
	 */
	private static boolean getBlockType(long stime, long etime) {
		long range = etime - stime;

		if ( range <= 259200000 ) { //3Day
			return false;
		}

		return true;
	}

	/**
	 * Supplies the y-axis unit by passing the chart maximum, and the size truncated to int, to
	 * ClientUtilities.getSplitUnit.
	 */
	private static ChartUnit getChartUnit() {
		return new ChartUnit() {
			@Override
			public double getUnit(double max, double size) {
				return ClientUtilities.getSplitUnit(max, (int)size);
			}
		};
	}
	
	/**
	 * The formatter captures stime and etime, so each label depends on the whole range and not on
	 * the tick alone. Up to one day shows HH:mm, up to three days shows MM-dd HH, and longer
	 * ranges show MM-dd.
	 */
	private static ChartDateFormat getChartDateFormat(long stime, long etime) {
		return new ChartDateFormat() {
			@Override
			public String format(long time) {
				long range = etime - stime;

				if( range <= 86400000 ) { //1Day
					return TemplateTimeUtil.format(time, "HH:mm");
				} else if (range <= 259200000 ){ //3Day
					return TemplateTimeUtil.format(time, "MM-dd HH");
				} else {
					// On ranges over three days, the tick at exactly etime gets an empty label.
					if( time == etime ) return "";
					return TemplateTimeUtil.format(time, "MM-dd");
				}
			}
		};
	}
}

/*
 * Draws a pie of the first data row, in which each positive target value gets a slice whose sweep
 * is its share of the positive total, going clockwise from the top. A missing row or a zero total
 * draws nothing.
 */
package com.draredor.view.ui.chart.brush;

import com.draredor.view.ui.chart.ChartBuilder;
import com.draredor.view.ui.util.DomUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A pie of the first data row's target values, filling the drawing area's middle, its slices
 * clockwise from the top.
 */
public class PieBrush extends Brush {

	public PieBrush(ChartBuilder chart, JSONObject options) {
		super(chart, options);
	}

	@Override
	public Object draw() throws JSONException {
		DomUtil g = group();
		JSONObject row = chart.data().optJSONObject(0);
		double total = 0;
		for (int j = 0; row != null && j < targets.length; j++) {
			double value = row.optDouble(targets[j]);
			// Only positive values count, so negative values and NaN from missing keys neither add
			// to the total nor get a slice.
			total += value > 0 ? value : 0;
		}
		double[] area = chart.area();
		// The radius is half the drawing area's smaller side, and the pie is centered in the area.
		double r = Math.min(area[2], area[3]) / 2, cx = area[0] + area[2] / 2, cy = area[1] + area[3] / 2;
		// In SVG, where y points down, -pi/2 is the top and growing angles turn clockwise.
		double angle = -Math.PI / 2;
		for (int j = 0; total > 0 && j < targets.length; j++) {
			double value = row.optDouble(targets[j]);
			if (!(value > 0)) {
				continue;
			}
			double sweep = 2 * Math.PI * value / total;
			JSONObject attr = new JSONObject().put("fill", color(j))
					.put("stroke", chart.theme().optString("pieBorderColor"))
					.put("stroke-width", chart.theme().optDouble("pieBorderWidth", 1));
			// A single slice that holds the whole total is drawn as a circle, because an arc whose
			// endpoints coincide draws nothing.
			if (value == total) {
				g.append("circle", attr.put("cx", cx).put("cy", cy).put("r", r));
			} else {
				// The large-arc flag is 1 past pi, and the sweep flag 1 means clockwise. Example:
				// values 1 and 3 sweep pi/2 and 3pi/2, the second with flag 1.
				g.append("path", attr.put("d", "M" + cx + "," + cy + " L" + (cx + r * Math.cos(angle)) + ","
						+ (cy + r * Math.sin(angle)) + " A" + r + "," + r + " 0 " + (sweep > Math.PI ? 1 : 0) + ",1 "
						+ (cx + r * Math.cos(angle + sweep)) + "," + (cy + r * Math.sin(angle + sweep)) + " Z"));
			}
			angle += sweep;
		}
		return g;
	}
}

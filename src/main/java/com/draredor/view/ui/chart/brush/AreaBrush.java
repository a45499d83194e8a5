/*
 * Fills one polygon per target through its valued points in row order, then back along the line
 * where the value is 0; rows without a value are skipped, so the fill bridges over them.
 */
package com.draredor.view.ui.chart.brush;

import com.draredor.view.ui.chart.ChartBuilder;
import com.draredor.view.ui.util.DomUtil;
import com.draredor.view.ui.util.dom.Polygon;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One filled polygon per target: its line closed down to the value 0.
 */
public class AreaBrush extends Brush {

	public AreaBrush(ChartBuilder chart, JSONObject options) {
		super(chart, options);
	}

	@Override
	public Object draw() throws JSONException {
		return drawArea(getXY());
	}

	protected DomUtil drawArea(double[][][] xy) throws JSONException {
		DomUtil g = group();
		double zero = chart.y(0);
		for (int j = 0; j < xy.length; j++) {
			Polygon area = new Polygon(new JSONObject().put("fill", color(j)).put("stroke", color(j))
					.put("fill-opacity", chart.theme().optDouble("areaOpacity", 0.5)));
			// These hold the x of the first and last valued points, which close the polygon at the
			// zero line.
			double first = Double.NaN, last = Double.NaN;
			for (double[] p : xy[j]) {
				if (!Double.isNaN(p[1])) {
					area.point(p[0], p[1]);
					first = Double.isNaN(first) ? p[0] : first;
					last = p[0];
				}
			}
			// A target without any value appends nothing. Example: valued points at x 10 and 50
			// add (50, zero) and then (10, zero).
			if (!Double.isNaN(first)) {
				g.append(area.point(last, zero).point(first, zero));
			}
		}
		return g;
	}
}

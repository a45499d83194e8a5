/*
 * Draws one unfilled polyline per target through the row points in order, skipping rows without a
 * value so that the line joins across them.
 */
package com.draredor.view.ui.chart.brush;

import com.draredor.view.ui.chart.ChartBuilder;
import com.draredor.view.ui.util.DomUtil;
import com.draredor.view.ui.util.dom.Polyline;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One polyline per target through the rows that have a value for it.
 */
public class LineBrush extends Brush {

	public LineBrush(ChartBuilder chart, JSONObject options) {
		super(chart, options);
	}

	@Override
	public Object draw() throws JSONException {
		return drawLine(getXY());
	}

	protected DomUtil drawLine(double[][][] xy) throws JSONException {
		DomUtil g = group();
		for (int j = 0; j < xy.length; j++) {
			Polyline line = new Polyline(new JSONObject().put("fill", "none").put("stroke", color(j))
					.put("stroke-width", chart.theme().optDouble("lineBorderWidth", 2)));
			int count = 0;
			for (double[] p : xy[j]) {
				if (!Double.isNaN(p[1])) {
					line.point(p[0], p[1]);
					count++;
				}
			}
			// This keeps a target that has no values from adding an empty polyline.
			if (count > 0) {
				g.append(line);
			}
		}
		return g;
	}
}

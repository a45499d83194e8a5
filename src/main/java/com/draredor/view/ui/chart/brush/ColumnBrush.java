/*
 * Draws bars from the value 0 for each target, placing target j in slot j of its row's column
 * width.
 */
package com.draredor.view.ui.chart.brush;

import com.draredor.view.ui.chart.ChartBuilder;
import com.draredor.view.ui.util.DomUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bars from the value 0 to each value; a row's targets share its column width side by side.
 */
public class ColumnBrush extends Brush {

	public ColumnBrush(ChartBuilder chart, JSONObject options) {
		super(chart, options);
	}

	@Override
	public Object draw() throws JSONException {
		DomUtil g = group();
		double[][][] xy = getXY();
		// Example: a column width of 60 with 3 targets gives 20 each, so target 1 starts 30 left
		// of the row's center plus 20.
		double width = chart.columnWidth() / Math.max(1, targets.length);
		double zero = chart.y(0);
		for (int j = 0; j < xy.length; j++) {
			for (double[] p : xy[j]) {
				if (!Double.isNaN(p[1])) {
					// Using min and abs lets a negative value hang below the zero line; a row
					// without a value leaves its slot empty.
					g.append("rect", new JSONObject().put("x", p[0] - chart.columnWidth() / 2 + j * width)
							.put("y", Math.min(p[1], zero)).put("width", width).put("height", Math.abs(zero - p[1]))
							.put("fill", color(j)));
				}
			}
		}
		return g;
	}
}

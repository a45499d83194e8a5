/*
 * Marks each valued point of each target with a circle in the target's color; rows without a value
 * get none.
 */
package com.draredor.view.ui.chart.brush;

import com.draredor.view.ui.chart.ChartBuilder;
import com.draredor.view.ui.util.DomUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One circle of the brush's size (7 by default) per value.
 */
public class ScatterBrush extends Brush {

	public ScatterBrush(ChartBuilder chart, JSONObject options) {
		super(chart, options);
	}

	@Override
	public Object draw() throws JSONException {
		return drawScatter(getXY());
	}

	protected DomUtil drawScatter(double[][][] xy) throws JSONException {
		DomUtil g = group();
		for (int j = 0; j < xy.length; j++) {
			for (double[] p : xy[j]) {
				if (!Double.isNaN(p[1])) {
					g.append("circle", new JSONObject().put("cx", p[0]).put("cy", p[1])
							.put("r", options.optDouble("size", 7) / 2).put("fill", color(j))
							.put("stroke", chart.theme().optString("scatterBorderColor"))
							.put("stroke-width", chart.theme().optDouble("scatterBorderWidth", 1)));
				}
			}
		}
		return g;
	}
}

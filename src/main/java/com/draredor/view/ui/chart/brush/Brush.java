package com.draredor.view.ui.chart.brush;

import com.draredor.view.ui.chart.AbstractDraw;
import com.draredor.view.ui.chart.ChartBuilder;
import com.draredor.view.ui.util.DomUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the brushes: draws the chart's data for the brush's target keys into an SVG group.
 */
public abstract class Brush extends AbstractDraw {

	protected ChartBuilder chart;
	protected JSONObject options;
	protected String[] targets;

	protected Brush(ChartBuilder chart, JSONObject options) {
		this.chart = chart;
		this.options = options;
	}

	@Override
	public void drawBefore() throws JSONException {
		targets = chart.targets(options);
	}

	protected DomUtil group() throws JSONException {
		return new DomUtil("g", new JSONObject().put("class", "brush " + options.optString("type")));
	}

	protected String color(int index) {
		return chart.color(options, index);
	}

	/**
	 * The screen point of every data row for every target: xy[target][row] = {x, y}, where y is
	 * NaN for a row without a number under the target.
	 */
	protected double[][][] getXY() {
		return getXY(false);
	}

	/**
	 * As getXY, but each target's value is added to those of the targets before it in its row.
	 */
	protected double[][][] getStackXY() {
		return getXY(true);
	}

	private double[][][] getXY(boolean stack) {
		JSONArray data = chart.data();
		double[][][] xy = new double[targets.length][data.length()][];
		for (int i = 0; i < data.length(); i++) {
			JSONObject row = data.optJSONObject(i);
			double sum = 0;
			for (int j = 0; j < targets.length; j++) {
				double value = row == null ? Double.NaN : row.optDouble(targets[j]);
				if (stack && !Double.isNaN(value)) {
					value = sum += value;
				}
				xy[j][i] = new double[] { chart.x(i), Double.isNaN(value) ? Double.NaN : chart.y(value) };
			}
		}
		return xy;
	}
}

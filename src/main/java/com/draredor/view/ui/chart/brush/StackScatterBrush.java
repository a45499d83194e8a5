/*
 * Scatter brush whose draw passes getStackXY's result to the inherited drawScatter, reusing
 * ScatterBrush's constructor unchanged.
 */
package com.draredor.view.ui.chart.brush;

import com.draredor.view.ui.chart.ChartBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class StackScatterBrush extends ScatterBrush {

  public StackScatterBrush(ChartBuilder chart, JSONObject options) {
    super(chart, options);
  }

  @Override
  public Object draw() throws JSONException {
    return drawScatter(getStackXY());
  }
}

/*
 * Area brush whose draw passes getStackXY's result to the inherited drawArea, reusing AreaBrush's
 * constructor unchanged.
 */
package com.draredor.view.ui.chart.brush;

import com.draredor.view.ui.chart.ChartBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class StackAreaBrush extends AreaBrush {

  public StackAreaBrush(ChartBuilder chart, JSONObject options) {
    super(chart, options);
  }

  @Override
  public Object draw() throws JSONException {
    return drawArea(getStackXY());
  }
}

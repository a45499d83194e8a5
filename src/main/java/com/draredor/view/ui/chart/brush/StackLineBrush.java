/*
 * Line brush whose draw passes getStackXY's result to the inherited drawLine, reusing LineBrush's
 * constructor unchanged.
 */
package com.draredor.view.ui.chart.brush;

import com.draredor.view.ui.chart.ChartBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class StackLineBrush extends LineBrush {

  public StackLineBrush(ChartBuilder chart, JSONObject options) {
    super(chart, options);
  }

  @Override
  public Object draw() throws JSONException {
    return drawLine(getStackXY());
  }
}

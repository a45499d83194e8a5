/*
 * Contract for chart elements: a setup hook, a drawing step, and a combined render entry point.
 */
package com.draredor.view.ui.chart;

import org.json.JSONException;

public interface Drawable {

  void drawBefore() throws JSONException;

  Object draw() throws JSONException;

  Object render() throws JSONException;
}

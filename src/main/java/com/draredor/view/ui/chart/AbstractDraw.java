/*
 * Base Drawable whose render runs the drawBefore setup hook first, then returns draw's result;
 * subclasses supply both steps.
 */
package com.draredor.view.ui.chart;

import org.json.JSONException;

public abstract class AbstractDraw implements Drawable {

  @Override
  public abstract void drawBefore() throws JSONException;

  @Override
  public abstract Object draw() throws JSONException;

  @Override
  public Object render() throws JSONException {
    this.drawBefore();
    return draw();
  }
}

/*
 * Checked exception for chart errors, carrying only a message string.
 */
package com.draredor.view.ui.chart;

public class ChartException extends Exception {

  public ChartException(String msg) {
    super(msg);
  }

}

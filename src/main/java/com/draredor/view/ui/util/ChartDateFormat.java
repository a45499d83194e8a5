package com.draredor.view.ui.util;

/**
 * Turns a time (ms) into an axis label. A chart takes one as the "format" of a date or block grid.
 */
public interface ChartDateFormat {

	String format(long time);
}

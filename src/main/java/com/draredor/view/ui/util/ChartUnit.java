package com.draredor.view.ui.util;

/**
 * Gives the tick interval of a range grid from its maximum value and its length in pixels. A
 * chart takes one as the "unit" of a range grid.
 */
public interface ChartUnit {

	double getUnit(double max, double size);
}

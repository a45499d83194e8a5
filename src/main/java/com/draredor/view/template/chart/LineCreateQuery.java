/*
 * Declares an empty public class with no fields or methods.
 */
package com.draredor.view.template.chart;

public class LineCreateQuery {}

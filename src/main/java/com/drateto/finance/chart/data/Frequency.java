package com.drateto.finance.chart.data;

/**
 * Bar level of a chart data set; it picks the time digits that mark a separator line.
 */
public enum Frequency {
	Minute, Day, Week, Month
}

package com.drateto.finance.chart.widget;

/**
 * Result of a chart settings window: the action or window id and its result code.
 */
public interface OnResultListener {
	void onResult(int id, int result);
}

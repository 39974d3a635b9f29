package com.drateto.appwidget.object;

import java.util.ArrayList;

/**
 * One stock's intraday chart data for the widget, as StkQuoteUpdater.SmallNCdataParser reads it:
 * start date, the trading sessions ("HHmmHHmm" each) and their lengths in minutes, and the ticks
 * (minute index and close) with their highest and lowest close.
 */
public class SmallNCData {
	public String itemCode;
	public int Type;
	public String startDate;
	public int startDateOfYear;
	public int startDateOfMonth;
	public int startDateOfDay;

	public int rangeCount;
	public ArrayList<String> range;
	public ArrayList<Integer> minute;
	public int totalMinute;

	public String hi;
	public String low;
	public String centerPrice;

	public ArrayList<Integer> idx;
	public ArrayList<Float> close;
	public float maxPrice;
	public float minPrice;

	@Override
	public String toString() {
		return itemCode + " " + startDate + " ticks=" + (idx == null ? 0 : idx.size());
	}
}

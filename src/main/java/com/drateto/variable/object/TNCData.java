package com.drateto.variable.object;

/**
 * Data of the classic minute chart: the trading ranges (each {startHour, startMinute,
 * endHour, endMinute}) and the ticks (each {hour, minute, ..., price at 6, volume at 7}).
 */
public class TNCData {
	public int count;
	public double[][] tick;
	public int rangeCount;
	public int[][] range;
	public double maxPrice;
	public double minPrice;
	public double topPrice;
	public double bottomPrice;
	public long maxVolume;
	/** decimals of the prices */
	public int dotCount;
	/** pixels between ticks; -1 to place ticks by their time */
	public int showlinePixel;
	public boolean isDrawVolme;
}

package com.drateto.finance.chart.data;

/**
 * A time separator: the bar index where a new hour, day, month or year starts, and its time.
 */
public class TimeLine {
	public int index;
	public long time;

	public TimeLine(int index, long time) {
		this.index = index;
		this.time = time;
	}
}

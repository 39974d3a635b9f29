package com.drateto.finance.chart.data;

/**
 * One real-time tick: its minute index in the session, time, price and volume.
 */
public class InfoMoment {
	public int index;
	public long time;
	public double price;
	public long volume;

	public InfoMoment(int index, long time, double price, long volume) {
		this.index = index;
		this.time = time;
		this.price = price;
		this.volume = volume;
	}
}

package com.drateto.appwidget.sqlite.object;

/**
 * Alert state of a stock: active, signaled and how many times it fired.
 */
public class AlertStock {

	private String stock;
	private int active;
	private int signaled;
	private int times;

	public String getStock() {
		return stock;
	}

	public void setStock(String stock) {
		this.stock = stock;
	}

	public int getActive() {
		return active;
	}

	public void setActive(int active) {
		this.active = active;
	}

	public int getSignaled() {
		return signaled;
	}

	public void setSignaled(int signaled) {
		this.signaled = signaled;
	}

	public int getTimes() {
		return times;
	}

	public void setTimes(int times) {
		this.times = times;
	}
}

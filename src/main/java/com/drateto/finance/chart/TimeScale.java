package com.drateto.finance.chart;

/**
 * Horizontal scale: bar i sits in the slot from (i - indexStart) * unitWidth, unitWidth pixels
 * wide. select is the selected bar, -1 when none.
 */
public class TimeScale {
	public int unitWidth = 6;
	public int indexStart = 0;
	public int select = -1;

	public boolean wasSelected() {
		return select != -1;
	}

	/**
	 * Middle pixel of a bar's slot, the x that lines, bars and the select line share.
	 */
	public float getCenterX(int index) {
		return (unitWidth * 2 * (index - indexStart) + unitWidth - 1) / 2;
	}
}

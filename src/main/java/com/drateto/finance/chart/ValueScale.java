package com.drateto.finance.chart;

/**
 * Vertical scale: max is drawn at the top of the area and min at its bottom.
 */
public class ValueScale {
	public double max = 1;
	public double min = 0;

	/**
	 * Pixel row of value in an area height pixels high; a flat range puts it in the middle.
	 */
	public float getY(double value, int height) {
		if (max == min)
			return height / 2f;
		return (float) ((max - value) * (height - 1) / (max - min));
	}
}

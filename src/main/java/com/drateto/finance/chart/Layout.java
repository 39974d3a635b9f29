package com.drateto.finance.chart;

/**
 * Area of one chart part in pixels: position and size, the frame and the padding inside it.
 */
public class Layout {
	public int left;
	public int top;
	public int width;
	public int height;

	public int frameLeft;
	public int frameTop;
	public int frameWidth;
	public int frameHeight;

	public int paddingTop;
	public int paddingBottom;
	public int paddingLeft;
	public int paddingRight;

	public Layout() {
	}
}

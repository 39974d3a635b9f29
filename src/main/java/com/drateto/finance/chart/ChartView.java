package com.drateto.finance.chart;

import android.graphics.Canvas;

/**
 * The view that paints the time scale and value bar drawables.
 */
public interface ChartView {
	void onDrawTimeScale(Canvas canvas, Layout layout);

	void onDrawValueBar(Canvas canvas, Layout layout);
}

package com.drateto.finance.chart.formula;

import android.graphics.Canvas;

import com.drateto.finance.chart.Layout;
import com.drateto.finance.chart.Render;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.ValueScale;

/**
 * The closes joined bar to bar.
 */
public class CloseLine extends PriceFormula {

	public static final int LayerId = 4;
	public static String name = "CloseLine";

	public CloseLine() {
		setParam(null);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void onDrawChart(Canvas canvas, Layout layout, TimeScale ts, ValueScale vs) {
		Render.drawBackground(canvas, layout, scaleLines);
		if (data == null || size == 0)
			return;
		Render.drawLine(canvas, Render.getColor(0), layout.width, layout.height, ts, vs, values[CLOSE], 1);
		Render.drawTimeSelectLine(canvas, layout, ts);
	}
}

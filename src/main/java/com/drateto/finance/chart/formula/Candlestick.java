package com.drateto.finance.chart.formula;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.drateto.finance.chart.Layout;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.ValueScale;

/**
 * K-bars: a body from open to close and a wick from low to high, red rising, green falling.
 */
public class Candlestick extends PriceFormula {

	public static final int LayerId = 2;
	public static String name = "Candlestick";

	public Candlestick() {
		setParam(null);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	protected void drawBar(Canvas canvas, Paint p, Layout layout, TimeScale ts, ValueScale vs, int i) {
		float left = (i - ts.indexStart) * ts.unitWidth + 1;
		float right = left + Math.max(1, ts.unitWidth - 2);
		float center = ts.getCenterX(i);
		p.setColor(barColor(i));
		p.setStyle(Paint.Style.FILL);
		canvas.drawLine(center, y(vs, values[HIGH][i], layout), center, y(vs, values[LOW][i], layout), p);
		float top = y(vs, Math.max(values[OPEN][i], values[CLOSE][i]), layout);
		float bottom = y(vs, Math.min(values[OPEN][i], values[CLOSE][i]), layout);
		canvas.drawRect(left, top, right, Math.max(bottom, top + 1), p);
	}
}

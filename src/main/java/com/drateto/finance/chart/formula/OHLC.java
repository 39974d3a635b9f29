package com.drateto.finance.chart.formula;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.drateto.finance.chart.Layout;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.ValueScale;

/**
 * American bars: a line from low to high with the open ticked to the left and the close to the
 * right.
 */
public class OHLC extends PriceFormula {

	public static final int LayerId = 3;
	public static String name = "OHLC";

	public OHLC() {
		setParam(null);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	protected void drawBar(Canvas canvas, Paint p, Layout layout, TimeScale ts, ValueScale vs, int i) {
		float left = (i - ts.indexStart) * ts.unitWidth;
		float right = left + ts.unitWidth - 1;
		float center = ts.getCenterX(i);
		p.setColor(barColor(i));
		canvas.drawLine(center, y(vs, values[HIGH][i], layout), center, y(vs, values[LOW][i], layout), p);
		float open = y(vs, values[OPEN][i], layout);
		float close = y(vs, values[CLOSE][i], layout);
		canvas.drawLine(left, open, center, open, p);
		canvas.drawLine(center, close, right, close, p);
	}
}

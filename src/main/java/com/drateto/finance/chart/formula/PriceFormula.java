package com.drateto.finance.chart.formula;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.drateto.finance.chart.Layout;
import com.drateto.finance.chart.Render;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.ValueScale;
import com.drateto.finance.chart.data.TradeData;

/**
 * Base of the main price charts: lines open, high, low and close of every bar; the value scale
 * spans the visible highs and lows.
 */
public abstract class PriceFormula extends LineFormula {

	protected static final int OPEN = 0;
	protected static final int HIGH = 1;
	protected static final int LOW = 2;
	protected static final int CLOSE = 3;

	protected static final int COLOR_UP = 0xFFFF3030;
	protected static final int COLOR_DOWN = 0xFF30C030;
	protected static final int COLOR_EVEN = 0xFFFFFFFF;

	protected PriceFormula() {
		lineNames = new String[] { "O", "H", "L", "C" };
	}

	@Override
	public Param getParam() {
		return null;
	}

	@Override
	public Param newParam() {
		return null;
	}

	@Override
	public void setParam(Param param) {
		calculate();
	}

	@Override
	public int getAdvCount() {
		return 4;
	}

	@Override
	protected void calculate(TradeData data, int size) {
		values = new double[4][size];
		for (int i = 0; i < size; i++) {
			values[OPEN][i] = data.getOpen(i);
			values[HIGH][i] = data.getHi(i);
			values[LOW][i] = data.getLow(i);
			values[CLOSE][i] = data.getClose(i);
		}
		starts = new int[] { 0, 0, 0, 0 };
	}

	/**
	 * Red for a bar closing above its open, green below, white when equal.
	 */
	protected int barColor(int i) {
		if (values[CLOSE][i] > values[OPEN][i])
			return COLOR_UP;
		if (values[CLOSE][i] < values[OPEN][i])
			return COLOR_DOWN;
		return COLOR_EVEN;
	}

	@Override
	public void onDrawChart(Canvas canvas, Layout layout, TimeScale ts, ValueScale vs) {
		Render.drawBackground(canvas, layout, scaleLines);
		if (data == null || size == 0)
			return;
		Paint p = new Paint();
		int last = Math.min(size - 1, ts.indexStart + layout.width / ts.unitWidth + 1);
		for (int i = Math.max(0, ts.indexStart); i <= last; i++) {
			drawBar(canvas, p, layout, ts, vs, i);
		}
		Render.drawTimeSelectLine(canvas, layout, ts);
	}

	protected float y(ValueScale vs, double value, Layout layout) {
		return vs.getY(value, layout.height);
	}

	/**
	 * Draws bar i (not used by line charts).
	 */
	protected void drawBar(Canvas canvas, Paint p, Layout layout, TimeScale ts, ValueScale vs, int i) {
	}
}

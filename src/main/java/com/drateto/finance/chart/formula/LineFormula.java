package com.drateto.finance.chart.formula;

import android.graphics.Canvas;

import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.Layout;
import com.drateto.finance.chart.Render;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.ValueScale;
import com.drateto.finance.chart.data.TradeData;

import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * Base of the indicators drawn as lines over trade bars: subclasses compute values[line][bar]
 * from the TradeData in calculate(); line l starts at bar starts[l] (bars before have no value).
 */
public abstract class LineFormula extends TechFormula {

	protected TradeData data = null;
	protected double[][] values = new double[0][0];
	protected int[] starts = new int[0];
	protected String[] lineNames = new String[0];
	protected int size = 0;
	protected DecimalFormat df_float = new DecimalFormat("0.00");

	protected LineFormula() {
		scaleLines = 4;
	}

	/**
	 * Fills values, starts and lineNames from data (size bars).
	 */
	protected abstract void calculate(TradeData data, int size);

	protected synchronized void calculate() {
		size = 0;
		if (data == null) {
			values = new double[lineNames.length][0];
			return;
		}
		size = data.size();
		calculate(data, size);
		lineCount = values.length;
	}

	@Override
	public void onDataInit(ChartData chartData) {
		onDataChange(chartData, 0);
	}

	@Override
	public void onDataChange(ChartData chartData, int mode) {
		if (chartData instanceof TradeData) {
			this.chartData = chartData;
			this.data = (TradeData) chartData;
			calculate();
		}
	}

	@Override
	public int getAdvCount() {
		return lineNames.length;
	}

	@Override
	public int getAdvTend(int line, TimeScale ts) {
		if (data == null || size == 0)
			return 0;
		int i = ts.select == -1 ? size - 1 : ts.select;
		if (i <= starts[line] || i >= size)
			return 0;
		return Double.compare(values[line][i], values[line][i - 1]);
	}

	/**
	 * "name:value" of the selected (or last) bar; "--" before the line starts.
	 */
	@Override
	public String getAdvValue(int line, TimeScale ts) {
		StringBuilder sb = new StringBuilder(lineNames[line]).append(":");
		if (data != null && size > 0) {
			int i = ts.select == -1 ? size - 1 : ts.select;
			if (i >= starts[line] && i < size)
				sb.append(df_float.format(values[line][i]));
			else
				sb.append("--");
		}
		return sb.toString();
	}

	@Override
	public void measureValueScale(Layout layout, Layout parentLayout, TimeScale ts, ValueScale vs) {
		if (data == null || size == 0)
			return;
		int first = Math.max(0, ts.indexStart);
		int last = Math.min(size - 1, ts.indexStart + layout.width / ts.unitWidth + 1);
		double max = -Double.MAX_VALUE;
		double min = Double.MAX_VALUE;
		for (int l = 0; l < values.length; l++) {
			for (int i = Math.max(first, starts[l]); i <= last; i++) {
				max = Math.max(max, values[l][i]);
				min = Math.min(min, values[l][i]);
			}
		}
		if (max == -Double.MAX_VALUE) {
			max = 1;
			min = 0;
		}
		vs.max = max;
		vs.min = min;
		scaleHigh = max;
		scaleLow = min;
	}

	@Override
	public int measureValueScaleWidth() {
		paint.reset();
		paint.setTextSize(diagramTextSize);
		return (int) Math.max(paint.measureText(df_float.format(scaleHigh)), paint.measureText(df_float.format(scaleLow))) + 8;
	}

	@Override
	public void onDrawChart(Canvas canvas, Layout layout, TimeScale ts, ValueScale vs) {
		Render.drawBackground(canvas, layout, scaleLines);
		if (data == null || size == 0)
			return;
		for (int l = 0; l < values.length; l++) {
			Render.drawLine(canvas, Render.getColor(l), layout.width, layout.height, ts, vs, values[l], starts[l] + 1);
		}
		Render.drawTimeSelectLine(canvas, layout, ts);
	}

	@Override
	public void onDrawScale(Canvas canvas, Layout layout, TimeScale ts, ValueScale vs) {
		if (data != null) {
			DecimalFormat format = new DecimalFormat("0.00");
			format.setRoundingMode(RoundingMode.HALF_UP);
			Render.onDrawScale(canvas, layout, ts, vs, diagramTextSize, scaleLines, format);
		}
	}

	// ---- shared series helpers ----

	/**
	 * Simple moving average of src over period bars; bars before period - 1 stay 0.
	 */
	protected static double[] average(double[] src, int period, int from) {
		double[] out = new double[src.length];
		if (period <= 0)
			return out;
		double sum = 0;
		for (int i = from; i < src.length; i++) {
			sum += src[i];
			if (i - from >= period)
				sum -= src[i - period];
			if (i - from >= period - 1)
				out[i] = sum / period;
		}
		return out;
	}
}

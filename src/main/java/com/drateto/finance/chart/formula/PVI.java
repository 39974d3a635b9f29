/*
 * Computes a positive volume index from trade bars and draws it as one line in its own chart
 * panel. onDataInit and onDataChange keep the data only when it is a TradeData, then rebuild the
 * whole series through calculate. The drawing, value-scale and label methods all read the shared
 * valueLine array, and colorOffset records how many of its entries were filled. The draw methods
 * skip the series while chartData is null. The indicator takes no parameters, so newParam returns
 * null and setParam does nothing.
 */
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

public class PVI extends TechFormula {
	public final static int LayerId = 110;
	public static String name = "PVI";

	/**
	 * Holds one row per plotted line (lineCount is 1) and one column per bar; calculate rebuilds
	 * it from scratch on every data callback.
	 */
	private double[][] valueLine;

	private DecimalFormat df_floatRound = new DecimalFormat("0.00");

	public PVI() {
		digitFormat = floatFormat;

		// Sets up a single line whose label is the formatted value itself, through "%s".
		lineCount = 1;
		labelFormats = new String[lineCount];
		labelFormats[0] = "%s";
	}

	/**
	 * Positive volume index: starts at 100 and only moves on bars whose volume rose.
	 */
	private synchronized void calculate() {
		// This is reset first so that, when there is no data, the width and scale code loops over
		// zero entries.
		colorOffset = 0;
		if (chartData == null)
			return;

		TradeData data = (TradeData) chartData;
		// colorOffset holds the number of filled entries and bounds the loops in
		// measureValueScaleWidth.
		colorOffset = data.size();

		valueLine = new double[1][data.size()];

		if (data.size() > 0)
			valueLine[0][0] = 100.0;

		for (int i = 1; i < data.size(); i++) {
			// A zero previous close would mean dividing by zero, so the bar gets 0. Each later
			// step scales the previous value, so the line stays at 0 from here on.
			if (data.getClose(i - 1) == 0.0)
				valueLine[0][i] = 0.0;
			else if (data.getVolume(i - 1) < data.getVolume(i)) {
				// Moves the index by the percentage change of the close. For example, with a
				// previous index of 100 and a close rising from 10 to 11 on higher volume: 100 + 1
				// * 100 / 10 = 110.
				valueLine[0][i] = valueLine[0][i - 1] + (data.getClose(i) - data.getClose(i - 1)) * valueLine[0][i - 1] / data.getClose(i - 1);
			} else {
				// When volume is equal or lower, the previous value is carried forward unchanged.
				valueLine[0][i] = valueLine[0][i - 1];
			}
		}
	}

	@Override
	public int getAdvCount() {
		return lineCount;
	}

	@Override
	public int getAdvTend(int pos, TimeScale ts) {
		return getTrend(pos, ts, valueLine);
	}

	@Override
	public String getAdvValue(int pos, TimeScale ts) {
		return getFormattedValue(pos, ts, valueLine);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void measureValueScale(Layout fullLayout, Layout chartLayout, TimeScale ts, ValueScale vs) {
		measureValueScale(fullLayout, chartLayout, ts, vs, valueLine);
	}

	@Override
	public int measureValueScaleWidth() {
		paint.reset();
		paint.setTextSize(diagramTextSize);

		// Both bounds start at 0.0, so the measured range always includes zero; for example,
		// values from 100 to 110 give max 110 and min 0.
		double max = 0.0, min = 0.0, value;
		for (int n = 0; n < lineCount; n++) {
			for (int i = 0; i < colorOffset; i++) {
				value = valueLine[n][i];
				if (max < value)
					max = value;

				if (min > value)
					min = value;
			}
		}
		// Adds 8 pixels of padding to each measured label; the wider of the two labels sets the
		// scale width.
		int maxTextWidth = (int) (paint.measureText(digitFormat.format(max)) + 8.0f);
		int minTextWidth = (int) (paint.measureText(digitFormat.format(min)) + 8.0f);
		return Math.max(maxTextWidth, minTextWidth);
	}

	@Override
	public Param newParam() {
		return null;
	}

	@Override
	public void onDataChange(ChartData chartData, int newDataCount) {
		// Any new data recomputes the full series and newDataCount is not used. Input that is not
		// TradeData leaves the previous series in place.
		if (chartData instanceof TradeData) {
			this.chartData = (TradeData) chartData;
			calculate();
		}
	}

	@Override
	public void onDataInit(ChartData chartData) {
		if (chartData instanceof TradeData) {
			this.chartData = (TradeData) chartData;
			calculate();
		}
	}

	@Override
	public void onDrawChart(Canvas canvas, Layout chartLayout, TimeScale ts, ValueScale vs) {
		Render.drawBackground(canvas, chartLayout, scaleLines);

		if (chartData != null) {
			paint.reset();
			for (int i = 0; i < lineCount; i++) {
				Render.drawLine(canvas, Render.getColor(i), chartLayout.width, chartLayout.height, ts, vs, valueLine[i], 0);
			}

			Render.drawTimeSelectLine(canvas, chartLayout, ts);
		}
	}

	@Override
	public void onDrawScale(Canvas canvas, Layout scaleLayout, TimeScale ts, ValueScale vs) {
		if (chartData != null) {
			// The "0.00" pattern rounds labels half-up to two decimals before Render draws the
			// scale lines.
			df_floatRound.setRoundingMode(RoundingMode.HALF_UP);

			Render.onDrawScale(canvas, scaleLayout, ts, vs, diagramTextSize, scaleLines, df_floatRound);
		}
	}

	@Override
	public void setParam(Param param) {
	}
}

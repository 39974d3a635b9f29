/*
 * Parses two columns of AfterData values and fits scales to the visible rows: the caller's
 * ValueScale follows column 0 and a private ValueScale follows column 1. onDrawChart draws column
 * 1 as mid bars and column 0 as a line. onDataInit and onDataChange parse every cell and keep max
 * across both columns, which measureValueScaleWidth formats with digitFormat. measureValueScale
 * must run before onDrawChart, because the bars read valueScaleChange and only measureValueScale
 * fills it. Nothing is scaled or drawn until an AfterData is loaded.
 */
package com.drateto.finance.chart.after;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.Layout;
import com.drateto.finance.chart.Render;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.ValueScale;
import com.drateto.finance.chart.data.AfterData;
import com.drateto.finance.chart.formula.Param;
import com.drateto.finance.chart.formula.TechFormula;

import java.text.DecimalFormat;

/** 法人期貨買賣口數 */
public class LegalFutures extends TechFormula {

	public static final int LayerId = 320;

	/**
	 * Column 0 is drawn as the line and column 1 as the mid bars.
	 */
	private static final int LINE_BUY = 0; // 法人買方
	private static final int LINE_SELL = 1; // 法人賣方

	public static String name = messageProperties
			.getProperty("LegalFutures");
	public static String label1 = messageProperties
			.getProperty("LegalFuturesLabel1");
	public static String label2 = messageProperties
			.getProperty("LegalFuturesLabel2");

	private AfterData data = null;
	private int size;
	private double[][] value;
	/**
	 * Largest value across both columns; it starts at 0, so it is never negative, and only
	 * measureValueScaleWidth reads it.
	 */
	private double max = 0.0d;
	private Paint paint = new Paint();
	private int lines = 2;
	private int scaleLines = 4;
	/**
	 * Scale for column 1 alone, so the bars keep their own range apart from the column-0 line.
	 */
	private ValueScale valueScaleChange = new ValueScale();

	public LegalFutures() {
		// Up to two decimals, used both for the width estimate and for the scale labels.
		digitFormat = new DecimalFormat("0.##");
		labelFormats = new String[] { label1 + ":%s", label2 + ":%s" };
	}

	public int getAdvCount() {
		return lines;
	}

	public int getAdvTend(int position, TimeScale timeScale) {
		return getColumnTrend(position, timeScale, value);

	}

	public String getAdvValue(int position, TimeScale timeScale) {
		return formatValue(position, timeScale, value);
	}

	public String getName() {
		return name;
	}

	public Param getParam() {
		return null;
	}

	public int getScaleLines() {
		return scaleLines;
	}

	/**
	 * Fits valueScale to the buy column and valueScaleChange to the sell column over the visible
	 * rows. With a single row start is 0.
	 */
	public void measureValueScale(Layout mainLayout, Layout indexLayout,
			TimeScale timeScale, ValueScale valueScale) {
		try {
			if (data != null && size > 0) {
				int start = Math.max(0, Math.min(size - 2,
						Math.max(0, timeScale.indexStart)));
				// end takes one screen of rows past indexStart plus one, capped at size - 1; for
				// example, indexStart 5, width 200 and unitWidth 5 give 5 + 40 + 1 = 46.
				int end = Math.min(size - 1, timeScale.indexStart
						+ mainLayout.width / timeScale.unitWidth + 1);
				// The long extremes act as seeds that the first visible value replaces; the checks
				// after the loop catch any seed that survived.
				valueScale.max = Long.MIN_VALUE;
				valueScale.min = Long.MAX_VALUE;
				valueScaleChange.max = Long.MIN_VALUE;
				valueScaleChange.min = Long.MAX_VALUE;
				for (int i = start; i <= end; i++) {
					if (valueScale.max < value[i][0]) {
						valueScale.max = value[i][0];
					}
					// An all-zero last row does not lower the minimum
					if (valueScale.min > value[i][0]) {
						if (!(i == size - 1 && value[i][0] == 0.0d && value[i][1] == 0.0d)) {
							valueScale.min = value[i][0];
						}
					}

					if (valueScaleChange.max < value[i][1]) {
						valueScaleChange.max = value[i][1];
					}
					if (valueScaleChange.min > value[i][1]) {
						if (!(i == size - 1 && value[i][0] == 0.0d && value[i][1] == 0.0d)) {
							valueScaleChange.min = value[i][1];
						}
					}
				}
				// If the window held only the all-zero last row, each min falls back to 0 while
				// its max is already 0. If no row was scanned, each max becomes min + 1.
				if (valueScale.min == Long.MAX_VALUE) {
					valueScale.min = 0.0d;
				}
				if (valueScale.max == Long.MIN_VALUE) {
					valueScale.max = valueScale.min + 1;
				}
				if (valueScaleChange.min == Long.MAX_VALUE) {
					valueScaleChange.min = 0.0d;
				}
				if (valueScaleChange.max == Long.MIN_VALUE) {
					valueScaleChange.max = valueScaleChange.min + 1;
				}
			}
		} catch (Exception ex) {
			// Any exception resets both scales to 0..1, so the bars never keep bounds left over
			// from an earlier window.
			valueScale.min = 0.0d;
			valueScale.max = 1.0d;
			valueScaleChange.min = 0.0d;
			valueScaleChange.max = 1.0d;
		}
	}

	public int measureValueScaleWidth() {
		paint.reset();
		paint.setTextSize(diagramTextSize);
		// Only max is formatted; because it starts at 0, the measured text never has a minus sign.
		String r = digitFormat.format(max);
		return (int) (paint.measureText(r) + 8);
	}

	public Param newParam() {
		return null;
	}

	/**
	 * max here covers both columns, not only column 0. As in onDataInit, an unparseable cell
	 * becomes 0; visible is left untouched.
	 */
	public void onDataChange(ChartData chartData, int endIndex) {
		// Null and other ChartData types leave all state unchanged.
		if (chartData instanceof AfterData) {
			data = (AfterData) chartData;

			max = 0.0f;
			size = data.size();
			value = new double[size][lines];
			for (int i = 0; i < size; i++) {
				for (int j = 0; j < lines; j++) {
					try {
						value[i][j] = Double.parseDouble(data.getValue(i, j));
					} catch (Exception e) {
						value[i][j] = 0;
					}
					if (max < value[i][j]) {
						max = value[i][j];
					}
				}
			}
		}
	}

	public void onDataInit(ChartData chartData) {
		if (chartData == null) {
			data = null;

			max = 0.0f;
			size = 0;
			value = null;
		} else if (chartData instanceof AfterData) {
			data = (AfterData) chartData;
			max = 0.0f;
			size = data.size();
			value = new double[size][lines];
			// visible starts false and becomes true only when a cell of the last row fails to
			// parse. Failed cells in earlier rows become 0 without setting it.
			visible = false;
			for (int i = 0; i < size; i++) {
				for (int j = 0; j < lines; j++) {
					try {
						value[i][j] = Double.parseDouble(data.getValue(i, j));
					} catch (Exception e) {
						value[i][j] = 0;
						if (i == size - 1)
							visible = true;
					}
					if (max < value[i][j]) {
						max = value[i][j];
					}
				}
			}
		}
	}

	public void onDrawChart(Canvas canvas, Layout mainLayout,
			TimeScale timeScale, ValueScale valueScale) {
		Render.drawBackground(canvas, mainLayout, scaleLines);

		if (data != null && size > 0 && value != null) {
			// Initialize paint
			paint.reset();
			// Bars come first, so the column-0 line drawn next lies on top of them.
			Render.drawMidBar(canvas, mainLayout.width,
					mainLayout.height, timeScale, valueScaleChange, value,
					LINE_SELL);

			Render.drawLine(canvas, Render.getColor(LINE_BUY),
					mainLayout.width, mainLayout.height, timeScale,
					valueScale, value, LINE_BUY, visible);

			float endX = (size - 1 - timeScale.indexStart)
					* timeScale.unitWidth * 2 + timeScale.unitWidth - 1;
			endX /= 2;
			if (timeScale.select != -1) {
				// Centre of the selected column: offset * unitWidth + (unitWidth - 1) / 2.
				float x = ((timeScale.select - timeScale.indexStart)
						* timeScale.unitWidth * 2 + timeScale.unitWidth - 1) / 2;
				paint.setColor(-18944);
				paint.setStrokeWidth(Render.selectLineThickness);
				canvas.drawLine(x, 0, x, mainLayout.height, paint);
			}
		}
	}

	public void onDrawScale(Canvas canvas, Layout mainLayout,
			TimeScale timeScale, ValueScale valueScale) {
		if (data != null) {
			// Labels follow the caller's column-0 scale and are formatted with the two-decimal
			// digitFormat.
			Render.onDrawScale(canvas, mainLayout, timeScale, valueScale,
					diagramTextSize, scaleLines, digitFormat);
		}
	}

	public void setParam(Param param) {
	}

	public void setScaleLines(int scaleLines) {
		this.scaleLines = scaleLines;
	}
}

/*
 * Parses a single column of AfterData values, fits a scale symmetric around zero to the visible
 * rows, and draws the column as mid bars with a vertical line at the selected row. onDataInit and
 * onDataChange parse every row and track the overall max and min. measureValueScaleWidth formats
 * those two values with two decimals to size the scale area. measureValueScale sets the caller's
 * ValueScale to plus and minus the largest visible magnitude, and onDrawChart and onDrawScale both
 * use that scale. Nothing is scaled or drawn until an AfterData is loaded.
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

/** 法人現貨淨買賣 */
public class LegalDeal extends TechFormula {

	public static final int LayerId = 308;

	/**
	 * The only column index; lines is 1, so each row holds just this value.
	 */
	private static final int LINE_DEAL = 0;

	public static String name = messageProperties
			.getProperty("LegalDeal");
	public static String label1 = messageProperties
			.getProperty("LegalDealLabel1");

	private AfterData data = null;
	private int size;
	private double[][] value;
	private double max = 0.0d;
	/**
	 * Smallest value over all rows, capped at 0 because it starts there; it is used only to
	 * measure the width of the scale text.
	 */
	private double min = 0.0d;
	private Paint paint = new Paint();
	private int lines = 1;
	private int scaleLines = 4;
	/**
	 * Two-decimal format used both for the width estimate and for the scale labels.
	 */
	private DecimalFormat df = new DecimalFormat("0.00");

	public LegalDeal() {
		df = new DecimalFormat("0.00");

		// One label format with a single %s slot, matching the single column.
		labelFormats = new String[] { label1 + ":%s" };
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

	public void measureValueScale(Layout mainLayout, Layout indexLayout,
			TimeScale timeScale, ValueScale valueScale) {
		try {
			if (data != null && size > 0) {
				// start is capped at size - 2 and floored at 0, so one row gives 0.
				int start = Math.max(0, Math.min(size - 2,
						Math.max(0, timeScale.indexStart)));
				// end takes one screen of rows past indexStart plus one, capped at size - 1; for
				// example, indexStart 0, width 120 and unitWidth 4 give 31.
				int end = Math.min(size - 1, timeScale.indexStart
						+ mainLayout.width / timeScale.unitWidth + 1);
				// The first visible magnitude seeds the maximum, so the loop starts one row later.
				valueScale.max = Math.abs(value[start][0]);
				for (int i = start + 1; i <= end; i += 1) {
					if (valueScale.max < Math.abs(value[i][0])) {
						valueScale.max = Math.abs(value[i][0]);
					}
				}
				// The minimum mirrors the maximum below zero, putting zero in the middle. Example:
				// visible values 3.2, -5.0 and 1.1 give max 5.0 and min -5.0.
				valueScale.min = -1.0 * valueScale.max;
			}
		} catch (Exception ex) {
			// Any exception in the scan sets the scale to 0..1.
			valueScale.min = 0.0d;
			valueScale.max = 1.0d;
		}
	}

	public int measureValueScaleWidth() {
		paint.reset();
		paint.setTextSize(diagramTextSize);
		// Both extremes are formatted as absolute values and the wider text wins; for example, max
		// 12.5 and min -1234.5 become 12.50 and 1234.50, and the second one sets the width.
		String r = df.format(Math.abs(max));
		String s = df.format(Math.abs(min));
		return (int) Math.max(paint.measureText(r) + 8,
				paint.measureText(s) + 8);
	}

	public Param newParam() {
		return null;
	}

	/**
	 * Recomputes max and min over all rows, not just the visible ones. Both start at 0, so max
	 * never goes below 0 and min never above it. As in onDataInit, an unparseable cell becomes 0.
	 */
	public void onDataChange(ChartData chartData, int endIndex) {
		// Null and other ChartData types leave all state unchanged.
		if (chartData instanceof AfterData) {
			data = (AfterData) chartData;

			max = 0.0f;
			min = 0.0f;
			size = data.size();
			value = new double[size][lines];
			for (int i = 0; i < size; i++) {
				for (int j = 0; j < lines; j++) {
					try {
						value[i][j] = Double.parseDouble(data.getValue(i, j));
					} catch (Exception e) {
						value[i][j] = 0;
					}
					if (j == 0) {
						if (max < value[i][j]) {
							max = value[i][j];
						}
					}
					if (j == 0) {
						if (min > value[i][j]) {
							min = value[i][j];
						}
					}
				}
			}
		}
	}

	/**
	 * Null clears all loaded state so that scaling and drawing are skipped. Unlike InvestmentIO,
	 * this version never sets visible.
	 */
	public void onDataInit(ChartData chartData) {
		if (chartData == null) {
			data = null;

			max = 0.0f;
			min = 0.0f;
			size = 0;
			value = null;
		} else if (chartData instanceof AfterData) {
			data = (AfterData) chartData;

			max = 0.0f;
			min = 0.0f;
			size = data.size();
			value = new double[size][lines];
			for (int i = 0; i < size; i++) {
				for (int j = 0; j < lines; j++) {
					try {
						value[i][j] = Double.parseDouble(data.getValue(i, j));
					} catch (Exception e) {
						value[i][j] = 0;
					}

					if (j == 0) {
						if (max < value[i][j]) {
							max = value[i][j];
						}
					}
					if (j == 0) {
						if (min > value[i][j]) {
							min = value[i][j];
						}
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

			// Only mid bars are drawn, against the symmetric scale that measureValueScale
			// produced.
			Render.drawMidBar(canvas, mainLayout.width,
					mainLayout.height, timeScale, valueScale, value,
					LINE_DEAL);

			float endX = (size - 1 - timeScale.indexStart)
					* timeScale.unitWidth * 2 + timeScale.unitWidth - 1;
			endX /= 2;

			// 畫選擇線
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
			// Uses Render.onDrawScale, not the volume variant, with the two-decimal df.
			Render.onDrawScale(canvas, mainLayout, timeScale, valueScale,
					diagramTextSize, scaleLines, df);
		}
	}

	public void setParam(Param param) {
	}

	public void setScaleLines(int scaleLines) {
		this.scaleLines = scaleLines;
	}
}

/*
 * Turns a two-column AfterData series into an indicator panel: column 0 is a line on the caller's
 * ValueScale and column 1 is drawn through Render.drawMidBar on a private scale. onDataInit or
 * onDataChange parses cells into value and tracks the largest column-0 value. Each
 * measureValueScale call fits vs to the visible rows and builds a new column-1 scale. onDrawChart
 * then draws bars and line from those scales, so measuring has to come after a load and before
 * drawing.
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

/**
 * 外資買賣超
 * 
 */
public class ForeignIO extends TechFormula {

	/**
	 * Column indexes into each value row: column 0 is the line on vs, and column 1 is the bars on
	 * valueScaleChange.
	 */
	private static final int LINE_HOLD = 0;
	private static final int LINE_CHANGE = 1;
	public static final int LayerId = 0x12D;
	public static String name;
	public static String label1;
	public static String label2;
	private AfterData data = null;
	/**
	 * Largest column-0 value over all rows, restarted at 0 per load; only measureValueScaleWidth
	 * reads it.
	 */
	private double max = 0;
	/**
	 * Parsed cells as value[row][column]; null until AfterData arrives, and onDataInit(null) sets
	 * it back to null.
	 */
	private double value[][];
	private Paint paint = new Paint();
	private int lines = 2;
	private int size;
	private int scaleLines = 4;
	/**
	 * Replaced on every measureValueScale and filled from column 1 of the visible rows;
	 * onDrawChart reads it for the bars.
	 */
	private ValueScale valueScaleChange = new ValueScale();

	static {
		// Display strings are read once per class load from messageProperties and shared by every
		// instance.
		name = messageProperties.getProperty("ForeignIO");
		label1 = messageProperties.getProperty("ForeignIOLabel1");
		label2 = messageProperties.getProperty("ForeignIOLabel2");
	}

	public ForeignIO() {
		super();
		digitFormat = new DecimalFormat("0.###");
		// One label format and one index format per column, in column order, each with a %s slot;
		// the index formats end with the HUNDMILLION text.
		labelFormats = new String[] { label1 + ":%s" + PAGE,
				label2 + ":%s" + PAGE };
		indexFormats = new String[] { label1 + ":%s"
				+ messageProperties.getProperty("HUNDMILLION"),
				label2 + ":%s" + messageProperties.getProperty("HUNDMILLION") };
	}

	public int getAdvCount() {
		return lines;
	}

	public int getAdvTend(int start, TimeScale ts) {
		// Trend and value text delegate to TechFormula helpers over the parsed array.
		return getColumnTrend(start, ts, value);
	}

	public String getAdvValue(int start, TimeScale ts) {
		return formatValue(start, ts, value);
	}

	public String getName() {
		return name;
	}

	/**
	 * No parameters: getParam and newParam return null and setParam ignores its argument.
	 */
	public Param getParam() {
		return null;
	}

	public int getScaleLines() {
		return scaleLines;
	}

	public void measureValueScale(Layout chart, Layout index, TimeScale ts,
			ValueScale vs) {
		try {
			// Without data the call returns early and leaves vs untouched.
			if (data == null || size <= 0) {
				return;
			}

			// s is clamped into 0..size-2, and e is one unit past the chart width, capped at the
			// last row. With size 100, indexStart 99, width 300 and unitWidth 10, s = 98 and e =
			// 99.
			int s = Math.max(0, Math.min(size - 2, Math.max(0, ts.indexStart)));
			int e = Math.min(size - 1, ts.indexStart + chart.width / ts.unitWidth + 1);
			
			// Sentinels at opposite extremes, so the first visible value replaces them.
			vs.max = -Long.MAX_VALUE;
			vs.min = Long.MAX_VALUE;
			// The change scale starts fresh on every measure, as it did on the first one.
			this.valueScaleChange = new ValueScale();

			for (int i = s; i <= e; i++) {

				vs.max = (vs.max < value[i][LINE_HOLD]) ? value[i][LINE_HOLD] : vs.max;
				// A last row whose two columns are both exactly 0 is left out of both minima but
				// still counts toward the maxima.
				vs.min = ((vs.min > value[i][LINE_HOLD]) && !(i == size - 1 && value[i][LINE_HOLD] == 0d && value[i][LINE_CHANGE] == 0d)) ? value[i][LINE_HOLD] : vs.min;

				this.valueScaleChange.max = (this.valueScaleChange.max < value[i][LINE_CHANGE]) ? value[i][LINE_CHANGE] : this.valueScaleChange.max;
				this.valueScaleChange.min = ((this.valueScaleChange.min > value[i][LINE_CHANGE]) && !(i == size -1 && value[i][LINE_HOLD] == 0d && value[i][LINE_CHANGE] == 0d))? value[i][LINE_CHANGE] : this.valueScaleChange.min;
			}

			// If no row is read, for example e = -19 when indexStart is -50, vs falls back to
			// 0..1.
			if (vs.min == Long.MAX_VALUE) {
				vs.min = 0;
			}

			if (vs.max == -Long.MAX_VALUE) {
				vs.max = vs.min + 1;
			}

		} catch (Exception e) {
			// Any exception, such as a unitWidth of 0, leaves vs at 0..1.
			vs.max = 1;
			vs.min = 0;
		}
	}

	public int measureValueScaleWidth() {
		paint.reset();
		paint.setTextSize(diagramTextSize);

		boolean isOk = true;
		// Reserves the width of "999999" once the truncated maximum reaches 1,000,000, otherwise
		// the width of the inherited suffix text, plus 8 pixels.
		if ((int) max < 1000000) {
			isOk = false;
		}
		String vMax = isOk ? "999999" : suffix;
		return (int) (paint.measureText(vMax) + 8);
	}

	public Param newParam() {
		return null;
	}

	public void onDataChange(ChartData data, int type) {
		// Anything that is not AfterData, null included, is ignored; the type argument is not
		// read.
		if (data instanceof AfterData) {

			this.data = (AfterData) data;
			this.max = 0;
			size = this.data.size();
			value = new double[size][lines];

			for (int row = 0; row < size; row++) {
				for (int column = 0; column < lines; column++) {
					int start = 0;

					// As in onDataInit, a value that fails to parse becomes 0; visible is left untouched.
					try {
						value[row][column] = Double.parseDouble(this.data.getValue(row, start + column));
					} catch (Exception e) {
						value[row][column] = 0;
					}

					// 記錄最大值
					if (column == 0) {
						max = max < value[row][column] ? value[row][column] : max;
					}
				}
			}
		}
	}

	public void onDataInit(ChartData data) {
		// A null input clears all state, so measuring returns early and drawing stops after the
		// background.
		if (data == null) {
			this.data = null;
			max = 0;
			size = 0;
			value = null;
		} else if (data instanceof AfterData) {
			this.data = (AfterData) data;
			this.max = 0;
			size = this.data.size();
			value = new double[size][lines];
			// The inherited visible flag is reset per load. The catch sets it true for a failure
			// in the last row and false for an earlier one, so it ends true only when a last-row
			// cell failed; drawLine receives it as its final argument.
			visible = false;

			for (int row = 0; row < size; row++) {
				for (int column = 0; column < lines; column++) {
					int start = 0;

					try {
						value[row][column] = Double.parseDouble(this.data.getValue(row, start + column));

					} catch (Exception e) {
						value[row][column] = 0;
						visible = row == size - 1 ? true : false;
					}

					// 記錄最大值
					if (column == 0) {
						// This runs outside the try, so a failed column-0 cell contributes its 0,
						// which cannot raise a max that starts at 0.
						max = max < value[row][column] ? value[row][column] : max;
					}
				}
			}
		}
	}

	public void onDrawChart(Canvas canvas, Layout chart, TimeScale ts, ValueScale vs) {
		// The background is drawn before the data check, so an empty panel still gets it.
		Render.drawBackground(canvas, chart, scaleLines);

		if (data == null || size <= 0 || value == null) {
			return;
		}

		paint.reset();

		// Bars use valueScaleChange and the line uses vs; the line is drawn second, so it lies
		// over the bars.
		Render.drawMidBar(canvas, chart.width, chart.height, ts, valueScaleChange, value, LINE_CHANGE);
		Render.drawLine(canvas, Render.getColor(LINE_HOLD), chart.width, chart.height, ts, vs, value, LINE_HOLD, visible);
		
		int last = (ts.unitWidth * 2 * ((size - 1) - ts.indexStart) + ts.unitWidth - 1) / 2;
		// 選擇線
		if (ts.select != -1) {
			// Slot-center X of the selected row: unitWidth 10, select 95 and indexStart 90 give
			// (100 + 9) / 2 = 54.
			int select = (ts.unitWidth * 2 * (ts.select - ts.indexStart) + ts.unitWidth - 1) / 2;
			paint.setColor(-18944);
			paint.setStrokeWidth(Render.selectLineThickness);
			canvas.drawLine(select, 0, select, chart.height, paint);
		}
	}

	public void onDrawScale(Canvas canvas, Layout chart, TimeScale ts, ValueScale vs) {
		if (data != null) {
			// Only vs is passed, with digitFormat "0.###".
			Render.onDrawVolScale(canvas, chart, ts, vs, diagramTextSize, scaleLines, digitFormat);
		}
	}

	public void setParam(Param param) {
	}

	public void setScaleLines(int lines) {
		// scaleLines feeds both Render.drawBackground and the scale drawing.
		scaleLines = lines;
	}
}

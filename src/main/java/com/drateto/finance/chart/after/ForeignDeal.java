/*
 * Turns a one-column AfterData series into a bar panel whose value scale is symmetric around zero.
 * onDataInit or onDataChange parses each row into value and tracks the overall minimum and
 * maximum. measureValueScale sizes the caller's ValueScale from the visible rows, and
 * measureValueScaleWidth sizes the label area from the overall extremes. onDrawChart passes that
 * same scale to Render.drawMidBar. Unparseable cells become 0, and onDataInit(null) clears the
 * state so drawing stops after the background.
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
public class ForeignDeal extends TechFormula {

	private static final int LINE_DEAL = 0;
	public static final int LayerId = 0x131;
	public static String name;
	public static String label1;
	private AfterData data = null;
	/**
	 * Overall column-0 extremes; both restart at 0 per load, so max is never negative and min
	 * never positive.
	 */
	private double max = 0;
	private double min = 0;
	private double value[][];
	private Paint paint = new Paint();
	private int lines = 1;
	private int size;
	private int scaleLines = 4;
	/**
	 * Two-decimal format shared by the width measurement and the scale labels, so both format
	 * numbers the same way.
	 */
	private DecimalFormat df = new DecimalFormat("0.00");

	static {
		name = messageProperties.getProperty("ForeignDeal");
		label1 = messageProperties.getProperty("ForeignDealLabel1");
	}

	public ForeignDeal() {
		super();
		// Only a label format is set; digitFormat and indexFormats stay as TechFormula leaves
		// them.
		labelFormats = new String[] { label1 + ":%s" };
	}

	public int getAdvCount() {
		return lines;
	}

	public int getAdvTend(int start, TimeScale ts) {
		return getColumnTrend(start, ts, value);
	}

	public String getAdvValue(int start, TimeScale ts) {
		return formatValue(start, ts, value);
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

	public void measureValueScale(Layout chart, Layout index, TimeScale ts,
			ValueScale vs) {
		try {
			// Without data the call returns early and leaves vs untouched.
			if (data == null || value == null || size <= 0) {
				return;
			}

			// Same visible range as the other panels: s is clamped into 0..size-2, and e is one
			// unit past the chart width, capped at the last row.
			int s = Math.max(0, Math.min(size - 2, Math.max(0, ts.indexStart)));
			int e = Math.min(size - 1, ts.indexStart + chart.width / ts.unitWidth + 1);

			// 以絕對值求最大值, 上下對稱
			vs.max = Math.abs(value[s][LINE_DEAL]);
			// The scan is seeded with row s, so it starts at s + 1; if e < s, only row s counts.
			for (int i = s + 1; i <= e; i++) {
				vs.max = vs.max < Math.abs(value[i][LINE_DEAL])? Math.abs(value[i][LINE_DEAL]) : vs.max;
			}
			
			// Values 3, -5 and 2 give max 5 and min -5; an all-zero range gives 0..0.
			vs.min = -vs.max;

		} catch (Exception e) {
			// Any exception, such as a unitWidth of 0, leaves the scale at 0..1.
			vs.max = 1;
			vs.min = 0;
		}
	}

	public int measureValueScaleWidth() {
		paint.reset();
		paint.setTextSize(diagramTextSize);

		// Width is the wider of the two absolute extremes formatted with df, plus 8 pixels: max
		// 1234.5 and min -20 compare "1234.50" with "20.00".
		String vMax = df.format(Math.abs(max));
		String vMin = df.format(Math.abs(min));

		int width = (int) Math.max(paint.measureText(vMax) + 8,
				paint.measureText(vMin) + 8);

		return width;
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
			this.min = 0;
			size = this.data.size();
			value = new double[size][lines];

			for (int row = 0; row < size; row++) {
				for (int column = 0; column < lines; column++) {
					int start = 0;

					// As in onDataInit, a value that fails to parse becomes 0.
					try {
						value[row][column] = Double.parseDouble(this.data.getValue(row, start + column));
					} catch (Exception e) {
						value[row][column] = 0;
					}

					// 記錄最大值
					if (column == 0) {
						max = max < value[row][column] ? value[row][column] : max;
					}
					
					// With a single column, both checks run on every row, so max collects
					// positives and min collects negatives.
					if (column == 0) {
						min = min > value[row][column] ? value[row][column] : min;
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
			min = 0;
			size = 0;
			value = null;
		} else if (data instanceof AfterData) {
			this.data = (AfterData) data;
			this.max = 0;
			this.min = 0;
			size = this.data.size();
			value = new double[size][lines];

			for (int row = 0; row < size; row++) {
				for (int column = 0; column < lines; column++) {
					int start = 0;
					try {
						value[row][column] = Double.parseDouble(this.data.getValue(row, start + column));
					} catch (Exception e) {
						value[row][column] = 0;
					}

					// 記錄最大值
					if (column == 0) {
						max = max < value[row][column] ? value[row][column] : max;
					}
					
					if (column == 0) {
						min = min > value[row][column] ? value[row][column] : min;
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

		// The bars use vs directly, the symmetric scale set by measureValueScale.
		Render.drawMidBar(canvas, chart.width, chart.height, ts, vs, value, LINE_DEAL);

		int last = (ts.unitWidth * 2 * ((size - 1) - ts.indexStart) + ts.unitWidth - 1) / 2;
		// 選擇線
		if (ts.select != -1) {
			// Slot-center X of the selected row: unitWidth 10 and offset 5 give (100 + 9) / 2 =
			// 54.
			int select = (ts.unitWidth * 2 * (ts.select - ts.indexStart) + ts.unitWidth - 1) / 2;
			paint.setColor(-18944);
			paint.setStrokeWidth(Render.selectLineThickness);
			canvas.drawLine(select, 0, select, chart.height, paint);
		}
	}

	public void onDrawScale(Canvas canvas, Layout chart, TimeScale ts, ValueScale vs) {
		if (data != null) {
			// The scale goes through Render.onDrawScale with the two-decimal df.
			Render.onDrawScale(canvas, chart, ts, vs, diagramTextSize, scaleLines, df);
		}
	}

	public void setParam(Param param) {
	}

	public void setScaleLines(int lines) {
		// scaleLines feeds both Render.drawBackground and the scale drawing.
		scaleLines = lines;
	}
}

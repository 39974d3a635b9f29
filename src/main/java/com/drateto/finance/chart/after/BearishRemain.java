/*
 * Charts two after-market columns from AfterData on one pane. Column LINE_HOLD is drawn as a line
 * against the caller's ValueScale, and column LINE_CHANGE is drawn with Render.drawMidBar against
 * a private second scale. onDataInit or onDataChange parses each record into the value table and
 * keeps the largest LINE_HOLD value in max. measureValueScale fills both ranges from the visible
 * window. onDrawChart must come after it, because the bars read valueScaleChange and only that
 * method updates it.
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
 * 借券餘額
 * 
 */
public class BearishRemain extends TechFormula {

	public static final int LayerId = 312;
	public static String name = messageProperties.getProperty("BearishRemain");
	public static String label1 = messageProperties.getProperty("BearishRemainLabel1");
	public static String label2 = messageProperties.getProperty("BearishRemainLabel2");

	private static final int LINE_HOLD = 0;
	private static final int LINE_CHANGE = 1;

	private AfterData data;
	private double[][] value;
	private double max;
	private int size;
	private Paint paint;
	private int lines;
	private int scaleLines;
	/**
	 * Range for the LINE_CHANGE bars; the caller passes only one ValueScale, so this second range
	 * is kept here between measureValueScale and onDrawChart.
	 */
	private ValueScale valueScaleChange;

	public BearishRemain() {
		this.paint = new Paint();
		this.data = null;
		this.max = 0.0;
		this.lines = 2;
		this.scaleLines = 4;
		this.valueScaleChange = new ValueScale();

		// Inherited digitFormat: up to three decimals without trailing zeros, used both to size
		// the scale and to label it.
		this.digitFormat = new DecimalFormat("0.###");

		this.labelFormats = new String[2];
		// Each label puts PAGE after the value, while the index formats below use the WANPAGE
		// property instead.
		this.labelFormats[0] = messageProperties.getProperty("BearishRemainLabel1") + ":%s" + PAGE;
		this.labelFormats[1] = messageProperties.getProperty("BearishRemainLabel2") + ":%s" + PAGE;

		this.indexFormats = new String[2];
		this.indexFormats[0] = label1 + ":%s" + messageProperties.getProperty("WANPAGE");
		this.indexFormats[1] = label2 + ":%s" + messageProperties.getProperty("WANPAGE");

	}

	@Override
	public int getAdvCount() {
		return this.lines;
	}

	@Override
	public int getAdvTend(int columnIndex, TimeScale timeScale) {
		return getColumnTrend(columnIndex, timeScale, this.value);
	}

	@Override
	public String getAdvValue(int columnIndex, TimeScale timeScale) {
		return formatValue(columnIndex, timeScale, this.value);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Param getParam() {
		return null;
	}

	@Override
	public int getScaleLines() {
		return this.scaleLines;
	}

	@Override
	public void measureValueScale(Layout layoutTime, Layout layoutStatus, TimeScale timeScale, ValueScale valueScale) {
		try {
			if ((this.data != null) && (this.size > 0)) {
				// Same window as the other after charts. A single record holds the start at 0.
				int indexMax = Math.max(0, Math.min(this.size - 2, Math.max(0, timeScale.indexStart)));
				int indexMin = Math.min(this.size - 1, timeScale.indexStart + layoutTime.width / timeScale.unitWidth + 1);
				// Both ranges are seeded from the clamped start, and the loop goes on from the
				// row after it.
				valueScale.min = valueScale.max = this.value[indexMax][LINE_HOLD];
				this.valueScaleChange.min = this.valueScaleChange.max = this.value[indexMax][LINE_CHANGE];
				for (int i = indexMax + 1; i <= indexMin; i++) {
					if (valueScale.max < this.value[i][LINE_HOLD])
						valueScale.max = this.value[i][LINE_HOLD];
					// A last record whose two values are both 0 is kept out of the minimums, so it
					// cannot drag the floor to 0: holds of 100, 120 and a final 0 with change 0
					// give 100 to 120. The maximums take every row.
					if ((valueScale.min > this.value[i][LINE_HOLD]) && ((i != this.size - 1) || (this.value[i][LINE_HOLD] != 0.0) || (this.value[i][LINE_CHANGE] != 0.0)))
						valueScale.min = this.value[i][LINE_HOLD];
					if (this.valueScaleChange.max < this.value[i][LINE_CHANGE])
						this.valueScaleChange.max = this.value[i][LINE_CHANGE];
					if ((this.valueScaleChange.min > this.value[i][LINE_CHANGE]) && ((i != this.size - 1) || (this.value[i][LINE_HOLD] != 0.0) || (this.value[i][LINE_CHANGE] != 0.0)))
						this.valueScaleChange.min = this.value[i][LINE_CHANGE];
				}
			}
		} catch (Exception e) {
			// Only the hold range falls back to 0 to 1; valueScaleChange keeps whatever was
			// written to it before the failure or by an earlier call.
			valueScale.min = 0.0;
			valueScale.max = 1.0;
		}
	}

	@Override
	public int measureValueScaleWidth() {
		this.paint.reset();
		this.paint.setTextSize(diagramTextSize);
		// Width follows the largest hold value over all records, not the visible window.
		String text = this.digitFormat.format(this.max);
		return (int) (this.paint.measureText(text) + 8.0f);
	}

	@Override
	public Param newParam() {
		return null;
	}

	@Override
	public void onDataChange(ChartData chartData, int changeType) {
		// Other ChartData types are ignored. A value that fails to parse becomes 0.
		if (chartData instanceof AfterData) {
			this.data = (AfterData) chartData;
			this.max = 0.0;
			this.size = this.data.size();
			// Both columns are reparsed for every record on each change, and max is rebuilt from
			// the hold column only.
			this.value = new double[this.size][this.lines];
			for (int i = 0; i < this.size; i++) {
				for (int j = 0; j < this.lines; j++) {
					try {
						this.value[i][j] = Double.parseDouble(this.data.getValue(i, j));
					} catch (Exception e) {
						this.value[i][j] = 0.0;
					}
					if ((j == LINE_HOLD) && (this.max < this.value[i][j]))
						this.max = this.value[i][j];
				}
			}
		}
	}

	@Override
	public void onDataInit(ChartData chartData) {
		if (chartData == null) {
			this.data = null;
			this.max = 0.0;
			this.size = 0;
			this.value = null;
		} else if (chartData instanceof AfterData) {
			this.data = (AfterData) chartData;
			this.max = 0.0;
			this.size = this.data.size();
			this.value = new double[this.size][this.lines];
			// visible becomes true when a column of the last record fails to parse and is set to
			// 0; only the hold line receives it.
			this.visible = false;
			for (int i = 0; i < this.size; i++) {
				for (int j = 0; j < this.lines; j++) {
					try {
						this.value[i][j] = Double.parseDouble(this.data.getValue(i, j));
					} catch (Exception e) {
						this.value[i][j] = 0.0;
						if (i == this.size - 1)
							this.visible = true;
					}
					if ((j == LINE_HOLD) && (this.max < this.value[i][j]))
						this.max = this.value[i][j];
				}
			}
		}
	}

	@Override
	public void onDrawChart(Canvas canvas, Layout layout, TimeScale timeScale, ValueScale valueScale) {
		Render.drawBackground(canvas, layout, this.scaleLines);
		if ((this.data != null) && (this.size > 0) && (this.value != null)) {
			this.paint.reset();

			// 借券變動
			Render.drawMidBar(canvas, layout.width, layout.height, timeScale, this.valueScaleChange, this.value, LINE_CHANGE);
			// 借券餘額
			Render.drawLine(canvas, Render.getColor(LINE_HOLD), layout.width, layout.height, timeScale, valueScale, this.value, LINE_HOLD, this.visible);

			// 选取指标（竖线）
			int x = (timeScale.unitWidth * 2 * (this.size - 1 - timeScale.indexStart) + timeScale.unitWidth - 1) / 2;
			if (timeScale.select != -1) {
				// Same column-centre formula as the other after charts: unitWidth 4, select 3 and
				// indexStart 0 give (4*2*3+3)/2 = 27/2 = 13.
				float select = (timeScale.unitWidth * 2 * (timeScale.select - timeScale.indexStart) + timeScale.unitWidth - 1) / 2;
				this.paint.setColor(-18944);
				this.paint.setStrokeWidth(Render.selectLineThickness);
				canvas.drawLine(select, 0, select, layout.height, this.paint);
			}
		}
	}

	@Override
	public void onDrawScale(Canvas canvas, Layout layout, TimeScale timeScale, ValueScale valueScale) {
		if (this.data != null)
			Render.onDrawScale(canvas, layout, timeScale, valueScale, diagramTextSize, this.scaleLines, this.digitFormat);
	}

	@Override
	public void setParam(Param param) {

	}

	@Override
	public void setScaleLines(int number) {
		// Read by onDrawChart as the grid line count for drawBackground.
		this.scaleLines = number;
	}

}

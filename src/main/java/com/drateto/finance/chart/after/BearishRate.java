/*
 * Charts one column of after-market figures from AfterData as a line on a scale whose floor is
 * fixed at 0. onDataInit or onDataChange parses each record's string value into the value table
 * and tracks the largest value in max. measureValueScale fits the top of the scale to the visible
 * window, and measureValueScaleWidth sizes the scale column from max. onDrawChart and onDrawScale
 * paint from the same table, so a data callback must run before anything beyond the background
 * appears.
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
 * 借卷比率
 * 
 */
public class BearishRate extends TechFormula {

	public static final int LayerId = 317;
	public static String name = messageProperties.getProperty("BearishRate");
	public static String label1 = messageProperties.getProperty("BearishRateLabel1");

	private static final int LINE_DEAL = 0;
	
	private DecimalFormat df;
	private AfterData data;
	/**
	 * Parsed values indexed [record][column], with lines columns per record; null until data
	 * arrives and again after onDataInit(null).
	 */
	private double[][] value;
	/**
	 * Largest LINE_DEAL value over all records, not just the visible ones, and never below 0
	 * because each parse pass starts it at 0.0.
	 */
	private double max;
	private int size;
	private Paint paint;
	private int lines;
	private int scaleLines;

	public BearishRate() {
		this.paint = new Paint();
		this.data = null;
		this.max = 0.0;
		this.lines = 1;
		this.scaleLines = 4;

		this.df = new DecimalFormat("0.00");

		this.labelFormats = new String[1];
		// One label per line, each with a single %s slot for the value.
		this.labelFormats[0] = label1 + ":%s";
	}

	@Override
	public int getAdvCount() {
		return this.lines;
	}

	@Override
	public int getAdvTend(int columnIndex, TimeScale timeScale) {
		// Trend and text both come from inherited helpers reading the parsed table, so they
		// reflect the last onDataInit or onDataChange.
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
		// No adjustable parameters: getParam and newParam return null and setParam does nothing.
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
				// The scan runs from indexStart clamped to 0..size-2 through one column past the
				// visible width, clamped to size-1. For example, indexStart 10, width 300 and
				// unitWidth 6 give an end of 10+50+1=61 before clamping. With one record the start
				// is held at 0. unitWidth 0 ends in the catch.
				int indexMax = Math.max(0, Math.min(this.size - 2, Math.max(0, timeScale.indexStart)));
				int indexMin = Math.min(this.size - 1, timeScale.indexStart + layoutTime.width / timeScale.unitWidth + 1);
				// Seeded with the most negative long as a double so any real value replaces it; if
				// the window holds no rows, for example when indexStart is far below 0, the seed
				// survives and the check below turns the range into 0 to 1.
				valueScale.max = -9.223372036854776E18;
				for (int index = indexMax; index <= indexMin; index++) {
					for (int i = 0; i < this.lines; i++) {
						if (valueScale.max < this.value[index][i])
							valueScale.max = this.value[index][i];
					}
				}
				// The floor stays at 0 whatever the window holds, so negative values fall below
				// it.
				valueScale.min = 0.0;
				if (valueScale.max == -9.223372036854776E18)
					valueScale.max = valueScale.min + 1.0;
			}
		} catch (Exception e) {
			valueScale.min = 0.0;
			valueScale.max = 1.0;
		}
	}

	@Override
	public int measureValueScaleWidth() {
		this.paint.reset();
		this.paint.setTextSize(diagramTextSize);
		// Sized from the all-records max, so the width does not change while scrolling; 8 pixels
		// of padding are added.
		String text = this.df.format(this.max);
		return (int) (this.paint.measureText(text) + 8.0f);
	}

	@Override
	public Param newParam() {
		return null;
	}

	@Override
	public void onDataChange(ChartData chartData, int changeType) {
		// Other ChartData types are ignored and the previous state is kept. Here a value that
		// fails to parse becomes 0, and visible is left as it was.
		if (chartData instanceof AfterData) {
			this.data = (AfterData) chartData;
			this.max = 0.0;
			this.size = this.data.size();
			this.value = new double[this.size][this.lines];
			for (int i = 0; i < this.size; i++) {
				for (int j = 0; j < this.lines; j++) {
					try {
						this.value[i][j] = Double.parseDouble(this.data.getValue(i, j));
					} catch (Exception e) {
						this.value[i][j] = 0.0;
					}
					if ((j == LINE_DEAL) && (this.max < this.value[i][j]))
						this.max = this.value[i][j];
				}
			}
		}
	}

	@Override
	public void onDataInit(ChartData chartData) {
		// A null dataset clears the state, so onDrawChart draws only the background and
		// onDrawScale draws nothing.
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
			// 0; it is passed to Render.drawLine.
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
					if ((j == LINE_DEAL) && (this.max < this.value[i][j]))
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

			Render.drawLine(canvas, Render.getColor(LINE_DEAL), layout.width, layout.height, timeScale, valueScale, this.value, LINE_DEAL, this.visible);

			// 选取指标（竖线）
			int x = (timeScale.unitWidth * 2 * (this.size - 1 - timeScale.indexStart) + timeScale.unitWidth - 1) / 2;
			if (timeScale.select != -1) {
				// Centre of the selected column relative to indexStart, computed in integer math
				// before the float conversion: unitWidth 6, select 12 and indexStart 10 give
				// (6*2*2+6-1)/2 = 29/2 = 14.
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
			Render.onDrawScale(canvas, layout, timeScale, valueScale, diagramTextSize, this.scaleLines, this.df);
	}

	@Override
	public void setParam(Param param) {

	}

	@Override
	public void setScaleLines(int number) {
		// Read by onDrawChart as the grid line count passed to drawBackground.
		this.scaleLines = number;
	}

}

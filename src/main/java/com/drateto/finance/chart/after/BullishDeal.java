/*
 * Charts one after-market column from AfterData as bars drawn with Render.drawMidBar, on a scale
 * symmetric around 0. onDataInit or onDataChange parses each record into the value table and keeps
 * the largest value in max. measureValueScale sets the range from the largest magnitude in the
 * visible window. onDrawChart then paints the bars and the selection line from the same table.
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
 * 借貸成交
 * 
 */
public class BullishDeal extends TechFormula {

	public static final int LayerId = 313;
	public static String name = messageProperties.getProperty("BullishDeal");
	public static String label1 = messageProperties.getProperty("BullishDealLabel1");

	private static final int LINE_DEAL = 0;
	
	private DecimalFormat df;
	private AfterData data;
	private double[][] value;
	/**
	 * Largest signed value over all records, never below 0, so data with only negative values
	 * leaves it at 0.
	 */
	private double max;
	private int size;
	private Paint paint;
	private int lines;
	private int scaleLines;

	public BullishDeal() {
		this.paint = new Paint();
		this.data = null;
		this.max = 0.0;
		this.lines = 1;
		this.scaleLines = 4;

		this.df = new DecimalFormat("0.00");

		this.labelFormats = new String[1];
		this.labelFormats[0] = label1 + ":%s";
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
				// Window from indexStart clamped to 0..size-2 through one column past the visible
				// width. unitWidth 0 ends in the catch.
				int indexMax = Math.max(0, Math.min(this.size - 2, Math.max(0, timeScale.indexStart)));
				int indexMin = Math.min(this.size - 1, timeScale.indexStart + layoutTime.width / timeScale.unitWidth + 1);
				// Seeded from the clamped start, and the loop goes on from the row after it.
				valueScale.max = Math.abs(this.value[indexMax][LINE_DEAL]);
				for (int index = indexMax + 1; index <= indexMin; index++) {
					if (valueScale.max < Math.abs(this.value[index][LINE_DEAL]))
						valueScale.max = Math.abs(this.value[index][LINE_DEAL]);
				}
				valueScale.min = valueScale.max * -1.0;
			}
		} catch (Exception e) {
			// On failure the range falls back to 0 to 1, which is not symmetric like the normal
			// result.
			valueScale.min = 0.0;
			valueScale.max = 1.0;
		}
	}

	@Override
	public int measureValueScaleWidth() {
		this.paint.reset();
		this.paint.setTextSize(diagramTextSize);
		// Measured from the signed max with two decimals plus 8 pixels, not from the magnitude
		// used for the range.
		String text = this.df.format(this.max);
		return (int) (this.paint.measureText(text) + 8.0f);
	}

	@Override
	public Param newParam() {
		return null;
	}

	@Override
	public void onDataChange(ChartData chartData, int changeType) {
		// Other ChartData types are ignored. Values that fail to parse become 0.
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
		if (chartData == null) {
			this.data = null;
			this.max = 0.0;
			this.size = 0;
			this.value = null;
		} else if (chartData instanceof AfterData) {
			// Unlike the other after charts, init leaves visible as it is; onDrawChart here never
			// reads it.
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
	public void onDrawChart(Canvas canvas, Layout layout, TimeScale timeScale, ValueScale valueScale) {
		Render.drawBackground(canvas, layout, this.scaleLines);
		if ((this.data != null) && (this.size > 0) && (this.value != null)) {
			this.paint.reset();
			// 成交數量
			Render.drawMidBar(canvas, layout.width, layout.height, timeScale, valueScale, this.value, LINE_DEAL);
			// 选取指标（竖线）
			int x = (timeScale.unitWidth * 2 * (this.size - 1 - timeScale.indexStart) + timeScale.unitWidth - 1) / 2;
			if (timeScale.select != -1) {
				// Example: unitWidth 8, select 5 and indexStart 2 give (8*2*3+7)/2 = 55/2 = 27.
				float select = (timeScale.unitWidth * 2 * (timeScale.select - timeScale.indexStart) + timeScale.unitWidth - 1) / 2;
				this.paint.setColor(-18944);
				this.paint.setStrokeWidth(Render.selectLineThickness);
				canvas.drawLine(select, 0, select, layout.height, this.paint);
			}
		}
	}

	@Override
	public void onDrawScale(Canvas canvas, Layout layout, TimeScale timeScale, ValueScale valueScale) {
		// Labels use the same 0.00 format the scale width was measured with.
		if (this.data != null)
			Render.onDrawScale(canvas, layout, timeScale, valueScale, diagramTextSize, this.scaleLines, this.df);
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

/*
 * Plots one line of yearly figures read from an AfterData source, with the value scale fitted to
 * both the highest and lowest figure in view. onDataInit or onDataChange parses every entry into
 * value[size][1], counting a non-numeric entry as 0 and keeping the largest figure in max.
 * measureValueScale scans only the visible index window for its ceiling and floor. A zero in the
 * final entry is left out of the floor. onDrawChart draws the grid, the line through Render and an
 * orange cursor at the selected index. Until data is loaded, drawing stops after the grid.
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

import java.lang.reflect.Array;
import java.text.DecimalFormat;

public class YearlyIncrease extends TechFormula {
	public static final int LayerId = 324;
	public static String name = TechFormula.messageProperties.getProperty("YearlyIncrease");
	public static String label1 = TechFormula.messageProperties.getProperty("YearlyIncreaseLabel1");
	private static final int LINE_DEAL = 0;

	private AfterData data = null;
	/**
	 * max starts at 0 and rises to the largest series-0 figure; it sizes the scale text.
	 */
	private double max = 0, min = 0;
	private Paint paint = new Paint();

	/**
	 * Series per entry; it sets value's second dimension and the count getAdvCount reports.
	 */
	private int lines = 1;
	private double[][] value;
	private int size;
	private int scaleLines = 4;
	private DecimalFormat df = new DecimalFormat("0.00");

	public YearlyIncrease() {
		labelFormats = new String[] { label1 + ":%s" };
	}

	@Override
	public int getAdvCount() {
		return lines;
	}

	@Override
	public int getAdvTend(int position, TimeScale timeScale) {
		return getColumnTrend(position, timeScale, value);
	}

	@Override
	public String getAdvValue(int position, TimeScale timeScale) {
		return formatValue(position, timeScale, value);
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
		return scaleLines;
	}

	@Override
	public void measureValueScale(Layout layout, Layout headLayout,
			TimeScale timeScale, ValueScale valueScale) {
		try {
			if (data == null || size <= 0)
				return;

			// with a single entry the start index is held at 0
			final int start = Math.max(0, Math.min(size - 2,
					timeScale.indexStart));
			// Last scanned index is the first visible index plus the units that fit in the width
			// plus one, capped at the last entry; e.g. indexStart 5, width 200, unitWidth 20 gives
			// 16.
			final int end = Math.min(
					size - 1,
					timeScale.indexStart + layout.width / timeScale.unitWidth
							+ 1);
			// Opposite sentinels let the first scanned figure set both bounds.
			valueScale.max = Long.MIN_VALUE;
			valueScale.min = Long.MAX_VALUE;
			// For example, window figures 5, 3 and a final 0 give a max of 5 and a min of 3, since
			// the trailing 0 is skipped.
			for (int i = start; i <= end; i++) {
				for (int j = 0; j < this.lines; j++) {
					if (valueScale.max < value[i][j])
						valueScale.max = value[i][j];
					// a zero in the last entry is skipped for the minimum
					if (valueScale.min > value[i][j] && (i!=(size-1) || value[i][0]!=0) )
						valueScale.min = value[i][j];

				}
			}
			// If no figure reached min, the floor becomes 0, and a still-unset max becomes one
			// above it.
			if (valueScale.min == Long.MAX_VALUE)
				valueScale.min = 0;
			if (valueScale.max == Long.MIN_VALUE) {
				valueScale.max = valueScale.min + 1.0d;
			}
		} catch (Exception e) {
			// A failed scan, such as a unitWidth of 0 or a short value array, falls back to the
			// range 0 to 1.
			valueScale.min = 0;
			valueScale.max = 1.0d;
		}
	}

	@Override
	public int measureValueScaleWidth() {
		paint.reset();
		paint.setTextSize(diagramTextSize);

		String maxText = df.format(max);

		// Width is the pixel width of max at two decimals plus 8 of padding.
		return (int) (paint.measureText(maxText) + 8.0f);
	}

	@Override
	public Param newParam() {
		return null;
	}

	@Override
	public void onDataChange(ChartData data, int index) {

		// Sources that are not AfterData are ignored, and index is not used; the whole array is
		// rebuilt.
		if (data instanceof AfterData) {
			this.data = (AfterData) data;
			max = 0;
			min = 0;
			size = this.data.size();
			value = (double[][]) Array.newInstance(double.class,
					new int[] { size, lines });
			// A non-numeric entry counts as 0, as in onDataInit.
			// visible is untouched.
			for (int i = 0; i < size; i++) {
				for (int j = 0; j < lines; j++) {
					try {
						value[i][j] = Double.parseDouble(this.data.getValue(i, j));
					} catch (Exception e) {
						value[i][j] = 0;
					}
					// Only series 0 feeds max.
					if (j == LINE_DEAL && max < value[i][j])
						max = value[i][j];
					if (j == LINE_DEAL && max > value[i][j])
						min = value[i][j];
				}
			}

		}
	}

	@Override
	public void onDataInit(ChartData data) {
		// Clearing data, size and value makes drawing stop after the grid and scale measuring
		// return early.
		if (data == null) {
			this.data = null;
			this.max = 0;
			this.min = 0;
			size = 0;
			value = null;
		} else if (data instanceof AfterData) {
			this.data = (AfterData) data;
			max = 0;
			min = 0;
			size = this.data.size();
			value = (double[][]) Array.newInstance(double.class,
					new int[] { size, lines });
			// visible turns true only when the last entry fails to parse; only onDataInit resets
			// it.
			visible = false;
			for (int i = 0; i < size; i++) {
				for (int j = 0; j < lines; j++) {
					try {
						value[i][j] = Double.parseDouble(this.data.getValue(i,
								j));
					} catch (Exception e) {
						value[i][j] = 0;
						if (i == size - 1) {
							visible = true;
						}
					}
					if (j == LINE_DEAL && max < value[i][j])
						max = value[i][j];
					if (j == LINE_DEAL && max > value[i][j])
						min = value[i][j];
				}
			}
		}
	}

	@Override
	public void onDrawChart(Canvas canvas, Layout layout, TimeScale timeScale,
			ValueScale valueScale) {
		Render.drawBackground(canvas, layout, scaleLines);

		// The grid is already drawn, so an empty source still shows a background.
		if (data == null || size <= 0 || value == null)
			return;

		this.paint.reset();

		Render.drawLine(canvas, Render.getColor(LINE_DEAL), layout.width,
				layout.height, timeScale, valueScale, value, LINE_DEAL, visible);
		int x = (timeScale.unitWidth * 2 * (size - 1 - timeScale.indexStart)
				+ timeScale.unitWidth - 1) / 2;

		// A select of -1 means no selection, so no cursor is drawn.
		if (timeScale.select != -1) {
			// Centre of the selected unit relative to the first visible one, in integer math; e.g.
			// unitWidth 8 and offset 2 give (32 + 7) / 2 = 19.
			float cursorX = (timeScale.unitWidth * 2 * (timeScale.select - timeScale.indexStart)
					+ timeScale.unitWidth - 1) / 2;
			this.paint.setColor(0xffffb600);
			this.paint.setStrokeWidth(Render.selectLineThickness);
			canvas.drawLine(cursorX, 0, cursorX, layout.height, this.paint);
		}

	}

	@Override
	public void onDrawScale(Canvas canvas, Layout layout, TimeScale timeScale,
			ValueScale valueScale) {
		// Scale labels appear only once a source is attached.
		if (data != null)
			Render.onDrawScale(canvas, layout, timeScale, valueScale,
					diagramTextSize, scaleLines, df);
	}

	@Override
	public void setParam(Param param) {
	}

	@Override
	public void setScaleLines(int lines) {
		// The count is shared by the background grid and the scale labels.
		this.scaleLines = lines;
	}

}

/*
 * Computes two series. For each period, it divides the sum of (high - open) over the last period
 * bars by the sum of (open - low) and multiplies by 100. setParam and both data callbacks store
 * their input and rerun calculate, which fills values and size. The measure, label and trend
 * methods then read those arrays at ts.select, or at the last bar when it is -1. Drawing frames
 * the panel, adds dashed grid lines, plots each series through Render and marks the selected bar.
 */
package com.drateto.finance.chart.formula;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.Layout;
import com.drateto.finance.chart.Render;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.ValueScale;
import com.drateto.finance.chart.data.TradeData;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class AR extends TechFormula {
	public static String name = "AR";
	public static final int LayerId = 212;
	
	private DecimalFormat df_float =new DecimalFormat("0.00");
	private DecimalFormat df_floatRound =new DecimalFormat("0.00");
	private TradeData data = null;
	/**
	 * Periods taken from the ParamAR values. duration[i] is the window of series i, and it is also
	 * that series' label prefix and the start passed to Render.drawLine.
	 */
	private int[] duration;

	private int lines = 0;
	private double[][] values;
	private int size;
	private ParamAR param;
	
	private Paint paint = new Paint();
	private int scaleLines = 4;
	
	public AR() {
		setParam(new ParamAR());
	}
	
	@Override
	public void setScaleLines(int scaleLines) {
		this.scaleLines = scaleLines;
	}
	
	@Override
	public Param newParam() {
		return new ParamAR();
	}
	
	@Override
	public void setParam(Param param) {
		this.param = (ParamAR)param;
		// Two series are reported and drawn, one per row of values.
		lines = 2;
		
		duration = this.param.values;
		
		calculate();
	}
	
	@Override
	public Param getParam() {
		return param;
	}
	
	private synchronized void calculate() {
		size = 0;
		
		if (data != null) {
			size = data.size();
			// Bars before index duration[i] - 1 stay 0, since no full window ends there.
			values = new double[2][size];
			for (int i = 0; i<duration.length ;i++) {
				for (int j = duration[i] - 1; j < size;j++) {
					if (j > duration[i] - 2) {
						// Sum of (high - open) against sum of (open - low) over the period
						float dataHigh = 0;
						float dataLow = 0;
						// Sums a window of duration[i] bars ending at j. For example, period 3
						// with high-open sums of 6 and open-low sums of 4 gives 6*100/4 = 150.
						for (int k = 0; k<duration[i] ;k++) {
							dataHigh += (data.getHi(j - k) - data.getOpen(j - k));
							dataLow += (data.getOpen(j - k) - data.getLow(j - k));
						}
						// A zero denominator gives 0 rather than an infinite ratio.
						if (dataLow ==0) {
							values[i][j] = 0.0D;
						}else {
							values[i][j] = dataHigh*100/dataLow;
						}
					}

				}
			}
	
		}
	}
	
	@Override
	public void measureValueScale(Layout layout, Layout titleLayout, TimeScale ts, ValueScale vs) {
		if (data != null) {
			if (size > 0) {
				// Only the visible bars are scanned. For example, indexStart 10, width 300 and
				// unitWidth 6 end the scan at 10 + 50 + 1 = 61, clamped to the last bar.
				int begin = Math.max(0, ts.indexStart);
				int end = Math.min(size - 1, ts.indexStart + layout.width / ts.unitWidth + 1);
				double yMax = Double.MIN_VALUE;
				double yMin = Double.MAX_VALUE;

				for (int i = 0; i < lines; i++) {
					for (int j = begin; j <= end; j++) {
						yMax = Math.max(yMax, values[i][j]);
						yMin = Math.min(yMin, values[i][j]);
					}
				}

				// Double.MIN_VALUE is the smallest positive double. If no visible value exceeds it
				// (for example, all zeros), the top of the scale falls back to 100.
				if (yMax == Double.MIN_VALUE) {
					yMax = 100;
				}
	
				if (yMin == Double.MAX_VALUE) {
					yMin = 0;
				}
	
				vs.max = yMax;
				vs.min = yMin;
			}
		}
	}
	
	@Override
	public int measureValueScaleWidth() {
		paint.reset();
		paint.setTextSize(diagramTextSize);

		double yMax = 0;

		for (int i = 0; i < lines; i++) {
			for (int j = 0; j < size; j++) {
				if (yMax < values[i][j])
					yMax = values[i][j];
			}
		}

		// Measures the largest value over all bars as text, plus 8 pixels. The start value 0 is
		// kept if every value is lower.
		return (int)(paint.measureText(df_float.format(yMax)) + 8);
	}
	
	@Override
	public int getAdvCount() {
		return lines;
	}
	
	@Override
	public String getAdvValue(int line, TimeScale ts) {
		StringBuffer strBuf = new StringBuffer();
		strBuf.append(duration[line]);
		strBuf.append("T:");
		if (data != null) {
			if (size > 0) {
				int i = ts.select;
				// -1 means nothing is selected, so the latest bar is shown.
				if (i == -1)
					i = size - 1;

				double y = values[line][i];
				strBuf.append(df_float.format(y));
			}
		}

		return strBuf.toString();
	}
	
	@Override
	public int getAdvTend(int line, TimeScale ts) {
		if (data != null) {
			if (size > 0) {
				int i = ts.select;
				if (i == -1)
					i = size - 1;

				double cur = values[line][i];
				// Returns 1 for a rise from the previous bar, -1 for a fall, and 0 when they are
				// equal or at the first bar.
				if (i > 0) {
					double pre = values[line][i - 1];
					if (pre > cur)
						return -1;
					else if (pre < cur)
						return 1;
				}
			}
		}
	
		return 0;
	}

	@Override
	public String getName() {
		return name;
	}
	
	@Override
	public void onDataChange(ChartData data, int eventId) {
		if (data instanceof TradeData) {
			this.data = (TradeData)data;
			calculate();
		}
	}
	
	@Override
	public void onDataInit(ChartData data) {
		if (data instanceof TradeData) {
			this.data = (TradeData)data;
			calculate();
		}
	}
	
	@Override
	public void onDrawChart(Canvas g, Layout layout, TimeScale ts, ValueScale vs) {
		paint.reset();
		
		
		paint.setColor(Color.rgb(0x3a, 0x3a, 0x3a));
		paint.setStyle(Paint.Style.STROKE);
		g.drawRect(0,0,layout.width-1,layout.height-1,paint);
		
		paint.setPathEffect(new DashPathEffect(new float[]{2,2}, 0));
		// Splits the height into scaleLines + 1 bands. For example, height 101 with 4 lines gives
		// spacing 20 and dashes at 20, 40, 60 and 80.
		float tempHeight = (layout.height-1)/(scaleLines+1);
		float currentHeight = tempHeight;
		float base = 1;
		
		for(int i = 0; i < scaleLines; i++){	
			g.drawLine(0, currentHeight, layout.width, currentHeight, paint);
			currentHeight = tempHeight*(base + 1);
			base++;
		}
		
		
		
		if (data == null)
			return;

		if (size > 0) {
			
			paint.reset();
			for (int i = 0; i < lines ; i++) {
				Render.drawLine(g, Render.getColor(i), layout.width, layout.height, ts, vs, values[i],duration[i]);
			}

			int select = ts.select;
			if (select != -1) {
				int offset = select - ts.indexStart;
				// Centres the marker in the selected bar's column, counted from the first visible
				// bar.
				float x = ((offset * 2 + 1) * ts.unitWidth - 1) / 2;

				paint.setColor(Color.rgb(0xff, 0xb6, 0x00));
				paint.setStrokeWidth(Render.selectLineThickness);
				g.drawLine(x, 0, x, layout.height, paint);
			}
		}
	}
	
	@Override
	public void onDrawScale(Canvas g, Layout layout, TimeScale ts, ValueScale vs) {
		if (data == null)
			return;
		
		
			// The rounding mode is set before each hand-off, so the scale labels round half up.
			df_floatRound.setRoundingMode(RoundingMode.HALF_UP);
			Render.onDrawScale(g, layout, ts, vs,diagramTextSize, scaleLines, df_floatRound);
	}

}

/*
 * Computes one series: at each bar, the mean of four moving averages of the close, one for each of
 * the four ParamBBI periods. setParam and both data callbacks store their input and rerun
 * calculate. Bars before the longest period stay 0. measureValueScale and onDrawChart both start
 * at that longest period, so those zeros are neither scaled nor plotted. The label and trend
 * methods read ts.select, or the last bar when it is -1. Drawing adds a frame, a dashed grid and a
 * selection marker around the line drawn by Render.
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

public class BBI extends TechFormula {
	public static String name = "BBI";
	public static final int LayerId = 211;
	
	private DecimalFormat df_float =new DecimalFormat("0.00");
	private DecimalFormat df_floatRound =new DecimalFormat("0.00");
	private TradeData data = null;
	/**
	 * Periods from ParamBBI. calculate, measureValueScale and onDrawChart each index entries 0 to
	 * 3, so the array needs at least four entries.
	 */
	private int[] duration;

	private int lines = 1;
	/**
	 * One value per bar, with 0 before the longest period.
	 */
	private double[] values;
	private int size;
	private ParamBBI param;
	
	private Paint paint = new Paint();
	private int scaleLines = 4;
	
	public BBI() {
		setParam(new ParamBBI());
	}
	
	@Override
	public void setScaleLines(int scaleLines) {
		this.scaleLines = scaleLines;
	}
	
	@Override
	public Param newParam() {
		return new ParamBBI();
	}
	
	@Override
	public void setParam(Param param) {
		this.param = (ParamBBI)param;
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
			values = new double[size];
			// Average of four moving averages of the close
			float[] sum = new float[4];
			// The loop starts at the longest period. Bars before it stay 0.
			for (int j = Math.max(
					Math.max(duration[0], duration[1]),
					Math.max(duration[2], duration[3])); j < size;j++) {
				// Every bar recomputes all four sums from scratch, so each bar reads as many
				// closes as the four periods add up to.
				sum[0] = 0.0f;
				sum[1] = 0.0f;
				sum[2] = 0.0f;
				sum[3] = 0.0f;
				
				if (j >= duration[0]) {
					// Adds the closes from j down to j - duration[0] + 1, which is exactly
					// duration[0] bars. For example, period 3 at j = 10 reads bars 10, 9 and 8.
					for (int k = j; k > j - duration[0]; k--)
					{
						sum[0] += data.getClose(k);
					}
					sum[0] /= duration[0];
				}
				
				if (j >= duration[1]) {
					for (int k = j; k > j - duration[1]; k--)
					{
						sum[1] += data.getClose(k);
					}
					sum[1] /= duration[1];
				}
				
				if (j >= duration[2]) {
					for (int k = j; k > j - duration[2]; k--)
					{
						sum[2] += data.getClose(k);
					}
					sum[2] /= duration[2];
				}
				
				if (j >= duration[3]) {
					for (int k = j; k > j - duration[3]; k--)
					{
						sum[3] += data.getClose(k);
					}
					sum[3] /= duration[3];
				}
				
				// All four slots are divided by 4. Every period has been reached at this j.
				values[j] = (sum[0] + sum[1] + sum[2] + sum[3]) / 4;
			}
		}
	}
	
	@Override
	public void measureValueScale(Layout layout, Layout titleLayout, TimeScale ts, ValueScale vs) {
		if (data != null) {
			if (size > 0) {
				// Skips the zero-filled lead-in so it does not drag the minimum to 0. For example,
				// periods 3, 6, 12 and 24 begin the scan at 24 even when indexStart is 0.
				int begin = Math.max(Math.max(0, ts.indexStart), Math.max(
						Math.max(duration[0], duration[1]),
						Math.max(duration[2], duration[3])));
				int end = Math.min(size - 1, ts.indexStart + layout.width / ts.unitWidth + 1);
				double yMax = Double.MIN_VALUE;
				double yMin = Double.MAX_VALUE;


				for (int i = begin; i <= end; i++) {
					yMax = Math.max(yMax, values[i]);
					yMin = Math.min(yMin, values[i]);
				}

	
				// Double.MIN_VALUE is the smallest positive double. When no visible value exceeds
				// it, including when begin passes end and the loop never runs, the range falls
				// back toward 0..100.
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

		// Scans every bar, not just the visible ones, so the width fits the largest value
		// anywhere, plus 8 pixels.
		for (int j = 0; j < size; j++) {
			if (yMax < values[j])
				yMax = values[j];
		}

		return (int)(paint.measureText(df_float.format(yMax)) + 8);
	}
	
	@Override
	public int getAdvCount() {
		return lines;
	}
	
	@Override
	public String getAdvValue(int line, TimeScale ts) {
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("BBI:");
		if (data != null) {
			if (size > 0) {
				int i = ts.select;
				// -1 means there is no selection, so the latest bar is labelled.
				if (i == -1)
					i = size - 1;

				double y = values[i];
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

				double cur = values[i];
				// Returns 1 for a rise, -1 for a fall, and 0 when the values are equal or at the
				// first bar.
				if (i > 0) {
					double pre = values[i - 1];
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
		// Splits the height into scaleLines + 1 bands. For example, height 101 with 4 lines puts
		// dashes at 20, 40, 60 and 80.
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
			// Uses the same longest-period start as calculate, passed to Render.drawLine as the
			// line's start so it matches the first computed bar.
			int start = Math.max(
						Math.max(duration[0], duration[1]),
						Math.max(duration[2], duration[3]));

			Render.drawLine(g, Render.getColor(0), layout.width, layout.height, ts, vs, values,start);

			int select = ts.select;
			if (select != -1) {
				int offset = select - ts.indexStart;
				// Middle of the selected bar's column, counted from the first visible bar.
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
			Render.onDrawScale(g, layout, ts, vs, diagramTextSize, scaleLines,df_floatRound);
	}

}

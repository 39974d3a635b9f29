/*
 * Computes a parabolic stop-and-reverse series over a TradeData series and draws it as points on
 * the price chart. Whenever data arrives through onDataInit or onDataChange, or a new ParamSAR is
 * set, calculate() rebuilds the whole values array and size. The drawing, scale and label methods
 * only read that array. The step added to the acceleration factor comes from param.factor, and
 * bars before the seed bar stay at zero. measureValueScale only raises vs.max, so this layer can
 * widen the upper bound of the value scale but never its lower bound.
 */
package com.drateto.finance.chart.formula;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.Layout;
import com.drateto.finance.chart.Render;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.ValueScale;
import com.drateto.finance.chart.data.TradeData;

import java.text.DecimalFormat;

public class SAR extends TechFormula
{
	public final static int LayerId = 104;
	public static String name = "SAR";
	
	private TradeData data = null;
	
	/**
	 * One SAR value per bar, replaced by a new array on every calculate(). size is 0 while no data
	 * is attached, and every reader checks that before indexing.
	 */
	private double[] values;
	private int size;
		
	private DecimalFormat df_float = new DecimalFormat("0.00");
	private DecimalFormat df_int = new DecimalFormat("0");
	
	/**
	 * Number of leading bars used to seed the series. Bars below index duration - 1 get 0, and bar
	 * duration - 1 takes its start from bars 0 to duration - 2; with the default 4 the first real
	 * value is at index 3.
	 */
	private int duration = 4;
	
	
	private ParamSAR param;
	
	Paint paint3 = new Paint();
	
	public SAR()
	{
		// setParam runs calculate() while data is still null, so this only installs the default
		// parameters and leaves size at 0.
		this.setParam(new ParamSAR());
	}

	@Override
	public Param newParam()
	{
		return new ParamSAR();
	}
	
	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public int measureValueScaleWidth()
	{
		return 0;
	}

	@Override
	public void onDrawChart(Canvas canvas, Layout layout, TimeScale ts, ValueScale vs)
	{
		if(data != null && size > 0)
		{
			
			Render.drawSarPoint(canvas, layout.width, layout.height, ts, vs, values);
		}
	}

	@Override
	public void onDrawScale(Canvas canvas, Layout layout, TimeScale ts,
			ValueScale vs) {
		
	}

	@Override
	public void onDataChange(ChartData chartData, int flag)
	{
		// Any other ChartData type is ignored, and the previous series stays in place.
		if(chartData instanceof TradeData)
		{
			this.data = (TradeData)chartData;
			calculate();
		}
	}

	@Override
	public void onDataInit(ChartData chartData)
	{
		if(chartData instanceof TradeData)
		{
			this.data = (TradeData)chartData;
			calculate();
		}
	}

	@Override
	public Param getParam() {
		return this.param;
	}

	@Override
	public void setParam(Param param) {
		// The cast throws ClassCastException for any other Param subclass. Recalculating here
		// makes a changed factor show on the next draw.
		this.param = (ParamSAR)param;
		
		calculate();
	}

	@Override
	public int getAdvCount() {
		return 1;
	}

	@Override
	public String getAdvValue(int index, TimeScale ts) {
		
		StringBuffer strBuffer = new StringBuffer();
		
		if(data != null && size > 0)
		{
			// ts.select is used as an array index, limited to the last bar; -1 means no selection
			// and shows the last bar.
			int i = Math.min(ts.select, size - 1);
			
			if(ts.select == -1)
			{
				i = size - 1;
			}
			
			double value = values[i];
			
			// Values below 10000 keep two decimals and larger ones none, e.g. 123.456 shows as
			// 123.46 and 12345.6 as 12346.
			if (value < 10000)
				strBuffer.append(df_float.format(value));
			else
				strBuffer.append(df_int.format(value));
		}
		
		return strBuffer.toString();
	}
	
	@Override
	public int getAdvTend(int type, TimeScale ts)
	{
		if(data != null && size > 0)
		{
			int i = ts.select;
			
			if(ts.select == -1)
			{
				i = size - 1;
			}
			
			double value = values[i];
			
			// Returns -1, 1 or 0 as the SAR fell, rose or stayed the same against the previous
			// bar; bar 0 always gives 0.
			if (i > 0)
			{
				double temp = values[i - 1];
				if (temp > value)
					return -1;
				else if (temp < value)
					return 1;
				else
					return 0;
			}
		}
		return 0;
	}
	
	@Override
	public void measureValueScale(Layout layout, Layout layoutScale,
			TimeScale ts, ValueScale vs) {
		
		if(data != null && size > 0)
		{
			// Starting at duration leaves out the leading zero bars. The end is one bar past the
			// visible width, e.g. indexStart 100, width 300 and unitWidth 10 give 131, limited to
			// size - 1.
			int startIndex = Math.max(duration, ts.indexStart);		
				
			int endIndex = Math.min(size - 1, ts.indexStart + layout.width / ts.unitWidth + 1);
			
			for (int j = startIndex; j <= endIndex; j++) 
			{
				vs.max = Math.max(vs.max, values[j]);
			}
		}
	}
	
	private double getMax(int i)
	{														
		double m = Double.MIN_VALUE;
		
		for(int j = 0 ; j < duration ; j++)
		{
			double h = data.getHi(i - j);
			if(m < h)
			{
				m = h;
			}
		}
		
		return m;
	}
	
	private double getMin(int i)
	{
		double m = Double.MAX_VALUE;
		
		for(int j = 0 ; j < duration ; j++)
		{
			double l = data.getLow(i - j);
			if(m > l)
			{
				m = l;
			}
		}
		
		return m;
	}
	
	// Parabolic SAR: per bar the acceleration factor, the trend direction (true = rising)
	// and the extreme point used for the next value.
	private synchronized void calculate()
	{
		// Reset first so that a null data leaves the layer empty.
		size = 0;
		
		if(data != null)
		{
			size = data.size();
			values = new double[size];
			// Per-bar working state for this pass only; values is the only result kept.
			double[] cache_sar_rate = new double[size];
			boolean[] cache_sar_type = new boolean[size];
			double[] cache_sar_start = new double[size];
			
			for(int i = 0 ; i < size ; i++)
			{
				if(i > duration - 1)
				{
					
					// Rising trend: it flips to falling when the previous close dropped below the
					// previous SAR.
					if(cache_sar_type[i - 1])
					{
						if(data.getClose(i - 1) < values[i - 1])
							cache_sar_type[i] = false;
						else
							cache_sar_type[i] = true;
				
						// On a flip the new SAR is the previous bar's extreme point, the extreme
						// restarts at the previous low and the factor resets to 0.02.
						if(cache_sar_type[i] != cache_sar_type[i-1])
						{	
							cache_sar_start[i] = data.getLow(i-1);
							cache_sar_rate[i] = 0.02;
							values[i] = cache_sar_start[i - 1];
						}
						else
						{
							// No flip: the extreme point tracks the highest high. The factor grows
							// by param.factor on each new high and is capped at 0.2; with a factor
							// of 0.02 it reaches the cap after nine increases.
							cache_sar_start[i] = Math.max(data.getHi(i-1), cache_sar_start[i - 1]);
							if(data.getHi(i) > data.getHi(i - 1))
							{	
								cache_sar_rate[i] = cache_sar_rate[i - 1] + param.factor;
								if(cache_sar_rate[i] > 0.2)
									cache_sar_rate[i] = 0.2;
							}
							else
								cache_sar_rate[i] = cache_sar_rate[i - 1];
							
							// Uses the previous bar's factor and extreme point, not the ones just
							// set for i, e.g. previous SAR 10, extreme 12 and factor 0.02 give 10
							// + 0.02 * 2 = 10.04.
							values[i] = values[i - 1] + cache_sar_rate[i - 1] * (cache_sar_start[i - 1] - values[i - 1]);
						}	
					}
					else
					{
						// Falling trend mirrors the rising case: it flips when the previous close
						// rose above the previous SAR, tracks the lowest low, and grows the factor
						// on each new low.
						if(data.getClose(i - 1) > values[i - 1])
							cache_sar_type[i] = true;
						else
							cache_sar_type[i] = false;
						
						if(cache_sar_type[i] != cache_sar_type[i-1])
						{	
							cache_sar_start[i] = data.getHi(i-1);
							cache_sar_rate[i] = 0.02;
							values[i] = cache_sar_start[i - 1];
						}
						else
						{
							cache_sar_start[i] = Math.min(data.getLow(i-1), cache_sar_start[i - 1]);
							
							if(data.getLow(i) < data.getLow(i - 1))
							{
								cache_sar_rate[i] = cache_sar_rate[i - 1] + param.factor;
								if(cache_sar_rate[i] > 0.2)
									cache_sar_rate[i] = 0.2;
							}
							else
								cache_sar_rate[i] = cache_sar_rate[i - 1];

							values[i] = values[i - 1] + cache_sar_rate[i - 1] * (cache_sar_start[i - 1] - values[i - 1]);
						}
					}
					
				}
				else if(i == duration - 1)	
				{	
					
					// Seed bar: the trend is rising unless close(i - 1) is below close(0), and the
					// factor starts at 0.02.
					cache_sar_rate[i] = 0.02;
					if((data.getClose(i - 1) - data.getClose(0)) >= 0)
						cache_sar_type[i] = true;
					else
						cache_sar_type[i] = false;
									
					double tempHi = data.getHi(0);
					double tempLow = data.getLow(0);
					// Scans bars 0 to duration - 2, which is 0 to 2 for the default 4. A rising
					// seed starts the SAR at that range's low with its high as the extreme point,
					// and a falling seed does the reverse.
					for(int k = 1 ; k < duration - 1 ; k++)
					{
						tempHi = Math.max(tempHi, data.getHi(k));
						tempLow = Math.min(tempLow, data.getLow(k));					
					}
					
					
					if(cache_sar_type[i])
					{
						cache_sar_start[i] = tempHi;
						values[i] = tempLow;
					}
					else
					{
						cache_sar_start[i] = tempLow;
						values[i] = tempHi;
					}
					
				}
				else
				{	
					// Bars before the seed have no SAR and hold 0.
					values[i] = 0;
				}
			}
		}
	}
	
}

/*
 * Computes one or more simple moving averages of closing prices and draws each as a line with a
 * small triangle marker. setParam copies the enabled periods from ParamSMA into the parallel
 * arrays colorIndex and duration. calculate() then only sizes the value and isCalculate buffers,
 * and calculate(index) fills one bar for every line the first time any reader asks for it.
 * Drawing, scale measurement and the label methods each compute the bars they touch before reading
 * them, so bars never asked for stay 0. setDigitShown here changes df_float, the label format,
 * instead of the base class digitFormat.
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

public class SMA extends TechFormula
{
	public final static int LayerId = 101;
	public static String name = "MA";
	
	private TradeData data = null;
	
	/**
	 * Indexed [line][bar]; line k belongs to period duration[k] and colour slot colorIndex[k].
	 */
	private double[][] value;
	private int[] colorIndex;
	private int[] duration;
	
	/**
	 * Set for a bar once all lines have been computed for it, and cleared by reallocation in every
	 * calculate().
	 */
	private boolean[] isCalculate;
	
	
	private int lines;
	private int size;
		
	private DecimalFormat df_float = new DecimalFormat("0.00");
	private DecimalFormat df_int = new DecimalFormat("0");
	
	
	private ParamSMA param;
	
	Paint paint3 = new Paint();
	
	public SMA()
	{
		this.setParam(new ParamSMA());
	}

	@Override
	public Param newParam()
	{
		return new ParamSMA();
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
	public int getColorIndex(int index)
	{
		// index counts only the enabled lines, so the colour returned is that of the original
		// ParamSMA slot.
		return colorIndex[index];
	}

	@Override
	public void onDrawChart(Canvas canvas, Layout layout, TimeScale ts, ValueScale vs)
	{
		if(data != null && size > 0)
		{
		
			int endIndex = Math.min(size - 1, ts.indexStart + layout.width / ts.unitWidth + 1);
		
			// Fills every bar from one before the visible range to one past it before drawing;
			// calculate(index) returns at once for index -1.
			for (int index = ts.indexStart - 1; index <= endIndex; index++) 
			{
		
				calculate(index);
			}
			
			paint3.reset();
			paint3.setStrokeWidth(2);
			
			int lastIndex = size - 1;
			
			float x;
			int x0;
			int y0;
			int y1;
			int x1;
			int y2;
			
			for(int i = 0 ; i < lines ; i++)
			{
				Render.drawLine(canvas, Render.getColor(colorIndex[i]), layout.width, layout.height, ts, vs, value[i], duration[i]);
				
				// Small marker at the bottom under the first bar of the current averaging window
				int index = (lastIndex - duration[i] + 1) - ts.indexStart;
				
				// Marker triangle: base on the bottom edge, apex half a bar width above it, e.g.
				// unitWidth 10 and index 5 give a base from 50 to 59 and an apex at x 54.5, height
				// - 5.
				x0 = (ts.unitWidth) * index;
				y0 = layout.height;
				
				x1 = x0 + (ts.unitWidth) - 1;
				y1 = layout.height;
				
				x = (x0 + x1) / 2.0f;
				y2 = layout.height - ts.unitWidth / 2;
				
				paint3.setColor(Render.getColor(colorIndex[i]));
				
				canvas.drawLine(x0, y0, x, y2, paint3);
				canvas.drawLine(x1, y1, x, y2, paint3);
			}
		}
	}

	@Override
	public void onDrawScale(Canvas canvas, Layout layout, TimeScale ts,
			ValueScale vs) {
		
	}

	@Override
	public void onDataChange(ChartData chartData, int flag)
	{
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
	public void setDigitShown(int digitShown){
		this.digitShown = digitShown;
		// 0 gives whole numbers, n above 0 gives n decimals (3 gives 0.000), and a negative count
		// falls back to two decimals. Values of 10000 or more still use df_int and show none.
		if(digitShown == 0){
			df_float = new DecimalFormat("0");
		}else if(digitShown > 0){
			String pattern = "0.";
			for(int i = 0; i < this.digitShown; i++){
				pattern = pattern + "0";
			}
			df_float = new DecimalFormat(pattern);
		}else{
			df_float = new DecimalFormat("0.00");
		}
	}

	@Override
	public void setParam(Param param) {
		this.param = (ParamSMA)param;
		lines = 0;
		
		// lines counts the enabled slots, while the fill loop below reads slots 0 to 5, so selects
		// and values need at least six entries.
		for(int i = 0 ; i < this.param.selects.length ; i++)
		{
			if(this.param.selects[i] == true)
				lines++;
		}
		
		colorIndex = new int[lines];
		duration = new int[lines];
		
		// Compacts the enabled slots in order, e.g. selects true, false, true gives colorIndex {0,
		// 2} and duration {values[0], values[2]}.
		for(int i = 0, k = 0 ; i < 6 ; i++)
		{
			if(this.param.selects[i] == true)
			{
				colorIndex[k] = i;
				duration[k] = this.param.values[i];
				k++;
			}	
		}
		
		// Reallocates the buffers so that averages from the old periods are recomputed; before
		// data arrives this leaves size at 0.
		calculate();
	}

	@Override
	public int getAdvCount() {
		return lines;
	}

	@Override
	public String getAdvValue(int index, TimeScale ts) {
		
		StringBuffer strBuffer = new StringBuffer();
		
		// The label starts with the period and T:, e.g. 20T:, even when there is no data.
		strBuffer.append(duration[index]);
		strBuffer.append("T:");
		
		if(data != null && size > 0)
		{
			int i = ts.select;
			
			if(ts.select == -1)
			{
				i = size - 1;
			}
			else if(ts.select >= size)
			{
				return "";
			}
			
			calculate(i);
			
			double value = this.value[index][i];
			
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
			else if(ts.select >= size)
			{
				return 0;
			}
			
			calculate(i);
			
			double value = this.value[type][i];
			
			if (i > 0)
			{
				// The previous bar is computed on demand before comparing: -1 if the average fell,
				// 1 if it rose, 0 if equal or on bar 0.
				calculate(i - 1);
				
				double temp = this.value[type][i - 1];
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
			for(int i = 0 ; i < lines ; i++)
			{
				// Starting at duration[i] leaves out bars that have no average yet.
				int startIndex = Math.max(duration[i], ts.indexStart);		
				
				int endIndex = Math.min(size - 1, ts.indexStart + layout.width / ts.unitWidth + 1);
				
				for (int j = startIndex; j <= endIndex; j++) 
				{
					calculate(j);
			
					vs.max = Math.max(vs.max, value[i][j]);
					vs.min = Math.min(vs.min, value[i][j]);
				}
			}
		}
	}

	// Only allocates the buffers; the averages are computed lazily per index.
	private synchronized void calculate()
	{
		size = 0;
		
		if(data != null)
		{
			size = data.size();
			value = new double[lines][size];
			isCalculate = new boolean[size];
		}
	}
	
	private void calculate(int index)
	{
		// Negative indexes are skipped, and the flag makes each bar a one-time cost.
		if(index < 0 || isCalculate[index])
			return;
		
		for(int line = 0 ; line < lines ; line++)
		{
			// A line with period n has its first average at n - 1, e.g. period 5 at index 10
			// averages the closes of bars 6 to 10.
			if(index >= duration[line] - 1)
			{
				double temp = 0;
				
				for(int i = 0 ; i < duration[line] ; i++)
				{
					temp = temp + data.getClose(index - i);
				}
				
				value[line][index] = temp / duration[line];
			}
		}
		
		// Marked done even for lines too short to average, which keep 0 at that bar.
		isCalculate[index] = true;
	}
	
}

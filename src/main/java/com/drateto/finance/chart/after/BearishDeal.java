/*
 * Chart layer that reads one numeric column from AfterData and draws it as bars around a middle
 * line, with a value scale symmetric about zero. onDataInit or onDataChange parses every row into
 * value and tracks the largest value in max. measureValueScale and onDrawChart then read that
 * array over the visible index range, and getAdvTend and getAdvValue report on the selected or
 * last row.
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

public class BearishDeal extends TechFormula{
	public final static int LayerId = 314;
	
	public static String name = messageProperties.getProperty("BearishDeal");
	public static String label1 = messageProperties.getProperty("BearishDealLabel1");
	
	private final static int LINE_DEAL = 0;
	
	private int size;
	private double[][] value;
	private AfterData data = null;
	/**
	 * Largest parsed value, never below 0 because it starts there; used only to size the scale
	 * labels.
	 */
	private double max  = 0.0;
	private Paint paint = new Paint();
	private int lines = 1;
	private int scaleLines = 4;
	
	private DecimalFormat df = new DecimalFormat();
	
	public BearishDeal(){
		df.setMaximumFractionDigits(2);
		labelFormats = new String[]{label1+":%s"};
	}
	
	public int getAdvCount(){
		return lines;
	}

	/**
	 * Uses the selected row, or the last row when nothing is selected, and compares it with the
	 * row before. With 2.0 then 3.0 the result is 1, a fall gives -1, and equal values, the first
	 * row or an out-of-range index give 0.
	 */
	public int getAdvTend(int line, TimeScale xScale){
		int
			index = xScale.select;
			
		if(index == -1)
			index = size - 1;

		if((data!=null) && (size > 0) && (index < size)){
			double v1 = value[index][line];
			if(index > 0){
				double v0 = value[index-1][line];
				if(v0 > v1)
					return -1;
				if(v0 < v1)
					return 1;
			}
		}
		
		return 0;
	}

	public String getAdvValue(int line, TimeScale xScale){
		return formatValue(line, xScale, value);
	}

	public String getName(){
		return name;
	}

	public Param getParam(){
		return null;
	}

	public int getScaleLines(){
		return scaleLines;
	}

	/**
	 * Scans from the first visible row, kept within 0 to size-2, to the row one past the visible
	 * width, capped at size-1. It takes the largest absolute value as max and its negative as min,
	 * so visible values 3, -5 and 2 give -5 to 5. Any exception, such as a zero unitWidth, falls
	 * back to 0 to 1.
	 */
	public void measureValueScale(Layout layout, Layout frame, TimeScale xScale, ValueScale yScale){
		try{
			if(data != null && size > 0){
				int i, j;
				i = Math.max(0, xScale.indexStart);
				i = Math.max(0, Math.min(size - 2, i));
			
				j = xScale.indexStart + layout.width / xScale.unitWidth + 1;
				j = Math.min(size - 1, j);
			
				yScale.max = Math.abs(value[i][0]);
				for(i = i + 1; i <= j; i++){
					if(yScale.max < Math.abs(value[i][0]))
						yScale.max = Math.abs(value[i][0]);
				}
				yScale.min = -1*yScale.max;				
			}
		} catch(Exception x){
			yScale.min = 0.0;
			yScale.max = 1.0;
		}
	}

	/**
	 * Label width is the text width of max with at most two decimals, plus 8 pixels of margin.
	 */
	public int measureValueScaleWidth(){
		paint.reset();
		paint.setTextSize(diagramTextSize);
		String
			s  = df.format(max);
		int
			sl = (int)(paint.measureText(s)+8);
		return sl;
	}

	public Param newParam(){
		return null;
	}

	/**
	 * As in onDataInit, an unparseable value is stored as 0, so the update always completes.
	 * The position argument is not used.
	 */
	public void onDataChange(ChartData data, int position){
		if(!(data instanceof AfterData))
			return;

		this.data = (AfterData)data;
		max       = 0.0;
		size      = this.data.size();
		value     = new double[size][lines];
		for(int i=0; i<size; i++){
			for(int j=0; j<lines; j++){			
				try{
					value[i][j] = Double.parseDouble(this.data.getValue(i, j));
				}
				catch(Exception x){
					value[i][j] = 0;
				}
				if((j == 0) && (max < value[i][j]))
					max = value[i][j];
			}
		}
	}

	public void onDataInit(ChartData data){
		// A null input clears all state so the draw methods skip the data; a non-AfterData input
		// leaves the current state unchanged.
		if(data == null){
			this.data = null;
			max       = 0.0;
			size      = 0;
			value = null;
		} 
		else if(data instanceof AfterData){
			this.data = (AfterData)data;
			max       = 0.0;
			size      = this.data.size();
			value     = new double[size][lines];
		
			for(int i=0; i<size; i++){
				for(int j=0; j<lines; j++){
					try{
						value[i][j] = Double.parseDouble(this.data.getValue(i, j));
					}
					catch(Exception x){
						value[i][j] = 0;
					}
					if((j == 0) && (max < value[i][j]))
						max = value[i][j];
				}
			}
		}
	}

	public void onDrawChart(Canvas canvas, Layout layout, TimeScale xScale, ValueScale yScale){
		Render.drawBackground(canvas, layout, scaleLines);
		if((data != null) && (size > 0) && (value != null)){
			paint.reset();
			Render.drawMidBar(canvas, layout.width, layout.height, xScale, yScale, value, LINE_DEAL);
			
			int
				startIndex = xScale.indexStart,
				unitWidth  = xScale.unitWidth,
				endIndex,
				x;

			endIndex = size - 1;
			x = unitWidth * 2 * (endIndex - startIndex) + unitWidth - 1;
			x = x / 2;
		
			int
				selIndex = xScale.select;
			float sx;
			if(selIndex != -1){
				// Integer division gives the centre of the selected unit before the value becomes
				// a float: unitWidth 6 with three units after indexStart gives (36 + 5) / 2 = 20.
				sx = (unitWidth * 2 * (selIndex - startIndex) + unitWidth - 1) / 2;
				
				paint.setColor(0xffffb600);
				paint.setStrokeWidth(Render.selectLineThickness);
				canvas.drawLine(sx, 0, sx, layout.height, paint);
			}
		}
	}

	public void onDrawScale(Canvas canvas, Layout layout, TimeScale xScale, ValueScale yScale){
		if(data != null)
			Render.onDrawScale(canvas, layout, xScale, yScale, diagramTextSize, scaleLines, df);
	}

	public void setParam(Param param){}

	public void setScaleLines(int scaleLines){
		this.scaleLines = scaleLines;
	}
}

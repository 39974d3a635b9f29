/*
 * Chart layer that reads two numeric columns from AfterData and draws each as a line, in Render
 * colors 0 and 1. The data callbacks parse every row into value and track the largest parsed value
 * of both columns in max, which sizes the scale labels. measureValueScale fits the value scale to
 * both columns over the visible rows, and onDrawChart draws the lines plus a marker at the
 * selected row.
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

public class BearishIO extends TechFormula{
	public final static int 
		LayerId    = 310;
	public static String name = messageProperties.getProperty("BearishIO"); 	
	public static String label1 = messageProperties.getProperty("BearishIOLabel1"); 	
	public static String label2 = messageProperties.getProperty("BearishIOLabel2"); 	
	
	private final static int LINE_BUY  = 0;
	private final static int LINE_SELL = 1;

	private int 
		size;
	private double[][]
		value;
	private AfterData
		data = null;
	private double
		max = 0;
	private Paint
		paint = new Paint();
	private int
		lines = 2,
		scaleLines = 4;
		
	/**
	 * Values show up to three decimals; the label and index formats differ only in the unit suffix
	 * placed after each value.
	 */
	public BearishIO(){
		digitFormat =
			new DecimalFormat("0.###");
		labelFormats = new String[]{label1+":%s"+PAGE, label2+":%s"+PAGE};
		indexFormats = new String[]{label1+":%s"+messageProperties.getProperty("WANPAGE"), label2+":%s"+messageProperties.getProperty("WANPAGE")};
	}

	public int getAdvCount(){
		return lines;
	}

	public int getAdvTend(int line, TimeScale xScale){
		return getColumnTrend(line, xScale, value);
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

	public void measureValueScale(Layout layout, Layout frame, TimeScale xScale, ValueScale yScale){
		try{
			if(data != null && size > 0){
				int
					i,
					j;
			
				i = Math.max(0, xScale.indexStart);
				// Clamping holds i at 0 or more, also when size is 1.
				i = Math.max(0, Math.min(size - 2, i));
				
				j = xScale.indexStart + layout.width / xScale.unitWidth + 1;
				j = Math.min(size - 1, j);
			
				// Sentinels mark min and max as unset, and the checks after the loop replace them.
				// If no row is scanned, for example when j ends below i, the range becomes 0 to 1.
				yScale.max = -9223372036854775808.0;
				yScale.min = +9223372036854775807.0;
				// Each row checks both columns for max and min; for example, rows (3, 4), (2, 5)
				// and a final (0, 0) give min 2 and max 5.
				while(i <= j){
					for(int k=0; k<2; k++){
						if(yScale.max < value[i][k])
							yScale.max = value[i][k];
						// the last point is ignored for the minimum when both of its values are 0
						if(yScale.min > value[i][k] && !(i==size-1 && value[i][0]==0 && value[i][1]==0)){
							yScale.min = value[i][k];
						}
					}
					i++;
				}
				
				// min stays unset only when every scanned value is skipped, which happens when
				// just the final all-zero row is scanned; max is then 0, so the range becomes 0 to
				// 0.
				if (yScale.min==9223372036854775807.0) {
					yScale.min = 0;
				}
				
				if (yScale.max==-9223372036854775808.0) {
					yScale.max = yScale.min+1;
				}
				

			}
		} catch(Exception x){
			yScale.min = 0.0;
			yScale.max = 1.0;
		}
	}

	public int measureValueScaleWidth(){		
		paint.reset();
		paint.setTextSize(diagramTextSize);		
		String
			s  = digitFormat.format(max);
		int
			sl = (int)(paint.measureText(s)+8);
		return sl;
	}

	public Param newParam(){
		return null;
	}

	/**
	 * Unlike onDataInit, this leaves visible unchanged, and an unparseable value stays 0 without
	 * affecting max.
	 */
	public void onDataChange(ChartData data, int position){
		if(!(data instanceof AfterData))
			return;
		
		this.data = (AfterData)data;
		max       = 0.0;
		size      = this.data.size();
		value     = new double[size][lines];
		for(int i = 0; i < size; i++){
			for(int j=0; j<lines; j++){
				try{
					value[i][j] = Double.parseDouble(this.data.getValue(i, j));
					if(max < value[i][j])
						max = value[i][j];
				}
				catch(Exception x){
					value[i][j] = 0;
				}
			}
		}
	}

	public void onDataInit(ChartData data){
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
			// visible ends true exactly when at least one row exists, because it is set while the
			// loop is on the last row. An empty data set leaves it false, and the flag is then
			// passed to each Render.drawLine call.
			visible = false;
			for(int i = 0; i < size; i++){
				for(int j=0; j<lines; j++){
					try{
						value[i][j] = Double.parseDouble(this.data.getValue(i, j));
						if(max < value[i][j])
							max = value[i][j];
					}
					catch(Exception x){
						value[i][j] = 0;
					}
					
					if(i == size - 1){
						visible = true;
					}
				}
			}
		}
	}

	public void onDrawChart(Canvas canvas, Layout layout, TimeScale xScale, ValueScale yScale){
		Render.drawBackground(canvas, layout, scaleLines);
		if((data != null) && (size > 0) && (value != null)){
			paint.reset();
			
			Render.drawLine(canvas, Render.getColor(0), layout.width, layout.height, xScale, yScale, value, LINE_BUY, visible);
			Render.drawLine(canvas, Render.getColor(1), layout.width, layout.height, xScale, yScale, value, LINE_SELL, visible);
			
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
				// Same centring as in BearishDeal: unitWidth 6 with the selection two units after
				// indexStart gives (24 + 5) / 2 = 14 after integer division.
				sx = (unitWidth * 2 * (selIndex - startIndex) + unitWidth - 1) / 2;
				
				paint.setColor(0xffffb600);
				paint.setStrokeWidth(Render.selectLineThickness);
				canvas.drawLine(sx, 0, sx, layout.height, paint);
			}
		}
	}

	public void onDrawScale(Canvas canvas, Layout layout, TimeScale xScale, ValueScale yScale){
		if(data != null)
			Render.onDrawScale(canvas, layout, xScale, yScale, diagramTextSize, scaleLines, digitFormat);
	}

	public void setParam(Param param){}

	public void setScaleLines(int scaleLines){
		this.scaleLines = scaleLines;
	}
}

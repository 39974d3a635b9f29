/*
 * Builds an accumulation/distribution style line. For each bar, the close's position within its
 * high-low range is scaled to -1..1 and multiplied by volume, and the result is added to a running
 * total kept in valueLine. onDataInit and onDataChange store the TradeData and rerun calculate,
 * which must run before the measure and draw methods read valueLine. Trend, label and scale
 * measuring go to TechFormula helpers, and plotting goes to Render.
 */
package com.drateto.finance.chart.formula;

import android.graphics.Canvas;

import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.Layout;
import com.drateto.finance.chart.Render;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.ValueScale;
import com.drateto.finance.chart.data.TradeData;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class AD extends TechFormula {
	public static String name = "AD";
	public static final int LayerId = 107;
	
	/**
	 * One row per line (lineCount is 1). Entry i holds the running total through bar i. It stays
	 * null until calculate runs with data.
	 */
	private double[][] valueLine;
	private DecimalFormat df_floatRound =new DecimalFormat("0.00");
	
	public AD()
	{
		lineCount = 1;
		digitFormat = floatFormat;
		labelFormats = new String[]{ "AD:%s" };
	}
	
	@Override
	public void setParam(Param param) {
		
	}
	
	private synchronized void calculate() {
		
		if (chartData == null)
			return;

		TradeData tradeData = (TradeData)chartData;
		// Records the bar count, which measureValueScaleWidth uses as its loop bound over
		// valueLine.
		colorOffset = tradeData.size();
		try
		{
			valueLine = new double[lineCount][tradeData.size()];

			// Running sum of close location value multiplied by volume
			for(int i = 0; i < tradeData.size(); i++){
				double Cm;
				// A bar with no range has no defined close position, so it adds 0 instead of
				// dividing by zero.
				if(tradeData.getHi(i)==tradeData.getLow(i)){
					Cm=0;
				}else{
					// Cm = (2C - H - L)/(H - L), which runs from -1 at the low to +1 at the high.
					// For example, H 10, L 8, C 9.5 gives (19 - 18)/2 = 0.5, and with volume 1000
					// it adds 500 to the total.
					Cm=((tradeData.getClose(i)*2)-tradeData.getHi(i)-tradeData.getLow(i))/(tradeData.getHi(i)-tradeData.getLow(i));
				}
				if(i==0){
					valueLine[0][i]=Cm*tradeData.getVolume(i);
				}else{
					valueLine[0][i]=valueLine[0][i-1]+Cm*tradeData.getVolume(i);
				}
			}
		}
		catch (Exception err)
		{
			// A failure is only printed, and valueLine keeps whatever entries were already filled.
			err.printStackTrace();
		}
	}
	
	@Override
	public int getAdvCount() {
		return lineCount;
	}
	
	@Override
	public int getAdvTend(int line, TimeScale ts) {
		return getTrend(line, ts, valueLine);
	}
	
	@Override
	public String getAdvValue(int line, TimeScale ts) {
		return getFormattedValue(line, ts, valueLine);
	}
	
	@Override
	public String getName() {
		return name;
	}
	
	@Override
	public void measureValueScale(Layout layout, Layout titleLayout, TimeScale ts, ValueScale vs) {
		measureValueScale(layout, titleLayout, ts, vs, valueLine);
	}
	
	@Override
	public Param newParam() {
		return null;
	}
	
	@Override
	public void onDataChange(ChartData data, int eventId) {
		if ( data instanceof TradeData )
		{
			chartData = (TradeData)data;
			calculate();
		}
	}
	
	@Override
	public void onDataInit(ChartData data) {
		if ( data instanceof TradeData )
		{
			chartData = (TradeData)data;
			if (data.size() > 0){
	    		for (int i = 0; i < data.size(); i++){
	    			scaleMin = Math.max(((TradeData)data).getHi(i),((TradeData)data).getClose(i));
		    	}
	        }
			
			calculate();
		}
	}
	
	@Override
	public void onDrawChart(Canvas g, Layout layout, TimeScale timeScale,
			ValueScale valueScale) {
		
		Render.drawBackground(g, layout, scaleLines);
		
		if ( chartData == null )
			return;
		
		
		paint.reset();
		for(int i = 0; i < lineCount; i++)
		{
			Render.drawLine(g, Render.getColor(i), layout.width, layout.height, timeScale, valueScale, valueLine[i], 0);
		}
		Render.drawTimeSelectLine(g, layout, timeScale);
		
	}

	@Override
	public void onDrawScale(Canvas g, Layout layout, TimeScale timeScale,
			ValueScale valueScale) {
		if ( chartData == null )
			return;
			df_floatRound.setRoundingMode(RoundingMode.HALF_UP);
			Render.onDrawScale(g, layout, timeScale, valueScale, diagramTextSize, scaleLines,df_floatRound);
	}
	
	@Override
	public int measureValueScaleWidth()
	{
		paint.reset();
		paint.setTextSize(diagramTextSize);
		
		// Both extremes start at 0, so zero is always among the widths measured.
		double yMax = 0;
		double yMin = 0;
		double y=0;
		
		for(int i=0;i<lineCount;i++)
		{
			for(int k=0;k<colorOffset;k++)
			{
				y = valueLine[i][k];
				
				if (yMax < y)
					yMax = y;
				
				if (yMin > y)
					yMin = y;
			}
		}
		
		// The axis width is the widest of the max, min and scaleMin values as formatted text, plus
		// 8 pixels of padding.
		int txtWidth0 = (int) (paint.measureText(digitFormat.format(yMax)) + 8);
		int txtWidth2 = (int) (paint.measureText(digitFormat.format(scaleMin)) + 8);
		int txtWidth3 = (int) (paint.measureText(digitFormat.format(yMin)) + 8);
		int txtWidth=Math.max(txtWidth0,txtWidth2);
		int maxWidth=Math.max(txtWidth,txtWidth3);
		
		return maxWidth;
	}

}

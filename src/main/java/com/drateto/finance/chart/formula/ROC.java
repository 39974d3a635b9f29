/*
 * Computes a rate-of-change line, the percent move of each close against the close cycle bars
 * earlier, and draws it on a scale centered on zero. setParam reads the cycle and the label.
 * onDataInit and onDataChange store the TradeData, and each of these calls recomputes valueLine.
 * colorOffset records how many entries exist and bounds the width measurement.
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

public class ROC extends TechFormula {
	
	/**
	 * 圖層ID.
	 */
	public static final int LayerId = 105;
	
	// 比較的週期天數
	private int cycle = 0;
	
	// 各線的 ROC 值
	private double[][] valueLine;
	
    /**
     * Two-decimal format for axis labels. onDrawScale sets its rounding to HALF_UP, so 12.3456
     * shows as 12.35.
     */
    private DecimalFormat df_floatRound = new DecimalFormat("0.00");
	
	public static String name = "ROC";
	
	public ROC() {
		
		// lineCount must be set before setParam, which runs calculate and sizes valueLine from it.
		lineCount = 1;
        setParam(newParam());

	}
	
	public synchronized void calculate() {
		
		// Reset first, so a missing chart leaves colorOffset at 0 and the width loop reads
		// nothing.
		colorOffset = 0;
		// 如果沒有ChartData
		if (chartData == null) return;
		
		TradeData tradedata = (TradeData) chartData;
		colorOffset = tradedata.size();
        
		// Fresh arrays are built on each run. Indexes below cycle stay 0 because there is no
		// earlier close to compare.
		valueLine = new double[lineCount][tradedata.size()];
		
	    for (int i = cycle; i < tradedata.size(); i++) {
	    	
	    	// Example: with cycle 10, a close of 110 now and 100 ten bars back gives (110 − 100) ×
	    	// 100 / 100 = 10.
	    	valueLine[0][i] = (tradedata.getClose(i) - tradedata.getClose(i-cycle)) * 100 / tradedata.getClose(i-cycle);
	    	
	    }
		
	}

	@Override
	public String getAdvValue(int l, TimeScale timeScale) {
		
		return getFormattedValue(l, timeScale, valueLine);
		
	}
	
	@Override
	public String getName() {
		
		return name;
		
	}
	
	@Override
	public void measureValueScale(Layout diagramLayout, Layout popLayout, TimeScale timeScale, ValueScale valueScale) {
			
		measureValueScale0Center(diagramLayout, popLayout, timeScale, valueScale, valueLine);
			
	}

	@Override
	public int measureValueScaleWidth() {
		
		paint.reset();
		paint.setTextSize(diagramTextSize);
		
    	// Starting both at 0 keeps zero inside the measured range, even when every value is
    	// positive. The wider of the max and min labels plus 8 pixels is returned.
    	double max = 0, min = 0;
    	double tempValue = 0;
		for (int l = 0; l < lineCount; l++) {
			for (int i = 0; i < colorOffset; i++) {
				
				tempValue = valueLine[l][i];
				if (max < tempValue) max = tempValue;
				if (min > tempValue) min = tempValue;
				
			}
		}
		
		int w0 = (int) (paint.measureText(digitFormat.format(max)) + 8);
		int w1 = (int) (paint.measureText(digitFormat.format(min)) + 8);
		return Math.max(w0, w1);
		
	}

	@Override
	public Param newParam() {
		
		return new ParamROC();
		
	}

	@Override
	public void onDataChange(ChartData chartData, int dataSize) {
		
		if (chartData instanceof TradeData) {
			
			this.chartData = (TradeData) chartData;
			calculate();
			
		}
		
	}

	@Override
	public void onDataInit(ChartData chartData) {
		
		if (chartData instanceof TradeData) {
			
			this.chartData = (TradeData) chartData;
			calculate();
			
		}
		
	}

	@Override
	public void onDrawChart(Canvas canvas, Layout diagramLayout, TimeScale timeScale, ValueScale chartValueScale) {
		
		Render.drawBackground(canvas, diagramLayout, scaleLines);
		
		// The background is drawn before this check, so an empty panel still shows its grid.
		if (chartData == null) return;
		
		paint.reset();
		for (int l = 0; l < lineCount; l++) {
			Render.drawLine(canvas, Render.getColor(l), diagramLayout.width, diagramLayout.height, timeScale, chartValueScale, valueLine[l], 0);
		}
		
		Render.drawTimeSelectLine(canvas, diagramLayout, timeScale);
		
	}

	@Override
	public void onDrawScale(Canvas canvas, Layout diagramLayout, TimeScale timeScale, ValueScale valueScale) {
		
		if (chartData == null) return;
		// 設定四捨五入只取到小數點第2位
		df_floatRound.setRoundingMode(RoundingMode.HALF_UP);
		Render.onDrawScale(canvas, diagramLayout, timeScale, valueScale, diagramTextSize, scaleLines, df_floatRound);
		
	}

	@Override
	public void setParam(Param param) {
		
		this.param = param;
		
		// The first parameter value must parse as an int, or NumberFormatException escapes. It
		// becomes both the cycle and the label prefix, such as "12:%s".
		cycle = Integer.parseInt(param.getValue(0));
		labelFormats = new String[] {param.getValue(0)+":%s"};
		
		// Recomputes with the new cycle. Before any data arrives, this returns early.
		calculate();
		
	}

}

/*
 * Computes an Ease of Movement style line from TradeData and draws it in its own panel. For each
 * bar, the change in the high-low midpoint is scaled by range×10000 divided by volume. A simple
 * moving average over the period then gives the plotted value. setParam parses the period from the
 * parameter and recomputes, and both data callbacks store the series in the inherited chartData
 * and recompute. colorOffset holds the bar count from the last calculate and bounds the width
 * scan.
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

public 	class EOM extends TechFormula{

	public static final int LayerId	= 0x6C;
	public static String name = "EOM";
	
	private DecimalFormat df_floatRound		= new DecimalFormat("0.00");
	private double[][] valueLine;
	private int[] cycle;

	public EOM() {
		digitFormat = new DecimalFormat("0.0000");
		setParam(newParam());
	}
	
	private synchronized void calculate() {
		// colorOffset is reset first so that a null series leaves a bar count of zero.
		colorOffset = 0;
		if ( chartData == null )
			return;
		TradeData data = (TradeData)chartData;
		colorOffset = data.size();
		if( cycle == null ) {
			// Falls back to a period of 14 when none has been set.
			cycle = new int[] { 14 };
		}
		try{
			valueLine = new double[1][data.size()];
			double[] eom = new double[colorOffset];

			// Computes the per-bar values that the first average needs; bar 0 has no predecessor
			// and stays 0.
			for(int i=1; i<cycle[0]; i++){
				// Zero range yields 0, and zero volume is treated as volume 1. E.g. high 12 and
				// low 10 after a bar of 11 and 9 moves the midpoint by 1; with volume 40000 the
				// result is 1/(40000/20000) = 0.5.
				if(data.getHi(i) - data.getLow(i) == 0)
					eom[i] = 0;
				else if(data.getVolume(i) == 0)
					eom[i] = ((data.getHi(i)+data.getLow(i))/2 - (data.getHi(i-1)+data.getLow(i-1))/2)
							/(1/((data.getHi(i) - data.getLow(i))*10000));
				else
					eom[i] = ((data.getHi(i)+data.getLow(i))/2 - (data.getHi(i-1)+data.getLow(i-1))/2)
					/(data.getVolume(i)/((data.getHi(i) - data.getLow(i))*10000));
			}

			for (int i=cycle[0]; i<data.size(); i++)
			{
				if(data.getHi(i) - data.getLow(i) == 0)
					eom[i] = 0;
				else if(data.getVolume(i) == 0)
					eom[i] = ((data.getHi(i)+data.getLow(i))/2 - (data.getHi(i-1)+data.getLow(i-1))/2)
							/(1/((data.getHi(i) - data.getLow(i))*10000));
				else
					eom[i] = ((data.getHi(i)+data.getLow(i))/2 - (data.getHi(i-1)+data.getLow(i-1))/2)
					/(data.getVolume(i)/((data.getHi(i) - data.getLow(i))*10000));
				
				valueLine[0][i] = 0;
				// Averages the period's values ending at bar i; e.g. with period 14, bar 14
				// averages bars 1..14. Bars before the period stay 0.
				for(int j=0; j<cycle[0]; j++){
					valueLine[0][i] += eom[i-j];
				}
				valueLine[0][i] /= cycle[0];
			}
		}catch( Exception e ) {
			// Any exception is printed and swallowed, which leaves valueLine with whatever was
			// filled so far.
			e.printStackTrace();
		}
	}
	
	@Override
	public int getAdvCount() {
		return lineCount;
	}

	@Override
	public int getAdvTend(int index, TimeScale sheetScale) {
		return getTrend( index , sheetScale  , valueLine );
	}

	@Override
	public String getAdvValue( int index, TimeScale sheetScale) {
		return getFormattedValue(index, sheetScale, valueLine);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void measureValueScale(Layout priceLayout, 
			Layout attachLayout, TimeScale sheetScale, ValueScale priceScale) {
		measureValueScale0Center(priceLayout , attachLayout , sheetScale , priceScale , valueLine);
	}

	@Override
	public int measureValueScaleWidth() {
		paint.reset();
		paint.setTextSize(diagramTextSize);
		// Starting both bounds at 0 keeps zero inside the measured range. Every bar is scanned,
		// not only the visible ones.
		double max=0, min=0;
		for(int i=0; i<lineCount; i++){
			for(int j=0; j<colorOffset; j++){
				double v = valueLine[i][j];
				if(max < v)
					max = v;
				if(min > v)
					min = v;
			}
		}
		// The width is the wider of the four-decimal digitFormat texts, plus 8 pixels.
		return Math.max((int)(paint.measureText(digitFormat.format(max)) + 8),
				(int)(paint.measureText(digitFormat.format(min)) + 8));
	}
	
	@Override
	public Param newParam() {
		return new ParamEOM();
	}

	@Override
	public void onDataChange(ChartData chartData, int mode) {
		if ( chartData instanceof TradeData ) {
			this.chartData = (TradeData) chartData;
			calculate();
		}
	}

	@Override
	public void onDataInit(ChartData chartData) {
		
		if ( chartData instanceof TradeData ) {
			this.chartData = (TradeData) chartData;
			calculate();
		}
	}

	@Override
	public void onDrawChart(Canvas canvas, Layout layout, TimeScale sheetScale, ValueScale valueScale) {		
		Render.drawBackground(canvas, layout, scaleLines);

		if (chartData != null) {// draw values;
			paint.reset();
			for (int i = 0; i < lineCount; i++)
				Render.drawLine(canvas, Render.getColor(i), layout.width,
						layout.height, sheetScale, valueScale, valueLine[i], 0);
			Render.drawTimeSelectLine(canvas, layout, sheetScale);
		}
	}

	@Override
	public void onDrawScale(Canvas canvas, Layout layout, TimeScale sheetScale, ValueScale valueScale) {
		if ( chartData != null ) {
			df_floatRound.setRoundingMode(RoundingMode.HALF_UP);
			Render.onDrawScale(canvas, layout, sheetScale, valueScale,
					diagramTextSize, scaleLines, df_floatRound);
		}
	}

	@Override
	public void setParam(Param newParam) {
		param = newParam;
		// The period is the first parameter value parsed as an integer; non-numeric text throws
		// NumberFormatException. The label puts the period first, e.g. "14EOM:%s".
		cycle = new int[] { Integer.parseInt(param.getValue(0)) };
		lineCount = param.getSize();
		labelFormats = new String[] { param.getValue(0) + "EOM:%s" } ;
		calculate();
	}

}

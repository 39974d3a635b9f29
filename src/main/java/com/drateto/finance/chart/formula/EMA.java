/*
 * Declares an EMA formula that, apart from reporting its name, does nothing: it calculates no
 * values and draws nothing. It reports zero lines, blank values, null parameters and a zero scale
 * width.
 */
package com.drateto.finance.chart.formula;

import android.graphics.Canvas;

import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.Layout;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.ValueScale;

public 	class EMA extends TechFormula{
	
	public static final long serialVersionUID = -4285620142995436468L;
	public static String name 					= "EMA";

	public EMA() {
		// This runs the empty calculate through setParam; the null argument is never read.
		setParam(null);
	}
	
	private synchronized void calculate()
	{
	}

	@Override
	public int getAdvCount() {
		return 0;
	}

	@Override
	public int getAdvTend(int	index, TimeScale		timeScale) {
		return 0;
	}

	@Override
	public String getAdvValue(int	index, TimeScale		timeScale) {
		return "";
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Param getParam() {
		// Both getParam and newParam return null, so callers get no parameter object to edit.
		return null;
	}

	@Override
	public void measureValueScale(Layout layout, Layout layoutAtt, TimeScale timeScale, ValueScale valueScale) {
	}

	@Override
	public int measureValueScaleWidth() {
		return 0;
	}

	@Override
	public Param newParam() {
		return null;
	}

	@Override
	public void onDataChange(ChartData chartData, int mode) {		
	}

	@Override
	public void onDataInit(ChartData chartData) {
	}

	@Override
	public void onDrawChart(Canvas canvas, Layout layout, TimeScale timeScale, ValueScale valueScale) {
	}

	@Override
	public void onDrawScale(Canvas canvas, Layout layout, TimeScale timeScale, ValueScale valueScale) {
	}

	@Override
	public void setParam(Param param) {
		calculate();
	}

}

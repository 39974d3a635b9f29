package com.drateto.finance.chart;

import android.graphics.Canvas;

import com.drateto.finance.chart.formula.Param;

/**
 * One drawable indicator layer of a chart: takes data, measures its value scale and draws.
 */
public interface Layer {
	String getName();

	Param getParam();

	void setParam(Param param);

	int getAdvCount();

	String getAdvValue(int index, TimeScale timeScale);

	int getScaleLines();

	void setScaleLines(int scaleLines);

	void setDiagramTextSize(int textSize);

	void onDataInit(ChartData chartData);

	void onDataChange(ChartData chartData, int mode);

	void measureValueScale(Layout layout, Layout parentLayout, TimeScale timeScale, ValueScale valueScale);

	int measureValueScaleWidth();

	void onDrawChart(Canvas canvas, Layout layout, TimeScale timeScale, ValueScale valueScale);

	void onDrawScale(Canvas canvas, Layout layout, TimeScale timeScale, ValueScale valueScale);
}

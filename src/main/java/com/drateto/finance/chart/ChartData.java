package com.drateto.finance.chart;

import com.drateto.finance.chart.data.Frequency;
import com.drateto.finance.chart.data.Section;
import com.drateto.finance.chart.data.TimeLine;

import java.util.ArrayList;

/**
 * Base of the data sets a chart layer draws (trade bars, real-time ticks, after-market rows).
 */
public abstract class ChartData {

	protected Frequency level;

	public ChartData(Frequency level) {
		this.level = level;
	}

	public Frequency getLevel() {
		return level;
	}

	public abstract void addSection(int indexStart, int indexEnd, long timeStart, long timeEnd);

	public abstract int findNearDataIndex(int index);

	public abstract Section getSection(int index);

	public abstract int getSectionSize();

	public abstract int getSectionSplit();

	public abstract long getTime(int index);

	public abstract ArrayList<TimeLine> getTimeLineList();

	public abstract int length();

	public abstract int size();
}

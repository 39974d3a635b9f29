package com.drateto.variable.object;

import java.util.ArrayList;

/**
 * Buy/sell (JiangBo) chart: three series (by number, by count, by average) with their
 * extremes, and the trading ranges (dataRange[0] the number of ranges, then "HHmmHHmm" each).
 */
public class JBData {
	public int count;
	public String[] dataRange;
	public ArrayList<JBItem> numberTickV3 = new ArrayList<JBItem>();
	public ArrayList<JBItem> countTickV3 = new ArrayList<JBItem>();
	public ArrayList<JBItem> averageTickV3 = new ArrayList<JBItem>();
	public double maxNumberHi;
	public double minNumberLow;
	public double maxNumberDiffHi;
	public double minNumberDiffLow;
	public double maxCountHi;
	public double minCountLow;
	public double maxCountDiffHi;
	public double minCountDiffLow;
	public double maxAverageHi;
	public double minAverageLow;
	public double maxAverageDiffHi;
	public double minAverageDiffLow;
}

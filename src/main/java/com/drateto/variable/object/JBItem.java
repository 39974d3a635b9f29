package com.drateto.variable.object;

/**
 * One minute of the buy/sell (JiangBo) chart.
 */
public class JBItem {
	public double item_Time_Hr;
	public double item_Time_Min;
	public double item_V;
	public double item_Buy;
	public double item_Sell;
	public double item_diff;
}

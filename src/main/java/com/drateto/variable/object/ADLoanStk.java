package com.drateto.variable.object;

import java.util.ArrayList;

/**
 * After-market margin and short-sale data of a product: the daily entries (letters a..m hold the
 * columns as text, firstValue and secondValue the two charted values) and the high/low bands
 * AfterMarketUtility computes for periodCount look-back windows.
 */
public class ADLoanStk {
	/** true for a stock, false for an index */
	public boolean isStock;
	/** number of look-back windows, the length of the band arrays */
	public int periodCount;
	public ArrayList<Item> item = new ArrayList<Item>();

	public float[] leftAFirstHigh;
	public float[] leftAFirstLow;
	public float[] leftACenter;
	public float[] leftASecondHigh;
	public float[] leftASecondLow;
	public float[] leftBFirstHigh;
	public float[] leftBFirstLow;
	public float[] leftBCenter;
	public float[] leftBSecondHigh;
	public float[] leftBSecondLow;
	public float[] leftCFirstHigh;
	public float[] leftCFirstLow;
	public float[] leftCCenter;
	public float[] leftCSecondHigh;
	public float[] leftCSecondLow;
	public float[] leftDFirstHigh;
	public float[] leftDFirstLow;
	public float[] leftDCenter;
	public float[] leftDSecondHigh;
	public float[] leftDSecondLow;
	public float[] leftIndexAFirstHigh;
	public float[] leftIndexAFirstLow;
	public float[] leftIndexACenter;
	public float[] leftIndexASecondHigh;
	public float[] leftIndexASecondLow;
	public float[] leftIndexBFirstHigh;
	public float[] leftIndexBFirstLow;
	public float[] leftIndexBCenter;
	public float[] leftIndexBSecondHigh;
	public float[] leftIndexBSecondLow;
	public float[] leftIndexCFirstHigh;
	public float[] leftIndexCFirstLow;
	public float[] leftIndexCCenter;
	public float[] leftIndexCSecondHigh;
	public float[] leftIndexCSecondLow;
	public float[] rightFirstHigh;
	public float[] rightFirstLow;
	public float[] rightCenter;
	public float[] rightSecondHigh;
	public float[] rightSecondLow;
	public float[] rightBFirstHigh;
	public float[] rightBFirstLow;
	public float[] rightBCenter;
	public float[] rightBSecondHigh;
	public float[] rightBSecondLow;
	public float[] rightIndexAFirstHigh;
	public float[] rightIndexAFirstLow;
	public float[] rightIndexACenter;
	public float[] rightIndexASecondHigh;
	public float[] rightIndexASecondLow;
	public float[] rightIndexBFirstHigh;
	public float[] rightIndexBFirstLow;
	public float[] rightIndexBCenter;
	public float[] rightIndexBSecondHigh;
	public float[] rightIndexBSecondLow;
	public float[] rightIndexCFirstHigh;
	public float[] rightIndexCFirstLow;
	public float[] rightIndexCCenter;
	public float[] rightIndexCSecondHigh;
	public float[] rightIndexCSecondLow;

	public static class Item {
		public String a;
		public String b;
		public String c;
		public String d;
		public String e;
		public String f;
		public String h;
		public String i;
		public String j;
		public String k;
		public String l;
		public String m;
		public String firstValue;
		public String secondValue;
	}
}

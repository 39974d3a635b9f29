package com.drateto.variable.object;

import java.util.ArrayList;

/**
 * After-market data of the institutional investors: the daily entries (h, j, l the three
 * investors' net values as text) and the high/low bands AfterMarketUtility computes, one slot
 * per look-back window.
 */
public class ADCorpObject {
	public ArrayList<Item> item = new ArrayList<Item>();

	public float[] leftFirstHigh;
	public float[] leftFirstLow;
	public float[] rightFirstHigh;
	public float[] rightFirstLow;
	public float[] rightCenter;
	public float[] rightSecondHigh;
	public float[] rightSecondLow;
	public float[] leftGetFirstHigh;
	public float[] leftGetFirstLow;
	public float[] leftGetCenter;
	public float[] leftGetSecondHigh;
	public float[] leftGetSecondLow;

	public static class Item {
		public String h;
		public String j;
		public String l;
	}
}

package com.drateto.variable.object;

import java.util.ArrayList;

/**
 * Ticks of a product (each String[]: time fields, price at 3, volume at 4...), and the deal
 * statistics by price (TickItems).
 */
public class TickData {
	public String code;
	public int count;
	public ArrayList<String[]> tick = new ArrayList<String[]>();
	public ArrayList<TickItem> TickItems = new ArrayList<TickItem>();
	public long minutePriceMaxVolume;
}

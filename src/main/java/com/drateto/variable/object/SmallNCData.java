package com.drateto.variable.object;

import java.util.ArrayList;

/**
 * A small minute chart of a list row: the product, the trading day it starts on, and the close
 * of each minute index with the price extremes.
 */
public class SmallNCData {
	public String itemCode;
	public int startDateOfYear;
	public int startDateOfMonth;
	public int startDateOfDay;
	public ArrayList<Integer> idx = new ArrayList<Integer>();
	public ArrayList<Double> close = new ArrayList<Double>();
	public double maxPrice;
	public double minPrice;
}

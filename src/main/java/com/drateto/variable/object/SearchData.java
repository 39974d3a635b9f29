package com.drateto.variable.object;

import java.util.ArrayList;

/**
 * Products found by a search.
 */
public class SearchData {
	public int count;
	public ArrayList<STKItem> stk = new ArrayList<STKItem>();
}

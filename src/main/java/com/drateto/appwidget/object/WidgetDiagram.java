/*
 * Holds one stock code and its small chart data, and merges a newer SmallNCData into the stored
 * one so that the price range widens and only newer points are appended. setSmallNCV2 must run
 * before updateSmallNCV2, because the merge reads and changes the stored object's fields in place.
 */
package com.drateto.appwidget.object;

import com.drateto.finance.sqlite.record.WidgetInfo;

import java.util.ArrayList;

public class WidgetDiagram {
	private String stock_code;
	private SmallNCData smallNCData;
	
	private final static String CLASS_NAME = "WidgetDiagram";
	
	public WidgetDiagram (WidgetInfo widgetInfo)
	{
		if(widgetInfo!=null)
			stock_code = widgetInfo.getStock();
	}
	
	/**
	 * An empty code leaves stock_code null, which is the same result the other constructor gives
	 * for a null WidgetInfo.
	 */
	public WidgetDiagram(String stock_code) {
		if(!stock_code.equals(""))
			this.stock_code = stock_code;
	}

	public SmallNCData getSmallNCV2()
	{
		return smallNCData;
	}

	public String getStock_code() {
		return stock_code;
	}

	public void setSmallNCV2(SmallNCData smallNCData)
	{
		this.smallNCData = smallNCData;
	}

	public void setStock_code(String stock_code) {
		this.stock_code = stock_code;
	}
	
	/**
	 * The stored max and min prices can only widen.
	 */
	public void updateSmallNCV2(SmallNCData sncData) {
		if (sncData.maxPrice > smallNCData.maxPrice) {
			smallNCData.maxPrice = sncData.maxPrice;
		}
		
		if (sncData.minPrice < smallNCData.minPrice) {
			smallNCData.minPrice = sncData.minPrice;
		}
		
		if (sncData.idx == null || sncData.close == null) {
			return;
		}
		
		int idxSize = sncData.idx.size();
		// Each incoming index is compared with the last stored one, and that last index grows as
		// points are added. For example, if the last stored index is 5 and the incoming indices
		// are 4, 6 and 7, then 6 and 7 are appended with their close values.
		for (int i = 0; i < idxSize; i++) {
			if (smallNCData.idx.size() > 0) {
				// only append points newer than the last stored index
				if (smallNCData.idx != null && sncData.idx.get(i) > smallNCData.idx.get(smallNCData.idx.size() - 1)) {
					smallNCData.idx.add(sncData.idx.get(i));
					smallNCData.close.add(sncData.close.get(i));
				}
			} else {
				if (smallNCData.idx != null) {
					smallNCData.idx.add(sncData.idx.get(i));
					smallNCData.close.add(sncData.close.get(i));
				}
			}
		}
	}
}

package com.drateto.appwidget.utility;

import com.drateto.appwidget.WidgetMarketTT;
import com.drateto.appwidget.WidgetSTKData;

/**
 * Market rules the widget shows.
 */
public class MarketTypeUtility {

	/**
	 * True for the markets with daily price limits (listed, OTC, futures and options), whose limit
	 * up and limit down prices are shown.
	 */
	public static boolean hasUpAndDownPrice(WidgetSTKData stk) {
		String mid = stk.getMID();
		return WidgetMarketTT.MID_TSE.equals(mid) || WidgetMarketTT.MID_OTC.equals(mid)
				|| WidgetMarketTT.MID_FUTURE.equals(mid) || WidgetMarketTT.MID_OPTION.equals(mid);
	}
}

package com.drateto.variable.object;

import java.util.ArrayList;

/**
 * New share subscriptions (申購): one entry per product.
 */
public class SubscriptionPrefectureData {
	/** status of a subscription not open yet */
	public static final String NOT_STARTED = "0";
	/** status of a subscription open now */
	public static final String CAN_BUY = "1";

	public int count;
	public ArrayList<Item> data = new ArrayList<Item>();

	public static class Item {
		public String code;
		public String name;
		public String sellPrice;
		public String canBuyCount;
		public String priceDifference;
		public String deal;
		public String totalSellCount;
		/** NOT_STARTED, CAN_BUY, else ended */
		public String status;
		public String date;
		public String premium;
	}
}

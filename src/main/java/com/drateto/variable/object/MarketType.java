package com.drateto.variable.object;

import android.content.Context;
import android.text.TextUtils;

/**
 * Market codes of STKItem.marketType: 01 listed, 02 OTC, 05 emerging, 06 other TW securities,
 * 03 TW futures, 04 TW options, 07/08 China (Shanghai/Shenzhen), 09 Hong Kong,
 * 10 overseas futures, 11/12/13 US exchanges.
 */
public class MarketType {

	/** the price value the quote sends for a best-five order at market price */
	public static final String MarketPrice = "999999";

	public static boolean isTWStock(String marketType) {
		return "01".equals(marketType) || "02".equals(marketType) || "05".equals(marketType) || "06".equals(marketType);
	}

	public static boolean isTWFutures(String marketType) {
		return "03".equals(marketType);
	}

	public static boolean isTWOption(String marketType) {
		return "04".equals(marketType);
	}

	public static boolean isOSF(String marketType) {
		return "10".equals(marketType);
	}

	public static boolean isChina(String marketType) {
		return "07".equals(marketType) || "08".equals(marketType);
	}

	public static boolean isHongKang(String marketType) {
		return "09".equals(marketType);
	}

	public static boolean isUSA(String marketType) {
		return "11".equals(marketType) || "12".equals(marketType) || "13".equals(marketType);
	}

	/** China codes end with .SS (Shanghai) or .SZ (Shenzhen) */
	public static boolean isChinaByCode(String code) {
		return code != null && (code.endsWith(".SS") || code.endsWith(".SZ"));
	}

	public static boolean isHongKongByCode(String code) {
		return code != null && code.endsWith(".HK");
	}

	public static boolean isUSAByCode(String code) {
		return code != null && code.endsWith(".US");
	}

	/**
	 * Whether the product has daily price limits: TW securities, futures and options and the
	 * China markets, when the quote carries both limits.
	 */
	public static boolean hasUpAndDownPrice(STKItem item) {
		if (item == null)
			return false;
		boolean limitedMarket = isTWStock(item.marketType) || isTWFutures(item.marketType)
				|| isTWOption(item.marketType) || isChina(item.marketType);
		return limitedMarket && !TextUtils.isEmpty(item.upPrice) && !TextUtils.isEmpty(item.downPrice)
				&& !item.upPrice.equals("0") && !item.downPrice.equals("0");
	}

	/**
	 * Whether the best buy ("buy") or sell ("sell") price of the item is a market-price order.
	 */
	public static boolean isMarketBuySellPrice(STKItem item, String side) {
		if (item == null)
			return false;
		if ("buy".equals(side))
			return MarketPrice.equals(item.buy) || (item.buyPrice5 != null && item.buyPrice5.length > 0 && MarketPrice.equals(item.buyPrice5[0]));
		if ("sell".equals(side))
			return MarketPrice.equals(item.sell) || (item.sellPrice5 != null && item.sellPrice5.length > 0 && MarketPrice.equals(item.sellPrice5[0]));
		return false;
	}

	/**
	 * Warrants: the product types 07 (call warrant) and 08 (put warrant).
	 */
	public static boolean isWarrantItem(Context context, String type) {
		return "07".equals(type) || "08".equals(type);
	}

	/**
	 * TW futures and options show the pre-open (trial) price in deal before the market opens;
	 * such a price is sent with a leading "#".
	 */
	public static boolean isFuturesPreOpenPrice(String marketType, String deal) {
		return (isTWFutures(marketType) || isTWOption(marketType)) && deal != null && deal.startsWith("#");
	}
}

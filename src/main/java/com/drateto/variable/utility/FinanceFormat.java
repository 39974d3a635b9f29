package com.drateto.variable.utility;

import android.content.Context;
import android.text.TextUtils;

import com.drateto.variable.object.MarketType;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.SkinKey;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Display rules of prices and volumes.
 * <ul>
 * <li>Prices keep at most the decimals of their market (TW 2, China 2, Hong Kong 3, US and
 * overseas futures 4), without trailing zeros; no price shows "--".</li>
 * <li>Volumes get thousands separators; from 10 000 on they are shown in 萬 (10^4), from
 * 10^8 on in 億, with at most two decimals.</li>
 * <li>Overseas futures quoted in fractions (denominator such as 32) show
 * "whole@numerator|denominator" (see FractionItem).</li>
 * <li>A price above yesterday's close is in the rise colour, below in the fall colour, equal in
 * the flat colour.</li>
 * </ul>
 */
public class FinanceFormat {

	/** scale of the fixed-point longs of converLong/converString */
	private static final long FIXED_POINT = 10000L;

	private static int getPriceScale(String marketType) {
		if (MarketType.isHongKang(marketType))
			return 3;
		if (MarketType.isUSA(marketType) || MarketType.isOSF(marketType))
			return 4;
		return 2;
	}

	private static boolean isNumber(String value) {
		if (TextUtils.isEmpty(value))
			return false;
		try {
			new BigDecimal(value.trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * The price rounded (half up) to its market's decimals, without trailing zeros. "--" for an
	 * empty price; text that is no number (e.g. a flag price) is returned as it is.
	 */
	public static String formatPrice(String marketType, String price) {
		if (TextUtils.isEmpty(price))
			return "--";
		if (!isNumber(price))
			return price;
		BigDecimal value = new BigDecimal(price.trim()).setScale(getPriceScale(marketType), RoundingMode.HALF_UP);
		value = value.stripTrailingZeros();
		if (value.scale() < 0)
			value = value.setScale(0);
		return value.toPlainString();
	}

	/**
	 * The price rounded to its market's decimals: without trailing zeros when trimZero is set
	 * (as formatPrice, so every zero is "0"), else with all the market's decimals ("10.50").
	 */
	public static String formatPrice(String marketType, String price, boolean trimZero) {
		if (trimZero)
			return formatPrice(marketType, price);
		if (TextUtils.isEmpty(price))
			return "--";
		if (!isNumber(price))
			return price;
		return new BigDecimal(price.trim()).setScale(getPriceScale(marketType), RoundingMode.HALF_UP).toPlainString();
	}

	/**
	 * A best-five price: the market-price code shows as 市價, others as formatPrice.
	 * side is "buy", "sell", "oddbuy" or "oddsell".
	 */
	public static String formatPriceCheckMarketPrice(STKItem item, String price, String side) {
		if (MarketType.MarketPrice.equals(price))
			return "市價";
		return formatPrice(item == null ? null : item.marketType, price);
	}

	public static String formatPriceCheckMarketPrice(STKItem item, String price) {
		return formatPriceCheckMarketPrice(item, price, "");
	}

	/**
	 * Volume text: thousands separators below 10 000, then 萬 and 億 with at most two decimals;
	 * "--" when the volume is no number.
	 */
	public static String formatVolume(Context context, String marketType, String volume) {
		return CommonUtility.formatVolume(marketType, volume);
	}

	/**
	 * Divisor of a volume axis whose largest value is maxVolume: 1, 10^4 or 10^8.
	 */
	public static long formatVolumeUnit(String marketType, String maxVolume) {
		double max = isNumber(maxVolume) ? Math.abs(Double.parseDouble(maxVolume.trim())) : 0;
		if (max >= 100000000d)
			return 100000000L;
		if (max >= 10000d)
			return 10000L;
		return 1L;
	}

	/**
	 * Unit text matching formatVolumeUnit: "億", "萬" or "".
	 */
	public static String formatVolumeUnitText(Context context, String marketType, String maxVolume) {
		long unit = formatVolumeUnit(marketType, maxVolume);
		if (unit == 100000000L)
			return "億";
		if (unit == 10000L)
			return "萬";
		return "";
	}

	/**
	 * Tick size of a price level as on the Taiwan exchanges (0.01 below 10, 0.05 below 50,
	 * 0.1 below 100, 0.5 below 500, 1 below 1000, 5 from 1000 on): the room a chart leaves
	 * above and below a price.
	 */
	public static double getTopButtomInterval(double price) {
		double p = Math.abs(price);
		if (p < 10)
			return 0.01;
		if (p < 50)
			return 0.05;
		if (p < 100)
			return 0.1;
		if (p < 500)
			return 0.5;
		if (p < 1000)
			return 1;
		return 5;
	}

	/**
	 * 1 when deal is above yClose, -1 below, 0 equal or not comparable.
	 */
	public static int getUpDnPriceStatus(String deal, String yClose) {
		if (!isNumber(deal) || !isNumber(yClose))
			return 0;
		return Integer.signum(new BigDecimal(deal.trim()).compareTo(new BigDecimal(yClose.trim())));
	}

	/**
	 * Colour of a price against yesterday's close: rise, fall or flat colour of the skin.
	 */
	public static int getFinanceColor(String yClose, String price) {
		return colorOf(getUpDnPriceStatus(price, yClose));
	}

	public static int getFinanceColor(double yClose, double price) {
		return colorOf(Double.compare(price, yClose));
	}

	private static int colorOf(int status) {
		if (status > 0)
			return SkinUtility.getColor(SkinKey.ColorUp);
		if (status < 0)
			return SkinUtility.getColor(SkinKey.ColorDown);
		return SkinUtility.getColor(SkinKey.ColorFlap);
	}

	/**
	 * Whether a denominator calls for fractions, as CommonUtility.isShowFractionNumber.
	 */
	public static boolean isShowFractionNumber(String denominator) {
		return CommonUtility.isShowFractionNumber(denominator);
	}

	/**
	 * An overseas futures price in fractions, "whole@numerator|denominator" (only "whole" when
	 * there is no fraction part), when the denominator calls for fractions; else the price as it
	 * is. Negative prices keep their sign on the whole part.
	 */
	public static String formatOSFPrice(Context context, String price, String denominator) {
		if (!isNumber(price) || !isShowFractionNumber(denominator))
			return price;
		BigDecimal value = new BigDecimal(price.trim());
		boolean negative = value.signum() < 0;
		value = value.abs();
		BigDecimal whole = value.setScale(0, RoundingMode.DOWN);
		String numerator = getNumerator(value.toPlainString(), denominator);
		String result = whole.toPlainString();
		if (!numerator.equals("0"))
			result += "@" + numerator + "|" + denominator.trim();
		return negative ? "-" + result : result;
	}

	/**
	 * formatOSFPrice whose numerator is rounded to scale decimals (a negative scale keeps it as
	 * it is); an empty price gives defaultText when that is not null.
	 */
	public static String formatOSFPrice(Context context, String price, String denominator, int scale, String defaultText) {
		if (TextUtils.isEmpty(price) && defaultText != null)
			return defaultText;
		String result = formatOSFPrice(context, price, denominator);
		if (scale < 0 || result == null || !result.contains("@"))
			return result;
		FractionItemParts parts = new FractionItemParts(result);
		String up = new BigDecimal(parts.up).setScale(scale, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
		return parts.left + "@" + up + "|" + parts.down;
	}

	private static class FractionItemParts {
		final String left;
		final String up;
		final String down;

		FractionItemParts(String text) {
			int at = text.indexOf('@');
			int bar = text.indexOf('|');
			left = text.substring(0, at);
			up = text.substring(at + 1, bar);
			down = text.substring(bar + 1);
		}
	}

	/**
	 * Numerator of the fraction part of the price over the denominator (e.g. 105.5 over 32 gives
	 * "16"); at most four decimals.
	 */
	public static String getNumerator(String price, String denominator) {
		if (!isNumber(price) || !isNumber(denominator))
			return "0";
		BigDecimal value = new BigDecimal(price.trim()).abs();
		BigDecimal fraction = value.subtract(value.setScale(0, RoundingMode.DOWN));
		BigDecimal numerator = fraction.multiply(new BigDecimal(denominator.trim())).setScale(4, RoundingMode.HALF_UP).stripTrailingZeros();
		if (numerator.scale() < 0)
			numerator = numerator.setScale(0);
		return numerator.signum() == 0 ? "0" : numerator.toPlainString();
	}

	/**
	 * A decimal text as a fixed-point long of four decimals ("1.25" gives 12500); 0 for text
	 * that is no number.
	 */
	public static long converLong(String value) {
		if (!isNumber(value))
			return 0L;
		return new BigDecimal(value.trim()).multiply(BigDecimal.valueOf(FIXED_POINT)).setScale(0, RoundingMode.HALF_UP).longValue();
	}

	/**
	 * The decimal text of a fixed-point long of converLong, without trailing zeros.
	 */
	public static String converString(long value) {
		BigDecimal result = BigDecimal.valueOf(value).divide(BigDecimal.valueOf(FIXED_POINT)).stripTrailingZeros();
		if (result.scale() < 0)
			result = result.setScale(0);
		return result.toPlainString();
	}
}

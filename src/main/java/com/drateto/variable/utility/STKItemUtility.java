package com.drateto.variable.utility;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.FractionItem;
import com.drateto.variable.object.STKItem;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Properties;

/**
 * Helpers on quote records: copying and updating them, reading a field by its column key, and
 * the values computed from the quote (change, averages, outside volume, forecast volume).
 */
public class STKItemUtility {

	/** minutes of a Taiwan trading day (09:00 to 13:30) */
	private static final int TRADING_MINUTES = 270;
	private static final int OPEN_MINUTE = 9 * 60;

	/** column keys (without the STKITEM_ prefix) and the STKItem field they show */
	private static final HashMap<String, String> COLUMNS = new HashMap<String, String>();

	static {
		String[][] columns = {
				{"CODE", "code"}, {"NAME", "name"}, {"TYPE", "type"}, {"DATE", "date"},
				{"DEAL", "deal"}, {"YCLOSE", "yClose"}, {"OPEN", "open"}, {"HI", "hi"}, {"LOW", "low"},
				{"VOLUME", "volume"}, {"DEAL_VOLUME", "volume"}, {"STARTDAY", "startDay"},
				{"BUY", "buy"}, {"SELL", "sell"}, {"RANGE", "range"}, {"UPDN_PRICE", "upDnPrice"},
				{"UP_PRICE", "upPrice"}, {"DOWN_PRICE", "downPrice"}, {"FLAP", "flap"},
				{"C_BUY", "cBuy"}, {"C_SELL", "cSell"}, {"CB_VOLUME", "cBVolume"}, {"CS_VOLUME", "cSVolume"},
				{"INSIDE", "insideVolume"}, {"OUTSIDE", "outsideVolume"}, {"FORECAST", "forecast"},
				{"RECKON", "reckon"}, {"CAPITAL", "capital"}, {"NOFFSET", "nOffset"},
				{"ADV_PRICE", "advDeal"}, {"DEAL_ADV", "advDeal"}, {"BUY_ADV", "buyAdv"}, {"SELL_ADV", "sellAdv"},
				{"CURRENT_PRICE", "currentPrice"}, {"HOUR", "hour"}, {"MINUTE", "minute"}, {"SECOND", "second"},
				{"MONTH", "month"}, {"DAY", "day"},
				{"ODD_INTRA_DEAL", "oddIntraDeal"}, {"ODD_INTRA_UPDN_PRICE", "oddIntraUpDnPrice"},
				{"ODD_INTRA_RANGE", "oddIntraRange"}, {"ODD_INTRA_VOLUME", "oddIntraVolume"},
				{"ODD_INTRA_STARTDAY", "oddIntraStartDay"}, {"ODD_INTRA_SPREAD", "oddIntraSpread"},
				{"ODD_INTRA_SPREAD_RATE", "oddIntraSpreadRate"}, {"ODD_INTRA_DATE", "date"}};
		for (String[] column : columns)
			COLUMNS.put(column[0], column[1]);
	}

	/**
	 * The value of the item's field for a column key ("DEAL", "STKITEM_YCLOSE"...); the best
	 * five by "BUY_PRICE1".."SELL_VOLUM5"; null for an unknown key or a field not sent.
	 */
	public static String getSTKItemColumn(STKItem item, String key) {
		if (item == null || key == null)
			return null;
		String name = key.startsWith("STKITEM_") ? key.substring(8) : key;
		if (name.equals("YCLOSE_2"))
			name = "YCLOSE";
		String[] best = null;
		int index = -1;
		if (name.matches("(BUY|SELL)_(PRICE|VOLUM)[1-5]")) {
			boolean buy = name.startsWith("BUY");
			boolean price = name.contains("PRICE");
			best = buy ? (price ? item.buyPrice5 : item.buyVolume5) : (price ? item.sellPrice5 : item.sellVolume5);
			index = name.charAt(name.length() - 1) - '1';
			return best != null && index < best.length ? best[index] : null;
		}
		String field = COLUMNS.get(name);
		if (field == null)
			return null;
		try {
			Object value = STKItem.class.getField(field).get(item);
			return value == null ? null : value.toString();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Copies every field of src into dst (a full copy, empty fields included).
	 */
	public static void copyItem(STKItem dst, STKItem src) {
		if (dst == null || src == null)
			return;
		for (Field field : STKItem.class.getFields()) {
			if (Modifier.isStatic(field.getModifiers()))
				continue;
			try {
				field.set(dst, field.get(src));
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Copies the fields src carries (not null) into dst, as a push updates a quote. A dst with a code
	 * keeps it: an odd-lot quote (code.OD) is merged into its stock's entry.
	 */
	public static void updateItem(STKItem dst, STKItem src) {
		updateItem(dst, src, false);
	}

	/**
	 * updateItem; with calculate set, the change, range and flag are worked out again from the
	 * new deal and yesterday's close.
	 */
	public static void updateItem(STKItem dst, STKItem src, Boolean calculate) {
		if (dst == null || src == null)
			return;
		for (Field field : STKItem.class.getFields()) {
			if (Modifier.isStatic(field.getModifiers()))
				continue;
			try {
				Object value = field.get(src);
				if (value == null || (field.getName().equals("code") && dst.code != null))
					continue;
				if (field.getType() == boolean.class && !((Boolean) value))
					continue;
				field.set(dst, value);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		if (calculate != null && calculate)
			calDnUp(dst);
	}

	private static BigDecimal number(String value) {
		if (TextUtils.isEmpty(value))
			return null;
		try {
			return new BigDecimal(value.trim().replace(",", ""));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Change against yesterday's close: upDnPrice (absolute), range (percent, two decimals) and
	 * upDnFlag ("+", "-" or "=").
	 */
	public static void calDnUp(STKItem item) {
		BigDecimal deal = number(item.deal);
		BigDecimal yClose = number(item.yClose);
		if (deal == null || yClose == null || deal.signum() == 0)
			return;
		BigDecimal change = deal.subtract(yClose);
		item.upDnFlag = change.signum() > 0 ? "+" : (change.signum() < 0 ? "-" : "=");
		item.upDnPrice = change.abs().toPlainString();
		if (yClose.signum() != 0)
			item.range = change.abs().multiply(BigDecimal.valueOf(100)).divide(yClose, 2, RoundingMode.HALF_UP).toPlainString();
	}

	/**
	 * Average deal price of the day from the ticks (price at 3, tick volume at 6), two decimals,
	 * into advDeal; unchanged without ticks.
	 */
	public static void calAdveragePrice(STKItem item) {
		if (item.tick == null || item.tick.isEmpty())
			return;
		BigDecimal amount = BigDecimal.ZERO;
		BigDecimal volume = BigDecimal.ZERO;
		for (String[] tick : item.tick) {
			if (tick == null || tick.length <= 6)
				continue;
			BigDecimal price = number(tick[3]);
			BigDecimal vol = number(tick[6]);
			if (price == null || vol == null)
				continue;
			amount = amount.add(price.multiply(vol));
			volume = volume.add(vol);
		}
		if (volume.signum() > 0)
			item.advDeal = amount.divide(volume, 2, RoundingMode.HALF_UP).toPlainString();
	}

	private static String average(String total, String count) {
		BigDecimal t = number(total);
		BigDecimal c = number(count);
		if (t == null || c == null || c.signum() == 0)
			return null;
		return t.divide(c, 2, RoundingMode.HALF_UP).toPlainString();
	}

	/**
	 * Average volume per deal (volume over the deal count in sell), into advDeal; "--" for no
	 * deals.
	 */
	public static void calDealAdvantageValue(STKItem item) {
		String value = average(item.volume, item.sell);
		item.advDeal = value == null ? "--" : value;
	}

	/**
	 * Average volume per bid (bid volume cBVolume over bid count cBuy), into buyAdv; null when
	 * not known.
	 */
	public static void calBuyAdvantageValue(STKItem item) {
		item.buyAdv = average(item.cBVolume, item.cBuy);
	}

	/**
	 * Average volume per ask (cSVolume over cSell), into sellAdv.
	 */
	public static void calSellAdvantageValue(STKItem item) {
		item.sellAdv = average(item.cSVolume, item.cSell);
	}

	/**
	 * Outside (at the ask) volume: the day's volume less the inside volume.
	 */
	public static void calOutsideVol(STKItem item) {
		BigDecimal volume = number(item.volume);
		BigDecimal inside = number(item.insideVolume);
		if (volume == null || inside == null)
			return;
		item.outsideVolume = volume.subtract(inside).max(BigDecimal.ZERO).toPlainString();
	}

	/**
	 * Forecast volume of the day: the volume so far scaled from the minutes traded (by the quote's
	 * time, else the phone's time corrected by CommonInfo.margin) to the whole trading day
	 * (09:00-13:30); after the close the volume itself.
	 */
	public static void calForecastValue(Context context, STKItem item) {
		BigDecimal volume = number(item.volume);
		if (volume == null)
			return;
		int minute;
		BigDecimal hour = number(item.hour);
		BigDecimal min = number(item.minute);
		if (hour != null && min != null) {
			minute = hour.intValue() * 60 + min.intValue();
		} else {
			Calendar now = Calendar.getInstance();
			now.setTimeInMillis(System.currentTimeMillis() + CommonInfo.margin);
			minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		}
		int elapsed = minute - OPEN_MINUTE + 1;
		if (elapsed >= TRADING_MINUTES || elapsed <= 0) {
			item.forecast = volume.toPlainString();
			return;
		}
		item.forecast = volume.multiply(BigDecimal.valueOf(TRADING_MINUTES))
				.divide(BigDecimal.valueOf(elapsed), 0, RoundingMode.HALF_UP).toPlainString();
	}

	/**
	 * A price in fractions, "whole@numerator|denominator", as a decimal text; other text as it is.
	 */
	public static String convertFractionFormat(Bundle specialTag, String value) {
		if (value == null || !value.contains("@") || !value.contains("|"))
			return value;
		FractionItem fraction = new FractionItem(value);
		BigDecimal whole = number(fraction.left);
		BigDecimal up = number(fraction.up);
		BigDecimal down = number(fraction.down);
		if (whole == null || up == null || down == null || down.signum() == 0)
			return value;
		BigDecimal part = up.divide(down, 8, RoundingMode.HALF_UP);
		BigDecimal result = whole.signum() < 0 || fraction.left.startsWith("-") ? whole.subtract(part) : whole.add(part);
		return result.stripTrailingZeros().toPlainString();
	}

	/**
	 * The column value of the item split into whole part and fraction (by its denominator cBuy).
	 */
	public static FractionItem getFractionInfo(String key, STKItem item) {
		String value = getSTKItemColumn(item, key);
		return new FractionItem(FinanceFormat.formatOSFPrice(null, value, item.cBuy));
	}

	/**
	 * Colour of the price against yesterday's close, as FinanceFormat.getFinanceColor.
	 */
	public static int getFinanceColor(String yClose, String price) {
		return FinanceFormat.getFinanceColor(yClose, price);
	}

	public static String readString(byte[] data) {
		return CommonUtility.readString(data);
	}

	private static String columnKey(int listType) {
		return CommonInfo.prodID + "_CustomColumnV3_" + listType;
	}

	/**
	 * Column keys of a quote list (0 the custom list, 4 the special list, 5 the odd-lot list):
	 * the ones the user saved (as FinanceListColumnSetting saves them: indexes into
	 * FINANCE_LIST_MANAGER_DEFAULT_COLUMN_SORT of the messages), else FINANCE_LIST_MANAGER_DEFAULT_COLUMN
	 * (with "_&lt;listType&gt;" for lists other than 0).
	 */
	public static String[] getCustomColumnNameV3(Context context, int listType) {
		String saved = DBUtility.loadData(context, columnKey(listType));
		Properties messages = CommonUtility.getMessageProperties(context);
		if (!TextUtils.isEmpty(saved)) {
			String[] sortKeys = messages.getProperty("FINANCE_LIST_MANAGER_DEFAULT_COLUMN_SORT", "").split(",");
			String[] keys = saved.split(",");
			for (int i = 0; i < keys.length; i++)
				keys[i] = sortKeys[Integer.parseInt(keys[i])];
			return keys;
		}
		String columns = listType == 0 ? null : messages.getProperty("FINANCE_LIST_MANAGER_DEFAULT_COLUMN_" + listType);
		if (TextUtils.isEmpty(columns))
			columns = messages.getProperty("FINANCE_LIST_MANAGER_DEFAULT_COLUMN", "");
		return columns.split(",");
	}

	/**
	 * Saves the user's column keys (comma separated) of a quote list.
	 */
	public static void saveCustomColumnV3(Context context, int listType, String columns) {
		DBUtility.saveData(context, columnKey(listType), columns);
	}
}

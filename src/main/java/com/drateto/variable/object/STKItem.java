package com.drateto.variable.object;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One product's quote as the parsers fill it and the screens read it. Prices and volumes are
 * kept as the server's text; a field the server did not send stays null.
 */
public class STKItem implements Parcelable {

	/** id code suffixes of overseas futures and options, as listed for containIdCode */
	public static final String OSF_CODE = ".IF;.IO";

	/** separator of the fields in getSimpleString */
	private static final String SIMPLE_SEPARATOR = "\u001F";

	public String marketType;
	public String code;
	public String name;
	/** The name in two lines (line 1, line 2), where the product has one. */
	public String[] name2;
	public String type;
	public String itemCode;
	public String error;
	public String deal;
	public String yClose;
	public String open;
	public String hi;
	public String low;
	public String upPrice;
	public String downPrice;
	public String upDnFlag;
	public String upDnPrice;
	public String range;
	public String flap;
	public String cBuy;
	public String cSell;
	public String buy;
	public String sell;
	public String volume;
	public String unit;
	public String minVolume;
	public String classes;
	public String productStatus;
	public String productMessage;
	public String startDay;
	public String date;
	public String year;
	public String month;
	public String day;
	public String hour;
	public String minute;
	public String second;
	public String insideVolume;
	public String outsideVolume;
	public String cBVolume;
	public String cSVolume;
	public String buyVolumeTotal;
	public String sellVolumeTotal;
	public String advDeal;
	public String buyAdv;
	public String sellAdv;
	public String futureDV;
	public String forecast;
	public String reckon;
	public String currentPrice;
	public String yesterdayReceive;
	public String capital;
	public String ioDishFlag;
	public String resumeDealDataTime;
	public String alarmProductExplain;
	public String currencyCode;
	public String currencyName;
	public String oddIntraDeal;
	public String oddIntraBuy;
	public String oddIntraSell;
	public String oddIntraUpDnFlag;
	public String oddIntraUpDnPrice;
	public String oddIntraRange;
	public String oddIntraFlap;
	public String oddIntraProductStatus;
	public String oddIntraSpread;
	public String oddIntraSpreadRate;
	public String oddIntraSpreadFlag;
	public String oddIntraStartDay;
	public String oddIntraVolume;
	public String oddIntraHi;
	public String oddIntraLow;
	public String oddIntraOpen;
	public String oddIntraAdvDeal;
	public String oddIntraHour;
	public String oddIntraMinute;
	public String oddIntraSecond;
	public String oddIntraIoDishFlag;
	public String oddIntraInsideVolume;
	public String oddIntraOutsideVolume;
	/** best five, index 0 the best */
	public String[] buyPrice5;
	public String[] buyVolume5;
	public String[] sellPrice5;
	public String[] sellVolume5;
	/** minute ticks, one String[] per minute */
	public ArrayList<String[]> tick;
	public ArrayList<String[]> oddIntraTick;
	public boolean isQuoteRestricted;
	public boolean isDelayTagShown;
	public boolean soundOn;
	public boolean productNameSoundFileExist;
	public boolean flexFlag;
	/** tags the server adds to the product (I_1 trading id, I_E0.. overseas futures flags) */
	public Bundle specialTag;
	/** names of the fields the last push changed */
	public HashMap<String, String> pushFlag;
	/** emerging-market (興櫃) recommending securities firms, each {id, name} */
	public String[][] emergingRecommendSecurities;
	/** offset (平倉) volume, as text */
	public String nOffset;

	public STKItem() {
	}

	protected STKItem(Parcel in) {
		marketType = in.readString();
		code = in.readString();
		name = in.readString();
		name2 = in.createStringArray();
		type = in.readString();
		itemCode = in.readString();
		error = in.readString();
		deal = in.readString();
		yClose = in.readString();
		open = in.readString();
		hi = in.readString();
		low = in.readString();
		upPrice = in.readString();
		downPrice = in.readString();
		upDnFlag = in.readString();
		upDnPrice = in.readString();
		range = in.readString();
		flap = in.readString();
		cBuy = in.readString();
		cSell = in.readString();
		buy = in.readString();
		sell = in.readString();
		volume = in.readString();
		unit = in.readString();
		minVolume = in.readString();
		classes = in.readString();
		productStatus = in.readString();
		productMessage = in.readString();
		startDay = in.readString();
		date = in.readString();
		year = in.readString();
		month = in.readString();
		day = in.readString();
		hour = in.readString();
		minute = in.readString();
		second = in.readString();
		insideVolume = in.readString();
		outsideVolume = in.readString();
		cBVolume = in.readString();
		cSVolume = in.readString();
		buyVolumeTotal = in.readString();
		sellVolumeTotal = in.readString();
		advDeal = in.readString();
		buyAdv = in.readString();
		sellAdv = in.readString();
		futureDV = in.readString();
		forecast = in.readString();
		reckon = in.readString();
		currentPrice = in.readString();
		yesterdayReceive = in.readString();
		capital = in.readString();
		ioDishFlag = in.readString();
		resumeDealDataTime = in.readString();
		alarmProductExplain = in.readString();
		currencyCode = in.readString();
		currencyName = in.readString();
		oddIntraDeal = in.readString();
		oddIntraBuy = in.readString();
		oddIntraSell = in.readString();
		oddIntraUpDnFlag = in.readString();
		oddIntraUpDnPrice = in.readString();
		oddIntraRange = in.readString();
		oddIntraFlap = in.readString();
		oddIntraProductStatus = in.readString();
		oddIntraSpread = in.readString();
		oddIntraSpreadRate = in.readString();
		oddIntraSpreadFlag = in.readString();
		oddIntraStartDay = in.readString();
		oddIntraVolume = in.readString();
		oddIntraHi = in.readString();
		oddIntraLow = in.readString();
		oddIntraOpen = in.readString();
		oddIntraAdvDeal = in.readString();
		oddIntraHour = in.readString();
		oddIntraMinute = in.readString();
		oddIntraSecond = in.readString();
		oddIntraIoDishFlag = in.readString();
		oddIntraInsideVolume = in.readString();
		oddIntraOutsideVolume = in.readString();
		buyPrice5 = in.createStringArray();
		buyVolume5 = in.createStringArray();
		sellPrice5 = in.createStringArray();
		sellVolume5 = in.createStringArray();
		tick = readTicks(in);
		oddIntraTick = readTicks(in);
		isQuoteRestricted = in.readByte() != 0;
		isDelayTagShown = in.readByte() != 0;
		soundOn = in.readByte() != 0;
		productNameSoundFileExist = in.readByte() != 0;
		flexFlag = in.readByte() != 0;
		specialTag = in.readBundle(getClass().getClassLoader());
		@SuppressWarnings("unchecked")
		HashMap<String, String> flags = (HashMap<String, String>) in.readSerializable();
		pushFlag = flags;
		emergingRecommendSecurities = readTable(in);
		nOffset = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(marketType);
		dest.writeString(code);
		dest.writeString(name);
		dest.writeStringArray(name2);
		dest.writeString(type);
		dest.writeString(itemCode);
		dest.writeString(error);
		dest.writeString(deal);
		dest.writeString(yClose);
		dest.writeString(open);
		dest.writeString(hi);
		dest.writeString(low);
		dest.writeString(upPrice);
		dest.writeString(downPrice);
		dest.writeString(upDnFlag);
		dest.writeString(upDnPrice);
		dest.writeString(range);
		dest.writeString(flap);
		dest.writeString(cBuy);
		dest.writeString(cSell);
		dest.writeString(buy);
		dest.writeString(sell);
		dest.writeString(volume);
		dest.writeString(unit);
		dest.writeString(minVolume);
		dest.writeString(classes);
		dest.writeString(productStatus);
		dest.writeString(productMessage);
		dest.writeString(startDay);
		dest.writeString(date);
		dest.writeString(year);
		dest.writeString(month);
		dest.writeString(day);
		dest.writeString(hour);
		dest.writeString(minute);
		dest.writeString(second);
		dest.writeString(insideVolume);
		dest.writeString(outsideVolume);
		dest.writeString(cBVolume);
		dest.writeString(cSVolume);
		dest.writeString(buyVolumeTotal);
		dest.writeString(sellVolumeTotal);
		dest.writeString(advDeal);
		dest.writeString(buyAdv);
		dest.writeString(sellAdv);
		dest.writeString(futureDV);
		dest.writeString(forecast);
		dest.writeString(reckon);
		dest.writeString(currentPrice);
		dest.writeString(yesterdayReceive);
		dest.writeString(capital);
		dest.writeString(ioDishFlag);
		dest.writeString(resumeDealDataTime);
		dest.writeString(alarmProductExplain);
		dest.writeString(currencyCode);
		dest.writeString(currencyName);
		dest.writeString(oddIntraDeal);
		dest.writeString(oddIntraBuy);
		dest.writeString(oddIntraSell);
		dest.writeString(oddIntraUpDnFlag);
		dest.writeString(oddIntraUpDnPrice);
		dest.writeString(oddIntraRange);
		dest.writeString(oddIntraFlap);
		dest.writeString(oddIntraProductStatus);
		dest.writeString(oddIntraSpread);
		dest.writeString(oddIntraSpreadRate);
		dest.writeString(oddIntraSpreadFlag);
		dest.writeString(oddIntraStartDay);
		dest.writeString(oddIntraVolume);
		dest.writeString(oddIntraHi);
		dest.writeString(oddIntraLow);
		dest.writeString(oddIntraOpen);
		dest.writeString(oddIntraAdvDeal);
		dest.writeString(oddIntraHour);
		dest.writeString(oddIntraMinute);
		dest.writeString(oddIntraSecond);
		dest.writeString(oddIntraIoDishFlag);
		dest.writeString(oddIntraInsideVolume);
		dest.writeString(oddIntraOutsideVolume);
		dest.writeStringArray(buyPrice5);
		dest.writeStringArray(buyVolume5);
		dest.writeStringArray(sellPrice5);
		dest.writeStringArray(sellVolume5);
		writeTicks(dest, tick);
		writeTicks(dest, oddIntraTick);
		dest.writeByte((byte) (isQuoteRestricted ? 1 : 0));
		dest.writeByte((byte) (isDelayTagShown ? 1 : 0));
		dest.writeByte((byte) (soundOn ? 1 : 0));
		dest.writeByte((byte) (productNameSoundFileExist ? 1 : 0));
		dest.writeByte((byte) (flexFlag ? 1 : 0));
		dest.writeBundle(specialTag);
		dest.writeSerializable(pushFlag);
		writeTable(dest, emergingRecommendSecurities);
		dest.writeString(nOffset);
	}

	private static ArrayList<String[]> readTicks(Parcel in) {
		int size = in.readInt();
		if (size < 0)
			return null;
		ArrayList<String[]> list = new ArrayList<String[]>(size);
		for (int i = 0; i < size; i++)
			list.add(in.createStringArray());
		return list;
	}

	private static void writeTicks(Parcel dest, ArrayList<String[]> list) {
		if (list == null) {
			dest.writeInt(-1);
			return;
		}
		dest.writeInt(list.size());
		for (String[] row : list)
			dest.writeStringArray(row);
	}

	private static String[][] readTable(Parcel in) {
		int size = in.readInt();
		if (size < 0)
			return null;
		String[][] table = new String[size][];
		for (int i = 0; i < size; i++)
			table[i] = in.createStringArray();
		return table;
	}

	private static void writeTable(Parcel dest, String[][] table) {
		if (table == null) {
			dest.writeInt(-1);
			return;
		}
		dest.writeInt(table.length);
		for (String[] row : table)
			dest.writeStringArray(row);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<STKItem> CREATOR = new Creator<STKItem>() {
		@Override
		public STKItem createFromParcel(Parcel in) {
			return new STKItem(in);
		}

		@Override
		public STKItem[] newArray(int size) {
			return new STKItem[size];
		}
	};

	/**
	 * The fields that identify the product (code, name, market, type, unit, yesterday's close,
	 * limits), for saving a screen's state; simpleStringToSTKItem reads it back.
	 */
	public String getSimpleString() {
		String[] values = {code, name, marketType, type, unit, yClose, upPrice, downPrice, name2 == null ? null : TextUtils.join("\n", name2), itemCode, cBuy, cSell};
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0)
				sb.append(SIMPLE_SEPARATOR);
			if (values[i] != null)
				sb.append(values[i]);
		}
		return sb.toString();
	}

	/**
	 * The item that getSimpleString wrote; null for a null or empty string. Empty fields stay null.
	 */
	public static STKItem simpleStringToSTKItem(String simple) {
		if (TextUtils.isEmpty(simple))
			return null;
		String[] v = simple.split(SIMPLE_SEPARATOR, -1);
		STKItem item = new STKItem();
		item.code = field(v, 0);
		item.name = field(v, 1);
		item.marketType = field(v, 2);
		item.type = field(v, 3);
		item.unit = field(v, 4);
		item.yClose = field(v, 5);
		item.upPrice = field(v, 6);
		item.downPrice = field(v, 7);
		item.name2 = field(v, 8) == null ? null : field(v, 8).split("\n", -1);
		item.itemCode = field(v, 9);
		item.cBuy = field(v, 10);
		item.cSell = field(v, 11);
		return item;
	}

	private static String field(String[] values, int index) {
		return index < values.length && values[index].length() > 0 ? values[index] : null;
	}

	/**
	 * "code,name,marketType,type" of the product.
	 */
	public String toSTKString() {
		return code + "," + name + "," + marketType + "," + type;
	}

	/**
	 * The product id used in orders: the I_1 tag when the server sent one, else the code.
	 */
	public String getTradingIDCode() {
		if (specialTag != null && !TextUtils.isEmpty(specialTag.getString("I_1")))
			return specialTag.getString("I_1");
		return code;
	}

	public boolean hasBuyPrice5() {
		return hasPrice(buyPrice5);
	}

	public boolean hasSellPrice5() {
		return hasPrice(sellPrice5);
	}

	private static boolean hasPrice(String[] prices) {
		if (prices == null)
			return false;
		for (String price : prices) {
			if (!TextUtils.isEmpty(price) && !price.equals("0") && !price.equals("--"))
				return true;
		}
		return false;
	}

	private String getTag(String key) {
		if (specialTag == null)
			return null;
		Object value = specialTag.get(key);
		return value == null ? null : value.toString();
	}

	/**
	 * Overseas futures: day trading is allowed unless the I_E1 tag is "N".
	 */
	public boolean isOsfDayTrade() {
		return !"N".equals(getTag("I_E1"));
	}

	/**
	 * Overseas futures: the product can be traded unless the I_E0 tag is "N".
	 */
	public boolean isOsfCanBeTraded() {
		return !"N".equals(getTag("I_E0"));
	}

	/**
	 * {flag, text} of the product's trading state (I_E0 tag).
	 */
	public String[] getOsfTradeMessage() {
		String flag = getTag("I_E0");
		if ("N".equals(flag))
			return new String[]{flag, "不可交易！"};
		return new String[]{flag == null ? "" : flag, ""};
	}

	/** overseas futures and options (market 10) */
	public static boolean isOverseasItem(STKItem item) {
		return item != null && MarketType.isOSF(item.marketType);
	}

	/** overseas option: an overseas item whose id code carries the option suffix .IO */
	public static boolean isOSOption(STKItem item) {
		return isOverseasItem(item) && item.itemCode != null && item.itemCode.contains(".IO");
	}

	public static boolean isHkItem(STKItem item) {
		return item != null && MarketType.isHongKang(item.marketType);
	}

	public static boolean isUSItem(STKItem item) {
		return item != null && MarketType.isUSA(item.marketType);
	}

	public static boolean isChinaItem(STKItem item) {
		return item != null && MarketType.isChina(item.marketType);
	}

	public static boolean isTWOption(STKItem item) {
		return item != null && MarketType.isTWOption(item.marketType);
	}

	public static boolean isTWFutures(STKItem item) {
		return item != null && MarketType.isTWFutures(item.marketType);
	}
}

package com.drateto.variable.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * An option chain of one month: the underlying (target), the strike prices, the call and put
 * codes of each strike, and the option quotes by code.
 */
public class OptionData implements Parcelable {
	/** true while the market is in trial matching before the open */
	public boolean beforeMatch;

	private STKItem target;
	private String[] monthList;
	private String currentMonth;
	private String[] exercisePriceList;
	private String[] callCodes;
	private String[] putCodes;
	private int count;
	/** option quotes by code, in the order they were set */
	private final LinkedHashMap<String, STKItem> optionList = new LinkedHashMap<String, STKItem>();
	/** code of each list position (calls at even, puts at odd positions) */
	private final HashMap<Integer, String> optionPosition = new HashMap<Integer, String>();
	/** strike row of each call code */
	private final HashMap<String, Integer> callPosition = new HashMap<String, Integer>();
	/** strike row of each put code */
	private final HashMap<String, Integer> putPosition = new HashMap<String, Integer>();

	public OptionData() {
	}

	@SuppressWarnings("unchecked")
	protected OptionData(Parcel in) {
		ClassLoader loader = OptionData.class.getClassLoader();
		beforeMatch = in.readByte() != 0;
		target = in.readParcelable(loader);
		monthList = in.createStringArray();
		currentMonth = in.readString();
		exercisePriceList = in.createStringArray();
		callCodes = in.createStringArray();
		putCodes = in.createStringArray();
		count = in.readInt();
		int size = in.readInt();
		for (int i = 0; i < size; i++) {
			String code = in.readString();
			optionList.put(code, (STKItem) in.readParcelable(loader));
		}
		optionPosition.putAll((HashMap<Integer, String>) in.readSerializable());
		callPosition.putAll((HashMap<String, Integer>) in.readSerializable());
		putPosition.putAll((HashMap<String, Integer>) in.readSerializable());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte((byte) (beforeMatch ? 1 : 0));
		dest.writeParcelable(target, flags);
		dest.writeStringArray(monthList);
		dest.writeString(currentMonth);
		dest.writeStringArray(exercisePriceList);
		dest.writeStringArray(callCodes);
		dest.writeStringArray(putCodes);
		dest.writeInt(count);
		dest.writeInt(optionList.size());
		for (java.util.Map.Entry<String, STKItem> entry : optionList.entrySet()) {
			dest.writeString(entry.getKey());
			dest.writeParcelable(entry.getValue(), flags);
		}
		dest.writeSerializable(optionPosition);
		dest.writeSerializable(callPosition);
		dest.writeSerializable(putPosition);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<OptionData> CREATOR = new Creator<OptionData>() {
		@Override
		public OptionData createFromParcel(Parcel in) {
			return new OptionData(in);
		}

		@Override
		public OptionData[] newArray(int size) {
			return new OptionData[size];
		}
	};

	public STKItem getTarget() {
		return target;
	}

	public void setTarget(STKItem target) {
		this.target = target;
	}

	public String[] getMonthList() {
		return monthList;
	}

	public void setMonthList(String[] monthList) {
		this.monthList = monthList;
	}

	public String getCurrentMonth() {
		return currentMonth;
	}

	public void setCurrentMonth(String currentMonth) {
		this.currentMonth = currentMonth;
	}

	public String[] getExercisePriceList() {
		return exercisePriceList;
	}

	public void setExercisePriceList(String[] exercisePriceList) {
		this.exercisePriceList = exercisePriceList;
	}

	public String[] getCallCodes() {
		return callCodes;
	}

	public void setCallCodes(String[] callCodes) {
		this.callCodes = callCodes;
	}

	public String[] getPutCodes() {
		return putCodes;
	}

	public void setPutCodes(String[] putCodes) {
		this.putCodes = putCodes;
	}

	/** number of strike rows */
	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public LinkedHashMap<String, STKItem> getOptionList() {
		return optionList;
	}

	public STKItem getOptionById(String code) {
		return optionList.get(code);
	}

	public void setOptionById(String code, STKItem item) {
		optionList.put(code, item);
	}

	public String getOptionCodeByPosition(int position) {
		return optionPosition.get(position);
	}

	public void setOptionPosition(int position, String code) {
		optionPosition.put(position, code);
	}

	/** strike row of the call code, -1 when it is no call of this chain */
	public int getCallPositionByCode(String code) {
		Integer position = callPosition.get(code);
		return position == null ? -1 : position;
	}

	public void setCallPositionByCode(String code, int position) {
		callPosition.put(code, position);
	}

	/** strike row of the put code, -1 when it is no put of this chain */
	public int getPutPositionByCode(String code) {
		Integer position = putPosition.get(code);
		return position == null ? -1 : position;
	}

	public void setPutPositionByCode(String code, int position) {
		putPosition.put(code, position);
	}
}

package com.drateto.variable.object;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * An option chain of one month: the underlying (target), the strike prices, the call and put
 * codes of each strike, and the option quotes by code.
 */
public class OptionData {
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

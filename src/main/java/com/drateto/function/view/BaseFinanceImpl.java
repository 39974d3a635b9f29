/*
 * Base for finance list views, holding shared state: the activity, the group id and codes, the
 * list-mode flags and the flashing-item-name setting. myStockList and customList are kept
 * exclusive, since switching either on clears the other, and setIsCustom goes through the same
 * rule. initData reads the flashing setting, preferring a stored value over the configured
 * default.
 */
package com.drateto.function.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;

/**
 * 行情類別主介面
 */
public abstract class BaseFinanceImpl implements FinanceImpl {
	protected Activity activity;
	protected String gid;
	protected View view;

	protected boolean oddFinanceList, myStockList, customList, extraGroupList,
			specialMode;

	protected FinanceEventImpl financeEvent;

	protected String[] groupCodes;

	protected boolean flashingItemNameEnabled = false;

	protected boolean initialized = false;

	/**
	 * Returns the index of the first "MyStock" entry in groupCodes, or -1 when the codes are unset
	 * or contain none.
	 */
	protected int findMyStockIndex() {

		if (groupCodes == null) {
			return -1;
		}
		for (int i = 0, count = groupCodes.length; i < count; i++) {
			if ("MyStock".equals(groupCodes[i])) {
				return i;
			}
		}

		return -1;
	}

	@Override
	public boolean changeGroup(int index) {
		return false;
	}

	@Override
	public View getView() {
		return view;
	}

	@Override
	public void initData(Activity activity, Bundle bundle) {
		this.activity = activity;

		// Stored setting wins; otherwise fall back to the configured default
		String flashingItemNameSettingValue = DBUtility.loadData(activity,
				"FlashingItemNameSetting");
		// Any failure while reading or parsing turns the feature off; any value other than "true",
		// ignoring case, also parses as false.
		try {
			if (TextUtils.isEmpty(flashingItemNameSettingValue)) {
				flashingItemNameEnabled = Boolean.parseBoolean(CommonUtility
						.getConfigProperties(activity)
						.getProperty(
								"SYSTEM_SETTING_DEFAULT_FLASHINGITEMNAMESETTING",
								"false").trim());
			} else {
				flashingItemNameEnabled = Boolean
						.parseBoolean(flashingItemNameSettingValue);
			}

		} catch (Exception e) {
			flashingItemNameEnabled = false;
		}

	}

	@Override
	public boolean isCustomList() {
		return customList;
	}

	@Override
	public boolean isMyStockList() {
		return myStockList;
	}

	@Override
	public boolean isOddFinanceList() {
		return oddFinanceList;
	}

	@Override
	public void setCustomList(boolean isCustom) {
		customList = isCustom;
		// Turning custom on clears my-stock; turning it off leaves my-stock unchanged.
		if (customList && myStockList) {
			myStockList = false;
		}
	}

	@Override
	public void setExtraGroupList(boolean isExtraGroup) {
		extraGroupList = isExtraGroup;
	}

	@Override
	public void setFinanceEvent(FinanceEventImpl financeEvent) {
		this.financeEvent = financeEvent;
	}

	@Override
	public void setGid(String gid, String[] codes) {
		this.gid = gid;
		// The caller's array is stored as given, so findMyStockIndex sees it as it is then.
		groupCodes = codes;
	}

	@Override
	public void setIsCustom(boolean isCustom) {
		setCustomList(isCustom);
	}

	@Override
	public void setMyStockList(boolean isMyStock) {
		myStockList = isMyStock;
		if (myStockList && customList) {
			customList = false;
		}
	}

	@Override
	public void setOddFinanceList(boolean isOddFinance) {
		oddFinanceList = isOddFinance;
	}

	@Override
	public void setOriginalPositionList(String[] originalPositions) {

	}

	@Override
	public void setSpecialMode(boolean isSpecial) {
		specialMode = isSpecial;
	}

	@Override
	public void setTitleStatus(String status) {

	}

}

/*
 * Implements the watchlist helper interface by forwarding each call to the matching static method
 * of CustomStockUtilityV3, so all data and storage work happens there. The constructor registers
 * the helper as that utility's event listener. Through that registration it receives custom
 * events; only "updateAndSaveData" is acted on, and it hands the bundle's memory and original
 * strings to BehaviorUtility. The Context arguments are passed through, and the fields set in the
 * constructor are not used by these methods.
 */
package com.drateto.function.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.portfolio.CustomStockData;
import com.drateto.variable.object.portfolio.CustomStockUtilityV3;
import com.drateto.variable.object.portfolio.IPortfolioHelper;
import com.drateto.variable.object.portfolio.OnEventListener;

import java.util.ArrayList;

/**
 * 自選股Helper
 * 
 *
 */
public class PortfolioHelper implements IPortfolioHelper, OnEventListener {
	
	protected Context context;
	protected IFunction function;
	
	public PortfolioHelper(Context context, IFunction function) {
		this.context = context;
		this.function = function;
		// Registration happens on every construction, so each helper instance gets the utility's
		// events from then on.
		CustomStockUtilityV3.register(this);
	}

	/**
	 * addSTKCode is a comma-separated list of stock codes, and tabId is the function code; the
	 * utility's result string is returned as is.
	 */
	@Override
	public String addSTK(Context context, String addSTKCode /*
															 * String 逗號分隔股票字串eg:1101,2002,2097,3308,3481
															 */, String tabId /* String 功能代號 */) {
		return CustomStockUtilityV3.addSTK(context, addSTKCode, tabId);
	}

	@Override
	public int checkCustomListData(Context context, String tabID, String mainCategory) {
		return CustomStockUtilityV3.checkCustomListData(context, tabID, mainCategory);
	}

	@Override
	public boolean checkGroup(Context context, String code) {
		return CustomStockUtilityV3.checkGroup(context, code);
	}

	@Override
	public void clearCustomStockData(Context context) {
		CustomStockUtilityV3.clearCustomStockData(context);
	}

	@Override
	public void deleteData(Context context) {
		// Forwards to the utility's capitalised DeleteData.
		CustomStockUtilityV3.DeleteData(context);
	}

	@Override
	public String getDratetoGroupStocks(Context context, String groups, String countType){
		return CustomStockUtilityV3.getDratetoGroupStocks(context, groups, countType);
	}

	/**
	 * delStkCode is a comma-separated list of the codes to remove from tab tabId.
	 */
	@Override
	public String editSTK(Context context, String delStkCode /*
															 * String 逗號分隔股票字串delStkCode:2097,3308,3481
															 */, String tabId) {
		return CustomStockUtilityV3.editSTK(context, delStkCode, tabId);
	}

	/**
	 * This overload passes the script source and main key; the one-argument overload further down
	 * calls the utility without them.
	 */
	@Override
	public Bundle getCustomList(Context context, String scriptSrcName, String scriptMainKey) {
		return CustomStockUtilityV3.getCustomList(context, scriptSrcName, scriptMainKey);
	}

	@Override
	public int getCustomListSize(String secondaryKey) {
		return CustomStockUtilityV3.getCustomListSize(secondaryKey);
	}

	@Override
	public CustomStockData getCustomStockData(Context context) {
		return CustomStockUtilityV3.getCustomStockData(context);
	}

	@Override
	public String getDelStock(Context context, String delSTKCode, String tabId) {
		return CustomStockUtilityV3.getDelStock(context, delSTKCode, tabId);
	}

	@Override
	public ArrayList<String> getGroupCodeList(Context context) {
		return CustomStockUtilityV3.getGroupCodeList(context);
	}

	@Override
	public int getMtkGroupCount() {
		return CustomStockUtilityV3.getMtkGroupCount();
	}

	@Override
	public int getSecuritiesGroupCount() {
		return CustomStockUtilityV3.getSecuritiesGroupCount();
	}

	@Override
	public String[] getStockCodeArray(Context context, String groupId) {
		return CustomStockUtilityV3.getStockCodeArray(context, groupId);
	}

	@Override
	public boolean isEditMtkGroupName(Context context) {
		return CustomStockUtilityV3.isEditMtkGroupName(context);
	}

	@Override
	public boolean isGroupNameEmpty(Context context) {
		return CustomStockUtilityV3.isGroupNameEmpty(context);
	}

	@Override
	public boolean isDratetoGroup(String path) {
		return CustomStockUtilityV3.isDratetoGroup(path);
	}

	@Override
	public CustomStockData loadCustomData(Context context) {
		// Maps to the capitalised LoadCustomData; setCustomStockData and getCustomStockData reach
		// the same utility.
		return CustomStockUtilityV3.LoadCustomData(context);
	}

	@Override
	public void onCustomEvent(Context context, String eventType, Bundle Params, Object paramsTypeObject) {
		// Any other event type is ignored.
		if (eventType.equals("updateAndSaveData")) {
			String memory = "";
			String org = "";
			// A null bundle or a missing key leaves both values as "". For example,
			// GSTK.MEMORY="A" with no GSTK.ORG gives memory "A" and org "".
			if (Params != null) {
				memory = Params.getString("GSTK.MEMORY", "");
				org = Params.getString("GSTK.ORG", "");
				if (!Params.getString("GSTK.MEMORY", "").equals("")) {
					memory = Params.getString("GSTK.MEMORY");
				}
				if (!Params.getString("GSTK.ORG", "").equals("")) {
					org = Params.getString("GSTK.ORG");
				}
			}
			// Runs even when both strings are empty, so BehaviorUtility always receives the update
			// call for this event.
			BehaviorUtility.getInstance().updateCustomStockData(memory, org);
		}
	}

	@Override
	public void saveCustomData(Context context, String key, String code, String name) {
		// Saves one entry under key with its code and name. The overload at the end saves a whole
		// CustomStockData object instead.
		CustomStockUtilityV3.SaveCustomData(context, key, code, name);
	}

	@Override
	public void setCustomStockData(CustomStockData data) {
		CustomStockUtilityV3.setCustomStockData(data);
	}

	@Override
	public void setupDefaultCustomData(Activity activity) {
		// The default watchlist is loaded with the Activity itself rather than a plain Context.
		CustomStockUtilityV3.loadDefaultCustomData(activity);
	}

	@Override
	public void updateAndSaveData(Context context, String scriptSrcName, String scriptMainKey, String workVal) {
		CustomStockUtilityV3.updateAndSaveData(context, scriptSrcName, scriptMainKey, workVal);
	}

	@Override
	public Bundle getCustomList(Context context) {
		return CustomStockUtilityV3.getCustomList(context);
	}

	@Override
	public String getDelStock(Context context, String delSTKCode) {
		// Same lookup as the three-argument version but without a tab id.
		return CustomStockUtilityV3.getDelStock(context, delSTKCode);
	}

	@Override
	public void saveCustomData(Context context, CustomStockData customStockData) {
		CustomStockUtilityV3.SaveCustomData(context, customStockData);
	}
}

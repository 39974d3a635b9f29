package com.drateto.function.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.BaseFragment;
import com.drateto.function.object.AppInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.ToastUtility;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Actions of the main frame: the menu codes (grid menu, bottom bar, left drawer), restarting the
 * program, push registration and checks for the custom lists.
 */
public class MainUtility {

	/**
	 * The built-in menu codes and the screen (FunctionEvent) each opens. Codes not listed here
	 * are the product's own and are handled by IFunction.doMenuAction only.
	 */
	private static final String[][] MENU_EVENTS = {
			{ "MENU_I1", "IndexQuoteFrame" },
			{ "MENU_I2", "TypeQuoteFrame" },
			{ "C_MENU_5", "TypeQuoteFrame" },
			{ "MENU_I3", "NewsFrame" },
			{ "MENU_I4", "FutureFrame" },
			{ "MENU_I5", "OptionFrameList" },
			{ "MENU_I6", "InternationalFrame" },
			{ "MENU_I7", "NewsFrame" },
			{ "C_MENU_2", "NewsFrame" },
			{ "C_MENU_4", "NewsFrame" },
			{ "MENU_I9", "AfterMarketInfoFrame" },
			{ "MENU_I12", "FinanceListManager" },
			{ "MENU_I15", "DecisionFrame" },
			{ "MENU_I16", "FundationInfoFrame" },
			{ "MENU_I18", "StockOption" },
			{ "MENU_I22", "FinanceInvestment" },
			{ "MENU_I25", "SmartChooseStock" },
			{ "MENU_I30", "PersonalMessageList" },
			{ "MENU_I202", "TypeQuoteHK" },
			{ "MENU_I203", "TypeQuoteUS" },
			{ "MENU_I206", "TypeQuoteCN" },
	};

	/** The FunctionEvent of a built-in menu code, or null. */
	public static String getMenuEvent(String menuCode)
	{
		for (String[] entry : MENU_EVENTS) {
			if (entry[0].equals(menuCode)) {
				return entry[1];
			}
		}
		return null;
	}

	/**
	 * Runs a menu item: the product's own handler (IFunction.doMenuAction) first; when it does not
	 * take the code, a built-in code opens its screen with config (or a new bundle) as arguments,
	 * the menu name under HeaderName (the watch list MENU_I12 with Custom).
	 *
	 * @return whether something handled the code
	 */
	public static boolean doMenuAction(Activity activity, String menuCode, String menuName, IFunction function, Bundle config)
	{
		if (menuCode == null) {
			return false;
		}
		if (function.doMenuAction(menuCode, menuName, config)) {
			return true;
		}
		// the bottom bar's 加入自選 (BUTTOM_B4): a page that adds to the custom lists itself
		// (isNeedChangeAddStockPage) takes it as its request 101, 加入自選
		if (menuCode.equals("BUTTOM_B4")) {
			Fragment page = function.getCurrentFragment();
			if (page instanceof BaseFragment && ((BaseFragment) page).isNeedChangeAddStockPage()) {
				page.onActivityResult(101, 0, null);
				return true;
			}
			return false;
		}
		String event = getMenuEvent(menuCode);
		if (event == null) {
			return false;
		}
		Bundle args = config == null ? new Bundle() : config;
		if (menuName != null) {
			args.putString("HeaderName", menuName);
		}
		// the watch list (自選股) is the custom list, as TPLibAdapter's PortfolioQuotation opens it
		if (menuCode.equals("MENU_I12")) {
			args.putBoolean("Custom", true);
		}
		Bundle bundle = new Bundle();
		bundle.putString("FunctionType", "EventManager");
		bundle.putString("FunctionEvent", event);
		bundle.putBundle("Config", args);
		function.doFunctionEvent(bundle);
		return true;
	}

	/** Carries the futures / options page flags of the current page over to the next one. */
	public static void ChangePageFromFuturesOrOption(Bundle config, Bundle pageConfig)
	{
		if (pageConfig == null) {
			return;
		}
		config.putBoolean("isFutures", pageConfig.getBoolean("isFutures"));
		config.putBoolean("isOption", pageConfig.getBoolean("isOption"));
	}

	/**
	 * Whether a futures or options product may join a securities custom group (config
	 * ADD_FUTURES_AND_OPTION, Y when missing); when not, the user is told.
	 */
	public static boolean canAdd2CustomListGroup(Activity activity, STKItem item)
	{
		String value = CommonUtility.getConfigProperties(activity).getProperty("ADD_FUTURES_AND_OPTION", "Y");
		if (value.equals("Y")) {
			return true;
		}
		ToastUtility.showMessage(activity, CommonUtility.getMessageProperties(activity)
				.getProperty("CUSTOM_GROUP_NOT_SUPPORT_FUTURES_OPTION", ""));
		return false;
	}

	/** Starts the program again from its launcher screen, closing this task. */
	public static void reStart(Activity activity)
	{
		Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			activity.startActivity(intent);
		}
		activity.finish();
	}

	/** Gets the push token (Firebase) into AppInfo.fcmRegistrationID and the preferences. */
	public static void registerGCMService(final Context context)
	{
		try {
			FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
				@Override
				public void onComplete(Task<String> task) {
					if (task.isSuccessful() && task.getResult() != null) {
						AppInfo.fcmRegistrationID = task.getResult();
						SharePreferenceManager sharePreferenceManager = new SharePreferenceManager(context);
						sharePreferenceManager.loadPreference();
						sharePreferenceManager.putString("FcmRegId", AppInfo.fcmRegistrationID);
					}
				}
			});
		} catch (Exception e) {
			// no Firebase app configured: no push registration
			DratetoLogger.log("registerGCMService: " + e);
		}
	}
}

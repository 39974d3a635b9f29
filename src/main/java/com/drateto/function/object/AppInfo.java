package com.drateto.function.object;

import android.os.Bundle;

import com.drateto.variable.object.EnumSet;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.EnumMap;

/**
 * The function module's process-wide state: a Bundle of values keyed by AppInfoKey, the flags and
 * names that the app widget, push messages and login hand to the screens, and the observer that
 * passes internal notifications (EnumSet.ObserverType) to the registered screens.
 *
 * createJson / restoreJson keep the plain fields (not info) across a process restart.
 */
public class AppInfo {

	public static Bundle info = new Bundle();

	public static final Observer observer = new Observer();

	// app widget
	public static String appWidgetIDCode;
	public static String appWidgetEventType;
	public static String appWidgetMarketType;
	public static String appWidgetGroupID;
	public static boolean appWidgetShowAddCustomList;
	public static String allData;
	public static int widgetCustomPos;
	public static boolean isWidgetToDetail;
	public static boolean isEnterToEdit;
	public static boolean isEnterToCustom;

	// portfolio
	public static String defaultGID = "MyStock";
	public static String currentCustomerGroupName;
	public static boolean stocknameTostatue;

	// login and messages
	public static boolean isWaitForDeclaration;
	public static boolean isWaitForSecuritiesWebView;
	public static boolean isWaitForNoLoginPushMessage;
	public static boolean isFirstMobileAuthorize;
	public static boolean isFromeSystemSettingToAuthorize;
	public static boolean new_getFiles;
	public static int financeInfoVersion;
	public static String fcmRegistrationID;
	public static String privacypolicyUrl = "";
	public static String dratetoLoginOrigin;

	/**
	 * Screens registered per notification type; notifyObserver calls updateChange on each of
	 * them, in the order they registered, on the caller's thread.
	 */
	public static class Observer {

		private final EnumMap<EnumSet.ObserverType, ArrayList<IObserver>> observers =
				new EnumMap<EnumSet.ObserverType, ArrayList<IObserver>>(EnumSet.ObserverType.class);

		/** Adds the observer for the type; one that is already registered is not added twice. */
		public synchronized void registerObserver(IObserver o, EnumSet.ObserverType type)
		{
			ArrayList<IObserver> list = observers.get(type);
			if (list == null) {
				list = new ArrayList<IObserver>();
				observers.put(type, list);
			}
			if (!list.contains(o)) {
				list.add(o);
			}
		}

		public synchronized void removeObserver(IObserver o, EnumSet.ObserverType type)
		{
			ArrayList<IObserver> list = observers.get(type);
			if (list != null) {
				list.remove(o);
			}
		}

		public synchronized int getObserverSize(EnumSet.ObserverType type)
		{
			ArrayList<IObserver> list = observers.get(type);
			return list == null ? 0 : list.size();
		}

		public void notifyObserver(EnumSet.ObserverType type, Bundle data, Bundle extras)
		{
			ArrayList<IObserver> copy;
			synchronized (this) {
				ArrayList<IObserver> list = observers.get(type);
				if (list == null) {
					return;
				}
				copy = new ArrayList<IObserver>(list);
			}
			for (IObserver o : copy) {
				o.updateChange(type, data, extras);
			}
		}
	}

	public static JSONObject createJson() throws JSONException
	{
		JSONObject json = new JSONObject();
		json.put("appWidgetIDCode", appWidgetIDCode);
		json.put("appWidgetEventType", appWidgetEventType);
		json.put("appWidgetMarketType", appWidgetMarketType);
		json.put("appWidgetGroupID", appWidgetGroupID);
		json.put("appWidgetShowAddCustomList", appWidgetShowAddCustomList);
		json.put("allData", allData);
		json.put("widgetCustomPos", widgetCustomPos);
		json.put("isWidgetToDetail", isWidgetToDetail);
		json.put("isEnterToEdit", isEnterToEdit);
		json.put("isEnterToCustom", isEnterToCustom);
		json.put("defaultGID", defaultGID);
		json.put("currentCustomerGroupName", currentCustomerGroupName);
		json.put("stocknameTostatue", stocknameTostatue);
		json.put("isWaitForDeclaration", isWaitForDeclaration);
		json.put("isWaitForSecuritiesWebView", isWaitForSecuritiesWebView);
		json.put("isWaitForNoLoginPushMessage", isWaitForNoLoginPushMessage);
		json.put("isFirstMobileAuthorize", isFirstMobileAuthorize);
		json.put("isFromeSystemSettingToAuthorize", isFromeSystemSettingToAuthorize);
		json.put("new_getFiles", new_getFiles);
		json.put("financeInfoVersion", financeInfoVersion);
		json.put("fcmRegistrationID", fcmRegistrationID);
		json.put("privacypolicyUrl", privacypolicyUrl);
		json.put("dratetoLoginOrigin", dratetoLoginOrigin);
		return json;
	}

	public static void restoreJson(JSONObject json)
	{
		appWidgetIDCode = json.optString("appWidgetIDCode", null);
		appWidgetEventType = json.optString("appWidgetEventType", null);
		appWidgetMarketType = json.optString("appWidgetMarketType", null);
		appWidgetGroupID = json.optString("appWidgetGroupID", null);
		appWidgetShowAddCustomList = json.optBoolean("appWidgetShowAddCustomList");
		allData = json.optString("allData", null);
		widgetCustomPos = json.optInt("widgetCustomPos");
		isWidgetToDetail = json.optBoolean("isWidgetToDetail");
		isEnterToEdit = json.optBoolean("isEnterToEdit");
		isEnterToCustom = json.optBoolean("isEnterToCustom");
		defaultGID = json.optString("defaultGID", defaultGID);
		currentCustomerGroupName = json.optString("currentCustomerGroupName", null);
		stocknameTostatue = json.optBoolean("stocknameTostatue");
		isWaitForDeclaration = json.optBoolean("isWaitForDeclaration");
		isWaitForSecuritiesWebView = json.optBoolean("isWaitForSecuritiesWebView");
		isWaitForNoLoginPushMessage = json.optBoolean("isWaitForNoLoginPushMessage");
		isFirstMobileAuthorize = json.optBoolean("isFirstMobileAuthorize");
		isFromeSystemSettingToAuthorize = json.optBoolean("isFromeSystemSettingToAuthorize");
		new_getFiles = json.optBoolean("new_getFiles");
		financeInfoVersion = json.optInt("financeInfoVersion");
		fcmRegistrationID = json.optString("fcmRegistrationID", null);
		privacypolicyUrl = json.optString("privacypolicyUrl", "");
		dratetoLoginOrigin = json.optString("dratetoLoginOrigin", null);
	}
}

package com.drateto.function.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.drateto.function.object.AppInfo;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.network.Command;
import com.drateto.network.ICallback;
import com.drateto.network.RD2Smart;
import com.drateto.network.TelegramData;
import com.drateto.securities.object.AccountUtility;
import com.drateto.telegram.parser.RD2Parser;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.object.AA5Dtrend;
import com.drateto.telegram.object.AA5DtrendItem;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.ILoginFlowCallback;
import com.drateto.variable.object.PushConfigure;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.portfolio.CustomStockUtilityV2;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.widget.DiagramAA5Dtrend;
import com.drateto.widget.DiagramAA5DtrendObject;
import com.drateto.widget.utility.DialogUtility;

import java.io.FileDescriptor;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

import org.msgpack.core.MessageBufferPacker;
import org.msgpack.core.MessagePack;

/**
 * Helpers of the function module: resources, keyboard, animations, the shared composite (stock
 * detail) data, menu lists read from the config properties, dates, bytes and the device's network
 * and power state.
 *
 * Menu lists are config properties holding comma-separated values; the key names the list and,
 * for per-stock menus, the market type and product type (KEY_marketType_type, falling back to
 * KEY_marketType and then KEY).
 */
public class Utility {

	private static WifiManager.WifiLock wifiLock;
	private static PowerManager.WakeLock wakeLock;

	private static Properties config(Context context)
	{
		return CommonUtility.getConfigProperties(context);
	}

	private static Properties messages(Context context)
	{
		return CommonUtility.getMessageProperties(context);
	}

	private static String[] split(String value)
	{
		if (value == null || value.length() == 0) {
			return null;
		}
		return value.split(",");
	}

	/** A config list for a stock's market and type: KEY_market_type, KEY_market or KEY. */
	private static String[] stockList(Context context, String key, String marketType, String type)
	{
		Properties p = config(context);
		String value = p.getProperty(key + "_" + marketType + "_" + type);
		if (value == null) {
			value = p.getProperty(key + "_" + marketType);
		}
		if (value == null) {
			value = p.getProperty(key);
		}
		return split(value);
	}

	// ---------------------------------------------------------------- resources

	public static int getResInteger(Context context, int resId)
	{
		return context.getResources().getInteger(resId);
	}

	public static int getResColor(Context context, int resId)
	{
		return context.getResources().getColor(resId);
	}

	/** The drawable of a left-menu (shortcut) entry, named "menu_" + code in lower case; -1 when none. */
	public static int getMainLeftMenuIconResource(String code)
	{
		return getMenuDrawable("menu_" + code);
	}

	public static int getMainLeftMenuIconNormalResource(String code)
	{
		return getMenuDrawable("menu_" + code);
	}

	public static int getMainLeftMenuIconPressedResource(String code)
	{
		return getMenuDrawable("menu_" + code);
	}

	private static int getMenuDrawable(String name)
	{
		try {
			return com.drateto.function.R.drawable.class.getField(name.toLowerCase(Locale.US)).getInt(null);
		} catch (Exception e) {
			return -1;
		}
	}

	/** The shortcut's display name: message SHORTCUT_<code>, else the code itself. */
	public static String getShortCutName(Context context, String code)
	{
		return messages(context).getProperty("SHORTCUT_" + code, code);
	}

	public static boolean CheckPAD(Context context)
	{
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
				>= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static void setActionbarbg(View actionBar)
	{
		if (actionBar != null && CommonInfo.enableThemeSetting) {
			actionBar.setBackgroundColor(setActonbrColor(0));
		}
	}

	/** The action bar colour of a theme (0 original, 1 dark, 2 light). */
	public static int setActonbrColor(int themeMode)
	{
		switch (themeMode) {
			case 1:
				return Color.rgb(0x20, 0x20, 0x20);
			case 2:
				return Color.rgb(0xF0, 0xF0, 0xF0);
			default:
				return Color.rgb(0xC8, 0x10, 0x2E);
		}
	}

	// ---------------------------------------------------------------- views

	public static void hiddenKeyboard(Context context, View view)
	{
		if (context == null || view == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void doPushAnimation(Context context, View view, int animResId)
	{
		if (context == null || view == null) {
			return;
		}
		Animation animation = AnimationUtils.loadAnimation(context, animResId);
		view.setVisibility(View.VISIBLE);
		view.startAnimation(animation);
	}

	/** Like doPushAnimation; the view is hidden again when the animation ends. */
	public static void doPushAnimationV2(Context context, final View view, int animResId)
	{
		if (context == null || view == null) {
			return;
		}
		Animation animation = AnimationUtils.loadAnimation(context, animResId);
		animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation a) {}
			public void onAnimationRepeat(Animation a) {}
			public void onAnimationEnd(Animation a) {
				view.setVisibility(View.INVISIBLE);
			}
		});
		view.setVisibility(View.VISIBLE);
		view.startAnimation(animation);
	}

	public static void setDiagramAA5Dtrend(AA5Dtrend data, DiagramAA5Dtrend diagram, STKItem item)
	{
		if (diagram == null) {
			return;
		}
		if (data == null) {
			diagram.clear();
			return;
		}
		// Each tick becomes a point: idx is its minute from the first day's 09:00 (270 minutes a
		// day), prices are placed around the reference price (close) and volumes against the
		// largest volume.
		ArrayList<DiagramAA5DtrendObject> list = new ArrayList<DiagramAA5DtrendObject>();
		if (data.tick != null) {
			double middle = parseDouble(data.close);
			double halfRange = 0;
			double maxVolume = 0;
			for (AA5DtrendItem tick : data.tick) {
				double close = parseDouble(tick.close);
				double high = tick.high == null ? close : parseDouble(tick.high);
				double low = tick.low == null ? close : parseDouble(tick.low);
				halfRange = Math.max(halfRange, Math.max(Math.abs(high - middle), Math.abs(low - middle)));
				halfRange = Math.max(halfRange, Math.abs(close - middle));
				maxVolume = Math.max(maxVolume, parseDouble(tick.volume));
			}
			if (halfRange == 0) {
				halfRange = middle == 0 ? 1 : middle * 0.01;
			}
			String lastDay = null;
			int day = -1;
			for (AA5DtrendItem tick : data.tick) {
				if (tick.time == null || tick.time.length() < 12) {
					continue;
				}
				String date = tick.time.substring(0, 8);
				if (!date.equals(lastDay)) {
					lastDay = date;
					day++;
				}
				int minute = Integer.parseInt(tick.time.substring(8, 10)) * 60 + Integer.parseInt(tick.time.substring(10, 12)) - 9 * 60;
				double close = parseDouble(tick.close);
				double high = tick.high == null ? close : parseDouble(tick.high);
				double low = tick.low == null ? close : parseDouble(tick.low);
				DiagramAA5DtrendObject point = new DiagramAA5DtrendObject();
				point.tradeTime = tick.time;
				point.idx = day * 270 + Math.max(0, Math.min(269, minute));
				point.percentPriceY = (float)((close - middle) / halfRange);
				point.percentHighY = (float)((high - middle) / halfRange);
				point.percentLowY = (float)((low - middle) / halfRange);
				point.percentVolumeY = maxVolume == 0 ? 0 : (float)(parseDouble(tick.volume) / maxVolume);
				list.add(point);
			}
		}
		diagram.setVisibility(View.VISIBLE);
		diagram.setItem(item);
		diagram.setDiagramData(list);
		diagram.invalidate();
	}

	private static double parseDouble(String value)
	{
		try {
			return Double.parseDouble(value.trim());
		}
		catch (Exception e) {
			return 0;
		}
	}

	// ---------------------------------------------------------------- composite (stock detail) data

	/**
	 * Pushes a composite entry for a stock detail screen opened with ItemSet / ItemPosition: the
	 * list, the position, the current item, a code-to-index table and the list as
	 * "code,name,marketType" texts (kept when the activity saves its state).
	 */
	public static void addCompositeItem(Bundle args)
	{
		ArrayList<STKItem> list = args.getParcelableArrayList("ItemSet");
		if (list == null) {
			list = new ArrayList<STKItem>();
		}
		int position = args.getInt("ItemPosition", 0);
		Bundle composite = new Bundle();
		Bundle table = new Bundle();
		ArrayList<String> datas = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			STKItem item = list.get(i);
			table.putInt(item.code, i);
			datas.add(item.code + "," + item.name + "," + item.marketType);
		}
		composite.putParcelableArrayList(AppInfoKey.COMPOSITE_ITEM_LIST, list);
		composite.putInt(AppInfoKey.COMPOSITE_ITEM_POSITION, position);
		if (position >= 0 && position < list.size()) {
			composite.putParcelable(AppInfoKey.COMPOSITE_ITEM_DATA, list.get(position));
		}
		composite.putBundle(AppInfoKey.COMPOSITE_ITEM_TABLE, table);
		composite.putStringArrayList(AppInfoKey.COMPOSITE_ITEM_DATAS, datas);

		ArrayList<Bundle> composites = AppInfo.info.getParcelableArrayList(AppInfoKey.COMPOSITE_ITEM);
		if (composites == null) {
			composites = new ArrayList<Bundle>();
		}
		composites.add(composite);
		AppInfo.info.putParcelableArrayList(AppInfoKey.COMPOSITE_ITEM, composites);
	}

	/** The newest composite entry, or null. */
	public static Bundle getCompositeData()
	{
		ArrayList<Bundle> composites = AppInfo.info.getParcelableArrayList(AppInfoKey.COMPOSITE_ITEM);
		if (composites == null || composites.isEmpty()) {
			return null;
		}
		return composites.get(composites.size() - 1);
	}

	public static void removeCompositeData()
	{
		ArrayList<Bundle> composites = AppInfo.info.getParcelableArrayList(AppInfoKey.COMPOSITE_ITEM);
		if (composites != null && !composites.isEmpty()) {
			composites.remove(composites.size() - 1);
		}
	}

	/** The composite's current page; a page that has not been told one is the current one. */
	public static int getCompositeCurrentPage(Bundle args)
	{
		return AppInfo.info.getInt(AppInfoKey.COMPOSITE_UP_PAGE, args.getInt("PAGE "));
	}

	// ---------------------------------------------------------------- stock menus

	/** The function codes of a stock's detail pages, from the config list key. */
	public static String[] getCode(Context context, STKItem item, String key)
	{
		return stockList(context, key, item.marketType, item.type);
	}

	public static String[] getV1NewCode(Context context, STKItem item)
	{
		return getCode(context, item, "STOCK_DETAIL_FRAME_V1_NEW_DEFAULT_FUNCTIONS");
	}

	public static String[] getRightMenuCode(Context context, String marketType, String type, String code)
	{
		return stockList(context, "RIGHT_MENU_CODE", marketType, type);
	}

	public static String[] getRightMenuName(Context context, String marketType, String type, String code)
	{
		return stockList(context, "RIGHT_MENU_NAME", marketType, type);
	}

	public static String[] getRightMenuWindow(Context context, String marketType, String type, String code)
	{
		return stockList(context, "RIGHT_MENU_WINDOW", marketType, type);
	}

	public static String[] getV1NewRightMenuCode(Context context, String marketType, String type, String code)
	{
		return stockList(context, "V1_NEW_RIGHT_MENU_CODE", marketType, type);
	}

	public static String[] getV1NewRightMenuName(Context context, String marketType, String type, String code)
	{
		return stockList(context, "V1_NEW_RIGHT_MENU_NAME", marketType, type);
	}

	public static String[] getV1NewRightMenuWindow(Context context, String marketType, String type, String code)
	{
		return stockList(context, "V1_NEW_RIGHT_MENU_WINDOW", marketType, type);
	}

	/** [0] codes, [1] names of the market menu (config MARKET_MENU_CODE / MARKET_MENU_NAME). */
	public static String[] getMarketMenuInfo(Context context)
	{
		Properties p = config(context);
		return new String[] { p.getProperty("MARKET_MENU_CODE", ""), p.getProperty("MARKET_MENU_NAME", "") };
	}

	/** Whether a function code is in the config list SUPPORT_<code> for the stock's market. */
	public static boolean checkSupport(Context context, STKItem item, String functionCode)
	{
		if (item == null) {
			return false;
		}
		String[] markets = split(config(context).getProperty("SUPPORT_" + functionCode));
		if (markets == null) {
			return true;
		}
		for (String market : markets) {
			if (market.equals(item.marketType)) {
				return true;
			}
		}
		return false;
	}

	/** The alert condition file of a market + product type (config ALERT_CONF_<key>), or null. */
	public static String getAlertConfFile(Context context, String marketAndType)
	{
		return config(context).getProperty("ALERT_CONF_" + marketAndType);
	}

	public static boolean isSupportAlert(Context context, STKItem item)
	{
		return checkSupport(context, item, "ALERT");
	}

	/** Overseas futures products carry a code starting with "E". */
	public static boolean isOSFProduct(String code)
	{
		return code != null && code.startsWith("E");
	}

	/** The category name of an alert / push message type. */
	public static String getCATName(Context context, String type)
	{
		return messages(context).getProperty("CAT_" + type, type == null ? "" : type);
	}

	/**
	 * The product state description shown under a stock's name, as the quote list's own update reads
	 * it (FinanceListManagerViewPager): day trading (0x80) both ways (0x200) CAN_REALTIME_SELL, else
	 * CAN_FIRST_SELL; without day trading, a delayed close (8) DELAY_CLOSE.
	 */
	public static String getDescriptionText(STKItem item, Properties config)
	{
		return getDescriptionText(item, config, false);
	}

	/** The same, of the odd-lot status when oddLot is set. */
	public static String getDescriptionText(STKItem item, Properties config, boolean oddLot)
	{
		String value = item == null ? null : (oddLot ? item.oddIntraProductStatus : item.productStatus);
		if (value == null || config == null) {
			return "";
		}
		long status;
		try {
			status = Long.parseLong(value);
		} catch (NumberFormatException e) {
			return "";
		}
		if ((status & 0x80L) != 0) {
			return config.getProperty((status & 0x200L) != 0 ? "CAN_REALTIME_SELL" : "CAN_FIRST_SELL", "");
		}
		return (status & 8L) != 0 ? config.getProperty("DELAY_CLOSE", "") : "";
	}

	/**
	 * The group string for the server: the codes, and when group names may be edited the name
	 * list after "@".
	 */
	public static String getTrueGstks(boolean editGroupName, String gstks, String names)
	{
		if (editGroupName && names != null && names.length() > 0) {
			return gstks + "@" + names;
		}
		return gstks;
	}

	// ---------------------------------------------------------------- menu actions

	public static void onStartMenu(Activity activity, IFunction function)
	{
		Bundle bundle = new Bundle();
		bundle.putString("FunctionType", "EventManager");
		bundle.putString("FunctionEvent", "Menu");
		function.doFunctionEvent(bundle);
	}

	public static void intoMenu(Activity activity)
	{
		((IFunction)activity).intoMenu(activity);
	}

	/** Tells the user that ordering is not open in this app. */
	public static void OrderDialog(Activity activity)
	{
		Properties m = messages(activity);
		DialogUtility.showOneButtonAlertDialog(activity, -999, m.getProperty("MSG_NOTIFICATION", ""),
				m.getProperty("ORDER_NOT_OPEN", ""), m.getProperty("CONFIRM", "OK"), (DialogInterface.OnClickListener)null, true);
	}

	/** Opens the page a third-party request asked for (TradeImpl.accInfo APSOURCE): AccountUtility.URLtohOrder. */
	public static void URLtohOrder(Activity activity, IFunction function, boolean back)
	{
		AccountUtility.URLtohOrder(activity, null, back);
	}

	public static void doDratetoLogin(Activity activity, ILoginFlowCallback callback)
	{
		Bundle bundle = new Bundle();
		bundle.putString("FunctionType", "LoginManager");
		((IFunction)activity).doFunctionEvent(bundle);
	}

	/**
	 * A list menu action on a stock (add, delete, alert, ...): passes it to the host as the event
	 * of that name with the group, the position and the list.
	 */
	public static void CommonMenuAction(Activity activity, String groupId, String actionName, int position, Bundle config,
			String[] stockCodes, Object customItemData, ArrayList<STKItem> stockItems, IFunction function,
			STKItem currentItem, ImageView view)
	{
		Bundle args = config == null ? new Bundle() : new Bundle(config);
		args.putString("GroupID", groupId);
		args.putInt("ItemPosition", position);
		args.putStringArray("StockCodes", stockCodes);
		if (stockItems != null) {
			args.putParcelableArrayList("ItemSet", stockItems);
		}
		if (currentItem != null) {
			args.putParcelable("stkItem", currentItem);
		}
		Bundle bundle = new Bundle();
		bundle.putString("FunctionType", "EventManager");
		bundle.putString("FunctionEvent", actionName);
		bundle.putBundle("Config", args);
		function.doFunctionEvent(bundle);
	}

	public static void setPauseDialog(Activity activity, STKItem item)
	{
		if (item == null || item.productStatus == null) {
			return;
		}
		try {
			// bit 0: trading paused
			if ((Long.parseLong(item.productStatus) & 1L) != 0) {
				ToastUtility.showMessage(activity, messages(activity).getProperty("STOCK_PAUSE", ""));
			}
		} catch (NumberFormatException e) {
		}
	}

	// ---------------------------------------------------------------- settings and login

	public static String getVersionUpdateUrl(Context context)
	{
		return config(context).getProperty("VersionUpdateUrl", "market://details?id=" + context.getPackageName());
	}

	public static String getMarketInfoWebViewMode(Context context)
	{
		return config(context).getProperty("MarketInfoWebViewMode", "0");
	}

	/**
	 * Writes the custom groups (gstks: "gid:code,code@gid:...@") to the phone's database, the
	 * groups' ids and one record per stock (the serial gsn is kept by updateAndSaveData).
	 */
	public static void updateToPhoneDatabase(Context context, String gsn, String gstks)
	{
		if (gstks != null) {
			CustomStockUtilityV2.updateDb(context, CommonInfo.prodID, CommonInfo.uniqueID, gstks, null);
		}
	}

	private static String pushStatusKey()
	{
		return "PUSH_ITEM_STATUS_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID;
	}

	/**
	 * Saves which push types the user receives (PushConfigure items, e.g. type 02 stock alerts
	 * switched on or off) as "type:1,type:0,...".
	 */
	public static void saveAlarmStatus(Context context)
	{
		StringBuilder status = new StringBuilder();
		for (PushConfigure.PushItem item : PushConfigure.getInstance().getAllPushItem()) {
			if (status.length() > 0) {
				status.append(",");
			}
			status.append(item.type).append(":").append(item.open ? "1" : "0");
		}
		DBUtility.saveData(context, pushStatusKey(), status.toString());
	}

	/**
	 * After login: applies the push types the user switched on or off (saveAlarmStatus) to the
	 * push items of this login.
	 */
	public static void setSetupPushInfo(Context context)
	{
		String saved = DBUtility.loadData(context, pushStatusKey());
		if (saved == null || saved.length() == 0) {
			return;
		}
		for (String entry : saved.split(",")) {
			String[] kv = entry.split(":");
			if (kv.length < 2) {
				continue;
			}
			for (PushConfigure.PushItem item : PushConfigure.getInstance().getAllPushItem()) {
				if (kv[0].equals(item.type)) {
					item.open = kv[1].equals("1");
				}
			}
		}
	}

	/**
	 * Asks the RD2 smart server ("WS") for its setting file (1003, body [token]); the answer
	 * (1004) is kept in the RD2Smart instance and saved as the file RD2Smart_1004, which the next
	 * connection reads instead of asking again. Returns the instance at once: its size and date of
	 * the setting file are those the handshake gave.
	 */
	public static RD2Smart queryRD2Setting(final Context context)
	{
		final RD2Smart rd2 = RD2Smart.getInstance();
		Command.RD2_REQ req = new Command.RD2_REQ(RD2Smart.GET_SETTING_FILE_REQ);
		try {
			MessageBufferPacker packer = MessagePack.newDefaultBufferPacker();
			packer.packArrayHeader(1);
			packer.packInt(rd2.token());
			req.body = packer.toByteArray();
		} catch (Exception e) {
			req.body = new byte[0];
		}
		PublishTelegram.getInstance().publishSmartTelegram(req, new ICallback() {
			@Override
			public void callback(TelegramData telegramData) {
				if (telegramData.content != null) {
					rd2.setSettingFileJson(RD2Parser.parseSettingFile(telegramData.content));
					CommonUtility.saveFile(context, "RD2Smart_1004", telegramData.content);
				}
			}

			@Override
			public void callbackTimeout() {
			}
		});
		return rd2;
	}

	public static String getSendTelegramErrorMessage(Context context, int errorCode)
	{
		Properties m = messages(context);
		String text = m.getProperty("SEND_TELEGRAM_ERROR_" + Math.abs(errorCode));
		if (text == null) {
			text = m.getProperty("SEND_TELEGRAM_ERROR", "") + "(" + errorCode + ")";
		}
		return text;
	}

	public static FileDescriptor loadFileDescriptor(Context context, String fileName)
	{
		try {
			AssetFileDescriptor afd = context.getAssets().openFd(fileName);
			return afd.getFileDescriptor();
		} catch (Exception e) {
			return null;
		}
	}

	// ---------------------------------------------------------------- network and power

	public static boolean isNetworkAvailable(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean checkNetworkInfoTypeIsWifi(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** WIFI, or the mobile network's subtype name; the bundle gets TYPE and SUBTYPE. */
	public static String getNetworkConnectionTypeName(Context context, Bundle bundle)
	{
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null) {
			return "NONE";
		}
		if (bundle != null) {
			bundle.putInt("TYPE", info.getType());
			bundle.putInt("SUBTYPE", info.getSubtype());
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "WIFI";
		}
		return info.getSubtypeName();
	}

	public static void keepWifiLock(Context context, boolean keep)
	{
		if (keep) {
			if (wifiLock == null) {
				WifiManager wm = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				if (wm == null) {
					return;
				}
				wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "drateto:wifi");
			}
			if (!wifiLock.isHeld()) {
				wifiLock.acquire();
			}
		} else if (wifiLock != null && wifiLock.isHeld()) {
			wifiLock.release();
		}
	}

	/** Keeps the screen on (true) or lets it go off again (false). */
	public static void wakeScreenLockV2(Context context, boolean on)
	{
		if (on) {
			if (wakeLock == null) {
				PowerManager pm = (PowerManager)context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
				if (pm == null) {
					return;
				}
				wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "drateto:screen");
			}
			if (!wakeLock.isHeld()) {
				wakeLock.acquire();
			}
		} else if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	// ---------------------------------------------------------------- dates

	private static String format(String pattern, long time)
	{
		return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
	}

	/** The phone's time corrected by the server margin, as yyyyMMddHHmmss. */
	public static String getPhoneDateTime(long margin)
	{
		return format("yyyyMMddHHmmss", System.currentTimeMillis() + margin);
	}

	/** The time of day corrected by the server margin, as HH:mm:ss. */
	public static String getTime(long margin)
	{
		return format("HH:mm:ss", System.currentTimeMillis() + margin);
	}

	/** yyyyMMddHHmmss... to yyyy/MM/dd. */
	public static String getDATE(String dateTime)
	{
		if (dateTime == null || dateTime.length() < 8) {
			return dateTime == null ? "" : dateTime;
		}
		return dateTime.substring(0, 4) + "/" + dateTime.substring(4, 6) + "/" + dateTime.substring(6, 8);
	}

	/** yyyyMMddHHmmss to HH:mm. */
	public static String getTIME(String dateTime)
	{
		if (dateTime == null || dateTime.length() < 12) {
			return "";
		}
		return dateTime.substring(8, 10) + ":" + dateTime.substring(10, 12);
	}

	// ---------------------------------------------------------------- bytes

	public static String readString(byte[] bytes)
	{
		if (bytes == null) {
			return "";
		}
		try {
			return new String(bytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return new String(bytes);
		}
	}

	/** The little-endian int at offset. */
	public static int getIntegerFromBytes(byte[] bytes, int offset)
	{
		return (bytes[offset] & 0xFF) | ((bytes[offset + 1] & 0xFF) << 8) | ((bytes[offset + 2] & 0xFF) << 16)
				| ((bytes[offset + 3] & 0xFF) << 24);
	}

	public static byte[] getBytesFromInteger(int value)
	{
		return new byte[] { (byte)value, (byte)(value >> 8), (byte)(value >> 16), (byte)(value >> 24) };
	}
}

/*
 * Holds the app's process-wide settings and session state as static fields, read directly or
 * through getters that turn a null string into "". Two save and restore pairs move this state.
 * createBundle and restoreData copy a fixed list of fields under hand-picked Bundle keys.
 * createJson and restoreJson walk every declared field by reflection and convert each value by its
 * type. The quote-mode strings HKType, CNType and USType are compared with REALTIME and DELAY to
 * decide realtime, delayed and pull-to-refresh behaviour for markets and single items.
 */
package com.drateto.variable.object;

import android.graphics.Color;
import android.os.Bundle;

import com.drateto.variable.TelecomCharge;
import com.drateto.variable.utility.CommonUtility;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member except the two instance booleans near the end is static, so all callers in a
 * process share one copy of this state.
 */
public class CommonInfo {
	public static String prodID;
	public static String packageName;
	public static boolean hasAppWidget;
	public static boolean hasUnique;
	public static String uniqueID;
	public static String uniqueToken;
	public static String versionName;
	public static int versionCode;
	private static String userAgent;
	/**
	 * Private, so it is reached only through getStatus and setStatus, and it is saved under the
	 * Bundle key "Status".
	 */
	private static int status; // 階段
	private static String sn;
	/**
	 * Starts as "GPHONE", but restoreData overwrites it with the saved value, which becomes null
	 * if the Bundle lacks "productORG".
	 */
	public static String productORG = "GPHONE";
	public static int productType;
	public static String productName;
	public static String device;
	public static String settingDirectory;
	private static String gsn;
	private static String gstks;
	private static String smartTimeStamp;
	public static String platform;
	private static Bundle marketCodeRules;
	public static String marketInfoWebViewJSON;
	public static String programStartDateTime;
	public static String communicatorTelegram;
	public static String marketInfoWebViewMode;
	public static String[] market;
	public static String[] originalMarket;
	public static boolean keepScreenOn;
	public static boolean wakeLocked;
	public static boolean isFront;
	public static boolean isMUMOwner = true;
	public static boolean isLoginInTelecom;
	/**
	 * Defaults to true, but restoreData reads it with getBoolean, whose default is false. A Bundle
	 * without "IsPhone" therefore turns it false, and the same holds for the other fields that
	 * start as true.
	 */
	public static boolean isPhone = true;
	public static boolean isManualServerIP; // 儲存設定的 isServerIP
	private static String telecomProxyIp;
	public static boolean VideoShow;
	public static boolean VideoVoice;
	public static boolean dayTradeIconOFF = true;
	/**
	 * These start at "0", which is NO_CONNECTION. The isXXSTKRealTime and isXXSTKDelay helpers
	 * match them against "1" (REALTIME) and "2" (DELAY).
	 */
	public static String HKType = "0";
	public static String CNType = "0";
	public static String USType = "0";
	/**
	 * OPTType and FEAType start at "1". Neither createBundle nor restoreData saves or restores
	 * them.
	 */
	public static String OPTType = "1";
	public static String FEAType = "1";

	/** 0: 非即時 1: 即時 2: 延普 **/
	public static final String NO_CONNECTION = "0";
	public static final String REALTIME = "1";
	public static final String DELAY = "2";

	/**
	 * A long field, saved as "Margin" by createBundle. restoreJson has no branch for scalar long
	 * fields, so only restoreData brings it back.
	 */
	public static long margin;

	public static int skinMode;
	public static int showMode;
	/**
	 * The value 1 equals SHOW_MODE_SINGLE_WINDOW among the SHOW_MODE constants below.
	 */
	public static int showModeDefault = 1;
	public static int detailViewModeDefault = 3;
	public static boolean NewStockDetailMode;

	/**
	 * Values that showMode is meant to hold. createBundle saves showMode under the key "ShowMode".
	 */
	public static final int SHOW_MODE_OLD_VERSION = 0;
	public static final int SHOW_MODE_SINGLE_WINDOW = 1;
	public static final int SHOW_MODE_DOUBLE_WINDOW = 2;
	public static final int SHOW_MODE_MULTIPLE_WINDOW = 3;

	/**
	 * These are packed colour ints. ActionbarColor starts as Color.BLACK and the others hold fixed
	 * values.
	 */
	public static int ActionbarClear = -16768457;
	public static int ActionbarColor = Color.BLACK;
	public static int ActionbarOrginal = -15262946;
	public static int ActionbarRich = -14221312;
	public static int ActionbarSimple = -14995652;

	public static boolean useRDX;
	public static int tradeMode = 4;
	public static boolean isAppExcuteDefult = true;

	/** 今日交易時段設定 **/
	public static boolean isEoTradeOption;
	public static boolean isEoTradeFuture;

	/** 是否支援GoogleMap */
	public static boolean isSupportGoogleMap;

	/** 顯示模式：單視窗模式(ShowModeMain.SINGEL_WINDOW)及雙視窗模式 */
	public static int[] showMultiMode;

	/** 雙視窗模式下，左或右視窗最小寬度 **/
	public static final int SCREEN_TYPE_TABLET_TWEENER = 480;
	public static final int SCREEN_TYPE_TABLE_7INCH = 600;
	public static final int SCREEN_TYPE_TABLE_10INCH = 720;
	public static final int SCREEN_TYPE_PHONE_SCREEN = 320;

	public static boolean isUsingOrderScreenV2;

	public static boolean isOpenSoundPlay = true;

	public static boolean isSoundPlayOn;
	public static boolean isSoundSettingChanged;

	public static String urlToApp;

	/** 多欄式顯示 */
	public static boolean isMultipleColumn;

	public static int debugMode;

	public static String userId = "";

	public static String fetUserId = "";

	public static boolean isNewOneMode = true;

	/** 在Actionbar中顯示開發者模式UI **/
	public static String developShowMode;

	/** 是否傳送Push記錄日誌 **/
	public static boolean enablePushLog;

	/** 顯示/隱藏行情盤別 **/
	public static boolean enableColorTheme = true;

	public static boolean enableThemeSetting;

	public static final int ENTRANCE_MENU = 100010;

	/** 控制側取選單狀態 **/
	public static int entranceMenuStatus;

	public static int internalLoginStatus;

	/**
	 * Distinct fixed integer codes. The numbering skips from 100005 to 100015, so any new code
	 * must avoid the values already in use, including ENTRANCE_MENU and GET_FILES_COMPLETE.
	 */
	public static final int VERSION_SECURITIES = 100001;
	public static final int VERSION_CHINA = 100002;
	public static final int VERSION_TELECOM = 100003;
	public static final int VERSION_MTK = 100004;
	public static final int VERSION_FET_BOSS = 100005;
	public static final int VERSION_ANDROID_TV = 100015;
	public static final int VERSION_NEW_EASY = 100016;

	/**
	 * Starts as an empty Bundle. restoreJson replaces it with a newly built Bundle when the JSON
	 * holds an "info" object.
	 */
	public static Bundle info = new Bundle();

	public static final int GET_FILES_COMPLETE = 100009;
	public static int getFileCompleteStatus;

	public static String mem;

	public static int adsCount;

	/**
	 * Starts at -2. createBundle and restoreData keep the ad fields under "mds…" keys, for example
	 * "mdsPos", not under their field names.
	 */
	public static int adsPos = -2;

	public static String[] adsActiveList;

	public static String[] adsActiveMIdList;

	public static boolean adIsReady;

	public static int finance_mode;

	public static boolean isNeedChangeNotificationIcon;

	/**
	 * Returns exactly the value of useRDX.
	 */
	public static boolean isRDX(){
		if(useRDX){
			return true;
		}
		return false;
	}
	/** 即時看盤功能語音播報功能項目開關 */
	public static HashMap<Character, String> soundMap;

	public static Bundle subBrokerageReason;

	public static IOfficialAccount officialAccount;

	/**
	 * 將CommonInfo的靜態欄位轉成Json
	 */
	public static JSONObject createJson() {
		// Builds one JSON object keyed by field name. CommonUtility.createJson converts each value
		// according to its declared type.
		JSONObject jsonObject = new JSONObject();
		// getDeclaredFields also returns private fields, the static final constants and the two
		// instance fields. Each of these goes through the same loop.
		Field fs[] = CommonInfo.class.getDeclaredFields();
		for (int i = 0; i < fs.length; i++) {
			Field f = fs[i];
			try {
				// f.get(null) reads the static value. The field's type and name tell the helper
				// how and where to put the value in jsonObject.
				CommonUtility.createJson(f.get(null), f.getType(), jsonObject,
						f.getName());
			} catch (Exception e) {
				// A field that fails is printed and skipped, so the remaining fields are still
				// written.
				e.printStackTrace();
			}
		}
		return jsonObject;
	}

	/**
	 * 將Json的資料restore回去CommonInfo的靜態欄位
	 */
	public static void restoreJson(JSONObject jsonObject) {
		// A JSON key must equal the field name. A missing key makes the getter throw, the branch
		// swallows the exception, and the field keeps its current value. For example, JSON without
		// "skinMode" leaves skinMode unchanged.
		Field fs[] = CommonInfo.class.getDeclaredFields();
		for (int i = 0; i < fs.length; i++) {
			Field field = fs[i];
			String key = field.getName();
			Class clazz = field.getType();
			// Array fields are matched by simple type name, and only String[], int[] and long[]
			// are rebuilt. Other array types are ignored.
			if (clazz.isArray()) {
				try {
					JSONArray array = jsonObject.getJSONArray(key);
					field.setAccessible(true);
					// An empty array leaves the field as it was, so market is not cleared by
					// "market": [].
					if (array != null && array.length() > 0) {
						field.setAccessible(true);
						if (clazz.getSimpleName().equals("String[]")) {
							String[] arr = new String[array.length()];
							for (int j = 0; j < array.length(); j++) {
								arr[j] = array.getString(j);
							}
							field.set(null, arr);
						} else if (clazz.getSimpleName().equals("int[]")) {
							int[] arr = new int[array.length()];
							for (int j = 0; j < array.length(); j++) {
								arr[j] = array.getInt(j);
							}
							field.set(null, arr);
						} else if (clazz.getSimpleName().equals("long[]")) {
							long[] arr = new long[array.length()];
							for (int j = 0; j < array.length(); j++) {
								arr[j] = array.getLong(j);
							}
							field.set(null, arr);
						}
					}

				} catch (Exception e) {
				}
			} else if (clazz.equals(String.class)) {
				try {
					// getString also stringifies non-string JSON values. Setting a static final
					// String throws IllegalAccessException, which is swallowed, so the constants
					// keep their values.
					field.set(null, jsonObject.getString(key));
				} catch (Exception e) {
				}
			} else if (clazz.equals(int.class)) {
				try {
					// Static final int constants such as VERSION_TELECOM fail here in the same way
					// and stay unchanged.
					field.setInt(null, jsonObject.getInt(key));
				} catch (Exception e) {
				}
			} else if (clazz.equals(float.class)) {
				try {
					// JSON numbers are read as double and then narrowed to float, so precision
					// beyond float is lost.
					field.setFloat(null, (float) jsonObject.getDouble(key));
				} catch (Exception e) {
				}

			} else if (clazz.equals(double.class)) {
				try {
					field.setDouble(null, jsonObject.getDouble(key));
				} catch (Exception e) {
				}

			} else if (clazz.equals(boolean.class)) {
				try {
					field.setBoolean(null, jsonObject.getBoolean(key));
				} catch (Exception e) {
				}
			} else if (clazz.equals(HashMap.class)) {

				try {
					// Any HashMap-typed field lands in soundMap, the only HashMap field here. If
					// the key is missing, the exception comes before the assignment and soundMap
					// is left untouched.
					JSONObject object = jsonObject.getJSONObject(key);
					Iterator<String> iterator = object.keys();
					soundMap = new HashMap<Character, String>();
					while (iterator.hasNext()) {
						String tempKey = iterator.next();
						String soundResult = object.getString(tempKey);
						// Only the first character of each JSON key is kept. For example,
						// {"A":"x"} maps 'A' to "x", and a later key that starts with the same
						// character overwrites the earlier entry.
						soundMap.put(tempKey.charAt(0), soundResult);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if (clazz.equals(Bundle.class)) {
				try {
					// Rebuilds a Bundle from a JSON object. Only Integer, String and Boolean
					// values and JSONArrays copy across; values of any other type, such as Long,
					// Double or nested objects, are not copied.
					JSONObject object = jsonObject.getJSONObject(key);
					Bundle bd = new Bundle();
					Iterator<String> iterator = object.keys();
					while (iterator.hasNext()) {
						String strKey = iterator.next();

						Object value = object.get(strKey);

						if (value instanceof Integer) {
							bd.putInt(strKey, (int) value);
						} else if (value instanceof String) {
							bd.putString(strKey, (String) value);
						} else if (value instanceof Boolean) {
							bd.putBoolean(strKey, (boolean) value);
						} else if (value instanceof JSONArray) {
							JSONArray array = (JSONArray) value;
							// Every array element is read with getString, so a numeric array comes
							// back as a String[], for example [1,2] becomes {"1","2"}.
							String[] arr = new String[array.length()];
							for (int j = 0; j < array.length(); j++) {
								arr[j] = array.getString(j);
							}
							bd.putStringArray(strKey, arr);
						}
					}
					// The field is set only after every key has been copied. An exception partway
					// through leaves the previous Bundle in place.
					field.set(null, bd);

				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 建立Bundle儲存CommonInfo裏的狀態值
	 */
	public static Bundle createBundle() {
		// The keys here must match those read in restoreData. Most keys follow the field names,
		// but several differ: the ad fields use "mds…" and needCustomEncodeID uses
		// "customEncodeID". A field left off this list does not survive the round trip.
		Bundle b = new Bundle();
		b.putBoolean("HasAppWidget", hasAppWidget);
		b.putString("ProdID", prodID);
		b.putString("UniqueID", uniqueID);
		b.putBoolean("HasUnique", hasUnique);
		b.putString("PackageName", packageName);
		b.putString("VersionName", versionName);
		b.putInt("VersionCode", versionCode);
		b.putString("UserAgent", userAgent);
		b.putString("SN", sn);
		b.putInt("ProductType", productType);
		b.putString("ProductName", productName);
		b.putString("SettingDirectory", settingDirectory);
		b.putString("Gsn", gsn);
		b.putString("Gstks", gstks);
		b.putString("SmartTimeStamp", smartTimeStamp);
		b.putBundle("marketCodeRules", marketCodeRules);
		b.putString("MarketInfoWebViewJSON", marketInfoWebViewJSON);
		b.putString("ProgramStartDateTime", programStartDateTime);
		b.putString("CommunicatorTelegram", communicatorTelegram);
		b.putString("MarketInfoWebViewMode", marketInfoWebViewMode);
		b.putStringArray("Market", market);
		b.putStringArray("OriginalMarket", originalMarket);
		b.putBoolean("KeepScreenOn", keepScreenOn);
		b.putBoolean("WakeLocked", wakeLocked);
		b.putBoolean("IsFront", isFront);
		b.putBoolean("IsPhone", isPhone);
		b.putString("TelecomProxyIp", telecomProxyIp);
		b.putBoolean("ManualServerIP", isManualServerIP);
		b.putBoolean("VideoShow", VideoShow);
		b.putBoolean("VideoVoice", VideoVoice);
		b.putBoolean("dayTradeIconOFF", dayTradeIconOFF);
		b.putString("HKType", HKType);
		b.putString("CNType", CNType);
		b.putString("USType", USType);
		b.putInt("Status", status);
		b.putInt("ShowMode", showMode);
		b.putBoolean("useRDX", useRDX);
		b.putIntArray("showMultiMode", showMultiMode);
		b.putInt("skinMode", skinMode);
		b.putBoolean("IsSoundPlayOn", isSoundPlayOn);
		b.putBoolean("IsSoundSettingChanged", isSoundSettingChanged);
		b.putBoolean("IsOpenSoundPlay", isOpenSoundPlay);
		b.putLong("Margin", margin);
		b.putBoolean("IsAppExcuteDefult", isAppExcuteDefult);
		b.putBoolean("isSupportGoogleMap", isSupportGoogleMap);
		b.putInt("DebugMode", debugMode);
		b.putString("userId", userId);
		b.putString("fetUserId", fetUserId);
		b.putBoolean("isNewOneMode", isNewOneMode);
		b.putString("developShowMode", developShowMode);
		b.putString("productORG", productORG);
		// The Bundle keys start with "mds" while the fields start with "ads". restoreData reads
		// back the same "mds" keys.
		b.putInt("mdsCount", adsCount);
		b.putInt("mdsPos", adsPos);
		b.putStringArray("mdsActiveList", adsActiveList);
		b.putStringArray("mdsActiveMIdList", adsActiveMIdList);
		b.putBoolean("mdIsReady", adIsReady);
		b.putInt("finance_mode", finance_mode);
		// Stored as a nested Bundle, and restoreData reads it back with getBundle under the same
		// key.
		b.putBundle("FOE_Bundle", FOE_Bundle); // 期權開關設定
		b.putBoolean("enableAfterService", enableAfterService);// 顯示"佣金設定"
		b.putBoolean("isCertificatePinning", isCertificatePinning);
		b.putBoolean("enableOddQuote", enableOddQuote);// 零股即時
		b.putBoolean("enableOddLotDayTrading", enableOddLotDayTrading);// 零股下單用SID欄位
		b.putBoolean("clouldDownloadCTY", clouldDownloadCTY);
		b.putBoolean("enableRootDetect", enableRootDetect);
		b.putBoolean("enableUsbDebugDetect", enableUsbDebugDetect);
		b.putBoolean("skipSecuritiesWebNotification",
				skipSecuritiesWebNotification);
		b.putBoolean("customEncodeID", needCustomEncodeID);
		b.putBoolean("alwaysPutExtra", alwaysPutExtra);
		b.putString("qac", qac);
		b.putBundle("SubBrokerageReason", subBrokerageReason);
		b.putString("UrlToApp", urlToApp);
		b.putString("mem", mem);
		// The TelecomCharge is saved as its int form, and restoreData rebuilds it with
		// TelecomCharge.instance.
		b.putInt("charge", charge.getInt());
		b.putBoolean("enableColorTheme", enableColorTheme);// 盤別顏色切換
		b.putBoolean("enableOsfQuotationPermission",
				enableOsfQuotationPermission);
		b.putBoolean("osfQuotationCheckIncludeSubAccount",
				osfQuotationCheckIncludeSubAccount);
		return b;

	}

	/**
	 * 以Bundle設定CommonInfo裏的狀態值
	 */
	public static void restoreData(Bundle b) {
		// A key missing from b gives the type's default: false, 0 or null, depending on the
		// getter. Every field on the list is overwritten this way, whatever value it held before.
		hasAppWidget = b.getBoolean("HasAppWidget");
		prodID = b.getString("ProdID");
		uniqueID = b.getString("UniqueID");
		hasUnique = b.getBoolean("HasUnique");
		packageName = b.getString("PackageName");
		versionName = b.getString("VersionName");
		versionCode = b.getInt("VersionCode");
		userAgent = b.getString("UserAgent");
		sn = b.getString("SN");
		productType = b.getInt("ProductType");
		productName = b.getString("ProductName");
		settingDirectory = b.getString("SettingDirectory");
		gsn = b.getString("Gsn");
		gstks = b.getString("Gstks");
		smartTimeStamp = b.getString("SmartTimeStamp");
		marketCodeRules = b.getBundle("marketCodeRules");
		marketInfoWebViewJSON = b.getString("MarketInfoWebViewJSON");
		programStartDateTime = b.getString("ProgramStartDateTime");
		communicatorTelegram = b.getString("CommunicatorTelegram");
		marketInfoWebViewMode = b.getString("MarketInfoWebViewMode");
		market = b.getStringArray("Market");
		originalMarket = b.getStringArray("OriginalMarket");
		keepScreenOn = b.getBoolean("KeepScreenOn");
		wakeLocked = b.getBoolean("WakeLocked");
		isFront = b.getBoolean("IsFront");
		isPhone = b.getBoolean("IsPhone");
		telecomProxyIp = b.getString("TelecomProxyIp");
		isManualServerIP = b.getBoolean("ManualServerIP");
		VideoShow = b.getBoolean("VideoShow");
		VideoVoice = b.getBoolean("VideoVoice");
		dayTradeIconOFF = b.getBoolean("dayTradeIconOFF");
		// Becomes null when "HKType" is absent; the same applies to CNType and USType.
		HKType = b.getString("HKType");
		CNType = b.getString("CNType");
		USType = b.getString("USType");
		status = b.getInt("Status");
		showMode = b.getInt("ShowMode");
		useRDX = b.getBoolean("useRDX");
		showMultiMode = b.getIntArray("showMultiMode");
		skinMode = b.getInt("skinMode");
		isSoundPlayOn = b.getBoolean("IsSoundPlayOn");
		isSoundSettingChanged = b.getBoolean("IsSoundSettingChanged");
		isOpenSoundPlay = b.getBoolean("IsOpenSoundPlay");
		isAppExcuteDefult = b.getBoolean("IsAppExcuteDefult");
		isSupportGoogleMap = b.getBoolean("isSupportGoogleMap");
		margin = b.getLong("Margin");
		debugMode = b.getInt("DebugMode");
		userId = b.getString("userId");
		fetUserId = b.getString("fetUserId");
		isNewOneMode = b.getBoolean("isNewOneMode");
		developShowMode = b.getString("developShowMode");
		productORG = b.getString("productORG");
		adsCount = b.getInt("mdsCount");
		adsPos = b.getInt("mdsPos");
		adsActiveList = b.getStringArray("mdsActiveList");
		adsActiveMIdList = b.getStringArray("mdsActiveMIdList");
		adIsReady = b.getBoolean("mdIsReady");
		finance_mode = b.getInt("finance_mode");
		FOE_Bundle = b.getBundle("FOE_Bundle"); // 期權開關設定
		enableAfterService = b.getBoolean("enableAfterService"); // 顯示"佣金設定"
		isCertificatePinning = b.getBoolean("isCertificatePinning");
		enableOddQuote = b.getBoolean("enableOddQuote");// 零股即時
		enableOddLotDayTrading = b.getBoolean("enableOddLotDayTrading");// 零股下單用SID欄位
		clouldDownloadCTY = b.getBoolean("clouldDownloadCTY");
		enableRootDetect = b.getBoolean("enableRootDetect");
		enableUsbDebugDetect = b.getBoolean("enableUsbDebugDetect");
		skipSecuritiesWebNotification = b
				.getBoolean("skipSecuritiesWebNotification");
		qac = b.getString("qac");
		subBrokerageReason = b.getBundle("SubBrokerageReason");
		urlToApp = b.getString("UrlToApp");
		needCustomEncodeID = b.getBoolean("customEncodeID");
		alwaysPutExtra = b.getBoolean("alwaysPutExtra");
		mem = b.getString("mem");
		// This is the only read that passes an explicit default, so a missing "charge" key gives
		// TelecomCharge.instance(0).
		charge = TelecomCharge.instance(b.getInt("charge", 0));
		enableColorTheme = b.getBoolean("enableColorTheme");// 盤別顏色切換
		enableOsfQuotationPermission = b
				.getBoolean("enableOsfQuotationPermission");
		osfQuotationCheckIncludeSubAccount = b
				.getBoolean("osfQuotationCheckIncludeSubAccount");
	}

	public static String[] getMarket() {
		return market;
	}

	public static void setMarket(String[] _market) {
		market = _market;
	}

	public static Bundle getMarketCodeRules() {
		return marketCodeRules;
	}

	public static void setMarketCodeRules(Bundle marketCodeRules) {
		CommonInfo.marketCodeRules = marketCodeRules;
	}

	public static String getVersionName() {
		// A null versionName comes back as "". The other String getters written this way behave
		// the same, while getTelecomProxyIp returns the raw value.
		return versionName == null ? "" : versionName;
	}

	public static void setVersionName(String _versionName) {
		versionName = _versionName;
	}

	public static int getVersionCode() {
		return versionCode;
	}

	public static void setVersionCode(int _versionCode) {
		versionCode = _versionCode;
	}

	public static String getPackageName() {
		return packageName == null ? "" : packageName;
	}

	public static void setPackageName(String _packageName) {
		packageName = _packageName;
	}

	public static String getProdId() {
		return prodID == null ? "" : prodID;
	}

	public static void setProdID(String _prodID) {
		prodID = _prodID;
	}

	public static String getUserAgent() {
		return userAgent == null ? "" : userAgent;
	}

	public static void setUserAgent(String _userAgent) {
		userAgent = _userAgent;
	}

	public static String getSN() {
		// Prefixes "G:" to the raw prodID and the null-safe sn. For example, prodID "A1" with sn
		// null gives "G:A1". A null prodID is concatenated as the text "null".
		return "G:" + prodID + getSimpleSN();
	}

	public static String getSimpleSN() {
		return sn == null ? "" : sn;
	}

	public static void setSN(String _sn) {
		sn = _sn;
	}

	public static String getGSN() {
		return gsn == null ? "" : gsn;
	}

	public static void setGSN(String _gsn) {
		gsn = _gsn;
	}

	public static void setGSTKS(String _gstks) {
		gstks = _gstks;
	}

	public static String getGSTKS() {
		return gstks == null ? "" : gstks;
	}

	public static String getSmartTimeStamp() {
		return smartTimeStamp == null ? "" : smartTimeStamp;
	}

	public static void setSmartTimeStamp(String _smartTimeStamp) {
		smartTimeStamp = _smartTimeStamp;
	}

	public static int getSkinMode() {
		return skinMode;
	}

	public static void setSkinMode(int _skinMode) {
		skinMode = _skinMode;
	}

	public static String getTelecomProxyIp() {
		return telecomProxyIp;
	}

	public static void setTelecomProxyIp(String _telecomProxyIp) {
		telecomProxyIp = _telecomProxyIp;
	}

	/**
	 * 取得目前所選市場代碼清單，用逗點隔開. 如需知道市場代碼內容，請參考{@link Market}
	 */
	public static String getMarketString() {
		// A null list gives "". Otherwise a comma is placed between entries but not after the last
		// one: {"A","B","C"} gives "A,B,C", and an empty array gives "".
		if (market == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < market.length; i++) {
			sb.append(market[i]);
			if (i != market.length - 1) {
				sb.append(",");
			}
		}
		return sb.toString();
	}

	/**
	 * 取得目前使用裝置狀態值
	 */
	public static int getStatus() {
		return status;
	}

	/**
	 * 設定目前使用裝置狀態值
	 */
	public static void setStatus(int status) {
		CommonInfo.status = status;
	}

	public static boolean isHKSTKRealTime() {
		// Null-safe, and true only when the value is exactly "1". The CN and US checks below
		// follow the same pattern.
		return HKType != null && HKType.equals(REALTIME);
	}

	public static boolean isHKSTKDelay() {
		// True only when the value is exactly "2" (DELAY).
		return HKType != null && HKType.equals(DELAY);
	}

	public static boolean isCNSTKRealTime() {
		return CNType != null && CNType.equals(REALTIME);
	}

	public static boolean isCNSTKDelay() {
		return CNType != null && CNType.equals(DELAY);
	}

	public static boolean isUSSTKRealTime() {
		return USType != null && USType.equals(REALTIME);
	}

	public static boolean isUSSTKDelay() {
		return USType != null && USType.equals(DELAY);
	}

	public static boolean pullRefreshOn() {
		// Considers only the HK and US types. A CN delay does not count here, unlike in the
		// STKItem overload. For the digit strings used here, equalsIgnoreCase behaves like equals.
		return (HKType.equalsIgnoreCase(DELAY)
				|| USType.equalsIgnoreCase(DELAY));
	}

	public static boolean pullRefreshOn(STKItem stkItem) {
		// The item's market is classified with STKItem's static checks. The result is true when
		// that market's type string is DELAY; for example, an item accepted by isUSItem with
		// USType "2" returns true.
		if ((STKItem.isHkItem(stkItem) && HKType.equalsIgnoreCase(DELAY))
				|| (STKItem.isUSItem(stkItem) && USType.equalsIgnoreCase(DELAY))
				|| (STKItem.isChinaItem(stkItem) && CNType
						.equalsIgnoreCase(DELAY)))
			return true;
		else
			return false;
	}

	public static boolean isDelayItem(STKItem stkItem) {
		// Uses the same condition as pullRefreshOn(STKItem), so both give the same answer for any
		// item.
		if ((STKItem.isHkItem(stkItem) && HKType.equalsIgnoreCase(DELAY))
				|| (STKItem.isUSItem(stkItem) && USType.equalsIgnoreCase(DELAY))
				|| (STKItem.isChinaItem(stkItem) && CNType
						.equalsIgnoreCase(DELAY)))
			return true;
		else
			return false;
	}

	/** 零股即時功能開關 **/
	public static boolean enableOddQuote;
	/** 零股專用SID **/
	public static boolean enableOddLotDayTrading;
	/** 期權開關設定 **/
	public static Bundle FOE_Bundle;
	public static boolean isJNI;
	/** 有無加密驗證開關 **/
	public static boolean isCertificatePinning;
	/** 是否從雲端更新版本資訊 **/
	public static boolean clouldDownloadCTY;
	public static boolean isTrade;

	public static boolean alwaysPutExtra;

	public static boolean isNewLaw = true;

	public static int mixShowMode;

	/**
	 * These two are instance fields, so they need a CommonInfo object. createBundle and
	 * restoreData do not include them.
	 */
	public boolean confirmEnableStockOrderSplit;
	public boolean enableOptionsContractExpiresOnFri;

	public static boolean isUsingFOAccount;

	public static boolean isUsingAccountsV2;

	public static IFunction function;

	public static boolean enableAfterService;

	/**
	 * Saved and restored through its int form under the key "charge".
	 */
	public static TelecomCharge charge;

	public static String qac;

	public static boolean enableRootDetect;
	public static boolean enableUsbDebugDetect;

	/**
	 * Saved and restored under the key that matches its field name.
	 */
	public static boolean enableOsfQuotationPermission; // 是否啟用報價商品選擇
	public static boolean osfQuotationCheckIncludeSubAccount; // 報價權限是否參考子帳號

	public static boolean skipSecuritiesWebNotification;// 跳過證期合併後廣告的版本升級dialog
	/**
	 * Saved under "customEncodeID", not under its field name.
	 */
	public static boolean needCustomEncodeID; // 是否需要自定義URLEncoder
}

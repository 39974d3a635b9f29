/*
 * Collects user-behavior events from screens, menus and notifications into an in-memory JSON
 * queue, and sends them as form-encoded POSTs to a configurable logging URL in begin, data and end
 * session packets. Callers reach one shared instance through getInstance. Each add method maps an
 * event name to a server tag with getFormatTag, stamps it with epoch seconds, appends it to
 * eventsLogArray, and starts a session through sendBegin on first use. A background
 * SendingRunnable started by sendData drains the queue every BEHAVIOR_FREQUENCY seconds.
 * saveBehaviorToDB and saveEnd park unsent events and an end packet in the local database, and the
 * next sendBegin posts them before its own begin packet.
 */
package com.drateto.function.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.drateto.finance.sqlite.FinanceDatabase;
import com.drateto.finance.sqlite.SQLiteHelperFactory;
import com.drateto.finance.sqlite.util.CryptUtil;
import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.finance.sqlite.util.PhoneDatabaseUtil;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.BaseFragment;
import com.drateto.function.R;
import com.drateto.function.kernal.BaseActivity;
import com.drateto.function.object.AppInfo;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.loginflow.MobileAuth;
import com.drateto.loginflow.TeleCharge;
import com.drateto.network.Logger;
import com.drateto.network.NetworkManager;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.PushConfigure;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SharePreferenceKey;
import com.drateto.variable.object.WarrantParameter;
import com.drateto.variable.object.trade.TradeFunction;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.MD5;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Queuing, sending and saving all return early when BEHAVIOR_FUNCTION_ENABLE is false. State is
 * shared between caller threads and background threads. The synchronized instance methods and the
 * sending loop's synchronized block lock the same monitor, the instance itself, so taking and
 * replacing eventsLogArray cannot interleave with an append. Each queued event is an object with
 * key, time and an optional extra object. The add methods or initVariables create the list lazily,
 * and the sending loop and saveBehaviorToDB replace it with an empty one.
 */
public class BehaviorUtility {
	// -------------------singleton-------------------
	// -------------------parameters-------------------
	/** 行為模組Log開關 */
	public boolean DEBUG = false;
	private final String TAG = "BehaviorUtility";
	
	/**
	 * Created lazily by getInstance; the static entry points such as addBehavior and
	 * customAddBehavior reach the queue only through it.
	 */
	private static BehaviorUtility instance;
	/**
	 * addToQueueWithRequestCode appends one of these codes in decimal, so the tag looked up for an
	 * event X becomes X25812 or X25813.
	 */
	public static int singleRequestCode = 0x64D4;//25812
	public static int doubleRequestCode = 0x64D5;//25813
	
	/** APP是否有開啟行為追蹤功能 */
	public boolean funCtionEnable = false;
	/** 是否確認過APP是否有開啟行為追蹤功能 */
	public boolean hasCheckEnable = false;
	/** 是否開始連線 */
	public boolean haveBeginSession = false;

	/** 設定的發送頻率 */
	private int sentFrequency = 30 * 1000;

	/** 資料發送Handler是否開始執行 */
	private boolean handlerRunning = false;
	/** 存放待發訊息 */
	private JSONArray eventsLogArray;

	/**
	 * This is the last context handed to init, initVariables or addToQueue(Context, ...). It is
	 * used for string resources, the local database and debug Toasts. Some paths cast it to
	 * TradeFunction or IFunction; a context of another type throws there, and the enclosing catch
	 * drops that work.
	 */
	private Context mContext;
	/**
	 * Set together with calendar on the first getCurrentUTCTime call.
	 */
	private TimeZone timeZone;
	/**
	 * Created once and then reused; only its millisecond value is ever read back.
	 */
	private Calendar calendar;
	private static JSONObject metrics;
	/**
	 * Used as the target only when AppInfo holds no BEHAVIOR_URL value.
	 */
	private String serverURL = "http://10.99.0.20/i/log";
	/**
	 * Interval in seconds used when BEHAVIOR_FREQUENCY is unset; it is multiplied by 1000 wherever
	 * a sleep length in milliseconds is needed.
	 */
	private int defaultFrequency = 30;
	/**
	 * Sent as the org form field in every begin, data and end packet.
	 */
	private final String ORG = "GPHONE";
	/**
	 * Maps event names to tags. It is loaded on the first getFormatTag call and cached for the
	 * life of the instance.
	 */
	private Properties behaviorProperties;

	/**
	 * Holds the one live sending loop. sendData replaces it after killing the old one, and
	 * saveBehaviorToDB stops it.
	 */
	private SendingRunnable sendBhavRunnable;
	/**
	 * Together with tempPersonalNotificationClickEvent, this holds a single notification click
	 * received while tracking was off, for checkBehaviorTempData to replay later.
	 */
	private boolean tempInfoExist = false;
	private String[] tempPersonalNotificationClickEvent;
	/**
	 * Uses double-checked creation under the class lock, so concurrent first calls still build
	 * only one instance.
	 */
	public static BehaviorUtility getInstance() {
		if (instance == null) {
			synchronized (BehaviorUtility.class) {
				if (instance == null) {
					instance = new BehaviorUtility();
				}
			}
		}
		return instance;
	}

	/**
	 * Must run before the add methods, because they read resources and show Toasts through
	 * mContext. It decides whether tracking stays on, and it starts the sender only when tracking
	 * is on.
	 */
	public void init(Context context) {
		try{
			// When the isOnline resource is 1, DEBUG is forced off even if it was switched on in
			// code.
			if(context.getString(R.string.isOnline).equals("1")){//正式版
			    DEBUG = false;
			}
			if (DEBUG)
				Logger.L(TAG, "觸發init");

			mContext = context;

			// Tracking stays on only if the stored flag is already true and TeleCharge reports
			// charge 0. Any other charge writes the flag false, so every later gate in this class
			// sees tracking as off.
			if (AppInfo.info.getBoolean(AppInfoKey.BEHAVIOR_FUNCTION_ENABLE, false) && TeleCharge.getCharge() == 0) {// 有開啟追蹤功能
				if (DEBUG) {
					Logger.L(TAG, "funCtionEnable = true, 更新頻率:" + AppInfo.info.getInt(AppInfoKey.BEHAVIOR_FREQUENCY, defaultFrequency) * 1000);
					Logger.L("Bhav:funCtionEnable = true, 更新頻率:" + AppInfo.info.getInt(AppInfoKey.BEHAVIOR_FREQUENCY, defaultFrequency) * 1000);
				}
			} else {
				AppInfo.info.putBoolean(AppInfoKey.BEHAVIOR_FUNCTION_ENABLE, false);
			}
			
			// Only the periodic sender is started here, not a session. The loop idles each round
			// until the first recorded event triggers sendBegin.
			if(AppInfo.info.getBoolean(AppInfoKey.BEHAVIOR_FUNCTION_ENABLE, false)){
				sendData();
				handlerRunning = true;
			}
			
			
		} catch (Exception e) {
			if (DEBUG)
				Logger.L(TAG, "Drateto BU error!!!!!!!");
			e.printStackTrace();
		}
	}

	/**
	 * 設定檔有開啟且確認過時，重新啟動資料發送
	 */
	public void tryRestart() {
		try{
			// Restarts sending only after hasCheckEnable has been set true and the flag is still
			// on. sendData kills any running loop first, so repeated calls leave one loop running.
			if (hasCheckEnable && AppInfo.info.getBoolean(AppInfoKey.BEHAVIOR_FUNCTION_ENABLE, false)) {// 有驗證過設定檔
				if (DEBUG)
					Logger.L(TAG, "tryRestart");
				sendData();
				handlerRunning = true;
			}
		} catch (Exception e) {
			if (DEBUG)
				Logger.L(TAG, "Drateto BU error!!!!!!!");
			e.printStackTrace();
		}
	}

	public void checkBehaviorTempData() {
		// The flag is cleared before the replay, so a held click is tried only once. If tracking
		// is still off at that point, addPersonalMsgClick returns and the held click is gone.
		if (tempInfoExist) {
			tempInfoExist = false;
			// Only a two-element id and content pair, as addTempNotifacationClick stores it, is
			// replayed, always with message type 01.
			if (tempPersonalNotificationClickEvent != null && tempPersonalNotificationClickEvent.length == 2) {
				addPersonalMsgClick("01", tempPersonalNotificationClickEvent[0], tempPersonalNotificationClickEvent[1]);
			}
		}
	}

	/**
	 * 加入消息
	 * 
	 * @param context
	 * @param eventName
	 */
	public synchronized void addToQueue(Context context, String eventName) {
		try {
			// A null context keeps the previous mContext instead of clearing it.
			if (context != null) {
				mContext = context;
			}
			addToQueue(eventName);
		} catch (Exception e) {
			if (DEBUG)
				Logger.L(TAG, "Drateto BU error!!!!!!!");
			e.printStackTrace();
		}
	}

	public synchronized void addToQueueWithRequestCode(Context context, String eventName, int requestCode) {
		try {
			// The request code is appended in decimal to the name before the tag lookup. For
			// example, name X with singleRequestCode becomes X25812, so the tag properties must
			// list that combined key for anything to be queued.
			addToQueue(context, eventName + requestCode);
		} catch (Exception e) {
			if (DEBUG)
				Logger.L(TAG, "Drateto BU error!!!!!!!");
			e.printStackTrace();
		}
	}

	/**
	 * 加入消息
	 * 
	 * @param eventName
	 */
	public synchronized void addToQueue(String eventName) {
		try {
			// A disabled tracker, a null name, or a name whose tag resolves to empty are all
			// dropped without any log outside DEBUG.
			if (!AppInfo.info.getBoolean(AppInfoKey.BEHAVIOR_FUNCTION_ENABLE, false))
				return;
			
			if (eventName == null) return;
			
			if (eventsLogArray == null) {
				if (DEBUG)
					Logger.L(TAG, "eventsLogArray = new JSONArray();");
				eventsLogArray = new JSONArray();
			}

			// A session begins only for events that resolve to a non-empty tag, so unmapped names
			// never open one.
			if (getFormatTag(eventName) != null && getFormatTag(eventName).length() > 0) {
				if (!haveBeginSession) {
					sendBegin();
				}
			}
			if (DEBUG)
				Logger.L(TAG, "queue新增(" + eventName + "/" + getFormatTag(eventName) + ")");

			// getFormatTag is called again for each use. The behavior properties are cached after
			// the first load, but every miss also reads the config properties again.
			if (getFormatTag(eventName) != null && getFormatTag(eventName).length() > 0) {
				try {
					JSONObject json = new JSONObject();
					json.put("key", getFormatTag(eventName));
					json.put("time", getCurrentUTCTime());
					// With alwaysPutExtra on, even a plain event carries the display mode and menu
					// mode from putMode under extra.
					if (CommonInfo.alwaysPutExtra) {
						JSONObject extraJson = new JSONObject();
						putMode(extraJson);
						json.put("extra", extraJson);

					}
					eventsLogArray.put(json);

					if (DEBUG)
						Logger.L(TAG, "清單新增 " + json.toString());
					if (DEBUG)
						Toast.makeText(mContext, json.toString(), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			if (DEBUG)
				Logger.L(TAG, "Drateto BU error!!!!!!!");

			e.printStackTrace();
		}
	}

	/**
	 * 加入消息
	 * 
	 * @param eventName
	 */
	public synchronized void addToQueueDirect(String eventName) {
		// Unlike addToQueue, the name is used as the key with no tag lookup. An empty name is
		// still queued, but it does not start a session.
		try {
			if (!AppInfo.info.getBoolean(AppInfoKey.BEHAVIOR_FUNCTION_ENABLE, false))
				return;
			
			if (eventName == null) return;
			
			if (eventsLogArray == null) {
				if (DEBUG)
					Logger.L(TAG, "eventsLogArray = new JSONArray();");
				eventsLogArray = new JSONArray();
			}

			if (eventName.length() > 0) {
				if (!haveBeginSession) {
					sendBegin();
				}
			}
			if (DEBUG)
				Logger.L(TAG, "queue新增(" + eventName + ")");

			try {
				JSONObject json = new JSONObject();
				json.put("key", eventName);
				json.put("time", getCurrentUTCTime());
				eventsLogArray.put(json);

				if (DEBUG)
					Logger.L(TAG, "清單新增 " + json.toString());
				if (DEBUG)
					Toast.makeText(mContext, json.toString(), Toast.LENGTH_SHORT).show();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			if (DEBUG)
				Logger.L(TAG, "Drateto BU error!!!!!!!");
			e.printStackTrace();
		}
	}

	/**
	 * Queues a key made of the PersonalMsgClick tag plus msgType, for example that tag followed by
	 * 01, with extra holding id and cat. It begins the session before checking whether the tag
	 * exists.
	 */
	public synchronized void addPersonalMsgClick(String msgType, String id, String content) {
		try {
			if (!AppInfo.info.getBoolean(AppInfoKey.BEHAVIOR_FUNCTION_ENABLE, false))
				return;
			if (eventsLogArray == null) {
				if (DEBUG)
					Logger.L(TAG, "eventsLogArray = new JSONArray();");
				eventsLogArray = new JSONArray();
			}

			if (!haveBeginSession) {
				sendBegin();
			}

			// When PersonalMsgClick has no tag, the session has still been started but no event is
			// added.
			if (getFormatTag("PersonalMsgClick") != null && getFormatTag("PersonalMsgClick").length() > 0) {
				String tempKey = getFormatTag("PersonalMsgClick") + msgType;
				if (DEBUG)
					Logger.L(TAG, "queue新增(" + tempKey + ")");
				try {
					JSONObject json = new JSONObject();
					json.put("id", id);
					json.put("cat", content);
					JSONObject son = new JSONObject();
					son.put("key", tempKey);
					son.put("time", getCurrentUTCTime());
					son.put("extra", json);
					eventsLogArray.put(son);

					if (DEBUG)
						Logger.L(TAG, "清單新增 " + son.toString());
					if (DEBUG)
						Toast.makeText(mContext, son.toString(), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			if (DEBUG)
				Logger.L(TAG, "Drateto BU error!!!!!!!");
			e.printStackTrace();
		}
	}

	/**
	 * Records a stock chosen in the stock info view. The event key is the StockInfoViewSelect tag,
	 * and extra carries the stock code.
	 */
	public synchronized void addStockInfoViewSelect(Activity activity, String code) {
		try {
			if (!AppInfo.info.getBoolean(AppInfoKey.BEHAVIOR_FUNCTION_ENABLE, false))
				return;
			if (eventsLogArray == null) {
				if (DEBUG)
					Logger.L(TAG, "eventsLogArray = new JSONArray();");
				eventsLogArray = new JSONArray();
			}

			if (!haveBeginSession) {
				sendBegin();
			}

			if (getFormatTag("StockInfoViewSelect") != null && getFormatTag("StockInfoViewSelect").length() > 0) {
				String viewCode = getCurrentViewCode(activity);
				String tempKey = getFormatTag("StockInfoViewSelect");
				if (DEBUG)
					Logger.L(TAG, "queue新增(" + tempKey + ")");
				try {
					JSONObject json = new JSONObject();
					// The view code is added only when alwaysPutExtra is off; the stock code is
					// always added.
					if (!CommonInfo.alwaysPutExtra) {
						json.put("view", viewCode);
					}
					json.put("code", code);
					JSONObject son = new JSONObject();
					son.put("key", tempKey);
					son.put("time", getCurrentUTCTime());
					son.put("extra", json);
					eventsLogArray.put(son);

					if (DEBUG)
						Logger.L(TAG, "清單新增 " + son.toString());
					if (DEBUG)
						Toast.makeText(mContext, son.toString(), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			if (DEBUG)
				Logger.L(TAG, "Drateto BU error!!!!!!!");
			e.printStackTrace();
		}
	}

	/**
	 * The chart period index becomes a suffix on the TechnicalDiagramFrequencyChange tag, and
	 * extra carries the current view code.
	 */
	public synchronized void addTechnicalDiagramFrequencyChange(Activity activity, int frequency) {
		try {
			if (!AppInfo.info.getBoolean(AppInfoKey.BEHAVIOR_FUNCTION_ENABLE, false))
				return;
			if (eventsLogArray == null) {
				if (DEBUG)
					Logger.L(TAG, "eventsLogArray = new JSONArray();");
				eventsLogArray = new JSONArray();
			}

			if (!haveBeginSession) {
				sendBegin();
			}

			String viewCode = getCurrentViewCode(activity);
			if (getFormatTag("TechnicalDiagramFrequencyChange") != null && getFormatTag("TechnicalDiagramFrequencyChange").length() > 0) {
				String formatTag = getFormatTag("TechnicalDiagramFrequencyChange");
				String tempKey;
				// Indexes 0 to 4 give minute suffixes, 5 to 7 give day, week and month, and 8 to
				// 10 give their rv variants. Any other value gets _NA. For example, 2 yields the
				// tag followed by _min15, and -1 yields the tag followed by _NA.
				switch (frequency) {
					case 0:
						tempKey = formatTag + "_min01";
						break;
					case 1:
						tempKey = formatTag + "_min05";
						break;
					case 2:
						tempKey = formatTag + "_min15";
						break;
					case 3:
						tempKey = formatTag + "_min30";
						break;
					case 4:
						tempKey = formatTag + "_min60";
						break;
					case 5:
						tempKey = formatTag + "_day";
						break;
					case 6:
						tempKey = formatTag + "_week";
						break;
					case 7:
						tempKey = formatTag + "_month";
						break;
					case 8:
						tempKey = formatTag + "_rvday";
						break;
					case 9:
						tempKey = formatTag + "_rvweek";
						break;
					case 10:
						tempKey = formatTag + "_rvmonth";
						break;
					default:
						tempKey = formatTag + "_NA";
						break;
				}
				if (DEBUG)
					Logger.L(TAG, "queue新增(" + tempKey + ")");
				try {
					JSONObject json = new JSONObject();
					json.put("view", viewCode);
					JSONObject son = new JSONObject();
					son.put("key", tempKey);
					son.put("time", getCurrentUTCTime());
					son.put("extra", json);
					eventsLogArray.put(son);

					if (DEBUG)
						Logger.L(TAG, "清單新增 " + son.toString());
					if (DEBUG)
						Toast.makeText(mContext, son.toString(), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			if (DEBUG)
				Logger.L(TAG, "Drateto BU error!!!!!!!");
			e.printStackTrace();
		}
	}

	/**
	 * While tracking is off, only the latest click is kept, so a second call overwrites the first.
	 * Exceptions in this method are swallowed without logging.
	 */
	public synchronized void addTempNotifacationClick(String id, String content) {
		try {
			if (!AppInfo.info.getBoolean(AppInfoKey.BEHAVIOR_FUNCTION_ENABLE, false)) {
				// 功能尚未開啟時先暫存，待之後補送
				tempInfoExist = true;
				tempPersonalNotificationClickEvent = new String[2];
				tempPersonalNotificationClickEvent[0] = id;
				tempPersonalNotificationClickEvent[1] = content;
				return;
			}
			addPersonalMsgClick("01", id, content);
		} catch (Exception e) {
		}
	}

	public synchronized void addToQueueWithBottomMenuClicked(Activity activity, String funcCode, int position) {
		try {
			if (!AppInfo.info.getBoolean(AppInfoKey.BEHAVIOR_FUNCTION_ENABLE, false))
				return;
			if (eventsLogArray == null) {
				if (DEBUG)
					Logger.L(TAG, "eventsLogArray = new JSONArray();");
				eventsLogArray = new JSONArray();
			}

			if (!haveBeginSession) {
				sendBegin();
			}

			// Positions are zero-based and keys are one-based with at least two digits. Position 0
			// gives 01, position 11 gives 12, and position 99 gives 100.
			String index = String.valueOf(position + 1);
			if (index.length() < 2) {
				index = "0" + index;
			}
			if (getFormatTag("bottomMenuClick") != null && getFormatTag("bottomMenuClick").length() > 0) {
				String tempKey = getFormatTag("bottomMenuClick") + index;
				if (DEBUG)
					Logger.L(TAG, "queue新增(" + tempKey + ")");
				try {
					JSONObject json = new JSONObject();
					json.put("func_code", funcCode);
					json.put("view", getCurrentViewCode(activity));
					// putMode writes into the same extra object that already holds func_code and
					// view.
					if (CommonInfo.alwaysPutExtra) {
						putMode(json);
					}
					JSONObject son = new JSONObject();
					son.put("key", tempKey);
					son.put("time", getCurrentUTCTime());
					son.put("extra", json);
					eventsLogArray.put(son);

					if (DEBUG)
						Logger.L(TAG, "清單新增 " + son.toString());
					if (DEBUG)
						Toast.makeText(mContext, son.toString(), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			if (DEBUG)
				Logger.L(TAG, "Drateto BU error!!!!!!!");
			e.printStackTrace();
		}
	}

	/**
	 * The key is the tab or double-click tag plus a two-digit code for the expanded function.
	 * Nothing is queued for a function name outside the listed ones. For example, RTDiagram opened
	 * by tab gives the detailFrameDoubleViewExpandTab tag followed by 12.
	 */
	public synchronized void addToQueueWithDetailFrameDoubleViewExpand(String[] functionNames, int index, boolean isTab, STKItem item) {
		try {
			if (!AppInfo.info.getBoolean(AppInfoKey.BEHAVIOR_FUNCTION_ENABLE, false))
				return;

			// An index outside functionNames throws, and the outer catch drops the event.
			String functionName = functionNames[index];
			String eventName;
			if (isTab) {
				eventName = "detailFrameDoubleViewExpandTab";
			} else {
				eventName = "detailFrameDoubleViewExpandDoubleClick";
			}
			String code;
			if (functionName.equals("TransactionDetail")) {
				code = "11";
			} else if (functionName.equals("RTDiagram")) {
				code = "12";
			} else if (functionName.equals("TechniqueDiagram")) {
				code = "13";
			} else if (functionName.equals("StockInfoMenu")) {
				code = "14";
			} else if (functionName.equals("TrendAnalysis")) {
				code = "15";
			} else if (functionName.equals("FinanceAnalysis")) {
				code = "16";
			} else if (functionName.equals("DetailQuoteFrame")) {
				code = "21";
			} else if (functionName.equals("BestFiveFrame")) {
				code = "22";
			} else if (functionName.equals("DealVolFrame")) {
				code = "23";
			} else if (functionName.equals("NewsList")) {
				code = "24";
			} else if (functionName.equals("AlertNotification")) {
				code = "25";
			} else {
				return;
			}

			if (eventsLogArray == null) {
				if (DEBUG)
					Logger.L(TAG, "eventsLogArray = new JSONArray();");
				eventsLogArray = new JSONArray();
			}

			if (!haveBeginSession) {
				sendBegin();
			}

			if (getFormatTag(eventName) != null && getFormatTag(eventName).length() > 0) {
				String tempKey = getFormatTag(eventName) + code;
				if (DEBUG)
					Logger.L(TAG, "queue新增(" + tempKey + ")");
				try {
					JSONObject son = new JSONObject();
					son.put("key", tempKey);
					son.put("time", getCurrentUTCTime());
					JSONObject json = new JSONObject();
					// A null item or null fields are sent as empty strings, so market and type are
					// always present in extra.
					json.put("market", item == null || item.marketType == null ? "" : item.marketType);
					json.put("type", item == null || item.type == null ? "" : item.type);
					son.put("extra", json);
					eventsLogArray.put(son);

					if (DEBUG)
						Logger.L(TAG, "清單新增 " + son.toString());
					if (DEBUG)
						Toast.makeText(mContext, son.toString(), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			if (DEBUG)
				Logger.L(TAG, "Drateto BU error!!!!!!!");
			e.printStackTrace();
		}
	}

	/**
	 * Only the listed menu codes are recorded. The index follows the order of this list, not the
	 * number inside the code, so MENU_I25 gives 08 and MENU_I9 gives 07. A null menuCode throws
	 * and is caught, so nothing is queued.
	 */
	public synchronized void addToQueueWithMenuClicked(String menuCode) {
		try {
			if (!AppInfo.info.getBoolean(AppInfoKey.BEHAVIOR_FUNCTION_ENABLE, false))
				return;

			String index;
			if (menuCode.equals("MENU_I1")) {
				index = "00";
			} else if (menuCode.equals("MENU_I2")) {
				index = "01";
			} else if (menuCode.equals("MENU_I3")) {
				index = "02";
			} else if (menuCode.equals("MENU_I4")) {
				index = "03";
			} else if (menuCode.equals("MENU_I5")) {
				index = "04";
			} else if (menuCode.equals("MENU_I6")) {
				index = "05";
			} else if (menuCode.equals("MENU_I7")) {
				index = "06";
			} else if (menuCode.equals("MENU_I9")) {
				index = "07";
			} else if (menuCode.equals("MENU_I25")) {
				index = "08";
			} else if (menuCode.equals("MENU_I15")) {
				index = "09";
			} else if (menuCode.equals("MENU_I16")) {
				index = "10";
			} else if (menuCode.equals("MENU_I18")) {
				index = "11";
			} else if (menuCode.equals("MENU_I42")) {
				index = "12";
			} else if (menuCode.equals("MENU_I19")) {
				index = "13";
			} else if (menuCode.equals("MENU_I37")) {
				index = "14";
			} else if (menuCode.equals("MENU_I10")) {
				index = "15";
			} else if (menuCode.equals("MENU_I22")) {
				index = "16";
			} else if (menuCode.equals("MENU_I29")) {
				index = "17";
			} else if (menuCode.equals("MENU_I39")) {
				index = "18";
			} else if (menuCode.equals("MENU_I30")) {
				index = "19";
			} else if (menuCode.equals("MENU_I41")) {
				index = "20";
			} else if (menuCode.equals("MENU_I87")) {
				index = "21";
			} else {
				return;
			}

			if (eventsLogArray == null) {
				if (DEBUG)
					Logger.L(TAG, "eventsLogArray = new JSONArray();");
				eventsLogArray = new JSONArray();
			}

			if (!haveBeginSession) {
				sendBegin();
			}

			if (getFormatTag("menuClick") != null && getFormatTag("menuClick").length() > 0) {
				String tempKey = getFormatTag("menuClick") + index;
				if (DEBUG)
					Logger.L(TAG, "queue新增(" + tempKey + ")");
				try {
					JSONObject json = new JSONObject();
					json.put("key", tempKey);
					json.put("time", getCurrentUTCTime());
					eventsLogArray.put(json);

					if (DEBUG)
						Logger.L(TAG, "清單新增 " + json.toString());
					if (DEBUG)
						Toast.makeText(mContext, json.toString(), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			if (DEBUG)
				Logger.L(TAG, "Drateto BU error!!!!!!!");
			e.printStackTrace();
		}
	}

	/**
	 * Records nothing; with DEBUG on, it only logs the name.
	 */
	public synchronized void addToQueueWithRightMenuClick(String eventName) {
		try {
			if (DEBUG)
				Logger.L(TAG, "(尚未實作)addToQueueWithRightMenuClick " + eventName);
		} catch (Exception e) {
			if (DEBUG)
				Logger.L(TAG, "Drateto BU error!!!!!!!");
			e.printStackTrace();
		}
	}

	/**
	 * The sid is sent as the only extra field. If building that object fails, the event is queued
	 * through addToQueue without any extra.
	 */
	public synchronized void addToQueueWithSid(String eventName, String sid) {
		try {
			if (!AppInfo.info.getBoolean(AppInfoKey.BEHAVIOR_FUNCTION_ENABLE, false))
				return;
			try {
				JSONObject json = new JSONObject();
				json.put("sid", sid);
				addToQueueWithInfo(eventName, json);
			} catch (JSONException e) {
				e.printStackTrace();
				addToQueue(eventName);
			}
		} catch (Exception e) {
			if (DEBUG)
				Logger.L(TAG, "Drateto BU error!!!!!!!");
			e.printStackTrace();
		}
	}

	/**
	 * 加入消息
	 *
	 * @param eventName
	 * @param param
	 * @param value
	 */
	public synchronized void addToQueueWithInfo(String eventName, String param, String value) {
		// With alwaysPutExtra on, putMode runs here and again in the JSON overload, and the second
		// run rewrites the same keys. A param named dismode or menumode is therefore overwritten
		// by that second run.
		try {
			JSONObject json = new JSONObject();
			if (CommonInfo.alwaysPutExtra) {
				putMode(json);
			}
			json.put(param, value);
			// getInstance returns this same object once it exists, so the nested synchronized call
			// re-enters the monitor already held.
			getInstance().addToQueueWithInfo(eventName, json);
		} catch (JSONException e) {
			if (DEBUG)
				Logger.L(TAG, "Drateto BU error!!!!!!!");
			e.printStackTrace();
		}
	}

	/**
	 * 加入消息
	 * 
	 * @param eventName
	 */
	public synchronized void addToQueueWithInfo(String eventName, JSONObject json) {
		// This overload relies on eventsLogArray already existing. Unlike the other add methods it
		// does not create the list, so with a null list the put throws and the outer catch drops
		// the event.
		try {
			if (!AppInfo.info.getBoolean(AppInfoKey.BEHAVIOR_FUNCTION_ENABLE, false))
				return;

			if (getFormatTag(eventName) != null && getFormatTag(eventName).length() > 0) {
				if (!haveBeginSession) {
					sendBegin();
				}
			}
			if (DEBUG)
				Logger.L(TAG, "queue新增(" + eventName + "/" + getFormatTag(eventName) + ") " + json.toString());

			if (getFormatTag(eventName) != null && getFormatTag(eventName).length() > 0) {
				if (DEBUG)
					Logger.L("Bhav:" + eventName + "/" + getFormatTag(eventName));
				try {
					JSONObject son = new JSONObject();

					// The mode fields are added into the caller's object, so the JSONObject passed
					// in is changed.
					if (CommonInfo.alwaysPutExtra) {
						putMode(json);
					}

					son.put("key", getFormatTag(eventName));
					son.put("time", getCurrentUTCTime());
					son.put("extra", json);
					eventsLogArray.put(son);

					if (DEBUG) {
						Logger.L(TAG, "清單新增 " + son.toString());
						try {
							Toast.makeText(mContext, son.toString(), Toast.LENGTH_SHORT).show();
						} catch (RuntimeException ee) {
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			if (DEBUG)
				Logger.L(TAG, "Drateto BU error!!!!!!!");
			e.printStackTrace();
		}
	}

	/**
	 * 取得事件名稱對應的行為代碼，未設定時依設定檔決定是否直接使用事件名稱
	 */
	public String getFormatTag(String eventName) {
		// Returns the mapped tag when the behavior properties hold a non-empty value for the name.
		// Otherwise it returns the name itself if BEHAVIOR_SEND_UNLISTED_BEHAVIOR is Y, or an
		// empty string. Every caller treats an empty string as do not record, and any exception
		// also returns an empty string.
		boolean sendUnlisted;
		try {
			// The properties are loaded once and reused. A later change to the properties source
			// is not seen until a new instance is created.
			if (behaviorProperties == null) {
				behaviorProperties = CommonUtility.getBehaviorProperties(mContext);
			}
			String property = behaviorProperties.getProperty(eventName);
			if (property != null && property.length() > 0) {
				return property;
			}
			// The config flag is read again on each unmapped lookup; its default N means unmapped
			// names are dropped.
			sendUnlisted = CommonUtility.getConfigProperties(mContext).getProperty("BEHAVIOR_SEND_UNLISTED_BEHAVIOR", "N").equals("Y");
		} catch (Exception e) {
			if (DEBUG)
				Logger.L(TAG, "Drateto BU error!!!!!!!");
			e.printStackTrace();
			return "";
		}
		if (sendUnlisted) {
			return eventName;
		}
		return "";
	}

	/**
	 * Writes bViewCode into the screen's config bundle, the same key getCurrentViewCode reads from
	 * the fragment in content_frame. FinanceListManager first gets v05, and a non-empty tag then
	 * overwrites it.
	 */
	private void addViewCodeToBundle(Bundle config, String eventName) {
		if (eventName.equals("FinanceListManager")) {
			config.putString("bViewCode", "v05");
		}
		if (getFormatTag(eventName) != null && getFormatTag(eventName).length() > 0) {
			config.putString("bViewCode", getFormatTag(eventName));
		}
	}

	/**
	 * Falls back to NA when the activity is not a BaseActivity, when the content_frame fragment is
	 * missing or not a BaseFragment, or when that fragment has no config or no view code.
	 */
	private String getCurrentViewCode(Activity activity) {
		String viewCode = "NA";
		if (activity instanceof BaseActivity) {
			Fragment fragment = ((BaseActivity) activity).getSupportFragmentManager().findFragmentById(R.id.content_frame);
			if (fragment != null && fragment instanceof BaseFragment) {
				BaseFragment baseFragment = (BaseFragment) fragment;
				if (baseFragment.getConfig() != null) {
					viewCode = baseFragment.getConfig().getString("bViewCode", "NA");
				}
			}
		}
		return viewCode;
	}

	/** 發送Begin封包 */
	public void sendBegin() {
		// Posts a begin packet once per session. It first flushes any data parked by
		// saveBehaviorToDB and saveEnd, so the previous session's events and end reach the server
		// before the new begin.
		try {
			if (!AppInfo.info.getBoolean(AppInfoKey.BEHAVIOR_FUNCTION_ENABLE, false))
				return;
			if (TeleCharge.getCharge() != 0)
				return;

			// Once a session has begun, every further call returns here until saveEnd clears the
			// flag.
			if (haveBeginSession)
				return;

			// Database and network work run on a new thread because excutePost blocks until the
			// server answers or fails.
			Thread noteThread = new Thread(new Runnable() {

				@Override
				public void run() {
					String org = "";
					// The flag is set again on the worker thread; callers on other threads have
					// already been stopped by the assignment after start.
					haveBeginSession = true;

					try {
						// 先送出還存在 DB 的資料
						String lastLogIP = DBUtility.loadData(mContext, "BehaviorIP");
						String lastLogData = DBUtility.loadData(mContext, "BehaviorLastData");
						String logDataEnd = DBUtility.loadData(mContext, "BehaviorEnd");
						// Parked data is posted only when both the saved URL and the end packet
						// exist. The saved events packet, when present, is posted before the end
						// packet.
						if (lastLogIP != null && lastLogIP.length() > 0 && logDataEnd != null && logDataEnd.length() > 0) {
							if (lastLogData != null && lastLogData.length() > 0) {
								if (DEBUG)
									Log.d("BehaviorUtility", "last : " + lastLogData);
								String lastRes = excutePost(lastLogIP, lastLogData);
								if (DEBUG)
									Log.d("BehaviorUtility", "last return: " + lastRes);
							}

							if (DEBUG)
								Log.d("BehaviorUtility", "last end : " + logDataEnd);
							String lastRes = excutePost(lastLogIP, logDataEnd);
							if (DEBUG)
								Log.d("BehaviorUtility", "last end return: " + lastRes);

							// All four keys are deleted after the posts whatever their results, so
							// a failed post here is not retried.
							DBUtility.deleteData(mContext, "BehaviorList");// 暫存清單
							DBUtility.deleteData(mContext, "BehaviorIP");// 網址
							DBUtility.deleteData(mContext, "BehaviorLastData");// 上次資料
							DBUtility.deleteData(mContext, "BehaviorEnd");// 結束資料
						} else {
							if (DEBUG)
								Log.d("BehaviorUtility", "BU no data.");
						}
					} catch (Exception e) {
						if (DEBUG)
							Logger.L(TAG, "Drateto BU error!!!!!!!");
						e.printStackTrace();
					}

					JSONArray array = new JSONArray();
					try {
						// The form body has pid, org and uid fields, then log holding the
						// URL-encoded JSON array. uid is computed by autoSaltedID at the time of
						// the send.
						String prefix = "pid=" + mContext.getString(R.string.app_pid) + "&" + "org=" + ORG + "&" + "uid=" + autoSaltedID() + "&log=";

						JSONObject timeObj = new JSONObject();
						timeObj.put("time", getCurrentUTCTime());
						// A begin packet is a single object with time, session_b 1, the device
						// metrics from getMetrics and the client IP. The IP falls back to NO when
						// none is known.
						timeObj.put("session_b", 1);
						timeObj.put("metrics", getMetrics(mContext));
						timeObj.put("ip", PhoneInfo.clientIp == null ? "NO" : PhoneInfo.clientIp);

						array.put(timeObj);

						// If building or encoding fails, org stays empty and an empty body is
						// still posted.
						org = prefix + URLEncoder.encode(array.toString(), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}

					// The begin post is not retried. haveBeginSession stays true even when the
					// result is null, so the data packets that follow still go out.
					String result = excutePost(AppInfo.info.getString(AppInfoKey.BEHAVIOR_URL, serverURL), org);

					if (DEBUG)
						Logger.L(TAG, "BEGIN_SESSION" + "發送" + "\n" + array.toString() + "\n" + "BEGIN_SESSION" + "回傳" + "\n" + result);
				}
			});

			noteThread.start();

			// Set on the calling thread right after start, so callers arriving before the new
			// thread runs also return at the check above.
			haveBeginSession = true;
		} catch (Exception e) {
			if (DEBUG)
				Logger.L(TAG, "Drateto BU error!!!!!!!");
			e.printStackTrace();
		}
	}

	/** 發送Data封包 */
	public void sendData() {
		// Starts a fresh sending loop; init and tryRestart call it. A loop only posts while a
		// session has begun.
		try {
			if (!AppInfo.info.getBoolean(AppInfoKey.BEHAVIOR_FUNCTION_ENABLE, false))
				return;
			if (TeleCharge.getCharge() != 0)
				return;

			// Only one sending loop may run. The old runnable is told to stop before a new one
			// starts. It exits after its current sleep or send.
			if (sendBhavRunnable != null) {
				sendBhavRunnable.kill();
				sendBhavRunnable = null;
			}

			// Each loop runs on its own thread. A replaced loop leaves only after its current
			// sleep or post, as the comment above notes.
			sendBhavRunnable = new SendingRunnable();
			Thread t1 = new Thread(sendBhavRunnable);
			t1.start();

		} catch (Exception e) {
			if (DEBUG)
				Logger.L(TAG, "Drateto BU error!!!!!!!");
			e.printStackTrace();
		}
	}

	/**
	 * Each round sleeps for the configured interval, skips while no session is open, takes the
	 * whole queue under the instance lock, posts it as a data packet, and puts the events back if
	 * the post fails.
	 */
	public class SendingRunnable implements Runnable {
		/**
		 * Declared volatile so that a kill from another thread is seen by this loop's next check.
		 */
		private volatile boolean isRunning = true;

		public void kill() {
			isRunning = false;
		}

		@Override
		public void run() {
			try {
				if (DEBUG)
					Logger.L(TAG, "定時Thread開跑 " + AppInfo.info.getInt(AppInfoKey.BEHAVIOR_FREQUENCY, defaultFrequency) * 1000);
				while (isRunning) {
					try {
						// The interval is read again each round, so a changed BEHAVIOR_FREQUENCY
						// applies from the next sleep. With the default 30 the loop sleeps 30000
						// ms. An interrupt only ends the sleep early.
						Thread.sleep(AppInfo.info.getInt(AppInfoKey.BEHAVIOR_FREQUENCY, defaultFrequency) * 1000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}

					// Checked again after the sleep, so a killed loop posts nothing more.
					if (!isRunning)
						break;

					// Without a begun session, the queue is left untouched and keeps growing until
					// sendBegin runs.
					if (!haveBeginSession) {
						if (DEBUG)
							Logger.L(TAG, "還沒開始連線 不做S_B");
						continue;
					}

					if (DEBUG)
						Logger.L(TAG, "準備發送 讀取內容:\n");

					// load DB data for queueList
					JSONArray sendingArray;
					// getQueueList first moves events saved under BehaviorList to the front. The
					// whole list is then taken and replaced by an empty one, so events added
					// during the post land in the new list.
					synchronized (BehaviorUtility.this) {
						getQueueList();
						sendingArray = eventsLogArray;
						eventsLogArray = new JSONArray();
					}

					if (sendingArray != null && sendingArray.length() > 0) {
						// uid is computed again for every packet from the identity sources
						// currently available.
						String org = "pid=" + mContext.getString(R.string.app_pid) + "&" + "org=" + ORG + "&" + "uid=" + autoSaltedID() + "&log=";
						JSONArray array = new JSONArray();
						try {
							JSONObject sessionObj = new JSONObject();
							// session_d carries the interval in seconds; with the default, 30 *
							// 1000 / 1000 is 30.
							sessionObj.put("session_d", AppInfo.info.getInt(AppInfoKey.BEHAVIOR_FREQUENCY, defaultFrequency) * 1000 / 1000);
							array.put(sessionObj);

							JSONObject eventsObj = new JSONObject();
							eventsObj.put("events", sendingArray);
							array.put(eventsObj);

							if (DEBUG)
								Logger.L(TAG, "物件 =  " + array.toString());
						} catch (Exception e) {
							e.printStackTrace();
						}

						try {
							org += URLEncoder.encode(array.toString(), "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							// An encoding failure leaves an empty body, which excutePost still
							// posts.
							org = "";
						}

						String result = excutePost(AppInfo.info.getString(AppInfoKey.BEHAVIOR_URL, serverURL), org);

						// 發送失敗時將資料放回清單，待下次發送
						if (result == null) {
							// excutePost returns null on any exception, including an error status.
							// The sent events are put ahead of those queued meanwhile, so time
							// order holds, and they are retried next round. Any response read
							// without an exception counts as delivered.
							synchronized (BehaviorUtility.this) {
								eventsLogArray = combineJsonArray(sendingArray, eventsLogArray);
							}
						}

						if (DEBUG)
							Logger.L(TAG, "SEND_BEHAVIOR" + "發送" + "\n" + org + "\n" + "SEND_BEHAVIOR" + "回傳" + "\n" + result);
					} else {
						if (DEBUG)
							Logger.L(TAG, "無資料 不送內容:");
					}

					handlerRunning = true;
				}
			} catch (Exception e) {
				if (DEBUG)
					Logger.L(TAG, "Drateto BU error!!!!!!!");
				e.printStackTrace();
			}
		}
	}

	/**
	 * 發送End封包
	 */
	public void saveEnd() {
		// Builds the end packet on a new thread and stores it under BehaviorEnd without posting
		// it; the next sendBegin posts it. It also clears haveBeginSession, so the next recorded
		// event begins a new session.
		try {
			if (!AppInfo.info.getBoolean(AppInfoKey.BEHAVIOR_FUNCTION_ENABLE, false))
				return;
			if (TeleCharge.getCharge() != 0)
				return;

			if (DEBUG)
				Logger.L(TAG, "儲存saveEnd");

			// The session flag is read and cleared on the worker thread, so a sendBegin racing
			// with this call may still see the old value.
			Thread noteThread = new Thread(new Runnable() {

				@Override
				public void run() {
					if (haveBeginSession) {

						// Cleared before the packet is built, so a second saveEnd that runs later
						// finds no session and stores nothing.
						haveBeginSession = false;

						String org = "pid=" + mContext.getString(R.string.app_pid) + "&" + "org=" + ORG + "&" + "uid=" + autoSaltedID() + "&log=";

						JSONArray array = new JSONArray();

						try {
							JSONObject timeObj = new JSONObject();
							timeObj.put("time", getCurrentUTCTime());
							timeObj.put("session_e", "1");

							array.put(timeObj);
							if (DEBUG)
								Logger.L(TAG, array.toString());

						} catch (Exception e) {
							e.printStackTrace();
						}

						try {
							org = org + URLEncoder.encode(array.toString(), "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							org = "";
						}

						if (org != null && org.length() > 0) {
							// Stored only. sendBegin posts it if saveBehaviorToDB has also stored
							// BehaviorIP; otherwise it stays parked.
							DBUtility.saveData(mContext, "BehaviorEnd", org);
						}

					} else {
						if (DEBUG)
							Logger.L(TAG, "尚未開始SESSION,不做");
					}
				}
			});
			noteThread.start();

			
		} catch (Exception e) {
			if (DEBUG)
				Logger.L(TAG, "Drateto BU error!!!!!!!");
			e.printStackTrace();
		}
	}

	/**
	 * 儲存behavior封包到DB，尚未結束連線的行為
	 */
	public synchronized void saveBehaviorToDB() {
		// Stops the sender and parks the queue in three database keys. BehaviorList holds earlier
		// saved events plus the current ones, and BehaviorLastData holds a ready data packet of
		// the current events only. BehaviorIP holds the target URL.
		try {
			if (!AppInfo.info.getBoolean(AppInfoKey.BEHAVIOR_FUNCTION_ENABLE, false))
				return;
			// Nothing is saved unless a session has begun, so events queued with no session stay
			// only in memory.
			if (haveBeginSession == false)
				return;
			if (TeleCharge.getCharge() != 0)
				return;
			

			
			// The sender is stopped before the queue is saved, so it takes no more of the queue
			// after its current round.
			if (null != sendBhavRunnable) {
				sendBhavRunnable.kill();
				sendBhavRunnable = null;
			}

			handlerRunning = false;

			if (sendBhavRunnable != null) {
				sendBhavRunnable.kill();
				sendBhavRunnable = null;
			}

			if (DEBUG)
				Logger.L(TAG, "觸發儲存 saveBehaviorToDB");

			if (DEBUG)
				Logger.L(TAG, "本次記錄的數量  = " + eventsLogArray.length());

			// load preUses data stored in DB
			String behaviorListStr = DBUtility.loadData(mContext, "BehaviorList");

			// An existing saved list is parsed and extended rather than replaced, so events from
			// several saves accumulate until getQueueList or sendBegin removes the key.
			if (behaviorListStr != null && behaviorListStr.length() > 0) {
				if (DEBUG)
					Logger.L(TAG, "有前一次存檔資料  = " + behaviorListStr);
				JSONArray database = new JSONArray(behaviorListStr);
				// combineJsonArray appends the current events onto the array parsed from the
				// database, so older ones come first.
				JSONArray preUses = combineJsonArray(database, eventsLogArray);
				DBUtility.saveData(mContext, "BehaviorList", preUses.toString());// 暫存清單
			} else {
				if (eventsLogArray.length() > 0)
					DBUtility.saveData(mContext, "BehaviorList", eventsLogArray.toString());// 暫存清單
			}

			if (eventsLogArray != null && eventsLogArray.length() > 0) {

				String org = "";

				if (CommonInfo.alwaysPutExtra) {
					org = "pid=" + mContext.getString(R.string.app_pid) + "&" + "org=" + ORG + "&" + "uid=" + autoSaltedID() + "&log=";
				} else {
					// With alwaysPutExtra off, mContext is cast to TradeFunction, and a non-empty
					// encoded account adds an ac field before log. A context of another type
					// throws, and the remaining steps, including clearing the queue and saving the
					// URL, are skipped.
					String CACCENCODE = ((TradeFunction) mContext).getCustomEncodeACC();
					if (!TextUtils.isEmpty(CACCENCODE)) {
						org = "pid=" + mContext.getString(R.string.app_pid) + "&" + "org=" + ORG + "&" + "uid=" + autoSaltedID() + "&ac=" + CACCENCODE + "&log=";
					} else {
						org = "pid=" + mContext.getString(R.string.app_pid) + "&" + "org=" + ORG + "&" + "uid=" + autoSaltedID() + "&log=";
					}
				}

				JSONArray array = new JSONArray();
				try {
					JSONObject sessionObj = new JSONObject();
					// The same data packet layout as the sending loop, so sendBegin can post it
					// later as is.
					sessionObj.put("session_d", AppInfo.info.getInt(AppInfoKey.BEHAVIOR_FREQUENCY, defaultFrequency) * 1000 / 1000);
					array.put(sessionObj);

					JSONObject eventsObj = new JSONObject();
					eventsObj.put("events", eventsLogArray);
					array.put(eventsObj);

					if (DEBUG)
						Logger.L(TAG, "物件 =  " + array.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					org = org + URLEncoder.encode(array.toString(), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					org = "";
				}

				if (org != null && org.length() > 0) {
					DBUtility.saveData(mContext, "BehaviorLastData", org);
				}
			}

			// The queue is emptied after being saved. The events now live only in the database
			// until getQueueList or sendBegin reads them.
			eventsLogArray = new JSONArray();

			// 準備正常下一次發送

			DBUtility.saveData(mContext, "BehaviorIP", AppInfo.info.getString(AppInfoKey.BEHAVIOR_URL, serverURL));// 網址先存下來

			
		} catch (Exception e) {
			if (DEBUG)
				Logger.L(TAG, "Drateto BU error!!!!!!!");
			e.printStackTrace();
		}
	}	
	
	/**
	 * Sets the context and creates the queue without touching the enable flag or starting
	 * anything. addToQueueWithInfo needs the queue to exist before its first use.
	 */
	public void initVariables(Context context) {
		if(context != null){
			mContext = context;
		}
		if(eventsLogArray==null){
			if (DEBUG) Logger.L(TAG, "eventsLogArray = new JSONArray();");
			eventsLogArray = new JSONArray();
		}
	}

	/**
	 * Picks the first available identity in a fixed order. The order is a customized salted ID,
	 * then the unique phone, then CommonInfo.uniqueID (custom-encoded or hashed by product type),
	 * and last the input user ID. Any exception yields the literal saException, which is then sent
	 * as uid.
	 */
	private String autoSaltedID() {
		try {
			if (TradeImpl.other.isUseCustomizedSaltedId()) {
				return TradeImpl.other.getCustomizedSaltedId();
			} else if (MobileAuth.getUniquePhone() != null && MobileAuth.getUniquePhone().length() > 0) {
				return saltedOtherID(MobileAuth.getUniquePhone());
			} else if (CommonInfo.uniqueID != null && CommonInfo.uniqueID.length() > 0) {
				if(CommonInfo.needCustomEncodeID) {
					return ((TradeFunction) mContext).getCustomEncodeID(CommonInfo.uniqueID);
				} else {
					// Only the securities product type uses saltedRealID; telecom and every other
					// type use saltedOtherID.
					if (CommonInfo.productType == CommonInfo.VERSION_TELECOM)
						return saltedOtherID(CommonInfo.uniqueID);
					else if (CommonInfo.productType == CommonInfo.VERSION_SECURITIES)
						return saltedRealID(CommonInfo.uniqueID);
					else
						return saltedOtherID(CommonInfo.uniqueID);
				}
			} else {
				return saltedOtherID(TradeImpl.accInfo.getInputUserID());
			}
		} catch (Exception e) {
			return "saException";
		}
	}

	/**
	 * Appends a fixed suffix and hashes the result with MD5. The return value is 0 followed by the
	 * upper-cased digest string, and a null id gives saFAIL0.
	 */
	private String saltedOtherID(String id) {
		if (id == null)
			return "saFAIL0";
		String pre = id + "2563";
		return "0" + new MD5().getMD5ofStr(pre).toUpperCase();
	}

	/**
	 * For a ten-character id whose second character is 1 or 2, that digit becomes the prefix and a
	 * different suffix is hashed. For example, an id whose second character is 2 gives 2 followed
	 * by the upper-cased MD5 of the id plus its suffix. Every other id, including null, goes to
	 * saltedOtherID.
	 */
	private String saltedRealID(String id) {
		String salt = "";
		String re = "";
		if (id != null && id.length() == 10) {
			if (id.substring(1, 2).equals("1")) {
				salt = "1";
				String pre = id + "8613";
				re = salt + new MD5().getMD5ofStr(pre).toUpperCase();
			} else if (id.substring(1, 2).equals("2")) {
				salt = "2";
				String pre = id + "6982";
				re = salt + new MD5().getMD5ofStr(pre).toUpperCase();
			} else {
				re = saltedOtherID(id);
			}
		} else {
			re = saltedOtherID(id);
		}
		return re;
	}

	/**
	 * Returns epoch seconds, corrected by NetworkManager's datatimeMargin in milliseconds. The
	 * calendar's zone does not change getTimeInMillis, so the value is the same in any zone. The
	 * int cast holds while epoch seconds stay at or below Integer.MAX_VALUE. On any exception, a
	 * fixed constant is returned.
	 */
	private int getCurrentUTCTime() {
		try {
			if (calendar == null) {
				timeZone = TimeZone.getTimeZone("GMT+08:00");
				calendar = Calendar.getInstance(timeZone, Locale.TAIWAN);
			}
			// A positive margin moves the stamp forward: with a margin of 2000 ms, the result is
			// two seconds later than the device clock.
			calendar.setTimeInMillis(System.currentTimeMillis() + NetworkManager.getInstance().datatimeMargin);
			return (int) (calendar.getTimeInMillis() / 1000);
		} catch (Exception e) {
			if (DEBUG)
				Logger.L(TAG, "Drateto BU error!!!!!!!");
			e.printStackTrace();

			return 1234567890;
		}
	}

	/**
	 * Builds the device and settings object sent in the begin packet. Any exception anywhere
	 * returns an empty object, including a missing config property or a context that is not an
	 * IFunction (caught inside getStockData). One failing setting therefore drops all metrics.
	 */
	public static JSONObject getMetrics(Context context) {
		try {

			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			// Size of screen
			Point size = new Point();
			// Resolution is the default display size written as width x height, for example
			// 1080x1920.
			display.getSize(size);
			int intScreenX = size.x;
			int intScreenY = size.y;

			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);

			JSONObject json = new JSONObject();
			json.put("_os", "ANDROID");
			int versionSDK = android.os.Build.VERSION.SDK_INT;// Get OS version
			json.put("_os_ver", String.valueOf(versionSDK) != null ? String.valueOf(versionSDK) : "");
			String device = android.os.Build.MODEL;// 手機型號
			json.put("_device", device != null ? device : "");
			json.put("_resolution", intScreenX + "x" + intScreenY);
			json.put("_app_ver", "G:" + CommonInfo.getProdId() + CommonInfo.getSimpleSN());
			String strVersionName = info.versionName;
			json.put("_store_ver", strVersionName != null ? strVersionName : "");
			int strVersionCode = info.versionCode;
			json.put("_deploy_ver", String.valueOf(strVersionCode) != null ? String.valueOf(strVersionCode) : "");
			json.put("_app_key", CommonInfo.getPackageName() != null ? CommonInfo.getPackageName() : "");

			// hid
			json.put("_hid", PhoneInfo.imei != null ? PhoneInfo.imei : "");

			// settings
			JSONObject settingsObj = new JSONObject();
			SharePreferenceManager spManager = new SharePreferenceManager(context);
			spManager.loadPreference();
			settingsObj.put("showMode", spManager.getInt("ShowMode", 1));

			int listMode = spManager.getInt("FinanceListMode", 0);
			// Stored list modes are renumbered: 0 stays 0, 3 becomes 1, 4 becomes 2, and anything
			// else is sent as -1.
			if (listMode == 0) {
				settingsObj.put("listMode", 0);
			} else if (listMode == 3) {
				settingsObj.put("listMode", 1);
			} else if (listMode == 4) {
				settingsObj.put("listMode", 2);
			} else {
				settingsObj.put("listMode", -1);
			}

			settingsObj.put("csCel", spManager.getString("SERVICE_TEL", ""));
			settingsObj.put("orderCell", spManager.getString("ORDER_TEL", ""));
			settingsObj.put("dealerCell", spManager.getString("SaleTel", ""));

			PushConfigure pushConfigure = PushConfigure.getInstance();
			if (pushConfigure.openOfflinePush())
				settingsObj.put("offlinePush", 1);
			else
				settingsObj.put("offlinePush", 0);
			// 推播設定
			if (pushConfigure.getAllPushItem() != null && pushConfigure.getAllPushItem().size() > 0) {
				ArrayList<PushConfigure.PushItem> pushAry = pushConfigure.getAllPushItem();

				JSONObject pushObj = new JSONObject();
				for (int i = 0; i < pushAry.size(); i++) {
					PushConfigure.PushItem item = pushAry.get(i);

					if (item.open) {
						pushObj.put(item.type, 1);
					} else {
						pushObj.put(item.type, 0);
					}
				}
				settingsObj.put("pushSetting", pushObj);

				// dataPlan from TeleCharge is set only when push items exist, and a charge outside
				// 0 to 2 sets nothing. A stored database value of 0, 1 or 2 below overwrites it.
				if (TeleCharge.getCharge() == 0) {
					settingsObj.put("dataPlan", "normal");
				} else if (TeleCharge.getCharge() == 1) {
					settingsObj.put("dataPlan", "cht");
				} else if (TeleCharge.getCharge() == 2) {
					settingsObj.put("dataPlan", "fet");
				}
			}

			// 電信資費判斷
			String telecomData = DBUtility.loadData(context, "dataPlan");
			// Any other stored value, or none, leaves whatever the push block set.
			if (telecomData != null) {
				if (telecomData.equals("0")) {
					settingsObj.put("dataPlan", "normal");
				} else if (telecomData.equals("1")) {
					settingsObj.put("dataPlan", "cht");
				} else if (telecomData.equals("2")) {
					settingsObj.put("dataPlan", "fet");
				}
			}

			// 進入此app時的設定
			boolean screenEnable = spManager.getBoolean("Screen", true);
			if (screenEnable) {
				settingsObj.put("screenOn", 1);
			} else {
				settingsObj.put("screenOn", 0);
			}

			boolean inOutEnable = spManager.getBoolean("inOutShowEnable", false);
			if (inOutEnable) {
				settingsObj.put("inOutBar", 1);
			} else {
				settingsObj.put("inOutBar", 0);
			}

			boolean kbarEnable = spManager.getBoolean("kBarShowEnable", false);
			if (kbarEnable) {
				settingsObj.put("kBar", 1);
			} else {
				settingsObj.put("kBar", 0);
			}

			boolean stock_tag = spManager.getBoolean("StockDescriptionTagSetting", false);// stock_tag
			if (stock_tag) {
				settingsObj.put("stockTag", 1);
			} else {
				settingsObj.put("stockTag", 0);
			}

			// 指紋辨識是否啟用
			if (TradeImpl.other.isFingerprintSupport() || TradeImpl.other.hasRegisteredFinger()) {
				// Reports 1 or 0 for whether the finance database holds touch data for the
				// encrypted unique ID and product. The field is present only when fingerprint
				// support or a registered finger is reported.
				settingsObj.put("biometric", ((FinanceDatabase) SQLiteHelperFactory.getSQLiteHelper(context, SQLiteHelperFactory.Database.FinanceDatabase)).isTouchDataForUsed(CryptUtil.encryptString(CommonInfo.uniqueID), CommonInfo.getProdId()) ? "1" : "0");
			}
			
			settingsObj.put("stockPush", spManager.getBoolean("FlashingItemNameSetting", false)? "1": "0");
			
			// 回應頻率
			byte[] ACTIVE_BACK_DEFAULT_CODE = com.drateto.appwidget.utility.DBUtility.loadDataFromSQLlite(context, (CommonInfo.prodID + "action"));
			// A stored comma list takes priority over the ACTIVE_BACK_DEFAULT_CODE config
			// property. A missing property throws on split and empties the whole metrics object.
			String temp[] = null;
			if (ACTIVE_BACK_DEFAULT_CODE != null) {
				temp = new String(ACTIVE_BACK_DEFAULT_CODE).split(",");
			} else {
				temp = CommonUtility.getConfigProperties(context).getProperty("ACTIVE_BACK_DEFAULT_CODE").split(",");
			}
			// The fifth field is sent as response: for example, a,b,c,d,e sends e, and a list with
			// fewer fields sends nothing.
			if (temp.length > 4) {
				settingsObj.put("response", temp[4]);
			}

			// 廣告是否啟用
			byte[] tempData = PhoneDatabaseUtil.getPreference(context, "LOGIN_VAR_CHECK");
			String tempString = null;
			if (tempData != null && tempData.length > 0)
				tempString = IOUtility.readString(tempData);
			// The double test inverts the stored flag. A stored 1 sends advertise 0, and anything
			// else, including nothing stored, sends 1.
			settingsObj.put("advertise", ((!TextUtils.isEmpty(tempString) && tempString.equals("1")) ? 1 : 0) != 0 ? "0" : "1");

			if (CommonInfo.alwaysPutExtra) {
				// 智慧社群
				settingsObj.put("share", spManager.getBoolean(SharePreferenceKey.COMMUNITY_SHARE, false) ? "1" : "0");
				
				// 新版

				int dmMode = spManager.getInt(
						"NewPortalThemeMode", Integer.parseInt(TradeImpl.other.getPortalMode()));
				// The stored theme mode is zero-based and is sent one-based, so a stored 0 goes
				// out as 1.
				settingsObj.put("dismode", dmMode + 1);
			} else {
				// Outside alwaysPutExtra mode, the order settings from getOrderDSExtra are sent
				// under value instead of the share and theme fields.
				JSONObject orderObj = getOrderDSExtra(context);
				settingsObj.put("value", orderObj);
			}

			// 選股
			settingsObj.put("SelectedStock", getStockData(context));
			json.put("settings", settingsObj);

			return json;
		} catch (Exception e) {
			e.printStackTrace();

			return new JSONObject();
		}

	}

	// 取得訂單參數
	public static JSONObject getOrderDSExtra(Context mContext) {
		// Builds order settings as name and value pairs through setExtraData for each slot marked
		// Y in store, plus optional BorrowingQuery and StockPreset entries.
		String[] store = TradeImpl.accInfo.getORDER_SETUP_ENABLE();
		byte[] datas = PhoneDatabaseUtil.getPreference(mContext, CommonInfo.prodID + "_ordersetup_new");
		String selectData = IOUtility.readString(datas);
		JSONObject obj = new JSONObject();
		// 區分有沒有自選項目，為了取得原始值還是目前默認值
		if (TextUtils.isEmpty(selectData)) {// 無自選項目
			// 取得規則值用於動態設定
			String[] param = TradeImpl.accInfo.getORDER_SETUP_PARAM();
			// With no saved selection, the account's default parameters are used. The loop is
			// bounded by both the default size and the length of store.
			for (int i = 0; i < TradeImpl.accInfo.getOrderBoxDefaultSize(); i++) {
				if (i < store.length && store[i].equals("Y")) {
					setExtraData(i, param, obj);
				}
			}
		} else {
			// 有自選項目代表有編輯過，直接使用存檔內容
			String[] param = selectData.split(",");
			// With a saved comma list, every Y slot of store reads that list. A list shorter than
			// an enabled index throws out of this method, and the caller's catch loses the metrics
			// or the event.
			for (int i = 0; i < store.length; i++) {
				if (store[i].equals("Y")) {
					setExtraData(i, param, obj);
				}
			}
		}
		String BORROWING = IOUtility.readString(PhoneDatabaseUtil.getPreference(mContext, CommonInfo.prodID + "_margin_type"));
		if (!TextUtils.isEmpty(BORROWING)) {
			try {
				if (BORROWING.equals("1")) {
					obj.put("BorrowingQuery", "B");
				} else if (BORROWING.equals("2")) {
					obj.put("BorrowingQuery", "D");
				} else {
					obj.put("BorrowingQuery", "C");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		String ORDER_SO_ORCN_STATUS = IOUtility.readString(PhoneDatabaseUtil.getPreference(mContext, CommonInfo.prodID + "_ORDER_SO_ORCN_STATUS"));
		if (!TextUtils.isEmpty(ORDER_SO_ORCN_STATUS)) {
			try {
				if (ORDER_SO_ORCN_STATUS.equals("1")) {
					obj.put("StockPreset", "R");
				} else if (ORDER_SO_ORCN_STATUS.equals("2")) {
					obj.put("StockPreset", "I");
				} else {
					obj.put("StockPreset", "F");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return obj;

	}

	// 自選選股資訊

	private static JSONObject getStockData(Context mContext) {
		// Returns group ids as keys and arrays of codes as values. Any failure returns whatever
		// was built so far rather than throwing.
		JSONObject obj = new JSONObject();
		try {
			// mContext must implement IFunction. The portfolio string is groups separated by @,
			// each holding a group id, a colon and comma-separated codes. For example, 1:A,B@2:
			// gives 01 mapped to [A, B] and 02 mapped to an empty array.
			String[] stockData = ((IFunction) mContext).getPortfolioHelper().getCustomStockData(mContext).Gstk.split("@");
			for (int j = 0; j < stockData.length; j++) {
				String temp[] = stockData[j].split(":");
				String group = stockData[j].split(":")[0];
				// Single-character group ids are padded to two characters, so 1 becomes 01.
				if (group.length() == 1) {
					group = "0" + group;
				}
				JSONArray array = new JSONArray();
				// A group with no codes after its colon splits to one part and keeps an empty
				// array.
				if (temp.length > 1) {
					for (int z = 0; z < stockData[j].split(":")[1].split(",").length; z++) {
						array.put(stockData[j].split(":")[1].split(",")[z]);
					}
				}
				obj.put(group, array);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;

	}	

	/**
	 * Adds dismode and menumode into the given object. dismode is the stored theme mode plus one,
	 * defaulting to the portal mode, and menumode defaults to 6.
	 */
	private void putMode(JSONObject json) {
		// 讀取設定檔
		SharePreferenceManager spManager = new SharePreferenceManager(mContext);
		spManager.loadPreference();

		// The parse of the portal mode sits outside the try below. A non-numeric value therefore
		// throws to the caller, whose catch drops the event being built.
		int dmMode = spManager.getInt("NewPortalThemeMode", Integer.parseInt(TradeImpl.other.getPortalMode()));
		dmMode = dmMode + 1;
		try {
			json.put("dismode", dmMode);
			json.put("menumode", spManager.getString("FBS_MenuMode", "6"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts the form body and returns the response lines, each followed by a carriage return. Any
	 * exception returns null, including a null URL or an error status, since reading the input
	 * stream of an error response throws. The sending loop treats null as a failure.
	 */
	public static String excutePost(String targetURL, String urlParameters) {
		URL url;
		HttpURLConnection connection = null;
		try {
			// Create connection
			url = new URL(targetURL);
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

			// Only end packets get a 5000 ms connect timeout; every other post keeps the platform
			// default.
			if (urlParameters.contains("session_e")) {
				connection.setConnectTimeout(5000);
			}
			connection.setRequestProperty("Content-Length", Integer.toString(urlParameters.length()));
			connection.setRequestProperty("Content-Language", "UTF-8");

			connection.setUseCaches(false);
			connection.setDoInput(true);
			connection.setDoOutput(true);

			// Send request
			DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
			wr.write(urlParameters.getBytes());
			wr.flush();
			wr.close();

			// Get Response
			InputStream is = connection.getInputStream();

			BufferedReader rd = new BufferedReader(new InputStreamReader(is));
			String line;
			StringBuffer response = new StringBuffer();
			// A response of two lines, a and b, is returned as a\rb\r.
			while ((line = rd.readLine()) != null) {
				response.append(line);
				response.append('\r');
			}
			rd.close();
			return response.toString();

		} catch (Exception e) {

			e.printStackTrace();
			return null;

		} finally {

			// The connection is closed on both the success path and the failure path.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * 取得清單
	 * 
	 * @return
	 */
	private JSONArray getQueueList() {
		// Moves events saved under BehaviorList to the front of the queue and deletes the key, so
		// each saved event is merged only once. The sending loop then reads eventsLogArray
		// directly.
		try {
			if (AppInfo.info.getBoolean(AppInfoKey.BEHAVIOR_FUNCTION_ENABLE, false) && TeleCharge.getCharge() == 0) {// 有開啟追蹤功能
				// 加入尚未被發送的事件
				String preBehaviorData = DBUtility.loadData(mContext, "BehaviorList");
				if (preBehaviorData != null && preBehaviorData.length() > 0) {
					JSONArray jsAry = new JSONArray(preBehaviorData);
					// The key is deleted before the merge. If the merge then fails, those saved
					// events are already gone from the database.
					DBUtility.deleteData(mContext, "BehaviorList");
					eventsLogArray = combineJsonArray(jsAry, eventsLogArray);
				} else {
					return eventsLogArray;
				}
			} else {// 不追蹤
				// With tracking off or a nonzero charge, nothing is merged and null is returned.
				return null;
			}
		} catch (JSONException e) {
			if (DEBUG)
				Logger.L(TAG, "Drateto BU error!!!!!!!");
			e.printStackTrace();
		}
		return eventsLogArray;
	}

	/**
	 * Appends every object of jsAry2 onto jsAry1, changing and returning jsAry1, so the first
	 * argument's events come first. If either argument is null, the other is returned; if both are
	 * null, the result is null.
	 */
	private JSONArray combineJsonArray(JSONArray jsAry1, JSONArray jsAry2) {
		if (jsAry1 != null && jsAry2 != null) {
			try {
				for (int i = 0; i < jsAry2.length(); i++) {
					jsAry1.put((Object) jsAry2.getJSONObject(i));
				}
			} catch (JSONException e) {
				if (DEBUG)
					Logger.L(TAG, "Drateto BU error!!!!!!!");
				e.printStackTrace();
				// A non-object element throws partway through. jsAry2 is then returned, and jsAry1
				// is left partly extended.
				return jsAry2;
			}
			return jsAry1;
		} else if (jsAry1 != null && jsAry2 == null) {
			return jsAry1;
		} else {
			return jsAry2;
		}
	}

	/**
	 * Dispatches on the bundle's FunctionEvent to a named event with screen-specific extra fields,
	 * then records that name's view code in the bundle. A missing or empty FunctionEvent records
	 * nothing. Unlisted names go to customAddBehavior when alwaysPutExtra is on and are otherwise
	 * queued under their own name.
	 */
	public static void addBehavior(final Activity activity, EnumSet.EventType eventType, Fragment currentFragment, Bundle config) {
		try {
			String functionName = config.getString("FunctionEvent");
			if (functionName == null || functionName.length() == 0)
				return;
			// FinanceListManager is split by the Internation flag into two event names, both with
			// cat_id set to MarketType. Without a MarketType it falls through to the generic
			// branches at the end.
			if(functionName.equals("FinanceListManager") && config.getString("MarketType") != null && !config.getBoolean("Internation", false)){
				JSONObject extra = new JSONObject();
				try {
					extra.put("cat_id", config.getString("MarketType"));
				} catch (JSONException exc) {
					exc.printStackTrace();
				}

				getInstance().addToQueueWithInfo("FinanceListManagerTypeQuote", extra);
				getInstance().addViewCodeToBundle(config, "FinanceListManagerTypeQuote");
			}else if(functionName.equals("FinanceListManager") && config.getString("MarketType") != null && config.getBoolean("Internation", false)){
                        	getInstance().addToQueueWithInfo("FinanceListManagerInternation", "cat_id", config.getString("MarketType"));
                        	getInstance().addViewCodeToBundle(config, "FinanceListManagerInternation");
			}else if(functionName.equals("TypeQuoteListFrame") && config.getString("marketMenuCode") != null && config.getString("MarketType") != null){
				// With alwaysPutExtra off, cat_id is marketMenuCode followed by MarketType; for
				// example, A and 01 give A01.
				if(CommonInfo.alwaysPutExtra){
					getInstance().addToQueueWithInfo("TypeQuoteListFrame", "cat_id", config.getString("MarketType"));
				}else{
					getInstance().addToQueueWithInfo("TypeQuoteListFrame", "cat_id", config.getString("marketMenuCode") + config.getString("MarketType"));
				}
				getInstance().addViewCodeToBundle(config, "TypeQuoteListFrame");
			}else if(functionName.equals("StockDetail")){
				JSONObject extra = new JSONObject();
				try {
					// The selected item is taken from ItemSet at ItemPosition. The event name
					// depends on CommonInfo.showMode, and a mode outside the three listed ones
					// records nothing.
					STKItem mstkItem = (STKItem) config.getParcelableArrayList("ItemSet").get(config.getInt("ItemPosition"));
					extra.put("stk_id", mstkItem.code);
					extra.put("market", mstkItem.marketType);
					extra.put("type", mstkItem.type);
					if(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION){
						getInstance().addToQueueWithInfo("StockDetailShowMode0", extra);
						getInstance().addViewCodeToBundle(config, "StockDetailShowMode0");
					}else if(CommonInfo.showMode == CommonInfo.SHOW_MODE_SINGLE_WINDOW){
						getInstance().addToQueueWithInfo("StockDetailShowMode1", extra);
						getInstance().addViewCodeToBundle(config, "StockDetailShowMode1");
					}else if(CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW){
						getInstance().addToQueueWithInfo("StockDetailShowMode2", extra);
						getInstance().addViewCodeToBundle(config, "StockDetailShowMode2");
					}

				} catch (JSONException exc) {
					exc.printStackTrace();

					// If building the extra object fails, the same event name is queued without
					// extra.
					if(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION){
						getInstance().addToQueue("StockDetailShowMode0");
						getInstance().addViewCodeToBundle(config, "StockDetailShowMode0");
					}else if(CommonInfo.showMode == CommonInfo.SHOW_MODE_SINGLE_WINDOW){
						getInstance().addToQueue("StockDetailShowMode1");
						getInstance().addViewCodeToBundle(config, "StockDetailShowMode1");
					}else if(CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW){
						getInstance().addToQueue("StockDetailShowMode2");
						getInstance().addViewCodeToBundle(config, "StockDetailShowMode2");
					}
				}
			}else if(functionName.equals("SubscriptionPrefectureDetail")){
				getInstance().addToQueueWithInfo("SubscriptionPrefectureDetail", "stk_id", config.getString("code"));
				getInstance().addViewCodeToBundle(config, "SubscriptionPrefectureDetail");
			}else if(functionName.equals("FinanceListEditManager")){
				getInstance().addToQueueWithInfo("FinanceListEditManager", "grp_id", config.getString("Gid"));
				getInstance().addViewCodeToBundle(config, "FinanceListEditManager");
			}else if(functionName.equals("AlertNotification")){
				STKItem item = config.getParcelable("stkItem");
				if(item == null || item.code == null){
					getInstance().addToQueue("AlertNotification");
					getInstance().addViewCodeToBundle(config, "AlertNotification");
				}else{
					getInstance().addToQueueWithInfo("AlertNotification", "stk_id", item.code);
					getInstance().addViewCodeToBundle(config, "AlertNotification");
				}
			}else if(functionName.equals("FinanceNewsDetail")){
				int newsIndex = config.getInt("newsIndex");
				// The row at newsIndex of the parsed news table supplies its second column as
				// news_id. An index outside the table throws, and nothing is recorded.
				String newsData[][] = ParserTelegram.parseNews(config.getByteArray("rawData"));
				getInstance().addToQueueWithInfo("FinanceNewsDetail", "news_id", newsData[newsIndex][1]);
				getInstance().addViewCodeToBundle(config, "FinanceNewsDetail");
			}else if(functionName.equals("WebAfterViewV2")){
				String eventFrom = config.getString("eventFrom");
				if(eventFrom == null)
					return;
				if(eventFrom.equals("BaseAfterMarketInfo")){
					config.getInt("newsIndex");
					String code = config.getString("functionID");

					getInstance().addToQueueWithInfo("WebAfterViewV2FromBaseAfterMarketInfo", "code", code);
					getInstance().addViewCodeToBundle(config, "WebAfterViewV2FromBaseAfterMarketInfo");
				}else if(eventFrom.equals("StockInfoMenuV2")){
					JSONObject extra = new JSONObject();
					extra.put("stk_id", config.getString("stkID"));
					extra.put("code", config.getString("functionID"));
					getInstance().addToQueueWithInfo("WebAfterViewV2FromStockInfoMenuV2", extra);
					getInstance().addViewCodeToBundle(config, "WebAfterViewV2FromStockInfoMenuV2");
				}
			}else if(functionName.equals("StockOptionListV2")){
				JSONObject extra = new JSONObject();
				try {
					WarrantParameter param = (WarrantParameter) config.getSerializable("StockOptionParam");
					extra.put("dealer", param.getSecurities());
					extra.put("stk_id", param.getQueryStockName());
					getInstance().addToQueueWithInfo("StockOptionListV2", extra);
					getInstance().addViewCodeToBundle(config, "StockOptionListV2");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(functionName.equals("TechniqueDiagram")){
				STKItem item = config.getParcelable("stkItem");
				if(item == null || item.code == null) {
					getInstance().addToQueue("TechniqueDiagram");
					getInstance().addViewCodeToBundle(config, "TechniqueDiagram");
				}else {
					getInstance().addToQueueWithInfo("TechniqueDiagram", "stk_id", item.code);
					getInstance().addViewCodeToBundle(config, "TechniqueDiagram");
				}
			}else if(functionName.equals("OptionTFrame")){
				String code;
				code = config.getString("functionID");
				getInstance().addToQueueWithInfo("OptionTFrame", "opt_id", code);
				getInstance().addViewCodeToBundle(config, "OptionTFrame");
			}else if(functionName.equals("IndexFundsFlowPortrait")){
				String code;
				code = config.getString("MarketType");
				// Two market codes are renamed before sending, and any other value is sent
				// unchanged. A null MarketType throws, and the catch drops the event.
				if(code.equals("01ZZ")){
					code = "POW";
				}else if(code.equals("02ZZ")){
					code = "OTC";
				}
				getInstance().addToQueueWithInfo("IndexFundsFlowPortrait", "market", code);
				getInstance().addViewCodeToBundle(config, "IndexFundsFlowPortrait");
			}else if(functionName.equals("JiangBoDiagram")){
				String code;
				code = config.getString("MarketType");
				getInstance().addToQueueWithInfo("JiangBoDiagram", "market", code);
				getInstance().addViewCodeToBundle(config, "JiangBoDiagram");
			}else if(functionName.equals("FinanceNewsList")){
				String code;
				code = config.getString("FunctionID");
				// The third underscore-separated part of FunctionID is sent as type; for example,
				// A_B_C sends C. Fewer than three parts throws, and nothing is recorded.
				String[] subStr = code.split("_");

				getInstance().addToQueueWithInfo("FinanceNewsList", "type", subStr[2]);
				getInstance().addViewCodeToBundle(config, "FinanceNewsList");
			}else if(functionName.equals("WebAfterView")){
				String eventFrom = config.getString("eventFrom");
				String functionID = config.getString("functionID");
				
				if(eventFrom == null)
					return;

				// Only the three listed sources are recorded. FBSSmartChooseStock goes through
				// customAddBehavior, which renames WebAfterView to FBSCustomWebAfterViewKey.
				if(eventFrom.equals("FBSSmartChooseStock")){
					customAddBehavior(activity, config);
				}else if(eventFrom.equals("SmartChooseStockV3")){
					getInstance().addToQueueWithInfo("WebAfterViewFromSmartChooseStockV3", "code", functionID);
					getInstance().addViewCodeToBundle(config, "WebAfterViewFromSmartChooseStockV3");
				}else if(eventFrom.equals("WarrantPopularRank")){
					getInstance().addToQueueWithInfo("WebAfterViewWarrantPopularRank", "code", functionID);
					getInstance().addViewCodeToBundle(config, "WebAfterViewWarrantPopularRank");
				}
				
				
			}else if(functionName.equals("StockInfoMenu")){
				STKItem item = config.getParcelable("stkItem");
				if(item == null || item.code == null) {
					getInstance().addToQueue("StockInfoMenu");
					getInstance().addViewCodeToBundle(config, "StockInfoMenu");
				}else {
					getInstance().addToQueueWithInfo("StockInfoMenu", "stk_id", item.code);
					getInstance().addViewCodeToBundle(config, "StockInfoMenu");
				}
			}else if(functionName.equals("CooperationAreaSubMenu")){
				String code = config.getString("Code");
				// Only the STOCK_DOG code is recorded for this screen; every other code records
				// nothing.
				if(code != null && code.equals("STOCK_DOG")){
					getInstance().addToQueue("STOCK_DOG");
					getInstance().addViewCodeToBundle(config, "STOCK_DOG");
				}
			}else if(CommonInfo.alwaysPutExtra){
				customAddBehavior(activity, config);
			}else{
				getInstance().addToQueue(activity, functionName);
				getInstance().addViewCodeToBundle(config, functionName);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Normalizes the function name and builds extra fields, then queues through addToQueueWithInfo
	 * and records the view code. The final name, not the incoming one, is the key for the tag
	 * lookup.
	 */
	public static void customAddBehavior(final Activity activity, Bundle config) {
		try {
			String functionName = config.getString("FunctionEvent");

			if (functionName == null || functionName.length() == 0)
				return;

			// For FBS_PostWebView, FUTURE_NAME replaces the name. If it is null, the equals calls
			// below throw, and the outer catch drops the event.
			if(functionName.equals("FBS_PostWebView")){
				functionName = config.getString("FUTURE_NAME");
			}

			JSONObject extra = new JSONObject();

			try {
				if(functionName.equals("AccountsDetail")){
					String pageTitle = config.getBundle("args").getBundle("mVewParameter").getString("pageTitle");
					String code = config.getBundle("args").getBundle("mVewParameter").getString("code");
					if(!TextUtils.isEmpty(pageTitle) && !TextUtils.isEmpty(code)){
						extra.put("title", pageTitle);
						// A code containing %SUB is replaced by the part of page_source_command
						// before the first equals sign.
						extra.put("code", code.contains("%SUB") ? getSubRealCode(config.getBundle("args").getBundle("mVewParameter")) : code);
					}else if(TextUtils.isEmpty(pageTitle) && !TextUtils.isEmpty(code)){
						// Without a title, the code may rename the event, and @QRYWEB_B is not
						// recorded at all.
						if(code.equals("FUN")){
							functionName = "FBSST";
						}else if(code.equals("@QRYWEB_A")){
							functionName = "FBSEZ";
						}else if(code.equals("@QRYWEB_B")){
							return;
						}
					}
				}else if (functionName.equals("ShowTradeWebUrl")) {
					String activityFunctionName = config.getString("WebFunction", null);
					if(!TextUtils.isEmpty(activityFunctionName)){
						functionName = activityFunctionName;
					}
				}else if(functionName.equals("App")){
					int appPos = config.getInt("AppPos", -1);
					if(appPos != -1){
						// Only the listed app positions rename the event; other positions, and a
						// missing AppPos, keep the name App.
						switch (appPos) {
							case 5:
								functionName = "FBSBANK";
								break;
							case 6:
								functionName = "FBSMOMO";
								break;
							case 10:
								functionName = "FBSNP";
								break;
							case 11:
								functionName = "FBSSIP";
								break;
							default:
								break;
						}
					}
				}else if(functionName.equals("11")){
					int appPos = config.getInt("AppPos", -1);
					if(appPos != -1){
						switch (appPos) {
							case 8:
								functionName = "FBSHL";
								break;
							case 9:
								functionName = "FBSCL";
								break;
							default:
								break;
						}
					}

				}else if(functionName.equals("DratetoChannel")){
					String channel = config.getString("code");
					// A null code throws here, and the outer catch drops the event.
					if(channel.contains("adviser_sign")){
						functionName = "FBSFAS";
					}
				}else if(functionName.equals("FBSChangeTheme")){
					extra.put("mode", "set");
				}else if(functionName.equals("FBSChangeThemeSave")){
					// 讀取設定檔
					SharePreferenceManager spManager = new SharePreferenceManager(activity);
					spManager.loadPreference();
					int newPortalMainMenuMode = spManager.getInt("NewPortalThemeMode",
							Integer.parseInt(TradeImpl.other.getPortalMode()));
					extra.put("mode", newPortalMainMenuMode + 1);
				}else if (functionName.equals("WebAfterView")) {
					functionName = "FBSCustomWebAfterViewKey";
					extra.put("code", config.getString("functionID"));
				}else if(functionName.equals("FinanceListManager")){
					String marketType = config.getString("MarketType");
					String goToGroup = config.getString("Location");
					boolean internation = config.getBoolean("Internation", false);
					if(!TextUtils.isEmpty(goToGroup)){
						extra.put("grp_id", goToGroup);
					}else if(!TextUtils.isEmpty(marketType)){//有因市場而跳
						// A group location takes priority over a market. With a market only, the
						// name is chosen by the Internation flag, matching the split made in
						// addBehavior.
						functionName = internation ? "FinanceListManagerInternation" : "FinanceListManagerTypeQuote";
						extra.put("cat_id", marketType);
					}

				}else if(functionName.equals("CustomFinanceListManager")){
					extra.put("grp_id", config.getString("groupID"));
				}else if(functionName.equals("NewPortalClickFinanceList")){
					extra.put("grp_id", String.valueOf(config.getInt("groupID")));
				}else if(functionName.equals("NewPortalActivities")){
					String url = config.getString("url");
					if(TextUtils.isEmpty(url)){
						functionName = "ActivitiesMore";
					}else{
						extra.put("URL", url);
						functionName = "ActivitiesSingle";
					}
				}else if(functionName.equals("SECURITIES_NOTIFICATION")) {
					functionName = "BulletinClick";
				}else if(functionName.equals("OrderDS")){
					extra.put("value", getOrderDSExtra(activity));
				}else if(functionName.equals("FBSCommonFunctionsSave")){
					JSONObject FunName = new JSONObject();
					FunName.put("P1", getArrayData(config, "FunName1"));
					FunName.put("P2", getArrayData(config, "FunName2"));
					extra.put("value", FunName);
				}else if(functionName.equals("FBSProductTrendFunctionSettingSave")){
					JSONObject P = new JSONObject();
					P.put("SP", getArrayData(config, "SPDATA"));
					P.put("GP", getArrayData(config, "GPDATA"));
					P.put("FP", getArrayData(config, "FPDATA"));
					P.put("HP", getArrayData(config, "HPDATA"));
					P.put("ST", getArrayData(config, "STDATA"));
					P.put("GT", getArrayData(config, "GTDATA"));
					P.put("FT", getArrayData(config, "FTDATA"));
					P.put("HT", getArrayData(config, "HTDATA"));
					extra.put("value", P);
				}else if(functionName.equals("NativeAfterViewV2")){
					String functionItem = config.getString("functionItem");
					if(!TextUtils.isEmpty(functionItem)){
						extra.put("code", functionItem.toLowerCase());
					}
					String stk_id = config.getString("stkID");
					if(!TextUtils.isEmpty(stk_id)){
						extra.put("stk_id", stk_id);
					}
				}else if(functionName.equals("OddFinanceListManager")){
					String functionType = config.getString("FunctionType");
					if(!TextUtils.isEmpty(functionType)){
						String functionCode = config.getString("FunctionCode");
						if (functionType.equals("OdRanking")) {
							// For OdRanking, the zero-based code is sent one-based after Odd_0.
							// Code 2 gives OddFinanceListManagerOdd_03, and code 9 gives
							// OddFinanceListManagerOdd_010. An empty or missing code is appended
							// as it is, and a non-numeric code throws.
							functionName = "OddFinanceListManagerOdd_0" + (!TextUtils.isEmpty(functionCode) ? String.valueOf(Integer.parseInt(functionCode) + 1) : functionCode);
						} else if (functionType.equals("FinanceList")){
							functionName = "OddFinanceList";
							extra.put("grp_id", functionCode);
						}
					}
				}

				// A JSON failure above only stops the remaining extra fields. The event is still
				// queued below under whatever name had been chosen.
				if(Logger.getDebug())
					Log.d("customAddBehavior", "functionEvent = " + functionName);
			}catch (JSONException exc) {
				exc.printStackTrace();
			}
			// 讀取設定檔
			if(functionName.equals("Menu")){
				// For the Menu event, when the stored theme mode plus one is 1 or 2,
				// fromCommonMore is written false before the event is queued.
				SharePreferenceManager spManager = new SharePreferenceManager(activity);
				spManager.loadPreference();
				int newPortalMainMenuMode = spManager.getInt("NewPortalThemeMode",
						Integer.parseInt(TradeImpl.other.getPortalMode()));
				if(newPortalMainMenuMode+1 == 1 || newPortalMainMenuMode+1 == 2){
					spManager.putBoolean("fromCommonMore", false);
				}
			}
			// An empty extra object is still sent, so every event from this path carries an extra
			// field.
			getInstance().addToQueueWithInfo(functionName, extra);
			getInstance().addViewCodeToBundle(config, functionName);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Splits a comma list from the bundle into a JSON array; for example, a,b gives [a, b]. A
	 * missing or empty value gives an empty array.
	 */
	private static JSONArray getArrayData(Bundle config, String key){
		JSONArray arrData = new JSONArray();
		String data = config.getString(key);
		if(!TextUtils.isEmpty(data)){
			String data1[] = data.split(",");
			for(int i = 0; i < data1.length; i++){
				arrData.put(data1[i]);
			}
		}

		return arrData;
	}

	/**
	 * Returns the text before the first equals sign of page_source_command; for example, ABC=1
	 * gives ABC. A missing or empty command gives an empty string.
	 */
	private static String getSubRealCode(Bundle bundle){
		String page_source_command = bundle.getString("page_source_command");
		if(!TextUtils.isEmpty(page_source_command)){
			String[] tmp = page_source_command.split("=");
			if(tmp.length > 0){
				return tmp[0];
			}
		}
		return "";
	}

	/**
	 * Maps a slot index to a setting name and value. Slots 0, 1, 2, 6 and 7 turn 1, 2 and anything
	 * else into letters, and the other slots copy the parameter. For example, slot 0 with 2 gives
	 * StockTrade B. An index outside param throws out of this method, since only the put below is
	 * guarded.
	 */
	private static void setExtraData(int index, String[] param, JSONObject obj) {
		String type = "";
		String value = "";
		switch (index) {
			case 0:
				type = "StockTrade";
				if (param[index].equals("1")) {
					value = "N";
				} else if (param[index].equals("2")) {
					value = "B";
				} else {
					value = "S";
				}
				break;
			case 1:
				type = "StockPrice";
				if (param[index].equals("1")) {
					value = "D";
				} else if (param[index].equals("2")) {
					value = "B";
				} else {
					value = "S";
				}
				break;
			case 2:
				type = "PriceTrade";
				if (param[index].equals("1")) {
					value = "N";
				} else if (param[index].equals("2")) {
					value = "B";
				} else {
					value = "S";
				}
				break;
			case 3:
				type = "OrderConfirm";
				value = param[index];
				break;
			case 4:
				type = "OrderClean";
				value = param[index];
				break;
			case 5:
				type = "ChangeClean";
				value = param[index];
				break;
			case 6:
				type = "StockBorrowing";
				if (param[index].equals("1")) {
					value = "C";
				} else if (param[index].equals("2")) {
					value = "D";
				} else {
					value = "G";
				}
				break;
			case 7:
				type = "OptionPreset";
				if (param[index].equals("1")) {
					value = "R";
				} else if (param[index].equals("2")) {
					value = "I";
				} else {
					value = "F";
				}
				break;
			case 8:// 本國股票單位
				type = "StockQuantity";
				value = param[index];
				break;
			case 9:// 本國零股單位
				type = "OddlotsQuantity";
				value = param[index];
				break;
			case 10:// 國內期貨單位
				type = "FuturesQuantity";
				value = param[index];
				break;
			case 11:// 國內選擇權單位
				type = "OptionQuantity";
				value = param[index];
				break;
			case 12:// 複委託單位
				type = "OverseasStockQuantity";
				value = param[index];
				break;
			case 13:// 複委託期貨單位
				type = "OverseasFuturesQuantity";
				value = param[index];
				break;
			case 14:// 委託密碼位置
				type = "OrderPwd";
				value = param[index];
				break;
			case 15:
				type = "OrderSSQ";
				value = param[index];
				break;
			case 16:
				type = "OrderSSP";
				value = param[index];
				break;
			case 17:
				type = "OrderFSP";
				value = param[index];
				break;
			case 18:
				type = "OrderFNP";
				value = param[index];
				break;
			case 19:
				type = "BorrowingReal";
				value = param[index];
				break;
			case 20:
				type = "GoMarket";
				value = param[index];
				break;
		}
		try {
			obj.put(type, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Compares two portfolio strings, group by group at the same position. It queues one
	 * GlobalEventEditCustomList event listing the additions and deletions for each changed group.
	 * Groups whose ids differ at a position, and groups beyond the shorter string, are not
	 * compared. A null or empty input records nothing.
	 */
	public synchronized void updateCustomStockData(String oldData, String newData) {
		try {
			if (oldData == null || newData == null || oldData.length() == 0 || newData.length() == 0)
				return;
			String[] oldGroups = oldData.split("@");
			String[] newGroups = newData.split("@");
			JSONObject json = new JSONObject();
			JSONArray alterArray = new JSONArray();
			// The loop stops at the shorter list, so a group appended at the end of newData is
			// never reported.
			for (int i = 0; i < oldGroups.length && i < newGroups.length; i++) {
				JSONArray addArray = new JSONArray();
				JSONArray delArray = new JSONArray();
				String group = oldGroups[i].split(":")[0];
				if (group.equals(newGroups[i].split(":")[0])) {
					ArrayList<String> oldList;
					if (oldGroups[i].split(":").length > 1) {
						oldList = new ArrayList<>(Arrays.asList(oldGroups[i].split(":")[1].split(",")));
					} else {
						oldList = new ArrayList<>();
					}
					ArrayList<String> newList;
					if (newGroups[i].split(":").length > 1) {
						newList = new ArrayList<>(Arrays.asList(newGroups[i].split(":")[1].split(",")));
					} else {
						newList = new ArrayList<>();
					}
					// 新增的項目
					ArrayList<String> addList = new ArrayList<>(newList);
					// Codes in newList that are missing from oldList are additions. For example,
					// old 1:A,B and new 1:A,C give add [C] and del [B] for grp_id 1.
					addList.removeAll(oldList);
					if (addList.size() > 0) {
						String temp = "";
						for (int j = 0; j < addList.size(); j++) {
							temp = temp + addList.get(j) + ",";
							addArray.put(addList.get(j));
						}
					}
					// 刪除的項目
					ArrayList<String> keepList = new ArrayList<>(newList);
					// Codes present in both lists are removed from oldList, leaving only deleted
					// codes. removeAll drops every copy of a duplicate code.
					keepList.retainAll(oldList);
					oldList.removeAll(keepList);
					if (oldList.size() > 0) {
						String temp = "";
						for (int j = 0; j < oldList.size(); j++) {
							temp = temp + oldList.get(j) + ",";
							delArray.put(oldList.get(j));
						}
					}
					if (addArray.length() > 0 || delArray.length() > 0) {
						JSONObject groupObj = new JSONObject();
						groupObj.put("grp_id", group);
						groupObj.put("add", addArray);
						groupObj.put("del", delArray);
						alterArray.put(groupObj);
					}
				}
			}
			json.put("alter", alterArray);
			// Nothing is queued when no group changed, even though the alter array was built.
			if (alterArray.length() > 0) {
				addToQueueWithInfo("GlobalEventEditCustomList", json);
			}
		} catch (Exception e) {
			if (DEBUG)
				Logger.L(TAG, "Drateto BU error!!!!!!!");
			e.printStackTrace();
		}
	}
}

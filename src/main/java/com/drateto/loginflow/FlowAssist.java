package com.drateto.loginflow;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import java.net.URLEncoder;

/**
 * Helpers of the login flow and the interfaces through which it sends its requests (the screen
 * that runs the flow implements TelegramSender).
 */
public class FlowAssist {

	/**
	 * Sends the flow's requests: setting files over the quote server, HTTP requests (GetServer,
	 * telecom authentication).
	 */
	public interface TelegramSender {
		public void sendGetFileCommand(String name, String version, String service, String ext);

		public void setTelegramCallback(TelegramCallback callback);

		/**
		 * isByte: the reply is wanted as bytes, else as text.
		 */
		public void sendHttpRequest(String url, boolean isByte, HttpCallback callback);

		public void sendHttpRequest(String url, boolean isByte, int connectTimeout, HttpCallback callback);
	}

	/**
	 * Receives the setting files that sendGetFileCommand asked for (see ParserTelegram.parseFile).
	 */
	public interface TelegramCallback {
		public void onGetFileCallback(String name, byte status, byte[] version, byte[] data);
	}

	/**
	 * Outcome of one HTTP request: the reply as text or as bytes, or the error code and text.
	 */
	public interface HttpCallback {
		public void onHttpCallback(String result, byte[] data);

		public void onHttpException(String code, String message);
	}

	/**
	 * The flow's log (logcat tag "FlowManager") while the level is above 0.
	 */
	public static class Logger {
		private static int level;

		public static void setDebug(int debugLevel) {
			level = debugLevel;
		}

		public static void debug(String message) {
			if (level > 0) {
				Log.d("FlowManager", message == null ? "null" : message);
			}
		}
	}

	public static String getURLEncode(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (Exception e) {
			return value;
		}
	}

	private static NetworkInfo getNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getNetworkInfo(context);
		return info != null && info.isConnected();
	}

	public static boolean checkNetworkInfoTypeIsWifi(Context context) {
		NetworkInfo info = getNetworkInfo(context);
		return info != null && info.isAvailable() && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * The connection's type name (WIFI, or the mobile subtype such as LTE; NONE without a
	 * connection), replaced by its entry in names when there is one.
	 */
	public static String getNetworkConnectionTypeName(Context context, Bundle names) {
		NetworkInfo info = getNetworkInfo(context);
		String name;
		if (info == null) {
			name = "NONE";
		} else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			name = "WIFI";
		} else {
			name = info.getSubtypeName();
		}
		if (names != null && name != null && names.containsKey(name)) {
			return names.getString(name);
		}
		return name;
	}

	/**
	 * Turns the XML predefined entities (&amp;amp; &amp;lt; &amp;gt; &amp;quot; &amp;apos;) back into their characters.
	 */
	public static String convertXMLPredefinedEntity(String text) {
		if (text == null) {
			return null;
		}
		return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&apos;", "'").replace("&amp;", "&");
	}
}

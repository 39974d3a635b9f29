package com.drateto.appwidget.object;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.drateto.appwidget.R;
import com.drateto.appwidget.WidgetSTKData;
import com.drateto.finance.logger.util.DratetoAppWidgetTelegram;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Display helpers of the widget (screen width, text that fits its column, price format), the
 * quote hosts it asks, and the sound map of the spoken quotes.
 */
public class StockAppInfo {

	/** Key of the quote host list in IPInfo. */
	public static final String IP_BUNDLE_KEY = "IP_BUNDLE_KEY";

	/** The quote hosts (IP_BUNDLE_KEY: ArrayList of base URLs), filled by setIPBundle. */
	public static Bundle IPInfo = new Bundle();

	/** Character to sound file name, loaded from soundWidget.map. */
	public static HashMap<Character, String> soundMap = null;

	/** Width the text sizes of the widget are designed for. */
	private static final float BASE_WIDTH = 480f;

	/** Names longer than this are split over two lines. */
	private static final int ONE_LINE_NAME_LENGTH = 6;

	/**
	 * Fills IPInfo with the widget's quote service host, unless hosts were already given.
	 */
	public static void setIPBundle() {
		ArrayList<String> given = IPInfo.getStringArrayList(IP_BUNDLE_KEY);
		if (given != null && !given.isEmpty())
			return;
		ArrayList<String> ips = new ArrayList<String>();
		ips.add(DratetoAppWidgetTelegram.host);
		IPInfo.putStringArrayList(IP_BUNDLE_KEY, ips);
	}

	public static float getWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return Math.min(dm.widthPixels, dm.heightPixels);
	}

	/**
	 * size scaled from the design width to this screen.
	 */
	public static float getRatioWidth(Context context, int size) {
		return size * getWidth(context) / BASE_WIDTH;
	}

	/**
	 * A number with trailing zeros dropped ("12.50" gives "12.5"); other text as given.
	 */
	public static String formatPrice(String mid, String price) {
		if (price == null)
			return null;
		try {
			return new BigDecimal(price.trim()).stripTrailingZeros().toPlainString();
		} catch (Exception e) {
			return price;
		}
	}

	/**
	 * null when the name fits one line, else its two lines (split at a space, or in the middle).
	 */
	public static String[] getStkName2(String name, String mid, WidgetSTKData data) {
		if (name == null || name.length() <= ONE_LINE_NAME_LENGTH)
			return null;
		int split = name.indexOf(' ');
		if (split <= 0 || split >= name.length() - 1)
			split = (name.length() + 1) / 2;
		return new String[] { name.substring(0, split).trim(), name.substring(split).trim() };
	}

	/**
	 * The largest text size up to textSize at which text fits width pixels.
	 */
	private static float fitTextSize(String text, int width, int textSize) {
		Paint paint = new Paint();
		float size = textSize;
		paint.setTextSize(size);
		while (size > 8 && width > 0 && paint.measureText(text) > width) {
			size -= 1;
			paint.setTextSize(size);
		}
		return size;
	}

	public static void setAutoText(RemoteViews view, String name, int width, int textSize, int color) {
		view.setTextViewText(R.id.name, name);
		view.setTextViewTextSize(R.id.name, TypedValue.COMPLEX_UNIT_PX, fitTextSize(name, width, textSize));
		view.setTextColor(R.id.name, color);
	}

	/**
	 * Both lines of a split name in the name view, sized so the longer one fits.
	 */
	public static void setLongAutoText(RemoteViews view, String[] names, int width, int textSize, int color) {
		String longer = names[0].length() >= names[1].length() ? names[0] : names[1];
		view.setTextViewText(R.id.name, names[0] + "\n" + names[1]);
		view.setTextViewTextSize(R.id.name, TypedValue.COMPLEX_UNIT_PX, fitTextSize(longer, width, textSize));
		view.setTextColor(R.id.name, color);
	}

	/**
	 * True when one of this app's processes is in the foreground.
	 */
	public static boolean isAppOnForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null)
			return false;
		for (ActivityManager.RunningAppProcessInfo p : processes) {
			if (p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
					&& p.processName.startsWith(context.getPackageName()))
				return true;
		}
		return false;
	}

	/**
	 * True when a home screen (launcher) process is in the foreground.
	 */
	public static boolean isHome(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> homes = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null || homes == null)
			return false;
		for (ActivityManager.RunningAppProcessInfo p : processes) {
			if (p.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
				continue;
			for (ResolveInfo home : homes) {
				if (p.processName.equals(home.activityInfo.packageName))
					return true;
			}
		}
		return false;
	}
}

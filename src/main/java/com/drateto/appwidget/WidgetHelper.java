package com.drateto.appwidget;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.drateto.appwidget.sqlite.WidgetDatabase;
import com.drateto.appwidget.sqlite.table.WidgetTable;
import com.drateto.finance.sqlite.record.WidgetInfo;
import com.drateto.finance.sqlite.util.Logger;

import java.util.ArrayList;

/**
 * Shared helpers of the home-screen widgets: the widget table, starting StkQuoteUpdater with an
 * action, its alarms, the SDX signature and logging.
 *
 * The service reads the extras "appWidgetId", "appWidgetType" and "appWidgetAction" (1 add,
 * 2 delete, 3 market opening, 4 check alive, 5 update config, 6 update data, 8 sound, 9 change).
 */
public class WidgetHelper {

	private static final String TAG = "WidgetHelper";

	/** Update states a widget shows. */
	public static final int Widget_State_Reload = 0;
	public static final int Widget_State_Pause = 1;
	public static final int Widget_State_Stop = 2;
	public static final int Widget_State_Error = 3;

	public static final int ACTION_ADD = 1;
	public static final int ACTION_DELETE = 2;
	public static final int ACTION_OPENING = 3;
	public static final int ACTION_CHECK_ALIVE = 4;
	public static final int ACTION_UPDATE_DATA = 6;

	/** Alive check period of the updater service. */
	private static final long CHECK_ALIVE_INTERVAL = 15 * 60 * 1000L;

	/**
	 * Signs the widget's authorized URLs (SDX); supplied by the app that hosts the widget.
	 */
	public static IWidgetEncrypt widgetEncrypt;

	public static void Log(String message) {
		if (Logger.getDebug())
			Log.d(TAG, message);
	}

	public static void Log(String message, Throwable e) {
		if (Logger.getDebug())
			Log.e(TAG, message, e);
	}

	/**
	 * The signature of data with key through widgetEncrypt; empty while none is set.
	 */
	public static String encrypt(String data, String key, boolean skipFirstByte) {
		if (widgetEncrypt == null)
			return "";
		return widgetEncrypt.encrypt(data, key, skipFirstByte);
	}

	public static boolean isSDKVersionSupported() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}

	public static void showAlertDialog(Context context, String message) {
		if (context instanceof Activity) {
			new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
		} else {
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		}
	}

	// ---- widget table ----

	private static WidgetTable table(Context context) {
		WidgetTable table = WidgetDatabase.getInstance(context).getWidgetTable();
		table.open();
		return table;
	}

	public static boolean addToDatabase(Context context, int appWidgetId, WidgetInfo info) {
		return table(context).insert(appWidgetId, info);
	}

	public static boolean findFromDatabase(Context context, int appWidgetId) {
		return table(context).findId(appWidgetId);
	}

	public static void deleteFromDatabase(Context context, int appWidgetId) {
		table(context).delete(appWidgetId);
	}

	public static WidgetInfo getInfoFromDatabase(Context context, int appWidgetId) {
		return table(context).queryInfo(appWidgetId);
	}

	/**
	 * Ids of the stored widgets of a type, or null when there is none.
	 */
	public static int[] getIdsFromDatabase(Context context, int type) {
		WidgetTable table = table(context);
		SQLiteDatabase db = WidgetDatabase.getInstance(context).getReadableDatabase();
		Cursor cursor = table.queryIds(db, type);
		if (cursor == null)
			return null;
		ArrayList<Integer> ids = new ArrayList<Integer>();
		try {
			do {
				ids.add(cursor.getInt(0));
			} while (cursor.moveToNext());
		} finally {
			cursor.close();
		}
		int[] result = new int[ids.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = ids.get(i);
		return result;
	}

	// ---- service ----

	static Intent getServiceIntent(Context context, int appWidgetId, int appWidgetType, int action) {
		Intent intent = new Intent(context, StkQuoteUpdater.class);
		intent.putExtra("appWidgetId", appWidgetId);
		intent.putExtra("appWidgetType", appWidgetType);
		intent.putExtra("appWidgetAction", action);
		return intent;
	}

	static void startService(Context context, Intent intent) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && StkQuoteUpdater.canUseForegroundService) {
			context.startForegroundService(intent);
		} else {
			context.startService(intent);
		}
	}

	/**
	 * Starts (or wakes) the updater for a newly added widget.
	 */
	public static void startService(Context context, int appWidgetId, int appWidgetType) {
		startService(context, getServiceIntent(context, appWidgetId, appWidgetType, ACTION_ADD));
	}

	private static PendingIntent servicePendingIntent(Context context, int requestCode, Intent intent) {
		int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			return PendingIntent.getForegroundService(context, requestCode, intent, flags);
		return PendingIntent.getService(context, requestCode, intent, flags);
	}

	/**
	 * Tapping it asks the updater for an instant refresh of the widget.
	 */
	public static PendingIntent getInstantUpdateIntent(Context context, int appWidgetId, int appWidgetType) {
		return servicePendingIntent(context, appWidgetId * 10 + 6,
				getServiceIntent(context, appWidgetId, appWidgetType, ACTION_UPDATE_DATA));
	}

	// ---- alarms ----

	private static PendingIntent openingIntent(Context context, int appWidgetId, int appWidgetType) {
		return servicePendingIntent(context, appWidgetId * 10 + 3,
				getServiceIntent(context, appWidgetId, appWidgetType, ACTION_OPENING));
	}

	/**
	 * Wakes the widget's updates when its market opens, delay milliseconds from now.
	 */
	public static void setAlarmOpening(Context context, int appWidgetId, int appWidgetType, long delay) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + delay,
				openingIntent(context, appWidgetId, appWidgetType));
	}

	public static void cancelAlarmOpening(Context context, int appWidgetId, int appWidgetType) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(openingIntent(context, appWidgetId, appWidgetType));
	}

	private static PendingIntent checkAliveIntent(Context context, Class<?> service) {
		Intent intent = new Intent(context, service);
		intent.putExtra("appWidgetAction", ACTION_CHECK_ALIVE);
		return servicePendingIntent(context, 4, intent);
	}

	/**
	 * Restarts the service periodically, in case the system stopped it.
	 */
	public static void setAlarmCheckAlive(Context context, Class<?> service) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + CHECK_ALIVE_INTERVAL,
				CHECK_ALIVE_INTERVAL, checkAliveIntent(context, service));
	}

	public static void cancelAlarmCheckAlive(Context context, Class<?> service) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(checkAliveIntent(context, service));
	}
}

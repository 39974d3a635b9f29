/*
 * Keeps the widget settings in static fields shared across the process. readWidget loads them from
 * shared preferences, and setNewRate changes the rate and manual-refresh flag and writes them
 * back. The refresh rate is stored in seconds but held in memory in milliseconds.
 */
package com.drateto.appwidget;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Config {
	
	public static int theme;
	public static long widgetRate;
	public static boolean widgetManualRefresh;
	public static boolean twStockColor;
	public static boolean intStockColor;
	
	
	 
	public static void readWidget(Context context ,SharedPreferences p){
		// If the key is absent, the default of 30 seconds becomes 30000 ms.
		widgetRate = p.getInt("widgetRefreshRate", 30)*1000;
		widgetManualRefresh = p.getBoolean("widgetManualRefresh", false);
		twStockColor = p.getBoolean("twStockColor", true);
		intStockColor = p.getBoolean("intStockColor", true);
	}
	
	
	public static void reloadWidget(Context context){
		readWidget(context,PreferenceManager.getDefaultSharedPreferences(context));
	}
	
	public static void setNewRate(Context context ,long rate , boolean isManual){
		widgetRate = rate;
		widgetManualRefresh = isManual;
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
		p.edit().putBoolean("widgetManualRefresh", widgetManualRefresh).commit();
		// Converts back to seconds, so 45000 ms is stored as 45.
		p.edit().putInt("widgetRefreshRate", (int)(widgetRate/1000)).commit();
	}
}

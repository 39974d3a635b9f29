package com.drateto.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

/**
 * Drawing of the quote-only widget (type 2): the quote lines of the chart widget without the
 * chart and the sound switch.
 */
public class StkQuoteProvider {

	public static final int WIDGET_TYPE = 2;

	public static void emptyRemoteViews(Context context, int appWidgetId) {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_stk_chart);
		String empty = context.getString(R.string.appwidget_empty);
		views.setTextViewText(R.id.name, empty);
		views.setTextViewText(R.id.price, empty);
		views.setTextViewText(R.id.price_change, empty);
		views.setTextViewText(R.id.price_change_percent, empty);
		views.setTextViewText(R.id.time, "");
		views.setViewVisibility(R.id.appwidget_chart, View.GONE);
		views.setViewVisibility(R.id.appwidget_sound, View.GONE);
		AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, views);
	}

	public static void updateRemoteViews(Context context, int appWidgetId, WidgetSTKData stk, boolean needLog,
			boolean isUpdate) {
		if (stk == null) {
			emptyRemoteViews(context, appWidgetId);
			return;
		}
		if (needLog)
			WidgetHelper.Log("StkQuoteProvider update appWidgetId=" + appWidgetId + " stock=" + stk.getSID());
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_stk_chart);
		boolean twStock = stk.getMID().length() == 0 || WidgetMarketTT.getInstance(context).isTwStock(stk);
		StkChartProvider.fillQuote(context, views, stk, twStock, isUpdate);
		views.setViewVisibility(R.id.appwidget_chart, View.GONE);
		views.setViewVisibility(R.id.appwidget_sound, View.GONE);
		views.setOnClickPendingIntent(R.id.appwidget_root, StkChartProvider.getStkDetailIntent(context, appWidgetId, stk));
		AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, views);
	}
}

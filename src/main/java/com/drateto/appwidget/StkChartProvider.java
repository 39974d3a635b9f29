package com.drateto.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import com.drateto.appwidget.object.WidgetDiagram;
import com.drateto.appwidget.view.WidgetChartView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stock chart widget (types 3 and -3) on the home screen. The host adds it through
 * StkChartConfig, which stores its settings and starts StkQuoteUpdater; the updater fetches the
 * quote and chart and draws the widget through updateRemoteViews. Removing a widget deletes its
 * settings and tells the updater.
 */
public class StkChartProvider extends AppWidgetProvider {

	public static final int WIDGET_TYPE = 3;

	/** Size of the chart bitmap in pixels. */
	private static final int CHART_WIDTH = 320;
	private static final int CHART_HEIGHT = 160;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		for (int id : appWidgetIds) {
			if (WidgetHelper.findFromDatabase(context, id)) {
				WidgetHelper.startService(context, id, WIDGET_TYPE);
			} else {
				// Not configured (yet): the configuration screen starts it.
				emptyRemoteViews(context, id);
			}
		}
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		for (int id : appWidgetIds) {
			WidgetHelper.deleteFromDatabase(context, id);
			WidgetHelper.startService(context,
					WidgetHelper.getServiceIntent(context, id, WIDGET_TYPE, WidgetHelper.ACTION_DELETE));
		}
	}

	/**
	 * The widget with no quote: dashes everywhere.
	 */
	public static void emptyRemoteViews(Context context, int appWidgetId) {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_stk_chart);
		String empty = context.getString(R.string.appwidget_empty);
		views.setTextViewText(R.id.name, empty);
		views.setTextViewText(R.id.price, empty);
		views.setTextViewText(R.id.price_change, empty);
		views.setTextViewText(R.id.price_change_percent, empty);
		views.setTextViewText(R.id.time, "");
		views.setViewVisibility(R.id.appwidget_chart, View.INVISIBLE);
		setClicks(context, views, appWidgetId, null, false);
		AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, views);
	}

	public static void updateRemoteViews(Context context, int appWidgetId, WidgetSTKData stk, boolean needLog,
			boolean isUpdate) {
		updateRemoteViews(context, appWidgetId, stk, needLog, isUpdate, false);
	}

	/**
	 * Draws the quote and the intraday chart of stk; isUpdate marks a fresh quote (the change
	 * line is shown), soundOn the state of the speak switch.
	 */
	public static void updateRemoteViews(Context context, int appWidgetId, WidgetSTKData stk, boolean needLog,
			boolean isUpdate, boolean soundOn) {
		if (stk == null) {
			emptyRemoteViews(context, appWidgetId);
			return;
		}
		if (needLog)
			WidgetHelper.Log("StkChartProvider update appWidgetId=" + appWidgetId + " stock=" + stk.getSID());
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_stk_chart);
		boolean twStock = stk.getMID().length() == 0 || WidgetMarketTT.getInstance(context).isTwStock(stk);
		fillQuote(context, views, stk, twStock, isUpdate);

		Bitmap chart = drawChart(context, stk);
		if (chart != null) {
			views.setImageViewBitmap(R.id.appwidget_chart, chart);
			views.setViewVisibility(R.id.appwidget_chart, View.VISIBLE);
		} else {
			views.setViewVisibility(R.id.appwidget_chart, View.INVISIBLE);
		}
		views.setTextViewText(R.id.appwidget_sound,
				context.getString(soundOn ? R.string.appwidget_sound_on : R.string.appwidget_sound_off));
		setClicks(context, views, appWidgetId, stk, soundOn);
		AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, views);
	}

	static void fillQuote(Context context, RemoteViews views, WidgetSTKData stk, boolean twStock, boolean isUpdate) {
		int nameColor = stk.getNameColor();
		views.setTextViewText(R.id.name, stk.getName());
		views.setTextColor(R.id.name, nameColor);
		views.setTextViewText(R.id.price, stk.getPrice());
		views.setTextColor(R.id.price, stk.getPriceColor(twStock));
		views.setTextViewText(R.id.price_change, stk.getChange());
		views.setTextColor(R.id.price_change, stk.getChangeColor(twStock));
		views.setTextViewText(R.id.price_change_percent, stk.getChangePercent());
		views.setTextColor(R.id.price_change_percent, stk.getChangeColor(twStock));
		views.setTextViewText(R.id.time, stk.getUpdateTime());
		views.setTextColor(R.id.time, nameColor);
		views.setViewVisibility(R.id.price_change_line_01, isUpdate && stk.isDataChanged() ? View.VISIBLE : View.INVISIBLE);
		views.setInt(R.id.appwidget_root, "setBackgroundColor", stk.getBackground() == 0 ? 0xCC000000 : 0xCCFFFFFF);
	}

	/**
	 * The intraday line drawn by WidgetChartView, or null before the chart data arrived.
	 */
	private static Bitmap drawChart(Context context, WidgetSTKData stk) {
		WidgetDiagram diagram = stk.getDiagramNCDatas();
		if (diagram == null || diagram.getSmallNCV2() == null)
			return null;
		try {
			WidgetChartView view = new WidgetChartView(context);
			view.setItem(stk);
			view.setSmallNCData(diagram.getSmallNCV2());
			view.measure(View.MeasureSpec.makeMeasureSpec(CHART_WIDTH, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(CHART_HEIGHT, View.MeasureSpec.EXACTLY));
			view.layout(0, 0, CHART_WIDTH, CHART_HEIGHT);
			Bitmap bitmap = Bitmap.createBitmap(CHART_WIDTH, CHART_HEIGHT, Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(bitmap));
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Tapping the stock opens the app at its detail (MainActivity.receiverAppWidgetData reads
	 * Action STK_DETAIL and productInfo {"stk":{"sid":...}}), tapping the widget without a quote
	 * refreshes it at once; tapping the sound switch toggles speaking.
	 */
	static void setClicks(Context context, RemoteViews views, int appWidgetId, WidgetSTKData stk, boolean soundOn) {
		views.setOnClickPendingIntent(R.id.appwidget_root, stk != null ? getStkDetailIntent(context, appWidgetId, stk)
				: WidgetHelper.getInstantUpdateIntent(context, appWidgetId, WIDGET_TYPE));
		Intent sound = WidgetHelper.getServiceIntent(context, appWidgetId, WIDGET_TYPE, 8);
		sound.putExtra("appWidgetSound", soundOn);
		int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
		PendingIntent pi = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? PendingIntent.getForegroundService(context, appWidgetId * 10 + 8, sound, flags)
				: PendingIntent.getService(context, appWidgetId * 10 + 8, sound, flags);
		views.setOnClickPendingIntent(R.id.appwidget_sound, pi);
	}

	/**
	 * The app's main activity (package + "." + app_activity, as the list widget names it) with the
	 * stock of the widget.
	 */
	static PendingIntent getStkDetailIntent(Context context, int appWidgetId, WidgetSTKData stk) {
		Intent intent = new Intent();
		intent.setClassName(context.getPackageName(), context.getPackageName() + "." + context.getString(R.string.app_activity));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		JSONObject productInfo = new JSONObject();
		try {
			productInfo.put("stk", stk.getJson());
		} catch (JSONException e) {
			// a fixed key
		}
		intent.putExtra("Action", "com.drateto.appwidget.action.STK_DETAIL");
		intent.putExtra("productInfo", productInfo.toString());
		return PendingIntent.getActivity(context, appWidgetId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
}

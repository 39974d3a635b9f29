/*
 * Supplies the rows of a stock-quote list widget. On Android O and later the service makes itself
 * a foreground service with a silent notification, and it gives each widget list a
 * MyWidgetFactory. The factory registers a non-exported receiver for "PassSTKDataMTK" broadcasts.
 * When a broadcast's bundle carries the factory's appWidgetId, the receiver copies the stock array
 * and display flags while holding the factory's lock. getCount and getViewAt read that state under
 * the same lock. They build one row per stock, plus an optional footer row with refresh controls,
 * and give each stock row a fill-in intent that carries the whole list as JSON and the tapped
 * position.
 */
package com.drateto.appwidget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.drateto.appwidget.object.StockAppInfo;
import com.drateto.finance.sqlite.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Set;

@TargetApi(11)
public class MyMTKWidgetService extends RemoteViewsService {
    /**
     * While this is false, log drops every message, so debug output costs only the flag check.
     */
    private static final boolean DB = false;
    private static final String TAG = "MyMTKWidgetService";

    private static void log(String log){
        if (DB) {
            Logger.debug(log);
        }
    }

    /**
     * Returns one less than the smallest n of at least 2 for which n one-cell heights minus 30 px
     * reach size. For example, a 100 px cell and a size of 250 stop at n=3 (170<250, 270≥250) and
     * return 2, and any size up to 170 returns 1.
     */
    private static int getCellsForSize(Context context, int size) {
        int n = 2;
        while (context.getResources().getDimensionPixelSize(R.dimen.appwidget_one_cell_minheight) * n - 30 < size) {
            n++;
        }
        return n - 1;
    }

    // 檢查通知擷取服務是否已啟動
    private static boolean isNotificationListenerServiceEnabled(Context context) {
        // True only when this app's package is among those the user has allowed to read
        // notifications.
        Set<String> packageNames = NotificationManagerCompat.getEnabledListenerPackages(context);
        if (packageNames.contains(context.getPackageName())) {
            return true;
        }
        return false;
    }

    protected Context getServiceContext() {
        return MyMTKWidgetService.this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Before Android O nothing runs here, so the service is not made foreground. From O on, a
        // notification channel and startForeground are used.
        int versionCode = Build.VERSION.SDK_INT;
        if (versionCode >= Build.VERSION_CODES.O) {

            String channelId = "WidgetChannelBackground";
            String channelName = "背景程式執行通知";
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // IMPORTANCE_NONE makes the channel's notifications not shown, while startForeground
            // below still gets the notification it requires.
            int importance = NotificationManager.IMPORTANCE_NONE;
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            manager.createNotificationChannel(channel);

            Notification.Builder builder = new Notification.Builder(this, channelId);
            builder.setAutoCancel(true);
            builder.setSmallIcon(R.drawable.new_icon);
            builder.setContentTitle(getString(R.string.app_name));
            builder.setContentText("點此前往關閉通知");
            builder.setOngoing(true);

            Intent intent;
            // The settings action and the content intent are added only while the app is not an
            // enabled notification listener; otherwise the notification has no tap target.
            if (!isNotificationListenerServiceEnabled(getServiceContext())) {
                // 開啟此通知頻道的設定頁面
                intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                        .putExtra(Settings.EXTRA_APP_PACKAGE, getServiceContext().getPackageName())
                        .putExtra(Settings.EXTRA_CHANNEL_ID, channelId);

                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                builder.addAction(0, "前往設定", pendingIntent);
                builder.setContentIntent(pendingIntent);
            }

            Notification notification = builder.build();
            // startForeground binds the notification, with the non-zero id 1, to this service.
            startForeground(1, notification);
        }
    }

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // The factory is built with the application context, so its receiver is registered against
        // that context rather than against this service.
        return new MyWidgetFactory(getApplicationContext(), intent);
    }

    /**
     * One factory serves one widget list. Its public fields are written by the broadcast receiver
     * under the factory's lock and read by the synchronized getCount and getViewAt, so a row never
     * sees a half-copied array.
     */
    public static class MyWidgetFactory implements RemoteViewsFactory {
        private Context mContext;
        public int appWidgetId;
        /**
         * Starts empty, so getCount is 0 (1 with the footer) until the first matching broadcast
         * arrives.
         */
        public WidgetSTKData[] WidgetSTKDatas = new WidgetSTKData[0];
        public Boolean showLine;
        public String groupPos,updateTime;
        public int Widget_Type;
        /**
         * showProgress chooses between the footer's spinner and its refresh icon;
         * listViewUpdateShow adds the footer row.
         */
        public boolean showProgress = false,listViewUpdateShow = false;
        /**
         * obj wraps arr as {"stk": arr} and is sent with every row's click. arrobj is both the
         * per-item object and, in the IsMTKWidget branch, the marker that the JSON is already
         * built.
         */
        public JSONObject obj;
        public JSONArray arr = new JSONArray();
        public JSONObject arrobj = null;
        private BroadcastReceiver mIntentListener;

        private int mColumnNameWidth;
        private int mLongColumnNameWidth;

        public MyWidgetFactory(Context context, Intent intent) {
            mContext = context;
            // The id read from the extras is matched against each broadcast's "appWidgetId", so
            // only data for this widget is taken.
            appWidgetId = intent.getExtras().getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID);
            setupIntentListener();
            // Name column widths are a fifth and a third of StockAppInfo.getWidth; a width of 1080
            // px gives 216 and 360.
            mColumnNameWidth = (int) (StockAppInfo.getWidth(mContext) / 5f);
            mLongColumnNameWidth = (int) (StockAppInfo.getWidth(mContext) / 3f);
        }

        public void onCreate() {
        }

        public void onDestroy() {
            teardownIntentListener();
        }

        private void setupIntentListener() {
            // The receiver object is created once, and this method is called only from the
            // constructor.
            if (mIntentListener == null) {
                mIntentListener = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context c, Intent intent) {
                        Bundle b = null;
                        try {
                            // Any failure reading the bundle leaves b null, and the broadcast is
                            // ignored.
                            b = intent.getBundleExtra("WidgetBundle");
                        } catch (Exception e) {
                        }
                        if (b != null) {
                            int appWidgetId = b.getInt("appWidgetId");
                            if (MyWidgetFactory.this.appWidgetId == appWidgetId) synchronized (MyWidgetFactory.this) {
                                Parcelable[] WidgetSTKDatas = b.getParcelableArray("WidgetSTKDatas");
                                // Clearing arrobj makes getViewAt rebuild the click JSON from the
                                // new array.
                                arrobj = null;
                                showLine = b.getBoolean("showLine");
                                updateTime = b.getString("updateTime");
                                Widget_Type = b.getInt("Widget_Type");
                                groupPos = b.getString("groupPos");
                                showProgress = b.getBoolean("showProgress");
                                listViewUpdateShow = b.getBoolean("listViewUpdateShow");

                                // Copies into a fresh WidgetSTKData array; arraycopy throws
                                // ArrayStoreException if any element is not a WidgetSTKData.
                                MyWidgetFactory.this.WidgetSTKDatas = new WidgetSTKData[WidgetSTKDatas.length];
                                System.arraycopy(WidgetSTKDatas, 0,
                                        MyWidgetFactory.this.WidgetSTKDatas, 0,
                                        WidgetSTKDatas.length);
                            }
                        }
                    }
                };
            }

            IntentFilter filter = new IntentFilter();
            filter.addAction("PassSTKDataMTK");
            ContextCompat.registerReceiver(mContext, mIntentListener, filter,
                    ContextCompat.RECEIVER_NOT_EXPORTED);


        }

        private void teardownIntentListener() {
            if (mIntentListener != null) {
                mContext.unregisterReceiver(mIntentListener);
                // Nulling the field makes a second call skip unregisterReceiver, which throws for
                // a receiver that is no longer registered.
                mIntentListener = null;
            }
        }

        /**
         * Data arrives only through the broadcast receiver, so nothing is reloaded here.
         */
        public void onDataSetChanged() {
        }

        public synchronized int getCount() {
            // The footer comes after all stocks: with 5 stocks and the flag set, the count is 6
            // and position 5 is the footer.
            if (listViewUpdateShow)
                return WidgetSTKDatas.length + 1;
            else
                return WidgetSTKDatas.length;
        }

        public boolean hasStableIds() {
            return true;
        }

        @SuppressLint({"WrongConstant", "StringFormatInvalid"})
        public synchronized RemoteViews getViewAt(int position) {
            // Positions outside the current count return null instead of a row.
            if (position < 0 || position >= getCount())
                return null;

            // Stock rows and the footer share this layout and differ only in which of more_up and
            // more_down is visible, which matches getViewTypeCount returning 1.
            RemoteViews view = new RemoteViews(mContext.getPackageName(), R.layout.listview_all_content);

            if (position < WidgetSTKDatas.length) {
                view.setViewVisibility(R.id.more_up, View.VISIBLE);
                view.setViewVisibility(R.id.more_down, View.GONE);
                try {
                    // A null entry still yields an empty stock row.
                    if (WidgetSTKDatas[position] == null)
                        return view;
                    // type, the isTwStock result, is passed to every color getter below.
                    boolean type = WidgetMarketTT.getInstance(mContext).isTwStock(WidgetSTKDatas[position]);
                    try {

                        int color = WidgetSTKDatas[position].getNameColor();
                        // 判斷是否需分行
                        String names[] = StockAppInfo.getStkName2(WidgetSTKDatas[position].getName(),
                                WidgetSTKDatas[position].getMID(),
                                WidgetSTKDatas[position]);

                        if (names == null) { // 不分行
                            StockAppInfo.setAutoText(view,
                                    WidgetSTKDatas[position].getName(),
                                    mColumnNameWidth,
                                    mContext.getResources().getDimensionPixelSize(R.dimen.appwidget_group_stk_item_name_text_size),
                                    color);

                        } else if (names[0].length() > 6 || names[1].length() > 6) { // 分行
                            // When either part is longer than 6 characters, the wide column is
                            // used. When getCellsForSize reports more than 6 cells, only three
                            // fifths of that width is used, so 360 px becomes 216.
                            int cellsForSize = getCellsForSize(mContext, (int) StockAppInfo.getWidth(mContext));
                            if (cellsForSize > 6) {
                                StockAppInfo.setLongAutoText(view,
                                        names,
                                        mLongColumnNameWidth * 3 / 5,
                                        mContext.getResources().getDimensionPixelSize(R.dimen.appwidget_group_stk_item_name_text_size),
                                        color);
                            } else {
                                StockAppInfo.setLongAutoText(view,
                                        names,
                                        mLongColumnNameWidth,
                                        mContext.getResources().getDimensionPixelSize(R.dimen.appwidget_group_stk_item_name_text_size),
                                        color);
                            }
                        } else {  // 分行
                            StockAppInfo.setLongAutoText(view,
                                    names,
                                    mColumnNameWidth,
                                    mContext.getResources().getDimensionPixelSize(R.dimen.appwidget_group_stk_item_name_text_size),
                                    color);
                        }
                        view.setTextColor(R.id.updatetime, color);
                        view.setTextColor(R.id.time, color);
                        view.setTextViewText(R.id.time, WidgetSTKDatas[position].getUpdateTime());
                        view.setTextColor(R.id.price, WidgetSTKDatas[position].getPriceColor(type));
                        view.setTextViewText(R.id.price, WidgetSTKDatas[position].getPrice());
                        if (WidgetHelper.isSDKVersionSupported())
                            view.setInt(R.id.price, "setBackgroundColor", WidgetSTKDatas[position].getPriceBKColor(type));
                        view.setTextColor(R.id.price_change, WidgetSTKDatas[position].getChangeColor(type));
                        view.setTextViewText(R.id.price_change, WidgetSTKDatas[position].getChange());
                        view.setTextColor(R.id.price_change_percent, WidgetSTKDatas[position].getChangeColor(type));
                        view.setTextViewText(R.id.price_change_percent, WidgetSTKDatas[position].getChangePercent());
                        // The three change lines show only once: the item's flag is cleared after
                        // drawing, so the next redraw of this row hides them unless new data sets
                        // the flag again.
                        if(showLine && WidgetSTKDatas[position].isShowLine()) {
                            view.setViewVisibility(R.id.price_change_line_01, View.VISIBLE);
                            view.setViewVisibility(R.id.price_change_line_02, View.VISIBLE);
                            view.setViewVisibility(R.id.price_change_line_03, View.VISIBLE);
                            WidgetSTKDatas[position].setShowLine(false);
                        }
                        else {
                            view.setViewVisibility(R.id.price_change_line_01, View.INVISIBLE);
                            view.setViewVisibility(R.id.price_change_line_02, View.INVISIBLE);
                            view.setViewVisibility(R.id.price_change_line_03, View.INVISIBLE);
                        }

                        Intent intent = null;
                        // R.bool.IsMTKWidget chooses both the target activity and how the click
                        // JSON is built.
                        if(mContext.getResources().getBoolean(R.bool.IsMTKWidget)) {
                            // In this branch the JSON array is built only while arrobj is still
                            // null. After the first build, later rows reuse the same obj until
                            // new data arrives.
                            if (WidgetSTKDatas.length > 0 && arrobj == null) {

                                arr = new JSONArray();
                                for (int a = 0; a < WidgetSTKDatas.length; a++) {

                                    JSONObject jsonObject = null;

                                    try {
                                        // Each item contributes its own "stk" JSON when that is
                                        // non-empty, or else a {"sid": name} object. arrobj ends
                                        // as the last successful item's object, so if every item
                                        // fails it stays null and the build is retried on the next
                                        // row.
                                        jsonObject = WidgetSTKDatas[a].getJsonObject();

                                        if (jsonObject != null) {

                                            if (!WidgetSTKDatas[a].getJsonObject().optString("stk").isEmpty()) {
                                                arrobj = new JSONObject(WidgetSTKDatas[a].getJsonObject().optString("stk"));
                                            } else {
                                                StringBuffer sb = new StringBuffer();
                                                sb.append("{\"sid\":\"").append(WidgetSTKDatas[a].getName()).append("\"").append("}");

                                                arrobj = new JSONObject(sb.toString());
                                            }

                                        } else {

                                            StringBuffer sb = new StringBuffer();
                                            sb.append("{\"sid\":\"").append(WidgetSTKDatas[a].getName()).append("\"").append("}");

                                            arrobj = new JSONObject(sb.toString());
                                        }
                                        // A failing item throws before this put, is printed, and
                                        // the loop goes on to the next item.
                                        arr.put(a, arrobj);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                obj = new JSONObject();
                                obj.put("stk", arr);
                            }
                            intent = new Intent();
                            // The target class is the package name, a dot, and
                            // R.string.app_activity.
                            intent.setClassName(mContext.getPackageName(), mContext.getPackageName() + "." + mContext.getString(R.string.app_activity));
                        } else {

                            // In this branch the JSON is rebuilt on every row request. Each item
                            // must carry a parsable "stk" string, and obj is replaced after each
                            // item that succeeds.
                            if (WidgetSTKDatas.length > 0) {
                                arr = new JSONArray();
                                for (int a = 0; a < WidgetSTKDatas.length; a++) {

                                    try {
                                        arrobj = new JSONObject(WidgetSTKDatas[a].getJsonObject().optString("stk"));
                                        arr.put(a, arrobj);

                                        obj = new JSONObject();
                                        obj.put("stk", arr);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            intent = new Intent();
                            intent.setClassName(mContext.getPackageName(), mContext.getPackageName() + ".STKDetailActivity");
                        }

                        // If obj is still null here, toString throws, and the catch below returns
                        // the row without a click intent.
                        Bundle extras = new Bundle();
                        extras.putString("stkData", obj.toString());
                        extras.putInt("position", position);
                        extras.putInt("checkVersion", 1);
                        intent.putExtras(extras);
                        intent.putExtra("WidgetTime", System.currentTimeMillis());
                        // When this row is tapped, the fill-in intent is merged into the list's
                        // pending-intent template.
                        view.setOnClickFillInIntent(R.id.stkgroup_row, intent);
                        return view;
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.debug("Crash Exception, view is null? " + (view == null));
                        return view;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // The footer row shows the update time and either a progress bar or a refresh
                // icon. A tap sends WidgetHelper's instant-update pending intent for this widget
                // id and type.
                view.setViewVisibility(R.id.more_up, View.GONE);
                view.setViewVisibility(R.id.more_down, View.VISIBLE);
                if (showProgress) {
                    view.setViewVisibility(R.id.more_progressBar1, View.VISIBLE);
                    view.setViewVisibility(R.id.more_refresh, View.GONE);
                }
                else {
                    view.setViewVisibility(R.id.more_progressBar1, View.GONE);
                    view.setViewVisibility(R.id.more_refresh, View.VISIBLE);
                }
                view.setTextViewText(R.id.more_updatetime, updateTime);
                view.setOnClickPendingIntent(R.id.more_row_layout, WidgetHelper.getInstantUpdateIntent(mContext, appWidgetId, Widget_Type));

            }

            return view;
        }

        public RemoteViews getLoadingView() {
            // Returning null makes the host show its default loading view.
            return null;
        }

        public int getViewTypeCount() {
            return 1;
        }

        public long getItemId(int position) {
            return position;
        }
    }
}

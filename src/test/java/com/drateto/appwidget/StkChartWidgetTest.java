package com.drateto.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drateto.appwidget.object.StockAppInfo;
import com.drateto.appwidget.sound.SoundPlayNetwork;
import com.drateto.appwidget.sqlite.AlmanacSQLiteDatabaseAdapter;
import com.drateto.finance.logger.util.DratetoAppWidgetTelegram;
import com.drateto.finance.sqlite.record.WidgetInfo;
import com.drateto.stubs.server.StandInServers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The stock chart widget in its host: added through AppWidgetManager, configured on StkChartConfig,
 * filled by StkQuoteUpdater from the stand-in quote web service (stubs/server WidgetQuoteServer, the
 * widget's host list StockAppInfo.IPInfo pointed at it), woken by the host's update broadcast and
 * removed again.
 */
@RunWith(RobolectricTestRunner.class)
public class StkChartWidgetTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServers servers;
    private ServiceController<StkQuoteUpdater> updater;

    @After
    public void tearDown() {
        if (updater != null) updater.destroy();
        if (servers != null) servers.stop();
        StockAppInfo.IPInfo.remove(StockAppInfo.IP_BUNDLE_KEY);
        ReflectionHelpers.setStaticField(WidgetDataControlQueue.class, "instance", null);
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    private StkChartConfig openConfig(int appWidgetId) {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        ActivityController<StkChartConfig> controller = Robolectric.buildActivity(StkChartConfig.class, intent);
        return controller.setup().get();
    }

    private Intent nextUpdaterIntent() {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(StkQuoteUpdater.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void widgetIsAddedConfiguredUpdatedAndRemoved() throws Exception {
        ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));
        int id = host.createWidget(StkChartProvider.class, R.layout.appwidget_stk_chart);
        // not configured yet: dashes, no updater started
        View widget = host.getViewFor(id);
        assertEquals("--", ((TextView) widget.findViewById(R.id.name)).getText().toString());
        assertEquals("--", ((TextView) widget.findViewById(R.id.price)).getText().toString());
        assertNull(shadowOf(app).getNextStartedService());

        StkChartConfig config = openConfig(id);
        // The sound map request of saveConfig would go to the vendor's host; no stand-in exists,
        // so its worker is stopped and the request fails at once.
        ExecutorService soundWorker = ReflectionHelpers.getField(SoundPlayNetwork.getInstatnce(), "executor");
        soundWorker.shutdownNow();
        ((EditText) config.findViewById(R.id.appwidget_config_stock)).setText("2330");
        config.findViewById(R.id.appwidget_config_ok).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        assertEquals(id, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertTrue(config.isFinishing());
        WidgetInfo info = WidgetHelper.getInfoFromDatabase(app, id);
        assertEquals("2330", info.getStock());
        assertEquals(StkChartProvider.WIDGET_TYPE, info.getType());
        Intent add = nextUpdaterIntent();
        assertEquals(id, add.getIntExtra("appWidgetId", -1));
        assertEquals(WidgetHelper.ACTION_ADD, add.getIntExtra("appWidgetAction", -1));

        // the updater fetches quote and intraday line from the stand-in and draws the widget
        servers = StandInServers.start(0, 0, 0, 0);
        servers.getServer.trustStandIn();
        StockAppInfo.IPInfo.putStringArrayList(StockAppInfo.IP_BUNDLE_KEY,
                new ArrayList<>(Arrays.asList(servers.widget.getHost())));
        // Its first fetch also queues a request to the vendor host the code names
        // (DratetoAppWidgetTelegram.host, no setting): the queue is held back.
        ReflectionHelpers.setStaticField(WidgetDataControlQueue.class, "instance", new WidgetDataControlQueue() {
            @Override
            public void addControler(WidgetDataControler controler) {
            }
        });
        updater = Robolectric.buildService(StkQuoteUpdater.class, add).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(StkQuoteUpdater.FIRST_UPDATE));
        widget = host.getViewFor(id);
        for (int i = 0; i < 200 && widget.findViewById(R.id.appwidget_chart).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
        }
        assertEquals(View.VISIBLE, widget.findViewById(R.id.appwidget_chart).getVisibility());
        // stocks.txt: 2330 closed at 580 yesterday; ticks.txt: last trade 586 at 13:29
        assertEquals("示範半導體", text(widget, R.id.name));
        assertEquals("586", text(widget, R.id.price));
        assertEquals("+6", text(widget, R.id.price_change));
        assertEquals("+1.03%", text(widget, R.id.price_change_percent));
        assertEquals(new SimpleDateFormat("MM/dd", Locale.US).format(new Date()) + " 13:29", text(widget, R.id.time));

        // a chart asked for while the host list is gone goes to the hosts the quote used
        StockAppInfo.IPInfo.remove(StockAppInfo.IP_BUNDLE_KEY);
        Hashtable<Integer, ?> actions = ReflectionHelpers.getField(updater.get(), "mActions");
        Handler handler = ReflectionHelpers.getField(updater.get(), "mHandler");
        handler.handleMessage(handler.obtainMessage(StkQuoteUpdater.MSG_GETCHART, actions.get(id)));

        // a tap on the stock opens the app at it (as MainActivity.receiverAppWidgetData reads it)
        widget.findViewById(R.id.appwidget_root).performClick();
        Intent tapped = shadowOf(app).getNextStartedActivity();
        assertEquals(app.getPackageName() + ".MyDrateto", tapped.getComponent().getClassName());
        assertEquals("com.drateto.appwidget.action.STK_DETAIL", tapped.getStringExtra("Action"));
        assertEquals("2330", new JSONObject(tapped.getStringExtra("productInfo")).getJSONObject("stk").getString("sid"));

        // the host's update broadcast (manifest receiver) wakes the updater for the configured widget
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(new ComponentName(app, StkChartProvider.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WidgetHelper.ACTION_ADD, nextUpdaterIntent().getIntExtra("appWidgetAction", -1));

        // removing the widget deletes its settings and tells the updater
        new StkChartProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        assertFalse(WidgetHelper.findFromDatabase(app, id));
        assertEquals(WidgetHelper.ACTION_DELETE, nextUpdaterIntent().getIntExtra("appWidgetAction", -1));
    }

    @Test
    public void nightSessionAtMonthEndIsTradeTime() {
        // a 15:00 to 05:00 session of the trade day 31 January: 01:00 on 1 February is inside it
        assertTrue(WidgetMarketTT.getInstance(app).isTradeTime("1", "11500-20500", "20240131", "02/01 01:00"));
    }

    @Test
    public void aMarketWithoutATableHasNoWaitForItsOpen() {
        // as isTradeTime counts such a market as trading
        assertEquals(0, WidgetMarketTT.getInstance(app).getNextTradeMinutes("99", 800));
        assertEquals(0, WidgetMarketTT.getInstance(app).getNextTradeMinutes(null, 800));
    }

    @Test
    public void configurationWithoutAStockKeepsTheWidgetCancelled() {
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(StkChartProvider.class,
                R.layout.appwidget_stk_chart);
        StkChartConfig config = openConfig(id);
        config.findViewById(R.id.appwidget_config_ok).performClick();
        // the host removes a widget whose configuration ends cancelled
        assertEquals(Activity.RESULT_CANCELED, shadowOf(config).getResultCode());
        assertEquals(id, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertFalse(config.isFinishing());
        assertFalse(WidgetHelper.findFromDatabase(app, id));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void theSignedTimestampHasAsciiDigitsInAnArabicLocale() {
        Locale was = Locale.getDefault();
        // as StkQuoteUpdater.onCreate sets it
        DratetoAppWidgetTelegram.widgetEncrypt = WidgetHelper::encrypt;
        try {
            Locale.setDefault(new Locale("ar"));
            String url = DratetoAppWidgetTelegram.addAuthorizedParam(app, "SpStks_mtk?stks=2330");
            assertTrue(url, url.matches(".*[?&]timestamp=[0-9]{14}&.*"));
        } finally {
            Locale.setDefault(was);
        }
    }

    @Test
    public void aDatabaseWithoutItsAssetIsNotOpenedEmpty() {
        // no such asset: an empty database would have none of the asset's tables
        assertThrows(SQLiteException.class, () -> AlmanacSQLiteDatabaseAdapter.getInstance(app, "no_such_almanac.db"));
    }
}

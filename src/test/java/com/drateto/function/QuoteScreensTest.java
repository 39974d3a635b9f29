package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drateto.mls.MyDrateto;
import com.drateto.network.NetworkManager;
import com.drateto.stubs.server.StandInServers;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The quote screens in their host (MyDrateto), fed by the stand-in quote server (stubs/server, on
 * loopback): each screen sends its query through PublishTelegram, the stand-in computes the answer
 * from its data files (2330: yesterday 580, trades 582, 588, 579, 585, 586), the app's parsers turn
 * it into STKItems and the test reads what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class QuoteScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServers servers;
    private MyDrateto host;

    @Before
    public void openHost() throws Exception {
        // the single-stock screens of mode 1 (another test may leave mode 3, whose bar this host lacks)
        CommonInfo.showMode = 1;
        CommonInfo.isNewOneMode = true;
        // the login flow's server list goes to a closed loopback port, never to a vendor host
        com.drateto.loginflow.DBUtility.saveDataToSQLlite(app, CommonInfo.prodID + "_GETSERVER_IP",
                "127.0.0.1:9".getBytes(StandardCharsets.UTF_8));
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null) {
            shadowOf(app).grantPermissions(info.requestedPermissions);
        }
        host = Robolectric.buildActivity(MyDrateto.class).setup().get();
        idle(1);

        servers = StandInServers.start(0, 0, 0, 0);
        String name = PublishTelegram.getInstance().getServerName("2330", true);
        NetworkManager manager = NetworkManager.getInstance();
        manager.setup(app);
        manager.removeSocket(name);
        Hashtable<String, ArrayList<String>> table = new Hashtable<>();
        table.put(name, new ArrayList<>(Arrays.asList("127.0.0.1:" + servers.quote.getPort())));
        manager.setServerIP(table);
        manager.connect(name);
        idle(1);
    }

    @After
    public void close() {
        NetworkManager.getInstance().removeSocket(PublishTelegram.getInstance().getServerName("2330", true));
        if (servers != null) {
            servers.stop();
        }
    }

    /** A quote list (IndexQuoteFrameV2): one row per configured code, filled from the GETSTK reply. */
    @Test
    public void quoteListShowsTheServedQuotes() throws Exception {
        CommonUtility.getConfigProperties(app).setProperty("INDEX_Code2", "2330,2603");
        CommonUtility.getConfigProperties(app).setProperty("INDEX_Name2", "台積,海運");

        Fragment screen = open(new IndexQuoteFrameV2(), new Bundle());
        idle(3);

        GridView grid = find(screen.getView(), GridView.class);
        assertNotNull(grid);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("示範半導體  586  6 (1.03)", rowText(grid, 0));
        assertEquals("示範海運  54.7  4.9 (9.84)", rowText(grid, 1));
    }

    /** The stock detail, as the StockDetail event opens it: name, code and quote of the served item. */
    @Test
    public void stockDetailShowsTheServedQuote() throws Exception {
        // its pages, from the settings file the login flow would fetch
        for (String key : new String[]{"STOCK_DETAIL_FRAME_V1_NEW_DEFAULT_FUNCTIONS",
                "STOCK_DETAIL_FRAME_V2_NEW_UP_DEFAULT_FUNCTIONS", "STOCK_DETAIL_FRAME_V2_NEW_DOWN_DEFAULT_FUNCTIONS"}) {
            CommonUtility.getConfigProperties(app).setProperty(key, "DetailQuoteFrame,BestFiveFrame");
        }
        Bundle request = new Bundle();
        request.putString("FunctionType", "EventManager");
        request.putString("FunctionEvent", "StockDetail");
        request.putBundle("Config", stockArgs());
        host.doFunctionEvent(request);
        idle(4);

        Fragment screen = host.getSupportFragmentManager().findFragmentByTag("STOCK_DETAIL");
        assertTrue(String.valueOf(screen), screen instanceof StockDetailFrameSingle);
        View decor = host.getWindow().getDecorView();
        // the action bar's name and the header's price, both drawn from the item the reply gave
        assertEquals("示範半導體", ReflectionHelpers.getField(find(decor, com.drateto.widget.SlidingView.class), "textName"));
        com.drateto.widget.DratetoTextView price = decor.findViewById(R.id.quotePrice);
        assertNotNull(price.getStkItem());
        assertEquals("586", price.getStkItem().deal);
        assertTrue(texts(decor), texts(decor).contains("2330|--/-- 13:29:59|"));
    }

    /** The intraday chart (RTDiagram) of one stock: quote, then minute chart from the replies. */
    @Test
    public void rtDiagramShowsTheServedChart() throws Exception {
        CommonUtility.getConfigProperties(app).setProperty("RTDIAGRAM_RANGE_CODE", "NCEX");
        CommonUtility.getConfigProperties(app).setProperty("RTDIAGRAM_RANGE_NAME", "分時");
        Bundle args = stockArgs();
        com.drateto.function.util.Utility.addCompositeItem(args);
        args.putBoolean("IsCompositeData", true);
        Fragment screen = open(new RTDiagram(), args);
        idle(4);
        // the minute chart's price axis: symmetric around yesterday's close 580, out to the
        // farthest price of the day (high 588, 8 above): 572 .. 588
        com.drateto.widget.DiagramNC chart = find(screen.getView(), com.drateto.widget.DiagramNC.class);
        ReflectionHelpers.callInstanceMethod(chart, "calculateScale");
        assertEquals(588.0, (Double) ReflectionHelpers.callInstanceMethod(chart, "getMaxPrice"), 1e-9);
        assertEquals(572.0, (Double) ReflectionHelpers.callInstanceMethod(chart, "getMinPrice"), 1e-9);
    }

    // ------------------------------------------------------------------ host

    private static Bundle stockArgs() {
        STKItem item = new STKItem();
        item.code = "2330";
        item.marketType = "01";
        Bundle args = new Bundle();
        args.putParcelableArrayList("ItemSet", new ArrayList<>(Arrays.asList(item)));
        args.putInt("ItemPosition", 0);
        return args;
    }

    private Fragment open(Fragment fragment, Bundle args) {
        fragment.setArguments(args);
        host.getSupportFragmentManager().beginTransaction()
                .replace(com.drateto.mls.R.id.content_frame, fragment).commitNow();
        return fragment;
    }

    private static void idle(long seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static String rowText(GridView grid, int position) {
        View row = grid.getAdapter().getView(position, null, grid);
        return ((TextView) row.findViewById(R.id.item)).getText().toString();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}

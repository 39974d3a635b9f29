package com.drateto.mls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.function.StockDetailFrameSingle;
import com.drateto.network.NetworkManager;
import com.drateto.stubs.server.StandInServers;
import com.drateto.variable.object.CommonInfo;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/**
 * The stock page's 個股資料 from the app's start, in the default show mode 2 (the page's 個股資料 tab) and in
 * show mode 1 (新版v1: 功能's 個股資料): the stock-info menu's 公司資料, tapped as a user does, shows over the page
 * the stock's company data (NativeStockBaseData: name, founding and listing dates, capital); the device's back
 * closes it and leaves the page on the menu, whose 股利政策 shows the dividends year by year
 * (NativeEveryYearDividend), for 2330 and 2317, each row above 0 px.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StockInfoFlowTest {

    @Test
    public void companyDataAndDividendsShowFromTheStockPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServers servers = StartApp.startServers(app);
        try {
            MyDrateto activity = StartApp.launch(app, "A123456789", "1234", null);
            View root = activity.getWindow().getDecorView();
            for (int mode : new int[]{2, 1}) {
                CommonInfo.showMode = mode;
                for (String[] stock : new String[][]{
                        {"2330", "公司名稱 示範半導體股份有限公司,成立日期 1987/02/21,上市日期 1994/09/05,股本(千元) 259,303,804,", "2025 16 0 0 16,2024 13.5 0 0 13.5,"},
                        {"2317", "公司名稱 示範精密工業股份有限公司,成立日期 1974/02/20,上市日期 1991/06/18,股本(千元) 138,629,906,", "2025 5.8 0 0 5.8,2024 5.4 0 0 5.4,"}}) {
                    open(activity, stock[0]);
                    tap(activity, "公司資料");
                    StartApp.runMainLooperUntil(() -> stock[1].equals(rows(root)), 10, null, null, null);
                    assertEquals(stock[1], rows(root));
                    // the device's back closes the overlay (isBackHandled), the page stays on the menu
                    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                    frames(activity);
                    assertTrue(StartApp.currentFragment(activity) instanceof StockDetailFrameSingle && !root.findViewById(R.id.stock_info_view).isShown());
                    tap(activity, "股利政策");
                    StartApp.runMainLooperUntil(() -> stock[2].equals(rows(root)), 10, null, null, null);
                    assertEquals(stock[2], rows(root));
                }
            }
        } finally {
            NetworkManager.getInstance().removeAllSocket();
            servers.stop();
        }
    }

    /** The stock page of the code and its 個股資料 menu: in mode 2 the page's tab, in mode 1 功能 then the drawer's 個股資料. */
    private static void open(MyDrateto activity, String code) throws Exception {
        View root = activity.getWindow().getDecorView();
        if (StartApp.currentFragment(activity) instanceof StockDetailFrameSingle) {
            // the page's 返回 first, back to the menu (a page opened over another shares its drawer)
            StartApp.find(root, v -> v instanceof TextView && v.isShown() && "返回".equals(((TextView) v).getText().toString())).performClick();
            StartApp.runMainLooperUntil(() -> !(StartApp.currentFragment(activity) instanceof StockDetailFrameSingle), 10, null, null, null);
        }
        StartApp.open(activity, "StockDetail", StartApp.stockConfig(code), null);
        StartApp.runMainLooperUntil(() -> StartApp.currentFragment(activity) instanceof StockDetailFrameSingle
                && root.findViewWithTag("BtnMenu") != null, 20, null, null, null);
        if (CommonInfo.showMode == 2) {
            TabLayout tabs = activity.findViewById(R.id.stock_detail_frame_tab);
            for (int i = 0; i < tabs.getTabCount(); i++) {
                if (tabs.getTabAt(i).getText().toString().strip().equals("個股資料")) {
                    tabs.getTabAt(i).view.performClick();
                }
            }
        } else {
            root.findViewWithTag("BtnMenu").performClick();
            frames(activity);
            ListView menu = (ListView) StartApp.find(root, v -> "MenuListView".equals(v.getContentDescription()) && v.isShown());
            View info = StartApp.find(menu, v -> v instanceof TextView && ((TextView) v).getText().toString().equals("個股資料"));
            menu.performItemClick((View) info.getParent(), menu.getPositionForView(info), 0);
        }
        frames(activity);
    }

    /** The menu's item touched as a finger does (mode 2's items take a single tap, not a click), the overlay shown. */
    private static void tap(MyDrateto activity, String item) {
        View root = activity.getWindow().getDecorView();
        View tap = StartApp.find(root, v -> v instanceof TextView && v.isShown() && v.getHeight() > 0 && ((TextView) v).getText().toString().equals(item));
        long now = SystemClock.uptimeMillis();
        tap.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        tap.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        frames(activity);
        assertTrue(root.findViewById(R.id.stock_info_view).isShown() && root.findViewById(R.id.stock_info_view).getHeight() > 0);
    }

    /** The rows the overlay's list shows (each above 0 px): its cells' texts. */
    private static String rows(View root) {
        View overlay = root.findViewById(R.id.stock_info_view);
        ListView list = (ListView) StartApp.find(overlay, v -> v instanceof ListView && v.isShown());
        StringBuilder rows = new StringBuilder();
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            StringBuilder cells = new StringBuilder();
            for (int c = 0; c < row.getChildCount(); c++) {
                View cell = row.getChildAt(c);
                if (cell instanceof TextView && cell.isShown() && cell.getHeight() > 0 && cell.getWidth() > 0) {
                    cells.append(cells.length() > 0 ? " " : "").append(((TextView) cell).getText().toString().trim());
                }
            }
            rows.append(cells).append(',');
        }
        return rows.toString();
    }

    /** Lets the screen draw its frames until the pages settle, as a device does. */
    private static void frames(MyDrateto activity) {
        Bitmap screen = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        for (int frame = 0; frame < 40; frame++) {
            activity.getWindow().getDecorView().draw(new Canvas(screen));
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
    }
}

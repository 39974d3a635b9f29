package com.drateto.mls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.function.StockDetailFrameSingle;
import com.drateto.network.NetworkManager;
import com.drateto.stubs.server.StandInServers;
import com.drateto.variable.object.CommonInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/**
 * The stock page's 個股資料 from the app's start, in show mode 1 (新版v1): 功能's 個股資料 opens the
 * stock-info menu, whose 公司資料 shows over the page the stock's company data (NativeStockBaseData: name,
 * founding and listing dates, capital) and 股利政策 its dividends year by year (NativeEveryYearDividend), for
 * 2330 and 2317, each row above 0 px.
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
            CommonInfo.showMode = 1;
            View root = activity.getWindow().getDecorView();
            for (String[] stock : new String[][]{
                    {"2330", "公司名稱 示範半導體股份有限公司,成立日期 1987/02/21,上市日期 1994/09/05,股本(千元) 259,303,804,", "2025 16 0 0 16,2024 13.5 0 0 13.5,"},
                    {"2317", "公司名稱 示範精密工業股份有限公司,成立日期 1974/02/20,上市日期 1991/06/18,股本(千元) 138,629,906,", "2025 5.8 0 0 5.8,2024 5.4 0 0 5.4,"}}) {
                open(activity, stock[0], "公司資料");
                StartApp.runMainLooperUntil(() -> stock[1].equals(rows(root)), 10, null, null, null);
                assertEquals(stock[1], rows(root));
                open(activity, stock[0], "股利政策");
                StartApp.runMainLooperUntil(() -> stock[2].equals(rows(root)), 10, null, null, null);
                assertEquals(stock[2], rows(root));
            }
        } finally {
            NetworkManager.getInstance().removeAllSocket();
            servers.stop();
        }
    }

    /** The stock page of the code; 功能, the drawer's 個股資料, then the menu's item tapped. */
    private static void open(MyDrateto activity, String code, String item) throws Exception {
        View root = activity.getWindow().getDecorView();
        if (StartApp.currentFragment(activity) instanceof StockDetailFrameSingle) {
            // the page's 返回 first, back to the menu (a page opened over another shares its drawer)
            StartApp.find(root, v -> v instanceof TextView && v.isShown() && "返回".equals(((TextView) v).getText().toString())).performClick();
            StartApp.runMainLooperUntil(() -> !(StartApp.currentFragment(activity) instanceof StockDetailFrameSingle), 10, null, null, null);
        }
        StartApp.open(activity, "StockDetail", StartApp.stockConfig(code), null);
        StartApp.runMainLooperUntil(() -> StartApp.currentFragment(activity) instanceof StockDetailFrameSingle
                && root.findViewWithTag("BtnMenu") != null, 20, null, null, null);
        root.findViewWithTag("BtnMenu").performClick();
        frames(activity);
        ListView menu = (ListView) StartApp.find(root, v -> "MenuListView".equals(v.getContentDescription()) && v.isShown());
        View info = StartApp.find(menu, v -> v instanceof TextView && ((TextView) v).getText().toString().equals("個股資料"));
        menu.performItemClick((View) info.getParent(), menu.getPositionForView(info), 0);
        frames(activity);
        View tap = StartApp.find(root, v -> v instanceof TextView && v.isShown() && v.getHeight() > 0 && ((TextView) v).getText().toString().equals(item));
        tap.performClick();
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

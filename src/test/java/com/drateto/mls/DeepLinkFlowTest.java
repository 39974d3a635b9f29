package com.drateto.mls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drateto.function.OverSeaMenu;
import com.drateto.function.OverSeaSubMenu;
import com.drateto.function.StockDetailFrameSingle;
import com.drateto.network.NetworkManager;
import com.drateto.stubs.server.StandInServers;
import com.drateto.variable.object.CommonInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * A link with DratetoAction opened while the app runs logged in: the launcher hands its data to the
 * main activity (singleTask, so a new intent), which opens the screen the action names, here 海外期貨
 * (EFutureQuotation): the market of the E stand-in's catalog (GETFILE ELIST), its product, and the
 * product's contracts (GETRANGE) with their prices, the exchange being one the user may see (W7309); a tap on the home-screen widget's stock, likewise, opens that stock's screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkFlowTest {

    @Test
    public void linkWithAnActionAndAWidgetTapOpenTheirScreens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServers servers = StartApp.startServers(app);
        try {
            ActivityController<MyDrateto> main = StartApp.link(app, "EFutureQuotation");
            StartApp.runMainLooperUntil(() -> StartApp.currentFragment(main.get()) instanceof OverSeaMenu, 10, null, null, null);
            tapFirst(main.get(), "示範商品交易所(NYM)");
            StartApp.runMainLooperUntil(() -> StartApp.currentFragment(main.get()) instanceof OverSeaSubMenu, 10, null, null, null);
            tapFirst(main.get(), "示範原油期");
            StartApp.runMainLooperUntil(() -> StartApp.rows(main.get()).contains("CLZ26.IF"), 10, null, null, null);
            assertTrue(StartApp.rows(main.get()), StartApp.rows(main.get()).startsWith("CLZ26.IF 示範原油期12 "));
            // opened again (返回, then the product), the contract keeps its price (an exchange the user may not see (W7309) gives none)
            StartApp.find(main.get().getWindow().getDecorView(), v -> v instanceof TextView && v.isShown() && "返回".contentEquals(((TextView) v).getText())).performClick();
            StartApp.runMainLooperUntil(() -> StartApp.currentFragment(main.get()) instanceof OverSeaSubMenu, 10, null, null, null);
            tapFirst(main.get(), "示範原油期");
            StartApp.runMainLooperUntil(() -> StartApp.rows(main.get()).contains("CLZ26.IF"), 10, null, null, null);
            assertEquals("CLZ26.IF 示範原油期12 70.8\n", StartApp.rows(main.get()));

            // a tap on the widget's stock (as StkChartProvider's intent carries it) opens that stock's screen
            // (show mode 1, one pane, as the user picks it in the settings)
            CommonInfo.showMode = 1;
            main.pause();
            main.newIntent(new Intent(app, MyDrateto.class).putExtra("Action", "com.drateto.appwidget.action.STK_DETAIL")
                    .putExtra("productInfo", "{\"stk\":{\"sid\":\"2330\"}}")).resume();
            StartApp.runMainLooperUntil(() -> StartApp.currentFragment(main.get()) instanceof StockDetailFrameSingle, 10, null, null, null);
            Fragment detail = StartApp.currentFragment(main.get());
            assertTrue(String.valueOf(detail), detail instanceof StockDetailFrameSingle && StartApp.find(detail.getView(),
                    v -> v instanceof TextView && "2330".contentEquals(((TextView) v).getText())) != null);
        } finally {
            NetworkManager.getInstance().removeAllSocket();
            servers.stop();
        }
    }

    /** The shown list's first item, which reads name, tapped. */
    private static void tapFirst(MyDrateto activity, String name) throws InterruptedException {
        java.util.function.Supplier<ListView> list = () -> (ListView) StartApp.find(StartApp.currentFragment(activity).getView(), v -> v instanceof ListView && v.isShown());
        StartApp.runMainLooperUntil(() -> list.get() != null && list.get().getCount() > 0, 10, null, null, null);
        assertEquals(name, list.get().getAdapter().getItem(0));
        list.get().performItemClick(list.get().getChildAt(0), 0, 0);
    }
}

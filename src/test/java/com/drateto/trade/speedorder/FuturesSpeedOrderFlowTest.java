package com.drateto.trade.speedorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drateto.function.Menu;
import com.drateto.mls.MyDrateto;
import com.drateto.mls.R;
import com.drateto.mls.StartApp;
import com.drateto.mls.speedorder.MyFuturesSpeedOrder;
import com.drateto.mls.speedorder.MyOptionSpeedOrder;
import com.drateto.network.NetworkManager;
import com.drateto.securities.tpparser.speedorder.ActiveReport;
import com.drateto.stubs.server.StandInServers;
import com.drateto.trade.speedorder.helper.SpeedOrderHelper;
import com.drateto.trade.speedorder.model.Price;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.SpeedOrderMarket;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The futures speed order from the app's start: the menu's 閃電下單 lists the markets, 期貨閃電下單
 * opens the futures speed order; its contract search (categories of common_FUTCAT.txt, contracts by
 * GETRANGE of the product) picks TXFF7, whose quote fills the price ladder; a buy on the 23000 row,
 * confirmed, is answered by the stand-in trade server (W1011) and its F3085 report shows it on that row; a sell at the
 * last price fills and the bottom bar counts it, a later sell beyond the margin is refused with the stand-in's reason
 * and a later buy shows on its row; once the buys are deleted (全刪) their margin is given back and that sell is answered; its 權益數
 * hot key's pop-up shows the equity, and its 更多 opens the account page behind it.
 * The same from 海期閃電下單 (OsfSpeedOrder): CLZ26.IF bought on the 70.5 row (W1701), shown by its E3085 report.
 * Then 選擇權閃電下單: its search lists the option file's month and strikes (GETOPTEX, whose underlying
 * is the book's TXFZ6), and a call picked there fills the price ladder.
 */
@RunWith(RobolectricTestRunner.class)
public class FuturesSpeedOrderFlowTest {

    private static Fragment screen(MyDrateto activity) {
        return StartApp.currentFragment(activity);
    }

    /**
     * From the menu's 閃電下單, the speed order of the market (the list's row) on the contract its search offers first (shown
     * with its month, then its title): a buy on the price's row, confirmed; the row once its report shows the order, as "book bid(dealt)".
     */
    private static String buyOnRow(MyDrateto activity, int market, String search, String title, String price) throws Exception {
        assertTrue(StartApp.tap(screen(activity).getView(), "閃電下單"));
        StartApp.runMainLooperUntil(() -> false, 1, null, null, null);
        List<View> lists = new ArrayList<>();
        StartApp.collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class, lists);
        ((ListView) lists.get(0)).performItemClick(null, market, market);
        StartApp.runMainLooperUntil(() -> screen(activity) instanceof SpeedOrderFragment && screen(activity).getView() != null, 20, null, null, null);
        View view = screen(activity).getView();
        // the first-use guide (the first speed order only) is closed, then the product title opens the contract search
        View guide = ShadowDialog.getLatestDialog().findViewById(R.id.close);
        if (guide != null) guide.performClick();
        view.findViewById(R.id.speedorder_func_title_menu_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView month = dialog.findViewById(R.id.select3);
        StartApp.runMainLooperUntil(() -> month.length() > 0, 20, null, null, null);
        assertEquals(search, ((TextView) dialog.findViewById(R.id.select2)).getText() + " " + month.getText());
        dialog.findViewById(R.id.button1).performClick();

        ListView list = view.findViewById(R.id.speedorder_main_listview);
        StartApp.runMainLooperUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 20, null, null, null);
        assertEquals(title, ((TextView) view.findViewById(R.id.speedorder_func_title_menu_button)).getText().toString());
        ListAdapter rows = list.getAdapter();
        int row = StockSpeedOrderFlowTest.row(rows, price);
        rows.getView(row, null, list).findViewById(R.id.speedorder_listitem_bestfive_buy_volume).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("下單條件確認", shadowOf(confirm).getTitle());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final int at = row;
        StartApp.runMainLooperUntil(() -> ((Price) rows.getItem(at)).bidCount > 0, 20, null, null, null);
        TextView bid = rows.getView(row, null, list).findViewById(R.id.speedorder_listitem_buy_delegate_and_deal_count);
        return ((Price) rows.getItem(row)).getContractBookNo("B") + " " + bid.getText();
    }

    /** An order on the price's row of the ladder (its buy or sell volume), confirmed. */
    private static void orderOnRow(ListView list, String price, int side) {
        ListAdapter rows = list.getAdapter();
        rows.getView(StockSpeedOrderFlowTest.row(rows, price), null, list).findViewById(side).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("下單條件確認", shadowOf(confirm).getTitle());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The account page's web content, once loaded. */
    private static String page(MyDrateto activity) {
        View web = screen(activity) == null || screen(activity).getView() == null ? null : StartApp.find(screen(activity).getView(), v -> v instanceof WebView);
        return web == null || shadowOf((WebView) web).getLastLoadDataWithBaseURL() == null ? null : shadowOf((WebView) web).getLastLoadDataWithBaseURL().data;
    }

    /** An overseas report of the book number E0005 (a buy, ORDER): a new order or a price change. */
    private static ActiveReport osfReport(ActiveReport.ActionType action, String price) {
        ActiveReport report = new ActiveReport();
        report.idCode = "CLZ26.IF";
        report.isOverSeasItem = true;
        report.activeType = "ORDER";
        report.action = action;
        report.bsMode = "B";
        report.bookNo = "E0005";
        report.price = price;
        report.orderVolume = 1;
        return report;
    }

    /** An overseas market buy (price 0) is no sell; changed to 70.5 it moves to that row: the delete of all buys names it once. */
    @Test
    public void overseasMarketOrderChangedToAPriceLeavesTheMarketOrders() {
        SpeedOrderHelper helper = new SpeedOrderHelper(Robolectric.buildActivity(Activity.class).setup().get(), SpeedOrderMarket.OVERSEAS_FUTURES);
        helper.mCurrentSTKItem = new STKItem();
        helper.mCurrentSTKItem.code = "CLZ26.IF";
        helper.mCurrentSTKItem.marketType = "10";
        helper.mPriceList = new LinkedList<>(Arrays.asList(new Price("71", 0), new Price("70.5", 0), new Price("70", 0)));
        helper.updatePriceContracts(Collections.singletonList(osfReport(ActiveReport.ActionType.newOrder, "0")));
        // the market buy alone: no sell to delete
        assertFalse(helper.hasContracts("S"));
        helper.updatePriceContracts(Collections.singletonList(osfReport(ActiveReport.ActionType.AlterPrice, "70.5")));
        assertEquals("E0005", helper.getAllDelContracts("B", null));
    }

    @Test
    public void futuresSpeedOrderFromTheMenuFillsARow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServers servers = StartApp.startServers(app);
        try {
            MyDrateto activity = StartApp.launch(app, "A123456789", "1234", null);
            assertTrue(String.valueOf(screen(activity)), screen(activity) instanceof Menu);

            // 期貨閃電下單: TXFF7, its F3085 report
            assertEquals("F0001 1(0)", buyOnRow(activity, 1, "臺指期貨 202701", "示範台指期近月", "23000"));
            assertTrue(String.valueOf(screen(activity)), screen(activity) instanceof MyFuturesSpeedOrder);
            // a sell at the last price fills at once: the bottom bar counts it on the sell side
            View speed = screen(activity).getView();
            ListView futures = speed.findViewById(R.id.speedorder_main_listview);
            TextView sellDealt = speed.findViewById(R.id.speedorder_stock_orderinfo_column5_view2);
            orderOnRow(futures, "23090", R.id.speedorder_listitem_bestfive_sell_volume);
            StartApp.runMainLooperUntil(() -> "成　1".equals(sellDealt.getText().toString()), 20, null, null, null);
            assertEquals("成　1", sellDealt.getText().toString());
            // a later sell beyond the equity's margin is refused, and says so (not 委託成功)
            orderOnRow(futures, "23110", R.id.speedorder_listitem_bestfive_sell_volume);
            StartApp.runMainLooperUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("保證金不足"), 20, null, null, null);
            assertEquals("(18)權益數不足，保證金不足", ShadowToast.getTextOfLatestToast());
            // a later buy after the fill shows on its row, beside the first, and the fill stays counted
            orderOnRow(futures, "23050", R.id.speedorder_listitem_bestfive_buy_volume);
            ListAdapter prices = futures.getAdapter();
            int later = StockSpeedOrderFlowTest.row(prices, "23050");
            StartApp.runMainLooperUntil(() -> ((Price) prices.getItem(later)).bidCount > 0, 20, null, null, null);
            assertEquals("1(0)", ((TextView) prices.getView(later, null, futures).findViewById(R.id.speedorder_listitem_buy_delegate_and_deal_count)).getText().toString());
            assertEquals("委　2 成　1", ((TextView) speed.findViewById(R.id.speedorder_stock_orderinfo_column1_view1)).getText() + " " + sellDealt.getText());
            // the buys deleted (全刪, F2001) give their margin back: the sell refused above is answered now and shows on its row
            ShadowDialog.reset();
            speed.findViewById(R.id.speedorder_main_delete_all_bid_contracts).performClick();
            StartApp.runMainLooperUntil(() -> ShadowDialog.getLatestDialog() != null, 20, null, null, null);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            StartApp.runMainLooperUntil(() -> ((Price) prices.getItem(later)).bidCount == 0, 20, null, null, null);
            orderOnRow(futures, "23110", R.id.speedorder_listitem_bestfive_sell_volume);
            int refused = StockSpeedOrderFlowTest.row(prices, "23110");
            StartApp.runMainLooperUntil(() -> ((Price) prices.getItem(refused)).askCount > 0, 20, null, null, null);
            assertEquals("1(0)", ((TextView) prices.getView(refused, null, futures).findViewById(R.id.speedorder_listitem_sell_delegate_and_deal_count)).getText().toString());
            // its 權益數 hot key's pop-up (F3087) shows the equity; 更多 opens the account page behind it (SPEEDORDER_FO_COMMAND)
            screen(activity).getView().findViewById(R.id.speedorder_top_hotkey2).performClick();
            StartApp.runMainLooperUntil(() -> shadowOf(app).getLatestPopupWindow() != null
                    && shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.after_hour_more) != null, 20, null, null, null);
            View tip = shadowOf(app).getLatestPopupWindow().getContentView();
            assertEquals("國內臺幣", ((TextView) tip.findViewById(R.id.tetxview_r1c1_1)).getText() + "" + ((TextView) tip.findViewById(R.id.tetxview_r1c1_2)).getText());
            // the 平倉查詢 (F3084) and 未平倉查詢 (F3083) hot keys' pop-ups with the one open position (the sell) in one row
            screen(activity).getView().findViewById(R.id.speedorder_top_hotkey3).performClick();
            StartApp.runMainLooperUntil(() -> shadowOf(app).getLatestPopupWindow().getContentView() != tip, 20, null, null, null);
            View positions = shadowOf(app).getLatestPopupWindow().getContentView();
            assertEquals("23,090", ((TextView) positions.findViewById(R.id.tetxview_r1c3)).getText().toString());
            screen(activity).getView().findViewById(R.id.speedorder_top_hotkey1).performClick();
            StartApp.runMainLooperUntil(() -> shadowOf(app).getLatestPopupWindow().getContentView() != positions, 20, null, null, null);
            assertTrue(shadowOf(app).getLatestPopupWindow().getContentView() != positions);
            tip.findViewById(R.id.more).performClick();
            StartApp.runMainLooperUntil(() -> page(activity) != null, 20, null, null, null);
            assertTrue(page(activity), page(activity).contains("<th>可用餘額</th></tr><tr><td>9A95-0088001</td>"));

            // 海期閃電下單: CLZ26.IF of the E account, its E3085 report
            StartApp.open(activity, "Menu", null, Menu.class);
            assertEquals("E0005 1(0)", buyOnRow(activity, 3, "示範原油期 202612", "示範原油期12", "70.5"));

            // 選擇權閃電下單: its search lists the month and strikes (GETOPTEX), a call picked there fills the ladder
            StartApp.open(activity, "Menu", null, Menu.class);
            assertTrue(StartApp.tap(screen(activity).getView(), "閃電下單"));
            StartApp.runMainLooperUntil(() -> false, 1, null, null, null);
            List<View> lists = new ArrayList<>();
            StartApp.collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class, lists);
            ((ListView) lists.get(0)).performItemClick(null, 2, 2);
            StartApp.runMainLooperUntil(() -> screen(activity) instanceof MyOptionSpeedOrder && screen(activity).getView() != null, 20, null, null, null);
            View options = screen(activity).getView();
            options.findViewById(R.id.speedorder_func_title_menu_button).performClick();
            Dialog optionSearch = ShadowDialog.getLatestDialog();
            ListView strikes = optionSearch.findViewById(R.id.listview01);
            StartApp.runMainLooperUntil(() -> strikes.getAdapter() != null && strikes.getAdapter().getCount() > 0, 20, null, null, null);
            assertEquals("12月", ((TextView) optionSearch.findViewById(R.id.select3)).getText().toString());
            strikes.getAdapter().getView(0, null, strikes).findViewById(R.id.speedorder_option_search_listitem_call_radiobutton).performClick();
            optionSearch.findViewById(R.id.button01).performClick();
            ListView ladder = options.findViewById(R.id.speedorder_main_listview);
            StartApp.runMainLooperUntil(() -> ladder.getAdapter() != null && ladder.getAdapter().getCount() > 0, 20, null, null, null);
            assertEquals("示範台指選12月23000買權", ((TextView) options.findViewById(R.id.speedorder_func_title_menu_button)).getText().toString());
        } finally {
            NetworkManager.getInstance().removeAllSocket();
            servers.stop();
        }
    }
}

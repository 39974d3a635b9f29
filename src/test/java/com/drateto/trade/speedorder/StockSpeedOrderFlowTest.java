package com.drateto.trade.speedorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drateto.function.Menu;
import com.drateto.mls.MLS_AccountsDetail;
import com.drateto.mls.MyDrateto;
import com.drateto.mls.R;
import com.drateto.mls.StartApp;
import com.drateto.mls.speedorder.MyStockSpeedOrder;
import com.drateto.network.NetworkManager;
import com.drateto.trade.speedorder.model.Price;
import com.drateto.stubs.server.StandInServers;
import com.drateto.variable.object.trade.SpeedOrderMarket;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The stock speed order from the app's start: after the broker login the StockSpeedOrder event opens
 * the speed-order screen for 2330; tapping a price row's buy column and confirming sends the order
 * (W1101) to the stand-in trade server, whose report and S3085 answer show it on that row; a second
 * order on the row shows there too; an order filled at once is counted in the bottom bar from the pushed deal report.
 * The 庫存查詢 hot key's pop-up shows the stock held, and its 更多 opens the account page behind it.
 */
@RunWith(RobolectricTestRunner.class)
public class StockSpeedOrderFlowTest {

    private static Fragment screen(MyDrateto activity) {
        return StartApp.currentFragment(activity);
    }

    /** the list row of the price */
    static int row(ListAdapter rows, String price) {
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) instanceof Price && price.equals(((Price) rows.getItem(i)).priceValue)) {
                return i;
            }
        }
        throw new AssertionError("no row " + price);
    }

    /** The account page's web content, once loaded. */
    private static String page(MyDrateto activity) {
        View web = StartApp.find(screen(activity).getView(), v -> v instanceof WebView);
        return web == null || shadowOf((WebView) web).getLastLoadDataWithBaseURL() == null ? null : shadowOf((WebView) web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void speedOrderFromAPriceRowIsSentAndShownOnTheRow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServers servers = StartApp.startServers(app);
        try {
            MyDrateto activity = StartApp.launch(app, "A123456789", "1234", null);
            assertTrue(String.valueOf(screen(activity)), screen(activity) instanceof Menu);

            Bundle config = new Bundle();
            config.putParcelable("marketType", SpeedOrderMarket.STOCK);
            config.putStringArray("SODATA", new String[] {"2330"});
            View view = StartApp.open(activity, "StockSpeedOrder", config, MyStockSpeedOrder.class).getView();
            ListView list = view.findViewById(R.id.speedorder_main_listview);
            StartApp.runMainLooperUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 20, null, null, null);
            ListAdapter rows = list.getAdapter();
            int row = row(rows, "585");
            // the first-use guide is closed, then the buy column of the 585 row is tapped and the confirm dialog's OK pressed;
            // the ladder and the guide's close button take room on the screen
            View close = ShadowDialog.getLatestDialog().findViewById(R.id.close);
            assertTrue(list.getHeight() > 0 && close.getHeight() > 0);
            close.performClick();
            rows.getView(row, null, list).findViewById(R.id.speedorder_listitem_bestfive_buy_volume).performClick();
            AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("下單條件確認", shadowOf(confirm).getTitle());
            // the order it confirms, as drawn
            StartApp.runMainLooperUntil(() -> false, 1, null, null, null);
            TextView order = confirm.findViewById(R.id.speedorder_confirm_text);
            assertTrue(order.getText().toString().contains("價格：585") && order.getHeight() > 0);
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            final int at = row;
            StartApp.runMainLooperUntil(() -> ((Price) rows.getItem(at)).bidCount > 0, 20, null, null, null);
            // the stand-in's order number and the row's open-order count
            assertEquals("S0001", ((Price) rows.getItem(row)).getContractBookNo("B"));
            TextView bid = rows.getView(row, null, list).findViewById(R.id.speedorder_listitem_buy_delegate_and_deal_count);
            assertEquals("1(0)", bid.getText().toString());
            // a second buy on the same row: the row counts both
            rows.getView(row, null, list).findViewById(R.id.speedorder_listitem_bestfive_buy_volume).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            StartApp.runMainLooperUntil(() -> ((Price) rows.getItem(at)).bidCount > 1, 20, null, null, null);
            assertEquals("2(0)", ((TextView) rows.getView(row, null, list).findViewById(R.id.speedorder_listitem_buy_delegate_and_deal_count)).getText().toString());
            // a buy at 590, over the ask: the stand-in fills it at once (leaving no open order on the row) and pushes its
            // reports, whose deal the bottom bar counts within 2 s, before the next 3085 poll (5 s after the last) would
            rows.getView(row(rows, "590"), null, list).findViewById(R.id.speedorder_listitem_bestfive_buy_volume).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TextView dealt = view.findViewById(R.id.speedorder_stock_orderinfo_column1_view2);
            StartApp.runMainLooperUntil(() -> dealt.getText().toString().equals("成　1"), 2, null, null, null);
            assertEquals("成　1", dealt.getText().toString());

            // the 庫存查詢 hot key's pop-up (S3083) shows the holding; its 更多 opens the account page behind it (SPEEDORDER_STOCK_COMMAND)
            view.findViewById(R.id.speedorder_top_hotkey1).performClick();
            StartApp.runMainLooperUntil(() -> shadowOf(app).getLatestPopupWindow() != null
                    && shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.more) != null, 20, null, null, null);
            View tip = shadowOf(app).getLatestPopupWindow().getContentView();
            assertEquals("示範半導體 3,000 520", ((TextView) tip.findViewById(R.id.tetxview_r1c1)).getText() + " "
                    + ((TextView) tip.findViewById(R.id.tetxview_r1c2)).getText() + " " + ((TextView) tip.findViewById(R.id.tetxview_r1c3)).getText());
            tip.findViewById(R.id.more).performClick();
            StartApp.runMainLooperUntil(() -> screen(activity) instanceof MLS_AccountsDetail && page(activity) != null, 20, null, null, null);
            assertTrue(page(activity), page(activity).contains("<td>2330</td><td>示範半導體</td><td>3000</td>"));
        } finally {
            NetworkManager.getInstance().removeAllSocket();
            servers.stop();
        }
    }
}

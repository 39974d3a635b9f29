package com.drateto.trade.speedorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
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
import com.drateto.stubs.server.StandInServers;
import com.drateto.trade.speedorder.model.Price;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The futures speed order from the app's start: the menu's 閃電下單 lists the markets, 期貨閃電下單
 * opens the futures speed order; its contract search (categories of common_FUTCAT.txt, contracts by
 * GETRANGE of the product) picks TXFF7, whose quote fills the price ladder; a buy on the 23000 row,
 * confirmed, is answered by the stand-in trade server (W1011) and its F3085 report shows it on that row.
 * Then 選擇權閃電下單: its search lists the option file's month and strikes (GETOPTEX, whose underlying
 * is the book's TXFZ6), and a call picked there fills the price ladder.
 */
@RunWith(RobolectricTestRunner.class)
public class FuturesSpeedOrderFlowTest {

    private static Fragment screen(MyDrateto activity) {
        return StartApp.currentFragment(activity);
    }

    @Test
    public void futuresSpeedOrderFromTheMenuFillsARow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServers servers = StartApp.startServers(app);
        try {
            MyDrateto activity = StartApp.launch(app, "A123456789", "1234", null);
            assertTrue(String.valueOf(screen(activity)), screen(activity) instanceof Menu);

            assertTrue(StartApp.tap(screen(activity).getView(), "閃電下單"));
            StartApp.runMainLooperUntil(() -> false, 1, null, null, null);
            List<View> lists = new ArrayList<>();
            StartApp.collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class, lists);
            ListView markets = (ListView) lists.get(0);
            assertEquals("期貨閃電下單", markets.getAdapter().getItem(1));
            markets.performItemClick(null, 1, 1);
            StartApp.runMainLooperUntil(() -> screen(activity) instanceof MyFuturesSpeedOrder && screen(activity).getView() != null, 20, null, null, null);
            View view = screen(activity).getView();
            // the first-use guide is closed, then the product title opens the contract search
            ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
            view.findViewById(R.id.speedorder_func_title_menu_button).performClick();
            Dialog search = ShadowDialog.getLatestDialog();
            TextView month = search.findViewById(R.id.select3);
            StartApp.runMainLooperUntil(() -> month.length() > 0, 20, null, null, null);
            assertEquals("臺指期貨 202701", ((TextView) search.findViewById(R.id.select2)).getText() + " " + month.getText());
            search.findViewById(R.id.button1).performClick();

            ListView list = view.findViewById(R.id.speedorder_main_listview);
            StartApp.runMainLooperUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 20, null, null, null);
            assertEquals("示範台指期近月", ((TextView) view.findViewById(R.id.speedorder_func_title_menu_button)).getText().toString());
            ListAdapter rows = list.getAdapter();
            int row = -1;
            for (int i = 0; row < 0 && i < rows.getCount(); i++) {
                row = rows.getItem(i) instanceof Price && "23000".equals(((Price) rows.getItem(i)).priceValue) ? i : -1;
            }
            assertTrue(row >= 0);
            rows.getView(row, null, list).findViewById(R.id.speedorder_listitem_bestfive_buy_volume).performClick();
            AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("下單條件確認", shadowOf(confirm).getTitle());
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            final int at = row;
            StartApp.runMainLooperUntil(() -> ((Price) rows.getItem(at)).bidCount > 0, 20, null, null, null);
            assertEquals("F0001", ((Price) rows.getItem(row)).getContractBookNo("B"));
            TextView bid = rows.getView(row, null, list).findViewById(R.id.speedorder_listitem_buy_delegate_and_deal_count);
            assertEquals("1(0)", bid.getText().toString());

            activity.doMenuAction("MENU_SPEEDORDER", null, null);
            lists.clear();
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

package com.drateto.trade.speedorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.function.Menu;
import com.drateto.mls.MyDrateto;
import com.drateto.mls.R;
import com.drateto.mls.StartApp;
import com.drateto.network.NetworkManager;
import com.drateto.stubs.server.StandInServers;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The speed orders' contract searches from the app's start (menu 閃電下單, a market, the product title): the futures
 * and overseas-futures searches show each choice in a row after its label (類別 / 交易所, 商品, 月份) and confirm with
 * 確定; the options search shows its choices under their labels, each strike as one row 買權 | strike | 賣權, and 確定.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeedOrderSearchFlowTest {

    private static Dialog search(MyDrateto activity, int market) throws Exception {
        StartApp.open(activity, "Menu", null, Menu.class);
        assertTrue(StartApp.tap(StartApp.currentFragment(activity).getView(), "閃電下單"));
        StartApp.runMainLooperUntil(() -> false, 1, null, null, null);
        List<View> lists = new ArrayList<>();
        StartApp.collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class, lists);
        ((ListView) lists.get(0)).performItemClick(null, market, market);
        StartApp.runMainLooperUntil(() -> StartApp.currentFragment(activity) instanceof SpeedOrderFragment
                && StartApp.currentFragment(activity).getView() != null, 20, null, null, null);
        View guide = ShadowDialog.getLatestDialog().findViewById(R.id.close);
        if (guide != null) guide.performClick();
        StartApp.currentFragment(activity).getView().findViewById(R.id.speedorder_func_title_menu_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView month = dialog.findViewById(R.id.select3);
        StartApp.runMainLooperUntil(() -> month.length() > 0, 20, null, null, null);
        StartApp.runMainLooperUntil(() -> false, 1, null, null, null);
        return dialog;
    }

    /** the label left of its choice, on its row */
    private static String row(TextView label, View choice) {
        int[] at = new int[2], choiceAt = new int[2];
        label.getLocationOnScreen(at);
        choice.getLocationOnScreen(choiceAt);
        assertTrue(label.getHeight() > 0 && at[0] < choiceAt[0] && at[1] >= choiceAt[1] && at[1] < choiceAt[1] + choice.getHeight());
        return label.getText() + "" + ((TextView) choice).getText();
    }

    private static TextView labelOf(View choice) {
        return (TextView) ((android.view.ViewGroup) choice.getParent()).getChildAt(0);
    }

    @Test
    public void searchesShowLabelledChoicesAndAWordedConfirm() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServers servers = StartApp.startServers(app);
        try {
            MyDrateto activity = StartApp.launch(app, "A123456789", "1234", null);

            // 期貨閃電下單
            Dialog futures = search(activity, 1);
            assertEquals("類別：臺指 商品：臺指期貨 月份：202701", row(futures.findViewById(R.id.text1), futures.findViewById(R.id.select1)) + " "
                    + row(labelOf(futures.findViewById(R.id.select2)), futures.findViewById(R.id.select2)) + " "
                    + row(labelOf(futures.findViewById(R.id.select3)), futures.findViewById(R.id.select3)));
            assertEquals("確定", ((TextView) futures.findViewById(R.id.button1)).getText().toString());
            futures.dismiss();

            // 海期閃電下單: the exchange's label before it
            Dialog overseas = search(activity, 3);
            assertEquals("交易所：示範商品交易所(NYM) 商品：示範原油期", row(overseas.findViewById(R.id.text1), overseas.findViewById(R.id.select1)) + " "
                    + row(labelOf(overseas.findViewById(R.id.select2)), overseas.findViewById(R.id.select2)));
            assertEquals("確定", ((TextView) overseas.findViewById(R.id.button1)).getText().toString());
            overseas.dismiss();

            // 選擇權閃電下單: 買權 | 23000 | 賣權 on one row
            Dialog options = search(activity, 2);
            ListView strikes = options.findViewById(R.id.listview01);
            View strike = strikes.getChildAt(0);
            TextView call = strike.findViewById(R.id.speedorder_option_search_listitem_call_radiobutton);
            TextView price = strike.findViewById(R.id.speedorder_option_search_listitem_text);
            TextView put = strike.findViewById(R.id.speedorder_option_search_listitem_put_radiobutton);
            assertEquals("買權 23000 賣權", call.getText() + " " + price.getText() + " " + put.getText());
            // the strike nearest the underlying's price (of this month's one or two) is marked
            assertEquals(Color.YELLOW, price.getCurrentTextColor());
            assertTrue(call.getRight() <= price.getLeft() && price.getRight() <= put.getLeft() && strike.getHeight() < 2 * call.getHeight());
            assertEquals("確定", ((TextView) options.findViewById(R.id.button01)).getText().toString());
            assertTrue(options.findViewById(R.id.button01).getHeight() > 0);
        } finally {
            NetworkManager.getInstance().removeAllSocket();
            servers.stop();
        }
    }
}

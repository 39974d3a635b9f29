package com.drateto.trade.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.drateto.mls.MyDrateto;
import com.drateto.mls.StartApp;
import com.drateto.network.NetworkManager;
import com.drateto.stubs.server.StandInServers;
import com.drateto.trade.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The odd-lot order screen (零股下單) from the app's start, opened on a stock as a quote page's order
 * button opens it (ODDDATA): 2330, then 1101, each loads its odd-lot quote (<code>.OD, the stand-in's
 * book in shares: the odd-lot deal as price, a board lot less one as the limit) and 25 shares bought
 * at that price, confirmed as an intraday (盤中) buy, are answered by the stand-in trade server.
 */
@RunWith(RobolectricTestRunner.class)
public class OddLotFlowTest {

    @Test
    public void oddLotScreenLoadsAndOrdersStocks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServers servers = StartApp.startServers(app);
        try {
            MyDrateto activity = StartApp.launch(app, "A123456789", "1234", null);
            String[][] stocks = {{"2330", "示範半導體", "586", "S0001"}, {"1101", "示範水泥", "32.7", "S0002"}};
            for (String[] stock : stocks) {
                Bundle config = new Bundle();
                config.putStringArray("ODDDATA", new String[]{stock[0], "", "", "C", "B", ""});
                // a new screen each time (the first replaces the menu, the second the first)
                View view = StartApp.open(activity, "ODDLOT_Order", config, null).getView();
                EditText price = view.findViewById(R.id.ET_Price);
                StartApp.runMainLooperUntil(() -> price.length() > 0, 20, null, null, null);
                assertEquals(stock[1], ((TextView) view.findViewById(R.id.StockNameTextView)).getText().toString());
                assertEquals(stock[2], price.getText().toString());
                assertEquals("上限999", ((TextView) view.findViewById(R.id.TV_Comment)).getText().toString());

                // the form as drawn: its rows take room, the buy button's and the order button's too
                StartApp.runMainLooperUntil(() -> false, 1, null, null, null);
                assertTrue(view.findViewById(R.id.s_rb_buy).getHeight() > 0 && view.findViewById(R.id.But_Confirm).getHeight() > 0);
                ((EditText) view.findViewById(R.id.ET_VOL)).setText("25");
                ((RadioButton) view.findViewById(R.id.s_rb_buy)).setChecked(true);
                view.findViewById(R.id.But_Confirm).performClick();
                StartApp.runMainLooperUntil(() -> "委託確認".equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle())), 5, null, null, null);
                // an intraday odd-lot buy, as the confirmation says
                assertTrue(StartApp.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                        v -> v instanceof TextView && ((TextView) v).getText().toString().contains("委託：盤中買")) != null);
                // a user reads the confirmation for longer than the guard against double clicks
                Thread.sleep(com.drateto.securities.object.ACCInfo.getInstance().getPreventFastClickInterval());
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                StartApp.runMainLooperUntil(() -> StartApp.shown("委託成功，委託書號 " + stock[3]) != null, 20, null, null, null);
                assertEquals("委託成功，委託書號 " + stock[3], StartApp.shown("委託成功，委託書號 " + stock[3]));
            }
        } finally {
            NetworkManager.getInstance().removeAllSocket();
            servers.stop();
        }
    }
}

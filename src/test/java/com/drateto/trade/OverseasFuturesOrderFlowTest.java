package com.drateto.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drateto.mls.MyDrateto;
import com.drateto.mls.R;
import com.drateto.mls.StartApp;
import com.drateto.mls.order.MLSEoTradeFutureV2;
import com.drateto.network.NetworkManager;
import com.drateto.stubs.server.StandInServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * An overseas-futures order from the app's start: the product's order screen (EO_Order_Future) lists the
 * exchanges the user signed for (W7309) from the catalog (ELIST), the product's month contracts (GETRANGE)
 * and the first month's quote, and sends the order (W1701) from the user's E account, which the stand-in
 * trade server answers; on the same screen an order without the month is told to set it, and the next
 * order with a month is answered.
 */
@RunWith(RobolectricTestRunner.class)
public class OverseasFuturesOrderFlowTest {

    @Test
    public void overseasFuturesOrderIsAnswered() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServers servers = StartApp.startServers(app);
        try {
            MyDrateto activity = StartApp.launch(app, "A123456789", "1234", null);
            StartApp.open(activity, "EO_Order_Future", new Bundle(), MLSEoTradeFutureV2.class);
            StartApp.runMainLooperUntil(() -> ((TextView) StartApp.currentFragment(activity).getView().findViewById(R.id.tv_month)).length() > 0, 20, null, null, null);
            View view = StartApp.currentFragment(activity).getView();
            assertEquals("示範商品交易所(NYM) 示範原油期[CL] 202612", ((TextView) view.findViewById(R.id.tv_market)).getText() + " "
                    + ((TextView) view.findViewById(R.id.tv_item)).getText() + " " + ((TextView) view.findViewById(R.id.tv_month)).getText());
            // the form as drawn: the month's row and the order button take room
            StartApp.runMainLooperUntil(() -> false, 1, null, null, null);
            assertTrue(view.findViewById(R.id.tv_month).getHeight() > 0 && view.findViewById(R.id.But_Confirm).getHeight() > 0);
            view.findViewById(R.id.eo_rb_buy).performClick();
            ((EditText) view.findViewById(R.id.eo_et_price)).setText("70.5");
            ShadowDialog.reset();
            view.findViewById(R.id.But_Confirm).performClick();
            StartApp.runMainLooperUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 5, null, null, null);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            StartApp.runMainLooperUntil(() -> StartApp.shown("委託成功") != null, 20, null, null, null);
            assertEquals("委託成功，委託書號 E0001", StartApp.shown("委託成功"));
            // the next order on the same visit (the answer cleared the form): refused without a price, answered with a month and price
            view.findViewById(R.id.But_Confirm).performClick();
            StartApp.runMainLooperUntil(() -> false, 1, null, null, null);
            assertEquals("請輸入價格", StartApp.shown("請輸入"));
            // a price but no month: told the month's setting is wrong, no throw
            ((EditText) view.findViewById(R.id.eo_et_price)).setText("71");
            view.findViewById(R.id.But_Confirm).performClick();
            StartApp.runMainLooperUntil(() -> false, 1, null, null, null);
            assertEquals("日期設定錯誤", StartApp.shown("日期"));
            view.findViewById(R.id.tv_month).performClick();
            android.widget.ListView months = (android.widget.ListView) StartApp.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof android.widget.ListView);
            months.performItemClick(months.getAdapter().getView(0, null, months), 0, 0);
            // the month's quote
            StartApp.runMainLooperUntil(() -> false, 2, null, null, null);
            view.findViewById(R.id.eo_rb_sell).performClick();
            ((EditText) view.findViewById(R.id.eo_et_price)).setText("71");
            ShadowDialog.reset();
            view.findViewById(R.id.But_Confirm).performClick();
            StartApp.runMainLooperUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 5, null, null, null);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            StartApp.runMainLooperUntil(() -> StartApp.shown("委託成功，委託書號 E0002") != null, 20, null, null, null);
            assertEquals("委託成功，委託書號 E0002", StartApp.shown("委託成功"));
            // the answer cleared the side: neither 買進 nor 賣出 is drawn as picked (white)
            for (int id : new int[]{R.id.eo_rb_buy, R.id.eo_rb_sell}) {
                android.widget.RadioButton side = view.findViewById(id);
                assertEquals(side.getText() + "", side.isChecked(), side.getCurrentTextColor() == 0xFFFFFFFF);
            }
            // the account page's 海外期貨 tab lists it by its order query
            String html = StartApp.orders(activity, com.drateto.securities.accounts.AccountHelper.TAB_OFUTURES);
            assertTrue(html, html.contains("<td>E0001</td><td>9A95-0077001</td>"));
        } finally {
            NetworkManager.getInstance().removeAllSocket();
            servers.stop();
        }
    }
}

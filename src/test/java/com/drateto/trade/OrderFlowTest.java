package com.drateto.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drateto.function.Menu;

import com.drateto.mls.MyDrateto;
import com.drateto.mls.R;
import com.drateto.mls.StartApp;
import com.drateto.mls.order.MLSSoTradeV2;
import com.drateto.network.NetworkManager;
import com.drateto.securities.object.UserGroup;
import com.drateto.stubs.server.StandInServers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * A stock order from the app's own order screen, from the app's start: the launcher opens the main
 * activity, whose login flow shows the broker login dialog (a wrong password is refused by the
 * stand-in trade server "p", the right one opens the menu); the SO_Order screen opens through
 * MyDrateto's event dispatch, the stock is looked up on the stand-in quote server (a code it does not hold
 * shows the server's error; 2330 reads as allowed to day-trade), and pressing the
 * order button sends the order, which the stand-in answers; the app's order query (the account
 * page's first item) then lists it, and its row's actions change the order's price and delete it.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderFlowTest {

    private static void runMainLooperUntil(BooleanSupplier condition) throws InterruptedException {
        StartApp.runMainLooperUntil(condition, 20, null, null, null);
    }

    private static Fragment screen(MyDrateto activity) {
        return StartApp.currentFragment(activity);
    }

    @Test
    public void stockOrderFromTheOrderScreenIsAnsweredAndListed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServers servers = StartApp.startServers(app);
        try {
            MyDrateto activity = StartApp.launch(app);
            // the broker login dialog of the app's start: a wrong password is refused, the right one opens the menu
            List<String> messages = new ArrayList<>();
            StartApp.runMainLooperUntil(() -> messages.contains("密碼錯誤"), 40, "A123456789", "0000", messages);
            assertTrue(messages.toString(), messages.contains("密碼錯誤"));
            StartApp.runMainLooperUntil(() -> screen(activity) instanceof Menu, 40, "A123456789", "1234", messages);
            assertTrue(String.valueOf(screen(activity)), screen(activity) instanceof Menu);
            assertEquals("0012345", UserGroup.getInstance().getMapUserInfo().getSelectSCUserDetailInfo().getAC());

            // the stock order screen: 1 lot of 2330 at 585 (the stand-in's last price is 586: it stays open)
            View view = StartApp.open(activity, "SO_Order", null, MLSSoTradeV2.class).getView();
            EditText code = view.findViewById(R.id.ET_ITEMID);
            // a code the quote server does not hold: its error is shown
            code.setText("9999");
            code.onEditorAction(EditorInfo.IME_ACTION_DONE);
            runMainLooperUntil(() -> StartApp.shown("查無此商品") != null);
            assertEquals("查無此商品(9999)", StartApp.shown("查無此商品"));
            code.setText("2330");
            code.onEditorAction(EditorInfo.IME_ACTION_DONE);
            TextView name = view.findViewById(R.id.TV_NAME);
            runMainLooperUntil(() -> name.length() > 0);
            // the quote's product status allows day trading both ways
            assertEquals("可現股當沖", ((TextView) view.findViewById(R.id.TV_DATTRADE)).getText().toString());
            ((EditText) view.findViewById(R.id.ET_PRICE)).setText("585");
            ((EditText) view.findViewById(R.id.ET_VOL)).setText("1");
            view.findViewById(R.id.But_Confirm).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            runMainLooperUntil(() -> StartApp.shown("委託成功") != null);
            assertEquals("委託成功，委託書號 S0001", StartApp.shown("委託成功"));

            // the order query of the account page lists it
            String html = StartApp.orders(activity, null);
            assertTrue(html, html.contains("<td>S0001</td><td>9A95-0012345</td>")
                    && html.contains("<td>2330</td><td>買</td><td>585</td><td>1</td><td>0</td><td></td>"));

            // the row's actions: its price changed to 584, then the order deleted
            java.util.regex.Matcher link = java.util.regex.Pattern.compile("href=\"(SOACT\\([^\"]*\\))\"").matcher(html);
            assertTrue(html, link.find());
            html = rowAction(activity, link.group(1), 2, "584", "<td>2330</td><td>買</td><td>584</td>");
            link = java.util.regex.Pattern.compile("href=\"(SOACT\\([^\"]*\\))\"").matcher(html);
            assertTrue(html, link.find());
            html = rowAction(activity, link.group(1), 0, null, "已刪單");
        } finally {
            NetworkManager.getInstance().removeAllSocket();
            servers.stop();
        }
    }

    /** taps a row's actions link, picks the tab (with a new price), confirms; the reloaded page shows expected */
    private static String rowAction(MyDrateto activity, String link, int tab, String price, String expected) throws Exception {
        WebView page = (WebView) StartApp.find(screen(activity).getView(), v -> v instanceof WebView);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "file:///" + link);
        // the account page's action pop-up (AccountsDetail.soActionWindow), shown once the stock is looked up
        java.lang.reflect.Field field = com.drateto.trade.account.AccountsDetail.class.getDeclaredField("soActionWindow");
        field.setAccessible(true);
        android.widget.PopupWindow[] window = new android.widget.PopupWindow[1];
        runMainLooperUntil(() -> {
            try {
                window[0] = (android.widget.PopupWindow) field.get(screen(activity));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            return window[0] != null && window[0].isShowing();
        });
        View popup = window[0].getContentView();
        ((com.google.android.material.tabs.TabLayout) popup.findViewById(R.id.tabs)).getTabAt(tab).select();
        if (price != null) {
            ((EditText) ((com.drateto.trade.account.AccountsDetail.ActionViewPagerAdapter) ((androidx.viewpager.widget.ViewPager)
                    popup.findViewById(R.id.action_viewpager)).getAdapter()).getViewList().get(tab).findViewById(R.id.ET_ChangePrice)).setText(price);
        }
        // its two buttons say what they do
        assertEquals("確定 取消", ((TextView) popup.findViewById(R.id.btn_ok)).getText() + " " + ((TextView) popup.findViewById(R.id.btn_cancel)).getText());
        popup.findViewById(R.id.btn_ok).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // a user reads the confirmation for longer than the app's guard against double clicks
        Thread.sleep(com.drateto.securities.object.ACCInfo.getInstance().getPreventFastClickInterval());
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the answer's message (its one button) is pressed, then the page reloads
        runMainLooperUntil(() -> ShadowDialog.getLatestDialog() != confirm && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE) != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // the reloaded page is a new web view
        java.util.function.Supplier<String> shown = () -> shadowOf((WebView) StartApp.find(screen(activity).getView(), v -> v instanceof WebView))
                .getLastLoadDataWithBaseURL().data;
        runMainLooperUntil(() -> shown.get().contains(expected));
        String html = shown.get();
        assertTrue(html, html.contains(expected));
        return html;
    }
}

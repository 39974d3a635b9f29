package com.drateto.trade.account;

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
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.drateto.mls.MyDrateto;
import com.drateto.mls.R;
import com.drateto.mls.StartApp;
import com.drateto.mls.order.MLSSoTradeV2;
import com.drateto.network.NetworkManager;
import com.drateto.stubs.server.StandInServers;
import com.google.android.material.tabs.TabLayout;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * An order changed and then deleted through the pop-up of its row on the account page's 委託查詢, from the app's
 * start: 2 lots of 2603 ordered (at 49.5, under its last price: it stays open) on the order screen; the row's 改/刪 shows the pop-up (AccountsDetail.soActionWindow)
 * with its tabs over the pager and 確定 / 取消 in a row inside it; 改量 keeps 1 lot, 刪單 deletes the order, each through
 * the pop-up's 確定, as the stand-in trade server answers and the reloaded list shows.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderChangeFlowTest {

    private static Fragment screen(MyDrateto activity) {
        return StartApp.currentFragment(activity);
    }

    @Test
    public void orderIsChangedAndDeletedThroughThePopUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServers servers = StartApp.startServers(app);
        try {
            MyDrateto activity = StartApp.launch(app, "A123456789", "1234", null);
            View view = StartApp.open(activity, "SO_Order", null, MLSSoTradeV2.class).getView();
            EditText code = view.findViewById(R.id.ET_ITEMID);
            code.setText("2603");
            code.onEditorAction(EditorInfo.IME_ACTION_DONE);
            TextView name = view.findViewById(R.id.TV_NAME);
            StartApp.runMainLooperUntil(() -> name.length() > 0, 20, null, null, null);
            ((EditText) view.findViewById(R.id.ET_PRICE)).setText("49.5");
            ((EditText) view.findViewById(R.id.ET_VOL)).setText("2");
            view.findViewById(R.id.But_Confirm).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            StartApp.runMainLooperUntil(() -> StartApp.shown("委託成功") != null, 20, null, null, null);
            String html = StartApp.orders(activity, null);
            assertTrue(html, html.contains("<td>2603</td><td>買</td><td>49.5</td><td>2</td>"));

            // 改量: 1 lot kept
            html = rowAction(activity, html, 1, "1", "<td>2603</td><td>買</td><td>49.5</td><td>1</td>");
            // 刪單
            html = rowAction(activity, html, 0, null, "已刪單");
        } finally {
            NetworkManager.getInstance().removeAllSocket();
            servers.stop();
        }
    }

    /** the row's 改/刪 tapped, the tab picked (its quantity typed), the pop-up's 確定 and the confirmation pressed; the reloaded page */
    private static String rowAction(MyDrateto activity, String html, int tab, String quantity, String expected) throws Exception {
        Matcher link = Pattern.compile("href=\"(SOACT\\([^\"]*\\))\"").matcher(html);
        assertTrue(html, link.find());
        WebView page = (WebView) StartApp.find(screen(activity).getView(), v -> v instanceof WebView);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "file:///" + link.group(1));
        java.lang.reflect.Field field = AccountsDetail.class.getDeclaredField("soActionWindow");
        field.setAccessible(true);
        PopupWindow[] window = new PopupWindow[1];
        StartApp.runMainLooperUntil(() -> {
            try {
                window[0] = (PopupWindow) field.get(screen(activity));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            return window[0] != null && window[0].isShowing();
        }, 20, null, null, null);
        View popup = window[0].getContentView();
        TabLayout tabs = popup.findViewById(R.id.tabs);
        tabs.getTabAt(tab).select();
        StartApp.runMainLooperUntil(() -> false, 1, null, null, null);
        View pager = popup.findViewById(R.id.action_viewpager);
        View ok = popup.findViewById(R.id.btn_ok);
        View cancel = popup.findViewById(R.id.btn_cancel);
        // the tabs over the pager, 確定 and 取消 side by side under it, all inside the pop-up
        assertTrue(tabs.getHeight() + " " + pager.getHeight() + " " + ok.getHeight(), tabs.getHeight() > 0 && pager.getHeight() > 0 && ok.getHeight() > 0);
        int[] at = new int[2];
        int[] okAt = new int[2];
        int[] cancelAt = new int[2];
        pager.getLocationInWindow(at);
        ok.getLocationInWindow(okAt);
        cancel.getLocationInWindow(cancelAt);
        assertTrue(at[1] + " " + okAt[1] + " " + popup.getHeight(), okAt[1] >= at[1] + pager.getHeight() && okAt[1] + ok.getHeight() <= popup.getHeight());
        assertEquals(okAt[1], cancelAt[1]);
        assertEquals("確定 取消", ((TextView) ok).getText() + " " + ((TextView) cancel).getText());
        if (quantity != null) {
            EditText alter = ((AccountsDetail.ActionViewPagerAdapter) ((ViewPager) pager).getAdapter()).getViewList().get(tab).findViewById(R.id.ET_Alter);
            alter.setText(quantity);
            // the page shows its quantity field inside the pager
            int[] alterAt = new int[2];
            alter.getLocationInWindow(alterAt);
            assertTrue(alterAt[1] + " " + alter.getHeight() + " " + at[1] + " " + pager.getHeight(),
                    alter.isShown() && alter.getHeight() > 0 && alterAt[1] + alter.getHeight() <= at[1] + pager.getHeight());
        }
        ok.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        Thread.sleep(com.drateto.securities.object.ACCInfo.getInstance().getPreventFastClickInterval());
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.runMainLooperUntil(() -> ShadowDialog.getLatestDialog() != confirm && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE) != null, 20, null, null, null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        java.util.function.Supplier<String> shown = () -> shadowOf((WebView) StartApp.find(screen(activity).getView(), v -> v instanceof WebView))
                .getLastLoadDataWithBaseURL().data;
        StartApp.runMainLooperUntil(() -> shown.get().contains(expected), 20, null, null, null);
        String reloaded = shown.get();
        assertTrue(reloaded, reloaded.contains(expected));
        return reloaded;
    }
}

package com.drateto.trade.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.drateto.function.Menu;
import com.drateto.mls.FirebaseMessageReceiveService;
import com.drateto.mls.MyDrateto;
import com.drateto.mls.PermissionsActivity;
import com.drateto.mls.R;
import com.drateto.mls.StartApp;
import com.drateto.mls.order.MLSSoTradeV2;
import com.drateto.mls.otp.MLS_OTPAuth;
import com.drateto.network.NetworkManager;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.phone.login.TPLoginCallback;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.stubs.server.StandInServers;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * From the app's start, with the user's second stock account: switching account on the stock order
 * screen, an odd-lot (零股) order of 25 shares sent ROD and answered, its deal report in the app's
 * report pop-up, the order query of the chosen account listing it, the speed-order menu listing the
 * product's markets, an order screen's redirect to apply for a certificate opening the OTP page, and a
 * push that arrives once the app has left the front posting its notification.
 */
@RunWith(RobolectricTestRunner.class)
public class SecondAccountFlowTest {

    private static void runMainLooperUntil(BooleanSupplier condition) throws InterruptedException {
        StartApp.runMainLooperUntil(condition, 20, null, null, null);
    }

    /** The list of the latest shown dialog: its items, and the one named tapped when given. */
    private static List<String> listDialog(String tap) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) StartApp.find(dialog.getWindow().getDecorView(), v -> v instanceof ListView);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add(String.valueOf(list.getAdapter().getItem(i)));
            if (items.get(i).equals(tap)) {
                list.performItemClick(list.getChildCount() > i ? list.getChildAt(i) : null, i, i);
            }
        }
        return items;
    }

    @Test
    public void secondAccountOrdersOddLotSeesItsReportAndQuery() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServers servers = StartApp.startServers(app);
        try {
            PermissionsActivity launcher = Robolectric.buildActivity(PermissionsActivity.class, StartApp.launchIntent(app)).setup().get();
            StartApp.runMainLooperUntil(() -> shadowOf(launcher).peekNextStartedActivity() != null, 10, null, null, null);
            ActivityController<MyDrateto> controller = Robolectric.buildActivity(MyDrateto.class, shadowOf(launcher).getNextStartedActivity()).setup();
            MyDrateto activity = controller.get();
            StartApp.runMainLooperUntil(() -> StartApp.currentFragment(activity) instanceof Menu, 40, "A123456789", "1234", null);

            // the stock order screen: the account title switches to the second account
            MLSSoTradeV2 order = (MLSSoTradeV2) StartApp.open(activity, "SO_Order", null, MLSSoTradeV2.class);
            order.actionBarView.findViewById(R.id.order_layout_title).performClick();
            List<String> accounts = listDialog(null);
            listDialog(accounts.get(1));
            assertEquals(accounts.get(1), order.accountTitleView.getText().toString());
            assertEquals("0012346", UserGroup.getInstance().getMapUserInfo().getSelectSCUserDetailInfo().getAC());

            // 零股: 25 shares of 2330 at 587, sent ROD
            View view = order.getView();
            EditText code = view.findViewById(R.id.ET_ITEMID);
            code.setText("2330");
            code.onEditorAction(EditorInfo.IME_ACTION_DONE);
            runMainLooperUntil(() -> ((TextView) view.findViewById(R.id.TV_NAME)).length() > 0);
            ((RadioButton) view.findViewById(R.id.RB_Share)).setChecked(true);
            ((EditText) view.findViewById(R.id.ET_PRICE)).setText("587");
            ((EditText) view.findViewById(R.id.ET_VOL)).setText("25");
            view.findViewById(R.id.But_Confirm).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            runMainLooperUntil(() -> StartApp.shown("委託成功") != null);
            assertEquals("委託成功，委託書號 S0001", StartApp.shown("委託成功"));
            assertEquals("R", order.tradeInfo.getORCN());
            assertEquals("1", order.tradeInfo.getMarket());

            // its deal report opens the report pop-up
            runMainLooperUntil(() -> shadowOf(app).getLatestPopupWindow() != null);
            PopupWindow popup = shadowOf(app).getLatestPopupWindow();
            assertTrue(popup.isShowing() && StartApp.find(popup.getContentView(), v -> v instanceof TextView
                    && ((TextView) v).getText().toString().contains("2330")) != null);

            // the order query of the second account lists it
            String html = StartApp.orders(activity, null);
            assertTrue(html, html.contains("<td>S0001</td><td>9A95-0012346</td>") && html.contains("<td>2330</td><td>買</td><td>587</td><td>25</td>"));

            // the speed-order menu lists the product's markets
            activity.doMenuAction("MENU_SPEEDORDER", null, null);
            assertEquals(List.of("證券閃電下單", "期貨閃電下單", "選擇權閃電下單", "海期閃電下單"), listDialog(null));

            // an order screen's redirect to apply (no certificate on the phone): the host's dialog offers it,
            // its button opens the OTP page that the personal-info page's apply opens too
            new TPLoginCallback(TPLibAdapter.getInstance().TLHelper, MyDrateto.tpLogininfo, null).checkCAStatus();
            AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("A123456789 尚未下載憑證", String.valueOf(shadowOf(offer).getMessage()));
            offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            runMainLooperUntil(() -> StartApp.currentFragment(activity) instanceof MLS_OTPAuth);
            assertTrue(StartApp.currentFragment(activity) instanceof MLS_OTPAuth);

            // the app leaves the front; a push then posts its notification
            controller.pause().stop();
            RemoteMessage message = new RemoteMessage.Builder("sender@fcm.googleapis.com")
                    .addData("msgid", "SN0002").addData("message", "2330 成交回報")
                    .addData("msgtype", "12").addData("ctime", "20240102093000").build();
            Robolectric.setupService(FirebaseMessageReceiveService.class).onMessageReceived(message);
            NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = shadowOf(manager).getNotification(1);
            assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith("2330 成交回報"));
        } finally {
            NetworkManager.getInstance().removeAllSocket();
            servers.stop();
        }
    }
}

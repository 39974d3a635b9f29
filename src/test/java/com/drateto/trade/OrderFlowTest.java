package com.drateto.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drateto.mls.MLSAccountsV2UsingOneListView;
import com.drateto.mls.MLS_AccountsDetail;
import com.drateto.mls.MyDrateto;
import com.drateto.mls.R;
import com.drateto.mls.order.MLSSoTradeV2;
import com.drateto.network.NetworkManager;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.phone.login.TPLoginCallback;
import com.drateto.securities.phone.login.TPLoginCallbackData;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.stubs.server.StandInServers;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.trade.TradeImpl;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * A stock order from the app's own order screen: the broker user logs in to the stand-in trade
 * server "p" through the login dialog's own callback (a wrong password is refused), the SO_Order
 * screen opens through MyDrateto's event dispatch, the stock is looked up on the stand-in quote
 * server, and pressing the order button sends the order, which the stand-in answers; the app's
 * order query (the account page's first item) then lists it.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderFlowTest {

    /** Lets the main looper run the work the app's threads post to it until the condition holds (at most 20 s). */
    private static void runMainLooperUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        } while (!condition.getAsBoolean() && System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends the login the way the login dialog does once the user presses its button. */
    private static int logIn(MyDrateto activity, String pwd) throws InterruptedException {
        BlockingQueue<Integer> result = new LinkedBlockingQueue<>();
        TPLoginCallbackData data = new TPLoginCallbackData();
        data.userKeyInUID = "A123456789";
        data.userKeyInPWD = pwd;
        data.userKeyInPWDType = "0";
        data.tpLoginResultNotification = msg -> result.add(msg.what);
        new TPLoginCallback(TPLibAdapter.getInstance(activity).TLHelper, data, new TPLoginInfo(), null).sendTelegram(
                TPTelegram.login("A123456789", "", "", pwd, "0", "", "", "", "SN", "IMEI", 0, CommonInfo.prodID, "", "", ""));
        runMainLooperUntil(() -> !result.isEmpty());
        assertEquals("login results", 1, result.size());
        return result.poll();
    }

    /** The first view of the tree that matches. */
    private static View find(View view, Predicate<View> match) {
        if (match.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Fragment screen(MyDrateto activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static String answer() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            CharSequence message = dialog instanceof AlertDialog ? shadowOf((AlertDialog) dialog).getMessage() : null;
            if (message != null && message.toString().startsWith("委託成功")) {
                return message.toString();
            }
        }
        return null;
    }

    @Test
    public void stockOrderFromTheOrderScreenIsAnsweredAndListed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServers servers = StandInServers.start(0, 0, 0, 0);
        try {
            PackageInfo pkg = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
            shadowOf(app).grantPermissions(pkg.requestedPermissions);
            // the start flow's GetServer host: a closed loopback port, so the flow stops there
            int closed;
            try (ServerSocket socket = new ServerSocket(0)) {
                closed = socket.getLocalPort();
            }
            com.drateto.loginflow.DBUtility.saveDataToSQLlite(app, CommonInfo.prodID + "_GETSERVER_IP",
                    ("127.0.0.1:" + closed).getBytes(StandardCharsets.UTF_8));
            // a first start's show mode and no trade users (other tests of this JVM leave theirs)
            CommonInfo.showMode = 0;
            MyDrateto activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
            TradeImpl.account.ClearAllUserAndTPParametersData();
            // the app's sockets to the stand-in quote and trade servers
            NetworkManager manager = NetworkManager.getInstance();
            Hashtable<String, ArrayList<String>> table = new Hashtable<>();
            table.put("S", new ArrayList<>(Arrays.asList("127.0.0.1:" + servers.quote.getPort())));
            table.put("p", new ArrayList<>(Arrays.asList("127.0.0.1:" + servers.trade.getPort())));
            manager.setServerIP(table);
            manager.connect("S");
            manager.connect("p");
            runMainLooperUntil(() -> manager.getDratetoSocket("S") != null && manager.getDratetoSocket("S").isConnected()
                    && manager.getDratetoSocket("p") != null && manager.getDratetoSocket("p").isConnected());

            assertEquals(TPLoginCallbackData.CALLBACK_FAILED, logIn(activity, "0000"));
            assertEquals(TPLoginCallbackData.CALLBACK_SUCCESS, logIn(activity, "1234"));
            assertEquals("0012345", UserGroup.getInstance().getMapUserInfo().getSelectSCUserDetailInfo().getAC());

            // the stock order screen: 1 lot of 2330 at 587 (the stand-in's last price is 586)
            Bundle bundle = new Bundle();
            bundle.putString("FunctionType", "EventManager");
            bundle.putString("FunctionEvent", "SO_Order");
            activity.doFunctionEvent(bundle);
            runMainLooperUntil(() -> screen(activity) instanceof MLSSoTradeV2 && screen(activity).getView() != null);
            View view = screen(activity).getView();
            EditText code = view.findViewById(R.id.ET_ITEMID);
            code.setText("2330");
            code.onEditorAction(EditorInfo.IME_ACTION_DONE);
            TextView name = view.findViewById(R.id.TV_NAME);
            runMainLooperUntil(() -> name.length() > 0);
            ((EditText) view.findViewById(R.id.ET_PRICE)).setText("587");
            ((EditText) view.findViewById(R.id.ET_VOL)).setText("1");
            view.findViewById(R.id.But_Confirm).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            runMainLooperUntil(() -> answer() != null);
            assertEquals("委託成功，委託書號 S0001", answer());

            // the order query of the account page lists it
            bundle.putString("FunctionEvent", "Accounts");
            activity.doFunctionEvent(bundle);
            runMainLooperUntil(() -> screen(activity) instanceof MLSAccountsV2UsingOneListView && screen(activity).getView() != null);
            ExpandableListView list = (ExpandableListView) find(screen(activity).getView().findViewById(R.id.viewpager),
                    v -> v instanceof ExpandableListView);
            ExpandableListAdapter rows = list.getExpandableListAdapter();
            View item = null;
            for (int g = 0; item == null && g < rows.getGroupCount(); g++) {
                for (int c = 0; item == null && c < rows.getChildrenCount(g); c++) {
                    View row = rows.getChildView(g, c, false, null, list);
                    boolean query = find(row, v -> v instanceof TextView && ((TextView) v).getText().toString().equals("委託查詢")) != null;
                    item = query && row.hasOnClickListeners() ? row : null;
                }
            }
            assertNotNull(item);
            item.performClick();
            runMainLooperUntil(() -> screen(activity) instanceof MLS_AccountsDetail && screen(activity).getView() != null);
            WebView page = (WebView) find(screen(activity).getView(), v -> v instanceof WebView);
            runMainLooperUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
            String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
            assertTrue(html, html.contains("<td>S0001</td><td>9A95-0012345</td>")
                    && html.contains("<td>2330</td><td>買</td><td>587</td><td>1</td><td>1</td><td>586</td>"));
        } finally {
            NetworkManager.getInstance().removeAllSocket();
            servers.stop();
        }
    }
}

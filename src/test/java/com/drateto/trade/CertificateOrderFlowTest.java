package com.drateto.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drateto.function.Menu;
import com.drateto.loginflow.FlowManager;
import com.drateto.mls.MyDrateto;
import com.drateto.mls.R;
import com.drateto.mls.StartApp;
import com.drateto.mls.order.MLSSoTradeV2;
import com.drateto.mls.otp.MLS_OTPAuth;
import com.drateto.network.NetworkManager;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.stubs.server.StandInServers;
import com.drateto.trade.account.PersonalInfo;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * An account the broker's login reply marks as needing a certificate (ACLIST "...,Y"), from the app's
 * start: the login offers the certificate (OTP page); without one the app's own signing refuses the
 * order; the personal-info page's apply (OTP code sent and verified) makes and registers one, and the
 * order is then answered. Once the broker asks for its renewal (its expiry within the renew window), the page's
 * renew (OTP again) makes a certificate valid a year longer, and orders are answered.
 */
@RunWith(RobolectricTestRunner.class)
public class CertificateOrderFlowTest {

    private static Fragment screen(MyDrateto activity) {
        return StartApp.currentFragment(activity);
    }

    /** a stock order of 2603 from the order screen; the message that answers it */
    private static String order(MyDrateto activity) throws Exception {
        View view = StartApp.open(activity, "SO_Order", null, MLSSoTradeV2.class).getView();
        EditText code = view.findViewById(R.id.ET_ITEMID);
        code.setText("2603");
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        TextView name = view.findViewById(R.id.TV_NAME);
        StartApp.runMainLooperUntil(() -> name.length() > 0, 20, null, null, null);
        ((EditText) view.findViewById(R.id.ET_PRICE)).setText("49.8");
        ((EditText) view.findViewById(R.id.ET_VOL)).setText("1");
        view.findViewById(R.id.But_Confirm).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.runMainLooperUntil(() -> ShadowDialog.getLatestDialog() != confirm, 20, null, null, null);
        return String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
    }

    @Test
    public void certificateAccountOrdersOnceACertificateIsApplied() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the broker asks for a certificate's renewal from 400 days before its expiry (the stand-in's setting), so the
        // one-year certificate applied here is due for it
        System.setProperty("standin.ca.renew", "400");
        StandInServers servers = StartApp.startServers(app);
        try {
            MyDrateto activity = StartApp.launch(app);
            List<String> messages = new ArrayList<>();
            StartApp.runMainLooperUntil(() -> screen(activity) instanceof MLS_OTPAuth, 40, "B223456789", "5678", messages);
            assertTrue(messages.toString(), messages.contains("B223456789 尚未下載憑證"));
            // the offer's button applies for one (not a renewal: the user has none)
            String offer = null;
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                if (shown instanceof AlertDialog && "B223456789 尚未下載憑證".contentEquals(shadowOf((AlertDialog) shown).getMessage())) {
                    offer = ((AlertDialog) shown).getButton(DialogInterface.BUTTON_POSITIVE).getText().toString();
                }
            }
            assertEquals("憑證申請", offer);
            // the offer may come before the login's last step (the menu's, after its notice that the host has no device
            // id): that step first
            StartApp.runMainLooperUntil(() -> messages.stream().anyMatch(m -> m.startsWith("無法取得裝置識別碼"))
                    && FlowManager.getInstance().isStartFlow(6), 40, "B223456789", "5678", messages);
            // the app's own signing finds no certificate on the device: the order is not sent
            assertEquals("憑證簽章失敗，委託未送出", order(activity));

            List<String> done = certificate(activity, R.id.TV_CAORDER, null);
            // the certificate is made and registered (TWCACHK); its notice's OK logs the user in again
            assertTrue(done.toString(), done.contains("憑證申請完成") && screen(activity) instanceof Menu);
            String answer = order(activity);
            assertTrue(answer, answer.startsWith("委託成功"));

            // the broker asks for the renewal of the registered certificate (CACODE 102, its expiry within the renew
            // window): 更新憑證 (OTP again) makes a new one, valid a year longer, which the broker takes (CACODE 0)
            String expiry = com.drateto.securities.utility.DB_Utility.getExpirationDate(app, ACCInfo.getInstance().getTPProdID(), "B223456789");
            done = certificate(activity, R.id.TV_CAUPDATE, "可更新憑證");
            assertTrue(done.toString(), done.contains("憑證展期完成") && screen(activity) instanceof Menu);
            assertEquals(String.valueOf(Integer.parseInt(expiry.substring(0, 4)) + 1) + expiry.substring(4),
                    com.drateto.securities.utility.DB_Utility.getExpirationDate(app, ACCInfo.getInstance().getTPProdID(), "B223456789"));
            answer = order(activity);
            assertTrue(answer, answer.startsWith("委託成功"));
        } finally {
            NetworkManager.getInstance().removeAllSocket();
            servers.stop();
        }
    }

    /**
     * The personal-info page's certificate button (apply or renew, once the certificate check enables it, showing the
     * state given): its OTP page's code sent, read from the stand-in's log and verified; the messages until the user is
     * logged in again.
     */
    private static List<String> certificate(MyDrateto activity, int button, String state) throws Exception {
        Bundle config = new Bundle();
        config.putParcelable("parcelableUserInfo", UserGroup.getInstance().getMapUserInfo());
        StartApp.open(activity, "PersonalInfo", config, PersonalInfo.class);
        TextView shown = screen(activity).getView().findViewById(R.id.TV_TWCA_STATE);
        java.util.function.BooleanSupplier checked = () -> screen(activity).getView().findViewById(button).isEnabled()
                && (state == null || state.contentEquals(shown.getText()));
        StartApp.runMainLooperUntil(checked, 20, null, null, null);
        assertTrue(shown.getText().toString(), checked.getAsBoolean());
        // the page says nothing of an expired certificate, and no button reads "OK"
        assertTrue(shown.getText().toString(), !shown.getText().toString().contains("到期"));
        assertEquals(null, StartApp.find(screen(activity).getView(), v -> v instanceof android.widget.Button && "OK".contentEquals(((TextView) v).getText())));
        screen(activity).getView().findViewById(button).performClick();
        StartApp.runMainLooperUntil(() -> screen(activity) instanceof MLS_OTPAuth && screen(activity).getView() != null, 20, null, null, null);
        View page = screen(activity).getView();
        ListView receivers = page.findViewById(R.id.receive_otp_list);
        StartApp.runMainLooperUntil(() -> receivers.getChildCount() > 0, 20, null, null, null);
        receivers.performItemClick(receivers.getChildAt(0), 0, 0);
        // sent more than a second after the login's tap, as the page takes a tap within a second of the last one (the
        // login dialog's included) as a double click and drops it
        Thread.sleep(1100);
        PrintStream out = System.out;
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        System.setOut(new PrintStream(sent, true));
        try {
            page.findViewById(R.id.sendCode_btn).performClick();
            StartApp.runMainLooperUntil(() -> sent.toString().contains("OTP "), 20, null, null, null);
        } finally {
            System.setOut(out);
        }
        Matcher otp = Pattern.compile("OTP (\\d{6}) sent").matcher(sent.toString());
        assertTrue(sent.toString(), otp.find());
        StartApp.runMainLooperUntil(() -> page.findViewById(R.id.verificationCode_btn).isEnabled(), 20, null, null, null);
        ((EditText) page.findViewById(R.id.code_input)).setText(otp.group(1));
        // typed a little later than the send, as the page takes no fast double click
        Thread.sleep(1100);
        page.findViewById(R.id.verificationCode_btn).performClick();
        List<String> messages = new ArrayList<>();
        StartApp.runMainLooperUntil(() -> screen(activity) instanceof Menu, 60, "B223456789", "5678", messages);
        return messages;
    }
}

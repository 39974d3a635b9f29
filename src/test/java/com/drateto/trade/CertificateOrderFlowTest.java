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
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drateto.function.Menu;
import com.drateto.mls.MyDrateto;
import com.drateto.mls.R;
import com.drateto.mls.StartApp;
import com.drateto.mls.order.MLSSoTradeV2;
import com.drateto.network.NetworkManager;
import com.drateto.stubs.server.StandInServers;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * An order from an account the broker's login reply marks as needing a certificate (ACLIST "...,Y"),
 * from the app's start: without a certificate on the device the app's own signing refuses to send it.
 */
@RunWith(RobolectricTestRunner.class)
public class CertificateOrderFlowTest {

    private static Fragment screen(MyDrateto activity) {
        return StartApp.currentFragment(activity);
    }

    @Test
    public void unsignedOrderOfACertificateAccountIsRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServers servers = StartApp.startServers(app);
        try {
            MyDrateto activity = StartApp.launch(app, "B223456789", "5678", null);
            assertTrue(String.valueOf(screen(activity)), screen(activity) instanceof Menu);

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
            // the app's own signing finds no certificate on the device: the order is not sent
            StartApp.runMainLooperUntil(() -> ShadowDialog.getLatestDialog() != confirm, 20, null, null, null);
            assertEquals("憑證簽章失敗，委託未送出", String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()));
        } finally {
            NetworkManager.getInstance().removeAllSocket();
            servers.stop();
        }
    }
}

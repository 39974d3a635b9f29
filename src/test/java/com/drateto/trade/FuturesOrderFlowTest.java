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
import android.widget.TextView;

import androidx.fragment.app.Fragment;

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
 * Futures and option orders from the app's start: after the broker login the FO_Order_Future screen
 * looks the contract up on the stand-in quote server and sends the order (W2101) from the user's
 * futures account, which the stand-in trade server answers.
 */
@RunWith(RobolectricTestRunner.class)
public class FuturesOrderFlowTest {

    private static Fragment screen(MyDrateto activity) {
        return StartApp.currentFragment(activity);
    }

    /** the message of the latest shown dialog that is not the given one */
    private static String message(Dialog not) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != not && dialog instanceof AlertDialog && dialog.isShowing()
                ? String.valueOf(shadowOf((AlertDialog) dialog).getMessage()) : null;
    }

    private static void open(MyDrateto activity, String event, Class<?> type) throws InterruptedException {
        Bundle bundle = new Bundle();
        bundle.putString("FunctionType", "EventManager");
        bundle.putString("FunctionEvent", event);
        activity.doFunctionEvent(bundle);
        StartApp.runMainLooperUntil(() -> type.isInstance(screen(activity)) && screen(activity).getView() != null, 20, null, null, null);
        assertTrue(String.valueOf(screen(activity)), type.isInstance(screen(activity)));
    }

    @Test
    public void futuresAndOptionOrdersAreAnswered() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServers servers = StartApp.startServers(app);
        try {
            MyDrateto activity = StartApp.launch(app);
            List<String> messages = new ArrayList<>();
            StartApp.runMainLooperUntil(() -> screen(activity) instanceof Menu, 40, "A123456789", "1234", messages);
            assertTrue(String.valueOf(screen(activity)), screen(activity) instanceof Menu);

            open(activity, "FO_Order_Future", com.drateto.trade.order.FoTradeFutureV4.class);
            View view = screen(activity).getView();
            EditText code = view.findViewById(R.id.ET_ITEMID);
            code.setText("TXFL6");
            code.onEditorAction(EditorInfo.IME_ACTION_DONE);
            TextView name = view.findViewById(R.id.TV_NAME);
            StartApp.runMainLooperUntil(() -> name.length() > 0, 20, null, null, null);
            assertEquals("示範台指期12", name.getText().toString());
            ((EditText) view.findViewById(R.id.ET_Price)).setText("23060");
            view.findViewById(R.id.But_Confirm).performClick();
            Dialog confirm = ShadowDialog.getLatestDialog();
            ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            StartApp.runMainLooperUntil(() -> message(confirm) != null, 20, null, null, null);
            assertEquals("委託成功，委託書號 F0001", message(confirm));
        } finally {
            NetworkManager.getInstance().removeAllSocket();
            servers.stop();
        }
    }
}

package com.drateto.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.drateto.function.Menu;
import com.drateto.mls.MyDrateto;
import com.drateto.mls.R;
import com.drateto.mls.StartApp;
import com.drateto.network.NetworkManager;
import com.drateto.securities.object.UserGroup;
import com.drateto.stubs.server.StandInServers;
import com.drateto.trade.account.PersonalInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Change password from the app's start: the personal-info screen's change-password dialog sends the
 * old and new password (W7002) to the stand-in trade server, which changes it; after the app's own
 * re-login the old password is refused and the new one logs in.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordFlowTest {

    private static Fragment screen(MyDrateto activity) {
        return StartApp.currentFragment(activity);
    }

    @Test
    public void changedPasswordIsTheOneTheNextLoginTakes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServers servers = StartApp.startServers(app);
        try {
            List<String> messages = new ArrayList<>();
            MyDrateto activity = StartApp.launch(app, "A123456789", "1234", messages);
            assertTrue(String.valueOf(screen(activity)), screen(activity) instanceof Menu);

            Bundle config = new Bundle();
            config.putParcelable("parcelableUserInfo", UserGroup.getInstance().getMapUserInfo());
            StartApp.open(activity, "PersonalInfo", config, PersonalInfo.class).getView().findViewById(R.id.button_PWCHANGE).performClick();
            AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) form.findViewById(R.id.ET_Oldpw)).setText("1234");
            ((EditText) form.findViewById(R.id.ET_Newpw)).setText("abc567");
            ((EditText) form.findViewById(R.id.ET_Comfirmpw)).setText("abc567");
            form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            StartApp.runMainLooperUntil(() -> ShadowDialog.getLatestDialog() != form, 20, null, null, null);
            assertEquals("密碼變更成功，請以新密碼重新登入", String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()));

            // the app's re-login: the old password is refused, the new one opens the menu
            activity.reLogin();
            messages.clear();
            StartApp.runMainLooperUntil(() -> messages.contains("密碼錯誤"), 40, "A123456789", "1234", messages);
            assertTrue(messages.toString(), messages.contains("密碼錯誤"));
            StartApp.runMainLooperUntil(() -> screen(activity) instanceof Menu, 40, "A123456789", "abc567", messages);
            assertTrue(String.valueOf(screen(activity)), screen(activity) instanceof Menu);
        } finally {
            NetworkManager.getInstance().removeAllSocket();
            servers.stop();
        }
    }
}

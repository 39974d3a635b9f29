package com.drateto.mls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.drateto.function.Menu;
import com.drateto.stubs.server.StandInServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start on a device that reports an emulator's hardware ("ranchu", which TPUtil.isEmulator
 * knows): the login flow's security step (66019) puts up the app's emulator alert, whose only
 * button ends the process, and goes no further: no login dialog, no menu.
 */
@RunWith(RobolectricTestRunner.class)
public class EmulatorFlowTest {

    @Test
    public void anEmulatorGetsTheAlertAndNoLogin() throws Exception {
        ShadowBuild.setHardware("ranchu");
        Application app = RuntimeEnvironment.getApplication();
        StandInServers servers = StartApp.startServers(app);
        try {
            MyDrateto activity = StartApp.launch(app);
            StartApp.runMainLooperUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 20, null, null, null);
            // the flow waits for the alert's button (System.exit, not pressed here): nothing comes after it
            StartApp.runMainLooperUntil(() -> false, 5, null, null, null);
            AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(alert.isShowing());
            assertEquals("提醒訊息", ((TextView) alert.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
            assertEquals("偵測到此裝置為模擬器，為保障交易安全，程式將關閉", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
            assertEquals("關閉", alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                assertTrue(dialog == alert || !dialog.isShowing());
            }
            assertFalse(StartApp.currentFragment(activity) instanceof Menu);
        } finally {
            servers.stop();
        }
    }
}

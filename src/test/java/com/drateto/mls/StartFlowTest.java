package com.drateto.mls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.drateto.function.IndexQuoteFrameV2;
import com.drateto.function.IndexQuoteFrameV3;
import com.drateto.function.Menu;
import com.drateto.function.SystemSettingCustom;
import com.drateto.function.SystemSettingCustomV2;
import com.drateto.function.exception.CustomExceptionHandler;
import com.drateto.network.NetworkManager;
import com.drateto.securities.object.UserGroup;
import com.drateto.stubs.server.StandInServers;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.trade.TradeImpl;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's start against the stand-in servers, as the README's start command runs it: launcher,
 * main activity, login flow (server list, setting files), broker login dialog, quote login, then
 * the menu with the items of the served settings; tapping one opens its screen, filled from the
 * stand-in quote server. The show modes the settings offer can be left again (mode 3's settings, its
 * screens' drawer and the drawer's 設定); the exit dialog's 重新登入 shows the login dialog again; a
 * crash's trace is posted to the crash-report collector at the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    @Test
    public void startLogsInShowsTheMenuAndOpensItsItems() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServers servers = StartApp.startServers(app);
        try {
            MyDrateto activity = StartApp.launch(app, "A123456789", "1234", null);
            Menu menu = (Menu) StartApp.currentFragment(activity);
            assertTrue(String.valueOf(menu), menu != null);

            assertTrue(StartApp.tap(menu.getView(), "大盤指數"));
            StartApp.runMainLooperUntil(() -> StartApp.currentFragment(activity) instanceof IndexQuoteFrameV2
                    && row(activity, 0).contains("23085.7"), 10, null, null, null);
            assertEquals("示範加權指數  23085.7  85.7 (0.37)", row(activity, 0));
            // the screens opened are in the usage log the app sends
            StartApp.runMainLooperUntil(() -> servers.behavior.received().toString().contains("IndexQuoteFrame"), 60, null, null, null);
            assertTrue(servers.behavior.received().toString(), servers.behavior.received().toString().contains("IndexQuoteFrame"));
            // a menu tap is logged once (menuClick and the item's index: 大盤指數 00), and so is 類股報價's (01)
            assertEquals(servers.behavior.received().toString(), 1, count(servers.behavior.received(), "\"menuClick00\""));
            back(activity);
            StartApp.runMainLooperUntil(() -> StartApp.currentFragment(activity) instanceof Menu, 10, null, null, null);
            assertTrue(StartApp.tap(StartApp.currentFragment(activity).getView(), "類股報價"));
            StartApp.runMainLooperUntil(() -> servers.behavior.received().toString().contains("\"menuClick01\""), 60, null, null, null);
            assertEquals(servers.behavior.received().toString(), 1, count(servers.behavior.received(), "\"menuClick01\""));

            // the settings' 新版模式 (show mode 3) opens its settings, which offer the other modes; a mode-3 screen's
            // menu button opens the drawer, whose 設定 opens them again, where 雙視窗模式 leaves mode 3
            back(activity);
            StartApp.runMainLooperUntil(() -> StartApp.currentFragment(activity) instanceof Menu, 10, null, null, null);
            StartApp.open(activity, "SystemSettingCustom", new Bundle(), SystemSettingCustom.class);
            activity.getWindow().getDecorView().findViewWithTag("ShowMode_3").performClick();
            StartApp.runMainLooperUntil(() -> StartApp.currentFragment(activity) instanceof SystemSettingCustomV2
                    && activity.getWindow().getDecorView().findViewWithTag("ShowMode_2") != null, 10, null, null, null);
            assertEquals(3, CommonInfo.showMode);
            back(activity);
            StartApp.runMainLooperUntil(() -> StartApp.currentFragment(activity) instanceof Menu, 10, null, null, null);
            assertTrue(StartApp.tap(StartApp.currentFragment(activity).getView(), "大盤指數"));
            StartApp.runMainLooperUntil(() -> StartApp.currentFragment(activity) instanceof IndexQuoteFrameV3, 10, null, null, null);
            activity.getSupportActionBar().getCustomView().findViewById(R.id.left).performClick();
            View settings = StartApp.find(activity.getWindow().getDecorView(), v -> v instanceof Button && "設定".contentEquals(((Button) v).getText()));
            assertTrue(String.valueOf(settings), settings != null && settings.isShown() && settings.getHeight() > 0);
            settings.performClick();
            StartApp.runMainLooperUntil(() -> StartApp.currentFragment(activity) instanceof SystemSettingCustomV2, 10, null, null, null);
            activity.getWindow().getDecorView().findViewWithTag("ShowMode_2").performClick();
            StartApp.runMainLooperUntil(() -> StartApp.currentFragment(activity) != null
                    && StartApp.currentFragment(activity).getClass() == SystemSettingCustom.class, 10, null, null, null);
            assertEquals(2, CommonInfo.showMode);

            // Back on the menu offers 重新登入: the login dialog again, which refuses a wrong password and logs in
            back(activity);
            StartApp.runMainLooperUntil(() -> StartApp.currentFragment(activity) instanceof Menu, 10, null, null, null);
            back(activity);
            StartApp.runMainLooperUntil(() -> StartApp.shown("確定要離開程式嗎") != null, 5, null, null, null);
            Button relogin = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL);
            assertEquals("重新登入", relogin.getText().toString());
            relogin.performClick();
            StartApp.runMainLooperUntil(() -> loginDialogShown(), 10, null, null, null);
            assertTrue(loginDialogShown() && !TradeImpl.login.isLogin());
            List<String> messages = new ArrayList<>();
            StartApp.runMainLooperUntil(() -> messages.contains("密碼錯誤"), 20, "A123456789", "9999", messages);
            assertTrue(String.valueOf(messages), messages.contains("密碼錯誤") && !TradeImpl.login.isLogin());
            StartApp.runMainLooperUntil(() -> TradeImpl.login.isLogin(), 20, "A123456789", "1234", null);
            assertEquals("A123456789", UserGroup.getInstance().getUser(0).getID());

            // a crash (an uncaught exception on one of the app's threads) is kept, and its trace posted to the
            // crash-report collector at the next start (a new process, which has listed no traces yet)
            Thread crash = new Thread(() -> {
                throw new IllegalStateException("crash-in-start-flow");
            });
            crash.start();
            crash.join();
            ReflectionHelpers.setStaticField(CustomExceptionHandler.class, "stackTraceFileList", null);
            StartApp.launch(app);
            StartApp.runMainLooperUntil(() -> !servers.exception.received().isEmpty(), 20, null, null, null);
            assertTrue(String.valueOf(servers.exception.received()), servers.exception.received().size() == 1
                    && servers.exception.received().get(0).contains("IllegalStateException%3A+crash-in-start-flow"));
        } finally {
            NetworkManager.getInstance().removeAllSocket();
            servers.stop();
        }
    }

    /** How many times the text occurs in the bodies. */
    private static int count(List<String> bodies, String text) {
        int count = 0;
        for (String body : bodies) {
            for (int at = body.indexOf(text); at >= 0; at = body.indexOf(text, at + 1)) {
                count++;
            }
        }
        return count;
    }

    /** The Back key pressed and let go. */
    private static void back(MyDrateto activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static boolean loginDialogShown() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && StartApp.find(dialog.getWindow().getDecorView(), v -> v instanceof EditText) != null;
    }

    private static String row(MyDrateto activity, int position) {
        if (!(StartApp.currentFragment(activity) instanceof IndexQuoteFrameV2) || StartApp.currentFragment(activity).getView() == null) {
            return "";
        }
        java.util.List<android.view.View> grids = new java.util.ArrayList<>();
        StartApp.collect(StartApp.currentFragment(activity).getView(), GridView.class, grids);
        GridView grid = (GridView) grids.get(0);
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.item)).getText().toString();
    }
}

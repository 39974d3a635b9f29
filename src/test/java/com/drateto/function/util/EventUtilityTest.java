package com.drateto.function.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.drateto.function.AlertNotificationV3;
import com.drateto.function.BaseFragment;
import com.drateto.function.OptionTFrameV2;
import com.drateto.function.R;
import com.drateto.function.StockDetailFrameDouble;
import com.drateto.function.StockDetailFrameV1;
import com.drateto.function.StockDetailFrameV3;
import com.drateto.function.classical.ClassicalStockMainFragment;
import com.drateto.function.kernal.BaseActivity;
import com.drateto.mls.StartApp;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.CommonSearchInterface;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.ILoginFlowCallback;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.portfolio.ICloudPortfolioHelper;
import com.drateto.variable.object.portfolio.IPortfolioHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Event dispatch of the main frame: a request bundle (FunctionType, FunctionEvent, Config) sent
 * through the activity's doFunctionEvent goes to EventUtility.doFunction, which names the event
 * type, and EventCenter, which picks the screen for it by show mode and puts it into the content
 * frame on the back stack.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventUtilityTest {

    /** The product's activity: the frame of BaseActivity with the product's own screens and menu codes. */
    public static class Host extends BaseActivity {
        final Map<String, Fragment> customFragments = new HashMap<>();
        final Set<String> productMenuCodes = new HashSet<>();
        final Fragment menu = new BaseFragment();

        @Override public Fragment getCustomFragment(String name) { return customFragments.get(name); }
        @Override public Fragment getCustomFragmentByEventType(EnumSet.EventType type) { return null; }
        @Override public EnumSet.EventType getCustomFragmentEventType(String key) { return null; }
        @Override public Fragment getCustomMenu() { return menu; }
        @Override public boolean doMenuAction(String code, String name, Bundle bundle) { return productMenuCodes.contains(code); }

        @Override public String Convert9903Uto9907U(Context c, String id, String type) { return null; }
        @Override public String Convert9907Dto9903D(Context c, String a, String d, boolean etf) { return null; }
        @Override public String Convert9907Dto9903D(Context c, String a, String d) { return null; }
        @Override public String MLSConvert9903Uto9907U(Context c, String id, String type) { return null; }
        @Override public String MLSConvert9907Dto9903D(Context c, String a, String d, boolean etf) { return null; }
        @Override public boolean checkAppWidgetIntoAP() { return false; }
        @Override public boolean checkOfficialAccount(Bundle bundle) { return false; }
        @Override public boolean checkUrlToApp() { return false; }
        @Override public boolean customizedNotSupportPrompt(String title, String type) { return false; }
        @Override public void doAlertAction(Bundle bundle) { }
        @Override public void doDratetoLogin(Activity ac, ILoginFlowCallback result) { }
        @Override public ICloudPortfolioHelper getCloudPortfolioHelper() { return null; }
        @Override public String getCustomStockDataV3(Context context) { return null; }
        @Override public String getDelStock(Context context, String bucketV3) { return null; }
        @Override public Intent getMainIntent() { return null; }
        @Override public IPortfolioHelper getPortfolioHelper() { return null; }
        @Override public Bundle getTempAlertData() { return null; }
        @Override public void intoMenu(Activity activity) { }
        @Override public boolean isFirstMobileAuthorize() { return false; }
        @Override public boolean isNotificationIntoAP(boolean flag) { return false; }
        @Override public boolean isWaitForDeclaration() { return false; }
        @Override public void loginPermission() { }
        @Override public void openSearchPage(CommonSearchInterface search, String code, int type) { }
        @Override public void saveExceptionReportContent(String text) { }
        @Override public void sendBehavior(String text) { }
        @Override public void setFirstMobileAuthorize(boolean first) { }
        @Override public void setLoginView(LinearLayout menuTop, String sso) { }
        @Override public void setUseCustomLeftMenu(boolean call) { }
        @Override public void setWaitForDeclaration(boolean wait) { }
        @Override public boolean showEmulatorAlert(OnSecurityCheckListener listener) { return false; }
        @Override public void showReloginDialog() { }
        @Override public boolean showRootAlert(OnSecurityCheckListener listener) { return false; }
        @Override public boolean showScreenCapturePermission(OnSecurityCheckListener listener) { return false; }
        @Override public boolean showUSBDebugAlert(OnSecurityCheckListener listener) { return false; }
        @Override public void updateAndSaveData(Context c, String stocks, String group, String names) { }
        @Override public void updateToPhoneDatabase(Context c, String stocks, String group) { }
    }

    static Host host() {
        Host host = Robolectric.buildActivity(Host.class).create().get();
        // the product id the application sets at start
        CommonInfo.prodID = host.getString(R.string.app_pid);
        return host;
    }

    /** Sends an EventManager request through the activity and lets the main looper run the change. */
    static void open(Host host, String event, Bundle config) {
        Bundle request = new Bundle();
        request.putString("FunctionType", "EventManager");
        request.putString("FunctionEvent", event);
        if (config != null) {
            request.putBundle("Config", config);
        }
        host.doFunctionEvent(request);
        idle(host);
    }

    static void idle(Host host) {
        shadowOf(Looper.getMainLooper()).idle();
        host.getSupportFragmentManager().executePendingTransactions();
    }

    static List<String> backStack(Host host) {
        FragmentManager fm = host.getSupportFragmentManager();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
            names.add(fm.getBackStackEntryAt(i).getName());
        }
        return names;
    }

    private static Fragment screen(Host host, String tag) {
        return host.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void stockDetailRequestOpensItsScreenInTheContentFrameOnTheBackStack() {
        CommonInfo.showMode = 3;
        Host host = host();
        open(host, "StockDetail", StartApp.stockConfig("2330"));

        Fragment screen = screen(host, "STOCK_DETAIL");
        assertTrue(String.valueOf(screen), screen instanceof StockDetailFrameV3);
        assertEquals(R.id.content_frame, screen.getId());
        // the config is the screen's arguments, with the event name and type written into it
        Bundle args = screen.getArguments();
        assertEquals("StockDetail", args.getString("FunctionEvent"));
        assertEquals("STOCK_DETAIL", args.getString("EventTypeName"));
        assertEquals("2330", ((STKItem) args.getParcelableArrayList("ItemSet").get(0)).code);
        assertEquals(Arrays.asList("STOCK_DETAIL"), backStack(host));
    }

    @Test
    public void stockDetailScreenFollowsTheShowMode() {
        CommonInfo.isNewOneMode = false;
        CommonInfo.showMode = 0;
        Host classic = host();
        open(classic, "StockDetail", StartApp.stockConfig("2330"));
        assertTrue(screen(classic, "STOCK_DETAIL") instanceof ClassicalStockMainFragment);

        CommonInfo.showMode = 1;
        Host single = host();
        open(single, "StockDetail", StartApp.stockConfig("2330"));
        assertTrue(screen(single, "STOCK_DETAIL") instanceof StockDetailFrameV1);

        // mode 2 shows two panes and forgets the pages they showed last time
        CommonInfo.showMode = 2;
        Host twoPanes = host();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(twoPanes);
        prefs.edit().putInt("StockDetailFrameUpCurrentPage", 2).putInt("StockDetailFrameDownCurrentPage", 1).commit();
        open(twoPanes, "StockDetail", StartApp.stockConfig("2330"));
        assertTrue(screen(twoPanes, "STOCK_DETAIL") instanceof StockDetailFrameDouble);
        assertFalse(prefs.contains("StockDetailFrameUpCurrentPage"));
        assertFalse(prefs.contains("StockDetailFrameDownCurrentPage"));
    }

    @Test
    public void productScreenTakesTheEventAndAnOpenOrderScreenIsBroughtBackUnlessReset() {
        CommonInfo.showMode = 3;
        Host host = host();
        Fragment first = new BaseFragment();
        host.customFragments.put("SO_Order", first);
        open(host, "SO_Order", new Bundle());
        assertSame(first, screen(host, "SO_ORDER"));

        open(host, "StockDetail", StartApp.stockConfig("2330"));
        assertEquals(Arrays.asList("SO_ORDER", "STOCK_DETAIL"), backStack(host));

        // asked again: the open order screen comes back, the new instance is not shown
        Fragment second = new BaseFragment();
        host.customFragments.put("SO_Order", second);
        open(host, "SO_Order", new Bundle());
        assertEquals(Arrays.asList("SO_ORDER"), backStack(host));
        assertSame(first, screen(host, "SO_ORDER"));
        assertFalse(second.isAdded());

        // Reset asks for a fresh screen
        Bundle reset = new Bundle();
        reset.putBoolean("Reset", true);
        open(host, "SO_Order", reset);
        assertEquals(Arrays.asList("SO_ORDER", "SO_ORDER"), backStack(host));
        assertSame(second, screen(host, "SO_ORDER"));
    }

    @Test
    public void backFalseTakesThePlaceOfTheTopEntry() {
        CommonInfo.showMode = 3;
        Host host = host();
        // the product's menu lies under every screen, off the back stack
        open(host, "Menu", null);
        assertSame(host.menu, screen(host, "MENU"));
        open(host, "StockDetail", StartApp.stockConfig("2330"));
        Bundle config = new Bundle();
        config.putBoolean("Back", false);
        open(host, "AlertNotification", config);

        assertTrue(screen(host, "ALERT_NOTIFICATION") instanceof AlertNotificationV3);
        assertEquals(Arrays.asList("ALERT_NOTIFICATION"), backStack(host));
    }

    @Test
    public void overseasOptionMenuOpensTheEuropeanTaiexOptionTable() {
        CommonInfo.showMode = 1;
        Host host = host();
        open(host, "OverSeaOptionMenu", null);

        Fragment screen = screen(host, "OPTION_T");
        assertTrue(String.valueOf(screen), screen instanceof OptionTFrameV2);
        Bundle args = screen.getArguments();
        assertEquals("OptionTFrame", args.getString("FunctionEvent"));
        assertEquals(Arrays.asList("FTXO"), args.getStringArrayList("functionIDs"));
        assertEquals(Arrays.asList("歐台選"), args.getStringArrayList("functionNames"));
        assertEquals(0, args.getInt("selected", -1));
        assertTrue(args.getBoolean("isOSF"));
    }

    @Test
    public void requestsWithoutTypeOrKnownEventOpenNothing() {
        CommonInfo.showMode = 3;
        Host host = host();
        Bundle noType = new Bundle();
        noType.putString("FunctionEvent", "StockDetail");
        host.doFunctionEvent(noType);
        Bundle noEvent = new Bundle();
        noEvent.putString("FunctionType", "EventManager");
        host.doFunctionEvent(noEvent);
        open(host, "NoSuchScreen", new Bundle());
        idle(host);

        assertTrue(host.getSupportFragmentManager().getFragments().isEmpty());
        assertTrue(backStack(host).isEmpty());
    }
}

package com.drateto.mls;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.drateto.stubs.server.StandInServers;
import com.drateto.variable.object.CommonInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app in its host (not one of the tests): Robolectric builds the manifest's launcher
 * activity, follows the activities it starts, lets the main looper run and prints what each screen
 * shows (visible texts; a PNG per screen in target/screens/). The stand-in servers (stubs/server) are
 * started first on loopback, and the app's own stored GetServer host ("<prodID>_GETSERVER_IP")
 * points the login flow at them. -Dstart.debug=true turns on the app's own debug setting (network and
 * login-flow log, printed).
 * Run: mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServers servers = startServers(app);
        System.out.println("stand-in servers: GetServer https://" + servers.getServerHost() + "/M/s2.asp");
        if (Boolean.parseBoolean(System.getProperty("start.debug", "false"))) {
            // the app's own debug setting: network log to logcat, printed here
            com.drateto.finance.sqlite.util.SharePreferenceManager preferences = new com.drateto.finance.sqlite.util.SharePreferenceManager(app);
            preferences.loadPreference();
            preferences.putInt("ShowDebug", 2);
            ShadowLog.stream = System.out;
        }
        Intent intent = launchIntent(app);
        for (int screen = 1; intent != null && screen <= 5; screen++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            try {
                runMainLooper(Long.getLong("start.seconds", 10));
                show(screen, activity);
                intent = shadowOf(activity).getNextStartedActivity();
                if (intent == null) {
                    followFragments(screen, activity, Long.getLong("start.follow", 40));
                }
            } catch (RuntimeException e) {
                // the screen as the app left it, then the app's own error
                show(screen * 10 + 9, activity);
                servers.stop();
                throw e;
            }
        }
        com.drateto.network.DratetoSocket[] sockets = com.drateto.network.NetworkManager.getInstance().getAllDratetoSocket();
        if (sockets != null) {
            for (com.drateto.network.DratetoSocket socket : sockets) {
                System.out.println("socket " + socket.serverName + " " + socket.currentIP + " connected=" + socket.isConnected());
            }
        }
        servers.stop();
    }

    /**
     * Starts the stand-in servers on loopback and stores their GetServer host under the app's own
     * setting "<prodID>_GETSERVER_IP", so that the login flow asks them, the crash-report collector's
     * URL under "<prodID>_EXCEPTION_URL", and the e-vote service's
     * address in the product's trade settings (TDCC_URL, TDCC_WEB_URL, TDCC_RWD_URL).
     */
    public static StandInServers startServers(Application app) throws Exception {
        StandInServers servers = StandInServers.start(0, 0, 0, 0);
        servers.getServer.trustStandIn();
        // a device's web view names its engine AppleWebKit (Robolectric's default spells it
        // AppleWebkit), which the broker pages' post data quote (MLSWebService, MLSWebServiceDialog)
        org.robolectric.fakes.RoboWebSettings.setDefaultUserAgentOverride(
                "Mozilla/5.0 (Linux; Android 15) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Mobile Safari/537.36");
        com.drateto.loginflow.DBUtility.saveDataToSQLlite(app, CommonInfo.prodID + "_GETSERVER_IP",
                servers.getServerHost().getBytes(StandardCharsets.UTF_8));
        // the crash reports' upload address (the app's setting "<prodID>_EXCEPTION_URL"): the stand-in collector
        com.drateto.loginflow.DBUtility.saveDataToSQLlite(app, CommonInfo.prodID + "_EXCEPTION_URL",
                servers.exception.getUrl().getBytes(StandardCharsets.UTF_8));
        // the product's own trade settings (<prodID>_TRADE_CONFIG.txt over TRADE_CONFIG.txt): the e-vote service
        String evote = servers.evote.getHost();
        com.drateto.variable.utility.CommonUtility.saveFile(app, CommonInfo.prodID + com.drateto.variable.utility.CommonUtility.TRADE_CONFIG_FILE,
                ("TDCC_URL;" + evote + "\nTDCC_WEB_URL;" + evote + "\nTDCC_RWD_URL;" + evote + "\n").getBytes(StandardCharsets.UTF_8));
        return servers;
    }

    /** The manifest's launcher intent, with the permissions the app asks for granted. */
    public static Intent launchIntent(Application app) throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null) {
            shadowOf(app).grantPermissions(info.requestedPermissions);
        }
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** The launcher activity, then the main activity it opens once the permissions are granted. */
    public static MyDrateto launch(Application app) throws Exception {
        Activity launcher = Robolectric.buildActivity(PermissionsActivity.class, launchIntent(app)).setup().get();
        runMainLooperUntil(() -> shadowOf(launcher).peekNextStartedActivity() != null, 10, null, null, null);
        return Robolectric.buildActivity(MyDrateto.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
    }

    /** The main activity, logged in at the app's start with the ID and password (at the menu, or where 40 s left it). */
    public static MyDrateto launch(Application app, String id, String password, java.util.List<String> messages) throws Exception {
        MyDrateto activity = launch(app);
        runMainLooperUntil(() -> currentFragment(activity) instanceof com.drateto.function.Menu, 40, id, password, messages);
        return activity;
    }

    /**
     * The app started and logged in as the first user, then a link (mls://open?DratetoAction=action) opened: the
     * launcher hands its data to the running main activity (singleTask, so a new intent).
     */
    public static org.robolectric.android.controller.ActivityController<MyDrateto> link(Application app, String action) throws Exception {
        Activity launcher = Robolectric.buildActivity(PermissionsActivity.class, launchIntent(app)).setup().get();
        runMainLooperUntil(() -> shadowOf(launcher).peekNextStartedActivity() != null, 10, null, null, null);
        org.robolectric.android.controller.ActivityController<MyDrateto> main =
                Robolectric.buildActivity(MyDrateto.class, shadowOf(launcher).getNextStartedActivity()).setup();
        runMainLooperUntil(() -> currentFragment(main.get()) instanceof com.drateto.function.Menu, 40, "A123456789", "1234", null);
        main.pause();
        Activity linked = Robolectric.buildActivity(PermissionsActivity.class,
                launchIntent(app).setData(android.net.Uri.parse("mls://open?DratetoAction=" + action))).setup().get();
        runMainLooperUntil(() -> shadowOf(linked).peekNextStartedActivity() != null, 10, null, null, null);
        main.newIntent(shadowOf(linked).getNextStartedActivity()).resume();
        return main;
    }

    /**
     * Fires the event as a screen does (with its Config when given) and returns the screen shown once it is
     * of the type with its view (no type: once it is another screen), or after 20 s.
     */
    public static Fragment open(MyDrateto activity, String event, android.os.Bundle config, Class<?> type) throws InterruptedException {
        Fragment before = currentFragment(activity);
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putString("FunctionType", "EventManager");
        bundle.putString("FunctionEvent", event);
        if (config != null) {
            bundle.putBundle("Config", config);
        }
        activity.doFunctionEvent(bundle);
        runMainLooperUntil(() -> type == null ? currentFragment(activity) != before
                : type.isInstance(currentFragment(activity)) && currentFragment(activity).getView() != null, 20, null, null, null);
        return currentFragment(activity);
    }

    /** The account page (the Accounts event) on the tab of that title (the first when null): its 委託查詢 item tapped, the order page's HTML. */
    public static String orders(MyDrateto activity, String tab) throws Exception {
        item(activity, tab, "委託查詢", true).performClick();
        runMainLooperUntil(() -> currentFragment(activity) instanceof MLS_AccountsDetail && currentFragment(activity).getView() != null, 20, null, null, null);
        android.webkit.WebView web = (android.webkit.WebView) find(currentFragment(activity).getView(), v -> v instanceof android.webkit.WebView);
        runMainLooperUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null, 20, null, null, null);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /** The account page (the Accounts event) on the tab of that title (the first when null): its item that shows the name (a tappable one if asked; null if none). */
    public static View item(MyDrateto activity, String tab, String name, boolean tappable) throws Exception {
        Fragment accounts = open(activity, "Accounts", null, MLSAccountsV2UsingOneListView.class);
        View page = accounts.getView().findViewById(R.id.viewpager);
        if (tab != null) {
            androidx.viewpager.widget.ViewPager pager = (androidx.viewpager.widget.ViewPager) page;
            int found = -1;
            for (int i = 0; i < pager.getAdapter().getCount(); i++) {
                found = tab.contentEquals(pager.getAdapter().getPageTitle(i)) ? i : found;
            }
            pager.setCurrentItem(found);
            runMainLooperUntil(() -> false, 1, null, null, null);
            java.lang.reflect.Field pages = com.drateto.trade.account.AccountsV2UsingOneListView.class.getDeclaredField("pageViews");
            pages.setAccessible(true);
            page = ((java.util.List<View>) pages.get(accounts)).get(found);
        }
        android.widget.ExpandableListView list = (android.widget.ExpandableListView) find(page, v -> v instanceof android.widget.ExpandableListView);
        android.widget.ExpandableListAdapter rows = list.getExpandableListAdapter();
        View item = null;
        for (int g = 0; item == null && g < rows.getGroupCount(); g++) {
            for (int c = 0; item == null && c < rows.getChildrenCount(g); c++) {
                View row = rows.getChildView(g, c, false, null, list);
                boolean shows = find(row, v -> v instanceof TextView && ((TextView) v).getText().toString().equals(name)) != null;
                item = shows && (!tappable || row.hasOnClickListeners()) ? row : null;
            }
        }
        return item;
    }

    /** The last shown message that starts so. */
    public static String shown(String start) {
        String found = null;
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            CharSequence message = dialog instanceof android.app.AlertDialog ? shadowOf((android.app.AlertDialog) dialog).getMessage() : null;
            if (message != null && message.toString().startsWith(start)) {
                found = message.toString();
            }
        }
        return found;
    }

    /** The watch list's rows as it shows them: code, name and price of each. */
    public static String rows(MyDrateto activity) {
        java.util.List<View> lists = new java.util.ArrayList<>();
        if (currentFragment(activity) instanceof MLSFinanceListManagerV2) {
            collect(currentFragment(activity).getView(), android.widget.ExpandableListView.class, lists);
        }
        StringBuilder all = new StringBuilder();
        for (View list : lists) {
            android.widget.ExpandableListAdapter adapter = ((android.widget.ExpandableListView) list).getExpandableListAdapter();
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                com.drateto.variable.object.STKItem item = (com.drateto.variable.object.STKItem) adapter.getGroup(i);
                all.append(item.code).append(' ').append(item.name).append(' ').append(item.deal).append('\n');
            }
        }
        return all.toString();
    }

    /** The config of a stock detail request: the list the stock (code, market 01) was picked from and its position. */
    public static android.os.Bundle stockConfig(String code) {
        com.drateto.variable.object.STKItem item = new com.drateto.variable.object.STKItem();
        item.code = code;
        item.marketType = "01";
        java.util.ArrayList<com.drateto.variable.object.STKItem> items = new java.util.ArrayList<>();
        items.add(item);
        android.os.Bundle config = new android.os.Bundle();
        config.putParcelableArrayList("ItemSet", items);
        config.putInt("ItemPosition", 0);
        return config;
    }

    /** The first view of the tree that matches. */
    public static View find(View view, java.util.function.Predicate<View> match) {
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

    /** The screens of one activity are fragments: shows each new one in the content frame as it comes. */
    private static void followFragments(int screen, Activity activity, long seconds) throws Exception {
        if (!(activity instanceof FragmentActivity)) {
            return;
        }
        Fragment last = currentFragment((FragmentActivity) activity);
        long end = System.currentTimeMillis() + seconds * 1000;
        int step = 0;
        boolean tapped = false;
        while (System.currentTimeMillis() < end) {
            runMainLooper(1);
            if (answerDialog(System.getProperty("start.id", "A123456789"), System.getProperty("start.password", "1234"), null)) {
                continue;
            }
            Fragment now = currentFragment((FragmentActivity) activity);
            if (now != last) {
                last = now;
                runMainLooper(3);
                show(screen * 10 + (++step), activity);
                if (now instanceof com.drateto.function.Menu && !tapped) {
                    tapped = tap(now.getView(), System.getProperty("start.tap", "大盤指數"));
                }
            }
        }
        // the last screen once more, as its replies have filled it
        show(screen * 10 + (++step), activity);
    }

    /** messages answered while they stay shown */
    private static final java.util.Set<android.app.Dialog> answered = new java.util.HashSet<>();

    /**
     * Answers one shown dialog, as a user does: a message first (printed, kept in messages if given,
     * its first button pressed), else a login dialog (see logIn). Returns false when there is none.
     */
    public static boolean answerDialog(String id, String password, java.util.List<String> messages) {
        java.util.List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
        answered.removeIf(dialog -> !dialog.isShowing());
        for (boolean login : new boolean[]{false, true}) {
            for (int i = shown.size() - 1; i >= 0; i--) {
                android.app.Dialog dialog = shown.get(i);
                if (!dialog.isShowing() || (!login && answered.contains(dialog)) || fields(dialog).size() >= 2 != login) {
                    continue;
                }
                if (login) {
                    // the login dialog closes when its button is pressed: showing, it waits for the user
                    logIn(dialog, id, password);
                    return true;
                }
                answered.add(dialog);
                System.out.println("   [dialog]");
                printTexts(dialog.getWindow().getDecorView());
                if (dialog instanceof android.app.AlertDialog) {
                    if (messages != null) {
                        messages.add(String.valueOf(shadowOf((android.app.AlertDialog) dialog).getMessage()));
                    }
                    if (((android.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE) != null) {
                        press(((android.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE));
                    }
                } else if (dialog instanceof androidx.appcompat.app.AlertDialog
                        && ((androidx.appcompat.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE) != null) {
                    // the host holds an su, so the app's root check warns; a user goes on with 繼續
                    press(((androidx.appcompat.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE));
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Lets the main looper run until the condition holds (at most seconds), answering the dialogs
     * on the way with the ID and password (none when id is null).
     */
    public static void runMainLooperUntil(java.util.function.BooleanSupplier condition, long seconds, String id,
                                          String password, java.util.List<String> messages) throws InterruptedException {
        // the app's clock goes on 50 ms a step for the whole time asked, however slow the host, so its timers and
        // animations run as on a device; each step also waits 50 ms for the app's own threads
        for (long step = 0; !condition.getAsBoolean() && step < seconds * 20; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (id != null) {
                answerDialog(id, password, messages);
            }
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Types the broker ID and password into a login dialog and ticks its agreement box the way a
     * user does (the app then shows its notice); once it is ticked, presses the dialog's 登入.
     */
    public static void logIn(android.app.Dialog dialog, String id, String password) {
        View root = dialog.getWindow().getDecorView();
        java.util.List<View> fields = fields(dialog);
        ((TextView) fields.get(0)).setText(id);
        ((TextView) fields.get(1)).setText(password);
        java.util.List<View> buttons = new java.util.ArrayList<>();
        collect(root, android.widget.CompoundButton.class, buttons);
        for (View box : buttons) {
            if (((TextView) box).getText().toString().contains("同意") && !((android.widget.CompoundButton) box).isChecked()) {
                System.out.println("   [tick " + ((TextView) box).getText() + "]");
                if (touching) {
                    press(box);
                } else {
                    ((android.widget.CompoundButton) box).setChecked(true);
                }
                return;
            }
        }
        buttons.clear();
        collect(root, android.widget.Button.class, buttons);
        for (View button : buttons) {
            if ("登入".contentEquals(((TextView) button).getText())) {
                // a user types for longer than the dialog's guard against double clicks
                try {
                    Thread.sleep(com.drateto.securities.object.ACCInfo.getInstance().getPreventFastClickInterval());
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                System.out.println("   [login as " + id + "]");
                press(button);
                return;
            }
        }
    }

    /** Whether the dialogs are answered by touches at their controls' middles (else by their click calls). */
    public static boolean touching;

    private static void press(View view) {
        if (!touching) {
            view.performClick();
        } else if (view.isShown()) {
            // a hidden button (a progress dialog's, which closes by itself) is not there to touch
            String reached = touch(view);
            if (reached != null) {
                throw new AssertionError(reached);
            }
        }
    }

    /**
     * A touch at the middle of the view, as a finger gives it to the window: null once it reached the view (or
     * the row or item that holds it), else what it reached instead.
     */
    public static String touch(View view) {
        // a user waits till the control is drawn, and scrolls a list or page till it shows
        for (int frame = 0; frame < 20 && (view.getWidth() == 0 || view.getHeight() == 0); frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        view.requestRectangleOnScreen(new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = place(view);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View hit = hit(view.getRootView(), x, y);
        if (hit == null || !isIn(hit, view) && !isIn(view, hit)) {
            return "a touch at " + view + "'s middle (" + x + ", " + y + ") reaches " + hit;
        }
        long now = android.os.SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        return null;
    }

    /** Whether the view is the group or lies in it. */
    public static boolean isIn(View view, View group) {
        for (Object v = view; v instanceof View; v = ((View) v).getParent()) {
            if (v == group) {
                return true;
            }
        }
        return false;
    }

    /**
     * The view's place in its window, from its parents' places and scrolls (a list's row can be in the list and not yet
     * told that it is attached, where getLocationInWindow gives 0, 0).
     */
    public static int[] place(View view) {
        int[] at = {view.getLeft() + (int) view.getTranslationX(), view.getTop() + (int) view.getTranslationY()};
        for (Object parent = view.getParent(); parent instanceof View; parent = ((View) parent).getParent()) {
            View group = (View) parent;
            at[0] += group.getLeft() + (int) group.getTranslationX() - group.getScrollX();
            at[1] += group.getTop() + (int) group.getTranslationY() - group.getScrollY();
        }
        return at;
    }

    /** The view that a touch at the window's point goes to (the innermost that takes it), or null. */
    public static View hit(View root, float x, float y) {
        long now = android.os.SystemClock.uptimeMillis();
        View target = root.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0)) ? root : null;
        while (target instanceof ViewGroup && org.robolectric.util.ReflectionHelpers.getField(target, "mFirstTouchTarget") != null) {
            target = org.robolectric.util.ReflectionHelpers.getField(org.robolectric.util.ReflectionHelpers.getField(target, "mFirstTouchTarget"), "child");
        }
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_CANCEL, x, y, 0));
        return target;
    }

    static java.util.List<View> fields(android.app.Dialog dialog) {
        java.util.List<View> fields = new java.util.ArrayList<>();
        collect(dialog.getWindow().getDecorView(), android.widget.EditText.class, fields);
        return fields;
    }

    /** Taps the menu item that shows the name (-Dstart.tap), as a user does. */
    public static boolean tap(View view, String name) {
        java.util.List<View> names = new java.util.ArrayList<>();
        collect(view, com.drateto.widget.DratetoTextView.class, names);
        for (View text : names) {
            if (name.equals(((com.drateto.widget.DratetoTextView) text).getText())) {
                View item = text;
                while (!(item.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
                    item = (View) item.getParent();
                }
                System.out.println("   [tap " + name + "]");
                return item.performClick();
            }
        }
        return false;
    }

    public static void collect(View view, Class<? extends View> type, java.util.List<View> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (type.isInstance(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    /**
     * True once the current screen's own title bar (its actionbar_title's row) stands at the window's top with the
     * activity's bar hidden: the bar's hide slides the content up over some frames.
     */
    public static boolean ownBarOnTop(MyDrateto activity) {
        Fragment screen = currentFragment(activity);
        if (screen == null || screen.getView() == null || screen.getView().findViewById(R.id.actionbar_title) == null) {
            return false;
        }
        int[] top = new int[2];
        ((View) screen.getView().findViewById(R.id.actionbar_title).getParent()).getLocationInWindow(top);
        return !activity.getSupportActionBar().isShowing() && top[1] == 0;
    }

    public static Fragment currentFragment(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Lets the main looper run the work that the app's own threads post to it. */
    private static void runMainLooper(long seconds) throws InterruptedException {
        runMainLooperUntil(() -> false, seconds, null, null, null);
    }

    private static void show(int screen, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        Object fragment = activity instanceof FragmentActivity ? currentFragment((FragmentActivity) activity) : null;
        System.out.println("== screen " + screen + ": " + activity.getClass().getName()
                + (fragment != null ? " / " + fragment.getClass().getName() : ""));
        printTexts(root);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("   [dialog]");
            printTexts(dialog.getWindow().getDecorView());
        }
        picture("screen-" + screen, activity);
    }

    /** A PNG of the activity's window, with its shown dialog over it, in target/screens/. */
    public static void picture(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            // the dialog's window over the screen, centred as the window manager places it
            View window = dialog.getWindow().getDecorView();
            canvas.translate((width - window.getWidth()) / 2f, (height - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   (picture: " + file + ")");
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof com.drateto.widget.DratetoTextView && !android.text.TextUtils.isEmpty(((com.drateto.widget.DratetoTextView) view).getText())) {
            System.out.println("   " + ((com.drateto.widget.DratetoTextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}

package com.drateto.mls;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drateto.function.Menu;
import com.drateto.network.NetworkManager;
import com.drateto.stubs.server.StandInServers;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app on a phone of 360 by 740 dp, walked by touch from the start: the login dialog and its messages, the
 * menu, each menu item's screen with its tabs and its first list row, and the bottom bar's buttons. On each, every
 * shown control (a text, a field, a button, a view that takes taps) has a size, lies in its window (or in a list, a
 * scroll view or one of the app's own layouts, which place their children by code) and clear of the bar, and a touch
 * at its middle reaches it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xxhdpi")
public class PhoneWalkFlowTest {

    @Test
    public void eachWayInFromTheStartFitsAPhone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServers servers = StartApp.startServers(app);
        List<String> faults = new ArrayList<>();
        try {
            StartApp.touching = true;
            MyDrateto activity = StartApp.launch(app);
            for (int second = 0; second < 40 && loginDialog() == null; second++) {
                StartApp.runMainLooperUntil(() -> loginDialog() != null, 1, null, null, null);
                if (loginDialog() == null) {
                    StartApp.answerDialog(null, null, null);
                }
            }
            faults.addAll(faults("login", loginDialog().getWindow().getDecorView()));
            StartApp.runMainLooperUntil(() -> StartApp.currentFragment(activity) instanceof Menu, 40, "A123456789", "1234", null);
            View menu = StartApp.currentFragment(activity).getView();
            faults.addAll(faults("menu", activity.getWindow().getDecorView()));
            List<View> items = new ArrayList<>();
            StartApp.collect(menu, com.drateto.widget.DratetoTextView.class, items);
            List<String> names = new ArrayList<>();
            for (View item : items) {
                names.add(String.valueOf(((com.drateto.widget.DratetoTextView) item).getText()));
            }
            for (String name : names) {
                StartApp.runMainLooperUntil(() -> StartApp.currentFragment(activity) instanceof Menu, 10, null, null, null);
                View item = item(StartApp.currentFragment(activity).getView(), name);
                if (item == null) {
                    faults.add("menu: " + name + " not found");
                    continue;
                }
                ShadowDialog.reset();
                String reached = StartApp.touch(item);
                if (reached != null) {
                    faults.add("menu " + name + ": " + reached);
                    continue;
                }
                StartApp.runMainLooperUntil(() -> false, 5, null, null, null);
                android.app.Dialog dialog = ShadowDialog.getLatestDialog();
                View shown = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
                faults.addAll(faults(name + " " + StartApp.currentFragment(activity).getClass().getSimpleName(), shown));
                StartApp.picture("walk-" + name, activity);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                } else {
                    tabs(name, activity, faults);
                    firstRow(name, activity, faults);
                }
                activity.getOnBackPressedDispatcher().onBackPressed();
                StartApp.runMainLooperUntil(() -> StartApp.currentFragment(activity) instanceof Menu, 5, null, null, null);
                if (!(StartApp.currentFragment(activity) instanceof Menu)) {
                    android.os.Bundle config = new android.os.Bundle();
                    config.putBoolean("Back", false);
                    StartApp.open(activity, "Menu", config, Menu.class);
                }
            }
            // the bottom bar's buttons, from the first item's screen
            StartApp.touch(item(StartApp.currentFragment(activity).getView(), names.get(0)));
            StartApp.runMainLooperUntil(() -> false, 3, null, null, null);
            ViewGroup bottom = activity.findViewById(R.id.content_bottom_menu);
            for (int i = 0; i < bottom.getChildCount(); i++) {
                View button = bottom.getChildAt(i);
                String label = String.valueOf(button.getTag() != null ? button.getTag() : i);
                String reached = StartApp.touch(button);
                if (reached != null) {
                    faults.add("bottom bar " + label + ": " + reached);
                    continue;
                }
                StartApp.runMainLooperUntil(() -> false, 3, null, null, null);
                faults.addAll(faults("bottom bar " + label + " " + StartApp.currentFragment(activity).getClass().getSimpleName(), activity.getWindow().getDecorView()));
                StartApp.picture("walk-bottom-" + label, activity);
            }
        } finally {
            StartApp.touching = false;
            NetworkManager.getInstance().removeAllSocket();
            servers.stop();
        }
        for (String fault : faults) {
            System.out.println("FAULT " + fault);
        }
        assertEquals("", String.join("\n", faults));
    }

    /** The screen's tabs (a tab strip's, a tab bar's or a radio group's), each touched and its page checked. */
    private static void tabs(String name, MyDrateto activity, List<String> faults) throws Exception {
        List<View> tabs = new ArrayList<>();
        collectTabs(activity.getWindow().getDecorView(), tabs);
        for (View tab : tabs) {
            String label = tab instanceof TextView ? String.valueOf(((TextView) tab).getText()) : describe(tab);
            int left = StartApp.place(tab)[0];
            if (!tab.isShown() || left < 0 || left >= activity.getWindow().getDecorView().getWidth()) {
                // a tab of a page that an outer tab has moved aside
                continue;
            }
            String reached = StartApp.touch(tab);
            if (reached != null) {
                faults.add(name + " tab " + label + ": " + reached);
                continue;
            }
            StartApp.runMainLooperUntil(() -> false, 2, null, null, null);
            faults.addAll(faults(name + " > " + label, activity.getWindow().getDecorView()));
            StartApp.picture("walk-" + name + "-" + label, activity);
        }
    }

    /** The first row of the screen's first list, touched, and the screen or dialog it opens checked, then left. */
    private static void firstRow(String name, MyDrateto activity, List<String> faults) throws Exception {
        View root = activity.getWindow().getDecorView();
        // a list on the page shown (a pager's other pages lie beside the window)
        View list = StartApp.find(root, v -> v.isShown() && (v instanceof android.widget.AdapterView || v instanceof androidx.recyclerview.widget.RecyclerView)
                && ((ViewGroup) v).getChildCount() > 0 && StartApp.place(v)[0] >= 0 && StartApp.place(v)[0] < root.getWidth());
        if (list == null) {
            return;
        }
        androidx.fragment.app.Fragment screen = StartApp.currentFragment(activity);
        ShadowDialog.reset();
        View row = ((ViewGroup) list).getChildAt(0);
        String reached = StartApp.touch(row);
        if (reached != null && row.getParent() == null) {
            // the list laid out its rows anew (its data came) while the touch waited: the row that shows now
            reached = StartApp.touch(((ViewGroup) list).getChildAt(0));
        }
        if (reached != null) {
            faults.add(name + " first row: " + reached);
            return;
        }
        StartApp.runMainLooperUntil(() -> false, 3, null, null, null);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        boolean shown = dialog != null && dialog.isShowing();
        faults.addAll(faults(name + " > row " + StartApp.currentFragment(activity).getClass().getSimpleName(),
                shown ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView()));
        StartApp.picture("walk-" + name + "-row", activity);
        if (shown) {
            dialog.dismiss();
        } else if (StartApp.currentFragment(activity) != screen) {
            activity.getOnBackPressedDispatcher().onBackPressed();
            StartApp.runMainLooperUntil(() -> false, 2, null, null, null);
        }
    }

    private static void collectTabs(View view, List<View> tabs) {
        if (!view.isShown()) {
            return;
        }
        Object holder = view.getParent() instanceof View ? ((View) view.getParent()).getParent() : null;
        if (view.isClickable() && (holder instanceof android.widget.HorizontalScrollView || holder instanceof com.google.android.material.tabs.TabLayout)
                || view instanceof android.widget.RadioButton || view.getParent() instanceof android.widget.TabWidget) {
            tabs.add(view);
        } else if (view instanceof ViewGroup && !(view instanceof android.widget.AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTabs(((ViewGroup) view).getChildAt(i), tabs);
            }
        }
    }

    private static android.app.Dialog loginDialog() {
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && StartApp.fields(dialog).size() >= 2) {
                return dialog;
            }
        }
        return null;
    }

    private static View item(View menu, String name) {
        return StartApp.find(menu, v -> v instanceof com.drateto.widget.DratetoTextView && v.isShown()
                && name.equals(String.valueOf(((com.drateto.widget.DratetoTextView) v).getText())));
    }

    /** The shown controls of the window that have no size, lie off it or under the bar, or that a touch does not reach. */
    static List<String> faults(String where, View root) {
        List<String> found = new ArrayList<>();
        Rect window = new Rect(0, 0, root.getWidth(), root.getHeight());
        View bar = root.findViewById(R.id.activity_toolbar);
        Rect barRect = new Rect();
        boolean barShown = bar != null && bar.isShown() && bar.getGlobalVisibleRect(barRect);
        check(where, root, root, window, barShown ? barRect : null, bar, false, found);
        return found;
    }

    private static void check(String where, View root, View view, Rect window, Rect bar, View barView, boolean scrolled, List<String> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        boolean control = view instanceof android.widget.EditText || view.hasOnClickListeners()
                || view instanceof TextView && ((TextView) view).getText().length() > 0
                || view instanceof com.drateto.widget.DratetoTextView && !android.text.TextUtils.isEmpty(((com.drateto.widget.DratetoTextView) view).getText());
        if (control) {
            int[] at = StartApp.place(view);
            Rect rect = new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
            String name = describe(view);
            // -Dwalk.chain=1 names the parents of each view too, with their places and sizes
            for (Object up = view.getParent(); System.getProperty("walk.chain") != null && up instanceof View; up = ((View) up).getParent()) {
                int[] p = StartApp.place((View) up);
                name += " < " + describe((View) up) + "@" + p[0] + "," + p[1] + " " + ((View) up).getWidth() + "x" + ((View) up).getHeight();
            }
            if (view.getWidth() <= 0 || view.getHeight() <= 0) {
                found.add(where + ": " + name + " is " + view.getWidth() + "x" + view.getHeight() + " px");
            } else if (!scrolled && !Rect.intersects(rect, window)) {
                found.add(where + ": " + name + " at " + rect.toShortString() + " is off the window " + window.toShortString());
            } else if (!scrolled && !window.contains(rect) && rect.width() * rect.height() > 0) {
                found.add(where + ": " + name + " at " + rect.toShortString() + " runs off the window " + window.toShortString());
            } else if (bar != null && !StartApp.isIn(view, barView) && Rect.intersects(rect, bar)) {
                found.add(where + ": " + name + " at " + rect.toShortString() + " is under the bar " + bar.toShortString());
            } else if (view.hasOnClickListeners() && !scrolled) {
                View hit = StartApp.hit(root, rect.centerX(), rect.centerY());
                if (hit != null && !StartApp.isIn(hit, view) && !StartApp.isIn(view, hit)) {
                    found.add(where + ": " + name + " is covered by " + describe(hit));
                }
            }
        }
        if (view instanceof ViewGroup) {
            boolean scrolls = scrolled || view instanceof android.widget.AdapterView || view instanceof android.widget.ScrollView
                    || view instanceof android.widget.HorizontalScrollView || view instanceof androidx.recyclerview.widget.RecyclerView
                    || view instanceof androidx.viewpager.widget.ViewPager || view instanceof androidx.core.widget.NestedScrollView
                    // the app's own layouts place (and page) their children by their code
                    || view.getClass().getName().startsWith("com.drateto.");
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                check(where, root, ((ViewGroup) view).getChildAt(i), window, bar, barView, scrolls, found);
            }
        }
    }

    private static String describe(View view) {
        String id = "";
        try {
            id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        } catch (android.content.res.Resources.NotFoundException e) {
            id = String.valueOf(view.getId());
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        return view.getClass().getSimpleName() + (id.isEmpty() ? "" : "#" + id) + text;
    }
}

package com.drateto.mls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drateto.function.StockDetailFrameSingle;
import com.drateto.network.NetworkManager;
import com.drateto.stubs.server.StandInServers;
import com.drateto.trade.secarea.ShowBranchMapV2;
import com.drateto.variable.object.CommonInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Screens whose layouts lacked views their code looks up (or declared them with another class):
 * from the app's start each opens in turn through MyDrateto's event dispatch, and shows its view
 * without a throw, raw keys or "null" texts (the account editor listing the user's accounts); a stock code the quote server does not know shows the app's "not found" text on
 * the stock detail, which stays open; the branch map opens. First, 證券專區's 新股申購 lists the offerings to subscribe.
 * Last, the fingerprint screen with biometrics stores the user's touch record when enabled.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensFlowTest {

    @Test
    public void screensOpenFromTheStartAnUnknownStockLeavesTheDetailOpenAndTheBranchMapOpens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServers servers = StartApp.startServers(app);
        try {
            MyDrateto activity = StartApp.launch(app, "A123456789", "1234", null);
            // 證券專區's 新股申購 opens the broker's 承銷申購 list (its item of the login's LIST, the W8104 query)
            assertTrue(StartApp.tap(StartApp.currentFragment(activity).getView(), "證券專區"));
            StartApp.runMainLooperUntil(() -> StartApp.currentFragment(activity) instanceof MLS_Area, 10, null, null, null);
            android.widget.GridView area = (android.widget.GridView) StartApp.find(StartApp.currentFragment(activity).getView(), v -> v instanceof android.widget.GridView);
            assertEquals("新股申購", area.getAdapter().getItem(1));
            area.performItemClick(area.getChildAt(1), 1, 1);
            StartApp.runMainLooperUntil(() -> StartApp.currentFragment(activity) instanceof MLS_AccountsDetail && StartApp.currentFragment(activity).getView() != null, 20, null, null, null);
            android.webkit.WebView offerings = (android.webkit.WebView) StartApp.find(StartApp.currentFragment(activity).getView(), v -> v instanceof android.webkit.WebView);
            StartApp.runMainLooperUntil(() -> org.robolectric.Shadows.shadowOf(offerings).getLastLoadDataWithBaseURL() != null, 20, null, null, null);
            String list = org.robolectric.Shadows.shadowOf(offerings).getLastLoadDataWithBaseURL().data;
            assertTrue(list, list.contains("<td>6902</td><td>示範電子</td><td>120</td><td>800</td>"));
            // the page's WebView takes the page's height (its frame stays 0 in the test host, which lays out no WebView: the measure)
            assertTrue(offerings.getMeasuredHeight() > 0);
            // (the option, overseas futures/stock screens need stand-in accounts that this branch does not have)
            Map<String, String> screens = new LinkedHashMap<>();
            screens.put("ODDLOT_Order", "MLSOddLotTrade");
            screens.put("SubBrokerageOrder", "MLSSubBrokerageOrder");
            screens.put("FingerTouch", "FingerTouch");
            screens.put("OddLotDetail", "OddLotFrame");
            screens.put("FondationQuery", "FondationQuery");
            screens.put("SYSTEM_VERSION", "SystemVersionFrame");
            screens.put("PATENT", "PatentFrame");
            screens.put("EO_Order_Future", "MLSEoTradeFutureV2");
            screens.put("OverSeasSpeedOrder", "OsfSpeedOrder");
            screens.put("AccountSequence", "AccountSequence");
            screens.put("AccountEditor", "AccountEditor");
            List<String> failed = new ArrayList<>();
            for (Map.Entry<String, String> screen : screens.entrySet()) {
                try {
                    StartApp.open(activity, screen.getKey(), new Bundle(), null);
                    StartApp.runMainLooperUntil(() -> shown(activity, screen.getValue()), 10, null, null, null);
                    if (!shown(activity, screen.getValue())) {
                        failed.add(screen.getKey() + " shows " + StartApp.currentFragment(activity));
                    }
                    // no raw key or "null" among the texts (the odd-lot's first-sell box, the fingerprint's ID line)
                    failed.addAll(texts(activity, "STOCK_ORDER_"));
                    failed.addAll(texts(activity, "null"));
                } catch (RuntimeException e) {
                    failed.add(screen.getKey() + " throws " + e);
                }
            }
            assertEquals(new ArrayList<String>(), failed);
            // the account editor lists the logged-in user's accounts
            List<View> lists = new ArrayList<>();
            StartApp.collect(activity.getWindow().getDecorView(), com.drateto.widget.TouchInterceptor.class, lists);
            assertTrue(String.valueOf(lists), lists.size() == 1 && ((android.widget.ListView) lists.get(0)).getCount() > 0);

            // the account sequence lists the user's accounts; a row dragged by its grabber below the next keeps its place once saved
            StartApp.open(activity, "AccountSequence", new Bundle(), null);
            StartApp.runMainLooperUntil(() -> sequenceRows(activity).size() == 2, 10, null, null, null);
            assertEquals("[9A95-0012345 示範用戶, 9A95-0012346 示範用戶]", sequenceRows(activity).toString());
            android.widget.ListView seq = sequenceList(activity);
            float x = seq.getWidth() * 0.9f, y0 = seq.getChildAt(0).getHeight() / 2f, y1 = seq.getChildAt(1).getTop() + y0;
            for (int[] step : new int[][]{{android.view.MotionEvent.ACTION_DOWN, 0}, {android.view.MotionEvent.ACTION_MOVE, 1}, {android.view.MotionEvent.ACTION_UP, 1}}) {
                seq.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, step[0], x, step[1] == 0 ? y0 : y1, 0));
            }
            activity.getSupportActionBar().getCustomView().findViewWithTag("BtnRight").performClick();
            StartApp.runMainLooperUntil(() -> false, 1, null, null, null);
            StartApp.open(activity, "AccountSequence", new Bundle(), null);
            StartApp.runMainLooperUntil(() -> sequenceRows(activity).size() == 2, 10, null, null, null);
            assertEquals("[9A95-0012346 示範用戶, 9A95-0012345 示範用戶]", sequenceRows(activity).toString());
            // dragged back, then 期權's tab and 證券's again visited before saving: the order shown and saved is the dragged one
            dragFirstBelowSecond(sequenceList(activity));
            com.drateto.widget.TabHost seqTabs = (com.drateto.widget.TabHost) StartApp.find(activity.getWindow().getDecorView(), v -> v instanceof com.drateto.widget.TabHost);
            seqTabs.setCurrentTabByTag("期權");
            StartApp.runMainLooperUntil(() -> false, 1, null, null, null);
            seqTabs.setCurrentTabByTag("證券");
            StartApp.runMainLooperUntil(() -> sequenceRows(activity).size() == 2, 10, null, null, null);
            assertEquals("[9A95-0012345 示範用戶, 9A95-0012346 示範用戶]", sequenceRows(activity).toString());
            activity.getSupportActionBar().getCustomView().findViewWithTag("BtnRight").performClick();
            StartApp.runMainLooperUntil(() -> false, 1, null, null, null);
            StartApp.open(activity, "AccountSequence", new Bundle(), null);
            StartApp.runMainLooperUntil(() -> sequenceRows(activity).size() == 2, 10, null, null, null);
            assertEquals("[9A95-0012345 示範用戶, 9A95-0012346 示範用戶]", sequenceRows(activity).toString());

            // 主動回報 and the disclaimer (RuleConfirmV2) show one bar, their own, at the top (the activity's, the last screen's, hidden), no button of it blank
            for (String[] screen : new String[][]{{"ActiveBack", "ActiveBackV2"}, {"RuleConfirmV2", "RuleConfirmV2"}}) {
                StartApp.open(activity, screen[0], StartApp.stockConfig("2330"), null);
                StartApp.runMainLooperUntil(() -> shown(activity, screen[1]), 10, null, null, null);
                StartApp.runMainLooperUntil(() -> StartApp.ownBarOnTop(activity), 10, null, null, null);
                View bar = (View) StartApp.currentFragment(activity).getView().findViewById(R.id.actionbar_title).getParent();
                assertTrue(screen[1], StartApp.ownBarOnTop(activity)
                        && StartApp.find(bar, v -> v instanceof android.widget.Button && v.isShown() && ((TextView) v).getText().length() == 0) == null);
            }

            // the fund query's result list gets the height under its titles and shows the funds
            Bundle query = new Bundle();
            for (String key : new String[]{"ctype", "cid", "funtype", "area"}) query.putString(key, ""); // QueryType 0, no filter, as FondationQuery sends it
            StartApp.open(activity, "FondationQueryResult", query, null);
            StartApp.runMainLooperUntil(() -> fundRows(activity) == 3, 10, null, null, null);
            assertTrue(String.valueOf(fundRows(activity)), fundRows(activity) == 3);
            // a fund's row tapped opens its page: its net value shows over the tabs, and its 持股 tab lists the fund's holdings
            int[] at = new int[2];
            StartApp.find(activity.getWindow().getDecorView(), v -> v instanceof TextView && "示範科技成長基金".contentEquals(((TextView) v).getText())).getLocationInWindow(at);
            for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
                activity.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, at[0] + 5, at[1] + 5, 0));
            }
            StartApp.runMainLooperUntil(() -> !texts(activity, "日期: 2026/12/14").isEmpty(), 10, null, null, null);
            assertTrue(activity.findViewById(R.id.price).getHeight() > 0);
            ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.viewPage)).setCurrentItem(3);
            StartApp.runMainLooperUntil(() -> !texts(activity, "示範半導體").isEmpty(), 10, null, null, null);
            assertEquals("[示範半導體  9.85%  125000]", texts(activity, "示範半導體").toString());

            // an unknown code on the stock detail (show mode 1, one pane, as the user picks it in the settings)
            CommonInfo.showMode = 1;
            StartApp.open(activity, "StockDetail", StartApp.stockConfig("9999"), null);
            StartApp.runMainLooperUntil(() -> !texts(activity, "查無此商品").isEmpty(), 10, null, null, null);
            StartApp.runMainLooperUntil(() -> false, 2, null, null, null);
            assertTrue(texts(activity, "查無此商品").toString(), texts(activity, "查無此商品(9999)").size() == 1 && !texts(activity, "查無此商品").get(0).endsWith("null"));
            Fragment detail = StartApp.currentFragment(activity);
            assertTrue(String.valueOf(detail), detail instanceof StockDetailFrameSingle && detail.isResumed());

            // the branch map opens (Play services reads the manifest's version first)
            ShowBranchMapV2.Branch branch = new ShowBranchMapV2.Branch();
            branch.mName = "示範分公司";
            branch.mAddress = "台北市示範路1號";
            branch.mLatitude = "25.03";
            branch.mLongitude = "121.56";
            android.content.Intent intent = new android.content.Intent(app, ShowBranchMapV2.class);
            intent.putExtra(ShowBranchMapV2.Branch.class.getName(), branch);
            assertTrue(org.robolectric.Robolectric.buildActivity(ShowBranchMapV2.class, intent).setup().get().getWindow().getDecorView().isShown());

            // the fund query's keyword search with one letter: its dialog says why, on its button
            View funds = StartApp.open(activity, "FondationQuery", new Bundle(), null).getView();
            funds.findViewById(R.id.right_bt).performClick();
            ((TextView) funds.findViewById(R.id.editText)).setText("A");
            funds.findViewById(R.id.query_bt).performClick();
            android.app.Dialog fundHint = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            assertEquals("請輸入至少兩個字的關鍵字 確定", ((TextView) fundHint.findViewById(R.id.message)).getText() + " " + ((TextView) fundHint.findViewById(R.id.left_button)).getText());
            // the odd-lot screen takes a typed code: its input rule (a trade setting) passes it, no error row
            View oddLot = StartApp.open(activity, "ODDLOT_Order", new Bundle(), null).getView();
            TextView oddCode = oddLot.findViewById(R.id.ET_ITEMID_INPUT);
            oddCode.setText("2330");
            oddCode.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
            assertTrue(oddLot.findViewById(R.id.error_layout).getVisibility() != View.VISIBLE);

            // with biometrics the fingerprint screen's enable button stores the user's touch record under the user's id, where the login looks it up
            com.drateto.trade.setup.BiometricUtility.isSupport = true;
            try {
                View finger = StartApp.open(activity, "FingerTouch", new Bundle(), null).getView();
                finger.findViewById(com.drateto.trade.R.id.dialog_finger_touch_button_enable).performClick();
            } finally {
                com.drateto.trade.setup.BiometricUtility.isSupport = false;
            }
            assertTrue(new com.drateto.finance.sqlite.FinanceDatabase(app).isTouchDataForUsed(
                    com.drateto.finance.sqlite.util.CryptUtil.encryptString("A123456789"), com.drateto.securities.object.ACCInfo.getInstance().getTPProdID()));
        } finally {
            NetworkManager.getInstance().removeAllSocket();
            servers.stop();
        }
    }

    /** The shown texts that start with the given text. */
    private static List<String> texts(MyDrateto activity, String start) {
        List<View> views = new ArrayList<>();
        StartApp.collect(activity.getWindow().getDecorView(), TextView.class, views);
        List<String> found = new ArrayList<>();
        for (View view : views) {
            if (((TextView) view).getText().toString().startsWith(start)) {
                found.add(((TextView) view).getText().toString());
            }
        }
        return found;
    }

    /** The shown list of the account sequence's current tab. */
    private static android.widget.ListView sequenceList(MyDrateto activity) {
        List<View> lists = new ArrayList<>();
        StartApp.collect(activity.getWindow().getDecorView(), com.drateto.widget.TouchInterceptorListView.class, lists);
        for (View list : lists) if (list.isShown() && list.getHeight() > 0) return (android.widget.ListView) list;
        return null;
    }

    /** Drags the first row of the account sequence's list by its grabber below the second. */
    private static void dragFirstBelowSecond(android.widget.ListView seq) {
        float x = seq.getWidth() * 0.9f, y0 = seq.getChildAt(0).getHeight() / 2f, y1 = seq.getChildAt(1).getTop() + y0;
        for (int[] step : new int[][]{{android.view.MotionEvent.ACTION_DOWN, 0}, {android.view.MotionEvent.ACTION_MOVE, 1}, {android.view.MotionEvent.ACTION_UP, 1}}) {
            seq.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, step[0], x, step[1] == 0 ? y0 : y1, 0));
        }
    }

    /** The account texts of the rows the account sequence shows. */
    private static List<String> sequenceRows(MyDrateto activity) {
        List<String> rows = new ArrayList<>();
        android.widget.ListView list = sequenceList(activity);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(com.drateto.trade.R.id.TV_NAME_SEQ)).getText().toString());
        }
        return rows;
    }

    /** The rows the fund list shows (none while it is 0 px high). */
    private static int fundRows(MyDrateto activity) {
        List<View> lists = new ArrayList<>();
        StartApp.collect(activity.getWindow().getDecorView(), androidx.recyclerview.widget.RecyclerView.class, lists);
        return lists.isEmpty() ? 0 : ((android.view.ViewGroup) lists.get(0)).getChildCount();
    }

    private static boolean shown(MyDrateto activity, String name) {
        Fragment screen = StartApp.currentFragment(activity);
        return screen != null && screen.getClass().getSimpleName().equals(name) && screen.getView() != null;
    }
}

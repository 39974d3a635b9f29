package com.drateto.mls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drateto.function.StockDetailFrameSingle;
import com.drateto.function.classical.td.TDViewV2;
import com.drateto.function.td.TechSetupInfo;
import com.drateto.network.NetworkManager;
import com.drateto.stubs.server.StandInServers;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.NCData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.widget.DiagramNC;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.BestFiveOrderView;
import com.drateto.widget.StockCardView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

/**
 * Show mode 1's (新版v1) stock page of 2330 and 2317, from the app's start: the quote is shown (above 0 px) with its
 * buy and sell and its date and time; the 詳細報價 tab's detail quote shows its five rows, the 五檔 tab the five bids and
 * asks; the 走勢圖 tab draws the day's trades (under the stock cards, and the name and time under the range buttons), the
 * 技術分析 tab the day bars with an indicator, which the setup's 指標設定 changes (Volume off, BIAS on, 儲存); Show mode 2 opens the same page, its header's buy and sell
 * readable beside the price and its tabs' titles whole, its 五檔 tab the minute prices' 壓力, 現價 and 支撐 whole above
 * the five bids and asks.
 */
@RunWith(RobolectricTestRunner.class)
public class StockPageFlowTest {

    @Test
    public void stockPageShowsQuoteWithBidAskAndItsCharts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServers servers = StartApp.startServers(app);
        try {
            MyDrateto activity = StartApp.launch(app, "A123456789", "1234", null);
            CommonInfo.showMode = 1;
            View root = activity.getWindow().getDecorView();
            // code, buy, sell, the day's trade minutes, day bars
            for (String[] stock : new String[][]{{"2330", "586", "587", "5", "41"}, {"2317", "104.5", "105", "3", "41"}}) {
                StartApp.open(activity, "StockDetail", StartApp.stockConfig(stock[0]), null);
                StartApp.runMainLooperUntil(() -> StartApp.currentFragment(activity) instanceof StockDetailFrameSingle
                        && stock[1].equals(shown(root, R.id.buyPrice).buy), 20, null, null, null);
                View price = root.findViewById(R.id.quotePrice);
                assertTrue(price.getHeight() + " " + shown(root, R.id.quotePrice).deal, price.getHeight() > 0 && price.isShown());
                assertEquals(stock[1] + " " + stock[2], shown(root, R.id.buyPrice).buy + " " + shown(root, R.id.sellPrice).sell);
                // the quote's time line: today's date and the last trade's time
                assertTrue(((TextView) root.findViewById(R.id.stock_detail_frame_text_stock_time)).getText().toString()
                        .startsWith(new java.text.SimpleDateFormat("MM/dd ").format(new java.util.Date())));

                // 詳細報價: the detail quote's five rows (DetailQuote), each cell shown with its label and the quote's value
                tab(activity, "詳細報價");
                StartApp.runMainLooperUntil(() -> DETAIL_ROWS.get(stock[0]).equals(cells(root)), 10, null, null, null);
                assertEquals(DETAIL_ROWS.get(stock[0]), cells(root));
                // 五檔: the five bids and asks (BestFive), shown with the quote's prices and volumes
                tab(activity, "五檔");
                StartApp.runMainLooperUntil(() -> FIVE.get(stock[0]).equals(five(root)), 10, null, null, null);
                assertEquals(FIVE.get(stock[0]), five(root));

                tab(activity, "走勢圖");
                StartApp.runMainLooperUntil(() -> minutes(root) == Integer.parseInt(stock[3]), 10, null, null, null);
                assertEquals(Integer.parseInt(stock[3]), minutes(root));
                // over the chart the strip of the list's stock cards, and the name and time under the range buttons
                View cards = StartApp.find(root, v -> v instanceof StockCardView && v.isShown()), ranges = StartApp.find(root, v -> v.getId() == R.id.view_line_title && v.isShown());
                assertTrue(cards.getWidth() > 0 && StartApp.find(root, v -> v.getId() == R.id.view_stock_info && v.isShown()).getTop() >= ranges.getBottom());

                tab(activity, "技術分析");
                StartApp.runMainLooperUntil(() -> indicator(root) != null && indicator(root).getData() != null, 10, null, null, null);
                assertEquals(Integer.parseInt(stock[4]), indicator(root).getData().count);
            }
            assertEquals("VOL", indicator(root).getFormula().getName());

            // the setup: 指標設定, 副圖, Volume off, BIAS on, 儲存
            ((TextView) StartApp.find(root, v -> v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals("設定"))).performClick();
            PopupWindow setup = Shadows.shadowOf(app).getLatestPopupWindow();
            for (String name : new String[]{"指標設定", "副圖", "Volume", "BIAS", "儲存"}) {
                // an indicator further down the list is scrolled to first
                ListView indicators = setup.getContentView().findViewById(R.id.lst_layer_list);
                for (int i = 0; i < indicators.getCount(); i++) {
                    if (name.equals(((TechSetupInfo.Info) indicators.getItemAtPosition(i)).name)) {
                        indicators.setSelection(i);
                        StartApp.runMainLooperUntil(() -> false, 1, null, null, null);
                    }
                }
                View item = StartApp.find(setup.getContentView(), v -> v instanceof TextView && ((TextView) v).getText().toString().equals(name) && visible(v));
                if (item.getParent().getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) item.getParent().getParent();
                    int position = list.getPositionForView(item);
                    list.performItemClick((View) item.getParent(), position, list.getItemIdAtPosition(position));
                } else {
                    item.performClick();
                }
                StartApp.runMainLooperUntil(() -> false, 1, null, null, null);
            }
            StartApp.runMainLooperUntil(() -> "BIAS".equals(indicator(root).getFormula().getName()), 10, null, null, null);
            assertEquals("BIAS", indicator(root).getFormula().getName());

            // the app's default show mode 2 opens the same page, its quote shown
            CommonInfo.showMode = 2;
            StartApp.open(activity, "StockDetail", StartApp.stockConfig("2330"), null);
            StartApp.runMainLooperUntil(() -> "586".equals(shown(root, R.id.quotePrice).deal), 20, null, null, null);
            assertTrue(root.findViewById(R.id.quotePrice).getHeight() > 0 && "586".equals(shown(root, R.id.quotePrice).deal));
            // beside the price its buy and sell, each cell as wide as its text at its size (a character about as wide as
            // the size), and the tabs' titles whole, each in its tab
            tab(activity, "");
            for (int id : new int[]{R.id.buyTitle, R.id.buyPrice, R.id.sellTitle, R.id.sellPrice}) {
                DratetoTextView cell = root.findViewById(id);
                String text = cell.getStkItem() == null ? cell.getText() : STKItemUtility.getSTKItemColumn(cell.getStkItem(), cell.getStkItemKey());
                float size = ReflectionHelpers.getField(cell, "textSize");
                assertTrue(text + " " + cell.getWidth(), text.length() > 0 && cell.getWidth() >= text.length() * size
                        && ((View) cell.getParent().getParent()).getLeft() >= root.findViewById(R.id.quotePrice).getRight());
            }
            TabLayout tabs = activity.findViewById(R.id.stock_detail_frame_tab);
            for (int i = 0; i < tabs.getTabCount(); i++) {
                TabLayout.TabView tab = tabs.getTabAt(i).view;
                TextView title = (TextView) tabs.getTabAt(i).getCustomView();
                String text = title.getText().toString();
                assertTrue(text + " " + tab.getWidth(), text.contains(tabs.getTabAt(i).getText().toString().strip())
                        && tab.getWidth() - tab.getPaddingLeft() - tab.getPaddingRight() >= text.length() * title.getTextSize());
            }
            // 五檔: above the five bids and asks the minute prices' (MinutePriceStage3) 壓力, 現價 and 支撐, each line's title,
            // price and volume whole (as high as its text's size, as wide as its text) and above the table
            tab(activity, "五檔");
            int[] lines = {R.id.pressureLineTitle, R.id.pressureLinePrice, R.id.pressureLineVolume, R.id.nowPriceTitle, R.id.nowPricePrice,
                    R.id.nowPriceVolume, R.id.supportLineTitle, R.id.supportLinePrice, R.id.supportLineVolume};
            StartApp.runMainLooperUntil(() -> StartApp.find(root, v -> v.getId() == R.id.supportLinePrice && v.isShown()
                    && "582".equals(((TextView) v).getText().toString())) != null, 10, null, null, null);
            int[] at = new int[2];
            StartApp.find(root, v -> v.getId() == R.id.best_five_frame_view_best_five && v.isShown()).getLocationInWindow(at);
            int table = at[1];
            for (int id : lines) {
                TextView line = (TextView) StartApp.find(root, v -> v.getId() == id && v.isShown());
                String text = line.getText().toString();
                line.getLocationInWindow(at);
                assertTrue(text + " " + line.getWidth() + "x" + line.getHeight() + " " + at[1] + " " + table, text.length() > 0
                        && line.getHeight() >= line.getTextSize() && line.getWidth() >= line.getPaint().measureText(text) && at[1] + line.getHeight() <= table);
            }
        } finally {
            NetworkManager.getInstance().removeAllSocket();
            servers.stop();
        }
    }

    /** The 詳細報價 tab's detail quote of each stock: label and value of each cell, row by row. */
    private static final java.util.Map<String, String> DETAIL_ROWS = java.util.Map.of(
            "2330", "成交 586,漲跌 6,幅度 1.03,單量 2100,總量 4960,均價 584.40,內盤 410,外盤 4550,振幅 1.55%,跌停 522,漲停 638,參考 580,最低 579,最高 588,開盤 582,",
            "2317", "成交 104.5,漲跌 0.5,幅度 0.48,單量 80,總量 530,均價 104.08,內盤 380,外盤 150,振幅 1.44%,跌停 93.6,漲停 114,參考 104,最低 103.5,最高 105,開盤 103.5,");

    /** The 五檔 tab's bids (volume price) and asks (price volume) of each stock. */
    private static final java.util.Map<String, String> FIVE = java.util.Map.of(
            "2330", "2100 586 | 587 2100,1680 585 | 588 1680,1260 584 | 589 1260,840 583 | 590 840,420 582 | 591 420,",
            "2317", "80 104.5 | 105 80,64 104 | 105.5 64,48 103.5 | 106 48,32 103 | 106.5 32,16 102.5 | 107 16,");

    /** The shown best five's bids and asks, as its view draws them (above 0 px). */
    private static String five(View root) {
        View view = StartApp.find(root, v -> v instanceof BestFiveOrderView && v.isShown() && v.getHeight() > 0);
        STKItem item = view == null ? null : ReflectionHelpers.getField(view, "item");
        StringBuilder rows = new StringBuilder();
        for (int i = 0; item != null && item.buyPrice5 != null && i < 5; i++) {
            rows.append(item.buyVolume5[i]).append(' ').append(item.buyPrice5[i]).append(" | ")
                    .append(item.sellPrice5[i]).append(' ').append(item.sellVolume5[i]).append(',');
        }
        return rows.toString();
    }

    /** The shown detail quote's cells, each above 0 px: label and the value its view draws. */
    private static String cells(View root) {
        ViewGroup grid = (ViewGroup) StartApp.find(root, v -> v.getId() == R.id.view_main && v.isShown());
        StringBuilder cells = new StringBuilder();
        for (int row = 0; grid != null && row < 5; row++) {
            for (int column = 0; column < 3; column++) {
                ViewGroup cell = (ViewGroup) ((ViewGroup) grid.getChildAt(row)).getChildAt(column);
                DratetoTextView value = (DratetoTextView) cell.getChildAt(1);
                assertTrue(cell.getTag() + " " + cell.getHeight(), cell.getHeight() > 0 && value.getWidth() > 0);
                cells.append(((DratetoTextView) cell.getChildAt(0)).getText()).append(' ').append(value.getStkItem() == null
                        ? value.getText() : STKItemUtility.getSTKItemColumn(value.getStkItem(), value.getStkItemKey())).append(',');
            }
        }
        return cells.toString();
    }

    /** The quote that the top quote's view of that id draws. */
    private static STKItem shown(View root, int id) {
        View view = root.findViewById(id);
        STKItem item = view == null ? null : ((DratetoTextView) view).getStkItem();
        return item == null ? new STKItem() : item;
    }

    /** Taps the stock page's tab (none for ""), then lets the screen draw its frames until the pages settle, as a device does. */
    private static void tab(MyDrateto activity, String title) {
        TabLayout tabs = activity.findViewById(R.id.stock_detail_frame_tab);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (tabs.getTabAt(i).getText().toString().strip().equals(title)) {
                tabs.getTabAt(i).view.performClick();
            }
        }
        Bitmap screen = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        for (int frame = 0; frame < 40; frame++) {
            activity.getWindow().getDecorView().draw(new Canvas(screen));
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
    }

    /** The minutes the shown intraday chart holds. */
    private static int minutes(View root) {
        View chart = StartApp.find(root, v -> v instanceof DiagramNC && v.isShown());
        NCData data = chart == null ? null : ReflectionHelpers.getField(chart, "ncData");
        return data == null ? 0 : data.idx.size();
    }

    /** Visible with all its parents (the setup's window is not attached as the activity's are). */
    private static boolean visible(View view) {
        return view.getVisibility() == View.VISIBLE && (!(view.getParent() instanceof View) || visible((View) view.getParent()));
    }

    /** The shown K-bar chart's indicator view. */
    private static TDViewV2 indicator(View root) {
        return (TDViewV2) StartApp.find(root, v -> v instanceof TDViewV2 && v.isShown());
    }
}

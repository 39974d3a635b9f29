package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drateto.mls.MyDrateto;
import com.drateto.mls.StartApp;
import com.drateto.network.NetworkManager;
import com.drateto.stubs.server.StandInServers;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The quote screens in their host (MyDrateto), fed by the stand-in quote server (stubs/server, on
 * loopback): each screen sends its query through PublishTelegram, the stand-in computes the answer
 * from its data files (2330: yesterday 580, trades 582, 588, 579, 585, 586), the app's parsers turn
 * it into STKItems and the test reads what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class QuoteScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServers servers;
    private MyDrateto host;

    @Before
    public void openHost() throws Exception {
        // the single-stock screens of mode 1 (another test may leave mode 3, whose bar this host lacks)
        CommonInfo.showMode = 1;
        CommonInfo.isNewOneMode = true;
        // the login flow's server list goes to a closed loopback port, never to a vendor host
        com.drateto.loginflow.DBUtility.saveDataToSQLlite(app, CommonInfo.prodID + "_GETSERVER_IP",
                "127.0.0.1:9".getBytes(StandardCharsets.UTF_8));
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null) {
            shadowOf(app).grantPermissions(info.requestedPermissions);
        }
        host = Robolectric.buildActivity(MyDrateto.class).setup().get();
        idle(1);

        servers = StandInServers.start(0, 0, 0, 0);
        String name = PublishTelegram.getInstance().getServerName("2330", true);
        NetworkManager manager = NetworkManager.getInstance();
        manager.setup(app);
        manager.removeSocket(name);
        Hashtable<String, ArrayList<String>> table = new Hashtable<>();
        table.put(name, new ArrayList<>(Arrays.asList("127.0.0.1:" + servers.quote.getPort())));
        manager.setServerIP(table);
        manager.connect(name);
        idle(1);
    }

    @After
    public void close() {
        NetworkManager.getInstance().removeSocket(PublishTelegram.getInstance().getServerName("2330", true));
        if (servers != null) {
            servers.stop();
        }
    }

    /** A quote list (IndexQuoteFrameV2): one row per configured code, filled from the GETSTK reply. */
    @Test
    public void quoteListShowsTheServedQuotes() throws Exception {
        CommonUtility.getConfigProperties(app).setProperty("INDEX_Code2", "2330,2603");
        CommonUtility.getConfigProperties(app).setProperty("INDEX_Name2", "台積,海運");

        Fragment screen = open(new IndexQuoteFrameV2(), new Bundle());
        idle(3);

        GridView grid = find(screen.getView(), GridView.class);
        assertNotNull(grid);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("示範半導體  586  6 (1.03)", rowText(grid, 0));
        assertEquals("示範海運  54.7  4.9 (9.84)", rowText(grid, 1));
    }

    /** The stock detail, as the StockDetail event opens it: name, code and quote of the served item. */
    @Test
    public void stockDetailShowsTheServedQuote() throws Exception {
        // its pages, from the settings file the login flow would fetch
        for (String key : new String[]{"STOCK_DETAIL_FRAME_V1_NEW_DEFAULT_FUNCTIONS",
                "STOCK_DETAIL_FRAME_V2_NEW_UP_DEFAULT_FUNCTIONS", "STOCK_DETAIL_FRAME_V2_NEW_DOWN_DEFAULT_FUNCTIONS"}) {
            CommonUtility.getConfigProperties(app).setProperty(key, "DetailQuoteFrame,BestFiveFrame");
        }
        Bundle request = new Bundle();
        request.putString("FunctionType", "EventManager");
        request.putString("FunctionEvent", "StockDetail");
        request.putBundle("Config", StartApp.stockConfig("2330"));
        host.doFunctionEvent(request);
        idle(4);

        Fragment screen = host.getSupportFragmentManager().findFragmentByTag("STOCK_DETAIL");
        assertTrue(String.valueOf(screen), screen instanceof StockDetailFrameSingle);
        View decor = host.getWindow().getDecorView();
        // the action bar's name and the header's price, both drawn from the item the reply gave
        assertEquals("示範半導體", ReflectionHelpers.getField(find(decor, com.drateto.widget.SlidingView.class), "textName"));
        com.drateto.widget.DratetoTextView price = decor.findViewById(R.id.quotePrice);
        assertNotNull(price.getStkItem());
        assertEquals("586", price.getStkItem().deal);
        assertTrue(texts(decor), texts(decor).contains("2330|" + new java.text.SimpleDateFormat("MM/dd").format(new java.util.Date()) + " 13:29:59|"));
    }

    /** The intraday chart (RTDiagram) of one stock: quote, then minute chart from the replies. */
    @Test
    public void rtDiagramShowsTheServedChart() throws Exception {
        CommonUtility.getConfigProperties(app).setProperty("RTDIAGRAM_RANGE_CODE", "NCEX");
        CommonUtility.getConfigProperties(app).setProperty("RTDIAGRAM_RANGE_NAME", "分時");
        Bundle args = StartApp.stockConfig("2330");
        com.drateto.function.util.Utility.addCompositeItem(args);
        args.putBoolean("IsCompositeData", true);
        Fragment screen = open(new RTDiagram(), args);
        idle(4);
        // the minute chart's price axis: symmetric around yesterday's close 580, out to the
        // farthest price of the day (high 588, 8 above): 572 .. 588
        com.drateto.widget.DiagramNC chart = find(screen.getView(), com.drateto.widget.DiagramNC.class);
        ReflectionHelpers.callInstanceMethod(chart, "calculateScale");
        assertEquals(588.0, (Double) ReflectionHelpers.callInstanceMethod(chart, "getMaxPrice"), 1e-9);
        assertEquals(572.0, (Double) ReflectionHelpers.callInstanceMethod(chart, "getMinPrice"), 1e-9);
    }

    /** Minute prices (MinutePriceStage3, GETDEALSD): 2330's volume at each traded price (588 620, 586 2100, 585 330, 582 1500, 579 410). */
    @Test
    public void minutePriceListsTheDaysVolumeByPrice() throws Exception {
        Bundle args = StartApp.stockConfig("2330");
        // the quote its composite parent holds
        args.<STKItem>getParcelableArrayList("ItemSet").get(0).yClose = "580";
        args.<STKItem>getParcelableArrayList("ItemSet").get(0).deal = "586";
        com.drateto.function.util.Utility.addCompositeItem(args);
        args.putBoolean("Composite", true); // as BestFiveFrame opens it
        MinutePriceStage3 screen = (MinutePriceStage3) open(new MinutePriceStage3(), args);
        screen.refreshData(); // as its composite parent does
        idle(3);
        String shown = texts(screen.getView());
        // pressure line (most traded above the deal), the deal's line, support line (most traded below)
        assertEquals("壓力|588|張:620|現價|586|張:2,100|支撐|582|張:1,500|", shown);
    }

    /** Minute prices of a market 06 item, whose volume comes in thousands with decimals ("4.96"). */
    @Test
    public void minutePriceOpensForAMarket06Volume() throws Exception {
        Bundle args = StartApp.stockConfig("2330");
        STKItem item = args.<STKItem>getParcelableArrayList("ItemSet").get(0);
        item.yClose = "580";
        item.deal = "586";
        item.marketType = "06";
        item.volume = "4.96";
        com.drateto.function.util.Utility.addCompositeItem(args);
        args.putBoolean("Composite", true);
        MinutePriceStage3 screen = (MinutePriceStage3) open(new MinutePriceStage3(), args);
        screen.refreshData();
        idle(3);
        String shown = texts(screen.getView());
        assertTrue(shown, shown.contains("現價|586|"));
    }

    /** News (FinanceNewsList, GETNEWS) of the stand-in's category TW, and a message (GETMAILDC) opened by its number. */
    @Test
    public void newsListAndMessageShowTheServedTexts() throws Exception {
        Bundle args = new Bundle();
        args.putString("FunctionID", "NEWS_LIST_TW");
        args.putString("FunctionName", "台股新聞");
        Fragment screen = open(new FinanceNewsList(), args);
        idle(3);
        String shown = texts(screen.getView());
        assertTrue(shown, shown.contains("示範海運運價指數走揚") && shown.contains("示範半導體董事會通過配息案"));
        assertTrue(shown, !shown.contains("示範國際股市"));

        args = new Bundle();
        args.putString("Act", "1");
        args.putString("Sn", "M0001");
        screen = open(new PersonalMessageDetail(), args);
        idle(3);
        android.webkit.WebView web = find(screen.getView(), android.webkit.WebView.class);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("成交價 586 已達您設定的 585 元"));
    }

    /** Stock base data (GFQS QS=SpNewCompany) of 2330 and dividends (SPSTKAFTER Q=SpNewDividend) of 2317. */
    @Test
    public void baseDataAndDividendsShowTheServedRows() throws Exception {
        Bundle args = new Bundle();
        args.putString("stkID", "2330");
        Fragment screen = open(new com.drateto.function.nativeAfter.NativeStockBaseData(), args);
        idle(3);
        assertTrue(texts(screen.getView()), texts(screen.getView()).contains("示範半導體股份有限公司"));

        args = new Bundle();
        args.putString("stkID", "2317");
        screen = open(new com.drateto.function.nativeAfter.NativeEveryYearDividend(), args);
        // the stock-info page refreshes the page it shows
        ((com.drateto.function.nativeAfter.NativeAfterBaseFragment) screen).refreshData();
        idle(3);
        String shown = texts(screen.getView());
        assertTrue(shown, shown.contains("2025|") && shown.contains("5.8|") && shown.contains("5.4|"));
    }

    /** The fund query (FondationQueryResult, GFQS Q=AFList): a keyword finds two funds, another none. */
    @Test
    public void fundQueryFindsFundsByKeyword() throws Exception {
        Bundle args = new Bundle();
        args.putInt("QueryType", 1);
        args.putString("QuerySkey", "科技");
        args.putString("PreviousPage", "FondationFrame");
        Fragment screen = open(new com.drateto.function.fondation.FondationQueryResult(), args);
        idle(3);
        String shown = rows(find(screen.getView(), androidx.recyclerview.widget.RecyclerView.class));
        assertEquals("示範科技成長基金|TWD|25.31|12/14|示範科技高息基金|TWD|12.08|12/14|", shown);

        args.putString("QuerySkey", "能源");
        screen = open(new com.drateto.function.fondation.FondationQueryResult(), args);
        idle(3);
        assertEquals("", rows(find(screen.getView(), androidx.recyclerview.widget.RecyclerView.class)));
    }

    /** The domestic fund ranking (GFQS Q=AFRank, its one-month tab) lists the funds by return; a row's tap opens the fund's page (AFData type 1). */
    @Test
    public void fundRankingListsFundsAndOpensAFundsPage() throws Exception {
        Bundle args = new Bundle();
        args.putInt("CountryType", 1);
        Fragment screen = open(new com.drateto.function.fondation.FondationQueryRankResultFrame(), args);
        idle(3);
        texts(screen.getView());
        androidx.recyclerview.widget.RecyclerView list = find(screen.getView(), androidx.recyclerview.widget.RecyclerView.class);
        assertEquals("示範科技成長基金|25.3100|3.42%|12/14|示範科技高息基金|12.0800|1.08%|12/14|", rows(list));

        View row = list.getChildAt(0);
        long now = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 10, row.getY() + 1, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 10, row.getY() + 1, 0));
        idle(3);
        String shown = texts(host.getWindow().getDecorView());
        assertTrue(shown, shown.contains("示範科技成長基金|25.31|▲ 0.31(1.25%)|TWD|日期: 2026/12/14|"));
        // the page's member socket (braum, with no server in this host) is not left to the next test
        NetworkManager.getInstance().removeSocket("braum");
    }

    /** SETGSTKS stores the user's lists; the next SYSLOGIN (a new start, no local serial) gets them back. */
    @Test
    public void watchListsSetAreReturnedByTheNextLogin() throws Exception {
        CommonInfo.uniqueID = "U-SYSLOGIN";
        com.drateto.telegram.utility.FunctionTelegram telegrams = com.drateto.telegram.utility.FunctionTelegram.getInstance();
        com.drateto.network.TelegramData set = ask("S", telegrams.setGSTKS(app, CommonInfo.prodID, "7", "1:2330,2317@name1:長線", ""));
        assertEquals(0, set.peterCode);
        Bundle login = new Bundle();
        login.putString("ID", CommonInfo.uniqueID);
        login.putString("GSN", "");
        login.putString("GSTKS", "");
        Bundle reply = com.drateto.telegram.parser.ParserTelegram.parseSysLogin(app, ask("S", telegrams.getSysLogin(app, login)).content);
        assertEquals("7", reply.getString("SYSGSN"));
        assertEquals("1:2330,2317@name1:長線", reply.getString("GSTKS"));
    }

    /** The HK, US and mainland quote servers (HKQ, USQ, SSQ from the server table) list their market's products. */
    @Test
    public void foreignQuoteServersListTheirMarkets() throws Exception {
        NetworkManager manager = NetworkManager.getInstance();
        Hashtable<String, ArrayList<String>> table = new Hashtable<>();
        for (String name : new String[]{"HKQ", "USQ", "SSQ"}) {
            table.put(name, new ArrayList<>(Arrays.asList("127.0.0.1:" + servers.markets.get(name).getPort())));
        }
        manager.setServerIP(table);
        StringBuilder shown = new StringBuilder();
        for (String[] market : new String[][]{{"HKQ", "09"}, {"USQ", "11"}, {"SSQ", "07"}}) {
            manager.connect(market[0]);
            idle(1);
            byte[] content = ask(market[0], com.drateto.telegram.utility.FunctionTelegram.getInstance().getSTKRange(market[1], 0, 20)).content;
            for (STKItem item : com.drateto.telegram.parser.ParserTelegram.parseSTK(com.drateto.telegram.parser.ParserTelegram.ParserType.QUERY, content).list) {
                shown.append(item.code).append(' ').append(item.deal).append('|');
            }
            manager.removeSocket(market[0]);
        }
        assertTrue(shown.toString(), shown.toString().startsWith("00700.HK 385.4|00005.HK 65.5|AAPL.US 191|MSFT.US 408.5|")
                && shown.toString().contains("|600519.SS 1660|"));
    }

    /** The smart-selection home page over WS (1025 handshake, 1003 setting file), then a group's stocks (1023). */
    @Test
    public void smartSelectionGetsItsGroupsOverWS() throws Exception {
        NetworkManager manager = NetworkManager.getInstance();
        Hashtable<String, ArrayList<String>> table = new Hashtable<>();
        table.put("WS", new ArrayList<>(Arrays.asList("127.0.0.1:" + servers.smart.getPort())));
        manager.setServerIP(table);
        com.drateto.network.RD2Smart.getInstance().setActive(true);
        CommonInfo.uniqueID = "U-WS"; // as the login leaves it
        manager.connect("WS");
        idle(2);
        open(new com.drateto.function.mtksmart.SmartChooseHomePage(), new Bundle());
        idle(2);
        assertTrue(String.valueOf(com.drateto.network.RD2Smart.getInstance().getSettingFileJson()),
                com.drateto.network.RD2Smart.getInstance().getSettingFileJson().contains("\"name\":\"示範強勢股\""));

        com.drateto.network.TelegramData[] reply = new com.drateto.network.TelegramData[1];
        PublishTelegram.getInstance().publishSmartTelegram(com.drateto.telegram.utility.RD2Telegram.getSelectedCustomizeMatch(new int[]{101, 102}, 0, 3), new com.drateto.network.ICallback() {
            @Override
            public void callback(com.drateto.network.TelegramData data) {
                reply[0] = data;
            }

            @Override
            public void callbackTimeout() {
            }
        });
        idle(2);
        com.drateto.variable.object.WSStrategyCustom match = com.drateto.telegram.parser.RD2Parser.parseSelectedCustomizeMatch(reply[0].content);
        assertEquals(2, match.maxPages);
        assertEquals(Arrays.asList("2330", "2603", "2317"), match.stockIdList);
        manager.removeSocket("WS");
    }

    /**
     * The fund server braum (TLS): the funds a member stores (154) come back in the member's list (155); the profit
     * calculator's holdings (156-159) and sales (160-162).
     */
    @Test
    public void braumKeepsTheMembersFundList() throws Exception {
        servers.getServer.trustStandIn();
        NetworkManager manager = NetworkManager.getInstance();
        Hashtable<String, ArrayList<String>> table = new Hashtable<>();
        table.put("braum", new ArrayList<>(Arrays.asList("127.0.0.1:" + servers.braum.getPort())));
        manager.setServerIP(table);
        manager.connect("braum");
        idle(2);
        CommonInfo.mem = "M-1";
        String[] json = new String[2];
        com.drateto.telegram.utility.BraumTelegram.fondationBraumAPI(154, new org.json.JSONObject().put("list", new org.json.JSONArray(Arrays.asList("F0001", "F0003"))),
                "20261215100000", braumReply(json, 0));
        idle(1);
        com.drateto.telegram.utility.BraumTelegram.getFondationList("00000000000000", braumReply(json, 1));
        idle(1);
        assertEquals("{\"code\":\"00000\",\"fsn\":\"20261215100000\"}", json[0]);
        assertEquals("{\"code\":\"00000\",\"fsn\":\"20261215100000\",\"list\":[\"F0001\",\"F0003\"]}", json[1]);

        // the profit calculator: a holding (156) sold in part (160) is realized (161) with its gain, the rest held (157)
        com.drateto.telegram.utility.BraumTelegram.fondationBraumAPI(156, new org.json.JSONObject("{\"fundName\":\"示範科技成長基金\",\"fundID\":\"F0001\","
                + "\"companyName\":\"示範投信\",\"companyID\":\"A01\",\"currency\":\"TWD\",\"buyUnit\":\"100\",\"buyPrice\":\"20\",\"buyFee\":\"30\"}"), braumReply(json, 0));
        idle(1);
        com.drateto.telegram.utility.BraumTelegram.fondationBraumAPI(160, new org.json.JSONObject("{\"idx\":\"1\",\"sellUnit\":\"40\",\"sellPrice\":\"25\",\"sellFee\":\"10\"}"), braumReply(json, 0));
        idle(1);
        com.drateto.telegram.utility.BraumTelegram.fondationBraumAPI(161, new org.json.JSONObject().put("fusn", "00000000000000"), braumReply(json, 0));
        com.drateto.telegram.utility.BraumTelegram.fondationBraumAPI(157, new org.json.JSONObject().put("fusn", "00000000000000"), braumReply(json, 1));
        idle(1);
        com.drateto.function.fondation.dao.RealizedProfitModel.ItemDTO sale = new com.google.gson.Gson().fromJson(json[0], com.drateto.function.fondation.dao.RealizedProfitModel.class).getItem().get(0);
        // 40 * 25 - 10 - 40 * 20 - 30 * 40 / 100 = 178; 178 * 100 / (1000 - 178)
        assertEquals("示範科技成長基金 40 178.00 21.65", sale.getFundName() + " " + sale.getSellUnit() + " " + sale.getGainLost() + " " + sale.getReward());
        assertEquals("60", new org.json.JSONObject(json[1]).getJSONArray("item").getJSONObject(0).getString("buyUnit"));
        com.drateto.telegram.utility.BraumTelegram.fondationBraumAPI(162, new org.json.JSONObject().put("delList", new org.json.JSONArray().put(sale.getIdx())), braumReply(json, 0));
        idle(1);
        com.drateto.telegram.utility.BraumTelegram.fondationBraumAPI(161, new org.json.JSONObject().put("fusn", "00000000000000"), braumReply(json, 0));
        idle(1);
        assertEquals(0, new org.json.JSONObject(json[0]).getJSONArray("item").length());
        manager.removeSocket("braum");
    }

    /** The profit calculator opens with a stored sale whose sell fee was left empty (the field last in its record). */
    @Test
    public void fundCalculatorOpensWithASaleWithoutSellFee() throws Exception {
        com.drateto.finance.sqlite.util.SharePreferenceManager preference = new com.drateto.finance.sqlite.util.SharePreferenceManager(app);
        preference.loadPreference();
        preference.putString("RealizedProfitList", "20,21.65,30,示範投信,2026/12/01,25,100,F0001,A01,40,178.00,TWD,2026/12/14,1,示範科技成長基金,");
        Fragment screen = open(new com.drateto.function.fondation.FondationRealizedProfitCalculatorManager(), new Bundle());
        idle(1);
        screen.getView().findViewById(R.id.right_bt).performClick();
        idle(1);
        String shown = texts(screen.getView());
        assertTrue(shown, shown.contains("示範科技成長基金"));
        NetworkManager.getInstance().removeSocket("braum");
    }

    /** An update of the investment-trust chart with an empty day counts that day as 0, as its first load does. */
    @Test
    public void investmentDealUpdateWithAnEmptyDayCountsItAsZero() {
        com.drateto.finance.chart.data.AfterData data = new com.drateto.finance.chart.data.AfterData(
                com.drateto.finance.chart.data.Frequency.Day, "2330", 1);
        data.add(20261201L, new String[] {"", "120"});
        data.add(20261202L, new String[] {"", ""});
        data.add(20261203L, new String[] {"", "-30"});
        com.drateto.finance.chart.after.InvestmentDeal deal = new com.drateto.finance.chart.after.InvestmentDeal();
        deal.onDataChange(data, 0);
        double[][] value = ReflectionHelpers.getField(deal, "value");
        assertEquals(0, value[1][0], 0);
        assertEquals(-30, value[2][0], 0);
        assertEquals(120, (double) ReflectionHelpers.getField(deal, "max"), 0);
        assertEquals(-30, (double) ReflectionHelpers.getField(deal, "min"), 0);
    }

    private static com.drateto.network.ICallback braumReply(String[] json, int index) {
        return new com.drateto.network.ICallback() {
            @Override
            public void callback(com.drateto.network.TelegramData data) {
                json[index] = data.json;
            }

            @Override
            public void callbackTimeout() {
            }
        };
    }

    /** Sends a query through PublishTelegram and waits for its reply. */
    private static com.drateto.network.TelegramData ask(String server, String telegram) throws Exception {
        com.drateto.network.TelegramData[] reply = new com.drateto.network.TelegramData[1];
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        PublishTelegram.getInstance().send(server, telegram, new com.drateto.network.ICallback() {
            @Override
            public void callback(com.drateto.network.TelegramData data) {
                reply[0] = data;
                done.countDown();
            }

            @Override
            public void callbackTimeout() {
                done.countDown();
            }
        });
        for (int i = 0; i < 100 && done.getCount() > 0; i++) {
            idle(0);
            done.await(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        assertNotNull(telegram, reply[0]);
        return reply[0];
    }

    // ------------------------------------------------------------------ host

    private Fragment open(Fragment fragment, Bundle args) {
        fragment.setArguments(args);
        host.getSupportFragmentManager().beginTransaction()
                .replace(com.drateto.mls.R.id.content_frame, fragment).commitNow();
        return fragment;
    }

    private static void idle(long seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static String rowText(GridView grid, int position) {
        View row = grid.getAdapter().getView(position, null, grid);
        return ((TextView) row.findViewById(R.id.item)).getText().toString();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of a list's rows, each bound by the list's own adapter. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String rows(androidx.recyclerview.widget.RecyclerView list) {
        StringBuilder out = new StringBuilder();
        androidx.recyclerview.widget.RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            androidx.recyclerview.widget.RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder, i);
            collect(holder.itemView, out);
        }
        return out.toString();
    }

    private static String texts(View view) {
        // lists (RecyclerView) bind their rows in a layout pass
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}

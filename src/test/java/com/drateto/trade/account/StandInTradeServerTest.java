package com.drateto.trade.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramData;
import com.drateto.securities.accounts.AccountHelper;
import com.drateto.securities.accounts.AccountsImageHelper;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.stubs.server.PeterFrame;
import com.drateto.stubs.server.StandInServers;
import com.drateto.telegram.publish.PublishTelegram;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The app's trade telegrams (TPTelegram) sent to the stand-in trade server "p" (stubs/server) and
 * its replies read by TPParse: login from data/accounts.txt, a refused password, a stock order that
 * fills at the stand-in's last price, its reports pushed, and the order query its login menu offers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StandInTradeServerTest {

    private StandInServers servers;
    private NetworkManager manager;
    private final BlockingQueue<Hashtable<String, String>> pushes = new LinkedBlockingQueue<>();

    @Before
    public void connect() throws Exception {
        servers = StandInServers.start(0, 0, 0, 0);
        manager = NetworkManager.getInstance();
        manager.removeAllSocket();
        manager.setup(RuntimeEnvironment.getApplication());
        Hashtable<String, ArrayList<String>> table = new Hashtable<>();
        table.put("p", new ArrayList<>(Arrays.asList("127.0.0.1:" + servers.trade.getPort())));
        manager.setServerIP(table);
        manager.setReceiver(pushes::add);
        BlockingQueue<Integer> status = new LinkedBlockingQueue<>();
        manager.appendNetworkListener("StandInTradeServerTest", s -> {
            if (s.serverName.equals("p")) status.add(s.status);
        });
        manager.connect("p");
        Integer s;
        do {
            s = status.poll(10, TimeUnit.SECONDS);
        } while (s != null && s != 0);
        assertNotNull("p did not connect", s);
    }

    @After
    public void disconnect() {
        manager.removeNetworkListener("StandInTradeServerTest");
        manager.removeAllSocket();
        servers.stop();
    }

    private AccountsObject send(String telegram) throws InterruptedException {
        BlockingQueue<TelegramData> replies = new LinkedBlockingQueue<>();
        int no = PublishTelegram.getInstance().send("p", "TP_SERVER", "MLS", telegram, new ICallback() {
            @Override
            public void callback(TelegramData telegramData) {
                replies.add(telegramData);
            }

            @Override
            public void callbackTimeout() {
            }
        });
        assertTrue("package number " + no, no > 0);
        TelegramData reply = replies.poll(10, TimeUnit.SECONDS);
        assertNotNull("no reply to " + telegram, reply);
        TPTelegramData tp = TPParse.parseTelegram(RuntimeEnvironment.getApplication(), reply);
        assertTrue(tp.message, tp.isSuccess());
        return (AccountsObject) tp.tp;
    }

    private static String login(String pwd) {
        return TPTelegram.login("A123456789", "", "", pwd, "0", "", "", "", "SN", "IMEI", 0, "MLS", "", "", "");
    }

    @Test
    public void loginOrderReportsAndOrderQuery() throws Exception {
        AccountsObject refused = send(login("0000"));
        assertEquals("2", refused.getCODE());
        assertEquals("密碼錯誤", refused.getMSG());

        AccountsObject login = send(login("1234"));
        assertEquals("0", login.getCODE());
        assertEquals("示範用戶", login.getValue("NAME"));
        String[][] accounts = login.getAccountsFuncList("ACLIST");
        assertEquals(5, accounts.length);
        assertEquals("0012345", accounts[0][2]);
        // the login reply carries the account menu: it became the session's accounts page
        assertEquals(3, UserGroup.getInstance().getACO().getTLIST().length);

        UserInfo user = new UserInfo();
        user.setID("A123456789");
        user.setPWD("1234");
        user.setKEY(login.getValue("KEY"));
        UserDetailInfo account = new UserDetailInfo();
        account.setTYPE(accounts[0][0]);
        account.setBID(accounts[0][1]);
        account.setAC(accounts[0][2]);
        user.addUserDetailInfo(account);
        user.initialAccount();
        TradeInfo order = new TradeInfo();
        order.setStockID("2330");
        order.setBS("B");
        order.setPrice("700");
        order.setVol("1");
        // 700 is above 2330's up limit (580 + 10% = 638)
        assertEquals("16", send(TPTelegram.doTradeNew(user, order, "SN", "IMEI", 0, "G:MLS")).getCODE());

        order.setPrice("587");
        AccountsObject placed = send(TPTelegram.doTradeNew(user, order, "SN", "IMEI", 0, "G:MLS"));
        assertEquals(placed.getMSG(), "0", placed.getCODE());
        String orderNo = placed.getValue("ORDERNO");
        // 1 lot at 587 (cash 1,000,000; 2 lots would be refused): it crosses the last price 586, so an
        // order report, then a deal report
        assertTrue(pushes.poll(10, TimeUnit.SECONDS).get("MSG").contains("TYPE=ORDER|>"));
        String deal = pushes.poll(10, TimeUnit.SECONDS).get("MSG");
        assertTrue(deal, deal.contains("TYPE=DEAL|>") && deal.contains("DEALPRICE=586|>") && deal.contains("BOOKNO=" + orderNo));

        // the order query of the menu, filled with the chosen account as the app does, lists the order
        String query = UserGroup.getInstance().getACO().getTLIST()[0][2].replace("[BID]", "9A95").replace("[AC]", "0012345");
        AccountsObject orders = send(query);
        assertEquals("委託查詢", orders.getCAP());
        String html = orders.getHTML();
        assertTrue(html, html.contains("<td>" + orderNo + "</td>") && html.contains("<td>2330</td><td>買</td><td>587</td><td>1</td><td>1</td><td>586</td>"));

        // a signed order and a certificate request as the stand-in reads them: the Base64 signature and
        // request keep their '=' padding, the signed text its '=' signs
        order.setSignCA("c2lnbg==");
        order.setRawData("TYPE=S|PID=MLS");
        Map<String, String> signed = PeterFrame.fields(TPTelegram.doTradeNew(user, order, "SN", "IMEI", 0, "G:MLS"));
        assertEquals("c2lnbg==", signed.get("SIGN"));
        assertEquals("TYPE=S|PID=MLS", signed.get("RAWDATA"));
        assertEquals("Y3NyMQ==", PeterFrame.fields(TPTelegram.FSCACHK("A123456789", user.getKEY(), "Y3NyMQ==", "01AB",
                "A123456789", "20271231", "SN", "IMEI", 0)).get("CSR"));
    }

    @Test
    public void theFundTabsRowsAreItsILISTItems() {
        // the accounts pages fill the 基金 tab from ILIST; its rows are read back by the tab's menu type
        AccountsObject aco = new AccountsObject();
        aco.put("ILIST", "基金申購,W8201,|>FUN=W8201|>;基金查詢,W8202,|>FUN=W8202|>");
        assertEquals("W8202", aco.getAccountMenuHelper().findMenuItems(AccountHelper.getMenuType("基金")).get(1).itemCommandCode);
    }

    @Test
    public void theFundTabListsTheIconsOfItsILISTItems() {
        AccountsObject aco = new AccountsObject();
        aco.put("ILIST", "基金申購,W8201,|>FUN=W8201|>");
        UserGroup.getInstance().setACO(aco);
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        SharePreferenceManager tab = new SharePreferenceManager(activity);
        tab.loadPreference("thi", 0);
        tab.putString("thi", "基金");
        java.util.Properties icons = new java.util.Properties();
        icons.setProperty("W8201", "fund_buy");
        assertEquals(Arrays.asList("fund_buy.png", "t_default_n.png"), AccountsImageHelper.getAccountsMapingFileNameByTabPreference(activity, icons, false));
    }
}

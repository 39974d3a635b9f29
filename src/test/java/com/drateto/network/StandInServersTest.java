package com.drateto.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.drateto.loginflow.GetServerBackData;
import com.drateto.stubs.server.StandInServers;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.STKItemArray;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.Chart2Data;
import com.drateto.variable.object.STKItem;

import java.nio.charset.StandardCharsets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The app's network code against the stand-in servers (stubs/server) on loopback: GetServer over
 * HTTPS gives the socket table, the quote server "S" answers GETSTK with the quote it computes from
 * its data files (stubs/server/data/stocks.txt, ticks.txt, days.txt), and the push server "P" pushes the
 * quote of a registered code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StandInServersTest {

    private StandInServers servers;
    private NetworkManager manager;

    @Before
    public void startServers() throws Exception {
        servers = StandInServers.start(0, 0, 0, 0);
        servers.getServer.trustStandIn();
        manager = NetworkManager.getInstance();
        manager.removeAllSocket();
        manager.setup(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServers() {
        manager.removeNetworkListener("StandInServersTestS");
        manager.removeNetworkListener("StandInServersTestP");
        manager.removeAllSocket();
        servers.stop();
    }

    /** GetServer as FlowManager asks it (https://<stored host>/M/s2.asp?p=...), read by GetServerBackData. */
    private Hashtable<String, ArrayList<String>> getServerTable() throws Exception {
        BlockingQueue<String> bodies = new LinkedBlockingQueue<>();
        DratetoHttpParams params = new DratetoHttpParams();
        params.url = "https://" + servers.getServerHost() + "/M/s2.asp?p=MLS&h=test&u=ANDROID&s=1";
        params.connectTimeout = 10000;
        params.callback = new IHttpCallback() {
            @Override
            public void callback(HttpData data) {
                bodies.add(data.data);
            }

            @Override
            public void exception(int code, String message) {
                bodies.add("ERROR " + code + " " + message);
            }
        };
        new DratetoOkHttpGet(params).run();
        GetServerBackData backData = new GetServerBackData();
        String body = bodies.poll(10, TimeUnit.SECONDS);
        assertTrue(body, backData.parseData(null, body));
        return backData.getServerIP();
    }

    private void connect(String server) throws InterruptedException {
        BlockingQueue<Integer> status = new LinkedBlockingQueue<>();
        manager.appendNetworkListener("StandInServersTest" + server, s -> {
            if (s.serverName.equals(server)) status.add(s.status);
        });
        manager.connect(server);
        Integer s;
        do {
            s = status.poll(10, TimeUnit.SECONDS);
        } while (s != null && s != 0);
        assertNotNull(server + " did not connect", s);
    }

    /** A query on "S" through PublishTelegram; the reply as the callback gets it. */
    private static TelegramData query(String telegram) throws InterruptedException {
        BlockingQueue<TelegramData> replies = new LinkedBlockingQueue<>();
        int packageNo = PublishTelegram.getInstance().send("S", telegram, new ICallback() {
            @Override
            public void callback(TelegramData telegramData) {
                replies.add(telegramData);
            }

            @Override
            public void callbackTimeout() {
            }
        });
        assertTrue("package number " + packageNo, packageNo > 0);
        TelegramData reply = replies.poll(10, TimeUnit.SECONDS);
        assertNotNull("no reply to " + telegram, reply);
        assertTrue(reply.message, reply.isSuccess());
        return reply;
    }

    @Test
    public void quoteAndPushComputedByTheStandInReachTheApp() throws Exception {
        Hashtable<String, ArrayList<String>> table = getServerTable();
        assertEquals("127.0.0.1:" + servers.quote.getPort(), table.get("S").get(0));
        manager.setServerIP(table);
        connect("S");

        TelegramData reply = query(FunctionTelegram.getInstance().getSTK("2330,9999"));
        STKItemArray items = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, reply.content);
        assertEquals(2, items.count);
        // 2330: yesterday 580, trades 582, 588, 579, 585, 586 (lots 1500+620+410+330+2100)
        STKItem stk = items.list.get(0);
        assertEquals("2330", stk.code);
        assertEquals("示範半導體", stk.name);
        assertNull(stk.error);
        assertEquals("586", stk.deal);
        assertEquals("582", stk.open);
        assertEquals("588", stk.hi);
        assertEquals("579", stk.low);
        assertEquals("4960", stk.volume);
        assertEquals("+", stk.upDnFlag);
        assertEquals("6", stk.upDnPrice);
        assertEquals("1.03", stk.range);
        assertEquals("638", stk.upPrice);
        assertEquals("522", stk.downPrice);
        assertEquals(5, stk.tick.size());
        assertEquals("13:29:59", stk.tick.get(4)[0]);
        // a code the stand-in does not hold
        assertEquals("9999", items.list.get(1).code);
        assertNotNull(items.list.get(1).error);

        // day bars: two days of history and today's bar from the trades
        Chart2Data chart = ParserTelegram.parseChart2(stk, new String(
                query(FunctionTelegram.getInstance().getChart2("2330", "01", "D", "0", "3", "", false)).content, StandardCharsets.UTF_8));
        assertEquals(Arrays.asList(572.0, 580.0, 586.0), chart.close);
        assertEquals(588.0, chart.maxPrice, 0);

        // push: registering 2603 on "P" brings its quote (at the up limit: flag "*")
        BlockingQueue<STKItem> pushes = new LinkedBlockingQueue<>();
        IObserver observer = new IObserver() {
            @Override
            public void pushMessage(String serverName, String message) {
            }

            @Override
            public void pushAlarm(String serverName, String idCode, byte[] data) {
                pushes.add(ParserTelegram.parseSTK(ParserTelegram.ParserType.PUSH, data).list.get(0));
            }
        };
        manager.addObserver(observer);
        try {
            connect("P");
            PublishTelegram.getInstance().register("P", "2603");
            STKItem pushed = pushes.poll(10, TimeUnit.SECONDS);
            assertNotNull("no push", pushed);
            assertEquals("2603", pushed.code);
            assertEquals("54.7", pushed.deal);
            assertEquals("*", pushed.upDnFlag);
            assertEquals("54.7", pushed.pushFlag.get("upPrice"));
        } finally {
            manager.removeObserver(observer);
        }
    }
}

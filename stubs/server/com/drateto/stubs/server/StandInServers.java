// Stand-in for the outside servers the app talks to (see stubs/server/README.txt): GetServer
// over HTTPS, the quote query socket "S", the quote push socket "P", the trade socket "p", the
// overseas-futures and HK/US/CN quote and push sockets (E/e, HKQ/HKP, USQ/USP, SSQ/SSP, any free
// port), the smart-selection server WS (RD2SmartServer), the fund server braum (BraumServer, TLS), the
// behaviour-log and crash-report collectors (HTTP), the widget's quote web service (HTTPS) and the e-vote service (HTTPS),
// all on loopback. Ports come from arguments (getserver S P p) or the system properties standin.getserver,
// standin.S, standin.P, standin.p; the widget's from standin.widget, the e-vote's from standin.evote (0 or
// absent: any free port); data from standin.data (default stubs/server/data).
// Run: java -cp <test classes> com.drateto.stubs.server.StandInServers [ports].
package com.drateto.stubs.server;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class StandInServers {
    public StockBook book;
    public QuoteServer quote;
    public PushServer push;
    public TradeServer trade;
    public GetServerHttps getServer;
    public WidgetQuoteServer widget;
    public EVoteServer evote;
    /** The other quote servers (E, HKQ, USQ, SSQ) and push servers (e, HKP, USP, SSP) by name. */
    public final Map<String, PeterServer> markets = new LinkedHashMap<String, PeterServer>();
    public BehaviorCollector behavior;
    /** The crash-report collector (the app's setting "<prodID>_EXCEPTION_URL"). */
    public BehaviorCollector exception;
    public QacServer qac;
    public RD2SmartServer smart;
    public BraumServer braum;

    public static File dataDir() {
        return new File(System.getProperty("standin.data", "stubs" + File.separator + "server" + File.separator + "data"));
    }

    static int port(String[] args, int index, String property) {
        if (args != null && args.length > index) return Integer.parseInt(args[index]);
        return Integer.getInteger(property, 0);
    }

    /** Starts all servers; ports: getserver, S, P, p (0: any free port). */
    public static StandInServers start(int getServerPort, int quotePort, int pushPort, int tradePort) throws Exception {
        StandInServers s = new StandInServers();
        File data = dataDir();
        s.book = new StockBook(data);
        s.quote = new QuoteServer(s.book, new File(data, "files"),
                new File(System.getProperty("standin.assets", "src" + File.separator + "main" + File.separator + "assets")));
        s.push = new PushServer(s.book);
        s.trade = new TradeServer(s.book, data);
        Map<String, Integer> table = new LinkedHashMap<String, Integer>();
        table.put("S", s.quote.start(quotePort));
        table.put("P", s.push.start(pushPort));
        table.put("p", s.trade.start(tradePort));
        for (String[] pair : new String[][]{{"E", "e"}, {"HKQ", "HKP"}, {"USQ", "USP"}, {"SSQ", "SSP"}}) {
            s.markets.put(pair[0], new QuoteServer(pair[0], s.quote));
            s.markets.put(pair[1], new PushServer(pair[1], s.book));
            table.put(pair[0], s.markets.get(pair[0]).start(0));
            table.put(pair[1], s.markets.get(pair[1]).start(0));
        }
        s.smart = new RD2SmartServer(new File(data, "smart.json"));
        table.put("WS", s.smart.start(0));
        s.behavior = new BehaviorCollector();
        s.behavior.start(0);
        s.getServer = new GetServerHttps(table);
        s.getServer.lines.put("BEHAVIOR", s.behavior.getUrl());
        s.exception = new BehaviorCollector("EXCEPTION", "/exception");
        s.exception.start(0);
        s.qac = new QacServer();
        s.qac.start(0);
        s.getServer.lines.put("QAC", s.qac.getUrl());
        s.braum = new BraumServer();
        s.getServer.start(getServerPort);
        // the fund server over TLS with the same certificate; its address also turns MTF_ENABLE on (MTF)
        table.put("braum", s.braum.start(s.getServer.getKeyStore(), 0));
        s.getServer.lines.put("MTF", "127.0.0.1:" + s.braum.getPort());
        s.widget = new WidgetQuoteServer(s.book, s.getServer.getKeyStore());
        s.widget.start(Integer.getInteger("standin.widget", 0));
        s.evote = new EVoteServer(data, s.getServer.getKeyStore());
        s.evote.start(Integer.getInteger("standin.evote", 0));
        return s;
    }

    /** "127.0.0.1:port" of the GetServer host, the value the app's stored GetServer host takes. */
    public String getServerHost() {
        return "127.0.0.1:" + getServer.getPort();
    }

    public void stop() {
        getServer.stop();
        quote.stop();
        push.stop();
        trade.stop();
        widget.stop();
        evote.stop();
        for (PeterServer m : markets.values()) m.stop();
        behavior.stop();
        exception.stop();
        qac.stop();
        smart.stop();
        braum.stop();
    }

    public static void main(String[] args) throws Exception {
        StandInServers s = start(port(args, 0, "standin.getserver"), port(args, 1, "standin.S"),
                port(args, 2, "standin.P"), port(args, 3, "standin.p"));
        System.out.println("GetServer https://" + s.getServerHost() + "/M/s2.asp");
        System.out.println("S 127.0.0.1:" + s.quote.getPort());
        System.out.println("P 127.0.0.1:" + s.push.getPort());
        System.out.println("p 127.0.0.1:" + s.trade.getPort());
        System.out.println("widget " + s.widget.getHost());
        System.out.println("evote " + s.evote.getHost());
        for (Map.Entry<String, PeterServer> m : s.markets.entrySet()) System.out.println(m.getKey() + " 127.0.0.1:" + m.getValue().getPort());
        System.out.println("BEHAVIOR " + s.behavior.getUrl());
        System.out.println("EXCEPTION " + s.exception.getUrl());
        System.out.println("QAC " + s.qac.getUrl());
        System.out.println("WS 127.0.0.1:" + s.smart.getPort());
        System.out.println("braum 127.0.0.1:" + s.braum.getPort() + " (TLS)");
        System.out.println("certificate (trust store, password " + GetServerHttps.PASSWORD + "): " + s.getServer.getKeyStore());
        Thread.currentThread().join();
    }
}

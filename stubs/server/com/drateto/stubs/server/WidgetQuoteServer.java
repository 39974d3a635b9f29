// Stand-in for the home-screen widget's quote web service (appwidget/StkQuoteUpdater asks
// <host>/SpStks_mtk?stks=<codes>&fields=<fields>... for the quote and <host>/AAstrends?cmd=<code>,<n>;...
// for the intraday line, <host> being a base address of its host list StockAppInfo.IPInfo; the quote
// only with the signing parameters timestamp, product, SN and their signature SDX the app adds): an HTTPS
// server on loopback that computes its JSON answers from the stand-in's data (StockBook): the quote
// fields asked for of each code as WidgetSTKData reads them, and the day's minute line as
// StkQuoteUpdater.SmallNCdataParser reads it. Codes it does not hold are left out and the reply's rc is
// "404" (not found). It uses the GetServer's certificate, so GetServerHttps.trustStandIn() covers it.
package com.drateto.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class WidgetQuoteServer {
    /** The stock markets' session (HHmm), the one the stand-in's products trade in. */
    static final String OPEN = "0900", CLOSE = "1330";

    private final StockBook book;
    private final File keyStore;
    private HttpsServer server;

    public WidgetQuoteServer(StockBook book, File keyStore) {
        this.book = book;
        this.keyStore = keyStore;
    }

    public int start(int port) throws Exception {
        server = GetServerHttps.httpsServer(keyStore, port, this::handle);
        return getPort();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The base address an entry of the widget's host list (StockAppInfo.IPInfo) takes. */
    public String getHost() {
        return "https://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        PeterServer.log("widget", ex.getRequestURI().toString());
        Map<String, String> q = GetServerHttps.query(ex.getRequestURI().getRawQuery());
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        int status = 200;
        String body;
        if (path.endsWith("/SpStks_mtk") && !signed(q)) {
            // the quote is for a signed request only (DratetoAppWidgetTelegram.addAuthorizedParam)
            status = 401;
            body = "unauthorized\n";
        } else if (path.endsWith("/SpStks_mtk")) {
            body = quotes(q.getOrDefault("stks", "").split(","), q.getOrDefault("fields", "").split(","), today);
        } else if (path.endsWith("/AAstrends")) {
            body = trends(q.getOrDefault("cmd", ""), today);
        } else {
            status = 404;
            body = "not found\n";
        }
        GetServerHttps.reply(ex, status, status == 200 ? "application/json; charset=utf-8" : "text/plain; charset=utf-8", body);
    }

    /**
     * SDX is timestamp + product + SN under the timestamp's minutes and seconds + "MTco", as the app
     * signs it with its library (stubs/native, DratetoJni.a), in hex without the first byte.
     */
    static boolean signed(Map<String, String> q) {
        String time = q.getOrDefault("timestamp", "");
        if (time.length() < 14 || !q.containsKey("product") || !q.containsKey("SN")) {
            return false;
        }
        System.loadLibrary("drateto-1");
        byte[] sign = com.drateto.jni.DratetoJni.a(time + q.get("product") + q.get("SN"), time.substring(10, 14) + "MTco");
        return HexFormat.of().formatHex(sign, 1, sign.length).equalsIgnoreCase(q.getOrDefault("SDX", ""));
    }

    static String json(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String plain(BigDecimal d) {
        return d.stripTrailingZeros().toPlainString();
    }

    private static String signed(BigDecimal d) {
        return (d.signum() > 0 ? "+" : "") + plain(d);
    }

    /** The quote fields of a product: name, market id, prices, change, session and trade date. */
    static Map<String, String> values(StockBook.Stock s, String today) {
        Map<String, String> v = new LinkedHashMap<String, String>();
        v.put("n", s.name);
        v.put("mid", String.valueOf(Integer.parseInt(s.marketType)));
        v.put("yp", plain(s.yClose));
        v.put("up", plain(StockBook.upLimit(s.yClose)));
        v.put("dn", plain(StockBook.downLimit(s.yClose)));
        v.put("hr", "1");
        v.put("th", "1" + OPEN + "-1" + CLOSE);
        v.put("td", today);
        if (!s.ticks.isEmpty()) {
            BigDecimal open = s.ticks.get(0).price, hi = open, low = open;
            long volume = 0;
            for (StockBook.Tick t : s.ticks) {
                hi = hi.max(t.price);
                low = low.min(t.price);
                volume += t.volume;
            }
            BigDecimal last = s.ticks.get(s.ticks.size() - 1).price, change = last.subtract(s.yClose);
            v.put("p", plain(last));
            v.put("o", plain(open));
            v.put("h", plain(hi));
            v.put("l", plain(low));
            v.put("v", String.valueOf(volume));
            v.put("chg", signed(change));
            v.put("chgp", signed(change.multiply(new BigDecimal(100)).divide(s.yClose, 2, RoundingMode.HALF_UP)) + "%");
        }
        return v;
    }

    /** {"rc","time":"MM/dd HH:mm" (of the last trade),"stk":[{"sid",<fields asked for>},..]}. */
    String quotes(String[] codes, String[] fields, String today) {
        String rc = "000";
        String time = null;
        StringBuilder stks = new StringBuilder();
        for (String code : codes) {
            StockBook.Stock s = book.get(code.trim());
            if (s == null) {
                rc = "404";
                continue;
            }
            if (time == null && !s.ticks.isEmpty()) {
                String t = s.ticks.get(s.ticks.size() - 1).time;
                time = today.substring(4, 6) + "/" + today.substring(6, 8) + " " + t.substring(0, 2) + ":" + t.substring(2, 4);
            }
            Map<String, String> v = values(s, today);
            StringBuilder item = new StringBuilder("{\"sid\":").append(json(s.code));
            for (String f : fields) {
                if (v.containsKey(f)) item.append(',').append(json(f)).append(':').append(json(v.get(f)));
            }
            stks.append(stks.length() > 0 ? "," : "").append(item).append('}');
        }
        if (time == null) time = new SimpleDateFormat("MM/dd HH:mm", Locale.US).format(new Date());
        return "{\"rc\":" + json(rc) + ",\"time\":" + json(time) + ",\"stk\":[" + stks + "]}";
    }

    /**
     * {"root":{"rc","stks":[{"stk","st","tt","type","h","l","c","tick":[{"t","c"},..]},..]}}: for each
     * "code,n;" of cmd the day's minute line after minute n (t = minutes since the open + 1, c = the
     * minute's last price), the session, high, low and previous close.
     */
    String trends(String cmd, String today) {
        String rc = "000";
        StringBuilder stks = new StringBuilder();
        for (String entry : cmd.split(";")) {
            if (entry.trim().length() == 0) continue;
            String[] f = entry.split(",");
            StockBook.Stock s = book.get(f[0].trim());
            if (s == null) {
                rc = "404";
                continue;
            }
            int after = f.length > 1 ? Integer.parseInt(f[1].trim()) : 0;
            int openMinutes = Integer.parseInt(OPEN.substring(0, 2)) * 60 + Integer.parseInt(OPEN.substring(2));
            Map<Integer, BigDecimal> closes = new LinkedHashMap<Integer, BigDecimal>();
            BigDecimal hi = null, low = null;
            for (StockBook.Tick t : s.ticks) {
                int minute = Integer.parseInt(t.time.substring(0, 2)) * 60 + Integer.parseInt(t.time.substring(2, 4)) - openMinutes + 1;
                if (minute > after) closes.put(minute, t.price);
                hi = hi == null ? t.price : hi.max(t.price);
                low = low == null ? t.price : low.min(t.price);
            }
            StringBuilder ticks = new StringBuilder();
            for (Map.Entry<Integer, BigDecimal> e : closes.entrySet()) {
                ticks.append(ticks.length() > 0 ? "," : "").append("{\"t\":").append(e.getKey()).append(",\"c\":").append(json(plain(e.getValue()))).append('}');
            }
            stks.append(stks.length() > 0 ? "," : "").append("{\"stk\":").append(json(s.code)).append(",\"st\":").append(json(today))
                    .append(",\"tt\":").append(json(OPEN + CLOSE)).append(",\"type\":").append(Integer.parseInt(s.marketType))
                    .append(hi == null ? "" : ",\"h\":" + json(plain(hi)) + ",\"l\":" + json(plain(low)))
                    .append(",\"c\":").append(json(plain(s.yClose))).append(",\"tick\":[").append(ticks).append("]}");
        }
        return "{\"root\":{\"rc\":" + json(rc) + ",\"stks\":[" + stks + "]}}";
    }
}

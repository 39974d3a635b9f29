// Stand-in for the app's trade (broker) server "p" (TP_SERVER): logs users in from data/accounts.txt
// (W7003, a wrong password is refused), takes stock orders (W1101: account, stock, price and quantity
// checked, kept with a number, filled at once at the stand-in's last price when the limit crosses it),
// answers the account queries its login menu (LIST, the accounts page; also TLIST) offers (W8101 orders, W8102 inventory, W8103
// balance) and the certificate checks (TWCACHK/FSCACHK/CHCACHK: no certificate), and pushes the order
// and deal reports (type 107, ActiveMessage fields) to the connection of the order and to connections
// that subscribed the account. Replies are "KEY=VALUE" lines (CRLF) as securities.tpparser.BaseTPParser reads.
// Speed-order requests come wrapped in WTMSG ("FUN=WTMSG;...;MSG=|>FUN=S3085|>..."): S3085 (the stock's open
// orders of the account and each side's totals) and S2001 (delete an open order) are answered under their own
// FUN as JSON {FUN, SNO, RETCODE, ERRMSG, COUNT, TKEYS, TROWS, KEYS, ROWS} (securities.tpparser.speedorder).
package com.drateto.stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TradeServer extends PeterServer {

    static class Account {
        String id, password, name, type, bid, ac;
        BigDecimal cash;
        final Map<String, Long> holdings = new LinkedHashMap<String, Long>();
    }

    static class Order {
        String no, time, bid, ac, stock, bs, price;
        long lots;
        long dealLots;
        BigDecimal dealPrice;
        boolean cancelled;
    }

    private final StockBook book;
    private final List<Account> accounts = new ArrayList<Account>();
    private final List<Order> orders = new ArrayList<Order>();
    /** session key to user ID */
    private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
    private int orderSeq = 0;

    public TradeServer(StockBook book, File dataDir) throws IOException {
        super("p");
        this.book = book;
        for (String line : StockBook.lines(new File(dataDir, "accounts.txt"))) {
            String[] f = line.split(";", -1);
            Account a = new Account();
            a.id = f[0].trim();
            a.password = f[1];
            a.name = f[2].trim();
            a.type = f[3].trim();
            a.bid = f[4].trim();
            a.ac = f[5].trim();
            a.cash = new BigDecimal(f[6].trim());
            if (f.length > 7) {
                for (String h : f[7].split(",")) {
                    int i = h.indexOf(':');
                    if (i > 0) a.holdings.put(h.substring(0, i).trim(), Long.parseLong(h.substring(i + 1).trim()));
                }
            }
            accounts.add(a);
        }
    }

    private List<Account> accountsOf(String id) {
        List<Account> list = new ArrayList<Account>();
        for (Account a : accounts) if (a.id.equalsIgnoreCase(id)) list.add(a);
        return list;
    }

    private Account account(String id, String bid, String ac) {
        for (Account a : accountsOf(id)) if (a.bid.equals(bid) && a.ac.equals(ac)) return a;
        return null;
    }

    @Override
    protected void handle(Connection c, PeterFrame frame) throws IOException {
        String text = frame.requestText();
        if (frame.messageType != PeterFrame.QUERY) {
            // account subscription "PID=<prodID>;SUB=<accounts>;"
            Map<String, String> f = PeterFrame.fields(text);
            if (f.containsKey("SUB")) {
                for (String s : f.get("SUB").split(",")) if (s.trim().length() > 0) c.registered.add(s.trim());
            }
            return;
        }
        // a WTMSG request carries the speed-order telegram after MSG=
        int m = text.startsWith("FUN=WTMSG;") ? text.indexOf("MSG=") : -1;
        Map<String, String> f = PeterFrame.fields(m < 0 ? text : text.substring(m + 4));
        String fun = f.getOrDefault("FUN", "");
        String prodID = frame.requestType();
        String reply;
        synchronized (this) {
            switch (fun) {
                case "W7003":
                    reply = login(c, f);
                    break;
                case "W1101":
                    reply = order(c, prodID, f);
                    break;
                case "W8101":
                case "W8102":
                case "W8103":
                    reply = query(fun, f);
                    break;
                case "S3085":
                case "S2001":
                    reply = speedOrder(fun, f);
                    break;
                case "TWCACHK":
                case "FSCACHK":
                case "CHCACHK":
                    reply = lines("CODE", "0", "CACODE", "100", "CAMSG", "無憑證", "FS_CODE", "100", "MSG", "");
                    break;
                default:
                    c.send(PeterFrame.error(frame.packageNo, fun, 9001, "不支援的功能 " + fun));
                    return;
            }
        }
        c.send(PeterFrame.reply(frame.packageNo, fun, reply));
    }

    static String lines(String... kv) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 1 < kv.length; i += 2) sb.append(kv[i]).append('=').append(kv[i + 1]).append("\r\n");
        return sb.toString();
    }

    private String login(Connection c, Map<String, String> f) {
        String id = f.getOrDefault("ID", "").trim();
        String bid = f.getOrDefault("BID", "").trim(), ac = f.getOrDefault("AC", "").trim();
        List<Account> list = id.length() > 0 ? accountsOf(id) : new ArrayList<Account>();
        if (list.isEmpty() && bid.length() > 0) {
            for (Account a : accounts) if (a.bid.equals(bid) && a.ac.equals(ac)) list = accountsOf(a.id);
        }
        if (list.isEmpty()) {
            return lines("CODE", "1", "MSG", "查無此帳號");
        }
        Account first = list.get(0);
        if (!first.password.equals(f.getOrDefault("PWD", ""))) {
            return lines("CODE", "2", "MSG", "密碼錯誤");
        }
        String key = Long.toHexString(Double.doubleToLongBits(Math.random())).toUpperCase(Locale.US);
        sessions.put(key, first.id);
        StringBuilder acList = new StringBuilder();
        for (Account a : list) {
            if (acList.length() > 0) acList.append(';');
            acList.append(a.type).append(',').append(a.bid).append(',').append(a.ac).append(',').append(a.name).append(",N");
        }
        String tlist = "委託查詢,W8101,|>FUN=W8101|>KEY=" + key + "|>;庫存查詢,W8102,|>FUN=W8102|>KEY=" + key
                + "|>;帳務餘額,W8103,|>FUN=W8103|>KEY=" + key + "|>";
        return lines("CODE", "0", "MSG", "", "NAME", first.name, "ID", first.id, "KEY", key,
                "IP", c.socket.getInetAddress().getHostAddress(), "PWDTYPE", f.getOrDefault("PWDTYPE", "0"),
                "CACODE", "100", "ACLIST", acList.toString(), "LIST", tlist, "TLIST", tlist, "TRADE3099", "1");
    }

    static String now() {
        return new SimpleDateFormat("HHmmss", Locale.US).format(new Date());
    }

    private String order(Connection c, String prodID, Map<String, String> f) throws IOException {
        String id = sessions.get(f.getOrDefault("KEY", ""));
        if (id == null || !id.equalsIgnoreCase(f.getOrDefault("ID", id))) {
            return lines("CODE", "10", "MSG", "尚未登入或登入已逾時");
        }
        Account a = account(id, f.getOrDefault("BID", "").trim(), f.getOrDefault("AC", "").trim());
        if (a == null) {
            return lines("CODE", "11", "MSG", "帳號錯誤");
        }
        String code = f.getOrDefault("STOCK", "").trim();
        StockBook.Stock s = book.get(code);
        if (s == null) {
            return lines("CODE", "12", "MSG", "查無此商品(" + code + ")");
        }
        String bs = f.getOrDefault("BS", "").trim();
        if (!bs.equals("B") && !bs.equals("S")) {
            return lines("CODE", "13", "MSG", "買賣別錯誤");
        }
        long lots;
        try {
            lots = Long.parseLong(f.getOrDefault("VOL", "").trim());
        } catch (NumberFormatException e) {
            lots = 0;
        }
        if (lots <= 0 || lots > 499) {
            return lines("CODE", "14", "MSG", "委託數量錯誤");
        }
        BigDecimal last = s.ticks.isEmpty() ? s.yClose : s.ticks.get(s.ticks.size() - 1).price;
        String priceText = f.getOrDefault("PRICE", "").trim();
        BigDecimal price;
        boolean market = priceText.equals("M") || priceText.length() == 0;
        if (market) {
            price = last;
        } else {
            try {
                price = new BigDecimal(priceText);
            } catch (NumberFormatException e) {
                return lines("CODE", "15", "MSG", "委託價格錯誤");
            }
            BigDecimal step = StockBook.tickSize(price);
            if (price.compareTo(StockBook.downLimit(s.yClose)) < 0 || price.compareTo(StockBook.upLimit(s.yClose)) > 0) {
                return lines("CODE", "16", "MSG", "委託價格超過漲跌幅");
            }
            if (price.remainder(step).signum() != 0) {
                return lines("CODE", "17", "MSG", "委託價格不符升降單位");
            }
        }
        long shares = lots * 1000;
        boolean fill = market || (bs.equals("B") ? price.compareTo(last) >= 0 : price.compareTo(last) <= 0);
        BigDecimal amount = last.multiply(BigDecimal.valueOf(shares));
        if (bs.equals("B") && price.multiply(BigDecimal.valueOf(shares)).compareTo(a.cash) > 0) {
            return lines("CODE", "18", "MSG", "餘額不足");
        }
        if (bs.equals("S") && a.holdings.getOrDefault(code, 0L) < shares) {
            return lines("CODE", "19", "MSG", "庫存不足");
        }
        Order o = new Order();
        o.no = String.format(Locale.US, "S%04d", ++orderSeq);
        o.time = now();
        o.bid = a.bid;
        o.ac = a.ac;
        o.stock = code;
        o.bs = bs;
        o.price = market ? "M" : price.stripTrailingZeros().toPlainString();
        o.lots = lots;
        orders.add(o);
        pushReport(c, prodID, o, a, "ORDER");
        if (fill) {
            o.dealLots = lots;
            o.dealPrice = last;
            if (bs.equals("B")) {
                a.cash = a.cash.subtract(amount);
                a.holdings.put(code, a.holdings.getOrDefault(code, 0L) + shares);
            } else {
                a.cash = a.cash.add(amount);
                a.holdings.put(code, a.holdings.get(code) - shares);
            }
            pushReport(c, prodID, o, a, "DEAL");
        }
        return lines("CODE", "0", "MSG", "委託成功，委託書號 " + o.no, "ORDERNO", o.no);
    }

    private void pushReport(Connection origin, String prodID, Order o, Account a, String type) throws IOException {
        boolean deal = type.equals("DEAL");
        String text = "TYPE=" + type + "|>MARKET=S|>BS=" + o.bs + "|>BID=" + o.bid + "|>AC=" + o.ac
                + "|>IDCODE=" + o.stock + "|>BSMODE=" + o.bs + "|>PRICE=" + o.price
                + (deal ? "|>DEALPRICE=" + o.dealPrice.stripTrailingZeros().toPlainString() : "")
                + "|>OVOL=" + o.lots + "|>DVOL=" + o.dealLots + "|>CVOL=0|>TIME=" + o.time + "|>BOOKNO=" + o.no
                + "|>DELPARAM=" + deleteParam(o) + "|>ACTION=I|>MSG=" + (deal ? "成交" : "委託") + " " + o.stock + " " + (o.bs.equals("B") ? "買" : "賣")
                + " " + (deal ? o.dealLots : o.lots) + "張 " + (deal ? o.dealPrice.stripTrailingZeros().toPlainString() : o.price) + "|>";
        String group = a.bid + "-" + a.ac;
        byte[] id = group.getBytes(StandardCharsets.UTF_8);
        byte[] msg = text.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] sec = new byte[11];
        byte[] p = prodID.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(p, 0, sec, 0, Math.min(10, p.length));
        out.write(sec, 0, 11);
        PeterFrame.putInt(out, id.length);
        PeterFrame.putInt(out, msg.length);
        out.write(id, 0, id.length);
        out.write(msg, 0, msg.length);
        PeterFrame frame = new PeterFrame(0, PeterFrame.PUSH, out.toByteArray());
        for (Connection c : connections()) {
            if (c == origin || c.registered.contains(a.ac) || c.registered.contains(group)) c.send(frame);
        }
    }

    /** delete parameter of an order: bookNo_volume_state_networkNumber */
    static String deleteParam(Order o) {
        return o.no + "_" + o.lots + "_0_" + o.no;
    }

    static String json(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /**
     * S3085: the open orders of STOCKID in the account (rows S, N, B, P, p, V, t) and per side the open and
     * dealt lots and the average deal price (D5, D27, D28, D35); S2001: deletes the open order whose number
     * leads B1. The user is checked by PERSONALID and PWD.
     */
    private String speedOrder(String fun, Map<String, String> f) {
        String head = "{\"FUN\":" + json(fun) + ",\"SNO\":" + json(f.getOrDefault("SNO", ""));
        Account a = account(f.getOrDefault("PERSONALID", "").trim(), f.getOrDefault("BID", "").trim(), f.getOrDefault("AC", "").trim());
        if (a == null || !a.password.equals(f.getOrDefault("PWD", ""))) {
            return head + ",\"RETCODE\":\"101\",\"ERRMSG\":\"帳號或密碼錯誤\"}";
        }
        if (fun.equals("S2001")) {
            String no = f.getOrDefault("B1", "").split("_")[0];
            for (Order o : orders) {
                if (o.no.equals(no) && o.bid.equals(a.bid) && o.ac.equals(a.ac) && !o.cancelled && o.dealLots == 0) {
                    o.cancelled = true;
                    return head + ",\"RETCODE\":\"000\",\"ERRMSG\":\"\",\"COUNT\":\"0\"}";
                }
            }
            return head + ",\"RETCODE\":\"201\",\"ERRMSG\":" + json("查無可刪除的委託(" + no + ")") + "}";
        }
        String stock = f.getOrDefault("STOCKID", "").trim();
        StringBuilder rows = new StringBuilder();
        int count = 0;
        StringBuilder sides = new StringBuilder();
        for (String bs : new String[] {"B", "S"}) {
            long open = 0, dealt = 0;
            BigDecimal amount = BigDecimal.ZERO;
            for (Order o : orders) {
                if (!o.stock.equals(stock) || !o.bs.equals(bs) || !o.bid.equals(a.bid) || !o.ac.equals(a.ac)) continue;
                if (o.dealLots > 0) {
                    dealt += o.dealLots;
                    amount = amount.add(o.dealPrice.multiply(BigDecimal.valueOf(o.dealLots)));
                } else if (!o.cancelled) {
                    open += o.lots;
                    rows.append(count++ == 0 ? "" : ",").append('[').append(json(o.stock)).append(',').append(json(o.no))
                            .append(',').append(json(bs)).append(',').append(json(o.price)).append(',')
                            .append(json(String.valueOf(o.lots))).append(",\"0\",").append(json(deleteParam(o))).append(']');
                }
            }
            String average = dealt == 0 ? "0" : amount.divide(BigDecimal.valueOf(dealt), 2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
            sides.append(bs.equals("B") ? "" : ",").append('[').append(json(bs)).append(',').append(json(String.valueOf(open)))
                    .append(',').append(json(String.valueOf(dealt))).append(',').append(json(average)).append(']');
        }
        return head + ",\"RETCODE\":\"000\",\"ERRMSG\":\"\",\"COUNT\":\"" + count + "\",\"TCOUNT\":\"" + count
                + "\",\"TKEYS\":[\"D5\",\"D27\",\"D28\",\"D35\"],\"TROWS\":[" + sides
                + "],\"KEYS\":[\"S\",\"N\",\"B\",\"P\",\"p\",\"V\",\"t\"],\"ROWS\":[" + rows + "]}";
    }

    /** W8101 orders, W8102 inventory, W8103 balance of the session's accounts (or BID/AC given). */
    private String query(String fun, Map<String, String> f) {
        String id = sessions.get(f.getOrDefault("KEY", ""));
        if (id == null) {
            return lines("CODE", "10", "MSG", "尚未登入或登入已逾時");
        }
        List<Account> list = new ArrayList<Account>();
        for (Account a : accountsOf(id)) {
            if (!f.containsKey("AC") || a.ac.equals(f.get("AC").trim())) list.add(a);
        }
        StringBuilder html = new StringBuilder("<table>");
        String cap;
        if (fun.equals("W8101")) {
            cap = "委託查詢";
            html.append("<tr><th>書號</th><th>帳號</th><th>時間</th><th>代號</th><th>買賣</th><th>價格</th><th>委託張數</th><th>成交張數</th><th>成交價</th></tr>");
            for (Order o : orders) {
                boolean mine = false;
                for (Account a : list) mine |= a.bid.equals(o.bid) && a.ac.equals(o.ac);
                if (!mine) continue;
                html.append("<tr><td>").append(o.no).append("</td><td>").append(o.bid).append('-').append(o.ac)
                        .append("</td><td>").append(o.time).append("</td><td>").append(o.stock).append("</td><td>")
                        .append(o.bs.equals("B") ? "買" : "賣").append("</td><td>").append(o.price).append("</td><td>")
                        .append(o.lots).append("</td><td>").append(o.dealLots).append("</td><td>")
                        .append(o.dealPrice == null ? "" : o.dealPrice.stripTrailingZeros().toPlainString()).append("</td></tr>");
            }
        } else if (fun.equals("W8102")) {
            cap = "庫存查詢";
            html.append("<tr><th>帳號</th><th>代號</th><th>名稱</th><th>股數</th><th>現價</th><th>市值</th></tr>");
            for (Account a : list) {
                for (Map.Entry<String, Long> h : a.holdings.entrySet()) {
                    if (h.getValue() == 0) continue;
                    StockBook.Stock s = book.get(h.getKey());
                    BigDecimal last = s == null ? BigDecimal.ZERO : s.ticks.isEmpty() ? s.yClose : s.ticks.get(s.ticks.size() - 1).price;
                    html.append("<tr><td>").append(a.bid).append('-').append(a.ac).append("</td><td>").append(h.getKey())
                            .append("</td><td>").append(s == null ? "" : s.name).append("</td><td>").append(h.getValue())
                            .append("</td><td>").append(last.stripTrailingZeros().toPlainString()).append("</td><td>")
                            .append(last.multiply(BigDecimal.valueOf(h.getValue())).setScale(0, RoundingMode.HALF_UP).toPlainString())
                            .append("</td></tr>");
                }
            }
        } else {
            cap = "帳務餘額";
            html.append("<tr><th>帳號</th><th>可用餘額</th></tr>");
            for (Account a : list) {
                html.append("<tr><td>").append(a.bid).append('-').append(a.ac).append("</td><td>")
                        .append(a.cash.setScale(0, RoundingMode.HALF_UP).toPlainString()).append("</td></tr>");
            }
        }
        html.append("</table>");
        return lines("CODE", "0", "CAP", cap, "HTML", html.toString());
    }
}

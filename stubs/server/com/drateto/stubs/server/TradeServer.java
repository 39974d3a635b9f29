// Stand-in for the app's trade (broker) server "p" (TP_SERVER): logs users in from data/accounts.txt
// (W7003, a wrong password is refused; ACLIST "TYPE,BID,AC,NAME,CA" with the accounts of each market,
// F1OTRADE/O1OTRADE/EOTRADE and their _SHOW lists, OTRADE0-3 of the stop orders, TRADELIST the market types of those accounts), takes orders: stock W1101 (account, stock, price
// and quantity checked, an odd lot counted in shares), futures/options W1011 (W1012 a stop order, kept
// unsent with its stop price while the last price has not reached it), overseas futures W1701
// and overseas stock W1601 (contracts of data/contracts.txt: price band and step, closing against a
// position, margin or amount within the equity), refused from an account marked CA unless signed by a
// user whose certificate is registered; kept with
// a number, filled at once at the stand-in's last price when the limit crosses it (a speed order's, SPEED=Y, refusal
// is an error reply with its code and text, which the speed order shows, as it reads any order reply as sent); changes (W1102: price,
// less volume, volume 0 deletes) an open order (the order query's rows carry the actions link); changes the password (W7002), answers the user
// (WMLS, a JSON line), the certificate OTP (W7014 media, W7015 sends a code, W7017 checks it), the user's watch
// list (W9907 stored/given, W9903), the account queries its login menu (LIST, the accounts page; FOLIST its futures/options tab, GLIST/ELIST
// its overseas-stock/overseas-futures tabs for a user with G/E accounts; also TLIST) offers (W8101 orders, W8102 inventory (a futures
// account's open positions), W8103 balance;
// LIST's 承銷申購, W8104, the offerings of data/offerings.txt) and the certificate checks
// (TWCACHK/FSCACHK/CHCACHK: a certificate sent is registered, "renew" within the renew window before its expiry,
// else "no certificate"), and pushes the order and deal reports (type 107,
// ActiveMessage fields, MARKET the account's market S/F/E/G) to the connection of the order and to
// connections that subscribed the account. Replies are "KEY=VALUE" lines (CRLF) as
// securities.tpparser.BaseTPParser reads, "|>" fields where the function's own parser reads them.
// Speed-order requests come wrapped in WTMSG ("FUN=WTMSG;...;MSG=|>FUN=S3085|>..."): S3085 (the stock's open
// orders of the account and each side's totals), S2001 (delete an open order) and the futures ones
// (F3085 orders, E3085 the same of the overseas-futures account, F3083/F3084/F3184 positions, F3087 equity,
// F2001 delete), the stock hot keys S3083/S3086/S3087 (holding, today's realized and the unrealized profit against
// data/costs.txt) and the overseas ones E3083/E3084/E3087 (position, closed out, equity) are answered under their own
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
        /** orders must be signed with the user's certificate */
        boolean needCA;
        BigDecimal cash;
        final Map<String, Long> holdings = new LinkedHashMap<String, Long>();
    }

    static class Order {
        /** market: S stock, F futures/options, E overseas futures, G overseas stock; code: the book's product */
        String market = "S", code, no, time, bid, ac, stock, bs, price;
        /** contract month, call/put and strike of futures, options and overseas futures */
        String date = "", cp = "", strike = "";
        /** shares of one unit of VOL: 1000 for board lots, 1 for odd lots and the other markets */
        long unit = 1000;
        long lots;
        long dealLots;
        BigDecimal dealPrice;
        boolean cancelled;
        /** margin (premium, amount) taken from the account a lot of the order: given back for the lots deleted */
        BigDecimal held = BigDecimal.ZERO;
        /** a stop order's stop price (TOUCH, TOUCHH/TOUCHL, or the moving stop's points); waiting: not yet reached, unsent */
        String stop = "";
        boolean waiting;
    }

    /** a contract of data/contracts.txt: the book's code, market, product, month, call/put, strike, multiplier, margin a lot */
    static class Contract {
        String code, market, product, date, cp, strike;
        BigDecimal multiplier, margin;
    }

    private final StockBook book;
    private final List<Contract> contracts = new ArrayList<Contract>();
    private final List<Account> accounts = new ArrayList<Account>();
    private final List<Order> orders = new ArrayList<Order>();
    /** session key to user ID */
    private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
    /** user ID to the watch list kept for the user (W9907 MODE U / D): {GSN, GSTK} */
    private final Map<String, String[]> cloudLists = new ConcurrentHashMap<String, String[]>();
    /** user ID to the serial of the certificate it registered (TWCACHK with CASN) */
    private final Map<String, String> certificates = new ConcurrentHashMap<String, String>();
    /** user ID to the expiry (EXPDATE, yyyyMMdd) of the certificate it registered */
    private final Map<String, String> certificateExpiry = new ConcurrentHashMap<String, String>();
    /** user ID to the OTP code sent (W7015) */
    private final Map<String, String> otps = new ConcurrentHashMap<String, String>();
    private int orderSeq = 0;
    private final File dataDir;

    public TradeServer(StockBook book, File dataDir) throws IOException {
        super("p");
        this.book = book;
        this.dataDir = dataDir;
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
            a.needCA = f.length > 8 && f[8].trim().equals("CA");
            if (f.length > 7) {
                for (String h : f[7].split(",")) {
                    int i = h.indexOf(':');
                    if (i > 0) a.holdings.put(h.substring(0, i).trim(), Long.parseLong(h.substring(i + 1).trim()));
                }
            }
            accounts.add(a);
        }
        File contractFile = new File(dataDir, "contracts.txt");
        for (String line : contractFile.isFile() ? StockBook.lines(contractFile) : new ArrayList<String>()) {
            String[] f = line.split(";", -1);
            Contract k = new Contract();
            k.code = f[0].trim();
            k.market = f[1].trim();
            k.product = f[2].trim();
            k.date = f[3].trim();
            k.cp = f[4].trim();
            k.strike = f[5].trim();
            k.multiplier = new BigDecimal(f[6].trim());
            k.margin = new BigDecimal(f[7].trim());
            contracts.add(k);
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
                    reply = order(c, prodID, f, "S");
                    break;
                case "W1011":
                    reply = order(c, prodID, f, "F");
                    break;
                case "W1012":
                    // a stop order (FoTradeStopV2) sends its limit as ORDERPRICE (M/N market, then no PRICE)
                    if (f.getOrDefault("PRICE", "").trim().isEmpty()) f.put("PRICE", f.getOrDefault("ORDERPRICE", ""));
                    reply = order(c, prodID, f, "F");
                    break;
                case "W1701":
                    reply = order(c, prodID, f, "E");
                    break;
                case "W1601":
                    reply = order(c, prodID, f, "G");
                    break;
                case "W6600":
                    reply = goItem(f);
                    break;
                case "W7309":
                    reply = osfMarkets(prodID, f);
                    break;
                case "W1102":
                    reply = change(c, prodID, f);
                    break;
                case "W7002":
                    reply = changePassword(f);
                    break;
                case "WMLS":
                    reply = userInfo(f);
                    break;
                case "W7014":
                case "W7015":
                case "W7017":
                    reply = otp(fun, f);
                    break;
                case "W9903":
                case "W9907":
                    reply = watchList(fun, f);
                    break;
                case "F3083":
                case "F3084":
                case "F3184":
                case "F3085":
                case "E3085":
                case "F3087":
                case "F2001":
                    reply = futuresSpeedOrder(fun, f);
                    break;
                case "W8101":
                case "W8102":
                case "W8103":
                case "W8104":
                    reply = query(fun, f);
                    break;
                case "S3085":
                case "S2001":
                    reply = speedOrder(fun, f);
                    break;
                case "S3083":
                case "S3086":
                case "S3087":
                    reply = stockAccount(fun, f);
                    break;
                case "E3083":
                case "E3084":
                case "E3087":
                    reply = overseasAccount(fun, f);
                    break;
                case "TWCACHK":
                case "FSCACHK":
                case "CHCACHK":
                    reply = certificate(f);
                    break;
                default:
                    c.send(PeterFrame.error(frame.packageNo, fun, 9001, "不支援的功能 " + fun));
                    return;
            }
        }
        if ("Y".equals(f.get("SPEED")) && !reply.startsWith("CODE=0\r\n")) {
            // a speed order (SPEED=Y) takes any order reply as sent: its refusal goes as an error reply, code and text
            String[] r = reply.split("\r\n");
            c.send(PeterFrame.error(frame.packageNo, fun, Integer.parseInt(r[0].substring(5)), r[1].substring(4)));
            return;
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
        String tlist = "委託查詢,W8101,|>FUN=W8101|>KEY=" + key + "|>BID=[BID]|>AC=[AC]|>;庫存查詢,W8102,|>FUN=W8102|>KEY=" + key
                + "|>BID=[BID]|>AC=[AC]|>;帳務餘額,W8103,|>FUN=W8103|>KEY=" + key + "|>BID=[BID]|>AC=[AC]|>";
        // the overseas-stock (G: GLIST, the 複委託 tab) and overseas-futures (E: ELIST) lists for the markets held
        String markets = "";
        for (Account a : list) markets += a.type;
        return lines("CODE", "0", "MSG", "", "NAME", first.name, "ID", first.id, "KEY", key,
                "IP", c.socket.getInetAddress().getHostAddress(), "PWDTYPE", f.getOrDefault("PWDTYPE", "0"),
                "CACODE", certificates.getOrDefault(first.id, ""), "ACLIST", accountList(list), "LIST", tlist + ";承銷申購,W8104,|>FUN=W8104|>KEY=" + key + "|>", "TLIST", tlist, "FOLIST", tlist, "TRADE3099", "1",
                "F1OTRADE", "自動:0,新倉:1,平倉:2", "F1OTRADE_SHOW", "自動,新倉,平倉",
                "O1OTRADE", "自動:0,新倉:1,平倉:2", "O1OTRADE_SHOW", "自動,新倉,平倉",
                // the stop orders' (W1012) lists: futures stop, move stop, two-way, option stop
                "OTRADE0", "自動:0,新倉:1,平倉:2", "OTRADE1", "自動:0,新倉:1,平倉:2", "OTRADE2", "自動:0,新倉:1,平倉:2", "OTRADE3", "自動:0,新倉:1,平倉:2",
                "EOTRADE", "新倉:0,平倉:1", "EOTRADE_SHOW", "新倉,平倉", "MARK", "HK,US", "MARK_SHOW", "香港股市,美國股市", "MARKGROUP", "香港股市:HK,美國股市:US")
                + (markets.contains("G") ? lines("GLIST", tlist) : "") + (markets.contains("E") ? lines("ELIST", tlist) : "")
                // the market types the user may trade (TPParameters.getTradeList): S listed/OTC, F futures/options, E overseas futures, G HK/US
                + lines("TRADELIST", (markets.contains("S") ? "01,02," : "") + (markets.contains("F") ? "03,04," : "")
                        + (markets.contains("E") ? "10," : "") + (markets.contains("G") ? "09,11," : ""));
    }

    static String now() {
        return new SimpleDateFormat("HHmmss", Locale.US).format(new Date());
    }

    /**
     * An order of the market (S W1101, F W1011, E W1701, G W1601) from the session's account of that
     * market; an account marked CA needs the order signed (SIGN).
     */
    private String order(Connection c, String prodID, Map<String, String> f, String marketOf) throws IOException {
        String id = sessions.get(f.getOrDefault("KEY", ""));
        if (id == null || !id.equalsIgnoreCase(f.getOrDefault("ID", id))) {
            return lines("CODE", "10", "MSG", "尚未登入或登入已逾時");
        }
        Account a = account(id, f.getOrDefault("BID", "").trim(), f.getOrDefault("AC", "").trim());
        if (a == null || !a.type.equals(marketOf)) {
            return lines("CODE", "11", "MSG", "帳號錯誤");
        }
        if (a.needCA && (f.getOrDefault("SIGN", "").trim().length() == 0 || !certificates.containsKey(a.id))) {
            return lines("CODE", "20", "MSG", "此帳號須以憑證簽章下單，請先申請憑證");
        }
        if (!marketOf.equals("S")) {
            return contractOrder(c, prodID, f, a);
        }
        // the odd-lot screen names the stock by its odd-lot quote (<code>.OD)
        String code = f.getOrDefault("STOCK", "").trim().replaceFirst("\\.OD$", "");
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
        // an odd-lot order (MARKET 1/3) counts its volume in shares; TYPE C is a cash order of either kind
        long unit = f.getOrDefault("MARKET", "").trim().matches("[13]") ? 1 : 1000;
        if (lots <= 0 || lots > (unit == 1 ? 999 : 499)) {
            return lines("CODE", "14", "MSG", "委託數量錯誤");
        }
        BigDecimal last = s.last();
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
        long shares = lots * unit;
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
        o.unit = unit;
        o.code = code;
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

    /**
     * W7309: the exchanges of the product's overseas catalog (files/PCOMS/<PID>/ELIST.txt, "#EMARK=code,name;...")
     * with the user's signing status, Y for a user with an overseas-futures (E) account: "0code|>1status|>2Y" lines.
     */
    private String osfMarkets(String prodID, Map<String, String> f) throws IOException {
        String id = sessions.get(f.getOrDefault("KEY", ""));
        if (id == null) {
            return lines("CODE", "10", "MSG", "尚未登入或登入已逾時");
        }
        String status = "";
        for (Account a : accountsOf(id)) if (a.type.equals("E")) status = "Y";
        File elist = new File(dataDir, "files/PCOMS/" + prodID + "/ELIST.txt");
        String header = elist.isFile() ? java.nio.file.Files.readAllLines(elist.toPath(), StandardCharsets.UTF_8).get(0) : "#EMARK=";
        StringBuilder sb = new StringBuilder();
        for (String market : header.substring(header.indexOf('=') + 1).split(";")) {
            if (market.indexOf(',') > 0) sb.append('0').append(market.substring(0, market.indexOf(','))).append("|>1").append(status).append("|>2Y\r\n");
        }
        return sb.toString();
    }

    /**
     * W6600, an overseas stock (contracts.txt market G) by STOCK, as GOItem fields (parser W6600): code, name,
     * market asked (MARK), reference and 10% limits, trade unit (multiplier), price step, currency USD
     */
    private String goItem(Map<String, String> f) {
        if (sessions.get(f.getOrDefault("KEY", "")) == null) {
            return lines("CODE", "10", "MSG", "尚未登入或登入已逾時");
        }
        Contract k = contract("G", f);
        StockBook.Stock s = k == null ? null : book.get(k.code);
        if (s == null) {
            return lines("CODE", "12", "MSG", "查無此商品(" + f.getOrDefault("STOCK", "") + ")", "GSTOCKID", "");
        }
        BigDecimal tenth = s.yClose.divide(BigDecimal.TEN);
        return lines("CODE", "0", "GSTOCKID", k.code, "GSTOCKNAME", s.name, "MARKET", f.getOrDefault("MARK", ""),
                "YCLOSE", s.yClose.toPlainString(), "UPPRICE", s.yClose.add(tenth).toPlainString(),
                "DOWNPRICE", s.yClose.subtract(tenth).toPlainString(), "TRADEUNIT", k.multiplier.toPlainString(),
                "JPOS", contractTick(k, s.yClose).toPlainString(), "CURR", "USD", "CURR_SHOW", "美元",
                "CURRID_USED", "USD", "CURRNAME_USED", "美元");
    }

    /** the contract of an order: by STOCK and month (FODATE) and, for options, call/put (CP) and strike (STPRICE) */
    private Contract contract(String market, Map<String, String> f) {
        String stock = f.getOrDefault("STOCK", "").trim(), date = f.getOrDefault("FODATE", "").trim();
        String cp = f.getOrDefault("CP", "").trim().toUpperCase(Locale.US), strike = f.getOrDefault("STPRICE", "").trim();
        for (Contract k : contracts) {
            if (!k.market.equals(market)) continue;
            if (k.code.equalsIgnoreCase(stock)) return k;
            if (!k.product.equalsIgnoreCase(stock) || (date.length() > 0 && !k.date.equals(date))) continue;
            boolean option = k.cp.length() > 0;
            if (!option && cp.length() == 0) return k;
            if (option && cp.length() > 0 && cp.charAt(0) == k.cp.charAt(0) && strike.length() > 0
                    && new BigDecimal(strike).compareTo(new BigDecimal(k.strike)) == 0) return k;
        }
        return null;
    }

    /** price step of a futures / option / overseas contract at a price */
    static BigDecimal contractTick(Contract k, BigDecimal price) {
        if (k.market.equals("F") && k.cp.length() > 0) {
            double p = price.doubleValue();
            return new BigDecimal(p < 10 ? "0.1" : p < 50 ? "0.5" : p < 500 ? "1" : p < 1000 ? "5" : "10");
        }
        return k.market.equals("F") ? BigDecimal.ONE : new BigDecimal("0.01");
    }

    /**
     * A futures / option (F), overseas futures (E) or overseas stock (G) order: the contract is held,
     * the price within 10% of the reference and on the contract's step, closing (OTRADE 2 / EOTRADE 1)
     * only against an opposite open position, a new position's margin (premium when an option is bought,
     * amount for a stock) within the account's equity; filled at once at the last price when the limit
     * crosses it.
     */
    private String contractOrder(Connection c, String prodID, Map<String, String> f, Account a) throws IOException {
        Contract k = contract(a.type, f);
        StockBook.Stock s = k == null ? null : book.get(k.code);
        if (s == null) {
            return lines("CODE", "12", "MSG", "查無此商品(" + f.getOrDefault("STOCK", "") + ")");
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
        if (lots <= 0 || lots > (a.type.equals("G") ? 99999 : 100)) {
            return lines("CODE", "14", "MSG", "委託數量錯誤");
        }
        BigDecimal last = s.last();
        String priceText = f.getOrDefault(a.type.equals("E") ? "EORDERPRICE1" : "PRICE", "").trim();
        boolean market = priceText.equals("M") || priceText.equals("N");
        BigDecimal price;
        if (market) {
            price = last;
        } else {
            try {
                price = new BigDecimal(priceText);
            } catch (NumberFormatException e) {
                return lines("CODE", "15", "MSG", "委託價格錯誤");
            }
            BigDecimal band = s.yClose.multiply(new BigDecimal("0.1"));
            if (price.signum() <= 0 || price.compareTo(s.yClose.subtract(band)) < 0 || price.compareTo(s.yClose.add(band)) > 0) {
                return lines("CODE", "16", "MSG", "委託價格超過漲跌幅");
            }
            if (price.remainder(contractTick(k, price)).signum() != 0) {
                return lines("CODE", "17", "MSG", "委託價格不符升降單位");
            }
        }
        long position = 0;
        for (Order o : orders) {
            if (o.code.equals(k.code) && o.bid.equals(a.bid) && o.ac.equals(a.ac)) position += o.bs.equals("B") ? o.dealLots : -o.dealLots;
        }
        boolean close = a.type.equals("E") ? f.getOrDefault("EOTRADE", "").trim().equals("1") : f.getOrDefault("OTRADE", "").trim().equals("2");
        boolean opposite = bs.equals("B") ? position < 0 : position > 0;
        if ((close || a.type.equals("G") && bs.equals("S")) && (!opposite && !a.type.equals("G") || Math.abs(position) < lots)) {
            return lines("CODE", "19", "MSG", a.type.equals("G") ? "庫存不足" : "無可平倉部位");
        }
        BigDecimal need = BigDecimal.ZERO;
        if (!opposite && !(a.type.equals("G") && bs.equals("S"))) {
            boolean premium = a.type.equals("G") || k.cp.length() > 0 && bs.equals("B");
            need = (premium ? price.multiply(k.multiplier) : k.margin).multiply(BigDecimal.valueOf(lots));
        }
        if (need.compareTo(a.cash) > 0) {
            return lines("CODE", "18", "MSG", a.type.equals("G") ? "餘額不足" : "權益數不足，保證金不足");
        }
        // a stop order (W1012) waits unsent while the last price has not reached its stop: a buy stop above the
        // last, a sell stop below it, the last between the two stops (TOUCHH/TOUCHL), a moving stop (MOVEPOINT)
        String stop = "", touch = f.getOrDefault("TOUCH", "").trim(), high = f.getOrDefault("TOUCHH", "").trim(), low = f.getOrDefault("TOUCHL", "").trim();
        boolean waiting = false;
        try {
            if (touch.length() > 0) {
                stop = touch;
                waiting = bs.equals("B") ? last.compareTo(new BigDecimal(touch)) < 0 : last.compareTo(new BigDecimal(touch)) > 0;
            } else if (high.length() > 0 && low.length() > 0) {
                stop = high + "/" + low;
                waiting = last.compareTo(new BigDecimal(high)) < 0 && last.compareTo(new BigDecimal(low)) > 0;
            } else if (f.getOrDefault("MOVEPOINT", "").trim().length() > 0) {
                stop = "移動" + f.get("MOVEPOINT").trim();
                waiting = true;
            }
        } catch (NumberFormatException e) {
            return lines("CODE", "15", "MSG", "觸發價格錯誤");
        }
        Order o = new Order();
        o.market = a.type;
        o.no = String.format(Locale.US, "%s%04d", a.type, ++orderSeq);
        o.time = now();
        o.bid = a.bid;
        o.ac = a.ac;
        o.code = k.code;
        o.stock = k.product;
        o.date = k.date;
        o.cp = k.cp;
        o.strike = k.strike;
        o.bs = bs;
        o.price = market ? "M" : price.stripTrailingZeros().toPlainString();
        o.lots = lots;
        o.unit = 1;
        o.stop = stop;
        o.waiting = waiting;
        orders.add(o);
        a.cash = a.cash.subtract(need);
        o.held = need.divide(BigDecimal.valueOf(lots));
        pushReport(c, prodID, o, a, "ORDER");
        if (!o.waiting && (market || (bs.equals("B") ? price.compareTo(last) >= 0 : price.compareTo(last) <= 0))) {
            o.dealLots = lots;
            o.dealPrice = last;
            pushReport(c, prodID, o, a, "DEAL");
        }
        return lines("CODE", "0", "MSG", "委託成功，委託書號 " + o.no, "ORDERNO", o.no);
    }

    /** the session's open order ORDERNO of the account BID/AC */
    private Order openOrder(Map<String, String> f, String id) {
        Account a = account(id, f.getOrDefault("BID", "").trim(), f.getOrDefault("AC", "").trim());
        String no = f.getOrDefault("ORDERNO", "").trim();
        for (Order o : orders) {
            if (a != null && o.no.equals(no) && o.bid.equals(a.bid) && o.ac.equals(a.ac)) return o;
        }
        return null;
    }

    /**
     * W1102 changes an open order: a new price (ORDERPRICE, within the limits and on the step) or less
     * volume (CHGVOL, the volume kept, in the order's units); volume 0 deletes it. A filled or deleted
     * order is refused.
     */
    private String change(Connection c, String prodID, Map<String, String> f) throws IOException {
        String id = sessions.get(f.getOrDefault("KEY", ""));
        if (id == null) {
            return lines("CODE", "10", "MSG", "尚未登入或登入已逾時");
        }
        Order o = openOrder(f, id);
        if (o == null || o.cancelled || o.dealLots >= o.lots) {
            return lines("CODE", "21", "MSG", "查無可修改的委託(" + f.getOrDefault("ORDERNO", "") + ")");
        }
        Account a = account(id, o.bid, o.ac);
        if (a.needCA && f.getOrDefault("SIGN", "").trim().length() == 0) {
            return lines("CODE", "20", "MSG", "此帳號須以憑證簽章下單，請先申請憑證");
        }
        String newPrice = f.getOrDefault("ORDERPRICE", "").trim();
        String keep = f.getOrDefault("CHGVOL", "").trim();
        if (newPrice.length() > 0 && !newPrice.equals(o.price)) {
            StockBook.Stock s = book.get(o.code);
            BigDecimal price;
            try {
                price = new BigDecimal(newPrice);
            } catch (NumberFormatException e) {
                return lines("CODE", "15", "MSG", "委託價格錯誤");
            }
            if (price.compareTo(StockBook.downLimit(s.yClose)) < 0 || price.compareTo(StockBook.upLimit(s.yClose)) > 0) {
                return lines("CODE", "16", "MSG", "委託價格超過漲跌幅");
            }
            if (price.remainder(StockBook.tickSize(price)).signum() != 0) {
                return lines("CODE", "17", "MSG", "委託價格不符升降單位");
            }
            if (o.bs.equals("B") && price.multiply(BigDecimal.valueOf(o.lots * o.unit)).compareTo(a.cash) > 0) {
                return lines("CODE", "18", "MSG", "餘額不足");
            }
            o.price = price.stripTrailingZeros().toPlainString();
        } else {
            long kept;
            try {
                kept = Long.parseLong(keep);
            } catch (NumberFormatException e) {
                kept = -1;
            }
            if (kept < 0 || kept >= o.lots) {
                return lines("CODE", "14", "MSG", "改量後數量須小於原委託數量");
            }
            a.cash = a.cash.add(o.held.multiply(BigDecimal.valueOf(o.lots - kept)));
            o.lots = kept;
            o.cancelled = kept == 0;
        }
        pushReport(c, prodID, o, a, "ORDER");
        // the page the change came from is reloaded after the message (MSGACT RELOAD)
        return lines("CODE", "0", "MSG", (o.cancelled ? "刪單成功" : "改單成功") + "，委託書號 " + o.no, "MSGACT", "RELOAD");
    }

    /**
     * TWCACHK/FSCACHK/CHCACHK: a certificate (CASN serial, CN, EXPDATE expiry) sent by a logged-in user is
     * registered for the user's signed orders (CACODE 0); the registered one sent again within the renew window
     * before its expiry (-Dstandin.ca.renew days, default 30) is to be renewed (CACODE 102); without one the
     * answer is "no certificate" (CACODE 100).
     */
    private String certificate(Map<String, String> f) {
        String id = sessions.get(f.getOrDefault("KEY", ""));
        String serial = f.getOrDefault("CASN", "").trim();
        if (id == null || serial.length() == 0) {
            return lines("CODE", "0", "CACODE", "100", "CAMSG", "無憑證", "FS_CODE", "100", "MSG", "");
        }
        String expiry = certificateExpiry.getOrDefault(id, "");
        String due = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(System.currentTimeMillis()
                + Integer.getInteger("standin.ca.renew", 30) * 24L * 60 * 60 * 1000));
        if (serial.equals(certificates.get(id)) && expiry.length() > 0 && expiry.compareTo(due) <= 0) {
            return lines("CODE", "0", "CACODE", "102", "CAMSG", "憑證將於" + expiry + "到期，請更新憑證", "FS_CODE", "102", "MSG", "");
        }
        certificates.put(id, serial);
        certificateExpiry.put(id, f.getOrDefault("EXPDATE", "").replaceAll("[^0-9]", ""));
        return lines("CODE", "0", "CACODE", "0", "CAMSG", "憑證有效", "FS_CODE", "0", "MSG", "");
    }

    /** W7002: the old password must match; the new one 6 to 12 letters and digits, not the old one */
    private String changePassword(Map<String, String> f) {
        String id = sessions.get(f.getOrDefault("KEY", ""));
        if (id == null) {
            return lines("CODE", "10", "MSG", "尚未登入或登入已逾時");
        }
        String old = f.getOrDefault("OPWD", ""), next = f.getOrDefault("NPWD", "");
        List<Account> list = accountsOf(id);
        if (!list.get(0).password.equals(old)) {
            return lines("CODE", "2", "MSG", "原密碼錯誤");
        }
        if (!next.matches("[A-Za-z0-9]{4,12}") || next.equals(old)) {
            return lines("CODE", "3", "MSG", "新密碼須為4至12位英數字，且不可與原密碼相同");
        }
        for (Account a : list) a.password = next;
        return lines("CODE", "0", "MSG", "密碼變更成功，請以新密碼重新登入");
    }

    /** WMLS: the user's ID, name and accounts as the JSON= line that tpparser.WMLS hands to the web page (the sub-brokerage form) */
    private String userInfo(Map<String, String> f) {
        String id = sessions.get(f.getOrDefault("KEY", ""));
        if (id == null) {
            return lines("CODE", "10", "MSG", "尚未登入或登入已逾時");
        }
        List<Account> list = accountsOf(id);
        StringBuilder accounts = new StringBuilder();
        for (Account a : list) {
            accounts.append(accounts.length() == 0 ? "" : ",").append("{\"TYPE\":").append(json(a.type)).append(",\"BID\":").append(json(a.bid))
                    .append(",\"AC\":").append(json(a.ac)).append(",\"NAME\":").append(json(a.name)).append('}');
        }
        return lines("CODE", "0", "MSG", "", "JSON", "{\"ID\":" + json(id) + ",\"NAME\":" + json(list.get(0).name) + ",\"ACLIST\":[" + accounts + "]}");
    }

    /** "TYPE,BID,AC,NAME,CA;..." (CA Y: orders signed) */
    private static String accountList(List<Account> list) {
        StringBuilder acList = new StringBuilder();
        for (Account a : list) {
            if (acList.length() > 0) acList.append(';');
            acList.append(a.type).append(',').append(a.bid).append(',').append(a.ac).append(',').append(a.name).append(',').append(a.needCA ? "Y" : "N");
        }
        return acList.toString();
    }

    /**
     * OTP for the certificate: W7014 gives the check code and each account's phone and mail, W7015 sends
     * a code (made here, printed) to them and answers its GUID, prefix and lifetime, W7017 checks the code
     * and GUID sent and answers the certificate fields.
     */
    private String otp(String fun, Map<String, String> f) {
        String id = sessions.get(f.getOrDefault("KEY", ""));
        if (id == null) {
            return lines("CODE", "10", "MSG", "尚未登入或登入已逾時");
        }
        String check = Integer.toHexString(id.hashCode()).toUpperCase(Locale.US);
        if (fun.equals("W7014")) {
            StringBuilder sb = new StringBuilder("|>0" + check + "|>6" + Long.toHexString(System.nanoTime()) + "\r\n");
            for (Account a : accountsOf(id)) {
                sb.append("|>1").append(a.bid).append("|>2").append(a.ac).append("|>3").append(a.type)
                        .append("|>40912345678|>5user@example.invalid|>7").append(a.type).append("\r\n");
            }
            return sb.toString();
        }
        if (fun.equals("W7015")) {
            String code = String.format(Locale.US, "%06d", (int) (Math.random() * 1000000));
            String guid = Long.toHexString(Double.doubleToLongBits(Math.random()));
            otps.put(id, guid + ":" + code);
            log("p", "OTP " + code + " sent to " + id);
            return "|>0" + check + "|>1" + guid + "|>20912345678|>3user@example.invalid|>4MLS|>5300|>";
        }
        String sent = otps.get(id);
        if (sent == null || !sent.equals(f.getOrDefault("GUID", "") + ":" + f.getOrDefault("OTP", ""))) {
            return lines("CODE", "1", "MSG", "驗證碼錯誤");
        }
        otps.remove(id);
        return lines("CODE", "0", "CHKCODE", check) + "|>0" + check + "|>1" + accountsOf(id).size() + "|>3Y|>7" + id
                + "|>8MLS|>9" + Long.toHexString(System.currentTimeMillis()).toUpperCase(Locale.US) + "|>C" + id + "|>";
    }

    /** W9907 keeps the user's watch list (MODE U: GSN and GSTK's groups stored by number, else the stored one), or with AC gives the account's held stocks; W9903 gives the list with the check code */
    private String watchList(String fun, Map<String, String> f) {
        String id = sessions.get(f.getOrDefault("KEY", ""));
        if (id == null) {
            return lines("CODE", "10", "MSG", "尚未登入或登入已逾時");
        }
        if (f.containsKey("AC")) {
            // an account's stocks (MyStockList: the watch list's 庫存): GSTK the codes it holds
            Account a = account(id, f.getOrDefault("BID", ""), f.getOrDefault("AC", ""));
            StringBuilder held = new StringBuilder();
            for (Map.Entry<String, Long> h : a == null ? java.util.Collections.<String, Long>emptyMap().entrySet() : a.holdings.entrySet()) {
                if (h.getValue() > 0) held.append(held.length() > 0 ? "," : "").append(h.getKey());
            }
            return lines("CODE", "0", "MSG", "", "GSN", "0", "GSTK", held.toString());
        }
        if (f.getOrDefault("MODE", "").equals("U")) {
            // groups "num:name:codes" joined by '@': the app uploads each name in Base64 and reads it back plain; it uploads
            // one group at a time (MLSCloudListFunction.filterGid), so the others are kept: a first upload starts from the
            // broker's ten unnamed groups 3..12 (C..L in the app), whose names the app takes from its settings
            Map<String, String> plain = new LinkedHashMap<String, String>();
            for (String group : (cloudLists.containsKey(id) ? "" : "3@4@5@6@7@8@9@10@11@12@")
                    .concat(cloudLists.getOrDefault(id, new String[] {"", ""})[1]).split("@")) {
                plain.put(group.split(":")[0], group);
            }
            for (String group : f.getOrDefault("GSTK", "").split("@")) {
                String[] g = group.split(":", 3);
                if (g.length > 1) {
                    try {
                        g[1] = new String(java.util.Base64.getMimeDecoder().decode(g[1]), java.nio.charset.StandardCharsets.UTF_8);
                    } catch (IllegalArgumentException e) {
                        // not Base64: kept as sent
                    }
                }
                plain.put(g[0], String.join(":", g));
            }
            cloudLists.put(id, new String[] {f.getOrDefault("GSN", "0"), String.join("@", plain.values()) + "@"});
        }
        String[] list = cloudLists.get(id);
        if (list == null) {
            return lines("CODE", "1", "MSG", "雲端尚無自選股資料");
        }
        if (fun.equals("W9903")) {
            return "|>0" + list[1] + "|>1" + Integer.toHexString(id.hashCode()).toUpperCase(Locale.US) + "|>";
        }
        return lines("CODE", "0", "MSG", "", "GSN", list[0], "GSTK", list[1]);
    }

    /**
     * Futures speed order in WTMSG: F3085 the contract's orders of the account (rows S the contract's code, N, B, P, p, V, t,
     * c, a, h) and each side's totals, E3085 the same of an overseas-futures account (S the product), F3083/F3084/F3184 the open positions (D1 product, D2 month, D4
     * side, D5 lots, D35 average price), F3087 the equity in NTD, F2001 deletes an open order (B1).
     */
    private String futuresSpeedOrder(String fun, Map<String, String> f) {
        String head = "{\"FUN\":" + json(fun) + ",\"SNO\":" + json(f.getOrDefault("SNO", ""));
        Account a = account(f.getOrDefault("PERSONALID", "").trim(), f.getOrDefault("BID", "").trim(), f.getOrDefault("AC", "").trim());
        if (a == null || !a.password.equals(f.getOrDefault("PWD", ""))) {
            return head + ",\"RETCODE\":\"101\",\"ERRMSG\":\"帳號或密碼錯誤\"}";
        }
        if (fun.equals("F2001")) {
            return deleteOpenOrder(head, a, f);
        }
        if (fun.equals("F3087")) {
            return head + ",\"RETCODE\":\"000\",\"ERRMSG\":\"\",\"COUNT\":\"1\",\"KEYS\":[\"D20\",\"D74\",\"D77\"],\"ROWS\":[[\"NTD\","
                    + json(a.cash.toPlainString()) + "," + json(a.cash.toPlainString()) + "]]}";
        }
        String stock = f.getOrDefault("STOCKID", "").trim(), date = f.getOrDefault("DATE", "").trim();
        StringBuilder rows = new StringBuilder();
        int count = 0;
        if (!fun.endsWith("3085")) {
            Map<String, long[]> held = new LinkedHashMap<String, long[]>();
            Map<String, BigDecimal> amounts = new LinkedHashMap<String, BigDecimal>();
            for (Order o : orders) {
                if (!o.market.equals("F") || !o.bid.equals(a.bid) || !o.ac.equals(a.ac) || o.dealLots == 0) continue;
                String key = o.stock + ";" + o.date;
                long[] n = held.computeIfAbsent(key, x -> new long[1]);
                n[0] += o.bs.equals("B") ? o.dealLots : -o.dealLots;
                amounts.put(key, amounts.getOrDefault(key, BigDecimal.ZERO).add(o.dealPrice.multiply(BigDecimal.valueOf(o.dealLots))));
            }
            for (Map.Entry<String, long[]> e : held.entrySet()) {
                long n = e.getValue()[0];
                if (n == 0) continue;
                String[] k = e.getKey().split(";");
                String average = amounts.get(e.getKey()).divide(BigDecimal.valueOf(Math.abs(n)), 2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
                rows.append(count++ == 0 ? "" : ",").append('[').append(json(k[0])).append(',').append(json(k[1])).append(",\"\",")
                        .append(json(n > 0 ? "B" : "S")).append(',').append(json(String.valueOf(Math.abs(n)))).append(',').append(json(average)).append(']');
            }
            return head + ",\"RETCODE\":\"000\",\"ERRMSG\":\"\",\"COUNT\":\"" + count + "\",\"KEYS\":[\"D1\",\"D2\",\"D3\",\"D4\",\"D5\",\"D35\"],\"ROWS\":[" + rows + "]}";
        }
        // E3085: the overseas-futures account's orders, by product (STOCKID) or contract, S the product (the app adds the month)
        String market = fun.substring(0, 1);
        StringBuilder sides = new StringBuilder();
        for (String bs : new String[] {"B", "S"}) {
            long open = 0, dealt = 0;
            BigDecimal amount = BigDecimal.ZERO;
            for (Order o : orders) {
                if (!o.market.equals(market) || !(o.stock.equals(stock) || o.code.equals(stock)) || (date.length() > 0 && !o.date.equals(date)) || !o.bs.equals(bs)
                        || !o.bid.equals(a.bid) || !o.ac.equals(a.ac)) continue;
                if (o.dealLots > 0) {
                    dealt += o.dealLots;
                    amount = amount.add(o.dealPrice.multiply(BigDecimal.valueOf(o.dealLots)));
                } else if (!o.cancelled) {
                    open += o.lots;
                    rows.append(count++ == 0 ? "" : ",").append('[').append(json(market.equals("E") ? o.stock : o.code)).append(',').append(json(o.no))
                            .append(',').append(json(bs)).append(',').append(json(o.price)).append(',')
                            .append(json(String.valueOf(o.lots))).append(",\"0\",").append(json(deleteParam(o))).append(',')
                            .append(json(o.date)).append(',').append(json(o.cp)).append(',').append(json(o.strike)).append(']');
                }
            }
            String average = dealt == 0 ? "0" : amount.divide(BigDecimal.valueOf(dealt), 2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
            sides.append(bs.equals("B") ? "" : ",").append('[').append(json(bs)).append(',').append(json(String.valueOf(open)))
                    .append(',').append(json(String.valueOf(dealt))).append(',').append(json(average)).append(']');
        }
        return head + ",\"RETCODE\":\"000\",\"ERRMSG\":\"\",\"COUNT\":\"" + count + "\",\"TCOUNT\":\"" + count
                + "\",\"TKEYS\":[\"D5\",\"D27\",\"D28\",\"D35\"],\"TROWS\":[" + sides
                + "],\"KEYS\":[\"S\",\"N\",\"B\",\"P\",\"p\",\"V\",\"t\",\"c\",\"a\",\"h\"],\"ROWS\":[" + rows + "]}";
    }

    private void pushReport(Connection origin, String prodID, Order o, Account a, String type) throws IOException {
        boolean deal = type.equals("DEAL");
        String text = "TYPE=" + type + "|>MARKET=" + o.market + "|>BS=" + o.bs + "|>BID=" + o.bid + "|>AC=" + o.ac
                + "|>IDCODE=" + o.stock + "|>BSMODE=" + o.bs + "|>PRICE=" + o.price
                + (deal ? "|>DEALPRICE=" + o.dealPrice.stripTrailingZeros().toPlainString() : "")
                + "|>OVOL=" + o.lots + "|>DVOL=" + o.dealLots + "|>CVOL=0|>TIME=" + o.time + "|>BOOKNO=" + o.no
                + "|>DELPARAM=" + deleteParam(o) + "|>ACTION=I|>MSG=" + (deal ? "成交" : "委託") + " " + o.stock + " " + (o.bs.equals("B") ? "買" : "賣")
                + " " + (deal ? o.dealLots : o.lots) + (o.market.equals("S") ? o.unit == 1 ? "股 " : "張 " : o.market.equals("G") ? "股 " : "口 ") + (deal ? o.dealPrice.stripTrailingZeros().toPlainString() : o.price) + "|>";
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

    /** S2001/F2001: deletes the account's open, undealt order whose number leads B1. */
    private String deleteOpenOrder(String head, Account a, Map<String, String> f) {
        String no = f.getOrDefault("B1", "").split("_")[0];
        for (Order o : orders) {
            if (o.no.equals(no) && o.bid.equals(a.bid) && o.ac.equals(a.ac) && !o.cancelled && o.dealLots == 0) {
                o.cancelled = true;
                a.cash = a.cash.add(o.held.multiply(BigDecimal.valueOf(o.lots)));
                return head + ",\"RETCODE\":\"000\",\"ERRMSG\":\"\",\"COUNT\":\"0\"}";
            }
        }
        return head + ",\"RETCODE\":\"201\",\"ERRMSG\":" + json("查無可刪除的委託(" + no + ")") + "}";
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
            return deleteOpenOrder(head, a, f);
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

    /**
     * The stock speed order's account hot keys in WTMSG, for STOCKID in the account (cash stock, 股別 D2 "0"), the
     * user checked by PERSONALID and PWD: S3083 the holding (D1 code, D2 name, D34 shares, D36 the average cost of
     * data/costs.txt); S3086 today's dealt sells (D7 shares, D10 average price, D42 the profit against that cost);
     * S3087 the holding at the last price (D66 shares, D41 average cost, D75 the profit, D76 its rate in %).
     * No row when there is nothing held or sold (nor, for S3087, a cost).
     */
    private String stockAccount(String fun, Map<String, String> f) throws IOException {
        String head = "{\"FUN\":" + json(fun) + ",\"SNO\":" + json(f.getOrDefault("SNO", ""));
        Account a = account(f.getOrDefault("PERSONALID", "").trim(), f.getOrDefault("BID", "").trim(), f.getOrDefault("AC", "").trim());
        if (a == null || !a.password.equals(f.getOrDefault("PWD", ""))) {
            return head + ",\"RETCODE\":\"101\",\"ERRMSG\":\"帳號或密碼錯誤\"}";
        }
        String stock = f.getOrDefault("STOCKID", "").trim();
        StockBook.Stock s = book.get(stock);
        long held = a.holdings.getOrDefault(stock, 0L);
        BigDecimal cost = null;
        File costs = new File(dataDir, "costs.txt");
        for (String line : costs.isFile() ? StockBook.lines(costs) : new ArrayList<String>()) {
            String[] c = line.split(";", -1);
            if (c[0].trim().equals(a.ac) && c[1].trim().equals(stock)) cost = new BigDecimal(c[2].trim());
        }
        String keys, row = null;
        if (fun.equals("S3083")) {
            keys = "\"D1\",\"D2\",\"D34\",\"D36\"";
            if (held > 0) row = json(stock) + "," + json(s == null ? stock : s.name) + "," + json(String.valueOf(held)) + ","
                    + json(cost == null ? "" : cost.toPlainString());
        } else if (fun.equals("S3086")) {
            keys = "\"D2\",\"D7\",\"D10\",\"D42\"";
            long sold = 0;
            BigDecimal amount = BigDecimal.ZERO;
            for (Order o : orders) {
                if (!o.market.equals("S") || !o.stock.equals(stock) || !o.bs.equals("S") || o.dealLots == 0 || !o.bid.equals(a.bid) || !o.ac.equals(a.ac)) continue;
                sold += o.dealLots * o.unit;
                amount = amount.add(o.dealPrice.multiply(BigDecimal.valueOf(o.dealLots * o.unit)));
            }
            if (sold > 0) row = "\"0\"," + json(String.valueOf(sold)) + ","
                    + json(amount.divide(BigDecimal.valueOf(sold), 2, RoundingMode.HALF_UP).toPlainString()) + ","
                    + json(cost == null ? "" : amount.subtract(cost.multiply(BigDecimal.valueOf(sold))).setScale(0, RoundingMode.HALF_UP).toPlainString());
        } else {
            keys = "\"D2\",\"D66\",\"D41\",\"D75\",\"D76\"";
            if (held > 0 && cost != null && s != null) {
                BigDecimal last = s.last();
                BigDecimal profit = last.subtract(cost).multiply(BigDecimal.valueOf(held));
                row = "\"0\"," + json(String.valueOf(held)) + "," + json(cost.toPlainString()) + ","
                        + json(profit.setScale(0, RoundingMode.HALF_UP).toPlainString()) + ","
                        + json(last.subtract(cost).multiply(BigDecimal.valueOf(100)).divide(cost, 2, RoundingMode.HALF_UP).toPlainString());
            }
        }
        return head + ",\"RETCODE\":\"000\",\"ERRMSG\":\"\",\"COUNT\":\"" + (row == null ? 0 : 1) + "\",\"KEYS\":[" + keys
                + "],\"ROWS\":[" + (row == null ? "" : "[" + row + "]") + "]}";
    }

    /**
     * The overseas-futures speed order's account hot keys in WTMSG, the account's dealt orders of the contract
     * STOCKID (product or code) of month DATE: E3083 its open position as two rows, the buy and the sell side
     * (D31 lots, D35 average price, D42 the profit at the last price in the contract's currency; none when flat);
     * E3084 what was closed out (D32 lots, D45 the profit of the closed lots); E3087 the equity in USD (D20, DAU
     * the account's cash, D84 that with the open positions' profit, D77 the cash as what can be withdrawn).
     */
    private String overseasAccount(String fun, Map<String, String> f) {
        String head = "{\"FUN\":" + json(fun) + ",\"SNO\":" + json(f.getOrDefault("SNO", ""));
        Account a = account(f.getOrDefault("PERSONALID", "").trim(), f.getOrDefault("BID", "").trim(), f.getOrDefault("AC", "").trim());
        if (a == null || !a.password.equals(f.getOrDefault("PWD", ""))) {
            return head + ",\"RETCODE\":\"101\",\"ERRMSG\":\"帳號或密碼錯誤\"}";
        }
        String stock = f.getOrDefault("STOCKID", "").trim(), date = f.getOrDefault("DATE", "").trim();
        // per contract: lots bought, amount bought, lots sold, amount sold
        Map<Contract, BigDecimal[]> dealt = new LinkedHashMap<Contract, BigDecimal[]>();
        for (Order o : orders) {
            if (!o.market.equals("E") || o.dealLots == 0 || !o.bid.equals(a.bid) || !o.ac.equals(a.ac)) continue;
            if (!fun.equals("E3087") && (!(o.stock.equals(stock) || o.code.equals(stock)) || (date.length() > 0 && !o.date.equals(date)))) continue;
            Contract k = null;
            for (Contract c : contracts) if (c.code.equals(o.code)) k = c;
            if (k == null) continue;
            BigDecimal[] d = dealt.computeIfAbsent(k, x -> new BigDecimal[] {BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO});
            int side = o.bs.equals("B") ? 0 : 2;
            d[side] = d[side].add(BigDecimal.valueOf(o.dealLots));
            d[side + 1] = d[side + 1].add(o.dealPrice.multiply(BigDecimal.valueOf(o.dealLots)));
        }
        StringBuilder rows = new StringBuilder();
        int count = 0;
        BigDecimal open = BigDecimal.ZERO;
        for (Map.Entry<Contract, BigDecimal[]> e : dealt.entrySet()) {
            Contract k = e.getKey();
            BigDecimal[] d = e.getValue();
            StockBook.Stock s = book.get(k.code);
            BigDecimal last = s == null ? BigDecimal.ZERO : s.last();
            BigDecimal net = d[0].subtract(d[2]), closed = d[0].min(d[2]);
            // the open side's average price, and the closed lots' profit at each side's average
            BigDecimal average = net.signum() == 0 ? BigDecimal.ZERO : d[net.signum() > 0 ? 1 : 3].divide(d[net.signum() > 0 ? 0 : 2], 4, RoundingMode.HALF_UP);
            BigDecimal profit = last.subtract(average).multiply(net).multiply(k.multiplier);
            open = open.add(net.signum() == 0 ? BigDecimal.ZERO : profit);
            if (fun.equals("E3083") && net.signum() != 0) {
                for (int side = 1; side >= -1; side -= 2) {
                    boolean mine = net.signum() == side;
                    rows.append(count++ == 0 ? "" : ",").append('[').append(json(mine ? net.abs().toPlainString() : "0")).append(',')
                            .append(json(mine ? average.stripTrailingZeros().toPlainString() : "")).append(',')
                            .append(json(mine ? profit.setScale(2, RoundingMode.HALF_UP).toPlainString() : "0")).append(']');
                }
            } else if (fun.equals("E3084") && closed.signum() > 0) {
                BigDecimal won = d[3].divide(d[2], 8, RoundingMode.HALF_UP).subtract(d[1].divide(d[0], 8, RoundingMode.HALF_UP))
                        .multiply(closed).multiply(k.multiplier);
                rows.append(count++ == 0 ? "" : ",").append('[').append(json(closed.toPlainString())).append(',')
                        .append(json(won.setScale(2, RoundingMode.HALF_UP).toPlainString())).append(']');
            }
        }
        String keys = fun.equals("E3083") ? "\"D31\",\"D35\",\"D42\"" : fun.equals("E3084") ? "\"D32\",\"D45\"" : "\"D20\",\"DAU\",\"D84\",\"D77\"";
        if (fun.equals("E3087")) {
            rows.append("[\"USD\",").append(json(a.cash.setScale(2, RoundingMode.HALF_UP).toPlainString())).append(',')
                    .append(json(a.cash.add(open).setScale(2, RoundingMode.HALF_UP).toPlainString())).append(',')
                    .append(json(a.cash.setScale(2, RoundingMode.HALF_UP).toPlainString())).append(']');
            count = 1;
        }
        return head + ",\"RETCODE\":\"000\",\"ERRMSG\":\"\",\"COUNT\":\"" + count + "\",\"KEYS\":[" + keys + "],\"ROWS\":[" + rows + "]}";
    }

    /**
     * The actions link of an open stock order row (AccountWebView "SOACT(...)"): text, stock, volume and
     * volume left in shares, shares a lot, 3 unused, price, order number, network number.
     */
    static String actionLink(Order o) {
        String text = o.code + " " + (o.bs.equals("B") ? "買" : "賣") + " " + o.lots + (o.unit == 1 ? "股 " : "張 ") + o.price + " (" + o.no + ")";
        String shares = String.valueOf(o.lots * o.unit);
        String data = String.join("|", text, o.code, shares, shares, "1000", "", "", "", o.price, o.no, o.no);
        return "<a href=\"SOACT(" + java.net.URLEncoder.encode(data, StandardCharsets.UTF_8).replace("+", "%20") + ")\">改/刪</a>";
    }

    /** W8101 orders, W8102 inventory, W8103 balance of the session's accounts (or BID/AC given); W8104 the offerings to subscribe. */
    private String query(String fun, Map<String, String> f) throws IOException {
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
            html.append("<tr><th>書號</th><th>帳號</th><th>時間</th><th>代號</th><th>買賣</th><th>價格</th><th>委託張數</th><th>成交張數</th><th>成交價</th><th>狀態</th></tr>");
            for (Order o : orders) {
                boolean mine = false;
                for (Account a : list) mine |= a.bid.equals(o.bid) && a.ac.equals(o.ac);
                if (!mine) continue;
                html.append("<tr><td>").append(o.no).append("</td><td>").append(o.bid).append('-').append(o.ac)
                        .append("</td><td>").append(o.time).append("</td><td>").append(o.code).append("</td><td>")
                        .append(o.bs.equals("B") ? "買" : "賣").append("</td><td>").append(o.price)
                        .append(o.stop.isEmpty() ? "" : "（觸發價 " + o.stop + "）").append("</td><td>")
                        .append(o.lots).append("</td><td>").append(o.dealLots).append("</td><td>")
                        .append(o.dealPrice == null ? "" : o.dealPrice.stripTrailingZeros().toPlainString()).append("</td><td>")
                        .append(o.cancelled ? "已刪單" : o.dealLots >= o.lots ? "全部成交" : o.market.equals("S") ? actionLink(o) : o.waiting ? "待觸發" : "委託中")
                        .append("</td></tr>");
            }
        } else if (fun.equals("W8102")) {
            cap = "庫存查詢";
            html.append("<tr><th>帳號</th><th>代號</th><th>名稱</th><th>股數</th><th>現價</th><th>市值</th></tr>");
            for (Account a : list) {
                for (Map.Entry<String, Long> h : a.holdings.entrySet()) {
                    if (h.getValue() == 0) continue;
                    StockBook.Stock s = book.get(h.getKey());
                    BigDecimal last = s == null ? BigDecimal.ZERO : s.last();
                    html.append("<tr><td>").append(a.bid).append('-').append(a.ac).append("</td><td>").append(h.getKey())
                            .append("</td><td>").append(s == null ? "" : s.name).append("</td><td>").append(h.getValue())
                            .append("</td><td>").append(last.stripTrailingZeros().toPlainString()).append("</td><td>")
                            .append(last.multiply(BigDecimal.valueOf(h.getValue())).setScale(0, RoundingMode.HALF_UP).toPlainString())
                            .append("</td></tr>");
                }
                // a futures / overseas-futures account: its open positions, the net dealt lots of each contract (short below 0)
                Map<Contract, Long> net = new LinkedHashMap<Contract, Long>();
                for (Order o : orders) {
                    if (o.dealLots == 0 || o.market.equals("S") || o.market.equals("G") || !o.bid.equals(a.bid) || !o.ac.equals(a.ac)) continue;
                    for (Contract k : contracts) {
                        if (k.code.equals(o.code)) net.put(k, net.getOrDefault(k, 0L) + (o.bs.equals("B") ? o.dealLots : -o.dealLots));
                    }
                }
                for (Map.Entry<Contract, Long> p : net.entrySet()) {
                    if (p.getValue() == 0) continue;
                    StockBook.Stock s = book.get(p.getKey().code);
                    BigDecimal last = s == null ? BigDecimal.ZERO : s.last();
                    html.append("<tr><td>").append(a.bid).append('-').append(a.ac).append("</td><td>").append(p.getKey().code)
                            .append("</td><td>").append(s == null ? "" : s.name).append("</td><td>").append(p.getValue())
                            .append("</td><td>").append(last.stripTrailingZeros().toPlainString()).append("</td><td>")
                            .append(last.multiply(p.getKey().multiplier).multiply(BigDecimal.valueOf(p.getValue())).setScale(0, RoundingMode.HALF_UP).toPlainString())
                            .append("</td></tr>");
                }
            }
        } else if (fun.equals("W8104")) {
            // the offerings of data/offerings.txt, each with its state by today's date
            cap = "承銷申購";
            String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
            html.append("<tr><th>代號</th><th>名稱</th><th>承銷價</th><th>承銷張數</th><th>申購期間</th><th>狀態</th></tr>");
            for (String line : StockBook.lines(new File(dataDir, "offerings.txt"))) {
                String[] o = line.split(";", -1);
                html.append("<tr><td>").append(o[0]).append("</td><td>").append(o[1]).append("</td><td>").append(o[2])
                        .append("</td><td>").append(o[3]).append("</td><td>").append(o[4]).append('-').append(o[5]).append("</td><td>")
                        .append(today.compareTo(o[4]) < 0 ? "未開始" : today.compareTo(o[5]) > 0 ? "已截止" : "可申購").append("</td></tr>");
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

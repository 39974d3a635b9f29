// Stand-in for the app's quote query servers "S" (QUERY_SERVER) and, on their own ports, the
// overseas-futures "E" and the Hong Kong / US / mainland "HKQ", "USQ", "SSQ": answers echo, SYSLOGIN
// (returns the watch lists SETGSTKS stored for the user: SYSGSN, GSTKS), SETGSTKS, GETFILE
// (setting files: service COM from the app's own src/main/assets, others from data/files/<service>/), GETSTK, GETRANGE, SEARCHSTK, GETNCEX (minute bars),
// GETCHART2 (day bars) and GETDEALSD (volume by price) (from StockBook); GETNEWS (data/news.txt,
// ParserTelegram.parseNews), GETMAILDC (data/messages.txt, the message's HTML), GFQS QS=SpNewCompany
// (data/company.txt, parserSpNewCompany) and Q=AFQuery/AFList/AFData/AFRank (data/funds.txt, fund_ranks.txt, fund_navs.txt,
// fund_holdings.txt, fund_dividends.txt, content=
// JSON read by GfqsObject), SPSTKAFTER Q=SpNewDividend (data/dividends.txt, parserSpNewDividend),
// SETALERTS/SETALERTSOSF/GETALERTS/GETALERT (kept per product id and user, parseAlerts), in
// the reply layout com.drateto.network.DratetoParser and com.drateto.telegram.parser.ParserTelegram read.
package com.drateto.stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class QuoteServer extends PeterServer {
    private final StockBook book;
    private final File filesDir;
    private final File comDir;
    private final File dataDir;
    /** Watch lists by user (SETGSTKS HID, SYSLOGIN ID; the list page sends its own product id MLS99): {GSN, GSTKS}; alerts by "PID/user" then code. */
    private final Map<String, String[]> groups;
    private final Map<String, Map<String, String>> alerts;

    public QuoteServer(StockBook book, File filesDir, File comDir) {
        this("S", book, filesDir, comDir, new LinkedHashMap<String, String[]>(), new LinkedHashMap<String, Map<String, String>>());
    }

    /** A quote server named name (S, E, HKQ, ...) sharing the user stores of another. */
    public QuoteServer(String name, QuoteServer other) {
        this(name, other.book, other.filesDir, other.comDir, other.groups, other.alerts);
    }

    QuoteServer(String name, StockBook book, File filesDir, File comDir, Map<String, String[]> groups, Map<String, Map<String, String>> alerts) {
        super(name);
        this.book = book;
        this.filesDir = filesDir;
        this.comDir = comDir;
        this.dataDir = filesDir.getParentFile();
        this.groups = groups;
        this.alerts = alerts;
    }

    @Override
    protected void handle(Connection c, PeterFrame frame) throws IOException {
        if (frame.messageType != PeterFrame.QUERY) {
            return;
        }
        String text = frame.requestText();
        Map<String, String> f = PeterFrame.fields(text);
        String fun = f.containsKey("FUN") ? f.get("FUN") : "";
        c.send(answer(frame.packageNo, fun, f));
    }

    PeterFrame answer(int no, String fun, Map<String, String> f) throws IOException {
        switch (fun) {
            case "SYSLOGIN":
                return PeterFrame.reply(no, fun, sysLogin(f));
            case "GETFILE":
                return getFile(no, filesDir, comDir, f);
            case "SETGSTKS":
                synchronized (groups) {
                    groups.put(f.getOrDefault("HID", ""), new String[]{f.getOrDefault("GSN", ""), f.getOrDefault("GSTKS", "")});
                }
                return PeterFrame.reply(no, fun, "GSN=" + f.getOrDefault("GSN", "") + "\nGSTKS=" + f.getOrDefault("GSTKS", "") + "\n");
            case "GETDEALSD": {
                String records = book.dealVolumeRecords(f.getOrDefault("S", "").trim(), !"A".equals(f.get("O")));
                return records == null ? PeterFrame.error(no, fun, 404, "查無此商品") : PeterFrame.reply(no, fun, records);
            }
            case "GETNEWS":
                return PeterFrame.reply(no, fun, news(f));
            case "GETMAILDC":
                return mail(no, f);
            case "GFQS":
                return gfqs(no, f);
            case "SPSTKAFTER":
                return spStockAfter(no, f);
            case "SETALERTS":
            case "SETALERTSOSF":
                return PeterFrame.reply(no, fun, setAlerts(f));
            case "GETALERTS":
            case "GETALERT":
                return PeterFrame.reply(no, fun, getAlerts(f));
            case "GETSTK":
                return getStk(no, f);
            case "GETRANGE":
                return getStkRange(no, f);
            case "SEARCHSTK":
                return searchStk(no, f);
            case "GETOPTEX":
                return getOptEx(no, f);
            case "GETFQS":
                return PeterFrame.reply(no, fun, subscriptions());
            case "GETNCEX": {
                String records = book.minuteRecords(f.getOrDefault("S", "").trim());
                return records == null ? PeterFrame.error(no, fun, 404, "查無此商品") : PeterFrame.reply(no, fun, records);
            }
            case "GETCHART2": {
                String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
                String records = book.dayRecords(f.getOrDefault("S", "").trim(), today, parse(f.get("C"), 0));
                return records == null ? PeterFrame.error(no, fun, 404, "查無此商品") : PeterFrame.reply(no, fun, records);
            }
            default:
                return PeterFrame.error(no, fun, 9001, "不支援的功能 " + fun);
        }
    }

    /** CODE 0 when the product id is given, the markets of the products held, a GUID of PID+ID. */
    String sysLogin(Map<String, String> f) {
        String pid = f.getOrDefault("PID", "");
        if (pid.length() == 0) {
            return "CODE=-1\nMSG=缺少產品代碼(PID)\n";
        }
        String id = f.getOrDefault("ID", "");
        StringBuilder sb = new StringBuilder();
        sb.append("CODE=0\n");
        sb.append("MARKET=").append(String.join(",", book.marketTypes())).append('\n');
        sb.append("GUID=").append(UUID.nameUUIDFromBytes((pid + "/" + id).getBytes(StandardCharsets.UTF_8))).append('\n');
        // The lists SETGSTKS stored for this user; none stored: the login's own (serial 0 without one)
        String[] stored;
        synchronized (groups) {
            stored = groups.get(id);
        }
        if (stored == null) {
            stored = new String[]{f.getOrDefault("GSN", "").isEmpty() ? "0" : f.get("GSN"), f.getOrDefault("GSTKS", "")};
        }
        sb.append("SYSGSN=").append(stored[0]).append('\n');
        sb.append("GSTKS=").append(stored[1]).append('\n');
        // the Hong Kong / US / mainland quote servers are real-time ("1") when markets of theirs are held
        java.util.Set<String> markets = book.marketTypes();
        if (markets.contains("09")) sb.append("HKT=1\n");
        if (markets.contains("11") || markets.contains("12") || markets.contains("13")) sb.append("UST=1\n");
        if (markets.contains("07") || markets.contains("08")) sb.append("SST=1\n");
        sb.append("MSG=\n");
        return sb.toString();
    }

    static String version(File file) {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(file.lastModified()));
    }

    /** Files of a service folder, sorted by name. */
    static List<File> listFiles(File dir) {
        File[] files = dir.listFiles(File::isFile);
        List<File> list = new ArrayList<File>(files == null ? new ArrayList<File>() : Arrays.asList(files));
        list.sort((a, b) -> a.getName().compareTo(b.getName()));
        return list;
    }

    /**
     * GETFILE: N name, V version the app holds, SV service, EXT extension, PID (trade product:
     * folder SV/PID). "FILES" is the list of the folder, "@count" then "version;service;file" lines.
     * Status 1 with the data when the version differs, 0 without data when the app's copy is current.
     */
    static PeterFrame getFile(int no, File root, File comDir, Map<String, String> f) throws IOException {
        String name = f.getOrDefault("N", "");
        String service = f.getOrDefault("SV", "COM");
        String ext = f.getOrDefault("EXT", "");
        String pid = f.getOrDefault("PID", "");
        File base = service.equals("COM") ? comDir : new File(root, service.replace('\\', '/')); // "PCOMS\MLS": folder PCOMS/MLS
        File dir = pid.length() > 0 ? new File(base, pid) : base;
        byte[] data;
        String version;
        if (name.equals("FILES")) {
            List<File> files = listFiles(dir);
            // COM also lists the quote side's own files (data/files/COM: category lists common_*.txt)
            if (service.equals("COM") && pid.length() == 0) files.addAll(listFiles(new File(root, "COM")));
            StringBuilder sb = new StringBuilder("@").append(files.size()).append("\r\n");
            long newest = 0;
            for (File file : files) {
                sb.append(version(file)).append(';').append(service).append(';').append(file.getName()).append("\r\n");
                newest = Math.max(newest, file.lastModified());
            }
            data = sb.toString().getBytes(StandardCharsets.UTF_8);
            version = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(newest));
        } else {
            String fileName = name.endsWith(ext) ? name : name + ext;
            File file = new File(dir, fileName);
            if (service.equals("COM") && pid.length() == 0 && !file.isFile()) file = new File(new File(root, "COM"), fileName);
            if (fileName.contains("/") || fileName.contains("..") || !file.isFile()) {
                return PeterFrame.error(no, "GETFILE", 404, "查無檔案 " + fileName);
            }
            data = Files.readAllBytes(file.toPath());
            version = version(file);
        }
        boolean current = version.equals(f.getOrDefault("V", "").trim());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] n = new byte[21];
        byte[] nb = name.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(nb, 0, n, 0, Math.min(20, nb.length));
        out.write(n, 0, 21);
        byte[] v = new byte[15];
        System.arraycopy(version.getBytes(StandardCharsets.US_ASCII), 0, v, 0, 14);
        out.write(v, 0, 15);
        out.write(current ? 0 : 1);
        PeterFrame.putInt(out, current ? 0 : data.length);
        if (!current) out.write(data, 0, data.length);
        return PeterFrame.reply(no, "GETFILE", out.toByteArray());
    }

    PeterFrame getStk(int no, Map<String, String> f) {
        String codes = f.getOrDefault("S", "");
        int tickCount = 0;
        try {
            tickCount = Integer.parseInt(f.getOrDefault("TC", "0").trim());
        } catch (NumberFormatException ignored) {
        }
        StringBuilder sb = new StringBuilder();
        for (String code : codes.split(",")) {
            if (code.trim().length() == 0) continue;
            sb.append(book.quoteRecord(code.trim(), tickCount)).append('\n');
        }
        if (sb.length() == 0) {
            return PeterFrame.error(no, "GETSTK", 9002, "未指定商品代碼");
        }
        return PeterFrame.reply(no, "GETSTK", sb.toString());
    }

    /** GETRANGE: products of market M, or of type M (market type + industry, 0124), or the month contracts of product M (TXF, CL), from index B, C of them, with #TOTAL. */
    PeterFrame getStkRange(int no, Map<String, String> f) {
        String market = f.getOrDefault("M", "");
        List<StockBook.Stock> list = new ArrayList<StockBook.Stock>();
        for (StockBook.Stock s : book.all()) {
            if (market.length() == 0 || s.marketType.equals(market) || (s.marketType + s.industry).equals(market) || s.code.matches(java.util.regex.Pattern.quote(market) + "[A-Z]\\d\\d?(\\.IF)?")) list.add(s);
        }
        int start = parse(f.get("B"), 0), count = parse(f.get("C"), list.size());
        StringBuilder sb = new StringBuilder("#TOTAL=").append(list.size()).append('\n');
        for (int i = Math.max(0, start); i < list.size() && i < start + count; i++) {
            sb.append(book.quoteRecord(list.get(i).code, 0)).append('\n');
        }
        return PeterFrame.reply(no, "GETRANGE", sb.toString());
    }

    /** SEARCHSTK: products whose code or name contains K (in one of the markets M, comma-separated, when given), from index B. */
    PeterFrame searchStk(int no, Map<String, String> f) {
        String key = f.getOrDefault("K", "");
        String market = f.getOrDefault("M", "");
        List<StockBook.Stock> list = new ArrayList<StockBook.Stock>();
        for (StockBook.Stock s : book.all()) {
            if ((s.code.contains(key) || s.name.contains(key)) && (market.length() == 0 || Arrays.asList(market.split(",")).contains(s.marketType))) list.add(s);
        }
        int start = parse(f.get("B"), 0);
        StringBuilder sb = new StringBuilder("#TOTAL=").append(list.size()).append('\n');
        for (int i = Math.max(0, start); i < list.size(); i++) {
            StockBook.Stock s = list.get(i);
            sb.append("code=").append(s.code).append("\tname=").append(s.name).append("\tmarketType=").append(s.marketType).append('\n');
        }
        return PeterFrame.reply(no, "SEARCHSTK", sb.toString());
    }

    /**
     * GETOPTEX: the option chain of product S (book codes S + strike + month letter + year digit, calls
     * A-L, puts M-X; marketType 04) in one record (OptionData) of month MON (yyyyMM; none or not held:
     * the first): months (S + "Opt" + month, the form the T quote reads), its strikes, call and put codes,
     * and the underlying's quote (the product's futures of that month, "TXO" -> "TXF", month letter as
     * the futures codes have it, F..Z); then the quote record of each call and put.
     */
    PeterFrame getOptEx(int no, Map<String, String> f) {
        String product = f.getOrDefault("S", "").trim();
        TreeMap<String, TreeMap<java.math.BigDecimal, String[]>> months = new TreeMap<String, TreeMap<java.math.BigDecimal, String[]>>();
        for (StockBook.Stock s : book.all()) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile(java.util.regex.Pattern.quote(product) + "(\\d+)([A-X])(\\d)").matcher(s.code);
            if (product.length() == 0 || !s.marketType.equals("04") || !m.matches()) continue;
            int letter = m.group(2).charAt(0) - 'A';
            String month = "202" + m.group(3) + String.format(Locale.US, "%02d", letter % 12 + 1);
            String[] pair = months.computeIfAbsent(month, k -> new TreeMap<java.math.BigDecimal, String[]>())
                    .computeIfAbsent(new java.math.BigDecimal(m.group(1)), k -> new String[]{"", ""});
            pair[letter < 12 ? 0 : 1] = s.code;
        }
        if (months.isEmpty()) {
            return PeterFrame.error(no, "GETOPTEX", 404, "查無此商品");
        }
        String first = months.containsKey(f.getOrDefault("MON", "")) ? f.get("MON") : months.firstKey();
        TreeMap<java.math.BigDecimal, String[]> strikes = months.get(first);
        StringBuilder prices = new StringBuilder(), calls = new StringBuilder(), puts = new StringBuilder(), quotes = new StringBuilder();
        for (Map.Entry<java.math.BigDecimal, String[]> e : strikes.entrySet()) {
            String sep = prices.length() == 0 ? "" : ",";
            prices.append(sep).append(e.getKey().toPlainString());
            calls.append(sep).append(e.getValue()[0]);
            puts.append(sep).append(e.getValue()[1]);
            for (String code : e.getValue()) {
                if (code.length() > 0) quotes.append(book.quoteRecord(code, 0)).append('\n');
            }
        }
        List<String> monthList = new ArrayList<String>();
        for (String month : months.keySet()) monthList.add(product + "Opt" + month);
        String future = product.substring(0, Math.max(0, product.length() - 1)) + "F" + "FGHJKMNQUVXZ".charAt(Integer.parseInt(first.substring(4)) - 1) + first.charAt(3);
        StockBook.Stock target = book.get(future);
        StringBuilder sb = new StringBuilder();
        if (target != null) {
            sb.append("target=").append(book.quoteRecord(target.code, 0).replace('\t', ',').replace('=', ':')).append('\t');
        }
        sb.append("monthList=").append(String.join(",", monthList)).append("\tcurrentMonth=").append(first)
                .append("\texercisePriceList=").append(prices).append("\tcallCodes=").append(calls).append("\tputCodes=").append(puts)
                .append("\tcount=").append(strikes.size()).append('\n').append(quotes);
        return PeterFrame.reply(no, "GETOPTEX", sb.toString());
    }

    /**
     * GETFQS: the public offerings of data/offerings.txt (SubscriptionPrefectureData, one record an
     * item, then count): status by today's date (0 not started, 1 open, 2 ended), date the last day
     * (MM/dd), one lot a subscriber, deal the stock's price in the book (last trade, else yesterday's
     * close), priceDifference deal - sellPrice and premium its percent of sellPrice ("--" when the book
     * holds no quote of the code).
     */
    String subscriptions() throws IOException {
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        StringBuilder sb = new StringBuilder();
        List<String[]> rows = data("offerings.txt");
        for (String[] r : rows) {
            StockBook.Stock s = book.get(r[0]);
            java.math.BigDecimal sell = new java.math.BigDecimal(r[2]);
            java.math.BigDecimal deal = s == null ? null : s.last();
            String status = today.compareTo(r[4]) < 0 ? "0" : today.compareTo(r[5]) <= 0 ? "1" : "2";
            sb.append("data=code:").append(r[0]).append(",name:").append(r[1]).append(",sellPrice:").append(r[2])
                    .append(",canBuyCount:1,totalSellCount:").append(r[3]).append(",status:").append(status)
                    .append(",date:").append(r[5], 4, 6).append('/').append(r[5], 6, 8)
                    .append(",deal:").append(deal == null ? "--" : deal.stripTrailingZeros().toPlainString())
                    .append(",priceDifference:").append(deal == null ? "--" : deal.subtract(sell).stripTrailingZeros().toPlainString())
                    .append(",premium:").append(deal == null ? "--" : deal.subtract(sell).multiply(new java.math.BigDecimal(100))
                            .divide(sell, 2, java.math.RoundingMode.HALF_UP).toPlainString()).append('\n');
        }
        return sb.append("count=").append(rows.size()).append('\n').toString();
    }

    /** Lines of a data file (data/<name>), comment lines left out, split on ';'. */
    List<String[]> data(String name) throws IOException {
        List<String[]> rows = new ArrayList<String[]>();
        File file = new File(dataDir, name);
        if (!file.isFile()) return rows;
        for (String line : StockBook.lines(file)) rows.add(line.split(";", -1));
        return rows;
    }

    /** GETNEWS: news of category C (or of market K), of the codes S when given, newest first, N of them. */
    String news(Map<String, String> f) throws IOException {
        String category = f.getOrDefault("C", "").isEmpty() ? f.getOrDefault("K", "") : f.get("C");
        List<String> codes = Arrays.asList(f.getOrDefault("S", "").split(","));
        List<String[]> rows = data("news.txt");
        rows.sort((a, b) -> b[0].compareTo(a[0]));
        StringBuilder sb = new StringBuilder();
        int n = parse(f.get("N"), rows.size());
        for (String[] r : rows) {
            boolean of = f.containsKey("S") ? !java.util.Collections.disjoint(codes, Arrays.asList(r[3].split(",")))
                    : category.isEmpty() || r[2].equals(category);
            if (!of || n-- <= 0) continue;
            sb.append("time=").append(r[0]).append("\tid=").append(r[1]).append("\tcategory=").append(r[2])
                    .append("\tcodes=").append(r[3]).append("\ttitle=").append(r[4]).append('\n');
        }
        return sb.toString();
    }

    /** GETMAILDC: the message SN as an HTML page (read as text by PersonalMessageDetail). */
    PeterFrame mail(int no, Map<String, String> f) throws IOException {
        for (String[] r : data("messages.txt")) {
            if (r[0].equals(f.getOrDefault("SN", ""))) {
                return PeterFrame.reply(no, "GETMAILDC", "<html><body><h3>" + r[2] + "</h3><p>" + r[3] + "</p></body></html>");
            }
        }
        return PeterFrame.error(no, "GETMAILDC", 404, "查無此訊息");
    }

    static String json(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** GFQS: QS=SpNewCompany (company data, JSON) or Q=AF* (funds: "content=" JSON {"root":{...,"item":[...]}}). */
    PeterFrame gfqs(int no, Map<String, String> f) throws IOException {
        if ("SpNewCompany".equals(f.get("QS"))) {
            String code = f.getOrDefault("stk", "");
            Map<String, StringBuilder> parts = new TreeMap<String, StringBuilder>();
            for (String[] r : data("company.txt")) {
                if (!r[0].equals(code)) continue;
                String item = r[1].equals("typequote")
                        ? "{\"marketName\":" + json(r[2]) + ",\"typeNames\":" + jsonArray(r[3]) + ",\"typeQuoteCodes\":" + jsonArray(r[4]) + "}"
                        : json(r[2]);
                StringBuilder part = parts.computeIfAbsent("item_" + (r[1].equals("typequote") ? "type_quote" : r[1]), k -> new StringBuilder());
                part.append(part.length() > 0 ? "," : "").append(item);
            }
            if (parts.isEmpty()) return PeterFrame.reply(no, "GFQS", "{\"root\":{\"rc\":\"404\"}}");
            StringBuilder sb = new StringBuilder("{\"root\":{\"rc\":\"000\"");
            for (Map.Entry<String, StringBuilder> e : parts.entrySet()) sb.append(",\"").append(e.getKey()).append("\":[").append(e.getValue()).append(']');
            return PeterFrame.reply(no, "GFQS", sb.append("}}").toString());
        }
        String q = f.getOrDefault("Q", "");
        List<String[]> funds = data("funds.txt");
        StringBuilder items = new StringBuilder(), head = new StringBuilder();
        int count = 0;
        if (q.equals("AFQuery")) {
            // type 1: fund companies, 2: areas (id, n), 3: the funds of company cid (id, n, c1 currency)
            int at = "2".equals(f.get("type")) ? 4 : "3".equals(f.get("type")) ? 0 : 2;
            List<String> seen = new ArrayList<String>();
            for (String[] r : funds) {
                if (at == 0 && r[2].equals(f.get("cid"))) {
                    items.append(count++ > 0 ? "," : "").append("{\"id\":").append(json(r[0])).append(",\"n\":").append(json(r[1])).append(",\"c1\":").append(json(r[9])).append('}');
                }
                if (at == 0 || seen.contains(r[at])) continue;
                seen.add(r[at]);
                items.append(count++ > 0 ? "," : "").append("{\"id\":").append(json(r[at])).append(",\"n\":").append(json(r[at + 1])).append('}');
            }
        } else if (q.equals("AFRank")) {
            // each period t (1 one month .. 6 three years) ranks the funds of ctype (1 domestic, 2 foreign) by their
            // return over it (data/fund_ranks.txt): idx, stk, n, c1 net value, c2 the return, c3 date yyyy-MM-dd
            Map<String, String[]> returns = new TreeMap<String, String[]>();
            for (String[] r : data("fund_ranks.txt")) {
                if (f.getOrDefault("ctype", "").matches("[12]") && !r[1].equals(f.get("ctype"))) continue;
                returns.put(r[0], r);
            }
            for (int t = 1; t <= 6; t++) {
                final int at = t + 1;
                List<String[]> ranked = new ArrayList<String[]>();
                for (String[] r : funds) if (returns.containsKey(r[0])) ranked.add(r);
                ranked.sort((a, b) -> new java.math.BigDecimal(returns.get(b[0])[at]).compareTo(new java.math.BigDecimal(returns.get(a[0])[at])));
                for (int i = 0; i < ranked.size(); i++) {
                    String[] r = ranked.get(i);
                    items.append(count++ > 0 ? "," : "").append("{\"idx\":\"").append(i + 1).append("\",\"stk\":").append(json(r[0])).append(",\"n\":").append(json(r[1]))
                            .append(",\"c1\":").append(json(r[6])).append(",\"c2\":").append(json(returns.get(r[0])[at])).append(",\"c3\":").append(json(r[7].replace('/', '-')))
                            .append(",\"t\":\"").append(t).append("\"}");
                }
            }
        } else if (q.equals("AFList") || q.equals("AFData")) {
            // funds by id list stks/stk, by keyword skey (in the name), or by company cid and area
            String key = f.getOrDefault("skey", "").split("&")[0].trim();
            List<String> ids = Arrays.asList((f.getOrDefault("stks", "") + "," + f.getOrDefault("stk", "")).split(","));
            boolean byId = f.containsKey("stks") || f.containsKey("stk");
            for (String[] r : funds) {
                boolean match = byId ? ids.contains(r[0]) : f.containsKey("skey") ? r[1].contains(key)
                        : f.getOrDefault("cid", "").isEmpty() || f.get("cid").equals(r[2]);
                if (!match || !(f.getOrDefault("area", "").isEmpty() || f.get("area").equals(r[4]))) continue;
                if (q.equals("AFData") && "1".equals(f.get("type")) && head.length() == 0) {
                    // the fund's page head (FundationItemDetailFrame): n, t date, d net value, m currency, chg and chgp the change
                    java.math.BigDecimal nav = new java.math.BigDecimal(r[6]), pct = new java.math.BigDecimal(r[8]);
                    java.math.BigDecimal before = nav.multiply(new java.math.BigDecimal(100)).divide(pct.add(new java.math.BigDecimal(100)), nav.scale() + 2, java.math.RoundingMode.HALF_UP);
                    head.append(",\"n\":").append(json(r[1])).append(",\"t\":").append(json(r[7].replace('/', '-'))).append(",\"d\":").append(json(r[6]))
                            .append(",\"m\":").append(json(r[9])).append(",\"chg\":").append(json(nav.subtract(before).setScale(nav.scale(), java.math.RoundingMode.HALF_UP).toPlainString()))
                            .append(",\"chgp\":").append(json(r[8]));
                }
                String type = q.equals("AFData") ? f.getOrDefault("type", "1") : "";
                if (type.matches("[12]")) {
                    // net values (type 1) or the return in % since the first row (type 2): item t yyyyMMdd, year t yyyyMM (each month's last)
                    StringBuilder year = new StringBuilder();
                    List<String[]> navs = new ArrayList<String[]>();
                    for (String[] v : data("fund_navs.txt")) if (v[0].equals(r[0])) navs.add(v);
                    java.math.BigDecimal first = navs.isEmpty() ? null : new java.math.BigDecimal(navs.get(0)[2]);
                    for (int i = 0; i < navs.size(); i++) {
                        java.math.BigDecimal nav = new java.math.BigDecimal(navs.get(i)[2]);
                        String value = type.equals("1") ? nav.toPlainString() : nav.subtract(first).multiply(new java.math.BigDecimal(100)).divide(first, 2, java.math.RoundingMode.HALF_UP).toPlainString();
                        items.append(count++ > 0 ? "," : "").append("{\"t\":").append(json(navs.get(i)[1])).append(",\"c1\":").append(json(value)).append('}');
                        if (i == navs.size() - 1 || !navs.get(i + 1)[1].startsWith(navs.get(i)[1].substring(0, 6))) {
                            year.append(year.length() > 0 ? "," : "").append("{\"t\":").append(json(navs.get(i)[1].substring(0, 6))).append(",\"c1\":").append(json(value)).append('}');
                        }
                    }
                    head.append(",\"year\":[").append(year).append(']');
                    continue;
                } else if (type.equals("3")) {
                    // the fund's basic data (FondationDetailFundamental): c1 company, c9 currency, c10 area
                    items.append(count++ > 0 ? "," : "").append("{\"c1\":").append(json(r[3])).append(",\"c9\":").append(json(r[9])).append(",\"c10\":").append(json(r[5])).append('}');
                    continue;
                } else if (type.matches("[45]")) {
                    // holdings (t name, c1 share %, c2 value) or dividends (t date, c1 per unit, c2 currency)
                    for (String[] v : data(type.equals("4") ? "fund_holdings.txt" : "fund_dividends.txt")) {
                        if (!v[0].equals(r[0])) continue;
                        items.append(count++ > 0 ? "," : "").append("{\"t\":").append(json(v[1])).append(",\"c1\":").append(json(v[2]))
                                .append(",\"c2\":").append(json(type.equals("4") ? v[3] : r[9])).append('}');
                    }
                    continue;
                }
                // AFList: currency, net value, date (FondationQueryResult, FondationListManager, the profit calculator)
                boolean list = q.equals("AFList");
                items.append(count++ > 0 ? "," : "").append("{\"stk\":").append(json(r[0])).append(",\"n\":").append(json(r[1]))
                        .append(",\"c1\":").append(json(r[list ? 9 : 6])).append(",\"c2\":").append(json(r[list ? 6 : 7])).append(",\"c3\":").append(json(r[list ? 7 : 8])).append('}');
            }
        } else {
            return PeterFrame.error(no, "GFQS", 9001, "不支援的查詢 " + q);
        }
        return PeterFrame.reply(no, "GFQS", "content={\"root\":{\"rc\":\"000\"" + head + ",\"tcnts\":" + count + ",\"item\":[" + items + "]}}\n");
    }

    static String jsonArray(String list) {
        StringBuilder sb = new StringBuilder("[");
        for (String v : list.split("\\|")) sb.append(sb.length() > 1 ? "," : "").append(json(v));
        return sb.append(']').toString();
    }

    /** SPSTKAFTER Q=SpNewDividend: the dividends of code S, newest first, {"root":{"rc","list":[...]}}. */
    PeterFrame spStockAfter(int no, Map<String, String> f) throws IOException {
        if (!"SpNewDividend".equals(f.get("Q"))) {
            return PeterFrame.error(no, "SPSTKAFTER", 9001, "不支援的查詢 " + f.get("Q"));
        }
        StringBuilder list = new StringBuilder();
        for (String[] r : data("dividends.txt")) {
            if (!r[0].equals(f.getOrDefault("S", ""))) continue;
            java.math.BigDecimal cash = new java.math.BigDecimal(r[3]), surplus = new java.math.BigDecimal(r[4]), reserve = new java.math.BigDecimal(r[5]);
            list.append(list.length() > 0 ? "," : "").append("{\"date\":").append(json(r[1])).append(",\"rentYear\":").append(json(r[2]))
                    .append(",\"cash\":").append(json(r[3])).append(",\"surplus\":").append(json(r[4])).append(",\"reserve\":").append(json(r[5]))
                    .append(",\"total\":").append(json(cash.add(surplus).add(reserve).stripTrailingZeros().toPlainString())).append('}');
        }
        return PeterFrame.reply(no, "SPSTKAFTER", "{\"root\":{\"rc\":\"" + (list.length() > 0 ? "000" : "404") + "\",\"list\":[" + list + "]}}");
    }

    /** SETALERTS: keeps the product's alert (A settings, L list, N name) for PID/HID; no A deletes it and the products of L (codes comma separated, the list editor's delete-all). */
    String setAlerts(Map<String, String> f) {
        String code = f.getOrDefault("S", "");
        synchronized (alerts) {
            Map<String, String> user = alerts.computeIfAbsent(f.getOrDefault("PID", "") + "/" + f.getOrDefault("HID", ""), k -> new LinkedHashMap<String, String>());
            if (f.getOrDefault("A", "").isEmpty()) {
                user.remove(code);
                for (String listed : f.getOrDefault("L", "").split(",")) user.remove(listed);
            } else {
                user.put(code, "S=" + code + "\tN=" + f.getOrDefault("N", "") + "\tA=" + f.getOrDefault("A", "") + "\tL=" + f.getOrDefault("L", "")
                        + (f.containsKey("EX") ? "\tEX=" + f.get("EX") + "\tPT=" + f.getOrDefault("PT", "") : ""));
            }
            return "S=" + code + "\tCOUNT=" + user.size() + "\n";
        }
    }

    /** GETALERTS: the stored alerts of PID/HID (of code S when given), one record each. */
    String getAlerts(Map<String, String> f) {
        StringBuilder sb = new StringBuilder();
        synchronized (alerts) {
            Map<String, String> user = alerts.getOrDefault(f.getOrDefault("PID", "") + "/" + f.getOrDefault("HID", ""), new LinkedHashMap<String, String>());
            for (Map.Entry<String, String> e : user.entrySet()) {
                if (f.getOrDefault("S", "").isEmpty() || f.get("S").equals(e.getKey())) sb.append(e.getValue()).append('\n');
            }
        }
        return sb.toString();
    }

    static int parse(String s, int dflt) {
        try {
            return s == null ? dflt : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }
}

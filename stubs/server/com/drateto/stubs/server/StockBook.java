// Stand-in for the quote data behind the app's quote servers: reads the stand-in's small data files
// (data/stocks.txt: "code;name;marketType;yClose[;industry[;productStatus]]", data/ticks.txt: "code;HHmmss;price;volume",
// data/days.txt: "code;yyyyMMdd;open;high;low;close;volume") and computes each product's quote (deal,
// open, high, low, volume, single volume, swing, inside/outside volumes, change, limits, best five bids and asks, today's date, ticks), minute bars and day bars (history + today) from them;
// an overseas contract's exchange comes from the product's catalog (data/files/PCOMS/<PID>/ELIST.txt).
package com.drateto.stubs.server;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StockBook {

    public static class Tick {
        public final String time;
        public final BigDecimal price;
        public final long volume;

        Tick(String time, BigDecimal price, long volume) {
            this.time = time;
            this.price = price;
            this.volume = volume;
        }
    }

    public static class Stock {
        public String code, name, marketType, industry, productStatus;
        public BigDecimal yClose;
        public final List<Tick> ticks = new ArrayList<Tick>();
        /** history: {yyyyMMdd, open, high, low, close, volume} */
        public final List<String[]> days = new ArrayList<String[]>();

        /** the last trade's price, else yesterday's close */
        public BigDecimal last() {
            return ticks.isEmpty() ? yClose : ticks.get(ticks.size() - 1).price;
        }
    }

    private final Map<String, Stock> stocks = new LinkedHashMap<String, Stock>();
    /** overseas product (id code) to its exchange, from the catalogs files/PCOMS/<PID>/ELIST.txt ("EX=Y,id,name,type;...") */
    private final Map<String, String> exchanges = new LinkedHashMap<String, String>();

    public StockBook(File dataDir) throws IOException {
        for (String line : lines(new File(dataDir, "stocks.txt"))) {
            String[] f = line.split(";");
            Stock s = new Stock();
            s.code = f[0].trim();
            s.name = f[1].trim();
            s.marketType = f[2].trim();
            s.yClose = new BigDecimal(f[3].trim());
            s.industry = f.length > 4 ? f[4].trim() : "";
            s.productStatus = f.length > 5 ? f[5].trim() : "";
            stocks.put(s.code, s);
        }
        for (String line : lines(new File(dataDir, "ticks.txt"))) {
            String[] f = line.split(";");
            Stock s = stocks.get(f[0].trim());
            if (s != null) {
                s.ticks.add(new Tick(f[1].trim(), new BigDecimal(f[2].trim()), Long.parseLong(f[3].trim())));
            }
        }
        File days = new File(dataDir, "days.txt");
        if (days.isFile()) {
            for (String line : lines(days)) {
                String[] f = line.split(";");
                Stock s = stocks.get(f[0].trim());
                if (s != null) {
                    s.days.add(new String[]{f[1].trim(), f[2].trim(), f[3].trim(), f[4].trim(), f[5].trim(), f[6].trim()});
                }
            }
        }
        File[] products = new File(dataDir, "files/PCOMS").listFiles();
        for (File product : products == null ? new File[0] : products) {
            File elist = new File(product, "ELIST.txt");
            for (String line : elist.isFile() ? lines(elist) : new ArrayList<String>()) {
                for (String item : line.substring(line.indexOf('=') + 1).split(";")) {
                    String[] f = item.split(",");
                    if (f.length > 1) exchanges.put(f[1].trim(), line.substring(0, line.indexOf('=')).trim());
                }
            }
        }
    }

    static List<String> lines(File file) throws IOException {
        List<String> out = new ArrayList<String>();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().length() > 0 && !line.startsWith("#")) out.add(line);
        }
        return out;
    }

    public Stock get(String code) {
        return stocks.get(code);
    }

    public List<Stock> all() {
        return new ArrayList<Stock>(stocks.values());
    }

    /** Market types of the products held, in file order. */
    public Set<String> marketTypes() {
        Set<String> set = new LinkedHashSet<String>();
        for (Stock s : stocks.values()) set.add(s.marketType);
        return set;
    }

    /** Price step of the Taiwan stock market at a price. */
    static BigDecimal tickSize(BigDecimal price) {
        double p = price.doubleValue();
        if (p < 10) return new BigDecimal("0.01");
        if (p < 50) return new BigDecimal("0.05");
        if (p < 100) return new BigDecimal("0.1");
        if (p < 500) return new BigDecimal("0.5");
        if (p < 1000) return new BigDecimal("1");
        return new BigDecimal("5");
    }

    static BigDecimal roundToTick(BigDecimal value, RoundingMode mode) {
        BigDecimal step = tickSize(value);
        return value.divide(step, 0, mode).multiply(step).stripTrailingZeros();
    }

    public static BigDecimal upLimit(BigDecimal yClose) {
        return roundToTick(yClose.multiply(new BigDecimal("1.1")), RoundingMode.FLOOR);
    }

    public static BigDecimal downLimit(BigDecimal yClose) {
        return roundToTick(yClose.multiply(new BigDecimal("0.9")), RoundingMode.CEILING);
    }

    private static String plain(BigDecimal d) {
        return d.stripTrailingZeros().toPlainString();
    }

    /**
     * The quote record of a product (fields named after the app's STKItem, TAB separated), with the
     * last tickCount ticks (a stock's odd-lot quote <code>.OD: oddLotRecord); a code not held gives a record with
     * only code and error.
     */
    public String quoteRecord(String code, int tickCount) {
        Stock s = stocks.get(code);
        if (s == null && code.endsWith(".OD") && stocks.containsKey(code.substring(0, code.length() - 3))) {
            return oddLotRecord(code, tickCount);
        }
        if (s == null) {
            return "code=" + code + "\terror=查無此商品(" + code + ")";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("code=").append(s.code).append("\tname=").append(s.name).append("\tmarketType=").append(s.marketType)
                .append("\ttype=").append(s.marketType)
                .append("\tyClose=").append(plain(s.yClose)).append("\tunit=1000");
        if (!s.productStatus.isEmpty()) sb.append("\tproductStatus=").append(s.productStatus);
        boolean osf = s.code.matches("\\w+[A-Z]\\d\\d\\.IF");
        if (osf) {
            // an overseas-futures month contract (CLZ26.IF): its product (specialTag I_1), its exchange (I_E2, which the
            // quote permission of W7309 is checked by), price rate (I_E3, which the order screen scales each tick's
            // buy/sell/deal by), fraction denominator (cBuy), price step (cSell)
            String product = s.code.substring(0, s.code.length() - 6);
            sb.append("\tspecialTag=I_1:").append(product).append(",I_E2:").append(exchanges.getOrDefault(product, ""))
                    .append(",I_E3:1\tcBuy=1\tcSell=0.01");
        }
        BigDecimal up = upLimit(s.yClose), down = downLimit(s.yClose);
        sb.append("\tupPrice=").append(plain(up)).append("\tdownPrice=").append(plain(down));
        if (s.ticks.isEmpty()) {
            return sb.append("\tdeal=--\tvolume=0").toString();
        }
        BigDecimal open = s.ticks.get(0).price, hi = open, low = open, before = s.yClose;
        long volume = 0, inside = 0, outside = 0;
        boolean atAsk = true;
        for (Tick t : s.ticks) {
            if (t.price.compareTo(hi) > 0) hi = t.price;
            if (t.price.compareTo(low) < 0) low = t.price;
            volume += t.volume;
            // a trade above the one before it took the ask (外盤), below it the bid (內盤), at the same price the same side
            atAsk = t.price.compareTo(before) != 0 ? t.price.compareTo(before) > 0 : atAsk;
            if (atAsk) outside += t.volume; else inside += t.volume;
            before = t.price;
        }
        Tick last = s.ticks.get(s.ticks.size() - 1);
        BigDecimal change = last.price.subtract(s.yClose);
        String flag = last.price.compareTo(up) >= 0 ? "*" : last.price.compareTo(down) <= 0 ? "/"
                : change.signum() > 0 ? "+" : change.signum() < 0 ? "-" : "=";
        BigDecimal range = change.multiply(new BigDecimal(100)).divide(s.yClose, 2, RoundingMode.HALF_UP);
        sb.append("\tdeal=").append(plain(last.price)).append("\topen=").append(plain(open))
                .append("\thi=").append(plain(hi)).append("\tlow=").append(plain(low))
                .append("\tvolume=").append(volume).append("\tstartDay=").append(last.volume)
                .append("\tflap=").append(hi.subtract(low).multiply(new BigDecimal(100)).divide(s.yClose, 2, RoundingMode.HALF_UP)).append('%')
                .append("\tinsideVolume=").append(inside).append("\toutsideVolume=").append(outside)
                .append("\tupDnFlag=").append(flag).append("\tupDnPrice=").append(plain(change.abs()))
                .append("\trange=").append(range.abs().toPlainString())
                .append("\tmonth=").append(String.format("%02d", java.time.LocalDate.now().getMonthValue()))
                .append("\tday=").append(String.format("%02d", java.time.LocalDate.now().getDayOfMonth()))
                .append("\thour=").append(last.time, 0, 2).append("\tminute=").append(last.time, 2, 4)
                .append("\tsecond=").append(last.time, 4, 6);
        if (!s.marketType.equals("00")) {
            // the book's best five: bids from the last price down, asks from one step above it up, within the
            // limits; each level holds the last trade's volume thinning away from the best price
            StringBuilder bids = new StringBuilder(), bidVols = new StringBuilder(), asks = new StringBuilder(), askVols = new StringBuilder();
            BigDecimal bid = last.price, ask = last.price.add(tickSize(last.price));
            for (int i = 0; i < 5; i++) {
                String vol = String.valueOf(Math.max(1, last.volume * (5 - i) / 5));
                if (bid.compareTo(down) >= 0) {
                    bids.append(i > 0 ? "," : "").append(plain(bid));
                    bidVols.append(i > 0 ? "," : "").append(vol);
                    bid = bid.subtract(tickSize(bid.subtract(new BigDecimal("0.001"))));
                }
                if (ask.compareTo(up) <= 0) {
                    asks.append(asks.length() > 0 ? "," : "").append(plain(ask));
                    askVols.append(askVols.length() > 0 ? "," : "").append(vol);
                    ask = ask.add(tickSize(ask));
                }
            }
            if (bids.length() > 0) sb.append("\tbuy=").append(bids.toString().split(",")[0]).append("\tbuyPrice5=").append(bids).append("\tbuyVolume5=").append(bidVols);
            if (asks.length() > 0) sb.append("\tsell=").append(asks.toString().split(",")[0]).append("\tsellPrice5=").append(asks).append("\tsellVolume5=").append(askVols);
        }
        if (tickCount > 0) {
            StringBuilder ticks = new StringBuilder();
            long total = 0;
            for (int i = 0; i < s.ticks.size(); i++) {
                Tick t = s.ticks.get(i);
                total += t.volume;
                if (i < s.ticks.size() - tickCount) continue;
                if (ticks.length() > 0) ticks.append(';');
                // time, buy, sell, deal, total volume so far, in/out flag, the tick's volume (buy/sell: the deal price for an overseas contract)
                ticks.append(t.time, 0, 2).append(':').append(t.time, 2, 4).append(':').append(t.time, 4, 6)
                        .append(osf ? "," + plain(t.price) + "," + plain(t.price) + "," : ",--,--,").append(plain(t.price)).append(',').append(total).append(",--,").append(t.volume);
            }
            sb.append("\ttick=").append(ticks);
        }
        return sb.toString();
    }

    /**
     * The odd-lot quote of a stock held (<code>.OD), from the stock's book: its record under that code, the
     * deal, prices, times and ticks as the odd-lot fields (STKItem.oddIntra*, which the odd-lot screens read
     * beside the stock's own), the volumes in shares.
     */
    private String oddLotRecord(String code, int tickCount) {
        List<String> odd = java.util.Arrays.asList("deal", "open", "hi", "low", "volume", "startDay", "flap", "upDnFlag", "upDnPrice", "range",
                "hour", "minute", "second", "tick");
        StringBuilder sb = new StringBuilder();
        for (String field : quoteRecord(code.substring(0, code.length() - 3), tickCount).split("\t")) {
            String name = field.substring(0, field.indexOf('=')), value = field.substring(name.length() + 1);
            if (name.equals("code")) value = code;
            if (name.equals("volume") || name.equals("startDay")) value = String.valueOf(Long.parseLong(value) * 1000);
            if (name.equals("tick")) {
                // time, buy, sell, deal, total volume so far, in/out flag, the tick's volume
                StringBuilder ticks = new StringBuilder();
                for (String tick : value.split(";")) {
                    String[] t = tick.split(",", -1);
                    t[4] = String.valueOf(Long.parseLong(t[4]) * 1000);
                    t[6] = String.valueOf(Long.parseLong(t[6]) * 1000);
                    ticks.append(ticks.length() > 0 ? ";" : "").append(String.join(",", t));
                }
                value = ticks.toString();
            }
            if (odd.contains(name)) name = "oddIntra" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
            sb.append(sb.length() > 0 ? "\t" : "").append(name).append('=').append(value);
        }
        return sb.toString();
    }

    /**
     * Minute bars of the day (GETNCEX): one record a minute that had trades, idx = minutes after
     * 09:00, open/high/low/close and the minute's volume (list fields of NCData); null when not held.
     */
    public String minuteRecords(String code) {
        Stock s = stocks.get(code);
        if (s == null) return null;
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < s.ticks.size()) {
            String minute = s.ticks.get(i).time.substring(0, 4);
            BigDecimal open = s.ticks.get(i).price, hi = open, low = open, close = open;
            long volume = 0;
            for (; i < s.ticks.size() && s.ticks.get(i).time.startsWith(minute); i++) {
                Tick t = s.ticks.get(i);
                if (t.price.compareTo(hi) > 0) hi = t.price;
                if (t.price.compareTo(low) < 0) low = t.price;
                close = t.price;
                volume += t.volume;
            }
            int idx = (Integer.parseInt(minute.substring(0, 2)) - 9) * 60 + Integer.parseInt(minute.substring(2, 4));
            sb.append("itemCode=").append(code).append("\tidx=").append(idx).append("\topen=").append(plain(open))
                    .append("\thigh=").append(plain(hi)).append("\tlow=").append(plain(low)).append("\tclose=").append(plain(close))
                    .append("\tcloseText=").append(plain(close)).append("\tvolume=").append(volume)
                    .append("\tvolumeText=").append(volume).append('\n');
        }
        return sb.toString();
    }

    /**
     * Volume by price of the day (GETDEALSD): the day's volume at each traded price, highest price first
     * (descending) or lowest first, as TickData's count, minutePriceMaxVolume and TickItems
     * (Deal, Vol, OrginalDeal, OrginalVol); null when not held.
     */
    public String dealVolumeRecords(String code, boolean descending) {
        Stock s = stocks.get(code);
        if (s == null) return null;
        java.util.TreeMap<BigDecimal, Long> byPrice = new java.util.TreeMap<BigDecimal, Long>();
        for (Tick t : s.ticks) byPrice.merge(t.price, t.volume, Long::sum);
        StringBuilder items = new StringBuilder();
        long max = 0;
        for (Map.Entry<BigDecimal, Long> e : (descending ? byPrice.descendingMap() : byPrice).entrySet()) {
            if (items.length() > 0) items.append(';');
            String price = plain(e.getKey());
            items.append("Deal:").append(price).append(",Vol:").append(e.getValue()).append(",OrginalDeal:").append(price)
                    .append(",OrginalVol:").append(e.getValue());
            max = Math.max(max, e.getValue());
        }
        return "code=" + code + "\tcount=" + byPrice.size() + "\tminutePriceMaxVolume=" + max + "\tTickItems=" + items + "\n";
    }

    /**
     * Day bars (GETCHART2): the history of days.txt and today's bar from the ticks, the last count
     * of them, one record each (list fields of Chart2Data); null when not held.
     */
    public String dayRecords(String code, String today, int count) {
        Stock s = stocks.get(code);
        if (s == null) return null;
        List<String[]> bars = new ArrayList<String[]>(s.days);
        if (!s.ticks.isEmpty()) {
            BigDecimal open = s.ticks.get(0).price, hi = open, low = open;
            long volume = 0;
            for (Tick t : s.ticks) {
                if (t.price.compareTo(hi) > 0) hi = t.price;
                if (t.price.compareTo(low) < 0) low = t.price;
                volume += t.volume;
            }
            bars.add(new String[]{today, plain(open), plain(hi), plain(low), plain(s.ticks.get(s.ticks.size() - 1).price), String.valueOf(volume)});
        }
        StringBuilder sb = new StringBuilder();
        for (int i = count > 0 ? Math.max(0, bars.size() - count) : 0; i < bars.size(); i++) {
            String[] b = bars.get(i);
            sb.append("itemCode=").append(code).append("\tdate=").append(b[0]).append("\tyear=").append(b[0], 0, 4)
                    .append("\tmonth=").append(b[0], 4, 6).append("\tday=").append(b[0], 6, 8).append("\topen=").append(b[1])
                    .append("\thigh=").append(b[2]).append("\tlow=").append(b[3]).append("\tclose=").append(b[4])
                    .append("\tcloseText=").append(b[4]).append("\tvolume=").append(b[5]).append('\n');
        }
        return sb.toString();
    }
}

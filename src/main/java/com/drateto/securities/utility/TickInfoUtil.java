package com.drateto.securities.utility;

import android.text.TextUtils;

import com.drateto.securities.object.TickInfo;
import com.drateto.securities.object.TickType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Price steps (ticks) of the order screens, one shared instance. A tick table is a list of
 * intervals "min,max,tick" (TickInfo), kept under a key: the market type, or market type + stock
 * type, or a product code. Markets without a table use the Taiwan stock steps (0.01 below 10,
 * 0.05 below 50, 0.1 below 100, 0.5 below 500, 1 below 1000, 5 above).
 */
public class TickInfoUtil {

    private static TickInfoUtil instance;

    public static synchronized TickInfoUtil getInstance() {
        if (instance == null) {
            instance = new TickInfoUtil();
        }
        return instance;
    }

    private static final String DEFAULT_TABLE = "0,10,0.01;10,50,0.05;50,100,0.1;100,500,0.5;500,1000,1;1000,99999,5";

    private final HashMap<String, List<TickInfo>> tables = new HashMap<>();

    /** built once, so that callers comparing a TickInfo with the table's bounds see the same objects */
    private final List<TickInfo> defaultTable = parse(DEFAULT_TABLE);

    private static List<TickInfo> parse(String tickStr) {
        List<TickInfo> list = new ArrayList<>();
        if (TextUtils.isEmpty(tickStr)) {
            return list;
        }
        int index = 0;
        for (String part : tickStr.split(";")) {
            if (part.trim().isEmpty()) {
                continue;
            }
            TickInfo info = new TickInfo(part.trim());
            info.index = index++;
            list.add(info);
        }
        return list;
    }

    private static String key(String market, TickType type) {
        return market + "#" + (type == null ? "" : type.code);
    }

    /** a tick table for a market (tickStr "min,max,tick;...") */
    public synchronized void addTickInfo(String market, String tickStr, TickType type) {
        tables.put(key(market, type), parse(tickStr));
    }

    public synchronized void removeTickInfo(String market, TickType type) {
        tables.remove(key(market, type));
    }

    /** tick table of an overseas futures product (key = product or market) */
    public synchronized void addGOTickInfo(String key, String tickStr) {
        tables.put(key, parse(tickStr));
    }

    public synchronized void addTickInfo(String key, String tickStr) {
        tables.put(key, parse(tickStr));
    }

    /** the table for the first key that has one: key, market + "#" + market, market; else default */
    private synchronized List<TickInfo> table(String market, String key) {
        if (key != null && tables.containsKey(key)) {
            return tables.get(key);
        }
        if (market != null) {
            String k = key(market, TickType.asTickType(market));
            if (tables.containsKey(k)) {
                return tables.get(k);
            }
            if (tables.containsKey(market)) {
                return tables.get(market);
            }
        }
        return defaultTable;
    }

    public List<TickInfo> findTickInfoList(String market, String stockCode) {
        return table(market, stockCode);
    }

    public synchronized List<TickInfo> findTickInfoList(String market, String stockCode, String subType) {
        List<TickInfo> list = table(market, market + subType);
        return tables.containsKey(stockCode) ? tables.get(stockCode) : list;
    }

    public synchronized List<TickInfo> findTickInfoList(String market, String stockCode, String subType, String tickType,
                                           boolean isCA) {
        if (!TextUtils.isEmpty(tickType) && tables.containsKey(tickType)) {
            return tables.get(tickType);
        }
        return findTickInfoList(market, stockCode, subType);
    }

    /** the interval the price lies in (its lower bound included) */
    public TickInfo getCurrentTick(String market, String key, String price) {
        List<TickInfo> list = table(market, key);
        if (list.isEmpty()) {
            return new TickInfo();
        }
        BigDecimal p;
        try {
            p = new BigDecimal(price.trim());
        } catch (Exception e) {
            return list.get(0);
        }
        for (TickInfo info : list) {
            if (p.compareTo(new BigDecimal(info.min)) >= 0 && p.compareTo(new BigDecimal(info.max)) < 0) {
                return info;
            }
        }
        return p.compareTo(new BigDecimal(list.get(0).min)) < 0 ? list.get(0) : list.get(list.size() - 1);
    }

    /**
     * The step to use when moving the price up (up = true) or down: going down from an interval's
     * lower bound uses the interval below.
     */
    public TickInfo getCurrentTick(String market, String key, String price, boolean up) {
        TickInfo info = getCurrentTick(market, key, price);
        if (!up) {
            try {
                if (new BigDecimal(price.trim()).compareTo(new BigDecimal(info.min)) == 0) {
                    TickInfo lower = getDownLowerTickInfo(market, key, info);
                    if (lower != null) {
                        return lower;
                    }
                }
            } catch (Exception e) {
                // not a number: keep the interval found
            }
        }
        return info;
    }

    public TickInfo getCurrentTick(String code, String market, String key, String price, boolean up) {
        if (code != null && tables.containsKey(code)) {
            return getCurrentTick(market, code, price, up);
        }
        return getCurrentTick(market, key, price, up);
    }

    public TickInfo getTickInfo(String code, String market, String type, String price) {
        return getCurrentTick(code, market, market + type, price, true);
    }

    /** the interval below the given one, null at the bottom */
    public TickInfo getDownLowerTickInfo(String market, String key, TickInfo current) {
        List<TickInfo> list = table(market, key);
        for (int i = 1; i < list.size(); i++) {
            if (list.get(i).min.equals(current.min) && list.get(i).max.equals(current.max)) {
                return list.get(i - 1);
            }
        }
        return null;
    }

    public TickInfo getMaxTickInfo(String market, String key) {
        List<TickInfo> list = table(market, key);
        return list.isEmpty() ? new TickInfo() : list.get(list.size() - 1);
    }

    public TickInfo getMinTickInfo(String market, String key) {
        List<TickInfo> list = table(market, key);
        return list.isEmpty() ? new TickInfo() : list.get(0);
    }
}

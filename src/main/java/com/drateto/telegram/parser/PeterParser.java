package com.drateto.telegram.parser;

import com.drateto.telegram.object.AA5Dtrend;
import com.drateto.telegram.object.AA5DtrendItem;
import com.drateto.variable.object.STKItem;
import com.google.gson.Gson;

/**
 * Reads the JSON replies of the Peter quote server.
 */
public class PeterParser {

    /**
     * AA5DTREND reply: {"rc", "cnts", "stk", "c", "tt", "tt5", "td5", "tick":[{"t":"yyyyMMddHHmm",
     * "c", "h", "l", "v", "r"}, ...]}; fills each point's dayFormat (MM/dd) and timeFormat (HH:mm).
     * The product's code is taken from stkItem when the reply has none.
     */
    public static AA5Dtrend parserAA5Dtrend(STKItem stkItem, String json) {
        AA5Dtrend trend;
        try {
            trend = new Gson().fromJson(json, AA5Dtrend.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if (trend == null) {
            return null;
        }
        if (trend.code == null && stkItem != null) {
            trend.code = stkItem.code;
        }
        if (trend.tick == null) {
            trend.tick = new AA5DtrendItem[0];
        }
        for (AA5DtrendItem item : trend.tick) {
            String t = item.time;
            if (t != null && t.length() >= 12) {
                item.dayFormat = t.substring(4, 6) + "/" + t.substring(6, 8);
                item.timeFormat = t.substring(8, 10) + ":" + t.substring(10, 12);
            }
        }
        return trend;
    }
}

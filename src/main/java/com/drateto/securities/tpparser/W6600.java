package com.drateto.securities.tpparser;

import android.content.Context;

import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.GOItem;

/**
 * Overseas-stock product lookup (W6600, GoTradeV2): "KEY=VALUE" lines, each key naming a GOItem
 * field (GSTOCKID, GSTOCKNAME, YCLOSE, TRADEUNIT, JPOS, CURR ...); TICK is its tick table
 * ("from,to,tick;..."), CURRID_USED / CURRNAME_USED / CURR_DATA comma lists ("|" between rows of
 * CURR_DATA).
 */
public class W6600 extends BaseTPParser {
    @Override
    protected boolean parseTelegram(Context context, TPTelegramData tpData, String data) {
        super.parseTelegram(context, tpData, data);
        AccountsObject fields = (AccountsObject) tpData.tp;
        GOItem item = new GOItem();
        for (java.lang.reflect.Field f : GOItem.class.getFields()) {
            String value = fields.getValue(f.getName());
            if (value == null) {
                continue;
            }
            try {
                if (f.getType() == String.class) {
                    f.set(item, value);
                } else if (f.getType() == String[].class) {
                    f.set(item, value.split(f.getName().equals("CURR_DATA") ? "[|]" : ","));
                }
            } catch (IllegalAccessException e) {
                // public fields: not reached
            }
        }
        item.setTickInfo(fields.getValue("TICK"));
        tpData.goitem = item;
        return true;
    }
}

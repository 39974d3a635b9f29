package com.drateto.securities.tpparser.speedorder;

import android.text.TextUtils;

import org.json.JSONArray;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Fills a row item from a reply row: each column goes to the public String field named like its
 * key (empty values keep the field's default).
 */
final class RowFields {
    private RowFields() {
    }

    static <T extends RowItem> T fill(T item, JSONArray row, List<String> keys) {
        for (int i = 0; i < row.length() && i < keys.size(); i++) {
            String key = keys.get(i);
            String value = row.optString(i, "");
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                continue;
            }
            try {
                Field f = item.getClass().getField(key);
                if (f.getType() == String.class) {
                    f.set(item, value);
                }
            } catch (NoSuchFieldException | IllegalAccessException e) {
                // a column the item does not keep
            }
        }
        return item;
    }

    /** display name of a currency code */
    static String currencyName(String code) {
        if (TextUtils.isEmpty(code)) return "N/A";
        switch (code) {
            case "NTD": return "約當台幣";
            case "TWD": return "台幣";
            case "USD": return "美元";
            case "CNY": return "人民幣";
            case "JPY": return "日幣";
            default: return "未定義";
        }
    }
}

package com.drateto.securities.object;

import android.content.Context;

import com.drateto.securities.utility.TPUtil;

import java.util.Map;

/**
 * Raw data (the signed text) of the exception orders: raw_data holds the order's fields, set by the
 * caller right before getRawData. The text is "TYPE=<type>|PID=<prodID>|TIME=<server time>"
 * followed by "|<field>=<value>" of each set field (stock type added as STKTYPE); both returned
 * entries hold it (0: the text to sign, 1: the raw data kept with the order).
 */
public class RawDataExceptions {

    public static RawDataObj raw_data;

    public static String[] getRawData(Context context, String prodID, String type, long margin) {
        StringBuilder sb = new StringBuilder();
        sb.append("TYPE=").append(type).append("|PID=").append(prodID)
                .append("|TIME=").append(TPUtil.getPhoneDateTime(margin, true));
        if (raw_data != null) {
            for (Map.Entry<String, Object> e : raw_data.getValues().entrySet()) {
                Object v = e.getValue();
                if (v instanceof Boolean) {
                    v = ((Boolean) v) ? "Y" : "N";
                }
                sb.append('|').append(e.getKey()).append('=').append(v == null ? "" : v);
            }
        }
        if (RawDataObj.stock_type != null && RawDataObj.stock_type.length() > 0) {
            sb.append("|STKTYPE=").append(RawDataObj.stock_type);
        }
        String text = sb.toString();
        return new String[]{text, text};
    }
}

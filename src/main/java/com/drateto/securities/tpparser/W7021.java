/*
 * Stores the second "|>" field, minus its one-character key, as tpData.signState; for example
 * "X|>1Y" gives "Y".
 */
package com.drateto.securities.tpparser;

import android.content.Context;

/**
 * 線上簽署設定
 */
public class W7021 extends BaseTPParser {
    @Override
    protected boolean parseTelegram(Context context, TPTelegramData tpData, String data) {
        if (data != null && data.length() > 0) {
            String[] sep_parts = data.split("[|]>");
            tpData.signState = sep_parts[1].substring(1);
        }
        return true;
    }
}

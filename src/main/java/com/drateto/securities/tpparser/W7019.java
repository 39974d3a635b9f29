/*
 * When the second "|>" field is exactly "0Y", sets tpData.firstLogin to true; any other value
 * leaves it as it was.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

/**
 * 開立線上簽署設定
 */
public class W7019 extends BaseTPParser {
    @Override
    public boolean parseTelegram(Context context, TPTelegramData tpData, String data){
        if (data != null && data.length() > 0) {
            String[] sep_parts = data.split("[|]>");
            if (sep_parts[1].equals("0Y"))
                tpData.firstLogin = sep_parts[1].equals("0Y") ? true : false;
        }
        return true;
    }
}

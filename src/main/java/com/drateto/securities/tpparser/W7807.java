/*
 * Splits the reply on "|>". The '0' field is the server check code, stored in ACCInfo and tpData,
 * and the '1' field is a bond count kept as text. A new Item is always published as
 * tpData.w7807Item.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

import com.drateto.securities.object.ACCInfo;

/**
 * 保管債券資料查詢作業(信託)
 */
public class W7807 extends BaseTPParser {
    @Override
    protected boolean parseTelegram(Context context, TPTelegramData tpData, String data) {
        Item item = new Item();
        String[] parts = data.split("[|]>");
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].startsWith("0")) {
                // replaceFirst removes only the leading key, which startsWith has just confirmed.
                String checkCode = parts[i].replaceFirst("0", "");
                ACCInfo.getInstance().ServerCHKCODE =  checkCode ;
                tpData.serverCheckCode = checkCode;
            } else if (parts[i].startsWith("1")) {
                // securitiesCount stays null when no '1' field arrives; the count is not parsed as
                // a number.
                item.securitiesCount = parts[i].replaceFirst("1", "");
            }
        }
        tpData.w7807Item = item;
        return true;
    }

    /**
     * W7807Item
     */
    public static class Item {
        /**
         * 債券檔數
         */
        public String securitiesCount;
    }
}

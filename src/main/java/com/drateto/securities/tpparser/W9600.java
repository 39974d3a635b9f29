/*
 * Turns a "|>" reply into a W9600Item. Key '0' is the title, '1' the content and '2' the check
 * code, which is also pushed to ACCInfo and tpData. A second pass over the same fields stores the
 * title and content again in accountData under "account_title" and "account_html", and writes the
 * check code to ACCInfo once more. The item becomes tpData.tp only when data is non-empty.
 */
package com.drateto.securities.tpparser;

import android.content.Context;
import android.text.TextUtils;

import com.drateto.securities.object.ACCInfo;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * 證券帳號表頭查詢
 */
public class W9600 extends BaseTPParser {
    @Override
    public boolean parseTelegram(Context context, TPTelegramData tpData, String data) {
        if (!TextUtils.isEmpty(data)) {
            String[] parts = data.split("[|]>");

            W9600Item item = new W9600Item();
            for (String part : parts) {
                if (part.startsWith("0")) {
                    // substring(1) here and replaceFirst in the second pass give the same text,
                    // because in both the key is the first character.
                    item.title =  part.substring(1) ;
                } else if (part.startsWith("1")) {
                    item.content =  part.substring(1) ;
                } else if (part.startsWith("2")) {
                    item.checkCode =  part.substring(1) ;

                    ACCInfo.getInstance().ServerCHKCODE =  item.checkCode ;
                    tpData.serverCheckCode = item.checkCode;
                }
            }
            // Repeated keys overwrite earlier values in this pass too, so the last field with a
            // given key wins.
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].startsWith("0")) {
                    item.accountData.put("account_title",  parts[i].replaceFirst("0", "") ) ;
                } else if (parts[i].startsWith("1")) {
                    item.accountData.put("account_html", parts[i].replaceFirst("1", ""));
                } else if (parts[i].startsWith("2")) {
                    ACCInfo.getInstance().ServerCHKCODE =  parts[i].replaceFirst("2", "") ;
                }
            }
            tpData.tp = item;
        }
        return true;
    }

    /**
     * W9600項目明細
     */
    public static class W9600Item implements Serializable {
        /**
         * 檢查碼
         */
        public String checkCode = "";
        /**
         * Text of the key '0' field, or "" if there is none.
         */
        public String title = "";
        /**
         * Text of the key '1' field, or "" if there is none.
         */
        public String content = "";
        /**
         * Holds the same title and content under fixed keys; a key absent from the reply is absent
         * from the table.
         */
        public Hashtable<String,String> accountData = new Hashtable<String,String>();

    }
}

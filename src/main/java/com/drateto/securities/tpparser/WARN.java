/*
 * Reads a warning reply of "|>" fields into a new Hashtable, with key '0' under "STKID", '1' under
 * "TITLE" and '2' under "MESSAGE". Key '3' is the check code, copied to ACCInfo and tpData. The
 * table becomes tpData.tp, and parse_funcID is set from funcID.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

import com.drateto.securities.object.ACCInfo;

import java.util.Hashtable;

public class WARN extends BaseTPParser {
    @Override
    public boolean parseTelegram(Context context, TPTelegramData tpData, String data) {
        /* 實作TELEGRAM解析 */
        String[] sep_parts = data.split("[|]>");
        // Keys missing from the reply are simply absent from the table, so looking them up returns
        // null.
        Hashtable hashtable = new Hashtable<>();
        for(int i=0;i<sep_parts.length;i++){
            if (sep_parts[i].startsWith("0")) {
                hashtable.put("STKID",sep_parts[i].replaceFirst("0", ""));
            } else if (sep_parts[i].startsWith("1")) {
                hashtable.put("TITLE",sep_parts[i].replaceFirst("1", ""));
            } else if (sep_parts[i].startsWith("2")) {
                hashtable.put("MESSAGE",sep_parts[i].replaceFirst("2", ""));
            }else if(sep_parts[i].startsWith("3")){
                String checkCode = sep_parts[i].replaceFirst("3", "");
                ACCInfo.getInstance().ServerCHKCODE =  checkCode ;
                tpData.serverCheckCode = checkCode;
            }
        }
        tpData.tp = hashtable;
        tpData.parse_funcID = tpData.funcID;

        return true;
    }
}

/*
 * Parses a quick sign-in reply made of CRLF records. Record 0 is the result code, record 1 is a
 * "|>" record, and an optional record 2 keyed '2' holds the check code. When the result is CODE=0
 * in any letter case and record 1 has at least three fields, fields 1 and 2 minus their keys go
 * into a new map under "key" and "ca_mp", which is stored as tpData.tp.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

import com.drateto.securities.object.ACCInfo;

import java.util.HashMap;

/**
 * W9904
 * 快速簽入驗證
 */
public class W9904 extends BaseTPParser {
    @Override
    public boolean parseTelegram(Context context, TPTelegramData tpData, String data) {
        if (data != null && data.length() > 0) {
            /** 以換行鍵作分隔 */
            String separators = "\r\n";
            String[] records = data.split(separators);

            if(records.length>2 && records[2].startsWith("2")){

                // Trailing whitespace around the check code is trimmed before it is stored.
                String checkCode = records[2].substring(1).trim();

                ACCInfo.getInstance().ServerCHKCODE =  checkCode ;
                tpData.serverCheckCode = checkCode;

                if(records[0].equalsIgnoreCase("CODE=0")){
                    String sep_parts[] = records[1].split("[|]>");
                    // With fewer than three fields, tpData.tp is left unchanged.
                    if(sep_parts.length>2){
                        HashMap<String,String> itemMap = new  HashMap<String,String>();
                        itemMap.put("key", sep_parts[1].substring(1) );
                        itemMap.put("ca_mp", sep_parts[2].substring(1) );
                        tpData.tp = itemMap;
                    }
                }

            }else if (records[0].equalsIgnoreCase("CODE=0") ){
                String sep_parts[] = records[1].split("[|]>");
                if(sep_parts.length>2){
                    HashMap<String,String> itemMap = new  HashMap<String,String>();
                    itemMap.put("key", sep_parts[1].substring(1) );
                    itemMap.put("ca_mp", sep_parts[2].substring(1) );
                    tpData.tp = itemMap;
                }

            }

        }

        return true;
    }
}

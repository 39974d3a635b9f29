/*
 * Splits the reply on "|>" and copies each field keyed '0' to '7' into the matching TERA_ field of
 * tpData, with the key removed. Fields with other keys are ignored, and a key that is absent
 * leaves that field's earlier value in place.
 */
package com.drateto.securities.tpparser;

import android.content.Context;
import android.text.TextUtils;

class W7020 extends BaseTPParser {
    @Override
    protected boolean parseTelegram(Context context, TPTelegramData tpData, String data) {
        if (!TextUtils.isEmpty(data)) {
            String[] sep_parts = data.split("[|]>");
            for (int i = 0; i < sep_parts.length; i++) {
                if(sep_parts[i].startsWith("0")){
                    // replaceFirst removes the leading key only because startsWith has just
                    // matched it, so "0100" gives "100".
                    tpData.TERA_CODE = sep_parts[i].replaceFirst("0","");
                }else if(sep_parts[i].startsWith("1")){
                    tpData.TERA_CA_RESULT = sep_parts[i].replaceFirst("1","");
                }else if(sep_parts[i].startsWith("2")){
                    tpData.TERA_ID = sep_parts[i].replaceFirst("2","");
                }else if(sep_parts[i].startsWith("3")){
                    tpData.TERA_CA = sep_parts[i].replaceFirst("3","");
                }else if(sep_parts[i].startsWith("4")){
                    tpData.TERA_CA_SERIAL_NUMBER = sep_parts[i].replaceFirst("4","");
                }else if(sep_parts[i].startsWith("5")){
                    tpData.TERA_CA_START = sep_parts[i].replaceFirst("5","");
                }else if(sep_parts[i].startsWith("6")){
                    tpData.TERA_CA_END = sep_parts[i].replaceFirst("6","");
                }else if(sep_parts[i].startsWith("7")){
                    tpData.TERA_CN = sep_parts[i].replaceFirst("7","");
                }
            }
            // parse_funcID is set only when data was non-empty.
            tpData.parse_funcID = tpData.funcID;
        }
        return true;
    }
}

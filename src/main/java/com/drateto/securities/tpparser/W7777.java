/*
 * Parses a relogin reply of "|>" fields into the four slots of tpData.reloginmsg: HTML message,
 * text message, status and relogin code. Key '2' sets status 0 for "Y" and 2 for anything else.
 * Key '3' is the check code, copied to ACCInfo and tpData. These values are kept in instance
 * fields, so if the same parser object handles a later reply that omits them, the previous values
 * carry over.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

import com.drateto.securities.object.ACCInfo;

/**
 * 重新登入
 */
public class W7777 extends BaseTPParser {
    /**
     * Status starts at 2 and becomes 0 only when a key '2' field holds "Y".
     */
    private int status = 2;//0:正常可登入
    private String msghtml = "";
    private String msgtext = "";
    private String relogin_ucode = "";

    @Override
    public boolean parseTelegram(Context context, TPTelegramData tpData, String data) {
        /* 實作TELEGRAM解析 */

        String[] sep_parts = data.split("\\|>");
        for (int i = 0; i < sep_parts.length; i++) {
            if (sep_parts[i].startsWith("0")) {
                // Empty values do not overwrite a message already held.
                if (!(sep_parts[i].substring(1)).equals("") && sep_parts[i].substring(1) != null) {
                    msghtml = sep_parts[i].substring(1);
                }
            } else if (sep_parts[i].startsWith("1")) {
                if (!(sep_parts[i].substring(1)).equals("") && sep_parts[i].substring(1) != null) {
                    msgtext = sep_parts[i].substring(1);
                }
            } else if (sep_parts[i].startsWith("2")) {
                if (sep_parts[i].substring(1).equals("Y"))
                    status =  0 ;
                else
                    status =  2 ;
            } else if (sep_parts[i].startsWith("3")) {
                String checkCode = sep_parts[i].substring(1);
                ACCInfo.getInstance().ServerCHKCODE =  checkCode ;
                tpData.serverCheckCode = checkCode;
            } else if (sep_parts[i].startsWith("4")) {
                if (!(sep_parts[i].substring(1)).equals("") && sep_parts[i].substring(1) != null) {
                    relogin_ucode = sep_parts[i].substring(1);
                }
            } else {
                // A field with no recognised key, such as one starting with '5', replaces msgtext
                // whole, including its first character.
                msgtext = sep_parts[i];
            }
        }
        tpData.reloginmsg[0] = msghtml;
        tpData.reloginmsg[1] = msgtext;
        // Status is stored as the text "0" or "2".
        tpData.reloginmsg[2] = "" + status;
        tpData.reloginmsg[3] =  relogin_ucode;

        /* 此欄位為每一個telegram對應到的func_id */
        tpData.parse_funcID = tpData.funcID;

        return true;
    }
}

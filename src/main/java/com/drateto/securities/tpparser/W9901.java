/*
 * Splits the reply into CRLF records and fills the parallel arrays tpData.bids and tpData.accounts
 * from the records after the header. When record 1 starts with '3' it carries the check code,
 * which is copied to ACCInfo and tpData, and accounts start at record 2. Otherwise accounts start
 * at record 1. A reply with a single record leaves both arrays untouched.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

import com.drateto.securities.object.ACCInfo;

/**
 * W9901
 */
public class W9901 extends BaseTPParser {
    @Override
    public boolean parseTelegram(Context context, TPTelegramData tpData, String data) {
        if (data != null && data.length() > 0) {
            /** 以換行鍵作分隔 */
            String separators = "\r\n";
            String[] records = data.split(separators);

            /**有CHKLOGCODE欄位*/
            if(records.length>1 && records[1].startsWith("3")){

                // Record 1, keyed '3', is taken as the check code, even when no account
                // records follow.
                String checkCode = records[1].substring(1);
                ACCInfo.getInstance().ServerCHKCODE =  checkCode ;
                tpData.serverCheckCode = checkCode ;
                
                // Five records with a check code give arrays of 3, filled from records 2 to 4.
                tpData.bids = new String[records.length - 2];
                tpData.accounts = new String[records.length - 2];

                for (int i = 0; i < (records.length - 2); i++) {
                    String[] cs_parts = records[i + 2].split("[|]>");
                    // In each account record, field 1 minus its key is the bid and field 2 minus
                    // its key is the account; field 0 is not used.
                    tpData.bids[i] = cs_parts[1].substring(1);
                    tpData.accounts[i] = cs_parts[2].substring(1);
                }
            }
            else if(records.length>1){
                // Without a check code, five records give arrays of 4, filled from records 1 to 4.
                tpData.bids = new String[records.length - 1];
                tpData.accounts = new String[records.length - 1];

                for (int i = 0; i < (records.length - 1); i++) {
                    String[] cs_parts = records[i + 1].split("[|]>");
                    tpData.bids[i] = cs_parts[1].substring(1);
                    tpData.accounts[i] = cs_parts[2].substring(1);
                }
            }

        }

        return true;
    }
}

/*
 * Reads the "|>" fields of a sign-in reply. Key '0' goes to tpData.loginGSTKS, and key '1' is the
 * check code, written to ACCInfo and tpData. A later field with the same key overwrites an earlier
 * one.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

import com.drateto.securities.object.ACCInfo;

/**
 * 信託證券帳號簽入驗證接續第一次登入
 */
public class W9903 extends BaseTPParser {
    @Override
    public boolean parseTelegram(Context context, TPTelegramData tpData, String data) {
        String[] parts = data.split("[|]>");
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].startsWith("0")) {
                tpData.loginGSTKS = parts[i].replaceFirst("0", "");
            } else if (parts[i].startsWith("1")) {

                String checkCode = parts[i].replaceFirst("1", "");
                ACCInfo.getInstance().ServerCHKCODE =  checkCode ;
                tpData.serverCheckCode = checkCode ;
            }
        }

        return true;
    }

}

/*
 * Parses a login and OTP reply into the shared TPTelegramData and an OtpItem holding certificate
 * fields. The first pass reads CRLF lines. Any line holding "|>" causes the whole payload to be
 * re-split on "|>", and keys '0' and '1' are read as the login check code and the account total,
 * with success taken from tpData.peterCode being 0. Other lines are read as CODE= and CHKCODE=
 * pairs. The server check code is then copied to the ACCInfo singleton, and a second pass over the
 * "|>" fields fills a new OtpItem by one-character key.
 */
package com.drateto.securities.tpparser;

import android.content.Context;
import android.text.TextUtils;

import com.drateto.securities.object.ACCInfo;

import java.io.Serializable;

public class W7017 extends BaseTPParser {

    @Override
    public boolean parseTelegram(Context context, TPTelegramData tpData, String data) {
        /* 實作TELEGRAM解析 */
        if (!TextUtils.isEmpty(data)) {

            // parts is reassigned inside the loop, but the enhanced for keeps walking the original
            // CRLF array because its expression is evaluated once.
            String[] parts = data.split("\r\n");
            for (String item : parts) {
                if(item.contains("|>")){
                    // Splits the whole payload, not just this line, on the literal "|>"; the
                    // brackets make '|' literal in the regex.
                    parts =  data.split("[|]>");

                    // Here success depends on peterCode, which is already set before this method
                    // runs, not on anything in the payload.
                    tpData.isOtpVerificationSuccess = tpData.peterCode == 0 ? true : false;

                    for(String part : parts){
                        if(part.startsWith("0")){
                            // Drops the one-character key, so "0ABC" gives "ABC".
                            tpData.getOtpLoginCHKCode = part.substring(1);
                        }
                        else if(part.startsWith("1")){
                            tpData.getOtpTotalAccount = part.substring(1);
                        }
                    }
                }
                else {
                    if (item.startsWith("CODE=")) {
                        // Only an exact "CODE=0" counts as success; "CODE=00" and "CODE=1" both
                        // give false.
                        tpData.isOtpVerificationSuccess = item.equals("CODE=0") ? true : false;
                    }
                    else if (item.startsWith("CHKCODE=")) {
                        // 8 is the length of "CHKCODE=", so "CHKCODE=XYZ" gives "XYZ".
                        tpData.serverCheckCode = item.substring(8);
                    }
                }

            }

            /**
             * 取得CHKLOGCODE
             */
            ACCInfo.getInstance().ServerCHKCODE = tpData.serverCheckCode;


            // Always true here, because data is already known to be non-empty. The second pass
            // runs whatever format the first pass saw, so a payload with no "|>" gives an OtpItem
            // whose fields all stay "".
            if (data.length() > 0) {
                parts = data.split("[|]>");
                OtpItem item = new OtpItem();
                for (String part : parts) {
                    // Keys '0' and '1' match no branch in this chain and are skipped.
                    if (part.startsWith("2")) {
                        item.caPwd = part.substring(1);
                    } else if (part.startsWith("3")) {
                        item.caStatus = part.substring(1);
                    } else if (part.startsWith("4")) {
                        item.caAns = part.substring(1);
                    } else if (part.startsWith("5")) {
                        item.privateKey = part.substring(1);
                    } else if (part.startsWith("6")) {
                        item.certificate = part.substring(1);
                    } else if (part.startsWith("7")) {
                        item.caID = part.substring(1);
                    } else if (part.startsWith("8")) {
                        item.caCompany = part.substring(1);
                    } else if (part.startsWith("9")) {
                        item.serialNumber = part.substring(1);
                    } else if (part.startsWith("A")) {
                        item.caStart = part.substring(1);
                    } else if (part.startsWith("B")) {
                        item.caEnd = part.substring(1);
                    } else if (part.startsWith("C") && !part.startsWith("CODE=") && !part.startsWith("CHKCODE=")) {
                        item.cn = part.substring(1);
                    } else if (part.startsWith("D")) {
                        item.pfx = part.substring(1);
                    }
                }

                // The same OtpItem object is published under both fields.
                tpData.tp = item;
                tpData.w7017OtpItem = item;
            }
        }
        return true;
    }

    /**
     * W7017OtpItem
     */
    public static class OtpItem implements Serializable{
        /**
         * 加密狗密碼
         */
        public String caPwd = "";
        /**
         * 加密狗狀態
         */
        public String caStatus = "";
        /**
         * 承辦人代碼
         */
        public String caAns = "";
        /**
         * 私密金鑰
         */
        public String privateKey = "";
        /**
         * 憑證
         */
        public String certificate = "";
        /**
         * 營業員ID
         */
        public String caID = "";
        /**
         * 營業員所屬分公司
         */
        public String caCompany = "";
        /**
         * 憑證號碼
         */
        public String serialNumber = "";
        /**
         * 憑證使用起始 yyyyMMdd
         */
        public String caStart = "";
        /**
         * 憑證使用結束 yyyyMMdd
         */
        public String caEnd = "";
        /**
         * 證券IC只有此欄有值
         */
        public String cn = "";
        /**
         * PFX二進制憑証
         */
        public String pfx = "";
    }

}

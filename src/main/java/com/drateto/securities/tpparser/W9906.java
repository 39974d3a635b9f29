/*
 * Builds tpData.repItem as a list of field arrays, one for each CRLF record after the first. Each
 * record has its first "|>" removed, is split on the remaining ones, and has the one-character key
 * stripped in place from fields keyed '2' to '6'. Key '1' parses the total count into
 * tpData.repTotal, and key '8' is the check code. Record 0 is parsed for these side effects but is
 * not added to the list.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

import com.drateto.securities.object.ACCInfo;

import java.util.Vector;

/**
 * W9906
 */
public class W9906 extends BaseTPParser {
    @Override
    public boolean parseTelegram(Context context, TPTelegramData tpData, String data) {
        Vector<String []> iListvector = new Vector<String []>();

        String separators = "\r\n";
        String[] records = data.split(separators);

        for (int i = 0; i < records.length; i++) {

            // For example, the record "|>25|>3B" becomes "25|>3B" and splits into ["25","3B"],
            // which are stored as "5" and "B".
            String str = records[i].replaceFirst("[|]>", "");
            String[] sep_parts = str.split("[|]>");

            for (int j = 0; j < sep_parts.length; j++) {

                if (sep_parts[j].startsWith("1")) {
                    // Integer.parseInt throws NumberFormatException on an empty or non-numeric
                    // value, which ends the parse.
                    int repTotal = Integer.parseInt(sep_parts[j].replaceFirst("1", ""));
                    tpData.repTotal = repTotal;
                } else if (sep_parts[j].startsWith("2")) {
                   sep_parts[j] =  sep_parts[j].replaceFirst("2", "");
                } else if (sep_parts[j].startsWith("3")) {
                    sep_parts[j] =  sep_parts[j].replaceFirst("3", "");
                } else if (sep_parts[j].startsWith("4")) {
                    sep_parts[j] =  sep_parts[j].replaceFirst("4", "");
                } else if (sep_parts[j].startsWith("5")) {
                    sep_parts[j] =  sep_parts[j].replaceFirst("5", "");
                } else if (sep_parts[j].startsWith("6")) {
                    sep_parts[j] =  sep_parts[j].replaceFirst("6", "");
                }else if(sep_parts[j].startsWith("8")){
                    String checkCode = sep_parts[j].replaceFirst("8", "");

                    ACCInfo.getInstance().ServerCHKCODE =  checkCode ;
                    tpData.serverCheckCode = checkCode;
                }

            }

            // Record 0 is left out of the list.
            if (i > 0) {
                iListvector.add(sep_parts);
            }
        }

        tpData.repItem = iListvector;

        return true;
    }
}

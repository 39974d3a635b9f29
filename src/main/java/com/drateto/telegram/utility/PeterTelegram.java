/*
 * Builds a GETSTK query as semicolon-terminated key=value pairs: S is the query, F is the field
 * list (NORMAL when fields is null), TC is the count (5 by default), and FLAG is F6A, or F6AW when
 * TradeImpl.accInfo.check reports supportStkOptionWeeklyContract. E.g. query "X" with the defaults
 * gives "FUN=GETSTK;S=X;F=" + NORMAL + ";TC=5;FLAG=F6A;".
 */
package com.drateto.telegram.utility;

import com.drateto.variable.object.trade.TradeImpl;

public class PeterTelegram {

    public static final String NORMAL = "012345abcdefghijklmnopqtyBCDEFGIKLMWRSTU";
    public static final String FULL = "012345abcdefghijklmnopqrxsytuCDEFGHIKLMWRSTUVX";

    public static String getSTK(String query, String fields) {
        return getSTK(query, fields, 5);
    }

    public static String getSTK(String query, String fields, int count) {
        StringBuilder sb = new StringBuilder();
        sb.append("FUN=");
        sb.append("GETSTK");
        sb.append(";");
        sb.append("S=");
        sb.append(query);
        sb.append(";");
        sb.append("F=");
        sb.append(fields == null ? NORMAL : fields);
        sb.append(";");
        sb.append("TC=");
        sb.append(count);
        sb.append(";");
        boolean isWeekContract = TradeImpl.accInfo.check("supportStkOptionWeeklyContract");
        sb.append("FLAG=");
        sb.append("F6A");
        if(isWeekContract) {
            sb.append("W");
        }
        sb.append(";");

        return sb.toString();
    }
}

/*
 * Builds request strings made of KEY=value fields separated by "|>", one public builder per
 * function code. Each builder first calls getCommonString with its function code to get the shared
 * header, then appends its own fields and ends with a trailing "|>". Field values come from the
 * passed arguments, UserInfo and TradeInfo, and from the ACCInfo and Properties singletons. When
 * Properties enables weekly stock option contracts, the builders that send option fields also add
 * FOSTKID and FODATE. Values that may be null go through trimNullString, so they appear as empty
 * text rather than "null".
 */
package com.drateto.securities.object;

import android.text.TextUtils;

import com.drateto.securities.utility.TPUtil;

public class TPJsonMyDataTelegram {
    /**
     * Adds STOCKID and KEY after the header. KEY comes from userInfo and is sent as empty text
     * when null or empty, so the tail reads like "...|>STOCKID=X|>KEY=|>".
     */
    public static String S3083(String bid, String account, long time, String stockId, UserInfo userInfo) {
        StringBuffer sb = new StringBuffer();
        sb.append(getCommonString("S3083", bid, account, TPUtil.getPhoneDateTime(time, true), userInfo));
        sb.append("|>STOCKID=").append(stockId).append("|>KEY=").append((TextUtils.isEmpty(userInfo.getKEY()) ? "" : userInfo.getKEY())).append("|>");
        return sb.toString();
    }

    /**
     * stockId and q14 are appended as given, so a null would be written by StringBuffer as the
     * text "null".
     */
    public static String S3085(String bid, String account, long time, String stockId, String q14, UserInfo userInfo) {
        StringBuffer sb = new StringBuffer();
        sb.append(getCommonString("S3085", bid, account, TPUtil.getPhoneDateTime(time, true), userInfo));
        sb.append("|>STOCKID=").append(stockId).append("|>Q14=").append(q14).append("|>");
        return sb.toString();
    }

    public static String S3086(String bid, String account, long time, String stockId, UserInfo userInfo) {
        StringBuffer sb = new StringBuffer();
        sb.append(getCommonString("S3086", bid, account, TPUtil.getPhoneDateTime(time, true), userInfo));
        sb.append("|>STOCKID=").append(stockId).append("|>");
        return sb.toString();
    }

    public static String S3087(String bid, String account, long time, String stockId, UserInfo userInfo) {
        StringBuffer sb = new StringBuffer();
        sb.append(getCommonString("S3087", bid, account, TPUtil.getPhoneDateTime(time, true), userInfo));
        sb.append("|>STOCKID=").append(stockId).append("|>");
        return sb.toString();
    }

    /**
     * Sends ORDERNO, RAWDATA, SIGN, CN, SN, CATYPE, GENKEY (the ACCInfo isGenkeyMode flag as Y or
     * N), SIGNDATE and B1. The TradeInfo values and b1 pass through trimNullString, while CATYPE
     * is appended exactly as returned.
     */
    public static String S2001(String bid, String account, String b1,
                               long time, UserInfo userInfo, TradeInfo tradeInfo) {
        StringBuffer sb = new StringBuffer();
        sb.append(getCommonString("S2001", bid, account, TPUtil.getPhoneDateTime(time, true), userInfo));
        sb.append("|>ORDERNO=").append(trimNullString(tradeInfo.getORDERNO())).append("|>RAWDATA=").append(trimNullString(tradeInfo.getRawData())).append("|>SIGN=").append(trimNullString(tradeInfo.getSignCA())).append("|>CN=").append(trimNullString(tradeInfo.getCACN())).append("|>SN=").append(trimNullString(tradeInfo.getCASN())).append("|>CATYPE=").append(userInfo.getCATYPE()).append("|>GENKEY=").append(ACCInfo.getInstance().isGenkeyMode ? "Y" : "N").append("|>SIGNDATE=").append(trimNullString(tradeInfo.signCATime)).append("|>B1=").append(trimNullString(b1)).append("|>");
        return sb.toString();
    }

    /**
     * CAPU is converted by getCallPutStr and its field is left open, so the weekly-contract fields
     * can follow it; the final "|>" closes whichever field came last. With CAPU "C" and no flag
     * the tail is "...|>STPRICE=p|>CAPU=1|>"; with the flag it is
     * "...|>CAPU=1|>FOSTKID=o|>FODATE=d|>".
     */
    public static String F3083(String bid, String account, long time, String stockId, UserInfo userInfo, TradeInfo tradeInfo)
    {
        StringBuffer sb = new StringBuffer();
        sb.append(getCommonString("F3083", bid, account, TPUtil.getPhoneDateTime(time, true), userInfo));
        sb.append("|>STOCKID=").append(stockId).append("|>");
        sb.append("DATE=").append(tradeInfo.getFODATE()).append("|>");
        sb.append("STPRICE=").append(tradeInfo.getSTPRICE()).append("|>");
        sb.append("CAPU=").append(getCallPutStr(tradeInfo.getCAPU()));
        if ((Properties.getInstance().supportStkOptionWeeklyContract)) {
            sb.append("|>").append("FOSTKID").append("=").append(trimNullString(tradeInfo.optId1)).append("|>");
            sb.append("FODATE").append("=").append(trimNullString(tradeInfo.dueDate1));
        }
        sb.append("|>");
        return sb.toString();
    }

    /**
     * Produces the same layout as F3083 and differs only in the function code.
     */
    public static String F3084(String bid, String account, long time, String stockId, UserInfo userInfo, TradeInfo tradeInfo)
    {
        StringBuffer sb = new StringBuffer();
        sb.append(getCommonString("F3084", bid, account, TPUtil.getPhoneDateTime(time, true), userInfo));
        sb.append("|>STOCKID=").append(stockId).append("|>");
        sb.append("DATE=").append(tradeInfo.getFODATE()).append("|>");
        sb.append("STPRICE=").append(tradeInfo.getSTPRICE()).append("|>");
        String capuStr = getCallPutStr(tradeInfo.getCAPU());
        sb.append("CAPU=").append(capuStr);
        if (Properties.getInstance().supportStkOptionWeeklyContract) {
            sb.append("|>").append("FOSTKID").append("=").append(trimNullString(tradeInfo.optId1)).append("|>");
            sb.append("FODATE").append("=").append(trimNullString(tradeInfo.dueDate1));
        }
        sb.append("|>");
        return sb.toString();
    }

    /**
     * Produces the same output layout as F3083 under the F3184 function code; STOCKID is only
     * assembled in separate appends.
     */
    public static String F3184(String bid, String account, long time, String stockId, UserInfo userInfo, TradeInfo tradeInfo)
    {
        StringBuffer sb = new StringBuffer();
        sb.append(getCommonString("F3184", bid, account, TPUtil.getPhoneDateTime(time, true), userInfo));
        sb.append("|>").append("STOCKID").append("=").append(stockId).append("|>");
        sb.append("DATE=").append(tradeInfo.getFODATE()).append("|>");
        sb.append("STPRICE=").append(tradeInfo.getSTPRICE()).append("|>");
        sb.append("CAPU=").append(getCallPutStr(tradeInfo.getCAPU()));
        if (Properties.getInstance().supportStkOptionWeeklyContract) {
            sb.append("|>").append("FOSTKID").append("=").append(trimNullString(tradeInfo.optId1)).append("|>");
            sb.append("FODATE").append("=").append(trimNullString(tradeInfo.dueDate1));
        }
        sb.append("|>");
        return sb.toString();
    }

    /**
     * Unlike S2001 and E2001, RAWDATA and SIGN come last here, after the optional FOSTKID and
     * FODATE fields. Every segment already ends in "|>", so the string stays closed whether or not
     * the weekly-contract flag is on.
     */
    public static String F2001(String bid, String account, String b1,
                               long time, UserInfo userInfo, TradeInfo tradeInfo) {
        StringBuffer sb = new StringBuffer();
        sb.append(getCommonString("F2001", bid, account, TPUtil.getPhoneDateTime(time, true), userInfo));
        sb.append("|>ORDERNO=").append(trimNullString(tradeInfo.getORDERNO())).append("|>CN=").append(trimNullString(tradeInfo.getCACN())).append("|>SN=").append(trimNullString(tradeInfo.getCASN())).append("|>CATYPE=").append(userInfo.getCATYPE()).append("|>GENKEY=").append((ACCInfo.getInstance().isGenkeyMode ? "Y" : "N")).append("|>SIGNDATE=").append(trimNullString(tradeInfo.signCATime)).append("|>B1=").append(trimNullString(b1)).append("|>");
        if (Properties.getInstance().supportStkOptionWeeklyContract) {
            sb.append("FOSTKID").append("=").append(trimNullString(tradeInfo.optId1)).append("|>").append("FODATE").append("=").append(trimNullString(tradeInfo.dueDate1)).append("|>");
        }

        sb.append("RAWDATA=").append(trimNullString(tradeInfo.getRawData())).append("|>").append("SIGN=").append(trimNullString(tradeInfo.getSignCA())).append("|>");
        return sb.toString();
    }

    /**
     * Takes every option field as an argument instead of a TradeInfo. TYPE and Q14 follow the "|>"
     * that closes either CAPU or FODATE.
     */
    public static String F3085(String bid, String account, long time, String stockId, String date, String stPrice, String capu, String type, String optId, String dueDate, String q14, UserInfo userInfo)
    {
        StringBuffer sb = new StringBuffer();
        sb.append(getCommonString("F3085", bid, account, TPUtil.getPhoneDateTime(time, true), userInfo));
        sb.append("|>STOCKID=").append(stockId).append("|>");
        sb.append("DATE=").append(date).append("|>");
        sb.append("STPRICE=").append(stPrice).append("|>");
        capu = getCallPutStr(capu);
        sb.append("CAPU=").append(capu);
        if ((Properties.getInstance().supportStkOptionWeeklyContract)) {
            sb.append("|>").append("FOSTKID").append("=").append(trimNullString(optId)).append("|>");
            sb.append("FODATE").append("=").append(trimNullString(dueDate));
        }
        sb.append("|>");
        sb.append("TYPE=").append(type).append("|>");
        sb.append("Q14=").append(q14).append("|>");
        return sb.toString();
    }

    /**
     * Maps "F" (case-sensitive) to empty text, "C" or "c" to "1", and "P" or "p" to "2". Any other
     * value is returned unchanged, so "X" stays "X". A null argument throws NullPointerException
     * at the first equals call.
     */
    private static String getCallPutStr(String capu)
    {
        if (capu.equals("F")) {
            capu = "";
        }
        else if (capu.equalsIgnoreCase("C")) {
            capu = "1";
        }
        else if (capu.equalsIgnoreCase("P")) {
            capu = "2";
        }
        return capu;
    }

    /**
     * Sends no STOCKID. Without the weekly-contract flag the header is followed directly by
     * "|>TYPE=t|>"; with it, FOSTKID and FODATE come before TYPE.
     */
    public static String F3087(String bid, String account, String optId, String dueDate, long time, String type, UserInfo userInfo)
    {
        StringBuffer sb = new StringBuffer();
        sb.append(getCommonString("F3087", bid, account, TPUtil.getPhoneDateTime(time, true), userInfo));
        if (Properties.getInstance().supportStkOptionWeeklyContract) {
            sb.append("|>").append("FOSTKID").append("=").append(trimNullString(optId)).append("|>");
            sb.append("FODATE").append("=").append(trimNullString(dueDate));
        }
        sb.append("|>");
        sb.append("TYPE=").append(type).append("|>");
        return sb.toString();
    }

    /**
     * Uses the same fields in the same order as S2001, under the E2001 function code.
     */
    public static String E2001(String bid, String account, String b1,
                               long time, UserInfo userInfo, TradeInfo tradeInfo) {
        StringBuffer sb = new StringBuffer();
        sb.append(getCommonString("E2001", bid, account, TPUtil.getPhoneDateTime(time, true), userInfo));
        sb.append("|>ORDERNO=").append(trimNullString(tradeInfo.getORDERNO())).append("|>RAWDATA=").append(trimNullString(tradeInfo.getRawData())).append("|>SIGN=").append(trimNullString(tradeInfo.getSignCA())).append("|>CN=").append(trimNullString(tradeInfo.getCACN())).append("|>SN=").append(trimNullString(tradeInfo.getCASN())).append("|>CATYPE=").append(userInfo.getCATYPE()).append("|>GENKEY=").append((ACCInfo.getInstance().isGenkeyMode ? "Y" : "N")).append("|>SIGNDATE=").append(trimNullString(tradeInfo.signCATime)).append("|>B1=").append(trimNullString(b1)).append("|>");
        return sb.toString();
    }

    /**
     * STPRICE and CAPU are always sent empty here, so only STOCKID and DATE carry values.
     */
    public static String E3083(String bid, String account, long time, String stockId, String date, UserInfo userInfo)
    {
        StringBuffer sb = new StringBuffer();
        sb.append(getCommonString("E3083", bid, account, TPUtil.getPhoneDateTime(time, true), userInfo));
        sb.append("|>STOCKID=").append(stockId).append("|>DATE=").append(date).append("|>STPRICE=").append("").append("|>CAPU=").append("").append("|>");
        return sb.toString();
    }

    /**
     * Produces the same layout as E3083 under the E3084 function code.
     */
    public static String E3084(String bid, String account, long time, String stockId, String date, UserInfo userInfo)
    {
        StringBuffer sb = new StringBuffer();
        sb.append(getCommonString("E3084", bid, account, TPUtil.getPhoneDateTime(time, true), userInfo));
        sb.append("|>STOCKID=").append(stockId).append("|>DATE=").append(date).append("|>STPRICE=").append("").append("|>CAPU=").append("").append("|>");
        return sb.toString();
    }

    /**
     * Empty or null stPrice and capu become empty text. Unlike the F builders, capu is not passed
     * through getCallPutStr, so "C" is sent as "C".
     */
    public static String E3085(String bid, String account, long time, String stockId, String date, String stPrice, String capu, String q14, UserInfo userInfo)
    {
        StringBuffer sb = new StringBuffer();
        sb.append(getCommonString("E3085", bid, account, TPUtil.getPhoneDateTime(time, true), userInfo));
        sb.append("|>STOCKID=").append(stockId).append("|>DATE=").append(date).append("|>STPRICE=").append((TextUtils.isEmpty(stPrice) ? "" : stPrice)).append("|>CAPU=").append((TextUtils.isEmpty(capu) ? "" : capu)).append("|>Q14=").append(q14).append("|>");

        return sb.toString();
    }

    /**
     * Sends only the common header, closed by "|>".
     */
    public static String E3087(String bid, String account, long time, UserInfo userInfo)
    {
        StringBuffer sb = new StringBuffer();
        sb.append(getCommonString("E3087", bid, account, TPUtil.getPhoneDateTime(time, true), userInfo));
        sb.append("|>");

        return sb.toString();
    }

    /**
     * The header starts with "|>" and does not end with one, so each caller must open its next
     * field with "|>". SNO joins the user ID, the function code and the formatted time: ID "A1",
     * fun "E3087" and time T give "A1E3087T". The same time is also sent as TIME, where null
     * becomes empty text, whereas inside SNO a null time would read "null". PERSONALID, PWD and
     * CLIENTIP are taken straight from dealerInfo.
     */
    private static String getCommonString(String fun, String bid, String account, String now, UserInfo dealerInfo)
    {
        StringBuffer sb = new StringBuffer();
        sb.append("|>FUN=").append(fun);
        sb.append("|>SNO=").append(dealerInfo.getID() + fun + now);
        sb.append("|>BID=").append(bid);
        sb.append("|>AC=").append(account);
        sb.append("|>PERSONALID=").append(dealerInfo.getID());
        sb.append("|>PWD=").append(dealerInfo.getPWD());
        sb.append("|>CLIENTIP=").append(dealerInfo.getIP());
        sb.append("|>TIME=").append(trimNullString(now));
        sb.append("|>ORG=").append(TPTelegram.getDeviceType());
        return sb.toString();
    }

    /**
     * Returns empty text for null so that StringBuffer does not write "null". Any other value,
     * including empty text, is returned as is.
     */
    private static String trimNullString(String s) {
        if (s == null) {
            return "";
        }
        return s;
    }
}

package com.drateto.securities.object;

import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;

import java.nio.charset.StandardCharsets;

/**
 * Texts of the requests to the trade (TP) server: "FUN=<function>;KEY=VALUE;...;". Every request
 * carries the phone fields the server checks: SN (product / version tag), IMEI, TIME (phone time
 * corrected by the server time margin) and the device type (ORG). Orders carry the fields of their
 * TradeInfo and, when signed, the signature (SIGN), the signed text (RAWDATA), CN and certificate
 * serial (CASN).
 */
public class TPTelegram {

    /** device type sent as ORG ("A" Android phone) */
    public static String mDeviceType = "A";
    private static String packageName = "";

    public static String getDeviceType() {
        return mDeviceType;
    }

    public static void setPackageName(String name) {
        packageName = name == null ? "" : name;
    }

    /** ";P7=Y" when orders are signed PKCS#7, else "" (appended to the KEY field) */
    public static String getP7() {
        return TPParameters.getInstance().getP7() == 1 ? ";P7=Y" : "";
    }

    private static String fieldValue(Object o) {
        if (o == null) {
            return "";
        }
        // ';' separates fields: keep it out of values ('=' stays, a field's value runs from its first '=',
        // so Base64 padding of SIGN, CSR and RAWDATA arrives whole)
        return String.valueOf(o).replace(";", "");
    }

    /** FUN=fun;k1=v1;k2=v2;...; from name/value pairs */
    private static String build(String fun, Object... kv) {
        StringBuilder sb = new StringBuilder("FUN=").append(fun).append(';');
        for (int i = 0; i + 1 < kv.length; i += 2) {
            sb.append(kv[i]).append('=').append(fieldValue(kv[i + 1])).append(';');
        }
        return sb.toString();
    }

    private static String time(long margin) {
        return TPUtil.getPhoneDateTime(margin);
    }

    private static UserDetailInfo account(UserInfo user, int type) {
        if (user == null) {
            return null;
        }
        UserDetailInfo d = user.getCurrentAccount(type);
        return d == null ? new UserDetailInfo() : d;
    }

    /** the order fields of a TradeInfo */
    private static Object[] orderFields(UserInfo user, UserDetailInfo acc, TradeInfo t, String sn, String imei,
                                        long margin, String tag) {
        return new Object[]{
                "ID", user == null ? "" : user.getID(), "PWD", user == null ? "" : user.getPWD(),
                "KEY", user == null ? "" : user.getKEY(), "IP", user == null ? "" : user.getIP(),
                "BID", acc == null ? "" : acc.getBID(), "AC", acc == null ? "" : acc.getAC(),
                "STOCK", t.getStockID(), "BS", t.getBS(), "PRICE", t.getPrice(), "VOL", t.getVol(),
                "TYPE", t.getType(), "MARKET", t.getMarket(), "ORCN", t.getORCN(), "ORDERNO", t.getORDERNO(),
                "TPPWD", t.getTPpwd(), "RAWDATA", t.getRawData(), "SIGN", t.getSignCA(), "CN", t.getCACN(),
                "CASN", t.getCertID(), "SN", sn, "IMEI", imei, "TIME", time(margin), "ORG", mDeviceType,
                "VER", tag};
    }

    private static Object[] concat(Object[] a, Object... b) {
        Object[] r = new Object[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    /* ---------------- login ---------------- */

    public static String login(String id, String bid, String ac, String pwd, String pwdType, String branchCode,
                               String bankCode, String caInfo, String sn, String imei, long margin, String prodID,
                               String title, String extra, String mkey) {
        return login(id, bid, ac, pwd, pwdType, branchCode, bankCode, caInfo, sn, imei, margin, prodID, title, extra,
                mkey, "");
    }

    public static String login(String id, String bid, String ac, String pwd, String pwdType, String branchCode,
                               String bankCode, String caInfo, String sn, String imei, long margin, String prodID,
                               String title, String extra, String mkey, String mamLoginId) {
        return build("W7003", "ID", id, "BID", bid, "AC", ac, "PWD", pwd, "PWDTYPE", pwdType, "BRANCH", branchCode,
                "BANK", bankCode, "CAINFO", caInfo, "SN", sn, "IMEI", imei, "TIME", time(margin), "PID", prodID,
                "TITLE", title, "EXTRA", extra, "MKEY", mkey, "MAMID", mamLoginId, "ORG", mDeviceType,
                "PKG", packageName);
    }

    /** login of several branch accounts: bids / acs / pws are "," separated lists */
    public static String login7005_AC(String bids, String acs, String pws, String sn, String imei, long margin,
                                      String prodID) {
        return build("W7005", "MODE", "AC", "BID", bids, "AC", acs, "PWD", pws, "SN", sn, "IMEI", imei,
                "TIME", time(margin), "PID", prodID, "ORG", mDeviceType);
    }

    public static String login7005_ID(String ids, String pws, String sn, String imei, long margin, String prodID,
                                      String pwdTypes) {
        return build("W7005", "MODE", "ID", "ID", ids, "PWD", pws, "SN", sn, "IMEI", imei, "TIME", time(margin),
                "PID", prodID, "PWDTYPE", pwdTypes, "ORG", mDeviceType);
    }

    /** the accounts of an ID (before login) */
    public static byte[] IDsearchAccount(String id, String sn, String imei, long margin) {
        return build("W7004", "ID", id, "SN", sn, "IMEI", imei, "TIME", time(margin), "ORG", mDeviceType)
                .getBytes(StandardCharsets.UTF_8);
    }

    public static String changePassword(String id, String bid, String ac, String accountType, String key,
                                        String oldPwd, String newPwd, String sn, String imei, long margin,
                                        String prodID, String email, String phone, String mainId, String pwdType,
                                        String syncFlag) {
        return changePassword(id, bid, ac, accountType, key, oldPwd, newPwd, sn, imei, margin, prodID, email, phone,
                mainId, pwdType, syncFlag, "");
    }

    public static String changePassword(String id, String bid, String ac, String accountType, String key,
                                        String oldPwd, String newPwd, String sn, String imei, long margin,
                                        String prodID, String email, String phone, String mainId, String pwdType,
                                        String syncFlag, String updateProdVersion) {
        return build("W7002", "ID", id, "BID", bid, "AC", ac, "ACTYPE", accountType, "KEY", key, "OPWD", oldPwd,
                "NPWD", newPwd, "SN", sn, "IMEI", imei, "TIME", time(margin), "PID", prodID, "EMAIL", email,
                "PHONE", phone, "MAINID", mainId, "PWDTYPE", pwdType, "SYNC", syncFlag, "UPVER", updateProdVersion);
    }

    public static String changeSUNFirstPassword(String id, String bid, String ac, String accountType, String key,
                                                String oldPwd, String newPwd, String sn, String imei, long margin,
                                                String prodID, String email, String phone, String mainId,
                                                String pwdType, String syncFlag) {
        return build("W7013", "ID", id, "BID", bid, "AC", ac, "ACTYPE", accountType, "KEY", key, "OPWD", oldPwd,
                "NPWD", newPwd, "SN", sn, "IMEI", imei, "TIME", time(margin), "PID", prodID, "EMAIL", email,
                "PHONE", phone, "MAINID", mainId, "PWDTYPE", pwdType, "SYNC", syncFlag);
    }

    /** password of the currency (foreign exchange) account */
    public static String changeCURRPassword(String oldPwd, String newPwd, String mainId, String bid, String ac,
                                            String key, String sn, String ip, String imei, long margin,
                                            String prodID) {
        return build("W7012", "OPWD", oldPwd, "NPWD", newPwd, "ID", mainId, "BID", bid, "AC", ac, "KEY", key,
                "SN", sn, "IP", ip, "IMEI", imei, "TIME", time(margin), "PID", prodID);
    }

    public static String sendSUNQuestionnairesResult(String id, String title, String content, String choice,
                                                     String key, String sn, String imei, long margin,
                                                     String prodID, String email, String accountId) {
        return build("W7016", "ID", id, "TITLE", title, "CONTENT", content, "ANSWER", choice, "KEY", key, "SN", sn,
                "IMEI", imei, "TIME", time(margin), "PID", prodID, "EMAIL", email, "AC", accountId);
    }

    /* ---------------- OTP / double authentication ---------------- */

    public static String W7014(UserInfo user, String sn, String imei, long margin, String birthday) {
        return build("W7014", "ID", user.getID(), "NAME", user.getName(), "KEY", user.getKEY(), "SN", sn, "IMEI", imei,
                "TIME", time(margin), "BIRTHDAY", birthday);
    }

    public static String W7015(UserInfo user, String sn, String imei, long margin, String phone, String mail,
                               String token, String scBid, String scAc, String fcBid, String fcAc, String ecBid,
                               String ecAc, String gcBid, String gcAc) {
        return build("W7015", "ID", user.getID(), "KEY", user.getKEY(), "SN", sn, "IMEI", imei, "TIME", time(margin),
                "PHONE", phone, "MAIL", mail, "TOKEN", token, "SBID", scBid, "SAC", scAc, "FBID", fcBid, "FAC", fcAc,
                "EBID", ecBid, "EAC", ecAc, "GBID", gcBid, "GAC", gcAc);
    }

    public static String W7017(UserInfo user, String sn, String imei, long margin, String scBid, String scAc,
                               String fcBid, String fcAc, String ecBid, String ecAc, String gcBid, String gcAc,
                               String checkCode, String token, String otp, String birthday, String guid,
                               String prevCode) {
        return build("W7017", "ID", user.getID(), "KEY", user.getKEY(), "SN", sn, "IMEI", imei, "TIME", time(margin),
                "SBID", scBid, "SAC", scAc, "FBID", fcBid, "FAC", fcAc, "EBID", ecBid, "EAC", ecAc, "GBID", gcBid,
                "GAC", gcAc, "OTP", otp, "TOKEN", token, "CHKCODE", checkCode, "BIRTHDAY", birthday, "GUID", guid,
                "PREVCODE", prevCode);
    }

    /* ---------------- certificates ---------------- */

    public static String TWCACHK(String id, String serial, String cn, String expDate, String sn, String ip,
                                 String imei, long margin, String key) {
        return build("TWCACHK", "ID", id, "CASN", serial, "CN", cn, "EXPDATE", expDate, "SN", sn, "IP", ip,
                "IMEI", imei, "TIME", time(margin), "KEY", key);
    }

    public static String FSCACHK(String id, String key, String csr, String serial, String cn, String expDate,
                                 String sn, String imei, long margin) {
        return build("FSCACHK", "ID", id, "KEY", key, "CSR", csr, "CASN", serial, "CN", cn, "EXPDATE", expDate,
                "SN", sn, "IMEI", imei, "TIME", time(margin));
    }

    public static String CHCACHK(String sn, String imei, String model, long margin, String id, String key,
                                 String csr, String serial, String cn, String expDate) {
        return build("CHCACHK", "SN", sn, "IMEI", imei, "MODEL", model, "TIME", time(margin), "ID", id, "KEY", key,
                "CSR", csr, "CASN", serial, "CN", cn, "EXPDATE", expDate);
    }

    public static String CHCAREGCA(String sn, String model, String imei, long margin, String id, String key,
                                   String cn, String md) {
        return build("CHCAREGCA", "SN", sn, "MODEL", model, "IMEI", imei, "TIME", time(margin), "ID", id, "KEY", key,
                "CN", cn, "MD", md);
    }

    /* ---------------- orders ---------------- */

    /** stock order */
    public static String doTradeNew(UserInfo user, TradeInfo t, String sn, String imei, long margin, String tag) {
        return build("W1101", orderFields(user, account(user, UserInfo.TYPE_SC), t, sn, imei, margin, tag));
    }

    /** stock order of the MLS order screen (W1101 with the extra order fields) */
    public static String W1101ORDER(UserInfo user, TradeInfo t, String extra, String sn, String imei, long margin,
                                    String prodID) {
        return build("W1101", concat(orderFields(user, account(user, UserInfo.TYPE_SC), t, sn, imei, margin, "G:" + prodID),
                "DAYTRADE", t.getDAYTRADE(), "UNIT", t.getUnit(), "GPARAM", t.getGPARAM(), "EXTRA", extra));
    }

    /** change price / quantity of a stock order */
    public static String doTradeAlterPrice(UserInfo user, TradeInfo t, String sn, String imei, long margin, String tag,
                                           String mainId) {
        return build("W1102", concat(orderFields(user, account(user, UserInfo.TYPE_SC), t, sn, imei, margin, tag),
                "CHGVOL", t.getChangeVol(), "ORGVOL", t.getOriginalVol(), "ORDERPRICE", t.getORDERPRICE(), "MAINID", mainId));
    }

    /** order of a web (accounts) page */
    public static String W1103(UserInfo user, TradeInfo t, String clientIp, String sessionKey, long requestSeq,
                               String sessionKey2, String id, String pwd, String caPwd, String param8,
                               String param9) {
        return build("W1103", "ID", id, "PWD", pwd, "CAPWD", caPwd, "KEY", user == null ? "" : user.getKEY(),
                "CLIENTIP", clientIp, "SESSION", sessionKey, "SEQ", requestSeq, "SESSION2", sessionKey2,
                "PARAM", t == null ? "" : t.getPARAM(), "RAWDATA", t == null ? "" : t.getRawData(),
                "SIGN", t == null ? "" : t.getSignCA(), "P8", param8, "P9", param9, "ORG", mDeviceType);
    }

    /** futures / options order */
    public static String doFOTradeNew(UserInfo user, TradeInfo t, String sn, String imei, long margin, String tag) {
        return doFOTradeNew(user, t, sn, imei, margin, tag, false);
    }

    public static String doFOTradeNew(UserInfo user, TradeInfo t, String sn, String imei, long margin, String tag,
                                      boolean speedOrder) {
        return build("W1011", concat(orderFields(user, account(user, UserInfo.TYPE_FC), t, sn, imei, margin, tag),
                "FODATE", t.getFODATE(), "CP", t.getText_FCP1(), "STPRICE", t.getSTPRICE(), "OTRADE", t.getOTRADE(),
                "BS2", t.getBS2(), "FODATE2", t.getFODATE2(), "STPRICE2", t.getSTPRICE2(), "PLOY", t.getPLOY(),
                "DAYTRADE", t.getDAYTRADE(), "SPEED", speedOrder ? "Y" : "N"));
    }

    /** futures / options stop (touch) order (W1012, the id the stop-order screen reads its answer under) */
    public static String doFOStopNew(UserInfo user, TradeInfo t, String sn, String imei, long margin, String tag) {
        return build("W1012", concat(orderFields(user, account(user, UserInfo.TYPE_FC), t, sn, imei, margin, tag),
                "ORDERPRICE", t.getORDERPRICE(), "CP", t.getCAPU(), "STPRICE", t.getSTPRICE(),
                "FODATE", t.getFODATE(), "TOUCH", t.getTOUCH(), "TOUCHH", t.getTOUCH_HIGH(), "TOUCHL", t.getTOUCH_LOW(),
                "TOUCHBASE", t.getTOUCHBASE(), "MOVEPOINT", t.getMOVEPOINT(), "OTRADE", t.getOTRADE()));
    }

    /** overseas futures order */
    public static String doGOTradeNew(UserInfo user, TradeInfo t, String sn, String imei, long margin, String prodID) {
        return doGOTradeNew(user, t, sn, imei, margin, prodID, "0");
    }

    public static String doGOTradeNew(UserInfo user, TradeInfo t, String sn, String imei, long margin, String prodID,
                                      String tradeType) {
        return build("W1601", concat(orderFields(user, account(user, UserInfo.TYPE_GC), t, sn, imei, margin, "G:" + prodID),
                "MARK", t.getMARK(), "CURRACC", t.getCURRACC(), "GTC", t.getGTC(), "GTCDATE", t.getGTCDATE(),
                "AON", t.getAON(), "UNIT", t.getUnit(), "TRADETYPE", tradeType));
    }

    /** overseas futures order (W1701, the id the overseas-futures order screen reads its answer under) */
    public static String doEOTradeNew(UserInfo user, TradeInfo t, String sn, String imei, long margin, String tag) {
        return doEOTradeNew(user, t, sn, imei, margin, tag, false);
    }

    public static String doEOTradeNew(UserInfo user, TradeInfo t, String sn, String imei, long margin, String tag,
                                      boolean speedOrder) {
        return build("W1701", concat(orderFields(user, account(user, UserInfo.TYPE_EC), t, sn, imei, margin, tag),
                "MARK", t.getMARK(), "EOTRADE", t.getEOTRADE(), "TCURR", t.getTCURR(), "FODATE", t.getSDate(),
                "EORDERPRICE1", t.getEORDERPRICE1(), "EORDERPRICE2", t.getEORDERPRICE2(), "EORDERPRICE3", t.getEORDERPRICE3(),
                "ETOUCH1", t.getETOUCH1(), "ETOUCH2", t.getETOUCH2(), "ETOUCH3", t.getETOUCH3(), "DAYTRADE", t.getDAYTRADE(),
                "SPEED", speedOrder ? "Y" : "N"));
    }

    public static String doEOTradeChange(UserInfo user, TradeInfo t, String sn, String imei, long margin, String tag) {
        return build("W4102", concat(orderFields(user, account(user, UserInfo.TYPE_EC), t, sn, imei, margin, tag),
                "MARK", t.getMARK(), "CHGVOL", t.getChangeVol()));
    }

    /* ---------------- queries ---------------- */

    public static String getW4001(UserInfo user, TradeInfo t, String sn, String imei, long margin, String tag) {
        return build("W4001", orderFields(user, account(user, UserInfo.TYPE_SC), t, sn, imei, margin, tag));
    }

    /** warning of a stock (disposition / attention) */
    public static String getWARN(UserInfo user, String stockId, String sn, String imei, long margin, String extra) {
        return build("WARN", "ID", user.getID(), "KEY", user.getKEY(), "STOCK", stockId, "SN", sn, "IMEI", imei,
                "TIME", time(margin), "EXTRA", extra);
    }

    public static String getW9904(UserInfo user, String sn, String tag, String imei, long margin) {
        return build("W9904", "ID", user.getID(), "KEY", user.getKEY(), "SN", sn, "VER", tag, "IMEI", imei,
                "TIME", time(margin));
    }

    /** order settings (status) of an account */
    public static String W9000(String id, String ac, String bid, String pwd, String ip, String sn, String imei,
                               String status, long margin) {
        return W9000(id, ac, bid, pwd, ip, sn, imei, status, margin, "0");
    }

    public static String W9000(String id, String ac, String bid, String pwd, String ip, String sn, String imei,
                               String status, long margin, String mode) {
        return build("W9000", "ID", id, "AC", ac, "BID", bid, "PWD", pwd, "IP", ip, "SN", sn, "IMEI", imei,
                "STATUS", status, "TIME", time(margin), "MODE", mode);
    }

    public static String W9600(UserInfo user, String imei, long margin, String sn, String extra) {
        return build("W9600", "ID", user.getID(), "KEY", user.getKEY(), "IMEI", imei, "TIME", time(margin), "SN", sn,
                "EXTRA", extra);
    }

    public static String W7309(UserInfo user, String sn, String imei, long margin, String id) {
        return build("W7309", "ID", id, "KEY", user.getKEY(), "SN", sn, "IMEI", imei, "TIME", time(margin));
    }

    public static String W7806(UserInfo user, String sn, String imei, long margin, String currId) {
        return build("W7806", "ID", user.getID(), "KEY", user.getKEY(), "SN", sn, "IMEI", imei, "TIME", time(margin),
                "CURRID", currId);
    }

    public static String W7807(UserInfo user, String sn, String imei, long margin, String stockId) {
        return build("W7807", "ID", user.getID(), "KEY", user.getKEY(), "SN", sn, "IMEI", imei, "TIME", time(margin),
                "STOCK", stockId);
    }

    public static String W3018(String id, String ac, String bid, String pwd, String ip, String imei, String time) {
        return build("W3018", "ID", id, "AC", ac, "BID", bid, "PWD", pwd, "IP", ip, "IMEI", imei, "TIME", time);
    }

    /** the user's data for a web page (answered as WMLS, its JSON= line read by tpparser.WMLS) */
    public static String getUserInfo(UserInfo user, String imei, long margin, String sn) {
        return build("WMLS", "ID", user.getID(), "KEY", user.getKEY(), "IMEI", imei, "TIME", time(margin), "SN", sn);
    }

    /** an overseas stock product (GoTradeV2 reads the reply as W6600) */
    public static String searchGOItem(UserInfo user, String market, String stockId, String sn, String imei,
                                      long margin) {
        return build("W6600", "ID", user.getID(), "KEY", user.getKEY(), "MARK", market, "STOCK", stockId, "SN", sn,
                "IMEI", imei, "TIME", time(margin));
    }

    /** securities lending (borrowable shares) of a stock */
    public static String searchLoan(String id, String pwd, String bid, String ac, String stockId, String key,
                                    String type, String flag, String sn, String ip, String imei, long margin,
                                    String prodID) {
        return build("W1201", "ID", id, "PWD", pwd, "BID", bid, "AC", ac, "STOCK", stockId, "KEY", key, "TYPE", type,
                "FLAG", flag, "SN", sn, "IP", ip, "IMEI", imei, "TIME", time(margin), "PID", prodID);
    }

    public static String searchLoan(String id, String pwd, String bid, String ac, String stockId, String key,
                                    String date, String time, String sn, String ip, String imei, long margin,
                                    String tag, String reqFlag) {
        return build("W1201", "ID", id, "PWD", pwd, "BID", bid, "AC", ac, "STOCK", stockId, "KEY", key, "DATE", date,
                "BTIME", time, "SN", sn, "IP", ip, "IMEI", imei, "TIME", time(margin), "VER", tag, "REQ", reqFlag);
    }

    /** the stocks of an account (stock list synchronisation) */
    public static String getQueryStockBackListCommand(String id, String pwd, String accountType, String bid,
                                                      String ac, String key, String sn, String ip, String imei,
                                                      long margin) {
        return build("W9907", "ID", id, "PWD", pwd, "ACTYPE", accountType, "BID", bid, "AC", ac, "KEY", key, "SN", sn,
                "IP", ip, "IMEI", imei, "TIME", time(margin));
    }

    /**
     * the custom stock groups kept on the server (cloud list): mode "U" uploads gstk (the W9907
     * upload form "num:name:code_market,...@"), mode "D" asks for the stored list
     */
    public static String getCloudStockListCommand(UserInfo user, String mode, String gsn, String gstk, String sn,
                                                  String imei, long margin) {
        return build("W9907", "ID", user == null ? "" : user.getID(), "KEY", user == null ? "" : user.getKEY(),
                "MODE", mode, "GSN", gsn, "GSTK", gstk, "SN", sn, "IMEI", imei, "TIME", time(margin));
    }

    /** trade information of a special (futures on stock) product */
    public static String getFQSSpStkTxInfo(String code, String request, String type) {
        return build("FQS", "CODE", code, "REQ", request, "TYPE", type);
    }

    /** a speed-order (WTMSG) request carrying msg, a TPJsonMyDataTelegram text */
    public static String getWTMSG(String id, String bid, String ac, String flag, String msg) {
        return build("WTMSG", "ID", id, "BID", bid, "AC", ac, "FLAG", flag) + "MSG=" + (msg == null ? "" : msg);
    }
}

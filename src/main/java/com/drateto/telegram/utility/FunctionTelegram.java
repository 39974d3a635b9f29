package com.drateto.telegram.utility;

import android.content.Context;
import android.os.Bundle;

import com.drateto.variable.object.CommonInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Builds the request telegrams of the quote servers: "FUN=<function>;<key>=<value>;...;" (the
 * form PeterTelegram.getSTK uses and NetworkManager.getFuncId reads). Values are written as
 * given; several codes are comma separated. The keys of each function are listed at its method.
 */
public class FunctionTelegram {

    private static FunctionTelegram instance;

    public static FunctionTelegram getInstance() {
        if (instance == null) {
            instance = new FunctionTelegram();
        }
        return instance;
    }

    /**
     * Builds "FUN=<fun>;" followed by key/value pairs given in order; null values are sent empty.
     */
    private static String build(String fun, String... keyValues) {
        StringBuilder sb = new StringBuilder();
        sb.append("FUN=").append(fun).append(';');
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            sb.append(keyValues[i]).append('=').append(keyValues[i + 1] == null ? "" : keyValues[i + 1]).append(';');
        }
        return sb.toString();
    }

    private static String join(String[] codes) {
        StringBuilder sb = new StringBuilder();
        if (codes != null) {
            for (String code : codes) {
                if (sb.length() > 0)
                    sb.append(',');
                sb.append(code);
            }
        }
        return sb.toString();
    }

    /** GETFILE: N name, V version (14 digits, all zero for "any"), SV service, EXT extension. */
    public String getFile(String name, String version, String service, String ext) {
        return build("GETFILE", "N", name, "V", version, "SV", service, "EXT", ext);
    }

    /** GETFILE of a product's files (TP): as getFile(4) plus PID. */
    public String getFile(String name, String version, String service, String ext, String prodID) {
        return build("GETFILE", "N", name, "V", version, "SV", service, "EXT", ext, "PID", prodID);
    }

    /** GETSTK with the normal fields (PeterTelegram.NORMAL). */
    public String getSTK(String codes) {
        return PeterTelegram.getSTK(codes, null);
    }

    /** GETSTK: S codes, F field letters (null: NORMAL), TC 5, FLAG. */
    public String getSTK(String codes, String fields) {
        return PeterTelegram.getSTK(codes, fields);
    }

    public String getSTK(String[] codes) {
        return PeterTelegram.getSTK(join(codes), null);
    }

    public String getSTK(String[] codes, String fields) {
        return PeterTelegram.getSTK(join(codes), fields);
    }

    /** GETSTK with all fields (PeterTelegram.FULL). */
    public String getSTKFull(String codes) {
        return PeterTelegram.getSTK(codes, PeterTelegram.FULL);
    }

    /** GETSTK with all fields and TC ticks. */
    public String getSTKFull(String codes, int tickCount) {
        return PeterTelegram.getSTK(codes, PeterTelegram.FULL, tickCount);
    }

    /** GETSTK of an overseas futures/options product, all fields. */
    public String getEOSTK(String code) {
        return PeterTelegram.getSTK(code, PeterTelegram.FULL);
    }

    /** GETSTK of a product for the order screens, all fields. */
    public String getGOSTK(String code) {
        return PeterTelegram.getSTK(code, PeterTelegram.FULL);
    }

    /** GETRANGE (the id the order screens read its reply under): M market type, B start index, C count (normal fields). */
    public String getSTKRange(String marketType, int start, int count) {
        return build("GETRANGE", "M", marketType, "F", PeterTelegram.NORMAL, "B", String.valueOf(start), "C", String.valueOf(count));
    }

    /** GETRANGE with the field letters (or list type) F. */
    public String getSTKRange(String marketType, String fields, int start, int count) {
        return build("GETRANGE", "M", marketType, "F", fields, "B", String.valueOf(start), "C", String.valueOf(count));
    }

    /** SEARCHSTK: K key (code or name part), F fields, B start, M market. */
    public String getQuerySTKName(String key, String fields, int start, String market) {
        return build("SEARCHSTK", "K", key, "F", fields, "B", String.valueOf(start), "M", market);
    }

    /** GETOPTEX: S underlying code(s), B start, C count, MON month filter, ALL all months, FRI, W weekly contracts. */
    public String getOptEx(String code, int start, int count, String month, boolean allMonth, boolean expiresOnFri, boolean weekly) {
        return build("GETOPTEX", "S", code, "B", String.valueOf(start), "C", String.valueOf(count), "MON", month,
                "ALL", allMonth ? "Y" : "N", "FRI", expiresOnFri ? "Y" : "N", "W", weekly ? "Y" : "N");
    }

    /** GETNCEX (minute chart): S code, M market, R valid range, D start date, RC range count, IDX last index. */
    public String getNCEX(boolean full, String code, String marketType, String range, String startDate, String rangeCount, String index) {
        return build("GETNCEX", "S", code, "M", marketType, "R", range, "D", startDate, "RC", rangeCount, "IDX", index, "FULL", full ? "Y" : "N");
    }

    /** GETCHART2 (technical chart): S code, M market, T period type, A adjust, C count, D date, FULL. */
    public String getChart2(String code, String marketType, String type, String adjust, String count, String date, boolean full) {
        return build("GETCHART2", "S", code, "M", marketType, "T", type, "A", adjust, "C", count, "D", date, "FULL", full ? "Y" : "N");
    }

    /** GETCHART (RDX): S code, T period type, A adjust, D date, C count, FULL. */
    public String getChartRDX(String code, String type, String adjust, String date, String count, boolean full) {
        return build("GETCHART", "S", code, "T", type, "A", adjust, "D", date, "C", count, "FULL", full ? "Y" : "N");
    }

    /** GETTICK: the function name given (e.g. GETTICK), M market, S code, B start (-1 latest), C count. */
    public String getTick(String function, String marketType, String code, int start, int count) {
        return build(function, "M", marketType, "S", code, "B", String.valueOf(start), "C", String.valueOf(count));
    }

    /** GETTICKV3 (RDX, JSON reply): S code, C count, B start. */
    public String getTickV3(String code, int count, int start) {
        return build("GETTICKV3", "S", code, "C", String.valueOf(count), "B", String.valueOf(start));
    }

    /** GETDEALSD (volume by price): S code, M market, O sort. */
    public String getDealVol(String code, String marketType, String sort) {
        return build("GETDEALSD", "S", code, "M", marketType, "O", sort);
    }

    /** GETDEALSDV3 (RDX, JSON reply): S code, O sort. */
    public String getDealVolV3(String code, String sort) {
        return build("GETDEALSDV3", "S", code, "O", sort);
    }

    /** GETNEWS: PID, T kind (NEWS), C category, K key, N count. */
    public String getNews(String prodID, String kind, String category, String key, String count) {
        return build("GETNEWS", "PID", prodID, "T", kind, "C", category, "K", key, "N", count);
    }

    /** GETNEWS of the marquee: T kind, C category, N count. */
    public String getNews(String kind, String category, String count) {
        return build("GETNEWS", "PID", CommonInfo.prodID, "T", kind, "C", category, "N", count);
    }

    /** GETNEWS of a product: T kind (STK), S code. */
    public String getStockNews(String kind, String code) {
        return build("GETNEWS", "PID", CommonInfo.prodID, "T", kind, "S", code);
    }

    /** GETALERT: PID, HID, S code (empty: all). */
    public String getAlert(String code) {
        return build("GETALERT", "PID", CommonInfo.prodID, "HID", CommonInfo.uniqueID, "S", code);
    }

    /** GETALERTS: PID, HID, S code (empty: all). */
    public String getAlerts(String code) {
        return build("GETALERTS", "PID", CommonInfo.prodID, "HID", CommonInfo.uniqueID, "S", code);
    }

    /** SETALERTS: S code, PID, HID, A alarm settings, N name. */
    public String setAlerts(String code, String prodID, String alarm, String name) {
        return build("SETALERTS", "S", code, "PID", prodID, "HID", CommonInfo.uniqueID, "A", alarm, "N", name);
    }

    /** SETALERTS of several products: S code, L list of settings, PID, A, N. */
    public String setAlerts(String code, String list, String prodID, String alarm, String name) {
        return build("SETALERTS", "S", code, "L", list, "PID", prodID, "HID", CommonInfo.uniqueID, "A", alarm, "N", name);
    }

    /** SETALERTSOSF: S code, PID, HID, A, N name, EX exchange, PT price type. */
    public String setAlertsForOSF(String code, String prodID, String alarm, String name, String exchange, String priceType) {
        return build("SETALERTSOSF", "S", code, "PID", prodID, "HID", CommonInfo.uniqueID, "A", alarm, "N", name, "EX", exchange, "PT", priceType);
    }

    /** SETALERTSOSF of several products: S, L list, PID, A, N, EX, PT. */
    public String setAlertsForOSF(String code, String list, String prodID, String alarm, String name, String exchange, String priceType) {
        return build("SETALERTSOSF", "S", code, "L", list, "PID", prodID, "HID", CommonInfo.uniqueID, "A", alarm, "N", name, "EX", exchange, "PT", priceType);
    }

    /** DELALERTSV3 (RDX): S code, PHONE. */
    public String delAlertsV3(String code, String phone) {
        return build("DELALERTSV3", "PID", CommonInfo.prodID, "HID", CommonInfo.uniqueID, "S", code, "PHONE", phone);
    }

    /** SETGSTKS (save the custom groups): PID, HID, GSN, GSTKS, DEL deleted products. */
    public String setGSTKS(Context context, String prodID, String gsn, String gstks, String deleted) {
        return build("SETGSTKS", "PID", prodID, "HID", CommonInfo.uniqueID, "GSN", gsn, "GSTKS", gstks, "DEL", deleted);
    }

    /** SYSLOGIN: PID, ID, GSN, GSTKS, NET network type, VER app version, OS. */
    public String getSysLogin(Context context, Bundle bundle) {
        return build("SYSLOGIN", "PID", CommonInfo.prodID, "ID", bundle.getString("ID"), "GSN", bundle.getString("GSN"),
                "GSTKS", bundle.getString("GSTKS"), "NET", bundle.getString("NETWORK_TYPE_NAME"),
                "VER", CommonInfo.getVersionName(), "OS", "ANDROID");
    }

    /** SYSLOGIN of a telecom securities login: as getSysLogin plus TPID. */
    public String getChtSecuritiesSysLogin(Context context, Bundle bundle) {
        return build("SYSLOGIN", "PID", CommonInfo.prodID, "ID", bundle.getString("ID"), "GSN", bundle.getString("GSN"),
                "GSTKS", bundle.getString("GSTKS"), "NET", bundle.getString("NETWORK_TYPE_NAME"),
                "VER", CommonInfo.getVersionName(), "OS", "ANDROID", "TPID", bundle.getString("TPID"));
    }

    /** GETMAILDC (personal message content): PID, ACT action, SN message number. */
    public String getGETMAILDC(String prodID, String action, String sn) {
        return build("GETMAILDC", "PID", prodID, "ACT", action, "SN", sn);
    }

    /** GETMAILDCV3 (RDX): SN, PHONE. */
    public String getGETMAILDC_V3(String sn, String phone) {
        return build("GETMAILDCV3", "PID", CommonInfo.prodID, "SN", sn, "PHONE", phone);
    }

    /** GETFQS (subscription prefecture list). */
    public String getFQS() {
        return build("GETFQS", "PID", CommonInfo.prodID);
    }

    /** GETAAMATRIX (RDX): S code. */
    public String getAAmatrix(String code) {
        return build("GETAAMATRIX", "S", code);
    }

    /** AA5DTREND (five-day trend): S code. */
    public String getAA5Dtrend(String code) {
        return build("AA5DTREND", "S", code);
    }

    /** SPSTKAFTER (after-hours data): Q query name, S code. */
    public String getSpStockAfter(String query, String code) {
        return build("SPSTKAFTER", "Q", query, "S", code);
    }

    /** SPSTKAFTER over RDX (JSON reply): Q, S. */
    public String getRDXSpStockAfter(String query, String code) {
        return build("SPSTKAFTERV3", "Q", query, "S", code);
    }

    /**
     * GFQS (fund/stock ranking): Q query name, the parameters sorted by key, FULL.
     */
    public static String getGFQS(String query, HashMap<String, String> params, boolean full) {
        StringBuilder sb = new StringBuilder(build("GFQS", "Q", query));
        if (params != null) {
            for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
                sb.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue()).append(';');
            }
        }
        sb.append("FULL=").append(full ? "Y" : "N").append(';');
        return sb.toString();
    }
}

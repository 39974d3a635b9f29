package com.drateto.securities.utility;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Trade parameters the TP server sends with the login / account replies, as "KEY=VALUE" lines
 * (BaseTPParser.parseParts stores them here). One shared instance.
 * Value forms: a number ("TPWD=1"), a list ("MARK=US,HK"), a map ("F1OTRADE=0:ROD,1:IOC"), or a
 * raw-data template ("RAWSO=BID,AC,STOCK,..." : the fields of the signed order text, in order).
 */
public class TPParameters {

    private static TPParameters instance;

    public static synchronized TPParameters getInstance() {
        if (instance == null) {
            instance = new TPParameters();
        }
        return instance;
    }

    public static synchronized void clear() {
        instance = new TPParameters();
    }

    private final HashMap<String, String> values = new HashMap<>();
    private int md5 = 0;
    private String fivePrice = "";

    /* order-type maps of the option strategies, filled from OTRADE0..3 */
    public Map<String, String> OTRADE0 = new LinkedHashMap<>();
    public Map<String, String> OTRADE1 = new LinkedHashMap<>();
    public Map<String, String> OTRADE2 = new LinkedHashMap<>();
    public Map<String, String> OTRADE3 = new LinkedHashMap<>();

    private TPParameters() {
    }

    /** stores one parameter line of a reply; returns false for an empty key */
    public boolean put(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        values.put(key, value == null ? "" : value);
        if (key.equals("OTRADE0")) OTRADE0 = toMap(value);
        else if (key.equals("OTRADE1")) OTRADE1 = toMap(value);
        else if (key.equals("OTRADE2")) OTRADE2 = toMap(value);
        else if (key.equals("OTRADE3")) OTRADE3 = toMap(value);
        return true;
    }

    public String get(String key) {
        return values.get(key);
    }

    private int getInt(String key) {
        String v = values.get(key);
        if (TextUtils.isEmpty(v)) {
            return 0;
        }
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private String[] getArray(String key) {
        String v = values.get(key);
        if (v == null) {
            return null;
        }
        return v.isEmpty() ? new String[0] : v.split(",");
    }

    private static LinkedHashMap<String, String> toMap(String v) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        if (!TextUtils.isEmpty(v)) {
            for (String pair : v.split(",")) {
                int i = pair.indexOf(':');
                if (i < 0) {
                    map.put(pair, pair);
                } else {
                    map.put(pair.substring(0, i), pair.substring(i + 1));
                }
            }
        }
        return map;
    }

    private LinkedHashMap<String, String> getMap(String key) {
        String v = values.get(key);
        return v == null ? null : toMap(v);
    }

    /** a raw-data template: its field names (key = value = name) */
    private Hashtable<String, String> getTemplate(String key) {
        String v = values.get(key);
        if (v == null) {
            return null;
        }
        Hashtable<String, String> table = new Hashtable<>();
        if (!v.isEmpty()) {
            for (String name : v.split(",")) {
                table.put(name, name);
            }
        }
        return table;
    }

    /**
     * The text that is signed for an order: the template's fields in order, each as its value from
     * data, joined with "|". A field data lacks makes the order fail.
     */
    private String buildRawString(String key, Hashtable<String, String> data) throws Exception {
        String v = values.get(key);
        if (v == null) {
            throw new Exception(key + " not defined");
        }
        StringBuilder sb = new StringBuilder();
        String[] names = v.isEmpty() ? new String[0] : v.split(",");
        for (int i = 0; i < names.length; i++) {
            String value = data == null ? null : data.get(names[i]);
            if (value == null) {
                throw new Exception(key + ": " + names[i] + " missing");
            }
            if (i > 0) {
                sb.append("|");
            }
            sb.append(value);
        }
        return sb.toString();
    }

    /* passwords and signing */
    public int getTPWD() { return getInt("TPWD"); }
    public int getKPTPWD() { return getInt("KPTPWD"); }
    public int getCAPWD() { return getInt("CAPWD"); }
    public int getP7() { return getInt("P7"); }
    public int getSIGN() { return getInt("SIGN"); }
    public int getCAZERO() { return getInt("CAZERO"); }
    public boolean isCERT64() { return getInt("CERT64") == 1; }
    public void setMD5(int value) { md5 = value; }
    public int getMD5() { return md5; }
    public int getKPPARAM() { return getInt("KPPARAM"); }

    /* login / function modes */
    public int getLogin7004() { return getInt("LOGIN7004"); }
    public int getLogin7104() { return getInt("LOGIN7104"); }
    public int getFunc9903() { return getInt("FUNC9903"); }
    public int getTrade3007() { return getInt("TRADE3007"); }
    public int getType3007() { return getInt("TYPE3007"); }
    public int getTrade3099() { return getInt("TRADE3099"); }
    public String getLST3099() { return values.get("LST3099"); }
    public int getSOLIMIT() { return getInt("SOLIMIT"); }
    public int getSUBVOL() { return getInt("SUBVOL"); }
    public boolean isNPRICEFLAG() { return getInt("NPRICEFLAG") == 1; }
    public boolean isOpenTrade() { return getInt("OPENTRADE") == 1; }

    /** market types the user may trade (TRADELIST=1,2,...) */
    public java.util.Set<String> getTradeList() {
        String[] list = getArray("TRADELIST");
        return list == null ? new java.util.LinkedHashSet<String>() : new java.util.LinkedHashSet<>(Arrays.asList(list));
    }

    /* overseas futures markets */
    public String[] getMARK() { return getArray("MARK"); }
    public String[] getMARK_SHOW() { return getArray("MARK_SHOW"); }
    public String[] getMARK_CURR() { return getArray("MARK_CURR"); }
    public String[] getCURRACC() { return getArray("CURRACC"); }
    public String[] getCURRACC_SHOW() { return getArray("CURRACC_SHOW"); }
    public LinkedHashMap<String, String> getMarkGroup() { return getMap("MARKGROUP"); }
    public LinkedHashMap<String, String> getLST4001() { return getMap("LST4001"); }

    /** the overseas market code of a quote market type (MARKCODE=07:US,...) */
    public String getMarkCode(String marketType) {
        LinkedHashMap<String, String> map = getMap("MARKCODE");
        return map == null ? null : map.get(marketType);
    }

    public boolean hasMark(String marketType) {
        return getMarkCode(marketType) != null;
    }

    public void setFivePrice(String price) { fivePrice = price; }
    public String getFivePrice() { return fivePrice; }

    /* futures / options order types */
    public LinkedHashMap<String, String> getF1OTRADE() { return orEmpty(getMap("F1OTRADE")); }
    public LinkedHashMap<String, String> getF2OTRADE() { return orEmpty(getMap("F2OTRADE")); }
    public LinkedHashMap<String, String> getO1OTRADE() { return orEmpty(getMap("O1OTRADE")); }
    public LinkedHashMap<String, String> getO2OTRADE() { return orEmpty(getMap("O2OTRADE")); }
    /** order types of overseas futures ("自動" ...) */
    public LinkedHashMap<String, String> getEOTRADE() { return orEmpty(getMap("EOTRADE")); }
    public String[] getEOTRADE_SHOW() { return getArray("EOTRADE_SHOW"); }
    /** currencies of overseas orders: shown names and name -> code */
    public String[] getTCURR_SHOW() { return getArray("TCURR_SHOW"); }
    public LinkedHashMap<String, String> getTCURR() { return getMap("TCURR"); }
    /** names of the stock price kinds (limit, market ...) */
    public String[] getSOPRICEFLAG_NAME() { return getArray("SOPRICEFLAG_NAME"); }
    /** 1: futures / options combination orders are offered */
    public int getFO() { return getInt("FO"); }
    public String[] getF1OTRADE_SHOW() { return orEmpty(getArray("F1OTRADE_SHOW")); }
    public String[] getO1OTRADE_SHOW() { return orEmpty(getArray("O1OTRADE_SHOW")); }

    private static LinkedHashMap<String, String> orEmpty(LinkedHashMap<String, String> m) {
        return m == null ? new LinkedHashMap<String, String>() : m;
    }

    private static String[] orEmpty(String[] a) {
        return a == null ? new String[0] : a;
    }

    /* raw-data templates of signed orders: SO stock, FO futures/options, GO overseas futures,
       EO overseas stock; SP / EP: change / cancel */
    public Hashtable<String, String> getRAWSO() { return getTemplate("RAWSO"); }
    public Hashtable<String, String> getRAWEO() { return getTemplate("RAWEO"); }
    public Hashtable<String, String> getRAWFO() { return getTemplate("RAWFO"); }
    public Hashtable<String, String> getRAWGO() { return getTemplate("RAWGO"); }
    public Hashtable<String, String> getRAWSP() { return getTemplate("RAWSP"); }
    public Hashtable<String, String> getRAWEP() { return getTemplate("RAWEP"); }
    public String getRAWSO_String(Hashtable<String, String> data) throws Exception { return buildRawString("RAWSO", data); }
    public String getRAWFO_String(Hashtable<String, String> data) throws Exception { return buildRawString("RAWFO", data); }
    public String getRAWGO_String(Hashtable<String, String> data) throws Exception { return buildRawString("RAWGO", data); }
    public String getRAWEO_String(Hashtable<String, String> data) throws Exception { return buildRawString("RAWEO", data); }
    public String getRAWSP_String(Hashtable<String, String> data) throws Exception { return buildRawString("RAWSP", data); }
    public String getRAWEP_String(Hashtable<String, String> data) throws Exception { return buildRawString("RAWEP", data); }
}

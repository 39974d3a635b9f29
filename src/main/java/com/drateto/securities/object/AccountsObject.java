package com.drateto.securities.object;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One page of the accounts (query) replies: the "KEY=VALUE" lines of the reply. MSG message,
 * MSGACT action after the message, DLG dialog texts, HTML / CSS / CAP / URL page content and
 * caption, lists of functions (LIST, TLIST, FOLIST ...: rows "name,code,command" separated by
 * ";"), and the "@code=command" links of the page's buttons (Link_Func).
 */
public class AccountsObject {

    private final LinkedHashMap<String, String> fields = new LinkedHashMap<>();
    private final Hashtable<String, String> linkFunc = new Hashtable<>();
    private AccountMenuHelper menuHelper;
    /** answer of the password center (W-reply PWCENTER) */
    public String PWCENTER = "";

    public void put(String key, String value) {
        if (key.startsWith("@")) {
            linkFunc.put(key, value);
        } else {
            fields.put(key, value);
            if (key.equals("PWCENTER")) {
                PWCENTER = value;
            }
        }
        menuHelper = null;
    }

    public boolean has(String key) {
        return fields.containsKey(key);
    }

    /** a field of the reply by its key, null when the reply has none */
    public String getValue(String key) {
        return fields.get(key);
    }

    private String get(String key) {
        return fields.get(key);
    }

    private String getOrEmpty(String key) {
        String v = fields.get(key);
        return v == null ? "" : v;
    }

    /** rows separated by ";", columns by "," */
    private static String[][] parseList(String value) {
        if (value == null) {
            return null;
        }
        if (value.isEmpty()) {
            return new String[0][];
        }
        String[] rows = value.split(";");
        String[][] list = new String[rows.length][];
        for (int i = 0; i < rows.length; i++) {
            list[i] = rows[i].split(",", -1);
        }
        return list;
    }

    public String getMSG() { return getOrEmpty("MSG"); }
    public String getMSGACT() { return get("MSGACT"); }
    public String getCODE() { return getOrEmpty("CODE"); }
    public String getHTML() { return get("HTML"); }
    public void setHTML(String value) { fields.put("HTML", value); }
    public String getCSS() { return get("CSS"); }
    public void setCSS(String value) { fields.put("CSS", value); }
    public String getCAP() { return get("CAP"); }
    public void setCAP(String value) { fields.put("CAP", value); }
    public String getURL() { return get("URL"); }
    public String getURLMODE() { return getOrEmpty("URLMODE"); }
    public String getNEWPAGE() { return get("NEWPAGE"); }
    public String getRELOAD() { return get("RELOAD"); }
    public String getARELOAD() { return get("ARELOAD"); }
    public String getARELOADURL() { return get("ARELOADURL"); }
    public String getARELOADSCRIPT() { return get("ARELOADSCRIPT"); }
    public String getDATA() { return get("DATA"); }
    public String getIBT() { return getOrEmpty("IBT"); }
    public String getSTKLST() { return get("STKLST"); }
    public String getTCOMMAND() { return getOrEmpty("TCOMMAND"); }
    public String getHOLDFLAG() { return getOrEmpty("HOLDFLAG"); }
    public String getAGREESIGN() { return getOrEmpty("AGREESIGN"); }
    public String getACCINFO() { return getOrEmpty("ACCINFO"); }

    /** texts of the dialog to show: title, message, buttons ("," separated) */
    public String[] getDLG() {
        String v = get("DLG");
        return v == null ? null : v.split(",", -1);
    }

    public String[][] getLIST() { return parseList(get("LIST")); }
    public String[][] getTLIST() { return parseList(get("TLIST")); }
    public String[][] getFOLIST() { return parseList(get("FOLIST")); }
    public String[][] getGLIST() { return parseList(get("GLIST")); }
    public String[][] getELIST() { return parseList(get("ELIST")); }
    public String[][] getILIST() { return parseList(get("ILIST")); }
    public String[][] getTILIST() { return parseList(get("TILIST")); }
    /** seconds between automatic reloads of the page */
    public String getRELOADSEC() { return get("RELOADSEC"); }
    public String[][] getFUND() { return parseList(get("FUND")); }
    public String[][] getHKSTK() { return parseList(get("HKSTK")); }
    /** buttons below the web page: rows {text, command} */
    public String[][] getWebButtonGroup() { return parseList(get("BTN")); }

    /** a function list by its key, e.g. "TLIST" */
    public String[][] getAccountsFuncList(String key) {
        return key == null ? null : parseList(get(key));
    }

    /** the sub menu of a command: the list "SUB" + command */
    public String[][] getSUBLIST(String command) {
        return command == null ? null : parseList(get("SUB" + command));
    }

    public Hashtable<String, String> getLink_Func() {
        return linkFunc;
    }

    public boolean hasFuncCommand(String code) {
        return code != null && linkFunc.containsKey(code);
    }

    public AccountMenuHelper getAccountMenuHelper() {
        if (menuHelper == null) {
            menuHelper = new AccountMenuHelper(this);
        }
        return menuHelper;
    }

    public Bundle createBundle() {
        Bundle bundle = new Bundle();
        Bundle fieldsBundle = new Bundle();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            fieldsBundle.putString(e.getKey(), e.getValue());
        }
        Bundle linksBundle = new Bundle();
        for (Map.Entry<String, String> e : linkFunc.entrySet()) {
            linksBundle.putString(e.getKey(), e.getValue());
        }
        bundle.putBundle("FIELDS", fieldsBundle);
        bundle.putBundle("LINKS", linksBundle);
        return bundle;
    }

    public void restoreData(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        Bundle fieldsBundle = bundle.getBundle("FIELDS");
        Bundle linksBundle = bundle.getBundle("LINKS");
        fields.clear();
        linkFunc.clear();
        if (fieldsBundle != null) {
            for (String key : fieldsBundle.keySet()) {
                put(key, fieldsBundle.getString(key));
            }
        }
        if (linksBundle != null) {
            for (String key : linksBundle.keySet()) {
                linkFunc.put(key, TextUtils.isEmpty(linksBundle.getString(key)) ? "" : linksBundle.getString(key));
            }
        }
    }
}

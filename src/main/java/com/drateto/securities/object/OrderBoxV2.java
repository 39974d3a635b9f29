package com.drateto.securities.object;

import android.content.Context;
import android.text.TextUtils;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.securities.utility.DB_Utility;

import java.util.Arrays;

/**
 * The user's order settings (order setup page), stored as one comma-separated list under
 * "<prodID>_ordersetupV2". Types: 0 default side, 1 default price, 2 touch-price side,
 * 3 confirmation page, 4 clear after order, 5 switch after order, 6 stock order kind,
 * 7 futures order condition, 8-13 default quantities (stock, odd lot, futures, options, overseas
 * futures, overseas stock), 14 order password, 15-17 order safety limits (lots, amount, units),
 * 18-20 reserved, 21 overseas futures market. Which types a broker offers comes from
 * ACCInfo.getORDER_SETUP_ENABLE (all when not set). A second list (result3) holds the
 * confirmation switch of each margin type.
 */
public class OrderBoxV2 {

    public static final int TYPE_COUNT = 22;
    private static final String[] DEFAULTS = {"1", "1", "1", "1", "1", "1", "1", "1", "1", "1", "1", "1", "1",
            "1", "1", "0", "0", "0", "1", "1", "1", "1"};

    /** the password status "1" applies once (cleared after the first order) */
    public static boolean isORDER_PASSWORD_STATUS_one = true;

    private final Context context;
    private final String prodID;
    private String[] result;
    private String[] result3;

    public OrderBoxV2(Context context, String prodID) {
        this.context = context;
        this.prodID = prodID;
        load();
    }

    private String key() {
        return prodID + "_ordersetupV2";
    }

    private void load() {
        result = DEFAULTS.clone();
        byte[] stored = DB_Utility.getPreference(context, key());
        if (stored != null) {
            String[] values = IOUtility.readString(stored).split(",", -1);
            for (int i = 0; i < values.length && i < TYPE_COUNT; i++) {
                if (!values[i].isEmpty()) {
                    result[i] = values[i];
                }
            }
        }
        String[] margin = ACCInfo.getInstance().getMARGIN_TYPE_ENABLE();
        result3 = new String[margin == null ? 0 : margin.length];
        Arrays.fill(result3, "1");
        byte[] stored3 = DB_Utility.getPreference(context, key() + "_3");
        if (stored3 != null) {
            String[] values = IOUtility.readString(stored3).split(",", -1);
            for (int i = 0; i < values.length && i < result3.length; i++) {
                result3[i] = values[i];
            }
        }
    }

    /** the broker offers this setting */
    public boolean isEnable(int type) {
        String[] enabled = ACCInfo.getInstance().getORDER_SETUP_ENABLE();
        if (enabled == null) {
            return type >= 0 && type < TYPE_COUNT;
        }
        for (String e : enabled) {
            if (e.trim().equals(String.valueOf(type))) {
                return true;
            }
        }
        return false;
    }

    public String getResultByType(int type) {
        return type >= 0 && type < TYPE_COUNT ? result[type] : "";
    }

    /** the value, or def when the type is not offered */
    public String getResultByType(int type, String def) {
        return isEnable(type) ? getResultByType(type) : def;
    }

    public void setResult(int type, String value) {
        if (type >= 0 && type < TYPE_COUNT) {
            result[type] = value == null ? "" : value;
        }
    }

    public boolean isEnableResult3(int index) {
        String[] margin = ACCInfo.getInstance().getMARGIN_TYPE_ENABLE();
        return margin != null && index >= 0 && index < margin.length && "Y".equalsIgnoreCase(margin[index].trim());
    }

    public String getResult3Value(int index) {
        return index >= 0 && index < result3.length ? result3[index] : "1";
    }

    public void setResult3Value(int index, String value) {
        if (index >= 0 && index < result3.length) {
            result3[index] = value;
        }
    }

    /** writes the settings */
    public void saveSettings() {
        DB_Utility.setPreference(context, key(), IOUtility.readBytes(TextUtils.join(",", result)));
        DB_Utility.setPreference(context, key() + "_3", IOUtility.readBytes(TextUtils.join(",", result3)));
    }

    public void resetAllToDefault() {
        result = DEFAULTS.clone();
        Arrays.fill(result3, "1");
    }

    /** stock order condition (ROD / IOC / FOK), kept apart from the list */
    public void saveSOORCNResult(String value) {
        DB_Utility.setPreference(context, key() + "_SOORCN", IOUtility.readBytes(value));
    }

    public String getSOORCNResult() {
        byte[] stored = DB_Utility.getPreference(context, key() + "_SOORCN");
        return stored == null ? "1" : IOUtility.readString(stored);
    }

    /** 1 none, 2 last price, 3 reference price ... (type 1) */
    public int getDefaultPRICE() {
        try {
            return Integer.parseInt(getResultByType(1).trim());
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    /** "B" / "S" of the default side setting, "" for none */
    public String getDefaultBSString() {
        String v = getResultByType(0);
        return v.equals("2") ? "B" : v.equals("3") ? "S" : "";
    }

    /** side of an order from a touched price: 1 buy, 2 sell, 3 the side opposite to bs */
    public String getTouchBSString(String bs) {
        String v = getResultByType(2);
        if (v.equals("1")) {
            return "B";
        } else if (v.equals("2")) {
            return "S";
        } else if (v.equals("3")) {
            return "B".equals(bs) ? "S" : "B";
        }
        return bs;
    }

    public boolean isOrderConfrimViewEnable() {
        return !"0".equals(getResultByType(3));
    }

    /** "0" turns the confirmation page off */
    public void setConfirmViewEnable(String status) {
        setResult(3, status);
    }

    public boolean getClearStatu() {
        return "1".equals(getResultByType(4));
    }

    public boolean getSwitchStatu() {
        return "1".equals(getResultByType(5));
    }

    public String getStockDefaultKind() {
        return getResultByType(6);
    }

    public String getFutureDefaultVol() {
        return getResultByType(10);
    }

    public String getOptionDefaultVol() {
        return getResultByType(11);
    }

    /** 1 ask every order, 2 once a session, 3 once (then not again) */
    public String getOrderPasswordStatus() {
        return getResultByType(14);
    }

    /** any order safety limit is offered */
    public boolean isOrderSaftyEnabled() {
        return isEnable(15) || isEnable(16) || isEnable(17);
    }

    /** the order box (setup) is offered at all */
    public boolean isEnableOrderBox() {
        return ACCInfo.getInstance().getORDER_SETUP_FLAG();
    }

    /** which setting types are offered, by type */
    public boolean[] getEnable_result() {
        boolean[] enabled = new boolean[TYPE_COUNT];
        for (int i = 0; i < TYPE_COUNT; i++) {
            enabled[i] = isEnable(i);
        }
        return enabled;
    }

    private int intOf(int type, int def) {
        try {
            return Integer.parseInt(getResultByType(type).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** default side (type 0): 1 none, 2 buy, 3 sell */
    public int getDefaultBS() {
        return intOf(0, 1);
    }

    /** side of a touched-price order (type 2): 1 as touched, 2 buy, 3 sell */
    public int getTouchBS() {
        return intOf(2, 1);
    }

    /** confirm before sending (type 3) */
    public boolean getComfirmStatu() {
        return !"0".equals(getResultByType(3));
    }

    /** futures order condition (type 7), 0-based: ROD, IOC, FOK */
    public int getFOORCN() {
        return intOf(7, 1) - 1;
    }

    public String getStockZeroDefaultVol() {
        return getResultByType(9);
    }

    public boolean isEnableGoDefaultVol() {
        return isEnable(12);
    }

    public String getGODefaultVol() {
        return getResultByType(12);
    }

    public String getEODefaultVol() {
        return getResultByType(13);
    }

    /** show the margin in real time (type 18) */
    public boolean getRealtimeMarginStatus() {
        return "1".equals(getResultByType(18));
    }
}

/*
 * Holds per-product order-screen settings in a lazily created singleton. init first picks defaults
 * from the product id, taken from setPID or else from ACCInfo. It then applies the properties
 * string from setPropertiesString on top, so setPID and setPropertiesString must be called before
 * init for their values to count. The properties string overrides only the keys it contains.
 * clear() drops the instance, so the next getInstance starts again from the field defaults.
 */
package com.drateto.trade.setup;

import android.text.TextUtils;
import android.util.Log;

import com.drateto.finance.sqlite.util.Logger;
import com.drateto.securities.object.ACCInfo;

/**
 * GO專用setup
 * */
public class GO_Setup {
    /**
     * Values stored in currencySelectMode; init assigns one per product, and key 0 in the
     * properties string falls back to 2 when its value is not digits.
     */
    private static final int CAP_MODE = 0;
    private static final int FBS_MODE = 1;
    private static final int KGI_MODE = 2;
    private static final int YTS_MODE = 3;
    private static final int SNP_MODE = 4;
    private static GO_Setup instance;
    /**
     * These initial values hold only until init. An unknown product id resets most of them to 0 or
     * false, while a known one overwrites just the fields its branch names.
     */
    private int currencySelectMode = 0;
    private int yCloseAndNowPriceShowMode = 2;
    private int volAndPriceOrderMode = 0;
    private int customizeOneShowMode = 0;
    private int customizeTwoShowMode = 0;
    private int customizeThreeShowMode = 0;
    private int customizeFourShowMode = 0;
    private String propertiesString;
    private String pid;
    public boolean isOrderSetupSetting = false;
    private boolean isTypeAON = false;
    private boolean isShowPreamount = false;            // 顯示預估買進金額
    private int confirmViewStyle = 0;                   // 確認畫面樣式
    private boolean isOrderLimit = false;
    private boolean isCNMarkCurrencyMUT = false;
    private boolean isPriceView = true;                 // 是否顯示買進賣出價量資訊
    private String balanceCode = "@V1";                 // 可用餘額查詢代碼
    private String inStockCode = "@V2";                 // 庫存查詢代碼
    private GO_Setup() {}

    /**
     * The next getInstance builds a new instance with field defaults, so the pid, properties
     * string and codes must be set again before init.
     */
    public static void clear() {
        instance = null;
    }

    /**
     * synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized GO_Setup getInstance() {
        if (instance == null) {
            instance = new GO_Setup();
        }
        return instance;
    }

    // 以逗號分隔，每項第一個字元為設定代碼，其後為設定值
    private void setGoOrderSetupSetting(String propertiesString) {
        // For "03,1x,9Y,5": currencySelectMode becomes 3, key 1 has a non-digit value so
        // yCloseAndNowPriceShowMode becomes 0, isShowPreamount becomes true, and "5" is skipped
        // because it has no value. Null or empty input changes nothing.
        if ( TextUtils.isEmpty(propertiesString) ) return;

        String[] settings = propertiesString.split(",");

        for(String s : settings) {
            // Entries of one character or fewer carry no value and are skipped; the key is always
            // just the first character.
            if (s.length() > 1) {
                setValue(s.substring(0, 1), s.substring(1));
            }
        }
    }

    private void setValue(String key, String value) {
        try {
            // Keys 0 to 7 take numbers: an empty or non-digit value sets the fallback (2 for key
            // 0, 0 for the rest) instead of keeping the field. Keys 8 and 9 become true only for Y
            // or y. Any other key is ignored.
            if (key.equals("0")) {
                currencySelectMode = validate(value) ? Integer.parseInt(value) : KGI_MODE;
            } else if (key.equals("1")) {
                yCloseAndNowPriceShowMode = validate(value) ? Integer.parseInt(value) : 0;
            } else if (key.equals("2")) {
                volAndPriceOrderMode = validate(value) ? Integer.parseInt(value) : 0;
            } else if (key.equals("3")) {
                customizeOneShowMode = validate(value) ? Integer.parseInt(value) : 0;
            } else if (key.equals("4")) {
                customizeTwoShowMode = validate(value) ? Integer.parseInt(value) : 0;
            } else if (key.equals("5")) {
                customizeThreeShowMode = validate(value) ? Integer.parseInt(value) : 0;
            } else if (key.equals("6")) {
                customizeFourShowMode = validate(value) ? Integer.parseInt(value) : 0;
            } else if (key.equals("7")) {
                confirmViewStyle = validate(value) ? Integer.parseInt(value) : 0;
            } else if (key.equals("8")) {
                isOrderLimit = !TextUtils.isEmpty(value) && value.equalsIgnoreCase("Y");
            } else if (key.equals("9")) {    // 是否顯示 預估買進金額
                isShowPreamount = !TextUtils.isEmpty(value) && value.equalsIgnoreCase("Y");
            }
        } catch (Exception ex) {
            // Reached when a digits-only value overflows int, e.g. "99999999999"; the field keeps
            // its previous value, and the log is written only when debug logging is on.
            if (Logger.getDebug())
                Log.e("GoSetup", "setup key[" + key + "],value[" + value + "] failed!", ex);
        }
    }

    private boolean validate(String value) {
        // isDigitsOnly rejects signs, so negative numbers never pass; empty input fails too.
        return ( !TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value) );
    }

    public String getBalanceCode() {
        return balanceCode;
    }

    public final int getConfirmViewStyle() {
        return confirmViewStyle;
    }

    public final int getCurrencySelectMode() {
        return currencySelectMode;
    }

    public final int getCustomizeFourShowMode() {
        return customizeFourShowMode;
    }

    public final int getCustomizeOneShowMode() {
        return customizeOneShowMode;
    }

    public final int getCustomizeThreeShowMode() {
        return customizeThreeShowMode;
    }

    public final int getCustomizeTwoShowMode() {
        return customizeTwoShowMode;
    }

    public String getInStockCode() {
        return inStockCode;
    }

    public final int getVolAndPriceOrderMode() {
        return volAndPriceOrderMode;
    }

    public final int getYCloseAndNowPriceShowMode() {
        return yCloseAndNowPriceShowMode;
    }

    public void init() {
        // A pid set through setPID wins; otherwise it is read from the account info and kept for
        // later init calls.
        if (TextUtils.isEmpty(pid))
            pid = ACCInfo.getInstance().getTPProdID();
        // Each known id sets its own defaults; fields its branch does not name keep their current
        // values.
        if (pid.equals("CAP") ) {
            currencySelectMode = FBS_MODE;
            volAndPriceOrderMode = 1;
            customizeOneShowMode = 0;
            customizeTwoShowMode = 0;
            customizeThreeShowMode = 1;
        } else if (pid.equals("FBS")) {
            currencySelectMode = KGI_MODE;
            volAndPriceOrderMode = 1;
            customizeOneShowMode = 0;
            customizeTwoShowMode = 0;
            customizeThreeShowMode = 0;
        } else if (pid.equals("KGI")) {
            currencySelectMode = CAP_MODE;
            volAndPriceOrderMode = 0;
            customizeOneShowMode = 1;
            customizeTwoShowMode = 0;
            customizeThreeShowMode = 0;
            confirmViewStyle = 1;
            isOrderLimit = true;
            isCNMarkCurrencyMUT = true;
            balanceCode = "@V1";
            inStockCode = "@V2";
        } else if( pid.equals("YTS")) {
            currencySelectMode = FBS_MODE;
            volAndPriceOrderMode = 0;
            customizeOneShowMode = 0;
            customizeTwoShowMode = 1;
            customizeThreeShowMode = 2;
            isShowPreamount = true;
            confirmViewStyle = 2;
        } else if( pid.equals("SNP")) {
            currencySelectMode = KGI_MODE;
            volAndPriceOrderMode = 0;
            customizeOneShowMode = 1;
            customizeTwoShowMode = 0;
            customizeThreeShowMode = 0;
            customizeFourShowMode = 1;
            balanceCode = "@W993119";
            inStockCode = "@W993003";
        } else if( pid.equals("MEGA")) {
            currencySelectMode = FBS_MODE;
            volAndPriceOrderMode = 1;
            customizeOneShowMode = 0;
            customizeTwoShowMode = 0;
            customizeThreeShowMode = 0;
        } else if( pid.equals("CSC")) {
            currencySelectMode = FBS_MODE;
            volAndPriceOrderMode = 1;
            customizeOneShowMode = 0;
            customizeTwoShowMode = 1;
            customizeThreeShowMode = 0;
        } else {
            // Any other id resets the shared fields to 0 or false, but leaves
            // yCloseAndNowPriceShowMode, balanceCode and inStockCode as they are.
            currencySelectMode = KGI_MODE;
            volAndPriceOrderMode = 0;
            customizeOneShowMode = 0;
            customizeTwoShowMode = 0;
            customizeThreeShowMode = 0;
            customizeFourShowMode = 0;
            confirmViewStyle = 0;
            isOrderLimit = false;
            isCNMarkCurrencyMUT = false;
            isShowPreamount = false;
        }

        // Checked before the properties string is applied, so key 6 there changes
        // customizeFourShowMode but not isTypeAON; init only ever sets isTypeAON to true.
        if (customizeFourShowMode == 1) {
            isTypeAON = true;
        }

        // Applied last, so any key in the properties string overrides the product default chosen
        // above.
        setGoOrderSetupSetting(propertiesString);
    }

    public final boolean isCNMarketCurrencyMUT() {
        return isCNMarkCurrencyMUT;
    }

    public final boolean isOrderLimit() {
        return isOrderLimit;
    }

    public final boolean isPriceView() {
        return isPriceView;
    }

    public final boolean isShowPreamount() {
        return isShowPreamount;
    }

    public final boolean isTypeAON() {
        return isTypeAON;
    }

    /**
     * init overwrites this for the products whose branch sets codes, so a value set before init
     * may be replaced.
     */
    public void setBalanceCode(String balanceCode) {
        this.balanceCode = balanceCode;
    }

    public void setInStockCode(String inStockCode) {
        this.inStockCode = inStockCode;
    }

    /**
     * Takes effect at the next init; an empty value makes init read the id from the account info.
     */
    public void setPID(String pid) {
        this.pid = pid;
    }

    /**
     * Only stored here; it is parsed at the end of the next init.
     */
    public void setPropertiesString(String propertiesString) {
        this.propertiesString = propertiesString;
    }

    /**
     * The next init may replace this, through its product branch or key 9 of the properties
     * string.
     */
    public void setShowPreAmount(boolean preAmount) {
        isShowPreamount = preAmount;
    }

    /**
     * init sets this true again whenever customizeFourShowMode is 1 at that point.
     */
    public void setTypeAON(boolean isTypeAON){
        this.isTypeAON = isTypeAON;
    }
}

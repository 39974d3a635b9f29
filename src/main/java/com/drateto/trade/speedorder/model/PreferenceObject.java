/*
 * Keeps the speed-order settings of the signed-in user in public fields, backed by a preference
 * store opened through SharePreferenceManager under a per-user name. The constructor builds that
 * name and calls loadPreferences at once, so the fields are filled before the object is used.
 * loadPreferences and reload copy stored values into the fields, falling back to defaults for
 * missing keys. savePreference() writes the edited fields back. setIntegerPreference and
 * setStringPreference update a matching field where one exists, then write a single key through
 * savePreference(key, value, type).
 */
package com.drateto.trade.speedorder.model;

import android.content.Context;
import android.text.TextUtils;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.Logger;
import com.drateto.variable.object.trade.SpeedOrderMarket;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 快速下單-偏好設定模型。
 */

public class PreferenceObject {
    public static final String NAME = "SpeedOrderPreference";
    // key : 是否開啟交易確認視窗
    public static final String TRANSACTION_CONFIRM_WINDOW = "TransactionConfirmWindow";
    // key : 是否開啟刪單確認視窗
    public static final String CANCEL_ORDER_CONFIRM_WINDOW = "CancelOrderConfirmWindow";
    // key : 證券單下按鈕預設張數
    public static final String STOCK_ORDER_SINGLE_TAP = "StockOrderSingleTap";
    // key : 期貨單下按鈕預設張數
    public static final String FUTURES_ORDER_SINGLE_TAP = "FuturesOrderSingleTap";
    // key : 選擇權單下按鈕預設張數
    public static final String OPTIONS_ORDER_SINGLE_TAP = "OptionsOrderSingleTap";
    // key : 海期單下按鈕預設張數
    public static final String OVERSEAS_ORDER_SINGLE_TAP = "OverseasOrderSingleTap";
    // key : 報價區域顯示設定
    public static final String QUOTE_SECTION_DISPLAY_MODE = "QuoteSectionDisplayMode";
    // key : 即時交易回報面板顯示
    public static final String ACTIVE_REPORT_SWITCH = "ActiveReportSwitch";
    // key : 報價畫面設定
    public static final String QUOTE_DISPLAY_MODE = "QuoteDisplayMode";
    // key : 自動關閉秒數
    public static final String AUTO_EXIT_SECOND = "AutoExitSecond";
    // key : 證券一般單用常用量
    public static final String COMMON_ORDER_COUNT_STOCK = "StockCommonUseOrderCount";
    // key : FO一般單用常用量
    public static final String COMMON_ORDER_COUNT_FO = "FuturesOptionsCommonUseOrderCount";
    // key : FO市價類型
    public static final String FO_MARKET_PRICE_TYPE = "MarketPriceType";
    // key : 委託條件
    public static final String ORDER_RESTRICTION = "OrderRestriction";
    // key : 下緣區域顯示設定
    public static final String BOTTOM_SECTION_QUOTE_DISPLAY_MODE = "BottomSectionQuoteDisplayMode";
    // key : 證券單筆交易最大量
    public static final String MAX_STOCK_SINGLE_ORDER_COUNTS = "StockMaxSingleOrderCounts";
    // key : 證券總交易最大量
    public static final String MAX_STOCK_TOTAL_ORDER_COUNTS = "StockMaxTotalOrderCounts";
    // key : FO單筆交易最大量
    public static final String MAX_FO_SINGLE_ORDER_COUNTS = "FoMaxSingleOrderCounts";
    // key : FO總交易最大量
    public static final String MAX_FO_TOTAL_ORDER_COUNTS = "FoMaxTotalOrderCounts";

    // 是否開啟交易確認視窗、刪單確認視窗
    public boolean openConfirmWindow, cancelOrderConfirmWindow;
    // 證券單下預設張數、期貨單下預設張數、選擇權單下預設張數、海期單下預設張數
    public int stockOrderSingleTapVolumes, futuresOrderSingleTapVolumes, optionsOrderSingleTapVolumes, overseasOrderSingleTapVolume;
    // 報價畫面顯示設定
    public PriceQuotationDisplayMode quotationsDisplayMode;
    // 下方區域顯示設定
    public BottomQuotationDisplayMode bottomQuotationsDisplayMode;
    // 自動關閉秒數
    public int autoExitSeconds;
    // 報價畫面設定
    public String quoteListDisplayMode;

    /**
     * Neither constant is read by any method of this class.
     */
    private final int STOCK = 0;
    private final int FUTURES_OPTIONS = 1;
    private final Context mContext;
    /**
     * Name of the preference store; every load and save in this class opens the store under this
     * name.
     */
    private String mPreferenceKey;

    public PreferenceObject(Context context) {
        mContext = context;

        UserInfo userInfo = UserGroup.getInstance().getMapUserInfo();
        userInfo.getCurrentAccount(userInfo.currentType);
        // Drops the first character of the user ID and appends "_SpeedOrderPreference", so an ID
        // of "X12" gives "12_SpeedOrderPreference"; an empty ID makes substring(1) throw.
        mPreferenceKey = userInfo.getID().substring(1) + "_" + NAME;
        loadPreferences();
    }

    /**
     * Each item is followed by a comma, trailing one included, so ["a","b"] gives "a,b,"; a null
     * or empty list gives "".
     */
    public String asString(List<String> items) {
        if (items != null && !items.isEmpty()) {
            StringBuilder text = new StringBuilder();
            for (String i : items) {
                text.append(i);
                text.append(",");
            }
            return text.toString();
        } else {
            return "";
        }
    }

    /**
     * String.split drops trailing empty strings, so "a,b," from asString comes back as [a, b].
     */
    private List<String> asList(String text) {
        final String divider = ",";
        String[] items = text.split(divider);
        List<String> list = new ArrayList<>();
        list.clear();
        for (String i : items) list.add(i);
        return list;
    }

    /**
     * Returns "1" for every market and tax value.
     */
    public String getCommonOrderCount(SpeedOrderMarket market, int tax) {
        return "1";
    }

    /**
     * A missing, non-numeric or "0" value all parse to 0 and become 999; "30" gives 30.
     */
    private void setAutoExitSeconds(String value) {
        int tmp = getInteger(value);
        autoExitSeconds = tmp == 0 ? 999 : tmp;
    }

    private int getInteger(String value) {
        return getInteger(value, 0);
    }

    /**
     * isDigitsOnly rejects signs and decimal points, so "-5" or "1.5" return defaultValue; null or
     * empty also return it. An all-digit value beyond the int range makes parseInt throw, which is
     * caught, so "99999999999" also yields defaultValue.
     */
    public int getInteger(String value, int defaultValue) {
        int result = defaultValue;
        if (!TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value)) {
            try {
                result = Integer.parseInt(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Only QUOTE_DISPLAY_MODE is answered, from the field; any other key returns null. A null key
     * throws.
     */
    public String getStringValueByKey(final String key) {
        if (key.equals(QUOTE_DISPLAY_MODE))
            return this.quoteListDisplayMode;
        return null;
    }

    /**
     * Opens a fresh manager on each call and returns it, so a caller can read keys this class does
     * not map to fields.
     */
    public SharePreferenceManager loadPreferences() {
        SharePreferenceManager sharePreferenceManager = new SharePreferenceManager(mContext);
        sharePreferenceManager.loadPreference(mPreferenceKey, Context.MODE_PRIVATE);

        // Missing keys fall back to: both confirm windows on, quote list "0", every single-tap
        // volume 1, both display modes 0.
        openConfirmWindow = sharePreferenceManager.getBoolean(TRANSACTION_CONFIRM_WINDOW, true);
        cancelOrderConfirmWindow = sharePreferenceManager.getBoolean(CANCEL_ORDER_CONFIRM_WINDOW, true);
        quoteListDisplayMode = sharePreferenceManager.getString(QUOTE_DISPLAY_MODE, "0");
        stockOrderSingleTapVolumes = sharePreferenceManager.getInt(STOCK_ORDER_SINGLE_TAP, 1);
        futuresOrderSingleTapVolumes = sharePreferenceManager.getInt(FUTURES_ORDER_SINGLE_TAP, 1);
        optionsOrderSingleTapVolumes = sharePreferenceManager.getInt(OPTIONS_ORDER_SINGLE_TAP, 1);
        overseasOrderSingleTapVolume = sharePreferenceManager.getInt(OVERSEAS_ORDER_SINGLE_TAP, 1);
        quotationsDisplayMode = PriceQuotationDisplayMode.asInstance(sharePreferenceManager.getInt(QUOTE_SECTION_DISPLAY_MODE, 0));
        bottomQuotationsDisplayMode = BottomQuotationDisplayMode.asInstance(sharePreferenceManager.getInt(BOTTOM_SECTION_QUOTE_DISPLAY_MODE, 0));
        // The auto-exit value is read as a string, matching setIntegerPreference, which stores
        // keys outside the single-tap set as decimal strings;
        // setIntegerPreference(AUTO_EXIT_SECOND, 30) therefore loads back as 30.
        this.setAutoExitSeconds(sharePreferenceManager.getString(AUTO_EXIT_SECOND, "999"));
        return sharePreferenceManager;
    }

    // 重新讀取設定
    public void reload() {
        loadPreferences();
    }

    @Override
    public String toString() {
        // The timestamp is taken when toString runs, not when the settings were loaded.
        String datetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
        return "{"
                + datetime + "\r\n"
                + "交易確認視窗：" + openConfirmWindow + "\r\n"
                + "刪單確認視窗：" + cancelOrderConfirmWindow + "\r\n"
                + "報價畫面設定：" + this.quoteListDisplayMode + "\r\n"
                + "證劵委託預設數量：" + stockOrderSingleTapVolumes + "\r\n"
                + "期貨委託預設數量：" + futuresOrderSingleTapVolumes + "\r\n"
                + "選擇權委託預設數量：" + optionsOrderSingleTapVolumes + "\r\n"
                + "海期委託預設數量：" + overseasOrderSingleTapVolume + "\r\n"
                + "報價區域顯示設定：" + quotationsDisplayMode + "\r\n"
                + "底端區域顯示設定：" + bottomQuotationsDisplayMode + "\r\n"
                + "\r\n"
                + "}";
    }

    /**
     * Writes the listed fields back under their keys. autoExitSeconds is not among them.
     */
    public void savePreference() {
        SharePreferenceManager sharePreferenceManager = new SharePreferenceManager(mContext);
        sharePreferenceManager.loadPreference(mPreferenceKey, Context.MODE_PRIVATE);
        sharePreferenceManager.putBoolean(TRANSACTION_CONFIRM_WINDOW, openConfirmWindow);
        sharePreferenceManager.putBoolean(CANCEL_ORDER_CONFIRM_WINDOW, cancelOrderConfirmWindow);
        sharePreferenceManager.putInt(STOCK_ORDER_SINGLE_TAP, stockOrderSingleTapVolumes);
        sharePreferenceManager.putInt(FUTURES_ORDER_SINGLE_TAP, futuresOrderSingleTapVolumes);
        sharePreferenceManager.putInt(OPTIONS_ORDER_SINGLE_TAP, optionsOrderSingleTapVolumes);
        sharePreferenceManager.putInt(OVERSEAS_ORDER_SINGLE_TAP, overseasOrderSingleTapVolume);
        // Display modes are stored as the int from getValue, the same form loadPreferences passes
        // to asInstance.
        sharePreferenceManager.putInt(QUOTE_SECTION_DISPLAY_MODE, quotationsDisplayMode.getValue());
        sharePreferenceManager.putInt(BOTTOM_SECTION_QUOTE_DISPLAY_MODE, bottomQuotationsDisplayMode.getValue());
        sharePreferenceManager.putString(QUOTE_DISPLAY_MODE, this.quoteListDisplayMode);
    }

    public void setIntegerPreference(final String key, int value) {
        // Only the four single-tap keys update a field. The key is saved either way: single-tap
        // values as ints, any other key with the value as its decimal string.
        if (key.equals(FUTURES_ORDER_SINGLE_TAP))
            this.futuresOrderSingleTapVolumes = value;
        else if (key.equals(OPTIONS_ORDER_SINGLE_TAP))
            this.optionsOrderSingleTapVolumes = value;
        else if (key.equals(OVERSEAS_ORDER_SINGLE_TAP))
            this.overseasOrderSingleTapVolume = value;
        else if (key.equals(STOCK_ORDER_SINGLE_TAP))
            this.stockOrderSingleTapVolumes = value;
        else {
            // Stored as a string so that keys such as AUTO_EXIT_SECOND match the getString read in
            // loadPreferences.
            savePreference(key, String.valueOf(value), String.class.getName());
            return;
        }

        // Single-tap values are stored as ints, matching the getInt reads in loadPreferences.
        savePreference(key, value, Integer.class.getName());
    }

    /**
     * Only QUOTE_DISPLAY_MODE is mirrored into a field; any key is still written to the store as a
     * string.
     */
    public void setStringPreference(final String key, String value) {
        Logger.debug("PreferenceObject::setSettingPreference(" + key + "," + value + ")");

        if (key.equals(QUOTE_DISPLAY_MODE))
            this.quoteListDisplayMode = value;

        savePreference(key, value, String.class.getName());
    }

    /**
     * type is compared to a boxed class name such as Integer.class.getName(). The value must be of
     * that boxed type or the cast throws ClassCastException. An unlisted type writes nothing.
     */
    public void savePreference(final String key, Object value, String type) {
        Logger.debug("PreferenceObject::savePreference(" + key + "," + value + ")");

        SharePreferenceManager sharePreferenceManager = new SharePreferenceManager(mContext);
        sharePreferenceManager.loadPreference(mPreferenceKey, Context.MODE_PRIVATE);

        if (type.equals(String.class.getName()))
            sharePreferenceManager.putString(key, (String) value);
        else if (type.equals(Boolean.class.getName()))
            sharePreferenceManager.putBoolean(key, (Boolean) value);
        else if (type.equals(Integer.class.getName()))
            sharePreferenceManager.putInt(key, (Integer) value);
        else if (type.equals(Float.class.getName()))
            sharePreferenceManager.putFloat(key, (Float) value);
        else if (type.equals(Long.class.getName()))
            sharePreferenceManager.putLong(key, (Long) value);
    }
}

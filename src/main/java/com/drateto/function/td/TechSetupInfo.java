/*
 * Keeps the settings of a technical chart screen. It holds a static catalogue of chart, overlay
 * and indicator descriptors, plus per-instance choices loaded from and saved to a preference store
 * whose keys mostly end with the session id from Agent. The constructor opens the store and calls
 * loadWithPreference, which fills layout, hasFull, refresh and the two preferred lists. loadView
 * adds the chart selections and view sizes, and loadSetup builds the per-formula parameter table.
 * getParam, setDefault and saveWithPreference read params, which only loadSetup allocates, so
 * loadSetup must run before them.
 */
package com.drateto.function.td;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.drateto.finance.chart.LayerFactory;
import com.drateto.finance.chart.after.BearishDeal;
import com.drateto.finance.chart.after.BearishIO;
import com.drateto.finance.chart.after.BearishRate;
import com.drateto.finance.chart.after.BearishRemain;
import com.drateto.finance.chart.after.BullishDeal;
import com.drateto.finance.chart.after.BullishIO;
import com.drateto.finance.chart.after.BullishRate;
import com.drateto.finance.chart.after.BullishRemain;
import com.drateto.finance.chart.after.DayTradingAmount;
import com.drateto.finance.chart.after.DayTradingRate;
import com.drateto.finance.chart.after.DealersDeal;
import com.drateto.finance.chart.after.DealersIO;
import com.drateto.finance.chart.after.ForeignDeal;
import com.drateto.finance.chart.after.ForeignIO;
import com.drateto.finance.chart.after.FuturesAmount;
import com.drateto.finance.chart.after.FuturesOpen;
import com.drateto.finance.chart.after.InvestmentDeal;
import com.drateto.finance.chart.after.InvestmentIO;
import com.drateto.finance.chart.after.LegalDeal;
import com.drateto.finance.chart.after.LegalFutures;
import com.drateto.finance.chart.after.LegalIO;
import com.drateto.finance.chart.after.MonthlyIncome;
import com.drateto.finance.chart.after.MonthlyIncrease;
import com.drateto.finance.chart.after.OptionAmount;
import com.drateto.finance.chart.after.OptionOpen;
import com.drateto.finance.chart.after.TotalOpen;
import com.drateto.finance.chart.after.TotalRate;
import com.drateto.finance.chart.after.YearlyIncrease;
import com.drateto.finance.chart.formula.AD;
import com.drateto.finance.chart.formula.AR;
import com.drateto.finance.chart.formula.BBI;
import com.drateto.finance.chart.formula.BBand;
import com.drateto.finance.chart.formula.BIAS;
import com.drateto.finance.chart.formula.BR;
import com.drateto.finance.chart.formula.CCI;
import com.drateto.finance.chart.formula.CDP;
import com.drateto.finance.chart.formula.Candlestick;
import com.drateto.finance.chart.formula.CloseLine;
import com.drateto.finance.chart.formula.DMI;
import com.drateto.finance.chart.formula.EOM;
import com.drateto.finance.chart.formula.KD;
import com.drateto.finance.chart.formula.KDJ;
import com.drateto.finance.chart.formula.MACD;
import com.drateto.finance.chart.formula.MTM;
import com.drateto.finance.chart.formula.NVI;
import com.drateto.finance.chart.formula.OBV;
import com.drateto.finance.chart.formula.OHLC;
import com.drateto.finance.chart.formula.PSY;
import com.drateto.finance.chart.formula.PVI;
import com.drateto.finance.chart.formula.Param;
import com.drateto.finance.chart.formula.ROC;
import com.drateto.finance.chart.formula.RSI;
import com.drateto.finance.chart.formula.SAR;
import com.drateto.finance.chart.formula.SMA;
import com.drateto.finance.chart.formula.TechFormula;
import com.drateto.finance.chart.formula.VAO;
import com.drateto.finance.chart.formula.VR;
import com.drateto.finance.chart.formula.Volume;
import com.drateto.finance.chart.formula.WC;
import com.drateto.finance.chart.formula.WMSR;
import com.drateto.finance.chart.tools.ChartMessageUtility;
import com.drateto.finance.chart.widget.OnResultListener;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Properties;

import org.json.JSONObject;

/**
 * Settings belong to one screen instance, but the preference manager is static. The most recently
 * constructed instance therefore decides which store every instance, and the static
 * saveBytePreference, reads and writes.
 */
public class TechSetupInfo {

    // Chart type
    public static final byte ID_CANDLESTICK = 1;
    public static final byte ID_OHLC = 2;
    public static final byte ID_CLOSE_LINE = 3;
    // 主圖區
    private static final byte ID_SMA = 4;
    /**
     * These overlay ids are the entries that fill the main-area preferred list; the default list
     * uses ids 4, 5 and 6.
     */
    private static final byte ID_BBAND = 5;
    private static final byte ID_CDP = 6;
    private static final byte ID_SAR = 7;
    // 指標
    private static final byte ID_VOLUME = 8;
    /**
     * Ids are not sequential within their groups. getInfo matches them by value, and they are
     * persisted inside the comma-separated preferred lists, so each must stay unique and keep its
     * number for saved lists to resolve.
     */
    private static final byte ID_KDJ = 50;
    private static final byte ID_KD = 9;
    private static final byte ID_MACD = 10;
    private static final byte ID_RSI = 11;
    private static final byte ID_DMI = 12;
    private static final byte ID_BIAS = 59;
    private static final byte ID_PSY = 14;
    private static final byte ID_WMSR = 15;
    private static final byte ID_OBV = 16;
    private static final byte ID_MTM = 17;
    private static final byte ID_BBI = 18;
    private static final byte ID_AR = 19;
    private static final byte ID_BR = 20;
    private static final byte ID_VR = 21;
    private static final byte ID_AD = 54;
    private static final byte ID_CCI = 51;
    private static final byte ID_ROC = 52;
    private static final byte ID_WC = 53;
    private static final byte ID_EOM = 55;
    private static final byte ID_NVI = 56;
    private static final byte ID_PVI = 57;
    private static final byte ID_VAO = 58;
    // Bargaining Chip
    private static final byte ID_FOREIGN_IO = 22;
    private static final byte ID_INVESTMENT_IO = 23;
    private static final byte ID_DEALERS_IO = 24;
    private static final byte ID_LEGAL_IO = 25;
    private static final byte ID_FOREIGN_DEAL = 26;
    private static final byte ID_INVESTMENT_DEAL = 27;
    private static final byte ID_DEALERS_DEAL = 28;
    private static final byte ID_LEGAL_DEAL = 29;
    private static final byte ID_BULLISH_IO = 30;
    private static final byte ID_BEARISH_IO = 31;
    private static final byte ID_BULLISH_REMAIN = 32;
    private static final byte ID_BEARISH_REMAIN = 33;
    private static final byte ID_BULLISH_DEAL = 34;
    private static final byte ID_BEARISH_DEAL = 35;
    private static final byte ID_TOTAL_RATE = 36;
    private static final byte ID_BULLISH_Rate = 37;
    private static final byte ID_BEARISH_Rate = 38;
    private static final byte ID_DAY_TRADING_AMOUNT = 39;
    private static final byte ID_DAY_TRADING_RATE = 40;
    private static final byte ID_LEGAL_FUTURES = 41;
    private static final byte ID_TOTAL_OPEN = 42;
    /**
     * Written as TechParam_Version by saveTechParam and saveWithPreference; loadWithPreference
     * reads the stored version but does not branch on it.
     */
    public static final byte VERSION = 2;
    private static final byte ID_FUTURES_OPEN = 43;
    private static final byte ID_FUTURES_AMOUNT = 44;
    private static final byte ID_OPTION_OPEN = 45;
    private static final byte ID_OPTION_AMOUNT = 46;

    private static final byte ID_MONTHLY_INCOME = 47;
    private static final byte ID_MONTHLY_INCREASE = 48;
    private static final byte ID_YEARLY_INCREASE = 49;

    /**
     * The group labels below come from this message table. The Info entries in INFO_ALL capture
     * the label strings at class initialisation. loadWithPreference compares an entry's group with
     * PRICE_AND_VOLUME by reference, so its filter depends on this field holding the same String
     * object the entries hold.
     */
    private static Properties chartMessageProp = ChartMessageUtility.getMessageProperties();
    /**
     * Not final: the constructor reassigns all three labels, taking this one from the BARGAINING
     * key.
     */
    private static String BARGAINING_CHIP = chartMessageProp.getProperty("BARGAINING_CHIP");
    private static String PRICE_AND_VOLUME = chartMessageProp.getProperty("PRICE_AND_VOLUME");
    private static String FINANCE = chartMessageProp.getProperty("FINANCE");

    /**
     * 圖形總
     */
    private static final Info[] INFO_ALL = {
            new Info(TechSetupInfo.ID_CANDLESTICK, 2, null, Candlestick.name),
            new Info(TechSetupInfo.ID_OHLC, 3, null, OHLC.name),
            new Info(TechSetupInfo.ID_CLOSE_LINE, 4, null, CloseLine.name),
            // 主圖區
            new Info(TechSetupInfo.ID_SMA, 101, null, SMA.name),
            new Info(TechSetupInfo.ID_BBAND, 102, null, BBand.name),
            new Info(TechSetupInfo.ID_CDP, 103, null, CDP.name),
            new Info(TechSetupInfo.ID_SAR, 104, null, SAR.name),
            // 指標
            new Info(TechSetupInfo.ID_VOLUME, 201, PRICE_AND_VOLUME, Volume.name),
            new Info(TechSetupInfo.ID_KD, 202, PRICE_AND_VOLUME, KD.name),
            new Info(TechSetupInfo.ID_MACD, 203, PRICE_AND_VOLUME, MACD.name),
            new Info(TechSetupInfo.ID_RSI, 204, PRICE_AND_VOLUME, RSI.name),
            new Info(TechSetupInfo.ID_DMI, 205, PRICE_AND_VOLUME, DMI.name),
            new Info(TechSetupInfo.ID_BIAS, 206, PRICE_AND_VOLUME, BIAS.name),
            new Info(TechSetupInfo.ID_PSY, 207, PRICE_AND_VOLUME, PSY.name),
            new Info(TechSetupInfo.ID_WMSR, 208, PRICE_AND_VOLUME, WMSR.name),
            new Info(TechSetupInfo.ID_OBV, 209, PRICE_AND_VOLUME, OBV.name),
            new Info(TechSetupInfo.ID_MTM, 210, PRICE_AND_VOLUME, MTM.name),
            new Info(TechSetupInfo.ID_BBI, 211, PRICE_AND_VOLUME, BBI.name),
            new Info(TechSetupInfo.ID_AR, 212, PRICE_AND_VOLUME, AR.name),
            new Info(TechSetupInfo.ID_BR, 213, PRICE_AND_VOLUME, BR.name),
            new Info(TechSetupInfo.ID_VR, 214, PRICE_AND_VOLUME, VR.name),

            // BARGAINING CHIP
            new Info(TechSetupInfo.ID_FOREIGN_IO, 301, BARGAINING_CHIP, ForeignIO.name, 1, "01", 1, 1),
            new Info(TechSetupInfo.ID_INVESTMENT_IO, 302, BARGAINING_CHIP, InvestmentIO.name, 1, "02", 1, 1),
            new Info(TechSetupInfo.ID_DEALERS_IO, 303, BARGAINING_CHIP, DealersIO.name, 1, "03", 1, 1),
            new Info(TechSetupInfo.ID_LEGAL_IO, 304, BARGAINING_CHIP, LegalIO.name, 1, "04", 1, 1),
            new Info(TechSetupInfo.ID_FOREIGN_DEAL, 305, BARGAINING_CHIP, ForeignDeal.name, 1, "05", 2),
            new Info(TechSetupInfo.ID_INVESTMENT_DEAL, 306, BARGAINING_CHIP, InvestmentDeal.name, 1, "06", 2),
            new Info(TechSetupInfo.ID_DEALERS_DEAL, 307, BARGAINING_CHIP, DealersDeal.name, 1, "07", 2),
            new Info(TechSetupInfo.ID_LEGAL_DEAL, 308, BARGAINING_CHIP, LegalDeal.name, 1, "08", 2),
            new Info(TechSetupInfo.ID_BULLISH_IO, 309, BARGAINING_CHIP, BullishIO.name, 1, "09", 2, 2),
            new Info(TechSetupInfo.ID_BEARISH_IO, 310, BARGAINING_CHIP, BearishIO.name, 1, "10", 1, 1),
            new Info(TechSetupInfo.ID_BULLISH_REMAIN, 311, BARGAINING_CHIP, BullishRemain.name, 1, "11", 1, 1),
            new Info(TechSetupInfo.ID_BEARISH_REMAIN, 312, BARGAINING_CHIP, BearishRemain.name, 1, "12", 1, 1),
            new Info(TechSetupInfo.ID_BULLISH_DEAL, 313, BARGAINING_CHIP, BullishDeal.name, 1, "13", 2),
            new Info(TechSetupInfo.ID_BEARISH_DEAL, 314, BARGAINING_CHIP, BearishDeal.name, 1, "14", 2),
            new Info(TechSetupInfo.ID_TOTAL_RATE, 315, BARGAINING_CHIP, TotalRate.name, 1, "15", 2),
            new Info(TechSetupInfo.ID_BULLISH_Rate, 316, BARGAINING_CHIP, BullishRate.name, 1, "16", 2),
            new Info(TechSetupInfo.ID_BEARISH_Rate, 317, BARGAINING_CHIP, BearishRate.name, 1, "17", 2),
            new Info(TechSetupInfo.ID_DAY_TRADING_AMOUNT, 318, BARGAINING_CHIP, DayTradingAmount.name, 1, "18", 1),
            new Info(TechSetupInfo.ID_DAY_TRADING_RATE, 319, BARGAINING_CHIP, DayTradingRate.name, 1, "19", 2),
            new Info(TechSetupInfo.ID_LEGAL_FUTURES, 320, BARGAINING_CHIP, LegalFutures.name, 1, "20", 1, 1),
            new Info(TechSetupInfo.ID_TOTAL_OPEN, 321, BARGAINING_CHIP, TotalOpen.name, 1, "21", 1, 1),
            new Info(TechSetupInfo.ID_FUTURES_OPEN, 325, BARGAINING_CHIP, FuturesOpen.name, 1, "25", 1, 1, 1, 1),
            new Info(TechSetupInfo.ID_FUTURES_AMOUNT, 326, BARGAINING_CHIP, FuturesAmount.name, 1, "26", 1, 1, 1, 1),
            new Info(TechSetupInfo.ID_OPTION_OPEN, 327, BARGAINING_CHIP, OptionOpen.name, 1, "27", 1, 1, 1, 1),
            new Info(TechSetupInfo.ID_OPTION_AMOUNT, 328, BARGAINING_CHIP, OptionAmount.name, 1, "28", 1, 1, 1, 1),

            // FINANCE
            new Info(TechSetupInfo.ID_MONTHLY_INCOME, 322, FINANCE, MonthlyIncome.name, 1, "22", 2, 2),
            new Info(TechSetupInfo.ID_MONTHLY_INCREASE, 323, FINANCE, MonthlyIncrease.name, 1, "23", 2),
            new Info(TechSetupInfo.ID_YEARLY_INCREASE, 324, FINANCE, YearlyIncrease.name, 1, "24", 2),

            new Info(TechSetupInfo.ID_KDJ, 215, PRICE_AND_VOLUME, KDJ.name),
            new Info(TechSetupInfo.ID_CCI, 100, PRICE_AND_VOLUME, CCI.name),
            new Info(TechSetupInfo.ID_ROC, 105, PRICE_AND_VOLUME, ROC.name),
            new Info(TechSetupInfo.ID_WC, 106, PRICE_AND_VOLUME, WC.name),
            new Info(TechSetupInfo.ID_AD, 107, PRICE_AND_VOLUME, AD.name),
            new Info(TechSetupInfo.ID_EOM, 108, PRICE_AND_VOLUME, EOM.name),
            new Info(TechSetupInfo.ID_NVI, 109, PRICE_AND_VOLUME, NVI.name),
            new Info(TechSetupInfo.ID_PVI, 110, PRICE_AND_VOLUME, PVI.name),
            new Info(TechSetupInfo.ID_VAO, 111, PRICE_AND_VOLUME, VAO.name)
    };
    /**
     * Holds every INFO_ALL entry from index 3 to 57, so it skips only the three chart types, and
     * FORMULA_ALL index n is INFO_ALL index n + 3. For example, FORMULA_ALL[4] is the Volume
     * entry. The params table and getParam's layer argument use this index, not the byte id.
     */
    public static final Info[] FORMULA_ALL = {INFO_ALL[3], INFO_ALL[4], INFO_ALL[5], INFO_ALL[6], INFO_ALL[7], INFO_ALL[8], INFO_ALL[9],
            INFO_ALL[10], INFO_ALL[11], INFO_ALL[12], INFO_ALL[13], INFO_ALL[14], INFO_ALL[15], INFO_ALL[16], INFO_ALL[17], INFO_ALL[18],
            INFO_ALL[19], INFO_ALL[20], INFO_ALL[21], INFO_ALL[22], INFO_ALL[23], INFO_ALL[24], INFO_ALL[25], INFO_ALL[26], INFO_ALL[27],
            INFO_ALL[28], INFO_ALL[29], INFO_ALL[30], INFO_ALL[31], INFO_ALL[32], INFO_ALL[33], INFO_ALL[34], INFO_ALL[35], INFO_ALL[36],
            INFO_ALL[37], INFO_ALL[38], INFO_ALL[39], INFO_ALL[40], INFO_ALL[41], INFO_ALL[42], INFO_ALL[43], INFO_ALL[44], INFO_ALL[45], INFO_ALL[46],
            INFO_ALL[47], INFO_ALL[48], INFO_ALL[49], INFO_ALL[50], INFO_ALL[51], INFO_ALL[52], INFO_ALL[53], INFO_ALL[54], INFO_ALL[55],
            INFO_ALL[56], INFO_ALL[57]};

    /**
     * Groups entries for selection: [0][0] holds the three chart types, [1][0] the four main-area
     * overlays, and [2] three indicator lists. [2][0] holds the price-and-volume indicators in
     * display order, with later entries such as KDJ placed right after DMI. [2][1] holds the
     * bargaining-chip entries at INFO_ALL 21 to 41, and [2][2] the three finance entries.
     */
    public static final Info[][][] FORMULA_LIST = {
            // Chart type
            {{INFO_ALL[0], INFO_ALL[1], INFO_ALL[2]}},
            // 主圖區
            {{INFO_ALL[3], INFO_ALL[4], INFO_ALL[5], INFO_ALL[6]}},
            {
                    // 指標
                    {INFO_ALL[7], INFO_ALL[8], INFO_ALL[9], INFO_ALL[10], INFO_ALL[11], INFO_ALL[49], INFO_ALL[12], INFO_ALL[13],
                            INFO_ALL[14], INFO_ALL[15], INFO_ALL[17], INFO_ALL[50], INFO_ALL[16], INFO_ALL[51], INFO_ALL[52], INFO_ALL[53],
                            INFO_ALL[18], INFO_ALL[19], INFO_ALL[20], INFO_ALL[54], INFO_ALL[55], INFO_ALL[56], INFO_ALL[57]},
                    // Bargaining chip
                    {INFO_ALL[21], INFO_ALL[22], INFO_ALL[23], INFO_ALL[24], INFO_ALL[25], INFO_ALL[26], INFO_ALL[27], INFO_ALL[28],
                            INFO_ALL[29], INFO_ALL[30], INFO_ALL[31], INFO_ALL[32], INFO_ALL[33], INFO_ALL[34], INFO_ALL[35], INFO_ALL[36],
                            INFO_ALL[37], INFO_ALL[38], INFO_ALL[39], INFO_ALL[40], INFO_ALL[41],},
                    // Finance
                    {INFO_ALL[46], INFO_ALL[47], INFO_ALL[48]}}};

    // Preferred list
    private static final Info[][] PREFERRED_LIST = {
            // 主圖區
            {INFO_ALL[3], INFO_ALL[4], INFO_ALL[5]},
            // 指標
            {INFO_ALL[7], INFO_ALL[8], INFO_ALL[9], INFO_ALL[10], INFO_ALL[11],}};

    // Default
    public static final byte DEFAULT_REFRESH = 2;

    // Hold value
    public byte chart_main, chart_main_point, chart_sub1, chart_sub2, chart_sub3, layout;
    /**
     * Loaded from TechParam_HasFull; with nothing saved it follows TechDiagramHasFull from the
     * config.
     */
    public boolean hasFull;
    /**
     * Index 0 is the main-area overlay cycle and index 1 the sub-chart indicator cycle, used by
     * the next and previous lookups. Both lists are rebuilt on every loadWithPreference. When
     * nothing is saved they copy PREFERRED_LIST: ids 4, 5 and 6 for the main area and 8 to 12 for
     * the sub charts.
     */
    public ArrayList<Info>[] preferred_list = new ArrayList[2];
    public byte frequency_main, frequency_sub;
    /**
     * Stays 0 until a load runs; the loaders and setDefault fall back to DEFAULT_REFRESH, which is
     * 2.
     */
    public byte refresh = 0;

    /**
     * One row per FORMULA_ALL entry with eight point slots per row; null until loadSetup allocates
     * it.
     */
    private Param[][] params;
    /**
     * Fallbacks used when no saved value exists; loadWithPreference may override both from the
     * config properties before using them.
     */
    private byte defaultLayout = 1, defaultHasFull = 0;
    private Context mContext;
    /**
     * Suffix appended to most preference keys, so settings are kept apart per session id.
     */
    private String sid;
    /**
     * Used only by saveSQLliteValuesLong to write its record.
     */
    private Agent mAgent;

    /**
     * Static and replaced by each constructor call. The static saveBytePreference throws
     * NullPointerException if no instance has been constructed yet.
     */
    private static SharePreferenceManager TDSharedPreferences;

    /**
     * -1 marks a size that has not been set or loaded; loadView and the setters are the only
     * writers.
     */
    private int mHeightDnV = -1, mHeightDnH = -1, mUnitWidth = -1;

    /**
     * Read from CommonUtility on the first loadWithPreference and reused afterwards.
     */
    private Properties configProperties;

    private final boolean DEBUG = false;
    private final String TAG = "TechSetupInfo";

    /**
     * The store must be opened before loadWithPreference, which reads from it. The group labels
     * are refreshed first so the sub-list filter in that call compares against their current
     * values.
     */
    public TechSetupInfo(Context context) {
        mContext = context;
        this.sid = Agent.getSid();
        mAgent = new Agent();

        BARGAINING_CHIP = chartMessageProp.getProperty("BARGAINING");
        PRICE_AND_VOLUME = chartMessageProp.getProperty("PRICE_AND_VOLUME");
        FINANCE = chartMessageProp.getProperty("FINANCE");

        TDSharedPreferences = new SharePreferenceManager(mContext);
        TDSharedPreferences.loadPreference("TD_preferences");
        loadWithPreference();
    }

    /**
     * Returns the first stored byte, or the default when the record is missing, empty or reading
     * it throws.
     */
    private byte loadSQLliteValuesByte(String key, byte defalutValue) {
        byte data = defalutValue;
        try {
            byte[] tmpBuffer = DBUtility.loadByteData(mContext, key);
            if (tmpBuffer != null && tmpBuffer.length >= 1) {
                data = tmpBuffer[0];
            }
        } catch (Exception e1) {
        }
        return data;
    }

    /**
     * Decodes the first four stored bytes with the first one most significant. Fewer than four
     * bytes, or any exception, gives the default.
     */
    private int loadSQLliteValuesInteger(String key, int defalutValue) {
        int data = 0;
        try {
            byte[] tmpBuffer = DBUtility.loadByteData(mContext, key);
            if (tmpBuffer != null && tmpBuffer.length >= 4) {
                for (int i = 0; i < 4; i++) {
                    // Shift binds tighter than & and & tighter than ^, so this is (data << 8) ^
                    // (byte & 0xFF). The low eight bits of the shifted value are zero, so the XOR
                    // acts as an OR. The mask stops negative bytes from sign-extending: {0x00,
                    // 0x00, 0x01, 0xFF} gives 256 + 255 = 511.
                    data = data << 8 ^ 0xFF & tmpBuffer[i];
                }
            } else {
                data = defalutValue;
            }
        } catch (Exception e1) {
            data = defalutValue;
        }
        return data;
    }

    /**
     * Same decoding as the integer loader, over eight bytes with the first byte most significant;
     * fewer than eight bytes or an exception gives the default.
     */
    private long loadSQLliteValuesLong(String key, long defalutValue) {
        byte[] tmpBuffer;
        long data = 0;
        try {
            tmpBuffer = DBUtility.loadByteData(mContext, key);
            if (tmpBuffer != null && tmpBuffer.length >= 8) {
                for (int i = 0; i < 8; i++) {
                    data = data << 8 ^ 0xFF & tmpBuffer[i];
                }
            } else {
                data = defalutValue;
            }
        } catch (Exception e) {
            data = defalutValue;
        }
        return data;
    }

    /**
     * Stores the byte as a one-character String built with the platform default charset.
     * loadBytePreference reverses it with getBytes in the same charset and keeps the first byte.
     */
    public static boolean saveBytePreference(String key, byte value) {

        byte[] tmpValues = new byte[1];
        tmpValues[0] = value;
        String data = new String(tmpValues);
        TDSharedPreferences.putString(key, data);

        return true;
    }

    /**
     * Writes a single-byte record; loadSQLliteValuesByte reads back its first byte.
     */
    private void saveSQLliteValuesByte(String key, byte value) {

        byte[] tmpValues = new byte[1];
        tmpValues[0] = value;
        DBUtility.saveData(mContext, key, tmpValues);
    }

    /**
     * Byte 0 is most significant, matching loadSQLliteValuesInteger: 258 is stored as {0, 0, 1,
     * 2}.
     */
    private void saveSQLliteValuesInteger(String key, int value) {
        byte[] buffer = new byte[4];

        buffer[3] = (byte) (value >> 0 & 0xFF);
        buffer[2] = (byte) (value >> 8 & 0xFF);
        buffer[1] = (byte) (value >> 16 & 0xFF);
        buffer[0] = (byte) (value >> 24 & 0xFF);

        DBUtility.saveData(mContext, key, buffer);

    }

    /**
     * Writes the least significant byte first, through the Agent rather than DBUtility; the value
     * 1 becomes {1, 0, 0, 0, 0, 0, 0, 0}.
     */
    private void saveSQLliteValuesLong(String key, long value) {

        byte[] tmpValues = new byte[8];
        tmpValues[0] = (byte) (value >> 0 & 0xFF);
        tmpValues[1] = (byte) (value >> 8 & 0xFF);
        tmpValues[2] = (byte) (value >> 16 & 0xFF);
        tmpValues[3] = (byte) (value >> 24 & 0xFF);
        tmpValues[4] = (byte) (value >> 32 & 0xFF);
        tmpValues[5] = (byte) (value >> 40 & 0xFF);
        tmpValues[6] = (byte) (value >> 48 & 0xFF);
        tmpValues[7] = (byte) (value >> 56 & 0xFF);

        mAgent.saveDataToSQLlite(mContext, key, tmpValues);
    }

    public int getHeightDnH() {
        return mHeightDnH;
    }

    public int getHeightDnV() {
        return mHeightDnV;
    }

    /**
     * Linear search of INFO_ALL by byte id. It returns null for an unknown id, which lets the
     * preferred-list loaders drop stale entries.
     */
    public Info getInfo(byte id) {
        for (Info info : INFO_ALL) {
            if (info.id == id) {
                return info;
            }
        }
        return null;
    }

    /**
     * Returns the id after the one matching index in preferred_list[0]. The loop stops one short
     * of the end, so the last entry, like an id not in the list, wraps to the first. With ids [4,
     * 5, 6], 5 gives 6 while 6 and 99 both give 4. An empty list gives -1.
     */
    public byte getNextMainPointLayer(int index) {
        byte returnValue = -1;
        if (preferred_list[0].size() > 0) {
            for (int i = 0; i < preferred_list[0].size() - 1; i++) {
                if (preferred_list[0].get(i).id == index) {
                    returnValue = preferred_list[0].get(i + 1).id;
                    break;
                }
            }
            if (returnValue == -1) {
                returnValue = preferred_list[0].get(0).id;
            }
        }

        return returnValue;
    }

    /**
     * Same forward cycle over preferred_list[1]. With the default [8, 9, 10, 11, 12], 9 gives 10
     * and 12 gives 8; an empty list gives -1.
     */
    public byte getNextSubLayer(int index) {
        byte returnValue = -1;
        if (preferred_list[1].size() > 0) {
            for (int i = 0; i < preferred_list[1].size() - 1; i++) {
                if (preferred_list[1].get(i).id == index) {
                    returnValue = preferred_list[1].get(i + 1).id;
                    break;
                }
            }
            if (returnValue == -1) {
                returnValue = preferred_list[1].get(0).id;
            }
        }

        return returnValue;
    }

    /**
     * layer is a FORMULA_ALL index and point one of the eight slots. A missing parameter is
     * created on demand from the entry's layerId and filled by loadParam with the suffix point +
     * "." + sid. That differs from the point + "_" + sid suffix used by loadSetup and
     * saveWithPreference. Needs params allocated by loadSetup.
     */
    public Param getParam(int layer, int point) {
        Info info = FORMULA_ALL[layer];
        if (layer >= 0) {
            if (params[layer][point] == null) {
                params[layer][point] = LayerFactory.newParam(info.layerId);
                if (params[layer][point] != null) {
                    loadParam(params[layer][point].getKEY(), point + "." + sid, params[layer][point]);
                }
            }
        }

        return params[layer][point];
    }

    /**
     * Walks preferred_list[1] backwards: with [8, 9, 10, 11, 12], 10 gives 9. An empty list gives
     * -1.
     */
    public byte getPreviousSubLayer(int index) {
        byte returnValue = -1;
        if (preferred_list[1].size() > 0) {
            for (int i = 0; i < preferred_list[1].size(); i++) {
                if (preferred_list[1].get(i).id == index) {
                    if (i != 0) {
                        returnValue = preferred_list[1].get(i - 1).id;
                    }
                    break;
                }
            }
            // The first entry (or no match) wraps around to the last one
            if (returnValue == -1) {
                returnValue = preferred_list[1].get(preferred_list[1].size() - 1).id;
            }
        }

        return returnValue;
    }

    public int getUnitWidth() {
        return mUnitWidth;
    }

    /**
     * An absent or empty stored string yields the default; otherwise it returns the first byte of
     * the string's default-charset encoding.
     */
    public byte loadBytePreference(String key, byte defaultValue) {
        byte result = defaultValue;

        byte[] tempBuffer = TDSharedPreferences.getString(key, "").getBytes();
        if ((tempBuffer != null) && (tempBuffer.length != 0)) {
            result = tempBuffer[0];
        }

        return result;
    }

    /**
     * Returns the whole default-charset encoding of the stored string, or the default when it is
     * absent or empty.
     */
    public byte[] loadBytesPreference(String key, byte[] defaultValue) {
        byte[] result = defaultValue;

        byte[] tempBuffer = TDSharedPreferences.getString(key, "").getBytes();
        if ((tempBuffer != null) && (tempBuffer.length != 0)) {
            result = tempBuffer;
        }

        return result;
    }

    /**
     * Tries four sources in turn. First it reads JSON under key + point + "_json", then JSON under
     * the Param class's simple name with the same suffix, copying a hit to the key-based name.
     * Failing both, it reads the older binary form under key + point, then under the class name
     * (copied over the same way). Returns true once parseJson or parse has been called, and false
     * for a null param or when nothing is stored.
     */
    public boolean loadParam(String key, String point, com.drateto.finance.chart.formula.Param param) {
        String data = "";
        byte[] tempBuffer;
        try {
            // load JSON String
            if (param != null) {
                data = TDSharedPreferences.getString(key + point + "_json", "");
                if (data == null || data.length() == 0) {
                    data = TDSharedPreferences.getString(param.getClass().getSimpleName() + point + "_json", "");
                    if (data != null && data.length() > 0) {
                        TDSharedPreferences.putString(key + point + "_json", data);
                    }
                }

                if (data != null && data.length() != 0) {
                    param.parseJson(data);
                    return true;
                }

                // ISO-8859-1 maps each char to exactly one byte, so the stored string turns back
                // into the original bytes. Every Java platform must support this charset, so the
                // catch below only satisfies the checked exception.
                tempBuffer = TDSharedPreferences.getString(key + point, "").getBytes("ISO-8859-1");
                if (tempBuffer == null || tempBuffer.length == 0) {
                    tempBuffer = TDSharedPreferences.getString(param.getClass().getSimpleName() + point, "")
                            .getBytes("ISO-8859-1");
                    if (tempBuffer != null && tempBuffer.length > 0) {
                        TDSharedPreferences.putString(key + point, new String(tempBuffer, "ISO-8859-1"));
                    }
                }

                if ((tempBuffer != null) && (tempBuffer.length != 0)) {

                    param.parse(tempBuffer);
                    return true;
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reloads the general settings, then allocates eight slots per FORMULA_ALL entry. Each slot is
     * filled eagerly from a chart built for the entry's layerId, loading saved values with the
     * suffix point + "_" + sid, the same suffix saveWithPreference writes.
     */
    public void loadSetup() {

        // Load
        loadWithPreference();

        params = new Param[FORMULA_ALL.length][8];
        for (int i = 0; i < FORMULA_ALL.length; i++) {
            TechFormula tmpTechnical = LayerFactory.newChart(FORMULA_ALL[i].layerId);

            for (int point = 0; point < 8; point++) {
                // Whether newParam yields null depends on the chart; null slots are skipped here
                // and when saving.
                params[i][point] = tmpTechnical.newParam();

                if (params[i][point] != null) {
                    this.loadParam(params[i][point].getKEY(), point + "_" + sid, params[i][point]);
                }
            }
        }
    }

    /**
     * Reads with a null default so a missing key can be told apart from a stored empty string.
     * Only a missing key triggers migration; an empty one falls through to the default.
     */
    public String loadStringPreference(String key, String defaultValue) {
        String result = defaultValue;

        String tmpString = TDSharedPreferences.getString(key, null);
        if (tmpString == null) {
            // Migrate an old byte-array value to a comma separated string
            if (key.contains("_String")) {
                byte[] tempBuffer = loadBytesPreference(key.replace("_String", ""), null);

                if (tempBuffer != null && tempBuffer.length > 0) {
                    String temp = "";
                    for (int i = 0; i < tempBuffer.length; i++) {
                        temp += "," + tempBuffer[i];
                    }
                    // Drops the leading comma added by the loop; the length check above guarantees
                    // at least one element.
                    temp = temp.substring(1);

                    tmpString = temp;
                    TDSharedPreferences.remove(key.replace("_String", ""));
                }
            }
        }

        if ((tmpString != null) && (tmpString.length() != 0)) {
            result = tmpString;
        }

        return result;
    }

    /**
     * Reloads the general settings first. The JSON record is used when present; without it the
     * older per-key values are read. Defaults are 1 for chart_main (ID_CANDLESTICK), 4 for
     * chart_main_point (ID_SMA), 8 for each sub chart (ID_VOLUME) and -1 for the sizes.
     */
    public void loadView() {
        loadWithPreference();
        String data = TDSharedPreferences.getString("TechParam_View_json_" + sid, "");
        if (data != null && data.length() > 0) {
            try {
                JSONObject obj = new JSONObject(data);
                // optInt falls back to the given default for a missing or non-numeric field, so a
                // record lacking a field still loads.
                mHeightDnV = obj.optInt("TechParam_HeightDnV", -1);
                mHeightDnH = obj.optInt("TechParam_HeightDnH", -1);
                mUnitWidth = obj.optInt("TechParam_UnitWidth", -1);
                chart_main = (byte) obj.optInt("TechParam_ChartMain", 1);
                chart_main_point = (byte) obj.optInt("TechParam_ChartMainPoint", 4);
                chart_sub1 = (byte) obj.optInt("TechParam_ChartSub1", 8);
                chart_sub2 = (byte) obj.optInt("TechParam_ChartSub2", 8);
                chart_sub3 = (byte) obj.optInt("TechParam_ChartSub3", 8);
            } catch (Exception e) {
                e.printStackTrace();

                mHeightDnV = -1;
                mHeightDnH = -1;
                mUnitWidth = -1;
                chart_main = 1;
                chart_main_point = 4;
                chart_sub1 = 8;
                chart_sub2 = 8;
                chart_sub3 = 8;
            }
        } else {
            mHeightDnV = TDSharedPreferences.getInt("TechParam_HeightDnV_" + sid, -1);
            mHeightDnH = TDSharedPreferences.getInt("TechParam_HeightDnH_" + sid, -1);
            mUnitWidth = TDSharedPreferences.getInt("TechParam_UnitWidth_" + sid, -1);
            chart_main = loadBytePreference("TechParam_ChartMain_" + sid, (byte) 1);
            chart_main_point = loadBytePreference("TechParam_ChartMainPoint_" + sid, (byte) 4);
            chart_sub1 = loadBytePreference("TechParam_ChartSub1_" + sid, (byte) 8);
            chart_sub2 = loadBytePreference("TechParam_ChartSub2_" + sid, (byte) 8);
            chart_sub3 = loadBytePreference("TechParam_ChartSub3_" + sid, (byte) 8);
        }
    }

    /**
     * Derives the layout and full-screen defaults from the config. It then loads from the JSON
     * record when one exists, or from the older per-key values otherwise.
     */
    public void loadWithPreference() {

        if (configProperties == null) {
            configProperties = CommonUtility.getConfigProperties(mContext);
        }

        String subLayer = configProperties.getProperty("TechDiagramSubChart");
        // A config value of n selects layout n - 1, so "3" gives 2; "0", empty or absent keeps the
        // previous default. A non-numeric value throws NumberFormatException out of this method,
        // because this part is outside the try.
        if (subLayer != null && subLayer.length() > 0 && !subLayer.equals("0")) {
            defaultLayout = (byte) (Integer.parseInt(subLayer) - 1);
        }
        String hasFullStr = configProperties.getProperty("TechDiagramHasFull");
        if (hasFullStr != null && hasFullStr.length() > 0) {
            defaultHasFull = Byte.parseByte(hasFullStr);
        }

        String data = TDSharedPreferences.getString("TechParam_json_" + sid, "");
        if (data != null && data.length() > 0) {
            // Any exception inside this try is swallowed. Fields assigned before it keep their new
            // values, and the rest keep whatever they held.
            try {
                JSONObject obj = new JSONObject(data);
                obj.optInt("TechParam_Version");
                layout = (byte) obj.optInt("TechParam_Layout", defaultLayout);
                // Here hasFull defaults to true only when defaultHasFull is exactly 1, while the
                // per-key branch and setDefault treat any nonzero value as true.
                hasFull = obj.optBoolean("TechParam_HasFull", (defaultHasFull == 1));
                refresh = (byte) obj.optInt("TechParam_Refresh", DEFAULT_REFRESH);
                // Preferred version one

                preferred_list[0] = new ArrayList<>();
                // optString without a fallback returns an empty string for a missing key, so a
                // missing and an empty value both fall back to the main defaults.
                String tmpPreferred = obj.optString("TechParam_String_PreferredMain");
                if (tmpPreferred == null || tmpPreferred.length() == 0) {
                    for (Info info : PREFERRED_LIST[0]) {
                        preferred_list[0].add(info);
                    }
                } else {
                    String[] temp = tmpPreferred.split(",");

                    for (String value : temp) {
                        Info info = getInfo((byte) Integer.parseInt(value));
                        if (info != null) {
                            preferred_list[0].add(info);
                        }
                    }
                }

                preferred_list[1] = new ArrayList<>();
                // Here only a missing key uses the defaults. A saved empty string splits to one
                // empty element, so parseInt throws; the catch below swallows it and the sub list
                // stays empty.
                tmpPreferred = obj.optString("TechParam_String_PreferredSub", null);
                if (tmpPreferred == null) {
                    for (Info info : PREFERRED_LIST[1]) {
                        preferred_list[1].add(info);
                    }
                } else {
                    String[] temp = tmpPreferred.split(",");
                    for (String value : temp) {
                        Info info = getInfo((byte) Integer.parseInt(value));
                        if (info != null) {
                            // && binds tighter than ||, so entries are kept unfiltered when
                            // TechDiagramIncludeNewSub is "Y" or ForceIncludeNewSub is "Y".
                            if (configProperties.get("TechDiagramIncludeNewSub") != null
                                    && configProperties.get("TechDiagramIncludeNewSub").equals("Y")
                                    ||
                                    "Y".equals(configProperties.get("ForceIncludeNewSub"))) {
                                preferred_list[1].add(info);
                            } else {
                                // Otherwise only entries whose group is the same String object as
                                // PRICE_AND_VOLUME are kept. Entries with a null group, such as
                                // the chart types and main overlays, are dropped.
                                if (info.group == PRICE_AND_VOLUME && info.group != BARGAINING_CHIP &&
                                        info.group != FINANCE) {
                                    preferred_list[1].add(info);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {

            }

        } else {
            // The stored version is read and discarded.
            loadBytePreference("TechParam_Version_" + sid, (byte) 1);
            layout = loadBytePreference("TechParam_Layout_" + sid, defaultLayout);
            // Any nonzero stored byte means true; with nothing stored, the default byte decides.
            if (loadBytePreference("TechParam_HasFull_" + sid, defaultHasFull) == 0) {
                hasFull = false;
            } else {
                hasFull = true;
            }

            // Preferred
            preferred_list[0] = new ArrayList<>();
            // The "_String" key lets loadStringPreference migrate an older byte-array record when
            // the string form is missing.
            String tmpPreferred = loadStringPreference("TechParam_String_PreferredMain_" + sid, null);
            if (tmpPreferred == null) {
                for (Info info : PREFERRED_LIST[0]) {
                    preferred_list[0].add(info);
                }
            } else {

                String[] temp = tmpPreferred.split(",");

                for (String value : temp) {
                    Info info = getInfo((byte) Integer.parseInt(value));
                    if (info != null) {
                        preferred_list[0].add(info);
                    }
                }
            }

            preferred_list[1] = new ArrayList<>();
            tmpPreferred = loadStringPreference("TechParam_String_PreferredSub_" + sid, null);
            if (tmpPreferred == null) {
                for (Info info : PREFERRED_LIST[1]) {
                    preferred_list[1].add(info);
                }
            } else {

                String[] temp = tmpPreferred.split(",");
                for (String value : temp) {
                    Info info = getInfo((byte) Integer.parseInt(value));
                    if (info != null) {

                        // Same inclusion rule as in the JSON branch.
                        if (configProperties.get("TechDiagramIncludeNewSub") != null
                                && configProperties.get("TechDiagramIncludeNewSub").equals("Y")
                                ||
                                "Y".equals(configProperties.get("ForceIncludeNewSub"))) {
                            preferred_list[1].add(info);
                        } else {
                            if (info.group == PRICE_AND_VOLUME && info.group != BARGAINING_CHIP &&
                                    info.group != FINANCE) {
                                preferred_list[1].add(info);
                            }
                        }
                    }
                }
            }

            // Falls back to DEFAULT_REFRESH when no byte is stored.
            refresh = loadBytePreference("TechParam_Refresh_" + sid, DEFAULT_REFRESH);
        }

    }

    /**
     * Counterpart of loadBytesPreference: the bytes become a String in the platform default
     * charset.
     */
    public boolean saveBytesPreference(String key, byte[] values) {
        String tempStr = new String(values);
        TDSharedPreferences.putString(key, new String(values));
        return true;
    }

    /**
     * Writes only the JSON form, under key + point + "_json", the first name loadParam tries.
     * Returns false for a null param or when formatJson throws; nothing is committed here.
     */
    public boolean saveParam(String key, String point, com.drateto.finance.chart.formula.Param param) {
        String data = null;
        try {
            if (param != null) {
                data = param.formatJson();
                TDSharedPreferences.putString(key + point + "_json", data);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns whatever the preference manager reports from commitDirectly. The save methods call
     * it once, after all their puts.
     */
    public boolean saveParamCommit() {
        return TDSharedPreferences.commitDirectly();
    }

    /**
     * Saving runs on an AsyncTask; when it finishes, the window is dismissed and the listener
     * receives id with 0.
     */
    public void saveSetup(TechniqueDiagramSetup window, OnResultListener listener, int id) {
        new TaskSaveSetup(window, listener, id).execute();

    }

    public boolean saveStringPreference(String key, String values) {

        TDSharedPreferences.putString(key, values);
        return true;
    }

    /**
     * Writes the same JSON record as saveWithPreference but without the formula parameters, then
     * commits. The preferred lists are stored as comma-joined ids: [4, 5, 6] becomes "4,5,6", and
     * an empty list becomes "".
     */
    public void saveTechParam() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("TechParam_Version", VERSION);
            obj.put("TechParam_Layout", layout);
            obj.put("TechParam_HasFull", hasFull);
            obj.put("TechParam_Refresh", refresh);

            // Preferred version one
            String tmpPreferred = "";
            for (int i = 0; i < preferred_list[0].size(); i++) {
                tmpPreferred += "," + preferred_list[0].get(i).id;
            }

            // The loop prefixes every id with a comma, so only the first one needs removing. An
            // empty list leaves "" and skips this step.
            if (tmpPreferred.startsWith(",")) {
                tmpPreferred = tmpPreferred.substring(1);
            }
            obj.put("TechParam_String_PreferredMain", tmpPreferred);

            // Preferred
            tmpPreferred = "";
            for (int i = 0; i < preferred_list[1].size(); i++) {
                tmpPreferred += "," + preferred_list[1].get(i).id;
            }

            if (tmpPreferred.startsWith(",")) {
                tmpPreferred = tmpPreferred.substring(1);
            }
            obj.put("TechParam_String_PreferredSub", tmpPreferred);
            TDSharedPreferences.putString("TechParam_json_" + sid, obj.toString());

            saveParamCommit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the record that loadView's JSON branch reads, then commits; the chart selections are
     * stored as byte values widened to numbers.
     */
    public void saveView() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("TechParam_HeightDnV", mHeightDnV);
            obj.put("TechParam_HeightDnH", mHeightDnH);
            obj.put("TechParam_UnitWidth", mUnitWidth);
            obj.put("TechParam_ChartMain", chart_main);
            obj.put("TechParam_ChartMainPoint", chart_main_point);
            obj.put("TechParam_ChartSub1", chart_sub1);
            obj.put("TechParam_ChartSub2", chart_sub2);
            obj.put("TechParam_ChartSub3", chart_sub3);
            TDSharedPreferences.putString("TechParam_View_json_" + sid, obj.toString());

            saveParamCommit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the general record, then every non-null parameter under point + "_" + sid, and
     * commits once at the end. If loadSetup has not allocated params, the NullPointerException is
     * caught and printed after the general record has been put but before the commit.
     */
    public void saveWithPreference() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("TechParam_Version", VERSION);
            obj.put("TechParam_Layout", layout);
            obj.put("TechParam_HasFull", hasFull);
            obj.put("TechParam_Refresh", refresh);

            // Preferred version one
            String tmpPreferred = "";
            for (int i = 0; i < preferred_list[0].size(); i++) {
                tmpPreferred += "," + preferred_list[0].get(i).id;
            }

            if (tmpPreferred.startsWith(",")) {
                tmpPreferred = tmpPreferred.substring(1);
            }
            obj.put("TechParam_String_PreferredMain", tmpPreferred);

            // Preferred
            tmpPreferred = "";
            for (int i = 0; i < preferred_list[1].size(); i++) {
                tmpPreferred += "," + preferred_list[1].get(i).id;
            }

            if (tmpPreferred.startsWith(",")) {
                tmpPreferred = tmpPreferred.substring(1);
            }
            obj.put("TechParam_String_PreferredSub", tmpPreferred);
            TDSharedPreferences.putString("TechParam_json_" + sid, obj.toString());

            // Save Param
            for (int i = 0; i < params.length; i++) {

                for (int point = 0; point < 8; point++) {
                    if (params[i][point] != null) {
                        saveParam(params[i][point].getKEY(), point + "_" + sid, params[i][point]);
                    }
                }
            }

            saveParamCommit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores layout, hasFull, chart_main, both preferred lists and refresh to their defaults,
     * and resets every parameter slot. The sub chart selections and view sizes are left as they
     * are. Both preferred lists and params must already exist.
     */
    public void setDefault() {
        // Reset 1
        layout = defaultLayout;
        hasFull = (defaultHasFull != 0);
        chart_main = 1;

        preferred_list[0].clear();
        for (Info info : PREFERRED_LIST[0]) {
            preferred_list[0].add(info);
        }

        preferred_list[1].clear();
        for (Info info : PREFERRED_LIST[1]) {
            preferred_list[1].add(info);
        }

        // Reset 2
        for (int i = 0; i < params.length; i++) {

            for (int point = 0; point < 8; point++) {
                // getParam creates any missing slot before it is reset, so afterwards every slot
                // that LayerFactory can build holds reset values.
                Param param = getParam(i, point);
                if (param != null) {
                    param.reset();
                }
            }
        }

        refresh = DEFAULT_REFRESH;
    }

    public void setHeightDnH(int value) {
        mHeightDnH = value;
    }

    public void setHeightDnV(int value) {
        mHeightDnV = value;
    }

    public void setUnitWidth(int value) {
        mUnitWidth = value;
    }

    /**
     * Runs saveWithPreference off the UI thread, with a non-cancellable progress dialog shown
     * meanwhile. onPreExecute and onPostExecute run on the UI thread, so the dialog and window
     * changes happen there.
     */
    private class TaskSaveSetup extends AsyncTask<Void, Integer, Void> {

        private TechniqueDiagramSetup mWindow;
        private OnResultListener mListener;

        private int mId;
        /**
         * Built when the task object is created, from the outer instance's context.
         */
        private ProgressDialog mProgressDialog = new ProgressDialog(mContext);

        public TaskSaveSetup(TechniqueDiagramSetup window, OnResultListener listener, int id) {
            mWindow = window;
            mListener = listener;
            mId = id;
        }

        @Override
        protected Void doInBackground(Void... params) {
            saveWithPreference();
            mProgressDialog.setProgress(100);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            mProgressDialog.dismiss();
            mWindow.dismiss();
            // Reports completion with the caller's id and result code 0, after the progress dialog
            // and the setup window are dismissed.
            mListener.onResult(mId, 0);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.setCancelable(false);
            // Text shown in the dialog while the save runs.
            mProgressDialog.setMessage("設定存入中 ...");
            mProgressDialog.show();
            mProgressDialog.setProgress(0);
        }
    }

    /**
     * One selectable chart or indicator. id is the persisted key, layerId selects what
     * LayerFactory builds, and group is the display label or null. type and code are set only
     * through the longer constructor, which the bargaining-chip and finance entries use.
     */
    public static class Info implements TechniqueDiagramSelectOption.Option {
        private static final int ATTR_DATA_LONG = 0x01;
        private static final int ATTR_DATA_DOUBLE = 0x02;
        private static final int ATTR_CHART_LINE = 0x100;
        private static final int ATTR_CHART_MIDBAR = 0x200;
        private static final int ATTR_SCALE_SHOW = 0x10000;

        /**
         * Type given by the short constructor, which also leaves code null and size 0.
         */
        public static final int TYPE_CHART = 0;

        /**
         * Chart TS
         */
        public static final int TYPE_CHART_TS = 1;

        protected static Properties messageProperties = ChartMessageUtility.getMessageProperties();

        public String code;
        public String group;
        public String name;
        public int size;
        public int type;
        public byte id;
        public int layerId;

        public Info(byte id, int layerId, String group, String name) {
            this(id, layerId, group, name, TYPE_CHART, null);
        }

        /**
         * size is the number of trailing attribute values passed; the values themselves are not
         * kept. For example, the ForeignIO entry passes 1 and 1 and gets size 2, while FuturesOpen
         * passes four values and gets size 4.
         */
        public Info(byte id, int layerId, String group, String name, int type, String code, int... Attrs) {
            this.id = id;
            this.layerId = layerId;
            this.group = group;
            this.name = name;
            this.type = type;
            this.code = code;
            this.size = Attrs.length;
        }

        /**
         * Entries with a null group, such as the chart types and main overlays, show their name
         * alone; the others show the group, a dash, then the name.
         */
        public String getFullName() {
            return group == null ? name : group + "-" + name;
        }

        /**
         * The byte id widens to int without sign change, because every id in INFO_ALL lies between
         * 1 and 59.
         */
        @Override
        public int getId() {
            return id;
        }

        @Override
        public String getName() {
            return name;
        }
    }
}

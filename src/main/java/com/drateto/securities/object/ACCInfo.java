package com.drateto.securities.object;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;

/**
 * Trade settings of the app, one shared instance: the product (broker) id, login mode, password
 * and certificate rules, switches of the order screens, and the message table (acc_message).
 * DratetoApplication fills it at start, the login flow updates it, every trade screen reads it.
 */
public class ACCInfo {

    private static ACCInfo instance;

    public static synchronized ACCInfo getInstance() {
        if (instance == null) {
            instance = new ACCInfo();
        }
        return instance;
    }

    /**
     * Drops the settings of the last login (a new instance is built on next use); the product
     * switches the application sets at start are carried over.
     */
    public static synchronized void clear() {
        ACCInfo old = instance;
        instance = new ACCInfo();
        if (old != null) {
            instance.activity = old.activity;
            instance.TPProdID = old.TPProdID;
            instance.ProductName = old.ProductName;
            instance.FINGER_TOUCH = old.FINGER_TOUCH;
            instance.FO_STOP = old.FO_STOP;
            instance.isVoteWeb = old.isVoteWeb;
            instance.isShowCustomList = old.isShowCustomList;
            instance.OpenStockMatching = old.OpenStockMatching;
            instance.ShowConfirmViewSwitch = old.ShowConfirmViewSwitch;
            instance.TWCAMode = old.TWCAMode;
            instance.isGenkeyMode = old.isGenkeyMode;
        }
    }

    /* ---------------- message table (raw/acc_message) ---------------- */

    public static String getMessage(String key) {
        Message.getInstance().ensureMessagesLoaded();
        return Message.getInstance().getMessage(key);
    }

    public static String getMessage(String key, String prefix) {
        Message.getInstance().ensureMessagesLoaded();
        return Message.getInstance().getMessage(key, prefix);
    }

    public static String getMessage(String key, String prefix, String suffix) {
        Message.getInstance().ensureMessagesLoaded();
        return Message.getInstance().getMessage(key, prefix, suffix);
    }

    public static String getMessageWithDefaultString(String key, String defaultStr) {
        Message.getInstance().ensureMessagesLoaded();
        return Message.getInstance().getMessageWithDefaultString(key, defaultStr);
    }

    public static boolean containMessageKey(String key) {
        Message.getInstance().ensureMessagesLoaded();
        return Message.getInstance().containMessageKey(key);
    }

    /* ---------------- public switches ---------------- */

    /** check code of the last TP reply */
    public String ServerCHKCODE = "";
    public boolean isGenkeyMode = false;
    public boolean USE_SUN_NEW_FIRST_LOGIN = false;
    public int Login_7005_Mode = 0;
    public boolean isLongTouchShowPw = false;
    /** 1 = show certificate dates as yyyy/MM/dd HH:mm:ss */
    public int dateShowMode = 0;
    public boolean BTN_CADOWNLOAD_STATE = false;
    public boolean BTN_CAUPLOAD_STATE = false;
    public boolean HIDEID_REMOVE_ALL = false;
    public boolean LOGIN_PW_LIMIT = false;
    public int LOGIN_PW_LIMIT_MIN = 0;
    public int LOGIN_PW_LIMIT_MAX = 12;
    public boolean isAccountsToPersonalInfo = false;
    public boolean isActiveBackNew = false;
    public boolean isMessageAddAccount = false;
    public boolean isOnlyShowPersonalInfo = false;
    public boolean isOrderPwShow = false;
    public boolean isPwShow = false;
    public boolean isShowMPMsg = false;
    public boolean isUpdateGenkeyBirthday = false;
    public boolean isVoteWeb = false;
    public boolean isVoteDebug = false;
    public boolean accountListUseNewIcon = false;
    public boolean isCGIgnoreBase64 = false;
    public boolean isInSystem = false;
    public boolean isShowCustomList = true;
    public boolean isTrail = false;
    public boolean isW7006 = false;

    private Context activity;
    private boolean oldGCCA = false;
    private final HashMap<String, String> names = new HashMap<>();

    private ACCInfo() {
    }

    public Context getActivity() {
        return activity;
    }

    public void setActivity(Context activity) {
        this.activity = activity;
    }

    public void setIsVoteWeb(boolean value) {
        this.isVoteWeb = value;
    }

    /** The e-vote flags of a saved screen state (none saved: unchanged). */
    public void restoreData(Bundle bundle) {
        if (bundle != null) {
            isVoteWeb = bundle.getBoolean("isVoteWeb", isVoteWeb);
            isVoteDebug = bundle.getBoolean("isVoteDebug", isVoteDebug);
        }
    }

    public void setMULTI_SECURITIES(boolean value) {
        this.MultiSecurities = value;
    }

    public void setOldGCCA(boolean value) {
        this.oldGCCA = value;
    }

    public boolean isOldGCCA() {
        return oldGCCA;
    }

    /** name of a menu item, by its function code */
    public void setName(String code, String name) {
        names.put(code, name);
    }

    public String getName(String code) {
        return names.get(code);
    }

    /** may the user fetch a certificate himself (OPENCA switch, or automatic fetch) */
    public boolean openGetCA() {
        return OPENCA || AutoGetCA;
    }

    /**
     * Branches of a broker as {code, name} rows: the message "<prodID>_BIDLIST" holds
     * "code,name;code,name;...".
     */
    public String[][] getBIDList(String prodID) {
        if (BIDListData != null) {
            return BIDListData;
        }
        String list = getMessageWithDefaultString(prodID + "_BIDLIST", "");
        if (TextUtils.isEmpty(list)) {
            return new String[0][2];
        }
        String[] rows = list.split(";");
        String[][] result = new String[rows.length][];
        for (int i = 0; i < rows.length; i++) {
            String[] cols = rows[i].split(",", 2);
            result[i] = new String[]{cols[0].trim(), cols.length > 1 ? cols[1].trim() : ""};
        }
        return result;
    }

    /** broker number used by the auction web map (message "<prodID>_MAP_AUCTION", else the id) */
    public String getMAP_AUCTION(String prodID) {
        return getMessageWithDefaultString(prodID + "_MAP_AUCTION", prodID);
    }

    /** does any logged-in user hold an overseas (E) account */
    public boolean hasOverseasAccounts() {
        List<UserInfo> users = UserGroup.getInstance().getLoginUserList();
        if (users == null) {
            return false;
        }
        for (UserInfo user : users) {
            if (user != null && user.getECUserList() != null && !user.getECUserList().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private String TPProdID = "";
    public String getTPProdID() {
        return TPProdID;
    }
    public void setTPProdID(String value) {
        this.TPProdID = value;
    }
    private String TPUniqueID = "";
    public String getTPUniqueID() {
        return TPUniqueID;
    }
    public void setTPUniqueID(String value) {
        this.TPUniqueID = value;
    }
    private int LoginType = 0;
    public int getLoginType() {
        return LoginType;
    }
    public void setLoginType(int value) {
        this.LoginType = value;
    }
    private String SecuritiesName = "";
    public String getSecuritiesName() {
        return SecuritiesName;
    }
    public void setSecuritiesName(String value) {
        this.SecuritiesName = value;
    }
    private String ProductName = "";
    public String getProductName() {
        return ProductName;
    }
    public void setProductName(String value) {
        this.ProductName = value;
    }
    private String LOGIN_TRY_URL = "";
    public String getLOGIN_TRY_URL() {
        return LOGIN_TRY_URL;
    }
    public void setLOGIN_TRY_URL(String value) {
        this.LOGIN_TRY_URL = value;
    }
    private boolean LOGIN_TRY_SHOW = false;
    public boolean getLOGIN_TRY_SHOW() {
        return LOGIN_TRY_SHOW;
    }
    public void setLOGIN_TRY_SHOW(boolean value) {
        this.LOGIN_TRY_SHOW = value;
    }
    private String[] TEMPDATA = new String[]{"", ""};
    public String[] getTEMPDATA() {
        return TEMPDATA;
    }
    public void setTEMPDATA(String[] value) {
        this.TEMPDATA = value;
    }
    private String VAR = "";
    public String getVAR() {
        return VAR;
    }
    public void setVAR(String value) {
        this.VAR = value;
    }
    private String VARCOMM = "";
    public String getVARCOMM() {
        return VARCOMM;
    }
    public void setVARCOMM(String value) {
        this.VARCOMM = value;
    }
    private String W9904 = "";
    public String getW9904() {
        return W9904;
    }
    public void setW9904(String value) {
        this.W9904 = value;
    }
    private String ChangePassWordState = "N";
    public String getChangePassWordState() {
        return ChangePassWordState;
    }
    public void setChangePassWordState(String value) {
        this.ChangePassWordState = value;
    }
    private String SubscribeAccount = "";
    public String getSubscribeAccount() {
        return SubscribeAccount;
    }
    public void setSubscribeAccount(String value) {
        this.SubscribeAccount = value;
    }
    private String RE_QUERY = "";
    public String getRE_QUERY() {
        return RE_QUERY;
    }
    public void setRE_QUERY(String value) {
        this.RE_QUERY = value;
    }
    private String[] ACCOUNT_AUTO_REQUERY;
    public String[] getACCOUNT_AUTO_REQUERY() {
        return ACCOUNT_AUTO_REQUERY;
    }
    public void setACCOUNT_AUTO_REQUERY(String[] value) {
        this.ACCOUNT_AUTO_REQUERY = value;
    }
    private String DayTradeFirstSellPic = "";
    public String getDayTradeFirstSellPic() {
        return DayTradeFirstSellPic;
    }
    public void setDayTradeFirstSellPic(String value) {
        this.DayTradeFirstSellPic = value;
    }
    private String DayTradePic = "";
    public String getDayTradePic() {
        return DayTradePic;
    }
    public void setDayTradePic(String value) {
        this.DayTradePic = value;
    }
    private boolean DayTradeAnotherTextFlag = false;
    public boolean getDayTradeAnotherTextFlag() {
        return DayTradeAnotherTextFlag;
    }
    public void setDayTradeAnotherTextFlag(boolean value) {
        this.DayTradeAnotherTextFlag = value;
    }
    private String PW_RULE = "";
    public String getPW_RULE() {
        return PW_RULE;
    }
    public void setPW_RULE(String value) {
        this.PW_RULE = value;
    }
    private boolean PW_RULE_BTN_GONE = false;
    public boolean getPW_RULE_BTN_GONE() {
        return PW_RULE_BTN_GONE;
    }
    public void setPW_RULE_BTN_GONE(boolean value) {
        this.PW_RULE_BTN_GONE = value;
    }
    private String ORDER_SETUP_MODE = "0";
    public String getORDER_SETUP_MODE() {
        return ORDER_SETUP_MODE;
    }
    public void setORDER_SETUP_MODE(String value) {
        this.ORDER_SETUP_MODE = value;
    }
    private boolean ORDER_SETUP_FLAG = true;
    public boolean getORDER_SETUP_FLAG() {
        return ORDER_SETUP_FLAG;
    }
    public void setORDER_SETUP_FLAG(boolean value) {
        this.ORDER_SETUP_FLAG = value;
    }
    private String ClientIP = "";
    public String getClientIP() {
        return ClientIP;
    }
    public void setClientIP(String value) {
        this.ClientIP = value;
    }
    private String PhoneIP = "";
    public String getPhoneIP() {
        return PhoneIP;
    }
    public void setPhoneIP(String value) {
        this.PhoneIP = value;
    }
    private String KeyInBID = "";
    public String getKeyInBID() {
        return KeyInBID;
    }
    public void setKeyInBID(String value) {
        this.KeyInBID = value;
    }
    private String KeyInAC = "";
    public String getKeyInAC() {
        return KeyInAC;
    }
    public void setKeyInAC(String value) {
        this.KeyInAC = value;
    }
    private String Single_BID = "";
    public String getSingle_BID() {
        return Single_BID;
    }
    public void setSingle_BID(String value) {
        this.Single_BID = value;
    }
    private String Single_AC = "";
    public String getSingle_AC() {
        return Single_AC;
    }
    public void setSingle_AC(String value) {
        this.Single_AC = value;
    }
    private String FTIME = "";
    public String getFTIME() {
        return FTIME;
    }
    public void setFTIME(String value) {
        this.FTIME = value;
    }
    private String CATYPE = "";
    public String getCATYPE() {
        return CATYPE;
    }
    public void setCATYPE(String value) {
        this.CATYPE = value;
    }
    private String PortalMode = "0";
    public String getPortalMode() {
        return PortalMode;
    }
    public void setPortalMode(String value) {
        this.PortalMode = value;
    }
    private String[][] BIDListData;
    public String[][] getBIDListData() {
        return BIDListData;
    }
    public void setBIDListData(String[][] value) {
        this.BIDListData = value;
    }
    private String[] MARGIN_TYPE_ENABLE = new String[0];
    public String[] getMARGIN_TYPE_ENABLE() {
        return MARGIN_TYPE_ENABLE;
    }
    public void setMARGIN_TYPE_ENABLE(String[] value) {
        this.MARGIN_TYPE_ENABLE = value;
    }
    private String[] CustomDisplayAccNameColors = new String[0];
    public String[] getCustomDisplayAccNameColors() {
        return CustomDisplayAccNameColors;
    }
    public void setCustomDisplayAccNameColors(String[] value) {
        this.CustomDisplayAccNameColors = value;
    }
    private boolean IsVIPconnect = false;
    public boolean getIsVIPconnect() {
        return IsVIPconnect;
    }
    public void setIsVIPconnect(boolean value) {
        this.IsVIPconnect = value;
    }
    private boolean TendyInfo = false;
    public boolean getTendyInfo() {
        return TendyInfo;
    }
    public void setTendyInfo(boolean value) {
        this.TendyInfo = value;
    }
    private int MULTI_ACCOUNTS_MAX = 5;
    public int getMULTI_ACCOUNTS_MAX() {
        return MULTI_ACCOUNTS_MAX;
    }
    public void setMULTI_ACCOUNTS_MAX(int value) {
        this.MULTI_ACCOUNTS_MAX = value;
    }
    private boolean DELETE_OVER_MAX_ACCOUNTS = false;
    public boolean getDELETE_OVER_MAX_ACCOUNTS() {
        return DELETE_OVER_MAX_ACCOUNTS;
    }
    public void setDELETE_OVER_MAX_ACCOUNTS(boolean value) {
        this.DELETE_OVER_MAX_ACCOUNTS = value;
    }
    private boolean CA_PW_LIMIT = false;
    public boolean getCA_PW_LIMIT() {
        return CA_PW_LIMIT;
    }
    public void setCA_PW_LIMIT(boolean value) {
        this.CA_PW_LIMIT = value;
    }
    private int CA_PW_LIMIT_MIN = 0;
    public int getCA_PW_LIMIT_MIN() {
        return CA_PW_LIMIT_MIN;
    }
    public void setCA_PW_LIMIT_MIN(int value) {
        this.CA_PW_LIMIT_MIN = value;
    }
    private int CA_PW_LIMIT_MAX = 0;
    public int getCA_PW_LIMIT_MAX() {
        return CA_PW_LIMIT_MAX;
    }
    public void setCA_PW_LIMIT_MAX(int value) {
        this.CA_PW_LIMIT_MAX = value;
    }
    private int CA_PW_INPUT_TYPE = 0;
    public int getCA_PW_INPUT_TYPE() {
        return CA_PW_INPUT_TYPE;
    }
    public void setCA_PW_INPUT_TYPE(int value) {
        this.CA_PW_INPUT_TYPE = value;
    }
    private int CA_KEY_SIZE = 2048;
    public int getCA_KEY_SIZE() {
        return CA_KEY_SIZE;
    }
    public void setCA_KEY_SIZE(int value) {
        this.CA_KEY_SIZE = value;
    }
    private int CA_GENKEY_INPUT_MODE = 0;
    public int getCA_GENKEY_INPUT_MODE() {
        return CA_GENKEY_INPUT_MODE;
    }
    public void setCA_GENKEY_INPUT_MODE(int value) {
        this.CA_GENKEY_INPUT_MODE = value;
    }
    private boolean PW_LIMIT = false;
    public boolean getPW_LIMIT() {
        return PW_LIMIT;
    }
    public void setPW_LIMIT(boolean value) {
        this.PW_LIMIT = value;
    }
    private int PW_LIMIT_MIN = 0;
    public int getPW_LIMIT_MIN() {
        return PW_LIMIT_MIN;
    }
    public void setPW_LIMIT_MIN(int value) {
        this.PW_LIMIT_MIN = value;
    }
    private int PW_LIMIT_MAX = 0;
    public int getPW_LIMIT_MAX() {
        return PW_LIMIT_MAX;
    }
    public void setPW_LIMIT_MAX(int value) {
        this.PW_LIMIT_MAX = value;
    }
    private boolean PW_KEY_LIMIT = false;
    public boolean getPW_KEY_LIMIT() {
        return PW_KEY_LIMIT;
    }
    public void setPW_KEY_LIMIT(boolean value) {
        this.PW_KEY_LIMIT = value;
    }
    private int OrderCountDownTime = 0;
    public int getOrderCountDownTime() {
        return OrderCountDownTime;
    }
    public void setOrderCountDownTime(int value) {
        this.OrderCountDownTime = value;
    }
    private int TimeInterval = 1000;
    public int getTimeInterval() {
        return TimeInterval;
    }
    public void setTimeInterval(int value) {
        this.TimeInterval = value;
    }
    private int LoginMode = -1;
    public int getLoginMode() {
        return LoginMode;
    }
    public void setLoginMode(int value) {
        this.LoginMode = value;
    }
    private int PreventFastClickInterval = 1000;
    public int getPreventFastClickInterval() {
        return PreventFastClickInterval;
    }
    public void setPreventFastClickInterval(int value) {
        this.PreventFastClickInterval = value;
    }
    private boolean UseNewFSCADB = true;
    public boolean getUseNewFSCADB() {
        return UseNewFSCADB;
    }
    public void setUseNewFSCADB(boolean value) {
        this.UseNewFSCADB = value;
    }
    private boolean AC_SEQUENCE = false;
    public boolean getAC_SEQUENCE() {
        return AC_SEQUENCE;
    }
    public void setAC_SEQUENCE(boolean value) {
        this.AC_SEQUENCE = value;
    }
    private boolean HIDEID = false;
    public boolean getHIDEID() {
        return HIDEID;
    }
    public void setHIDEID(boolean value) {
        this.HIDEID = value;
    }
    private boolean HIDE_PERSONAL_ID = false;
    public boolean getHIDE_PERSONAL_ID() {
        return HIDE_PERSONAL_ID;
    }
    public void setHIDE_PERSONAL_ID(boolean value) {
        this.HIDE_PERSONAL_ID = value;
    }
    private boolean TW_GENKEY_ACCOUNT_HIDE = false;
    public boolean getTW_GENKEY_ACCOUNT_HIDE() {
        return TW_GENKEY_ACCOUNT_HIDE;
    }
    public void setTW_GENKEY_ACCOUNT_HIDE(boolean value) {
        this.TW_GENKEY_ACCOUNT_HIDE = value;
    }
    private boolean MAM = false;
    public boolean getMAM() {
        return MAM;
    }
    public void setMAM(boolean value) {
        this.MAM = value;
    }
    private boolean MAM_CAP = false;
    public boolean getMAM_CAP() {
        return MAM_CAP;
    }
    public void setMAM_CAP(boolean value) {
        this.MAM_CAP = value;
    }
    private boolean FINGER_TOUCH = false;
    public boolean getFINGER_TOUCH() {
        return FINGER_TOUCH;
    }
    public void setFINGER_TOUCH(boolean value) {
        this.FINGER_TOUCH = value;
    }
    private boolean BIOMETRIC = false;
    public boolean getBIOMETRIC() {
        return BIOMETRIC;
    }
    public void setBIOMETRIC(boolean value) {
        this.BIOMETRIC = value;
    }
    private boolean MuitiFinger = false;
    public boolean getMuitiFinger() {
        return MuitiFinger;
    }
    public void setMuitiFinger(boolean value) {
        this.MuitiFinger = value;
    }
    private boolean NEWCG = false;
    public boolean getNEWCG() {
        return NEWCG;
    }
    public void setNEWCG(boolean value) {
        this.NEWCG = value;
    }
    private boolean NEWCGNoGK = false;
    public boolean getNEWCGNoGK() {
        return NEWCGNoGK;
    }
    public void setNEWCGNoGK(boolean value) {
        this.NEWCGNoGK = value;
    }
    private boolean TWCAMode = false;
    public boolean getTWCAMode() {
        return TWCAMode;
    }
    public void setTWCAMode(boolean value) {
        this.TWCAMode = value;
    }
    private boolean CHTCAGenKey = false;
    public boolean getCHTCAGenKey() {
        return CHTCAGenKey;
    }
    public void setCHTCAGenKey(boolean value) {
        this.CHTCAGenKey = value;
    }
    private boolean Show_withdraw_MSG = false;
    public boolean getShow_withdraw_MSG() {
        return Show_withdraw_MSG;
    }
    public void setShow_withdraw_MSG(boolean value) {
        this.Show_withdraw_MSG = value;
    }
    private boolean ShowDayTradeMsg = false;
    public boolean getShowDayTradeMsg() {
        return ShowDayTradeMsg;
    }
    public void setShowDayTradeMsg(boolean value) {
        this.ShowDayTradeMsg = value;
    }
    private boolean ShowMsgBySymbol = false;
    public boolean getShowMsgBySymbol() {
        return ShowMsgBySymbol;
    }
    public void setShowMsgBySymbol(boolean value) {
        this.ShowMsgBySymbol = value;
    }
    private boolean FirstSellAlertFlag = false;
    public boolean getFirstSellAlertFlag() {
        return FirstSellAlertFlag;
    }
    public void setFirstSellAlertFlag(boolean value) {
        this.FirstSellAlertFlag = value;
    }
    private boolean ManualActivePopMsgDurationSystem = false;
    public boolean getManualActivePopMsgDurationSystem() {
        return ManualActivePopMsgDurationSystem;
    }
    public void setManualActivePopMsgDurationSystem(boolean value) {
        this.ManualActivePopMsgDurationSystem = value;
    }
    private boolean BTN_CAPW_STATE = false;
    public boolean getBTN_CAPW_STATE() {
        return BTN_CAPW_STATE;
    }
    public void setBTN_CAPW_STATE(boolean value) {
        this.BTN_CAPW_STATE = value;
    }
    private boolean BTN_CADEL_STATE = false;
    public boolean getBTN_CADEL_STATE() {
        return BTN_CADEL_STATE;
    }
    public void setBTN_CADEL_STATE(boolean value) {
        this.BTN_CADEL_STATE = value;
    }
    private boolean OPENCA = false;
    public boolean getOPENCA() {
        return OPENCA;
    }
    public void setOPENCA(boolean value) {
        this.OPENCA = value;
    }
    private boolean ORDER_VOICE = false;
    public boolean getORDER_VOICE() {
        return ORDER_VOICE;
    }
    public void setORDER_VOICE(boolean value) {
        this.ORDER_VOICE = value;
    }
    private boolean SALE_TEL_ORDER = false;
    public boolean getSALE_TEL_ORDER() {
        return SALE_TEL_ORDER;
    }
    public void setSALE_TEL_ORDER(boolean value) {
        this.SALE_TEL_ORDER = value;
    }
    private boolean FO_STOP = false;
    public boolean getFO_STOP() {
        return FO_STOP;
    }
    public void setFO_STOP(boolean value) {
        this.FO_STOP = value;
    }
    private boolean LoginOpenAPP = false;
    public boolean getLoginOpenAPP() {
        return LoginOpenAPP;
    }
    public void setLoginOpenAPP(boolean value) {
        this.LoginOpenAPP = value;
    }
    private String[] LOGIN_OPTION_DATA = new String[0];
    public String[] getLOGIN_OPTION_DATA() {
        return LOGIN_OPTION_DATA;
    }
    public void setLOGIN_OPTION_DATA(String[] value) {
        this.LOGIN_OPTION_DATA = value;
    }
    private String urlcallappCode = "";
    public String geturlcallappCode() {
        return urlcallappCode;
    }
    public void seturlcallappCode(String value) {
        this.urlcallappCode = value;
    }
    private String urlcallappPARAM = "";
    public String geturlcallappPARAM() {
        return urlcallappPARAM;
    }
    public void seturlcallappPARAM(String value) {
        this.urlcallappPARAM = value;
    }
    private String[] DontConnectOSFList;
    public String[] getDontConnectOSFList() {
        return DontConnectOSFList;
    }
    public void setDontConnectOSFList(String[] value) {
        this.DontConnectOSFList = value;
    }
    private boolean MultiSecurities = false;
    public boolean isMultiSecurities() {
        return MultiSecurities;
    }
    public void setMultiSecurities(boolean value) {
        this.MultiSecurities = value;
    }
    private boolean ACTIVE_POP_MSG = false;
    public boolean isACTIVE_POP_MSG() {
        return ACTIVE_POP_MSG;
    }
    public void setACTIVE_POP_MSG(boolean value) {
        this.ACTIVE_POP_MSG = value;
    }
    private boolean OpenStockMatching = false;
    public boolean isOpenStockMatching() {
        return OpenStockMatching;
    }
    public void setOpenStockMatching(boolean value) {
        this.OpenStockMatching = value;
    }
    private boolean TWCA_GENKEY = false;
    public boolean isTWCA_GENKEY() {
        return TWCA_GENKEY;
    }
    public void setTWCA_GENKEY(boolean value) {
        this.TWCA_GENKEY = value;
    }
    private boolean TWCA_GENKEY_LOGINPW = false;
    public boolean isTWCA_GENKEY_LOGINPW() {
        return TWCA_GENKEY_LOGINPW;
    }
    public void setTWCA_GENKEY_LOGINPW(boolean value) {
        this.TWCA_GENKEY_LOGINPW = value;
    }
    private boolean TWCA_GENKEY_LOGINPW_BIRTHDAY = false;
    public boolean isTWCA_GENKEY_LOGINPW_BIRTHDAY() {
        return TWCA_GENKEY_LOGINPW_BIRTHDAY;
    }
    public void setTWCA_GENKEY_LOGINPW_BIRTHDAY(boolean value) {
        this.TWCA_GENKEY_LOGINPW_BIRTHDAY = value;
    }
    private boolean EnableOrderHint = false;
    public boolean isEnableOrderHint() {
        return EnableOrderHint;
    }
    public void setEnableOrderHint(boolean value) {
        this.EnableOrderHint = value;
    }
    private boolean LoginPwdExpired = false;
    public boolean isLoginPwdExpired() {
        return LoginPwdExpired;
    }
    public void setLoginPwdExpired(boolean value) {
        this.LoginPwdExpired = value;
    }
    private boolean UseCustomFonts = false;
    public boolean isUseCustomFonts() {
        return UseCustomFonts;
    }
    public void setUseCustomFonts(boolean value) {
        this.UseCustomFonts = value;
    }
    private boolean EnableCustomDisplayAccName = false;
    public boolean isEnableCustomDisplayAccName() {
        return EnableCustomDisplayAccName;
    }
    public void setEnableCustomDisplayAccName(boolean value) {
        this.EnableCustomDisplayAccName = value;
    }
    private boolean Future_Short = false;
    public boolean isFuture_Short() {
        return Future_Short;
    }
    public void setFuture_Short(boolean value) {
        this.Future_Short = value;
    }
    private boolean PassMothed = false;
    public boolean isPassMothed() {
        return PassMothed;
    }
    public void setPassMothed(boolean value) {
        this.PassMothed = value;
    }
    private boolean NewAccountPopupWindow = false;
    public boolean isNewAccountPopupWindow() {
        return NewAccountPopupWindow;
    }
    public void setNewAccountPopupWindow(boolean value) {
        this.NewAccountPopupWindow = value;
    }
    private boolean SHOW_ALERT_ROOT_MSG = false;
    public boolean isSHOW_ALERT_ROOT_MSG() {
        return SHOW_ALERT_ROOT_MSG;
    }
    public void setSHOW_ALERT_ROOT_MSG(boolean value) {
        this.SHOW_ALERT_ROOT_MSG = value;
    }
    private boolean SAVEPW = false;
    public boolean isSAVEPW() {
        return SAVEPW;
    }
    public void setSAVEPW(boolean value) {
        this.SAVEPW = value;
    }
    private boolean SIGNSPACE = false;
    public boolean isSIGNSPACE() {
        return SIGNSPACE;
    }
    public void setSIGNSPACE(boolean value) {
        this.SIGNSPACE = value;
    }
    private boolean SIGNFLAG = false;
    public boolean isSIGNFLAG() {
        return SIGNFLAG;
    }
    public void setSIGNFLAG(boolean value) {
        this.SIGNFLAG = value;
    }
    private boolean MAM_SINGLE = false;
    public boolean isMAM_SINGLE() {
        return MAM_SINGLE;
    }
    public void setMAM_SINGLE(boolean value) {
        this.MAM_SINGLE = value;
    }
    private boolean Account_TradeMenu = true;
    public boolean isAccount_TradeMenu() {
        return Account_TradeMenu;
    }
    public void setAccount_TradeMenu(boolean value) {
        this.Account_TradeMenu = value;
    }
    private boolean NewActiveMessage = false;
    public boolean isNewActiveMessage() {
        return NewActiveMessage;
    }
    public void setNewActiveMessage(boolean value) {
        this.NewActiveMessage = value;
    }
    private boolean AutoGetCA = false;
    public boolean isAutoGetCA() {
        return AutoGetCA;
    }
    public void setAutoGetCA(boolean value) {
        this.AutoGetCA = value;
    }
    private boolean FO_TOUCH = false;
    public boolean isFO_TOUCH() {
        return FO_TOUCH;
    }
    public void setFO_TOUCH(boolean value) {
        this.FO_TOUCH = value;
    }
    private boolean FO_TOUCH_FUTURES = false;
    public boolean isFO_TOUCH_FUTURES() {
        return FO_TOUCH_FUTURES;
    }
    public void setFO_TOUCH_FUTURES(boolean value) {
        this.FO_TOUCH_FUTURES = value;
    }
    private boolean FO_TOUCH_OPTION = false;
    public boolean isFO_TOUCH_OPTION() {
        return FO_TOUCH_OPTION;
    }
    public void setFO_TOUCH_OPTION(boolean value) {
        this.FO_TOUCH_OPTION = value;
    }
    private boolean ShowConfirmViewSwitch = false;
    public boolean isShowConfirmViewSwitch() {
        return ShowConfirmViewSwitch;
    }
    public void setShowConfirmViewSwitch(boolean value) {
        this.ShowConfirmViewSwitch = value;
    }
    private boolean OpenOddLotTrading = false;
    public boolean isOpenOddLotTrading() {
        return OpenOddLotTrading;
    }
    public void setOpenOddLotTrading(boolean value) {
        this.OpenOddLotTrading = value;
    }
    private boolean LOGIN_COMBINE_ACCOUNT_ID = false;
    public boolean isLOGIN_COMBINE_ACCOUNT_ID() {
        return LOGIN_COMBINE_ACCOUNT_ID;
    }
    public void setLOGIN_COMBINE_ACCOUNT_ID(boolean value) {
        this.LOGIN_COMBINE_ACCOUNT_ID = value;
    }
    private boolean LoginWithBranch = false;
    public boolean isLoginWithBranch() {
        return LoginWithBranch;
    }
    public void setLoginWithBranch(boolean value) {
        this.LoginWithBranch = value;
    }
    private boolean Login_7005 = false;
    public boolean isLogin_7005() {
        return Login_7005;
    }
    public void setLogin_7005(boolean value) {
        this.Login_7005 = value;
    }
    private boolean MOVE_OLD_CATALBE_TO_NEW_CATABLE = false;
    public boolean isMOVE_OLD_CATALBE_TO_NEW_CATABLE() {
        return MOVE_OLD_CATALBE_TO_NEW_CATABLE;
    }
    public void setMOVE_OLD_CATALBE_TO_NEW_CATABLE(boolean value) {
        this.MOVE_OLD_CATALBE_TO_NEW_CATABLE = value;
    }
    private String BSMODE = "";
    public String getBSMODE() {
        return BSMODE;
    }
    public void setBSMODE(String value) {
        this.BSMODE = value;
    }
    private boolean CostPrice = false;
    public boolean getCostPrice() {
        return CostPrice;
    }
    public void setCostPrice(boolean value) {
        this.CostPrice = value;
    }
    private String DayTradeMsgInConfirm = "";
    public String getDayTradeMsgInConfirm() {
        return DayTradeMsgInConfirm;
    }
    public void setDayTradeMsgInConfirm(String value) {
        this.DayTradeMsgInConfirm = value;
    }
    private boolean EMSTATE = false;
    public boolean getEMSTATE() {
        return EMSTATE;
    }
    public void setEMSTATE(boolean value) {
        this.EMSTATE = value;
    }
    private boolean FirstSellFlag = false;
    public boolean getFirstSellFlag() {
        return FirstSellFlag;
    }
    public void setFirstSellFlag(boolean value) {
        this.FirstSellFlag = value;
    }
    private boolean ForceFirstSellFlag = false;
    public boolean getForceFirstSellFlag() {
        return ForceFirstSellFlag;
    }
    public void setForceFirstSellFlag(boolean value) {
        this.ForceFirstSellFlag = value;
    }
    private String[] MARGIN_TYPE_PARAM;
    public String[] getMARGIN_TYPE_PARAM() {
        return MARGIN_TYPE_PARAM;
    }
    public void setMARGIN_TYPE_PARAM(String[] value) {
        this.MARGIN_TYPE_PARAM = value;
    }
    private String[] ORDER_STOP_MARKETTYPE;
    public String[] getORDER_STOP_MARKETTYPE() {
        return ORDER_STOP_MARKETTYPE;
    }
    public void setORDER_STOP_MARKETTYPE(String[] value) {
        this.ORDER_STOP_MARKETTYPE = value;
    }
    private boolean PwdCenterStatus = false;
    public boolean getPwdCenterStatus() {
        return PwdCenterStatus;
    }
    public void setPwdCenterStatus(boolean value) {
        this.PwdCenterStatus = value;
    }
    private boolean ShowDayTradeInConfirm = false;
    public boolean getShowDayTradeInConfirm() {
        return ShowDayTradeInConfirm;
    }
    public void setShowDayTradeInConfirm(boolean value) {
        this.ShowDayTradeInConfirm = value;
    }
    private boolean EOUseTPWD = false;
    public boolean isEOUseTPWD() {
        return EOUseTPWD;
    }
    public void setEOUseTPWD(boolean value) {
        this.EOUseTPWD = value;
    }
    private boolean FO_POPULAR = false;
    public boolean isFO_POPULAR() {
        return FO_POPULAR;
    }
    public void setFO_POPULAR(boolean value) {
        this.FO_POPULAR = value;
    }
    private boolean HighlightOrderStockOrderButtons = false;
    public boolean isHighlightOrderStockOrderButtons() {
        return HighlightOrderStockOrderButtons;
    }
    public void setHighlightOrderStockOrderButtons(boolean value) {
        this.HighlightOrderStockOrderButtons = value;
    }
    private boolean PNUM = false;
    public boolean isPNUM() {
        return PNUM;
    }
    public void setPNUM(boolean value) {
        this.PNUM = value;
    }
    private boolean STOCK_EO_ORDER_BUTTONS = false;
    public boolean isSTOCK_EO_ORDER_BUTTONS() {
        return STOCK_EO_ORDER_BUTTONS;
    }
    public void setSTOCK_EO_ORDER_BUTTONS(boolean value) {
        this.STOCK_EO_ORDER_BUTTONS = value;
    }
    private boolean STOCK_FO_OPTION_ORDER_BUTTONS = false;
    public boolean isSTOCK_FO_OPTION_ORDER_BUTTONS() {
        return STOCK_FO_OPTION_ORDER_BUTTONS;
    }
    public void setSTOCK_FO_OPTION_ORDER_BUTTONS(boolean value) {
        this.STOCK_FO_OPTION_ORDER_BUTTONS = value;
    }
    private boolean STOCK_GO_ORDER_BUTTONS = false;
    public boolean isSTOCK_GO_ORDER_BUTTONS() {
        return STOCK_GO_ORDER_BUTTONS;
    }
    public void setSTOCK_GO_ORDER_BUTTONS(boolean value) {
        this.STOCK_GO_ORDER_BUTTONS = value;
    }
    private boolean STOCK_ORDER_BUTTONS = false;
    public boolean isSTOCK_ORDER_BUTTONS() {
        return STOCK_ORDER_BUTTONS;
    }
    public void setSTOCK_ORDER_BUTTONS(boolean value) {
        this.STOCK_ORDER_BUTTONS = value;
    }
    private boolean InitTPConnection = true;
    public boolean isInitTPConnection() {
        return InitTPConnection;
    }
    public void setInitTPConnection(boolean value) {
        this.InitTPConnection = value;
    }
    private boolean SMFLAG = false;
    public boolean isSMFLAG() {
        return SMFLAG;
    }
    public void setSMFLAG(boolean value) {
        this.SMFLAG = value;
    }


    /** log the viewing of the cost explanation (COST_EXPLANATION) */
    public boolean SendCostExplanationLog() {
        return sendCostExplanationLog;
    }

    public boolean needShowAlertText() {
        return showAlertText;
    }

    public boolean needShowPriceText() {
        return showPriceText;
    }

    public boolean needShowWarning_US() {
        return showWarningUS;
    }

    private boolean sendCostExplanationLog = false;
    private boolean showAlertText = false;
    private boolean showPriceText = false;
    private boolean showWarningUS = false;

    /** last search of the overseas futures order page: market index and text */
    public int goSearchMarketSelect = 0;
    public String goSearchItemText = "";
    public boolean isEstimateCost = false;
    public boolean isFirst_ETF_limit = false;
    public boolean isTrimZero = false;
    /** order setup types the broker offers (null: all) */
    private String[] ORDER_SETUP_ENABLE;
    public String[] getORDER_SETUP_ENABLE() {
        return ORDER_SETUP_ENABLE;
    }
    public void setORDER_SETUP_ENABLE(String[] value) {
        this.ORDER_SETUP_ENABLE = value;
    }
}

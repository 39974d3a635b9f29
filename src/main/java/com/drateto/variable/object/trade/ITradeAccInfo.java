/*
 * Declares the account-info contract for trading: feature flags, phone numbers, order URLs,
 * auto-logout settings, background-state tracking, login type and message lookup. Several values
 * come as getter and setter pairs. The interface does not require a getter to return what its
 * setter received; BaseImplAccInfo, for one, ignores every setter.
 */
package com.drateto.variable.object.trade;

import java.util.Set;

public interface ITradeAccInfo {


    /**
     * Thirteen distinct int constants, one through thirteen with no gaps;
     * BaseImplAccInfo.getLoginType returns 3, the value of NO_BUTTON.
     */
    public static final int LOGIN_TRY_CANCEL = 1;
    public static final int LOGIN_CANCEL = 2;
    public static final int NO_BUTTON = 3;
    public static final int LOGIN_TRYID_CANCEL = 4;
    public static final int BRANCH_LOGIN_TRY_CANCEL = 5;
    public static final int BRANCH_LOGIN_CANCEL = 6;
    public static final int LOGIN_TRY_CAN_SAVEPASWD = 7;
    public static final int LOGIN_BRANCH_ID = 8;
    public static final int LOGIN_ID_BRANCH_CHANGE_TRY = 9;
    public static final int LOGIN_ID_ACCOUNT_TOGTHER =10;
    public static final int LOGIN__ACCOUNT_PWDTYPE =11;
    public static final int LOGIN_CANCEL_ACTIONVIEW =12;
    public static final int LOGIN_ID_BRANCH_CANCEL_TRY =13;

    public String getChangePassWordState();
    public String getSecuritySingle();
    public String getURL_ORDER_TYPE();
    public String getSERVICE_SETUP_TEL();
    public void setSERVICE_SETUP_TEL(String value);
    public String[] getVOICE_ORDER_TEL();
    public String[] getORDER_SETUP_ENABLE();
    public String[] getORDER_SETUP_PARAM();
    public String[] getURL_ORDER_DATA();
    public boolean getORDER_VOICE();
    public String getAPSOURCE();
    public String getAPID();
    public String getTPProdID();
    public void setTPProdID(String value);
    public String[] getIPXConnectMap();
    /**
     * Takes a client IP and port as a single string and returns a boolean verdict.
     */
    public boolean check(String clientIPPort);
    public void setVOICE_ORDER_TEL(String[] value);
    public boolean isUSE_W9907_SYNC();
    public void setURL_ORDER_TYPE(String value);
    public void setSecuritiesName(String securitiesName);
    public void seturlcallappCode(String value);
    public void seturlcallappPARAM(String value);
    public void setTPUniqueID(String value);
    /**
     * Auto-logout settings are held as a long array of times and a String array of items, each set
     * and read as a whole array.
     */
    public long[] getAutoLogoutTime();
    public void setAutoLogoutTime(long[] timeArray);
    public boolean isOpenOddLotTrading();
    public String[] getAutoLogoutItem();
    public void setAutoLogoutItem(String[] itemArray);
    public boolean isActiveBackNew();
    public void setInSystem(boolean inSystem);
    public int getDEFAULT_AUTO_LOGOUT_INDEX();
    public void setDEFAULT_AUTO_LOGOUT_INDEX(int index);
    public String getInputUserID();
    public void setIntoBG(boolean into);
    public boolean getMuitiFinger();
    /**
     * Two getMessage overloads and getMessageWithDefault provide key lookup; the default-taking
     * form lets a caller supply fallback text, which BaseImplAccInfo returns directly.
     */
    public String getMessage(String key);
    public void setSimpleSN(String id);
    public String getMessageWithDefault(String key, String def);
    public boolean hasOverseasAccounts();
    public Set<String> getTradeMarketList();
    public int getOrderBoxDefaultSize();
    public boolean getIsActivePopMessage();
    public boolean isFO_TOUCH();
    public boolean getFO_STOP();
    public boolean getHIDEID();
    public String[] getDontConnectOSFList();
    public void setDontConnectOSFList(String[] value);
    public boolean getOpenAutoLogout();
    public void setOpenAutoLogout(boolean value);
    public boolean getNoIntoMenu();
    /**
     * Background state is kept as a boolean flag and a separate long value, each with its own
     * setter, so the two are updated independently.
     */
    public long getIntoBGTime();
    public void setIntoBGTime(long value);
    public boolean getIntoBG();
    public String getMessage(String Key, String prefix);
    public boolean enableEmulatorCheck();
    public boolean enableFakeAppValidate();
    public boolean getTendyInfo();
    public void setMULTI_SECURITIES(boolean value);
    public boolean isShowCustomList();
    public void setLoginType(int loginType);
    public int getLoginType();
    public String LoginHTML();
    public String LoginHTMLtitle();
    public boolean isSAVEPW();
    public boolean isAccountsToPersonalInfo();
    public void setActionCallbackStatus1(String[] customActionState) ;
}

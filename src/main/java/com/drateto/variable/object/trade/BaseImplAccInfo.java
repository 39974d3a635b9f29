/*
 * Supplies fixed default answers for every ITradeAccInfo method, so a subclass overrides only what
 * it needs. Each setter body is empty, so nothing set is stored and each getter keeps returning
 * its constant; for example, setTPProdID("X") leaves getTPProdID() at "MTK". Array results differ:
 * some getters return an empty array, while getVOICE_ORDER_TEL, getAutoLogoutTime and
 * getAutoLogoutItem return null, as does getTradeMarketList. Callers must check these for null
 * before reading a length.
 */
package com.drateto.variable.object.trade;

import java.util.Set;

public class BaseImplAccInfo implements ITradeAccInfo {
    @Override
    public void setDEFAULT_AUTO_LOGOUT_INDEX(int index) {

    }

    @Override
    public String getChangePassWordState() {
        return null;
    }

    @Override
    public String getSecuritySingle() {
        return null;
    }

    @Override
    public String getURL_ORDER_TYPE() {
        return null;
    }

    @Override
    public String getSERVICE_SETUP_TEL() {
        return null;
    }

    @Override
    public void setSERVICE_SETUP_TEL(String value) {

    }

    @Override
    public String[] getVOICE_ORDER_TEL() {
        return null;
    }

    /**
     * Empty arrays here and in the next two getters let callers loop without a null check; a
     * zero-length result means there are no entries.
     */
    @Override
    public String[] getORDER_SETUP_ENABLE() {
        return new String[0];
    }

    @Override
    public String[] getORDER_SETUP_PARAM() {
        return new String[0];
    }

    @Override
    public String[] getURL_ORDER_DATA() {
        return new String[0];
    }

    /**
     * Defaults to true, so when TradeImpl.accInfo keeps this default, BaseImplOrder.getOrderMenu
     * lists the voice-order label before the sales label.
     */
    @Override
    public boolean getORDER_VOICE() {
        return true;
    }

    @Override
    public String getAPSOURCE() {
        return null;
    }

    @Override
    public String getAPID() {
        return null;
    }

    @Override
    public String getTPProdID() {
        return "MTK";
    }

    @Override
    public void setTPProdID(String value) {

    }

    @Override
    public String[] getIPXConnectMap() {
        return new String[0];
    }

    /**
     * Rejects every client IP and port string, null included, because the argument is never read.
     */
    @Override
    public boolean check(String clientIPPort) {
        return false;
    }

    @Override
    public void setVOICE_ORDER_TEL(String[] value) {

    }

    @Override
    public boolean isUSE_W9907_SYNC() {
        return false;
    }

    @Override
    public void setURL_ORDER_TYPE(String value) {

    }

    @Override
    public void setSecuritiesName(String securitiesName) {

    }

    @Override
    public void seturlcallappCode(String value) {

    }

    @Override
    public void seturlcallappPARAM(String value) {

    }

    @Override
    public void setTPUniqueID(String value) {

    }

    @Override
    public long[] getAutoLogoutTime() {
        return null;
    }

    @Override
    public void setAutoLogoutTime(long[] timeArray) {

    }

    @Override
    public boolean isOpenOddLotTrading() {
        return false;
    }

    @Override
    public String[] getAutoLogoutItem() {
        return null;
    }

    @Override
    public void setAutoLogoutItem(String[] itemArray) {

    }

    @Override
    public boolean isActiveBackNew() {
        return false;
    }

    @Override
    public void setInSystem(boolean inSystem) {
    }

    /**
     * Constant index 1 whatever setDEFAULT_AUTO_LOGOUT_INDEX was given, since that setter at the
     * top of the class is empty.
     */
    @Override
    public int getDEFAULT_AUTO_LOGOUT_INDEX() {
        return 1;
    }

    @Override
    public String getInputUserID() {
        return null;
    }

    @Override
    public void setIntoBG(boolean into) {

    }

    @Override
    public boolean getMuitiFinger() {
        return false;
    }

    /**
     * Echoes the key back, so a lookup shows the key text itself; getMessage("ORDER") returns
     * "ORDER".
     */
    @Override
    public String getMessage(String key) {
        return key;
    }

    @Override
    public void setSimpleSN(String id) {

    }

    /**
     * Always yields the caller's fallback and ignores the key.
     */
    @Override
    public String getMessageWithDefault(String key, String def) {
        return def;
    }

    @Override
    public boolean hasOverseasAccounts() {
        return false;
    }

    @Override
    public Set<String> getTradeMarketList() {
        return null;
    }

    @Override
    public int getOrderBoxDefaultSize() {
        return 0;
    }

    @Override
    public boolean getIsActivePopMessage() {
        return false;
    }

    @Override
    public boolean isFO_TOUCH() {
        return false;
    }

    @Override
    public boolean getFO_STOP() {
        return false;
    }

    @Override
    public boolean getHIDEID() {
        return false;
    }

    @Override
    public String[] getDontConnectOSFList() {
        return new String[0];
    }

    @Override
    public void setDontConnectOSFList(String[] value) {

    }

    @Override
    public boolean getOpenAutoLogout() {
        return false;
    }

    @Override
    public void setOpenAutoLogout(boolean value) {

    }

    @Override
    public boolean getNoIntoMenu() {
        return false;
    }

    /**
     * Zero means no background time is recorded; setIntoBGTime and setIntoBG store nothing, so
     * getIntoBG stays false.
     */
    @Override
    public long getIntoBGTime() {
        return 0;
    }

    @Override
    public void setIntoBGTime(long value) {

    }

    @Override
    public boolean getIntoBG() {
        return false;
    }

    /**
     * Ignores the prefix and returns the key unchanged, the same as the one-argument getMessage.
     */
    @Override
    public String getMessage(String Key, String prefix) {
        return Key;
    }

    @Override
    public boolean enableEmulatorCheck() {
        return false;
    }

    @Override
    public boolean enableFakeAppValidate() {
        return false;
    }

    @Override
    public boolean getTendyInfo() {
        return false;
    }

    @Override
    public void setMULTI_SECURITIES(boolean value) {

    }

    /**
     * True by default, so the custom list is shown unless a subclass returns false.
     */
    @Override
    public boolean isShowCustomList() {
        return true;
    }

    @Override
    public void setLoginType(int loginType) {

    }

    /**
     * Returns 3, the same value as ITradeAccInfo.NO_BUTTON; setLoginType above does not change it.
     */
    @Override
    public int getLoginType() {
        return 3;
    }

    /**
     * Returns an empty string, not null, as LoginHTMLtitle does, so callers can concatenate or
     * compare without a null check.
     */
    @Override
    public String LoginHTML() {
        return "";
    }

    @Override
    public boolean isSAVEPW() {
        return false;
    }

    @Override
    public String LoginHTMLtitle() {
        return "";
    }

    @Override
    public boolean isAccountsToPersonalInfo() {
        return false;
    }

    @Override
    public void setActionCallbackStatus1(String[] customActionState) {

    }
}

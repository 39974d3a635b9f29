package com.drateto.trade.helper;

import com.drateto.securities.object.ACCInfo;
import com.drateto.variable.object.trade.BaseImplAccInfo;

/**
 * Hands the trade screens' ITradeAccInfo calls to the securities ACCInfo (ACCInfo itself can't
 * implement the interface: its getMessage methods are static). What ACCInfo doesn't hold keeps
 * BaseImplAccInfo's defaults.
 */
public class TradeAccInfo extends BaseImplAccInfo {

    /** the current ACCInfo: ACCInfo.clear() puts a new one in place after a logout */
    private static ACCInfo info() {
        return ACCInfo.getInstance();
    }

    @Override
    public String getChangePassWordState() {
        return info().getChangePassWordState();
    }

    @Override
    public String[] getORDER_SETUP_ENABLE() {
        return info().getORDER_SETUP_ENABLE();
    }

    @Override
    public boolean getORDER_VOICE() {
        return info().getORDER_VOICE();
    }

    @Override
    public String getTPProdID() {
        return info().getTPProdID();
    }

    @Override
    public void setTPProdID(String value) {
        info().setTPProdID(value);
    }

    @Override
    public void setSecuritiesName(String securitiesName) {
        info().setSecuritiesName(securitiesName);
    }

    @Override
    public void seturlcallappCode(String value) {
        info().seturlcallappCode(value);
    }

    @Override
    public void seturlcallappPARAM(String value) {
        info().seturlcallappPARAM(value);
    }

    @Override
    public void setTPUniqueID(String value) {
        info().setTPUniqueID(value);
    }

    @Override
    public boolean isOpenOddLotTrading() {
        return info().isOpenOddLotTrading();
    }

    @Override
    public boolean getMuitiFinger() {
        return info().getMuitiFinger();
    }

    @Override
    public boolean isShowCustomList() {
        return info().isShowCustomList;
    }

    @Override
    public String getMessage(String key) {
        return ACCInfo.getMessage(key);
    }

    @Override
    public String getMessageWithDefault(String key, String def) {
        return ACCInfo.getMessageWithDefaultString(key, def);
    }

    @Override
    public boolean hasOverseasAccounts() {
        return info().hasOverseasAccounts();
    }

    @Override
    public boolean isFO_TOUCH() {
        return info().isFO_TOUCH();
    }

    @Override
    public boolean getFO_STOP() {
        return info().getFO_STOP();
    }

    @Override
    public boolean getHIDEID() {
        return info().getHIDEID();
    }

    @Override
    public String[] getDontConnectOSFList() {
        return info().getDontConnectOSFList();
    }

    @Override
    public void setDontConnectOSFList(String[] value) {
        info().setDontConnectOSFList(value);
    }

    @Override
    public String getMessage(String Key, String prefix) {
        return ACCInfo.getMessage(Key, prefix);
    }

    @Override
    public boolean getTendyInfo() {
        return info().getTendyInfo();
    }

    @Override
    public void setMULTI_SECURITIES(boolean value) {
        info().setMULTI_SECURITIES(value);
    }

    @Override
    public void setLoginType(int loginType) {
        info().setLoginType(loginType);
    }

    @Override
    public int getLoginType() {
        return info().getLoginType();
    }

    @Override
    public boolean isSAVEPW() {
        return info().isSAVEPW();
    }
}

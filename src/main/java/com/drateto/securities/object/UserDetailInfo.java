package com.drateto.securities.object;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * One trading account of a user: branch (BID), account number (AC), account type (S stock,
 * F futures, G overseas futures, E overseas stock, I ...), the owner's ID and the account's state
 * flags, as the login telegrams (W7006, W7011, login) deliver them.
 */
public class UserDetailInfo implements Serializable, android.os.Parcelable {

    private static final long serialVersionUID = 1L;

    /* Parcelable: the object travels as its serialized form */
    public static final android.os.Parcelable.Creator<UserDetailInfo> CREATOR = new android.os.Parcelable.Creator<UserDetailInfo>() {
        @Override
        public UserDetailInfo createFromParcel(android.os.Parcel in) {
            return (UserDetailInfo) in.readSerializable();
        }

        @Override
        public UserDetailInfo[] newArray(int size) {
            return new UserDetailInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    public String BID = "";
    public String AC = "";
    public String ID = "";
    public String TYPE = "";
    public String USERNAME = "";
    /** "Y" when the user has applied for a certificate for this account */
    public String isCAApply = "";
    private boolean needCA = false;
    private boolean needCHPWD = false;
    private boolean locked = false;
    private String hiddenStatus = "N";
    private String displayAccName = "";
    private String eNumber = "";
    private boolean availableLoan = false;
    private String touchStr = "";

    public String getBID() {
        return BID;
    }

    public void setBID(String value) {
        BID = value;
    }

    public String getAC() {
        return AC;
    }

    public void setAC(String value) {
        AC = value;
    }

    public String getID() {
        return ID;
    }

    public void setID(String value) {
        ID = value;
    }

    public String getTYPE() {
        return TYPE;
    }

    public void setTYPE(String value) {
        TYPE = value;
    }

    public String getUSERNAME() {
        return USERNAME;
    }

    public void setUSERNAME(String value) {
        USERNAME = value;
    }

    /** branch and account as one key, e.g. "9A00" + "1234567" */
    public String getUserBidAc() {
        return BID + AC;
    }

    /** the nickname the user gave this account, else the given name */
    public String getUserShowName(String userName) {
        return TextUtils.isEmpty(displayAccName) ? userName : displayAccName;
    }

    public String getDisplayAccName() {
        return displayAccName;
    }

    public void setDisplayAccName(String value) {
        displayAccName = value;
    }

    public boolean isNeedCA() {
        return needCA;
    }

    public void setNeedCA(boolean value) {
        needCA = value;
    }

    public boolean isNeedCHPWD() {
        return needCHPWD;
    }

    public void setNeedCHPWD(boolean value) {
        needCHPWD = value;
    }

    public boolean isLOCKED() {
        return locked;
    }

    public void setISLOCKED(boolean value) {
        locked = value;
    }

    public String getHiddenStatus() {
        return hiddenStatus;
    }

    public void setHiddenStatus(String value) {
        hiddenStatus = value == null ? "N" : value;
    }

    public boolean isHiddenAccount() {
        return "Y".equals(hiddenStatus);
    }

    public String getENumber() {
        return eNumber;
    }

    public void setENumber(String value) {
        eNumber = value;
    }

    public boolean isAvailableLoan() {
        return availableLoan;
    }

    public void setAvailableLoan(boolean value) {
        availableLoan = value;
    }

    public String getTOUCHSTR() {
        return touchStr;
    }

    public void setTOUCHSTR(String value) {
        touchStr = value;
    }

    /** same account: type, branch and account number match */
    public boolean isEqual(UserDetailInfo other) {
        return other != null && TextUtils.equals(TYPE, other.TYPE) && TextUtils.equals(BID, other.BID)
                && TextUtils.equals(AC, other.AC);
    }

    /* account extras of the login reply */
    private String curr = "";
    private String defaultCurr = "";
    private String caPersonalId = "";
    private String fTemp = "";
    private String stkDayTradeFlag = "";
    private String stockDTMsg = "";

    /** "2": the overseas futures account trades in several currencies */
    public String getCURR() { return curr; }
    public void setCURR(String value) { curr = value; }
    public String getDefaultCURR() { return defaultCurr; }
    public void setDefaultCURR(String value) { defaultCurr = value; }
    /** ID the account's certificate is issued to */
    public String getCaPersonalId() { return caPersonalId; }
    public void setCaPersonalId(String value) { caPersonalId = value; }
    /** combination (futures) account field of the raw data */
    public String getFTemp() { return fTemp; }
    public void setFTemp(String value) { fTemp = value; }
    /** day-trade permission of the stock account */
    public String getSTKDayTradeFlag() { return stkDayTradeFlag; }
    public void setSTKDayTradeFlag(String value) { stkDayTradeFlag = value; }
    public String getStockDT_Msg() { return stockDTMsg; }
    public void setStockDT_Msg(String value) { stockDTMsg = value; }
}

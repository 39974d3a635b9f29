/*
 * Plain holder of public, mutable login-flow data: notifications, the previous view, login mode,
 * the IDs and password the user typed, checkbox states and result codes. It has no methods, so
 * each field starts as null, 0 or false until set.
 */
package com.drateto.securities.phone.login;

public class TPLoginCallbackData {

    public ITPNotification notification;
    public ITPView previousView;
    public String[] foreignParm;
    public int loginMode;

    /**
     * Result codes 0 through 5, one for each outcome.
     */
    public final static int CALLBACK_ERROR = 0x00;
    public final static int CALLBACK_W9901_QUERY = 0x01;
    public final static int CALLBACK_W9901_ERROR = 0x02;
    public final static int CALLBACK_FAILED = 0x03;
    public final static int CALLBACK_TIMEOUT = 0x04;
    public final static int CALLBACK_SUCCESS = 0x05;

    public String userKeyInPWDType;
    public String userKeyInPWD;
    public String userKeyInUID;
    public String userKeyInBID;

    public String userKeyInPWDTemp;
    public String userKeyInUIDTemp;
    public String userKeyInRealUIDTemp;

    public ITPNotification tpLoginResultNotification;
    public boolean isAccountLogin;

    public boolean userKeyInChecked;
    public boolean saveBidLastLogin;
    public boolean loginPWChecked;

    public String id2;
}

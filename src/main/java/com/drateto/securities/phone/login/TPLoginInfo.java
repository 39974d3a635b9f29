package com.drateto.securities.phone.login;

import java.io.Serializable;

/**
 * Phone data every login request carries: SN (product / version tag "G:<prodID><sn>"), IMEI,
 * phone model, the server time margin (ms) and the GetServer reply of a single-securities app.
 */
public class TPLoginInfo implements Serializable {
    public String SN = "";
    public String PhoneIMEI = "";
    public String PhoneModel = "";
    public long TimeMargin = 0;
    public String GetServerBackString;
    /** close the trade connection when the login page closes */
    public boolean CLOSECONNECTION = false;
}

/*
 * Holds six certificate-login text values. Every getter returns "" in place of null or empty, so
 * callers can concatenate or compare results without null checks. Setters store values exactly as
 * given.
 */
package com.drateto.securities;

import android.text.TextUtils;

public class CaLoginModule
{
    private String casrc;
    private String cn;
    private String id2;
    private String ou;
    private String rawdata;
    private String sign;

    public String getCasrc()
    {
        // TextUtils.isEmpty treats null and "" alike, so a field set to null reads back as "".
        return TextUtils.isEmpty(casrc)?"":casrc;
    }

    public String getCn()
    {
        return TextUtils.isEmpty(cn)?"":cn;
    }

    public String getId2()
    {
        return TextUtils.isEmpty(id2)?"":id2;
    }

    public String getOu()
    {
        return TextUtils.isEmpty(ou)?"":ou;
    }

    public String getRawdata()
    {
        return TextUtils.isEmpty(rawdata)?"":rawdata;
    }

    public String getSign()
    {
        return TextUtils.isEmpty(sign)?"":sign;
    }

    public void setCasrc(String casrc)
    {
        this.casrc = casrc;
    }

    public void setCn(String cn)
    {
        this.cn = cn;
    }

    public void setId2(String id2)
    {
        this.id2 = id2;
    }

    public void setOu(String ou)
    {
        this.ou = ou;
    }

    public void setRawdata(String rawdata)
    {
        this.rawdata = rawdata;
    }

    public void setSign(String sign)
    {
        this.sign = sign;
    }
}

package com.drateto.securities.certificate;

import java.io.Serializable;

/**
 * Phone data of a certificate request: product id, the phone's unique id, IMEI, model, SN tag and
 * the server time margin (ms).
 */
public class CAOrderInfo implements Serializable {
    public String TPProdID = "";
    public String TPUnique = "";
    public String PhoneIMEI = "";
    public String PhoneModel = "";
    public String SN = "";
    public long TimeMargin = 0;
}

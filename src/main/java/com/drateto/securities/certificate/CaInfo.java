package com.drateto.securities.certificate;

import android.content.Context;

import com.drateto.securities.utility.FS_DB_Utility;

import java.io.Serializable;

/**
 * One certificate of a user (product id + user id) as the certificate store keeps it.
 */
public class CaInfo implements Serializable {

    public String pid = "";
    public String uid = "";
    public String ca_cn = "";
    public String ca_passwd = "";
    public String ca_expiration_date = "";
    public String ca_serial = "";
    public byte[] ca_private_key;
    public String ca_csr = "";
    public String ca_rsa_key = "";
    public String ca_cert = "";
    public String ca_ou = "";
    public byte[] ca_pfx;
    public String ca_type = "";
    public String ca_status = "";

    /** empties every field */
    public void init() {
        pid = "";
        uid = "";
        ca_cn = "";
        ca_passwd = "";
        ca_expiration_date = "";
        ca_serial = "";
        ca_private_key = null;
        ca_csr = "";
        ca_rsa_key = "";
        ca_cert = "";
        ca_ou = "";
        ca_pfx = null;
        ca_type = "";
        ca_status = "";
    }

    /** the stored certificate of the user (empty fields when there is none) */
    public static CaInfo createInstance(Context context, String pid, String uid) {
        CaInfo info = new CaInfo();
        info.pid = pid;
        info.uid = uid;
        info.ca_cn = nz(FS_DB_Utility.getCN(context, pid, uid));
        info.ca_passwd = nz(FS_DB_Utility.getPassword(context, pid, uid));
        info.ca_expiration_date = nz(FS_DB_Utility.getExpirationDate(context, pid, uid));
        info.ca_serial = nz(FS_DB_Utility.getSerial(context, pid, uid));
        info.ca_private_key = FS_DB_Utility.getPrivateKey(context, pid, uid);
        info.ca_csr = nz(FS_DB_Utility.getCSR(context, pid, uid));
        info.ca_rsa_key = nz(FS_DB_Utility.getRSAKey(context, pid, uid));
        info.ca_cert = nz(FS_DB_Utility.getFSCert(context, pid, uid));
        info.ca_ou = nz(FS_DB_Utility.getFSOU(context, pid, uid));
        info.ca_pfx = FS_DB_Utility.getPFX(context, pid, uid);
        info.ca_type = nz(FS_DB_Utility.getCATYPE(context, pid, uid));
        info.ca_status = nz(FS_DB_Utility.getSTATUS(context, pid, uid));
        return info;
    }

    /** as above; a new certificate record gets the given type */
    public static CaInfo createInstance(Context context, String pid, String uid, String type) {
        CaInfo info = createInstance(context, pid, uid);
        if (info.ca_type.length() == 0) {
            info.ca_type = type;
        }
        return info;
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }
}

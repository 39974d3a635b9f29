package com.drateto.securities.utility;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drateto.finance.sqlite.table.FSCATable;
import com.drateto.securities.certificate.CaInfo;
import com.drateto.securities.object.ACCInfo;

/**
 * Certificates of the FSCA table (key, CSR, certificate, PFX, status), by product id and user id.
 * Values of a user without a record are null ("" for the texts callers compare).
 */
public class FS_DB_Utility {

    private interface Column<T> {
        T read(FSCATable table, Cursor cursor);
    }

    private static <T> T read(Context context, String pid, String uid, Column<T> column) {
        SecuritiesDatabase db = SecuritiesDatabase.get(context);
        SQLiteDatabase sql = db.getReadableDatabase();
        Cursor cursor = db.fscaTable.query(sql, pid, uid);
        if (cursor == null) {
            sql.close();
            return null;
        }
        try {
            return column.read(db.fscaTable, cursor);
        } catch (Exception e) {
            return null;
        } finally {
            cursor.close();
            sql.close();
        }
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    public static String getCN(Context context, String pid, String uid) {
        return text(read(context, pid, uid, FSCATable::getColumn_CA_CN));
    }

    public static String getPassword(Context context, String pid, String uid) {
        return text(read(context, pid, uid, FSCATable::getColumn_CA_Password));
    }

    public static String getExpirationDate(Context context, String pid, String uid) {
        return text(read(context, pid, uid, FSCATable::getColumn_CA_ExpirationDate));
    }

    public static String getSerial(Context context, String pid, String uid) {
        return text(read(context, pid, uid, FSCATable::getColumn_CA_Serial));
    }

    public static byte[] getPrivateKey(Context context, String pid, String uid) {
        return read(context, pid, uid, FSCATable::getColumn_CA_PrivateKey);
    }

    public static String getCSR(Context context, String pid, String uid) {
        return text(read(context, pid, uid, FSCATable::getColumn_CA_CSR));
    }

    public static String getRSAKey(Context context, String pid, String uid) {
        return text(read(context, pid, uid, FSCATable::getColumn_CA_RSA_KEY));
    }

    public static String getFSCert(Context context, String pid, String uid) {
        return text(read(context, pid, uid, FSCATable::getColumn_CA_CERT));
    }

    public static String getFSOU(Context context, String pid, String uid) {
        return text(read(context, pid, uid, FSCATable::getColumn_CA_OU));
    }

    public static byte[] getPFX(Context context, String pid, String uid) {
        return read(context, pid, uid, FSCATable::getColumn_CA_PFX);
    }

    public static String getCATYPE(Context context, String pid, String uid) {
        return text(read(context, pid, uid, FSCATable::getColumn_CA_TYPE));
    }

    public static String getSTATUS(Context context, String pid, String uid) {
        return text(read(context, pid, uid, FSCATable::getColumn_CA_STATUS));
    }

    public static String getFSCAStartDate(Context context, String pid, String uid) {
        return text(read(context, pid, uid, FSCATable::getColumnCaSDate));
    }

    /** the user has a certificate with a serial number */
    public static boolean checkCertSerialExit(Context context, String pid, String uid) {
        return getSerial(context, pid, uid).length() > 0;
    }

    public static boolean saveFSCA(Context context, CaInfo info) {
        return SecuritiesDatabase.get(context).fscaTable.insert(info.pid, info.uid, info.ca_cn, info.ca_passwd,
                info.ca_expiration_date, info.ca_serial, info.ca_private_key, info.ca_csr, info.ca_rsa_key,
                info.ca_cert, info.ca_ou, info.ca_pfx, info.ca_type, info.ca_status);
    }

    /** drops the request (CSR) of a certificate that has been issued */
    public static boolean DelCSR(Context context, String pid, String uid) {
        return SecuritiesDatabase.get(context).fscaTable.DelCSR(pid, uid);
    }

    /** the renewal message of the user's certificate type ("<type>_NEED_RENEW") */
    public static String GetUpdateMsg(Context context, String pid, String uid) {
        String type = getCATYPE(context, pid, uid);
        return ACCInfo.getMessage(type + "_NEED_RENEW");
    }

    /** serial number of a certificate still in the old (CA) table */
    public static String getOldSerial(Context context, String pid, String uid) {
        String serial = DB_Utility.getCertSerial(context, pid, uid);
        return serial == null ? "" : serial;
    }

    /** moves the certificate of the old table into this one, marked "Old CA" */
    public static boolean OldDataToNewDB(Context context, String pid, String uid) {
        CaInfo info = new CaInfo();
        info.pid = pid;
        info.uid = uid;
        info.ca_cn = DB_Utility.getCN(context, pid, uid);
        info.ca_passwd = DB_Utility.getPassword(context, pid, uid);
        info.ca_expiration_date = DB_Utility.getExpirationDate(context, pid, uid);
        info.ca_serial = DB_Utility.getCertSerial(context, pid, uid);
        info.ca_private_key = DB_Utility.getPrivateKey(context, pid, uid);
        info.ca_type = DB_Utility.getCATYPE(context, pid, uid);
        info.ca_status = "Old CA";
        if (!saveFSCA(context, info)) {
            return false;
        }
        DB_Utility.delSQLFile(context, pid, uid);
        return true;
    }

    /** records in ACCInfo whether the user's certificate is an old (moved) one */
    public static void setOldGCCAbyID(Context context, String pid, String uid) {
        ACCInfo.getInstance().setOldGCCA("Old CA".equals(getSTATUS(context, pid, uid)));
    }
}

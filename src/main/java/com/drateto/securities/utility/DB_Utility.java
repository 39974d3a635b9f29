package com.drateto.securities.utility;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.drateto.finance.sqlite.DratetoDatabase;
import com.drateto.finance.sqlite.SQLiteHelperFactory;
import com.drateto.finance.sqlite.table.CATable;
import com.drateto.finance.sqlite.util.CryptUtil;
import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.finance.sqlite.util.PhoneDatabaseUtil;
import com.drateto.securities.object.ACCInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stored data of the trade side: byte preferences by key, serialised objects, and the
 * certificates of the CA table (by product id and user id) with their expiry checks.
 */
public class DB_Utility {

    /** days before expiry from which a certificate is offered for renewal */
    public static final int RENEW_DAYS = 30;

    /* ---------------- preferences ---------------- */

    public static byte[] getPreference(Context context, String key) {
        return PhoneDatabaseUtil.getPreference(context, key);
    }

    public static boolean setPreference(Context context, String key, byte[] value) {
        return PhoneDatabaseUtil.setPreference(context, key, value);
    }

    public static void deletePreference(Context context, String key) {
        DratetoDatabase db = (DratetoDatabase) SQLiteHelperFactory.getSQLiteHelper(context,
                SQLiteHelperFactory.Database.DratetoDatabase);
        db.getMapTable().open();
        db.getMapTable().deleteValue(CryptUtil.encString(key));
    }

    /** the user chose not to be asked for the trade password ("<prodID><id>_TPWDHIDE" = "1") */
    public static boolean checkTradePwDialogHide(Context context, String id) {
        byte[] data = getPreference(context, ACCInfo.getInstance().getTPProdID() + id + "_TPWDHIDE");
        return data != null && "1".equals(IOUtility.readString(data));
    }

    /* ---------------- serialised objects ---------------- */

    public static byte[] getBytes(Object object) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        oos.writeObject(object);
        oos.close();
        return bos.toByteArray();
    }

    public static Object getObject(byte[] data) throws IOException, ClassNotFoundException {
        if (data == null || data.length == 0) {
            return null;
        }
        try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data))) {
            return ois.readObject();
        }
    }

    /* ---------------- certificates (CA table) ---------------- */

    private interface Column<T> {
        T read(CATable table, Cursor cursor);
    }

    private static <T> T read(Context context, String pid, String uid, Column<T> column) {
        SecuritiesDatabase db = SecuritiesDatabase.get(context);
        SQLiteDatabase sql = db.getReadableDatabase();
        Cursor cursor = db.caTable.query(sql, pid, uid);
        if (cursor == null) {
            sql.close();
            return null;
        }
        try {
            return column.read(db.caTable, cursor);
        } catch (Exception e) {
            return null;
        } finally {
            cursor.close();
            sql.close();
        }
    }

    public static String getCertSerial(Context context, String pid, String uid) {
        return read(context, pid, uid, CATable::getColumn_Serial);
    }

    public static String getCN(Context context, String pid, String uid) {
        return read(context, pid, uid, CATable::getColumn_CN);
    }

    public static String getExpirationDate(Context context, String pid, String uid) {
        return read(context, pid, uid, CATable::getColumn_ExpirationDate);
    }

    public static String getPassword(Context context, String pid, String uid) {
        return read(context, pid, uid, CATable::getColumn_Password);
    }

    public static String getCATYPE(Context context, String pid, String uid) {
        return read(context, pid, uid, CATable::getColumn_Type);
    }

    public static byte[] getPrivateKey(Context context, String pid, String uid) {
        return read(context, pid, uid, CATable::getColumn_PrivateKey);
    }

    /** the user's certificate (its private key data) as Base64 text, "" without one */
    public static String GetCERT(Context context, String pid, String uid) {
        byte[] key = getPrivateKey(context, pid, uid);
        return key == null ? "" : new Base64().encode(key);
    }

    /** stores (or replaces) the user's certificate in the CA table */
    public static boolean saveCert(Context context, String pid, String uid, String cn, String password,
                                   String expirationDate, String serial, byte[] keySet, String type) {
        return SecuritiesDatabase.get(context).caTable.insert(pid, uid, cn, password, expirationDate, serial, keySet,
                type);
    }

    public static boolean checkCertSerialExit(Context context, String pid, String uid) {
        return !TextUtils.isEmpty(getCertSerial(context, pid, uid));
    }

    public static void delSQLFile(Context context, String pid, String uid) {
        SecuritiesDatabase.get(context).caTable.delete(pid, uid);
    }

    public static boolean changePassword(Context context, String pid, String uid, byte[] privateKey, String password) {
        return SecuritiesDatabase.get(context).caTable.updatePwd(pid, uid, privateKey, password);
    }

    /** start of validity: one year before the expiry date */
    public static String getTWCAStartDate(Context context, String pid, String uid) {
        Date end = parseDate(getExpirationDate(context, pid, uid));
        if (end == null) {
            return "";
        }
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTime(end);
        c.add(java.util.Calendar.YEAR, -1);
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(c.getTime());
    }

    public static String getFSCAStartDate(Context context, String pid, String uid) {
        return FS_DB_Utility.getFSCAStartDate(context, pid, uid);
    }

    /** the expiry date's first 8 digits as yyyyMMdd, or null */
    static Date parseDate(String text) {
        if (text == null) {
            return null;
        }
        String digits = text.replaceAll("[^0-9]", "");
        if (digits.length() < 8) {
            return null;
        }
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd", Locale.US);
            f.setLenient(false);
            return f.parse(digits.substring(0, 8));
        } catch (ParseException e) {
            return null;
        }
    }

    /** the user's certificate has expired (or its expiry date is not a date); with no date there is no certificate to expire */
    public static boolean CheckCAOverTime(Context context, String pid, String uid) {
        String date = getExpirationDate(context, pid, uid);
        if (TextUtils.isEmpty(date)) {
            return false;
        }
        Date end = parseDate(date);
        if (end == null) {
            return true;
        }
        // valid through the whole expiry day
        return System.currentTimeMillis() >= end.getTime() + 24L * 60 * 60 * 1000;
    }

    /**
     * The certificate expires within RENEW_DAYS of the server time (phone time plus margin in ms)
     * and should be renewed.
     */
    public static boolean CheckCAExpire(Context context, String pid, String uid, long margin) {
        Date end = parseDate(getExpirationDate(context, pid, uid));
        if (end == null) {
            return false;
        }
        long now = System.currentTimeMillis() + margin;
        return end.getTime() - now <= RENEW_DAYS * 24L * 60 * 60 * 1000;
    }

    /** the renewal message key, with [0] the expiry date */
    public static String GetUpdateMsg(Context context, String pid, String uid, String key) {
        String date = getExpirationDate(context, pid, uid);
        return ACCInfo.getMessage(key, date == null ? "" : date);
    }
}

package com.drateto.securities.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.text.method.KeyListener;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.finance.sqlite.util.PhoneDatabaseUtil;
import com.drateto.securities.impl.OptionDataAdapterV2;
import com.drateto.securities.model.OptionDataAdapter;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.StrategyInfo;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.variable.utility.UICalculator;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

/**
 * Helpers of the trade side: phone time with the server's time margin, stored login data, masked
 * IDs, decimal arithmetic of prices, the ID number check, and the building of order texts
 * (raw data for signing, "[KEY]" variables of TP commands).
 */
public class TPUtil {

    /* ---------------- time ---------------- */

    /** phone time corrected by the server's time margin (ms), "yyyyMMddHHmmss" */
    public static String getPhoneDateTime(long margin) {
        return getPhoneDateTime(margin, false);
    }

    /** as above; withMillis adds milliseconds ("yyyyMMddHHmmssSSS") */
    public static String getPhoneDateTime(long margin, boolean withMillis) {
        SimpleDateFormat format = new SimpleDateFormat(withMillis ? "yyyyMMddHHmmssSSS" : "yyyyMMddHHmmss", Locale.US);
        return format.format(new Date(System.currentTimeMillis() + margin));
    }

    /** the date (yyyyMMdd) of the server time (phone time plus the margin in ms) */
    public static String getDate(long margin) {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(System.currentTimeMillis() + margin));
    }

    /**
     * Loads the first-login time saved for the user (file "<prodID>_<id>_FTIME") into ACCInfo.
     */
    public static void checkFTIME(Context context, String id) {
        String name = ACCInfo.getInstance().getTPProdID() + "_" + id + "_FTIME";
        byte[] data = IOUtility.loadFile(context, name, true);
        ACCInfo.getInstance().setFTIME(data == null ? "" : IOUtility.readString(data));
    }

    /* ---------------- stored data ---------------- */

    /** the key under which a value of a user is stored: "<prodID>_<name>_<id>" */
    public static String getSQLiteKey(String name, String id) {
        return ACCInfo.getInstance().getTPProdID() + "_" + name + "_" + id;
    }

    public static byte[] loadDataFromSQLlite(Context context, String key) {
        return PhoneDatabaseUtil.getPreference(context, key);
    }

    public static boolean saveDataToSQLlite(Context context, String key, byte[] value) {
        return PhoneDatabaseUtil.saveDataToSQLlite(context, key, value);
    }

    /** stores the users of a multi-account login under "<prodID><id>" */
    public static boolean saveAccountListToSQLlite(Context context, String prodID, String id, UserInfo[] users) {
        byte[] data;
        try {
            data = DB_Utility.getBytes(users);
        } catch (java.io.IOException e) {
            return false;
        }
        return PhoneDatabaseUtil.setPreference(context, "ACCOUNTLIST_" + prodID + id, data);
    }

    public static UserInfo[] loadAccountListFromSQLlite(Context context, String key) {
        byte[] data = PhoneDatabaseUtil.getPreference(context, "ACCOUNTLIST_" + key);
        if (data == null) {
            return null;
        }
        try {
            Object o = DB_Utility.getObject(data);
            return o instanceof UserInfo[] ? (UserInfo[]) o : null;
        } catch (java.io.IOException | ClassNotFoundException e) {
            return null;
        }
    }

    /** the saved users' accounts carry their user's ID (the main ID for accounts without one) */
    public static void updateSubUserId(Context context, UserInfo[] users, String mainId) {
        if (users == null) {
            return;
        }
        for (UserInfo user : users) {
            if (user == null) {
                continue;
            }
            if (TextUtils.isEmpty(user.getID())) {
                user.setID(mainId);
            }
            for (UserDetailInfo detail : user.getAllAccountList()) {
                if (TextUtils.isEmpty(detail.getID())) {
                    detail.setID(user.getID());
                }
            }
        }
    }

    /* ---------------- shown texts ---------------- */

    /** an ID with its middle hidden: "A12****789" */
    public static String getShowUID(String id) {
        if (TextUtils.isEmpty(id) || id.length() < 7) {
            return id;
        }
        StringBuilder sb = new StringBuilder(id.substring(0, 3));
        for (int i = 3; i < id.length() - 3; i++) {
            sb.append('*');
        }
        return sb.append(id.substring(id.length() - 3)).toString();
    }

    /** a personal ID with digits 4-7 hidden: "A12****789" */
    public static String getShowPersonalUID(String id) {
        if (TextUtils.isEmpty(id) || id.length() < 8) {
            return id;
        }
        return id.substring(0, 3) + "****" + id.substring(7);
    }

    public static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    public static String trimLeft(String s, char c) {
        if (s == null) {
            return "";
        }
        int i = 0;
        while (i < s.length() && s.charAt(i) == c) {
            i++;
        }
        return s.substring(i);
    }

    /** "12.500" -> "12.5", "12.0" -> "12" */
    public static String removeTailZero(String s) {
        if (TextUtils.isEmpty(s) || !s.contains(".")) {
            return s;
        }
        s = s.replaceAll("0+$", "");
        return s.endsWith(".") ? s.substring(0, s.length() - 1) : s;
    }

    /* ---------------- prices ---------------- */

    public static String Math_Add(String a, String b) {
        return new BigDecimal(a.trim()).add(new BigDecimal(b.trim())).toPlainString();
    }

    public static String Math_Sub(String a, String b) {
        return new BigDecimal(a.trim()).subtract(new BigDecimal(b.trim())).toPlainString();
    }

    /** a - b with the given number of decimals */
    public static String Math_Sub(int digits, String a, String b) {
        BigDecimal r = new BigDecimal(a.trim()).subtract(new BigDecimal(b.trim()));
        return r.setScale(Math.max(digits, 0), RoundingMode.HALF_UP).toPlainString();
    }

    /** warrants (type codes starting with "W" or "warrant" markers "5"/"6" of the quote) */
    public static boolean checkWarrantProduct(String type) {
        if (type == null) {
            return false;
        }
        return type.startsWith("W") || type.equals("5") || type.equals("6");
    }

    /* ---------------- checks ---------------- */

    /** Taiwan national ID number check (letter + 9 digits, weighted checksum) */
    public static boolean IDCheck(String id) {
        if (id == null || !id.matches("^[A-Z][12]\\d{8}$")) {
            return false;
        }
        String letters = "ABCDEFGHJKLMNPQRSTUVXYWZIO";
        int code = letters.indexOf(id.charAt(0)) + 10;
        int sum = code / 10 + (code % 10) * 9;
        for (int i = 1; i < 9; i++) {
            sum += (id.charAt(i) - '0') * (9 - i);
        }
        sum += id.charAt(9) - '0';
        return sum % 10 == 0;
    }

    /** password rule: 6 to 12 letters and digits, with at least one of each */
    public static boolean checkpw_rule(String pw) {
        return pw != null && pw.matches("^(?=.*[0-9])(?=.*[A-Za-z])[A-Za-z0-9]{6,12}$");
    }

    /** the reply's check code is the one the server handed out */
    public static boolean checkCode(TPTelegramData data) {
        return data == null || data.isCheckCodeSuccess();
    }

    public static void ShowCheckCodeErrorDialog(Context context) {
        if (context == null) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(ACCInfo.getMessage("MSG_NOTIFICATION"))
                .setMessage(ACCInfo.getMessage("CHECK_CODE_ERROR"))
                .setPositiveButton(ACCInfo.getMessage("OK"), null)
                .show();
    }

    /** check code of a web request: MD5 of account + ID + time */
    public static String getchkcode(String account, String id, String time) {
        return new MD5().getMD5ofStr(account + id + time);
    }

    public static boolean isRooted() {
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk",
                "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su"};
        for (String p : paths) {
            if (new File(p).exists()) {
                return true;
            }
        }
        String tags = Build.TAGS;
        return tags != null && tags.contains("test-keys");
    }

    public static boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu")
                || Build.PRODUCT.contains("sdk");
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /* ---------------- views ---------------- */

    public static KeyListener getNumberKeyListen() {
        return DigitsKeyListener.getInstance("0123456789");
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null && imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static float getRatioWidth(Context context, int value) {
        return UICalculator.getRatioWidth(context, value);
    }

    public static float getTextWidth(String text, float textSize) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        return paint.measureText(text);
    }

    /** an image of the app's assets (e.g. the login page icons) */
    public static Drawable getIcon(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            return Drawable.createFromStream(in, fileName);
        } catch (Exception e) {
            return null;
        }
    }

    public static void openWebPage(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /* ---------------- files ---------------- */

    public static String getExternalStorageDirectory() {
        return Environment.getExternalStorageDirectory().getPath() + "/";
    }

    /** the file name of a URL (its last path part); fallback when the URL has none */
    public static String getFileNameFromUrl(String url, String fallback) {
        if (TextUtils.isEmpty(url)) {
            return fallback;
        }
        String path = Uri.parse(url).getLastPathSegment();
        return TextUtils.isEmpty(path) ? fallback : path;
    }

    /** folder of the option contract files on the TP file server */
    public static String getOptFileFolderName() {
        return "OPT";
    }

    /** the weekly-contract file (productOPT + version) carries each month's expiry date and call/put codes */
    public static OptionDataAdapter createOptionDataAdapter(Context context, String data) {
        if (com.drateto.securities.object.Properties.getInstance().supportStkOptionWeeklyContract) {
            return new com.drateto.securities.impl.OptionDataAdapterV4(context, data);
        }
        return new OptionDataAdapterV2(context, data);
    }

    /* ---------------- strategies (option combinations) ---------------- */

    /** lines "TYPE=name,..." of the strategy file */
    public static void setupStrategy(String[] lines, StrategyInfo info) {
        info.setupStrategy(lines);
    }

    public static void setupStrategyDetail(String[] lines, StrategyInfo info) {
        info.setupStrategyDetail(lines);
    }

    /* ---------------- order texts ---------------- */

    /**
     * The values of the fields a raw-data template names (see TPParameters): user and phone fields
     * from the arguments, order fields from the TradeInfo getter of the same name (STOCKID ->
     * getStockID is looked up case-insensitively).
     */
    public static Hashtable<String, String> setupRAWDATA(Context context, Hashtable<String, String> template,
                                                         TradeInfo tradeInfo, UserInfo userInfo, String prodID,
                                                         String gProdID, String sn, String userAgent, String imei,
                                                         long margin) {
        Hashtable<String, String> table = new Hashtable<>();
        if (template == null) {
            return table;
        }
        UserDetailInfo account = null;
        if (userInfo != null) {
            account = userInfo.getCurrentAccount(userInfo.currentType);
        }
        for (String name : template.keySet()) {
            String value = null;
            switch (name) {
                case "ID":
                    value = userInfo == null ? "" : userInfo.getID();
                    break;
                case "BID":
                    value = account == null ? (userInfo == null ? "" : userInfo.getLoginBID()) : account.getBID();
                    break;
                case "AC":
                    value = account == null ? (userInfo == null ? "" : userInfo.getLoginAC()) : account.getAC();
                    break;
                case "PID":
                    value = prodID;
                    break;
                case "GPID":
                    value = gProdID;
                    break;
                case "SN":
                    value = sn;
                    break;
                case "UA":
                    value = userAgent;
                    break;
                case "IMEI":
                    value = imei;
                    break;
                case "TIME":
                    value = getPhoneDateTime(margin, true);
                    break;
                default:
                    value = tradeInfoValue(tradeInfo, name);
                    break;
            }
            table.put(name, value == null ? "" : value);
        }
        return table;
    }

    private static String tradeInfoValue(TradeInfo tradeInfo, String name) {
        if (tradeInfo == null) {
            return "";
        }
        for (Method m : TradeInfo.class.getMethods()) {
            if (m.getParameterTypes().length == 0 && m.getName().equalsIgnoreCase("get" + name)) {
                try {
                    Object v = m.invoke(tradeInfo);
                    return v == null ? "" : String.valueOf(v);
                } catch (Exception e) {
                    return "";
                }
            }
        }
        return "";
    }

    /**
     * Fills the "[KEY]" variables of a TP command: [TIME] server time, [VER] version, [IMEI],
     * [PID], then the row's values, then the order extras.
     */
    public static String replaceTelegramCmdValue(Context context, String command, Map<String, String> row,
                                                 String version, String imei, long margin) {
        return replaceTelegramCmdValue(context, command, row, version, imei, margin, null);
    }

    public static String replaceTelegramCmdValue(Context context, String command, Map<String, String> row,
                                                 String version, String imei, long margin,
                                                 Map<String, String> orderExtra) {
        if (command == null) {
            return null;
        }
        Map<String, String> values = new HashMap<>();
        values.put("TIME", getPhoneDateTime(margin));
        values.put("VER", version == null ? "" : version);
        values.put("IMEI", imei == null ? "" : imei);
        values.put("PID", ACCInfo.getInstance().getTPProdID());
        if (row != null) {
            values.putAll(row);
        }
        if (orderExtra != null) {
            values.putAll(orderExtra);
        }
        String result = command;
        for (Map.Entry<String, String> e : values.entrySet()) {
            result = result.replace("[" + e.getKey() + "]", e.getValue() == null ? "" : e.getValue());
        }
        return result;
    }

    /** the function string of a page link "$FUNC:code,param" with the user's ID appended */
    public static String ParseFuncStr(String url, UserInfo userInfo) {
        if (url == null) {
            return "";
        }
        String func = url;
        int colon = func.indexOf(':');
        if (func.startsWith("$") && colon > 0) {
            func = func.substring(colon + 1);
        }
        if (userInfo != null) {
            func = func.replace("[ID]", userInfo.getID());
        }
        return func;
    }
}

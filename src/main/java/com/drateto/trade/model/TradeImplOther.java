/*
 * Bridges shared trading code to this app. A host Activity given at construction serves every call
 * that needs one, and most overrides forward either to that Activity (cast to ITradeDrateto or
 * IFunction) or to static helpers and singletons such as Properties, ACCInfo, CryptUtil and the
 * loggers. Overloads that take an Activity ignore it and use the stored one. The largest path,
 * downloadTPTemplate, asks the TP server for a listing file and checks each entry with isUpdate
 * against a version kept in shared preferences. It then requests changed entries, writes them with
 * writeFile, and unpacks zip or keyed archives on background threads before recording the new
 * version.
 */
package com.drateto.trade.model;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;

import com.bumptech.glide.util.LruCache;
import com.drateto.finance.sqlite.util.CryptUtil;
import com.drateto.jni.RunMain;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramData;
import com.drateto.securities.R;
import com.drateto.securities.accounts.AccountsImageHelper;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.GlideUtility;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.utility.TradeHelper;
import com.drateto.security.Certs;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.trade.account.ActiveBackNew;
import com.drateto.trade.account.TendyHelper;
import com.drateto.trade.setup.BiometricUtility;
import com.drateto.trade.setup.FingerprintUtility;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.trade.BaseImplOther;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.ToastUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Implementation of BaseImplOther bound to one host Activity; it holds no other state, and shared
 * values live in the singletons and static fields it touches.
 */
public class TradeImplOther extends BaseImplOther {

    /**
     * Host activity used by every method here; several casts assume it implements ITradeDrateto,
     * and receiverThirdpartyData assumes IFunction.
     */
    private Activity activity;

    public TradeImplOther(Activity activity) {
        this.activity = activity;
    }


    // 取得完整的TP檔案資訊
    private TPTelegramData getFileData(TelegramData data){
        // new 一個存放收到的TP檔案類別
        TPTelegramData tpData = new TPTelegramData();

        // 開始取得TP檔案資訊
        tpData.fileName = CommonUtility.readString(data.content, 0, 21);
        // The header is fixed-width: 21 bytes of file name at offset 0, then 15 bytes of version
        // at offset 21; bytes 36 to 40 are never read, and the payload starts at 41.
        tpData.version = CommonUtility.readBytes(data.content, 21, 15);
        // Payload length is whatever follows the 41-byte header, so a 141-byte message gives
        // fileSize 100; a message shorter than 41 bytes gives a negative size.
        tpData.fileSize = data.content.length - 41;

        // 如果此TP檔有內容資訊，取出完整內容
        if(tpData.fileSize > 0) {
            // Only read when the payload is non-empty, so for a zero or negative size the data
            // field is left as the constructor set it.
            tpData.data = CommonUtility.readBytes(data.content, 41, tpData.fileSize);
        }

        // 回傳TP檔案資訊
        return tpData;
    }

    // 判斷是否需要更新
    private boolean isUpdate(Boolean isDate, String[] fileInfo) {
        // The last applied version is stored per file under "DATE_" plus the file name in
        // fileInfo[2], and fileInfo[0] carries the new version; an absent entry reads as empty.
        String preVersion = TradeUtility.getSharedPreferences(activity).getString("DATE_" + fileInfo[2], "");

        // Date mode compares fileInfo[0] and the stored value as yyyyMMddHHmmss timestamps; the
        // other mode treats them as opaque strings.
        if (isDate) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            try {
                Date d1 = sdf.parse(fileInfo[0]);
                // With nothing stored yet, a fixed early fallback timestamp is compared instead,
                // so any parsable new value later than it is reported as an update.
                if (preVersion == null || preVersion.isEmpty()) {
                    preVersion = "19700101000000";
                }
                Date d2 = sdf.parse(preVersion);
                // Strictly later only: an equal timestamp means the file is current, so re-sending
                // the same listing does not download again.
                if (d1.compareTo(d2) > 0) {
                    Logger.debug("isUpdate==> 新:" + d1 + "；舊:" + d2 + "更新");
                    return true;
                } else {
                    Logger.debug("isUpdate==> 新:" + d1 + "；舊:" + d2 + "不更新");
                    return false;
                }
            } catch (ParseException e) {
                // An unparsable new or stored value never triggers a download in date mode.
                Logger.debug("isUpdate==> 時間錯誤不更新" + e);
                return false;
            }
        } else {
            // Any difference counts as an update, including an older value or an empty stored
            // value, so a file seen for the first time is always fetched in this mode.
            return !fileInfo[0].equals(preVersion);
        }
    }

    // 寫入檔案
    private void writeFile(byte[] values, String path) throws IOException {
        // Creates or truncates the file at path; failures propagate as IOException to the caller's
        // catch, which shows the failure toast.
        FileOutputStream fileOut = new FileOutputStream(path);
        try {
            fileOut.write(values);
        } finally {
            // Closing in finally releases the stream even when write throws, and the write error
            // still reaches the caller.
            fileOut.close();
        }
    }

    @Override
    public boolean activeBackNewIsShowing(Object account) {
        // The account object arrives untyped; anything other than an ActiveBackNew is reported as
        // not showing.
        if(account instanceof ActiveBackNew){
            return ((ActiveBackNew)account).isShowing();
        }
        return false;
    }


    @Override
    public void activeBackNewMovePopupWindow(Object account, int x, int y, int width, int height) {
        // Non-ActiveBackNew objects are silently ignored.
        if(account instanceof ActiveBackNew){
            ((ActiveBackNew)account).movePopupWindow(x, y, width, height);
        }
    }


    @Override
    public boolean customOverrideUrlLoad(String url){
        if (url.startsWith("intent://")) {
            try {
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                if (intent != null) {
                    // Before launching, the parsed intent is limited to browsable activities, any
                    // explicit component and selector are cleared, and the four URI-grant flags
                    // are masked off, so the link cannot name a specific target or carry URI
                    // permissions.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    intent.setFlags(intent.getFlags()
                            & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                    PackageManager packageManager = activity.getPackageManager();
                    // With MATCH_DEFAULT_ONLY, only activities that accept implicit intents in the
                    // default category count as a match.
                    ResolveInfo info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    if (info != null) {
                        activity.startActivity(intent);
                    } else {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        try {
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    // True here means the link was consumed even if the fallback found no
                    // activity; false is returned only when parsing fails.
                    return true;
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            return false;
        }
        return ((ITradeDrateto)activity).customOverrideUrlLoad(url);
    }

    @Override
    public String decryptByAES(String value) {
        // Delegates to CryptUtil; encryptByAES uses the matching encrypt call.
        return CryptUtil.decryptString(value);
    }

    @Override
    public boolean enableAvgPriceLine() {
        // Read live from the Properties singleton on each call, so later changes to the flag are
        // seen immediately.
        return Properties.getInstance().enableAvgPriceLine;
    }


    @Override
    public boolean doIntentPage() {
        // Without an ITradeDrateto host, the call does nothing and reports false.
        if(activity instanceof ITradeDrateto) {
            return ((ITradeDrateto)activity).doIntentPage();
        }
        return false;
    }

    @Override
    public boolean doIntentPage(Activity activity) {
        // The argument is ignored; the activity given at construction is used.
        return doIntentPage();
    }


    @Override
    public void doMenuCache() {
        // If the cache already holds entries, the menu images are taken as loaded and no new load
        // starts.
        LruCache<String, Bitmap> memoryCache = AccountsImageHelper.createMemoryCache() ;
        if(memoryCache.getCurrentSize()>0) return;
        //用於取得config相關資訊
        java.util.Properties tempProperties = CommonUtility.getTradeIconProperties(activity);
        // File names come from the trade icon config and the tab preferences, and the
        // accounts-version flag selects the name mapping.
        ArrayList<String> imageFileNameList = AccountsImageHelper.getAccountsMapingFileNameByTabPreference(activity, tempProperties, CommonInfo.isUsingAccountsV2);

        GlideUtility glideUtility = new GlideUtility(activity);
        // The images are loaded asynchronously into the memory cache, so this method returns
        // before they are available.
        glideUtility.doAsyncTaskLoadImage(activity, memoryCache, imageFileNameList);
    }

    @Override
    public void doMenuCache(Activity activity) {
        doMenuCache();
    }


    @Override
    public boolean doSecuritiesAction(String eventCode, String key, Object value) {
        if(activity instanceof ITradeDrateto) {
            // The event is forwarded unchanged; the return value is whatever the host reports, or
            // false without an ITradeDrateto host.
            return ((ITradeDrateto)activity).doSecuritiesAction(eventCode, key, value);
        }
        return false;
    }

    @Override
    public boolean doSecuritiesAction(Activity activity, String eventCode, String key, Object value) {
        return doSecuritiesAction(eventCode, key, value);
    }


    @Override
    public String encryptByAES(String value) {
        return CryptUtil.encryptString(value);
    }

    @Override
    public Object getActiveBack() {
        if(activity instanceof ITradeDrateto) {
            // The host's getActiveBack receives the stored activity, not any activity passed to
            // the overload below.
            return ((ITradeDrateto)activity).getActiveBack(activity);
        }
        return null;
    }

    @Override
    public Object getActiveBack(Activity activity) {
        return getActiveBack();
    }

    @Override
    public Drawable getBackgroundDrawable(String key) {
        if(activity instanceof ITradeDrateto) {
            // Returns null when the host does not implement ITradeDrateto.
            return ((ITradeDrateto)activity).getBackgroundDrawable(key);
        }
        return null;
    }

    @Override
    public Drawable getBackgroundDrawable(Activity activity, String key) {
        return getBackgroundDrawable(key);
    }


    @Override
    public int getDebugMode() {
        // Reports the level last set through setDebug on the app Logger.
        return Logger.getMode();
    }


    @Override
    public int getMaxGroupNameLength() {
        // Unlike the other forwarders there is no instanceof check, so the host must implement
        // ITradeDrateto.
        return ((ITradeDrateto)activity).getMaxGroupNameLength(activity);
    }

    @Override
    public int getMaxGroupNameLength(Activity activity) {
        return getMaxGroupNameLength();
    }

    @Override
    public String getOptFileName(Context context, String name) {
        return TradeHelper.getOptionGetFileName(context, name);
    }

    @Override
    public String getPortalMode() {
        return ACCInfo.getInstance().getPortalMode();
    }

    @Override
    public Bitmap getActiveMessageGuideView(Activity activity) {
        // Decodes a fresh bitmap from resources on each call; nothing is cached here.
        return BitmapFactory.decodeResource(activity.getResources(), R.drawable.active_message_guide_view);
    }

    @Override
    public int[] getActiveMessageGuideViewList(Activity activity) {
        // The guide is two pages shown in this order.
        return new int[]{R.drawable.active_message_guide_view_1, R.drawable.active_message_guide_view_2};
    }

    @Override
    public byte[] getPreference(Context context, String key) {
        return DB_Utility.getPreference(context, key);
    }

    @Override
    public String getSecuritiesPropertiesMode() {
        // The mode and WVURL getters and setters below share fields on the Properties singleton,
        // so a set is visible to every later reader.
        return Properties.getInstance().webUrlMode;
    }

    @Override
    public String getSecuritiesPropertiesWVURL() {
        return Properties.getInstance().WVURL;
    }


    /**
     * 僅發送p下載更新檔，依據當時ACCInfo的資料來判斷
     * */
    public void downloadTPTemplate(Boolean isDate){
        // Captured so the nested callbacks and threads below refer to the same activity.
        final Activity tradeActivity = activity;

        // 取得 TP商品代號、檔案名稱的共通電文
        String strTP = FunctionTelegram.getInstance().getFile("FILES", "00000000000000", "COM", ".txt", ACCInfo.getInstance().getTPProdID());
        // Uses the "p" (TP_SERVER) channel with the product ID from ACCInfo at the time of the
        // call; each file request below repeats this.
        PublishTelegram.getInstance().send("p", "TP_SERVER",
                ACCInfo.getInstance().getTPProdID(),strTP , new ICallback() {
            @Override
            public void callback(TelegramData telegramData) {
                // The outer try turns any unexpected failure in handling the listing into a
                // generic failure toast.
                try {
                    // 電文資料為null判斷
                    if (telegramData.content != null) {
                        // 解析TP檔案目錄資訊
                        TPTelegramData tpData = getFileData(telegramData);


                        // 如果此TP檔有內容資訊
                        if(tpData.fileSize > 0 ) {
                            // 取得 Resource Folder Version Info
                            String strInfo = CommonUtility.readString(tpData.data);

                            // 取得SharedPreferences
                            TradeUtility.getSharedPreferences(tradeActivity);

                            // 取得目錄列表
                            String[] infos = strInfo.split("\r\n");
                            try {
                                // For example, a first line of "@2" gives count 2, so infos[1] and
                                // infos[2] are read; a missing line or a non-numeric count throws
                                // and ends the loop in the catch below, after any requests already
                                // sent.
                                int count = Integer.valueOf(infos[0].replace("@", ""));

                                // Each entry is checked and requested separately, so several
                                // downloads can be in flight at once and finish in any order.
                                for (int i = 0; i < count; i++) {
                                    // 取得檔案資訊
                                    String[] fields = infos[i + 1].split(";");

                                    // 判斷是否需要更新
                                    if (fields.length > 2
                                            && isUpdate(isDate, fields)){
                                        // 下載zip
                                        if (fields.length>2) {
                                            // 下載Zip檔
                                            String strDownload = FunctionTelegram.getInstance().getFile(fields[2], "00000000000000", "COM", "", ACCInfo.getInstance().getTPProdID());
                                            // Run PublishTelegram "send" Function TP file down load event
                                            PublishTelegram.getInstance().send("p", "TP_SERVER", ACCInfo.getInstance().getTPProdID(), strDownload, new ICallback() {
                                                @Override
                                                public void callback(TelegramData dataD) {
                                                    // An empty reply for a single file is dropped
                                                    // without a message, and its stored version is left
                                                    // alone, so it is requested again next time.
                                                    if (dataD.content == null) {
                                                        return;
                                                    }
                                                    // 解析TP檔案目錄資訊
                                                    final TPTelegramData tpData = getFileData(dataD);

                                                    //如果此TP檔有內容資訊
                                                    if(tpData.fileSize > 0) {
                                                        try {
                                                            // 設定檔案存放路徑
                                                            String filePath = tradeActivity.getFilesDir().getPath() + "/" + tpData.fileName;
                                                            // 將取得的TP檔案實體儲存
                                                            writeFile(tpData.data, filePath);

                                                            // 讓儲存的檔案解壓縮
                                                            final String savedPath = filePath;
                                                            // Extraction runs on a new thread so the callback
                                                            // returns at once.
                                                            if (savedPath.endsWith(".zip")) {
                                                                new Thread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        try {
                                                                            // 儲存的檔案解壓縮
                                                                            CommonUtility.unzip(savedPath, tradeActivity.getFilesDir().getPath() + "/");

                                                                            // 刪除儲存的檔案
                                                                            File zipFile = new File(savedPath);
                                                                            // The archive is deleted only after a successful
                                                                            // unzip; if unzip throws, the archive stays on disk
                                                                            // and the version is not recorded.
                                                                            zipFile.delete();

                                                                            // 將新版本信息存入SharedPreferences
                                                                            TradeUtility.getSharedPreferences(activity).putString("DATE_" + fields[2], fields[0]);

                                                                            // 如果是下載到對帳單 要更新對帳單
                                                                            if (savedPath.contains("billreport")) {
                                                                                // A refreshed bill report archive also rebuilds the
                                                                                // active message web view so it shows the new
                                                                                // content.
                                                                                TradeImpl.account.initActiveMessageWebView(activity);
                                                                            }
                                                                        }catch (Exception e){
                                                                            // The message names the listing's file name without
                                                                            // its extension.
                                                                            ToastUtility.showMessage(tradeActivity, "TP檔案："+fields[2].substring(0, fields[2].indexOf("."))+" 下載處理失敗！");
                                                                            e.printStackTrace();
                                                                        }
                                                                    }
                                                                }).start();
                                                            }
                                                            // 加密壓縮檔，以金鑰解壓至同名資料夾
                                                            else if (savedPath.endsWith(".zp")) {
                                                                new Thread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        try {
                                                                            // The folder name is the saved name minus its last
                                                                            // three characters, for example "abc.zp" extracts
                                                                            // into "abc/".
                                                                            String unzipPath = tpData.fileName.substring(0, tpData.fileName.length()-3);
                                                                            // Unlike the .zip branch, this archive is opened
                                                                            // with the key from RunMain.getKY(2).
                                                                            CommonUtility.unzip(savedPath, tradeActivity.getFilesDir().getPath() + "/" + unzipPath + "/" , RunMain.getKY(2));

                                                                            // 刪除儲存的檔案
                                                                            File zipFile = new File(savedPath);
                                                                            zipFile.delete();

                                                                            // 將新版本信息存入SharedPreferences
                                                                            TradeUtility.getSharedPreferences(activity).putString("DATE_" + fields[2], fields[0]);

                                                                        }catch (Exception e){
                                                                            ToastUtility.showMessage(tradeActivity, "TP檔案："+fields[2].substring(0, fields[2].indexOf("."))+" 下載處理失敗！");
                                                                            e.printStackTrace();
                                                                        }
                                                                        // Runs after the try, so the certificate build
                                                                        // happens whether or not extraction succeeded.
                                                                        Certs.build(tradeActivity);
                                                                    }
                                                                }).start();
                                                            }
                                                        } catch (Exception e) {
                                                            // Reached when writing the file fails; nothing is
                                                            // extracted and no version is recorded.
                                                            ToastUtility.showMessage(tradeActivity, "TP檔案："+fields[2].substring(0, fields[2].indexOf("."))+" 下載處理失敗！");
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }

                                            @Override
                                            public void callbackTimeout() {
                                                // A timeout on one file only shows a message; the
                                                // other entries continue independently.
                                                ToastUtility.showMessage(tradeActivity, "TP檔案："+fields[2].substring(0, fields[2].indexOf("."))+"下載處理失敗");
                                            }
                                        });
                                    }
                                } else if (fields.length>2 && "billreport.zip".equals(fields[2])) {
                                    // An up-to-date bill report still rebuilds the active message
                                    // web view, so the view is refreshed even without a download.
                                    TradeImpl.account.initActiveMessageWebView(activity);
                                }
                            }
                        } catch (Exception e) {
                                // The "HOS" product suppresses the bad-listing message; other
                                // products show it on the UI thread.
                                if (!ACCInfo.getInstance().getTPProdID().equals("HOS")) {
                                    tradeActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtility.showMessage(tradeActivity, "檔案內容有誤");
                                        }
                                    });
                                }
                            }
                        }
                    }
                } catch (Exception e){
                    // Catches failures outside the listing parse, such as a bad header, and shows
                    // a generic message.
                    ToastUtility.showMessage(tradeActivity, "TP檔案下載處理失敗");
                    e.printStackTrace();
                }
            }

            @Override
            public void callbackTimeout() {
                // Timeout of the listing request itself; no file request is made.
                ToastUtility.showMessage(tradeActivity, "TP下載處理失敗");
            }
        });
    }


    @Override
    public boolean getUseCustomFonts() {
        return ACCInfo.getInstance().isUseCustomFonts();
    }

    @Override
    public boolean hasRegisteredFinger() {
        // True when either the biometric flag is set or the fingerprint helper reports a
        // registered finger; isFingerprintSupport below combines the support flags the same way.
        return BiometricUtility.isSupport || FingerprintUtility.hasRegisteredFinger();
    }

    @Override
    public boolean isEmulator() {
        return TPUtil.isEmulator();
    }

    @Override
    public boolean isFastDoubleClick() {
        TradeUtility.getInstance();
        return TradeUtility.isFastDoubleClick();
    }

    @Override
    public boolean isFingerprintSupport() {
        return BiometricUtility.isSupport || FingerprintUtility.isSupport;
    }


    @Override
    public boolean isOptionsContractExpiresOnFri() {
        return Properties.getInstance().enableOptionsContractExpiresOnFri;
    }


    @Override
    public boolean isSecuritiesGroup(String symbol) {
        // matches() tests the whole string, so only a single uppercase letter from A to Z is a
        // group; "AB", "a" and "" all return false.
        return symbol.matches("[A-Z]");
    }


    @Override
    public byte[] loadDataFromSQLlite(Context context, String key) {
        return TPUtil.loadDataFromSQLlite(context, key);
    }

    @Override
    public void getMLSTPTemplate(Boolean isDate){
        // Lets the caller choose date or string version comparison; getTPTemplate below always
        // uses string comparison.
        downloadTPTemplate(isDate);
    }

    @Override
    public void getTPTemplate() {
        downloadTPTemplate(false);
    }

    @Override
    public void getTPTemplate(Activity activity) {
        getTPTemplate();
    }

    @Override
    public boolean osfQCShowRestrictedExchange() {
        return Properties.getInstance().osfQCEnableListExchange;
    }


    @Override
    public boolean receiverThirdpartyData(){
        //交易中，有登入，是自訂資料(CBS)，沒有注入資料時，去執行註冊登入流程
        if(ACCInfo.getInstance().isInSystem){
            // The custom login starts only when the user is in the system, the product ID is "CBS"
            // in any case, and no user is stored at index 0.
            if(ACCInfo.getInstance().getTPProdID().toUpperCase().equals("CBS") && UserGroup.getInstance().getUser(0) == null) {
                //跳至自訂登入
                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "CustomTpLogin");
                ((IFunction)activity).doFunctionEvent(bundle);
                // True tells the caller the login flow was started and the incoming data is not
                // processed further here.
                return true;
            }
        }
        return false;
    }


    @Override
    public boolean receiverThirdpartyData(Activity activity) {
        return receiverThirdpartyData();
    }


    @Override
    public void saveDataToSQLlite(Context context, String key, byte[] value) {
        TPUtil.saveDataToSQLlite(context, key, value);
    }


    @Override
    public void setDebug(int debug) {
        // The same level is pushed to all four log switches, so they stay in step.
        Logger.setDebug(debug);
        com.drateto.network.Logger.level = debug;
        com.drateto.finance.sqlite.util.Logger.setDebug(debug);
        // Network debugging is on for any positive level and off for zero or negative values.
        NetworkManager.getInstance().DEBUG = debug>0;
    }


    @Override
    public void setPreference(Context context, String key, byte[] value) {
        DB_Utility.setPreference(context, key, value);
    }


    @Override
    public void setSecuritiesPropertiesMode(String value) {
        Properties.getInstance().webUrlMode = value;
    }


    @Override
    public void setSecuritiesPropertiesWVURL(String value) {
        Properties.getInstance().WVURL = value;
    }


    @Override
    public void setTendy(Context context, int level, String value) {
        TendyHelper tendyHelper = new TendyHelper();
        // The level passed in is not used; the helper is always set with 1 and the given value
        // before its alert is shown.
        tendyHelper.setInfo(context, 1, value);
        tendyHelper.Info_Alert();
    }

    @Override
    public void updateServerDateTime(String value) {
        // Stored in a static field of TradeHelper, so every reader of that field sees the latest
        // server time.
        TradeHelper.serverDateTime = value;
    }


    /**
     * Forwards the group name and code to the host, which must implement ITradeDrateto.
     */
    @Override
    public void uploadCBSGroup(final String groupName, final String groupCode) {
        ((ITradeDrateto)activity).uploadCustomStocks(groupName, groupCode);
    }
}

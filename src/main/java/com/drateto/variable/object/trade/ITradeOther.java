/*
 * Declares a broad set of host hooks: storage of byte arrays by file name, AES text encryption,
 * securities mode and WebView URL settings, stock group copying and cloud upload, and device
 * checks. Many methods come in pairs, one taking an Activity and one not, so an implementation can
 * serve callers with or without a screen at hand. Only signatures are declared here, and all
 * behavior is in implementations.
 */
package com.drateto.variable.object.trade;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.drateto.variable.object.STKItem;

public interface ITradeOther {
    String getPortalMode();//SecuritiesMode
    String getSecuritiesPropertiesMode();//SecuritiesMode
    String[] copySTKToCloud(String gstks);
    String[] copySTKToCloud(Activity activity, String gstks);
    String copySTK(Activity activity, String gstks);
    void updateServerDateTime(String date);
    boolean osfQCShowRestrictedExchange();
    /**
     * Two pairs of byte-array stores keyed by an application Context and a file name: load and
     * save here, get and set preference below; each read method takes the same Context and file
     * name as its matching write method.
     */
    byte[] loadDataFromSQLlite(Context applicationContext, String fileName);
    void saveDataToSQLlite(Context applicationContext, String fileName, byte[] data);
    byte[] getPreference(Context applicationContext, String fileName);
    void setPreference(Context applicationContext, String fileName, byte[] data);//SecuritiesMode end
    void setTendy(Context context, int tendyCreator, String strCreator);//TendyChartMode
    String getCustomizedSaltedId();
    boolean isUseCustomizedSaltedId();
    boolean customOverrideUrlLoad(String url);
    void getTPTemplate();
    void setDebug(int i);
    boolean isOptionsContractExpiresOnFri();
    /**
     * activeBackNew is typed as Object, the same type getActiveBack returns, so callers need not
     * know its concrete class.
     */
    boolean activeBackNewIsShowing(Object activeBackNew);
    void activeBackNewMovePopupWindow(Object activeBackNew, int dx, int dy, int left, int parentWidth);
    Object getActiveBack();
    void getMLSTPTemplate(Boolean isParseJson);
    String getFullGstks(String gstks);
    /**
     * Takes the stocks to be added as an array, so one check can cover a whole batch for one user
     * and group.
     */
    boolean canAddProduction(String user_id, String group, STKItem[] inputStks);
    Drawable getBackgroundDrawable(String key);//SecuritiesMode
    boolean doSecuritiesAction(String packageName, String action, Object data);//doSecuritiesAction
    boolean doIntentPage();
    void uploadCBSGroup(String gid, String groupString);
    boolean getUseCustomFonts();
    Drawable getBackgroundDrawable(Activity activity, String key);//SecuritiesMode
    boolean doSecuritiesAction(Activity activity, String packageName, String action, Object data);//doSecuritiesAction
    boolean doIntentPage(Activity activity);
    boolean isSecuritiesGroup(String gid);
    boolean enableAvgPriceLine();
    void setSecuritiesPropertiesMode(String mode);//setProperties
    void setSecuritiesPropertiesWVURL(String url);//setProperties
    String getSecuritiesPropertiesWVURL();//SecuritiesMode
    void getTPTemplate(Activity activity);
    boolean hasRegisteredFinger();
    boolean isFingerprintSupport();
    Bitmap getActiveMessageGuideView(Activity act);
    int[] getActiveMessageGuideViewList(Activity act);
    boolean isEmulator();
    boolean isFastDoubleClick();
    /**
     * Both AES methods take and return String, so the encrypted form travels as text.
     */
    String encryptByAES(String iniPath);
    String decryptByAES(String cacheString);

    Object getActiveBack(Activity OrderActivity);

    void doMenuCache(Activity activit);

    void doMenuCache();

    int getDebugMode();

    int getMaxGroupNameLength(Activity self);

    int getMaxGroupNameLength();

    String getOptFileName(Context context, String strSTKGroupName);

    boolean receiverThirdpartyData();

    boolean receiverThirdpartyData(Activity activity);
}

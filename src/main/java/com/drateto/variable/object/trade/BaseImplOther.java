/*
 * Supplies default behaviour for ITradeOther in an abstract base class. Where a method has both an
 * Activity form and a plain form, the Activity form forwards to the plain one and drops the
 * Activity. A subclass that overrides only the plain form therefore changes both paths, while
 * overriding only the Activity form leaves the plain one at its default. The remaining methods
 * return constants: false, null, zero, empty arrays, or fixed strings such as "0" for the portal
 * mode and "NonIMPL" for the salted id.
 */
package com.drateto.variable.object.trade;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.drateto.variable.object.STKItem;

public abstract class BaseImplOther implements ITradeOther {

    @Override
    public boolean doIntentPage() {
        return false;
    }

    /**
     * Forwards to doIntentPage(), which returns false here, so no page intent is handled unless a
     * subclass overrides one of the two.
     */
    @Override
    public boolean doIntentPage(Activity activityView) {
        return doIntentPage();
    }

    @Override
    public Drawable getBackgroundDrawable(String drawableName) {
        return null;
    }

    @Override
    public Drawable getBackgroundDrawable(Activity activity, String drawableName) {
        return getBackgroundDrawable(drawableName);
    }

    /**
     * Null, not an empty array, is returned, so callers of either copySTKToCloud overload must
     * check for null before reading the result.
     */
    @Override
    public String[] copySTKToCloud(String szGroup) {
        return null;
    }

    @Override
    public String[] copySTKToCloud(Activity activity, String szGroup) {
        return copySTKToCloud(szGroup);
    }

    @Override
    public boolean customOverrideUrlLoad(String url) {
        return false;
    }

    @Override
    public void uploadCBSGroup(String groupCode, String stocks) {

    }

    @Override
    public boolean isSecuritiesGroup(String groupName) {
        return false;
    }

    /**
     * Allows every addition whatever the group, list or items, including a null or empty array.
     */
    @Override
    public boolean canAddProduction(String groupName, String listName, STKItem[] stkItems) {
        return true;
    }

    @Override
    public void setDebug(int debugMode) {

    }

    @Override
    public int getDebugMode() {
        return 0;
    }

    @Override
    public void doMenuCache() {

    }

    @Override
    public void doMenuCache(Activity activity) {
        doMenuCache();
    }

    @Override
    public void getTPTemplate() {

    }

    @Override
    public void getTPTemplate(Activity activityView) {
        getTPTemplate();
    }

    @Override
    public void getMLSTPTemplate(Boolean isMLSUpdated) {

    }

    /**
     * Returns 0; the Activity overload below returns whatever this method returns, so overriding
     * this one sets both.
     */
    @Override
    public int getMaxGroupNameLength() {
        return 0;
    }

    @Override
    public int getMaxGroupNameLength(Activity activity) {
        return getMaxGroupNameLength();
    }

    /**
     * Returns an empty byte array rather than null for any table name, and saveDataToSQLlite
     * stores nothing, so a save followed by a load yields zero bytes.
     */
    @Override
    public byte[] loadDataFromSQLlite(Context context, String tablename) {
        return new byte[0];
    }

    @Override
    public void saveDataToSQLlite(Context context, String tablename, byte[] b) {

    }

    /**
     * Returns the string "0", not null, so callers can compare it without a null check.
     */
    @Override
    public String getPortalMode() {
        return "0";
    }

    @Override
    public String getSecuritiesPropertiesWVURL() {
        return null;
    }

    @Override
    public void setSecuritiesPropertiesWVURL(String value) {

    }

    @Override
    public void setSecuritiesPropertiesMode(String value) {

    }

    @Override
    public String getSecuritiesPropertiesMode() {
        return null;
    }

    /**
     * Fixed marker string; isUseCustomizedSaltedId below reports false by default.
     */
    @Override
    public String getCustomizedSaltedId() {
        return "NonIMPL";
    }

    @Override
    public boolean isUseCustomizedSaltedId() {
        return false;
    }

    /**
     * Both AES methods return null for any input, so encrypting then decrypting a token gives
     * null, not the token.
     */
    @Override
    public String encryptByAES(String token) {
        return null;
    }

    @Override
    public String decryptByAES(String encryptedToken) {
        return null;
    }

    @Override
    public void setTendy(Context context, int appID, String apServer) {

    }

    /**
     * Returns an empty byte array for any key, and setPreference discards its value, so a stored
     * preference never reads back.
     */
    @Override
    public byte[] getPreference(Context context, String key) {
        return new byte[0];
    }

    @Override
    public boolean getUseCustomFonts() {
        return false;
    }

    @Override
    public void setPreference(Context context, String key, byte[] value) {

    }

    /**
     * Null by default; activeBackNewIsShowing returns false for this value or any other object.
     */
    @Override
    public Object getActiveBack() {
        return null;
    }

    @Override
    public Object getActiveBack(Activity activity) {
        return getActiveBack();
    }

    @Override
    public boolean activeBackNewIsShowing(Object activeback) {
        return false;
    }

    @Override
    public void activeBackNewMovePopupWindow(Object activeback, int x, int y, int width, int height) {

    }

    @Override
    public boolean isEmulator() {
        return false;
    }

    @Override
    public boolean receiverThirdpartyData() {
        return false;
    }

    @Override
    public boolean receiverThirdpartyData(Activity activity) {
        return receiverThirdpartyData();
    }

    @Override
    public Bitmap getActiveMessageGuideView(Activity activity) {
        return null;
    }

    @Override
    public int[] getActiveMessageGuideViewList(Activity activity) {
        return new int[0];
    }

    @Override
    public String copySTK(Activity activity, String code) {
        return null;
    }

    @Override
    public boolean hasRegisteredFinger() {
        return false;
    }

    @Override
    public boolean isFastDoubleClick() {
        return false;
    }

    @Override
    public String getFullGstks(String codes) {
        return null;
    }

    @Override
    public boolean isFingerprintSupport() {
        return false;
    }

    /**
     * Reports false for any action, serial and context; the Activity overload below forwards here.
     */
    @Override
    public boolean doSecuritiesAction(String action, String sn, Object context) {
        return false;
    }

    @Override
    public boolean doSecuritiesAction(Activity activity, String action, String sn, Object context) {
        return doSecuritiesAction(action, sn, context);
    }
}

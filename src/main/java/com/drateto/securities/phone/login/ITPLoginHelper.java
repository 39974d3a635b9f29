/*
 * Single contract that login screens use to reach the rest of the app. It covers connection and
 * proxy setup, publishing commands and push commands, and certificate checks and orders. It also
 * covers finance item storage, login and message dialogs, phone numbers and post-login notices. It
 * extends Serializable, so an implementation can be stored where a Serializable is expected, such
 * as an Intent extra or Bundle. Results of several void methods can only come back through the
 * listener or callback objects passed in.
 */
package com.drateto.securities.phone.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;

import androidx.annotation.NonNull;

import com.drateto.securities.certificate.CAOrderInfo;
import com.drateto.securities.certificate.ICACallBack;
import com.drateto.securities.certificate.ICAHelper;
import com.drateto.securities.certificate.ICAOrder;
import com.drateto.securities.model.TPLoginAction;
import com.drateto.securities.model.TPLoginWrapper;
import com.drateto.securities.object.IFingerTouchHelper;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.tpparser.TPTelegramData;

import java.io.Serializable;

public interface ITPLoginHelper extends Serializable {
    public void AUURLtohOrder(boolean activate);

    public void CallESUNBANK(final ITPView tpview);

    void CheckMODEL();

    void CheckWatchAccountDoesNotMatchWithPhone(String data);

    void GetTPFilesWithPid(String pid);

    /**
     * Returns void, so any server lookup result for keyName can only reach the caller through the
     * IGetServerListener passed in.
     */
    void GetTPServer(final String keyName, final TPLogin.IGetServerListener listener);

    boolean GetopenChargeFlow();

    void appendHttpUrl(String responseData);

    void appendIP(String newIP);

    /**
     * Second overload takes an IP string together with its display text instead of a single
     * string.
     */
    void appendIP(String str_IP, String str_IPText);

    public void assignCAMODE(boolean isCertify);

    void callTelOrder(String orderTel);

    /**
     * Second overload also takes a DialogInterface.OnDismissListener so the caller can be told of
     * a dismissal.
     */
    void callTelOrder(String orderTel, DialogInterface.OnDismissListener onDismissListener);

    void changeView(String action, ITPView itpView, String[] params);

    boolean checkCaStatusAfterLoginSuccess(@NonNull Context context, TPLoginCallback callback);

    void clearAllSecuritiesSettingValues();

    void connectOSF();

    boolean containsFinanceItemKey(String key);

    IChangePwd createChangePwdDialog(TPLoginInfo loginInfo, UserInfo userInfo, IFingerTouchHelper fingerTouchHelper);

    TPLoginInfo createTPLoginInfo();

    void doCheckCASuccessAction();

    void doTPLoginUI(Message msg);

    boolean doTwCaCheckCallBackAction(TPTelegramData responseData);

    public void exit();

    void getCA(String loginPW, String strTwTaxID, String loginBranchID);

    /**
     * Adds loginTwTID to the three arguments of the other overload.
     */
    void getCA(String loginPW, String strTwTaxID, String loginBranchID, String loginTwTID);

    ICAHelper getCAHelper();

    ICAOrder.OnCAOrderCallback getCaOrderCallback();

    ICAOrder.OnCaOrderStatus getCaOrderStatus();

    Dialog getCustomViewDialog();

    /**
     * putFinanceItem stores String values, but this returns Object, so callers cast the result.
     * containsFinanceItemKey tests for a key first.
     */
    Object getFinanceItem(String key);

    int getGO_Market_temp();

    int getImage(int type);

    Activity getMyActivity();

    String getORDER_TEL();

    String getProdID();

    String getSERVICE_TEL();

    long getServerTime();

    TPLoginDialog getTPLoginDialog(ITPView itpview, ITPNotification iTPNotification, IFingerTouchHelper iFingerTouchHelper);

    TPLoginWrapper getTPLoginWrapper(Object obj);

    int getTextSize(String docViewTextSize);

    /**
     * setTmpValue and getTmpValue share one untyped Object slot, so a reader must cast to whatever
     * the writer stored.
     */
    Object getTmpValue();

    TPLoginAction getTpLoginAction();

    int getUIWidthAndHeight(String key);

    String getUnique();

    boolean handlerLoginCheckCaStatus(Message message, Object o);

    boolean hasHttpUrl();

    boolean isPhone();

    boolean isPromptCharge();

    boolean isStartFlow();

    public void notifySecuritiesManage();

    void notifyViewLoginSuccess(ITPView itpView, String bid);

    boolean onCaCheckAction(ICAOrder.Status action, Object params);

    void onLoginUserInfoSetup(UserInfo userInfo);

    void onTpLoginAction(int type, TPLoginAction.Status status, Object param);

    void openMultiTPConnect();

    void openOSFConnect();

    String otpFinanceItem(String key, String value);

    void publishPushTPCommand(String keyName);

    /**
     * Adds a serial number to the keyName-only overload.
     */
    void publishPushTPCommand(String keyName, String serialNo);

    /**
     * The ITPLoginCallBack passed here, and to sendSysLoginCommand, is the object whose callback,
     * callbackTimeout and onPublishCommandFail methods can receive the outcome.
     */
    void publishTPCommand(ITPLoginCallBack iTPLoginCallBack, String command);

    void putFinanceItem(String key, String value);

    void removeOnDismissListener();

    boolean sendSecuritiesLoginTelegram();

    void sendSysLoginCommand(ITPLoginCallBack callback, final int functionId, String rid, String pwd, String config);

    public void setCSTel(String tel);

    void setCheckTelegramIDSecond(String id);

    void setCheckTelegramIDs(String[] strList);

    void setGO_Market_temp(int GO_Market_temp);

    void setOrderTel(String orderTel);

    void setProxyIP(String[] newIP);

    void setProxyStatus(boolean newStatus);

    void setShowServerMessageStatus(boolean isShow);

    void setStartFlow();

    void setTmpValue(Object value);

    void setTrail(boolean param);

    void setUnique(String unique);

    void setVersionType(boolean versionType);

    boolean showCaApplyDialog(UserInfo userInfo, CAOrderInfo caOrderInfo, ICACallBack.CAType caType, String tag, int requestCode);

    void showDialogMessage(String message);

    /**
     * Also passes a function ID alongside the message.
     */
    void showDialogMessage(String message, String functionID);

    void showMap(String tagPrefixList);

    /**
     * Pairs with stopProgressDialog.
     */
    void showProgressDialog(String message);

    boolean showSecuritiesLoginView(int position, ITPNotification notification, IFingerTouchHelper fingerTouchHelper);

    /**
     * Takes a TPLogin.INetworkListener; stopConnect is its counterpart and takes no arguments.
     */
    void startConnect(TPLogin.INetworkListener iNetworkListener);

    void stopConnect();

    void stopProgressDialog();

    public void urlcallappPARAM();
}

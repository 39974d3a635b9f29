package com.drateto.securities.model;

import android.os.Message;

import com.drateto.securities.certificate.CHCAOrder;
import com.drateto.securities.certificate.CaInfo;
import com.drateto.securities.certificate.ICAOrder;
import com.drateto.securities.certificate.ICaCheckCaller;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.ITPLoginHelper;
import com.drateto.securities.phone.login.TPLoginCallback;
import com.drateto.securities.phone.login.TPLoginCallbackData;
import com.drateto.securities.tpparser.TPTelegramData;

/**
 * Hooks for custom login and CA flows. The meaning of a boolean return differs per method. For
 * btnLeftToLoginDialog, true keeps the default behaviour. For doShowDialogMessage, false keeps it.
 * For showCaApplyDialog, true means the implementer takes over the CA apply and must continue it
 * itself. For onCAStateCallback, false ends the CA flow.
 */
public interface TPLoginAction {

    /**
     * Passed to onLoginCallback to tell which login or CA stage produced the call.
     */
    enum Status {
        loginCallback,
        loginCallbackFinish,
        startCaApply,
        cancelCaApply,
        caCheckSuccess,
        caCheckFailed
    }

    /**
     * 點狀態列之登入按鈕
     *
     * @param userId
     * @return true繼承預設行為
     */
    boolean btnLeftToLoginDialog(String userId);

    void onCaApplyCancel(UserInfo user);

    boolean onCaApplyPostponeCancel(UserInfo user);

    void onCaApplyStart(UserInfo user);

    /**
     * 行為:ca申請設備異常
     *
     * @param userName
     */
    boolean onCaApplyError(String userName, UserInfo userInfo);

    /**
     * 行為：判斷是否略過登入的UserInfo
     *
     * @param user
     */
    boolean isSkipOtpUser(UserInfo user);


    boolean isSkipCaCheckUser(UserInfo user, TPLoginCallbackData data);

    /**
     * 行為:確認ca狀態
     */
    boolean onCheckCaStatus(TPLoginCallback user);

    boolean onCheckCaStatus(ICaCheckCaller caller);

    boolean onCheckCaStatus(ICaCheckCaller caller, boolean flag);

    /**
     * 判斷cacheck後的結果
     *
     * @param type
     * @param user
     */
    boolean onCaCheckStatusCode(ICAOrder.Status type, Object user);

    /**
     * 返回時行為,點pip關閉輸入密碼視窗判斷
     */
    boolean doInputPwdDialogCancel();

    /**
     * 台幣ca行為
     *
     * @param user
     * @param discardP7 返回p7是否被丟棄
     */
    boolean onTwCaCheckCallBack(Object user, boolean discardP7);


    /**
     * This overload receives the raw telegram instead of the user object and the discardP7 flag.
     */
    boolean onTwCaCheckCallBack(TPTelegramData telegramData);

    /**
     * 登入後執行行為
     *
     * @param user
     */
    void onLoginCallback(int statusCode, Status status, Object user);

    /**
     * 登入後執行行為 onLoginCallback
     *
     * @param user
     */
    void onLoginUserSetup(UserInfo user);

    /**
     * 登入後執行行為，onLoginCallback 後執行
     *
     * @param user
     */
    void onLoginCallbackFinish(int statusCode, Object user);

    /**
     * return false繼承預設行為
     *
     * @param user
     * @param msg         訊息
     * @param mCaInfo
     * @param mCaCheckObj
     */
    boolean doShowDialogMessage(UserInfo user, String msg, CaInfo mCaInfo, CHCAOrder mCaCheckObj);

    /**
     * @param msg
     * @return false繼承預設行為
     */
    boolean doShowDialogMessage(UserInfo user, String msg);

    // 直接在toast顯示，不需組合amsg
    boolean showDownloadOKMessage(String mac);

    // 多帳號加入成功顯示登入畫面
    boolean skipShowAddAccountComplete(UserInfo user, int statusCode);

    // 切換登入的MSUB Response
    boolean skipShowMultiAccountLoginComplete(UserInfo user, int statusCode);

    /**
     * @param data
     * @return false為CA行為終止
     */
    boolean onCAStateCallback(TPTelegramData data);

    /**
     * @param message,
     * @param screenType  確認cs的falg
     * @param loginHelper <br>
     *                    1.data==>return<br>
     *                    1.0==>success<br>
     *                    1.1==>cu+批次<br>
     *                    1.2==>cs確認<br>
     *                    1.3==>dialog<br>
     *                    1.4==>matchingXML<br>
     *                    1.5==>otp<br>
     *                    1.6==>loadOk<br>
     *                    1.99==>前置作業失敗<br>
     *                    1.x==>fail<br>
     *                    2.null==>fail
     * @return 為true時, 接管ca申請行為. 需自行讓CA申請繼續進行!<br>
     */
    boolean showCaApplyDialog(ITPLoginHelper loginHelper, String message, int screenType);

    boolean handlerCaCheckAction(Message endMessage, Object errorMsg);

    /**
     * 上傳自然人憑證序號，可能直接closedialog
     *
     * @param user
     * @param message
     */
    boolean showUpLoadMessage(UserInfo user, String message);

}

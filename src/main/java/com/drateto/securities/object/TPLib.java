package com.drateto.securities.object;

import android.content.Context;
import android.os.Message;

import com.drateto.securities.certificate.ICAOrder;
import com.drateto.securities.model.IUpLoadPicture;
import com.drateto.securities.model.TPLoginAction;
import com.drateto.securities.phone.login.IChangePwd;
import com.drateto.securities.phone.login.ITPLoginHelper;
import com.drateto.securities.phone.login.TPLoginCallback;
import com.drateto.securities.phone.login.TPLoginInfo;

/**
 * 接收CA相關, 不屬於Activity callback 的請求
 *
 */
public interface TPLib {
    /**
     * 通知GC CA資料已下載完成
     *
     * @param errorcode
     * @param errorMsg
     */
    void getGCErrorState(int errorcode, String errorMsg);

    /**
     * 切換生產和測試環境
     *
     * @return
     */
    String getProdID();

    /**
     * 取得FingerTouchHelper 實體
     *
     * @return
     */
    IFingerTouchHelper getFingerTouchHelper();

    /**
     * 下單用的callback
     *
     * @return
     */
    ICAOrder.OnCAOrderCallback getCaOrderCallback();

    /**
     * 取得CA憑證相關的callback，登入主機必須使用
     *
     * @return
     */
    ICAOrder.OnCaOrderStatus getCaOrderStatus();

    /**
     * 取得loginFC的物件
     *
     * @return
     */
    ITPLoginHelper getTpLoginHelper();

    /**
     * First getCA overload: takes account, type and id.
     */
    void getCA(String account, String type, String id);

    /**
     * Second getCA overload: also carries a status handler name and an activity name.
     */
    void getCA(String statusHandler, String activityName, String account, String postID);

    /**
     * 儲存FS憑證的方法
     * */
    boolean saveFSCAData(Context context, byte [] data, String account, String fileName);

    /**
     * 儲存GC憑證的方法
     * */
    boolean saveGCCAData(Context context, byte [] data, String account, String filename);

    TPLoginAction getTpLoginAction();

    /**
     * 取得及設定登入前的參數
     */

    Object getParamInfo(String key);
    /**
     * getParamInfo returns the stored Object, while these getters return String.
     */
    String getParamInfoValue(String key);
    /**
     * Takes an alternative value alongside the key.
     */
    String getParamInfoValue(String key, String altValue);

    /**
     * Values are set only as String, under the same keys the getters read.
     */
    void setParamInfo(String key, String value);
    boolean hasParamInfoKey(String key);
    String getParamInfoFirstValue(String key);


    /**
     * 執行開戶成功後的動作
     * @param userInfo
     * @param securitiesSdk
     */
    boolean showAddAccountComplete(UserInfo userInfo, int securitiesSdk);

    /**
     * com.drateto.line.MyDataActivty 的 handler
     * @param msg
     * @param activityObj
     * @return
     */
    boolean handlerCaStatus(Message msg,Object activityObj);

    /**
     * 執行CA憑證下載前的檢查
     * @param activity
     * @param loginCallback
     * @return
     */
    boolean checkCaStatus(Context activity, TPLoginCallback loginCallback);

    /**
     * 執行改密碼
     * @param tpLoginHelper
     * @param tpLoginInfo
     * @param userInfo
     * @param ffff
     * @return
     */
    IChangePwd createChangePwdDialog(ITPLoginHelper tpLoginHelper, TPLoginInfo tpLoginInfo, UserInfo userInfo, IFingerTouchHelper ffff);

    /**
     * 上傳照片用的
     * @param IUpLoadPicture
     */
    public void setUploadPicture(IUpLoadPicture IUpLoadPicture);

    /**
     * 發送訊息
     * @param activityObj
     * @param msgId
     * @param msg
     */
    public void activeMessage(Object activityObj,String msgId,String msg);
}

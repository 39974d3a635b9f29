/*
 * Declares the contract for a certificate (CA) order flow. The Status enum names each step and
 * outcome. OnCaOrderStatus receives status changes as they happen, and OnCAOrderCallback passes
 * selected outcomes on to group-control code. A caller sets up an implementation through initial
 * and the setters, each of which returns ICAOrder so calls can be chained. It then drives the flow
 * with start, checkCA or showWindow.
 */
package com.drateto.securities.certificate;

import android.os.Bundle;
import android.os.Message;

import com.drateto.securities.model.TPLoginAction;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.tpparser.TPTelegramData;

public interface ICAOrder {

	/**
	 * Steps and outcomes of the flow, passed as the status argument of onState, onCancel,
	 * onValidateInputFailed and onFailed, so listeners compare against these constants.
	 */
	public enum Status {

		onCaTelegramCallback,
		startCaCheck,
		caCheckSuccess,
		caCheckFailed,
		caCheckNoCA,               // 需下載憑證
		caCheckImport,  	       // 需匯入憑證
		caCheckUpdate,
		showCaDialog,
		showTWCAOrderDialog,
		startOpenCa,
		cancelCaOpen,
		startCaApply,
		cancelCaApply,
		caApplySuccess,
		caApplyFailed,
		caApplyValidateFailed,
		startCaUpdate,
		showCaUpdateDialog,
		cancelCaUpdate,
		caUpdateSuccess,
		caUpdateFailed,
		caUpdateValidateFailed,
		startCaRegister,
		caRegSuccess,
		caApplyRegSuccess,
		caRegFailed,
		startCaReNew,
		caReNewSuccess,
		caReNewFailed,
		startCaGet,
		caGetSuccess,
		caGetFailed,
		caGetValidateFailed,
		startCaUpload,
		caUploadSuccess,
		caUploadFailed,
		caUploadValidateFailed,
		showCaDateInputDialog,
		showCaPwInputDialog,
		showCaPwAndDateDialog,
		showCaUpdateDateInputDialog,
		showCaUpdatePwInputDialog,
		showCaUpdatePwAndDateInputDialog,
		showCaApplyPwInputDialog,
		showCaApplyDateInputDialog,
		showCaApplyPwAndDateInputDialog,
		showLoginGetCaDialog,
		cancelLoginGetCaDialog,
		cancelCaGet,
		showLoginOrderCaDialog,
		cancelLoginOrderCaDialog,
		validateCaInputFailed,
		validateCaInputSuccess,
		fscaRunOrderFailed,
		caImportFailed,
		caImportSuccess,
		showCaQueryDialog,
		showFscaCaPwInputDialog,
		fscaCaInputValidateFailed,
		cancelFscaCaInputDialog,
		showOpenCaDialog,
		onHandlerMessage,
		fscaCheckCaResultDialogCancel,
		telegramCallbackFailed,
		exception,
		startServerApplyCa,
		cancelServerApplyCa,
		serverApplyCaFailed,
		serverApplyCaValidateFailed,
		showApplyCaDialog,
		noReNewMsg,
		keepProgressDialog,
		showCaApplySuccessDialog,
		showCaApplyFailedDialog,
		changeDialogMessage,
		hasCA
	}

	/**
	 * Has a single abstract method, registered through setCaOrderStatus.
	 */
	public interface OnCaOrderStatus {

		/**
		 * <pre>
		 * 狀態回傳，解耦
		 * </pre>
		 *
		 * @param status
		 * @param obj    TPTelegramData or null
		 * @param bundle null
		 * @return false will not call onHandlerMessage callback
		 */
		public boolean onState(Status status, Object obj, Bundle bundle);
	}

	/**
	 * Registered through setCAOrderCallback; most methods return a boolean and several take a
	 * Status, so the receiver can handle a cancel, an input failure or a failure itself.
	 */
	public interface OnCAOrderCallback {

		        /* =================  群控憑證、下單 ================ */

		/**
		 * 透過電文回覆，成功失敗移交外部處理 <br>
		 * 一般憑證成功失敗會直接彈出 dialog，不用透過這個原由通知，其他類型才會用到
		 */
		public boolean onHandlerCheckCaCallback(TPTelegramData tpTelegramData, ICAOrder caOrder);

		/**************** 回覆取消 dialog ******************/
		public boolean onCancel(Status status);


		/**
		 * 一般憑證或下單會直接彈出 dialog，不用透過這個原由通知 <br>
		 * //1.validateCaInputFailed 2.fscaCaInputValidateFailed <br>
		 */
		public boolean onValidateInputFailed(Status status);

		/**
		 * 外匯下單過程中，有遇到未完成動作，callback外面自定義流程
		 */
		public void refreshView();

		/**
		 * 一般憑證異常會有兩種狀況
		 * 1. caCheckStatus
		 * 2. status
		 *
		 * @param caCheckResultMsg 進行憑證檢查，若異常狀態的錯誤訊息
		 */
		public boolean onFailed(Status status, String caCheckResultMsg);
	}

	/**
	 * The values of optionMode are defined by the implementation, not by this interface.
	 */
	public void start(int optionMode);

	/**
	 * Accepts an android Message from outside code; what it triggers is up to the implementation.
	 */
	public void sendMessage(Message msg);

	/**
	 * <pre>
	 * 必須先呼叫此方法，有關 library 或 private 的判斷處理，內含在init 方法
	 * init 要做以下事情:
	 * 1. 權限初始化
	 * 2. 參數初始化
	 * </pre>
	 */
	public ICAOrder initial(ICAHelper caHelper, UserInfo userInfo, CAOrderInfo mCAOrderInfo);

	/**
	 * 群控
	 *
	 * @param callback
	 */
	public ICAOrder setCAOrderCallback(OnCAOrderCallback callback);

	/**
	 * 狀態改變回傳
	 *
	 * @param listener
	 */
	public ICAOrder setCaOrderStatus(OnCaOrderStatus listener);

	/**
	 * 需登入
	 */
	public ICAOrder setIsLoginState(boolean isLoginState);

	/**
	 * 登入流程所需的設定
	 *
	 * @param tpLoginAction
	 */
	public ICAOrder setTpLoginAction(TPLoginAction tpLoginAction);

	/**
	 * <pre>
	 * 初始狀態:
	 * <=0 不需登入<br>
	 *  1 登入後執行下單檢查作業<br>
	 *  2 登入後執行取得下單憑證<br>
	 *  3 使用控文API帶入帳號密碼登入<br>
	 *  4 登入後執行憑證查詢作業<br>
	 * </pre>
	 */
	public ICAOrder setInitialState(int mInitialState);

	/**
	 * 讓取得下單憑證使用
	 *
	 * @param permissionKey
	 */
	public boolean checkCA(String permissionKey);

	/**
	 * Overload without a permission key, alongside the keyed version used for getting the order
	 * certificate.
	 */
	public boolean checkCA();

	/**
	 * Only the order type name is passed in, so any other context must already be set through
	 * initial and the setters.
	 */
	public void showWindow(String orderTypeName);


}

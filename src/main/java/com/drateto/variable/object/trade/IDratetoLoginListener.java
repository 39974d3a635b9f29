package com.drateto.variable.object.trade;

import android.os.Bundle;

public interface IDratetoLoginListener
{
	public void onDratetoLoginComplete(Bundle result);

	/**
	 * Completion variant with no result Bundle, unlike onDratetoLoginComplete.
	 */
	public void onDratetoLoginCompleteNoIntoMenu();

	public boolean onStartUserFinanceListAction(Bundle result);

	public void onFinishUserFinanceListAction(Bundle result);

	public Bundle onStartSendSysLogin(Bundle params);

	/**
	 * Android IPP 登入完成事件，這個沒有檢查資料，即使是錯的帳密也會執行這個
	 * 回傳值 : 是否有做SaveUserData()
	 * **/
	public boolean onCustomizeCallbackAction(Bundle extra);
}

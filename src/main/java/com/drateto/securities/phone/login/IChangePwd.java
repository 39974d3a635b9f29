/*
 * Password-change dialog contract: callers set its view, re-login notification, account details
 * and function ID, then show it.
 */
package com.drateto.securities.phone.login;

import com.drateto.securities.object.UserDetailInfo;

public interface IChangePwd {
    void setTpView(ITPView tpView);
    void setReLoginNotification(ITPNotification reLoginNoti);
    void setFoChangePWDAccount(UserDetailInfo userDetailInfo);
    void setFuncID(int funcID);
    void showDialog();
    void getView();
}

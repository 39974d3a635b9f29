package com.drateto.trade.model;

import android.app.Activity;

import com.drateto.securities.object.UserGroup;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.variable.object.trade.BaseImplLogin;
import com.drateto.variable.object.trade.ITradeLoginCallBack;

/**
 * The login side of the trade implementation (TradeImpl.login): the TP login runs in the shared
 * TPLibAdapter, which hands its result to the callback set here (doDratetoLogin / intoMenu).
 */
public class TradeImplLogin extends BaseImplLogin {

    private Activity activity;

    public TradeImplLogin(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean isLogin() {
        return !UserGroup.getInstance().getLoginUserList().isEmpty();
    }

    @Override
    public void setTPLoginCallback(ITradeLoginCallBack callback) {
        super.setTPLoginCallback(callback);
        TPLibAdapter.getInstance(activity).setLoginCallBack(callback);
    }
}

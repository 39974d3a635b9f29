package com.drateto.variable.object.trade;

import java.util.HashMap;

/**
 * ITradeLogin of a product without trade login: nobody is logged in and the callback is kept
 * only to be handed back to no one.
 */
public class BaseImplLogin implements ITradeLogin {
    protected ITradeLoginCallBack callback;

    @Override
    public boolean isLogin() {
        return false;
    }

    @Override
    public void setTPLoginCallback(ITradeLoginCallBack callback) {
        this.callback = callback;
    }

    @Override
    public boolean getCustomFirstLoginView() {
        return false;
    }

    @Override
    public int getTPLoginStatus() {
        return 0;
    }

    @Override
    public boolean needConnectTPFirst() {
        return false;
    }

    @Override
    public HashMap<String, String> setRedirectCommandMap() {
        return new HashMap<String, String>();
    }
}

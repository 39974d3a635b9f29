package com.drateto.network;

/**
 * IHttpCallback that also gets the failed request's HttpData (its obj is the request's mobj).
 */
public interface IHttpCallbackV2 extends IHttpCallback {
    public void exception(int code, String message, HttpData data);
}

package com.drateto.network;

/**
 * Runs one GET (see DratetoHttp); a failure goes to IHttpCallbackV2.exception(code, message, data)
 * with the request's mobj in data.obj, so the caller can resend it elsewhere.
 */
public class DratetoHttpGetV3 implements Runnable {
    private DratetoHttpParams params;

    public DratetoHttpGetV3(DratetoHttpParams params) {
        this.params = params;
    }

    @Override
    public void run() {
        params.method = "GET";
        HttpData data = DratetoHttp.request(params);
        if (params.callback == null) {
            return;
        }
        if (data.code == 200) {
            params.callback.callback(data);
        } else if (params.callback instanceof IHttpCallbackV2) {
            ((IHttpCallbackV2) params.callback).exception(data.code, data.message, data);
        } else {
            params.callback.exception(data.code, data.message);
        }
    }
}

package com.drateto.network;

/**
 * Outcome of one HTTP request: callback gets a successful reply (code 200), exception the HTTP
 * status or a negative code (-1 failure, -99 certificate pin mismatch) with its text.
 */
public interface IHttpCallback {
    public void callback(HttpData data);

    public void exception(int code, String message);
}

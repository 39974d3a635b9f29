/*
 * Receives the stages of a fingerprint check (started, ready, success, failure, cancel) and
 * defines four int event codes.
 */
package com.drateto.securities.object;

public interface IFingerTouchListener {
    int START_AUTH = 0;
    int CANCEL_AUTH = 1;
    int SHOW_CUSTOMER_AUTH_DIALOG = 2;
    int SHOW_TOAST = 4;

    public void onStarted();
    public void onReady();
    public void onSuccess();
    public void onFail();
    public void onCancel();
}

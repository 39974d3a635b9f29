package com.drateto.trade.speedorder.model;

import android.os.Message;

/**
 * What a speed-order page offers its helpers: its message handler and the progress dialog.
 */
public interface ISpeedOrderHelper {

    void sendMessage(Message msg);

    void showProgressDialog(String message);

    void stopProgress();
}

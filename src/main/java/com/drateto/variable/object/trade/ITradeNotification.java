package com.drateto.variable.object.trade;

import android.os.Message;

/**
 * Receives the trade side's notices (msg.what the result code, msg.obj the data).
 */
public interface ITradeNotification {
    void notification(Message msg);
}

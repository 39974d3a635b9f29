package com.drateto.securities.phone.login;

import android.os.Message;

/**
 * Receives the steps and results of the trade login (msg.what: TPLoginCallbackData codes, or the
 * login dialog's 0 "telegram ready" / 1 "login free").
 */
public interface ITPNotification {
    void notification(Message msg);
}

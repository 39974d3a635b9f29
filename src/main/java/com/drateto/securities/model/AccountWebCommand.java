package com.drateto.securities.model;

import android.os.Message;

/**
 * The command of an account web page's action waiting for its confirmation: the message whose obj
 * holds the command fields.
 */
public class AccountWebCommand {
    private final Message webCommandObject = new Message();

    public Message getWebCommandObject() {
        return webCommandObject;
    }
}

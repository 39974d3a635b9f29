package com.drateto.securities.tpparser;

import android.content.Context;

import java.nio.charset.StandardCharsets;

/**
 * Turns the body of one TP reply into TPTelegramData. The body is text; parseTelegram reads it.
 * With removeHeaderBytes the body still starts with the reply header (the 10-byte function id
 * and a 1-byte flag), which is skipped first.
 */
public abstract class TPParser {

    public static final int HEADER_LENGTH = 11;

    private boolean removeHeaderBytes = false;

    public void setRemoveHeaderBytes(boolean remove) {
        this.removeHeaderBytes = remove;
    }

    public boolean parse(Context context, TPTelegramData tpData, byte[] content) {
        if (content == null) {
            return false;
        }
        int start = removeHeaderBytes ? Math.min(HEADER_LENGTH, content.length) : 0;
        String text = new String(content, start, content.length - start, StandardCharsets.UTF_8);
        return parseTelegram(context, tpData, text);
    }

    protected abstract boolean parseTelegram(Context context, TPTelegramData tpData, String data);
}

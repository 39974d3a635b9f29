package com.drateto.widget;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps a text within maxLength, counting a character outside ASCII (Chinese) as two: what is
 * typed beyond that is cut off from the end. Subclasses add their own checks in onTextChanged.
 */
public class MagicTextLengthWatcher implements TextWatcher {

    private final int maxLength;

    public MagicTextLengthWatcher(int maxLength) {
        this.maxLength = maxLength;
    }

    static int length(CharSequence s) {
        int length = 0;
        for (int i = 0; i < s.length(); i++) {
            length += s.charAt(i) < 0x80 ? 1 : 2;
        }
        return length;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        while (s.length() > 0 && length(s) > maxLength) {
            s.delete(s.length() - 1, s.length());
        }
    }
}

/*
 * Splits a text value into a leading part and an optional fraction of up over down, with @ ending
 * the leading part and | between up and down.
 */
package com.drateto.variable.object;

import android.text.TextUtils;

public class FractionItem {
    public String down = "";
    public String up = "";
    public String left = "";

    public FractionItem() {
    }

    /**
     * Both up and down must be non-empty; a left part alone does not count.
     */
    public boolean hasFraction() {
        return !TextUtils.isEmpty(up) && !TextUtils.isEmpty(down);
    }

    /**
     * "1@3|4" gives left 1, up 3 and down 4, while "3|4" gives only up and down. "5" or "5@" gives
     * only left. Parts not found stay empty strings.
     */
    public FractionItem(String str) {
        this();
        if (!TextUtils.isEmpty(str)) {
            String[] pipeArray = null;
            if (str.contains("@")) {
                String[] atArray = str.split("@");
                left = atArray[0];
                if (atArray.length > 1) {
                    if (!TextUtils.isEmpty(atArray[1])) {
                        pipeArray = atArray[1].split("\\|");
                    }
                }
            } else if (str.contains("|")) {
                pipeArray = str.split("\\|");
            } else {
                left = str;
            }

            if (pipeArray != null) {
                if (pipeArray.length > 0) {
                    up = pipeArray[0];
                }
                if (pipeArray.length > 1) {
                    down = pipeArray[1];
                }
            }
        }
    }
}

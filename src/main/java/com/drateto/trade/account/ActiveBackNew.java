package com.drateto.trade.account;

import android.content.Context;
import android.widget.PopupWindow;

/**
 * The "back" bar that an active message opens over the trade screens. The screens move it with
 * movePopupWindow so that it does not cover their own bars; -1 keeps a value unchanged.
 */
public class ActiveBackNew extends PopupWindow {

    public ActiveBackNew(Context context) {
        super(context);
    }

    public void movePopupWindow(int x, int y, int width, int height) {
        update(x, y, width, height);
    }
}

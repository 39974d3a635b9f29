package com.drateto.trade.speedorder.widget;

import android.app.Dialog;
import android.content.Context;

/**
 * Base of the speed-order search windows and the MLS dialogs: a plain Dialog with a theme.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}

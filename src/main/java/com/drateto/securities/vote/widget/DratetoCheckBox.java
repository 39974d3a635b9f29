package com.drateto.securities.vote.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's check box (com.drateto.widget.DratetoCheckBox) of the vote pages.
 */
public class DratetoCheckBox extends com.drateto.widget.DratetoCheckBox {
    public DratetoCheckBox(Context context) {
        super(context);
    }

    public DratetoCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

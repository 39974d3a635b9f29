package com.drateto.securities.vote.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's text field (com.drateto.widget.DratetoEditText) of the vote pages.
 */
public class DratetoEditText extends com.drateto.widget.DratetoEditText {
    public DratetoEditText(Context context) {
        super(context);
    }

    public DratetoEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

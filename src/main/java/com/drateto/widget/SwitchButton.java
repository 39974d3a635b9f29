package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;

public class SwitchButton extends android.widget.LinearLayout {

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;

public class DratetoFloatView extends android.widget.ImageView {

    public DratetoFloatView(Context context) {
        super(context);
    }

    public DratetoFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

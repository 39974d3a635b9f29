package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;

public class UpDownImage extends android.view.View {

    public UpDownImage(Context context) {
        super(context);
    }

    public UpDownImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;

public class TouchInterceptor extends android.widget.ListView {

    public TouchInterceptor(Context context) {
        super(context);
    }

    public TouchInterceptor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

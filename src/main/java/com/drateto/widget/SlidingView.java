package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;

public class SlidingView extends android.widget.FrameLayout {

    public SlidingView(Context context) {
        super(context);
    }

    public SlidingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

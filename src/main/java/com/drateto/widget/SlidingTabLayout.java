package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;

public class SlidingTabLayout extends android.widget.HorizontalScrollView {

    public SlidingTabLayout(Context context) {
        super(context);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

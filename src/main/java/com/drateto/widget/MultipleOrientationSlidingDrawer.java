package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;

public class MultipleOrientationSlidingDrawer extends android.view.ViewGroup {

    public MultipleOrientationSlidingDrawer(Context context) {
        super(context);
    }

    public MultipleOrientationSlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;

public class SimpleSideDrawer extends android.widget.FrameLayout {

    public SimpleSideDrawer(Context context) {
        super(context);
    }

    public SimpleSideDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

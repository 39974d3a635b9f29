package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;

public class DratetoTabLayout extends com.google.android.material.tabs.TabLayout {

    public DratetoTabLayout(Context context) {
        super(context);
    }

    public DratetoTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

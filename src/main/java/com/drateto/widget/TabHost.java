package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The platform TabHost under the app's name, so layouts can place it with the app's tab widget
 * (@android:id/tabs and @android:id/tabcontent).
 */
public class TabHost extends android.widget.TabHost {

    public TabHost(Context context) {
        super(context);
    }

    public TabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;

public class TouchInterceptorListView extends android.widget.ListView {

    public TouchInterceptorListView(Context context) {
        super(context);
    }

    public TouchInterceptorListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

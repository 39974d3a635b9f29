package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The drag-to-reorder list under the name some layouts use; it works as TouchInterceptor (and
 * has its DragListener and DropListener).
 */
public class TouchInterceptorListView extends TouchInterceptor {

    public TouchInterceptorListView(Context context) {
        super(context);
    }

    public TouchInterceptorListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

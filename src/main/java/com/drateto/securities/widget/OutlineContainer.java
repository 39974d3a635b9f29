package com.drateto.securities.widget;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Frame a banner pager may wrap around a page; the page is its first child.
 */
public class OutlineContainer extends FrameLayout {
    public OutlineContainer(Context context) {
        super(context);
    }
}

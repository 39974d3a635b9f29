package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that can be asked to scroll before its content is laid out: the position is kept
 * and applied after the next layout.
 */
public class ObservableScrollView extends ScrollView {

    private int pendingScrollY = -1;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void scrollToWhenAvailable(int y) {
        if (getChildCount() > 0 && getChildAt(0).getHeight() > 0 && !isLayoutRequested()) {
            scrollTo(0, y);
        } else {
            pendingScrollY = y;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (pendingScrollY >= 0) {
            scrollTo(0, pendingScrollY);
            pendingScrollY = -1;
        }
    }
}

package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The tab row over a ViewPager in the self-select screens; it works as PagerSlidingTabStrip with
 * the text size and padding of its tabs given in pixels.
 */
public class SlidingTabLayout extends PagerSlidingTabStrip {

    public SlidingTabLayout(Context context) {
        super(context);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTabViewTextSize(float textSizePx) {
        setTextSizePx(textSizePx);
    }

    public void setTabViewPadding(int left, int top, int right, int bottom) {
        setTabPadding(left, top, right, bottom);
    }
}

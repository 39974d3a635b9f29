package com.drateto.trade.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of the order action window (delete / change volume / change price). Swiping between
 * the pages can be turned off, so only the tabs switch them.
 */
public class CustomSoActionViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    public CustomSoActionViewPager(Context context) {
        super(context);
    }

    public CustomSoActionViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }
}

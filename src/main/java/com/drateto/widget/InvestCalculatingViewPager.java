package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * The pages of the investment calculator: they change only through the calculator's buttons
 * (setCurrentItem), never by swiping, so the input page stays put while typing.
 */
public class InvestCalculatingViewPager extends ViewPager {

    public InvestCalculatingViewPager(Context context) {
        super(context);
    }

    public InvestCalculatingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}

package com.drateto.mls.widget;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * A vertical list layout whose own scrolling can be switched off, for a list that sits inside a
 * scroll view and scrolls with it.
 */
public class MyLayoutManager extends LinearLayoutManager {

    private final boolean isScrollEnabled;

    public MyLayoutManager(Context context, boolean isScrollEnabled) {
        super(context);
        this.isScrollEnabled = isScrollEnabled;
    }

    @Override
    public boolean canScrollVertically() {
        return isScrollEnabled && super.canScrollVertically();
    }
}

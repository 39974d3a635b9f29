package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.widget.ScrollerCompat;

/**
 * The data columns of a quote list row (or of its title). All rows share one scroller: a fling
 * started on it moves every row, and each row stays within 0..totalRowWidth when that is set.
 * Heights come from calcSize, made once for the screen size.
 */
public class FinanceDataLayout extends LinearLayout {

    static int rowHeight;
    static int titleHeight;
    static int optionHeight;
    static int crossExchangeHeight;

    private ScrollerCompat scroller;
    private boolean isTitle;
    private boolean isOption;
    private boolean isCrossExchange;
    private boolean isLeft;
    private int totalRowWidth;

    public FinanceDataLayout(Context context) {
        super(context);
    }

    public FinanceDataLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Heights for a screen of width x height: data row and title 1/8 (list_title_height, 40 of the
     * 320 design units), option row 1/10 and cross exchange title 1/9 of the shorter side.
     */
    public static void calcSize(Activity activity, float width, float height) {
        float shortSide = Math.min(width, height);
        rowHeight = (int) (shortSide / 8);
        titleHeight = (int) (shortSide / 8);
        optionHeight = (int) (shortSide / 10);
        crossExchangeHeight = (int) (shortSide / 9);
    }

    public void setScroller(ScrollerCompat scroller) {
        this.scroller = scroller;
    }

    public void setIsTitle(boolean isTitle) {
        this.isTitle = isTitle;
    }

    public void setIsOption(boolean isOption) {
        this.isOption = isOption;
    }

    public void setIsCrossExchange(boolean isCrossExchange) {
        this.isCrossExchange = isCrossExchange;
    }

    /** The calls side of an option T table (true) or the puts side (false). */
    public void isLeft(boolean isLeft) {
        this.isLeft = isLeft;
    }

    /** The width the columns may scroll; 0 means no limit. */
    public void setTotalRowWidth(int totalRowWidth) {
        this.totalRowWidth = totalRowWidth;
    }

    public void setHeight() {
        int height;
        if (isCrossExchange) {
            height = crossExchangeHeight;
        } else if (isTitle) {
            height = titleHeight;
        } else if (isOption) {
            height = optionHeight;
        } else {
            height = rowHeight;
        }
        if (height <= 0) {
            return;
        }
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        } else {
            params.height = height;
            setLayoutParams(params);
        }
    }

    private int clamp(int x) {
        if (totalRowWidth > 0) {
            x = Math.min(x, totalRowWidth);
        }
        return Math.max(0, x);
    }

    @Override
    public void computeScroll() {
        if (scroller != null && scroller.computeScrollOffset()) {
            // The calls side of an option T table follows the calls title, which starts at
            // totalRowWidth: its rows sit at 0 there and at -totalRowWidth when the title is at 0.
            int x = isLeft ? clamp(scroller.getCurrX()) - totalRowWidth : clamp(scroller.getCurrX());
            scrollTo(x, 0);
            postInvalidate();
        }
    }
}

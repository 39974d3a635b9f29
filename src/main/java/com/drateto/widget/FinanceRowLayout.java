package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.widget.ScrollerCompat;

/**
 * One row of a quote list (name, code and the data columns), or its title row. The row follows a
 * scroller shared by all rows, so the left menu slides every row together; its height comes from
 * calcSize, made once for the screen size.
 */
public class FinanceRowLayout extends LinearLayout {

    /** height of a data row, a title row and an option row in pixels (set by calcSize) */
    static int rowHeight;
    static int titleHeight;
    static int optionHeight;

    private ScrollerCompat scroller;
    private boolean isTitle;
    private boolean isOption;

    public FinanceRowLayout(Context context) {
        super(context);
    }

    public FinanceRowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Row heights for a screen of width x height: a data row and a title row are 1/8 (a title's
     * cells are list_title_height, 40 of the 320 design units) and an option row 1/10 of the shorter side.
     */
    public static void calcSize(Activity activity, float width, float height) {
        float shortSide = Math.min(width, height);
        rowHeight = (int) (shortSide / 8);
        titleHeight = (int) (shortSide / 8);
        optionHeight = (int) (shortSide / 10);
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

    /** Applies the row height of this kind of row (title, option or data) to the layout. */
    public void setHeight() {
        int height = isTitle ? titleHeight : (isOption ? optionHeight : rowHeight);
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

    @Override
    public void computeScroll() {
        if (scroller != null && scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidate();
        }
    }
}

/*
 * Fills itself with the slidemenu layout once XML inflation finishes, and keeps the next and
 * previous click listeners it is given. The listeners are only stored in fields. Nothing in this
 * class attaches them to a view or calls them.
 */
package com.drateto.trade.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.drateto.trade.R;

public class SlideMenu extends RelativeLayout {

    View.OnClickListener nextListener = null, previousListener = null;

    public SlideMenu(Context context) {
        super(context);
    }

    public SlideMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void createLayout() {
        View layout = View.inflate(getContext(), R.layout.slidemenu, null);

        if (null != layout) {
            super.addView(layout);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after the XML children are added; calling createLayout again adds a second copy of
        // the layout.
        createLayout();
    }

    public void setNextListener(OnClickListener onClickListener) {
        nextListener = onClickListener;
    }

    public void setPreviousListener(OnClickListener onClickListener) {
        previousListener = onClickListener;
    }
}

/*
 * Shows one oval dot per page in a LinearLayout, drawing the dot at the current index with a
 * theme-coloured active drawable and the others with an inactive one. initialization() builds the
 * two drawables, then one ImageView per page, then marks the current dot; it runs from the
 * one-argument constructor, from onFinishInflate and from resetDefault. A dot's click passes its
 * zero-based position to the registered OnIndicatorClickListener.
 */
package com.drateto.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.Shape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class PageContorller extends LinearLayout {
    /**
     * Shared by every dot; rebuilt on each initialization, so dots created earlier keep the
     * previous instances.
     */
    private Drawable activeDrawable;
    private Drawable inactiveDrawable;
    private OnIndicatorClickListener onIndicatorClickListener;
    private Context mContext;
    private static final int INDICATOR_SIZE = 7;
    /**
     * Holds the density-scaled size in pixels after initialDrawable, e.g. 14 at density 2.
     */
    private int mIndicatorSize = INDICATOR_SIZE;
    private ArrayList<ImageView> mIndicators = new ArrayList<ImageView>();
    private int mPages = 1;
    private int mIndicatorIndex = 0;

    public PageContorller(Context context) {
        super(context);
        mContext = context;
        initialization();
    }

    public PageContorller(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.PageController);
        mPages = a.getInt(R.styleable.PageController_pages, 1);
        mIndicatorIndex = a.getInt(R.styleable.PageController_indicatorIndex,
                0);
        // onFinishInflate builds the pages and the current indicator from these values
    }

    /**
     * A count of zero or less returns before clearing the list or adding views.
     */
    private void createIndicatorDrawable(int pages) {
        if (pages <= 0)
            return;
        else
            mIndicators.clear();

        ImageView imageView;
        LayoutParams layoutParams;
        for (int i = 0; i < pages; ++i) {
            imageView = new ImageView(mContext);
            // Width and height come from the unscaled constant, so at density 1.5 a dot is (int)
            // 10.5 = 10 pixels square. The margins use mIndicatorSize / 2, which is already
            // scaled: 5 pixels on each side.
            layoutParams = new LayoutParams(measureWidth(INDICATOR_SIZE), measureHeight(INDICATOR_SIZE));
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.setMargins(mIndicatorSize / 2, mIndicatorSize / 2,
                    mIndicatorSize / 2, mIndicatorSize / 2);
            imageView.setLayoutParams(layoutParams);
            imageView.setBackgroundDrawable(inactiveDrawable);
            // Each handler keeps its own loop index, so the first dot reports position 0.
            imageView.setOnClickListener(new OnIndicatorClickEventhandler(i));
            addView(imageView);
            mIndicators.add(imageView);
        }
    }

    private void initialDrawable() {
        // Every call starts from the unscaled size, so repeated initialization scales it once.
        mIndicatorSize = INDICATOR_SIZE;
        activeDrawable = new ShapeDrawable();
        inactiveDrawable = new ShapeDrawable();

        activeDrawable.setBounds(0, 0, mIndicatorSize, mIndicatorSize);
        inactiveDrawable.setBounds(0, 0, mIndicatorSize, mIndicatorSize);

        Shape active = new OvalShape();
        active.resize(mIndicatorSize, mIndicatorSize);
        Shape inactive = new OvalShape();
        inactive.resize(mIndicatorSize, mIndicatorSize);

        // The active dot takes textColorSecondary and the inactive one takes
        // textColorSecondaryInverse. If the theme lacks either, it falls back to dark gray or
        // light gray.
        TypedArray typedArray = mContext.getTheme().obtainStyledAttributes(
                new int[] { android.R.attr.textColorSecondary,
                        android.R.attr.textColorSecondaryInverse });

        ((ShapeDrawable) activeDrawable).getPaint().setColor(
                typedArray.getColor(0, Color.DKGRAY));
        ((ShapeDrawable) inactiveDrawable).getPaint().setColor(
                typedArray.getColor(1, Color.LTGRAY));

        ((ShapeDrawable) activeDrawable).setShape(active);
        ((ShapeDrawable) inactiveDrawable).setShape(inactive);

        mIndicatorSize = (int) (mIndicatorSize * getResources().getDisplayMetrics().density);
    }

    /**
     * Order matters. setPages reads inactiveDrawable and mIndicatorSize, and setCurrentIndicator
     * needs mIndicators to be filled.
     */
    private void initialization() {
        initialDrawable();
        setPages(mPages);
        setCurrentIndicator(mIndicatorIndex);
    }

    /**
     * Converts a dp value to pixels and truncates, so 7 at density 2.625 gives 18.
     */
    private int measureHeight(int height) {
        return (int) (height * getResources().getDisplayMetrics().density);
    }

    private int measureWidth(int width) {
        return (int) (width * getResources().getDisplayMetrics().density);
    }

    public int getIndicatorIndex() {
        return mIndicatorIndex;
    }

    public int getPages() {
        return mPages;
    }

    @Override
    protected void onFinishInflate() {
        initialization();
    }

    /**
     * Rebuilds with the current page count and makes the first dot active.
     */
    public void resetDefault() {
        mIndicatorIndex = 0;
        initialization();
    }

    /**
     * An index at or past the number of dots is ignored and mIndicatorIndex stays unchanged.
     */
    public void setCurrentIndicator(int index) {
        if (index < mIndicators.size()) {
            // The old indicator is cleared before the new one is set, so passing the current index
            // leaves it active; an old index beyond fewer pages has no indicator left to clear.
            // Only the upper bound of index is checked; a negative index reaches ArrayList.get and
            // throws.
            if (mIndicatorIndex < mIndicators.size())
                mIndicators.get(mIndicatorIndex).setBackgroundDrawable(
                        inactiveDrawable);
            mIndicators.get(index).setBackgroundDrawable(activeDrawable);
            mIndicatorIndex = index;
        }
    }

    public void setIndicatorIndex(int indicatorIndex) {
        setCurrentIndicator(indicatorIndex);
    }

    public void setOnIndicatorClickListener(
            OnIndicatorClickListener _onIndicatorClickListener) {
        onIndicatorClickListener = _onIndicatorClickListener;
    }

    /**
     * New dots all start inactive and mIndicatorIndex keeps its old value. A call to
     * setCurrentIndicator is needed to show an active dot again.
     */
    public void setPages(int pages) {
        removeAllViewsInLayout();
        mPages = pages;
        createIndicatorDrawable(mPages);
    }

    class OnIndicatorClickEventhandler implements OnClickListener {
        private int position;

        public OnIndicatorClickEventhandler(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The listener is read at click time, so one set after the dots exist still receives
            // clicks.
            if (onIndicatorClickListener != null)
                onIndicatorClickListener.OnClick(v, position);
        }
    }

    public interface OnIndicatorClickListener {
        /**
         * Called when page indicator clicked
         */
        public void OnClick(View view, int position);
    }
}

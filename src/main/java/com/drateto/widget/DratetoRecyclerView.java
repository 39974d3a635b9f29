/*
 * Adds to a RecyclerView, from every constructor, one divider decoration that paints the theme's
 * list divider after each item. The decoration reserves a gap through getItemOffsets and paints
 * into it from onDraw. Both read the same orientation and drawable, so the gap and the painted
 * strip have equal thickness. A per-instance item click listener is also kept, set and read
 * through its accessors.
 */
package com.drateto.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class DratetoRecyclerView extends RecyclerView {

    /**
     * Held per instance, so setting it on one view does not affect any other
     * DratetoRecyclerView.
     */
    private OnItemClickListener mOnItemClickListener;

    public DratetoRecyclerView(Context context, AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public DratetoRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DratetoRecyclerView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Each constructor calls this once, so a new view has exactly one vertical divider decoration;
     * a second call would add another, doubling both gap and painting.
     */
    private void init(Context context) {
        addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL_LIST));
    }

    public final OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public class DividerItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * Single-entry attribute list, so index 0 of the TypedArray below is android:listDivider.
         */
        private final int[] ATTRS = new int[] {android.R.attr.listDivider};

        public static final int HORIZONTAL_LIST = 0;

        public static final int VERTICAL_LIST = 1;

        private Drawable mDivider;

        private int mOrientation;

        public DividerItemDecoration(Context context, int orientation) {
            final TypedArray a = context.obtainStyledAttributes(ATTRS);
            mDivider = a.getDrawable(0);
            a.recycle();
            setOrientation(orientation);
        }

        /**
         * Only HORIZONTAL_LIST (0) or VERTICAL_LIST (1) is accepted; anything else throws before
         * mOrientation changes.
         */
        public void setOrientation(int orientation) {
            if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
                throw new IllegalArgumentException("invalid orientation");
            }
            mOrientation = orientation;
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent) {
            if (mOrientation == VERTICAL_LIST) {
                drawVertical(c, parent);
            } else {
                drawHorizontal(c, parent);
            }

        }

        public void drawVertical(Canvas c, RecyclerView parent) {
            // Dividers span the parent's width inside its left and right padding.
            final int left = parent.getPaddingLeft();
            final int right = parent.getWidth() - parent.getPaddingRight();

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                // The cast requires each child to carry RecyclerView.LayoutParams.
                final ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams) child
                        .getLayoutParams();
                // The strip starts past the child's bottom margin and is as tall as the drawable:
                // bottom 200, bottomMargin 8 and intrinsic height 2 give y 208 to 210.
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + mDivider.getIntrinsicHeight();
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        }

        public void drawHorizontal(Canvas c, RecyclerView parent) {
            final int top = parent.getPaddingTop();
            final int bottom = parent.getHeight() - parent.getPaddingBottom();

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                final ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams) child
                        .getLayoutParams();
                // Mirror of drawVertical: the strip starts past the right margin, is as wide as
                // the drawable, and covers the parent's padded height.
                final int left = child.getRight() + params.rightMargin;
                final int right = left + mDivider.getIntrinsicWidth();
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        }

        @Override
        public void getItemOffsets(Rect outRect, int itemPosition,
                                   RecyclerView parent) {
            // Pushes out only the bottom or right edge of each item, by the divider's intrinsic
            // size, leaving room for onDraw to paint.
            if (mOrientation == VERTICAL_LIST) {
                outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
            } else {
                outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
            }
        }
    }
}

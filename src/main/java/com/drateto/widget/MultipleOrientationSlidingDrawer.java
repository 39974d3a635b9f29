package com.drateto.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A drawer that slides its content in from one side (Direction) of the view, pulled by a handle
 * that stays beside the content. The first child is the handle, the second the content; the
 * content takes 1/contentSize of the view's width (or height for TOP and BOTTOM).
 */
public class MultipleOrientationSlidingDrawer extends ViewGroup {

    public enum Direction {
        LEFT, RIGHT, TOP, BOTTOM
    }

    public interface OnDrawerOpenListener {
        void onDrawerOpened();
    }

    public interface OnDrawerCloseListener {
        void onDrawerClosed();
    }

    private static final int ANIMATION_DURATION = 300;

    private Direction direction = Direction.LEFT;
    private int contentSize = 1;
    private float openFraction;
    private boolean opened;
    private ValueAnimator animator;
    private OnDrawerOpenListener onDrawerOpenListener;
    private OnDrawerCloseListener onDrawerCloseListener;

    public MultipleOrientationSlidingDrawer(Context context) {
        super(context);
    }

    public MultipleOrientationSlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
        requestLayout();
    }

    /** The content's share of the view: 2 means half. */
    public void setContentSize(int contentSize) {
        this.contentSize = Math.max(1, contentSize);
        requestLayout();
    }

    public void setOnDrawerOpenListener(OnDrawerOpenListener listener) {
        onDrawerOpenListener = listener;
    }

    public void setOnDrawerCloseListener(OnDrawerCloseListener listener) {
        onDrawerCloseListener = listener;
    }

    public boolean isOpened() {
        return opened;
    }

    private View getHandle() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private View getContent() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private boolean isHorizontal() {
        return direction == Direction.LEFT || direction == Direction.RIGHT;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        View handle = getHandle();
        View content = getContent();
        if (handle != null) {
            measureChild(handle, widthMeasureSpec, heightMeasureSpec);
        }
        if (content != null) {
            if (isHorizontal()) {
                content.measure(MeasureSpec.makeMeasureSpec(width / contentSize, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            } else {
                content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height / contentSize, MeasureSpec.EXACTLY));
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        View handle = getHandle();
        View content = getContent();
        int handleWidth = handle == null ? 0 : handle.getMeasuredWidth();
        int handleHeight = handle == null ? 0 : handle.getMeasuredHeight();
        int contentWidth = content == null ? 0 : content.getMeasuredWidth();
        int contentHeight = content == null ? 0 : content.getMeasuredHeight();
        switch (direction) {
            case LEFT: {
                int edge = (int) (openFraction * contentWidth);
                if (content != null) content.layout(edge - contentWidth, 0, edge, contentHeight);
                if (handle != null) handle.layout(edge, (height - handleHeight) / 2, edge + handleWidth, (height + handleHeight) / 2);
                break;
            }
            case RIGHT: {
                int edge = width - (int) (openFraction * contentWidth);
                if (content != null) content.layout(edge, 0, edge + contentWidth, contentHeight);
                if (handle != null) handle.layout(edge - handleWidth, (height - handleHeight) / 2, edge, (height + handleHeight) / 2);
                break;
            }
            case TOP: {
                int edge = (int) (openFraction * contentHeight);
                if (content != null) content.layout(0, edge - contentHeight, contentWidth, edge);
                if (handle != null) handle.layout((width - handleWidth) / 2, edge, (width + handleWidth) / 2, edge + handleHeight);
                break;
            }
            default: {
                int edge = height - (int) (openFraction * contentHeight);
                if (content != null) content.layout(0, edge, contentWidth, edge + contentHeight);
                if (handle != null) handle.layout((width - handleWidth) / 2, edge - handleHeight, (width + handleWidth) / 2, edge);
                break;
            }
        }
    }

    private void animateTo(final float target) {
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(openFraction, target);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                openFraction = (Float) animation.getAnimatedValue();
                requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setOpened(target >= 1f);
            }
        });
        animator.start();
    }

    private void setOpened(boolean open) {
        boolean changed = opened != open;
        opened = open;
        openFraction = open ? 1f : 0f;
        requestLayout();
        if (changed) {
            if (open && onDrawerOpenListener != null) {
                onDrawerOpenListener.onDrawerOpened();
            } else if (!open && onDrawerCloseListener != null) {
                onDrawerCloseListener.onDrawerClosed();
            }
        }
    }

    public void animateOpen() {
        animateTo(1f);
    }

    public void animateClose() {
        animateTo(0f);
    }

    /** Closes at once, without animation. */
    public void close() {
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }
        setOpened(false);
    }
}

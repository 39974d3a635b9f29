package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

/**
 * The quote list. Besides scrolling up and down it reports to its listener: sideways drags
 * (onSliding, with the distance moved since the last event, positive to the left) and flings
 * (onFling, in ScrollerCompat.fling's argument order) that scroll the data columns, a pull down
 * at the top of the list (onPulling while pulling, onRefreshing when let go far enough, else
 * onCloseHeader), and taps on the name column that open or close the left menu.
 */
public class FinanceListExpanableListView extends ExpandableListView {

    public interface FinanceListExpandableListViewListener {
        void onTouchDown(float x, float y);

        void onTouchUp(float x, float y);

        void onSliding(int moveDistanceX);

        void onFling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY,
                     int overX, int overY);

        void onPulling(int scrollOffset, String refreshText);

        void onRefreshing(int bottomMargin, String refreshText);

        void onOpenLeftMenu();

        void onCloseLeftMenu();

        void onCloseHeader();
    }

    private static final int MODE_NONE = 0;
    private static final int MODE_SLIDE = 1;
    private static final int MODE_PULL = 2;
    private static final int MODE_SCROLL = 3;

    private FinanceListExpandableListViewListener listener;
    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private final int maxFlingVelocity;
    private int mode = MODE_NONE;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private int pulledDistance;
    private long lastDownTime = -1;
    private boolean isTouchName;
    private boolean pullDownEnable = true;
    private boolean isRefreshing;
    private int maxPullDownDistance;
    private int columnNameWidth;
    private RelativeLayout.LayoutParams pullDownHeaderLayoutParams;

    public FinanceListExpanableListView(Context context) {
        this(context, null);
    }

    public FinanceListExpanableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        maxPullDownDistance = (int) (60 * getResources().getDisplayMetrics().density);
    }

    public void setOnListener(Activity activity, FinanceListExpandableListViewListener listener) {
        this.listener = listener;
    }

    public FinanceListExpandableListViewListener getListener() {
        return listener;
    }

    /** True while the left menu is open: a tap anywhere then closes it. */
    public void setIsTouchName(boolean isTouchName) {
        this.isTouchName = isTouchName;
    }

    public void setPullDownEnable(boolean pullDownEnable) {
        this.pullDownEnable = pullDownEnable;
    }

    public void setRefreshingStatus(boolean isRefreshing) {
        this.isRefreshing = isRefreshing;
    }

    public void setMaxPullDownDistance(int maxPullDownDistance) {
        this.maxPullDownDistance = maxPullDownDistance;
    }

    public void setColumnNameWidth(int columnNameWidth) {
        this.columnNameWidth = columnNameWidth;
    }

    public void setPullDownHeaderLayoutParams(RelativeLayout.LayoutParams params) {
        this.pullDownHeaderLayoutParams = params;
    }

    private boolean isAtTop() {
        if (getFirstVisiblePosition() > 0) {
            return false;
        }
        View first = getChildAt(0);
        return first == null || first.getTop() >= getPaddingTop();
    }

    /** A sideways drag that starts on the name column, or any while the left menu is open. */
    private boolean isMenuGesture() {
        return isTouchName || (columnNameWidth > 0 && downX < columnNameWidth);
    }

    private String getPullText() {
        return pulledDistance >= maxPullDownDistance ? "放開即可更新" : "下拉可以更新";
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_NONE) {
                    decideMode(event);
                }
                if (mode == MODE_SLIDE || mode == MODE_PULL) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    private void startTouch(MotionEvent event) {
        // The same down event can come through onInterceptTouchEvent and onTouchEvent.
        if (event.getDownTime() == lastDownTime) {
            return;
        }
        lastDownTime = event.getDownTime();
        downX = lastX = event.getX();
        downY = lastY = event.getY();
        mode = MODE_NONE;
        pulledDistance = 0;
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else {
            velocityTracker.clear();
        }
        velocityTracker.addMovement(event);
        if (listener != null) {
            listener.onTouchDown(event.getX(), event.getY());
        }
    }

    private void decideMode(MotionEvent event) {
        float dx = event.getX() - downX;
        float dy = event.getY() - downY;
        if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            mode = MODE_SLIDE;
        } else if (Math.abs(dy) > touchSlop) {
            mode = dy > 0 && pullDownEnable && !isRefreshing && isAtTop() ? MODE_PULL : MODE_SCROLL;
        }
        lastX = event.getX();
        lastY = event.getY();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                velocityTracker.addMovement(event);
                if (mode == MODE_NONE) {
                    decideMode(event);
                }
                if (mode == MODE_SLIDE) {
                    int distance = (int) (lastX - event.getX());
                    lastX = event.getX();
                    if (listener != null && distance != 0 && !isMenuGesture()) {
                        listener.onSliding(distance);
                    }
                    return true;
                }
                if (mode == MODE_PULL) {
                    int offset = (int) ((lastY - event.getY()) / 2);
                    lastY = event.getY();
                    pulledDistance = Math.max(0, pulledDistance - offset);
                    if (pullDownHeaderLayoutParams != null) {
                        // The header's own size is what the screen shows; it may be clamped there.
                        pulledDistance = Math.min(pulledDistance, Math.max(pullDownHeaderLayoutParams.bottomMargin,
                                maxPullDownDistance));
                    }
                    if (listener != null && offset != 0) {
                        listener.onPulling(offset, getPullText());
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                velocityTracker.addMovement(event);
                if (listener != null) {
                    if (mode == MODE_SLIDE && isMenuGesture()) {
                        if (isTouchName && event.getX() < downX) {
                            listener.onCloseLeftMenu();
                        } else if (!isTouchName && event.getX() > downX) {
                            listener.onOpenLeftMenu();
                        }
                    } else if (mode == MODE_SLIDE) {
                        velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                        int velocityX = (int) -velocityTracker.getXVelocity();
                        listener.onFling(0, 0, velocityX, 0, 0, 0, 0, 0, 0, 0);
                    } else if (mode == MODE_PULL) {
                        if (pulledDistance >= maxPullDownDistance) {
                            isRefreshing = true;
                            listener.onRefreshing(maxPullDownDistance, "更新中...");
                        } else {
                            listener.onCloseHeader();
                        }
                    } else if (mode == MODE_NONE && isTouchName) {
                        listener.onCloseLeftMenu();
                    }
                    listener.onTouchUp(event.getX(), event.getY());
                }
                boolean handled = mode == MODE_SLIDE || mode == MODE_PULL;
                mode = MODE_NONE;
                if (handled) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mode == MODE_PULL && listener != null) {
                    listener.onCloseHeader();
                }
                mode = MODE_NONE;
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }
}

package com.drateto.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Side menus behind the activity's screen: the drawer takes the window's content, lays a left and
 * a right menu under it, and slides the content aside to show one of them. The right menu holds
 * one view per screen that set it (tagged with the screen's name).
 */
public class SimpleSideDrawer extends FrameLayout {

    private static final int DURATION = 250;

    private final Activity activity;
    private final FrameLayout leftBehind;
    private final FrameLayout rightBehind;
    private final FrameLayout above;
    private int leftLayoutId;
    private boolean leftOpened;
    private boolean rightOpened;

    public SimpleSideDrawer(Activity activity) {
        super(activity);
        this.activity = activity;
        leftBehind = new FrameLayout(activity);
        rightBehind = new FrameLayout(activity);
        above = new FrameLayout(activity);
        addView(leftBehind, new LayoutParams((int) (getScreenWidth() * 0.8f), LayoutParams.MATCH_PARENT));
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rightParams.gravity = android.view.Gravity.RIGHT;
        addView(rightBehind, rightParams);
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        leftBehind.setVisibility(View.INVISIBLE);
        rightBehind.setVisibility(View.INVISIBLE);

        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View content = decor.getChildAt(0);
        if (content != null) {
            decor.removeView(content);
            above.addView(content);
        }
        decor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Inflates the left menu from the layout and returns it; the menu already shown when it came
     * from the same layout (the menu's list and its account lines are set up by separate calls).
     */
    public View setLeftBehindContentView(int layoutId) {
        if (layoutId == leftLayoutId && leftBehind.getChildCount() > 0) {
            return leftBehind.getChildAt(0);
        }
        leftLayoutId = layoutId;
        leftBehind.removeAllViews();
        View view = LayoutInflater.from(activity).inflate(layoutId, leftBehind, false);
        leftBehind.addView(view);
        return view;
    }

    /** Inflates a right menu for the screen named tag and shows it in place of the others. */
    public View setRightBehindContentView(int layoutId, String tag) {
        View view = LayoutInflater.from(activity).inflate(layoutId, rightBehind, false);
        view.setTag(tag);
        for (int i = 0; i < rightBehind.getChildCount(); i++) {
            rightBehind.getChildAt(i).setVisibility(View.GONE);
        }
        rightBehind.addView(view);
        return view;
    }

    /** Removes the right menus set by the screen named name; true when one was removed. */
    public boolean removeRightBehindContentView(String name) {
        boolean removed = false;
        for (int i = rightBehind.getChildCount() - 1; i >= 0; i--) {
            Object tag = rightBehind.getChildAt(i).getTag();
            if (tag != null && tag.toString().startsWith(name)) {
                rightBehind.removeViewAt(i);
                removed = true;
            }
        }
        if (rightBehind.getChildCount() > 0) {
            rightBehind.getChildAt(rightBehind.getChildCount() - 1).setVisibility(View.VISIBLE);
        }
        return removed;
    }

    public boolean isLeftSideOpened() {
        return leftOpened;
    }

    public boolean isRightSideOpened() {
        return rightOpened;
    }

    public void toggleLeftDrawer() {
        if (leftOpened) {
            closeLeftSide();
        } else {
            openLeftSide();
        }
    }

    private void openLeftSide() {
        if (rightOpened) {
            closeRightSide();
        }
        leftOpened = true;
        leftBehind.setVisibility(View.VISIBLE);
        above.animate().translationX(leftBehind.getLayoutParams().width).setDuration(DURATION).start();
    }

    public void closeLeftSide() {
        leftOpened = false;
        above.animate().translationX(0).setDuration(DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (!leftOpened) {
                    leftBehind.setVisibility(View.INVISIBLE);
                }
            }
        }).start();
    }

    public void openRightSide() {
        if (leftOpened) {
            closeLeftSide();
        }
        rightOpened = true;
        rightBehind.setVisibility(View.VISIBLE);
        int width = rightBehind.getWidth();
        if (width == 0 && rightBehind.getChildCount() > 0) {
            ViewGroup.LayoutParams params = rightBehind.getChildAt(rightBehind.getChildCount() - 1).getLayoutParams();
            width = params != null && params.width > 0 ? params.width : (int) (getScreenWidth() * 0.8f);
        }
        above.animate().translationX(-width).setDuration(DURATION).start();
    }

    public void closeRightSide() {
        rightOpened = false;
        above.animate().translationX(0).setDuration(DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (!rightOpened) {
                    rightBehind.setVisibility(View.INVISIBLE);
                }
            }
        }).start();
    }
}

package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of the finance list's column pages. The stock-name column (the first
 * setColumnNameWidth pixels) keeps its own touches. Dragging right on the first page opens the
 * left menu, dragging left while it is open closes it; the listener hears both, and
 * setIsOpenLeftMenu tells the pager when the screen opened or closed the menu itself.
 */
public class DratetoViewPagerFinance extends ViewPager {

    public interface PagerInterface {
        void onOpenLeftMenu();

        void onCloseLeftMenu();
    }

    private int columnNameWidth = 0;
    private boolean isOpenLeftMenu = false;
    private PagerInterface leftMenuListener;
    private final int touchSlop;
    private float downX, downY;
    private boolean menuDrag = false;

    public DratetoViewPagerFinance(Context context) {
        this(context, null);
    }

    public DratetoViewPagerFinance(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setColumnNameWidth(int width) {
        columnNameWidth = width;
    }

    public void setLeftMenuListener(PagerInterface listener) {
        leftMenuListener = listener;
    }

    public void setIsOpenLeftMenu(boolean open) {
        isOpenLeftMenu = open;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                menuDrag = false;
                if (downX < columnNameWidth) {
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (downX < columnNameWidth) {
                    return false;
                }
                float dx = event.getX() - downX;
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                    if ((isOpenLeftMenu && dx < 0) || (!isOpenLeftMenu && dx > 0 && getCurrentItem() == 0)) {
                        menuDrag = true;
                        return true;
                    }
                }
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!menuDrag) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            menuDrag = false;
            float dx = event.getX() - downX;
            if (action == MotionEvent.ACTION_UP && Math.abs(dx) > touchSlop) {
                if (dx > 0 && !isOpenLeftMenu) {
                    isOpenLeftMenu = true;
                    if (leftMenuListener != null) {
                        leftMenuListener.onOpenLeftMenu();
                    }
                } else if (dx < 0 && isOpenLeftMenu) {
                    isOpenLeftMenu = false;
                    if (leftMenuListener != null) {
                        leftMenuListener.onCloseLeftMenu();
                    }
                }
            }
        }
        return true;
    }
}

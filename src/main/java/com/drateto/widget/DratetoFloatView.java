package com.drateto.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * A floating icon (the share button) shown in its own window over the app. It can be dragged
 * around the screen; a tap calls the icon listener. wmParams, shared by all instances, is the
 * window's placement.
 */
public class DratetoFloatView extends ImageView {

    public static WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();

    private final int touchSlop;
    private OnClickListener iconOnClickListener;
    private float downRawX;
    private float downRawY;
    private int downX;
    private int downY;
    private boolean moved;

    public DratetoFloatView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setIconOnClickListener(OnClickListener listener) {
        iconOnClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downX = wmParams.x;
                downY = wmParams.y;
                moved = false;
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                if (moved || Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                    moved = true;
                    wmParams.x = downX + (int) dx;
                    wmParams.y = downY + (int) dy;
                    if (getParent() != null) {
                        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                        windowManager.updateViewLayout(this, wmParams);
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
                if (!moved && iconOnClickListener != null) {
                    iconOnClickListener.onClick(this);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}

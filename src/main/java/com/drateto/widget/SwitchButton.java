package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * An on/off switch for the settings screens. A tap flips it and tells the OnSwitchChangeListener;
 * switchON and switchOFF set it from code and tell it too (the watch-list editor's horn turns the
 * voice switch on through it, and its setting follows). A switch that is not enabled
 * (setenable(false)) stays as it is and tells the OnSwitchLockedClickedListener instead.
 */
public class SwitchButton extends LinearLayout {

    public interface OnSwitchChangeListener {
        void onSwitchChanged(boolean isON);
    }

    public interface OnSwitchLockedClickedListener {
        void OnSwitchLockedClickedListener(View view);
    }

    private static final int ON_COLOR = 0xFF4CD964;
    private static final int OFF_COLOR = 0xFFBBBBBB;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean isON;
    private boolean enable = true;
    private OnSwitchChangeListener onSwitchChangeListener;
    private OnSwitchLockedClickedListener lockedClickedListener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setClickable(true);
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!enable) {
                    if (lockedClickedListener != null) {
                        lockedClickedListener.OnSwitchLockedClickedListener(v);
                    }
                    return;
                }
                set(!isON);
            }
        });
    }

    /** Gives a switch made in code its size (51 x 31 dp). */
    public void createLayout() {
        float density = getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (51 * density));
        setMinimumHeight((int) (31 * density));
        setLayoutParams(new LayoutParams((int) (51 * density), (int) (31 * density)));
    }

    public void setOnCheckedChangeListener(OnSwitchChangeListener listener) {
        onSwitchChangeListener = listener;
    }

    public void setLockedClickedListener(OnSwitchLockedClickedListener listener) {
        lockedClickedListener = listener;
    }

    public void setenable(boolean enable) {
        this.enable = enable;
        invalidate();
    }

    public void switchON() {
        set(true);
    }

    public void switchOFF() {
        set(false);
    }

    private void set(boolean on) {
        isON = on;
        invalidate();
        if (onSwitchChangeListener != null) {
            onSwitchChangeListener.onSwitchChanged(on);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float switchWidth = Math.min(width, height * 51 / 31f);
        float switchHeight = switchWidth * 31 / 51f;
        float left = getPaddingLeft() + (width - switchWidth) / 2;
        float top = getPaddingTop() + (height - switchHeight) / 2;
        rect.set(left, top, left + switchWidth, top + switchHeight);
        paint.setColor(isON ? ON_COLOR : OFF_COLOR);
        paint.setAlpha(enable ? 255 : 110);
        canvas.drawRoundRect(rect, switchHeight / 2, switchHeight / 2, paint);
        float radius = switchHeight / 2 - switchHeight / 14;
        float cx = isON ? rect.right - switchHeight / 2 : rect.left + switchHeight / 2;
        paint.setColor(Color.WHITE);
        paint.setAlpha(enable ? 255 : 180);
        canvas.drawCircle(cx, rect.centerY(), radius, paint);
    }
}

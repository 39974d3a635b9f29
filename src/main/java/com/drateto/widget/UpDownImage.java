package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.drateto.variable.skin.object.CommonSkin;
import com.drateto.widget.utility.GraphUtility;

/**
 * The mark beside a price change: a red triangle up, a green triangle down, or a yellow circle
 * for an unchanged price.
 */
public class UpDownImage extends View {

    public enum UpDownType {
        UP, DOWN, BALANCE
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private UpDownType upDownType = UpDownType.BALANCE;

    public UpDownImage(Context context) {
        super(context);
    }

    public UpDownImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUpDownType(UpDownType upDownType) {
        this.upDownType = upDownType == null ? UpDownType.BALANCE : upDownType;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        switch (upDownType) {
            case UP:
                paint.setColor(CommonSkin.ColorUp);
                GraphUtility.drawTriangle(cx, cy, (int) size, GraphUtility.DIRECTION_UP, paint, canvas);
                break;
            case DOWN:
                paint.setColor(CommonSkin.ColorDown);
                GraphUtility.drawTriangle(cx, cy, (int) size, GraphUtility.DIRECTION_DOWN, paint, canvas);
                break;
            default:
                paint.setColor(CommonSkin.ColorFlap);
                canvas.drawCircle(cx, cy, size / 3, paint);
                break;
        }
    }
}

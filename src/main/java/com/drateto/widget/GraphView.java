package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.drateto.widget.utility.GraphUtility;

/**
 * The little up/down mark of a quote: a triangle pointing up or down, or a circle for an
 * unchanged price, in the given colour.
 */
public class GraphView extends View {

    public static final int TYPE_TRIANGLE = 0;
    public static final int TYPE_CIRCLE = 1;
    public static final int DIRECTION_TRIANGLE_UP = GraphUtility.DIRECTION_UP;
    public static final int DIRECTION_TRIANGLE_DOWN = GraphUtility.DIRECTION_DOWN;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int type = TYPE_TRIANGLE;
    private int direction = DIRECTION_TRIANGLE_UP;
    private float radius;

    public GraphView(Context context) {
        this(context, null);
    }

    public GraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setType(int type) {
        this.type = type;
        invalidate();
    }

    public void setDirection(int direction) {
        this.direction = direction;
        invalidate();
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /** Radius of the circle (and half the triangle's side); 0 fits the view. */
    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float r = radius > 0 ? radius : Math.min(getWidth(), getHeight()) / 2f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        if (type == TYPE_CIRCLE) {
            canvas.drawCircle(cx, cy, r, paint);
        } else {
            GraphUtility.drawTriangle(cx, cy, (int) (r * 2), direction, paint, canvas);
        }
    }
}

package com.drateto.widget.utility;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * Small shapes drawn beside prices.
 */
public class GraphUtility {

    /** direction: 1 points up, 2 points down */
    public static final int DIRECTION_UP = 1;
    public static final int DIRECTION_DOWN = 2;

    /**
     * A filled triangle centred on (centerX, centerY) whose sides are size long, pointing up or
     * down, in the paint's colour.
     */
    public static void drawTriangle(float centerX, float centerY, int size, int direction, Paint paint, Canvas canvas) {
        float half = size / 2f;
        float height = (float) (size * Math.sqrt(3) / 2);
        Path path = new Path();
        if (direction == DIRECTION_DOWN) {
            path.moveTo(centerX - half, centerY - height / 2);
            path.lineTo(centerX + half, centerY - height / 2);
            path.lineTo(centerX, centerY + height / 2);
        } else {
            path.moveTo(centerX, centerY - height / 2);
            path.lineTo(centerX + half, centerY + height / 2);
            path.lineTo(centerX - half, centerY + height / 2);
        }
        path.close();
        canvas.drawPath(path, paint);
    }
}

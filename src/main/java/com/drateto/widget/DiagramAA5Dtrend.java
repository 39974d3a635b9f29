package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * The five-day trend chart: the points of five trading days side by side over one time axis,
 * the price line around the reference price in the main frame and the volumes in the frame under
 * it. Each point's idx is its minute counted from the first day's open.
 */
public class DiagramAA5Dtrend extends DiagramBase {

    private static final int DAYS = 5;
    /** minutes of a Taiwan trading day (09:00 to 13:30) */
    private static final int DAY_MINUTES = 270;

    private int fullDuration = DAYS * DAY_MINUTES;

    public DiagramAA5Dtrend(Context context) {
        super(context);
    }

    public DiagramAA5Dtrend(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The time axis: five trading days, longer when the points run further. */
    @Override
    public void calculateTime() {
        fullDuration = DAYS * DAY_MINUTES;
        if (diagramObjects != null) {
            for (int i = 0; i < diagramObjects.size(); i++) {
                fullDuration = Math.max(fullDuration, diagramObjects.get(i).idx + 1);
            }
        }
    }

    int getFullDuration() {
        return fullDuration;
    }

    /**
     * The frames: the main frame leaves room on the left for the price labels and at the bottom
     * for the date labels; with VOLUME_OUT the lower quarter is the volume frame.
     */
    @Override
    public void calculateVertex() {
        textPaint.setTextSize(textSize);
        textPaint.getTextBounds("0000.00", 0, 7, textBounds);
        textWidth = textBounds.width();
        textHeight = textBounds.height();
        float left = leftPadding + textWidth + textPadding;
        float right = viewWidth - rightPadding;
        float top = topPadding + textHeight;
        float bottom = viewHeight - topPadding;
        boolean volumeOut = volumeType == VolumeType.VOLUME_OUT && diagramObjects != null && !diagramObjects.isEmpty()
                && diagramObjects.get(0).percentVolumeY != 0;
        float mainBottom = volumeOut ? top + (bottom - top) * 0.72f : bottom - textHeight - textPadding;
        setVertex(mainVertex, left, top, right, mainBottom);
        if (volumeOut) {
            setVertex(volumeVertex, left, mainBottom + textHeight + textPadding * 2, right, bottom);
        } else {
            setVertex(volumeVertex, left, mainBottom, right, mainBottom);
        }
    }

    private static void setVertex(Vertex vertex, float left, float top, float right, float bottom) {
        vertex.topLeftX = left;
        vertex.topLeftY = top;
        vertex.topRightX = right;
        vertex.topRightY = top;
        vertex.bottomRightX = right;
        vertex.bottomRightY = bottom;
        vertex.bottomLeftX = left;
        vertex.bottomLeftY = bottom;
    }

    /** A dashed line between the days and one through the middle (the reference price). */
    @Override
    protected void drawGrid(Canvas canvas) {
        paint.reset();
        paint.setColor(frameColor);
        paint.setStyle(Paint.Style.STROKE);
        float width = mainVertex.topRightX - mainVertex.topLeftX;
        for (int day = 1; day < DAYS; day++) {
            int x = (int) (mainVertex.topLeftX + width * day / DAYS);
            FinanceView.drawDashLine(canvas, frameColor, x, (int) mainVertex.topLeftY, x + 1, (int) mainVertex.bottomLeftY);
        }
        int middle = (int) ((mainVertex.topLeftY + mainVertex.bottomLeftY) / 2);
        FinanceView.drawDashLine(canvas, frameColor, (int) mainVertex.topLeftX, middle, (int) mainVertex.topRightX, middle + 1);
    }

    @Override
    protected void drawIndicator(Canvas canvas, boolean isEmpty) {
        if (isEmpty || diagramObjects == null || diagramObjects.isEmpty()) {
            return;
        }
        drawPriceArea(canvas, mainVertex.topLeftX, mainVertex.topRightX, mainVertex.topLeftY, mainVertex.bottomLeftY,
                fullDuration, diagramObjects, true, true);
        drawMinMaxLabels(canvas, mainVertex.topLeftX, mainVertex.topRightX, mainVertex.topLeftY,
                mainVertex.bottomLeftY, fullDuration, diagramObjects);
    }

    @Override
    protected void drawVolumeIndicator(Canvas canvas, boolean isEmpty) {
        if (isEmpty || diagramObjects == null) {
            return;
        }
        drawVolumeBars(canvas, volumeVertex.topLeftX, volumeVertex.topRightX, volumeVertex.topLeftY,
                volumeVertex.bottomLeftY, fullDuration, diagramObjects);
    }
}

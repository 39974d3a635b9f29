package com.drateto.widget.utility;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import com.drateto.variable.object.STKItem;
import java.math.RoundingMode;

public class DrawTextUtility {

    // The type argument is not passed on; the call goes to the overload without it.
    public static void drawTextBySTK(Context context, STKItem stkItem, String field, String val, String type, float itemWidth, float height, float startX, float startY, Canvas canvas, float height_scale, int columnWidth, Paint columnNamePaint, int columnValPaint[], boolean isLast, boolean isMega) {
        drawTextBySTK(context, stkItem, field, val, itemWidth, height, startX, startY, canvas, height_scale, columnWidth, columnNamePaint, columnValPaint, isLast, isMega, false);
    }

    public static void drawTextBySTK(Context context, STKItem stkItem, String field, String val, float itemWidth, float height, float startX, float startY, Canvas canvas, float height_scale, int columnWidth, Paint columnNamePaint, int columnValPaint[], boolean isLast, boolean isMega, boolean isGreek, boolean useScale) {
        // A null type is forwarded when the caller supplies none.
        drawTextBySTK(context, stkItem, field, val, null, itemWidth, height, startX, startY, canvas, height_scale, columnWidth, columnNamePaint, columnValPaint, isLast, isMega, isGreek, useScale);
    }

    public static void drawTextBySTK(Context context, STKItem stkItem, String field, String val, String type, float itemWidth, float height, float startX, float startY, Canvas canvas, float height_scale, int columnWidth, Paint columnNamePaint, int columnValPaint[], boolean isLast, boolean isMega, boolean isGreek, boolean useScale) {
        // An index of -1 is forwarded when the caller gives no index.
        drawTextBySTK(context, stkItem, field, val, type, itemWidth, height, startX, startY, canvas, height_scale, columnWidth, columnNamePaint, columnValPaint, -1, isLast, isMega, isGreek, useScale);
    }

    /**
     * Both strings must be non-null because each is measured over its full length. tempRect is
     * overwritten by each measurement.
     */
    private static FractionSizeInfo getFractionSize(String upVal, String downVal, Paint paint, Rect tempRect) {

        // 取得上半部文字範圍
        paint.getTextBounds(upVal, 0, upVal.length(), tempRect);

        // info.bounds keeps a reference to tempRect itself, so after the second measurement below
        // it holds the lower text's bounds, not the upper's.
        DrawTextUtility.FractionSizeInfo info = new DrawTextUtility.FractionSizeInfo(tempRect);
        // These static fields are shared by every caller and hold the sizes from the most recent
        // call only.
        lastUpHeight = tempRect.height();
        lastUpWidth = tempRect.width();
        // Despite its name, numeratorWidth receives the upper text's height, while leftWidth
        // receives its width.
        info.numeratorWidth = lastUpHeight;
        info.leftWidth = lastUpWidth;

        // 取得下半部范围
        paint.getTextBounds(downVal, 0, downVal.length(), tempRect);
        lastDownWidth = tempRect.width();
        lastDownHeight = tempRect.height();
        info.denominatorWidth = lastDownWidth;
        info.bottomHeight = lastDownHeight;

        return info;
    }

    public static void drawTextBySTK(Context context, STKItem stkItem, String field, String val, String type, float itemWidth, float height, float startX, float startY, Canvas canvas, float height_scale, int columnWidth, Paint columnNamePaint, int columnValPaint[], boolean isLast, boolean isMega, boolean isGreek, boolean useScale, RoundingMode roundingMode, int scale) {
        // The index defaults to -1 here as well, while the rounding mode and scale pass through
        // unchanged.
        drawTextBySTK(context, stkItem, field, val, type, itemWidth, height, startX, startY, canvas, height_scale, columnWidth, columnNamePaint, columnValPaint, -1, isLast, isMega, isGreek, useScale, roundingMode, scale);
    }

    public static void drawTextBySTK(Context context, STKItem stkItem, String field, String val, String type, float itemWidth, float height, float startX, float startY, Canvas canvas, float height_scale, int columnWidth, Paint columnNamePaint, int columnValPaint[], int index, boolean isLast, boolean isMega, boolean isGreek, boolean useScale) {
        // With no rounding given, a null rounding mode and a scale of 10 are forwarded.
        drawTextBySTK(context, stkItem, field, val, type, itemWidth, height, startX, startY, canvas, height_scale, columnWidth, columnNamePaint, columnValPaint, index, isLast, isMega, isGreek, useScale, null, 10);
    }

    static class FractionSizeInfo {

        Rect bounds;

        int numeratorWidth; // 上半部高度

        int denominatorWidth; // 下半部寬度

        int leftWidth; // 上半部寬度

        int bottomHeight; // 下半部高度

        public FractionSizeInfo(Rect bounds) {
            this.bounds = bounds;
        }

    }

    private static int lastUpHeight;

    private static int lastDownHeight;

    private static int lastUpWidth;

    private static int lastDownWidth;
}

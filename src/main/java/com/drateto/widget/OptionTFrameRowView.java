package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.CommonSkin;
import com.drateto.widget.utility.DrawTextUtility;

/**
 * One side (calls or puts) of an option T table row: a cell per column key of the option's quote.
 * After a push the changed columns (setUpdateColumnKey) are underlined, fading out over the
 * animation time as the frames report their elapsed time (setUpdateTime, keyed by the row's tag).
 */
public class OptionTFrameRowView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private STKItem item;
    private String[] columnKey = new String[0];
    private String[] callCodes;
    private int columnWidth;
    private int columnHeight;
    private int fontSize;
    private int gravity = Gravity.RIGHT;
    private int verticalPadding;
    private int horizontalPadding;
    private int totalAnimationTime;
    private Bundle updateColumnKey;
    private Bundle updateTime;

    public OptionTFrameRowView(Context context) {
        super(context);
    }

    public OptionTFrameRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStkItem(STKItem item) {
        this.item = item;
    }

    public void setColumnKey(String[] columnKey) {
        this.columnKey = columnKey == null ? new String[0] : columnKey;
    }

    public void setColumnWidth(int columnWidth) {
        this.columnWidth = columnWidth;
    }

    public void setColumnHeight(int columnHeight) {
        this.columnHeight = columnHeight;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    /** Space kept inside each cell: above and below the text, and at its sides. */
    public void setPadding(int verticalPadding, int horizontalPadding) {
        this.verticalPadding = verticalPadding;
        this.horizontalPadding = horizontalPadding;
    }

    /** The option codes of this side, in strike order. */
    public void setCallCodes(String[] callCodes) {
        this.callCodes = callCodes;
    }

    public void setTotalAnimationTime(int totalAnimationTime) {
        this.totalAnimationTime = totalAnimationTime;
    }

    /** The column keys that changed with the last push. */
    public void setUpdateColumnKey(Bundle updateColumnKey) {
        this.updateColumnKey = updateColumnKey;
    }

    /** Elapsed animation time of the rows, keyed by row tag. */
    public void setUpdateTime(Bundle updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = columnWidth > 0 ? columnWidth * columnKey.length : MeasureSpec.getSize(widthMeasureSpec);
        int height = columnHeight > 0 ? columnHeight : MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    private int getElapsed() {
        if (updateTime == null || getTag() == null) {
            return -1;
        }
        return updateTime.getInt(getTag().toString(), -1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (columnKey.length == 0) {
            return;
        }
        int width = columnWidth > 0 ? columnWidth : getWidth() / columnKey.length;
        int height = columnHeight > 0 ? columnHeight : getHeight();
        float textSize = fontSize > 0 ? fontSize : height * 0.4f;
        int elapsed = getElapsed();
        for (int i = 0; i < columnKey.length; i++) {
            float left = i * width;
            DrawTextUtility.drawTextBySTK(getContext(), item, null, columnKey[i], null, left + horizontalPadding,
                    verticalPadding, left + width - horizontalPadding, height - verticalPadding, canvas, textSize,
                    gravity, paint, null, -1, false, false, false, false, null, 10);
            if (updateColumnKey != null && updateColumnKey.containsKey(columnKey[i]) && elapsed >= 0
                    && elapsed < totalAnimationTime) {
                int alpha = 255 - 255 * elapsed / Math.max(1, totalAnimationTime);
                linePaint.setColor(CommonSkin.Z16);
                linePaint.setAlpha(alpha);
                canvas.drawRect(left, height - 2, left + width, height, linePaint);
            }
        }
    }
}

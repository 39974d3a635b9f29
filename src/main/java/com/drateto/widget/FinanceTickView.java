package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.drateto.variable.object.STKItem;
import com.drateto.widget.utility.DrawTextUtility;

/**
 * One cell of the minute price list: a tick's value for the column key, drawn by
 * DrawTextUtility.drawTextByTick from the tick data, or the plain text when there is no tick.
 */
public class FinanceTickView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private STKItem item;
    private String columnKey;
    private String text;
    private String[] tickData;
    private int gravity = Gravity.RIGHT;
    private int textColor = Color.WHITE;
    private float textSize;
    private boolean isOddLotView;
    private boolean isNewStockDetail;

    public FinanceTickView(Context context) {
        super(context);
    }

    public FinanceTickView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSTKItem(STKItem item) {
        this.item = item;
    }

    public void setColumnKey(String columnKey) {
        this.columnKey = columnKey;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTickData(String[] tickData) {
        this.tickData = tickData;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    /** Kept for the odd-lot lists, whose column keys already name the odd-lot fields. */
    public void setIsOddLotView(boolean isOddLotView) {
        this.isOddLotView = isOddLotView;
    }

    /** Kept for the new stock detail screen, which uses the same cells. */
    public void setIsNewStockDetail(boolean isNewStockDetail) {
        this.isNewStockDetail = isNewStockDetail;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = textSize > 0 ? textSize : getHeight() * 0.5f;
        if (tickData != null && item != null && columnKey != null) {
            DrawTextUtility.drawTextByTick(getContext(), columnKey, tickData, text, item, 0, 0, getWidth(), getHeight(),
                    canvas, size, gravity, null, textColor);
        } else if (text != null) {
            DrawTextUtility.drawSimpleText(getContext(), 0, 0, getWidth(), getHeight(), canvas, size, paintWithColor(),
                    text, gravity);
        }
    }

    private Paint paintWithColor() {
        paint.setColor(textColor);
        return paint;
    }
}

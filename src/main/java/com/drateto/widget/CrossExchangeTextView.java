package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.drateto.widget.object.CrossExchangeProductRow;
import com.drateto.widget.utility.DrawTextUtility;

/**
 * One row of the cross exchange table: a cell per currency (productCount cells of equal width)
 * with the row's rates. A selected row, or the selected cell (the one under the row's dX), gets
 * the row's selection background; the texts take the row's range colour.
 */
public class CrossExchangeTextView extends View {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bgPaint = new Paint();
    private String[] contentValues = new String[0];
    private CrossExchangeProductRow productRow;
    private int productCount;
    private int gravity = Gravity.RIGHT;

    public CrossExchangeTextView(Context context) {
        super(context);
    }

    public CrossExchangeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContentValues(String[] contentValues) {
        this.contentValues = contentValues == null ? new String[0] : contentValues;
    }

    public void setProductRow(CrossExchangeProductRow productRow) {
        this.productRow = productRow;
    }

    public void setProductCount(int productCount) {
        this.productCount = productCount;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = productCount > 0 ? productCount : contentValues.length;
        if (count == 0) {
            return;
        }
        float cellWidth = getWidth() / (float) count;
        float height = getHeight();
        float margin = cellWidth / 20;
        int selectedColumn = -1;
        if (productRow != null && productRow.isRowAndColSelected && productRow.dX >= 0) {
            selectedColumn = (int) (productRow.dX / cellWidth);
        }
        for (int i = 0; i < count; i++) {
            float left = i * cellWidth;
            if (productRow != null) {
                if (i == selectedColumn) {
                    bgPaint.setColor(productRow.ColSelectedBGColor);
                    canvas.drawRect(left, 0, left + cellWidth, height, bgPaint);
                } else if (productRow.isRowSelected) {
                    bgPaint.setColor(productRow.RowSelectedBGColor);
                    canvas.drawRect(left, 0, left + cellWidth, height, bgPaint);
                }
                textPaint.setColor(productRow.rangeColor);
            }
            String value = i < contentValues.length && contentValues[i] != null ? contentValues[i] : "--";
            DrawTextUtility.drawSimpleText(getContext(), left + margin, 0, left + cellWidth - margin, height, canvas,
                    height * 0.4f, textPaint, value, gravity);
        }
    }
}

package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.CommonSkin;

import java.util.ArrayList;

/**
 * A strip of stock cards, cardWidth each: the name on top and the deal price below, coloured
 * against yesterday's close. A tap on a card selects it and tells the OnSelectListener its
 * position; the selected card is framed.
 */
public class StockCardView extends View {

    public interface OnSelectListener {
        void onSelect(int position);
    }

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint();
    private ArrayList<STKItem> items = new ArrayList<STKItem>();
    private OnSelectListener onSelectListener;
    private int cardWidth;
    private float textSizeName;
    private float textSizePrice;
    private int selected;

    public StockCardView(Context context) {
        this(context, null);
    }

    public StockCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        textSizeName = 14 * density;
        textSizePrice = 18 * density;
        textPaint.setTextAlign(Paint.Align.CENTER);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(0xFFFFB300);
    }

    public void setStkItem(ArrayList<STKItem> items) {
        this.items = items == null ? new ArrayList<STKItem>() : items;
        if (selected >= this.items.size()) {
            selected = 0;
        }
    }

    public void setTextSizeName(float textSizeName) {
        this.textSizeName = textSizeName;
    }

    public void setTextSizePrice(float textSizePrice) {
        this.textSizePrice = textSizePrice;
    }

    public void setCardWidth(int cardWidth) {
        this.cardWidth = cardWidth;
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    private int getCardWidth() {
        if (cardWidth > 0) {
            return cardWidth;
        }
        return items.isEmpty() ? getWidth() : getWidth() / items.size();
    }

    private static double parse(String value) {
        try {
            return Double.parseDouble(value.replace(",", ""));
        } catch (Exception e) {
            return Double.NaN;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP && getCardWidth() > 0) {
            int position = (int) (event.getX() / getCardWidth());
            if (position >= 0 && position < items.size()) {
                selected = position;
                invalidate();
                if (onSelectListener != null) {
                    onSelectListener.onSelect(position);
                }
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // a HorizontalScrollView leaves the width open: the strip is as wide as its cards
        setMeasuredDimension(Math.max(getMeasuredWidth(), cardWidth * items.size()), getMeasuredHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getCardWidth();
        float height = getHeight();
        for (int i = 0; i < items.size(); i++) {
            STKItem item = items.get(i);
            float left = i * width;
            float center = left + width / 2f;
            textPaint.setTextSize(textSizeName);
            textPaint.setColor(Color.WHITE);
            canvas.drawText(item.name == null ? (item.code == null ? "" : item.code) : item.name, center,
                    height * 0.4f, textPaint);
            double deal = item.deal == null ? Double.NaN : parse(item.deal);
            double yClose = item.yClose == null ? Double.NaN : parse(item.yClose);
            int color = Color.WHITE;
            if (!Double.isNaN(deal) && !Double.isNaN(yClose)) {
                color = deal > yClose ? CommonSkin.ColorUp : (deal < yClose ? CommonSkin.ColorDown : CommonSkin.ColorFlap);
            }
            textPaint.setTextSize(textSizePrice);
            textPaint.setColor(color);
            canvas.drawText(item.deal == null ? "--" : item.deal, center, height * 0.85f, textPaint);
            if (i == selected) {
                canvas.drawRect(left + 1, 1, left + width - 1, height - 1, framePaint);
            }
        }
    }
}

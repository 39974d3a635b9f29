package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.CommonSkin;
import com.drateto.widget.utility.DrawTextUtility;

import java.util.HashMap;

/**
 * The data columns of one quote list row, drawn in one view: one cell per column key (DEAL, BUY,
 * VOLUME ...) through DrawTextUtility. A column whose value just changed (setAnimationPosition)
 * gets a line under its cell for the animation time. In view pager mode only the columns of the
 * current page are drawn.
 */
public class FinanceTextView extends View {

    /** text size of the cells in pixels (set by calcSize) */
    static float cellTextSize;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final HashMap<String, Long> animationStart = new HashMap<String, Long>();
    private STKItem item;
    private String[] columnKey = new String[0];
    private String[] stkCode;
    private int columnWidth;
    private boolean usingSpecialMode;
    private boolean isViewPagerMode;
    private int pageIndex;
    private int totalAnimationTime;
    private int animationLineHeight = 2;

    public FinanceTextView(Context context) {
        super(context);
    }

    public FinanceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Cell text size for a screen of width x height: 1/24 of the shorter side. */
    public static void calcSize(Activity activity, float width, float height) {
        cellTextSize = Math.min(width, height) / 24f;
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

    /** The codes of the list, in list order; only their cells are animated. */
    public void setStkCode(String[] stkCode) {
        this.stkCode = stkCode;
    }

    /** Special mode (odd lots): cells are centred instead of right aligned. */
    public void setUsingSpecialMode(boolean usingSpecialMode) {
        this.usingSpecialMode = usingSpecialMode;
    }

    public void setIsViewPagerMode(boolean isViewPagerMode) {
        this.isViewPagerMode = isViewPagerMode;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setTotalAnimationTime(int totalAnimationTime) {
        this.totalAnimationTime = totalAnimationTime;
    }

    public void setAnimationLineHeight(int animationLineHeight) {
        this.animationLineHeight = animationLineHeight;
    }

    /** Marks the cell of the stock code and column key as just changed. */
    public void setAnimationPosition(String code, String key) {
        if (code == null || key == null) {
            return;
        }
        if (stkCode != null) {
            boolean known = false;
            for (String each : stkCode) {
                if (code.equals(each)) {
                    known = true;
                    break;
                }
            }
            if (!known) {
                return;
            }
        }
        animationStart.put(code + "|" + key, SystemClock.uptimeMillis());
    }

    private int getColumnsPerPage() {
        if (columnWidth <= 0) {
            return columnKey.length;
        }
        return Math.max(1, getWidth() / columnWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (columnKey.length == 0) {
            return;
        }
        int width = columnWidth > 0 ? columnWidth : getWidth() / columnKey.length;
        int height = getHeight();
        float textSize = cellTextSize > 0 ? cellTextSize : height * 0.4f;
        int first = 0;
        int last = columnKey.length;
        if (isViewPagerMode) {
            int perPage = getColumnsPerPage();
            first = Math.min(columnKey.length, pageIndex * perPage);
            last = Math.min(columnKey.length, first + perPage);
        }
        long now = SystemClock.uptimeMillis();
        for (int i = first; i < last; i++) {
            float left = (i - first) * width;
            DrawTextUtility.drawTextBySTK(getContext(), item, null, columnKey[i], null, left, 0, left + width,
                    height, canvas, textSize, usingSpecialMode ? Gravity.CENTER : Gravity.RIGHT, paint, null, -1,
                    false, false, false, false, null, 10);
            if (item != null && item.code != null) {
                Long start = animationStart.get(item.code + "|" + columnKey[i]);
                if (start != null) {
                    if (now - start < totalAnimationTime) {
                        linePaint.setColor(CommonSkin.Z16);
                        canvas.drawRect(left, height - animationLineHeight, left + width, height, linePaint);
                    } else {
                        animationStart.remove(item.code + "|" + columnKey[i]);
                    }
                }
            }
        }
    }
}

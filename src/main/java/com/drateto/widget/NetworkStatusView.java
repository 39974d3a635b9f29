package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The bar that tells which servers are disconnected: one label per kind of connection (quote
 * query, push, delayed query, delayed push, trade TP, RD2Smart) followed by the markets affected;
 * a null string leaves that part out.
 */
public class NetworkStatusView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String strQuery;
    private String strPush;
    private String strDelayQuery;
    private String strDelayPush;
    private String strTP;
    private String strRD2Smart;

    public NetworkStatusView(Context context) {
        this(context, null);
    }

    public NetworkStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setTextSize(14 * getResources().getDisplayMetrics().density);
        setBackgroundColor(0xFFB00020);
    }

    public void setTextSize(float textSize) {
        paint.setTextSize(textSize);
    }

    public void setStrQuery(String strQuery) {
        this.strQuery = strQuery;
    }

    public void setStrPush(String strPush) {
        this.strPush = strPush;
    }

    public void setStrDelayQuery(String strDelayQuery) {
        this.strDelayQuery = strDelayQuery;
    }

    public void setStrDelayPush(String strDelayPush) {
        this.strDelayPush = strDelayPush;
    }

    public void setStrTP(String strTP) {
        this.strTP = strTP;
    }

    public void setStrRD2Smart(String strRD2Smart) {
        this.strRD2Smart = strRD2Smart;
    }

    String getStatusText() {
        StringBuilder text = new StringBuilder("連線中斷");
        append(text, "報價", strQuery);
        append(text, "推播", strPush);
        append(text, "延遲報價", strDelayQuery);
        append(text, "延遲推播", strDelayPush);
        append(text, "交易", strTP);
        append(text, "智慧單", strRD2Smart);
        return text.toString();
    }

    private static void append(StringBuilder text, String label, String value) {
        if (value != null && value.length() > 0) {
            text.append("  ").append(label).append(":").append(value);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (paint.getTextSize() * 1.6f) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float baseline = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2;
        canvas.drawText(getStatusText(), getPaddingLeft() + paint.getTextSize() / 2, baseline, paint);
    }
}

/*
 * A single-line text View that paints through DrawTextUtility.drawTextBySTK, handing it the text,
 * an optional STKItem with a column key, colors, gravity, display flags and rounding settings.
 * Under wrap_content it sizes itself from that text. Most setters only store state; setText,
 * setNormalText and the size setters also request layout and redraw. The shared Paint is created
 * lazily by the first color or size setter, and every constructor reaches setTextColor, so it
 * exists once construction ends. For overseas items with a fractional quote, onMeasure reserves
 * room for the price plus two small bold numbers.
 */
package com.drateto.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.widget.utility.DrawTextUtility;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class DratetoTextView extends View {

    private final String TAG = "DratetoTextView";
    private boolean DEBUG = false;

    private boolean mIsStockDetailTopQuoteFrame = false; // 行情明細上方報價框
    private boolean isOneLineName = false;
    private boolean isShowUpDnArrow = false;
    private boolean isShowLeftRightRect = false;

    /**
     * Set by setShowFraction or, for overseas items with a non-empty cBuy, by setSTKItem; only
     * onMeasure reads it.
     */
    private boolean isShowFraction;

    /**
     * Shared Paint handed to DrawTextUtility; null until a color or size setter creates it.
     */
    private Paint paint;
    private int width;
    private int height;
    private int gravity;
    private String text;
    private float textSize;
    /**
     * Inset in pixels applied to every side of the drawing box in onDraw.
     */
    private int textMargin;
    /**
     * Reused rectangle that createPaint fills with the text bounds of a sample string.
     */
    private Rect bounds;

    private String stkItemKey;
    private String stkItemKeyParam;
    private STKItem stk;
    private int[] colorArray;
    private RoundingMode roundingMode;
    /**
     * Passed with roundingMode to drawTextBySTK; defaults to 10.
     */
    private int scale = 10;

    /**
     * Gates every Log.d call in this class.
     */
    private boolean debugTrace = false;

    public DratetoTextView(Context context) {
        this(context, null);
    }

    public DratetoTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DratetoTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // init runs first so defaults exist before attributes are read; bounds in particular must
        // be allocated before setTextColor reaches createPaint.
        init();

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.DratetoTextView, 0, 0);

        try {

            a.getInt(R.styleable.DratetoTextView_android_typeface, -1);
            a.getInt(R.styleable.DratetoTextView_android_textStyle, -1);
            // Attribute values are pixels; 10 px is used when android:textSize is absent. Setting
            // the size before the color lets the createPaint call below see it.
            textSize = a.getDimensionPixelSize(R.styleable.DratetoTextView_android_textSize, 10);
            setTextSize(textSize);
            // -1 as an ARGB int is 0xFFFFFFFF, opaque white, used when no color is given; this
            // call installs the paint through createPaint.
            setTextColor(a.getInt(R.styleable.DratetoTextView_android_textColor, -1));
            text = a.getString(R.styleable.DratetoTextView_android_text);
            // Falls back to the current gravity, Gravity.RIGHT from init.
            setGravity(a.getInt(R.styleable.DratetoTextView_android_gravity, gravity));

            String skey = a.getString(R.styleable.DratetoTextView_stkItemKey);
            // A missing or empty key leaves stkItemKey null.
            if (!TextUtils.isEmpty(skey)) {
                setStkItemKey(skey);
            }

            // Text goes last so the content description and layout request reflect the final
            // value.
            setText(text);
        } finally {
            a.recycle();
        }

    }

    /**
     * Builds a new anti-aliased Paint, applies textSize to the field paint through
     * setPaintTextSize (creating that one if null), and measures the sample into bounds;
     * setTextColor stores the returned Paint as the field.
     */
    private Paint createPaint() {

        if (debugTrace) Log.d(TAG, this + "：createPaint()");

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        setPaintTextSize(textSize);
        String fc = "Wg";
        paint.getTextBounds(fc, 0, fc.length(), bounds);
        return paint;
    }

    private void init() {
        gravity = Gravity.RIGHT;
        textSize = 10.0f;
        textMargin = 5;
        mIsStockDetailTopQuoteFrame = false;
        isOneLineName = false;
        isShowUpDnArrow = false;
        isShowLeftRightRect = false;
        bounds = new Rect();
    }

    public STKItem getStkItem() {
        return this.stk;
    }

    public String getStkItemKey() {
        return this.stkItemKey;
    }

    /**
     * Never returns null, so onMeasure can call length() on the result directly.
     */
    public String getText() {
        String value;
        if (text == null) {
            value = "";
        } else {
            value = text;
        }
        return value;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        this.width = getWidth();
        this.height = getHeight();

        if (debugTrace)
            Log.d(TAG, this + "：onDraw() == Width=" + (width - textMargin)
                    + ",Height=" + height + ",gravity=" + gravity + ",paint="
                    + paint + ",textColor=" + paint.getColor() + ",textSize="
                    + textSize + ",columnKey=" + stkItemKey);

        // The drawing box is inset by textMargin on each side: width 100, height 40 and margin 5
        // give x 5..95 and y 5..35. How stk, key and colors are used is decided by
        // DrawTextUtility.
        DrawTextUtility.drawTextBySTK(getContext(), stk, text, stkItemKey,
                stkItemKeyParam, textMargin, textMargin, width - textMargin,
                height - textMargin, canvas, textSize, gravity, paint,
                colorArray, mIsStockDetailTopQuoteFrame, isOneLineName,
                isShowUpDnArrow, isShowLeftRightRect, roundingMode, scale);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthSize;
        int widthMode;
        int heightSize;
        int heightMode;
        // Use onMeasure to set the view size based on it and padding

        widthMode = MeasureSpec.getMode(widthMeasureSpec);
        heightMode = MeasureSpec.getMode(heightMeasureSpec);
        widthSize = MeasureSpec.getSize(widthMeasureSpec);
        heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // A separate Paint sized from textSize does the measuring, so the result depends on
        // textSize, not on the shared paint.
        Paint paint;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(this.textSize);

        Rect bounds = new Rect();
        paint.getTextBounds(getText(), 0, getText().length(), bounds);

        Rect onlyCBuyBounds = new Rect();
        Rect onlyValueBounds = new Rect();
        Rect onlyPriceBounds = new Rect();
        Rect onlyMarketBounds = new Rect();

        String stockCode = "";
        if (stk != null)
            stockCode = stk.code;
        if (debugTrace)
            Log.d(TAG, this + "：onMeasure(" + stockCode + ", " + text + ", Key=" + stkItemKey + ") == " + widthMode + "=" + widthSize + "," + heightMode + "=" + heightSize);


        boolean isShow = false;
        // The fraction layout is considered only when the parent does not fix the width and
        // fraction display is on.
        if ((widthMode != MeasureSpec.EXACTLY) && isShowFraction) {
            String displayText = getText();
            // Needs an STKItem and a decimal text containing a dot, optionally signed, such as
            // "12.25" or "+12.25"; integers such as "12" fall to the plain measurement.
            if ((stk != null) && !TextUtils.isEmpty(displayText) && displayText.matches("^(\\-|\\+)?\\d+(\\.\\d+)?$") && (displayText.indexOf(".") > -1)) {
                try {
                    Paint cBuyBoldPaint = new TextPaint();
                    cBuyBoldPaint.setTypeface(Typeface.DEFAULT_BOLD);
                    cBuyBoldPaint.setAntiAlias(true);
                    // Bold paint at half the measuring size, used for the cBuy and product
                    // numbers.
                    cBuyBoldPaint.setTextSize(paint.getTextSize() / 2);
                    isShow = true;

                    // A leading + or en dash is measured alone into onlyMarketBounds and removed
                    // before splitting at the dot.
                    if (displayText.startsWith("+") || displayText.startsWith("\u2013")) {
                        paint.getTextBounds(displayText.substring(0, 1), 0, 1, onlyMarketBounds);
                        displayText = displayText.substring(1);
                    }
                    // Example with "+12.25" and cBuy "8": price part "12", floatPart ".25", value
                    // "0.25", and 0.25 × 8 = 2.00, cut to 10 decimals rounding down and stripped
                    // to "2".
                    String displayPriceText = displayText.substring(0, displayText.indexOf("."));
                    String cBuyText = stk.cBuy;
                    String floatPart = displayText.substring(displayText.indexOf("."));
                    String value = "0" + floatPart;
                    BigDecimal priceBigDecimal = new BigDecimal(value);
                    BigDecimal cBuyBigDecimal = new BigDecimal(cBuyText);
                    BigDecimal valueBigDecimal = priceBigDecimal.multiply(cBuyBigDecimal).setScale(10, RoundingMode.DOWN).stripTrailingZeros();
                    String valueText = valueBigDecimal.toPlainString();
                    try {
                        // If trimming throws, the untrimmed plain string is kept.
                        valueText = trimTailZero(valueText);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // An integer part made only of zeros, such as "0", is not measured, so
                    // onlyPriceBounds adds no width.
                    if (!displayPriceText.matches("^[0]+(\\.[0]+)?$")) {
                        paint.getTextBounds(displayPriceText, 0, displayPriceText.length(), onlyPriceBounds);
                    }
                    cBuyBoldPaint.getTextBounds(cBuyText, 0, cBuyText.length(), onlyCBuyBounds);
                    cBuyBoldPaint.getTextBounds(valueText, 0, valueText.length(), onlyValueBounds);
                } catch (Exception e) {
                    e.printStackTrace();
                    isShow = false;
                }
            }
        }

        // Start from the spec sizes; an EXACTLY dimension is kept as given.
        int modifiedWidth = widthSize;
        int modifiedHeight = heightSize;
        // wrap_content
        if (widthMode != MeasureSpec.EXACTLY) {
            // The cast requires MarginLayoutParams; margins count inside the measured width.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
            int multiLine = 0;
            if (isShow) {
                // The wider bold number is counted twice plus 6 px of gaps, then price and sign:
                // bold 10, price 20 and sign 6 give 10 + 14 + 2 + 20 + 6 = 52 before margins and
                // padding.
                int cBuyTextWidth = Math.max(onlyValueBounds.width(), onlyCBuyBounds.width());
                multiLine = cBuyTextWidth + (cBuyTextWidth + 4) + 2 + onlyPriceBounds.width() + onlyMarketBounds.width();
            }
            // exact width
            modifiedWidth = lp.leftMargin + lp.rightMargin + multiLine + getPaddingLeft() + getPaddingRight();
            // Each character is measured alone and added; the int compound add truncates every
            // step, so three characters of 6.6 px sum to 18, not 19.8. Empty text leaves only
            // margins and padding.
            if (!isShow && !TextUtils.isEmpty(getText())) {
                modifiedWidth = lp.leftMargin + lp.rightMargin + getPaddingLeft() + getPaddingRight();
                int textWidth = 0;
                String displayText = getText();
                for (int i = 0; i < displayText.length(); i++) {
                    String tmp = null;
                    if (i == displayText.length() - 1) {
                        tmp = displayText.substring(i);
                    } else {
                        tmp = displayText.substring(i, i + 1);
                    }
                    textWidth += paint.measureText(tmp);
                }
                modifiedWidth += textWidth;
            }

            // AT_MOST caps the width at the parent's limit; UNSPECIFIED keeps the computed value.
            if (widthMode == MeasureSpec.AT_MOST) {
                modifiedWidth = Math.min(modifiedWidth, widthSize);
            }
        }

        // wrap_content
        if (heightMode != MeasureSpec.EXACTLY) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
            int multiLine = 0;
            if (isShow) {
                // The two bold numbers stack, with a gap of textSize / 10 truncated: 3 px at
                // textSize 30.
                multiLine = onlyCBuyBounds.height() + onlyValueBounds.height() + ((int) (this.textSize / 10));
            }
            // One text line is descent minus ascent of the measuring paint, truncated to int.
            int blineHeight = (int) (paint.descent() - paint.ascent());
            // exact height
            modifiedHeight = lp.topMargin + lp.bottomMargin + getPaddingTop() + getPaddingBottom();
            modifiedHeight += isShow ? (multiLine) : (blineHeight);

            if (heightMode == MeasureSpec.AT_MOST) {
                modifiedHeight = Math.min(modifiedHeight, heightSize);
            }
        }

        if (debugTrace)
            Log.d(TAG, this + "：after onMeasure() == width="
                    + modifiedWidth + ", height=" + modifiedHeight);
        setMeasuredDimension(modifiedWidth, modifiedHeight);
    }

    public void setCustomText(String value, int textGravity) {
        setCustomText(value, textGravity, false);
    }

    public void setTextColor(int color, boolean isForward) {
        if (debugTrace)
            Log.d(TAG, this + "：setTextColor() == color=" + color
                    + ", isPaint=" + isForward);
        // The first call, made by the constructor, installs the Paint returned by createPaint.
        if (paint == null) {
            this.paint = createPaint();
        }
        // setFlags replaces all flags with anti-aliasing alone.
        if (isForward) {
            this.paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        }
        this.paint.setColor(color);
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        // Only SIMPLE_PRICE_TEXT pushes the size into the shared paint; otherwise it reaches
        // drawing through drawTextBySTK's textSize argument.
        if ("SIMPLE_PRICE_TEXT".equals(stkItemKey)) {
            setPaintTextSize(textSize);
        }
        // Layout is requested because onMeasure derives height and wrap width from textSize.
        requestLayout();
        invalidate();
    }

    public void setPaintTextSize(float textSize) {
        setPaintTextSize(textSize, false);
    }

    public void setPaintTextSize(float textSize, boolean isPaint) {
        if (debugTrace)
            Log.d(TAG, this + "：setPaintTextSize(" + textSize + "," + isPaint
                    + ") ,, paint=" + paint);
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
        }

        // isPaint resets the paint's flags to anti-aliasing only before the size is set.
        if (isPaint) {
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        }
        paint.setTextSize(textSize);
        requestLayout();
        invalidate();
    }

    public void setTextColor(int value) {
        setTextColor(value, false);
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setText(String value) {
        this.text = value;
        // The text doubles as the accessibility description.
        setContentDescription(value);
        requestLayout();
        invalidate();
    }

    public void setTextColorArray(int[] value) {
        setTextColorArray(value, false);
    }

    public void setTextColorArray(int[] value, boolean isPaint) {
        // Stored for drawTextBySTK; with isPaint the flags reset to anti-aliasing only and the
        // color to white. No redraw is requested.
        this.colorArray = value;
        if (isPaint) {
            if (paint == null) {
                paint = new Paint();
            }
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);

            paint.setColor(Color.WHITE);
        }
    }

    public void setSTKItem(STKItem value) {
        this.stk = value;
        // isShowFraction is recomputed only for overseas items with a non-empty cBuy; other items,
        // or null, keep the earlier value, and no layout is requested.
        if (this.stk != null && STKItem.isOverseasItem(this.stk) && !TextUtils.isEmpty(this.stk.cBuy)) {
            this.isShowFraction = CommonUtility.isShowFractionNumber(this.stk.cBuy);
        }
    }

    public void setTextMargin(int value) {
        this.textMargin = value;
    }

    public void setStkItemKey(String stkItemKey) {
        this.stkItemKey = stkItemKey;
        // createPaint re-applies textSize to the shared paint and refreshes bounds; the Paint it
        // returns is not stored.
        if ("SIMPLE_PRICE_TEXT".equals(stkItemKey)) {
            createPaint();
        }
    }

    public void setShowFraction(boolean value) {
        this.isShowFraction = value;
    }

    public void setScale(int value) {
        this.scale = value;
    }

    public void setStkItemKey(String stkItemKey, String stkItemKeyParam) {
        this.stkItemKey = stkItemKey;
        // Also stores the parameter passed on to drawTextBySTK.
        this.stkItemKeyParam = stkItemKeyParam;
        if ("SIMPLE_PRICE_TEXT".equals(stkItemKey)) {
            createPaint();
        }
    }

    /**
     * 更新畫筆
     */
    public void setCustomText(String value, int textColor, int textGravity) {
        // Same as the four-argument form with isForwardColor false.
        setCustomText(value, textColor, textGravity, false);
    }

    public void setCustomText(String value, int textColor,
                              int textGravity, boolean isForwardColor) {
        // Unlike setText, this requests neither layout nor redraw and leaves the content
        // description unchanged.
        this.text = value;
        this.gravity = textGravity;
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
        }
        // Both branches set the color on the paint ensured just above.
        if (isForwardColor) {
            paint.setColor(textColor);
        } else {
            setTextColor(textColor, false);
        }
    }

    /**
     * Same as the form above with the color fixed to white.
     */
    public void setCustomText(String value, int textGravity, boolean isForwardColor) {
        this.text = value;
        this.gravity = textGravity;
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
        }
        if (isForwardColor) {
            paint.setColor(Color.WHITE);
        } else {
            setTextColor(Color.WHITE, false);
        }
    }

    public void setNormalText(String value) {
        setNormalText(value, false);
    }

    public void setNormalText(String value, boolean isForwardColor) {
        this.text = value;
        // Unlike setCustomText, this centers the text, creates a missing paint through
        // createPaint, and requests layout and redraw.
        this.gravity = Gravity.CENTER;
        if (paint == null) {
            paint = createPaint();
        }
        if (isForwardColor) {
            paint.setColor(Color.WHITE);
        } else {
            setTextColor(Color.WHITE, false);
        }

        requestLayout();
        invalidate();
    }

    public void setRoundingMode(RoundingMode roundingMode) {
        this.roundingMode = roundingMode;
    }

    public void setRoundingMode(RoundingMode roundingMode, int scale) {
        this.roundingMode = roundingMode;
        this.scale = scale;
    }

    public void setIsStockDetailTopQuoteFrame(boolean value) {
        this.mIsStockDetailTopQuoteFrame = value;
    }

    public void setIsOneLineName(boolean value) {
        this.isOneLineName = value;
    }

    public void setIsShowUpDnArrow(boolean value) {
        this.isShowUpDnArrow = value;
    }

    public void setIsShowLeftRightRect(boolean value) {
        this.isShowLeftRightRect = value;
    }

    public void setDebugTrace(boolean value) {
        this.debugTrace = value;
    }

    public void setDebug(boolean value) {
        this.DEBUG = value;
    }

    /**
     * Drops trailing zeros after the dot, and a dot left bare: "1.2500" becomes "1.25", "3.000"
     * becomes "3". Null or blank, a value with anything besides digits and one dot (such as a
     * sign), a zero like "0.000", and a value without a dot come back unchanged.
     */
    public String trimTailZero(String value) {
        if (value == null || value.trim().equals("")) {
            return value;
        }
        if (!TextUtils.isDigitsOnly(value.replaceFirst("\\.", ""))) {
            return value;
        }
        double tmpNum = Double.parseDouble(value);
        if (tmpNum == 0) {
            return value;
        }
        if (!(value.indexOf(".") > -1)) {
            return value;
        }
        int tmpLength = value.length();
        char[] tmpArray = value.toCharArray();
        int count = tmpLength;
        // From the end, the first non-zero digit keeps itself (count = i + 1) and reaching the dot
        // drops it too (count = i): "1.2500" stops at '5', index 3, count 4; "3.000" stops at the
        // dot, count 1.
        for (int i = (tmpLength - 1); i > -1; i--) {
            if (tmpArray[i] == '.') {
                count = i;
                break;
            } else if (tmpArray[i] != '0') {
                count = i + 1;
                break;
            }
        }
        String result = value;
        // A last character that is a non-zero digit leaves count at the full length, so the value
        // returns as is.
        if (count != tmpLength) {
            result = value.substring(0, count);
        }
        return result;
    }
}

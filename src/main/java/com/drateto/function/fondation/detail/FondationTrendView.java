/*
 * Draws a line chart of dated values inside a dark framed plot, with five value labels on the
 * left, up to five date labels along the bottom and a title above. Data comes in through
 * setMonData and setYearData as lists of two-string records, the date first and the value second.
 * setType picks one source and period, keeps its most recent records in mDisplayData and works out
 * the max, middle and min labels. Each onDraw measures text in calculateValue and lays out the
 * frame in drawFrameLine. drawMainArea plots the line and labels only when setType found values.
 */
package com.drateto.function.fondation.detail;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.drateto.variable.utility.UICalculator;

import java.math.BigDecimal;
import java.util.ArrayList;

public class FondationTrendView extends View {
    /**
     * mMonData feeds the ONE_MONTH, THREE_MONTH and SIX_MONTH selectors and mYearData the year
     * selectors; mDisplayData holds the very record lists setType picked, not copies.
     */
    ArrayList<ArrayList<String>> mYearData;
    ArrayList<ArrayList<String>> mMonData;
    ArrayList<ArrayList<String>> mDisplayData;

    /**
     * Each constant is both the selector passed to setType and the number of latest records kept
     * for that period.
     */
    public static int ONE_MONTH = 21;
    public static int THREE_MONTH = 61;
    public static int SIX_MONTH = 121;
    public static int ONE_YEAR = 13;
    public static int TWO_YEAR = 25;
    public static int THREE_YEAR = 37;

    /**
     * Null until setType reads at least one record; then scaled with ROUND_DOWN to the decimals of
     * the current type, with the middle as their midpoint.
     */
    BigDecimal mMaxValue;
    BigDecimal mMiddleValue;
    BigDecimal mMinValue;

    /**
     * Text sizes are remeasured by calculateValue on every draw and set the frame margins in
     * drawFrameLine.
     */
    private int leftTxtWidth;
    private int leftTxtHeight;

    private int bottomTxtHeight;
    private int bottomTxtWidth;

    private int topTxtHeight;
    private int topTxtWidth;
    private float textSize = 12;

    public enum Type {
        TREND_TYPE,
        EFFICIENT_TYPE
    }

    /**
     * Corners of the plot frame; drawFrameLine rewrites them on every draw and drawMainArea reads
     * them.
     */
    class Vertex {
        public float topLeftX, topRightX, bottomLeftX, bottomRightX;
        public float topLeftY, topRightY, bottomLeftY, bottomRightY;
    }

    private Path path;
    private Paint mPaint;
    private Paint mBottomPaint;
    private Path mBottomTextPath;
    private int mWidth;
    private int mHeight;
    private Paint textPaint;
    private Rect bounds;
    private Vertex mFrame;
    int mPadding;
    /**
     * Gates drawMainArea, so the line and value labels appear only after setType has found values.
     */
    private boolean hasCalculateValue = false;

    /**
     * "1" selects mTrendValueScale and the first title; any other value selects
     * mPerformanceValueScale, and "2" also adds a percent sign to the value labels.
     */
    private String mType = "1"; //1 淨值 2 效率

    private int mTrendValueScale = 2;
    private int mPerformanceValueScale = 2;

    float mTopLineY = 0;
    float mBottomLineY = 0;

    /**
     * True when all kept values are equal after scaling; setType then widens max and min around
     * the value.
     */
    boolean mIsFlat = false;


    /**
     * Left and bottom sizes come from the real labels when values exist; otherwise sample strings
     * still reserve margins, so an empty frame keeps the same layout.
     */
    private void calculateValue() {
        textPaint.setTextSize(UICalculator.getRatioWidth(getContext(), 13));
        textPaint.getTextBounds("淨值走勢圖", 0, 5, bounds);

        topTxtWidth = bounds.width();
        topTxtHeight = bounds.height();

        if (mMaxValue != null && mMinValue != null) {

            textPaint.setTextSize(UICalculator.getRatioWidth(getContext(), 10));
            // Compares string lengths, not values. For a max of "98.50" and a min of "-12.30", the
            // min is measured because the minus sign makes it longer.
            String tmp = mMaxValue.toString().length() > mMinValue.toString().length() ? mMaxValue.toString() : mMinValue.toString();

            if (mType.equals("2")) {
                tmp += "%";
            }

            textPaint.getTextBounds(tmp, 0, tmp.length(), bounds);

            leftTxtWidth = bounds.width();
            leftTxtHeight = bounds.height();

            //x軸 處理，取第一筆資料
            StringBuffer buffer = new StringBuffer(mDisplayData.get(0).get(0));
            if (buffer.length() > 6) {
                buffer.delete(0, 4).insert(2, "/");
            } else {
                buffer.insert(4, "/");
            }


            // The first date is formatted as getDateString does, and its width stands in for every
            // bottom label.
            textPaint.getTextBounds(buffer.toString(), 0, buffer.toString().length(), bounds);

            bottomTxtWidth = bounds.width();
            bottomTxtHeight = bounds.height();

        } else {
            if (mType.equals("1")) {
                textPaint.setTextSize(UICalculator.getRatioWidth(getContext(), 10));
                textPaint.getTextBounds("100.0", 0, 5, bounds);

                leftTxtWidth = bounds.width();
                leftTxtHeight = bounds.height();

            } else {
                textPaint.setTextSize(UICalculator.getRatioWidth(getContext(), 10));
                textPaint.getTextBounds("10.00%", 0, 6, bounds);

                leftTxtWidth = bounds.width();
                leftTxtHeight = bounds.height();
            }

            textPaint.getTextBounds("12/31", 0, 5, bounds);  //用來填充文字區塊

            bottomTxtWidth = bounds.width();
            bottomTxtHeight = bounds.height();
        }
    }

    private void drawFrameLine(Canvas canvas) {
        mPaint.reset();

        // Top edge sits below the title height plus two paddings; bottom edge leaves the label
        // height plus four paddings. With height 300, bottomTxtHeight 12 and padding 4, the bottom
        // edge is 300 - 12 - 16 = 272.
        mTopLineY = topTxtHeight + mPadding + mPadding;
        mBottomLineY = mHeight - bottomTxtHeight - mPadding * 4;

        mFrame.topLeftX = leftTxtWidth + mPadding * 2;
        mFrame.topLeftY = mTopLineY;

        // The right edge is inset by half a label width so a date centred on it stays inside the
        // view. With width 400, bottomTxtWidth 31 and padding 4, the integer half is 15, giving
        // 381.
        mFrame.topRightX = mWidth - bottomTxtWidth / 2 - mPadding;
        mFrame.topRightY = mTopLineY;

        mFrame.bottomLeftX = mFrame.topLeftX;
        mFrame.bottomLeftY = mBottomLineY;
        mFrame.bottomRightX = mFrame.topRightX;
        mFrame.bottomRightY = mBottomLineY;


        float middle = (mFrame.bottomLeftY + mFrame.topLeftY) / 2;

        //背景填充
        mPaint.setColor(0xFF040505);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(1);
        // The background is filled first so the grid lines and the data line paint over it.
        canvas.drawRect(mFrame.bottomLeftX, mFrame.topLeftY, mFrame.bottomRightX, mFrame.bottomLeftY, mPaint);

        //最上平行線
        path.reset();
        path.moveTo(mFrame.topLeftX, mPadding);
        path.lineTo(mFrame.topRightX, mPadding);
        path.close();
        canvas.drawPath(path, mPaint);


        // Reset drops the FILL style before the grid lines switch to STROKE.
        mPaint.reset();

        //中線
        mPaint.setColor(Color.parseColor("#191A1A"));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1);

        //劃中線
        path.reset();
        path.moveTo(mFrame.topLeftX, middle);
        path.lineTo(mFrame.topRightX, middle);
        path.close();
        canvas.drawPath(path, mPaint);

        // 畫四等分線
        path.reset();
        // The quarter lines halve each half of the frame, giving five evenly spaced heights that
        // match the five left labels.
        path.moveTo(mFrame.topLeftX, (mTopLineY + middle) / 2);
        path.lineTo(mFrame.topRightX, (mTopLineY + middle) / 2);
        path.close();
        canvas.drawPath(path, mPaint);


        path.reset();
        path.moveTo(mFrame.topLeftX, (mBottomLineY + middle) / 2);
        path.lineTo(mFrame.topRightX, (middle + mBottomLineY) / 2);
        path.close();
        canvas.drawPath(path, mPaint);

        textPaint.setColor(Color.parseColor("#808080"));
        textPaint.setTextSize(UICalculator.getRatioWidth(getContext(), 12));
        textPaint.setTextAlign(Paint.Align.LEFT);
        // The title baseline sits two paddings above the frame top.
        canvas.drawText(mType.equals("1") ? "淨值走勢圖" : "振幅走勢圖", mFrame.topLeftX, mTopLineY - mPadding * 2, textPaint);

        // Skipped when setType found no values, which leaves the empty grid and title.
        if (hasCalculateValue)
            drawMainArea(canvas, middle);
    }

    private void drawMainArea(Canvas canvas, float middle) {

        String topText;
        String middleText;
        String bottomText;

        //計算小數點位數
        int valueScale;
        if (mType.equals("1")) {
            valueScale = mTrendValueScale;
        } else {
            valueScale = mPerformanceValueScale;
        }

        textPaint.setTextAlign(Paint.Align.RIGHT);

        //繪製左邊文字
        topText = mMaxValue.toString();
        // Intermediate labels are midpoints rounded down. With max 15.37 and middle 12.78, the sum
        // 28.15 halves to 14.075, shown as 14.07.
        String topMiddle = mMaxValue.add(mMiddleValue).divide(new BigDecimal("2"), valueScale, BigDecimal.ROUND_DOWN).toString();
        middleText = mMiddleValue.toString();
        String bottomMiddle = mMinValue.add(mMiddleValue).divide(new BigDecimal("2"), valueScale, BigDecimal.ROUND_DOWN).toString();
        bottomText = mMinValue.toString();

        if (mType.equals("2")) {
            topText += "%";
            topMiddle += "%";
            middleText += "%";
            bottomMiddle += "%";
            bottomText += "%";
        }

        textPaint.setTextSize(UICalculator.getRatioWidth(getContext(), 10));

        // Labels are right-aligned one padding left of the frame, and the baseline is lowered by
        // half the text height so each label centres on its grid line.
        canvas.drawText(topText, mFrame.topLeftX - mPadding, mTopLineY + leftTxtHeight / 2, textPaint);

        canvas.drawText(topMiddle, mFrame.topLeftX - mPadding, ((mTopLineY + middle) / 2) + leftTxtHeight / 2, textPaint);

        canvas.drawText(middleText, mFrame.topLeftX - mPadding, middle + leftTxtHeight / 2, textPaint);

        canvas.drawText(bottomMiddle, mFrame.topLeftX - mPadding, ((mBottomLineY + middle) / 2) + leftTxtHeight / 2, textPaint);

        canvas.drawText(bottomText, mFrame.topLeftX - mPadding, mBottomLineY + leftTxtHeight / 2, textPaint);

        mPaint.reset();
        mPaint.setStrokeWidth(UICalculator.getRatioWidth(getContext(), 1));
        mPaint.setColor(Color.parseColor("#093D59"));
        mPaint.setStyle(Paint.Style.STROKE);

        path.reset();


        // Splits the frame width into size - 1 gaps so the first point lands on the left edge; 21
        // points over 360 pixels step 18 each. Used only when there is more than one record.
        float spacing = (mFrame.bottomRightX - mFrame.bottomLeftX) / (mDisplayData.size() - 1);//固定間距

        //設定游標起始位置

        float curX = mFrame.topLeftX;

        int endIndex = mDisplayData.size() > 5 ? 5 : mDisplayData.size(); //設定繪製文字的次數(最多5次)

        // Labels go at every interval-th point, with the final label on the last point. For 21
        // records the interval is 5 and the labels fall at indexes 0, 5, 10, 15 and 20.
        int xAxisTxtInterval = mDisplayData.size() >= 5 ? mDisplayData.size() / 4 : 1;

        textPaint.setTextAlign(Paint.Align.CENTER);

        if (mDisplayData.size() > 1) {

            int j = 0;
            int k = 0;

            for (int i = 0; i < mDisplayData.size(); i++) {
                // Maps values linearly, min to the bottom edge and max to the top. With a top of
                // 20, a bottom of 220, min 10 and max 20, the value 15 lands at 120.
                float curY = mFrame.bottomLeftY - (mFrame.bottomLeftY - mFrame.topLeftY) * (Float.valueOf(mDisplayData.get(i).get(1)) - mMinValue.floatValue()) / (mMaxValue.floatValue() - mMinValue.floatValue());

                if (i == mDisplayData.size() - 1) {
                    // The last point is pinned to the right edge so summed float spacing cannot
                    // leave it short of or past the edge.
                    curX = mFrame.bottomRightX;
                } else {
                    curX = (i == 0 ? curX : curX + spacing);
                }

                //對繪製的點做邊界處理
                curY = curY > mFrame.bottomRightY ? mFrame.bottomRightY : (curY < mFrame.topLeftY ? mFrame.topLeftY : curY);

                if (i == 0) {
                    path.moveTo(curX, curY);
                } else {
                    path.lineTo(curX, curY);
                }

                //繪製文字
                if (endIndex > j && (i == 0 ||
                        (i == k && j < endIndex - 1) ||
                        (i == mDisplayData.size() - 1 && j == endIndex - 1))) {
                    // j counts the labels drawn and k holds the next index due, so the last label
                    // waits for the final point.
                    canvas.drawText(getDateString(mDisplayData.get(i).get(0)), curX, mFrame.bottomLeftY + bottomTxtHeight + mPadding * 2, textPaint);
                    j++;
                    k += xAxisTxtInterval;

                    // Interior labels get a vertical grid line; the first and last already sit on
                    // the frame edges.
                    if (i != 0 && i != mDisplayData.size() - 1) {
                        mBottomPaint.reset();
                        mBottomPaint.setColor(Color.parseColor("#191A1A"));
                        mBottomPaint.setStyle(Paint.Style.STROKE);
                        mBottomPaint.setStrokeWidth(1);
                        mBottomTextPath.reset();
                        mBottomTextPath.moveTo(curX, mFrame.bottomLeftY);
                        mBottomTextPath.lineTo(curX, mFrame.topLeftY);

                        canvas.drawPath(mBottomTextPath, mBottomPaint);

                    }
                }
            }
        } else {
            // A single record gets a centred date, a centre vertical line and a horizontal line
            // across the frame at its height.
            canvas.drawText(getDateString(mDisplayData.get(0).get(0)), (mFrame.bottomLeftX + mFrame.bottomRightX) / 2, mFrame.bottomLeftY + bottomTxtHeight + mPadding * 2, textPaint);

            mBottomPaint.reset();
            mBottomPaint.setColor(Color.parseColor("#191A1A"));
            mBottomPaint.setStyle(Paint.Style.STROKE);
            mBottomPaint.setStrokeWidth(1);
            mBottomTextPath.reset();
            mBottomTextPath.moveTo((mFrame.bottomLeftX + mFrame.bottomRightX) / 2, mFrame.bottomLeftY);
            mBottomTextPath.lineTo((mFrame.bottomLeftX + mFrame.bottomRightX) / 2, mFrame.topLeftY);

            canvas.drawPath(mBottomTextPath, mBottomPaint);

            float curY;

            if (mIsFlat) {
                // A flat value is centred, matching the middle label, which equals that value.
                curY = (mFrame.topLeftY + mFrame.bottomLeftY) / 2;
            } else {
                curY = mFrame.bottomLeftY - (mFrame.bottomLeftY - mFrame.topLeftY) * (Float.valueOf(mDisplayData.get(0).get(1)) - mMinValue.floatValue()) / (mMaxValue.floatValue() - mMinValue.floatValue());
            }

            curY = curY > mFrame.bottomRightY ? mFrame.bottomRightY : (curY < mFrame.topLeftY ? mFrame.topLeftY : curY);

            path.moveTo(mFrame.bottomLeftX, curY);
            path.lineTo(mFrame.bottomRightX, curY);
        }

        canvas.drawPath(path, mPaint);
    }

    /**
     * Eight-character input ABCDEFGH becomes EF/GH, and six-character ABCDEF becomes ABCD/EF.
     */
    private String getDateString(String date) {

        StringBuffer buffer = new StringBuffer(date);

        if (date.length() > 6) {
            buffer.delete(0, 4).insert(2, "/");
        } else {
            buffer.insert(4, "/");
        }

        return buffer.toString();
    }

    private void init() {
        mPaint = new Paint();
        mBottomPaint = new Paint();
        textPaint = new Paint();
        bounds = new Rect();
        path = new Path();
        mBottomTextPath = new Path();
        mBottomTextPath = new Path();
        mFrame = new Vertex();
    }

    public FondationTrendView(Context context) {
        super(context);
        init();
    }

    public FondationTrendView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FondationTrendView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Padding and size are read again on every draw, so the layout follows resizes.
        mPadding = UICalculator.getRatioWidthInt(getContext(), 4);

        mHeight = getHeight();
        mWidth = getWidth();
        mPaint.reset();


        calculateValue();
        drawFrameLine(canvas);
    }

    /**
     * Only stores the reference; setType reads it when choosing what to show.
     */
    public void setMonData(ArrayList<ArrayList<String>> monData) {
        mMonData = monData;
    }

    public void setYearData(ArrayList<ArrayList<String>> yearData) {
        mYearData = yearData;
    }

    /**
     * Updates fields only; the new data appears on the next onDraw.
     */
    public void setType(int index, String type) {

        mIsFlat = false;  //判斷變動的值是否有變化

        hasCalculateValue = false;
        ArrayList<ArrayList<String>> tmpData = null;
        mMaxValue = null;
        mMinValue = null;

        int maxSize = 0;

        // An index matching no constant leaves tmpData null, so nothing is shown and
        // hasCalculateValue stays false.
        if (index == ONE_MONTH) {
            tmpData = mMonData;
            maxSize = ONE_MONTH;
        } else if (index == THREE_MONTH) {
            tmpData = mMonData;
            maxSize = THREE_MONTH;
        } else if (index == SIX_MONTH) {
            tmpData = mMonData;
            maxSize = SIX_MONTH;
        } else if (index == ONE_YEAR) {
            tmpData = mYearData;
            maxSize = ONE_YEAR;
        } else if (index == TWO_YEAR) {
            tmpData = mYearData;
            maxSize = TWO_YEAR;
        } else if (index == THREE_YEAR) {
            tmpData = mYearData;
            maxSize = THREE_YEAR;
        }

        int size = 0;
        if (mDisplayData == null) {
            mDisplayData = new ArrayList<>();
        } else {
            mDisplayData.clear();
        }

        if (tmpData == null)
            tmpData = new ArrayList<>();
        else {
            // Start offset keeping the newest maxSize records. With 100 records and maxSize 21 it
            // starts at 79; with fewer records it starts at 0.
            size = tmpData.size() - maxSize > 0 ? tmpData.size() - maxSize : 0;
        }


        for (int i = size; i < tmpData.size(); i++) {
            ArrayList<String> record = new ArrayList<>();
            String value = tmpData.get(i).get(1);

            // new BigDecimal throws NumberFormatException when element 1 is not a decimal number.
            BigDecimal number = new BigDecimal(value);

            if (mMinValue != null && mMaxValue != null) {
                if (number.compareTo(mMaxValue) == 1) {
                    mMaxValue = number;
                } else {
                    if (number.compareTo(mMinValue) == -1) {
                        mMinValue = number;
                    }
                }
            } else {
                mMaxValue = number;
                mMinValue = number;
            }

            record = tmpData.get(i);

            // The display list shares the source's record lists, so later edits to them show on
            // the next draw.
            mDisplayData.add(record);

        }

        // mType is set before the scale is chosen, so the scale follows the new type.
        mType = type;

        int valueScale;
        if (type.equals("1")) {
            valueScale = mTrendValueScale;
        } else {
            valueScale = mPerformanceValueScale;
        }

        if (mMaxValue != null && mMinValue != null) {
            // ROUND_DOWN cuts toward zero, so 15.378 becomes 15.37 and -3.456 becomes -3.45.
            mMaxValue = mMaxValue.setScale(valueScale, BigDecimal.ROUND_DOWN);
            mMinValue = mMinValue.setScale(valueScale, BigDecimal.ROUND_DOWN);
            if (mMaxValue.compareTo(mMinValue) == 0) {
                mIsFlat = true;
                mMiddleValue = mMaxValue;

                // The flat range is widened so the plot has height. A value of 12.50 gives max
                // 13.75 and min 11.25; a value of 0.50 gives 1.50 and -0.50.
                if (mMiddleValue.floatValue() > 1) {
                    BigDecimal percentage = new BigDecimal("0.1"); //10%
                    mMaxValue = mMiddleValue.add(mMiddleValue.multiply(percentage)).setScale(valueScale, BigDecimal.ROUND_DOWN);
                    mMinValue = mMiddleValue.subtract(mMiddleValue.multiply(percentage)).setScale(valueScale, BigDecimal.ROUND_DOWN);
                } else {
                    BigDecimal decimal = new BigDecimal("1");
                    mMaxValue = mMiddleValue.add(decimal).setScale(valueScale, BigDecimal.ROUND_DOWN);
                    mMinValue = mMiddleValue.subtract(decimal).setScale(valueScale, BigDecimal.ROUND_DOWN);
                }
            } else {
                // With max 15.37 and min 10.20, the sum 25.57 halves to 12.785, rounded down to
                // 12.78.
                mMiddleValue = mMaxValue.add(mMinValue).divide(new BigDecimal("2"), valueScale, BigDecimal.ROUND_DOWN);
            }


            hasCalculateValue = true;
        }
    }
}

package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.drateto.variable.object.ADLoanStk;
import com.drateto.variable.utility.AfterMarketUtility;
import com.drateto.variable.utility.UICalculator;

import java.util.ArrayList;

public class AfterMarketSecuritiesOffset extends AfterMarketSecuritiesStock {
    /**
     * Final, so Java requires each constructor to assign it exactly once; all three constructors
     * set it to false, after the superclass constructor has returned.
     */
    private final boolean DEBUG;
    /**
     * Final like DEBUG and assigned the same fixed string in all three constructors, so no other
     * code can change it after construction.
     */
    private final String TAG;

    /**
     * Constructor for creating the view in code; only the context reaches the superclass, then the
     * two final fields are assigned.
     */
    public AfterMarketSecuritiesOffset(Context context) {
        super(context);
        DEBUG = false;
        TAG = "AfterMarketSecuritiesOffset";
    }

    /**
     * Two-argument form that Android's layout inflater calls when the view is declared in XML; the
     * attribute set goes straight to the superclass.
     */
    public AfterMarketSecuritiesOffset(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        DEBUG = false;
        TAG = "AfterMarketSecuritiesOffset";
    }

    /**
     * Three-argument form that also forwards a default style attribute. The field setup after
     * super is the same in all three constructors, so any new final field has to be assigned in
     * each of them or the class will not compile.
     */
    public AfterMarketSecuritiesOffset(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        DEBUG = false;
        TAG = "AfterMarketSecuritiesOffset";
    }

    /**
     * Appends one (x, y) pair for a stock value price at column midpoint currentX. x goes to arrayX and y
     * goes to arrayY.
     */
    private void onDrawCOtherBrokenLine(int index, int current, ArrayList<Float> arrayX, ArrayList<Float> arrayY, float price, float currentX, Path path) {
        // The five stock thresholds are parsed from RIGHT_PERCENT on every call, in array order 0
        // first high, 1 second high, 2 center, 3 second low, 4 first low, so the array runs from
        // the top of the chart to the bottom. The same strings are printed as labels by the
        // side-text methods, so the scale and its labels come from one source. Float.parseFloat
        // throws NumberFormatException on a non-numeric entry, and nothing here catches it, so a
        // bad entry propagates out of the calling draw method.
        float center = Float.parseFloat(RIGHT_PERCENT[2]);
        float firstHigh = Float.parseFloat(RIGHT_PERCENT[0]);
        float secondHigh = Float.parseFloat(RIGHT_PERCENT[1]);
        float firstLow = Float.parseFloat(RIGHT_PERCENT[4]);
        float secondLow = Float.parseFloat(RIGHT_PERCENT[3]);
        // Three-way split on the center: a value above it lands between Y[1] and Y[5], a value
        // equal to it lands on Y[5], and a value below it lands at Y[5] or lower. With Y
        // increasing from [1] to [9], a larger value gets a smaller offset and so a smaller y,
        // which places it higher on the Canvas, whose y axis grows downward.
        if (price > center) {
            // Thresholds are matched by exact float equality, so a value snaps to a grid line only
            // when it parses to the very same float. The strings "110" and "110.00" both give
            // 110.0f and match, while 109.99 falls through to the interpolating branches.
            if (price == firstHigh) {
                arrayY.add(Float.valueOf(this.horizontalLineY[1]));
            } else if (price == secondHigh) {
                arrayY.add(Float.valueOf(this.horizontalLineY[3]));
            } else if (price < secondHigh) {
                // Between the second high and the center, the offset below Y[3] is (secondHigh -
                // price) divided by the band's units per pixel. Example: secondHigh 110, center 100,
                // Y[3]=60, Y[5]=100 gives 10/40 = 0.25 units per pixel, so price=105 gives 5/0.25 = 20
                // and y = 80. The int cast drops the fraction, so an offset of 20.9 becomes 20.
                arrayY.add(Float.valueOf(this.horizontalLineY[3] + ((float) ((int) ((secondHigh - price) / ((secondHigh - center) / (this.horizontalLineY[5] - this.horizontalLineY[3])))))));
            } else {
                // Above the second high, the offset is measured down from Y[1]. Example: firstHigh
                // 120, secondHigh 110, Y[1]=20, Y[3]=60 gives 0.25 units per pixel, so price=115 gives
                // y = 20 + 20 = 40. A value above firstHigh gives a negative offset, which puts
                // the point above Y[1].
                arrayY.add(Float.valueOf(this.horizontalLineY[1] + ((float) ((int) ((firstHigh - price) / ((firstHigh - secondHigh) / (this.horizontalLineY[3] - this.horizontalLineY[1])))))));
            }
            // Every branch above appends exactly one y before this x, so the two lists grow in
            // step and index j in one always pairs with index j in the other. The Path-building
            // loops in the callers read both lists by the same j, so a branch that skipped its y
            // would shift every later point.
            arrayX.add(Float.valueOf(currentX));
        } else if (price == center) {
            // A value equal to the center skips the arithmetic and lands on the middle grid line
            // Y[5]. Here x is appended before y, the reverse of the other branches, which has no
            // effect because the lists are read only after this call returns.
            arrayX.add(Float.valueOf(currentX));
            arrayY.add(Float.valueOf(this.horizontalLineY[5]));
        } else {
            // Exact hits on the lower thresholds map straight to their lines, the first low to
            // Y[9] and the second low to Y[7], before any band arithmetic runs.
            if (price == firstLow) {
                arrayY.add(Float.valueOf(this.horizontalLineY[9]));
            } else if (price == secondLow) {
                arrayY.add(Float.valueOf(this.horizontalLineY[7]));
            } else if (price <= firstLow || price >= secondLow) {
                // For a value between the second low and the center, the offset is measured down
                // from Y[5]. Example: center 100, secondLow 90, Y[5]=100, Y[7]=140 gives 0.25
                // units per pixel, so price=95 gives y = 120.
                arrayY.add(Float.valueOf(this.horizontalLineY[5] + ((float) ((int) ((center - price) / ((center - secondLow) / (this.horizontalLineY[7] - this.horizontalLineY[5])))))));
            } else {
                // Strictly between the first low and the second low, the offset is measured down
                // from Y[7]. Example: secondLow 90, firstLow 80, Y[7]=140, Y[9]=180 gives 0.25
                // units per pixel, so price=85 gives y = 140 + 20 = 160.
                arrayY.add(Float.valueOf(this.horizontalLineY[7] + ((float) ((int) ((secondLow - price) / ((secondLow - firstLow) / (this.horizontalLineY[9] - this.horizontalLineY[7])))))));
            }
            // The x closes the pair for the lower half. It depends only on the column midpoint the
            // caller computed, never on the value, so every point of one column shares the same x.
            arrayX.add(Float.valueOf(currentX));
        }
    }

    /**
     * Index version of the band mapping. It appends the column midpoint currentX and the mapped y for
     * value price.
     */
    private void onDrawIndexCOtherBrokenLine(int index, int current, ArrayList<Float> arrayX, ArrayList<Float> arrayY, float price, boolean isRightSide, float currentX, Path path) {
        // isRightSide picks the right-side thresholds (onDrawPrice passes true) or the left-side ones
        // (onDrawOtherBrokenLine passes false). index is the period column, 0..3, used to index each
        // threshold array.
        float center = isRightSide ? this.contentData.rightIndexCCenter[index] : this.contentData.leftIndexCCenter[index];
        // Each threshold is read from the chosen side's array at slot index, so all five arrays on
        // that side need at least index+1 entries, and four when the period falls to slot 3. These
        // values come from contentData, so each period slot can carry its own scale, while the
        // stock helper uses the single RIGHT_PERCENT set.
        float firstHigh = isRightSide ? this.contentData.rightIndexCFirstHigh[index] : this.contentData.leftIndexCFirstHigh[index];
        float secondHigh = isRightSide ? this.contentData.rightIndexCSecondHigh[index] : this.contentData.leftIndexCSecondHigh[index];
        float firstLow = isRightSide ? this.contentData.rightIndexCFirstLow[index] : this.contentData.leftIndexCFirstLow[index];
        float secondLow = isRightSide ? this.contentData.rightIndexCSecondLow[index] : this.contentData.leftIndexCSecondLow[index];
        // The same three-way split and the same band formulas as the stock helper, so one value on
        // the same scale gives the same y from either method. Only the threshold source and the
        // test that selects the lower-middle branch differ.
        if (price > center) {
            // Values exactly on the first high or second high snap to Y[1] or Y[3]. The int cast
            // in the other branches never applies to these hits, so a threshold value lands on its
            // line's own coordinate, fraction included.
            if (price == firstHigh) {
                arrayY.add(Float.valueOf(this.horizontalLineY[1]));
            } else if (price == secondHigh) {
                arrayY.add(Float.valueOf(this.horizontalLineY[3]));
            } else {
                // Strictly between the center and the second high, the offset grows downward from
                // Y[3]. A value above the second high uses the upper band measured from Y[1],
                // because the equal case was already handled.
                if (price < secondHigh) {
                    // Worked the same way as the stock case. With secondHigh=110, center=100, Y[3]=60,
                    // Y[5]=100 and price=105, the result is y = 60 + (int)(5 / 0.25) = 80.
                    arrayY.add(Float.valueOf(this.horizontalLineY[3] + ((float) ((int) ((secondHigh - price) / ((secondHigh - center) / (this.horizontalLineY[5] - this.horizontalLineY[3])))))));
                } else {
                    // Above the second high, the offset runs from Y[1]. With firstHigh=120, secondHigh=110,
                    // Y[1]=20, Y[3]=60 and price=115, the result is y = 40.
                    arrayY.add(Float.valueOf(this.horizontalLineY[1] + ((float) ((int) ((firstHigh - price) / ((firstHigh - secondHigh) / (this.horizontalLineY[3] - this.horizontalLineY[1])))))));
                }
            }
            // One x per call, added after the single y picked above, keeps the two lists the same
            // length for the caller's loop.
            arrayX.add(Float.valueOf(currentX));
        } else if (price == center) {
            // A value equal to the center maps to Y[5] with no division, so the width of the
            // neighbouring bands plays no part in this case.
            arrayX.add(Float.valueOf(currentX));
            arrayY.add(Float.valueOf(this.horizontalLineY[5]));
        } else {
            // The lower half mirrors the upper one. Exact hits on the first low go to Y[9] and on
            // the second low to Y[7], before any interpolation runs.
            if (price == firstLow) {
                arrayY.add(Float.valueOf(this.horizontalLineY[9]));
            } else if (price == secondLow) {
                arrayY.add(Float.valueOf(this.horizontalLineY[7]));
            } else if (price >= secondLow) {
                // Between the second low and the center the offset runs down from Y[5]. Example:
                // center 100, secondLow 90, Y[5]=100 and Y[7]=140 give 10/40 = 0.25 units per
                // pixel, so price=95 gives (100-95)/0.25 = 20 and y = 120. The int cast drops any
                // fraction of the offset, as in the upper half.
                arrayY.add(Float.valueOf(this.horizontalLineY[5] + ((float) ((int) ((center - price) / ((center - secondLow) / (this.horizontalLineY[7] - this.horizontalLineY[5])))))));
            } else {
                // Below the second low, the offset runs from Y[7].
                // With secondLow=90, firstLow=80, Y[7]=140, Y[9]=180 and price=85, the result is y = 160.
                arrayY.add(Float.valueOf(this.horizontalLineY[7] + ((float) ((int) ((secondLow - price) / ((secondLow - firstLow) / (this.horizontalLineY[9] - this.horizontalLineY[7])))))));
            }
            // Values under the first low also take the Y[7] branch and get an offset larger than
            // the band, so they plot below Y[9]. With the numbers in that branch, price=75 gives
            // (90-75)/0.25 = 60 and y = 200, past Y[9]=180.
            arrayX.add(Float.valueOf(currentX));
        }
    }

    /**
     * Draws one volume bar for a column against the left index B thresholds of periodIndex.
     * Horizontally the bar spans startX + column*colWidth to that plus colWidth minus
     * verticalLineWidth. Example: startX=40, colWidth=30, column=2 gives 100 to 130 -
     * verticalLineWidth, which leaves a gap the width of a grid line between bars.
     */
    private void onDrawVerticalBData(int periodIndex, int column, int volume, float startX, float colWidth, Canvas canvas) {
        // When hasVol is false nothing is drawn for this column. The caller still advances its
        // column counter, so later bars keep their positions.
        if (hasVol) {
            // The int volume is widened to float for each comparison. Floats hold whole numbers
            // exactly only up to 16,777,216, so a larger volume such as 16,777,217 compares as
            // 16,777,216.0f. The left index B thresholds are tested in the order first low, second
            // low, center, second high, first high, and if two thresholds are equal the earlier
            // test wins.
            if (((float) volume) == this.contentData.leftIndexBFirstLow[periodIndex]) {
                // For a first-low hit the rectangle's vertical extent runs only from Y[10] to
                // Y[10] - leftTextSize/3, so its height is one third of the text size whatever the
                // band heights are.
                canvas.drawRect(startX + (((float) column) * colWidth), this.horizontalLineY[10], startX + (((float) column) * colWidth) + colWidth - verticalLineWidth, this.horizontalLineY[10] - (this.leftTextSize / 3), verticalJDataLinePaint);
            } else if (((float) volume) == this.contentData.leftIndexBSecondLow[periodIndex]) {
                // From here up, each exact hit moves only the top edge, to Y[7], Y[5], Y[3] and
                // Y[1] for second low, center, second high and first high. The horizontal span and
                // the edge at Y[10] - leftTextSize/3 stay the same as for every other bar.
                canvas.drawRect(startX + (((float) column) * colWidth), this.horizontalLineY[7], startX + (((float) column) * colWidth) + colWidth - verticalLineWidth, this.horizontalLineY[10] - (this.leftTextSize / 3), verticalJDataLinePaint);
            } else if (((float) volume) == this.contentData.leftIndexBCenter[periodIndex]) {
                canvas.drawRect(startX + (((float) column) * colWidth), this.horizontalLineY[5], startX + (((float) column) * colWidth) + colWidth - verticalLineWidth, this.horizontalLineY[10] - (this.leftTextSize / 3), verticalJDataLinePaint);
            } else if (((float) volume) == this.contentData.leftIndexBSecondHigh[periodIndex]) {
                canvas.drawRect(startX + (((float) column) * colWidth), this.horizontalLineY[3], startX + (((float) column) * colWidth) + colWidth - verticalLineWidth, this.horizontalLineY[10] - (this.leftTextSize / 3), verticalJDataLinePaint);
            } else if (((float) volume) == this.contentData.leftIndexBFirstHigh[periodIndex]) {
                canvas.drawRect(startX + (((float) column) * colWidth), this.horizontalLineY[1], startX + (((float) column) * colWidth) + colWidth - verticalLineWidth, this.horizontalLineY[10] - (this.leftTextSize / 3), verticalJDataLinePaint);
            } else {
                // A volume strictly between two thresholds gets a height in pixels from the band
                // that contains it. Each test excludes both ends because exact hits were handled
                // above.
                float barHeight;
                // The height divides the whole volume, not its distance above the band's lower
                // threshold, by the band's units per pixel. Example: firstLow 0, secondLow 1000,
                // Y[10]=300 and Y[7]=200 give 1000/100 = 10 units per pixel, so volume 500 gives a
                // height of 50.
                if (((float) volume) > this.contentData.leftIndexBFirstLow[periodIndex] && ((float) volume) < this.contentData.leftIndexBSecondLow[periodIndex]) {
                    barHeight = ((float) volume) / ((this.contentData.leftIndexBSecondLow[periodIndex] - this.contentData.leftIndexBFirstLow[periodIndex]) / (this.horizontalLineY[10] - this.horizontalLineY[7]));
                } else if (((float) volume) > this.contentData.leftIndexBSecondLow[periodIndex] && ((float) volume) < this.contentData.leftIndexBCenter[periodIndex]) {
                    // Second band: secondLow 1000, center 2000, Y[7]=200 and Y[5]=150 give 1000/50
                    // = 20 units per pixel, so volume 1500 gives 1500/20 = 75 pixels.
                    barHeight = ((float) volume) / ((this.contentData.leftIndexBCenter[periodIndex] - this.contentData.leftIndexBSecondLow[periodIndex]) / (this.horizontalLineY[7] - this.horizontalLineY[5]));
                } else if (((float) volume) > this.contentData.leftIndexBCenter[periodIndex] && ((float) volume) < this.contentData.leftIndexBSecondHigh[periodIndex]) {
                    // Center to second high uses the pixel span between Y[5] and Y[3]. With center
                    // 2000, secondHigh 3000, Y[5]=150 and Y[3]=100 the scale is 1000/50 = 20, so
                    // volume 2500 gives 125 pixels.
                    barHeight = ((float) volume) / ((this.contentData.leftIndexBSecondHigh[periodIndex] - this.contentData.leftIndexBCenter[periodIndex]) / (this.horizontalLineY[5] - this.horizontalLineY[3]));
                } else if (((float) volume) > this.contentData.leftIndexBSecondHigh[periodIndex] && ((float) volume) < this.contentData.leftIndexBFirstHigh[periodIndex]) {
                    // Top band, from second high to first high, over the span between Y[3] and
                    // Y[1]. With secondHigh 3000, firstHigh 5000, Y[3]=100 and Y[1]=50 the scale
                    // is 2000/50 = 40, so volume 4000 gives 100 pixels.
                    barHeight = ((float) volume) / ((this.contentData.leftIndexBFirstHigh[periodIndex] - this.contentData.leftIndexBSecondHigh[periodIndex]) / (this.horizontalLineY[3] - this.horizontalLineY[1]));
                } else {
                    // A volume below the first low or above the first high fits no band and gets a
                    // height of 0 here.
                    barHeight = 0.0f;
                }
                // A zero height, whether from no band or from a volume of 0 inside a band, is
                // replaced by the result of UICalculator.getRatioWidth(activity, 1), truncated to
                // int and negated. If that call returned 2.7, the height would be -2.
                if (barHeight == 0.0f) {
                    barHeight = (float) (-((int) UICalculator.getRatioWidth(this.activity, 1)));
                }
                // The top edge subtracts both the height and the gap Y[9]-Y[8] from Y[10].
                // Example: Y[10]=300, height 50, Y[9]=280 and Y[8]=270 give a top of 300-50-10 =
                // 240, and the other edge at Y[10] - leftTextSize/3 is 290 for a text size of 30.
                // With the fallback height -2 the top becomes 300+2-10 = 292.
                canvas.drawRect(startX + (((float) column) * colWidth), (this.horizontalLineY[10] - barHeight) - (this.horizontalLineY[9] - this.horizontalLineY[8]), startX + (((float) column) * colWidth) + colWidth - verticalLineWidth, this.horizontalLineY[10] - (this.leftTextSize / 3), verticalJDataLinePaint);
            }
        }
    }

    /**
     * Stock counterpart of onDrawVerticalBData, with the same rectangle geometry and band
     * formulas, matched against the left C stock thresholds. onDrawVerticalData sends stock items
     * here and index items to the B version, so stock and index bars share one layout.
     */
    private void onDrawVerticalCData(int periodIndex, int column, int volume, float startX, float colWidth, Canvas canvas) {
        if (hasVol) {
            // Exact threshold hits are tested first, from first low to first high. A first-low hit
            // gives the same short rectangle from Y[10] to Y[10] - leftTextSize/3 as in the index
            // version.
            if (((float) volume) == this.contentData.leftCFirstLow[periodIndex]) {
                canvas.drawRect(startX + (((float) column) * colWidth), this.horizontalLineY[10], startX + (((float) column) * colWidth) + colWidth - verticalLineWidth, this.horizontalLineY[10] - (this.leftTextSize / 3), verticalJDataLinePaint);
            } else if (((float) volume) == this.contentData.leftCSecondLow[periodIndex]) {
                // The second low, center, second high and first high move only the top edge, to
                // Y[7], Y[5], Y[3] and Y[1] in turn.
                canvas.drawRect(startX + (((float) column) * colWidth), this.horizontalLineY[7], startX + (((float) column) * colWidth) + colWidth - verticalLineWidth, this.horizontalLineY[10] - (this.leftTextSize / 3), verticalJDataLinePaint);
            } else if (((float) volume) == this.contentData.leftCCenter[periodIndex]) {
                canvas.drawRect(startX + (((float) column) * colWidth), this.horizontalLineY[5], startX + (((float) column) * colWidth) + colWidth - verticalLineWidth, this.horizontalLineY[10] - (this.leftTextSize / 3), verticalJDataLinePaint);
            } else if (((float) volume) == this.contentData.leftCSecondHigh[periodIndex]) {
                canvas.drawRect(startX + (((float) column) * colWidth), this.horizontalLineY[3], startX + (((float) column) * colWidth) + colWidth - verticalLineWidth, this.horizontalLineY[10] - (this.leftTextSize / 3), verticalJDataLinePaint);
            } else if (((float) volume) == this.contentData.leftCFirstHigh[periodIndex]) {
                canvas.drawRect(startX + (((float) column) * colWidth), this.horizontalLineY[1], startX + (((float) column) * colWidth) + colWidth - verticalLineWidth, this.horizontalLineY[10] - (this.leftTextSize / 3), verticalJDataLinePaint);
            } else {
                float barHeight;
                // Between-threshold volumes use the same whole-volume division. With leftCFirstLow
                // 0, leftCSecondLow 200, Y[10]=300 and Y[7]=200 the scale is 2 units per pixel, so
                // volume 50 gives a 25-pixel bar.
                if (((float) volume) > this.contentData.leftCFirstLow[periodIndex] && ((float) volume) < this.contentData.leftCSecondLow[periodIndex]) {
                    barHeight = ((float) volume) / ((this.contentData.leftCSecondLow[periodIndex] - this.contentData.leftCFirstLow[periodIndex]) / (this.horizontalLineY[10] - this.horizontalLineY[7]));
                } else if (((float) volume) > this.contentData.leftCSecondLow[periodIndex] && ((float) volume) < this.contentData.leftCCenter[periodIndex]) {
                    // Second low to center over Y[7] to Y[5]. With leftCSecondLow 200, leftCCenter
                    // 400, Y[7]=200 and Y[5]=150 the scale is 4, so volume 300 gives 75 pixels.
                    barHeight = ((float) volume) / ((this.contentData.leftCCenter[periodIndex] - this.contentData.leftCSecondLow[periodIndex]) / (this.horizontalLineY[7] - this.horizontalLineY[5]));
                } else if (((float) volume) > this.contentData.leftCCenter[periodIndex] && ((float) volume) < this.contentData.leftCSecondHigh[periodIndex]) {
                    // Center to second high over the span between Y[5] and Y[3], with the whole
                    // volume divided, as in the bands below.
                    barHeight = ((float) volume) / ((this.contentData.leftCSecondHigh[periodIndex] - this.contentData.leftCCenter[periodIndex]) / (this.horizontalLineY[5] - this.horizontalLineY[3]));
                } else if (((float) volume) > this.contentData.leftCSecondHigh[periodIndex] && ((float) volume) < this.contentData.leftCFirstHigh[periodIndex]) {
                    // Top band over Y[3] to Y[1]. A volume at the first high itself never gets
                    // here, because the exact-hit chain above draws it to Y[1].
                    barHeight = ((float) volume) / ((this.contentData.leftCFirstHigh[periodIndex] - this.contentData.leftCSecondHigh[periodIndex]) / (this.horizontalLineY[3] - this.horizontalLineY[1]));
                } else {
                    // A volume beyond the outer thresholds that matched none of them exactly gets
                    // 0 here.
                    barHeight = 0.0f;
                }
                if (barHeight == 0.0f) {
                    // The same negated, int-truncated fallback as the B version, so a volume of 0
                    // from a failed parse is drawn with the same height as one outside every band.
                    barHeight = (float) (-((int) UICalculator.getRatioWidth(this.activity, 1)));
                }
                // The horizontal edges use the same startX, column and colWidth expressions as the
                // exact-hit cases above, so all bars in the row have the same width.
                canvas.drawRect(startX + (((float) column) * colWidth), (this.horizontalLineY[10] - barHeight) - (this.horizontalLineY[9] - this.horizontalLineY[8]), startX + (((float) column) * colWidth) + colWidth - verticalLineWidth, this.horizontalLineY[10] - (this.leftTextSize / 3), verticalJDataLinePaint);
            }
        }
    }

    /**
     * Draws seven left-axis labels, one per loop pass: a header, the five thresholds from first
     * high down to first low, and a sub text. Rows 1 to 5 pick the value by period slot,
     * functionId and isStock, and when contentData is present any functionId other than
     * FUNCTION_ID[1] or FUNCTION_ID[2] leaves those rows blank. Each baseline is the row's anchor
     * y plus leftTextSize/2, which moves the text down by half its size from the anchor.
     */
    @Override
    public void onDrawLeftHorizentalText(Canvas canvas) {
        // Row anchors: 0 at the midpoint of Y[0] and Y[1], 1 at the midpoint of Y[1] and Y[2], 2
        // on Y[3], 3 on Y[5], 4 on Y[7], 5 at the midpoint of Y[8] and Y[9], and 6 at the midpoint
        // of Y[9] and Y[10]. Example: Y[0]=0, Y[1]=40 and leftTextSize 20 put row 0's baseline at
        // 20 + 10 = 30.
        for (int i = 0; i < 7; i++) {
            // Called at the start of every pass, so whatever it sets on leftTextPaint is in place
            // before that row's optional setLeftTextPaintColor call, which runs afterwards.
            resetLeftTextPaint();
            // Fallback text for the zero-checked rows, created fresh on each pass. A threshold of
            // exactly 0.0f leaves it as "-", while 12.5f replaces it with "12.5" through
            // float-to-string conversion.
            String str = "-";
            if (i == 0) {
                // Without header text the row shows "-". In full screen the header is drawn
                // without any setLeftTextPaintColor call; otherwise it is colored for row 0 first.
                if (this.leftText == null) {
                    canvas.drawText("-", this.horizontalLineX[0], ((this.horizontalLineY[0] + this.horizontalLineY[1]) / 2.0f) + (this.leftTextSize / 2), leftTextPaint);
                } else if (fullScreen) {
                    canvas.drawText(this.leftText, this.horizontalLineX[0], ((this.horizontalLineY[0] + this.horizontalLineY[1]) / 2.0f) + (this.leftTextSize / 2), leftTextPaint);
                } else {
                    setLeftTextPaintColor(functionId, i, leftTextPaint);
                    canvas.drawText(this.leftText, this.horizontalLineX[0], ((this.horizontalLineY[0] + this.horizontalLineY[1]) / 2.0f) + (this.leftTextSize / 2), leftTextPaint);
                }
            } else if (i == 1) {
                // Rows 1 to 5 need contentData. Without it each of them shows "-", except the
                // center row, which shows "0".
                if (this.contentData != null) {
                    // When data is present, the color is chosen from functionId and the row index
                    // before the value is picked, so every period and data kind in this row shares
                    // that color.
                    setLeftTextPaintColor(functionId, i, leftTextPaint);
                    // Period slots: PERIOD[0], PERIOD[1] and PERIOD[2] read array slot 0, 1 and 2,
                    // and any other period falls through to slot 3, so every threshold array read
                    // here needs four entries.
                    if (this.period == PERIOD[0]) {
                        // FUNCTION_ID[1] selects the B thresholds and FUNCTION_ID[2] the C
                        // thresholds. equals is called on functionId, so functionId must not be
                        // null whenever contentData is present.
                        if (functionId.equals(FUNCTION_ID[1])) {
                            if (this.contentData.isStock) {
                                // Stock B thresholds print through float-to-string conversion, so
                                // 1500.0f shows as "1500.0", and values of ten million or more
                                // switch to exponent form such as "1.0E7".
                                canvas.drawText("" + this.contentData.leftBFirstHigh[0], this.horizontalLineX[0], ((this.horizontalLineY[1] + this.horizontalLineY[2]) / 2.0f) + (this.leftTextSize / 2), leftTextPaint);
                            } else {
                                // Index B values keep only their whole-number part. For example,
                                // 1234.5 shows as "1234".
                                canvas.drawText("" + ((long) this.contentData.leftIndexBFirstHigh[0]), this.horizontalLineX[0], ((this.horizontalLineY[1] + this.horizontalLineY[2]) / 2.0f) + (this.leftTextSize / 2), leftTextPaint);
                            }
                        } else if (functionId.equals(FUNCTION_ID[2])) {
                            // Stock C labels depend on the mode. Full screen prints the numeric
                            // threshold, or "-" when it is exactly 0, and the normal view prints
                            // the RIGHT_PERCENT string for the row instead.
                            if (this.contentData.isStock) {
                                if (fullScreen) {
                                    // The zero test uses float equality, so -0.0f also counts as
                                    // zero and keeps the dash.
                                    if (this.contentData.leftCFirstHigh[0] != 0.0f) {
                                        str = "" + this.contentData.leftCFirstHigh[0];
                                    }
                                    canvas.drawText(str, this.horizontalLineX[0], ((this.horizontalLineY[1] + this.horizontalLineY[2]) / 2.0f) + (this.leftTextSize / 2), leftTextPaint);
                                } else {
                                    // The normal view shows RIGHT_PERCENT[0], the same string the
                                    // stock line mapping parses as its first high and places on
                                    // Y[1].
                                    canvas.drawText(RIGHT_PERCENT[0], this.horizontalLineX[0], ((this.horizontalLineY[1] + this.horizontalLineY[2]) / 2.0f) + (this.leftTextSize / 2), leftTextPaint);
                                }
                            } else {
                                // Index C thresholds always print as numbers, with the same
                                // zero-to-dash rule, in both screen modes.
                                if (this.contentData.leftIndexCFirstHigh[0] != 0.0f) {
                                    str = "" + this.contentData.leftIndexCFirstHigh[0];
                                }
                                canvas.drawText(str, this.horizontalLineX[0], ((this.horizontalLineY[1] + this.horizontalLineY[2]) / 2.0f) + (this.leftTextSize / 2), leftTextPaint);
                            }
                        }
                    } else if (this.period == PERIOD[1]) {
                        // Slot 1 repeats the slot 0 logic with index 1. The four period branches
                        // share no code, so editing one branch leaves the other three unchanged.
                        if (functionId.equals(FUNCTION_ID[1])) {
                            if (this.contentData.isStock) {
                                canvas.drawText("" + this.contentData.leftBFirstHigh[1], this.horizontalLineX[0], ((this.horizontalLineY[1] + this.horizontalLineY[2]) / 2.0f) + (this.leftTextSize / 2), leftTextPaint);
                            } else {
                                // Index B keeps the long cast in every slot, which truncates
                                // toward zero, so 99.9 shows as "99" and -3.7 as "-3".
                                canvas.drawText("" + ((long) this.contentData.leftIndexBFirstHigh[1]), this.horizontalLineX[0], ((this.horizontalLineY[1] + this.horizontalLineY[2]) / 2.0f) + (this.leftTextSize / 2), leftTextPaint);
                            }
                        } else if (functionId.equals(FUNCTION_ID[2])) {
                            if (this.contentData.isStock) {
                                if (fullScreen) {
                                    if (this.contentData.leftCFirstHigh[1] != 0.0f) {
                                        str = "" + this.contentData.leftCFirstHigh[1];
                                    }
                                    canvas.drawText(str, this.horizontalLineX[0], ((this.horizontalLineY[1] + this.horizontalLineY[2]) / 2.0f) + (this.leftTextSize / 2), leftTextPaint);
                                } else {
                                    canvas.drawText(RIGHT_PERCENT[0], this.horizontalLineX[0], ((this.horizontalLineY[1] + this.horizontalLineY[2]) / 2.0f) + (this.leftTextSize / 2), leftTextPaint);
                                }
                            } else {
                                if (this.contentData.leftIndexCFirstHigh[1] != 0.0f) {
                                    str = "" + this.contentData.leftIndexCFirstHigh[1];
                                }
                                canvas.drawText(str, this.horizontalLineX[0], ((this.horizontalLineY[1] + this.horizontalLineY[2]) / 2.0f) + (this.leftTextSize / 2), leftTextPaint);
                            }
                        }
                    } else if (this.period == PERIOD[2]) {
                        if (functionId.equals(FUNCTION_ID[1])) {
                            if (this.contentData.isStock) {
                                canvas.drawText("" + this.contentData.leftBFirstHigh[2], this.horizontalLineX[0], ((this.horizontalLineY[1] + this.horizontalLineY[2]) / 2.0f) + (this.leftTextSize / 2), leftTextPaint);
                            } else {
                                canvas.drawText("" + ((long) this.contentData.leftIndexBFirstHigh[2]), this.horizontalLineX[0], ((this.horizontalLineY[1] + this.horizontalLineY[2]) / 2.0f) + (this.leftTextSize / 2), leftTextPaint);
                            }
                        } else if (functionId.equals(FUNCTION_ID[2])) {
                            if (this.contentData.isStock) {
                                if (fullScreen) {
                                    if (this.contentData.leftCFirstHigh[2] != 0.0f) {
                                        str = "" + this.contentData.leftCFirstHigh[2];
                                    }
                                    canvas.drawText(str, this.horizontalLineX[0], ((this.horizontalLineY[1] + this.horizontalLineY[2]) / 2.0f) + (this.leftTextSize / 2), leftTextPaint);
                                } else {
                                    canvas.drawText(RIGHT_PERCENT[0], this.horizontalLineX[0], ((this.horizontalLineY[1] + this.horizontalLineY[2]) / 2.0f) + (this.leftTextSize / 2), leftTextPaint);
                                }
                            } else {
                                if (this.contentData.leftIndexCFirstHigh[2] != 0.0f) {
                                    str = "" + this.contentData.leftIndexCFirstHigh[2];
                                }
                                canvas.drawText(str, this.horizontalLineX[0], ((this.horizontalLineY[1] + this.horizontalLineY[2]) / 2.0f) + (this.leftTextSize / 2), leftTextPaint);
                            }
                        }
                    } else if (functionId.equals(FUNCTION_ID[1])) {
                        // Slot 3 sits directly in the else-if chain, with no period test of its
                        // own, so it serves every period that matched none of the first three.
                        if (this.contentData.isStock) {
                            canvas.drawText("" + this.contentData.leftBFirstHigh[3], this.horizontalLineX[0], ((this.horizontalLineY[1] + this.horizontalLineY[2]) / 2.0f) + (this.leftTextSize / 2), leftTextPaint);
                        } else {
                            canvas.drawText("" + ((long) this.contentData.leftIndexBFirstHigh[3]), this.horizontalLineX[0], ((this.horizontalLineY[1] + this.horizontalLineY[2]) / 2.0f) + (this.leftTextSize / 2), leftTextPaint);
                        }
                    } else if (functionId.equals(FUNCTION_ID[2])) {
                        if (this.contentData.isStock) {
                            if (fullScreen) {
                                if (this.contentData.leftCFirstHigh[3] != 0.0f) {
                                    str = "" + this.contentData.leftCFirstHigh[3];
                                }
                                canvas.drawText(str, this.horizontalLineX[0], ((this.horizontalLineY[1] + this.horizontalLineY[2]) / 2.0f) + (this.leftTextSize / 2), leftTextPaint);
                            } else {
                                canvas.drawText(RIGHT_PERCENT[0], this.horizontalLineX[0], ((this.horizontalLineY[1] + this.horizontalLineY[2]) / 2.0f) + (this.leftTextSize / 2), leftTextPaint);
                            }
                        } else {
                            if (this.contentData.leftIndexCFirstHigh[3] != 0.0f) {
                                str = "" + this.contentData.leftIndexCFirstHigh[3];
                            }
                            canvas.drawText(str, this.horizontalLineX[0], ((this.horizontalLineY[1] + this.horizontalLineY[2]) / 2.0f) + (this.leftTextSize / 2), leftTextPaint);
                        }
                    }
                } else {
                    // Without contentData the first-high row prints "-", and setLeftTextPaintColor
                    // is not called on this path, so the paint keeps the state left by the reset.
                    canvas.drawText("-", this.horizontalLineX[0], ((this.horizontalLineY[1] + this.horizontalLineY[2]) / 2.0f) + (this.leftTextSize / 2), leftTextPaint);
                }
            } else if (i == 2) {
                if (this.contentData != null) {
                    // The second-high row, like the others, sets its color once per pass keyed by
                    // row index 2, before any period or function test.
                    setLeftTextPaintColor(functionId, i, leftTextPaint);
                    if (this.period == PERIOD[0]) {
                        if (functionId.equals(FUNCTION_ID[1])) {
                            if (this.contentData.isStock) {
                                // The second-high row is anchored directly on Y[3], not on a
                                // midpoint between two lines as rows 1 and 5 are.
                                canvas.drawText("" + this.contentData.leftBSecondHigh[0], this.horizontalLineX[0], this.horizontalLineY[3] + (this.leftTextSize / 2), leftTextPaint);
                            } else {
                                canvas.drawText("" + ((long) this.contentData.leftIndexBSecondHigh[0]), this.horizontalLineX[0], this.horizontalLineY[3] + (this.leftTextSize / 2), leftTextPaint);
                            }
                        } else if (functionId.equals(FUNCTION_ID[2])) {
                            if (this.contentData.isStock) {
                                if (fullScreen) {
                                    // The zero-to-dash rule applies to the full-screen stock value
                                    // and to the index value. In the normal view the percent
                                    // string is printed whatever the stored threshold is.
                                    if (this.contentData.leftCSecondHigh[0] != 0.0f) {
                                        str = "" + this.contentData.leftCSecondHigh[0];
                                    }
                                    canvas.drawText(str, this.horizontalLineX[0], this.horizontalLineY[3] + (this.leftTextSize / 2), leftTextPaint);
                                } else {
                                    canvas.drawText(RIGHT_PERCENT[1], this.horizontalLineX[0], this.horizontalLineY[3] + (this.leftTextSize / 2), leftTextPaint);
                                }
                            } else {
                                if (this.contentData.leftIndexCSecondHigh[0] != 0.0f) {
                                    str = "" + this.contentData.leftIndexCSecondHigh[0];
                                }
                                canvas.drawText(str, this.horizontalLineX[0], this.horizontalLineY[3] + (this.leftTextSize / 2), leftTextPaint);
                            }
                        }
                    } else if (this.period == PERIOD[1]) {
                        if (functionId.equals(FUNCTION_ID[1])) {
                            if (this.contentData.isStock) {
                                canvas.drawText("" + this.contentData.leftBSecondHigh[1], this.horizontalLineX[0], this.horizontalLineY[3] + (this.leftTextSize / 2), leftTextPaint);
                            } else {
                                canvas.drawText("" + ((long) this.contentData.leftIndexBSecondHigh[1]), this.horizontalLineX[0], this.horizontalLineY[3] + (this.leftTextSize / 2), leftTextPaint);
                            }
                        } else if (functionId.equals(FUNCTION_ID[2])) {
                            if (this.contentData.isStock) {
                                if (fullScreen) {
                                    if (this.contentData.leftCSecondHigh[1] != 0.0f) {
                                        str = "" + this.contentData.leftCSecondHigh[1];
                                    }
                                    canvas.drawText(str, this.horizontalLineX[0], this.horizontalLineY[3] + (this.leftTextSize / 2), leftTextPaint);
                                } else {
                                    canvas.drawText(RIGHT_PERCENT[1], this.horizontalLineX[0], this.horizontalLineY[3] + (this.leftTextSize / 2), leftTextPaint);
                                }
                            } else {
                                if (this.contentData.leftIndexCSecondHigh[1] != 0.0f) {
                                    str = "" + this.contentData.leftIndexCSecondHigh[1];
                                }
                                canvas.drawText(str, this.horizontalLineX[0], this.horizontalLineY[3] + (this.leftTextSize / 2), leftTextPaint);
                            }
                        }
                    } else if (this.period == PERIOD[2]) {
                        if (functionId.equals(FUNCTION_ID[1])) {
                            if (this.contentData.isStock) {
                                canvas.drawText("" + this.contentData.leftBSecondHigh[2], this.horizontalLineX[0], this.horizontalLineY[3] + (this.leftTextSize / 2), leftTextPaint);
                            } else {
                                canvas.drawText("" + ((long) this.contentData.leftIndexBSecondHigh[2]), this.horizontalLineX[0], this.horizontalLineY[3] + (this.leftTextSize / 2), leftTextPaint);
                            }
                        } else if (functionId.equals(FUNCTION_ID[2])) {
                            if (this.contentData.isStock) {
                                if (fullScreen) {
                                    if (this.contentData.leftCSecondHigh[2] != 0.0f) {
                                        str = "" + this.contentData.leftCSecondHigh[2];
                                    }
                                    canvas.drawText(str, this.horizontalLineX[0], this.horizontalLineY[3] + (this.leftTextSize / 2), leftTextPaint);
                                } else {
                                    canvas.drawText(RIGHT_PERCENT[1], this.horizontalLineX[0], this.horizontalLineY[3] + (this.leftTextSize / 2), leftTextPaint);
                                }
                            } else {
                                if (this.contentData.leftIndexCSecondHigh[2] != 0.0f) {
                                    str = "" + this.contentData.leftIndexCSecondHigh[2];
                                }
                                canvas.drawText(str, this.horizontalLineX[0], this.horizontalLineY[3] + (this.leftTextSize / 2), leftTextPaint);
                            }
                        }
                    } else {
                        // Slot 3 for this row sits in an explicit else block, unlike rows 1, 3, 4
                        // and 5, where it is folded into the else-if chain. Both forms run for any
                        // period other than the first three.
                        if (functionId.equals(FUNCTION_ID[1])) {
                            if (this.contentData.isStock) {
                                canvas.drawText("" + this.contentData.leftBSecondHigh[3], this.horizontalLineX[0], this.horizontalLineY[3] + (this.leftTextSize / 2), leftTextPaint);
                            } else {
                                canvas.drawText("" + ((long) this.contentData.leftIndexBSecondHigh[3]), this.horizontalLineX[0], this.horizontalLineY[3] + (this.leftTextSize / 2), leftTextPaint);
                            }
                        } else if (functionId.equals(FUNCTION_ID[2])) {
                            if (this.contentData.isStock) {
                                if (fullScreen) {
                                    if (this.contentData.leftCSecondHigh[3] != 0.0f) {
                                        str = "" + this.contentData.leftCSecondHigh[3];
                                    }
                                    canvas.drawText(str, this.horizontalLineX[0], this.horizontalLineY[3] + (this.leftTextSize / 2), leftTextPaint);
                                } else {
                                    canvas.drawText(RIGHT_PERCENT[1], this.horizontalLineX[0], this.horizontalLineY[3] + (this.leftTextSize / 2), leftTextPaint);
                                }
                            } else {
                                if (this.contentData.leftIndexCSecondHigh[3] != 0.0f) {
                                    str = "" + this.contentData.leftIndexCSecondHigh[3];
                                }
                                canvas.drawText(str, this.horizontalLineX[0], this.horizontalLineY[3] + (this.leftTextSize / 2), leftTextPaint);
                            }
                        }
                    }
                } else {
                    canvas.drawText("-", this.horizontalLineX[0], this.horizontalLineY[3] + (this.leftTextSize / 2), leftTextPaint);
                }
            } else if (i == 3) {
                if (this.contentData != null) {
                    setLeftTextPaintColor(functionId, i, leftTextPaint);
                    if (this.period == PERIOD[0]) {
                        if (functionId.equals(FUNCTION_ID[1])) {
                            if (this.contentData.isStock) {
                                // The center row has no zero check. A center of 0 prints "0.0"
                                // wherever the value is printed as a float, and "0" for index B,
                                // which is cast to long.
                                canvas.drawText("" + this.contentData.leftBCenter[0], this.horizontalLineX[0], this.horizontalLineY[5] + (this.leftTextSize / 2), leftTextPaint);
                            } else {
                                canvas.drawText("" + ((long) this.contentData.leftIndexBCenter[0]), this.horizontalLineX[0], this.horizontalLineY[5] + (this.leftTextSize / 2), leftTextPaint);
                            }
                        } else if (functionId.equals(FUNCTION_ID[2])) {
                            if (this.contentData.isStock) {
                                if (fullScreen) {
                                    // Full screen shows the stock center as a number even when it
                                    // is 0, unlike the first-high and second-high rows, which
                                    // would print "-".
                                    canvas.drawText("" + this.contentData.leftCCenter[0], this.horizontalLineX[0], this.horizontalLineY[5] + (this.leftTextSize / 2), leftTextPaint);
                                } else {
                                    // RIGHT_PERCENT[2] is the center label.
                                    canvas.drawText(RIGHT_PERCENT[2], this.horizontalLineX[0], this.horizontalLineY[5] + (this.leftTextSize / 2), leftTextPaint);
                                }
                            } else {
                                // Index C center prints as a raw float, so 3250.5f shows as
                                // "3250.5", with no long cast and no dash for 0.
                                canvas.drawText("" + this.contentData.leftIndexCCenter[0], this.horizontalLineX[0], this.horizontalLineY[5] + (this.leftTextSize / 2), leftTextPaint);
                            }
                        }
                    } else if (this.period == PERIOD[1]) {
                        if (functionId.equals(FUNCTION_ID[1])) {
                            if (this.contentData.isStock) {
                                canvas.drawText("" + this.contentData.leftBCenter[1], this.horizontalLineX[0], this.horizontalLineY[5] + (this.leftTextSize / 2), leftTextPaint);
                            } else {
                                canvas.drawText("" + ((long) this.contentData.leftIndexBCenter[1]), this.horizontalLineX[0], this.horizontalLineY[5] + (this.leftTextSize / 2), leftTextPaint);
                            }
                        } else if (functionId.equals(FUNCTION_ID[2])) {
                            if (this.contentData.isStock) {
                                if (fullScreen) {
                                    canvas.drawText("" + this.contentData.leftCCenter[1], this.horizontalLineX[0], this.horizontalLineY[5] + (this.leftTextSize / 2), leftTextPaint);
                                } else {
                                    canvas.drawText(RIGHT_PERCENT[2], this.horizontalLineX[0], this.horizontalLineY[5] + (this.leftTextSize / 2), leftTextPaint);
                                }
                            } else {
                                canvas.drawText("" + this.contentData.leftIndexCCenter[1], this.horizontalLineX[0], this.horizontalLineY[5] + (this.leftTextSize / 2), leftTextPaint);
                            }
                        }
                    } else if (this.period == PERIOD[2]) {
                        if (functionId.equals(FUNCTION_ID[1])) {
                            if (this.contentData.isStock) {
                                canvas.drawText("" + this.contentData.leftBCenter[2], this.horizontalLineX[0], this.horizontalLineY[5] + (this.leftTextSize / 2), leftTextPaint);
                            } else {
                                canvas.drawText("" + ((long) this.contentData.leftIndexBCenter[2]), this.horizontalLineX[0], this.horizontalLineY[5] + (this.leftTextSize / 2), leftTextPaint);
                            }
                        } else if (functionId.equals(FUNCTION_ID[2])) {
                            if (this.contentData.isStock) {
                                if (fullScreen) {
                                    canvas.drawText("" + this.contentData.leftCCenter[2], this.horizontalLineX[0], this.horizontalLineY[5] + (this.leftTextSize / 2), leftTextPaint);
                                } else {
                                    canvas.drawText(RIGHT_PERCENT[2], this.horizontalLineX[0], this.horizontalLineY[5] + (this.leftTextSize / 2), leftTextPaint);
                                }
                            } else {
                                canvas.drawText("" + this.contentData.leftIndexCCenter[2], this.horizontalLineX[0], this.horizontalLineY[5] + (this.leftTextSize / 2), leftTextPaint);
                            }
                        }
                    } else if (functionId.equals(FUNCTION_ID[1])) {
                        if (this.contentData.isStock) {
                            canvas.drawText("" + this.contentData.leftBCenter[3], this.horizontalLineX[0], this.horizontalLineY[5] + (this.leftTextSize / 2), leftTextPaint);
                        } else {
                            canvas.drawText("" + ((long) this.contentData.leftIndexBCenter[3]), this.horizontalLineX[0], this.horizontalLineY[5] + (this.leftTextSize / 2), leftTextPaint);
                        }
                    } else if (functionId.equals(FUNCTION_ID[2])) {
                        if (this.contentData.isStock) {
                            if (fullScreen) {
                                canvas.drawText("" + this.contentData.leftCCenter[3], this.horizontalLineX[0], this.horizontalLineY[5] + (this.leftTextSize / 2), leftTextPaint);
                            } else {
                                canvas.drawText(RIGHT_PERCENT[2], this.horizontalLineX[0], this.horizontalLineY[5] + (this.leftTextSize / 2), leftTextPaint);
                            }
                        } else {
                            canvas.drawText("" + this.contentData.leftIndexCCenter[3], this.horizontalLineX[0], this.horizontalLineY[5] + (this.leftTextSize / 2), leftTextPaint);
                        }
                    }
                } else {
                    // With no contentData the center row shows "0" instead of the "-" the other
                    // rows use.
                    canvas.drawText("0", this.horizontalLineX[0], this.horizontalLineY[5] + (this.leftTextSize / 2), leftTextPaint);
                }
            } else if (i == 4) {
                if (this.contentData != null) {
                    setLeftTextPaintColor(functionId, i, leftTextPaint);
                    if (this.period == PERIOD[0]) {
                        if (functionId.equals(FUNCTION_ID[1])) {
                            if (this.contentData.isStock) {
                                // Second-low row, anchored on Y[7]. Stock B values print as
                                // floats, and index B values are truncated to whole numbers.
                                canvas.drawText("" + this.contentData.leftBSecondLow[0], this.horizontalLineX[0], this.horizontalLineY[7] + (this.leftTextSize / 2), leftTextPaint);
                            } else {
                                canvas.drawText("" + ((long) this.contentData.leftIndexBSecondLow[0]), this.horizontalLineX[0], this.horizontalLineY[7] + (this.leftTextSize / 2), leftTextPaint);
                            }
                        } else if (functionId.equals(FUNCTION_ID[2])) {
                            if (this.contentData.isStock) {
                                if (fullScreen) {
                                    // A second low of exactly 0.0f keeps str at "-" in full
                                    // screen.
                                    if (this.contentData.leftCSecondLow[0] != 0.0f) {
                                        str = "" + this.contentData.leftCSecondLow[0];
                                    }
                                    canvas.drawText(str, this.horizontalLineX[0], this.horizontalLineY[7] + (this.leftTextSize / 2), leftTextPaint);
                                } else {
                                    // RIGHT_PERCENT[3] labels Y[7].
                                    canvas.drawText(RIGHT_PERCENT[3], this.horizontalLineX[0], this.horizontalLineY[7] + (this.leftTextSize / 2), leftTextPaint);
                                }
                            } else {
                                // Index C second low follows the zero-to-dash rule in both screen
                                // modes.
                                if (this.contentData.leftIndexCSecondLow[0] != 0.0f) {
                                    str = "" + this.contentData.leftIndexCSecondLow[0];
                                }
                                canvas.drawText(str, this.horizontalLineX[0], this.horizontalLineY[7] + (this.leftTextSize / 2), leftTextPaint);
                            }
                        }
                    } else if (this.period == PERIOD[1]) {
                        if (functionId.equals(FUNCTION_ID[1])) {
                            if (this.contentData.isStock) {
                                canvas.drawText("" + this.contentData.leftBSecondLow[1], this.horizontalLineX[0], this.horizontalLineY[7] + (this.leftTextSize / 2), leftTextPaint);
                            } else {
                                canvas.drawText("" + ((long) this.contentData.leftIndexBSecondLow[1]), this.horizontalLineX[0], this.horizontalLineY[7] + (this.leftTextSize / 2), leftTextPaint);
                            }
                        } else if (functionId.equals(FUNCTION_ID[2])) {
                            if (this.contentData.isStock) {
                                if (fullScreen) {
                                    if (this.contentData.leftCSecondLow[1] != 0.0f) {
                                        str = "" + this.contentData.leftCSecondLow[1];
                                    }
                                    canvas.drawText(str, this.horizontalLineX[0], this.horizontalLineY[7] + (this.leftTextSize / 2), leftTextPaint);
                                } else {
                                    canvas.drawText(RIGHT_PERCENT[3], this.horizontalLineX[0], this.horizontalLineY[7] + (this.leftTextSize / 2), leftTextPaint);
                                }
                            } else {
                                if (this.contentData.leftIndexCSecondLow[1] != 0.0f) {
                                    str = "" + this.contentData.leftIndexCSecondLow[1];
                                }
                                canvas.drawText(str, this.horizontalLineX[0], this.horizontalLineY[7] + (this.leftTextSize / 2), leftTextPaint);
                            }
                        }
                    } else if (this.period == PERIOD[2]) {
                        if (functionId.equals(FUNCTION_ID[1])) {
                            if (this.contentData.isStock) {
                                canvas.drawText("" + this.contentData.leftBSecondLow[2], this.horizontalLineX[0], this.horizontalLineY[7] + (this.leftTextSize / 2), leftTextPaint);
                            } else {
                                canvas.drawText("" + ((long) this.contentData.leftIndexBSecondLow[2]), this.horizontalLineX[0], this.horizontalLineY[7] + (this.leftTextSize / 2), leftTextPaint);
                            }
                        } else if (functionId.equals(FUNCTION_ID[2])) {
                            if (this.contentData.isStock) {
                                if (fullScreen) {
                                    if (this.contentData.leftCSecondLow[2] != 0.0f) {
                                        str = "" + this.contentData.leftCSecondLow[2];
                                    }
                                    canvas.drawText(str, this.horizontalLineX[0], this.horizontalLineY[7] + (this.leftTextSize / 2), leftTextPaint);
                                } else {
                                    canvas.drawText(RIGHT_PERCENT[3], this.horizontalLineX[0], this.horizontalLineY[7] + (this.leftTextSize / 2), leftTextPaint);
                                }
                            } else {
                                if (this.contentData.leftIndexCSecondLow[2] != 0.0f) {
                                    str = "" + this.contentData.leftIndexCSecondLow[2];
                                }
                                canvas.drawText(str, this.horizontalLineX[0], this.horizontalLineY[7] + (this.leftTextSize / 2), leftTextPaint);
                            }
                        }
                    } else if (functionId.equals(FUNCTION_ID[1])) {
                        if (this.contentData.isStock) {
                            canvas.drawText("" + this.contentData.leftBSecondLow[3], this.horizontalLineX[0], this.horizontalLineY[7] + (this.leftTextSize / 2), leftTextPaint);
                        } else {
                            canvas.drawText("" + ((long) this.contentData.leftIndexBSecondLow[3]), this.horizontalLineX[0], this.horizontalLineY[7] + (this.leftTextSize / 2), leftTextPaint);
                        }
                    } else if (functionId.equals(FUNCTION_ID[2])) {
                        if (this.contentData.isStock) {
                            if (fullScreen) {
                                if (this.contentData.leftCSecondLow[3] != 0.0f) {
                                    str = "" + this.contentData.leftCSecondLow[3];
                                }
                                canvas.drawText(str, this.horizontalLineX[0], this.horizontalLineY[7] + (this.leftTextSize / 2), leftTextPaint);
                            } else {
                                canvas.drawText(RIGHT_PERCENT[3], this.horizontalLineX[0], this.horizontalLineY[7] + (this.leftTextSize / 2), leftTextPaint);
                            }
                        } else {
                            if (this.contentData.leftIndexCSecondLow[3] != 0.0f) {
                                str = "" + this.contentData.leftIndexCSecondLow[3];
                            }
                            canvas.drawText(str, this.horizontalLineX[0], this.horizontalLineY[7] + (this.leftTextSize / 2), leftTextPaint);
                        }
                    }
                } else {
                    // No data: "-" at the Y[7] anchor, drawn without a color call.
                    canvas.drawText("-", this.horizontalLineX[0], this.horizontalLineY[7] + (this.leftTextSize / 2), leftTextPaint);
                }
            } else if (i == 5) {
                if (this.contentData != null) {
                    setLeftTextPaintColor(functionId, i, leftTextPaint);
                    if (this.period == PERIOD[0]) {
                        if (functionId.equals(FUNCTION_ID[1])) {
                            if (this.contentData.isStock) {
                                // The first-low row is centered between Y[8] and Y[9], so the
                                // label sits above the Y[9] line where the charts place that
                                // threshold.
                                canvas.drawText("" + this.contentData.leftBFirstLow[0], this.horizontalLineX[0], ((this.horizontalLineY[8] + this.horizontalLineY[9]) / 2.0f) + (this.leftTextSize / 2), leftTextPaint);
                            } else {
                                canvas.drawText("" + ((long) this.contentData.leftIndexBFirstLow[0]), this.horizontalLineX[0], ((this.horizontalLineY[8] + this.horizontalLineY[9]) / 2.0f) + (this.leftTextSize / 2), leftTextPaint);
                            }
                        } else if (functionId.equals(FUNCTION_ID[2])) {
                            if (this.contentData.isStock) {
                                if (fullScreen) {
                                    if (this.contentData.leftCFirstLow[0] != 0.0f) {
                                        str = "" + this.contentData.leftCFirstLow[0];
                                    }
                                    canvas.drawText(str, this.horizontalLineX[0], ((this.horizontalLineY[8] + this.horizontalLineY[9]) / 2.0f) + (this.leftTextSize / 2), leftTextPaint);
                                } else {
                                    // The percent branch adds Y[9] and Y[8] in the other order,
                                    // which gives the same midpoint as the numeric branches.
                                    canvas.drawText(RIGHT_PERCENT[4], this.horizontalLineX[0], ((this.horizontalLineY[9] + this.horizontalLineY[8]) / 2.0f) + (this.leftTextSize / 2), leftTextPaint);
                                }
                            } else {
                                // Index C first low turns a 0.0f threshold into "-", the same as
                                // the other zero-checked rows.
                                if (this.contentData.leftIndexCFirstLow[0] != 0.0f) {
                                    str = "" + this.contentData.leftIndexCFirstLow[0];
                                }
                                canvas.drawText(str, this.horizontalLineX[0], ((this.horizontalLineY[8] + this.horizontalLineY[9]) / 2.0f) + (this.leftTextSize / 2), leftTextPaint);
                            }
                        }
                    } else if (this.period == PERIOD[1]) {
                        if (functionId.equals(FUNCTION_ID[1])) {
                            if (this.contentData.isStock) {
                                canvas.drawText("" + this.contentData.leftBFirstLow[1], this.horizontalLineX[0], ((this.horizontalLineY[8] + this.horizontalLineY[9]) / 2.0f) + (this.leftTextSize / 2), leftTextPaint);
                            } else {
                                canvas.drawText("" + ((long) this.contentData.leftIndexBFirstLow[1]), this.horizontalLineX[0], ((this.horizontalLineY[8] + this.horizontalLineY[9]) / 2.0f) + (this.leftTextSize / 2), leftTextPaint);
                            }
                        } else if (functionId.equals(FUNCTION_ID[2])) {
                            if (this.contentData.isStock) {
                                if (fullScreen) {
                                    if (this.contentData.leftCFirstLow[1] != 0.0f) {
                                        str = "" + this.contentData.leftCFirstLow[1];
                                    }
                                    canvas.drawText(str, this.horizontalLineX[0], ((this.horizontalLineY[8] + this.horizontalLineY[9]) / 2.0f) + (this.leftTextSize / 2), leftTextPaint);
                                } else {
                                    canvas.drawText(RIGHT_PERCENT[4], this.horizontalLineX[0], ((this.horizontalLineY[9] + this.horizontalLineY[8]) / 2.0f) + (this.leftTextSize / 2), leftTextPaint);
                                }
                            } else {
                                if (this.contentData.leftIndexCFirstLow[1] != 0.0f) {
                                    str = "" + this.contentData.leftIndexCFirstLow[1];
                                }
                                canvas.drawText(str, this.horizontalLineX[0], ((this.horizontalLineY[8] + this.horizontalLineY[9]) / 2.0f) + (this.leftTextSize / 2), leftTextPaint);
                            }
                        }
                    } else if (this.period == PERIOD[2]) {
                        if (functionId.equals(FUNCTION_ID[1])) {
                            if (this.contentData.isStock) {
                                canvas.drawText("" + this.contentData.leftBFirstLow[2], this.horizontalLineX[0], ((this.horizontalLineY[8] + this.horizontalLineY[9]) / 2.0f) + (this.leftTextSize / 2), leftTextPaint);
                            } else {
                                canvas.drawText("" + ((long) this.contentData.leftIndexBFirstLow[2]), this.horizontalLineX[0], ((this.horizontalLineY[8] + this.horizontalLineY[9]) / 2.0f) + (this.leftTextSize / 2), leftTextPaint);
                            }
                        } else if (functionId.equals(FUNCTION_ID[2])) {
                            if (this.contentData.isStock) {
                                if (fullScreen) {
                                    if (this.contentData.leftCFirstLow[2] != 0.0f) {
                                        str = "" + this.contentData.leftCFirstLow[2];
                                    }
                                    canvas.drawText(str, this.horizontalLineX[0], ((this.horizontalLineY[8] + this.horizontalLineY[9]) / 2.0f) + (this.leftTextSize / 2), leftTextPaint);
                                } else {
                                    canvas.drawText(RIGHT_PERCENT[4], this.horizontalLineX[0], ((this.horizontalLineY[9] + this.horizontalLineY[8]) / 2.0f) + (this.leftTextSize / 2), leftTextPaint);
                                }
                            } else {
                                if (this.contentData.leftIndexCFirstLow[2] != 0.0f) {
                                    str = "" + this.contentData.leftIndexCFirstLow[2];
                                }
                                canvas.drawText(str, this.horizontalLineX[0], ((this.horizontalLineY[8] + this.horizontalLineY[9]) / 2.0f) + (this.leftTextSize / 2), leftTextPaint);
                            }
                        }
                    } else if (functionId.equals(FUNCTION_ID[1])) {
                        if (this.contentData.isStock) {
                            canvas.drawText("" + this.contentData.leftBFirstLow[3], this.horizontalLineX[0], ((this.horizontalLineY[8] + this.horizontalLineY[9]) / 2.0f) + (this.leftTextSize / 2), leftTextPaint);
                        } else {
                            canvas.drawText("" + ((long) this.contentData.leftIndexBFirstLow[3]), this.horizontalLineX[0], ((this.horizontalLineY[8] + this.horizontalLineY[9]) / 2.0f) + (this.leftTextSize / 2), leftTextPaint);
                        }
                    } else if (functionId.equals(FUNCTION_ID[2])) {
                        if (this.contentData.isStock) {
                            if (fullScreen) {
                                if (this.contentData.leftCFirstLow[3] != 0.0f) {
                                    str = "" + this.contentData.leftCFirstLow[3];
                                }
                                canvas.drawText(str, this.horizontalLineX[0], ((this.horizontalLineY[8] + this.horizontalLineY[9]) / 2.0f) + (this.leftTextSize / 2), leftTextPaint);
                            } else {
                                canvas.drawText(RIGHT_PERCENT[4], this.horizontalLineX[0], ((this.horizontalLineY[9] + this.horizontalLineY[8]) / 2.0f) + (this.leftTextSize / 2), leftTextPaint);
                            }
                        } else {
                            if (this.contentData.leftIndexCFirstLow[3] != 0.0f) {
                                str = "" + this.contentData.leftIndexCFirstLow[3];
                            }
                            canvas.drawText(str, this.horizontalLineX[0], ((this.horizontalLineY[8] + this.horizontalLineY[9]) / 2.0f) + (this.leftTextSize / 2), leftTextPaint);
                        }
                    }
                } else {
                    canvas.drawText("-", this.horizontalLineX[0], ((this.horizontalLineY[8] + this.horizontalLineY[9]) / 2.0f) + (this.leftTextSize / 2), leftTextPaint);
                }
            } else if (this.contentData != null && this.leftSubText != null) {
                if (this.contentData.isStock) {
                    if (fullScreen) {
                        // In full screen the stock sub text is drawn without a color call for the
                        // row.
                        canvas.drawText(this.leftSubText, this.horizontalLineX[0], ((this.horizontalLineY[9] + this.horizontalLineY[10]) / 2.0f) + (this.leftTextSize / 2), leftTextPaint);
                    } else {
                        setLeftTextPaintColor(functionId, i, leftTextPaint);
                        canvas.drawText(this.leftSubText, this.horizontalLineX[0], ((this.horizontalLineY[9] + this.horizontalLineY[10]) / 2.0f) + (this.leftTextSize / 2), leftTextPaint);
                    }
                } else {
                    // Index data draws the sub text without a color call in both screen modes.
                    canvas.drawText(this.leftSubText, this.horizontalLineX[0], ((this.horizontalLineY[9] + this.horizontalLineY[10]) / 2.0f) + (this.leftTextSize / 2), leftTextPaint);
                }
            } else {
                canvas.drawText("-", this.horizontalLineX[0], ((this.horizontalLineY[9] + this.horizontalLineY[10]) / 2.0f) + (this.leftTextSize / 2), leftTextPaint);
            }
        }
    }

    /**
     * Draws the second polyline and a dot at each of its points. Stock data is mapped by the
     * RIGHT_PERCENT helper, and index data by the left-side index C thresholds for the current
     * period slot.
     */
    @Override
    public void onDrawOtherBrokenLine(Canvas canvas) {
        // Nothing is drawn while contentData is null. item must also hold at least
        // verticalDivideNum+1 entries, because the loop starts at that index and List.get throws
        // when an entry is missing.
        if (this.contentData != null) {
            if (this.contentData.isStock) {
                Path path = new Path();
                // The loop body runs verticalDivideNum+1 times. i and column always add up to
                // verticalDivideNum, so both loop conditions turn false on the same pass. Example:
                // verticalDivideNum 4 reads items 4, 3, 2, 1 and 0 into columns 0 to 4, and a
                // negative verticalDivideNum runs no pass.
                int i = this.verticalDivideNum;
                int column = 0;
                ArrayList<Float> arrayX = new ArrayList<>();
                ArrayList<Float> arrayY = new ArrayList<>();
                // Items are read in reverse (i falls from verticalDivideNum to 0) while
                // column rises. This needs verticalLineX to hold at least verticalDivideNum+2
                // entries, because column+1 is read.
                while (column < this.verticalDivideNum + 1 && i >= 0) {
                    // value restarts at 0.0f for every column, so a failed parse never carries
                    // over the previous column's number.
                    float value = 0.0f;
                    if (this.contentData.isStock) {
                        // Commas are stripped and whitespace trimmed before parsing, so " 1,234.5
                        // " becomes 1234.5. Anything Float.parseFloat rejects leaves value at
                        // 0.0f, which is then mapped like a real 0. The field must be non-null,
                        // because trim runs outside the try.
                        StringBuilder sb = new StringBuilder(this.contentData.item.get(i).l.trim().replaceAll(",", ""));
                        try {
                            value = Float.parseFloat(sb.toString());
                        } catch (Exception e) {
                        }
                    } else {
                        StringBuilder sb2 = new StringBuilder(this.contentData.item.get(i).h.trim().replaceAll(",", ""));
                        try {
                            value = Float.parseFloat(sb2.toString());
                        } catch (Exception e2) {
                        }
                    }
                    // The point sits in the middle of the column's two grid lines. With
                    // verticalLineX[0]=40 and verticalLineX[1]=70, column 0 plots at x = 55.
                    float currentX = (this.verticalLineX[column] + this.verticalLineX[column + 1]) / 2.0f;
                    // The period picks the slot passed as the first argument, 0 to 2 for
                    // PERIOD[0..2] and 3 for anything else, matching the label methods.
                    if (this.period == PERIOD[0]) {
                        onDrawCOtherBrokenLine(0, column, arrayX, arrayY, value, currentX, path);
                    } else if (this.period == PERIOD[1]) {
                        onDrawCOtherBrokenLine(1, column, arrayX, arrayY, value, currentX, path);
                    } else if (this.period == PERIOD[2]) {
                        onDrawCOtherBrokenLine(2, column, arrayX, arrayY, value, currentX, path);
                    } else {
                        onDrawCOtherBrokenLine(3, column, arrayX, arrayY, value, currentX, path);
                    }
                    i--;
                    column++;
                }
                // The points become one open path. The first pair starts it with moveTo and each
                // later pair extends it with lineTo, in column order, so the line runs from column
                // 0 onward. Empty lists leave the path empty.
                int size = arrayX.size();
                for (int j = 0; j < size; j++) {
                    if (j == 0) {
                        path.moveTo(arrayX.get(j).floatValue(), arrayY.get(j).floatValue());
                    } else {
                        path.lineTo(arrayX.get(j).floatValue(), arrayY.get(j).floatValue());
                    }
                }
                // The line is drawn first and the dots afterwards, so the dots paint over the line
                // where they meet. With a single point the path has no segment, but drawPoint
                // still marks that point.
                canvas.drawPath(path, twoOtherLinePaint);
                for (int j = 0; j < size; j++) {
                    canvas.drawPoint(arrayX.get(j).floatValue(), arrayY.get(j).floatValue(), twoOtherPointPaint);
                }
            } else {
                // Index branch: the value comes from the item field named i, and each column is
                // mapped with the left index C thresholds of the period slot.
                Path path = new Path();
                int i = this.verticalDivideNum;
                int column = 0;
                ArrayList<Float> arrayX = new ArrayList<>();
                ArrayList<Float> arrayY = new ArrayList<>();
                while (column < this.verticalDivideNum + 1 && i >= 0) {
                    float value = 0.0f;
                    // Same trimming, comma stripping and 0.0f fallback as the stock branch.
                    StringBuilder sb = new StringBuilder(this.contentData.item.get(i).i.trim().replaceAll(",", ""));
                    try {
                        value = Float.parseFloat(sb.toString());
                    } catch (Exception e) {
                    }
                    StringBuilder sb2 = new StringBuilder(this.contentData.item.get(i).j.trim().replaceAll(",", ""));
                    try {
                        Float.parseFloat(sb2.toString());
                    } catch (Exception e2) {
                    }
                    float currentX = (this.verticalLineX[column] + this.verticalLineX[column + 1]) / 2.0f;
                    if (this.period == PERIOD[0]) {
                        // Passing false selects the left-side index arrays, the same set the left
                        // labels print for the C function, so this line and those labels share one
                        // scale.
                        onDrawIndexCOtherBrokenLine(0, column, arrayX, arrayY, value, false, currentX, path);
                    } else if (this.period == PERIOD[1]) {
                        onDrawIndexCOtherBrokenLine(1, column, arrayX, arrayY, value, false, currentX, path);
                    } else if (this.period == PERIOD[2]) {
                        onDrawIndexCOtherBrokenLine(2, column, arrayX, arrayY, value, false, currentX, path);
                    } else {
                        onDrawIndexCOtherBrokenLine(3, column, arrayX, arrayY, value, false, currentX, path);
                    }
                    i--;
                    column++;
                }
                // Path building and drawing repeat the stock branch with the same two paints, so
                // both data kinds draw with one line style.
                int size = arrayX.size();
                for (int j = 0; j < size; j++) {
                    if (j == 0) {
                        path.moveTo(arrayX.get(j).floatValue(), arrayY.get(j).floatValue());
                    } else {
                        path.lineTo(arrayX.get(j).floatValue(), arrayY.get(j).floatValue());
                    }
                }
                canvas.drawPath(path, twoOtherLinePaint);
                for (int j = 0; j < size; j++) {
                    canvas.drawPoint(arrayX.get(j).floatValue(), arrayY.get(j).floatValue(), twoOtherPointPaint);
                }
            }
        }
    }

    /**
     * Collects the price point of each column and passes the path and coordinate lists to
     * drawPriceLine. Stock data goes through collectPricePoints, and only outside full screen;
     * index data is mapped with the right-side index C thresholds in both modes.
     */
    @Override
    public void onDrawPrice(Canvas canvas) {
        // Without contentData neither the loop nor drawPriceLine runs.
        if (this.contentData != null) {
            Path path = new Path();
            ArrayList<Float> arrayX = new ArrayList<>();
            ArrayList<Float> arrayY = new ArrayList<>();
            // Same reversed walk as the other line: item verticalDivideNum goes to column 0 and
            // item 0 to the last column.
            int i = this.verticalDivideNum;
            int column = 0;
            while (column < this.verticalDivideNum + 1 && i >= 0) {
                // price restarts at 0.0f for each column, so an unparsable field plots as 0
                // instead of repeating the last value.
                float price = 0.0f;
                if (this.contentData.isStock) {
                    // Stock price comes from the item field named f and index price from the one
                    // named j. Both are trimmed and comma-stripped before parsing.
                    StringBuilder sb = new StringBuilder(this.contentData.item.get(i).f.trim().replaceAll(",", ""));
                    try {
                        price = Float.parseFloat(sb.toString());
                    } catch (Exception e) {
                    }
                } else {
                    StringBuilder sb2 = new StringBuilder(this.contentData.item.get(i).j.trim().replaceAll(",", ""));
                    try {
                        price = Float.parseFloat(sb2.toString());
                    } catch (Exception e2) {
                    }
                }
                // x is the midpoint between verticalLineX[column] and verticalLineX[column+1].
                float currentX = (this.verticalLineX[column] + this.verticalLineX[column + 1]) / 2.0f;
                // In full screen, stock columns add nothing, so for stock data the lists reach
                // drawPriceLine empty; index data does not check fullScreen here.
                if (this.period == PERIOD[0]) {
                    if (this.contentData.isStock) {
                        if (!fullScreen) {
                            // collectPricePoints takes the same slot, column, value, lists, x and
                            // path that the mapping helpers take, in a different argument order.
                            collectPricePoints(0, column, price, arrayX, arrayY, currentX, path);
                        }
                    } else {
                        // true selects the right-side index arrays, the ones the right labels
                        // print for the C function.
                        onDrawIndexCOtherBrokenLine(0, column, arrayX, arrayY, price, true, currentX, path);
                    }
                } else if (this.period == PERIOD[1]) {
                    if (this.contentData.isStock) {
                        if (!fullScreen) {
                            collectPricePoints(1, column, price, arrayX, arrayY, currentX, path);
                        }
                    } else {
                        onDrawIndexCOtherBrokenLine(1, column, arrayX, arrayY, price, true, currentX, path);
                    }
                } else if (this.period == PERIOD[2]) {
                    if (this.contentData.isStock) {
                        if (!fullScreen) {
                            collectPricePoints(2, column, price, arrayX, arrayY, currentX, path);
                        }
                    } else {
                        onDrawIndexCOtherBrokenLine(2, column, arrayX, arrayY, price, true, currentX, path);
                    }
                } else if (this.contentData.isStock) {
                    // Slot 3 covers any period outside the first three, with the same fullScreen
                    // rule for stock data.
                    if (!fullScreen) {
                        collectPricePoints(3, column, price, arrayX, arrayY, currentX, path);
                    }
                } else {
                    onDrawIndexCOtherBrokenLine(3, column, arrayX, arrayY, price, true, currentX, path);
                }
                // Both counters change by one per pass, so the item index and the column always
                // add up to verticalDivideNum.
                i--;
                column++;
            }
            // Called once after the loop, also when no point was collected, for example for stock
            // data in full screen.
            drawPriceLine(canvas, path, arrayX, arrayY);
        }
    }

    /**
     * Draws the seven right-axis labels at the same row anchors as the left side, with x at
     * horizontalLineX[0] + width - rightAreaWidth. Example: horizontalLineX[0]=10, width 400 and
     * rightAreaWidth 60 put every label at x = 350. The vertical placement also uses leftTextSize,
     * so left and right labels share baselines.
     */
    @Override
    public void onDrawRightHorizentalText(Canvas canvas) {
        for (int i = 0; i < 7; i++) {
            // Unlike the left side, the row's color is set on every pass right after the reset and
            // before any content check, so the "-" and "0" placeholders are colored too.
            resetRightTextPaint();
            setRightTextPaintColor(functionId, i, rightTextPaint);
            if (i == 0) {
                // Without rightText the header shows "-". Otherwise the color is set a second time
                // with the same arguments before drawing.
                if (rightText == null) {
                    canvas.drawText("-", (this.horizontalLineX[0] + width) - rightAreaWidth, ((this.horizontalLineY[0] + this.horizontalLineY[1]) / 2.0f) + (this.leftTextSize / 2), rightTextPaint);
                } else {
                    setRightTextPaintColor(functionId, i, rightTextPaint);
                    canvas.drawText(rightText, (this.horizontalLineX[0] + width) - rightAreaWidth, ((this.horizontalLineY[0] + this.horizontalLineY[1]) / 2.0f) + (this.leftTextSize / 2), rightTextPaint);
                }
            } else if (i == 1) {
                // Rows 1 to 5 use the same period slots and functionId choice as the left side,
                // and when contentData is present any other functionId leaves the row blank.
                if (this.contentData != null) {
                    if (this.period == PERIOD[0]) {
                        if (functionId.equals(FUNCTION_ID[1])) {
                            if (this.contentData.isStock) {
                                // Both stock and index B values print as plain floats here,
                                // without the long cast the left side applies to index B, so
                                // 1234.5f shows as "1234.5" on the right but "1234" on the left.
                                canvas.drawText("" + this.contentData.rightBFirstHigh[0], (this.horizontalLineX[0] + width) - rightAreaWidth, ((this.horizontalLineY[1] + this.horizontalLineY[2]) / 2.0f) + (this.leftTextSize / 2), rightTextPaint);
                            } else {
                                canvas.drawText("" + this.contentData.rightIndexBFirstHigh[0], (this.horizontalLineX[0] + width) - rightAreaWidth, ((this.horizontalLineY[1] + this.horizontalLineY[2]) / 2.0f) + (this.leftTextSize / 2), rightTextPaint);
                            }
                        } else if (functionId.equals(FUNCTION_ID[2])) {
                            // Stock C labels reverse the left side's modes. Full screen prints the
                            // RIGHT_PERCENT string, and the normal view prints the threshold
                            // formatted by AfterMarketUtility.formatPrice.
                            if (this.contentData.isStock) {
                                if (fullScreen) {
                                    canvas.drawText(RIGHT_PERCENT[0], (this.horizontalLineX[0] + width) - rightAreaWidth, ((this.horizontalLineY[1] + this.horizontalLineY[2]) / 2.0f) + (this.leftTextSize / 2), rightTextPaint);
                                } else {
                                    // formatPrice is used only for stock C values in the normal
                                    // view; every other numeric label on this side uses plain
                                    // float-to-string conversion.
                                    canvas.drawText(AfterMarketUtility.formatPrice(this.activity, this.contentData.rightFirstHigh[0]), (this.horizontalLineX[0] + width) - rightAreaWidth, ((this.horizontalLineY[1] + this.horizontalLineY[2]) / 2.0f) + (this.leftTextSize / 2), rightTextPaint);
                                }
                            } else {
                                // Index C values print as raw floats with no zero check, so a
                                // threshold of 0 shows as "0.0" instead of "-".
                                canvas.drawText("" + this.contentData.rightIndexCFirstHigh[0], (this.horizontalLineX[0] + width) - rightAreaWidth, ((this.horizontalLineY[1] + this.horizontalLineY[2]) / 2.0f) + (this.leftTextSize / 2), rightTextPaint);
                            }
                        }
                    } else if (this.period == PERIOD[1]) {
                        if (functionId.equals(FUNCTION_ID[1])) {
                            if (this.contentData.isStock) {
                                canvas.drawText("" + this.contentData.rightBFirstHigh[1], (this.horizontalLineX[0] + width) - rightAreaWidth, ((this.horizontalLineY[1] + this.horizontalLineY[2]) / 2.0f) + (this.leftTextSize / 2), rightTextPaint);
                            } else {
                                canvas.drawText("" + this.contentData.rightIndexBFirstHigh[1], (this.horizontalLineX[0] + width) - rightAreaWidth, ((this.horizontalLineY[1] + this.horizontalLineY[2]) / 2.0f) + (this.leftTextSize / 2), rightTextPaint);
                            }
                        } else if (functionId.equals(FUNCTION_ID[2])) {
                            if (this.contentData.isStock) {
                                if (fullScreen) {
                                    canvas.drawText(RIGHT_PERCENT[0], (this.horizontalLineX[0] + width) - rightAreaWidth, ((this.horizontalLineY[1] + this.horizontalLineY[2]) / 2.0f) + (this.leftTextSize / 2), rightTextPaint);
                                } else {
                                    canvas.drawText(AfterMarketUtility.formatPrice(this.activity, this.contentData.rightFirstHigh[1]), (this.horizontalLineX[0] + width) - rightAreaWidth, ((this.horizontalLineY[1] + this.horizontalLineY[2]) / 2.0f) + (this.leftTextSize / 2), rightTextPaint);
                                }
                            } else {
                                canvas.drawText("" + this.contentData.rightIndexCFirstHigh[1], (this.horizontalLineX[0] + width) - rightAreaWidth, ((this.horizontalLineY[1] + this.horizontalLineY[2]) / 2.0f) + (this.leftTextSize / 2), rightTextPaint);
                            }
                        }
                    } else if (this.period == PERIOD[2]) {
                        if (functionId.equals(FUNCTION_ID[1])) {
                            if (this.contentData.isStock) {
                                canvas.drawText("" + this.contentData.rightBFirstHigh[2], (this.horizontalLineX[0] + width) - rightAreaWidth, ((this.horizontalLineY[1] + this.horizontalLineY[2]) / 2.0f) + (this.leftTextSize / 2), rightTextPaint);
                            } else {
                                canvas.drawText("" + this.contentData.rightIndexBFirstHigh[2], (this.horizontalLineX[0] + width) - rightAreaWidth, ((this.horizontalLineY[1] + this.horizontalLineY[2]) / 2.0f) + (this.leftTextSize / 2), rightTextPaint);
                            }
                        } else if (functionId.equals(FUNCTION_ID[2])) {
                            if (this.contentData.isStock) {
                                if (fullScreen) {
                                    canvas.drawText(RIGHT_PERCENT[0], (this.horizontalLineX[0] + width) - rightAreaWidth, ((this.horizontalLineY[1] + this.horizontalLineY[2]) / 2.0f) + (this.leftTextSize / 2), rightTextPaint);
                                } else {
                                    canvas.drawText(AfterMarketUtility.formatPrice(this.activity, this.contentData.rightFirstHigh[2]), (this.horizontalLineX[0] + width) - rightAreaWidth, ((this.horizontalLineY[1] + this.horizontalLineY[2]) / 2.0f) + (this.leftTextSize / 2), rightTextPaint);
                                }
                            } else {
                                canvas.drawText("" + this.contentData.rightIndexCFirstHigh[2], (this.horizontalLineX[0] + width) - rightAreaWidth, ((this.horizontalLineY[1] + this.horizontalLineY[2]) / 2.0f) + (this.leftTextSize / 2), rightTextPaint);
                            }
                        }
                    } else if (functionId.equals(FUNCTION_ID[1])) {
                        // Slot 3 is folded into the else-if chain here, so it serves every period
                        // outside PERIOD[0..2].
                        if (this.contentData.isStock) {
                            canvas.drawText("" + this.contentData.rightBFirstHigh[3], (this.horizontalLineX[0] + width) - rightAreaWidth, ((this.horizontalLineY[1] + this.horizontalLineY[2]) / 2.0f) + (this.leftTextSize / 2), rightTextPaint);
                        } else {
                            canvas.drawText("" + this.contentData.rightIndexBFirstHigh[3], (this.horizontalLineX[0] + width) - rightAreaWidth, ((this.horizontalLineY[1] + this.horizontalLineY[2]) / 2.0f) + (this.leftTextSize / 2), rightTextPaint);
                        }
                    } else if (functionId.equals(FUNCTION_ID[2])) {
                        if (this.contentData.isStock) {
                            if (fullScreen) {
                                canvas.drawText(RIGHT_PERCENT[0], (this.horizontalLineX[0] + width) - rightAreaWidth, ((this.horizontalLineY[1] + this.horizontalLineY[2]) / 2.0f) + (this.leftTextSize / 2), rightTextPaint);
                            } else {
                                canvas.drawText(AfterMarketUtility.formatPrice(this.activity, this.contentData.rightFirstHigh[3]), (this.horizontalLineX[0] + width) - rightAreaWidth, ((this.horizontalLineY[1] + this.horizontalLineY[2]) / 2.0f) + (this.leftTextSize / 2), rightTextPaint);
                            }
                        } else {
                            canvas.drawText("" + this.contentData.rightIndexCFirstHigh[3], (this.horizontalLineX[0] + width) - rightAreaWidth, ((this.horizontalLineY[1] + this.horizontalLineY[2]) / 2.0f) + (this.leftTextSize / 2), rightTextPaint);
                        }
                    }
                } else {
                    // No data: "-", already colored by the call at the top of the pass.
                    canvas.drawText("-", (this.horizontalLineX[0] + width) - rightAreaWidth, ((this.horizontalLineY[1] + this.horizontalLineY[2]) / 2.0f) + (this.leftTextSize / 2), rightTextPaint);
                }
            } else if (i == 2) {
                if (this.contentData != null) {
                    if (this.period == PERIOD[0]) {
                        if (functionId.equals(FUNCTION_ID[1])) {
                            if (this.contentData.isStock) {
                                // Second-high row on Y[3]. B values print as floats for both data
                                // kinds.
                                canvas.drawText("" + this.contentData.rightBSecondHigh[0], (this.horizontalLineX[0] + width) - rightAreaWidth, this.horizontalLineY[3] + (this.leftTextSize / 2), rightTextPaint);
                            } else {
                                canvas.drawText("" + this.contentData.rightIndexBSecondHigh[0], (this.horizontalLineX[0] + width) - rightAreaWidth, this.horizontalLineY[3] + (this.leftTextSize / 2), rightTextPaint);
                            }
                        } else if (functionId.equals(FUNCTION_ID[2])) {
                            if (this.contentData.isStock) {
                                if (fullScreen) {
                                    // The second-high percent label is centered on Y[3] here, as
                                    // on the left side.
                                    canvas.drawText(RIGHT_PERCENT[1], (this.horizontalLineX[0] + width) - rightAreaWidth, this.horizontalLineY[3] + (this.leftTextSize / 2), rightTextPaint);
                                } else {
                                    canvas.drawText(AfterMarketUtility.formatPrice(this.activity, this.contentData.rightSecondHigh[0]), (this.horizontalLineX[0] + width) - rightAreaWidth, this.horizontalLineY[3] + (this.leftTextSize / 2), rightTextPaint);
                                }
                            } else {
                                canvas.drawText("" + this.contentData.rightIndexCSecondHigh[0], (this.horizontalLineX[0] + width) - rightAreaWidth, this.horizontalLineY[3] + (this.leftTextSize / 2), rightTextPaint);
                            }
                        }
                    } else if (this.period == PERIOD[1]) {
                        if (functionId.equals(FUNCTION_ID[1])) {
                            if (this.contentData.isStock) {
                                canvas.drawText("" + this.contentData.rightBSecondHigh[1], (this.horizontalLineX[0] + width) - rightAreaWidth, this.horizontalLineY[3] + (this.leftTextSize / 2), rightTextPaint);
                            } else {
                                canvas.drawText("" + this.contentData.rightIndexBSecondHigh[1], (this.horizontalLineX[0] + width) - rightAreaWidth, this.horizontalLineY[3] + (this.leftTextSize / 2), rightTextPaint);
                            }
                        } else if (functionId.equals(FUNCTION_ID[2])) {
                            if (this.contentData.isStock) {
                                if (fullScreen) {
                                    canvas.drawText(RIGHT_PERCENT[1], (this.horizontalLineX[0] + width) - rightAreaWidth, this.horizontalLineY[3] + (this.leftTextSize / 2), rightTextPaint);
                                } else {
                                    canvas.drawText(AfterMarketUtility.formatPrice(this.activity, this.contentData.rightSecondHigh[1]), (this.horizontalLineX[0] + width) - rightAreaWidth, this.horizontalLineY[3] + (this.leftTextSize / 2), rightTextPaint);
                                }
                            } else {
                                canvas.drawText("" + this.contentData.rightIndexCSecondHigh[1], (this.horizontalLineX[0] + width) - rightAreaWidth, this.horizontalLineY[3] + (this.leftTextSize / 2), rightTextPaint);
                            }
                        }
                    } else if (this.period == PERIOD[2]) {
                        if (functionId.equals(FUNCTION_ID[1])) {
                            if (this.contentData.isStock) {
                                canvas.drawText("" + this.contentData.rightBSecondHigh[2], (this.horizontalLineX[0] + width) - rightAreaWidth, this.horizontalLineY[3] + (this.leftTextSize / 2), rightTextPaint);
                            } else {
                                canvas.drawText("" + this.contentData.rightIndexBSecondHigh[2], (this.horizontalLineX[0] + width) - rightAreaWidth, this.horizontalLineY[3] + (this.leftTextSize / 2), rightTextPaint);
                            }
                        } else if (functionId.equals(FUNCTION_ID[2])) {
                            if (this.contentData.isStock) {
                                if (fullScreen) {
                                    canvas.drawText(RIGHT_PERCENT[1], (this.horizontalLineX[0] + width) - rightAreaWidth, this.horizontalLineY[3] + (this.leftTextSize / 2), rightTextPaint);
                                } else {
                                    canvas.drawText(AfterMarketUtility.formatPrice(this.activity, this.contentData.rightSecondHigh[2]), (this.horizontalLineX[0] + width) - rightAreaWidth, this.horizontalLineY[3] + (this.leftTextSize / 2), rightTextPaint);
                                }
                            } else {
                                canvas.drawText("" + this.contentData.rightIndexCSecondHigh[2], (this.horizontalLineX[0] + width) - rightAreaWidth, this.horizontalLineY[3] + (this.leftTextSize / 2), rightTextPaint);
                            }
                        }
                    } else {
                        // Slot 3 for this row sits in a plain else block, matching the left side's
                        // second-high row.
                        if (functionId.equals(FUNCTION_ID[1])) {
                            if (this.contentData.isStock) {
                                canvas.drawText("" + this.contentData.rightBSecondHigh[3], (this.horizontalLineX[0] + width) - rightAreaWidth, this.horizontalLineY[3] + (this.leftTextSize / 2), rightTextPaint);
                            } else {
                                canvas.drawText("" + this.contentData.rightIndexBSecondHigh[3], (this.horizontalLineX[0] + width) - rightAreaWidth, this.horizontalLineY[3] + (this.leftTextSize / 2), rightTextPaint);
                            }
                        } else if (functionId.equals(FUNCTION_ID[2])) {
                            if (this.contentData.isStock) {
                                if (fullScreen) {
                                    canvas.drawText(RIGHT_PERCENT[1], (this.horizontalLineX[0] + width) - rightAreaWidth, this.horizontalLineY[3] + (this.leftTextSize / 2), rightTextPaint);
                                } else {
                                    canvas.drawText(AfterMarketUtility.formatPrice(this.activity, this.contentData.rightSecondHigh[3]), (this.horizontalLineX[0] + width) - rightAreaWidth, this.horizontalLineY[3] + (this.leftTextSize / 2), rightTextPaint);
                                }
                            } else {
                                canvas.drawText("" + this.contentData.rightIndexCSecondHigh[3], (this.horizontalLineX[0] + width) - rightAreaWidth, this.horizontalLineY[3] + (this.leftTextSize / 2), rightTextPaint);
                            }
                        }
                    }
                } else {
                    canvas.drawText("-", (this.horizontalLineX[0] + width) - rightAreaWidth, this.horizontalLineY[3] + (this.leftTextSize / 2), rightTextPaint);
                }
            } else if (i == 3) {
                if (this.contentData != null) {
                    if (this.period == PERIOD[0]) {
                        if (functionId.equals(FUNCTION_ID[1])) {
                            if (this.contentData.isStock) {
                                // Center row on Y[5], with the same slot and function choices as
                                // the rows above.
                                canvas.drawText("" + this.contentData.rightBCenter[0], (this.horizontalLineX[0] + width) - rightAreaWidth, this.horizontalLineY[5] + (this.leftTextSize / 2), rightTextPaint);
                            } else {
                                canvas.drawText("" + this.contentData.rightIndexBCenter[0], (this.horizontalLineX[0] + width) - rightAreaWidth, this.horizontalLineY[5] + (this.leftTextSize / 2), rightTextPaint);
                            }
                        } else if (functionId.equals(FUNCTION_ID[2])) {
                            if (this.contentData.isStock) {
                                if (fullScreen) {
                                    canvas.drawText(RIGHT_PERCENT[2], (this.horizontalLineX[0] + width) - rightAreaWidth, this.horizontalLineY[5] + (this.leftTextSize / 2), rightTextPaint);
                                } else {
                                    // In the normal view the stock center is formatted by
                                    // AfterMarketUtility.formatPrice, while full screen shows
                                    // RIGHT_PERCENT[2], the entry the stock line mapping places on
                                    // Y[5].
                                    canvas.drawText(AfterMarketUtility.formatPrice(this.activity, this.contentData.rightCenter[0]), (this.horizontalLineX[0] + width) - rightAreaWidth, this.horizontalLineY[5] + (this.leftTextSize / 2), rightTextPaint);
                                }
                            } else {
                                canvas.drawText("" + this.contentData.rightIndexCCenter[0], (this.horizontalLineX[0] + width) - rightAreaWidth, this.horizontalLineY[5] + (this.leftTextSize / 2), rightTextPaint);
                            }
                        }
                    } else if (this.period == PERIOD[1]) {
                        if (functionId.equals(FUNCTION_ID[1])) {
                            if (this.contentData.isStock) {
                                canvas.drawText("" + this.contentData.rightBCenter[1], (this.horizontalLineX[0] + width) - rightAreaWidth, this.horizontalLineY[5] + (this.leftTextSize / 2), rightTextPaint);
                            } else {
                                canvas.drawText("" + this.contentData.rightIndexBCenter[1], (this.horizontalLineX[0] + width) - rightAreaWidth, this.horizontalLineY[5] + (this.leftTextSize / 2), rightTextPaint);
                            }
                        } else if (functionId.equals(FUNCTION_ID[2])) {
                            if (this.contentData.isStock) {
                                if (fullScreen) {
                                    canvas.drawText(RIGHT_PERCENT[2], (this.horizontalLineX[0] + width) - rightAreaWidth, this.horizontalLineY[5] + (this.leftTextSize / 2), rightTextPaint);
                                } else {
                                    canvas.drawText(AfterMarketUtility.formatPrice(this.activity, this.contentData.rightCenter[1]), (this.horizontalLineX[0] + width) - rightAreaWidth, this.horizontalLineY[5] + (this.leftTextSize / 2), rightTextPaint);
                                }
                            } else {
                                canvas.drawText("" + this.contentData.rightIndexCCenter[1], (this.horizontalLineX[0] + width) - rightAreaWidth, this.horizontalLineY[5] + (this.leftTextSize / 2), rightTextPaint);
                            }
                        }
                    } else if (this.period == PERIOD[2]) {
                        if (functionId.equals(FUNCTION_ID[1])) {
                            if (this.contentData.isStock) {
                                canvas.drawText("" + this.contentData.rightBCenter[2], (this.horizontalLineX[0] + width) - rightAreaWidth, this.horizontalLineY[5] + (this.leftTextSize / 2), rightTextPaint);
                            } else {
                                canvas.drawText("" + this.contentData.rightIndexBCenter[2], (this.horizontalLineX[0] + width) - rightAreaWidth, this.horizontalLineY[5] + (this.leftTextSize / 2), rightTextPaint);
                            }
                        } else if (functionId.equals(FUNCTION_ID[2])) {
                            if (this.contentData.isStock) {
                                if (fullScreen) {
                                    canvas.drawText(RIGHT_PERCENT[2], (this.horizontalLineX[0] + width) - rightAreaWidth, this.horizontalLineY[5] + (this.leftTextSize / 2), rightTextPaint);
                                } else {
                                    canvas.drawText(AfterMarketUtility.formatPrice(this.activity, this.contentData.rightCenter[2]), (this.horizontalLineX[0] + width) - rightAreaWidth, this.horizontalLineY[5] + (this.leftTextSize / 2), rightTextPaint);
                                }
                            } else {
                                canvas.drawText("" + this.contentData.rightIndexCCenter[2], (this.horizontalLineX[0] + width) - rightAreaWidth, this.horizontalLineY[5] + (this.leftTextSize / 2), rightTextPaint);
                            }
                        }
                    } else if (functionId.equals(FUNCTION_ID[1])) {
                        if (this.contentData.isStock) {
                            canvas.drawText("" + this.contentData.rightBCenter[3], (this.horizontalLineX[0] + width) - rightAreaWidth, this.horizontalLineY[5] + (this.leftTextSize / 2), rightTextPaint);
                        } else {
                            canvas.drawText("" + this.contentData.rightIndexBCenter[3], (this.horizontalLineX[0] + width) - rightAreaWidth, this.horizontalLineY[5] + (this.leftTextSize / 2), rightTextPaint);
                        }
                    } else if (functionId.equals(FUNCTION_ID[2])) {
                        if (this.contentData.isStock) {
                            if (fullScreen) {
                                canvas.drawText(RIGHT_PERCENT[2], (this.horizontalLineX[0] + width) - rightAreaWidth, this.horizontalLineY[5] + (this.leftTextSize / 2), rightTextPaint);
                            } else {
                                canvas.drawText(AfterMarketUtility.formatPrice(this.activity, this.contentData.rightCenter[3]), (this.horizontalLineX[0] + width) - rightAreaWidth, this.horizontalLineY[5] + (this.leftTextSize / 2), rightTextPaint);
                            }
                        } else {
                            canvas.drawText("" + this.contentData.rightIndexCCenter[3], (this.horizontalLineX[0] + width) - rightAreaWidth, this.horizontalLineY[5] + (this.leftTextSize / 2), rightTextPaint);
                        }
                    }
                } else {
                    // No data: the center row shows "0", matching the left side.
                    canvas.drawText("0", (this.horizontalLineX[0] + width) - rightAreaWidth, this.horizontalLineY[5] + (this.leftTextSize / 2), rightTextPaint);
                }
            } else if (i == 4) {
                if (this.contentData != null) {
                    if (this.period == PERIOD[0]) {
                        if (functionId.equals(FUNCTION_ID[1])) {
                            if (this.contentData.isStock) {
                                // Second-low row on Y[7]. Stock and index B values both print as
                                // floats, so index values keep their fractions on this side.
                                canvas.drawText("" + this.contentData.rightBSecondLow[0], (this.horizontalLineX[0] + width) - rightAreaWidth, this.horizontalLineY[7] + (this.leftTextSize / 2), rightTextPaint);
                            } else {
                                canvas.drawText("" + this.contentData.rightIndexBSecondLow[0], (this.horizontalLineX[0] + width) - rightAreaWidth, this.horizontalLineY[7] + (this.leftTextSize / 2), rightTextPaint);
                            }
                        } else if (functionId.equals(FUNCTION_ID[2])) {
                            if (this.contentData.isStock) {
                                if (fullScreen) {
                                    // In full screen this row shows RIGHT_PERCENT[3], the same
                                    // entry the stock mapping sends to Y[7] when a value equals
                                    // it.
                                    canvas.drawText(RIGHT_PERCENT[3], (this.horizontalLineX[0] + width) - rightAreaWidth, this.horizontalLineY[7] + (this.leftTextSize / 2), rightTextPaint);
                                } else {
                                    canvas.drawText(AfterMarketUtility.formatPrice(this.activity, this.contentData.rightSecondLow[0]), (this.horizontalLineX[0] + width) - rightAreaWidth, this.horizontalLineY[7] + (this.leftTextSize / 2), rightTextPaint);
                                }
                            } else {
                                canvas.drawText("" + this.contentData.rightIndexCSecondLow[0], (this.horizontalLineX[0] + width) - rightAreaWidth, this.horizontalLineY[7] + (this.leftTextSize / 2), rightTextPaint);
                            }
                        }
                    } else if (this.period == PERIOD[1]) {
                        if (functionId.equals(FUNCTION_ID[1])) {
                            if (this.contentData.isStock) {
                                canvas.drawText("" + this.contentData.rightBSecondLow[1], (this.horizontalLineX[0] + width) - rightAreaWidth, this.horizontalLineY[7] + (this.leftTextSize / 2), rightTextPaint);
                            } else {
                                canvas.drawText("" + this.contentData.rightIndexBSecondLow[1], (this.horizontalLineX[0] + width) - rightAreaWidth, this.horizontalLineY[7] + (this.leftTextSize / 2), rightTextPaint);
                            }
                        } else if (functionId.equals(FUNCTION_ID[2])) {
                            if (this.contentData.isStock) {
                                if (fullScreen) {
                                    canvas.drawText(RIGHT_PERCENT[3], (this.horizontalLineX[0] + width) - rightAreaWidth, this.horizontalLineY[7] + (this.leftTextSize / 2), rightTextPaint);
                                } else {
                                    canvas.drawText(AfterMarketUtility.formatPrice(this.activity, this.contentData.rightSecondLow[1]), (this.horizontalLineX[0] + width) - rightAreaWidth, this.horizontalLineY[7] + (this.leftTextSize / 2), rightTextPaint);
                                }
                            } else {
                                canvas.drawText("" + this.contentData.rightIndexCSecondLow[1], (this.horizontalLineX[0] + width) - rightAreaWidth, this.horizontalLineY[7] + (this.leftTextSize / 2), rightTextPaint);
                            }
                        }
                    } else if (this.period == PERIOD[2]) {
                        if (functionId.equals(FUNCTION_ID[1])) {
                            if (this.contentData.isStock) {
                                canvas.drawText("" + this.contentData.rightBSecondLow[2], (this.horizontalLineX[0] + width) - rightAreaWidth, this.horizontalLineY[7] + (this.leftTextSize / 2), rightTextPaint);
                            } else {
                                canvas.drawText("" + this.contentData.rightIndexBSecondLow[2], (this.horizontalLineX[0] + width) - rightAreaWidth, this.horizontalLineY[7] + (this.leftTextSize / 2), rightTextPaint);
                            }
                        } else if (functionId.equals(FUNCTION_ID[2])) {
                            if (this.contentData.isStock) {
                                if (fullScreen) {
                                    canvas.drawText(RIGHT_PERCENT[3], (this.horizontalLineX[0] + width) - rightAreaWidth, this.horizontalLineY[7] + (this.leftTextSize / 2), rightTextPaint);
                                } else {
                                    canvas.drawText(AfterMarketUtility.formatPrice(this.activity, this.contentData.rightSecondLow[2]), (this.horizontalLineX[0] + width) - rightAreaWidth, this.horizontalLineY[7] + (this.leftTextSize / 2), rightTextPaint);
                                }
                            } else {
                                canvas.drawText("" + this.contentData.rightIndexCSecondLow[2], (this.horizontalLineX[0] + width) - rightAreaWidth, this.horizontalLineY[7] + (this.leftTextSize / 2), rightTextPaint);
                            }
                        }
                    } else if (functionId.equals(FUNCTION_ID[1])) {
                        if (this.contentData.isStock) {
                            canvas.drawText("" + this.contentData.rightBSecondLow[3], (this.horizontalLineX[0] + width) - rightAreaWidth, this.horizontalLineY[7] + (this.leftTextSize / 2), rightTextPaint);
                        } else {
                            canvas.drawText("" + this.contentData.rightIndexBSecondLow[3], (this.horizontalLineX[0] + width) - rightAreaWidth, this.horizontalLineY[7] + (this.leftTextSize / 2), rightTextPaint);
                        }
                    } else if (functionId.equals(FUNCTION_ID[2])) {
                        if (this.contentData.isStock) {
                            if (fullScreen) {
                                canvas.drawText(RIGHT_PERCENT[3], (this.horizontalLineX[0] + width) - rightAreaWidth, this.horizontalLineY[7] + (this.leftTextSize / 2), rightTextPaint);
                            } else {
                                canvas.drawText(AfterMarketUtility.formatPrice(this.activity, this.contentData.rightSecondLow[3]), (this.horizontalLineX[0] + width) - rightAreaWidth, this.horizontalLineY[7] + (this.leftTextSize / 2), rightTextPaint);
                            }
                        } else {
                            canvas.drawText("" + this.contentData.rightIndexCSecondLow[3], (this.horizontalLineX[0] + width) - rightAreaWidth, this.horizontalLineY[7] + (this.leftTextSize / 2), rightTextPaint);
                        }
                    }
                } else {
                    canvas.drawText("-", (this.horizontalLineX[0] + width) - rightAreaWidth, this.horizontalLineY[7] + (this.leftTextSize / 2), rightTextPaint);
                }
            } else if (i == 5) {
                if (this.contentData != null) {
                    if (this.period == PERIOD[0]) {
                        if (functionId.equals(FUNCTION_ID[1])) {
                            if (this.contentData.isStock) {
                                // First-low row, centered between Y[8] and Y[9] like its left
                                // counterpart.
                                canvas.drawText("" + this.contentData.rightBFirstLow[0], (this.horizontalLineX[0] + width) - rightAreaWidth, ((this.horizontalLineY[8] + this.horizontalLineY[9]) / 2.0f) + (this.leftTextSize / 2), rightTextPaint);
                            } else {
                                canvas.drawText("" + this.contentData.rightIndexBFirstLow[0], (this.horizontalLineX[0] + width) - rightAreaWidth, ((this.horizontalLineY[8] + this.horizontalLineY[9]) / 2.0f) + (this.leftTextSize / 2), rightTextPaint);
                            }
                        } else if (functionId.equals(FUNCTION_ID[2])) {
                            if (this.contentData.isStock) {
                                if (fullScreen) {
                                    // RIGHT_PERCENT[4] is the stock first-low threshold that the
                                    // line mapping sends to Y[9], while this label sits at the
                                    // midpoint above that line.
                                    canvas.drawText(RIGHT_PERCENT[4], (this.horizontalLineX[0] + width) - rightAreaWidth, ((this.horizontalLineY[8] + this.horizontalLineY[9]) / 2.0f) + (this.leftTextSize / 2), rightTextPaint);
                                } else {
                                    canvas.drawText(AfterMarketUtility.formatPrice(this.activity, this.contentData.rightFirstLow[0]), (this.horizontalLineX[0] + width) - rightAreaWidth, ((this.horizontalLineY[8] + this.horizontalLineY[9]) / 2.0f) + (this.leftTextSize / 2), rightTextPaint);
                                }
                            } else {
                                canvas.drawText("" + this.contentData.rightIndexCFirstLow[0], (this.horizontalLineX[0] + width) - rightAreaWidth, ((this.horizontalLineY[8] + this.horizontalLineY[9]) / 2.0f) + (this.leftTextSize / 2), rightTextPaint);
                            }
                        }
                    } else if (this.period == PERIOD[1]) {
                        if (functionId.equals(FUNCTION_ID[1])) {
                            if (this.contentData.isStock) {
                                canvas.drawText("" + this.contentData.rightBFirstLow[1], (this.horizontalLineX[0] + width) - rightAreaWidth, ((this.horizontalLineY[8] + this.horizontalLineY[9]) / 2.0f) + (this.leftTextSize / 2), rightTextPaint);
                            } else {
                                canvas.drawText("" + this.contentData.rightIndexBFirstLow[1], (this.horizontalLineX[0] + width) - rightAreaWidth, ((this.horizontalLineY[8] + this.horizontalLineY[9]) / 2.0f) + (this.leftTextSize / 2), rightTextPaint);
                            }
                        } else if (functionId.equals(FUNCTION_ID[2])) {
                            if (this.contentData.isStock) {
                                if (fullScreen) {
                                    canvas.drawText(RIGHT_PERCENT[4], (this.horizontalLineX[0] + width) - rightAreaWidth, ((this.horizontalLineY[8] + this.horizontalLineY[9]) / 2.0f) + (this.leftTextSize / 2), rightTextPaint);
                                } else {
                                    canvas.drawText(AfterMarketUtility.formatPrice(this.activity, this.contentData.rightFirstLow[1]), (this.horizontalLineX[0] + width) - rightAreaWidth, ((this.horizontalLineY[8] + this.horizontalLineY[9]) / 2.0f) + (this.leftTextSize / 2), rightTextPaint);
                                }
                            } else {
                                canvas.drawText("" + this.contentData.rightIndexCFirstLow[1], (this.horizontalLineX[0] + width) - rightAreaWidth, ((this.horizontalLineY[8] + this.horizontalLineY[9]) / 2.0f) + (this.leftTextSize / 2), rightTextPaint);
                            }
                        }
                    } else if (this.period == PERIOD[2]) {
                        if (functionId.equals(FUNCTION_ID[1])) {
                            if (this.contentData.isStock) {
                                canvas.drawText("" + this.contentData.rightBFirstLow[2], (this.horizontalLineX[0] + width) - rightAreaWidth, ((this.horizontalLineY[8] + this.horizontalLineY[9]) / 2.0f) + (this.leftTextSize / 2), rightTextPaint);
                            } else {
                                canvas.drawText("" + this.contentData.rightIndexBFirstLow[2], (this.horizontalLineX[0] + width) - rightAreaWidth, ((this.horizontalLineY[8] + this.horizontalLineY[9]) / 2.0f) + (this.leftTextSize / 2), rightTextPaint);
                            }
                        } else if (functionId.equals(FUNCTION_ID[2])) {
                            if (this.contentData.isStock) {
                                if (fullScreen) {
                                    canvas.drawText(RIGHT_PERCENT[4], (this.horizontalLineX[0] + width) - rightAreaWidth, ((this.horizontalLineY[8] + this.horizontalLineY[9]) / 2.0f) + (this.leftTextSize / 2), rightTextPaint);
                                } else {
                                    canvas.drawText(AfterMarketUtility.formatPrice(this.activity, this.contentData.rightFirstLow[2]), (this.horizontalLineX[0] + width) - rightAreaWidth, ((this.horizontalLineY[8] + this.horizontalLineY[9]) / 2.0f) + (this.leftTextSize / 2), rightTextPaint);
                                }
                            } else {
                                canvas.drawText("" + this.contentData.rightIndexCFirstLow[2], (this.horizontalLineX[0] + width) - rightAreaWidth, ((this.horizontalLineY[8] + this.horizontalLineY[9]) / 2.0f) + (this.leftTextSize / 2), rightTextPaint);
                            }
                        }
                    } else if (functionId.equals(FUNCTION_ID[1])) {
                        if (this.contentData.isStock) {
                            canvas.drawText("" + this.contentData.rightBFirstLow[3], (this.horizontalLineX[0] + width) - rightAreaWidth, ((this.horizontalLineY[8] + this.horizontalLineY[9]) / 2.0f) + (this.leftTextSize / 2), rightTextPaint);
                        } else {
                            canvas.drawText("" + this.contentData.rightIndexBFirstLow[3], (this.horizontalLineX[0] + width) - rightAreaWidth, ((this.horizontalLineY[8] + this.horizontalLineY[9]) / 2.0f) + (this.leftTextSize / 2), rightTextPaint);
                        }
                    } else if (functionId.equals(FUNCTION_ID[2])) {
                        if (this.contentData.isStock) {
                            if (fullScreen) {
                                canvas.drawText(RIGHT_PERCENT[4], (this.horizontalLineX[0] + width) - rightAreaWidth, ((this.horizontalLineY[8] + this.horizontalLineY[9]) / 2.0f) + (this.leftTextSize / 2), rightTextPaint);
                            } else {
                                canvas.drawText(AfterMarketUtility.formatPrice(this.activity, this.contentData.rightFirstLow[3]), (this.horizontalLineX[0] + width) - rightAreaWidth, ((this.horizontalLineY[8] + this.horizontalLineY[9]) / 2.0f) + (this.leftTextSize / 2), rightTextPaint);
                            }
                        } else {
                            // Index C first low prints with no zero-to-dash rule here, so 0 shows
                            // as "0.0", while the left side would show "-".
                            canvas.drawText("" + this.contentData.rightIndexCFirstLow[3], (this.horizontalLineX[0] + width) - rightAreaWidth, ((this.horizontalLineY[8] + this.horizontalLineY[9]) / 2.0f) + (this.leftTextSize / 2), rightTextPaint);
                        }
                    }
                } else {
                    canvas.drawText("-", (this.horizontalLineX[0] + width) - rightAreaWidth, ((this.horizontalLineY[8] + this.horizontalLineY[9]) / 2.0f) + (this.leftTextSize / 2), rightTextPaint);
                }
            } else if (this.contentData != null && this.rightSubText != null) {
                if (this.contentData.isStock) {
                    if (fullScreen) {
                        // In full screen the stock sub text is printed for any functionId.
                        canvas.drawText(this.rightSubText, (this.horizontalLineX[0] + width) - rightAreaWidth, ((this.horizontalLineY[9] + this.horizontalLineY[10]) / 2.0f) + (this.leftTextSize / 2), rightTextPaint);
                    } else if (functionId.equals(FUNCTION_ID[1])) {
                        // In the normal stock view the sub text appears only for FUNCTION_ID[1];
                        // other functions draw an empty string, which leaves the row blank.
                        canvas.drawText(this.rightSubText, (this.horizontalLineX[0] + width) - rightAreaWidth, ((this.horizontalLineY[9] + this.horizontalLineY[10]) / 2.0f) + (this.leftTextSize / 2), rightTextPaint);
                    } else {
                        canvas.drawText("", (this.horizontalLineX[0] + width) - rightAreaWidth, ((this.horizontalLineY[9] + this.horizontalLineY[10]) / 2.0f) + (this.leftTextSize / 2), rightTextPaint);
                    }
                } else {
                    // Index data prints the sub text in every mode and for every function.
                    canvas.drawText(this.rightSubText, (this.horizontalLineX[0] + width) - rightAreaWidth, ((this.horizontalLineY[9] + this.horizontalLineY[10]) / 2.0f) + (this.leftTextSize / 2), rightTextPaint);
                }
            } else {
                canvas.drawText("-", (this.horizontalLineX[0] + width) - rightAreaWidth, ((this.horizontalLineY[9] + this.horizontalLineY[10]) / 2.0f) + (this.leftTextSize / 2), rightTextPaint);
            }
        }
    }

    /**
     * Draws one bar per column, using the left C thresholds for stock data and the left index B
     * thresholds otherwise. Bars start at leftAreaWidth and step right by columnWidth, so column 0
     * is the leftmost bar. Drawing needs contentData and showVerticalData here, and hasVol inside
     * the two bar helpers.
     */
    @Override
    public void onDrawVerticalData(Canvas canvas) {
        if (this.contentData != null) {
            if (showVerticalData) {
                // The walk matches the line methods, so each bar has the same column index as the
                // points drawn for the same item.
                int i = this.verticalDivideNum;
                int column = 0;
                while (column < this.verticalDivideNum + 1 && i >= 0) {
                    // volume restarts at 0 for each column, so a failed parse does not reuse the
                    // previous column's value.
                    int volume = 0;
                    if (this.contentData.isStock) {
                        // Stock volume is read from the item field named k and index volume from
                        // the one named f, trimmed and comma-stripped first, so "12,345" parses to
                        // 12345. The field must be non-null, because trim runs outside the try.
                        StringBuilder sb = new StringBuilder(this.contentData.item.get(i).k.trim().replaceAll(",", ""));
                        try {
                            // A value that fails to parse, such as an empty string or one with a
                            // decimal point, leaves volume at 0, which then takes the zero-height path
                            // in the bar drawers.
                            volume = Integer.parseInt(sb.toString());
                        } catch (Exception e) {
                        }
                    } else {
                        StringBuilder sb2 = new StringBuilder(this.contentData.item.get(i).f.trim().replaceAll(",", ""));
                        try {
                            volume = Integer.parseInt(sb2.toString());
                        } catch (Exception e2) {
                        }
                    }
                    // Slots follow the same period rule as the other draw methods, and
                    // leftAreaWidth and columnWidth are passed as startX and colWidth. Example:
                    // leftAreaWidth 50 and columnWidth 25 put column 3's bar from 125 to 150 -
                    // verticalLineWidth.
                    if (this.period == PERIOD[0]) {
                        if (this.contentData.isStock) {
                            // Stock data goes to the C drawer and index data to the B drawer, so
                            // the bar scale follows isStock rather than functionId.
                            onDrawVerticalCData(0, column, volume, leftAreaWidth, columnWidth, canvas);
                        } else {
                            onDrawVerticalBData(0, column, volume, leftAreaWidth, columnWidth, canvas);
                        }
                    } else if (this.period == PERIOD[1]) {
                        if (this.contentData.isStock) {
                            onDrawVerticalCData(1, column, volume, leftAreaWidth, columnWidth, canvas);
                        } else {
                            onDrawVerticalBData(1, column, volume, leftAreaWidth, columnWidth, canvas);
                        }
                    } else if (this.period == PERIOD[2]) {
                        if (this.contentData.isStock) {
                            onDrawVerticalCData(2, column, volume, leftAreaWidth, columnWidth, canvas);
                        } else {
                            onDrawVerticalBData(2, column, volume, leftAreaWidth, columnWidth, canvas);
                        }
                    } else if (this.contentData.isStock) {
                        // Slot 3 for stock is folded into the else-if chain, as in the label
                        // methods, and serves any period outside the first three.
                        onDrawVerticalCData(3, column, volume, leftAreaWidth, columnWidth, canvas);
                    } else {
                        onDrawVerticalBData(3, column, volume, leftAreaWidth, columnWidth, canvas);
                    }
                    // Both counters change by one on each pass, and the loop ends after column
                    // verticalDivideNum has been drawn.
                    i--;
                    column++;
                }
            }
        }
    }
}

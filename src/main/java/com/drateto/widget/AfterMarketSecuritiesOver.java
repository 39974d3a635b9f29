/*
 * Draws the text labels and overlay polylines of a grid chart view. Its grid, paints and data all
 * come from state inherited from AfterMarketSecuritiesStock. The two label methods each fill seven
 * rows, top to bottom, in a left and a right column. They take values from contentData at a slot
 * picked by period and, on the left, by functionId, and show "-" or "0" placeholders when data is
 * absent. The polyline method parses each column's item strings, maps each value onto five
 * horizontal grid levels and joins the resulting points into a Path. The price and vertical-data
 * hooks are overridden with empty bodies, and every drawing step reads horizontalLineX,
 * horizontalLineY and verticalLineX, so those arrays must already hold positions.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.drateto.variable.object.ADLoanStk;

import java.util.ArrayList;

/**
 * Holds no state of its own beyond two constants. Every field the overrides read, such as
 * contentData, period, functionId, fullScreen, the grid coordinate arrays and the paints, is
 * inherited, so the values seen here are whatever the superclass holds at draw time.
 */
public class AfterMarketSecuritiesOver extends AfterMarketSecuritiesStock {

    private final boolean DEBUG = false;
    private final String TAG = "AfterMarketSecuritiesOver";

    /**
     * Creates the view from code with no XML attributes and hands the context straight to the
     * superclass constructor.
     */
    public AfterMarketSecuritiesOver(Context context) {
        super(context);
    }

    /**
     * Form used by Android layout inflation, passing the XML attribute set through unchanged to
     * the superclass.
     */
    public AfterMarketSecuritiesOver(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds a default style attribute on top of the XML attributes. All three constructors only
     * delegate, so any setup lives in the superclass.
     */
    public AfterMarketSecuritiesOver(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Fills the left label column row by row. Row 0 holds leftText and row 6 holds leftSubText.
     * Rows 1 to 5 hold five level values that line up with the grid levels the polyline helpers
     * use: first high, second high, center, second low and first low. For rows 1 to 5, functionId
     * must be non-null whenever contentData is present, because equals is called on it.
     */
    @Override
    public void onDrawLeftHorizentalText(Canvas canvas) {
        // 共7格，由上而下依序繪製
        for (int i = 0; i < 7; i++) {
            // Runs at the top of every row so a color chosen by setLeftTextPaintColor for one row
            // does not leak into the next. Paths that skip the color call draw with the reset
            // paint: fullScreen row 0, rows with null contentData, and several row 6 cases.
            resetLeftTextPaint();

            if (i == 0) {
                if (leftText == null) {
                    // With no leftText, a "-" placeholder keeps the cell from looking empty.
                    canvas.drawText("-", horizontalLineX[0], (horizontalLineY[0] + horizontalLineY[1]) / 2 + leftTextSize / 2, leftTextPaint);
                } else {
                    // In full screen the header text keeps the reset paint color. Only the
                    // non-full-screen path colors it for row 0.
                    if (fullScreen) {
                        canvas.drawText(leftText, horizontalLineX[0], (horizontalLineY[0] + horizontalLineY[1]) / 2 + leftTextSize / 2, leftTextPaint);
                    } else {
                        // Colors row 0 from functionId and the row index before drawing the same
                        // text at the same position.
                        setLeftTextPaintColor(functionId, i, leftTextPaint);
                        canvas.drawText(leftText, horizontalLineX[0], (horizontalLineY[0] + horizontalLineY[1]) / 2 + leftTextSize / 2, leftTextPaint);
                    }
                }
                continue;
            } else if (i == 1) {
                // Rows 1 to 5 all share this shape. With data present, the row is colored and a
                // value is picked; without data, a placeholder is drawn with the reset paint.
                if (contentData != null) {
                    // The color is set before the period and function checks. A functionId
                    // matching neither FUNCTION_ID[1] nor FUNCTION_ID[2] therefore colors the
                    // paint but draws nothing in this row.
                    setLeftTextPaintColor(functionId, i, leftTextPaint);
                    // Period picks the slot in every four-slot value array: PERIOD[0] reads slot
                    // 0, PERIOD[1] slot 1, PERIOD[2] slot 2, and any other period value falls to
                    // the last branch and reads slot 3.
                    if (period == PERIOD[0]) {
                        // FUNCTION_ID[1] shows the B-series first-high values, taken from the
                        // stock arrays or the index arrays depending on isStock.
                        if (functionId.equals(FUNCTION_ID[1])) {
                            // For a stock, the B value is turned into text by plain string
                            // concatenation. The index branch instead truncates the value to a
                            // whole number.
                            if (contentData.isStock) {
                                canvas.drawText("" + contentData.leftBFirstHigh[0], horizontalLineX[0], (horizontalLineY[1] + horizontalLineY[2]) / 2 + leftTextSize / 2, leftTextPaint);
                            } else {
                                // The index value is cut to its integer part. For example,
                                // 1234.5f becomes "1234", and -12.7f becomes "-12". The digits
                                // are truncated, not rounded.
                                canvas.drawText("" + ((long) contentData.leftIndexBFirstHigh[0]), horizontalLineX[0], (horizontalLineY[1] + horizontalLineY[2]) / 2 + leftTextSize / 2, leftTextPaint);
                            }
                        } else if (functionId.equals(FUNCTION_ID[2])) {
                            // FUNCTION_ID[2] shows C-series values, except on the non-full-screen
                            // stock path, which shows a fixed RIGHT_PERCENT label instead.
                            if (contentData.isStock) {
                                if (fullScreen) {
                                    // A zero C value is shown as "-" rather than as a number. Any
                                    // non-zero value is printed through string concatenation.
                                    canvas.drawText(
                                            contentData.leftCFirstHigh[0] != 0 ? "" + contentData.leftCFirstHigh[0] : "-",
                                            horizontalLineX[0],
                                            (horizontalLineY[1] + horizontalLineY[2]) / 2 + leftTextSize / 2,
                                            leftTextPaint);
                                } else {
                                    // Outside full screen, a stock shows a fixed label in place of
                                    // the C value. Row 1 takes RIGHT_PERCENT[0], and each lower
                                    // row takes the next entry, up to RIGHT_PERCENT[4] for row 5.
                                    canvas.drawText(RIGHT_PERCENT[0], horizontalLineX[0], (horizontalLineY[1] + horizontalLineY[2]) / 2 + leftTextSize / 2, leftTextPaint);
                                }
                            } else {
                                // The index C value also maps zero to "-". Unlike the index B
                                // value above, it is not cast to long, so its text is whatever
                                // string conversion gives for its type.
                                canvas.drawText(contentData.leftIndexCFirstHigh[0] != 0 ? "" + contentData.leftIndexCFirstHigh[0] : "-",
                                        horizontalLineX[0],
                                        (horizontalLineY[1] + horizontalLineY[2]) / 2 + leftTextSize / 2,
                                        leftTextPaint);
                            }
                        }
                    } else if (period == PERIOD[1]) {
                        // Same three-way choice as the slot 0 branch, reading slot 1 of each
                        // array.
                        if (functionId.equals(FUNCTION_ID[1])) {
                            if (contentData.isStock) {
                                // Stock B first high for slot 1, printed as is.
                                canvas.drawText("" + contentData.leftBFirstHigh[1], horizontalLineX[0], (horizontalLineY[1] + horizontalLineY[2]) / 2 + leftTextSize / 2, leftTextPaint);
                            } else {
                                // Index B first high for slot 1, truncated toward zero by the long
                                // cast.
                                canvas.drawText("" + ((long) contentData.leftIndexBFirstHigh[1]), horizontalLineX[0], (horizontalLineY[1] + horizontalLineY[2]) / 2 + leftTextSize / 2, leftTextPaint);
                            }
                        } else if (functionId.equals(FUNCTION_ID[2])) {
                            // C series for slot 1, with the same full-screen and zero rules as
                            // slot 0.
                            if (contentData.isStock) {
                                if (fullScreen) {
                                    canvas.drawText(
                                            contentData.leftCFirstHigh[1] != 0 ? "" + contentData.leftCFirstHigh[1] : "-",
                                            horizontalLineX[0],
                                            (horizontalLineY[1] + horizontalLineY[2]) / 2 + leftTextSize / 2,
                                            leftTextPaint);
                                } else {
                                    canvas.drawText(RIGHT_PERCENT[0], horizontalLineX[0], (horizontalLineY[1] + horizontalLineY[2]) / 2 + leftTextSize / 2, leftTextPaint);
                                }
                            } else {
                                // Index C first high for slot 1, with "-" standing in for zero.
                                canvas.drawText(
                                        contentData.leftIndexCFirstHigh[1] != 0 ? "" + contentData.leftIndexCFirstHigh[1] : "-",
                                        horizontalLineX[0],
                                        (horizontalLineY[1] + horizontalLineY[2]) / 2 + leftTextSize / 2,
                                        leftTextPaint);
                            }
                        }
                    } else if (period == PERIOD[2]) {
                        // Slot 2 branch, identical in shape to slots 0 and 1.
                        if (functionId.equals(FUNCTION_ID[1])) {
                            if (contentData.isStock) {
                                canvas.drawText("" + contentData.leftBFirstHigh[2], horizontalLineX[0], (horizontalLineY[1] + horizontalLineY[2]) / 2 + leftTextSize / 2, leftTextPaint);
                            } else {
                                canvas.drawText("" + ((long) contentData.leftIndexBFirstHigh[2]), horizontalLineX[0], (horizontalLineY[1] + horizontalLineY[2]) / 2 + leftTextSize / 2, leftTextPaint);
                            }
                        } else if (functionId.equals(FUNCTION_ID[2])) {
                            if (contentData.isStock) {
                                if (fullScreen) {
                                    canvas.drawText(
                                            contentData.leftCFirstHigh[2] != 0 ? "" + contentData.leftCFirstHigh[2] : "-",
                                            horizontalLineX[0],
                                            (horizontalLineY[1] + horizontalLineY[2]) / 2 + leftTextSize / 2,
                                            leftTextPaint);
                                } else {
                                    canvas.drawText(RIGHT_PERCENT[0], horizontalLineX[0], (horizontalLineY[1] + horizontalLineY[2]) / 2 + leftTextSize / 2, leftTextPaint);
                                }
                            } else {
                                canvas.drawText(
                                        contentData.leftIndexCFirstHigh[2] != 0 ? "" + contentData.leftIndexCFirstHigh[2] : "-",
                                        horizontalLineX[0],
                                        (horizontalLineY[1] + horizontalLineY[2]) / 2 + leftTextSize / 2,
                                        leftTextPaint);
                            }
                        }
                    } else {
                        // Catch-all branch: any period not equal to PERIOD[0], PERIOD[1] or
                        // PERIOD[2] reads slot 3. Each of these arrays therefore needs at least
                        // four entries.
                        if (functionId.equals(FUNCTION_ID[1])) {
                            if (contentData.isStock) {
                                canvas.drawText("" + contentData.leftBFirstHigh[3], horizontalLineX[0], (horizontalLineY[1] + horizontalLineY[2]) / 2 + leftTextSize / 2, leftTextPaint);
                            } else {
                                canvas.drawText("" + ((long) contentData.leftIndexBFirstHigh[3]), horizontalLineX[0], (horizontalLineY[1] + horizontalLineY[2]) / 2 + leftTextSize / 2, leftTextPaint);
                            }
                        } else if (functionId.equals(FUNCTION_ID[2])) {
                            if (contentData.isStock) {
                                if (fullScreen) {
                                    canvas.drawText(
                                            contentData.leftCFirstHigh[3] != 0 ? "" + contentData.leftCFirstHigh[3] : "-",
                                            horizontalLineX[0],
                                            (horizontalLineY[1] + horizontalLineY[2]) / 2 + leftTextSize / 2,
                                            leftTextPaint);
                                } else {
                                    canvas.drawText(RIGHT_PERCENT[0], horizontalLineX[0], (horizontalLineY[1] + horizontalLineY[2]) / 2 + leftTextSize / 2, leftTextPaint);
                                }
                            } else {
                                canvas.drawText(
                                        contentData.leftIndexCFirstHigh[3] != 0 ? "" + contentData.leftIndexCFirstHigh[3] : "-",
                                        horizontalLineX[0],
                                        (horizontalLineY[1] + horizontalLineY[2]) / 2 + leftTextSize / 2,
                                        leftTextPaint);
                            }
                        }
                    }
                } else {
                    // Without contentData, row 1 shows "-" in the reset paint, since the color
                    // call above is skipped.
                    canvas.drawText("-", horizontalLineX[0], (horizontalLineY[1] + horizontalLineY[2]) / 2 + leftTextSize / 2, leftTextPaint);
                }
            } else if (i == 2) {
                if (contentData != null) {
                    setLeftTextPaintColor(functionId, i, leftTextPaint);
                    if (period == PERIOD[0]) {
                        if (functionId.equals(FUNCTION_ID[1])) {
                            if (contentData.isStock) {
                                canvas.drawText("" + contentData.leftBSecondHigh[0], horizontalLineX[0], horizontalLineY[3] + leftTextSize / 2, leftTextPaint);
                            } else {
                                // The long cast drops the fraction: 12.9 prints as "12" and -12.9
                                // as "-12".
                                canvas.drawText("" + ((long) contentData.leftIndexBSecondHigh[0]), horizontalLineX[0], horizontalLineY[3] + leftTextSize / 2, leftTextPaint);
                            }
                        } else if (functionId.equals(FUNCTION_ID[2])) {
                            // C-series second high, again replaced by RIGHT_PERCENT outside full
                            // screen for stocks.
                            if (contentData.isStock) {
                                if (fullScreen) {
                                    canvas.drawText(
                                            contentData.leftCSecondHigh[0] != 0 ? "" + contentData.leftCSecondHigh[0] : "-",
                                            horizontalLineX[0],
                                            horizontalLineY[3] + leftTextSize / 2,
                                            leftTextPaint);
                                } else {
                                    // Row 2's fixed label is RIGHT_PERCENT[1], one step past row
                                    // 1's.
                                    canvas.drawText(RIGHT_PERCENT[1], horizontalLineX[0], horizontalLineY[3] + leftTextSize / 2, leftTextPaint);
                                }
                            } else {
                                // Index C second high, with "-" for zero.
                                canvas.drawText(
                                        contentData.leftIndexCSecondHigh[0] != 0 ? "" + contentData.leftIndexCSecondHigh[0] : "-",
                                        horizontalLineX[0],
                                        horizontalLineY[3] + leftTextSize / 2,
                                        leftTextPaint);
                            }
                        }
                    } else if (period == PERIOD[1]) {
                        // Slot 1 version of row 2.
                        if (functionId.equals(FUNCTION_ID[1])) {
                            if (contentData.isStock) {
                                canvas.drawText("" + contentData.leftBSecondHigh[1], horizontalLineX[0], horizontalLineY[3] + leftTextSize / 2, leftTextPaint);
                            } else {
                                canvas.drawText("" + ((long) contentData.leftIndexBSecondHigh[1]), horizontalLineX[0], horizontalLineY[3] + leftTextSize / 2, leftTextPaint);
                            }
                        } else if (functionId.equals(FUNCTION_ID[2])) {
                            if (contentData.isStock) {
                                if (fullScreen) {
                                    canvas.drawText(
                                            contentData.leftCSecondHigh[1] != 0 ? "" + contentData.leftCSecondHigh[1] : "-",
                                            horizontalLineX[0],
                                            horizontalLineY[3] + leftTextSize / 2,
                                            leftTextPaint);
                                } else {
                                    canvas.drawText(RIGHT_PERCENT[1], horizontalLineX[0], horizontalLineY[3] + leftTextSize / 2, leftTextPaint);
                                }
                            } else {
                                canvas.drawText(
                                        contentData.leftIndexCSecondHigh[1] != 0 ? "" + contentData.leftIndexCSecondHigh[1] : "-",
                                        horizontalLineX[0],
                                        horizontalLineY[3] + leftTextSize / 2,
                                        leftTextPaint);
                            }
                        }
                    } else if (period == PERIOD[2]) {
                        // Slot 2 version of row 2.
                        if (functionId.equals(FUNCTION_ID[1])) {
                            if (contentData.isStock) {
                                canvas.drawText("" + contentData.leftBSecondHigh[2], horizontalLineX[0], horizontalLineY[3] + leftTextSize / 2, leftTextPaint);
                            } else {
                                canvas.drawText("" + ((long) contentData.leftIndexBSecondHigh[2]), horizontalLineX[0], horizontalLineY[3] + leftTextSize / 2, leftTextPaint);
                            }
                        } else if (functionId.equals(FUNCTION_ID[2])) {
                            if (contentData.isStock) {
                                if (fullScreen) {
                                    canvas.drawText(
                                            contentData.leftCSecondHigh[2] != 0 ? "" + contentData.leftCSecondHigh[2] : "-",
                                            horizontalLineX[0],
                                            horizontalLineY[3] + leftTextSize / 2,
                                            leftTextPaint);
                                } else {
                                    canvas.drawText(RIGHT_PERCENT[1], horizontalLineX[0], horizontalLineY[3] + leftTextSize / 2, leftTextPaint);
                                }
                            } else {
                                canvas.drawText(
                                        contentData.leftIndexCSecondHigh[2] != 0 ? "" + contentData.leftIndexCSecondHigh[2] : "-",
                                        horizontalLineX[0],
                                        horizontalLineY[3] + leftTextSize / 2,
                                        leftTextPaint);
                            }
                        }
                    } else {
                        // Any other period reads slot 3 for row 2.
                        if (functionId.equals(FUNCTION_ID[1])) {
                            if (contentData.isStock) {
                                canvas.drawText("" + contentData.leftBSecondHigh[3], horizontalLineX[0], horizontalLineY[3] + leftTextSize / 2, leftTextPaint);
                            } else {
                                canvas.drawText("" + ((long) contentData.leftIndexBSecondHigh[3]), horizontalLineX[0], horizontalLineY[3] + leftTextSize / 2, leftTextPaint);
                            }
                        } else if (functionId.equals(FUNCTION_ID[2])) {
                            if (contentData.isStock) {
                                if (fullScreen) {
                                    canvas.drawText(
                                            contentData.leftCSecondHigh[3] != 0 ? "" + contentData.leftCSecondHigh[3] : "-",
                                            horizontalLineX[0],
                                            horizontalLineY[3] + leftTextSize / 2,
                                            leftTextPaint);
                                } else {
                                    canvas.drawText(RIGHT_PERCENT[1], horizontalLineX[0], horizontalLineY[3] + leftTextSize / 2, leftTextPaint);
                                }
                            } else {
                                canvas.drawText(
                                        contentData.leftIndexCSecondHigh[3] != 0 ? "" + contentData.leftIndexCSecondHigh[3] : "-",
                                        horizontalLineX[0],
                                        horizontalLineY[3] + leftTextSize / 2,
                                        leftTextPaint);
                            }
                        }
                    }
                } else {
                    // Placeholder "-" when no data is loaded.
                    canvas.drawText("-", horizontalLineX[0], horizontalLineY[3] + leftTextSize / 2, leftTextPaint);
                }
            } else if (i == 3) {
                if (contentData != null) {
                    setLeftTextPaintColor(functionId, i, leftTextPaint);
                    if (period == PERIOD[0]) {
                        if (functionId.equals(FUNCTION_ID[1])) {
                            if (contentData.isStock) {
                                // Stock B center for slot 0, printed as is.
                                canvas.drawText("" + contentData.leftBCenter[0], horizontalLineX[0], horizontalLineY[5] + leftTextSize / 2, leftTextPaint);
                            } else {
                                // Index B center truncated to a whole number, the same as the
                                // other index B rows.
                                canvas.drawText("" + ((long) contentData.leftIndexBCenter[0]), horizontalLineX[0], horizontalLineY[5] + leftTextSize / 2, leftTextPaint);
                            }
                        } else if (functionId.equals(FUNCTION_ID[2])) {
                            if (contentData.isStock) {
                                if (fullScreen) {
                                    // Full-screen stock C center is printed directly, with no zero
                                    // check.
                                    canvas.drawText("" + contentData.leftCCenter[0], horizontalLineX[0], horizontalLineY[5] + leftTextSize / 2, leftTextPaint);
                                } else {
                                    // Row 3's fixed label is RIGHT_PERCENT[2].
                                    canvas.drawText(RIGHT_PERCENT[2], horizontalLineX[0], horizontalLineY[5] + leftTextSize / 2, leftTextPaint);
                                }
                            } else {
                                // Index C center printed without a cast or zero check.
                                canvas.drawText("" + contentData.leftIndexCCenter[0], horizontalLineX[0], horizontalLineY[5] + leftTextSize / 2, leftTextPaint);
                            }
                        }
                    } else if (period == PERIOD[1]) {
                        // Slot 1 version of the center row.
                        if (functionId.equals(FUNCTION_ID[1])) {
                            if (contentData.isStock) {
                                canvas.drawText("" + contentData.leftBCenter[1], horizontalLineX[0], horizontalLineY[5] + leftTextSize / 2, leftTextPaint);
                            } else {
                                canvas.drawText("" + ((long) contentData.leftIndexBCenter[1]), horizontalLineX[0], horizontalLineY[5] + leftTextSize / 2, leftTextPaint);
                            }
                        } else if (functionId.equals(FUNCTION_ID[2])) {
                            if (contentData.isStock) {
                                if (fullScreen) {
                                    canvas.drawText("" + contentData.leftCCenter[1], horizontalLineX[0], horizontalLineY[5] + leftTextSize / 2, leftTextPaint);
                                } else {
                                    canvas.drawText(RIGHT_PERCENT[2], horizontalLineX[0], horizontalLineY[5] + leftTextSize / 2, leftTextPaint);
                                }
                            } else {
                                canvas.drawText("" + contentData.leftIndexCCenter[1], horizontalLineX[0], horizontalLineY[5] + leftTextSize / 2, leftTextPaint);
                            }
                        }
                    } else if (period == PERIOD[2]) {
                        // Slot 2 version of the center row.
                        if (functionId.equals(FUNCTION_ID[1])) {
                            if (contentData.isStock) {
                                canvas.drawText("" + contentData.leftBCenter[2], horizontalLineX[0], horizontalLineY[5] + leftTextSize / 2, leftTextPaint);

                            } else {
                                canvas.drawText("" + ((long) contentData.leftIndexBCenter[2]), horizontalLineX[0], horizontalLineY[5] + leftTextSize / 2, leftTextPaint);
                            }
                        } else if (functionId.equals(FUNCTION_ID[2])) {
                            if (contentData.isStock) {
                                if (fullScreen) {
                                    canvas.drawText("" + contentData.leftCCenter[2], horizontalLineX[0], horizontalLineY[5] + leftTextSize / 2, leftTextPaint);
                                } else {
                                    canvas.drawText(RIGHT_PERCENT[2], horizontalLineX[0], horizontalLineY[5] + leftTextSize / 2, leftTextPaint);
                                }
                            } else {
                                canvas.drawText("" + contentData.leftIndexCCenter[2], horizontalLineX[0], horizontalLineY[5] + leftTextSize / 2, leftTextPaint);
                            }
                        }
                    } else {
                        // Any other period reads slot 3 for the center row.
                        if (functionId.equals(FUNCTION_ID[1])) {
                            if (contentData.isStock) {
                                canvas.drawText("" + contentData.leftBCenter[3], horizontalLineX[0], horizontalLineY[5] + leftTextSize / 2, leftTextPaint);

                            } else {
                                canvas.drawText("" + ((long) contentData.leftIndexBCenter[3]), horizontalLineX[0], horizontalLineY[5] + leftTextSize / 2, leftTextPaint);
                            }
                        } else if (functionId.equals(FUNCTION_ID[2])) {
                            if (contentData.isStock) {
                                if (fullScreen) {
                                    canvas.drawText("" + contentData.leftCCenter[3], horizontalLineX[0], horizontalLineY[5] + leftTextSize / 2, leftTextPaint);
                                } else {
                                    canvas.drawText(RIGHT_PERCENT[2], horizontalLineX[0], horizontalLineY[5] + leftTextSize / 2, leftTextPaint);
                                }
                            } else {
                                canvas.drawText("" + contentData.leftIndexCCenter[3], horizontalLineX[0], horizontalLineY[5] + leftTextSize / 2, leftTextPaint);
                            }
                        }
                    }
                } else {
                    // The center row's placeholder is "0" rather than the "-" used by every other
                    // row when contentData is null.
                    canvas.drawText("0", horizontalLineX[0], horizontalLineY[5] + leftTextSize / 2, leftTextPaint);
                }
            } else if (i == 4) {
                if (contentData != null) {
                    setLeftTextPaintColor(functionId, i, leftTextPaint);
                    if (period == PERIOD[0]) {
                        if (functionId.equals(FUNCTION_ID[1])) {
                            if (contentData.isStock) {
                                // Stock B second low for slot 0.
                                canvas.drawText("" + contentData.leftBSecondLow[0], horizontalLineX[0], horizontalLineY[7] + leftTextSize / 2, leftTextPaint);
                            } else {
                                // Index B second low, truncated by the long cast.
                                canvas.drawText("" + ((long) contentData.leftIndexBSecondLow[0]), horizontalLineX[0], horizontalLineY[7] + leftTextSize / 2, leftTextPaint);
                            }
                        } else if (functionId.equals(FUNCTION_ID[2])) {
                            if (contentData.isStock) {
                                if (fullScreen) {
                                    // Full-screen stock C second low, with "-" for zero.
                                    canvas.drawText(
                                            contentData.leftCSecondLow[0] != 0 ? "" + contentData.leftCSecondLow[0] : "-",
                                            horizontalLineX[0],
                                            horizontalLineY[7] + leftTextSize / 2,
                                            leftTextPaint);
                                } else {
                                    // Row 4's fixed label is RIGHT_PERCENT[3].
                                    canvas.drawText(RIGHT_PERCENT[3], horizontalLineX[0], horizontalLineY[7] + leftTextSize / 2, leftTextPaint);
                                }
                            } else {
                                // Index C second low, with "-" for zero.
                                canvas.drawText(
                                        contentData.leftIndexCSecondLow[0] != 0 ? "" + contentData.leftIndexCSecondLow[0] : "-",
                                        horizontalLineX[0],
                                        horizontalLineY[7] + leftTextSize / 2,
                                        leftTextPaint);
                            }
                        }
                    } else if (period == PERIOD[1]) {
                        // Slot 1 version of row 4.
                        if (functionId.equals(FUNCTION_ID[1])) {
                            if (contentData.isStock) {
                                canvas.drawText("" + contentData.leftBSecondLow[1], horizontalLineX[0], horizontalLineY[7] + leftTextSize / 2, leftTextPaint);
                            } else {
                                canvas.drawText("" + ((long) contentData.leftIndexBSecondLow[1]), horizontalLineX[0], horizontalLineY[7] + leftTextSize / 2, leftTextPaint);
                            }
                        } else if (functionId.equals(FUNCTION_ID[2])) {
                            if (contentData.isStock) {
                                if (fullScreen) {
                                    canvas.drawText(
                                            contentData.leftCSecondLow[1] != 0 ? "" + contentData.leftCSecondLow[1] : "-",
                                            horizontalLineX[0],
                                            horizontalLineY[7] + leftTextSize / 2,
                                            leftTextPaint);
                                } else {
                                    canvas.drawText(RIGHT_PERCENT[3], horizontalLineX[0], horizontalLineY[7] + leftTextSize / 2, leftTextPaint);
                                }
                            } else {
                                canvas.drawText(
                                        contentData.leftIndexCSecondLow[1] != 0 ? "" + contentData.leftIndexCSecondLow[1] : "-",
                                        horizontalLineX[0],
                                        horizontalLineY[7] + leftTextSize / 2,
                                        leftTextPaint);
                            }
                        }
                    } else if (period == PERIOD[2]) {
                        // Slot 2 version of row 4.
                        if (functionId.equals(FUNCTION_ID[1])) {
                            if (contentData.isStock) {
                                canvas.drawText("" + contentData.leftBSecondLow[2], horizontalLineX[0], horizontalLineY[7] + leftTextSize / 2, leftTextPaint);
                            } else {
                                canvas.drawText("" + ((long) contentData.leftIndexBSecondLow[2]), horizontalLineX[0], horizontalLineY[7] + leftTextSize / 2, leftTextPaint);
                            }
                        } else if (functionId.equals(FUNCTION_ID[2])) {
                            if (contentData.isStock) {
                                if (fullScreen) {
                                    canvas.drawText(
                                            contentData.leftCSecondLow[2] != 0 ? "" + contentData.leftCSecondLow[2] : "-",
                                            horizontalLineX[0],
                                            horizontalLineY[7] + leftTextSize / 2,
                                            leftTextPaint);
                                } else {
                                    canvas.drawText(RIGHT_PERCENT[3], horizontalLineX[0], horizontalLineY[7] + leftTextSize / 2, leftTextPaint);
                                }
                            } else {
                                canvas.drawText(
                                        contentData.leftIndexCSecondLow[2] != 0 ? "" + contentData.leftIndexCSecondLow[2] : "-",
                                        horizontalLineX[0],
                                        horizontalLineY[7] + leftTextSize / 2,
                                        leftTextPaint);
                            }
                        }
                    } else {
                        // Any other period reads slot 3 for row 4.
                        if (functionId.equals(FUNCTION_ID[1])) {
                            if (contentData.isStock) {
                                canvas.drawText("" + contentData.leftBSecondLow[3], horizontalLineX[0], horizontalLineY[7] + leftTextSize / 2, leftTextPaint);
                            } else {
                                canvas.drawText("" + ((long) contentData.leftIndexBSecondLow[3]), horizontalLineX[0], horizontalLineY[7] + leftTextSize / 2, leftTextPaint);
                            }
                        } else if (functionId.equals(FUNCTION_ID[2])) {
                            if (contentData.isStock) {
                                if (fullScreen) {
                                    canvas.drawText(
                                            contentData.leftCSecondLow[3] != 0 ? "" + contentData.leftCSecondLow[3] : "-",
                                            horizontalLineX[0],
                                            horizontalLineY[7] + leftTextSize / 2,
                                            leftTextPaint);
                                } else {
                                    canvas.drawText(RIGHT_PERCENT[3], horizontalLineX[0], horizontalLineY[7] + leftTextSize / 2, leftTextPaint);
                                }
                            } else {
                                canvas.drawText(
                                        contentData.leftIndexCSecondLow[3] != 0 ? "" + contentData.leftIndexCSecondLow[3] : "-",
                                        horizontalLineX[0],
                                        horizontalLineY[7] + leftTextSize / 2,
                                        leftTextPaint);
                            }
                        }
                    }
                } else {
                    // Placeholder "-" for row 4 with no data.
                    canvas.drawText("-", horizontalLineX[0], horizontalLineY[7] + leftTextSize / 2, leftTextPaint);
                }
            } else if (i == 5) {
                if (contentData != null) {
                    setLeftTextPaintColor(functionId, i, leftTextPaint);
                    if (period == PERIOD[0]) {
                        if (functionId.equals(FUNCTION_ID[1])) {
                            if (contentData.isStock) {
                                canvas.drawText("" + contentData.leftBFirstLow[0], horizontalLineX[0], (horizontalLineY[8] + horizontalLineY[9]) / 2 + leftTextSize / 2, leftTextPaint);
                            } else {
                                // Index B first low, truncated by the long cast.
                                canvas.drawText("" + ((long) contentData.leftIndexBFirstLow[0]), horizontalLineX[0], (horizontalLineY[8] + horizontalLineY[9]) / 2 + leftTextSize / 2, leftTextPaint);
                            }
                        } else if (functionId.equals(FUNCTION_ID[2])) {
                            if (contentData.isStock) {
                                if (fullScreen) {
                                    // Full-screen stock C first low, with "-" for zero.
                                    canvas.drawText(
                                            contentData.leftCFirstLow[0] != 0 ? "" + contentData.leftCFirstLow[0] : "-",
                                            horizontalLineX[0],
                                            (horizontalLineY[8] + horizontalLineY[9]) / 2 + leftTextSize / 2,
                                            leftTextPaint);
                                } else {
                                    // Row 5's fixed label is RIGHT_PERCENT[4]. The two line values
                                    // are added in the other order, which gives the same midpoint.
                                    canvas.drawText(RIGHT_PERCENT[4], horizontalLineX[0], (horizontalLineY[9] + horizontalLineY[8]) / 2 + leftTextSize / 2, leftTextPaint);
                                }
                            } else {
                                // Index C first low, with "-" for zero.
                                canvas.drawText(
                                        contentData.leftIndexCFirstLow[0] != 0 ? "" + contentData.leftIndexCFirstLow[0] : "-",
                                        horizontalLineX[0],
                                        (horizontalLineY[8] + horizontalLineY[9]) / 2 + leftTextSize / 2,
                                        leftTextPaint);
                            }
                        }
                    } else if (period == PERIOD[1]) {
                        // Slot 1 version of row 5.
                        if (functionId.equals(FUNCTION_ID[1])) {
                            if (contentData.isStock) {
                                canvas.drawText("" + contentData.leftBFirstLow[1], horizontalLineX[0], (horizontalLineY[8] + horizontalLineY[9]) / 2 + leftTextSize / 2, leftTextPaint);
                            } else {
                                canvas.drawText("" + ((long) contentData.leftIndexBFirstLow[1]), horizontalLineX[0], (horizontalLineY[8] + horizontalLineY[9]) / 2 + leftTextSize / 2, leftTextPaint);
                            }
                        } else if (functionId.equals(FUNCTION_ID[2])) {
                            if (contentData.isStock) {
                                if (fullScreen) {
                                    canvas.drawText(
                                            contentData.leftCFirstLow[1] != 0 ? "" + contentData.leftCFirstLow[1] : "-",
                                            horizontalLineX[0],
                                            (horizontalLineY[8] + horizontalLineY[9]) / 2 + leftTextSize / 2,
                                            leftTextPaint);
                                } else {
                                    canvas.drawText(RIGHT_PERCENT[4], horizontalLineX[0], (horizontalLineY[9] + horizontalLineY[8]) / 2 + leftTextSize / 2, leftTextPaint);
                                }
                            } else {
                                canvas.drawText(
                                        contentData.leftIndexCFirstLow[1] != 0 ? "" + contentData.leftIndexCFirstLow[1] : "-",
                                        horizontalLineX[0],
                                        (horizontalLineY[8] + horizontalLineY[9]) / 2 + leftTextSize / 2,
                                        leftTextPaint);
                            }
                        }
                    } else if (period == PERIOD[2]) {
                        // Slot 2 version of row 5.
                        if (functionId.equals(FUNCTION_ID[1])) {
                            if (contentData.isStock) {
                                canvas.drawText("" + contentData.leftBFirstLow[2], horizontalLineX[0], (horizontalLineY[8] + horizontalLineY[9]) / 2 + leftTextSize / 2, leftTextPaint);
                            } else {
                                canvas.drawText("" + ((long) contentData.leftIndexBFirstLow[2]), horizontalLineX[0], (horizontalLineY[8] + horizontalLineY[9]) / 2 + leftTextSize / 2, leftTextPaint);
                            }
                        } else if (functionId.equals(FUNCTION_ID[2])) {
                            if (contentData.isStock) {
                                if (fullScreen) {
                                    canvas.drawText(
                                            contentData.leftCFirstLow[2] != 0 ? "" + contentData.leftCFirstLow[2] : "-",
                                            horizontalLineX[0],
                                            (horizontalLineY[8] + horizontalLineY[9]) / 2 + leftTextSize / 2,
                                            leftTextPaint);
                                } else {
                                    canvas.drawText(RIGHT_PERCENT[4], horizontalLineX[0], (horizontalLineY[9] + horizontalLineY[8]) / 2 + leftTextSize / 2, leftTextPaint);
                                }
                            } else {
                                canvas.drawText(
                                        contentData.leftIndexCFirstLow[2] != 0 ? "" + contentData.leftIndexCFirstLow[2] : "-",
                                        horizontalLineX[0],
                                        (horizontalLineY[8] + horizontalLineY[9]) / 2 + leftTextSize / 2,
                                        leftTextPaint);
                            }
                        }
                    } else {
                        // Any other period reads slot 3 for row 5.
                        if (functionId.equals(FUNCTION_ID[1])) {
                            if (contentData.isStock) {
                                canvas.drawText("" + contentData.leftBFirstLow[3], horizontalLineX[0], (horizontalLineY[8] + horizontalLineY[9]) / 2 + leftTextSize / 2, leftTextPaint);
                            } else {
                                canvas.drawText("" + ((long) contentData.leftIndexBFirstLow[3]), horizontalLineX[0], (horizontalLineY[8] + horizontalLineY[9]) / 2 + leftTextSize / 2, leftTextPaint);
                            }
                        } else if (functionId.equals(FUNCTION_ID[2])) {
                            if (contentData.isStock) {
                                if (fullScreen) {
                                    canvas.drawText(
                                            contentData.leftCFirstLow[3] != 0 ? "" + contentData.leftCFirstLow[3] : "-",
                                            horizontalLineX[0],
                                            (horizontalLineY[8] + horizontalLineY[9]) / 2 + leftTextSize / 2,
                                            leftTextPaint);
                                } else {
                                    canvas.drawText(RIGHT_PERCENT[4], horizontalLineX[0], (horizontalLineY[9] + horizontalLineY[8]) / 2 + leftTextSize / 2, leftTextPaint);
                                }
                            } else {
                                canvas.drawText(
                                        contentData.leftIndexCFirstLow[3] != 0 ? "" + contentData.leftIndexCFirstLow[3] : "-",
                                        horizontalLineX[0],
                                        (horizontalLineY[8] + horizontalLineY[9]) / 2 + leftTextSize / 2,
                                        leftTextPaint);
                            }
                        }
                    }
                } else {
                    // Placeholder "-" for row 5 with no data.
                    canvas.drawText("-", horizontalLineX[0], (horizontalLineY[8] + horizontalLineY[9]) / 2 + leftTextSize / 2, leftTextPaint);
                }
            } else {
                if (contentData != null && leftSubText != null) {
                    if (contentData.isStock) {
                        if (fullScreen) {
                            // Full-screen stock sub text keeps the reset paint color.
                            canvas.drawText(leftSubText, horizontalLineX[0], (horizontalLineY[9] + horizontalLineY[10]) / 2 + leftTextSize / 2, leftTextPaint);
                        } else {
                            // Only the non-full-screen stock path colors row 6 before drawing it.
                            setLeftTextPaintColor(functionId, i, leftTextPaint);
                            canvas.drawText(leftSubText, horizontalLineX[0], (horizontalLineY[9] + horizontalLineY[10]) / 2 + leftTextSize / 2, leftTextPaint);
                        }
                    } else {
                        // For an index, the sub text is drawn with the reset paint and no row
                        // color.
                        canvas.drawText(leftSubText, horizontalLineX[0], (horizontalLineY[9] + horizontalLineY[10]) / 2 + leftTextSize / 2, leftTextPaint);
                    }
                } else {
                    // "-" here covers either contentData or leftSubText being null.
                    canvas.drawText("-", horizontalLineX[0], (horizontalLineY[9] + horizontalLineY[10]) / 2 + leftTextSize / 2, leftTextPaint);
                }
            }
        }
    }

    /**
     * Fills the right label column with the same seven row positions as the left one. Rows 1 to 5
     * always show the B-series right values for the period slot, with no functionId check, no
     * zero-to-dash swap and no long cast on index values.
     */
    @Override
    public void onDrawRightHorizentalText(Canvas canvas) {
        // 共7格，由上而下依序繪製
        for (int i = 0; i < 7; i++) {
            // The paint is reset and then colored for the row before anything is drawn. As a
            // result, every right-hand row, placeholders included, uses its row color, unlike the
            // left column.
            resetRightTextPaint();
            setRightTextPaintColor(functionId, i, rightTextPaint);
            // Row 0 shows rightText, or "-" when it is null.
            if (i == 0) {
                if (rightText == null) {
                    // Right-column text starts at horizontalLineX[0] + width - rightAreaWidth. For
                    // example, 10 + 400 - 60 = 350. The vertical offset uses leftTextSize, so both
                    // columns share one baseline shift.
                    canvas.drawText("-", horizontalLineX[0] + width - rightAreaWidth, (horizontalLineY[0] + horizontalLineY[1]) / 2 + leftTextSize / 2, rightTextPaint);
                } else {
                    setRightTextPaintColor(functionId, i, rightTextPaint);
                    // rightText is drawn in the row color set just above.
                    canvas.drawText(rightText, horizontalLineX[0] + width - rightAreaWidth, (horizontalLineY[0] + horizontalLineY[1]) / 2 + leftTextSize / 2, rightTextPaint);
                }
            } else if (i == 1) {
                if (contentData != null) {
                    if (period == PERIOD[0]) {
                        if (contentData.isStock) {
                            // Stock right B first high for slot 0, printed by string
                            // concatenation.
                            canvas.drawText("" + contentData.rightBFirstHigh[0], horizontalLineX[0] + width - rightAreaWidth, (horizontalLineY[1] + horizontalLineY[2]) / 2 + leftTextSize / 2, rightTextPaint);
                        } else {
                            // Index values here are printed as full values, so fractions stay,
                            // whereas the left column truncates index B values to whole numbers.
                            canvas.drawText("" + contentData.rightIndexBFirstHigh[0], horizontalLineX[0] + width - rightAreaWidth, (horizontalLineY[1] + horizontalLineY[2]) / 2 + leftTextSize / 2, rightTextPaint);
                        }
                    } else if (period == PERIOD[1]) {
                        if (contentData.isStock) {
                            canvas.drawText("" + contentData.rightBFirstHigh[1], horizontalLineX[0] + width - rightAreaWidth, (horizontalLineY[1] + horizontalLineY[2]) / 2 + leftTextSize / 2, rightTextPaint);
                        } else {
                            canvas.drawText("" + contentData.rightIndexBFirstHigh[1], horizontalLineX[0] + width - rightAreaWidth, (horizontalLineY[1] + horizontalLineY[2]) / 2 + leftTextSize / 2, rightTextPaint);
                        }
                    } else if (period == PERIOD[2]) {
                        if (contentData.isStock) {
                            canvas.drawText("" + contentData.rightBFirstHigh[2], horizontalLineX[0] + width - rightAreaWidth, (horizontalLineY[1] + horizontalLineY[2]) / 2 + leftTextSize / 2, rightTextPaint);
                        } else {
                            canvas.drawText("" + contentData.rightIndexBFirstHigh[2], horizontalLineX[0] + width - rightAreaWidth, (horizontalLineY[1] + horizontalLineY[2]) / 2 + leftTextSize / 2, rightTextPaint);
                        }
                    } else {
                        if (contentData.isStock) {
                            canvas.drawText("" + contentData.rightBFirstHigh[3], horizontalLineX[0] + width - rightAreaWidth, (horizontalLineY[1] + horizontalLineY[2]) / 2 + leftTextSize / 2, rightTextPaint);
                        } else {
                            canvas.drawText("" + contentData.rightIndexBFirstHigh[3], horizontalLineX[0] + width - rightAreaWidth, (horizontalLineY[1] + horizontalLineY[2]) / 2 + leftTextSize / 2, rightTextPaint);
                        }
                    }
                } else {
                    // Row 1 placeholder when no data is loaded.
                    canvas.drawText("-", horizontalLineX[0] + width - rightAreaWidth, (horizontalLineY[1] + horizontalLineY[2]) / 2 + leftTextSize / 2, rightTextPaint);
                }
            } else if (i == 2) {
                if (contentData != null) {
                    if (period == PERIOD[0]) {
                        if (contentData.isStock) {
                            // Stock right B second high for slot 0.
                            canvas.drawText("" + contentData.rightBSecondHigh[0], horizontalLineX[0] + width - rightAreaWidth, horizontalLineY[3] + leftTextSize / 2, rightTextPaint);
                        } else {
                            // Index right B second high for slot 0, printed untruncated.
                            canvas.drawText("" + contentData.rightIndexBSecondHigh[0], horizontalLineX[0] + width - rightAreaWidth, horizontalLineY[3] + leftTextSize / 2, rightTextPaint);
                        }
                    } else if (period == PERIOD[1]) {
                        if (contentData.isStock) {
                            canvas.drawText("" + contentData.rightBSecondHigh[1], horizontalLineX[0] + width - rightAreaWidth, horizontalLineY[3] + leftTextSize / 2, rightTextPaint);
                        } else {
                            canvas.drawText("" + contentData.rightIndexBSecondHigh[1], horizontalLineX[0] + width - rightAreaWidth, horizontalLineY[3] + leftTextSize / 2, rightTextPaint);
                        }
                    } else if (period == PERIOD[2]) {
                        if (contentData.isStock) {
                            canvas.drawText("" + contentData.rightBSecondHigh[2], horizontalLineX[0] + width - rightAreaWidth, horizontalLineY[3] + leftTextSize / 2, rightTextPaint);

                        } else {
                            canvas.drawText("" + contentData.rightIndexBSecondHigh[2], horizontalLineX[0] + width - rightAreaWidth, horizontalLineY[3] + leftTextSize / 2, rightTextPaint);
                        }
                    } else {
                        if (contentData.isStock) {
                            canvas.drawText("" + contentData.rightBSecondHigh[3], horizontalLineX[0] + width - rightAreaWidth, horizontalLineY[3] + leftTextSize / 2, rightTextPaint);
                        } else {
                            canvas.drawText("" + contentData.rightIndexBSecondHigh[3], horizontalLineX[0] + width - rightAreaWidth, horizontalLineY[3] + leftTextSize / 2, rightTextPaint);
                        }
                    }
                } else {
                    // Row 2 placeholder "-".
                    canvas.drawText("-", horizontalLineX[0] + width - rightAreaWidth, horizontalLineY[3] + leftTextSize / 2, rightTextPaint);
                }
            } else if (i == 3) {
                if (contentData != null) {
                    if (period == PERIOD[0]) {
                        if (contentData.isStock) {
                            // Stock right B center for slot 0.
                            canvas.drawText("" + contentData.rightBCenter[0], horizontalLineX[0] + width - rightAreaWidth, horizontalLineY[5] + leftTextSize / 2, rightTextPaint);

                        } else {
                            // Index right B center for slot 0.
                            canvas.drawText("" + contentData.rightIndexBCenter[0], horizontalLineX[0] + width - rightAreaWidth, horizontalLineY[5] + leftTextSize / 2, rightTextPaint);
                        }
                    } else if (period == PERIOD[1]) {
                        if (contentData.isStock) {
                            canvas.drawText("" + contentData.rightBCenter[1], horizontalLineX[0] + width - rightAreaWidth, horizontalLineY[5] + leftTextSize / 2, rightTextPaint);
                        } else {
                            canvas.drawText("" + contentData.rightIndexBCenter[1], horizontalLineX[0] + width - rightAreaWidth, horizontalLineY[5] + leftTextSize / 2, rightTextPaint);
                        }
                    } else if (period == PERIOD[2]) {
                        if (contentData.isStock) {
                            canvas.drawText("" + contentData.rightBCenter[2], horizontalLineX[0] + width - rightAreaWidth, horizontalLineY[5] + leftTextSize / 2, rightTextPaint);
                        } else {
                            canvas.drawText("" + contentData.rightIndexBCenter[2], horizontalLineX[0] + width - rightAreaWidth, horizontalLineY[5] + leftTextSize / 2, rightTextPaint);
                        }
                    } else {
                        if (contentData.isStock) {
                            canvas.drawText("" + contentData.rightBCenter[3], horizontalLineX[0] + width - rightAreaWidth, horizontalLineY[5] + leftTextSize / 2, rightTextPaint);
                        } else {
                            canvas.drawText("" + contentData.rightIndexBCenter[3], horizontalLineX[0] + width - rightAreaWidth, horizontalLineY[5] + leftTextSize / 2, rightTextPaint);
                        }
                    }
                } else {
                    // The center row again uses "0" as its placeholder, as in the left column.
                    canvas.drawText("0", horizontalLineX[0] + width - rightAreaWidth, horizontalLineY[5] + leftTextSize / 2, rightTextPaint);
                }
            } else if (i == 4) {
                if (contentData != null) {
                    if (period == PERIOD[0]) {
                        if (contentData.isStock) {
                            // Stock right B second low for slot 0.
                            canvas.drawText("" + contentData.rightBSecondLow[0], horizontalLineX[0] + width - rightAreaWidth, horizontalLineY[7] + leftTextSize / 2, rightTextPaint);
                        } else {
                            // Index right B second low for slot 0.
                            canvas.drawText("" + contentData.rightIndexBSecondLow[0], horizontalLineX[0] + width - rightAreaWidth, horizontalLineY[7] + leftTextSize / 2, rightTextPaint);
                        }
                    } else if (period == PERIOD[1]) {
                        if (contentData.isStock) {
                            canvas.drawText("" + contentData.rightBSecondLow[1], horizontalLineX[0] + width - rightAreaWidth, horizontalLineY[7] + leftTextSize / 2, rightTextPaint);
                        } else {
                            canvas.drawText("" + contentData.rightIndexBSecondLow[1], horizontalLineX[0] + width - rightAreaWidth, horizontalLineY[7] + leftTextSize / 2, rightTextPaint);
                        }
                    } else if (period == PERIOD[2]) {
                        if (contentData.isStock) {
                            canvas.drawText("" + contentData.rightBSecondLow[2], horizontalLineX[0] + width - rightAreaWidth, horizontalLineY[7] + leftTextSize / 2, rightTextPaint);
                        } else {
                            canvas.drawText("" + contentData.rightIndexBSecondLow[2], horizontalLineX[0] + width - rightAreaWidth, horizontalLineY[7] + leftTextSize / 2, rightTextPaint);
                        }
                    } else {
                        if (contentData.isStock) {
                            canvas.drawText("" + contentData.rightBSecondLow[3], horizontalLineX[0] + width - rightAreaWidth, horizontalLineY[7] + leftTextSize / 2, rightTextPaint);
                        } else {
                            canvas.drawText("" + contentData.rightIndexBSecondLow[3], horizontalLineX[0] + width - rightAreaWidth, horizontalLineY[7] + leftTextSize / 2, rightTextPaint);
                        }
                    }
                } else {
                    // Row 4 placeholder "-".
                    canvas.drawText("-", horizontalLineX[0] + width - rightAreaWidth, horizontalLineY[7] + leftTextSize / 2, rightTextPaint);
                }
            } else if (i == 5) {
                if (contentData != null) {
                    if (period == PERIOD[0]) {
                        if (contentData.isStock) {
                            // Stock right B first low for slot 0.
                            canvas.drawText("" + contentData.rightBFirstLow[0], horizontalLineX[0] + width - rightAreaWidth, (horizontalLineY[8] + horizontalLineY[9]) / 2 + leftTextSize / 2, rightTextPaint);
                        } else {
                            // Index right B first low for slot 0.
                            canvas.drawText("" + contentData.rightIndexBFirstLow[0], horizontalLineX[0] + width - rightAreaWidth, (horizontalLineY[8] + horizontalLineY[9]) / 2 + leftTextSize / 2, rightTextPaint);
                        }
                    } else if (period == PERIOD[1]) {
                        if (contentData.isStock) {
                            canvas.drawText("" + contentData.rightBFirstLow[1], horizontalLineX[0] + width - rightAreaWidth, (horizontalLineY[8] + horizontalLineY[9]) / 2 + leftTextSize / 2, rightTextPaint);
                        } else {
                            canvas.drawText("" + contentData.rightIndexBFirstLow[1], horizontalLineX[0] + width - rightAreaWidth, (horizontalLineY[8] + horizontalLineY[9]) / 2 + leftTextSize / 2, rightTextPaint);
                        }
                    } else if (period == PERIOD[2]) {
                        if (contentData.isStock) {
                            canvas.drawText("" + contentData.rightBFirstLow[2], horizontalLineX[0] + width - rightAreaWidth, (horizontalLineY[8] + horizontalLineY[9]) / 2 + leftTextSize / 2, rightTextPaint);
                        } else {
                            canvas.drawText("" + contentData.rightIndexBFirstLow[2], horizontalLineX[0] + width - rightAreaWidth, (horizontalLineY[8] + horizontalLineY[9]) / 2 + leftTextSize / 2, rightTextPaint);
                        }
                    } else {
                        if (contentData.isStock) {
                            canvas.drawText("" + contentData.rightBFirstLow[3], horizontalLineX[0] + width - rightAreaWidth, (horizontalLineY[8] + horizontalLineY[9]) / 2 + leftTextSize / 2, rightTextPaint);
                        } else {
                            canvas.drawText("" + contentData.rightIndexBFirstLow[3], horizontalLineX[0] + width - rightAreaWidth, (horizontalLineY[8] + horizontalLineY[9]) / 2 + leftTextSize / 2, rightTextPaint);
                        }
                    }
                } else {
                    // Row 5 placeholder "-".
                    canvas.drawText("-", horizontalLineX[0] + width - rightAreaWidth, (horizontalLineY[8] + horizontalLineY[9]) / 2 + leftTextSize / 2, rightTextPaint);
                }
            } else {
                // Row 6 shows rightSubText only when both it and contentData are present.
                if (contentData != null && rightSubText != null) {
                    if (contentData.isStock) {
                        // In full screen, a stock always shows its right sub text.
                        if (fullScreen) {
                            canvas.drawText(rightSubText, horizontalLineX[0] + width - rightAreaWidth, (horizontalLineY[9] + horizontalLineY[10]) / 2 + leftTextSize / 2, rightTextPaint);
                        } else {
                            // Outside full screen, a stock shows the right sub text only for
                            // FUNCTION_ID[1]. Any other functionId draws an empty string, which
                            // leaves the cell visibly blank rather than showing "-".
                            if (functionId.equals(FUNCTION_ID[1])) {
                                canvas.drawText(rightSubText, horizontalLineX[0] + width - rightAreaWidth, (horizontalLineY[9] + horizontalLineY[10]) / 2 + leftTextSize / 2, rightTextPaint);
                            } else {
                                canvas.drawText("", horizontalLineX[0] + width - rightAreaWidth, (horizontalLineY[9] + horizontalLineY[10]) / 2 + leftTextSize / 2, rightTextPaint);
                            }
                        }
                    } else {
                        // Index sub text is drawn whatever the screen mode or functionId.
                        canvas.drawText(rightSubText, horizontalLineX[0] + width - rightAreaWidth, (horizontalLineY[9] + horizontalLineY[10]) / 2 + leftTextSize / 2, rightTextPaint);
                    }
                } else {
                    // "-" covers a null contentData or a null rightSubText.
                    canvas.drawText("-", horizontalLineX[0] + width - rightAreaWidth, (horizontalLineY[9] + horizontalLineY[10]) / 2 + leftTextSize / 2, rightTextPaint);
                }
            }
        }
    }

    /**
     * Overridden with an empty body, so a call to onDrawPrice on this view draws nothing.
     */
    @Override
    public void onDrawPrice(Canvas canvas) {
    }

    /**
     * Maps one int value onto the five-level grid and appends its point to two parallel lists:
     * gdtList receives the x and gftList the y. Every branch appends exactly one entry to each
     * list, so the two lists always stay the same length. isTwo picks the left B arrays when true
     * and the right B arrays when false, and index is the period slot from 0 to 3.
     */
    private void onDrawBOtherBrokenLine(int index, int colIndex, ArrayList<Float> gdtList, ArrayList<Float> gftList, int finalValue, boolean isTwo, float horizontalX, Path path) {
        // These zeros are always overwritten by one of the two branches below before use.
        float indexBCenter = 0.0f;
        float indexBFirstHigh = 0.0f;
        float indexBSecondHigh = 0.0f;
        float indexBFirstLow = 0.0f;
        float indexBSecondLow = 0.0f;
        // The true case reads the left arrays, which the caller uses for the first-value line.
        if (isTwo) {
            indexBCenter = contentData.leftBCenter[index];
            indexBFirstHigh = contentData.leftBFirstHigh[index];
            indexBSecondHigh = contentData.leftBSecondHigh[index];
            indexBFirstLow = contentData.leftBFirstLow[index];
            indexBSecondLow = contentData.leftBSecondLow[index];
        } else {
            // The false case reads the right arrays, used for the second-value line.
            indexBCenter = contentData.rightBCenter[index];
            indexBFirstHigh = contentData.rightBFirstHigh[index];
            indexBSecondHigh = contentData.rightBSecondHigh[index];
            indexBFirstLow = contentData.rightBFirstLow[index];
            indexBSecondLow = contentData.rightBSecondLow[index];
        }
        if (finalValue > indexBCenter) {
            // Exact level matches are checked before interpolating, so a value equal to a level
            // lands exactly on that level's line with no truncation error.
            if (finalValue == indexBFirstHigh) {
                gftList.add(horizontalLineY[1]);
            } else if (finalValue == indexBSecondHigh) {
                gftList.add(horizontalLineY[3]);
            } else if (finalValue < indexBSecondHigh) {
                int c = (int) (((indexBSecondHigh - finalValue) / ((indexBSecondHigh - indexBCenter) / (horizontalLineY[5] - horizontalLineY[3]))));
                gftList.add(horizontalLineY[3] + c);
            } else {
                int c = (int) (((indexBFirstHigh - finalValue) / ((indexBFirstHigh - indexBSecondHigh) / (horizontalLineY[3] - horizontalLineY[1]))));
                gftList.add(horizontalLineY[1] + c);
            }
            // The x is appended once after whichever y branch ran, keeping the pair aligned.
            gdtList.add(horizontalX);
        } else {
            // The center value is drawn on the center line; any other value, zero included, is
            // placed against the low levels.
            if (finalValue == indexBCenter) {
                gftList.add(horizontalLineY[5]);
                gdtList.add(horizontalX);
            } else {
                if (finalValue == indexBFirstLow) {
                    gftList.add(horizontalLineY[9]);
                } else if (finalValue == indexBSecondLow) {
                    gftList.add(horizontalLineY[7]);
                } else if (finalValue < indexBSecondLow) {
                    int c = (int) (((indexBSecondLow - finalValue) / ((indexBSecondLow - indexBFirstLow) / (horizontalLineY[9] - horizontalLineY[7]))));
                    gftList.add(horizontalLineY[7] + c);
                } else {
                    int c = (int) (((indexBCenter - finalValue) / ((indexBCenter - indexBSecondLow) / (horizontalLineY[7] - horizontalLineY[5]))));
                    gftList.add(horizontalLineY[5] + c);
                }
                // One x per call, appended after the lower-half y.
                gdtList.add(horizontalX);
            }
        }
    }

    // 非個股時使用右側指數的 B 值計算折線位置
    private void onDrawBOtherBrokenLine(int index, int colIndex, ArrayList<Float> gdtList, ArrayList<Float> gftList, float finalValue, float horizontalX, Path path) {
        // This variant takes a float value and uses the same grid lines and interpolation as the
        // int variant.
        float indexBCenter = contentData.rightIndexBCenter[index];
        // All five levels come from the right index arrays at the period slot, so that slot must
        // be in the range 0 to 3.
        float indexBFirstHigh = contentData.rightIndexBFirstHigh[index];
        float indexBSecondHigh = contentData.rightIndexBSecondHigh[index];
        float indexBFirstLow = contentData.rightIndexBFirstLow[index];
        float indexBSecondLow = contentData.rightIndexBSecondLow[index];
        // Same branch order as the int variant: exact level matches first, then interpolation in
        // whichever band holds the value.
        if (finalValue > indexBCenter) {
            if (finalValue == indexBFirstHigh) {
                gftList.add(horizontalLineY[1]);
            } else if (finalValue == indexBSecondHigh) {
                gftList.add(horizontalLineY[3]);
            } else if (finalValue < indexBSecondHigh) {
                int c = (int) (((indexBSecondHigh - finalValue) / ((indexBSecondHigh - indexBCenter) / (horizontalLineY[5] - horizontalLineY[3]))));
                gftList.add(horizontalLineY[3] + c);
            } else {
                int c = (int) (((indexBFirstHigh - finalValue) / ((indexBFirstHigh - indexBSecondHigh) / (horizontalLineY[3] - horizontalLineY[1]))));
                gftList.add(horizontalLineY[1] + c);
            }
            gdtList.add(horizontalX);
        } else {
            // The center value is drawn on center line 5, as in the int variant.
            if (finalValue == indexBCenter) {
                // Here the x is appended before the y, but since the lists are separate the pair
                // still lines up by position.
                gdtList.add(horizontalX);
                gftList.add(horizontalLineY[5]);
            } else {
                if (finalValue == indexBFirstLow) {
                    gftList.add(horizontalLineY[9]);
                } else if (finalValue == indexBSecondLow) {
                    gftList.add(horizontalLineY[7]);
                } else if (finalValue < indexBSecondLow) {
                    // Values below second low interpolate from line 7 using the second low to
                    // first low spacing. Every other value not matched above uses the
                    // center-to-second-low scale.
                    int c = (int) (((indexBSecondLow - finalValue) / ((indexBSecondLow - indexBFirstLow) / (horizontalLineY[9] - horizontalLineY[7]))));
                    gftList.add(horizontalLineY[7] + c);
                } else {
                    int c = (int) (((indexBCenter - finalValue) / ((indexBCenter - indexBSecondLow) / (horizontalLineY[7] - horizontalLineY[5]))));
                    gftList.add(horizontalLineY[5] + c);
                }
                // One x per call keeps gdtList and gftList the same length.
                gdtList.add(horizontalX);
            }
        }
    }

    /**
     * Builds the overlay polylines from contentData.item. A stock gets two lines, one from each
     * item's firstValue and one from its secondValue. An index gets one line from firstValue.
     * Nothing is drawn when contentData is null.
     */
    @Override
    public void onDrawOtherBrokenLine(Canvas canvas) {
        if (contentData != null) {
            String strNowValue, strHighValue;
            // The stock path parses values as int and uses the int helper. The index path below
            // parses floats and uses the float helper, which reads the right index arrays.
            if (contentData.isStock) {
                Path upperPath = new Path();
                Path lowerPath = new Path();

                // colIndex starts at the last column and counts down while i counts up, so screen
                // column i shows item verticalDivideNum - i. The last item ends up leftmost and
                // item 0 rightmost.
                int colIndex = verticalDivideNum;
                int nowValue = 0, lowValue = 0;
                ArrayList<Float> upperTwoList = new ArrayList<Float>();
                ArrayList<Float> upperThreeList = new ArrayList<Float>();
                ArrayList<Float> lowerTwoList = new ArrayList<Float>();
                ArrayList<Float> lowerThreeList = new ArrayList<Float>();
                // With verticalDivideNum of 4, i runs from 0 to 4 and colIndex from 4 to 0. That
                // needs at least five items and at least six verticalLineX entries, because
                // verticalLineX[i + 1] is read.
                for (int i = 0; i < verticalDivideNum + 1 && colIndex >= 0; i++) {
                    if (contentData.isStock) {
                        // Commas are stripped before parsing, so "1,234" parses as 1234. trim runs
                        // outside the try block, so firstValue and secondValue must be non-null.
                        strNowValue = new String(contentData.item.get(colIndex).firstValue.trim().replaceAll(",", ""));
                        nowValue = 0;
                        try {
                            // A value that is not a whole number, such as "12.5", "-" or an empty
                            // string, makes parseInt throw. The exception is swallowed and the
                            // value stays 0, which is then plotted like any real 0.
                            nowValue = Integer.parseInt(strNowValue.toString());
                        } catch (Exception ex) {
                        }
                        strHighValue = new String(contentData.item.get(colIndex).secondValue.trim().replaceAll(",", ""));
                        lowValue = 0;
                        try {
                            // The second value is parsed the same way and falls back to 0 on any
                            // parse failure.
                            lowValue = Integer.parseInt(strHighValue.toString());
                        } catch (Exception ex) {
                        }
                    } else {
                        strNowValue = new String(contentData.item.get(colIndex).firstValue.trim().replaceAll(",", ""));
                        nowValue = 0;
                        try {
                            nowValue = Integer.parseInt(strNowValue.toString());
                        } catch (Exception ex) {
                        }
                        strHighValue = new String(contentData.item.get(colIndex).secondValue.trim().replaceAll(",", ""));
                        lowValue = 0;
                        try {
                            lowValue = Integer.parseInt(strHighValue.toString());
                        } catch (Exception ex) {
                        }
                    }

                    float horizontalX = 0;
                    // Each point sits at the horizontal center of its column. For example, lines
                    // at 0 and 50 give x = 25.
                    horizontalX = (verticalLineX[i] + verticalLineX[i + 1]) / 2;
                    // The period slot passed to the helper follows the same mapping as the labels:
                    // PERIOD[0] to PERIOD[2] give slots 0 to 2, and anything else gives slot 3.
                    if (period == PERIOD[0]) {
                        // The first value is mapped against the left B levels into the upper
                        // lists.
                        onDrawBOtherBrokenLine(0, i, upperTwoList, upperThreeList, nowValue, true, horizontalX, upperPath);
                        // The second value is mapped against the right B levels into the lower
                        // lists.
                        onDrawBOtherBrokenLine(0, i, lowerTwoList, lowerThreeList, lowValue, false, horizontalX, lowerPath);
                    } else if (period == PERIOD[1]) {
                        onDrawBOtherBrokenLine(1, i, upperTwoList, upperThreeList, nowValue, true, horizontalX, upperPath);
                        onDrawBOtherBrokenLine(1, i, lowerTwoList, lowerThreeList, lowValue, false, horizontalX, lowerPath);
                    } else if (period == PERIOD[2]) {
                        onDrawBOtherBrokenLine(2, i, upperTwoList, upperThreeList, nowValue, true, horizontalX, upperPath);
                        onDrawBOtherBrokenLine(2, i, lowerTwoList, lowerThreeList, lowValue, false, horizontalX, upperPath);

                    } else {
                        onDrawBOtherBrokenLine(3, i, upperTwoList, upperThreeList, nowValue, true, horizontalX, upperPath);
                        onDrawBOtherBrokenLine(3, i, lowerTwoList, lowerThreeList, lowValue, false, horizontalX, lowerPath);
                    }
                    // Stepping colIndex down keeps it equal to verticalDivideNum - i on every
                    // pass.
                    colIndex--;
                }

                // The y list always has the same size as the x list, because each helper call
                // appends to both.
                int size = upperTwoList.size();
                for (int i = 0; i < size; i++) {
                    if (i == 0) {
                        // The first point starts the path and each later point adds a straight
                        // segment. An empty list leaves the path empty, so nothing visible is
                        // drawn.
                        upperPath.moveTo(upperTwoList.get(i), upperThreeList.get(i));
                    } else {
                        upperPath.lineTo(upperTwoList.get(i), upperThreeList.get(i));
                    }
                }
                // Points are drawn after the path so the markers sit on top of the line.
                canvas.drawPath(upperPath, twoOtherLinePaint);
                for (int i = 0; i < size; i++) {
                    canvas.drawPoint(upperTwoList.get(i), upperThreeList.get(i), twoOtherPointPaint);
                }


                // The lower line is built the same way from its own pair of lists.
                size = lowerTwoList.size();
                for (int i = 0; i < size; i++) {
                    if (i == 0) {
                        lowerPath.moveTo(lowerTwoList.get(i), lowerThreeList.get(i));
                    } else {
                        lowerPath.lineTo(lowerTwoList.get(i), lowerThreeList.get(i));
                    }
                }
                // The lower line and its markers use the separate three* paints, so the two lines
                // can be told apart.
                canvas.drawPath(lowerPath, threeOtherLinePaint);
                for (int i = 0; i < size; i++) {
                    canvas.drawPoint(lowerTwoList.get(i), lowerThreeList.get(i), threeOtherPointPaint);
                }
            } else {
                // An index has a single line built only from firstValue.
                Path upperPath = new Path();
                int colIndex = verticalDivideNum;
                float finalValue = 0;
                ArrayList<Float> upperTwoList = new ArrayList<Float>();
                ArrayList<Float> upperThreeList = new ArrayList<Float>();
                for (int i = 0; i < verticalDivideNum + 1 && colIndex >= 0; i++) {
                    strNowValue = new String(contentData.item.get(colIndex).firstValue.trim().replaceAll(",", ""));
                    finalValue = 0;
                    try {
                        // Float parsing keeps fractions, so "1,234.5" becomes 1234.5 after comma
                        // removal. Any parse failure leaves 0.
                        finalValue = Float.parseFloat(strNowValue.toString());
                    } catch (Exception ex) {
                    }
                    float horizontalX = 0;
                    horizontalX = (verticalLineX[i] + verticalLineX[i + 1]) / 2;
                    if (period == PERIOD[0]) {
                        // The float helper reads rightIndex levels for the chosen period slot.
                        onDrawBOtherBrokenLine(0, i, upperTwoList, upperThreeList, finalValue, horizontalX, upperPath);
                    } else if (period == PERIOD[1]) {
                        onDrawBOtherBrokenLine(1, i, upperTwoList, upperThreeList, finalValue, horizontalX, upperPath);
                    } else if (period == PERIOD[2]) {
                        onDrawBOtherBrokenLine(2, i, upperTwoList, upperThreeList, finalValue, horizontalX, upperPath);
                    } else {
                        onDrawBOtherBrokenLine(3, i, upperTwoList, upperThreeList, finalValue, horizontalX, upperPath);
                    }
                    colIndex--;
                }
                // The path is joined in column order, left to right, then drawn with
                // twoOtherLinePaint.
                int size = upperTwoList.size();
                for (int i = 0; i < size; i++) {
                    if (i == 0) {
                        upperPath.moveTo(upperTwoList.get(i), upperThreeList.get(i));
                    } else {
                        upperPath.lineTo(upperTwoList.get(i), upperThreeList.get(i));
                    }
                }
                // The path is drawn before the point markers, the same order as the stock lines.
                canvas.drawPath(upperPath, twoOtherLinePaint);
                for (int i = 0; i < size; i++) {
                    canvas.drawPoint(upperTwoList.get(i), upperThreeList.get(i), twoOtherPointPaint);
                }
            }
        }
    }

    /**
     * Overridden with an empty body, so a call to onDrawVerticalData on this view draws nothing.
     */
    @Override
    public void onDrawVerticalData(Canvas canvas) {
    }
}

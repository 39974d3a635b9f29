/*
 * Chart view that reuses the drawing framework of AfterMarketSecuritiesStock and overrides its
 * hooks to paint seven text rows on each side, a price polyline, two extra polylines and paired
 * vertical bars. Every hook reads shared inherited state: contentData with its item list and
 * per-period scale arrays, the grid coordinates horizontalLineX, horizontalLineY and
 * verticalLineX, and the period, functionId and fullScreen flags. The data hooks walk
 * verticalDivideNum + 1 columns, pairing column 0 with item index verticalDivideNum and the last
 * column with item 0. Each point is placed at the centre of its column. The period field is mapped
 * to a slot index 0 to 3 that picks the matching entry of each scale array, and numbers that fail
 * to parse become zero instead of stopping the draw.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.drateto.variable.object.ADLoanStk;
import com.drateto.variable.utility.AfterMarketUtility;

import java.util.ArrayList;

/**
 * Only the drawing hooks below are overridden; the paints, grid coordinates and data they read are
 * inherited from the parent view.
 */
public class AfterMarketSecuritiesInOut extends AfterMarketSecuritiesStock {

    private final boolean DEBUG = false;
    private final String TAG = "AfterMarketSecuritiesInOut";

    /**
     * Each constructor passes straight to the matching parent constructor, because this subclass
     * keeps no per-instance state that needs setting up.
     */
    public AfterMarketSecuritiesInOut(Context context) {
        super(context);
    }

    public AfterMarketSecuritiesInOut(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AfterMarketSecuritiesInOut(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDrawLeftHorizentalText(Canvas canvas) {
        // Seven rows from top to bottom: a title, five scale values from contentData and a footer.
        // Each y is a grid line, or the midpoint of two lines, plus half the text size, because
        // drawText takes a baseline; lines at 100 and 140 with size 20 give 120 + 10 = 130.
        for (int i = 0; i < 7; i++) {
            // Resetting on each pass stops a colour set for one row from carrying into the next,
            // which matters because several branches draw without setting any colour.
            resetLeftTextPaint();

            if (i == 0) {
                if (leftText == null) {
                    canvas.drawText("-", horizontalLineX[0], (horizontalLineY[0] + horizontalLineY[1]) / 2F + (leftTextSize / 2), leftTextPaint);
                } else {
                    // In full screen the title keeps the reset paint; only the normal view colours
                    // it by functionId and row.
                    if (fullScreen) {
                        canvas.drawText(leftText, horizontalLineX[0], (horizontalLineY[0] + horizontalLineY[1]) / 2F + (leftTextSize / 2), leftTextPaint);
                    } else {
                        setLeftTextPaintColor(functionId, i, leftTextPaint);
                        canvas.drawText(leftText, horizontalLineX[0], (horizontalLineY[0] + horizontalLineY[1]) / 2F + (leftTextSize / 2), leftTextPaint);
                    }
                }
            } else if (i == 1) {
                // Without data the row shows "-" in the reset paint, because the row colour is
                // only applied once data exists.
                if (contentData != null) {
                    setLeftTextPaintColor(functionId, i, leftTextPaint);
                    String text = "-";
                    // period selects slot 0, 1 or 2 when it equals PERIOD[0], [1] or [2]; any
                    // other value falls through to slot 3, so each scale array needs at least four
                    // entries.
                    if (period == PERIOD[0]) {
                        // A value of exactly 0.0 counts as absent and is shown as "-" instead of a
                        // number.
                        if (contentData.leftAFirstHigh[0] != 0.0F) {
                            text = contentData.leftAFirstHigh[0] + "";
                        }
                        canvas.drawText(text, horizontalLineX[0], (horizontalLineY[1] + horizontalLineY[2]) / 2F + (leftTextSize / 2), leftTextPaint);
                    } else if (period == PERIOD[1]) {
                        if (contentData.leftAFirstHigh[1] != 0.0F) {
                            text = contentData.leftAFirstHigh[1] + "";
                        }
                        canvas.drawText(text, horizontalLineX[0], (horizontalLineY[1] + horizontalLineY[2]) / 2F + (leftTextSize / 2), leftTextPaint);
                    } else if (period == PERIOD[2]) {
                        if (contentData.leftAFirstHigh[2] != 0.0F) {
                            text = contentData.leftAFirstHigh[2] + "";
                        }
                        canvas.drawText(text, horizontalLineX[0], (horizontalLineY[1] + horizontalLineY[2]) / 2F + (leftTextSize / 2), leftTextPaint);
                    } else {
                        if (contentData.leftAFirstHigh[3] != 0.0F) {
                            text = contentData.leftAFirstHigh[3] + "";
                        }
                        canvas.drawText(text, horizontalLineX[0], (horizontalLineY[1] + horizontalLineY[2]) / 2F + (leftTextSize / 2), leftTextPaint);
                    }
                } else {
                    canvas.drawText("-", horizontalLineX[0], (horizontalLineY[1] + horizontalLineY[2]) / 2F + (leftTextSize / 2), leftTextPaint);
                }
            } else if (i == 2) {
                if (contentData != null) {
                    setLeftTextPaintColor(functionId, i, leftTextPaint);
                    String text = "-";
                    if (period == PERIOD[0]) {
                        if (contentData.leftASecondHigh[0] != 0.0F) {
                            text = contentData.leftASecondHigh[0] + "";
                        }
                        canvas.drawText(text, horizontalLineX[0], horizontalLineY[3] + (leftTextSize / 2), leftTextPaint);
                    } else if (period == PERIOD[1]) {
                        if (contentData.leftASecondHigh[1] != 0.0F) {
                            text = contentData.leftASecondHigh[1] + "";
                        }
                        canvas.drawText(text, horizontalLineX[0], horizontalLineY[3] + (leftTextSize / 2), leftTextPaint);
                    } else if (period == PERIOD[2]) {
                        if (contentData.leftASecondHigh[2] != 0.0F) {
                            text = contentData.leftASecondHigh[2] + "";
                        }
                        canvas.drawText(text, horizontalLineX[0], horizontalLineY[3] + (leftTextSize / 2), leftTextPaint);
                    } else {
                        if (contentData.leftASecondHigh[3] != 0.0F) {
                            text = contentData.leftASecondHigh[3] + "";
                        }
                        canvas.drawText(text, horizontalLineX[0], horizontalLineY[3] + (leftTextSize / 2), leftTextPaint);
                    }
                } else {
                    canvas.drawText("-", horizontalLineX[0], horizontalLineY[3] + (leftTextSize / 2), leftTextPaint);
                }
            } else if (i == 3) {
                if (contentData != null) {
                    setLeftTextPaintColor(functionId, i, leftTextPaint);
                    // The centre row differs from the others: a zero is printed as a number rather
                    // than replaced by "-", and the no-data fallback is "0".
                    if (period == PERIOD[0]) {
                        canvas.drawText(contentData.leftACenter[0] + "", horizontalLineX[0], horizontalLineY[5] + (leftTextSize / 2), leftTextPaint);
                    } else if (period == PERIOD[1]) {
                        canvas.drawText(contentData.leftACenter[1] + "", horizontalLineX[0], horizontalLineY[5] + (leftTextSize / 2), leftTextPaint);
                    } else if (period == PERIOD[2]) {
                        canvas.drawText(contentData.leftACenter[2] + "", horizontalLineX[0], horizontalLineY[5] + (leftTextSize / 2), leftTextPaint);
                    } else {
                        canvas.drawText(contentData.leftACenter[3] + "", horizontalLineX[0], horizontalLineY[5] + (leftTextSize / 2), leftTextPaint);
                    }
                } else {
                    canvas.drawText("0", horizontalLineX[0], horizontalLineY[5] + (leftTextSize / 2), leftTextPaint);
                }
            } else if (i == 4) {
                if (contentData != null) {
                    setLeftTextPaintColor(functionId, i, leftTextPaint);
                    String text = "-";
                    if (period == PERIOD[0]) {
                        if (contentData.leftASecondLow[0] != 0.0F) {
                            text = contentData.leftASecondLow[0] + "";
                        }
                        canvas.drawText(text, horizontalLineX[0], horizontalLineY[7] + (leftTextSize / 2), leftTextPaint);
                    } else if (period == PERIOD[1]) {
                        if (contentData.leftASecondLow[1] != 0.0F) {
                            text = contentData.leftASecondLow[1] + "";
                        }
                        canvas.drawText(text, horizontalLineX[0], horizontalLineY[7] + (leftTextSize / 2), leftTextPaint);
                    } else if (period == PERIOD[2]) {
                        if (contentData.leftASecondLow[2] != 0.0F) {
                            text = contentData.leftASecondLow[2] + "";
                        }
                        canvas.drawText(text, horizontalLineX[0], horizontalLineY[7] + (leftTextSize / 2), leftTextPaint);
                    } else {
                        if (contentData.leftASecondLow[3] != 0.0F) {
                            text = contentData.leftASecondLow[3] + "";
                        }
                        canvas.drawText(text, horizontalLineX[0], horizontalLineY[7] + (leftTextSize / 2), leftTextPaint);
                    }
                } else {
                    canvas.drawText("-", horizontalLineX[0], horizontalLineY[7] + (leftTextSize / 2), leftTextPaint);
                }
            } else if (i == 5) {
                if (contentData != null) {
                    setLeftTextPaintColor(functionId, i, leftTextPaint);
                    String text = "-";
                    if (period == PERIOD[0]) {
                        if (contentData.leftAFirstLow[0] != 0.0F) {
                            text = contentData.leftAFirstLow[0] + "";
                        }
                        canvas.drawText(text, horizontalLineX[0], (horizontalLineY[8] + horizontalLineY[9]) / 2F + (leftTextSize / 2), leftTextPaint);
                    } else if (period == PERIOD[1]) {
                        if (contentData.leftAFirstLow[1] != 0.0F) {
                            text = contentData.leftAFirstLow[1] + "";
                        }
                        canvas.drawText(text, horizontalLineX[0], (horizontalLineY[8] + horizontalLineY[9]) / 2F + (leftTextSize / 2), leftTextPaint);
                    } else if (period == PERIOD[2]) {
                        if (contentData.leftAFirstLow[2] != 0.0F) {
                            text = contentData.leftAFirstLow[2] + "";
                        }
                        canvas.drawText(text, horizontalLineX[0], (horizontalLineY[8] + horizontalLineY[9]) / 2F + (leftTextSize / 2), leftTextPaint);
                    } else {
                        if (contentData.leftAFirstLow[3] != 0.0F) {
                            text = contentData.leftAFirstLow[3] + "";
                        }
                        canvas.drawText(text, horizontalLineX[0], (horizontalLineY[8] + horizontalLineY[9]) / 2F + (leftTextSize / 2), leftTextPaint);
                    }
                } else {
                    canvas.drawText("-", horizontalLineX[0], (horizontalLineY[8] + horizontalLineY[9]) / 2F + (leftTextSize / 2), leftTextPaint);
                }
            } else {
                if (contentData != null && leftSubText != null) {
                    // Only stock data in the normal view gets a row colour; full screen and
                    // non-stock data draw leftSubText in the reset paint.
                    if (contentData.isStock) {
                        if (fullScreen) {
                            canvas.drawText(leftSubText, horizontalLineX[0], (horizontalLineY[9] + horizontalLineY[10]) / 2F + (leftTextSize / 2), leftTextPaint);
                        } else {
                            setLeftTextPaintColor(functionId, i, leftTextPaint);
                            canvas.drawText(leftSubText, horizontalLineX[0], (horizontalLineY[9] + horizontalLineY[10]) / 2F + (leftTextSize / 2), leftTextPaint);
                        }
                    } else {
                        canvas.drawText(leftSubText, horizontalLineX[0], (horizontalLineY[9] + horizontalLineY[10]) / 2F + (leftTextSize / 2), leftTextPaint);
                    }
                } else {
                    canvas.drawText("-", horizontalLineX[0], (horizontalLineY[9] + horizontalLineY[10]) / 2F + (leftTextSize / 2), leftTextPaint);
                }
            }
        }
    }

    @Override
    public void onDrawOtherBrokenLine(Canvas canvas) {
        // Both extra lines are drawn only for FUNCTION_ID[0] in full screen; in every other mode
        // this hook draws nothing.
        if (contentData != null) {
            if(functionId.equals(FUNCTION_ID[0])) {
                if ( fullScreen) {
                    // Paths and lists are created fresh on each draw, so points never pile up
                    // across frames.
                    Path twoBrokenLinePath = new Path();
                    Path threeBrokenLinePath = new Path();

                    // i counts item indexes down while iVerticalLineX counts columns up, so the
                    // loop needs at least verticalDivideNum + 1 items and verticalDivideNum + 2
                    // entries in verticalLineX. The item lookups sit outside the try blocks, so a
                    // shorter item list throws instead of defaulting to zero.
                    int i = verticalDivideNum;
                    int iVerticalLineX = 0;
                    ArrayList<Float> twoListX = new ArrayList<Float>();
                    ArrayList<Float> twoListY = new ArrayList<Float>();
                    ArrayList<Float> threeListX = new ArrayList<Float>();
                    ArrayList<Float> threeListY = new ArrayList<Float>();

                    // The two counters move in step, so either condition ends the walk after
                    // verticalDivideNum + 1 columns.
                    while (iVerticalLineX < verticalDivideNum + 1 && i >= 0) {
                        // A rate stays 0 when its parse fails; on the fixed full-screen scale 0
                        // equals the lowest bound, so such a point snaps to horizontalLineY[9].
                        float twoRate = 0.0F;
                        float threeRate = 0.0F;

                        // Both branches parse field c into the two series and field e into the
                        // three series in the same way.
                        if (contentData.isStock) {
                            // Commas are stripped and the final character is cut off before
                            // parsing, so "1,234.5x" becomes 1234.5. An empty string makes
                            // substring throw, and the catch then leaves the rate at 0.
                            StringBuilder sb = new StringBuilder(contentData.item.get(i).c.trim().replaceAll(",", ""));
                            try {
                                twoRate = Float.parseFloat(sb.substring(0, sb.toString().length() - 1));
                            } catch (Exception e) {
                            }

                            sb = new StringBuilder(contentData.item.get(i).e.trim().replaceAll(",", ""));

                            try {
                                threeRate = Float.parseFloat(sb.substring(0, sb.toString().length() - 1));
                            } catch (Exception e) {
                            }
                        } else {
                            StringBuilder sb = new StringBuilder(contentData.item.get(i).c.trim().replaceAll(",", ""));
                            try {
                                twoRate = Float.parseFloat(sb.substring(0, sb.toString().length() - 1));
                            } catch (Exception e) {
                            }

                            sb = new StringBuilder(contentData.item.get(i).e.trim().replaceAll(",", ""));

                            try {
                                threeRate = Float.parseFloat(sb.substring(0, sb.toString().length() - 1));
                            } catch (Exception e) {
                            }
                        }

                        // Each point is centred in its column: with verticalLineX[0] = 50 and [1]
                        // = 90, column 0 uses x = 70.
                        float iVerticalLineXEnd = (verticalLineX[iVerticalLineX] + verticalLineX[iVerticalLineX + 1]) / 2F;

                        // The period field is turned into the slot index the helper uses to pick
                        // scale bounds. Both series get the same column and x, so their points
                        // line up vertically.
                        if (period == PERIOD[0]) {
                            onDrawOtherBrokenLine(0, iVerticalLineX, twoListX, twoListY, twoRate, iVerticalLineXEnd, twoBrokenLinePath);
                            onDrawOtherBrokenLine(0, iVerticalLineX, threeListX, threeListY, threeRate, iVerticalLineXEnd, threeBrokenLinePath);
                        } else if (period == PERIOD[1]) {
                            onDrawOtherBrokenLine(1, iVerticalLineX, twoListX, twoListY, twoRate, iVerticalLineXEnd, twoBrokenLinePath);
                            onDrawOtherBrokenLine(1, iVerticalLineX, threeListX, threeListY, threeRate, iVerticalLineXEnd, threeBrokenLinePath);
                        } else if (period == PERIOD[2]) {
                            onDrawOtherBrokenLine(2, iVerticalLineX, twoListX, twoListY, twoRate, iVerticalLineXEnd, twoBrokenLinePath);
                            onDrawOtherBrokenLine(2, iVerticalLineX, threeListX, threeListY, threeRate, iVerticalLineXEnd, threeBrokenLinePath);
                        } else {
                            onDrawOtherBrokenLine(3, iVerticalLineX, twoListX, twoListY, twoRate, iVerticalLineXEnd, twoBrokenLinePath);
                            onDrawOtherBrokenLine(3, iVerticalLineX, threeListX, threeListY, threeRate, iVerticalLineXEnd, threeBrokenLinePath);
                        }
                        iVerticalLineX++;
                        i--;
                    }

                    // The helper appends one x and one y per call, so the paired lists always have
                    // equal length and index j names a single point.
                    int twoListSize = twoListX.size();
                    //先畫LineList裡面的線
                    for (int j = 0; j < twoListSize; j++) {
                        // The first point opens the path with moveTo; otherwise lineTo would start
                        // the segment from the path origin at (0, 0).
                        if (j == 0) {
                            twoBrokenLinePath.moveTo(twoListX.get(j), twoListY.get(j));
                        } else {
                            twoBrokenLinePath.lineTo(twoListX.get(j), twoListY.get(j));
                        }
                    }
                    canvas.drawPath(twoBrokenLinePath, twoOtherLinePaint);
                    //再畫Point裡面的點
                    for (int j = 0; j < twoListSize; j++) {
                        canvas.drawPoint(twoListX.get(j), twoListY.get(j), twoOtherPointPaint);
                    }

                    // The three series is built the same way on its own path and drawn with its
                    // own line and point paints.
                    int threeListSize = threeListX.size();
                    //先畫LineList裡面的線
                    for (int j = 0; j < threeListSize; j++) {
                        if (j == 0) {
                            threeBrokenLinePath.moveTo(threeListX.get(j), threeListY.get(j));
                        } else {
                            threeBrokenLinePath.lineTo(threeListX.get(j), threeListY.get(j));
                        }
                    }
                    canvas.drawPath(threeBrokenLinePath, threeOtherLinePaint);
                    //再畫Point裡面的點
                    for (int j = 0; j < threeListSize; j++) {
                        canvas.drawPoint(threeListX.get(j), threeListY.get(j), threeOtherPointPaint);
                    }
                }
            }
        }
    }

    @Override
    public void onDrawPrice(Canvas canvas) {
        // Unlike the extra lines, the price line is drawn in every mode whenever data exists.
        if (contentData != null) {
            Path brokenLinePath = new Path();
            ArrayList<Float> listX = new ArrayList<Float>();
            ArrayList<Float> listY = new ArrayList<Float>();
            int i = verticalDivideNum;
            int iVerticalLineX = 0;

            // This uses the same column walk as the extra lines: item verticalDivideNum lands in
            // column 0 and item 0 in the last column.
            while (iVerticalLineX < verticalDivideNum + 1 && i >= 0) {
                float price = 0F;
                try {
                    // Full-screen FUNCTION_ID[0] plots field l, and every other mode plots field
                    // f. Only commas are stripped here, with no trailing character cut off, and a
                    // failed parse leaves the price at 0.
                    if (functionId.equals(FUNCTION_ID[0]) && fullScreen) {
                        price = Float.parseFloat(contentData.item.get(i).l.trim().replaceAll(",", ""));
                    } else {
                        price = Float.parseFloat(contentData.item.get(i).f.trim().replaceAll(",", ""));
                    }
                } catch (Exception e) {
                }

                // The x is the centre between the column's two vertical lines, matching the extra
                // lines so every series shares the same x per column.
                float iVerticalLineXEnd = (verticalLineX[iVerticalLineX] + verticalLineX[iVerticalLineX + 1]) / 2F;
                // collectPricePoints gets the slot index, column, price, column centre and the
                // shared lists and path. drawPriceLine is called only once, after every column, so
                // it receives the whole series.
                if (period == PERIOD[0]) {
                    collectPricePoints(0, iVerticalLineX, price, listX, listY, iVerticalLineXEnd, brokenLinePath);
                } else if (period == PERIOD[1]) {
                    collectPricePoints(1, iVerticalLineX, price, listX, listY, iVerticalLineXEnd, brokenLinePath);
                } else if (period == PERIOD[2]) {
                    collectPricePoints(2, iVerticalLineX, price, listX, listY, iVerticalLineXEnd, brokenLinePath);
                } else {
                    collectPricePoints(3, iVerticalLineX, price, listX, listY, iVerticalLineXEnd, brokenLinePath);
                }
                iVerticalLineX++;
                i--;
            }

            drawPriceLine(canvas, brokenLinePath, listX, listY);
        }
    }

    @Override
    public void onDrawRightHorizentalText(Canvas canvas) {
        // The right column uses the same row positions as the left and takes its baseline offset
        // from leftTextSize, so both sides share baselines. Its x, horizontalLineX[0] + width -
        // rightAreaWidth, is where the right text area starts.
        for (int i = 0; i < 7; i++) {
            resetRightTextPaint();
            // Unlike the left side, every right row is coloured right after the reset, including
            // the fallback "-" rows.
            setRightTextPaintColor(functionId, i, rightTextPaint);
            if (i == 0) {
                if (rightText == null) {
                    canvas.drawText("-", horizontalLineX[0] + width - rightAreaWidth, (horizontalLineY[0] + horizontalLineY[1]) / 2F + (leftTextSize / 2), rightTextPaint);
                } else {
                    setRightTextPaintColor(functionId, i, rightTextPaint);
                    canvas.drawText(rightText, horizontalLineX[0] + width - rightAreaWidth, (horizontalLineY[0] + horizontalLineY[1]) / 2F + (leftTextSize / 2), rightTextPaint);
                }
            } else if (i == 1) {
                if (contentData != null) {
                    // In full screen each scale row shows a fixed label from RIGHT_PERCENT,
                    // entries 0 to 4 from top to bottom, whatever the period. In the normal view
                    // the period's slot of the matching right scale array is formatted by
                    // AfterMarketUtility.formatPrice.
                    if (period == PERIOD[0]) {
                        if (fullScreen) {
                            canvas.drawText(RIGHT_PERCENT[0], horizontalLineX[0] + width - rightAreaWidth, (horizontalLineY[1] + horizontalLineY[2]) / 2F + (leftTextSize / 2), rightTextPaint);
                        } else {
                            canvas.drawText(AfterMarketUtility.formatPrice(activity, contentData.rightFirstHigh[0]), horizontalLineX[0] + width - rightAreaWidth, (horizontalLineY[1] + horizontalLineY[2]) / 2F + (leftTextSize / 2), rightTextPaint);
                        }
                    } else if (period == PERIOD[1]) {
                        if (fullScreen) {
                            canvas.drawText(RIGHT_PERCENT[0], horizontalLineX[0] + width - rightAreaWidth, (horizontalLineY[1] + horizontalLineY[2]) / 2F + (leftTextSize / 2), rightTextPaint);
                        } else {
                            canvas.drawText(AfterMarketUtility.formatPrice(activity, contentData.rightFirstHigh[1]), horizontalLineX[0] + width - rightAreaWidth, (horizontalLineY[1] + horizontalLineY[2]) / 2F + (leftTextSize / 2), rightTextPaint);
                        }
                    } else if (period == PERIOD[2]) {
                        if (fullScreen) {
                            canvas.drawText(RIGHT_PERCENT[0], horizontalLineX[0] + width - rightAreaWidth, (horizontalLineY[1] + horizontalLineY[2]) / 2F + (leftTextSize / 2), rightTextPaint);
                        } else {
                            canvas.drawText(AfterMarketUtility.formatPrice(activity, contentData.rightFirstHigh[2]), horizontalLineX[0] + width - rightAreaWidth, (horizontalLineY[1] + horizontalLineY[2]) / 2F + (leftTextSize / 2), rightTextPaint);
                        }
                    } else {
                        if (fullScreen) {
                            canvas.drawText(RIGHT_PERCENT[0], horizontalLineX[0] + width - rightAreaWidth, (horizontalLineY[1] + horizontalLineY[2]) / 2F + (leftTextSize / 2), rightTextPaint);
                        } else {
                            canvas.drawText(AfterMarketUtility.formatPrice(activity, contentData.rightFirstHigh[3]), horizontalLineX[0] + width - rightAreaWidth, (horizontalLineY[1] + horizontalLineY[2]) / 2F + (leftTextSize / 2), rightTextPaint);
                        }
                    }
                } else {
                    canvas.drawText("-", horizontalLineX[0] + width - rightAreaWidth, (horizontalLineY[1] + horizontalLineY[2]) / 2F + (leftTextSize / 2), rightTextPaint);
                }
            } else if (i == 2) {
                if (contentData != null) {
                    if (period == PERIOD[0]) {
                        if (fullScreen) {
                            canvas.drawText(RIGHT_PERCENT[1], horizontalLineX[0] + width - rightAreaWidth, horizontalLineY[3] + (leftTextSize / 2), rightTextPaint);
                        } else {
                            canvas.drawText(AfterMarketUtility.formatPrice(activity, contentData.rightSecondHigh[0]), horizontalLineX[0] + width - rightAreaWidth, horizontalLineY[3] + (leftTextSize / 2), rightTextPaint);
                        }
                    } else if (period == PERIOD[1]) {
                        if (fullScreen) {
                            canvas.drawText(RIGHT_PERCENT[1], horizontalLineX[0] + width - rightAreaWidth, horizontalLineY[3] + (leftTextSize / 2), rightTextPaint);
                        } else {
                            canvas.drawText(AfterMarketUtility.formatPrice(activity, contentData.rightSecondHigh[1]), horizontalLineX[0] + width - rightAreaWidth, horizontalLineY[3] + (leftTextSize / 2), rightTextPaint);
                        }
                    } else if (period == PERIOD[2]) {
                        if (fullScreen) {
                            canvas.drawText(RIGHT_PERCENT[1], horizontalLineX[0] + width - rightAreaWidth, horizontalLineY[3] + (leftTextSize / 2), rightTextPaint);
                        } else {
                            canvas.drawText(AfterMarketUtility.formatPrice(activity, contentData.rightSecondHigh[2]), horizontalLineX[0] + width - rightAreaWidth, horizontalLineY[3] + (leftTextSize / 2), rightTextPaint);
                        }
                    } else {
                        if (fullScreen) {
                            canvas.drawText(RIGHT_PERCENT[1], horizontalLineX[0] + width - rightAreaWidth, horizontalLineY[3] + (leftTextSize / 2), rightTextPaint);
                        } else {
                            canvas.drawText(AfterMarketUtility.formatPrice(activity, contentData.rightSecondHigh[3]), horizontalLineX[0] + width - rightAreaWidth, horizontalLineY[3] + (leftTextSize / 2), rightTextPaint);
                        }
                    }
                } else {
                    canvas.drawText("-", horizontalLineX[0] + width - rightAreaWidth, horizontalLineY[3] + (leftTextSize / 2), rightTextPaint);
                }
            } else if (i == 3) {
                // As on the left, the centre row falls back to "0" rather than "-" when there is
                // no data.
                if (contentData != null) {
                    if (period == PERIOD[0]) {
                        if (fullScreen) {
                            canvas.drawText(RIGHT_PERCENT[2], horizontalLineX[0] + width - rightAreaWidth, horizontalLineY[5] + (leftTextSize / 2), rightTextPaint);
                        } else {
                            canvas.drawText(AfterMarketUtility.formatPrice(activity, contentData.rightCenter[0]), horizontalLineX[0] + width - rightAreaWidth, horizontalLineY[5] + (leftTextSize / 2), rightTextPaint);
                        }
                    } else if (period == PERIOD[1]) {
                        if (fullScreen) {
                            canvas.drawText(RIGHT_PERCENT[2], horizontalLineX[0] + width - rightAreaWidth, horizontalLineY[5] + (leftTextSize / 2), rightTextPaint);
                        } else {
                            canvas.drawText(AfterMarketUtility.formatPrice(activity, contentData.rightCenter[1]), horizontalLineX[0] + width - rightAreaWidth, horizontalLineY[5] + (leftTextSize / 2), rightTextPaint);
                        }
                    } else if (period == PERIOD[2]) {
                        if (fullScreen) {
                            canvas.drawText(RIGHT_PERCENT[2], horizontalLineX[0] + width - rightAreaWidth, horizontalLineY[5] + (leftTextSize / 2), rightTextPaint);
                        } else {
                            canvas.drawText(AfterMarketUtility.formatPrice(activity, contentData.rightCenter[2]), horizontalLineX[0] + width - rightAreaWidth, horizontalLineY[5] + (leftTextSize / 2), rightTextPaint);
                        }
                    } else {
                        if (fullScreen) {
                            canvas.drawText(RIGHT_PERCENT[2], horizontalLineX[0] + width - rightAreaWidth, horizontalLineY[5] + (leftTextSize / 2), rightTextPaint);
                        } else {
                            canvas.drawText(AfterMarketUtility.formatPrice(activity, contentData.rightCenter[3]), horizontalLineX[0] + width - rightAreaWidth, horizontalLineY[5] + (leftTextSize / 2), rightTextPaint);
                        }
                    }
                } else {
                    canvas.drawText("0", horizontalLineX[0] + width - rightAreaWidth, horizontalLineY[5] + (leftTextSize / 2), rightTextPaint);
                }
            } else if (i == 4) {
                if (contentData != null) {
                    if (period == PERIOD[0]) {
                        if (fullScreen) {
                            canvas.drawText(RIGHT_PERCENT[3], horizontalLineX[0] + width - rightAreaWidth, horizontalLineY[7] + (leftTextSize / 2), rightTextPaint);
                        } else {
                            canvas.drawText(AfterMarketUtility.formatPrice(activity, contentData.rightSecondLow[0]), horizontalLineX[0] + width - rightAreaWidth, horizontalLineY[7] + (leftTextSize / 2), rightTextPaint);
                        }
                    } else if (period == PERIOD[1]) {
                        if (fullScreen) {
                            canvas.drawText(RIGHT_PERCENT[3], horizontalLineX[0] + width - rightAreaWidth, horizontalLineY[7] + (leftTextSize / 2), rightTextPaint);
                        } else {
                            canvas.drawText(AfterMarketUtility.formatPrice(activity, contentData.rightSecondLow[1]), horizontalLineX[0] + width - rightAreaWidth, horizontalLineY[7] + (leftTextSize / 2), rightTextPaint);
                        }
                    } else if (period == PERIOD[2]) {
                        if (fullScreen) {
                            canvas.drawText(RIGHT_PERCENT[3], horizontalLineX[0] + width - rightAreaWidth, horizontalLineY[7] + (leftTextSize / 2), rightTextPaint);
                        } else {
                            canvas.drawText(AfterMarketUtility.formatPrice(activity, contentData.rightSecondLow[2]), horizontalLineX[0] + width - rightAreaWidth, horizontalLineY[7] + (leftTextSize / 2), rightTextPaint);
                        }
                    } else {
                        if (fullScreen) {
                            canvas.drawText(RIGHT_PERCENT[3], horizontalLineX[0] + width - rightAreaWidth, horizontalLineY[7] + (leftTextSize / 2), rightTextPaint);
                        } else {
                            canvas.drawText(AfterMarketUtility.formatPrice(activity, contentData.rightSecondLow[3]), horizontalLineX[0] + width - rightAreaWidth, horizontalLineY[7] + (leftTextSize / 2), rightTextPaint);
                        }
                    }
                } else {
                    canvas.drawText("-", horizontalLineX[0] + width - rightAreaWidth, horizontalLineY[7] + (leftTextSize / 2), rightTextPaint);
                }
            } else if (i == 5) {
                if (contentData != null) {
                    if (period == PERIOD[0]) {
                        if (fullScreen) {
                            canvas.drawText(RIGHT_PERCENT[4], horizontalLineX[0] + width - rightAreaWidth, (horizontalLineY[8] + horizontalLineY[9]) / 2F + (leftTextSize / 2), rightTextPaint);
                        } else {
                            canvas.drawText(AfterMarketUtility.formatPrice(activity, contentData.rightFirstLow[0]), horizontalLineX[0] + width - rightAreaWidth, (horizontalLineY[8] + horizontalLineY[9]) / 2F + (leftTextSize / 2), rightTextPaint);
                        }
                    } else if (period == PERIOD[1]) {
                        if (fullScreen) {
                            canvas.drawText(RIGHT_PERCENT[4], horizontalLineX[0] + width - rightAreaWidth, (horizontalLineY[8] + horizontalLineY[9]) / 2F + (leftTextSize / 2), rightTextPaint);
                        } else {
                            canvas.drawText(AfterMarketUtility.formatPrice(activity, contentData.rightFirstLow[1]), horizontalLineX[0] + width - rightAreaWidth, (horizontalLineY[8] + horizontalLineY[9]) / 2F + (leftTextSize / 2), rightTextPaint);
                        }
                    } else if (period == PERIOD[2]) {
                        if (fullScreen) {
                            canvas.drawText(RIGHT_PERCENT[4], horizontalLineX[0] + width - rightAreaWidth, (horizontalLineY[8] + horizontalLineY[9]) / 2F + (leftTextSize / 2), rightTextPaint);
                        } else {
                            canvas.drawText(AfterMarketUtility.formatPrice(activity, contentData.rightFirstLow[2]), horizontalLineX[0] + width - rightAreaWidth, (horizontalLineY[8] + horizontalLineY[9]) / 2F + (leftTextSize / 2), rightTextPaint);
                        }
                    } else {
                        if (fullScreen) {
                            canvas.drawText(RIGHT_PERCENT[4], horizontalLineX[0] + width - rightAreaWidth, (horizontalLineY[8] + horizontalLineY[9]) / 2F + (leftTextSize / 2), rightTextPaint);
                        } else {
                            canvas.drawText(AfterMarketUtility.formatPrice(activity, contentData.rightFirstLow[3]), horizontalLineX[0] + width - rightAreaWidth, (horizontalLineY[8] + horizontalLineY[9]) / 2F + (leftTextSize / 2), rightTextPaint);
                        }
                    }
                } else {
                    canvas.drawText("-", horizontalLineX[0] + width - rightAreaWidth, (horizontalLineY[8] + horizontalLineY[9]) / 2F + (leftTextSize / 2), rightTextPaint);
                }
            } else {
                // The footer needs both data and rightSubText; if either is null a "-" is drawn.
                if (contentData != null && rightSubText != null) {
                    if (contentData.isStock) {
                        // For stock data, full screen always prints rightSubText. In the normal
                        // view it is printed only for FUNCTION_ID[1], and any other function draws
                        // an empty string, leaving the footer blank.
                        if (fullScreen) {
                            canvas.drawText(rightSubText, horizontalLineX[0] + width - rightAreaWidth, (horizontalLineY[9] + horizontalLineY[10]) / 2F + (leftTextSize / 2), rightTextPaint);
                        } else {
                            if (functionId.equals(FUNCTION_ID[1])) {
                                canvas.drawText(rightSubText, horizontalLineX[0] + width - rightAreaWidth, (horizontalLineY[9] + horizontalLineY[10]) / 2F + (leftTextSize / 2), rightTextPaint);
                            } else {
                                canvas.drawText("", horizontalLineX[0] + width - rightAreaWidth, (horizontalLineY[9] + horizontalLineY[10]) / 2F + (leftTextSize / 2), rightTextPaint);
                            }
                        }
                    } else {
                        canvas.drawText(rightSubText, horizontalLineX[0] + width - rightAreaWidth, (horizontalLineY[9] + horizontalLineY[10]) / 2F + (leftTextSize / 2), rightTextPaint);
                    }
                } else {
                    canvas.drawText("-", horizontalLineX[0] + width - rightAreaWidth, (horizontalLineY[9] + horizontalLineY[10]) / 2F + (leftTextSize / 2), rightTextPaint);
                }
            }
        }
    }

    @Override
    public void onDrawVerticalData(Canvas canvas) {
        // Bars need both data and showVerticalData, and they use the same reversed column walk as
        // the lines.
        if (contentData != null && showVerticalData) {
            int i = verticalDivideNum;
            int iVerticalLineX = 0;

            while (iVerticalLineX < verticalDivideNum + 1 && i >= 0) {
                // Fields b and d are parsed as whole numbers after trimming and stripping commas.
                // A decimal such as "12.5" or a blank string fails the parse, and the bar value
                // stays 0.
                int twoValue = 0;
                int threeValue = 0;

                try {
                    twoValue = Integer.parseInt(contentData.item.get(i).b.trim().replaceAll(",", ""));
                } catch (Exception e) {
                }

                try {
                    threeValue = Integer.parseInt(contentData.item.get(i).d.trim().replaceAll(",", ""));
                } catch (Exception e) {
                }

                // Each column gets two bars: b with flag true and d with flag false. Both calls
                // receive the same slot index, column, leftAreaWidth and columnWidth.
                if (period == PERIOD[0]) {
                    drawVolumeBar(0, iVerticalLineX, twoValue, leftAreaWidth, columnWidth, true, canvas);
                    drawVolumeBar(0, iVerticalLineX, threeValue, leftAreaWidth, columnWidth, false, canvas);
                } else if (period == PERIOD[1]) {
                    drawVolumeBar(1, iVerticalLineX, twoValue, leftAreaWidth, columnWidth, true, canvas);
                    drawVolumeBar(1, iVerticalLineX, threeValue, leftAreaWidth, columnWidth, false, canvas);
                } else if (period == PERIOD[2]) {
                    drawVolumeBar(2, iVerticalLineX, twoValue, leftAreaWidth, columnWidth, true, canvas);
                    drawVolumeBar(2, iVerticalLineX, threeValue, leftAreaWidth, columnWidth, false, canvas);
                } else {
                    drawVolumeBar(3, iVerticalLineX, twoValue, leftAreaWidth, columnWidth, true, canvas);
                    drawVolumeBar(3, iVerticalLineX, threeValue, leftAreaWidth, columnWidth, false, canvas);
                }

                // Both counters advance together, exactly as in the line hooks.
                iVerticalLineX++;
                i--;
            }
        }
    }

    private void onDrawOtherBrokenLine(int period, int iVerticalLineX, ArrayList<Float> lineListX, ArrayList<Float> lineListY, float rate, float iVerticalLineXEnd, Path brokenLinePath) {

        // All bounds start at 0. A functionId that matches none of the branches, including
        // FUNCTION_ID[2], keeps every bound at 0.
        float centerValue = 0.0F, firstHighValue = 0.0F, secondHighValue = 0.0F, firstLowValue = 0.0F, secondLowValue = 0.0F;

        if (functionId.equals(FUNCTION_ID[0])){
            if (fullScreen) {
                // The full-screen scale is fixed. A rate of exactly 80 snaps to
                // horizontalLineY[1], 60 to [3], 40 to [5], 20 to [7] and 0 to [9].
                centerValue = 40F;
                firstHighValue = 80F;
                secondHighValue = 60F;
                firstLowValue = 0F;
                secondLowValue = 20F;
            } else {
                // The normal view reads its bounds from the same right scale arrays whose values
                // the right-hand labels print.
                centerValue = contentData.rightCenter[period];
                firstHighValue = contentData.rightFirstHigh[period];
                secondHighValue = contentData.rightSecondHigh[period];
                firstLowValue = contentData.rightFirstLow[period];
                secondLowValue = contentData.rightSecondLow[period];
            }
        } else if (functionId.equals(FUNCTION_ID[1])){
            // FUNCTION_ID[1] takes its bounds from the rightB arrays in both view modes.
            centerValue = contentData.rightBCenter[period];
            firstHighValue = contentData.rightBFirstHigh[period];
            secondHighValue = contentData.rightBSecondHigh[period];
            firstLowValue = contentData.rightBFirstLow[period];
            secondLowValue = contentData.rightBSecondLow[period];
        } else if (functionId.equals(FUNCTION_ID[2])) {
        }

        // Rates above the centre land in the upper half. An exact match with a bound snaps to that
        // bound's grid line, and any other value is interpolated. Matching uses exact float
        // equality, so a rate that is only close to a bound is interpolated.
        if (rate > centerValue) {//Y軸上方
            if (rate == firstHighValue) {
                lineListY.add(horizontalLineY[1]);
            } else if (rate == secondHighValue) {
                lineListY.add(horizontalLineY[3]);
            } else {
                if (functionId.equals(FUNCTION_ID[0]) && fullScreen) {
                    // The (int) cast truncates the pixel offset toward zero before it is applied, so
                    // interpolated points land on whole-pixel offsets from the base line.
                    float y2 = horizontalLineY[5] - (int) ((rate - centerValue) / ((firstHighValue - centerValue) / (horizontalLineY[5] - horizontalLineY[1])));
                    lineListY.add(y2);
                } else if(functionId.equals(FUNCTION_ID[1])) {
                    float y2 = horizontalLineY[5] - (int) (rate / ((firstHighValue - centerValue) / (horizontalLineY[1] - horizontalLineY[5])));
                    lineListY.add(y2);
                } else {
                    float y2 = horizontalLineY[1] + (int) (rate / ((firstHighValue - centerValue) / (horizontalLineY[5] - horizontalLineY[1])));
                    lineListY.add(y2);
                }
            }
            lineListX.add(iVerticalLineXEnd);
        } else if (rate == centerValue) {
            lineListX.add(iVerticalLineXEnd);
            lineListY.add(horizontalLineY[5]);
        } else {//Y軸下方
            if (rate == firstLowValue) {
                lineListY.add(horizontalLineY[9]);
            } else if (rate == secondLowValue) {
                lineListY.add(horizontalLineY[7]);
            } else {
                if (functionId.equals(FUNCTION_ID[0]) && fullScreen) {
                    float y2 = horizontalLineY[9] - (int) ((rate - firstLowValue) / ((centerValue - firstLowValue) / (horizontalLineY[9] - horizontalLineY[5])));
                    lineListY.add(y2);
                } else if (functionId.equals(FUNCTION_ID[1])){
                    float y2 = horizontalLineY[5] + (int) (rate / ((centerValue - firstLowValue) / (horizontalLineY[9] - horizontalLineY[5])));
                    lineListY.add(y2);
                } else {
                    float y2 = horizontalLineY[5] + (int) (rate / ((centerValue - firstLowValue) / (horizontalLineY[9] - horizontalLineY[5])));
                    lineListY.add(y2);
                }
            }
            // The x is appended after the y here, which is harmless because each list still gains
            // exactly one entry per call.
            lineListX.add(iVerticalLineXEnd);
        }
    }
}

/*
 * Draws an intraday chart of four per-minute series and lets the user inspect single ticks with a
 * vertical crosshair. setData turns session time ranges into a minutes-based time axis.
 * dataChanged picks one of three tick lists with its extremes and formats the left-axis labels.
 * onDraw lays out two panels, draws grids and hour labels, maps each tick to pixels and plots
 * item_V, item_Buy and item_Sell in the upper panel and item_diff in a lower panel that close mode
 * removes. Touch, long press and D-pad calls move the selected index col, and tickPoint, rebuilt
 * on each draw, links pixel x to tick index.
 */
package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.drateto.variable.object.JBData;
import com.drateto.variable.object.JBItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;

import java.util.ArrayList;
import java.util.Properties;

/**
 * Callers must call setData, then setDataType and dataChanged, before the view is drawn or
 * touched: onDraw reads area and totalTickCount from setData, and onTouchEvent reads diagramData.
 * A new data type takes effect only after dataChanged, while close mode is read on every draw.
 */
public class BuySellView extends View {
    /**
     * Indexes into X_Values for the five left-axis labels, top to bottom; TOP also serves as index
     * 0 of drawX and drawY.
     */
    private static int TOP = 0;
    private static int MIDDLE_TOP = 1;
    private static int MIDDLE = 2;
    private static int MIDDLE_DOWN = 3;
    private static int DOWN = 4;
    /**
     * Finger travel, in ratio-scaled units, up to which a press counts as still rather than a
     * drag.
     */
    private final int THRESHOLD = 5;
    private Context mContext;
    private IRotateEventListener diagramV1EventListener;

    private int diagramFontSize;
    private Properties messageProperties;

    public static final int TYPE_DATA_NUMBER = 0;
    public static final int TYPE_DATA_COUNT = 1;
    public static final int TYPE_DATA_AVERAGE = 2;
    private int dataType;

    /**
     * The tick list being drawn, chosen from diagramData by dataChanged.
     */
    public JBData diagramData;
    public ArrayList<JBItem> tick;
    /**
     * Left-axis label strings formatted by dataChanged, indexed TOP..DOWN.
     */
    private String[] X_Values = new String[5];
    /**
     * Panel bounds in pixels: first index 0 is the upper panel and 1 the lower diff panel; second
     * index 0 is the start edge and 1 the end edge. Recomputed on every draw.
     */
    private int[][] drawX = new int[2][2];
    private int[][] drawY = new int[2][2];

    /**
     * Heights of the upper and lower panels in pixels from the last layout; also used as the y
     * scale when mapping values.
     */
    private int top = 0;
    private int down = 0;
    /**
     * Index into tick and tickPoint of the tick under the crosshair; kept within 0..count-1.
     */
    private int col;
    private boolean touchLineArea = false;
    /**
     * Width of the widest left label; labels are right-aligned to this x.
     */
    private float maxXWidth = 0;
    private boolean isIncreased;

    /**
     * Extremes of the current tick list, copied by dataChanged; maxHi and minLow scale the upper
     * panel, maxDiffHi and minDiffLow the lower one.
     */
    public double maxHi;
    public double minLow;
    public double maxDiffHi;
    public double minDiffLow;
    public int count;

    /**
     * One color per series in drawing order: item_V, item_Buy, item_Sell, then item_diff.
     */
    private int[] lineColor = { Color.YELLOW, Color.RED, Color.GREEN, Color.CYAN };
    /**
     * Filled by setData, one row per session; axis offsets accumulate in row order.
     */
    private int[][] area; // 區間, 不同市場分開的時段(開始小時, 開始分, 結束小時, 結束
                          // 分)
    private boolean isCloseVolue = false;
    /**
     * Sum of minutes across all sessions, the denominator that maps a minute offset to an x pixel.
     */
    private int totalTickCount;
    /**
     * X pixel of each tick, rebuilt in onDraw; hit tests compare touch x against it.
     */
    private int[] tickPoint;
    private GestureDetector mGesture;
    private double dX; //按下的點
    private double mX;//移動的點
    private boolean isShowPriceLine; //是否顯示十字線
    private boolean isScroll = false; //是否拖曳
    /**
     * Set by screenOrientationChanged, or set to true by a touch that asks the listener to rotate.
     */
    private boolean landscapeMode;

    public BuySellView(Context context, IRotateEventListener diagramListener) {
        super(context);
        mContext = context;
        messageProperties = CommonUtility.getMessageProperties(context);
        // Font size scaled from 14 by the screen-width ratio helper.
        diagramFontSize = (int) UICalculator.getRatioWidth(((Activity) context), 14);
        diagramV1EventListener = diagramListener;
        mGesture = new GestureDetector(getContext(), new CustomGesture());
    }

    /**
     * Handles press and long press; MOVE events are consumed by onTouchEvent and never reach this
     * detector.
     */
    private class CustomGesture extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Records the press position; mX is reset so the later long-press check sees zero
            // travel until a MOVE arrives.
            dX = (int) e.getX();
            mX = dX;
            if (isShowPriceLine) {
                int x = (int) e.getX();
                int y = (int) e.getY();

                // Hit test over the whole plot: x within the upper panel's horizontal span, y from
                // the upper panel top down to the lower panel bottom.
                if (drawX[0][0] <= x && drawX[0][1] >= x && drawY[0][0] <= y
                        && drawY[1][1] >= y) {
                    // Only landscape allows picking a tick; in portrait a touch instead asks the
                    // listener to rotate, and screenOrientationChanged later resets col to 0.
                    if (true == landscapeMode) {
                        for (int i = 0; i < tickPoint.length; i++) {
                            // Tolerance of one pixel either side; if no tickPoint falls within it,
                            // col is left unchanged.
                            if (tickPoint[i] == x || tickPoint[i] == x + 1 || tickPoint[i] == x - 1) {
                                col = i;
                                postInvalidate();
                                break;
                            }
                        }

                    } else {
                        landscapeMode = true;
                        diagramV1EventListener.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                }
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            // Toggles only when the finger stayed within THRESHOLD of the press point, so a drag
            // that ends in a long press keeps the current crosshair state.
            if (Math.abs(dX - mX) <= UICalculator.getRatioWidth(((Activity) mContext), THRESHOLD)) {
                isShowPriceLine = !isShowPriceLine;
            }
            if (isShowPriceLine) {
                int x = (int) e.getX();
                int y = (int) e.getY();
                // With no ticks there is nothing to select, so the crosshair is forced off.
                if (count > 0) {
                    if (drawX[0][0] <= x && drawX[0][1] >= x && drawY[0][0] <= y
                            && drawY[1][1] >= y) {
                        for (int i = 0; i < tickPoint.length; i++) {

                            // Snaps to the exact tick, or else to the tick before the first
                            // tickPoint right of x; e.g. tickPoint {100,104,108} and x=106 gives
                            // col=1. A press left of the first tick or right of the last matches
                            // nothing and keeps col.
                            if (tickPoint[i] == x) {
                                col = i;
                                postInvalidate();
                                break;
                            } else if (tickPoint[i] > x && i - 1 > -1) {
                                col = i - 1;
                                postInvalidate();
                                break;
                            }
                        }
                    }
                } else {
                    isShowPriceLine = false;
                }
            }
            invalidate();
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return true;
        }
    }

    /**
     * Lays out both panels from the view size; viewHeight arrives already reduced by the bottom
     * margin reserved for hour labels.
     */
    private void calculateDiagramValues(int viewWidth, int viewHeight) {
        String msg = messageProperties.getProperty("JB_DIFF_TEXT");
        msg = msg.substring(0, msg.length() - 1);

        // Reserves width on the right for a five-digit number.
        float textWidth = Math.max(UICalculator.getTextWidth("10000", diagramFontSize),
                UICalculator.getTextWidth("10000", diagramFontSize));
        // The left label column is as wide as the widest of the top, bottom and middle-top labels
        // and the diff caption, so all of them right-align without clipping.
        float yTextWidth = Math.max(UICalculator.getTextWidth(X_Values[TOP], diagramFontSize),
                Math.max(UICalculator.getTextWidth(X_Values[DOWN], diagramFontSize),
                        Math.max(UICalculator.getTextWidth(msg, diagramFontSize),
                                UICalculator.getTextWidth(X_Values[MIDDLE_TOP], diagramFontSize))));
        maxXWidth = yTextWidth;
        // Close mode gives the upper panel the whole height, starting one font size lower, and
        // collapses the lower panel to zero height at its bottom edge.
        if (isCloseVolue) {
            top = 100 * viewHeight / 100;
            down = 0 * viewHeight / 100;

            drawX[0][0] = (int) yTextWidth + 10;
            // The added and subtracted left edge cancel, so the right edge is viewWidth - 28.
            drawX[0][1] = viewWidth - 28 - drawX[0][0] + drawX[0][0];
            drawY[0][0] = 4 + diagramFontSize;
            drawY[0][1] = drawY[0][0] + top;

            drawX[1][0] = drawX[0][0];
            drawX[1][1] = drawX[0][1];
            drawY[1][0] = drawY[0][1];
            drawY[1][1] = drawY[1][0] + down;
        } else {
            // Otherwise the height is split 80/20 with a 10 px gap; e.g. viewHeight 500 gives the
            // upper panel y 4..404 and the lower one 414..514.
            top = 80 * viewHeight / 100;

            down = viewHeight * 20 / 100;

            drawX[0][0] = (int) yTextWidth + 10;
            // The right edge also leaves room for the reserved number width: viewWidth - 28 -
            // textWidth.
            drawX[0][1] = viewWidth - 28 - drawX[0][0] - (int) textWidth + drawX[0][0];
            drawY[0][0] = 0 + 4;
            drawY[0][1] = drawY[0][0] + top;

            drawX[1][0] = drawX[0][0];
            drawX[1][1] = drawX[0][1];
            drawY[1][0] = drawY[0][1] + 10;
            drawY[1][1] = drawY[1][0] + down;
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setColor(Color.WHITE);
        paint.setTextSize(diagramFontSize);
        paint.setStyle(Paint.Style.FILL);
        // Two font heights plus 4 px stay free below the panels for the hour labels under the
        // lower panel.
        int marginHeight = diagramFontSize * 2 + 4; // 上下留白

        calculateDiagramValues(getWidth(), getHeight() - marginHeight);

        // Baseline for the top label, one font size below the upper panel's top; with TOP equal to
        // 0 this reads drawY[0][0].
        int textY = drawY[TOP][TOP] + diagramFontSize;
        int xDistance = 0;

        // The middle-top and middle-down labels sit one fifth of the panel height from the top and
        // bottom edges.
        xDistance = (drawY[TOP][1] - drawY[TOP][0]) / 5;

        // 左軸文字
        canvas.drawText(X_Values[TOP], maxXWidth
                - UICalculator.getTextWidth(X_Values[TOP], diagramFontSize), textY - 1, paint);
        canvas.drawText(X_Values[MIDDLE_TOP], maxXWidth
                - UICalculator.getTextWidth(X_Values[MIDDLE_TOP], diagramFontSize), textY
                + xDistance - 1, paint);
        canvas.drawText(X_Values[MIDDLE_DOWN], maxXWidth
                - UICalculator.getTextWidth(X_Values[MIDDLE_DOWN], diagramFontSize), drawY[TOP][1]
                - xDistance - 1, paint);
        canvas.drawText(X_Values[DOWN], maxXWidth
                - UICalculator.getTextWidth(X_Values[DOWN], diagramFontSize), drawY[TOP][1] - 1,
                paint);

        // The diff caption, without its last character, labels the lower panel at its top edge.
        String msg = messageProperties.getProperty("JB_DIFF_TEXT");
        msg = msg.substring(0, msg.length() - 1);
        canvas.drawText(msg, maxXWidth - UICalculator.getTextWidth(msg, diagramFontSize),
                drawY[1][0] + diagramFontSize, paint);
        // 上軸線
        canvas.drawRect(drawX[0][0] - 3, drawY[TOP][0], drawX[0][1] + 4, drawY[TOP][0] + 1, paint);
        // 下軸線
        canvas.drawRect(drawX[0][0] - 3, drawY[TOP][1], drawX[0][1] + 4, drawY[TOP][1] + 1, paint);
        // 虛線
        int yDistance = (drawY[TOP][1] - drawY[TOP][0]) / 4;
        paint.setColor(0xFF3A3A3A);
        // Three dashed lines split the upper panel into quarters; the middle label rides on the
        // second one only when it lies more than a font height below the top label, so the two
        // never overlap.
        for (int y = 1; y < 4; y++) {
            int bar = (drawY[TOP][0]) + yDistance * y;
            FinanceView.drawDashLine(canvas, 0xFF3A3A3A, drawX[TOP][0], bar, drawX[TOP][1], bar + 1);
            if (y == 2 && bar - textY > diagramFontSize) {
                paint.setColor(Color.WHITE);
                canvas.drawText(X_Values[MIDDLE], maxXWidth
                        - UICalculator.getTextWidth(X_Values[MIDDLE], diagramFontSize), bar
                        + diagramFontSize / 2, paint);
            }
        }
        // Two dashed lines split the lower panel into thirds.
        int yDistanceDiff = (drawY[1][1] - drawY[1][0]) / 3;
        for (int y = 1; y < 3; y++) {
            int bar = (drawY[1][0]) + yDistanceDiff * y;
            FinanceView.drawDashLine(canvas, 0xFF3A3A3A, drawX[1][0], bar, drawX[TOP][1], bar + 1);
        }

        // 畫線
        paint.setColor(Color.YELLOW);
        paint.setStyle(Paint.Style.FILL);

        // areaoffset[z] receives the minute offset where session z starts on the shared axis;
        // doffset walks that axis across all sessions.
        int[] areaoffset = new int[area.length];
        int doffset = 0;
        for (int zoneID = 0, length = area.length; zoneID < length; zoneID++) {
            // Walks each clock hour from the session's start hour through its end hour inclusive,
            // placing an hour label and a vertical grid line at the current offset.
            int hourLength = area[zoneID][2] - area[zoneID][0] + 1;
            for (int j = 0; j < hourLength; j++) {
                int linX = 0;
                String hour = Integer.toString(area[zoneID][0] + j);
                int startX = drawX[1][0];
                int endX = drawX[1][1];
                // Integer mapping of a minute offset to pixels; e.g. width 300, total 270 and
                // doffset 90 gives startX + 100.
                linX = startX + (endX - startX) * doffset / totalTickCount;
                //lineX是每個時段起始的位置

                if (zoneID == length - 1 || j != hourLength - 1 || area[zoneID][3] != 0) {
                    // Reached unless this is the final hour of a non-final session that ends on
                    // the hour, whose label would fall at the same x as the next session's first
                    // label.
                    paint.setColor(Color.WHITE);
                    canvas.drawText(hour + ":00", linX
                            - UICalculator.getTextWidth(hour + ":00", diagramFontSize) / 2f, drawY[1][1] + diagramFontSize, paint);

                    paint.setColor(0xFF3A3A3A);
                    paint.setStyle(Paint.Style.FILL);
                    // 時間線
                    canvas.drawRect(linX, drawY[TOP][TOP] + 1, linX + 1, drawY[TOP][1], paint);
                    if (!isCloseVolue) {
                        canvas.drawRect(linX, drawY[1][0] + 1, linX + 1, drawY[1][1], paint);
                    }
                }

                // A first hour starting mid-hour adds only its remaining minutes, the last hour
                // adds the end minutes and fixes the next session's start offset, and other hours
                // add 60. A 09:15–11:30 session thus places labels at offsets 0, 45 and 105 and
                // ends at 135, its full share of totalTickCount.
                if (j == 0) {
                    if (area[zoneID][1] > 0) {
                        doffset += 60 - area[zoneID][1];
                        continue;
                    }
                }
                if (j == hourLength - 1) {
                    doffset += area[zoneID][3];
                    if (zoneID != length - 1)
                        areaoffset[zoneID + 1] = doffset;
                } else {
                    doffset += 60;
                }
            }
        }

        // Each tick is placed in the first session whose inclusive start..end minutes contain its
        // time of day; a tick outside every session gets no point and keeps x 0 in tickPoint.
        if(count>0){
            tickPoint = new int[count];
            for (int itt = 0; itt < count; itt++) {
                int startTime = ((int) (tick.get(itt).item_Time_Hr)) * 60
                        + ((int) (tick.get(itt).item_Time_Min));
                for (int z = 0; z < area.length; z++) {
                    int sst = area[z][0] * 60 + area[z][1];
                    int set = area[z][2] * 60 + area[z][3];
                    double yMax = 0;
                    double yMin = 0;
                    double dataMax = 0;
                    int x0 = 0;
                    int y0 = 0;
                    int x1 = 0;
                    int y1 = 0;
                    int dataType = 2;

                    if (sst <= startTime && set >= startTime) {
                        // Minutes from the axis start: the session's base offset plus minutes
                        // since it opened; e.g. base 135 and 13:10 in a session opening at 13:00
                        // gives 145.
                        int offset = areaoffset[z] + ((((int) (tick.get(itt).item_Time_Hr)) - area[z][0]) * 60 + (((int) (tick.get(itt).item_Time_Min)) - area[z][1]));
                        tickPoint[itt] = drawX[TOP][0] + (drawX[1][1] - drawX[1][0]) * offset / totalTickCount;
                        // Series are drawn without antialiasing; it is switched back on after the
                        // loop for the crosshair.
                        paint.setAntiAlias(false);
                        // The local dataType counter runs 2..5 alongside item and selects item_V,
                        // item_Buy, item_Sell and item_diff; the first three share the upper
                        // panel's scale, the fourth uses the lower panel and is skipped in close
                        // mode.
                        for (int item = 0; item < 4; item++, dataType++) {
                            if (item < 3) {
                                dataMax = maxHi;
                                yMax = top;
                                yMin = dataMax - minLow;
                                x0 = drawY[TOP][0];
                                x1 = drawY[TOP][1];
                            } else if (!isCloseVolue) {
                                dataMax = maxDiffHi;
                                yMax = down;
                                yMin = Math.abs(dataMax - minDiffLow);
                                x0 = drawY[1][0];
                                x1 = drawY[1][1];
                            } else {
                                continue;
                            }
                            paint.setColor(lineColor[item]);

                            if (dataType == 2) {
                                // Value to y: panel top plus panel height times (max - value) /
                                // range; e.g. max 200, min 100, height 400, top 4 and value 150
                                // gives y 204.
                                y0 = (int) (x0 + yMax * (dataMax - (tick.get(itt).item_V)) / yMin);
                            } else if (dataType == 3) {
                                y0 = (int) (x0 + yMax * (dataMax - (tick.get(itt).item_Buy)) / yMin);
                            } else if (dataType == 4) {
                                y0 = (int) (x0 + yMax * (dataMax - (tick.get(itt).item_Sell)) / yMin);
                            } else if (dataType == 5) {
                                if (!isCloseVolue) {
                                    y0 = (int) (x0 + yMax * (dataMax - (tick.get(itt).item_diff)) / yMin);
                                }
                            }

                            // If the next tick falls after this session's end, only a dot is
                            // drawn, so the series does not bridge the break between sessions.
                            if (itt != count - 1) {
                                if (set < ((int) tick.get(itt + 1).item_Time_Hr) * 60 + ((int) tick.get(itt + 1).item_Time_Min)) {
                                    canvas.drawLine(tickPoint[itt], y0, tickPoint[itt], y0, paint);
                                } else {
                                    // When the first tick comes after the session opening, a line
                                    // joins the panel's left edge at its bottom to that tick's
                                    // point.
                                    if (itt == 0) {
                                        if (((int) tick.get(itt).item_Time_Hr > area[z][0]) || ((int) tick.get(itt).item_Time_Min > area[z][1])) {
                                            canvas.drawLine(drawX[TOP][0], x1, tickPoint[itt], y0, paint);
                                        }
                                    }

                                    int nextOffset = areaoffset[z] + ((((int) tick.get(itt + 1).item_Time_Hr) - area[z][0]) * 60 + ((int) tick.get(itt + 1).item_Time_Min) - area[z][1]);

                                    if (dataType == 2) {
                                        y1 = (int) (x0 + yMax * (dataMax - (tick.get(itt + 1).item_V)) / yMin);
                                    } else if (dataType == 3) {
                                        y1 = (int) (x0 + yMax * (dataMax - (tick.get(itt + 1).item_Buy)) / yMin);
                                    } else if (dataType == 4) {
                                        y1 = (int) (x0 + yMax * (dataMax - (tick.get(itt + 1).item_Sell)) / yMin);
                                    } else if (dataType == 5) {
                                        if (!isCloseVolue)
                                            y1 = (int) (x0 + yMax * (dataMax - (tick.get(itt + 1).item_diff)) / yMin);
                                    }
                                    int nextX = drawX[TOP][0] + (drawX[1][1] - drawX[1][0]) * nextOffset / totalTickCount;
                                    // Adjacent minutes are joined directly; a gap of more than one
                                    // minute is drawn as a step, flat at this value to the next
                                    // tick's x and then vertical to its value. A same or
                                    // decreasing offset draws nothing.
                                    if (nextOffset - offset == 1)
                                        canvas.drawLine(tickPoint[itt], y0, nextX, y1, paint);
                                    else if (nextOffset - offset > 1) {
                                        canvas.drawLine(tickPoint[itt], y0, nextX, y0, paint);
                                        canvas.drawLine(nextX, y0, nextX, y1, paint);
                                    }
                                }
                            } else {
                                // The last tick is drawn as a single point.
                                canvas.drawLine(tickPoint[itt], y0, tickPoint[itt], y0, paint);
                            }
                        }
                        break;
                    }
                }
            }
            paint.setAntiAlias(true);
            // The crosshair is a one-pixel vertical line at the selected tick, also crossing the
            // lower panel unless in close mode.
            if (isShowPriceLine) {
                // 縱向線
                paint.setColor(Color.WHITE);
                canvas.drawRect(tickPoint[col], drawY[TOP][0] + 1, tickPoint[col] + 1, drawY[TOP][1], paint);
                if (!isCloseVolue)
                    canvas.drawRect(tickPoint[col], drawY[1][0], tickPoint[col] + 1, drawY[1][1], paint);
            } else {
                // While the crosshair is hidden, col follows the newest tick.
                col = tickPoint.length - 1;
            }
            float timeH = UICalculator.getTextWidth(messageProperties.getProperty("PRODUCT_RT_TIME") + "99:9999", diagramFontSize);
            int px = (int) timeH;
            int offsetX = (getWidth() - px - 8) / 3;

            int hour = (int) (tick.get(col).item_Time_Hr);
            int minute = (int) (tick.get(col).item_Time_Min);
            double buyValue = 0, sellValue = 0, dealValue = 0, diffValue = 0;
            String title1 = messageProperties.getProperty("PRODUCT_RT_TIME")
                    + ((Integer.toString(hour).length() == 1) ? "0" + hour : hour)
                    + ":"
                    + ((Integer.toString(minute).length() == 1) ? "0" + minute : minute);

            if (dataType == TYPE_DATA_AVERAGE) {
                buyValue = tick.get(col).item_Buy;
                sellValue = tick.get(col).item_Sell;
                dealValue = tick.get(col).item_V;
                diffValue = tick.get(col).item_diff;
            } else {
                buyValue = tick.get(col).item_Buy;
                sellValue = tick.get(col).item_Sell;
                dealValue = tick.get(col).item_V;
                diffValue = tick.get(col).item_diff;
            }

        }
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        // Frame edges: the left and right sides of the upper panel and, when the lower panel is
        // shown, its full box.
        canvas.drawRect(drawX[0][0] - 3, drawY[0][0], drawX[0][0] - 2, drawY[0][1] + 1, paint);
        canvas.drawRect(drawX[0][1] + 3, drawY[0][0], drawX[0][1] + 4, drawY[0][1] + 1, paint);
        if (!isCloseVolue) {
            canvas.drawRect(drawX[1][0] - 3, drawY[1][0], drawX[1][1] + 4, drawY[1][0] + 1, paint);
            canvas.drawRect(drawX[1][1] + 3, drawY[1][0], drawX[1][1] + 4, drawY[1][1] + 1, paint);
            canvas.drawRect(drawX[1][0] - 3, drawY[1][0], drawX[1][0] - 2, drawY[1][1] + 1, paint);
            canvas.drawRect(drawX[1][0] - 3, drawY[1][1], drawX[1][1] + 4, drawY[1][1] + 1, paint);
        }
    }

    /**
     * Steps the selection one tick left, stopping at index 0; returns true whether or not it
     * moved.
     */
    public boolean onKeyDPadLeft() {
        if (count > 0) {
            if (col - 1 > -1) {
                touchLineArea = true;
                col = col - 1;
                postInvalidate();
            }
        }
        return true;
    }

    /**
     * Steps the selection one tick right, stopping at the last tick, count - 1.
     */
    public boolean onKeyDPadRight() {
        if (count > 0) {
            if (col + 1 < count) {
                touchLineArea = true;
                col = col + 1;
                postInvalidate();
            }
        }
        return true;
    }

    /**
     * Any orientation other than portrait counts as landscape; col returns to 0, the first tick,
     * until a touch or key selects another.
     */
    public boolean screenOrientationChanged(int orientation) {
        touchLineArea = false;
        col = 0;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            landscapeMode = false;
        } else {
            landscapeMode = true;
        }
        return true;
    }

    /**
     * Acts only once data has ticks, and diagramData must already be set. MOVE events are handled
     * here and return without reaching the gesture detector, which gets every other action.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (diagramData.count > 0) {
            if (event.getAction() == MotionEvent.ACTION_MOVE){
                mX = event.getX();
                if (!isShowPriceLine) {
                    // While the crosshair is hidden, a drag beyond THRESHOLD from the press point
                    // turns it on and marks a scroll; a smaller move keeps it off.
                    if (Math.abs(dX - event.getX()) <= UICalculator.getRatioWidth(((Activity) mContext), THRESHOLD)) {
                        isScroll = false;
                        isShowPriceLine = false;
                    } else {
                        isScroll = true;
                        isShowPriceLine = true;
                    }
                }
                if (isShowPriceLine) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();

                    if (drawX[0][0] <= x && drawX[0][1] >= x
                            && drawY[0][0] <= y && drawY[1][1] >= y) {
                        // Same snapping and rotation rule as in onDown.
                        if (true == landscapeMode) {
                            for (int i = 0; i < tickPoint.length; i++) {
                                if (tickPoint[i] == x || tickPoint[i] == x + 1
                                        || tickPoint[i] == x - 1) {
                                    col = i;
                                    postInvalidate();
                                    break;
                                }
                            }
                            invalidate();
                            return true;
                        }
                        landscapeMode = true;
                        diagramV1EventListener.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        invalidate();
                        return true;
                    }
                }
                invalidate();
                return true;
            }
            return mGesture.onTouchEvent(event);
        }
        return false;
    }

    public JBData getData() {
        return diagramData;
    }

    /**
     * Time of the last tick in numberTickV3 as four digits HHMM, whatever the current data type;
     * e.g. hour 9 and minute 5 give "0905". diagramData.count must be positive, since index count
     * - 1 is read.
     */
    public String getLastTime() {
        StringBuffer sb = new StringBuffer();
        String hr = Integer.toString((int) diagramData.numberTickV3.get(diagramData.count - 1).item_Time_Hr);
        String min = Integer.toString((int) (diagramData.numberTickV3.get(diagramData.count - 1).item_Time_Min));
        if (hr.length() == 1) {
            sb.append("0");
            sb.append(hr);
        } else {
            sb.append(hr);
        }

        if (min.length() == 1) {
            sb.append("0");
            sb.append(min);
        } else {
            sb.append(min);
        }
        return sb.toString();
    }

    public void setData(JBData data) {
        diagramData = data;
        // dataRange[0] holds the session count and each following entry an eight-digit HHMMHHMM
        // range; e.g. "09001330" becomes 9, 0, 13, 30 and adds (13-9)*60 + (30-0) = 270 minutes. A
        // shorter or non-numeric entry throws from substring or parseInt. totalTickCount is reset
        // first so repeated calls do not accumulate.
        int houramount = Integer.parseInt(diagramData.dataRange[0]);
        area = new int[houramount][4];
        totalTickCount = 0;
        for (int i = 0; i < houramount; i++) {
            area[i][0] = Integer.parseInt(diagramData.dataRange[i + 1].substring(0, 2));
            area[i][1] = Integer.parseInt(diagramData.dataRange[i + 1].substring(2, 4));
            area[i][2] = Integer.parseInt(diagramData.dataRange[i + 1].substring(4, 6));
            area[i][3] = Integer.parseInt(diagramData.dataRange[i + 1].substring(6, 8));
            totalTickCount += (area[i][2] - area[i][0]) * 60 + (area[i][3] - area[i][1]);
        }
    }

    /**
     * Picks which tick list dataChanged loads, one of TYPE_DATA_NUMBER, TYPE_DATA_COUNT or
     * TYPE_DATA_AVERAGE; it has no effect until dataChanged runs.
     */
    public void setDataType(int type) {
        dataType = type;
    }

    public void setDataMode(boolean isIncreased) {
        this.isIncreased = isIncreased;
    }

    /**
     * Close mode hides the lower diff panel; onDraw reads it each time, so the next redraw applies
     * it.
     */
    public void isCloseValue(boolean close) {
        isCloseVolue = close;
    }

    /**
     * Copies the tick list and its extremes for the current data type and rebuilds the axis
     * labels; an unknown type leaves the previous list and extremes in place.
     */
    public void dataChanged() {
        count = diagramData.count;
        if (dataType == TYPE_DATA_NUMBER) {
            tick = diagramData.numberTickV3;
            maxHi = diagramData.maxNumberHi;
            minLow = diagramData.minNumberLow;
            maxDiffHi = diagramData.maxNumberDiffHi;
            minDiffLow = diagramData.minNumberDiffLow;
        } else if (dataType == TYPE_DATA_COUNT) {
            tick = diagramData.countTickV3;
            maxHi = diagramData.maxCountHi;
            minLow = diagramData.minCountLow;
            maxDiffHi = diagramData.maxCountDiffHi;
            minDiffLow = diagramData.minCountDiffLow;
        } else if (dataType == TYPE_DATA_AVERAGE) {
            tick = diagramData.averageTickV3;
            maxHi = diagramData.maxAverageHi;
            minLow = diagramData.minAverageLow;
            maxDiffHi = diagramData.maxAverageDiffHi;
            minDiffLow = diagramData.minAverageDiffLow;
        }
        // The labels split the upper range into quarters: a is the midpoint, and the middle-top
        // and middle-down labels halve the distance from a to each end. E.g. maxHi 200000 and
        // minLow 100000 give 20.00, 17.50, 15.00, 12.50 and 10.00 after the division by 10000 used
        // for non-average types. The three middle labels change only when maxHi is positive.
        if (count > 0) {
            if (dataType == TYPE_DATA_AVERAGE) {
                X_Values[0] = String.format("%1.2f", maxHi);
                X_Values[4] = String.format("%1.2f", minLow);
                if (maxHi > 0) {
                    double a = maxHi - (maxHi - minLow) / 2;
                    X_Values[MIDDLE] = String.format("%1.2f", a);
                    X_Values[MIDDLE_TOP] = String.format("%1.2f", a - (a - maxHi) / 2);
                    X_Values[MIDDLE_DOWN] = String.format("%1.2f", a - (a - minLow) / 2);
                }
            } else {
                X_Values[0] = String.format("%1.2f", maxHi / 10000);
                X_Values[4] = String.format("%1.2f", minLow / 10000);
                if (maxHi > 0) {
                    double a = maxHi - (maxHi - minLow) / 2;
                    X_Values[MIDDLE] = String.format("%1.2f", (a / 10000));
                    X_Values[MIDDLE_TOP] = String.format("%1.2f", (a - (a - maxHi) / 2) / 10000);
                    X_Values[MIDDLE_DOWN] = String.format("%1.2f", (a - (a - minLow) / 2) / 10000);
                }
            }
        } else {
            // With no ticks, every label is blanked.
            X_Values[TOP] = "";
            X_Values[DOWN] = "";
            X_Values[MIDDLE] = "";
            X_Values[MIDDLE_TOP] = "";
            X_Values[MIDDLE_DOWN] = "";
        }
    }

    public boolean isIncreased() {
        return isIncreased;
    }
}

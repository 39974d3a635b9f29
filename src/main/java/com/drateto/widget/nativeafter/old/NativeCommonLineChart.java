/*
 * Draws a twelve-column line chart on an Android View. JSON items become per-series value arrays
 * with validity flags, and their overall min and max become a six-tick scale through
 * computeAxisRange. initLayout turns the screen size into column edges and tick rows, and onDraw
 * paints column backgrounds, then labels and lines only once left data exists. Right-axis series
 * share the columns and tick rows but keep their own scale, and setRightData sizes its arrays from
 * the item count left by the last setData, so setData must run first. Selection is stored as a
 * column index but exposed as an item index counted from the first JSON item.
 */
package com.drateto.widget.nativeafter.old;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.utility.DrawTextUtility;

import java.lang.reflect.Array;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A twelve-column line chart: three left-axis series plus optional right-axis series, each
 * point drawn at its column centre over rounded column backgrounds.
 */
public class NativeCommonLineChart extends View {
    /**
     * Width of one column background; successive columns advance by barWidth plus barGap.
     */
    protected float barWidth;
    protected int chartHeight;
    protected int chartWidth;
    protected Context context;
    /**
     * Left x edge of each of the twelve columns, filled by initLayout.
     */
    protected float[] columnX;
    protected int columnCount;
    protected float leftMargin;
    protected float plotWidth;
    protected float plotHeight;
    protected float barGap;
    protected float labelHeight;
    /**
     * Indexed as values[series][column], with the last parsed item in column 0; valid marks
     * entries read from non-empty fields, since missing fields are stored as 0.
     */
    protected float[][] values;
    protected boolean[][] valid;
    protected String[] labels;
    JSONArray items;
    protected final int backgroundColor;
    protected final int selectColor;
    /**
     * Pixel y of each tick, index 0 at the top, paired by index with leftAxisValues and
     * rightAxisValues, whose index 0 holds the highest value.
     */
    protected float[] axisPixels;
    protected float[] leftAxisValues;
    protected float[] rightAxisValues;
    /**
     * Column index of the highlighted column, or -1 for none; callers see the reversed item index
     * instead.
     */
    protected int selectedItem;
    protected int selectLine;
    protected int seriesCount;
    protected int rightSeriesCount;
    protected boolean leftIsDecimal;
    protected boolean rightIsDecimal;
    protected int scaleFactor;
    protected int itemCount;
    protected String leftTitle;
    protected String rightTitle;
    protected boolean hasRightAxis;
    protected int[] leftColors;
    protected int[] rightColors;
    protected float[][] rightValues;
    protected boolean[][] rightValid;

    /**
     * Must run after leftAxisValues has its final length, because axisPixels and the tick spacing
     * are derived from it. If getWidth gives 1080 and getRatioWidth(10) gives 20, leftMargin is
     * 80, plotWidth is 920 and barWidth is 920/12 - 3, about 73.67.
     */
    protected void initLayout() {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // One third of the screen height minus twice a scaled inset.
        this.chartHeight = ((int) UICalculator.getHeight(this.context)) / 3 - (((int) UICalculator.getRatioWidth(this.context, 14)) * 2);
        this.chartWidth = (int) UICalculator.getWidth(this.context);
        // The margin is reserved on both sides, as plotWidth subtracts it twice, leaving room for
        // left and right axis labels.
        this.leftMargin = ((int) UICalculator.getRatioWidth(this.context, 10)) * 4;
        this.labelHeight = ((int) UICalculator.getRatioWidth(this.context, 12)) + 6;
        // The bottom strip of labelHeight holds column labels and axis titles.
        this.plotHeight = this.chartHeight - this.labelHeight;
        this.plotWidth = this.chartWidth - (this.leftMargin * 2.0f);
        this.barGap = 3.0f;
        this.columnCount = 12;
        // Twelve columns, each followed by one gap, fill plotWidth exactly.
        this.barWidth = (this.plotWidth / 12) - this.barGap;
        this.columnX = new float[12];
        for (int i = 0; i < this.columnCount; i++) {
            // Column i starts at leftMargin + i * (barWidth + barGap).
            if (i == 0) {
                this.columnX[0] = this.leftMargin;
            } else {
                this.columnX[i] = this.columnX[i - 1] + this.barWidth + this.barGap;
            }
        }
        this.axisPixels = new float[this.leftAxisValues.length];
        // tickSpacing is the pixel distance between adjacent ticks: the plot height minus
        // the top inset, split into five steps and shrunk by 1.04. With plotHeight 300 and an
        // inset of 10, the step is about 55.8 px.
        float tickSpacing = (float) ((this.plotHeight - ((int) UICalculator.getRatioWidth(this.context, 10))) / (this.leftAxisValues.length - 1) / 1.04);
        for (int i = 0; i < this.leftAxisValues.length; i++) {
            if (i == 0) {
                // The top tick sits one inset plus 1.04% of plotHeight below the top, the same
                // value the else branch gives for i = 0; with plotHeight 300 and inset 10, ticks
                // run from about 13.1 to 292.0 px, inside the plot.
                this.axisPixels[i] = (float) (((int) UICalculator.getRatioWidth(this.context, 10)) + 0 + (this.plotHeight * 0.0104));
            } else {
                this.axisPixels[i] = (float) ((i * tickSpacing) + 0.0f + ((int) UICalculator.getRatioWidth(this.context, 10)) + (this.plotHeight * 0.0104));
            }
        }
    }

    /**
     * Each constructor sets the same defaults, six zero ticks, no selection and eight colors per
     * side, and then lays out.
     */
    public NativeCommonLineChart(Context context) {
        super(context);
        this.backgroundColor = -15262947;
        this.selectColor = -14142664;
        this.axisPixels = new float[6];
        // Six entries give initLayout five tick steps before any data arrives.
        this.leftAxisValues = new float[6];
        this.rightAxisValues = new float[6];
        this.selectedItem = -1;
        this.selectLine = -1;
        this.leftIsDecimal = false;
        this.rightIsDecimal = false;
        this.scaleFactor = 1;
        this.itemCount = 0;
        this.leftTitle = "";
        this.rightTitle = "";
        this.hasRightAxis = false;
        // drawPicLine picks colors by series index, so any color array, including ones passed to
        // setData, needs at least as many entries as there are series.
        this.leftColors = new int[]{-20736, -15954993, -1684162, -8761180, -5651437, -43512, -5627830, -16727878};
        this.rightColors = new int[]{-20736, -15954993, -1684162, -8761180, -5651437, -43512, -5627830, -16727878};
        this.context = context;
        initLayout();
    }

    public NativeCommonLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.backgroundColor = -15262947;
        this.selectColor = -14142664;
        this.axisPixels = new float[6];
        this.leftAxisValues = new float[6];
        this.rightAxisValues = new float[6];
        this.selectedItem = -1;
        this.selectLine = -1;
        this.leftIsDecimal = false;
        this.rightIsDecimal = false;
        this.scaleFactor = 1;
        this.itemCount = 0;
        this.leftTitle = "";
        this.rightTitle = "";
        this.hasRightAxis = false;
        this.leftColors = new int[]{-20736, -15954993, -1684162, -8761180, -5651437, -43512, -5627830, -16727878};
        this.rightColors = new int[]{-20736, -15954993, -1684162, -8761180, -5651437, -43512, -5627830, -16727878};
        initLayout();
    }

    public NativeCommonLineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.backgroundColor = -15262947;
        this.selectColor = -14142664;
        this.axisPixels = new float[6];
        this.leftAxisValues = new float[6];
        this.rightAxisValues = new float[6];
        this.selectedItem = -1;
        this.selectLine = -1;
        this.leftIsDecimal = false;
        this.rightIsDecimal = false;
        this.scaleFactor = 1;
        this.itemCount = 0;
        this.leftTitle = "";
        this.rightTitle = "";
        this.hasRightAxis = false;
        this.leftColors = new int[]{-20736, -15954993, -1684162, -8761180, -5651437, -43512, -5627830, -16727878};
        this.rightColors = new int[]{-20736, -15954993, -1684162, -8761180, -5651437, -43512, -5627830, -16727878};
        initLayout();
    }

    /**
     * Reads root.item, keeps up to twelve items and three series from fields f, h and j, builds
     * labels from field a, then rescales and relays out. An empty item array returns early and
     * keeps the previous data.
     */
    public void setData(JSONObject jsonData, int[] colors) {
        try {
            this.items = jsonData.getJSONObject("root").getJSONArray("item");
            if (this.items == null || this.items.length() == 0) {
                return;
            }
            this.scaleFactor = 1;
            this.leftIsDecimal = false;
            this.leftColors = colors;
            this.seriesCount = 3;
            // Only the first twelve items are kept.
            this.itemCount = this.items.length() <= 12 ? this.items.length() : 12;
            this.values = (float[][]) Array.newInstance(Float.TYPE, this.seriesCount, this.itemCount);
            this.valid = (boolean[][]) Array.newInstance(Boolean.TYPE, this.seriesCount, this.itemCount);
            this.labels = new String[this.itemCount];
            // Items arrive newest first; they are stored in reverse so the oldest is drawn leftmost.
            for (int i = 0; i < this.itemCount; i++) {
                // Commas are stripped so "1,234" parses as 1234; an empty or absent field is
                // stored as 0 with its valid flag false.
                this.values[0][(this.itemCount - 1) - i] = this.items.getJSONObject(i).optString("f").length() > 0 ? Float.parseFloat(this.items.getJSONObject(i).getString("f").replace(",", "")) : 0.0f;
                this.values[1][(this.itemCount - 1) - i] = this.items.getJSONObject(i).optString("h").length() > 0 ? Float.parseFloat(this.items.getJSONObject(i).getString("h").replace(",", "")) : 0.0f;
                this.values[2][(this.itemCount - 1) - i] = this.items.getJSONObject(i).optString("j").length() > 0 ? Float.parseFloat(this.items.getJSONObject(i).getString("j").replace(",", "")) : 0.0f;
                this.valid[0][(this.itemCount - 1) - i] = this.items.getJSONObject(i).optString("f").length() > 0;
                this.valid[1][(this.itemCount - 1) - i] = this.items.getJSONObject(i).optString("h").length() > 0;
                this.valid[2][(this.itemCount - 1) - i] = this.items.getJSONObject(i).optString("j").length() > 0;
                // Labels drop the first three characters of field a.
                this.labels[(this.labels.length - 1) - i] = this.items.getJSONObject(i).getString("a").substring(3);
            }
            // Min and max span every series, and missing entries count as 0 here, so they can pull
            // the range down to 0.
            float maxValue = this.values[0][0];
            float minValue = maxValue;
            for (int i = 0; i < this.values.length; i++) {
                for (int j = 0; j < this.values[i].length; j++) {
                    float value = this.values[i][j];
                    if (maxValue < value) {
                        maxValue = value;
                    }
                    if (minValue > value) {
                        minValue = value;
                    }
                }
            }
            // The scale is replaced before initLayout so the tick rows are rebuilt against it.
            this.leftAxisValues = computeAxisRange(maxValue, minValue);
            this.leftTitle = "張";
            initLayout();
        } catch (JSONException e) {
            // With values null, onDraw paints only backgrounds and checkSelectItem returns -1.
            this.values = null;
            e.printStackTrace();
        }
    }

    /**
     * Parses the same three fields into the right-axis arrays without labels, then sets
     * hasRightAxis. It skips initLayout because the tick rows are shared and their count does not
     * change.
     */
    public void setRightData(JSONObject jsonData, int[] colors) {
        try {
            this.items = jsonData.getJSONObject("root").getJSONArray("item");
            if (this.items == null || this.items.length() == 0) {
                return;
            }
            this.rightColors = colors;
            this.rightIsDecimal = false;
            this.rightSeriesCount = 3;
            // Sized by itemCount from the last setData; if this JSON has fewer items,
            // getJSONObject throws JSONException, which is caught below before hasRightAxis is
            // set.
            this.rightValues = (float[][]) Array.newInstance(Float.TYPE, this.rightSeriesCount, this.itemCount);
            this.rightValid = (boolean[][]) Array.newInstance(Boolean.TYPE, this.rightSeriesCount, this.itemCount);
            for (int i = 0; i < this.itemCount; i++) {
                this.rightValues[0][(this.itemCount - 1) - i] = this.items.getJSONObject(i).optString("f").length() > 0 ? Float.parseFloat(this.items.getJSONObject(i).getString("f").replace(",", "")) : 0.0f;
                this.rightValues[1][(this.itemCount - 1) - i] = this.items.getJSONObject(i).optString("h").length() > 0 ? Float.parseFloat(this.items.getJSONObject(i).getString("h").replace(",", "")) : 0.0f;
                this.rightValues[2][(this.itemCount - 1) - i] = this.items.getJSONObject(i).optString("j").length() > 0 ? Float.parseFloat(this.items.getJSONObject(i).getString("j").replace(",", "")) : 0.0f;
                this.rightValid[0][(this.itemCount - 1) - i] = this.items.getJSONObject(i).optString("f").length() > 0;
                this.rightValid[1][(this.itemCount - 1) - i] = this.items.getJSONObject(i).optString("h").length() > 0;
                this.rightValid[2][(this.itemCount - 1) - i] = this.items.getJSONObject(i).optString("j").length() > 0;
            }
            float maxValue = this.rightValues[0][0];
            float minValue = maxValue;
            for (int i = 0; i < this.rightValues.length; i++) {
                for (int j = 0; j < this.rightValues[i].length; j++) {
                    float value = this.rightValues[i][j];
                    if (maxValue < value) {
                        maxValue = value;
                    }
                    if (minValue > value) {
                        minValue = value;
                    }
                }
            }
            this.rightAxisValues = computeAxisRange(maxValue, minValue);
            this.rightTitle = "股價";
            this.hasRightAxis = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Left data must be parsed first, because setRightData relies on the itemCount it sets.
     */
    public void setData(JSONObject jsonData, int[] leftColors, int[] rightColors) {
        setData(jsonData, leftColors);
        setRightData(jsonData, rightColors);
    }

    /**
     * Maps a touch x to a column, then returns the item index. With columnX[0] 80, column pitch
     * 76.67 and touch x 250, the offset is 170, the column is 2, and with twelve items the result
     * is 9.
     */
    public int checkSelectItem(MotionEvent event) {
        if (this.values == null) {
            return -1;
        }
        float y = event.getX() - this.columnX[0];
        int idx = this.selectedItem;
        this.selectedItem = (int) (y / (this.barWidth + this.barGap));
        // Columns map to items in reverse order.
        if (y <= 0.0f || this.selectedItem >= this.itemCount) {
            this.selectedItem = idx;
            if (idx == -1) {
                return idx;
            }
        }
        // Column c corresponds to item itemCount - 1 - c, matching the reversed storage in
        // setData.
        return (this.itemCount - this.selectedItem) - 1;
    }

    public int getSelectItem() {
        return this.selectedItem == -1 ? -1 : (this.itemCount - this.selectedItem) - 1;
    }

    /**
     * Takes an item index from 0 to itemCount - 1, or -1, and stores the matching column.
     */
    public void setSelectItem(int item) {
        this.selectedItem = item == -1 ? -1 : (this.itemCount - item) - 1;
    }

    @Override // android.view.View
    public void onDraw(Canvas canvas) {
        drawBackground(canvas);
        if (this.values != null) {
            drawAxisLabels(canvas);
            drawPicLine(canvas);
        }
    }

    /**
     * All twelve column backgrounds are drawn even with fewer items, and the selected column is
     * repainted over them in selectColor. Rectangle edges are truncated to whole pixels.
     */
    private void drawBackground(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(this.backgroundColor);
        paint.setStyle(Paint.Style.FILL);
        float bottom = this.plotHeight + 0.0f;
        for (int i = 0; i < this.columnCount; i++) {
            float right = this.columnX[i] + this.barWidth;
            canvas.drawRoundRect(new RectF((int) this.columnX[i], (int) 0.0f, (int) right, (int) bottom), 8.0f, 8.0f, paint);
        }
        if (this.selectedItem != -1) {
            paint.setColor(this.selectColor);
            float right2 = this.columnX[this.selectedItem] + this.barWidth;
            canvas.drawRoundRect(new RectF((int) this.columnX[this.selectedItem], (int) 0.0f, (int) right2, (int) bottom), 8.0f, 8.0f, paint);
        }
    }

    /**
     * Value labels are right-aligned to end 10 px left of the first column, with baselines on the
     * tick rows. Text is sized to fit the margin minus 20 px and the gap between two ticks.
     */
    protected void drawAxisLabels(Canvas canvas) {
        int fontSize = (int) UICalculator.getRatioWidth(this.context, 12);
        Paint paint = new Paint();
        paint.setColor(-1973791);
        paint.setTextSize(fontSize);
        paint.setTextAlign(Paint.Align.RIGHT);
        int labelTextSize = (int) UICalculator.getRatioWidth(this.context, 10);
        paint.setTextSize(labelTextSize);
        paint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i < this.axisPixels.length; i++) {
            // Decimal mode truncates to two places, so 12.345 shows as 12.34. Otherwise the
            // integer part goes through formatVolume, and any "--" in its result is shown as 0.
            String valueStr = this.leftIsDecimal ? String.valueOf(((int) (this.leftAxisValues[i] * 100.0f)) / 100.0f) : CommonUtility.formatVolume("01", String.valueOf((int) this.leftAxisValues[i])).replace("--", "0");
            int leftSpace = (int) this.leftMargin;
            paint.setTextSize(DrawTextUtility.calculateSize(valueStr, paint, (leftSpace - 10) - 10, (int) (this.axisPixels[1] - this.axisPixels[0]), labelTextSize));
            canvas.drawText(valueStr, this.leftMargin - 10.0f, this.axisPixels[i], paint);
        }
        int leftSpace2 = (int) this.leftMargin;
        paint.setTextSize(DrawTextUtility.calculateSize(this.leftTitle, paint, (leftSpace2 - 10) - 10, (int) (this.axisPixels[1] - this.axisPixels[0]), labelTextSize));
        canvas.drawText(this.leftTitle, this.leftMargin - 10.0f, (this.chartHeight - (labelTextSize / 2)) + 10, paint);
        paint.setTextAlign(Paint.Align.LEFT);
        for (int i = 0; i < this.labels.length; i++) {
            paint.setTextSize(DrawTextUtility.calculateSize(this.labels[i], paint, (int) this.barWidth, (int) this.labelHeight, labelTextSize));
            float[] widths = new float[this.labels[i].length()];
            float sumWidth = 0.0f;
            // Glyph widths are summed to centre the label: with barWidth 73 and text width 33, it
            // starts 20 px into the column.
            for (int j = 0; j < paint.getTextWidths(this.labels[i], widths); j++) {
                sumWidth += widths[j];
            }
            canvas.drawText(this.labels[i], this.columnX[i] + ((this.barWidth - sumWidth) / 2.0f), (this.chartHeight - (labelTextSize / 2)) + 10, paint);
        }
        // Right-axis values are left-aligned 10 px beyond the plot's right edge, on the same tick
        // rows as the left axis.
        if (this.hasRightAxis) {
            paint.setTextSize(labelTextSize);
            paint.setTextAlign(Paint.Align.LEFT);
            for (int i = 0; i < this.axisPixels.length; i++) {
                String valueStr2 = this.rightIsDecimal ? String.valueOf(((int) (this.rightAxisValues[i] * 100.0f)) / 100.0f) : CommonUtility.formatVolume("01", String.valueOf((int) this.rightAxisValues[i])).replace("--", "0");
                int leftSpace3 = (int) this.leftMargin;
                paint.setTextSize(DrawTextUtility.calculateSize(valueStr2, paint, (leftSpace3 - 10) - 10, (int) (this.axisPixels[1] - this.axisPixels[0]), labelTextSize));
                canvas.drawText(valueStr2, this.leftMargin + this.plotWidth + 10.0f, this.axisPixels[i], paint);
            }
            paint.setTextSize(labelTextSize);
            canvas.drawText(this.rightTitle, this.leftMargin + this.plotWidth + 10.0f, (this.chartHeight - (labelTextSize / 2)) + 10, paint);
        }
    }

    /**
     * Each valid point gets a dot, and a segment is drawn only when the previous column is also
     * valid, so missing entries break the line. Since a segment needs column j - 1 to be valid,
     * preY at that moment always holds that column's y.
     */
    private void drawPicLine(Canvas canvas) {
        for (int i = 0; i < this.values.length; i++) {
            Paint paint = new Paint();
            paint.setColor(this.leftColors[i]);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(UICalculator.getRatioWidth(this.context, 2));
            Paint paintLine = new Paint();
            paintLine.setColor(this.leftColors[i]);
            paintLine.setStyle(Paint.Style.FILL_AND_STROKE);
            paintLine.setStrokeWidth(UICalculator.getRatioWidth(this.context, 1));
            float preY = getYAxis(this.values[i][0]);
            float Y = getYAxis(this.values[i][0]);
            if (this.valid[i][0]) {
                canvas.drawCircle(this.columnX[0] + (this.barWidth / 2.0f), Y, 4.0f, paint);
            }
            for (int j = 1; j < this.values[i].length; j++) {
                if (this.valid[i][j]) {
                    Y = getYAxis(this.values[i][j]);
                    canvas.drawCircle(this.columnX[j] + (this.barWidth / 2.0f), Y, 4.0f, paint);
                    if (this.valid[i][j - 1]) {
                        canvas.drawLine(this.columnX[j - 1] + (this.barWidth / 2.0f), preY, (this.barWidth / 2.0f) + this.columnX[j], Y, paintLine);
                    }
                    preY = Y;
                }
            }
        }
        if (this.hasRightAxis) {
            for (int idx = 0; idx < this.rightValues.length; idx++) {
                Paint paint2 = new Paint();
                paint2.setColor(this.rightColors[idx]);
                paint2.setStyle(Paint.Style.FILL_AND_STROKE);
                paint2.setStrokeWidth(UICalculator.getRatioWidth(this.context, 2));
                Paint paintLine2 = new Paint();
                paintLine2.setColor(this.rightColors[idx]);
                paintLine2.setStyle(Paint.Style.FILL_AND_STROKE);
                paintLine2.setStrokeWidth(UICalculator.getRatioWidth(this.context, 1));
                float rightY = getRightYAxis(this.rightValues[idx][0]);
                float preYRight = getRightYAxis(this.rightValues[idx][0]);
                if (this.rightValid[idx][0]) {
                    canvas.drawCircle(this.columnX[0] + (this.barWidth / 2.0f), rightY, 4.0f, paint2);
                }
                for (int j = 1; j < this.rightValues[idx].length; j++) {
                    if (this.rightValid[idx][j]) {
                        rightY = getRightYAxis(this.rightValues[idx][j]);
                        canvas.drawCircle(this.columnX[j] + (this.barWidth / 2.0f), rightY, 4.0f, paint2);
                        if (this.rightValid[idx][j - 1]) {
                            canvas.drawLine(this.columnX[j - 1] + (this.barWidth / 2.0f), preYRight, (this.barWidth / 2.0f) + this.columnX[j], rightY, paintLine2);
                        }
                        preYRight = rightY;
                    }
                }
            }
        }
    }

    /**
     * Linear mapping from the bottom tick's value and pixel to the top's: with a scale of 105 to
     * -5 and tick rows 13.1 to 292.0, the value 50 lands at 292.0 - 278.9 * 55 / 110, about 152.5.
     * The divisor is nonzero because computeAxisRange keeps the span at least 5.
     */
    private float getYAxis(float value) {
        float plotSpace = this.axisPixels[5] - this.axisPixels[0];
        return this.axisPixels[5] - ((plotSpace * (value - this.leftAxisValues[5])) / (this.leftAxisValues[0] - this.leftAxisValues[5]));
    }

    private float getRightYAxis(float value) {
        float plotSpace = this.axisPixels[5] - this.axisPixels[0];
        return this.axisPixels[5] - ((plotSpace * (value - this.rightAxisValues[5])) / (this.rightAxisValues[0] - this.rightAxisValues[5]));
    }

    /**
     * Pads the data range by one twentieth on each side, uses 3 to -2 when every value is 0, and
     * scales a single nonzero value by 1.05 and 0.95. Spans under 5 are widened by 3 up and 2
     * down. The four inner ticks split the span evenly, highest value at index 0. Max 100 and min
     * 0 give 105, 83, 61, 39, 17, -5.
     */
    protected float[] computeAxisRange(float maxValue, float minValue) {
        float[] axis = new float[6];
        if (maxValue != minValue) {
            float extra = (maxValue - minValue) / 20.0f;
            axis[0] = maxValue + extra;
            axis[5] = minValue - extra;
        } else if (maxValue == 0.0f) {
            axis[0] = 3.0f;
            axis[5] = -2.0f;
        } else {
            axis[0] = maxValue * 1.05f;
            axis[5] = minValue * 0.95f;
        }
        // Equal values of 2 give 2.1 and 1.9, a span of 0.2, which widens to 5.1 and -0.1.
        if (axis[0] - axis[5] < 5.0f) {
            axis[0] = axis[0] + 3.0f;
            axis[5] = axis[5] - 2.0f;
        }
        float range = axis[0] - axis[5];
        axis[4] = (range / 5.0f) + axis[5];
        axis[3] = ((range / 5.0f) * 2.0f) + axis[5];
        axis[2] = ((range / 5.0f) * 3.0f) + axis[5];
        axis[1] = ((range / 5.0f) * 4.0f) + axis[5];
        return axis;
    }

    public void setSelect_line(int select_line) {
        this.selectLine = select_line;
    }
}

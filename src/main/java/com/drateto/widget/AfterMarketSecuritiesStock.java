package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.drateto.variable.object.ADLoanStk;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;

import java.util.ArrayList;

/**
 * Subclasses supply the drawing hooks, and onDraw calls them with the grid coordinates already
 * computed for the frame. Every constructor path casts the Context to Activity, so the view must
 * be created from an Activity.
 */
public abstract class AfterMarketSecuritiesStock extends View {
    /**
     * Initial colour of verticalCDataLinePaint. It is also the left text colour that
     * setLeftTextPaintColor picks for customKey 6 on function "A" outside full screen.
     */
    public final static int DEFAULT_VERTICAL_C_DATA_LINE_COLOR = -6539773;
    /**
     * Initial colour of verticalJDataLinePaint. It is also the left text colour picked for
     * customKey 0 on function "A" outside full screen.
     */
    public final static int DEFAULT_VERTICAL_J_DATA_LINE_COLOR = -16736615;

    private final boolean DEBUG = false;
    private final boolean ON_HORIZONTAL_LINE = false;
    private final boolean ON_VERTICAL_LINE = false;

    private final String TAG = "AfterMarketSecuritiesStock";

    public final static String[] RIGHT_PERCENT = {"80", "60", "40",
                                                  "20", "0"};

    private final int IN_OUT = 0;
    private final int HOLD = 1;

    /**
     * Matched with equals against a function ID. Entry 0 is the one whose colours and thresholds
     * depend on fullScreen. An unmatched ID gets Z06 colours in the text colour methods and the
     * right* thresholds in collectPricePoints.
     */
    public final static String[] FUNCTION_ID = {"A", "B", "C", "D"};
    // 目前畫面顯示所需要呈現的期間
    public final static int[] PERIOD = {20, 60, 120, 240};

    protected final int defaultFunctionType = 1;

    protected final int maxVisibleColumns = 7;

    // 水平線預設多少根水平線
    private final int DEFAULT_HORIZONTAL_LINE_NUMBER = 9;

    // 水平線預設的寬度
    private final int DEFAULT_HORIZONTAL_LINE_WIDTH = 1;

    // 水平線預設的顏色
    private final int DEFAULT_HORIZONTAL_LINE_COLOR = Color.DKGRAY;

    // 水平線左邊預設字的顏色
    private final int DEFAULT_LEFT_TEXT_COLOR = Color.WHITE;

    // 水平線左邊預設字的大小
    private final int DEFAULT_LEFT_TEXT_SIZE = 10;

    // 水平線右邊預設字的顏色
    private final int DEFAULT_RIGHT_TEXT_COLOR = -7378678;

    // 水平線右邊預設字的大小
    private final int DEFAULT_RIGHT_TEXT_SIZE = 10;

    // 縱向背景分割線預設多少根線
    private final int DEFAULT_VERTICAL_BG_DIVIDE_LINE_NUMBER = 19;

    // 縱向背景分割線預設的寬度
    private final int DEFAULT_VERTICAL_BG_DIVIDE_LINE_WIDTH = 2;

    // 縱向背景分割線預設的顏色
    private final int DEFAULT_VERTICAL_BG_DIVIDE_LINE_COLOR = Color.DKGRAY;

    // 成交量柱狀線預設多少根線
    private final int DEFAULT_VERTICAL_DATA_LINE_NUMBER = 10;

    // 成交量柱狀線預設的粗細
    private final int DEFAULT_VERTICAL_DATA_LINE_WIDTH = 10;

    // 綜合線預設的線的粗細
    private final int DEFAULT_PRICE_LINE_WIDTH = 1;

    // 綜合線預設的線的顏色
    private final int DEFAULT_PRICE_LINE_COLOR = -3172856;

    // 其它二線預設的線的顏色
    private final int DEFAULT_A_TWO_OTHER_LINE_COLOR = SkinUtility.getColor(SkinKey.A00);

    // 其它三線預設的線的顏色
    private final int DEFAULT_A_THREE_OTHER_LINE_COLOR = SkinUtility.getColor(SkinKey.A01);
    
    // Wi線預設的線的粗細
    private final int DEFAULT_WI_PRICE_LINE_WIDTH = 1;

    // Wi線預設的線的顏色
    private final int DEFAULT_WI_PRICE_LINE_COLOR = -65536;

    // To線預設的線的粗細
    private final int DEFAULT_TO_PRICE_LINE_WIDTH = 1;

    // To線預設的線的顏色
    private final int DEFAULT_TO_PRICE_LINE_COLOR = -16711936;

    // Ji線預設的線的粗細
    private final int DEFAULT_JI_PRICE_LINE_WIDTH = 1;

    // Ji線預設的線的顏色
    private final int DEFAULT_JI_PRICE_LINE_COLOR = -5882085;

    // 下半部的日期，預設顏色
    private final int DEFAULT_BOTTOM_DATE_COLOR = Color.DKGRAY;

    // 下半部的日期，預設文字大小
    private final int DEFAULT_BOTTOM_DATE_TEXT_SIZE = 10;

    // 上下預設最小的間距
    private final int DEFAULT_TOP_BOTTOM_MARGIN = 5;

    // Bar的背景顏色
    private final int DEFAULT_VERTICAL_DATA_BG_COLOR = SkinUtility.getColor(SkinKey.A15);

    private boolean isFirst;
    // 水平線的數量
    private int horizontalLineNum;
    // 水平線的寬度
    private int horizontalLineWidth;
    // 水平線畫筆
    private Paint horizontalLinePaint;
    // 水平線的顏色
    private int horizontalLineColor;
    // 水平線最多的點座標
    protected float horizontalLineX[];
    /**
     * Y of each horizontal line, rewritten by every onDraw for indices 0 to horizontalLineNum + 1.
     * With the default nine lines, index 0 is the top margin and index 10 is height minus (margin
     * + leftTextSize), and the date row is drawn one leftTextSize below index 10.
     */
    protected float horizontalLineY[];

    // 縱向背景分割線的數量
    protected int verticalDivideNum;
    // 縱向背景分割線的寬度
    protected int verticalLineWidth;
    // 縱向背景分割線畫筆
    private Paint verticalBGDivideLinePaint;
    // 縱向背景分割線的顏色
    private int verticalBGDivideLineColor;
    // 縱向背景分割線最多的點座標
    protected float verticalLineX[];
    /**
     * verticalLineX holds the x of each column boundary and verticalLineY the grid bottom. onDraw
     * rewrites both for indices 0 to verticalDivideNum + 1, so there is one more entry than there
     * are columns.
     */
    protected float verticalLineY[];

    // 縱向成交量的背景矩形
    private Paint dataBGPaint;
    // 縱向成交量的背景矩形的顏色
    private int dataBGColor;
    // 縱向成交量的背景矩形的寬度
    private int dataBGWidth;

    // 右邊水平線文字畫筆
    protected Paint rightTextPaint;
    // 右邊水平線文字大小
    private int rightTextSize;
    // 右邊水平線文字顏色
    private int rightTextColor;

    // 左邊水平線文字畫筆
    protected Paint leftTextPaint;
    // 左邊水平線文字大小
    protected int leftTextSize;
    // 左邊水平線文字顏色
    private int leftTextColor;

    // 成交量柱狀線的粗細
    private int verticalDataLineWidth;
    // 成交量柱狀線畫筆-J
    protected Paint verticalJDataLinePaint;
    // 柱狀線顏色-J
    private int verticalJDataLineColor;
    // 成交量柱狀線畫筆-C
    private Paint verticalCDataLinePaint;
    // 柱狀線顏色-C
    private int verticalCDataLineColor;
    // 柱狀線的數量
    private int verticalDataLineNum;

    // 綜合線畫筆
    protected Paint priceLinePaint;
    // 綜合線的粗細
    private int priceLineWidth;
    // 綜合線顏色
    private int priceLineColor;
    // 綜合線上的點
    protected Paint pricePointPaint;
    // 是否顯示綜合線上的點
    protected boolean pricePointShow;

    // 其它二線畫筆
    protected Paint twoOtherLinePaint;
    // 其它二點畫筆
    protected Paint twoOtherPointPaint;
    // 其它二線的顏色
    private int twoOtherLineColor;
    // 其它二線的粗細
    private int twoOtherLineWidth;
    
    // 其它三線畫筆
    protected Paint threeOtherLinePaint;
    // 其它三點畫筆
    protected Paint threeOtherPointPaint;
    // 其它三線的顏色
    private int threeOtherLineColor;
    // 其它三線的粗細
    private int threeOtherLineWidth;
    
    
    // Wi線畫筆
    private Paint wiLinePaint;
    // Wi線的粗細
    private int wiLineWidth;
    // Wi線顏色
    private int wiLineColor;
    // Wi線上的點
    private Paint wiPointPaint;
    
    // To線畫筆
    private Paint toLinePaint;
    // To線的粗細
    private int toLineWidth;
    // To線顏色
    private int toLineColor;
    // To線上的點
    private Paint toPointPaint;
    
    // Ji線畫筆
    private Paint jiLinePaint;
    // Ji線的粗細
    private int jiLineWidth;
    // Ji線顏色
    private int jiLineColor;
    // Ji線上的點
    private Paint jiPointPaint;

    // 下半部的日期畫筆
    private Paint bottomDatePaint;
    // 下半部的日期顏色
    private int bottomDateColor;
    // 下半部的日期文字大小
    private int bottomDateTextSize;

    /**
     * onDraw uses this as the top inset of the grid and, plus leftTextSize, as the bottom inset.
     */
    private int topBottomMargin;

    // 是否顯示成交量
    protected boolean hasVol;

    // 左邊呈現
    protected String leftText;
    protected String leftSubText;
    /**
     * Recomputed at the start of each onDraw as four times rightTextSize; this width is kept free
     * to the right of the columns.
     */
    protected float rightAreaWidth;
    // 右邊呈現
    protected String rightText;
    protected String rightSubText;
    /**
     * Recomputed in each onDraw as four times leftTextSize; the columns and horizontal lines start
     * at this x.
     */
    protected float leftAreaWidth;

    // 目前畫面顯示所需要呈現的期間
    protected int period;

    private int tabIndex;

    /**
     * The constructor's Context after its cast. init uses it for UICalculator scaling,
     * drawVolumeBar uses it for the one-pixel minimum, and setPeriod uses it to run code on the UI
     * thread.
     */
    protected Activity activity;

    // 是否是股票
    private boolean isStock;

    private int leftCenterHigh;
    private int leftFirstHigh;
    private int leftSecondHigh;
    private int leftFirstLow;
    private int leftSecondLow;

    private int rightCenterHigh;
    private int rightFirstHigh;
    private int rightSecondHigh;
    private int rightFirstLow;
    private int rightSecondLow;

    /**
     * Set together with functionId by setIsFullScreen. For function "A" it switches the text
     * colours, and it makes collectPricePoints use fixed thresholds instead of contentData.
     */
    protected boolean fullScreen;
    /**
     * Starts empty, so until setIsFullScreen is called collectPricePoints matches no ID and takes
     * the right* thresholds.
     */
    protected String functionId;

    // 是否顯示數據
    protected boolean showVerticalData;

    private int periodArray[];

    /**
     * Source of the dates (item list) and of the per-index threshold arrays read by
     * collectPricePoints and drawVolumeBar. onDraw skips the date row while it is null.
     */
    protected ADLoanStk contentData;

    // 資料寬度
    protected float columnWidth;

    // 寬度
    protected int width;
    // 高度
    private int height;

    // 依函數的customKey來切換呈現的顏色---左邊
    protected void setLeftTextPaintColor(String functionId, int customKey, Paint paint) {

        // A null or empty ID always yields Z06. Otherwise the colour is chosen first by customKey
        // and then by ID. IDs "B" to "D" get leftTextColor for every key from 0 to 6, and an
        // unmatched ID gets Z06.
        if (functionId == null || functionId.equals("")) {
            paint.setColor(SkinUtility.getColor(SkinKey.Z06));
            return;
        }

        // Only keys 0 and 6 make the "A" colour depend on fullScreen: the J colour (key 0) or C
        // colour (key 6) outside full screen, and Z06 in it. Keys 1 to 5 give Z06 for "A" in every
        // mode.
        if (customKey == 0) {

            if (functionId.equals(FUNCTION_ID[0])) {
                if (fullScreen) {
                    paint.setColor(SkinUtility.getColor(SkinKey.Z06));
                } else {

                    paint.setColor(DEFAULT_VERTICAL_J_DATA_LINE_COLOR);
                }
            } else if (functionId.equals(FUNCTION_ID[1])) {
                paint.setColor(leftTextColor);
            } else if (functionId.equals(FUNCTION_ID[2])) {
                paint.setColor(leftTextColor);
            } else if (functionId.equals(FUNCTION_ID[3])) {
                paint.setColor(leftTextColor);
            } else {
                paint.setColor(SkinUtility.getColor(SkinKey.Z06));
            }

        } else if (customKey == 1) {

            if (functionId.equals(FUNCTION_ID[0])) {
                paint.setColor(SkinUtility.getColor(SkinKey.Z06));
            } else if (functionId.equals(FUNCTION_ID[1])) {
                paint.setColor(leftTextColor);
            } else if (functionId.equals(FUNCTION_ID[2])) {
                paint.setColor(leftTextColor);
            } else if (functionId.equals(FUNCTION_ID[3])) {
                paint.setColor(leftTextColor);
            } else {
                paint.setColor(SkinUtility.getColor(SkinKey.Z06));
            }

        } else if (customKey == 2) {

            if (functionId.equals(FUNCTION_ID[0])) {
                paint.setColor(SkinUtility.getColor(SkinKey.Z06));
            } else if (functionId.equals(FUNCTION_ID[1])) {
                paint.setColor(leftTextColor);
            } else if (functionId.equals(FUNCTION_ID[2])) {
                paint.setColor(leftTextColor);
            } else if (functionId.equals(FUNCTION_ID[3])) {
                paint.setColor(leftTextColor);
            } else {
                paint.setColor(SkinUtility.getColor(SkinKey.Z06));
            }

        } else if (customKey == 3) {

            if (functionId.equals(FUNCTION_ID[0])) {
                paint.setColor(SkinUtility.getColor(SkinKey.Z06));
            } else if (functionId.equals(FUNCTION_ID[1])) {
                paint.setColor(leftTextColor);
            } else if (functionId.equals(FUNCTION_ID[2])) {
                paint.setColor(leftTextColor);
            } else if (functionId.equals(FUNCTION_ID[3])) {
                paint.setColor(leftTextColor);
            } else {
                paint.setColor(SkinUtility.getColor(SkinKey.Z06));
            }

        } else if (customKey == 4) {

            if (functionId.equals(FUNCTION_ID[0])) {
                paint.setColor(SkinUtility.getColor(SkinKey.Z06));
            } else if (functionId.equals(FUNCTION_ID[1])) {
                paint.setColor(leftTextColor);
            } else if (functionId.equals(FUNCTION_ID[2])) {
                paint.setColor(leftTextColor);
            } else if (functionId.equals(FUNCTION_ID[3])) {
                paint.setColor(leftTextColor);
            } else {
                paint.setColor(SkinUtility.getColor(SkinKey.Z06));
            }

        } else if (customKey == 5) {

            if (functionId.equals(FUNCTION_ID[0])) {
                paint.setColor(SkinUtility.getColor(SkinKey.Z06));
            } else if (functionId.equals(FUNCTION_ID[1])) {
                paint.setColor(leftTextColor);
            } else if (functionId.equals(FUNCTION_ID[2])) {
                paint.setColor(leftTextColor);
            } else if (functionId.equals(FUNCTION_ID[3])) {
                paint.setColor(leftTextColor);
            } else {
                paint.setColor(SkinUtility.getColor(SkinKey.Z06));
            }

        } else if (customKey == 6) {

            if (functionId.equals(FUNCTION_ID[0])) {
                if (fullScreen) {
                    paint.setColor(SkinUtility.getColor(SkinKey.Z06));
                } else {
                    paint.setColor(DEFAULT_VERTICAL_C_DATA_LINE_COLOR);
                }
            } else if (functionId.equals(FUNCTION_ID[1])) {
                paint.setColor(leftTextColor);
            } else if (functionId.equals(FUNCTION_ID[2])) {
                paint.setColor(leftTextColor);
            } else if (functionId.equals(FUNCTION_ID[3])) {
                paint.setColor(leftTextColor);
            } else {
                paint.setColor(SkinUtility.getColor(SkinKey.Z06));
            }

        } else {

            // Keys outside 0 to 6, negatives included, end here with Z06 whatever the ID.
            paint.setColor(SkinUtility.getColor(SkinKey.Z06));
        }
    }

    // 依函數的customKey來切換呈現的顏色---右邊
    protected void setRightTextPaintColor(String functionId, int customKey, Paint paint) {

        // Same null-or-empty fallback as the left version. For keys 0 to 6 the result does not
        // depend on the key: "A" is white in full screen and rightTextColor otherwise, "B" to "D"
        // use rightTextColor, and any other ID uses Z06.
        if (functionId == null || functionId.equals("")) {
            paint.setColor(SkinUtility.getColor(SkinKey.Z06));
            return;
        }

        if (customKey == 0) {

            if (functionId.equals(FUNCTION_ID[0])) {
                if (fullScreen) {
                    paint.setColor(Color.WHITE);
                } else {
                    paint.setColor(rightTextColor);
                }
            } else if (functionId.equals(FUNCTION_ID[1])) {
                paint.setColor(rightTextColor);
            } else if (functionId.equals(FUNCTION_ID[2])) {
                paint.setColor(rightTextColor);
            } else if (functionId.equals(FUNCTION_ID[3])) {
                paint.setColor(rightTextColor);
            } else {
                paint.setColor(SkinUtility.getColor(SkinKey.Z06));
            }

        } else if (customKey == 1) {

            if (functionId.equals(FUNCTION_ID[0])) {
                if (fullScreen) {
                    paint.setColor(Color.WHITE);
                } else {
                    paint.setColor(rightTextColor);
                }
            } else if (functionId.equals(FUNCTION_ID[1])) {
                paint.setColor(rightTextColor);
            } else if (functionId.equals(FUNCTION_ID[2])) {
                paint.setColor(rightTextColor);
            } else if (functionId.equals(FUNCTION_ID[3])) {
                paint.setColor(rightTextColor);
            } else {
                paint.setColor(SkinUtility.getColor(SkinKey.Z06));
            }

        } else if (customKey == 2) {

            if (functionId.equals(FUNCTION_ID[0])) {
                if (fullScreen) {
                    paint.setColor(Color.WHITE);
                } else {
                    paint.setColor(rightTextColor);
                }
            } else if (functionId.equals(FUNCTION_ID[1])) {
                paint.setColor(rightTextColor);
            } else if (functionId.equals(FUNCTION_ID[2])) {
                paint.setColor(rightTextColor);
            } else if (functionId.equals(FUNCTION_ID[3])) {
                paint.setColor(rightTextColor);
            } else {
                paint.setColor(SkinUtility.getColor(SkinKey.Z06));
            }

        } else if (customKey == 3) {

            if (functionId.equals(FUNCTION_ID[0])) {
                if (fullScreen) {
                    paint.setColor(Color.WHITE);
                } else {
                    paint.setColor(rightTextColor);
                }
            } else if (functionId.equals(FUNCTION_ID[1])) {
                paint.setColor(rightTextColor);
            } else if (functionId.equals(FUNCTION_ID[2])) {
                paint.setColor(rightTextColor);
            } else if (functionId.equals(FUNCTION_ID[3])) {
                paint.setColor(rightTextColor);
            } else {
                paint.setColor(SkinUtility.getColor(SkinKey.Z06));
            }

        } else if (customKey == 4) {

            if (functionId.equals(FUNCTION_ID[0])) {
                if (fullScreen) {
                    paint.setColor(Color.WHITE);
                } else {
                    paint.setColor(rightTextColor);
                }
            } else if (functionId.equals(FUNCTION_ID[1])) {
                paint.setColor(rightTextColor);
            } else if (functionId.equals(FUNCTION_ID[2])) {
                paint.setColor(rightTextColor);
            } else if (functionId.equals(FUNCTION_ID[3])) {
                paint.setColor(rightTextColor);
            } else {
                paint.setColor(SkinUtility.getColor(SkinKey.Z06));
            }

        } else if (customKey == 5) {

            if (functionId.equals(FUNCTION_ID[0])) {
                if (fullScreen) {
                    paint.setColor(Color.WHITE);
                } else {
                    paint.setColor(rightTextColor);
                }
            } else if (functionId.equals(FUNCTION_ID[1])) {
                paint.setColor(rightTextColor);
            } else if (functionId.equals(FUNCTION_ID[2])) {
                paint.setColor(rightTextColor);
            } else if (functionId.equals(FUNCTION_ID[3])) {
                paint.setColor(rightTextColor);
            } else {
                paint.setColor(SkinUtility.getColor(SkinKey.Z06));
            }

        } else if (customKey == 6) {

            if (functionId.equals(FUNCTION_ID[0])) {
                if (fullScreen) {
                    paint.setColor(Color.WHITE);
                } else {
                    paint.setColor(rightTextColor);
                }
            } else if (functionId.equals(FUNCTION_ID[1])) {
                paint.setColor(rightTextColor);
            } else if (functionId.equals(FUNCTION_ID[2])) {
                paint.setColor(rightTextColor);
            } else if (functionId.equals(FUNCTION_ID[3])) {
                paint.setColor(rightTextColor);
            } else {
                paint.setColor(SkinUtility.getColor(SkinKey.Z06));
            }

        } else {

            // Keys outside 0 to 6 give Z06 for every ID.
            paint.setColor(SkinUtility.getColor(SkinKey.Z06));
        }
    }

    /**
     * Delegates with a null AttributeSet and then a default style of 0.
     */
    public AfterMarketSecuritiesStock(Context context) {
        this(context, null);
    }

    public AfterMarketSecuritiesStock(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AfterMarketSecuritiesStock(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        // A Context that is not an Activity makes this cast throw ClassCastException.
        activity = (Activity) context;
        // activity must be assigned before this call, because init scales every size through
        // UICalculator with it.
        init();
    }

    /**
     * Creates every Paint and sets the default sizes, colours and flags. Each Paint is created
     * before its reset helper runs, because the helpers work on the field. Text sizes, line widths
     * and the margin are scaled through UICalculator.getRatioWidth. The divider and
     * horizontal-line counts are used unscaled.
     */
    private void init() {
        // 水平线
        horizontalLinePaint = new Paint();
        // The reset clears the new Paint, so the width and colour below must be applied after it.
        resetHorizontalLinePaint();
        horizontalLineNum = DEFAULT_HORIZONTAL_LINE_NUMBER;
        horizontalLineWidth = DEFAULT_HORIZONTAL_LINE_WIDTH;
        horizontalLinePaint.setStrokeWidth(DEFAULT_HORIZONTAL_LINE_WIDTH);
        horizontalLineColor = DEFAULT_HORIZONTAL_LINE_COLOR;
        horizontalLinePaint.setColor(DEFAULT_HORIZONTAL_LINE_COLOR);

        // 左边水平线文字
        leftTextPaint = new Paint();
        // leftTextColor and leftTextSize are still 0 at this point, so resetLeftTextPaint applies
        // zeros that the next lines replace.
        resetLeftTextPaint();
        leftTextColor = DEFAULT_LEFT_TEXT_COLOR;
        leftTextSize = (int) UICalculator.getRatioWidth(activity,
                DEFAULT_LEFT_TEXT_SIZE);
        leftTextPaint.setColor(DEFAULT_LEFT_TEXT_COLOR);
        leftTextPaint.setTextSize(leftTextSize);

        // 右边水平线文字
        rightTextPaint = new Paint();
        // Same order as the left text: the reset applies the still-zero fields, and the
        // assignments below overwrite them.
        resetRightTextPaint();
        rightTextColor = DEFAULT_RIGHT_TEXT_COLOR;
        rightTextSize = (int) UICalculator.getRatioWidth(activity,
                DEFAULT_RIGHT_TEXT_SIZE);
        rightTextPaint.setColor(DEFAULT_RIGHT_TEXT_COLOR);
        rightTextPaint.setTextSize(rightTextSize);

        // 纵向背景分割线
        verticalBGDivideLinePaint = new Paint();
        resetVerticalBGDivideLinePaint();
        // 19 dividers give 20 columns, which matches the period of 20 set below; setPeriod later
        // keeps the count at period - 1.
        verticalDivideNum = DEFAULT_VERTICAL_BG_DIVIDE_LINE_NUMBER;
        verticalLineWidth = DEFAULT_VERTICAL_BG_DIVIDE_LINE_WIDTH;
        verticalBGDivideLinePaint.setStrokeWidth(DEFAULT_VERTICAL_BG_DIVIDE_LINE_WIDTH);
        verticalBGDivideLineColor = DEFAULT_VERTICAL_BG_DIVIDE_LINE_COLOR;
        verticalBGDivideLinePaint.setColor(DEFAULT_VERTICAL_BG_DIVIDE_LINE_COLOR);

        // 纵向J数据线
        verticalJDataLinePaint = new Paint();
        resetVerticalJDataLinePaint();
        verticalJDataLineColor = DEFAULT_VERTICAL_J_DATA_LINE_COLOR;
        verticalJDataLinePaint.setColor(DEFAULT_VERTICAL_J_DATA_LINE_COLOR);

        // 纵向C数据线
        verticalCDataLinePaint = new Paint();
        resetVerticalCDataLinePaint();
        verticalCDataLineColor = DEFAULT_VERTICAL_C_DATA_LINE_COLOR;
        verticalCDataLinePaint.setColor(DEFAULT_VERTICAL_C_DATA_LINE_COLOR);

        // 綜合線
        priceLinePaint = new Paint();
        restPriceLinePaint();
        // Scaled, then truncated to int; the two-other and three-other line paints copy this width
        // later in init.
        priceLineWidth = (int) UICalculator.getRatioWidth(activity,
                DEFAULT_PRICE_LINE_WIDTH);
        priceLinePaint.setStrokeWidth(priceLineWidth);
        priceLineColor = DEFAULT_PRICE_LINE_COLOR;
        priceLinePaint.setColor(priceLineColor);
        priceLinePaint.setStyle(Paint.Style.STROKE);
        // 綜合線上的點
        pricePointPaint = new Paint();
        pricePointPaint.setAntiAlias(true);
        pricePointPaint.setStrokeWidth(UICalculator.getRatioWidth(activity, 2));
        pricePointPaint.setColor(priceLineColor);
        pricePointPaint.setStyle(Paint.Style.FILL);

        // Wi線
        wiLinePaint = new Paint();
        restWiPriceLinePaint();
        wiLineWidth = (int) UICalculator.getRatioWidth(activity,
                DEFAULT_WI_PRICE_LINE_WIDTH);
        wiLinePaint.setStrokeWidth(wiLineWidth);
        wiLineColor = DEFAULT_WI_PRICE_LINE_COLOR;
        wiLinePaint.setColor(wiLineColor);
        wiLinePaint.setStyle(Paint.Style.STROKE);
        // Wi線上的點
        wiPointPaint = new Paint();
        wiPointPaint.setAntiAlias(true);
        wiPointPaint.setStrokeWidth(UICalculator.getRatioWidth(activity, 2));
        wiPointPaint.setColor(priceLineColor);
        wiPointPaint.setStyle(Paint.Style.FILL);

        // To線
        toLinePaint = new Paint();
        restToPriceLinePaint();
        toLineWidth = (int) UICalculator.getRatioWidth(activity,
                DEFAULT_TO_PRICE_LINE_WIDTH);
        toLinePaint.setStrokeWidth(toLineWidth);
        toLineColor = DEFAULT_TO_PRICE_LINE_COLOR;
        toLinePaint.setColor(toLineColor);
        toLinePaint.setStyle(Paint.Style.STROKE);
        // To線上的點
        toPointPaint = new Paint();
        toPointPaint.setAntiAlias(true);
        toPointPaint.setStrokeWidth(UICalculator.getRatioWidth(activity, 2));
        toPointPaint.setColor(priceLineColor);
        toPointPaint.setStyle(Paint.Style.FILL);

        // Ji線
        jiLinePaint = new Paint();
        restJiPriceLinePaint();
        jiLineWidth = (int) UICalculator.getRatioWidth(activity,
                DEFAULT_JI_PRICE_LINE_WIDTH);
        jiLinePaint.setStrokeWidth(jiLineWidth);
        jiLineColor = DEFAULT_JI_PRICE_LINE_COLOR;
        jiLinePaint.setColor(jiLineColor);
        jiLinePaint.setStyle(Paint.Style.STROKE);
        // Ji線上的點
        jiPointPaint = new Paint();
        jiPointPaint.setAntiAlias(true);
        jiPointPaint.setStrokeWidth(UICalculator.getRatioWidth(activity, 2));
        jiPointPaint.setColor(priceLineColor);
        jiPointPaint.setStyle(Paint.Style.FILL);

        // Scaled once here; setTopBottomMargin replaces it with an unscaled value.
        topBottomMargin = (int) UICalculator.getRatioWidth(activity,
                DEFAULT_TOP_BOTTOM_MARGIN);

        // 成交量的背景
        dataBGColor = DEFAULT_VERTICAL_DATA_BG_COLOR;
        dataBGPaint = new Paint();
        resetDataBGPaint();
        dataBGPaint.setColor(dataBGColor);
        
        // 下半部的日期畫筆
        bottomDateColor = DEFAULT_BOTTOM_DATE_COLOR;
        bottomDateTextSize = (int) UICalculator.getRatioWidth(activity,
                DEFAULT_BOTTOM_DATE_TEXT_SIZE);
        bottomDatePaint = new Paint();
        resetDatePaint();
        bottomDatePaint.setColor(bottomDateColor);
        bottomDatePaint.setTextSize(bottomDateTextSize);

        // Each array holds count + 2 entries because onDraw writes indices 0 to count + 1.
        horizontalLineX = new float[horizontalLineNum + 2];
        horizontalLineY = new float[horizontalLineNum + 2];
        verticalLineX = new float[verticalDivideNum + 2];
        verticalLineY = new float[verticalDivideNum + 2];

        // Fixes the initial date-label spacing in onDrawDate at one label every 5 columns.
        period = 20;

        leftFirstHigh = 0;
        leftSecondHigh = 0;
        leftFirstLow = 0;
        leftSecondLow = 0;

        rightFirstHigh = 0;
        rightSecondHigh = 0;
        rightFirstLow = 0;
        rightSecondLow = 0;

        tabIndex = 0;

        isFirst = true;

        // 成交量是否要呈现出来
        hasVol = true;

        // 是否在每个拐点上绘点
        pricePointShow = false;

        leftText = null;
        leftSubText = null;
        rightText = null;
        rightSubText = null;

        fullScreen = false;
        functionId = "";
        showVerticalData = true;
        isStock = true;

        // 其它二
        twoOtherLineColor = DEFAULT_A_TWO_OTHER_LINE_COLOR;
        // Set up after priceLineWidth is computed, because the stroke width of this paint copies
        // it.
        twoOtherLinePaint = new Paint();
        resetOtherTwoLinePaint();
        twoOtherLinePaint.setStrokeWidth(priceLineWidth);
        twoOtherLinePaint.setColor(twoOtherLineColor);
        
        twoOtherPointPaint = new Paint();
        resetOtherTwoPointPaint();
        twoOtherPointPaint.setColor(twoOtherLineColor);
        
        // 其它三
        threeOtherLineColor = DEFAULT_A_THREE_OTHER_LINE_COLOR;
        threeOtherLinePaint = new Paint();
        resetOtherThreeLinePaint();
        threeOtherLinePaint.setStrokeWidth(priceLineWidth);
        threeOtherLinePaint.setColor(threeOtherLineColor);
        
        threeOtherPointPaint = new Paint();
        resetOtherThreePointPaint();
        threeOtherPointPaint.setColor(threeOtherLineColor);
    }

    
    
    /**
     * Fill style for the column background rectangles; callers set the colour after the reset.
     */
    private void resetDataBGPaint() {

        dataBGPaint.reset();
        dataBGPaint.setAntiAlias(true);
        dataBGPaint.setStyle(Paint.Style.FILL);
    }

    private void resetHorizontalLinePaint() {

        horizontalLinePaint.reset();
        horizontalLinePaint.setAntiAlias(true);
    }

    /**
     * Right alignment means the x given to drawText is where the text ends. The paint picks up
     * whatever leftTextColor and leftTextSize hold at the time of the call.
     */
    protected void resetLeftTextPaint() {

        leftTextPaint.reset();
        leftTextPaint.setAntiAlias(true);
        leftTextPaint.setTextAlign(Paint.Align.RIGHT);
        leftTextPaint.setColor(leftTextColor);
        leftTextPaint.setTextSize(leftTextSize);
    }

    /**
     * Same right alignment as the left text, using the current rightTextColor and rightTextSize.
     */
    protected void resetRightTextPaint() {

        rightTextPaint.reset();
        rightTextPaint.setAntiAlias(true);
        rightTextPaint.setTextAlign(Paint.Align.RIGHT);
        rightTextPaint.setColor(rightTextColor);
        rightTextPaint.setTextSize(rightTextSize);
    }

    /**
     * Unlike the other reset helpers, this one does not call Paint.reset(). It layers
     * anti-aliasing, width, colour and stroke style over the paint's current settings.
     */
    private void resetOtherThreeLinePaint() {

        threeOtherLinePaint.setAntiAlias(true);
        threeOtherLinePaint.setStrokeWidth(priceLineWidth);
        threeOtherLinePaint.setColor(threeOtherLineColor);
        threeOtherLinePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Dot paint with a scaled stroke width of 2, in fill style, in the three-other line colour; it
     * does not clear earlier settings.
     */
    private void resetOtherThreePointPaint() {

        threeOtherPointPaint.setAntiAlias(true);
        threeOtherPointPaint.setStrokeWidth(UICalculator
                .getRatioWidth(activity, 2));
        threeOtherPointPaint.setColor(threeOtherLineColor);
        threeOtherPointPaint.setStyle(Paint.Style.FILL);
    }
    
    /**
     * Same layering without a reset as the three-other line paint, taking its width from
     * priceLineWidth at the time of the call.
     */
    private void resetOtherTwoLinePaint() {

        twoOtherLinePaint.setAntiAlias(true);
        twoOtherLinePaint.setStrokeWidth(priceLineWidth);
        twoOtherLinePaint.setColor(twoOtherLineColor);
        twoOtherLinePaint.setStyle(Paint.Style.STROKE);
    }
    
    /**
     * Dot paint for the two-other line, built the same way as the three-other dot paint.
     */
    private void resetOtherTwoPointPaint() {

        twoOtherPointPaint.setAntiAlias(true);
        twoOtherPointPaint.setStrokeWidth(UICalculator
                .getRatioWidth(activity, 2));
        twoOtherPointPaint.setColor(twoOtherLineColor);
        twoOtherPointPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Only resets the paint and turns on anti-aliasing; the caller applies colour and width
     * afterwards.
     */
    private void resetVerticalBGDivideLinePaint() {

        verticalBGDivideLinePaint.reset();
        verticalBGDivideLinePaint.setAntiAlias(true);
    }

    private void resetVerticalCDataLinePaint() {

        verticalCDataLinePaint.reset();
        verticalCDataLinePaint.setAntiAlias(true);
    }

    private void resetVerticalJDataLinePaint() {

        verticalJDataLinePaint.reset();
        verticalJDataLinePaint.setAntiAlias(true);
    }

    private void restJiPriceLinePaint() {

        jiLinePaint.reset();
        jiLinePaint.setAntiAlias(true);
        jiLinePaint.setStyle(Paint.Style.STROKE);
    }

    private void restPriceLinePaint() {

        priceLinePaint.reset();
        priceLinePaint.setAntiAlias(true);
        priceLinePaint.setStyle(Paint.Style.STROKE);
    }

    private void restToPriceLinePaint() {

        toLinePaint.reset();
        toLinePaint.setAntiAlias(true);
        toLinePaint.setStyle(Paint.Style.STROKE);
    }

    private void restWiPriceLinePaint() {

        wiLinePaint.reset();
        wiLinePaint.setAntiAlias(true);
        wiLinePaint.setStyle(Paint.Style.STROKE);
    }

    // 依period动态调整
    private void setVerticalDivideNum(int period) {

        // Keeping period - 1 dividers leaves period columns. For example, period 60 gives 59
        // dividers, arrays of 61 entries and 60 columns in onDraw.
        verticalDivideNum = period - 1;
        verticalLineX = new float[verticalDivideNum + 2];
        verticalLineY = new float[verticalDivideNum + 2];
    }

    /**
     * The size is used as given, not scaled. resetDatePaint reapplies these two fields on every
     * date draw, so they survive its resets.
     */
    public void setBottomDateTextSizeAndColor(int textSize, int color) {

        this.bottomDateTextSize = textSize;
        this.bottomDateColor = color;
        bottomDatePaint.setColor(color);
        bottomDatePaint.setTextSize(bottomDateTextSize);
        requestLayout();
        postInvalidate();
    }

    /**
     * The data reference changes at once, but setPeriod changes the divider count later on the UI
     * thread, so a draw in between can still use the old column count.
     */
    public void setContentData(ADLoanStk data, int period) {

        this.contentData = data;
        this.period = period;
        setPeriod(period);
    }

    /**
     * Stores the colour first, because resetDataBGPaint clears the paint and the colour is set
     * again afterwards.
     */
    public void setDataBGColor(int dataBGColor) {

        this.dataBGColor = dataBGColor;
        resetDataBGPaint();
        dataBGPaint.setColor(dataBGColor);
        requestLayout();
        postInvalidate();
    }

    /**
     * No redraw is requested here; drawVolumeBar checks the flag on its next call.
     */
    public void setHasVol(boolean isVol) {

        this.hasVol = isVol;
    }

    /**
     * onDrawDate reads horizontalLineY[10], and the value helpers read up to index 9, so num must
     * be at least 9 for those indices to exist. The arrays are replaced before the layout and
     * redraw are requested.
     */
    public void setHorizontalLineNumAndColor(int num, int color) {

        this.horizontalLineNum = num;
        this.horizontalLineColor = color;
        resetHorizontalLinePaint();
        horizontalLinePaint.setColor(color);
        horizontalLineX = new float[horizontalLineNum + 2];
        horizontalLineY = new float[horizontalLineNum + 2];
        requestLayout();
        postInvalidate();
    }

    /**
     * 参数是请直接传入幾個像素就好(px)，不用先跑UICalculator.getRatioWidth
     */
    public void setHorizontalLineWidth(int width) {

        this.horizontalLineWidth = width;
        resetHorizontalLinePaint();
        horizontalLinePaint.setStrokeWidth(width);
        requestLayout();
        postInvalidate();
    }

    /**
     * This changes both the text colour choice and the thresholds collectPricePoints uses, but it
     * requests no redraw, so the change appears on the next draw.
     */
    public void setIsFullScreen(String functionId, boolean isFullScreen) {

        this.functionId = functionId;
        this.fullScreen = isFullScreen;
    }

    public void setIsStock(boolean isStock) {

        this.isStock = isStock;
    }

    /**
     * The width is used as given, unlike the scaled default from init.
     */
    public void setJiPriceLineWidthAndColor(int width, int color) {

        this.jiLineWidth = width;
        this.jiLineColor = color;
        restJiPriceLinePaint();
        jiLinePaint.setColor(color);
        jiLinePaint.setStrokeWidth(width);
        requestLayout();
        postInvalidate();
    }

    /**
     * Subclass text hooks read these fields on the redraw requested here.
     */
    public void setLeftText(String text, String subText) {

        this.leftText = text;
        this.leftSubText = subText;
        requestLayout();
        postInvalidate();
    }

    /**
     * @param size
     *            傳入字體大小
     * @param color
     *            傳入顏色
     */
    public void setLeftTextSizeAndColor(int size, int color) {

        // leftTextSize also sets leftAreaWidth (four times it), the bottom inset and the date row
        // offset in onDraw, so changing it moves the whole grid.
        this.leftTextSize = size;
        this.leftTextColor = color;
        resetLeftTextPaint();
        leftTextPaint.setTextSize(size);
        leftTextPaint.setColor(color);
        requestLayout();
        postInvalidate();
    }

    /**
     * @param color
     *            傳入顏色
     */
    public void setOtherThreeLineColor(int color) {

        // The width is re-synced to priceLineWidth, so after setPriceLineWidthAndColor this also
        // brings the line to the new price width.
        this.threeOtherLineColor = color;
        threeOtherLinePaint.setColor(color);
        threeOtherLinePaint.setStrokeWidth(priceLineWidth);
        requestLayout();
        postInvalidate();
    }
    
    /**
     * @param color
     *            傳入顏色
     */
    public void setOtherTwoLineColor(int color) {

        // Same re-sync to priceLineWidth as setOtherThreeLineColor, applied to the two-other line
        // paint.
        this.twoOtherLineColor = color;
        twoOtherLinePaint.setColor(color);
        twoOtherLinePaint.setStrokeWidth(priceLineWidth);
        requestLayout();
        postInvalidate();
    }

    /**
     * period changes on the calling thread at once; only the divider count and its arrays wait for
     * the UI thread.
     */
    public void setPeriod(int period) {

        this.period = period;
        // Copied into a final local so the Runnable can capture the value passed to this call.
        final int newPeriod = period;

        // setPeriod and setContentData can be called from another thread. The divider count and
        // its arrays are replaced on the UI thread, together with the layout and redraw requests,
        // so onDraw always sees a count that matches the arrays.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setVerticalDivideNum(newPeriod);
                requestLayout();
                postInvalidate();
            }
        });
    }

    public void setPeriodArray(int[] arr) {

        periodArray = arr;
    }

    /**
     * The two-other and three-other line paints pick up the new width only on their next colour
     * setter call.
     */
    public void setPriceLineWidthAndColor(int width, int color) {

        this.priceLineWidth = width;
        this.priceLineColor = color;
        restPriceLinePaint();
        priceLinePaint.setColor(color);
        priceLinePaint.setStrokeWidth(width);
        requestLayout();
        postInvalidate();
    }

    /**
     * Read by drawPriceLine; no redraw is requested here.
     */
    public void setPricePointShow(boolean show) {

        this.pricePointShow = show;
    }

    public void setRightText(String text, String subText) {

        this.rightText = text;
        this.rightSubText = subText;
        requestLayout();
        postInvalidate();
    }

    /**
     * @param size
     *            傳入字體大小
     * @param color
     *            傳入顏色
     */
    public void setRightTextSizeAndColor(int size, int color) {

        // rightTextSize sets rightAreaWidth (four times it) in onDraw, which narrows or widens
        // every column.
        this.rightTextSize = size;
        this.rightTextColor = color;
        resetRightTextPaint();
        rightTextPaint.setTextSize(size);
        rightTextPaint.setColor(color);
        requestLayout();
        postInvalidate();
    }

    public void setShowVerticalData(boolean showVerticalData) {

        this.showVerticalData = showVerticalData;
    }

    public void setTabIndex(int tabIndex) {

        this.tabIndex = tabIndex;
    }

    public void setToPriceLineWidthAndColor(int width, int color) {

        this.toLineWidth = width;
        this.toLineColor = color;
        restToPriceLinePaint();
        toLinePaint.setColor(color);
        toLinePaint.setStrokeWidth(width);
        requestLayout();
        postInvalidate();
    }

    /**
     * Taken as given, unscaled, and without a redraw request; onDraw reads it for both insets on
     * the next frame.
     */
    public void setTopBottomMargin(int margin) {

        this.topBottomMargin = margin;
    }

    public void setVerticalBGDivideLineNumAndColor(int num, int color) {

        this.verticalDivideNum = num;
        this.verticalBGDivideLineColor = color;
        resetVerticalBGDivideLinePaint();
        verticalBGDivideLinePaint.setColor(color);
        verticalBGDivideLinePaint.setStrokeWidth(num);
        requestLayout();
        postInvalidate();
    }

    public void setVerticalCDataLineWidthAndColor(int num, int color) {

        this.verticalDataLineNum = num;
        this.verticalCDataLineColor = color;
        resetVerticalCDataLinePaint();
        verticalCDataLinePaint.setColor(color);
        verticalCDataLinePaint.setStrokeWidth(num);
        requestLayout();
        postInvalidate();
    }

    public void setVerticalJDataLineWidthAndColor(int num, int color) {

        this.verticalDataLineNum = num;
        this.verticalJDataLineColor = color;
        resetVerticalJDataLinePaint();
        verticalJDataLinePaint.setColor(color);
        verticalJDataLinePaint.setStrokeWidth(num);
        requestLayout();
        postInvalidate();
    }

    public void setWiPriceLineWidthAndColor(int width, int color) {

        this.wiLineWidth = width;
        this.wiLineColor = color;
        restWiPriceLinePaint();
        wiLinePaint.setColor(color);
        wiLinePaint.setStrokeWidth(width);
        requestLayout();
        postInvalidate();
    }

    /**
     * Draws the date row under the grid for a few chosen columns only. The step is period / 20
     * columns: plain labels fall at 0, 5, 10 and 15 steps, and column 17 steps gets a filled box
     * holding item 0's date. Example: period 60 gives a step of 3, so labels at columns 0, 15, 30
     * and 45 and the box at column 51.
     */
    private void onDrawDate(int x, int index, int dataIndex, String date,
            float left, float w, Canvas canvas) {

        // A null or empty date draws nothing for this column.
        if (date != null && date.length() > 0) {
            StringBuilder stringBuilder = new StringBuilder(date);
            resetDatePaint();
            String string = "-";

            // Integer division sets the step. Period 120 gives 6 and labels at 0, 30, 60 and 90;
            // period 240 gives 12, labels at 0, 60, 120 and 180, and the box at 204.
            if (index == (period / PERIOD[0] * 0) || index == (period / PERIOD[0] * 5)
                    || index == (period / PERIOD[0] * 10) || index == (period / PERIOD[0] * 15)) {

                // A "-" placeholder is drawn as it is; any other date loses its first three
                // characters before drawing.
                if (date.equals("-")) {
                    canvas.drawText("-", verticalLineX[index],
                            horizontalLineY[10] + leftTextSize, bottomDatePaint);
                } else {
                    canvas.drawText(
                            stringBuilder.substring(3, date.length()).toString(),
                            verticalLineX[index], horizontalLineY[10] + leftTextSize,
                            bottomDatePaint);
                }

            } else if (index == (period / PERIOD[0] * 17)) {

                // The boxed label shows item 0's date with commas removed whatever column it sits
                // in. If that entry cannot be read, "-" is shown instead.
                try {
                    string = contentData.item.get(0).a.trim().replaceAll(",", "");
                } catch (Exception e) {
                    string = "-";
                }
                resetDatePaint();
                Rect rect = new Rect();
                bottomDatePaint.getTextBounds(string, 0, string.length(), rect);
                bottomDatePaint.setStyle(Paint.Style.FILL);
                bottomDatePaint.setColor(SkinUtility.getColor(SkinKey.A16));
                // The box starts half a column right of this boundary and is padded by half of
                // leftTextSize on both sides of the measured text. It runs from Y[10] down by
                // leftTextSize plus a third of it. Example: boundary 700, column 42, leftTextSize
                // 30 and text right edge 90 give x from 706 to 826.
                canvas.drawRect((verticalLineX[index] - verticalLineX[index - 1]) / 2
                        + verticalLineX[index] - leftTextSize / 2,
                        horizontalLineY[10],

                        verticalLineX[index] + (verticalLineX[index] - verticalLineX[index - 1])
                                / 2 + rect.right + leftTextSize / 2,

                        leftTextSize + horizontalLineY[10] + leftTextSize / 3,

                        bottomDatePaint);
                // Resetting drops the FILL style and the box colour before the text is drawn over
                // the box.
                resetDatePaint();
                bottomDatePaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                // The reset paint has the default left alignment, so the text starts half a column
                // right of the boundary, inside the padded box.
                canvas.drawText(string, verticalLineX[index]
                        + (verticalLineX[index] - verticalLineX[index - 1]) / 2,
                        horizontalLineY[10] + leftTextSize,
                        bottomDatePaint);
            }
        }
    }

    /**
     * Restores the configured size and colour with STROKE style. onDrawDate calls it around the
     * box, because the box changes the style and colour.
     */
    private void resetDatePaint() {

        bottomDatePaint.reset();
        bottomDatePaint.setAntiAlias(true);
        bottomDatePaint.setStyle(Paint.Style.STROKE);
        bottomDatePaint.setTextSize(bottomDateTextSize);
        bottomDatePaint.setColor(bottomDateColor);
    }

    // 繪圖的部份

    public abstract void onDrawLeftHorizentalText(Canvas canvas);

    /**
     * Runs last in onDraw, after the price line, so whatever it draws sits on top.
     */
    public abstract void onDrawOtherBrokenLine(Canvas canvas);

    /**
     * Runs after the date row, with horizontalLineY and verticalLineX filled for this frame.
     * collectPricePoints and drawPriceLine are the protected helpers for turning values into y
     * positions and stroking them.
     */
    public abstract void onDrawPrice(Canvas canvas);

    /**
     * Runs right after the left text hook, before verticalLineX is refilled, so it sees the
     * previous frame's column boundaries.
     */
    public abstract void onDrawRightHorizentalText(Canvas canvas);

    /**
     * 秀出底下的横向资料
     */
    public abstract void onDrawVerticalData(Canvas canvas);

    /**
     * 算出线上的点的坐标，可加override
     */
    protected void collectPricePoints(int idx, int index, float price,
            ArrayList<Float> xPoint, ArrayList<Float> yPoint, float x, Path path) {
    	
        // Converts one value to a y position on the grid and adds it, with x unchanged, to the two
        // lists. Every call adds exactly one entry to each list, which keeps them paired for
        // drawPriceLine. The thresholds come from the fixed 80/60/40/20/0 set for full-screen "A",
        // from the rightB* arrays at idx for "B", and from the right* arrays at idx in every other
        // case.
        float firstHigh = 0f;
        float secondHigh = 0f;
        float center = 0f;
        float firstLow = 0f;
        float secondLow = 0f;
        
        if (functionId.equals(FUNCTION_ID[0])) {
            
            if (fullScreen) {
                
                firstHigh = 80.0f;
                secondHigh = 60.0f;
                center = 40.0f;
                
                firstLow = 0.0f;
                secondLow = 20.0f;
                
            } else {
                
                center = contentData.rightCenter[idx];
                firstHigh = contentData.rightFirstHigh[idx];
                secondHigh = contentData.rightSecondHigh[idx];
                
                firstLow = contentData.rightFirstLow[idx];
                secondLow = contentData.rightSecondLow[idx];
            }
        } else if (functionId.equals(FUNCTION_ID[1])) {

            center = contentData.rightBCenter[idx];
            firstHigh = contentData.rightBFirstHigh[idx];
            secondHigh = contentData.rightBSecondHigh[idx];
            
            firstLow = contentData.rightBFirstLow[idx];
            secondLow = contentData.rightBSecondLow[idx];
        } else if (functionId.equals(FUNCTION_ID[2])) {

            center = contentData.rightCenter[idx];
            firstHigh = contentData.rightFirstHigh[idx];
            secondHigh = contentData.rightSecondHigh[idx];
            
            firstLow = contentData.rightFirstLow[idx];
            secondLow = contentData.rightSecondLow[idx];
        } else {
            
            center = contentData.rightCenter[idx];
            firstHigh = contentData.rightFirstHigh[idx];
            secondHigh = contentData.rightSecondHigh[idx];
            
            firstLow = contentData.rightFirstLow[idx];
            secondLow = contentData.rightSecondLow[idx];
        }

        float centerDiff;
        float firstDiff;
        float temp;
        
        // Prices above the centre value go in the upper half, between horizontalLineY[1] and
        // horizontalLineY[5]. Only an exact float match with firstHigh or secondHigh snaps onto line 1 or
        // line 3.
        if (price > center) {//大於中間值
            
            // Example with full-screen "A" and a spacing of 46: 80 snaps to Y[1] and 60 to Y[3],
            // while 70 gives (70 - 40) × 184 / 40 = 138 and lands at Y[5] - 138, between those two
            // lines.
            if (price == firstHigh) {

                yPoint.add(horizontalLineY[1]);
                
            } else if (price == secondHigh) {

                yPoint.add(horizontalLineY[3]);
                
            } else {

                centerDiff = horizontalLineY[5] - horizontalLineY[1];
                firstDiff = firstHigh - center;

                // The offset above Y[5] is (price - center) × (Y[5] - Y[1]) / (firstHigh - center),
                // truncated to whole pixels. Example: full-screen "A" with a spacing of 46 gives
                // 184 / 40 = 4.6, so price 50 gives temp 46 and y = Y[5] - 46.
                temp = (int) ((price - center) * centerDiff / firstDiff);
                
                yPoint.add(horizontalLineY[5] - temp);
            }
            
            xPoint.add(x);
        } else if (price == center) {
            	
            // The centre value sits on the centre line. A zero below it is placed like any other
            // price, so full-screen "A" puts 0 on line 9.
            xPoint.add(x);
            yPoint.add(horizontalLineY[5]);
        } else {                //小於中間值
                
            if (price == firstLow) {
                
                yPoint.add(horizontalLineY[9]);
            } else if (price == secondLow) {
                
                yPoint.add(horizontalLineY[7]);
            } else {
                
                centerDiff = horizontalLineY[9] - horizontalLineY[5];
                firstDiff = center - firstLow;

                // The offset below Y[5] is (center - price) × (Y[9] - Y[5]) / (center - firstLow), again
                // truncated to whole pixels: full-screen "A" price 30 gives 46 and y = Y[5] + 46.
                temp = (int) ((center - price) * centerDiff / firstDiff);
                    
                yPoint.add(horizontalLineY[5] + temp);
            }
            
            xPoint.add(x);
        }
    }

    /**
     * Adds the points to the caller's Path, which is not cleared here: moveTo for the first point
     * and lineTo for the rest. It then strokes the path once with priceLinePaint and, when
     * pricePointShow is on, draws a dot per point. Empty lists draw an empty path and no dots.
     * yPoint needs at least as many entries as xPoint, which collectPricePoints provides by adding
     * to both.
     */
    protected void drawPriceLine(Canvas canvas, Path path,
            ArrayList<Float> xPoint, ArrayList<Float> yPoint) {

        int len = xPoint.size();

        for (int index = 0; index < len; index++) {

            if (index == 0) {

                path.moveTo(xPoint.get(index), yPoint.get(index));
            } else {

                path.lineTo(xPoint.get(index), yPoint.get(index));
            }
        }

        canvas.drawPath(path, priceLinePaint);

        if (pricePointShow) {
            for (int index = 0; index < len; index++) {
                canvas.drawPoint(xPoint.get(index), yPoint.get(index),
                        pricePointPaint);
            }
        }
    }

    /**
     * Draws one bar in column index, from left + index × w for a width of w - verticalLineWidth,
     * using the leftA* thresholds at x. Values above leftACenter grow up from Y[5]: equalling
     * leftAFirstHigh fills to Y[1], equalling leftASecondHigh fills to Y[3], and other values are
     * scaled against the threshold above them. Nonzero values at or below the centre grow down
     * from Y[5]. A zero at or below the centre, or hasVol off, draws nothing.
     */
    protected void drawVolumeBar(int x, int index, int vol, float left,
            float w, boolean isJ, Canvas canvas) {

        if (!hasVol) {
            return;
        }

        float volume = vol;

        if (volume > contentData.leftACenter[x]) {

            float secondHigh = contentData.leftASecondHigh[x];

            if (volume > secondHigh) {

                float firstHigh = contentData.leftAFirstHigh[x];

                if (volume == firstHigh) {

                    if (isJ) {

                        canvas.drawRect(left + (index * w), horizontalLineY[1], left
                                + (index * w) + w - verticalLineWidth,
                                horizontalLineY[5],
                                verticalJDataLinePaint);
                    } else {

                        canvas.drawRect(left + (index * w), horizontalLineY[1], left
                                + (index * w) + w - verticalLineWidth,
                                horizontalLineY[5],
                                verticalCDataLinePaint);
                    }
                } else {

                    // The offset below Y[1] is (firstHigh - volume) × (Y[5] - Y[1]) / firstHigh.
                    // Example: firstHigh 1000, volume 800 and a span of 184 give 36.8, so the bar
                    // top is Y[1] + 36.8.
                    float offset = (firstHigh - volume)
                            / (firstHigh / (horizontalLineY[5] - horizontalLineY[1]));

                    if (isJ) {

                        canvas.drawRect(left + (index * w), horizontalLineY[1]
                                + offset, left + (index * w) + w - verticalLineWidth,
                                horizontalLineY[5],
                                verticalJDataLinePaint);
                    } else {

                        canvas.drawRect(left + (index * w), horizontalLineY[1]
                                + offset, left + (index * w) + w
                                        - verticalLineWidth,
                                horizontalLineY[5],
                                verticalCDataLinePaint);
                    }
                }
            } else if (volume == secondHigh) {

                if (isJ) {

                    canvas.drawRect(left + (index * w), horizontalLineY[3], left
                            + (index * w) + w - verticalLineWidth,
                            horizontalLineY[5],
                            verticalJDataLinePaint);
                } else {

                    canvas.drawRect(left + (index * w), horizontalLineY[3], left
                            + (index * w) + w - verticalLineWidth,
                            horizontalLineY[5],
                            verticalCDataLinePaint);
                }
            } else {

                // The same scaling against secondHigh over the Y[3] to Y[5] span. Example:
                // secondHigh 500, volume 400 and a span of 92 give 18.4, so the bar top is Y[3] +
                // 18.4.
                float offset = (secondHigh - volume)
                        / (secondHigh / (horizontalLineY[5] - horizontalLineY[3]));

                if (offset == 0) {
                    // 高度為0時至少畫出一個像素
                    float minHeight = (int) UICalculator.getRatioWidth(activity, 1);

                    if (isJ) {

                        canvas.drawRect(left + (index * w), horizontalLineY[5]
                                - minHeight, left + (index * w) + w - verticalLineWidth,
                                horizontalLineY[5],
                                verticalJDataLinePaint);
                    } else {

                        canvas.drawRect(left + (index * w), horizontalLineY[5]
                                - minHeight, left + (index * w) + w
                                        - verticalLineWidth,
                                horizontalLineY[5],
                                verticalCDataLinePaint);
                    }
                } else {

                    if (isJ) {

                        canvas.drawRect(left + (index * w), horizontalLineY[3]
                                + offset, left + (index * w) + w - verticalLineWidth,
                                horizontalLineY[5],
                                verticalJDataLinePaint);
                    } else {

                        canvas.drawRect(left + (index * w), horizontalLineY[3]
                                + offset, left + (index * w) + w
                                        - verticalLineWidth,
                                horizontalLineY[5],
                                verticalCDataLinePaint);
                    }
                }
            }
        } else if (vol != 0) {

            // From here on the bar hangs down from the centre line rather than rising from it.
            float firstLow = contentData.leftAFirstLow[x];

            if (volume == firstLow) {

                if (isJ) {

                    canvas.drawRect(left + (index * w), horizontalLineY[5], left
                            + (index * w) + w - verticalLineWidth,
                            horizontalLineY[9],
                            verticalJDataLinePaint);
                } else {

                    canvas.drawRect(left + (index * w), horizontalLineY[5], left
                            + (index * w) + w - verticalLineWidth,
                            horizontalLineY[9],
                            verticalCDataLinePaint);
                }
            } else {

                float secondLow = contentData.leftASecondLow[x];

                if (volume == secondLow) {

                    if (isJ) {

                        canvas.drawRect(left + (index * w), horizontalLineY[5], left
                                + (index * w) + w - verticalLineWidth,
                                horizontalLineY[7],
                                verticalJDataLinePaint);
                    } else {

                        canvas.drawRect(left + (index * w), horizontalLineY[5], left
                                + (index * w) + w - verticalLineWidth,
                                horizontalLineY[7],
                                verticalCDataLinePaint);
                    }
                } else {

                    float barHeight;

                    // barHeight is volume × span / threshold, using the Y[7] span for values above
                    // secondLow and the Y[9] span otherwise. Example: secondLow 200, firstLow 400,
                    // a Y[9] span of 184 and volume 100 take the second branch, giving 100 × 184 /
                    // 400 = 46 and a bar from Y[5] to Y[5] + 46.
                    if (volume > secondLow) {

                        barHeight = volume / (secondLow / (horizontalLineY[7] - horizontalLineY[5]));
                    } else {

                        barHeight = volume / (firstLow / (horizontalLineY[9] - horizontalLineY[5]));
                    }

                    // A zero height becomes minus one scaled pixel, so the rectangle keeps a
                    // one-pixel extent, lying above Y[5].
                    if (barHeight == 0) {
                        barHeight = -(int) UICalculator.getRatioWidth(activity, 1);
                    }

                    if (isJ) {

                        canvas.drawRect(left + (index * w),
                                horizontalLineY[5],
                                left + (index * w) + w - verticalLineWidth,
                                barHeight + horizontalLineY[5],
                                verticalJDataLinePaint);
                    } else {

                        canvas.drawRect(left + (index * w),
                                horizontalLineY[5],
                                left + (index * w) + w - verticalLineWidth,
                                barHeight + horizontalLineY[5],
                                verticalCDataLinePaint);
                    }
                }
            }
        }
    }

    
    /**
     * Rebuilds the grid every frame from the width and height recorded in onLayout, then draws in
     * layers: column backgrounds, left and right labels, vertical data, the date row, the price
     * line and the other lines. Any hook that runs before verticalLineX is refilled sees the
     * previous frame's column positions.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // Both side areas scale with their text sizes and are recomputed on each frame, so size
        // setters take effect on the next draw.
        leftAreaWidth = leftTextSize * 4;
        rightAreaWidth = rightTextSize * 4;

        float top = topBottomMargin;
        float bottom = topBottomMargin + leftTextSize;

        // Example: width 1080 and both text sizes 30 give sides of 120 each, 840 pixels left and,
        // for 20 columns, a width of 42 per column.
        columnWidth = (width - (leftAreaWidth + rightAreaWidth))
                / (verticalDivideNum + 1);

        for (int index = 0; index < (verticalDivideNum + 1); index++) {
            
            // Each background stops verticalLineWidth short of the next column; the uncovered gap
            // shows as the divider between columns.
            canvas.drawRect(leftAreaWidth + (columnWidth * index), top,
                    leftAreaWidth + (index * columnWidth) + columnWidth
                            - verticalLineWidth, height - (top + bottom),
                    dataBGPaint);
        }

        // 水平线
        float teY = (height - (top + bottom)) / (horizontalLineNum + 1);

        // Example: height 500, margin 5 and leftTextSize 30 give top 5, bottom 35 and a spacing of
        // 460 / 10 = 46, so Y[0] = 5, Y[5] = 235 and Y[10] = 465.
        for (int index = 0; index < (horizontalLineNum + 2); index++) {

            horizontalLineX[index] = leftAreaWidth;
            horizontalLineY[index] = (index * teY) + top;
        }

        // 左标题
        onDrawLeftHorizentalText(canvas);

        // 右标题
        onDrawRightHorizentalText(canvas);

        // 底下期间
        for (int index = 0; index < (verticalDivideNum + 2); index++) {

            // Boundary 0 is leftAreaWidth and the last one is the right edge of the last column;
            // verticalLineY holds the same bottom value for every boundary.
            verticalLineX[index] = (index * columnWidth) + leftAreaWidth;
            verticalLineY[index] = height - (top + bottom);
        }

        // 秀出底下的横向标题

        onDrawVerticalData(canvas);

        int dateIdx = 0;
        String date = "-";

        // The date row runs only when there is data. Items are read in reverse, so column 0 shows
        // item verticalDivideNum and the last column shows item 0.
        if (contentData != null) {
            int dataIndex = verticalDivideNum;

            for (int index = 0; index < (verticalDivideNum + 1)
                    && dataIndex >= 0; index++) {

                date = "-";

                try {
                    // A missing item or unreadable field becomes "-", so the column still gets a
                    // placeholder.
                    date = contentData.item.get(dataIndex).a.trim()
                            .replaceAll(",", "");
                } catch (Exception e) {
                    date = "-";
                }

                // Any period other than 20, 60 or 120 maps to index 3.
                if (period == PERIOD[0]) {
                    dateIdx = 0;
                } else if (period == PERIOD[1]) {
                    dateIdx = 1;
                } else if (period == PERIOD[2]) {
                    dateIdx = 2;
                } else {
                    dateIdx = 3;
                }

                onDrawDate(dateIdx, index, dataIndex, date, leftAreaWidth,
                        columnWidth, canvas);

                dataIndex--;
            }
        }

        // 主图或是副图的priceline
        onDrawPrice(canvas);

        // 其它多线趋势线
        onDrawOtherBrokenLine(canvas);
    }

    /**
     * Stores the view's pixel size for onDraw; until the first layout both values are 0.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {

        super.onLayout(changed, left, top, right, bottom);

        width = right - left;
        height = bottom - top;
    }

}

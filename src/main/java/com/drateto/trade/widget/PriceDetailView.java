/*
 * Shows the latest ticks of a quote in a grid of text views, ROWS rows by five columns: time, deal
 * price, change from the previous close, volume and a unit label. createLayout must run before any
 * fill or reset call, because it builds the dratetoTextViews array that all of them index.
 * settingUpData picks the normal or odd-lot tick list from the STKItem and keeps it in tickList.
 * It then fills the columns one after another and redraws each one. Rows past the end of the list
 * keep whatever they showed before. clearUpData resets the views and drops the tick list and the
 * last-tick markers.
 */
package com.drateto.trade.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.drateto.securities.object.GOItem;
import com.drateto.securities.utility.TPUtil;
import com.drateto.trade.R;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoTextView;

import java.math.BigDecimal;
import java.util.ArrayList;

public class PriceDetailView extends LinearLayout implements IGoPrice {

    final String tag = "PriceDetailView";

    private Context context;

    /**
     * Indexed [row][column] with the COLUMN_* constants; stays null until createLayout runs, so
     * clearUpData checks it before resetting.
     */
    private DratetoTextView[][] dratetoTextViews;

    /**
     * Not final so setRows can change it, but the grid is sized from it in createLayout; raising
     * it after that would make every loop here index past the array.
     */
    private int ROWS = 2;
    private final int COLUMNS = 5;

    private final int COLUMN_TIME = 0;
    private final int COLUMN_DEAL = 1;
    private final int COLUMN_UPDN = 2;
    private final int COLUMN_VOLUME = 3;
    private final int COLUMN_UNIT = 4;

    /**
     * Filled from the first tick at the end of each successful settingUpData (element 4 and
     * element 0) and emptied by clearUpData.
     */
    String lastTickExtra = "";
    String lastTickTime = "";

    /**
     * Read only inside createLayout, so it has to be set before that call; rows built earlier get
     * no click listener.
     */
    View.OnClickListener orderPriceListener = null;

    /**
     * Each entry is one tick: element 0 is the time, 3 the deal price and 6 the volume, while 1, 2
     * and 5 only steer the volume colour; entry 0 is drawn in row 0. After settingUpData this is
     * the STKItem's own list object, not a copy.
     */
    ArrayList<String[]> tickList = new ArrayList<>();

    public PriceDetailView(Context context) {
        super(context);
        this.context = context;
    }

    public PriceDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Skips rows with no tick, matching the fill methods, which leave those rows untouched.
     */
    private void invalidateColumn(int COLUMN) {
        for (int ROW = 0; ROW < ROWS; ROW++) {
            if (ROW < tickList.size()) {
                dratetoTextViews[ROW][COLUMN].invalidate();
            }
        }
    }

    /**
     * The unit column is reset with the time style, so it ends up left-aligned like the time
     * column.
     */
    private void resetAllTextView() {
        for (int ROW = 0; ROW < ROWS; ROW++) {
            resetTimeTextView(dratetoTextViews[ROW][COLUMN_TIME]);
            resetTextView(dratetoTextViews[ROW][COLUMN_DEAL]);
            resetTextView(dratetoTextViews[ROW][COLUMN_UPDN]);
            resetVolumeTextView(dratetoTextViews[ROW][COLUMN_VOLUME]);
            resetTimeTextView(dratetoTextViews[ROW][COLUMN_UNIT]);
        }
    }

    /**
     * Used when no ticks are available, so the unit label set by an earlier update stays visible.
     */
    private void resetAllTextViewExceptUnit() {
        for (int ROW = 0; ROW < ROWS; ROW++) {
            resetTimeTextView(dratetoTextViews[ROW][COLUMN_TIME]);
            resetTextView(dratetoTextViews[ROW][COLUMN_DEAL]);
            resetTextView(dratetoTextViews[ROW][COLUMN_UPDN]);
            resetVolumeTextView(dratetoTextViews[ROW][COLUMN_VOLUME]);
        }
    }

    /**
     * Leaves gravity as it is, unlike the time and volume variants, which also set alignment.
     */
    private void resetTextView(DratetoTextView stockTextView) {

        stockTextView.setText("--");
        stockTextView.setTextColor(SkinUtility.getColor(SkinKey.Z06));
        stockTextView.setTextSize(UICalculator.getRatioWidth(context, 16));
        stockTextView.invalidate();
    }

    private void resetTimeTextView(DratetoTextView stockTextView) {

        stockTextView.setText("--");
        stockTextView.setTextColor(SkinUtility.getColor(SkinKey.Z06));
        stockTextView.setGravity(Gravity.LEFT);
        stockTextView.setTextSize(UICalculator.getRatioWidth(context, 16));
        stockTextView.invalidate();
    }

    private void resetVolumeTextView(final DratetoTextView stockTextView) {

        stockTextView.setText("--");
        stockTextView.setTextColor(SkinUtility.getColor(SkinKey.Z06));
        stockTextView.setGravity(Gravity.CENTER);
        stockTextView.setTextSize(UICalculator.getRatioWidth(context, 16));
        stockTextView.invalidate();
    }

    /**
     * The key and STKItem are handed to the view along with the plain text from element 3,
     * presumably for its own price drawing.
     */
    private void setDealTextView(STKItem stkItem) {
        for (int ROW = 0; ROW < ROWS; ROW++) {
            if (ROW < tickList.size()) {
                dratetoTextViews[ROW][COLUMN_DEAL].setStkItemKey("SIMPLE_PRICE");
                dratetoTextViews[ROW][COLUMN_DEAL].setSTKItem(stkItem);
                dratetoTextViews[ROW][COLUMN_DEAL].setText(tickList.get(ROW)[3]);
            }
        }
    }

    private void setTimeTextView() {
        for (int ROW = 0; ROW < ROWS; ROW++) {
            if (ROW < tickList.size()) {
                dratetoTextViews[ROW][COLUMN_TIME].setText(tickList.get(ROW)[0]);
            }
        }
    }

    /**
     * A row whose time is null or "--" gets "--" in the Z06 colour instead of the label, so an
     * empty tick shows no unit.
     */
    private void setUnitTextView(String label) {

        for (int ROW = 0; ROW < ROWS; ROW++) {
            if (ROW < tickList.size()) {
                if (tickList.get(ROW)[0] != null && !tickList.get(ROW)[0].equals("--")) {
                    dratetoTextViews[ROW][COLUMN_UNIT].setText(label);
                    dratetoTextViews[ROW][COLUMN_UNIT].invalidate();
                } else {
                    dratetoTextViews[ROW][COLUMN_UNIT].setTextColor(SkinUtility.getColor(SkinKey.Z06));
                    dratetoTextViews[ROW][COLUMN_UNIT].setText("--");
                }
            }
        }
    }

    /**
     * The change is the deal price (element 3) minus stkItem.yClose. The number of decimal places
     * comes from the double result, and TPUtil.Math_Sub formats to that many places. Any parse
     * failure, such as "--" or a null price, shows "--".
     */
    private void setUpDownTextView(STKItem stkItem) {

        for (int ROW = 0; ROW < ROWS; ROW++) {

            if (ROW < tickList.size()) {

                dratetoTextViews[ROW][COLUMN_UPDN].setStkItemKey("SIMPLE_UPDN_PRICE");
                dratetoTextViews[ROW][COLUMN_UPDN].setSTKItem(stkItem);

                String Result;

                try {
                    BigDecimal dealPrice = new BigDecimal(tickList.get(ROW)[3]);
                    BigDecimal yClose = new BigDecimal(stkItem.yClose);
                    String strUpDn = String.valueOf(dealPrice.subtract(yClose).doubleValue());

                    // Digits after the point in the double's text: for 10.5 − 10 the text is
                    // "0.5", so 3 − 1 − 1 = 1 place, and Math_Sub(1, "10.5", "10") is used.
                    int iLength = strUpDn.length() - strUpDn.indexOf(".") - 1;

                    String truePriceFormat1 = tickList.get(ROW)[3], truePriceFormat2 = stkItem.yClose;
                    Result = TPUtil.Math_Sub(iLength, truePriceFormat1, truePriceFormat2);

                    // An all-zero result such as "0" or "0.00" means no change and is shown as
                    // "--".
                    if (Result.matches("^[0]+(\\.[0]+)?$"))
                        Result = "--";

                } catch (Exception ex) {

                    Result = "--";
                }

                dratetoTextViews[ROW][COLUMN_UPDN].setText(Result);
            }
        }
    }

    /**
     * Checks run in a fixed order. A null or "0" deal price gives Z06. A deal price equal to
     * element 1 gives green, and one equal to element 2 gives red. After that, element 5 decides:
     * null gives Z06, "0" green and "1" red. Anything else gives A18, except a "--" price in the
     * old show mode, which gives Z06.
     */
    private void setVolumeTextColor() {
        for (int i = 0; i < ROWS; i++) {
            if (i < tickList.size()) {
                if (tickList.get(i)[3] != null && !tickList.get(i)[3].equals("0")) {
                    if (tickList.get(i)[3].equals(tickList.get(i)[1])) {
                        dratetoTextViews[i][COLUMN_VOLUME].setTextColor(Color.GREEN);
                    } else if (tickList.get(i)[3].equals(tickList.get(i)[2])) {
                        dratetoTextViews[i][COLUMN_VOLUME].setTextColor(Color.RED);
                    } else {
                        if (tickList.get(i)[5] == null) {
                            dratetoTextViews[i][COLUMN_VOLUME].setTextColor(SkinUtility.getColor(SkinKey.Z06));
                        } else if (tickList.get(i)[5].equals("0")) {
                            dratetoTextViews[i][COLUMN_VOLUME].setTextColor(Color.GREEN);
                        } else if (tickList.get(i)[5].equals("1")) {
                            dratetoTextViews[i][COLUMN_VOLUME].setTextColor(Color.RED);
                        } else if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && tickList.get(i)[3].equals("--")) {
                            dratetoTextViews[i][COLUMN_VOLUME].setTextColor(SkinUtility.getColor(SkinKey.Z06));
                        } else {
                            dratetoTextViews[i][COLUMN_VOLUME].setTextColor(SkinUtility.getColor(SkinKey.A18));
                        }
                    }
                } else {
                    dratetoTextViews[i][COLUMN_VOLUME].setTextColor(SkinUtility.getColor(SkinKey.Z06));
                }
            }
        }
    }

    /**
     * The raw volume is element 6. For market type "06" it is divided by stkItem.unit, or by 1000
     * when unit is null. For example, "25000" gives 25.0, shown as "25", and "1500" gives "1.5". A
     * parse failure leaves "--". Colours are set last for all rows.
     */
    private void setVolumeTextView(STKItem stkItem) {
        for (int ROW = 0; ROW < ROWS; ROW++) {
            if (ROW < tickList.size()) {
                dratetoTextViews[ROW][COLUMN_VOLUME].setText(tickList.get(ROW)[6]);

                if (!TextUtils.isEmpty(stkItem.marketType)) {
                    if (stkItem.marketType.equals("06")) {

                        String unit = stkItem.unit;
                        if (unit == null)
                            unit = "1000";

                        String result = "--";
                        try {
                            result = String.valueOf(Double.parseDouble(tickList.get(ROW)[6]) / Double.parseDouble(unit));
                        } catch (Exception ex) {
                        }

                        // Double.toString of a whole number ends in ".0", so the fraction is cut
                        // off to show a plain integer.
                        if (result.endsWith(".0")) {
                            dratetoTextViews[ROW][COLUMN_VOLUME].setText(result.substring(0, result.indexOf(".")));
                        } else {
                            dratetoTextViews[ROW][COLUMN_VOLUME].setText(result);
                        }

                    }
                }
            }
        }

        setVolumeTextColor();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void clearUpData() {
        if (dratetoTextViews != null && dratetoTextViews.length > 0) {
            resetAllTextView();
        }

        lastTickExtra = "";
        lastTickTime = "";
        // A fresh empty list rather than clearing the old one, since tickList may be the STKItem's
        // own list.
        tickList = new ArrayList<>();
    }

    /**
     * Each call inflates order_price_detail again and adds it to this view, then fills its
     * PriceViewForm_V2 table with ROWS new rows. Column weights are time 1.5, volume 0.75, unit
     * 0.25 and 1 for the others.
     */
    public void createLayout() {
        View layout = View.inflate(getContext(), R.layout.order_price_detail, null);

        if (null != layout) {
            super.addView(layout);

            TableLayout tableLayout = (TableLayout) layout.findViewById(R.id.PriceViewForm_V2);

            dratetoTextViews = new DratetoTextView[ROWS][COLUMNS];

            for (int ROW = 0; ROW < ROWS; ROW++) {
                TableRow tableRow = new TableRow(context);
                for (int COLUMN = 0; COLUMN < COLUMNS; COLUMN++) {

                    dratetoTextViews[ROW][COLUMN] = new DratetoTextView(context);
                    dratetoTextViews[ROW][COLUMN].setText("--");
                    dratetoTextViews[ROW][COLUMN].setGravity(Gravity.CENTER);
                    dratetoTextViews[ROW][COLUMN].setTextSize(UICalculator.getRatioWidth(context, 16));

                    float weight = 1f;
                    if (COLUMN == 0) {
                        dratetoTextViews[ROW][COLUMN].setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                        weight = 1.5f;
                    } else if (COLUMN == 3) {
                        weight = 0.75f;
                    } else if (COLUMN == 4) {
                        weight = 0.25f;
                    }
                    TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, weight);
                    dratetoTextViews[ROW][COLUMN].setLayoutParams(layoutParams);

                    // The row tag carries the row index so the shared listener can tell which row
                    // was tapped, for example through getPrice.
                    if (orderPriceListener != null) {
                        tableRow.setTag(ROW);
                        tableRow.setOnClickListener(orderPriceListener);
                    }

                    tableRow.addView(dratetoTextViews[ROW][COLUMN]);
                }

                tableLayout.addView(tableRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT, 1f));
            }
        }
    }

    /**
     * Returns what the deal-price cell of that row shows, which may be "--"; index must be below
     * ROWS.
     */
    public String getPrice(int index) {
        return dratetoTextViews[index][COLUMN_DEAL].getText();
    }

    public int getROWS() {
        return ROWS;
    }

    /**
     * Returns the live list, so changes made by the caller show up at the next fill.
     */
    public ArrayList<String[]> getTickArray() {
        return tickList;
    }

    @Override
    public void setOrderPriceListener(OnClickListener onClickListener) {
        orderPriceListener = onClickListener;
    }

    /**
     * Only takes effect if called before createLayout, since the grid is sized then.
     */
    public void setRows(int rows) {
        ROWS = rows;
    }

    @Override
    public void settingUpData(STKItem stkItem, GOItem goItem) {
        settingUpData(stkItem, goItem, false);
    }

    /**
     * @param isOddLot 是否為零股介面
     */
    public void settingUpData(STKItem stkItem, GOItem goItem, boolean isOddLot) {
        // A null STKItem, like an empty tick list, resets every column except the unit column.
        if (stkItem != null) {
            if (isOddLot) {
                tickList = stkItem.oddIntraTick;
            } else {
                tickList = stkItem.tick;
            }

            // Returns early, so the time and unit recolouring at the end of the method is skipped
            // for an empty list.
            if (tickList == null || tickList.size() == 0) {
                resetAllTextViewExceptUnit();
                return;
            } else {

                if (tickList.size() == 0)
                    return;

                // The unit is chosen by stock type "GD" first, then by market type, and only then
                // by isOddLot; an odd-lot screen for market type "06" therefore still shows "張".
                if (TextUtils.equals("GD", stkItem.type)) {
                    if ("1".equals(stkItem.unit)) {
                        setUnitTextView("台錢");
                    } else {
                        setUnitTextView("台兩");
                    }
                } else if (TextUtils.equals("07", stkItem.marketType) || TextUtils.equals("08", stkItem.marketType)) {
                    setUnitTextView("張");
                } else if (TextUtils.equals("06", stkItem.marketType)) {
                    setUnitTextView("張");
                } else if (TextUtils.equals("03", stkItem.marketType) || TextUtils.equals("04", stkItem.marketType) || TextUtils.equals("10", stkItem.marketType)) {
                    setUnitTextView("口");
                } else if (TextUtils.equals("09", stkItem.marketType) || TextUtils.equals("11", stkItem.marketType) || TextUtils.equals("12", stkItem.marketType) || TextUtils.equals("13", stkItem.marketType)) {
                    setUnitTextView("股");
                } else if (isOddLot) {
                    setUnitTextView("股");

                } else {
                    setUnitTextView("張");
                }

                invalidateColumn(COLUMN_UNIT);

                setTimeTextView();
                invalidateColumn(COLUMN_TIME);

                setDealTextView(stkItem);
                setUpDownTextView(stkItem);
                invalidateColumn(COLUMN_DEAL);
                invalidateColumn(COLUMN_UPDN);

                setVolumeTextView(stkItem);
                invalidateColumn(COLUMN_VOLUME);

                // Recorded only after every column has been filled from the same list.
                lastTickExtra = tickList.get(0)[4];
                lastTickTime = tickList.get(0)[0];
            }
        } else {
            resetAllTextViewExceptUnit();
        }

        // Time and unit cells are set back to the Z06 colour on every row, including rows that
        // have no tick.
        for (int row = 0; row < ROWS; row++) {
            for (int col = 0; col < COLUMNS; col++) {

                dratetoTextViews[row][0].setTextColor(SkinUtility.getColor(SkinKey.Z06));
                dratetoTextViews[row][4].setTextColor(SkinUtility.getColor(SkinKey.Z06));

            }
        }
    }
}

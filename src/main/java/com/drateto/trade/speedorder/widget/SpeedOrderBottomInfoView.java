/*
 * Shows a speed-order footer with five columns: bid-side order and deal volumes, a left value, a
 * centre cell, a right value, and the matching ask-side volumes. The two value cells hold either
 * the buy and sell volume totals or the average deal prices, chosen by displayMode. updateData
 * folds order and deal reports into the volume fields and the shared IOrderDealReportData, and
 * computes new average prices. changeOrderInfoDisplayMode and updateView then write those fields
 * into the text views. setPresenter must run before any of these, because they read the
 * presenter's current STKItem and report data.
 */
package com.drateto.trade.speedorder.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.drateto.securities.tpparser.speedorder.ActiveReport;
import com.drateto.securities.tpparser.speedorder.IOrderDealReportData;
import com.drateto.securities.utility.Logger;
import com.drateto.trade.R;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.speedorder.helper.NumberUtil;
import com.drateto.trade.speedorder.helper.SpeedOrderHelper;
import com.drateto.trade.speedorder.model.Price;
import com.drateto.trade.speedorder.model.SpeedOrderInfoView;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoTextView;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class SpeedOrderBottomInfoView extends LinearLayout implements SpeedOrderInfoView {

    /**
     * Display mode 0, 1 or 2. It is written only by changeOrderInfoDisplayMode and read by
     * updateData and updateView; other values leave the switches without a matching case.
     */
    int displayMode;
    /**
     * Order volumes are kept remaining per side and shown clamped at zero; deal volumes are
     * cumulative; the two totals come from the STKItem in updateData.
     */
    int bidOrderVolume, askOrderVolume, bidDealVolume, askDealVolume, buyVolumeTotal, sellVolumeTotal;
    /**
     * Parsed from the average prices stored in the report data, and refreshed only while
     * displayMode is 2.
     */
    double bidAveragePrice, askAveragePrice;
    /**
     * The value cells of columns 2 and 4, kept as fields because their STKItem, key, colour and
     * rounding are reset on each update.
     */
    private DratetoTextView leftPriceTextView;
    private DratetoTextView rightPriceTextView;
    /**
     * Used both as the decimal count passed to NumberUtil.formatFloatValue in format and as the
     * DOWN rounding scale set on the price views.
     */
    private int averagePriceMaxFractionDigits = 2;
    /**
     * Read at click time by the centre click handler, so a null value makes clicks do nothing.
     */
    SpeedOrderInfoView.OnCenterClick onCenterClickListener;

    /**
     * Supplies the current STKItem, the price-list state and the shared order/deal report data; it
     * must be set before any update method runs.
     */
    SpeedOrderHelper presenter;

    public SpeedOrderBottomInfoView(Context context) {
        super(context);
        initialLayout();
    }

    public SpeedOrderBottomInfoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialLayout();
    }

    public SpeedOrderBottomInfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialLayout();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SpeedOrderBottomInfoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialLayout();
    }


    /**
     * Inflates the layout, then sizes the columns and text from the real screen width, so the
     * widths ignore the layout's own values.
     */
    private void initialLayout() {

        View.inflate(getContext(), R.layout.speedorder_stock_orderinfo, this);

        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(outMetrics);
        int screenWidth = outMetrics.widthPixels;
        // Each side column gets 15% of the width and each inner column 20%; on a 1080 px screen
        // that gives side = 162 and mid = 216.
        int side = (int) (screenWidth * 0.15);
        int mid = (int) (screenWidth * 0.2);

        // initial width
        findViewById(R.id.speedorder_stock_orderinfo_column_left1).getLayoutParams().width = side;
        findViewById(R.id.speedorder_stock_orderinfo_column_left2).getLayoutParams().width = mid;
        findViewById(R.id.speedorder_stock_orderinfo_column_right2).getLayoutParams().width = mid;
        findViewById(R.id.speedorder_stock_orderinfo_column_right1).getLayoutParams().width = side;

        // The centre takes the remainder, so the five columns always sum to the screen width; 1080
        // - 324 - 432 = 324.
        int centerWidth = screenWidth - (side * 2) - (mid * 2);
        findViewById(R.id.speedorder_main_position_center).getLayoutParams().width = centerWidth;


        float textSize = UICalculator.getRatioWidth(getContext(), 14);
        // Row height is the scaled text size plus 20 px of room. The centre cell spans two rows,
        // which is why it gets twice this height.
        float height = textSize + 20;

        TextView column1view1 = (TextView) findViewById(R.id.speedorder_stock_orderinfo_column1_view1);
        TextView column1view2 = (TextView) findViewById(R.id.speedorder_stock_orderinfo_column1_view2);
        TextView column2view1 = (TextView) findViewById(R.id.speedorder_stock_orderinfo_column2_view1);
        leftPriceTextView = (DratetoTextView) findViewById(R.id.speedorder_stock_orderinfo_column2_view2);
        TextView column4view1 = (TextView) findViewById(R.id.speedorder_stock_orderinfo_column4_view1);
        rightPriceTextView = (DratetoTextView) findViewById(R.id.speedorder_stock_orderinfo_column4_view2);
        TextView column5view1 = (TextView) findViewById(R.id.speedorder_stock_orderinfo_column5_view1);
        TextView column5view2 = (TextView) findViewById(R.id.speedorder_stock_orderinfo_column5_view2);

        column1view1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        column1view2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        column2view1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        column4view1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        column5view1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        column5view2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        // initial height
        column1view1.getLayoutParams().height = (int) height;
        column1view2.getLayoutParams().height = (int) height;
        column2view1.getLayoutParams().height = (int) height;
        leftPriceTextView.getLayoutParams().height = (int) height;
        leftPriceTextView.getLayoutParams().width = mid;
        column4view1.getLayoutParams().height = (int) height;
        rightPriceTextView.getLayoutParams().height = (int) height;
        rightPriceTextView.getLayoutParams().width = mid;
        column5view1.getLayoutParams().height = (int) height;
        column5view2.getLayoutParams().height = (int) height;

        int centerHeight = (int) (2 * height);
        findViewById(R.id.speedorder_main_position_center).getLayoutParams().height = centerHeight;

        // Start both value cells in price mode; changeOrderInfoDisplayMode later switches them to
        // "TEXT" for volume totals.
        leftPriceTextView.setStkItemKey("SIMPLE_PRICE_TEXT");
        leftPriceTextView.setTextSize(textSize);
        leftPriceTextView.setGravity(Gravity.CENTER);

        rightPriceTextView.setStkItemKey("SIMPLE_PRICE_TEXT");
        rightPriceTextView.setTextSize(textSize);
        rightPriceTextView.setGravity(Gravity.CENTER);
    }

    @Override
    public void initial() {

        // Clears only the counters and averages, not displayMode or the views; the views show the
        // zeros (as --) at the next redraw.
        bidOrderVolume = 0;
        askOrderVolume = 0;
        bidDealVolume = 0;
        askDealVolume = 0;
        buyVolumeTotal = 0;
        sellVolumeTotal = 0;
        bidAveragePrice = 0d;
        askAveragePrice = 0d;
    }

    /**
     * Rewrites every column for the given mode, column by column, setting labels as well as
     * values, unlike updateView, which changes only values.
     */
    @Override
    public void changeOrderInfoDisplayMode(int mode) {
        this.displayMode = mode;
        TextView column1view1 = (TextView) findViewById(R.id.speedorder_stock_orderinfo_column1_view1);
        TextView column1view2 = (TextView) findViewById(R.id.speedorder_stock_orderinfo_column1_view2);

        switch (mode) {
            case 0:
                column1view1.setText("買入成交");
                changeTextSize(column1view1);
                column1view2.setText(formatDisplay(bidDealVolume));
                break;
            case 1:
                // A negative remaining order volume is shown as zero. Zero itself is shown as --
                // by formatDisplay.
                column1view1.setText("委　" + formatDisplay(bidOrderVolume < 0 ? 0 : bidOrderVolume));
                column1view2.setText("成　" + formatDisplay(bidDealVolume));
                break;
            case 2:
                column1view1.setText("委　" + formatDisplay(bidOrderVolume < 0 ? 0 : bidOrderVolume));
                column1view2.setText("成　" + formatDisplay(bidDealVolume));
                break;
        }

        TextView column2view1 = (TextView) findViewById(R.id.speedorder_stock_orderinfo_column2_view1);
        // Requires setPresenter first. The cell is reset to white before each mode and only turns
        // red in mode 2 when the average is positive.
        leftPriceTextView.setSTKItem(presenter.mCurrentSTKItem);
        leftPriceTextView.setTextColor(Color.WHITE);
        switch (mode) {
            case 0:
                column2view1.setVisibility(GONE);
                leftPriceTextView.setStkItemKey("TEXT");
                leftPriceTextView.setText(formatDisplay(buyVolumeTotal));
                break;
            case 1:
                column2view1.setVisibility(GONE);
                leftPriceTextView.setStkItemKey("TEXT");
                leftPriceTextView.setText(formatDisplay(buyVolumeTotal));
                break;
            case 2:
                column2view1.setVisibility(VISIBLE);
                column2view1.setText("買入均價");

                leftPriceTextView.setStkItemKey("SIMPLE_PRICE_TEXT");

                STKItem stkItem = presenter.getCurrentSTKItem();

                // With fractional display the raw double is shown, so a zero average appears as
                // 0.0 here, unlike the -- shown by updateColumn2View.
                if (stkItem != null && TradeUtility.isShowFractionNumber(stkItem.cBuy))
                    leftPriceTextView.setText(String.valueOf(bidAveragePrice));
                else
                    leftPriceTextView.setText(format(bidAveragePrice));

                if (bidAveragePrice > 0)
                    leftPriceTextView.setTextColor(Color.RED);
                break;
        }
        leftPriceTextView.invalidate();
        TextView column4view1 = (TextView) findViewById(R.id.speedorder_stock_orderinfo_column4_view1);
        rightPriceTextView.setSTKItem(presenter.mCurrentSTKItem);
        rightPriceTextView.setTextColor(Color.WHITE);
        switch (mode) {
            case 0:
                column4view1.setVisibility(GONE);
                rightPriceTextView.setStkItemKey("TEXT");
                rightPriceTextView.setText(formatDisplay(sellVolumeTotal));
                break;
            case 1:
                column4view1.setVisibility(GONE);
                rightPriceTextView.setStkItemKey("TEXT");
                rightPriceTextView.setText(formatDisplay(sellVolumeTotal));
                break;
            case 2:
                column4view1.setVisibility(VISIBLE);
                column4view1.setText("賣出均價");

                STKItem stkItem = presenter.getCurrentSTKItem();
                if (stkItem != null && TradeUtility.isShowFractionNumber(stkItem.cBuy))
                    rightPriceTextView.setText(String.valueOf(askAveragePrice));
                else
                    rightPriceTextView.setText(format(askAveragePrice));

                // The key is set after the text here, while the left column sets it before. Both
                // end in price mode, with green marking a positive ask average.
                rightPriceTextView.setStkItemKey("SIMPLE_PRICE_TEXT");
                if (askAveragePrice > 0)
                    rightPriceTextView.setTextColor(Color.GREEN);
                break;
        }
        rightPriceTextView.invalidate();
        TextView column5view1 = (TextView) findViewById(R.id.speedorder_stock_orderinfo_column5_view1);
        TextView column5view2 = (TextView) findViewById(R.id.speedorder_stock_orderinfo_column5_view2);

        switch (mode) {
            case 0:
                column5view1.setText("賣出成交");
                changeTextSize(column5view1);
                column5view2.setText(formatDisplay(askDealVolume));
                break;
            case 1:
                column5view1.setText("委　" + formatDisplay(askOrderVolume < 0 ? 0 : askOrderVolume));
                column5view2.setText("成　" + formatDisplay(askDealVolume));
                break;
            case 2:
                column5view1.setText("委　" + formatDisplay(askOrderVolume < 0 ? 0 : askOrderVolume));
                column5view2.setText("成　" + formatDisplay(askDealVolume));
                break;
        }
    }

    /**
     * True only when that side's remaining order volume is exactly zero. Any mode other than ASK
     * or BID returns false.
     */
    @Override
    public boolean isAllDeal(BSMode mode) {
        boolean isDeal = false;
        if (mode == BSMode.ASK) {
            isDeal = (askOrderVolume == 0 ? true : false);
        } else if (mode == BSMode.BID) {
            isDeal = (bidOrderVolume == 0 ? true : false);
        }

        return isDeal;
    }

    /**
     * Synchronized so that concurrent reports cannot interleave their read-modify-write of the
     * counters. It changes fields and the shared report data but not the label texts; those follow
     * at the next updateView or changeOrderInfoDisplayMode. stkItem must be non-null, because its
     * totals are read unconditionally at the end.
     */
    @Override
    public synchronized void updateData(STKItem stkItem, ActiveReport report) {

        IOrderDealReportData reportData = presenter.getOrderReportData();
        // Nothing but the buy and sell totals is touched when the price list is empty or there is
        // no report data.
        if (!presenter.isPriceListEmpty() && reportData != null) {

            // Without a report, all four volumes are reloaded from the shared data instead of
            // adjusted by a delta.
            if (report == null) {

                Logger.debug("【BottomInfo Update data By 3085】");

                bidOrderVolume = reportData.getOrderVolume("B");
                bidDealVolume = reportData.getDealVolume("B");

                askOrderVolume = reportData.getOrderVolume("S");
                askDealVolume = reportData.getDealVolume("S");

            } else {

                Logger.debug("【BottomInfo Update data】 == " + report);

                Logger.debug("【Before】" + "bid= " + bidOrderVolume + ", "
                        + "ask=" + askOrderVolume + ", "
                        + "bidSuccessVol=" + bidDealVolume + ", "
                        + "askSuccessVol=" + askDealVolume);

                // ORDER reports change remaining order volume in both the local field and the
                // shared data. New orders add; cancels and volume-only amendments subtract the
                // cancel volume; price amendments leave volumes unchanged.
                if (report.activeType.equals("ORDER")) {
                    int reportOrderVolume = report.getOrderVolume();
                    if (report.isNewOrder()) {
                        if (report.bsMode.equals("B")) {
                            bidOrderVolume += reportOrderVolume;
                            reportData.updateOrderVolume("B", reportOrderVolume);
                        } else {
                            askOrderVolume += reportOrderVolume;
                            reportData.updateOrderVolume("S", reportOrderVolume);
                        }
                    } else if (report.isCancel()) {
                        int cancelVol = report.getCancelVolume();
                        if (report.bsMode.equals("B")) {
                            bidOrderVolume -= cancelVol;
                            reportData.updateOrderVolume("B", cancelVol * -1);
                        } else {
                            askOrderVolume -= cancelVol;
                            reportData.updateOrderVolume("S", cancelVol * -1);
                        }
                    } else if (!report.isAlterPrice() && report.isAlterVolume()) {
                        int cancelVol = report.getCancelVolume();
                        if (report.bsMode.equals("B")) {
                            bidOrderVolume -= cancelVol;
                            reportData.updateOrderVolume("B", cancelVol * -1);
                        } else {
                            askOrderVolume -= cancelVol;
                            reportData.updateOrderVolume("S", cancelVol * -1);
                        }
                    }

                    // Deal volumes are not changed by ORDER reports, so they are re-read to stay
                    // in step with the shared data.
                    bidDealVolume = reportData.getDealVolume("B");
                    askDealVolume = reportData.getDealVolume("S");
                } else if (report.activeType.equals("DEAL")) {


                    // The average is computed before the deal volume is added below, because
                    // calculationAvgPrice weights the stored average by the prior deal volume;
                    // doing it after would count the new fill twice. Market-price fills and empty
                    // push prices leave the average unchanged.
                    if (!TextUtils.isEmpty(report.getPushPrice())) {
                        if (!Price.isMarketPrice(report.getPushPrice())) {
                            // 計算平均成交價格

                            final double avgPrice = calculationAvgPrice(reportData, report);
                            Logger.debug("{成交均價 == " + avgPrice + "}");

                            String eString = "";


                            // Overseas items keep the full double text. Others go through format,
                            // whose -- for zero is stored as 0 so the parsing code reading it back
                            // gets a number.
                            if (report.isOverSeasItem())
                                eString = String.valueOf(avgPrice);
                            else
                                eString = format(avgPrice);

                            if (eString.equals("--"))
                                eString = "0";
                            reportData.updateAverageDealPrice(report.bsMode, eString);
                        }

                    }


                    // 更新 有成交的委託量
                    int updateDealVolume = report.getDealVolume();
                    // A fill moves volume from remaining orders to deals on its side; for example,
                    // a B fill of 3 adds 3 to bidDealVolume and takes 3 from the stored B order
                    // volume.
                    if (report.bsMode.equals("B")) {
                        bidDealVolume += updateDealVolume;
                        reportData.updateOrderVolume("B", updateDealVolume * -1);
                        reportData.updateDealVolume("B", updateDealVolume);
                    } else {
                        askDealVolume += updateDealVolume;
                        reportData.updateOrderVolume("S", updateDealVolume * -1);
                        reportData.updateDealVolume("S", updateDealVolume);
                    }

                    // Order volumes are re-read rather than decremented locally, so the fields
                    // match the shared data after the update above.
                    bidOrderVolume = reportData.getOrderVolume("B");
                    askOrderVolume = reportData.getOrderVolume("S");
                }

                Logger.debug("【After】" + "bid= " + bidOrderVolume + ", "
                        + "ask=" + askOrderVolume + ", "
                        + "bidSuccessVol=" + bidDealVolume + ", "
                        + "askSuccessVol=" + askDealVolume);
            }


            // Averages are read back only in mode 2, which is the only mode that displays them.
            if (displayMode == 2) {
                String bidPriceTemp = reportData.getAverageDealPrice("B");
                String askPriceTemp = reportData.getAverageDealPrice("S");

                if (bidPriceTemp.equals("--")) bidPriceTemp = "0";
                if (askPriceTemp.equals("--")) askPriceTemp = "0";

                // -- and blank strings both become 0, so the BigDecimal constructor gets a numeric
                // string.
                String bidPrice = (TextUtils.isEmpty(bidPriceTemp.trim()) ? "0" : bidPriceTemp.trim());
                String askPrice = (TextUtils.isEmpty(askPriceTemp.trim()) ? "0" : askPriceTemp.trim());

                BigDecimal b = new BigDecimal(bidPrice);
                bidAveragePrice = b.doubleValue();

                BigDecimal s = new BigDecimal(askPrice);
                askAveragePrice = s.doubleValue();

                // For fractional items, both price cells round DOWN to
                // averagePriceMaxFractionDigits; for example, with 2 digits, 12.345 becomes 12.34.
                if (stkItem != null && TradeUtility.isShowFractionNumber(stkItem.cBuy)) {

                    leftPriceTextView.setRoundingMode(RoundingMode.DOWN, averagePriceMaxFractionDigits);
                    rightPriceTextView.setRoundingMode(RoundingMode.DOWN, averagePriceMaxFractionDigits);
                }
            }
        }


        // Empty or -- totals become 0. Any other value must be an integer string, or
        // Integer.parseInt throws NumberFormatException.
        String buyVolTotal = TextUtils.isEmpty(stkItem.buyVolumeTotal) || (stkItem.buyVolumeTotal.equals("--")) ? "0" : stkItem.buyVolumeTotal;
        String sellVolTotal = TextUtils.isEmpty(stkItem.sellVolumeTotal) || (stkItem.sellVolumeTotal.equals("--")) ? "0" : stkItem.sellVolumeTotal;

        buyVolumeTotal = Integer.parseInt(buyVolTotal);
        sellVolumeTotal = Integer.parseInt(sellVolTotal);

        // Both price cells are bound to the passed item, while the mode switches bind
        // presenter.mCurrentSTKItem.
        leftPriceTextView.setSTKItem(stkItem);
        rightPriceTextView.setSTKItem(stkItem);

    }


    /**
     * 計算平均價格
     */
    private double calculationAvgPrice(IOrderDealReportData reportData, ActiveReport report) {
        // Weighted average: (stored average × prior deal volume + push price × new deal volume) /
        // total volume. For example, average 10 over 2 plus 3 at 12 gives (20 + 36) / 5 = 11.2.
        double avgPrice = 0;
        double allAmt = 0;
        int dVolume = reportData.getDealVolume(report.bsMode);
        float pushPrice = 0;

        String avgPriceTemp = (report.bsMode.equals("B") ?
                reportData.getAverageDealPrice("B") : reportData.getAverageDealPrice("S"));
        // An empty stored average counts as 0. Other text is parsed with Float.parseFloat, so it
        // must be numeric.
        avgPrice = (TextUtils.isEmpty(avgPriceTemp) ? 0 : Float.parseFloat(avgPriceTemp));

        pushPrice = (TextUtils.isEmpty(report.getPushPrice()) ? 0 : Float.parseFloat(report.getPushPrice()));

        int upVol = report.getDealVolume();
        // The prior volume comes from the shared data before updateData adds this fill, which is
        // what makes the weighting correct.
        final int allVolume = dVolume + upVol;

        // 重新平均值 = ((平均值 * 原成交量) + (回報價格 * 成交量)) / 總成交數量

        BigDecimal bigDecimalAvgPrice = new BigDecimal(avgPrice);
        BigDecimal bigDecimalDVolume = new BigDecimal(dVolume);
        BigDecimal bigDecimalPushPrice = new BigDecimal(pushPrice);
        BigDecimal bigDecimalUpVol = new BigDecimal(upVol);

        allAmt = bigDecimalAvgPrice.multiply(bigDecimalDVolume).add(bigDecimalPushPrice.multiply(bigDecimalUpVol)).doubleValue();

        // Returns 0, not NaN or Infinity, when there is no volume or no amount; a zero result
        // later formats to -- and is stored as 0.
        if ((allVolume == 0) || (allAmt == 0))
            return 0;
        else {
            double average = allAmt / allVolume;

            Logger.debug("calculationAvgPrice == " + "重新計算(" + report.bsMode + ")均價 = " + average);
            return average;
        }

    }

    /**
     * Must be called before any update or mode change, all of which dereference the presenter.
     */
    @Override
    public void setPresenter(SpeedOrderHelper presenter) {
        this.presenter = presenter;
    }

    /**
     * Refreshes only the values for the current mode; labels and visibility stay as
     * changeOrderInfoDisplayMode left them.
     */
    @Override
    public void updateView() {

        // 購入委託狀態  column1view1, column1view2
        int displayMode = this.displayMode;

        updateColumn1View(displayMode);

        // 購入均價
        updateColumn2View(displayMode);

        // 賣出均價
        updateColumn4View(displayMode);

        // 賣出委託狀態
        updateColumn5View(displayMode);
    }

    /**
     * In mode 0 only the value row changes; modes 1 and 2 rebuild both rows through changeVolSize
     * so longer numbers shrink.
     */
    private void updateColumn1View(int displayMode) {
        TextView column1view1 = (TextView) findViewById(R.id.speedorder_stock_orderinfo_column1_view1);
        TextView column1view2 = (TextView) findViewById(R.id.speedorder_stock_orderinfo_column1_view2);

        switch (displayMode) {
            case 0:
                column1view2.setText(formatDisplay(bidDealVolume));
                break;
            case 1:
                changeVolSize("委　" + formatDisplay((bidOrderVolume < 0 ? 0 : bidOrderVolume)), column1view1);

                changeVolSize("成　" + formatDisplay(bidDealVolume), column1view2);
                break;
            case 2:
                changeVolSize("委　" + formatDisplay((bidOrderVolume < 0 ? 0 : bidOrderVolume)), column1view1);
                changeVolSize("成　" + formatDisplay(bidDealVolume), column1view2);

                break;
        }

        column1view1.requestLayout();
        column1view2.requestLayout();
    }

    /**
     * Modes 0 and 1 share one branch and show the buy total; mode 2 shows the bid average.
     */
    private void updateColumn2View(int displayMode) {

        TextView column2view1 = (TextView) findViewById(R.id.speedorder_stock_orderinfo_column2_view1);
        DratetoTextView column2view2 = (DratetoTextView) findViewById(R.id.speedorder_stock_orderinfo_column2_view2);
        // Reset to white first, so a cell that was red does not stay red after switching mode or
        // after the average drops to zero.
        column2view2.setTextColor(Color.WHITE);
        switch (displayMode) {
            case 0:
            case 1:
                column2view2.setText(formatDisplay(buyVolumeTotal));
                break;
            case 2:
                STKItem stkItem = presenter.getCurrentSTKItem();

                if (stkItem != null && TradeUtility.isShowFractionNumber(stkItem.cBuy)) {

                    // A zero average shows -- explicitly, since String.valueOf would give 0.0.
                    column2view2.setText(bidAveragePrice == 0 ? "--" : String.valueOf(bidAveragePrice));
                } else {
                    column2view2.setText(format(bidAveragePrice));
                }

                if (bidAveragePrice > 0) {
                    column2view2.setTextColor(Color.RED);
                }
                break;
        }
        column2view1.requestLayout();
        column2view2.requestLayout();
        column2view2.invalidate();
    }


    /**
     * Mirrors updateColumn2View for the sell side: green when the ask average is positive,
     * otherwise white.
     */
    private void updateColumn4View(int displayMode) {

        TextView column4view1 = (TextView) findViewById(R.id.speedorder_stock_orderinfo_column4_view1);
        DratetoTextView column4view2 = (DratetoTextView) findViewById(R.id.speedorder_stock_orderinfo_column4_view2);
        column4view2.setTextColor(Color.WHITE);

        switch (displayMode) {
            case 0:
            case 1:
                column4view2.setText(formatDisplay(sellVolumeTotal));
                break;
            case 2:
                STKItem stkItem = presenter.getCurrentSTKItem();
                if (stkItem != null && TradeUtility.isShowFractionNumber(stkItem.cBuy)) {

                    column4view2.setText(askAveragePrice == 0 ? "--" : String.valueOf(askAveragePrice));
                } else {
                    column4view2.setText(format(askAveragePrice));
                }


                if (askAveragePrice > 0) {
                    column4view2.setTextColor(Color.GREEN);
                }

                break;
        }

        column4view1.requestLayout();
        column4view2.requestLayout();
        column4view2.invalidate();
    }

    /**
     * Mirrors updateColumn1View for the ask side.
     */
    private void updateColumn5View(int displayMode) {
        TextView column5view1 = (TextView) findViewById(R.id.speedorder_stock_orderinfo_column5_view1);
        TextView column5view2 = (TextView) findViewById(R.id.speedorder_stock_orderinfo_column5_view2);

        switch (displayMode) {
            case 0:
                // Mode 0 formats the ask deal volume through format, so it also passes through
                // NumberUtil.formatFloatValue.
                column5view2.setText(format(askDealVolume));
                break;
            case 1:
                changeVolSize("委　" + formatDisplay(askOrderVolume < 0 ? 0 : askOrderVolume), column5view1);

                changeVolSize("成　" + formatDisplay(askDealVolume), column5view2);
                break;
            case 2:
                changeVolSize("委　" + formatDisplay(askOrderVolume < 0 ? 0 : askOrderVolume), column5view1);

                changeVolSize("成　" + formatDisplay(askDealVolume), column5view2);
                break;
        }

        column5view1.requestLayout();
        column5view2.requestLayout();
    }

    /**
     * The click handler reads the field each time rather than capturing the listener, so later
     * changes to the field take effect.
     */
    @Override
    public void setOnCenterClickListener(SpeedOrderInfoView.OnCenterClick listener) {
        this.onCenterClickListener = listener;
        findViewById(R.id.speedorder_main_position_center).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCenterClickListener != null) {
                    onCenterClickListener.onClick();
                }
            }
        });
    }

    @Override
    public OnCenterClick getOnCenterClickListener() {
        return this.onCenterClickListener;
    }

    /**
     * Returns the remaining order volume, the same value as getCurrentOrderVol; any mode other
     * than BID reads the ask side.
     */
    @Override
    public int getCurrentDealVol(BSMode bsMode) {

        int vol = 0;
        if (bsMode == BSMode.BID) {
            vol = bidOrderVolume;
        } else {
            vol = askOrderVolume;
        }
        return vol;
    }

    public int getAveragePriceMaxFractionDigits() {
        return averagePriceMaxFractionDigits;
    }

    public void setAveragePriceMaxFractionDigits(int averagePriceMaxFractionDigits) {
        this.averagePriceMaxFractionDigits = averagePriceMaxFractionDigits;
    }

    @Override
    public int getCurrentOrderVol(BSMode bsMode) {

        return bsMode == BSMode.BID ? bidOrderVolume : askOrderVolume;
    }

    /**
     * 調整文字改變大小
     */
    private void changeTextSize(final TextView view) {

        // Posted so that it runs after layout, when getWidth is known. A zero width skips the
        // resize entirely.
        view.post(new Runnable() {
            @Override
            public void run() {
                Paint paint = view.getPaint();
                String str = view.getText().toString();
                int viewW = view.getWidth();

                if (viewW > 0) {
                    int maxWidth = viewW - view.getPaddingStart() - view.getPaddingEnd();
                    float hintSize = view.getTextSize();
                    paint.setTextSize(hintSize);

                    // Shrinks the text in 2 px steps until the text, measured with the view's
                    // paint, fits the width inside the padding.
                    while (paint.measureText(str) > maxWidth) {
                        hintSize -= 2;
                        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, hintSize);
                    }
                    view.setTextSize(TypedValue.COMPLEX_UNIT_PX, hintSize);
                }
            }
        });
    }

    private void changeVolSize(String vol, TextView view) {

        SpannableStringBuilder span = new SpannableStringBuilder(vol);
        switch (vol.length()) {
            case 5:
                span.setSpan(new RelativeSizeSpan(0.8f), 1,
                        vol.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case 6:
                span.setSpan(new RelativeSizeSpan(0.7f), 1,
                        vol.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case 7:
                span.setSpan(new RelativeSizeSpan(0.6f), 1,
                        vol.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            default:
                span.setSpan(new RelativeSizeSpan(1.0f), 1,
                        vol.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.setText(span);


    }

    /**
     * Zero stays --. Otherwise the plain text goes to NumberUtil.formatFloatValue with
     * averagePriceMaxFractionDigits, and the result goes through formatDisplay again, so a value
     * that formats to zero also shows as --.
     */
    private String format(double price) {

        String s = formatDisplay(price);

        if (!s.equals("--")) {

            s = formatDisplay(NumberUtil.formatFloatValue(s, averagePriceMaxFractionDigits));
        }
        return s;
    }

    private String format(int price) {

        String s = formatDisplay(price);

        if (!s.equals("--")) {

            s = formatDisplay(NumberUtil.formatFloatValue(s, averagePriceMaxFractionDigits));
        }
        return s;
    }

    /**
     * Maps any numeric zero to -- and otherwise returns String.valueOf of the original object, so
     * non-zero numbers are not rounded here. A String must parse as a BigDecimal, for example 0.00
     * gives -- and 12.5 gives 12.5.
     */
    private String formatDisplay(Object obj) {

        BigDecimal big = null;

        if (obj instanceof Float) {

            big = new BigDecimal(((Float) obj).floatValue());
        } else if (obj instanceof Integer) {

            big = new BigDecimal(((Integer) obj).intValue());
        } else if (obj instanceof Long) {

            big = new BigDecimal(((Long) obj).longValue());
        } else if (obj instanceof Double) {

            big = new BigDecimal(((Double) obj).doubleValue());
        } else if (obj instanceof String) {

            String s = obj == null ? "0" : obj.toString();
            big = new BigDecimal(s);
        }

        if (big.doubleValue() == 0) {

            return "--";
        }

        return String.valueOf(obj);
    }
}

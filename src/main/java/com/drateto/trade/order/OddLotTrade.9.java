package com.drateto.trade.order;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.drateto.network.ICallback;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.TradeInfo;
import com.drateto.trade.R;
import com.drateto.trade.widget.IStockEditText;
import com.drateto.trade.widget.StockEditText;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.MathUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.BestFiveOrderView;
import com.drateto.widget.DratetoCheckBox;
import com.drateto.widget.utility.DialogUtility;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Hashtable;

public class OddLotTrade extends BaseTrade implements ICallback, IStockEditText, CustomGetPriceSpinner.OnSpinnerEventsListener {
    protected StockEditText stockInput;
    private View.OnFocusChangeListener inputFocusChangeListener;
    protected String lastItemId = "";
    protected boolean isAutoRefresh;
    protected boolean hasAlert, editorActionDone;
    protected TextView errorText, unitLabel, limitLabel;
    protected ImageView changeButton;
    protected LinearLayout errorLayout;
    protected CustomGetPriceSpinner priceSpinner;
    protected DratetoCheckBox firstSellCheckBox;
    protected boolean firstSellChecked = false;
    protected Hashtable<String, String> loanInfo;
    @SuppressLint("HandlerLeak")
    protected Handler messageHandler;

    /**
     * 重置買賣別
     */
    protected void resetDefaultBS() {
        // With orderBox option 0, neither buy nor sell is preselected and the background goes back
        // to the neutral color.
        if (orderBoxEnabled && orderBox.isEnable(0)) {
            orderView.findViewById(R.id.so_layout_firstsell).setVisibility(View.GONE);
            ((RadioGroup) orderView.findViewById(R.id.SO_SRG_BS)).clearCheck();
            ((RadioButton) orderView.findViewById(R.id.s_rb_buy)).setChecked(false);
            ((RadioButton) orderView.findViewById(R.id.s_rb_sell)).setChecked(false);
            orderView.setBackgroundColor(activity.getResources().getColor(noneBackgroundColor));
        } else {
            SetupDefBS(accInfo.getBSMODE());
        }
    }

    /**
     * 重置數量
     */
    protected void resetDefaultVOL() {
        if (orderBoxEnabled && orderBox.isEnable(9)) {
            quantityInput.setText(orderBox.getStockZeroDefaultVol());
        } else {
            quantityInput.setText("1");
        }
        // Cursor goes to the end of the new quantity.
        quantityInput.setSelection(quantityInput.getText().length());
    }

    protected void searchStockEvent() {
        // 商品查詢
        String itemId = stockInput.getText().toString();
        // Empty input does nothing.
        if (TextUtils.isEmpty(itemId) || itemId.length() < 1) {
            //do nothing
        } else if (!((IFunction) activity).checkInputWord(stockInput.getText().toString().trim(), tradeProperties.getProperty("KEY_IN_RULE4"), tradeProperties.getProperty("INPUT_RULE4"))) {
            // Invalid input turns red and shows the error row; onTextChanged resets both on the
            // next edit.
            stockInput.setTextColor(SkinUtility.getColor(SkinKey.Z11));
            errorLayout.setVisibility(View.VISIBLE);
        } else
            changeButton.performClick();
    }

    @Override
    public void setBest5View() {
        bestFiveOrderView = (BestFiveOrderView) orderView.findViewById(R.id.BestFive);
        bestFiveOrderView.setStageMode(2);
        bestFiveOrderView.setVirtual(false);
        bestFiveOrderView.setIsOrderPage(true);
        bestFiveOrderView.setVisibility(View.VISIBLE);
        bestFiveOrderView.setTextSize(UICalculator.getRatioWidth(activity, 20));
        bestFiveOrderView.setTopTextSize(UICalculator.getRatioWidth(activity, 18));
        bestFiveOrderView.setTopHeight(UICalculator.getRatioWidth(activity, 20));
        bestFiveOrderView.invalidate();
        bestFiveOrderView.setOnBuySellClick(new BestFiveOrderView.OnBuySellClick() {
            @Override
            public void clickBuy(STKItem item, int status, String price) {
                // Empty, "--" and "0" prices are not copied into the order.
                if (price != null && !price.equals("") && !price.equals("--")) {
                    // status 0 prices go through formatPriceCheckMarketPrice with "oddbuy"; other
                    // statuses are used as they are.
                    String checkPrice = status == 0 ? FinanceFormat.formatPriceCheckMarketPrice(item, price, "oddbuy") : price;
                    if (!TextUtils.isEmpty(checkPrice) && !price.equals("0")) {
                        // The spinner is put back to its first entry, since a typed price replaces
                        // any spinner choice.
                        priceSpinner.setSelection(0);
                        if (orderBoxEnabled && orderBox.isEnable(2)) {
                            // getTouchBS 2 makes a tap on this side select buy; 3 reverses it and
                            // selects sell.
                            if (orderBox.getTouchBS() == 2) {
                                ((RadioButton) orderView.findViewById(R.id.s_rb_buy)).setChecked(true);
                                orderView.setBackgroundColor(activity.getResources().getColor(buyBackgroundColor));
                            } else if (orderBox.getTouchBS() == 3) {
                                ((RadioButton) orderView.findViewById(R.id.s_rb_sell)).setChecked(true);
                                orderView.setBackgroundColor(activity.getResources().getColor(sellBackgroundColor));
                            }
                        }
                        priceInput.setText(price);
                        priceInput.setTag("M1");

                        priceInput.setTextColor(Color.WHITE);

                        priceInput.setSelection(priceInput.getText().length());
                    }
                }

            }

            @Override
            public void clickSell(STKItem item, int status, String price) {

                if (price != null && !price.equals("") && !price.equals("--")) {

                    String checkPrice = status == 0 ? FinanceFormat.formatPriceCheckMarketPrice(item, price, "oddsell") : price;
                    if (!TextUtils.isEmpty(checkPrice) && !price.equals("0")) {
                        priceSpinner.setSelection(0);
                        if (orderBoxEnabled && orderBox.isEnable(2)) {
                            // Mirror of clickBuy: 2 selects sell, 3 selects buy.
                            if (orderBox.getTouchBS() == 2) {
                                ((RadioButton) orderView.findViewById(R.id.s_rb_sell)).setChecked(true);
                                orderView.setBackgroundColor(activity.getResources().getColor(sellBackgroundColor));
                            } else if (orderBox.getTouchBS() == 3) {
                                ((RadioButton) orderView.findViewById(R.id.s_rb_buy)).setChecked(true);
                                orderView.setBackgroundColor(activity.getResources().getColor(buyBackgroundColor));
                            }
                        }

                        priceInput.setText(price);
                        priceInput.setTag("M1");

                        priceInput.setTextColor(Color.WHITE);

                        priceInput.setSelection(priceInput.getText().length());
                    }
                }
            }
        });
    }

    /**
     * 顯示融資融券等資訊
     */
    protected void setLoanInfoText(final String info) {
        // Runs on the UI thread so callers off that thread can update the views.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Text containing "@@" is styled by applyLoanStyle rather than set as plain text.
                if(!TextUtils.isEmpty(info) && info.contains("@@")){
                    applyLoanStyle();
                } else {
                    TextView infoText = (TextView) orderView.findViewById(R.id.TV_Loan);
                    // Null or blank info hides the view, clears it and drops its click listener.
                    if (info == null || info.trim().equals("")) {
                        infoText.setVisibility(View.GONE);
                        infoText.setText("");
                        infoText.setOnClickListener(null);
                        infoText.setVisibility(View.GONE);
                    } else {
                        infoText.setText(info);
                        // This step clears any old listener, so setupLoanInfoTextOnClickListener
                        // is called after it in showLoanInfo.
                        infoText.setOnClickListener(null);
                        infoText.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * 設定當沖先賣勾選的隱藏與顯示
     */
    protected void setSellDayTradeCheckVisible(boolean show) {
        View layoutView = (View) orderView.findViewById(R.id.so_layout_firstsell);
        if (layoutView == null || firstSellCheckBox == null)
            return;
        if (show) {
            // With the force flag the box is checked and its row hidden, so it cannot be
            // unchecked.
            if (accInfo.getForceFirstSellFlag()) {
                layoutView.setVisibility(View.GONE);
                firstSellCheckBox.setChecked(true);
                firstSellChecked = true;
            } else {
                layoutView.setVisibility(View.VISIBLE);
            }
        } else {
            // Hiding also unchecks the box, so a previous choice does not carry over.
            layoutView.setVisibility(View.GONE);
            firstSellCheckBox.setChecked(false);
            firstSellChecked = false;
        }
    }

    protected void setStockInputView() {
        errorLayout = (LinearLayout) orderView.findViewById(R.id.error_layout);
        errorText = (TextView) orderView.findViewById(R.id.error_text);
        errorText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 10));
        stockInput = (StockEditText) orderView.findViewById(R.id.ET_ITEMID_INPUT);
        stockInput.setActivity(activity);
        stockInput.iStockEditText = this;
        LinearLayout root = (LinearLayout) orderView.findViewById(R.id.layout_comfirm);
        stockInput.setActivityRootView(root);
        stockInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Return false keeps the default touch handling, so the field still takes the
                // cursor and keyboard.
                isAutoRefresh = true;

                //隱藏當沖標記
                if (dayTradeImageView != null) {
                    dayTradeImageView.setVisibility(View.GONE);
                }

                // If switching item clears data, the handler gets message 6; otherwise focus stays
                // here with the cursor at the end.
                if (clearDataAfterSwitchItem()) {
                    messageHandler.sendEmptyMessage(6);
                } else {
                    stockInput.requestFocus();
                    stockInput.setSelection(stockInput.getText().length());
                }

                return false;
            }
        });

        stockInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Marks that an editor action already ran the search, so losing focus afterwards
                // does not run it again.
                editorActionDone = true;
                switch (actionId) {
                    case EditorInfo.IME_NULL:
                    case EditorInfo.IME_ACTION_SEARCH:
                    case EditorInfo.IME_ACTION_NEXT:
                    case EditorInfo.IME_ACTION_DONE:
                        searchStockEvent();
                        break;
                    case EditorInfo.IME_ACTION_PREVIOUS:
                        break;
                    default:
                        // 偵測 Enter 動作
                        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                            searchStockEvent();
                        }
                        break;
                }
                // Not consumed, so the default editor action handling still runs.
                return false;
            }
        });

        inputFocusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // No search while the order cannot be placed or an input error is showing.
                if (isCancelOrder())// 無法下單則停止動作
                    return;
                if (errorLayout.getVisibility() == View.VISIBLE)
                    return;

                if (!hasFocus && !editorActionDone && v.getId() == R.id.ET_ITEMID_INPUT) {
                    String tempPrice = priceInput.getText().toString().trim();
                    String tempItemID = stockInput.getText().toString().trim();

                    if (TextUtils.isEmpty(tempItemID)) {
                        return;
                    }

                    // On losing focus, the search runs only for a new item id or when the price is
                    // still empty.
                    if (TextUtils.isEmpty(lastItemId) || (!TextUtils.equals(lastItemId, tempItemID))
                            || (TextUtils.equals(tempPrice, ""))) {
                        searchStockEvent();
                        return;
                    }
                }

            }
        };

        stockInput.setOnFocusChangeListener(inputFocusChangeListener);

        stockInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
                // 重置錯誤顯示
                if (errorLayout.getVisibility() == View.VISIBLE) {
                    errorLayout.setVisibility(View.GONE);
                    stockInput.setTextColor(SkinUtility.getColor(SkinKey.Z05));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     *  權證
     */
    protected void setWarrantTrade() {
        // 設定單位
        unitLabel.setText("\u55ae\u4f4d:\u80a1");
        // The upper limit is one less than a board lot. Example: unit "1000" gives 999. unit must
        // parse as an integer or this throws.
        String limitMax = (Integer.parseInt(stockItem.unit) - 1) + "";
        limitLabel.setText("\u4e0a\u9650" + limitMax);

        // The default quantity is only written when accountTypes is null.
        if (orderBoxEnabled && accountTypes == null) {
            quantityInput.setText(orderBox.getStockZeroDefaultVol());
        } else if (accountTypes == null) {
            quantityInput.setText("1");
        }
    }

    @Override
    public void setupBestFiveView() {
        // 設定五檔
        if (bestFiveOrderView != null) {
            bestFiveOrderView.setVisibility(View.VISIBLE);
            bestFiveOrderView.setIsOrderPage(true);
            bestFiveOrderView.setItemData(stockItem, oddLotMode);
            bestFiveOrderView.setVirtual(false);
            bestFiveOrderView.setTextSize(UICalculator.getRatioWidth(activity, 20));
            bestFiveOrderView.setTopTextSize(UICalculator.getRatioWidth(activity, 18));
            bestFiveOrderView.setTopHeight(UICalculator.getRatioWidth(activity, 20));
            bestFiveOrderView.invalidate();
        }
    }

    protected void setupLoanInfoTextOnClickListener(final Hashtable<String, String> loanInfo, final boolean useCache) {
        // No listener is attached when the HTML entry is missing or empty.
        if(loanInfo.get("HTML") == null || loanInfo.get("HTML").equals("")){
            return;
        }

        TextView loanInfoText = (TextView) orderView.findViewById(R.id.TV_Loan);
        loanInfoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Clicks are ignored while an alert is up and getTrade3007() is 2.
                if (hasAlert && tpParameters.getTrade3007() == 2) {
                    return;
                }
                queryLoanData(useCache);
            }
        });
    }

    /**
     * 顯示loan資訊於Activity
     */
    protected void showLoanInfo(Hashtable<String, String> loanInfo, boolean useCache, String loanText) {
        setLoanInfoText(TextUtils.isEmpty(loanText) ? loanInfo.get("SIMPLE") : loanText);
        setupLoanInfoTextOnClickListener(loanInfo, useCache);
    }

    /**
     * 委託結果(下單成功)
     */
    protected void showOrderSuccessMessage(AccountsObject accObj, boolean useRespFltNo) {
        if (accInfo.isACTIVE_POP_MSG()) {
            sendActiveMsg(accObj);
        } else {
            // useRespFltNo shows the message from the response; otherwise the generic O_DONE text.
            String msg = useRespFltNo ? accObj.getMSG() : ACCInfo.getMessage("O_DONE");
            showErrorMessage(msg);
        }
    }

    protected void showUpDownMessage() {
        if (CheckFirstETF()) {
            ACCInfo.getInstance();
            String msg = ACCInfo.getMessage("CAP_FIRST5_ETF_LIMIT_MSG");
            DialogUtility.showSimpleAlertDialog(activity, msg).show();
        }
    }

    public void showWarningText() {
        // Needs loanInfo to be set; an empty SIMPLE entry leaves TV_Data4 as it is, otherwise it
        // is rendered as HTML.
        if (loanInfo.get("SIMPLE") == null || loanInfo.get("SIMPLE").equals("")) {

        } else {
            contentView.findViewById(R.id.TV_Data4).setVisibility(View.VISIBLE);
            ((TextView) contentView.findViewById(R.id.TV_Data4)).setText(Html.fromHtml(loanInfo.get("SIMPLE")));
        }
    }

    /**
     * 是否顯示商品提示訊息
     */
    protected boolean show_stock_msg() {
        boolean hasDayTrade = false;
        // The first SHOW_STOCK_MSG value "Y" forces the message on, whatever the alert settings.
        if (tradeLib.TLHelper.containsFinanceItemKey("SHOW_STOCK_MSG")) {
            if (((String[]) tradeLib.TLHelper.getFinanceItem("SHOW_STOCK_MSG"))[0].equals("Y")) {
                hasDayTrade = true;
            }
        }

        boolean alertOpen = tpParameters.getTrade3007() != 0 && tpParameters.getType3007() == 2;
        // Otherwise the 3007 alert must be open, and orderBox must be absent or have
        // isEnableResult3(0) off.
        return ((orderBox == null || !orderBox.isEnableResult3(0)) && alertOpen) || hasDayTrade;
    }

    /**
     * 價格代碼轉換為價格
     */
    protected String transcodingOfPrice(String p) {
        if (stockItem == null)
            return p;
        if (p.equals(""))
            return p;

        // Maps #9 to upPrice, #1 to downPrice and #5 to yClose; any other string is returned
        // unchanged. p must not be null, and with no stockItem nothing is mapped.
        if (p.equals("#9") || p.equals("#1") || p.equals("#5")) {
            if (p.equals("#9")) {
                p = stockItem.upPrice;
            }
            if (p.equals("#1")) {
                p = stockItem.downPrice;
            }
            if (p.equals("#5")) {
                p = stockItem.yClose;
            }
        }
        return p;
    }

    /**
     * flag轉value
     */
    protected String transferFlagPrice(String p) {
        if (stockItem == null)
            return p;
        if (p.equals(""))
            return p;

        // Same mapping as transcodingOfPrice, written as a single else-if chain.
        if (p.equals("#9") || p.equals("#1") || p.equals("#5")) {
            if (p.equals("#9")) {
                p = stockItem.upPrice;
            } else if (p.equals("#1")) {
                p = stockItem.downPrice;
            } else if (p.equals("#5")) {
                p = stockItem.yClose;
            }
        }
        return p;
    }

    /**
     * 確認是否在價格範圍之內
     */
    protected boolean validatePriceRange(CharSequence response) {
        boolean checkResult = checkMasurePrice(response.toString());
        if (!checkResult) {
            // The alert is shown here; callers only need the returned result.
            showErrorMessage(ACCInfo.getMessage("ORDER_MASURE_PRICE_ALERT_MSG", "\n"));
        }
        return checkResult;
    }


    /**
     * 欲委託價格與成交價格差異
     */
    protected void showDealPriceAlert(View layout, TradeInfo trade, STKItem item) {
        if (TextUtils.isEmpty(item.oddIntraDeal) || item.oddIntraDeal.equals("--") || item.oddIntraDeal.equals("0")) {
            ((TextView) layout.findViewById(R.id.deal_price)).setText(ACCInfo.getMessage("NEED_CHECK_INTRUST_PRICE"));
        } else {
            String cost_price = trade.getPrice();
            if (checkFlag(cost_price)) {
                // Flag prices #3, #5 and M end the method here and leave the layout as it was;
                // other flags are turned into real prices first.
                if ((cost_price.equals("#3")) || (cost_price.equals("#5")) || (cost_price.equals("M"))) {
                    return;
                } else {
                    cost_price = transferFlagPrice(cost_price);
                }
            }
            String rhs = item.oddIntraDeal;
            try {
                // Relative gap between the order price and the odd-lot last deal, kept to two
                // decimals; the abs makes its direction irrelevant. Example: deal 50, order 51.5
                // gives 1.5 / 50 = 0.03, so percent 3 and the line is shown; order 51 gives 0.02,
                // so 2, which is not above 2.
                String divDown = MathUtility.div_down(String.valueOf(Math.abs(Float.parseFloat(MathUtility.sub(rhs, cost_price)))), rhs, 2);
                BigDecimal percent = MathUtility.mul(new BigDecimal(divDown), new BigDecimal("100"), 0, RoundingMode.DOWN);
                if (percent.floatValue() > 2) {
                    layout.findViewById(R.id.line1).setVisibility(View.VISIBLE);
                    ((TextView) layout.findViewById(R.id.deal_price)).setVisibility(View.VISIBLE);
                    ((TextView) layout.findViewById(R.id.deal_price)).setText("\u73fe\u50f9\uff1a" + item.oddIntraDeal);
                } else {
                    layout.findViewById(R.id.line1).setVisibility(View.GONE);
                    ((TextView) layout.findViewById(R.id.deal_price)).setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // A price or deal that cannot be parsed hides the line instead of showing a wrong
                // percentage.
                e.printStackTrace();
                layout.findViewById(R.id.line1).setVisibility(View.GONE);
                ((TextView) layout.findViewById(R.id.deal_price)).setVisibility(View.GONE);
            }
        }
    }

    /**
     * 委託價格是否在漲跌幅範圍內
     */
    protected void showThreePercentAlert(View layout, TradeInfo trade, STKItem item) {
        // A missing, "--" or zero deal price still shows the check-price message before the
        // calculation below.
        if (TextUtils.isEmpty(item.oddIntraDeal) || item.oddIntraDeal.equals("--") || item.oddIntraDeal.equals("0")) {
            layout.findViewById(R.id.line1).setVisibility(View.VISIBLE);
            ((TextView) layout.findViewById(R.id.deal_price)).setVisibility(View.VISIBLE);
            ((TextView) layout.findViewById(R.id.deal_price)).setText(ACCInfo.getMessage("NEED_CHECK_INTRUST_PRICE"));
        }
        String cost_price = trade.getPrice();
        if (checkFlag(cost_price)) {
            if ((cost_price.equals("#3")) || (cost_price.equals("#5")) || (cost_price.equals("M"))) {
                return;
            } else {
                cost_price = transferFlagPrice(cost_price);
            }
        }
        String rhs = item.oddIntraDeal;
        try {
            // Same gap formula as showDealPriceAlert. Example: deal 50, order 102 gives 104, and
            // the message caps it at 99.
            String divDown = MathUtility.div_down(String.valueOf(Math.abs(Float.parseFloat(MathUtility.sub(rhs, cost_price)))), rhs, 2);
            BigDecimal percent = MathUtility.mul(new BigDecimal(divDown), new BigDecimal("100"), 0, RoundingMode.DOWN);
            if (percent.floatValue() > 2) {
                layout.findViewById(R.id.line1).setVisibility(View.VISIBLE);
                ((TextView) layout.findViewById(R.id.three_percent_alert)).setVisibility(View.VISIBLE);
                layout.findViewById(R.id.line1).setVisibility(View.VISIBLE);
                // The message never shows more than 99 percent.
                if (percent.floatValue() > 99) {
                    ((TextView) layout.findViewById(R.id.three_percent_alert)).setText(ACCInfo.getMessage("ORDER_PRICE_OUT_OF_RANGE", "99"));
                } else {
                    ((TextView) layout.findViewById(R.id.three_percent_alert)).setText(ACCInfo.getMessage("ORDER_PRICE_OUT_OF_RANGE", percent.toPlainString()));
                }
            } else {
                layout.findViewById(R.id.line1).setVisibility(View.GONE);
                ((TextView) layout.findViewById(R.id.three_percent_alert)).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Unparsable values hide both the line and the alert.
            e.printStackTrace();
            layout.findViewById(R.id.line1).setVisibility(View.GONE);
            ((TextView) layout.findViewById(R.id.three_percent_alert)).setVisibility(View.GONE);
        }
    }

}

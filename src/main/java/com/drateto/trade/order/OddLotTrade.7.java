package com.drateto.trade.order;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.network.ICallback;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.R;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.widget.IStockEditText;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.MathUtility;
import com.drateto.widget.DratetoCheckBox;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;

public class OddLotTrade extends BaseTrade implements ICallback, IStockEditText, CustomGetPriceSpinner.OnSpinnerEventsListener {

    protected boolean bfsaFlag = false;
    protected DratetoCheckBox firstSellCheckBox;
    protected LinearLayout errorLayout;
    protected ImageView iconImage;
    public boolean isSY = false;
    protected boolean editorActionDone;
    protected String extraNotice;
    protected boolean autoFillPrice;
    protected boolean isLst4001Stock = false;
    protected String[] pnumData = null;


    @SuppressLint("HandlerLeak")
    protected Handler messageHandler;

    protected boolean isSellDayTradeCheckBoxChecked() {
        if (firstSellCheckBox != null && firstSellCheckBox.isShown()) {
            return firstSellCheckBox.isChecked();
        }
        return false;
    }

    /**
     * This is true only when EMSTATE is on and the market type is "06", the same value the
     * emerging-stock warning tests.
     */
    protected boolean isRTYPE() {

        if (stockItem != null && stockItem.marketType != null)
            return accInfo.getEMSTATE() && stockItem.marketType.equals("06");

        return false;
    }

    @Override
    protected void displayOrHideSellDayTradeCheckBox() {
        if (stockItem != null && stockItem.oddIntraProductStatus != null) {
            // Bit 0x0200 of the odd-lot status must be set, and the account must allow first sell.
            // Long.parseLong throws on a non-numeric status.
            if (firstSellCheckBox != null && (Long.parseLong(stockItem.oddIntraProductStatus) & 0x0200) > 0 && accInfo.getFirstSellFlag() && ACCCanFistSell()) {
                if (isSellDayTradeCheckBoxVisible()) {
                    // 此帳號能使用沖帳現沖
                    setSellDayTradeCheckVisible(true);
                } else {
                    // 此帳號不能使用沖帳現沖
                    setSellDayTradeCheckVisible(false);
                }
            } else {
                // 此股相關之零股商品不支援沖帳現沖
                setSellDayTradeCheckVisible(false);
            }
        } else {
            // 無 intraProductStatus 就不顯示
            setSellDayTradeCheckVisible(false);
        }
    }

    /**
     * This always returns false here, so the checkbox stays hidden unless a subclass overrides it.
     */
    protected boolean isSellDayTradeCheckBoxVisible() {
        return false;
    }

    @Override
    public void doBackFunction() {
        super.doBackFunction();
        // Stops the "P" telegram subscription when leaving the page.
        PublishTelegram.getInstance().deregister("P");
    }

    @Override
    @SuppressLint("InflateParams")
    public void doConfirm() {

        // The submitting flag blocks a second confirm while one is in progress. Every early return
        // below must clear it again, or the button stays locked.
        if (stockItem != null && !submitting) {
            submitting = true;
        } else {
            if (stockItem == null) {
                showErrorMessage("請輸入股票代碼");
            } else {
                showErrorMessage(ACCInfo.getMessage("ORDER_PROCESSING_MESSAGE"));
            }
            return;
        }


        if (!checkCACODE()) {
            submitting = false;
            return;
        }

        if (!validateOrder(true)) {
            submitting = false;
            return;
        }

        tradeInfo = buildTradeInfo(orderView);

        contentView = LayoutInflater.from(activity).inflate(R.layout.accounts_check, null, false);
        boolean isBuy = tradeInfo.getBS().trim().equals("B");
        if (isBuy) {
            contentView.setBackgroundColor(TradeUtility.getConfirmBuyBackground());
        } else {
            contentView.setBackgroundColor(TradeUtility.getConfirmSellBackground());
        }

        ((TextView) contentView.findViewById(R.id.TV_Data)).setTextColor(Color.BLACK);

        if (isLst4001Stock) {//lst4001電文
            TPQueryW4001();
        } else {
            contentView.findViewById(R.id.TV_Data4).setVisibility(View.GONE);
        }

        // When isSY is set and the volume check fails, no confirm view is shown and the flag is
        // released at the end.
        if (!(isSY && !checkSYVOL(tradeInfo.getVol()))) {

            StringBuilder str = new StringBuilder();
            long lnIntraProductStatus = 0;
            try {
                // An empty or non-numeric status leaves the value at 0, so every bit test below
                // (0x0080, 0x0400) is false.
                if (!TextUtils.isEmpty(this.stockItem.oddIntraProductStatus)) {
                    lnIntraProductStatus = Long.parseLong(this.stockItem.oddIntraProductStatus);
                }
            } catch (NumberFormatException e) {
                // eat this exception
            }
            String strStockName = tradeInfo.getText_Stock();

            if ((stockItem != null) && (accInfo.getShowDayTradeInConfirm()) && ((lnIntraProductStatus & 0x0080) > 0)) {
                strStockName = tradeInfo.getText_Stock().concat(" ").concat(accInfo.getDayTradeMsgInConfirm());
            }

            boolean isfxRate = false;//判斷商品是否有匯率
            if (stockItem != null) {
                isfxRate = (lnIntraProductStatus & 0x0400) > 0 && !TextUtils.isEmpty(stockItem.currencyCode) && !TextUtils.isEmpty(stockItem.currencyName);
            }
            String sFxrateCName = "";
            if (isfxRate) {
                sFxrateCName = "(" + stockItem.currencyName + ")";
            }
            bindAccountView(contentView);
            str.append("商品：").append(strStockName).append('\n')
                    .append("委託：").append(tradeInfo.getText_Trust()).append('\n')
                    .append("數量：").append(tradeInfo.getText_Vol()).append("股").append("\n");
            if (tradeInfo.getBS().trim().equals("B"))
                str.append("買價：").append(tradeInfo.getText_Price()).append(sFxrateCName);
            else
                str.append("賣價：").append(tradeInfo.getText_Price()).append(sFxrateCName);

            if (accInfo.needShowPriceText()) {
                showDealPriceAlert(contentView, tradeInfo, stockItem);
            }
            if (accInfo.needShowAlertText()) {
                showThreePercentAlert(contentView, tradeInfo, stockItem);
            }
            updateAfterOrderTime();
            SpannableStringBuilder span = highlightOrderText(str.toString());
            ((TextView) contentView.findViewById(R.id.TV_Data)).setText(span);

            boolean checkFirstETF = CheckFirstETF();

            // "#9", "#1" and "#5" are price codes rather than numbers. These codes skip the
            // non-limit warning text below.
            boolean priceSign = tradeInfo.getPrice().equals("#9") || tradeInfo.getPrice().equals("#1") || tradeInfo.getPrice().equals("#5");
            boolean checkWarrant = TPUtil.checkWarrantProduct(stockItem.type);

            if (checkFirstETF) {//首5檔etf
                contentView.findViewById(R.id.TV_Data2).setVisibility(View.VISIBLE);
                String yClose = stockItem.yClose;

                if (!TextUtils.isEmpty(yClose)) {
                    if (isBuy) {
                        // A buy warns when its price is above 1.3 times yClose, and a sell warns
                        // when its price is below 0.7 times. With yClose 20, a buy warns above 26
                        // and a sell warns below 14. A code price such as "#9" is passed through
                        // transcodingOfPrice first, so it compares as a number.
                        boolean flag = Double.valueOf(yClose) * 1.3 < Double.valueOf(transcodingOfPrice(tradeInfo.getPrice()));
                        if (flag) {
                            TextView warnTView = ((TextView) contentView.findViewById(R.id.TV_Data2));
                            warnTView.setTextColor(Color.RED);
                            String tempPrice = (tradeInfo.getPrice()).startsWith("#") ? transcodingOfPrice(tradeInfo.getPrice()) : tradeInfo.getPrice();
                            // The ratio is (price - yClose) / yClose, cut down to 4 decimals. A
                            // price of 27 with yClose 20 gives 0.35, which the percent format
                            // shows as "35.00%".
                            String ratio = MathUtility.div_down(tradeUtility.Math_BigDecimal("-", tempPrice, yClose), yClose, 4);
                            NumberFormat format = NumberFormat.getPercentInstance();
                            format.setMinimumFractionDigits(2);
                            double value = Double.parseDouble(TextUtils.isEmpty(ratio) ? "0" : ratio);
                            warnTView.setText(com.drateto.securities.object.Message.getInstance().getMessage(isNoPriceLimit() ? "CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG2" : "CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG1", yClose, format.format(value)));
                        }
                    } else {
                        boolean flag = Double.valueOf(yClose) * 0.7 > Double.valueOf(transcodingOfPrice(tradeInfo.getPrice()));
                        if (flag) {
                            TextView warnTView = ((TextView) contentView.findViewById(R.id.TV_Data2));
                            warnTView.setTextColor(Color.RED);
                            String tempPrice = (tradeInfo.getPrice()).startsWith("#") ? transcodingOfPrice(tradeInfo.getPrice()) : tradeInfo.getPrice();
                            // For a sell the difference is reversed to (yClose - price), so the
                            // ratio stays positive. A price of 13 with yClose 20 gives 0.35.
                            String ratio = MathUtility.div_down(tradeUtility.Math_BigDecimal("-", yClose, tempPrice), yClose, 4);

                            NumberFormat format = NumberFormat.getPercentInstance();
                            format.setMinimumFractionDigits(2);
                            double value = Double.parseDouble(TextUtils.isEmpty(ratio) ? "0" : ratio);

                            warnTView.setText(com.drateto.securities.object.Message.getInstance().getMessage(isNoPriceLimit() ? "CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG2" : "CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG1", yClose, format.format(value)));
                        }
                    }
                }

                // 首五檔ETF警語
                if (accInfo.isFirst_ETF_limit) {
                    if (isNoPriceLimit()) {
                        showCapEtfLimitMessage();
                    }

                }
            } else {

                if (isNoPriceLimit() || checkWarrant) {
                    if (!priceSign) {

                        contentView.findViewById(R.id.TV_Data2).setVisibility(View.VISIBLE);

                        StringBuilder mStringBuilder = new StringBuilder();
                        com.drateto.securities.object.Properties properties = com.drateto.securities.object.Properties.getInstance();
                        //非限價權證警語 訊息與試算
                        if (checkWarrant && properties.showWarrantOrderAlert) {

                            float preClose = TextUtils.isEmpty(stockItem.yClose) ? 0 : Float.parseFloat(stockItem.yClose);
                            // This is reached only when priceSign is false, so the price here is
                            // expected to be numeric rather than a "#" code.
                            float orderPrice = Float.parseFloat(tradeInfo.getPrice());
                            float defferPrice = Math.abs(orderPrice - preClose);

                            // The ratio is |price - yClose| / yClose, and the percentage is
                            // rounded up to 2 decimals. An order of 1.65 against yClose 1.50 gives
                            // about 0.1, so about 10.0, with sign "+". Float arithmetic can leave
                            // a tiny remainder that CEILING pushes up by 0.01.
                            float fRatio = MathUtility.div(defferPrice, preClose, 6);
                            float value = MathUtility.mul(new BigDecimal(fRatio), new BigDecimal(100), 2, RoundingMode.CEILING).floatValue();

                            String sign = orderPrice > preClose ? "+" : orderPrice < preClose ? "-" : "";
                            mStringBuilder.append(ACCInfo.getMessage("ORDER_NONLIMIT_WARRANT_ALERT", sign, String.valueOf(value)))
                                    .append("\r\n");

                        }

                        //興櫃股警語顯示
                        String marryMsg = ACCInfo.getMessage("EMERGING_STOCK_LIMIT");
                        // The lookup result is compared with its own key, so a missing message
                        // that comes back as the key text is not shown.
                        boolean blShowMarryMsg = !TextUtils.isEmpty(marryMsg) && !marryMsg.equals("EMERGING_STOCK_LIMIT") && stockItem.marketType.equals("06");
                        if (blShowMarryMsg) {
                            mStringBuilder.append(marryMsg);
                        }

                        //warning message
                        if (mStringBuilder.length() > 0) {
                            TextView warnTView = ((TextView) contentView.findViewById(R.id.TV_Data2));
                            warnTView.setTextColor(Color.RED);
                            warnTView.setText(mStringBuilder.toString());
                        }
                    } else {
                        contentView.findViewById(R.id.TV_Data2).setVisibility(View.GONE);
                    }
                } else {
                    contentView.findViewById(R.id.TV_Data2).setVisibility(View.GONE);
                }
            }

            if (accInfo.getCostPrice()) {
                // The cost estimate is shown only when buy is checked and sell is not.
                if (((RadioButton) orderView.findViewById(R.id.s_rb_buy)).isChecked() && !((RadioButton) orderView.findViewById(R.id.s_rb_sell)).isChecked()) {
                    String value = "成本預估(不含費用):" + getCostPrice() + "元";
                    ((TextView) contentView.findViewById(R.id.COST_PRICE)).setText(value);
                    contentView.findViewById(R.id.COST_PRICE).setVisibility(View.VISIBLE);
                } else {
                    ((TextView) contentView.findViewById(R.id.COST_PRICE)).setText("");
                    contentView.findViewById(R.id.COST_PRICE).setVisibility(View.GONE);
                }
            }

            if (isBuy && isfxRate) {
                TextView tvView = (TextView) contentView.findViewById(R.id.TV_Data3);//顯示外幣訊息
                tvView.setVisibility(View.VISIBLE);
                StringBuilder msg = new StringBuilder();
                msg.append("--------------------").append('\n')
                        .append(ACCInfo.getMessage("ORDER_FOREIGNMONEY_NITICE", stockItem.currencyName));
                SpannableStringBuilder spa = new SpannableStringBuilder(msg.toString());
                // The separator is exactly 20 dashes, so characters 0 to 20 stay black and only
                // the notice after them turns red. Changing the dash count shifts the colour
                // split.
                spa.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 20, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                spa.setSpan(new ForegroundColorSpan(Color.RED), 20, msg.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                tvView.setText(spa);
            }
            //顯示沖帳現賣 警語
            showFirstSellAlert();

            // LinearLayout02 is removed from the confirm view before it is shown.
            LinearLayout mLayout = contentView.findViewById(R.id.LinearLayout02);
            ((ViewGroup) mLayout.getParent()).removeView(mLayout);

            if (TextUtils.isEmpty(extraNotice)) {
                contentView.findViewById(R.id.W1000).setVisibility(View.GONE);
            } else {
                ((TextView) contentView.findViewById(R.id.W1000)).setText(extraNotice);
                contentView.findViewById(R.id.W1000).setVisibility(View.VISIBLE);
            }

            // With an order box, either the confirm dialog is shown or the order goes out
            // directly. orderBoxHandled makes the direct path run only while it is still false.
            if (hasOrderBox) {
                if (orderBox.getComfirmStatu() && orderBox.isOrderConfrimViewEnable()) {
                    ComfirmDialog();
                } else if (!orderBoxHandled) {
                    orderBoxHandled = true;
                    if (orderBox != null && orderBox.isEnable(14)) {
                        checkOrderPasswordAndSend();
                    } else {
                        // With TPWD set to 1, a stored password is used only when the hide-dialog
                        // preference exists for this user ID. Otherwise the password dialog is
                        // asked for.
                        if (TPParameters.getInstance().getTPWD() == 1) {//資安，use 本機密碼
                            final String TPWD = TPUtil.getSQLiteKey("HideTradeDialog", userGroup.getMapUserInfo().getID());
                            if (DB_Utility.getPreference(activity, TPWD) != null) {
                                byte[] bytes = DB_Utility.getPreference(activity, TPUtil.getSQLiteKey("TWPD", userGroup.getMapUserInfo().getID()));
                                tradeInfo.setTPpwd(IOUtility.readString(bytes));
                                SendOrder();
                            } else {
                                TPPWD_Dialog();
                            }
                        } else if (TPParameters.getInstance().getCAPWD() != 0) {
                            // The order is sent without a dialog only when the CA password check
                            // is on and a CA password is already held.
                            if (tradeUtility.isCheckCAPW() && !userInfo.getCAPWD().equals("")) {
                                SendOrder();
                            } else {
                                CAPWD_Dialog();
                            }
                        } else {
                            SendOrder();
                        }
                    }
                }
            } else {
                ComfirmDialog();
            }

            //第一次下單時顯示測價提示
            if (!autoFillPrice) {
                showErrorMessage(ACCInfo.getMessage("ORDER_MASURE_PRICE_ALERT_MSG", "\n"));
                autoFillPrice = true;
            }

        } else {
            submitting = false;
        }


    }

    /**
     * OrderType 1 takes column 1 of each recommend row, and any other value takes column 0. Each
     * row needs two entries for type 1.
     */
    protected String[] getSeMmenu(int OrderType) {//興櫃股推薦
        String[] elements = new String[stockItem.emergingRecommendSecurities.length];
        for (int i = 0; i < stockItem.emergingRecommendSecurities.length; i++) {
            if (OrderType == 1)
                elements[i] = stockItem.emergingRecommendSecurities[i][1];
            else
                elements[i] = stockItem.emergingRecommendSecurities[i][0];
        }
        return elements;
    }

    @Override
    protected void bindConfirmButtons() {
        super.bindConfirmButtons();
        confirmButton.setText(ACCInfo.getMessage("ODDLOT_TRADE"));
    }

    @Override
    public BaseTrade.PageOrderType getPageOrderType() {
        return BaseTrade.PageOrderType.Stock;
    }

    public String getCostPrice() {
        String price = tradeInfo.getPrice();
        double value;
        switch (price) {
            case "#1":
                value = Double.parseDouble(stockItem.downPrice);
                break;
            case "#5":
                value = Double.parseDouble(stockItem.yClose);
                break;
            case "#9":
                value = Double.parseDouble(transcodingOfPrice(price));
                break;
            default:
                value = Double.parseDouble(price);
                break;
        }
        // The total is price times volume, truncated to a whole number. Price 12.35 for 100 shares
        // gives 1235. Price 10.555 for 3 shares gives 31.665, shown as 31. "#1" costs at downPrice
        // and "#5" at yClose.
        return String.valueOf((int) (value * Integer.parseInt(tradeInfo.getVol())));
    }

    public void doData() {
        if (accountTypes == null)
            return;
        if (!accountTypes[1].equals("") && !accountTypes[2].equals("")) {
            // If the volume in [1] is at least the unit in [2], it becomes a whole count of units:
            // 2500 with unit 1000 gives 2. A smaller volume switches to intraday odd lot and keeps
            // the raw share count.
            if (Integer.parseInt(accountTypes[1]) >= Integer.parseInt(accountTypes[2]))
                quantityInput.setText(String.valueOf(Integer.parseInt(accountTypes[1]) / Integer.parseInt(accountTypes[2])));
            else {
                ((RadioButton) orderView.findViewById(R.id.RB_Intraday_Odd_lot)).setChecked(true);
                quantityInput.setText(accountTypes[1]);
            }
            // The volume is cleared after use, so a later call does not refill it.
            accountTypes[1] = "";
        } else if (!accountTypes[1].equals("") && accountTypes[2].equals("")) {
            quantityInput.setText(accountTypes[1]);

        } else if (accountTypes[1].equals("")) {
            if (hasOrderBox) {
                quantityInput.setText(orderBox.getStockZeroDefaultVol());
            } else {
                quantityInput.setText("1");
            }
        }

        if (accountTypes.length > 4 && accountTypes[4] != null) {
            if (accountTypes[4].equals("B")) {
                ((RadioButton) orderView.findViewById(R.id.s_rb_buy)).setChecked(true);
            } else if (accountTypes[4].equals("S")) {
                ((RadioButton) orderView.findViewById(R.id.s_rb_sell)).setChecked(true);
            } else {
                SetupDefBS("0");
            }

            // In SY mode the side that was passed in is locked by disabling the opposite button.
            if (isSY) {
                if (accountTypes[4].equals("B")) {
                    orderView.findViewById(R.id.s_rb_sell).setEnabled(false);
                } else if (accountTypes[4].equals("S")) {
                    orderView.findViewById(R.id.s_rb_buy).setEnabled(false);
                }
            }
        } else {
            ((RadioGroup) orderView.findViewById(R.id.SO_SRG_BS)).clearCheck();
        }

        if (accountTypes.length > 5) {
            // A field longer than 10 characters in [5] is taken as PNUM data, and every element
            // from [5] onward is copied. Otherwise [5] is treated as a price and cleared after
            // use.
            if (accInfo.isPNUM() && accountTypes[5].length() > 10) {
                pnumData = new String[accountTypes.length - 5];
                for (int i = 5; i < accountTypes.length; i++) {
                    pnumData[i - 5] = accountTypes[i];
                }
            } else if (!(accountTypes[5].equals("") || accountTypes[5].equals("--"))) {
                if ("#9".equals(accountTypes[5])) {
                    priceInput.setText("漲停價");
                    priceInput.setTag("#9");
                } else if ("#1".equals(accountTypes[5])) {
                    priceInput.setText("跌停價");
                    priceInput.setTag("#1");
                } else {
                    priceInput.setText(accountTypes[5]);
                    priceInput.setTag("M1");
                }
                accountTypes[5] = "";
            }
        }
        quantityInput.setSelection(quantityInput.getText().length());
    }

    @Override
    protected void initPriceView() {
        priceRecyclerView = (RecyclerView) orderView.findViewById(R.id.PriceView);
        // Vertical scrolling is disabled so the tick rows do not scroll on their own inside the
        // page.
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        priceRecyclerView.setLayoutManager(layoutManager);
        priceDetailAdapter = new PriceDetailViewAdapter(activity, tickData);
        priceDetailAdapter.setTickRowLimit(tickRowLimit);
        priceDetailAdapter.isOddLot(true);
        if (stockItem != null) {
            priceDetailAdapter.setStkitem(stockItem);
            onTickListUpdated(stockItem.tick);
        } else {
            priceDetailAdapter.setDefaultTick();
        }
        priceRecyclerView.setAdapter(priceDetailAdapter);
    }

    @Override
    protected void onTickListUpdated(ArrayList<String[]> tickList) {
        // Tick updates go through the handler as what 99. messageHandler must exist before
        // initPriceView runs, since that method calls this one.
        Message message = new Message();
        message.what = 99;
        message.obj = tickList;
        messageHandler.sendMessage(message);
    }

    @Override
    public int getAccountType() {
        return 0;
    }

    protected boolean isFlagPrice(EditText price) {
        if (price == null || price.getText().toString().isEmpty())
            return false;
        // Only empty input counts as no flag. The tag must be set whenever the text is non-empty,
        // or toString fails.
        return checkFlag(price.getTag().toString());
    }


    protected boolean isShowMargin() {
        return checkMarginType() == 3;
    }

    /**
     * A whole number drops its decimal part: "12.0" gives "12" and "12.5" stays "12.5". Values
     * beyond the int range do not match their cast, so they print as a double.
     */
    public String fmt(String number) {
        double doubleNum = Double.valueOf(number);
        int intNum = (int) doubleNum;
        if (doubleNum == intNum) {
            return String.valueOf(intNum);
        } else {
            return String.valueOf(doubleNum);
        }
    }

    @Override
    public void getImmAction(boolean isImm) {
        // The stock search is skipped while the error layout is shown.
        if (errorLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        if (isImm)
            searchStockEvent();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        editorActionDone = false;
        // Results from request 100 replace accountTypes, which doData later reads and partly
        // clears.
        if (requestCode == 100 && data != null) {
            accountTypes = data.getStringArrayExtra("sodata");
        }
    }

    protected void limitUp() {
        priceInput.setText("漲停");
        quantityInput.requestFocus();
        priceInput.setTextColor(Color.RED);
        // The tag carries the "#9" code while the text shows the label, and isFlagPrice reads the
        // tag.
        priceInput.setTag("#9");
        showUpDownMessage();
    }

    protected void limitDown() {
        priceInput.setText("跌停");
        quantityInput.requestFocus();
        priceInput.setTextColor(0xff006600);
        // "#1" is the limit-down code that the cost and warning logic match on.
        priceInput.setTag("#1");
        showUpDownMessage();
    }

    public void getStkData(String stkCode) {
        getStkData(stkCode, true);
    }
}

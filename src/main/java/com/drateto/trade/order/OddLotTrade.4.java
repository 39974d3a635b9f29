package com.drateto.trade.order;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.finance.sqlite.util.Logger;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.RawDataExceptions;
import com.drateto.securities.object.RawDataObj;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.utility.Base64;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TradeHelper;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.R;
import com.drateto.trade.account.AccountsDetail;
import com.drateto.trade.helper.AccountDetailHelper;
import com.drateto.trade.widget.IStockEditText;
import com.drateto.trade.widget.StockEditText;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.PhoneUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.widget.DratetoCheckBox;

import java.math.BigDecimal;
import java.util.Hashtable;

/**
 * Odd-lot order screen: intraday or after-hours, buy or sell, price clamping to daily limits, and
 * order signing.
 */
public class OddLotTrade extends BaseTrade implements ICallback, IStockEditText, CustomGetPriceSpinner.OnSpinnerEventsListener {
    protected Hashtable<String, String> cache3007;
    protected boolean buyChecked = false;
    protected String etfLimitText;
    protected boolean hasCurrency = false;
    protected DratetoCheckBox oddLotCheckBox;
    protected DratetoCheckBox firstSellCheckBox;
    protected TextView loanInfoView;
    protected boolean bfsaFlag = false;
    protected boolean firstSellChecked = false;
    public boolean isSY = false;
    protected StockEditText stockInput;

    protected boolean autoFillPrice;
    protected boolean isQtyEditable;
    protected boolean capEtfLimit;
    protected boolean dayTradeChecked;

    private View.OnClickListener price_orderUP;
    private View.OnClickListener price_orderDN;
    @SuppressLint("HandlerLeak")
    protected Handler messageHandler;
    private View.OnClickListener onGetCurrentPriceClickListener;

    protected View getOrderView() {
        return contentView;
    }

    protected TradeInfo buildTradeInfo(View orderView) {
        TradeInfo tradeInfo = new TradeInfo();
        tradeInfo.setText_Account(accountTitleView.getText().toString());
        tradeInfo.setText_Stock(stockInput.getText().toString() + stockNameView.getText().toString());

        tradeInfo.setStockID(stockInput.getTag().toString());

        tradeInfo.setMT(stockItem.marketType);
        tradeInfo.setSTKTYPE(stockItem.type);
        // This sets a static shared by all trades, not only this order.
        RawDataObj.stock_type = stockItem.type;

        String bs = "1";
        if (((RadioButton) orderView.findViewById(R.id.s_rb_buy)).isChecked()) {
            bs = "0";
            tradeInfo.setBS("B");
            tradeInfo.setText_BS(((RadioButton) orderView.findViewById(R.id.s_rb_buy)).getText().toString());
        } else {
            tradeInfo.setBS("S");
            tradeInfo.setText_BS(((RadioButton) orderView.findViewById(R.id.s_rb_sell)).getText().toString());
        }

        //Odd lot
        tradeInfo.setType("C");
        if (bs.equals("0")) {
            if (((RadioButton) orderView.findViewById(R.id.RB_After_Odd_lot)).isChecked()) {
                tradeInfo.setText_Trust(ACCInfo.getMessage("AFTER_BUY"));
            } else {
                tradeInfo.setText_Trust(ACCInfo.getMessage("INTRADAY_BUY"));
            }
        } else {
            if (((RadioButton) orderView.findViewById(R.id.RB_After_Odd_lot)).isChecked()) {
                tradeInfo.setText_Trust(ACCInfo.getMessage("AFTER_SELL"));
            } else {
                tradeInfo.setText_Trust(ACCInfo.getMessage("INTRADAY_SELL"));
            }
        }

        // The after-hours odd-lot choice sends market "1" and intraday sends "3"; the signing code
        // maps "1" to S_MARKET_SHARE and anything else to S_MARKET_INTRADAY.
        if (((RadioButton) orderView.findViewById(R.id.RB_After_Odd_lot)).isChecked()) {
            tradeInfo.setMarket("1");
        } else {
            tradeInfo.setMarket("3");
        }

        String itemPriceStr = priceInput.getText().toString().trim();

        // A price tagged "M1" is sent as typed. Label prices send the tag code as the price, #9,
        // #1 or #5 as set in restorePriceInput, and keep the label as display text.
        if (priceInput.getTag().equals("M1")) {
            tradeInfo.setPrice(priceInput.getText().toString().trim());
            tradeInfo.setText_Price(priceInput.getText().toString().trim());
        } else if (itemPriceStr.contains("漲停") ||
                itemPriceStr.contains("跌停") ||
                itemPriceStr.contains("平盤")) {
            // 漲停、跌停、平盤以標籤代碼為價格
            tradeInfo.setPrice(priceInput.getTag().toString().trim());
            tradeInfo.setText_Price(priceInput.getText().toString().trim());
        } else {
            tradeInfo.setPrice(priceInput.getText().toString().trim());
            tradeInfo.setText_Price(priceInput.getText().toString().trim());
        }

        tradeInfo.setVol(((EditText) orderView.findViewById(R.id.ET_VOL)).getText().toString().trim());
        tradeInfo.setText_Vol(tradeInfo.getVol());
        tradeInfo.setUnit(String.valueOf(stockItem.unit));

        if (accInfo.isPNUM()) {
            SetP0_P9(tradeInfo);
        }

        userInfo = userGroup.getMapUserInfo();

        if (tpParameters.isCERT64()) {
            tradeInfo.setCERT64(AccountUtility.getCERT64(activity, userInfo));
        }

        String TPUniqueidScid = userInfo.getSelectSCUserDetailInfo().getCaPersonalId();
        // The CA personal ID is preferred; the login ID is used when it is empty.
        String p1 = TextUtils.isEmpty(TPUniqueidScid) ? userGroup.getMapUserInfo().getID() : userInfo.getSelectSCUserDetailInfo().getCaPersonalId();
        tradeInfo.setOU(FS_DB_Utility.getFSOU(activity, tpId, p1));
        tradeInfo.setSFBA(buyChecked ? "Y" : "N");
        tradeInfo.setBFSA(bfsaFlag ? "Y" : "N");
        // SSR is "Y" exactly when the quantity is editable.
        tradeInfo.setSSR(!isQtyEditable ? "N" : "Y");
        //幣別
        if (this.hasCurrency) {
            TextView tvCurr = orderView.findViewById(R.id.tv_curr);
            if (tvCurr != null) {
                if (tvCurr.getTag() != null) {
                    tradeInfo.curr = (String) tvCurr.getTag();
                }
            }
        }

        // ORCN is always sent empty from this screen.
        tradeInfo.setORCN("");
        return tradeInfo;
    }

    protected void onBeforeOrder() {

    }

    protected void onOrderResult(Object obj) {

    }

    /**
     * This always keeps the pending order; only a success turns off autoFillPrice.
     */
    protected boolean keepPendingOrder(boolean fail) {
        if (!fail) {
            autoFillPrice = false;
        }
        return true;
    }

    @Override
    protected void restoreConfirmButton(boolean fail) {
        super.restoreConfirmButton(fail);
        // With a countdown configured, the button returns only after it expires and only while a
        // stock is selected; otherwise it is always re-enabled. Both paths post to the UI thread.
        if (accInfo.getOrderCountDownTime() != 0) {
            if (countdownExpired) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setConfirmButtonEnabled(stockItem != null);
                    }
                });
            }
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!confirmButton.isEnabled()) {
                        confirmButton.setEnabled(true);
                    }
                }
            });
        }
    }

    protected boolean isNoPriceLimit() {
        if (stockItem != null) {
            String upLimit = stockItem.upPrice;
            String dwLimit = stockItem.downPrice;
            // No limit is assumed when both limits are empty, when the up limit starts with 9999
            // or 9995 and the down limit is 0.01, when both are "0", or for market type "06".
            return (TextUtils.isEmpty(upLimit) && TextUtils.isEmpty(dwLimit))
                    || (upLimit.startsWith("9999") || upLimit.startsWith("9995"))
                    && dwLimit.equals("0.01")
                    || (upLimit.equals("0") && dwLimit.equals("0"))
                    || stockItem.marketType.equals("06");
        }
        return false;
    }

    protected String limitPriceToRange(String numText, boolean bidPrice) {


        // With no stock or empty text, the input is returned unchanged.
        if (this.stockItem == null || TextUtils.isEmpty(numText)) {
            return numText;
        }

        // Mode 0 clears a limit-up, limit-down or flat label. Modes 1 and 2 swap it for upPrice,
        // downPrice or yClose, so the caller always gets plain numeric text. Any other mode
        // returns the label as it is.
        if (numText.contains("漲停") || numText.contains("跌停") || numText.contains("平盤")) {
            if (this.priceBoundaryMode == 0) {
                return "";
            } else if (this.priceBoundaryMode == 1 || this.priceBoundaryMode == 2) {
                if (numText.contains("漲停"))
                    numText = stockItem.upPrice;
                else if (numText.contains("跌停"))
                    numText = stockItem.downPrice;
                else if (numText.contains("平盤")) {

                    String refStatus = stockItem.yClose;
                    if (stockItem.oddIntraDeal != null && (stockItem.oddIntraDeal.equals("0") || stockItem.oddIntraDeal.equals(""))) {
                        refStatus = stockItem.yClose;
                    }
                    numText = refStatus;
                }
            }
            priceInput.setTextColor(Color.WHITE);
            priceInput.setEnabled(true);
            return numText;
        }


        if(hasPriceLimit(this.stockItem)) {

            BigDecimal maxValue = new BigDecimal(stockItem.upPrice);
            BigDecimal minValue = new BigDecimal(stockItem.downPrice);
            // numText must be numeric by now, since label prices were handled above; new
            // BigDecimal throws NumberFormatException on anything else.
            BigDecimal priceValue = new BigDecimal(numText);
            // Mode 1 snaps a price at or above the up limit, or below the down limit, to that
            // limit. Mode 2 snaps above the up limit, or at or below the down limit. With up
            // 10.50, down 8.60 and input 8.60, mode 1 passes the price to calculatorPirce while
            // mode 2 returns the formatted down limit. A snapped value skips calculatorPirce.
            if (this.priceBoundaryMode == 1) {
                if (priceValue.compareTo(maxValue) >= 0)
                    return FinanceFormat.formatPrice(stockItem.marketType, stockItem.upPrice);
                if (priceValue.compareTo(minValue) < 0)
                    return FinanceFormat.formatPrice(stockItem.marketType, stockItem.downPrice);
            } else if (this.priceBoundaryMode == 2) {
                if (priceValue.compareTo(maxValue) > 0)
                    return FinanceFormat.formatPrice(stockItem.marketType, stockItem.upPrice);
                if (priceValue.compareTo(minValue) <= 0)
                    return FinanceFormat.formatPrice(stockItem.marketType, stockItem.downPrice);
            }

            numText = calculatorPirce(numText, bidPrice);

        } else {
            numText = calculatorPirce(numText, bidPrice);
        }

        return numText;
    }

    protected void JumpOrder(String order) {
        Logger.debug("DOTradeV2::JumpOrder(" + order + ")");

        new AlertDialog.Builder(activity)
                .setMessage(order)
                .setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onOrderDone();
                    }
                })
                .setNegativeButton("查詢委託", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AccountsDetail.LISTMODE = 0;
                        AccountsDetail.GOFUNCSTR = "@W3005";
                        AccountDetailHelper.create(bottomMenuFunction).forward(100121, "@W3005");
                    }
                })
                .show();
    }

    @Override
    protected View createActionBarView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.actionbar_trade_order_v2, container, false);
    }

    protected void showCapEtfLimitMessage() {
        String capEtfLimitMsg = ACCInfo.getMessage("CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG3");
        TextView messageView = (TextView) contentView.findViewById(R.id.TV_Data2);
        messageView.setTextColor(Color.RED);
        // The limit message shows only for product CTY with capEtfLimit set, with "[0]" replaced
        // by etfLimitText; the red colour is applied in every case.
        if (accInfo.getTPProdID().toUpperCase().equals("CTY")) {
            if (capEtfLimit) {
                capEtfLimitMsg = capEtfLimitMsg.replace("[0]", etfLimitText);
                messageView.setText(capEtfLimitMsg);
            }
        }
    }

    /**
     * The parameter means "disable". Listeners are removed as well as disabling the buttons, and
     * the current-price listener is attached only once.
     */
    protected void setPriceButtonsEnabled(boolean disable) {
        Button upBtn = (Button) orderView.findViewById(R.id.btn_limit_up);
        Button downBtn = (Button) orderView.findViewById(R.id.btn_limit_down);
        Button getPriceBtn = (Button) orderView.findViewById(R.id.btn_current_price);

        if (disable || stockItem == null) {
            if (upBtn != null) {
                upBtn.setOnClickListener(null);
                upBtn.setEnabled(false);
            }
            if (downBtn != null) {
                downBtn.setOnClickListener(null);
                downBtn.setEnabled(false);
            }
            //取現價按鈕
            if (getPriceBtn != null) {
                getPriceBtn.setOnClickListener(null);
                getPriceBtn.setEnabled(false);
            }
        } else {
            if (upBtn != null) {
                upBtn.setEnabled(true);
                upBtn.setOnClickListener(price_orderUP);
            }
            if (downBtn != null) {
                downBtn.setEnabled(true);
                downBtn.setOnClickListener(price_orderDN);
            }
            //取現價按鈕
            if (getPriceBtn != null && !getPriceBtn.hasOnClickListeners()) {
                getPriceBtn.setEnabled(true);
                getPriceBtn.setOnClickListener(onGetCurrentPriceClickListener);
            }
        }
    }

    /**
     * Price type resets to -1 when the stock ID changed or no stock is loaded.
     */
    protected void resetPriceType(boolean stockID) {
        if (stockID || stockItem == null)
            setOrderPriceType(-1);
    }

    /**
     * Message 6 handles the clear-after-order case; otherwise only the flags are reset.
     */
    protected void onOrderDone() {
        if (clearDataAfterOrder()) {
            messageHandler.sendEmptyMessage(6);
        } else {
            this.clearflag();
        }
    }

    /**
     * Restores label prices with their tag codes and colours; the saved values are then emptied so
     * a restore runs once.
     */
    protected void restorePriceInput() {
        //數據恢復處理
        priceInput.setText(lastTradeCode);
        if (lastTradeCode.contains("漲停")) {
            priceInput.setTextColor(Color.RED);
            priceInput.setTag("#9");
        } else if (lastTradeCode.contains("跌停")) {
            priceInput.setTag("#1");
            priceInput.setTextColor(Color.rgb(0, 102, 0));
        } else if (lastTradeCode.contains("平盤")) {
            priceInput.setTag("#5");
            priceInput.setTextColor(Color.WHITE);
        }

        // quantityInput takes lastPrice, as the saved field pair is used here.
        quantityInput.setText(lastPrice);
        quantityInput.setSelection(quantityInput.getText().length());
        lastTradeCode = "";
        lastPrice = "";
    }

    protected void onPriceReset() {

    }

    /**
     * The observer is added only if absent, so repeated stock changes do not duplicate push
     * callbacks.
     */
    protected void PushStock(String stockID) {
        PublishTelegram.getInstance().register("P", stockID);
        if (!NetworkManager.getInstance().hasObserver(pushObserver))
            NetworkManager.getInstance().addObserver(pushObserver);
    }

    protected void onRefreshState(boolean autoUpdate) {

    }

    /**
     * The 3007 query is skipped when odd-lot trading is open.
     */
    protected void Query3007(String stockID) {
        if (!accInfo.isOpenOddLotTrading()) {
            TPQuery3007(stockID, "");
        }
    }

    protected void initFirstSellCheckBox() {
        firstSellCheckBox = orderView.findViewById(R.id.CKB_FirstSell);
        firstSellCheckBox.setStyle(2);
        if (firstSellCheckBox != null) {
            firstSellCheckBox.setText(ACCInfo.getMessage("STOCK_ORDER_FIRST_SELL"));
            firstSellCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // First-sell also drives buyChecked, which becomes SFBA "Y" in buildTradeInfo,
                    // and it unchecks the odd-lot box and clears dayTradeChecked.
                    firstSellChecked = isChecked;
                    buyChecked = isChecked;
                    if (isChecked) {
                        if (oddLotCheckBox != null) {
                            oddLotCheckBox.setChecked(false);
                            dayTradeChecked = false;
                        }
                    }
                    // With trade3007 1 and type3007 3, the first visible check queries 3007 and
                    // later checks reuse the cache via message 8. Unchecking, or a hidden box,
                    // hides and clears the loan info.
                    if (tpParameters.getTrade3007() == 1
                            && tpParameters.getType3007() == 3) {
                        if (buttonView.isShown() && isChecked) {
                            if (cache3007 == null) {
                                TPQuery3007("0", "3");
                            } else {
                                messageHandler.sendEmptyMessage(8);
                            }
                        } else {
                            if (loanInfoView != null
                                    && loanInfoView.getVisibility() == View.VISIBLE) {
                                loanInfoView.setVisibility(View.GONE);
                            }
                            setLoanInfoText(null);
                        }
                    }
                    checkDayTradeWarning();
                }
            });
        }
    }

    @Override
    public void RunSignData() {
        // A true result from the customization hook replaces all signing below.
        if (customizationRawDataAndSignCA()) return;
        // 判斷是否需要簽名
        String getRAWSO = "";
        boolean isNeedCA = userInfo.getSelectSCUserDetailInfo().isNeedCA();
        // SIGNFLAG forces signing for every account; without it the selected account's isNeedCA
        // decides.
        if (accInfo.isSIGNFLAG() ? true : isNeedCA) {

            // A configured RAWSO template builds the signed text directly; otherwise a RawDataObj
            // is filled and handed to RawDataExceptions.
            if (TPParameters.getInstance().getRAWSO() != null && !TPParameters.getInstance().getRAWSO().isEmpty()) {
                getRAWSO = buildRawData(0, TPParameters.getInstance().getRAWSO());

                String TPUniqueidScid = userInfo.getSelectSCUserDetailInfo().getCaPersonalId();
                String p1 = TextUtils.isEmpty(TPUniqueidScid) ? userInfo.getID() : TPUniqueidScid;

                tradeInfo.setCertID(CertificateUtility.getCertSerial(activity,
                        tpId, p1));
                tradeInfo.setCACN(CertificateUtility
                        .getCN(activity, tpId, p1));
                // For DCN the MD5 setting is forced to 0 and CASN comes from the TP unique ID
                // rather than p1.
                if (tpId.equals("DCN")) {
                    TPParameters.getInstance().setMD5(0);
                    tradeInfo.setCASN(CertificateUtility.getCertSerial(
                            activity, tpId, accInfo.getTPUniqueID()));
                }

                tradeInfo.setOU(FS_DB_Utility.getFSOU(activity, tpId, p1));

                // When CAZERO is nonzero, a NUL character is appended before the text is finalised
                // and signed.
                if (TPParameters.getInstance().getCAZERO() != 0) {
                    getRAWSO += '\0';
                }
                getRAWSO = TradeHelper.setupRawDataFromString(tradeInfo, getRAWSO);

                FS_DB_Utility.setOldGCCAbyID(activity, tpId, p1);
                try {
                    tradeInfo.setSignCA(CertificateUtility.signIn(activity,
                            tpId, p1, getRAWSO, tpParameters.getP7() == 1));
                } catch (Exception e) {
                    // A signing exception is not rethrown; it is recorded only in signFailed and
                    // signOk.
                    signFailed = true;
                    signOk = false;
                }

            } else {
                RawDataObj raw_data = new RawDataObj();

                raw_data.setAccount_type(userInfo.getSelectSCUserDetailInfo().getTYPE()); // TYPE
                raw_data.setAccount_BID(userInfo.getSelectSCUserDetailInfo().getBID()); // BID
                raw_data.setAccount_PW(userInfo.getPWD()); // UserPWd
                raw_data.setORDER_SIGN(userInfo.getSelectSCUserDetailInfo().isNeedCA());
                raw_data.setAccount_AC(userInfo.getSelectSCUserDetailInfo().getAC()); // AC
                raw_data.setAccount_ID(userInfo.getID());
                raw_data.setMarket(tradeInfo.getMT()); // MT
                raw_data.setStock_action(1); // Action
                raw_data.setStock_id(tradeInfo.getStockID());
                // Buy is encoded as 'A' and sell as 'B' in the raw data, not as the B/S letters in
                // tradeInfo.
                raw_data.setStock_bs(tradeInfo.getBS().equals("B") ? 'A' : 'B');
                // SFBA "Y" wins over SSR "Y", which wins over the order type, so a first-sell
                // order is marked '$' even when the quantity is editable.
                raw_data.setStock_tradetype(
                		tradeInfo.getSFBA().equals("Y") ? '$' : tradeInfo.getSSR().equals("Y") ? '%' : tradeInfo.getType().equals("C") ? '!' : tradeInfo.getType().equals("D") ? '"' : '#');
                raw_data.setStock_market(tradeInfo.getMarket().equals("1") ? "S_MARKET_SHARE" : "S_MARKET_INTRADAY");
                raw_data.setTrade_date(PhoneUtility.getSystemDate("yyyyMMddhhmmss")); // TR1
                raw_data.setAccount_ip(userInfo.getIP());
                // Round-tripping through parseInt normalises the unit, e.g. "0100" becomes "100";
                // non-numeric text throws NumberFormatException.
                raw_data.setstock_unit(String.valueOf(Integer
                        .parseInt(stockItem.unit)));

                String priceType = orderView.findViewById(R.id.ET_Price).getTag().toString();

                // Price type codes: M1 is 52 with the entered price; #1 is 51, #5 is 50, #9 is 49
                // and M is 55, all sent with price "0". Any other tag sets no price type but still
                // sends "0".
                if (priceType.equals("M1")) {
                    raw_data.setStock_pricetype(52);
                    raw_data.setStock_pricce(((EditText) orderView.findViewById(R.id.ET_Price)).getText().toString().trim());
                } else {
                    if (priceType.equals("#1")) { // 跌停
                        raw_data.setStock_pricetype(51);
                    }
                    if (priceType.equals("#5")) { // 平盤
                        raw_data.setStock_pricetype(50);
                    }
                    if (priceType.equals("#9")) { // 漲停
                        raw_data.setStock_pricetype(49);
                    }
                    if (priceType.equals("M")) {
                        raw_data.setStock_pricetype(55);
                    }
                    raw_data.setStock_pricce("0");
                }

                // Vol must be a plain integer string here or parseInt throws.
                raw_data.setStock_ordersum(Integer.parseInt(tradeInfo.getVol())); // Vol

                if (tpId.equals("MLS")) {
                    raw_data.setStock_ordersum(Integer.parseInt(tradeInfo.getVol()));

                    // For MLS, exactly nine account types switch the shared order channel to "k".
                    if (accountTypes != null
                            && accountTypes.length == 9) {
                        com.drateto.securities.object.Properties.getInstance().OutLinkOrderChannel = "k";
                    }
                }

                raw_data.setAccount_ENumber(userInfo.getSelectSCUserDetailInfo().getENumber()); // ENumber
                raw_data.setSo_Orcn("");

                RawDataExceptions.raw_data = raw_data;
                // datas[0] is the text to sign; for DCN, datas[1] is read as bytes and
                // Base64-encoded into RawData.
                String[] datas = RawDataExceptions.getRawData(getContext(),
                        tpId, "1", CommonUtility.getMargin());

                // generate sign data
                Base64 encoder = new Base64();
                if (tpId.equals("DCN")) {
                    TPParameters.getInstance().setMD5(0);
                    tradeInfo.setCertID(CertificateUtility.getCN(activity,
                            tpId, accInfo.getTPUniqueID()));
                    tradeInfo.setCASN(CertificateUtility.getCertSerial(activity,
                            tpId, accInfo.getTPUniqueID()));
                    tradeInfo.setRawData(encoder.encode(IOUtility
                            .readBytes(datas[1])));

                    // 簽名
                    FS_DB_Utility.setOldGCCAbyID(activity, tpId, userInfo.getID());
                    try {
                        tradeInfo.setSignCA(CertificateUtility.signIn(activity,
                                tpId, userInfo.getID(), datas[0]));
                    } catch (Exception e) {
                        signFailed = true;
                        signOk = false;
                    }
                } else {
                    // CertID
                    tradeInfo.setCertID(CertificateUtility.getCertSerial(activity,
                            tpId, userInfo.getID()));
                    // CACN
                    tradeInfo.setCACN(CertificateUtility.getCN(activity, tpId,
                            userInfo.getID()));
                    // FS OU
                    tradeInfo.setOU(FS_DB_Utility.getFSOU(activity, tpId,
                            userInfo.getID()));
                    datas[0] = TradeHelper.setupRawData(tradeInfo, datas);

                    // 簽名
                    FS_DB_Utility.setOldGCCAbyID(activity, tpId, userInfo.getID());
                    try {
                        tradeInfo.setSignCA(CertificateUtility.signIn(activity,
                                tpId, userInfo.getID(), datas[0], tpParameters.getP7() == 1));
                    } catch (Exception e) {
                        signFailed = true;
                        signOk = false;
                    }
                }
            }
        } else {
            // Without signing, raw data is attached only when a RAWSO template exists; otherwise
            // none is set.
            if (TPParameters.getInstance().getRAWSO() != null
                    && !TPParameters.getInstance().getRAWSO().isEmpty()) {
                getRAWSO = buildRawData(0, TPParameters.getInstance().getRAWSO());
                tradeInfo.setRawData(TradeHelper.getRawData_SIGN(getRAWSO));
            }
        }
    }

    protected void onTradeReset() {

    }

    @Override
    public void SendOrder() {
        // Disabling confirm first blocks a second submit while the order is in flight.
        this.showProgressDialog(ACCInfo.getMessage("ORDER_PROCESSING"));
        confirmButton.setEnabled(false);
        if (isSY) {
            tradeInfo.setOPTYPE("Y");
        }

        // Signing runs before the password check, so it happens even for an order that is not
        // sent.
        RunSignData();
        // An empty key falls back to the first user's key and is stored back on userInfo.
        String key = userInfo.getKEY();
        if (TextUtils.isEmpty(key)) {
            key = userGroup.getUser(0).getKEY();
            userInfo.setKEY(key);
        }

        // An empty password stops here: toast, button restored, progress closed, nothing sent.
        if (userInfo.getPWD().equals("")) {
            ToastUtility.showMessage(activity, ACCInfo.getMessage("O_USERPWD_W"));
            restoreConfirmButton(true);
            this.stopProgressDialog();
        } else {
            SendTPCommand();
        }

    }

}

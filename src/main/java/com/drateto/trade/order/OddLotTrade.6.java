package com.drateto.trade.order;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.finance.sqlite.util.Logger;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramData;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TickInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.STKItemArray;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.R;
import com.drateto.trade.account.TPParse;
import com.drateto.trade.helper.AccountDetailHelper;
import com.drateto.trade.setup.SO_Setup;
import com.drateto.trade.widget.IStockEditText;
import com.drateto.trade.widget.StockEditText;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.STKItemUtility;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Hashtable;

// This file shows one section of the odd-lot order trade class, covering the
// server reply handling, stock lookup, price and volume checks, and view setup.
// Members used here but declared elsewhere in the class:
//   protected boolean CheckFirstETF()
//   protected void ClearViewData()
//   protected void onOrderDone()
//   protected boolean isRTYPE()
//   protected boolean isSellDayTradeCheckBoxChecked()
//   protected boolean isShowMargin()
//   protected void showOrderSuccessMessage(AccountsObject object, boolean z)
//   protected boolean show_stock_msg()
//   protected void changeLoanData(boolean z)
public class OddLotTrade extends BaseTrade implements ICallback, IStockEditText, CustomGetPriceSpinner.OnSpinnerEventsListener {

    protected SO_Setup setup;
    /**下單元件*/
    protected StockEditText stockInput;
    protected String[] dialogInfoArray;

    /**當前商品*/
    protected String lastItemId = "";

    /**是否要查融資融卷*/
    protected boolean isLst4001Stock = false;

    protected boolean cashMarginFlag = false;

    /** 3007回應之資料 **/
    protected Hashtable<String, String> accountTable;
    protected Hashtable<String, String> cache3007;
    public boolean isSY = false;
    protected boolean hasAlert;
    protected boolean isDataReady = false;
    //	未轉換前商品幣別
    protected boolean hasCurrency = false;
    /**融資資訊提示 */
    protected Hashtable<String, String>  loanInfo;

    /** 融資 */
    protected double currentPrice;
    /** 融資 **/
    protected boolean financeStopped;
    /** 融券 **/
    protected boolean bearishStopped;
    /** 融券 **/
    protected double bearishValue;
    /**第一ETF限制*/
    protected boolean capEtfLimit;

    protected String etfLimitText;

    protected boolean editorActionDone;

    protected boolean isRequestPending;
    @SuppressLint("HandlerLeak")
    protected Handler messageHandler;


    /**
     * 新增快捷下單按鈕
     */
    protected void initQuickButtons() {
        // Quick buttons appear for KGI unless productType is 100003, or for any product when the
        // account flag is set.
        if ((accInfo.getTPProdID().equals("KGI") && CommonInfo.productType != 100003) || accInfo.isSTOCK_ORDER_BUTTONS()) {
            View layout = orderView.findViewById(R.id.funcBTNLayout);
            layout.setVisibility(View.VISIBLE);
            TextView n = (TextView) orderView.findViewById(R.id.Btn_Account_entrust);
            TextView f = (TextView) orderView.findViewById(R.id.Btn_Account_deal);
            TextView m = (TextView) orderView.findViewById(R.id.Btn_Account_modify);

            n.setText(ACCInfo.getMessageWithDefaultString("SO_QUICK_LAUNCH_BTN1", "委託回報"));
            f.setText(ACCInfo.getMessageWithDefaultString("SO_QUICK_LAUNCH_BTN2", "成交回報"));
            m.setText(ACCInfo.getMessageWithDefaultString("SO_QUICK_LAUNCH_BTN3", "刪改"));

            n.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AccountDetailHelper.create((IFunction) activity).doFuncCommand("Btn_Account_entrust", "LIST");
                }
            });

            f.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AccountDetailHelper.create((IFunction) activity).doFuncCommand("Btn_Account_deal", "LIST");
                }
            });

            m.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AccountDetailHelper.create((IFunction) activity).doFuncCommand("Btn_Account_modify", "LIST");

                }
            });

            if (accInfo.isHighlightOrderStockOrderButtons()) {
                n.setTextColor(-9344);
                f.setTextColor(-9344);
                m.setTextColor(-9344);
            }
        }
    }

    /**
     * Re-enables the price field and clears its tag as well as its text and color.
     */
    protected void clearPrice() {
        ((EditText) orderView.findViewById(R.id.ET_Price)).setTextColor(Color.WHITE);
        ((EditText) orderView.findViewById(R.id.ET_Price)).setText("");
        orderView.findViewById(R.id.ET_Price).setEnabled(true);
        orderView.findViewById(R.id.ET_Price).setTag("");
    }

    /**
     * 清除所有畫面
     */
    @Override
    protected void clearView() {
        // View data is cleared before the flags are reset.
        ClearViewData();
        clearflag();
    }

    private View.OnFocusChangeListener inputFocusChangeListener;

    @Override
    protected View createOrderView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup) {
        return paramLayoutInflater.inflate(R.layout.odd_lot_order, paramViewGroup, false);
    }

    @Override
    public void callback(TelegramData paramTelegramData) {


        // Both codes must be zero to parse the reply. Any other pair shows the server message if
        // there is one, then does the same cleanup as a timeout.
        if (paramTelegramData.peterCode == 0 && paramTelegramData.gatewayCode == 0) {

            TPTelegramData tempData = TPParse.parseTelegram(activity, paramTelegramData);
            switch (tempData.funcID) {
                case "W3007":
                    if (tempData.isCheckCodeSuccess()) {
                        isRequestPending = false;
                        hasAlert = !TextUtils.isEmpty((CharSequence) ((Hashtable) tempData.tp).get("ALERT"));
                        // With 3007 type 3 and the sell day-trade box checked, the reply goes to
                        // cache3007 only, and accountTable keeps its previous contents.
                        if (tpParameters.getType3007() == 3 && isSellDayTradeCheckBoxChecked()) {
                            cache3007 = (Hashtable) tempData.tp;
                            this.messageHandler.sendEmptyMessage(8);
                        } else {
                            //不是3 , 沖S的話
                            accountTable = (Hashtable) tempData.tp;
                            if (accInfo.isEstimateCost) {

                                if (accountTable.get("FINANCE") != null && !accountTable.get("FINANCE").equals("")) {
                                    currentPrice = Double.parseDouble(accountTable.get("FINANCE"));
                                } else {
                                    financeStopped = true;
                                }

                                if (accountTable.get("BEARISH") != null && !accountTable.get("BEARISH").equals("")) {
                                    bearishValue = Double.parseDouble(accountTable.get("BEARISH"));
                                } else {
                                    bearishStopped = true;
                                }

                                // A STOP value containing "Y" means stopped, and a missing key
                                // means not stopped. These run after the FINANCE and BEARISH
                                // checks and assign the flags again.
                                if (accountTable.get("STOP_FINANCE") != null) {
                                    financeStopped = accountTable.get("STOP_FINANCE").contains("Y");
                                } else {
                                    financeStopped = false;
                                }

                                if (accountTable.get("STOP_BEARISH") != null) {
                                    bearishStopped = accountTable.get("STOP_BEARISH").contains("Y");
                                } else {
                                    bearishStopped = false;
                                }

                                //查無資券
                                if (accountTable.get("SIMPLE") != null && accountTable.get("SIMPLE").contains("查無資券")) {
                                    financeStopped = true;
                                    bearishStopped = true;
                                }

                            }
                            // isDataReady is a one-shot flag: it is cleared before message 4 is
                            // sent, so the next reply sends message 1.
                            if (isDataReady) {
                                isDataReady = false;
                                this.messageHandler.sendEmptyMessage(4);
                            } else {
                                this.messageHandler.sendEmptyMessage(1);
                            }
                        }
                    } else {
                        // A failed check code clears the stored server check code. It returns
                        // early, so the shared stopProgressDialog after the switch is not reached;
                        // cleanup is done here instead.
                        accInfo.ServerCHKCODE = "";
                        isRequestPending = false;
                        stopProgressDialog();
                        clearflag();
                        this.messageHandler.sendEmptyMessage(15);
                        return;
                    }
                    break;
                case "GETSTK":
                    new STKItem();

                    // Only the first parsed item is examined. The item is accepted only for market
                    // types 01, 02 or 06 with a type other than ZZ, and is then merged into
                    // this.stockItem.
                    STKItemArray localArray = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(paramTelegramData.content));
                    STKItem queriedItem = localArray.list.get(0);
                    if ((queriedItem != null) && (queriedItem.marketType != null) && (queriedItem.type != null) && (!queriedItem.type.equals("ZZ")) && ((queriedItem.marketType.equals("01")) || (queriedItem.marketType.equals("02")) || (queriedItem.marketType.equals("06")))) {
                        new STKItem();
                        STKItem item = localArray.list.get(0);
                        STKItemUtility.updateItem(this.stockItem, item);
                    } else {
                        String msg = queriedItem.error;

                        if (msg == null) {
                            showErrorMessage(ACCInfo.getMessage("O_STOCK_UNAVAILBLE"));

                            stopProgressDialog();
                            return;
                        } else {
                            // A "no such product" error sends message 7 with the typed code and
                            // drops the current item. Any other error shows the current item's
                            // error text.
                            if (msg.contains(messageProperties.getProperty("NO_PRODUCT", "無此商品"))) {
                                Message message = new Message();
                                message.what = 7;
                                message.obj = stockInput.getText().toString();
                                messageHandler.sendMessage(message);
                                this.stockItem = null;
                            } else {
                                showToast(this.stockItem.error);
                            }
                            stopProgressDialog();
                        }

                    }

                    if (this.stockItem != null) {
                        String tempMSG = this.stockItem.alarmProductExplain;
                        if (tempMSG != null) {
                            if (!tempMSG.equals("")) {
                                showErrorMessage(this.stockItem.alarmProductExplain);
                            }

                        }
                    }

                    boolean errorFlag = false;

                    // These checks run only for an item without an error. Any failure breaks out
                    // of the switch, skipping the margin flag, warning request and lastItemId
                    // update. The progress dialog is still stopped after the switch.
                    if ((this.stockItem != null) && (this.stockItem.error == null)) {
                        if (isRTYPE()) {
                            this.messageHandler.sendEmptyMessage(19);
                            errorFlag = true;
                        }

                        if (!tpParameters.getTradeList().contains(this.stockItem.marketType)) {
                            errorFlag = true;
                            showErrorMessage(ACCInfo.getMessage("O_STOCK_UNAVAILBLE"));
                        }

                        if (accInfo.getORDER_STOP_MARKETTYPE() != null) {
                            if (AccountUtility.Check_Order_Stop(this.stockItem.marketType + this.stockItem.type)) {
                                showErrorMessage(ACCInfo.getMessage("O_STOCK_UNAVAILBLE"));
                                errorFlag = true;
                            }
                        }

                        if (errorFlag)
                            break;

                        cashMarginFlag = isShowMargin();
                        this.messageHandler.sendEmptyMessage(2);
                        stopProgressDialog();
                    }

                    // Margin display takes precedence, then the stock message; the day-trade
                    // warning is checked only when margin is off.
                    if (cashMarginFlag && !isRTYPE())
                        this.messageHandler.sendEmptyMessage(12);
                    else if (!isRTYPE() && show_stock_msg())
                        this.messageHandler.sendEmptyMessage(12);
                    else if (!cashMarginFlag) {
                        checkDayTradeWarning();
                    }

                    this.isLst4001Stock = ((TPParameters.getInstance().getLST4001() != null) && (TPParameters.getInstance().getLST4001().containsKey(this.stockItem.marketType)));

                    // The warning query is sent only when GET_STOCK_WARNING is exactly "Y". Its
                    // reply arrives as WARN.
                    if ((this.tradeConfigProperties.containsKey("GET_STOCK_WARNING")) && (this.tradeConfigProperties.getProperty("GET_STOCK_WARNING").equals("Y"))) {
                        String tempStr = TPTelegram.getWARN(userGroup.getMapUserInfo(), this.stockItem.code, CommonInfo.getSN(), PhoneInfo.imei, CommonUtility.getMargin(), warnExtraParam);
                        PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.getTPProdID(), tempStr, this);
                    }
                    this.editorActionDone = false;
                    // lastItemId holds the code without the odd-lot suffix, e.g. "2330.OD" becomes
                    // "2330".
                    if ((this.stockItem == null) || (this.stockItem.code == null))
                        this.lastItemId = "";
                    else if (this.stockItem.code.contains(".OD"))
                        this.lastItemId = this.stockItem.code.replaceAll(".OD", "");
                    else {
                        this.lastItemId = this.stockItem.code;
                    }
                    break;
                case "W1001":
                case "W1101":
                    AccountsObject accounts_query = (AccountsObject) tempData.tp;
                    // Reply priority: MSG, then DLG, then HTML, then a plain success message.
                    // Every branch reattaches the focus listener and clears isSY.
                    if (accounts_query.getMSG() != null) {
                        // When results are forwarded, the MSG goes to message 5 and onOrderDone is
                        // not called here.
                        if (com.drateto.securities.object.Properties.getInstance().isStockOrderForwardQueryResult) {
                            messageHandler.sendMessage(messageHandler.obtainMessage(5, accounts_query.getMSG()));
                        } else {
                            showOrderSuccessMessage(accounts_query, true);
                            onOrderDone();
                        }
                    } else if (accounts_query.getDLG() != null) {
                        dialogInfoArray = accounts_query.getDLG();
                        messageHandler.sendMessage(messageHandler.obtainMessage(3, accounts_query));

                    } else if (!TextUtils.isEmpty(accounts_query.getHTML())) {
                        messageHandler.sendMessage(messageHandler.obtainMessage(16, accounts_query.getHTML()));
                        onOrderDone();
                    } else {
                        showOrderSuccessMessage(accounts_query, false);
                        onOrderDone();
                    }
                    stockInput.setOnFocusChangeListener(inputFocusChangeListener);
                    isSY = false;
                    break;
                case "W1000":
                    // A W1000 reply without data is ignored.
                    if (tempData.tp != null) {
                        Message msgTemp = new Message();
                        msgTemp.obj = tempData.tp;
                        msgTemp.what = 17;
                        messageHandler.sendMessage(msgTemp);
                    }
                    break;
                case "W4001":
                    if (tempData.isCheckCodeSuccess()) {
                        // W4001 and WARN both write loanInfo, so the later reply replaces the
                        // earlier one.
                        loanInfo = (Hashtable<String, String>) tempData.tp;
                        this.messageHandler.sendEmptyMessage(10);
                    } else {
                        accInfo.ServerCHKCODE = "";
                        stopProgressDialog();
                        clearflag();
                        this.messageHandler.sendEmptyMessage(15);
                        return;
                    }
                    break;
                case "WARN":
                    if (tempData.isCheckCodeSuccess()) {
                        this.loanInfo = (Hashtable<String, String>) tempData.tp;
                        this.messageHandler.sendEmptyMessage(14);
                    } else {
                        accInfo.ServerCHKCODE = "";
                        stopProgressDialog();
                        clearflag();
                        this.messageHandler.sendEmptyMessage(15);
                        return;
                    }
                    break;
                default:
                    if (Logger.getDebug())
                        Log.i("Drateto", "oddLotTrade TPData.funcID : " + tempData.funcID);
                    break;
            }

            stopProgressDialog();
        } else {
            if ((paramTelegramData.message != null) && (paramTelegramData.message.length() > 0)) {
                showErrorMessage(paramTelegramData.message);
            }

            this.isRequestPending = false;
            stopProgressDialog();
            clearflag();
        }
    }

    @Override
    public void callbackTimeout() {
        // A timeout gets the same cleanup as a failed reply, plus a fixed error text.
        clearflag();
        this.isRequestPending = false;
        stopProgressDialog();
        showErrorMessage("伺服器回應逾時,請重新確認您設定的股票。");

    }

    @Override
    public void buttonEventVolDec() {
        quantityInput = (EditText) orderView.findViewById(R.id.ET_VOL);

        if (quantityInput.getText() == null)
            return;
        if (quantityInput.getText().toString().trim().equals(""))
            quantityInput.setText("1");
        else {
            // Decrements but never goes below 1, e.g. 3 becomes 2, while 1 and 0 both become 1.
            // Empty input becomes 1.
            int tempVol = Integer.parseInt(quantityInput.getText().toString());
            if (tempVol <= 1)
                quantityInput.setText("1");
            else
                quantityInput.setText(String.valueOf(tempVol - 1));
        }
    }

    protected void changeLoanData() {
        changeLoanData(false);
    }

    protected void checkDayTradeWarning() {}

    protected void checkETFItem(boolean isUpLimit) {
        if (this.stockItem != null) {
            // etfLimitText is set only while the limit applies. When CheckFirstETF is false, the
            // old text stays and only capEtfLimit is cleared.
            if ((accInfo.getTPProdID().toUpperCase().equals("CAP")) || (accInfo.isFirst_ETF_limit)) {
                if (CheckFirstETF()) {
                    capEtfLimit = true;
                    if (isUpLimit) {
                        etfLimitText = "漲停";
                    } else {
                        etfLimitText = "跌停";
                    }
                } else capEtfLimit = false;

            }
        }
    }

    /**
     * 檢查幣別
     */
    protected void checkCurr() {

        TextView currTextView = (TextView) orderView.findViewById(R.id.tv_curr);
        if (currTextView == null)
            return;

        // The currency label is shown only when the status parses as a number with bit 0x400 set.
        // The literal text "null" is treated like an empty status.
        if (!TextUtils.isEmpty(this.stockItem.oddIntraProductStatus) && !TextUtils.equals("null", this.stockItem.oddIntraProductStatus) && (Long.parseLong(this.stockItem.oddIntraProductStatus) & 0x400) > 0L) {
            String currCode = this.stockItem.currencyCode, currName = this.stockItem.currencyName;

            if ((currCode == null) || (currName == null))
                return;
            // Both code and name must be non-empty; otherwise the label and hasCurrency are left
            // unchanged.
            if ((!currCode.equals("")) && (!currName.equals(""))) {
                currTextView.setVisibility(View.VISIBLE);

                currTextView.setText("(" + currName + ")");
                currTextView.setTag(currCode);
                this.hasCurrency = true;
            }
        } else if (currTextView.getVisibility() == View.VISIBLE) {
            currTextView.setVisibility(View.GONE);
            this.hasCurrency = false;
        }
    }

    /**
     * 檢查買進單
     */
    protected boolean checkFlag(String paramString) {
        if (TextUtils.isEmpty(paramString))
            return false;

        // Returns true only for these four exact flags; null or empty returns false.
        if ((paramString.equals("#1")) || (paramString.equals("#5")) || (paramString.equals("#9")) || (paramString.equals("M"))) {
            return true;
        }
        return false;
    }

    /**
     * 檢查股票融資融券模式
     */
    protected int checkMarginType() {
        byte[] param = null;
        param = DB_Utility.getPreference(activity, accInfo.getTPProdID() + "_margin_type");
        String[] checkMarginTypeArray = IOUtility.readString(param).split(",");

        // A stored preference wins. The account parameter is used only when no preference bytes
        // exist.
        if (param == null && accInfo.getMARGIN_TYPE_PARAM() != null)
            checkMarginTypeArray = this.accInfo.getMARGIN_TYPE_PARAM();

        // Only the first entry counts: "1" gives 1, "3" gives 3, and anything else, including an
        // empty string, gives 2.
        if (checkMarginTypeArray != null && checkMarginTypeArray.length > 0) {
            if (checkMarginTypeArray[0].equals("1"))
                return 1;

            if (checkMarginTypeArray[0].equals("3"))
                return 3;
        }

        return 2;
    }

    protected boolean checkMasurePrice(String inputPrice) {
        // With no stock selected or an empty price, this returns true; those cases pass.
        if (this.stockItem == null)
            return true;

        if (TextUtils.isEmpty(inputPrice))
            return true;

        // This check runs first, so it gets the first chance to reject the text and show its
        // toast. After it, any text with a minus sign is rejected.
        if (!priceValidateAndToastMessage(inputPrice))
            return false;

        if(inputPrice.indexOf("-") > -1)
            return false;

        // The words 漲停, 跌停 and 平盤 are accepted without the cap or tick checks. Only numeric text
        // reaches parseFloat.
        if (!inputPrice.contains("漲停") && !inputPrice.contains("跌停") && !inputPrice.contains("平盤")) {

            if (Float.parseFloat(inputPrice) > 99999)
                return false;

            TickInfo currentTickInfo = TickInfoUtil.getInstance().getCurrentTick(this.stockItem.code, this.stockItem.marketType, this.stockItem.marketType + this.stockItem.type, inputPrice, true);

            // With no tick range for this price, priceBoundaryMode picks the fallback: 2 takes the
            // minimum tick, while 1 and any other value take the maximum tick.
            if (currentTickInfo == null) {
                if (priceBoundaryMode == 1) {
                    currentTickInfo = TickInfoUtil.getInstance().getMaxTickInfo(this.stockItem.marketType, this.stockItem.marketType + this.stockItem.type);
                } else if (priceBoundaryMode == 2) {
                    currentTickInfo = TickInfoUtil.getInstance().getMinTickInfo(this.stockItem.marketType, this.stockItem.marketType + this.stockItem.type);
                } else {
                    currentTickInfo = TickInfoUtil.getInstance().getMaxTickInfo(this.stockItem.marketType, this.stockItem.marketType + this.stockItem.type);
                }

            }
            // The price is a tick multiple when the remainder is zero, e.g. 12.35 % 0.05 = 0.00
            // passes and 12.33 % 0.05 = 0.03 fails. BigDecimal is built from the text, so decimal
            // ticks divide exactly. The regex accepts a zero in either "0" or "0.00" form, so the
            // result does not depend on how stripTrailingZeros prints zero.
            BigDecimal deciMal = new BigDecimal(inputPrice).remainder(new BigDecimal(currentTickInfo.tick));
            return deciMal.stripTrailingZeros().toString().matches("^[0]+(\\.[0]+)?$");
        }

        return true;
    }

    /**
     * 是否為新式價格設定
     */
    protected boolean checkPriceStyle() {
        String priceText = priceInput.getText().toString();

        if (priceText.equals(""))
            return false;

        return priceValidateAndToastMessage(priceText);
    }

    /**
     * 檢查可沖券量
     */
    protected boolean checkSYVOL(String vol) {
        // If either entry is empty, the check is skipped and the order passes.
        if ((accountTypes[1].equals("")) || (accountTypes[2].equals("")))
            return true;

        int vol1 = Integer.parseInt(accountTypes[1]);
        int vol2 = Integer.parseInt(accountTypes[2]);
        // Integer division drops the remainder, e.g. 2500 / 1000 = 2, so an order of 3 is rejected
        // and 2 passes.
        int intVol = vol1 / vol2;
        if (Integer.parseInt(vol) > intVol) {
            showErrorMessage("下單數量不可大於可沖銷量!");
            return false;
        }

        return true;
    }

    protected boolean checkTime(String paramString1, String paramString2) {
        boolean flag = true;

        String quoteTime = TPUtil.getPhoneDateTime(NetworkManager.getInstance().getDataTimeMargin());


        Calendar cal = Calendar.getInstance();
        Calendar calS = Calendar.getInstance();
        Calendar calE = Calendar.getInstance();
        String year = null;
        String month = null;
        String day = null;
        String hour = null;
        String min = null;
        int quoteTimeLegth = quoteTime.length();
        // The quote time is read as yyyyMMddHHmm plus seconds, which are dropped. Calendar months
        // start at zero, hence the minus one.
        if (quoteTimeLegth == 14) {
            year = quoteTime.substring(0, 4);
            month = quoteTime.substring(4, 6);
            day = quoteTime.substring(6, 8);
            hour = quoteTime.substring(8, 10);
            min = quoteTime.substring(10, 12);

            cal.set(Calendar.YEAR, Integer.parseInt(year));
            cal.set(Calendar.MONTH, Integer.parseInt(month) - 1);
            cal.set(Calendar.DATE, Integer.parseInt(day));
            cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
            cal.set(Calendar.MINUTE, Integer.parseInt(min));
            cal.set(Calendar.MILLISECOND, 0);
            cal.set(Calendar.SECOND, 0);
        }

        // The start and end arguments must be four-digit HHmm. They take their date from the quote
        // time, which is expected to be 14 characters.
        if (paramString1.length() == 4) {
            String startHour = paramString1.substring(0, 2);
            String startMin = paramString1.substring(2, 4);

            calS.set(Calendar.YEAR, Integer.parseInt(year));
            calS.set(Calendar.MONTH, Integer.parseInt(month) - 1);
            calS.set(Calendar.DATE, Integer.parseInt(day));
            calS.set(Calendar.HOUR_OF_DAY, Integer.parseInt(startHour));
            calS.set(Calendar.MINUTE, Integer.parseInt(startMin));
            calS.set(Calendar.SECOND, 0);
            calS.set(Calendar.MILLISECOND, 0);
        }
        if (paramString2.length() == 4) {
            String endHour = paramString2.substring(0, 2);
            String endMin = paramString2.substring(2, 4);

            calE.set(Calendar.YEAR, Integer.parseInt(year));
            calE.set(Calendar.MONTH, Integer.parseInt(month) - 1);
            calE.set(Calendar.DATE, Integer.parseInt(day));
            calE.set(Calendar.HOUR_OF_DAY, Integer.parseInt(endHour));
            calE.set(Calendar.MINUTE, Integer.parseInt(endMin));
            calE.set(Calendar.SECOND, 0);
            calE.set(Calendar.MILLISECOND, 0);
        }

        // Both ends of the window are exclusive, and times are compared to the minute because
        // seconds are zeroed. With start "0900" and end "1330", 09:00 and 13:30 both return false,
        // while 09:01 returns true.
        if ((!cal.after(calS)) || (!cal.before(calE))) {
            flag = false;
        }

        return flag;
    }

}

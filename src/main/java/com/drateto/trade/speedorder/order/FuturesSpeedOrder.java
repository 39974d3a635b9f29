/*
 * Drives the futures variant of the speed-order screen. It tracks the current product code,
 * product name, selected contract, order kind and order condition, and builds an FOTransData from
 * each subscribed contract. A tap on a price passes through onOrder, which checks the input and
 * works out the lot count before calling confirmAndStartOrder; buildConfirmMessage and
 * createOrderParams supply the confirmation text and the order parameters. Three hotkeys send
 * account queries (F3083, F3087, F3184) through PublishTelegram. queryCallback routes each reply
 * by funcId to handler codes 1 to 3, and the handler draws the matching tooltip. isViewActive
 * allows one pending query at a time: a hotkey tap sets it, and a handler message or a query
 * timeout clears it.
 */
package com.drateto.trade.speedorder.order;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramData;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.ActiveMessage;
import com.drateto.securities.object.FOTransData;
import com.drateto.securities.object.TPJsonMyDataTelegram;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.tpparser.speedorder.WTmsgParserItem;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TradeHelper;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.trade.R;
import com.drateto.trade.account.TPParse;
import com.drateto.trade.classic.DialogHelper;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.speedorder.SpeedOrderFragment;
import com.drateto.trade.speedorder.WTMSGTimer;
import com.drateto.trade.speedorder.financelist.helper.FinanceListHelper;
import com.drateto.trade.speedorder.helper.SpeedOrderHelper;
import com.drateto.trade.speedorder.helper.StockStateViewHelper;
import com.drateto.trade.speedorder.model.Price;
import com.drateto.trade.speedorder.model.SpeedOrderInfoView;
import com.drateto.trade.speedorder.order.executor.FOOrderExecutor;
import com.drateto.trade.speedorder.order.executor.OrderHandlerParams;
import com.drateto.trade.speedorder.widget.FuturesConditionView;
import com.drateto.trade.speedorder.widget.SpeedOrderBottomInfoView;
import com.drateto.trade.speedorder.widget.search.FuturesSearchWindow;
import com.drateto.trade.speedorder.widget.tooltip.Tooltip;
import com.drateto.trade.widget.BestFive;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.SpeedOrderMarket;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.widget.utility.DialogUtility;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class FuturesSpeedOrder extends SpeedOrderFragment {
    /** The FODATA argument (product, month) and the contract code it names. */
    protected String[] foData;
    /**
     * Set only in parseArgumentCodes and returned by getCurrentStockKey, so it stays null when the
     * fragment is opened without a FODATA argument.
     */
    protected String defaultIdCode;

    /**
     * Account-detail commands read from SPEEDORDER_FO_COMMAND; each tooltip's "more" button
     * forwards with index 0, 1 or 2 into this array.
     */
    protected String[] foCommands;
    /**
     * Product prefix of the current contract. It is set from FODATA, a finance-list pick or a
     * search pick, or, when still empty, from the stock code in onStockChanged. It is also copied
     * into SpeedOrderHelper.tickFuturesOptionMarketType.
     */
    private String currentProductCode;
    /**
     * Shown on the order confirmation; onStockReady replaces it with the subscribed stock's name.
     */
    private String currentProductName;
    protected TextView hotKey1, hotKey2, hotKey3;
    /**
     * Rebuilt in onPriceListReady. onOrder, hotkeys 1 and 3 and createOrderParams read it, so they
     * rely on a price list having arrived first.
     */
    protected FOTransData transData;
    /**
     * Defaults to the first F1OTRADE_SHOW entry in prepareMarketInitial; the trade-type selector
     * in the condition view replaces it.
     */
    private FOOrderExecutor.OrderKind mFOOrderKind;
    /**
     * ROD by default, then set from order-type positions 0 to 2 (ROD, IOC, FOK); getOrderCondition
     * can still force IOC per order.
     */
    private FOOrderExecutor.Condition mFOOrderCondition;
    /**
     * Seeds the search window's default item and gives createQueryInfo its contract date when set.
     */
    private FuturesSearchWindow.FutureListItem currentSelectedContractData;
    /**
     * Fully qualified because the simple name Message refers to android.os.Message in this file;
     * it looks up display text by key.
     */
    com.drateto.securities.object.Message message;

    protected FuturesConditionView futuresConditionView;
    /**
     * A show*Tooltip method dismisses the previous tooltip only when this is true; otherwise the
     * old reference is just overwritten.
     */
    protected boolean tooltipDismissable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The message singleton, the command list and the default kind and condition are all ready
        // before any hotkey is bound.
        super.onCreate(savedInstanceState);
        message = com.drateto.securities.object.Message.getInstance();
        // If the property is missing, the default "" splits into a one-element array holding an
        // empty string.
        foCommands = configProperties.getProperty("SPEEDORDER_FO_COMMAND", "").split(",");
        prepareMarketInitial();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Dismissed here so a tooltip anchored to a hotkey does not stay on screen after its view
        // is gone.
        if (tooltip != null && tooltip.isShowing())
            tooltip.dismiss();
    }

    @Override
    protected void subscribeStock(String stockId) {
        // Asks for the full quote of stockId with this fragment as receiver; openSearchPanel
        // passes a code that may carry the "*" prefix.
        PublishTelegram.getInstance().send("S",
                FunctionTelegram.getInstance().getSTKFull(stockId), this);
    }

    private Paint createPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFF414A4C);
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    private FOOrderExecutor.Condition getOrderCondition(Price price) {
        // Starts from the user's choice. For example, ROD selected with priceValue "M" gives IOC,
        // while ROD with an ordinary price stays ROD.
        FOOrderExecutor.Condition currentSelectedOrderCondition = mFOOrderCondition;
        boolean isFlagOrderPrice = isFlagPrice(price);
        if (isFlagOrderPrice) {
            currentSelectedOrderCondition = FOOrderExecutor.Condition.IOC;
        }
        return currentSelectedOrderCondition;
    }

    private boolean isFlagPrice(Price price) {
        // A null price never counts as a flag price, so cancel-all requests without a price row
        // keep the selected condition.
        return price != null && (price.priceValue.equals("M") || price.priceValue.equals("N"));
    }


    @Override
    public int getAccountType() {
        return 1;
    }

    @Override
    public boolean onOrder(STKItem stkItem, Price price, int function) {
        try {
            if (stkItem == null) {
                DialogHelper.showAlertDialog(getActivity(), "請選擇商品");
                return false;
            }

            // No order is taken while isQueryStarted is set.
            if (isQueryStarted) {
                return false;
            }

            if (!checkCertificate()) {
                return false;
            }

            // 2 and 4 are the cancel codes; together with isBuy they fix both side and action.
            boolean isCancel = function == 4 || function == 2;
            int maxOrderCount = getMaxOrderVolume(SpeedOrderMarket.TW_FUTURES);
            // A non-numeric count throws NumberFormatException, which the catch below turns into
            // false.
            int inputOrderCount = Integer.parseInt(getOrderCounts());
            boolean isBuy = function == 1 || function == 2;

            // bsMode is written before the branch because the cancel path reads it to count
            // cancelable lots.
            transData.bsMode = isBuy ? "B" : "S";
            transData.fMarket = fMarketFlag;

            // New orders are checked against the maximum volume; cancels ignore the entered count
            // and use what can be deleted.
            if (!isCancel) { // 下單/減少委託

                // 需檢查「委託數量上限」(max_order_volume) 參數。
                // 若 max_order_volume = 0，為不限制
                if (maxOrderCount != 0) { // case 1, 期貨下單
                    // For example, with a maximum of 10 and an input of 12, an alert quoting 10 is
                    // shown and nothing is sent.
                    if (inputOrderCount > maxOrderCount) {
                        DialogHelper.showAlertDialog(getActivity(), ACCInfo
                                .getInstance().getMessage(
                                        "SPEEDORDER_ERROR_OVER_MAX_TOTAL_COUNTS",
                                        String.valueOf(maxOrderCount)));
                        return false;
                    }
                }
            } else { // 刪除委託
                // With a price row, the count is the cancelable lots at that price for this side;
                // without one, it is the side's whole order volume from the order report.
                if (price != null) {
                    inputOrderCount = price.getCancelableAmount(transData.bsMode);
                } else {
                    inputOrderCount = orderHelper.getOrderReportData().getOrderVolume(transData.bsMode);
                }
            }

            // Gets the computed lot count, not the raw input, so for cancels the confirmation and
            // the order use the cancelable amount.
            confirmAndStartOrder(stkItem, price, function, inputOrderCount, isCancel);
        } catch (Exception e) {
            // Any failure, including a missing transData or a bad count, is only printed and
            // reported as false.
            e.printStackTrace();
            return false;
        }
        return true;
    }

    protected String getBuySellLabel(int function, boolean isCancel) {
        // Codes 1 and 2 give the buy label and all others the sell label; a cancel wraps it, so
        // function 4 gives "刪單(賣)".
        String buySellLabel = (function == 1 || function == 2) ? "買"
                : "賣";
        if (isCancel) {
            buySellLabel = "刪單(" + buySellLabel + ")";
        }
        return buySellLabel;
    }

    @Override
    protected String buildConfirmMessage(STKItem stkItem, Price price,
                                         int function, int orderCount, boolean isCancel) {
        // The full layout is used only for a new order with a price; every other call, including a
        // cancel without a price, gets the short cancel summary.
        StringBuffer msg = new StringBuffer();
        if (price != null && !isCancel) {
            msg.append("帳號：");
            msg.append(getAccountShowName());
            msg.append("\r\n");

            msg.append("商品：");
            msg.append(currentProductName);
            msg.append("\r\n");

            msg.append("月份：");
            msg.append(transData.contractDate);
            msg.append("\r\n");

            msg.append("買賣：");
            String buySellLabel = getBuySellLabel(function, isCancel);
            msg.append(buySellLabel);
            msg.append("\r\n");

            msg.append("條件：");
            // Uses the same resolution as createOrderParams, so a flag price shows IOC here as
            // well.
            msg.append(getOrderCondition(price).name());
            msg.append("\r\n");

            msg.append("倉別：");
            msg.append(mFOOrderKind.name);
            msg.append("\r\n");

            msg.append("價格：");
            // price.display is shown, while the cancel summary below prints the raw priceValue.
            msg.append(price.display);
            msg.append("\r\n");

            msg.append("數量：");
            msg.append(orderCount);
            msg.append("口");
            msg.append("\r\n");
        } else {
            // 刪單
            String actionLabel = (function == 2) ? "買進" : "賣出";
            // Function 2 maps to the buy side and anything else to sell, which matches isBuy for
            // the two cancel codes.
            String bsFlag = (function == 2) ? "B" : "S";
            int deletableCount = 0;

            msg.append(stkItem.name);
            msg.append("　");
            msg.append(actionLabel);
            msg.append("　");

            if (price != null) {
                msg.append(price.priceValue);
                msg.append("\n");
                // With a price, the entry count comes from that price's delete contracts for the
                // side.
                deletableCount = price.getDeleteContractCounts(bsFlag);
            } else {
                String allDelContracts = orderHelper.getAllDeleteParams(bsFlag);
                // Without a price, each comma-separated delete parameter counts as one entry, for
                // example "a,b,c" gives 3.
                deletableCount = allDelContracts.split(",").length;
            }

            msg.append("有效筆數");
            msg.append(deletableCount);
            msg.append("　");

            msg.append("可刪口數");
            // orderCount here is the cancelable lot count that onOrder computed, not what the user
            // typed.
            msg.append(orderCount);
        }
        return msg.toString();
    }

    @Override
    protected String getMarketPrefix() {
        // The product code serves as the query stockId in createQueryInfo and as productCode in
        // the F3083 and F3184 requests.
        return currentProductCode;
    }

    @Override
    protected String getCurrentStockKey() {
        return defaultIdCode;
    }

    @Override
    public void pushStockData(STKItem stkItem) {
        // The pushed item is not used; the state flags are redrawn from getSTKItem on the UI
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                StockStateViewHelper.updateStockFlagState(rootView.findViewById(R.id.stock_state_layout),
                        getSTKItem());
                // invalidate and requestLayout together make the function area redraw and
                // re-measure after the flags change.
                rootView.findViewById(R.id.speedorder_function).invalidate();
                rootView.findViewById(R.id.speedorder_function).requestLayout();
            }
        });
    }

    @Override
    protected boolean isActiveMessageMatch(ActiveMessage activeMessage) {
        // Only active messages whose detail carries no idCode2 are accepted; any message with a
        // second code is rejected.
        if (!TextUtils.isEmpty(activeMessage.detail.idCode2)) {
            return false;
        }
        return true;
    }

    @Override
    protected void onStockChanged(STKItem stock) {
        // Used only when no product code is known yet; for example, a code "ABC123" gives "AB".
        // The result is copied to the shared helper every time.
        if (TextUtils.isEmpty(currentProductCode)) {
            currentProductCode = stock.code.substring(0, 2); // 得到Product code
        }
        SpeedOrderHelper.tickFuturesOptionMarketType = currentProductCode;
    }

    @Override
    protected String[] parseArgumentCodes(Bundle bundle) {
        // FODATA holds the product code at index 0 and the contract month at index 1.
        foData = bundle.getStringArray("FODATA");
        if (foData != null) {
            currentProductCode = foData[0];
            defaultIdCode = TradeHelper.getFullFuturesIdCode(currentProductCode, foData[1]);
            // The startsWith check keeps an already prefixed code from gaining a second "*".
            if (isFoProduct(currentProductCode, BestFive.MODE_FO_F) && !defaultIdCode.startsWith("*")) {
                defaultIdCode = "*" + defaultIdCode;
            }
            // Seeds the selected contract so the search window and createQueryInfo have a contract
            // before the user picks one.
            FuturesSearchWindow.FutureListItem item = new FuturesSearchWindow.FutureListItem();
            currentSelectedContractData = item;
            item.idCode = defaultIdCode;
            item.productCode = currentProductCode;
            item.date = foData[1];
            // dateCode is derived from the month string, so both forms stay consistent.
            item.dateCode = TradeHelper.transFutureDate2Code(item.date);
        }
        // Returned as is, so a missing FODATA argument yields null.
        return foData;
    }

    @Override
    protected void prepareMarketInitial() {
        // The default order kind is the first code listed in F1OTRADE_SHOW, named from the
        // F1OTRADE map, with index 0; the condition defaults to ROD.
        Map<String, String> items = TPParameters.getInstance().getF1OTRADE();

        String code = TPParameters.getInstance().getF1OTRADE_SHOW()[0];
        String name = items.get(code);
        mFOOrderKind = new FOOrderExecutor.OrderKind(code, name, 0);

        mFOOrderCondition = FOOrderExecutor.Condition.ROD;
    }

    @Override
    protected void bindHotKey1(View view) {
        TextView hotkey1 = ((TextView) view);
        hotkey1.setText(message.getMessageWithDefaultString("SPEEDORDER_FUTURES_HOTKEY1_TITLE", "未平倉查詢"));

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                STKItem stock = getSTKItem();
                if (stock != null) {
                    // A second tap while a query is pending only shows a toast. The flag is
                    // cleared when the handler processes any message or when the query times out.
                    if (isViewActive) {
                        ToastUtility.showMessage(activity, "帳務資料查詢中，請稍等片刻。");
                        return;
                    }
                    isViewActive = true;

                    UserDetailInfo userDetailInfo = unhiddenAccountList.get(selectedAccountIndex);
                    long datatimemargin = NetworkManager.getInstance().getDataTimeMargin();
                    String productCode = getMarketPrefix();
                    String ac = userDetailInfo.getAC();
                    String bid = userDetailInfo.getBID();

                    TradeInfo tradeInfo = new TradeInfo();
                    // Only the contract date is filled in; STPRICE and CAPU are sent empty.
                    tradeInfo.setFODATE(transData.contractDate);
                    tradeInfo.setSTPRICE("");
                    tradeInfo.setCAPU("");

                    // The JSON request is wrapped in a WTMSG envelope carrying the user ID, branch
                    // and account.
                    String json = TPJsonMyDataTelegram.F3083(bid, ac, datatimemargin, productCode, userInfo, tradeInfo);


                    String sendContent = TPTelegram.getWTMSG(userInfo.getID(), bid,
                            ac, "Y", json);
                    // The id returned by send is kept in queryRequestId, and getCallback chooses
                    // the reply receiver.
                    queryRequestId = PublishTelegram.getInstance().send(
                            "p", "TP_SERVER",
                            accInfo.getTPProdID(), sendContent, getCallback());
                } else {
                    // Code 23 carries a message key; the handler shows its text, falling back to
                    // the key itself.
                    handler.sendMessage(handler.obtainMessage(23, "SPEEDORDER_EMPTY_CODE"));
                }
            }
        });

        Drawable drawable1 = getResources().getDrawable(R.drawable.ic_speedorder_unclose_position);
        ((TextView) view).setCompoundDrawablesRelativeWithIntrinsicBounds(drawable1, null, null, null);
    }

    /**
     * Subclasses can route the three account queries to another receiver by overriding this.
     */
    protected ICallback getCallback() {
        return queryCallback;
    }

    @Override
    protected void bindHotKey2(View view) {
        TextView hotkey2 = ((TextView) view);
        hotkey2.setText(message.getMessageWithDefaultString("SPEEDORDER_FUTURES_HOTKEY2_TITLE", "權益數"));

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Unlike the other two hotkeys, this one sets the busy flag before checking the
                // stock, because every path below ends in sendF3087.
                if (isViewActive) {
                    ToastUtility.showMessage(activity, "帳務資料查詢中，請稍等片刻。");
                    return;
                }
                isViewActive = true;

                STKItem stockItem = getSTKItem();
                if (stockItem != null && supportsTradeTime) {

                    ICallback productCallback = new ICallback() {
                        @Override
                        public void callback(TelegramData telegramData) {
                            // A reply that arrives after the view is destroyed is dropped without
                            // sending F3087.
                            if (isViewDestroyed) return;

                            if (telegramData.isSuccess()) {
                                String result = ParserTelegram.ParseFQSSpStkTxInfo(telegramData.content);
                                if (!TextUtils.isEmpty(result)) {
                                    // queryResultFields is shared with createOrderParams, which
                                    // reads field 1 to set fMarket on later orders.
                                    queryResultFields = result.split(",");
                                    if (isTradeTimeQuery()) {
                                        // For example, a result "X,P" gives page "1" and "X,R"
                                        // gives page "0".
                                        String pageCode = queryResultFields[1].equals("P") ? "1" : "0";
                                        sendF3087(pageCode);
                                        return;
                                    }
                                }
                            }
                            // A failed telegram, an empty result, or a result that does not count
                            // as a trade-time query all fall back to page "0".
                            sendF3087("0");
                        }

                        @Override
                        public void callbackTimeout() {
                            // On timeout the user is told the default order type will be used, and
                            // the query still goes out with page "0".
                            ToastUtility.showMessage(activity, "無法查詢商品盤別，預設使用一般單!");
                            sendF3087("0");
                        }
                    };

                    queryTradeTime(getSTKItem(), currentProductCode, "03", productCallback);
                } else {
                    sendF3087("0");
                }
            }
        });

        Drawable drawable1 = getResources().getDrawable(R.drawable.ic_speedorder_equity_numbers);
        ((TextView) view).setCompoundDrawablesRelativeWithIntrinsicBounds(drawable1, null, null, null);
    }

    protected void sendF3087(String pageId) {
        // Uses the account at selectedAccountIndex in unhiddenAccountList, the same selection the
        // other hotkeys use.
        UserDetailInfo userDetailInfo = unhiddenAccountList.get(selectedAccountIndex);
        long datatimemargin = NetworkManager.getInstance().getDataTimeMargin();
        String ac = userDetailInfo.getAC();
        String bid = userDetailInfo.getBID();

        // Two parameters are sent empty; only page, account and time margin vary between calls.
        String json = TPJsonMyDataTelegram.F3087(bid, ac, "", "",
                datatimemargin, pageId, userInfo);
        String sendContent = TPTelegram.getWTMSG(userInfo.getID(), bid, ac,
                "Y", json);

        queryRequestId = PublishTelegram.getInstance().send(
                "p", "TP_SERVER",
                accInfo.getTPProdID(), sendContent, getCallback());
    }

    @Override
    protected void bindHotKey3(View view) {
        TextView hotkey3 = ((TextView) view);
        hotkey3.setText(message.getMessageWithDefaultString("SPEEDORDER_FUTURES_HOTKEY3_TITLE", "沖銷查詢"));

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                STKItem stock = getSTKItem();
                if (stock != null) {
                    if (isViewActive) {
                        ToastUtility.showMessage(activity, "帳務資料查詢中，請稍等片刻。");
                        return;
                    }
                    isViewActive = true;

                    UserDetailInfo userDetailInfo = unhiddenAccountList.get(selectedAccountIndex);
                    long datatimemargin = NetworkManager.getInstance().getDataTimeMargin();

                    String productCode = getMarketPrefix();
                    String ac = userDetailInfo.getAC();
                    String bid = userDetailInfo.getBID();

                    TradeInfo tradeInfo = new TradeInfo();
                    tradeInfo.setFODATE(transData.contractDate);
                    tradeInfo.setSTPRICE("");
                    tradeInfo.setCAPU("");

                    String json = TPJsonMyDataTelegram.F3184(bid, ac, datatimemargin, productCode, userInfo, tradeInfo);
                    String sendContent = TPTelegram.getWTMSG(userInfo.getID(), bid, ac, "Y", json);
                    queryRequestId = PublishTelegram.getInstance().send("p", "TP_SERVER",
                            accInfo.getTPProdID(), sendContent, getCallback());
                } else {
                    // An empty stock selection produces an alert and sends no query.
                    handler.sendMessage(handler.obtainMessage(23, "SPEEDORDER_EMPTY_CODE"));
                }
            }
        });

        Drawable drawable1 = getResources().getDrawable(R.drawable.ic_speedorder_offset);
        ((TextView) view).setCompoundDrawablesRelativeWithIntrinsicBounds(drawable1, null, null, null);
    }

    /**
     * Constructed without a Looper argument, so it is bound to the thread that creates the
     * fragment, and network callbacks reach the views through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The busy flag is cleared before the attachment check, so a reply that arrives after
            // detaching still re-enables the hotkeys.
            isViewActive = false;

            if (!isAdded() || isViewDestroyed) return;
            switch (msg.what) {
                case 1: {
                    // Codes 1 to 3 come from queryCallback and each carries the parsed reply for
                    // one of the three queries.
                    WTmsgParserItem wTmsgParserItem = (WTmsgParserItem) msg.obj;
                    showAccountTooltip(wTmsgParserItem);
                }
                break;
                case 2: {
                    WTmsgParserItem wTmsgParserItem = (WTmsgParserItem) msg.obj;
                    showEquityTooltip(wTmsgParserItem);
                }
                break;
                case 3: {
                    WTmsgParserItem wTmsgParserItem = (WTmsgParserItem) msg.obj;
                    showPositionTooltip(wTmsgParserItem);
                }
                break;
                case 23: {
                    String message = (String) msg.obj;
                    // The local message string shadows the field, hence the qualified
                    // FuturesSpeedOrder.this.message.
                    DialogUtility.showSimpleAlertDialog(activity, FuturesSpeedOrder.this.message.getMessageWithDefaultString(message, message)).show();
                }
                break;
            }
        }
    };

    /**
     * Shared receiver for the three account queries. A successful telegram is parsed with TPParse
     * and routed by funcId to handler codes 1 to 3; a failed result or transport error becomes an
     * error dialog through showErrorMessage.
     */
    protected ICallback queryCallback = new ICallback() {

        @Override
        public void callbackTimeout() {
            // No handler message follows a timeout, so the busy flag is cleared here directly.
            isViewActive = false;
            ToastUtility.showMessage(activity, "查詢帳務功能逾時");
        }

        @Override
        public void callback(TelegramData telegramData) {
            if (isViewDestroyed) return;

            // Runs before parsing so a subclass can filter replies.
            if (shouldIgnoreData(telegramData)) {
                return;
            }

            if (telegramData.isSuccess()) {
                TPTelegramData tpTelegramData = TPParse.parseTelegram(activity, telegramData);
                String funcId = tpTelegramData.funcID;
                WTmsgParserItem wTmsgParserItem = tpTelegramData.wTmsgParserItem;

                // A reply that arrives but fails is shown with its return code in parentheses, for
                // example "(E01)text".
                if (!wTmsgParserItem.isSuccess()) {
                    showErrorMessage("(" + wTmsgParserItem.retCode + ")" + wTmsgParserItem.errMsg);
                } else if (funcId.equals("F3083")) {
                    handler.sendMessage(handler.obtainMessage(1,
                            wTmsgParserItem));
                } else if (funcId.equals("F3087")) {
                    handler.sendMessage(handler.obtainMessage(2,
                            wTmsgParserItem));
                } else if (funcId.equals("F3184")) {
                    handler.sendMessage(handler.obtainMessage(3,
                            wTmsgParserItem));
                }
            } else {
                // Transport failures show both result codes followed by the telegram message.
                showErrorMessage("(" + telegramData.peterCode + ","
                        + telegramData.gatewayCode + ")"
                        + telegramData.message);
            }
        }
    };

    protected boolean shouldIgnoreData(TelegramData data) {
        // Default hook that accepts every reply.
        return false;
    }

    public void showErrorMessage(String msg) {
        // Goes through handler code 23, which also clears the busy flag; the text is first tried
        // as a message key.
        handler.sendMessage(handler.obtainMessage(23, msg));
    }

    @Override
    public SpeedOrderMarket getPageMarketType() {
        return SpeedOrderMarket.TW_FUTURES;
    }

    private static final int HOTKEY_STOCK = 1;

    @Override
    protected WTMSGTimer.ODReportQueryInfo createQueryInfo(STKItem stock) {
        WTMSGTimer.ODReportQueryInfo queryInfo = new WTMSGTimer.ODReportQueryInfo();
        String dateCode = "";
        queryInfo.stockId = getMarketPrefix();
        if (currentSelectedContractData != null) {
            dateCode = currentSelectedContractData.date;
        } else {
            // The after-hours mark is removed first so the futures id length matches the code that
            // remains.
            String code = TradeHelper.takeOffAfterHoursTradeMark(stock.code);
            // The month code is what follows the futures id; for example, "ABCxy" with id "ABC"
            // leaves "xy" to convert into a date.
            dateCode = TradeUtility.getInstance().TransCode2FutureDate(code.substring(TradeHelper.getFutureIdCode(code).length()));
        }
        queryInfo.date = dateCode;
        queryInfo.capu = "";
        queryInfo.stPrice = "";
        queryInfo.fMarket = "0";

        return queryInfo;
    }

    @Override
    protected OrderHandlerParams createOrderParams(UserInfo sender,
                                                   final STKItem stkItem, final Price price, int position, int function,
                                                   boolean isCanceling) {
        // The market comes from the stock's marketType, not from getPageMarketType.
        SpeedOrderMarket orderMarket = SpeedOrderMarket.findType(stkItem.marketType);
        OrderHandlerParams params = new OrderHandlerParams(sender, getCurrentAccountDetail(), stkItem,
                price, orderMarket);
        // params shares this transData object, so the fMarket set just below is seen through
        // params too.
        params.transData = transData;

        // Field 1 "P" from the last trade-time query selects "1"; any other value, or no
        // trade-time support, gives "0".
        if (supportsTradeTime && isTradeTimeQuery()) {
            transData.fMarket = (queryResultFields[1].equals("P") ? "1" : "0");
        } else {
            transData.fMarket = "0";
        }

        boolean isBuy = function == 1 || function == 2;
        params.bsMode = isBuy ? "B" : "S";

        if (isCanceling) {
            // position picks one entry from each comma-list; for example, "n1,n2,n3" with position
            // 1 gives "n2". position must be below the list length.
            params.netnos = orderHelper.getAllDelContracts(params.bsMode, price).split(",")[position];
            if (price != null) {
                // The delete parameter comes from the price row when there is one, otherwise from
                // the whole order report for the side.
                params.deleteParam = price.getDeleteParams(params.bsMode).split(",")[position];
            } else {
                params.deleteParam = orderHelper.getAllDeleteParams(params.bsMode).split(",")[position];
            }
        }

        // Resolved again here so a flag price sends IOC, matching the confirmation text.
        params.foOrderCondition = getOrderCondition(price);
        params.foOrderKind = mFOOrderKind;
        return params;
    }

    @Override
    protected void onPriceListReady(STKItem stock, List<Price> priceList) {
        // transData and trade-time support are refreshed for every new contract before the
        // selectors are reset.
        transData = setFOTransData(stock);
        supportsTradeTime = isFoProduct(currentProductCode, BestFive.MODE_FO_F);

        // isAttached guards the UI update, so the selectors are not touched while detached.
        if (isAttached) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Both selectors go back to their first entry for the new contract.
                    futuresConditionView.changeTradeType(0);
                    futuresConditionView.changeOrderType(0);
                }
            });
        }
    }

    private FOTransData setFOTransData(STKItem stock) {
        String marketType = stock.marketType;

        Properties configProperties = CommonUtility.getConfigProperties(activity);
        // Market "03" reads the "03_Code" list and every other market reads "04_Code".
        String foCode = marketType.equals("03") ? "03_Code" : "04_Code";
        String codesValue = configProperties.getProperty(foCode);
        String[] codes = codesValue.split(",");

        String dataDate = NetworkManager.getInstance().getServerDateTime();
        // The year comes from the first four characters of the server date-time string.
        int year = Integer.parseInt(dataDate.substring(0, 4));

        String code = stock.code;
        // The "*" prefix is removed so FOTransData gets the bare contract code.
        if (code.startsWith("*")) {
            code = code.substring(1);
        }

        FOTransData data = new FOTransData(code, stock.marketType,
                codes, CommonUtility.getMargin(), year);
        data.setFutureDV(stock.futureDV);
        // transformat runs after futureDV is set, so the conversion sees that value.
        data.transformat();
        return data;
    }

    public FuturesSearchWindow.FutureListItem getCurrentSelectedContractData() {
        return currentSelectedContractData;
    }

    /**
     * Subclasses can override this to change how the account tooltips are anchored.
     */
    protected Tooltip showAnchoredTooltip(View contentView,
                                          View anchorView, int width, int height) {
        return showTooltip(activity, contentView, anchorView, width, height);
    }

    @Override
    public void onFinanceListItemSelected(STKItem stkItem, FinanceListHelper.FinanceListItem financeListItem) {
        // Writes the shared helper and the product code in one assignment so they cannot differ.
        currentProductCode = SpeedOrderHelper.tickFuturesOptionMarketType = financeListItem.foProductCode;
        currentProductName = financeListItem.foProductName;
        FuturesSearchWindow.FutureListItem futureListItem = new FuturesSearchWindow.FutureListItem();
        currentSelectedContractData = futureListItem;
        futureListItem.idCode = financeListItem.code;
        futureListItem.productCode = financeListItem.foProductCode;
        futureListItem.productName = financeListItem.foProductName;
        futureListItem.date = financeListItem.contractDate;
        futureListItem.dateCode = financeListItem.contractDateCode;
        super.onFinanceListItemSelected(stkItem, financeListItem);
    }

    @Override
    public void openSearchPanel(String defaultStockId) {
        // The window opens with currentSelectedContractData as its default item.
        FuturesSearchWindow windows = new FuturesSearchWindow(getContext(),
                new FuturesSearchWindow.OnFuturesSearchResult() {
                    @Override
                    public void onItemSelected(int selectedMarketType, String selectedSubMarketType, FuturesSearchWindow.FutureListItem futureListItem, STKItem stkItem) {
                        STKItem currentStock = getSTKItem();

                        // For trade-time products, "*" is prepended before the comparison,
                        // matching codes that parseArgumentCodes also prefixes. Picking the current stock
                        // again just cancels the search without resubscribing.
                        supportsTradeTime = isFoProduct(selectedSubMarketType,
                                BestFive.MODE_FO_F);
                        if (supportsTradeTime) {
                            // This changes the code on the STKItem that the window passed in.
                            stkItem.code = "*" + stkItem.code;
                        }


                        if (currentStock != null
                                && currentStock.code.equals(stkItem.code)) {
                            onSearchCancel();
                            return;
                        }

                        // Push updates for the old contract are deregistered before the new one is
                        // subscribed.
                        if (currentStock != null) {
                            deRegisterPushOrder();
                        }

                        // Contract, product code, name and the shared helper are all updated
                        // before subscribeStock asks for the new quote.
                        currentSelectedContractData = futureListItem;
                        SpeedOrderHelper.tickFuturesOptionMarketType = selectedSubMarketType;

                        currentProductCode = selectedSubMarketType;
                        currentProductName = currentSelectedContractData.productName;
                        subscribeStock(stkItem.code);
                    }

                    @Override
                    public void onCancel() {
                    }
                }
        );
        windows.setDefaultItem(currentSelectedContractData);
        windows.show();
    }

    @Override
    protected void onStockReady(STKItem stkItem) {
        currentProductName = stkItem.name;

        activity.runOnUiThread(new UpdateStockFlagStateRunnable(stkItem, rootView));
    }

    @Override
    protected SpeedOrderInfoView createOrderInfoView() {
        SpeedOrderInfoView infoView = new SpeedOrderBottomInfoView(getContext());
        return infoView;
    }

    @Override
    protected View createConditionView() {
        // The condition view gets orderHelper, and its two listeners below keep mFOOrderKind and
        // mFOOrderCondition in step with the user's choices.
        futuresConditionView = new FuturesConditionView(getContext(), orderHelper);
        futuresConditionView.setOnTradeTypeSelectListener(new FuturesConditionView.OnTradeTypeSelectListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id, FOOrderExecutor.OrderKind orderKind) {
                mFOOrderKind = orderKind;
            }
        });
        futuresConditionView.setOnOrderTypeSelectListener(new FuturesConditionView.OnOrderTypeSelectListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only positions 0 to 2 are handled; any other position leaves the condition
                // unchanged.
                switch (position) {
                    case 0:
                        mFOOrderCondition = FOOrderExecutor.Condition.ROD;
                        break;
                    case 1:
                        mFOOrderCondition = FOOrderExecutor.Condition.IOC;
                        break;
                    case 2:
                        mFOOrderCondition = FOOrderExecutor.Condition.FOK;
                        break;
                }
            }
        });
        return futuresConditionView;
    }

    /**
     * Shows the F3083 reply as up to two rows in a tooltip anchored to hotkey 1. The tooltip is
     * the screen's real width minus 50 pixels wide, with -2 (WRAP_CONTENT) height.
     */
    protected void showAccountTooltip(WTmsgParserItem wTmsgParserItem) {
        if (!isAdded() || isViewDestroyed) return;

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(metrics);
        int width = metrics.widthPixels - 50;
        if (tooltip != null && tooltipDismissable)
            tooltip.dismiss();

        int rowCount = wTmsgParserItem.getCount();
        View contentView = LayoutInflater.from(getContext())
                .inflate(R.layout.speedorder_accounts_fo_function1, null);

        contentView.findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Index 0 in foCommands belongs to this tooltip.
                forwardToAccountDetail(foCommands, 0);
            }
        });

        // The anchor is looked up again from the root view on every call rather than reused.
        hotKey1 = (TextView) rootView.findViewById(R.id.speedorder_main_content_top_hot_key_section)
                .findViewById(R.id.speedorder_top_hotkey1);
        TextView r1c2 = (TextView) contentView.findViewById(R.id.tetxview_r1c2);
        TextView r1c3 = (TextView) contentView.findViewById(R.id.tetxview_r1c3);
        TextView r1c4 = (TextView) contentView.findViewById(R.id.tetxview_r1c4);
        TextView r1c5 = (TextView) contentView.findViewById(R.id.tetxview_r1c5);

        TextView r2c2 = (TextView) contentView.findViewById(R.id.tetxview_r2c2);
        TextView r2c3 = (TextView) contentView.findViewById(R.id.tetxview_r2c3);
        TextView r2c4 = (TextView) contentView.findViewById(R.id.tetxview_r2c4);
        TextView r2c5 = (TextView) contentView.findViewById(R.id.tetxview_r2c5);

        // The last column in both rows starts white; only rows that receive data are recolored
        // from their value.
        r1c5.setTextColor(activity.getResources().getColor(R.color.white));
        r2c5.setTextColor(activity.getResources().getColor(R.color.white));


        if (rowCount > 0) {
            com.drateto.securities.tpparser.speedorder.F3083.F3083Item item =
                    (com.drateto.securities.tpparser.speedorder.F3083.F3083Item) wTmsgParserItem
                            .getRowItem(0);

            r1c2.setText(orderHelper.formatNumber(item.D31));
            r1c3.setText(orderHelper.formatNumber(item.DAT));
            r1c4.setText(orderHelper.formatNumber(item.D35));
            r1c5.setText(orderHelper.formatNumber(item.D42));
            orderHelper.setTextColor(r1c5, item.D42);

            // A second row is filled only when the reply has at least two rows; any rows after
            // that are not shown.
            if (rowCount > 1) {
                item = (com.drateto.securities.tpparser.speedorder.F3083.F3083Item) wTmsgParserItem
                        .getRowItem(1);

                r2c2.setText(orderHelper.formatNumber(item.D31));
                r2c3.setText(orderHelper.formatNumber(item.DAT));
                r2c4.setText(orderHelper.formatNumber(item.D35));
                r2c5.setText(orderHelper.formatNumber(item.D42));
                orderHelper.setTextColor(r2c5, item.D42);
            }
        }
        tooltip = showAnchoredTooltip(contentView, hotKey1, width, -2);
    }

    /**
     * Shows only the first F3087 row, with the currency name, anchored to hotkey 2. It uses the
     * same width rule and dismiss behaviour as the account tooltip.
     */
    protected void showEquityTooltip(WTmsgParserItem wTmsgParserItem) {
        if (!isAdded() || isViewDestroyed) return;

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(metrics);
        int width = metrics.widthPixels - 50;
        if (tooltip != null && tooltipDismissable)
            tooltip.dismiss();

        int rowCount = wTmsgParserItem.getCount();
        View contentView = LayoutInflater.from(getContext())
                .inflate(R.layout.speedorder_accounts_fo_function2, null);

        contentView.findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Index 1 in foCommands belongs to this tooltip.
                forwardToAccountDetail(foCommands, 1);
            }
        });

        hotKey2 = (TextView) rootView.findViewById(R.id.speedorder_main_content_top_hot_key_section)
                .findViewById(R.id.speedorder_top_hotkey2);
        // With no rows, the tooltip appears with its layout's default texts.
        if (rowCount > 0) {
            TextView r1c1_1 = (TextView) contentView.findViewById(R.id.tetxview_r1c1_1);
            TextView r1c1_2 = (TextView) contentView.findViewById(R.id.tetxview_r1c1_2);

            TextView r1c2 = (TextView) contentView.findViewById(R.id.tetxview_r1c2);
            TextView r1c3 = (TextView) contentView.findViewById(R.id.tetxview_r1c3);
            TextView r1c4 = (TextView) contentView.findViewById(R.id.tetxview_r1c4);
            TextView r1c5 = (TextView) contentView.findViewById(R.id.tetxview_r1c5);

            com.drateto.securities.tpparser.speedorder.F3087.F3087Item item =
                    (com.drateto.securities.tpparser.speedorder.F3087.F3087Item)
                            wTmsgParserItem.getRowItem(0);

            r1c1_1.setText(orderHelper.formatString(item.D20));
            r1c1_2.setText(orderHelper.formatString(item.getCurrencyName()));

            r1c2.setText(orderHelper.formatNumber(item.D82));
            r1c3.setText(orderHelper.formatNumber(item.DAU));
            r1c4.setText(orderHelper.formatNumber(item.D84));
            r1c5.setText(orderHelper.formatNumber(item.D77));
        }
        tooltip = showAnchoredTooltip(contentView, hotKey2, width, -2);
    }

    /**
     * Shows totals over all F3184 rows, anchored to hotkey 3. Each column is summed with
     * BigDecimal, so no rounding happens.
     */
    protected void showPositionTooltip(WTmsgParserItem wTmsgParserItem) {
        if (!isAdded() || isViewDestroyed) return;

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(metrics);
        int width = metrics.widthPixels - 50;
        if (tooltip != null && tooltipDismissable)
            tooltip.dismiss();

        int rowCount = wTmsgParserItem.getCount();
        View contentView = LayoutInflater.from(getContext())
                .inflate(R.layout.speedorder_accounts_fo_function3, null);

        contentView.findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 2 in foCommands belongs to this tooltip.
                forwardToAccountDetail(foCommands, 2);
            }
        });

        hotKey3 = (TextView) rootView.findViewById(R.id.speedorder_main_content_top_hot_key_section)
                .findViewById(R.id.speedorder_top_hotkey3);
        TextView r1c1 = (TextView) contentView.findViewById(R.id.tetxview_r1c1);
        TextView r1c2 = (TextView) contentView.findViewById(R.id.tetxview_r1c2);
        TextView r1c3 = (TextView) contentView.findViewById(R.id.tetxview_r1c3);

        if (rowCount > 0) {
            // Each sum starts at zero, so an empty reply leaves the default texts in place.
            BigDecimal sum1 = new BigDecimal("0");
            BigDecimal sum2 = new BigDecimal("0");
            BigDecimal sum3 = new BigDecimal("0");
            for (int count = 0; count < rowCount; count++) {
                com.drateto.securities.tpparser.speedorder.F3184.F3184Item item = (com.drateto.securities.tpparser.speedorder.F3184.F3184Item)
                        wTmsgParserItem.getRowItem(count);
                String d32 = item.D32;
                String d45 = item.D45;
                String dav = item.DAV;
                // Empty fields count as zero; for example, D45 values "100", "" and "-30.5" sum to
                // 69.5.
                d32 = TextUtils.isEmpty(d32) ? "0" : d32;
                d45 = TextUtils.isEmpty(d45) ? "0" : d45;
                dav = TextUtils.isEmpty(dav) ? "0" : dav;

                sum1 = sum1.add(new BigDecimal(d32));
                sum2 = sum2.add(new BigDecimal(d45));
                sum3 = sum3.add(new BigDecimal(dav));
            }

            // The first sum is shown as plain digits; the other two are formatted and colored by
            // their value.
            r1c1.setText(sum1.toPlainString());
            r1c2.setText(orderHelper.formatNumber(sum2.toPlainString()));
            orderHelper.setTextColor(r1c2 , sum2.toPlainString());
            r1c3.setText(orderHelper.formatNumber(sum3.toPlainString()));
            orderHelper.setTextColor(r1c3 , sum3.toPlainString());
        }
        tooltip = showAnchoredTooltip(contentView, hotKey3, width, -2);
    }
}

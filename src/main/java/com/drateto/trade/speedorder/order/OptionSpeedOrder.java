/*
 * Drives a speed-order screen for TW_OPTIONS contracts on top of SpeedOrderFragment. The selected
 * option comes from fragment arguments, the finance list or the option search panel. Each path
 * stores the product code, contract date, contract price, call/put and scheduled expiry, then
 * subscribes to the quote. onPriceListReady then rebuilds transData, which createOrderParams,
 * buildConfirmMessage and onOrder read. Three hotkeys send account queries (F3083, F3087, F3184)
 * whose answers all return through one callback, which posts parsed results to a handler that
 * draws a tooltip under the pressed key. isViewActive limits this to one query at a time: the
 * hotkeys set it, and any handler message or a callback timeout clears it.
 */
package com.drateto.trade.speedorder.order;

import android.content.Context;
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
import com.drateto.securities.model.BaseOptionDataAdapter;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.ActiveMessage;
import com.drateto.securities.object.FOTransData;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.TPJsonMyDataTelegram;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.tpparser.speedorder.ActiveReport;
import com.drateto.securities.tpparser.speedorder.F3083;
import com.drateto.securities.tpparser.speedorder.F3085;
import com.drateto.securities.tpparser.speedorder.F3087;
import com.drateto.securities.tpparser.speedorder.F3184;
import com.drateto.securities.tpparser.speedorder.WTmsgParserItem;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.utility.TradeHelper;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.trade.R;
import com.drateto.trade.account.TPParse;
import com.drateto.trade.classic.DialogHelper;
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
import com.drateto.trade.speedorder.widget.search.OptionSearchWindow;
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

public class OptionSpeedOrder extends SpeedOrderFragment {

    /**
     * Parts of the selected option, set together by parseArgumentCodes, onFinanceListItemSelected
     * and the search panel. createQueryInfo and onQueryReportReceived read them; contractPrice
     * becomes each report's stPrice.
     */
    protected String callPut, contractDate, contractPrice;
    /**
     * Comma-split SPEEDORDER_FO_COMMAND value from onCreate. The "more" links of the three
     * tooltips pass it to forwardToAccountDetail with index 0, 1 or 2. An empty property still
     * yields a one-element array.
     */
    protected String[] foCommands;
    /**
     * The condition the user picked. getOrderCondition replaces it with IOC for M/N flag prices,
     * so order code reads it through that method.
     */
    protected FOOrderExecutor.Condition orderCondition;
    /**
     * Position kind (code, name, position) from the trade-type selector. prepareMarketInitial
     * supplies the default.
     */
    protected FOOrderExecutor.OrderKind orderKind;
    /**
     * Chooses the applyArguments path. When true, the option code is resolved asynchronously from
     * a downloaded option file; otherwise restoreStockCode is tried.
     */
    protected boolean supportWeeklyContract;
    /**
     * Never null: it stays empty until an option with an expiry is chosen. It is passed into the
     * F3083, F3087 and F3184 queries, the query info and transData.
     */
    protected String scheduledExpiryDate = "";
    /**
     * When false, a tooltip already on screen is not dismissed before the next one is created; the
     * tooltip reference is simply overwritten.
     */
    boolean tooltipDismissable;
    /**
     * Rebuilt on each onPriceListReady, so it is null before the first price list arrives. In that
     * state, onOrder's write to it throws, the exception is caught, and the order returns false.
     */
    protected FOTransData transData;
    /**
     * Last chosen option. Its date, price and call/put fill the F3083/F3184 queries, and it
     * preselects the search panel. While it is null those queries send empty strings.
     */
    private OptionSearchWindow.OptionItem previousOptionItem;
    /**
     * Product code of the chosen option. getMarketPrefix returns it, and it is used as idCode for
     * F3083/F3184 and as stockId in the query info.
     */
    private String productCode;
    /**
     * Only openSearchPanel assigns it, so isStock returns false until the panel has been opened
     * once.
     */
    private OptionSearchWindow searchWindow;
    protected com.drateto.securities.object.Message message;
    /**
     * Kept as a field so onPriceListReady can reset its selectors later.
     */
    protected FuturesConditionView futuresConditionView;

    /**
     * Bound to the looper of the thread that constructs the fragment, so network answers are
     * posted here instead of touching views directly. what 1, 2 and 3 carry a parsed
     * WTmsgParserItem for the matching tooltip; 23 carries a String shown in an alert.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Cleared before the lifecycle check, so every posted message releases the hotkey busy
            // flag, even one dropped because the fragment is gone. Error messages arrive through
            // showErrorMessage and release it too.
            isViewActive = false;
            // Once detached or after view destruction, messages are dropped without drawing.
            if (!isAdded() || isViewDestroyed) {
                return;
            }

            // Unknown what codes fall through with no effect.
            switch (msg.what) {
                case 1:
                    WTmsgParserItem item1 = (WTmsgParserItem) msg.obj;
                    showF3083Tooltip(item1);
                    break;
                case 2:
                    WTmsgParserItem item2 = (WTmsgParserItem) msg.obj;
                    showF3087Tooltip(item2);
                    break;
                case 3:
                    WTmsgParserItem item3 = (WTmsgParserItem) msg.obj;
                    showF3184Tooltip(item3);
                    break;
                case 23:
                    String messgae = (String) msg.obj;
                    DialogUtility.showSimpleAlertDialog(activity, messgae).show();
                    break;
            }
        }
    };
    /**
     * TP電文接收事件
     */
    private ICallback callback = new ICallback() {

        // Shared by all hotkey queries through getCallback. Answers are handed to the handler
        // rather than drawn here.
        @Override
        public void callback(TelegramData td) {
            // Answers arriving after the view is destroyed are ignored, and isViewActive is left
            // as it is.
            if (isViewDestroyed) return;

            // Lets a subclass consume a telegram first; here the hook always returns false.
            if (handleCustomTelegram(td)) {
                return;
            }

            if (td.isSuccess()) {
                TPTelegramData tpTelegramData = TPParse.parseTelegram(activity, td);
                String funcID = tpTelegramData.funcID;
                WTmsgParserItem wTmsgParserItem = tpTelegramData.wTmsgParserItem;
                // A transport-level success can still carry a business error. That case is
                // reported with retCode and errMsg, and no tooltip is posted.
                if (!wTmsgParserItem.isSuccess()) {
                    showErrorMessage("(" + wTmsgParserItem.retCode + ")" + wTmsgParserItem.errMsg);
                    return;
                }

                // funcID selects the handler code: F3083 → 1, F3087 → 2, F3184 → 3. Any other
                // funcID posts nothing.
                if (funcID.equals("F3083"))
                    handler.sendMessage(handler.obtainMessage(1, wTmsgParserItem));
                else if (funcID.equals("F3087"))
                    handler.sendMessage(handler.obtainMessage(2, wTmsgParserItem));
                else if (funcID.equals("F3184"))
                    handler.sendMessage(handler.obtainMessage(3, wTmsgParserItem));

            } else {
                // Transport failure: both codes appear in parentheses before the message text.
                // Going through the handler also clears isViewActive.
                showErrorMessage("(" + td.peterCode + "," + td.gatewayCode + ")"
                        + td.message);
            }
        }

        @Override
        public void callbackTimeout() {
            // The timeout path does not go through the handler, so the busy flag is cleared
            // directly here.
            isViewActive = false;
            ToastUtility.showMessage(activity, "查詢帳務功能逾時");
        }
    };
    /**
     * Example: with ROD selected and priceValue "M", the order is sent as IOC; with an ordinary
     * numeric price, ROD stays.
     */
    private FOOrderExecutor.Condition getOrderCondition(Price priceObj){
        FOOrderExecutor.Condition usedOrderCondition = orderCondition;
        if(isFlagPrice(priceObj)){
            usedOrderCondition = FOOrderExecutor.Condition.IOC;
        }
        return usedOrderCondition;
    }
    /**
     * A null Price counts as an ordinary price. When the Price is non-null, its priceValue must be
     * non-null too.
     */
    private boolean isFlagPrice(Price priceObj){
        return priceObj!=null && (priceObj.priceValue.equals("M") || priceObj.priceValue.equals("N"));
    }
    /**
     * Tests whether the current item belongs to the search window's 股票 group. It is true when the
     * bare code starts with one of the group ids, or when its derived option id code equals one.
     * Any exception, including a null searchWindow, yields false.
     */
    private boolean isStock() {
        STKItem stkItem = this.stkItem;
        if (stkItem == null || TextUtils.isEmpty(stkItem.code)) {
            return false;
        }

        try {
            List<String> ids = searchWindow.getIdsFromGroup("股票");

            // The after-hours mark is removed first so the prefix comparison sees the bare code;
            // an empty result means no match.
            String stockCode = TradeHelper.takeOffAfterHoursTradeMark(stkItem.code);
            if (TextUtils.isEmpty(stockCode)) {
                return false;
            }

            String optionCode = TradeHelper.getOptionIdCode(stockCode);
            for (String id : ids) {
                if (stockCode.startsWith(id) || id.equals(optionCode)) {
                    return true;
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return false;
    }

    /**
     * Builds transaction data for the given item. It also copies the expiry, stockCode and the
     * isStock result as they stand at the moment onPriceListReady calls it.
     */
    private FOTransData setFOTransData(STKItem stkItem) {
        String productCode = stkItem.marketType;
        // marketType "03" reads the 03_Code property; any other value reads 04_Code. The value is
        // split on commas into the product list handed to FOTransData.
        String marketCode = CommonUtility.getConfigProperties(activity).getProperty(productCode.equals("03") ? "03_Code" : "04_Code");
        String[] foList = marketCode.split(",");
        // txSubKind is the first four characters of the server date-time parsed as an int, so that
        // string must start with four digits or parseInt throws.
        int txSubKind = Integer.parseInt(NetworkManager.getInstance().getServerDateTime().substring(0, 4));

        String idCode = stkItem.code;
        // The trade-time "*" prefix is stripped from the code given to FOTransData, while optId
        // below takes stockCode as stored, prefix included.
        if (idCode.startsWith("*")) {
            idCode = idCode.substring(1);
        }

        FOTransData data = new FOTransData(idCode, stkItem.marketType, foList,
                CommonUtility.getMargin(), txSubKind);
        data.setFutureDV(stkItem.futureDV);
        data.transformat();

        // Set after transformat, so transformat works without these three values.
        data.optionScheduledExpDate = scheduledExpiryDate;
        data.optId = stockCode;
        data.isStockProduct = isStock();

        return data;
    }

    /**
     * Creates the condition view and wires its two selectors; each selection overwrites orderKind
     * or orderCondition immediately.
     */
    @Override
    protected View createConditionView() {
        futuresConditionView = new FuturesConditionView(getContext(), orderHelper);
        futuresConditionView.setOnTradeTypeSelectListener(new FuturesConditionView.OnTradeTypeSelectListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id, FOOrderExecutor.OrderKind orderKind) {
                OptionSpeedOrder.this.orderKind = orderKind;
            }
        });
        futuresConditionView.setOnOrderTypeSelectListener(new FuturesConditionView.OnOrderTypeSelectListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                // Positions 0, 1 and 2 map to ROD, IOC and FOK; any other position leaves the
                // previous condition unchanged.
                switch (pos) {
                    case 0:
                        orderCondition = FOOrderExecutor.Condition.ROD;
                        break;
                    case 1:
                        orderCondition = FOOrderExecutor.Condition.IOC;
                        break;
                    case 2:
                        orderCondition = FOOrderExecutor.Condition.FOK;
                        break;
                }
            }
        });

        return futuresConditionView;
    }

    /**
     * Builds the order-report query for the current option. stockId is the product code rather
     * than the item code. optionId comes from the fragment's own stkItem (empty when it is null),
     * not from the parameter.
     */
    @Override
    protected WTMSGTimer.ODReportQueryInfo createQueryInfo(STKItem stkItem) {
        WTMSGTimer.ODReportQueryInfo info = new WTMSGTimer.ODReportQueryInfo();
        info.stockId = getMarketPrefix();
        info.date = contractDate;
        info.capu = callPut;
        // For TW options, trailing zeros are trimmed from the price; other items send
        // contractPrice unchanged.
        info.stPrice = STKItem.isTWOption(stkItem) ? TradeHelper.trimTailZero(contractPrice) : contractPrice;
        info.fMarket = "0";
        info.optionId = this.stkItem != null ? this.stkItem.code : "";
        info.optScheduledExpDate = scheduledExpiryDate;
        return info;
    }

    @Override
    protected SpeedOrderInfoView createOrderInfoView() {
        return new SpeedOrderBottomInfoView(getContext());
    }

    /**
     * Builds parameters for a new order or a deletion. It writes fMarket onto the shared
     * transData, so the value seen later is the one the most recent call set.
     */
    @Override
    protected OrderHandlerParams createOrderParams(UserInfo userInfo, STKItem stkItem,
                                                   Price priceObj, int bodyIndex, int bsMode, boolean isDeleteOrder) {
        SpeedOrderMarket orderMarket = SpeedOrderMarket.findType(stkItem.marketType);

        OrderHandlerParams params = new OrderHandlerParams(userInfo,
                getCurrentAccountDetail(), stkItem, priceObj, orderMarket);
        params.transData = transData;
        // buySell 1 and 2 are buy-side, where 2 is the buy deletion from onOrder; any other value
        // is sell-side.
        params.bsMode = (bsMode == 1 || bsMode == 2) ? "B" : "S";

        // queryResultFields holds the last trade-time lookup made by the equity hotkey; field 1
        // equal to "P" selects fMarket "1". Without trade-time support, or when isTradeTimeQuery
        // is false, fMarket is "0".
        if (supportsTradeTime && isTradeTimeQuery()) {
            String fMarket = queryResultFields[1].equals("P") ? "1" : "0";
            transData.fMarket = fMarket;
        } else {
            transData.fMarket = "0";
        }

        if (isDeleteOrder) { // 從瀏覽刪單
            // Deletion lists are comma-separated, and bodyIndex picks one entry. For example,
            // "A1,A2,A3" with bodyIndex 1 gives "A2"; an index past the end throws.
            params.netnos = orderHelper.getAllDelContracts(
                    params.bsMode, priceObj).split(",")[bodyIndex];
            // Without a price row, the delete parameter comes from all deletable orders on that
            // side; otherwise it comes from the row's own list.
            if (priceObj == null) {
                params.deleteParam = orderHelper.getAllDeleteParams(
                        params.bsMode).split(",")[bodyIndex];
            } else {
                params.deleteParam = priceObj
                        .getDeleteParams(params.bsMode)
                        .split(",")[bodyIndex];
            }
        }

        // Deletions also go through the M/N flag-price override.
        params.foOrderCondition = getOrderCondition(priceObj);
        params.foOrderKind = orderKind;

        return params;
    }

    @Override
    protected String getCurrentStockKey() {
        return stockCode;
    }

    /**
     * Produces the text shown before submitting. A null price or a deletion gives the short
     * deletion summary; everything else gives the full confirmation form.
     */
    @Override
    protected String buildConfirmMessage(STKItem stkItem, Price priceObj,
                                         int buySell, int volume, boolean isDeleteOrder) {
        StringBuffer stringBuffer = new StringBuffer();
        if (priceObj == null || isDeleteOrder) {
            // In this branch only buySell 2 reads as buy; every other value reads as sell, and the
            // matching B/S code feeds the counts below.
            String txdirName = buySell == 2 ? "買進" : "賣出";
            String bsMode = (buySell == 2) ? "B" : "S";

            stringBuffer.append(stkItem.name);
            stringBuffer.append("　").append(
                    txdirName);
            stringBuffer.append("　");

            // Counts the live orders to be deleted: the row's contract count for that side, or the
            // number of comma-separated entries in all delete params. For example, "x,y,z" gives
            // 3, and an empty string still splits into one entry.
            int validCount = 0;
            if (priceObj != null) {
                stringBuffer.append(priceObj.priceValue);
                stringBuffer.append("\n");

                validCount = priceObj.getDeleteContractCounts(bsMode);
            } else {
                validCount = orderHelper.getAllDeleteParams(bsMode)
                        .split(",").length;
            }

            // volume here is the cancellable quantity that onOrder computed for deletions.
            stringBuffer.append("有效筆數").append(validCount).append("　")
                    .append("可刪口數").append(volume);
        } else {
            // 確認單
            stringBuffer.append("確認下列下單資料：");
            stringBuffer.append("\r\n");
            stringBuffer.append("帳號：");
            stringBuffer.append(getAccountShowName());
            stringBuffer.append("\r\n");
            stringBuffer.append("商品：");
            stringBuffer.append(stkItem.name);
            stringBuffer.append("\r\n");
            stringBuffer.append("月份：");
            // The month comes from transData, so onPriceListReady must already have run.
            stringBuffer.append(transData.contractDate);
            stringBuffer.append("\r\n");
            stringBuffer.append("買賣：");
            stringBuffer.append(getBuySellLabel(buySell, isDeleteOrder));
            stringBuffer.append("\r\n");
            stringBuffer.append("條件：");
            // Uses getOrderCondition so the dialog shows IOC for M or N prices, matching what
            // createOrderParams sends.
            stringBuffer.append(getOrderCondition(priceObj).name());
            stringBuffer.append("\r\n");
            stringBuffer.append("倉別：");
            stringBuffer.append(orderKind.name);
            stringBuffer.append("\r\n");
            stringBuffer.append("價格：");
            // priceObj is non-null here because the first branch takes every null price.
            stringBuffer.append(priceObj.display);
            stringBuffer.append("\r\n");
            stringBuffer.append("數量：");
            stringBuffer.append(volume)
                    .append("口");
            stringBuffer.append("\r\n");
        }

        return stringBuffer.toString();
    }

    /**
     * The product code, not the full option code, serves as the market prefix for account queries
     * and query info.
     */
    @Override
    protected String getMarketPrefix() {
        return productCode;
    }

    /**
     * Accepts an active message only when detail.idCode2 is empty; any message with a non-empty
     * idCode2 is not matched.
     */
    @Override
    protected boolean isActiveMessageMatch(ActiveMessage message) {
        if (!TextUtils.isEmpty(message.detail.idCode2)) {
            return false;
        }

        return true;
    }

    /**
     * Sets defaults. onCreate calls this before reading saved state, so restored values override
     * these.
     */
    @Override
    protected void prepareMarketInitial() {
        Map<String, String> orders = TPParameters.getInstance().getO1OTRADE();
        // The first entry of O1OTRADE_SHOW is the default kind code; its name is looked up in the
        // O1OTRADE map (null if absent), and its position is 0.
        String defaultCode = TPParameters.getInstance().getO1OTRADE_SHOW()[0];
        String defaultName = orders.get(defaultCode);
        orderKind = new FOOrderExecutor.OrderKind(defaultCode, defaultName, 0);

        orderCondition = FOOrderExecutor.Condition.ROD;
    }

    /**
     * Hotkey 1 sends F3083 for the selected account and shows the answer in a tooltip anchored to
     * this key.
     */
    @Override
    protected void bindHotKey1(View view) {
        ((TextView) view).setText(message.getMessageWithDefaultString("SPEEDORDER_OPTION_HOTKEY1_TITLE", "未平倉查詢"));
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getSTKItem() != null) {
                    // One query at a time: the flag stays set until the handler receives any
                    // message or the callback times out.
                    if (isViewActive) {
                        ToastUtility.showMessage(activity, "帳務資料查詢中，請稍等片刻。");
                        return;
                    }

                    // Set before sending, so a second tap during the round trip only shows the
                    // wait toast.
                    isViewActive = true;

                    UserDetailInfo unhiddenAcc = unhiddenAccountList.get(selectedAccountIndex);
                    long timeMargin = NetworkManager.getInstance()
                            .getDataTimeMargin();
                    String idCode = getMarketPrefix();
                    TradeInfo tradeInfo = new TradeInfo();
                    // previousOptionItem supplies date, price and call/put; each is empty when no
                    // option has been chosen yet.
                    tradeInfo.setFODATE(previousOptionItem == null ? "" : previousOptionItem.contractDate);
                    tradeInfo.setSTPRICE(previousOptionItem == null ? "" : previousOptionItem.contractPrice);
                    tradeInfo.setCAPU(previousOptionItem == null ? "" : previousOptionItem.callPut.getValue());
                    tradeInfo.optId1 = stkItem.code;
                    tradeInfo.dueDate1 = scheduledExpiryDate;
                    // idCode is the product code, while the option code and expiry travel on
                    // tradeInfo. getWTMSG then wraps the body with the user id, branch and
                    // account.
                    String telegram = TPJsonMyDataTelegram.F3083(
                            unhiddenAcc.getBID(),
                            unhiddenAcc.getAC(), timeMargin,
                            idCode, userInfo, tradeInfo);
                    telegram = TPTelegram.getWTMSG(userInfo.getID(), unhiddenAcc
                            .getBID(), unhiddenAcc.getAC(), "Y", telegram);

                    // Replaces the stored request id. The answer comes back in callback and is
                    // routed by funcID "F3083".
                    queryRequestId = PublishTelegram.getInstance().send("p",
                            "TP_SERVER", accInfo.getTPProdID(), telegram,
                            getCallback());
                } else {
                    // With no item selected an alert is posted instead, and the handler also
                    // clears isViewActive.
                    handler.sendMessage(handler.obtainMessage(23, message.getMessage("SPEEDORDER_EMPTY_CODE")));
                }
            }
        });

        Drawable hotkeyIcon = getResources().getDrawable(R.drawable.ic_speedorder_unclose_position);

        ((TextView) view).setCompoundDrawablesRelativeWithIntrinsicBounds(hotkeyIcon, null, null, null);
    }

    /**
     * Hotkey 2 sends F3087, first looking up the trading session when trade time is supported.
     */
    @Override
    protected void bindHotKey2(View view) {
        ((TextView) view).setText(message.getMessageWithDefaultString("SPEEDORDER_OPTION_HOTKEY2_TITLE", "權益數"));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the other hotkeys, the busy check comes first. Even with no item
                // selected, the flag is set and F3087 is sent with fMarket "0".
                if (isViewActive) {
                    ToastUtility.showMessage(activity, "帳務資料查詢中，請稍等片刻。");
                    return;
                }

                isViewActive = true;

                if (getSTKItem() == null) {
                    sendF3087Query("0");
                    return;
                }

                // Without trade-time support the session lookup is skipped and "0" is used.
                if (!supportsTradeTime) {
                    sendF3087Query("0");
                    return;
                }

                // The answer is parsed into queryResultFields, which createOrderParams later reads
                // too; field 1 "P" selects fMarket "1". Timeout, failure, empty content or a
                // non-trade-time result all fall back to "0".
                queryTradeTime(getSTKItem(), productCode, "04", new ICallback() {

                    @Override
                    public void callbackTimeout() {
                        ToastUtility.showMessage(activity, "無法查詢商品盤別，預設使用一般單!");
                        sendF3087Query("0");
                    }

                    @Override
                    public void callback(TelegramData td) {
                        // If the view is gone, no F3087 is sent.
                        if (isViewDestroyed) return;
                        if (td.isSuccess()) {
                            String content = ParserTelegram.ParseFQSSpStkTxInfo(td.content);
                            if (!TextUtils.isEmpty(content)) {
                                queryResultFields = content.split(",");

                                if (isTradeTimeQuery()) {
                                    String fMarket = queryResultFields[1].equals("P") ? "1" : "0";
                                    sendF3087Query(fMarket);
                                    return;
                                }
                            }
                        }

                        sendF3087Query("0");
                    }
                });
            }
        });

        Drawable hotkeyIcon = getResources().getDrawable(R.drawable.ic_speedorder_equity_numbers);

        ((TextView) view).setCompoundDrawablesRelativeWithIntrinsicBounds(hotkeyIcon, null, null, null);
    }

    /**
     * Overridable so a subclass can route hotkey answers to another callback.
     */
    protected ICallback getCallback() {
        return callback;
    }

    /**
     * Hotkey 3 repeats hotkey 1's steps with F3184; its answer is routed by funcID "F3184" to the
     * summed tooltip.
     */
    @Override
    protected void bindHotKey3(View view) {
        ((TextView) view).setText(message.getMessageWithDefaultString("SPEEDORDER_OPTION_HOTKEY3_TITLE", "沖銷查詢"));
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getSTKItem() != null) {
                    if (isViewActive) {
                        ToastUtility.showMessage(activity, "帳務資料查詢中，請稍等片刻。");
                        return;
                    }

                    isViewActive = true;

                    UserDetailInfo unhiddenAcc = unhiddenAccountList.get(selectedAccountIndex);
                    long timeMargin = NetworkManager.getInstance()
                            .getDataTimeMargin();
                    String idCode = getMarketPrefix();
                    TradeInfo tradeInfo = new TradeInfo();
                    tradeInfo.setFODATE(previousOptionItem == null ? "" : previousOptionItem.contractDate);
                    tradeInfo.setSTPRICE(previousOptionItem == null ? "" : previousOptionItem.contractPrice);
                    tradeInfo.setCAPU(previousOptionItem == null ? "" : previousOptionItem.callPut.getValue());
                    tradeInfo.optId1 = stkItem.code;
                    tradeInfo.dueDate1 = scheduledExpiryDate;
                    String telegram = TPJsonMyDataTelegram.F3184(
                            unhiddenAcc.getBID(),
                            unhiddenAcc.getAC(), timeMargin,
                            idCode, userInfo, tradeInfo);
                    telegram = TPTelegram.getWTMSG(userInfo.getID(), unhiddenAcc
                            .getBID(), unhiddenAcc.getAC(), "Y", telegram);

                    queryRequestId = PublishTelegram.getInstance().send("p",
                            "TP_SERVER", accInfo.getTPProdID(), telegram,
                            getCallback());
                } else {
                    handler.sendMessage(handler.obtainMessage(23, message.getMessage("SPEEDORDER_EMPTY_CODE")));
                }
            }
        });

        Drawable hotkeyIcon = getResources().getDrawable(R.drawable.ic_speedorder_offset);

        ((TextView) view).setCompoundDrawablesRelativeWithIntrinsicBounds(hotkeyIcon, null, null, null);
    }

    /**
     * Codes 1 and 2 give the buy label and all others sell; a deletion wraps it, so code 4 gives
     * 刪單(賣).
     */
    protected String getBuySellLabel(int buySell, boolean isDeleteOrder) {
        String label = "賣";
        if (buySell == 1 || buySell == 2) {
            label = "買";
        }
        return isDeleteOrder ? "刪單(" + label + ")" : label;
    }

    /**
     * The default keeps every telegram on the standard path.
     */
    protected boolean handleCustomTelegram(TelegramData td) {
        return false;
    }

    /**
     * Unlike F3083/F3184, this sends the item's own code (empty when none) and the expiry, with
     * the fMarket decided by hotkey 2.
     */
    protected void sendF3087Query(String fMarket){
        UserDetailInfo unhiddenAcc = unhiddenAccountList.get(selectedAccountIndex);
        long timeMargin = NetworkManager.getInstance()
                .getDataTimeMargin();
        String idCode = stkItem != null ? stkItem.code : "";
        String telegram = TPJsonMyDataTelegram.F3087(
                unhiddenAcc.getBID(),
                unhiddenAcc.getAC(), idCode, scheduledExpiryDate, timeMargin,
                fMarket, userInfo);
        telegram = TPTelegram.getWTMSG(userInfo.getID(), unhiddenAcc
                .getBID(), unhiddenAcc.getAC(), "Y", telegram);

        queryRequestId = PublishTelegram.getInstance().send("p",
                "TP_SERVER", accInfo.getTPProdID(), telegram,
                getCallback());
    }

    /**
     * Draws the F3083 answer. Width is the real screen width minus 50 pixels, and height wraps the
     * content.
     */
    protected void showF3083Tooltip(WTmsgParserItem item) {

        if (isAdded() && !isViewDestroyed) {
        } else {
            return;
        }

        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(outMetrics);

        int widthPx = outMetrics.widthPixels - 50;
        int height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The new tooltip replaces this reference whether or not the old one was dismissed.
        if (tooltip != null) {
            if (tooltipDismissable) {
                tooltip.dismiss();
            }
        }

        // 設定Layout
        View content = LayoutInflater.from(getContext()).inflate(
                R.layout.speedorder_accounts_fo_function1,
                null, false);
        // The "more" link opens account detail with foCommands entry 0.
        content.findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                forwardToAccountDetail(foCommands, 0);
            }
        });

        TextView attachedView = (TextView) rootView.findViewById(R.id.speedorder_main_content_top_hot_key_section).findViewById(
                R.id.speedorder_top_hotkey1);

        TextView c1r2 = (TextView) content.findViewById(R.id.tetxview_r1c2);
        TextView c1r3 = (TextView) content.findViewById(R.id.tetxview_r1c3);
        TextView c1r4 = (TextView) content.findViewById(R.id.tetxview_r1c4);
        TextView c1r5 = (TextView) content.findViewById(R.id.tetxview_r1c5);

        TextView c2r2 = (TextView) content.findViewById(R.id.tetxview_r2c2);
        TextView c2r3 = (TextView) content.findViewById(R.id.tetxview_r2c3);
        TextView c2r4 = (TextView) content.findViewById(R.id.tetxview_r2c4);
        TextView c2r5 = (TextView) content.findViewById(R.id.tetxview_r2c5);

        // The last columns start white; setTextColor below recolours them from their D42 values.
        c1r5.setTextColor(activity.getResources().getColor(R.color.white));
        c2r5.setTextColor(activity.getResources().getColor(R.color.white));

        // 回傳資料時固定填入前兩列
        if (item.getCount() > 0) {
            // Only the first two rows are shown and any further rows are ignored. With no rows,
            // the empty table is still shown.
            F3083.F3083Item df1 = (F3083.F3083Item) item.getRowItem(0);

            c1r2.setText(orderHelper.formatNumber(df1.D31));
            c1r3.setText(orderHelper.formatNumber(df1.DAT));
            c1r4.setText(orderHelper.formatNumber(df1.D35));
            c1r5.setText(orderHelper.formatNumber(df1.D42));
            orderHelper.setTextColor(c1r5, df1.D42);

            if (item.getCount() > 1) {
                F3083.F3083Item df2 = (F3083.F3083Item) item.getRowItem(1);

                c2r2.setText(orderHelper.formatNumber(df2.D31));
                c2r3.setText(orderHelper.formatNumber(df2.DAT));
                c2r4.setText(orderHelper.formatNumber(df2.D35));
                c2r5.setText(orderHelper.formatNumber(df2.D42));
                orderHelper.setTextColor(c2r5, df2.D42);
            }
        }

        tooltip = showAnchoredTooltip(content, attachedView, widthPx, height);
    }

    /**
     * Draws the F3087 answer anchored to hotkey 2; its "more" link uses foCommands entry 1.
     */
    protected void showF3087Tooltip(WTmsgParserItem item) {
        if(isAdded() && !isViewDestroyed){}
        else {
            return;
        }

        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(outMetrics);

        int widthPx = outMetrics.widthPixels - 50;
        int height = WindowManager.LayoutParams.WRAP_CONTENT;

        if (tooltip != null) {
            if (tooltipDismissable) {
                tooltip.dismiss();
            }
        }

        // 設定Layout
        View content = LayoutInflater.from(getContext()).inflate(
                R.layout.speedorder_accounts_fo_function2,
                null, false);
        content.findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                forwardToAccountDetail(foCommands, 1);
            }
        });

        TextView attachedView = (TextView) rootView.findViewById(R.id.speedorder_main_content_top_hot_key_section).findViewById(
                R.id.speedorder_top_hotkey2);

        // Only row 0 is written, and later rows pass through the loop without effect. With zero
        // rows, the layout shows as inflated.
        for(int i=0;i<item.getCount();i++) {
            if(i == 0){
                TextView c1r1_1 = (TextView) content.findViewById(R.id.tetxview_r1c1_1);
                TextView c1r1_2 = (TextView) content.findViewById(R.id.tetxview_r1c1_2);
                TextView c1r2 = (TextView) content.findViewById(R.id.tetxview_r1c2);
                TextView c1r3 = (TextView) content.findViewById(R.id.tetxview_r1c3);
                TextView c1r4 = (TextView) content.findViewById(R.id.tetxview_r1c4);
                TextView c1r5 = (TextView) content.findViewById(
                        R.id.tetxview_r1c5);

                F3087.F3087Item df = (F3087.F3087Item) item.getRowItem(i);

                // D20 and the currency name are formatted as strings, the other four values as
                // numbers.
                c1r1_1.setText(orderHelper.formatString(df.D20));
                // 幣別名稱
                c1r1_2.setText(orderHelper.formatString(df.getCurrencyName()));
                c1r2.setText(orderHelper.formatNumber(df.D82));
                c1r3.setText(orderHelper.formatNumber(df.DAU));
                c1r4.setText(orderHelper.formatNumber(df.D84));
                c1r5.setText(orderHelper.formatNumber(df.D77));
            }
        }

        tooltip = showAnchoredTooltip(content, attachedView, widthPx, height);
    }

    /**
     * Draws the F3184 answer anchored to hotkey 3 as a single row summed over all returned rows;
     * "more" uses foCommands entry 2.
     */
    protected void showF3184Tooltip(WTmsgParserItem item) {
        if(isAdded() && !isViewDestroyed){}
        else {
            return;
        }
        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(outMetrics);

        int widthPx = outMetrics.widthPixels - 50;
        int height = WindowManager.LayoutParams.WRAP_CONTENT;

        if (tooltip != null) {
            if (tooltipDismissable) {
                tooltip.dismiss();
            }
        }

        // 設定Layout
        View content = LayoutInflater.from(getContext()).inflate(
                R.layout.speedorder_accounts_fo_function3,
                null, false);
        content.findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                forwardToAccountDetail(foCommands, 2);
            }
        });

        TextView attachedView = (TextView) rootView.findViewById(R.id.speedorder_main_content_top_hot_key_section).findViewById(
                R.id.speedorder_top_hotkey3);

        TextView c1r1 = (TextView) content.findViewById(R.id.tetxview_r1c1);
        TextView c1r2 = (TextView) content.findViewById(R.id.tetxview_r1c2);
        TextView c1r3 = (TextView) content.findViewById(R.id.tetxview_r1c3);

        int totalCount = item.getCount();
        if(totalCount > 0){
            // Sums use BigDecimal so decimal values add exactly, and empty fields count as 0. For
            // example, D45 values "100" and "-30.5" give 69.5. A non-numeric field makes the
            // BigDecimal constructor throw NumberFormatException.
            BigDecimal t1Totalnum = new BigDecimal("0");
            BigDecimal t2ProfitNum = new BigDecimal("0");
            BigDecimal t3UnctTotalNum = new BigDecimal("0");

            for(int i=0;i<totalCount;i++){

                F3184.F3184Item df = (F3184.F3184Item) item.getRowItem(i);

                String t1Total = TextUtils.isEmpty(df.D32)?"0":df.D32;
                String t2Profit = TextUtils.isEmpty(df.D45)?"0":df.D45;
                String t3UnctTotal = TextUtils.isEmpty(df.DAV)?"0":df.DAV;

                t1Totalnum = t1Totalnum.add(new BigDecimal(t1Total));
                t2ProfitNum = t2ProfitNum.add(new BigDecimal(t2Profit));
                t3UnctTotalNum = t3UnctTotalNum.add(new BigDecimal(t3UnctTotal));
            }

            // The D32 total is shown as a plain string. The other two totals go through
            // formatNumber and are coloured by setTextColor from their values.
            c1r1.setText(t1Totalnum.toPlainString());
            c1r2.setText(orderHelper.formatNumber(t2ProfitNum.toPlainString()));
            orderHelper.setTextColor(c1r2, t2ProfitNum.toPlainString());
            c1r3.setText(orderHelper.formatNumber(t3UnctTotalNum.toPlainString()));
            orderHelper.setTextColor(c1r3, t3UnctTotalNum.toPlainString());
        }

        tooltip = showAnchoredTooltip(content, attachedView, widthPx, height);
    }

    /**
     * Reads the FODATA string array: index 0 is the product code, 1 the contract date, 2 the
     * contract price (held in the local contractMonth) and 3 call/put. When FODATA is absent, it
     * returns null and changes nothing else.
     */
    @Override
    protected String[] parseArgumentCodes(Bundle arguments) {
        // Cleared first so that a missing FODATA leaves no stale codes from an earlier call.
        argumentCodes = null;
        argumentCodes = arguments.getStringArray("FODATA");
        if (argumentCodes != null) {
            productCode = argumentCodes[0];

            String contractMonth = argumentCodes[2];
            String contractDate = argumentCodes[1];
            String cp = argumentCodes[3];

            // The full option code is built from all four parts.
            stockCode = TradeHelper.getFullOptionIdCode(productCode, contractMonth, contractDate, cp);
            // Trade-time support is checked on the product code first. If that fails and the third
            // character of the full code is not "O", its first three characters are tried, so the
            // code needs at least three characters.
            supportsTradeTime = isFoProduct(productCode, BestFive.MODE_FO_O);
            if (!supportsTradeTime) {
                if (!stockCode.substring(2, 3).equals("O")) {
                    supportsTradeTime = isFoProduct(stockCode.substring(0, 3), BestFive.MODE_FO_O);
                }
            }

            // Trade-time codes carry a leading "*", and this check keeps it from being added
            // twice.
            if (supportsTradeTime) {
                if (!stockCode.startsWith("*")) {
                    stockCode = "*" + stockCode;
                }
            }

            previousOptionItem = new OptionSearchWindow.OptionItem();
            previousOptionItem.productCode = productCode;
            previousOptionItem.contractPrice = contractMonth;
            previousOptionItem.contractDate = contractDate;
            // Any call/put value other than C, ignoring case, becomes Put.
            previousOptionItem.callPut = cp.equalsIgnoreCase("C") ? OptionSearchWindow.CallPut.Call : OptionSearchWindow.CallPut.Put;
            previousOptionItem.idCode = stockCode;

            callPut = cp;
            this.contractDate = contractDate;
            this.contractPrice = contractMonth;
        }

        return argumentCodes;
    }

    /**
     * Overridable hook through which all three tooltips are shown.
     */
    protected Tooltip showAnchoredTooltip(View content, View attachedView, int width, int height) {
        return showTooltip(activity, content, attachedView, width, height);
    }

    /**
     * Adapts order-report data to this option: idCode loses the "*" prefix, and each active report
     * takes the current contractPrice. The item must be an F3085, or the cast throws.
     */
    @Override
    protected void onQueryReportReceived(WTmsgParserItem wTmsgParserItem) {
        wTmsgParserItem.idCode = stockCode.startsWith("*") ? stockCode.substring(1) : stockCode;

        F3085 item = (F3085) wTmsgParserItem;
        java.util.List<ActiveReport> data = item.getActiveReportList();

        if (data != null && data.size() > 0) {
            for (ActiveReport activeReport : data) {
                activeReport.stPrice = contractPrice;
            }
        }
    }

    /**
     * Each new price list rebuilds transData and recomputes trade-time support. It uses
     * transData's product code and the item code with the same fallback as parseArgumentCodes.
     */
    @Override
    protected void onPriceListReady(STKItem stkItem, List<Price> currentPrice) {
        transData = setFOTransData(stkItem);
        String productCode = transData.productCode;
        supportsTradeTime = isFoProduct(productCode, BestFive.MODE_FO_O);
        String idCode = stkItem.code;
        if (!supportsTradeTime) {
            if (!idCode.substring(2, 3).equals("O")) {
                supportsTradeTime = isFoProduct(idCode.substring(0, 3), BestFive.MODE_FO_O);
            }
        }
        // Selector resets run on the UI thread and only while attached; both selectors return to
        // position 0.
        if (isAttached) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    futuresConditionView.changeTradeType(0);
                    futuresConditionView.changeOrderType(0);
                }
            });
        }
    }

    /**
     * Subscribes with this fragment as the receiver; the code may carry the "*" prefix.
     */
    @Override
    protected void subscribeStock(String idCode) {
        PublishTelegram.getInstance().send("S",
                FunctionTelegram.getInstance().getSTKFull(idCode), this);
    }

    @Override
    public int getAccountType() {
        return 1;
    }

    public OptionSearchWindow.OptionItem getOptionItem() {
        return previousOptionItem;
    }

    @Override
    public SpeedOrderMarket getPageMarketType() {
        return SpeedOrderMarket.TW_OPTIONS;
    }

    /**
     * Reads the configuration, message source and weekly-contract flag, then sets defaults before
     * saved values are restored.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        foCommands = configProperties.getProperty("SPEEDORDER_FO_COMMAND", "").split(",");
        message = com.drateto.securities.object.Message.getInstance();
        supportWeeklyContract = Properties.getInstance().supportStkOptionWeeklyContract;

        prepareMarketInitial();

        // Keys match onSaveInstanceState. Missing keys fall back to the defaults set by
        // prepareMarketInitial.
        if (savedInstanceState != null) {
            // The kind is rebuilt from three separate keys; the condition is stored by ordinal and
            // mapped back through Condition.instance.
            int kindPosition = savedInstanceState.getInt("mFOOrderKind.position", 0);
            String kindCode = savedInstanceState.getString("mFOOrderKind.code", orderKind.code);
            String kindName = savedInstanceState.getString("mFOOrderKind.name", orderKind.name);
            orderKind = new FOOrderExecutor.OrderKind(kindName, kindCode, kindPosition);
            int orderConditionPosition = savedInstanceState.getInt("mFOOrderCondition", orderCondition.ordinal());
            orderCondition = FOOrderExecutor.Condition.instance(orderConditionPosition);

            // Missing codes restore as empty strings, not null.
            stockCode = savedInstanceState.getString("currentStockCode", "");
            productCode = savedInstanceState.getString("productCode", "");
            scheduledExpiryDate = savedInstanceState.getString("scheduledExpiryDate", "");
        }
    }

    /**
     * Takes the option details from a finance-list row first, then calls the superclass so it sees
     * the updated fields and market type.
     */
    @Override
    public void onFinanceListItemSelected(STKItem stkItem, FinanceListHelper.FinanceListItem item) {
        productCode = item.foProductCode;
        // A static field shared through SpeedOrderHelper; onStockChanged and the search panel also
        // write it.
        SpeedOrderHelper.tickFuturesOptionMarketType = productCode;
        contractDate = item.contractDate;
        contractPrice = item.contractPrice;
        callPut = item.callPut;
        scheduledExpiryDate = item.scheduledExpiryDate;

        previousOptionItem = OptionSearchWindow.OptionItem.transfer(item);

        super.onFinanceListItemSelected(stkItem, item);
    }

    /**
     * 處理下單, 刪除下單邏輯
     */
    @Override
    public boolean onOrder(STKItem stkItem, Price priceObj, int buySell) {
        // Entry point for new orders and deletions. It returns false for a missing item, a running
        // query, a failed certificate check, an over-limit volume or any exception. It returns
        // true once the confirmation step starts.
        try {
            if(stkItem == null){
                DialogHelper.showAlertDialog(getActivity(), "請選擇商品");
                return false;
            }

            if (isQueryStarted) {
                return false;
            }

            if (!checkCertificate()) {
                return false;
            }

            // buySell 2 and 4 are deletions, and 1 and 2 are buy-side, so 2 deletes buys and 4
            // deletes sells.
            boolean isDeleteOrder = buySell == 4 || buySell == 2;// 刪單

            String bsMode;
            // 可下單口數
            SpeedOrderMarket curMarketType = SpeedOrderMarket.TW_OPTIONS;
            // A limit of 0 disables the upper check below. getOrderCounts must parse as an int;
            // otherwise the exception is caught and false is returned.
            int maxTotalCounts = getMaxOrderVolume(curMarketType);
            // 下單口數
            int orderTotalCounts = Integer.parseInt(getOrderCounts());

            boolean isBuy = buySell == 1 || buySell == 2;
            bsMode = isBuy ? "B" : "S";
            // Written onto the shared transData before branching, so a null transData throws here
            // and ends in the catch.
            transData.bsMode = bsMode;

            // For deletions the typed count is replaced by the cancellable quantity, taken from
            // that price row or from all reported orders on that side.
            if (isDeleteOrder) { // 若為刪單則將刪單數量改為有效筆數數量
                if (priceObj != null) {
                    orderTotalCounts = priceObj.getCancelableAmount(bsMode);
                } else {
                    orderTotalCounts = orderHelper.getOrderReportData()
                            .getOrderVolume(transData.bsMode);
                }
            } else { // 若為下單則判斷是否超過最大可下單數量
                // Example: with a limit of 10, a request for 12 shows the alert filled with "10"
                // and returns false; a request for 10 passes.
                if (maxTotalCounts != 0 && orderTotalCounts > maxTotalCounts) {
                    DialogHelper
                            .showAlertDialog(
                                    getActivity(),
                                    ACCInfo.getInstance().getMessage(
                                            "SPEEDORDER_ERROR_OVER_MAX_TOTAL_COUNTS",
                                                String.valueOf(maxTotalCounts)));
                    return false;
                }
            }

            // 確認單
            confirmAndStartOrder(stkItem, priceObj, buySell, orderTotalCounts, isDeleteOrder);
            return true;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return false;
    }

    /**
     * These keys must match the reads in onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mFOOrderKind.position", orderKind.position);
        outState.putString("mFOOrderKind.name", orderKind.name);
        outState.putString("mFOOrderKind.code", orderKind.code);
        outState.putInt("mFOOrderCondition", orderCondition.ordinal());
        outState.putString("currentStockCode", stockCode);
        outState.putString("productCode", productCode);
        outState.putString("scheduledExpiryDate", scheduledExpiryDate);
    }

    /**
     * Creates a new search window on each call; this is also the instance isStock consults later.
     */
    @Override
    public void openSearchPanel(String text) {
        searchWindow = new OptionSearchWindow(getContext(), new OptionSearchWindow.OnOptionSearchResult() {

            @Override
            public void onCancel() {

            }

            @Override
            public void onItemSelected(int position, OptionSearchWindow.OptionItem optionItem) {
                STKItem current = getSTKItem();

                // Same trade-time test as parseArgumentCodes. A supported code gets the "*" prefix
                // before the comparison below, so it can match the current item's prefixed code.
                supportsTradeTime = isFoProduct(optionItem.productCode, BestFive.MODE_FO_O);
                String idCode = optionItem.idCode;
                if (!supportsTradeTime) {
                    if (!idCode.substring(2, 3).equals("O")) {
                        supportsTradeTime = isFoProduct(idCode.substring(0, 3), BestFive.MODE_FO_O);
                    }
                }

                if (supportsTradeTime) {
                    optionItem.idCode = "*" + optionItem.idCode;
                }

                // Picking the option already shown just closes the search.
                if (current != null && current.code.equals(optionItem.idCode)) {
                    onSearchCancel();
                    return;
                }

                // Push registrations for the old item are removed before switching to the new one.
                if (current != null) {
                    deRegisterPushOrder();
                }

                previousOptionItem = optionItem;
                productCode = optionItem.productCode;
                contractDate = optionItem.contractDate;
                contractPrice = optionItem.contractPrice;
                // CallPut is turned back into "C" or "P" for the callPut field.
                callPut = (optionItem.callPut == OptionSearchWindow.CallPut.Call) ? "C" : "P";
                scheduledExpiryDate = optionItem.scheduledExpiryDate;
                SpeedOrderHelper.tickFuturesOptionMarketType = optionItem.productCode;
                // Subscribes with the code as it stands after the optional "*" prefix.
                subscribeStock(optionItem.idCode);
            }
        });

        searchWindow.show();

        // The previous option is preselected after the window is shown.
        if (previousOptionItem != null) {
            searchWindow.setDefaultOptionItem(previousOptionItem);
        }
    }

    /**
     * Flag-state drawing must run on the UI thread, so it is posted there.
     */
    @Override
    public void pushStockData(STKItem stkItem) {
        activity.runOnUiThread(new UpdateStockFlagStateRunnable(stkItem, rootView));
    }

    /**
     * Keeps the static market type in step with the current product; an empty productCode leaves
     * it unchanged.
     */
    @Override
    protected void onStockChanged(STKItem stkItem) {
        if(!TextUtils.isEmpty(productCode)){
            SpeedOrderHelper.tickFuturesOptionMarketType = productCode;
        }
	}

    /**
     * Routed through the handler so it can be called from any thread; it also clears isViewActive.
     */
    public void showErrorMessage(String errorMessage) {
        handler.sendMessage(handler.obtainMessage(23, errorMessage));
    }

    /**
     * Consumes the fragment arguments once, clearing them on every path. It returns true when an
     * option was taken, either restored or with a download started, and false otherwise.
     */
    @Override
    protected boolean applyArguments() {
        if (this.arguments != null) {
            argumentCodes = parseArgumentCodes(this.arguments);
            // Without weekly contracts, the result depends only on restoreStockCode.
            if (!supportWeeklyContract) {
                if (restoreStockCode()) {
                    argumentCodes = null;
                    this.arguments = null;
                    return true;
                }

                this.arguments = null;
                return false;
            } else {
                if (argumentCodes != null) {
                    // The option file is fetched on a background thread, so the method returns
                    // true before the option code is known.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            String floderName = TPUtil.getOptFileFolderName();
                            // The file name depends on the product code in argumentCodes[0]. The
                            // callbacks read argumentCodes later, so it must stay set until they
                            // finish.
                            String fileName = TradeHelper.getOptionGetFileName(activity, argumentCodes[0]);
                            String fileContent = FunctionTelegram.getInstance().getFile(fileName,
                                    "00000000000000", floderName, "");
                            queryRequestId = PublishTelegram.getInstance().send("S",
                                    fileContent, new ICallback() {

                                        @Override
                                        public void callbackTimeout() {
                                            com.drateto.securities.utility.ToastUtility.showMessage(activity, "[" + fileName
                                                    + "] 檔案下載失敗[TIME_OUT]，無法取得商品資訊!");
                                            // The parsed codes are cleared on timeout, as they are
                                            // after any callback result.
                                            argumentCodes = null;
                                        }

                                        @Override
                                        public void callback(TelegramData td) {
                                            if (td.isSuccess()) {
                                                TPParse.parseTelegram(activity, td);
                                                // If parseFile returns a null bundle, processing
                                                // ends here without a subscription.
                                                Bundle bundle = ParserTelegram.parseFile(td.content);
                                                if (bundle != null) {

                                                    // byte[]轉換
                                                    String filecontent = CommonUtility.readString(bundle
                                                            .getByteArray("DATA"));

                                                    // The contract-date entry is found by
                                                    // argumentCodes[1], and the option code by the price
                                                    // in [2] and call/put in [3].
                                                    BaseOptionDataAdapter.OptionContractDateData contractDateData = TPUtil.createOptionDataAdapter(activity, filecontent).
                                                            getContractDateData(argumentCodes[1]);

                                                    String stockCode = contractDateData.getOptionCode
                                                            (argumentCodes[2], argumentCodes[3]);
                                                    String scheduledExpDate = contractDateData.scheduleExpDate;
                                                    // parseArgumentCodes created previousOptionItem from
                                                    // the same arguments, so it is non-null here.
                                                    previousOptionItem.scheduledExpiryDate = scheduledExpDate;
                                                    scheduledExpiryDate = scheduledExpDate;

                                                    // An empty code leaves stockCode and idCode as
                                                    // parseArgumentCodes built them.
                                                    if (!TextUtils.isEmpty(stockCode)) {
                                                        previousOptionItem.idCode = stockCode;
                                                        OptionSpeedOrder.this.stockCode = stockCode;
                                                        if (supportsTradeTime) {
                                                            if (!OptionSpeedOrder.this.stockCode.startsWith("*")) {
                                                                OptionSpeedOrder.this.stockCode = "*" + OptionSpeedOrder.this.stockCode;
                                                            }
                                                        }
                                                    }

                                                    // Subscribes with the code exactly as returned from
                                                    // the file data, without the "*" prefix the field
                                                    // may get.
                                                    subscribeStock(stockCode);

                                                }
                                            } else {
                                                com.drateto.securities.utility.ToastUtility.showMessage(activity, "[" + fileName
                                                        + "] 檔案下載失敗[" + td.message
                                                        + "]，無法取得商品資訊!");
                                            }
                                            // Cleared after any callback result, success or
                                            // failure.
                                            argumentCodes = null;
                                        }
                                    });
                        }
                    }).start();
                    // The arguments are cleared now, while argumentCodes is kept for the download
                    // callbacks.
                    this.arguments = null;
                    return true;
                }
            }
        }

        this.arguments = null;
        return false;
    }

    /**
     * Updates the stock flags and forces the function area to re-measure, on the UI thread.
     */
    @Override
    protected void onStockReady(STKItem stkItem) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                StockStateViewHelper.updateStockFlagState(rootView.findViewById(R.id.stock_state_layout), stkItem);
                rootView.findViewById(R.id.speedorder_function).invalidate();
                rootView.findViewById(R.id.speedorder_function).requestLayout();
            }
        });
    }
}

package com.drateto.trade.speedorder.order;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramData;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.ActiveMessage;
import com.drateto.securities.object.TPJsonMyDataTelegram;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.tpparser.speedorder.ActiveReport;
import com.drateto.securities.tpparser.speedorder.RowItem;
import com.drateto.securities.tpparser.speedorder.S3083;
import com.drateto.securities.tpparser.speedorder.S3086;
import com.drateto.securities.tpparser.speedorder.S3087;
import com.drateto.securities.tpparser.speedorder.WTmsgParserItem;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.trade.R;
import com.drateto.trade.account.TPParse;
import com.drateto.trade.classic.DialogHelper;
import com.drateto.trade.speedorder.SpeedOrderFragment;
import com.drateto.trade.speedorder.WTMSGTimer;
import com.drateto.trade.speedorder.helper.NumberUtil;
import com.drateto.trade.speedorder.helper.StockStateViewHelper;
import com.drateto.trade.speedorder.model.Price;
import com.drateto.trade.speedorder.model.SpeedOrderInfoView;
import com.drateto.trade.speedorder.model.StockTransactionType;
import com.drateto.trade.speedorder.order.executor.OrderHandlerParams;
import com.drateto.trade.speedorder.widget.SpeedOrderBottomInfoView;
import com.drateto.trade.speedorder.widget.tooltip.OnDismissListener;
import com.drateto.trade.speedorder.widget.tooltip.Tooltip;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.SpeedOrderMarket;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.widget.utility.DialogUtility;

import java.util.List;

/**
 * Speed order for Taiwan stocks. Orders go through the page's order handler as stock orders
 * (W1101); the condition bar picks the transaction type (cash, margin, short, day trade). The three
 * hot keys query the stock account functions S3083, S3086 and S3087 and show them as tooltips.
 */
public class StockSpeedOrder extends SpeedOrderFragment {

    /** The cells of the account-function tooltips: three rows of up to five columns. */
    private static final int[][] TOOLTIP_CELLS = {
            {R.id.tetxview_r1c1, R.id.tetxview_r1c2, R.id.tetxview_r1c3, R.id.tetxview_r1c4, R.id.tetxview_r1c5},
            {R.id.tetxview_r2c1, R.id.tetxview_r2c2, R.id.tetxview_r2c3, R.id.tetxview_r2c4, R.id.tetxview_r2c5},
            {R.id.tetxview_r3c1, R.id.tetxview_r3c2, R.id.tetxview_r3c3, R.id.tetxview_r3c4, R.id.tetxview_r3c5}};

    /** SPEEDORDER_STOCK_COMMAND: the account pages behind the "more" link of tooltips 1, 2 and 3. */
    protected String[] accountFunctionData;
    /** True from handing an order to the order thread until its reply (or an error) arrives. */
    protected boolean isOrderSending;
    protected boolean isTooltipShowing;
    protected Spinner stockOrderTypeView;
    private StockTransactionType currentStockOrderType = StockTransactionType.Cash;
    com.drateto.securities.object.Message message;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        message = com.drateto.securities.object.Message.getInstance();
        accountFunctionData = configProperties.getProperty("SPEEDORDER_STOCK_COMMAND", "").split(",");
        prepareMarketInitial();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (tooltip != null && tooltip.isShowing())
            tooltip.dismiss();
    }

    @Override
    public int getAccountType() {
        return UserInfo.TYPE_SC;
    }

    @Override
    public SpeedOrderMarket getPageMarketType() {
        return SpeedOrderMarket.STOCK;
    }

    public StockTransactionType getCurrentStockOrderType() {
        return currentStockOrderType;
    }

    /** From onCreate and, on the UI thread, for every new price list: back to a cash order. */
    @Override
    protected void prepareMarketInitial() {
        currentStockOrderType = StockTransactionType.Cash;
        if (stockOrderTypeView != null) {
            stockOrderTypeView.setSelection(0);
        }
    }

    @Override
    protected String getMarketPrefix() {
        return stockCode == null ? "" : stockCode;
    }

    @Override
    protected String getCurrentStockKey() {
        return stockCode;
    }

    /**
     * SODATA (from the account pages) carries the stock code first; a stock list passes the item
     * itself as STKItem.
     */
    @Override
    protected String[] parseArgumentCodes(Bundle bundle) {
        String[] codes = bundle.getStringArray("SODATA");
        if (codes == null) {
            STKItem item = bundle.getParcelable("STKItem");
            if (item != null) {
                codes = new String[]{item.code};
            }
        }
        if (codes != null && codes.length > 0 && !TextUtils.isEmpty(codes[0])) {
            stockCode = codes[0];
        }
        return codes;
    }

    @Override
    protected void subscribeStock(String stockId) {
        PublishTelegram.getInstance().send("S",
                FunctionTelegram.getInstance().getSTKFull(stockId), this);
    }

    @Override
    public void pushStockData(STKItem stkItem) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                StockStateViewHelper.updateStockFlagState(rootView.findViewById(R.id.stock_state_layout),
                        getSTKItem());
                rootView.findViewById(R.id.speedorder_function).invalidate();
                rootView.findViewById(R.id.speedorder_function).requestLayout();
            }
        });
    }

    /** Stock reports carry a single leg; reports with a second code belong to other pages. */
    @Override
    protected boolean isActiveMessageMatch(ActiveMessage activeMessage) {
        return TextUtils.isEmpty(activeMessage.detail.idCode2);
    }

    @Override
    protected void onStockChanged(STKItem stock) {
        // An account tooltip still showing belongs to the previous stock.
        if (isAttached) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissTooltip(tooltip);
                }
            });
        }
    }

    @Override
    protected void onStockReady(STKItem stkItem) {
        activity.runOnUiThread(new UpdateStockFlagStateRunnable(stkItem, rootView));
    }

    @Override
    protected SpeedOrderInfoView createOrderInfoView() {
        return new SpeedOrderBottomInfoView(getContext());
    }

    /** The condition bar: one spinner with the stock transaction types. */
    @Override
    protected View createConditionView() {
        final StockTransactionType[] types = StockTransactionType.values();
        String[] names = new String[types.length];
        for (int i = 0; i < types.length; i++) {
            names[i] = types[i].getStrValue();
        }
        stockOrderTypeView = new Spinner(getContext());
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        stockOrderTypeView.setAdapter(adapter);
        stockOrderTypeView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                currentStockOrderType = types[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        return stockOrderTypeView;
    }

    /** A stock code typed in a dialog; the same code again just cancels the search. */
    @Override
    public void openSearchPanel(String defaultStockId) {
        final EditText input = new EditText(getContext());
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setHint("股票代號");
        if (!TextUtils.isEmpty(defaultStockId)) {
            input.setText(defaultStockId);
        }

        DialogUtility.showTwoButtonViewDialog(getActivity(), "商品查詢", input,
                ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String code = input.getText().toString().trim();
                        STKItem currentStock = getSTKItem();
                        if (TextUtils.isEmpty(code)
                                || (currentStock != null && currentStock.code.equals(code))) {
                            onSearchCancel();
                        } else {
                            if (currentStock != null) {
                                deRegisterPushOrder();
                            }
                            subscribeStock(code);
                        }
                        dialog.dismiss();
                    }
                }, ACCInfo.getMessage("CANCEL"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onSearchCancel();
                        dialog.dismiss();
                    }
                });
    }

    @Override
    protected WTMSGTimer.ODReportQueryInfo createQueryInfo(STKItem stock) {
        WTMSGTimer.ODReportQueryInfo queryInfo = new WTMSGTimer.ODReportQueryInfo();
        queryInfo.stockId = stock.code;
        queryInfo.date = "";
        queryInfo.capu = "";
        queryInfo.stPrice = "";
        queryInfo.fMarket = "0";
        return queryInfo;
    }

    @Override
    public boolean onOrder(STKItem stkItem, Price price, int function) {
        try {
            if (stkItem == null) {
                DialogHelper.showAlertDialog(getActivity(), "請選擇商品");
                return false;
            }

            if (isQueryStarted) {
                return false;
            }

            if (!checkCertificate()) {
                return false;
            }

            // 2 cancels a buy and 4 cancels a sell; 1 places a buy, other values a sell.
            boolean isCancel = function == 4 || function == 2;
            if (!isCancel && isOrderSending) {
                ToastUtility.showMessage(activity, "下單處理中，請稍候!");
                return false;
            }

            int maxOrderCount = getMaxOrderVolume(SpeedOrderMarket.STOCK);
            int inputOrderCount = Integer.parseInt(getOrderCounts());
            String bsMode = (function == 1 || function == 2) ? "B" : "S";

            if (!isCancel) {
                // max_order_volume 0 means no limit
                if (maxOrderCount != 0 && inputOrderCount > maxOrderCount) {
                    DialogHelper.showAlertDialog(getActivity(), ACCInfo
                            .getInstance().getMessage(
                                    "SPEEDORDER_ERROR_OVER_MAX_TOTAL_COUNTS",
                                    String.valueOf(maxOrderCount)));
                    return false;
                }
            } else {
                // A cancel takes what is cancelable at this price, or on the whole side.
                if (price != null) {
                    inputOrderCount = price.getCancelableAmount(bsMode);
                } else {
                    inputOrderCount = orderHelper.getOrderReportData().getOrderVolume(bsMode);
                }
            }

            confirmAndStartOrder(stkItem, price, function, inputOrderCount, isCancel);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    protected String getBuySellLabel(int function, boolean isCancel) {
        String buySellLabel = (function == 1 || function == 2) ? "買" : "賣";
        if (isCancel) {
            buySellLabel = "刪單(" + buySellLabel + ")";
        }
        return buySellLabel;
    }

    @Override
    protected String buildConfirmMessage(STKItem stkItem, Price price,
                                         int function, int orderCount, boolean isCancel) {
        StringBuffer msg = new StringBuffer();
        if (price != null && !isCancel) {
            msg.append("帳號：").append(getAccountShowName()).append("\r\n");
            msg.append("商品：").append(stkItem.name).append("(").append(stkItem.code).append(")").append("\r\n");
            msg.append("買賣：").append(getBuySellLabel(function, isCancel)).append("\r\n");
            msg.append("交易別：").append(currentStockOrderType.getStrValue()).append("\r\n");
            msg.append("價格：").append(price.display).append("\r\n");
            msg.append("數量：").append(orderCount).append("張").append("\r\n");
        } else {
            String actionLabel = (function == 2) ? "買進" : "賣出";
            String bsFlag = (function == 2) ? "B" : "S";
            int deletableCount;

            msg.append(stkItem.name).append("　").append(actionLabel).append("　");
            if (price != null) {
                msg.append(price.priceValue).append("\n");
                deletableCount = price.getDeleteContractCounts(bsFlag);
            } else {
                deletableCount = orderHelper.getAllDeleteParams(bsFlag).split(",").length;
            }
            msg.append("有效筆數").append(deletableCount).append("　");
            msg.append("可刪張數").append(orderCount);
        }
        return msg.toString();
    }

    @Override
    protected View onConfirmViewCreated(View layout, Price price, int type) {
        setupConfirmAdditionalMessage(layout, type);
        return layout;
    }

    /** Extra lines of the confirm view for the order type (1 buy, 3 sell); for subclasses. */
    protected void setupConfirmAdditionalMessage(View view, int pageId) {
    }

    @Override
    protected OrderHandlerParams createOrderParams(UserInfo sender, STKItem stkItem, Price price,
                                                   int position, int function, boolean isCanceling) {
        OrderHandlerParams params = new OrderHandlerParams(sender, getCurrentAccountDetail(), stkItem,
                price, getPageMarketType());
        params.bsMode = (function == 1 || function == 2) ? "B" : "S";

        if (isCanceling) {
            // position indexes the side's comma-separated contracts and delete params.
            params.netnos = orderHelper.getAllDelContracts(params.bsMode, price).split(",")[position];
            if (price != null) {
                params.deleteParam = price.getDeleteParams(params.bsMode).split(",")[position];
            } else {
                params.deleteParam = orderHelper.getAllDeleteParams(params.bsMode).split(",")[position];
            }
        } else {
            params.stockOrderType = currentStockOrderType;
            isOrderSending = true;
        }
        return params;
    }

    /** Every order reply ends the sending state; report polls and quotes do not. */
    @Override
    public void callback(TelegramData data) {
        if (isOrderSending && data != null && !TextUtils.isEmpty(data.telegramID)
                && data.telegramID.startsWith("W1")) {
            isOrderSending = false;
        }
        super.callback(data);
    }

    @Override
    public void callbackTimeout() {
        isOrderSending = false;
        super.callbackTimeout();
    }

    /** The menu's margin/short query goes through requestAccountQuery, which pages may replace. */
    @Override
    protected void query3007Order() {
        requestAccountQuery();
    }

    protected void requestAccountQuery() {
        super.query3007Order();
    }

    @Override
    protected void updateReportList(List<ActiveReport> reports, boolean changePosition) {
        onActiveReportsReceived(reports, changePosition);
    }

    /** Reports from a query or a push, applied to the price list. */
    protected void onActiveReportsReceived(List<ActiveReport> list, boolean changePosition) {
        super.updateReportList(list, changePosition);
    }

    /** Asks the server for the order report again (isQuery: a first query rather than a poll). */
    protected void refreshOrderList(boolean isQuery) {
        requestOrderReport(isQuery);
    }

    public void showErrorMessage(String msg) {
        handler.sendMessage(handler.obtainMessage(23, msg));
    }

    // ---------------- hot keys: S3083 / S3086 / S3087 ----------------

    @Override
    protected void bindHotKey1(View view) {
        bindAccountHotKey(view, message.getMessageWithDefaultString("SPEEDORDER_STOCK_HOTKEY1_TITLE", "庫存查詢"),
                "S3083", R.drawable.ic_speedorder_unclose_position);
    }

    @Override
    protected void bindHotKey2(View view) {
        bindAccountHotKey(view, message.getMessageWithDefaultString("SPEEDORDER_STOCK_HOTKEY2_TITLE", "已實現損益"),
                "S3086", R.drawable.ic_speedorder_equity_numbers);
    }

    @Override
    protected void bindHotKey3(View view) {
        bindAccountHotKey(view, message.getMessageWithDefaultString("SPEEDORDER_STOCK_HOTKEY3_TITLE", "未實現損益"),
                "S3087", R.drawable.ic_speedorder_offset);
    }

    /** One account query at a time (isViewActive), for the current stock. */
    private void bindAccountHotKey(View view, String title, final String funcId, int iconId) {
        TextView hotkey = (TextView) view;
        hotkey.setText(title);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                STKItem stock = getSTKItem();
                if (stock == null) {
                    handler.sendMessage(handler.obtainMessage(23, "SPEEDORDER_EMPTY_CODE"));
                    return;
                }
                if (isViewActive) {
                    ToastUtility.showMessage(activity, "帳務資料查詢中，請稍等片刻。");
                    return;
                }
                isViewActive = true;
                sendAccountQuery(funcId, stock.code);
            }
        });

        Drawable drawable = getResources().getDrawable(iconId);
        hotkey.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
    }

    protected void sendAccountQuery(String funcId, String stockId) {
        UserDetailInfo userDetailInfo = unhiddenAccountList.get(selectedAccountIndex);
        long datatimemargin = NetworkManager.getInstance().getDataTimeMargin();
        String ac = userDetailInfo.getAC();
        String bid = userDetailInfo.getBID();

        String json;
        if (funcId.equals("S3083")) {
            json = TPJsonMyDataTelegram.S3083(bid, ac, datatimemargin, stockId, userInfo);
        } else if (funcId.equals("S3086")) {
            json = TPJsonMyDataTelegram.S3086(bid, ac, datatimemargin, stockId, userInfo);
        } else {
            json = TPJsonMyDataTelegram.S3087(bid, ac, datatimemargin, stockId, userInfo);
        }
        String sendContent = TPTelegram.getWTMSG(userInfo.getID(), bid, ac, "Y", json);
        queryRequestId = PublishTelegram.getInstance().send("p", "TP_SERVER",
                accInfo.getTPProdID(), sendContent, queryCallback);
    }

    /**
     * Query replies and alerts on the UI thread: 1, 2, 3 carry the S3083, S3086, S3087 results;
     * 23 an alert text (a message key or the text itself).
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            isViewActive = false;

            if (!isAdded() || isViewDestroyed) return;
            switch (msg.what) {
                case 1:
                    showAccountFunction1Tooltip((WTmsgParserItem) msg.obj);
                    break;
                case 2:
                    showAccountFunction2Tooltip((WTmsgParserItem) msg.obj);
                    break;
                case 3:
                    showAccountFunction3Tooltip((WTmsgParserItem) msg.obj);
                    break;
                case 23: {
                    String text = (String) msg.obj;
                    DialogUtility.showSimpleAlertDialog(activity,
                            message.getMessageWithDefaultString(text, text)).show();
                }
                break;
            }
        }
    };

    protected ICallback queryCallback = new ICallback() {
        @Override
        public void callbackTimeout() {
            isViewActive = false;
            ToastUtility.showMessage(activity, "查詢帳務功能逾時");
        }

        @Override
        public void callback(TelegramData telegramData) {
            if (isViewDestroyed) return;

            if (telegramData.isSuccess()) {
                TPTelegramData tpTelegramData = TPParse.parseTelegram(activity, telegramData);
                String funcId = tpTelegramData.funcID;
                WTmsgParserItem wTmsgParserItem = tpTelegramData.wTmsgParserItem;

                if (wTmsgParserItem == null || !wTmsgParserItem.isSuccess()) {
                    showErrorMessage(wTmsgParserItem == null ? funcId
                            : "(" + wTmsgParserItem.retCode + ")" + wTmsgParserItem.errMsg);
                } else if ("S3083".equals(funcId)) {
                    handler.sendMessage(handler.obtainMessage(1, wTmsgParserItem));
                } else if ("S3086".equals(funcId)) {
                    handler.sendMessage(handler.obtainMessage(2, wTmsgParserItem));
                } else if ("S3087".equals(funcId)) {
                    handler.sendMessage(handler.obtainMessage(3, wTmsgParserItem));
                }
            } else {
                showErrorMessage("(" + telegramData.peterCode + "," + telegramData.gatewayCode + ")"
                        + telegramData.message);
            }
        }
    };

    /** Opens the account page behind a tooltip's "more" link (index 0, 1, 2 = hot key 1, 2, 3). */
    protected void showAccountFunctionPage(String[] data, int index) {
        forwardToAccountDetail(data, index);
    }

    /** A tooltip under the hot key; isTooltipShowing follows it until it is dismissed. */
    protected Tooltip createTooltip(View contentView, final TextView anchorView, int width, int height) {
        isTooltipShowing = true;
        return showTooltip(activity, contentView, anchorView, width, height, null, null,
                new OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        isTooltipShowing = false;
                        anchorView.setTextColor(getResources().getColor(
                                R.color.speedorder_hotkey_text_normal_color));
                    }
                });
    }

    /** Positions (S3083): name, quantity, and D36. */
    protected void showAccountFunction1Tooltip(WTmsgParserItem wTmsgParserItem) {
        showAccountFunctionTooltip(wTmsgParserItem, R.layout.speedorder_accounts_stock_function1,
                R.id.speedorder_top_hotkey1, 0, new int[0], new CellValues() {
                    @Override
                    public String[] get(RowItem row) {
                        S3083.S3083Item item = (S3083.S3083Item) row;
                        return new String[]{orderHelper.formatString(item.getName()),
                                orderHelper.formatNumber(item.D34), orderHelper.formatNumber(item.D36)};
                    }
                });
    }

    /** S3086: name, D7, D10 (two decimals) and the signed D42. */
    protected void showAccountFunction2Tooltip(WTmsgParserItem wTmsgParserItem) {
        showAccountFunctionTooltip(wTmsgParserItem, R.layout.speedorder_accounts_stock_function2,
                R.id.speedorder_top_hotkey2, 1, new int[]{3}, new CellValues() {
                    @Override
                    public String[] get(RowItem row) {
                        S3086.S3086Item item = (S3086.S3086Item) row;
                        return new String[]{orderHelper.formatString(item.getName()),
                                orderHelper.formatNumber(item.D7),
                                orderHelper.formatNumber(NumberUtil.formatFloatValue(item.D10, 2)),
                                orderHelper.formatNumber(item.D42)};
                    }

                    @Override
                    public String[] signs(RowItem row) {
                        S3086.S3086Item item = (S3086.S3086Item) row;
                        return new String[]{item.D42};
                    }
                });
    }

    /** S3087: name, D66, D41, the signed D75 and the signed rate D76 in percent. */
    protected void showAccountFunction3Tooltip(WTmsgParserItem wTmsgParserItem) {
        showAccountFunctionTooltip(wTmsgParserItem, R.layout.speedorder_accounts_stock_function3,
                R.id.speedorder_top_hotkey3, 2, new int[]{3, 4}, new CellValues() {
                    @Override
                    public String[] get(RowItem row) {
                        S3087.S3087Item item = (S3087.S3087Item) row;
                        return new String[]{orderHelper.formatString(item.getName()),
                                orderHelper.formatNumber(item.D66), orderHelper.formatNumber(item.D41),
                                orderHelper.formatNumber(item.D75),
                                orderHelper.formatNumber(NumberUtil.formatFloatValue(item.D76, 2)) + "%"};
                    }

                    @Override
                    public String[] signs(RowItem row) {
                        S3087.S3087Item item = (S3087.S3087Item) row;
                        return new String[]{item.D75, item.D76};
                    }
                });
    }

    /** The texts of one tooltip row, and the values whose sign colours the signed columns. */
    private abstract static class CellValues {
        public abstract String[] get(RowItem row);

        public String[] signs(RowItem row) {
            return new String[0];
        }
    }

    /** Up to three rows of the reply in the layout's cells, anchored to the hot key. */
    private void showAccountFunctionTooltip(WTmsgParserItem wTmsgParserItem, int layoutId, int hotKeyId,
                                            final int pageIndex, int[] signedColumns, CellValues values) {
        if (!isAdded() || stopped) return;

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(metrics);

        if (tooltip != null && isTooltipShowing) {
            tooltip.dismiss();
        }

        View contentView = LayoutInflater.from(getContext()).inflate(layoutId, null);
        contentView.findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAccountFunctionPage(accountFunctionData, pageIndex);
            }
        });

        int rows = Math.min(TOOLTIP_CELLS.length, wTmsgParserItem.getCount());
        for (int r = 0; r < rows; r++) {
            RowItem row = wTmsgParserItem.getRowItem(r);
            String[] texts = values.get(row);
            for (int c = 0; c < texts.length; c++) {
                ((TextView) contentView.findViewById(TOOLTIP_CELLS[r][c])).setText(texts[c]);
            }
            String[] signs = values.signs(row);
            for (int s = 0; s < signs.length; s++) {
                orderHelper.setTextColor((TextView) contentView.findViewById(TOOLTIP_CELLS[r][signedColumns[s]]),
                        signs[s]);
            }
        }

        TextView hotKey = (TextView) rootView.findViewById(R.id.speedorder_main_content_top_hot_key_section)
                .findViewById(hotKeyId);
        tooltip = createTooltip(contentView, hotKey, metrics.widthPixels, -2);
    }
}

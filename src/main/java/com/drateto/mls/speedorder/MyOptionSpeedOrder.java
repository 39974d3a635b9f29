/*
 * Adds account-query hot keys and an order-condition panel to the option speed-order screen, and
 * shows each query's reply as a popup anchored to its hot key. Hot key 2 sends an F3087 request,
 * after an optional trade-time lookup decides its flag. Hot key 3 builds and publishes an F3084
 * request for the selected account and option contract. Replies reach telegramCallback, which
 * parses them and posts message 1, 2 or 3 to the handler, which calls the matching
 * showF30xxTooltip; message 23 shows an alert instead. The handler, the error paths and the
 * timeouts all clear the shared isViewActive flag, and every tooltip is stored in the tooltip
 * field.
 */
package com.drateto.mls.speedorder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.drateto.mls.R;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramData;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.Message;
import com.drateto.securities.object.TPJsonMyDataTelegram;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.tpparser.speedorder.ActiveReport;
import com.drateto.securities.tpparser.speedorder.F3083;
import com.drateto.securities.tpparser.speedorder.F3084;
import com.drateto.securities.tpparser.speedorder.F3087;
import com.drateto.securities.tpparser.speedorder.WTmsgParserItem;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.TPParse;
import com.drateto.trade.speedorder.helper.NumberUtil;
import com.drateto.trade.speedorder.model.Price;
import com.drateto.trade.speedorder.order.OptionSpeedOrder;
import com.drateto.trade.speedorder.order.executor.FOOrderExecutor;
import com.drateto.trade.speedorder.widget.FuturesConditionView;
import com.drateto.trade.speedorder.widget.search.OptionSearchWindow;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.widget.utility.DialogUtility;

import java.util.List;

public class MyOptionSpeedOrder extends OptionSpeedOrder {
    /**
     * Shared message source for localized labels; bindHotKey2, bindHotKey3 and the handler's alert
     * read their texts from it with built-in fallbacks.
     */
    private Message message = Message.getInstance();

    /**
     * Null or empty input gives "--", so a missing value still fills its cell. Any other value
     * goes through NumberUtil.formatFloatValue with 2 as its second argument, and then
     * NumberUtil.format.
     */
    private String format(String value) {
        if (TextUtils.isEmpty(value)) {
            return "--";
        } else {
            return NumberUtil.format(NumberUtil.formatFloatValue(value, 2));
        }
    }

    /**
     * Copies the selected option's contract date, strike price and call/put value into a new
     * TradeInfo, so the F3084 request in bindHotKey3 targets the contract now on screen.
     */
    private TradeInfo getRequestTradeInfo() {
        OptionSearchWindow.OptionItem item = getOptionItem();
        TradeInfo requestTradeInfo = new TradeInfo();
        requestTradeInfo.setFODATE(item.contractDate);
        requestTradeInfo.setSTPRICE(item.contractPrice);
        requestTradeInfo.setCAPU(item.callPut.getValue());
        return requestTradeInfo;
    }

    /**
     * Requests made by the base class use this callback too, so their replies go through the same
     * funcID dispatch as the hot-key queries.
     */
    @Override
    protected ICallback getCallback() {
        return telegramCallback;
    }

    @Override
    protected View createConditionView() {
        // The view is kept in futuresConditionView because onPriceListReady calls
        // changeTradeType(2) on it again after each price-list load. It is built with orderHelper,
        // so onCreate has to run first for the MySpeedOrderHelper to reach it.
        futuresConditionView = new FuturesConditionView(getContext(), orderHelper);
        futuresConditionView.changeTradeType(2);
        futuresConditionView.setOnTradeTypeSelectListener(new FuturesConditionView.OnTradeTypeSelectListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id, FOOrderExecutor.OrderKind kind) {
                // Keeps the chosen order kind in the inherited field, so the next order uses it.
                orderKind = kind;
            }
        });
        futuresConditionView.setOnOrderTypeSelectListener(new FuturesConditionView.OnOrderTypeSelectListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner positions 0, 1 and 2 map to ROD, IOC and FOK in that order. Any other
                // position leaves orderCondition as it was.
                switch (position) {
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

    @Override
    protected void showF3083Tooltip(WTmsgParserItem message) {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        // Popup width is the full physical screen width minus 50 pixels, system bars included
        // because getRealMetrics is used; a 1080-pixel-wide display gives 1030.
        int width = displayMetrics.widthPixels - 50;

        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.speedorder_accounts_fo_function1, null);
        View more = contentView.findViewById(R.id.more);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three tooltips pass indexes 0, 1 or 3, and 2 to forwardToAccountDetail, one
                // for each detail section, with foCommands shared among them.
                forwardToAccountDetail(foCommands, 0);
            }
        });

        // The popup is anchored to the first hot key in the root view's top section, not to
        // anything inside the inflated content.
        View topHotKeySection = rootView.findViewById(R.id.speedorder_main_content_top_hot_key_section);
        TextView hotKey1 = (TextView) topHotKeySection.findViewById(R.id.speedorder_top_hotkey1);

        TextView tetxview_r1c2 = (TextView) contentView.findViewById(R.id.tetxview_r1c2);
        TextView tetxview_r1c3 = (TextView) contentView.findViewById(R.id.tetxview_r1c3);
        TextView tetxview_r1c4 = (TextView) contentView.findViewById(R.id.tetxview_r1c4);

        TextView tetxview_r2c2 = (TextView) contentView.findViewById(R.id.tetxview_r2c2);
        TextView tetxview_r2c3 = (TextView) contentView.findViewById(R.id.tetxview_r2c3);
        TextView tetxview_r2c4 = (TextView) contentView.findViewById(R.id.tetxview_r2c4);

        // Both value cells start white. orderHelper.setTextColor runs after setText and may
        // recolour a filled cell from its D42 value; an empty row stays white.
        tetxview_r1c4.setTextColor(activity.getResources().getColor(R.color.white));
        tetxview_r2c4.setTextColor(activity.getResources().getColor(R.color.white));

        // With zero rows the popup still opens, showing the layout's own placeholder text.
        if (message.getCount() > 0) {
            F3083.F3083Item f3083Item = (F3083.F3083Item) message.getRowItem(0);
            tetxview_r1c2.setText(orderHelper.formatNumber(f3083Item.D31));
            // D35 goes through the local format, so an empty value shows "--". D31 and D42 use
            // orderHelper.formatNumber instead.
            tetxview_r1c3.setText(format(f3083Item.D35));
            tetxview_r1c4.setText(orderHelper.formatNumber(f3083Item.D42));

            orderHelper.setTextColor(tetxview_r1c4, f3083Item.D42);

            // The second row is read only when the count is above one.
            if (message.getCount() > 1) {
                f3083Item = (F3083.F3083Item) message.getRowItem(1);
                tetxview_r2c2.setText(orderHelper.formatNumber(f3083Item.D31));
                tetxview_r2c3.setText(format(f3083Item.D35));
                tetxview_r2c4.setText(orderHelper.formatNumber(f3083Item.D42));

                orderHelper.setTextColor(tetxview_r2c4, f3083Item.D42);
            }
        }
        // The popup is kept in the tooltip field, replacing any earlier reference.
        tooltip = showAnchoredTooltip(contentView, hotKey1, width, -2);
    }

    @Override
    protected void showF3087Tooltip(WTmsgParserItem message) {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        int width = displayMetrics.widthPixels - 50;

        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.speedorder_accounts_fo_function2, null);
        View more = contentView.findViewById(R.id.more);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forwardToAccountDetail(foCommands, 1);
            }
        });

        View afterHourMore = contentView.findViewById(R.id.after_hour_more);
        afterHourMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forwardToAccountDetail(foCommands, 3);
            }
        });
        View topHotKeySection = rootView.findViewById(R.id.speedorder_main_content_top_hot_key_section);
        TextView mlsPopupView = (TextView) topHotKeySection.findViewById(R.id.speedorder_top_hotkey2);

        // count covers the regular session section and count2 the after-hours one. Each section is
        // filled only when its count is positive; otherwise it keeps the layout's defaults.
        int count = message.getCount();
        int count2 = message.getCount2();

        if (count > 0) {
            TextView tetxview_r1c1_1 = (TextView) contentView.findViewById(R.id.tetxview_r1c1_1);
            TextView tetxview_r1c1_2 = (TextView) contentView.findViewById(R.id.tetxview_r1c1_2);
            TextView tetxview_r1c2 = (TextView) contentView.findViewById(R.id.tetxview_r1c2);
            TextView tetxview_r1c3 = (TextView) contentView.findViewById(R.id.tetxview_r1c3);
            TextView tetxview_r1c4 = (TextView) contentView.findViewById(R.id.tetxview_r1c4);
            TextView tetxview_r1c5 = (TextView) contentView.findViewById(R.id.tetxview_r1c5);
            // The second label line stays hidden unless the currency code is "NTD". In that case
            // both lines get fixed text; any other code shows the item's currency name on the
            // first line only.
            tetxview_r1c1_2.setVisibility(View.GONE);
            // The cast requires the reply parsed for F3087 to be an F3087 instance, since
            // getNTDItem is defined there.
            F3087.F3087Item f3087Item = ((F3087) message).getNTDItem();
            if (f3087Item.D20.equals("NTD")) {
                tetxview_r1c1_2.setVisibility(View.VISIBLE);
                tetxview_r1c1_1.setText("國內");
                tetxview_r1c1_2.setText("臺幣");
            } else {
                tetxview_r1c1_1.setText(f3087Item.getCurrencyName());
            }

            tetxview_r1c2.setText(orderHelper.formatNumber(f3087Item.D74));
            tetxview_r1c3.setText(orderHelper.formatNumber(f3087Item.D82));
            tetxview_r1c4.setText(orderHelper.formatNumber(f3087Item.D85));
            // Only D88 goes through the local format and shows "--" when empty. D74, D82 and D85
            // use orderHelper.formatNumber.
            tetxview_r1c5.setText(format(f3087Item.D88));
        }

        if (count2 > 0) {
            TextView tetxview_r1c1_1 = (TextView) contentView.findViewById(R.id.tetxview_after_hour_r1c1_1);
            TextView tetxview_r1c1_2 = (TextView) contentView.findViewById(R.id.tetxview_after_hour_r1c1_2);
            TextView tetxview_r1c2 = (TextView) contentView.findViewById(R.id.tetxview_after_hour_r1c2);
            TextView tetxview_r1c3 = (TextView) contentView.findViewById(R.id.tetxview_after_hour_r1c3);
            TextView tetxview_r1c4 = (TextView) contentView.findViewById(R.id.tetxview_after_hour_r1c4);
            TextView tetxview_r1c5 = (TextView) contentView.findViewById(R.id.tetxview_after_hour_r1c5);
            tetxview_r1c1_2.setVisibility(View.GONE);
            // Same filling as the regular section, but it reads getNTDItem2 and writes to the
            // after_hour view ids.
            F3087.F3087Item f3087Item = ((F3087) message).getNTDItem2();
            if (f3087Item.D20.equals("NTD")) {
                tetxview_r1c1_2.setVisibility(View.VISIBLE);
                tetxview_r1c1_1.setText("國內");
                tetxview_r1c1_2.setText("臺幣");
            } else {
                tetxview_r1c1_1.setText(f3087Item.getCurrencyName());
            }

            tetxview_r1c2.setText(orderHelper.formatNumber(f3087Item.D74));
            tetxview_r1c3.setText(orderHelper.formatNumber(f3087Item.D82));
            tetxview_r1c4.setText(orderHelper.formatNumber(f3087Item.D85));
            tetxview_r1c5.setText(format(f3087Item.D88));
        }

        TextView subtitle = (TextView) contentView.findViewById(R.id.subtitle);
        TextView afterHourSubtitle = (TextView) contentView.findViewById(R.id.after_hour_subtitle);

        // Both subtitles come from ACCInfo by key, falling back to the built-in Chinese labels
        // when no entry exists.
        subtitle.setText(ACCInfo.getMessageWithDefaultString("OPTION_HOTKEY2_SUBTITLE", "一般"));
        afterHourSubtitle.setText(ACCInfo.getMessageWithDefaultString("OPTION_AFTER_HOUR_HOTKEY2_SUBTITLE", "盤後"));
        tooltip = showAnchoredTooltip(contentView, mlsPopupView, width, -2);
    }

    protected void showF3084Tooltip(WTmsgParserItem message) {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        int width = displayMetrics.widthPixels - 50;

        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.speedorder_accounts_fo_function3, null);
        View more = contentView.findViewById(R.id.more);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forwardToAccountDetail(foCommands, 2);
            }
        });

        View topHotKeySection = rootView.findViewById(R.id.speedorder_main_content_top_hot_key_section);
        TextView mlsPopupView = (TextView) topHotKeySection.findViewById(R.id.speedorder_top_hotkey3);

        // count and count2 gate the regular and after-hours tables. Inside each gate, the actual
        // list size bounds how many rows are read.
        int count = message.getCount();
        int count2 = message.getCount2();
        TextView rowItemTextView1;
        TextView rowItemTextView2;
        TextView rowItemTextView3;
        TextView rowItemTextView4;

        if (count > 0) {
            // Each table shows at most two positions. A list of three items displays the first
            // two; a list of one item breaks at i = 1, so the second row keeps its defaults.
            for (int i = 0; i < 2; i++) {
                if (message.getRowItemList().size() <= i) {
                    break;
                }
                // Rows must be F3084.F3084Item instances, since the cast runs before any field is
                // read.
                F3084.F3084Item f3084Item = (F3084.F3084Item) message.getRowItemList().get(i);

                if (i == 0) {
                    rowItemTextView1 = (TextView) contentView.findViewById(R.id.tetxview_r1c1);
                    rowItemTextView2 = (TextView) contentView.findViewById(R.id.tetxview_r1c2);
                    rowItemTextView3 = (TextView) contentView.findViewById(R.id.tetxview_r1c3);
                    rowItemTextView4 = (TextView) contentView.findViewById(R.id.tetxview_r1c4);
                } else if (i == 1) {
                    rowItemTextView1 = (TextView) contentView.findViewById(R.id.tetxview_r2c1);
                    rowItemTextView2 = (TextView) contentView.findViewById(R.id.tetxview_r2c2);
                    rowItemTextView3 = (TextView) contentView.findViewById(R.id.tetxview_r2c3);
                    rowItemTextView4 = (TextView) contentView.findViewById(R.id.tetxview_r2c4);
                } else {
                    rowItemTextView1 = null;
                    rowItemTextView2 = null;
                    rowItemTextView3 = null;
                    rowItemTextView4 = null;
                }

                // The value cell is reset to white and then coloured by orderHelper from D45 after
                // its text is set, the same pattern as the F3083 popup.
                rowItemTextView4.setTextColor(activity.getResources().getColor(R.color.white));
                // The first column shows the item's buy/sell mode name; the other three are
                // numbers formatted by orderHelper.
                rowItemTextView1.setText(f3084Item.getBSModeName());
                rowItemTextView2.setText(orderHelper.formatNumber(f3084Item.D32));
                rowItemTextView3.setText(orderHelper.formatNumber(f3084Item.D35));
                rowItemTextView4.setText(orderHelper.formatNumber(f3084Item.D45));

                orderHelper.setTextColor(rowItemTextView4, f3084Item.D45);
            }
        }

        if (count2 > 0) {
            for (int i = 0; i < 2; i++) {
                if (message.getRow2ItemList().size() <= i) {
                    break;
                }
                // The after-hours table reads getRow2ItemList and writes to the after_hour_ ids,
                // with the same two-row limit and break rule.
                F3084.F3084Item f3084Item = (F3084.F3084Item) message.getRow2ItemList().get(i);

                if (i == 0) {
                    rowItemTextView1 = (TextView) contentView.findViewById(R.id.after_hour_tetxview_r1c1);
                    rowItemTextView2 = (TextView) contentView.findViewById(R.id.after_hour_tetxview_r1c2);
                    rowItemTextView3 = (TextView) contentView.findViewById(R.id.after_hour_tetxview_r1c3);
                    rowItemTextView4 = (TextView) contentView.findViewById(R.id.after_hour_tetxview_r1c4);
                } else if (i == 1) {
                    rowItemTextView1 = (TextView) contentView.findViewById(R.id.after_hour_tetxview_r2c1);
                    rowItemTextView2 = (TextView) contentView.findViewById(R.id.after_hour_tetxview_r2c2);
                    rowItemTextView3 = (TextView) contentView.findViewById(R.id.after_hour_tetxview_r2c3);
                    rowItemTextView4 = (TextView) contentView.findViewById(R.id.after_hour_tetxview_r2c4);
                } else {
                    rowItemTextView1 = null;
                    rowItemTextView2 = null;
                    rowItemTextView3 = null;
                    rowItemTextView4 = null;
                }

                rowItemTextView4.setTextColor(activity.getResources().getColor(R.color.white));
                rowItemTextView1.setText(f3084Item.getBSModeName());
                rowItemTextView2.setText(orderHelper.formatNumber(f3084Item.D32));
                rowItemTextView3.setText(orderHelper.formatNumber(f3084Item.D35));
                rowItemTextView4.setText(orderHelper.formatNumber(f3084Item.D45));

                orderHelper.setTextColor(rowItemTextView4, f3084Item.D45);
            }
        }
        TextView subtitle = (TextView) contentView.findViewById(R.id.subtitle);
        TextView afterHourSubtitle = (TextView) contentView.findViewById(R.id.after_hour_subtitle);

        // Subtitles fall back to built-in labels for the regular and after-hours sections when
        // ACCInfo has no entry.
        subtitle.setText(ACCInfo.getMessageWithDefaultString("OPTION_HOTKEY3_SUBTITLE", "一般(T日沖銷)"));
        afterHourSubtitle.setText(ACCInfo.getMessageWithDefaultString("OPTION_AFTER_HOUR_HOTKEY3_SUBTITLE", "盤後(T+1日沖銷)"));
        tooltip = showAnchoredTooltip(contentView, mlsPopupView, width, -2);
    }

    @Override
    protected void bindHotKey2(View view) {
        ((TextView) view).setText(message.getMessageWithDefaultString("SPEEDORDER_OPTION_HOTKEY2_TITLE", "權益數"));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without trade-time support the request is sent at once with flag "0".
                if (supportsTradeTime) {
                    // The lookup result is a comma-separated string stored in the shared
                    // queryResultFields. The second field picks the flag only when
                    // isTradeTimeQuery() is true: a result of "A,P" gives "1", and "A,X" gives
                    // "0".
                    queryTradeTime(getSTKItem(), getMarketPrefix(), "03", new ICallback() {
                        @Override
                        public void callback(TelegramData telegramData) {
                            boolean success = telegramData.isSuccess();
                            if (success) {
                                String result = ParserTelegram.ParseFQSSpStkTxInfo(telegramData.content);
                                if (!TextUtils.isEmpty(result)) {
                                    queryResultFields = result.split(",");
                                    if (isTradeTimeQuery()) {
                                        sendF3087Query(queryResultFields[1].equals("P") ? "1" : "0");
                                        // The return stops the fallback send below, so each click
                                        // sends exactly one F3087 request.
                                        return;
                                    }
                                }
                            }
                            // A failed telegram, an empty parse result, or isTradeTimeQuery()
                            // being false all end here with flag "0".
                            sendF3087Query("0");
                        }

                        @Override
                        public void callbackTimeout() {
                            // On timeout the user gets a toast, and the query still goes out with
                            // the default flag "0".
                            ToastUtility.showMessage(activity, "無法查詢商品盤別，預設使用一般單!");
                            sendF3087Query("0");
                        }
                    });
                } else {
                    sendF3087Query("0");
                }
            }
        });
        Drawable icon = getResources().getDrawable(R.drawable.ic_speedorder_equity_numbers);
        ((TextView) view).setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null);
    }

    @Override
    protected void bindHotKey3(View view) {
        ((TextView) view).setText("平倉查詢");
        Drawable icon = getResources().getDrawable(R.drawable.ic_speedorder_offset_25);
        ((TextView) view).setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getSTKItem() != null) {
                    // The request uses the account at selectedAccountIndex in the unhidden-account
                    // list, with its branch ID and account number.
                    final UserDetailInfo info = unhiddenAccountList.get(selectedAccountIndex);
                    long dataTimeMargin = NetworkManager.getInstance().getDataTimeMargin();
                    // The F3084 body also carries the network data-time margin, the market prefix,
                    // the user info and the contract TradeInfo from getRequestTradeInfo. It is
                    // then wrapped in a WTMSG envelope with flag "Y".
                    String msg = TPJsonMyDataTelegram.F3084(info.getBID(), info.getAC(), dataTimeMargin, getMarketPrefix(),
                            userInfo, getRequestTradeInfo());
                    final String content = TPTelegram.getWTMSG(userInfo.getID(), info.getBID(), info.getAC(), "Y", msg);
                    // The publish call returns a request id, kept in queryRequestId. The reply
                    // arrives in telegramCallback and is dispatched as message 3.
                    queryRequestId = PublishTelegram.getInstance().send("p",
                            "TP_SERVER", accInfo.getTPProdID(), content, telegramCallback);
                } else {
                    // With no item selected, message 23 carries the localized empty-code text to
                    // the handler, which shows it in an alert dialog.
                    handler.sendMessage(handler.obtainMessage(23, MyOptionSpeedOrder.this.message.getMessage("SPEEDORDER_EMPTY_CODE")));
                }
            }
        });
        Drawable offsetIcon = getResources().getDrawable(R.drawable.ic_speedorder_offset);
        ((TextView) view).setCompoundDrawablesRelativeWithIntrinsicBounds(offsetIcon, null, null, null);
    }

    @Override
    public Handler createOrderHandler(int what, Looper looper) {
        // Order handling uses MLSOrderHandler, which receives the activity, the what code, the
        // looper and this screen.
        return new MLSOrderHandler(activity, what, looper, this);
    }

    @Override
    protected void onPriceListReady(STKItem info, List<Price> prices) {
        // The base class processes the list first. The trade type is then reapplied on the UI
        // thread, and only while the screen is still attached, because the view is touched.
        super.onPriceListReady(info, prices);
        if (isAttached) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    futuresConditionView.changeTradeType(2);
                }
            });
        }
    }

    /**
     * On a successful transport reply, the payload is parsed into a function ID and a WTmsg item.
     * A business failure shows "(retCode)errMsg"; a success is posted to the handler as message 1
     * for F3083, 2 for F3087 or 3 for F3084. Any other funcID is ignored.
     */
    protected ICallback telegramCallback = new ICallback() {
        @Override
        public void callback(TelegramData telegramData) {
            if (telegramData.isSuccess()) {
                //非同步電文
                TPTelegramData tpTelegramData = TPParse.parseTelegram(activity, telegramData);
                String funcType = tpTelegramData.funcID;
                WTmsgParserItem tpParseData = tpTelegramData.wTmsgParserItem;
                if (!tpParseData.isSuccess()) {
                    showErrorMessage("(" + tpParseData.retCode + ")" + tpParseData.errMsg);
                    return;
                }

                if (funcType.equals("F3083")) {
                    // Going through the handler moves the tooltip work onto the looper of the
                    // thread that built this object, since the no-argument Handler binds to that
                    // looper.
                    handler.sendMessage(handler.obtainMessage(1, tpParseData));
                } else if (funcType.equals("F3087")) {
                    handler.sendMessage(handler.obtainMessage(2, tpParseData));
                } else if (funcType.equals("F3084")) {
                    handler.sendMessage(handler.obtainMessage(3, tpParseData));
                }
            } else {
                // A transport failure shows "(peterCode,gatewayCode)message". For example, codes 5
                // and 7 with text "busy" give "(5,7)busy".
                showErrorMessage("(" + telegramData.peterCode + "," + telegramData.gatewayCode + ")" + telegramData.message);
            }
        }

        @Override
        public void callbackTimeout() {
            // A timeout clears isViewActive just as showErrorMessage does, but the toast is fixed
            // text.
            isViewActive = false;
            ToastUtility.showMessage(activity, "查詢帳務功能逾時");
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every tooltip and the condition view use this helper for number formatting and gain/loss
        // colouring. It is built from the activity and the page market type.
        orderHelper = new MySpeedOrderHelper(activity, getPageMarketType());
    }

    @Override
    public void showErrorMessage(String errorMessage) {
        // isViewActive is cleared before the toast, so an error ends the pending query state just
        // as a delivered reply does in the handler.
        isViewActive = false;
        ToastUtility.showMessage(activity, errorMessage);
    }

    @Override
    protected void updateReportList(List<ActiveReport> resolveList, boolean isFirstUpdate) {
        // A null or empty list changes nothing.
        if (resolveList == null) {
            return;
        }
        if (resolveList.isEmpty()) {
            return;
        }
        // Only the first report's action is checked. If it is AlterPrice, the order report is
        // requested again with false; otherwise the whole list goes to the base class.
        ActiveReport activeReport = resolveList.get(0);
        if (activeReport.action == ActiveReport.ActionType.AlterPrice) {
            requestOrderReport(false);
        } else {
            super.updateReportList(resolveList, isFirstUpdate);
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(final android.os.Message msg) {
            int what = msg.what;
            // isViewActive is cleared for every message, including what codes with no case below.
            isViewActive = false;

            switch (what) {
                case 1:
                    WTmsgParserItem tmgmsg = (WTmsgParserItem) msg.obj;
                    // Cases 1 to 3 expect the parsed WTmsg item posted by telegramCallback. Each
                    // case runs the tooltip for the same funcID mapping.
                    showF3083Tooltip(tmgmsg);
                    break;

                case 2:
                    tmgmsg = (WTmsgParserItem) msg.obj;
                    showF3087Tooltip(tmgmsg);
                    break;

                case 3:
                    tmgmsg = (WTmsgParserItem) msg.obj;
                    showF3084Tooltip(tmgmsg);
                    break;

                case 23:
                    String errorMsg = (String) msg.obj;
                    // The posted text is used as a lookup key with itself as the default. Text
                    // that has no entry is therefore shown unchanged.
                    DialogUtility.showSimpleAlertDialog(activity, message.getMessageWithDefaultString(errorMsg, errorMsg)).show();
                    break;
            }
        }
    };
}

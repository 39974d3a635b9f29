/*
 * Subclass of the futures speed-order screen that fills three hotkey popups with account, equity
 * and position summaries taken from server replies. Each query is published with orderCallback.
 * The callback parses the reply, checks both the transport result and the parsed return code, and
 * posts the parsed item to the handler under what code 1, 2 or 3, depending on the function ID.
 * The handler clears isViewActive and calls the matching show*Tooltip method. Each of those
 * methods inflates a layout, fills at most two rows and anchors the popup to its hotkey. The
 * tooltips format values through orderHelper, which onCreate replaces, so they depend on onCreate
 * having run.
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
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.drateto.trade.speedorder.order.FuturesSpeedOrder;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.widget.utility.DialogUtility;

import java.util.List;

/**
 * 極速下單 - 期貨
 */
public class MyFuturesSpeedOrder extends FuturesSpeedOrder {

    /**
     * Shared singleton that turns message keys into display text, falling back to a default string
     * when a key has no entry.
     */
    private Message message = Message.getInstance();

    /**
     * Single callback for the TP queries on this screen; getCallback also hands it to the base
     * class. Two checks apply in order: the transport result of telegramData, then the parsed
     * item's own success flag. Only then is a reply routed by funcID, and an unmatched funcID is
     * dropped without any message.
     */
    protected ICallback orderCallback = new ICallback() {

        @Override
        public void callback(TelegramData telegramData) {
            if (telegramData.isSuccess()) {
                TPTelegramData tpData = TPParse.parseTelegram(activity,
                        telegramData);
                String funcID = tpData.funcID;
                WTmsgParserItem parserItem = tpData.wTmsgParserItem;
                // A business failure is shown as the return code in parentheses followed by the
                // text, e.g. retCode 99 and errMsg "busy" give "(99)busy".
                if (!parserItem.isSuccess()) {
                    showErrorMessage("(" + parserItem.retCode + ")"
                            + parserItem.errMsg);
                } else {
                    // The parsed item is posted rather than shown here, so the tooltip views are
                    // built on the handler's thread. The what codes 1, 2 and 3 must stay in step
                    // with the switch in handleMessage.
                    if (funcID.equals("F3083")) {
                        handler.sendMessage(handler.obtainMessage(1,
                                parserItem));
                    } else if (funcID.equals("F3087")) {
                        handler.sendMessage(handler.obtainMessage(2,
                                parserItem));
                    } else if (funcID.equals("F3084")) {
                        handler.sendMessage(handler.obtainMessage(3,
                                parserItem));
                    }
                }
            } else {
                // A transport failure shows both codes before the text, e.g. "(1,2)text".
                showErrorMessage("(" + telegramData.peterCode + ","
                        + telegramData.gatewayCode + ")" + telegramData.message);
            }
        }

        // A timeout clears isViewActive, as the handler and showErrorMessage also do, and then
        // shows a timeout toast instead of a tooltip.
        @Override
        public void callbackTimeout() {
            isViewActive = false;
            ToastUtility.showMessage(activity, "查詢帳務功能逾時");
        }
    };

    /**
     * Built with no Looper argument, so it runs on the Looper of the thread that constructs this
     * object. It turns posted replies into popups, and uses code 23 for error text shown in a
     * dialog.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            WTmsgParserItem parserItem;
            int what = msg.what;
            // Cleared for every message, including unknown what values that match no case.
            isViewActive = false;
            switch (what) {
                case 1: {// F3083
                    parserItem = (WTmsgParserItem) msg.obj;
                    showAccountTooltip(parserItem);
                }
                break;
                case 2: {
                    parserItem = (WTmsgParserItem) msg.obj;
                    showEquityTooltip(parserItem);
                }
                break;
                case 3: {
                    parserItem = (WTmsgParserItem) msg.obj;
                    showPositionTooltip(parserItem);
                }
                break;
                // Posted by hotkey 3 when no item is selected. The text is used both as lookup key
                // and as default, so a string with no entry is shown as it is.
                case 23: {
                    String errMsg = (String) msg.obj;
                    String messageWithDefaultString = message.getMessageWithDefaultString(
                            errMsg, errMsg);
                    DialogUtility.showSimpleAlertDialog(activity, messageWithDefaultString).show();
                }
                break;
            }
        }
    };

    /**
     * Empty or null input shows "--". Any other value is rounded to two decimals by
     * formatFloatValue and then passed through NumberUtil.format. Only the D35 and D88 columns use
     * this; the other cells go through orderHelper.formatNumber.
     */
    private String format(String source) {
        if (TextUtils.isEmpty(source)) {
            return "--";
        }

        return NumberUtil.format(NumberUtil.formatFloatValue(source, 2));
    }

    // 顯示帳務的tooltip
    @Override
    protected void showAccountTooltip(WTmsgParserItem itemF3083) {
        // Popup width is the real display width minus 50 pixels, e.g. a 1080-pixel screen gives
        // 1030.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(dm);
        int width = dm.widthPixels - 50;

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View tooltipLayout = inflater.inflate(R.layout.speedorder_accounts_fo_function1, null);
        tooltipLayout.findViewById(R.id.more)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The detail index passed here is 0. The equity popup uses 1 for its
                        // regular section and 3 for after hours, and the position popup uses 2.
                        forwardToAccountDetail(foCommands, 0);
                    }
                });

        // The popup hangs from the first hotkey in the top hotkey section of rootView.
        TextView anchor = (TextView) rootView.findViewById(R.id.speedorder_main_content_top_hot_key_section)
                .findViewById(R.id.speedorder_top_hotkey1);
        final TextView concise_r1c2 = (TextView) tooltipLayout.findViewById(R.id.tetxview_r1c2);
        final TextView concise_r1c3 = (TextView) tooltipLayout.findViewById(R.id.tetxview_r1c3);
        final TextView concise_r1c4 = (TextView) tooltipLayout.findViewById(R.id.tetxview_r1c4);
        final TextView concise_r2c2 = (TextView) tooltipLayout.findViewById(R.id.tetxview_r2c2);
        final TextView concise_r2c3 = (TextView) tooltipLayout.findViewById(R.id.tetxview_r2c3);
        final TextView concise_r2c4 = (TextView) tooltipLayout.findViewById(R.id.tetxview_r2c4);
        // Both fourth-column cells start white. When a row is filled, its cell and value are then
        // passed to orderHelper.setTextColor, so a row that stays empty keeps white.
        concise_r1c4.setTextColor(activity.getResources().getColor(R.color.white));
        concise_r2c4.setTextColor(activity.getResources().getColor(R.color.white));
        // Only the first two rows of the reply are shown. With zero rows the layout keeps its own
        // text, and with one row the second row is left as inflated.
        if (itemF3083.getCount() > 0) {
            F3083.F3083Item f3083_1 = (F3083.F3083Item) itemF3083.getRowItem(0);
            concise_r1c2.setText(orderHelper.formatNumber(f3083_1.D31));
            concise_r1c3.setText(format(f3083_1.D35));
            orderHelper.setTextColor(concise_r1c4, f3083_1.D42);
            concise_r1c4.setText(orderHelper.formatNumber(f3083_1.D42));

            if (itemF3083.getCount() > 1) {
                F3083.F3083Item f3083_2 = (F3083.F3083Item) itemF3083.getRowItem(1);
                concise_r2c2.setText(orderHelper.formatNumber(f3083_2.D31));
                concise_r2c3.setText(format(f3083_2.D35));
                orderHelper.setTextColor(concise_r2c4, f3083_2.D42);
                concise_r2c4.setText(orderHelper.formatNumber(f3083_2.D42));
            }
        }

        // The popup is kept in the tooltip field.
        tooltip = showAnchoredTooltip(tooltipLayout, anchor, width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    // 顯示權益數的tooltip
    @Override
    protected void showEquityTooltip(WTmsgParserItem itemF3087) {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(dm);
        int width = dm.widthPixels - 50;

        // Integer division by five, e.g. 1030 / 5 = 206, so each fixed column gets 206 pixels.
        int columnWidth = width / 5;

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View tooltipLayout = inflater.inflate(R.layout.speedorder_accounts_fo_function2, null);
        tooltipLayout.findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forwardToAccountDetail(foCommands, 1);
            }
        });
        tooltipLayout.findViewById(R.id.after_hour_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forwardToAccountDetail(foCommands, 3);
            }
        });

        TextView anchor = (TextView) rootView.findViewById(R.id.speedorder_main_content_top_hot_key_section)
                .findViewById(R.id.speedorder_top_hotkey2);
        final TextView concise_r1c1_1 = (TextView) tooltipLayout.findViewById(R.id.tetxview_r1c1_1);
        final TextView concise_r1c1_2 = (TextView) tooltipLayout.findViewById(R.id.tetxview_r1c1_2);
        final TextView concise_r1c2 = (TextView) tooltipLayout.findViewById(R.id.tetxview_r1c2);
        final TextView concise_r1c3 = (TextView) tooltipLayout.findViewById(R.id.tetxview_r1c3);
        final TextView concise_r1c4 = (TextView) tooltipLayout.findViewById(R.id.tetxview_r1c4);
        final TextView concise_r1c5 = (TextView) tooltipLayout.findViewById(R.id.tetxview_r1c5);

        final TextView concise_after_hour_r1c1_1 = (TextView) tooltipLayout.findViewById(R.id.tetxview_after_hour_r1c1_1);
        final TextView concise_after_hour_r1c1_2 = (TextView) tooltipLayout.findViewById(R.id.tetxview_after_hour_r1c1_2);
        final TextView concise_after_hour_r1c2 = (TextView) tooltipLayout.findViewById(R.id.tetxview_after_hour_r1c2);
        final TextView concise_after_hour_r1c3 = (TextView) tooltipLayout.findViewById(R.id.tetxview_after_hour_r1c3);
        final TextView concise_after_hour_r1c4 = (TextView) tooltipLayout.findViewById(R.id.tetxview_after_hour_r1c4);
        final TextView concise_after_hour_r1c5 = (TextView) tooltipLayout.findViewById(R.id.tetxview_after_hour_r1c5);

        // count drives the regular section and count2 drives the after-hours section. Each section
        // is filled only when its own count is positive.
        int count = itemF3087.getCount();
        int count2 = itemF3087.getCount2();

        // The second currency label is hidden first and shown again only for NTD. The widths
        // change LayoutParams before the popup is laid out, so they take effect when it is shown.
        if (count > 0) {
            concise_r1c1_2.setVisibility(View.GONE);
            concise_r1c2.getLayoutParams().width = columnWidth;
            concise_r1c3.getLayoutParams().width = columnWidth;
            concise_r1c4.getLayoutParams().width = columnWidth;
            concise_r1c5.getLayoutParams().width = columnWidth;
            // The cast holds because only F3087 replies reach this method through handler code 2.
            F3087.F3087Item f3087Item = ((F3087) itemF3087).getNTDItem();
            // An NTD row gets a two-part label, "domestic" and "NT dollar". Any other currency
            // shows its name in the first label only.
            if (f3087Item.D20.equals("NTD")) {
                concise_r1c1_2.setVisibility(View.VISIBLE);
                concise_r1c1_1.setText("國內");
                concise_r1c1_2.setText("臺幣");
            } else {
                concise_r1c1_1.setText(f3087Item.getCurrencyName());
            }

            concise_r1c2.setText(orderHelper.formatNumber(f3087Item.D74));
            concise_r1c3.setText(orderHelper.formatNumber(f3087Item.D82));
            concise_r1c4.setText(orderHelper.formatNumber(f3087Item.D85));
            concise_r1c5.setText(format(f3087Item.D88));
        }

        // Same steps as the regular section, but using getNTDItem2 and the after-hour views.
        if (count2 > 0) {
            concise_after_hour_r1c1_2.setVisibility(View.GONE);
            concise_after_hour_r1c2.getLayoutParams().width = columnWidth;
            concise_after_hour_r1c3.getLayoutParams().width = columnWidth;
            concise_after_hour_r1c4.getLayoutParams().width = columnWidth;
            concise_after_hour_r1c5.getLayoutParams().width = columnWidth;
            F3087.F3087Item f3087Item2 = ((F3087) itemF3087).getNTDItem2();
            if (f3087Item2.D20.equals("NTD")) {
                concise_after_hour_r1c1_2.setVisibility(View.VISIBLE);
                concise_after_hour_r1c1_1.setText("國內");
                concise_after_hour_r1c1_2.setText("臺幣");
            } else {
                concise_after_hour_r1c1_1.setText(f3087Item2.getCurrencyName());
            }

            concise_after_hour_r1c2.setText(orderHelper.formatNumber(f3087Item2.D74));
            concise_after_hour_r1c3.setText(orderHelper.formatNumber(f3087Item2.D82));
            concise_after_hour_r1c4.setText(orderHelper.formatNumber(f3087Item2.D85));
            concise_after_hour_r1c5.setText(format(f3087Item2.D88));
        }

        TextView concise_subtitle = (TextView) tooltipLayout.findViewById(R.id.subtitle);
        TextView concise_after_hour_subtitle = (TextView) tooltipLayout.findViewById(R.id.after_hour_subtitle);
        // Subtitles come from ACCInfo keys, with the built-in text used when a key has no entry.
        concise_subtitle.setText(ACCInfo.getMessageWithDefaultString("FUTURES_HOTKEY2_SUBTITLE", "一般"));
        concise_after_hour_subtitle.setText(ACCInfo.getMessageWithDefaultString("FUTURES_AFTER_HOUR_HOTKEY2_SUBTITLE", "盤後"));
        tooltip = showAnchoredTooltip(tooltipLayout, anchor, width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void showPositionTooltip(WTmsgParserItem itemF3084) {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(dm);
        int width = dm.widthPixels - 50;

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View tooltipLayout = inflater.inflate(R.layout.speedorder_accounts_fo_function3, null);
        tooltipLayout.findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forwardToAccountDetail(foCommands, 2);
            }
        });

        TextView anchor = (TextView) rootView.findViewById(R.id.speedorder_main_content_top_hot_key_section)
                .findViewById(R.id.speedorder_top_hotkey3);

        // These four references are pointed at the row-1 cells on the first pass and at the row-2
        // cells on the second, so a single body fills both rows.
        TextView concise_r1c1 = null;
        TextView concise_r1c2 = null;
        TextView concise_r1c3 = null;
        TextView concise_r1c4 = null;

        int count = itemF3084.getCount();
        int count2 = itemF3084.getCount2();

        // count only decides whether the section is filled. The list size bounds the loop, which
        // stops at two rows, so a list of one row fills row 1 and leaves row 2 as inflated.
        if (count > 0) {
            for (int i = 0; i < 2; i++) {
                if (itemF3084.getRowItemList().size() <= i) {
                    break;
                }

                F3084.F3084Item f3084Item = (F3084.F3084Item) itemF3084.getRowItemList().get(i);

                if (i == 0) {
                    concise_r1c1 = (TextView) tooltipLayout.findViewById(R.id.tetxview_r1c1);
                    concise_r1c2 = (TextView) tooltipLayout.findViewById(R.id.tetxview_r1c2);
                    concise_r1c3 = (TextView) tooltipLayout.findViewById(R.id.tetxview_r1c3);
                    concise_r1c4 = (TextView) tooltipLayout.findViewById(R.id.tetxview_r1c4);
                } else if (i == 1) {
                    concise_r1c1 = (TextView) tooltipLayout.findViewById(R.id.tetxview_r2c1);
                    concise_r1c2 = (TextView) tooltipLayout.findViewById(R.id.tetxview_r2c2);
                    concise_r1c3 = (TextView) tooltipLayout.findViewById(R.id.tetxview_r2c3);
                    concise_r1c4 = (TextView) tooltipLayout.findViewById(R.id.tetxview_r2c4);
                }

                // The cell is reset to white and then recoloured by orderHelper.setTextColor from
                // D45, so each refresh starts from the same base colour.
                concise_r1c4.setTextColor(activity.getResources().getColor(R.color.white));
                concise_r1c1.setText(f3084Item.getBSModeName());
                concise_r1c2.setText(orderHelper.formatNumber(f3084Item.D32));
                concise_r1c3.setText(orderHelper.formatNumber(f3084Item.D35));
                concise_r1c4.setText(orderHelper.formatNumber(f3084Item.D45));
                orderHelper.setTextColor(concise_r1c4, f3084Item.D45);
            }
        }

        TextView concise_after_hour_r1c1 = null;
        TextView concise_after_hour_r1c2 = null;
        TextView concise_after_hour_r1c3 = null;
        TextView concise_after_hour_r1c4 = null;
        /** 盤後 **/
        if (count2 > 0) {
            // After-hours rows come from getRow2ItemList and use the same two-row cap and early
            // break, with the after_hour cells.
            for (int i = 0; i < 2; i++) {
                if (itemF3084.getRow2ItemList().size() <= i) {
                    break;
                }

                F3084.F3084Item f3084Item = (F3084.F3084Item) itemF3084.getRow2ItemList().get(i);

                if (i == 0) {
                    concise_after_hour_r1c1 = (TextView) tooltipLayout.findViewById(R.id.after_hour_tetxview_r1c1);
                    concise_after_hour_r1c2 = (TextView) tooltipLayout.findViewById(R.id.after_hour_tetxview_r1c2);
                    concise_after_hour_r1c3 = (TextView) tooltipLayout.findViewById(R.id.after_hour_tetxview_r1c3);
                    concise_after_hour_r1c4 = (TextView) tooltipLayout.findViewById(R.id.after_hour_tetxview_r1c4);
                } else if (i == 1) {
                    concise_after_hour_r1c1 = (TextView) tooltipLayout.findViewById(R.id.after_hour_tetxview_r2c1);
                    concise_after_hour_r1c2 = (TextView) tooltipLayout.findViewById(R.id.after_hour_tetxview_r2c2);
                    concise_after_hour_r1c3 = (TextView) tooltipLayout.findViewById(R.id.after_hour_tetxview_r2c3);
                    concise_after_hour_r1c4 = (TextView) tooltipLayout.findViewById(R.id.after_hour_tetxview_r2c4);
                }

                concise_after_hour_r1c4.setTextColor(activity.getResources().getColor(R.color.white));
                concise_after_hour_r1c1.setText(f3084Item.getBSModeName());
                concise_after_hour_r1c2.setText(orderHelper.formatNumber(f3084Item.D32));
                concise_after_hour_r1c3.setText(orderHelper.formatNumber(f3084Item.D35));
                concise_after_hour_r1c4.setText(orderHelper.formatNumber(f3084Item.D45));
                orderHelper.setTextColor(concise_after_hour_r1c4, f3084Item.D45);
            }
        }

        TextView concise_subtitle = (TextView) tooltipLayout.findViewById(R.id.subtitle);
        TextView concise_after_hour_subtitle = (TextView) tooltipLayout.findViewById(R.id.after_hour_subtitle);
        // The regular and after-hours subtitles each fall back to built-in text when their ACCInfo
        // key has no entry.
        concise_subtitle.setText(ACCInfo.getMessageWithDefaultString("FUTURES_HOTKEY3_SUBTITLE", "一般(T日沖銷)"));
        concise_after_hour_subtitle.setText(ACCInfo.getMessageWithDefaultString("FUTURES_AFTER_HOUR_HOTKEY3_SUBTITLE", "盤後(T+1日沖銷)"));
        tooltip = showAnchoredTooltip(tooltipLayout, anchor, width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Labels hotkey 2 and, on click, sends the equity query with a session parameter. That
     * parameter is "1" only when a trade-time lookup reports code "P"; every other outcome sends
     * "0".
     */
    @Override
    protected void bindHotKey2(View button) {
        TextView txtText = (TextView) button;
        txtText.setText(message.getMessageWithDefaultString("SPEEDORDER_FUTURES_HOTKEY2_TITLE", "權益數"));

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without trade-time support, no lookup is made and "0" is sent straight away.
                if (supportsTradeTime) {
                    queryTradeTime(getSTKItem(), getMarketPrefix(), "03", new ICallback() {
                        @Override
                        public void callback(TelegramData telegramData) {
                            if (telegramData.isSuccess()) {
                                String sSpStkTxInfo = ParserTelegram.ParseFQSSpStkTxInfo(telegramData.content);

                                if (!TextUtils.isEmpty(sSpStkTxInfo)) {
                                    // The split result is stored in the field queryResultFields
                                    // before isTradeTimeQuery is asked. Index 1 holds the session
                                    // code, e.g. "A,P" gives "P" and therefore txParam "1".
                                    queryResultFields = sSpStkTxInfo.split(",");

                                    if (isTradeTimeQuery()) {
                                        String taCode = queryResultFields[1];
                                        String txParam = "0";

                                        if (taCode.equals("P")) {
                                            txParam = "1";
                                        }
                                        sendF3087(txParam);
                                        return;
                                    }
                                }
                            }

                            // Reached on a failed lookup, an empty info string, or when
                            // isTradeTimeQuery is false; in all of these the regular parameter is
                            // used.
                            sendF3087("0");
                        }

                        @Override
                        public void callbackTimeout() {
                            // On lookup timeout the user is told the session could not be read,
                            // and the query still goes out with the regular parameter.
                            ToastUtility.showMessage(activity, "無法查詢商品盤別，預設使用一般單!");
                            sendF3087("0");
                        }
                    });
                } else {
                    sendF3087("0");
                }
            }
        });

        // The icon is set after the click listener, replacing any icon the layout gave the button.
        Drawable leftIcon = getResources().getDrawable(R.drawable.ic_speedorder_equity_numbers);
        TextView.class.cast(button).setCompoundDrawablesRelativeWithIntrinsicBounds(leftIcon, null, null, null);
    }

    /**
     * Labels hotkey 3 and, on click, builds and publishes an F3084 position query for the selected
     * account and contract. Its reply reaches showPositionTooltip through orderCallback and
     * handler code 3.
     */
    @Override
    protected void bindHotKey3(View button) {
        TextView txtText = (TextView) button;
        txtText.setText("平倉查詢");
        Drawable drawable = getResources().getDrawable(R.drawable.ic_speedorder_offset_25);
        txtText.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A selected item is required. Without one, code 23 shows the
                // SPEEDORDER_EMPTY_CODE text in a dialog and nothing is sent.
                if (getSTKItem() != null) {
                    // The account is the entry at selectedAccountIndex in unhiddenAccountList, and
                    // acdate is the network time margin.
                    UserDetailInfo userDetailInfo = unhiddenAccountList.get(selectedAccountIndex);
                    long acdate = NetworkManager.getInstance().getDataTimeMargin();
                    String market_code = getMarketPrefix();

                    // Only the contract date is set; STPRICE and CAPU are sent empty.
                    TradeInfo tradeinfo = new TradeInfo();
                    tradeinfo.setFODATE(getCurrentSelectedContractData().date);
                    tradeinfo.setSTPRICE("");
                    tradeinfo.setCAPU("");

                    String f3084Msg = TPJsonMyDataTelegram.F3084(userDetailInfo.getBID(),
                            userDetailInfo.getAC(), acdate, market_code,
                            userInfo, tradeinfo);
                    // The F3084 body is wrapped with the user ID, branch, account and the flag
                    // "Y". It is then published to TP_SERVER, and the returned id is kept in
                    // queryRequestId.
                    String wtmsg = TPTelegram.getWTMSG(userInfo.getID(), userDetailInfo.getBID(), userDetailInfo.getAC(), "Y", f3084Msg);
                    queryRequestId = PublishTelegram.getInstance().send("p", "TP_SERVER",
                            accInfo.getTPProdID(), wtmsg, orderCallback);
                } else {
                    handler.sendMessage(handler.obtainMessage(23,
                            message.getMessage("SPEEDORDER_EMPTY_CODE")));
                }
            }
        });

        // This runs last, so ic_speedorder_offset is the icon the button ends with.
        Drawable leftIcon = getResources().getDrawable(R.drawable.ic_speedorder_offset);
        TextView.class.cast(button).setCompoundDrawablesRelativeWithIntrinsicBounds(leftIcon, null, null, null);
    }

    /**
     * Order handling for this screen goes to an MLSOrderHandler on the given looper, holding this
     * screen as its owner.
     */
    @Override
    public Handler createOrderHandler(int stockType, Looper looper) {
        return new MLSOrderHandler(activity, stockType, looper, MyFuturesSpeedOrder.this);
    }

    /**
     * orderHelper is replaced only after super.onCreate has run. Every tooltip formats and colours
     * its values through this helper.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orderHelper = new MySpeedOrderHelper(activity, getPageMarketType());
    }

    /**
     * Clears isViewActive before the toast, matching what the handler and the timeout path do.
     */
    @Override
    public void showErrorMessage(String errorMessage) {
        isViewActive = false;
        ToastUtility.showMessage(activity, errorMessage);
    }

    /**
     * A null or empty list is ignored and super is not called. Only the first report is checked:
     * if it is a price change, the whole order report is requested again instead of merging this
     * list.
     */
    @Override
    protected void updateReportList(List<ActiveReport> reportList, boolean clear) {
        if (reportList != null && !reportList.isEmpty()) {
            ActiveReport activeReport = reportList.get(0);
            if (activeReport.action == ActiveReport.ActionType.AlterPrice) {
                requestOrderReport(false);
                return;
            }
            super.updateReportList(reportList, clear);
        }
    }

    /**
     * Hands the base class the same callback, so its replies follow the same routing into the
     * handler.
     */
    @Override
    protected ICallback getCallback() {
        return orderCallback;
    }

}

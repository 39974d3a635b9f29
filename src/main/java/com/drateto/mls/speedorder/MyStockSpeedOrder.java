/*
 * Android speed-order stock screen that extends the shared StockSpeedOrder base and swaps in its
 * own order handler, helper, account query, error toast and dialog text. It also shows a red alert
 * on the order confirmation view for one page and order-type pair, and routes active reports so
 * price alterations only refresh the order list. Three tooltip methods fill table layouts from
 * parsed row lists, colour signed values, and anchor the result to one of three hot-key tags.
 * Their tooltip is stored in the shared tooltip field, and each More button opens the account
 * function page at index 0, 1 or 2.
 */
package com.drateto.mls.speedorder;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.mls.R;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.Message;
import com.drateto.securities.tpparser.speedorder.ActiveReport;
import com.drateto.securities.tpparser.speedorder.S3083;
import com.drateto.securities.tpparser.speedorder.S3086;
import com.drateto.securities.tpparser.speedorder.S3087;
import com.drateto.securities.tpparser.speedorder.WTmsgParserItem;
import com.drateto.trade.speedorder.helper.NumberUtil;
import com.drateto.trade.speedorder.model.StockTransactionType;
import com.drateto.trade.speedorder.order.StockSpeedOrder;
import com.drateto.variable.utility.ToastUtility;

import java.math.BigDecimal;
import java.util.List;

public class MyStockSpeedOrder extends StockSpeedOrder {

    /**
     * Gives the base class an MLSOrderHandler bound to the hosting activity, the requested target
     * id and looper, and this fragment.
     */
    @Override
    public Handler createOrderHandler(int targetId, Looper looper) {
        return new MLSOrderHandler(activity, targetId, looper, this);
    }

    /**
     * The account query is sent through the helper's query3007 with an empty string argument.
     */
    @Override
    protected void requestAccountQuery() {
        orderHelper.query3007("");
    }

    /**
     * The base onCreate runs first, and then orderHelper is assigned a MySpeedOrderHelper built
     * from the activity and getPageMarketType(). Calls that use orderHelper after this point go
     * through that helper.
     */
    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        orderHelper = new MySpeedOrderHelper(activity, getPageMarketType());
    }

    /**
     * Errors show as a toast in the fragment's context, not as a dialog.
     */
    @Override
    public void showErrorMessage(String response) {
        ToastUtility.showMessage(context, response);
    }

    /**
     * The dialog text is looked up from Message under the reservation-order key, with a default
     * string, and that looked-up text is what the base class displays.
     */
    @Override
    public void showReserveAlertDialog(String msg) {
        msg = Message.getInstance().getMessageWithDefaultString("STOCK_RESERVATION_ORDER_FUNC", "W3006");
        super.showReserveAlertDialog(msg);
    }

    /**
     * The extra section stays as the layout defines it unless pageId is 3 and the current order
     * type is dayTradeSell. With both true the section becomes visible, and the divider and alert
     * text show only when ACCInfo's first-sell alert flag is set.
     */
    @Override
    protected void setupConfirmAdditionalMessage(View view, int pageId) {
        boolean isDelivery = pageId == 3;
        boolean isDayTradeSell = getCurrentStockOrderType() == StockTransactionType.dayTradeSell;
        if (isDelivery && isDayTradeSell) {
            LinearLayout additionalLayout = (LinearLayout) view.findViewById(R.id.speedorder_confirm_additional_message);
            additionalLayout.setVisibility(View.VISIBLE);
            TextView alertMessageTextView = additionalLayout.findViewById(R.id.alert_message);

            if (ACCInfo.getInstance().getFirstSellAlertFlag()) {
                additionalLayout.findViewById(R.id.divider01).setVisibility(View.VISIBLE);
                alertMessageTextView.setVisibility(View.VISIBLE);
                StringBuffer sb = new StringBuffer();
                sb.append(ACCInfo.getInstance().getMessage("STOCK_ORDER_NOW_SELL_ALERT"));
                // The whole message is coloured red, from 0 to sb.length().
                // SPAN_EXCLUSIVE_INCLUSIVE also colours any text appended later at the end of the
                // span.
                final SpannableStringBuilder stringBuilder = new SpannableStringBuilder(sb.toString());
                final ForegroundColorSpan errorMessageColorSpan = new ForegroundColorSpan(Color.RED);
                stringBuilder.setSpan(errorMessageColorSpan, 0, sb.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                alertMessageTextView.setText(stringBuilder);
            }
        }
    }

    /**
     * Does nothing unless the fragment is added and not stopped, so views, context and rootView
     * are in use only while the screen is live.
     */
    @Override
    protected void showAccountFunction1Tooltip(WTmsgParserItem wTmsgParserItem) {
        if (isAdded() && !stopped) {
            WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            // getRealMetrics reports the full display size, and its width in pixels becomes the
            // tooltip width passed to createTooltip.
            windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;

            LayoutInflater inflater = LayoutInflater.from(getContext());
            TextView column1 = null, column2 = null, column3 = null;
            View additional = inflater.inflate(R.layout.speedorder_accounts_stock_function1, null);
            additional.findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // accountFunctionData is read when the button is clicked, not when the tooltip
                    // is built, and index 0 selects the first account function page.
                    showAccountFunctionPage(accountFunctionData, 0);
                }

            });

            View hotKeyTagTextView = rootView.findViewById(R.id.speedorder_main_content_top_hot_key_section);
            // The tooltip is anchored to the first hot-key tag inside the top hot-key section of
            // rootView.
            TextView tagTV = hotKeyTagTextView.findViewById(R.id.speedorder_top_hotkey1);

            // Fill up to three rows of the tooltip table
            int row_index = 0;
            // The row list is cast to S3083 items, so each element must be of that type for the
            // loop to run. The first three items fill table rows 1 to 3. On an empty list no row
            // is filled, but the tooltip is still created with the bare layout.
            for (S3083.S3083Item item : (List<S3083.S3083Item>) wTmsgParserItem.getRowItemList()) {
                if (row_index == 0) {
                    column1 = additional.findViewById(R.id.tetxview_r1c1);
                    column2 = additional.findViewById(R.id.tetxview_r1c2);
                    column3 = additional.findViewById(R.id.tetxview_r1c3);
                } else if (row_index == 1) {
                    column1 = additional.findViewById(R.id.tetxview_r2c1);
                    column2 = additional.findViewById(R.id.tetxview_r2c2);
                    column3 = additional.findViewById(R.id.tetxview_r2c3);
                } else if (row_index == 2) {
                    column1 = additional.findViewById(R.id.tetxview_r3c1);
                    column2 = additional.findViewById(R.id.tetxview_r3c2);
                    column3 = additional.findViewById(R.id.tetxview_r3c3);
                }
                column1.setText(orderHelper.formatString(item.getName()));
                column2.setText(orderHelper.formatNumber(item.D34));
                column3.setText(orderHelper.formatNumber(item.D36));
                row_index++;
            }
            // The new tooltip replaces the shared tooltip field, which other methods check and
            // dismiss.
            tooltip = createTooltip(additional, tagTV, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * A null or empty list is ignored and the base handler is not called. Only the first report's
     * action is checked: for AlterPrice the order list is refreshed with false and the base
     * handling is skipped; for any other action the whole list goes to the base class.
     */
    @Override
    protected void onActiveReportsReceived(List<ActiveReport> list, boolean canceled) {
        if (list != null && !list.isEmpty()) {
            ActiveReport report = list.get(0);
            if (report.action == ActiveReport.ActionType.AlterPrice) {
                refreshOrderList(false);
                return;
            }
            super.onActiveReportsReceived(list, canceled);
        }
    }

    @Override
    protected void showAccountFunction2Tooltip(WTmsgParserItem wTmsgParserItem) {
        if (isAdded() && !stopped) {
            WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;

            // A tooltip that is still showing is dismissed before the second tooltip replaces it
            // in the tooltip field.
            if (tooltip != null && isTooltipShowing) {
                tooltip.dismiss();
            }

            LayoutInflater inflater = LayoutInflater.from(getContext());
            TextView column1 = null, column2 = null, column3 = null, column4 = null;
            View additional2 = inflater.inflate(R.layout.speedorder_accounts_stock_function2, null);
            additional2.findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Index 1 opens the second account function page with the data current at
                    // click time.
                    showAccountFunctionPage(accountFunctionData, 1);
                }
            });

            View hotKeyTagTextView = rootView.findViewById(R.id.speedorder_main_content_top_hot_key_section);
            TextView tagTV = hotKeyTagTextView.findViewById(R.id.speedorder_top_hotkey2);
            int row_index = 0;
            // The rows are cast to S3086 items, and each item's name and three numeric fields fill
            // four columns of the matching row.
            for (S3086.S3086Item item : (List<S3086.S3086Item>) wTmsgParserItem.getRowItemList()) {
                if (row_index == 0) {
                    column1 = additional2.findViewById(R.id.tetxview_r1c1);
                    column2 = additional2.findViewById(R.id.tetxview_r1c2);
                    column3 = additional2.findViewById(R.id.tetxview_r1c3);
                    column4 = additional2.findViewById(R.id.tetxview_r1c4);
                } else if (row_index == 1) {
                    column1 = additional2.findViewById(R.id.tetxview_r2c1);
                    column2 = additional2.findViewById(R.id.tetxview_r2c2);
                    column3 = additional2.findViewById(R.id.tetxview_r2c3);
                    column4 = additional2.findViewById(R.id.tetxview_r2c4);
                } else if (row_index == 2) {
                    column1 = additional2.findViewById(R.id.tetxview_r3c1);
                    column2 = additional2.findViewById(R.id.tetxview_r3c2);
                    column3 = additional2.findViewById(R.id.tetxview_r3c3);
                    column4 = additional2.findViewById(R.id.tetxview_r3c4);
                }
                column1.setText(orderHelper.formatString(item.getName()));
                column2.setText(orderHelper.formatNumber(item.D7));
                // D10 passes through NumberUtil.formatFloatValue with precision 2 before the
                // helper formats it as a number.
                column3.setText(orderHelper.formatNumber(NumberUtil.formatFloatValue(item.D10, 2)));

                column4.setText(orderHelper.formatNumber(item.D42));

                // The sign of D42 picks the fourth column's colour: above zero uses R.color.red,
                // below zero uses R.color.green, and exactly zero keeps the layout's colour. For
                // example, -1.5 gives floatValue -1.5, which is below zero, so the text turns
                // green.
                BigDecimal ObjicRio1 = new BigDecimal(item.D42);
                if (ObjicRio1.floatValue() > 0) {
                    column4.setTextColor(context.getResources().getColor(R.color.red));
                } else if (ObjicRio1.floatValue() < 0) {
                    column4.setTextColor(context.getResources().getColor(R.color.green));
                }
                row_index++;
            }
            // The tooltip spans the full display width and wraps its height, anchored to the
            // second hot-key tag.
            tooltip = createTooltip(additional2, tagTV, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    protected void showAccountFunction3Tooltip(WTmsgParserItem wTmsgParserItem) {
        if (isAdded() && !stopped) {
            WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;

            LayoutInflater inflater = LayoutInflater.from(getContext());
            TextView column1 = null, column2 = null, column3 = null, column4 = null, column5 = null;
            View additional3 = inflater.inflate(R.layout.speedorder_accounts_stock_function3, null);
            additional3.findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Index 2 opens the third account function page.
                    showAccountFunctionPage(accountFunctionData, 2);
                }
            });

            View hotKeyTagTextView = rootView.findViewById(R.id.speedorder_main_content_top_hot_key_section);
            TextView tagTV = hotKeyTagTextView.findViewById(R.id.speedorder_top_hotkey3);
            int row_index = 0;
            // The rows are cast to S3087 items, and each item fills five columns of the matching
            // row: its name, three formatted numbers, and a percentage.
            for (S3087.S3087Item item : (List<S3087.S3087Item>) wTmsgParserItem.getRowItemList()) {
                if (row_index == 0) {
                    column1 = additional3.findViewById(R.id.tetxview_r1c1);
                    column2 = additional3.findViewById(R.id.tetxview_r1c2);
                    column3 = additional3.findViewById(R.id.tetxview_r1c3);
                    column4 = additional3.findViewById(R.id.tetxview_r1c4);
                    column5 = additional3.findViewById(R.id.tetxview_r1c5);
                } else if (row_index == 1) {
                    column1 = additional3.findViewById(R.id.tetxview_r2c1);
                    column2 = additional3.findViewById(R.id.tetxview_r2c2);
                    column3 = additional3.findViewById(R.id.tetxview_r2c3);
                    column4 = additional3.findViewById(R.id.tetxview_r2c4);
                    column5 = additional3.findViewById(R.id.tetxview_r2c5);
                } else if (row_index == 2) {
                    column1 = additional3.findViewById(R.id.tetxview_r3c1);
                    column2 = additional3.findViewById(R.id.tetxview_r3c2);
                    column3 = additional3.findViewById(R.id.tetxview_r3c3);
                    column4 = additional3.findViewById(R.id.tetxview_r3c4);
                    column5 = additional3.findViewById(R.id.tetxview_r3c5);
                }
                column1.setText(orderHelper.formatString(item.getName()));
                column2.setText(orderHelper.formatNumber(item.D66));
                column3.setText(orderHelper.formatNumber(item.D41));
                column4.setText(orderHelper.formatNumber(item.D75));
                // D76 is formatted with precision 2, then a "%" sign is appended after the
                // helper's number formatting, so the suffix is never passed through formatNumber.
                column5.setText(orderHelper.formatNumber(NumberUtil.formatFloatValue(item.D76, 2)) + "%");
                // D75 and D76 are coloured independently by sign, using the same red-above-zero
                // and green-below-zero rule. For example, D75 of 2 and D76 of -0.5 make column
                // four red and column five green, and a zero value leaves that column uncoloured.
                BigDecimal ObjicRio1 = new BigDecimal(item.D75);
                BigDecimal ObjicRio2 = new BigDecimal(item.D76);
                if (ObjicRio1.floatValue() > 0) {
                    column4.setTextColor(context.getResources().getColor(R.color.red));
                } else if (ObjicRio1.floatValue() < 0) {
                    column4.setTextColor(context.getResources().getColor(R.color.green));
                }
                if (ObjicRio2.floatValue() > 0) {
                    column5.setTextColor(context.getResources().getColor(R.color.red));
                } else if (ObjicRio2.floatValue() < 0) {
                    column5.setTextColor(context.getResources().getColor(R.color.green));
                }
                row_index++;
            }
            // The tooltip is anchored to the third hot-key tag and stored in the shared tooltip
            // field.
            tooltip = createTooltip(additional3, tagTV, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}

package com.drateto.trade.order;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.GOItem;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.R;
import com.drateto.trade.account.TPParse;
import com.drateto.trade.setup.GO_Setup;
import com.drateto.trade.widget.IStockEditText;
import com.drateto.trade.widget.StockEditText;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.MathUtility;
import com.drateto.variable.utility.ToastUtility;

public class GoTradeV2 extends BaseTrade implements ICallback, IStockEditText {
    // input
    protected StockEditText stockCodeEdit;
    // data
    protected GO_Setup goSetup;
    protected GOItem goItem;
    protected String stockCode = "";
    protected TextView estimatedText, estimatedBuyText;
    protected RadioGroup bsRadioGroup;
    /**
     * Other methods match these names by substring, "台" for the TWD account and "外" for the
     * foreign one. Index 0 and 1 must keep those characters.
     */
    protected String[] accountNames2 = new String[]{"台幣專戶", "外幣專戶"};
    int accountIndex2 = 0;
    protected Spinner currencySpinner;
    protected Button marketButton = null;
    protected Button currencyButton = null;
    protected TextView limitUpText = null;

    /**
     * 依幣別帳戶代碼選取對應的專戶
     */
    protected void SetCURRACC_StoreData(String curr) {
        // CURRACC and CURRACC_SHOW are parallel arrays: the display name is taken from the same
        // index as the matching currency code. If nothing matches, ans stays "" and no spinner
        // entry is selected.
        String[] tmp = tpParameters.getCURRACC();
        String[] accshow = tpParameters.getCURRACC_SHOW();
        String ans = "";

        for (int i = 0; i < tmp.length; i++) {
            if (tmp[i].equals(curr))
                ans = accshow[i];
        }

        for (int i = 0; i < accountNames2.length; i++) {
            if (accountNames2[i].equals(ans)) {
                Spinner CurrAcc = (Spinner) orderView.findViewById(R.id.go_sp_curr);
                CurrAcc.setSelection(i);
                if (currencyButton != null) {
                    currencyButton.setText(ans);
                    // The index is stored only when currencyButton exists, so the saved preference
                    // tracks the button text shown.
                    sharedPreferences.putInt("accountSpinnerIndex", getSpecialAccountSelectedPosition());
                }
            }
        }
    }

    /**
     * 台幣專戶時,港股及美股市場的幣別自動切換並禁選
     */
    protected void SetCurrSelect() {
        if (goSetup.getCustomizeTwoShowMode() == 1) {
            // The market is recognised by a substring of the market button text, so its label must
            // contain "港" or "美".
            if (accountNames2[getSpecialAccountSelectedPosition()].contains("台")) {
                if (marketButton.getText().toString().contains("港")) {
                    // For the HK market the 人民 currency is preferred and 港 is the fallback.
                    int index = (getCurrIndex("人民") != -1) ? getCurrIndex("人民") : getCurrIndex("港");
                    currencySpinner.setSelection(index);
                    currencySpinner.setEnabled(false);
                } else if (marketButton.getText().toString().contains("美")) {
                    int index = getCurrIndex("美");
                    currencySpinner.setSelection(index);
                    currencySpinner.setEnabled(false);
                } else {
                    // While the sell side is checked the spinner is left disabled. It is
                    // re-enabled only when sell is not checked.
                    RadioButton sellButton = (RadioButton) orderView.findViewById(R.id.g_rb_sell);
                    if (!sellButton.isChecked()) {
                        currencySpinner.setEnabled(true);
                    }
                }
            } else {
                RadioButton sellButton = (RadioButton) orderView.findViewById(R.id.g_rb_sell);
                if (!sellButton.isChecked()) {
                    currencySpinner.setEnabled(true);
                }

            }
        }
    }

    protected void SetupDefBS(String BS) {
        RadioButton buyButton = (RadioButton) orderView.findViewById(R.id.g_rb_buy);
        RadioButton sellButton = (RadioButton) orderView.findViewById(R.id.g_rb_sell);
        switch (BS) {
            case "1":
                // Only enabled buttons are changed. The background follows the side only when that
                // side's button could be checked.
                if (buyButton.isEnabled()) {
                    buyButton.setChecked(true);
                    orderView.setBackgroundColor(activity.getResources().getColor(buyBackgroundColor));
                }
                if (sellButton.isEnabled()) {
                    sellButton.setChecked(false);
                }
                break;
            case "2":
                if (buyButton.isEnabled()) {
                    buyButton.setChecked(false);
                }
                if (sellButton.isEnabled()) {
                    sellButton.setChecked(true);
                    orderView.setBackgroundColor(activity.getResources().getColor(sellBackgroundColor));
                }
                break;
            default:
                // The listener is detached while the group is cleared so clearCheck does not fire
                // sideCheckedListener. It is reattached before the background is reset.
                bsRadioGroup.setOnCheckedChangeListener(null);
                bsRadioGroup.clearCheck();
                bsRadioGroup.setOnCheckedChangeListener(sideCheckedListener);
                orderView.setBackgroundColor(activity.getResources().getColor(noneBackgroundColor));
                break;
        }
    }

    protected void SetupEstimatedText() {
        if (goSetup.getCustomizeThreeShowMode() == 2) {
            if (goItem != null) {

                RadioGroup sideGroup = (RadioGroup) orderView.findViewById(R.id.go_SRG_BS);
                if (sideGroup.getCheckedRadioButtonId() == R.id.g_rb_buy) {
                    ShowEstimatedLayout(true);
                    StringBuilder resBuy = new StringBuilder();
                    String accountType = accountNames2[getSpecialAccountSelectedPosition()];
                    String price = priceInput.getText().toString().trim();
                    String stockEdit = quantityInput.getText().toString().trim();
                    // A price of "--" counts as no price, and the estimate is left blank.
                    if (goItem != null && !price.equals("") && !price.equals("--")
                            && !stockEdit.equals("")) {
                        // The buy estimate is price × quantity at 4 decimals plus getTotalTax of
                        // that product. For example, 10.5 × 200 gives 2100 before tax.
                        String sum = tradeUtility.Math_Mult(4, price, stockEdit);
                        String totalTax = getTotalTax(4, sum,
                                goItem.TAX_RATE, goItem.TAX_MIN);
                        sum = tradeUtility.Math_Add(sum, totalTax);


                        // A foreign account converts from the stock's currency into the chosen
                        // settlement currency. Otherwise the amount is shown in the stock's own
                        // currency.
                        if (accountType.contains("外")) {
                            String currencyFrom = goItem.CURR;
                            // CURRID_USED is indexed by spinner position, so the spinner entries
                            // must line up with that array.
                            String currencyTo = goItem.CURRID_USED[currencySpinner.getSelectedItemPosition()];
                            String estimateAmountString = getTransPrice(6, currencyFrom, currencyTo, sum, false);
                            resBuy.append(currencyTo).append(" ").append(estimateAmountString);
                        } else {
                            resBuy.append(goItem.CURR);
                            String amount = tradeUtility.formatStrFloat_Down(4, sum);
                            resBuy.append(" ").append(amount);
                        }

                    } else {
                        resBuy.append(" ").append("");
                    }
                    estimatedBuyText.setText(resBuy.toString());
                    StringBuilder resSell = new StringBuilder();
                    // The TWD figure is filled only for the TWD account. It converts from the
                    // selected currency to TWD, and for other accounts the text is cleared.
                    if (accountType.contains("台")) {
                        if (goItem != null && !price.equals("") && !price.equals("--")
                                && !stockEdit.equals("")) {
                            String sum = tradeUtility.Math_Mult(4, price, stockEdit);
                            String totalTax = getTotalTax(4, sum,
                                    goItem.TAX_RATE,
                                    goItem.TAX_MIN);
                            sum = tradeUtility.Math_Add(sum, totalTax);
                            int index = currencySpinner.getSelectedItemPosition();
                            String currencyFrom = goItem.CURRID_USED[index];
                            String currencyTo = "TWD";
                            String amount = getTransPrice(6, currencyFrom, currencyTo, sum, true);
                            resSell.append("TWD").append(" ").append(amount);
                        } else {
                            resSell.append(" ").append("");
                        }
                    } else {
                        resSell.append("");
                    }
                    estimatedText.setText(resSell.toString());
                } else {
                    ShowEstimatedLayout(false);
                }
            }
        }
    }

    @Override
    public void SetupPrePrice() {
        String currentprice = priceInput.getText().toString();
    }

    protected void ShowCurrLimit() {
        // Nothing is shown, and the order does not proceed, when goItem or its currency is null.
        if (goItem != null && goItem.CURR != null) {
            AlertDialog.Builder select = new AlertDialog.Builder(activity);
            select.setTitle("下單提示")
                    .setMessage(goItem.LIMIT_SHOW)
                    .setPositiveButton(ACCInfo.getMessage("OK"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Order_Comfirm();
                                }
                            })
                    .setNegativeButton(ACCInfo.getMessage("CANCEL"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancel clears orderConfirmed so the order can be submitted
                                    // again.
                                    orderConfirmed = false;
                                }
                            }).show();
        }
    }

    protected void ShowEstimatedLayout(boolean show) {
        // Some layouts lack this block, hence the null checks.
        LinearLayout layoutEstimated = (LinearLayout) orderView.findViewById(R.id.go_layout_customize3_preamount);
        if (show) {
            if (layoutEstimated != null) {
                layoutEstimated.setVisibility(View.VISIBLE);
            }
        } else {
            if (layoutEstimated != null) {
                layoutEstimated.setVisibility(View.GONE);
            }
        }
    }

    protected void setYcloseTitle() {
        TextView ycloseTitle = (TextView) orderView.findViewById(R.id.go_nowprice1_yclose_price_title);
        // "昨收" is used when GO_YCLOSE_TITLE is not set.
        ycloseTitle.setText(messageProperties.getProperty("GO_YCLOSE_TITLE", "昨收"));
    }

    @Override
    protected void onNetworkStatusChanged2(NetworkStatus status) {
        PublishTelegram pt = PublishTelegram.getInstance();
        // Only a status of 0 is handled; any other status is ignored here.
        if (status.status == 0) {
            if (status.serverName.equals(pt.getServerName(pendingServerName, true))) {
                // A deferred lookup resumes once, when the server for pendingServerName
                // reconnects. The flags are cleared so it does not repeat.
                if (pendingRequest && !pendingServerName.equals("")) {
                    stockCode = pendingServerName;
                    uiHandler.sendEmptyMessage(0);
                    pendingRequest = false;
                    pendingServerName = "";
                }
            } else if (status.serverName.equals(pt.getServerName(pendingServerName, false))) {
                // On the other server, push is resent only when an item is loaded and has a quote
                // ID.
                if (stockItem != null && goItem != null) {
                    if (!TextUtils.isEmpty(goItem.dratetoQuoteID)) {
                        sendPush(stockItem);
                    }
                }
            }
        }
    }

    protected void adjustUnitForOrderBox(String defaultVol) {
        if (defaultVolEnabled && goConfig.isEnableGoDefaultVol()) {
            // If defaultVol does not parse, vol stays 1.
            int vol = 1;
            try {
                vol = Integer.parseInt(defaultVol);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // For HK, the lot count is multiplied by the configured default. For example,
            // defaultVol "2" with a config of "100" gives 200. Other markets take the config value
            // as is and ignore defaultVol.
            if (isHKMark()) {
                vol = vol * (TextUtils.isEmpty(goConfig.getGODefaultVol()) ? 1 : Integer.parseInt(goConfig.getGODefaultVol()));
                quantityInput.setText(String.valueOf(vol));
                quantityInput.setSelection(String.valueOf(vol).length());
            } else {
                quantityInput.setText(goConfig.getGODefaultVol());
                quantityInput.setSelection(goConfig.getGODefaultVol().length());
            }
        }
    }

    @Override
    public void buttonEventPriceAdd() {
        stepPriceUp(priceInput);
    }

    @Override
    public void buttonEventPriceDec() {
        stepPriceDown(priceInput);
    }

    @Override
    public void buttonEventVolAdd() {
        // The code field loses focus before the quantity is changed.
        stockCodeEdit.clearFocus();
        if (quantityInput.getText() != null) {
            String vol = quantityInput.getText().toString().trim();
            if (goItem == null) {
                if (vol.equals("")) {
                    quantityInput.setText("1");
                    quantityInput.setSelection(1);
                } else {
                    int ivol = 0;
                    try {
                        ivol = Integer.parseInt(vol);
                    } catch (NumberFormatException nfe) {
                    }

                    // Without a GOItem the step is 1. Text that fails to parse leaves ivol at 0,
                    // which resets the field to 1.
                    if (ivol < 1) {
                        quantityInput.setText("1");
                        quantityInput.setSelection(1);
                    } else {
                        ivol = ivol + 1;
                        quantityInput.setText(String.valueOf(ivol));
                        quantityInput.setSelection(String.valueOf(ivol).length());
                    }
                }
            } else {
                if (vol.equals("")) {
                    quantityInput.setText(goItem.TRADEUNIT);
                    quantityInput.setSelection(goItem.TRADEUNIT.length());
                } else {
                    int ivol = 0;
                    try {
                        ivol = Integer.parseInt(vol);
                    } catch (NumberFormatException nfe) {
                    }

                    // Text that fails to parse leaves ivol at 0, so it falls here and resets to
                    // one lot.
                    if (ivol < Integer.parseInt(goItem.TRADEUNIT)) {
                        quantityInput.setText(goItem.TRADEUNIT);
                        quantityInput.setSelection(goItem.TRADEUNIT.length());
                    } else {
                        if (!TextUtils.isEmpty(goItem.TRADEUNIT)) {
                            // res[0] is used as the quotient and res[1] as the remainder. An exact
                            // multiple grows by one lot, and anything else rounds up to the next
                            // lot. With TRADEUNIT 100, 300 becomes 400 and 250 becomes (2 + 1) ×
                            // 100 = 300.
                            String[] res = MathUtility.divRemainder(vol, goItem.TRADEUNIT);
                            if (res[1].equals("0")) {
                                ivol = ivol + Integer.parseInt(goItem.TRADEUNIT);
                                quantityInput.setText(String.valueOf(ivol));
                                quantityInput.setSelection(String.valueOf(ivol).length());
                            } else {
                                String add = MathUtility.add(res[0], "1");
                                String mul = MathUtility.mul(add, goItem.TRADEUNIT);
                                quantityInput.setText(mul);
                                quantityInput.setSelection(mul.length());
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void buttonEventVolDec() {
        stockCodeEdit.clearFocus();
        if (quantityInput.getText() != null) {
            String vol = quantityInput.getText().toString().trim();
            if (goItem == null) {
                if (vol.equals("")) {
                    quantityInput.setText("1");
                    quantityInput.setSelection(1);
                } else {
                    int ivol = 0;
                    try {
                        ivol = Integer.parseInt(vol);
                    } catch (NumberFormatException nfe) {
                    }

                    if (ivol <= 1) {
                        quantityInput.setText("1");
                        quantityInput.setSelection(1);
                    } else {
                        ivol = ivol - 1;
                        quantityInput.setText(String.valueOf(ivol));
                        quantityInput.setSelection(String.valueOf(ivol).length());
                    }
                }
            } else {
                if (vol.equals("")) {
                    quantityInput.setText(goItem.TRADEUNIT);
                    quantityInput.setSelection(goItem.TRADEUNIT.length());
                } else {
                    int ivol = 0;
                    try {
                        ivol = Integer.parseInt(vol);
                    } catch (NumberFormatException nfe) {
                    }

                    // At or below one lot the quantity stays at one lot, so decreasing never goes
                    // under TRADEUNIT.
                    if (ivol <= Integer.parseInt(goItem.TRADEUNIT)) {
                        quantityInput.setText(goItem.TRADEUNIT);
                        quantityInput.setSelection(goItem.TRADEUNIT.length());
                    } else {
                        if (!TextUtils.isEmpty(goItem.TRADEUNIT)) {
                            // This mirrors the increase. An exact multiple drops one lot, and
                            // anything else rounds down to the lower lot. With TRADEUNIT 100, 300
                            // becomes 200 and 250 becomes 2 × 100 = 200.
                            String[] res = MathUtility.divRemainder(vol, goItem.TRADEUNIT);
                            if (res[1].equals("0")) {
                                ivol = ivol - Integer.parseInt(goItem.TRADEUNIT);
                                quantityInput.setText(String.valueOf(ivol));
                                quantityInput.setSelection(String.valueOf(ivol).length());
                            } else {
                                String add = res[0];
                                String mul = MathUtility.mul(add, goItem.TRADEUNIT);
                                quantityInput.setText(mul);
                                quantityInput.setSelection(mul.length());
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void callback(final TelegramData td) {
        try {
            // Both codes must be 0 to parse the reply. Otherwise any message is shown and the
            // flags are cleared.
            if (td.peterCode == 0 && td.gatewayCode == 0) {
                final TPTelegramData ttd = TPParse.parseTelegram(activity, td);
                switch (ttd.funcID) {
                    case "GETSTK":
                        stockItem = new STKItem();
                        // The content is copied before parsing, and the first item of the list is
                        // used.
                        STKItem item = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(td.content)).list.get(0);
                        stockItem = item;
                        if (stockItem != null && !TextUtils.isEmpty(stockItem.error)) {
                            showErrorMessage(stockItem.error);
                        } else {
                            uiHandler.sendEmptyMessage(2);
                        }
                        break;
                    case "W6600":
                        // A failed check code returns before goItem is replaced, so the previous
                        // GOItem stays in effect.
                        if (!ttd.isCheckCodeSuccess()) {
                            accInfo.ServerCHKCODE = "";
                            stopProgressDialog();
                            clearflag();
                            uiHandler.sendEmptyMessage(12);
                            uiHandler.sendEmptyMessage(8);
                            return;
                        }
                        goItem = ttd.goitem;
                        // goItem is already replaced at this point, even when the reply has an
                        // empty GSTOCKID.
                        if ("".equals(goItem.GSTOCKID)) {
                            uiHandler.sendEmptyMessage(11);
                            return;
                        }
                        uiHandler.sendEmptyMessage(1);
                        break;
                    case "W6603":
                        // The return code is read from td.content starting at offset 3, with a
                        // length of content.length - 7.
                        String rtnCode = IOUtility.readString(IOUtility.readBytes(td.content, 3, td.content.length - 7));
                        uiHandler.sendMessage(uiHandler.obtainMessage(7, rtnCode));
                        break;
                    case "W6604":
                        String limitHint = ttd.message;
                        uiHandler.sendMessage(uiHandler.obtainMessage(10, limitHint));
                        break;
                    case "W1601":
                        AccountsObject ao = (AccountsObject) ttd.tp;
                        if (ttd.message != null) {
                            showErrorMessage(ttd.message);
                        } else {
                            if (accInfo.isACTIVE_POP_MSG()) {
                                sendActiveMsg(ao);
                            } else {
                                if (ao.getMSG() != null) {
                                    showErrorMessage(ao.getMSG());
                                } else {
                                    showErrorMessage(ACCInfo.getMessage("O_DONE"));
                                }
                            }
                        }
                        // Account types are reset after every order reply.
                        accountTypes = null;
                        // If clearDataAfterOrder is true the form is reset through message 3;
                        // otherwise only the flags are cleared.
                        if (clearDataAfterOrder()) {
                            uiHandler.sendEmptyMessage(3);
                        } else {
                            clearflag();
                        }
                        break;
                    default:
                        break;
                }
                stopProgressDialog();
            } else {
                if (td.message != null && td.message.length() > 0) {
                    showErrorMessage(td.message);
                }
                stopProgressDialog();
                clearflag();
            }
        } catch (Exception e) {
            e.printStackTrace();
            showErrorMessage("電文處理異常");
        } finally {
            // The dialog is closed again in finally so it also closes when parsing throws.
            stopProgressDialog();
        }
        // This runs after every reply, including failed ones.
        CommonUtility.hiddenKeyboard(activity);
    }

    @Override
    public void callbackTimeout() {
        clearflag();
        stopProgressDialog();
        ToastUtility.showMessage(activity, ACCInfo.getInstance().getMessageWithDefaultString("WITH_SERVER_EXCHANGE_DATA_TIMEOUT", "伺服器交換資料回應逾時!"));
    }

    protected String changeTickValue() {
        String price = priceInput.getText().toString().trim();
        // Price priority is a nonzero last deal, then a nonzero numeric YCLOSE, then the typed
        // price. The result is snapped by getTick and shown. goItem must be non-null here.
        if (stockItem != null && !TextUtils.isEmpty(stockItem.deal) && !stockItem.deal.equals("0")) {
            price = stockItem.deal;
        } else if (!TextUtils.isEmpty(goItem.YCLOSE) && !goItem.YCLOSE.equals("0") && goItem.YCLOSE.matches("^[-]?\\d+(\\.\\d+)?$")) {
            price = goItem.YCLOSE;
        }
        price = getTick(price, goItem);
        limitUpText.setText(price);
        return price;
    }

    /**
     * 美股市場顯示 AON 及 GTC 欄位,其他市場隱藏
     */
    protected void checkAonAndGTC() {
        // AON and GTC appear only in mode 1 for the US market; otherwise both are hidden.
        if ((goSetup.getCustomizeFourShowMode() == 1) && isUSMark()) {
            orderView.findViewById(R.id.go_layout_customize4_aon).setVisibility(View.VISIBLE);
            orderView.findViewById(R.id.go_layout_customize4_gtc).setVisibility(View.VISIBLE);
            final TextView tvGtcDate = (TextView) orderView.findViewById(R.id.go_tv_gtc_date);
            setDefaultGtcDate(tvGtcDate);
            tvGtcDate.setOnClickListener(gtcDateClick);

            String noNeedAon = CommonUtility.getConfigProperties(getActivity()).getProperty("DO_NOT_NEED_AON");
            // AON is shown unless DO_NOT_NEED_AON is "Y" in any case. A missing or empty value
            // means AON is shown.
            boolean needAon = !(!TextUtils.isEmpty(noNeedAon) && noNeedAon.equalsIgnoreCase("Y"));
            if (needAon) {
                setupAonView(true);
            } else {
                setupAonView(false);
            }
        } else {
            setupAonView(false);
            orderView.findViewById(R.id.go_layout_customize4_gtc).setVisibility(View.GONE);
        }
    }
}

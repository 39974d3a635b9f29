package com.drateto.trade.order;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.securities.accounts.AccountDialog;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.GOItem;
import com.drateto.securities.phone.login.TPLoginCallback;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.Logger;
import com.drateto.trade.R;
import com.drateto.trade.setup.GO_Setup;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.widget.IGoPrice;
import com.drateto.trade.widget.IStockEditText;
import com.drateto.trade.widget.StockEditText;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;

public class GoTradeV2 extends BaseTrade implements ICallback, IStockEditText {

    protected boolean aonSelected;
    protected GO_Setup goSetup;
    protected GOItem goItem;
    protected EditText memoEditText;
    protected String pendingPrice;
    protected TextView itemNameView;
    protected StockEditText stockCodeEdit;
    protected String stockCode = "";
    protected String marketCode = "HK";
    protected String[] marketNames = new String[]{"香港股市", "美國股市"};
    protected PopupWindow marketPopup;
    protected String[] accountNames2 = new String[]{"台幣專戶", "外幣專戶"};
    protected String[] specialAccountNames;
    protected PopupWindow specialAccountPopup;
    boolean bestFiveShown;
    protected String lastQuantityText = "";
    protected boolean capBuyOnly = false;
    int accountIndex2 = 0;
    protected Button marketButton = null;
    protected Button currencyButton = null;
    protected Spinner currencySpinner;

    protected TextView yCloseView = null;
    protected TextView buyingPowerView = null;
    protected TextView availableView = null;
    protected TextView dealPriceView = null;
    protected TextView buyPriceView = null;
    protected TextView maxQtyView = null;
    protected TextView chargeCurrencyView0 = null;
    protected IGoPrice priceWidget = null;
    protected boolean aonEnabled = false;
    protected int accountIndex3 = 0;
    protected boolean confirmPending = false;

    @Override
    public int getAccountType() {
        return 2;
    }

    @Override
    protected View createOrderView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.go_order_v2, container, false);
    }

    public void doData() {
        for (int i = 0; i < tpParameters.getMARK().length; i++) {
            if (tpParameters.getMARK()[i].equals(accountTypes[0])) {
                String showMarket = tpParameters.getMARK_SHOW()[i];
                marketButton.setText(showMarket);
                marketCode = accountTypes[0];
                AccountDialog.setGOMarketIndex(i);
                accountIndex3 = i;

                // accountIndex3 starts as the MARK index. It is replaced by the position in
                // marketNames when the displayed name matches, so it follows popup order, while
                // AccountDialog keeps the MARK index.
                for (int j = 0; j < marketNames.length; j++) {
                    if (showMarket.equals(marketNames[j])) {
                        accountIndex3 = j;
                        break;
                    }
                }
                break;
            }
        }

        // Each optional slot is read only when the array is long enough: index 1 holds the stock
        // code, 3 the side, 4 the currency account, and more than 5 entries enables the mainland
        // currency rule.
        final int accountsLength = (accountTypes == null ? 0 : accountTypes.length);
        if (accountsLength > 1) {
            stockCode = accountTypes[1] != null ? accountTypes[1] : "";
        }
        fillPriceField(accountsLength);

        if (accountsLength > 3) {
            if (ACCInfo.getInstance().getTPProdID().equals("CAP")) {
                // For the CAP product, the order is buy-only only when exactly four entries were
                // passed and the side is B. checkMARKLIST uses this flag to restore the stored
                // currencies.
                capBuyOnly = accountsLength == 4 && accountTypes[3].equals("B");
            }
            if (TextUtils.isEmpty(accountTypes[3])) {
                SetupDefBS("0");
            } else if (accountTypes[3].equals("B")) {
                ((RadioButton) orderView.findViewById(R.id.g_rb_buy)).setChecked(true);
            } else if (accountTypes[3].equals("S")) {
                ((RadioButton) orderView.findViewById(R.id.g_rb_sell)).setChecked(true);
            } else {
                SetupDefBS("0");
            }
            // This reads accountTypes[3] and must run before the slot is cleared below.
            if (goSetup.getCustomizeThreeShowMode() == 2) {
                if (accountTypes[3].equals("S")) {
                    currencySpinner.setEnabled(false);
                }
            }
            // The side entry is consumed once applied. If doData is called again with the same
            // array, it takes the empty branch and resets to the default side.
            accountTypes[3] = "";
        }

        if (accountsLength > 4) {
            if (tpParameters.getCURRACC_SHOW() != null && accountTypes[4].length() > 0) {
                SetCURRACC_StoreData(accountTypes[4]);
            }

            accountTypes[4] = "";
        }
        if ((accountsLength > 5) && goSetup.getCurrencySelectMode() == 0) {
            if (goSetup.isCNMarketCurrencyMUT() && isCNMark()) {
                orderView.findViewById(R.id.RB_CURRENCY_NT).setEnabled(false);
                ((RadioButton) orderView.findViewById(R.id.RB_CURRENCY_MUT)).setChecked(true);
            }
        }

        // The incoming code goes into the edit box with the cursor at its end, then it is looked
        // up.
        if (accountTypes != null) {
            stockCodeEdit.setText(accountTypes[1]);
            stockCodeEdit.setSelection(accountTypes[1].length());

            CheckStockData(accountTypes[1]);
        }
        // The loading flag is cleared only after every field above has been filled.
        loadingData = false;
        quantityInput.setSelection(quantityInput.getText().length());
    }

    protected boolean checkInput() {
        // As a side effect, this also points memoEditText at the price field.
        pendingPrice = (memoEditText = priceInput).getText().toString().trim();
        if (goItem == null) {
            showErrorMessage(ACCInfo.getMessage("GO_NO_GITEM"));
            return false;
        } else if (stockCodeEdit.getTag() == null) {
            showErrorMessage(ACCInfo.getMessage("GO_GITEM_W"));
            return false;
        } else {
            String tagStr = stockCodeEdit.getTag().toString();
            if (tagStr != null && !tagStr.equals("")) {
                // This zero test must come before the format test, so inputs such as "0", "00" or
                // "0.000" report O_P_EMPTY instead of FO_P_EMPTY.
                if (pendingPrice.equals("") || pendingPrice.matches("^[0]+(\\.[0]+)?$")) {
                    showErrorMessage(ACCInfo.getMessage("O_P_EMPTY"));
                    return false;
                }

                // Only plain unsigned decimals pass. "12" and "12.5" are accepted, while "12.",
                // ".5", "-3" and "1e3" are rejected.
                if (!pendingPrice.matches("^\\d+(\\.\\d+)?$")) {
                    showErrorMessage(ACCInfo.getMessage("FO_P_EMPTY"));
                    return false;
                }

                if (!priceValidateAndToastMessage(pendingPrice)) {
                    return false;
                }

                String quantity = quantityInput.getText().toString().trim();
                if (TextUtils.isEmpty(quantity)) {
                    showErrorMessage(ACCInfo.getMessage("O_Q_EMPTY"));
                    return false;
                } else {
                    // A quantity below 1 gets the same message as an empty one.
                    int quantityInt = Integer.parseInt(quantity);

                    if (quantityInt < 1) {
                        showErrorMessage(ACCInfo.getMessage("O_Q_EMPTY"));
                        return false;
                    } else {
                        boolean isIgnore = false;
                        // If the market lookup or isIgnoreCheckVolume throws, the exception is
                        // swallowed and isIgnore stays false, so the lot-size check below still
                        // runs.
                        try {
                            isIgnore = TradeImpl.order.isIgnoreCheckVolume(tpParameters.getMARK()[getMarketSelectedPosition()], ((RadioButton) orderView.findViewById(R.id.g_rb_buy)).isChecked(), ((RadioButton) orderView.findViewById(R.id.g_rb_sell)).isChecked(), stockItem);
                        } catch (Exception e) {

                        }
                        // The lot-size rule applies only when TRADEUNIT is a non-zero whole
                        // number. For example, with TRADEUNIT "100", a quantity of 250 is rejected
                        // (250 % 100 = 50) and 300 passes.
                        if (!isIgnore && !TextUtils.isEmpty(goItem.TRADEUNIT) && !goItem.TRADEUNIT.equals("0") && goItem.TRADEUNIT.matches("^\\d+(\\.[0]+)?$")) {
                            int tradeUnit = Integer.parseInt(goItem.TRADEUNIT);
                            if ((quantityInt % tradeUnit) > 0) {
                                // The message names the unit exactly as received, e.g. "100".
                                showErrorMessage("委託數量需為" + goItem.TRADEUNIT + "的倍數");
                                return false;
                            }
                        }
                    }

                    if (tpParameters.getTCURR_SHOW() != null && goSetup.getCustomizeThreeShowMode() == 1) {
                        if (chargeCurrencyView0.getText().toString().equals("")) {
                            showErrorMessage(ACCInfo.getMessage("O_CURR_EMPTY"));
                            return false;
                        }
                    }
                    if (goSetup.getCurrencySelectMode() == 0) {
                        if (((RadioGroup) orderView.findViewById(R.id.go_SRG_currency)).getCheckedRadioButtonId() == -1) {
                            showErrorMessage(ACCInfo.getMessage("GO_NO_CURR"));
                            return false;
                        }
                    }

                    if (!((RadioButton) orderView.findViewById(R.id.g_rb_buy)).isChecked() && !((RadioButton) orderView.findViewById(R.id.g_rb_sell)).isChecked()) {
                        showErrorMessage(ACCInfo.getMessage("請選擇買賣別!!"));
                        return false;
                    }

                    // The all-or-none minimum applies only on the US market when AON is both
                    // enabled and selected. An unparsable AON_LIMIT leaves limit at 0, which skips
                    // the check. With a limit of 100, a quantity of 50 is rejected.
                    if (goSetup.getCustomizeFourShowMode() == 1 && isUSMark() && aonEnabled && aonSelected && tradeLib.TLHelper.getFinanceItem("AON_LIMIT") != null) {
                        String str = ((String[]) tradeLib.TLHelper.getFinanceItem("AON_LIMIT"))[0];
                        int limit = 0;
                        try {
                            limit = Integer.parseInt(str);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (limit > 0 && Integer.parseInt(quantity) < limit) {
                            showErrorMessage(ACCInfo.getMessage("GO_ORDER_AMOUNT_UNDER_AON_LIMIT", str));
                            return false;
                        }
                    }

                    // The certificate check runs last, so it is reached only after every field is
                    // valid. When no certificate is found, the method either starts the CA status
                    // redirect or shows the download dialog, and returns false in both cases.
                    boolean isCAValid = false;
                    if (userInfo.getSelectGCUserDetailInfo().isNeedCA()) {
                        String id = userInfo.getID();
                        isCAValid = CertificateUtility.checkCertSerialExit(activity, accInfo.getTPProdID(), id);

                        if (!isCAValid) {
                            boolean isEnableRedirect = false;

                            if (tradeLib.TLHelper.containsFinanceItemKey("REDIRECT_CAAPPLY")) {
                                String[] arrStr = (String[]) tradeLib.TLHelper.getFinanceItem("REDIRECT_CAAPPLY");
                                isEnableRedirect = "Y".equals(arrStr[0]);
                            }
                            if (isEnableRedirect) {
                                TPLoginInfo info = new TPLoginInfo();
                                // The serial is "G:", then the product id, then the simple SN.
                                info.SN = "G:" + accInfo.getTPProdID() + CommonInfo.getSimpleSN();
                                info.TimeMargin = CommonUtility.getMargin();
                                info.PhoneModel = PhoneInfo.model;
                                info.PhoneIMEI = PhoneInfo.imei;
                                TPLoginCallback callback = new TPLoginCallback(tradeLib.TLHelper, info, tradeLib.fingerTouchHelper);
                                callback.checkCAStatus();
                            } else {
                                showDownloadCADialog();
                            }
                        }
                    } else {
                        isCAValid = true;
                    }
                    return isCAValid;
                }
            } else {
                showErrorMessage(ACCInfo.getMessage("GO_GITEM_W"));
                return false;
            }
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public void doConfirm() {
        // confirming blocks a second submission while one is in progress. Only a failed checkInput
        // clears it here; after a successful check it stays set.
        if (confirming) {
            ToastUtility.showMessage(activity, ACCInfo.getMessage("ORDER_PROCESSING_MESSAGE"));
        } else if (!isTradable()) {
            showErrorMessage(ACCInfo.getMessage("ERROR_SUBBROKERAGE_ORDER_REJECT"));
        } else if (!confirming) {
            confirming = true;
            if (checkInput()) {
                tradeInfo = buildTradeInfo(orderView);

                contentView = LayoutInflater.from(activity).inflate(R.layout.accounts_check, null);
                // Only B and S change the background. Any other side keeps the layout's colour.
                if (tradeInfo.getBS().trim().equals("B"))
                    contentView.setBackgroundColor(TradeUtility.getConfirmBuyBackground());
                else if (tradeInfo.getBS().trim().equals("S"))
                    contentView.setBackgroundColor(TradeUtility.getConfirmSellBackground());

                ((TextView) contentView.findViewById(R.id.TV_Data)).setTextColor(Color.BLACK);

                // Currency selection mode 0 takes the text of the checked currency radio button.
                // Otherwise, in show mode 2, the spinner's selection is used. If neither applies,
                // TCURR is left as buildTradeInfo set it.
                if (goSetup.getCurrencySelectMode() == 0) {
                    // 有選取幣別
                    if (((RadioButton) orderView.findViewById(R.id.RB_CURRENCY_NT)).isChecked()) {
                        tradeInfo.setText_TCURR(((RadioButton) orderView.findViewById(R.id.RB_CURRENCY_NT)).getText().toString());
                    } else if (((RadioButton) orderView.findViewById(R.id.RB_CURRENCY_MUT)).isChecked()) {
                        tradeInfo.setText_TCURR(((RadioButton) orderView.findViewById(R.id.RB_CURRENCY_MUT)).getText().toString());
                    }
                } else if (goSetup.getCustomizeThreeShowMode() == 2) {
                    Spinner sp = (Spinner) orderView.findViewById(R.id.go_sp_curr);
                    String currencyCode = sp.getSelectedItem().toString();
                    tradeInfo.setText_TCURR(currencyCode);
                }

                String confirmText = getConfirmText();
                ((TextView) contentView.findViewById(R.id.TV_Data)).setText(confirmText);

                // This row is removed from the confirmation layout before it is shown.
                LinearLayout llyout = (LinearLayout) contentView.findViewById(R.id.LinearLayout02);
                ((ViewGroup) llyout.getParent()).removeView(llyout);
                // When order limits are enabled and CheckLimit reports a hit, the currency limit
                // view is shown instead of the confirmation.
                if (goSetup.isOrderLimit() && CheckLimit()) {
                    ShowCurrLimit();
                } else {
                    Order_Comfirm();
                }
                // The US warning is added to the same content view after the dialog call, using
                // the last recorded quantity text.
                if (accInfo.needShowWarning_US())
                    addWarning_US(contentView, lastQuantityText);
            } else {
                confirming = false;
            }
        }
    }

    protected void createSpecialAccountPopupWindow() {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.market_pop_window, null);
        specialAccountPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        specialAccountPopup.setOutsideTouchable(true);
        specialAccountPopup.setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(android.R.color.transparent)));

        ListView listView = (ListView) contentView.findViewById(R.id.listView1);
        listView.setAdapter(new BaseAdapter() {

            public View getView(final int position, View convertView, ViewGroup parent) {
                // A new row is inflated on every call and convertView is never reused. This keeps
                // the click listener bound to the current position.
                convertView = LayoutInflater.from(activity).inflate(R.layout.market_pop_window_textview, null);

                final TextView textView = (TextView) convertView.findViewById(R.id.textview);
                textView.setText(specialAccountNames[position]);
                int width = (int) UICalculator.getWidth(activity) / 3;
                textView.setGravity(Gravity.CENTER);
                textView.setPadding(0, 0, 0, 0);

                // The row matching the button text is highlighted as the current choice.
                if (currencyButton.getText().toString().equals(specialAccountNames[position])) {
                    convertView.setBackgroundColor(Color.parseColor("#0C8BCF"));
                    textView.setTextColor(Color.WHITE);
                } else {
                    convertView.setBackgroundColor(Color.parseColor("#D8D8D8"));
                    textView.setTextColor(Color.BLACK);
                }

                convertView.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        currencyButton.setText(textView.getText());
                        int width = (int) UICalculator.getWidth(activity) / 3;
                        specialAccountPopup.dismiss();
                        SetCurrSelect();
                        SetupEstimatedText();
                        // The index is saved only after SetCurrSelect and SetupEstimatedText have
                        // run with the new selection.
                        sharedPreferences.putInt("accountSpinnerIndex", getSpecialAccountSelectedPosition());
                    }
                });
                return convertView;
            }

            public long getItemId(int position) {
                return 0;
            }

            public Object getItem(int position) {
                return null;
            }

            // The list length follows specialAccountNames, which must be set before the popup is
            // shown.
            public int getCount() {
                return specialAccountNames.length;
            }
        });
    }

    protected void createMarketPopupWindow() {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.market_pop_window, null);
        marketPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        marketPopup.setOutsideTouchable(true);
        marketPopup.setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(android.R.color.transparent)));

        ListView listView = (ListView) contentView.findViewById(R.id.listView1);
        listView.setAdapter(new BaseAdapter() {

            public View getView(final int position, View convertView, ViewGroup parent) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.market_pop_window_textview, null);

                final TextView textView = (TextView) convertView.findViewById(R.id.textview);
                textView.setText(marketNames[position]);

                if (goSetup.getCurrencySelectMode() == 1) {
                    textView.setGravity(Gravity.CENTER);
                    textView.setPadding(0, 0, 0, 0);
                }

                if (marketButton.getText().toString().equals(marketNames[position])) {
                    convertView.setBackgroundColor(Color.parseColor("#0C8BCF"));
                    textView.setTextColor(Color.WHITE);
                } else {
                    convertView.setBackgroundColor(Color.parseColor("#D8D8D8"));
                    textView.setTextColor(Color.BLACK);
                }

                convertView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Choosing the market that is already shown does nothing, so the handler
                        // message and index reset happen only on an actual change.
                        if (!TextUtils.equals(textView.getText().toString(), marketButton.getText().toString())) {
                            uiHandler.sendEmptyMessage(3);
                            // Any market change turns off the GO market order setup flag.
                            AccountDialog.enableOrderSetupForGoMarket = false;

                            marketButton.setText(textView.getText());
                            AccountDialog.setGOMarketIndex(accountIndex3 = position);
                            marketPopup.dismiss();
                            // This assumes marketNames and getMarks() are in the same order,
                            // because the popup position is used directly as the market index.
                            marketCode = getMarks()[accountIndex3];
                            // The price view is hidden only for the second market entry when
                            // CommonInfo.USType is "0". Every other case shows it again.
                            if (accountIndex3 == 1 && CommonInfo.USType.equals("0"))
                                orderView.findViewById(R.id.go_layout_price_view).setVisibility(View.GONE);
                            else
                                orderView.findViewById(R.id.go_layout_price_view).setVisibility(View.VISIBLE);
                        }
                    }
                });
                return convertView;
            }

            public long getItemId(int position) {
                return position;
            }

            public Object getItem(int position) {
                return null;
            }

            public int getCount() {
                return marketNames.length;
            }
        });
    }

    protected void clearViewData() {
        Logger.debug("clearViewData");
        SetupDefBS(accInfo.getBSMODE());
        String quantity = "";
        // The default GO volume is prefilled only when both the screen flag and the setup option
        // are on. Otherwise the quantity is left empty.
        if (goDefaultVolEnabled && tradeSetup.isEnableGoDefaultVol())
            quantity = tradeSetup.getGODefaultVol();

        yCloseView.setText("--");
        yCloseView.setTextColor(Color.WHITE);
        // These views are optional in some layouts, so each one is null-checked before it is
        // reset.
        if (buyingPowerView != null) {
            buyingPowerView.setText("");
            buyingPowerView.setTextColor(Color.WHITE);
        }
        if (availableView != null) {
            availableView.setText("--");
        }
        if (buyPriceView != null) {
            buyPriceView.setText("--");
            buyPriceView.setTextColor(Color.WHITE);
        }
        if (maxQtyView != null) {
            maxQtyView.setText("--");
            maxQtyView.setTextColor(Color.WHITE);
        }
        if (dealPriceView != null) {
            dealPriceView.setText("--");
            dealPriceView.setTextColor(Color.WHITE);
        }
        stockCodeEdit.setText("");
        stockCodeEdit.setSelection(0);
        itemNameView.setText("");
        itemNameView.postInvalidate();
        priceInput.setText("");
        priceInput.setSelection(0);
        quantityInput.setText(quantity);
        quantityInput.setSelection(quantity.length());
        if (bestFiveOrderView != null)
            resetBestFiveView();
        // The push observer is removed only if the best-five view was shown and the observer is
        // still registered.
        if (bestFiveShown && NetworkManager.getInstance().hasObserver(pushObserver))
            NetworkManager.getInstance().removeObserver(pushObserver);
        stockItem = null;
        // With goItem cleared, checkInput rejects with GO_NO_GITEM until a new item is loaded.
        goItem = null;
        if (priceWidget != null) {
            priceWidget.clearUpData();
        }
        resetDefaultTick();
        setValues();
        ((TextView) orderView.findViewById(R.id.tv_spreadsheet)).setText("");
        // Clearing the form also drops any pending confirmation.
        confirmPending = false;
    }

    protected void checkMARKLIST() {
        // Restore the stored charge currencies when no order data was passed in or only buying is allowed
        if ((accountTypes == null || capBuyOnly)
                && IOUtility.checkFileExist(getActivity(), ACCInfo.getInstance().getTPProdID() + marketCode + "CURRSET")) {
            // The file name is the product id, then the market code, then "CURRSET". It is per
            // market, so switching markets reads a different file.
            byte[] data = CommonUtility.loadFile(getActivity(), ACCInfo.getInstance().getTPProdID() + marketCode + "CURRSET");
            if (data != null) {
                // Entries are separated by "@" and map to currency slots in order. For example,
                // "USD@HKD" sets slot 0 to USD and slot 1 to HKD.
                String[] currencies = CommonUtility.readString(data, 0, data.length).split("@");
                for (int i = 0; i < currencies.length; i++) {
                    setChargeCurrency(i, currencies[i]);
                }
            }
        }
    }
}

package com.drateto.trade.order;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.GOItem;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.widget.CustomDatePicker;
import com.drateto.securities.widget.DratetoCustomDatePickerDialog;
import com.drateto.trade.R;
import com.drateto.trade.setup.DateUtility;
import com.drateto.trade.setup.GO_Setup;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.widget.IStockEditText;
import com.drateto.trade.widget.StockEditText;
import com.drateto.variable.utility.CommonUtility;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

// This file holds one section of the GoTradeV2 class: the currency setup dialog and its
// spinner, the GTC date picker, the account detail and extra-action listeners, and the
// code that builds the trade info from the form. It relies on these members declared
// in the other sections of the class:
//   protected Handler uiHandler
//   protected String[] getMarks()
//   protected void onStockInputConfirm(View view)
//   protected int getDefaultExpiryMonth()
//   protected int getMarketSelectedPosition()
//   protected int getSpecialAccountSelectedPosition()
//   protected boolean isUSMark()
//   protected void setChargeCurrency(int index, String currency)
//   protected void setDefaultCalendar(int month)
public class GoTradeV2 extends BaseTrade implements ICallback, IStockEditText {

    protected GO_Setup goSetup;

    protected String marketCode = "HK";

    protected String[] marketNames = new String[]{"香港股市", "美國股市"};
    protected String[] accountNames2 = new String[]{"台幣專戶", "外幣專戶"};
    protected String[] currencyCodesHK = new String[]{"HKD", "NTD", "USD", "JPY", "SGD",
            "EUR", "AUD"};

    protected String[] currencyCodesTW = new String[]{"HKD", "NTD", "USD", "JPY", "SGD",
            "EUR", "AUD"};

    protected String[] currencyCodesUS = new String[]{"USD", "NTD", "HKD", "JPY", "SGD",
            "EUR", "AUD"};

    protected String currencySummary = "";

    protected static String[] goOrderData;

    protected String lastQuantityText = "";
    protected String accountTypeName = "";

    protected boolean isFromSearch = false;
    protected EditText currencyEdit1;
    protected EditText currencyEdit2;
    protected EditText amountEditText;
    protected TextView chargeCurrencyView0;
    protected TextView buyPriceText;
    protected TextView chargeCurrencyView2;
    protected TextView itemNameView;
    protected GOItem goItem;
    protected StockEditText stockCodeEdit;
    protected PopupWindow popupWindow;
    protected TextView yCloseView = null;
    protected String lastSearchTelegram = "";
    protected static String lastStockCode = "";
    protected int accountIndex3 = 0;

    @SuppressLint("InflateParams")
    protected View.OnClickListener currencySetupClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Attaching the adapter makes the spinner report its initial position. Resetting this
            // flag lets the listener drop that event instead of writing the first code into an
            // empty field.
            isFromSearch = false;
            View view = LayoutInflater.from(activity).inflate(
                    R.layout.order_go_setupcurr, null);

            Spinner currencySpinner = (Spinner) view
                    .findViewById(R.id.SP_CURR);
            // The spinner and currencySpinnerListener both index currencyCodesHK, so the field is
            // repointed at the US or TW array before the adapter is built. From then on it refers
            // to that same array rather than holding its own.
            if (isUSMark()) {
                currencyCodesHK = currencyCodesUS;
            } else {
                currencyCodesHK = currencyCodesTW;
            }
            currencySpinner.setAdapter(new ArrayAdapter<String>(activity,
                    android.R.layout.simple_spinner_item, currencyCodesHK));
            currencySpinner.setFocusable(false);
            currencySpinner
                    .setOnItemSelectedListener(currencySpinnerListener);

            currencyEdit1 = (EditText) view.findViewById(R.id.ET_CURR1);
            // "--" is the placeholder for an unset currency and is never copied into an edit
            // field.
            if (!chargeCurrencyView0.getText().toString().equals("--")) {
                currencyEdit1.setText(chargeCurrencyView0.getText()
                        .toString());
            }
            currencyEdit1.setSelection(chargeCurrencyView0.getText()
                    .toString().length());

            currencyEdit2 = (EditText) view.findViewById(R.id.ET_CURR2);
            if (!buyPriceText.getText().toString().equals("--")) {
                currencyEdit2.setText(buyPriceText.getText().toString());
                currencyEdit2.setSelection(buyPriceText.getText().toString()
                        .length());
            } else {
                currencyEdit2.setText("");
            }
            currencyEdit2.setSelection(0);

            amountEditText = (EditText) view.findViewById(R.id.ET_CURR3);
            if (!chargeCurrencyView2.getText().toString().equals("--")) {
                amountEditText.setText(chargeCurrencyView2.getText()
                        .toString());
                amountEditText.setSelection(chargeCurrencyView2.getText()
                        .toString().length());
            } else {
                amountEditText.setText("");
            }
            currencyEdit2.setSelection(0);

            // Clearing the first field shifts the remaining values up so filled fields stay packed
            // from the front. Field 2 moves to 1 and field 3 to 2, or field 3 moves to 1 when
            // field 2 was empty.
            view.findViewById(R.id.B_CURR1).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            currencyEdit1.setText("");
                            currencyEdit1.setSelection(0);
                            if (!currencyEdit2.getText().toString()
                                    .equals("")) {
                                currencyEdit1.setText(currencyEdit2
                                        .getText().toString());
                                currencyEdit1.setSelection(currencyEdit2
                                        .getText().toString().length());
                                currencyEdit2.setText("");
                                currencyEdit2.setSelection(0);
                                if (!amountEditText.getText().toString()
                                        .equals("")) {
                                    currencyEdit2.setText(amountEditText
                                            .getText().toString());
                                    currencyEdit2
                                            .setSelection(amountEditText.getText().toString().length());
                                    amountEditText.setText("");
                                    amountEditText.setSelection(0);
                                }
                            } else if (!amountEditText.getText().toString()
                                    .equals("")) {
                                currencyEdit1.setText(amountEditText
                                        .getText().toString());
                                currencyEdit1.setSelection(amountEditText
                                        .getText().toString().length());
                                amountEditText.setText("");
                                amountEditText.setSelection(0);
                            }

                        }
                    });
            // Clearing the second field moves the third into it and empties the third.
            view.findViewById(R.id.B_CURR2).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            currencyEdit2.setText("");
                            currencyEdit2.setSelection(0);
                            if (!amountEditText.getText().toString()
                                    .equals("")) {
                                currencyEdit2.setText(amountEditText
                                        .getText().toString());
                            }
                            currencyEdit2.setSelection(amountEditText
                                    .getText().toString().length());
                            amountEditText.setText("");
                            amountEditText.setSelection(0);

                        }
                    });

            view.findViewById(R.id.B_CURR3).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            amountEditText.setText("");
                            amountEditText.setSelection(0);

                        }
                    });
            // Values are written back only through the close button; any other way of dismissing
            // leaves the charge currencies as they were.
            new AlertDialog.Builder(activity).setTitle(
                    ACCInfo.getMessage("ORDER_GO_SETUPCURR_TITLE"))
                    .setView(view)
                    .setPositiveButton("關　閉", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            // Slot 0 is only overwritten with a non-empty value, so clearing the
                            // first field keeps the previous charge currency. Slots 1 and 2 are
                            // written even when empty.
                            if (currencyEdit1.getText().toString().length() > 0) {
                                setChargeCurrency(0, currencyEdit1.getText()
                                        .toString());
                            }

                            setChargeCurrency(1, currencyEdit2.getText()
                                    .toString());
                            setChargeCurrency(2, amountEditText.getText()
                                    .toString());
                            dialog.dismiss();
                        }
                    }).show();
        }
    };

    protected AdapterView.OnItemSelectedListener currencySpinnerListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {

            // The first selection event after the dialog opens is skipped
            if (isFromSearch) {
                // Each pick fills the first empty field in the order 1, 2, 3. When all three are
                // filled, a selection changes nothing.
                if (currencyEdit1.getText().toString().length() == 0) {
                    currencyEdit1.setText(currencyCodesHK[position]);
                    currencyEdit1.setSelection(currencyCodesHK[position]
                            .length());
                } else if (currencyEdit2.getText().toString().length() == 0) {

                    // The second currency may not repeat the first; a duplicate shows an error and
                    // leaves the field empty.
                    if (currencyCodesHK[position]
                            .equals(currencyEdit1.getText().toString())) {
                        showErrorMessage(ACCInfo
                                .getMessage("GO_CURRSET_ERROR"));
                    } else {
                        currencyEdit2.setText(currencyCodesHK[position]);
                    }
                    currencyEdit2.setSelection(currencyCodesHK[position]
                            .length());
                } else if (amountEditText.getText().toString().length() == 0) {
                    // The third currency must differ from both the first and the second.
                    if (currencyCodesHK[position]
                            .equals(currencyEdit1.getText().toString())) {
                        showErrorMessage(ACCInfo
                                .getMessage("GO_CURRSET_ERROR"));
                    } else if (currencyCodesHK[position]
                            .equals(currencyEdit2.getText().toString())) {
                        showErrorMessage(ACCInfo
                                .getMessage("GO_CURRSET_ERROR"));
                    } else {
                        amountEditText.setText(currencyCodesHK[position]);
                    }
                    amountEditText.setSelection(currencyCodesHK[position]
                            .length());
                }

            } else {
                isFromSearch = true;
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };


    protected View.OnClickListener gtcDateClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int monthNumber = getDefaultExpiryMonth();
            // setDefaultCalendar has to assign calendar, since it is read right after for the
            // picker's initial date.
            if (calendar == null) {
                setDefaultCalendar(monthNumber);
            }
            int y = calendar.get(Calendar.YEAR);
            int m = calendar.get(Calendar.MONTH);
            int d = calendar.get(Calendar.DAY_OF_MONTH);

            DratetoCustomDatePickerDialog dialog = new DratetoCustomDatePickerDialog(getActivity(),
                    new DratetoCustomDatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(CustomDatePicker view,
                                              int year, int monthOfYear, int dayOfMonth) {
                            TextView gtcDateText = (TextView) orderView
                                    .findViewById(R.id.go_tv_gtc_date);
                            SimpleDateFormat format = new SimpleDateFormat(
                                    "yyyy/MM/dd", Locale.TAIWAN);
                            Calendar selectCal = Calendar.getInstance();
                            selectCal.set(year, monthOfYear, dayOfMonth);
                            Calendar current = Calendar.getInstance();
                            Date maxDate = null;
                            // A non-positive month count sets no upper bound; only dates before
                            // now are then rejected.
                            if (monthNumber > 0) {
                                maxDate = DateUtility.after(monthNumber);
                            }
                            Date current1 = current.getTime();
                            Date select = selectCal.getTime();
                            boolean isExceedMonthMax = false;
                            if (maxDate != null && select.after(maxDate)) {
                                isExceedMonthMax = true;
                            }
                            boolean isBeforeCurrent = current1.after(select);
                            String s;
                            if (isExceedMonthMax || isBeforeCurrent) {
                                if (isExceedMonthMax) {
                                    // The limit message converts months to days at 30 per month,
                                    // so a three-month expiry is reported as 90 days.
                                    String days = String.valueOf(monthNumber * 30);
                                    showToast(ACCInfo.getMessage("GO_GTC_DATE_LIMIT_MSG", days));
                                } else {
                                    showToast(ACCInfo.getMessage("GO_GTC_DATE_ERROR"));
                                }
                                // On a rejected pick the text shows the last accepted date again.
                                // calendar is replaced only when the pick passes both checks.
                                s = format.format(calendar.getTime());
                            } else {
                                s = format.format(selectCal.getTime());
                                calendar = selectCal;
                            }
                            gtcDateText.setText(s);
                        }
                    }, y, m, d);
            dialog.show();
        }
    };

    protected Calendar calendar;
    protected SparseArray<String> chargeCurrencyCache = new SparseArray<>();

    protected View.OnClickListener delegateClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            onStockInputConfirm(v);
        }

    };


    protected View.OnClickListener balanceDetailClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            CommonUtility.hiddenKeyboard(activity, v);
            // Balance and in-stock detail differ only in which goSetup account code they pass.
            // Both first select detail slot 2 from the GC user detail info.
            String accountNo = goSetup.getBalanceCode();
            final UserGroup userGroup = UserGroup.getInstance();
            userGroup.getMapUserInfo().setSelectDetailInfo(
                    2,
                    userGroup.getMapUserInfo().getSelectGCUserDetailInfo());
            tradeUtility.changeAccountsDetail(activity, accountNo,
                    bottomMenuFunction, 2,
                    extraActions, accountIndex3);
        }
    };
    protected View.OnClickListener inStockDetailClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            CommonUtility.hiddenKeyboard(activity, v);
            String accountNo = goSetup.getInStockCode();
            final UserGroup userGroup = UserGroup.getInstance();
            userGroup.getMapUserInfo().setSelectDetailInfo(
                    2,
                    userGroup.getMapUserInfo().getSelectGCUserDetailInfo());
            tradeUtility.changeAccountsDetail(activity, accountNo,
                    bottomMenuFunction, 2,
                    extraActions, accountIndex3);
        }
    };
    protected TradeUtility.ExtraActionInterface extraActions = new TradeUtility.ExtraActionInterface() {

        @Override
        public void onServerTimeOut() {

        }

        @Override
        public void onServerFailed(TelegramData iTelegram) {


        }

        @Override
        public void clearView() {
            // Clearing is posted through uiHandler rather than done inline, so it runs on the
            // handler's thread.
            uiHandler.sendEmptyMessage(0x03);
        }

        @Override
        public void saveCommand() {
            // These are static fields, so the last search telegram and the market position outlive
            // this instance. lastPriceIndex stays -1 until this has run once.
            lastStockCode = lastSearchTelegram;
            lastPriceIndex = getMarketSelectedPosition();
        }
    };
    protected static int lastPriceIndex = -1;

    protected View.OnClickListener itemTextClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String chooseItem = ((TextView) v).getText().toString();
            // The tapped item's text becomes the price, with the cursor placed at the end.
            priceInput.setText(chooseItem);
            priceInput.setSelection(priceInput.getText().length());
        }
    };

    private void addWarning_US(View view, String warning_US) {
        // The US warning and its divider line show only for the "US" market code; the default "HK"
        // hides them.
        if ("US".equals(marketCode)) {
            view.findViewById(R.id.line).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.warning_US)).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.warning_US)).setText(ACCInfo.getMessage("GO_WARNING_US"));
        } else {
            view.findViewById(R.id.line).setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.warning_US)).setVisibility(View.GONE);
        }
    }

    /**
     * Static, so the data is shared by every GoTradeV2 instance until it is replaced.
     */
    public static void setGoOrderData(String[] goOrderData) {
        GoTradeV2.goOrderData = goOrderData;
    }

    protected void signCA(String orderContent) {
        try {
            String signedData = CertificateUtility.signIn(activity,
                    accInfo.getTPProdID(), userInfo.getID(), orderContent);
            tradeInfo.setSignCA(signedData);
        } catch (Exception e) {
            signFailed = true;
            signed = false;
        }
    }

    /**
     * Always false in this class.
     */
    protected boolean isOrderSupported() {
        return false;
    }

    protected TradeInfo buildTradeInfo(final View view) {

        // This local TradeInfo shadows the tradeInfo field and leaves the field untouched.
        // CheckLimit and signCA work on the field, so the caller has to store the returned object
        // there before using them.
        TradeInfo tradeInfo = new TradeInfo();
        TPParameters tpParameters = TPParameters.getInstance();

        tradeInfo.setText_Account(accountTitleView.getText().toString());

        if (tpParameters.getMARK_SHOW() != null) {
            String[] marks = getMarks();
            int markIndex = getMarketSelectedPosition();
            // marks and marketNames are indexed by the same position, and marketNames holds two
            // entries, so the market position must be 0 or 1.
            tradeInfo.setMARK(marks[markIndex]);
            lastQuantityText = marketNames[markIndex];
        }

        if (tpParameters.getCURRACC() != null) {
            String[] currAccNames = tpParameters.getCURRACC();
            int position = getSpecialAccountSelectedPosition();
            tradeInfo.setCURRACC(currAccNames[position]);
            // accountNames2 has two entries, so the special account position must be 0 or 1 as
            // well as valid for CURRACC.
            accountTypeName = accountNames2[position];
        }

        tradeInfo.setText_Code(stockCodeEdit.getText().toString());
        tradeInfo.setText_Stock(stockCodeEdit.getText().toString() + " "
                + itemNameView.getText().toString());
        // The stock code field's tag must be set before building, because its toString supplies
        // the stock ID and a null tag throws.
        tradeInfo.setStockID(stockCodeEdit.getTag().toString());

        // Mode 1 joins the three charge currency views with "@", skipping the second and third
        // when they are "--" or empty, e.g. "HKD@USD@NTD" or just "HKD". If no branch below
        // matches, TCURR is left unset.
        if (tradeParameters.getTCURR_SHOW() != null
                && goSetup.getCustomizeThreeShowMode() == 1) {
            StringBuilder currBuilder = new StringBuilder();
            currBuilder.append(chargeCurrencyView0.getText().toString());
            String fixCurrencyUsed0 = buyPriceText.getText().toString();
            if (!fixCurrencyUsed0.equals("--") && !fixCurrencyUsed0.equals("")) {
                currBuilder.append("@");
                currBuilder.append(fixCurrencyUsed0);
            }
            String fixCurrencyUsed1 = chargeCurrencyView2.getText().toString();
            if (!fixCurrencyUsed1.equals("--") && !fixCurrencyUsed1.equals("")) {
                currBuilder.append("@");
                currBuilder.append(fixCurrencyUsed1);
            }

            currencySummary = currBuilder.toString();
            tradeInfo.setTCURR(currBuilder.toString());
        } else if (goSetup.getCurrencySelectMode() == 0) {
            RadioGroup currencyGroup = (RadioGroup) view
                    .findViewById(R.id.go_SRG_currency);
            // The multi-currency radio button selects index 1 of TCURR_SHOW and any other choice
            // selects index 0. The shown name is then looked up in getTCURR.
            int selectIndex = currencyGroup.getCheckedRadioButtonId() == R.id.RB_CURRENCY_MUT ? 1
                    : 0;
            String[] currency = tradeParameters.getTCURR_SHOW();
            tradeInfo.setTCURR((String) tradeParameters.getTCURR().get(
                    currency[selectIndex]));
        } else if (goSetup.getCustomizeThreeShowMode() == 2){
            Spinner spin = (Spinner) view
                .findViewById(R.id.go_sp_curr);
            // The spinner position indexes goItem.CURRID_USED directly, so the spinner has to list
            // currencies in that same order.
            int getCurrIndex = spin
                .getSelectedItemPosition();
            tradeInfo.setTCURR(goItem.CURRID_USED[getCurrIndex]);
        }


        RadioButton bsRadio = (RadioButton) view.findViewById(R.id.g_rb_buy);
        if (bsRadio.isChecked()) {
            tradeInfo.setBS("B");
            tradeInfo.setText_BS(bsRadio.getText().toString());
        } else {
            tradeInfo.setBS("S");
            tradeInfo.setText_BS(((RadioButton) view.findViewById(R.id.g_rb_sell)).getText().toString());
        }

        // Double.parseDouble normalizes the display price and the order price alike, e.g. "12"
        // becomes "12.0" and "12.50" becomes "12.5". Empty or non-numeric price or quantity text
        // throws NumberFormatException, so both must be validated before this is called.
        tradeInfo.setText_Price(String.valueOf(Double.parseDouble(priceInput
                .getText().toString().trim())));
        tradeInfo.setPrice(String.valueOf(Double.parseDouble(priceInput
                .getText().toString().trim())));
        tradeInfo.setText_Vol(String.valueOf(Integer.parseInt(quantityInput
                .getText().toString().trim())));

        if (goSetup.isTypeAON()) {

            // AON is written only when the layout holds the radio group. A group with nothing
            // checked sends an empty value.
            if (view.findViewById(R.id.go_rg_aon) != null) {
                int aonCheckId = ((RadioGroup) view.findViewById(R.id.go_rg_aon))
                        .getCheckedRadioButtonId();
                if (aonCheckId == R.id.go_rb_aon) {
                    tradeInfo.setAON("Y");
                } else if (aonCheckId == R.id.go_rb_any) {
                    tradeInfo.setAON("N");
                } else
                    tradeInfo.setAON("");
            }

        }
        if (goSetup.getCustomizeFourShowMode() == 1) {
            if (((CheckBox) view.findViewById(R.id.go_cb_gtc)).isChecked()) {
                tradeInfo.setGTC("Y");
                String dateStr = ((TextView) view
                        .findViewById(R.id.go_tv_gtc_date)).getText()
                        .toString();
                if (!TextUtils.isEmpty(dateStr)) {
                    // The picker writes yyyy/MM/dd, and removing the slashes gives yyyyMMdd. An
                    // empty text stays empty.
                    dateStr = dateStr.replaceAll("/", "");
                }
                tradeInfo.setGTCDATE(dateStr);
            } else if (!((CheckBox) view.findViewById(R.id.go_cb_gtc))
                    .isChecked()) {
                tradeInfo.setGTC("N");
                tradeInfo.setGTCDATE("");
            } else {
                tradeInfo.setGTC("");
                tradeInfo.setGTCDATE("");
            }
        }

        tradeInfo.setUnit(goItem.TRADEUNIT);
        // Vol keeps the trimmed text as typed, while Text_Vol went through Integer.parseInt. So
        // input "010" gives Vol "010" and Text_Vol "10".
        tradeInfo.setVol(quantityInput.getText().toString().trim());


        return tradeInfo;
    }

    /**
     * Returns true when price times volume from the tradeInfo field reaches the item's LIMIT, e.g.
     * 12.5 × 400 = 5000 against a LIMIT of "5000" gives true. An empty LIMIT means no limit and
     * gives false.
     */
    protected boolean CheckLimit() {

        Double totalLimit = 0.0;
        Double price = Double.parseDouble(tradeInfo.getPrice());
        Double quantity = Double.parseDouble(tradeInfo.getVol());
        Double total = price * quantity;
        if (TextUtils.isEmpty(goItem.LIMIT)) {
            return false;
        }
        totalLimit = Double.parseDouble(goItem.LIMIT);

        return total >= totalLimit ? true : false;
    }

}

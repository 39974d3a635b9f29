package com.drateto.trade.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.RawDataExceptions;
import com.drateto.securities.object.RawDataObj;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TradeHelper;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.STKItemArray;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.trade.R;
import com.drateto.trade.account.TPParse;
import com.drateto.trade.speedorder.helper.NumberUtil;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;

import java.math.BigDecimal;
import java.util.Hashtable;

/**
 * Taiwan stock (board lot) order screen: stock code, buy/sell, cash / margin / short, price and
 * quantity (lots or shares), then confirm, trade password, signing and the W1101 order telegram
 * to the trade server; the reply is shown or handed to CheckDLG.
 * Order types (TradeInfo TYPE): 0 cash, 1 margin buy/sell (融資), 2 short (融券).
 */
public class SoTradeV4 extends SoTradeV2 implements ICallback {

    protected STKItem stkItem;
    protected View layout;
    protected EditText stockCodeInput;
    protected TextView stockNameView;
    protected TextView dayTradeText;
    protected Spinner priceTypeSpinner;
    protected CheckBox sellDayTradeCheckBox;
    /** Margin rates of the stock (FINANCE, BEARISH in percent) once queried. */
    protected Hashtable<String, String> marginRates = new Hashtable<String, String>();
    /** The host that shows progress. */
    protected IFunction dialogHost;
    protected ACCInfo tradeConfig;
    protected TPParameters signConfig;
    /** A reply's dialog commands ("message:label,command;label,command") and the chosen ones. */
    protected String[] dialogCommand;
    protected String positiveCommand;
    protected String negativeCommand;
    protected boolean useDefaultConfirmView = true;
    protected boolean dayTradeAlertDisabled = false;
    protected boolean marginButtonEnabled = false;
    protected boolean signFailed = false;
    protected boolean orderSending = false;
    protected int stockRequestId;
    protected int orderRequestId;

    @Override
    public int getAccountType() {
        return 0;
    }

    @Override
    public PageOrderType getPageOrderType() {
        return PageOrderType.Stock;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tradeConfig = ACCInfo.getInstance();
        signConfig = TPParameters.getInstance();
        if (activity instanceof IFunction) {
            dialogHost = (IFunction) activity;
        }
        userInfo = loadAccountsForUser(accountLoadEnabled, getAccountType());
    }

    @Override
    protected View createOrderView(LayoutInflater inflater, ViewGroup container) {
        layout = inflater.inflate(R.layout.so_order_v4, container, false);
        return layout;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        initLayout();
        setupOrderLayout(layout);
        setStockInputView();
        initView();
        return layout;
    }

    /** Empties the screen once the screen's own onCreateView (subclasses' included) has found its views. */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ClearViewData();
        // a stock handed on (SODATA, its code first) is looked up, as OddLotTrade reads ODDDATA
        String[] soData = getArguments() == null ? null : getArguments().getStringArray("SODATA");
        if (soData != null && !TextUtils.isEmpty(soData[0])) {
            stockCodeInput.setText(soData[0]);
            CheckStockData(soData[0]);
        }
    }

    /** Finds the screen's views. */
    protected void initLayout() {
        stockCodeInput = (EditText) layout.findViewById(R.id.ET_ITEMID);
        stockNameView = (TextView) layout.findViewById(R.id.TV_NAME);
        priceInput = (EditText) layout.findViewById(R.id.ET_PRICE);
        quantityInput = (EditText) layout.findViewById(R.id.ET_VOL);
        dayTradeText = (TextView) layout.findViewById(R.id.TV_DATTRADE);
        priceTypeSpinner = (Spinner) layout.findViewById(R.id.s_sp_price_type);
        sellDayTradeCheckBox = (CheckBox) layout.findViewById(R.id.CKB_DayTradeSell);
    }

    /** The price and quantity buttons and the payment choices. */
    protected void setupOrderLayout(View view) {
        view.findViewById(R.id.Price_In).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonEventPriceAdd();
            }
        });
        view.findViewById(R.id.Price_Dec).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonEventPriceDec();
            }
        });
        view.findViewById(R.id.Vol_In).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonEventVolAdd();
            }
        });
        view.findViewById(R.id.Vol_Dec).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonEventVolDec();
            }
        });
        doLoanAction();
    }

    /** The stock code field: "done" looks the stock up. */
    protected void setStockInputView() {
        stockCodeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String code = v.getText().toString().trim();
                    if (!TextUtils.isEmpty(code)) {
                        CheckStockData(code);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /** Asks the quote server for the stock. */
    @Override
    public void CheckStockData(String code) {
        showProgressDialog(ACCInfo.getMessage("STOCK_INFO_LOAD"));
        PublishTelegram publish = PublishTelegram.getInstance();
        stockRequestId = publish.send(publish.getServerName(code, true),
                FunctionTelegram.getInstance().getSTKFull(code), this);
    }

    /** The payment choice (cash / margin / short) changes the estimate. */
    protected void doLoanAction() {
        RadioGroup payGroup = (RadioGroup) layout.findViewById(R.id.RG_Pay);
        if (payGroup != null) {
            payGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    setEstimate();
                }
            });
        }
    }

    /** Empties the screen for a new stock. */
    protected void ClearViewData() {
        stkItem = null;
        stockItem = null;
        stockNameView.setText("");
        priceInput.setText("");
        quantityInput.setText("1");
        dayTradeText.setText("");
        setSellDayTradeCheckVisible(false);
        layout.findViewById(R.id.ib_info).setVisibility(View.GONE);
    }

    /** A quote has arrived: shows it and fills the default price. */
    protected void UpdateItemData() {
        stockItem = stkItem;
        stockNameView.setText(stkItem.name + " " + stkItem.code);
        SetupPrePrice();
        updateDayTradeText(true, "");
        displayOrHideSellDayTradeCheckBox();
        // Listed and OTC stocks can be traded on margin.
        boolean marginable = "01".equals(stkItem.marketType) || "02".equals(stkItem.marketType);
        layout.findViewById(R.id.ib_info).setVisibility(marginable ? View.VISIBLE : View.GONE);
        setEstimate();
    }

    /** The default price is the last deal (the previous close before the first deal). */
    @Override
    public void SetupPrePrice() {
        if (stkItem == null) {
            return;
        }
        fillDealPrice(priceInput, stkItem);
        priceInput.setTag("M1");
    }

    @Override
    public void buttonEventPriceAdd() {
        stepPrice(1);
    }

    @Override
    public void buttonEventPriceDec() {
        stepPrice(-1);
    }

    /** One tick up (1) or down (-1) by the stock's tick rule. */
    private void stepPrice(int direction) {
        if (stkItem == null || TextUtils.isEmpty(priceInput.getText())) {
            return;
        }
        String next = getNextTickPrice(priceInput.getText().toString(), direction);
        if (!TextUtils.isEmpty(next)) {
            updatePriceInput(false, next);
        }
    }

    @Override
    public void buttonEventVolAdd() {
        quantityInput.setText(String.valueOf(currentQuantity() + 1));
    }

    @Override
    public void buttonEventVolDec() {
        int quantity = currentQuantity();
        if (quantity > 1) {
            quantityInput.setText(String.valueOf(quantity - 1));
        }
    }

    private int currentQuantity() {
        try {
            return Integer.parseInt(quantityInput.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    protected void updatePriceInput(boolean readOnly, CharSequence text) {
        setPriceText(readOnly, text);
        priceInput.setTag("M1");
    }

    /** The estimated amount of the order under the inputs. */
    @Override
    protected void setEstimate() {
        TextView value = (TextView) layout.findViewById(R.id.order_amuount_vale);
        if (value != null && stkItem != null) {
            value.setText(getCostPrice());
        }
    }

    /** Price x quantity (x the lot unit unless ordering in shares), rounded up, in NT$. */
    public String getCostPrice() {
        try {
            BigDecimal price = new BigDecimal(priceInput.getText().toString().trim());
            BigDecimal amount = price.multiply(new BigDecimal(currentQuantity()));
            if (!((RadioButton) layout.findViewById(R.id.RB_Share)).isChecked() && stkItem != null
                    && !TextUtils.isEmpty(stkItem.unit)) {
                amount = amount.multiply(new BigDecimal(stkItem.unit));
            }
            return NumberUtil.format(amount.setScale(0, BigDecimal.ROUND_CEILING).toPlainString()) + "元";
        } catch (NumberFormatException e) {
            return "0元";
        }
    }

    /** The day-trade note of the stock: product status bit 7 day trading, bit 9 also sell first. */
    protected void updateDayTradeText(boolean show, String tag) {
        String text = "";
        if (show && stkItem != null && stkItem.productStatus != null) {
            try {
                long status = Long.parseLong(stkItem.productStatus);
                if ((status & 0x80L) > 0) {
                    text = (status & 0x200L) > 0 ? ACCInfo.getMessage("DAY_TRADE_BOTH")
                            : ACCInfo.getMessage("DAT_TRADE_ONLY_FIRST_BUY");
                }
            } catch (NumberFormatException e) {
                text = "";
            }
        }
        dayTradeText.setText(text);
        dayTradeText.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void displayOrHideSellDayTradeCheckBox() {
        boolean canSellFirst = false;
        if (stkItem != null && stkItem.productStatus != null) {
            try {
                canSellFirst = (Long.parseLong(stkItem.productStatus) & 0x200L) > 0
                        && tradeConfig.getFirstSellFlag() && ACCCanFistSell();
            } catch (NumberFormatException e) {
                canSellFirst = false;
            }
        }
        setSellDayTradeCheckVisible(canSellFirst);
    }

    /** The selected stock account may day-trade (sell first). */
    protected boolean ACCCanFistSell() {
        UserDetailInfo detail = userGroup.getMapUserInfo().getSelectSCUserDetailInfo();
        return detail != null && !TextUtils.isEmpty(detail.getStockDT_Msg());
    }

    protected void setSellDayTradeCheckVisible(boolean show) {
        if (sellDayTradeCheckBox != null) {
            sellDayTradeCheckBox.setVisibility(show ? View.VISIBLE : View.GONE);
            if (!show) {
                sellDayTradeCheckBox.setChecked(false);
            }
        }
    }

    protected boolean isSellDayTradeCheckBoxVisible() {
        return ((RadioButton) layout.findViewById(R.id.s_rb_sell)).isChecked()
                && ((RadioButton) layout.findViewById(R.id.RB_PayAll)).isChecked();
    }

    /** The margin button shows the stock's margin conditions when it is marginable. */
    protected void setupMarginTradingButton(boolean enabled) {
        Button button = (Button) layout.findViewById(R.id.margin_trading_btn);
        button.setVisibility(enabled && marginButtonEnabled ? View.VISIBLE : View.GONE);
    }

    /** Board-lot orders of emerging (R-type) stocks are not handled by this screen. */
    protected boolean isRTYPE() {
        return false;
    }

    protected void showInfoMessage(String message) {
        new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(ACCInfo.getMessage("OK"), null).show();
    }

    /** Builds the order from the inputs; null (with a message) when an input is missing. */
    protected TradeInfo buildTradeInfo() {
        if (stkItem == null) {
            showErrorMessage(ACCInfo.getMessage("INPUT_STOCK"));
            return null;
        }
        String price = priceInput.getText().toString().trim();
        if (!priceValidateAndToastMessage(price)) {
            return null;
        }
        if (currentQuantity() <= 0) {
            showErrorMessage(ACCInfo.getMessage("INPUT_VOL"));
            return null;
        }
        boolean buy = ((RadioButton) layout.findViewById(R.id.s_rb_buy)).isChecked();
        String type = ((RadioButton) layout.findViewById(R.id.RB_PayLoan)).isChecked() ? "1"
                : ((RadioButton) layout.findViewById(R.id.RB_PayTicket)).isChecked() ? "2" : "0";
        TradeInfo info = new TradeInfo();
        info.setStockID(stkItem.code);
        info.setText_Stock(stkItem.name);
        info.setBS(buy ? "B" : "S");
        info.setText_BS(buy ? "買進" : "賣出");
        info.setPrice(price);
        info.setText_Price(price);
        info.setORDERPRICE(price);
        info.setVol(String.valueOf(currentQuantity()));
        info.setText_Vol(String.valueOf(currentQuantity()));
        info.setType(type);
        info.setText_Trust(("1".equals(type) ? "融資" : "2".equals(type) ? "融券" : "現股") + info.getText_BS());
        info.setMarket(((RadioButton) layout.findViewById(R.id.RB_Share)).isChecked() ? "1" : "0");
        // the stock order condition of the order setup (1 ROD, 2 IOC, 3 FOK), ROD when none is set
        String orcn = orderBox == null ? "1" : orderBox.getSOORCNResult();
        info.setORCN("2".equals(orcn) ? "I" : "3".equals(orcn) ? "F" : "R");
        info.setDAYTRADE(sellDayTradeCheckBox != null && sellDayTradeCheckBox.isChecked() ? "Y" : "N");
        info.setUnit(stkItem.unit);
        info.setText_Account(accountTitleView == null ? "" : accountTitleView.getText().toString());
        return info;
    }

    /** Confirm: shows the order for checking, then asks the passwords and sends it. */
    @Override
    public void doConfirm() {
        if (orderSending) {
            return;
        }
        tradeInfo = buildTradeInfo();
        if (tradeInfo == null) {
            return;
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.so_order_confirm_v4, null);
        contentView = view;
        setupConfirmView(view);
        new AlertDialog.Builder(activity)
                .setTitle(ACCInfo.getMessage("ORDER_CONFIRM"))
                .setView(view)
                .setPositiveButton(ACCInfo.getMessage("ORDER_OK"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        orderSending = true;
                        if (orderBox != null && orderBox.isEnable(14)) {
                            checkOrderPasswordAndSend();
                        } else if (TPParameters.getInstance().getTPWD() == 1) {
                            TPPWD_Dialog();
                        } else {
                            SendOrder();
                        }
                    }
                })
                .setNegativeButton(ACCInfo.getMessage("CANCEL"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        restoreConfirmButton(true);
                    }
                })
                .show();
    }

    /** The order summary on the confirm view. */
    protected void setupConfirmView(View view) {
        bindAccountView(view);
        StringBuilder sb = new StringBuilder();
        sb.append("股票：").append(tradeInfo.getStockID()).append(' ').append(tradeInfo.getText_Stock()).append('\n')
                .append("委託：").append(tradeInfo.getText_Trust()).append('\n')
                .append("價格：").append(tradeInfo.getText_Price()).append('\n')
                .append("數量：").append(tradeInfo.getText_Vol())
                .append(((RadioButton) layout.findViewById(R.id.RB_Share)).isChecked() ? "股" : "張");
        ((TextView) view.findViewById(R.id.TV_Data)).setText(highlightOrderMessage(sb.toString()));
    }

    /** Signs the order when the account needs a certificate. */
    @Override
    public void RunSignData() {
        signFailed = false;
        UserInfo user = userGroup.getMapUserInfo();
        UserDetailInfo detail = user.getSelectSCUserDetailInfo();
        if (detail == null || !detail.isNeedCA()) {
            return;
        }
        String pid = tradeConfig.getTPProdID();
        RawDataObj rawData = new RawDataObj();
        rawData.setAccount_type(detail.getTYPE());
        rawData.setAccount_BID(detail.getBID());
        rawData.setAccount_AC(detail.getAC());
        rawData.setAccount_ID(user.getID());
        rawData.setStock_id(tradeInfo.getStockID());
        rawData.setStock_bs("B".equals(tradeInfo.getBS()) ? 65 : 66);
        rawData.setStock_pricce(tradeInfo.getPrice());
        rawData.setStock_ordersum(Integer.parseInt(tradeInfo.getVol()));
        rawData.setMarket(stkItem.marketType);
        RawDataExceptions.raw_data = rawData;
        String[] rawDatas = RawDataExceptions.getRawData(activity, pid, "1", CommonUtility.getMargin());
        rawDatas[0] = TradeHelper.setupRawData(tradeInfo, rawDatas);
        try {
            tradeInfo.setSignCA(CertificateUtility.signIn(activity, pid, user.getID(), rawDatas[0],
                    signConfig.getP7() == 1));
        } catch (Exception e) {
            signFailed = true;
        }
    }

    /** Signs and sends the order telegram; the reply comes to callback. */
    @Override
    public void SendOrder() {
        RunSignData();
        if (signFailed) {
            orderSending = false;
            showErrorMessage(ACCInfo.getMessage("ORDER_SIGNCA_FAILED_MSG"));
            restoreConfirmButton(true);
            return;
        }
        setConfirmButtonEnabled(false);
        showProgressDialog(ACCInfo.getMessage("ORDER_PROCESSING"));
        String telegram = TPTelegram.doTradeNew(userGroup.getMapUserInfo(), tradeInfo, CommonInfo.getSN(),
                PhoneInfo.imei, CommonUtility.getMargin(), "G:" + tradeConfig.getTPProdID());
        orderRequestId = PublishTelegram.getInstance().send("p", "TP_SERVER", tradeConfig.getTPProdID(), telegram, this);
    }

    /** A reply that carries dialog commands asks the user; otherwise its message is shown. */
    protected void CheckDLG(AccountsObject accountsObject) {
        String message = accountsObject.getMSG();
        if (!TextUtils.isEmpty(message)) {
            showInfoMessage(message);
        }
    }

    @Override
    public void callback(final TelegramData data) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopProgressDialog();
                if (!data.isSuccess()) {
                    orderSending = false;
                    restoreConfirmButton(true);
                    showErrorMessage(TextUtils.isEmpty(data.message) ? ACCInfo.getMessage("ORDER_SEND_TP_FAILED_MSG") : data.message);
                    return;
                }
                // the order's second step (MLSSoTradeV2.sendW1101Tel) is answered here too
                if (data.packageNo == stockRequestId) {
                    onQuoteReply(data);
                } else {
                    onOrderReply(data);
                }
            }
        });
    }

    private void onQuoteReply(TelegramData data) {
        STKItemArray items = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(data.content));
        if (items == null || items.list == null || items.list.isEmpty()) {
            showErrorMessage(ACCInfo.getMessage("NO_STOCK"));
            return;
        }
        // a code the quote server does not hold comes back with its error (as FoTradeOptionV2 shows it)
        if (!TextUtils.isEmpty(items.list.get(0).error)) {
            showErrorMessage(items.list.get(0).error);
            return;
        }
        stkItem = items.list.get(0);
        UpdateItemData();
    }

    private void onOrderReply(TelegramData data) {
        orderSending = false;
        restoreConfirmButton(false);
        TPTelegramData reply = TPParse.parseTelegram(activity, data);
        if (reply != null && reply.tp instanceof AccountsObject) {
            AccountsObject accounts = (AccountsObject) reply.tp;
            // a reply's message wins over its dialog commands (as OddLotTrade reads W1101)
            dialogCommand = TextUtils.isEmpty(accounts.getMSG()) ? accounts.getDLG() : null;
            if (dialogCommand != null) {
                CheckDLG(accounts);
            } else if (!TextUtils.isEmpty(accounts.getMSG())) {
                showInfoMessage(accounts.getMSG());
            }
        } else if (reply != null && !TextUtils.isEmpty(reply.message)) {
            showInfoMessage(reply.message);
        }
    }

    @Override
    public void callbackTimeout() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopProgressDialog();
                orderSending = false;
                restoreConfirmButton(true);
                showErrorMessage(ACCInfo.getMessage("ORDER_TIMEOUT"));
            }
        });
    }
}

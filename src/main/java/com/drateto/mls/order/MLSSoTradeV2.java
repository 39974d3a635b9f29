/*
 * Extends the SoTradeV4 stock order screen with an estimated settlement amount, a margin-info
 * button, day-trade hints and a server-driven confirmation step before an order telegram goes out.
 * Price edits, volume edits, button taps and price-input updates all funnel into getCostPrice,
 * which reads the price tag, quantity, trading unit and margin rates and writes its text into
 * estimate_payment_vaule. The W7807 and W9600 queries are sent through PublishTelegram with
 * callbacks that check the server check code and then post results to handler, which does the view
 * work. Order submission runs CheckDLG, then optionally showSendTelDialog, then sendW1101Tel.
 * onCreateView must run first, because it binds the estimate views and margin button that most
 * other methods use.
 */
package com.drateto.mls.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bumptech.glide.util.LruCache;
import com.drateto.mls.R;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.securities.accounts.AccountWebView;
import com.drateto.securities.accounts.AccountsImageHelper;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.tpparser.W7807;
import com.drateto.securities.tpparser.W9600;
import com.drateto.securities.utility.Base64;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.TPUtil;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.TPParse;
import com.drateto.trade.order.SoTradeV4;
import com.drateto.trade.speedorder.helper.NumberUtil;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.MathUtility;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.utility.DialogUtility;

/**
 * Builds on state inherited from SoTradeV4, such as layout, stkItem, priceInput, quantityInput,
 * tradeConfig, marginRates and the dialog command fields, and overrides its hooks to keep the
 * settlement estimate current.
 */
public class MLSSoTradeV2 extends SoTradeV4 {

    private final static int GET_VIEW = 2;
    private final static int GET_DIALOG = 5;
    /**
     * Message codes for handler. A value of 16 is also handled below; it is the code sendW9600
     * posts with its parsed result.
     */
    private int SHOW_SIMPLE_ALERT_DIALOG = 6;
    private int CHECK_W7807 = 8;

    private LruCache<String, Bitmap> mMemoryCache;
    /**
     * Holds the most recent W9600 content dialog built by showDialog.
     */
    private DratetoDialog alertDialog;
    private Button margin_trading_btn;
    private TextView estimate_payment_vaule;
    private TextView estimate_payment_msg;
    private LinearLayout layout_estimate_payment_amount;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // marginButtonEnabled is an inherited flag, set here before any view is created.
        mMemoryCache = AccountsImageHelper.createMemoryCache();
        marginButtonEnabled = true;

    }

    /**
     * Handler() with no Looper argument binds to the thread that constructs this object. Network
     * callbacks post here so that dialogs and view updates run on that thread rather than on the
     * callback's thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {

            if (msg.what == GET_DIALOG) {
                // The array is the comma-split Link_Func entry from CheckDLG: index 0 is the
                // prompt text, 1 the encoded payload and 2 the GPARAM.
                final String retMessage[] = (String[]) msg.obj;
                showSendTelDialog(retMessage);
            }else if(msg.what == 16){
                W9600.W9600Item item = (W9600.W9600Item)msg.obj;
                showDialog(item);
            }else if (msg.what == SHOW_SIMPLE_ALERT_DIALOG) {
                //顯示回傳訊息
                DialogUtility.showSimpleAlertDialog(getContext(), msg.obj.toString(), null,false ).show();
            } else if (msg.what == CHECK_W7807) {
                // A null W7807 item leaves the day-trade price text unchanged.
                if (msg.obj != null) {
                    W7807.Item item1 = (W7807.Item) msg.obj;

                    TextView tvDayTradePrice = (TextView) layout.findViewById(R.id.TV_day_trading_price_v2);
                    tvDayTradePrice.setText(item1.securitiesCount);
                }
            }
        }
    };

    /**
     * Decodes with the Base64 helper and turns the bytes into a String using the platform default
     * charset, as new String(byte[]) does.
     */
    private String decodeString(String data) {
        String ret = "";
        Base64 decoder = new Base64();
        ret = new String(decoder.decode(data));
        return ret;
    }

    /**
     * 判斷價格字串是否為一個數字
     *
     * @param price
     */
    private boolean isPriceValid(String price) {
        // Rejects empty text and the placeholders "--" and "."; any other text, for example
        // "12.5", counts as a price. It does not check that the text parses as a number.
        return ((TextUtils.isEmpty(price) || ("--".equals(price)) || (".".equals(price))) ? false : true);
    }

    /**
     * 依指定位數取整
     *
     * @param number
     * @param type 0: 無條件捨去, 1: 捨去後加半個單位, 2: 無條件進位
     * @param precision
     */
    private double round(double number, int type, int precision) {
        // Works on multiples of 10^precision, not on decimal places. For example, round(12345.6,
        // 0, 3) gives digit 1000 and tempDigit 12.3456, so it returns 12000. round(12345.6, 2, 2)
        // gives tempDigit 123.456, which is not whole, so it returns 124*100 = 12400. An exact
        // multiple such as 135000 is returned unchanged by type 2.
        int digit = (int) Math.pow(10.0, (double) precision);
        double tempDigit = number / digit;
        double result = 0.0;
        switch (type) {
            case 0:
                //無條件捨去
                result = ((int) (tempDigit)) * digit;
                break;
            case 1:
                //捨去後加半個單位
                result = ((int) (tempDigit) + 0.5) * digit;
                break;
            case 2:
                //無條件進位
                result = ((int) (tempDigit) == tempDigit) ? ((int) (tempDigit)) * digit : ((int) (tempDigit) + 1) * digit;
                break;
            default:
                // Any type other than 0, 1 or 2 returns the number untouched.
                result = number;
                break;
        }
        return result;
    }

    /**
     * 組送出委託的電文並送出
     */
    private void sendW1101Tel(String[] info){

        UserInfo user = userGroup.getMapUserInfo();
        // Index 1 holds the Base64 payload and index 2 the GPARAM. Both come from the Link_Func
        // entry chosen in CheckDLG.
        String packageName = info[1];
        String gparam = info[2];
        String RawData = decodeString(packageName);
        // The decoded text is kept twice: wrapped with the SIGN config for the order's raw data,
        // and passed as-is to the certificate signing below.
        tradeInfo.setRawData(AccountUtility.getRawData_SIGN(signConfig.getSIGN(), RawData));
        tradeInfo.setGPARAM(gparam);
        try {
            // A signing exception is logged; for an account that needs a certificate the order
            // telegram is then not built or sent.
            tradeInfo.setSignCA(CertificateUtility.signIn(activity, ACCInfo.getInstance().getTPProdID(), user.getID(), RawData, signConfig.getP7() == 1));
        } catch (Exception e) {
            e.printStackTrace();
            if (user.getSelectSCUserDetailInfo() != null && user.getSelectSCUserDetailInfo().isNeedCA()) {
                showErrorMessage(ACCInfo.getMessage("ORDER_SIGNCA_FAILED_MSG"));
                return;
            }
        }
        // The telegram is built only after tradeInfo has its raw data, GPARAM and signature, so
        // all three setters must run before this call.
        String tel = TPTelegram.W1101ORDER(user,
                tradeInfo,
                null,
                CommonInfo.getSN(), PhoneInfo.imei,
                CommonUtility.getMargin(),
                ACCInfo.getInstance().getTPProdID());

        AccountWebView.AccountWebViewCallback.TPCommandParameter para = new AccountWebView.AccountWebViewCallback.TPCommandParameter(tel, null);
        // This object is passed as the callback, so the reply is handled by the inherited callback
        // methods, not by a local ICallback as in the queries below.
        PublishTelegram.getInstance().send("p", "TP_SERVER",tradeConfig.getTPProdID(), tel, this);
        showProgressDialog(ACCInfo.getInstance().getMessage("ORDER_PROCESSING"));
    }


    /**
     * 即時查詢資券現股沖賣/餘額
     *
     */
    private void sendW7807() {
        final ACCInfo accInfo = ACCInfo.getInstance();
        TPLoginInfo login = new TPLoginInfo();
        // The serial sent with the query is "G:" followed by the TP product ID and the simple SN.
        // sendW9600 builds it the same way.
        login.SN = "G:" + tradeConfig.getTPProdID() +
                CommonInfo.getSimpleSN();
        login.TimeMargin = CommonUtility.getMargin();
        login.PhoneIMEI = PhoneInfo.imei;
        // The query is for the stock currently shown, so stkItem must be non-null;
        // displayOrHideSellDayTradeCheckBox checks this before calling.
        String tel = TPTelegram.W7807(UserGroup.getInstance().getMapUserInfo(),
                login.SN
                , login.PhoneIMEI
                , login.TimeMargin
                , stkItem.code);

        ICallback callback = new ICallback() {
            @Override
            public void callback(TelegramData telData) {
                dialogHost.dismissProgressDialog();
                if (telData.isSuccess()) {

                    TPParse parse = new TPParse();
                    TPTelegramData tpData = parse.parseTelegram(getContext(), telData);

                    //檢查CheckCode是否合法
                    if (!TextUtils.isEmpty(tpData.checkCode) && !TextUtils.isEmpty(accInfo.ServerCHKCODE)
                            && !tpData.checkCode.equals(accInfo.ServerCHKCODE))    //checkCode 驗證失敗
                    {
                        accInfo.ServerCHKCODE = "";
                        TPUtil.ShowCheckCodeErrorDialog(getContext());
                        return;
                    }
                    // Posted to handler so the TextView is updated on the handler's thread; a null
                    // w7807Item is ignored there.
                    handler.sendMessage(handler.obtainMessage(CHECK_W7807, tpData.w7807Item));
                } else {
                    dialogHost.dismissProgressDialog();
                    // The fallback text is used only when the server sent no message.
                    String message = (telData.message == null) ? "失敗" : telData.message;
                    handler.sendMessage(handler.obtainMessage(SHOW_SIMPLE_ALERT_DIALOG, message));
                }
            }

            @Override
            public void callbackTimeout() {
                dialogHost.dismissProgressDialog();
                handler.sendMessage(handler.obtainMessage(SHOW_SIMPLE_ALERT_DIALOG, "callbackTimeout"));
            }
        };
        PublishTelegram.getInstance().send("p","TP_SERVER", accInfo.getTPProdID(), tel, callback);
    }

    private void sendW9600() {
        final ACCInfo accInfo = ACCInfo.getInstance();
        TPLoginInfo login = new TPLoginInfo();
        login.SN = "G:" + tradeConfig.getTPProdID() +
                CommonInfo.getSimpleSN();
        login.TimeMargin = CommonUtility.getMargin();
        login.PhoneIMEI = PhoneInfo.imei;
        String tel = TPTelegram.W9600(UserGroup.getInstance().getMapUserInfo(),
                login.PhoneIMEI
                , login.TimeMargin
                , login.SN, "");

        // The progress dialog is shown before sending. Every callback path dismisses it, including
        // timeout and a check-code mismatch.
        dialogHost.showProgressDialog();
        ICallback callback = new ICallback() {
            @Override
            public void callback(TelegramData telData) {
                dialogHost.dismissProgressDialog();
                if (telData.isSuccess()) {

                    TPParse parse = new TPParse();
                    TPTelegramData tpData = parse.parseTelegram(getContext(), telData);

                    //檢查CheckCode是否合法
                    if (!TextUtils.isEmpty(tpData.checkCode) && !TextUtils.isEmpty(accInfo.ServerCHKCODE)
                            && !tpData.checkCode.equals(accInfo.ServerCHKCODE))    //checkCode 驗證失敗
                    {
                        accInfo.ServerCHKCODE = "";
                        TPUtil.ShowCheckCodeErrorDialog(getContext());
                        return;
                    }

                    // tpData.tp is posted under code 16, which handler casts to W9600.W9600Item
                    // and passes to showDialog.
                    handler.sendMessage(handler.obtainMessage(16, tpData.tp));


                } else {
                    dialogHost.dismissProgressDialog();
                    String message = (telData.message == null) ? "驗證碼發送失敗" : telData.message;
                    handler.sendMessage(handler.obtainMessage(SHOW_SIMPLE_ALERT_DIALOG, message));
                }
            }

            @Override
            public void callbackTimeout() {
                dialogHost.dismissProgressDialog();
                handler.sendMessage(handler.obtainMessage(SHOW_SIMPLE_ALERT_DIALOG, "callbackTimeout"));
            }
        };
        PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.getTPProdID(), tel, callback);
    }

    private void showDialog(W9600.W9600Item item){
        DratetoDialog.Builder builder = new DratetoDialog.Builder(getContext());

        WebView webView = new WebView(getContext());
        // The HTML is built from ReadCSS() and the item's content and loaded with a null base URL,
        // so it is shown as a self-contained page.
        webView.loadDataWithBaseURL(null, buildHtmlContent(ReadCSS(), item.content), "text/html", "utf-8", null);

        builder.setView(webView);
        builder.setPositiveButton("確定", null);

        alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();

        // 調整成自己想要的dialog大小
        Display display = alertDialog.getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
        lp.width = (int)(display.getWidth() * 0.7);
        alertDialog.getWindow().setAttributes(lp);
    }

    private void showSendTelDialog(final String[] info){
        // Only the "$GEN(" marker is stripped from the prompt; any other text in info[0] is shown
        // as it is.
        String warningMSG = info[0].replace("$GEN(","");
        new AlertDialog.Builder(activity)
                .setTitle("確認訊息")
                .setMessage(warningMSG)
                .setPositiveButton(positiveCommand, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        sendW1101Tel(info);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(negativeCommand, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    protected void CheckDLG(AccountsObject accountsObject) {

        // dialogCommand[0] must have the form "message:label,command;label,command". For example,
        // "Proceed?:Yes,CMD_A;No,CMD_B" gives message "Proceed?", positive button "Yes" with
        // command CMD_A, and negative button "No" with command CMD_B. A missing ":" , ";" or ","
        // makes one of the index reads below throw.
        if (dialogCommand != null) {
            String[] dlgdata;
            String[] Btndata;

            dlgdata = dialogCommand[0].split(":");    //dlgdata[0] => 提示字串, dlgdata[1] => btn字串
            String dlgMsg = dlgdata[0];
            Btndata = dlgdata[1].split(";");
            dlgdata = Btndata[0].split(",");
            String btnMsg = dlgdata[0];
            positiveCommand = dlgdata[1];
            dlgdata = Btndata[1].split(",");
            String btnMsg1 = dlgdata[0];
            negativeCommand = dlgdata[1];

            new AlertDialog.Builder(activity)
                    .setTitle("確認訊息")
                    .setMessage(dlgMsg)
                    .setPositiveButton(btnMsg, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Nothing happens unless the positive command is non-empty and the
                            // accounts object has a Link_Func entry for it.
                            if (!TextUtils.isEmpty(positiveCommand) && accountsObject.hasFuncCommand(positiveCommand)) {
                                String[] data = accountsObject.getLink_Func().get(positiveCommand).split(",");
                                // An entry with more than three fields whose last field contains
                                // "Y" first asks for confirmation through handler and
                                // showSendTelDialog. Any other entry sends the order at once.
                                if (data != null && data.length > 3 && !TextUtils.isEmpty(data[data.length - 1]) && data[data.length - 1].contains("Y")) {
                                    handler.sendMessage(handler.obtainMessage(GET_DIALOG, data));
                                } else {
                                    sendW1101Tel(data);
                                }
                            }
                        }
                    })
                    .setNegativeButton(btnMsg1, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            clearflag();
                            // 不執行動作; 並且clear flag
                        }
                    }).setCancelable(false).show();
        }
    }

    @Override
    protected void ClearViewData() {
        super.ClearViewData();
        dayTradeText.setVisibility(View.GONE);
        TextView Tv_debtCount = (TextView) layout.findViewById(R.id.TV_Loan);
        Tv_debtCount.setVisibility(View.GONE);
        dayTradeText.setText("");
        Tv_debtCount.setText("");

        // marginRates may be null before any rates are loaded, so it is cleared only when present.
        if(marginRates != null)
            marginRates.clear();

        // layout_estimate_payment_amount is bound in onCreateView, so this override needs the view
        // to exist already.
        layout_estimate_payment_amount.setVisibility(View.GONE);
    }

    @Override
    public void SetupPrePrice(){


        // With stock matching on, the tag is derived from the price text: "市價" gives M, "跌停" #1,
        // "漲停" #9, and "現價", "定價" or "平盤" #3. Any other text gives M1, which getCostPrice treats
        // as a typed price.
        if(tradeConfig.isOpenStockMatching()){
            String sTypeString = priceInput.getText().toString();
            if (stkItem != null) {
                if (sTypeString.contains("市價")) {
                    priceInput.setTag("M");
                    //市價時勾選市價選項
                    if(layout != null && layout.findViewById(R.id.s_rb_price_type2) != null)
                        ((RadioButton)layout.findViewById(R.id.s_rb_price_type2)).setChecked(true);
                }else if (sTypeString.contains("跌停")) {
                    priceInput.setTag("#1");
                } else if (sTypeString.contains("漲停")) {
                    priceInput.setTag("#9");
                } else if (sTypeString.contains("現價") || sTypeString.contains("定價") || sTypeString.contains("平盤")) {
                    priceInput.setTag("#3");
                } else {
                    priceInput.setTag("M1");
                    priceTypeSpinner.setSelection(0);
                }
                //預估交割金額
                estimate_payment_vaule.setText(getCostPrice());
            }
        }
        else {
            super.SetupPrePrice();
            if (stkItem != null) {
                //預估交割金額
                estimate_payment_vaule.setText(getCostPrice());
            }
        }
    }

    @Override
    protected void UpdateItemData() {
        super.UpdateItemData();

        //融資融券按鈕
        margin_trading_btn.setVisibility(View.VISIBLE);

        ImageView ib_info = (ImageView) layout.findViewById(R.id.ib_info);
        layout_estimate_payment_amount.setVisibility(View.VISIBLE);
        // The info icon's visibility decides the margin button's mode. VISIBLE enables the
        // underlined condition text and then hides the icon; INVISIBLE only hides the icon; GONE
        // sets the button up in its disabled form. onCreateView hides the icon, so GONE is the
        // case until something else shows it.
        switch(ib_info.getVisibility()){
            case View.VISIBLE:
                setupMarginTradingButton(true);
                ib_info.setVisibility(View.GONE);
                break;

            case View.INVISIBLE:
                ib_info.setVisibility(View.GONE);
                break;

            case View.GONE:
                setupMarginTradingButton(false);
                break;
        }
    }

    @Override
    protected void initLayout() {
        super.initLayout();
    }

    @Override
    protected void setupOrderLayout(View view) {
        super.setupOrderLayout(view);

        // For the stock type isRTYPE matches, nothing beyond the parent's order layout is set up.
        if(isRTYPE())
            return;

        ImageView queryBtn = (ImageView)view.findViewById(R.id.IV_QuerySM);
    }

    @Override
    public void buttonEventPriceAdd(){
        super.buttonEventPriceAdd();
        // Each price or volume step recomputes the estimate after the parent has changed the
        // input, so the text matches the new value.
        estimate_payment_vaule.setText(getCostPrice());
    }

    @Override
    public void buttonEventPriceDec(){
        super.buttonEventPriceDec();
        estimate_payment_vaule.setText(getCostPrice());
    }

    @Override
    public void buttonEventVolAdd() {
        super.buttonEventVolAdd();
        estimate_payment_vaule.setText(getCostPrice());
    }

    @Override
    public void buttonEventVolDec() {
        super.buttonEventVolDec();
        estimate_payment_vaule.setText(getCostPrice());
    }

    @Override
    protected void displayOrHideSellDayTradeCheckBox(){
        if(stkItem != null && stkItem.productStatus != null) {

            // The checkbox appears only when bit 0x200 of productStatus is set, the trade config
            // allows first-sell, ACCCanFistSell() agrees and isSellDayTradeCheckBoxVisible() is
            // true. In every other case, including a null stkItem or status, it is hidden.
            if ((sellDayTradeCheckBox != null) &&
                    (Long.parseLong(stkItem.productStatus) & 0x200L) > 0 &&
                    tradeConfig.getFirstSellFlag() &&
                    (ACCCanFistSell())) {

                if (isSellDayTradeCheckBoxVisible()) {
                    setSellDayTradeCheckVisible(true);

                    //牽涉到成數以執行查詢
                    if (stkItem != null) {
                        // Showing the checkbox also triggers a W7807 query. Its result fills
                        // TV_day_trading_price_v2 through handler.
                        sendW7807();
                    }
                } else
                    setSellDayTradeCheckVisible(false);
            }else
                setSellDayTradeCheckVisible(false);
        }else
            setSellDayTradeCheckVisible(false);
    }

    @Override
    public String getCostPrice(){
        // Returns display text rather than a number: "0元" for an invalid price or a missing tag,
        // "市價" for a market order, a no-estimate message for unsupported cases, and otherwise a
        // formatted amount followed by "元".
        View view = layout;
        String orderPriceString = priceInput.getText().toString();
        String star = "0";

        //價格無效時回傳0元
        if(!isPriceValid(orderPriceString) || priceInput.getTag() == null || TextUtils.isEmpty(priceInput.getTag().toString()))
            return star + "元";
        else{
            // The tip line is shown as soon as the price is usable. Later branches hide it again
            // when no estimate can be given.
            estimate_payment_msg.setVisibility(View.VISIBLE);
        }

        double orderPrice = 0;

        // Maps the price tag to a price. #1 uses downPrice, #9 upPrice, #5 yClose, and #3 the deal
        // price, falling back to yClose when deal is "0" or empty. Any other tag, such as M1,
        // parses the typed price text.
        switch(priceInput.getTag().toString()){
            case "M":
                return "市價";

            case "#1":
                    orderPrice = Double.parseDouble(stkItem.downPrice);
                break;

            case "#3":
                if(stkItem.deal.equals("0") || stkItem.deal.equals("")){
                    orderPrice = Double.parseDouble(stkItem.yClose);
                }else {
                    orderPrice = Double.parseDouble(stkItem.deal);
                }
                break;

            //定價
            case "#5":
                    orderPrice = Double.parseDouble(stkItem.yClose);
                break;

            case "#9":
                orderPrice = Double.parseDouble(stkItem.upPrice);
                break;

            default:
                orderPrice  = Double.parseDouble(orderPriceString);
                break;
        }

        double ShareCost = 0;
        //以股為單位時總價 = orderPrice * 數量
        if(((RadioButton)view.findViewById(R.id.RB_Share)).isChecked()){
            // In share units the total is price times quantity, rounded up to a whole amount. For
            // example, 10.55 × 3 = 31.65 gives 32.
            ShareCost = Math.ceil(MathUtility.mul(orderPrice, Integer.parseInt(quantityInput.getText().toString().isEmpty() ? "0" : quantityInput.getText().toString())));

        }
        //其他時總價 = orderPrice * 數量 * 交易單位
        else{
            // In lot units the total is also multiplied by stkItem.unit. For example, 50 × 2 ×
            // 1000 = 100000.
            ShareCost = MathUtility.mul(MathUtility.mul(orderPrice, Integer.parseInt(quantityInput.getText().toString().isEmpty() ? "0" : quantityInput.getText().toString())), Integer.parseInt(stkItem.unit));

        }

        //預估交割金額(融資買進)
        if (((RadioButton)view.findViewById(R.id.RB_PayLoan)).isChecked() && ((RadioButton)view.findViewById(R.id.s_rb_buy)).isChecked()) {

            // Resolves the price again with the same tag mapping as above, so financing is
            // computed from the tagged price.
            switch(priceInput.getTag().toString()){
                case "M":
                    return "市價";

                case "#1":
                    orderPrice = Double.parseDouble(stkItem.downPrice);
                    break;

                case "#3":
                    if(stkItem.deal.equals("0") || stkItem.deal.equals("")){
                        orderPrice = Double.parseDouble(stkItem.yClose);
                    }else {
                        orderPrice = Double.parseDouble(stkItem.deal);
                    }
                    break;

                //定價
                case "#5":
                    orderPrice = Double.parseDouble(stkItem.yClose);
                    break;

                case "#9":
                    orderPrice = Double.parseDouble(stkItem.upPrice);
                    break;

                default:
                    orderPrice  = Double.parseDouble(orderPriceString);
                    break;
            }

            // The estimate is gated on FINANCE being present, since that rate is parsed below.
            if(marginRates != null && !TextUtils.isEmpty(marginRates.get("FINANCE")))
            {
                // The financed part per share is the price times the FINANCE percentage. For
                // example, 50 × 60/100 = 30.
                double finance = MathUtility.mul(orderPrice, (Double.parseDouble(marginRates.get("FINANCE")) / 100));

                // As in the plain branch, an empty quantity counts as 0.
                double Montant1 = MathUtility.mul(MathUtility.mul(orderPrice, Integer.parseInt(quantityInput.getText().toString().isEmpty() ? "0" : quantityInput.getText().toString())), Integer.parseInt(stkItem.unit));

                // The financed amount for the whole order is truncated to a multiple of 1000 by
                // round(..., 0, 3). With 30 per share, quantity 2 and unit 1000, 60000 stays
                // 60000.
                double Montant2 = round(MathUtility.mul(finance, MathUtility.mul(Integer.parseInt(quantityInput.getText().toString().isEmpty() ? "0" : quantityInput.getText().toString()), Integer.parseInt(stkItem.unit))), 0,3);

                // The buyer pays the order total minus the financed amount. Continuing the
                // example, 100000 − 60000 = 40000.
                double Montant3 = MathUtility.sub(Montant1, Montant2);
                star = NumberUtil.format(String.valueOf(Montant3));

            }else{
                // Without a FINANCE rate the tip is hidden and a no-estimate message is returned
                // in place of an amount.
                estimate_payment_msg.setVisibility(View.GONE);
                return "該交易無法提供試算";
            }

            //預估交割金額(融券賣出)
        }else if(((RadioButton)view.findViewById(R.id.RB_PayTicket)).isChecked() && ((RadioButton)view.findViewById(R.id.s_rb_sell)).isChecked()){

            switch(priceInput.getTag().toString()){
                case "M":
                    return "市價";

                case "#1":
                    orderPrice = Double.parseDouble(stkItem.downPrice);
                    break;

                case "#3":
                    if(stkItem.deal.equals("0") || stkItem.deal.equals("")){
                        orderPrice = Double.parseDouble(stkItem.yClose);
                    }else {
                        orderPrice = Double.parseDouble(stkItem.deal);
                    }
                    break;

                //定價
                case "#5":
                    orderPrice = Double.parseDouble(stkItem.yClose);
                    break;

                case "#9":
                    orderPrice = Double.parseDouble(stkItem.upPrice);
                    break;

                default:
                    orderPrice  = Double.parseDouble(orderPriceString);
                    break;
            }

            // The short-sale estimate needs the BEARISH percentage in marginRates; without it, the
            // no-estimate message is returned.
            if(marginRates != null && !TextUtils.isEmpty(marginRates.get("BEARISH"))) {

                    //保證金 = 價格 * 成數率 * 數量 * 交易單位
                    double Montant1 = MathUtility.mul(orderPrice, Double.parseDouble(marginRates.get("BEARISH")) / 100);
                    double Montant2 = MathUtility.mul((int)Montant1, MathUtility.mul(Integer.parseInt(quantityInput.getText().toString().isEmpty() ? "0" : quantityInput.getText().toString()), Integer.parseInt(stkItem.unit)));

                    // The margin is price × BEARISH% × quantity × unit. For example, 33.3 × 90/100
                    // = 29.97 per share; with one lot of 1000 that is 29970.
                    double marginAmount = MathUtility.mul(Montant1, (MathUtility.mul(Integer.parseInt(quantityInput.getText().toString().isEmpty() ? "0" : quantityInput.getText().toString()), Integer.parseInt(stkItem.unit))));
                    // The margin is rounded up to a multiple of 100 by round(..., 2, 2). In the
                    // example, 29970 becomes 30000, while an exact 135000 stays as it is.
                    double roundedMargin = round(marginAmount, 2, 2);
                    star = NumberUtil.format(String.valueOf(roundedMargin));

                } else {
                estimate_payment_msg.setVisibility(View.GONE);
                return "該交易無法提供試算";
            }
        }
        //融資賣出或融券買進 => 不提供估算
        else if (((RadioButton)layout.findViewById(R.id.RB_PayLoan)).isChecked() && ((RadioButton)layout.findViewById(R.id.s_rb_sell)).isChecked()||
                ((RadioButton)layout.findViewById(R.id.RB_PayTicket)).isChecked() && ((RadioButton)layout.findViewById(R.id.s_rb_buy)).isChecked()){
            estimate_payment_msg.setVisibility(View.GONE);
            return "該交易無法提供試算";
        }else
            star = NumberUtil.format(String.valueOf((int) ShareCost));

        return star + "元";
    }

    @Override
    protected void setupConfirmView(View view) {
        if (useDefaultConfirmView) {
            super.setupConfirmView(view);
        } else {

            // The day-trade notice needs the cash-payment radio, the first-buy checkbox and the
            // normal-order radio all selected, the account message text exactly "帳号可现股当沖",
            // day-trade alerts enabled in ACCInfo and dayTradeAlertDisabled false.
            boolean payFlag = ((RadioButton) layout.findViewById(R.id.RB_PayAll)).isChecked();
            boolean secondBuyFlag = ((CheckBox) layout.findViewById(R.id.CKB_FirstBuy)).isChecked();
            boolean normalFlag = ((RadioButton) layout.findViewById(R.id.RB_Normal)).isChecked();

            UserInfo user = UserGroup.getInstance().getMapUserInfo();
            String msg = user.getSelectSCUserDetailInfo().getStockDT_Msg();
            boolean isCanDayTradeToRealStock = false;
            if (!TextUtils.isEmpty(msg))
                isCanDayTradeToRealStock = TextUtils.equals("帳號可現股當沖", msg);

            //當日沖銷提示訊息
            if (!dayTradeAlertDisabled && ACCInfo.getInstance().getShowDayTradeMsg()
                    && payFlag && secondBuyFlag && normalFlag && isCanDayTradeToRealStock) {
                //顯示當日沖銷提示訊息
                TextView notifyTv = (TextView) view.findViewById(R.id.TV_Data3);

                // When the notice path is taken, the parent's confirm view setup is skipped. The
                // notice text is filled only if TV_Data3 exists and the first-sell alert flag is
                // on.
                if (notifyTv != null && ACCInfo.getInstance().getFirstSellAlertFlag()) {
                    notifyTv.setVisibility(View.VISIBLE);
                    StringBuffer sb = new StringBuffer();
                    sb.append("\n" + ACCInfo.getInstance().getMessage("STOCK_ORDER_NOW_SELL_ALERT"));
                    SpannableStringBuilder builder = new SpannableStringBuilder(sb.toString());
                    builder.setSpan(new ForegroundColorSpan(Color.RED), 0, 20, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    builder.setSpan(new ForegroundColorSpan(Color.RED), 20, sb.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    notifyTv.setText(builder);
                }

            } else {
                super.setupConfirmView(view);

            }

            // The market-price warning is added in both branches whenever stock matching is on and
            // the market-price radio is checked. The message comes from ACCInfo, with the built-in
            // text as the fallback.
            if(tradeConfig.isOpenStockMatching()){
                if(((RadioButton)layout.findViewById(R.id.s_rb_price_type2)).isChecked()){
                    TextView tip = (TextView) view.findViewById(R.id.TV_Data5);
                    String defaltMessage = "提醒您!!!交易委託「市價」時，將會隨市場報價在當日漲跌幅範圍內任何價格成交，具有一定的風險！";
                    tip.setText(ACCInfo.getMessageWithDefaultString("SO_ORDER_MARKETPRICE_WARNING", defaltMessage));
                    tip.setTextColor(Color.RED);
                    tip.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    protected void setupMarginTradingButton(boolean flag){
        // The button is looked up again here, so this method also works when the stored reference
        // has not been bound yet. Its click always sends a W9600 query.
        final TextView tvCondition = (TextView)layout.findViewById(R.id.tv_condition);
        margin_trading_btn = (Button) layout.findViewById(R.id.margin_trading_btn);
        margin_trading_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendW9600();
            }
        });
        if(flag){
            margin_trading_btn.setVisibility(View.VISIBLE);
            // Paint.setFlags replaces the whole flag set with only the underline flag. The click
            // check below compares against exactly that value.
            tvCondition.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //底線
        }
        else{
            // With flag false and a stock loaded, market type "06" keeps the button's space
            // (INVISIBLE) while other types remove it (GONE). With no stock loaded, the visibility
            // is left as it was.
            if(stkItem != null) {
                if (stkItem.marketType.equals("06"))
                    margin_trading_btn.setVisibility(View.INVISIBLE);
                else
                    margin_trading_btn.setVisibility(View.GONE);
            }
            // Clears only the underline bit, so the click check below no longer matches and a tap
            // on the text does nothing.
            tvCondition.setPaintFlags(tvCondition.getPaintFlags() & (~ Paint.UNDERLINE_TEXT_FLAG));//消除底線
        }

        tvCondition.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The info message is shown only while the paint flags equal the value set in
                    // the flag-true branch.
                    if(tvCondition.getPaint().getFlags() == Paint.UNDERLINE_TEXT_FLAG){
                        String msg = activity.getResources().getString(R.string.orcn_message_context);
                        showInfoMessage(msg);
                    }
                }
            }
        );

    }

    @Override
    protected boolean isRTYPE() {
        // True only when the trade config's EMSTATE is on and the stock's market type is "06"; a
        // null stock or market type gives false.
        if(stkItem != null){
            if(stkItem.marketType != null){
                if ((tradeConfig.getEMSTATE()) &&
                        stkItem.marketType.equals("06"))
                    return true;
            }
        }
        return false;
    }

    @Override
    protected void updatePriceInput(boolean flag, CharSequence string) {
        super.updatePriceInput(flag, string);
        // Any price update from the parent also refreshes the estimate text.
        estimate_payment_vaule.setText(getCostPrice());
    }

    @Override
    protected void setEstimate() {
        // The estimate views are bound in onCreateView. Until then the method returns without
        // calling the parent.
        if(estimate_payment_msg == null || estimate_payment_vaule == null)
            return;

        super.setEstimate();
        // This override adds nothing for financing sell or short-sale buy; it shows the same
        // no-estimate text that getCostPrice returns for those cases.
        if((((RadioButton)layout.findViewById(R.id.RB_PayLoan)).isChecked() &&
                ((RadioButton)layout.findViewById(R.id.s_rb_sell)).isChecked())	||
                (((RadioButton)layout.findViewById(R.id.RB_PayTicket)).isChecked() &&
                        ((RadioButton)layout.findViewById(R.id.s_rb_buy)).isChecked()))
        {
            estimate_payment_msg.setVisibility(View.GONE);
            estimate_payment_vaule.setText("該交易無法提供試算");
        }
        else{
            estimate_payment_msg.setVisibility(View.VISIBLE);
            estimate_payment_vaule.setText(getCostPrice());
        }
    }

    @Override
    protected void updateDayTradeText(boolean flag, String sTag) {

        // The view is looked up again and made visible first. It is hidden again below unless a
        // message is set.
        dayTradeText = (TextView) layout.findViewById(R.id.TV_DATTRADE);
        dayTradeText.setVisibility(View.VISIBLE);
        {
            if(stkItem != null){
                if(stkItem.productStatus != null){
                    // Text is shown only when bit 0x80 of productStatus is set. Bit 0x200 then
                    // chooses between the two day-trade messages. Without bit 0x80, or with a null
                    // stock or status, the text is cleared and hidden.
                    if((Long.parseLong(stkItem.productStatus) & 0x80L) > 0){
                        if((Long.parseLong(stkItem.productStatus) & 0x200L) > 0){
                            dayTradeText.setText(ACCInfo.getInstance().getMessage("DAY_TRADE_BOTH"));
                        }else{
                            dayTradeText.setText(ACCInfo.getInstance().getMessage("DAT_TRADE_ONLY_FIRST_BUY"));
                        }
                        return;
                    }
                }
            }
            dayTradeText.setText("");
            dayTradeText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setStockInputView(){
        super.setStockInputView();

        quantityInput.addTextChangedListener(new TextWatcher(){
            @Override
            public void afterTextChanged(Editable editable) {
                //刪除全部數量會令它變為空值
                if(stkItem != null && !TextUtils.isEmpty(quantityInput.getText().toString()))
                    estimate_payment_vaule.setText(getCostPrice());
            }

            @Override
            public void beforeTextChanged(CharSequence characters, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence characters, int start, int before, int count) {
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        super.onCreateView(inflater, container, savedInstanceState);
        // The info icon starts out GONE. UpdateItemData reads this visibility to decide how to set
        // up the margin button.
        layout.findViewById(R.id.ib_info).setVisibility(View.GONE);

        // These bindings must happen before any estimate is computed, because getCostPrice,
        // setEstimate and ClearViewData all use these fields.
        layout_estimate_payment_amount = (LinearLayout)layout.findViewById(R.id.layout_preamount_value);
        estimate_payment_vaule = (TextView)layout.findViewById(R.id.order_amuount_vale);
        estimate_payment_msg = (TextView) layout.findViewById(R.id.order_amuount_tips);
        margin_trading_btn = (Button) layout.findViewById(R.id.margin_trading_btn);
        // The same W9600 click action is attached again each time setupMarginTradingButton runs.
        margin_trading_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendW9600();
            }
        });
        // doLoanAction runs after the views are bound, and the inflated layout from the parent is
        // what gets returned.
        doLoanAction();
        return layout;
    }

}

package com.drateto.trade.order;
import android.text.InputFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import com.drateto.network.ICallback;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.GOItem;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TickInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.utility.TPParameters;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.trade.R;
import com.drateto.trade.setup.DateUtility;
import com.drateto.trade.setup.GO_Setup;
import com.drateto.trade.widget.IGoPrice;
import com.drateto.trade.widget.IStockEditText;
import com.drateto.trade.widget.StockEditText;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.PhoneUtility;
import com.drateto.variable.utility.UICalculator;
import java.util.Map;
import java.util.Set;

/**
 * Sub-brokerage order page whose layout is picked at runtime by GO_Setup modes, so many view
 * fields stay null in modes that do not use them.
 */
public class GoTradeV2 extends BaseTrade implements ICallback, IStockEditText {
    protected GO_Setup goSetup;
    protected StockEditText stockCodeEdit;
    protected String marketCode = "HK";
    protected String[] marketNames = {"香港股市","美國股市"};
    protected GOItem goItem;
    protected String[] accountNames2 = {"台幣專戶","外幣專戶"};
    /**
     * initCurrShow replaces this list with the TW or US list, whose first entry becomes the
     * default charge currency.
     */
    protected String[] currencyCodesHK = {"HKD","NTD","USD","JPY","SGD","EUR","AUD"};
    protected String[] currencyCodesTW = {"HKD","NTD","USD","JPY","SGD","EUR","AUD"};
    protected String[] currencyCodesUS = {"USD","NTD","HKD","JPY","SGD","EUR","AUD"};
    protected String[] specialAccountNames;
    protected PopupWindow specialAccountPopup;
    protected boolean aonSelected;
    protected String marketNameText = "";
    protected String accountTypeName = "";
    int accountIndex2 = 0;
    protected Button marketButton = null;
    protected Button currencyButton = null;
    protected TextView QRY_DATE_label = null;
    protected Button findBalanceButton;
    protected TextView buyingPowerText = null;
    protected Button clearButton;
    protected ImageButton sellPriceSub = null;
    protected ImageButton sellPriceAdd = null;
    protected TextView priceHint = null;
    protected ImageButton quantitySub = null;
    protected ImageButton quantityAdd = null;
    protected TextView quantityHint = null;
    protected TextView chargeCurrencyView0;
    protected TextView buyPriceText;
    protected TextView chargeCurrencyView2;
    protected IGoPrice priceWidget = null;
    protected boolean aonEnabled = false;
    protected Spinner currencySpinner;
    protected TextView estimatedBuyText;
    protected TextView estimatedText;
    protected String lastSearchTelegram = "";

    /**
     * Returns "HKP", "USP" or "SSP" when that market's type flag is "1", otherwise "".
     */
    protected String getPushServerType() {
        if (this.isHKMark()) {
            if (CommonInfo.HKType.equals("1")) {
                return "HKP";
            }
        } else if (this.isUSMark()) {
            if (CommonInfo.USType.equals("1")) {
                return "USP";
            }
        } else if (this.isCNMark() && CommonInfo.CNType.equals("1")) {
            return "SSP";
        }
        return "";
    }

    protected String getConfirmText() {
        // Refreshes marketNameText and accountTypeName from the account view before they are read
        // below.
        bindAccountView(contentView);
        String s = "市場：" + this.marketNameText + "\n";
        // The account type line appears only when CURRACC_SHOW is supplied.
        if (tpParameters.getCURRACC_SHOW() != null) {
            s += "專戶別：" + accountTypeName + "\n";
        }
        if (goSetup.getConfirmViewStyle() == 1) {
            if (tradeInfo.getBS().trim().equals("B")) {
                s += "代碼：" + tradeInfo.getText_Code() + "\n" + "商品：" + tradeInfo.getText_Stock() + "\n" + "買賣：" + tradeInfo.getText_BS() + "\n" + "幣別：" + tradeInfo.getText_TCURR() + "\n"
                        + "數量：" + tradeInfo.getText_Vol() + "股\n" + "買價：" + tradeInfo.getText_Price();
            } else {
                s += "代碼：" + tradeInfo.getText_Code() + "\n" + "商品：" + tradeInfo.getText_Stock() + "\n" + "買賣：" + tradeInfo.getText_BS() + "\n" + "幣別：" + tradeInfo.getText_TCURR() + "\n"
                        + "數量：" + tradeInfo.getText_Vol() + "股\n" + "賣價：" + tradeInfo.getText_Price();
            }
        } else if (goSetup.getConfirmViewStyle() == 2) {
            // This style starts over and lists the market itself
            if (tradeInfo.getBS().trim().equals("B")) {
                s = "買賣：" + tradeInfo.getText_BS() + "\n" +
                        "市場：" + marketNameText + "\n" +
                        "股名：" + tradeInfo.getStockID() + " " + tradeInfo.getText_Stock() + "\n" +
                        "股數：" + tradeInfo.getText_Vol() + "股\n" +
                        "幣別：" + tradeInfo.getTCURR() + " " + tradeInfo.getText_TCURR() + "\n" +
                        "買價：" + goItem.CURR + " " + tradeInfo.getText_Price();
            } else {
                s = "買賣：" + tradeInfo.getText_BS() + "\n" +
                        "市場：" + marketNameText + "\n" +
                        "股名：" + tradeInfo.getStockID() + " " + tradeInfo.getText_Stock() + "\n" +
                        "股數：" + tradeInfo.getText_Vol() + "股\n" +
                        "幣別：" + tradeInfo.getTCURR() + " " + tradeInfo.getText_TCURR() + "\n" +
                        "賣價：" + goItem.CURR + " " + tradeInfo.getText_Price();
            }
        } else {
            if (tradeInfo.getBS().trim().equals("B")) {
                if (goSetup.getCustomizeThreeShowMode() == 1) {
                    // Collects the non-placeholder charge currencies numbered by slot, e.g. slots
                    // holding "HKD", "--", "USD" give "1.HKD 3.USD ". These views are bound only
                    // when customize-three mode is 1, the same condition checked here.
                    String currCode = "";
                    if (!chargeCurrencyView0.getText().toString().equals("--") && !chargeCurrencyView0.getText().toString().equals("")) {
                        currCode += "1." + chargeCurrencyView0.getText().toString() + " ";
                    }
                    if (!buyPriceText.getText().toString().equals("--") && !buyPriceText.getText().toString().equals("")) {
                        currCode += "2." + buyPriceText.getText().toString() + " ";
                    }
                    if (!chargeCurrencyView2.getText().toString().equals("--") && !chargeCurrencyView2.getText().toString().equals("")) {
                        currCode += "3." + chargeCurrencyView2.getText().toString() + " ";
                    }
                    s += "代碼：" + tradeInfo.getText_Code() + "\n" +
                            "商品：" + tradeInfo.getText_Stock() + "\n" +
                            "買賣：" + tradeInfo.getText_BS() + "\n" +
                            "股數：" + tradeInfo.getText_Vol() + "股\n" +
                            "扣款幣別：" + currCode + "\n" +
                            "買價：" + tradeInfo.getText_Price();
                } else {
                    s += "代碼：" + tradeInfo.getText_Code() + "\n" +
                            "商品：" + tradeInfo.getText_Stock() + "\n" +
                            "買賣：" + tradeInfo.getText_BS() + "\n" +
                            "股數：" + tradeInfo.getText_Vol() + "股\n" +
                            "買價：" + tradeInfo.getText_Price();
                }
            } else {
                if (goSetup.getCustomizeThreeShowMode() == 1) {
                    String currCode = "";
                    if (!chargeCurrencyView0.getText().toString().equals("--") && !chargeCurrencyView0.getText().toString().equals("")) {
                        currCode += "1." + chargeCurrencyView0.getText().toString() + " ";
                    }
                    if (!buyPriceText.getText().toString().equals("--") && !buyPriceText.getText().toString().equals("")) {
                        currCode += "2." + buyPriceText.getText().toString() + " ";
                    }
                    if (!chargeCurrencyView2.getText().toString().equals("--") && !chargeCurrencyView2.getText().toString().equals("")) {
                        currCode += "3." + chargeCurrencyView2.getText().toString() + " ";
                    }
                    s += "代碼：" + tradeInfo.getText_Code() + "\n" +
                            "商品：" + tradeInfo.getText_Stock() + "\n" +
                            "買賣：" + tradeInfo.getText_BS() + "\n" +
                            "股數：" + tradeInfo.getText_Vol() + "股\n" +
                            "扣款幣別：" + currCode + "\n" +
                            "賣價：" + tradeInfo.getText_Price();
                } else {
                    s += "代碼：" + tradeInfo.getText_Code() + "\n" +
                            "商品：" + tradeInfo.getText_Stock() + "\n" +
                            "買賣：" + tradeInfo.getText_BS() + "\n" +
                            "股數：" + tradeInfo.getText_Vol() + "股\n" +
                            "賣價：" + tradeInfo.getText_Price();
                }
            }
        }
        // The AON/ANY and GTC lines are added in every confirm style, but only when customize-four
        // mode is 1 and AON is enabled.
        if (goSetup.getCustomizeFourShowMode() == 1 && aonEnabled) {
            s += "\n類別：" + (aonSelected ? "限定整筆成交(AON)" : "接受部分成交(ANY)");
            // The GTC expiry date is listed only when GTC is exactly "Y"; a null GTC is tolerated.
            if (tradeInfo.getGTC() != null && tradeInfo.getGTC().equals("Y")) {
                s += "\nGTC長效單截止日：" + tradeInfo.getGTCDATE();
            }
        }
        return s;
    }

    protected String getCurrentDateString() {
        String dateString = PhoneUtility.getSystemDate("yyyyMMdd");
        // Only an 8-character yyyyMMdd result is reformatted to yyyy/MM/dd; any other string is
        // returned as is.
        if (dateString.length() == 8)
            dateString = dateString.substring(0, 4) + "/" + dateString.substring(4, 6) + "/" + dateString.substring(6, 8);
        return dateString;
    }

    protected int getDefaultExpiryMonth() {
        ACCInfo.getInstance();
        String str = ACCInfo.getMessage("GO_GTC_DATE_LIMIT");
        // The default is 6 for product "SNP" and 0 otherwise. It is kept whenever the
        // GO_GTC_DATE_LIMIT message is missing or not an integer.
        int def = (accInfo.getTPProdID().equals("SNP") ? 6:0);
        try {
            def = Integer.parseInt(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return def;
    }

    protected String getOverDateString(int offset) {
        return DateUtility.formatDate("yyyy/MM/dd", DateUtility.after(offset));
    }

    /**
     * Type 0 uses the TW list, type 1 the US list, and any other type keeps the current list. Slot
     * 0 starts with the list's first code, and slots 1 and 2 reset to "--".
     */
    protected void initCurrShow(int type) {
        if (type == 0) {
            // This assigns the same array, not a copy, so currencyCodesHK and the source array
            // then change together.
            currencyCodesHK = currencyCodesTW;
        } else if (type == 1) {
            currencyCodesHK = currencyCodesUS;
        }
        setChargeCurrency(0, currencyCodesHK[0]);
        setChargeCurrency(1, "--");
        setChargeCurrency(2, "--");
    }

    protected void initCustomizedView() {
        boolean useCustomizeAccounts = false;
        //带入专户
        if (goSetup.getCurrencySelectMode() == 0) {
            View go_market = orderView.findViewById(R.id.go_layout_market);
            go_market.setVisibility(View.VISIBLE);
            orderView.findViewById(R.id.go_layout_market_and_currency).setVisibility(View.GONE);
            marketButton = (Button) go_market.findViewById(R.id.go_market_market_text);
            currencyButton = null;
            orderView.findViewById(R.id.go_layout_currency).setVisibility(View.VISIBLE);
        } else if (goSetup.getCurrencySelectMode() == 1) {
            View layout_mar_curr = orderView.findViewById(R.id.go_layout_market_and_currency);
            layout_mar_curr.setVisibility(View.VISIBLE);
            orderView.findViewById(R.id.go_layout_market).setVisibility(View.GONE);
            marketButton = (Button) layout_mar_curr.findViewById(R.id.go_market_and_currency_market_text);
            currencyButton = (Button) layout_mar_curr.findViewById(R.id.go_market_and_currency_currency_text);
            orderView.findViewById(R.id.go_layout_currency).setVisibility(View.GONE);
        } else if (goSetup.getCurrencySelectMode() == 2) {
            //無專戶資料時不開放專戶選擇
            if (tpParameters.getCURRACC() == null || tpParameters.getCURRACC().length <= 0) {
                useCustomizeAccounts = false;
            } else {
                useCustomizeAccounts = true;
            }
            if (useCustomizeAccounts) {
                View go_market_and_curr_layout = orderView.findViewById(R.id.go_layout_market_and_currency);
                go_market_and_curr_layout.setVisibility(View.VISIBLE);
                orderView.findViewById(R.id.go_layout_market).setVisibility(View.GONE);
                marketButton = (Button) orderView.findViewById(R.id.go_market_and_currency_market_text);
                currencyButton = (Button) orderView.findViewById(R.id.go_market_and_currency_currency_text);
                //指定專戶顯示
                if (tpParameters.getCURRACC_SHOW() != null) {
                    specialAccountNames = tpParameters.getCURRACC_SHOW();
                } else {
                    specialAccountNames = new String[]{"外幣專戶", "台幣交割戶"};
                }
                // accountNames2 now refers to the same array as specialAccountNames.
                accountNames2 = specialAccountNames;
                // The button starts on the first special account name.
                // getSpecialAccountSelectedPosition recovers the index by matching this text.
                currencyButton.setText(specialAccountNames[0]);
                //获取屏幕宽度
                int widthPixels = (int) UICalculator.getWidth(activity);
                int sx = widthPixels / 3;
                createSpecialAccountPopupWindow();
                currencyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Dismissing first means a tap on an open popup shows it again, anchored
                        // 10px below the button.
                        if (specialAccountPopup != null) {
                            specialAccountPopup.dismiss();
                            specialAccountPopup.showAsDropDown(currencyButton, 0, 10);
                        }

                    }
                });
            } else {
                // With no CURRACC data, mode 2 falls back to the market-only row and leaves
                // currencyButton null.
                View go_market = orderView.findViewById(R.id.go_layout_market);
                go_market.setVisibility(View.VISIBLE);
                orderView.findViewById(R.id.go_layout_market_and_currency).setVisibility(View.GONE);
                marketButton = (Button) go_market.findViewById(R.id.go_market_market_text);
                currencyButton = null;
            }
        }
        QRY_DATE_label = null;

        View priceLayout = orderView.findViewById(R.id.go_layout_nowprice1);
        initYCloseView(priceLayout);
        // Read from the now-price layout before priceLayout is reused for the price input row
        // below.
        buyingPowerText = (TextView) priceLayout.findViewById(R.id.go_nowprice1_TV_YCLOSE_DATE);
        if (isBestBisAskEnable() == false) {
            priceLayout.setVisibility(View.VISIBLE);
        }
        // Modes 0 and 1 differ only in which price row and ids are used; the quantity row is
        // shared. In any other mode, priceInput and the price and quantity buttons are not
        // assigned here.
        if (goSetup.getVolAndPriceOrderMode()==0) {
            orderView.findViewById(R.id.go_layout_price2).setVisibility(View.GONE);
            orderView.findViewById(R.id.go_layout_price1).setVisibility(View.VISIBLE);
            priceLayout = orderView.findViewById(R.id.go_layout_price1);
        } else if (goSetup.getVolAndPriceOrderMode()==1) {
            orderView.findViewById(R.id.go_layout_price1).setVisibility(View.GONE);
            priceLayout = orderView.findViewById(R.id.go_layout_price2);
        }
        View quantityLayout = orderView.findViewById(R.id.go_layout_vol);
        if (goSetup.getVolAndPriceOrderMode()==0) {
            sellPriceSub = (ImageButton) priceLayout.findViewById(R.id.Price_Dec);
            priceInput = (EditText) priceLayout.findViewById(R.id.ET_Price);
            // Price input is capped at 15 characters.
            priceInput.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(15)});
            sellPriceAdd = (ImageButton) priceLayout.findViewById(R.id.Price_In);
            priceHint = (TextView) priceLayout.findViewById(R.id.TV_PRICE_INTERVAL);

            quantitySub = (ImageButton) quantityLayout.findViewById(R.id.IV_VOL_DEC);
            quantityEdit = (EditText) quantityLayout.findViewById(R.id.ET_VOL);
            quantityAdd = (ImageButton) quantityLayout.findViewById(R.id.IV_VOL_ADD);
            quantityHint = (TextView) quantityLayout.findViewById(R.id.TV_UNIT_INTERVAL);
        } else if (goSetup.getVolAndPriceOrderMode()==1){
            sellPriceSub = (ImageButton) priceLayout.findViewById(R.id.Price_Dec2);
            priceInput = (EditText) priceLayout.findViewById(R.id.ET_Price2);
            priceInput.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(15)});
            sellPriceAdd = (ImageButton) priceLayout.findViewById(R.id.Price_In2);
            priceHint = (TextView) priceLayout.findViewById(R.id.TV_PRICE_INTERVAL2);
            quantitySub = (ImageButton) quantityLayout.findViewById(R.id.IV_VOL_DEC);
            quantityEdit = (EditText) quantityLayout.findViewById(R.id.ET_VOL);
            quantityAdd = (ImageButton) quantityLayout.findViewById(R.id.IV_VOL_ADD);
            quantityHint = (TextView) quantityLayout.findViewById(R.id.TV_UNIT_INTERVAL);
        }
        if (goSetup.getCustomizeOneShowMode() == 0) {
            orderView.findViewById(R.id.go_layout_customize1_find_balance_and__in_stock).setVisibility(View.GONE);
        } else if (goSetup.getCustomizeOneShowMode() == 1) {
            orderView.findViewById(R.id.go_layout_customize1_find_balance_and__in_stock).setVisibility(View.VISIBLE);
            findBalanceButton = (Button) orderView.findViewById(R.id.go_customize1_find_balance);
            clearButton = (Button) orderView.findViewById(R.id.go_customize1_find_in_stock);
            findBalanceButton.setOnClickListener(balanceDetailClick);
            clearButton.setOnClickListener(inStockDetailClick);
        }

        //查詢幣別
        if (goSetup.getCustomizeTwoShowMode() == 0) {
            orderView.findViewById(R.id.go_layout_customize2_curr).setVisibility(View.GONE);

        } else if (goSetup.getCustomizeTwoShowMode() == 1) {
            orderView.findViewById(R.id.go_layout_customize2_curr).setVisibility(View.VISIBLE);
            currencySpinner = (Spinner) orderView.findViewById(R.id.go_sp_curr);
            // Default currency names, replaced when TCURR_SHOW is supplied.
            String[] currencies = new String[]{"港幣", "美金", "日元", "人民幣"};
            if (tpParameters.getTCURR_SHOW() != null) {
                currencies = tpParameters.getTCURR_SHOW();
            }

            ArrayAdapter<String> currSpinnerAdapter = createWhiteSpinnerAdapter(currencies);
            currencySpinner.setAdapter(currSpinnerAdapter);
            currencySpinner.setSelection(0);
            currencySpinner.setOnItemSelectedListener(currencySpinnerListener2);

        }

        //扣款幣別显示
        if (goSetup.getCustomizeThreeShowMode() == 0) {
            orderView.findViewById(R.id.go_layout_customize3_currency_description).setVisibility(View.GONE);
        } else if (goSetup.getCustomizeThreeShowMode() == 1) {
            View layout_currency = orderView.findViewById(R.id.go_layout_customize3_currency_description);
            layout_currency.setVisibility(View.VISIBLE);
            chargeCurrencyView0 = (TextView) orderView.findViewById(R.id.tv_curr_show1);
            buyPriceText = (TextView) orderView.findViewById(R.id.tv_curr_show2);
            chargeCurrencyView2 = (TextView) orderView.findViewById(R.id.tv_curr_show3);
            initCurrShow(0);
            ImageView imgNoti = (ImageView) layout_currency.findViewById(R.id.go_currency_setting);
            imgNoti.setVisibility(View.VISIBLE);
            imgNoti.setOnClickListener(currencySetupClick);
        } else if (goSetup.getCustomizeThreeShowMode() == 2) {
            orderView.findViewById(R.id.go_layout_customize3_preamount).setVisibility(View.VISIBLE);
            estimatedBuyText = (TextView) orderView.findViewById(R.id.go_tv_preamount1);
            estimatedText = (TextView) orderView.findViewById(R.id.go_tv_preamount2);
        }

        // The price view replaces the now-price rows. Tapping one of its texts fills the price
        // field through itemTextClickListener.
        if (goSetup.isPriceView()) {
            orderView.findViewById(R.id.go_layout_nowprice_all).setVisibility(View.GONE);
            priceWidget = (IGoPrice) orderView.findViewById(R.id.GoPriceView);
            if (priceWidget != null) {
                priceWidget.setOrderPriceListener(itemTextClickListener);
                priceWidget.clearUpData();
            }
        }

        // Runs last so the AON and GTC checks see the views bound above.
        checkAonAndGTC();
    }

    protected void goToSearch() {
        UserGroup userGroup = UserGroup.getInstance();
        userGroup.getMapUserInfo().setSelectDetailInfo(2, userGroup.getMapUserInfo().getSelectGCUserDetailInfo());
        int selectIndex = getMarketSelectedPosition();
        // Stores the chosen market index and the typed code on accInfo before switching to the
        // search page.
        accInfo.goSearchMarketSelect = selectIndex;
        accInfo.goSearchItemText = stockCodeEdit.getText().toString();

        tradeUtility.changeAccountsDetail(activity, "@QRYGSTK", bottomMenuFunction);
    }

    /**
     * Returns the index of the special account whose name matches the currency button text, or 0
     * when none matches. It needs specialAccountNames and currencyButton, which are both set only
     * in currency select mode 2 with account data.
     */
    protected int getSpecialAccountSelectedPosition() {
        int index = 0;
        for (int i = 0; i < specialAccountNames.length; i++) {
            if (currencyButton.getText().toString().equals(specialAccountNames[i])) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Returns the index in marketNames matching the market button text, or 0 when none matches.
     */
    protected int getMarketSelectedPosition() {
        int index = 0;
        for (int i = 0; i < marketNames.length; i++) {
            if (marketButton.getText().toString().equals(marketNames[i])) {
                index = i;
                break;
            }
        }
        return index;
    }

    protected void getGOItemData(String stockCode) {
        showProgressDialog("商品資料查詢中...");
        String searchTelegram = TPTelegram.searchGOItem(userInfo,
                marketCode,
                stockCode,
                CommonInfo.getSN(), PhoneInfo.imei, CommonUtility.getMargin());
        pendingRequest = PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.getTPProdID(), searchTelegram, this);
        lastSearchTelegram = searchTelegram;
    }

    protected void getStkData(String itemCode, String function) {
        String loadMessage = ACCInfo.getMessage("STOCK_INFO_LOAD");
        showProgressDialog(loadMessage);
        pendingRequest = PublishTelegram.getInstance().send(function, FunctionTelegram.getInstance().getGOSTK(itemCode), this);
    }

    @Override
    public void getImmAction(boolean receive) {
        // Only a true receive flag starts a stock search.
        if (receive)
            searchStockEvent();

    }

    protected AdapterView.OnItemSelectedListener currencySpinnerListener2 = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            SetupEstimatedText();
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };
    //議價字串可抓取
    protected View.OnClickListener itemTextClickListener = new  View.OnClickListener(){
        @Override
        public void onClick(View v) {
            String itemText = ((TextView)v).getText().toString();
            priceInput.setText(itemText);
            // Places the cursor after the copied text.
            priceInput.setSelection(priceInput.getText().length());
        }
    };
    @Override
    public String getMarketType() {
        // An already loaded stockItem takes precedence over the marketCode lookup.
        if (stockItem != null)
            return stockItem.marketType;
        else {
            // Reverse lookup in the market group: returns the first key whose value equals
            // marketCode, in the map's iteration order, or null when none matches.
            Map<String, String> group = TPParameters.getInstance().getMarkGroup();
            if (group != null && !group.isEmpty()) {
                Set<Map.Entry<String, String>> entrys = group.entrySet();
                for (Map.Entry<String, String> em : entrys) {
                    String key = em.getKey();
                    String value = em.getValue();
                    if (value.equals(this.marketCode))
                        return key;
                }
            }
            return null;
        }
    }

    @Override
    public PageOrderType getPageOrderType() {
        return PageOrderType.SubBrokerage;
    }

    protected int getCurrIndex(String c) {
        if(goItem == null || goItem.CURRNAME_USED == null){
            return -1;
        }
        for (int i = 0; i < goItem.CURRNAME_USED.length; i++) {
            // This is a substring match, so the first entry that merely contains c is returned; -1
            // means no goItem, no list or no match.
            if (goItem.CURRNAME_USED[i].contains(c)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Converts price from sourceCural into targetCural using the rate rows of goItem, so goItem
     * must be loaded before this is called.
     */
    protected String getTransPrice(int bit ,String sourceCural, String targetCural, String price, boolean isShare) {
        // The same currency returns the input untouched, without the rounding applied below.
        if(sourceCural.equals(targetCural)){
            return price;
        }

        // Rows in CURR_DATA are matched on the prefix "target,source," and the rest of the row is
        // taken as the rate; the first row containing that prefix wins.
        String search = targetCural + "," + sourceCural + "," ;
        for(int i=0;i<goItem.CURR_DATA.length;i++){
            String data = goItem.CURR_DATA[i];
            if(data.contains(search)){
                String rate = data.replace(search,"");
                // A rate stored without a leading zero is padded so the division gets a parseable
                // number, e.g. ".5" becomes "0.5".
                if(rate.indexOf(".")==0){
                    rate = "0"+rate;
                }
                // The price is divided by the rate at bit decimals; with price "100" and rate "4"
                // the result is "25".
                price = tradeUtility.Math_Div_Zero(bit,price,rate);
                break;
            }
        }

        // Share quantities round down to whole units and amounts round down to 4 decimals. When no
        // row matches, the price is still formatted but left unconverted.
        return isShare ? tradeUtility.formatStrFloat_Down(0,price) :tradeUtility.formatStrFloat_Down(4,price);
    }

    //小於最低佣金，使用最低佣金
    protected String getTotalTax(int index, String price, String value,String minChargeSTR) {
        // An empty rate or an empty minimum yields "0" rather than any charge.
        if(value.equals("") || minChargeSTR.equals("")){
            return "0";
        }

        String charge = tradeUtility.Math_Mult(index, price, value);

        // Compared as floats, but the minimum is returned as the exact string passed in.
        if(
                tradeUtility.formatStrFloat(charge) < tradeUtility.formatStrFloat(minChargeSTR)
        ){
            charge = minChargeSTR;
        }

        return charge;
    }

    /**
     * Tick size for price p is the first tickInfoGroup range matching p, else goItem.JPOS when
     * non-empty, else "0.01". An empty price skips the range search.
     */
    protected String getTick(String p,GOItem item){
        String ret = "0.01";
        if(p==null||p.trim().equals("")){
            if(!goItem.JPOS.equals("")){
                ret = goItem.JPOS;
            }
        } else {
            for(TickInfo tickInfo:item.tickInfoGroup){
                if(tickInfo.match(p,true)){
                    return tickInfo.tick;
                }
            }
            if(!goItem.JPOS.equals("")){
                ret = goItem.JPOS;
            }
        }

        return ret;
    }
}

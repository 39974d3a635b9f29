package com.drateto.trade.order;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramData;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.GOItem;
import com.drateto.securities.object.RawDataExceptions;
import com.drateto.securities.object.RawDataObj;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.utility.Base64;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.securities.utility.TradeHelper;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.R;
import com.drateto.trade.setup.GO_Setup;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.widget.IStockEditText;
import com.drateto.trade.widget.StockEditText;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.PhoneUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.utility.DialogUtility;

/**
 * Overseas stock order screen. It is the callback for its own order telegram and the listener for
 * stock code input.
 */
public class GoTradeV2 extends BaseTrade implements ICallback, IStockEditText {
    boolean bestFiveShown;

    protected TextView itemNameView;

    protected GO_Setup goSetup;
    protected String stockCode="",marketCode ="HK";
    protected String[] marketNames = {"香港股市", "美國股市"};

    protected TextView yCloseView = null;
    protected TextView buyingPowerView = null;

    protected RadioGroup bsRadioGroup;

    protected Spinner currencySpinner;
    protected StockEditText stockCodeEdit;
    protected GOItem goItem;

    int selectedIndex = 0;

    protected int accountIndex3 = 0;

    /**
     * Set when stock input is confirmed.
     */
    protected boolean confirmPending = false;

    @Override
    public void CheckStockData(final String STK) {
        if (userInfo == null) {
            showAlert(ACCInfo.getMessage("CAN_NOT_GET_ACCOUNTS"));
            return;
        }

        int currIndex = getMarketSelectedPosition();
        // marketCode keeps its default "HK" unless marketNames is null and MARK values exist.
        if (marketNames == null && tpParameters.getMARK() != null) {
            marketCode = tpParameters.getMARK()[currIndex];
        }

        String input = stockCodeEdit.getText().toString();
        if (input.equals("")) {
            showAlert(ACCInfo.getMessage("GO_GITEM_W"));
        } else {
            //港股trim前面的零
            if (accInfo.isTrimZero && tpParameters.getMARK() != null && isHKMark()) {
                String stockWithOutZero = input;
                // Leading zeros are stripped, and codes shorter than five characters are padded
                // back to five digits: "0700" becomes "700" and then "00700", and "12" becomes
                // "00012". An all-zero input keeps its zeros, then pads to "00000". Codes of five
                // or more characters stay unpadded, so "012345" becomes "12345".
                for (int i = 0; i < input.length(); i++) {
                    if (input.charAt(i) != '0') {
                        stockWithOutZero = input.substring(i);
                        break;
                    }
                }
                if (stockWithOutZero.length() < 5) {
                    try {
                        stockWithOutZero = String.format("%05d", Integer.parseInt(stockWithOutZero)) ;
                    } catch (NumberFormatException numberFormatException) {
                        //input自身带若非数字时 则不格式化
                    }
                }
                stockCode = stockWithOutZero;
            } else {
                stockCode = input;
            }

            uiHandler.sendEmptyMessage(0);
        }

        // The tag records the code last looked up. onStockInputConfirm compares against it to
        // decide between a new lookup and an account query.
        stockCodeEdit.setTag(STK);
    }

    protected void ComfirmDialog() {
        orderConfirmDialog = (DratetoDialog) DialogUtility
                .showCustomAlertDialog(activity)
                .setView(orderConfirmView)
                .setTitle("委託確認")
                .setCancelable(false)
                .setPositiveButton(ACCInfo.getMessage("ORDER_OK"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((IFunction) activity).sendBehavior("ORDER_GO");
                        // orderSubmitted stops repeated taps on the confirm button from starting a
                        // second submission. The order box check comes first, then the stored or
                        // prompted trade password, then the CA password, and only then a direct
                        // send.
                        if (!orderSubmitted) {
                            orderSubmitted = true;
                            if (orderBox!= null && orderBox.isEnable(14)) {
                                verifyOrderBox();
                            } else if (TPParameters.getInstance().getTPWD() == 1) {
                                // If no HideTradeDialog preference is stored for this user, the
                                // password dialog is shown. Otherwise the stored TWPD value is
                                // used as the trade password and the order is sent without
                                // prompting.
                                String tpPwdKey = TPUtil.getSQLiteKey("HideTradeDialog", userAccounts.getMapUserInfo().getID());
                                byte[] value = DB_Utility.getPreference(activity, tpPwdKey);
                                if (null == value) {
                                    TPPWD_Dialog();
                                } else {
                                    tpPwdKey = TPUtil.getSQLiteKey("TWPD", userAccounts.getMapUserInfo().getID());
                                    value = DB_Utility.getPreference(activity, tpPwdKey);
                                    orderInfo.setTPpwd(IOUtility.readString(value));
                                    SendOrder();
                                }
                            } else if (TPParameters.getInstance().getCAPWD() != 0) {
                                CAPWD_Dialog();
                            } else {
                                SendOrder();
                            }
                        }
                    }

                })
                .setNegativeButton(messageProperties.getProperty("CANCEL", ""), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resetOrder(true);
                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Returning false leaves the back key to default handling after the order
                        // is reset.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            resetOrder(true);
                        }
                        return false;
                    }
                })
                .create(true, orderInfo.getBS().trim().equals("B"));
        orderConfirmDialog.show();

    }


    protected String[] getCurrMarks() {
        return TPParameters.getInstance().getMARK_CURR();
    }

    protected String buildGOTradeTelegram() {
        return TPTelegram.doGOTradeNew(userInfo, orderInfo, CommonInfo.getSN(), PhoneInfo.imei, CommonUtility.getMargin(),accInfo.getTPProdID());
    }

    protected String[] getShowMarks() {
        return  tpParameters.getMARK_SHOW()!=null? tpParameters.getMARK_SHOW():new String[]{"港股","美股"};
    }

    protected String[] getMarks() {
        return TPParameters.getInstance().getMARK();
    }

    protected boolean isDifferentMarket(String currentMark) {
         // A null or empty mark never counts as a different market.
         return !TextUtils.isEmpty(currentMark) && !marketCode.equals(currentMark);
    }

    protected void onInputReset() {

    }

    protected void onStockInputConfirm(View view) {
        confirmPending =true;
        // Returns before hiding the keyboard when isOrderSupported() is true, but confirmPending
        // stays set.
        if(isOrderSupported()) return;
        CommonUtility.hiddenKeyboard(activity, view);

        String currentCode = stockCodeEdit.getText().toString();
        String lastCode = (stockCodeEdit.getTag() == null || stockCodeEdit.getTag().toString().isEmpty()) ?
                "" : stockCodeEdit.getTag().toString();
        // A new lookup runs only for a non-empty code that differs from the tagged one. An empty
        // or unchanged code goes to the account query.
        if (!TextUtils.isEmpty(currentCode) && !currentCode.equals(lastCode)) {
            CheckStockData(currentCode);
        } else {
            queryStockAccount();
        }
    }

    protected void queryStockAccount() {
        UserGroup userGroup = UserGroup.getInstance();
        // Copies the selected GC account detail into slot 2, the same index passed to
        // changeAccountsDetail below.
        userGroup.getMapUserInfo().setSelectDetailInfo(2, userGroup.getMapUserInfo().getSelectGCUserDetailInfo());

        tradeUtility.changeAccountsDetail(activity, "@QRYGSTK", apInfo, 2, new TradeUtility.ExtraActionInterface() {

            @Override
            public void clearView() {

            }

            @Override
            public void saveCommand() {

            }

            @Override
            public void onServerTimeOut() {
                GoTradeV2.this.onServerTimeOut();
            }

            @Override
            public void onServerFailed(TelegramData telegramData) {
                GoTradeV2.this.onServerFailed(telegramData);
            }
        },accountIndex3);
    }


    protected void onStockSelected(String stockId) {

    }

    protected void onOrderHook() {

    }

    protected void initBsRadioGroup() {
        bsRadioGroup = (RadioGroup) orderView.findViewById(R.id.go_SRG_BS);
        bsRadioGroup.setOnCheckedChangeListener(sideCheckedListener);
    }

    protected void onResumeHook() {

    }

    protected void Order_Comfirm() {
        if (confirmRequired) {
            // When confirmation is required but its status or view is off, the confirm dialog is
            // skipped and the password and send steps run directly. This path reads orderBox, so
            // it must be set whenever confirmRequired is.
            if (!orderBox.getComfirmStatu() || !orderBox.isOrderConfrimViewEnable()) {
                if (!orderSubmitted) {
                    orderSubmitted = true;
                    if (TPParameters.getInstance().getTPWD() == 1) {
                        String tpPwdKey = TPUtil.getSQLiteKey("HideTradeDialog", userAccounts.getMapUserInfo().getID());
                        byte[] value = DB_Utility.getPreference(activity, tpPwdKey);
                        if (null == value) {
                            TPPWD_Dialog();
                        } else {
                            tpPwdKey = TPUtil.getSQLiteKey("TWPD", userAccounts.getMapUserInfo().getID());
                            value = DB_Utility.getPreference(activity, tpPwdKey);
                            orderInfo.setTPpwd(IOUtility.readString(value));
                            SendOrder();
                        }
                    } else if (TPParameters.getInstance().getCAPWD() != 0) {
                        CAPWD_Dialog();
                    } else {
                        SendOrder();
                    }
                }
            } else {
                ComfirmDialog();
            }
        } else {
            ComfirmDialog();
        }
    }

    protected void fillPriceField(int i) {
        // Only for i above 2 is accountTypes[2] copied into the quantity field, with the cursor
        // placed at its end. An empty entry leaves the field as it is.
        if (i > 2 && !TextUtils.isEmpty(accountTypes[2])) {
            quantityInput.setText(accountTypes[2]);
            quantityInput.setSelection(accountTypes[2].length());
        }
    }

    @SuppressLint("RtlHardcoded")
    protected void showStockItem(boolean isCurrency) {
        if (goItem != null) {
            if (goItem.GSTOCKID != null) {
                itemNameView = (TextView) orderView.findViewById(R.id.tv_item_name);
                itemNameView.setText(goItem.GSTOCKNAME);

                itemNameView.setGravity(Gravity.LEFT);
                itemNameView.setVisibility(View.INVISIBLE);

                final TextView itemNameAnim1 = (TextView) orderView.findViewById(R.id.tv_item_name_animation1);
                itemNameAnim1.setText(goItem.GSTOCKNAME);
                itemNameAnim1.setGravity(Gravity.LEFT);
                final TextView itemNameAnim2 = (TextView) orderView.findViewById(R.id.tv_item_name_animation2);
                itemNameAnim2.setText(goItem.GSTOCKNAME);
                itemNameAnim2.setGravity(Gravity.LEFT);

                final LinearLayout animationLayout = (LinearLayout) orderView.findViewById(R.id.item_name_animation_layout);
                animationLayout.setVisibility(View.GONE);

                // Scroll the stock name when it is wider than its container
                itemNameAnim1.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // The listener is removed on its first call, so the width check
                                // and scroll run once per layout pass after showStockItem.
                                itemNameAnim1.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                if (itemNameView.getWidth() > orderView.findViewById(R.id.hsv_item_name).getWidth()) {
                                    // The animating flag stops a second scroll from restarting one
                                    // already running.
                                    if (!animating) {
                                        animationLayout.setVisibility(View.VISIBLE);
                                        animationLayout.clearAnimation();
                                        float startPoint = animationLayout.getX();
                                        // The end point is the start offset less the text width
                                        // and a 25 px gap. With start 0 and width 300, the end is
                                        // -325, so gap = 325 and the duration is floor(3.25) *
                                        // 1000 + 2000 = 5000 ms. Gaps up to 30 take 1000 ms, and
                                        // gaps below 100 take 2000 ms. The gap is measured from
                                        // zero, not from the start point, so it depends on the
                                        // layout's position.
                                        float endPoint = startPoint - itemNameView.getWidth() - 25;
                                        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, startPoint,
                                                Animation.ABSOLUTE, endPoint, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
                                        float gap = Math.abs(endPoint);
                                        if (gap <= 30) {
                                            translateAnimation.setDuration(1000);
                                        } else if (gap > 30 && gap < 100) {
                                            translateAnimation.setDuration(2000);
                                        } else if (gap >= 100) {
                                            translateAnimation.setDuration((int) Math.floor((gap / 100)) * 1000 + 2000);
                                        }
                                        animationLayout.startAnimation(translateAnimation);

                                        // The listener is attached through getAnimation() after
                                        // startAnimation, which returns the animation just
                                        // started.
                                        animationLayout.getAnimation().setAnimationListener(new Animation.AnimationListener() {
                                            @Override
                                            public void onAnimationStart(Animation animation) {
                                                animating = true;
                                            }

                                            @Override
                                            public void onAnimationRepeat(Animation animation) {

                                            }

                                            @Override
                                            public void onAnimationEnd(Animation animation) {
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        animationLayout.setVisibility(View.GONE);
                                                        itemNameView.setVisibility(View.VISIBLE);
                                                        animating = false;
                                                    }
                                                });
                                            }
                                        });
                                    }
                                    // Touching the scrolling name stops it and shows the static
                                    // name. Returning true consumes the whole gesture.
                                    animationLayout.setOnTouchListener(new View.OnTouchListener() {
                                        @Override
                                        public boolean onTouch(View v, MotionEvent event) {
                                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                                animationLayout.clearAnimation();
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        animationLayout.setVisibility(View.GONE);
                                                        itemNameView.setVisibility(View.VISIBLE);
                                                    }
                                                });

                                            }
                                            return true;
                                        }
                                    });
                                } else {
                                    animationLayout.setVisibility(View.GONE);
                                    itemNameView.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                );
                itemNameView.postInvalidate();
                stockCodeEdit.setText(goItem.GSTOCKID);
                stockCodeEdit.setSelection(goItem.GSTOCKID.length());//游标移到最后
                // Tagging the loaded code means a confirm with unchanged input goes straight to
                // the account query.
                stockCodeEdit.setTag(goItem.GSTOCKID);
            }

            setupMinTradeUnit(goItem);

            setInputEditorPrice();
            priceInput.addTextChangedListener(priceChangeWatcher);

            boolean bQuoteYes = false;
            String quoteKind = "S";
            // Quotes are only considered when isCurrency is set. For each market, type "0" means
            // no quote, "1" picks the first quote kind, and any other value picks the "D" kind.
            // Other markets keep no quote and kind "S".
            if (isCurrency) {
                if (isHKMark()) {
                    bQuoteYes = !CommonInfo.HKType.equals("0");
                    quoteKind = CommonInfo.HKType.equals("1") ? "HKQ" : "DHKQ";
                } else if (isUSMark()) {
                    bQuoteYes = !CommonInfo.USType.equals("0");
                    quoteKind = CommonInfo.USType.equals("1") ? "USQ" : "DUSQ";
                } else if (isCNMark()) {
                    bQuoteYes = !CommonInfo.CNType.equals("0");
                    quoteKind = CommonInfo.CNType.equals("1") ? "SSQ" : "DSSQ";
                }
            }
            if (!goSetup.isPriceView()) {
                setDratetoQuoteView(bQuoteYes);
            }

            // bestFiveShown changes only when quotes are on, and otherwise keeps its previous
            // value.
            if (bQuoteYes) {
                if (isSTKDelay()) {
                    orderView.findViewById(R.id.go_layout_price_view).setVisibility(View.VISIBLE);
                    orderView.findViewById(R.id.bestfive_go).setVisibility(View.GONE);
                    bestFiveShown = false;
                } else {
                    orderView.findViewById(R.id.go_layout_price_view).setVisibility(View.GONE);
                    orderView.findViewById(R.id.bestfive_go).setVisibility(View.VISIBLE);
                    bestFiveShown = true;
                }
            } else {
                orderView.findViewById(R.id.go_layout_price_view).setVisibility(View.GONE);
                orderView.findViewById(R.id.bestfive_go).setVisibility(View.GONE);
            }
            setDratetoQuoteView(bQuoteYes);

            showYCloseAndDate(goItem, (ViewGroup) orderView, bQuoteYes);
            if (bQuoteYes) {
                getStkData(goItem.dratetoQuoteID, quoteKind);
            } else {
                setupCurrentPrice(goItem, orderView);
                String market = goItem.MARKET;
                String marketType = "";
                // The stock item's market type is preferred when tpParameters recognises it.
                // Otherwise the item's own MARKET is used.
                if (stockItem != null && tpParameters.hasMark(stockItem.marketType)) {
                    marketType = stockItem.marketType;
                } else {
                    marketType = market;
                }
                TickInfoUtil.getInstance().addGOTickInfo(marketType, goItem.tickStr);
                SetupPrePrice();
            }

            // In mode 1 the currency spinner is rebuilt from the item's currencies before
            // SetCurrSelect picks a position in it.
            if (goSetup.getCustomizeTwoShowMode() == 1) {
                ArrayAdapter<String> currencyAdapter = createWhiteSpinnerAdapter(goItem.CURRNAME_USED);
                currencySpinner.setAdapter(currencyAdapter);
                SetupEstimatedText();
            }
            // 選擇幣別的位置
            SetCurrSelect();
            //用交易別調整bs
            setupBSByTType();
        }
    }

    protected void initYCloseView(View mainView) {
        setYcloseTitle();
        yCloseView = (TextView) mainView.findViewById(R.id.go_nowprice1_TV_YCLOSE);
        yCloseView.setOnClickListener(priceTextClickListener);
    }

    @Override
    public void RunSignData() {
        // When the customised path handles raw data and signing, the standard steps below are
        // skipped.
        if (customizationRawDataAndSignCA()) {
            return;
        }
        boolean isCA = userInfo.getSelectGCUserDetailInfo().isNeedCA();

        // Signing runs when the sign flag is on or the selected account needs a CA. Otherwise only
        // raw data is attached, and only when RAWGO is configured.
        if ( accInfo.isSIGNFLAG() || isCA) {
            if (tpParameters.getRAWGO() != null) {
                String rawData = buildRawData(2, tpParameters.getRAWGO());
                orderInfo.setCertID(CertificateUtility.getCertSerial(activity, accInfo.getTPProdID(), userInfo.getID()));
                orderInfo.setCACN(CertificateUtility.getCN(activity, accInfo.getTPProdID(), userInfo.getID()));
                orderInfo.setOU(FS_DB_Utility.getFSOU(activity,accInfo.getTPProdID(), userAccounts.getMapUserInfo().getID()));
                if (tpParameters.getCAZERO() != 0) {
                    // A non-zero CAZERO appends a NUL terminator to the raw data before it is
                    // signed.
                    rawData = rawData+'\0';
                }
                rawData = TradeHelper.setupRawDataFromString(orderInfo, rawData);


                FS_DB_Utility.setOldGCCAbyID(activity, accInfo.getTPProdID(), userInfo.getID());
                try {
                    orderInfo.setSignCA(CertificateUtility.signIn(activity, accInfo.getTPProdID(), userInfo.getID(), rawData, TPParameters.getInstance().getP7() == 1));
                } catch (Exception e) {
                    signCaFailed = true;
                    orderSubmitted = false;
                }
            }else {
                RawDataObj po_raw_obj = new RawDataObj();
                po_raw_obj.setAccount_type(userInfo.getSelectGCUserDetailInfo().getTYPE());
                po_raw_obj.setAccount_BID(userInfo.getSelectGCUserDetailInfo().getBID());
                po_raw_obj.setAccount_AC(userInfo.getSelectGCUserDetailInfo().getAC());
                po_raw_obj.setAccount_ID(userInfo.getID());
                po_raw_obj.setMarket(orderInfo.getMARK());
                po_raw_obj.setStock_action(1);
                po_raw_obj.setStock_id(orderInfo.getStockID());
                // "B" maps to 65, and every other side to 66.
                po_raw_obj.setStock_bs(orderInfo.getBS().equals("B") ? 65 : 66);
                po_raw_obj.setAccount_ip(userInfo.getIP());
                po_raw_obj.setFo_Vol(orderInfo.getVol());
                po_raw_obj.setFo_Price(orderInfo.getPrice());
                po_raw_obj.setFo_BS1(orderInfo.getBS());
                po_raw_obj.setFo_Kind(orderInfo.getTradeType());
                po_raw_obj.setTrade_date(PhoneUtility.getSystemDate("yyyyMMddhhmmss"));

                // getRawData reads this static object, so it must be assigned before the call
                // below.
                RawDataExceptions.raw_data = po_raw_obj;


                String[] strCA = RawDataExceptions.getRawData(this.getContext(), accInfo.getTPProdID(), "14", CommonUtility.getMargin());

                Base64 b = new Base64();

                orderInfo.setCertID(CertificateUtility.getCertSerial(activity, accInfo.getTPProdID(), userInfo.getID()));
                orderInfo.setCACN(CertificateUtility.getCN(activity, accInfo.getTPProdID(), userInfo.getID()));
                orderInfo.setOU(FS_DB_Utility.getFSOU(activity,accInfo.getTPProdID(), userAccounts.getMapUserInfo().getID()));

                // The completed raw data replaces the first element and is the value that gets
                // signed.
                strCA[0] = TradeHelper.setupRawData(orderInfo, strCA);
                signCA(strCA[0]);
            }
        } else {
            if (tpParameters.getRAWGO() != null) {
                String rawData = buildRawData(2, tpParameters.getRAWGO());
                orderInfo.setRawData(tradeUtility.getRawData_SIGN(tpParameters.getSIGN(), rawData));
            }
        }
    }


    protected void showYCloseAndDate(GOItem goItem, View mainView, boolean isRtPrice) {
        String YCloseStr = tradeUtility.formatPriceRoundFloor(4, goItem.YCLOSE);
        // A YCLOSE of "0" or "" shows the no-close message instead of a formatted price.
        if (goItem.YCLOSE.equals("0") || goItem.YCLOSE.equals("")) {
            YCloseStr = ACCInfo.getMessage("GO_NO_YCLOSE");
        }
        String dateStr = "";
        if (!TextUtils.isEmpty(goItem.DATE)) {
            dateStr = goItem.DATE;
            // Only an 8-character date in the form yyyyMMdd is rewritten as yyyy/MM/dd. Other
            // lengths are shown unchanged.
            if (dateStr.length() == 8) {
                dateStr = goItem.DATE.substring(0, 4) + "/" + goItem.DATE.substring(4, 6) + "/" + goItem.DATE.substring(6, 8);
            }
        }
        // The close price is auto-sized to fit a fifth of the screen width.
        float width = (UICalculator.getWidth(activity) / 5f);
        int maxTextSize = UICalculator.getRatioWidth(activity, 18);
        UICalculator.setAutoText(yCloseView, YCloseStr, (int) width, maxTextSize);

        //若不是現價顯示，顯示昨收一排，若有日期則顯示日期，若沒有日期，則不顯示
        if (!isRtPrice) {
            mainView.findViewById(R.id.go_layout_nowprice1).setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(dateStr)) {
                buyingPowerView.setVisibility(View.VISIBLE);
                buyingPowerView.setText(dateStr);
            } else {
                buyingPowerView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void SendOrder() {
        showProgressDialog(ACCInfo.getMessage("ORDER_PROCESSING"));
        // Signing runs before the password check, so an empty password aborts after signing and
        // resets the order.
        RunSignData();
        if (userInfo.getPWD().equals("")) {
            ToastUtility.showMessage(activity, ACCInfo.getMessage("O_USERPWD_W"));
            resetOrder(true);
            stopProgressDialog();
            return;
        }
        SendTPCommand();
    }

    protected void SendTPCommand() {
        // The network observer is removed first so that it is never registered twice.
        if (NetworkManager.getInstance().hasObserver(networkObserver)) {
            NetworkManager.getInstance().removeObserver(networkObserver);
        }
        // With no key on the selected user, the first user's key is used.
        if (TextUtils.isEmpty(userInfo.getKEY())) {
            userInfo.setKEY(userAccounts.getUser(0).getKEY());
        }
        // An order is sent only while orderSubmitted is set and a volume is present. The volume is
        // cleared right after the telegram is built, so a second call for the same order falls
        // into the failure branch instead of sending twice.
        if (orderSubmitted && !orderInfo.getVol().equals("")) {
            String tradeBon = buildGOTradeTelegram();
            orderInfo.setVol("");
            telegramSendId = PublishTelegram.getInstance().send(
                    "p", "TP_SERVER",
                    accInfo.getTPProdID(), tradeBon, this);
        } else {
            String errorMessage = com.drateto.securities.object.Message.getInstance().getMessageWithDefaultString("ORDER_SEND_TP_FAILED_MSG", "下單程序失敗，請確認您的下單條件是否正確!!");
            String message = signCaFailed?
                    com.drateto.securities.object.Message.getInstance().getMessageWithDefaultString("ORDER_SIGNCA_FAILED_MSG", "下單程序失敗，簽章異常!!"):errorMessage;
            showAlert(message);
            resetOrder(true);
            stopProgressDialog();
        }
    }

}

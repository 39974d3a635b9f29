/*
 * Order-entry screen built on GoTradeV2 that supplies its own order and action-bar layouts.
 * onCreateView wires the account shortcut buttons, price and quantity inputs and a shared button
 * listener, and loads a stock through setData when outside arguments were passed in. showStockItem
 * is the central step once an item is known: it shows the name, scrolling it when too wide, picks
 * a quote type from the market and CommonInfo settings, and either requests a fresh quote or uses
 * the item's own price and tick data. Quote-panel visibility is set both there and in
 * showHideBest5, with bestFiveShown recording which panel is in use. goItem, stockItem,
 * accountTypes and hasGoData are state shared across these steps.
 */
package com.drateto.trade.order;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.securities.accounts.AccountHelper;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.trade.R;
import com.drateto.trade.helper.AccountDetailHelper;
import com.drateto.trade.model.ITradeDrateto;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;

public class GoTradeV4 extends GoTradeV2 {

    /**
     * Starts a lookup only for a typed code that is non-empty and differs, ignoring case, from the
     * loaded stockCode; with "abc" loaded, typing "ABC" does nothing.
     */
    @Override
    protected void onBackgroundTap() {
        String stockCode = stockCodeEdit.getText().toString();
        if (TextUtils.isEmpty(stockCode))
            return;
        if (stockCode.equalsIgnoreCase(this.stockCode))
            return;
        if (stockCode.length() < 1) {

        } else {
            CheckStockData(stockCodeEdit.getText().toString());
        }
    }

    @Override
    protected View createActionBarView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.actionbar_trade_order_v2, parent, false);
    }

    /**
     * With no goItem only the current-price views are hidden. Otherwise steps run in order: name
     * views, minimum unit and price editor first, then the quote mode is chosen, panels toggled,
     * quote data requested or filled from the item, and last the currency and buy/sell defaults.
     */
    @SuppressLint("RtlHardcoded")
    @Override
    protected void showStockItem(boolean showLocalQuote) {
        if (goItem != null) {
            if (goItem.GSTOCKID != null) {
                itemNameView = (TextView) orderView.findViewById(R.id.tv_item_name);
                itemNameView.setText(goItem.GSTOCKNAME);
                itemNameView.setGravity(Gravity.LEFT);
                // The static name starts invisible until layout shows whether it fits; the
                // listener below makes it visible again.
                itemNameView.setVisibility(View.INVISIBLE);

                final TextView animationView1 = (TextView) orderView.findViewById(R.id.tv_item_name_animation1);
                animationView1.setText(goItem.GSTOCKNAME);
                animationView1.setGravity(Gravity.LEFT);

                final TextView animationView2 = (TextView) orderView.findViewById(R.id.tv_item_name_animation2);
                animationView2.setText(goItem.GSTOCKNAME);
                animationView2.setGravity(Gravity.LEFT);

                final LinearLayout animationLayout = (LinearLayout) orderView.findViewById(R.id.item_name_animation_layout);
                // Kept hidden until the width check decides whether a scroll is needed.
                animationLayout.setVisibility(View.GONE);

                // Widths are known only after layout, so the fit check waits for the first global
                // layout pass of animationView1.
                animationView1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // Removed at once so the check and any animation run once per
                        // showStockItem call, not on every later layout pass.
                        animationView1.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        // Scrolls only when the name is wider than the hsv_item_name container.
                        if (itemNameView.getWidth() > orderView.findViewById(R.id.hsv_item_name).getWidth()) {
                            animationLayout.setVisibility(View.VISIBLE);
                            animationLayout.clearAnimation();

                            float startX = animationLayout.getX();
                            // Target moves left by the name's width plus 25 px.
                            float endX = startX - itemNameView.getWidth() - 25;
                            // Type 0 is Animation.ABSOLUTE for every coordinate, so X runs from
                            // the layout's current X to endX and Y stays at 0.
                            Animation animation = new TranslateAnimation(0, animationLayout.getX(), 0, endX, 0, 0, 0, 0);

                            float absX = Math.abs(endX);

                            // Longer travel runs longer: up to 30 px takes 1 s, under 100 px 2 s,
                            // beyond that floor(absX/100)+2 seconds; startX 0 and a 275 px name
                            // give endX -300, absX 300 and 5000 ms.
                            if (absX <= 30) {
                                animation.setDuration(1000);
                            } else if (absX > 30 && absX < 100) {
                                animation.setDuration(2000);
                            } else if (absX >= 100) {
                                animation.setDuration((((int) Math.floor(absX / 100)) + 2) * 1000);
                            }

                            // animating is set when the animation starts and cleared at its end,
                            // so a new run is not started over one still playing.
                            if (!animating) {
                                animationLayout.startAnimation(animation);
                                // getAnimation returns the animation just started, so the listener
                                // lands on that same object.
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
                                        // Once the scroll finishes the layout is hidden and the
                                        // static name shown.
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

                            // Touching the scrolling name stops it and shows the static name;
                            // returning true consumes every touch event on the layout.
                            animationLayout.setOnTouchListener(new View.OnTouchListener() {

                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    switch (event.getAction()) {
                                        case MotionEvent.ACTION_DOWN:
                                            animationLayout.clearAnimation();
                                            activity.runOnUiThread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    animationLayout.setVisibility(View.GONE);
                                                    itemNameView.setVisibility(View.VISIBLE);
                                                }
                                            });
                                            break;
                                        case MotionEvent.ACTION_UP:
                                            break;
                                        default:
                                            break;
                                    }

                                    return true;
                                }
                            });
                        } else {
                            // The name fits, so the static view is shown and no animation runs.
                            animationLayout.setVisibility(View.GONE);
                            itemNameView.setVisibility(View.VISIBLE);
                        }
                    }
                });

                animationLayout.postInvalidate();

                stockCodeEdit.setText(goItem.GSTOCKID);
                stockCodeEdit.setTag(goItem.GSTOCKID);
            }

            setupMinTradeUnit(goItem);   //再取得一次最小下單單位
            setInputEditorPrice();

            // Removing before adding keeps priceChangeWatcher registered only once even when
            // showStockItem runs again for another item.
            priceInput.removeTextChangedListener(priceChangeWatcher);
            priceInput.addTextChangedListener(priceChangeWatcher);

            // "S" stays the quote type unless a local quote is enabled for the item's market.
            String quoteType = "S";
            // For HK, US and CN items the matching CommonInfo type turns the local quote off at
            // "0", picks the plain code at "1" and the D-prefixed code for any other value; an HK
            // item with HKType "2" keeps showLocalQuote true and uses "DHKQ". Other markets drop
            // the local quote.
            if (showLocalQuote) {
                if (isHKMark()) {
                    showLocalQuote = !CommonInfo.HKType.equals("0");
                    if (showLocalQuote) {
                        if (CommonInfo.HKType.equals("1")) {
                            quoteType = "HKQ";
                        } else {
                            quoteType = "DHKQ";
                        }
                    }
                } else if (isUSMark()) {
                    showLocalQuote = !CommonInfo.USType.equals("0");
                    if (showLocalQuote) {
                        if (CommonInfo.USType.equals("1")) {
                            quoteType = "USQ";
                        } else {
                            quoteType = "DUSQ";
                        }
                    }
                } else if (isCNMark()) {
                    showLocalQuote = !CommonInfo.CNType.equals("0");
                    if (showLocalQuote) {
                        if (CommonInfo.CNType.equals("1")) {
                            quoteType = "SSQ";
                        } else {
                            quoteType = "DSSQ";
                        }
                    }
                } else {
                    showLocalQuote = false;
                }
            }

            if (!goSetup.isPriceView())
                setDratetoQuoteView(showLocalQuote);

            if (showLocalQuote) {
                // 1. 如為延時報價則只用 PriceView, 不顯示 best five
                // 2. 如為非延時報價則使用 best five, 不用 PriceView
                if (isSTKDelay()) {
                    orderView.findViewById(R.id.go_layout_price_view).setVisibility(View.VISIBLE);

                    orderView.findViewById(R.id.bestfive_go).setVisibility(View.GONE);
                    orderView.findViewById(R.id.go_layout_bestfive).setVisibility(View.GONE);
                    orderView.findViewById(R.id.detial_layout_PriceView).setVisibility(View.GONE);
                    // bestFiveShown records which of the two panels is visible, here the price
                    // view.
                    bestFiveShown = false;
                } else {
                    orderView.findViewById(R.id.go_layout_price_view).setVisibility(View.GONE);

                    orderView.findViewById(R.id.bestfive_go).setVisibility(View.VISIBLE);
                    orderView.findViewById(R.id.go_layout_bestfive).setVisibility(View.VISIBLE);
                    orderView.findViewById(R.id.detial_layout_PriceView).setVisibility(View.VISIBLE);
                    bestFiveShown = true;
                }
            } else {
                // Without a local quote neither the price view nor the best-five panels are shown.
                orderView.findViewById(R.id.go_layout_price_view).setVisibility(View.GONE);

                orderView.findViewById(R.id.bestfive_go).setVisibility(View.GONE);
                orderView.findViewById(R.id.go_layout_bestfive).setVisibility(View.GONE);
                orderView.findViewById(R.id.detial_layout_PriceView).setVisibility(View.GONE);
            }
            setDratetoQuoteView(showLocalQuote);
            this.showYCloseAndDate(goItem, (ViewGroup) orderView, showLocalQuote);
            // With a local quote, old widget data is cleared and fresh data is requested by
            // dratetoQuoteID. Without one, the item's own price and tick string are used.
            if (showLocalQuote) {
                goPrice.clearUpData();
                getStkData(goItem.dratetoQuoteID, quoteType);
            } else {
                setupCurrentPrice(goItem, orderView);
                // Tick data is filed under stockItem's market when tpParameters knows that mark,
                // otherwise under the item's own MARKET.
                String marketType = this.goItem.MARKET;
                if (stockItem != null && tpParameters.hasMark(stockItem.marketType)) {
                    marketType = stockItem.marketType;
                }
                TickInfoUtil.getInstance().addGOTickInfo(marketType, goItem.tickStr);
                SetupPrePrice();
            }

            //僑外選幣別
            if (goSetup.getCustomizeTwoShowMode() == 1) {
                // The currency spinner is rebuilt from the item's currency names only in show mode
                // 1, and the estimate text is refreshed after the new adapter is set.
                ArrayAdapter<String> currencyAdapter = this.createWhiteSpinnerAdapter(goItem.CURRNAME_USED);
                currencySpinner.setAdapter(currencyAdapter);
                SetupEstimatedText();
            }

            // Runs on both quote paths, after the price data is in place.
            SetCurrSelect();
            setupBSByTType();
        } else {
            // No item is loaded, so the current-price title and value are hidden.
            hideNowPriceViews((ViewGroup) orderView);
        }
    }

    /**
     * Either view may be absent from the layout; findViewById then returns null and it is skipped.
     * INVISIBLE keeps their space in the layout.
     */
    protected void hideNowPriceViews(View orderView) {
        View v1 = orderView.findViewById(R.id.go_nowprice2_nowprice_title);
        View v2 = orderView.findViewById(R.id.go_nowprice2_TV_NOWPRICE);

        if (v1 != null) {
            v1.setVisibility(View.INVISIBLE);
        }

        if (v2 != null) {
            v2.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Does nothing unless the account allows the Go order buttons. Each button runs an
     * account-detail command with its own name and the same "GLIST" argument, with this fragment
     * as telegram listener; the host activity must implement IFunction or the cast throws on
     * click.
     */
    protected void bindAccountButtons() {
        if (accInfo.isSTOCK_GO_ORDER_BUTTONS()) {
            orderView.findViewById(R.id.funcBTNLayout).setVisibility(View.VISIBLE);

            orderView.findViewById(R.id.Btn_Account_entrust).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AccountDetailHelper.create((IFunction) activity)
                            .setTelegramListener(GoTradeV4.this).doFuncCommand("Btn_Go_Account_entrust", "GLIST");
                }
            });

            orderView.findViewById(R.id.Btn_Account_deal).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AccountDetailHelper.create((IFunction) activity)
                            .setTelegramListener(GoTradeV4.this).doFuncCommand("Btn_Go_Account_deal", "GLIST");
                }
            });

            orderView.findViewById(R.id.Btn_Account_modify).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AccountDetailHelper.create((IFunction) activity)
                            .setTelegramListener(GoTradeV4.this).doFuncCommand("Btn_Go_Account_modify", "GLIST");
                }
            });
        }
    }

    @Override
    protected void clearViewData() {
        // Resetting stockCode to empty means the next background tap with any non-empty code
        // starts a new lookup.
        super.clearViewData();
        stockCode = "";
        hideNowPriceViews(orderView);
    }

    @Override
    protected View createOrderView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.go_order_v4, container, false);
    }

    @Override
    protected void initCustomizedView() {
        // When the price-view setting is off, the best-five and detail layouts are forced visible
        // after the base setup.
        super.initCustomizedView();
        if (!goSetup.isPriceView()) {
            orderView.findViewById(R.id.go_layout_bestfive).setVisibility(View.VISIBLE);
            orderView.findViewById(R.id.detial_layout_PriceView).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The steps below read orderView and actionBarView, which must exist once the base call
        // returns. Setup then runs in order: tab preference, account buttons, outside arguments,
        // views, listeners, buy/sell default, input handlers, and finally setData.
        super.onCreateView(inflater, container, savedInstanceState);
        setTabPreference(AccountHelper.TAB_OSTOCK);

        bindAccountButtons();

        //確認是否為外部帶參數內部使用Go 下單
        if (goOrderData != null) {
            // Outside arguments are used once. goOrderData is cleared so a rebuilt view does not
            // apply them again. An empty array leaves hasGoData false.
            accountTypes = goOrderData;
            hasGoData = accountTypes.length > 0;
            hasInitArgs = true;
            goOrderData = null;
        }
        initView();
        initPriceView();
        setBest5View();
        String title = ACCInfo.getMessage("ACCOUNT_TAB_GO_NAME") + "交易";

        ((TextView) actionBarView.findViewById(R.id.tv_function_title)).setText(title);

        changeButton = (ImageView) orderView.findViewById(R.id.But_Change);
        changeButton.setOnClickListener(delegateClick);
        initCustomizedView();

        setValues();
        initBsRadioGroup();
        // One ButtonListener instance handles touches on the four unit and price buttons and on
        // the background layout tagged "background".
        BaseTrade.ButtonListener listener = new BaseTrade.ButtonListener();

        this.unitDownButton.setOnTouchListener(listener);
        this.unitUpButton.setOnTouchListener(listener);
        this.priceDownButton.setOnTouchListener(listener);
        this.priceDecButton.setOnTouchListener(listener);

        itemNameView = ((TextView) orderView.findViewById(R.id.tv_item_name));

        LinearLayout scrollViewLayout = (LinearLayout) orderView.findViewById(R.id.scroll_view_layout);
        scrollViewLayout.setTag("background");
        scrollViewLayout.setOnTouchListener(listener);

        setStockInputView();

        this.setMarket();

        // Buy/sell default: passed-in data with at least four entries, a stockItem and a non-empty
        // fourth entry maps "B" to "1" and any other value to "2", so "S" gives "2"; every other
        // case uses the account's BS mode.
        if (hasGoData) {
            if (accountTypes != null && accountTypes.length >= 4 && stockItem != null && !TextUtils.isEmpty(accountTypes[3])) {
                this.SetupDefBS(TextUtils.equals(accountTypes[3], "B") ? "1" : "2");
            } else {
                this.SetupDefBS(accInfo.getBSMODE());
            }
        } else {
            this.SetupDefBS(accInfo.getBSMODE());
        }

        priceInput.addTextChangedListener(priceTextWatcher);

        // Tapping the field clears text that is not a plain signed decimal: "-3" and "12.5" stay,
        // "12." is cleared because a dot needs digits after it. Empty text is left alone.
        priceInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(priceInput.getText())) {
                } else {
                    if (!priceInput.getText().toString().matches("^[-]?\\d+(\\.\\d+)?$")) {
                        priceInput.setText("");
                    }
                }
            }
        });

        // Same check when the field gains focus, but only while an item is loaded.
        priceInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (goItem != null) {
                        if (TextUtils.isEmpty(priceInput.getText())) {
                        } else {
                            if (!priceInput.getText().toString().matches("^[-]?\\d+(\\.\\d+)?$")) {
                                priceInput.setText("");
                            }
                        }
                    }
                }
            }
        });

        priceInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

        quantityInput.addTextChangedListener(quantityTextWatcher);

        //設定完成 預設股票
        setData();
        // Host activities that implement ITradeDrateto may adjust the finished view after all setup
        // is done.
        if (activity instanceof ITradeDrateto) {
            ITradeDrateto transaction = (ITradeDrateto) activity;
            transaction.customizeTransactionView(orderView,accountTypes,stockItem,null,2);
        }
        return orderView;
    }

    /**
     * Stage mode, virtual flag and visibility are set after the base call so they override
     * whatever the base setup chose.
     */
    @Override
    public void setBest5View() {
        super.setBest5View();
        (this.bestFiveOrderView).setStageMode(2);
        (this.bestFiveOrderView).setVirtual(false);
        (this.bestFiveOrderView).setVisibility(View.VISIBLE);
        (this.bestFiveOrderView).invalidate();
    }

    /**
     * Runs only when outside arguments supplied data: doData runs first, then showStockItem with
     * hasQuote as the local-quote request.
     */
    protected void setData() {
        /**
         * 如果有帶股票資料進來, 執行這個動作
         */
        if (hasGoData) {
            this.doData();
            this.showStockItem(hasQuote);
        }
    }

    /**
     * isBestBisAskEnable chooses between the best-five panels and the plain price view; markets
     * whose CommonInfo type is "0" then hide every quote panel, the same cases in which
     * showStockItem drops the local quote.
     */
    @Override
    protected void showHideBest5() {
        bestFiveShown = isBestBisAskEnable();
        if (bestFiveShown) {
            orderView.findViewById(R.id.go_layout_bestfive).setVisibility(View.VISIBLE);
            bestFiveOrderView.setVisibility(View.VISIBLE);
            orderView.findViewById(R.id.detial_layout_PriceView).setVisibility(View.VISIBLE);

            orderView.findViewById(R.id.go_layout_bestfive).setVisibility(View.VISIBLE);
            orderView.findViewById(R.id.go_layout_price_view).setVisibility(View.GONE);
        } else {
            orderView.findViewById(R.id.go_layout_bestfive).setVisibility(View.GONE);
            bestFiveOrderView.setVisibility(View.GONE);
            orderView.findViewById(R.id.detial_layout_PriceView).setVisibility(View.GONE);

            orderView.findViewById(R.id.go_layout_bestfive).setVisibility(View.GONE);
            orderView.findViewById(R.id.go_layout_price_view).setVisibility(View.VISIBLE);
        }

        if ((isHKMark() && CommonInfo.HKType.equals("0")) ||
                (isUSMark() && CommonInfo.USType.equals("0")) ||
                (isCNMark() && CommonInfo.CNType.equals("0"))) {
            orderView.findViewById(R.id.go_layout_price_view).setVisibility(View.GONE);
            bestFiveOrderView.setVisibility(View.GONE);
            orderView.findViewById(R.id.bestfive_go).setVisibility(View.GONE);
            orderView.findViewById(R.id.go_layout_bestfive).setVisibility(View.GONE);
            orderView.findViewById(R.id.detial_layout_PriceView).setVisibility(View.GONE);
        }
        resetBestFiveView();
        // Re-measures the panel after the visibility changes above.
        bestFiveOrderView.requestLayout();
    }
}

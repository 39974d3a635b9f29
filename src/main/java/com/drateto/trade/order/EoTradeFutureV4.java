/*
 * Drives a futures order-entry screen. It inflates its own layouts and binds the price,
 * touch-price, quantity and buy/sell widgets. It then reshapes the price rows to suit the selected
 * price type and the current item's MPRICE. Item data arrives as stockItem and currentEoItem:
 * UpdateItemData applies the price types, fills the price rows through SetAddMPRICE, then runs
 * push data and the tick rate, while clearViewData stops the push observer and resets the form.
 * Several saved* fields are one-shot overrides: a routine uses one when it is non-empty and then
 * blanks it.
 */
package com.drateto.trade.order;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drateto.network.NetworkManager;
import com.drateto.securities.accounts.AccountHelper;
import com.drateto.securities.object.ACCInfo;
import com.drateto.trade.R;
import com.drateto.trade.helper.AccountDetailHelper;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.MathUtility;
import com.drateto.widget.FuturesNumberView;

/**
 * Extends EoTradeFutureV2 with its own layouts, account shortcut buttons and price-row logic.
 */
public class EoTradeFutureV4 extends EoTradeFutureV2 {
    /** Master (omnibus) account flow; off unless set by a broker screen. */
    protected boolean isMasterAccount = false;
    /** Set when the previous page handed over the order data, so no initial load is needed. */
    protected boolean hasDefaultHistory = false;


    /**
     * Supplies this screen's action bar layout, inflated without attaching so the caller decides
     * where it goes.
     */
    @Override
    protected View createActionBarView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.actionbar_trade_order_v2, container, false);
    }

    /**
     * Binds the shortcut buttons only when the account info enables them. Otherwise
     * funcBTNLayout's visibility is left as the layout defines it and no listeners are set.
     */
    @Override
    protected void bindAccountButtons() {
        if (accInfo.isSTOCK_EO_ORDER_BUTTONS()) {
            orderView.findViewById(R.id.funcBTNLayout).setVisibility(View.VISIBLE);
            // Each shortcut first calls saveInputState, so the typed order survives the page
            // change, and then passes its command name plus a list code to AccountDetailHelper.
            orderView.findViewById(R.id.Btn_Account_entrust).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveInputState();
                    // The entrust and deal buttons both send the ELIST code.
                    AccountDetailHelper.create((IFunction) activity).doFuncCommand("Btn_Eo_Account_entrust", "ELIST");
                }
            });

            orderView.findViewById(R.id.Btn_Account_deal).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveInputState();
                    AccountDetailHelper.create((IFunction) activity).doFuncCommand("Btn_Eo_Account_deal", "ELIST");
                }
            });

            orderView.findViewById(R.id.Btn_Account_modify).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveInputState();
                    // The modify button is the only one sending EOLIST rather than ELIST.
                    AccountDetailHelper.create((IFunction) activity).doFuncCommand("Btn_Eo_Account_modify", "EOLIST");
                }
            });
        }

    }

    /**
     * 離開頁面前, 暫存輸入資訊
     */
    protected void saveInputState() {
        // Copies the price, price-type label and touch price as displayed text, so a market-type
        // order saves the label text that sits in priceInput.
        savedOrderPrice = priceInput.getText().toString();
        savedPriceType = priceTypeButton.getText().toString();
        savedTouchPrice = touchPriceEdit.getText().toString();

        // The item, market, market index and month are staged as pending values, so the same
        // contract can be selected again on return.
        pendingIdCode = selectedIdCode;
        pendingMarketName = marketView.getText().toString();
        pendingMarketIndex = marketIndex;
        pendingMonth = monthView.getText().toString();
        // When monthView has no tag, pendingDateTag is not overwritten and keeps whatever value it
        // held before.
        if (monthView.getTag() != null) {
            pendingDateTag = monthView.getTag().toString();
        }

        // Raised only after every pending field above has been captured.
        restoringState = true;
    }

    /**
     * Fills the price, price-member and touch-price rows for the current item. It branches first
     * on whether MPRICE calls for a fraction display, then on the price-type button's label.
     */
    @Override
    protected void SetAddMPRICE() {
        View priceMemberLayout;
        View touchPriceLayout;
        View priceSpaceLayout;
        View touchPriceMemberLayout;
        View touchPriceSpaceLayout;
        // Stays empty when priceTypeNames is null. An empty label matches no case below, so the
        // rows are left as they were and only touchMode changes.
        String priceType = "";
        if (priceTypeNames != null)
            priceType = priceTypeButton.getText().toString();

        priceMemberLayout = (LinearLayout) orderView.findViewById(R.id.eo_layout_price_member);
        touchPriceLayout = (LinearLayout) orderView.findViewById(R.id.eo_layout_touch_price);
        priceSpaceLayout = (LinearLayout) orderView.findViewById(R.id.eo_layout_price_space);
        touchPriceMemberLayout = (LinearLayout) orderView.findViewById(R.id.eo_layout_touch_price_member);
        touchPriceSpaceLayout = (LinearLayout) orderView.findViewById(R.id.eo_layout_touch_price_space);
        // With no current item, the else branch hides the parents of the member, touch-price and
        // touch-member edits.
        if (currentEoItem != null) {
            //有分數及零股的情形
            if (CommonUtility.isShowFractionNumber(currentEoItem.MPRICE)) {
                // touchMode is true only in this fraction branch and false in the whole-number
                // branch below.
                touchMode = true;

                String memberValue = "";
                String priceValue = "";

                // The member part comes from getMPRICE when that yields text. Otherwise, with
                // quote permission, it falls back to the quote's DEAL value at index 1; without
                // permission it stays empty.
                if (!TextUtils.isEmpty(getMPRICE(currentEoItem.PRICE, currentEoItem.MPRICE))) {
                    memberValue = getMPRICE(currentEoItem.PRICE, currentEoItem.MPRICE);
                } else {
                    if (hasQuotePermission) {
                        memberValue = getDratetoTextViewValue(1, stockItem, "DEAL");
                    }
                }

                // The whole-number part is PRICE passed through formatIntValue, or the DEAL quote
                // value at index 0. Either one is filled only with quote permission.
                if (!TextUtils.isEmpty(currentEoItem.PRICE)) {
                    if (hasQuotePermission) {
                        priceValue = MathUtility.formatIntValue(currentEoItem.PRICE);
                    }
                } else {
                    if (hasQuotePermission) {
                        priceValue = getDratetoTextViewValue(0, stockItem, "DEAL");
                    }
                }

                switch (priceType) {
                    // The default label, which clearViewData restores: priceInput stays editable
                    // and the member row is shown.
                    case "\u9650\u50f9":

                        priceInput.setEnabled(true);
                        // A non-empty saved value wins over the item's price, and both saved
                        // fields are blanked right after, so the override applies only once.
                        if (!TextUtils.isEmpty(savedOrderPriceValue)) {
                            priceInput.setText(savedOrderPriceValue);
                        } else {
                            priceInput.setText(priceValue);
                        }

                        priceMemberLayout.setVisibility(View.VISIBLE);
                        priceMemberEdit.setVisibility(View.VISIBLE);
                        priceSpaceLayout.setVisibility(View.GONE);

                        TextView otrade_et_pricemember = (TextView) orderView.findViewById(R.id.eo_tv_price_member);
                        setMpriceText(otrade_et_pricemember);

                        if (!TextUtils.isEmpty(savedOrderPriceMember)) {
                            priceMemberEdit.setText(savedOrderPriceMember);
                        } else {
                            priceMemberEdit.setText(memberValue);
                        }
                        savedOrderPriceMember = "";
                        savedOrderPriceValue = "";

                        touchPriceLayout.setVisibility(View.GONE);
                        break;

                    // This label is also written into priceInput and the field is disabled, so no
                    // numeric price can be typed. The member and touch rows are hidden.
                    case "\u5e02\u50f9":
                        priceInput.setText("\u5e02\u50f9");
                        priceInput.setEnabled(false);
                        priceMemberLayout.setVisibility(View.GONE);
                        priceMemberEdit.setVisibility(View.GONE);
                        priceSpaceLayout.setVisibility(View.VISIBLE);
                        touchPriceLayout.setVisibility(View.GONE);
                        break;

                    // The two stop labels share a case and split on the label inside it. Both show
                    // the touch-price row.
                    case "\u505c\u640d\u9650\u50f9":
                    case "\u505c\u640d\u5e02\u50f9":

                        // Stop-market: priceInput holds the market label and is disabled, and only
                        // the touch price and its member part are editable.
                        if (priceType.equals("\u505c\u640d\u5e02\u50f9")) {
                            priceInput.setText("\u5e02\u50f9");
                            priceInput.setEnabled(false);
                            priceMemberLayout.setVisibility(View.GONE);
                            priceMemberEdit.setVisibility(View.GONE);
                            touchPriceLayout.setVisibility(View.VISIBLE);
                            if (!TextUtils.isEmpty(savedTouchOrderPrice)) {
                                touchPriceEdit.setText(savedTouchOrderPrice);
                            } else {
                                touchPriceEdit.setText(priceValue);
                            }
                            // This FuturesNumberView is never added to the layout. It only takes
                            // the formatOSFPrice text of PRICE and MPRICE so its numerator string
                            // can seed the touch member field.
                            FuturesNumberView otrade_tv_touch_price = new FuturesNumberView(
                                    activity.getBaseContext());
                            String marketValue = FinanceFormat.formatOSFPrice(activity, currentEoItem.PRICE, currentEoItem.MPRICE);
                            otrade_tv_touch_price.setText(marketValue);

                            if (!TextUtils.isEmpty(savedTouchOrderPriceMember)) {
                                touchPriceMemberEdit.setText(savedTouchOrderPriceMember);
                            } else {
                                // Without quote permission the touch member starts empty rather
                                // than showing the numerator.
                                touchPriceMemberEdit.setText(hasQuotePermission ? otrade_tv_touch_price.getNumeratorString() : "");
                            }

                            // The touch overrides are blanked after use, so a later call falls
                            // back to item values.
                            savedTouchOrderPrice = "";
                            savedTouchOrderPriceMember = "";

                            TextView eo_tv_price_member_touch = (TextView) orderView.findViewById(R.id.eo_tv_touch_price_member);
                            setMpriceText(eo_tv_price_member_touch);
                        } else {
                            priceInput.setEnabled(true);
                            if (!TextUtils.isEmpty(savedOrderPriceValue)) {
                                priceInput.setText(savedOrderPriceValue);
                            } else {
                                priceInput.setText(priceValue);
                            }
                            priceMemberLayout.setVisibility(View.VISIBLE);
                            if (!TextUtils.isEmpty(savedOrderPriceMember)) {
                                priceMemberEdit.setText(savedOrderPriceMember);
                            } else {
                                priceMemberEdit.setText(memberValue);
                            }
                            priceSpaceLayout.setVisibility(View.GONE);
                            touchPriceLayout.setVisibility(View.VISIBLE);
                            if (!TextUtils.isEmpty(savedTouchOrderPrice)) {
                                touchPriceEdit.setText(savedTouchOrderPrice);
                            } else {
                                touchPriceEdit.setText(priceValue);
                            }

                            if (!TextUtils.isEmpty(savedTouchOrderPriceMember)) {
                                touchPriceMemberEdit.setText(savedTouchOrderPriceMember);
                            } else {
                                // Unlike the other member fields, the touch member defaults to "0"
                                // instead of a quote-derived value.
                                touchPriceMemberEdit.setText("0");
                            }

                            // All four one-shot overrides are cleared together once this branch
                            // has used them.
                            savedOrderPriceMember = "";
                            savedOrderPriceValue = "";
                            savedTouchOrderPriceMember = "";
                            savedTouchOrderPrice = "";

                            touchPriceMemberLayout.setVisibility(View.VISIBLE);

                            TextView eo_tv_price_member_touch = (TextView) orderView.findViewById(R.id.eo_tv_touch_price_member);
                            setMpriceText(eo_tv_price_member_touch);
                        }

                        break;
                }
            } else {
                // Whole-number item: no member rows are used, so both member widgets are hidden in
                // every case below.
                touchMode = false;
                switch (priceType) {
                    case "\u9650\u50f9":
                    case "\u5e02\u50f9": {
                        if (priceType.equals("\u9650\u50f9")) {
                            priceInput.setEnabled(true);
                            // When useSavedPrice is set, priceInput is left untouched for the
                            // limit label, keeping whatever text is already there.
                            if (!useSavedPrice) {
                                if (!TextUtils.isEmpty(savedOrderPriceValue)) {
                                    priceInput.setText(savedOrderPriceValue);
                                } else {
                                    // Without quote permission the limit price starts empty
                                    // instead of showing PRICE.
                                    priceInput.setText(hasQuotePermission ? currentEoItem.PRICE : "");
                                }
                            }
                        } else {
                            priceInput.setEnabled(false);
                            priceInput.setText("\u5e02\u50f9");
                        }
                        savedOrderPriceValue = "";
                        touchPriceLayout.setVisibility(View.GONE);
                        priceMemberLayout.setVisibility(View.GONE);
                        priceMemberEdit.setVisibility(View.GONE);
                    }
                    break;

                    // Stop labels without fractions show the touch row with its plain spacer and
                    // hide its member part. The order price is editable only for the stop-limit
                    // label.
                    case "\u505c\u640d\u9650\u50f9":
                    case "\u505c\u640d\u5e02\u50f9":
                        if (priceType.equals("\u505c\u640d\u9650\u50f9")) {
                            priceInput.setEnabled(true);
                            if (!TextUtils.isEmpty(savedOrderPriceValue)) {
                                priceInput.setText(savedOrderPriceValue);
                            } else {
                                priceInput.setText(hasQuotePermission ? currentEoItem.PRICE : "");
                            }
                        } else {
                            priceInput.setEnabled(false);
                            priceInput.setText("\u5e02\u50f9");
                        }

                        touchPriceLayout.setVisibility(View.VISIBLE);
                        // A saved touch price overrides PRICE once, then both price overrides are
                        // blanked.
                        if (!TextUtils.isEmpty(savedTouchOrderPrice)) {
                            touchPriceEdit.setText(savedTouchOrderPrice);
                        } else {
                            touchPriceEdit.setText(hasQuotePermission ? currentEoItem.PRICE : "");
                        }
                        savedOrderPriceValue = "";
                        savedTouchOrderPrice = "";
                        priceMemberEdit.setVisibility(View.GONE);
                        priceMemberLayout.setVisibility(View.GONE);

                        touchPriceLayout.setVisibility(View.VISIBLE);
                        touchPriceMemberLayout.setVisibility(View.GONE);
                        touchPriceMemberEdit.setVisibility(View.GONE);
                        touchPriceSpaceLayout.setVisibility(View.VISIBLE);

                        break;
                }

            }
        } else {
            ((LinearLayout) priceMemberEdit.getParent()).setVisibility(View.GONE);
            ((LinearLayout) touchPriceEdit.getParent()).setVisibility(View.GONE);
            ((LinearLayout) touchPriceMemberEdit.getParent()).setVisibility(View.GONE);
        }
    }

    /**
     * Sets up the price rows from currentEoItem alone, with no saved overrides. Fraction handling
     * is chosen by MPRICE equal to "1" rather than by isShowFractionNumber.
     */
    @Override
    protected void SetPriceView() {
        String priceType = "";
        View priceMemberLayout;
        View touchPriceLayout;
        View priceSpaceLayout;
        View touchPriceMemberLayout;
        View touchPriceSpaceLayout;
        // As in SetAddMPRICE, a null priceTypeNames leaves priceType empty, so no case runs.
        if (priceTypeNames != null) {
            priceType = priceTypeButton.getText().toString();
        }
        priceMemberLayout = (LinearLayout) orderView.findViewById(R.id.eo_layout_price_member);
        priceSpaceLayout = (LinearLayout) orderView.findViewById(R.id.eo_layout_price_space);
        touchPriceLayout = (LinearLayout) orderView.findViewById(R.id.eo_layout_touch_price);
        touchPriceMemberLayout = (LinearLayout) orderView.findViewById(R.id.eo_layout_touch_price_member);
        touchPriceSpaceLayout = (LinearLayout) orderView.findViewById(R.id.eo_layout_touch_price_space);
        if (currentEoItem != null) {
            //有分數及零股的情形
            if (currentEoItem.MPRICE.equals("1")) {
                touchMode = false;

                switch (priceType) {
                    case "\u9650\u50f9":
                    case "\u5e02\u50f9":
                        StringBuffer price = new StringBuffer("");
                        if (priceType.equals("\u9650\u50f9")) {
                            if (currentEoItem != null)
                                price.append(currentEoItem.PRICE);

                            // The limit price is PRICE only with quote permission; otherwise the
                            // field is set to an empty string.
                            setPriceText(false, hasQuotePermission ? price : "");
                            enablePriceItem(true);
                        } else {

                            // The market-style label is shown as the price text and price entry is
                            // disabled through enablePriceItem(false).
                            setPriceText(true, new StringBuffer("\u5e02\u50f9"));

                            enablePriceItem(false);
                        }

                        touchPriceLayout.setVisibility(View.GONE);
                        priceMemberLayout.setVisibility(View.GONE);
                        priceSpaceLayout.setVisibility(View.VISIBLE);
                        break;

                    case "\u505c\u640d\u9650\u50f9":
                    case "\u505c\u640d\u5e02\u50f9":
                        // For stop-market, only the touch price is seeded from PRICE, and only
                        // with quote permission.
                        if (priceType.equals("\u505c\u640d\u5e02\u50f9")) {
                            setPriceText(true, new StringBuffer("\u5e02\u50f9"));
                            if (hasQuotePermission && currentEoItem != null) {
                                touchPriceEdit.setText(currentEoItem.PRICE);
                            } else {
                                touchPriceEdit.setText("");
                            }
                            enablePriceItem(false);
                        } else {
                            StringBuffer stringbuffer = new StringBuffer("");
                            if (currentEoItem != null) {
                                stringbuffer.append(currentEoItem.PRICE);
                                if (hasQuotePermission) {
                                    touchPriceEdit.setText(currentEoItem.PRICE);
                                } else {
                                    touchPriceEdit.setText("");
                                }
                            }
                            // For stop-limit, both the order price and the touch price start from
                            // PRICE, and enablePriceItem(true) keeps the order price editable.
                            setPriceText(false, hasQuotePermission ? stringbuffer : "");
                            enablePriceItem(true);
                        }

                        priceMemberEdit.setVisibility(View.GONE);
                        priceMemberLayout.setVisibility(View.GONE);

                        touchPriceLayout.setVisibility(View.VISIBLE);
                        touchPriceMemberLayout.setVisibility(View.GONE);
                        touchPriceMemberEdit.setVisibility(View.GONE);
                        touchPriceSpaceLayout.setVisibility(View.VISIBLE);

                        break;
                }

            } else {
                // Any MPRICE other than "1" takes the fraction path, with the member value taken
                // from getMPRICE(PRICE, MPRICE).
                touchMode = true;
                String priceMemberValue = getMPRICE(currentEoItem.PRICE, currentEoItem.MPRICE);

                switch (priceType) {
                    case "\u9650\u50f9":
                        StringBuffer price = new StringBuffer("");
                        // Only the part of PRICE before the first dot goes into the whole-number
                        // field. For example, "123.45" becomes "123", and a PRICE with no dot is
                        // copied unchanged.
                        if (currentEoItem.PRICE.contains(".")) {
                            price.append(currentEoItem.PRICE.substring(0,
                                    currentEoItem.PRICE.indexOf(".")));
                        } else {
                            price.append(currentEoItem.PRICE);
                        }
                        setPriceText(false,
                                hasQuotePermission ? price : "");
                        enablePriceItem(true);

                        priceSpaceLayout.setVisibility(View.GONE);
                        priceMemberLayout.setVisibility(View.VISIBLE);

                        TextView otrade_et_pricemember = (TextView) orderView.findViewById(R.id.eo_tv_price_member);
                        setMpriceText(otrade_et_pricemember);

                        // The member edit is set even without quote permission, unlike the
                        // whole-number part.
                        priceMemberEdit.setText(priceMemberValue);

                        priceMemberEdit.setVisibility(View.VISIBLE);
                        touchPriceLayout.setVisibility(View.GONE);
                        break;

                    case "\u5e02\u50f9":
                        setPriceText(true, new StringBuffer("\u5e02\u50f9"));
                        enablePriceItem(false);
                        priceMemberLayout.setVisibility(View.GONE);

                        priceMemberEdit.setVisibility(View.GONE);
                        touchPriceLayout.setVisibility(View.GONE);

                        priceSpaceLayout.setVisibility(View.VISIBLE);

                        break;

                    // Both fraction stop labels show the touch row with its member part. The touch
                    // price is truncated at the dot the same way as the limit price.
                    case "\u505c\u640d\u9650\u50f9":
                    case "\u505c\u640d\u5e02\u50f9":
                        StringBuffer priceStp = new StringBuffer("");
                        if (priceType.equals("\u505c\u640d\u9650\u50f9")) {
                            if (currentEoItem.PRICE.contains(".")) {
                                priceStp.append(currentEoItem.PRICE.substring(0,
                                        currentEoItem.PRICE.indexOf(".")));
                            } else {
                                priceStp.append(currentEoItem.PRICE);
                            }
                            // The condition is inverted compared with the other calls, but the
                            // result is the same: empty without permission, the truncated price
                            // with it.
                            setPriceText(false,
                                    !hasQuotePermission ? "" : priceStp);
                            enablePriceItem(true);
                            priceSpaceLayout.setVisibility(View.GONE);
                            priceMemberLayout.setVisibility(View.VISIBLE);
                            priceMemberEdit.setText(priceMemberValue);
                            touchPriceLayout.setVisibility(View.VISIBLE);

                            if (hasQuotePermission) {
                                if (currentEoItem.PRICE.contains(".")) {
                                    touchPriceEdit.setText(currentEoItem.PRICE.substring(0,
                                            currentEoItem.PRICE.indexOf(".")));
                                } else {
                                    touchPriceEdit.setText(currentEoItem.PRICE);
                                }
                            } else {
                                touchPriceEdit.setText("");
                            }

                            touchPriceMemberLayout.setVisibility(View.VISIBLE);
                            touchPriceMemberEdit.setVisibility(View.VISIBLE);
                            touchPriceSpaceLayout.setVisibility(View.GONE);

                            priceMemberEdit.setVisibility(View.VISIBLE);

                            touchPriceMemberEdit.setText(priceMemberValue);
                            TextView eo_tv_price_member_touch = (TextView) orderView.findViewById(R.id.eo_tv_touch_price_member);

                            setMpriceText(eo_tv_price_member_touch);
                        } else {
                            // Fraction stop-market: order price entry is disabled, while the touch
                            // price and touch member stay editable and seeded from the item.
                            setPriceText(true, new StringBuffer("\u5e02\u50f9"));

                            enablePriceItem(false);
                            priceSpaceLayout.setVisibility(View.VISIBLE);
                            priceMemberLayout.setVisibility(View.GONE);
                            touchPriceLayout.setVisibility(View.VISIBLE);

                            if (hasQuotePermission) {
                                if (currentEoItem.PRICE.contains(".")) {
                                    touchPriceEdit.setText(currentEoItem.PRICE.substring(0,
                                            currentEoItem.PRICE.indexOf(".")));
                                } else {
                                    touchPriceEdit.setText(currentEoItem.PRICE);
                                }
                            } else {
                                touchPriceEdit.setText("");
                            }

                            touchPriceMemberLayout.setVisibility(View.VISIBLE);
                            touchPriceMemberEdit.setVisibility(View.VISIBLE);
                            priceMemberEdit.setVisibility(View.GONE);
                            touchPriceSpaceLayout.setVisibility(View.GONE);

                            touchPriceMemberEdit.setText(priceMemberValue);
                            TextView eo_tv_price_member_touch = (TextView) orderView.findViewById(R.id.eo_tv_touch_price_member);

                            setMpriceText(eo_tv_price_member_touch);
                        }
                        break;
                }
            }
        } else {
            // With no current item, only the spacer row is shown under the price.
            touchPriceLayout.setVisibility(View.GONE);
            priceMemberLayout.setVisibility(View.GONE);
            priceSpaceLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs only when stockItem is set. The order matters: the price-type list is built first, then
     * the saved label replaces the button text, so SetAddMPRICE reads the restored type.
     */
    @Override
    protected void UpdateItemData() {
        if (stockItem != null) {
            SetPRICETYPE();
            if (!TextUtils.isEmpty(savedPriceTypeName)) {
                priceTypeButton.setText(savedPriceTypeName);
                savedPriceTypeName = "";
            }

            SetAddMPRICE();

            // Push data and the tick rate come after the price rows are filled.
            runPushData();
            CalculateTickRate();

            // Day trading is allowed by default and turned off only when the item's I_E1 special
            // tag is exactly "N".
            dayTradeAllowed = true;

            if (stockItem != null && stockItem != null
                    && stockItem.specialTag.containsKey("I_E1")
                    && stockItem.specialTag.containsKey("I_E1")) {
                String stock_special_tag = (String) stockItem.specialTag.get("I_E1");
                if (stock_special_tag != null && stock_special_tag.equals("N")) {
                    // dayTradeCheck is bound only outside otradeMode 1, which is why each use is
                    // null-checked.
                    if (dayTradeCheck != null)
                        dayTradeCheck.setVisibility(View.INVISIBLE);
                    dayTradeAllowed = false;
                } else {
                    if (dayTradeCheck != null) {
                        // savedDayTrade is applied once and then reset to false. If the I_E1 tag
                        // is absent, the checkbox is left as it is.
                        dayTradeCheck.setChecked(savedDayTrade);
                        dayTradeCheck.setVisibility(View.VISIBLE);
                        savedDayTrade = false;
                    }
                }
            }
        }
    }

    /**
     * Detaches the push observer only when it is registered, then drops the item, quote range and
     * EO item, and resets the form to the default price-type label and empty fields.
     */
    @Override
    protected void clearViewData(boolean clearBsMode) {
        if (NetworkManager.getInstance().hasObserver(pushObserver))
            NetworkManager.getInstance().removeObserver(pushObserver);

        rangeItems = null;
        stockItem = null;
        currentEoItem = null;
        priceInput.setText("");
        priceInput.setTextColor(Color.WHITE);
        monthView.setText("");
        priceTypeButton.setText("\u9650\u50f9");
        if (dayTradeCheck != null)
            dayTradeCheck.setChecked(false);
        setDefaultVol();
        switchItemView();
        // The buy/sell mode is reset only on request, so a caller can clear the item while keeping
        // the chosen side.
        if (clearBsMode)
            SetupDefBS("");
        // Re-enables price entry, because a market-type selection may have left it disabled.
        enablePriceItem(true);
        resetDefaultTick();
        resetBestFiveView();
    }

    /**
     * Supplies the order form layout that the superclass places as orderView.
     */
    @Override
    protected View createOrderView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.eo_order_future_v4, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the form on top of the superclass view, then binds every widget this class reads in
     * its price routines.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // 初始鎖定交易按鈕
        tradeLocked = true;
        // tradeLocked is raised before the superclass builds its view, so it is already set during
        // that setup.
        super.onCreateView(inflater, container, savedInstanceState);

        setTabPreference(AccountHelper.TAB_OFUTURES);
        // Account buttons are bound before the remaining setup. They need only orderView and
        // accInfo.
        bindAccountButtons();

        initView();
        initPriceView();
        setBest5View();

        ((TextView) actionBarView.findViewById(R.id.tv_function_title)).setText(ACCInfo
                .getMessage("EO_TRADE_FUTURE_TITLE"));

        marketView = (TextView) orderView.findViewById(R.id.tv_market);
        marketView.setOnClickListener(marketClickListener);

        itemView = (TextView) orderView.findViewById(R.id.tv_item);
        itemView.setOnClickListener(itemClickListener);
        monthView = (TextView) orderView.findViewById(R.id.tv_month);
        monthView.setOnClickListener(monthClickListener);
        bsGroup = (RadioGroup) orderView.findViewById(R.id.eo_rg_bs);
        bsGroup.setOnCheckedChangeListener(bsChangeListener);

        // otradeMode 1 shows the second type layout with a trade-type button and its own
        // price-type button. Any other mode shows the first layout with the day-trade checkbox and
        // btn_price_type0.
        if (otradeMode == 1) {
            orderView.findViewById(R.id.eo_layout_type2).setVisibility(View.VISIBLE);
            orderView.findViewById(R.id.eo_layout_type).setVisibility(View.GONE);

            otradeNames = tpParameters.getEOTRADE_SHOW();
            otradeButton = (Button) orderView.findViewById(R.id.btn_otrade);
            otradeButton.setOnClickListener(otradeClickListener);

            // A saved trade type is restored once; otherwise the first EOTRADE_SHOW entry is used,
            // so that list must not be empty.
            if (!TextUtils.isEmpty(savedTradeType)) {
                otradeButton.setText(savedTradeType);
                savedTradeType = "";
            } else {
                otradeButton.setText(otradeNames[0]);
            }

            priceTypeButton = (Button) orderView.findViewById(R.id.btn_price_type);
            priceTypeButton.setOnClickListener(priceTypeClickListener);
        } else {
            orderView.findViewById(R.id.eo_layout_type).setVisibility(View.VISIBLE);
            orderView.findViewById(R.id.eo_layout_type2).setVisibility(View.GONE);
            dayTradeCheck = (CheckBox) orderView.findViewById(R.id.cb_daytrade);

            priceTypeButton = (Button) orderView.findViewById(R.id.btn_price_type0);
            priceTypeButton.setOnClickListener(priceTypeClickListener);
        }

        priceInput = (EditText) orderView.findViewById(R.id.eo_et_price);
        priceInput.addTextChangedListener(priceChangeWatcher);

        priceMemberEdit = (EditText) orderView.findViewById(R.id.eo_et_price_member);
        touchPriceEdit = (EditText) orderView.findViewById(R.id.eo_et_touch_price);
        touchPriceMemberEdit = (EditText) orderView.findViewById(R.id.eo_et_touch_price_member);

        // Tapping the price field clears it, so a new price can be typed from scratch.
        priceInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                priceInput.setText("");

            }
        });
        priceInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // One ButtonListener instance serves all six add and decrease buttons for price, touch
        // price and volume.
        BaseTrade.ButtonListener buttonListener = new BaseTrade.ButtonListener();
        ((ImageButton) orderView.findViewById(R.id.eo_btn_price_add)).setOnTouchListener(buttonListener);
        ((ImageButton) orderView.findViewById(R.id.eo_btn_price_dec)).setOnTouchListener(buttonListener);
        ((ImageButton) orderView.findViewById(R.id.eo_btn_touch_price_add)).setOnTouchListener(buttonListener);
        ((ImageButton) orderView.findViewById(R.id.eo_btn_touch_price_dec)).setOnTouchListener(buttonListener);

        quantityInput = (EditText) orderView.findViewById(R.id.eo_et_vol);
        // The initial volume "1" is set before the watcher is attached, so this first value does
        // not trigger quantityWatcher.
        quantityInput.setText("1");
        quantityInput.addTextChangedListener(quantityWatcher);
        ((ImageButton) orderView.findViewById(R.id.eo_btn_vol_add)).setOnTouchListener(buttonListener);
        ((ImageButton) orderView.findViewById(R.id.eo_btn_vol_dec)).setOnTouchListener(buttonListener);


        /****************************** 母帳號特別流程 ******************************/
        if (isMasterAccount) {
            // The default buy/sell mode is skipped only for a master account that has both
            // accountTypes and rangeItems set. Every other case applies accInfo's BS mode.
            if (accountTypes == null)
                SetupDefBS(accInfo.getBSMODE());
            else {
                if (rangeItems == null)
                    SetupDefBS(accInfo.getBSMODE());
            }
        } else {
            SetupDefBS(accInfo.getBSMODE());
        }

        setDefaultVol();

        // 尚無上一頁的歷史紀錄
        if (!hasDefaultHistory) {
            initHandler.sendEmptyMessage(0);
        }
        return orderView;
    }

    /**
     * Keeps the superclass best-five setup, then switches the view to stage mode 2 and invalidates
     * it so it redraws in that mode.
     */
    @Override
    public void setBest5View() {
        super.setBest5View();
        bestFiveOrderView.setStageMode(2);
        bestFiveOrderView.invalidate();
    }

}

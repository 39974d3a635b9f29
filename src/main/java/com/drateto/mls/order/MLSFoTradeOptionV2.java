/*
 * Sets up an order entry screen on top of the base view. It sizes the segment buttons, selects the
 * third otrade option and the single or multi-leg mode, fills the default price and quantity,
 * wires the step buttons and price checks, and picks buy or sell from the account's BSMODE. A
 * clicked order row shows its last data line separately. clearViewData returns the otrade choice
 * to its third button.
 */
package com.drateto.mls.order;

import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drateto.mls.R;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.TradeInfo;
import com.drateto.trade.order.BaseTrade;
import com.drateto.trade.order.FoTradeOptionV4;
import com.drateto.trade.widget.SegmentedRadioGroup;
import com.drateto.variable.utility.UICalculator;

public class MLSFoTradeOptionV2 extends FoTradeOptionV4 {

    /**
     * Found from the same o_rg_otrade view as otradeGroup; used to check the third button on
     * creation.
     */
    private SegmentedRadioGroup rg_otrade;

    /**
     * Moves the last line of TV_Data into TV_Data3, so "A\nB" becomes "A" and "B". It also hides
     * TV_Data2, colors the date and period blue, and adds a red message for accounts titled T then
     * P; always returns true.
     */
    @Override
    protected boolean handleOrderClick(View orderItem, TradeInfo item) {
        ((TextView) orderItem.findViewById(R.id.order_validate_date)).setTextColor(Color.BLUE);
        ((TextView) orderItem.findViewById(R.id.order_time_period)).setTextColor(Color.BLUE);

        TextView info = (TextView) orderItem.findViewById(R.id.TV_Data);
        String origin = info.getText().toString();
        String[] origin_list = origin.split("\n");
        String new_origin = "";

        for (int i = 0; i < origin_list.length - 1; i++) {
            new_origin += "\n" + origin_list[i];
        }

        info.setText(new_origin.replaceFirst("\n", ""));
        info = (TextView) orderItem.findViewById(R.id.TV_Data3);
        info.setText(origin_list[origin_list.length - 1]);
        info.setVisibility(View.VISIBLE);
        info.setTextColor(Color.BLACK);
        info = (TextView) orderItem.findViewById(R.id.TV_Data2);
        info.setVisibility(View.GONE);

        if (accountTitles != null && accountTitles.length > 1 && accountTitles[0].equals("T") && accountTitles[1].equals("P")) {
            info = (TextView) orderItem.findViewById(R.id.TV_Data4);
            info.setText(ACCInfo.getMessage("FO_ORDER_AFTERMSG"));
            info.setTextColor(Color.RED);
            info.setVisibility(View.VISIBLE);
        }

        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before super.onCreateView, so the base setup runs with it already true.
        tradeLocked = true;
        super.onCreateView(inflater, container, savedInstanceState);
        setTabPreference("期權");

        initSubViews();
        initView();
        setBest5View();
        initPriceView();

        otradeGroup = (RadioGroup) orderView.findViewById(R.id.o_rg_otrade);
        otradeButtons[0] = (RadioButton) orderView
                .findViewById(R.id.o_rb_otrade1);
        otradeButtons[1] = (RadioButton) orderView
                .findViewById(R.id.o_rb_otrade2);
        otradeButtons[2] = (RadioButton) orderView
                .findViewById(R.id.o_rb_otrade3);

        // Each of the three buttons gets 1.5/7 of the screen width; 1080 px gives 231 px after
        // truncation.
        otradeButtons[0].getLayoutParams().width = (int) (UICalculator.getWidth(getContext()) * 1.5 / 7);
        otradeButtons[1].getLayoutParams().width = (int) (UICalculator.getWidth(getContext()) * 1.5 / 7);
        otradeButtons[2].getLayoutParams().width = (int) (UICalculator.getWidth(getContext()) * 1.5 / 7);

        otradeSwitch.setOtradeRadioButton(otradeButtons);

        otradeSwitch.setRadioGroupOtrade(2);

        bsGroup = (SegmentedRadioGroup) orderView.findViewById(R.id.RadioGroup_BS);
        bsGroup.setOnCheckedChangeListener(bsCheckedListener);

        ((TextView) actionBarView.findViewById(R.id.tv_function_title))
                .setText(ACCInfo.getMessage("FO_TRADE_OPTION_TITLE"));

        ((RadioGroup) orderView.findViewById(R.id.o_rg_mode)).setOnCheckedChangeListener(modeCheckedListener);
        rg_otrade = (SegmentedRadioGroup) orderView.findViewById(R.id.o_rg_otrade);
        // The third option is the default, and clearViewData restores the same choice.
        rg_otrade.check(R.id.o_rb_otrade3);

        setItemTextView();
        setOrderEnabled(true);

        priceInput = (EditText) orderView.findViewById(R.id.ET_Price);
        // Price input is limited to 15 characters.
        priceInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});

        // Multi-leg mode starts on only when it is allowed and the fourth account type is
        // non-empty; accountTypes needs at least four entries here.
        if (multiLegAllowed && !accountTypes[3].equals("")) {
            multiLegMode = true;
            ((RadioGroup) orderView.findViewById(R.id.o_rg_mode)).check(R.id.o_rb_mult);
        }

        foType = tpParameters.getFO();
        // When foType is 1 the multi-leg button is disabled; this runs after the mode choice
        // above.
        if (foType == 1) {
            View view = orderView.findViewById(R.id.o_rb_mult);

            view.setEnabled(false);
        }

        orcnGroup = (RadioGroup) orderView.findViewById(R.id.o_rg_orcn);
        RadioButton rb = (RadioButton) orderView.findViewById(R.id.o_rb_rod);
        // The three order-condition buttons and the info button get the same 1.5/7 width as the
        // otrade buttons.
        rb.getLayoutParams().width = (int) (UICalculator.getWidth(getContext()) * 1.5 / 7);
        rb = (RadioButton) orderView.findViewById(R.id.o_rb_ioc);
        rb.getLayoutParams().width = (int) (UICalculator.getWidth(getContext()) * 1.5 / 7);
        rb = (RadioButton) orderView.findViewById(R.id.o_rb_fok);
        rb.getLayoutParams().width = (int) (UICalculator.getWidth(getContext()) * 1.5 / 7);
        ImageButton ib = (ImageButton) orderView.findViewById(R.id.ib_info);
        ib.getLayoutParams().width = (int) (UICalculator.getWidth(getContext()) * 1.5 / 7);
        SetupORCN();

        priceInput = (EditText) orderView.findViewById(R.id.ET_Price);
        // Without stockItems, there is no default price, pre-price setup or price watcher. The
        // price is prefilled from the first item's deal only in single-leg mode when items exist.
        if (stockItems != null) {
            if(!multiLegMode && stockItems.size() > 0)
                priceInput.setText(stockItems.get(0).deal);
            SetupPrePrice();
            priceInput.addTextChangedListener(priceChangeWatcher);
        }
        priceInput.setImeOptions(6);

        // One listener handles touches on both the price and quantity step buttons.
        BaseTrade.ButtonListener listener = new BaseTrade.ButtonListener();
        ((ImageButton) orderView.findViewById(R.id.Price_In))
                .setOnTouchListener(listener);
        ((ImageButton) orderView.findViewById(R.id.Price_Dec))
                .setOnTouchListener(listener);

        // The price is checked on editor action and on focus loss, but not for cancel orders.
        // Returning false lets the default editor action proceed.
        priceInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isCancelOrder()) {
                    return false;
                }
                checkPriceStyle();
                return false;
            }
        });
        priceInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (isCancelOrder()) {
                    return;
                }
                if (!hasFocus) {
                    checkPriceStyle();
                }
            }

        });

        // BSMODE "1" selects buy and "2" selects sell; anything else leaves no side selected and
        // uses the neutral background.
        if (!TextUtils.isEmpty(accInfo.getBSMODE()) && TextUtils.equals(accInfo.getBSMODE(), "1")) {
            bsGroup.check(R.id.rb_buy);
        } else if (!TextUtils.isEmpty(accInfo.getBSMODE()) && TextUtils.equals(accInfo.getBSMODE(), "2")) {
            bsGroup.check(R.id.rb_sell);
        } else {
            orderView.setBackgroundColor(activity.getResources().getColor(noneBackgroundColor));
        }

        quantityInput = (EditText) orderView.findViewById(R.id.ET_VOL);
        // Quantity defaults to 1 unless useOptionDefault supplies the option default volume.
        String vol = "1";
        if (useOptionDefault) {
            vol = optionInfo.getOptionDefaultVol();
        }
        quantityInput.setText(vol);
        ((ImageButton) orderView.findViewById(R.id.IV_VOL_ADD))
                .setOnTouchListener(listener);
        ((ImageButton) orderView.findViewById(R.id.IV_VOL_DEC))
                .setOnTouchListener(listener);

        SetupOSSData();

        showORCNINFO();
        initOptionItemData();
        registerKeyboardListener();

        // The option file is fetched only when it is not already ready.
        if (!optionFileReady) {
            getOptionFile(0x00);
        }

        return orderView;
    }

    @Override
    protected void clearViewData() {
        super.clearViewData();
        // After the base clear, the otrade choice goes back to the third button, matching the
        // screen's initial state.
        otradeGroup.check(R.id.o_rb_otrade3);
    }
}

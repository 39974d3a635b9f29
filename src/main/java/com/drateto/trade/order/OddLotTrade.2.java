package com.drateto.trade.order;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.drateto.network.ICallback;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.trade.R;
import com.drateto.trade.helper.AccountDetailHelper;
import com.drateto.trade.widget.IStockEditText;
import com.drateto.trade.widget.StockEditText;
import com.drateto.variable.object.CommonSearchInterface;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SpPdasn2sid2Detail;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.widget.utility.DialogUtility;
import java.util.ArrayList;

/**
 * Odd-lot order screen. UI updates are funneled through messageHandler codes, and the radio,
 * spinner and button listeners keep the price text, its tag and the quantity consistent.
 */
public class OddLotTrade extends BaseTrade implements ICallback, IStockEditText, CustomGetPriceSpinner.OnSpinnerEventsListener {

    protected boolean buyChecked = false;
    protected boolean bfsaFlag = false;
    public boolean isSY = false;
    final int oddLotSize = 100;

    protected boolean capEtfLimit = false;
    protected String etfLimitText;

    protected String productCode = "";

    protected StockEditText stockInput;
    protected TextView unitLabel;
    protected TextView limitLabel;
    protected CustomGetPriceSpinner priceSpinner;
    protected GetPriceSpinnerAdapter priceSpinnerAdapter;

    protected boolean isAutoRefresh = false;
    protected boolean editorActionDone = false;
    protected boolean dayTradeChecked = false;
    protected boolean isQtyEditable = false;
    protected boolean isDirty = false;
    protected boolean autoFillPrice = true;
    protected boolean financeStopped = false;
    protected boolean bearishStopped = false;
    protected int orderPriceType = -1;
    protected Boolean firstPriceSelection = true;
    /**
     * The order matches the fallback switch in the spinner listener: 0 current price, 1 limit up,
     * 2 flat, 3 limit down.
     */
    protected String[] priceFlagNames = {"現價", "漲停", "平盤", "跌停"};

    protected boolean isRequestPending = false;

    public OddLotTrade() {

    }

    /**
     * The limit-up button also runs the ETF check with true. The limit-down button passes false.
     */
    private View.OnClickListener price_orderUP = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            limitUp();
            checkETFItem(true);
        }
    };
    private View.OnClickListener price_orderDN = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            limitDown();
            checkETFItem(false);
        }
    };

    @SuppressLint("HandlerLeak")
    protected Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Messages can still be delivered after the view is torn down. Touching views then
            // would fail, so they are dropped.
            if (viewDestroyed) return;

            // Each message code expects a specific msg.obj type: 99 an ArrayList, 3 an
            // AccountsObject, 5 and 16 a String, 18 a TradeInfo. A mismatched sender fails the
            // cast.
            if (msg.what == 2) {
                setSellDayTradeCheckVisible(false);
                onRefreshState(false);
                // Odd-lot mode feeds the odd-lot intraday ticks, otherwise the regular tick list.
                if (oddLotMode) onTickListUpdated(stockItem.oddIntraTick);
                else onTickListUpdated(stockItem.tick);
                UpdateItemData();
                // The flag is cleared before doData runs, so the pending load happens once even if
                // doData posts further messages.
                if (pendingDoData) {
                    pendingDoData = false;
                    doData();
                }
                refreshDayTradeMsg();
                setWarrantTrade();
                orderPush();

                if (dayTradeTextEnabled) {
                    setDayTradeText(true, "");
                }

                // 顯示個股提醒
                messageHandler.sendEmptyMessage(13);

                // The previous price input is restored only when a previous trade code exists. The
                // price reset still always runs afterwards.
                if (!TextUtils.isEmpty(lastTradeCode))
                    restorePriceInput();
                onPriceReset();
            } else if (msg.what == 0) {
                setupBestFiveView();
            } else if (msg.what == 99) {
                updateTickData((ArrayList) msg.obj);
            } else if (msg.what == 1) {
                changeLoanData();
            } else if (msg.what == 4) {
                queryLoanData();
            } else if (msg.what == 3) {
                CheckDLG((AccountsObject) msg.obj);
            } else if (msg.what == 5) {
                JumpOrder((String) msg.obj);
            } else if (msg.what == 16) {
                AccountDetailHelper.showHtmlDialog(bottomMenuFunction, (String) msg.obj);
            } else if (msg.what == 6) {
                ClearViewData();
                clearflag();
                isDirty = false;
            } else if (msg.what == 7) {
                ((IFunction) activity).openSearchPage(new CommonSearchInterface() {

                    @Override
                    public boolean onStkItem(STKItem selectedItem,
                                             SpPdasn2sid2Detail detail, int marketType) {
                        return false;
                    }

                    @Override
                    public void onStkItem(STKItem item, int marketPosition) {
                        // The view is cleared for a newly picked stock only when the quick order
                        // switch is on and no data load is pending.
                        if (quickOrderEnabled && quickOrderSetting.getSwitchStatu() &&
                                !pendingDoData) clearView();

                        getStkData(item.code);
                    }
                }, (String) msg.obj, 1);
            } else if (msg.what == 10) {
                showWarningText();
            } else if (msg.what == 12) {
                Query3007("0");
            } else if (msg.what == 13) {
                ShowStockAlert();
            } else if (msg.what == 8) {
                changeLoanData(true);
            } else if (msg.what == 14) {
                ShowStockWarningMessage();
            } else if (msg.what == 15) {
                TPUtil.ShowCheckCodeErrorDialog(activity);
            } else if (msg.what == 18) {
                TradeInfo data = (TradeInfo) msg.obj;
                View view = getOrderView();
                prepareTradeView(data, view);
            } else if (msg.what == 17) {
                onOrderResult(msg.obj);
            } else if (msg.what == 19) {
                showMessageDialog(ACCInfo.getMessage("MSG_TITLE"), ACCInfo.getMessage("CANT_TRADE"), ACCInfo.getMessage("COST_EXPLANATION_BTN_TXT"));
            }
        }
    };

    protected RadioGroup.OnCheckedChangeListener bidCheckListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // 點選買賣選項後, 因系統問題須將鍵盤關閉
            if (stockInput != null) stockInput.clearFocus();

            // Every side change starts from a clean state: not buying, no bfsa, quantity not
            // editable. The branches below then set colors and background.
            buyChecked = false;
            bfsaFlag = false;
            isQtyEditable = false;

            ((RadioButton) orderView.findViewById(R.id.s_rb_sell))
                    .setTextColor(Color.rgb(0xa3, 0xae, 0xb2));
            ((RadioButton) orderView.findViewById(R.id.s_rb_buy))
                    .setTextColor(Color.rgb(0xa3, 0xae, 0xb2));
            // checkedId -1 is reported when the group is cleared. Both buttons are unchecked, the
            // background goes neutral and the price state resets.
            if (checkedId == R.id.s_rb_buy) {
                // 買入
                if (((RadioButton) orderView.findViewById(R.id.s_rb_buy))
                        .isChecked()) {
                    orderView.setBackgroundColor(activity.getResources().getColor(
                            buyBackgroundColor));
                    ((RadioButton) orderView.findViewById(R.id.s_rb_buy))
                            .setChecked(true);
                    ((RadioButton) orderView.findViewById(R.id.s_rb_buy))
                            .setTextColor(Color.rgb(0xff, 0xff, 0xff));
                } else {
                    orderView.setBackgroundColor(activity.getResources().getColor(
                            noneBackgroundColor));
                    ((RadioButton) orderView.findViewById(R.id.s_rb_buy))
                            .setTextColor(Color.rgb(0xa3, 0xae, 0xb2));
                }

                displayOrHideSellDayTradeCheckBox();
                setSellDayTradeCheckVisible(false);
                onBeforeOrder();
            } else if (checkedId == R.id.s_rb_sell) {
                // 賣出
                if (((RadioButton) orderView.findViewById(R.id.s_rb_sell))
                        .isChecked()) {
                    orderView.setBackgroundColor(activity.getResources().getColor(
                            sellBackgroundColor));
                    ((RadioButton) orderView.findViewById(R.id.s_rb_sell))
                            .setChecked(true);
                    ((RadioButton) orderView.findViewById(R.id.s_rb_sell))
                            .setTextColor(Color.rgb(0xff, 0xff, 0xff));
                } else {
                    orderView.setBackgroundColor(activity.getResources().getColor(
                            noneBackgroundColor));
                    ((RadioButton) orderView.findViewById(R.id.s_rb_sell))
                            .setTextColor(Color.rgb(0xa3, 0xae, 0xb2));
                }

                displayOrHideSellDayTradeCheckBox();
                onRefreshState(false);
                onBeforeOrder();
            } else if (checkedId == -1) {
                ((RadioButton) orderView.findViewById(R.id.s_rb_buy))
                        .setChecked(false);
                ((RadioButton) orderView.findViewById(R.id.s_rb_sell))
                        .setChecked(false);
                orderView.setBackgroundColor(activity.getResources().getColor(
                        noneBackgroundColor));

                setSellDayTradeCheckVisible(false);
                onRefreshState(false);
                resetPriceState(false);
            }
            // The day trade warning and the estimate are refreshed for every outcome, including
            // the cleared state.
            checkDayTradeWarning();

            setEstimate();
        }
    };

    protected RadioGroup.OnCheckedChangeListener askCheckListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // 點選買賣選項後, 因系統問題須將鍵盤關閉
            if (stockInput != null) stockInput.clearFocus();

            // Without stock data only the price step buttons are enabled. The defaults and the day
            // trade checks after the branch are skipped.
            if (stockItem == null) {
                ((ImageButton) orderView.findViewById(R.id.Price_In)).setEnabled(true);
                ((ImageButton) orderView.findViewById(R.id.Price_Dec)).setEnabled(true);
                return;
            } else {
                // Resetting to index 0 selects the header entry, which the price spinner listener
                // ignores, so this does not overwrite the price set further down.
                priceSpinner.setSelection(0);
                // 單位：股
                if (stockItem != null) {
                    unitLabel.setText("單位:股");
                    // The odd-lot upper limit is one share below the board lot: unit 1000 gives
                    // "上限999". A non-numeric unit throws NumberFormatException.
                    String unitText = "上限"
                            + ((Integer.parseInt(stockItem.unit)) - 1);
                    limitLabel.setText(unitText);
                }

                // 如果有一鍵帶數量設定, 才將數量帶入
                if (quickOrderEnabled && stockItem != null) {
                    // An empty quick-order default volume leaves the quantity blank. Otherwise it
                    // is capped at unit minus one: with unit 1000, 500 stays 500 and 1500 becomes
                    // 999. A non-numeric default throws.
                    if (quickOrderSetting.getStockZeroDefaultVol()
                            .length() == 0) {
                        quantityInput.setText("");
                    } else {
                        int sezero = Integer.parseInt(quickOrderSetting.getStockZeroDefaultVol());
                        if (sezero < (Integer.parseInt(stockItem.unit)) - 1) {
                            quantityInput
                                    .setText(quickOrderSetting.getStockZeroDefaultVol());
                        } else if (sezero >= (Integer.parseInt(stockItem.unit)) - 1) {
                            quantityInput.setText(String.valueOf(Integer.parseInt(stockItem.unit) - 1));
                        }
                    }
                } else {
                    // Without quick order, the quantity starts at one share.
                    quantityInput.setText("1");
                }

                ((ImageButton) orderView.findViewById(R.id.Price_In)).setEnabled(true);
                ((ImageButton) orderView.findViewById(R.id.Price_Dec)).setEnabled(true);

                // 如果有一鍵帶價設定, 才將預設價格帶入
                if (quickOrderEnabled) {
                    if (stockItem != null) {
                        String defeultPrice = tradeUtility.SetupDefaulePrice(stockItem.oddIntraDeal,
                                stockItem.oddIntraBuy, stockItem.oddIntraSell, stockItem.yClose,
                                quickOrderSetting);
                        priceInput.setText(FinanceFormat.formatPrice(stockItem.marketType, defeultPrice));
                    } else {
                        priceInput.setText("");
                    }
                } else {
                    priceInput.setText(FinanceFormat.formatPrice(stockItem.marketType, stockItem.oddIntraDeal));
                }
                priceInput.setTextColor(Color.rgb(255, 255, 255));
                // Every current-price path sets tag M1. The flat-price path sets #5 instead, and
                // the default case clears the tag.
                priceInput.setTag("M1");
                priceInput.setEnabled(true);
                setPriceButtonsEnabled(false);

                // For SY the intraday odd-lot option is disabled after each side change.
                if (isSY) {
                    orderView.findViewById(R.id.RB_Intraday_Odd_lot).setEnabled(false);
                }
            }
            displayOrHideSellDayTradeCheckBox();
            onBeforeOrder();
            checkDayTradeWarning();

        }
    };

    protected AdapterView.OnItemSelectedListener priceItemSelectListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            // Spinner index 0 is a header entry and is ignored. Shifting by one makes the rest
            // line up with the price names, so adapter item 1 becomes position 0. The ETF check
            // below adds the 1 back to read the adapter.
            position--;
            if (position == -1) {
                return;
            }

            // When server-supplied price names exist, the choice is matched by label text, not by
            // index. Checks run limit down, then flat, then limit up, so a label holding several
            // keywords takes the first match. Any other label is treated as current price. The
            // array must have an entry for every spinner item after the header.
            if (tpParameters.getSOPRICEFLAG_NAME() != null) {
                String[] pricetables = tpParameters.getSOPRICEFLAG_NAME();
                if (pricetables[position].contains("跌停")) {
                    limitDown();
                    quantityInput.requestFocus();
                } else if (pricetables[position].contains("平盤")) {
                    priceInput.setText("平盤");
                    priceInput.setTextColor(0xffffD700);
                    priceInput.setTag("#5");
                    quantityInput.requestFocus();
                } else if (pricetables[position].contains("漲停")) {
                    limitUp();
                    quantityInput.requestFocus();
                } else {
                    if (quickOrderEnabled) {
                        if (stockItem != null) {
                            // In quick order mode the first selection takes the raw odd-lot deal
                            // price. Later selections apply the quick-order default price, and
                            // only when the price field is not empty.
                            if (!firstPriceSelection) {
                                if (!TextUtils.isEmpty(priceInput.getText().toString())) {
                                    priceInput.setText(tradeUtility.SetupDefaulePrice(stockItem.oddIntraDeal,
                                            stockItem.oddIntraBuy, stockItem.oddIntraSell, stockItem.yClose,
                                            quickOrderSetting));
                                }
                            } else {
                                firstPriceSelection = false;
                                priceInput.setText(stockItem.oddIntraDeal);
                            }
                        } else {
                            priceInput.setText("");
                        }
                    } else {
                        priceInput.setText(stockItem.oddIntraDeal);
                    }
                    priceInput.setEnabled(true);
                    priceInput.setTextColor(Color.rgb(255, 255, 255));
                    priceInput.setTag("M1");
                }
            } else {
                switch (position) {
                    case 0:
                        if (quickOrderEnabled) {
                            if (stockItem != null) {
                                if (!firstPriceSelection) {
                                    if (!TextUtils.isEmpty(priceInput.getText().toString())) {
                                        priceInput.setText(tradeUtility.SetupDefaulePrice(stockItem.oddIntraDeal,
                                                stockItem.oddIntraBuy, stockItem.oddIntraSell, stockItem.yClose,
                                                quickOrderSetting));
                                    }
                                } else {
                                    firstPriceSelection = false;
                                    priceInput.setText(stockItem.oddIntraDeal);
                                }
                            } else {
                                priceInput.setText("");
                            }
                        } else {
                            priceInput.setText(stockItem.oddIntraDeal);
                        }
                        priceInput.setEnabled(true);
                        priceInput.setTextColor(Color.rgb(255, 255, 255));
                        priceInput.setTag("M1");
                        break;
                    // SOLIMIT 0 always takes limit up. SOLIMIT 1 follows the buy/sell side, so a
                    // sell or an unchecked group takes limit down. Any other value leaves the
                    // price unchanged.
                    case 1: // 漲停, 或依買賣別帶漲停/跌停
                        if (TPParameters.getInstance().getSOLIMIT() == 0) {
                            limitUp();
                            quantityInput.requestFocus();
                        } else if (TPParameters.getInstance().getSOLIMIT() == 1) {
                            RadioGroup SO_BS = (RadioGroup) orderView
                                    .findViewById(R.id.SO_SRG_BS);
                            if (SO_BS.getCheckedRadioButtonId() == R.id.s_rb_buy) {
                                limitUp();
                                quantityInput.requestFocus();
                            } else {
                                limitDown();
                                quantityInput.requestFocus();
                            }
                        }
                        break;
                    case 2: // 平盤
                        priceInput.setText("平盤");
                        priceInput.setTextColor(0xffffD700);
                        priceInput.setTag("#5");
                        quantityInput.requestFocus();
                        break;
                    case 3: // 跌停
                        limitDown();
                        quantityInput.requestFocus();
                        break;
                    // An unknown index empties the price and drops the tag so no price type is
                    // implied.
                    default:
                        priceInput.setText("");
                        priceInput.setEnabled(true);
                        priceInput.setTag(null);
                        break;
                }

                // 特定ETF選擇漲停/跌停時顯示提示
                if (stockItem != null && (accInfo.getTPProdID().toUpperCase().equals("CAP") || accInfo.isFirst_ETF_limit)) {
                    String tmp = (String) priceSpinnerAdapter.getItem(position + 1);
                    if (tmp != null && CheckFirstETF() && (tmp.contains("漲停")
                            || tmp.contains("跌停"))) {
                        capEtfLimit = true;
                        if (tmp.contains("漲停")) {
                            etfLimitText = "漲停";
                        } else if (tmp.contains("跌停")) {
                            etfLimitText = "跌停";
                        }
                        DialogUtility.showSimpleAlertDialog(activity, ACCInfo.getMessage("CAP_FIRST5_ETF_LIMIT_MSG")).show();
                        return;
                    } else {
                        capEtfLimit = false;
                    }
                }
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };

    // 帶入零股現價
    protected View.OnClickListener clearPriceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 避免在初始化未拿到商品資料時就觸發按鍵
            if (stockItem == null) {
                return;
            }

            if (stockItem != null && !TextUtils.isEmpty(stockItem.oddIntraDeal)) {
                priceInput.setText(FinanceFormat.formatPrice(stockItem.marketType, stockItem.oddIntraDeal));
            } else {
                priceInput.setText("");
            }
            priceInput.setTag("M1");
            priceInput.setTextColor(Color.rgb(255, 255, 255));
            quantityInput.requestFocus();
        }
    };

    protected View.OnClickListener cancelClickListener2 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (stockItem.emergingRecommendSecurities != null) {
                final String[] mitem = getSeMmenu(1);

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(ACCInfo.getMessage("MSG_SEC"))
                        .setItems(mitem, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                TextView mtfx = (TextView) orderView
                                        .findViewById(R.id.TV_Sec);
                                // Column 0 of the chosen row is kept as the product code and
                                // column 1 is shown, so each row needs at least two entries.
                                productCode = stockItem
                                        .emergingRecommendSecurities[which][0];
                                if (mtfx != null) {
                                    mtfx.setText(stockItem
                                            .emergingRecommendSecurities[which][1]);
                                }
                            }
                        }).show();
            }
        }
    };

    /**
     * 現價
     */
    private View.OnClickListener onGetCurrentPriceClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (stockItem == null) {
                return;
            }

            if (stockItem != null && !TextUtils.isEmpty(stockItem.oddIntraDeal)) {
                priceInput.setText(FinanceFormat.formatPrice(stockItem.marketType, stockItem.oddIntraDeal));
            } else {
                priceInput.setText("");
            }
            priceInput.setTag("M1");
            priceInput.setTextColor(Color.rgb(255, 255, 255));
            quantityInput.requestFocus();

            // Picking the current price cancels a pending ETF limit-price state recorded by the
            // spinner.
            if (CheckFirstETF()) {
                capEtfLimit = false;
            }
        }
    };
}

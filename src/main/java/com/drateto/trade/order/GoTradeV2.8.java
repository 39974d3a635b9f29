package com.drateto.trade.order;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.securities.accounts.AccountDialog;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.GOItem;
import com.drateto.securities.object.TickInfo;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.R;
import com.drateto.trade.setup.GO_Setup;
import com.drateto.trade.widget.IGoPrice;
import com.drateto.trade.widget.IStockEditText;
import com.drateto.trade.widget.StockEditText;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.UICalculator;

import java.math.BigDecimal;

/**
 * Order screen for a GOItem. It keeps the item, its GO_Setup and the selected market code, and
 * handles stock-code entry, default price and quantity, market and currency selection and price
 * stepping.
 */
public class GoTradeV2 extends BaseTrade implements ICallback, IStockEditText {

    protected GOItem goItem;
    protected GO_Setup goSetup;
    protected String pendingCode;
    protected StockEditText stockCodeEdit;
    protected String marketCode = "HK";
    protected String initialPrice = "";
    protected String initialVolume = "";
    protected boolean aonEnabled = false;
    protected boolean confirmPending = false;
    boolean bestFiveShown;
    protected boolean aonSelected;

    protected TextView yCloseView = null;
    protected TextView availableView = null;
    protected TextView dealPriceView = null;
    protected TextView buyPriceView = null;
    protected TextView maxQtyView = null;
    protected TextView limitUpText = null;

    protected TextView lotSizeView = null;
    protected IGoPrice priceWidget = null;

    private View.OnFocusChangeListener inputFocusChangeListener;

    // 1 after a step up, 2 after a step down
    int accountIndex2 = 0;
    /**
     * These defaults are what setValues displays until an item supplies its own lot size and tick.
     */
    int lotSize = 1;
    double minTickSize = 0.001;

    protected boolean hasInitArgs = false;

    protected void setStockInputView() {
        this.stockCodeEdit = (StockEditText)orderView.findViewById(R.id.ET_ITEMID_INPUT);
        this.stockCodeEdit.setActivity(activity);
        this.stockCodeEdit.iStockEditText = this;

       LinearLayout rootView = (LinearLayout)orderView.findViewById(R.id.layout_comfirm);
        this.stockCodeEdit.setActivityRootView(rootView);
        if (!TextUtils.isEmpty(initialStockCode)) {
            this.stockCodeEdit.setText(initialStockCode);
        }
        this.stockCodeEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (dayTradeImageView != null) {
                    dayTradeImageView.setVisibility(View.GONE);
                }

                // Only asks the UI handler to refresh when switching item actually cleared the
                // loaded data.
                if (clearDataAfterSwitchItem()) {
                    uiHandler.sendEmptyMessage(3);
                }
                // Returning false lets the touch still reach the EditText, so focus and cursor
                // placement work as usual.
                return false;
            }
        });

        this.stockCodeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // This is set before the switch, so it covers every action including PREVIOUS.
                // Once set, the focus-loss listener below no longer starts a search, which keeps
                // one entry from searching twice.
                confirmPending = true;
                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                    case EditorInfo.IME_ACTION_SEARCH:
                        searchStockEvent();
                        break;
                    case EditorInfo.IME_ACTION_NEXT:
                        searchStockEvent();
                        break;
                    case EditorInfo.IME_ACTION_UNSPECIFIED:
                        searchStockEvent();
                        break;
                    case EditorInfo.IME_ACTION_PREVIOUS:
                        break;
                    default:
                        // The fallback is for a plain Enter key from a hardware keyboard, which
                        // reports an action id outside the IME cases above.
                        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                            searchStockEvent();
                        }
                        break;
                }
                // Not consuming the action leaves the keyboard's default handling in place.
                return false;
            }
        });
        inputFocusChangeListener = new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // In cancel-order mode the item is fixed, so losing focus must not trigger a
                // search.
                if (isCancelOrder()) {
                    return;
                }

                if (!hasFocus) {
                    if (!confirmPending && v.getId() == R.id.ET_ITEMID_INPUT) {
                        String temp = priceInput.getText().toString().trim();
                        String tmp2 = stockCodeEdit.getText().toString()
                                .trim();
                        // The search fires on focus loss only when a code is typed and the price
                        // is still empty, meaning no item has been loaded for it yet.
                        if (!TextUtils.isEmpty(tmp2) && temp.equals("")) {
                            searchStockEvent();
                        }
                    }
                }
            }
        };
        this.stockCodeEdit
        .setOnFocusChangeListener(inputFocusChangeListener);
    }

    protected void setValues() {
        this.limitUpText.setText(String.valueOf(minTickSize));
        this.lotSizeView.setText(String.valueOf(lotSize));
        // Mode 0 hides both rows, 1 shows only the currency description and 2 shows only the
        // pre-amount. Any other value leaves visibility as it was.
        if (goSetup.getCustomizeThreeShowMode() == 0) {
            orderView.findViewById(R.id.go_layout_customize3_currency_description).setVisibility(View.GONE);
            orderView.findViewById(R.id.go_layout_customize3_preamount).setVisibility(View.GONE);
        } else if (goSetup
                .getCustomizeThreeShowMode() == 1) {
            orderView.findViewById(R.id.go_layout_customize3_currency_description).setVisibility(View.VISIBLE);
            orderView.findViewById(R.id.go_layout_customize3_preamount).setVisibility(View.GONE);
        } else if (goSetup
                .getCustomizeThreeShowMode() == 2) {
            orderView.findViewById(R.id.go_layout_customize3_currency_description).setVisibility(View.GONE);
            orderView.findViewById(R.id.go_layout_customize3_preamount).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Colours a quote against the previous close: red above it, dark green below it, orange when
     * equal. An empty, "0" or unparsable close counts as 0, so any positive price shows red, e.g.
     * close "", price "10.6". A missing price shows an orange " -- " and gets no click listener.
     */
    protected void setupPriceTextAndColor(String yClose, String price, TextView tv) {
        float floatYClose = 0;
        float floatPrice = 0;
        if (yClose != null && !yClose.equals("") && !yClose.equals("0")) {
            try {
                floatYClose = Float.parseFloat(yClose);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (price != null && !price.equals("") && !price.equals("0")) {
            try {
                floatPrice = Float.parseFloat(price);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (floatYClose < floatPrice) {
                tv.setTextColor(0xFFFF0000);
            } else if (floatYClose > floatPrice) {
                tv.setTextColor(0xFF006600);
            } else {
                tv.setTextColor(0xFFFFA500);
            }
            tv.setText(price);
            tv.setOnClickListener(priceTextClickListener);
        } else {
            tv.setTextColor(0xFFFFA500);
            tv.setText(" -- ");
        }
    }

    /**
     * With single true only the quote widgets are refreshed. With false the previous-close label
     * is also redrawn and a default price is put into the input.
     */
    protected void setPrice(STKItem stockItem, boolean single) {
        if (priceWidget != null) {
        	if (!((LinearLayout)priceWidget).isShown()) {
        		((LinearLayout)priceWidget).setVisibility(View.VISIBLE);
			}
            priceWidget.settingUpData(stockItem, goItem);
        } else {
            setupPriceTextAndColor(stockItem.yClose, stockItem.deal, dealPriceView);
            setupPriceTextAndColor(stockItem.yClose, stockItem.buy, buyPriceView);
            setupPriceTextAndColor(stockItem.yClose, stockItem.sell, maxQtyView);
        }
        if (!single) {
            if (yCloseView != null) {
                // This reads the field this.stockItem, not the argument. The label is fitted to
                // one fifth of the screen width.
                if (!TextUtils.isEmpty(this.stockItem.yClose)) {
                    int preucePriceSize = 18;
                    UICalculator.setAutoText(yCloseView, this.stockItem.yClose,
                            (int) UICalculator.getWidth(activity) / 5,
                            UICalculator.getRatioWidth(activity, preucePriceSize));
                } else {
                    UICalculator.setAutoText(yCloseView, messageProperties.getProperty("GO_NO_YCLOSE", "無提供昨收價"),
                            (int) UICalculator.getWidth(activity) / 5,
                            UICalculator.getRatioWidth(activity, 18));
                }
            }
            setDefaultPrice(stockItem);
        }
    }

    /**
     * Price source, in priority order: a preset in accountTypes[7], the order-box rule price, then
     * deal, previous close, and finally goItem.YCLOSE. The length check guards index 7.
     */
    protected void setDefaultPrice(STKItem item) {
        if (accountTypes != null && accountTypes.length > 7 && !accountTypes[7].equals("")) {
            priceInput.setText(accountTypes[7]);
            priceInput.setSelection(accountTypes[7].length());
            // The preset is cleared after use so that later refreshes fall through to the
            // quote-based defaults.
            accountTypes[7] = "";
        } else if (useOrderBox && orderBoxSetup.isEnableOrderBox()) {
            String priceByPriceRule = tradeUtility.SetupDefaulePrice(item.deal, item.buy, item.sell, item.yClose, orderBoxSetup);

            if (priceByPriceRule != null) {
                priceInput.setText(priceByPriceRule);
                priceInput.setSelection(priceByPriceRule.length());
            } else {
                priceInput.setText(goItem.YCLOSE);
                priceInput.setSelection(goItem.YCLOSE.length());
            }
            // Only the order-box branch resets the inputs and the tick display.
            onInputReset();
            setupMinTick(goItem);
        } else {
            if (item.deal != null && !item.deal.equals("") && !item.deal.equals("0")) {
                priceInput.setText(item.deal);
                priceInput.setSelection(item.deal.length());
            } else if (item.yClose != null && !item.yClose.equals("") && !item.yClose.equals("0")) {
                priceInput.setText(item.yClose);
                priceInput.setSelection(item.yClose.length());
            } else {
                priceInput.setText(goItem.YCLOSE);
                priceInput.setSelection(goItem.YCLOSE.length());
            }
        }
    }

    protected void setSaveDataView() {
        if (!initialPrice.equals("")) {
            priceInput.setText(initialPrice);
            priceInput.setSelection(initialPrice.length());
        }
        if (!initialVolume.equals("")) {
            quantityInput.setText(initialVolume);
            quantityInput.setSelection(initialVolume.length());
        }
    }

    /**
     * A preset quantity in accountTypes[2] is used once and then cleared. In that case the
     * order-box unit is adjusted only while hasInitArgs is set, and just once.
     */
    protected void setupMinTradeUnit(GOItem goItem) {
        TextView unitTv = (TextView) orderView.findViewById(R.id.TV_UNIT_INTERVAL);
        unitTv.setText(goItem.TRADEUNIT);

        if (accountTypes != null && !TextUtils.isEmpty(accountTypes[2])) {
            String t = accountTypes[2];
            quantityInput.setText(t);
            quantityInput.setSelection(t.length());
            accountTypes[2] = "";
            if (hasInitArgs) {
                adjustUnitForOrderBox(t);
                hasInitArgs = false;
            }
        } else {
            quantityInput.setText(goItem.TRADEUNIT);
            quantityInput.setSelection(goItem.TRADEUNIT.length());

            adjustUnitForOrderBox(goItem.TRADEUNIT);
        }
    }

    protected void setupMinTick(GOItem goItem) {
        if (goItem.hasTickInfo()) {
            changeTickValue();
        } else {
            if (!TextUtils.isEmpty(goItem.JPOS)
                    && !goItem.JPOS.matches("^[0]+(\\.[0]+)?$")) {
                limitUpText.setText(goItem.JPOS);
            } else {
                priceInput.setText("");
                priceInput.setSelection(0);
            }
        }
    }

    protected void setupCurrentPrice(GOItem goItem, View maxQtyView) {
        String quoteLimitUpPrice = "--";
        if (goItem.PRICE != null && !goItem.PRICE.trim().equals("")) {
            // A zero price, e.g. "0.000", is displayed as "--" rather than formatted.
            if (!goItem.PRICE.matches("^[0]+(\\.[0]+)?$")) {
                quoteLimitUpPrice = tradeUtility.formatPriceRoundFloor(4,
                        goItem.PRICE);
            }
        }
        if (availableView != null) {
            availableView.setText(quoteLimitUpPrice);
        }
    }

    /**
     * "B" allows buy only and "S" sell only. "BS" enables both but keeps whatever was checked. Any
     * other type disables both. A null goItem leaves the buttons untouched.
     */
    protected void setupBSByTType() {
        RadioButton buyBtn = (RadioButton) orderView.findViewById(R.id.g_rb_buy);
        RadioButton sellBtn = (RadioButton) orderView.findViewById(R.id.g_rb_sell);

        if (goItem != null) {
            switch (goItem.TTYPE) {
                case "B":
                    buyBtn.setEnabled(true);
                    buyBtn.setChecked(true);
                    sellBtn.setEnabled(false);
                    sellBtn.setChecked(false);

                    break;

                case "S":
                    buyBtn.setEnabled(false);
                    buyBtn.setChecked(false);
                    sellBtn.setEnabled(true);
                    sellBtn.setChecked(true);

                    break;

                case "BS":
                    buyBtn.setEnabled(true);
                    sellBtn.setEnabled(true);

                    break;

                default:
                    buyBtn.setEnabled(false);
                    buyBtn.setChecked(false);
                    sellBtn.setEnabled(false);
                    sellBtn.setChecked(false);
                    break;
            }
        }
    }

    protected void setDratetoQuoteView(boolean isTable) {
		if(isTable) {
		    if (isSTKDelay()) {
		        orderView.findViewById(R.id.go_layout_price_view).setVisibility(View.VISIBLE);
            }

			if (priceWidget != null) {
				priceWidget.settingUpData(stockItem, goItem);
			}
		}
	}

    /**
     * AON is checked by default. Because check() runs before the listener is attached, aonSelected
     * is read back explicitly afterwards. Disabling the view always clears aonSelected.
     */
    protected void setupAonView(boolean enable) {
		this.aonEnabled = enable;
		if (aonEnabled) {
			if (!orderView.findViewById(R.id.go_layout_customize4_aon).isShown()) {
				orderView.findViewById(R.id.go_layout_customize4_aon).setVisibility(View.VISIBLE);
			}
			RadioButton rbAon =(RadioButton)orderView.findViewById(R.id.go_rb_aon);
			RadioButton rbAny =(RadioButton)orderView.findViewById(R.id.go_rb_any);
			rbAon.setText(ACCInfo.getMessage("GO_DELEGATE_TYPE_CNAME_AON"));
			rbAny.setText(ACCInfo.getMessage("GO_DELEGATE_TYPE_CNAME_ANY"));
			rbAon.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			rbAny.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			RadioGroup rgAon = (RadioGroup)orderView.findViewById(R.id.go_rg_aon);
			rgAon.check(R.id.go_rb_aon);
			rgAon.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					aonSelected = checkedId == R.id.go_rb_aon ? true : false;
				}
			});
			aonSelected = rgAon.getCheckedRadioButtonId() == R.id.go_rb_aon ? true : false;
			
		} else {
			if (orderView.findViewById(R.id.go_layout_customize4_aon).isShown()) {
				orderView.findViewById(R.id.go_layout_customize4_aon).setVisibility(View.GONE);
			}
			aonSelected = false;
			
		}
	}

    /**
     * Currency select mode 0 takes the market from getMarks(), 1 from getMARK(), and 2 also
     * updates the currency description. In modes 0 and 2, an empty marketCode is never replaced.
     */
    protected void setMarketView() {
        if (goSetup.getCurrencySelectMode() == 0) {
            int item = getMarketSelectedPosition();
            String[] MarketCode;
            if (tpParameters.getMARK_CURR() != null) {
                MarketCode = getMarks();
                if (!marketCode.equals(MarketCode[item]) && !marketCode.equals("")) {
                	marketCode = MarketCode[item];
                }
            }
            if (goSetup.isCNMarketCurrencyMUT()) {
                // For the CN market, MUT is forced and NT cannot be chosen.
                if (isCNMark()) {
                	orderView.findViewById(R.id.RB_CURRENCY_NT).setEnabled(false);
                	((RadioButton)orderView.findViewById(R.id.RB_CURRENCY_MUT)).setChecked(true);
                } else {
                	orderView.findViewById(R.id.RB_CURRENCY_NT).setEnabled(true);
                }
            }
        } else if (goSetup.getCurrencySelectMode() == 1) {
            View deltegtypelayout = orderView.findViewById(R.id.go_layout_customize2_delegate_type);
            int item = getMarketSelectedPosition();
            marketCode = tpParameters.getMARK()[item];

            // The delegate-type row appears only with AON enabled and the market at position 1.
            if (goSetup.isTypeAON() && item == 1) {
            	deltegtypelayout.setVisibility(View.VISIBLE);
            } else {
            	deltegtypelayout.setVisibility(View.GONE);
            }

            //此mode下會有初始預設幣別訊息
            if (goSetup.getCustomizeThreeShowMode() == 1) {
                initCurrShow(item);
            }
        } else if (goSetup.getCurrencySelectMode() == 2) {
            int item = getMarketSelectedPosition();
            String[] teleCurId = null;
            String[] MarketCode;
            String currence = "--";
            boolean isSelected = false;
            if (tpParameters.getMARK_CURR() != null) {
                teleCurId = getCurrMarks();
                MarketCode = getMarks();
                if (!marketCode.equals(MarketCode[item]) && !marketCode.equals("")) {
	                marketCode = MarketCode[item];
	                currence = teleCurId[item];
	                isSelected = true;
                }
            }
            // The currency row and the AON/GTC check are updated only when the market really
            // changed in this call.
            if (isSelected) {
                if (tpParameters.getTCURR_SHOW() != null &&
                        goSetup.getCustomizeThreeShowMode() == 1) {
                    orderView.findViewById(R.id.go_layout_customize3_currency_description).setVisibility(View.VISIBLE);
                    ((TextView) orderView.findViewById(R.id.tv_curr_show1)).setText(currence);
                    ((TextView) orderView.findViewById(R.id.tv_curr_show2)).setText("--");
                    ((TextView) orderView.findViewById(R.id.tv_curr_show3)).setText("--");
                    checkMARKLIST();
                } else {
                    orderView.findViewById(R.id.go_layout_customize3_currency_description).setVisibility(View.GONE);
                }
                checkAonAndGTC();
            }
        }
        // The chosen market position is stored for AccountDialog before the best-five and
        // current-price views are refreshed.
        AccountDialog.setGOMarketIndex(getMarketSelectedPosition());
        showHideBest5();
        View price = orderView.findViewById(R.id.go_layout_nowprice1);
        // When the quote is neither delayed nor best bid/ask, the current-price row keeps its
        // previous visibility.
        if (isSTKDelay()) {
            price.setVisibility(View.VISIBLE);
        } else if (isBestBisAskEnable()) {
        	price.setVisibility(View.GONE);
        }
    }

    protected void showHideBest5() {
        bestFiveShown = isBestBisAskEnable();
		
		if(bestFiveShown) {
			(orderView.findViewById(R.id.go_layout_bestfive)).setVisibility(View.VISIBLE);
			bestFiveOrderView.setVisibility(View.VISIBLE);
		} else {
			orderView.findViewById(R.id.go_layout_bestfive).setVisibility(View.GONE);
			bestFiveOrderView.setVisibility(View.GONE);
		}
		// a market whose quote type is "0" shows no best five
		if((isHKMark() && CommonInfo.HKType.equals("0")||
				isUSMark() && CommonInfo.USType.equals("0")||
				isCNMark() && CommonInfo.CNType.equals("0"))) {
			orderView.findViewById(R.id.go_layout_bestfive).setVisibility(View.GONE);
			bestFiveOrderView.setVisibility(View.GONE);
		}
		resetBestFiveView();
		bestFiveOrderView.requestLayout();
	}

	/**
	 * Deregisters the pushed telegram for pendingCode, and removes the observer only if it is
	 * registered.
	 */
	protected void stopPush() {

		if(!TextUtils.isEmpty(telegramRegisterId)) {
			PublishTelegram.getInstance().deregister(telegramRegisterId, pendingCode);
		}
		if (NetworkManager.getInstance().hasObserver(pushObserver)) {
			NetworkManager.getInstance().removeObserver(pushObserver);
		}
	}

	/**
	 * Raises the price by one tick. A blank field is ignored. A value not matching an optional
	 * minus and digits with optional decimals, e.g. "1." or ".5", is cleared with a toast.
	 */
	protected void stepPriceUp(EditText getText) {
		if (getText != null) {
			if (getText.getText() != null) {
				String price = getText.getText().toString().trim();
				if (TextUtils.isEmpty(price)) {
					return;
				}
				if(!price.matches("^[-]?\\d+(\\.\\d+)?$")){
					Toast.makeText(getActivity(),
							"價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
					getText.setText("");
					getText.setSelection(0);
					return;
				}
				if (!priceValidateAndToastMessage(price)) {
					return;
				}
				String curPriceStr = "";
				if (!price.equals("") && goItem != null) {
					curPriceStr = measurePrice(price);
					BigDecimal nowDecData = new BigDecimal(curPriceStr);
					float nowData = nowDecData.floatValue();
					
					// Negative prices are left as they are.
					if (nowData < 0) {
						return;
					}

					// The tick is taken at the current price, and the displayed tick is recomputed
					// at the result, since the new price may fall in another band. If 9.99 has
					// tick 0.01, the result is 10.00 and the tick shown is the one for 10.00.
					String ticketString = getTick(curPriceStr, goItem);
					String result = tradeUtility.Math_Add(curPriceStr, ticketString);
					String newTick = getTick(result, goItem);
					limitUpText.setText(newTick);
					getText.setText(result);
					getText.setSelection(result.length());
					accountIndex2 = 1;
				} else if (goItem == null && !(price.equals(""))) {
					// Without an item there is no tick table, so the step is a fixed 0.01.
					getText.setText(tradeUtility.Math_Add(price, "0.01"));
					getText.setSelection(tradeUtility.Math_Add(price, "0.01")
							.length());
					accountIndex2 = 1;
				}
			}
		}
	}


	/**
	 * Lowers the price by one tick but not below the lower bound. The format check runs before the
	 * blank check, so an empty field gets the format toast.
	 */
	protected void stepPriceDown(EditText getText) {

		if (getText != null) {
			if (getText.getText() != null) {
				if(!getText.getText().toString().matches("^[-]?\\d+(\\.\\d+)?$")){
					Toast.makeText(getActivity(),
							"價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
					getText.setText("");
					getText.setSelection(0);
					return;
				}
				String price = getText.getText().toString().trim();
				if (TextUtils.isEmpty(price)) {
					return;
				}
				if (!priceValidateAndToastMessage(price)) {
					return;
				}
				if (!price.equals("") && goItem != null) {
					String curPriceStr = measurePrice(price);

					BigDecimal nowDecData = new BigDecimal(curPriceStr);
					float nowData = nowDecData.floatValue();
					float limitDown = 0f;
					// The lower bound is the min of the first tick band, else JPOS, else 0.
					if (goItem.hasTickInfo()) {
						TickInfo temp = goItem.tickInfoGroup.get(0);
						Float.parseFloat(temp.tick);
						limitDown = Float.parseFloat(temp.min);
					} else if (!TextUtils.isEmpty(goItem.JPOS)) {
						limitDown = Float.parseFloat(goItem.JPOS);
					}
					
					String ticketString = "";
					String newTick = "";
					String result = "";
					ticketString = getTick(curPriceStr, goItem);
					// The price only steps down while it is strictly above the bound. At or below
					// it, e.g. 0.01 with a bound of 0.01, nothing changes.
					if (nowData > limitDown) {
					if (goItem != null) {
					    result = tradeUtility.Math_Sub(curPriceStr, ticketString);
					    newTick = getTick(result, goItem);
					} else {
						result = tradeUtility.Math_Sub(curPriceStr, ticketString);
					}
					}else if (nowData <= limitDown) {
						String limitDownStr = String.valueOf(nowData);
						return;
					}
					
					limitUpText.setText(newTick);
					getText.setText(result);
					getText.setSelection(result.length());
					accountIndex2 = 2;
				} else if (goItem == null && !(price.equals(""))) {
					// Without an item the step down is a fixed 0.01, with no lower bound.
					getText.setText(tradeUtility.Math_Sub(price, "0.01"));
					getText.setSelection(tradeUtility.Math_Sub(price, "0.01")
							.length());
					accountIndex2 = 2;
				}
			}
		}
	}


}

/*
 * Builds the futures/options stop-order screen on top of FoTradeStopV4. createOrderView inflates
 * the layout and bindOrderView looks up its widgets and wires listeners, with the buy/sell colours
 * and price buttons left disabled until contract data arrives. switchLayout and updatePriceButtons
 * adjust the visible price buttons and the default priceMode to the current tradeMode.
 * initialOrderCondition turns a price mode into an order condition: ROD for limit, IOC for market
 * or range. UpdateItemData, onHandlerGetPush and refreshPriceDetailView push the shared stockItem
 * into priceDetailView once the parent has refreshed it.
 */
package com.drateto.trade.order;

import android.graphics.Color;
import android.text.InputType;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.Properties;
import com.drateto.securities.utility.TradeHelper;
import com.drateto.trade.R;
import com.drateto.trade.widget.PriceDetailView;
import com.drateto.trade.widget.PriceSeekBar;

public class FoNewTradeStopV4 extends FoTradeStopV4 {
	/**
	 * Price detail panel found in initPriceDetailView; stays null until bindOrderView runs, which
	 * is why each refresh path checks it.
	 */
	protected PriceDetailView priceDetailView = null;
	
	/**
	 * Buy/sell radio listener: re-checks the chosen button, repaints the whole order view in the
	 * side's background colour and records the side ("B", "S" or "" when nothing is checked) on
	 * the selected item.
	 */
	private RadioGroup.OnCheckedChangeListener rg_BS = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (checkedId == R.id.f_rb_buy) {
				// 買
				((RadioButton) orderView.findViewById(R.id.f_rb_buy)).setChecked(true);
				orderView.setBackgroundColor(getResources().getColor(BaseTrade.buyBackgroundColor));
				setSelectedItemBSMode("B");
			} else if (checkedId == R.id.f_rb_sell) {
				// 賣
				((RadioButton) orderView.findViewById(R.id.f_rb_sell)).setChecked(true);
				orderView.setBackgroundColor(getResources().getColor(BaseTrade.sellBackgroundColor));
				setSelectedItemBSMode("S");
			} else if (checkedId == -1) {
				// none
				((RadioButton) orderView.findViewById(R.id.f_rb_buy)).setChecked(false);
				((RadioButton) orderView.findViewById(R.id.f_rb_sell)).setChecked(false);
				orderView.setBackgroundColor(getResources().getColor(BaseTrade.noneBackgroundColor));

				setSelectedItemBSMode("");
			}
		}
	};
	
	/**
	 * Both info buttons show the same order-condition help text through the error-message dialog;
	 * called once from bindOrderView after orderView is bound.
	 */
	private void showORCNINFO(){
		((ImageButton)orderView.findViewById(R.id.ib_info)).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				String message = activity.getResources().getString(R.string.orcn_message_context);
				showErrorMessage(message);
			}
    		
    	});
		((ImageButton)orderView.findViewById(R.id.ib_info2)).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				String message = activity.getResources().getString(R.string.orcn_message_context);
				showErrorMessage(message);
			}
    		
    	});	
	}

	/**
	 * Re-fetched from orderView on every updatePriceButtons call, so these references follow the
	 * current layout.
	 */
	Button limitPriceButton;
	Button marketPriceButton;
	Button rangeMarketPriceButton;

	@Override
	protected void   updatePriceButtons(boolean isClear) {
		limitPriceButton = (Button)orderView.findViewById(R.id.btn_price_limit);
		marketPriceButton = (Button)orderView.findViewById(R.id.btn_price_market);
		rangeMarketPriceButton = (Button)orderView.findViewById(R.id.btn_price_market_range);
		View dummyView = orderView.findViewById(R.id.btn_Right_dummy_view);
		// Reset before the switch, so modes other than the three handled end with no bits set.
		availablePriceTypes = 0;

		String limit = ACCInfo.getMessage("LIMIT_PRICE", "限價");
		String rangeMarket = ACCInfo.getMessage("RANGE_MARKET", "範圍市價");
		String market = ACCInfo.getMessage("MARKET_PRICE", "市價");
		limitPriceButton.setText(limit);
		limitPriceButton.setVisibility(View.VISIBLE);
		rangeMarketPriceButton.setText(rangeMarket);
		rangeMarketPriceButton.setVisibility(View.VISIBLE);
		marketPriceButton.setText(market);
		marketPriceButton.setVisibility(View.VISIBLE);
		dummyView.setVisibility(View.GONE);

		// availablePriceTypes holds bit flags of the price types offered in the current trade mode
		switch (tradeMode) {
			case MODE_FUTURE:
				// 7 sets the same three bits as 1 | 2 | 4.
				availablePriceTypes |= 7;
				break;
			case MODE_MOVE:
				// With the move-range option, the move base field is locked to the market text
				// shown in colour, tagged "M" (bindOrderView tags it "M1"), and its step buttons
				// and typing are disabled.
				if (Properties.getInstance().enableFOTradeStopMoveRange) {
					rangeMarketPriceButton.setVisibility(View.VISIBLE);
					limitPriceButton.setVisibility(View.GONE);
					dummyView.setVisibility(View.INVISIBLE);
					movePriceButton.setVisibility(View.GONE);
					moveEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
					((TextView)orderView.findViewById(R.id.TV_Move_TouchPrice)).setText("移動停損點");
					moveBaseEdit.setText(ACCInfo.getMessage("MARKET_PRICE"));
					StringBuffer mString = new StringBuffer("市價");
					// Replaces the text set just above with an editable buffer so a colour span
					// can be applied across its full length.
					moveBaseEdit.setText(mString, TextView.BufferType.EDITABLE);
					Spannable span = moveBaseEdit.getEditableText();
					span.setSpan(new ForegroundColorSpan(0xFFFF00FF), 0, mString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					moveBaseEdit.setEnabled(false);
					moveBaseEdit.setTag("M");
					moveBaseAddButton.setEnabled(false);
					moveBaseDecButton.setEnabled(false);
					moveBaseEdit.setInputType(InputType.TYPE_NULL);
					moveBaseEdit.postInvalidate();
				} else {
					rangeMarketPriceButton.setVisibility(View.GONE);
					dummyView.setVisibility(View.INVISIBLE);
				}
				// MODE_MOVE sets bits 1 and 2 (value 3) whether or not the range option is on.
				availablePriceTypes |= 1 | 2;
				break;
			case MODE_TWO:
				limitPriceButton.setVisibility(View.INVISIBLE);
				rangeMarketPriceButton.setVisibility(View.INVISIBLE);
				marketPriceButton.setVisibility(View.INVISIBLE);
				dummyView.setVisibility(View.GONE);
				// Bits 2 and 4 give 6; all three buttons are invisible in this mode.
				availablePriceTypes |= 2 | 4;
				break;
			default:
				break;
		}

		// A null stockItem is treated like a clear, so UpdateItemData calling this with false and
		// no item still leaves the buttons disabled.
		if (isClear || stockItem == null) {
			if (limitPriceButton != null) {
				limitPriceButton.setEnabled(false);
				limitPriceButton.setOnClickListener(null);
			}
			if (marketPriceButton != null) {
				marketPriceButton.setEnabled(false);
				marketPriceButton.setOnClickListener(null);
			}
			if (rangeMarketPriceButton != null) {
				rangeMarketPriceButton.setEnabled(false);
				rangeMarketPriceButton.setOnClickListener(null);
			}
		} else {
			if (limitPriceButton != null && !limitPriceButton.hasOnClickListeners()) {
				limitPriceButton.setEnabled(true);
				limitPriceButton.setOnClickListener(new FuturesOptionsBaseTrade.OnGetPriceClickListener(0));
			}
			if (marketPriceButton != null && !marketPriceButton.hasOnClickListeners()) {
				marketPriceButton.setEnabled(true);
				marketPriceButton.setOnClickListener(new FuturesOptionsBaseTrade.OnGetPriceClickListener(1));
			}
			if (rangeMarketPriceButton != null && !rangeMarketPriceButton.hasOnClickListeners()) {
				rangeMarketPriceButton.setEnabled(true);
				rangeMarketPriceButton.setOnClickListener(new FuturesOptionsBaseTrade.OnGetPriceClickListener(2));
			}
		}
	}

	@Override
    protected void setPriceInputMode(int mode) {
    	switch (mode) {
		case LIMIT:
			// limit price
			priceMode = LIMIT;
			initialOrderCondition(LIMIT);

			StringBuffer sb = new StringBuffer("");
			if(stockItem != null){
				// When negative prices are allowed the default is the last deal, or yesterday's
				// close if deal is null or empty; otherwise tradeUtility picks it from deal, bid,
				// ask and close. With no stockItem the field is set to empty text.
				if(allowNegativePrice) {
					if(stockItem.deal != null && !stockItem.deal.equals("")) {
						sb.append(stockItem.deal);
					} else {
						sb.append(stockItem.yClose);
					}
				} else {
					sb.append(tradeUtility.SetupDefaulePrice(stockItem.deal, stockItem.buy, stockItem.sell, stockItem.yClose, orderBox));
				}
			}
			setPriceText(false, sb);

			priceInput.setTextColor(Color.WHITE);
			((ImageButton)orderView.findViewById(R.id.Price_Dec)).setEnabled(true);
			((ImageButton)orderView.findViewById(R.id.Price_In)).setEnabled(true);
			break;
			
		case RANGE:
			// range market price
			priceMode = RANGE;
			initialOrderCondition(RANGE);
			setPriceText(true, new StringBuffer("範圍市價"));
			((ImageButton)orderView.findViewById(R.id.Price_Dec)).setEnabled(false);
			((ImageButton)orderView.findViewById(R.id.Price_In)).setEnabled(false);
			break;
		case MARKET:
			// market price
			priceMode = MARKET;
			initialOrderCondition(MARKET);
			setPriceText(true, new StringBuffer("市價"));

			// Only the market case switches the field to TYPE_NULL here; the range case leaves the
			// input type to setPriceText.
			priceInput.setInputType(InputType.TYPE_NULL);
			priceInput.postInvalidate();
			((ImageButton)orderView.findViewById(R.id.Price_Dec)).setEnabled(false);
			((ImageButton)orderView.findViewById(R.id.Price_In)).setEnabled(false);
			break;
		default:
			priceMode = LIMIT;
			
			priceInput.setText("", TextView.BufferType.EDITABLE);
			priceInput.setTextColor(Color.WHITE);
			priceInput.setEnabled(true);
			
			priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			((ImageButton)orderView.findViewById(R.id.Price_Dec)).setEnabled(true);
			((ImageButton)orderView.findViewById(R.id.Price_In)).setEnabled(true);
			priceInput.postInvalidate();
			break;
		}
	}
    
    /**
     * Market and range orders hide ROD and force IOC; limit shows ROD and selects it. Any other
     * value also selects ROD and then lets SetupORCN override it with the saved default condition
     * when orcnEnabled.
     */
    protected void initialOrderCondition(int priceMode) {
		switch (priceMode) {
		case MARKET: {
			orderView.findViewById(R.id.f_rb_rod).setVisibility(View.GONE);
			orcnGroup.check(R.id.f_rb_ioc);
			break;
		}
		case RANGE: {
			orderView.findViewById(R.id.f_rb_rod).setVisibility(View.GONE);
			orcnGroup.check(R.id.f_rb_ioc);
			break;
		}
		case LIMIT: {
			orderView.findViewById(R.id.f_rb_rod).setVisibility(View.VISIBLE);
			orcnGroup.check(R.id.f_rb_rod);
			break;
		}
		default: {
			orderView.findViewById(R.id.f_rb_rod).setVisibility(View.VISIBLE);
			orcnGroup.check(R.id.f_rb_rod);
			SetupORCN();
			break;
		}
		}
	}

	@Override
    protected void initPriceDetailView(){
    	// The lookup goes through orderView, so orderView must already hold the inflated layout
    	// when bindOrderView calls this.
    	priceDetailView = (PriceDetailView)orderView.findViewById(R.id.PriceView);
    	priceDetailView.createLayout();
    	priceDetailView.clearUpData();
    }
    
	@Override
    protected View bindOrderView(View view) {
		initView();
		setBest5View();
		initPriceDetailView();
		setPriceSeekbar();

		typeLayout = (RelativeLayout) view.findViewById(R.id.fo_layout_type);
		typeLayout.setOnClickListener(typeMenuClick);
		TextView typeView = (TextView) view.findViewById(R.id.fo_tv_type);
		typeView.setText(typeNames[0]);

		TextView titleText = (TextView) actionBarView.findViewById(R.id.tv_function_title);
		titleText.setText(ACCInfo.getMessage("FO_TRADE_STOP_TITLE"));

		itemTextView = (TextView) view.findViewById(R.id.tv_item);
		itemTextView.setOnClickListener(contractSelectClick);
		buyPriceView = (TextView) view.findViewById(R.id.TV_PriceBuy);
		sellPriceView = (TextView) view.findViewById(R.id.TV_PriceSell);
		dealPriceView = (TextView) view.findViewById(R.id.TV_PriceDeal);

		selectButton = (ImageView) view.findViewById(R.id.btn_select);
		selectButton.setOnClickListener(contractSelectClick);
		
		month1View = (TextView) view.findViewById(R.id.tv_month);
		month1View.setOnClickListener(monthListClick);
		month2View = (TextView) view.findViewById(R.id.tv_month2);
		month2View.setOnClickListener(monthListClick);

		RadioGroup rg_bs = (RadioGroup) view.findViewById(R.id.rg_bs);
		rg_bs.setOnCheckedChangeListener(rg_BS);
		
		RadioGroup rgBs1 = (RadioGroup) view.findViewById(R.id.rg_bs1);
		rgBs1.setOnCheckedChangeListener(bs1ChangeListener);
		
		RadioGroup rgBs2 = (RadioGroup) view.findViewById(R.id.rg_bs2);
		rgBs2.setOnCheckedChangeListener(bs2ChangeListener);
		
		// These three views are looked up again from the same ids as above, so the later
		// assignment is the one kept.
		dealPriceView = (TextView) view.findViewById(R.id.TV_PriceDeal);
		buyPriceView = (TextView) view.findViewById(R.id.TV_PriceBuy);
		sellPriceView = (TextView) view.findViewById(R.id.TV_PriceSell);
		dateView = (TextView) view.findViewById(R.id.tv_date);
		stPriceView = (TextView) view.findViewById(R.id.tv_stprice);
		cpView = (TextView) view.findViewById(R.id.tv_cp);
		bsView = (TextView) view.findViewById(R.id.tv_bs);

		orcnGroup = (RadioGroup) view.findViewById(R.id.rg_orcn);

		otradeGroup = (RadioGroup) view.findViewById(R.id.rg_otrade);
		otradeButtons[0] = (RadioButton) view.findViewById(R.id.f_rb_otrade1);
		otradeButtons[1] = (RadioButton) view.findViewById(R.id.f_rb_otrade2);
		otradeButtons[2] = (RadioButton) view.findViewById(R.id.f_rb_otrade3);
		otradeButtons[3] = (RadioButton) view.findViewById(R.id.f_rb_otrade4);
		tradeTypeSetup.setOtradeRadioButton(otradeButtons);
		tradeTypeSetup.setRadioGroupOtrade(getOtradeMode());

		otradeGroup2 = (RadioGroup) view.findViewById(R.id.rg_otrade2);

		otradeButtons2[0] = (RadioButton) view.findViewById(R.id.f_rb_otrade2_1);
		otradeButtons2[1] = (RadioButton) view.findViewById(R.id.f_rb_otrade2_2);
		otradeButtons2[2] = (RadioButton) view.findViewById(R.id.f_rb_otrade2_3);
		otradeButtons2[3] = (RadioButton) view.findViewById(R.id.f_rb_otrade2_4);
		tradeTypeSetup.setOtradeRadioButton2(otradeButtons2);
		// 6 is passed through unchanged to tradeTypeSetup; what it selects is decided there.
		tradeTypeSetup.setRadioGroupOtrade2(6);

		priceButton1 = (Button) view.findViewById(R.id.btn_price1);
		priceButton1.setOnClickListener(price1MenuClick);
		priceButton2 = (Button) view.findViewById(R.id.btn_price2);
		priceButton2.setOnClickListener(price2MenuClick);
		
		futureStopEdit = (EditText) view.findViewById(R.id.ET_PRICE_FUTURE);
		moveEdit = (EditText) view.findViewById(R.id.ET_PRICE_MOVE);
		moveBaseEdit = (EditText) view.findViewById(R.id.ET_PRICE_MOVE_BASE);
		moveBaseEdit.setTag("M1");
		twoEdit1 = (EditText) view.findViewById(R.id.ET_PRICE_TWO_1);
		twoEdit2 = (EditText) view.findViewById(R.id.ET_PRICE_TWO_2);
		priceInput = (EditText) view.findViewById(R.id.ET_Price);
		// The price watcher is only attached when contract items already exist, and the field
		// starts from the first item's deal price.
		if (stkItems != null) {
			priceInput.setText(stkItems.get(0).deal);

			SetupPrePrice();
			priceInput.addTextChangedListener(priceChangeWatcher);
		}
		
		priceInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Tapping the price field empties it so a new price can be typed from scratch.
				priceInput.setText("");
			}
		});
		priceInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

		priceDecButton = (ImageButton) view.findViewById(R.id.Price_Dec);
		priceDecButton.setOnClickListener(priceDecClick);
		priceAddButton = (ImageButton) view.findViewById(R.id.Price_In);
		priceAddButton.setOnClickListener(priceAddClick);
		
		view.findViewById(R.id.iv_fo_stop_add).setOnClickListener(futureAddClick);
		view.findViewById(R.id.iv_fo_stop_dec).setOnClickListener(futureDecClick);
		view.findViewById(R.id.iv_fo_stop_move_add).setOnClickListener(moveAddClick);
		view.findViewById(R.id.iv_fo_stop_move_dec).setOnClickListener(moveDecClick);

		movePriceButton = (Button) view.findViewById(R.id.btn_f_move_price);
		movePriceButton.setOnClickListener(moveMenuClick);
		
		moveBaseAddButton = (ImageButton) view.findViewById(R.id.iv_base_fo_stop_move_add);
		moveBaseAddButton.setOnClickListener(moveBaseAddClick);
		moveBaseDecButton = (ImageButton) view.findViewById(R.id.iv_base_fo_stop_move_dec);
		moveBaseDecButton.setOnClickListener(moveBaseDecClick);
		
		orderTypeGroup = (RadioGroup) view.findViewById(R.id.rg_order_type);
		orderTypeGroup.setOnCheckedChangeListener(orderTypeChangeListener);
		
		twoAddButton1 = (ImageButton)view.findViewById(R.id.iv_fo_stop_two_add1);
		twoAddButton1.setOnClickListener(twoAdd1Click);
		twoDecButton1 = (ImageButton)view.findViewById(R.id.iv_fo_stop_two_dec1);
		twoDecButton1.setOnClickListener(twoDec1Click);
		twoAddButton2 = (ImageButton)view.findViewById(R.id.iv_fo_stop_two_add2);
		twoAddButton2.setOnClickListener(twoAdd2Click);
		twoDecButton2 = (ImageButton)view.findViewById(R.id.iv_fo_stop_two_dec2);
		twoDecButton2.setOnClickListener(twoDec2Click);
		
		// Needs a non-null BS mode string, because a switch on a null String throws.
		setupDefBS(accInfo.getBSMODE());
		
		quantityInput = (EditText) view.findViewById(R.id.ET_VOL);
		secondVolEdit = (EditText) view.findViewById(R.id.ET_VOL2);
		view.findViewById(R.id.IV_VOL_DEC).setOnClickListener(volDecClick);
		view.findViewById(R.id.IV_VOL_ADD).setOnClickListener(volAddClick);
		
		volDecButton2 = (ImageButton)view.findViewById(R.id.IV_VOL_DEC2);
		volDecButton2.setOnClickListener(volDec2Click);
		volAddButton2 = (ImageButton)view.findViewById(R.id.IV_VOL_ADD2);
		volAddButton2.setOnClickListener(volAdd2Click);
		
        showORCNINFO();
        
        amountValueView = (TextView)view.findViewById(R.id.order_amuount_vale);
		initFutureItemData();
		initOptionItemData();
        
		String accountTypeCode = "";
		if (accountTypes != null) {
			accountTypeCode = accountTypes[2];
			// Each product code equal to the account's code triggers sendStkRange with its index,
			// so several equal codes would send several requests.
			if (isSimpleFuncCode(accountTypes[0])) {
				for (int i = 0; i < futureProductCodes.length; i++) {
					if(futureProductCodes[i].equals(accountTypeCode)){
						sendStkRange(i);
					}
				}
			} else {
				for (int i = 0; i < optionProductCodes.length; i++) {
					if(optionProductCodes[i].equals(accountTypeCode)){
						sendStkRange(i);
						// For fixed-month options the contract code is built here: the strike from
						// accountTypes[5] is left-padded with zeros to five characters (e.g. "850"
						// becomes "00850"), then suffixed with a month code from characters 4–6 of
						// accountTypes[3], marked call when accountTypes[9] is "C", and a year
						// code from its first four characters.
						if(!Properties.getInstance().supportStkOptionWeeklyContract) {	// 選擇權固定月份交易
							currentCode = TradeHelper.replaceOption(accountTypeCode, accountTypes[3]);

							StringBuilder code = new StringBuilder(accountTypes[5]);
							while (code.length() < 5) {
								code.insert(0, "0");
							}
							
							currentCode += code.toString()
									+ TradeHelper.getOptionDate(accountTypes[3].substring(4, 6), accountTypes[9].equals("C"))
									+ TradeHelper.getOptionYear(accountTypes[3].substring(0, 4));
							
							uiHandler.sendEmptyMessage(HANDLE_GET_STK_OPTION);
						}
					}
				}
			}
		} else if(!hasLoaded){
			sendStkRange(0);
		}
		
		// Buttons start disabled; UpdateItemData enables them once a quote without an error
		// arrives.
		updatePriceButtons(true);
		initialOrderCondition(priceMode);
		
        return view;
	}

    @Override
	public void onHandlerGetPush() {
		// The parent updates stockItem from the push first, and the detail panel is then redrawn
		// from it.
		super.onHandlerGetPush();
    	if(priceDetailView != null){
    		priceDetailView.settingUpData(stockItem, null);
    	}
	}

	@Override
	protected void refreshPriceDetailView(String stockCode) {
		super.refreshPriceDetailView(stockCode);
		if (priceDetailView != null) {
			priceDetailView.settingUpData(stockItem, null);
		}
	}

	@Override
	public void SetupPrePrice(){
		
	}
	
	/**
	 * Applies the saved futures/options order condition only when orcnEnabled is set; otherwise
	 * the condition already checked stays.
	 */
	protected void SetupORCN(){
	    if(orcnEnabled) {
	        checkOrderCondition(orderBox.getFOORCN());
		}
	}
    
    protected void checkOrderCondition(int code) {
		// 0, 1 and 2 map to ROD, IOC and FOK; any other code leaves the group unchanged.
		switch (code) {
		case 0: // "ROD":
			orcnGroup.check(R.id.f_rb_rod);
			break;
		case 1: // "IOC":
			orcnGroup.check(R.id.f_rb_ioc);
			break;
		case 2: // "FOK":
			orcnGroup.check(R.id.f_rb_fok);
			break;
		}
	}
	@Override
	protected void setOrderCondition(int code) {
		// After the parent stores the code, the same value goes through initialOrderCondition to
		// reset ROD visibility and the checked button.
		super.setOrderCondition(code);
		initialOrderCondition(code);
	}

	@Override
	protected void setPriceSeekbar() {
		// The price seek bar is hidden and disabled on this screen; it is still initialised so
		// code that reaches it through priceSeekBar finds a valid object.
		orderView.findViewById(R.id.layout_priceseekbar).setVisibility(View.GONE);
		priceSeekBar = (PriceSeekBar)orderView.findViewById(R.id.SeekBar);
		priceSeekBar.init(1);
		priceSeekBar.setEnable(false);
		priceSeekBar.setShowPriceSeekBar(View.GONE);
	}
	
	protected void clearPriceDetailView(){
		if (priceDetailView != null) {
			priceDetailView.clearUpData();
		}
	}
	
	@Override
	protected void UpdateItemData(){
    	super.UpdateItemData();
		if(stockItem == null || TextUtils.isEmpty(stockItem.error)) {
			updatePriceButtons(false);
			if (priceDetailView != null) {
				if (stockItem != null && stockItem.tick == null) {
					querryTick();
				} else {
					priceDetailView.settingUpData(stockItem, null);
				}
			}
		} else {
			showErrorMessage(stockItem.error);
			clearPriceDetailView();
			updatePriceButtons(true);
		}
    }

	@Override
	protected void clearViewData() {
    	super.clearViewData();
		clearPriceDetailView();
    }

	@Override
	protected View createOrderView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fo_new_trade_order_stop_v4, container, false);
	}
	
	@Override
    protected void setSelectedItemBSMode(String bsMode) {
        if (selectItem != null) {
            selectItem.bsstr = bsMode;
			// MODE_OPTION and MODE_TOUCH_OPTION don't record the side on futureMonthItems. Elsewhere
			// selectItem.index must be a valid index into that list.
			if (tradeMode != MODE_OPTION && tradeMode != MODE_TOUCH_OPTION) {
				// Throws if selectItem.index is outside futureMonthItems.
				futureMonthItems.get(selectItem.index).selectedBsMode = bsMode;
			}
        }
    }

	/**
	 * Sets the initial side from the account default: "1" checks buy, "2" checks sell, and any
	 * other value clears both, each with its matching background colour.
	 */
	protected void setupDefBS(String bsStr) {
		CompoundButton buyButton = (RadioButton)orderView.findViewById(R.id.f_rb_buy);
		CompoundButton sellButton = (RadioButton)orderView.findViewById(R.id.f_rb_sell);
		switch(bsStr){
			case "1": { //Buy
				buyButton.setChecked(true);
				sellButton.setChecked(false);
				orderView.setBackgroundColor(activity.getResources().getColor(BaseTrade.buyBackgroundColor));
				break;
			}

			case "2": { //Sell
				buyButton.setChecked(false);
				sellButton.setChecked(true);
				orderView.setBackgroundColor(activity.getResources().getColor(BaseTrade.sellBackgroundColor));
				break;
			}

			default: { //none
				buyButton.setChecked(false);
				sellButton.setChecked(false);
				orderView.setBackgroundColor(activity.getResources().getColor(BaseTrade.noneBackgroundColor));
				break;
			}
		}
    }
	
	@Override
	protected void switchLayout() {
		super.switchLayout();
		orderView.findViewById(R.id.fo_layout_get_price_button).setVisibility(View.VISIBLE);
		updatePriceButtons(false);
		// Trade modes not listed keep the current priceMode; MODE_TWO hides the get-price buttons
		// and uses market mode.
		switch (tradeMode) {
			case MODE_FUTURE:
			case MODE_MOVE:
			case MODE_OPTION: {
				priceMode = LIMIT;
				break;
			}

			case MODE_TWO:{
				orderView.findViewById(R.id.fo_layout_get_price_button).setVisibility(View.GONE);
				priceMode = MARKET;
				break;
			}

			case MODE_TWO_OPTION:{
				orderView.findViewById(R.id.layout_stprice).setVisibility(View.VISIBLE);
				priceMode = MARKET;
				break;
			}

			case MODE_MOVE_OPTION:{
				orderView.findViewById(R.id.layout_stprice).setVisibility(View.VISIBLE);
				orderView.findViewById(R.id.fo_layout_get_price_button).setVisibility(View.GONE);
				priceMode = MARKET;
				break;
			}
		}

		initialOrderCondition(priceMode);
	}

}

/*
 * Runs an order-entry screen on top of GoTradeV4 and adds controls used only when the selected
 * market code is "US": whole-lot versus odd-lot (fixed) trading, limit versus market pricing, and
 * quantities with up to four decimals. setMarketView calls setFixedView, which wires the two
 * radio-group listeners, and onGoItemReady records the item's trading unit so that leaving odd-lot
 * mode can restore it. Every price or quantity change calls getCostPrice to refresh two estimate
 * labels. getCostPrice returns "0" until sendW7806, started by a successful W6600 reply, has
 * stored an exchange rate. On submit, checkInput runs first and also sets memoEditText, which
 * buildTradeInfo reads; buildGOTradeTelegram and RunSignData then turn the resulting tradeInfo
 * into a telegram and a signature. Entries 2, 4 and 7 of accountTypes carry preset quantity,
 * currency and trade-type hints, and several overrides clear them once they are used.
 */
package com.drateto.mls.order;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.drateto.mls.MyDrateto;
import com.drateto.mls.R;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.GOItem;
import com.drateto.securities.object.RawDataExceptions;
import com.drateto.securities.object.RawDataObj;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.TPLoginCallback;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.tpparser.W7806;
import com.drateto.securities.utility.Base64;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.utility.TradeHelper;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.TPParse;
import com.drateto.trade.order.GoTradeV4;
import com.drateto.trade.speedorder.helper.NumberUtil;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.MathUtility;
import com.drateto.variable.utility.PhoneUtility;
import com.drateto.widget.BestFiveOrderView;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class MLSGoTradeV2 extends GoTradeV4 {
	
	/**
	 * Holds the two estimate labels. clearViewData hides it, and only a W7806 reply with a
	 * non-empty exchange rate makes it visible again.
	 */
	LinearLayout prePriceLayout;
	TextView originalPrice;
	TextView twPrice;
	/**
	 * Set only from a W7806 reply. While it is empty, isPriceValid fails and getCostPrice returns
	 * "0".
	 */
	String strExchangeRate;

	/**
	 * Both groups are looked up only on the US path of setFixedView, and clearViewData touches
	 * them only on that same path.
	 */
	private RadioGroup RG_type;
	private RadioGroup RG_fixed;

	/**
	 * Copy of goItem.TRADEUNIT taken in onGoItemReady. Choosing odd-lot overwrites
	 * goItem.TRADEUNIT with FixedVol, and choosing board writes this copy back.
	 */
	private String TRADEUNIT;

	/**
	 * Looked up again on every setFixedView call. The listeners below read market.isChecked(), so
	 * they depend on setFixedView having run.
	 */
	private RadioButton board;
	private RadioButton fixed;
	private RadioButton limit;
	private RadioButton market;
	
	private String curracc ;
	private String defaultCurracc ;

	protected final int NO_PRICE_TYPE = -1;
	protected final int LIMIT_PRICE_TYPE = 0;
	protected final int MARKET_PRICE_TYPE = 1;
	/**
	 * Written only by setOrderPriceType. Passing NO_PRICE_TYPE there falls into the default
	 * branch, which stores LIMIT_PRICE_TYPE and empties the price.
	 */
	protected int priceType = NO_PRICE_TYPE;
	
	/**
	 * Odd-lot quantity step. It has four decimal places, which matches the four decimals
	 * setLimitDecimalPlaces allows.
	 */
	private final String FixedVol = "0.0001";
	/**
	 * Opaque grey used as the text colour of unselected segment buttons; the selected button is
	 * painted black.
	 */
	private final int defaultColor = 0xFFA3AEB2;
	
	/**
	 * Selectors for getCostPrice: ORIGINAL_PRICE gives price × quantity, TW_PRICE gives the
	 * converted and marked-up total.
	 */
	private final int ORIGINAL_PRICE = 0;
	private final int TW_PRICE = 1;
	/**
	 * Multiplier applied only to the converted total in getCostPrice, so 1000 becomes 1050 before
	 * rounding up.
	 */
	private final double FEE = 1.05;

	/**
	 * Returns "N" when the currency label last stored in tradeInfo equals the fixed label, and "Y"
	 * otherwise. RunSignData passes the result to setSbCurrency, so that label must already be
	 * set, as getConfirmText does.
	 */
	private String checkSbCurrency() {
		return tradeInfo.getText_TCURR().equals("\u53f0\u5e63") ? "N" : "Y"; 
	}

	private String getmarket() {
		// Maps the market selector position to its code in TPParameters; the code is compared with
		// "US" throughout this class.
		return TPParameters.getInstance().getMARK()[getMarketSelectedPosition()];
	}

	/**
	 * Sets which settlement-currency radio is enabled and checked. Account CURR "2" locks to MUT,
	 * CURR "4" locks to NT, and any other value enables both and picks a side from curracc, then
	 * from the account default. curracc and defaultCurracc are fields, so when accountTypes or the
	 * account detail is null they keep the value from the previous call.
	 */
	private void getCURREBtnEnabled (){

		if(accountTypes!=null) {
			curracc= accountTypes[4];
		}

		if(userInfo.getSelectGCUserDetailInfo() !=null)	{
			defaultCurracc=userInfo.getSelectGCUserDetailInfo().getDefaultCURR();
		}
		
		if (userInfo.getSelectGCUserDetailInfo() != null && !TextUtils.isEmpty(userInfo.getSelectGCUserDetailInfo().getCURR())
				&& userInfo.getSelectGCUserDetailInfo().getCURR().equals("2")) {
			// The locked-out button gets the disabled background so the user can see it cannot be
			// chosen.
			orderView.findViewById(R.id.RB_CURRENCY_NT).setEnabled(false);
			orderView.findViewById(R.id.RB_CURRENCY_NT).setBackgroundResource(R.drawable.background_btn_enable);
			orderView.findViewById(R.id.RB_CURRENCY_MUT).setEnabled(true);
			orderView.findViewById(R.id.RB_CURRENCY_MUT).setBackgroundResource(R.drawable.segment_radio_slide);
			((RadioButton) orderView.findViewById(R.id.RB_CURRENCY_MUT)).setChecked(true);
			
		} else if (userInfo.getSelectGCUserDetailInfo() != null && !TextUtils.isEmpty(userInfo.getSelectGCUserDetailInfo().getCURR())
				&& userInfo.getSelectGCUserDetailInfo().getCURR().equals("4")) {
			orderView.findViewById(R.id.RB_CURRENCY_NT).setEnabled(true);
			orderView.findViewById(R.id.RB_CURRENCY_MUT).setEnabled(false);
			orderView.findViewById(R.id.RB_CURRENCY_MUT).setBackgroundResource(R.drawable.background_btn_enable);
			((RadioButton) orderView.findViewById(R.id.RB_CURRENCY_NT)).setChecked(true);
			orderView.findViewById(R.id.RB_CURRENCY_NT).setBackgroundResource(R.drawable.segment_radio_slide);
		} else {
			// Precedence is the preset value in accountTypes[4], then the account default. If
			// neither is "N" or "Y", the current check is left as it is.
			if (! TextUtils.isEmpty(curracc) && curracc.equals("N")) {
			    ((RadioButton) orderView.findViewById(R.id.RB_CURRENCY_NT)).setChecked(true);
			} else if (! TextUtils.isEmpty(curracc) && curracc.equals("Y")) {
		       ((RadioButton) orderView.findViewById(R.id.RB_CURRENCY_MUT)).setChecked(true);
			} else if (! TextUtils.isEmpty(defaultCurracc) && defaultCurracc.equals("N")) {
			   ((RadioButton) orderView.findViewById(R.id.RB_CURRENCY_NT)).setChecked(true);
			} else if (! TextUtils.isEmpty(defaultCurracc) && defaultCurracc.equals("Y")) {
			   ((RadioButton) orderView.findViewById(R.id.RB_CURRENCY_MUT)).setChecked(true);
			}
			
			orderView.findViewById(R.id.RB_CURRENCY_NT).setEnabled(true);
			orderView.findViewById(R.id.RB_CURRENCY_MUT).setEnabled(true);
			
			orderView.findViewById(R.id.RB_CURRENCY_NT).setBackgroundResource(R.drawable.segment_radio_slide);
			orderView.findViewById(R.id.RB_CURRENCY_MUT).setBackgroundResource(R.drawable.segment_radio_slide);
 		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The base call builds orderView, priceInput and editVol; the lookups and listeners below
		// depend on them, so it has to run first.
		View root = super.onCreateView(inflater, container, savedInstanceState);

		prePriceLayout = orderView.findViewById(R.id.pre_price_layout);
		originalPrice = orderView.findViewById(R.id.original_price);
		twPrice = orderView.findViewById(R.id.tw_price);

		// Recomputes both estimates after each price edit. An empty price is skipped so the labels
		// keep their last value.
		priceInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { }

			@Override
			public void afterTextChanged(Editable s) {
				if (goItem != null && !TextUtils.isEmpty(priceInput.getText().toString())) {
					originalPrice.setText(getCostPrice(ORIGINAL_PRICE));
					twPrice.setText(getCostPrice(TW_PRICE));
				}
			}
		});

		// Same refresh for quantity edits, so both estimates follow whichever field changes last.
		editVol.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { }

			@Override
			public void afterTextChanged(Editable s) {
				if (goItem != null && !TextUtils.isEmpty(editVol.getText().toString())) {
					originalPrice.setText(getCostPrice(ORIGINAL_PRICE));
					twPrice.setText(getCostPrice(TW_PRICE));
				}
			}
		});
		return root;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	//設定RadioGroup原本的顏色
	private void setDefaultRG(String RG_name) {
		// "BF" undoes the odd-lot restrictions by re-enabling Buy and Market and resetting the
		// board/fixed colours. "LM" resets only the limit/market colours. Any other key, such as
		// "DF" from clearViewData, resets all six buttons and re-enables Buy and Market.
		switch (RG_name) {
		case "BF":
			board.setTextColor(defaultColor);
			fixed.setTextColor(defaultColor);
			((RadioButton)orderView.findViewById(R.id.g_rb_buy)).setEnabled(true);
			market.setEnabled(true);
			break;

		case "LM":
			limit.setTextColor(defaultColor);
			market.setTextColor(defaultColor);
			break;
			
		default:
			board.setTextColor(defaultColor);
			fixed.setTextColor(defaultColor);
			limit.setTextColor(defaultColor);
			market.setTextColor(defaultColor);
			((RadioButton)orderView.findViewById(R.id.g_rb_buy)).setTextColor(defaultColor);
			((RadioButton)orderView.findViewById(R.id.g_rb_sell)).setTextColor(defaultColor);
			((RadioButton)orderView.findViewById(R.id.g_rb_buy)).setEnabled(true);
			market.setEnabled(true);
			break;
		}
	}

	private void setFixedView() {
		// Reached from setMarketView. The radio fields are looked up here, before the market
		// check, so later handlers can use them on any market.
		LinearLayout isFixed = orderView.findViewById(R.id.go_layout_fixed);
		LinearLayout isType = orderView.findViewById(R.id.go_layout_type);
		board = orderView.findViewById(R.id.g_rb_board);
		fixed = orderView.findViewById(R.id.g_rb_fixed);
		limit = orderView.findViewById(R.id.g_rb_limit);
		market = orderView.findViewById(R.id.g_rb_market);

		// US shows both groups and allows decimal quantities. Other markets hide the groups and
		// limit quantity to at most 8 digits.
		if (getmarket().equals("US")) {
			isFixed.setVisibility(View.VISIBLE); //整零合一
			isType.setVisibility(View.VISIBLE);  //交易類別
			setBOARDandFIXED();
			setLIMITandMARKET();
			setLimitDecimalPlaces();  //美股數量需可輸入小數點下4位
		} else {
			isFixed.setVisibility(View.GONE); //整零合一
			isType.setVisibility(View.GONE);  //交易類別
			editVol.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });//設定輸入長度為8
			editVol.setInputType(InputType.TYPE_CLASS_NUMBER);  //設定只有數字能輸入
		}
	}

	//交易類別(盤別是否為整零合一)
	private void setBOARDandFIXED() {
		RG_fixed = orderView.findViewById(R.id.go_SRG_fixed);
		RG_fixed.setOnCheckedChangeListener(boardFixedListener);
	}
	/**
	 * Board forces limit pricing, disables Market and restores the real lot size. Fixed (odd-lot)
	 * forces Sell, disables Buy and sets the lot size to FixedVol. An id of -1, which clearCheck
	 * sends, unchecks both.
	 */
	protected RadioGroup.OnCheckedChangeListener boardFixedListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup radioGroup, int i) {
			stockCodeEdit.clearFocus();
			// Clears the previous side's colours and re-enables Buy and Market before the new side
			// adds its own restrictions.
			setDefaultRG("BF");

			if (i == R.id.g_rb_board) {           //整零股(只能選限價)
				board.setChecked(true);
				board.setTextColor(Color.BLACK);
				// Checking limit inside RG_type fires limitMarketListener, so the price field also
				// switches to limit mode.
				limit.setChecked(true);
				market.setEnabled(false);         //此盤別僅限限價交易，故市價設為不可點選
				if (goItem != null) {
					goItem.TRADEUNIT = TRADEUNIT;
					lotSizeView.setText(goItem.TRADEUNIT);
				}
			} else if (i == R.id.g_rb_fixed) {    //零股(固定只能選賣出)
				fixed.setChecked(true);
				fixed.setTextColor(Color.BLACK);
				RadioButton rb_sell = orderView.findViewById(R.id.g_rb_sell);
				rb_sell.setChecked(true);
				RadioButton rb_buy = orderView.findViewById(R.id.g_rb_buy);
				rb_buy.setEnabled(false);         //此盤別僅限賣出，故買進設為不可點選
				if (goItem != null) {
					goItem.TRADEUNIT = FixedVol;  //0.0001
					lotSizeView.setText(FixedVol);
				}
			} else if (i == -1) {
				board.setChecked(false);
				fixed.setChecked(false);
			}
			// The quantity input type is rewritten only when the user has already typed a
			// quantity.
			if ((editVol.getText() != null && !editVol.getText().toString().equals(""))) {
				setET_VOL(i);  //i : RadioButton的ID
			}
		}
	};
	/**
	 * If accountTypes[2] holds a preset quantity, that preset is consumed and only the input type
	 * changes. Otherwise board mode also resets the quantity to one trading unit.
	 */
	private void setET_VOL(int id){
		if(accountTypes!=null && !TextUtils.isEmpty(accountTypes[2]))
		{
			// Clearing the preset means it is applied only once; the next switch falls to the else
			// branch.
			accountTypes[2] = "";
			if (id == R.id.g_rb_fixed) {  	 	   //可輸入小數點
				editVol.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
			} else{
				editVol.setInputType(InputType.TYPE_CLASS_NUMBER); //只能輸入數字
			}
		} else {
			if (id == R.id.g_rb_fixed) {
				editVol.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
			} else {
				editVol.setInputType(InputType.TYPE_CLASS_NUMBER); //只能輸入數字
				if (TRADEUNIT != null && !TRADEUNIT.isEmpty()) {
					editVol.setText(TRADEUNIT);    //委託數量帶入單一交易單位
					editVol.setSelection(TRADEUNIT.length());
				}
			}
		}
	}

	//交易類型(限價或市價)
	private void setLIMITandMARKET() {
		RG_type = orderView.findViewById(R.id.go_SRG_type);
		RG_type.setOnCheckedChangeListener(limitMarketListener);
	}
	/**
	 * Limit calls setOrderPriceType(LIMIT_PRICE_TYPE), market calls it with MARKET_PRICE_TYPE, and
	 * the -1 sent by clearCheck unchecks both and passes NO_PRICE_TYPE.
	 */
	protected RadioGroup.OnCheckedChangeListener limitMarketListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup radioGroup, int i) {
			stockCodeEdit.clearFocus();
			setDefaultRG("LM");

			if (i == R.id.g_rb_limit) {  //限價
				limit.setChecked(true);
				limit.setTextColor(Color.BLACK);
				setOrderPriceType(LIMIT_PRICE_TYPE);
			} else if (i == R.id.g_rb_market) {  //市價
				market.setChecked(true);
				market.setTextColor(Color.BLACK);
				setOrderPriceType(MARKET_PRICE_TYPE);
			} else if (i == -1) {  //(-1 = clearCheck)
				limit.setChecked(false);
				market.setChecked(false);
				setOrderPriceType(NO_PRICE_TYPE);
			}
		}
	};

	/**
	 * Strips trailing zeros from a decimal string; "1.5000" becomes "1.5". toPlainString keeps
	 * "100.0" as "100" rather than "1E+2". Non-numeric input throws NumberFormatException.
	 */
	private String removeZero(String value){
		BigDecimal removedValue = new BigDecimal(value).stripTrailingZeros();
		final String printedValue = removedValue.toPlainString();
		return printedValue;
	}

	private boolean isPriceValid(String priceValid){
		// Needs an exchange rate and at least one digit in the text. "市價" has no digit, so in
		// market mode getCostPrice returns "0".
		if (!TextUtils.isEmpty(strExchangeRate) && priceValid.matches(".*\\d.*")) {
			return true;
		}
		return false;
	}
	
	/**
	 * Both modes read the quantity, counting an empty field as 0. Example: price 10.5, quantity 3
	 * and rate 30 give an original total of 31.5 and a converted total of 31.5 × 30 × 1.05 =
	 * 992.25, which rounds up to 993.
	 */
	public String getCostPrice(int priceType){
		String price = priceInput.getText().toString();
		String strVol = "0";
		if (isPriceValid(price) == true) {
			switch (price) {
			case "市價":
				return "市價";
			default:
				double dPrice = Double.parseDouble(price);

				double dPrice_TW;

				if (priceType == TW_PRICE) {
					strVol = editVol.getText().toString().isEmpty() ? strVol : editVol.getText().toString();
					double sVol = Double.parseDouble(strVol);
					double strPrice = Double.parseDouble(strExchangeRate);
					dPrice_TW = MathUtility.mul(dPrice, sVol);
					dPrice_TW = MathUtility.mul(dPrice_TW, strPrice);
					dPrice_TW = MathUtility.mul(dPrice_TW, FEE);
					// Rounds up to a whole amount; the int cast drops the fraction that Math.ceil
					// leaves as ".0".
					dPrice_TW = (int) Math.ceil(dPrice_TW);
					return NumberUtil.format(String.valueOf(dPrice_TW), 3) + " 元";

				} else {
					strVol = editVol.getText().toString().isEmpty() ? strVol : editVol.getText().toString();
					double sVol = Double.parseDouble(strVol);
					double dPrice_Orig = dPrice * sVol;
					// Keeps at most three decimals with the format's default rounding, so 31.45678
					// becomes 31.457 before it is formatted for display.
					DecimalFormat df = new DecimalFormat("#.###");
					String str = df.format(dPrice_Orig);
					dPrice_Orig = Double.parseDouble(str);
					return NumberUtil.format(String.valueOf(dPrice_Orig), 3) + " 元";
				}
			}
		}
		return "0";
	}


	/**
	 * Installs a quantity watcher for US. With no dot the field is capped at 8 characters; with a
	 * dot the cap is 13 (8 digits, the dot and 4 decimals).
	 */
	private void setLimitDecimalPlaces() {
		editVol.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { }

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			@Override
			public void afterTextChanged(Editable s) {
				String qty = s.toString().trim();
				int pos = qty.indexOf(".");
	            if (pos < 0) {
	            	editVol.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });//設定輸入長度為8
	            	return;
	            }
	            editVol.setFilters(new InputFilter[] { new InputFilter.LengthFilter(13) });//設定輸入長度為13 (8+4+點)
	            // Deletes the fifth decimal. Example: "1.23456" has its dot at 1 and 5 decimals,
	            // so the character at index 6 is removed, giving "1.2345". The deletion fires this
	            // watcher again, and it stops once 4 or fewer decimals remain.
	            if (qty.length() - pos - 1 > 4) {  //保留小數點下4位，超過4位砍掉
	                s.delete(pos + 5, pos + 6);
	            }
			}
		});
	}

	/**
	 * Market mode shows "市價", blocks typing, tags the price field "M" and disables the step
	 * buttons. checkInput and buildTradeInfo read that tag to skip numeric price handling.
	 */
	private void setOrderPriceType(int priceType) {
	    switch (priceType) {
		    case MARKET_PRICE_TYPE: //市價
			    this.priceType = MARKET_PRICE_TYPE;
			    // The override of setPriceText below also refreshes the two estimate labels.
			    setPriceText(true, new StringBuffer("市價"));
			    priceInput.setInputType(InputType.TYPE_NULL);
			    priceInput.setTag("M");//美股市價"M",限價僅傳價格
			    priceInput.postInvalidate();
			    ((ImageButton)orderView.findViewById(R.id.Price_Dec)).setEnabled(false);
			    ((ImageButton)orderView.findViewById(R.id.Price_In)).setEnabled(false);
			    break;
		    case LIMIT_PRICE_TYPE:  //限價
			    this.priceType = LIMIT_PRICE_TYPE;
			    priceInput.setTag(null);
			    priceInput.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER);
			    // With a quote loaded, the price is refilled from it only while limit is checked.
			    // Without a quote the field is emptied for manual entry.
			    if (stockItem != null){
				    if (limit.isChecked()) {
					    setPrice(stockItem, false);
					    priceInput.setEnabled(true);
					    ((ImageButton)orderView.findViewById(R.id.Price_Dec)).setEnabled(true);
					    ((ImageButton)orderView.findViewById(R.id.Price_In)).setEnabled(true);
				    }
			    } else {
				    priceInput.setText("", TextView.BufferType.EDITABLE);
				    priceInput.setEnabled(true);
				    ((ImageButton)orderView.findViewById(R.id.Price_Dec)).setEnabled(true);
				    ((ImageButton)orderView.findViewById(R.id.Price_In)).setEnabled(true);
			    }
			    priceInput.setTextColor(Color.WHITE);
			    priceInput.postInvalidate();
			    break;
		    // NO_PRICE_TYPE and any other value land here. The field is left editable and empty,
		    // and priceType is set to LIMIT_PRICE_TYPE.
		    default:
			    this.priceType = LIMIT_PRICE_TYPE;
			    priceInput.setTag(null);
			    priceInput.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER);
			    priceInput.setText("", TextView.BufferType.EDITABLE);
			    priceInput.setTextColor(Color.WHITE);
			    priceInput.setEnabled(true);
			    ((ImageButton)orderView.findViewById(R.id.Price_Dec)).setEnabled(true);
			    ((ImageButton)orderView.findViewById(R.id.Price_In)).setEnabled(true);
			    priceInput.postInvalidate();
			    break;
	    }
	}
	
	
	@Override
	protected TradeInfo buildTradeInfo(View view) {
		TradeInfo item = new TradeInfo();
		TPParameters obj = TPParameters.getInstance();
		item.setText_Account(accountTitleView.getText().toString());

		// Market code and name are recorded only when the parameters define MARK_SHOW;
		// lastQuantityText takes the market name.
		if (obj.getMARK_SHOW() != null) {
			String[] MARK = obj.getMARK();
			int pos = getMarketSelectedPosition();
			item.setMARK(MARK[pos]);
			lastQuantityText = marketNames[pos];
		}

		
		// Special-account code and display name come from the same selector position.
		if (obj.getCURRACC() != null) {
			String[] CURRACC = obj.getCURRACC();
			int pos = getSpecialAccountSelectedPosition();
			item.setCURRACC(CURRACC[pos]);
			accountTypeName = accountNames2[pos];
		}
		
		item.setText_Code(stockCodeEdit.getText().toString());
		/* 畫面顯示 詢價代碼 + 投資工具別名稱 */
		item.setText_Stock(stockCodeEdit.getText().toString() + " " + itemNameView.getText().toString());
		item.setStockID(stockCodeEdit.getTag().toString());

		if (tpParameters.getTCURR_SHOW() != null && goSetup.getCustomizeThreeShowMode() == 1) {
			StringBuilder tcurr = new StringBuilder(chargeCurrencyView0.getText().toString());
			String rate = buyPriceText.getText().toString();
			if(!rate.equals("--")) {
				if(!rate.equals("")){
					tcurr.append("@");
					tcurr.append(rate);
				}
			}
			String pv =chargeCurrencyView2.getText().toString();
			if(!pv.equals("--")) {
				if(!pv.equals("")){
					tcurr.append("@");
					tcurr.append(pv);
				}
			}
			
			this.currencySummary = tcurr.toString();

			item.setTCURR(tcurr.toString());
		} else {
			if (goSetup.getCurrencySelectMode() == 0) {
				/* ----取得目前所選取的幣別---- */
				RadioGroup currencyGroup = (RadioGroup) view.findViewById(R.id.go_SRG_currency);
				// Radio index 1 for MUT and 0 otherwise; the index picks a display name from
				// TCURR_SHOW, and getTCURR maps that name to the code that is sent.
				int selected = (currencyGroup.getCheckedRadioButtonId() == R.id.RB_CURRENCY_MUT ? 1 : 0);
				String TCURR[];
				TCURR = tpParameters.getTCURR_SHOW();
				String currency = tpParameters.getTCURR().get(TCURR[selected]);
	
				/* --將所選擇的幣別儲存置tradeInfo-- */
				item.setTCURR(currency);
			} else if (goSetup.getCustomizeThreeShowMode() == 2) {
				Spinner spinner = (Spinner) view.findViewById(R.id.go_sp_curr);
				int selected2 = spinner.getSelectedItemPosition();
				String currency2 = goItem.CURRID_USED[selected2];
				item.setTCURR(currency2);
			}
		}

		// Trade type "1" marks an odd-lot US order; every other case sends "0" with the board
		// label.
		if (getmarket().equals("US") && fixed.isChecked()) {
			item.setTradeType("1");
			item.setText_Type(fixed.getText().toString());
		} else {
			item.setTradeType("0");
			item.setText_Type(board.getText().toString());
		}

		if (((RadioButton) view.findViewById(R.id.g_rb_buy)).isChecked()) {
			item.setBS("B");
			item.setText_BS(((RadioButton) view.findViewById(R.id.g_rb_buy)).getText().toString());
		} else {
			item.setBS("S");
			item.setText_BS(((RadioButton) view.findViewById(R.id.g_rb_sell)).getText().toString());
		}

		// Market orders send "M" as the price. Otherwise the price passes through Double, so
		// "10.50" becomes "10.5" and "100" becomes "100.0".
		if (getmarket().equals("US") && memoEditText.getTag() != null && memoEditText.getTag().equals("M")) {
			item.setText_Price(priceInput.getText().toString().trim());
			item.setPrice("M");
		} else {
			item.setText_Price(String.valueOf(Double.parseDouble(priceInput.getText().toString().trim())));
			item.setPrice(String.valueOf(Double.parseDouble(priceInput.getText().toString().trim())));
		}

		// Odd-lot keeps the raw decimal quantity text. Other orders pass through Integer.parseInt,
		// so "0010" becomes "10".
		if (getmarket().equals("US") && fixed.isChecked()) {
			item.setText_Vol(editVol.getText().toString().trim());
			item.setVol(editVol.getText().toString().trim());
		} else {
			item.setText_Vol(String.valueOf(Integer.parseInt(editVol.getText().toString().trim())));
			item.setVol(String.valueOf(Integer.parseInt(editVol.getText().toString().trim())));
		}

		// AON is "Y" or "N" from the checked button, and an empty string when neither is checked.
		if (goSetup.isTypeAON() && view.findViewById(R.id.go_rg_aon) != null) {
			RadioGroup rg_aon = view.findViewById(R.id.go_rg_aon);
			int id = rg_aon.getCheckedRadioButtonId();
			if (id == R.id.go_rb_aon)
				item.setAON("Y");
			else if (id == R.id.go_rb_any)
				item.setAON("N");
			else
				item.setAON("");

		}

		if (goSetup.getCustomizeFourShowMode() == 1) {
			if (((CheckBox) view.findViewById(R.id.go_cb_gtc)).isChecked()) {
				item.setGTC("Y");
				String my_date = ((TextView) view.findViewById(R.id.go_tv_gtc_date)).getText().toString();
				if (!TextUtils.isEmpty(my_date)) {
					// Strips the slashes so that only the date digits are sent.
					my_date = my_date.replaceAll("/", "");
				}
				item.setGTCDATE(my_date);

			} else if (!((CheckBox) view.findViewById(R.id.go_cb_gtc)).isChecked()) {
				item.setGTC("N");
				item.setGTCDATE("");

			} else {
				item.setGTC("");
				item.setGTCDATE("");
			}
		}
		// In odd-lot mode this is FixedVol, because boardFixedListener overwrote goItem.TRADEUNIT.
		item.setUnit(goItem.TRADEUNIT);

		return item;
	}

	@Override
	protected String buildGOTradeTelegram() {
		String telegram = null;
		if (fixed != null && fixed.isChecked()) {
			telegram = TPTelegram.doGOTradeNew(userInfo, tradeInfo,
					CommonInfo.getSN(),
					PhoneInfo.imei,
					CommonUtility.getMargin(),
					accInfo.getTPProdID(),
					"1");
		} else {
			telegram = super.buildGOTradeTelegram();
		}
		return telegram;
	}

	@Override
	protected void initYCloseView(View view) {
		super.initYCloseView(view);

		// Replaces the base click handling so that tapping the previous close copies it into the
		// price field.
		yCloseView.setOnClickListener(yClosePriceClickListener);
	}

	protected View.OnClickListener yClosePriceClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			// Does nothing in market mode, and also skips an empty value, "--" and the configured
			// no-close message.
			if (!market.isChecked()) {
				String yClose = ((TextView) view).getText().toString().trim();

				if (!(yClose.equals("") || yClose.equals("--"))) {
					if (!yClose.equals(ACCInfo.getMessage("GO_NO_YCLOSE"))) {
						priceInput.setText(yClose);
						priceInput.setSelection(yClose.length());
					}
				}
			}
		}
	};

	@Override
	protected void initCustomizedView() {
		super.initCustomizedView();
		if (goPrice != null) {
			goPrice.setOrderPriceListener(bestFivePriceClickListener);
			goPrice.clearUpData();
		}
	}

	//最佳五檔參考報價(setBest5View)
	@Override
	public void setBest5View() {
		super.setBest5View();

		bestFiveOrderView.setOnBuySellClick(new BestFiveOrderView.OnBuySellClick() {
			@Override
			public void clickBuy(STKItem item, int bid1, String strBid1) {
				if ((strBid1 != null) && (!strBid1.equals("")) && (!strBid1.equals("--"))) {
					if (orderBoxEnabled && orderBox.isEnable(2))
					{
						if (orderBox.getTouchBS() == 2)
						{
							((RadioButton)orderView.findViewById(R.id.g_rb_buy)).setChecked(true);
							orderView.setBackgroundColor(activity.getResources().getColor(buyBackgroundColor));
						}
						else if (orderBox.getTouchBS() == 3)
						{
							((RadioButton)orderView.findViewById(R.id.g_rb_sell)).setChecked(true);
							orderView.setBackgroundColor(activity.getResources().getColor(sellBackgroundColor));
						}
					}
					if (!market.isChecked()) {
						priceInput.setText(strBid1);
						priceInput.setSelection(priceInput.getText().length());
					}
				}
			}
			@Override
			public void clickSell(STKItem item, int ask1, String strAsk1) {
				if ((strAsk1 != null) && (!strAsk1.equals("")) && (!strAsk1.equals("--"))) {
					if (orderBoxEnabled && orderBox.isEnable(2))
					{
						if (orderBox.getTouchBS() == 2)
						{
							((RadioButton)orderView.findViewById(R.id.g_rb_sell)).setChecked(true);
							orderView.setBackgroundColor(activity.getResources().getColor(sellBackgroundColor));
						}
						else if (orderBox.getTouchBS() == 3)
						{
							((RadioButton)orderView.findViewById(R.id.g_rb_buy)).setChecked(true);
							orderView.setBackgroundColor(activity.getResources().getColor(buyBackgroundColor));
						}
					}
					if (!market.isChecked()) {
						priceInput.setText(strAsk1);
						priceInput.setSelection(priceInput.getText().length());
					}
				}
			}
		});
	}

	/**
	 * Copies a tapped price into the price field unless market mode is on; in market mode the
	 * field keeps "市價".
	 */
	protected View.OnClickListener bestFivePriceClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			if (!market.isChecked()) {
				String price = ((TextView) view).getText().toString();
				priceInput.setText(price);
				priceInput.setSelection(priceInput.getText().length());
			}
		}
	};

	@Override
	protected void fillPriceField(int from) {
		if (from > 7 && !TextUtils.isEmpty(accountTypes[7])) {
			String vol = accountTypes[2];
			if(accountTypes[7].equals("0")&&!TextUtils.isEmpty(vol)&&vol.contains(".")) {
				double dvol = Double.parseDouble(vol);
				BigDecimal bigDecimal = new BigDecimal(dvol);
				bigDecimal = bigDecimal.setScale(0, BigDecimal.ROUND_DOWN);
				if (bigDecimal.intValue() <= 0) {
					accountTypes[2] = "1";
				} else {
					accountTypes[2] = bigDecimal.toString();
				}
			}
		}
		if (from > 2 && !TextUtils.isEmpty(accountTypes[2])) {
			editVol.setText(removeZero(accountTypes[2]));
			editVol.setSelection(removeZero(accountTypes[2]).length());
		}
	}

	@Override
	protected void onGoItemReady(boolean update) {
		super.onGoItemReady(update);
		if (goItem != null) {
			TRADEUNIT = goItem.TRADEUNIT;
		}
		if (getmarket().equals("US")) {
			// A preset of "1" selects odd-lot with limit pricing. An odd-lot selection that is
			// already active is kept, with Buy disabled. Anything else falls back to board.
			if (accountTypes != null && accountTypes.length > 7 && !TextUtils.isEmpty(accountTypes[7]) && accountTypes[7].equals("1")) {
				fixed.setChecked(true);
				limit.setChecked(true);
			} else if (fixed.isChecked()) {
				fixed.setChecked(true);
				((RadioButton) orderView.findViewById(R.id.g_rb_buy)).setEnabled(false);
			} else {
				board.setChecked(true);
			}
			// Board always implies limit pricing; checking limit also switches the price field
			// through limitMarketListener.
			if (board.isChecked()) {
				limit.setChecked(true);
			}
		}
	}

	@Override
	protected boolean checkInput() {
		// buildTradeInfo reads the market-order tag through memoEditText, so this alias must be
		// set here before that method runs.
		memoEditText = priceInput;
		pendingPrice = memoEditText.getText().toString().trim();
		boolean passed = false;

		if (goItem == null) {
			showErrorMessage(ACCInfo.getMessage("GO_NO_GITEM"));
			return false;
		}

		if (!(stockCodeEdit.getTag() != null)) {
			showErrorMessage(ACCInfo.getMessage("GO_GITEM_W"));
			return false;
		}

		String valueStockID = stockCodeEdit.getTag().toString();
		if (!(valueStockID != null && !valueStockID.equals(""))) {
			showErrorMessage(ACCInfo.getMessage("GO_GITEM_W"));
			return false;
		}

		// Without the "M" tag, an empty or all-zero price such as "0.00" is rejected first, then
		// any text that is not a plain unsigned decimal, such as "-1" or "1e3".
		if ((memoEditText.getTag() == null || !memoEditText.getTag().equals("M"))
				&& (pendingPrice.equals("") || pendingPrice.matches("^[0]+(\\.[0]+)?$"))) {
			showErrorMessage(ACCInfo.getMessage("O_P_EMPTY"));
			return false;
		} else if (pendingPrice.matches("^\\d+(\\.\\d+)?$") == false
				&& (memoEditText.getTag() == null || !memoEditText.getTag().equals("M"))) {
			showErrorMessage(ACCInfo.getMessage("FO_P_EMPTY"));
			return false;
		}

		//檢查報價區間
		if (priceValidateAndToastMessage(pendingPrice) == false) {
			return false;
		}

		//委託數量
		String vol = null;
		int vol1 = 0;
		vol = editVol.getText().toString().trim();
		// An integer below 1 is rejected. Decimal text falls into the catch: all-zero values such
		// as "0.0" and non-numeric text are rejected, while a value like "0.5" passes with vol1
		// still 0.
		if (!TextUtils.isEmpty(vol)) {
			try {
				vol1 = Integer.parseInt(vol);
				if (vol1 < 1) {
					showErrorMessage(ACCInfo.getMessage("O_Q_EMPTY"));
					return false;
				}
			} catch (NumberFormatException e) {
				if (vol.equals("") || vol.matches("^[0]+(\\.[0]+)?$")) {
					showErrorMessage(ACCInfo.getMessageWithDefaultString("O_Q_FAIL", "請輸入委託數量! 不可為零或是非數字輸入!"));
					return false;
				} else if (vol.matches("^\\d+(\\.\\d+)?$") == false) {
					showErrorMessage(ACCInfo.getMessageWithDefaultString("O_Q_FAIL", "請輸入委託數量! 不可為零或是非數字輸入!"));
					return false;
				}
			}
		} else {
			showErrorMessage(ACCInfo.getMessage("O_Q_EMPTY"));
			return false;
		}

		//檢查是否不限定單位交易量
		boolean isIgnoeCheckVolume = false;
		try{
			// Any exception from the ignore-volume check counts as false, so the lot-size rule
			// below still applies.
			isIgnoeCheckVolume = TradeImpl.order.isIgnoreCheckVolume(
					tpParameters.getMARK() [getMarketSelectedPosition()],
					((RadioButton) orderView.findViewById(R.id.g_rb_buy)).isChecked(),
					((RadioButton) orderView.findViewById(R.id.g_rb_sell)).isChecked(),
					stockItem
			);
		}catch (Exception e){
			isIgnoeCheckVolume = false;
		}
		//檢查委託張數
		if (!isIgnoeCheckVolume && (!TextUtils.isEmpty(goItem.TRADEUNIT) && !goItem.TRADEUNIT.equals("0") && goItem.TRADEUNIT.matches("^\\d+(\\.[0]+)?$") &&
				new BigDecimal(goItem.TRADEUNIT).intValue() > 0 && vol1 % new BigDecimal(goItem.TRADEUNIT).intValue() > 0)) {
			showErrorMessage("委託數量需為" + goItem.TRADEUNIT + "的倍數");
			return false;
		}

		// With the customised currency display, the currency label must be non-empty. In select
		// mode 0, one currency radio must be checked.
		if ((tpParameters.getTCURR_SHOW() != null && goSetup.getCustomizeThreeShowMode() == 1) && chargeCurrencyView0.getText().toString().equals("")) {
			showErrorMessage(ACCInfo.getMessage("O_CURR_EMPTY"));
			return false;
		} else if (goSetup.getCurrencySelectMode() == 0) {
			//帳務需要(須預先選擇幣別)
			if (((RadioGroup) orderView.findViewById(R.id.go_SRG_currency)).getCheckedRadioButtonId() == -1) {
				showErrorMessage(ACCInfo.getMessage("GO_NO_CURR"));
				return false;
			}
		}

		//未選中買賣別
		if ((!((RadioButton) orderView.findViewById(R.id.g_rb_buy)).isChecked())&&
				(!((RadioButton) orderView.findViewById(R.id.g_rb_sell)).isChecked()))
		{
			showErrorMessage(ACCInfo.getMessage("請選擇買賣別!!"));
			return false;
		}

		//aon需做最小交易數量限制
		if (goSetup.getCustomizeFourShowMode() == 1) {
			if (aonSelected) {
				if (TradeLib.TLHelper.getFinanceItem("AON_LIMIT") != null) {
					String tempAONNum = ((String[]) TradeLib.TLHelper.getFinanceItem("AON_LIMIT"))[0];
					int aon_limit = 0;
					try {
						aon_limit = Integer.parseInt(tempAONNum);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (aon_limit > 0) {
						if (Double.parseDouble(vol) < aon_limit) {
							showErrorMessage(ACCInfo.getMessage("GO_ORDER_AMOUNT_UNDER_AON_LIMIT", tempAONNum));
							return false;
						}
					}
				}
			}
		}

		//是否已申請交易憑證。
		passed = true;
		// If a certificate is required but not found, REDIRECT_CAAPPLY "Y" starts the online
		// application and returns false. Otherwise the download dialog is shown and passed stays
		// false.
		if (userInfo.getSelectGCUserDetailInfo().isNeedCA()) {
			passed = CertificateUtility.checkCertSerialExit(activity, accInfo.getTPProdID(), userInfo.getID());
			if (passed == false) {
				String registCAStatusCnse = null;
				String getFinanceItem = "REDIRECT_CAAPPLY";
				
				if (TradeLib.TLHelper.containsFinanceItemKey(getFinanceItem))
				{
					registCAStatusCnse = ((String[])TradeLib.TLHelper.getFinanceItem(getFinanceItem))[0];
				}
				if (((registCAStatusCnse != null) && registCAStatusCnse.equals("Y")))//Y为直接跳转至线上申请交易凭证
				{					
					TPLoginInfo tpLogininfo = new TPLoginInfo() ;
					tpLogininfo.SN = "G:" + accInfo.getTPProdID() + CommonInfo.getSimpleSN();
					tpLogininfo.TimeMargin = CommonUtility.getMargin();
					tpLogininfo.PhoneModel = PhoneInfo.model;
					tpLogininfo.PhoneIMEI = PhoneInfo.imei;
					new TPLoginCallback(TradeLib.TLHelper, tpLogininfo,
							TradeLib.fingerTouchHelper).checkCAStatus();
					return false;
				}
				
				showDownloadCADialog();
			}
		}


		return passed;
	}
	
	/**
	 * 清除側鈕、下單單、交易條件下拉選單的資料及輸入值
	 */
	@Override
	protected void clearViewData() {
		super.clearViewData();
		
		if (getmarket().equals("US") == true) {
			setOrderPriceType(NO_PRICE_TYPE);
			setDefaultRG("DF");
			RG_type.setOnCheckedChangeListener(null);
			RG_type.clearCheck();
			RG_type.setOnCheckedChangeListener(limitMarketListener);
			RG_fixed.setOnCheckedChangeListener(null);
			RG_fixed.clearCheck();
			RG_fixed.setOnCheckedChangeListener(boardFixedListener);
			
			priceInput.setTag(null);   //已設為非市價狀態
		}
		RadioButton buyRB = ((RadioButton)orderView.findViewById(R.id.g_rb_buy));
		buyRB.setEnabled(true);

		prePriceLayout.setVisibility(View.GONE);
		originalPrice.setText("-");
		twPrice.setText("-");
	}

	@Override
	protected String getConfirmText() {
		if (tradeInfo != null) {
			if (((RadioButton) orderView.findViewById(R.id.RB_CURRENCY_NT)).isChecked()) {
				tradeInfo.setText_TCURR(((RadioButton) orderView.findViewById(R.id.RB_CURRENCY_NT)).getText().toString());
			} else if (((RadioButton) orderView.findViewById(R.id.RB_CURRENCY_MUT)).isChecked()) {
				tradeInfo.setText_TCURR(((RadioButton) orderView.findViewById(R.id.RB_CURRENCY_MUT)).getText().toString());
			}
			String text = super.getConfirmText() + "\n交割幣別：" + tradeInfo.getText_TCURR();

			if (getmarket().equals("US")) {
				int index = text.indexOf("買賣：");
				// Example: "A\n買賣：買進" becomes "A\n交易：<type>\n買賣：買進".
				text = text.substring(0, index).trim() + "\n" + "交易：" + tradeInfo.getText_Type() + "\n" + text.substring(index).trim();
			}

			return text;
		} else {
			return null;
		}
	}

	@Override
	protected void setPriceText(boolean disable, CharSequence text) {
		super.setPriceText(disable, text);
		originalPrice.setText(getCostPrice(ORIGINAL_PRICE));
		twPrice.setText(getCostPrice(TW_PRICE));
	}

	/**
	 * 要根據不同市場別 改變UI
	 */
	@Override
	protected void setMarketView() {
		super.setMarketView();
		setFixedView();
		getCURREBtnEnabled();
	}

	@Override
	protected void setData() {
		// Skips loading until the flag says the data is ready.
		if (isDataReady) {
			doData();
		}
	}

	@Override
	protected void setInputEditorPrice() {
		if (accountTypes != null && accountTypes.length > 7 && !TextUtils.isEmpty(accountTypes[7])
				&& (accountTypes[7].equals("1") || accountTypes[7].equals("0"))) {
			try {
				if (goItem.PRICE != null && goItem.PRICE.length() > 0 && !goItem.PRICE.equals("0")) {
					priceInput.setText(tradeUtility.formatPriceRoundFloor(4, goItem.PRICE));
				} else if (goItem.YCLOSE.matches("^[-]?\\d+(\\.\\d+)?$")) {
					priceInput.setText(tradeUtility.formatPriceRoundFloor(4, goItem.YCLOSE));
				} else {
					priceInput.setText(goItem.YCLOSE);
					goItem.YCLOSE = "0";
				}
				priceInput.setSelection(priceInput.getText().length());
			} catch (Exception e) {
				priceInput.setText("");
				priceInput.setSelection(0);
			}
		} else {
			super.setInputEditorPrice();
		}
	}

	@Override
	public void RunSignData() {
		if (customizationRawDataAndSignCA())
			return;

		String rawData = null;
		String tmp[] = null;
		if (userInfo.getSelectGCUserDetailInfo().isNeedCA() || accInfo.isSIGNFLAG()) {
			if (tpParameters.getRAWGO() != null) {
				rawData = buildRawData(2, tpParameters.getRAWGO());

				tradeInfo.setCertID(CertificateUtility.getCertSerial(activity,
						accInfo.getTPProdID(), userInfo.getID()));
				tradeInfo.setCACN(CertificateUtility.getCN(activity,
						accInfo.getTPProdID(), userInfo.getID()));
				tradeInfo.setOU(FS_DB_Utility.getFSOU(activity,
						accInfo.getTPProdID(), userGroup.getMapUserInfo()
								.getID()));
				// A non-zero CAZERO appends a NUL character to the raw data before the certificate
				// fields are merged in and it is signed.
				if (tpParameters.getCAZERO() != 0)
					rawData += '\0';

				rawData = TradeHelper.setupRawDataFromString(tradeInfo,
						rawData);
				FS_DB_Utility.setOldGCCAbyID(activity,
						accInfo.getTPProdID(), userInfo.getID());
				try {
					tradeInfo.setSignCA(CertificateUtility.signIn(activity,
							accInfo.getTPProdID(), userInfo.getID(), rawData,
							TPParameters.getInstance().getP7() == 1));
				} catch (Exception e) {
					// A signing failure is recorded in signSuccess instead of being thrown to the
					// caller.
					signSuccess = false;
				}
			} else {

				RawDataObj tmpObj = new RawDataObj();

				tmpObj.setAccount_type(userInfo.getSelectGCUserDetailInfo()
						.getTYPE());
				tmpObj.setAccount_BID(userInfo.getSelectGCUserDetailInfo()
						.getBID());
				tmpObj.setAccount_AC(userInfo.getSelectGCUserDetailInfo()
						.getAC());
				tmpObj.setAccount_ID(userInfo.getID());
				tmpObj.setMarket(tradeInfo.getMARK());
				tmpObj.setStock_action(1);
				tmpObj.setStock_id(tradeInfo.getStockID());
				tmpObj.setStock_bs(tradeInfo.getBS().equals("B") ? 65 : 66);
				tmpObj.setAccount_ip(userInfo.getIP());
				tmpObj.setFo_Vol(tradeInfo.getVol());
				tmpObj.setFo_Price(tradeInfo.getPrice());
				tmpObj.setFo_BS1(tradeInfo.getBS());
				tmpObj.setFo_Kind(tradeInfo.getTradeType());
				// Uses the same pattern letters as SimpleDateFormat, where "HH" is the 24-hour
				// clock.
				tmpObj.setTrade_date(PhoneUtility.getSystemDate("yyyyMMddHHmmss"));
				tmpObj.setSbCurrency(checkSbCurrency());

				// getRawData reads its input from this static field, so it has to be assigned
				// immediately before the call.
				RawDataExceptions.raw_data = tmpObj;
				tmp = RawDataExceptions.getRawData(getContext(),
						accInfo.getTPProdID(), "14", CommonUtility.getMargin());
				Base64 converter = new Base64();

				tradeInfo.setCertID(CertificateUtility.getCertSerial(activity,
						accInfo.getTPProdID(), userInfo.getID()));
				tradeInfo.setCACN(CertificateUtility.getCN(activity,
						accInfo.getTPProdID(), userInfo.getID()));
				tradeInfo.setOU(FS_DB_Utility.getFSOU(activity,
						accInfo.getTPProdID(), userGroup.getMapUserInfo()
								.getID()));
				// The first element is replaced with the data merged with the certificate fields,
				// and that merged data is what gets signed.
				tmp[0] = TradeHelper.setupRawData(tradeInfo, tmp);
				signCA(tmp[0]);
			}
		} else if (tpParameters.getRAWGO() != null) {
			// Without a certificate requirement, only the signed raw-data wrapper is attached to
			// tradeInfo.
			rawData = buildRawData(2, tpParameters.getRAWGO());

			tradeInfo.setRawData(tradeUtility.getRawData_SIGN(tpParameters.getSIGN(), rawData));
		}
	}

	@Override
	protected void selectAccount(int idx) {
		// After the base switches account, the currency radios are set again for that account's
		// CURR.
		super.selectAccount(idx);
		getCURREBtnEnabled();
	}

	/**
	 * 委託手續需做最小交易數量限制
	 */
	@Override
	protected void setupMinTradeUnit(GOItem goItem) {
		// For US, the lot size is shown. A preset quantity from accountTypes[2] is used if
		// present, and the order box is adjusted for it only while hasInitArgs is true. Otherwise
		// the quantity starts at one unit.
		if (getmarket().equals("US")) {
			TextView TV_UNIT_INTERVAL = (TextView)orderView.findViewById(R.id.TV_UNIT_INTERVAL);
			TV_UNIT_INTERVAL.setText(goItem.TRADEUNIT);

			if (this.accountTypes != null && !TextUtils.isEmpty(accountTypes[2])) {
				String val = accountTypes[2];
				editVol.setText(removeZero(val));
				editVol.setSelection(removeZero(val).length());
				
				if (hasInitArgs) {
					adjustUnitForOrderBox(val);
					
					hasInitArgs = false;
				}
			} else {
				editVol.setText(goItem.TRADEUNIT);
				editVol.setSelection(goItem.TRADEUNIT.length());
				
				adjustUnitForOrderBox(goItem.TRADEUNIT);
			}
		} else {
			super.setupMinTradeUnit(goItem);
		}
	}
	
	/**
	 * 價格欄帶入預設價格
	 */
	@Override
	protected void setDefaultPrice(STKItem stockItem) {
		// A preset "1" or "0" in accountTypes[7] is cleared here, so only the first call takes
		// this branch. With the order box, its suggested price is used, falling back to
		// goItem.YCLOSE. Otherwise the deal price, then the quote's previous close, then
		// goItem.YCLOSE is used.
		if (accountTypes!=null && accountTypes.length > 7 && TextUtils.isEmpty(accountTypes[7]) == false && (accountTypes[7].equals("1") || accountTypes[7].equals("0"))) {
			accountTypes[7] = "";
			if (orderBoxEnabled && orderBox.isEnableOrderBox()){
				String orderBoxPrice = tradeUtility.SetupDefaulePrice(stockItem.deal
						, stockItem.buy
						, stockItem.sell
						, stockItem.yClose
						, orderBox);
				if (orderBoxPrice != null) {
					priceInput.setText(orderBoxPrice);
					priceInput.setSelection(orderBoxPrice.length());
				} else {
					priceInput.setText(goItem.YCLOSE);
					priceInput.setSelection(goItem.YCLOSE.length());
				}

				// With the order-box path, the input state is reset and the tick size is set up
				// for the new price.
				onInputReset();
				setupMinTick(goItem);
			} else {
				if (stockItem.deal != null && !stockItem.deal.equals("") && !stockItem.deal.equals("0")) {
					priceInput.setText(stockItem.deal);
					priceInput.setSelection(stockItem.deal.length());
				} else if (stockItem.yClose != null && !stockItem.yClose.equals("") && !stockItem.yClose.equals("0")) {
					priceInput.setText(stockItem.yClose);
					priceInput.setSelection(stockItem.yClose.length());
				} else {
					priceInput.setText(goItem.YCLOSE);
					priceInput.setSelection(goItem.YCLOSE.length());
				}
			}
		} else {
			super.setDefaultPrice(stockItem);
		}
	}

	@Override
	public void buttonEventPriceAdd() {
		super.buttonEventPriceAdd();
		// Refreshes the estimates after the base changes the price.
		originalPrice.setText(getCostPrice(ORIGINAL_PRICE));
		twPrice.setText(getCostPrice(TW_PRICE));
	}

	@Override
	public void buttonEventPriceDec() {
		super.buttonEventPriceDec();
		// Same refresh after a price step down.
		originalPrice.setText(getCostPrice(ORIGINAL_PRICE));
		twPrice.setText(getCostPrice(TW_PRICE));
	}

	/**
	 * control image button to plus vol
	 */
	@Override
	public void buttonEventVolAdd() {
		if (fixed != null && fixed.isChecked()) {
			double volume = 0;
			stockCodeEdit.clearFocus();
			if (editVol.getText() != null) {
				String priceStr = editVol.getText().toString().trim();
				if (goItem != null ) {
					if (priceStr.equals("")) {
						editVol.setText(goItem.TRADEUNIT);
						editVol.setSelection(goItem.TRADEUNIT.length());
					} else {
						try {
							volume = Double.parseDouble(priceStr);
						} catch (NumberFormatException e) {
							// 非數字輸入時以0計算
						}
						if (volume < Double.parseDouble(goItem.TRADEUNIT)) {
							editVol.setText(goItem.TRADEUNIT);
							editVol.setSelection(goItem.TRADEUNIT.length());
						} else if (! TextUtils.isEmpty(goItem.TRADEUNIT)) {
							String divResult[] = MathUtility.divRemainder(priceStr, goItem.TRADEUNIT);
							String remainder = divResult[1];
							//判斷輸入數量是否整倍
							if (remainder.equals("0")) {
								// Example with unit 0.5: 1.0 gains one unit to become 1.5, and
								// removeZero turns the text "1.5" into the displayed value.
								volume += Double.parseDouble(goItem.TRADEUNIT);
								editVol.setText(removeZero(String.valueOf(volume)));
								editVol.setSelection(removeZero(String.valueOf(volume)).length());
							} else {
								// Example: if divRemainder gives quotient 2 for 1.2 ÷ 0.5, then (2
								// + 1) × 0.5 = 1.5.
								String result = MathUtility.add(divResult[0], "1");
								result = MathUtility.mul(result, goItem.TRADEUNIT);
								editVol.setText(removeZero(result));
								editVol.setSelection(removeZero(result).length());
							}
						}
					}
				} else { //零股限制
					if (priceStr.equals("")) {
						editVol.setText(FixedVol);
						editVol.setSelection(FixedVol.length());
					} else {
						try {
							volume = Double.parseDouble(priceStr);
						} catch (NumberFormatException e) {
							// 非數字輸入時以0計算
						}
						if (volume < Double.parseDouble(FixedVol)) {
							editVol.setText(FixedVol);
							editVol.setSelection(FixedVol.length());
						} else {
							String[] divResult = MathUtility.divRemainder(priceStr, FixedVol);
							String remainder = divResult[1];

							if (remainder.equals("0")) {
								volume += Double.parseDouble(FixedVol);
								editVol.setText(removeZero(String.valueOf(volume)));
								editVol.setSelection(removeZero(String.valueOf(volume)).length());
							} else {
								String price = MathUtility.add(divResult[0], "1");
								price = MathUtility.mul(price, FixedVol);
								editVol.setText(removeZero(price));
								editVol.setSelection(removeZero(price).length());
							}
						}
					}
				}
			}
		} else {
			super.buttonEventVolAdd();
		}

		// The estimates are refreshed on both the odd-lot path and the base path.
		originalPrice.setText(getCostPrice(ORIGINAL_PRICE));
		twPrice.setText(getCostPrice(TW_PRICE));

	}
	
	/**
	 * control image button to minus vol
	 */
	@Override
	public void buttonEventVolDec() {
		// For odd lots, a volume at or below one unit stays at one unit, so it never drops below
		// it. An exact multiple loses one unit. Otherwise the result is quotient × unit;
		// with unit 0.5, 1.2 gives 1.
		if (fixed != null && fixed.isChecked()) {
			double volume = 0;
			stockCodeEdit.clearFocus();

			if (editVol.getText() != null) {
				String priceStr = editVol.getText().toString().trim();
				if (goItem != null) {
					if (priceStr.equals("")) {
						editVol.setText(goItem.TRADEUNIT);
						editVol.setSelection(goItem.TRADEUNIT.length());
					} else {
						try {
							volume = Double.parseDouble(priceStr);
						} catch (NumberFormatException e) {
							// 非數字輸入時以0計算
						}
						// Non-numeric text has been counted as 0 here, so it also resets to one
						// unit.
						if (volume <= Double.parseDouble(goItem.TRADEUNIT)) {
							editVol.setText(goItem.TRADEUNIT);
							editVol.setSelection(goItem.TRADEUNIT.length());
						} else if (! TextUtils.isEmpty(goItem.TRADEUNIT)) {
							String divResult[] = MathUtility.divRemainder(priceStr, goItem.TRADEUNIT);
							String remainder = divResult[1];//餘數

							if (remainder.equals("0")) {
								volume -= Double.parseDouble(goItem.TRADEUNIT);
								editVol.setText(removeZero(String.valueOf(volume)));
								editVol.setSelection(removeZero(String.valueOf(volume)).length());
							} else {
								// The quotient times the unit rounds down to the multiple below
								// the current value.
								String price = divResult[0];
								price = MathUtility.mul(price,goItem.TRADEUNIT);
								editVol.setText(removeZero(price));
								editVol.setSelection(removeZero(price).length());
							}
						}
					}
				} else {  //零股
					if (priceStr.equals("")) {
						editVol.setText(FixedVol);
						editVol.setSelection(FixedVol.length());
					} else {
						try {
							volume = Double.parseDouble(priceStr);
						} catch (NumberFormatException e) {
							// 非數字輸入時以0計算
						}

						if (volume <= Double.parseDouble(FixedVol)) {
							editVol.setText(FixedVol);
							editVol.setSelection(FixedVol.length());
						} else {
							String[] divResult = MathUtility.divRemainder(priceStr, FixedVol);
							String remainder = divResult[1];
							if (remainder.equals("0")) {
								volume -= Double.parseDouble(FixedVol);
								editVol.setText(removeZero(String.valueOf(volume)));
								editVol.setSelection(removeZero(String.valueOf(volume)).length());
							} else {
								String price = divResult[0];
								price = MathUtility.mul(price, FixedVol);
								editVol.setText(removeZero(price));
								editVol.setSelection(removeZero(price).length());
							}
						}
					}
				}
			}
		} else {
			super.buttonEventVolDec();
		}

		// Same estimate refresh as in buttonEventVolAdd.
		originalPrice.setText(getCostPrice(ORIGINAL_PRICE));
		twPrice.setText(getCostPrice(TW_PRICE));
	}

	@SuppressLint("SetTextI18n")
	@Override
	public void callback(TelegramData data) {
		// After the base handles the reply, a W6600 reply that passes its check code starts a
		// W7806 request for goItem's currency.
		super.callback(data);
		String funcType = TPParse.parseTelegram(activity, data).funcID;
		if (funcType.equals("W6600")){
			if (TPParse.parseTelegram(activity, data).isCheckCodeSuccess()) {
				if (goItem != null){
					String currid= goItem.CURR;
					sendW7806(currid);
				}
			}
		}
	}

	/**
	 * Sends W7806 with the login serial and timing margin. The reply arrives in a callback, so
	 * view updates are posted to the UI thread. The progress dialog is dismissed on success,
	 * failure and timeout.
	 */
	private void sendW7806(String currid) {

		final ACCInfo accInfo =ACCInfo.getInstance();
		UserInfo userInfo = UserGroup.getInstance().getMapUserInfo();
		TPLoginInfo tPLoginInfo = MyDrateto.tpLogininfo;

		String telegram = TPTelegram.W7806(userInfo, tPLoginInfo.SN, tPLoginInfo.PhoneIMEI, tPLoginInfo.TimeMargin, currid);
		PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.getTPProdID(), telegram, new ICallback() {
			@Override
			public void callback(final TelegramData data) {
				bottomMenuFunction.dismissProgressDialog();
				MLSGoTradeV2.this.activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// UI 畫面資料更新
						if (data.isSuccess()) {

							// Stays null for an empty or partial quantity, and then every estimate
							// below is skipped.
							Double dVol = null;
							try {
								dVol = Double.parseDouble(editVol.getText().toString());
							} catch (NumberFormatException e) {
								// 數量未輸入或不完整時不計算試算金額
							}
							TPParse parse = new TPParse();
							TPTelegramData tPTelegramData  = TPParse.parseTelegram(getContext(), data);

							W7806.Item item = tPTelegramData.w7806Item;

							// The rate is stored before the check-code comparison, so getCostPrice
							// can use it even when the code mismatches.
							strExchangeRate = item.exchangeRate;
							if (TextUtils.isEmpty(strExchangeRate) == false) {
								prePriceLayout.setVisibility(View.VISIBLE);

								//檢查碼不符，重置狀態
								if (!TextUtils.isEmpty(tPTelegramData.checkCode) && !TextUtils.isEmpty(accInfo.ServerCHKCODE) && !tPTelegramData.checkCode.equals(accInfo.ServerCHKCODE)) {
									accInfo.ServerCHKCODE = "";
									TPUtil.ShowCheckCodeErrorDialog(getContext());
									return;
								}

								// The estimate uses the deal price if present, otherwise a numeric
								// previous close. The block below overwrites it when the price
								// field holds a number. These totals apply no FEE: deal 12.3456
								// rounds to 12.346, times quantity 10 gives 123.46, and rate 31
								// gives 3827.26, shown as 3828.
								if (tPTelegramData.w7806Item != null && stockItem!= null && ! TextUtils.isEmpty(stockItem.deal) && !stockItem.deal.equals("0") && dVol != null  && dVol != 0) {
									W7806.Item item1 = tPTelegramData.w7806Item;
									strExchangeRate = item1.exchangeRate;
									if (TextUtils.isEmpty(strExchangeRate) == false) {
										prePriceLayout.setVisibility(View.VISIBLE);
										double dPrice_Orig = Double.parseDouble(new DecimalFormat("#.###").format(Double.parseDouble(stockItem.deal))) * dVol;
										double dPrice_TW = Double.parseDouble(String.valueOf(dPrice_Orig)) * Double.parseDouble(strExchangeRate);
										originalPrice.setText(NumberUtil.format(String.valueOf(dPrice_Orig), 3) + "元");
										twPrice.setText(NumberUtil.format(String.valueOf((int) Math.ceil(dPrice_TW))) + "元");
									}

								} else if (tPTelegramData.w7806Item != null && ! TextUtils.isEmpty(goItem.YCLOSE) && !goItem.YCLOSE.equals("0") && goItem.YCLOSE.matches("^[-]?\\d+(\\.\\d+)?$") && dVol != null && dVol != 0) {
									W7806.Item item1 = tPTelegramData.w7806Item;
									strExchangeRate = item1.exchangeRate;
									if (TextUtils.isEmpty(strExchangeRate) == false) {
										prePriceLayout.setVisibility(View.VISIBLE);
										double dPrice_Orig =  Double.parseDouble(new DecimalFormat("#.###").format(Double.parseDouble(goItem.YCLOSE))) * dVol;
										double dPrice_TW = Double.parseDouble(String.valueOf(dPrice_Orig)) * Double.parseDouble(strExchangeRate);
										originalPrice.setText(NumberUtil.format(String.valueOf(dPrice_Orig), 3) + "元");
										twPrice.setText(NumberUtil.format(String.valueOf((int) Math.ceil(dPrice_TW))) + "元");

									}
								}
								//直接改動委託價格
								if (tPTelegramData.w7806Item != null && ! TextUtils.isEmpty(priceInput.getText().toString()) && !priceInput.getText().toString().equals("0") && priceInput.getText().toString().matches("^[-]?\\d+(\\.\\d+)?$") && dVol != null  && dVol != 0) {
									W7806.Item item1 = tPTelegramData.w7806Item;
									strExchangeRate = item1.exchangeRate;
									if (TextUtils.isEmpty(strExchangeRate) == false) {
										prePriceLayout.setVisibility(View.VISIBLE);
										double dPrice_Orig =  Double.parseDouble(new DecimalFormat("#.###").format(Double.parseDouble(priceInput.getText().toString()))) * dVol;
										double dPrice_TW = Double.parseDouble(String.valueOf(dPrice_Orig)) * Double.parseDouble(strExchangeRate);
										originalPrice.setText(NumberUtil.format(String.valueOf(dPrice_Orig), 3) + "元");
										twPrice.setText(NumberUtil.format(String.valueOf((int) Math.ceil(dPrice_TW))) + "元");

									}
								} else {
									// No usable typed price or quantity, so the estimate is left
									// as it stands and only the dialog is dismissed.
									bottomMenuFunction.dismissProgressDialog();
								}
							}
						} else { //W7806 failed
							bottomMenuFunction.dismissProgressDialog();
						}
					}
				});
			}

			@Override
			public void callbackTimeout() {
					bottomMenuFunction.dismissProgressDialog();
			}
		});
    }
}

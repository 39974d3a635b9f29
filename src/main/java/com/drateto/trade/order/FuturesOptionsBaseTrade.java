/*
 * Shared base for futures and options order screens. It keeps the chosen price type (limit,
 * market, range market) and a bitmask of which types are offered, and shows the matching buttons
 * or menu entries. Price stepping snaps a price onto its tick grid from TickInfoUtil, and tick
 * checks test BigDecimal remainders. A stored product list is parsed into CommonInfo.FOE_Bundle at
 * creation and reloaded after a file request, and isFoeProduct reads it. Trading-period and
 * valid-date labels come either from the market set on a TradeInfo or from accountTitles, and
 * subclasses fill the hooks run when a price-type button is pressed.
 */
package com.drateto.trade.order;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.loginflow.DBUtility;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.StrategyInfo;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TickInfo;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.securities.vote.widget.DialogUtility;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.trade.R;
import com.drateto.trade.classic.DialogHelper;
import com.drateto.trade.widget.BestFive;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.OptionData;
import com.drateto.variable.object.STKItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Hashtable;

public abstract class FuturesOptionsBaseTrade extends BaseTrade{
	/** The trading-time fields of the account query reply: flag, period, date (null until read). */
	protected String[] accountTitles;
	/** Serial of the last quote request sent. */
	protected int telegramHandle;

	
	/**
	 * Built in onCreate from localized labels, so they are null before it runs; priceTypes is the
	 * list getDefaultPriceType reads, and its first entry must exist by then.
	 */
	protected String[] allPriceTypes, limitOnlyPriceTypes, limitAndMarketPriceTypes, priceTypes;
	/**
	 * Index of the selected type, matching priceTypeLimit, priceTypeMarket or priceTypeRange; set
	 * to limit in onCreate and changed by OnGetPriceClickListener.
	 */
	protected int priceType;
	protected final int priceTypeLimit = 0, priceTypeMarket = 1, priceTypeRange = 2;
	protected PageOrderType pageOrderType;
	
	
	// 是否為禁止掛市價的商品 
	/*
	 * 值為 Y 時僅允許限價
	 */
	protected String limitOnlyFlag = "N";
	/**
	 * When true, getStepPrice and getTickPrice look up ticks without the minus sign, and the
	 * offered price types shrink to limit and market.
	 */
	protected boolean allowNegativePrice = false;
	
	/**
	 * If set, updatePriceTypeButtons puts this one listener on all three buttons instead of a
	 * per-type OnGetPriceClickListener.
	 */
	private View.OnClickListener mOnGetPriceClickListener;
	/**
	 * 下單前的提示訊息(TITLE / MESSAGE)
	 */
	protected Hashtable<String,String> alertMessage;
	
	/**
	 * 判斷是否有提供週選權 
	 */
	protected boolean supportWeeklyContract;
	
	/**
	 * 下單檢查是否通過
	 */
	protected boolean validationPassed = true;
	/*
	 * 開關變數，紀錄可以選的項目，權限
	 */
	protected int availablePriceTypes = 1<<priceTypeLimit;
	/**
	 * One bit per price type index, so availablePriceTypes can hold any mix; for example limit
	 * plus market is 1 | 2 = 3.
	 */
	protected final int flagNone = 0;
	protected final int flagLimit = 1<<priceTypeLimit;		//0000 0001
	protected final int flagMarket = 1<<priceTypeMarket;	//0000 0010
	protected final int flagRange = 1<<priceTypeRange;		//0000 0100
	protected final int flagAll = (flagLimit | flagMarket | flagRange);		//0000 0111
	
	/**
	 * Bound to one price type when built; a click copies that type into the outer priceType and
	 * then runs the hooks.
	 */
	protected class OnGetPriceClickListener implements View.OnClickListener {
		
		private int priceType;
		
		public OnGetPriceClickListener(int priceType) {
			this.priceType = priceType;
		}
		
		@Override
		public void onClick(View v) {
			
			// The outer field is written first so onPriceTypeChanged, setOrderCondition and
			// onGetPriceChangeFinish, called in that order, all see the new type.
			FuturesOptionsBaseTrade.this.priceType = priceType;
			onPriceTypeChanged(FuturesOptionsBaseTrade.this.priceType);
			
			setOrderCondition(priceType);

			onGetPriceChangeFinish(priceType);
		}
	}
	
	/**
	 * Empty hooks for subclasses; the base class does nothing on a price reset or type change.
	 */
	protected void onPriceReset() {};
	
	protected void onGetPriceChangeFinish(int priceType) {}
	
	protected void onPriceTypeChanged(int priceType) {}

	/**
	 * 移除以 opt* 開頭的月份
	 */
	protected OptionData removeOptionMonths(OptionData data){
		// Changes the given OptionData in place and returns the same object; months starting with
		// "opt*" are dropped and the order of the rest is kept.
		String[] monthList = data.getMonthList();
		ArrayList<String> list = new ArrayList<>();
		for(String month : monthList){
			if(!month.startsWith("opt*")){
				list.add(month);
			}
		}
		data.setMonthList(list.toArray(new String[0]));
		return data;
	}

	/**
	 * 設定選單的選項
	 */
	protected String[] getPriceTypeOptions(){
		TPParameters tpParameters = TPParameters.getInstance();
		String[] selectOption = null;
				
		//是否允許負價格
		if(allowNegativePrice){			
		/*
		 * TPParameters的NPRICEFLAG為true支援負價格 --> 限價 / 市價 / 範圍市價
		 * TPParameters的NPRICEFLAG為false不支援負價格 --> 限價 / 市價
		 * 除去CommonInfo.FOE_Bundle鎖商品不能掛市價的商品，只剩下 --> 限價 / 市價
		 */
			selectOption = limitAndMarketPriceTypes;
		}else{
			// Reached only when negative prices are off for this screen; the server flag then
			// decides whether range market is offered.
			if(tpParameters.isNPRICEFLAG()){
				//[支援負價格]
				selectOption = allPriceTypes;
			}else{
				//[不允許負價格]
				if(limitOnlyFlag.equals("Y")){
					//[禁市價的商品]
					selectOption = limitOnlyPriceTypes;
				}else{
					//[可委託市價商品]
					selectOption = limitAndMarketPriceTypes;
				}
			}
		}
		// Null only if onCreate has not yet built the arrays.
		return selectOption;
	}
	
	/**
	 * 第一次開啟時選取的項目
	 */
	protected int getDefaultPriceType(){		
		//尋找畫面上第一個顯示的選項
		ACCInfo.getInstance();
		// The first shown entry is matched by its localized text, so these labels must be the same
		// ones used to build the arrays in onCreate.
		String limitMessage = ACCInfo.getMessage("LIMIT_PRICE");//限價
		String marketMessage = ACCInfo.getMessage("MARKET_PRICE");//市價
		String rangeMarketMessage = ACCInfo.getMessage("RANGE_MARKET");//範圍市價
		String firstMessage = priceTypes[0];
		int selectItem = 0;
				
		if(firstMessage.equals(limitMessage)){
			selectItem = priceTypeLimit;
		}else if(firstMessage.equals(marketMessage)){
			selectItem = priceTypeMarket;;
		}else if(firstMessage.equals(rangeMarketMessage)){
			selectItem = priceTypeRange;
		}else{
			// Text matching none of the three labels falls back to index 0, the limit type.
			selectItem = 0;
		}
		
		return selectItem;
	}
	
	/**
	 * 依據tick value更改委託價
	 */
	protected String getTickAdjustedPrice(String code , String priceString , int what ,boolean isFirst){
		
		// Moves a price one tick for the market (up) or range (down) choice; an off-grid price is
		// first snapped toward zero by its remainder. Example with tick 0.05 and price 10.03:
		// market gives 10.00 + 0.05 = 10.05, and range on the first call gives 10.00.
		String changePriceString = priceString;
		
		TickInfoUtil tickInfoUtil = TickInfoUtil.getInstance();
		TickInfo currentTickInfo = tickInfoUtil.getCurrentTick( stockItem.marketType , code , changePriceString );
		BigDecimal mPrice = new BigDecimal( changePriceString );
		BigDecimal fTick = new BigDecimal( currentTickInfo.tick );
		BigDecimal mRemainder = mPrice.remainder( fTick );
		// Matches only strings of zeros such as "0" or "0.0", so it is true exactly when the price
		// is a whole number of ticks.
		String regex = "^[0]+(\\.[0]+)?$";
		boolean matches = mRemainder.stripTrailingZeros().toString().matches(regex);
		
		// On the first call market and range step without the boundary checks used later.
		if(isFirst){
			if(what == priceTypeMarket){			
				if (!matches) {
					mPrice = mPrice.subtract(mRemainder);
	
				}
				mPrice = mPrice.add(fTick);
				changePriceString = mPrice.toPlainString();

			}else if(what == priceTypeRange){
				if (!matches) {
					changePriceString = mPrice.subtract(mRemainder).toPlainString();
				}else{
					changePriceString = mPrice.subtract(fTick).toPlainString();
				}
			}
		} else {
			if (what == priceTypeMarket) {
				// At the upper boundary the market price stays as it is instead of stepping past
				// the limit.
				if (currentTickInfo.isMaxBoundaryValue(changePriceString)) {
					return changePriceString;
				}

				if (!matches) {
					mPrice = mPrice.subtract(mRemainder);

				}
				mPrice = mPrice.add(fTick);
				changePriceString = mPrice.toPlainString();

			}else if(what == priceTypeRange){
				if (currentTickInfo.isMinBoundaryValue(changePriceString)) {
						changePriceString = mPrice.subtract(fTick).toPlainString();
				}else{
					if (!matches) {
						mPrice = mPrice.subtract(mRemainder);
					}else {
						mPrice = mPrice.subtract(fTick);
	
					}
					
					// A range price that would reach zero or below is set to one tick instead, so
					// with tick 0.05 a price of 0.05 steps to 0.05.
					if (mPrice.floatValue() <= 0.0f) {
						changePriceString = fTick.toPlainString();
					}else{
						changePriceString = mPrice.toPlainString();
					}
				}
				
				// The tick is looked up again at the new price, because a step can cross into a
				// tier with a different tick.
				TickInfo newTickInfo = tickInfoUtil.getCurrentTick( stockItem.marketType , code , changePriceString );
				BigDecimal beforeFTick = new BigDecimal(newTickInfo.tick);
				//若因價格跨級距而使原本的tick和newTickInfo不同，原價格要扣除新的tick
				if (	!currentTickInfo.tick.equals(newTickInfo.tick)){
					// When the tiers differ the result is recomputed from the original price minus
					// the new tier's tick; for example, if 50 has tick 0.5 but 49.5 has tick 0.1,
					// the result is 50 − 0.1 = 49.9.
					changePriceString = new BigDecimal(priceString).subtract(beforeFTick).toPlainString();
				}
			}

		}

		return changePriceString;
		
	}
	
	/**
	 * 取得市場委託別目前選擇的文字
	 */
	protected String getPriceTypeText(){
		
		// Any value outside the three constants shows "--".
		if(priceType == priceTypeLimit){
			return ACCInfo.getMessage("LIMIT_PRICE","限價");
		}else if(priceType == priceTypeMarket){
			return ACCInfo.getMessage("MARKET_PRICE","市價");
		}else if(priceType == priceTypeRange){
			return ACCInfo.getMessage("RANGE_MARKET","範圍市價");
		}else{
			return "--";
		}
				
	}
	
	/**
	 * 更新下單檢查的結果
	 */
	protected boolean updateValidation(boolean isValid){
		
		// Only ever lowers validationPassed, so one failed check keeps it false until it is reset
		// elsewhere; the return value is always true.
		if(!isValid){
			validationPassed = false;
		}
		
		return true;
	}
	
	/**
	 * 獲得合法的減少或增加按鈕執行後的價格
	 */
	protected String getStepPrice(STKItem item ,String code , String priceString , int what){

		// Any missing item, market type, code or price returns the price unchanged. what is 1 to
		// raise and 2 to lower, the same values the add and decrease buttons store in
		// priceBoundaryMode.
		if(item != null && !TextUtils.isEmpty(item.marketType) && !TextUtils.isEmpty(code) && !TextUtils.isEmpty(priceString)){				
			if(allowNegativePrice){					
				//允許負價格時依據最小單位做調整
				String tickPrice = getTickPrice(priceString);
				TickInfoUtil tickInfoUtil = TickInfoUtil.getInstance();
				TickInfo currentTickInfo = tickInfoUtil.getCurrentTick( item.marketType , code , tickPrice , (what == 1) );
				String puPrice = "";
				
				BigDecimal mPrice = new BigDecimal( priceString );
				BigDecimal fTick = new BigDecimal( currentTickInfo.tick );
				BigDecimal mRemainder = mPrice.remainder( fTick );
				
				String aRegex = "^[0]+(\\.[0]+)?$";
				// Off-grid prices are first snapped by their remainder; going up then adds one
				// tick, going down returns the snapped value without a further step. Example with
				// tick 0.05 and price 10.03: up gives 10.05, down gives 10.00.
				if (!mRemainder.stripTrailingZeros().toString().matches(aRegex)) {
					if(what == 1){
						mPrice = mPrice.subtract(mRemainder);
						puPrice = mPrice.stripTrailingZeros().toPlainString();
						mPrice = new BigDecimal( puPrice );
					}else{
						return mPrice.subtract(mRemainder).stripTrailingZeros().toPlainString();
					}
					
				}
				
				if(what == 1){
					mPrice = mPrice.add(fTick);
					return mPrice.stripTrailingZeros().toPlainString();
				}else{
					return mPrice.subtract(fTick).stripTrailingZeros().toPlainString();
				}
				
			}else{
				//依據商品的委託條件限制做調整
				TickInfoUtil tickInfoUtil = TickInfoUtil.getInstance();
				TickInfo currentTickInfo = tickInfoUtil.getCurrentTick( item.marketType , code , priceString );
				
				// Items with a price limit step through getNextTickPrice instead of the arithmetic
				// below.
				if(hasPriceLimit(item)){
	                return getNextTickPrice(priceString, what, code);
				}else{
					BigDecimal mPrice = new BigDecimal( priceString );
					BigDecimal fTick = new BigDecimal( currentTickInfo.tick );
					BigDecimal mRemainder = mPrice.remainder( fTick );
					
					String regex = "^[0]+(\\.[0]+)?$";
					boolean matches = mRemainder.stripTrailingZeros().toString().matches(regex);
					
					// Going up from 10.03 with tick 0.05 gives 10.05, and an on-grid 10.05 gives
					// 10.10.
					if(what == 1){
						
						//增加價位
						//判斷若在最大值，則回傳
						if (currentTickInfo.isMaxBoundaryValue(priceString)) {
							return priceString;
						}
						
						if (!matches) {
							mPrice = mPrice.subtract(mRemainder);
						}							

						mPrice = mPrice.add(fTick);
						// Unlike the decrease path, the result is not stripped of trailing zeros.
						return mPrice.toPlainString();
					}else if(what == 2 && !currentTickInfo.isMinBoundaryValue(priceString)){
						//減少價位
						if (!matches) {
							return mPrice.subtract(mRemainder).stripTrailingZeros().toPlainString();
						}
						
						return mPrice.subtract(fTick).stripTrailingZeros().toPlainString();
					}
				}
				
			}
			
		}
		
		// Also reached for a decrease at the lower boundary or for any what other than 1 or 2,
		// leaving the price unchanged.
		return priceString;
		
	}
	
	/**
	 * 設定價別按鈕
	 * disableMarketPrice 為 true 或無商品時停用按鈕
	 */	
	protected void updatePriceTypeButtons( final boolean disableMarketPrice){
		// Only trade mode 4 uses these buttons; other modes leave them as they are.
		if(CommonInfo.tradeMode != 4){
			return;
		}
		
		// Views are changed on the UI thread because this may be called from a network callback.
		activity.runOnUiThread(new Runnable() {		
			@Override
			public void run() {
				Button btnLimit = (Button) orderView.findViewById(R.id.btn_price_limit);
				Button btnMarket = (Button) orderView.findViewById(R.id.btn_price_market);
				Button btnMarketRange = (Button) orderView.findViewById(R.id.btn_price_market_range);
				View btnRightDummy = orderView.findViewById(R.id.btn_Right_dummy_view);
				
				// Starts from all types and then narrows, so every call rebuilds the mask rather
				// than adding to the previous one.
				availablePriceTypes = flagAll;
				
				btnLimit.setText(ACCInfo.getMessage("LIMIT_PRICE","限價"));
				btnLimit.setVisibility(View.VISIBLE);
				btnMarket.setText(ACCInfo.getMessage("MARKET_PRICE","市價"));
				btnMarket.setVisibility(View.VISIBLE);
				btnMarketRange.setText(ACCInfo.getMessage("RANGE_MARKET","範圍市價"));
				btnMarketRange.setVisibility(View.VISIBLE);
				btnRightDummy.setVisibility(View.GONE);
				
				//是否允許負價格
				if(allowNegativePrice && (pageOrderType == PageOrderType.Options)){
					//不允許範圍市價(VisibleGone)
					btnMarketRange.setVisibility(View.GONE);
					// The dummy view is made INVISIBLE (still taking space) in place of the GONE
					// range button, which keeps the row layout.
					btnRightDummy.setVisibility(View.INVISIBLE);
					availablePriceTypes = flagLimit | flagMarket;
				}else{
					if(limitOnlyFlag.equals("Y")){
						//[禁市價的商品]
						btnMarket.setVisibility(View.INVISIBLE);
						btnMarketRange.setVisibility(View.INVISIBLE);
						availablePriceTypes = flagLimit;
					}else{
						//[可委託市價商品]
						if(tpParameters.isNPRICEFLAG()){
							availablePriceTypes = flagAll;
						}else{
							//不允許範圍市價(VisibleGone)
							btnMarketRange.setVisibility(View.GONE);
							btnRightDummy.setVisibility(View.INVISIBLE);
							availablePriceTypes = flagLimit | flagMarket;
						}
					}
				}				
				
				boolean isDisable = false;
				// With no product loaded the buttons are disabled as well, even when market prices
				// are allowed.
				if (disableMarketPrice || stockItem == null) {
					isDisable = true;
				}	
				
				if(!isDisable){
					// A listener is attached only if the button has none, so repeated calls keep
					// the first listener; the disabled branch clears them so the next enable
					// attaches fresh ones.
					if(!btnLimit.hasOnClickListeners()){
						btnLimit.setEnabled(true);
						if(mOnGetPriceClickListener != null){
							btnLimit.setOnClickListener(mOnGetPriceClickListener);
						}else{
							btnLimit.setOnClickListener(new OnGetPriceClickListener(priceTypeLimit));
						}
					}
					
					if(!btnMarket.hasOnClickListeners()){
						btnMarket.setEnabled(true);
						if(mOnGetPriceClickListener != null){
							btnMarket.setOnClickListener(mOnGetPriceClickListener);
						}else{
							btnMarket.setOnClickListener(new OnGetPriceClickListener(priceTypeMarket));
						}
					}
					
										
					if(!btnMarketRange.hasOnClickListeners()){
						btnMarketRange.setEnabled(true);
						if(mOnGetPriceClickListener != null){
							btnMarketRange.setOnClickListener(mOnGetPriceClickListener);
						}else{
							btnMarketRange.setOnClickListener(new OnGetPriceClickListener(priceTypeRange));
						}
					}
					
				}else{
					btnLimit.setEnabled(false);
					btnLimit.setOnClickListener(null);
					btnMarket.setEnabled(false);
					btnMarket.setOnClickListener(null);
					btnMarketRange.setEnabled(false);
					btnMarketRange.setOnClickListener(null);
				}
				 
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The price-type arrays are built before getPageOrderType and loadFoeBundle run, so code
		// reached from them can already read the arrays.
		super.onCreate(savedInstanceState);
		String limitPrice = ACCInfo.getMessage("LIMIT_PRICE");
		String marketPrice = ACCInfo.getMessage("MARKET_PRICE");
		String rngMarketPrice = ACCInfo.getMessage("RANGE_MARKET");
		allPriceTypes = new String[] { limitPrice, marketPrice, rngMarketPrice };
		limitOnlyPriceTypes = new String[] { limitPrice };
		limitAndMarketPriceTypes = new String[] { limitPrice, marketPrice };

		priceType = 0;

		supportWeeklyContract = Properties.getInstance().supportStkOptionWeeklyContract;

		pageOrderType = getPageOrderType();
		// Reads the saved product file so isFoeProduct has data before any new file arrives.
		loadFoeBundle();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        // Saves the StrategyInfo state with the screen so it can be restored after recreation.
        outState.putBundle("StrategyInfo", StrategyInfo.getInstance().createBundle());
	}
	
	@Override
	public void buttonEventPriceAdd() {
		// 1 and 2 are the same up and down codes getStepPrice takes in its what parameter.
		priceBoundaryMode = 1;
	}
	
	@Override
	public void buttonEventPriceDec() {
		priceBoundaryMode = 2;
	}

	/**
	 * 查詢交易時段
	 * 無商品時以 "*" + tradeMode 作為代碼
	 */	
	public void queryTradeTime(STKItem sItem, String tradeMode, String reqMode, ICallback callback) {
		// Sends nothing unless loading is true.
		if (loading) {
			String code = "*" + tradeMode;
			if (sItem != null) {
				code = sItem.code;
			}
			String req = TextUtils.isEmpty(reqMode)? "03" : reqMode;
			// Maps an empty or "03" mode to "3" and any other mode to "4"; for example "05"
			// becomes "4".
			req = req.equals("03")? "3" : "4";
			String szTelegram = TPTelegram.getFQSSpStkTxInfo(code, req, "3");
			
			// The serial is kept so a later reply can be matched to this request.
			telegramHandle = PublishTelegram.getInstance().send("S", szTelegram, callback);
		}
	}

	public void updateFoeFile(final int optFree, final String productCode){
		// The product is added to the FOE_F group at once; the reload after a successful download
		// replaces the whole bundle, so the entry stays only if the new file lists it.
		CommonInfo.FOE_Bundle.getBundle("FOE_F").putString(productCode, productCode);
		
		String szTelegram = FunctionTelegram.getInstance().getFile("FOE","00000000000000","PCOMS",".txt");
		telegramHandle = PublishTelegram.getInstance().send("S", szTelegram, new ICallback() {
			
			@Override
			public void callbackTimeout() {
				
			}
			
			@Override
			public void callback(final TelegramData telegramData) {
				// A failed reply or a timeout leaves the current bundle unchanged.
				if(telegramData.isSuccess()){
					Bundle content = ParserTelegram.parseFile(telegramData.content);
					if (saveFoeFile(content.getString("NAME"), content.getByte("STATUS"), content.getByteArray("VERSION"), content.getByteArray("DATA"))) {
						loadFoeBundle();
					}
				}
			}
		});
	}
	
	/**
	 * 檔案有更新(status = 0) 或 檔案存在(status = 1) 且有資料時才儲存檔案
	 * @return 是否已儲存
	 */
	protected boolean saveFoeFile(String name, byte status, byte[] version, byte[] data) {
		// Status 0 or 1 with non-null data is saved; any other status or null data returns false,
		// so the caller skips the reload.
		if (!((status == 0 || status == 1) && data != null))
			return false;

		DBUtility.saveFile(getActivity(), name, data);

		return true;
	}

	/**
	 * 讀取 common_FOE.txt 內容並轉為 CommonInfo.FOE_Bundle
	 * 每行格式為 商品=項目,項目,...
	 */
	protected void loadFoeBundle() {
		// A missing file returns without touching CommonInfo.FOE_Bundle, so the last loaded data
		// stays.
		byte[] temp = IOUtility.loadFile(getActivity(), "common_FOE.txt");
		if(temp != null){
			String[] count = (new String(temp)).split("\n");
			
			Bundle foeBundle = new Bundle();
			for (int i = 0; i < count.length; i++) {
				// Only lines with exactly one "=" are used. Example: "F=AB, CD" becomes group
				// "FOE_F" holding keys "AB" and "CD", each mapped to itself; items are trimmed but
				// the group name is not.
				String[] productCode = count[i].split("=");
				if(productCode.length == 2){
					String productPartial = "FOE_"+productCode[0];
					String[] level = productCode[1].split(",");
					Bundle data = new Bundle();
					for (int j = 0; j < level.length; j++) {
						data.putString(level[j].trim(), level[j].trim());
					}
					foeBundle.putBundle(productPartial, data);
				}
			}

			// The whole bundle is replaced, so groups missing from the file disappear.
			CommonInfo.FOE_Bundle = foeBundle;
		}
	}

	/**
	 * 依帳號資訊的第一個欄位是否為 "T"，
	 * 判斷是否有顯示交易時段資訊
	 */
	protected boolean isTradeTimeEnabled(){
		String[] strategyTitleList = this.accountTitles;

		if(strategyTitleList == null || strategyTitleList.length == 0)
			return false;

		// accountTitles[0] must be exactly "T"; null, empty or any other value hides the
		// trading-time rows.
		String flag = strategyTitleList[0];
		if (TextUtils.isEmpty(flag) || !"T".equals(flag))
			return false;

		return true;
	}

	/**
	 * 取得交易時段名稱
	 * @param tradingTime
	 */
	private String getTradePeriod(String tradingTime) {
		// "A" is the regular session, "P" the after-hours session, and empty or any other code is
		// shown as a non-trading period.
		if (TextUtils.isEmpty(tradingTime))
			return ACCInfo.getMessageWithDefaultString("FO_DELAYTRADE_TYPE_NONTRADE_PERIOD", "非交易時段");

		/*
		"A":一般交易
		"P":盤後交易
	     */
		if(tradingTime.equals("A")){
			return ACCInfo.getMessageWithDefaultString("FO_QUERY_DELAYTRADE_TYPE_NORMAL", "一般");
		} else if(tradingTime.equals("P")){
			return ACCInfo.getMessageWithDefaultString("FO_QUERY_DELAYTRADE_TYPE_AFTERHOURS", "盤後");
		}else{
			return ACCInfo.getMessageWithDefaultString("FO_DELAYTRADE_TYPE_NONTRADE_PERIOD", "非交易時段");
		}
	}

	/**
	 * 実際の取引日を文字列（2015/11/20）に変換
	 * @param tradeDate(yyyymmdd)
	 */
	private String getTradeDate(String tradeDate) {
		
		if(TextUtils.isEmpty(tradeDate)){
			return "";
		}
		
		// Only an 8-character value is split into year/month/day; for example "20151120" becomes
		// "2015/11/20", and other lengths are shown as given.
		if(tradeDate.length() != 8){
			return tradeDate;
		}
		StringBuilder sb = new StringBuilder();
		sb.append(tradeDate.substring(0, 4));
		sb.append("/");
		sb.append(tradeDate.substring(4, 6));
		sb.append("/");
		sb.append(tradeDate.substring(6));
		
		String ymdDate = sb.toString();
		
		return ymdDate;
	}
	/**
	 * 依帳號資訊更新交易時段與有效日期
	 * 此function不用發送電文，只需更新Layout
	 */
	protected void updateTradeTimeView(final View view) {
		if(isTradeTimeEnabled()) {
			String tradingTime;
			// A missing period defaults to "N", which shows the non-trading notice; a missing date
			// defaults to "YYYYMMDD", which getTradeDate formats as "YYYY/MM/DD".
			if (accountTitles.length > 1) {
				tradingTime = accountTitles[1];
			} else {
				tradingTime = "N";
			}

			String validDate;
			if (accountTitles.length > 2) {
				validDate = accountTitles[2];
			} else {
				validDate = "YYYYMMDD";
			}

			//"N" 今日非交易日
			if(tradingTime.equals("N")){
				setNotTradeTimeMessage(view);
			} else{
				setTradeTimeMessage(view, tradingTime, validDate);
			}
		}else{
			// With the feature off, both rows are hidden and the after-hours notice is left as it
			// is.
			view.findViewById(R.id.order_time_period).setVisibility(View.GONE);
			view.findViewById(R.id.order_validate_date).setVisibility(View.GONE);
		}
	}
	
	//非交易時計算訊息
	private  void setNotTradeTimeMessage(final View view){
		TextView order_time_period_tv = (TextView) view.findViewById(R.id.order_time_period);
		TextView order_validate_date_tv = (TextView) view.findViewById(R.id.order_validate_date);
		
		//いずれかの状態を表示しない
		order_time_period_tv.setVisibility(View.GONE);
		order_validate_date_tv.setVisibility(View.GONE);

		//非交易時間時の場合
		TextView order_afterhours_notify_message_tv = (TextView) view.findViewById(R.id.order_afterhours_notify_message);
		order_afterhours_notify_message_tv.setVisibility(View.VISIBLE);
		
		String text = ACCInfo.getMessageWithDefaultString(
				"FO_DELAYTRADE_NOTIFY_MSG",
				"提醒您，此筆委託單並非於一般/盤後交易時段送出，實際交易日請以期權委託回報為準。");
		
		order_afterhours_notify_message_tv.setText(text);
	}
	
	//交易時計算訊息
	private void setTradeTimeMessage(final View view, String tradingTime, String validDate){
		TextView order_time_period_tv = (TextView) view.findViewById(R.id.order_time_period);
		TextView order_validate_date_tv = (TextView) view.findViewById(R.id.order_validate_date);
		
		//交易時間
		StringBuilder tradingTimeMessageBuilder = new StringBuilder();
		tradingTimeMessageBuilder.append(ACCInfo.getMessageWithDefaultString(
				"FO_DELAYTRADE_TIME_CONFIRM_TITLE2",
				"交易時段："));
		tradingTimeMessageBuilder.append(getTradePeriod(tradingTime));
		String tradingTimeMessage = tradingTimeMessageBuilder.toString();
		
		//有効日
		StringBuilder validDateMessageBuilder = new StringBuilder();
		validDateMessageBuilder.append(ACCInfo.getMessageWithDefaultString(
				"FO_DELAYTRADE_DATE_CONFIRM_TITLE",
				"有效日期："));
		validDateMessageBuilder.append(getTradeDate(validDate));
		String validDateMessage = validDateMessageBuilder.toString();
		
		// Both rows are made visible here because setNotTradeTimeMessage may have hidden them
		// earlier.
		order_validate_date_tv.setVisibility(View.VISIBLE);
		order_time_period_tv.setVisibility(View.VISIBLE);

		order_time_period_tv.setText(tradingTimeMessage);
		order_validate_date_tv.setText(validDateMessage);
	}
	

	/**
	 * 判斷是否為夜盤商品
	 */
	protected boolean isFoeProduct(String symCode , int market) {
		Bundle data;
		try {
			// Only futures and options modes have a group; any other market returns false.
			if(market == BestFive.MODE_FO_F){
				data = CommonInfo.FOE_Bundle.getBundle("FOE_F");
			}else if(market == BestFive.MODE_FO_O){
				data = CommonInfo.FOE_Bundle.getBundle("FOE_O");
			}else{
				data = null;
			}
			if (data != null && !data.isEmpty() && data.containsKey(symCode)) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			DialogUtility.showSimpleAlertDialog(activity, "無法判斷是否為全盤交易商品，如為交易下單請退出程式重新登入").show();
		}
		return false;
	}
	
	/**
	 * 價別變更時的 call back，由子類別設定委託條件
	 */
	protected void setOrderCondition(int priceType){
	}

	/**
	 * 若時段選項顯示中，選取一般時段
	 */
	void checkNormalTradingTime(){

		// isShown is true only when the group and all its parents are visible, so a hidden
		// selector is left unchanged.
		boolean hasAfterHoursTrading = orderView.findViewById(R.id.fo_trading_time_radiogroup) != null  && orderView.findViewById(R.id.fo_trading_time_radiogroup).isShown();
		if(hasAfterHoursTrading){
			RadioGroup multiple_main_radiogroup = ((RadioGroup) orderView.findViewById(R.id.fo_trading_time_radiogroup));
			multiple_main_radiogroup.check(R.id.fo_trading_time_normal);
		}
	}

	/**
	 * [期權下單]顯示夜盤交易選項
	 */
	protected void showAfterTimeSelector(View view, boolean bShow) {
		// With after-hours trading off in Properties, the selector's visibility is not changed at
		// all.
		if(!Properties.getInstance().enableFOAfterTimeTrading)
			return;

		View afterHourView = view.findViewById(R.id.afterhours_trading_selector);
		if(afterHourView != null && bShow){
			afterHourView.setVisibility(View.VISIBLE);
			((TextView)afterHourView.findViewById(R.id.fo_trading_time_title)).setText(
					ACCInfo.getMessageWithDefaultString(
							"FO_DELAYTRADE_TIME_TITLE",
							"時段"));

			((RadioButton) afterHourView.findViewById(R.id.fo_trading_time_normal)).setText(
					ACCInfo.getMessageWithDefaultString(
							"FO_DELAYTRADE_TYPE_NORMAL",
							"一般"));
			((RadioButton) afterHourView.findViewById(R.id.fo_trading_time_afterhours)).setText(
					ACCInfo.getMessageWithDefaultString(
							"FO_DELAYTRADE_TYPE_AFTERHOURS",
							"盤後"));

		} else if (afterHourView != null)
			afterHourView.setVisibility(View.GONE);
	}

	/**
	 * 夜盤交易時間
	 */
	protected void setTradeTimeText(View view, TradeInfo info){

		TextView order_time_period = ((TextView)view.findViewById(R.id.order_time_period));

		boolean isEnableFoeAfterTimeTrading = Properties.getInstance().enableFOAfterTimeTrading;

		// When not loading the period row is hidden; otherwise the feature flag decides between
		// the order's own market and the account-based view.
		if (!loading) {
			order_time_period.setVisibility(View.GONE);
		} else if(isEnableFoeAfterTimeTrading){
			order_time_period.setVisibility(View.VISIBLE);

			StringBuilder tradingTimeMessageBuilder = new StringBuilder();
			tradingTimeMessageBuilder.append(ACCInfo.getMessageWithDefaultString(
					"FO_DELAYTRADE_TIME_CONFIRM_TITLE",
					"時段："));
			String sMarket = info.fMarket;
			// "0" is the regular session; any other value is shown as after-hours.
			if (sMarket.equals("0")) {
				tradingTimeMessageBuilder.append(ACCInfo.getMessageWithDefaultString("FO_DELAYTRADE_TYPE_NORMAL", "一般"));
			} else {
				tradingTimeMessageBuilder.append(ACCInfo.getMessageWithDefaultString("FO_DELAYTRADE_TYPE_AFTERHOURS", "盤後"));
			}
			order_time_period.setText(tradingTimeMessageBuilder.toString());
		}else{
			updateTradeTimeView(view);
		}
	}

	/**
	 * 當盤後時段被選取時，將委託市場設為盤後("1")
	 */
	protected void applyAfterHoursMarket(View view, TradeInfo info){

		RadioGroup multiple_main_radiogroup = ((RadioGroup) view.findViewById(R.id.fo_trading_time_radiogroup));
		if(multiple_main_radiogroup != null && multiple_main_radiogroup.isShown()){
			int checkedId = multiple_main_radiogroup.getCheckedRadioButtonId();
			// Only sets "1" when after-hours is checked; otherwise fMarket keeps the value it
			// already had.
			if(checkedId == R.id.fo_trading_time_afterhours){
				info.fMarket = "1";
			}
		}
	}
	
	/**
	 * 若有設定提示訊息的標題與內容，則彈跳提示訊息
	 */	
	protected void showAlertMessage() {
		// Shown only when both title and message are non-empty; the message is rendered as HTML.
		if( alertMessage != null
		&& !TextUtils.isEmpty(alertMessage.get("TITLE"))
		&& !TextUtils.isEmpty(alertMessage.get("MESSAGE"))){
			DialogHelper.showAlertDialog(getActivity(), alertMessage.get("TITLE"), Html.fromHtml(alertMessage.get("MESSAGE")));
		}
	}
	
	/**
	 * 為了把bestfive上不同的欄抽出
	 * 讓childclass可以自己 抽取STKItem.specialTag上的資料
	 * 訂定key來區分
	 */
	public String getSTKItemSpecialTagValue(STKItem stkItem, String key){
		
		if(TextUtils.isEmpty(key)){
			return "";
		}
		
		if (stkItem.specialTag != null
				&& !stkItem.specialTag.isEmpty()
				&& stkItem.specialTag.containsKey(key)) {
			
			// The stored value is cast to String, so a value of any other type under this key
			// fails here.
			return (String) stkItem.specialTag.get(key);
		}
		
		return "";
		
	}
	
	/**
	 * True when the signed price is a whole number of ticks; the tick tier is found from the price
	 * without its minus sign. With tick 0.05, "-10.05" gives remainder 0 and true, while "10.03"
	 * gives false; any empty argument gives false.
	 */
	public boolean isPriceMatchTick(String orderPrice, String code, String marketType){
		if(!TextUtils.isEmpty(marketType)
				&& !TextUtils.isEmpty(code)
				&& !TextUtils.isEmpty(orderPrice)){
			
			/*
			 * 取得tick時需將-去掉
			 */
			String unsignedPrice = getUnsignedPrice(orderPrice);
			
			TickInfoUtil tickInfoUtil = TickInfoUtil.getInstance();
			TickInfo currentTickInfo = tickInfoUtil.getCurrentTick(marketType, code, unsignedPrice);
			
			BigDecimal fTick = new BigDecimal( currentTickInfo.tick );
			BigDecimal mPrice = new BigDecimal(orderPrice);
			BigDecimal mRemainder = mPrice.remainder(fTick);
			
			String aRegex = "^[0]+(\\.[0]+)?$";
			return mRemainder.stripTrailingZeros().toPlainString().matches(aRegex);
		}
		
		return false;
		
	}

	/**
	 * 價格若包含-號，則將-號去掉
	 * @param price
	 */
	private String getUnsignedPrice(String price){
		// Removes only a single leading minus.
		if(price.startsWith("-")){
			price = price.substring(1, price.length());
		}
		return price;
	}

	public String getTickPrice(String priceString){
		
		if(TextUtils.isEmpty(priceString)){
			return "";
		}
		
		/*
		 * 允許負價格時，計算tick用的價格去掉負號
		 */
		if(allowNegativePrice){
			if(priceString.startsWith("-")){
				priceString = priceString.substring(1, priceString.length());					
			}
		}
		
		return priceString;
		
	}
	
	/**
	 * 是否為限價單
	 */
	public boolean isLimitPrice(){
		return (priceType == priceTypeLimit);
	}

	private boolean hasLimitPriceMenu(){
		return (availablePriceTypes & flagLimit) > flagNone;
	}
	
	private boolean hasMarketPrice(){

		return (availablePriceTypes & flagMarket) > flagNone;
	}
	
	private boolean hasMarketRangePrice(){
		return (availablePriceTypes & flagRange) > flagNone;
	}
}

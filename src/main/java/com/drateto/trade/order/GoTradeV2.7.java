package com.drateto.trade.order;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.securities.accounts.AccountDialog;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.GOItem;
import com.drateto.securities.utility.TPParameters;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.R;
import com.drateto.trade.model.ITradeDrateto;
import com.drateto.trade.setup.GO_Setup;
import com.drateto.trade.widget.IStockEditText;
import com.drateto.trade.widget.StockEditText;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.BestFiveOrderView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GoTradeV2 extends BaseTrade implements ICallback, IStockEditText{
	protected static String[] goOrderData;
	protected static String lastStockCode = "";
	protected static int lastPriceIndex = -1;

	protected PopupWindow marketPopup;
	protected Button marketButton = null;
	protected StockEditText stockCodeEdit;
	boolean bestFiveShown;
	protected GOItem goItem;
	protected GO_Setup goSetup;
	protected Calendar calendar;
	protected String pendingCode;
	protected String[] specialAccountNames;
	protected String stockCode = "";
	protected String marketCode = "HK";
	protected String[] marketNames = {"香港股市", "美國股市"};
	protected String[] accountNames2 = {"台幣專戶", "外幣專戶"};
	protected PopupWindow specialAccountPopup;
	protected Button currencyButton = null;
	protected ImageButton priceDecButton = null;
	protected ImageButton priceDownButton = null;
	protected ImageButton unitUpButton = null;
	protected ImageButton unitDownButton = null;
	protected String initialPrice = "";
	protected String initialVolume = "";
	protected String lastSearchTelegram = "";
	protected int accountIndex3 = 0;
	protected boolean hasInitArgs = false;
	protected TextView buyPriceText;
	protected SparseArray<String> chargeCurrencyCache = new SparseArray<>();
	protected ImageView changeButton;

	protected TextView itemNameView;

	protected TextView chargeCurrencyView0;
	protected TextView chargeCurrencyView2;

	@Override
	protected void refreshItemName() {
	}

	protected boolean isBestBisAskEnable(){
		// 港股、美股或陸股且有對應的即時權限時才可使用即時買賣五檔
		return (isHKMark() && com.drateto.variable.object.CommonInfo.isHKSTKRealTime() || (isUSMark() && com.drateto.variable.object.CommonInfo.isUSSTKRealTime()) || (isCNMark() && com.drateto.variable.object.CommonInfo.isCNSTKRealTime()));
	}

	/**
	 * Falls back to mark code "08" when "07" is empty or invalid. Only a null result returns false
	 * early; an empty code from the second lookup still reaches the comparison.
	 */
	protected boolean isCNMark(){
		String markCode = TPParameters.getInstance().getMarkCode("07");
		if(TextUtils.isEmpty(markCode) || isInvalidMarkCode(markCode)){
			markCode = TPParameters.getInstance().getMarkCode("08");
		}
		if(markCode == null){
			return false;
		}
		return marketCode.equals(markCode);
	}

	protected boolean isHKMark(){
		String markCode = TPParameters.getInstance().getMarkCode("09");
		if(TextUtils.isEmpty(markCode)){
			return false;
		}
		return marketCode.equals(markCode);
	}

	/**
	 * Any market that is neither US nor HK is treated as CN for the delay flag.
	 */
	protected boolean isSTKDelay(){
		if(isUSMark()){
			return CommonInfo.isUSSTKDelay();
		}
		if(isHKMark()){
			return CommonInfo.isHKSTKDelay();
		}
		return CommonInfo.isCNSTKDelay();
	}

	/**
	 * Whether the current market is one of the values in the mark group.
	 */
	protected boolean isTradable(){
		// Only the map values are compared with marketCode; keys are ignored. A null or empty
		// group means not tradable.
		HashMap markGroup = tpParameters.getMarkGroup();
		if(markGroup != null && !markGroup.isEmpty()){
			Iterator iterator = markGroup.entrySet().iterator();
			while(iterator.hasNext()){
				String value = (String) ((Map.Entry) iterator.next()).getValue();
				if(marketCode.equals(value)){
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Tries mark codes "11", "12" and "13" in turn until one is non-empty and valid. Only null
	 * gives an early false.
	 */
	protected boolean isUSMark(){
		String markCode = TPParameters.getInstance().getMarkCode("11");
		if(TextUtils.isEmpty(markCode) || isInvalidMarkCode(markCode)){
			markCode = TPParameters.getInstance().getMarkCode("12");
		}
		if(TextUtils.isEmpty(markCode) || isInvalidMarkCode(markCode)){
			markCode = TPParameters.getInstance().getMarkCode("13");
		}
		if(markCode == null){
			return false;
		}
		return marketCode.equals(markCode);
	}

	@Override
	protected void onTickListUpdated(ArrayList<String[]> tickList) {
		// Hands the tick list to the UI thread as message 99, so uiHandler must handle that code.
		Message msg = new Message();
		msg.what = 99;
		msg.obj = tickList;
		uiHandler.sendMessage(msg);
	}

	/**
	 * Rounds the price down to a multiple of its tick. The input is returned
	 * unchanged when it already fits the tick or cannot be parsed.
	 *
	 * @param price
	 * @return
	 */
	protected String measurePrice(String price){

		try {
			String tick = getTick(price,goItem);

			BigDecimal tickBig = new BigDecimal(tick);

			BigDecimal priceBig = new BigDecimal(price);
			// Worked example: price 10.37 with tick 0.05 leaves remainder 0.02, so 10.35 is
			// returned; 10.35 leaves remainder 0 and is returned unchanged.
			BigDecimal remainder = priceBig.remainder(tickBig);

			String remainderText = remainder.stripTrailingZeros().toPlainString();

			if(!remainderText.matches("^[0]+(\\.[0]+)?$")){//a zero remainder needs no change
				price = priceBig.subtract(remainder).stripTrailingZeros().toPlainString();
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		return price;
	}

	protected View.OnClickListener delegateClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			onStockInputConfirm(v);
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The button has no width until its first layout pass, so the popup width is taken from a
		// layout callback rather than set directly here.
		marketButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				marketPopup.setWidth(marketButton.getWidth());

				// Removing a listener from an observer that is no longer alive throws
				// IllegalStateException, so the check comes first. Removing it makes the popup
				// width get copied only once.
				if(marketButton.getViewTreeObserver().isAlive()){
					marketButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			}
		});

		if(goSetup.getCurrencySelectMode() == 1){
			currencyButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					specialAccountPopup.setWidth(currencyButton.getWidth());

					if(currencyButton.getViewTreeObserver().isAlive()){
						currencyButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
				}
			});
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		goSetup = GO_Setup.getInstance();
		goSetup.setPID(programId);
		goSetup.init();
		calendar = Calendar.getInstance();

		userInfo = loadAccountsForUser(reloadAccounts, 2);

		TPParameters tpParameters = TPParameters.getInstance();
		// Defaults to the first configured mark, or "HK" when none exist. A restored state below
		// overrides this with the same fallback.
		marketCode = tpParameters.getMARK() != null && tpParameters.getMARK().length > 0 ? tpParameters.getMARK()[0] : "HK";

		if(getArguments() != null){
			accountTypes = getArguments().getStringArray("GODATA");
			if(accountTypes != null){
				hasGoData = true;
			}
		}

        if(savedInstanceState == null){
            restoring = false;
            savedIdCode = "";
        }else{
            savedIdCode = savedInstanceState.getString("IDCODE");
            initialPrice = savedInstanceState.getString("PRICE");
            initialVolume = savedInstanceState.getString("VOL");
            accountIndex3 = savedInstanceState.getInt("POSITION", 0);
            marketCode = savedInstanceState.getString("MARKET",
            		tpParameters.getMARK() != null && tpParameters.getMARK().length > 0 ? tpParameters.getMARK()[0] : "HK");
            restoring = true;
        }

        // Publishes the restored market position, or 0 on a fresh start.
        AccountDialog.setGOMarketIndex(accountIndex3);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		if(CommonInfo.tradeMode == 2){
			super.onCreateView(inflater, container, savedInstanceState);

			// goOrderData is a static one-shot handoff. It replaces any GODATA argument and is
			// cleared so it cannot leak into the next instance. An empty array leaves hasGoData
			// false.
			if(goOrderData != null){
				accountTypes = goOrderData;
				hasGoData = !(accountTypes.length<=0);
				hasInitArgs = true;
				goOrderData = null;
			}

			initView();
			setBest5View();

			String actionbarTitle = ACCInfo.getMessage("ACCOUNT_TAB_GO_NAME") + "交易";
			TextView textView = (TextView) actionBarView.findViewById(R.id.tv_function_title);
			textView.setText(actionbarTitle);

			changeButton = (ImageView) orderView.findViewById(R.id.But_Change);
			changeButton.setOnClickListener(delegateClick);

			initCustomizedView();
			setValues();
			initBsRadioGroup();

			ButtonListener bt1 = new ButtonListener();
			unitDownButton.setOnTouchListener(bt1);
			unitUpButton.setOnTouchListener(bt1);
			priceDownButton.setOnTouchListener(bt1);
			priceDecButton.setOnTouchListener(bt1);
			itemNameView = (TextView) orderView.findViewById(R.id.tv_item_name);
			setStockInputView();

			setMarket();

			if(hasBsDefault){

				// Order side from accountTypes[3]: "B" maps to "1" and anything else to "2". The
				// helper's default side is 1-based, hence the minus one.
				if(accountTypes != null && accountTypes.length>=4&& stockItem!=null && !TextUtils.isEmpty(accountTypes[3])){
					SetupDefBS(TextUtils.equals(accountTypes[3], "B")? "1": "2");
				}else{
					if(bsHelper.isEnable(0)){
						SetupDefBS(String.valueOf(bsHelper.getDefaultBS()-1));
					}else{
						SetupDefBS(accInfo.getBSMODE());
					}
				}

			}else{
				SetupDefBS(accInfo.getBSMODE());
			}

			priceInput.addTextChangedListener(priceTextWatcher);
			priceInput.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (TextUtils.isEmpty(priceInput.getText())) return;
					// Clears any text that is not a plain signed decimal before editing starts.
					if(!priceInput.getText().toString().matches("^[-]?\\d+(\\.\\d+)?$")){
						priceInput.setText("");
					}
				}
			});

			quantityInput.addTextChangedListener(quantityTextWatcher);

			if(hasGoData){
				doData();
			}

			if (activity instanceof ITradeDrateto) {
				((ITradeDrateto) activity).customizeTransactionView(orderView, accountTypes, stockItem, null, 2);
			}

			return orderView;
		}else{
			return super.onCreateView(inflater, container, savedInstanceState);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if(marketPopup != null){
			marketPopup.dismiss();
		}

		if(specialAccountPopup != null) specialAccountPopup.dismiss();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onPause() {
		super.onPause();

		// The push subscription is held only while the best-five view is shown. It is dropped here
		// and registered again in onStart.
		if(bestFiveShown){
			stopPush();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// IDCODE is saved only once the code edit carries a tag.
		if(stockCodeEdit != null && stockCodeEdit.getTag() != null){
			outState.putString("IDCODE", stockCode);
		}

		if(priceInput != null){
			outState.putString("PRICE", priceInput.getText().toString());
		}

		if(quantityInput != null){
			outState.putString("VOL", quantityInput.getText().toString());
		}

		if(stockCodeEdit != null && !TextUtils.isEmpty(stockCodeEdit.getText().toString())){
			outState.putString("CMD_NAME", stockCodeEdit.getText().toString());
		}

		outState.putInt("POSITION", accountIndex3);
		outState.putString("MARKET", marketCode);
	}

	@Override
	public void onStart() {
		super.onStart();

		if(bestFiveShown){
			if(stockItem != null){
				sendPush(stockItem);
			}
		}
	}

	@Override
	public void pushStockData(STKItem item) {

		// Only pushes for the current item's code are merged. Message 5 then refreshes the UI.
		if(stockItem.code.equals(item.code)){
			STKItemUtility.updateItem(stockItem, item);
			uiHandler.sendEmptyMessage(5);
		}
	}

	protected void searchStockEvent(){
		String text = stockCodeEdit.getText().toString();

		if(!TextUtils.isEmpty(text)){
			if(text.length() >= 1){
				CheckStockData(stockCodeEdit.getText().toString());
			}
		}
	}
	/**
	 * 註冊股票即時行情推播
	 * @param item
	 */
	protected void sendPush(STKItem item){
		telegramRegisterId = getPushServerType();

		if(!TextUtils.isEmpty(telegramRegisterId)){
			pendingCode = item.code;
			PublishTelegram.getInstance().register(telegramRegisterId, pendingCode);

			// The observer is added once even if several items are registered.
			if(!NetworkManager.getInstance().hasObserver(pushObserver)){
				NetworkManager.getInstance().addObserver(pushObserver);
			}
		}
	}
	@Override
	public void setBest5View(){

		bestFiveOrderView = (BestFiveOrderView) orderView.findViewById(R.id.bestfive_go);
		bestFiveOrderView.setStageMode(3);
		bestFiveOrderView.setIsOrderPage(true);
		bestFiveOrderView.setTextSize(UICalculator.getRatioWidth(activity, 20));
		bestFiveOrderView.setTopTextSize(UICalculator.getRatioWidth(activity, 18));
		bestFiveOrderView.setTopHeight(UICalculator.getRatioWidth(activity, 20));
		bestFiveOrderView.setShowTenPrice(true);
		bestFiveOrderView.setOnBuySellClick(new BestFiveOrderView.OnBuySellClick() {
			@Override
			public void clickBuy(STKItem item,int type,String str) {
				// Empty and "--" cells carry no price and are ignored. With touch mode 2 the
				// clicked side is selected; with mode 3 the opposite side is selected.
				if(str!=null && !str.equals("") && !str.equals("--")) {
					if(hasBsDefault && bsHelper.isEnable(2)) {
						if(bsHelper.getTouchBS()==2){
							((RadioButton) orderView.findViewById(R.id.g_rb_buy)).setChecked(true);
							orderView.setBackgroundColor(activity.getResources().getColor(BaseTrade.buyBackgroundColor));
						}else if(bsHelper.getTouchBS()==3){
							((RadioButton) orderView.findViewById(R.id.g_rb_sell)).setChecked(true);
							orderView.setBackgroundColor(activity.getResources().getColor(BaseTrade.sellBackgroundColor));
						}
					}
					priceInput.setText(str);
					priceInput.setSelection(priceInput.getText().length());
				}
			}

			@Override
			public void clickSell(STKItem item,int type,String str) {
				if(str!=null && !str.equals("") && !str.equals("--")) {
					if(hasBsDefault && bsHelper.isEnable(2)) {
						if(bsHelper.getTouchBS()==2){
							((RadioButton) orderView.findViewById(R.id.g_rb_sell)).setChecked(true);
							orderView.setBackgroundColor(activity.getResources().getColor(BaseTrade.sellBackgroundColor));
						}else if(bsHelper.getTouchBS()==3){
							((RadioButton) orderView.findViewById(R.id.g_rb_buy)).setChecked(true);
							orderView.setBackgroundColor(activity.getResources().getColor(BaseTrade.buyBackgroundColor));
						}
					}
					priceInput.setText(str);
					priceInput.setSelection(priceInput.getText().length());
				}
			}
		});

		showHideBest5();
	}

	/**
	 * 設定即時行情資料
	 */
	public void setBestFiveData(){
		if (bestFiveOrderView != null) {
			bestFiveOrderView.setVisibility(View.VISIBLE);
			orderView.findViewById(R.id.go_layout_bestfive).setVisibility(View.VISIBLE);
			bestFiveOrderView.setItemData(stockItem);
			// Market type "03" switches the view to virtual mode.
			bestFiveOrderView.setVirtual(stockItem != null && stockItem.marketType != null && stockItem.marketType.equals("03"));
			bestFiveOrderView.invalidate();
			bestFiveOrderView.requestLayout();
		}
	}

	protected void setDefaultGtcDate(TextView gtcDateText) {
		int addMonth = getDefaultExpiryMonth();

		// A non-positive month offset uses today's date.
		if(addMonth > 0){
			gtcDateText.setText(getOverDateString(addMonth));
		}else{
			gtcDateText.setText(getCurrentDateString());
		}
	}

	/**
	 * 設定第 index 個幣別欄位的文字，並記錄下來
	 */
	protected void setChargeCurrency(final int index,String str) {
		// A null value is shown as "--". Index 1 writes into buyPriceText; indexes other than 0, 1
		// and 2 are only cached.
		if(str == null) str = "--";
		if(index == 0) {
			chargeCurrencyView0.setText(str);
		}else if(index == 1){
			buyPriceText.setText(str);
		}else if(index == 2){
			chargeCurrencyView2.setText(str);
		}

		chargeCurrencyCache.put(index, str);
	}

	protected void setDefaultCalendar(int addMonth){
		calendar = Calendar.getInstance();

		if(addMonth > 0){
			calendar.add(Calendar.MONTH, addMonth);
		}
	}

	/**
	 * 設定成交價格
	 *
	 */
	protected void setInputEditorPrice() {
		try {
			String price = null;

			// Price priority is accountTypes[7], then goItem.PRICE unless it is empty or "0", then
			// YCLOSE. A non-numeric YCLOSE is shown as it is and then reset to "0".
			if(accountTypes != null && accountTypes.length > 7 && !TextUtils.isEmpty(accountTypes[7])){
				price = accountTypes[7];
				priceInput.setText(price);
			}else{
				if(goItem.PRICE != null && goItem.PRICE.length() > 0 && !goItem.PRICE.equals("0")){
					price = goItem.PRICE;
					priceInput.setText(tradeUtility.formatPriceRoundFloor(4, price));
				}else{
					if(goItem.YCLOSE.matches("^[-]?\\d+(\\.\\d+)?$")){
						priceInput.setText(tradeUtility.formatPriceRoundFloor(4, goItem.YCLOSE));
					}else{
						priceInput.setText(goItem.YCLOSE);
						goItem.YCLOSE = "0";
					}
				}
			}

			priceInput.setSelection(priceInput.getText().length());
		} catch (Exception e) {
			// Any failure, such as a null YCLOSE, leaves the price input empty.
			priceInput.setText("");
			priceInput.setSelection(0);
		}
	}

	protected void setMarket() {
		marketNames = getShowMarks();

		if(goSetup.getCurrencySelectMode() == 0){
			marketButton = (Button) orderView.findViewById(R.id.go_market_market_text);
			currencyButton = null;
		}else if(goSetup.getCurrencySelectMode() == 1){
			marketButton = (Button) orderView.findViewById(R.id.go_market_and_currency_market_text);
			currencyButton = (Button) orderView.findViewById(R.id.go_market_and_currency_currency_text);

			if (tpParameters.getCURRACC_SHOW() != null) {
                specialAccountNames = tpParameters.getCURRACC_SHOW();
			} else {
				// Names used when the parameters supply no currency-account list.
				specialAccountNames = new String[]{"外幣專戶", "台幣交割戶"};
			}

			accountNames2 = specialAccountNames;
			currencyButton.setText(specialAccountNames[0]);
			int width = (int) UICalculator.getWidth(activity) / 3;
			createSpecialAccountPopupWindow();
			currencyButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(specialAccountPopup != null){
						specialAccountPopup.dismiss();
						// Dismissing first makes a repeated click re-anchor the popup below the
						// button instead of stacking a second one.
						specialAccountPopup.showAsDropDown(currencyButton, 0, 10);
					}
				}
			});
		}

		createMarketPopupWindow();
		marketButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(marketPopup != null){
					marketPopup.dismiss();
					marketPopup.showAsDropDown(marketButton, 0, 10);
				}
			}
		});

		marketButton.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
									  int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Message 3 is sent only when no order side was passed in accountTypes[3].
				if(accountTypes == null || (accountTypes.length < 4 || accountTypes[3] == null)){
					uiHandler.sendEmptyMessage(3);
				}

				setMarketView();
			}
		});

		// lastPriceIndex and lastStockCode are static one-shot values. They restore the market,
		// request a "p" telegram for the saved code, and are then reset.
		if(lastPriceIndex != -1 && !TextUtils.isEmpty(lastStockCode)){
			marketButton.setText(marketNames[lastPriceIndex]);
			lastPriceIndex = -1;
			PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.getTPProdID(), lastStockCode, this);
			lastSearchTelegram = lastStockCode;
			lastStockCode = "";
		}else{
			int goMarketIndex = AccountDialog.getGoMarketIndex();
			// A -1 index is treated as 0. The market is matched by display name against MARK_SHOW;
			// if no name matches, the raw index is used instead.
			if (goMarketIndex == -1) goMarketIndex = 0;
			String goMarketName = TPParameters.getInstance().getMARK_SHOW()[goMarketIndex];

			boolean isFound = false;

			for (int i = 0; i < marketNames.length; i++) {
				if (marketNames[i].equals(goMarketName)) {
					accountIndex3 = i;
					isFound = true;
					break;
				}
			}

			if (!isFound) {
				try {
					accountIndex3 = goMarketIndex == -1 ? 0 : goMarketIndex;
				} catch (Exception e) {
					e.printStackTrace();
					accountIndex3 = 0;
				}
			}

			marketButton.setText(marketNames[accountIndex3]);
		}

		if(currencyButton != null && specialAccountNames != null){
			// Restores the saved currency-account choice, defaulting to the first entry.
			int selectIndex = sharedPreferences.getInt("accountSpinnerIndex", 0);
			currencyButton.setText(specialAccountNames[selectIndex]);
		}
	}
}

package com.drateto.trade.order;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.OrderBoxV2;
import com.drateto.securities.utility.TPParameters;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.trade.R;
import com.drateto.trade.setup.Order_setup;
import com.drateto.trade.setup.SO_Setup;
import com.drateto.trade.widget.IStockEditText;
import com.drateto.trade.widget.StockEditText;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.widget.DratetoWebView;
import java.util.Hashtable;

public class OddLotTrade extends BaseTrade implements ICallback, IStockEditText,
		CustomGetPriceSpinner.OnSpinnerEventsListener {

	protected StockEditText stockInput;


	protected TextView errorText;
	protected SharePreferenceManager preferenceManager;
	protected SO_Setup setup;
	protected Hashtable<String, String> accountTable;
	protected Hashtable<String, String> cache3007;
	protected TextView unitLabel;
	protected TextView limitLabel;
	protected ImageView changeButton;
	protected CustomGetPriceSpinner priceSpinner;
	protected TextView loanInfoView;
	protected boolean isLoading = false;
	protected boolean stockAlertPending = false;
	protected boolean cashMarginFlag = false;
	public boolean isSY = false;
	protected boolean isAutoRefresh;
	protected boolean editorActionDone;
	protected boolean isDirty;
	protected String[] priceFlagNames;
	@SuppressLint("HandlerLeak")
	protected Handler messageHandler;
	protected RadioGroup.OnCheckedChangeListener bidCheckListener;
	protected RadioGroup.OnCheckedChangeListener askCheckListener;
	protected AdapterView.OnItemSelectedListener priceItemSelectListener;
	protected GetPriceSpinnerAdapter priceSpinnerAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Odd-lot mode is switched on right after the base setup and before any account, argument
		// or view work runs.
		oddLotMode = true;


		setup = SO_Setup.getInstance();
		setup.setPID(CommonInfo.prodID);
		setup.init();

		userInfo = loadAccountsForUser(accountFlag, 0);

		// Odd-lot order data is read first, and "SYDATA" only when it is absent. isSY turns true
		// only through that fallback, and hasOrderData is true if either key held an array.
		if (getArguments() != null) {
			accountTypes = getArguments().getStringArray("ODDDATA");
			if (accountTypes == null) {
				accountTypes = getArguments().getStringArray("SYDATA");
				if (accountTypes != null) {
					isSY = true;
				}
			}
			hasOrderData = accountTypes != null;
		}
		// The shared push observer is removed only if it is currently registered.
		if (NetworkManager.getInstance().hasObserver(pushObserver)) {
			NetworkManager.getInstance().removeObserver(pushObserver);
		}

		if (savedInstanceState == null) {
			hasSavedState = false;
			savedCode = "";

		} else {
			// On restore, the saved stock code feeds both accountKey and savedCode, and
			// pendingLoad makes onStart request that stock's full data once.
			accountKey = savedCode = savedInstanceState.getString("IDCODE");
			hasSavedState = true;
			pendingLoad = true;


			// These keys pair with onSaveInstanceState: "oldPrice" holds the price text and
			// "oldVol" holds the quantity text.
			lastTradeCode = savedInstanceState.getString("oldPrice");
			lastPrice = savedInstanceState.getString("oldVol");
		}

		tickRowLimit = 5;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		tradeLocked = true;
		super.onCreateView(inflater, container, savedInstanceState);



		preferenceManager = new SharePreferenceManager(getContext());
		preferenceManager.loadPreference();

		// The cost explanation opens by itself until "KNOW_AFTER" is stored as true. The info icon
		// and the layout below always open it, passing true instead of false.
		if (!preferenceManager.getBoolean("KNOW_AFTER", false)) {
			showCostExplanationDialog(ACCInfo.getMessage("COST_EXPLANATION_TITLE"), ACCInfo.getMessage("COST_EXPLANATION"), ACCInfo.getMessage("COST_EXPLANATION_BTN_TXT"), false);
		}
		setTabPreference("證券");


		initQuickButtons();

		stockNameView = (TextView) orderView.findViewById(R.id.StockNameTextView);

		initView();
		setBest5View();
		initPriceView();
		// 等initview完在重設
		TextView titleV = (TextView) actionBarView.findViewById(R.id.tv_function_title);
		titleV.setText(ACCInfo.getMessage("ODDLOT_TRADE"));

		// 手動換股
		changeButton = (ImageView) orderView.findViewById(R.id.But_Change);
		changeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editorActionDone = true;
				// This amounts to (isAutoRefresh or no stock loaded) with 1 to 6 characters typed.
				// Any other case posts message 7 with an empty payload instead of a lookup.
				if ((isAutoRefresh || !isAutoRefresh  && stockItem== null)&& stockInput != null && stockInput.getText().toString().length() <= 6 && stockInput.getText().toString().length() >= 1) {

					// Input that fails the KEY_IN_RULE4 check is recoloured and the error text is
					// shown. No lookup is made and the keyboard stays open.
					if (!((IFunction) activity).checkInputWord(stockInput.getText().toString().trim(), configProperties.getProperty("KEY_IN_RULE4"), configProperties.getProperty("INPUT_RULE4"))) {
						stockInput.setTextColor(SkinUtility.getColor(SkinKey.Z11));
						errorText.setVisibility(View.VISIBLE);
						return;
					}
					CheckStockData(stockInput.getText().toString());
					isAutoRefresh = false;
				}
				else {
					Message message = new Message();
					message.what = 7;
					message.obj = "";
					messageHandler.sendMessage(message);
				}
				if (stockInput != null) {
					CommonUtility.hiddenKeyboard(activity);
				}
			}
		});


		// 價格
		priceInput = (EditText) orderView.findViewById(R.id.ET_Price);
		priceInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(isCancelOrder()) return;

				if (!hasFocus) {
					if (!validatePriceRange(priceInput.getText())) {
						return;
					}
				}
			}
		});

		priceInput.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 用手輸入要改文字顏色
				try {
					// A non-numeric price, such as a limit label, is cleared on touch, tagged "M1"
					// and the spinner returns to item 0. Returning false lets normal touch
					// handling go on.
					Float.valueOf(priceInput.getText().toString());
				} catch (Exception e) {
					priceInput.setText("");
					priceInput.setTextColor(Color.WHITE);
					priceInput.setTag("M1");
					priceSpinner.setSelection(0);
				}
				return false;
			}
		});

		if(orderBox != null) {
			// Margin type 1 sets SMFLAG, type 2 clears both flags, and type 3 sets only
			// cashMarginFlag. Any other value leaves both as they were.
			if(orderBox.isEnableResult3(0)) {
				int margin = checkMarginType();
				if(margin == 1) {
					accInfo.setSMFLAG(true);
					cashMarginFlag = false;
				} else if(margin == 2) {
					accInfo.setSMFLAG(false);
					cashMarginFlag = false;
				} else if(margin == 3) {
					accInfo.setSMFLAG(false);
					cashMarginFlag = true;
				}
			}
		}

		//成本說明
		ImageView ib_info = (ImageView) orderView.findViewById(R.id.ib_info);
		ib_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCostExplanationDialog(ACCInfo.getMessage("COST_EXPLANATION_TITLE"), ACCInfo.getMessage("COST_EXPLANATION"), ACCInfo.getMessage("COST_EXPLANATION_BTN_TXT"), true);
			}
		});
		LinearLayout costexplanation_layout = (LinearLayout) orderView.findViewById(R.id.costexplanation_layout);
		costexplanation_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showCostExplanationDialog(ACCInfo.getMessage("COST_EXPLANATION_TITLE"), ACCInfo.getMessage("COST_EXPLANATION"), ACCInfo.getMessage("COST_EXPLANATION_BTN_TXT"), true);
			}
		});

		// The spinner must be bound here because the stockItem branch below calls setSelection
		// before the adapter is attached.
		priceSpinner = (CustomGetPriceSpinner) orderView
				.findViewById(R.id.Btn_GetPrice);



		setupBestFiveView();

		((RadioGroup) orderView.findViewById(R.id.SO_SRG_BS))
				.setOnCheckedChangeListener(bidCheckListener);

		// 借券提示
		loanInfoView = (TextView) orderView.findViewById(R.id.TV_Loan);

		dayTradeMsgView = (TextView) orderView.findViewById(R.id.TV_DATTRADE);

		// 委託股數
		quantityInput = (EditText) orderView.findViewById(R.id.ET_VOL);

		// 零股 上限
		unitLabel = (TextView) orderView.findViewById(R.id.TV_Unit);
		limitLabel = (TextView) orderView.findViewById(R.id.TV_Comment);

		if (stockItem != null) {
			if (stockItem.unit != null) {
				String comment;
				// The limit is one less than the board-lot unit. For example, unit "1000" shows
				// "上限999". A non-numeric unit makes parseInt throw.
				comment = "上限" + (Integer.parseInt(stockItem.unit) - 1);
				((TextView) orderView.findViewById(R.id.TV_Comment))
						.setText(comment);
				unitLabel.setText("單位:股");
			}
		}

		((RadioGroup) orderView.findViewById(R.id.SO_SRG_TYPE))
				.setOnCheckedChangeListener(askCheckListener);
		if (stockItem != null) {
			priceInput.setText(stockItem.oddIntraDeal);
			priceSpinner.setSelection(0);

			// The price watcher is attached only when a stock is already loaded at this point.
			priceInput.addTextChangedListener(priceChangeWatcher);
		}

		priceInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		priceInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (isCancelOrder()) return false;

				// Both paths return false, so the IME's default Done handling still runs.
				// Validation is done only for its side effects.
				if (!validatePriceRange(priceInput.getText())) {
					return false;
				}
				return false;
			}
		});

		View.OnTouchListener touchListener = new ButtonListener();

		// 價格加減
		((ImageButton) orderView.findViewById(R.id.Price_In))
				.setOnTouchListener(touchListener);
		((ImageButton) orderView.findViewById(R.id.Price_Dec))
				.setOnTouchListener(touchListener);


		LinearLayout scrollView = (LinearLayout) orderView
				.findViewById(R.id.scroll_view_layout);
		scrollView.setTag("background");
		scrollView.setOnTouchListener(touchListener);

		// RadioButton的初始值設定，使用者屬性的委託方向

		if (isRestored) {

			// After a restore, the default buy/sell side is skipped only when order data arrived
			// and a stock is already loaded.
			if (accountTypes == null) {
				SetupDefBS(accInfo.getBSMODE());
			} else {
				if (stockItem == null)
					SetupDefBS(accInfo.getBSMODE());
			}

		} else {
			SetupDefBS(accInfo.getBSMODE());
		}

		initFirstSellCheckBox();

		if (stockItem != null && stockItem.marketType != null
				&& !stockItem.marketType.equals("06")) {
			priceSpinner.setEnabled(true);
			priceSpinner.setClickable(true);
		} else
			priceSpinner.setClickable(false);

		if (stockAlertPending) {
			ShowStockAlert();
		}

		// 股數加減
		((ImageButton) orderView.findViewById(R.id.IV_VOL_ADD))
				.setOnTouchListener(touchListener);
		((ImageButton) orderView.findViewById(R.id.IV_VOL_DEC))
				.setOnTouchListener(touchListener);

		SetupOSSData();

		// Passed-in order data takes precedence over the saved account key. Its code carries the
		// ".OD" odd-lot suffix, which is stripped before lookup.
		if(accountTypes != null && !TextUtils.isEmpty(accountTypes[0])) {

			CheckStockData(accountTypes[0].replaceAll(
					".OD", ""));

		} else if(accInfo.isSTOCK_ORDER_BUTTONS() && !TextUtils.isEmpty(accountKey)){

			CheckStockData(accountKey);
		}

		setStockInputView();


		priceSpinner = (CustomGetPriceSpinner) orderView
				.findViewById(R.id.Btn_GetPrice);

		// Server-defined names win. Otherwise SOLIMIT 1 offers the current price plus limit-up for
		// buy or limit-down for sell, and SOLIMIT 2 offers the current price only. The choice is
		// fixed from the side checked at view creation.
		if (tpParameters.getSOPRICEFLAG_NAME() != null) {
			priceFlagNames = tpParameters.getSOPRICEFLAG_NAME();
		} else if (TPParameters.getInstance().getSOLIMIT() == 1) {

			RadioGroup rg = (RadioGroup) orderView.findViewById(R.id.SO_SRG_BS);
			if (rg.getCheckedRadioButtonId() == R.id.s_rb_buy) {
				priceFlagNames = new String[]{
						"現價"
						, "漲停"
				};
			} else {
				priceFlagNames = new String[]{
						"現價"
						, "跌停"
				};
			}

		} else if (TPParameters.getInstance().getSOLIMIT() == 2) {
			priceFlagNames = new String[]{
					"現價"
			};
		}



		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(activity, R.layout.order_get_price_spinner_item, R.id.text1, priceFlagNames);
		spinnerAdapter.setDropDownViewResource(R.layout.order_get_price_spinner_dropdown_item);

		priceSpinnerAdapter = new GetPriceSpinnerAdapter(spinnerAdapter, R.layout.order_get_price_spinner_item, activity);
		priceSpinner.setAdapter(priceSpinnerAdapter);
		priceSpinner.setOnItemSelectedListener(priceItemSelectListener);
		priceSpinner.setSpinnerEventsListener(this);

		priceSpinner.setEnabled(true);
		priceSpinner.setClickable(true);

		// 下拉選單顯示在按鈕下方
		priceSpinner.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The listener removes itself after the first layout, so the button height is
				// added to the offset only once.
				priceSpinner.setDropDownVerticalOffset(priceSpinner.getDropDownVerticalOffset() + priceSpinner.getHeight());
				priceSpinner.getViewTreeObserver().removeOnGlobalLayoutListener(this);

			}
		});




		orderView.findViewById(R.id.so_layout_pricebar).setVisibility(View.GONE);

		orderView.findViewById(R.id.layout_type).setVisibility(View.VISIBLE);

		if (accountTypes == null) {
			quantityInput.setSelection(quantityInput.getText().length());
		}

		onTradeReset();

		RadioGroup priceType = (RadioGroup) orderView.findViewById(R.id.SO_SRG_PRICE_TYPE);
		// Alpha 50 of 255 dims the group to about 20%. The text colour "#1AFFFFFF" is white at
		// alpha 0x1A, which is 26 of 255, about 10%.
		priceType.getBackground().setAlpha(50);
		RadioButton priceType2 =  (RadioButton) orderView.findViewById(R.id.s_rb_price_type2);
		priceType2.setTextColor(Color.parseColor("#1AFFFFFF"));


		this.setConfirmButtonEnabled(stockItem != null);

		//下單設定
		if(accInfo.isEnableOrderHint()){
			actionBarView.findViewById(R.id.iv_order_menu).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only one order-setup popup opens at a time. On dismiss, orderBox is rebuilt
					// from tradeConfig before the popup check runs again.
					if(orderSetup != null && orderSetup.isShow()){
						return;
					}

					CommonUtility.hiddenKeyboard(activity);

					orderSetup = new Order_setup(activity);
					orderSetup.setOrderView(true);
					orderSetup.showAsDropDown(orderView);
					orderSetup.setListener(new Order_setup.Listener() {
						@Override
						public void dismiss() {
							orderBox = new OrderBoxV2(activity, tradeConfig);
							checkPopupWindow();
						}
					});
				}
			});
		}

		return orderView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Focus changes during teardown no longer trigger price validation.
		priceInput.setOnFocusChangeListener(null);
		if (stockInput != null) {
			CommonUtility.hiddenKeyboard(activity, stockInput);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (priceInput != null && priceInput.getText().length() > 0) {
			String targetPrice = priceInput.getText().toString();
			// The tag and colour are restored from the price label: 跌停 gives green "#1", 平盤 gives
			// white "#5" and 漲停 gives red "#9". Anything else counts as a typed price, "M1".
			if (targetPrice.contains("跌停")) {
				priceInput.setTextColor(Color.rgb(0, 102, 0));
				priceInput.setTag("#1");
			} else if (targetPrice.contains("平盤")) {
				priceInput.setTextColor(Color.WHITE);
				priceInput.setTag("#5");
			} else if (targetPrice.contains("漲停")) {
				priceInput.setTextColor(Color.RED);
				priceInput.setTag("#9");
			} else {
				priceInput.setEnabled(true);
				priceInput.setTextColor(Color.WHITE);
				priceInput.setTag("M1");

			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The stock code is saved from the input's tag, not its text, and only when a tag is set.
		if (stockInput != null && stockInput.getTag() != null) {
			outState.putString("IDCODE", stockInput.getTag().toString());
		}
		if (priceInput != null) {
			lastTradeCode = priceInput.getText().toString();
			outState.putString("oldPrice", lastTradeCode);
		}
		if (quantityInput != null) {
			lastPrice = quantityInput.getText().toString();
			outState.putString("oldVol", lastPrice);
		}
	}

	@Override
	public void onSpinnerClosed() {
		priceSpinner.setBackground(activity.getResources().getDrawable(R.drawable.order_get_price_spinner_selector, null));
		priceSpinnerAdapter.setSpinnerTextViewColor(false);
	}

	@Override
	public void onSpinnerOpened() {
		priceSpinner.setBackground(activity.getResources().getDrawable(R.drawable.order_get_price_spinner_selector2, null));
		priceSpinnerAdapter.setSpinnerTextViewColor(true);
		CommonUtility.hiddenKeyboard(activity);
	}

	@Override
	public void onStart() {
		super.onStart();

		// This is a one-shot full-data request for a stock restored in onCreate.
		if (pendingLoad && !TextUtils.isEmpty(accountKey)) {
			stockRequest = PublishTelegram.getInstance().send(
				"S", FunctionTelegram.getInstance()
					.getSTKFull(accountKey), this);
			pendingLoad = false;
		}


	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		checkPopupWindow();
	}

	/**
	 * 證券下單推送
	 **/
	protected void orderPush() {
		if(stockItem != null) {
			PushStock(stockItem.code);
			// The stock is subscribed under both its board code and its ".OD" odd-lot code.
			PushStock(stockItem.code + ".OD");
		}
	}

	@Override
	protected void onTickUpdated(String[] result) {

		if (result != null) {
			clearView();
			stockItem = null;
			// The incoming array is copied. Index 0 is the code, 1 the quantity and 4 the side
			// ("B"/"S"), so it needs at least five entries.
			accountTypes = result.clone();
			if(!TextUtils.isEmpty(accountTypes[0])) {
				CheckStockData(accountTypes[0].replaceAll(
						".OD", ""));
			}
			quantityInput.setText(accountTypes[1]);
			// Side mapping is "B" to "1", "S" to "2", and anything else to "0", the same in both
			// branches.
			if (accountTypes[4].equals("B")) {
				((RadioButton) orderView.findViewById(R.id.s_rb_buy))
						.setChecked(true);
				SetupDefBS("1");
			} else if (accountTypes[4].equals("S")) {
				((RadioButton) orderView.findViewById(R.id.s_rb_sell))
						.setChecked(true);
				SetupDefBS("2");
			} else {
				SetupDefBS("0");
			}
			isDirty = true;

		} else {
			// The six slots are 0 code, 1 and 2 quantity, 3 the constant "G", 4 side and 5 price.
			// They are filled from the inputs before clearView wipes them.
			result = new String[6];
			result[0] = stockInput.getText().toString();
			result[2] = quantityInput.getText().toString();
			result[1] = quantityInput.getText().toString();
			result[5] = priceInput.getText().toString();
			if (((RadioButton) orderView.findViewById(R.id.s_rb_buy))
					.isChecked()) {
				result[4] = "B";
			} else if (((RadioButton) orderView.findViewById(R.id.s_rb_sell))
					.isChecked()) {
				result[4] = "S";
			} else {
				result[4] = "";
			}
			result[3] = "G";
			clearView();
			accountTypes = result;
			hasOrderData = true;
			if (NetworkManager.getInstance().hasObserver(pushObserver)) {
				NetworkManager.getInstance().removeObserver(pushObserver);
			}

			stockInput.setText(accountTypes[0]);
			if (accountTypes[4].equals("B")) {
				((RadioButton) orderView.findViewById(R.id.s_rb_buy))
						.setChecked(true);
				SetupDefBS("1");
			} else if (accountTypes[4].equals("S")) {
				((RadioButton) orderView.findViewById(R.id.s_rb_sell))
						.setChecked(true);
				SetupDefBS("2");
			} else {
				SetupDefBS("0");
			}
			isDirty = true;
			searchStockEvent();
		}
	}

	@Override
	public void pushStockData(STKItem data) {
		// This expects stockItem to be loaded already. Pushed fields are merged into it, then
		// message 0 refreshes the view.
		STKItemUtility.updateItem(stockItem, data);

		onTickListUpdated(stockItem.oddIntraTick);
		messageHandler.sendEmptyMessage(0);
	}

	protected void queryLoanData(boolean isSY) {

		// With trade3007 mode 2, the loading flag is cleared before the dialog is built.
		if (tpParameters.getTrade3007() == 2) {
			isLoading = false;
		}
		String html;
		// isSY selects the HTML cached in cache3007. Otherwise it comes from accountTable.
		if (!isSY) {
			html = accountTable.get("HTML");

		} else {
			html = cache3007.get("HTML");
		}


		WebView web = new DratetoWebView(activity);
		web.loadDataWithBaseURL("about:blank", wrapHtml(ReadCSS(), html),
				"text/html", "utf-8", null);

		new AlertDialog.Builder(activity)
				.setTitle(ACCInfo.getMessage("ALLOCATION_OF_MARGIN"))
				.setView(web).setPositiveButton("關　閉", null).show();
	}


}

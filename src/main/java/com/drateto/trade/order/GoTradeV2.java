package com.drateto.trade.order;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import com.drateto.network.ICallback;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.GOItem;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.trade.R;
import com.drateto.trade.setup.GO_Setup;
import com.drateto.trade.widget.IGoPrice;
import com.drateto.trade.widget.IStockEditText;
import com.drateto.trade.widget.StockEditText;
import com.drateto.variable.object.CommonSearchInterface;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SpPdasn2sid2Detail;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import java.util.ArrayList;
import java.util.Calendar;

public class GoTradeV2 extends BaseTrade implements ICallback, IStockEditText {

	/**
	 * Static, so the last order, code and price index are shared by every instance of this screen.
	 */
	protected static String[] lastOrderData;
	protected static String lastStockCode = "";
	protected static int lastPriceIndex = -1;

	// ====== 常量 ======
	private static final int HANDLER_GO_SPREADSHEET = 7;

	private static final int HANDLER_GO_PURCHASINGPOWER = 10;
	private static final int HANDLE_FUZZY_SEARCH = 11;
	/**
	 * Public so other classes can post it to uiHandler to close the keyboard.
	 */
	public static final int HIDE_KEYBOARD = 12;


	// ====== 交易狀態旗標 ======
	boolean bestFiveShown;      // 最優五檔是否顯示
	protected boolean hasQuote;            // 是否有行情資料
	protected boolean aonSelected;
	protected String pendingCode;
	protected String pendingPrice;
	protected String stockCode = "";       // 商品代碼
	protected boolean isFromSearch = false;
	protected boolean capBuyOnly = false;
	protected boolean hasInitArgs = false;
	protected boolean aonEnabled = false;

	// ====== 商品/設定物件 ======
	protected GO_Setup goSetup;    // GO 設定
	protected GOItem goItem;       // GO 商品資料

	// ====== 共用 View ======
	private View.OnFocusChangeListener inputFocusChangeListener; // 輸入框焦點切換監聽

	// ====== 常用常數組 ======
	// 市場代碼與市場名稱
	protected String marketCode = "HK";
	protected String[] marketNames = {"香港股市", "美國股市"};
	// 帳戶顯示名稱清單
	protected String[] accountNames2 = {"台幣專戶", "外幣專戶"};

	// ====== 各種帳戶/彈窗等 View ======
	protected PopupWindow marketPopup;
	protected ImageView changeButton;
	protected EditText memoEditText;

	// ====== 核心互動 View ======
	protected EditText currencyEdit2;
	protected RadioGroup bsRadioGroup;
	protected EditText amountEditText;
	protected StockEditText stockCodeEdit;    // 股票代號
	protected TextView itemNameView;

	// ====== 預估金額/計算 View 與文字 ======
	protected EditText currencyEdit1;
	protected TextView estimatedText;
	protected TextView estimatedBuyText;
	protected TextView chargeCurrencyView0;
	protected TextView chargeCurrencyView2;
	protected String currencySummary = "";
	protected String lastQuantityText = "";
	protected String accountTypeName = "";

	// ====== 市場/帳戶屬性 ======
	protected PopupWindow specialAccountPopup;
	protected String[] specialAccountNames;

	// ====== 金融相關 View ======
	protected TextView buyPriceText;
	protected Spinner currencySpinner;

	// 幣別選項
	protected String[] currencyCodesHK = {"HKD", "NTD", "USD", "JPY", "SGD", "EUR", "AUD"};
	protected String[] currencyCodesTW = {"HKD", "NTD", "USD", "JPY", "SGD", "EUR", "AUD"};
	protected String[] currencyCodesUS = {"USD", "NTD", "HKD", "JPY", "SGD", "EUR", "AUD"};

	protected Calendar calendar;

	// 其他解耦出的 View
	protected Button findBalanceButton;
	protected Button clearButton;
	protected ImageButton unitDownButton = null;
	protected ImageButton unitUpButton = null;
	protected ImageButton priceDownButton = null;
	protected ImageButton priceDecButton = null;

	// ====== 市場價格相關 TextView ======
	protected TextView yCloseView = null;     // 昨收價
	protected TextView limitUpText = null;
	protected TextView buyingPowerView = null;
	protected TextView availableView = null;
	protected TextView dealPriceView = null;
	protected TextView buyPriceView = null;
	protected TextView maxQtyView = null;
	protected TextView lotSizeView = null;

	// ====== 其它 UI ======
	protected IGoPrice priceWidget = null;
	protected LinearLayout unitHintLayout = null;
	protected LinearLayout priceHintLayout = null;

	// Handler：處理商品資料、行情、推檔、搜尋等
	@SuppressLint("HandlerLeak")
	protected Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0: {
					if (bestFiveShown) stopPush();

					String code = stockCode;
					// With no code entered, the second entry of accountTypes is requested instead.
					if (TextUtils.isEmpty(code) && accountTypes != null && accountTypes.length > 0) {
						code = accountTypes[1];
					}
					getGOItemData(code);
					break;
				}

				case 1: {
					hasQuote = false;
					if (goItem != null) {
						// A quote is expected only when the item carries a quote ID. Without one
						// the progress dialog is closed here; case 2 always closes it.
						hasQuote = !TextUtils.isEmpty(goItem.dratetoQuoteID);
						showStockItem(hasQuote);

						// An empty or "0" trade unit means lots cannot be stepped, so the unit
						// buttons are disabled and the unit hint is hidden.
						if (TextUtils.isEmpty(goItem.TRADEUNIT) || goItem.TRADEUNIT.equals("0")) {
							unitUpButton.setEnabled(false);
							unitDownButton.setEnabled(false);
							unitHintLayout = orderView.findViewById(R.id.go_layout_unit_hint);
							unitHintLayout.setVisibility(View.INVISIBLE);
						} else {
							unitUpButton.setEnabled(true);
							unitDownButton.setEnabled(true);
							unitHintLayout = orderView.findViewById(R.id.go_layout_unit_hint);
							unitHintLayout.setVisibility(View.VISIBLE);
						}

						boolean hasTick = goItem.hasTickInfo();
						// A JPOS made only of zeros, such as "0", "00" or "0.000", counts as no
						// price step, the same as an empty one.
						boolean hasJpos = !TextUtils.isEmpty(goItem.JPOS) && !goItem.JPOS.matches("^[0]+(\\.[0]+)?$");

						if (hasTick || hasJpos) {
							if (goItem.hasTickInfo()) {
								// The tick group may run in either order, so the smaller of its
								// first and last tick becomes the price step in JPOS.
								float first = Float.valueOf(goItem.tickInfoGroup.get(0).tick);
								float last = Float.valueOf(goItem.tickInfoGroup.get(goItem.tickInfoGroup.size() - 1).tick);
								goItem.JPOS = (first < last) ? goItem.tickInfoGroup.get(0).tick
										: goItem.tickInfoGroup.get(goItem.tickInfoGroup.size() - 1).tick;
							} else if (goItem.JPOS.isEmpty()) {
								goItem.JPOS = "0.01";
							}
							priceDecButton.setEnabled(true);
							priceDownButton.setEnabled(true);
							priceHintLayout = orderView.findViewById(R.id.go_layout_price_hint2);
							priceHintLayout.setVisibility(View.VISIBLE);
							setupMinTick(goItem);
						} else {
							priceDecButton.setEnabled(false);
							priceDownButton.setEnabled(false);
							priceHintLayout = orderView.findViewById(R.id.go_layout_price_hint2);
							priceHintLayout.setVisibility(View.INVISIBLE);
						}

						onResumeHook();
						onOrderHook();
						onStockSelected(goItem.GSTOCKID);
					}
					// Runs even when goItem is null, so the inputs are reset after a failed lookup
					// too.
					onInputReset();

					if (!hasQuote) stopProgressDialog();
					break;
				}

				case 2: {
					if (stockItem != null) {
						setPrice(stockItem, false);
						setSaveDataView();
						setupMinTick(goItem);
						if (bestFiveShown) {
							setBestFiveData();
							sendPush(stockItem);
							if (orderView.findViewById(R.id.detial_layout_PriceView) != null)
								orderView.findViewById(R.id.detial_layout_PriceView).setVisibility(View.VISIBLE);

							if (stockItem != null) {
								onTickListUpdated(stockItem.tick);
							}
						}

						// 依市場更新 Tick mapping
						String key = goItem.MARKET;
						if (stockItem != null && tpParameters.hasMark(stockItem.marketType)) {
							key = stockItem.marketType;
						}
						TickInfoUtil.getInstance().addGOTickInfo(key, goItem.tickStr);
						SetupPrePrice();

						LinearLayout layout = orderView.findViewById(R.id.go_layout_nowprice1);
						if (layout.getVisibility() == View.VISIBLE) {
							yCloseView = layout.findViewById(R.id.go_nowprice1_TV_YCLOSE);
							if (!TextUtils.isEmpty(stockItem.yClose)) {
								// Text is fitted to one fifth of the screen width.
								UICalculator.setAutoText(yCloseView, stockItem.yClose, (int)
										UICalculator.getWidth(activity) / 5, UICalculator.getRatioWidth(activity, 18));
							} else {
								UICalculator.setAutoText(yCloseView, messageProperties.getProperty("GO_NO_YCLOSE", "無提供昨收價"), (int)
										UICalculator.getWidth(activity) / 5, UICalculator.getRatioWidth(activity, 18));
							}
						}
					}
					stopProgressDialog();
					break;
				}

				case 3: {
					clearViewData();
					clearflag();
					if (bestFiveShown) {
						if (bestFiveOrderView != null) resetBestFiveView();
						resetDefaultTick();
					}
					break;
				}

				case 5: {
					setBestFiveData();
					setPrice(stockItem, true);
					if (orderView.findViewById(R.id.detial_layout_PriceView) != null)
						orderView.findViewById(R.id.detial_layout_PriceView).setVisibility(View.VISIBLE);
					if (stockItem != null) {
						onTickListUpdated(stockItem.tick);
					}
					break;
				}

				case 99: {
					updateTickData((ArrayList) msg.obj);
					break;
				}

				case 6: {
					goToSearch();
					break;
				}

				case HANDLER_GO_SPREADSHEET: {
					String spread = (String) msg.obj;
					// Keeps only the text between the first "|>0" and the last "|>", so
					// "A|>0abc|>" becomes "abc". Without a "|>0" marker the whole string is shown.
					if (spread.indexOf("|>0") != -1 && spread.indexOf("|>") != -1) {
						spread = spread.substring(spread.indexOf("|>0") + 3, spread.lastIndexOf("|>"));
					}
					((TextView) orderView.findViewById(R.id.tv_spreadsheet)).setText(spread);
					break;
				}

				case 8:
					TPUtil.ShowCheckCodeErrorDialog(activity);
					break;

				case 9:
					doConfirm();
					break;

				case HANDLE_FUZZY_SEARCH:
					// The previous item is dropped before searching. US markets use search type 3;
					// all others use 5.
					goItem = null;
					int searchType = 5;
					if ("US".equals(marketCode)) {
						searchType = 3;
					} else if ("HK".equals(marketCode)) {
						searchType = 5;
					}
					((IFunction) activity).openSearchPage(
							new CommonSearchInterface() {
								@Override
								public void onStkItem(STKItem item, int type) {
									// When the mode switch is on and clearOnSwitch is not set, the
									// form is cleared before the picked code is filled in.
									if (switchEnabled && modeSwitch.getSwitchStatu() && !clearOnSwitch) {
										clearView();
									}
									// A suffix after the first dot is removed, so "0700.HK" is
									// entered as "0700" before the lookup.
									if (item.code.contains(".")) {
										stockCodeEdit.setText(item.code.substring(0, item.code.indexOf(".")));
									} else {
										stockCodeEdit.setText(item.code);
									}
									CheckStockData(stockCodeEdit.getText().toString());
								}

								@Override
								public boolean onStkItem(STKItem item, SpPdasn2sid2Detail sid2Detail, int type) {
									// Detail results are not handled here; returning false leaves
									// them to the caller.
									return false;
								}
							},
							stockCodeEdit.getText().toString(),
							searchType);
					break;

				case HIDE_KEYBOARD:
					CommonUtility.hiddenKeyboard(activity);
					break;
			}
		}
	};

	// 價格點擊填入編輯框
	protected View.OnClickListener priceTextClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String text = ((TextView) v).getText().toString().trim();
			// Placeholders ("", "--" and the no-previous-close message) are not copied; only real
			// prices fill the price box, with the caret placed at the end.
			if (!text.equals("") && !text.equals("--")
					&& !text.equals(ACCInfo.getMessage("GO_NO_YCLOSE"))) {
				priceInput.setText(text);
				priceInput.setSelection(text.length());
			}
		}
	};

	// Spinner 選擇變更後更新預估金額
	protected AdapterView.OnItemSelectedListener currencySpinnerListener2 = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			SetupEstimatedText();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	// 輸入變更時更新參考價，變更後更新預估金額
	protected TextWatcher priceTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		// The reference price follows every keystroke, and the estimate is recomputed once the
		// edit is applied.
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			SetupPrePrice();
		}

		@Override
		public void afterTextChanged(Editable s) {
			SetupEstimatedText();
		}
	};

	// 輸入變更後更新預估金額
	protected TextWatcher quantityTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			SetupEstimatedText();
		}
	};
	protected int selectedSideIndex = -1;
	int accountIndex2 = 0;
	protected int accountIndex3 = 0;
	protected Button marketButton = null;
	protected Button currencyButton = null;
	/**
	 * Default price step and lot size, used until an item supplies its own.
	 */
	double minTickSize = 0.001;
	int lotSize = 1;
	protected String initialPrice = "";
	protected String initialVolume = "";
	protected boolean confirmPending = false;

	// ====== 查詢/設定狀態 ======
	protected String lastSearchTelegram = "";

	// Radio 買賣切換
	protected RadioGroup.OnCheckedChangeListener sideCheckedListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
			// Both sides are reset to the unselected color first, so only the checked side is
			// highlighted.
			stockCodeEdit.clearFocus();
			((RadioButton) orderView.findViewById(R.id.g_rb_sell)).setTextColor(-6050126);
			((RadioButton) orderView.findViewById(R.id.g_rb_buy)).setTextColor(-6050126);
			if (checkId == R.id.g_rb_buy) {
				orderView.setBackgroundColor(activity.getResources().getColor(buyBackgroundColor));
				((RadioButton) orderView.findViewById(R.id.g_rb_buy)).setChecked(true);
				((RadioButton) orderView.findViewById(R.id.g_rb_buy)).setTextColor(-1);
				// The estimated amount applies only to buying; it is recomputed when buy is picked
				// and hidden for sell or no side.
				if (goSetup.isShowPreamount()) {
					orderView.findViewById(R.id.go_layout_customize3_preamount).setVisibility(View.VISIBLE);
					SetupEstimatedText();
				}
			} else if (checkId == R.id.g_rb_sell) {
				orderView.setBackgroundColor(activity.getResources().getColor(sellBackgroundColor));
				((RadioButton) orderView.findViewById(R.id.g_rb_sell)).setChecked(true);
				((RadioButton) orderView.findViewById(R.id.g_rb_sell)).setTextColor(-1);
				if (goSetup.isShowPreamount()) {
					orderView.findViewById(R.id.go_layout_customize3_preamount).setVisibility(View.GONE);
				}
			} else if (checkId == -1) {
				((RadioButton) orderView.findViewById(R.id.g_rb_buy)).setChecked(false);
				((RadioButton) orderView.findViewById(R.id.g_rb_sell)).setChecked(false);
				orderView.setBackgroundColor(activity.getResources().getColor(noneBackgroundColor));
				if (goSetup.isShowPreamount()) {
					orderView.findViewById(R.id.go_layout_customize3_preamount).setVisibility(View.GONE);
				}
			}
		}
	};
	protected View.OnClickListener priceAddClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			buttonEventPriceAdd();
		}
	};
	protected View.OnClickListener priceDecClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			buttonEventPriceDec();
		}
	};

}

/*
 * Drives a sub-brokerage stock order screen whose requests go as telegrams to TP_SERVER. A typed
 * code passes CheckStockData to uiHandler message 0, which queries the item; callback turns the
 * W6600 reply into goItem and posts message 1, which fills unit, tick and price and may request a
 * GETSTK quote and push updates. An order runs doConfirm, checkInput, buildTradeInfo, a confirm or
 * password step, SendOrder, RunSignData and SendTPCommand; the W1601 reply ends it. The flags
 * confirming and orderSubmitted, cleared by resetOrder, keep one order in flight, and the texts of
 * marketButton and currencyButton hold the current selections.
 */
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
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import com.drateto.network.TelegramData;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.widget.CustomDatePicker;
import com.drateto.securities.widget.DratetoCustomDatePickerDialog;
import com.drateto.securities.utility.DateUtility;
import com.drateto.trade.setup.TradeUtility;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.network.NetworkManager;
import com.drateto.securities.object.RawDataExceptions;
import com.drateto.securities.object.RawDataObj;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.utility.Base64;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.TradeHelper;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.utility.PhoneUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.utility.DialogUtility;
import com.drateto.network.NetworkStatus;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.trade.account.TPParse;
import com.drateto.variable.utility.MathUtility;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.BaseAdapter;
import android.widget.ListView;
import com.drateto.securities.accounts.AccountDialog;
import com.drateto.securities.phone.login.TPLoginCallback;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.utility.Logger;
import com.drateto.variable.object.trade.TradeImpl;
import android.text.InputFilter;
import com.drateto.securities.object.TickInfo;
import com.drateto.telegram.utility.FunctionTelegram;
import java.util.Map;
import java.util.Set;
import android.os.Bundle;
import com.drateto.trade.model.ITradeDrateto;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.widget.BestFiveOrderView;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import android.util.TypedValue;
import android.view.inputmethod.EditorInfo;
import android.widget.Toast;

/**
 * Telegram replies for item queries, quotes and orders come back through the ICallback methods
 * callback and callbackTimeout, because each send in this class passes this as the listener; the
 * stock input field calls back through IStockEditText.
 */
public class GoTradeV2 extends BaseTrade implements ICallback, IStockEditText {
    // State flags and telegram serials of this screen.
    protected boolean clearOnSwitch = false;
    /**
     * Set only by signCA when signing throws: signFailed becomes true and signSuccess false, and
     * orderSubmitted is cleared at the same time so that SendTPCommand refuses to send.
     */
    protected boolean signFailed = false;
    protected boolean signSuccess = true;
    /**
     * Set by RunSignData when signing the RAWGO raw text throws; SendTPCommand then shows the
     * signing failure text instead of the general send failure text.
     */
    protected boolean signCaFailed = false;
    /**
     * True from the moment a password or send step starts until resetOrder runs. The confirm
     * dialog's OK handler and Order_Comfirm test it so a second tap cannot start another send, and
     * SendTPCommand sends only while it is true.
     */
    protected boolean orderSubmitted = false;
    /**
     * Cleared when the order limit prompt in ShowCurrLimit is cancelled.
     */
    protected boolean orderConfirmed = false;
    /**
     * Read in onNetworkStatusChanged2: when true and pendingServerName is non-empty, a status-0
     * report from the matching server re-sends the item query with pendingServerName used as the
     * code, after which both are reset.
     */
    protected boolean pendingRequest = false;
    /**
     * Cleared at the end of doData once passed-in order data has been applied.
     */
    protected boolean loadingData = false;
    /**
     * Guard used by doConfirm against a second submission; resetOrder clears it.
     */
    protected boolean confirming = false;
    /**
     * True when order data arrived through the GODATA fragment argument or through setGoOrderData;
     * onCreateView then runs doData to apply it.
     */
    protected boolean hasGoData = false;
    /**
     * True when onCreate received a saved state, false on a fresh start.
     */
    protected boolean restoring = false;
    protected String pendingServerName = "";
    /**
     * Code saved under the IDCODE key; setStockInputView puts it back into the code field.
     */
    protected String savedIdCode = "";
    /**
     * Serial returned by the last PublishTelegram.send; every send in this class overwrites it.
     */
    protected int telegramSendId;
    /**
     * Same EditText as quantityInput; initCustomizedView assigns both in one statement.
     */
    protected EditText editVol;

    /** A new GO item (product data) has arrived and is about to be shown. */
    protected void onGoItemReady(boolean update) {
    }

    /** Ends the order in progress so the confirm button may start another. */
    protected void resetOrder(boolean fail) {
        // Both flags are cleared before restoreConfirmButton runs, so doConfirm accepts a new
        // submission as soon as the button is restored; fail is passed through unchanged. Cancels
        // and failed sends pass true, replies, timeouts and screen clears pass false.
        orderSubmitted = false;
        confirming = false;
        restoreConfirmButton(fail);
    }

    /** A mark code that is not one of the tradable markets. */
    protected boolean isInvalidMarkCode(String markCode) {
        // With no mark list every code counts as tradable and the result is false. Otherwise the
        // result is true only when markCode matches none of the marks, e.g. marks {"HK","US"} and
        // "SH" gives true; markCode must be non-null here because equals is called on it.
        String[] marks = getMarks();
        if (marks == null) {
            return false;
        }
        for (String mark : marks) {
            if (markCode.equals(mark)) {
                return false;
            }
        }
        return true;
    }


	protected static String[] lastOrderData;
	/**
	 * Static so it outlives this fragment: extraActions.saveCommand stores the last item search
	 * telegram here (a whole telegram, not a code), and setMarket in the next instance re-sends it
	 * and then clears it.
	 */
	protected static String lastStockCode = "";
	/**
	 * Market position saved together with lastStockCode; -1 means nothing is saved, and setMarket
	 * resets it to -1 after restoring the market button.
	 */
	protected static int lastPriceIndex = -1;

	// ====== 常量 ======
	private static final int HANDLER_GO_SPREADSHEET = 7;

	/**
	 * uiHandler message codes that have names; the other cases use bare numbers. The W6604 reply
	 * posts 10 with the reply message as obj, 11 opens the search page when the item query returns
	 * an empty id, and 12 hides the soft keyboard.
	 */
	private static final int HANDLER_GO_PURCHASINGPOWER = 10;
	private static final int HANDLE_FUZZY_SEARCH = 11;
	public static final int HIDE_KEYBOARD = 12;


	// ====== 交易狀態旗標 ======
	boolean bestFiveShown;      // 最優五檔是否顯示
	/**
	 * Whether the current item has a quote id. Handler message 1 sets it and, when it is false,
	 * closes the progress dialog itself, because no GETSTK reply will follow to close it.
	 */
	protected boolean hasQuote;            // 是否有行情資料
	/**
	 * Mirrors the AON radio button; checkInput uses it for the AON quantity limit and
	 * getConfirmText for the order type line.
	 */
	protected boolean aonSelected;
	/**
	 * Code last registered for push in sendPush; stopPush deregisters with the same value, so the
	 * two must stay paired.
	 */
	protected String pendingCode;
	/**
	 * Trimmed price text captured by checkInput and validated there.
	 */
	protected String pendingPrice;
	protected String stockCode = "";       // 商品代碼
	/**
	 * Despite its name, a skip flag for the currency setup dialog: currencySetupClick clears it,
	 * currencySpinnerListener turns the first selection event, fired when the adapter is set, into
	 * setting it true, and only later events fill the currency slots.
	 */
	protected boolean isFromSearch = false;
	/**
	 * True only for one product id when the order data has exactly four entries and side "B";
	 * checkMARKLIST then still restores the stored charge currencies.
	 */
	protected boolean capBuyOnly = false;
	/**
	 * Set when onCreateView takes the static goOrderData; setupMinTradeUnit uses it once to apply
	 * the order box default volume to the passed quantity, then clears it.
	 */
	protected boolean hasInitArgs = false;
	/**
	 * Set by setupAonView; false hides the AON row and skips the AON checks in checkInput and
	 * getConfirmText.
	 */
	protected boolean aonEnabled = false;

	// ====== 商品/設定物件 ======
	protected GO_Setup goSetup;    // GO 設定
	/**
	 * Item from the last W6600 reply; null before the first reply and after clearViewData or a
	 * fuzzy search. Methods such as getTick, setupMinTradeUnit and buildTradeInfo dereference it
	 * without a check and must run only once an item is loaded.
	 */
	protected GOItem goItem;       // GO 商品資料

	// ====== 共用 View ======
	private View.OnFocusChangeListener inputFocusChangeListener; // 輸入框焦點切換監聽

	// ====== 常用常數組 ======
	// 市場代碼與市場名稱
	protected String marketCode = "HK";
	/**
	 * Display names of the markets, replaced by getShowMarks in setMarket. Positions in this array
	 * are used as indexes into getMarks(), getCurrMarks() and MARK_SHOW, so those lists must share
	 * one order.
	 */
	protected String[] marketNames = {"香港股市", "美國股市"};
	// 帳戶顯示名稱清單
	protected String[] accountNames2 = {"台幣專戶", "外幣專戶"};

	// ====== 各種帳戶/彈窗等 View ======
	protected PopupWindow marketPopup;
	/**
	 * Bound to delegateClick, which runs onStockInputConfirm.
	 */
	protected ImageView changeButton;
	/**
	 * Set to the price input in checkInput; it is another name for that field, not a separate
	 * input.
	 */
	protected EditText memoEditText;

	// ====== 核心互動 View ======
	protected EditText currencyEdit2;
	/**
	 * Buy/sell group; sideCheckedListener recolors the screen on each change.
	 */
	protected RadioGroup bsRadioGroup;
	/**
	 * Third currency slot in the currency setup dialog; chargeCurrencyView2 is its main-screen
	 * counterpart.
	 */
	protected EditText amountEditText;
	/**
	 * Code input. Its tag holds the code of the last query or loaded item: onStockInputConfirm
	 * compares text and tag to choose between a new item query and the holdings page, and
	 * checkInput rejects an order while the tag is null or empty.
	 */
	protected StockEditText stockCodeEdit;    // 股票代號
	/**
	 * Item name view; showStockItem may hide it while a scrolling copy of the name animates.
	 */
	protected TextView itemNameView;

	// ====== 預估金額/計算 View 與文字 ======
	protected EditText currencyEdit1;
	/**
	 * Second estimate line, the amount converted to TWD, filled only for accounts whose name
	 * contains "台".
	 */
	protected TextView estimatedText;
	/**
	 * First estimate line, the buy amount in the item currency or the chosen currency.
	 */
	protected TextView estimatedBuyText;
    /**
     * First charge currency slot on the main screen; buyPriceText and chargeCurrencyView2 are
     * slots two and three, and setChargeCurrency writes all three by index 0 to 2.
     */
    protected TextView chargeCurrencyView0 = null;
	protected TextView chargeCurrencyView2;
	/**
	 * Set by buildTradeInfo to slot one followed by "@" and each later slot that is neither "--"
	 * nor empty, e.g. "HKD@USD" when slot three shows "--".
	 */
	protected String currencySummary = "";
	/**
	 * Despite its name, holds the selected market's display name, set by buildTradeInfo.
	 */
	protected String lastQuantityText = "";
	/**
	 * Display name of the chosen special account, set by buildTradeInfo for the confirm text.
	 */
	protected String accountTypeName = "";

	// ====== 市場/帳戶屬性 ======
	protected PopupWindow specialAccountPopup;
	/**
	 * Special account display names; setMarket and initCustomizedView fill it from CURRACC_SHOW or
	 * a two-name default and make accountNames2 refer to the same array.
	 */
	protected String[] specialAccountNames;

	// ====== 金融相關 View ======
	protected TextView buyPriceText;
	/**
	 * Currency spinner of section two, filled from the item's CURRNAME_USED; its position indexes
	 * goItem.CURRID_USED in buildTradeInfo and SetupEstimatedText.
	 */
	protected Spinner currencySpinner;

	// 幣別選項
	protected String[] currencyCodesHK = {"HKD", "NTD", "USD", "JPY", "SGD", "EUR", "AUD"};
	/**
	 * currencyCodesHK is the active list: currencySetupClick and initCurrShow point it at this
	 * array or at currencyCodesUS, and the setup dialog reads codes from it by spinner position.
	 */
	protected String[] currencyCodesTW = {"HKD", "NTD", "USD", "JPY", "SGD", "EUR", "AUD"};
	/**
	 * Same codes as the other lists with USD first, so initCurrShow(1) puts USD in slot one.
	 */
	protected String[] currencyCodesUS = {"USD", "NTD", "HKD", "JPY", "SGD", "EUR", "AUD"};

	/**
	 * GTC date held for gtcDateClick; onCreate sets it to now and a rejected pick leaves it
	 * unchanged.
	 */
	protected Calendar calendar;

	// 其他解耦出的 View
	protected Button findBalanceButton;
	/**
	 * Despite its name, opens the in-stock details through inStockDetailClick.
	 */
	protected Button clearButton;
	/**
	 * Quantity and price step buttons; onCreateView gives all four one ButtonListener touch
	 * handler, and handler message 1 enables or disables each pair from the item's TRADEUNIT and
	 * tick data.
	 */
	protected ImageButton unitDownButton = null;
	protected ImageButton unitUpButton = null;
	protected ImageButton priceDownButton = null;
	protected ImageButton priceDecButton = null;

	// ====== 市場價格相關 TextView ======
	protected TextView yCloseView = null;     // 昨收價
	/**
	 * Despite its name, shows the tick size in effect for the current price.
	 */
	protected TextView limitUpText = null;
	/**
	 * Despite its name, shows the item's DATE in showYCloseAndDate.
	 */
	protected TextView buyingPowerView = null;
	/**
	 * setupCurrentPrice writes the item's PRICE here when the view is set.
	 */
	protected TextView availableView = null;
	/**
	 * When there is no goPrice view, setPrice writes the quote's deal, buy and sell into
	 * dealPriceView, buyPriceView and maxQtyView.
	 */
	protected TextView dealPriceView = null;
	protected TextView buyPriceView = null;
	protected TextView maxQtyView = null;
	protected TextView lotSizeView = null;

	// ====== 其它 UI ======
	protected IGoPrice goPrice = null;
	/**
	 * Hint rows for the unit and price steppers; handler message 1 looks them up again each time
	 * before toggling them.
	 */
	protected LinearLayout unitHintLayout = null;
	protected LinearLayout priceHintLayout = null;

	// Handler：處理商品資料、行情、推檔、搜尋等
	@SuppressLint("HandlerLeak")
	protected Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Screen updates triggered by telegrams and some user actions funnel through these
			// codes: 0 query item, 1 item loaded, 2 quote loaded, 3 clear, 5 push update, 99 tick
			// list, 6 holdings search, 7 spread text, 8 check-code error, 9 confirm, 11 fuzzy
			// search, 12 hide keyboard.
			switch (msg.what) {
				case 0: {
					// Push for the previous code ends before the new query, so updates for the old
					// item stop.
					if (bestFiveShown) stopPush();

					// With an empty code the second entry of the passed order data is queried
					// instead.
					String code = stockCode;
					if (TextUtils.isEmpty(code) && accountTypes != null && accountTypes.length > 0) {
						code = accountTypes[1];
					}
					getGOItemData(code);
					break;
				}

				case 1: {
					// Reset first so a null item leaves the screen marked as having no quote.
					hasQuote = false;
					if (goItem != null) {
						onGoItemReady(true);
						// A quote id lets showStockItem request a GETSTK quote when the market's
						// quote type allows it, and that reply posts message 2.
						hasQuote = !TextUtils.isEmpty(goItem.dratetoQuoteID);
						showStockItem(hasQuote);

						// An empty or "0" TRADEUNIT means no lot stepping, so both unit buttons
						// are disabled and their hint hidden.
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
						// A JPOS made only of zeros, e.g. "0.00", counts as missing.
						boolean hasJpos = !TextUtils.isEmpty(goItem.JPOS) && !goItem.JPOS.matches("^[0]+(\\.[0]+)?$");

						if (hasTick || hasJpos) {
							// With a tick table, JPOS is replaced by the tick of whichever end
							// entry is smaller, e.g. first "0.01" and last "0.05" gives "0.01";
							// getTick falls back to JPOS for prices that match no table range.
							if (goItem.hasTickInfo()) {
								float first = Float.valueOf(goItem.tickInfoGroup.get(0).tick);
								float last = Float.valueOf(goItem.tickInfoGroup.get(goItem.tickInfoGroup.size() - 1).tick);
								goItem.JPOS = (first < last) ? goItem.tickInfoGroup.get(0).tick
										: goItem.tickInfoGroup.get(goItem.tickInfoGroup.size() - 1).tick;
							} else if (goItem.JPOS.isEmpty()) {
								goItem.JPOS = "0.01";
							}
							// Price steppers work only when some tick is known.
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

						// Subclass hooks run after the item, unit and tick are in place.
						onResumeHook();
						onOrderHook();
						onStockSelected(goItem.GSTOCKID);
					}
					// Runs even when goItem is null.
					onInputReset();

					if (!hasQuote) stopProgressDialog();
					break;
				}

				case 2: {
					// stockItem was set by callback from the GETSTK reply.
					if (stockItem != null) {
						// setPrice with single false also fills the default price; setSaveDataView
						// afterwards puts back a price and volume restored from saved state, so
						// those win.
						setPrice(stockItem, false);
						setSaveDataView();
						// Tick label is recomputed after the price changed, because
						// changeTickValue reads the quote's deal price.
						setupMinTick(goItem);
						// With best five shown, the quote also starts push updates and refreshes
						// the tick list.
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
						// Tick table key: the quote's market type when it is a known mark,
						// otherwise the item's MARKET.
						if (stockItem != null && tpParameters.hasMark(stockItem.marketType)) {
							key = stockItem.marketType;
						}
						TickInfoUtil.getInstance().addGOTickInfo(key, goItem.tickStr);
						SetupPrePrice();

						LinearLayout layout = orderView.findViewById(R.id.go_layout_nowprice1);
						// Previous close row is updated only when it is on screen.
						if (layout.getVisibility() == View.VISIBLE) {
							yCloseView = layout.findViewById(R.id.go_nowprice1_TV_YCLOSE);
							if (!TextUtils.isEmpty(stockItem.yClose)) {
								UICalculator.setAutoText(yCloseView, stockItem.yClose, (int)
										UICalculator.getWidth(activity) / 5, UICalculator.getRatioWidth(activity, 18));
							} else {
								UICalculator.setAutoText(yCloseView, messageProperties.getProperty("GO_NO_YCLOSE", "無提供昨收價"), (int)
										UICalculator.getWidth(activity) / 5, UICalculator.getRatioWidth(activity, 18));
							}
						}
					}
					// Closes the dialog opened by getStkData.
					stopProgressDialog();
					break;
				}

				case 3: {
					// Posted after a market change, a cleared detail view, an order reply or a
					// touch on the code field; resets the order flags without marking a failure.
					clearViewData();
					resetOrder(false);
					if (bestFiveShown) {
						if (bestFiveOrderView != null) resetBestFiveView();
						resetDefaultTick();
					}
					break;
				}

				case 5: {
					// Push update: setPrice with single true refreshes only the quote figures,
					// leaving the price input and previous close alone.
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
					// List from onTickListUpdated, posted so the update runs on this handler.
					updateTickData((ArrayList) msg.obj);
					break;
				}

				case 6: {
					// Opens the holdings query page with the current market and text.
					goToSearch();
					break;
				}

				case HANDLER_GO_SPREADSHEET: {
					// Keeps the text between "|>0" and the last "|>", e.g. "a|>0xyz|>" gives
					// "xyz"; text without both markers is shown as it is.
					String spread = (String) msg.obj;
					if (spread.indexOf("|>0") != -1 && spread.indexOf("|>") != -1) {
						spread = spread.substring(spread.indexOf("|>0") + 3, spread.lastIndexOf("|>"));
					}
					((TextView) orderView.findViewById(R.id.tv_spreadsheet)).setText(spread);
					break;
				}

				case 8:
					// Posted by the W6600 reply when the server rejects the check code.
					TPUtil.ShowCheckCodeErrorDialog(activity);
					break;

				case 9:
					doConfirm();
					break;

				case HANDLE_FUZZY_SEARCH:
					// An empty item id from W6600: the item is dropped and the search page opens
					// with the typed text, search type 3 for market code US and 5 otherwise.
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
									// A pick replaces the order on screen when the order box
									// switch is on and clearOnSwitch is false.
									if (orderBoxEnabled && orderBox.getSwitchStatu() && !clearOnSwitch) {
										clearView();
									}
									// Only the part before the first dot is kept, e.g. "00700.HK"
									// becomes "00700", before the item is queried again.
									if (item.code.contains(".")) {
										stockCodeEdit.setText(item.code.substring(0, item.code.indexOf(".")));
									} else {
										stockCodeEdit.setText(item.code);
									}
									CheckStockData(stockCodeEdit.getText().toString());
								}

								@Override
								public boolean onStkItem(STKItem item, SpPdasn2sid2Detail sid2Detail, int type) {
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
			// Copies a tapped price into the price input, ignoring empty text, "--" and the
			// no-previous-close message.
			String text = ((TextView) v).getText().toString().trim();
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
			// Main-screen currency changes only change the estimate.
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

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Every change in the price input calls SetupPrePrice; the estimate is recomputed
			// after the edit.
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
			// Quantity edits recompute the estimate.
			SetupEstimatedText();
		}
	};
	protected int selectedSideIndex = -1;
	/**
	 * Last price step direction: 1 after stepPriceUp, 2 after stepPriceDown.
	 */
	int accountIndex2 = 0;
	/**
	 * Selected market position; doData explains how it may differ from the MARK index.
	 */
	protected int marketIndex = 0;
	/**
	 * The market button's text is the selection: getMarketSelectedPosition finds its position in
	 * marketNames by text.
	 */
	protected Button marketButton = null;
	/**
	 * Null unless the currency select mode shows a special account button; its text is matched
	 * against specialAccountNames in the same way.
	 */
	protected Button currencyButton = null;
	/**
	 * Initial tick and lot labels written by setValues before any item is loaded.
	 */
	double minTickSize = 0.001;
	int lotSize = 1;
	/**
	 * Price and volume restored from saved state; setSaveDataView applies them after a quote
	 * arrives.
	 */
	protected String initialPrice = "";
	protected String initialVolume = "";
	/**
	 * Set when the user confirms the code by the change button or a keyboard action; while set,
	 * losing focus on the code field does not start a search. clearViewData clears it.
	 */
	protected boolean confirmPending = false;

	// ====== 查詢/設定狀態 ======
	protected String lastSearchTelegram = "";

	// Radio 買賣切換
	protected RadioGroup.OnCheckedChangeListener sideCheckedListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
			// Clearing focus here can fire the code field's focus listener, which searches only
			// when a code is typed and the price is still empty.
			stockCodeEdit.clearFocus();
			((RadioButton) orderView.findViewById(R.id.g_rb_sell)).setTextColor(-6050126);
			((RadioButton) orderView.findViewById(R.id.g_rb_buy)).setTextColor(-6050126);
			// Buy: buy background, checked label white (-1), and the estimate row shown and
			// recomputed when goSetup shows it.
			if (checkId == R.id.g_rb_buy) {
				orderView.setBackgroundColor(activity.getResources().getColor(buyBackgroundColor));
				((RadioButton) orderView.findViewById(R.id.g_rb_buy)).setChecked(true);
				((RadioButton) orderView.findViewById(R.id.g_rb_buy)).setTextColor(-1);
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
				// -1 comes from clearCheck: neither side, neutral background, estimate row hidden.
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

    /**
     * Static handoff: setGoOrderData stores order data before the fragment builds its view, and
     * onCreateView takes it once and sets it back to null.
     */
    protected static String[] goOrderData;
    protected PopupWindow popupWindow;

    @SuppressLint("InflateParams")
    protected View.OnClickListener currencySetupClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Lets the spinner's first selection event pass without filling a slot.
            isFromSearch = false;
            View view = LayoutInflater.from(activity).inflate(
                    R.layout.order_go_setupcurr, null);

            Spinner currencySpinner = (Spinner) view
                    .findViewById(R.id.SP_CURR);
            // Chooses the active code list by market; the dialog spinner shows it.
            if (isUSMark()) {
                currencyCodesHK = currencyCodesUS;
            } else {
                currencyCodesHK = currencyCodesTW;
            }
            currencySpinner.setAdapter(new ArrayAdapter<String>(activity,
                    android.R.layout.simple_spinner_item, currencyCodesHK));
            currencySpinner.setFocusable(false);
            currencySpinner
                    .setOnItemSelectedListener(currencySpinnerListener);

            currencyEdit1 = (EditText) view.findViewById(R.id.ET_CURR1);
            // Dialog fields start from the main-screen slots, with "--" treated as empty.
            if (!chargeCurrencyView0.getText().toString().equals("--")) {
                currencyEdit1.setText(chargeCurrencyView0.getText()
                        .toString());
            }
            currencyEdit1.setSelection(chargeCurrencyView0.getText()
                    .toString().length());

            currencyEdit2 = (EditText) view.findViewById(R.id.ET_CURR2);
            if (!buyPriceText.getText().toString().equals("--")) {
                currencyEdit2.setText(buyPriceText.getText().toString());
                currencyEdit2.setSelection(buyPriceText.getText().toString()
                        .length());
            } else {
                currencyEdit2.setText("");
            }
            currencyEdit2.setSelection(0);

            amountEditText = (EditText) view.findViewById(R.id.ET_CURR3);
            if (!chargeCurrencyView2.getText().toString().equals("--")) {
                amountEditText.setText(chargeCurrencyView2.getText()
                        .toString());
                amountEditText.setSelection(chargeCurrencyView2.getText()
                        .toString().length());
            } else {
                amountEditText.setText("");
            }
            currencyEdit2.setSelection(0);

            // Removes slot one and shifts the others up, e.g. HKD, USD, JPY becomes USD, JPY,
            // empty; with slot two empty, slot three moves straight into slot one.
            view.findViewById(R.id.B_CURR1).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            currencyEdit1.setText("");
                            currencyEdit1.setSelection(0);
                            if (!currencyEdit2.getText().toString()
                                    .equals("")) {
                                currencyEdit1.setText(currencyEdit2
                                        .getText().toString());
                                currencyEdit1.setSelection(currencyEdit2
                                        .getText().toString().length());
                                currencyEdit2.setText("");
                                currencyEdit2.setSelection(0);
                                if (!amountEditText.getText().toString()
                                        .equals("")) {
                                    currencyEdit2.setText(amountEditText
                                            .getText().toString());
                                    currencyEdit2
                                            .setSelection(amountEditText.getText().toString().length());
                                    amountEditText.setText("");
                                    amountEditText.setSelection(0);
                                }
                            } else if (!amountEditText.getText().toString()
                                    .equals("")) {
                                currencyEdit1.setText(amountEditText
                                        .getText().toString());
                                currencyEdit1.setSelection(amountEditText
                                        .getText().toString().length());
                                amountEditText.setText("");
                                amountEditText.setSelection(0);
                            }

                        }
                    });
            // Removes slot two and moves slot three into it.
            view.findViewById(R.id.B_CURR2).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            currencyEdit2.setText("");
                            currencyEdit2.setSelection(0);
                            if (!amountEditText.getText().toString()
                                    .equals("")) {
                                currencyEdit2.setText(amountEditText
                                        .getText().toString());
                            }
                            currencyEdit2.setSelection(amountEditText
                                    .getText().toString().length());
                            amountEditText.setText("");
                            amountEditText.setSelection(0);

                        }
                    });

            // Clears slot three only.
            view.findViewById(R.id.B_CURR3).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            amountEditText.setText("");
                            amountEditText.setSelection(0);

                        }
                    });
            new AlertDialog.Builder(activity).setTitle(
                    ACCInfo.getMessage("ORDER_GO_SETUPCURR_TITLE"))
                    .setView(view)
                    .setPositiveButton("關　閉", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            // On close, slot one is written only when non-empty, so it is never
                            // blanked; slots two and three are always written, and an empty field
                            // stays empty rather than becoming "--".
                            if (currencyEdit1.getText().toString().length() > 0) {
                                setChargeCurrency(0, currencyEdit1.getText()
                                        .toString());
                            }

                            setChargeCurrency(1, currencyEdit2.getText()
                                    .toString());
                            setChargeCurrency(2, amountEditText.getText()
                                    .toString());
                            dialog.dismiss();
                        }
                    }).show();
        }
    };

    protected AdapterView.OnItemSelectedListener currencySpinnerListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {

            // The first selection event after the dialog opens is skipped
            if (isFromSearch) {
                // Each pick fills the first empty slot; slot two rejects the slot one code and
                // slot three rejects both, e.g. slot one HKD and a pick of HKD shows
                // GO_CURRSET_ERROR and leaves slot two empty. With all three slots filled a pick
                // changes nothing.
                if (currencyEdit1.getText().toString().length() == 0) {
                    currencyEdit1.setText(currencyCodesHK[position]);
                    currencyEdit1.setSelection(currencyCodesHK[position]
                            .length());
                } else if (currencyEdit2.getText().toString().length() == 0) {

                    if (currencyCodesHK[position]
                            .equals(currencyEdit1.getText().toString())) {
                        showErrorMessage(ACCInfo
                                .getMessage("GO_CURRSET_ERROR"));
                    } else {
                        currencyEdit2.setText(currencyCodesHK[position]);
                    }
                    currencyEdit2.setSelection(currencyEdit2.getText().length());
                } else if (amountEditText.getText().toString().length() == 0) {
                    if (currencyCodesHK[position]
                            .equals(currencyEdit1.getText().toString())) {
                        showErrorMessage(ACCInfo
                                .getMessage("GO_CURRSET_ERROR"));
                    } else if (currencyCodesHK[position]
                            .equals(currencyEdit2.getText().toString())) {
                        showErrorMessage(ACCInfo
                                .getMessage("GO_CURRSET_ERROR"));
                    } else {
                        amountEditText.setText(currencyCodesHK[position]);
                    }
                    amountEditText.setSelection(amountEditText.getText().length());
                }

            } else {
                isFromSearch = true;
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };


    protected View.OnClickListener gtcDateClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Month limit for GTC dates; 0 or less means no upper limit.
            int monthNumber = getDefaultExpiryMonth();
            if (calendar == null) {
                setDefaultCalendar(monthNumber);
            }
            int y = calendar.get(Calendar.YEAR);
            int m = calendar.get(Calendar.MONTH);
            int d = calendar.get(Calendar.DAY_OF_MONTH);

            DratetoCustomDatePickerDialog dialog = new DratetoCustomDatePickerDialog(getActivity(),
                    new DratetoCustomDatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(CustomDatePicker view,
                                              int year, int monthOfYear, int dayOfMonth) {
                            TextView gtcDateText = (TextView) orderView
                                    .findViewById(R.id.go_tv_gtc_date);
                            SimpleDateFormat format = new SimpleDateFormat(
                                    "yyyy/MM/dd", Locale.TAIWAN);
                            Calendar selectCal = Calendar.getInstance();
                            selectCal.set(year, monthOfYear, dayOfMonth);
                            Calendar current = Calendar.getInstance();
                            Date maxDate = null;
                            // Latest allowed date is monthNumber months ahead, from
                            // DateUtility.after.
                            if (monthNumber > 0) {
                                maxDate = DateUtility.after(monthNumber);
                            }
                            Date current1 = current.getTime();
                            Date select = selectCal.getTime();
                            boolean isExceedMonthMax = false;
                            if (maxDate != null && select.after(maxDate)) {
                                isExceedMonthMax = true;
                            }
                            boolean isBeforeCurrent = current1.after(select);
                            String s;
                            // A rejected pick keeps the last accepted date, shown again from
                            // calendar; the limit message states the limit as monthNumber times 30
                            // days, e.g. 6 months as 180.
                            if (isExceedMonthMax || isBeforeCurrent) {
                                if (isExceedMonthMax) {
                                    String days = String.valueOf(monthNumber * 30);
                                    showToast(ACCInfo.getMessage("GO_GTC_DATE_LIMIT_MSG", days));
                                } else {
                                    showToast(ACCInfo.getMessage("GO_GTC_DATE_ERROR"));
                                }
                                s = format.format(calendar.getTime());
                            } else {
                                s = format.format(selectCal.getTime());
                                // Only an accepted pick replaces calendar, so the next opening
                                // starts from it.
                                calendar = selectCal;
                            }
                            gtcDateText.setText(s);
                        }
                    }, y, m, d);
            dialog.show();
        }
    };
    /**
     * Last text written to each currency slot, keyed by slot index, kept by setChargeCurrency.
     */
    protected SparseArray<String> chargeCurrencyCache = new SparseArray<>();

    protected View.OnClickListener delegateClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            onStockInputConfirm(v);
        }

    };


    protected View.OnClickListener balanceDetailClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Opens the balance detail page for the code from goSetup with account type 2 and the
            // current market index, after copying the selected GC account detail into slot 2 of
            // the user info.
            CommonUtility.hiddenKeyboard(activity, v);
            String accountNo = goSetup.getBalanceCode();
            final UserGroup userGroup = UserGroup.getInstance();
            userGroup.getMapUserInfo().setSelectDetailInfo(
                    2,
                    userGroup.getMapUserInfo().getSelectGCUserDetailInfo());
            tradeUtility.changeAccountsDetail(activity, accountNo,
                    bottomMenuFunction, 2,
                    extraActions, marketIndex);
        }
    };
    protected View.OnClickListener inStockDetailClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Same as balanceDetailClick but for the in-stock query code.
            CommonUtility.hiddenKeyboard(activity, v);
            String accountNo = goSetup.getInStockCode();
            final UserGroup userGroup = UserGroup.getInstance();
            userGroup.getMapUserInfo().setSelectDetailInfo(
                    2,
                    userGroup.getMapUserInfo().getSelectGCUserDetailInfo());
            tradeUtility.changeAccountsDetail(activity, accountNo,
                    bottomMenuFunction, 2,
                    extraActions, marketIndex);
        }
    };
    /**
     * Callbacks given to the detail pages: clearView posts message 3 (0x03), and saveCommand
     * stores the last item search telegram and market position in the static fields so the next
     * instance can replay them in setMarket.
     */
    protected TradeUtility.ExtraActionInterface extraActions = new TradeUtility.ExtraActionInterface() {

        @Override
        public void onServerTimeOut() {

        }

        @Override
        public void onServerFailed(TelegramData iTelegram) {


        }

        @Override
        public void clearView() {
            uiHandler.sendEmptyMessage(0x03);
        }

        @Override
        public void saveCommand() {
            lastStockCode = lastSearchTelegram;
            lastPriceIndex = getMarketSelectedPosition();
        }
    };

    protected View.OnClickListener itemTextClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String chooseItem = ((TextView) v).getText().toString();
            // Price chosen in the goPrice view goes into the price input with the cursor at the
            // end.
            priceInput.setText(chooseItem);
            priceInput.setSelection(priceInput.getText().length());
        }
    };

    private void addWarning_US(View view, String warning_US) {
        // Only market code US shows the separator and the warning text.
        if ("US".equals(marketCode)) {
            view.findViewById(R.id.line).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.warning_US)).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.warning_US)).setText(ACCInfo.getMessage("GO_WARNING_US"));
        } else {
            view.findViewById(R.id.line).setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.warning_US)).setVisibility(View.GONE);
        }
    }

    public static void setGoOrderData(String[] goOrderData) {
        GoTradeV2.goOrderData = goOrderData;
    }

    protected void signCA(String orderContent) {
        // Signs the order content with the product and user id; on any exception the sign flags
        // record the failure and orderSubmitted is cleared, so SendTPCommand will refuse to send.
        try {
            String signedData = CertificateUtility.signIn(activity,
                    accInfo.getTPProdID(), userInfo.getID(), orderContent);
            tradeInfo.setSignCA(signedData);
        } catch (Exception e) {
            signFailed = true;
            signSuccess = false;
            orderSubmitted = false;
        }
    }

    protected boolean isOrderSupported() {
        // false lets onStockInputConfirm continue; an override returning true stops it right after
        // confirmPending is set.
        return false;
    }

    protected TradeInfo buildTradeInfo(final View view) {

        // Copies the screen into a new TradeInfo; it assumes checkInput passed, since price and
        // quantity are parsed without a guard and the code tag is dereferenced. This local hides
        // the tradeInfo field until doConfirm assigns the result.
        TradeInfo tradeInfo = new TradeInfo();
        TPParameters tpParameters = TPParameters.getInstance();

        tradeInfo.setText_Account(accountTitleView.getText().toString());

        if (tpParameters.getMARK_SHOW() != null) {
            // Market code and name come from the same selected position, so getMarks() and
            // marketNames must share order.
            String[] marks = getMarks();
            int markIndex = getMarketSelectedPosition();
            tradeInfo.setMARK(marks[markIndex]);
            lastQuantityText = marketNames[markIndex];
        }

        if (tpParameters.getCURRACC() != null) {
            // Special account code comes from CURRACC at the special account position.
            String[] currAccNames = tpParameters.getCURRACC();
            int position = getSpecialAccountSelectedPosition();
            tradeInfo.setCURRACC(currAccNames[position]);
            accountTypeName = accountNames2[position];
        }

        tradeInfo.setText_Code(stockCodeEdit.getText().toString());
        tradeInfo.setText_Stock(stockCodeEdit.getText().toString() + " "
                + itemNameView.getText().toString());
        // StockID is the tag set when the code was queried or the item loaded, not the typed text.
        tradeInfo.setStockID(stockCodeEdit.getTag().toString());

        // Three ways to get TCURR: with section three mode 1, the slots joined as in
        // currencySummary; with currency select mode 0, the TCURR mapping of TCURR_SHOW entry 1
        // for RB_CURRENCY_MUT or entry 0 otherwise; with section three mode 2, the item's
        // CURRID_USED at the spinner position.
        if (tpParameters.getTCURR_SHOW() != null
                && goSetup.getCustomizeThreeShowMode() == 1) {
            StringBuilder currBuilder = new StringBuilder();
            currBuilder.append(chargeCurrencyView0.getText().toString());
            String fixCurrencyUsed0 = buyPriceText.getText().toString();
            if (!fixCurrencyUsed0.equals("--") && !fixCurrencyUsed0.equals("")) {
                currBuilder.append("@");
                currBuilder.append(fixCurrencyUsed0);
            }
            String fixCurrencyUsed1 = chargeCurrencyView2.getText().toString();
            if (!fixCurrencyUsed1.equals("--") && !fixCurrencyUsed1.equals("")) {
                currBuilder.append("@");
                currBuilder.append(fixCurrencyUsed1);
            }

            currencySummary = currBuilder.toString();
            tradeInfo.setTCURR(currBuilder.toString());
        } else if (goSetup.getCurrencySelectMode() == 0) {
            RadioGroup currencyGroup = (RadioGroup) view
                    .findViewById(R.id.go_SRG_currency);
            int selectIndex = currencyGroup.getCheckedRadioButtonId() == R.id.RB_CURRENCY_MUT ? 1
                    : 0;
            String[] currency = tpParameters.getTCURR_SHOW();
            tradeInfo.setTCURR(tpParameters.getTCURR().get(
                    currency[selectIndex]));
        } else if (goSetup.getCustomizeThreeShowMode() == 2){
            Spinner spin = (Spinner) view
                .findViewById(R.id.go_sp_curr);
            int getCurrIndex = spin
                .getSelectedItemPosition();
            tradeInfo.setTCURR(goItem.CURRID_USED[getCurrIndex]);
        }


        RadioButton bsRadio = (RadioButton) view.findViewById(R.id.g_rb_buy);
        if (bsRadio.isChecked()) {
            tradeInfo.setBS("B");
            tradeInfo.setText_BS(bsRadio.getText().toString());
        } else {
            tradeInfo.setBS("S");
            tradeInfo.setText_BS(((RadioButton) view.findViewById(R.id.g_rb_sell)).getText().toString());
        }

        // Display price and price are normalised through Double, e.g. "12.50" becomes "12.5"; the
        // display volume goes through Integer, e.g. "0100" becomes "100", while setVol below keeps
        // the trimmed text.
        tradeInfo.setText_Price(String.valueOf(Double.parseDouble(priceInput
                .getText().toString().trim())));
        tradeInfo.setPrice(String.valueOf(Double.parseDouble(priceInput
                .getText().toString().trim())));
        tradeInfo.setText_Vol(String.valueOf(Integer.parseInt(quantityInput
                .getText().toString().trim())));

        // AON is "Y", "N" or "" by the checked button, set only when goSetup uses AON and the
        // group exists.
        if (goSetup.isTypeAON()) {

            if (view.findViewById(R.id.go_rg_aon) != null) {
                int aonCheckId = ((RadioGroup) view.findViewById(R.id.go_rg_aon))
                        .getCheckedRadioButtonId();
                if (aonCheckId == R.id.go_rb_aon) {
                    tradeInfo.setAON("Y");
                } else if (aonCheckId == R.id.go_rb_any) {
                    tradeInfo.setAON("N");
                } else
                    tradeInfo.setAON("");
            }

        }
        if (goSetup.getCustomizeFourShowMode() == 1) {
            // Checked GTC sends "Y" and the picked date with slashes removed, yyyy/MM/dd to
            // yyyyMMdd; unchecked sends "N" and no date.
            if (((CheckBox) view.findViewById(R.id.go_cb_gtc)).isChecked()) {
                tradeInfo.setGTC("Y");
                String dateStr = ((TextView) view
                        .findViewById(R.id.go_tv_gtc_date)).getText()
                        .toString();
                if (!TextUtils.isEmpty(dateStr)) {
                    dateStr = dateStr.replaceAll("/", "");
                }
                tradeInfo.setGTCDATE(dateStr);
            } else if (!((CheckBox) view.findViewById(R.id.go_cb_gtc))
                    .isChecked()) {
                tradeInfo.setGTC("N");
                tradeInfo.setGTCDATE("");
            } else {
                tradeInfo.setGTC("");
                tradeInfo.setGTCDATE("");
            }
        }

        // SendTPCommand clears Vol after building the telegram, so this value lasts for one send.
        tradeInfo.setUnit(goItem.TRADEUNIT);
        tradeInfo.setVol(quantityInput.getText().toString().trim());


        return tradeInfo;
    }

    protected boolean CheckLimit() {

        // True when price times volume reaches the item's LIMIT, e.g. 10.5 × 200 = 2100 against
        // "2000" gives true, and doConfirm then shows the limit prompt first when goSetup enables
        // order limits; an empty LIMIT gives false.
        Double totalLimit = 0.0;
        Double price = Double.parseDouble(tradeInfo.getPrice());
        Double quantity = Double.parseDouble(tradeInfo.getVol());
        Double total = price * quantity;
        if (TextUtils.isEmpty(goItem.LIMIT)) {
            return false;
        }
        totalLimit = Double.parseDouble(goItem.LIMIT);

        return total >= totalLimit ? true : false;
    }

    int selectedIndex = 0;

    @Override
    public void CheckStockData(final String STK) {
        // Without account data nothing is queried.
        if (userInfo == null) {
            showErrorMessage(ACCInfo.getMessage("CAN_NOT_GET_ACCOUNTS"));
            return;
        }

        int currIndex = getMarketSelectedPosition();
        if (marketNames == null && tpParameters.getMARK() != null) {
            marketCode = tpParameters.getMARK()[currIndex];
        }

        String input = stockCodeEdit.getText().toString();
        // Empty input only shows an error; the tag below is still set.
        if (input.equals("")) {
            showErrorMessage(ACCInfo.getMessage("GO_GITEM_W"));
        } else {
            //港股trim前面的零
            if (accInfo.isTrimZero && tpParameters.getMARK() != null && isHKMark()) {
                // With isTrimZero on a HK market, leading zeros are stripped and codes shorter
                // than five digits are padded back to five: "0700" to "700" to "00700"; "000"
                // finds no non-zero and becomes "00000"; non-numeric text such as "ABC" is kept.
                String stockWithOutZero = input;
                for (int i = 0; i < input.length(); i++) {
                    if (input.charAt(i) != '0') {
                        stockWithOutZero = input.substring(i);
                        break;
                    }
                }
                if (stockWithOutZero.length() < 5) {
                    try {
                        stockWithOutZero = String.format("%05d", Integer.parseInt(stockWithOutZero)) ;
                    } catch (NumberFormatException numberFormatException) {
                        //input自身带若非数字时 则不格式化
                    }
                }
                stockCode = stockWithOutZero;
            } else {
                stockCode = input;
            }

            // Message 0 queries stockCode, and the reply arrives in callback as W6600.
            uiHandler.sendEmptyMessage(0);
        }

        // Tag marks this code as queried, which onStockInputConfirm compares with the text next
        // time.
        stockCodeEdit.setTag(STK);
    }

    protected void ComfirmDialog() {
        // Confirm dialog over contentView, which doConfirm built; the last create argument tells
        // whether the order is a buy.
        caDownloadDialog = DialogUtility
                .showCustomAlertDialog(activity)
                .setView(contentView)
                .setTitle("委託確認")
                .setCancelable(false)
                .setPositiveButton(ACCInfo.getMessage("ORDER_OK"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((IFunction) activity).sendBehavior("ORDER_GO");
                        // orderSubmitted blocks a second send from repeated taps.
                        if (!orderSubmitted) {
                            orderSubmitted = true;
                            // Password step, first match wins: the order password check when
                            // orderBox option 14 is on; with TPWD 1, a dialog unless a
                            // HideTradeDialog preference exists, in which case the stored TWPD
                            // preference becomes the password; a CA password dialog when CAPWD is
                            // non-zero; otherwise a direct send.
                            if (orderBox!= null && orderBox.isEnable(14)) {
                                checkOrderPasswordAndSend();
                            } else if (TPParameters.getInstance().getTPWD() == 1) {
                                String tpPwdKey = TPUtil.getSQLiteKey("HideTradeDialog", userGroup.getMapUserInfo().getID());
                                byte[] value = DB_Utility.getPreference(activity, tpPwdKey);
                                if (null == value) {
                                    TPPWD_Dialog();
                                } else {
                                    tpPwdKey = TPUtil.getSQLiteKey("TWPD", userGroup.getMapUserInfo().getID());
                                    value = DB_Utility.getPreference(activity, tpPwdKey);
                                    tradeInfo.setTPpwd(IOUtility.readString(value));
                                    SendOrder();
                                }
                            } else if (TPParameters.getInstance().getCAPWD() != 0) {
                                CAPWD_Dialog();
                            } else {
                                SendOrder();
                            }
                        }
                    }

                })
                .setNegativeButton(messageProperties.getProperty("CANCEL", ""), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel clears both order flags as a failure so the confirm button comes
                        // back.
                        resetOrder(true);
                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Back key counts as cancel; returning false keeps the dialog's own key
                        // handling.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            resetOrder(true);
                        }
                        return false;
                    }
                })
                .create(true, tradeInfo.getBS().trim().equals("B"));
        caDownloadDialog.show();

    }


    protected String[] getCurrMarks() {
        return TPParameters.getInstance().getMARK_CURR();
    }

    protected String buildGOTradeTelegram() {
        // Order telegram from the current user, tradeInfo, serial, device id and time margin.
        return TPTelegram.doGOTradeNew(userInfo, tradeInfo, CommonInfo.getSN(), PhoneInfo.imei, CommonUtility.getMargin(),accInfo.getTPProdID());
    }

    protected String[] getShowMarks() {
        // Two built-in names when the parameters list none.
        return  tpParameters.getMARK_SHOW()!=null? tpParameters.getMARK_SHOW():new String[]{"港股","美股"};
    }

    protected String[] getMarks() {
        return TPParameters.getInstance().getMARK();
    }

    protected boolean isDifferentMarket(String currentMark) {
         // True when currentMark is non-empty and differs from the screen's market code.
         return !TextUtils.isEmpty(currentMark) && !marketCode.equals(currentMark);
    }

    protected void onInputReset() {

    }

    protected void onStockInputConfirm(View view) {
        // Set before anything else so the focus listener does not search while the keyboard
        // closes.
        confirmPending =true;
        if(isOrderSupported()) return;
        CommonUtility.hiddenKeyboard(activity, view);

        String currentCode = stockCodeEdit.getText().toString();
        // A code different from the tag queries a new item; an empty field or the code already
        // queried opens the holdings query instead.
        String lastCode = (stockCodeEdit.getTag() == null || stockCodeEdit.getTag().toString().isEmpty()) ?
                "" : stockCodeEdit.getTag().toString();
        if (!TextUtils.isEmpty(currentCode) && !currentCode.equals(lastCode)) {
            CheckStockData(currentCode);
        } else {
            queryStockAccount();
        }
    }

    protected void queryStockAccount() {
        UserGroup userGroup = UserGroup.getInstance();
        userGroup.getMapUserInfo().setSelectDetailInfo(2, userGroup.getMapUserInfo().getSelectGCUserDetailInfo());

        // Holdings page for account type 2; timeouts and failures are passed on to this fragment's
        // own handlers.
        tradeUtility.changeAccountsDetail(activity, "@QRYGSTK", bottomMenuFunction, 2, new TradeUtility.ExtraActionInterface() {

            @Override
            public void clearView() {

            }

            @Override
            public void saveCommand() {

            }

            @Override
            public void onServerTimeOut() {
                GoTradeV2.this.onServerTimeOut();
            }

            @Override
            public void onServerFailed(TelegramData telegramData) {
                GoTradeV2.this.onServerFailed(telegramData);
            }
        },marketIndex);
    }


    protected void onStockSelected(String stockId) {

    }

    protected void onOrderHook() {

    }

    protected void initBsRadioGroup() {
        bsRadioGroup = (RadioGroup) orderView.findViewById(R.id.go_SRG_BS);
        bsRadioGroup.setOnCheckedChangeListener(sideCheckedListener);
    }

    protected void onResumeHook() {

    }

    protected void Order_Comfirm() {
        if (orderBoxEnabled) {
            // When confirmation is required but its status or view is off, the confirm dialog is
            // skipped and the password and send steps run directly. This path reads orderBox, so
            // it must be set whenever orderBoxEnabled is.
            if (!orderBox.getComfirmStatu() || !orderBox.isOrderConfrimViewEnable()) {
                if (!orderSubmitted) {
                    orderSubmitted = true;
                    // Same password selection as the confirm dialog's OK handler, starting from
                    // the TPWD check.
                    if (TPParameters.getInstance().getTPWD() == 1) {
                        String tpPwdKey = TPUtil.getSQLiteKey("HideTradeDialog", userGroup.getMapUserInfo().getID());
                        byte[] value = DB_Utility.getPreference(activity, tpPwdKey);
                        if (null == value) {
                            TPPWD_Dialog();
                        } else {
                            tpPwdKey = TPUtil.getSQLiteKey("TWPD", userGroup.getMapUserInfo().getID());
                            value = DB_Utility.getPreference(activity, tpPwdKey);
                            tradeInfo.setTPpwd(IOUtility.readString(value));
                            SendOrder();
                        }
                    } else if (TPParameters.getInstance().getCAPWD() != 0) {
                        CAPWD_Dialog();
                    } else {
                        SendOrder();
                    }
                }
            } else {
                // Confirmation enabled and its view on: the dialog handles the password step.
                ComfirmDialog();
            }
        } else {
            // Without an order box the dialog is always shown.
            ComfirmDialog();
        }
    }

    protected void fillPriceField(int i) {
        // Despite its name, fills the quantity: i is the order data length, and with more than two
        // entries a non-empty entry 2 becomes the quantity.
        if (i > 2 && !TextUtils.isEmpty(accountTypes[2])) {
            quantityInput.setText(accountTypes[2]);
            quantityInput.setSelection(accountTypes[2].length());
        }
    }

    @SuppressLint("RtlHardcoded")
    protected void showStockItem(boolean isCurrency) {
        // Shows the loaded item: name, code and tag, unit, default price, quote layout and either
        // a quote request or the item's own price, then currency choices and the allowed sides.
        // isCurrency is whether the item has a quote id.
        if (goItem != null) {
            if (goItem.GSTOCKID != null) {
                itemNameView = (TextView) orderView.findViewById(R.id.tv_item_name);
                itemNameView.setText(goItem.GSTOCKNAME);

                itemNameView.setGravity(Gravity.LEFT);
                // Static name starts hidden; the layout listener shows either it or a scrolling
                // copy.
                itemNameView.setVisibility(View.INVISIBLE);

                final TextView itemNameAnim1 = (TextView) orderView.findViewById(R.id.tv_item_name_animation1);
                itemNameAnim1.setText(goItem.GSTOCKNAME);
                itemNameAnim1.setGravity(Gravity.LEFT);
                final TextView itemNameAnim2 = (TextView) orderView.findViewById(R.id.tv_item_name_animation2);
                itemNameAnim2.setText(goItem.GSTOCKNAME);
                itemNameAnim2.setGravity(Gravity.LEFT);

                final LinearLayout animationLayout = (LinearLayout) orderView.findViewById(R.id.item_name_animation_layout);
                animationLayout.setVisibility(View.GONE);

                // Scroll the stock name when it is wider than its container
                itemNameAnim1.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // Runs once after layout. When the name is wider than its scroll
                                // container, the copy scrolls from its x to x minus the name width
                                // minus 25, and the duration grows with the end position, e.g.
                                // start 0 and width 225 give end -250 and 2 × 1000 + 2000 = 4000
                                // ms.
                                itemNameAnim1.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                if (itemNameView.getWidth() > orderView.findViewById(R.id.hsv_item_name).getWidth()) {
                                    // animating, a base-class field, keeps a running scroll from
                                    // being restarted; the end listener clears it.
                                    if (!animating) {
                                        animationLayout.setVisibility(View.VISIBLE);
                                        animationLayout.clearAnimation();
                                        float startPoint = animationLayout.getX();
                                        float endPoint = startPoint - itemNameView.getWidth() - 25;
                                        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, startPoint,
                                                Animation.ABSOLUTE, endPoint, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
                                        float gap = Math.abs(endPoint);
                                        if (gap <= 30) {
                                            translateAnimation.setDuration(1000);
                                        } else if (gap > 30 && gap < 100) {
                                            translateAnimation.setDuration(2000);
                                        } else if (gap >= 100) {
                                            translateAnimation.setDuration((int) Math.floor((gap / 100)) * 1000 + 2000);
                                        }
                                        animationLayout.startAnimation(translateAnimation);

                                        animationLayout.getAnimation().setAnimationListener(new Animation.AnimationListener() {
                                            @Override
                                            public void onAnimationStart(Animation animation) {
                                                animating = true;
                                            }

                                            @Override
                                            public void onAnimationRepeat(Animation animation) {

                                            }

                                            @Override
                                            public void onAnimationEnd(Animation animation) {
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // At the end of the scroll the static name returns.
                                                        animationLayout.setVisibility(View.GONE);
                                                        itemNameView.setVisibility(View.VISIBLE);
                                                        animating = false;
                                                    }
                                                });
                                            }
                                        });
                                    }
                                    animationLayout.setOnTouchListener(new View.OnTouchListener() {
                                        @Override
                                        public boolean onTouch(View v, MotionEvent event) {
                                            // A touch stops the scroll and shows the static name.
                                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                                animationLayout.clearAnimation();
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        animationLayout.setVisibility(View.GONE);
                                                        itemNameView.setVisibility(View.VISIBLE);
                                                    }
                                                });

                                            }
                                            return true;
                                        }
                                    });
                                } else {
                                    animationLayout.setVisibility(View.GONE);
                                    itemNameView.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                );
                itemNameView.postInvalidate();
                // Code field and tag take the item id, so confirming the same code later opens
                // holdings instead of re-querying.
                stockCodeEdit.setText(goItem.GSTOCKID);
                stockCodeEdit.setSelection(goItem.GSTOCKID.length());//游标移到最后
                stockCodeEdit.setTag(goItem.GSTOCKID);
            }

            setupMinTradeUnit(goItem);

            // setInputEditorPrice runs before priceChangeWatcher is attached; removing the watcher
            // first keeps only one copy attached.
            setInputEditorPrice();
            priceInput.removeTextChangedListener(priceChangeWatcher);
            priceInput.addTextChangedListener(priceChangeWatcher);

            // Quote kind by market: type "1" gives the real-time kind (HKQ, USQ, SSQ), other
            // non-"0" values the D-prefixed kind, and "0" gives no quote, e.g. HKType "2" gives
            // DHKQ.
            boolean bQuoteYes = false;
            String quoteKind = "S";
            if (isCurrency) {
                if (isHKMark()) {
                    bQuoteYes = !CommonInfo.HKType.equals("0");
                    quoteKind = CommonInfo.HKType.equals("1") ? "HKQ" : "DHKQ";
                } else if (isUSMark()) {
                    bQuoteYes = !CommonInfo.USType.equals("0");
                    quoteKind = CommonInfo.USType.equals("1") ? "USQ" : "DUSQ";
                } else if (isCNMark()) {
                    bQuoteYes = !CommonInfo.CNType.equals("0");
                    quoteKind = CommonInfo.CNType.equals("1") ? "SSQ" : "DSSQ";
                }
            }
            if (!goSetup.isPriceView()) {
                setDratetoQuoteView(bQuoteYes);
            }

            if (bQuoteYes) {
                // Delayed quotes show the plain price view; real-time quotes show best five.
                if (isSTKDelay()) {
                    orderView.findViewById(R.id.go_layout_price_view).setVisibility(View.VISIBLE);
                    orderView.findViewById(R.id.bestfive_go).setVisibility(View.GONE);
                    bestFiveShown = false;
                } else {
                    orderView.findViewById(R.id.go_layout_price_view).setVisibility(View.GONE);
                    orderView.findViewById(R.id.bestfive_go).setVisibility(View.VISIBLE);
                    bestFiveShown = true;
                }
            } else {
                orderView.findViewById(R.id.go_layout_price_view).setVisibility(View.GONE);
                orderView.findViewById(R.id.bestfive_go).setVisibility(View.GONE);
            }
            setDratetoQuoteView(bQuoteYes);

            // Previous close is shown in both cases; the date row only without a quote.
            showYCloseAndDate(goItem, (ViewGroup) orderView, bQuoteYes);
            if (bQuoteYes) {
                // The GETSTK reply posts message 2.
                getStkData(goItem.dratetoQuoteID, quoteKind);
            } else {
                // No quote: the item's own price is shown and its tick table is registered under
                // the same key rule as message 2.
                setupCurrentPrice(goItem, orderView);
                String market = goItem.MARKET;
                String marketType = "";
                if (stockItem != null && tpParameters.hasMark(stockItem.marketType)) {
                    marketType = stockItem.marketType;
                } else {
                    marketType = market;
                }
                TickInfoUtil.getInstance().addGOTickInfo(marketType, goItem.tickStr);
                SetupPrePrice();
            }

            if (goSetup.getCustomizeTwoShowMode() == 1) {
                // Section two mode 1 lists the item's own currency names.
                ArrayAdapter<String> currencyAdapter = createWhiteSpinnerAdapter(goItem.CURRNAME_USED);
                currencySpinner.setAdapter(currencyAdapter);
                SetupEstimatedText();
            }
            // 選擇幣別的位置
            SetCurrSelect();
            //用交易別調整bs
            setupBSByTType();
        }
    }

    protected void initYCloseView(View mainView) {
        setYcloseTitle();
        yCloseView = (TextView) mainView.findViewById(R.id.go_nowprice1_TV_YCLOSE);
        yCloseView.setOnClickListener(priceTextClickListener);
    }

    @Override
    public void RunSignData() {
        // Fills the signature or raw data of tradeInfo before sending; a customization hook may
        // take over entirely.
        if (customizationRawDataAndSignCA()) {
            return;
        }
        boolean isCA = userInfo.getSelectGCUserDetailInfo().isNeedCA();

        // Signing is needed when the product sets SIGNFLAG or the account needs CA.
        if ( accInfo.isSIGNFLAG() || isCA) {
            if (tpParameters.getRAWGO() != null) {
                // With a RAWGO template, the raw text is built from it, certificate serial, CN and
                // OU are added to tradeInfo, a NUL is appended when CAZERO is non-zero, and the
                // filled text is signed with the P7 flag passed through.
                String rawData = buildRawData(2, tpParameters.getRAWGO());
                tradeInfo.setCertID(CertificateUtility.getCertSerial(activity, accInfo.getTPProdID(), userInfo.getID()));
                tradeInfo.setCACN(CertificateUtility.getCN(activity, accInfo.getTPProdID(), userInfo.getID()));
                tradeInfo.setOU(FS_DB_Utility.getFSOU(activity,accInfo.getTPProdID(), userGroup.getMapUserInfo().getID()));
                if (tpParameters.getCAZERO() != 0) {
                    rawData = rawData+'\0';
                }
                rawData = TradeHelper.setupRawDataFromString(tradeInfo, rawData);


                FS_DB_Utility.setOldGCCAbyID(activity, accInfo.getTPProdID(), userInfo.getID());
                try {
                    tradeInfo.setSignCA(CertificateUtility.signIn(activity, accInfo.getTPProdID(), userInfo.getID(), rawData, TPParameters.getInstance().getP7() == 1));
                } catch (Exception e) {
                    // A failure clears orderSubmitted, which makes SendTPCommand show the signing
                    // failure text.
                    signCaFailed = true;
                    orderSubmitted = false;
                }
            }else {
                // Without a template, the raw data object is filled from the account and the
                // order; a buy maps to 65, any other side to 66.
                RawDataObj po_raw_obj = new RawDataObj();
                po_raw_obj.setAccount_type(userInfo.getSelectGCUserDetailInfo().getTYPE());
                po_raw_obj.setAccount_BID(userInfo.getSelectGCUserDetailInfo().getBID());
                po_raw_obj.setAccount_AC(userInfo.getSelectGCUserDetailInfo().getAC());
                po_raw_obj.setAccount_ID(userInfo.getID());
                po_raw_obj.setMarket(tradeInfo.getMARK());
                po_raw_obj.setStock_action(1);
                po_raw_obj.setStock_id(tradeInfo.getStockID());
                po_raw_obj.setStock_bs(tradeInfo.getBS().equals("B") ? 65 : 66);
                po_raw_obj.setAccount_ip(userInfo.getIP());
                po_raw_obj.setFo_Vol(tradeInfo.getVol());
                po_raw_obj.setFo_Price(tradeInfo.getPrice());
                po_raw_obj.setFo_BS1(tradeInfo.getBS());
                po_raw_obj.setFo_Kind(tradeInfo.getTradeType());
                po_raw_obj.setTrade_date(PhoneUtility.getSystemDate("yyyyMMddHHmmss"));

                // Static slot assigned before getRawData is called.
                RawDataExceptions.raw_data = po_raw_obj;


                String[] strCA = RawDataExceptions.getRawData(this.getContext(), accInfo.getTPProdID(), "14", CommonUtility.getMargin());

                Base64 b = new Base64();

                tradeInfo.setCertID(CertificateUtility.getCertSerial(activity, accInfo.getTPProdID(), userInfo.getID()));
                tradeInfo.setCACN(CertificateUtility.getCN(activity, accInfo.getTPProdID(), userInfo.getID()));
                tradeInfo.setOU(FS_DB_Utility.getFSOU(activity,accInfo.getTPProdID(), userGroup.getMapUserInfo().getID()));

                strCA[0] = TradeHelper.setupRawData(tradeInfo, strCA);
                // signCA records its own failure flags.
                signCA(strCA[0]);
            }
        } else {
            // No signing: only the raw data with the SIGN setting is attached, and only when a
            // template exists.
            if (tpParameters.getRAWGO() != null) {
                String rawData = buildRawData(2, tpParameters.getRAWGO());
                tradeInfo.setRawData(tradeUtility.getRawData_SIGN(tpParameters.getSIGN(), rawData));
            }
        }
    }


    protected void showYCloseAndDate(GOItem goItem, View mainView, boolean isRtPrice) {
        // Previous close rounded at 4 places; "0" or "" shows the no-close message. An 8-character
        // DATE in yyyyMMdd form is shown as yyyy/MM/dd.
        String YCloseStr = tradeUtility.formatPriceRoundFloor(4, goItem.YCLOSE);
        if (goItem.YCLOSE.equals("0") || goItem.YCLOSE.equals("")) {
            YCloseStr = ACCInfo.getMessage("GO_NO_YCLOSE");
        }
        String dateStr = "";
        if (!TextUtils.isEmpty(goItem.DATE)) {
            dateStr = goItem.DATE;
            if (dateStr.length() == 8) {
                dateStr = goItem.DATE.substring(0, 4) + "/" + goItem.DATE.substring(4, 6) + "/" + goItem.DATE.substring(6, 8);
            }
        }
        float width = (UICalculator.getWidth(activity) / 5f);
        int maxTextSize = (int) UICalculator.getRatioWidth(activity, 18);
        UICalculator.setAutoText(yCloseView, YCloseStr, (int) width, maxTextSize);

        //若不是現價顯示，顯示昨收一排，若有日期則顯示日期，若沒有日期，則不顯示
        if (!isRtPrice) {
            mainView.findViewById(R.id.go_layout_nowprice1).setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(dateStr)) {
                buyingPowerView.setVisibility(View.VISIBLE);
                buyingPowerView.setText(dateStr);
            } else {
                buyingPowerView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void SendOrder() {
        // Signing runs before the password check, and a missing user password then ends the order
        // as a failure.
        showProgressDialog(ACCInfo.getMessage("ORDER_PROCESSING"));
        RunSignData();
        if (userInfo.getPWD().equals("")) {
            ToastUtility.showMessage(activity, ACCInfo.getMessage("O_USERPWD_W"));
            resetOrder(true);
            stopProgressDialog();
            return;
        }
        SendTPCommand();
    }

    protected void SendTPCommand() {
        // Push updates stop before the order goes out.
        if (NetworkManager.getInstance().hasObserver(pushObserver)) {
            NetworkManager.getInstance().removeObserver(pushObserver);
        }
        // Empty key falls back to the first user's key.
        if (TextUtils.isEmpty(userInfo.getKEY())) {
            userInfo.setKEY(userGroup.getUser(0).getKEY());
        }
        // Sends only while orderSubmitted holds and Vol is non-empty; Vol is cleared right after
        // the telegram is built, so the same tradeInfo cannot be sent twice. The W1601 reply
        // arrives in callback.
        if (orderSubmitted && !tradeInfo.getVol().equals("")) {
            String tradeBon = buildGOTradeTelegram();
            tradeInfo.setVol("");
            telegramSendId = PublishTelegram.getInstance().send(
                    "p", "TP_SERVER",
                    accInfo.getTPProdID(), tradeBon, this);
        } else {
            String errorMessage = com.drateto.securities.object.Message.getInstance().getMessageWithDefaultString("ORDER_SEND_TP_FAILED_MSG", "下單程序失敗，請確認您的下單條件是否正確!!");
            String message = signCaFailed?
                    com.drateto.securities.object.Message.getInstance().getMessageWithDefaultString("ORDER_SIGNCA_FAILED_MSG", "下單程序失敗，簽章異常!!"):errorMessage;
            showErrorMessage(message);
            resetOrder(true);
            stopProgressDialog();
        }
    }

    /**
     * 依幣別帳戶代碼選取對應的專戶
     */
    protected void SetCURRACC_StoreData(String curr) {
        // CURRACC and CURRACC_SHOW are parallel: the code's display name is found by index, the
        // last match winning, then the spinner position with that name in accountNames2 is
        // selected and stored under accountSpinnerIndex, e.g. codes {"A","B"}, names {"X","Y"} and
        // code "B" select "Y".
        String[] currencyCodes = tpParameters.getCURRACC();
        String[] accshow = tpParameters.getCURRACC_SHOW();
        String ans = "";

        for (int i = 0; i < currencyCodes.length; i++) {
            if (currencyCodes[i].equals(curr))
                ans = accshow[i];
        }

        for (int i = 0; i < accountNames2.length; i++) {
            if (accountNames2[i].equals(ans)) {
                Spinner CurrAcc = (Spinner) orderView.findViewById(R.id.go_sp_curr);
                CurrAcc.setSelection(i);
                if (currencyButton != null) {
                    currencyButton.setText(ans);
                    sharedPreferences.putInt("accountSpinnerIndex", getSpecialAccountSelectedPosition());
                }
            }
        }
    }

    /**
     * 台幣專戶時,港股及美股市場的幣別自動切換並禁選
     */
    protected void SetCurrSelect() {
        // Names are matched by substring: a "台" account locks the spinner to the "人民" currency, or
        // else "港", when the market button text contains "港", and to "美" when it contains "美";
        // otherwise the spinner is unlocked unless sell is checked.
        if (goSetup.getCustomizeTwoShowMode() == 1) {
            if (accountNames2[getSpecialAccountSelectedPosition()].contains("台")) {
                if (marketButton.getText().toString().contains("港")) {
                    int index = (getCurrIndex("人民") != -1) ? getCurrIndex("人民") : getCurrIndex("港");
                    currencySpinner.setSelection(index);
                    currencySpinner.setEnabled(false);
                } else if (marketButton.getText().toString().contains("美")) {
                    int index = getCurrIndex("美");
                    currencySpinner.setSelection(index);
                    currencySpinner.setEnabled(false);
                } else {
                    RadioButton sellButton = (RadioButton) orderView.findViewById(R.id.g_rb_sell);
                    if (!sellButton.isChecked()) {
                        currencySpinner.setEnabled(true);
                    }
                }
            } else {
                RadioButton sellButton = (RadioButton) orderView.findViewById(R.id.g_rb_sell);
                if (!sellButton.isChecked()) {
                    currencySpinner.setEnabled(true);
                }

            }
        }
    }

    protected void SetupDefBS(String BS) {
        // BS "1" checks buy and "2" sell, only on enabled buttons; anything else clears both with
        // the listener detached, so sideCheckedListener does not run and the neutral background is
        // set here instead.
        RadioButton buyButton = (RadioButton) orderView.findViewById(R.id.g_rb_buy);
        RadioButton sellButton = (RadioButton) orderView.findViewById(R.id.g_rb_sell);
        switch (BS) {
            case "1":
                if (buyButton.isEnabled()) {
                    buyButton.setChecked(true);
                    orderView.setBackgroundColor(activity.getResources().getColor(buyBackgroundColor));
                }
                if (sellButton.isEnabled()) {
                    sellButton.setChecked(false);
                }
                break;
            case "2":
                if (buyButton.isEnabled()) {
                    buyButton.setChecked(false);
                }
                if (sellButton.isEnabled()) {
                    sellButton.setChecked(true);
                    orderView.setBackgroundColor(activity.getResources().getColor(sellBackgroundColor));
                }
                break;
            default:
                bsRadioGroup.setOnCheckedChangeListener(null);
                bsRadioGroup.clearCheck();
                bsRadioGroup.setOnCheckedChangeListener(sideCheckedListener);
                orderView.setBackgroundColor(activity.getResources().getColor(noneBackgroundColor));
                break;
        }
    }

    protected void SetupEstimatedText() {
        // Buy estimate for section three mode 2: price × quantity at 4 places plus the fee from
        // getTotalTax. Foreign ("外") accounts convert it to the spinner currency; others show it
        // in the item currency, e.g. 10 × 100 = 1000 plus a minimum fee 5 gives 1005. "台" accounts
        // also get a TWD line converted from the spinner currency in whole units. Selling hides
        // the row.
        if (goSetup.getCustomizeThreeShowMode() == 2) {
            if (goItem != null) {

                RadioGroup sideGroup = (RadioGroup) orderView.findViewById(R.id.go_SRG_BS);
                if (sideGroup.getCheckedRadioButtonId() == R.id.g_rb_buy) {
                    ShowEstimatedLayout(true);
                    StringBuilder resBuy = new StringBuilder();
                    String accountType = accountNames2[getSpecialAccountSelectedPosition()];
                    String price = priceInput.getText().toString().trim();
                    String stockEdit = quantityInput.getText().toString().trim();
                    if (goItem != null && !price.equals("") && !price.equals("--")
                            && !stockEdit.equals("")) {
                        String sum = tradeUtility.Math_Mult(4, price, stockEdit);
                        String totalTax = getTotalTax(4, sum,
                                goItem.TAX_RATE, goItem.TAX_MIN);
                        sum = tradeUtility.Math_Add(sum, totalTax);


                        if (accountType.contains("外")) {
                            String currencyFrom = goItem.CURR;
                            String currencyTo = goItem.CURRID_USED[currencySpinner.getSelectedItemPosition()];
                            String estimateAmountString = getTransPrice(6, currencyFrom, currencyTo, sum, false);
                            resBuy.append(currencyTo).append(" ").append(estimateAmountString);
                        } else {
                            resBuy.append(goItem.CURR);
                            String amount = tradeUtility.formatStrFloat_Down(4, sum);
                            resBuy.append(" ").append(amount);
                        }

                    } else {
                        // Incomplete input leaves a blank line.
                        resBuy.append(" ").append("");
                    }
                    estimatedBuyText.setText(resBuy.toString());
                    StringBuilder resSell = new StringBuilder();
                    if (accountType.contains("台")) {
                        if (goItem != null && !price.equals("") && !price.equals("--")
                                && !stockEdit.equals("")) {
                            String sum = tradeUtility.Math_Mult(4, price, stockEdit);
                            String totalTax = getTotalTax(4, sum,
                                    goItem.TAX_RATE,
                                    goItem.TAX_MIN);
                            sum = tradeUtility.Math_Add(sum, totalTax);
                            int index = currencySpinner.getSelectedItemPosition();
                            String currencyFrom = goItem.CURRID_USED[index];
                            String currencyTo = "TWD";
                            String amount = getTransPrice(6, currencyFrom, currencyTo, sum, true);
                            resSell.append("TWD").append(" ").append(amount);
                        } else {
                            resSell.append(" ").append("");
                        }
                    } else {
                        resSell.append("");
                    }
                    estimatedText.setText(resSell.toString());
                } else {
                    ShowEstimatedLayout(false);
                }
            }
        }
    }

    @Override
    public void SetupPrePrice() {
        String currentprice = priceInput.getText().toString();
    }

    protected void ShowCurrLimit() {
        // OK continues with Order_Comfirm; cancel ends the order as a failure.
        if (goItem != null && goItem.CURR != null) {
            AlertDialog.Builder select = new AlertDialog.Builder(activity);
            select.setTitle("下單提示")
                    .setMessage(goItem.LIMIT_SHOW)
                    .setPositiveButton(ACCInfo.getMessage("OK"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Order_Comfirm();
                                }
                            })
                    .setNegativeButton(ACCInfo.getMessage("CANCEL"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    orderConfirmed = false;
                                    resetOrder(true);
                                }
                            }).show();
        }
    }

    protected void ShowEstimatedLayout(boolean show) {
        LinearLayout layoutEstimated = (LinearLayout) orderView.findViewById(R.id.go_layout_customize3_preamount);
        if (show) {
            if (layoutEstimated != null) {
                layoutEstimated.setVisibility(View.VISIBLE);
            }
        } else {
            if (layoutEstimated != null) {
                layoutEstimated.setVisibility(View.GONE);
            }
        }
    }

    protected void setYcloseTitle() {
        TextView ycloseTitle = (TextView) orderView.findViewById(R.id.go_nowprice1_yclose_price_title);
        ycloseTitle.setText(messageProperties.getProperty("GO_YCLOSE_TITLE", "昨收"));
    }

    @Override
    protected void onNetworkStatusChanged2(NetworkStatus status) {
        // Status 0 from the server named for pendingServerName with true re-sends the pending
        // query; from the one named with false, push is registered again for the loaded quote.
        PublishTelegram pt = PublishTelegram.getInstance();
        if (status.status == 0) {
            if (status.serverName.equals(pt.getServerName(pendingServerName, true))) {
                if (pendingRequest && !pendingServerName.equals("")) {
                    stockCode = pendingServerName;
                    uiHandler.sendEmptyMessage(0);
                    pendingRequest = false;
                    pendingServerName = "";
                }
            } else if (status.serverName.equals(pt.getServerName(pendingServerName, false))) {
                if (stockItem != null && goItem != null) {
                    if (!TextUtils.isEmpty(goItem.dratetoQuoteID)) {
                        sendPush(stockItem);
                    }
                }
            }
        }
    }

    protected void adjustUnitForOrderBox(String defaultVol) {
        // Only when the order box default volume is enabled. HK multiplies the given volume by the
        // default count, e.g. "100" × "3" = 300, and an unparsable volume counts as 1; other
        // markets take the default as it is.
        if (orderBoxEnabled && orderBox.isEnableGoDefaultVol()) {
            int vol = 1;
            try {
                vol = Integer.parseInt(defaultVol);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (isHKMark()) {
                vol = vol * (TextUtils.isEmpty(orderBox.getGODefaultVol()) ? 1 : Integer.parseInt(orderBox.getGODefaultVol()));
                quantityInput.setText(String.valueOf(vol));
                quantityInput.setSelection(String.valueOf(vol).length());
            } else {
                quantityInput.setText(orderBox.getGODefaultVol());
                quantityInput.setSelection(orderBox.getGODefaultVol().length());
            }
        }
    }

    @Override
    public void buttonEventPriceAdd() {
        stepPriceUp(priceInput);
    }

    @Override
    public void buttonEventPriceDec() {
        stepPriceDown(priceInput);
    }

    @Override
    public void buttonEventVolAdd() {
        // Without an item, steps by one from at least 1. With one, an empty field gets TRADEUNIT,
        // a value below it becomes TRADEUNIT, a multiple grows by one unit, and anything else
        // rounds up to the next multiple, e.g. unit 100: 250 to 300, 300 to 400. Non-numeric text
        // counts as 0.
        stockCodeEdit.clearFocus();
        if (quantityInput.getText() != null) {
            String vol = quantityInput.getText().toString().trim();
            if (goItem == null) {
                if (vol.equals("")) {
                    quantityInput.setText("1");
                    quantityInput.setSelection(1);
                } else {
                    int ivol = 0;
                    try {
                        ivol = Integer.parseInt(vol);
                    } catch (NumberFormatException nfe) {
                    }

                    if (ivol < 1) {
                        quantityInput.setText("1");
                        quantityInput.setSelection(1);
                    } else {
                        ivol = ivol + 1;
                        quantityInput.setText(String.valueOf(ivol));
                        quantityInput.setSelection(String.valueOf(ivol).length());
                    }
                }
            } else {
                if (vol.equals("")) {
                    quantityInput.setText(goItem.TRADEUNIT);
                    quantityInput.setSelection(goItem.TRADEUNIT.length());
                } else {
                    int ivol = 0;
                    try {
                        ivol = Integer.parseInt(vol);
                    } catch (NumberFormatException nfe) {
                    }

                    if (ivol < Integer.parseInt(goItem.TRADEUNIT)) {
                        quantityInput.setText(goItem.TRADEUNIT);
                        quantityInput.setSelection(goItem.TRADEUNIT.length());
                    } else {
                        if (!TextUtils.isEmpty(goItem.TRADEUNIT)) {
                            String[] res = MathUtility.divRemainder(vol, goItem.TRADEUNIT);
                            if (res[1].equals("0")) {
                                ivol = ivol + Integer.parseInt(goItem.TRADEUNIT);
                                quantityInput.setText(String.valueOf(ivol));
                                quantityInput.setSelection(String.valueOf(ivol).length());
                            } else {
                                String add = MathUtility.add(res[0], "1");
                                String mul = MathUtility.mul(add, goItem.TRADEUNIT);
                                quantityInput.setText(mul);
                                quantityInput.setSelection(mul.length());
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void buttonEventVolDec() {
        // Mirror of buttonEventVolAdd: never below one unit, or 1 without an item; multiples drop
        // by one unit and others round down, e.g. unit 100: 250 to 200, 300 to 200, 100 stays 100.
        stockCodeEdit.clearFocus();
        if (quantityInput.getText() != null) {
            String vol = quantityInput.getText().toString().trim();
            if (goItem == null) {
                if (vol.equals("")) {
                    quantityInput.setText("1");
                    quantityInput.setSelection(1);
                } else {
                    int ivol = 0;
                    try {
                        ivol = Integer.parseInt(vol);
                    } catch (NumberFormatException nfe) {
                    }

                    if (ivol <= 1) {
                        quantityInput.setText("1");
                        quantityInput.setSelection(1);
                    } else {
                        ivol = ivol - 1;
                        quantityInput.setText(String.valueOf(ivol));
                        quantityInput.setSelection(String.valueOf(ivol).length());
                    }
                }
            } else {
                if (vol.equals("")) {
                    quantityInput.setText(goItem.TRADEUNIT);
                    quantityInput.setSelection(goItem.TRADEUNIT.length());
                } else {
                    int ivol = 0;
                    try {
                        ivol = Integer.parseInt(vol);
                    } catch (NumberFormatException nfe) {
                    }

                    if (ivol <= Integer.parseInt(goItem.TRADEUNIT)) {
                        quantityInput.setText(goItem.TRADEUNIT);
                        quantityInput.setSelection(goItem.TRADEUNIT.length());
                    } else {
                        if (!TextUtils.isEmpty(goItem.TRADEUNIT)) {
                            String[] res = MathUtility.divRemainder(vol, goItem.TRADEUNIT);
                            if (res[1].equals("0")) {
                                ivol = ivol - Integer.parseInt(goItem.TRADEUNIT);
                                quantityInput.setText(String.valueOf(ivol));
                                quantityInput.setSelection(String.valueOf(ivol).length());
                            } else {
                                String add = res[0];
                                String mul = MathUtility.mul(add, goItem.TRADEUNIT);
                                quantityInput.setText(mul);
                                quantityInput.setSelection(mul.length());
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void callback(final TelegramData td) {
        try {
            // Both codes 0 mean a usable reply; the parsed function id selects the handling.
            if (td.peterCode == 0 && td.gatewayCode == 0) {
                final TPTelegramData ttd = TPParse.parseTelegram(activity, td);
                switch (ttd.funcID) {
                    case "GETSTK":
                        stockItem = new STKItem();
                        // First parsed quote; an error text is shown, otherwise message 2 updates
                        // the screen.
                        STKItem item = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(td.content)).list.get(0);
                        stockItem = item;
                        if (stockItem != null && !TextUtils.isEmpty(stockItem.error)) {
                            showErrorMessage(stockItem.error);
                        } else {
                            uiHandler.sendEmptyMessage(2);
                        }
                        break;
                    case "W6600":
                        // Check-code failure clears the stored server check code, closes the
                        // dialog, resets flags and shows the check-code error. Returning here
                        // skips the keyboard hiding at the end of callback, so HIDE_KEYBOARD is
                        // posted instead.
                        if (!ttd.isCheckCodeSuccess()) {
                            accInfo.ServerCHKCODE = "";
                            stopProgressDialog();
                            clearflag();
                            uiHandler.sendEmptyMessage(HIDE_KEYBOARD);
                            uiHandler.sendEmptyMessage(8);
                            return;
                        }
                        goItem = ttd.goitem;
                        // An empty item id means no exact match, so the search page opens.
                        if ("".equals(goItem.GSTOCKID)) {
                            uiHandler.sendEmptyMessage(HANDLE_FUZZY_SEARCH);
                            return;
                        }
                        uiHandler.sendEmptyMessage(1);
                        break;
                    case "W6603":
                        // Bytes read from offset 3 with length content.length minus 7 become the
                        // spread text for message 7.
                        String rtnCode = IOUtility.readString(IOUtility.readBytes(td.content, 3, td.content.length - 7));
                        uiHandler.sendMessage(uiHandler.obtainMessage(HANDLER_GO_SPREADSHEET, rtnCode));
                        break;
                    case "W6604":
                        String limitHint = ttd.message;
                        // Posts message 10 with the reply message.
                        uiHandler.sendMessage(uiHandler.obtainMessage(10, limitHint));
                        break;
                    case "W1601":
                        // Order reply: the message is shown, or the account popup when active
                        // messages are on; the passed order data is dropped so it is not applied
                        // again; then clearDataAfterOrder decides between clearing the screen and
                        // only resetting the order.
                        AccountsObject ao = (AccountsObject) ttd.tp;
                        if (ttd.message != null) {
                            showErrorMessage(ttd.message);
                        } else {
                            if (accInfo.isACTIVE_POP_MSG()) {
                                sendActiveMsg(ao);
                            } else {
                                if (ao.getMSG() != null) {
                                    showErrorMessage(ao.getMSG());
                                } else {
                                    showErrorMessage(ACCInfo.getMessage("O_DONE"));
                                }
                            }
                        }
                        accountTypes = null;
                        if (clearDataAfterOrder()) {
                            uiHandler.sendEmptyMessage(3);
                        } else {
                            resetOrder(false);
                        }
                        break;
                    default:
                        break;
                }
                stopProgressDialog();
            } else {
                // Failure codes: the message is shown and the order reset without marking a
                // failure.
                if (td.message != null && td.message.length() > 0) {
                    showErrorMessage(td.message);
                }
                stopProgressDialog();
                resetOrder(false);
            }
        } catch (Exception e) {
            // Any exception shows a generic error; finally closes the dialog on every path, early
            // returns included.
            e.printStackTrace();
            showErrorMessage("電文處理異常");
        } finally {
            stopProgressDialog();
        }
        CommonUtility.hiddenKeyboard(activity);
    }

    @Override
    public void callbackTimeout() {
        // Timeout ends the order so the confirm button can be used again.
        resetOrder(false);
        stopProgressDialog();
        ToastUtility.showMessage(activity, ACCInfo.getInstance().getMessageWithDefaultString("WITH_SERVER_EXCHANGE_DATA_TIMEOUT", "伺服器交換資料回應逾時!"));
    }

    protected String changeTickValue() {
        // Tick label follows a reference price: the quote's deal if non-empty and not "0", else a
        // numeric non-zero YCLOSE, else the typed price, e.g. no deal and YCLOSE "15.2" gives the
        // tick for 15.2.
        String price = priceInput.getText().toString().trim();
        if (stockItem != null && !TextUtils.isEmpty(stockItem.deal) && !stockItem.deal.equals("0")) {
            price = stockItem.deal;
        } else if (!TextUtils.isEmpty(goItem.YCLOSE) && !goItem.YCLOSE.equals("0") && goItem.YCLOSE.matches("^[-]?\\d+(\\.\\d+)?$")) {
            price = goItem.YCLOSE;
        }
        price = getTick(price, goItem);
        limitUpText.setText(price);
        return price;
    }

    /**
     * 美股市場顯示 AON 及 GTC 欄位,其他市場隱藏
     */
    protected void checkAonAndGTC() {
        // Both rows need section four mode 1 and a US market; the GTC date defaults from
        // getDefaultExpiryMonth. Config DO_NOT_NEED_AON set to "Y", in any letter case, turns AON
        // off.
        if ((goSetup.getCustomizeFourShowMode() == 1) && isUSMark()) {
            orderView.findViewById(R.id.go_layout_customize4_aon).setVisibility(View.VISIBLE);
            orderView.findViewById(R.id.go_layout_customize4_gtc).setVisibility(View.VISIBLE);
            final TextView tvGtcDate = (TextView) orderView.findViewById(R.id.go_tv_gtc_date);
            setDefaultGtcDate(tvGtcDate);
            tvGtcDate.setOnClickListener(gtcDateClick);

            String noNeedAon = CommonUtility.getConfigProperties(getActivity()).getProperty("DO_NOT_NEED_AON");
            boolean needAon = !(!TextUtils.isEmpty(noNeedAon) && noNeedAon.equalsIgnoreCase("Y"));
            if (needAon) {
                setupAonView(true);
            } else {
                setupAonView(false);
            }
        } else {
            setupAonView(false);
            orderView.findViewById(R.id.go_layout_customize4_gtc).setVisibility(View.GONE);
        }
    }

    @Override
    public int getAccountType() {
        // 2 matches the account type passed to loadAccountsForUser and changeAccountsDetail.
        return 2;
    }

    @Override
    protected View createOrderView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.go_order_v2, container, false);
    }

    public void doData() {
        // Applies passed order data, which onCreateView supplies only when hasGoData: entry 0
        // market code, 1 stock code, 2 quantity, 3 side, 4 special account code, 7 price. Entries
        // 3 and 4 are blanked after use so later steps do not apply them again.
        for (int i = 0; i < tpParameters.getMARK().length; i++) {
            if (tpParameters.getMARK()[i].equals(accountTypes[0])) {
                String showMarket = tpParameters.getMARK_SHOW()[i];
                marketButton.setText(showMarket);
                marketCode = accountTypes[0];
                AccountDialog.setGOMarketIndex(i);
                marketIndex = i;

                // marketIndex starts as the MARK index. It is replaced by the position in
                // marketNames when the displayed name matches, so it follows popup order, while
                // AccountDialog keeps the MARK index.
                for (int j = 0; j < marketNames.length; j++) {
                    if (showMarket.equals(marketNames[j])) {
                        marketIndex = j;
                        break;
                    }
                }
                break;
            }
        }

        final int accountsLength = (accountTypes == null ? 0 : accountTypes.length);
        // stockCode is set before the query at the end of this method.
        if (accountsLength > 1) {
            stockCode = accountTypes[1] != null ? accountTypes[1] : "";
        }
        fillPriceField(accountsLength);

        if (accountsLength > 3) {
            // One product id marks a buy-only order when exactly four entries are passed with side
            // "B".
            if (ACCInfo.getInstance().getTPProdID().equals("CAP")) {
                capBuyOnly = accountsLength == 4 && accountTypes[3].equals("B");
            }
            // Side "B" or "S" checks that button; empty or anything else clears the choice.
            if (TextUtils.isEmpty(accountTypes[3])) {
                SetupDefBS("0");
            } else if (accountTypes[3].equals("B")) {
                ((RadioButton) orderView.findViewById(R.id.g_rb_buy)).setChecked(true);
            } else if (accountTypes[3].equals("S")) {
                ((RadioButton) orderView.findViewById(R.id.g_rb_sell)).setChecked(true);
            } else {
                SetupDefBS("0");
            }
            // Selling with section three mode 2 locks the currency spinner.
            if (goSetup.getCustomizeThreeShowMode() == 2) {
                if (accountTypes[3].equals("S")) {
                    currencySpinner.setEnabled(false);
                }
            }
            accountTypes[3] = "";
        }

        if (accountsLength > 4) {
            if (tpParameters.getCURRACC_SHOW() != null && accountTypes[4].length() > 0) {
                SetCURRACC_StoreData(accountTypes[4]);
            }

            accountTypes[4] = "";
        }
        // More than five entries with currency mode 0: on a CN market with CN forced to MUT, the
        // NT choice is disabled and MUT checked.
        if ((accountsLength > 5) && goSetup.getCurrencySelectMode() == 0) {
            if (goSetup.isCNMarketCurrencyMUT() && isCNMark()) {
                orderView.findViewById(R.id.RB_CURRENCY_NT).setEnabled(false);
                ((RadioButton) orderView.findViewById(R.id.RB_CURRENCY_MUT)).setChecked(true);
            }
        }

        // Query runs last so the reply finds market, side and quantity already set.
        if (accountsLength > 1 && accountTypes[1] != null) {
            stockCodeEdit.setText(accountTypes[1]);
            stockCodeEdit.setSelection(accountTypes[1].length());

            CheckStockData(accountTypes[1]);
        }
        loadingData = false;
        quantityInput.setSelection(quantityInput.getText().length());
    }

    protected boolean checkInput() {
        // Order of checks: item loaded, code tag set, price non-zero, price digits only (so "-5"
        // or "1e3" fail), base price validation, quantity at least 1 and a multiple of TRADEUNIT,
        // charge currency, currency choice, side, AON minimum, then certificate. memoEditText
        // becomes the price input as a side effect.
        pendingPrice = (memoEditText = priceInput).getText().toString().trim();
        if (goItem == null) {
            showErrorMessage(ACCInfo.getMessage("GO_NO_GITEM"));
            return false;
        } else if (stockCodeEdit.getTag() == null) {
            showErrorMessage(ACCInfo.getMessage("GO_GITEM_W"));
            return false;
        } else {
            String tagStr = stockCodeEdit.getTag().toString();
            if (tagStr != null && !tagStr.equals("")) {
                // Only zeros, e.g. "0.00", count as an empty price.
                if (pendingPrice.equals("") || pendingPrice.matches("^[0]+(\\.[0]+)?$")) {
                    showErrorMessage(ACCInfo.getMessage("O_P_EMPTY"));
                    return false;
                }

                if (!pendingPrice.matches("^\\d+(\\.\\d+)?$")) {
                    showErrorMessage(ACCInfo.getMessage("FO_P_EMPTY"));
                    return false;
                }

                if (!priceValidateAndToastMessage(pendingPrice)) {
                    return false;
                }

                String quantity = quantityInput.getText().toString().trim();
                if (TextUtils.isEmpty(quantity)) {
                    showErrorMessage(ACCInfo.getMessage("O_Q_EMPTY"));
                    return false;
                } else {
                    int quantityInt = Integer.parseInt(quantity);

                    if (quantityInt < 1) {
                        showErrorMessage(ACCInfo.getMessage("O_Q_EMPTY"));
                        return false;
                    } else {
                        // An exception from the ignore check is treated as not ignoring.
                        boolean isIgnore = false;
                        try {
                            isIgnore = TradeImpl.order.isIgnoreCheckVolume(tpParameters.getMARK()[getMarketSelectedPosition()], ((RadioButton) orderView.findViewById(R.id.g_rb_buy)).isChecked(), ((RadioButton) orderView.findViewById(R.id.g_rb_sell)).isChecked(), stockItem);
                        } catch (Exception e) {

                        }
                        // A whole TRADEUNIT requires a multiple, e.g. 250 with unit 100 is
                        // rejected.
                        if (!isIgnore && !TextUtils.isEmpty(goItem.TRADEUNIT) && !goItem.TRADEUNIT.equals("0") && goItem.TRADEUNIT.matches("^\\d+(\\.[0]+)?$")) {
                            int tradeUnit = Integer.parseInt(goItem.TRADEUNIT);
                            if ((quantityInt % tradeUnit) > 0) {
                                showErrorMessage("委託數量需為" + goItem.TRADEUNIT + "的倍數");
                                return false;
                            }
                        }
                    }

                    if (tpParameters.getTCURR_SHOW() != null && goSetup.getCustomizeThreeShowMode() == 1) {
                        if (chargeCurrencyView0.getText().toString().equals("")) {
                            showErrorMessage(ACCInfo.getMessage("O_CURR_EMPTY"));
                            return false;
                        }
                    }
                    if (goSetup.getCurrencySelectMode() == 0) {
                        if (((RadioGroup) orderView.findViewById(R.id.go_SRG_currency)).getCheckedRadioButtonId() == -1) {
                            showErrorMessage(ACCInfo.getMessage("GO_NO_CURR"));
                            return false;
                        }
                    }

                    if (!((RadioButton) orderView.findViewById(R.id.g_rb_buy)).isChecked() && !((RadioButton) orderView.findViewById(R.id.g_rb_sell)).isChecked()) {
                        showErrorMessage(ACCInfo.getMessage("請選擇買賣別!!"));
                        return false;
                    }

                    // US AON orders must reach the AON_LIMIT finance item, e.g. limit 100 rejects
                    // 50; an unparsable limit counts as 0 and is skipped.
                    if (goSetup.getCustomizeFourShowMode() == 1 && isUSMark() && aonEnabled && aonSelected && TradeLib.TLHelper.getFinanceItem("AON_LIMIT") != null) {
                        String str = ((String[]) TradeLib.TLHelper.getFinanceItem("AON_LIMIT"))[0];
                        int limit = 0;
                        try {
                            limit = Integer.parseInt(str);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (limit > 0 && Integer.parseInt(quantity) < limit) {
                            showErrorMessage(ACCInfo.getMessage("GO_ORDER_AMOUNT_UNDER_AON_LIMIT", str));
                            return false;
                        }
                    }

                    boolean isCAValid = false;
                    // When the account needs CA but no certificate serial is stored, the user is
                    // sent to CA status checking or the download dialog and the check ends with
                    // false.
                    if (userInfo.getSelectGCUserDetailInfo().isNeedCA()) {
                        String id = userInfo.getID();
                        isCAValid = CertificateUtility.checkCertSerialExit(activity, accInfo.getTPProdID(), id);

                        if (!isCAValid) {
                            boolean isEnableRedirect = false;

                            if (TradeLib.TLHelper.containsFinanceItemKey("REDIRECT_CAAPPLY")) {
                                String[] arrStr = (String[]) TradeLib.TLHelper.getFinanceItem("REDIRECT_CAAPPLY");
                                isEnableRedirect = "Y".equals(arrStr[0]);
                            }
                            if (isEnableRedirect) {
                                TPLoginInfo info = new TPLoginInfo();
                                info.SN = "G:" + accInfo.getTPProdID() + CommonInfo.getSimpleSN();
                                info.TimeMargin = CommonUtility.getMargin();
                                info.PhoneModel = PhoneInfo.model;
                                info.PhoneIMEI = PhoneInfo.imei;
                                TPLoginCallback callback = new TPLoginCallback(TradeLib.TLHelper, info, TradeLib.fingerTouchHelper);
                                callback.checkCAStatus();
                            } else {
                                showDownloadCADialog();
                            }
                        }
                    } else {
                        isCAValid = true;
                    }
                    return isCAValid;
                }
            } else {
                showErrorMessage(ACCInfo.getMessage("GO_GITEM_W"));
                return false;
            }
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public void doConfirm() {
        // confirming blocks a second submission while one is in progress. Only a failed checkInput
        // clears it here; after a successful check it stays set until the order's reply, its
        // timeout or a cancel (resetOrder).
        if (confirming) {
            ToastUtility.showMessage(activity, ACCInfo.getMessage("ORDER_PROCESSING_MESSAGE"));
        } else if (!isTradable()) {
            showErrorMessage(ACCInfo.getMessage("ERROR_SUBBROKERAGE_ORDER_REJECT"));
        } else if (!confirming) {
            confirming = true;
            if (checkInput()) {
                // The tradeInfo field now holds the order used by the dialogs and SendOrder.
                tradeInfo = buildTradeInfo(orderView);

                // Confirmation content, colored by side.
                contentView = LayoutInflater.from(activity).inflate(R.layout.accounts_check, null);
                if (tradeInfo.getBS().trim().equals("B"))
                    contentView.setBackgroundColor(TradeUtility.getConfirmBuyBackground());
                else if (tradeInfo.getBS().trim().equals("S"))
                    contentView.setBackgroundColor(TradeUtility.getConfirmSellBackground());

                ((TextView) contentView.findViewById(R.id.TV_Data)).setTextColor(Color.BLACK);

                // Display currency comes from the checked radio button in currency mode 0, or from
                // the spinner text in section three mode 2.
                if (goSetup.getCurrencySelectMode() == 0) {
                    // 有選取幣別
                    if (((RadioButton) orderView.findViewById(R.id.RB_CURRENCY_NT)).isChecked()) {
                        tradeInfo.setText_TCURR(((RadioButton) orderView.findViewById(R.id.RB_CURRENCY_NT)).getText().toString());
                    } else if (((RadioButton) orderView.findViewById(R.id.RB_CURRENCY_MUT)).isChecked()) {
                        tradeInfo.setText_TCURR(((RadioButton) orderView.findViewById(R.id.RB_CURRENCY_MUT)).getText().toString());
                    }
                } else if (goSetup.getCustomizeThreeShowMode() == 2) {
                    Spinner sp = (Spinner) orderView.findViewById(R.id.go_sp_curr);
                    String currencyCode = sp.getSelectedItem().toString();
                    tradeInfo.setText_TCURR(currencyCode);
                }

                String confirmText = getConfirmText();
                ((TextView) contentView.findViewById(R.id.TV_Data)).setText(confirmText);

                // LinearLayout02 is taken out of the confirm content before it is shown.
                LinearLayout llyout = (LinearLayout) contentView.findViewById(R.id.LinearLayout02);
                ((ViewGroup) llyout.getParent()).removeView(llyout);
                // Order limit on and reached: the limit prompt comes first, and its OK continues
                // with Order_Comfirm.
                if (goSetup.isOrderLimit() && CheckLimit()) {
                    ShowCurrLimit();
                } else {
                    Order_Comfirm();
                }
                // contentView is the view the confirm dialog shows, so the warning appears there
                // whether the dialog is already open or opens later.
                if (accInfo.needShowWarning_US())
                    addWarning_US(contentView, lastQuantityText);
            } else {
                // Failed checks release the guard at once.
                confirming = false;
            }
        }
    }

    protected void createSpecialAccountPopupWindow() {
        // Popup listing specialAccountNames; the row matching currencyButton is highlighted.
        View contentView = LayoutInflater.from(activity).inflate(R.layout.market_pop_window, null);
        specialAccountPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        specialAccountPopup.setOutsideTouchable(true);
        specialAccountPopup.setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(android.R.color.transparent)));

        ListView listView = (ListView) contentView.findViewById(R.id.listView1);
        listView.setAdapter(new BaseAdapter() {

            public View getView(final int position, View convertView, ViewGroup parent) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.market_pop_window_textview, null);

                final TextView textView = (TextView) convertView.findViewById(R.id.textview);
                textView.setText(specialAccountNames[position]);
                int width = (int) UICalculator.getWidth(activity) / 3;
                textView.setGravity(Gravity.CENTER);
                textView.setPadding(0, 0, 0, 0);

                if (currencyButton.getText().toString().equals(specialAccountNames[position])) {
                    convertView.setBackgroundColor(Color.parseColor("#0C8BCF"));
                    textView.setTextColor(Color.WHITE);
                } else {
                    convertView.setBackgroundColor(Color.parseColor("#D8D8D8"));
                    textView.setTextColor(Color.BLACK);
                }

                // A pick sets the button text, which is the selection, then updates currency
                // locking and the estimate and stores the index.
                convertView.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        currencyButton.setText(textView.getText());
                        int width = (int) UICalculator.getWidth(activity) / 3;
                        specialAccountPopup.dismiss();
                        SetCurrSelect();
                        SetupEstimatedText();
                        sharedPreferences.putInt("accountSpinnerIndex", getSpecialAccountSelectedPosition());
                    }
                });
                return convertView;
            }

            public long getItemId(int position) {
                return 0;
            }

            public Object getItem(int position) {
                return null;
            }

            public int getCount() {
                return specialAccountNames.length;
            }
        });
    }

    protected void createMarketPopupWindow() {
        // Market popup; rows follow marketNames, with the current one highlighted.
        View contentView = LayoutInflater.from(activity).inflate(R.layout.market_pop_window, null);
        marketPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        marketPopup.setOutsideTouchable(true);
        marketPopup.setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(android.R.color.transparent)));

        ListView listView = (ListView) contentView.findViewById(R.id.listView1);
        listView.setAdapter(new BaseAdapter() {

            public View getView(final int position, View convertView, ViewGroup parent) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.market_pop_window_textview, null);

                final TextView textView = (TextView) convertView.findViewById(R.id.textview);
                textView.setText(marketNames[position]);

                if (goSetup.getCurrencySelectMode() == 1) {
                    textView.setGravity(Gravity.CENTER);
                    textView.setPadding(0, 0, 0, 0);
                }

                if (marketButton.getText().toString().equals(marketNames[position])) {
                    convertView.setBackgroundColor(Color.parseColor("#0C8BCF"));
                    textView.setTextColor(Color.WHITE);
                } else {
                    convertView.setBackgroundColor(Color.parseColor("#D8D8D8"));
                    textView.setTextColor(Color.BLACK);
                }

                convertView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Only a different market acts: message 3 is posted and runs after this
                        // click finishes, so it clears the screen after marketCode has changed;
                        // setting the button text also fires the text watcher added in setMarket.
                        if (!TextUtils.equals(textView.getText().toString(), marketButton.getText().toString())) {
                            uiHandler.sendEmptyMessage(3);
                            AccountDialog.enableOrderSetupForGoMarket = false;

                            marketButton.setText(textView.getText());
                            AccountDialog.setGOMarketIndex(marketIndex = position);
                            marketPopup.dismiss();
                            // marketCode comes from getMarks() at the same position, so both lists
                            // must share order.
                            marketCode = getMarks()[marketIndex];
                            // Price view is hidden at position 1 when USType is "0".
                            if (marketIndex == 1 && CommonInfo.USType.equals("0"))
                                orderView.findViewById(R.id.go_layout_price_view).setVisibility(View.GONE);
                            else
                                orderView.findViewById(R.id.go_layout_price_view).setVisibility(View.VISIBLE);
                        }
                    }
                });
                return convertView;
            }

            public long getItemId(int position) {
                return position;
            }

            public Object getItem(int position) {
                return null;
            }

            public int getCount() {
                return marketNames.length;
            }
        });
    }

    protected void clearViewData() {
        // Resets everything tied to the loaded item: default side from BSMODE, quantity to the
        // order box default or empty, prices to "--", push observer removed, stockItem and goItem
        // nulled, tick and labels back to defaults, confirmPending cleared.
        Logger.debug("clearViewData");
        SetupDefBS(accInfo.getBSMODE());
        String quantity = "";
        if (orderBoxEnabled && orderBox.isEnableGoDefaultVol())
            quantity = orderBox.getGODefaultVol();

        yCloseView.setText("--");
        yCloseView.setTextColor(Color.WHITE);
        if (buyingPowerView != null) {
            buyingPowerView.setText("");
            buyingPowerView.setTextColor(Color.WHITE);
        }
        if (availableView != null) {
            availableView.setText("--");
        }
        if (buyPriceView != null) {
            buyPriceView.setText("--");
            buyPriceView.setTextColor(Color.WHITE);
        }
        if (maxQtyView != null) {
            maxQtyView.setText("--");
            maxQtyView.setTextColor(Color.WHITE);
        }
        if (dealPriceView != null) {
            dealPriceView.setText("--");
            dealPriceView.setTextColor(Color.WHITE);
        }
        stockCodeEdit.setText("");
        stockCodeEdit.setSelection(0);
        itemNameView.setText("");
        itemNameView.postInvalidate();
        priceInput.setText("");
        priceInput.setSelection(0);
        quantityInput.setText(quantity);
        quantityInput.setSelection(quantity.length());
        if (bestFiveOrderView != null)
            resetBestFiveView();
        if (bestFiveShown && NetworkManager.getInstance().hasObserver(pushObserver))
            NetworkManager.getInstance().removeObserver(pushObserver);
        stockItem = null;
        goItem = null;
        if (goPrice != null) {
            goPrice.clearUpData();
        }
        resetDefaultTick();
        setValues();
        ((TextView) orderView.findViewById(R.id.tv_spreadsheet)).setText("");
        confirmPending = false;
    }

    protected void checkMARKLIST() {
        // Restore the stored charge currencies when no order data was passed in or only buying is allowed
        if ((accountTypes == null || capBuyOnly)
                && IOUtility.checkFileExist(getActivity(), ACCInfo.getInstance().getTPProdID() + marketCode + "CURRSET")) {
            // Stored per product and market in a file named product id + marketCode + "CURRSET",
            // "@"-separated, e.g. "HKD@USD" fills slots 0 and 1.
            byte[] data = CommonUtility.loadFile(getActivity(), ACCInfo.getInstance().getTPProdID() + marketCode + "CURRSET");
            if (data != null) {
                String[] currencies = CommonUtility.readString(data, 0, data.length).split("@");
                for (int i = 0; i < currencies.length; i++) {
                    setChargeCurrency(i, currencies[i]);
                }
            }
        }
    }
    protected String marketNameText = "";
    protected TextView QRY_DATE_label = null;
    protected TextView buyingPowerText = null;
    protected ImageButton sellPriceSub = null;
    protected ImageButton sellPriceAdd = null;
    protected TextView priceHint = null;
    protected ImageButton quantitySub = null;
    protected ImageButton quantityAdd = null;
    protected TextView quantityHint = null;

    /**
     * Push register type: HKP, USP or SSP only when that market's type is "1"; otherwise "", and
     * sendPush registers nothing.
     */
    protected String getPushServerType() {
        if (this.isHKMark()) {
            if (CommonInfo.HKType.equals("1")) {
                return "HKP";
            }
        } else if (this.isUSMark()) {
            if (CommonInfo.USType.equals("1")) {
                return "USP";
            }
        } else if (this.isCNMark() && CommonInfo.CNType.equals("1")) {
            return "SSP";
        }
        return "";
    }

    protected String getConfirmText() {
        // Text for the confirm dialog. Style 1 lists code, name, side, currency, volume and price;
        // style 2 starts over with the side first and the item currency before the price;
        // otherwise section three mode 1 adds numbered charge currencies such as "1.HKD 2.USD ".
        // AON and GTC lines follow when AON is on.
        bindAccountView(contentView);
        String s = "市場：" + this.marketNameText + "\n";
        if (tpParameters.getCURRACC_SHOW() != null) {
            s += "專戶別：" + accountTypeName + "\n";
        }
        if (goSetup.getConfirmViewStyle() == 1) {
            if (tradeInfo.getBS().trim().equals("B")) {
                s += "代碼：" + tradeInfo.getText_Code() + "\n" + "商品：" + tradeInfo.getText_Stock() + "\n" + "買賣：" + tradeInfo.getText_BS() + "\n" + "幣別：" + tradeInfo.getText_TCURR() + "\n"
                        + "數量：" + tradeInfo.getText_Vol() + "股\n" + "買價：" + tradeInfo.getText_Price();
            } else {
                s += "代碼：" + tradeInfo.getText_Code() + "\n" + "商品：" + tradeInfo.getText_Stock() + "\n" + "買賣：" + tradeInfo.getText_BS() + "\n" + "幣別：" + tradeInfo.getText_TCURR() + "\n"
                        + "數量：" + tradeInfo.getText_Vol() + "股\n" + "賣價：" + tradeInfo.getText_Price();
            }
        } else if (goSetup.getConfirmViewStyle() == 2) {
            // This style starts over and lists the market itself
            if (tradeInfo.getBS().trim().equals("B")) {
                s = "買賣：" + tradeInfo.getText_BS() + "\n" +
                        "市場：" + marketNameText + "\n" +
                        "股名：" + tradeInfo.getStockID() + " " + tradeInfo.getText_Stock() + "\n" +
                        "股數：" + tradeInfo.getText_Vol() + "股\n" +
                        "幣別：" + tradeInfo.getTCURR() + " " + tradeInfo.getText_TCURR() + "\n" +
                        "買價：" + goItem.CURR + " " + tradeInfo.getText_Price();
            } else {
                s = "買賣：" + tradeInfo.getText_BS() + "\n" +
                        "市場：" + marketNameText + "\n" +
                        "股名：" + tradeInfo.getStockID() + " " + tradeInfo.getText_Stock() + "\n" +
                        "股數：" + tradeInfo.getText_Vol() + "股\n" +
                        "幣別：" + tradeInfo.getTCURR() + " " + tradeInfo.getText_TCURR() + "\n" +
                        "賣價：" + goItem.CURR + " " + tradeInfo.getText_Price();
            }
        } else {
            if (tradeInfo.getBS().trim().equals("B")) {
                if (goSetup.getCustomizeThreeShowMode() == 1) {
                    String currCode = "";
                    if (!chargeCurrencyView0.getText().toString().equals("--") && !chargeCurrencyView0.getText().toString().equals("")) {
                        currCode += "1." + chargeCurrencyView0.getText().toString() + " ";
                    }
                    if (!buyPriceText.getText().toString().equals("--") && !buyPriceText.getText().toString().equals("")) {
                        currCode += "2." + buyPriceText.getText().toString() + " ";
                    }
                    if (!chargeCurrencyView2.getText().toString().equals("--") && !chargeCurrencyView2.getText().toString().equals("")) {
                        currCode += "3." + chargeCurrencyView2.getText().toString() + " ";
                    }
                    s += "代碼：" + tradeInfo.getText_Code() + "\n" +
                            "商品：" + tradeInfo.getText_Stock() + "\n" +
                            "買賣：" + tradeInfo.getText_BS() + "\n" +
                            "股數：" + tradeInfo.getText_Vol() + "股\n" +
                            "扣款幣別：" + currCode + "\n" +
                            "買價：" + tradeInfo.getText_Price();
                } else {
                    s += "代碼：" + tradeInfo.getText_Code() + "\n" +
                            "商品：" + tradeInfo.getText_Stock() + "\n" +
                            "買賣：" + tradeInfo.getText_BS() + "\n" +
                            "股數：" + tradeInfo.getText_Vol() + "股\n" +
                            "買價：" + tradeInfo.getText_Price();
                }
            } else {
                if (goSetup.getCustomizeThreeShowMode() == 1) {
                    String currCode = "";
                    if (!chargeCurrencyView0.getText().toString().equals("--") && !chargeCurrencyView0.getText().toString().equals("")) {
                        currCode += "1." + chargeCurrencyView0.getText().toString() + " ";
                    }
                    if (!buyPriceText.getText().toString().equals("--") && !buyPriceText.getText().toString().equals("")) {
                        currCode += "2." + buyPriceText.getText().toString() + " ";
                    }
                    if (!chargeCurrencyView2.getText().toString().equals("--") && !chargeCurrencyView2.getText().toString().equals("")) {
                        currCode += "3." + chargeCurrencyView2.getText().toString() + " ";
                    }
                    s += "代碼：" + tradeInfo.getText_Code() + "\n" +
                            "商品：" + tradeInfo.getText_Stock() + "\n" +
                            "買賣：" + tradeInfo.getText_BS() + "\n" +
                            "股數：" + tradeInfo.getText_Vol() + "股\n" +
                            "扣款幣別：" + currCode + "\n" +
                            "賣價：" + tradeInfo.getText_Price();
                } else {
                    s += "代碼：" + tradeInfo.getText_Code() + "\n" +
                            "商品：" + tradeInfo.getText_Stock() + "\n" +
                            "買賣：" + tradeInfo.getText_BS() + "\n" +
                            "股數：" + tradeInfo.getText_Vol() + "股\n" +
                            "賣價：" + tradeInfo.getText_Price();
                }
            }
        }
        if (goSetup.getCustomizeFourShowMode() == 1 && aonEnabled) {
            s += "\n類別：" + (aonSelected ? "限定整筆成交(AON)" : "接受部分成交(ANY)");
            if (tradeInfo.getGTC() != null && tradeInfo.getGTC().equals("Y")) {
                s += "\nGTC長效單截止日：" + tradeInfo.getGTCDATE();
            }
        }
        return s;
    }

    protected String getCurrentDateString() {
        // yyyyMMdd becomes yyyy/MM/dd.
        String dateString = PhoneUtility.getSystemDate("yyyyMMdd");
        if (dateString.length() == 8)
            dateString = dateString.substring(0, 4) + "/" + dateString.substring(4, 6) + "/" + dateString.substring(6, 8);
        return dateString;
    }

    protected int getDefaultExpiryMonth() {
        // Month limit from GO_GTC_DATE_LIMIT; when it does not parse, the default is 6 for one
        // product id and 0 for others.
        ACCInfo.getInstance();
        String str = ACCInfo.getMessage("GO_GTC_DATE_LIMIT");
        int def = (accInfo.getTPProdID().equals("SNP") ? 6:0);
        try {
            def = Integer.parseInt(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return def;
    }

    protected String getOverDateString(int offset) {
        return DateUtility.formatDate("yyyy/MM/dd", DateUtility.after(offset));
    }

    protected void initCurrShow(int type) {
        // Type 0 selects the TW list and 1 the US list; other types keep the current list. Slot
        // one gets the list's first code, slots two and three "--".
        if (type == 0) {
            currencyCodesHK = currencyCodesTW;
        } else if (type == 1) {
            currencyCodesHK = currencyCodesUS;
        }
        setChargeCurrency(0, currencyCodesHK[0]);
        setChargeCurrency(1, "--");
        setChargeCurrency(2, "--");
    }

    protected void initCustomizedView() {
        // Binds views by goSetup: market and currency layout by currency select mode, price and
        // quantity inputs by vol/price mode, then sections one to four and the price view.
        // onCreateView runs it before setValues and before wiring the step buttons, which use
        // fields bound here.
        boolean useCustomizeAccounts = false;
        //带入专户
        if (goSetup.getCurrencySelectMode() == 0) {
            View go_market = orderView.findViewById(R.id.go_layout_market);
            go_market.setVisibility(View.VISIBLE);
            orderView.findViewById(R.id.go_layout_market_and_currency).setVisibility(View.GONE);
            marketButton = (Button) go_market.findViewById(R.id.go_market_market_text);
            currencyButton = null;
            orderView.findViewById(R.id.go_layout_currency).setVisibility(View.VISIBLE);
        } else if (goSetup.getCurrencySelectMode() == 1) {
            View layout_mar_curr = orderView.findViewById(R.id.go_layout_market_and_currency);
            layout_mar_curr.setVisibility(View.VISIBLE);
            orderView.findViewById(R.id.go_layout_market).setVisibility(View.GONE);
            marketButton = (Button) layout_mar_curr.findViewById(R.id.go_market_and_currency_market_text);
            currencyButton = (Button) layout_mar_curr.findViewById(R.id.go_market_and_currency_currency_text);
            orderView.findViewById(R.id.go_layout_currency).setVisibility(View.GONE);
        } else if (goSetup.getCurrencySelectMode() == 2) {
            //無專戶資料時不開放專戶選擇
            if (tpParameters.getCURRACC() == null || tpParameters.getCURRACC().length <= 0) {
                // Mode 2 offers special accounts only when CURRACC has entries.
                useCustomizeAccounts = false;
            } else {
                useCustomizeAccounts = true;
            }
            if (useCustomizeAccounts) {
                View go_market_and_curr_layout = orderView.findViewById(R.id.go_layout_market_and_currency);
                go_market_and_curr_layout.setVisibility(View.VISIBLE);
                orderView.findViewById(R.id.go_layout_market).setVisibility(View.GONE);
                marketButton = (Button) orderView.findViewById(R.id.go_market_and_currency_market_text);
                currencyButton = (Button) orderView.findViewById(R.id.go_market_and_currency_currency_text);
                //指定專戶顯示
                if (tpParameters.getCURRACC_SHOW() != null) {
                    specialAccountNames = tpParameters.getCURRACC_SHOW();
                } else {
                    specialAccountNames = new String[]{"外幣專戶", "台幣交割戶"};
                }
                accountNames2 = specialAccountNames;
                currencyButton.setText(specialAccountNames[0]);
                //获取屏幕宽度
                int widthPixels = (int) UICalculator.getWidth(activity);
                int sx = widthPixels / 3;
                createSpecialAccountPopupWindow();
                currencyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (specialAccountPopup != null) {
                            specialAccountPopup.dismiss();
                            specialAccountPopup.showAsDropDown(currencyButton, 0, 10);
                        }

                    }
                });
            } else {
                View go_market = orderView.findViewById(R.id.go_layout_market);
                go_market.setVisibility(View.VISIBLE);
                orderView.findViewById(R.id.go_layout_market_and_currency).setVisibility(View.GONE);
                marketButton = (Button) go_market.findViewById(R.id.go_market_market_text);
                currencyButton = null;
            }
        }
        QRY_DATE_label = null;

        View priceLayout = orderView.findViewById(R.id.go_layout_nowprice1);
        initYCloseView(priceLayout);
        buyingPowerView = (TextView) priceLayout.findViewById(R.id.go_nowprice1_TV_YCLOSE_DATE);
        // Without real-time best five, the previous-close row stays visible.
        if (isBestBisAskEnable() == false) {
            priceLayout.setVisibility(View.VISIBLE);
        }
        // Mode 0 uses price row 1 and mode 1 row 2; the quantity row is the same in both.
        if (goSetup.getVolAndPriceOrderMode()==0) {
            orderView.findViewById(R.id.go_layout_price2).setVisibility(View.GONE);
            orderView.findViewById(R.id.go_layout_price1).setVisibility(View.VISIBLE);
            priceLayout = orderView.findViewById(R.id.go_layout_price1);
        } else if (goSetup.getVolAndPriceOrderMode()==1) {
            orderView.findViewById(R.id.go_layout_price1).setVisibility(View.GONE);
            priceLayout = orderView.findViewById(R.id.go_layout_price2);
        }
        View quantityLayout = orderView.findViewById(R.id.go_layout_vol);
        if (goSetup.getVolAndPriceOrderMode()==0) {
            priceDecButton = (ImageButton) priceLayout.findViewById(R.id.Price_Dec);
            priceInput = (EditText) priceLayout.findViewById(R.id.ET_Price);
            // Price input is limited to 15 characters.
            priceInput.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(15)});
            priceDownButton = (ImageButton) priceLayout.findViewById(R.id.Price_In);
            limitUpText = (TextView) priceLayout.findViewById(R.id.TV_PRICE_INTERVAL);

            unitDownButton = (ImageButton) quantityLayout.findViewById(R.id.IV_VOL_DEC);
            editVol = quantityInput = (EditText) quantityLayout.findViewById(R.id.ET_VOL);
            unitUpButton = (ImageButton) quantityLayout.findViewById(R.id.IV_VOL_ADD);
            lotSizeView = (TextView) quantityLayout.findViewById(R.id.TV_UNIT_INTERVAL);
        } else if (goSetup.getVolAndPriceOrderMode()==1){
            priceDecButton = (ImageButton) priceLayout.findViewById(R.id.Price_Dec2);
            priceInput = (EditText) priceLayout.findViewById(R.id.ET_Price2);
            priceInput.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(15)});
            priceDownButton = (ImageButton) priceLayout.findViewById(R.id.Price_In2);
            limitUpText = (TextView) priceLayout.findViewById(R.id.TV_PRICE_INTERVAL2);
            unitDownButton = (ImageButton) quantityLayout.findViewById(R.id.IV_VOL_DEC);
            editVol = quantityInput = (EditText) quantityLayout.findViewById(R.id.ET_VOL);
            unitUpButton = (ImageButton) quantityLayout.findViewById(R.id.IV_VOL_ADD);
            lotSizeView = (TextView) quantityLayout.findViewById(R.id.TV_UNIT_INTERVAL);
        }
        if (goSetup.getCustomizeOneShowMode() == 0) {
            orderView.findViewById(R.id.go_layout_customize1_find_balance_and__in_stock).setVisibility(View.GONE);
        } else if (goSetup.getCustomizeOneShowMode() == 1) {
            // Section one mode 1 shows the balance and in-stock buttons.
            orderView.findViewById(R.id.go_layout_customize1_find_balance_and__in_stock).setVisibility(View.VISIBLE);
            findBalanceButton = (Button) orderView.findViewById(R.id.go_customize1_find_balance);
            clearButton = (Button) orderView.findViewById(R.id.go_customize1_find_in_stock);
            findBalanceButton.setOnClickListener(balanceDetailClick);
            clearButton.setOnClickListener(inStockDetailClick);
        }

        //查詢幣別
        if (goSetup.getCustomizeTwoShowMode() == 0) {
            orderView.findViewById(R.id.go_layout_customize2_curr).setVisibility(View.GONE);

        } else if (goSetup.getCustomizeTwoShowMode() == 1) {
            orderView.findViewById(R.id.go_layout_customize2_curr).setVisibility(View.VISIBLE);
            currencySpinner = (Spinner) orderView.findViewById(R.id.go_sp_curr);
            // Default currency names unless TCURR_SHOW is set; showStockItem later replaces them
            // with the item's names.
            String[] currencies = new String[]{"港幣", "美金", "日元", "人民幣"};
            if (tpParameters.getTCURR_SHOW() != null) {
                currencies = tpParameters.getTCURR_SHOW();
            }

            ArrayAdapter<String> currSpinnerAdapter = createWhiteSpinnerAdapter(currencies);
            currencySpinner.setAdapter(currSpinnerAdapter);
            currencySpinner.setSelection(0);
            currencySpinner.setOnItemSelectedListener(currencySpinnerListener2);

        }

        //扣款幣別显示
        if (goSetup.getCustomizeThreeShowMode() == 0) {
            orderView.findViewById(R.id.go_layout_customize3_currency_description).setVisibility(View.GONE);
        } else if (goSetup.getCustomizeThreeShowMode() == 1) {
            // Section three mode 1: three charge currency slots starting from the TW list, and a
            // settings icon opening currencySetupClick.
            View layout_currency = orderView.findViewById(R.id.go_layout_customize3_currency_description);
            layout_currency.setVisibility(View.VISIBLE);
            chargeCurrencyView0 = (TextView) orderView.findViewById(R.id.tv_curr_show1);
            buyPriceText = (TextView) orderView.findViewById(R.id.tv_curr_show2);
            chargeCurrencyView2 = (TextView) orderView.findViewById(R.id.tv_curr_show3);
            initCurrShow(0);
            ImageView imgNoti = (ImageView) layout_currency.findViewById(R.id.go_currency_setting);
            imgNoti.setVisibility(View.VISIBLE);
            imgNoti.setOnClickListener(currencySetupClick);
        } else if (goSetup.getCustomizeThreeShowMode() == 2) {
            // Mode 2 shows the estimate lines.
            orderView.findViewById(R.id.go_layout_customize3_preamount).setVisibility(View.VISIBLE);
            estimatedBuyText = (TextView) orderView.findViewById(R.id.go_tv_preamount1);
            estimatedText = (TextView) orderView.findViewById(R.id.go_tv_preamount2);
        }

        if (goSetup.isPriceView()) {
            // With goSetup's price view, the IGoPrice view replaces the plain price rows.
            orderView.findViewById(R.id.go_layout_nowprice_all).setVisibility(View.GONE);
            goPrice = (IGoPrice) orderView.findViewById(R.id.GoPriceView);
            if (goPrice != null) {
                goPrice.setOrderPriceListener(itemTextClickListener);
                goPrice.clearUpData();
            }
        }

        checkAonAndGTC();
    }

    protected void goToSearch() {
        // Search page input: market position and typed text are stored in accInfo before the
        // holdings page opens.
        UserGroup userGroup = UserGroup.getInstance();
        userGroup.getMapUserInfo().setSelectDetailInfo(2, userGroup.getMapUserInfo().getSelectGCUserDetailInfo());
        int selectIndex = getMarketSelectedPosition();
        accInfo.goSearchMarketSelect = selectIndex;
        accInfo.goSearchItemText = stockCodeEdit.getText().toString();

        tradeUtility.changeAccountsDetail(activity, "@QRYGSTK", bottomMenuFunction);
    }

    protected int getSpecialAccountSelectedPosition() {
        // Position of the currencyButton text in specialAccountNames; 0 when nothing matches.
        int index = 0;
        for (int i = 0; i < specialAccountNames.length; i++) {
            if (currencyButton.getText().toString().equals(specialAccountNames[i])) {
                index = i;
                break;
            }
        }
        return index;
    }

    protected int getMarketSelectedPosition() {
        // Position of the marketButton text in marketNames; 0 when nothing matches, e.g. an empty
        // button.
        int index = 0;
        for (int i = 0; i < marketNames.length; i++) {
            if (marketButton.getText().toString().equals(marketNames[i])) {
                index = i;
                break;
            }
        }
        return index;
    }

    protected void getGOItemData(String stockCode) {
        // Item query; the W6600 reply arrives in callback. The telegram is kept so saveCommand can
        // replay it.
        showProgressDialog("商品資料查詢中...");
        String searchTelegram = TPTelegram.searchGOItem(userInfo,
                marketCode,
                stockCode,
                CommonInfo.getSN(), PhoneInfo.imei, CommonUtility.getMargin());
        telegramSendId = PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.getTPProdID(), searchTelegram, this);
        lastSearchTelegram = searchTelegram;
    }

    protected void getStkData(String itemCode, String function) {
        // Quote query of the given kind; the GETSTK reply arrives in callback.
        String loadMessage = ACCInfo.getMessage("STOCK_INFO_LOAD");
        showProgressDialog(loadMessage);
        telegramSendId = PublishTelegram.getInstance().send(function, FunctionTelegram.getInstance().getGOSTK(itemCode), this);
    }

    @Override
    public void getImmAction(boolean receive) {
        if (receive)
            searchStockEvent();

    }
    @Override
    public String getMarketType() {
        // The quote's market type when one is loaded, otherwise the mark group key whose value is
        // marketCode, e.g. {"09":"HK"} with "HK" gives "09"; null when none matches.
        if (stockItem != null)
            return stockItem.marketType;
        else {
            Map<String, String> group = TPParameters.getInstance().getMarkGroup();
            if (group != null && !group.isEmpty()) {
                Set<Map.Entry<String, String>> entrys = group.entrySet();
                for (Map.Entry<String, String> em : entrys) {
                    String key = em.getKey();
                    String value = em.getValue();
                    if (value.equals(this.marketCode))
                        return key;
                }
            }
            return null;
        }
    }

    @Override
    public PageOrderType getPageOrderType() {
        return PageOrderType.SubBrokerage;
    }

    protected int getCurrIndex(String c) {
        // Index of the first currency name containing c, or -1 without an item, without names or
        // without a match.
        if(goItem == null || goItem.CURRNAME_USED == null){
            return -1;
        }
        for (int i = 0; i < goItem.CURRNAME_USED.length; i++) {
            if (goItem.CURRNAME_USED[i].contains(c)) {
                return i;
            }
        }
        return -1;
    }

    protected String getTransPrice(int bit ,String sourceCural, String targetCural, String price, boolean isShare) {
        // Same currency returns the price unformatted. Otherwise the CURR_DATA entry containing
        // "target,source," yields the rate as the rest of the entry, a leading "." getting a "0";
        // the price is divided by it at bit places and rounded down to 0 places for isShare, else
        // 4, e.g. "TWD,HKD,4.1" turns 1005 into 245. Without a match only the rounding applies.
        if(sourceCural.equals(targetCural)){
            return price;
        }

        String search = targetCural + "," + sourceCural + "," ;
        for(int i=0;i<goItem.CURR_DATA.length;i++){
            String data = goItem.CURR_DATA[i];
            if(data.contains(search)){
                String rate = data.replace(search,"");
                if(rate.indexOf(".")==0){
                    rate = "0"+rate;
                }
                price = tradeUtility.Math_Div_Zero(bit,price,rate);
                break;
            }
        }

        return isShare ? tradeUtility.formatStrFloat_Down(0,price) :tradeUtility.formatStrFloat_Down(4,price);
    }

    //小於最低佣金，使用最低佣金
    protected String getTotalTax(int index, String price, String value,String minChargeSTR) {
        // Fee is price × rate at index places, raised to the minimum, e.g. 1000 × 0.001 = 1 below
        // a minimum of 5 gives "5"; an empty rate or minimum gives "0".
        if(value.equals("") || minChargeSTR.equals("")){
            return "0";
        }

        String charge = tradeUtility.Math_Mult(index, price, value);

        if(
                tradeUtility.formatStrFloat(charge) < tradeUtility.formatStrFloat(minChargeSTR)
        ){
            charge = minChargeSTR;
        }

        return charge;
    }

    protected String getTick(String p,GOItem item){
        // The first tick range in item's table matching the price wins; otherwise, and for an
        // empty price, JPOS of the goItem field is used, or "0.01" when it is empty.
        String ret = "0.01";
        if(p==null||p.trim().equals("")){
            if(!goItem.JPOS.equals("")){
                ret = goItem.JPOS;
            }
        } else {
            for(TickInfo tickInfo:item.tickInfoGroup){
                if(tickInfo.match(p,true)){
                    return tickInfo.tick;
                }
            }
            if(!goItem.JPOS.equals("")){
                ret = goItem.JPOS;
            }
        }

        return ret;
    }

	@Override
	protected void refreshItemName() {
	}

	protected boolean isBestBisAskEnable(){
		// 港股、美股或陸股且有對應的即時權限時才可使用即時買賣五檔
		return (isHKMark() && com.drateto.variable.object.CommonInfo.isHKSTKRealTime() || (isUSMark() && com.drateto.variable.object.CommonInfo.isUSSTKRealTime()) || (isCNMark() && com.drateto.variable.object.CommonInfo.isCNSTKRealTime()));
	}

	protected boolean isCNMark(){
		// CN mark code is the one under "07", or under "08" when that is empty or not in the mark
		// list; false when none exists.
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
		// HK mark code under "09", with no fallback.
		String markCode = TPParameters.getInstance().getMarkCode("09");
		if(TextUtils.isEmpty(markCode)){
			return false;
		}
		return marketCode.equals(markCode);
	}

	protected boolean isSTKDelay(){
		// Delay flag of US, then HK; any other market uses the CN flag.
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
		// A null or empty group makes every market untradable, so doConfirm rejects the order.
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

	protected boolean isUSMark(){
		// US mark code under "11", falling back to "12" and then "13" when empty or not in the
		// mark list.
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
		// The tick list goes through message 99 instead of being applied here.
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
			// Example: price "10.07" with tick "0.05" leaves remainder 0.02, giving "10.05";
			// "10.05" itself is returned unchanged. A tick of "0" or unparsable text throws and is
			// caught.
			String tick = getTick(price,goItem);

			BigDecimal tickBig = new BigDecimal(tick);

			BigDecimal priceBig = new BigDecimal(price);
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

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Popup widths match their buttons once the buttons are laid out; each listener removes
		// itself after its first run.
		marketButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				marketPopup.setWidth(marketButton.getWidth());

				if(marketButton.getViewTreeObserver().isAlive()){
					marketButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			}
		});

		// Only mode 1 sizes the special account popup here.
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

		// goSetup is initialised for this product before anything reads its modes.
		goSetup = GO_Setup.getInstance();
		goSetup.setPID(prodId);
		goSetup.init();
		calendar = Calendar.getInstance();

		userInfo = loadAccountsForUser(accountLoadEnabled, 2);

		TPParameters tpParameters = TPParameters.getInstance();
		// Default market is the first MARK entry, or "HK" without one.
		marketCode = tpParameters.getMARK() != null && tpParameters.getMARK().length > 0 ? tpParameters.getMARK()[0] : "HK";

		if(getArguments() != null){
			// GODATA argument becomes accountTypes; doData lists its entries.
			accountTypes = getArguments().getStringArray("GODATA");
			if(accountTypes != null){
				hasGoData = true;
			}
		}

        if(savedInstanceState == null){
            restoring = false;
            savedIdCode = "";
        }else{
            // Keys match those written in onSaveInstanceState.
            savedIdCode = savedInstanceState.getString("IDCODE");
            initialPrice = savedInstanceState.getString("PRICE");
            initialVolume = savedInstanceState.getString("VOL");
            marketIndex = savedInstanceState.getInt("POSITION", 0);
            marketCode = savedInstanceState.getString("MARKET",
            		tpParameters.getMARK() != null && tpParameters.getMARK().length > 0 ? tpParameters.getMARK()[0] : "HK");
            restoring = true;
        }

        // Shared market index follows the restored or default position.
        AccountDialog.setGOMarketIndex(marketIndex);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// Only trade mode 2 builds this screen; other modes use the base view.
		if(CommonInfo.tradeMode == 2){
			super.onCreateView(inflater, container, savedInstanceState);

			// Static order data replaces the arguments and is consumed once.
			if(goOrderData != null){
				accountTypes = goOrderData;
				hasGoData = !(accountTypes.length<=0);
				hasInitArgs = true;
				goOrderData = null;
			}

			// Build order matters: initCustomizedView binds the price, quantity and step views
			// used by setValues and the touch listener, and setMarket's text watcher reaches the
			// best five view and the stock input through setMarketView and message 3.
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

			// Default side: the passed side when there are at least four entries, stockItem is set
			// and entry 3 is non-empty; otherwise the order box default, getDefaultBS() minus 1
			// (e.g. 2 gives "1" for buy), or BSMODE.
			if(orderBoxEnabled){

				if(accountTypes != null && accountTypes.length>=4&& stockItem!=null && !TextUtils.isEmpty(accountTypes[3])){
					SetupDefBS(TextUtils.equals(accountTypes[3], "B")? "1": "2");
				}else{
					if(orderBox.isEnable(0)){
						SetupDefBS(String.valueOf(orderBox.getDefaultBS()-1));
					}else{
						SetupDefBS(accInfo.getBSMODE());
					}
				}

			}else{
				SetupDefBS(accInfo.getBSMODE());
			}

			// Watchers are attached after the defaults are set.
			priceInput.addTextChangedListener(priceTextWatcher);
			priceInput.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Tapping the price field with non-numeric text clears it.
					if (TextUtils.isEmpty(priceInput.getText())) return;
					if(!priceInput.getText().toString().matches("^[-]?\\d+(\\.\\d+)?$")){
						priceInput.setText("");
					}
				}
			});

			quantityInput.addTextChangedListener(quantityTextWatcher);

			// Passed order data is applied last, with all views bound.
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
		// Push stops while paused and resumes in onStart.
		super.onPause();

		if(bestFiveShown){
			stopPush();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// IDCODE stores stockCode, only when the code field has a tag.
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

		// Market position and code are read back in onCreate.
		outState.putInt("POSITION", marketIndex);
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

		// Updates for another code are ignored; matching ones are merged into stockItem and shown
		// by message 5. stockItem must be set before push data arrives.
		if(stockItem.code.equals(item.code)){
			STKItemUtility.updateItem(stockItem, item);
			uiHandler.sendEmptyMessage(5);
		}
	}

	protected void searchStockEvent(){
		// Queries the typed code when it is non-empty.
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
		// Type from getPushServerType; empty means the market has no push and nothing is
		// registered. The observer is added only once.
		telegramRegisterId = getPushServerType();

		if(!TextUtils.isEmpty(telegramRegisterId)){
			pendingCode = item.code;
			PublishTelegram.getInstance().register(telegramRegisterId, pendingCode);

			if(!NetworkManager.getInstance().hasObserver(pushObserver)){
				NetworkManager.getInstance().addObserver(pushObserver);
			}
		}
	}
	@Override
	public void setBest5View(){

		// Configures the best five view; tapping a price there fills the price input.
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
				// Empty or "--" is ignored. With order box option 2, touch mode 2 checks the side
				// of the tapped column and mode 3 the opposite side.
				if(str!=null && !str.equals("") && !str.equals("--")) {
					if(orderBoxEnabled && orderBox.isEnable(2)) {
						if(orderBox.getTouchBS()==2){
							((RadioButton) orderView.findViewById(R.id.g_rb_buy)).setChecked(true);
							orderView.setBackgroundColor(activity.getResources().getColor(BaseTrade.buyBackgroundColor));
						}else if(orderBox.getTouchBS()==3){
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
					if(orderBoxEnabled && orderBox.isEnable(2)) {
						if(orderBox.getTouchBS()==2){
							((RadioButton) orderView.findViewById(R.id.g_rb_sell)).setChecked(true);
							orderView.setBackgroundColor(activity.getResources().getColor(BaseTrade.sellBackgroundColor));
						}else if(orderBox.getTouchBS()==3){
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
			// Shows the quote in best five; market type "03" marks it virtual.
			bestFiveOrderView.setVisibility(View.VISIBLE);
			orderView.findViewById(R.id.go_layout_bestfive).setVisibility(View.VISIBLE);
			bestFiveOrderView.setItemData(stockItem);
			bestFiveOrderView.setVirtual(stockItem != null && stockItem.marketType != null && stockItem.marketType.equals("03"));
			bestFiveOrderView.invalidate();
			bestFiveOrderView.requestLayout();
		}
	}

	protected void setDefaultGtcDate(TextView gtcDateText) {
		// With a month limit the default date is that many months ahead, otherwise today.
		int addMonth = getDefaultExpiryMonth();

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
		// Null shows "--"; indexes 0 to 2 select the slot views, and every index is cached.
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
		// Now plus addMonth months, or now when addMonth is 0 or less.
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
		// Price default by priority: passed entry 7, the item's non-zero PRICE at 4 places, a
		// numeric YCLOSE at 4 places, else YCLOSE verbatim with YCLOSE reset to "0". showStockItem
		// calls this before showYCloseAndDate, so a non-numeric close then shows the no-close
		// message. Any exception empties the field.
		try {
			String price = null;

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
			priceInput.setText("");
			priceInput.setSelection(0);
		}
	}

	protected void setMarket() {
		// Builds the market and special account selectors, hooks the text watcher that reacts to
		// market changes, then picks the initial market: a saved search is replayed when one
		// exists, otherwise the shared market index from AccountDialog is used.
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

		// Every change of the button text is a market change: it clears the screen unless order
		// data carries entry 3, then updates the market views.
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
				// doData blanks entry 3 to "" rather than null, so once order data was applied
				// this watcher no longer clears; the popup click posts its own clear.
				if(accountTypes == null || (accountTypes.length < 4 || accountTypes[3] == null)){
					uiHandler.sendEmptyMessage(3);
				}

				setMarketView();
			}
		});

		// Replays the saved search telegram for the saved market; the reply arrives in callback as
		// W6600.
		if(lastPriceIndex != -1 && !TextUtils.isEmpty(lastStockCode)){
			marketButton.setText(marketNames[lastPriceIndex]);
			lastPriceIndex = -1;
			PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.getTPProdID(), lastStockCode, this);
			lastSearchTelegram = lastStockCode;
			lastStockCode = "";
		}else{
			int goMarketIndex = AccountDialog.getGoMarketIndex();
			if (goMarketIndex == -1) goMarketIndex = 0;
			// The shared index is a MARK_SHOW position; its name is looked up in marketNames, and
			// the raw index is used when the name is not found.
			String goMarketName = TPParameters.getInstance().getMARK_SHOW() != null ? TPParameters.getInstance().getMARK_SHOW()[goMarketIndex] : null;

			boolean isFound = false;

			for (int i = 0; i < marketNames.length; i++) {
				if (marketNames[i].equals(goMarketName)) {
					marketIndex = i;
					isFound = true;
					break;
				}
			}

			if (!isFound) {
				try {
					marketIndex = goMarketIndex == -1 ? 0 : goMarketIndex;
				} catch (Exception e) {
					e.printStackTrace();
					marketIndex = 0;
				}
			}

			marketButton.setText(marketNames[marketIndex]);
		}

		if(currencyButton != null && specialAccountNames != null){
			// Special account selection restored from accountSpinnerIndex.
			int selectIndex = sharedPreferences.getInt("accountSpinnerIndex", 0);
			currencyButton.setText(specialAccountNames[selectIndex]);
		}
	}

    protected void setStockInputView() {
        // Binds the code field and its listeners; the field calls back through IStockEditText.
        this.stockCodeEdit = (StockEditText)orderView.findViewById(R.id.ET_ITEMID_INPUT);
        this.stockCodeEdit.setActivity(activity);
        this.stockCodeEdit.iStockEditText = this;

       LinearLayout rootView = (LinearLayout)orderView.findViewById(R.id.layout_comfirm);
        this.stockCodeEdit.setActivityRootView(rootView);
        // Puts back the code saved in state.
        if (!TextUtils.isEmpty(savedIdCode)) {
            this.stockCodeEdit.setText(savedIdCode);
        }
        this.stockCodeEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch may clear the loaded order when clearDataAfterSwitchItem allows;
                // returning false keeps normal touch handling.
                if (dayTradeImageView != null) {
                    dayTradeImageView.setVisibility(View.GONE);
                }

                if (clearDataAfterSwitchItem()) {
                    uiHandler.sendEmptyMessage(3);
                }
                return false;
            }
        });

        this.stockCodeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                confirmPending = true;
                // Done, search, next, unspecified and Enter start a search; previous does not.
                // Returning false keeps the keyboard's own action.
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
                        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                            searchStockEvent();
                        }
                        break;
                }
                return false;
            }
        });
        inputFocusChangeListener = new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Skipped during order cancel. Losing focus searches only when no confirmation is
                // pending, a code is typed and the price is still empty.
                if (isCancelOrder()) {
                    return;
                }

                if (!hasFocus) {
                    if (!confirmPending && v.getId() == R.id.ET_ITEMID_INPUT) {
                        String priceText = priceInput.getText().toString().trim();
                        String codeText = stockCodeEdit.getText().toString()
                                .trim();
                        if (!TextUtils.isEmpty(codeText) && priceText.equals("")) {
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
        // Initial tick 0.001 and lot 1 labels, then section three rows by mode.
        this.limitUpText.setText(String.valueOf(minTickSize));
        this.lotSizeView.setText(String.valueOf(lotSize));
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

    protected void setupPriceTextAndColor(String yClose, String price, TextView tv) {
        // Price text colored against the previous close: red above, dark green below, orange
        // equal; an unparsable close counts as 0. An empty or "0" price shows " -- " in orange
        // without a click action.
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

    protected void setPrice(STKItem stockItem, boolean single) {
        // The goPrice view gets the full quote; otherwise three text rows. With single false the
        // previous close and default price are also set.
        if (goPrice != null) {
        	if (!((LinearLayout)goPrice).isShown()) {
        		((LinearLayout)goPrice).setVisibility(View.VISIBLE);
			}
            goPrice.settingUpData(stockItem, goItem);
        } else {
            setupPriceTextAndColor(stockItem.yClose, stockItem.deal, dealPriceView);
            setupPriceTextAndColor(stockItem.yClose, stockItem.buy, buyPriceView);
            setupPriceTextAndColor(stockItem.yClose, stockItem.sell, maxQtyView);
        }
        if (!single) {
            if (yCloseView != null) {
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

    protected void setDefaultPrice(STKItem item) {
        // Default price priority: passed entry 7 (then blanked), the order box price rule falling
        // back to YCLOSE, the deal, the quote's close, the item's YCLOSE.
        if (accountTypes != null && accountTypes.length > 7 && !accountTypes[7].equals("")) {
            priceInput.setText(accountTypes[7]);
            priceInput.setSelection(accountTypes[7].length());
            accountTypes[7] = "";
        } else if (orderBoxEnabled && orderBox.isEnableOrderBox()) {
            String priceByPriceRule = tradeUtility.SetupDefaulePrice(item.deal, item.buy, item.sell, item.yClose, orderBox);

            if (priceByPriceRule != null) {
                priceInput.setText(priceByPriceRule);
                priceInput.setSelection(priceByPriceRule.length());
            } else {
                priceInput.setText(goItem.YCLOSE);
                priceInput.setSelection(goItem.YCLOSE.length());
            }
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
        // Restored price and volume override what the quote set.
        if (!initialPrice.equals("")) {
            priceInput.setText(initialPrice);
            priceInput.setSelection(initialPrice.length());
        }
        if (!initialVolume.equals("")) {
            quantityInput.setText(initialVolume);
            quantityInput.setSelection(initialVolume.length());
        }
    }

    protected void setupMinTradeUnit(GOItem goItem) {
        // Unit label from TRADEUNIT. A passed quantity in entry 2 is used once and blanked, with
        // the order box adjustment only for static order data; otherwise the quantity starts at
        // one unit and the order box default may replace it.
        TextView unitTv = (TextView) orderView.findViewById(R.id.TV_UNIT_INTERVAL);
        unitTv.setText(goItem.TRADEUNIT);

        if (accountTypes != null && accountTypes.length > 2 && !TextUtils.isEmpty(accountTypes[2])) {
            String quantity = accountTypes[2];
            quantityInput.setText(quantity);
            quantityInput.setSelection(quantity.length());
            accountTypes[2] = "";
            if (hasInitArgs) {
                adjustUnitForOrderBox(quantity);
                hasInitArgs = false;
            }
        } else {
            quantityInput.setText(goItem.TRADEUNIT);
            quantityInput.setSelection(goItem.TRADEUNIT.length());

            adjustUnitForOrderBox(goItem.TRADEUNIT);
        }
    }

    protected void setupMinTick(GOItem goItem) {
        // With a tick table the label comes from changeTickValue; otherwise a non-zero JPOS labels
        // the tick, and without one the price input is emptied.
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
        // Current price is the item's PRICE at 4 places, or "--" when empty or all zeros.
        String quoteLimitUpPrice = "--";
        if (goItem.PRICE != null && !goItem.PRICE.trim().equals("")) {
            if (!goItem.PRICE.matches("^[0]+(\\.[0]+)?$")) {
                quoteLimitUpPrice = tradeUtility.formatPriceRoundFloor(4,
                        goItem.PRICE);
            }
        }
        if (availableView != null) {
            availableView.setText(quoteLimitUpPrice);
        }
    }

    protected void setupBSByTType() {
        // Allowed sides by TTYPE: "B" only buy and checks it, "S" only sell and checks it, "BS"
        // both without changing the check, anything else neither.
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
		// With a quote: delayed markets show the price view, and goPrice gets the current data.
		if(isTable) {
		    if (isSTKDelay()) {
		        orderView.findViewById(R.id.go_layout_price_view).setVisibility(View.VISIBLE);
            }

			if (goPrice != null) {
				goPrice.settingUpData(stockItem, goItem);
			}
		}
	}

    protected void setupAonView(boolean enable) {
		// AON on: row shown, labels set, and AON checked before the listener is attached, so
		// aonSelected is read directly afterwards. Off: row hidden and aonSelected false.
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

    protected void setMarketView() {
        // Updates state after a market change by currency select mode: mode 0 syncs marketCode and
        // the CN currency; mode 1 sets marketCode, the delegate type row and default currencies;
        // mode 2 acts only when the code actually changed, resetting slots and AON/GTC. Best five
        // and the price row follow in every mode.
        if (goSetup.getCurrencySelectMode() == 0) {
            int item = getMarketSelectedPosition();
            String[] MarketCode;
            if (tpParameters.getMARK_CURR() != null) {
                MarketCode = getMarks();
                // marketCode moves to the selected mark unless it is empty or already equal.
                if (!marketCode.equals(MarketCode[item]) && !marketCode.equals("")) {
                	marketCode = MarketCode[item];
                }
            }
            if (goSetup.isCNMarketCurrencyMUT()) {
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

            // The delegate type row appears only at position 1 with AON in use.
            if (goSetup.isTypeAON() && item == 1) {
            	deltegtypelayout.setVisibility(View.VISIBLE);
            } else {
            	deltegtypelayout.setVisibility(View.GONE);
            }

            //此mode下會有初始預設幣別訊息
            if (goSetup.getCustomizeThreeShowMode() == 1) {
                // Position used as list type: 0 TW, 1 US, other positions keep the current list.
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
                // isSelected records a real change; slot one becomes the market's currency from
                // getCurrMarks.
                if (!marketCode.equals(MarketCode[item]) && !marketCode.equals("")) {
	                marketCode = MarketCode[item];
	                currence = teleCurId[item];
	                isSelected = true;
                }
            }
            if (isSelected) {
                if (tpParameters.getTCURR_SHOW() != null &&
                        goSetup.getCustomizeThreeShowMode() == 1) {
                    orderView.findViewById(R.id.go_layout_customize3_currency_description).setVisibility(View.VISIBLE);
                    ((TextView) orderView.findViewById(R.id.tv_curr_show1)).setText(currence);
                    ((TextView) orderView.findViewById(R.id.tv_curr_show2)).setText("--");
                    ((TextView) orderView.findViewById(R.id.tv_curr_show3)).setText("--");
                    // Stored currencies may then replace the defaults.
                    checkMARKLIST();
                } else {
                    orderView.findViewById(R.id.go_layout_customize3_currency_description).setVisibility(View.GONE);
                }
                checkAonAndGTC();
            }
        }
        AccountDialog.setGOMarketIndex(getMarketSelectedPosition());
        showHideBest5();
        View price = orderView.findViewById(R.id.go_layout_nowprice1);
        // Delayed quotes keep the previous-close row; real-time best five hides it.
        if (isSTKDelay()) {
            price.setVisibility(View.VISIBLE);
        } else if (isBestBisAskEnable()) {
        	price.setVisibility(View.GONE);
        }
    }

    protected void showHideBest5() {
        // Shown when real-time best five is available, hidden when the market's quote type is "0";
        // the view is reset either way.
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

	protected void stopPush() {

		// Deregisters with the same type and code that sendPush used, then drops the observer.
		if(!TextUtils.isEmpty(telegramRegisterId)) {
			PublishTelegram.getInstance().deregister(telegramRegisterId, pendingCode);
		}
		if (NetworkManager.getInstance().hasObserver(pushObserver)) {
			NetworkManager.getInstance().removeObserver(pushObserver);
		}
	}

	protected void stepPriceUp(EditText getText) {
		// Up step: rejects non-numeric text, validates, snaps the price down to its tick with
		// measurePrice, then adds the tick of the snapped price; the label shows the tick of the
		// result. Example tick 0.05: "10.07" snaps to "10.05" and becomes 10.10 in value. Without
		// an item it adds 0.01.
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
					
					// Negative prices are not stepped.
					if (nowData < 0) {
						return;
					}

					String ticketString = getTick(curPriceStr, goItem);
					String result = tradeUtility.Math_Add(curPriceStr, ticketString);
					String newTick = getTick(result, goItem);
					limitUpText.setText(newTick);
					getText.setText(result);
					getText.setSelection(result.length());
					accountIndex2 = 1;
				} else if (goItem == null && !(price.equals(""))) {
					getText.setText(tradeUtility.Math_Add(price, "0.01"));
					getText.setSelection(tradeUtility.Math_Add(price, "0.01")
							.length());
					accountIndex2 = 1;
				}
			}
		}
	}


	protected void stepPriceDown(EditText getText) {

		// Down step: snaps like stepPriceUp, then subtracts the tick unless the price is at or
		// below the floor, the min of the first tick range or else JPOS, in which case nothing
		// changes. Example tick 0.05: "10.07" snaps to "10.05" and becomes 10.00 in value. Without
		// an item it subtracts 0.01.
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
					getText.setText(tradeUtility.Math_Sub(price, "0.01"));
					getText.setSelection(tradeUtility.Math_Sub(price, "0.01")
							.length());
					accountIndex2 = 2;
				}
			}
		}
	}

}

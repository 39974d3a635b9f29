/*
 * Odd-lot stock order screen. The user enters a code, and getStkData loads quote data in two
 * steps: the plain code first, then the same code with ".OD". The GETSTK reply is merged into
 * stockItem, and messageHandler then fills price, quantity, unit limit, best-five and tick views.
 * The kind of price is kept in priceInput's tag (M1 for a typed number; #9, #1 and #5 for the
 * limit-up, limit-down and flat labels), which validateOrder, buildTradeInfo and RunSignData all
 * read. A confirm runs doConfirm, validateOrder and buildTradeInfo, then either a confirm dialog
 * or the direct password path, then SendOrder, RunSignData and SendTPCommand; the W1001/W1101
 * reply in callback ends the order through onOrderDone.
 */
package com.drateto.trade.order;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.network.ICallback;
import com.drateto.trade.setup.SO_Setup;
import com.drateto.trade.widget.IStockEditText;
import com.drateto.trade.widget.StockEditText;
import com.drateto.widget.DratetoCheckBox;
import java.util.Hashtable;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageButton;
import android.widget.RadioButton;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.trade.R;
import com.drateto.trade.helper.AccountDetailHelper;
import com.drateto.variable.object.CommonSearchInterface;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SpPdasn2sid2Detail;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.widget.utility.DialogUtility;
import java.util.ArrayList;
import android.text.InputType;
import android.view.KeyEvent;
import android.widget.EditText;
import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramData;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TickInfo;
import com.drateto.securities.phone.login.TPLoginCallback;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.MathUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.widget.DratetoDialog;
import java.math.BigDecimal;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import com.drateto.finance.sqlite.util.Logger;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.RawDataExceptions;
import com.drateto.securities.object.RawDataObj;
import com.drateto.securities.utility.Base64;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.TradeHelper;
import com.drateto.trade.account.AccountsDetail;
import com.drateto.variable.utility.PhoneUtility;
import com.drateto.variable.utility.ToastUtility;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import com.drateto.network.NetworkStatus;
import com.drateto.securities.object.UserInfo;
import com.drateto.trade.classic.DialogHelper;
import com.drateto.widget.DratetoWebView;
import android.util.Log;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.STKItemArray;
import com.drateto.trade.account.TPParse;
import com.drateto.variable.utility.STKItemUtility;
import java.util.Calendar;
import android.content.Intent;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import java.math.RoundingMode;
import java.text.NumberFormat;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.drateto.securities.object.OrderBoxV2;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.trade.setup.Order_setup;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.BestFiveOrderView;

/**
 * Quote and order telegrams sent with this object as callback come back through callback and
 * callbackTimeout. The stock input calls in through IStockEditText (CheckStockData, getImmAction),
 * and the price spinner reports opening and closing through OnSpinnerEventsListener. Most of the
 * flags below are read by several methods, so check every place that sets or clears a flag before
 * changing it.
 */
public class OddLotTrade extends BaseTrade implements ICallback,
        IStockEditText, CustomGetPriceSpinner.OnSpinnerEventsListener
{
	// State flags and telegram serials of this screen.
	protected boolean pendingDoData = false;
	/**
	 * When true, message 2 in messageHandler calls setDayTradeText(true, "") after the loaded item
	 * has been shown.
	 */
	protected boolean dayTradeTextEnabled = false;
	/**
	 * When true, ClearViewData keeps the current buy/sell choice instead of calling
	 * resetDefaultBS, even with the order box switch on.
	 */
	protected boolean keepBuySell = false;
	/**
	 * Set by the confirm dialog's positive button so a second tap cannot send the order again;
	 * restoreConfirmButton clears it when the order ends or is cancelled.
	 */
	protected boolean isSending = false;
	/**
	 * signFailed and signOk are reset at the start of RunSignData and flipped when a signing call
	 * throws. SendTPCommand sends only while signOk holds, and uses signFailed to choose the
	 * signing error text over the generic one.
	 */
	protected boolean signFailed = false;
	protected boolean signOk = true;
	/**
	 * Guard for one confirm: doConfirm sets it and clears it on each early exit after that, and
	 * every restoreConfirmButton call clears it too.
	 */
	protected boolean submitting = false;
	/**
	 * Set in onNetworkStatusChanged2 when the server for pendingStockCode reports a connect. Once
	 * pending is also set, pendingStockCode is reloaded a single time and both flags are reset.
	 */
	protected boolean dialogShowing = false;
	/**
	 * Reset by each doConfirm and set just before the direct send path. When the order box skips
	 * the confirm dialog, that path therefore runs only once per confirm.
	 */
	protected boolean orderBoxHandled = false;
	/**
	 * True when accountTypes came from the fragment arguments in onCreate or from onTickUpdated.
	 */
	protected boolean hasOrderData = false;
	/**
	 * True when onCreate restored a saved bundle; onCreateView then skips the default side only
	 * when caller data exists and an item is already loaded.
	 */
	protected boolean hasSavedState = false;
	/**
	 * Set on restore so onStart re-queries the saved code once and clears it; while it is true,
	 * onNetworkStatusChanged2 ignores connect events.
	 */
	protected boolean pendingLoad = false;
	/**
	 * Together with a non-empty pendingStockCode, makes a connect from the matching server reload
	 * that code once; both are cleared afterwards.
	 */
	protected boolean reloadOnConnect = false;
	protected String savedCode = "";
	protected String pendingStockCode = "";
	/**
	 * Passed as the last argument of the WARN request that the GETSTK handler sends after a stock
	 * loads.
	 */
	protected String warnExtraParam = "";
	/**
	 * Serial returned when CheckDLG sends the command linked to the dialog's confirm button.
	 */
	protected int telegramSerial;
	/**
	 * Serial of the latest TP_SERVER request from SendTPCommand, TPQuery3007 or TPQueryW4001; each
	 * send overwrites the value.
	 */
	protected int publishId;
	/**
	 * Serial of the quote request that onStart sends for a restored code.
	 */
	protected int stockRequest;
	/**
	 * sendSerial and stockId record the latest ".OD" quote request made by getStkData.
	 */
	protected int sendSerial;
	protected String stockId;

    public static final int DATA_ACCOUNT_AC = 7;
    public static final int DATA_ACCOUNT_BID = 6;
    public static final int DATA_DEFAULT_VOLUMN = 1;
    public static final int DATA_IDCODE = 0;
    public static final int DATA_MARKET_TYPE = 8;
    public static final int DATA_PRODUCT_PRICE = 5;
    public static final int DATA_PRODUCT_TYPE = 3;
    public static final int DATA_TRANSACTION_TYPE = 4;
    public static final int DATA_UNIT = 2;
    /**
     * Message codes handled by messageHandler; the handler writes its other codes as literals.
     */
    private static final int DO_W1000 = 17;
    private static final int SHOW_CHECKCODE_ERROR = 15;
    private static final int SHOW_HTML_DIALOG = 16;
    private static final int SHOW_STOCKWARNING = 14;

    /**
     * orderType and bidType hold the command codes that CheckDLG parses from the server's DLG text
     * for the dialog's two buttons. The positive button sends the function linked to orderType.
     */
    protected String orderType;
    protected StockEditText inputPno;
    protected DratetoCheckBox dayTradeCheckBox;
    protected LinearLayout errorLayout;
    protected TextView errorText;
    protected double bearishLimit;
    protected double priceLimit;
    protected String bidType;
    protected boolean isETF;
    protected GetPriceSpinnerAdapter priceAdapter;
    protected SharePreferenceManager sp;
    protected SO_Setup so_setup;
    protected Hashtable<String, String> accountStorage;
    protected Hashtable<String, String> commandData;
    protected TextView fundText;
    protected TextView unitLabel;
    protected ImageView changeButton;
    /**
     * Focus listener of the stock input. ComfirmDialog removes it during a send, and callback puts
     * it back after a W1001/W1101 result, so focus changes during the send cannot start a search.
     */
    private View.OnFocusChangeListener inputFocusChangeListener;
    private String inputString;
    protected CustomGetPriceSpinner priceFlagSpinner;
    protected String[] priceFlags;

    /**
     * Set to column 0 of the emerging recommended securities row chosen in cancelClickListener2.
     */
    protected String productCode = "";
    protected String iqty;
    protected DratetoCheckBox oddLotCheckBox;
    private boolean setSearchText;
    private int tickPackageNo;
    protected Hashtable<String, String> stockWarningData;
    protected TextView warnText;
    protected boolean isLoading = false;
    protected String lastItemId = "";
    protected boolean isLast4001 = false;
    /**
     * Extra fields P0 to P9, copied by doData from accountTypes[5] onward when PNUM is on.
     * buildTradeInfo passes them to the TradeInfo through SetP0_P9.
     */
    protected String[] pnumData = null;
    protected boolean isSubscribe = false;
    protected boolean isSubscribeSerial = false;
    protected boolean isSubscribeStatus = false;
    protected boolean isBfsa = false;
    protected boolean isFirstBuy = false;
    protected boolean isFirstBuySell = false;
    /**
     * Set when the arguments carry SYDATA instead of ODDDATA. doData then locks the opposite side,
     * SendOrder adds OPTYPE Y and doConfirm limits volume with checkSYVOL. It is cleared after
     * each W1001/W1101 result.
     */
    public boolean isSY = false;
    protected boolean isFinance = false;
    protected boolean showAlertMessage = false;
    final int pageSize = 0;
    protected boolean isOdd;
    protected String defaultAssetCode;
    protected boolean isCDay;
    protected boolean onStop;
    protected boolean afterPNUM;
    protected boolean afterIDCODE;
    protected boolean moonManOut;
    protected boolean moonManIn;

    /**
     * Set when a limit-up or limit-down price is chosen for an item that CheckFirstETF accepts.
     * etfLimitText holds the chosen label, and showCapEtfLimitMessage puts that label into the
     * confirm warning.
     */
    protected boolean capEtfLimit = false;
    protected boolean isAutoFillPrice;
    protected int bsCount;
    protected Boolean isFinanceStop;
    protected String[] spinnerItems;
    protected boolean isDayColor;

    /**
     * setPriceButtonsEnabled attaches this to btn_limit_up. It fills the limit-up label, then
     * records the ETF warning state for the up direction.
     */
    private View.OnClickListener price_orderUP = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            limitUp();
            checkETFItem(true);
        }
    };
    /**
     * Attached to btn_limit_down; works like the up button but with the limit-down label and
     * direction.
     */
    private View.OnClickListener price_orderDN = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            limitDown();
            checkETFItem(false);
        }
    };
    @SuppressLint("HandlerLeak")
    protected Handler handler;
    protected RadioGroup.OnCheckedChangeListener bidCheckedChangeListener;
    protected RadioGroup.OnCheckedChangeListener askCheckedChangeListener;
    protected View.OnClickListener confirmClickListener;
    protected View.OnClickListener cancelClickListener;

    /**
     * 現價
     */
    private View.OnClickListener onGetCurrentPriceClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Fills in the odd-lot last deal, formatted for the market, or clears the price when
            // there is none. It tags the price M1 as a typed number and moves focus to quantity so
            // the share count can be typed next. For items CheckFirstETF accepts it also drops any
            // pending limit warning, since the price is no longer a limit label.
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

            if (CheckFirstETF()) {
                capEtfLimit = false;
            }
        }
    };
    protected AdapterView.OnItemSelectedListener priceFlagSelectedListener;

    /**
     * Mirrors the first-sell checkbox. buildTradeInfo sends it as SFBA Y/N, and RunSignData turns
     * Y into trade type '$'. Changing the side in bidCheckListener resets it.
     */
    protected boolean buyChecked = false;
    /**
     * Sent as BFSA Y/N by buildTradeInfo; it is reset on a side change and on a reset load.
     */
    protected boolean bfsaFlag = false;
    final int oddLotSize = 100;
    /**
     * Limit label text (up or down) kept with capEtfLimit for the confirm warning.
     */
    protected String etfLimitText;

    protected StockEditText stockInput;
    protected TextView limitLabel;
    protected CustomGetPriceSpinner priceSpinner;
    protected GetPriceSpinnerAdapter priceSpinnerAdapter;

    /**
     * Set when the user touches the stock input or the view is cleared. Background taps and the
     * change button only re-query while it is set or no item is loaded, and each such query clears
     * it.
     */
    protected boolean isAutoRefresh = false;
    /**
     * Set just before a search is triggered so the focus-loss listener does not start a second
     * one. The GETSTK reply and onActivityResult clear it.
     */
    protected boolean editorActionDone = false;
    protected boolean dayTradeChecked = false;
    /**
     * Sent as SSR (N unless set), and RunSignData turns Y into trade type '%'. Changing the side
     * resets it.
     */
    protected boolean isQtyEditable = false;
    protected boolean isDirty = false;
    /**
     * keepPendingOrder sets it false when the price is off the tick grid. doConfirm then shows the
     * tick alert after the confirm step and sets it back to true.
     */
    protected boolean autoFillPrice = true;
    /**
     * financeStopped and bearishStopped come from the W3007 reply when estimate costing is on.
     */
    protected boolean financeStopped = false;
    protected boolean bearishStopped = false;
    protected int orderPriceType = -1;
    /**
     * The first current-price choice in the spinner copies oddIntraDeal. Later choices switch to
     * the order-box default price, and only when the field already holds a price.
     */
    protected Boolean firstPriceSelection = true;
    /**
     * Default spinner labels. onCreateView replaces them from SOPRICEFLAG_NAME or from the SOLIMIT
     * setting before building the adapter.
     */
    protected String[] priceFlagNames = {"現價", "漲停", "平盤", "跌停"};

    /**
     * Keeps one W3007 request in flight at a time. The reply, an error reply or a timeout clears
     * it.
     */
    protected boolean isRequestPending = false;

    /**
     * Empty constructor; state is set up in onCreate and onCreateView.
     */
    public OddLotTrade() {

    }

    /**
     * Runs UI work that telegram callbacks and listeners post by code. 2 fills the screen after a
     * stock loads, 0 refreshes the best five, 99 updates ticks, 1, 4 and 8 handle margin data, 3
     * and 5 show result dialogs, 6 clears the screen, 7 opens search, 12 queries W3007, 19 shows
     * the cannot-trade dialog, and the named constants cover warnings and order results.
     */
    @SuppressLint("HandlerLeak")
    protected Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Messages still queued after the view is gone are dropped, because every branch
            // touches views.
            if (viewDestroyed) return;

            // Code 2 runs after the GETSTK reply has merged the .OD data into stockItem. The tick
            // list is picked to match the mode. UpdateItemData sets defaults before doData so that
            // caller-supplied quantity, side and price override them.
            if (msg.what == 2) {
                setSellDayTradeCheckVisible(false);
                onRefreshState(false);
                if (oddLotMode) onTickListUpdated(stockItem.oddIntraTick);
                else onTickListUpdated(stockItem.tick);
                UpdateItemData();
                // pendingDoData is cleared first so the arguments read in onCreate are applied
                // only once, on the first load.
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

                // lastTradeCode is set only from a saved state, so this restores the price and
                // quantity typed before the screen was recreated.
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
            } else if (msg.what == SHOW_HTML_DIALOG) {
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
                        // This overload leaves the choice unhandled; the two-argument overload
                        // below loads the item.
                        return false;
                    }

                    @Override
                    public void onStkItem(STKItem item, int marketPosition) {
                        if (orderBoxEnabled && orderBox.getSwitchStatu() &&
                                !pendingDoData) clearView();

                        getStkData(item.code);
                    }
                }, (String) msg.obj, 1);
            } else if (msg.what == 10) {
                showWarningText();
            } else if (msg.what == 12) {
                // Code 12 asks for margin data (W3007) with date "0"; Query3007 skips the request
                // when odd-lot trading is open.
                Query3007("0");
            } else if (msg.what == 13) {
                ShowStockAlert();
            } else if (msg.what == 8) {
                changeLoanData(true);
            } else if (msg.what == SHOW_STOCKWARNING) {
                ShowStockWarningMessage();
            } else if (msg.what == SHOW_CHECKCODE_ERROR) {
                TPUtil.ShowCheckCodeErrorDialog(activity);
            } else if (msg.what == 18) {
                // Code 18 passes trade data and the current contentView to prepareTradeView, which
                // does nothing in this class.
                TradeInfo data = (TradeInfo) msg.obj;
                View view = getOrderView();
                prepareTradeView(data, view);
            } else if (msg.what == DO_W1000) {
                onOrderResult(msg.obj);
            } else if (msg.what == 19) {
                showMessageDialog(ACCInfo.getMessage("MSG_TITLE"), ACCInfo.getMessage("CANT_TRADE"), ACCInfo.getMessage("COST_EXPLANATION_BTN_TXT"));
            }
        }
    };

    /**
     * Buy/sell radio group listener. It repaints the order view for the chosen side, decides the
     * first-sell row again, and refreshes the day-trade warning and the estimate.
     */
    protected RadioGroup.OnCheckedChangeListener bidCheckListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // 點選買賣選項後, 因系統問題須將鍵盤關閉
            if (stockInput != null) stockInput.clearFocus();

            // A new side drops the first-sell, BFSA and SSR flags so values chosen for the old
            // side are not sent.
            buyChecked = false;
            bfsaFlag = false;
            isQtyEditable = false;

            ((RadioButton) orderView.findViewById(R.id.s_rb_sell))
                    .setTextColor(Color.rgb(0xa3, 0xae, 0xb2));
            ((RadioButton) orderView.findViewById(R.id.s_rb_buy))
                    .setTextColor(Color.rgb(0xa3, 0xae, 0xb2));
            if (checkedId == R.id.s_rb_buy) {
                // 買入
                if (((RadioButton) orderView.findViewById(R.id.s_rb_buy))
                        .isChecked()) {
                    // Buy colours the page with buyBackgroundColor and whitens its label; the
                    // other label stays grey from the step above.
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

                // On buy the first-sell row ends hidden: the display check may show it, then
                // setSellDayTradeCheckVisible(false) hides it and unchecks the box.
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

                // On sell the first-sell row keeps whatever displayOrHideSellDayTradeCheckBox
                // decided.
                displayOrHideSellDayTradeCheckBox();
                onRefreshState(false);
                onBeforeOrder();
            } else if (checkedId == -1) {
                ((RadioButton) orderView.findViewById(R.id.s_rb_buy))
                        .setChecked(false);
                ((RadioButton) orderView.findViewById(R.id.s_rb_sell))
                        .setChecked(false);
                // checkedId -1 comes from clearCheck. Both sides are unchecked, the background
                // turns neutral and the price state is reset.
                orderView.setBackgroundColor(activity.getResources().getColor(
                        noneBackgroundColor));

                setSellDayTradeCheckVisible(false);
                onRefreshState(false);
                resetPriceState(false);
            }
            checkDayTradeWarning();

            setEstimate();
        }
    };

    /**
     * Listener of the odd-lot type group (SO_SRG_TYPE). For the loaded item it resets the spinner,
     * unit labels, default quantity and default price.
     */
    protected RadioGroup.OnCheckedChangeListener askCheckListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // 點選買賣選項後, 因系統問題須將鍵盤關閉
            if (stockInput != null) stockInput.clearFocus();

            // Without an item only the price step buttons are enabled, since there is nothing to
            // fill.
            if (stockItem == null) {
                ((ImageButton) orderView.findViewById(R.id.Price_In)).setEnabled(true);
                ((ImageButton) orderView.findViewById(R.id.Price_Dec)).setEnabled(true);
                return;
            } else {
                // priceItemSelectListener shifts position 0 to -1 and returns, so setSelection(0)
                // resets the spinner without changing the price.
                priceSpinner.setSelection(0);
                // 單位：股
                if (stockItem != null) {
                    unitLabel.setText("單位:股");
                    // The upper limit is one less than the unit: a unit of "1000" shows 999.
                    String unitText = "上限"
                            + ((Integer.parseInt(stockItem.unit)) - 1);
                    limitLabel.setText(unitText);
                }

                // 如果有一鍵帶數量設定, 才將數量帶入
                if (orderBoxEnabled && stockItem != null) {
                    // An empty default volume clears quantity; otherwise the default is capped at
                    // unit - 1. With unit 1000, a default of 50 stays 50 and 1500 becomes 999. A
                    // non-numeric default makes parseInt throw.
                    if (orderBox.getStockZeroDefaultVol()
                            .length() == 0) {
                        quantityInput.setText("");
                    } else {
                        int sezero = Integer.parseInt(orderBox.getStockZeroDefaultVol());
                        if (sezero < (Integer.parseInt(stockItem.unit)) - 1) {
                            quantityInput
                                    .setText(orderBox.getStockZeroDefaultVol());
                        } else if (sezero >= (Integer.parseInt(stockItem.unit)) - 1) {
                            quantityInput.setText(String.valueOf(Integer.parseInt(stockItem.unit) - 1));
                        }
                    }
                } else {
                    quantityInput.setText("1");
                }

                ((ImageButton) orderView.findViewById(R.id.Price_In)).setEnabled(true);
                ((ImageButton) orderView.findViewById(R.id.Price_Dec)).setEnabled(true);

                // 如果有一鍵帶價設定, 才將預設價格帶入
                if (orderBoxEnabled) {
                    if (stockItem != null) {
                        String defeultPrice = tradeUtility.SetupDefaulePrice(stockItem.oddIntraDeal,
                                stockItem.oddIntraBuy, stockItem.oddIntraSell, stockItem.yClose,
                                orderBox);
                        priceInput.setText(FinanceFormat.formatPrice(stockItem.marketType, defeultPrice));
                    } else {
                        priceInput.setText("");
                    }
                } else {
                    priceInput.setText(FinanceFormat.formatPrice(stockItem.marketType, stockItem.oddIntraDeal));
                }
                priceInput.setTextColor(Color.rgb(255, 255, 255));
                priceInput.setTag("M1");
                priceInput.setEnabled(true);
                // false enables the limit and current-price buttons and attaches their listeners,
                // since an item is loaded.
                setPriceButtonsEnabled(false);

                // For SY orders the intraday odd-lot option is disabled.
                if (isSY) {
                    orderView.findViewById(R.id.RB_Intraday_Odd_lot).setEnabled(false);
                }
            }
            displayOrHideSellDayTradeCheckBox();
            onBeforeOrder();
            checkDayTradeWarning();

        }
    };

    /**
     * Price spinner listener. Adapter position 0 is skipped by shifting every position down by
     * one: position 1 is the first label, and setSelection(0) elsewhere resets the spinner without
     * touching the price.
     */
    protected AdapterView.OnItemSelectedListener priceItemSelectListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            position--;
            if (position == -1) {
                return;
            }

            // Custom label names from SOPRICEFLAG_NAME are matched by text, so their order in the
            // array does not matter.
            if (tpParameters.getSOPRICEFLAG_NAME() != null) {
                String[] pricetables = tpParameters.getSOPRICEFLAG_NAME();
                if (pricetables[position].contains("跌停")) {
                    limitDown();
                    quantityInput.requestFocus();
                } else if (pricetables[position].contains("平盤")) {
                    // Flat is sent as the #5 code; the label stays in the field, shown in gold.
                    priceInput.setText("平盤");
                    priceInput.setTextColor(0xffffD700);
                    priceInput.setTag("#5");
                    quantityInput.requestFocus();
                } else if (pricetables[position].contains("漲停")) {
                    limitUp();
                    quantityInput.requestFocus();
                } else {
                    if (orderBoxEnabled) {
                        if (stockItem != null) {
                            // The first current-price choice copies oddIntraDeal. Later ones
                            // switch to the order-box default only when the field already holds a
                            // price, so a cleared price stays cleared.
                            if (!firstPriceSelection) {
                                if (!TextUtils.isEmpty(priceInput.getText().toString())) {
                                    priceInput.setText(tradeUtility.SetupDefaulePrice(stockItem.oddIntraDeal,
                                            stockItem.oddIntraBuy, stockItem.oddIntraSell, stockItem.yClose,
                                            orderBox));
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
                // Default labels by position: 0 current price, 1 limit-up (with SOLIMIT 1, the
                // limit matching the side), 2 flat, 3 limit-down.
                switch (position) {
                    case 0:
                        if (orderBoxEnabled) {
                            if (stockItem != null) {
                                if (!firstPriceSelection) {
                                    if (!TextUtils.isEmpty(priceInput.getText().toString())) {
                                        priceInput.setText(tradeUtility.SetupDefaulePrice(stockItem.oddIntraDeal,
                                                stockItem.oddIntraBuy, stockItem.oddIntraSell, stockItem.yClose,
                                                orderBox));
                                    }
                                } else {
                                    firstPriceSelection = false;
                                    priceInput.setText(stockItem.oddIntraDeal);
                                }
                            } else {
                                priceInput.setText("");
                            }
                        } else {
                            priceInput.setText(stockItem != null ? stockItem.oddIntraDeal : "");
                        }
                        priceInput.setEnabled(true);
                        priceInput.setTextColor(Color.rgb(255, 255, 255));
                        priceInput.setTag("M1");
                        break;
                    case 1: // 漲停, 或依買賣別帶漲停/跌停
                        // SOLIMIT 0 always uses limit-up and SOLIMIT 1 follows the checked side.
                        // Any other value leaves the price as it is.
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
                    default:
                        priceInput.setText("");
                        priceInput.setEnabled(true);
                        priceInput.setTag(null);
                        break;
                }

                // 特定ETF選擇漲停/跌停時顯示提示
                if (stockItem != null && (accInfo.getTPProdID().toUpperCase().equals("CAP") || accInfo.isFirst_ETF_limit)) {
                    // position + 1 undoes the shift above to read the label the user picked.
                    String tmp = (String) priceSpinnerAdapter.getItem(position + 1);
                    if (tmp != null && CheckFirstETF() && (tmp.contains("漲停")
                            || tmp.contains("跌停"))) {
                        capEtfLimit = true;
                        if (tmp.contains("漲停")) {
                            etfLimitText = "漲停";
                        } else if (tmp.contains("跌停")) {
                            etfLimitText = "跌停";
                        }
                        // A limit label on a matching ETF sets the warning state and shows the
                        // alert; any other choice clears the state.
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
        // Same as the current-price listener, without the ETF warning handling.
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

    /**
     * Opens a chooser of the item's emerging recommended securities (column 1 shown). The chosen
     * row's column 0 goes into productCode and its name into TV_Sec. stockItem is read directly,
     * so an item must be loaded.
     */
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
	 * SO_Setup instance initialised in onCreate with the product ID; CheckFirstETF and
	 * showFirstSellAlert read its settings.
	 */
	protected SO_Setup setup;
	/**
	 * DLG entries from a W1001/W1101 result; CheckDLG reads entry 0.
	 */
	protected String[] dialogInfoArray;

	/**
	 * 跳 tick 算法
	 *
	 * @param _msg 輸入之價格
	 * @param _bs  傳入 tick 查詢之旗標
	 * @return 產生跳 tick 後之金額
	 */
	private String calculatorPirce(String _msg, boolean _bs)
	{
		// Looks up the tick size for this code and price; with no tick info the price is returned
		// unchanged. Mode 1 rounds down to the tick grid, then adds one tick: with tick 0.05,
		// 10.03 gives 10.05 and 10.05 gives 10.10, and a price at the top boundary stays put. Mode
		// 2 rounds 10.03 down to 10.00, moves an on-grid 10.05 to 10.00, and stops at the bottom
		// boundary. Any other mode returns the input.
		TickInfo _tick = TickInfoUtil.getInstance().getCurrentTick(this.stockItem.code, this.stockItem.marketType, this.stockItem.marketType + this.stockItem.type, _msg, _bs);
		if (_tick == null)
		{
			return _msg;
		}
		else
		{
			BigDecimal _bd = new BigDecimal(_msg);
			BigDecimal _tickBigDecimal = new BigDecimal(_tick.tick);
			BigDecimal _remainder = _bd.remainder(_tickBigDecimal);//取餘數
			// The regex accepts both "0" and forms such as "0.00", so a zero remainder counts as
			// zero whichever way stripTrailingZeros renders it.
			boolean isRemainderZero = _remainder.stripTrailingZeros().toString().matches("^[0]+(\\.[0]+)?$");
			//通过matches() 方法来匹配数值是否为0

			// 1:向上跳一格 2:向下跳一格
			if (priceBoundaryMode == 1)
			{
				if (_tick.isMaxBoundaryValue(_msg))
				{
					return _msg;
				}

				//remainder 為0時 不做減法計算
				if (!isRemainderZero)
				{
					_bd = _bd.subtract(_remainder);
				}
				return _bd.add(_tickBigDecimal).toPlainString();
			}
			else if (priceBoundaryMode == 2)
			{
				if (!_tick.isMinBoundaryValue(_msg))
				{
					if (!isRemainderZero)
					{
						_msg = _bd.subtract(_remainder).toPlainString();
					}
					else
					{
						_msg = _bd.subtract(_tickBigDecimal).toPlainString();
					}
				}
				return _msg;
			}

			return _msg;
		}
	}

	/**
	 * 偵測市場停板
	 */
	private String measurePrice(String msg)
	{
		// Without an item or with empty text the input is returned unchanged.
		if (this.stockItem == null)
		{
			return msg;
		}
		if (msg.equals(""))
		{
			return msg;
		}
		// Label text in mode 0 gives an empty price. Modes 1 and 2 replace the limit-up,
		// limit-down and flat labels with upPrice, downPrice and yClose, and the field is made
		// editable white text.
		if (msg.contains("漲停") || msg.contains("跌停") || msg.contains("平盤"))
		{
			if (priceBoundaryMode == 0)
			{
				return "";
			}

			if ((priceBoundaryMode == 1) || (priceBoundaryMode == 2))
			{
				if (msg.contains("漲停"))
				{
					msg = this.stockItem.upPrice;
				}
				else if (msg.contains("跌停"))
				{
					msg = this.stockItem.downPrice;
				}
				else if (msg.contains("平盤"))
				{
					// Both branches below pick yClose, so flat resolves to yClose whether or not
					// there is an odd-lot deal.
					String _flatPrice = this.stockItem.yClose;

					if (this.stockItem.oddIntraDeal != null)
					{
						if (this.stockItem.oddIntraDeal.equals("0") || this.stockItem.oddIntraDeal.equals(""))
						{
							_flatPrice = this.stockItem.yClose;
						}
						else
						{
							_flatPrice = this.stockItem.yClose;
						}

					}

					msg = _flatPrice;
				}
			}
			priceInput.setTextColor(Color.WHITE);
			priceInput.setEnabled(true);
		}

		TickInfo _tick = TickInfoUtil.getInstance().getCurrentTick(this.stockItem.marketType, this.stockItem.marketType + this.stockItem.type, msg);

		// Items with price limits step through getNextTickPrice; others use the tick table lookup
		// below, with the same rounding as calculatorPirce.
		if (hasPriceLimit(this.stockItem))
		{
			msg = getNextTickPrice(msg, priceBoundaryMode);
		}
		else
		{
			BigDecimal _bd = new BigDecimal(msg);
			BigDecimal _tickBigDecimal = new BigDecimal(_tick.tick);
			BigDecimal _remainder = _bd.remainder(_tickBigDecimal);
			boolean isRemainderZero = _remainder.stripTrailingZeros().toString().matches("^[0]+(\\.[0]+)?$");

			if (priceBoundaryMode == 1)
			{
				if (_tick.isMaxBoundaryValue(msg))
				{
					return msg;
				}

				//reminder為0時 不做減法運算
				if (!isRemainderZero)
				{
					_bd = _bd.subtract(_remainder);
				}
				msg = _bd.add(_tickBigDecimal).toPlainString();
			}
			else if (priceBoundaryMode == 2)
			{
				if (!_tick.isMinBoundaryValue(msg))
				{
					if (!isRemainderZero)
					{
						msg = _bd.subtract(_remainder).toPlainString();
					}
					else
					{
						msg = _bd.subtract(_tickBigDecimal).toPlainString();
					}
				}
			}
		}
		return msg;
	}

	private void onGetPriceChangeFinish(int type)
	{
	}

	/**
	 * Sends a W9000 record with the user ID, account AC and BID, password, IP, serial, IMEI, the
	 * cost explanation text, the time margin and "1". The reply and the timeout are both ignored.
	 * The cost explanation dialog calls this when that log is enabled.
	 */
	private void sendW9000()
	{
		String _msg = TPTelegram.W9000(userInfo.getID(), userInfo.getSelectSCUserDetailInfo().getAC(), userInfo.getSelectSCUserDetailInfo().getBID(), userInfo.getPWD(), userInfo.getIP(),
				CommonInfo.getSN(), PhoneInfo.imei, ACCInfo.getMessage("COST_EXPLANATION"), CommonUtility.getMargin(), "1");
		PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.getTPProdID(), _msg, new ICallback()
		{

			@Override
			public void callbackTimeout()
			{
			}

			@Override
			public void callback(TelegramData _td)
			{

			}
		});
	}

	// -----------------------------------------Price Spinner Event------------------------------------------
	private void setOrderPriceType(int _position)
	{
		// Both branches set orderPriceType to 0. Any position other than 0 clears the price for
		// manual signed-decimal entry, enables the step buttons and checks s_rb_price_type1.
		// resetPriceType passes -1, so it takes this branch.
		if (_position != 0)
		{
			orderPriceType = 0;
			priceInput.setText("", TextView.BufferType.EDITABLE);
			priceInput.setTextColor(Color.WHITE);
			priceInput.setEnabled(true);
			priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			((ImageButton) orderView.findViewById(R.id.Price_Dec)).setEnabled(true);
			((ImageButton) orderView.findViewById(R.id.Price_In)).setEnabled(true);
			priceInput.postInvalidate();

			RadioButton _rb = (RadioButton) orderView.findViewById(R.id.s_rb_price_type1);
			_rb.setChecked(true);
			priceSpinner.setEnabled(true);
			priceSpinner.setClickable(true);
		}
		else
		{
			// Position 0 with an item fills the default or last-deal price. Without an item the
			// price is cleared and the spinner disabled.
			orderPriceType = 0;

			if (stockItem != null)
			{
				priceSpinner.setEnabled(true);
				priceSpinner.setClickable(true);

				if (orderBoxEnabled)
				{
					if (stockItem != null)
					{
						priceInput.setText(tradeUtility.SetupDefaulePrice(stockItem.oddIntraDeal, stockItem.oddIntraBuy, stockItem.oddIntraSell, stockItem.yClose, orderBox));
					}
					else
					{
						priceInput.setText("");
					}
				}
				else
				{
					priceInput.setText(stockItem.oddIntraDeal);
				}

				priceInput.setEnabled(true);
				((ImageButton) orderView.findViewById(R.id.Price_Dec)).setEnabled(true);
				((ImageButton) orderView.findViewById(R.id.Price_In)).setEnabled(true);
			}
			else
			{
				priceInput.setText("", TextView.BufferType.EDITABLE);
				priceSpinner.setEnabled(false);
				priceSpinner.setClickable(false);
				((ImageButton) orderView.findViewById(R.id.Price_Dec)).setEnabled(true);
				((ImageButton) orderView.findViewById(R.id.Price_In)).setEnabled(true);

				priceInput.setEnabled(true);
			}

			priceInput.setTextColor(Color.WHITE);
			priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			priceInput.postInvalidate();
		}
	}

	/**
	 * 送出前的驗證
	 */
	protected boolean validateOrder(boolean _needShowCADialog)
	{
		// 驗證股票代碼
		if (stockInput.getTag() == null || stockItem == null || !isStockInputValid())
		{
			// Stock check: the input must carry a tag, an item must be loaded, and the text must
			// pass KEY_IN_RULE4. Every failing check below shows its message and returns false, so
			// only the first failure is reported.
			showErrorMessage(ACCInfo.getMessage("O_STKID_W"));
			return false;
		}

		// 驗證價格
		boolean isPriceFlag = false;
		if (priceInput.getTag() != null)
		{
			// Tags other than the flag codes must hold a plain signed decimal: "12.5" passes,
			// "12." fails, and a label left under an M1 tag fails.
			if (!priceInput.getTag().equals("#1")
					&& !priceInput.getTag().equals("#5")
					&& !priceInput.getTag().equals("#9")
					&& !priceInput.getTag().equals("M"))
			//非以下旗標才判斷是否需要為數字
			{
				if (!priceInput.getText().toString().matches("^[-]?\\d+(\\.\\d+)?$"))
				{
					showErrorMessage(ACCInfo.getMessage("FO_P_EMPTY"));
					return false;
				}
			}
		}
		if (priceInput.getTag() != null)
		{
			// isFlagPrice is true when the text is non-empty and the tag is #1, #5, #9 or M; flag
			// prices skip the numeric checks below.
			isPriceFlag = isFlagPrice(priceInput);
		}
		if (!isPriceFlag)
		{
			String _stockPrice = priceInput.getText().toString().trim();
			// Empty text parses as 0, so both the empty case and the zero case give the
			// empty-price message.
			float _price = _stockPrice.equals("")? 0 : Float.parseFloat(_stockPrice);

			if (priceInput.getTag() == null)
				priceInput.setTag("M1");

			if (_stockPrice.equals(""))
			{
				showErrorMessage(ACCInfo.getMessage("O_P_EMPTY"));
				return false;
			}
			else if (_price == 0)
			{
				showErrorMessage(ACCInfo.getMessage("O_P_EMPTY"));
				return false;
			}
			else if (!keepPendingOrder(checkMasurePrice(_stockPrice)))
			{
				return false;
			}

			String _priceValidateErrorString = getPriceValidateErrorString(_stockPrice);
			if (!TextUtils.isEmpty(_priceValidateErrorString))
			{
				showErrorMessage(_priceValidateErrorString);
				return false;
			}			
		}

		// 驗證買賣別
		if (!((RadioButton) orderView.findViewById(R.id.s_rb_buy)).isChecked() && !((RadioButton) orderView.findViewById(R.id.s_rb_sell)).isChecked())
		{
			showErrorMessage("請選擇買賣別!!");
			return false;
		}

		// 驗證交易股數
		String _stockAmount = ((EditText) orderView.findViewById(R.id.ET_VOL)).getText().toString().trim();
		// Quantity must be non-empty, above 0, at most unit - 1 (999 for unit 1000) and at most
		// the number in the O_Q_S_LIMIT message. A non-numeric entry makes parseInt throw.
		Integer _amount = _stockAmount.equals("") ? 0 : Integer.parseInt(_stockAmount);
		if (_stockAmount.equals("")) {
			showErrorMessage(ACCInfo.getMessage("O_Q_EMPTY"));
			return false;
		} else if (_amount <= 0) {
			showErrorMessage(ACCInfo.getMessage("O_Q_IS_ZERO"));
			return false;
		} else if (_amount > Integer.parseInt(stockItem.unit) - 1) {
			int _oddQ = Integer.parseInt(stockItem.unit) - 1;
			showErrorMessage(ACCInfo.getMessage("O_Q_S_OUT_OF_RANGE", "\n", String.valueOf(_oddQ)));
			return false;
		} else if (_amount > Integer.parseInt(ACCInfo.getMessage("O_Q_S_LIMIT"))) {
			showErrorMessage(ACCInfo.getMessage("O_Q_S_OUT_OF_RANGE", "\n", ACCInfo.getMessage("O_Q_S_LIMIT")));
			return false;
		}

		// Flag prices are resolved to upPrice, downPrice or yClose before the amount check.
		if (!checkOrderSafety(isPriceFlag ? transferFlagPrice(priceInput.getTag().toString()) : priceInput.getText().toString(), _stockAmount))
			return false;

		if (_needShowCADialog)
		{
			// If the account needs a certificate and none is stored, the order stops here. When
			// REDIRECT_CAAPPLY's first value is "Y", a TPLoginCallback checks the CA status;
			// otherwise the download dialog opens.
			userInfo = userGroup.getMapUserInfo();
			if (userInfo.getSelectSCUserDetailInfo().isNeedCA() && !CertificateUtility.checkCertSerialExit(activity, prodId, userInfo.getID()))
			{
				String redirect_cacenter_applyca = null; //「Y」:開啟
				if (true == TradeLib.TLHelper.containsFinanceItemKey("REDIRECT_CAAPPLY"))
				{
					String[] array = (String[])TradeLib.TLHelper.getFinanceItem("REDIRECT_CAAPPLY");
					redirect_cacenter_applyca = array[0];
				}

				if (redirect_cacenter_applyca != null && redirect_cacenter_applyca.equals("Y"))
				{
					TPLoginInfo _loginInfo = new TPLoginInfo();
					_loginInfo.SN = "G:" + accInfo.getTPProdID() + CommonInfo.getSimpleSN();
					_loginInfo.TimeMargin = CommonUtility.getMargin();
					_loginInfo.PhoneModel = PhoneInfo.model;
					_loginInfo.PhoneIMEI = PhoneInfo.imei;

					new TPLoginCallback(TradeLib.TLHelper, _loginInfo, TradeLib.fingerTouchHelper).checkCAStatus();
				}
				else
				{
					// 沒下載CA
					showDownloadCADialog();
				}

				return false;
			}
		}

		return true;
	}

	protected boolean ACCCanFistSell()
	{
		// Refreshes userInfo and returns true only when the selected account's STK day-trade flag
		// is "2" or "3". The flag must be non-null.
		userInfo = userGroup.getMapUserInfo();
		String _flag = userInfo.getSelectSCUserDetailInfo().getSTKDayTradeFlag();
		if (_flag.equals("2") || _flag.equals("3"))
			return true;
		else
			return false;
	}

	/**
	 * Applies the order-box safety limits. With the order box disabled, or a null orderBox, every
	 * order passes.
	 */
	protected boolean checkOrderSafety(String price, String volume)
	{
		if (orderBoxEnabled)
		{
			if (orderBox == null)
				return true;
		}
		else
			return true;

		// Lots are volume divided by unit, so odd lots are fractions: 500 shares with unit 1000 is
		// 0.5. This BigDecimal.divide has no rounding, so the quotient must terminate, as it does
		// for unit 1000.
		float _qty = new BigDecimal(volume).divide(new BigDecimal(stockItem.unit)).floatValue();

		if (orderBox.isOrderSaftyEnabled() && orderBoxEnabled && orderBox.isEnable(15))
		{
			// Limit type 15 is a lot count, with "0" meaning no limit. With a limit of 1, 500
			// shares of unit 1000 (0.5 lots) passes.
			String _lotsAmount = orderBox.getResultByType(15, "0");
			if (!_lotsAmount.equals("0")  && (_qty > Integer.parseInt(_lotsAmount)))
			{
				showErrorMessage(ACCInfo.getMessage("ORDERSAFTY_UNIT_OVER_RESTRICT", _lotsAmount));
				return false;
			}
		}

		boolean isNoPriceLimit = false;
		// Limit type 16 is an amount in units of 10000: a limit of 50 allows 500000, so 999 shares
		// at 600 (599400) is rejected. A flag price on an item without price limits passes without
		// this check.
		if (orderBox.isEnable(16))
		{
			isNoPriceLimit = isFlagPrice(priceInput);

			if (isNoPriceLimit && isNoPriceLimit())
				return true;

			String _oneOrderAmount = orderBox.getResultByType(16, "0");
			if (!_oneOrderAmount.equals("0"))
			{
				String _amount = MathUtility.mulCompare(isNoPriceLimit ? transferFlagPrice(price) : price, volume);
				String _priceLimit = MathUtility.mulCompare(_oneOrderAmount, "10000");

				if (Float.parseFloat(_amount) > Float.parseFloat(_priceLimit))
				{
					showErrorMessage(ACCInfo.getMessage("ORDERSAFTY_AMOUNT_OVER_RESTRICT", _oneOrderAmount));
					return false;
				}
			}
		}
		return true;
	}
	// ----------------------------Key In Event----------------------------------
	@Override
	protected void onBackgroundTap()
	{
		// A background tap re-queries the typed code when auto refresh is on or nothing is loaded,
		// for codes of 1 to 6 characters. A code failing KEY_IN_RULE4 turns the Z11 colour and
		// shows the error row instead. The keyboard is hidden in either case.
		if (isAutoRefresh || !isAutoRefresh && stockItem == null)
		{
			// 股票代碼為 1 到 6 碼時 重新下查一次股票資料
			if (stockInput != null && stockInput.getText().toString().length() <= 6 && stockInput.getText().toString().length() >= 1 )
			{
				if (!((IFunction) activity).checkInputWord(stockInput.getText().toString().trim(), configProperties.getProperty("KEY_IN_RULE4"), configProperties.getProperty("INPUT_RULE4")))
				{
					stockInput.setTextColor(SkinUtility.getColor(SkinKey.Z11));
					errorLayout.setVisibility(View.VISIBLE);
					return;
				}

				editorActionDone = true;
				CheckStockData(stockInput.getText().toString());
				isAutoRefresh = false;
			}
		}

		if (stockInput != null)
			CommonUtility.hiddenKeyboard(activity);
	}

	/**
	 * True when the stock text is non-empty and passes KEY_IN_RULE4.
	 */
	protected boolean isStockInputValid()
	{

		String _itemString = stockInput.getText().toString();

		if(TextUtils.isEmpty(_itemString) || _itemString.length() < 1)
			return false;
		else if (!((IFunction) activity).checkInputWord(stockInput.getText().toString().trim(), configProperties.getProperty("KEY_IN_RULE4"), configProperties.getProperty("INPUT_RULE4")))
			return false;

		return true;
	}

	/**
	 * dialogInfoArray[0] has the form message:button1,code1;button2,code2. For "Go
	 * on?:Yes,A1;No,B1" the message is "Go on?", the positive button "Yes" sets orderType A1 and
	 * the negative "No" sets bidType B1. Missing separators make the indexing throw.
	 */
	protected void CheckDLG(final AccountsObject accounts)
	{
		if (dialogInfoArray != null)
		{
			String[] _dialogInfoArray = dialogInfoArray[0].split(":");
			String _message = _dialogInfoArray[0];

			_dialogInfoArray = _dialogInfoArray[1].split(";");
			String[] _messsageBtnOneInfo = _dialogInfoArray[0].split(",");
			String _messsageBtnOne = _messsageBtnOneInfo[0];
			orderType = _messsageBtnOneInfo[1];
			String[] _messsageBtnTwoInfo = _dialogInfoArray[1].split(",");
			String _messsageBtnTwo = _messsageBtnTwoInfo[0];
			bidType = _messsageBtnTwoInfo[1];

			new AlertDialog.Builder(activity).setTitle("確認訊息").setMessage(_message).setPositiveButton(_messsageBtnOne, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// The positive button sends the function linked to orderType, if the result
					// has one, and stops quote pushes while it waits. The reply returns through
					// callback.
					if (accounts.hasFuncCommand(orderType))
					{
						showProgressDialog("委託單送出處理中...");

						telegramSerial = PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.getTPProdID(), accounts.getLink_Func().get(orderType), OddLotTrade.this);
						NetworkManager.getInstance().removeObserver(pushObserver);
					}
				}
			}).setNegativeButton(_messsageBtnTwo, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Cancel re-enables the confirm button.
					restoreConfirmButton(true);
				}
			}).setCancelable(false).show();
		}
	}

	/**
	 * True when the first-ETF setting or the account flag is on, an item is loaded, upPrice starts
	 * with 9999 or 9995, downPrice is "0.01" and the market is 01 or 02. Items that match get the
	 * limit-price warnings.
	 */
	protected boolean CheckFirstETF()
	{
		if (setup.isFirstETF() || accInfo.isFirst_ETF_limit)
		{
			if (this.stockItem != null)
			{
				if ((this.stockItem.upPrice.startsWith("9999") || this.stockItem.upPrice.startsWith("9995")) && this.stockItem.downPrice.equals("0.01"))
				{
					if (this.stockItem.marketType.equals("01") || this.stockItem.marketType.equals("02"))
						return true;
					else
						return false;
				}
			}
		}
		return false;
	}

	/**
	 * Entry point used by the stock input and onCreateView. A null userInfo or an empty code shows
	 * an error; otherwise a load with full reset starts.
	 */
	@Override
	public void CheckStockData(String _item)
	{

		if(null == userInfo)
		{
			showErrorMessage(ACCInfo.getMessage("CAN_NOT_GET_ACCOUNTS"));
			return;
		}

		if (_item.equals(""))
			showErrorMessage(ACCInfo.getMessage("O_STKID_W"));
		else
			getStkData(_item);
	}

	protected void ClearViewData()
	{
		// Returns the screen to the no-item state. The push observer is removed first so quote
		// pushes cannot fill views after stockItem is nulled.
		if(NetworkManager.getInstance().hasObserver(pushObserver))
			NetworkManager.getInstance().removeObserver(pushObserver);

		stockItem = null;
		accountTypes = null;

		if(dayTradeImageView != null)
		{	dayTradeImageView.setVisibility(View.GONE);}

		stockInput.setText("");
		// An empty tag still passes validateOrder's null-tag test; after a clear it is the null
		// stockItem that blocks an order.
		stockInput.setTag("");
		stockNameView.setText("");
		if(itemNameAnimationLayout != null)
		{
			itemNameAnimationLayout.clearAnimation();
			itemNameAnimationLayout.setVisibility(View.GONE);
		}

		unitLabel.setText("");
		limitLabel.setText("");

		setPriceButtonsEnabled(true);

		orderView.findViewById(R.id.so_layout_firstsell).setVisibility(View.GONE);

		((RadioGroup)orderView.findViewById(R.id.SO_SRG_TYPE)).check(R.id.RB_Intraday_Odd_lot);
		clearPrice();

		onInitExtra();
		// The side is reset only with the order box switch on and keepBuySell off.
		if (orderBoxEnabled && orderBox.getSwitchStatu() && !keepBuySell)
			resetDefaultBS();
		// resetPriceType(true) clears the price through setOrderPriceType(-1).
		resetPriceType(true);
		priceSpinner.setEnabled(false);
		priceSpinner.setSelection(0);

		orderView.findViewById(R.id.so_layout_pricebar).setVisibility(View.GONE);

		resetDefaultVOL();

		setLoanInfoText(null);

		orderView.findViewById(R.id.tv_curr).setVisibility(View.GONE);
		orderView.findViewById(R.id.nobuynosell).setVisibility(View.GONE);

		// Best-five and tick rows go back to their placeholders, since no item is loaded.
		resetBestFiveView();
		resetDefaultTick();
		priceDetailAdapter.notifyDataSetChanged();

		buyChecked = false;
		editorActionDone = false;
		// isAutoRefresh is set so the next background tap or change-button press re-queries.
		isAutoRefresh = true;
		bfsaFlag = false;

		// 預設不顯示當沖下單選項
		setSellDayTradeCheckVisible(false);
		onRefreshState(false);
		// accountKey is cleared so onCreateView's quick-button path cannot reload the old code.
		accountKey = "";
		stockInput.requestFocus();
		// Confirm stays disabled until the next item loads.
		setConfirmButtonEnabled(false);
	}

	// ------------------------------------- Confirm Function -------------------------------------
	// 確認視窗
	protected void ComfirmDialog()
	{
		// Shows contentView, built by doConfirm, as the confirm dialog; create(true, isBuy) styles
		// it by side. Cancel and Back both restore the confirm button.
		caDownloadDialog = DialogUtility.showCustomAlertDialog(activity).setView(contentView).setTitle("委託確認").setCancelable(false).setPositiveButton(ACCInfo.getMessage("ORDER_OK"), new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// 送出下單行為
				((IFunction) activity).sendBehavior("ORDER_ODD");
				// The stock input's focus listener is removed so that focus loss during the send
				// cannot start a search; callback restores it after the result.
				stockInput.setOnFocusChangeListener(null);
				TradeUtility.getInstance();
				// A fast repeat tap is dropped after clearflag.
				if (TradeUtility.isFastDoubleClick())
				{
					clearflag();
					return;
				}
				// Password order: order-box type 14 checks the password and sends. TPWD 1 uses the
				// stored TWPD bytes when the user chose to hide the dialog, and opens TPPWD_Dialog
				// otherwise. A non-zero CAPWD opens CAPWD_Dialog. Otherwise the order is sent
				// directly.
				if (!isSending)
				{
					isSending = true;
					if (orderBox != null && orderBox.isEnable(14))
						checkOrderPasswordAndSend();
					else if (TPParameters.getInstance().getTPWD() == 1)
					{
						// 檢查有無勾選不再詢問交易密碼登入
						String _isHideDialogKey = TPUtil.getSQLiteKey("HideTradeDialog", userGroup.getMapUserInfo().getID());
						if (DB_Utility.getPreference(activity, _isHideDialogKey) != null)
						{
							byte[] _encryptPwd = DB_Utility.getPreference(activity, TPUtil.getSQLiteKey("TWPD", userGroup.getMapUserInfo().getID()));
							tradeInfo.setTPpwd(IOUtility.readString(_encryptPwd));
							SendOrder();
							return;
						}
						TPPWD_Dialog();
					}
					else if (TPParameters.getInstance().getCAPWD() != 0)
						CAPWD_Dialog();
					else
						SendOrder();
				}
			}
		}).setNegativeButton(messageProperties.getProperty("CANCEL", ""), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				restoreConfirmButton(true);
			}
		}).setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				switch (keyCode)
				{
					case KeyEvent.KEYCODE_BACK:
						restoreConfirmButton(true);
						break;
				}
				return false;
			}
		}).create(true, tradeInfo.getBS().trim().equals("B"));
		caDownloadDialog.show();
	}
    /**
     * W3007 data kept for the first-sell case (type 3 with the first-sell box checked);
     * changeLoanData(true) shows it.
     */
    protected Hashtable<String, String> cache3007;
    /**
     * Set by checkCurr when the item has a currency; buildTradeInfo then copies tv_curr's tag into
     * the order.
     */
    protected boolean hasCurrency = false;
    protected DratetoCheckBox firstSellCheckBox;
    protected TextView loanInfoView;
    protected boolean firstSellChecked = false;

    /**
     * Returns contentView, which doConfirm replaces with the confirm layout on each confirm.
     */
    protected View getOrderView() {
        return contentView;
    }

    /**
     * Copies the validated form into a new TradeInfo. It needs non-null tags on stockInput and
     * priceInput and a loaded item, all of which validateOrder checks first.
     */
    protected TradeInfo buildTradeInfo(View orderView) {
        TradeInfo tradeInfo = new TradeInfo();
        tradeInfo.setText_Account(accountTitleView.getText().toString());
        tradeInfo.setText_Stock(stockInput.getText().toString() + stockNameView.getText().toString());

        tradeInfo.setStockID(stockInput.getTag().toString());

        tradeInfo.setMT(stockItem.marketType);
        tradeInfo.setSTKTYPE(stockItem.type);
        // Stores the item type in a static field of RawDataObj, where other readers of that field
        // see it.
        RawDataObj.stock_type = stockItem.type;

        // bs "0" means buy; it selects the buy or sell trust message below.
        String bs = "1";
        if (((RadioButton) orderView.findViewById(R.id.s_rb_buy)).isChecked()) {
            bs = "0";
            tradeInfo.setBS("B");
            tradeInfo.setText_BS(((RadioButton) orderView.findViewById(R.id.s_rb_buy)).getText().toString());
        } else {
            tradeInfo.setBS("S");
            tradeInfo.setText_BS(((RadioButton) orderView.findViewById(R.id.s_rb_sell)).getText().toString());
        }

        //Odd lot
        tradeInfo.setType("C");
        // Trust text and market follow the after-hours odd-lot radio: checked gives market "1" and
        // the after texts, unchecked gives market "3" and the intraday texts.
        if (bs.equals("0")) {
            if (((RadioButton) orderView.findViewById(R.id.RB_After_Odd_lot)).isChecked()) {
                tradeInfo.setText_Trust(ACCInfo.getMessage("AFTER_BUY"));
            } else {
                tradeInfo.setText_Trust(ACCInfo.getMessage("INTRADAY_BUY"));
            }
        } else {
            if (((RadioButton) orderView.findViewById(R.id.RB_After_Odd_lot)).isChecked()) {
                tradeInfo.setText_Trust(ACCInfo.getMessage("AFTER_SELL"));
            } else {
                tradeInfo.setText_Trust(ACCInfo.getMessage("INTRADAY_SELL"));
            }
        }

        if (((RadioButton) orderView.findViewById(R.id.RB_After_Odd_lot)).isChecked()) {
            tradeInfo.setMarket("1");
        } else {
            tradeInfo.setMarket("3");
        }

        String itemPriceStr = priceInput.getText().toString().trim();

        // An M1 price is sent as typed. A limit or flat label sends its tag code (#9, #1, #5) as
        // the price and keeps the label as display text.
        if (priceInput.getTag().equals("M1")) {
            tradeInfo.setPrice(priceInput.getText().toString().trim());
            tradeInfo.setText_Price(priceInput.getText().toString().trim());
        } else if (itemPriceStr.contains("漲停") ||
                itemPriceStr.contains("跌停") ||
                itemPriceStr.contains("平盤")) {
            // 漲停、跌停、平盤以標籤代碼為價格
            tradeInfo.setPrice(priceInput.getTag().toString().trim());
            tradeInfo.setText_Price(priceInput.getText().toString().trim());
        } else {
            tradeInfo.setPrice(priceInput.getText().toString().trim());
            tradeInfo.setText_Price(priceInput.getText().toString().trim());
        }

        tradeInfo.setVol(((EditText) orderView.findViewById(R.id.ET_VOL)).getText().toString().trim());
        tradeInfo.setText_Vol(tradeInfo.getVol());
        tradeInfo.setUnit(String.valueOf(stockItem.unit));

        // The PNUM fields come from pnumData when doData filled it.
        if (accInfo.isPNUM()) {
            SetP0_P9(tradeInfo);
        }

        userInfo = userGroup.getMapUserInfo();

        if (tpParameters.isCERT64()) {
            tradeInfo.setCERT64(AccountUtility.getCERT64(activity, userInfo));
        }

        // The OU lookup uses the CA personal ID when one is set, otherwise the user ID.
        String TPUniqueidScid = userInfo.getSelectSCUserDetailInfo().getCaPersonalId();
        String p1 = TextUtils.isEmpty(TPUniqueidScid) ? userGroup.getMapUserInfo().getID() : userInfo.getSelectSCUserDetailInfo().getCaPersonalId();
        tradeInfo.setOU(FS_DB_Utility.getFSOU(activity, prodId, p1));
        // SFBA, BFSA and SSR carry buyChecked, bfsaFlag and isQtyEditable as Y or N.
        tradeInfo.setSFBA(buyChecked ? "Y" : "N");
        tradeInfo.setBFSA(bfsaFlag ? "Y" : "N");
        tradeInfo.setSSR(!isQtyEditable ? "N" : "Y");
        //幣別
        if (this.hasCurrency) {
            TextView tvCurr = orderView.findViewById(R.id.tv_curr);
            if (tvCurr != null) {
                if (tvCurr.getTag() != null) {
                    tradeInfo.curr = (String) tvCurr.getTag();
                }
            }
        }

        tradeInfo.setORCN("");
        return tradeInfo;
    }

    /**
     * Called after a side or item change; does nothing in this class.
     */
    protected void onBeforeOrder() {

    }

    /**
     * Receives the W1000 data through DO_W1000; does nothing in this class.
     */
    protected void onOrderResult(Object obj) {

    }

    /**
     * Takes checkMasurePrice's result. false (off the tick grid) clears autoFillPrice. The return
     * value is true for every input.
     */
    protected boolean keepPendingOrder(boolean fail) {
        if (!fail) {
            autoFillPrice = false;
        }
        return true;
    }

    /**
     * Clears the send guards and re-enables confirm. With an order countdown configured it acts
     * only once countdownExpired is set, and then enables confirm only when an item is loaded.
     * Without a countdown it enables confirm on the UI thread.
     */
    @Override
    protected void restoreConfirmButton(boolean fail) {
        super.restoreConfirmButton(fail);
        submitting = false;
        isSending = false;
        if (accInfo.getOrderCountDownTime() != 0) {
            if (countdownExpired) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setConfirmButtonEnabled(stockItem != null);
                    }
                });
            }
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!confirmButton.isEnabled()) {
                        confirmButton.setEnabled(true);
                    }
                }
            });
        }
    }

    /**
     * && binds tighter than ||. This is true when both limits are empty; when upPrice starts with
     * 9999 or 9995 and downPrice is "0.01" (up "9999.00" with down "0.01" counts); when both
     * limits are "0"; or when the market is 06.
     */
    protected boolean isNoPriceLimit() {
        if (stockItem != null) {
            String upLimit = stockItem.upPrice;
            String dwLimit = stockItem.downPrice;
            return (TextUtils.isEmpty(upLimit) && TextUtils.isEmpty(dwLimit))
                    || (upLimit.startsWith("9999") || upLimit.startsWith("9995"))
                    && dwLimit.equals("0.01")
                    || (upLimit.equals("0") && dwLimit.equals("0"))
                    || stockItem.marketType.equals("06");
        }
        return false;
    }

    /**
     * Used by the price step buttons, with priceBoundaryMode already set. Labels resolve to their
     * prices without a tick step, or to empty in mode 0. Numbers on items with price limits are
     * first held inside the limits, then moved one tick.
     */
    protected String limitPriceToRange(String numText, boolean bidPrice) {


        if (this.stockItem == null || TextUtils.isEmpty(numText)) {
            return numText;
        }

        if (numText.contains("漲停") || numText.contains("跌停") || numText.contains("平盤")) {
            if (this.priceBoundaryMode == 0) {
                return "";
            } else if (this.priceBoundaryMode == 1 || this.priceBoundaryMode == 2) {
                if (numText.contains("漲停"))
                    numText = stockItem.upPrice;
                else if (numText.contains("跌停"))
                    numText = stockItem.downPrice;
                else if (numText.contains("平盤")) {

                    String refStatus = stockItem.yClose;
                    if (stockItem.oddIntraDeal != null && (stockItem.oddIntraDeal.equals("0") || stockItem.oddIntraDeal.equals(""))) {
                        refStatus = stockItem.yClose;
                    }
                    numText = refStatus;
                }
            }
            priceInput.setTextColor(Color.WHITE);
            priceInput.setEnabled(true);
            return numText;
        }


        if(hasPriceLimit(this.stockItem)) {

            BigDecimal maxValue = new BigDecimal(stockItem.upPrice);
            BigDecimal minValue = new BigDecimal(stockItem.downPrice);
            BigDecimal priceValue = new BigDecimal(numText);
            // Mode 1 keeps a price at or above upPrice on upPrice and lifts one below downPrice to
            // downPrice. Mode 2 keeps a price at or below downPrice on downPrice and drops one
            // above upPrice to upPrice. With up 11.00, stepping up from 11.00 stays at 11.00.
            if (this.priceBoundaryMode == 1) {
                if (priceValue.compareTo(maxValue) >= 0)
                    return FinanceFormat.formatPrice(stockItem.marketType, stockItem.upPrice);
                if (priceValue.compareTo(minValue) < 0)
                    return FinanceFormat.formatPrice(stockItem.marketType, stockItem.downPrice);
            } else if (this.priceBoundaryMode == 2) {
                if (priceValue.compareTo(maxValue) > 0)
                    return FinanceFormat.formatPrice(stockItem.marketType, stockItem.upPrice);
                if (priceValue.compareTo(minValue) <= 0)
                    return FinanceFormat.formatPrice(stockItem.marketType, stockItem.downPrice);
            }

            // Inside the limits the price moves one tick, for example 10.00 to 10.05 with tick
            // 0.05 in mode 1.
            numText = calculatorPirce(numText, bidPrice);

        } else {
            numText = calculatorPirce(numText, bidPrice);
        }

        return numText;
    }

    protected void JumpOrder(String order) {
        Logger.debug("DOTradeV2::JumpOrder(" + order + ")");

        new AlertDialog.Builder(activity)
                .setMessage(order)
                .setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onOrderDone();
                    }
                })
                .setNegativeButton("查詢委託", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AccountsDetail.LISTMODE = 0;
                        AccountsDetail.GOFUNCSTR = "@W3005";
                        AccountDetailHelper.create(bottomMenuFunction).forward(100121, "@W3005");
                    }
                })
                .show();
    }

    @Override
    protected View createActionBarView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.actionbar_trade_order_v2, container, false);
    }

    /**
     * Fills the ETF limit warning for one product ID only, and only when capEtfLimit is set,
     * replacing [0] with etfLimitText.
     */
    protected void showCapEtfLimitMessage() {
        String capEtfLimitMsg = ACCInfo.getMessage("CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG3");
        TextView messageView = (TextView) contentView.findViewById(R.id.TV_Data2);
        messageView.setTextColor(Color.RED);
        if (accInfo.getTPProdID().toUpperCase().equals("CTY")) {
            if (capEtfLimit) {
                capEtfLimitMsg = capEtfLimitMsg.replace("[0]", etfLimitText);
                messageView.setText(capEtfLimitMsg);
            }
        }
    }

    /**
     * true, or no item, disables the limit and current-price buttons and removes their listeners.
     * false enables them and attaches the listeners.
     */
    protected void setPriceButtonsEnabled(boolean disable) {
        Button upBtn = (Button) orderView.findViewById(R.id.btn_limit_up);
        Button downBtn = (Button) orderView.findViewById(R.id.btn_limit_down);
        Button getPriceBtn = (Button) orderView.findViewById(R.id.btn_current_price);

        if (disable || stockItem == null) {
            if (upBtn != null) {
                upBtn.setOnClickListener(null);
                upBtn.setEnabled(false);
            }
            if (downBtn != null) {
                downBtn.setOnClickListener(null);
                downBtn.setEnabled(false);
            }
            //取現價按鈕
            if (getPriceBtn != null) {
                getPriceBtn.setOnClickListener(null);
                getPriceBtn.setEnabled(false);
            }
        } else {
            if (upBtn != null) {
                upBtn.setEnabled(true);
                upBtn.setOnClickListener(price_orderUP);
            }
            if (downBtn != null) {
                downBtn.setEnabled(true);
                downBtn.setOnClickListener(price_orderDN);
            }
            //取現價按鈕
            if (getPriceBtn != null && !getPriceBtn.hasOnClickListeners()) {
                // Disabling always removes the listener, so this check only skips re-attaching
                // when the button is already enabled.
                getPriceBtn.setEnabled(true);
                getPriceBtn.setOnClickListener(onGetCurrentPriceClickListener);
            }
        }
    }

    /**
     * Clears the price when asked to, or when no item is loaded.
     */
    protected void resetPriceType(boolean stockID) {
        if (stockID || stockItem == null)
            setOrderPriceType(-1);
    }

    /**
     * After an order the screen is cleared through message 6 when clearDataAfterOrder says so;
     * otherwise only the flags are cleared.
     */
    protected void onOrderDone() {
        if (clearDataAfterOrder()) {
            messageHandler.sendEmptyMessage(6);
        } else {
            this.clearflag();
        }
    }

    /**
     * Puts back the price text and quantity saved in onSaveInstanceState; lastPrice holds the
     * quantity there. The tag follows the text: the limit-up, limit-down and flat labels get #9,
     * #1 and #5, and numeric text keeps the current tag. Both saved values are then cleared so
     * this runs once.
     */
    protected void restorePriceInput() {
        //數據恢復處理
        priceInput.setText(lastTradeCode);
        if (lastTradeCode.contains("漲停")) {
            priceInput.setTextColor(Color.RED);
            priceInput.setTag("#9");
        } else if (lastTradeCode.contains("跌停")) {
            priceInput.setTag("#1");
            priceInput.setTextColor(Color.rgb(0, 102, 0));
        } else if (lastTradeCode.contains("平盤")) {
            priceInput.setTag("#5");
            priceInput.setTextColor(Color.WHITE);
        }

        quantityInput.setText(lastPrice);
        quantityInput.setSelection(quantityInput.getText().length());
        lastTradeCode = "";
        lastPrice = "";
    }

    protected void onPriceReset() {

    }

    /**
     * Registers the code for P pushes and attaches pushObserver once. orderPush calls this for
     * both the plain and the .OD code.
     */
    protected void PushStock(String stockID) {
        PublishTelegram.getInstance().register("P", stockID);
        if (!NetworkManager.getInstance().hasObserver(pushObserver))
            NetworkManager.getInstance().addObserver(pushObserver);
    }

    protected void onRefreshState(boolean autoUpdate) {

    }

    /**
     * W3007 is skipped when odd-lot trading is open.
     */
    protected void Query3007(String stockID) {
        if (!accInfo.isOpenOddLotTrading()) {
            TPQuery3007(stockID, "");
        }
    }

    /**
     * Sets up the first-sell checkbox. Checking it also sets buyChecked, unchecks the odd-lot
     * checkbox and clears dayTradeChecked.
     */
    protected void initFirstSellCheckBox() {
        firstSellCheckBox = orderView.findViewById(R.id.CKB_FirstSell);
        firstSellCheckBox.setStyle(2);
        if (firstSellCheckBox != null) {
            firstSellCheckBox.setText(ACCInfo.getMessage("STOCK_ORDER_FIRST_SELL"));
            firstSellCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    firstSellChecked = isChecked;
                    buyChecked = isChecked;
                    if (isChecked) {
                        if (oddLotCheckBox != null) {
                            oddLotCheckBox.setChecked(false);
                            dayTradeChecked = false;
                        }
                    }
                    // With Trade3007 1 and Type3007 3, checking a visible box fetches W3007 with
                    // type "3" the first time and reuses cache3007 afterwards through message 8.
                    // Unchecking hides the margin text.
                    if (tpParameters.getTrade3007() == 1
                            && tpParameters.getType3007() == 3) {
                        if (buttonView.isShown() && isChecked) {
                            if (cache3007 == null) {
                                TPQuery3007("0", "3");
                            } else {
                                messageHandler.sendEmptyMessage(8);
                            }
                        } else {
                            if (loanInfoView != null
                                    && loanInfoView.getVisibility() == View.VISIBLE) {
                                loanInfoView.setVisibility(View.GONE);
                            }
                            setLoanInfoText(null);
                        }
                    }
                    checkDayTradeWarning();
                }
            });
        }
    }

    /**
     * Fills the certificate, signature and raw data on tradeInfo before sending. If
     * customizationRawDataAndSignCA returns true, the rest is skipped. Otherwise signing runs when
     * SIGNFLAG is on or the account needs CA. signOk stays true when no signing happens.
     */
    @Override
    public void RunSignData() {
        signFailed = false;
        signOk = true;
        if (customizationRawDataAndSignCA()) return;
        // 判斷是否需要簽名
        String getRAWSO = "";
        boolean isNeedCA = userInfo.getSelectSCUserDetailInfo().isNeedCA();
        if (accInfo.isSIGNFLAG() ? true : isNeedCA) {

            // With a RAWSO template the raw data is built from it; otherwise a RawDataObj is
            // filled field by field and RawDataExceptions produces the data to sign.
            if (TPParameters.getInstance().getRAWSO() != null && !TPParameters.getInstance().getRAWSO().isEmpty()) {
                getRAWSO = buildRawData(0, TPParameters.getInstance().getRAWSO());

                String TPUniqueidScid = userInfo.getSelectSCUserDetailInfo().getCaPersonalId();
                String p1 = TextUtils.isEmpty(TPUniqueidScid) ? userInfo.getID() : TPUniqueidScid;

                tradeInfo.setCertID(CertificateUtility.getCertSerial(activity,
                        prodId, p1));
                tradeInfo.setCACN(CertificateUtility
                        .getCN(activity, prodId, p1));
                // For one product ID, MD5 is switched off and CASN comes from the unique TP ID.
                if (prodId.equals("DCN")) {
                    TPParameters.getInstance().setMD5(0);
                    tradeInfo.setCASN(CertificateUtility.getCertSerial(
                            activity, prodId, accInfo.getTPUniqueID()));
                }

                tradeInfo.setOU(FS_DB_Utility.getFSOU(activity, prodId, p1));

                // A non-zero CAZERO appends a NUL character to the data before signing.
                if (TPParameters.getInstance().getCAZERO() != 0) {
                    getRAWSO += '\0';
                }
                getRAWSO = TradeHelper.setupRawDataFromString(tradeInfo, getRAWSO);

                FS_DB_Utility.setOldGCCAbyID(activity, prodId, p1);
                try {
                    tradeInfo.setSignCA(CertificateUtility.signIn(activity,
                            prodId, p1, getRAWSO, tpParameters.getP7() == 1));
                } catch (Exception e) {
                    signFailed = true;
                    signOk = false;
                }

            } else {
                RawDataObj raw_data = new RawDataObj();

                raw_data.setAccount_type(userInfo.getSelectSCUserDetailInfo().getTYPE()); // TYPE
                raw_data.setAccount_BID(userInfo.getSelectSCUserDetailInfo().getBID()); // BID
                raw_data.setAccount_PW(userInfo.getPWD()); // UserPWd
                raw_data.setORDER_SIGN(userInfo.getSelectSCUserDetailInfo().isNeedCA());
                raw_data.setAccount_AC(userInfo.getSelectSCUserDetailInfo().getAC()); // AC
                raw_data.setAccount_ID(userInfo.getID());
                raw_data.setMarket(tradeInfo.getMT()); // MT
                raw_data.setStock_action(1); // Action
                raw_data.setStock_id(tradeInfo.getStockID());
                // Buy is written as 'A' and sell as 'B'.
                raw_data.setStock_bs(tradeInfo.getBS().equals("B") ? 'A' : 'B');
                // Trade type in order of precedence: SFBA Y gives '$', SSR Y gives '%', type C
                // gives '!', type D gives '"', anything else '#'. buildTradeInfo always sets type
                // C, so without the two flags the result is '!'.
                raw_data.setStock_tradetype(
                		tradeInfo.getSFBA().equals("Y") ? '$' : tradeInfo.getSSR().equals("Y") ? '%' : tradeInfo.getType().equals("C") ? '!' : tradeInfo.getType().equals("D") ? '"' : '#');
                // Market "1" (after-hours odd lot) maps to S_MARKET_SHARE; anything else maps to
                // S_MARKET_INTRADAY.
                raw_data.setStock_market(tradeInfo.getMarket().equals("1") ? "S_MARKET_SHARE" : "S_MARKET_INTRADAY");
                raw_data.setTrade_date(PhoneUtility.getSystemDate("yyyyMMddHHmmss")); // TR1
                raw_data.setAccount_ip(userInfo.getIP());
                raw_data.setstock_unit(String.valueOf(Integer
                        .parseInt(stockItem.unit)));

                // The price tag picks the price type. M1 sends 52 with the typed price; #1, #5, #9
                // and M send 51, 50, 49 and 55 with price "0".
                String priceType = orderView.findViewById(R.id.ET_Price).getTag().toString();

                if (priceType.equals("M1")) {
                    raw_data.setStock_pricetype(52);
                    raw_data.setStock_pricce(((EditText) orderView.findViewById(R.id.ET_Price)).getText().toString().trim());
                } else {
                    if (priceType.equals("#1")) { // 跌停
                        raw_data.setStock_pricetype(51);
                    }
                    if (priceType.equals("#5")) { // 平盤
                        raw_data.setStock_pricetype(50);
                    }
                    if (priceType.equals("#9")) { // 漲停
                        raw_data.setStock_pricetype(49);
                    }
                    if (priceType.equals("M")) {
                        raw_data.setStock_pricetype(55);
                    }
                    raw_data.setStock_pricce("0");
                }

                raw_data.setStock_ordersum(Integer.parseInt(tradeInfo.getVol())); // Vol

                // For one product ID the volume is set again, and an accountTypes of nine entries
                // sets the global OutLinkOrderChannel.
                if (prodId.equals("MLS")) {
                    raw_data.setStock_ordersum(Integer.parseInt(tradeInfo.getVol()));

                    if (accountTypes != null
                            && accountTypes.length == 9) {
                        com.drateto.securities.object.Properties.getInstance().OutLinkOrderChannel = "k";
                    }
                }

                raw_data.setAccount_ENumber(userInfo.getSelectSCUserDetailInfo().getENumber()); // ENumber
                raw_data.setSo_Orcn("");

                // The raw data object is passed to RawDataExceptions through its static raw_data
                // field, so it must be stored before getRawData runs.
                RawDataExceptions.raw_data = raw_data;
                String[] datas = RawDataExceptions.getRawData(getContext(),
                        prodId, "1", CommonUtility.getMargin());

                // generate sign data
                Base64 encoder = new Base64();
                // One product ID signs datas[0] and sends datas[1] base64-encoded as the raw data.
                // The others merge the data with TradeHelper.setupRawData and sign the result.
                if (prodId.equals("DCN")) {
                    TPParameters.getInstance().setMD5(0);
                    tradeInfo.setCertID(CertificateUtility.getCN(activity,
                            prodId, accInfo.getTPUniqueID()));
                    tradeInfo.setCASN(CertificateUtility.getCertSerial(activity,
                            prodId, accInfo.getTPUniqueID()));
                    tradeInfo.setRawData(encoder.encode(IOUtility
                            .readBytes(datas[1])));

                    // 簽名
                    FS_DB_Utility.setOldGCCAbyID(activity, prodId, userInfo.getID());
                    try {
                        tradeInfo.setSignCA(CertificateUtility.signIn(activity,
                                prodId, userInfo.getID(), datas[0]));
                    } catch (Exception e) {
                        signFailed = true;
                        signOk = false;
                    }
                } else {
                    // CertID
                    tradeInfo.setCertID(CertificateUtility.getCertSerial(activity,
                            prodId, userInfo.getID()));
                    // CACN
                    tradeInfo.setCACN(CertificateUtility.getCN(activity, prodId,
                            userInfo.getID()));
                    // FS OU
                    tradeInfo.setOU(FS_DB_Utility.getFSOU(activity, prodId,
                            userInfo.getID()));
                    datas[0] = TradeHelper.setupRawData(tradeInfo, datas);

                    // 簽名
                    FS_DB_Utility.setOldGCCAbyID(activity, prodId, userInfo.getID());
                    try {
                        tradeInfo.setSignCA(CertificateUtility.signIn(activity,
                                prodId, userInfo.getID(), datas[0], tpParameters.getP7() == 1));
                    } catch (Exception e) {
                        signFailed = true;
                        signOk = false;
                    }
                }
            }
        } else {
            // Without signing, raw data is produced only from a RAWSO template.
            if (TPParameters.getInstance().getRAWSO() != null
                    && !TPParameters.getInstance().getRAWSO().isEmpty()) {
                getRAWSO = buildRawData(0, TPParameters.getInstance().getRAWSO());
                tradeInfo.setRawData(TradeHelper.getRawData_SIGN(getRAWSO));
            }
        }
    }

    protected void onTradeReset() {

    }

    /**
     * Shows progress, disables confirm, signs, then sends. A missing KEY is taken from the first
     * user. An empty password stops with a toast and restores the button; signing has already run
     * by then.
     */
    @Override
    public void SendOrder() {
        this.showProgressDialog(ACCInfo.getMessage("ORDER_PROCESSING"));
        confirmButton.setEnabled(false);
        if (isSY) {
            tradeInfo.setOPTYPE("Y");
        }

        RunSignData();
        String key = userInfo.getKEY();
        if (TextUtils.isEmpty(key)) {
            key = userGroup.getUser(0).getKEY();
            userInfo.setKEY(key);
        }

        if (userInfo.getPWD().equals("")) {
            ToastUtility.showMessage(activity, ACCInfo.getMessage("O_USERPWD_W"));
            restoreConfirmButton(true);
            this.stopProgressDialog();
        } else {
            SendTPCommand();
        }

    }
	/**
	 * Loaded in onCreateView. It holds KNOW_AFTER, which keeps the cost explanation from opening
	 * on later visits.
	 */
	protected SharePreferenceManager preferenceManager;
	protected boolean priceFlag = false;
	
	/**
	 * Shared by the W4001 and WARN replies, so the later reply overwrites the earlier one;
	 * showWarningText and ShowStockWarningMessage read it.
	 */
	protected Hashtable<String, String> loanInfo;
	protected boolean stockAlertPending = false;
	/**
	 * W3007 data for the normal case, read by changeLoanData and queryLoanData.
	 */
	protected Hashtable<String, String> accountTable;
	
	/**
	 * Sends only when signOk is set and a volume is filled in. Otherwise it shows an error,
	 * re-enables the confirm button and closes the progress dialog.
	 */
	protected void SendTPCommand() {
		if (signOk && !tradeInfo.getVol().equals("")) {
			
			setConfirmButtonEnabled(false);
			
			startCountDown();
			
			String telegramStr = TPTelegram.doTradeNew(userInfo,
					tradeInfo, CommonInfo.getSN(), PhoneInfo.imei, CommonUtility.getMargin(), "G:"
							+ prodId);
			
			// The volume is cleared once the telegram is built, so sending the same TradeInfo
			// again fails the volume check above.
			tradeInfo.setVol("");
			
			publishId = PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.getTPProdID(), telegramStr, this);
            
		} else {
			String msg = com.drateto.securities.object.Message.getInstance().getMessageWithDefaultString("ORDER_SEND_TP_FAILED_MSG", "下單程序失敗，請確認您的下單條件是否正確!!");

			if (signFailed) {
				msg = com.drateto.securities.object.Message.getInstance().getMessageWithDefaultString("ORDER_SIGNCA_FAILED_MSG", "下單程序失敗，簽章異常!!");
			}

			showErrorMessage(msg);

			restoreConfirmButton(true);

			stopProgressDialog();
		}

	}

	/**
	 * Copies pnumData into P0 to P9 in order; entries past index 9 are ignored.
	 */
	protected void SetP0_P9(TradeInfo addData) {
		if (pnumData == null)
			return;

		for (int i = 0; i < pnumData.length; i++) {
			switch (i) {
			case 0:
				addData.setP0(pnumData[i]);
				break;
			case 1:
				addData.setP1(pnumData[i]);
				break;
			case 2:
				addData.setP2(pnumData[i]);
				break;
			case 3:
				addData.setP3(pnumData[i]);
				break;
			case 4:
				addData.setP4(pnumData[i]);
				break;
			case 5:
				addData.setP5(pnumData[i]);
				break;
			case 6:
				addData.setP6(pnumData[i]);
				break;
			case 7:
				addData.setP7(pnumData[i]);
				break;
			case 8:
				addData.setP8(pnumData[i]);
				break;
			case 9:
				addData.setP9(pnumData[i]);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Sets the default side: "1" buy, "2" sell, anything else clears it. The clear detaches
	 * bidCheckListener first so that its -1 branch (price reset, warning refresh) does not run,
	 * then reattaches it.
	 */
	protected void SetupDefBS(String data) {
		RadioButton groupBuy = (RadioButton) orderView
				.findViewById(R.id.s_rb_buy);
		RadioButton groupSell = (RadioButton) orderView
				.findViewById(R.id.s_rb_sell);
		if (data.equals("1")) {
			groupBuy.setChecked(true);
			groupSell.setChecked(false);
			orderView.setBackgroundColor(activity.getResources().getColor(
					buyBackgroundColor));
		} else if (data.equals("2")) {
			groupBuy.setChecked(false);
			groupSell.setChecked(true);
			orderView.setBackgroundColor(activity.getResources().getColor(
					sellBackgroundColor));
		} else {
			((RadioGroup) orderView.findViewById(R.id.SO_SRG_BS))
					.setOnCheckedChangeListener(null);
			((RadioGroup) orderView.findViewById(R.id.SO_SRG_BS)).clearCheck();
			((RadioGroup) orderView.findViewById(R.id.SO_SRG_BS))
					.setOnCheckedChangeListener(bidCheckListener);
			orderView.setBackgroundColor(activity.getResources().getColor(
					noneBackgroundColor));
		}
	}

	/**
	 * Default quantity: the order-box value when the box is enabled, otherwise "1".
	 */
	protected void SetupOSSData() {
		if (orderBoxEnabled) {
			resetDefaultVOL();
		} else {
			((EditText) orderView.findViewById(R.id.ET_VOL)).setText("1");
		}
	}

	/**
	 * With the switch off, the account's day-trade message is shown as it is. With the switch on,
	 * it shows only when bit 0x80 of oddIntraProductStatus is set and the message is non-empty; an
	 * unparsable status leaves it hidden.
	 */
	@Override
	protected void ShowDayTradeMsg(Boolean getSwitchStatu) {
		UserInfo user = userGroup.getMapUserInfo();
		
		TextView mDayTradeMsg = (TextView) orderView
				.findViewById(R.id.StockDayTradeMsg);
		if (null != mDayTradeMsg) {
			mDayTradeMsg.setVisibility(View.GONE);
		}
		if (!getSwitchStatu) {
			if (null != mDayTradeMsg) {
				mDayTradeMsg.setVisibility(View.VISIBLE);
				mDayTradeMsg.setText(user.getSelectSCUserDetailInfo()
						.getStockDT_Msg());
			}
		} else {
			if (null != stockItem) {
				try {
					// 盤別狀態
					long productType = 0;
					if (!TextUtils.isEmpty(stockItem.oddIntraProductStatus)) {
						productType = Long.parseLong(stockItem.oddIntraProductStatus);
					}
					if ((productType & 0x80) > 0) {
						// 是否為當沖股
						if (mDayTradeMsg != null
								&& !(TextUtils.isEmpty(user.getSelectSCUserDetailInfo().getStockDT_Msg()))) {
							mDayTradeMsg.setVisibility(View.VISIBLE);
							mDayTradeMsg.setText(user.getSelectSCUserDetailInfo().getStockDT_Msg());
						}

					}
				} catch (NumberFormatException e) {

				}
			}
		}
	}

	/**
	 * Shows the item's alarm text as HTML once, then clears the pending flag.
	 */
	protected void ShowStockAlert() {
		if (stockAlertPending) {
			stockAlertPending = false;

			DratetoWebView wv = new DratetoWebView(activity);

			String s = stockItem.alarmProductExplain;

			wv.loadDataWithBaseURL("about:blank", buildHtmlContent(ReadCSS(), s), "text/html", "utf-8", null);
			new AlertDialog.Builder(activity).setTitle("個股狀態提示").setView(wv)
					.setPositiveButton("確定", null).show();
		}
	}

	/**
	 * Needs both TITLE and MESSAGE; MESSAGE is rendered as HTML.
	 */
	protected void ShowStockWarningMessage() {
		if (loanInfo != null
				&& !TextUtils.isEmpty(loanInfo.get("TITLE"))
				&& !TextUtils.isEmpty(loanInfo.get("MESSAGE"))) {
			DialogHelper.showAlertDialog(getActivity(),
					loanInfo.get("TITLE"),
					Html.fromHtml(loanInfo.get("MESSAGE")));
		}
	}

	protected void resetPriceState(boolean reset) {

	}

	/**
	 * Asks for margin data (W3007) for the loaded item. The odd-lot-open flag skips the request,
	 * and isRequestPending keeps one request in flight.
	 */
	protected void TPQuery3007(String bidDate, String bidTime) {
		if (accInfo.isOpenOddLotTrading())
			return;

		if (stockItem != null && !isRequestPending) {

			showProgressDialog("取得融資券資料中...");

			UserInfo mapUserInfo = userGroup.getMapUserInfo();
			String mReqFlag = "";
			// The realtime flag is "1" only with the order box enabled and realtime margin on. The
			// else branch is reached only without that pair, so its expression gives "0".
			if (orderBoxEnabled && orderBox.getRealtimeMarginStatus()) {
				mReqFlag = "1";
			} else {
				mReqFlag = orderBoxEnabled ? (orderBox
						.getRealtimeMarginStatus() ? "1" : "0") : "0";
			}
			String telegramStr = TPTelegram.searchLoan(
					mapUserInfo.getID(),
					mapUserInfo.getPWD(),
					mapUserInfo.getSelectSCUserDetailInfo().getBID(),
					mapUserInfo.getSelectSCUserDetailInfo().getAC(),
					stockItem.code, mapUserInfo.getKEY(), bidDate, bidTime,
					CommonInfo.getSN(), ACCInfo.getInstance().getPhoneIP(),PhoneInfo.imei, CommonUtility.getMargin(),prodId,mReqFlag);
		    publishId = PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.getTPProdID(), telegramStr, this);

			isRequestPending = true;
		}
	}

	/**
	 * Uses tradeInfo, so it must run after buildTradeInfo; doConfirm calls it after building.
	 */
	protected void TPQueryW4001() {
		if (stockItem == null)
			return;
		String telegramStr = TPTelegram.getW4001(userGroup
				.getMapUserInfo(), tradeInfo, CommonInfo.getSN(),
				PhoneInfo.imei, CommonUtility.getMargin(), prodId);
		publishId = PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.getTPProdID(), telegramStr, this);

	}

	/**
	 * Reconnect handling. On status 0, with no restore pending: a connect from the server for
	 * pendingStockCode may reload that code and sets dialogShowing; a P connect sets pending and
	 * re-registers pushes if S is connected and the item has no error. Once both flags are set,
	 * pendingStockCode is reloaded and both reset. Status 1 from S or P clears both.
	 */
	@Override
	protected void onNetworkStatusChanged2(final NetworkStatus status) {
		PublishTelegram mPublishTelegram = PublishTelegram.getInstance();
		switch (status.status) {

		case 0:
			if (!pendingLoad) {
				if (status.serverName.equals(mPublishTelegram
						.getServerName(pendingStockCode, true))) {

					if (reloadOnConnect && !pendingStockCode.equals("")) {
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {

								if (null != actionBar) {

									actionBar.show();
								}

								stockInput.setTag(pendingStockCode);
								getStkData(pendingStockCode, false);
							}
						});
						reloadOnConnect = false;
						pendingStockCode = "";
					}

					dialogShowing = true;
				} else if (status.serverName.equals("P")) {
					pending = true;
					boolean isConForStatusSource = NetworkManager.getInstance().isConnect("S");
					if (stockItem != null
							&& TextUtils.isEmpty(stockItem.error)
							&& isConForStatusSource) {
						PushStock(stockItem.code);
					}

				}

				if (dialogShowing && pending) {

					if (!TextUtils.isEmpty(pendingStockCode)) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								stockInput.setTag(pendingStockCode);
								getStkData(pendingStockCode, false);
							}
						});
					}

					dialogShowing = false;
					pending = false;

				}
			}
			break;
		case 1:
			if (status.serverName.equals("S")||status.serverName.equals("P")) {

				dialogShowing = false;
				pending = false;
			}

			break;
		}
	}

	/**
	 * Shows the share unit and an upper limit of unit - 1.
	 */
	protected void updateUnitHint() {
		unitLabel.setText("單位:股");
		
		String limit = "上限" + (Integer.parseInt(stockItem.unit) - 1);
		limitLabel.setText(limit);
		unitLabel.setSingleLine(true);
	}

	/**
	 * Fills the screen for a loaded item. The last-deal price is set first, then replaced either
	 * by the order-box default (type 1) or by the last deal with yClose as fallback.
	 */
	protected void UpdateItemData() {

		
		if(stockItem!=null){

			
			updateItemView(true);


		updateUnitHint();

		if (orderBox.getSwitchStatu() == false) {
			
			priceInput.setText(FinanceFormat.formatPrice(
					stockItem.marketType, stockItem.oddIntraDeal));

		} else {
			
			priceInput.setText(FinanceFormat.formatPrice(
					stockItem.marketType, stockItem.oddIntraDeal));
			
		}

		if (orderBoxEnabled && orderBox.isEnable(1)) {

			if (stockItem != null) {

				String defaultPriceUpdate = tradeUtility.SetupDefaulePrice(
						stockItem.oddIntraDeal, stockItem.oddIntraBuy,
						stockItem.oddIntraSell, stockItem.yClose, orderBox);

				if (orderBox.getSwitchStatu() == false){
					priceInput.setText(FinanceFormat.formatPrice(
							stockItem.marketType, defaultPriceUpdate));
				}else{
					priceInput.setText(FinanceFormat.formatPrice(
							stockItem.marketType, defaultPriceUpdate));
				}
			} else
				priceInput.setText("");

		} else {

			// Fallback order is odd-lot deal, then yClose, then empty: a deal of "0" with yClose
			// "25.5" gives 25.5.
			String priceUpdate = (TextUtils.isEmpty(stockItem.oddIntraDeal)
					|| stockItem.oddIntraDeal.equals("") || stockItem.oddIntraDeal
					.equals("0")) ? (TextUtils.isEmpty(stockItem.yClose)
					|| stockItem.yClose.equals("0")) ? "" : stockItem.yClose : stockItem.oddIntraDeal;

			priceInput.setText(FinanceFormat.formatPrice(
					stockItem.marketType, priceUpdate));

		}

		priceInput.setTag("M1");
		priceInput.setTextColor(Color.WHITE);
		priceSpinner.setSelection(0);

		// Removing the watcher before adding it keeps priceChangeWatcher registered only once
		// across reloads.
		priceInput.removeTextChangedListener(priceChangeWatcher);
		priceInput.addTextChangedListener(priceChangeWatcher);

		// For market 06 items the limit and current-price buttons are left as they are.
		String oValidMarketType = stockItem.marketType;
		if (oValidMarketType != null && !oValidMarketType.equals("06")) {
			setPriceButtonsEnabled(false);
			priceSpinner.setEnabled(true);
			priceSpinner.setClickable(true);
		}

		checkCurr();

		setupBestFiveView();
		// Both branches enable the spinner; items without price limits also check price type 1.
		if (isNoPriceLimit()) {
			priceSpinner.setEnabled(true);
			if (orderView != null
					&& orderView.findViewById(R.id.s_rb_price_type1) != null) {
				((RadioButton) orderView.findViewById(R.id.s_rb_price_type1))
						.setChecked(true);
			}
		} else {
			priceSpinner.setEnabled(true);

		}
		onBeforeOrder();
		// Confirm becomes available once the item is on screen.
		setConfirmButtonEnabled(true);
		}

	}

	/**
	 * Renders server text with inline style markers into TV_Loan.
	 */
	protected void applyLoanStyle(String info) {
		TextView tv = ((TextView) orderView.findViewById(R.id.TV_Loan));
		
		// Entry 0 of the split is the text shown. Each later entry is a type letter plus its value.
		// Colour values are cut to 6 characters and prefixed with "#", so they must be valid hex.
		String[] style = info.split("@@");
		String loan_tmp = style[0];

		SpannableStringBuilder builder = new SpannableStringBuilder(loan_tmp);
		String shortColor = null;
		String shortBGColor = null;
		boolean bold = false;
		boolean italic = false;

		// each entry: a type letter (C color, B background, S style, D text to mark) followed by its value
		for (int i = 1; i < style.length; i++) {
			String styleToken = "";
			if (style[i].length() <= 0)
				continue;
			if (style[i].length() > 1)
				styleToken = style[i].substring(1, style[i].length());

			char charAt = style[i].charAt(0);
			if (charAt == 'C') {
				if (styleToken.length() > 6) {
					shortColor = styleToken.substring(0, 6);
				} else
					shortColor = styleToken;
			} else if (charAt == 'B') {
				if (styleToken.length() > 6) {
					shortBGColor = styleToken.substring(0, 6);
				} else
					shortBGColor = styleToken;

			} else if (charAt == 'S') {
				bold = styleToken.contains("B");
				italic = styleToken.contains("I");
				if (styleToken.contains("N")) {
					bold = false;
					italic = false;
				}
			} else if (charAt == 'D') {
				// A "D" entry styles the first occurrence of its text with whatever C/B/S values
				// were set before it. Those values carry over to later "D" entries. The text must
				// occur in the text (entry 0), or indexOf returns -1 and setSpan throws. For example,
				// "Margin 60%@@CFF0000@@SB@@DMargin" makes "Margin" red and bold.
				if (!TextUtils.isEmpty(shortColor)) {
					builder.setSpan(
							new ForegroundColorSpan(Color.parseColor("#"
									+ shortColor)), loan_tmp.indexOf(styleToken)
									,
							loan_tmp.indexOf(styleToken)
									+ String.valueOf(styleToken).length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}

				if (!TextUtils.isEmpty(shortBGColor)) {
					builder.setSpan(
							new BackgroundColorSpan(Color.parseColor("#"
									+ shortBGColor)), loan_tmp.indexOf(styleToken)
									,
							loan_tmp.indexOf(styleToken)
									+ String.valueOf(styleToken).length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}

				StyleSpan s = null;
				if (bold && italic)
					s = new StyleSpan(Typeface.BOLD_ITALIC);
				else if (bold)
					s = new StyleSpan(Typeface.BOLD);
				else if (italic)
					s = new StyleSpan(Typeface.ITALIC);

				if (s != null)
					builder.setSpan(
							s,
							loan_tmp.indexOf(styleToken),
							loan_tmp.indexOf(styleToken)
									+ String.valueOf(styleToken).length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

		}
		// The click listener is removed; when the data has HTML detail, the caller attaches a new
		// one afterwards.
		tv.setText(builder);
		tv.setOnClickListener(null);
		tv.setVisibility(View.VISIBLE);
		tv.requestLayout();
	}

	protected void updateAfterOrderTime() {
		
		// The after-hours notice shows only when that option is checked and the phone time is
		// strictly between 09:00 and 13:30.
		if (((RadioButton)orderView.findViewById(R.id.RB_After_Odd_lot)).isChecked() && checkTime("0900", "1330")) {
			setAfterOrderVisible(contentView, true);
		} else {
			setAfterOrderVisible(contentView, false);
		}
	}
	
	protected void setAfterOrderVisible(View orderView , boolean visible) {

		if (visible) {
			orderView.findViewById(R.id.line2).setVisibility(View.VISIBLE);
			((TextView) orderView.findViewById(R.id.after_order_time)).setVisibility(View.VISIBLE);
			((TextView) orderView.findViewById(R.id.after_order_time)).setText(ACCInfo.getMessage("AFTER_ORDER_ALERT"));
		} else {
			orderView.findViewById(R.id.line2).setVisibility(View.GONE);
			((TextView) orderView.findViewById(R.id.after_order_time)).setVisibility(View.GONE);
		}

	}
	/**
	 * Shows the first-sell notice in TV_Data3 when the account allows first sell, the box is
	 * checked and the alert flag is on.
	 */
	protected void showFirstSellAlert() {
		if (accInfo.getFirstSellFlag()) {
			if (firstSellChecked) {
				TextView SO_Data3 = (TextView) contentView.findViewById(R.id.TV_Data3);
				if (null != SO_Data3) {
					if (accInfo.getFirstSellAlertFlag()) {
						SO_Data3.setVisibility(View.VISIBLE);
						StringBuilder message = new StringBuilder();
						
						if (!setup.isDayTradeStyle()) {
							message.append("--------------------").append('\n');
						}
						
						message.append(ACCInfo.getMessage("STOCK_ORDER_NOW_SELL_ALERT").replace("\\n", "\n"));//委託賣出提示訊息
						
						// Without day-trade style the text starts with a separator of 20 dashes;
						// the first 20 characters are black and the rest red. With day-trade style
						// there is no separator and the whole text is red.
						SpannableStringBuilder sp = new SpannableStringBuilder(message.toString());
						if (setup.isDayTradeStyle()) {
							sp.setSpan(new ForegroundColorSpan(Color.RED), 0, message.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						} else {
							sp.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 20, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
							sp.setSpan(new ForegroundColorSpan(Color.RED), 20, message.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						}
						
						SO_Data3.setText(sp);
					}
				}
			}
		}
	}

	protected void showMessageDialog(String title, String mssage, String buttonTitle) {

		// A title equal to the cost explanation title goes to showCostExplanationDialog.
		if (title.equals(ACCInfo.getMessage("COST_EXPLANATION_TITLE"))) {
			showCostExplanationDialog(title, mssage, buttonTitle, true);
		} else {
			DratetoDialog.Builder builder = new DratetoDialog.Builder(activity);
			builder.setTitle(title);
			builder.setMessage(mssage == null ? "" : mssage);
			builder.setPositiveButton(buttonTitle, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			DratetoDialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
	}

	protected void showCostExplanationDialog(final String title, String message, String buttonTitle, boolean notAgain) {
		DratetoDialog.Builder builder = new DratetoDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(message == null ? "" : message);
		builder.setPositiveButton(buttonTitle, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// OK sets KNOW_AFTER so onCreateView does not open this dialog again, and sends
				// W9000 for the cost explanation when that log is enabled.
				if (!preferenceManager.getBoolean("KNOW_AFTER", false)) {
					preferenceManager.putBoolean("KNOW_AFTER", true);
				}

				if (title.equals(ACCInfo.getMessage("COST_EXPLANATION_TITLE")) && accInfo.SendCostExplanationLog()) {
					sendW9000();
				}

				dialog.dismiss();
			}
		});

		DratetoDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Does nothing in this class; message 18 calls it.
	 */
	protected void prepareTradeView(TradeInfo tmpTradeInfo, final View orderView) {

	}

	
	
	/**
	 * Steps the price up one tick. Nothing happens without an item or a price, and an upPrice of
	 * "0" forces "0". Flat and limit-down labels start from yClose and downPrice; a limit-up label
	 * is resolved inside limitPriceToRange.
	 */
	@Override
	public void buttonEventPriceAdd() {
		if (stockItem == null) {
			return;
		}
	
		String currentPriceText = priceInput.getText().toString();
		
		if (TextUtils.isEmpty(currentPriceText)) {
			return;
		}
		
		if (stockItem.upPrice.equals("0")) {
			priceInput.setText("0");
			return;
		}
		
		if (currentPriceText.contains("平盤")) {
			currentPriceText = stockItem.yClose;
		} else if (currentPriceText.contains("跌停")) {
			currentPriceText = stockItem.downPrice;
		}
		
		if (checkPriceStyle()) {
			// The mode is set before limitPriceToRange, which reads it. From 10.03 with tick 0.05
			// the result is 10.05.
			priceBoundaryMode = 1;
			priceInput.setText(limitPriceToRange(currentPriceText, true));
			priceInput.setTextColor(Color.WHITE);
			priceInput.setTag("M1");
			priceSpinner.setSelection(0);
		}
	}
	
	/**
	 * Mirror of the up step: mode 2, limit-up and flat labels start from upPrice and yClose, and a
	 * downPrice of "0" forces "0".
	 */
	@Override
	public void buttonEventPriceDec() {
		if (stockItem == null) {
			return;
		}

		String currentPriceText = priceInput.getText().toString();
		
		if (TextUtils.isEmpty(currentPriceText)) {
			return;
		}
		
		if (stockItem.downPrice.equals("0")) {
			priceInput.setText("0");
			return;
		}
		
		if (currentPriceText.contains("平盤")) {
			currentPriceText = stockItem.yClose;
		} else if (currentPriceText.contains("漲停")) {
			currentPriceText = stockItem.upPrice;
		}
		if (checkPriceStyle()) {
			priceBoundaryMode = 2;
			priceInput.setText(limitPriceToRange(currentPriceText, false));
			priceInput.setTextColor(Color.WHITE);
			priceInput.setTag("M1");
			priceSpinner.setSelection(0);
		}
	}
	
	/**
	 * Adds one share; empty, or below 1, becomes 1. There is no upper cap here; validateOrder
	 * enforces unit - 1. A non-numeric quantity makes parseInt throw.
	 */
	@Override
	public void buttonEventVolAdd() {
		quantityInput = (EditText) orderView.findViewById(R.id.ET_VOL);
		if (quantityInput.getText() != null) {
			if (quantityInput.getText().toString().trim().equals("")) {
				quantityInput.setText("1");
			} else {
				String s = quantityInput.getText().toString();
				int volNow = Integer.parseInt(s);
				if (volNow < 1) {
					quantityInput.setText("1");
				} else {
					volNow += 1;
					quantityInput.setText(String.valueOf(volNow));
				}
			}
		}
	}

    /**是否要查融資融卷*/
    protected boolean isLst4001Stock = false;

    /**
     * True when the margin type is 3; after a load it makes the GETSTK handler request W3007.
     */
    protected boolean cashMarginFlag = false;
    /**
     * True when the W3007 ALERT field is non-empty. changeLoanData then shows the alert, and with
     * Trade3007 2 the margin text stops opening its detail.
     */
    protected boolean hasAlert;
    /**
     * When set, a W3007 reply opens the margin detail (message 4) instead of refreshing the text
     * (message 1), and the flag is cleared.
     */
    protected boolean isDataReady = false;

    /** 融資 */
    protected double currentPrice;
    /** 融券 **/
    protected double bearishValue;


    /**
     * 新增快捷下單按鈕
     */
    protected void initQuickButtons() {
        // The buttons show for one product ID outside the telecom build, or whenever
        // STOCK_ORDER_BUTTONS is set; each opens its account list through doFuncCommand.
        if ((accInfo.getTPProdID().equals("KGI") && CommonInfo.productType != CommonInfo.VERSION_TELECOM) || accInfo.isSTOCK_ORDER_BUTTONS()) {
            View layout = orderView.findViewById(R.id.funcBTNLayout);
            layout.setVisibility(View.VISIBLE);
            TextView entrustButton = (TextView) orderView.findViewById(R.id.Btn_Account_entrust);
            TextView dealButton = (TextView) orderView.findViewById(R.id.Btn_Account_deal);
            TextView modifyButton = (TextView) orderView.findViewById(R.id.Btn_Account_modify);

            entrustButton.setText(ACCInfo.getMessageWithDefaultString("SO_QUICK_LAUNCH_BTN1", "委託回報"));
            dealButton.setText(ACCInfo.getMessageWithDefaultString("SO_QUICK_LAUNCH_BTN2", "成交回報"));
            modifyButton.setText(ACCInfo.getMessageWithDefaultString("SO_QUICK_LAUNCH_BTN3", "刪改"));

            entrustButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AccountDetailHelper.create((IFunction) activity).doFuncCommand("Btn_Account_entrust", "LIST");
                }
            });

            dealButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AccountDetailHelper.create((IFunction) activity).doFuncCommand("Btn_Account_deal", "LIST");
                }
            });

            modifyButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AccountDetailHelper.create((IFunction) activity).doFuncCommand("Btn_Account_modify", "LIST");

                }
            });

            if (accInfo.isHighlightOrderStockOrderButtons()) {
                entrustButton.setTextColor(-9344);
                dealButton.setTextColor(-9344);
                modifyButton.setTextColor(-9344);
            }
        }
    }

    /**
     * Clears the price text and tag and leaves the field editable.
     */
    protected void clearPrice() {
        ((EditText) orderView.findViewById(R.id.ET_Price)).setTextColor(Color.WHITE);
        ((EditText) orderView.findViewById(R.id.ET_Price)).setText("");
        orderView.findViewById(R.id.ET_Price).setEnabled(true);
        orderView.findViewById(R.id.ET_Price).setTag("");
    }

    /**
     * 清除所有畫面
     */
    @Override
    protected void clearView() {
        // Clears the screen and the flags.
        ClearViewData();
        clearflag();
    }

    @Override
    protected View createOrderView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.odd_lot_order, container, false);
    }

    /**
     * Handles every TP_SERVER and quote reply sent with this object as callback. Each function ID
     * updates fields and posts screen work to messageHandler, and the progress dialog is closed at
     * the end. A non-zero peter or gateway code shows the message and clears the request state.
     */
    @Override
    public void callback(TelegramData telegramData) {


        if (telegramData.peterCode == 0 && telegramData.gatewayCode == 0) {

            // TPParse turns the reply into a function ID and its data.
            TPTelegramData tempData = TPParse.parseTelegram(activity, telegramData);
            switch (tempData.funcID) {
                case "W3007":
                    // W3007: a type-3 reply while the first-sell box is checked is cached for
                    // message 8; any other reply becomes accountTable.
                    if (tempData.isCheckCodeSuccess()) {
                        isRequestPending = false;
                        hasAlert = !TextUtils.isEmpty((CharSequence) ((Hashtable) tempData.tp).get("ALERT"));
                        if (tpParameters.getType3007() == 3 && isSellDayTradeCheckBoxChecked()) {
                            cache3007 = (Hashtable) tempData.tp;
                            this.messageHandler.sendEmptyMessage(8);
                        } else {
                            //不是3 , 沖S的話
                            accountTable = (Hashtable) tempData.tp;
                            // With estimate costing, FINANCE and BEARISH are parsed when present.
                            // Missing values set the stop flags first, but the STOP_FINANCE and
                            // STOP_BEARISH checks that follow decide the final values. A SIMPLE
                            // text of 查無資券 sets both flags.
                            if (accInfo.isEstimateCost) {

                                if (accountTable.get("FINANCE") != null && !accountTable.get("FINANCE").equals("")) {
                                    currentPrice = Double.parseDouble(accountTable.get("FINANCE"));
                                } else {
                                    financeStopped = true;
                                }

                                if (accountTable.get("BEARISH") != null && !accountTable.get("BEARISH").equals("")) {
                                    bearishValue = Double.parseDouble(accountTable.get("BEARISH"));
                                } else {
                                    bearishStopped = true;
                                }

                                if (accountTable.get("STOP_FINANCE") != null) {
                                    financeStopped = accountTable.get("STOP_FINANCE").contains("Y");
                                } else {
                                    financeStopped = false;
                                }

                                if (accountTable.get("STOP_BEARISH") != null) {
                                    bearishStopped = accountTable.get("STOP_BEARISH").contains("Y");
                                } else {
                                    bearishStopped = false;
                                }

                                //查無資券
                                if (accountTable.get("SIMPLE") != null && accountTable.get("SIMPLE").contains("查無資券")) {
                                    financeStopped = true;
                                    bearishStopped = true;
                                }

                            }
                            // Message 4 opens the HTML detail; message 1 refreshes the margin
                            // text.
                            if (isDataReady) {
                                isDataReady = false;
                                this.messageHandler.sendEmptyMessage(4);
                            } else {
                                this.messageHandler.sendEmptyMessage(1);
                            }
                        }
                    } else {
                        // A failed check code clears the stored code and shows the check-code
                        // error dialog.
                        accInfo.ServerCHKCODE = "";
                        isRequestPending = false;
                        stopProgressDialog();
                        clearflag();
                        this.messageHandler.sendEmptyMessage(SHOW_CHECKCODE_ERROR);
                        return;
                    }
                    break;
                // GETSTK is the .OD quote requested by getStkData. An accepted item (market 01, 02
                // or 06, type not ZZ) is merged into the stockItem that the plain-code query set.
                case "GETSTK":
                    new STKItem();

                    STKItemArray stkItems = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(telegramData.content));
                    STKItem queriedItem = stkItems.list.get(0);
                    if ((queriedItem != null) && (queriedItem.marketType != null) && (queriedItem.type != null) && (!queriedItem.type.equals("ZZ")) && ((queriedItem.marketType.equals("01")) || (queriedItem.marketType.equals("02")) || (queriedItem.marketType.equals("06")))) {
                        new STKItem();
                        STKItem item = stkItems.list.get(0);
                        STKItemUtility.updateItem(this.stockItem, item);
                    } else {
                        // Errors: with no error text, "unavailable" is shown; a no-product error
                        // opens search with the typed text and drops the item; any other error
                        // toasts stockItem.error.
                        String msg = queriedItem.error;

                        if (msg == null) {
                            showErrorMessage(ACCInfo.getMessage("O_STOCK_UNAVAILBLE"));

                            stopProgressDialog();
                            return;
                        } else {
                            if (msg.contains(messageProperties.getProperty("NO_PRODUCT", "無此商品"))) {
                                Message message = new Message();
                                message.what = 7;
                                message.obj = stockInput.getText().toString();
                                messageHandler.sendMessage(message);
                                this.stockItem = null;
                            } else {
                                showToast(this.stockItem.error);
                            }
                            stopProgressDialog();
                        }

                    }

                    // A non-empty alarm explanation is shown as an error message.
                    if (this.stockItem != null) {
                        String tempMSG = this.stockItem.alarmProductExplain;
                        if (tempMSG != null) {
                            if (!tempMSG.equals("")) {
                                showErrorMessage(this.stockItem.alarmProductExplain);
                            }

                        }
                    }

                    // Blocking checks: emerging-state items (message 19), markets missing from the
                    // trade list, and stopped market types. Any of them breaks out before the
                    // screen is filled or follow-up requests are sent.
                    boolean errorFlag = false;

                    if ((this.stockItem != null) && (this.stockItem.error == null)) {
                        if (isRTYPE()) {
                            this.messageHandler.sendEmptyMessage(19);
                            errorFlag = true;
                        }

                        if (!tpParameters.getTradeList().contains(this.stockItem.marketType)) {
                            errorFlag = true;
                            showErrorMessage(ACCInfo.getMessage("O_STOCK_UNAVAILBLE"));
                        }

                        if (accInfo.getORDER_STOP_MARKETTYPE() != null) {
                            if (AccountUtility.Check_Order_Stop(this.stockItem.marketType + this.stockItem.type)) {
                                showErrorMessage(ACCInfo.getMessage("O_STOCK_UNAVAILBLE"));
                                errorFlag = true;
                            }
                        }

                        if (errorFlag)
                            break;

                        // Margin type 3 turns on margin display; message 2 then fills the screen.
                        cashMarginFlag = isShowMargin();
                        this.messageHandler.sendEmptyMessage(2);
                        stopProgressDialog();
                    }

                    // Margin data is requested through message 12 when margin display is on or
                    // show_stock_msg asks for it; otherwise only the day-trade warning is
                    // refreshed.
                    if (cashMarginFlag && !isRTYPE())
                        this.messageHandler.sendEmptyMessage(12);
                    else if (!isRTYPE() && show_stock_msg())
                        this.messageHandler.sendEmptyMessage(12);
                    else if (!cashMarginFlag) {
                        checkDayTradeWarning();
                    }

                    // Markets listed in LST4001 make doConfirm request W4001 for the confirm view.
                    this.isLst4001Stock = ((this.stockItem != null) && (TPParameters.getInstance().getLST4001() != null) && (TPParameters.getInstance().getLST4001().containsKey(this.stockItem.marketType)));

                    // GET_STOCK_WARNING Y sends a WARN request, whose reply goes to message 14.
                    if ((this.stockItem != null) && (this.tradeConfigProperties.containsKey("GET_STOCK_WARNING")) && (this.tradeConfigProperties.getProperty("GET_STOCK_WARNING").equals("Y"))) {
                        String tempStr = TPTelegram.getWARN(userGroup.getMapUserInfo(), this.stockItem.code, CommonInfo.getSN(), PhoneInfo.imei, CommonUtility.getMargin(), warnExtraParam);
                        PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.getTPProdID(), tempStr, this);
                    }
                    this.editorActionDone = false;
                    // lastItemId keeps the code without .OD (1234.OD gives 1234) so the focus
                    // listener can tell whether the typed code changed. replaceAll treats the
                    // pattern as a regex.
                    if ((this.stockItem == null) || (this.stockItem.code == null))
                        this.lastItemId = "";
                    else if (this.stockItem.code.contains(".OD"))
                        this.lastItemId = this.stockItem.code.replaceAll(".OD", "");
                    else {
                        this.lastItemId = this.stockItem.code;
                    }
                    break;
                case "W1001":
                case "W1101":
                    // Order result. A MSG shows either the forward dialog (message 5) or a success
                    // message, then finishes. A DLG opens a confirmation dialog (message 3) and
                    // waits. HTML opens a dialog and finishes. Otherwise a plain success finishes.
                    // In every case the stock focus listener is restored and SY mode ends.
                    AccountsObject accounts_query = (AccountsObject) tempData.tp;
                    if (accounts_query.getMSG() != null) {
                        if (com.drateto.securities.object.Properties.getInstance().isStockOrderForwardQueryResult) {
                            messageHandler.sendMessage(messageHandler.obtainMessage(5, accounts_query.getMSG()));
                        } else {
                            showOrderSuccessMessage(accounts_query, true);
                            onOrderDone();
                        }
                    } else if (accounts_query.getDLG() != null) {
                        dialogInfoArray = accounts_query.getDLG();
                        messageHandler.sendMessage(messageHandler.obtainMessage(3, accounts_query));

                    } else if (!TextUtils.isEmpty(accounts_query.getHTML())) {
                        messageHandler.sendMessage(messageHandler.obtainMessage(SHOW_HTML_DIALOG, accounts_query.getHTML()));
                        onOrderDone();
                    } else {
                        showOrderSuccessMessage(accounts_query, false);
                        onOrderDone();
                    }
                    stockInput.setOnFocusChangeListener(inputFocusChangeListener);
                    isSY = false;
                    break;
                case "W1000":
                    // W1000 data goes to onOrderResult through DO_W1000.
                    if (tempData.tp != null) {
                        Message msgTemp = new Message();
                        msgTemp.obj = tempData.tp;
                        msgTemp.what = DO_W1000;
                        messageHandler.sendMessage(msgTemp);
                    }
                    break;
                case "W4001":
                    if (tempData.isCheckCodeSuccess()) {
                        // W4001 data fills TV_Data4 of the confirm view through message 10.
                        loanInfo = (Hashtable<String, String>) tempData.tp;
                        this.messageHandler.sendEmptyMessage(10);
                    } else {
                        accInfo.ServerCHKCODE = "";
                        stopProgressDialog();
                        clearflag();
                        this.messageHandler.sendEmptyMessage(SHOW_CHECKCODE_ERROR);
                        return;
                    }
                    break;
                case "WARN":
                    if (tempData.isCheckCodeSuccess()) {
                        // The WARN reply shares loanInfo with W4001 and shows as a warning dialog
                        // through message 14.
                        this.loanInfo = (Hashtable<String, String>) tempData.tp;
                        this.messageHandler.sendEmptyMessage(SHOW_STOCKWARNING);
                    } else {
                        accInfo.ServerCHKCODE = "";
                        stopProgressDialog();
                        clearflag();
                        this.messageHandler.sendEmptyMessage(SHOW_CHECKCODE_ERROR);
                        return;
                    }
                    break;
                default:
                    if (Logger.getDebug())
                        Log.i("Drateto", "oddLotTrade TPData.funcID : " + tempData.funcID);
                    break;
            }

            // Reached after every case that breaks rather than returns, including the blocked
            // GETSTK case.
            stopProgressDialog();
        } else {
            // Failed reply: the server message, if any, is shown and the request state is cleared.
            if ((telegramData.message != null) && (telegramData.message.length() > 0)) {
                showErrorMessage(telegramData.message);
            }

            this.isRequestPending = false;
            stopProgressDialog();
            clearflag();
        }
    }

    /**
     * A timeout clears the request state and asks the user to check the stock and retry.
     */
    @Override
    public void callbackTimeout() {
        clearflag();
        this.isRequestPending = false;
        stopProgressDialog();
        showErrorMessage("伺服器回應逾時,請重新確認您設定的股票。");

    }

    /**
     * Removes one share, with a floor of 1; empty becomes 1.
     */
    @Override
    public void buttonEventVolDec() {
        quantityInput = (EditText) orderView.findViewById(R.id.ET_VOL);

        if (quantityInput.getText() == null)
            return;
        if (quantityInput.getText().toString().trim().equals(""))
            quantityInput.setText("1");
        else {
            int tempVol = Integer.parseInt(quantityInput.getText().toString());
            if (tempVol <= 1)
                quantityInput.setText("1");
            else
                quantityInput.setText(String.valueOf(tempVol - 1));
        }
    }

    protected void changeLoanData() {
        changeLoanData(false);
    }

    protected void checkDayTradeWarning() {}

    /**
     * For items CheckFirstETF accepts, under the matching product ID or ETF flag, records the
     * label set by the limit button; other items clear capEtfLimit.
     */
    protected void checkETFItem(boolean isUpLimit) {
        if (this.stockItem != null) {
            if ((accInfo.getTPProdID().toUpperCase().equals("CAP")) || (accInfo.isFirst_ETF_limit)) {
                if (CheckFirstETF()) {
                    capEtfLimit = true;
                    if (isUpLimit) {
                        etfLimitText = "漲停";
                    } else {
                        etfLimitText = "跌停";
                    }
                } else capEtfLimit = false;

            }
        }
    }

    /**
     * 檢查幣別
     */
    protected void checkCurr() {

        // When bit 0x400 of oddIntraProductStatus is set and the currency code and name are both
        // non-empty, shows (name) with the code as tag and sets hasCurrency. If the bit is set but
        // a value is empty, the view and the flag keep their previous state.
        TextView currTextView = (TextView) orderView.findViewById(R.id.tv_curr);
        if (currTextView == null)
            return;

        if (!TextUtils.isEmpty(this.stockItem.oddIntraProductStatus) && !TextUtils.equals("null", this.stockItem.oddIntraProductStatus) && (Long.parseLong(this.stockItem.oddIntraProductStatus) & 0x400) > 0L) {
            String currCode = this.stockItem.currencyCode, currName = this.stockItem.currencyName;

            if ((currCode == null) || (currName == null))
                return;
            if ((!currCode.equals("")) && (!currName.equals(""))) {
                currTextView.setVisibility(View.VISIBLE);

                currTextView.setText("(" + currName + ")");
                currTextView.setTag(currCode);
                this.hasCurrency = true;
            }
        } else if (currTextView.getVisibility() == View.VISIBLE) {
            currTextView.setVisibility(View.GONE);
            this.hasCurrency = false;
        }
    }

    /**
     * 檢查買進單
     */
    protected boolean checkFlag(String flag) {
        // Flag prices are #1, #5, #9 and M; empty text, or anything else, is not a flag.
        if (TextUtils.isEmpty(flag))
            return false;

        if ((flag.equals("#1")) || (flag.equals("#5")) || (flag.equals("#9")) || (flag.equals("M"))) {
            return true;
        }
        return false;
    }

    /**
     * 檢查股票融資融券模式
     */
    protected int checkMarginType() {
        // The margin type comes from the stored <prodID>_margin_type preference, a comma list,
        // with MARGIN_TYPE_PARAM as fallback when no preference bytes exist. A first value of "1"
        // gives 1 and "3" gives 3; anything else gives 2. "3,1" therefore turns on margin display.
        byte[] param = null;
        param = DB_Utility.getPreference(activity, accInfo.getTPProdID() + "_margin_type");
        String[] checkMarginTypeArray = IOUtility.readString(param).split(",");

        if (param == null && accInfo.getMARGIN_TYPE_PARAM() != null)
            checkMarginTypeArray = this.accInfo.getMARGIN_TYPE_PARAM();

        if (checkMarginTypeArray != null && checkMarginTypeArray.length > 0) {
            if (checkMarginTypeArray[0].equals("1"))
                return 1;

            if (checkMarginTypeArray[0].equals("3"))
                return 3;
        }

        return 2;
    }

    /**
     * Passes (true) with no item or no text. Fails on a rejected format, a minus sign, a value
     * above 99999, or a price off the tick grid; labels pass. With tick 0.05, 10.03 fails and
     * 10.05 passes.
     */
    protected boolean checkMasurePrice(String inputPrice) {
        if (this.stockItem == null)
            return true;

        if (TextUtils.isEmpty(inputPrice))
            return true;

        if (!priceValidateAndToastMessage(inputPrice))
            return false;

        if(inputPrice.indexOf("-") > -1)
            return false;

        if (!inputPrice.contains("漲停") && !inputPrice.contains("跌停") && !inputPrice.contains("平盤")) {

            if (Float.parseFloat(inputPrice) > 99999)
                return false;

            TickInfo currentTickInfo = TickInfoUtil.getInstance().getCurrentTick(this.stockItem.code, this.stockItem.marketType, this.stockItem.marketType + this.stockItem.type, inputPrice, true);

            // With no tick match, mode 2 uses the smallest tick table entry and the other modes
            // use the largest.
            if (currentTickInfo == null) {
                if (priceBoundaryMode == 1) {
                    currentTickInfo = TickInfoUtil.getInstance().getMaxTickInfo(this.stockItem.marketType, this.stockItem.marketType + this.stockItem.type);
                } else if (priceBoundaryMode == 2) {
                    currentTickInfo = TickInfoUtil.getInstance().getMinTickInfo(this.stockItem.marketType, this.stockItem.marketType + this.stockItem.type);
                } else {
                    currentTickInfo = TickInfoUtil.getInstance().getMaxTickInfo(this.stockItem.marketType, this.stockItem.marketType + this.stockItem.type);
                }

            }
            BigDecimal deciMal = new BigDecimal(inputPrice).remainder(new BigDecimal(currentTickInfo.tick));
            return deciMal.stripTrailingZeros().toString().matches("^[0]+(\\.[0]+)?$");
        }

        return true;
    }

    /**
     * 是否為新式價格設定
     */
    protected boolean checkPriceStyle() {
        // False for an empty price; otherwise the result of the format check, which shows its own
        // message.
        String priceText = priceInput.getText().toString();

        if (priceText.equals(""))
            return false;

        return priceValidateAndToastMessage(priceText);
    }

    /**
     * 檢查可沖券量
     */
    protected boolean checkSYVOL(String vol) {
        // The SY volume limit is accountTypes[1] / accountTypes[2] in integer division: 2500 /
        // 1000 allows at most 2. If either entry is empty the check is skipped.
        if ((accountTypes[1].equals("")) || (accountTypes[2].equals("")))
            return true;

        int vol1 = Integer.parseInt(accountTypes[1]);
        int vol2 = Integer.parseInt(accountTypes[2]);
        int intVol = vol1 / vol2;
        if (Integer.parseInt(vol) > intVol) {
            showErrorMessage("下單數量不可大於可沖銷量!");
            return false;
        }

        return true;
    }

    /**
     * True when the phone time (yyyyMMddHHmmss, corrected by the data time margin) is strictly
     * after startTime and strictly before endTime, both HHmm on the same date. At exactly 13:30
     * with end "1330" the result is false. The phone time must be 14 characters, since its year,
     * month and day are parsed for all three calendars.
     */
    protected boolean checkTime(String startTime, String endTime) {
        boolean flag = true;

        String quoteTime = TPUtil.getPhoneDateTime(NetworkManager.getInstance().getDataTimeMargin());


        Calendar cal = Calendar.getInstance();
        Calendar calS = Calendar.getInstance();
        Calendar calE = Calendar.getInstance();
        String year = null;
        String month = null;
        String day = null;
        String hour = null;
        String min = null;
        int quoteTimeLegth = quoteTime.length();
        if (quoteTimeLegth == 14) {
            year = quoteTime.substring(0, 4);
            month = quoteTime.substring(4, 6);
            day = quoteTime.substring(6, 8);
            hour = quoteTime.substring(8, 10);
            min = quoteTime.substring(10, 12);

            cal.set(Calendar.YEAR, Integer.parseInt(year));
            cal.set(Calendar.MONTH, Integer.parseInt(month) - 1);
            cal.set(Calendar.DATE, Integer.parseInt(day));
            cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
            cal.set(Calendar.MINUTE, Integer.parseInt(min));
            cal.set(Calendar.MILLISECOND, 0);
            cal.set(Calendar.SECOND, 0);
        }

        if (startTime.length() == 4) {
            String startHour = startTime.substring(0, 2);
            String startMin = startTime.substring(2, 4);

            calS.set(Calendar.YEAR, Integer.parseInt(year));
            calS.set(Calendar.MONTH, Integer.parseInt(month) - 1);
            calS.set(Calendar.DATE, Integer.parseInt(day));
            calS.set(Calendar.HOUR_OF_DAY, Integer.parseInt(startHour));
            calS.set(Calendar.MINUTE, Integer.parseInt(startMin));
            calS.set(Calendar.SECOND, 0);
            calS.set(Calendar.MILLISECOND, 0);
        }
        if (endTime.length() == 4) {
            String endHour = endTime.substring(0, 2);
            String endMin = endTime.substring(2, 4);

            calE.set(Calendar.YEAR, Integer.parseInt(year));
            calE.set(Calendar.MONTH, Integer.parseInt(month) - 1);
            calE.set(Calendar.DATE, Integer.parseInt(day));
            calE.set(Calendar.HOUR_OF_DAY, Integer.parseInt(endHour));
            calE.set(Calendar.MINUTE, Integer.parseInt(endMin));
            calE.set(Calendar.SECOND, 0);
            calE.set(Calendar.MILLISECOND, 0);
        }

        if ((!cal.after(calS)) || (!cal.before(calE))) {
            flag = false;
        }

        return flag;
    }
    protected ImageView iconImage;
    /**
     * When non-empty, shown in the W1000 row of the confirm view.
     */
    protected String extraNotice;

    /**
     * The first-sell box counts only while it is shown.
     */
    protected boolean isSellDayTradeCheckBoxChecked() {
        if (firstSellCheckBox != null && firstSellCheckBox.isShown()) {
            return firstSellCheckBox.isChecked();
        }
        return false;
    }

    /**
     * True for market 06 items when EMSTATE is on; such items get the cannot-trade message.
     */
    protected boolean isRTYPE() {

        if (stockItem != null && stockItem.marketType != null)
            return accInfo.getEMSTATE() && stockItem.marketType.equals("06");

        return false;
    }

    /**
     * Shows the first-sell row only when bit 0x200 of oddIntraProductStatus is set, the account
     * allows first sell, its day-trade flag is 2 or 3, and isSellDayTradeCheckBoxVisible agrees.
     * In this class that method returns false, so every path here hides the row.
     */
    @Override
    protected void displayOrHideSellDayTradeCheckBox() {
        if (stockItem != null && stockItem.oddIntraProductStatus != null) {
            if (firstSellCheckBox != null && (Long.parseLong(stockItem.oddIntraProductStatus) & 0x0200) > 0 && accInfo.getFirstSellFlag() && ACCCanFistSell()) {
                if (isSellDayTradeCheckBoxVisible()) {
                    // 此帳號能使用沖帳現沖
                    setSellDayTradeCheckVisible(true);
                } else {
                    // 此帳號不能使用沖帳現沖
                    setSellDayTradeCheckVisible(false);
                }
            } else {
                // 此股相關之零股商品不支援沖帳現沖
                setSellDayTradeCheckVisible(false);
            }
        } else {
            // 無 intraProductStatus 就不顯示
            setSellDayTradeCheckVisible(false);
        }
    }

    protected boolean isSellDayTradeCheckBoxVisible() {
        return false;
    }

    /**
     * Stops P pushes when leaving the screen.
     */
    @Override
    public void doBackFunction() {
        super.doBackFunction();
        PublishTelegram.getInstance().deregister("P");
    }

    @Override
    @SuppressLint("InflateParams")
    public void doConfirm() {

        // The submitting flag blocks a second confirm while one is in progress. Every early return
        // below clears it again; after that the order's end, a cancel or back clears it
        // (restoreConfirmButton).
        if (stockItem != null && !submitting) {
            submitting = true;
            orderBoxHandled = false;
        } else {
            if (stockItem == null) {
                showErrorMessage("請輸入股票代碼");
            } else {
                showErrorMessage(ACCInfo.getMessage("ORDER_PROCESSING_MESSAGE"));
            }
            return;
        }


        if (!checkCACODE()) {
            submitting = false;
            return;
        }

        // A failed validation has already shown its message; only the guard is cleared.
        if (!validateOrder(true)) {
            submitting = false;
            return;
        }

        // The TradeInfo is built before any confirm view, because the W4001 request and the
        // warnings below read it.
        tradeInfo = buildTradeInfo(orderView);

        // A new confirm layout replaces contentView each time; ComfirmDialog and the W4001 reply
        // both use this instance.
        contentView = LayoutInflater.from(activity).inflate(R.layout.accounts_check, null, false);
        boolean isBuy = tradeInfo.getBS().trim().equals("B");
        if (isBuy) {
            contentView.setBackgroundColor(TradeUtility.getConfirmBuyBackground());
        } else {
            contentView.setBackgroundColor(TradeUtility.getConfirmSellBackground());
        }

        ((TextView) contentView.findViewById(R.id.TV_Data)).setTextColor(Color.BLACK);

        // For LST4001 items W4001 is requested now, and its reply later fills TV_Data4 in this
        // view; other items hide that row.
        if (isLst4001Stock) {//lst4001電文
            TPQueryW4001();
        } else {
            contentView.findViewById(R.id.TV_Data4).setVisibility(View.GONE);
        }

        // In SY mode the volume must pass checkSYVOL; if it does not, only the guard is cleared at
        // the end.
        if (!(isSY && !checkSYVOL(tradeInfo.getVol()))) {

            StringBuilder str = new StringBuilder();
            // A status that does not parse counts as 0, which turns off the day-trade and currency
            // extras.
            long lnIntraProductStatus = 0;
            try {
                if (!TextUtils.isEmpty(this.stockItem.oddIntraProductStatus)) {
                    lnIntraProductStatus = Long.parseLong(this.stockItem.oddIntraProductStatus);
                }
            } catch (NumberFormatException e) {
                // eat this exception
            }
            String strStockName = tradeInfo.getText_Stock();

            // Bit 0x80 adds the day-trade text to the name shown in the confirm view.
            if ((stockItem != null) && (accInfo.getShowDayTradeInConfirm()) && ((lnIntraProductStatus & 0x0080) > 0)) {
                strStockName = tradeInfo.getText_Stock().concat(" ").concat(accInfo.getDayTradeMsgInConfirm());
            }

            boolean isfxRate = false;//判斷商品是否有匯率
            if (stockItem != null) {
                // Bit 0x400 together with a currency code and name marks a foreign-currency item;
                // its name follows the price, and a buy shows a notice.
                isfxRate = (lnIntraProductStatus & 0x0400) > 0 && !TextUtils.isEmpty(stockItem.currencyCode) && !TextUtils.isEmpty(stockItem.currencyName);
            }
            String sFxrateCName = "";
            if (isfxRate) {
                sFxrateCName = "(" + stockItem.currencyName + ")";
            }
            // The account part of the confirm view is filled before the order summary.
            bindAccountView(contentView);
            str.append("商品：").append(strStockName).append('\n')
                    .append("委託：").append(tradeInfo.getText_Trust()).append('\n')
                    .append("數量：").append(tradeInfo.getText_Vol()).append("股").append("\n");
            if (tradeInfo.getBS().trim().equals("B"))
                str.append("買價：").append(tradeInfo.getText_Price()).append(sFxrateCName);
            else
                str.append("賣價：").append(tradeInfo.getText_Price()).append(sFxrateCName);

            if (accInfo.needShowPriceText()) {
                showDealPriceAlert(contentView, tradeInfo, stockItem);
            }
            if (accInfo.needShowAlertText()) {
                showThreePercentAlert(contentView, tradeInfo, stockItem);
            }
            updateAfterOrderTime();
            SpannableStringBuilder span = highlightOrderMessage(str.toString());
            ((TextView) contentView.findViewById(R.id.TV_Data)).setText(span);

            boolean checkFirstETF = CheckFirstETF();

            // priceSign is true for label prices, which skip the non-ETF warnings below.
            boolean priceSign = tradeInfo.getPrice().equals("#9") || tradeInfo.getPrice().equals("#1") || tradeInfo.getPrice().equals("#5");
            boolean checkWarrant = TPUtil.checkWarrantProduct(stockItem.type);

            // For matching ETFs, a buy above yClose × 1.3 or a sell below yClose × 0.7 gets a
            // warning with the gap. With yClose 20, a buy at 27 exceeds 26; the ratio (27 - 20) /
            // 20 = 0.35 is shown as 35.00%.
            if (checkFirstETF) {//首5檔etf
                contentView.findViewById(R.id.TV_Data2).setVisibility(View.VISIBLE);
                String yClose = stockItem.yClose;

                if (!TextUtils.isEmpty(yClose)) {
                    if (isBuy) {
                        boolean flag = Double.valueOf(yClose) * 1.3 < Double.valueOf(transcodingOfPrice(tradeInfo.getPrice()));
                        if (flag) {
                            TextView warnTView = ((TextView) contentView.findViewById(R.id.TV_Data2));
                            warnTView.setTextColor(Color.RED);
                            String tempPrice = (tradeInfo.getPrice()).startsWith("#") ? transcodingOfPrice(tradeInfo.getPrice()) : tradeInfo.getPrice();
                            String ratio = MathUtility.div_down(tradeUtility.Math_BigDecimal("-", tempPrice, yClose), yClose, 4);
                            NumberFormat format = NumberFormat.getPercentInstance();
                            format.setMinimumFractionDigits(2);
                            double value = Double.parseDouble(TextUtils.isEmpty(ratio) ? "0" : ratio);
                            warnTView.setText(com.drateto.securities.object.Message.getInstance().getMessage(isNoPriceLimit() ? "CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG2" : "CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG1", yClose, format.format(value)));
                        }
                    } else {
                        boolean flag = Double.valueOf(yClose) * 0.7 > Double.valueOf(transcodingOfPrice(tradeInfo.getPrice()));
                        if (flag) {
                            TextView warnTView = ((TextView) contentView.findViewById(R.id.TV_Data2));
                            warnTView.setTextColor(Color.RED);
                            String tempPrice = (tradeInfo.getPrice()).startsWith("#") ? transcodingOfPrice(tradeInfo.getPrice()) : tradeInfo.getPrice();
                            String ratio = MathUtility.div_down(tradeUtility.Math_BigDecimal("-", yClose, tempPrice), yClose, 4);

                            NumberFormat format = NumberFormat.getPercentInstance();
                            format.setMinimumFractionDigits(2);
                            double value = Double.parseDouble(TextUtils.isEmpty(ratio) ? "0" : ratio);

                            warnTView.setText(com.drateto.securities.object.Message.getInstance().getMessage(isNoPriceLimit() ? "CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG2" : "CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG1", yClose, format.format(value)));
                        }
                    }
                }

                // 首五檔ETF警語
                if (accInfo.isFirst_ETF_limit) {
                    // ETF-limit accounts add the limit message when the item has no price limits.
                    if (isNoPriceLimit()) {
                        showCapEtfLimitMessage();
                    }

                }
            } else {

                // Other items: items without price limits and warrants get warnings when the price
                // is a number; label prices hide the row.
                if (isNoPriceLimit() || checkWarrant) {
                    if (!priceSign) {

                        contentView.findViewById(R.id.TV_Data2).setVisibility(View.VISIBLE);

                        StringBuilder mStringBuilder = new StringBuilder();
                        com.drateto.securities.object.Properties properties = com.drateto.securities.object.Properties.getInstance();
                        //非限價權證警語 訊息與試算
                        if (checkWarrant && properties.showWarrantOrderAlert) {

                            // The warrant gap is |price - yClose| / yClose as a percent, rounded
                            // up to 2 places and signed by direction; yClose 1.00 and price 1.25
                            // give +25.0.
                            float preClose = TextUtils.isEmpty(stockItem.yClose) ? 0 : Float.parseFloat(stockItem.yClose);
                            float orderPrice = Float.parseFloat(tradeInfo.getPrice());
                            float defferPrice = Math.abs(orderPrice - preClose);

                            float fRatio = MathUtility.div(defferPrice, preClose, 6);
                            float value = MathUtility.mul(new BigDecimal(fRatio), new BigDecimal(100), 2, RoundingMode.CEILING).floatValue();

                            String sign = orderPrice > preClose ? "+" : orderPrice < preClose ? "-" : "";
                            mStringBuilder.append(ACCInfo.getMessage("ORDER_NONLIMIT_WARRANT_ALERT", sign, String.valueOf(value)))
                                    .append("\r\n");

                        }

                        //興櫃股警語顯示
                        String marryMsg = ACCInfo.getMessage("EMERGING_STOCK_LIMIT");
                        // The emerging-stock message shows only for market 06, and only when the
                        // text is non-empty and differs from its key.
                        boolean blShowMarryMsg = !TextUtils.isEmpty(marryMsg) && !marryMsg.equals("EMERGING_STOCK_LIMIT") && stockItem.marketType.equals("06");
                        if (blShowMarryMsg) {
                            mStringBuilder.append(marryMsg);
                        }

                        //warning message
                        if (mStringBuilder.length() > 0) {
                            TextView warnTView = ((TextView) contentView.findViewById(R.id.TV_Data2));
                            warnTView.setTextColor(Color.RED);
                            warnTView.setText(mStringBuilder.toString());
                        }
                    } else {
                        contentView.findViewById(R.id.TV_Data2).setVisibility(View.GONE);
                    }
                } else {
                    contentView.findViewById(R.id.TV_Data2).setVisibility(View.GONE);
                }
            }

            // The cost estimate shows for buys only, using getCostPrice.
            if (accInfo.getCostPrice()) {
                if (((RadioButton) orderView.findViewById(R.id.s_rb_buy)).isChecked() && !((RadioButton) orderView.findViewById(R.id.s_rb_sell)).isChecked()) {
                    String value = "成本預估(不含費用):" + getCostPrice() + "元";
                    ((TextView) contentView.findViewById(R.id.COST_PRICE)).setText(value);
                    contentView.findViewById(R.id.COST_PRICE).setVisibility(View.VISIBLE);
                } else {
                    ((TextView) contentView.findViewById(R.id.COST_PRICE)).setText("");
                    contentView.findViewById(R.id.COST_PRICE).setVisibility(View.GONE);
                }
            }

            // The foreign-currency notice shows for buys only.
            if (isBuy && isfxRate) {
                TextView tvView = (TextView) contentView.findViewById(R.id.TV_Data3);//顯示外幣訊息
                tvView.setVisibility(View.VISIBLE);
                StringBuilder msg = new StringBuilder();
                msg.append("--------------------").append('\n')
                        .append(ACCInfo.getMessage("ORDER_FOREIGNMONEY_NITICE", stockItem.currencyName));
                SpannableStringBuilder spa = new SpannableStringBuilder(msg.toString());
                // The first 20 characters (the dashes) are black and the notice is red.
                spa.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 20, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                spa.setSpan(new ForegroundColorSpan(Color.RED), 20, msg.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                tvView.setText(spa);
            }
            //顯示沖帳現賣 警語
            showFirstSellAlert();

            // LinearLayout02 is removed from the confirm layout.
            LinearLayout mLayout = contentView.findViewById(R.id.LinearLayout02);
            ((ViewGroup) mLayout.getParent()).removeView(mLayout);

            // extraNotice fills the W1000 row when present.
            if (TextUtils.isEmpty(extraNotice)) {
                contentView.findViewById(R.id.W1000).setVisibility(View.GONE);
            } else {
                ((TextView) contentView.findViewById(R.id.W1000)).setText(extraNotice);
                contentView.findViewById(R.id.W1000).setVisibility(View.VISIBLE);
            }

            // With the order box, the confirm view opens only when both of its settings allow it;
            // otherwise the password path runs once, guarded by orderBoxHandled. Unlike
            // ComfirmDialog, this path sends without the CA dialog when isCheckCAPW holds and a CA
            // password is stored.
            if (orderBoxEnabled) {
                if (orderBox.getComfirmStatu() && orderBox.isOrderConfrimViewEnable()) {
                    ComfirmDialog();
                } else if (!orderBoxHandled) {
                    orderBoxHandled = true;
                    if (orderBox != null && orderBox.isEnable(14)) {
                        checkOrderPasswordAndSend();
                    } else {
                        if (TPParameters.getInstance().getTPWD() == 1) {//資安，use 本機密碼
                            final String TPWD = TPUtil.getSQLiteKey("HideTradeDialog", userGroup.getMapUserInfo().getID());
                            if (DB_Utility.getPreference(activity, TPWD) != null) {
                                byte[] bytes = DB_Utility.getPreference(activity, TPUtil.getSQLiteKey("TWPD", userGroup.getMapUserInfo().getID()));
                                tradeInfo.setTPpwd(IOUtility.readString(bytes));
                                SendOrder();
                            } else {
                                TPPWD_Dialog();
                            }
                        } else if (TPParameters.getInstance().getCAPWD() != 0) {
                            if (tradeUtility.isCheckCAPW() && !userInfo.getCAPWD().equals("")) {
                                SendOrder();
                            } else {
                                CAPWD_Dialog();
                            }
                        } else {
                            SendOrder();
                        }
                    }
                }
            } else {
                // Without the order box the confirm dialog always opens.
                ComfirmDialog();
            }

            //第一次下單時顯示測價提示
            if (!autoFillPrice) {
                // Shown when keepPendingOrder saw an off-tick price during validation.
                showErrorMessage(ACCInfo.getMessage("ORDER_MASURE_PRICE_ALERT_MSG", "\n"));
                autoFillPrice = true;
            }

        } else {
            submitting = false;
        }


    }

    /**
     * Column 1 (names) for type 1, column 0 (codes) otherwise.
     */
    protected String[] getSeMmenu(int OrderType) {//興櫃股推薦
        String[] elements = new String[stockItem.emergingRecommendSecurities.length];
        for (int i = 0; i < stockItem.emergingRecommendSecurities.length; i++) {
            if (OrderType == 1)
                elements[i] = stockItem.emergingRecommendSecurities[i][1];
            else
                elements[i] = stockItem.emergingRecommendSecurities[i][0];
        }
        return elements;
    }

    @Override
    protected void bindConfirmButtons() {
        super.bindConfirmButtons();
        confirmButton.setText(ACCInfo.getMessage("ODDLOT_TRADE"));
    }

    @Override
    public BaseTrade.PageOrderType getPageOrderType() {
        return BaseTrade.PageOrderType.Stock;
    }

    /**
     * Estimated cost is price × volume, truncated to whole units. #1 uses downPrice, #5 uses
     * yClose and #9 uses upPrice; 25.55 × 3 = 76.65 gives "76".
     */
    public String getCostPrice() {
        String price = tradeInfo.getPrice();
        double value;
        switch (price) {
            case "#1":
                value = Double.parseDouble(stockItem.downPrice);
                break;
            case "#5":
                value = Double.parseDouble(stockItem.yClose);
                break;
            case "#9":
                value = Double.parseDouble(transcodingOfPrice(price));
                break;
            default:
                value = Double.parseDouble(price);
                break;
        }
        return String.valueOf((int) (value * Integer.parseInt(tradeInfo.getVol())));
    }

    /**
     * Applies caller data from accountTypes: [1] quantity, [2] divisor, [4] side, [5] price or
     * PNUM data. ["1234","500","1000","G","S","25.5"] gives 500 shares, sell, price 25.5.
     */
    public void doData() {
        if (accountTypes == null)
            return;
        if (!accountTypes[1].equals("") && !accountTypes[2].equals("")) {
            // When [1] ≥ [2] the quantity is [1] / [2] (2500 and 1000 give 2); smaller values
            // select intraday odd lot and use [1] as it is. [1] is then cleared so a later call
            // falls back to the defaults.
            if (Integer.parseInt(accountTypes[1]) >= Integer.parseInt(accountTypes[2]))
                quantityInput.setText(String.valueOf(Integer.parseInt(accountTypes[1]) / Integer.parseInt(accountTypes[2])));
            else {
                ((RadioButton) orderView.findViewById(R.id.RB_Intraday_Odd_lot)).setChecked(true);
                quantityInput.setText(accountTypes[1]);
            }
            accountTypes[1] = "";
        } else if (!accountTypes[1].equals("") && accountTypes[2].equals("")) {
            quantityInput.setText(accountTypes[1]);

        } else if (accountTypes[1].equals("")) {
            // With no quantity, the default from the order box or "1" is used.
            if (orderBoxEnabled) {
                quantityInput.setText(orderBox.getStockZeroDefaultVol());
            } else {
                quantityInput.setText("1");
            }
        }

        if (accountTypes.length > 4 && accountTypes[4] != null) {
            if (accountTypes[4].equals("B")) {
                ((RadioButton) orderView.findViewById(R.id.s_rb_buy)).setChecked(true);
            } else if (accountTypes[4].equals("S")) {
                ((RadioButton) orderView.findViewById(R.id.s_rb_sell)).setChecked(true);
            } else {
                SetupDefBS("0");
            }

            // In SY mode the opposite side is disabled.
            if (isSY) {
                if (accountTypes[4].equals("B")) {
                    orderView.findViewById(R.id.s_rb_sell).setEnabled(false);
                } else if (accountTypes[4].equals("S")) {
                    orderView.findViewById(R.id.s_rb_buy).setEnabled(false);
                }
            }
        } else {
            ((RadioGroup) orderView.findViewById(R.id.SO_SRG_BS)).clearCheck();
        }

        if (accountTypes.length > 5) {
            // With PNUM on and [5] longer than 10 characters, [5] onward is PNUM data. Otherwise
            // [5] is a price: #9 and #1 become labels, and "" or "--" is ignored. [5] is cleared
            // after use.
            if (accInfo.isPNUM() && accountTypes[5].length() > 10) {
                pnumData = new String[accountTypes.length - 5];
                for (int i = 5; i < accountTypes.length; i++) {
                    pnumData[i - 5] = accountTypes[i];
                }
            } else if (!(accountTypes[5].equals("") || accountTypes[5].equals("--"))) {
                if ("#9".equals(accountTypes[5])) {
                    priceInput.setText("漲停價");
                    priceInput.setTag("#9");
                } else if ("#1".equals(accountTypes[5])) {
                    priceInput.setText("跌停價");
                    priceInput.setTag("#1");
                } else {
                    priceInput.setText(accountTypes[5]);
                    priceInput.setTag("M1");
                }
                accountTypes[5] = "";
            }
        }
        // The cursor moves to the end of the quantity.
        quantityInput.setSelection(quantityInput.getText().length());
    }

    /**
     * Tick list in a non-scrolling RecyclerView, limited to tickRowLimit rows and set to odd-lot
     * mode.
     */
    @Override
    protected void initPriceView() {
        priceRecyclerView = (RecyclerView) orderView.findViewById(R.id.PriceView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        priceRecyclerView.setLayoutManager(layoutManager);
        priceDetailAdapter = new PriceDetailViewAdapter(activity, tickData);
        priceDetailAdapter.setTickRowLimit(tickRowLimit);
        priceDetailAdapter.isOddLot(true);
        if (stockItem != null) {
            priceDetailAdapter.setStkitem(stockItem);
            onTickListUpdated(stockItem.tick);
        } else {
            priceDetailAdapter.setDefaultTick();
        }
        priceRecyclerView.setAdapter(priceDetailAdapter);
    }

    /**
     * Ticks go through message 99 so updateTickData runs on the handler's thread.
     */
    @Override
    protected void onTickListUpdated(ArrayList<String[]> tickList) {
        Message message = new Message();
        message.what = 99;
        message.obj = tickList;
        messageHandler.sendMessage(message);
    }

    @Override
    public int getAccountType() {
        return 0;
    }

    /**
     * The tag must be non-null when the text is non-empty.
     */
    protected boolean isFlagPrice(EditText price) {
        if (price == null || price.getText().toString().isEmpty())
            return false;
        return checkFlag(price.getTag().toString());
    }


    /**
     * Margin display is on only for margin type 3.
     */
    protected boolean isShowMargin() {
        return checkMarginType() == 3;
    }

    /**
     * Drops a zero fraction: "12.0" gives "12", while "12.5" stays "12.5".
     */
    public String fmt(String number) {
        double doubleNum = Double.valueOf(number);
        int intNum = (int) doubleNum;
        if (doubleNum == intNum) {
            return String.valueOf(intNum);
        } else {
            return String.valueOf(doubleNum);
        }
    }

    /**
     * Searches when asked to, unless the input error row is showing.
     */
    @Override
    public void getImmAction(boolean isImm) {
        if (errorLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        if (isImm)
            searchStockEvent();
    }

    /**
     * Caller data from request 100 replaces accountTypes; nothing here applies it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        editorActionDone = false;
        if (requestCode == 100 && data != null) {
            accountTypes = data.getStringArrayExtra("sodata");
        }
    }

    /**
     * limitUp and limitDown set the label, the #9 or #1 tag and the colour, then show the ETF
     * alert for matching items.
     */
    protected void limitUp() {
        priceInput.setText("漲停");
        quantityInput.requestFocus();
        priceInput.setTextColor(Color.RED);
        priceInput.setTag("#9");
        showUpDownMessage();
    }

    protected void limitDown() {
        priceInput.setText("跌停");
        quantityInput.requestFocus();
        priceInput.setTextColor(0xff006600);
        priceInput.setTag("#1");
        showUpDownMessage();
    }

    /**
     * Loads a code with a full reset.
     */
    public void getStkData(String stkCode) {
        getStkData(stkCode, true);
    }

	/**
	 * Reads caller data before the view exists: ODDDATA, or else SYDATA, which turns on SY mode.
	 * pendingDoData makes the first load apply it. A restored bundle supplies the code, the price
	 * text and the quantity.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Odd-lot mode makes the tick list and best five use odd-lot data.
		oddLotMode = true;


		setup = SO_Setup.getInstance();
		setup.setPID(CommonInfo.prodID);
		setup.init();

		userInfo = loadAccountsForUser(accountLoadEnabled, 0);

		if (getArguments() != null) {
			accountTypes = getArguments().getStringArray("ODDDATA");
			if (accountTypes == null) {
				accountTypes = getArguments().getStringArray("SYDATA");
				if (accountTypes != null) {
					isSY = true;
				}
			}
			hasOrderData = accountTypes != null;
			pendingDoData = hasOrderData;
		}
		// A leftover push observer is removed; PushStock adds it back after a load.
		if (NetworkManager.getInstance().hasObserver(pushObserver)) {
			NetworkManager.getInstance().removeObserver(pushObserver);
		}

		if (savedInstanceState == null) {
			hasSavedState = false;
			savedCode = "";

		} else {
			// The restored code goes into accountKey, for onStart, and into savedCode.
			accountKey = savedCode = savedInstanceState.getString("IDCODE");
			hasSavedState = true;
			pendingLoad = true;


			lastTradeCode = savedInstanceState.getString("oldPrice");
			lastPrice = savedInstanceState.getString("oldVol");
		}

		// Five tick rows.
		tickRowLimit = 5;
	}

	/**
	 * Builds the order view and wires the listeners; tradeLocked is set before the parent builds
	 * the view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		tradeLocked = true;
		super.onCreateView(inflater, container, savedInstanceState);



		preferenceManager = new SharePreferenceManager(getContext());
		preferenceManager.loadPreference();

		// The cost explanation opens on each visit until its OK button sets KNOW_AFTER.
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
				// Same rule as a background tap; otherwise the change button opens the search page
				// (message 7 with empty text).
				if ((isAutoRefresh || !isAutoRefresh  && stockItem== null)&& stockInput != null && stockInput.getText().toString().length() <= 6 && stockInput.getText().toString().length() >= 1) {

					if (!((IFunction) activity).checkInputWord(stockInput.getText().toString().trim(), configProperties.getProperty("KEY_IN_RULE4"), configProperties.getProperty("INPUT_RULE4"))) {
						stockInput.setTextColor(SkinUtility.getColor(SkinKey.Z11));
						// A code failing KEY_IN_RULE4 turns red and shows errorText.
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
					// On focus loss a price off the tick grid shows the alert; the field keeps its
					// value.
					if (!validatePriceRange(priceInput.getText())) {
						return;
					}
				}
			}
		});

		// Touching a field that holds a label clears it to an empty M1 price and resets the
		// spinner, so typing starts from a number.
		priceInput.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 用手輸入要改文字顏色
				try {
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

		// Margin type with order-box result 0: 1 sets SMFLAG, 3 turns on margin display, and 2
		// turns both off.
		if(orderBox != null) {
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

		// Item-dependent setup here runs only when stockItem already exists as the view is
		// rebuilt.
		if (stockItem != null) {
			if (stockItem.unit != null) {
				String comment;
				comment = "上限" + (Integer.parseInt(stockItem.unit) - 1);
				((TextView) orderView.findViewById(R.id.TV_Comment))
						.setText(comment);
				unitLabel.setText("單位:股");
			}
		}

		((RadioGroup) orderView.findViewById(R.id.SO_SRG_TYPE))
				.setOnCheckedChangeListener(askCheckListener);
		// The price watcher is attached here only with an item; UpdateItemData re-attaches it
		// after each load.
		if (stockItem != null) {
			priceInput.setText(stockItem.oddIntraDeal);
			priceSpinner.setSelection(0);

			priceInput.addTextChangedListener(priceChangeWatcher);
		}

		priceInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		priceInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (isCancelOrder()) return false;

				// Returning false lets the keyboard action continue after validation.
				if (!validatePriceRange(priceInput.getText())) {
					return false;
				}
				return false;
			}
		});

		// One touch listener serves the price and quantity step buttons and the background layout
		// tagged "background".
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

		if (hasSavedState) {

			// The default side is skipped only when restoring with caller data and a loaded item.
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

		// Caller data loads its code with .OD removed; otherwise the quick-button setting reloads
		// accountKey.
		if(accountTypes != null && !TextUtils.isEmpty(accountTypes[0])) {

			CheckStockData(accountTypes[0].replaceAll(
					".OD", ""));

		} else if(accInfo.isSTOCK_ORDER_BUTTONS() && !TextUtils.isEmpty(accountKey)){

			CheckStockData(accountKey);
		}

		// Assigns stockInput, errorLayout and errorText, which the listeners above read.
		setStockInputView();


		priceSpinner = (CustomGetPriceSpinner) orderView
				.findViewById(R.id.Btn_GetPrice);

		// Spinner labels: SOPRICEFLAG_NAME when set. SOLIMIT 1 gives current price plus the limit
		// for the side checked at this moment. SOLIMIT 2 gives current price only.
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

		// GetPriceSpinnerAdapter wraps the labels; priceItemSelectListener reads its positions
		// shifted down by one.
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
				// Moves the drop-down below the spinner once, after the first layout pass gives
				// the spinner a height.
				priceSpinner.setDropDownVerticalOffset(priceSpinner.getDropDownVerticalOffset() + priceSpinner.getHeight());
				priceSpinner.getViewTreeObserver().removeOnGlobalLayoutListener(this);

			}
		});




		// The price bar is hidden and the odd-lot type row is shown.
		orderView.findViewById(R.id.so_layout_pricebar).setVisibility(View.GONE);

		orderView.findViewById(R.id.layout_type).setVisibility(View.VISIBLE);

		if (accountTypes == null) {
			quantityInput.setSelection(quantityInput.getText().length());
		}

		onTradeReset();

		RadioGroup priceType = (RadioGroup) orderView.findViewById(R.id.SO_SRG_PRICE_TYPE);
		// Dims the price type group; the type 2 text gets a nearly transparent colour.
		priceType.getBackground().setAlpha(50);
		RadioButton priceType2 =  (RadioButton) orderView.findViewById(R.id.s_rb_price_type2);
		priceType2.setTextColor(Color.parseColor("#1AFFFFFF"));


		// Confirm starts enabled only when an item is already loaded.
		this.setConfirmButtonEnabled(stockItem != null);

		//下單設定
		if(accInfo.isEnableOrderHint()){
			actionBarView.findViewById(R.id.iv_order_menu).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only one order-setup popup opens at a time. On dismiss, orderBox is rebuilt
					// from prodId before the popup check runs again.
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
							orderBox = new OrderBoxV2(activity, prodId);
							checkPopupWindow();
						}
					});
				}
			});
		}

		return orderView;
	}

	/**
	 * Detaches the price focus listener and hides the keyboard.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		priceInput.setOnFocusChangeListener(null);
		if (stockInput != null) {
			CommonUtility.hiddenKeyboard(activity, stockInput);
		}
	}

	/**
	 * Derives the tag and colour from the visible text again: the labels get #1, #5 and #9, and
	 * any other text gets M1.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (priceInput != null && priceInput.getText().length() > 0) {
			String targetPrice = priceInput.getText().toString();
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

	/**
	 * Saves the code tag, the price text and the quantity; restorePriceInput uses the last two
	 * after a reload.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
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

	/**
	 * The spinner background and text colour follow open and closed; opening also hides the
	 * keyboard.
	 */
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

		// A restored code is queried once, with this object as callback.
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
		// checkPopupWindow runs after the view exists.
		checkPopupWindow();
	}

	/**
	 * 證券下單推送
	 **/
	protected void orderPush() {
		if(stockItem != null) {
			PushStock(stockItem.code);
			PushStock(stockItem.code + ".OD");
		}
	}

	/**
	 * With result, that data is loaded: the screen is cleared, result is cloned into accountTypes,
	 * and the code is loaded without .OD, then quantity and side are set; result needs at least
	 * five entries. Without result, the current form is saved as six entries ([1] and [2]
	 * quantity, [3] "G", [4] B, S or empty, [5] price), the screen is cleared, and the code is
	 * searched again.
	 */
	@Override
	protected void onTickUpdated(String[] result) {

		if (result != null) {
			clearView();
			stockItem = null;
			// Cloning keeps doData's clearing of entries from changing the caller's array.
			accountTypes = result.clone();
			if(!TextUtils.isEmpty(accountTypes[0])) {
				CheckStockData(accountTypes[0].replaceAll(
						".OD", ""));
			}
			quantityInput.setText(accountTypes[1]);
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
			// clearView empties the input, so the code and side are set again below.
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

	/**
	 * Merges pushed quote data, then refreshes ticks (message 99) and the best five (message 0).
	 */
	@Override
	public void pushStockData(STKItem data) {
		STKItemUtility.updateItem(stockItem, data);

		onTickListUpdated(stockItem.oddIntraTick);
		messageHandler.sendEmptyMessage(0);
	}

	/**
	 * The argument, not the isSY field, picks cache3007 over accountTable for the HTML.
	 */
	protected void queryLoanData(boolean isSY) {

		if (tpParameters.getTrade3007() == 2) {
			isLoading = false;
		}
		String html;
		if (!isSY) {
			html = accountTable.get("HTML");

		} else {
			html = cache3007.get("HTML");
		}


		WebView web = new DratetoWebView(activity);
		web.loadDataWithBaseURL("about:blank", buildHtmlContent(ReadCSS(), html),
				"text/html", "utf-8", null);

		new AlertDialog.Builder(activity)
				.setTitle(ACCInfo.getMessage("ALLOCATION_OF_MARGIN"))
				.setView(web).setPositiveButton("關　閉", null).show();
	}

    /**
     * 重置買賣別
     */
    protected void resetDefaultBS() {
        // Order-box type 0 clears the side and hides first sell; otherwise the account's default
        // side is set.
        if (orderBoxEnabled && orderBox.isEnable(0)) {
            orderView.findViewById(R.id.so_layout_firstsell).setVisibility(View.GONE);
            ((RadioGroup) orderView.findViewById(R.id.SO_SRG_BS)).clearCheck();
            ((RadioButton) orderView.findViewById(R.id.s_rb_buy)).setChecked(false);
            ((RadioButton) orderView.findViewById(R.id.s_rb_sell)).setChecked(false);
            orderView.setBackgroundColor(activity.getResources().getColor(noneBackgroundColor));
        } else {
            SetupDefBS(accInfo.getBSMODE());
        }
    }

    /**
     * 重置數量
     */
    protected void resetDefaultVOL() {
        // Order-box type 9 supplies the default quantity; the cursor then moves to the end.
        if (orderBoxEnabled && orderBox.isEnable(9)) {
            quantityInput.setText(orderBox.getStockZeroDefaultVol());
        } else {
            quantityInput.setText("1");
        }
        quantityInput.setSelection(quantityInput.getText().length());
    }

    /**
     * Valid text triggers the change button's click, which loads the code or opens search.
     */
    protected void searchStockEvent() {
        // 商品查詢
        String itemId = stockInput.getText().toString();
        if (TextUtils.isEmpty(itemId) || itemId.length() < 1) {
            //do nothing
        } else if (!((IFunction) activity).checkInputWord(stockInput.getText().toString().trim(), tradeConfigProperties.getProperty("KEY_IN_RULE4"), tradeConfigProperties.getProperty("INPUT_RULE4"))) {
            stockInput.setTextColor(SkinUtility.getColor(SkinKey.Z11));
            errorLayout.setVisibility(View.VISIBLE);
        } else
            changeButton.performClick();
    }

    @Override
    public void setBest5View() {
        bestFiveOrderView = (BestFiveOrderView) orderView.findViewById(R.id.BestFive);
        bestFiveOrderView.setStageMode(2);
        bestFiveOrderView.setVirtual(false);
        bestFiveOrderView.setIsOrderPage(true);
        bestFiveOrderView.setVisibility(View.VISIBLE);
        bestFiveOrderView.setTextSize(UICalculator.getRatioWidth(activity, 20));
        bestFiveOrderView.setTopTextSize(UICalculator.getRatioWidth(activity, 18));
        bestFiveOrderView.setTopHeight(UICalculator.getRatioWidth(activity, 20));
        bestFiveOrderView.invalidate();
        // Tapping a best-five price fills it in as an M1 price. Status 0 checks the market price
        // first, and empty, "--" and "0" are ignored. Order-box touch setting 2 selects the tapped
        // side; setting 3 selects the opposite side.
        bestFiveOrderView.setOnBuySellClick(new BestFiveOrderView.OnBuySellClick() {
            @Override
            public void clickBuy(STKItem item, int status, String price) {
                if (price != null && !price.equals("") && !price.equals("--")) {
                    String checkPrice = status == 0 ? FinanceFormat.formatPriceCheckMarketPrice(item, price, "oddbuy") : price;
                    if (!TextUtils.isEmpty(checkPrice) && !price.equals("0")) {
                        priceSpinner.setSelection(0);
                        if (orderBoxEnabled && orderBox.isEnable(2)) {
                            if (orderBox.getTouchBS() == 2) {
                                ((RadioButton) orderView.findViewById(R.id.s_rb_buy)).setChecked(true);
                                orderView.setBackgroundColor(activity.getResources().getColor(buyBackgroundColor));
                            } else if (orderBox.getTouchBS() == 3) {
                                ((RadioButton) orderView.findViewById(R.id.s_rb_sell)).setChecked(true);
                                orderView.setBackgroundColor(activity.getResources().getColor(sellBackgroundColor));
                            }
                        }
                        priceInput.setText(price);
                        priceInput.setTag("M1");

                        priceInput.setTextColor(Color.WHITE);

                        priceInput.setSelection(priceInput.getText().length());
                    }
                }

            }

            @Override
            public void clickSell(STKItem item, int status, String price) {

                if (price != null && !price.equals("") && !price.equals("--")) {

                    String checkPrice = status == 0 ? FinanceFormat.formatPriceCheckMarketPrice(item, price, "oddsell") : price;
                    if (!TextUtils.isEmpty(checkPrice) && !price.equals("0")) {
                        priceSpinner.setSelection(0);
                        if (orderBoxEnabled && orderBox.isEnable(2)) {
                            if (orderBox.getTouchBS() == 2) {
                                ((RadioButton) orderView.findViewById(R.id.s_rb_sell)).setChecked(true);
                                orderView.setBackgroundColor(activity.getResources().getColor(sellBackgroundColor));
                            } else if (orderBox.getTouchBS() == 3) {
                                ((RadioButton) orderView.findViewById(R.id.s_rb_buy)).setChecked(true);
                                orderView.setBackgroundColor(activity.getResources().getColor(buyBackgroundColor));
                            }
                        }

                        priceInput.setText(price);
                        priceInput.setTag("M1");

                        priceInput.setTextColor(Color.WHITE);

                        priceInput.setSelection(priceInput.getText().length());
                    }
                }
            }
        });
    }

    /**
     * 顯示融資融券等資訊
     */
    protected void setLoanInfoText(final String info) {
        // Runs on the UI thread, immediately when already on it as in messageHandler, so a click
        // listener attached right after survives. Text with @@ markers is styled, null or blank
        // hides the view, and any other text is shown plainly.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!TextUtils.isEmpty(info) && info.contains("@@")){
                    applyLoanStyle(info);
                } else {
                    TextView infoText = (TextView) orderView.findViewById(R.id.TV_Loan);
                    if (info == null || info.trim().equals("")) {
                        infoText.setVisibility(View.GONE);
                        infoText.setText("");
                        infoText.setOnClickListener(null);
                        infoText.setVisibility(View.GONE);
                    } else {
                        infoText.setText(info);
                        infoText.setOnClickListener(null);
                        infoText.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * 設定當沖先賣勾選的隱藏與顯示
     */
    protected void setSellDayTradeCheckVisible(boolean show) {
        // Forced first sell checks the box but keeps the row hidden. Hiding the row also unchecks
        // the box and clears firstSellChecked.
        View layoutView = orderView.findViewById(R.id.so_layout_firstsell);
        if (layoutView == null || firstSellCheckBox == null)
            return;
        if (show) {
            if (accInfo.getForceFirstSellFlag()) {
                layoutView.setVisibility(View.GONE);
                firstSellCheckBox.setChecked(true);
                firstSellChecked = true;
            } else {
                layoutView.setVisibility(View.VISIBLE);
            }
        } else {
            layoutView.setVisibility(View.GONE);
            firstSellCheckBox.setChecked(false);
            firstSellChecked = false;
        }
    }

    protected void setStockInputView() {
        errorLayout = (LinearLayout) orderView.findViewById(R.id.error_layout);
        errorText = (TextView) orderView.findViewById(R.id.error_text);
        errorText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 10));
        stockInput = (StockEditText) orderView.findViewById(R.id.ET_ITEMID_INPUT);
        stockInput.setActivity(activity);
        stockInput.iStockEditText = this;
        LinearLayout root = (LinearLayout) orderView.findViewById(R.id.layout_comfirm);
        stockInput.setActivityRootView(root);
        // Touching the input turns on auto refresh and hides the day-trade mark, then either
        // clears the screen through message 6 or only focuses the input.
        stockInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                isAutoRefresh = true;

                //隱藏當沖標記
                if (dayTradeImageView != null) {
                    dayTradeImageView.setVisibility(View.GONE);
                }

                if (clearDataAfterSwitchItem()) {
                    messageHandler.sendEmptyMessage(6);
                } else {
                    stockInput.requestFocus();
                    stockInput.setSelection(stockInput.getText().length());
                }

                return false;
            }
        });

        stockInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                editorActionDone = true;
                // Search, next, done and null actions start a search; previous does nothing; any
                // other action searches on Enter.
                switch (actionId) {
                    case EditorInfo.IME_NULL:
                    case EditorInfo.IME_ACTION_SEARCH:
                    case EditorInfo.IME_ACTION_NEXT:
                    case EditorInfo.IME_ACTION_DONE:
                        searchStockEvent();
                        break;
                    case EditorInfo.IME_ACTION_PREVIOUS:
                        break;
                    default:
                        // 偵測 Enter 動作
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

                if (isCancelOrder())// 無法下單則停止動作
                    return;
                if (errorLayout.getVisibility() == View.VISIBLE)
                    return;

                // On focus loss, with no editor action and no error row, searches when the code
                // differs from lastItemId or the price is empty: "5678" typed after "1234" was
                // loaded starts a search.
                if (!hasFocus && !editorActionDone && v.getId() == R.id.ET_ITEMID_INPUT) {
                    String tempPrice = priceInput.getText().toString().trim();
                    String tempItemID = stockInput.getText().toString().trim();

                    if (TextUtils.isEmpty(tempItemID)) {
                        return;
                    }

                    if (TextUtils.isEmpty(lastItemId) || (!TextUtils.equals(lastItemId, tempItemID))
                            || (TextUtils.equals(tempPrice, ""))) {
                        searchStockEvent();
                        return;
                    }
                }

            }
        };

        stockInput.setOnFocusChangeListener(inputFocusChangeListener);

        // Typing hides the error row and restores the text colour.
        stockInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
                // 重置錯誤顯示
                if (errorLayout.getVisibility() == View.VISIBLE) {
                    errorLayout.setVisibility(View.GONE);
                    stockInput.setTextColor(SkinUtility.getColor(SkinKey.Z05));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     *  權證
     */
    protected void setWarrantTrade() {
        // 設定單位
        unitLabel.setText("\u55ae\u4f4d:\u80a1");
        // The upper limit is unit - 1; quantity gets a default only when no caller data exists.
        String limitMax = (Integer.parseInt(stockItem.unit) - 1) + "";
        limitLabel.setText("\u4e0a\u9650" + limitMax);

        if (orderBoxEnabled && accountTypes == null) {
            quantityInput.setText(orderBox.getStockZeroDefaultVol());
        } else if (accountTypes == null) {
            quantityInput.setText("1");
        }
    }

    /**
     * Binds stockItem to the best-five view in odd-lot mode.
     */
    @Override
    public void setupBestFiveView() {
        // 設定五檔
        if (bestFiveOrderView != null) {
            bestFiveOrderView.setVisibility(View.VISIBLE);
            bestFiveOrderView.setIsOrderPage(true);
            bestFiveOrderView.setItemData(stockItem, oddLotMode);
            bestFiveOrderView.setVirtual(false);
            bestFiveOrderView.setTextSize(UICalculator.getRatioWidth(activity, 20));
            bestFiveOrderView.setTopTextSize(UICalculator.getRatioWidth(activity, 18));
            bestFiveOrderView.setTopHeight(UICalculator.getRatioWidth(activity, 20));
            bestFiveOrderView.invalidate();
        }
    }

    /**
     * A click on the margin text opens the HTML detail. Nothing is attached without HTML, and an
     * alert blocks the click when Trade3007 is 2.
     */
    protected void setupLoanInfoTextOnClickListener(final Hashtable<String, String> loanInfo, final boolean useCache) {
        if(loanInfo.get("HTML") == null || loanInfo.get("HTML").equals("")){
            return;
        }

        TextView loanInfoText = (TextView) orderView.findViewById(R.id.TV_Loan);
        loanInfoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (hasAlert && tpParameters.getTrade3007() == 2) {
                    return;
                }
                queryLoanData(useCache);
            }
        });
    }

    /**
     * 顯示loan資訊於Activity
     */
    protected void showLoanInfo(Hashtable<String, String> loanInfo, boolean useCache, String loanText) {
        // Shows loanText, or SIMPLE when loanText is empty, then attaches the detail click.
        setLoanInfoText(TextUtils.isEmpty(loanText) ? loanInfo.get("SIMPLE") : loanText);
        setupLoanInfoTextOnClickListener(loanInfo, useCache);
    }

    /**
     * 委託結果(下單成功)
     */
    protected void showOrderSuccessMessage(AccountsObject accObj, boolean useRespFltNo) {
        // Popup messaging sends an active message; otherwise the MSG text or O_DONE is shown.
        if (accInfo.isACTIVE_POP_MSG()) {
            sendActiveMsg(accObj);
        } else {
            String msg = useRespFltNo ? accObj.getMSG() : ACCInfo.getMessage("O_DONE");
            showErrorMessage(msg);
        }
    }

    protected void showUpDownMessage() {
        if (CheckFirstETF()) {
            ACCInfo.getInstance();
            String msg = ACCInfo.getMessage("CAP_FIRST5_ETF_LIMIT_MSG");
            DialogUtility.showSimpleAlertDialog(activity, msg).show();
        }
    }

    /**
     * Shows SIMPLE as HTML in TV_Data4 of the confirm view; an empty SIMPLE leaves the row as it
     * is.
     */
    public void showWarningText() {
        if (loanInfo.get("SIMPLE") == null || loanInfo.get("SIMPLE").equals("")) {

        } else {
            contentView.findViewById(R.id.TV_Data4).setVisibility(View.VISIBLE);
            ((TextView) contentView.findViewById(R.id.TV_Data4)).setText(Html.fromHtml(loanInfo.get("SIMPLE")));
        }
    }

    /**
     * 是否顯示商品提示訊息
     */
    protected boolean show_stock_msg() {
        // True when SHOW_STOCK_MSG's first value is Y, or when order-box result 0 is off,
        // Trade3007 is non-zero and Type3007 is 2.
        boolean hasDayTrade = false;
        if (TradeLib.TLHelper.containsFinanceItemKey("SHOW_STOCK_MSG")) {
            if (((String[]) TradeLib.TLHelper.getFinanceItem("SHOW_STOCK_MSG"))[0].equals("Y")) {
                hasDayTrade = true;
            }
        }

        boolean alertOpen = tpParameters.getTrade3007() != 0 && tpParameters.getType3007() == 2;
        return ((orderBox == null || !orderBox.isEnableResult3(0)) && alertOpen) || hasDayTrade;
    }

    /**
     * 價格代碼轉換為價格
     */
    protected String transcodingOfPrice(String p) {
        // Turns #9, #1 and #5 into upPrice, downPrice and yClose; any other text, or a null item,
        // passes through unchanged.
        if (stockItem == null)
            return p;
        if (p.equals(""))
            return p;

        if (p.equals("#9") || p.equals("#1") || p.equals("#5")) {
            if (p.equals("#9")) {
                p = stockItem.upPrice;
            }
            if (p.equals("#1")) {
                p = stockItem.downPrice;
            }
            if (p.equals("#5")) {
                p = stockItem.yClose;
            }
        }
        return p;
    }

    /**
     * flag轉value
     */
    protected String transferFlagPrice(String p) {
        // Same mapping as transcodingOfPrice.
        if (stockItem == null)
            return p;
        if (p.equals(""))
            return p;

        if (p.equals("#9") || p.equals("#1") || p.equals("#5")) {
            if (p.equals("#9")) {
                p = stockItem.upPrice;
            } else if (p.equals("#1")) {
                p = stockItem.downPrice;
            } else if (p.equals("#5")) {
                p = stockItem.yClose;
            }
        }
        return p;
    }

    /**
     * 確認是否在價格範圍之內
     */
    protected boolean validatePriceRange(CharSequence response) {
        // Shows the tick alert when checkMasurePrice fails.
        boolean checkResult = checkMasurePrice(response.toString());
        if (!checkResult) {
            showErrorMessage(ACCInfo.getMessage("ORDER_MASURE_PRICE_ALERT_MSG", "\n"));
        }
        return checkResult;
    }


    /**
     * 欲委託價格與成交價格差異
     */
    protected void showDealPriceAlert(View layout, TradeInfo trade, STKItem item) {
        // Shows the last deal when the order price differs from it by more than 2 percent. The gap
        // is divided by the deal to 2 places, then multiplied by 100. Deal 100 and price 103 give
        // 3, so the line shows; 102 gives 2 and hides it. With no deal, the notice asks the user
        // to check the price.
        if (TextUtils.isEmpty(item.oddIntraDeal) || item.oddIntraDeal.equals("--") || item.oddIntraDeal.equals("0")) {
            ((TextView) layout.findViewById(R.id.deal_price)).setText(ACCInfo.getMessage("NEED_CHECK_INTRUST_PRICE"));
        } else {
            String cost_price = trade.getPrice();
            // #5 and M are skipped; #1 and #9 are compared as downPrice and upPrice.
            if (checkFlag(cost_price)) {
                if ((cost_price.equals("#3")) || (cost_price.equals("#5")) || (cost_price.equals("M"))) {
                    return;
                } else {
                    cost_price = transferFlagPrice(cost_price);
                }
            }
            String rhs = item.oddIntraDeal;
            try {
                String divDown = MathUtility.div_down(String.valueOf(Math.abs(Float.parseFloat(MathUtility.sub(rhs, cost_price)))), rhs, 2);
                BigDecimal percent = MathUtility.mul(new BigDecimal(divDown), new BigDecimal("100"), 0, RoundingMode.DOWN);
                if (percent.floatValue() > 2) {
                    layout.findViewById(R.id.line1).setVisibility(View.VISIBLE);
                    ((TextView) layout.findViewById(R.id.deal_price)).setVisibility(View.VISIBLE);
                    ((TextView) layout.findViewById(R.id.deal_price)).setText("\u73fe\u50f9\uff1a" + item.oddIntraDeal);
                } else {
                    layout.findViewById(R.id.line1).setVisibility(View.GONE);
                    ((TextView) layout.findViewById(R.id.deal_price)).setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                layout.findViewById(R.id.line1).setVisibility(View.GONE);
                ((TextView) layout.findViewById(R.id.deal_price)).setVisibility(View.GONE);
            }
        }
    }

    /**
     * 委託價格是否在漲跌幅範圍內
     */
    protected void showThreePercentAlert(View layout, TradeInfo trade, STKItem item) {
        // Same gap as showDealPriceAlert, shown as an out-of-range percent with 99 as the highest
        // figure; 100 against 150 shows 50. Without a usable deal the check notice is shown first.
        if (TextUtils.isEmpty(item.oddIntraDeal) || item.oddIntraDeal.equals("--") || item.oddIntraDeal.equals("0")) {
            layout.findViewById(R.id.line1).setVisibility(View.VISIBLE);
            ((TextView) layout.findViewById(R.id.deal_price)).setVisibility(View.VISIBLE);
            ((TextView) layout.findViewById(R.id.deal_price)).setText(ACCInfo.getMessage("NEED_CHECK_INTRUST_PRICE"));
        }
        String cost_price = trade.getPrice();
        if (checkFlag(cost_price)) {
            if ((cost_price.equals("#3")) || (cost_price.equals("#5")) || (cost_price.equals("M"))) {
                return;
            } else {
                cost_price = transferFlagPrice(cost_price);
            }
        }
        String rhs = item.oddIntraDeal;
        try {
            String divDown = MathUtility.div_down(String.valueOf(Math.abs(Float.parseFloat(MathUtility.sub(rhs, cost_price)))), rhs, 2);
            BigDecimal percent = MathUtility.mul(new BigDecimal(divDown), new BigDecimal("100"), 0, RoundingMode.DOWN);
            if (percent.floatValue() > 2) {
                layout.findViewById(R.id.line1).setVisibility(View.VISIBLE);
                ((TextView) layout.findViewById(R.id.three_percent_alert)).setVisibility(View.VISIBLE);
                layout.findViewById(R.id.line1).setVisibility(View.VISIBLE);
                if (percent.floatValue() > 99) {
                    ((TextView) layout.findViewById(R.id.three_percent_alert)).setText(ACCInfo.getMessage("ORDER_PRICE_OUT_OF_RANGE", "99"));
                } else {
                    ((TextView) layout.findViewById(R.id.three_percent_alert)).setText(ACCInfo.getMessage("ORDER_PRICE_OUT_OF_RANGE", percent.toPlainString()));
                }
            } else {
                layout.findViewById(R.id.line1).setVisibility(View.GONE);
                ((TextView) layout.findViewById(R.id.three_percent_alert)).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            layout.findViewById(R.id.line1).setVisibility(View.GONE);
            ((TextView) layout.findViewById(R.id.three_percent_alert)).setVisibility(View.GONE);
        }
    }

	/**
	 * isSell, or no accountTable, shows cache3007 only for type 3 with first sell checked, and
	 * clears the text otherwise. In the other case an ALERT pops up as HTML, and SIMPLE shows when
	 * show_stock_msg or margin display asks for it.
	 */
	protected void changeLoanData(boolean isSell) {
		if (isSell || accountTable == null) {
			if (isSell && cache3007 != null) {
				if (tpParameters.getType3007() == 3 && isSellDayTradeCheckBoxChecked()) {
					showLoanInfo(cache3007, true, null);
				} else {
					setLoanInfoText(null);
				}
			} else {
				setLoanInfoText(null);
			}
		} else {
			String bal = accountTable.get("SIMPLE");
			if (hasAlert) {
				String alert = accountTable.get("ALERT");
				DratetoWebView dratetoWebView = new DratetoWebView(activity);
				String html = buildHtmlContent(ReadCSS(), alert);
				dratetoWebView.loadDataWithBaseURL("about:blank", html, "text/html", "utf-8", null);
				new AlertDialog.Builder(activity).setTitle("個股狀態提示").setView(dratetoWebView)
						.setPositiveButton("確定", null).show();
			}
			if (show_stock_msg()) {
				showLoanInfo(accountTable, false, bal);
			} else {
				if (cashMarginFlag) {
					showLoanInfo(accountTable, false, bal);
				} else {
					setLoanInfoText(null);
				}
			}
		}
		orderView.findViewById(R.id.TV_Loan).postInvalidate();
		checkDayTradeWarning();
		setEstimate();
	}

	/**
	 * 代碼非 .OD 時先查詢個股資料，再依查詢結果改查 .OD 代碼
	 */
	public void getStkData(String stockId, boolean resetState) {
		// Clears margin data, resets the side flags unless resetState is false, and shows
		// progress; with resetState false the first-sell row follows buyChecked.
		setLoanInfoText(null);
		accountTable = null;
		cache3007 = null;
		buyChecked = resetState ? false : buyChecked;
		bfsaFlag = resetState ? false : bfsaFlag;

		dayTradeChecked = false;
		setSellDayTradeCheckVisible(resetState ? false : buyChecked);
		onRefreshState(resetState ? false : bfsaFlag);

		showProgressDialog(ACCInfo.getMessage("STOCK_INFO_LOAD"));
		if (NetworkManager.getInstance().hasObserver(pushObserver)) {
			NetworkManager.getInstance().removeObserver(pushObserver);
		}

		PublishTelegram publish = PublishTelegram.getInstance();

		// Two stages: a plain code is queried first with its own callback. An accepted item
		// replaces stockItem and, unless blocked, the .OD code is then queried with this object as
		// callback, so the GETSTK reply merges into that item. A code ending in .OD skips the
		// first stage.
		if (!stockId.endsWith(".OD")) {
			String content = FunctionTelegram.getInstance().getSTKFull(stockId);

			publish.send("S", content, new ICallback() {
				@Override
				public void callback(TelegramData arg0) {
					STKItem item = new STKItem();
					STKItemArray stkArray = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY,
							CommonUtility.copyByteArray(arg0.content));
					item = stkArray.list.get(0);
					if (item != null && item.marketType != null && item.type != null
							&& !item.type.equals("ZZ") && (item.marketType.equals("01")
									|| item.marketType.equals("02") || item.marketType.equals("06"))) {
						stockItem = new STKItem();
						stockItem = stkArray.list.get(0);
						boolean blocked = false;
						if (stockItem != null && stockItem.error == null) {
							if (isRTYPE()) {
								blocked = true;
							} else {
								// 0x4000 位元設定或無商品狀態時改查 .OD 代碼
								if (item.productStatus == null
										|| ((Long.valueOf(item.productStatus) & 0x4000L) != 0)) {
									blocked = false;
								} else {
									blocked = true;
								}
							}
						}
						// Blocked items (emerging state, or a status without bit 0x4000) show the
						// cannot-trade message and clear the screen; a null status is not blocked.
						if (blocked) {
							messageHandler.sendEmptyMessage(19);
							stopProgressDialog();
							stockItem = null;
							messageHandler.sendEmptyMessage(6);
						} else {
							getStkData(stockItem.code + ".OD");
						}
					} else if (item.error == null) {
						// Error handling matches the GETSTK case in callback.
						showErrorMessage(ACCInfo.getMessage("O_STOCK_UNAVAILBLE"));
						stopProgressDialog();
					} else if (item.error.contains(messageProperties.getProperty("NO_PRODUCT", "無此商品"))) {
						Message message = new Message();
						message.what = 7;
						message.obj = stockInput.getText().toString();
						messageHandler.sendMessage(message);
						stockItem = null;
						stopProgressDialog();
					} else {
						showToast(item.error);
						stopProgressDialog();
					}
				}

				@Override
				public void callbackTimeout() {
					clearflag();
					isRequestPending = false;
					stopProgressDialog();
					showErrorMessage("伺服器回應逾時,請重新確認您設定的股票。");
				}
			});
		} else {
			String content = FunctionTelegram.getInstance().getSTKFull(stockId);
			// The serial and code of this request are kept in sendSerial and stockId.
			sendSerial = publish.send("S", content, this);
			this.stockId = stockId;
			if (stockInput != null) {
				CommonUtility.hiddenKeyboard(activity, stockInput);
			}
		}

	}

	/**
	 * Opens accountTable's HTML detail with zoom controls hidden.
	 */
	protected void queryLoanData() {
		if (tpParameters.getTrade3007() == 2) {
			isLoading = false;
		}
		String html = accountTable.get("HTML");
		DratetoWebView dratetoWebView = new DratetoWebView(activity);
		dratetoWebView.setDefaultItemHideZoom();
		String wrapper = buildHtmlContent(ReadCSS(), html);
		dratetoWebView.loadDataWithBaseURL("about:blank", wrapper, "text/html", "utf-8", null);
		new AlertDialog.Builder(activity).setTitle(ACCInfo.getMessage("ALLOCATION_OF_MARGIN")).setView(dratetoWebView)
				.setPositiveButton("關　閉", null).show();

	}
}

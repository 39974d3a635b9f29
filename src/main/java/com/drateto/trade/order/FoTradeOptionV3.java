/*
 * Runs an options order page that takes one leg, or two legs in multi mode, from picking a product
 * to sending a signed order. getOptionFile posts HANDLE_GET_FILE to stk_handler, which requests
 * the product's option file. callback then steps through a chain of replies: GETFILE fills the
 * date and strike maps and asks for the expiry list, GETOPTEX stores optionData and resolves any
 * passed order data, and GETSTK stores the leg quotes and posts UI refresh and push registration.
 * Picks from the month popup come back through handler as a StrategyResult, which sets
 * SelectIDCODE and SelectIDCODE2 and posts a new quote request. An order goes doConfirm, then
 * SHOW_CONFIRM_ORDER, onOrderConfirm, optionally ComfirmDialog, then SendOrder, RunSignData and
 * SendTPCommand. The ORDERCHECK and orderSubmitting flags are shared along that path and keep one
 * order from being started or sent twice.
 */
package com.drateto.trade.order;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.securities.model.BaseOptionDataAdapter;
import com.drateto.securities.model.OptionDataAdapter;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.RawDataExceptions;
import com.drateto.securities.object.RawDataObj;
import com.drateto.securities.object.StrategyInfo;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TickInfo;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.TPLoginCallback;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.Base64;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.StringUtil;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.utility.TradeHelper;
import com.drateto.trade.widget.AutoResizeTextView;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.trade.R;
import com.drateto.trade.account.TPParse;
import com.drateto.trade.setup.FOTradeTypeSetup;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.widget.BestFive;
import com.drateto.trade.widget.IOptionPrice;
import com.drateto.trade.widget.PopOption;
import com.drateto.trade.widget.PriceDetailView;
import com.drateto.trade.widget.PriceSeekBar;
import com.drateto.trade.widget.SegmentedRadioGroup;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.OptionData;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.MathUtility;
import com.drateto.variable.utility.PhoneUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.BestFiveOrderView;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.utility.DialogUtility;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class FoTradeOptionV3 extends FuturesOptionsBaseTrade implements ICallback {
    // State flags and telegram serials of this screen.
    protected boolean optionDataPending = false;
    /**
     * Set to true when a send starts and cleared by restoreConfirmButton or when signing throws.
     * SendTPCommand only sends while it is still true, and ComfirmDialog and the direct path in
     * onOrderConfirm skip starting a send while it is set.
     */
    protected boolean orderSubmitting = false;
    /**
     * False after a fresh onCreate and true when a saved state exists. onCreateView requests the
     * first product's option file only when it is false.
     */
    protected boolean optionFileReady = false;
    /**
     * Taken from the ACCOUNTS boolean argument in onCreate and set to true by
     * setupAccountOrderData.
     */
    protected boolean fromAccounts = false;
    /**
     * Set when server S reports status 0. Together with the inherited pending flag for server P,
     * it lets onNetworkStatusChanged2 re-query lastStkCode once, after both servers have come
     * back; both flags are then reset.
     */
    protected boolean dialogShowing = false;
    /**
     * Set when CertificateUtility.signIn throws in RunSignData. SendTPCommand then shows the
     * signing error text instead of the generic send-failure text.
     */
    protected boolean signFailed = false;
    /**
     * Code last passed to getStkData, or the IDCODE entry of a saved state. Empty means no quote
     * has been asked for yet, and onNetworkStatusChanged2 then reloads the option file instead of
     * re-querying.
     */
    protected String lastStkCode = "";
    /**
     * Serial returned by the last PublishTelegram.send from this page. getFile_Popular shows it in
     * a toast when its own send returns a negative value.
     */
    protected int stockPackageNo;

    /**
     * Positions in accountTypes, the order data array that arrives as the FODATA argument, as the
     * optionData activity result or through setupAccountOrderData. Fields ending in 2 describe the
     * second leg, and an empty DATA_DATE2 entry means a single-leg order.
     */
    public static final int DATA_OTRADE = 0;
    public static final int DATA_STOCKID = 1;
    public static final int DATA_DATE = 2;
    public static final int DATA_DATE2 = 3;
    public static final int DATA_STPRICE = 4;
    public static final int DATA_STPRICE2 = 5;
    public static final int DATA_BS = 6;
    public static final int DATA_BS2 = 7;
    public static final int DATA_CAPU = 8;
    public static final int DATA_CAPU2 = 9;
    public static final int DATA_VOL = 10;

    /**
     * Message codes for stk_handler.
     */
    private static final int HANDLE_GET_RANGE = 0;
    /**
     * Codes handled by stk_handler, which compares msg.what against each one in turn, so each
     * value only needs to be distinct.
     */
    private static final int HANDLE_GET_STK = 1;
    private static final int HANDLE_GET_PUSH = 2;
    private static final int HANDLE_UPDATE_ITEM_DATA = 3;
    private static final int HANDLE_GET_FILE = 4;
    private static final int HANDLE_POPULAR_LIST_O = 6;
    private static final int HANDLE_POPULAR_LIMIT = 7;
    private static final int HANDLE_ORDER_PUSH = 8;
    private static final int HANDLE_CLEAR_DATA = 9;
    /**
     * Posted by doConfirm, either directly or from the trade-time query callback, so that
     * onOrderConfirm runs through stk_handler and not inside the network callback.
     */
    private static final int SHOW_CONFIRM_ORDER = 10;

    /**
     * Price type codes, used both as arguments to getPrice and initialOrderCondition and as the
     * stored PRICE. The values 0, 1 and 2 match the positions of limit, market and range market in
     * the menus built in onCreate, so btn_price passes the tapped position straight in. -1 means
     * reset.
     */
    private static final int PRICE_DEFAULT = -1;
    private static final int PRICE_LIMIT = 0;
    private static final int PRICE_MARKET = 1;
    private static final int PRICE_RANGE = 2;

    /**
     * masurePrice reads this field and sets it back to 0 after every ladder lookup, so each caller
     * sets 1 or 2 right before its own call.
     */
    private int priceScaleType = 0; // 0:區間 , 1: 依次上漲 , 2:依次下跌
    /**
     * True for two-leg orders. It decides which TextViews hold the selection (TV_MONTH1/2 and the
     * others with 1 or 2, or the plain TV_MONTH set), the default order condition, the allowed
     * price sign and which TradeInfo fields are filled.
     */
    protected boolean multiLegMode = false;
    /**
     * Current price type, one of the PRICE_ codes. getPrice stores any code other than market or
     * range market as PRICE_LIMIT, and doConfirm checks the numeric format of the price only when
     * the type is limit.
     */
    private int PRICE = -1;
    /**
     * Y when CheckPopuLimit finds the product flagged in the popular list. btn_price then offers
     * only the limit-price entry, unless multi mode or the NPRICE flag chose a list first.
     */
    private String POPULAR_LIMIT_FLAG = "N";

    /**
     * Quotes from the last GETSTK reply: index 0 is the first leg and index 1, when present, the
     * second. It is null until the first reply, and masurePrice, getPrice and SetupPrePrice use
     * that to skip ladder work.
     */
    protected ArrayList<STKItem> stockItems;
    /**
     * Option code from the STKITEM argument with its leading '*' removed. When it is set, doDataID
     * uses it as SelectIDCODE instead of building a code from accountTypes.
     */
    private String targetIdCode;
    /**
     * Code and name of the product chosen in getOptionFile. An empty code makes validateOrderInput
     * report a missing product, and the code is also the key into POPU_MAP and the base of the
     * codes the handler builds.
     */
    private String tmpSelectID = "";
    private String tmpSelectNAME = "";
    /**
     * Option codes of the first and second leg. They are built by handler or
     * setupSelectedStkItemCodeV1/V2, or taken from targetIdCode. getIdCode joins them for quote
     * and push requests, and collectTradeInfo strips a leading '*' before storing them as optId1
     * and optId2.
     */
    private String SelectIDCODE = "";
    private String SelectIDCODE2 = "";
    /**
     * Scheduled expiry dates of the legs, filled only on the weekly-contract paths (handler and
     * setScheduleExpDate) and copied into TradeInfo as dueDate1 and dueDate2.
     */
    protected String firstLegExpDate = "";
    protected String secondLegExpDate = "";
    /**
     * Strategy code from the last StrategyResult picked in multi mode, sent as PLOY by
     * collectTradeInfo.
     */
    private String ploy = "";
    /**
     * The three position-type radios. They are also handed to otradeSwitch, and doData checks the
     * one whose tag equals DATA_OTRADE.
     */
    protected RadioButton[] otradeButtons = new RadioButton[3];
    /**
     * Two-leg price panel, looked up the first time multi mode is entered and null before that.
     * cleanView and setupBestFiveView in multi mode depend on modeCheckedListener having already
     * assigned it.
     */
    protected IOptionPrice multiPriceView = null;
    /**
     * Set by checkCurr when the quote's status has bit 0x400 and both currency fields are
     * non-empty. buildConfirmMessage and collectTradeInfo then add the currency name and code.
     */
    private boolean isShowCurr = false;

    /**
     * Product names and codes split from the 04_Name and 04_Code config properties. They are
     * matched by position, so the same index in each array describes one product.
     */
    private String[] fo_products, fo_products_code;
    /**
     * Option dates from the parsed option file. showOptionMonthPopup and setStrData return at once
     * while it is null.
     */
    private String[] fo_o_list;
    /**
     * Lines of the form key=value that transfid searches by key. RunSignData consults them only
     * when the array is non-null.
     */
    private String[] FODATA = null;
    /**
     * Lines of the POPU_O file and the map built from them, holding the text before '=' as key and
     * the text after it as value. A null POPULAR_ODATA means the file has not been fetched, and
     * GETSTK handling then fetches it instead of checking.
     */
    private String[] POPULAR_ODATA = null;
    private LinkedHashMap<String,String> POPU_MAP = new LinkedHashMap<>();
    /**
     * FO setting read from tpParameters. A value of 1 disables the multi-leg radio in onCreateView
     * and setupAccountOrderData.
     */
    protected int foType = 0;
    /**
     * Re-entry guard for onOrderConfirm. It is cleared on entry and set back to true on each early
     * return, by the dialog buttons, and when a password dialog is shown.
     */
    private boolean ORDERCHECK = true;
    /**
     * Labels for the price-type menu, built in onCreate: fo_price holds limit and market,
     * fo_price_PLUS adds range market, and fo_price_COLD holds limit only.
     */
    private String[] fo_price, fo_price_COLD, fo_price_PLUS;
    /**
     * Strike prices per option date, and their codes, from the option file. setStrData passes both
     * maps to the month popup through the strategy data.
     */
    private LinkedHashMap<String, BigDecimal[]> fo_o_price = new LinkedHashMap<String, BigDecimal[]>();
    private LinkedHashMap<String, String[]> fo_o_price_code = new LinkedHashMap<String, String[]>();

    protected PriceDetailView priceDetailView = null;
    /**
     * Copy of Properties.supportStkOptionWeeklyContract taken in onCreate. It chooses how
     * initTargetState loads the target and whether setupAccountOrderData queries quotes at once.
     */
    protected boolean supportWeeklyContract2;
    /**
     * Shows the chosen price type. Several checks compare its text with the limit label, so the
     * text acts as state as well as display.
     */
    private Button BTN_PRICE;
    protected RadioGroup otradeGroup, orcnGroup;
    protected boolean customOptionFlag = false;
    /**
     * TV_MONTH, TV_STPRICE and TV_CP belong to single mode, and the fields with a 1 or 2 suffix
     * belong to multi mode. setItemTextView binds only the set for the current mode, so the others
     * may still be null. The tags of TV_CP, TV_CP1 and TV_CP2 hold C or P once a call or put is
     * known.
     */
    private TextView TV_ITEMID, TV_MONTH, TV_MONTH1, TV_MONTH2, TV_STPRICE, TV_STPRICE1, TV_STPRICE2, TV_BS1, TV_BS2, TV_CP1, TV_CP2, TV_CP;
    protected SegmentedRadioGroup bsGroup;
    /**
     * Shared FOTradeTypeSetup instance taken in onCreate. It holds the strategy data and the
     * position-type menu setup.
     */
    protected FOTradeTypeSetup otradeSwitch;
    private OptionData optionData;
    PopOption optionMonthPopup;
    /**
     * Expiry filter passed to getOptEx by getStkRange; it is empty in this class.
     */
    protected String optionExpiryFilter = "";
    /**
     * Built from the option file text in parseOptionFileData. The weekly-contract code looks up
     * per-date contract data in it, so it must exist before those paths run.
     */
    protected OptionDataAdapter optionDataAdapter;
    /**
     * Search popup, created on the first tap and reused after that.
     */
    private ViewPagerPopWindow viewPagerPopWindow;

    /**
     * Steps the price one rung up the seek bar's price ladder. A market label is first replaced by
     * the last deal, then masurePrice with priceScaleType 1 returns the next higher rung.
     */
    private View.OnClickListener price_orderUP = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With an empty field there is nothing to step from.
            if (priceInput.getText().toString().equals("")) {
                return;
            }
            // A market label has no numeric value, so the last deal becomes the starting point
            // when a quote exists.
            if (priceInput.getText().toString().contains("市價")) {
                if (stockItem != null) {
                    priceInput.setText(stockItem.deal);
                }
            }
            priceScaleType = 1;
            // The field is read again here, after the market label may have been replaced by the
            // deal.
            priceInput.setText(masurePrice(priceInput.getText().toString()));
            priceInput.setTextColor(Color.WHITE);
            // Moves the seek bar to match the new price.
            SetupPrePrice();
        }
    };

    private View.OnClickListener price_orderDN = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The text is read once here, so masurePrice below receives this value and not the
            // deal written in the market case.
            String price = priceInput.getText().toString();
            if (price.equals("")) {
                return;
            }
            if (price.contains("市價")) {
                if (stockItem != null) {
                    priceInput.setText(stockItem.deal);
                }
            }
            // With 2, masurePrice returns the next lower rung.
            priceScaleType = 2;
            String result = masurePrice(price);
            priceInput.setText(result);
            priceInput.setTextColor(Color.WHITE);
            SetupPrePrice();
        }
    };

    /**
     * Runs work posted from telegram callbacks, push updates and the trade-time query on the
     * handler's thread. callback only posts codes, and the view changes happen here.
     */
    @SuppressLint("HandlerLeak")
    private Handler stk_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Follows the GETFILE reply: shows the loading dialog and requests the expiry list
            // (GETOPTEX) for the product.
            if (msg.what == HANDLE_GET_RANGE) {
                showProgressDialog(accInfo.getMessage("DATA_LOAD"));
                getStkRange();
            } else if(msg.what == HANDLE_GET_STK) {
                // Passed-in order data is applied to the views once, before the quote request.
                // doData clears optionDataPending, so later quote requests skip this step.
                if(optionDataPending) {
                    doData();
                }
                String idCode = getIdCode();
                getStkData(idCode);
            } else if(msg.what == HANDLE_UPDATE_ITEM_DATA) {
                UpdateItemData();
                priceDetailView.settingUpData(stockItem, null);
            } else if(msg.what == HANDLE_GET_PUSH) {
                setupBestFiveView();
                priceDetailView.settingUpData(stockItem, null);
            } else if(msg.what == HANDLE_GET_FILE) {
                showProgressDialog(accInfo.getMessage("DATA_LOAD"));
                getFile();
            }else if(msg.what == HANDLE_POPULAR_LIST_O){
                if(FoTradeOptionV3.this.POPULAR_ODATA == null){
                    getFile_Popular();
                }
            }else if(msg.what == HANDLE_POPULAR_LIMIT){
                CheckPopuLimit();
            }else if(msg.what == HANDLE_ORDER_PUSH){
                String idCode = getIdCode();
                PushStock(idCode);
            }else if(msg.what == HANDLE_CLEAR_DATA){
                clearViewData();
                clearflag();
            } else if (msg.what == SHOW_CONFIRM_ORDER) {
                onOrderConfirm();
            }
        }
    };

    /**
     * 搜尋加入商品
     */
    private View.OnClickListener btn_select_item = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens product search. A chosen code clears the selection and reloads the option file
            // for that product through getOptionFile(0, code), which looks the code up in
            // fo_products_code and stays at position 0 when it is not found.
            if (viewPagerPopWindow == null) {
                viewPagerPopWindow = new ViewPagerPopWindow(activity, ViewPagerPopWindow.StockType.Option);
                viewPagerPopWindow.setFeedbackInterface(new ViewPagerPopWindow.FeedbackInterface() {
                    @Override
                    public void SearchItem(String code) {
                        clearViewData();
                        getOptionFile(0, code);
                    }
                });
            }

            viewPagerPopWindow.show(v);
        }
    };

    /**
     * Tapping a leg row opens the month and strike picker for the current mode.
     */
    private View.OnClickListener btn_select_month = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showOptionMonthPopup(v);
        }
    };

    /**
     * Listener for the two-leg price panel: a tapped price text is copied into the field only when
     * the price type is limit or default, and the placeholders -, -- and empty are ignored.
     */
    private View.OnClickListener price_order = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String price = ((TextView) v).getText().toString();
            if (!price.equals("-") && !price.equals("") &&  !price.equals("--")) {
                if ((PRICE == PRICE_LIMIT) || (PRICE == PRICE_DEFAULT)) {
                    priceInput.setText(price);
                }
            }
        }
    };

    /**
     * Picks the menu list in this order: multi mode always gets limit and market, then the NPRICE
     * flag gets all three, then a popular-limit product gets limit only, and anything else gets
     * limit and market. Because each list starts with limit, market, range market, the tapped
     * position is used directly as a PRICE_ code.
     */
    private View.OnClickListener btn_price = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final String[] priceArr;
            if (multiLegMode) {
                priceArr = fo_price;
            } else if (tpParameters.isNPRICEFLAG()) {
                priceArr = fo_price_PLUS;
            } else if (POPULAR_LIMIT_FLAG.equals("Y")) {
                priceArr = fo_price_COLD;
            } else {
                priceArr = fo_price;
            }

            caDownloadDialog = DialogUtility.showMenuAlertDialog(activity, priceArr, accInfo.getMessage("MSG_FUNC"), false, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // getPrice sets the field and seek bar for the chosen type, then
                    // initialOrderCondition picks ROD or IOC to match it, and the button shows the
                    // chosen label.
                    getPrice(position);
                    initialOrderCondition(position);
                    BTN_PRICE.setText(priceArr[position]);
                    caDownloadDialog.dismiss();
                }
            });

            caDownloadDialog.show();
        }
    };

    /**
     * Switches the page between single (o_rb_single) and multi (o_rb_mult) layouts, resets price
     * type, colours and the seek bar, and then either clears the selection or keeps passed order
     * data for doData.
     */
    protected RadioGroup.OnCheckedChangeListener modeCheckedListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            LinearLayout layout_best5 = (LinearLayout) orderView.findViewById(R.id.layout_option_best5);
            LinearLayout layout_price = (LinearLayout) orderView.findViewById(R.id.layout_option_price);
            RadioGroup option_otrade = (RadioGroup) orderView.findViewById(R.id.o_rg_otrade);
            RadioGroup option_rocn = (RadioGroup) orderView.findViewById(R.id.o_rg_orcn);
            RadioButton o_rb_otrade1 = (RadioButton) orderView.findViewById(R.id.o_rb_otrade1);
            RadioButton o_rb_rod = (RadioButton) orderView.findViewById(R.id.o_rb_rod);
            LinearLayout layout_priceSeekbar = (LinearLayout) orderView.findViewById(R.id.layout_priceseekbar);
            LinearLayout layout_option_bs = (LinearLayout) orderView.findViewById(R.id.layout_option_bs);
            LinearLayout layout_stprice1 = (LinearLayout) orderView.findViewById(R.id.layout_stprice1);
            LinearLayout layout_stprice2 = (LinearLayout) orderView.findViewById(R.id.layout_stprice2);

            // The strategy tab is cleared before the mode-specific setup; setRadioGroupOtrade
            // receives 2 for single mode and 3 for multi mode.
            otradeSwitch.clearTab();
            if(checkedId==R.id.o_rb_single){
                otradeSwitch.setRadioGroupOtrade(2);
                layout_best5.setVisibility(View.VISIBLE);
                layout_price.setVisibility(View.GONE);
                o_rb_rod.setVisibility(View.VISIBLE);
                o_rb_otrade1.setEnabled(true);
                o_rb_rod.setEnabled(true);
                option_otrade.check(R.id.o_rb_otrade1);
                option_rocn.check(R.id.o_rb_rod);

                layout_priceSeekbar.setVisibility(View.VISIBLE);
                multiLegMode = false;
                // Single mode accepts unsigned decimals only. Multi mode below adds the signed
                // flag, because a two-leg price from setMultPrice or the minus button can be
                // negative.
                if (!(priceInput == null)){ priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL); }
                orderView.findViewById(R.id.layout_option_best5).setVisibility(View.VISIBLE);
                orderView.findViewById(R.id.so_layout_PriceView).setVisibility(View.VISIBLE);
                layout_option_bs.setVisibility(View.VISIBLE);
                layout_stprice1.setVisibility(View.VISIBLE);
                layout_stprice2.setVisibility(View.GONE);
                // The listener is detached so clearCheck does not fire bsCheckedListener and recolour the page
                // mid-switch. It is reattached after.
                bsGroup.setOnCheckedChangeListener(null);
                bsGroup.clearCheck();
                bsGroup.setOnCheckedChangeListener(bsCheckedListener);
                // The two-leg panel stops feeding prices into the field while single mode is
                // shown.
                if (multiPriceView != null) {
                    multiPriceView.setOrderPriceListener(null);
                }
                onModeSwitched();
            } else if (checkedId==R.id.o_rb_mult){
                otradeSwitch.setRadioGroupOtrade(3);
                layout_best5.setVisibility(View.GONE);
                layout_price.setVisibility(View.VISIBLE);
                layout_priceSeekbar.setVisibility(View.GONE);
                layout_option_bs.setVisibility(View.GONE);
                layout_stprice1.setVisibility(View.GONE);
                layout_stprice2.setVisibility(View.VISIBLE);
                // Assigned on entering multi mode. cleanView and setupBestFiveView use it
                // afterwards in this mode.
                multiPriceView = (IOptionPrice) orderView.findViewById(R.id.OptionPriceView);
                option_otrade.check(R.id.o_rb_otrade1);
                o_rb_rod.setVisibility(View.GONE);
                // Two-leg orders start as IOC with the ROD option hidden, the same rule
                // initialOrderCondition applies for limit prices in multi mode.
                option_rocn.check(R.id.o_rb_ioc);
                multiLegMode = true;
                if (!(priceInput == null)) { priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED); }
                orderView.findViewById(R.id.layout_option_best5).setVisibility(View.GONE);
                orderView.findViewById(R.id.so_layout_PriceView).setVisibility(View.GONE);
                multiPriceView.setOrderPriceListener(price_order);
                onModeSwitched();
            }

            // Rebinds the TV_ fields to the views of the mode just chosen, before anything below
            // reads them.
            setItemTextView();
            priceSeekBar.setBackGroundDrawable(0, noneBackgroundColor);
            orderView.setBackgroundColor(getResources().getColor(noneBackgroundColor));
            priceSeekBar.SetProgressCenter();
            setItemTextView();
            // Back to limit price. In the PRICE_LIMIT branch getPrice also re-enables the seek bar
            // and the price buttons.
            getPrice(0);
            otradeSwitch.initStrategyData();

            // 若有選過商品(已報價)，單式/複式切換時保留帶入的資料
            if (!optionDataPending) {
                // With no pending order data the whole form is reset, including push registration,
                // quantity and order condition.
                clearViewData();
            } else {
                // With pending data only the quotes are dropped, so the next GETSTK cycle can
                // still run doData into the new mode's views.
                if (stockItems != null) {
                    stockItems.clear();
                }
                stockItem = null;
                secondStockItem = null;
            }
        }
    };

    protected RadioGroup.OnCheckedChangeListener bsCheckedListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            ((RadioButton)orderView.findViewById(R.id.rb_sell)).setTextColor(Color.parseColor("#A3AEB2"));
            ((RadioButton)orderView.findViewById(R.id.rb_buy)).setTextColor(Color.parseColor("#A3AEB2"));
            // Both labels are greyed first, then only the chosen side is drawn white. Buy and sell
            // get their own background and seek bar styles 1 and 2, and -1 from clearCheck returns
            // to the neutral style 0.
            if (checkedId == R.id.rb_buy) {
                orderView.setBackgroundColor(getResources().getColor(buyBackgroundColor));
                priceSeekBar.setBackGroundDrawable(1, buyBackgroundColor);
                ((RadioButton)orderView.findViewById(R.id.rb_buy)).setChecked(true);
                ((RadioButton)orderView.findViewById(R.id.rb_buy)).setTextColor(Color.WHITE);
            }else if (checkedId == R.id.rb_sell) {
                orderView.setBackgroundColor(getResources().getColor(sellBackgroundColor));
                priceSeekBar.setBackGroundDrawable(2, sellBackgroundColor);
                ((RadioButton)orderView.findViewById(R.id.rb_sell)).setChecked(true);
                ((RadioButton)orderView.findViewById(R.id.rb_sell)).setTextColor(Color.WHITE);
            }else if(checkedId == -1){
                priceSeekBar.setBackGroundDrawable(0, noneBackgroundColor);
                ((RadioButton)orderView.findViewById(R.id.rb_buy)).setChecked(false);
                ((RadioButton)orderView.findViewById(R.id.rb_sell)).setChecked(false);
                orderView.setBackgroundColor(getResources().getColor(noneBackgroundColor));
            }
        }
    };

    /**
     * True when stockId equals any comma-separated entry of idList. The loop keeps going after a
     * match, and an empty idList splits into one empty entry, which matches only an empty id.
     */
    private boolean CheckFOLimit(String idList, String stockId){
        boolean limitflag = false;
        String[] idSpliting = idList.split(",");

        for(String idCodeSpliting: idSpliting){
            if(stockId.equals(idCodeSpliting)){
                limitflag = true;
            }
        }
        return  limitflag;
    }

    /**
     * Looks up the selected product in POPU_MAP and falls back to the FITEM entry. In single mode
     * the second comma field of the value decides the flag: for a value like "x,Y", tmp[1] is Y,
     * so the menu is limited and the price resets to limit. Multi mode resets to limit without
     * touching the flag.
     */
    private void CheckPopuLimit(){
        String POPU = POPU_MAP.get(tmpSelectID);
        if(POPU == null){
            POPU = POPU_MAP.get("FITEM");
        }
        if(!multiLegMode){
            String[] tmp = POPU.split(",");
            if (tmp[1].equals("Y")) {
                POPULAR_LIMIT_FLAG = "Y";
                getPrice(0);
                initialOrderCondition(0);
            } else {
                POPULAR_LIMIT_FLAG = "N";
            }
        }else {
            getPrice(0);
            initialOrderCondition(0);
        }
    }

    /**
     * idCode can be two codes joined by a comma, as built by getIdCode. getServerName picks the
     * push server, and hasObserver keeps pushObserver from being added a second time.
     */
    private void PushStock(String idCode) {
        PublishTelegram publishTelegram = PublishTelegram.getInstance();
        publishTelegram.register(publishTelegram.getServerName(idCode, false), idCode);
        if (!NetworkManager.getInstance().hasObserver(pushObserver)) {
            NetworkManager.getInstance().addObserver(pushObserver);
        }
    }

    /**
     * Applies a fresh GETSTK quote to the form. priceInput is the ET_Price view, so the writes
     * below overwrite each other: the order box default price, or else the deal, wins over the
     * first write. A pending five-price value then wins over that, and multi mode replaces it with
     * the spread. A non-limit price type label is written last.
     */
    private void UpdateItemData() {
        if (stockItem != null) {
            priceInput.setText(stockItem.deal);
            if (orderBoxEnabled) {
                if (stockItem != null) {
                    ((EditText) orderView.findViewById(R.id.ET_Price)).setText(tradeUtility.SetupDefaulePrice(
                            stockItem.deal, stockItem.buy, stockItem.sell, stockItem.yClose, orderBox));
                } else {
                    ((EditText) orderView.findViewById(R.id.ET_Price)).setText("");
                }
            } else {
                ((EditText) orderView.findViewById(R.id.ET_Price)).setText(stockItem.deal);
            }
            // A price handed over through tpParameters is used once and then cleared, so later
            // quotes do not reapply it.
            if (tpParameters.getFivePrice() != null && !tpParameters.getFivePrice().equals("")) {
                priceInput.setText(tpParameters.getFivePrice());
                tpParameters.setFivePrice("");
            }
            // The two-leg price comes from both legs' bid and ask, and IOC is forced as in the
            // mode switch.
            if (multiLegMode) {
                orcnGroup.check(R.id.o_rb_ioc);
                setMultiPrice();
            }
            checkCurr();
            setupBestFiveView();
            setPriceSeekbar(1);
            SetupPrePrice();
            setOptionCallPut(stockItem);
            // Removing before adding keeps exactly one watcher attached, however many quotes
            // arrive.
            priceInput.removeTextChangedListener(priceChangeWatcher);
            priceInput.addTextChangedListener(priceChangeWatcher);
            // For a market or range market type the label is written back, because the steps above
            // put a number in the field. Only the labels 限價 and 範圍限價 keep the number.
            if (!TextUtils.equals(BTN_PRICE.getText().toString(), "限價")
                    && !TextUtils.equals(BTN_PRICE.getText().toString(), "範圍限價")) {
                priceInput.setText(BTN_PRICE.getText().toString());
            }
        }
    }

    // 商品狀態含 0x400 時顯示幣別
    private void checkCurr() {
        // Changes nothing without a quote or a non-empty productStatus. The status is parsed as a
        // decimal long, so "1024" has bit 0x400 set and "1" does not. A missing currency code or
        // name leaves the label as it was; with the bit clear a visible label is hidden again.
        TextView tv_curr = (TextView) orderView.findViewById(R.id.tv_curr);
        if (tv_curr != null) {
            if (stockItem != null && !TextUtils.isEmpty(stockItem.productStatus)) {
                if ((Long.parseLong(stockItem.productStatus) & 0x400L) > 0L) {
                    String currencyCode = stockItem.currencyCode;
                    String currencyName = stockItem.currencyName;
                    if (currencyCode == null || currencyName == null) {
                        return;
                    }
                    if (!currencyCode.equals("") && !currencyName.equals("")) {
                        tv_curr.setVisibility(View.VISIBLE);
                        tv_curr.setText("(" + currencyName + ")");
                        tv_curr.setTag(currencyCode);
                        isShowCurr = true;
                    }
                } else if (tv_curr.getVisibility() == View.VISIBLE) {
                    tv_curr.setVisibility(View.GONE);
                    isShowCurr = false;
                }
            }
        }
    }

    /**
     * Checks a price against the seek bar's ladder. Having no quote, an empty value, a non-numeric
     * value or a market label all pass. A numeric price must equal a rung, compared as doubles
     * when getLimitUpDown is set ("10" matches "10.0") and as exact text otherwise. A numeric
     * price with no ladder lists returns false.
     */
    private boolean checkMasurePrice(String price) {
        if (stockItem == null) {
            return true;
        }
        if (!price.equals("") && price.matches("^[-]?\\d+(\\.\\d+)?$") && !price.equals("市價")
                && !price.equals("範圍市價")) {
            if (priceSeekBar.getLimitUpDown()) {
                if (priceSeekBar.upperPrice != null && priceSeekBar.lowerPrice != null) {
                    List<String> prices = new ArrayList<>();
                    // Builds the rungs as lowerPrice reversed, then yClose, then upperPrice; for
                    // example lowerPrice [9.9, 9.8], yClose 10 and upperPrice [10.1, 10.2] give
                    // 9.8, 9.9, 10, 10.1, 10.2.
                    for (int i = 0; i < priceSeekBar.lowerPrice.size(); i++) {
                        prices.add(priceSeekBar.lowerPrice.get(priceSeekBar.lowerPrice.size() - 1 - i));
                    }
                    prices.add(stockItem.yClose);
                    prices.addAll(priceSeekBar.upperPrice);
                    for (int i = 0; i < prices.size(); i++) {
                        if (Double.parseDouble(prices.get(i)) == Double.parseDouble(price)) {
                            return true;
                        }
                    }
                    return false;
                }
            } else {
                if (priceSeekBar.upperPrice != null && priceSeekBar.lowerPrice != null) {
                    List<String> prices = new ArrayList<>();
                    for (int i = 0; i < priceSeekBar.lowerPrice.size(); i++) {
                        prices.add(priceSeekBar.lowerPrice.get(priceSeekBar.lowerPrice.size() - 1 - i));
                    }
                    prices.add(stockItem.yClose);
                    prices.addAll(priceSeekBar.upperPrice);
                    for (int i = 0; i < prices.size(); i++) {
                        if (prices.get(i).equals(price)) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Drops the current selection. It stops push updates, clears quotes and the price, sets
     * quantity to 1 or the order box default, resets position type, condition and price type,
     * blanks the leg views and rechecks the trading time.
     */
    protected void clearViewData() {
        if (NetworkManager.getInstance().hasObserver(pushObserver)) {
            NetworkManager.getInstance().removeObserver(pushObserver);
        }
        if (stockItems != null) {
            stockItems.clear();
        }
        stockItem = null;
        secondStockItem = null;
        priceInput.setText("");
        quantityInput.setText("1");
        // SetupORCN applies the order box condition before the box's default option volume
        // replaces the 1.
        if (orderBoxEnabled) {
            SetupORCN();
            if (orderBoxEnabled) {
                quantityInput.setText(orderBox.getOptionDefaultVol());
            }
        }
        otradeGroup.check(R.id.o_rb_otrade1);
        if (multiLegMode) {
            orcnGroup.check(R.id.o_rb_ioc);
        } else {
            orcnGroup.check(R.id.o_rb_rod);
        }
        // getPrice(-1) clears the field as a limit type. initialOrderCondition(-1) ends with
        // SetupORCN, so an order box condition wins over the ROD or IOC checked just above.
        getPrice(-1);
        initialOrderCondition(-1);
        cleanView();
        otradeSwitch.clearTab();
        checkNormalTradingTime();
    }

    /**
     * Name of the checked position-type button as otradeSwitch reports it. It is the key into the
     * O1OTRADE and O2OTRADE maps and the position text in the confirmation.
     */
    private String getFOTradeName() {
        return otradeSwitch.getSelectedFOTradeName(otradeGroup);
    }

    /**
     * Applies a price type to the field. Limit enables typing and the +/- buttons and pre-fills
     * the first leg's deal, or the spread in multi mode. Market and range market show their fixed
     * label, disable input and the buttons. Any other value is stored as limit with an empty
     * field. The seek bar is enabled only when the stored type is limit.
     */
    private void getPrice(int type) {
        if (type == PRICE_LIMIT) {
            PRICE = PRICE_LIMIT;
            BTN_PRICE.setText("限價");
            // In multi mode the spread from both quotes replaces the deal, and the field is
            // emptied when there is no quote yet.
            if (multiLegMode) {
                if (stockItem != null) {
                    setMultiPrice();
                } else {
                    priceInput.setText("", TextView.BufferType.EDITABLE);
                }
            } else {
                StringBuffer defaultPrice = new StringBuffer("");
                if (stockItems != null && stockItems.size() > 0) {
                    defaultPrice.append(stockItems.get(0).deal);
                }
                priceInput.setText(defaultPrice, TextView.BufferType.EDITABLE);
            }
            priceInput.setEnabled(true);
            priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
            priceInput.postInvalidate();
            ((ImageButton) orderView.findViewById(R.id.Price_Dec)).setEnabled(true);
            ((ImageButton) orderView.findViewById(R.id.Price_In)).setEnabled(true);
        } else if (type == PRICE_MARKET) {
            PRICE = PRICE_MARKET;
            StringBuffer marketText = new StringBuffer("市價");
            priceInput.setText(marketText, TextView.BufferType.EDITABLE);
            // The span draws the fixed label white inside the editable buffer.
            priceInput.getEditableText().setSpan(new ForegroundColorSpan(Color.WHITE), 0, marketText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            priceInput.setEnabled(false);
            priceInput.setInputType(InputType.TYPE_NULL);
            priceInput.postInvalidate();
            ((ImageButton) orderView.findViewById(R.id.Price_Dec)).setEnabled(false);
            ((ImageButton) orderView.findViewById(R.id.Price_In)).setEnabled(false);
        } else if (type == PRICE_RANGE) {
            PRICE = PRICE_RANGE;
            StringBuffer rangeText = new StringBuffer("範圍市價");
            priceInput.setText(rangeText, TextView.BufferType.EDITABLE);
            priceInput.getEditableText().setSpan(new ForegroundColorSpan(Color.WHITE), 0, rangeText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            priceInput.setEnabled(false);
            priceInput.setInputType(InputType.TYPE_NULL);
            priceInput.postInvalidate();
            ((ImageButton) orderView.findViewById(R.id.Price_Dec)).setEnabled(false);
            ((ImageButton) orderView.findViewById(R.id.Price_In)).setEnabled(false);
        } else {
            // The default case stores limit but leaves the +/- buttons in whatever state they had.
            PRICE = PRICE_LIMIT;
            priceInput.setText("", TextView.BufferType.EDITABLE);
            priceInput.setEnabled(true);
            priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
            priceInput.postInvalidate();
        }
        // Market types have no ladder position, so the seek bar is disabled for them.
        if (PRICE != PRICE_LIMIT) {
            priceSeekBar.setEnable(false);
        } else {
            priceSeekBar.setEnable(true);
        }
    }

    private UserInfo getSelectedUser() {
        return userGroup.getMapUserInfo();
    }

    /**
     * Requests the expiry list (GETOPTEX) for the product code kept in TV_ITEMID's tag, with the
     * Friday-expiry and weekly-contract switches taken from Properties. The reply comes back
     * through callback.
     */
    private void getStkRange() {
        String code = TV_ITEMID.getTag().toString();
        boolean expiresOnFri = Properties.getInstance().enableOptionsContractExpiresOnFri;
        boolean weeklyContract = Properties.getInstance().supportStkOptionWeeklyContract;
        String tt = FunctionTelegram.getInstance()
                .getOptEx(code, 0, 100, optionExpiryFilter, false, expiresOnFri, weeklyContract);
        stockPackageNo = PublishTelegram.getInstance().send("S", tt, this);
    }

    /**
     * Picks the order condition for a price type. Limit shows ROD and checks it in single mode,
     * and hides it with IOC in multi mode. Market types hide ROD and check IOC. The default case
     * does what limit does and then lets SetupORCN apply the order box preference.
     */
    private void initialOrderCondition(int type) {
        if (type == PRICE_LIMIT) {
            if (!multiLegMode) {
                orderView.findViewById(R.id.o_rb_rod).setVisibility(View.VISIBLE);
                orcnGroup.check(R.id.o_rb_rod);
            } else {
                orderView.findViewById(R.id.o_rb_rod).setVisibility(View.GONE);
                orcnGroup.check(R.id.o_rb_ioc);
            }
        } else if (type == PRICE_MARKET || type == PRICE_RANGE) {
            orderView.findViewById(R.id.o_rb_rod).setVisibility(View.GONE);
            orcnGroup.check(R.id.o_rb_ioc);
        } else {
            if (!multiLegMode) {
                orderView.findViewById(R.id.o_rb_rod).setVisibility(View.VISIBLE);
                orcnGroup.check(R.id.o_rb_rod);
            } else {
                orderView.findViewById(R.id.o_rb_rod).setVisibility(View.GONE);
                orcnGroup.check(R.id.o_rb_ioc);
            }
            SetupORCN();
        }
    }

    // 依 priceScaleType 取得價格檔位中的相鄰價格
    private String masurePrice(String price) {
        // Returns the input unchanged when there is no quote, it is empty, or the ladder is
        // missing. Otherwise stockItems must be non-empty and price numeric, or this throws.
        if (stockItems == null) {
            return price;
        }
        String result = "";
        if (price.equals("")) {
            return price;
        }
        // The ladder is lowerPrice reversed, then yClose unless the first lower price already
        // equals it (this is checked only when lowerPrice has more than one entry), then
        // upperPrice. Every rung and the input are parsed as floats.
        if (priceSeekBar.upperPrice != null && priceSeekBar.lowerPrice != null) {
            List<String> prices = new ArrayList<>();
            List<Float> values = new ArrayList<>();
            for (int i = 0; i < priceSeekBar.lowerPrice.size(); i++) {
                prices.add(priceSeekBar.lowerPrice.get(priceSeekBar.lowerPrice.size() - 1 - i));
            }
            if (priceSeekBar.lowerPrice.size() > 1 && !priceSeekBar.lowerPrice.get(0).equals(stockItems.get(0).yClose)) {
                prices.add(stockItems.get(0).yClose);
            }
            prices.addAll(priceSeekBar.upperPrice);
            for (String value : prices) {
                values.add(Float.valueOf(value));
            }
            // Finds the nearest rung. The strict comparison keeps the first index on ties. For
            // rungs 9.8, 9.9, 10, 10.1 and input 9.92, the distances 0.12, 0.02, 0.08 and 0.18
            // give index 1.
            float target = Float.valueOf(price);
            float minDiff = Math.abs(values.get(0) - target);
            int index = 0;
            for (int i = 0; i < values.size(); i++) {
                float diff = Math.abs(values.get(i) - target);
                if (minDiff > diff) {
                    index = i;
                    minDiff = diff;
                }
            }
            // Type 0 returns the tick around the rung: rungs 100, 105, 110 at index 1 give "5.0",
            // and unequal gaps give both values labelled up and down. At either end of the ladder
            // the lookup throws and the result stays empty.
            if (priceScaleType == 0) {
                try {
                    float up = values.get(index + 1) - values.get(index);
                    float down = values.get(index) - values.get(index - 1);
                    result = up == down ? Float.toString(up)
                            : "向上:" + Float.toString(up) + "向下" + Float.toString(down);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            } else if (priceScaleType == 1) {
                try {
                    result = prices.get(index + 1);
                } catch (IndexOutOfBoundsException e) {
                    result = stockItem.upPrice;
                }
            } else if (priceScaleType == 2) {
                try {
                    result = prices.get(index - 1);
                } catch (IndexOutOfBoundsException e) {
                    result = stockItem.downPrice;
                }
            }
            // Reset so that a later call which does not set the type gets tick-size mode.
            priceScaleType = 0;
            return result;
        }
        return price;
    }

    /**
     * Builds the two-leg price from the quotes. A buying leg reads its sell (ask) price and a
     * selling leg its buy (bid) price. Legs in the same direction are combined with
     * MathUtility.add, and opposite legs with MathUtility.sub(second, first). Without both quotes
     * the field is emptied.
     */
    private void setMultPrice(boolean firstBuy, boolean secondBuy) {
        if (stockItem != null && secondStockItem != null) {
            String price1 = firstBuy ? stockItem.sell : stockItem.buy;
            String price2 = secondBuy ? secondStockItem.sell : secondStockItem.buy;
            String price = firstBuy == secondBuy ? MathUtility.add(price2, price1) : MathUtility.sub(price2, price1);
            priceInput.setText(price);
            return;
        }
        priceInput.setText("");
    }

    /**
     * Leg 1 counts as buying unless TV_BS1 reads 賣出, so a placeholder such as "--" counts as
     * buying. Leg 2 counts as buying only when it reads 買進.
     */
    private void setMultiPrice() {
        boolean bs1 = TV_BS1.getText().toString().equals("買進") || !TV_BS1.getText().toString().equals("賣出");
        boolean bs2 = TV_BS2.getText().toString().equals("買進");
        setMultPrice(bs1, bs2);
    }

    /**
     * Sets the single-leg call/put label from the quote's code. A leading '*' is dropped, the
     * ninth character and the code go to revOptionDate, and a first result of B shows CALL with
     * tag C while S shows PUT with tag P. The code must be at least nine characters long.
     */
    private void setOptionCallPut(STKItem item) {
        if (item != null) {
            String code = item.code;
            if (code.startsWith("*")) {
                code = code.substring(1);
            }
            String flag = code.substring(8, 9);
            String[] optionInfo = tradeUtility.revOptionDate(flag, code);
            if (optionInfo != null) {
                if (optionInfo[0].equals("B")) {
                    TV_CP.setText("CALL");
                    TV_CP.setTag("C");
                    TV_CP.setTextColor(Color.RED);
                } else if (optionInfo[0].equals("S")) {
                    TV_CP.setText("PUT");
                    TV_CP.setTag("P");
                    TV_CP.setTextColor(Color.GREEN);
                }
            }
        }
    }

    /**
     * Runs checkMasurePrice and shows the off-ladder alert when it fails. It is called when the
     * editor action fires and when the field loses focus, and only if isCancelOrder is false.
     */
    private boolean validatePriceRange(CharSequence price) {
        boolean valid = checkMasurePrice(price.toString());
        if (!valid) {
            showErrorMessage(accInfo.getMessage("ORDER_MASURE_PRICE_ALERT_MSG", "\n"));
        }
        return valid;
    }

    /**
     * Collects user-facing errors for the order form, and an empty buffer means the form is valid.
     * A missing direction or call/put returns at once with only the product warning; the later
     * checks each add a line.
     */
    protected StringBuffer validateOrderInput(View v) {
        StringBuffer msg = new StringBuffer();

        if (!multiLegMode) {
            if (bsGroup.getCheckedRadioButtonId() != R.id.rb_buy && bsGroup.getCheckedRadioButtonId() != R.id.rb_sell) {
                msg.append(accInfo.getMessage("FO_PRODUCTS_W"));
                return msg;
            }
            // The tag holds C or P once a call or put is known, and collectTradeInfo reads it with
            // toString.
            if (TV_CP.getTag() == null) {
                msg.append(accInfo.getMessage("FO_PRODUCTS_W"));
                return msg;
            }
        } else {
            if (!TV_BS1.getText().toString().equals("買進") && !TV_BS1.getText().toString().equals("賣出")) {
                msg.append(accInfo.getMessage("FO_PRODUCTS_W"));
                return msg;
            }
        }

        if (tmpSelectID.equals("")) {
            msg = appendMessage(msg, "OPTIONS_IDCODE_EMPTY");
        }

        String strPrice;
        // The limit-up and limit-down labels stand for the quote's limit prices. stockItem is
        // present here, because doConfirm rejects the order without a quote.
        if (priceInput.getText().toString().equals("漲停價")) {
            strPrice = stockItem.upPrice;
        } else if (priceInput.getText().toString().equals("跌停價")) {
            strPrice = stockItem.downPrice;
        } else {
            strPrice = priceInput.getText().toString();
        }

        // An empty price adds FO_P_EMPTY. An all-zero price such as "0" or "0.00" adds
        // FO_P_IS_ZERO in single mode only; multi mode accepts it.
        if (strPrice.equals("")) {
            msg = appendMessage(msg, "FO_P_EMPTY");
        } else if (strPrice.matches("^[0]+(\\.[0]+)?$") && !multiLegMode) {
            msg = appendMessage(msg, "FO_P_IS_ZERO");
        }

        // Zero or a negative volume adds FO_Q_IS_ZERO, and an empty field adds FO_Q_EMPTY.
        String strVol = ((TextView) v.findViewById(R.id.ET_VOL)).getText().toString();
        if (!strVol.equals("")) {
            if (Integer.parseInt(strVol) <= 0) {
                msg = appendMessage(msg, "FO_Q_IS_ZERO");
            }
        } else {
            msg = appendMessage(msg, "FO_Q_EMPTY");
        }

        return msg;
    }

    /**
     * Puts the message for key on its own line, adding no newline before the first message.
     */
    private StringBuffer appendMessage(StringBuffer sb, String key) {
        if (sb.length() > 0) {
            sb.append("\n");
        }

        sb.append(accInfo.getMessage(key));
        return sb;
    }

    /**
     * Formats the confirmation text from tradeInfo. Single mode lists one leg with price and
     * volume on separate lines. Multi mode lists both legs and puts condition with position type,
     * and price with volume, on shared lines. When isShowCurr is set, the currency name from
     * stockItem follows the price.
     */
    protected String buildConfirmMessage(TradeInfo tradeInfo) {
        // contentView is the confirmation layout inflated in onOrderConfirm, and its account views
        // are bound before the text is built.
        bindAccountView(contentView);
        StringBuilder sb = new StringBuilder();
        if (!multiLegMode) {
            sb.append("商品：" + tradeInfo.getText_Stock() + "\n---------------------------------\n");
            sb.append("買賣：" + tradeInfo.getText_FBS1() + "\n月份：" + tradeInfo.getText_FDate1() + "(履約價格:" + tradeInfo.getText_FPrice1() + ")\n");
            sb.append("C／P：" + tradeInfo.getText_FCP1() + "\n---------------------------------\n條件：" + tradeInfo.getText_FSELECT() + "\n");
            sb.append("倉別：" + tradeInfo.getText_FKIND() + "\n");
            if (isShowCurr) {
                sb.append("價格：").append(tradeInfo.getText_Price()).append("(").append(stockItem.currencyName).append(")").append('\n');
            } else {
                sb.append("價格：").append(tradeInfo.getText_Price()).append('\n');
            }
            sb.append("數量：" + tradeInfo.getVol() + "　口");
        } else {
            sb.append("商品：" + tradeInfo.getText_Stock() + "\n---------------------------------\n");
            sb.append("買賣1：" + tradeInfo.getText_FBS1() + "\n");
            sb.append("月份1：" + tradeInfo.getText_FDate1() + " (履約價格:" + tradeInfo.getText_FPrice1() + ")\n");
            sb.append("C／P1：" + tradeInfo.getText_FCP1() + "\n");

            sb.append("買賣2：" + tradeInfo.getText_FBS2() + "\n");
            sb.append("月份2：" + tradeInfo.getText_FDate2() + " (履約價格:" + tradeInfo.getText_FPrice2() + ")\n");
            sb.append("C／P2：" + tradeInfo.getText_FCP2() + "\n---------------------------------\n");
            sb.append("條件：" + tradeInfo.getText_FSELECT() + "   倉別：" + tradeInfo.getText_FKIND() + "\n");
            if (isShowCurr) {
                sb.append("價格：").append(tradeInfo.getText_Price()).append("(").append(stockItem.currencyName).append(")").append("   數量：" + tradeInfo.getVol() + "口");
            } else {
                sb.append("價格：" + tradeInfo.getText_Price() + "   數量：" + tradeInfo.getVol() + "口");
            }
        }
        return sb.toString();
    }

    /**
     * Builds the TradeInfo for an order from the views. Direction, date, strike and call/put come
     * from bsGroup and the single-mode views, or from the TV_ 1 and 2 views in multi mode. The
     * price labels are turned into codes or numbers, and volume, currency and display texts are
     * added.
     */
    protected TradeInfo collectTradeInfo(View v) {
        TradeInfo tradeInfo = new TradeInfo();
        if (!multiLegMode) {
            String bs, txt_bs;
            if (bsGroup.getCheckedRadioButtonId() == R.id.rb_buy) {
                bs = "B";
                txt_bs = "買進";
            } else if (bsGroup.getCheckedRadioButtonId() == R.id.rb_sell) {
                bs = "S";
                txt_bs = "賣出";
            } else {
                // shouldn't go here
                bs = "B";
                txt_bs = "";
            }

            tradeInfo.setBS(bs);
            tradeInfo.setText_FBS1(txt_bs);

            tradeInfo.setFODATE(TV_MONTH.getText().toString());
            tradeInfo.setSTPRICE(TV_STPRICE.getText().toString());
            tradeInfo.setText_FPrice1(TV_STPRICE.getText().toString());

            // TV_CP's tag is non-null here, because validateOrderInput rejects a null tag before
            // this runs.
            tradeInfo.setCAPU(TV_CP.getTag().toString());
            tradeInfo.setText_FCP1(TV_CP.getText().toString());

            tradeInfo.setText_FDate1(tradeInfo.getFODATE());
            tradeInfo.setStockID(tmpSelectID);
            tradeInfo.setORCN(getOrcn());

            // A leading '*' is stripped so the leg id is sent as the plain option code.
            tradeInfo.optId1 = SelectIDCODE.startsWith("*") ? SelectIDCODE.substring(1) : SelectIDCODE;
            tradeInfo.dueDate1 = firstLegExpDate;
        } else {
            final String bs, txt_bs;
            final String bs2, txt_bs2;
            if (TV_BS1.getText().toString().equals("買進")) {
                bs = "B";
                txt_bs = "買進";
            } else if (TV_BS1.getText().toString().equals("賣出")) {
                bs = "S";
                txt_bs = "賣出";
            } else {
                // shouldn't go here
                bs = "B";
                txt_bs = "";
            }

            if (TV_BS2.getText().toString().equals("買進")) {
                bs2 = "B";
                txt_bs2 = "買進";
            } else if (TV_BS2.getText().toString().equals("賣出")) {
                bs2 = "S";
                txt_bs2 = "賣出";
            } else {
                // shouldn't go here
                bs2 = "B";
                txt_bs2 = "";
            }

            tradeInfo.setBS(bs);
            tradeInfo.setText_FBS1(txt_bs);

            tradeInfo.setBS2(bs2);
            tradeInfo.setText_FBS2(txt_bs2);

            tradeInfo.setPLOY(ploy);

            tradeInfo.setFODATE(TV_MONTH1.getText().toString());
            tradeInfo.setText_FDate1(tradeInfo.getFODATE());

            tradeInfo.setFODATE2(TV_MONTH2.getText().toString());
            tradeInfo.setText_FDate2(tradeInfo.getFODATE2());

            tradeInfo.setSTPRICE(TV_STPRICE1.getText().toString());
            tradeInfo.setText_FPrice1(TV_STPRICE1.getText().toString());

            tradeInfo.setCAPU(TV_CP1.getTag().toString());
            tradeInfo.setText_FCP1(TV_CP1.getText().toString());

            tradeInfo.setSTPRICE2(TV_STPRICE2.getText().toString());
            tradeInfo.setText_FPrice2(TV_STPRICE2.getText().toString());

            tradeInfo.setCAPU2(TV_CP2.getTag().toString());
            tradeInfo.setText_FCP2(TV_CP2.getText().toString());
            tradeInfo.setStockID(tmpSelectID);
            tradeInfo.setORCN(getOrcn());

            tradeInfo.optId1 = SelectIDCODE.startsWith("*") ? SelectIDCODE.substring(1) : SelectIDCODE;
            tradeInfo.dueDate1 = firstLegExpDate;
            tradeInfo.optId2 = SelectIDCODE2.startsWith("*") ? SelectIDCODE2.substring(1) : SelectIDCODE2;
            tradeInfo.dueDate2 = secondLegExpDate;
        }

        // Position-type code from the O1OTRADE map in single mode or the O2OTRADE map in multi
        // mode, keyed by the position name. A failure is only logged and leaves OTRADE unset.
        try {
            if (multiLegMode) {
                tradeInfo.setOTRADE(tpParameters.getO2OTRADE().get(getFOTradeName()));
            } else {
                tradeInfo.setOTRADE(tpParameters.getO1OTRADE().get(getFOTradeName()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        tradeInfo.getStockID();

        String strPrice;
        if (priceInput.getText().toString().equals("漲停價")) {
            strPrice = stockItem.upPrice;
        } else if (priceInput.getText().toString().equals("跌停價")) {
            strPrice = stockItem.downPrice;
        } else {
            strPrice = priceInput.getText().toString();
        }

        // 市價 becomes ORDERPRICE M and 範圍市價 becomes N, with no numeric price. An all-zero number
        // becomes "0", so "0.00" is sent as "0". An empty price leaves both fields unset.
        if (!strPrice.equals("")) {
            if (strPrice.equals("市價")) {
                tradeInfo.setORDERPRICE("M");
            } else if (strPrice.equals("範圍市價")) {
                tradeInfo.setORDERPRICE("N");
            } else {
                if (strPrice.matches("^[0]+(\\.[0]+)?$")) {
                    strPrice = "0";
                }

                tradeInfo.setORDERPRICE(strPrice);
                tradeInfo.setPrice(strPrice);
            }
        }

        String strVol = ((TextView) v.findViewById(R.id.ET_VOL)).getText().toString();
        // The volume is stored only when it is positive. SendTPCommand later checks it and clears
        // it after a send.
        if (!strVol.equals("")) {
            if (Integer.parseInt(strVol) > 0) {
                tradeInfo.setVol(strVol);
            }
        }

        // show curr
        if (isShowCurr) {
            TextView tv_curr = (TextView) v.findViewById(R.id.tv_curr);
            if (tv_curr != null && tv_curr.getTag() != null) {
                tradeInfo.curr = (String) tv_curr.getTag();
            }
        }

        // Display texts for the confirmation are set last, after price and volume are resolved;
        // Text_Price keeps the label-resolved price.
        tradeInfo.setText_Account(accountTitleView.getText().toString());
        tradeInfo.setText_Stock(tmpSelectNAME);
        tradeInfo.setText_FSELECT(getOrcnText());
        tradeInfo.setText_FKIND(getFOTradeName());
        tradeInfo.setText_Price(strPrice);

        applyAfterHoursMarket(v, tradeInfo);

        return tradeInfo;
    }

    /**
     * Condition code sent with the order: ROD gives an empty string, IOC "2", FOK "1", and nothing
     * checked also gives empty.
     */
    private String getOrcn() {
        return orcnGroup.getCheckedRadioButtonId() == R.id.o_rb_rod ? "" : (orcnGroup.getCheckedRadioButtonId() == R.id.o_rb_ioc ? "2" : (orcnGroup.getCheckedRadioButtonId() == R.id.o_rb_fok ? "1" : ""));
    }

    /**
     * Display text for the same choice, used in the confirmation.
     */
    private String getOrcnText() {
        return orcnGroup.getCheckedRadioButtonId() == R.id.o_rb_rod ? "ROD" : (orcnGroup.getCheckedRadioButtonId() == R.id.o_rb_ioc ? "IOC" : (orcnGroup.getCheckedRadioButtonId() == R.id.o_rb_fok ? "FOK" : ""));
    }

    /**
     * Maps a product id through FODATA's key=value lines and returns the value of the first line
     * whose key equals fid, so a line ABC=XYZ turns ABC into XYZ. When no key matches, fid comes
     * back unchanged. A null fid shows FO_NO_DATA and returns null. Each line must contain '='.
     */
    private String transfid(String fid){
        if(fid==null){
            showErrorMessage(accInfo.getMessage("FO_NO_DATA"));
        }else {
            for (String FODATA_line : FODATA) {
                if (FODATA_line.substring(0, FODATA_line.indexOf("=")).equals(fid)) {
                    return FODATA_line.substring(FODATA_line.indexOf("=") + 1, FODATA_line.length());
                }
            }
        }
        return fid;
    }

    /**
     * Colours the confirmation by direction. Single buy or sell uses the confirm buy or sell
     * colour. In multi mode buy-then-sell gets the sell colour and sell-then-buy the buy colour,
     * while equal directions leave the background as it is. The LinearLayout02 block is then
     * removed from the view.
     */
    protected void setupConfirmView(View v, TradeInfo tradeInfo) {
        TradeUtility.getInstance();
        if (multiLegMode) {
            if (tradeInfo.getBS().trim().equals("B") && tradeInfo.getBS2().trim().equals("S")) {
                v.setBackgroundColor(TradeUtility.getConfirmSellBackground());
            } else if (tradeInfo.getBS().trim().equals("S") && tradeInfo.getBS2().trim().equals("B")) {
                v.setBackgroundColor(TradeUtility.getConfirmBuyBackground());
            }
        } else if (tradeInfo.getBS().trim().equals("B")) {
            v.setBackgroundColor(TradeUtility.getConfirmBuyBackground());
        } else if (tradeInfo.getBS().trim().equals("S")) {
            v.setBackgroundColor(TradeUtility.getConfirmSellBackground());
        }

        ((TextView) v.findViewById(R.id.TV_Data)).setTextColor(Color.BLACK);

        LinearLayout layout = (LinearLayout) v.findViewById(R.id.LinearLayout02);
        ViewGroup parent = (ViewGroup) layout.getParent();
        parent.removeView(layout);
    }

    /**
     * Fills the confirmation layout in this order: colours and trimmed layout, message text,
     * trade-time text, then click handling. onOrderConfirm passes contentView as v, so the text
     * lands in the same view.
     */
    protected View prepareConfirmView(View v, TradeInfo tradeInfo) {
        setupConfirmView(v, tradeInfo);
        String strConfirmMsg = buildConfirmMessage(tradeInfo);
        setTradeTimeText(v, tradeInfo);
        ((TextView) contentView.findViewById(R.id.TV_Data)).setText(strConfirmMsg);
        handleOrderClick(v, tradeInfo);
        return v;
    }

    @Override
    protected View createOrderView(LayoutInflater inflater, ViewGroup container) {
        // Layout holding both the single and the multi-leg widgets; the mode listener shows one
        // set at a time.
        return inflater.inflate(R.layout.fo_order_option_v3, container, false);
    }

    /**
     * Reads the STKITEM argument. When present, its code without '*' becomes targetIdCode and its
     * flexFlag sets customOptionFlag; otherwise customOptionFlag comes from the date field of the
     * passed order data.
     */
    protected void loadTargetItem(String accountTypes[]) {
        STKItem targetItem = null;
        if (getArguments() != null) {
            targetItem = (STKItem) getArguments().getParcelable("STKITEM");
        }
        if (targetItem != null) {
            targetIdCode = targetItem.code;
            if (targetIdCode.startsWith("*")) {
                targetIdCode = targetIdCode.substring(1);
            }
            Logger.debug("targetIdCode = " + targetIdCode);

            customOptionFlag = targetItem.flexFlag;
        } else {
            customOptionFlag = TradeHelper.isCustomOptions(accountTypes[DATA_DATE]);
        }
    }

    /**
     * Weekly-contract builds delegate to loadTargetItem. Otherwise the same steps run inline,
     * except that the fallback reads the field this.accountTypes and is skipped when it is null.
     */
    protected void initTargetState(String accountTypes[]) {
        if (supportWeeklyContract2) {
            loadTargetItem(accountTypes);
        } else {
            STKItem targetItem = null;
            if (getArguments() != null) {
                targetItem = (STKItem) getArguments().getParcelable("STKITEM");
            }

            if (targetItem != null) {
                targetIdCode = targetItem.code;
                if (targetIdCode.startsWith("*")) {
                    targetIdCode = targetIdCode.substring(1);
                }
                Logger.debug("targetIdCode = " + targetIdCode);

                customOptionFlag = targetItem.flexFlag;
            } else if (this.accountTypes != null) {
                customOptionFlag = TradeHelper.isCustomOptions(this.accountTypes[DATA_DATE]);
            }
        }
    }

    /**
     * Hook run at the end of each mode switch; empty here so subclasses can add to it.
     */
    protected void onModeSwitched() {
    }

    @Override
    public void doCancel() {
        super.doCancel();
    }

    /**
     * First stage of an order. It needs a quote, and a limit price must be a plain signed decimal
     * such as "12.5" or "-3". When enableFOAfterTimeTrading is off and loading is true, the trade
     * session is queried first. Success, failure and timeout all continue to SHOW_CONFIRM_ORDER,
     * so the order goes on even when the query fails.
     */
    @SuppressLint("InflateParams")
    @Override
    public void doConfirm() {
        if (stockItem == null) {
            DialogUtility.showSimpleAlertDialog(activity, accInfo.getMessage("OPTIONS_IDCODE_EMPTY")).show();
            return;
        }

        if (PRICE == PRICE_LIMIT) {
            String strPrice = priceInput.getText().toString();
            if (!strPrice.matches("^[-]?\\d+(\\.\\d+)?$")) {
                DialogUtility.showSimpleAlertDialog(activity, accInfo.getMessage("FO_P_EMPTY")).show();
                return;
            }
        }

        // Cleared so a result from an earlier order is not reused; only the query below sets it
        // again.
        accountTitles = null;

        if (!Properties.getInstance().enableFOAfterTimeTrading && loading) {
            showProgressDialog("");
            queryTradeTime(stockItem, stockItem.code, "04", new ICallback() {

                @Override
                public void callback(TelegramData td) {
                    stopProgressDialog();

                    if (td.isSuccess()) {
                        String accountTitlesString = ParserTelegram.ParseFQSSpStkTxInfo(td.content);
                        if (!TextUtils.isEmpty(accountTitlesString)) {
                            accountTitles = accountTitlesString.split(",");
                        }

                    } else {
                        showToast(td.message);
                    }
                    // Posted instead of called, so onOrderConfirm runs on stk_handler's thread.
                    stk_handler.sendEmptyMessage(SHOW_CONFIRM_ORDER);

                }

                @Override
                public void callbackTimeout() {
                    stopProgressDialog();
                    showToast("查詢商品盤別逾時");
                    stk_handler.sendEmptyMessage(SHOW_CONFIRM_ORDER);
                }
            });
        } else {
            stk_handler.sendEmptyMessage(SHOW_CONFIRM_ORDER);
        }
    }

    /**
     * Second stage of an order. It validates the form or sends the user to certificate setup,
     * builds tradeInfo, enforces volume limits, and then either shows the confirmation dialog or,
     * when the order box turns confirmation off, sends directly after the password is resolved.
     */
    protected void onOrderConfirm() {
        // ORDERCHECK blocks a second run until one of the exits below sets it back.
        if (!ORDERCHECK) return;
        ORDERCHECK = false;

        userInfo = getSelectedUser();
        if (userInfo.getSelectFCUserDetailInfo() == null) {
            showErrorMessage(accInfo.getMessage("CAN_NOT_GET_ACCOUNTS"));
            ORDERCHECK = true;
            return;
        }

        // Validation runs unless the account needs a certificate and none is stored for this user.
        // In that case the certificate status is checked when REDIRECT_CAAPPLY is Y, the download
        // dialog is shown otherwise, and the order stops.
        if (!(userInfo.getSelectFCUserDetailInfo().isNeedCA() && !CertificateUtility.checkCertSerialExit(activity, accInfo.getTPProdID(), getSelectedUser().getID()))) {
            StringBuffer msg = validateOrderInput(this.orderView);
            if (msg.length() > 0) {
                ORDERCHECK = true;
                showErrorMessage(msg.toString());
                return;
            }
        } else {
            String redirect_caapply = null;
            if (TradeLib.TLHelper.containsFinanceItemKey("REDIRECT_CAAPPLY"))
                redirect_caapply = ((String[]) TradeLib.TLHelper.getFinanceItem("REDIRECT_CAAPPLY"))[0];
            if (redirect_caapply != null && redirect_caapply.equals("Y")) {
                TPLoginInfo lo = new TPLoginInfo();
                lo.SN = "G:" + accInfo.getTPProdID() + CommonInfo.getSimpleSN();
                lo.TimeMargin = CommonUtility.getMargin();
                lo.PhoneModel = PhoneInfo.model;
                lo.PhoneIMEI = PhoneInfo.imei;
                new TPLoginCallback(TradeLib.TLHelper, lo, TradeLib.fingerTouchHelper).checkCAStatus();

            } else {
                showDownloadCADialog();
            }
            ORDERCHECK = true;
            return;
        }

        tradeInfo = collectTradeInfo(orderView);
        if (tpParameters.isCERT64()) {
            tradeInfo.setCERT64(AccountUtility.getCERT64(activity, userInfo));
        }
        tradeInfo.setOU(FS_DB_Utility.getFSOU(activity, accInfo.getTPProdID(), userInfo.getID()));
        if (tradeInfo.getBS().trim().equals("")) {
            ORDERCHECK = true;
            showErrorMessage("請選擇買賣別!!");
            return;
        }

        // For prodId PLS, an order with a strike price may have at most 200 lots and one without a
        // strike at most 100.
        if (accInfo.getTPProdID().equals("PLS")) {
            if (tradeInfo.getSTPRICE() != null && !tradeInfo.getSTPRICE().equals("")) {
                if (Integer.parseInt(tradeInfo.getVol()) > 200) {
                    showErrorMessage("選擇權委託數量不可大於200口");
                    ORDERCHECK = true;
                    return;
                }
            } else if (Integer.parseInt(tradeInfo.getVol()) > 100) {
                showErrorMessage("期貨委託數量不可大於100口");
                ORDERCHECK = true;
                return;
            }
        } else {
            // For other products, ids listed in FO_O_LIMIT_OTHERID are capped at FO_O_LIMIT_OTHER
            // with the first message, and the rest at FO_O_LIMIT with the second. For example,
            // with FO_O_LIMIT 100, an unlisted id and 150 lots, the error names 100.
            int trade_o_limit = 0;
            int default_o_limit = 0;
            int customized_Limit = 0;
            trade_o_limit = Integer.parseInt(tradeInfo.getVol().trim());
            default_o_limit = Integer.parseInt(accInfo.getMessage("FO_O_LIMIT"));
            customized_Limit = Integer.parseInt(accInfo.getMessage("FO_O_LIMIT_OTHER"));
            String limitMsgKey = "";

            //受限下單商品名單
            if (CheckFOLimit(accInfo.getMessage("FO_O_LIMIT_OTHERID"), tradeInfo.getStockID())) {
                limitMsgKey = "FO_O_OUT_OF_RANGE_NEW";
            } else {
                customized_Limit = default_o_limit;
                limitMsgKey = "FO_O_OUT_OF_RANGE_NEW2";
            }

            String msg = accInfo.getMessage(limitMsgKey, "\n", String.valueOf(customized_Limit));
            if (trade_o_limit > customized_Limit) {
                ORDERCHECK = true;
                showErrorMessage(msg);
                return;
            }
        }

        // A fresh confirmation layout is inflated for each order and kept in contentView, where
        // buildConfirmMessage writes.
        contentView = this.activity.getLayoutInflater().inflate(R.layout.accounts_check, null, false);
        prepareConfirmView(contentView, tradeInfo);
        if (orderBoxEnabled) {
            if (orderBox.getComfirmStatu()) {
                ComfirmDialog(contentView);
            } else {
                // Direct send path without a dialog. orderSubmitting blocks a second send until
                // restoreConfirmButton clears it.
                if (!orderSubmitting) {
                    orderSubmitting = true;
                    // With TPWD 1, a stored trade password is used when the user's HideTradeDialog
                    // preference exists; otherwise the password dialog is shown and ORDERCHECK is
                    // released.
                    if (tpParameters.getTPWD() == 1) {
                        String key = TPUtil.getSQLiteKey("HideTradeDialog", userGroup.getMapUserInfo().getID());
                        if (DB_Utility.getPreference(activity, key) != null) {
                            String passwordKey = TPUtil.getSQLiteKey("TWPD", userGroup.getMapUserInfo().getID());
                            byte[] b = DB_Utility.getPreference(activity, passwordKey);
                            String tpPassword = IOUtility.readString(b);
                            tradeInfo.setTPpwd(tpPassword);
                            SendOrder();
                        } else {
                            TPPWD_Dialog();
                            ORDERCHECK = true;
                        }
                    } else {
                        // With a certificate password required, the order is sent when isCheckCAPW
                        // holds and the user already has a password, and the dialog asks for one
                        // otherwise.
                        if (tpParameters.getCAPWD() != 0) {
                            if (tradeUtility.isCheckCAPW() && !getSelectedUser().getCAPWD().equals("")) {
                                SendOrder();
                            } else {
                                CAPWD_Dialog();
                                ORDERCHECK = true;
                            }
                        } else {
                            SendOrder();
                        }
                    }
                }
            }
        } else {
            ComfirmDialog(contentView);
        }
    }

    /**
     * Shows the non-cancelable confirmation. OK repeats the password routing of the direct path,
     * except that any non-zero CAPWD always opens the certificate password dialog. Cancel and Back
     * restore the confirm button and ORDERCHECK.
     */
    private void ComfirmDialog(View v) {
        caDownloadDialog = DialogUtility.showCustomAlertDialog(activity).setView(v).setTitle("委託確認").setCancelable(false).setPositiveButton(accInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ORDERCHECK = true;
                // A tap inside the double-tap window clears the flags instead of sending.
                if (TradeUtility.getInstance().isFastDoubleClick()) {
                    clearflag();
                    return;
                }

                // An order already being sent is not sent again.
                if (orderSubmitting)
                    return;

                orderSubmitting = true;
                if (tpParameters.getTPWD() == 1) {
                    String key = TPUtil.getSQLiteKey("HideTradeDialog", userGroup.getMapUserInfo().getID());
                    if (DB_Utility.getPreference(activity, key) != null) {
                        String passwordKey = TPUtil.getSQLiteKey("TWPD", userGroup.getMapUserInfo().getID());
                        byte[] b = DB_Utility.getPreference(activity, passwordKey);
                        String tpPassword = IOUtility.readString(b);
                        tradeInfo.setTPpwd(tpPassword);
                        SendOrder();
                    } else {
                        TPPWD_Dialog();
                    }
                } else {
                    if (tpParameters.getCAPWD() != 0) {
                        CAPWD_Dialog();
                    } else {
                        SendOrder();
                    }
                }
            }
        }).setNegativeButton(messageProperties.getProperty("CANCEL", ""), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                restoreConfirmButton(true);
                ORDERCHECK = true;
            }
        }).setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    restoreConfirmButton(true);
                    ORDERCHECK = true;
                }
                // Returning false leaves normal Back handling to the dialog after the state is
                // restored.
                return false;
            }
        }).create();
        caDownloadDialog.show();
    }

    /**
     * Builds each leg's option code from the order data. The parts are the product id from
     * replaceOption, the strike without its decimal point left-padded to five digits, the month
     * letter from getOptionDate for the year field and call flag, and one character of the date. A
     * strike "95.5" becomes "955" and then "00955".
     */
    private void setupSelectedStkItemCodeV1() {
        if (!accountTypes[DATA_STPRICE].equals("")) {
            StringBuilder builder = new StringBuilder();
            String rID = TradeHelper.replaceOption(accountTypes[DATA_STOCKID], accountTypes[DATA_DATE]);
            builder.append(rID);

            String stprice = accountTypes[DATA_STPRICE];
            StringBuilder buff = new StringBuilder(stprice);
            if (buff.indexOf(".") != -1) {
                int pos = buff.indexOf(".");
                buff.delete(pos, pos + 1);
            }
            // Pads to five characters; a longer strike is kept whole.
            while (buff.length() < 5) {
                buff.insert(0, "0");
            }
            builder.append(buff.toString());

            // Characters 4 to 5 of the date go to getOptionDate with the call flag, and character
            // 3 is appended after the result; the date text must be at least six characters long.
            String year = accountTypes[DATA_DATE].substring(4, 6);
            String C = TradeUtility.getOptionDate(year, accountTypes[DATA_CAPU].equals("C"));
            builder.append(C);

            String M = accountTypes[DATA_DATE].substring(3, 4);
            builder.append(M);

            if (builder.length() > 0) {
                SelectIDCODE = builder.toString();
            }
        }

        if (!accountTypes[DATA_STPRICE2].equals("")) {
            StringBuilder builder = new StringBuilder();
            String rID = tradeUtility.ReplaceOption(accountTypes[DATA_STOCKID], accountTypes[DATA_DATE2]);
            builder.append(rID);

            String stprice = accountTypes[DATA_STPRICE2];
            StringBuilder buff = new StringBuilder(stprice);
            if (buff.indexOf(".") != -1) {
                int pos = buff.indexOf(".");
                buff.delete(pos, pos + 1);
            }
            while (buff.length() < 5) {
                buff.insert(0, "0");
            }
            builder.append(buff.toString());

            String year = accountTypes[DATA_DATE2].substring(4, 6);
            String  C = TradeUtility.getOptionDate(year, accountTypes[DATA_CAPU2].equals("C"));
            builder.append(C);

            String M = accountTypes[DATA_DATE2].substring(3, 4);
            builder.append(M);

            if (builder.length() > 0) {
                SelectIDCODE2 = builder.toString();
            }
        }
    }

    /**
     * Weekly-contract version: codes are looked up in optionDataAdapter by the date text. The
     * second leg is built only when the first leg's date is present.
     */
    private void setupSelectedStkItemCodeV2() {
        if (!TextUtils.isEmpty(accountTypes[DATA_DATE])) {
            SelectIDCODE = getIdCodeByOptionContractAdapter(
                    accountTypes[DATA_DATE], accountTypes[DATA_STPRICE], accountTypes[DATA_CAPU]);
            if (!TextUtils.isEmpty(accountTypes[DATA_DATE2])) {
                SelectIDCODE2 = getIdCodeByOptionContractAdapter(
                        accountTypes[DATA_DATE2], accountTypes[DATA_STPRICE2], accountTypes[DATA_CAPU2]);
            }
        }
    }

    /**
     * get ap5 symbol by using {@link BaseOptionDataAdapter} for weekly contract.
     * */
    private String getIdCodeByOptionContractAdapter(String date, String strikePrice, String capu) {
        // Returns empty when the adapter has no entry for the date. Otherwise the strike is
        // formatted as in V1, with every '.' removed and zeros added on the left up to five, so
        // "12.5" becomes "00125", before the entry builds the code with the call/put flag.
        BaseOptionDataAdapter.OptionContractDateData dateData = getOptionContractDateData(date);
        if (dateData != null) {
            // 價格要補0填滿
            String formattedStrikePrice = strikePrice.contains(".") ? strikePrice.replace(".", "") : strikePrice;
            String afterPadLeftPrice = StringUtil.leftPadding(formattedStrikePrice, "0", 5);

            return dateData.getOptionCode(afterPadLeftPrice, capu);
        }
        return "";
    }

    /**
     * Returns null when the key is absent. optionDataAdapter must already exist, so this works
     * only after a GETFILE reply has been parsed.
     */
    private BaseOptionDataAdapter.OptionContractDateData getOptionContractDateData(String year) {
        return optionDataAdapter.getAllContractDateData().get(year);
    }

    /**
     * Opens the month and strike picker after copying the current selection into the strategy
     * data. The weekly variant also passes the contract data. PopOption receives handler, which
     * expects message 1 carrying a StrategyResult.
     */
    protected void showOptionMonthPopup(View v) {
        if (fo_o_list == null) return;
        setStrData();

        if (Properties.getInstance().supportStkOptionWeeklyContract) {
            optionMonthPopup = new PopOption(activity, fo_o_list, otradeSwitch.getStrategyData(),
                    optionDataAdapter.getAllContractDateData(), handler, false, multiLegMode);
        } else {
            optionMonthPopup = new PopOption(activity, fo_o_list, otradeSwitch.getStrategyData(), handler, false, multiLegMode);
        }

        optionMonthPopup.showAsDropDown(v);
    }

    /**
     * Copies the option maps, product, mode and target price into the strategy data, then the
     * current leg selection. It returns without calling setStrategyData as soon as a leg is still
     * a placeholder.
     */
    private void setStrData() {
        if (fo_o_list == null) return;
        if (optionData == null) return;

        StrategyData str = otradeSwitch.getStrategyData();

        // set options included date into str
        str.fo_o_list = fo_o_list;

        str.fo_o_price = fo_o_price;

        str.fo_o_price_code = fo_o_price_code;

        // prepare other data
        str.fo_products_code = tmpSelectID;
        str.fo_name = tmpSelectNAME;

        if (multiLegMode) {
            str.fo_kind = PopOption.StyleType.Multi;
        } else {
            str.fo_kind = PopOption.StyleType.Single;
        }

        // The target price is the underlying's last deal, or yClose when there is no deal.
        String yClose = optionData.getTarget().yClose;
        str.TargetPrice = optionData.getTarget().deal != null ? optionData.getTarget().deal : yClose;

        if (multiLegMode) {
            if (TV_BS1.getText().toString().equals("--") || TV_BS1.getText().toString().equals("")) {
                return;
            }

            String date = TV_MONTH1.getText().toString();
            if (date.equals("") || date.equals("--")) {
                return;
            }
            str.StrDate1 = date;
            str.StrPrice1 = TV_STPRICE1.getText().toString();
            str.CP1 = TV_CP1.getText().toString().equals(getString(R.string.option_text_call));
            str.BS1 = TV_BS1.getText().toString().equals("買進");

            date = TV_MONTH2.getText().toString();
            if (date.equals("") || date.equals("--")) {
                return;
            }

            str.StrDate2 = date;
            str.StrPrice2 = TV_STPRICE2.getText().toString();
            str.CP2 = TV_CP2.getText().toString().equals(getString(R.string.option_text_call));
            str.BS2 = TV_BS2.getText().toString().equals("買進");
        } else {
            String date = TV_MONTH.getText().toString();
            if (date.equals("") || date.equals("--")) {
                return;
            }
            str.StrDate1 = date;
            str.StrPrice1 = TV_STPRICE.getText().toString();
            str.CP1 = TV_CP.getText().toString().equals(getString(R.string.option_text_call));

            str.BS1 = bsGroup.getCheckedRadioButtonId() == R.id.rb_buy ? true : false;
        }

        otradeSwitch.setStrategyData(str);
    }

    /*
     * 設定股票代號 月份 履約價 買賣 等資訊，產生期權代碼後查詢報價
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 carries the picker's StrategyResult. The views are updated first, then
            // SelectIDCODE is taken from the result for weekly contracts, or composed as product
            // id (mapped first for short-term dates) plus strike code, month letter and year code.
            if (msg.what == 1) {
                StrategyResult strategyResult = (StrategyResult) msg.obj;

                setOptionDateView(strategyResult);

                // default SelectIDCODE, SelectIDCODE2
                if (Properties.getInstance().supportStkOptionWeeklyContract) {
                    SelectIDCODE = strategyResult.idCode1;
                    firstLegExpDate = strategyResult.opt1ExpDate;
                } else {
                    String idCode1 = tmpSelectID;
                    if (TradeHelper.checkOptionShortTermByDate(strategyResult.StrDate1)) {
                        idCode1 = TradeHelper.getOptionShortTermIdByDate(tmpSelectID, strategyResult.StrDate1);
                    }
                    String month = TradeUtility.getOptionDate(strategyResult.StrDate1.substring(4, 6), strategyResult.CP1);
                    String year = TradeUtility.getOptionYear(strategyResult.StrDate1.substring(0, 4));
                    SelectIDCODE = idCode1 + strategyResult.StrPrice1Code + month + year;
                }
                // Posted before SelectIDCODE2 is set. Both handlers are created on the same
                // thread, so stk_handler runs this message only after this method returns and sees
                // both codes.
                stk_handler.sendEmptyMessage(HANDLE_GET_STK);
                if (multiLegMode) {
                    ploy = strategyResult.ploy;

                    if (Properties.getInstance().supportStkOptionWeeklyContract) {
                        SelectIDCODE2 = strategyResult.idCode2;
                        secondLegExpDate = strategyResult.opt2ExpDate;
                    } else {
                        String idCode2 = tmpSelectID;
                        if (TradeHelper.checkOptionShortTermByDate(strategyResult.StrDate2)) {
                            idCode2 = TradeHelper.getOptionShortTermIdByDate(tmpSelectID, strategyResult.StrDate2);
                        }
                        String month = TradeUtility.getOptionDate(strategyResult.StrDate2.substring(4, 6), strategyResult.CP2);
                        String year = TradeUtility.getOptionYear(strategyResult.StrDate2.substring(0, 4));
                        SelectIDCODE2 = idCode2 + strategyResult.StrPrice2Code + month + year;
                    }
                }
            }
        }
    };

    // 設定 月份/履約價格
    private void setOptionDateView(StrategyResult strategyResult) {
        // A null result blanks the views. Otherwise the price type label goes back to limit and
        // the legs are shown. In multi mode the page colour follows leg 2's direction, because
        // that setting is applied last.
        if (strategyResult == null) {
            cleanView();
        } else {
            BTN_PRICE.setText("限價");
            priceInput.setEnabled(true);
            if (multiLegMode) {
                TV_MONTH1.setText(strategyResult.StrDate1);
                TV_STPRICE1.setText(strategyResult.StrPrice1);

                if (strategyResult.CP1) {
                    TV_CP1.setText(getString(R.string.option_text_call));
                    TV_CP1.setTag("C");
                    TV_CP1.setTextColor(Color.RED);
                } else {
                    TV_CP1.setText(getString(R.string.option_text_put));
                    TV_CP1.setTag("P");
                    TV_CP1.setTextColor(Color.GREEN);
                }

                if (strategyResult.BS1) {
                    TV_BS1.setText(activity.getResources().getString(R.string.option_text_buy));
                    TV_BS1.setTextColor(Color.RED);
                    orderView.setBackgroundColor(getResources().getColor(buyBackgroundColor));
                    priceSeekBar.setBackGroundDrawable(1, buyBackgroundColor);
                } else {
                    TV_BS1.setText(activity.getResources().getString(R.string.option_text_sell));
                    TV_BS1.setTextColor(Color.GREEN);
                    orderView.setBackgroundColor(getResources().getColor(sellBackgroundColor));
                    priceSeekBar.setBackGroundDrawable(2, sellBackgroundColor);
                }

                TV_MONTH2.setText(strategyResult.StrDate2);
                TV_STPRICE2.setText(strategyResult.StrPrice2);

                if (strategyResult.CP2) {
                    TV_CP2.setText(getString(R.string.option_text_call));
                    TV_CP2.setTextColor(Color.RED);
                    TV_CP2.setTag("C");
                } else {
                    TV_CP2.setText(getString(R.string.option_text_put));
                    TV_CP2.setTag("P");
                    TV_CP2.setTextColor(Color.GREEN);
                }

                if (strategyResult.BS2) {
                    TV_BS2.setText(activity.getResources().getString(R.string.option_text_buy));
                    TV_BS2.setTextColor(Color.RED);
                    orderView.setBackgroundColor(getResources().getColor(buyBackgroundColor));
                    priceSeekBar.setBackGroundDrawable(1, buyBackgroundColor);
                } else {
                    TV_BS2.setText(activity.getResources().getString(R.string.option_text_sell));
                    TV_BS2.setTextColor(Color.GREEN);
                    orderView.setBackgroundColor(getResources().getColor(sellBackgroundColor));
                    priceSeekBar.setBackGroundDrawable(2, sellBackgroundColor);
                }
            } else {
                priceSeekBar.setEnable(true);

                TV_MONTH.setText(strategyResult.StrDate1);
                TV_STPRICE.setText(strategyResult.StrPrice1);

                if (strategyResult.CP1) {
                    TV_CP.setText(getString(R.string.option_text_call));
                    TV_CP.setTag("C");
                    TV_CP.setTextColor(Color.RED);
                } else {
                    TV_CP.setText(getString(R.string.option_text_put));
                    TV_CP.setTag("P");
                    TV_CP.setTextColor(Color.GREEN);
                }

                if (strategyResult.BS1) {
                    ((RadioButton) orderView.findViewById(R.id.rb_buy)).setChecked(true);
                    // Checking the radio also fires bsCheckedListener, which sets the same colours.
                    orderView.setBackgroundColor(getResources().getColor(buyBackgroundColor));
                    priceSeekBar.setBackGroundDrawable(1, buyBackgroundColor);
                } else {
                    ((RadioButton) orderView.findViewById(R.id.rb_sell)).setChecked(true);
                    orderView.setBackgroundColor(getResources().getColor(sellBackgroundColor));
                    priceSeekBar.setBackGroundDrawable(2, sellBackgroundColor);
                }
            }

            orderView.invalidate();
        }
    }

    /**
     * Binds the TextViews and row tap listeners of the current mode only, so the other mode's
     * fields keep earlier bindings or stay null.
     */
    protected void setItemTextView() {
        if (multiLegMode) {
            ((TableRow) orderView.findViewById(R.id.option_tr_item1)).setOnClickListener(btn_select_month);
            ((TableRow) orderView.findViewById(R.id.option_tr_item2)).setOnClickListener(btn_select_month);

            TV_MONTH1 = (TextView) orderView.findViewById(R.id.tv_date1);
            TV_MONTH2 = (TextView) orderView.findViewById(R.id.tv_date2);
            TV_STPRICE1 = (TextView) orderView.findViewById(R.id.tv_stprice1);
            TV_STPRICE2 = (TextView) orderView.findViewById(R.id.tv_stprice2);
            TV_CP1 = (TextView) orderView.findViewById(R.id.tv_cp1);
            TV_CP2 = (TextView) orderView.findViewById(R.id.tv_cp2);
            TV_BS1 = (TextView) orderView.findViewById(R.id.tv_bs1);
            TV_BS2 = (TextView) orderView.findViewById(R.id.tv_bs2);
        } else {
            ((TableRow) orderView.findViewById(R.id.option_tr_item)).setOnClickListener(btn_select_month);

            TV_MONTH = (TextView) orderView.findViewById(R.id.tv_date);
            TV_STPRICE = (TextView) orderView.findViewById(R.id.tv_stprice);
            TV_CP = (TextView) orderView.findViewById(R.id.tv_cp);
        }
    }

    /**
     * Puts "--" with black text and an empty tag into the current mode's leg views, then resets
     * colours and empties the detail and five-level panels.
     */
    private void cleanView() {
        priceInput.setText("");
        if (multiLegMode) {
            resetTextView(TV_MONTH1);
            resetTextView(TV_STPRICE1);
            resetTextView(TV_CP1);
            resetTextView(TV_BS1);

            resetTextView(TV_MONTH2);
            resetTextView(TV_STPRICE2);
            resetTextView(TV_CP2);
            resetTextView(TV_BS2);

            // Requires multiPriceView, which modeCheckedListener sets on entering multi mode.
            multiPriceView.clearUpData();
        } else {
            resetTextView(TV_MONTH);
            resetTextView(TV_STPRICE);
            resetTextView(TV_CP);

            // Detached so clearCheck does not run bsCheckedListener.
            bsGroup.setOnCheckedChangeListener(null);
            bsGroup.clearCheck();
            bsGroup.setOnCheckedChangeListener(bsCheckedListener);
            priceSeekBar.setBackGroundDrawable(0, noneBackgroundColor);

        }
        orderView.setBackgroundColor(getResources().getColor(noneBackgroundColor));

        priceDetailView.clearUpData();
        bestFiveOrderView.setItemData(new STKItem());
        bestFiveOrderView.invalidate();
    }

    /**
     * "--" is the placeholder that setStrData treats as an unfilled leg.
     */
    private void resetTextView(TextView tv) {
        tv.setText("--");
        tv.setTextColor(Color.BLACK);
        tv.setTag("");
    }

    /**
     * Builds and wires the page. The seek bar, priceInput and BTN_PRICE are set up before any mode
     * radio check can fire modeCheckedListener. Passed two-leg data switches to multi mode before
     * the option file is requested at the end.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        tradeLocked = true;
        super.onCreateView(inflater, container, savedInstanceState);

        initView();

        setBest5View();

        initPriceView();

        // The seek bar must exist before modeCheckedListener or getPrice can touch it.
        setPriceSeekbar(1);

        otradeGroup = (RadioGroup) orderView.findViewById(R.id.o_rg_otrade);
        otradeButtons[0] = (RadioButton) orderView.findViewById(R.id.o_rb_otrade1);
        otradeButtons[1] = (RadioButton) orderView.findViewById(R.id.o_rb_otrade2);
        otradeButtons[2] = (RadioButton) orderView.findViewById(R.id.o_rb_otrade3);

        // Each position radio gets 1.5/7 of the screen width; 1080 px gives (int) 231.43 = 231 px.
        otradeButtons[0].getLayoutParams().width = (int) (1.5 * UICalculator.getWidth(getContext()) / 7);
        otradeButtons[1].getLayoutParams().width = (int) (1.5 * UICalculator.getWidth(getContext()) / 7);
        otradeButtons[2].getLayoutParams().width = (int) (1.5 * UICalculator.getWidth(getContext()) / 7);

        otradeSwitch.setOtradeRadioButton(otradeButtons);
        otradeSwitch.setRadioGroupOtrade(2);

        bsGroup = (SegmentedRadioGroup) orderView.findViewById(R.id.RadioGroup_BS);
        bsGroup.setOnCheckedChangeListener(bsCheckedListener);

        ((TextView) actionBarView.findViewById(R.id.tv_function_title)).setText(accInfo.getMessage("FO_TRADE_OPTION_TITLE"));

        // mode: single/multi
        ((RadioGroup) orderView.findViewById(R.id.o_rg_mode)).setOnCheckedChangeListener(modeCheckedListener);

        setItemTextView();

        BTN_PRICE = (Button) orderView.findViewById(R.id.btn_o_setprice);
        BTN_PRICE.setOnClickListener(btn_price);

        // priceInput and BTN_PRICE must be assigned before the mode radio is checked below. That
        // check fires modeCheckedListener, which calls getPrice and writes to both.
        priceInput = (EditText) orderView.findViewById(R.id.ET_Price);

        // Passed data with a second date describes a two-leg order, so the page starts in multi
        // mode.
        if (optionDataPending && !accountTypes[DATA_DATE2].equals("")) {
            multiLegMode = true;
            ((RadioGroup) orderView.findViewById(R.id.o_rg_mode)).check(R.id.o_rb_mult);
        }

        // FO 1 allows single-leg orders only.
        foType = tpParameters.getFO();
        if (foType == 1) {
            // 一般交易單式模式
            orderView.findViewById(R.id.o_rb_mult).setEnabled(false);
        }

        // orcnGroup: ROD/IOC/FOK條件選單
        orcnGroup = (RadioGroup) orderView.findViewById(R.id.o_rg_orcn);
        ((RadioButton) orderView.findViewById(R.id.o_rb_rod)).getLayoutParams().width = (int) (1.5 * UICalculator.getWidth(getContext()) / 7);
        ((RadioButton) orderView.findViewById(R.id.o_rb_ioc)).getLayoutParams().width = (int) (1.5 * UICalculator.getWidth(getContext()) / 7);
        ((RadioButton) orderView.findViewById(R.id.o_rb_fok)).getLayoutParams().width = (int) (1.5 * UICalculator.getWidth(getContext()) / 7);
        ((ImageButton) orderView.findViewById(R.id.ib_info)).getLayoutParams().width = (int) (1.5 * UICalculator.getWidth(getContext()) / 7);
        SetupORCN();

        // set default price from quote
        if (stockItems != null) {
            // stockItems is null on first creation, so this runs only when the view is rebuilt.
            if (!multiLegMode && stockItems.size() > 0) {
                priceInput.setText(stockItems.get(0).deal);
            }
            SetupPrePrice();
            priceInput.addTextChangedListener(this.priceChangeWatcher);
        }

        priceInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

        BaseTrade.ButtonListener listener = new BaseTrade.ButtonListener();
        ((ImageButton) orderView.findViewById(R.id.Price_In)).setOnTouchListener(listener);
        ((ImageButton) orderView.findViewById(R.id.Price_Dec)).setOnTouchListener(listener);
        priceInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isCancelOrder()) {
                    return false;
                }
                validatePriceRange(priceInput.getText());
                return false;
            }
        });

        priceInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (isCancelOrder()) {
                    return;
                }
                if (!hasFocus) {
                    validatePriceRange(priceInput.getText());
                }
            }
        });

        // Without passed data the order box's default direction applies (2 buy, 3 sell) if the box
        // is enabled. With passed data, BSMODE 1 or 2 selects buy or sell.
        if (!optionDataPending) {
            if (orderBox.isEnable(0)) {
                if (orderBox.getDefaultBS() == 2) {
                    bsGroup.check(R.id.rb_buy);
                } else if (orderBox.getDefaultBS() == 3) {
                    bsGroup.check(R.id.rb_sell);
                }
            }
        } else {
            if (!TextUtils.isEmpty(accInfo.getBSMODE()) && TextUtils.equals(accInfo.getBSMODE(), "1")) {
                bsGroup.check(R.id.rb_buy);
            } else if (!TextUtils.isEmpty(accInfo.getBSMODE()) && TextUtils.equals(accInfo.getBSMODE(), "2")) {
                bsGroup.check(R.id.rb_sell);
            }
        }

        quantityInput = (EditText) orderView.findViewById(R.id.ET_VOL);

        // Starting volume is 1, or the order box's default option volume when the box is enabled.
        String vol = "1";
        if (orderBoxEnabled) {
            vol = orderBox.getOptionDefaultVol();
        }

        quantityInput.setText(vol);

        ((ImageButton) orderView.findViewById(R.id.IV_VOL_ADD)).setOnTouchListener(listener);
        ((ImageButton) orderView.findViewById(R.id.IV_VOL_DEC)).setOnTouchListener(listener);

        SetupOSSData();

        showORCNINFO();

        // init table data
        initOptionItemData();

        registerKeyboardListener();

        // Only a fresh page requests the option file, starting with the first configured product.
        if (!optionFileReady) {
            getOptionFile(0);
        }

        return orderView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The focus listener is detached here because the view is being torn down while priceInput
        // stays referenced by the fragment.
        priceInput.setOnFocusChangeListener(null);

    }

    /**
     * Both properties must be present, and their lists must line up by position.
     */
    protected void initOptionItemData() {
        String optionNames = configProperties.getProperty("04_Name");
        fo_products = optionNames.split(",");

        String optionCodes = configProperties.getProperty("04_Code");
        fo_products_code = optionCodes.split(",");
    }

    /**
     * Fills the views from accountTypes for the current mode: dates, strikes, call/put, direction
     * (B or S), volume and, if given, the position type matched by button tag. It clears
     * optionDataPending first and accountTypes last, so it runs once per set of passed data.
     */
    public void doData() {
        optionDataPending = false;

        if (multiLegMode) {
            TV_MONTH1.setText(accountTypes[DATA_DATE]);
            TV_STPRICE1.setText(accountTypes[DATA_STPRICE]);

            if (!accountTypes[DATA_CAPU].equals("")) {
                if (accountTypes[DATA_CAPU].equals("C")) {
                    TV_CP1.setText(getString(R.string.option_text_call));
                    TV_CP1.setTag("C");
                    TV_CP1.setTextColor(Color.RED);
                } else {
                    TV_CP1.setText(getString(R.string.option_text_put));
                    TV_CP1.setTag("P");
                    TV_CP1.setTextColor(Color.GREEN);
                }
            }

            if (!accountTypes[DATA_BS].equals("")) {
                if (accountTypes[DATA_BS].equals("B")) {
                    TV_BS1.setText(activity.getResources().getString(R.string.option_text_buy));
                    TV_BS1.setTextColor(Color.RED);
                    orderView.setBackgroundColor(getResources().getColor(buyBackgroundColor));
                } else if (accountTypes[DATA_BS].equals("S")) {
                    TV_BS1.setText(activity.getResources().getString(R.string.option_text_sell));
                    TV_BS1.setTextColor(Color.GREEN);
                    orderView.setBackgroundColor(getResources().getColor(sellBackgroundColor));
                }
            }

            if (!accountTypes[DATA_VOL].equals("")) {
                quantityInput.setText(accountTypes[DATA_VOL]);
            }

            TV_MONTH2.setText(accountTypes[DATA_DATE2]);
            TV_STPRICE2.setText(accountTypes[DATA_STPRICE2]);
            if (!accountTypes[DATA_CAPU2].equals("")) {
                if (accountTypes[DATA_CAPU2].equals("C")) {
                    TV_CP2.setText(getString(R.string.option_text_call));
                    TV_CP2.setTag("C");
                    TV_CP2.setTextColor(Color.RED);
                } else {
                    TV_CP2.setText(getString(R.string.option_text_put));
                    TV_CP2.setTag("P");
                    TV_CP2.setTextColor(Color.GREEN);
                }
            }

            if (!accountTypes[DATA_BS2].equals("")) {
                if (accountTypes[DATA_BS2].equals("B")) {
                    TV_BS2.setText(activity.getResources().getString(R.string.option_text_buy));
                    TV_BS2.setTextColor(Color.RED);
                    orderView.setBackgroundColor(getResources().getColor(buyBackgroundColor));
                } else if (accountTypes[DATA_BS2].equals("S")) {
                    TV_BS2.setText(activity.getResources().getString(R.string.option_text_sell));
                    TV_BS2.setTextColor(Color.GREEN);
                    orderView.setBackgroundColor(getResources().getColor(sellBackgroundColor));
                }
            }
        } else {
            TV_MONTH.setText(accountTypes[DATA_DATE]);
            TV_STPRICE.setText(accountTypes[DATA_STPRICE]);

            // Empty date or strike fields show the "--" placeholder in single mode.
            if (accountTypes[DATA_DATE].equals("")) {
                TV_MONTH.setText("--");
            }
            if (accountTypes[DATA_STPRICE].equals("")) {
                TV_STPRICE.setText("--");
            }

            if (!accountTypes[DATA_CAPU].equals("")) {
                if (accountTypes[DATA_CAPU].equals("C")) {
                    TV_CP.setText(getString(R.string.option_text_call));
                    TV_CP.setTag("C");
                    TV_CP.setTextColor(Color.RED);
                } else {
                    TV_CP.setText(getString(R.string.option_text_put));
                    TV_CP.setTag("P");
                    TV_CP.setTextColor(Color.GREEN);
                }
            }

            if (!accountTypes[DATA_BS].equals("")) {
                if (accountTypes[DATA_BS].equals("B")) {
                    ((RadioButton) orderView.findViewById(R.id.rb_buy)).setChecked(true);
                    priceSeekBar.setBackGroundDrawable(1, buyBackgroundColor);
                } else if (accountTypes[DATA_BS].equals("S")) {
                    ((RadioButton) orderView.findViewById(R.id.rb_sell)).setChecked(true);
                    priceSeekBar.setBackGroundDrawable(2, sellBackgroundColor);
                }
            } else { // 反灰
                priceSeekBar.setBackGroundDrawable(0, noneBackgroundColor);
            }

            if (!accountTypes[DATA_VOL].equals("")) {
                quantityInput.setText(accountTypes[DATA_VOL]);
            }
        }

        // The text "null" is treated as empty. Only visible buttons whose tag equals the code are
        // checked; with no match a toast is shown and the first button is used.
        if (!TextUtils.isEmpty(accountTypes[DATA_OTRADE]) && !accountTypes[DATA_OTRADE].equals("null")) {
            String strOtrade = accountTypes[DATA_OTRADE];
            boolean check = false;
            for (int i = 0; i < otradeButtons.length; i++) {
                RadioButton rb = otradeButtons[i];
                if ((rb != null) && otradeSwitch.isTradeButtonShow(i) && (rb.getTag() != null) && (rb.getTag().equals(strOtrade))) {
                    rb.setChecked(true);
                    check = true;
                }
            }

            if (!check) {
                ToastUtility.showMessage(this.getActivity(), "無法判斷選擇權下單倉別");
                otradeButtons[0].setChecked(true);
            }
        }

        accountTypes = null;
    }

    /**
     * get all option months
     */
    private void getFile() {
        // Requests the product's option file from the options folder. The reply arrives in
        // callback as GETFILE.
        String optFileFolderName = TPUtil.getOptFileFolderName();
        String fileName = TradeHelper.getOptionGetFileName(activity, tmpSelectID);

        String tt = FunctionTelegram.getInstance().getFile(fileName, "00000000000000", optFileFolderName, "");
        stockPackageNo = PublishTelegram.getInstance().send("S", tt, this);
    }

    private void getFile_Popular(){
        String tt = FunctionTelegram.getInstance().getFile("POPU_O", "00000000000000", "", "");

        // The POPU_O reply is handled by this callback and not by callback. Each line must contain
        // '=' with text after it, because split[1] is read. A negative send result shows
        // stockPackageNo in a toast.
        if (PublishTelegram.getInstance().send("S", tt, new ICallback() {
            @Override
            public void callback(TelegramData td) {
                Bundle file = ParserTelegram.parseFile(td.content);

                if (file != null) {
                    String s = CommonUtility.readString(file.getByteArray("DATA"));
                    // The file is split into lines on CRLF.
                    POPULAR_ODATA = s.split("\r\n");
                    for(String POPU_line: POPULAR_ODATA){
                        String[] split_target = POPU_line.split("=");
                        String key   = split_target[0];
                        String value = split_target[1];
                        POPU_MAP.put(key, value);
                    }
                }
                stopProgressDialog();
            }

            @Override
            public void callbackTimeout() {
                stopProgressDialog();
            }
        }) < 0) {
            ToastUtility.showMessage(activity, "stockPackageNo : " + stockPackageNo);
        }
    }

    /**
     * With pending order data the product is located in fo_products_code by DATA_STOCKID. An
     * unknown product drops the data with an error; otherwise its position replaces spinPosition.
     */
    protected void getOptionFile(int spinPosition) {
        // load option data for passed by current account
        if (optionDataPending) {
            boolean isValidate = false;
            for (int i = 0; i < fo_products.length; i++) {
                if (accountTypes[DATA_STOCKID].equals(fo_products_code[i])) {
                    spinPosition = i;
                    isValidate = true;
                    break;
                }
            }
            if (!isValidate) {
                optionDataPending = false;
                accountTypes = null;
                showErrorMessage("下單資料異常，請重新選擇您要下單的商品資料!");
                return;
            }
        }
        getOptionFile(spinPosition, "");
    }

    /**
     * Selects the product at spinPosition, or the one matching itemId, shows its name with the
     * code as tag, and posts HANDLE_GET_FILE, which starts the GETFILE, GETOPTEX and GETSTK chain.
     */
    private void getOptionFile(int spinPosition, String itemId) {
        String opid = "";
        String opname = "";

        if (!TextUtils.isEmpty(itemId)) {
            for (int i = 0; i < fo_products.length; i++) {
                if (itemId.equals(fo_products_code[i])) {
                    spinPosition = i;
                    break;
                }
            }
        }

        opid = fo_products_code[spinPosition];
        opname = fo_products[spinPosition];
        TV_ITEMID.setText(opname);
        TV_ITEMID.setTag(opid);

        // The loading flag comes from isFoeProduct and also decides the '*' prefix in getIdCode
        // and the selector's visibility.
        loading = isFoeProduct(opid, BestFive.MODE_FO_O);
        showAfterTimeSelector(orderView, loading);

        tmpSelectNAME = opname;
        tmpSelectID = opid;

        stk_handler.sendEmptyMessage(HANDLE_GET_FILE);
    }

    /**
     * Id codes for quote and push requests. Single mode gives SelectIDCODE, multi mode joins both
     * legs with a comma, and when loading is true every code gets a '*' prefix, so codes A and B
     * give "*A,*B".
     */
    private String getIdCode() {
        String ret = SelectIDCODE;
        if (multiLegMode) {
            if (loading) {
                ret = SelectIDCODE + "," + "*" + SelectIDCODE2;
            } else {
                ret = SelectIDCODE + "," + SelectIDCODE2;
            }
        }
        return loading ? "*" + ret : ret;
    }

    @Override
    public int getAccountType() {

        return 1;
    }

    public STKItem getFirstSelectItem() {
        return stockItem;
    }

    public STKItem getSecondSelectItem() {
        return secondStockItem;
    }

    @Override
    public BaseTrade.PageOrderType getPageOrderType() {
        return BaseTrade.PageOrderType.Options;
    }

    /**
     * Binds the product name view and its tap-to-search listener.
     */
    @Override
    protected void refreshItemName() {
        TV_ITEMID = (AutoResizeTextView) orderView.findViewById(R.id.ET_ITEMID_INPUT);
        TV_ITEMID.setOnClickListener(btn_select_item);
    }

    /**
     * Opens the option list with request code 100, whose result onActivityResult reads from the
     * optionData extra.
     */
    private void searchItem() {
        accountTypes = null;
        Bundle bundle = new Bundle();
        bundle.putString("FunctionType", "EventManager");
        bundle.putString("FunctionEvent", "OptionFrameList");
        bundle.putBoolean("isOrderPageV2", true);

        Bundle config = new Bundle();
        config.putBoolean("IsTrade", true);

        if (getArguments() != null) {
            config.putString("TargetEventTypeName", getArguments().getString("EventTypeName"));
        }

        bundle.putBundle("Config", config);
        bottomMenuFunction.doFunctionEvent(bundle, 100, this);
    }

    @Override
    protected void initPriceView() {
        priceDetailView = (PriceDetailView) orderView.findViewById(R.id.PriceView);
        priceDetailView.createLayout();
        priceDetailView.clearUpData();
    }

    @Override
    public void initView() {
        super.initView();
        showAfterTimeSelector(orderView, false);
    }

    /**
     * Taps on bid or ask rows copy the price into the field, but only while the price type label
     * is limit and the price is not empty or "--".
     */
    @Override
    public void setBest5View() {
        bestFiveOrderView = (BestFiveOrderView) orderView.findViewById(R.id.BestFive);
        if (stockItem == null) {
            bestFiveOrderView.setItemData(new STKItem());
        } else {
            bestFiveOrderView.setItemData(stockItem);
        }
        bestFiveOrderView.setStageMode(3);
        bestFiveOrderView.setIsOrderPage(true);
        bestFiveOrderView.setVisibility(View.VISIBLE);
        bestFiveOrderView.setTextSize(UICalculator.getRatioWidth(activity, 16));
        bestFiveOrderView.setTopTextSize(UICalculator.getRatioWidth(activity, 16));
        bestFiveOrderView.setTopHeight(UICalculator.getRatioWidth(activity, 20));
        bestFiveOrderView.invalidate();
        bestFiveOrderView.setOnBuySellClick(new BestFiveOrderView.OnBuySellClick() {
            @Override
            public void clickBuy(STKItem stkItem, int price_position, String price) {
                if (BTN_PRICE.getText().equals("限價")) {
                    if ((price != null) && (!price.equals("")) && (!price.equals("--"))) {
                        priceInput.setText(price);
                    }
                }
            }

            @Override
            public void clickSell(STKItem stkItem, int price_position, String price) {
                if (BTN_PRICE.getText().equals("限價")) {
                    if ((price != null) && (!price.equals("")) && (!price.equals("--"))) {
                        priceInput.setText(price);
                    }
                }
            }
        });
    }

    /**
     * Single mode shows the first leg's five-level view, marked virtual when marketType is "03".
     * Multi mode needs both quotes and feeds them with the leg selection to the two-leg panel.
     * Exceptions are only logged.
     */
    @Override
    public void setupBestFiveView() {
        try {
            if (!multiLegMode) {
                if (stockItem == null) {
                    return;
                }
                if (bestFiveOrderView != null) {
                    bestFiveOrderView.setVisibility(View.VISIBLE);
                    bestFiveOrderView.setItemData(stockItem);
                    bestFiveOrderView.setVirtual(stockItem != null && stockItem.marketType != null && stockItem.marketType.equals("03"));
                    bestFiveOrderView.invalidate();
                }
            } else {
                if ((stockItem == null) || (secondStockItem == null)) {
                    return;
                }

                multiPriceView.clearUpData();

                // Same direction rule as setMultiPrice: leg 1 counts as buying unless it reads 賣出.
                boolean bs1 = TV_BS1.getText().toString().equals("買進") ? true : !TV_BS1.getText().toString().equals("賣出") ? true : false;
                boolean bs2 = TV_BS2.getText().toString().equals("買進");

                Bundle bd = new Bundle();
                String month = TV_MONTH1.getText().toString();
                String month2 = TV_MONTH2.getText().toString();
                String stPrice = TV_STPRICE1.getText().toString();
                String stPrice2 = TV_STPRICE2.getText().toString();
                String CP = TV_CP1.getTag().toString();
                String CP2 = TV_CP2.getTag().toString();
                // The first four characters of each date text are dropped before the dates go to
                // the panel.
                bd.putString("MONTH", month.substring(4, month.length()));
                bd.putString("MONTH2", month2.substring(4, month2.length()));
                bd.putString("STPRICE", stPrice);
                bd.putString("STPRICE2", stPrice2);
                bd.putString("CP", CP);
                bd.putString("CP2", CP2);
                bd.putBoolean("BS", bs1);
                bd.putBoolean("BS2", bs2);
                multiPriceView.settingUpData(stockItem, secondStockItem, bd);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // STKITEM 推送
    @Override
    public void pushStockData(STKItem stkItem) {
        // Merges pushed fields into whichever leg has the same code, then posts a redraw.
        // stockItem must be set, and secondStockItem as well in multi mode.
        if (this.stockItem.code.equals(stkItem.code)) {
            STKItemUtility.updateItem(this.stockItem, stkItem);
        }

        if (multiLegMode) {
            if (this.secondStockItem.code.equals(stkItem.code)) {
                STKItemUtility.updateItem(this.secondStockItem, stkItem);
            }
        }

        stk_handler.sendEmptyMessage(HANDLE_GET_PUSH);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of searchItem. The returned array becomes pending order data, which doDataID and
        // doData apply when the next GETOPTEX and GETSTK replies arrive.
        if (requestCode == 100) {
            if (data != null) {
                accountTypes = data.getStringArrayExtra("optionData");
                optionDataPending = true;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Prepares state that needs no views: strategy setup, price menu labels, strategy files
        // from storage, and passed FODATA order data.
        otradeSwitch = FOTradeTypeSetup.getInstance();
        otradeSwitch.initStrategyData();
        otradeSwitch.initOtradeMenu(tpParameters);

        supportWeeklyContract2 = Properties.getInstance().supportStkOptionWeeklyContract;
        userInfo = loadAccountsForUser(accountLoadEnabled, 1);

        String price1Str = accInfo.getMessage("LIMIT_PRICE");
        String price2Str = accInfo.getMessage("MARKET_PRICE");
        String price3Str = accInfo.getMessage("RANGE_MARKET");
        fo_price_PLUS = new String[] { price1Str, price2Str, price3Str };
        fo_price_COLD = new String[] { price1Str };
        fo_price = new String[] { price1Str, price2Str };

        StrategyInfo.clear();

        // strategy.txt and strat_detail.txt are read as CRLF-separated lines into StrategyInfo,
        // each only when the file loads.
        byte[] data = IOUtility.loadFile(activity, "strategy.txt");
        if (data != null) {
            String str = IOUtility.readString(data);
            String[] infos = str.split("\r\n");
            TPUtil.setupStrategy(infos, StrategyInfo.getInstance());
        }

        data = IOUtility.loadFile(activity, "strat_detail.txt");
        if (data != null) {
            String detailStr = IOUtility.readString(data);
            String[] infos2 = detailStr.split("\r\n");
            TPUtil.setupStrategyDetail(infos2, StrategyInfo.getInstance());
        }

        // 外部帶入的選擇權下單資料
        if (getArguments() != null) {
            // Only the product id field is stripped of its leading '*'. Setting optionDataPending
            // makes the views and the quote chain apply the data later.
            accountTypes = getArguments().getStringArray("FODATA");
            if (accountTypes != null) {
                Logger.debug("===== DATA BEGIN =====");
                for (int i=0; i < accountTypes.length; i++) {
                    Logger.debug("["+i+"]=" + accountTypes[i]);

                    // 商品代號去除開頭的 "*"
                    if (i == DATA_STOCKID && accountTypes[i].startsWith("*")) {
                        accountTypes[i] = accountTypes[i].substring(1);
                    }
                }
                Logger.debug("===== DATA END=====");

                optionDataPending = true;
                fromAccounts = getArguments().getBoolean("ACCOUNTS", false);

                initTargetState(accountTypes);
            }
        }

        // A push observer left from an earlier instance is removed.
        if (NetworkManager.getInstance().hasObserver(pushObserver)) {
            NetworkManager.getInstance().removeObserver(pushObserver);
        }

        // A saved state means the option file was already loaded, so onCreateView skips the
        // request.
        if (savedInstanceState == null) {
            optionFileReady = false;
            lastStkCode = "";
        } else {
            lastStkCode = savedInstanceState.getString("IDCODE");
            optionFileReady = true;
        }
    }

    /**
     * Loads an order from account data into the page. It clears the form, copies the array,
     * switches mode by DATA_DATE2, then reloads the product's option file. Without weekly
     * contracts it also resolves codes, fills views and queries quotes at once instead of waiting
     * for GETOPTEX.
     */
    protected void setupAccountOrderData(String[] orderData) {
        clearViewData();
        stockItem = null;
        accountTypes = orderData.clone();
        optionDataPending = true;
        fromAccounts = true;
        quantityInput.setText(accountTypes[DATA_VOL]);
        if (NetworkManager.getInstance().hasObserver(pushObserver)) {
            NetworkManager.getInstance().removeObserver(pushObserver);
        }
        int position = 0;
        if (!accountTypes[DATA_DATE2].equals("")) {
            multiLegMode = true;
            ((RadioGroup) orderView.findViewById(R.id.o_rg_mode)).check(R.id.o_rb_mult);
        } else {
            multiLegMode = false;
            ((RadioGroup) orderView.findViewById(R.id.o_rg_mode)).check(R.id.o_rb_single);
        }
        foType = tpParameters.getFO();
        if (foType == 1) {
            orderView.findViewById(R.id.o_rb_mult).setEnabled(false);
        }
        String stockId = accountTypes[DATA_STOCKID];
        if (!TextUtils.isEmpty(stockId)) {
            for (int i = 0; i < fo_products.length; i++) {
                if (stockId.equals(fo_products_code[i])) {
                    position = i;
                    break;
                }
            }
        }
        getOptionFile(position);
        if (!supportWeeklyContract2) {
            doDataID();
            if (optionDataPending) {
                doData();
            }
            getStkData(getIdCode());
        }
    }

    /**
     * Finds and initialises the seek bar for marketType, centres it and colours it by direction.
     * With a quote it wires listeners: type 0 jumps to limit up or down, other types step by tick.
     * SetInfo then passes the quote's limits. Without a quote the bar goes neutral.
     */
    private void setPriceSeekbar(int marketType) {
        priceSeekBar = (PriceSeekBar) orderView.findViewById(R.id.SeekBar);
        priceSeekBar.init(marketType);
        priceSeekBar.SetProgressCenter();
        if (priceSeekBar != null) {
            priceSeekBar.SetProgressCenter();
            if (bsGroup != null) {
                if (bsGroup.getCheckedRadioButtonId() == R.id.rb_buy) {
                    priceSeekBar.setBackGroundDrawable(1, buyBackgroundColor);
                } else if (bsGroup.getCheckedRadioButtonId() == R.id.rb_sell) {
                    priceSeekBar.setBackGroundDrawable(2, sellBackgroundColor);
                }
            }
        }

        if (stockItem != null) {
            if (priceSeekBar != null) {
                if (marketType == 0) {
                    priceSeekBar.setOrderUPListener(price_orderUPtoMax);
                    priceSeekBar.setOrderDNListener(price_orderDNtoLow);
                } else {
                    priceSeekBar.setPriceOnTouchAddListener(new BaseTrade.PriceAddOnTouchListener());
                    priceSeekBar.setPriceOnTouchDecListener(new BaseTrade.PriceDecOnTouchListener());
                }
                priceSeekBar.setOrderSeekListener(price_seekbar_listen);
                priceSeekBar.SetInfo(stockItem.marketType, stockItem.marketType, stockItem.yClose, stockItem.upPrice, stockItem.downPrice, tmpSelectID);
            }
        } else if (stockItem == null) {
            priceSeekBar.setBackGroundDrawable(0, noneBackgroundColor);
        }
    }

    /**
     * Shows the limit-up label and moves the bar to its top end.
     */
    private View.OnClickListener price_orderUPtoMax = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            limitUp();
            priceSeekBar.setSeerBartoMAX();
        }
    };
    /**
     * Shows the limit-down label and moves the bar to its bottom end.
     */
    private View.OnClickListener price_orderDNtoLow = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            limitDown();
            priceSeekBar.setSeerBartoMIN();
        }
    };

    /**
     * Dragging writes the price for the bar position into ET_Price. On release the bar snaps to
     * the price text and SetupPrePrice runs.
     */
    private SeekBar.OnSeekBarChangeListener price_seekbar_listen = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekbar) {
            priceSeekBar.SetPrice_to_Progress(priceInput.getText().toString());
            SetupPrePrice();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekbar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
            if (fromUser) {
                priceSeekBar.SetProgress_to_Price((EditText) orderView.findViewById(R.id.ET_Price));
            }
        }
    };

    /**
     * The label is text and not a number; validateOrderInput and collectTradeInfo replace it with
     * stockItem.upPrice.
     */
    private void limitUp() {
        priceInput.setText("漲停價");
        quantityInput.requestFocus();
        priceInput.setTextColor(Color.RED);
    }

    /**
     * Same as limitUp, for the limit-down label and stockItem.downPrice.
     */
    private void limitDown() {
        priceInput.setText("跌停價");
        quantityInput.requestFocus();
        priceInput.setTextColor(0xFF006600);
    }

    /**
     * Plus button. It runs only with a quote, the limit type, and numeric or limit-label text.
     * Limit labels become their numeric prices, and multi mode adds one tick. Single mode moves up
     * the ladder.
     */
    @Override
    public void buttonEventPriceAdd() {
        String tmp = priceInput.getText().toString();
        if (!checkPriceStyle()) {
            return;
        }

        String price;
        // 使用者輸入文字，調整 EditText 更顯示漲停價
        if (tmp.contains("漲停")) {
            price = stockItem.upPrice;
        } else if (tmp.contains("跌停")) {
            price = stockItem.downPrice;
        } else if (multiLegMode) {
            TickInfo tick = priceSeekBar.getTick(stockItem.marketType, priceSeekBar.getKey(), tmp, true);
            if (tick == null) {
                return;
            }
            price = MathUtility.add(tmp, tick.tick);
        } else// single mode
            if (MathUtility.signsum(tmp) == -1) {
                priceScaleType = 2;

                // 負數處理：上下關係需要對調
                price = "-" + masurePrice(MathUtility.abs(tmp));
            } else {
                priceScaleType = 1;

                price = masurePrice(tmp);
            }

        priceInput.setText(price);
        priceInput.setTextColor(Color.WHITE);

        // 鍵入PRICE 自動調整 SeekBar
        SetupPrePrice();
    }

    /**
     * Minus button, the mirror of the plus button. In multi mode one tick is subtracted only when
     * the result stays above -99999, otherwise the price is kept.
     */
    @Override
    public void buttonEventPriceDec() {
        String tmp = priceInput.getText().toString();
        if (!checkPriceStyle()) {
            return;
        }

        String price;
        // 使用者輸入文字，調整 EditText 更顯示漲停價
        if (tmp.contains("漲停")) {
            price = stockItem.upPrice;
        } else if (tmp.contains("跌停")) {
            price = stockItem.downPrice;
        } else if (multiLegMode) {
            TickInfo tick = priceSeekBar.getTick(stockItem.marketType, priceSeekBar.getKey(), tmp, false);
            if (tick == null) {
                return;
            }
            String tickValue = tick.tick;
            price = tmp;
            // limit to >-99999
            if (Float.valueOf(MathUtility.sub(tmp, tickValue)) > -99999.0F) {
                price = MathUtility.sub(tmp, tickValue);
            }
        } else {// 若price == 範圍市價/市價，不會進來
            // For a negative price the absolute value moves one rung up before negating, so -5
            // with rungs 4.95, 5, 5.05 gives -5.05.
            if (MathUtility.signsum(tmp) == -1) {
                priceScaleType = 1;

                // 負數處理：上下關係需要對調
                price = "-" + masurePrice(MathUtility.abs(tmp));
            } else {
                priceScaleType = 2;

                price = masurePrice(tmp);
            }

        }

        priceInput.setText(price);

        priceInput.setTextColor(Color.WHITE);

        SetupPrePrice();
    }

    /**
     * Moves the seek bar to match the price text. Market labels centre it. A number is mapped by
     * SetPrice_to_Progress, except a price equal to both yClose and downPrice, which sets progress
     * 0. Nothing happens before the first quote.
     */
    @Override
    public void SetupPrePrice() {
        String price = priceInput.getText().toString();
        if (price.contains("市價")) {
            priceSeekBar.SetProgressCenter();
        } else if (!TextUtils.isEmpty(price)) {
            if (stockItems != null && stockItems.size() > 0) {
                if (!(price.equals(stockItems.get(0).yClose) && price.equals(stockItems.get(0).downPrice))) {
                    priceSeekBar.SetPrice_to_Progress(price);
                } else {
                    priceSeekBar.setSeerBarProgress(0);
                }

            }
        }
    }

    /**
     * An empty field or a value below 1 becomes 1, and anything else goes up by one, so 3 becomes
     * 4.
     */
    @Override
    public void buttonEventVolAdd() {
        if (quantityInput.getText() != null) {
            if (quantityInput.getText().toString().trim().equals("")) {
                quantityInput.setText("1");
            } else {
                int vol = Integer.parseInt(quantityInput.getText().toString());
                if (vol < 1) {
                    quantityInput.setText("1");
                    return;
                }

                quantityInput.setText(String.valueOf(vol + 1));
            }
        }
        return;
    }

    /**
     * The floor is 1: an empty field, 1 or less becomes 1, and 5 becomes 4.
     */
    @Override
    public void buttonEventVolDec() {
        if (quantityInput.getText() != null) {
            if (quantityInput.getText().toString().trim().equals("")) {
                quantityInput.setText("1");
            } else {
                int vol = Integer.parseInt(quantityInput.getText().toString());
                if (vol <= 1) {
                    quantityInput.setText("1");
                    return;
                }

                quantityInput.setText(String.valueOf(vol - 1));
            }
        }
        return;
    }

    /**
     * Handles network replies. When both codes are 0, the reply is parsed and handled by funcID.
     * Otherwise its message is shown and the form is cleared or just the flags reset. The progress
     * dialog is stopped in both cases.
     */
    @Override
    public void callback(TelegramData td) {
        if ((td.peterCode == 0) && (td.gatewayCode == 0)) {
            TPTelegramData tpTelegramData = TPParse.parseTelegram(activity, td);
            String funcID = tpTelegramData.funcID;
            switch (funcID) {
                // Order reply: shown as an active popup or a dialog (FO_DONE when there is no
                // message), then the form is cleared or only the flags are reset.
                case "W1011": {
                    AccountsObject accountsObject = (AccountsObject) tpTelegramData.tp;
                    if (accInfo.isACTIVE_POP_MSG()) {
                        sendActiveMsg(accountsObject);
                    } else {
                        if ((accountsObject == null) || (accountsObject.getMSG() == null)) {
                            showErrorMessage(accInfo.getMessage("FO_DONE"));
                        } else {
                            showErrorMessage(accountsObject.getMSG());
                        }
                    }

                    if (clearDataAfterOrder()) {
                        stk_handler.sendEmptyMessage(HANDLE_CLEAR_DATA);
                    } else {
                        clearflag();
                    }
                    break;
                }

                // Expiry list reply: stored in optionData and trimmed by removeOptionMonths when
                // loading is true. Pending order data now resolves its leg codes and requests
                // quotes.
                case "GETOPTEX": {// 接收所有選報價日期
                    optionData = ParserTelegram.parseOptEX(CommonUtility.copyByteArray(td.content));

                    if (optionData != null) {
                        if (loading) {
                            optionData = removeOptionMonths(optionData);
                        }

                        if (optionDataPending) {
                            doDataID();
                        }
                    } else {
                        ToastUtility.showMessage(activity, td.message);
                    }

                    break;
                }

                // Quote reply: the first entry is leg 1 and the second, if any, leg 2. An error on
                // either leg is shown instead of updating the page.
                case "GETSTK": {// 接收股票代號及股票資訊
                    stockItems = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(td.content)).list;
                    stockItem = stockItems.get(0);

                    if (stockItems.size() > 1) {
                        secondStockItem = stockItems.get(1);
                    }

                    if ((stockItem.error != null) && (!stockItem.error.equals(""))) {
                        showErrorMessage(stockItem.error);
                    } else if ((secondStockItem != null) && (secondStockItem.error != null) && (!secondStockItem.error.equals(""))) {
                        showErrorMessage(secondStockItem.error);
                    } else if (stockItems != null) {
                        String strSPE = getSTKItemSpecialTagValue(stockItem, "I_2");
                        boolean special = false;
                        if (!TextUtils.isEmpty(strSPE) && strSPE.equalsIgnoreCase("Y")) {
                            special = true;
                        }

                        // An I_2 tag of Y on a product not yet marked loading re-requests the
                        // quote with a '*' prefix and switches to loading, leaving before any view
                        // update.
                        if (!loading && special) {
                            getStkData("*" + stockItem.code);
                            loading = true;
                            updateFoeFile(0, tmpSelectID);
                            break;
                        }
                        stk_handler.sendEmptyMessage(HANDLE_UPDATE_ITEM_DATA);
                        stk_handler.sendEmptyMessageDelayed(HANDLE_ORDER_PUSH, 1000);
                        if(accInfo.isFO_POPULAR()){
                            if(POPULAR_ODATA == null) {
                                stk_handler.sendEmptyMessage(HANDLE_POPULAR_LIST_O);
                            }else{
                                stk_handler.sendEmptyMessage(HANDLE_POPULAR_LIMIT);
                            }
                        }
                    }
                    break;
                }

                // Option file reply: parsed into the adapter and the date and strike maps, then
                // the expiry list is requested even when the file did not parse.
                case "GETFILE": {// 接收選擇權商品檔
                    Bundle file = ParserTelegram.parseFile(td.content);
                    if (file != null) {
                        String s = CommonUtility.readString(file.getByteArray("DATA"));
                        parseOptionFileData(s);
                    }
                    stk_handler.sendEmptyMessage(HANDLE_GET_RANGE);
                }

                break;
            }

            stopProgressDialog();
        } else {
            if (td.message != null && td.message.length() > 0) {
                showErrorMessage(td.message);
            }
            stopProgressDialog();
            if (clearDataAfterOrder()) {
                stk_handler.sendEmptyMessage(HANDLE_CLEAR_DATA);
            } else {
                clearflag();
            }
        }
    }

    /**
     * Builds the adapter from the file text and takes its date array and strike maps; the casts
     * need the adapter's maps to be LinkedHashMaps.
     */
    private void parseOptionFileData(String data) {
        optionDataAdapter = TPUtil.createOptionDataAdapter(activity, data);
        fo_o_list = ((BaseOptionDataAdapter) optionDataAdapter).getOptionDateArray();
        fo_o_price = (LinkedHashMap<String, BigDecimal[]>) optionDataAdapter.getOptionPriceMap();
        fo_o_price_code = (LinkedHashMap<String, String[]>) optionDataAdapter.getOptionPriceCodeMap();
    }

    /**
     * A missing reply resets the order flags and asks the user to check the chosen product.
     */
    @Override
    public void callbackTimeout() {
        clearflag();
        stopProgressDialog();
        showErrorMessage("伺服器回應逾時,請重新確認您設定的選擇權商品。");
    }

    /**
     * The order's reply, failure or timeout (clearflag) and the confirm dialog's cancel end the
     * order: a next confirm on this visit is sent again.
     */
    @Override
    protected void restoreConfirmButton(boolean shouldCountDown) {
        super.restoreConfirmButton(shouldCountDown);
        orderSubmitting = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * On status 0, server S with no quote yet reloads the first product on the UI thread. S sets
     * dialogShowing and P sets pending, and once both are set the last quote is requested again
     * and both flags reset.
     */
    @Override
    protected void onNetworkStatusChanged2(NetworkStatus net) {
        if (net.status == 0) {
            if (net.serverName.equals("S")) {
                if (TextUtils.isEmpty(lastStkCode)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (priceInput != null) {
                                priceInput.setText("");
                            }
                            getOptionFile(0);// reset
                        }
                    });
                }
                dialogShowing = true;
            } else if (net.serverName.equals("P")) {
                pending = true;
            }

            // send GETSTK
            if (dialogShowing && pending) {
                if (!TextUtils.isEmpty(lastStkCode)) {
                    getStkData(lastStkCode);
                }
                dialogShowing = false;
                pending = false;
            }
        }
    }

    // 國內【價格】+號
    protected boolean checkPriceStyle() {
        // Gate for the +/- buttons: it needs a quote and the limit label. Non-numeric text other
        // than the limit labels is cleared with a toast.
        if (stockItem == null) {
            return false;
        }

        if (!(BTN_PRICE.getText().toString().equals("限價"))) {
            return false;
        }

        String tmp = priceInput.getText().toString();
        if (!tmp.matches("^[-]?\\d+(\\.\\d+)?$")) {
            if (!((tmp.contains("漲停")) || (tmp.contains("跌停")))) {
                Toast.makeText(this.getActivity(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
                priceInput.setText("");
                return false;
            }
        }

        return true;
    }

    /**
     * Order box condition 0 means the mode default (IOC for multi, ROD for single), 1 means IOC
     * and 2 means FOK; other values leave the group unchanged. Without the order box the mode
     * default applies.
     */
    protected void SetupORCN(){
        if(orderBoxEnabled){
            int orcn = orderBox.getFOORCN();
            if (orcn == 0) {
                if (multiLegMode) {
                    orcnGroup.check(R.id.o_rb_ioc);
                }else {
                    orcnGroup.check(R.id.o_rb_rod);
                }
            } else if (orcn == 1) {
                orcnGroup.check(R.id.o_rb_ioc);
            } else if (orcn == 2) {
                orcnGroup.check(R.id.o_rb_fok);
            }
        } else if (multiLegMode) {
            orcnGroup.check(R.id.o_rb_ioc);
        } else {
            orcnGroup.check(R.id.o_rb_rod);
        }
    }

    /**
     * Hook run from onCreateView; empty here.
     */
    protected void SetupOSSData(){
    }

    /**
     * The info button shows the order condition explanation from resources.
     */
    protected void showORCNINFO(){
        ImageButton infomsg = (ImageButton) orderView.findViewById(R.id.ib_info);
        infomsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = activity.getResources().getString(R.string.orcn_message_context);
                showErrorMessage(msg);
            }
        });
    }

    /**
     * Leaving the page also deregisters push server P.
     */
    @Override
    public void doBackFunction() {
        super.doBackFunction();
        PublishTelegram.getInstance().deregister("P");
    }

    /**
     * Resolves the leg codes for passed data, using targetIdCode first and building from
     * accountTypes otherwise. It then sets the expiry dates and posts the quote request, whose
     * handler runs doData first while data is pending.
     */
    protected void doDataID() {
        if (!TextUtils.isEmpty(targetIdCode)) {
            SelectIDCODE = targetIdCode;
        } else {
            setupSelectedIdCode();
        }
        setScheduleExpDate();
        stk_handler.sendEmptyMessage(HANDLE_GET_STK);
    }

    /**
     * Weekly-contract builds look codes up in the adapter; other builds compose them from the
     * order fields.
     */
    protected void setupSelectedIdCode() {
        if (Properties.getInstance().supportStkOptionWeeklyContract) {
            setupSelectedStkItemCodeV2();
        } else {
            setupSelectedStkItemCodeV1();
        }
    }

    /**
     * Weekly-contract only: each leg's expiry comes from the adapter entry for its date, and that
     * entry must exist.
     */
    private void setScheduleExpDate() {
        if (Properties.getInstance().supportStkOptionWeeklyContract) {
            if (!TextUtils.isEmpty(accountTypes[DATA_DATE])) {

                BaseOptionDataAdapter.OptionContractDateData dateData = getOptionContractDateData(
                        accountTypes[DATA_DATE]);
                firstLegExpDate = dateData.scheduleExpDate;

                if (!TextUtils.isEmpty(accountTypes[DATA_DATE2])) {

                    BaseOptionDataAdapter.OptionContractDateData dateData2 = getOptionContractDateData(
                            accountTypes[DATA_DATE2]);
                    secondLegExpDate = dateData2.scheduleExpDate;
                }
            }
        }
    }

    /**
     * Final stage of an order. It signs first, then requires a signature when SIGNSPACE is on and
     * a certificate is needed, then requires a user password before sending. Each failure restores
     * the button and stops the progress dialog.
     */
    @Override
    public void SendOrder() {
        showProgressDialog(accInfo.getMessage("ORDER_PROCESSING"));
        confirmButton.setEnabled(false);
        RunSignData();

        if (getSelectedUser().getSelectFCUserDetailInfo().isNeedCA()) {
            if (accInfo.isSIGNSPACE() && (tradeInfo.getSignCA() == null || tradeInfo.getSignCA().equals(""))) {
                showErrorMessage(accInfo.getMessage("SNP_CASIGN_MSG"));
                ORDERCHECK = true;
                restoreConfirmButton(true);
                stopProgressDialog();
                return;
            }
        }

        if(userInfo.getPWD().equals("")){
            ToastUtility.showMessage(activity, accInfo.getMessage("O_USERPWD_W"));
            restoreConfirmButton(true);
            stopProgressDialog();
            return;
        } else {
            SendTPCommand();
        }
    }

    /**
     * Sends only while orderSubmitting is still true (a signing failure clears it) and a volume is
     * present. Otherwise the signing or generic failure text is shown.
     */
    private void SendTPCommand(){
        if (orderSubmitting && !tradeInfo.getVol().equals("")) {
            String tp = TPTelegram.doFOTradeNew(userInfo, tradeInfo, "G:" + accInfo.getTPProdID() + CommonInfo.getSimpleSN(), PhoneInfo.imei, CommonUtility.getMargin(), "G:" + prodId);
            // Clearing the volume makes the check above fail for this TradeInfo, so it cannot be
            // sent a second time.
            tradeInfo.setVol(""); // reset

            stockPackageNo = PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.getTPProdID(), tp, this);
        } else {
            String failedMessage = com.drateto.securities.object.Message.getInstance().getMessageWithDefaultString("ORDER_SEND_TP_FAILED_MSG", "下單程序失敗，請確認您的下單條件是否正確!!");
            showErrorMessage(signFailed ? com.drateto.securities.object.Message.getInstance().getMessageWithDefaultString("ORDER_SIGNCA_FAILED_MSG", "下單程序失敗，簽章異常!!") : failedMessage);
            restoreConfirmButton(true);
            stopProgressDialog();
        }
    }

    /**
     * Prepares signature data. A customisation hook can take over entirely. When signing is needed
     * (SIGNFLAG or a certificate account), the raw text comes from the RAWFO template or from
     * RawDataExceptions with per-product changes, and is signed with the user's certificate.
     * Without signing, a RAWFO template only supplies RawData.
     */
    @Override
    public void RunSignData() {
        if (customizationRawDataAndSignCA()) {
            return;
        }

        // SIGNFLAG forces signing; otherwise the account's certificate requirement decides.
        boolean check = accInfo.isSIGNFLAG() ? true : userInfo.getSelectFCUserDetailInfo().isNeedCA();
        if (check) {// NEED sign
            if (tpParameters.getRAWFO() != null) {
                String strRaw = buildRawData(1, tpParameters.getRAWFO());

                tradeInfo.setCertID(CertificateUtility.getCertSerial(activity, prodId, getSelectedUser().getID()));
                tradeInfo.setCACN(CertificateUtility.getCN(activity, prodId, getSelectedUser().getID()));
                tradeInfo.setOU(FS_DB_Utility.getFSOU(activity, prodId, userInfo.getID()));

                // A non-zero CAZERO appends a NUL character to the raw text before it is signed.
                if (tpParameters.getCAZERO() != 0) {
                    strRaw += '\0';
                }

                String strRawData = TradeHelper.setupRawDataFromString(tradeInfo, strRaw);

                FS_DB_Utility.setOldGCCAbyID(activity, prodId, getSelectedUser().getID());
                try {

                    String strSignCA = CertificateUtility.signIn(activity, prodId, getSelectedUser().getID(), strRawData,
                            tpParameters.getP7() == 1 ? true : false);
                    tradeInfo.setSignCA(strSignCA);
                } catch (Exception e) {
                    signFailed = true;
                    orderSubmitting = false;
                }
            } else {
                RawDataObj raw_data = new RawDataObj();
                raw_data.setAccount_type(userInfo.getSelectFCUserDetailInfo().getTYPE());
                raw_data.setAccount_BID(userInfo.getSelectFCUserDetailInfo().getBID());
                raw_data.setAccount_AC(userInfo.getSelectFCUserDetailInfo().getAC());
                raw_data.setAccount_ID(userInfo.getID());
                raw_data.setAccount_Combination(userInfo.getSelectFCUserDetailInfo().getFTemp());
                raw_data.setAccount_ip(userInfo.getIP());

                raw_data.setStock_action(1);

                // 若選擇權履約價為空字串: 依 FODATA 轉換商品代號
                if (prodId.equals("CSC") && (tradeInfo.getSTPRICE() == null || tradeInfo.getSTPRICE().equals(""))) {
                    // For prodId CSC with no strike price and FODATA loaded, the product id is
                    // first mapped through transfid, and both the order and the raw data get the
                    // mapped id.
                    if (FODATA != null) {
                        String tfidC = transfid(tradeInfo.getStockID());
                        tradeInfo.setStockID(tfidC);
                        raw_data.setFo_Item(tfidC);
                    } else {
                        raw_data.setFo_Item(tradeInfo.getStockID());
                    }
                } else {
                    raw_data.setFo_Item(tradeInfo.getStockID());
                }

                raw_data.setFo_BS1(tradeInfo.getBS());
                raw_data.setFo_Date1(tradeInfo.getFODATE());
                raw_data.setFo_Price1(tradeInfo.getSTPRICE());
                raw_data.setFo_CP1(tradeInfo.getCAPU());
                raw_data.setFo_BS2(tradeInfo.getBS2());
                raw_data.setFo_Date2(tradeInfo.getFODATE2());
                raw_data.setFo_Price2(tradeInfo.getSTPRICE2());
                raw_data.setFo_CP2(tradeInfo.getCAPU2());
                raw_data.setFo_Orcn(tradeInfo.getORCN());
                raw_data.setFo_Vol(tradeInfo.getVol());
                raw_data.setFo_Price(tradeInfo.getORDERPRICE());
                raw_data.setFo_Kind(getFOTradeName());
                raw_data.setFo_TradeDate(PhoneUtility.getSystemDate("yyyyMMddHHmmss"));
                // Multi-leg orders mark the raw data with strategy "2".
                if (multiLegMode) {
                    raw_data.setFo_Strategy("2");

                }

                // TCS adds the account's ENumber; MLS below adds the password and the double-leg
                // flag.
                if (prodId.equals("TCS")) {
                    raw_data.setAccount_ENumber(userInfo.getSelectFCUserDetailInfo().getENumber());
                }

                if (prodId.equals("MLS")) {
                    if (multiLegMode) {
                        raw_data.setfo_Double(true);
                    }
                    raw_data.setAccount_PW(userInfo.getPWD());
                }

                // The raw data object is handed over through a static field before getRawData
                // reads it.
                RawDataExceptions.raw_data = raw_data;
                String[] tempRawData = RawDataExceptions.getRawData(this.getContext(), prodId, "4", CommonUtility.getMargin());

                Base64 base64 = new Base64();
                String signCANTime;
                // DCN: the MD5 setting is switched off, the raw data is Base64-encoded into
                // RawData, and tempRawData[0] is signed as returned.
                if (prodId.equals("DCN")) {
                    tpParameters.setMD5(0);

                    tradeInfo.setCertID(CertificateUtility.getCN(activity, prodId, getSelectedUser().getID()));
                    tradeInfo.setCASN(CertificateUtility.getCertSerial(activity, prodId, getSelectedUser().getID()));
                    tradeInfo.setCACN(CertificateUtility.getCN(activity, prodId, getSelectedUser().getID()));
                    tradeInfo.setOU(FS_DB_Utility.getFSOU(activity, prodId, userInfo.getID()));


                    tradeInfo.setRawData(base64.encode(IOUtility.readBytes(tempRawData[1])));
                    FS_DB_Utility.setOldGCCAbyID(activity, prodId, getSelectedUser().getID());
                    try {
                        signCANTime = tempRawData[0];
                        String strSignCA =
                                CertificateUtility.signIn(
                                        activity,
                                        prodId,
                                        getSelectedUser().getID(),
                                        signCANTime,
                                        tpParameters.getP7() == 1 ? true : false);
                        tradeInfo.setSignCA(strSignCA);
                    } catch (Exception e) {
                        signFailed = true;
                        orderSubmitting = false;
                    }
                } else {
                    // Other products: setupRawData builds the text to sign from tradeInfo and
                    // stores it back in tempRawData[0]. A throw from signIn marks signFailed and
                    // stops the send.
                    tradeInfo.setCertID(CertificateUtility.getCertSerial(activity, prodId, getSelectedUser().getID()));
                    tradeInfo.setCACN(CertificateUtility.getCN(activity, prodId, getSelectedUser().getID()));
                    tradeInfo.setOU(FS_DB_Utility.getFSOU(activity, prodId, userInfo.getID()));
                    tempRawData[0] = TradeHelper.setupRawData(tradeInfo, tempRawData);


                    FS_DB_Utility.setOldGCCAbyID(activity, prodId, getSelectedUser().getID());
                    try {
                        signCANTime = tempRawData[0];
                        String strSignCA =
                                CertificateUtility.signIn(
                                        activity,
                                        prodId,
                                        getSelectedUser().getID(),
                                        signCANTime,
                                        tpParameters.getP7() == 1 ? true : false);
                        tradeInfo.setSignCA(strSignCA);
                    } catch (Exception e) {
                        signFailed = true;
                        orderSubmitting = false;
                    }
                }
            }
        } else if (tpParameters.getRAWFO() != null && !tpParameters.getRAWFO().isEmpty()) {
            // No signing needed: a non-empty RAWFO template only produces the RawData field.
            String strRawData = buildRawData(1, tpParameters.getRAWFO());
            String signCANTime = TradeHelper.getRawData_SIGN(strRawData);
            tradeInfo.setRawData(signCANTime);
        }
    }

    /**
     * Stops current push updates and sends a full quote request to the server getServerName picks
     * for idCode. It records idCode for reconnects; push is registered again after the reply
     * through HANDLE_ORDER_PUSH.
     */
    public void getStkData(String idCode) {
        if (NetworkManager.getInstance().hasObserver(pushObserver)) {
            NetworkManager.getInstance().removeObserver(pushObserver);
        }

        PublishTelegram publishTelegram = PublishTelegram.getInstance();
        String server = publishTelegram.getServerName(idCode, true);
        String tt = FunctionTelegram.getInstance().getSTKFull(idCode);
        stockPackageNo = publishTelegram.send(server, tt, this);
        lastStkCode = idCode;
    }
}

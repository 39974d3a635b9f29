/*
 * Runs the options order form: it loads the list of option products, downloads the chosen
 * product's contract file and strike range, and lets the user pick either one contract leg or a
 * two-leg strategy. It then quotes and streams the chosen contracts, checks the form, and builds,
 * signs and sends the order telegram. Network replies arrive in callback, which parses them by
 * function id and posts message codes to actionHandler for the next UI step. The loading chain is
 * getOptionFile, then message 4 getFile, then GETFILE, then message 0 getStkRange, then GETOPTEX,
 * then doDataID, then message 1 getStkData, then GETSTK. The flag allowNegativePrice is set by the
 * mode radio group and switches many methods between the single-leg views and the two-leg views
 * with numbered names. Confirming runs doConfirm, message 10 onOrderConfirm, the confirm dialog,
 * SendOrder, RunSignData and SendTPCommand, with orderLocked and orderInProgress holding back
 * repeated sends.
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
import android.widget.TableRow;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.securities.model.BaseOptionDataAdapter;
import com.drateto.securities.model.OptionDataAdapter;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.RawDataExceptions;
import com.drateto.securities.object.RawDataObj;
import com.drateto.securities.object.RegularEx;
import com.drateto.securities.object.StrategyInfo;
import com.drateto.securities.object.TPTelegram;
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
import com.drateto.trade.helper.AccountDetailHelper;
import com.drateto.trade.setup.FOTradeTypeSetup;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.widget.BestFive;
import com.drateto.trade.widget.IOptionPrice;
import com.drateto.trade.widget.PopOption;
import com.drateto.trade.widget.SegmentedRadioGroup;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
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
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Options order fragment built on FuturesOptionsBaseTrade. It is also the ICallback for its own
 * file, range, quote and order telegrams, so replies to those requests come back through callback
 * below. Fields such as stockItem, secondStockItem, priceInput, quantityInput, orderBox,
 * tpParameters, accInfo, loading and priceType are inherited and are only used here.
 */
public class FoTradeOptionV2 extends FuturesOptionsBaseTrade implements ICallback
{
    /**
     * Positions inside the order data array accountTypes. The methods below index that array with
     * plain literals that match these values: [0] is the otrade tag, [1] the product id, [2] and
     * [3] the two contract dates, [4] and [5] the strikes, [6] and [7] the B/S codes, [8] and [9]
     * the C/P codes, [10] the volume and [11] the strategy. Index 11 is read only when the array
     * has at least 12 entries.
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
    public static final int DATA_PLOY = 11;
    public static final int DATA_STOCK_CODE1 = 12;
    public static final int DATA_STOCK_CODE2 = 13;
    public static final int DATA_EXPIRATION_DATE1 = 14;
    public static final int DATA_EXPIRATION_FULL_DATE2 = 15;
    /**
     * Message code for actionHandler, not an index into accountTypes, even though
     * DATA_EXPIRATION_DATE1 has the same value. It has to stay distinct from the other codes that
     * handler switches on, which are 0 to 13 and 99.
     */
    private static final int CLEAN_VIEW = 14;
    /**
     * True while accountTypes holds order data that has not yet been written into the form. It is
     * set from the arguments, from onActivityResult and from applyOrderData. It is cleared by
     * doData, or by getOptionFile when the product id is not among optionCodes. While it is set,
     * GETOPTEX calls doDataID and the mode listener keeps the form instead of clearing it.
     */
    protected boolean hasPendingData = false;
    /**
     * True when onCreate received a saved Bundle. onCreateView then skips its own first
     * getOptionFile(0), because onStart issues it while pendingRestore is set.
     */
    protected boolean hasSavedState = false;
    protected boolean fromAccounts = false;
    /**
     * Set when the quote server S reports status 0. If the inherited pending flag is also set,
     * onNetworkStatusChanged2 requests the selected quote again once and then clears both flags.
     */
    protected boolean dialogShowing = false;
    /**
     * Set when a certificate signing call throws inside RunSignData. SendTPCommand then shows the
     * signing failure text instead of the general failure text.
     */
    protected boolean signCaFailed = false;
    /**
     * Id code last passed to getStkData. For two legs it holds both codes joined by a comma,
     * possibly with * prefixes. An empty value tells onStart and onNetworkStatusChanged2 that
     * there is no quote to request again. It is saved under the key IDCODE.
     */
    protected String selectedStockCode = "";
    /**
     * Holds the value returned by the latest send call that stores into it. getFile_Popular shows
     * this field in a toast when its own send returns a negative value.
     */
    protected int stockPackageNo;
    /**
     * Shared FOTradeTypeSetup instance. It owns the strategy data handed to the contract popup,
     * and it controls which otrade buttons are shown and how the selected one is named.
     */
    protected FOTradeTypeSetup tradeTypeSetup;
    /**
     * optionNames and optionCodes are parallel lists split from the 04_Name and 04_Code
     * properties. An index found in one list is used in the other, so both need the same length
     * and order. optionDates comes from the downloaded option file and stays null until GETFILE
     * succeeds, which keeps showOptionPopup from opening.
     */
    protected String[] optionNames;
    protected String[] optionCodes;
    protected String[] optionDates;
    /**
     * Strike range data from the GETOPTEX reply. setStrData reads the target's deal price, or its
     * yClose when deal is null, as the popup's target price.
     */
    protected OptionData optionData;
    /**
     * Built from the option file by parseOptionFileData. It supplies the date list, the price maps
     * and the per-date contract data that getIdCodeByOptionContractAdapter and setScheduleExpDate
     * look up.
     */
    protected OptionDataAdapter optionDataAdapter;
    protected int orderPriceMode = 0;
    /**
     * Both maps are replaced with the adapter's maps on every GETFILE reply. setStrData hands them
     * to the strategy data for the popup.
     */
    protected LinkedHashMap<String, BigDecimal[]> optionPrices = new LinkedHashMap<>();

    protected LinkedHashMap<String, String[]> optionPriceCodes = new LinkedHashMap<>();

    /**
     * Quote list from the latest GETSTK reply. Entry 0 is the first leg and entry 1, when present,
     * the second. clearViewData empties it.
     */
    protected ArrayList<STKItem> stkItemList;

    protected TextView dateView;

    protected TextView strikePriceView;

    protected TextView callPutView;

    /**
     * Shows the product name, and its tag holds the product id code that getStkRange sends. It is
     * bound in refreshItemName, and getOptionFile sets both the text and the tag.
     */
    protected TextView idInputView;

    /**
     * Value of tpParameters.getFO(). A value of 1 disables the two-leg mode button in onCreateView
     * and in applyOrderData.
     */
    protected int foSetting = 0;

    /**
     * Gate for onOrderConfirm: true means a new confirm may start. onOrderConfirm sets it to false
     * at entry, and its early exits and the confirm dialog's buttons set it back to true.
     */
    protected boolean orderLocked = true;

    protected TextView bsView1;

    protected TextView bsView2;

    protected TextView dateView1;

    protected TextView dateView2;

    protected TextView strikePriceView1;

    protected TextView strikePriceView2;

    protected TextView callPutView1;

    protected TextView callPutView2;

    protected Button setPriceButton;

    protected SegmentedRadioGroup bsRadioGroup;

    protected RadioGroup otradeRadioGroup;

    protected RadioGroup orcnRadioGroup;

    /**
     * Range key passed to getOptEx in getStkRange. No method shown here assigns it.
     */
    protected String optionRangeKey = "";

    /**
     * Product id code chosen in getOptionFile. It is used for the empty-product check, as the
     * trade's stock id, to name the option file, to look up popular limits, and to build leg codes
     * without weekly support.
     */
    protected String stockId = "";

    protected String stockName = "";

    /**
     * Quote id codes of the first and second legs. They are set by strategyHandler, doDataID,
     * targetIdCode or the saved state. A leading * is stripped before they are stored in tradeInfo
     * as optId1 and optId2.
     */
    protected String selectedIdCode1 = "";

    protected String selectedIdCode2 = "";

    /**
     * Expiry dates of the two legs. They come from the popup result or from setScheduleExpDate,
     * and are copied to tradeInfo as dueDate1 and dueDate2.
     */
    protected String expDate1 = "";

    protected String expDate2 = "";

    PopOption optionPopup;

    /**
     * Strategy code of a two-leg order. It comes from the popup result or from accountTypes[11],
     * and is sent as PLOY and in the raw signing data.
     */
    protected String strategyPloy = "";

    /**
     * The three otrade buttons, handed to tradeTypeSetup in onCreateView. doData matches their
     * tags against accountTypes[0].
     */
    protected RadioButton[] otradeButtons = new RadioButton[3];

    /**
     * Quote code of a passed STKITEM with its leading * removed. When it is non-empty, doDataID
     * uses it as the first leg's code instead of building one.
     */
    protected String targetIdCode;

    /**
     * Optional list of id=value entries used by transfid. A null list means the stock id is sent
     * unmapped.
     */
    protected String[] idCodeMapping = null;

    /**
     * Two-leg price panel. It is fetched from the layout when the two-leg mode is selected and
     * stays null until then, so single-mode code must not touch it.
     */
    protected IOptionPrice multiPriceView = null;

    /**
     * Set by checkCurr when the currency label is shown. It adds the currency name to the confirm
     * text and makes collectTradeInfo copy the label's currency code tag into tradeInfo.
     */
    protected boolean currencyShown = false;

    protected ViewPagerPopWindow stockTypePopup;

    /**
     * Form values copied out in onSaveInstanceState and read back in onCreate.
     * restoreSavedViewState and restoreMultiViews write them into the views. restoreSavedViewState
     * then empties most of them, so they apply to one restore only.
     */
    protected String savedOrderPrice;
    protected String savedOrderStrikePrice;
    protected int savedOrcnState;
    protected String savedStrikePrice1;
    protected String savedStrikePrice2;
    protected String savedOrderMonth;
    protected String savedOrderMonth1;
    protected String savedOrderMonth2;
    protected String savedCallPut1;
    protected String savedCallPut2;
    protected String savedBs1;
    protected String savedBs2;
    /**
     * Product name and id tag saved from idInputView. The next getOptionFile call uses them in
     * place of the list entry and then empties them.
     */
    protected String savedIdText;
    protected String savedIdTag;
    /**
     * Id code restored from the Bundle. The mode listener drops it when the two-leg mode is
     * selected without pending data.
     */
    protected String pendingIdCode = "";
    /**
     * Set when restoring from a Bundle. It makes onStart reload the option file and quote, and it
     * makes onNetworkStatusChanged2 ignore status events until handler message 12 clears it.
     */
    protected boolean pendingRestore;
    /**
     * Chooses which behavior name the confirm dialog reports to the activity when the order is
     * accepted.
     */
    protected boolean isOptionOrder = true;
    /**
     * Flex flag taken from the passed STKITEM or from TradeHelper.isCustomOptions, and saved and
     * restored under the key flexFlag.
     */
    protected boolean customOptionFlag = false;

    /**
     * Lines of the POPU_O file and the map built from them, from id to a comma-separated value
     * whose second field decides limit-only pricing. FITEM is the fallback key. Once loaded,
     * popularEntries stays non-null, so the file is fetched only once per fragment.
     */
    protected String[] popularEntries = null;
    protected LinkedHashMap<String, String> popularLimits = new LinkedHashMap<>();

    /**
     * Prepares the shared trade setup, the three price-type menus and the strategy tables, and
     * picks up order data passed in the arguments. It then restores a saved state and builds the
     * product popup. It runs before any view exists, so it only fills fields that onCreateView and
     * onStart read later.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.tradeTypeSetup = FOTradeTypeSetup.getInstance();
        this.tradeTypeSetup.initStrategyData();
        this.tradeTypeSetup.initOtradeMenu(this.tpParameters);
        this.userInfo = loadAccountsForUser(this.accountLoadEnabled, 1);

        // The three price-type lists feed the set-price menu, and the tapped position is passed
        // straight to getPrice. Every list must therefore keep limit at position 0, market at 1
        // and range market at 2.
        String LimitPriceString = ACCInfo.getMessage("LIMIT_PRICE");
        String MarketPriceString = ACCInfo.getMessage("MARKET_PRICE");
        String RangeMarketPriceString = ACCInfo.getMessage("RANGE_MARKET");

        this.allPriceTypes = new String[] { LimitPriceString, MarketPriceString, RangeMarketPriceString };
        this.limitOnlyPriceTypes = new String[] { LimitPriceString };
        this.limitAndMarketPriceTypes = new String[] { LimitPriceString, MarketPriceString };

        // The strategy tables are reloaded from two bundled text files split on CRLF. A missing
        // file, returned as null, leaves StrategyInfo empty for that part.
        StrategyInfo.clear();
        byte[] strs = IOUtility.loadFile(this.activity, "strategy.txt");
        if (strs != null)
        {
            TPUtil.setupStrategy(IOUtility.readString(strs).split("\r\n"), StrategyInfo.getInstance());
        }
        strs = IOUtility.loadFile(this.activity, "strat_detail.txt");
        if (strs != null)
        {
            TPUtil.setupStrategyDetail(IOUtility.readString(strs).split("\r\n"), StrategyInfo.getInstance());
        }
        // FODATA carries an order data array. A leading * on the product id at index 1 is stripped
        // so it can match optionCodes. Any array present marks the data as pending, and doData
        // applies it once the contract data has loaded.
        if (getArguments() != null)
        {
            this.accountTypes = getArguments().getStringArray("FODATA");
            if (this.accountTypes != null)
            {
                Logger.debug("===== DATA BEGIN =====");
                for (int j = 0; j < this.accountTypes.length; j++)
                {
                    Logger.debug("[" + j + "]=" + this.accountTypes[j]);
                    if ((j == 1) && (this.accountTypes[j].startsWith("*"))) {
                        this.accountTypes[j] = this.accountTypes[j].substring(1);
                    }
                }
                Logger.debug("===== DATA END=====");
                this.hasPendingData = true;
                this.fromAccounts = getArguments().getBoolean("ACCOUNTS", false);

                initFromArguments(this.accountTypes);
            }
        }
        // Drops a push observer left over from an earlier quote, so it stops receiving updates
        // before a new quote is requested.
        if (NetworkManager.getInstance().hasObserver(this.pushObserver)) {
            NetworkManager.getInstance().removeObserver(this.pushObserver);
        }
        // With no saved state the screen starts clean. Otherwise isMult is read first because it
        // restores allowNegativePrice, which decides whether the per-leg keys are read at all.
        if (savedInstanceState == null)
        {
            this.hasSavedState = false;
            this.selectedStockCode = "";
        }
        else
        {
            this.allowNegativePrice = savedInstanceState.getBoolean("isMult");
            this.selectedStockCode = (this.pendingIdCode = savedInstanceState.getString("IDCODE"));

            this.savedOrderPrice = savedInstanceState.getString("savedOrderPrice");
            this.savedOrderMonth = savedInstanceState.getString("savedOrderMonth");
            this.savedOrderStrikePrice = savedInstanceState.getString("savedOrderStprice");
            this.savedOrcnState = savedInstanceState.getInt("savedORCNState");

            this.savedIdText = savedInstanceState.getString("saveIDText");
            this.savedIdTag = savedInstanceState.getString("saveIDTag");
            if (this.allowNegativePrice)
            {
                this.savedStrikePrice1 = savedInstanceState.getString("savedOrderStprice1");
                this.savedStrikePrice2 = savedInstanceState.getString("savedOrderStprice2");
                this.savedOrderMonth1 = savedInstanceState.getString("savedOrderMonth1");
                this.savedOrderMonth2 = savedInstanceState.getString("savedOrderMonth2");
                this.savedCallPut1 = savedInstanceState.getString("savedOrderCP1");
                this.savedCallPut2 = savedInstanceState.getString("savedOrderCP2");
                this.savedBs1 = savedInstanceState.getString("savedOrderBS1");
                this.savedBs2 = savedInstanceState.getString("savedOrderBS2");

                this.expDate2 = savedInstanceState.getString("selectedOpt2ExpDate", "");
                this.selectedIdCode2 = savedInstanceState.getString("SelectIDCODE2", "");
            }
            this.hasSavedState = true;
            // pendingRestore makes onStart reload the file and the quote. Handler message 12 later
            // writes the saved single-leg values back.
            this.pendingRestore = true;

            this.customOptionFlag = savedInstanceState.getBoolean("flexFlag");
            this.expDate1 = savedInstanceState.getString("selectedOpt1ExpDate", "");
            this.selectedIdCode1 = savedInstanceState.getString("SelectIDCODE", "");
        }
        // Picking a product in the popup clears the form and its quotes, then loads that product's
        // option file by its code.
        this.stockTypePopup = new ViewPagerPopWindow(this.activity, ViewPagerPopWindow.StockType.Option);
        this.stockTypePopup.setFeedbackInterface(selectedId -> {
            FoTradeOptionV2.this.clearViewData();
            FoTradeOptionV2.this.getOptionFile(0, selectedId);
        });
    }

    /**
     * Sets targetIdCode and customOptionFlag from a passed STKITEM. With weekly contract support
     * it defers to initFlexFlag. Without it, the fallback to isCustomOptions is used only when
     * accountTypes is present.
     */
    protected void initFromArguments(String[] tradeData)
    {
        if (this.supportWeeklyContract) {
            initFlexFlag(tradeData);
        } else {
            STKItem item = null;
            if (getArguments() != null) {
                item = (STKItem)getArguments().getParcelable("STKITEM");
            }
            if (item != null)
            {
                this.targetIdCode = item.code;
                if (this.targetIdCode.startsWith("*")) {
                    this.targetIdCode = this.targetIdCode.substring(1);
                }
                Logger.debug("targetIdCode = " + this.targetIdCode);
                this.customOptionFlag = item.flexFlag;
            }
            else if (this.accountTypes != null)
            {
                this.customOptionFlag = TradeHelper.isCustomOptions(this.accountTypes[2]);
            }
        }
    }

    /**
     * Returns whether item exactly equals one of the comma-separated entries of data, with no
     * trimming. For example, data "A,B" with item "B" gives true, but data "A, B" with item "B"
     * gives false because of the space.
     */
    protected boolean CheckFOLimit(String data, String item)
    {
        String[] s_array = data.split(",");
        boolean find = false;
        for (String str : s_array) {
            if (item.equals(str)) {
                find = true;
            }
        }
        return find;
    }

    /**
     * Applies the popular-products limit for stockId, falling back to the FITEM entry. In single
     * mode, a second comma field equal to Y sets limitOnlyFlag to Y and resets the price and
     * condition to limit. For example, "x,Y" gives Y and "x,N" gives N with the price left as it
     * is. In two-leg mode the price is always reset to limit.
     */
    protected void CheckPopuLimit()
    {
        String limit = this.popularLimits.get(this.stockId);
        if (limit == null) {
            limit = this.popularLimits.get("FITEM");
        }
        if (!this.allowNegativePrice)
        {
            String[] limits = limit.split(",");
            if (limits[1].equals("Y"))
            {
                this.limitOnlyFlag = "Y";
                getPrice(0);
                initialOrderCondition(0);
            }
            else
            {
                this.limitOnlyFlag = "N";
            }
        }
        else
        {
            getPrice(0);
            initialOrderCondition(0);
        }
    }

    /**
     * Builds the order form only when CommonInfo.tradeMode is 2, and otherwise returns the base
     * class's view. The order of steps matters: the leg views are bound before the mode is
     * switched, and switching fires modeCheckListener, which binds them again for the new mode.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (CommonInfo.tradeMode == 2)
        {
            this.tradeLocked = true;

            super.onCreateView(inflater, container, savedInstanceState);

            setTabPreference("期權");
            setupAccountButtons();

            initView();

            setBest5View();

            this.otradeRadioGroup = ((RadioGroup)this.orderView.findViewById(R.id.o_rg_otrade));

            this.otradeButtons[0] = ((RadioButton)this.orderView.findViewById(R.id.o_rb_otrade1));
            this.otradeButtons[1] = ((RadioButton)this.orderView.findViewById(R.id.o_rb_otrade2));
            this.otradeButtons[2] = ((RadioButton)this.orderView.findViewById(R.id.o_rb_otrade3));
            // The setup keeps these buttons and hides or labels them. Argument 2 here matches the
            // single-leg setting that modeCheckListener uses, while 3 is used for two legs.
            this.tradeTypeSetup.setOtradeRadioButton(this.otradeButtons);
            this.tradeTypeSetup.setRadioGroupOtrade(2);

            this.bsRadioGroup = ((SegmentedRadioGroup)this.orderView.findViewById(R.id.RadioGroup_BS));
            this.bsRadioGroup.setOnCheckedChangeListener(this.bsCheckListener);

            ((TextView)this.actionBarView.findViewById(R.id.tv_function_title)).setText(ACCInfo.getMessage("FO_TRADE_OPTION_TITLE"));

            ((RadioGroup)this.orderView.findViewById(R.id.o_rg_mode)).setOnCheckedChangeListener(this.modeCheckListener);

            setItemTextView();
            // Order data with a second contract date switches to two-leg mode. Because
            // hasPendingData is already set, the listener this check fires keeps the form and only
            // drops the quotes.
            if ((this.hasPendingData) && (!TextUtils.isEmpty(this.accountTypes[3])))
            {
                this.allowNegativePrice = true;
                ((RadioGroup)this.orderView.findViewById(R.id.o_rg_mode)).check(R.id.o_rb_mult);
            }
            this.foSetting = this.tpParameters.getFO();
            if (this.foSetting == 1)
            {
                this.orderView.findViewById(R.id.o_rb_mult).setEnabled(false);
            }
            this.orcnRadioGroup = ((RadioGroup)this.orderView.findViewById(R.id.o_rg_orcn));
            SetupORCN();

            this.priceInput = ((EditText)this.orderView.findViewById(R.id.ET_Price));

            // stkItemList is null on a fresh form, so the last deal and the price watcher are set
            // up here only when a quote list survived from before.
            if (this.stkItemList != null)
            {
                if (!this.allowNegativePrice) {
                    if (this.stkItemList.size() > 0) {
                        this.priceInput.setText(this.stkItemList.get(0).deal);
                    }
                }
                SetupPrePrice();
                this.priceInput.addTextChangedListener(this.priceChangeWatcher);
            }
            // The Done key triggers the price range check in the editor
            // listener below.
            this.priceInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

            ButtonListener bl = new ButtonListener();
            ((ImageButton)this.orderView.findViewById(R.id.Price_In)).setOnTouchListener(bl);
            ((ImageButton)this.orderView.findViewById(R.id.Price_Dec)).setOnTouchListener(bl);

            // Both the Done key and losing focus run validatePriceRange. On a cancel-order screen
            // both are skipped and no price check runs.
            this.priceInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
            {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                {
                    if (FoTradeOptionV2.this.isCancelOrder()) {
                        return false;
                    }
                    FoTradeOptionV2.this.validatePriceRange(FoTradeOptionV2.this.priceInput.getText());

                    return false;
                }
            });
            this.priceInput.setOnFocusChangeListener(new View.OnFocusChangeListener()
            {
                @Override
                public void onFocusChange(View v, boolean hasFocus)
                {
                    if (FoTradeOptionV2.this.isCancelOrder()) {
                        return;
                    }
                    if (!hasFocus) {
                        FoTradeOptionV2.this.validatePriceRange(FoTradeOptionV2.this.priceInput.getText());
                    }
                }
            });
            this.quantityInput = ((EditText)this.orderView.findViewById(R.id.ET_VOL));

            // Starting volume is 1, or the order box's default option volume when the order box is
            // enabled.
            String defaultVol = "1";
            if (this.orderBoxEnabled) {
                defaultVol = this.orderBox.getOptionDefaultVol();
            }
            this.quantityInput.setText(defaultVol);

            this.setPriceButton = ((Button)this.orderView.findViewById(R.id.btn_o_setprice));
            this.setPriceButton.setOnClickListener(this.setPriceClickListener);

            ((ImageButton)this.orderView.findViewById(R.id.IV_VOL_ADD)).setOnTouchListener(bl);
            ((ImageButton)this.orderView.findViewById(R.id.IV_VOL_DEC)).setOnTouchListener(bl);

            SetupOSSData();

            showORCNINFO();

            initOptionItemData();

            registerKeyboardListener();
            // A restored fragment leaves the first load to onStart, so the option file is not
            // requested twice.
            if (!this.hasSavedState) {
                getOptionFile(0);
            }
            return this.orderView;
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Detaches the price focus listener after the base teardown, so a focus change while the view
     * goes away does not run the price check.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        this.priceInput.setOnFocusChangeListener(null);
    }

    /**
     * Both properties must be present, because split is called on the returned value. The two
     * lists are parallel, index for index.
     */
    protected void initOptionItemData()
    {
        this.optionNames = this.configProperties.getProperty("04_Name").split(",");
        this.optionCodes = this.configProperties.getProperty("04_Code").split(",");
    }

    /**
     * Empty hook run for handler message 11. Subclasses can override it.
     */
    @SuppressLint({"InflateParams"})
    protected void clearOrderState() {}

    /**
     * Request code 100 returns a replacement order data array under the key optionData. It is only
     * marked as pending here and is applied by the next load that calls doData.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == 100) && (data != null))
        {
            this.accountTypes = data.getStringArrayExtra("optionData");
            this.hasPendingData = true;
        }
    }

    /**
     * After a restore, reloads the product's option file and asks again for the saved quote. The
     * two-leg views are filled at once, while the single-leg values wait for handler message 12.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        if (this.pendingRestore)
        {
            getOptionFile(0);
            if (this.allowNegativePrice) {
                restoreMultiViews();
            }
            if (!TextUtils.isEmpty(this.selectedStockCode)) {
                getStkData(this.selectedStockCode);
            }
        }
    }

    /**
     * Copies the view text into the saved fields and writes them to the Bundle. The per-leg keys
     * are written in both modes, possibly as null, but onCreate reads them only when isMult is
     * true. The second leg's expiry and code are written only in two-leg mode.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        if (this.idInputView != null)
        {
            this.savedIdText = this.idInputView.getText().toString();
            if (this.idInputView.getTag() != null) {
                this.savedIdTag = this.idInputView.getTag().toString();
            }
        }
        this.savedOrderPrice = this.priceInput.getText().toString();
        this.savedOrderStrikePrice = this.strikePriceView.getText().toString();
        this.savedOrderMonth = this.dateView.getText().toString();
        this.savedOrcnState = getOrcnIndex();
        if (this.allowNegativePrice)
        {
            this.savedStrikePrice1 = this.strikePriceView1.getText().toString();
            this.savedStrikePrice2 = this.strikePriceView2.getText().toString();
            this.savedOrderMonth1 = this.dateView1.getText().toString();
            this.savedOrderMonth2 = this.dateView2.getText().toString();

            this.savedCallPut1 = this.callPutView1.getText().toString();
            this.savedCallPut2 = this.callPutView2.getText().toString();
            this.savedBs1 = this.bsView1.getText().toString();
            this.savedBs2 = this.bsView2.getText().toString();
        }
        outState.putBoolean("isMult", this.allowNegativePrice);
        outState.putString("IDCODE", this.selectedStockCode);

        outState.putString("savedOrderPrice", this.savedOrderPrice);
        outState.putInt("savedORCNState", this.savedOrcnState);
        outState.putString("savedOrderMonth", this.savedOrderMonth);
        outState.putString("savedOrderStprice", this.savedOrderStrikePrice);

        outState.putString("savedOrderStprice1", this.savedStrikePrice1);
        outState.putString("savedOrderStprice2", this.savedStrikePrice2);
        outState.putString("savedOrderMonth1", this.savedOrderMonth1);
        outState.putString("savedOrderMonth2", this.savedOrderMonth2);
        outState.putString("savedOrderCP1", this.savedCallPut1);
        outState.putString("savedOrderCP2", this.savedCallPut2);
        outState.putString("savedOrderBS1", this.savedBs1);
        outState.putString("savedOrderBS2", this.savedBs2);

        outState.putString("saveIDText", this.savedIdText);
        outState.putString("saveIDTag", this.savedIdTag);

        outState.putBoolean("flexFlag", this.customOptionFlag);
        outState.putString("selectedOpt1ExpDate", this.expDate1);
        outState.putString("SelectIDCODE", this.selectedIdCode1);
        if (this.allowNegativePrice)
        {
            outState.putString("selectedOpt2ExpDate", this.expDate2);
            outState.putString("SelectIDCODE2", this.selectedIdCode2);
        }
    }

    /**
     * Writes the saved two-leg texts back. Tags are not saved, so they are rebuilt from the text:
     * the call label gives tag C with the buy colour, and the put label gives P with the sell
     * colour. The background follows each non-empty side in turn, so leg 2's side decides the
     * final colour.
     */
    protected void restoreMultiViews()
    {
        this.strikePriceView1.setText(this.savedStrikePrice1);
        this.strikePriceView2.setText(this.savedStrikePrice2);
        this.dateView1.setText(this.savedOrderMonth1);
        this.dateView2.setText(this.savedOrderMonth2);
        this.callPutView1.setText(this.savedCallPut1);
        if (!TextUtils.isEmpty(this.savedCallPut1)) {
            if (this.savedCallPut1.equals(getString(R.string.option_text_call)))
            {
                this.callPutView1.setTag("C");
                this.callPutView1.setTextColor(this.activity.getResources().getColor(buyBackgroundColor));
            }
            else if (this.savedCallPut1.equals(getString(R.string.option_text_put)))
            {
                this.callPutView1.setTag("P");
                this.callPutView1.setTextColor(this.activity.getResources().getColor(sellBackgroundColor));
            }
        }
        this.callPutView2.setText(this.savedCallPut2);
        if (!TextUtils.isEmpty(this.savedCallPut2)) {
            if (this.savedCallPut2.equals(getString(R.string.option_text_call)))
            {
                this.callPutView2.setTag("C");
                this.callPutView2.setTextColor(this.activity.getResources().getColor(buyBackgroundColor));
            }
            else if (this.savedCallPut2.equals(getString(R.string.option_text_put)))
            {
                this.callPutView2.setTag("P");
                this.callPutView2.setTextColor(this.activity.getResources().getColor(sellBackgroundColor));
            }
        }
        this.bsView1.setText(this.savedBs1);
        if (!TextUtils.isEmpty(this.savedBs1)) {
            if (this.savedBs1.equals(this.activity.getResources().getString(R.string.option_text_buy)))
            {
                this.bsView1.setTextColor(this.activity.getResources().getColor(buyBackgroundColor));
                this.orderView.setBackgroundColor(this.activity.getResources().getColor(buyBackgroundColor));
            }
            else if (this.savedBs1.equals(this.activity.getResources().getString(R.string.option_text_sell)))
            {
                this.bsView1.setTextColor(this.activity.getResources().getColor(sellBackgroundColor));
                this.orderView.setBackgroundColor(this.activity.getResources().getColor(sellBackgroundColor));
            }
        }
        this.bsView2.setText(this.savedBs2);
        if (!TextUtils.isEmpty(this.savedBs2)) {
            if (this.savedBs2.equals(this.activity.getResources().getString(R.string.option_text_buy)))
            {
                this.bsView2.setTextColor(this.activity.getResources().getColor(buyBackgroundColor));
                this.orderView.setBackgroundColor(this.activity.getResources().getColor(buyBackgroundColor));
            }
            else if (this.savedBs2.equals(this.activity.getResources().getString(R.string.option_text_sell)))
            {
                this.bsView2.setTextColor(this.activity.getResources().getColor(sellBackgroundColor));
                this.orderView.setBackgroundColor(this.activity.getResources().getColor(sellBackgroundColor));
            }
        }
    }

    /**
     * Writes the saved single-leg values, the ORCN choice and the two-leg strikes and months back
     * into the views. It then empties those saved strings so they apply to one restore only.
     */
    protected void restoreSavedViewState()
    {
        this.priceInput.setText(this.savedOrderPrice);
        this.strikePriceView.setText(this.savedOrderStrikePrice);
        this.dateView.setText(this.savedOrderMonth);
        setOrcnSelection(this.savedOrcnState);
        if (this.allowNegativePrice)
        {
            this.strikePriceView1.setText(this.savedStrikePrice1);
            this.strikePriceView2.setText(this.savedStrikePrice2);
            this.dateView1.setText(this.savedOrderMonth1);
            this.dateView2.setText(this.savedOrderMonth2);

            this.savedStrikePrice1 = "";
            this.savedStrikePrice2 = "";
            this.savedOrderMonth1 = "";
            this.savedOrderMonth2 = "";
        }
        this.savedOrderPrice = "";
        this.savedOrderStrikePrice = "";
        this.savedOrderMonth = "";
    }

    /**
     * Same as the non-weekly branch of initFromArguments, except that without an STKITEM it reads
     * arrayData[2] directly to decide customOptionFlag.
     */
    protected void initFlexFlag(String[] arrayData)
    {
        STKItem item = null;
        if (getArguments() != null) {
            item = (STKItem)getArguments().getParcelable("STKITEM");
        }
        if (item != null)
        {
            this.targetIdCode = item.code;
            if (this.targetIdCode.startsWith("*")) {
                this.targetIdCode = this.targetIdCode.substring(1);
            }
            Logger.debug("targetIdCode = " + this.targetIdCode);
            this.customOptionFlag = item.flexFlag;
        }
        else
        {
            this.customOptionFlag = TradeHelper.isCustomOptions(arrayData[2]);
        }
    }

    /**
     * Inverse of getOrcnIndex: 0 selects ROD, 1 IOC and 2 FOK. Any other value leaves the current
     * selection unchanged.
     */
    protected void setOrcnSelection(int index)
    {
        if (index == 0) {
            this.orcnRadioGroup.check(R.id.o_rb_rod);
        } else if (index == 1) {
            this.orcnRadioGroup.check(R.id.o_rb_ioc);
        } else if (index == 2) {
            this.orcnRadioGroup.check(R.id.o_rb_fok);
        }
    }

    /**
     * Colours the confirm view by side. A two-leg order that buys then sells gets the sell
     * background, and one that sells then buys gets the buy background, while equal sides leave it
     * unchanged. A single order uses B or S. It then removes LinearLayout02 from its parent, which
     * can happen only once for each inflated view.
     */
    protected void applyConfirmStyle(View checkView, TradeInfo tradeInfo)
    {
        TradeUtility.getInstance();
        if (this.allowNegativePrice)
        {
            if ((tradeInfo.getBS().trim().equals("B")) && (tradeInfo.getBS2().trim().equals("S"))) {
                checkView.setBackgroundColor(TradeUtility.getConfirmSellBackground());
            } else if ((tradeInfo.getBS().trim().equals("S")) && (tradeInfo.getBS2().trim().equals("B"))) {
                checkView.setBackgroundColor(TradeUtility.getConfirmBuyBackground());
            }
        }
        else if (tradeInfo.getBS().trim().equals("B")) {
            checkView.setBackgroundColor(TradeUtility.getConfirmBuyBackground());
        } else if (tradeInfo.getBS().trim().equals("S")) {
            checkView.setBackgroundColor(TradeUtility.getConfirmSellBackground());
        }
        ((TextView)checkView.findViewById(R.id.TV_Data)).setTextColor(Color.BLACK);

        LinearLayout notecontent = (LinearLayout)checkView.findViewById(R.id.LinearLayout02);
        ViewGroup checkrootView = (ViewGroup)notecontent.getParent();
        checkrootView.removeView(notecontent);
    }

    /**
     * Builds the confirm dialog text from the trade info's display fields, one field per line with
     * dashed separators. Two-leg text lists both legs and puts price and volume on one line. The
     * single-leg buy or sell price label is chosen from this.tradeInfo, which is the same object
     * that onOrderConfirm passes in.
     */
    protected String buildConfirmText(TradeInfo tradeInfo)
    {
        bindAccountView(this.contentView);

        StringBuilder sb = new StringBuilder();
        if (!this.allowNegativePrice)
        {
            sb.append("商品：" + tradeInfo.getText_Stock() + "\n---------------------------------\n");
            sb.append("買賣：" + tradeInfo.getText_FBS1() + "\n月份：" + tradeInfo.getText_FDate1() + "(履約價格:" + tradeInfo.getText_FPrice1() + ")\n");
            sb.append("C／P：" + tradeInfo.getText_FCP1() + "\n" + "---------------------------------\n" + "條件：" + tradeInfo.getText_FSELECT() + "\n");

            sb.append("倉別：" + tradeInfo.getText_FKIND() + "\n");
            sb.append("數量：" + tradeInfo.getVol() + "　口\n");
            if (this.currencyShown)
            {
                if (this.tradeInfo.getBS().trim().equals("B")) {
                    sb.append("買價：").append(tradeInfo.getText_Price()).append("(").append(this.stockItem.currencyName).append(")").append('\n');
                } else {
                    sb.append("賣價：").append(tradeInfo.getText_Price()).append("(").append(this.stockItem.currencyName).append(")").append('\n');
                }
            }
            else if (this.tradeInfo.getBS().trim().equals("B")) {
                sb.append("買價：").append(tradeInfo.getText_Price()).append('\n');
            } else {
                sb.append("賣價：").append(tradeInfo.getText_Price()).append('\n');
            }
        }
        else
        {
            sb.append("商品：" + tradeInfo.getText_Stock() + "\n---------------------------------\n");
            sb.append("買賣1：" + tradeInfo.getText_FBS1() + "\n");
            sb.append("月份1：" + tradeInfo.getText_FDate1() + " (履約價格:" + tradeInfo.getText_FPrice1() + ")\n");
            sb.append("C／P1：" + tradeInfo.getText_FCP1() + "\n");
            sb.append("買賣2：" + tradeInfo.getText_FBS2() + "\n");
            sb.append("月份2：" + tradeInfo.getText_FDate2() + " (履約價格:" + tradeInfo.getText_FPrice2() + ")\n");
            sb.append("C／P2：" + tradeInfo.getText_FCP2() + "\n");
            sb.append("---------------------------------\n" + "條件：" + tradeInfo.getText_FSELECT() + "   倉別：" + tradeInfo.getText_FKIND() + "\n");
            if (this.currencyShown)
            {
                sb.append("價格：");
                sb.append(tradeInfo.getText_Price());
                sb.append("(");
                sb.append(this.stockItem.currencyName);
                sb.append(")");
                sb.append("   數量：" + tradeInfo.getVol() + "口");
            }
            else
            {
                sb.append("價格：" + tradeInfo.getText_Price() + "   數量：" + tradeInfo.getVol() + "口");
            }
        }
        return sb.toString();
    }

    /**
     * Returns true without checking when no quote is loaded, or when the text is empty,
     * non-numeric or a market label. Only a plain signed decimal such as 12 or -1.5 reaches
     * getPriceValidateErrorString, and an empty error string there means the price is valid.
     */
    protected boolean isValidPriceInput(String priceStr)
    {
        if (this.stockItem == null) {
            return true;
        }
        if ((!priceStr.equals("")) && (priceStr.matches("^[-]?\\d+(\\.\\d+)?$")) && (!priceStr.equals("市價")) && (!priceStr.equals("範圍市價")))
        {
            return TextUtils.isEmpty(this.getPriceValidateErrorString(priceStr));
        }
        return true;
    }

    /**
     * Collects error messages joined by newlines, and an empty buffer means the form passed. A
     * missing side, or a missing call/put tag in single mode, returns at once with a single
     * message. In limit mode a price format error also returns before the volume checks, so the
     * user sees only the earlier problems.
     */
    protected StringBuffer validateOrderInput(View orderView)
    {
        StringBuffer error = new StringBuffer();

        if (!this.allowNegativePrice)
        {
            // This variable holds the checked button id. Any id other than buy or sell fails,
            // including -1 when nothing is checked.
            int length = this.bsRadioGroup.getCheckedRadioButtonId();
            if (((length != R.id.rb_buy) && (length != R.id.rb_sell)) || (this.callPutView.getTag() == null)) {
                return error.append(ACCInfo.getMessage("FO_PRODUCTS_W"));
            }
        }
        else if ((!this.bsView1.getText().toString().equals("買進")) && (!this.bsView1.getText().toString().equals("賣出")))
        {
            return error.append(ACCInfo.getMessage("FO_PRODUCTS_W"));
        }
        if (this.stockId.equals("")) {
            error = appendMessage(error, "OPTIONS_IDCODE_EMPTY");
        }
        String contractDate = this.dateView.getText().toString();
        String strikePrice = this.strikePriceView.getText().toString();
        String callPutCode = this.callPutView.getTag() == null ? "" : this.callPutView.getTag().toString();

        if ((TextUtils.isEmpty(contractDate)) || (TextUtils.isEmpty(strikePrice)) || (TextUtils.isEmpty(callPutCode))) {
            error = appendMessage(error, "OPTIONS_CONTRACT_DATA_EMPTY");
        }
        String productPrice;
        // The limit-up and limit-down labels are replaced by the quote's up and down prices before
        // the checks, so they are validated as numbers.
        if (this.priceInput.getText().toString().equals("漲停價")) {
            productPrice = this.stockItem.upPrice;
        } else if (this.priceInput.getText().toString().equals("跌停價")) {
            productPrice = this.stockItem.downPrice;
        } else {
            productPrice = this.priceInput.getText().toString();
        }
        if (productPrice.equals(""))
        {
            error = appendMessage(error, "FO_P_EMPTY");
        }
        else
        {
            // The result of appendMessage is not assigned here, but appendMessage changes and
            // returns the same buffer, so the message is still kept.
            if ((productPrice.equals("市價")) && (isOrderSaftyOverRestriction(18))) {
                appendMessage(error, "ORDERSAFTY_FO_MARKET_PRICE_RESTRICT");
            }
            // In limit mode the price must match the configured order-price pattern first, and
            // then the plain signed-decimal pattern. For example, 12.5 reaches the second test,
            // while text the first pattern rejects gets the format error instead.
            if (this.priceType == 0)
            {
                if (!productPrice.matches(RegularEx.FUTURES_OPTION_ORDER_PRICE_RESTRICT)) {
                    appendMessage(error, "FO_P_FORMAT_ERROR");
                } else if (!productPrice.matches("^[-]?\\d+(\\.\\d+)?$")) {
                    appendMessage(error, "FO_P_EMPTY");
                }
                if (!TextUtils.isEmpty(error)) {
                    return error;
                }
            }
        }
        // A volume of zero or less gives FO_Q_IS_ZERO. A positive volume above the order-box limit
        // adds the restriction message filled with that limit, using ? as the default. An empty
        // field gives FO_Q_EMPTY.
        String vol = ((TextView)orderView.findViewById(R.id.ET_VOL)).getText().toString();
        if (!vol.equals(""))
        {
            int volume = Integer.parseInt(vol);
            if (volume > 0)
            {
                if (isOrderSaftyOverRestriction(17)) {
                    appendMessage(error, "ORDERSAFTY_UNIT_OVER_RESTRICT", this.orderBox.getResultByType(17, "?"));
                }
            }
            else {
                error = appendMessage(error, "FO_Q_IS_ZERO");
            }
        }
        else {
            error = appendMessage(error, "FO_Q_EMPTY");
        }
        return error;
    }

    /**
     * Copies the form into a new TradeInfo. For each leg it stores the side, date, strike,
     * call/put tag and text, and quote id. It then adds the OTRADE code, order price, volume,
     * currency, display texts and market flag. onOrderConfirm calls it only after
     * validateOrderInput has passed.
     */
    protected TradeInfo collectTradeInfo(View orderView)
    {
        TradeInfo tradeInfo = new TradeInfo();
        if (!this.allowNegativePrice)
        {
            // With neither side checked, BS stays B but the display text stays empty.
            String defaultBS = "B";
            String BSName = "";
            if (this.bsRadioGroup.getCheckedRadioButtonId() == R.id.rb_buy)
            {
                defaultBS = "B";
                BSName = "買進";
            }
            else if (this.bsRadioGroup.getCheckedRadioButtonId() == R.id.rb_sell)
            {
                defaultBS = "S";
                BSName = "賣出";
            }
            tradeInfo.setBS(defaultBS);
            tradeInfo.setText_FBS1(BSName);
            tradeInfo.setFODATE(this.dateView.getText().toString());

            tradeInfo.setSTPRICE(this.strikePriceView.getText().toString());
            tradeInfo.setText_FPrice1(this.strikePriceView.getText().toString());

            // A null tag is already rejected by validateOrderInput in single mode, so toString
            // here has a value to read.
            tradeInfo.setCAPU(this.callPutView.getTag().toString());
            tradeInfo.setText_FCP1(this.callPutView.getText().toString());

            tradeInfo.setText_FDate1(tradeInfo.getFODATE());
            tradeInfo.setStockID(this.stockId);
            tradeInfo.setORCN(getOrcn());

            tradeInfo.optId1 = (this.selectedIdCode1.startsWith("*") ? this.selectedIdCode1.substring(1) : this.selectedIdCode1);
            tradeInfo.dueDate1 = this.expDate1;
        }
        else
        {
            String defaultBS = "B";
            String BSName1 = "";
            String defaultBS2 = "B";
            String BSName2 = "";
            if (this.bsView1.getText().toString().equals("買進"))
            {
                defaultBS = "B";
                BSName1 = "買進";
            }
            else if (this.bsView1.getText().toString().equals("賣出"))
            {
                defaultBS = "S";
                BSName1 = "賣出";
            }
            if (this.bsView2.getText().toString().equals("買進"))
            {
                defaultBS2 = "B";
                BSName2 = "買進";
            }
            else if (this.bsView2.getText().toString().equals("賣出"))
            {
                defaultBS2 = "S";
                BSName2 = "賣出";
            }
            tradeInfo.setBS(defaultBS);
            tradeInfo.setText_FBS1(BSName1);
            tradeInfo.setBS2(defaultBS2);
            tradeInfo.setText_FBS2(BSName2);
            tradeInfo.setPLOY(this.strategyPloy);

            tradeInfo.setFODATE(this.dateView1.getText().toString());
            tradeInfo.setText_FDate1(tradeInfo.getFODATE());
            tradeInfo.setFODATE2(this.dateView2.getText().toString());
            tradeInfo.setText_FDate2(tradeInfo.getFODATE2());

            tradeInfo.setSTPRICE(this.strikePriceView1.getText().toString());
            tradeInfo.setText_FPrice1(this.strikePriceView1.getText().toString());

            // The two-leg call/put tags are set by setOptionDateView, doData or restoreMultiViews,
            // and toString needs them to be non-null.
            tradeInfo.setCAPU(this.callPutView1.getTag().toString());
            tradeInfo.setText_FCP1(this.callPutView1.getText().toString());

            tradeInfo.setSTPRICE2(this.strikePriceView2.getText().toString());
            tradeInfo.setText_FPrice2(this.strikePriceView2.getText().toString());

            tradeInfo.setCAPU2(this.callPutView2.getTag().toString());
            tradeInfo.setText_FCP2(this.callPutView2.getText().toString());
            tradeInfo.setStockID(this.stockId);

            tradeInfo.setORCN(getOrcn());
            tradeInfo.optId1 = (this.selectedIdCode1.startsWith("*") ? this.selectedIdCode1.substring(1) : this.selectedIdCode1);
            tradeInfo.dueDate1 = this.expDate1;
            tradeInfo.optId2 = (this.selectedIdCode2.startsWith("*") ? this.selectedIdCode2.substring(1) : this.selectedIdCode2);
            tradeInfo.dueDate2 = this.expDate2;
        }
        // OTRADE comes from the two-leg or single-leg map, keyed by the selected otrade name. A
        // failed lookup is only logged and leaves OTRADE unset.
        try
        {
            if (this.allowNegativePrice) {
                tradeInfo.setOTRADE(this.tpParameters.getO2OTRADE().get(getFOTradeName()));
            } else {
                tradeInfo.setOTRADE(this.tpParameters.getO1OTRADE().get(getFOTradeName()));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        tradeInfo.getStockID();
        String orderPrice;
        if (this.priceInput.getText().toString().equals("漲停價")) {
            orderPrice = this.stockItem.upPrice;
        } else if (this.priceInput.getText().toString().equals("跌停價")) {
            orderPrice = this.stockItem.downPrice;
        } else {
            orderPrice = this.priceInput.getText().toString();
        }
        // The market label is sent as M and the range-market label as N. All-zero numbers such as
        // 00 or 0.000 are sent as 0, and any other text is sent as typed. An empty price leaves
        // ORDERPRICE unset. Only the numeric branch also sets the plain price.
        if (!orderPrice.equals(""))
        {
            if (orderPrice.equals("市價")) {
                tradeInfo.setORDERPRICE("M");
            } else if (orderPrice.equals("範圍市價")) {
                tradeInfo.setORDERPRICE("N");
            } else {
                if (orderPrice.matches("^[0]+(\\.[0]+)?$")) {
                    orderPrice = "0";
                }
                tradeInfo.setORDERPRICE(orderPrice);

                tradeInfo.setPrice(orderPrice);
            }
        }
        // The volume is set only when it is positive. SendTPCommand refuses a trade whose volume
        // is empty.
        String volumeStr = ((TextView)orderView.findViewById(R.id.ET_VOL)).getText().toString();
        if ((!volumeStr.equals("")) && (Integer.parseInt(volumeStr) > 0)) {
            tradeInfo.setVol(volumeStr);
        }
        if (this.currencyShown)
        {
            TextView tv = (TextView)orderView.findViewById(R.id.tv_curr);
            if ((tv != null) && (tv.getTag() != null)) {
                tradeInfo.curr = ((String)tv.getTag());
            }
        }
        tradeInfo.setText_Account(this.accountTitleView.getText().toString());
        tradeInfo.setText_Stock(this.stockName);
        tradeInfo.setText_FSELECT(getOrcnText());
        tradeInfo.setText_FKIND(getFOTradeName());
        tradeInfo.setText_Price(orderPrice);

        // The after-hours flag is set to 1 only when loading is set and the after-hours session
        // radio is checked. applyAfterHoursMarket then runs in every case.
        if (this.loading)
        {
            RadioGroup rg = (RadioGroup)orderView.findViewById(R.id.fo_trading_time_radiogroup);
            if ((rg != null) && (rg.getCheckedRadioButtonId() == R.id.fo_trading_time_afterhours))
            {
                tradeInfo.fMarket = "1";
            }
        }
        applyAfterHoursMarket(orderView, tradeInfo);
        return tradeInfo;
    }

    /**
     * First leg's quote item, which is null until a GETSTK reply arrives.
     */
    public STKItem getFirstSelectItem()
    {
        return this.stockItem;
    }

    /**
     * Second leg's quote item, which is set only when GETSTK returned two entries.
     */
    public STKItem getSecondSelectItem()
    {
        return this.secondStockItem;
    }

    /**
     * Styles the view, builds the text, sets the trading-time text and wires the order click
     * handler. The text is written into contentView and not checkView, and onOrderConfirm passes
     * contentView as checkView, so both are the same view.
     */
    protected View showConfirmView(View checkView, TradeInfo tradeInfo)
    {
        applyConfirmStyle(checkView, tradeInfo);

        String text = buildConfirmText(tradeInfo);

        setTradeTimeText(checkView, tradeInfo);

        ((TextView)this.contentView.findViewById(R.id.TV_Data)).setText(text);
        handleOrderClick(checkView, tradeInfo);
        return checkView;
    }

    /**
     * Shows the confirm dialog. Its colour follows the second leg's side when that side is set,
     * and the first leg's side otherwise. Accept, cancel and Back all reopen orderLocked, and only
     * accept goes on to send.
     */
    protected void ComfirmDialog(View confirmView)
    {
        String stockBS = this.tradeInfo.getBS2().trim().equals("") ? this.tradeInfo.getBS() : this.tradeInfo.getBS2();
        boolean isBuy = stockBS.trim().equals("B");

        this.caDownloadDialog = DialogUtility.showCustomAlertDialog(this.activity).setView(confirmView).setTitle("委託確認").setCancelable(false).setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface arg0, int arg1)
            {
                if (FoTradeOptionV2.this.isOptionOrder) {
                    ((IFunction)FoTradeOptionV2.this.activity).sendBehavior("ORDER_OPTION");
                } else {
                    ((IFunction)FoTradeOptionV2.this.activity).sendBehavior("ORDER_FOO_OPTION");
                }
                // orderLocked is reopened before sending, so another confirm can start once this
                // one is done.
                FoTradeOptionV2.this.orderLocked = true;
                TradeUtility.getInstance();
                if (TradeUtility.isFastDoubleClick())
                {
                    FoTradeOptionV2.this.clearflag();
                    return;
                }
                // orderInProgress lets one accept send once. The password route is tried in order:
                // the order box option 14 password check, then the stored or prompted trading
                // password when TPWD is 1, then a direct send when CAPWD is 0, and otherwise the
                // CA password dialog.
                if (!FoTradeOptionV2.this.orderInProgress)
                {
                    FoTradeOptionV2.this.orderInProgress = true;
                    if ((FoTradeOptionV2.this.orderBox != null) && (FoTradeOptionV2.this.orderBox.isEnable(14))) {
                        FoTradeOptionV2.this.checkOrderPasswordAndSend();
                    } else if (FoTradeOptionV2.this.tpParameters.getTPWD() == 1)
                    {
                        // A saved HideTradeDialog preference means the stored trading password is
                        // used without asking. With no preference the password dialog is shown
                        // instead.
                        String key = TPUtil.getSQLiteKey("HideTradeDialog", FoTradeOptionV2.this.userGroup.getMapUserInfo().getID());
                        byte[] HideData = DB_Utility.getPreference(FoTradeOptionV2.this.activity, key);
                        if (HideData == null)
                        {
                            FoTradeOptionV2.this.TPPWD_Dialog();
                        }
                        else
                        {
                            key = TPUtil.getSQLiteKey("TWPD", FoTradeOptionV2.this.userGroup.getMapUserInfo().getID());
                            byte[] TPPWD = DB_Utility.getPreference(FoTradeOptionV2.this.activity, key);
                            FoTradeOptionV2.this.tradeInfo.setTPpwd(IOUtility.readString(TPPWD));
                            FoTradeOptionV2.this.SendOrder();
                        }
                    }
                    else if (FoTradeOptionV2.this.tpParameters.getCAPWD() == 0) {
                        FoTradeOptionV2.this.SendOrder();
                    } else {
                        FoTradeOptionV2.this.CAPWD_Dialog();
                    }
                }
            }
        }).setNegativeButton(this.messageProperties.getProperty("CANCEL", ""), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                FoTradeOptionV2.this.restoreConfirmButton(true);
                FoTradeOptionV2.this.orderLocked = true;
            }
        }).setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                // Back reopens the confirm button, and returning false lets the
                // dialog close.
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    FoTradeOptionV2.this.restoreConfirmButton(true);
                    FoTradeOptionV2.this.orderLocked = true;
                }
                return false;
            }
        }).create(true, isBuy);
        this.caDownloadDialog.show();
    }

    /**
     * Picks how the leg codes are built from accountTypes: through the contract adapter when
     * weekly contracts are supported, and as an assembled string otherwise.
     */
    protected void setupSelectedIdCodes()
    {
        if (com.drateto.securities.object.Properties.getInstance().supportStkOptionWeeklyContract) {
            setupSelectedStkItemCodeV2();
        } else {
            setupSelectedStkItemCodeV1();
        }
    }

    /**
     * Builds each leg's code from four parts: the product prefix from replaceOption, the strike
     * without its decimal point left-padded to five characters, the month and call/put code, and
     * the character at index 3 of the date. For example, strike 12.5 becomes 125 and then 00125,
     * while 18000 stays 18000. The date must have at least six characters.
     */
    private void setupSelectedStkItemCodeV1()
    {
        if (!this.accountTypes[4].equals(""))
        {
            StringBuilder sb_stock_code = new StringBuilder();
            sb_stock_code.append(TradeHelper.replaceOption(this.accountTypes[1], this.accountTypes[2]));

            StringBuilder sb_price = new StringBuilder(this.accountTypes[4]);
            if (sb_price.indexOf(".") != -1)
            {
                int position = sb_price.indexOf(".");
                // Only the first decimal point is removed.
                sb_price.delete(position, position + 1);
            }
            while (sb_price.length() < 5) {
                sb_price.insert(0, "0");
            }
            sb_stock_code.append(sb_price.toString());
            sb_stock_code.append(TradeHelper.getOptionDate(this.accountTypes[2].substring(4, 6), this.accountTypes[8].equals("C")));
            sb_stock_code.append(this.accountTypes[2].substring(3, 4));

            if (sb_stock_code.length() > 0) {
                this.selectedIdCode1 = sb_stock_code.toString();
            }
        }
        if (!this.accountTypes[5].equals(""))
        {
            StringBuilder sb_stock_code2 = new StringBuilder();
            sb_stock_code2.append(TradeHelper.replaceOption(this.accountTypes[1], this.accountTypes[3]));

            StringBuilder sb_price2 = new StringBuilder(this.accountTypes[5]);
            if (sb_price2.indexOf(".") != -1)
            {
                int position = sb_price2.indexOf(".");
                sb_price2.delete(position, position + 1);
            }
            while (sb_price2.length() < 5) {
                sb_price2.insert(0, "0");
            }
            sb_stock_code2.append(sb_price2.toString());
            sb_stock_code2.append(TradeUtility.getOptionDate(this.accountTypes[3].substring(4, 6), this.accountTypes[9].equals("C")));

            sb_stock_code2.append(this.accountTypes[3].substring(3, 4));

            if (sb_stock_code2.length() > 0) {
                this.selectedIdCode2 = sb_stock_code2.toString();
            }
        }
    }

    /**
     * Looks up each leg's code in the adapter's contract data by date, strike and call/put. The
     * second leg is looked up only when both dates are present.
     */
    private void setupSelectedStkItemCodeV2()
    {
        if (!TextUtils.isEmpty(this.accountTypes[2]))
        {
            this.selectedIdCode1 = getIdCodeByOptionContractAdapter(this.accountTypes[2], this.accountTypes[4], this.accountTypes[8]);
            if (!TextUtils.isEmpty(this.accountTypes[3])) {
                this.selectedIdCode2 = getIdCodeByOptionContractAdapter(this.accountTypes[3], this.accountTypes[5], this.accountTypes[9]);
            }
        }
    }

    /**
     * An empty field becomes 1, a value below 1 resets to 1, and any other value goes up by one.
     * For example, 0 gives 1 and 3 gives 4.
     */
    @Override
    public void buttonEventVolAdd()
    {
        if (this.quantityInput.getText() != null) {
            if (this.quantityInput.getText().toString().trim().equals(""))
            {
                this.quantityInput.setText("1");
            }
            else
            {
                int volume = Integer.parseInt(this.quantityInput.getText().toString());
                if (volume < 1) {
                    this.quantityInput.setText("1");
                } else {
                    this.quantityInput.setText(String.valueOf(volume + 1));
                }
            }
        }
    }

    /**
     * An empty field becomes 1, a value of 1 or less stays at 1, and any other value goes down by
     * one. For example, 1 stays 1 and 5 gives 4.
     */
    @Override
    public void buttonEventVolDec()
    {
        if (this.quantityInput.getText() != null) {
            if (this.quantityInput.getText().toString().trim().equals(""))
            {
                this.quantityInput.setText("1");
            }
            else
            {
                int volume = Integer.parseInt(this.quantityInput.getText().toString());
                if (volume <= 1) {
                    this.quantityInput.setText("1");
                } else {
                    this.quantityInput.setText(String.valueOf(volume - 1));
                }
            }
        }
    }

    /**
     * Sets the price box for a price type. Type 0 is limit, 1 market and 2 range market, and any
     * other value, such as the -1 from clearViewData, resets it to an empty limit. Limit fills in
     * the last deal, or the combined two-leg price when a quote exists. The market types put a
     * fixed label in white text and lock the box, and validation and collectTradeInfo recognise
     * those labels.
     */
    protected void getPrice(int type)
    {
        switch (type)
        {
            case 0:
            {
                this.priceType = 0;
                this.setPriceButton.setText("限價");
                if (this.allowNegativePrice)
                {
                    if (this.stockItem != null)
                    {
                        setMultiPrice();
                    }
                    else
                    {
                        this.priceInput.setText("", TextView.BufferType.EDITABLE);
                    }
                }
                else
                {
                    StringBuffer sb = new StringBuffer("");
                    if ((this.stkItemList != null) && (this.stkItemList.size() > 0)) {
                        sb.append(this.stkItemList.get(0).deal);
                    }
                    this.priceInput.setText(sb, TextView.BufferType.EDITABLE);
                }
                this.priceInput.setEnabled(true);
                // A signed decimal number, because a two-leg price can be
                // negative. Single mode switches to an unsigned decimal.
                this.priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                this.priceInput.postInvalidate();
                break;
            }
            case 1:
            {
                this.priceType = 1;
                StringBuffer sb = new StringBuffer("市價");
                this.priceInput.setText(sb, TextView.BufferType.EDITABLE);
                this.priceInput.getEditableText().setSpan(new ForegroundColorSpan(Color.WHITE), 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                this.priceInput.setEnabled(false);
                this.priceInput.setInputType(InputType.TYPE_NULL);
                this.priceInput.postInvalidate();
                break;
            }
            case 2:
            {
                this.priceType = 2;
                StringBuffer sb = new StringBuffer("範圍市價");
                this.priceInput.setText(sb, TextView.BufferType.EDITABLE);
                this.priceInput.getEditableText().setSpan(new ForegroundColorSpan(Color.WHITE), 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                this.priceInput.setEnabled(false);
                this.priceInput.setInputType(InputType.TYPE_NULL);
                this.priceInput.postInvalidate();
                break;
            }
            default:
                this.priceType = 0;
                this.priceInput.setText("", TextView.BufferType.EDITABLE);
                this.priceInput.setEnabled(true);
                this.priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                this.priceInput.postInvalidate();
        }
    }

    /**
     * Limit pricing in single mode shows ROD and selects it. Two-leg mode and the market types
     * hide ROD and select IOC. The default path ends with SetupORCN, which may replace that choice
     * with the order box setting.
     */
    protected void initialOrderCondition(int priceType)
    {
        switch (priceType)
        {
            case 0:
                if (!this.allowNegativePrice)
                {
                    this.orderView.findViewById(R.id.o_rb_rod).setVisibility(View.VISIBLE);
                    this.orcnRadioGroup.check(R.id.o_rb_rod);
                }
                else
                {
                    this.orderView.findViewById(R.id.o_rb_rod).setVisibility(View.GONE);
                    this.orcnRadioGroup.check(R.id.o_rb_ioc);
                }
                break;
            case 1:
            case 2:
                this.orderView.findViewById(R.id.o_rb_rod).setVisibility(View.GONE);
                this.orcnRadioGroup.check(R.id.o_rb_ioc);
                break;
            default:
                if (!this.allowNegativePrice)
                {
                    this.orderView.findViewById(R.id.o_rb_rod).setVisibility(View.VISIBLE);
                    this.orcnRadioGroup.check(R.id.f_rb_rod);
                }
                else
                {
                    this.orderView.findViewById(R.id.o_rb_rod).setVisibility(View.GONE);
                    this.orcnRadioGroup.check(R.id.o_rb_ioc);
                }
                SetupORCN();
        }
    }

    /**
     * Binds the set of leg views that matches the current mode and attaches the popup click
     * listener to their rows. Fields of the other mode keep whatever they held before.
     */
    protected void setItemTextView()
    {
        if (this.allowNegativePrice)
        {
            ((TableRow)this.orderView.findViewById(R.id.option_tr_item1)).setOnClickListener(this.dateRowClickListener);
            ((TableRow)this.orderView.findViewById(R.id.option_tr_item2)).setOnClickListener(this.dateRowClickListener);

            this.dateView1 = ((TextView)this.orderView.findViewById(R.id.tv_date1));
            this.dateView2 = ((TextView)this.orderView.findViewById(R.id.tv_date2));

            this.strikePriceView1 = ((TextView)this.orderView.findViewById(R.id.tv_stprice1));
            this.strikePriceView2 = ((TextView)this.orderView.findViewById(R.id.tv_stprice2));

            this.callPutView1 = ((TextView)this.orderView.findViewById(R.id.tv_cp1));
            this.callPutView2 = ((TextView)this.orderView.findViewById(R.id.tv_cp2));

            this.bsView1 = ((TextView)this.orderView.findViewById(R.id.tv_bs1));
            this.bsView2 = ((TextView)this.orderView.findViewById(R.id.tv_bs2));
        }
        else
        {
            ((TableRow)this.orderView.findViewById(R.id.option_tr_item)).setOnClickListener(this.dateRowClickListener);

            this.dateView = ((TextView)this.orderView.findViewById(R.id.tv_date));

            this.strikePriceView = ((TextView)this.orderView.findViewById(R.id.tv_stprice));

            this.callPutView = ((TextView)this.orderView.findViewById(R.id.tv_cp));
        }
    }

    /**
     * Fills the form after a GETSTK reply through message 3. The price box gets the last deal,
     * then the order-box default when enabled, then a pending best-five price, which is consumed.
     * In two-leg mode IOC is forced and the combined price is computed once both quotes exist. The
     * watcher is removed before it is added again, so it is attached only once.
     */
    protected void UpdateItemData()
    {
        if (this.stockItem != null)
        {
            this.priceInput.setText(this.stockItem.deal);
            if (this.orderBoxEnabled) {
                if (this.stockItem != null)
                {
                    EditText et_orderPrice = (EditText)this.orderView.findViewById(R.id.ET_Price);
                    et_orderPrice.setText(this.tradeUtility.SetupDefaulePrice(this.stockItem.deal, this.stockItem.buy, this.stockItem.sell, this.stockItem.yClose, this.orderBox));
                }
                else
                {
                    ((EditText)this.orderView.findViewById(R.id.ET_Price)).setText("");
                }
            }
            else {
                ((EditText)this.orderView.findViewById(R.id.ET_Price)).setText(this.stockItem.deal);
            }
            if ((this.tpParameters.getFivePrice() != null) && (!this.tpParameters.getFivePrice().equals("")))
            {
                this.priceInput.setText(this.tpParameters.getFivePrice());
                this.tpParameters.setFivePrice("");
            }
            if (this.allowNegativePrice)
            {
                this.orcnRadioGroup.check(R.id.o_rb_ioc);

                if (this.secondStockItem != null) {
                    setMultiPrice();
                }
            }
            checkCurr();

            setupBestFiveView();

            SetupPrePrice();

            setOptionCallPut(this.stockItem);

            this.priceInput.setSelection(this.priceInput.getText().length());
            this.priceInput.removeTextChangedListener(this.priceChangeWatcher);
            this.priceInput.addTextChangedListener(this.priceChangeWatcher);
        }
    }

    /**
     * Shows the currency label when bit 1024 of productStatus is set and both the currency code
     * and name are non-empty, and hides it when the bit is clear. productStatus must parse as a
     * decimal long.
     */
    protected void checkCurr()
    {
        TextView tv = (TextView)this.orderView.findViewById(R.id.tv_curr);
        if ((tv != null) &&
                (this.stockItem != null) && (!TextUtils.isEmpty(this.stockItem.productStatus)))
        {
            long pstatus = Long.parseLong(this.stockItem.productStatus);
            if ((pstatus & 1024L) > 0L)
            {
                String curr = this.stockItem.currencyCode;
                String currName = this.stockItem.currencyName;
                if ((curr == null) || (currName == null)) {
                    return;
                }
                if ((!curr.equals("")) && (!currName.equals("")))
                {
                    tv.setVisibility(View.VISIBLE);
                    tv.setText("(" + currName + ")");
                    tv.setTag(curr);
                    this.currencyShown = true;
                }
            }
            else if (tv.getVisibility() == View.VISIBLE)
            {
                tv.setVisibility(View.GONE);
                this.currencyShown = false;
            }
        }
    }

    /**
     * Computes the two-leg price from the quotes: a buy leg uses its quote's sell price and a sell
     * leg its buy price. Equal sides are added, and different sides go through MathUtility.sub
     * with the second leg's price first. For example, leg 1 buy and leg 2 sell gives
     * sub(second.buy, first.sell). If either quote or chosen price is null, it returns without
     * changing the box.
     */
    protected void setMultPrice(boolean buy1, boolean buy2)
    {
        String price1 = "";
        if (!buy1)
        {
            if (this.stockItem != null)
            {
                price1 = this.stockItem.buy;
                if (price1 == null) {
                    return;
                }
            }
            else {
                return;
            }
        }
        else if (this.stockItem != null)
        {
            price1 = this.stockItem.sell;
            if (price1 == null) {
                return;
            }
        }
        else {
            return;
        }
        String price2 = "";
        if (!buy2)
        {
            if (this.secondStockItem != null)
            {
                price2 = this.secondStockItem.buy;
                if (price2 == null) {
                    return;
                }
            }
            else {
                return;
            }
        }
        else if (this.secondStockItem != null)
        {
            price2 = this.secondStockItem.sell;
            if (price2 == null) {
                return;
            }
        }
        else {
            return;
        }
        String priceValue = "";
        if (buy1 == buy2) {
            priceValue = MathUtility.add(price2, price1);
        } else {
            priceValue = MathUtility.sub(price2, price1);
        }
        this.priceInput.setText(priceValue);
    }

    /**
     * Reads the character at index 8 of the code, after any * is dropped, and passes it with the
     * code to revOptionDate. Element 0 of the result being B shows CALL and S shows PUT, on the
     * single-leg views. The code must have at least nine characters.
     */
    protected void setOptionCallPut(STKItem item)
    {
        if (item != null)
        {
            String code = "";
            if (item.code.startsWith("*")) {
                code = item.code.substring(1);
            } else {
                code = item.code;
            }
            String optionCode = code.substring(8, 9);

            String[] BSCP = this.tradeUtility.revOptionDate(optionCode, code);
            if (BSCP != null)
            {
                if (BSCP[0].equals("B"))
                {
                    this.callPutView.setText("CALL");
                    this.callPutView.setTag("C");
                    this.callPutView.setTextColor(this.activity.getResources().getColor(buyBackgroundColor));
                }
                else if (BSCP[0].equals("S"))
                {
                    this.callPutView.setText("PUT");
                    this.callPutView.setTag("P");
                    this.callPutView.setTextColor(this.activity.getResources().getColor(sellBackgroundColor));
                }
            }
        }
    }

    /**
     * Sets up the best-five panel. In limit mode, clicking a price there copies it into the price
     * box. When the order box's third enable flag is on, its touch mode also picks the side: in
     * clickBuy, mode 2 checks buy and mode 3 sell, and clickSell does the reverse.
     */
    @Override
    public void setBest5View()
    {
        this.bestFiveOrderView = ((BestFiveOrderView)this.orderView.findViewById(R.id.BestFive));
        this.bestFiveOrderView.setStageMode(3);
        this.bestFiveOrderView.setIsOrderPage(true);
        this.bestFiveOrderView.setVisibility(View.VISIBLE);
        this.bestFiveOrderView.setTextSize(UICalculator.getRatioWidth(this.activity, 20));
        this.bestFiveOrderView.setTopTextSize(UICalculator.getRatioWidth(this.activity, 18));
        this.bestFiveOrderView.setTopHeight(UICalculator.getRatioWidth(this.activity, 20));
        this.bestFiveOrderView.invalidate();

        this.bestFiveOrderView.setOnBuySellClick(new BestFiveOrderView.OnBuySellClick()
        {
            @Override
            public void clickBuy(STKItem item, int pos, String price)
            {
                // getPrice(0) runs first so the box is enabled and typed for limit before the
                // clicked price is written in.
                boolean mIsStockItem = FoTradeOptionV2.this.priceType == 0;
                if ((mIsStockItem) && (price != null) && (!price.equals("")) && (!price.equals("--")))
                {
                    FoTradeOptionV2.this.getPrice(0);

                    FoTradeOptionV2.this.priceInput.setText(price);
                    if ((FoTradeOptionV2.this.orderBoxEnabled) && (FoTradeOptionV2.this.orderBox.getEnable_result()[2])) {
                        if (FoTradeOptionV2.this.orderBox.getTouchBS() == 2)
                        {
                            FoTradeOptionV2.this.bsRadioGroup.check(R.id.rb_buy);
                            FoTradeOptionV2.this.orderView.setBackgroundColor(FoTradeOptionV2.this.activity.getResources().getColor(buyBackgroundColor));
                        }
                        else if (FoTradeOptionV2.this.orderBox.getTouchBS() == 3)
                        {
                            FoTradeOptionV2.this.bsRadioGroup.check(R.id.rb_sell);
                            FoTradeOptionV2.this.orderView.setBackgroundColor(FoTradeOptionV2.this.activity.getResources().getColor(sellBackgroundColor));
                        }
                    }
                    FoTradeOptionV2.this.priceInput.setSelection(FoTradeOptionV2.this.priceInput.getText().length());
                }
            }

            @Override
            public void clickSell(STKItem item, int pos, String price)
            {
                boolean mIsStockItem = FoTradeOptionV2.this.priceType == 0;

                if ((mIsStockItem) && (price != null) && (!price.equals("")) && (!price.equals("--")))
                {
                    FoTradeOptionV2.this.getPrice(0);

                    FoTradeOptionV2.this.priceInput.setText(price);
                    if ((FoTradeOptionV2.this.orderBoxEnabled) && (FoTradeOptionV2.this.orderBox.getEnable_result()[2])) {
                        if (FoTradeOptionV2.this.orderBox.getTouchBS() == 2)
                        {
                            FoTradeOptionV2.this.bsRadioGroup.check(R.id.rb_sell);
                            FoTradeOptionV2.this.orderView.setBackgroundColor(FoTradeOptionV2.this.activity.getResources().getColor(sellBackgroundColor));
                        }
                        else if (FoTradeOptionV2.this.orderBox.getTouchBS() == 3)
                        {
                            FoTradeOptionV2.this.bsRadioGroup.check(R.id.rb_buy);
                            FoTradeOptionV2.this.orderView.setBackgroundColor(FoTradeOptionV2.this.activity.getResources().getColor(buyBackgroundColor));
                        }
                    }
                    FoTradeOptionV2.this.priceInput.setSelection(FoTradeOptionV2.this.priceInput.getText().length());
                }
            }
        });
    }

    /**
     * In single mode, shows the first quote in the best-five panel, marked virtual when marketType
     * is 03. In two-leg mode both quotes are required, and the months, strikes, call/put tags and
     * sides go to multiPriceView in a Bundle. Any exception is only logged.
     */
    @Override
    public void setupBestFiveView()
    {
        try
        {
            if (!this.allowNegativePrice)
            {
                if (this.stockItem == null)
                {
                    return;
                }
                if (this.bestFiveOrderView != null)
                {
                    this.bestFiveOrderView.setVisibility(View.VISIBLE);

                    this.bestFiveOrderView.setItemData(this.stockItem);

                    this.bestFiveOrderView.setVirtual((this.stockItem != null) && (this.stockItem.marketType != null) && (this.stockItem.marketType.equals("03")));

                    this.bestFiveOrderView.invalidate();
                }
            }
            else
            {
                if ((this.stockItem == null) || (this.secondStockItem == null)) {
                    return;
                }
                this.multiPriceView.clearUpData();

                // Leg 1 counts as buy unless its text is the sell label, while leg 2 counts as buy
                // only when its text is the buy label.
                boolean bs1 = this.bsView1.getText().toString().equals("買進");
                bs1 = (bs1) || (!this.bsView1.getText().toString().equals("賣出"));

                boolean bs2 = this.bsView2.getText().toString().equals("買進");

                Bundle optionData = new Bundle();

                String month1 = this.dateView1.getText().toString();
                String month2 = this.dateView2.getText().toString();
                String stprice1 = this.strikePriceView1.getText().toString();
                String stprice2 = this.strikePriceView2.getText().toString();
                String cp = this.callPutView1.getTag().toString();
                String cp2 = this.callPutView2.getTag().toString();

                // MONTH drops the first four characters of the date text. For example, a
                // six-character date 202406 gives 06.
                optionData.putString("MONTH", month1.substring(4, month1.length()));
                optionData.putString("MONTH2", month2.substring(4, month2.length()));
                optionData.putString("STPRICE", stprice1);
                optionData.putString("STPRICE2", stprice2);
                optionData.putString("CP", cp);
                optionData.putString("CP2", cp2);
                optionData.putBoolean("BS", bs1);
                optionData.putBoolean("BS2", bs2);

                this.multiPriceView.settingUpData(this.stockItem, this.secondStockItem, optionData);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Needs optionDates from GETFILE and returns without opening otherwise. It refreshes the
     * strategy data from the current form and then opens the popup. With weekly support the popup
     * also gets the per-date contract data. The user's choice comes back through strategyHandler.
     */
    protected void showOptionPopup(View v)
    {
        if (this.optionDates == null) {
            return;
        }
        setStrData();
        if (com.drateto.securities.object.Properties.getInstance().supportStkOptionWeeklyContract) {
            this.optionPopup = new PopOption(this.activity, this.optionDates, this.tradeTypeSetup.getStrategyData(), this.optionDataAdapter.getAllContractDateData(), this.strategyHandler, false, this.allowNegativePrice);
        } else {
            this.optionPopup = new PopOption(this.activity, this.optionDates, this.tradeTypeSetup.getStrategyData(), this.strategyHandler, false, this.allowNegativePrice);
        }
        this.optionPopup.showAsDropDown(v);
    }

    @Override
    protected View createOrderView(LayoutInflater inflater, ViewGroup container)
    {
        return inflater.inflate(R.layout.fo_order_option_v2, container, false);
    }

    /**
     * Puts back the -- placeholder with an empty tag. The empty call/put tag makes
     * validateOrderInput report missing contract data, and setStrData treats -- as unset.
     */
    protected void resetTextView(TextView tv)
    {
        tv.setText("--");
        tv.setTextColor(Color.BLACK);
        tv.setTag("");
    }

    protected void showORCNINFO()
    {
        ((ImageButton)this.orderView.findViewById(R.id.ib_info)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                String message = FoTradeOptionV2.this.activity.getResources().getString(R.string.orcn_message_context);
                FoTradeOptionV2.this.showErrorMessage(message);
            }
        });
    }

    /**
     * Clears the price and the leg views of the current mode. In single mode the side listener is
     * detached while the side is cleared, and the background is reset below either way. It ends by
     * emptying the best-five panel and the tick list.
     */
    protected void cleanView()
    {
        this.priceInput.setText("");
        if (this.allowNegativePrice)
        {
            resetTextView(this.dateView1);
            resetTextView(this.strikePriceView1);
            resetTextView(this.callPutView1);
            resetTextView(this.bsView1);

            resetTextView(this.dateView2);
            resetTextView(this.strikePriceView2);
            resetTextView(this.callPutView2);
            resetTextView(this.bsView2);
            this.multiPriceView.clearUpData();
        }
        else
        {
            resetTextView(this.dateView);
            resetTextView(this.strikePriceView);
            resetTextView(this.callPutView);

            this.bsRadioGroup.setOnCheckedChangeListener(null);
            this.bsRadioGroup.clearCheck();
            this.bsRadioGroup.setOnCheckedChangeListener(this.bsCheckListener);
        }
        this.orderView.setBackgroundColor(this.activity.getResources().getColor(noneBackgroundColor));

        resetBestFiveView();

        resetDefaultTick();

        this.priceDetailAdapter.notifyDataSetChanged();
    }

    /**
     * Full reset of the form. It stops pushes, drops both quotes, resets the volume to its default
     * and the otrade choice to the first button, and sets ORCN by mode. getPrice(-1) and
     * initialOrderCondition(-1) then reset the price type, which can replace the ORCN set just
     * before.
     */
    protected void clearViewData()
    {
        if (NetworkManager.getInstance().hasObserver(this.pushObserver)) {
            NetworkManager.getInstance().removeObserver(this.pushObserver);
        }
        if (this.stkItemList != null) {
            this.stkItemList.clear();
        }
        this.stockItem = null;
        this.secondStockItem = null;

        this.priceInput.setText("");
        this.quantityInput.setText("1");
        if (this.orderBoxEnabled)
        {
            SetupORCN();
            if (this.orderBoxEnabled) {
                this.quantityInput.setText(this.orderBox.getOptionDefaultVol());
            }
        }
        this.otradeRadioGroup.check(R.id.o_rb_otrade1);
        if (this.allowNegativePrice) {
            this.orcnRadioGroup.check(R.id.o_rb_ioc);
        } else {
            this.orcnRadioGroup.check(R.id.o_rb_rod);
        }
        getPrice(-1);
        initialOrderCondition(-1);

        cleanView();

        checkNormalTradingTime();
    }

    /**
     * The account selected in the user group. Signing and the certificate lookups use its id.
     */
    protected UserInfo getSelectedUser()
    {
        return this.userGroup.getMapUserInfo();
    }

    /**
     * Requests the strike range for the product whose code is in idInputView's tag. The reply
     * comes back as GETOPTEX. The tag must be set, which getOptionFile does before this runs.
     */
    protected void getStkRange()
    {
        String idcode_temp = this.idInputView.getTag().toString();
        boolean expiresOnFri = com.drateto.securities.object.Properties.getInstance().enableOptionsContractExpiresOnFri;
        String content = FunctionTelegram.getInstance().getOptEx(idcode_temp, 0, 100, this.optionRangeKey, false, expiresOnFri, this.supportWeeklyContract);
        this.stockPackageNo = PublishTelegram.getInstance().send("S", content, this);
    }

    /**
     * Requests the option file for stockId from the folder named by TPUtil. The reply comes back
     * as GETFILE.
     */
    protected void getFile()
    {
        String fileKey = TPUtil.getOptFileFolderName();
        String IDCODE = TradeHelper.getOptionGetFileName(this.activity, this.stockId);
        String content = FunctionTelegram.getInstance().getFile(IDCODE, "00000000000000", fileKey, "");

        this.stockPackageNo = PublishTelegram.getInstance().send("S", content, this);
    }

    /**
     * Fetches the POPU_O file with its own callback. Each CRLF-separated line is stored in
     * popularLimits, and both the reply and a timeout close the progress dialog.
     */
    protected void getFile_Popular()
    {
        FunctionTelegram ft = FunctionTelegram.getInstance();
        String content = ft.getFile("POPU_O", "00000000000000", "", "");

        if (PublishTelegram.getInstance().send("S", content, new ICallback()
        {
            @Override
            public void callback(TelegramData data)
            {
                Bundle bu = ParserTelegram.parseFile(data.content);
                if (bu != null)
                {
                    String s = CommonUtility.readString(bu.getByteArray("DATA"));
                    FoTradeOptionV2.this.popularEntries = s.split("\r\n");
                    for (String entry : FoTradeOptionV2.this.popularEntries)
                    {
                        // Each file line must be "id=limit". A line without "=" makes parts[1]
                        // throw. A repeated id keeps the last value.
                        String[] parts = entry.split("=");
                        String id = parts[0];
                        String limit = parts[1];
                        FoTradeOptionV2.this.popularLimits.put(id, limit);
                    }
                }
                FoTradeOptionV2.this.stopProgressDialog();
            }

            @Override
            public void callbackTimeout()
            {
                FoTradeOptionV2.this.stopProgressDialog();
            }
        }) < 0) {
            ToastUtility.showMessage(this.activity, "stockPackageNo : " + this.stockPackageNo);
        }
    }

    /**
     * Maps the condition radio to the order field: ROD gives an empty string, IOC gives 2 and FOK
     * gives 1.
     */
    protected String getOrcn()
    {
        String Orcn = "";
        if (this.orcnRadioGroup.getCheckedRadioButtonId() == R.id.o_rb_rod) {
            Orcn = "";
        } else if (this.orcnRadioGroup.getCheckedRadioButtonId() == R.id.o_rb_ioc) {
            Orcn = "2";
        } else if (this.orcnRadioGroup.getCheckedRadioButtonId() == R.id.o_rb_fok) {
            Orcn = "1";
        }
        return Orcn;
    }

    /**
     * Position of the checked condition, 0 ROD, 1 IOC or 2 FOK, which is saved and given back to
     * setOrcnSelection.
     */
    protected int getOrcnIndex()
    {
        int index = 0;
        if (this.orcnRadioGroup.getCheckedRadioButtonId() == R.id.o_rb_rod) {
            index = 0;
        } else if (this.orcnRadioGroup.getCheckedRadioButtonId() == R.id.o_rb_ioc) {
            index = 1;
        } else if (this.orcnRadioGroup.getCheckedRadioButtonId() == R.id.o_rb_fok) {
            index = 2;
        }
        return index;
    }

    /**
     * Display name of the checked condition, used in the confirm text.
     */
    protected String getOrcnText()
    {
        String Orcn = "";
        if (this.orcnRadioGroup.getCheckedRadioButtonId() == R.id.o_rb_rod) {
            Orcn = "ROD";
        } else if (this.orcnRadioGroup.getCheckedRadioButtonId() == R.id.o_rb_ioc) {
            Orcn = "IOC";
        } else if (this.orcnRadioGroup.getCheckedRadioButtonId() == R.id.o_rb_fok) {
            Orcn = "FOK";
        }
        return Orcn;
    }

    /**
     * Name of the selected otrade button. It is the key for the OTRADE maps and the position text
     * on the confirm view.
     */
    protected String getFOTradeName()
    {
        return this.tradeTypeSetup.getSelectedFOTradeName(this.otradeRadioGroup);
    }

    @Override
    public int getAccountType()
    {
        return 1;
    }

    @Override
    public BaseTrade.PageOrderType getPageOrderType()
    {
        return BaseTrade.PageOrderType.Options;
    }

    /**
     * Quote code for the current legs. Two legs are joined by a comma, and when loading is set
     * each leg gets a leading *. For example, A1 and B2 give *A1,*B2 with loading set and A1,B2
     * without it, while single mode gives A1.
     */
    protected String getIdCode()
    {
        String idCode = this.selectedIdCode1;
        if (this.allowNegativePrice)
        {
            String secondCode = this.loading ? "*" + this.selectedIdCode2 : this.selectedIdCode2;
            idCode = this.selectedIdCode1 + "," + secondCode;
        }
        return this.loading ? "*" + idCode : idCode;
    }

    /**
     * Stops push updates for the old quote and requests a full quote for idCode from the server
     * chosen for that code. The reply comes back as GETSTK. The code is remembered so reconnect
     * handling can ask for it again.
     */
    public void getStkData(String idCode)
    {
        if (NetworkManager.getInstance().hasObserver(this.pushObserver)) {
            NetworkManager.getInstance().removeObserver(this.pushObserver);
        }
        // CLEAN_VIEW clears the best-five panel and tick list before the new quote arrives.
        this.actionHandler.sendEmptyMessage(CLEAN_VIEW);
        PublishTelegram pt = PublishTelegram.getInstance();
        String packageData = FunctionTelegram.getInstance().getSTKFull(idCode);
        this.stockPackageNo = pt.send(pt.getServerName(idCode, true), packageData, this);
        this.selectedStockCode = idCode;
    }

    /**
     * With pending order data, the product index comes from matching accountTypes[1] against
     * optionCodes, whatever index was passed. With no match, the pending data is dropped and an
     * error is shown, and nothing is loaded.
     */
    protected void getOptionFile(int index)
    {
        if (this.hasPendingData)
        {
            boolean found = false;
            for (int i = 0; i < this.optionNames.length; i++)
            {
                if (this.accountTypes[1].equals(this.optionCodes[i]))
                {
                    index = i;
                    found = true;
                    break;
                }
            }
            if (!found)
            {
                this.hasPendingData = false;
                this.accountTypes = null;
                showErrorMessage("\u4e0b\u55ae\u8cc7\u6599\u7570\u5e38\uff0c\u8acb\u91cd\u65b0\u9078\u64c7\u60a8\u8981\u4e0b\u55ae\u7684\u5546\u54c1\u8cc7\u6599!");
                return;
            }
        }
        getOptionFile(index, "");
    }

    /**
     * A non-empty code that matches optionCodes replaces index, while an unknown code keeps it, so
     * index must be a valid position. Saved name and tag from a restore are used once. loading
     * takes the isFoeProduct result, which also shows or hides the after-hours selector. Message 4
     * then requests the file.
     */
    protected void getOptionFile(int index, String code)
    {
        if (!TextUtils.isEmpty(code))
        {
            for (int i = 0; i < this.optionNames.length; i++)
            {
                if (code.equals(this.optionCodes[i]))
                {
                    index = i;
                    break;
                }
            }
        }
        String idCode = this.optionCodes[index];
        String idName = this.optionNames[index];
        if (!TextUtils.isEmpty(this.savedIdText))
        {
            idName = this.savedIdText;
            this.savedIdText = "";
        }
        if (!TextUtils.isEmpty(this.savedIdTag))
        {
            idCode = this.savedIdTag;
            this.savedIdTag = "";
        }
        this.idInputView.setText(idName);
        this.idInputView.setTag(idCode);
        boolean afterHours = this.loading = isFoeProduct(idCode, BestFive.MODE_FO_O);
        showAfterTimeSelector(this.orderView, afterHours);
        this.stockName = idName;
        this.stockId = idCode;
        this.actionHandler.sendEmptyMessage(4);
    }

    /**
     * Handles file, range, quote and order replies. A reply counts as success only when both
     * peterCode and gatewayCode are 0, and it is then dispatched by funcID. Any failure shows its
     * message and then clears the form or only the flags, depending on clearDataAfterOrder.
     */
    @Override
    public void callback(TelegramData data)
    {
        if ((data.peterCode == 0) && (data.gatewayCode == 0))
        {
            TPTelegramData tped = TPParse.parseTelegram(this.activity, data);
            switch (tped.funcID)
            {
                // Message 0 moves on to the strike range even when the file content failed to
                // parse, leaving the earlier adapter in place.
                case "GETFILE":
                    Bundle bu = ParserTelegram.parseFile(data.content);
                    if (bu != null)
                    {
                        String s = CommonUtility.readString(bu.getByteArray("DATA"));
                        parseOptionFileData(s);
                    }
                    this.actionHandler.sendEmptyMessage(0);
                    break;
                // Entry 0 becomes the first leg and entry 1 the second. An empty list gives a
                // placeholder item carrying a no-such-product error. An error on either leg shows
                // that error and stops here, although the progress dialog still closes after the
                // switch.
                case "GETSTK":
                    ArrayList<STKItem> findStkItemList = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(data.content)).list;

                    this.stkItemList = findStkItemList;
                    this.stockItem = ((this.stkItemList != null) && (!this.stkItemList.isEmpty()) ? this.stkItemList.get(0) : null);
                    if (this.stockItem == null)
                    {
                        this.stockItem = new STKItem();
                        this.stockItem.error = "無此商品或停止報價";
                    }
                    if (this.stkItemList.size() > 1) {
                        this.secondStockItem = this.stkItemList.get(1);
                    }
                    if ((this.stockItem.error != null) && (!this.stockItem.error.equals("")))
                    {
                        showErrorMessage(this.stockItem.error);
                        break;
                    }
                    if ((this.secondStockItem != null) && (this.secondStockItem.error != null) && (!this.secondStockItem.error.equals("")))
                    {
                        showErrorMessage(this.secondStockItem.error);
                        break;
                    }
                    if (this.stkItemList != null)
                    {
                        // A quote tagged I_2 = Y that arrived while loading was not yet set is
                        // requested again with a * prefix, and the file is reloaded for that
                        // market. Otherwise the form is filled now, pushes start one second later,
                        // and the popular-limit file is fetched or applied.
                        String supportWeekly = getSTKItemSpecialTagValue(this.stockItem, "I_2");
                        boolean isIdCodeForWeekly = (!TextUtils.isEmpty(supportWeekly)) && (supportWeekly.equalsIgnoreCase("Y"));
                        if ((!this.loading) && (isIdCodeForWeekly))
                        {
                            getStkData("*" + this.stockItem.code);
                            this.loading = true;
                            updateFoeFile(0, this.stockId);
                        }
                        else
                        {
                            this.actionHandler.sendEmptyMessage(3);
                            this.actionHandler.sendEmptyMessageDelayed(8, 1000L);
                            if (this.accInfo.isFO_POPULAR()) {
                                if (this.popularEntries == null) {
                                    this.actionHandler.sendEmptyMessage(6);
                                } else {
                                    this.actionHandler.sendEmptyMessage(7);
                                }
                            }
                        }
                        if (!TextUtils.isEmpty(this.stockItem.alarmProductExplain)) {
                            showErrorMessage(this.stockItem.alarmProductExplain);
                        }
                        onPriceReset();
                    }
                    break;
                // Order replies: the server message or a default done text is shown, then the form
                // is cleared through message 9 or only the flags are reset.
                case "W1011":
                    AccountsObject acc = (AccountsObject)tped.tp;
                    if (this.accInfo.isACTIVE_POP_MSG()) {
                        sendActiveMsg(acc);
                    } else if ((acc != null) && (acc.getMSG() != null)) {
                        showErrorMessage(acc.getMSG());
                    } else {
                        showErrorMessage(ACCInfo.getMessage("FO_DONE"));
                    }
                    if (clearDataAfterOrder()) {
                        this.actionHandler.sendEmptyMessage(9);
                    } else {
                        clearflag();
                    }
                    break;
                case "W1012":
                    acc = (AccountsObject)tped.tp;
                    if (this.accInfo.isACTIVE_POP_MSG()) {
                        sendActiveMsg(acc);
                    } else if ((acc != null) && (acc.getMSG() != null)) {
                        showErrorMessage(acc.getMSG());
                    } else {
                        showErrorMessage(ACCInfo.getMessage("FO_DONE"));
                    }
                    if (clearDataAfterOrder()) {
                        this.actionHandler.sendEmptyMessage(9);
                    } else {
                        clearflag();
                    }
                    break;
                // A failed parse shows the reply message. With loading set, the months are trimmed
                // by removeOptionMonths. Pending order data then goes on to doDataID.
                case "GETOPTEX":
                    this.optionData = ParserTelegram.parseOptEX(CommonUtility.copyByteArray(data.content));
                    if (this.optionData == null)
                    {
                        ToastUtility.showMessage(this.activity, data.message);
                    }
                    else
                    {
                        if (this.loading) {
                            this.optionData = removeOptionMonths(this.optionData);
                        }
                        if (this.hasPendingData) {
                            doDataID();
                        }
                    }
                    break;
                default:
                    break;
            }
            stopProgressDialog();
        }
        else
        {
            if ((data.message != null) && (data.message.length() > 0)) {
                showErrorMessage(data.message);
            }
            stopProgressDialog();
            if (clearDataAfterOrder()) {
                this.actionHandler.sendEmptyMessage(9);
            } else {
                clearflag();
            }
        }
    }

    /**
     * A timeout resets the order flags, closes the progress dialog and asks the user to check the
     * chosen option product.
     */
    @Override
    public void callbackTimeout()
    {
        clearflag();
        stopProgressDialog();
        showErrorMessage("伺服器回應逾時,請重新確認您設定的選擇權商品。");
    }

    /**
     * Runs the UI steps posted by the callbacks by message code. Code 1 applies pending form data
     * and then quotes the current leg codes. Code 3 needs stockItem, which GETSTK always sets.
     * Code 8 subscribes pushes for the same codes that were quoted.
     */
    @SuppressLint({"HandlerLeak"})
    protected Handler actionHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 0:
                    FoTradeOptionV2.this.showProgressDialog(ACCInfo.getMessage("DATA_LOAD"));
                    FoTradeOptionV2.this.getStkRange();
                    break;
                case 1:
                    if (FoTradeOptionV2.this.hasPendingData) {
                        FoTradeOptionV2.this.doData();
                    }
                    String idCode = FoTradeOptionV2.this.getIdCode();
                    FoTradeOptionV2.this.getStkData(idCode);
                    break;
                case 2:
                    FoTradeOptionV2.this.setupBestFiveView();
                    break;
                case 99:
                    ArrayList<String[]> ticks = (ArrayList)msg.obj;
                    FoTradeOptionV2.this.updateTickData(ticks);
                    break;
                case 3:
                    FoTradeOptionV2.this.onTickListUpdated(FoTradeOptionV2.this.stockItem.tick);
                    FoTradeOptionV2.this.UpdateItemData();
                    break;
                case 4:
                    FoTradeOptionV2.this.showProgressDialog(ACCInfo.getMessage("DATA_LOAD"));
                    FoTradeOptionV2.this.getFile();
                    break;
                case 6:
                    if (FoTradeOptionV2.this.popularEntries == null) {
                        FoTradeOptionV2.this.getFile_Popular();
                    }
                    break;
                case 7:
                    FoTradeOptionV2.this.CheckPopuLimit();
                    break;
                case 8:
                    String allStockCode = FoTradeOptionV2.this.getIdCode();
                    FoTradeOptionV2.this.PushStock(allStockCode);
                    break;
                case 9:
                    FoTradeOptionV2.this.selectedStockCode = "";
                    FoTradeOptionV2.this.clearViewData();
                    FoTradeOptionV2.this.clearflag();
                    break;
                case 10:
                    FoTradeOptionV2.this.onOrderConfirm();
                    break;
                case 11:
                    FoTradeOptionV2.this.clearOrderState();
                    break;
                case 12:
                    FoTradeOptionV2.this.restoreSavedViewState();
                    FoTradeOptionV2.this.pendingRestore = false;
                    break;
                case 13:
                    FoTradeOptionV2.this.updateTradeTimeView(FoTradeOptionV2.this.contentView);
                    break;
                case CLEAN_VIEW:
                    FoTradeOptionV2.this.resetBestFiveView();
                    FoTradeOptionV2.this.resetDefaultTick();
                    FoTradeOptionV2.this.priceDetailAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Opens the product type popup. Its choice comes back through the feedback set in onCreate.
     */
    protected View.OnClickListener popupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            stockTypePopup.show(v);
        }
    };

    /**
     * Opens the contract popup from a leg row.
     */
    protected View.OnClickListener dateRowClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            showOptionPopup(v);
        }
    };
    /**
     * Used by multiPriceView: a clicked price is copied into the box, in limit form, when the
     * price type is 0 or -1. Placeholder texts are ignored.
     */
    protected View.OnClickListener priceClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            String price = ((TextView)v).getText().toString();
            if ((!price.equals("-")) && (!price.equals("")) && (!price.equals("--")) && ((FoTradeOptionV2.this.priceType == 0) || (FoTradeOptionV2.this.priceType == -1)))
            {
                FoTradeOptionV2.this.getPrice(0);
                FoTradeOptionV2.this.priceInput.setText(price);
            }
        }
    };

    /**
     * Menu items depend on the mode. Two-leg mode gets limit and market, NPRICEFLAG gives all
     * three, limitOnlyFlag Y gives limit only, and otherwise limit and market. The tapped position
     * goes straight to getPrice and initialOrderCondition, which is why every list starts with
     * limit.
     */
    protected View.OnClickListener setPriceClickListener = new View.OnClickListener()
    {
        private String[] items;

        @Override
        public void onClick(View v)
        {
            if (FoTradeOptionV2.this.allowNegativePrice) {
                this.items = FoTradeOptionV2.this.limitAndMarketPriceTypes;
            } else if (FoTradeOptionV2.this.tpParameters.isNPRICEFLAG()) {
                this.items = FoTradeOptionV2.this.allPriceTypes;
            } else if (FoTradeOptionV2.this.limitOnlyFlag.equals("Y")) {
                this.items = FoTradeOptionV2.this.limitOnlyPriceTypes;
            } else {
                this.items = FoTradeOptionV2.this.limitAndMarketPriceTypes;
            }
            final String[] menuItems = this.items;
            FoTradeOptionV2.this.caDownloadDialog = DialogUtility.showMenuAlertDialog(FoTradeOptionV2.this.activity, menuItems, ACCInfo.getMessage("MSG_FUNC"), false, new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
                {
                    FoTradeOptionV2.this.getPrice(position);
                    FoTradeOptionV2.this.initialOrderCondition(position);
                    if (FoTradeOptionV2.this.setPriceButton != null) {
                        FoTradeOptionV2.this.setPriceButton.setText(menuItems[position]);
                    }
                    FoTradeOptionV2.this.caDownloadDialog.dismiss();
                }
            });
            FoTradeOptionV2.this.caDownloadDialog.show();
        }
    };
    /**
     * Switches the layout between the single and two-leg modes and sets allowNegativePrice. Single
     * mode shows ROD and best-five and clears the side quietly. Two-leg mode hides ROD, selects
     * IOC and wires multiPriceView to priceClickListener. Without pending data the form is
     * cleared, and pendingIdCode is dropped only when switching to two legs. With pending data
     * only the quotes are dropped.
     */
    protected RadioGroup.OnCheckedChangeListener modeCheckListener = new RadioGroup.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId)
        {
            LinearLayout optionBest5Layout = (LinearLayout)FoTradeOptionV2.this.orderView.findViewById(R.id.layout_option_best5);
            LinearLayout optionPriceLayout = (LinearLayout)FoTradeOptionV2.this.orderView.findViewById(R.id.layout_option_price);
            SegmentedRadioGroup otradeRadioGroup = (SegmentedRadioGroup)FoTradeOptionV2.this.orderView.findViewById(R.id.o_rg_otrade);
            SegmentedRadioGroup orcnRadioGroup = (SegmentedRadioGroup)FoTradeOptionV2.this.orderView.findViewById(R.id.o_rg_orcn);
            RadioButton otrade1 = (RadioButton)FoTradeOptionV2.this.orderView.findViewById(R.id.o_rb_otrade1);
            RadioButton orcn1 = (RadioButton)FoTradeOptionV2.this.orderView.findViewById(R.id.o_rb_rod);
            LinearLayout priceSeekBarLayout = (LinearLayout)FoTradeOptionV2.this.orderView.findViewById(R.id.layout_priceseekbar);
            LinearLayout bsRadioLayout = (LinearLayout)FoTradeOptionV2.this.orderView.findViewById(R.id.layout_option_bs);

            LinearLayout stprice1Layout = (LinearLayout)FoTradeOptionV2.this.orderView.findViewById(R.id.layout_stprice1);

            LinearLayout stprice2Layout = (LinearLayout)FoTradeOptionV2.this.orderView.findViewById(R.id.layout_stprice2);

            FoTradeOptionV2.this.tradeTypeSetup.clearTab();
            if (checkedId == R.id.o_rb_single)
            {
                FoTradeOptionV2.this.tradeTypeSetup.setRadioGroupOtrade(2);
                optionBest5Layout.setVisibility(View.VISIBLE);
                optionPriceLayout.setVisibility(View.GONE);
                orcn1.setVisibility(View.VISIBLE);

                otrade1.setEnabled(true);
                orcn1.setEnabled(true);
                otradeRadioGroup.check(R.id.o_rb_otrade1);
                orcnRadioGroup.check(R.id.o_rb_rod);
                if (CommonInfo.tradeMode == 2) {
                    priceSeekBarLayout.setVisibility(View.VISIBLE);
                }
                FoTradeOptionV2.this.allowNegativePrice = false;
                if (FoTradeOptionV2.this.priceInput != null) {
                    // Single-leg prices use an unsigned decimal keyboard.
                    FoTradeOptionV2.this.priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                }
                FoTradeOptionV2.this.orderView.findViewById(R.id.layout_option_best5).setVisibility(View.VISIBLE);
                if ((CommonInfo.tradeMode != 1) && (CommonInfo.tradeMode != 2)) {
                    FoTradeOptionV2.this.orderView.findViewById(R.id.so_layout_PriceView).setVisibility(View.VISIBLE);
                }
                bsRadioLayout.setVisibility(View.VISIBLE);

                stprice1Layout.setVisibility(View.VISIBLE);
                stprice2Layout.setVisibility(View.GONE);

                FoTradeOptionV2.this.bsRadioGroup.setOnCheckedChangeListener(null);
                FoTradeOptionV2.this.bsRadioGroup.clearCheck();
                FoTradeOptionV2.this.bsRadioGroup.setOnCheckedChangeListener(FoTradeOptionV2.this.bsCheckListener);
                if (FoTradeOptionV2.this.multiPriceView != null) {
                    FoTradeOptionV2.this.multiPriceView.setOrderPriceListener(null);
                }
                FoTradeOptionV2.this.onModeSwitched();
            }
            else if (checkedId == R.id.o_rb_mult)
            {
                FoTradeOptionV2.this.tradeTypeSetup.setRadioGroupOtrade(3);
                optionBest5Layout.setVisibility(View.GONE);
                optionPriceLayout.setVisibility(View.VISIBLE);
                priceSeekBarLayout.setVisibility(View.GONE);
                bsRadioLayout.setVisibility(View.GONE);

                stprice1Layout.setVisibility(View.GONE);
                stprice2Layout.setVisibility(View.VISIBLE);

                FoTradeOptionV2.this.multiPriceView = ((IOptionPrice)FoTradeOptionV2.this.orderView.findViewById(R.id.OptionPriceView));

                otradeRadioGroup.check(R.id.o_rb_otrade1);
                orcn1.setVisibility(View.GONE);
                orcnRadioGroup.check(R.id.o_rb_ioc);

                FoTradeOptionV2.this.allowNegativePrice = true;
                if (FoTradeOptionV2.this.priceInput != null) {
                    FoTradeOptionV2.this.priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                }
                FoTradeOptionV2.this.orderView.findViewById(R.id.layout_option_best5).setVisibility(View.GONE);
                FoTradeOptionV2.this.orderView.findViewById(R.id.so_layout_PriceView).setVisibility(View.GONE);

                FoTradeOptionV2.this.multiPriceView.setOrderPriceListener(FoTradeOptionV2.this.priceClickListener);
                FoTradeOptionV2.this.onModeSwitched();
            }
            FoTradeOptionV2.this.setItemTextView();

            FoTradeOptionV2.this.orderView.setBackgroundColor(FoTradeOptionV2.this.activity.getResources().getColor(noneBackgroundColor));
            FoTradeOptionV2.this.updatePriceTypeButtons(FoTradeOptionV2.this.stockItem == null);
            FoTradeOptionV2.this.setItemTextView();
            FoTradeOptionV2.this.tradeTypeSetup.initStrategyData();
            if (!FoTradeOptionV2.this.hasPendingData)
            {
                if (!TextUtils.isEmpty(FoTradeOptionV2.this.pendingIdCode))
                {
                    if (checkedId == R.id.o_rb_mult)
                    {
                        FoTradeOptionV2.this.pendingIdCode = "";
                    }
                }
                else {
                    FoTradeOptionV2.this.selectedStockCode = "";
                }
                FoTradeOptionV2.this.clearViewData();
            }
            else
            {
                if (FoTradeOptionV2.this.stkItemList != null) {
                    FoTradeOptionV2.this.stkItemList.clear();
                }
                FoTradeOptionV2.this.stockItem = null;
                FoTradeOptionV2.this.secondStockItem = null;
            }
        }
    };

    /**
     * Colours the side buttons and the background. Calling setChecked on rb_buy or rb_sell, as
     * doData and setOptionDateView do, also fires this listener, so the background follows the
     * side.
     */
    protected RadioGroup.OnCheckedChangeListener bsCheckListener = new RadioGroup.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId)
        {
            ((RadioButton)FoTradeOptionV2.this.orderView.findViewById(R.id.rb_sell)).setTextColor(-6050126);
            ((RadioButton)FoTradeOptionV2.this.orderView.findViewById(R.id.rb_buy)).setTextColor(-6050126);
            // checkedId is -1 when clearCheck is called with the listener attached. Unselected
            // buttons get a fixed colour and the selected one turns white.
            if (checkedId == R.id.rb_buy)
            {
                FoTradeOptionV2.this.orderView.setBackgroundColor(FoTradeOptionV2.this.activity.getResources().getColor(buyBackgroundColor));

                ((RadioButton)FoTradeOptionV2.this.orderView.findViewById(R.id.rb_buy)).setChecked(true);
                ((RadioButton)FoTradeOptionV2.this.orderView.findViewById(R.id.rb_buy)).setTextColor(Color.WHITE);
            }
            else if (checkedId == R.id.rb_sell)
            {
                FoTradeOptionV2.this.orderView.setBackgroundColor(FoTradeOptionV2.this.activity.getResources().getColor(sellBackgroundColor));

                ((RadioButton)FoTradeOptionV2.this.orderView.findViewById(R.id.rb_sell)).setChecked(true);
                ((RadioButton)FoTradeOptionV2.this.orderView.findViewById(R.id.rb_sell)).setTextColor(Color.WHITE);
            }
            else if (checkedId == -1)
            {
                ((RadioButton)FoTradeOptionV2.this.orderView.findViewById(R.id.rb_buy)).setChecked(false);
                ((RadioButton)FoTradeOptionV2.this.orderView.findViewById(R.id.rb_sell)).setChecked(false);
                FoTradeOptionV2.this.orderView.setBackgroundColor(FoTradeOptionV2.this.activity.getResources().getColor(noneBackgroundColor));
            }
        }
    };

    /**
     * Replaces the adapter, the date list and both price maps from the file text. The raw
     * LinkedHashMap casts assume the adapter returns that map type.
     */
    protected void parseOptionFileData(String optionFile)
    {
        this.optionDataAdapter = TPUtil.createOptionDataAdapter(this.activity, optionFile);
        this.optionDates = ((BaseOptionDataAdapter)this.optionDataAdapter).getOptionDateArray();
        this.optionPrices = ((LinkedHashMap)this.optionDataAdapter.getOptionPriceMap());
        this.optionPriceCodes = ((LinkedHashMap)this.optionDataAdapter.getOptionPriceCodeMap());
    }

    /**
     * Writes pending order data into the views of the current mode. C means call and any other
     * non-empty value put. B and S set the side, and in single mode anything else clears it. It
     * then checks the visible otrade button whose tag equals accountTypes[0], falling back to the
     * first with a toast. accountTypes is set to null at the end, so it applies once.
     */
    public void doData()
    {
        this.hasPendingData = false;
        if (!this.allowNegativePrice)
        {
            this.dateView.setText(this.accountTypes[2]);
            this.strikePriceView.setText(this.accountTypes[4]);
            if (this.accountTypes[2].equals("")) {
                this.dateView.setText("--");
            }
            if (this.accountTypes[4].equals("")) {
                this.strikePriceView.setText("--");
            }
            if (!this.accountTypes[8].equals("")) {
                if (!this.accountTypes[8].equals("C"))
                {
                    this.callPutView.setText(getString(R.string.option_text_put));
                    this.callPutView.setTag("P");
                    this.callPutView.setTextColor(this.activity.getResources().getColor(sellBackgroundColor));
                }
                else
                {
                    this.callPutView.setText(getString(R.string.option_text_call));
                    this.callPutView.setTag("C");
                    this.callPutView.setTextColor(this.activity.getResources().getColor(buyBackgroundColor));
                }
            }
            if (!this.accountTypes[6].equals("")) {
                if (this.accountTypes[6].equals("B"))
                {
                    ((RadioButton)this.orderView.findViewById(R.id.rb_buy)).setChecked(true);
                }
                else if (this.accountTypes[6].equals("S"))
                {
                    ((RadioButton)this.orderView.findViewById(R.id.rb_sell)).setChecked(true);
                }
                else
                {
                    SetupDefBS("0");
                }
            }
            else {
                SetupDefBS("0");
            }
            if (!this.accountTypes[10].equals("")) {
                this.quantityInput.setText(this.accountTypes[10]);
            }
        }
        else
        {
            this.dateView1.setText(this.accountTypes[2]);
            this.strikePriceView1.setText(this.accountTypes[4]);
            if (!this.accountTypes[8].equals("")) {
                if (!this.accountTypes[8].equals("C"))
                {
                    this.callPutView1.setText(getString(R.string.option_text_put));
                    this.callPutView1.setTag("P");
                    this.callPutView1.setTextColor(this.activity.getResources().getColor(sellBackgroundColor));
                }
                else
                {
                    this.callPutView1.setText(getString(R.string.option_text_call));
                    this.callPutView1.setTag("C");
                    this.callPutView1.setTextColor(this.activity.getResources().getColor(buyBackgroundColor));
                }
            }
            if (!this.accountTypes[6].equals("")) {
                if (this.accountTypes[6].equals("B"))
                {
                    this.bsView1.setText(this.activity.getResources().getString(R.string.option_text_buy));
                    this.bsView1.setTextColor(this.activity.getResources().getColor(buyBackgroundColor));
                    this.orderView.setBackgroundColor(this.activity.getResources().getColor(buyBackgroundColor));
                }
                else if (this.accountTypes[6].equals("S"))
                {
                    this.bsView1.setText(this.activity.getResources().getString(R.string.option_text_sell));
                    this.bsView1.setTextColor(this.activity.getResources().getColor(sellBackgroundColor));
                    this.orderView.setBackgroundColor(this.activity.getResources().getColor(sellBackgroundColor));
                }
            }
            if (!this.accountTypes[10].equals("")) {
                this.quantityInput.setText(this.accountTypes[10]);
            }
            this.dateView2.setText(this.accountTypes[3]);
            this.strikePriceView2.setText(this.accountTypes[5]);
            if (!this.accountTypes[9].equals("")) {
                if (!this.accountTypes[9].equals("C"))
                {
                    this.callPutView2.setText(getString(R.string.option_text_put));
                    this.callPutView2.setTag("P");
                    this.callPutView2.setTextColor(this.activity.getResources().getColor(sellBackgroundColor));
                }
                else
                {
                    this.callPutView2.setText(getString(R.string.option_text_call));
                    this.callPutView2.setTag("C");
                    this.callPutView2.setTextColor(this.activity.getResources().getColor(buyBackgroundColor));
                }
            }
            if (!this.accountTypes[7].equals("")) {
                if (this.accountTypes[7].equals("B"))
                {
                    this.bsView2.setText(this.activity.getResources().getString(R.string.option_text_buy));
                    this.bsView2.setTextColor(this.activity.getResources().getColor(buyBackgroundColor));
                    this.orderView.setBackgroundColor(this.activity.getResources().getColor(buyBackgroundColor));
                }
                else if (this.accountTypes[7].equals("S"))
                {
                    this.bsView2.setText(this.activity.getResources().getString(R.string.option_text_sell));
                    this.bsView2.setTextColor(this.activity.getResources().getColor(sellBackgroundColor));
                    this.orderView.setBackgroundColor(this.activity.getResources().getColor(sellBackgroundColor));
                }
            }
            // The strategy field is optional, so it is read only when the array has at least 12
            // entries and the value is non-empty.
            if ((this.accountTypes.length >= 12) &&
                (!TextUtils.isEmpty(this.accountTypes[11]))) {
                this.strategyPloy = this.accountTypes[11];
            }
        }
        // The text null is treated the same as an empty otrade value.
        if ((!TextUtils.isEmpty(this.accountTypes[0])) && (!this.accountTypes[0].equals("null")))
        {
            boolean matchExist = false;
            String otrade = this.accountTypes[0];
            for (int i = 0; i < this.otradeButtons.length; i++)
            {
                RadioButton rb = this.otradeButtons[i];
                if ((rb != null) && (this.tradeTypeSetup.isTradeButtonShow(i)) && (rb.getTag() != null) && (rb.getTag().equals(otrade)))
                {
                    rb.setChecked(true);
                    matchExist = true;
                }
            }
            if (!matchExist)
            {
                ToastUtility.showMessage(getActivity(), "無法判斷選擇權下單倉別");
                this.otradeButtons[0].setChecked(true);
            }
        }
        this.accountTypes = null;
        this.quantityInput.setSelection(this.quantityInput.getText().length());
    }

    /**
     * Copies the option lists, product and target price into the shared strategy data, plus the
     * current leg choice when the legs are filled, so the popup opens on what is shown. An unset
     * side or date returns early and skips the final setStrategyData call.
     */
    protected void setStrData()
    {
        if ((this.optionDates == null) || (this.optionData == null)) {
            return;
        }
        StrategyData sd = this.tradeTypeSetup.getStrategyData();

        sd.fo_o_list = this.optionDates;
        sd.fo_o_price = this.optionPrices;
        sd.fo_o_price_code = this.optionPriceCodes;
        sd.fo_products_code = this.stockId;
        sd.fo_name = this.stockName;
        if (this.allowNegativePrice) {
            sd.fo_kind = PopOption.StyleType.Multi;
        } else {
            sd.fo_kind = PopOption.StyleType.Single;
        }
        String yClose = this.optionData.getTarget().yClose;
        // The target price is the underlying's deal price, or its yClose when deal is null.
        sd.TargetPrice = (this.optionData.getTarget().deal != null ? this.optionData.getTarget().deal : yClose);
        if (this.allowNegativePrice)
        {
            if ((this.bsView1.getText().toString().equals("--")) || (this.bsView1.getText().toString().equals(""))) {
                return;
            }
            String date1 = this.dateView1.getText().toString();
            if ((date1.equals("")) || (date1.equals("--"))) {
                return;
            }
            sd.StrDate1 = date1;
            sd.StrPrice1 = this.strikePriceView1.getText().toString();
            sd.CP1 = this.callPutView1.getText().toString().equals(getString(R.string.option_text_call));
            sd.BS1 = this.bsView1.getText().toString().equals("買進");

            String date2 = this.dateView2.getText().toString();
            if ((date2.equals("")) || (date2.equals("--"))) {
                return;
            }
            sd.StrDate2 = date2;
            sd.StrPrice2 = this.strikePriceView2.getText().toString();
            sd.CP2 = this.callPutView2.getText().toString().equals(getString(R.string.option_text_call));
            sd.BS2 = this.bsView2.getText().toString().equals("買進");
        }
        else
        {
            String date1 = this.dateView.getText().toString();
            if ((date1.equals("")) || (date1.equals("--"))) {
                return;
            }
            sd.StrDate1 = date1;
            sd.StrPrice1 = this.strikePriceView.getText().toString();
            sd.CP1 = this.callPutView.getText().toString().equals(getString(R.string.option_text_call));
            sd.BS1 = (this.bsRadioGroup.getCheckedRadioButtonId() == R.id.rb_buy);
        }
        this.tradeTypeSetup.setStrategyData(sd);
    }

    /**
     * Receives the popup's choice as message 1 with a StrategyResult. It fills the leg views,
     * stores the leg codes and asks actionHandler to quote them. Message 1 is sent before the
     * second leg's code is stored, but both handlers were created on the same thread, so the
     * queued message runs after this method returns and sees both codes.
     */
    @SuppressLint({"HandlerLeak"})
    protected Handler strategyHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == 1)
            {
                StrategyResult strRet = (StrategyResult)msg.obj;
                FoTradeOptionV2.this.setOptionDateView(strRet);

                com.drateto.securities.object.Properties properties = com.drateto.securities.object.Properties.getInstance();
                if (properties.supportStkOptionWeeklyContract)
                {
                    FoTradeOptionV2.this.selectedIdCode1 = strRet.idCode1;
                    FoTradeOptionV2.this.expDate1 = strRet.opt1ExpDate;
                }
                else
                {
                    String idCode1 = FoTradeOptionV2.this.stockId;
                    if (TradeHelper.checkOptionShortTermByDate(strRet.StrDate1)) {
                        idCode1 = TradeHelper.getOptionShortTermIdByDate(FoTradeOptionV2.this.stockId, strRet.StrDate1);
                    }
                    // Without weekly support, the code is the product id (or a short-term id when
                    // the date calls for one), then the strike code, then the month and call/put
                    // code from characters 4 to 6 of the date, then the year code from its first
                    // four characters.
                    FoTradeOptionV2.this.selectedIdCode1 = (idCode1 + strRet.StrPrice1Code + TradeUtility.getOptionDate(strRet.StrDate1.substring(4, 6), strRet.CP1) + TradeUtility.getOptionYear(strRet.StrDate1.substring(0, 4)));
                }
                FoTradeOptionV2.this.actionHandler.sendEmptyMessage(1);
                if (FoTradeOptionV2.this.allowNegativePrice)
                {
                    FoTradeOptionV2.this.strategyPloy = strRet.ploy;
                    if (properties.supportStkOptionWeeklyContract)
                    {
                        FoTradeOptionV2.this.selectedIdCode2 = strRet.idCode2;
                        FoTradeOptionV2.this.expDate2 = strRet.opt2ExpDate;
                    }
                    else
                    {
                        String idCode2 = FoTradeOptionV2.this.stockId;
                        if (TradeHelper.checkOptionShortTermByDate(strRet.StrDate2)) {
                            idCode2 = TradeHelper.getOptionShortTermIdByDate(FoTradeOptionV2.this.stockId, strRet.StrDate2);
                        }
                        FoTradeOptionV2.this.selectedIdCode2 = (idCode2 + strRet.StrPrice2Code + TradeUtility.getOptionDate(strRet.StrDate2.substring(4, 6), strRet.CP2) + TradeUtility.getOptionYear(strRet.StrDate2.substring(0, 4)));
                    }
                }
            }
        }
    };

    /**
     * A null result clears the form. Otherwise the price type is reset to limit and the legs are
     * filled. Call is shown red with tag C and put green with tag P, and the sides get the same
     * colours. In two-leg mode the second leg's side decides the background because it is set
     * last.
     */
    protected void setOptionDateView(StrategyResult rt)
    {
        if (rt == null)
        {
            cleanView();
        }
        else
        {
            this.setPriceButton.setText("限價");
            this.priceInput.setEnabled(true);
            if (this.allowNegativePrice)
            {
                this.dateView1.setText(rt.StrDate1);
                this.strikePriceView1.setText(rt.StrPrice1);
                if (rt.CP1)
                {
                    this.callPutView1.setText(getString(R.string.option_text_call));
                    this.callPutView1.setTag("C");
                    this.callPutView1.setTextColor(Color.RED);
                }
                else
                {
                    this.callPutView1.setText(getString(R.string.option_text_put));
                    this.callPutView1.setTag("P");
                    this.callPutView1.setTextColor(Color.GREEN);
                }
                if (rt.BS1)
                {
                    this.bsView1.setText(this.activity.getResources().getString(R.string.option_text_buy));
                    this.bsView1.setTextColor(Color.RED);
                    this.orderView.setBackgroundColor(this.activity.getResources().getColor(buyBackgroundColor));
                }
                else
                {
                    this.bsView1.setText(this.activity.getResources().getString(R.string.option_text_sell));
                    this.bsView1.setTextColor(Color.GREEN);
                    this.orderView.setBackgroundColor(this.activity.getResources().getColor(sellBackgroundColor));
                }
                this.dateView2.setText(rt.StrDate2);
                this.strikePriceView2.setText(rt.StrPrice2);
                if (rt.CP2)
                {
                    this.callPutView2.setText(getString(R.string.option_text_call));
                    this.callPutView2.setTextColor(Color.RED);
                    this.callPutView2.setTag("C");
                }
                else
                {
                    this.callPutView2.setText(getString(R.string.option_text_put));
                    this.callPutView2.setTag("P");
                    this.callPutView2.setTextColor(Color.GREEN);
                }
                if (rt.BS2)
                {
                    this.bsView2.setText(this.activity.getResources().getString(R.string.option_text_buy));
                    this.bsView2.setTextColor(Color.RED);
                    this.orderView.setBackgroundColor(this.activity.getResources().getColor(buyBackgroundColor));
                }
                else
                {
                    this.bsView2.setText(this.activity.getResources().getString(R.string.option_text_sell));
                    this.bsView2.setTextColor(Color.GREEN);
                    this.orderView.setBackgroundColor(this.activity.getResources().getColor(sellBackgroundColor));
                }
            }
            else
            {
                this.dateView.setText(rt.StrDate1);
                this.strikePriceView.setText(rt.StrPrice1);
                if (rt.CP1)
                {
                    this.callPutView.setText(getString(R.string.option_text_call));
                    this.callPutView.setTag("C");
                    this.callPutView.setTextColor(Color.RED);
                }
                else
                {
                    this.callPutView.setText(getString(R.string.option_text_put));
                    this.callPutView.setTag("P");
                    this.callPutView.setTextColor(Color.GREEN);
                }
                if (rt.BS1)
                {
                    ((RadioButton)this.orderView.findViewById(R.id.rb_buy)).setChecked(true);
                    this.orderView.setBackgroundColor(this.activity.getResources().getColor(buyBackgroundColor));
                }
                else
                {
                    ((RadioButton)this.orderView.findViewById(R.id.rb_sell)).setChecked(true);
                    this.orderView.setBackgroundColor(this.activity.getResources().getColor(sellBackgroundColor));
                }
            }
            this.orderView.invalidate();
        }
    }

    /**
     * Merges a pushed quote into whichever leg has the same code. In two-leg mode secondStockItem
     * must be set. The ticks are then posted, and message 2 redraws the best-five panel.
     */
    @Override
    public void pushStockData(STKItem item)
    {
        if (this.stockItem.code.equals(item.code)) {
            STKItemUtility.updateItem(this.stockItem, item);
        }
        if ((this.allowNegativePrice) && (this.secondStockItem.code.equals(item.code))) {
            STKItemUtility.updateItem(this.secondStockItem, item);
        }
        onTickListUpdated(this.stockItem.tick);
        this.actionHandler.sendEmptyMessage(2);
    }

    /**
     * An argument of 1 checks buy and 2 sell, each with its background. Any other value clears the
     * side without firing its listener and resets the background, which is what doData's 0 does.
     */
    protected void SetupDefBS(String CP)
    {
        RadioButton bsradio = (RadioButton)this.orderView.findViewById(R.id.rb_buy);
        RadioButton bsradio2 = (RadioButton)this.orderView.findViewById(R.id.rb_sell);
        if (CP.equals("1"))
        {
            bsradio.setChecked(true);
            bsradio2.setChecked(false);
            this.orderView.setBackgroundColor(this.activity.getResources().getColor(buyBackgroundColor));
        }
        else if (CP.equals("2"))
        {
            bsradio.setChecked(false);
            bsradio2.setChecked(true);
            this.orderView.setBackgroundColor(this.activity.getResources().getColor(sellBackgroundColor));
        }
        else
        {
            ((RadioGroup)this.orderView.findViewById(R.id.RadioGroup_BS)).setOnCheckedChangeListener(null);
            ((RadioGroup)this.orderView.findViewById(R.id.RadioGroup_BS)).clearCheck();
            ((RadioGroup)this.orderView.findViewById(R.id.RadioGroup_BS)).setOnCheckedChangeListener(this.bsCheckListener);

            this.orderView.setBackgroundColor(this.activity.getResources().getColor(noneBackgroundColor));
        }
    }

    /**
     * Also drops the push subscriptions on server P after the base back handling.
     */
    @Override
    public void doBackFunction()
    {
        super.doBackFunction();

        PublishTelegram.getInstance().deregister("P");
    }

    @Override
    public void doCancel()
    {
        super.doCancel();
    }

    /**
     * Checks that a quote exists and, for limit pricing, that the price is a signed decimal within
     * range. With after-time trading off and loading set, it first asks for the product's trading
     * session and stores the comma-split reply in accountTitles. Success, failure and timeout all
     * go on to message 10.
     */
    @Override
    @SuppressLint("InflateParams")
    public void doConfirm()
    {
        if (this.stockItem == null)
        {
            DialogUtility.showSimpleAlertDialog(this.activity, ACCInfo.getMessage("OPTIONS_IDCODE_EMPTY")).show();
            return;
        }
        if (this.priceType == 0)
        {
            if (!this.priceInput.getText().toString().matches("^[-]?\\d+(\\.\\d+)?$"))
            {
                DialogUtility.showSimpleAlertDialog(this.activity, ACCInfo.getMessage("FO_P_EMPTY")).show();
                return;
            }
            if (!updateValidation(isValidPriceInput(this.priceInput.getText().toString()))) {
                return;
            }
        }
        this.accountTitles = null;
        if ((!com.drateto.securities.object.Properties.getInstance().enableFOAfterTimeTrading) && (this.loading))
        {
            showProgressDialog("");
            STKItem item = this.stockItem;
            queryTradeTime(item, item.code, "04", new ICallback()
            {
                @Override
                public void callback(TelegramData data)
                {
                    FoTradeOptionV2.this.stopProgressDialog();
                    if (data.isSuccess())
                    {
                        String timeInfo = ParserTelegram.ParseFQSSpStkTxInfo(data.content);
                        if (!TextUtils.isEmpty(timeInfo)) {
                            FoTradeOptionV2.this.accountTitles = timeInfo.split(",");
                        }
                    }
                    else
                    {
                        FoTradeOptionV2.this.showToast(data.message);
                    }
                    FoTradeOptionV2.this.actionHandler.sendEmptyMessage(10);
                }

                @Override
                public void callbackTimeout()
                {
                    FoTradeOptionV2.this.stopProgressDialog();
                    FoTradeOptionV2.this.showToast("\u67e5\u8a62\u5546\u54c1\u76e4\u5225\u903e\u6642");
                    FoTradeOptionV2.this.actionHandler.sendEmptyMessage(10);
                }
            });
        }
        else
        {
            this.actionHandler.sendEmptyMessage(10);
        }
    }

    /**
     * Ignored while a restore is pending. When S connects with no quote chosen, the option file is
     * reloaded on the UI thread. When P connects while S is up and a valid quote is shown, pushes
     * are renewed. A pending request is repeated once after S connects. A disconnect clears both
     * flags.
     */
    @Override
    protected void onNetworkStatusChanged2(NetworkStatus event)
    {
        if (this.pendingRestore) {
            return;
        }
        if (event.status == 0)
        {
            if (event.serverName.equals("S"))
            {
                if (TextUtils.isEmpty(this.selectedStockCode)) {
                    this.activity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (FoTradeOptionV2.this.priceInput != null) {
                                FoTradeOptionV2.this.priceInput.setText("");
                            }
                            FoTradeOptionV2.this.getOptionFile(0);
                        }
                    });
                }
                this.dialogShowing = true;
            }
            else if (event.serverName.equals("P"))
            {
                boolean connected = NetworkManager.getInstance().isConnect("S");
                if ((this.stockItem != null) && (TextUtils.isEmpty(this.stockItem.error)) && (connected)) {
                    this.actionHandler.sendEmptyMessage(8);
                }
            }
            if ((this.dialogShowing) && (this.pending))
            {
                if (!TextUtils.isEmpty(this.selectedStockCode)) {
                    getStkData(this.selectedStockCode);
                }
                this.dialogShowing = false;
                this.pending = false;
            }
        }
        else if (event.status == 1) {
            if (event.serverName.equals("S"))
            {
                this.dialogShowing = false;
                this.pending = false;
            }
            else if (event.serverName.equals("P"))
            {
                this.dialogShowing = false;
                this.pending = false;
            }
        }
    }

    /**
     * Loads an order data array from another screen. It clears the form, copies the array with
     * clone so the caller's array is untouched, marks it pending, and sets the volume from index
     * 10. hasPendingData is set before the mode radio is checked, so the listener keeps the data.
     * Without weekly support the codes, form and quote are applied at once. Otherwise GETOPTEX
     * triggers doDataID later.
     */
    protected void applyOrderData(String[] orderData)
    {
        clearViewData();
        this.stockItem = null;
        String[] copied = this.accountTypes = orderData.clone();
        this.hasPendingData = true;
        this.fromAccounts = true;
        this.quantityInput.setText(copied[10]);
        if (NetworkManager.getInstance().hasObserver(this.pushObserver)) {
            NetworkManager.getInstance().removeObserver(this.pushObserver);
        }
        int index = 0;
        if (!this.accountTypes[3].equals(""))
        {
            this.allowNegativePrice = true;
            ((RadioGroup)this.orderView.findViewById(R.id.o_rg_mode)).check(R.id.o_rb_mult);
        }
        else
        {
            this.allowNegativePrice = false;
            ((RadioGroup)this.orderView.findViewById(R.id.o_rg_mode)).check(R.id.o_rb_single);
        }
        this.foSetting = this.tpParameters.getFO();
        if (this.foSetting == 1) {
            this.orderView.findViewById(R.id.o_rb_mult).setEnabled(false);
        }
        String stockCode = this.accountTypes[1];
        if (!TextUtils.isEmpty(stockCode))
        {
            for (int i = 0; i < this.optionNames.length; i++)
            {
                if (stockCode.equals(this.optionCodes[i]))
                {
                    index = i;
                    break;
                }
            }
        }
        getOptionFile(index);
        if (!this.supportWeeklyContract)
        {
            doDataID();
            // doData clears hasPendingData here, so message 1 queued by doDataID will only request
            // the quote.
            if (this.hasPendingData) {
                doData();
            }
            getStkData(getIdCode());
        }
    }

    /**
     * Hands the tick list to actionHandler as message 99, so updateTickData runs on the handler's
     * thread.
     */
    @Override
    protected void onTickListUpdated(ArrayList<String[]> ticks)
    {
        Message message = new Message();
        message.what = 99;
        message.obj = ticks;
        this.actionHandler.sendMessage(message);
    }

    /**
     * Registers the codes on the push server chosen for them, and adds the observer only if it is
     * not already registered, so pushes are not delivered twice.
     */
    protected void PushStock(String idcode)
    {
        PublishTelegram pt = PublishTelegram.getInstance();
        String serverName = pt.getServerName(idcode, false);
        pt.register(serverName, idcode);

        if (!NetworkManager.getInstance().hasObserver(this.pushObserver)) {
            NetworkManager.getInstance().addObserver(this.pushObserver);
        }
    }

    /**
     * Signs the order when the sign flag is on or the account needs CA. With a RAWFO template, the
     * built raw data is signed, with a trailing NUL when CAZERO is non-zero. Otherwise a
     * RawDataObj is filled and RawDataExceptions returns the text to sign in [0] and the raw data
     * in [1]. A signing exception sets signCaFailed and clears orderInProgress, so SendTPCommand
     * refuses. Without signing, only a template adds raw data.
     */
    @Override
    public void RunSignData()
    {
        if (customizationRawDataAndSignCA()) {
            return;
        }
        boolean needCA = this.userInfo.getSelectFCUserDetailInfo().isNeedCA();
        boolean signFlag = this.accInfo.isSIGNFLAG();
        if (signFlag || needCA)
        {
            if (this.tpParameters.getRAWFO() != null)
            {
                String rawData = buildRawData(1, this.tpParameters.getRAWFO());
                this.tradeInfo.setCertID(CertificateUtility.getCertSerial(this.activity, this.prodId, getSelectedUser().getID()));
                this.tradeInfo.setCACN(CertificateUtility.getCN(this.activity, this.prodId, getSelectedUser().getID()));
                this.tradeInfo.setOU(FS_DB_Utility.getFSOU(this.activity, this.prodId, this.userInfo.getID()));
                String signSource = this.tpParameters.getCAZERO() != 0 ? rawData + '\0' : rawData;
                String signData = TradeHelper.setupRawDataFromString(this.tradeInfo, signSource);
                FS_DB_Utility.setOldGCCAbyID(this.activity, this.prodId, getSelectedUser().getID());
                try
                {
                    this.tradeInfo.setSignCA(CertificateUtility.signIn(this.activity, this.prodId, getSelectedUser().getID(), signData, this.tpParameters.getP7() == 1));
                }
                catch (Exception e)
                {
                    this.signCaFailed = true;
                    this.orderInProgress = false;
                }
            }
            else
            {
                RawDataObj obj = new RawDataObj();
                obj.setAccount_type(this.userInfo.getSelectFCUserDetailInfo().getTYPE());
                obj.setAccount_BID(this.userInfo.getSelectFCUserDetailInfo().getBID());
                obj.setAccount_AC(this.userInfo.getSelectFCUserDetailInfo().getAC());
                obj.setAccount_ID(this.userInfo.getID());
                obj.setAccount_Combination(this.userInfo.getSelectFCUserDetailInfo().getFTemp());
                obj.setAccount_ip(this.userInfo.getIP());
                obj.setStock_action(1);
                // For one product id, an order with no strike has its stock id passed through
                // transfid when a mapping list exists, and the mapped id replaces the trade's id
                // as well.
                if ((this.prodId.equals("CSC")) && ((this.tradeInfo.getSTPRICE() == null) || (this.tradeInfo.getSTPRICE().equals(""))))
                {
                    if (this.idCodeMapping != null)
                    {
                        String mappedId = transfid(this.tradeInfo.getStockID());
                        this.tradeInfo.setStockID(mappedId);
                        obj.setFo_Item(mappedId);
                    }
                    else
                    {
                        obj.setFo_Item(this.tradeInfo.getStockID());
                    }
                }
                else
                {
                    obj.setFo_Item(this.tradeInfo.getStockID());
                }
                obj.setFO_AllCode(this.selectedStockCode);
                obj.setOrderSort(true);
                obj.setFo_BS1(this.tradeInfo.getBS());
                obj.setFo_Date1(this.tradeInfo.getFODATE());
                obj.setFo_Price1(this.tradeInfo.getSTPRICE());
                obj.setFo_CP1(this.tradeInfo.getCAPU());
                obj.setFo_BS2(this.tradeInfo.getBS2());
                obj.setFo_Date2(this.tradeInfo.getFODATE2());
                obj.setFo_Price2(this.tradeInfo.getSTPRICE2());
                obj.setFo_CP2(this.tradeInfo.getCAPU2());
                obj.setFo_Orcn(this.tradeInfo.getORCN());
                obj.setFo_Vol(this.tradeInfo.getVol());
                obj.setFo_Price(this.tradeInfo.getORDERPRICE());
                obj.setFo_Kind(getFOTradeName());
                obj.setFo_TradeDate(PhoneUtility.getSystemDate("yyyyMMddHHmmss"));
                // Due dates are added only for stock-group products whose contract date is weekly
                // according to isOptionWeeklyContract.
                if (isStock())
                {
                    if (isOptionWeeklyContract(this.tradeInfo.getFODATE())) {
                        obj.dueDate1 = this.tradeInfo.dueDate1;
                    }
                    if (isOptionWeeklyContract(this.tradeInfo.getFODATE2())) {
                        obj.dueDate2 = this.tradeInfo.dueDate2;
                    }
                }
                if (this.allowNegativePrice) {
                    obj.setFo_Strategy(this.strategyPloy);
                }
                if (this.prodId.equals("TCS")) {
                    obj.setAccount_ENumber(this.userInfo.getSelectFCUserDetailInfo().getENumber());
                }
                if (this.prodId.equals("MLS"))
                {
                    if (this.allowNegativePrice) {
                        obj.setfo_Double(true);
                    }
                    obj.setAccount_PW(this.userInfo.getPWD());
                }
                obj.setfMarket(this.tradeInfo.fMarket);
                // The filled object is stored on the class before getRawData, because that call
                // receives no trade fields of its own.
                RawDataExceptions.raw_data = obj;
                String[] rawData = RawDataExceptions.getRawData(getContext(), this.prodId, "4", CommonUtility.getMargin());
                Base64 base = new Base64();
                // For one product id, MD5 is switched off, raw data [1] is sent as Base64 and [0]
                // is signed as it is. Every other id has setupRawData rebuild [0] before signing.
                if (this.prodId.equals("DCN"))
                {
                    this.tpParameters.setMD5(0);
                    this.tradeInfo.setCertID(CertificateUtility.getCN(this.activity, this.prodId, getSelectedUser().getID()));
                    this.tradeInfo.setCASN(CertificateUtility.getCertSerial(this.activity, this.prodId, getSelectedUser().getID()));
                    this.tradeInfo.setCACN(CertificateUtility.getCN(this.activity, this.prodId, getSelectedUser().getID()));
                    this.tradeInfo.setOU(FS_DB_Utility.getFSOU(this.activity, this.prodId, this.userInfo.getID()));
                    this.tradeInfo.setRawData(base.encode(IOUtility.readBytes(rawData[1])));
                    FS_DB_Utility.setOldGCCAbyID(this.activity, this.prodId, getSelectedUser().getID());
                    try
                    {
                        this.tradeInfo.setSignCA(CertificateUtility.signIn(this.activity, this.prodId, getSelectedUser().getID(), rawData[0], this.tpParameters.getP7() == 1));
                    }
                    catch (Exception e)
                    {
                        this.signCaFailed = true;
                        this.orderInProgress = false;
                    }
                }
                else
                {
                    this.tradeInfo.setCertID(CertificateUtility.getCertSerial(this.activity, this.prodId, getSelectedUser().getID()));
                    this.tradeInfo.setCACN(CertificateUtility.getCN(this.activity, this.prodId, getSelectedUser().getID()));
                    this.tradeInfo.setOU(FS_DB_Utility.getFSOU(this.activity, this.prodId, this.userInfo.getID()));
                    rawData[0] = TradeHelper.setupRawData(this.tradeInfo, rawData);
                    FS_DB_Utility.setOldGCCAbyID(this.activity, this.prodId, getSelectedUser().getID());
                    try
                    {
                        String signCA = CertificateUtility.signIn(this.activity, this.prodId, getSelectedUser().getID(), rawData[0], this.tpParameters.getP7() == 1);
                        this.tradeInfo.setSignCA(signCA);
                    }
                    catch (Exception e)
                    {
                        this.signCaFailed = true;
                        this.orderInProgress = false;
                    }
                }
            }
        }
        else if (this.tpParameters.getRAWFO() != null)
        {
            String rawData = buildRawData(1, this.tpParameters.getRAWFO());
            this.tradeInfo.setRawData(TradeHelper.getRawData_SIGN(rawData));
        }
    }

    /**
     * Disables confirm and signs. It refuses when the account needs CA with SIGNSPACE on and the
     * signature is empty, or when the user password is empty. Each refusal re-enables confirm and
     * closes the progress dialog.
     */
    @Override
    public void SendOrder()
    {
        showProgressDialog(ACCInfo.getMessage("ORDER_PROCESSING"));
        this.confirmButton.setEnabled(false);
        RunSignData();
        if ((getSelectedUser().getSelectFCUserDetailInfo().isNeedCA()) && (this.accInfo.isSIGNSPACE()) && ((this.tradeInfo.getSignCA() == null) || (this.tradeInfo.getSignCA().equals(""))))
        {
            showErrorMessage(ACCInfo.getMessage("SNP_CASIGN_MSG"));
            this.orderLocked = true;
            restoreConfirmButton(true);
            stopProgressDialog();
            return;
        }
        if (this.userInfo.getPWD().equals(""))
        {
            ToastUtility.showMessage(this.activity, ACCInfo.getMessage("O_USERPWD_W"));
            restoreConfirmButton(true);
            stopProgressDialog();
            return;
        }
        SendTPCommand();
    }

    /**
     * Fills a missing KEY from the first user. It sends only while orderInProgress is set and the
     * volume is non-empty, and otherwise shows the signing or general failure text. The volume is
     * cleared right after the telegram is built, so a second call with the same TradeInfo finds it
     * empty and refuses. The reply comes back as W1011 or W1012.
     */
    protected void SendTPCommand()
    {
        if (TextUtils.isEmpty(this.userInfo.getKEY())) {
            this.userInfo.setKEY(this.userGroup.getUser(0).getKEY());
        }
        if ((!this.orderInProgress) || (this.tradeInfo.getVol().equals("")))
        {
            String errorMesssgae = com.drateto.securities.object.Message.getInstance().getMessageWithDefaultString("ORDER_SEND_TP_FAILED_MSG", "下單程序失敗，請確認您的下單條件是否正確!!");

            showErrorMessage(this.signCaFailed ? com.drateto.securities.object.Message.getInstance().getMessageWithDefaultString("ORDER_SIGNCA_FAILED_MSG", "下單程序失敗，簽章異常!!") : errorMesssgae);
            restoreConfirmButton(true);

            stopProgressDialog();
        }
        else
        {
            String telegram = TPTelegram.doFOTradeNew(this.userInfo, this.tradeInfo, "G:" + this.accInfo.getTPProdID() + CommonInfo.getSimpleSN(), PhoneInfo.imei, CommonUtility.getMargin(), "G:" + this.prodId);

            this.tradeInfo.setVol("");

            this.stockPackageNo = PublishTelegram.getInstance().send("p", "TP_SERVER", this.accInfo.getTPProdID(), telegram, this);
        }
    }

    /**
     * With the order box, FOORCN 0 selects by mode (IOC for two legs, ROD for one), 1 selects IOC
     * and 2 FOK, and other values leave the choice as it is. Without the order box the choice is
     * made by mode.
     */
    protected void SetupORCN()
    {
        if (this.orderBoxEnabled)
        {
            int orcn = this.orderBox.getFOORCN();
            if (orcn == 0) {
                if (this.allowNegativePrice) {
                    this.orcnRadioGroup.check(R.id.o_rb_ioc);
                } else {
                    this.orcnRadioGroup.check(R.id.o_rb_rod);
                }
            } else if (orcn == 1) {
                this.orcnRadioGroup.check(R.id.o_rb_ioc);
            } else if (orcn == 2) {
                this.orcnRadioGroup.check(R.id.o_rb_fok);
            }
        }
        else if (this.allowNegativePrice) {
            this.orcnRadioGroup.check(R.id.o_rb_ioc);
        } else {
            this.orcnRadioGroup.check(R.id.o_rb_rod);
        }
    }

    /**
     * Empty hook called once from onCreateView.
     */
    protected void SetupOSSData() {}

    /**
     * Adds the message text for the code to the buffer, with a newline before it unless the buffer
     * is empty. For example, adding A then B gives A, a newline, B. It returns the same buffer it
     * was given.
     */
    protected StringBuffer appendMessage(StringBuffer message, String messageCode)
    {
        if (message.length() > 0) {
            message.append("\n");
        }
        message.append(ACCInfo.getMessage(messageCode));

        return message;
    }

    /**
     * Type 17 is true when the volume exceeds the order box's limit for that type, where a limit
     * of 0 means no limit; for example, limit 50 and volume 60 give true. Type 18, when enabled
     * with result 0, is true when the price box holds the market label. Both need the order box
     * and its safety check to be on.
     */
    private boolean isOrderSaftyOverRestriction(int type)
    {
        if ((this.orderBoxEnabled) && (this.orderBox.isOrderSaftyEnabled()))
        {
            if (type == 17)
            {
                if (this.orderBox.isEnable(type))
                {
                    String textVolume = ((TextView)this.orderView.findViewById(R.id.ET_VOL)).getText().toString();
                    if (!textVolume.equals(""))
                    {
                        String volumeLimit = this.orderBox.getResultByType(type, "0");
                        if (!volumeLimit.equals("0")) {
                            return Integer.parseInt(textVolume) > Integer.parseInt(volumeLimit);
                        }
                    }
                }
            }
            else if ((type == 18) && (this.orderBox.isEnable(type)) && (this.orderBox.getResultByType(type).equals("0"))) {
                return ((TextView)this.orderView.findViewById(R.id.ET_Price)).getText().toString().equals("市價");
            }
        }
        return false;
    }

    /**
     * Same as the two-argument form, but passes args into the message text.
     */
    private StringBuffer appendMessage(StringBuffer message, String messageCode, String args)
    {
        if (message.length() > 0) {
            message.append("\n");
        }
        message.append(ACCInfo.getMessage(messageCode, args));

        return message;
    }

    /**
     * Empty hook called at the end of each mode switch.
     */
    protected void onModeSwitched() {}

    /**
     * Needs both sides set, meaning neither shows --. Leg 1 counts as buy unless its text is the
     * sell label, and leg 2 only when it is the buy label. setMultPrice then does the work.
     */
    protected void setMultiPrice()
    {
        if ((this.bsView1.getText().toString().equals("--")) || (this.bsView2.getText().toString().equals("--"))) {
            return;
        }
        boolean bs1 = false;
        boolean bs2 = false;
        bs1 = this.bsView1.getText().toString().equals("買進");
        bs1 = (bs1) || (!this.bsView1.getText().toString().equals("賣出"));

        bs2 = this.bsView2.getText().toString().equals("買進");
        setMultPrice(bs1, bs2);
    }

    /**
     * True when the quote code, with its after-hours mark removed, starts with any id in the named
     * popup group, or when its option id code equals one of them. No quote, an empty code or any
     * exception gives false.
     */
    protected boolean isStock()
    {
        boolean isStock = false;
        if ((this.stockItem != null) && (!TextUtils.isEmpty(this.stockItem.code)))
        {
            try
            {
                ArrayList<String> idsFromGroup = this.stockTypePopup.getIdsFromGroup("\u80a1\u7968");
                String code = TradeHelper.takeOffAfterHoursTradeMark(this.stockItem.code);
                if (TextUtils.isEmpty(code)) {
                    return false;
                }
                String optionIdCode = TradeHelper.getOptionIdCode(code);
                Iterator<String> iterator = idsFromGroup.iterator();
                while (iterator.hasNext())
                {
                    String groupId = iterator.next();
                    if ((code.startsWith(groupId)) || (groupId.equals(optionIdCode)))
                    {
                        isStock = true;
                        break;
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return isStock;
        }
        return false;
    }

    /**
     * Returns the value of the first id=value entry whose key equals id, and id itself when
     * nothing matches. For example, with entry A=B, transfid of A gives B. Each entry must contain
     * an equals sign. A null id shows FO_NO_DATA and returns null.
     */
    protected String transfid(String id)
    {
        if (id == null)
        {
            showErrorMessage(ACCInfo.getMessage("FO_NO_DATA"));
        }
        else
        {
            for (String mapping : this.idCodeMapping)
            {
                if (mapping.substring(0, mapping.indexOf("=")).equals(id)) {
                    return mapping.substring(mapping.indexOf("=") + 1, mapping.length());
                }
            }
        }
        return id;
    }

    /**
     * The error string is checked first, then isValidPriceInput, which skips text that is not a
     * number. Either failure shows the same alert. Returns whether the price passed.
     */
    protected boolean validatePriceRange(CharSequence price)
    {
        if (!TextUtils.isEmpty(getPriceValidateErrorString(price.toString())))
        {
            showErrorMessage(ACCInfo.getMessage("ORDER_MASURE_PRICE_ALERT_MSG", "\n"));
            return false;
        }
        boolean valid = isValidPriceInput(price.toString());
        if (!valid) {
            showErrorMessage(ACCInfo.getMessage("ORDER_MASURE_PRICE_ALERT_MSG", "\n"));
        }
        return valid;
    }

    /**
     * Normalises the strike the same way the V1 builder does, except that every decimal point is
     * removed. For example, 12.5 gives 00125, which is then looked up with the call/put code in
     * that date's contract data. An unknown date gives an empty id.
     */
    private String getIdCodeByOptionContractAdapter(String contractDate, String optionPrice, String type)
    {
        String id = "";
        BaseOptionDataAdapter.OptionContractDateData contractDateData = getOptionContractDateData(contractDate);
        if (contractDateData != null)
        {
            if (optionPrice.contains(".")) {
                optionPrice = optionPrice.replace(".", "");
            }
            optionPrice = StringUtil.leftPadding(optionPrice, "0", 5);

            id = contractDateData.getOptionCode(optionPrice, type);
        }
        return id;
    }

    /**
     * Returns null when the adapter has no contract data for that date.
     */
    private BaseOptionDataAdapter.OptionContractDateData getOptionContractDateData(String date)
    {
        return this.optionDataAdapter.getAllContractDateData().get(date);
    }

    /**
     * Checks whether the second-to-last character is W. For example, ABW1 gives true, while AB12
     * and a one-character id give false.
     */
    private boolean isOptionWeeklyContract(String symbolID)
    {
        if ((symbolID == null) || (symbolID.isEmpty()) || (symbolID.length() < 2)) {
            return false;
        }
        CharSequence weeklyFlegString = symbolID.subSequence(symbolID.length() - 2, symbolID.length() - 1);
        if (weeklyFlegString.equals("W")) {
            return true;
        }
        return false;
    }

    /**
     * Sets the expiry dates from the contract data of accountTypes[2] and [3] when weekly support
     * is on. Each non-empty date must exist in the adapter's map.
     */
    private void setScheduleExpDate()
    {
        com.drateto.securities.object.Properties properties = com.drateto.securities.object.Properties.getInstance();
        if ((properties.supportStkOptionWeeklyContract) &&
                (!TextUtils.isEmpty(this.accountTypes[2])))
        {
            this.expDate1 = getOptionContractDateData(this.accountTypes[2]).scheduleExpDate;
            if (!TextUtils.isEmpty(this.accountTypes[3])) {
                this.expDate2 = getOptionContractDateData(this.accountTypes[3]).scheduleExpDate;
            }
        }
    }

    /**
     * Takes the first leg's code from targetIdCode or builds both codes, sets the expiry dates,
     * then queues message 1, which applies the pending form data and requests the quote.
     */
    protected void doDataID()
    {
        if (!TextUtils.isEmpty(this.targetIdCode)) {
            this.selectedIdCode1 = this.targetIdCode;
        } else {
            setupSelectedIdCodes();
        }
        setScheduleExpDate();

        this.actionHandler.sendEmptyMessage(1);
    }

    /**
     * Runs on message 10, and orderLocked blocks a second run until it is reset. It checks the
     * account, the certificate (redirect or download dialog), the form, the strike and the date,
     * then builds the trade and checks side and volume caps. It then either shows the confirm
     * dialog or sends directly, depending on the order box settings.
     */
    protected void onOrderConfirm()
    {
        if (!this.orderLocked) {
            return;
        }
        this.orderLocked = false;

        this.userInfo = getSelectedUser();
        if (this.userInfo.getSelectFCUserDetailInfo() == null)
        {
            showErrorMessage(ACCInfo.getMessage("CAN_NOT_GET_ACCOUNTS"));
            this.orderLocked = true;
            return;
        }
        if ((this.userInfo.getSelectFCUserDetailInfo().isNeedCA()) && (!CertificateUtility.checkCertSerialExit(this.activity, this.accInfo.getTPProdID(), getSelectedUser().getID())))
        {
            String reDirectCaapply = null;
            if (this.TradeLib.TLHelper.containsFinanceItemKey("REDIRECT_CAAPPLY")) {
                reDirectCaapply = ((String[])this.TradeLib.TLHelper.getFinanceItem("REDIRECT_CAAPPLY"))[0];
            }
            if ((reDirectCaapply != null) && (reDirectCaapply.equals("Y")))
            {
                TPLoginInfo tpLoginInfo = new TPLoginInfo();
                tpLoginInfo.SN = ("G:" + this.accInfo.getTPProdID() + CommonInfo.getSimpleSN());
                tpLoginInfo.TimeMargin = CommonUtility.getMargin();
                tpLoginInfo.PhoneModel = PhoneInfo.model;
                tpLoginInfo.PhoneIMEI = PhoneInfo.imei;
                new TPLoginCallback(this.TradeLib.TLHelper, tpLoginInfo, this.TradeLib.fingerTouchHelper).checkCAStatus();
            }
            else
            {
                showDownloadCADialog();
            }
            this.orderLocked = true;
            return;
        }
        StringBuffer errorMessage = validateOrderInput(this.orderView);
        if (errorMessage.length() > 0)
        {
            this.orderLocked = true;
            showErrorMessage(errorMessage.toString());
        }
        else if (TextUtils.isEmpty(this.strikePriceView.getText().toString()))
        {
            this.orderLocked = true;
            showErrorMessage(ACCInfo.getMessage("FO_PRODUCTS_W"));
            restoreConfirmButton(true);
        }
        else if (TextUtils.isEmpty(this.dateView.getText().toString()))
        {
            this.orderLocked = true;
            showErrorMessage(ACCInfo.getMessage("GO_DATESET_ERROR"));
            restoreConfirmButton(true);
        }
        else
        {
            this.tradeInfo = collectTradeInfo(this.orderView);
            if (this.tpParameters.isCERT64()) {
                this.tradeInfo.setCERT64(AccountUtility.getCERT64(this.activity, this.userInfo));
            }
            this.tradeInfo.setOU(FS_DB_Utility.getFSOU(this.activity, this.accInfo.getTPProdID(), this.userInfo.getID()));

            String buysell = this.tradeInfo.getBS();
            if (buysell.trim().equals(""))
            {
                this.orderLocked = true;
                showErrorMessage("請選擇買賣別!!");
            }
            else
            {
                // One product id uses fixed caps, 100 contracts with no strike and 200 with one.
                // Other ids use the configured limits, with a separate limit for the ids listed in
                // FO_O_LIMIT_OTHERID. For example, with a limit of 100 a volume of 150 is refused.
                if (this.accInfo.getTPProdID().equals("PLS"))
                {
                    if ((this.tradeInfo.getSTPRICE() == null) || (this.tradeInfo.getSTPRICE().equals("")))
                    {
                        if (Integer.parseInt(this.tradeInfo.getVol()) > 100)
                        {
                            showErrorMessage("期貨委託數量不可大於100口");
                            this.orderLocked = true;
                            return;
                        }
                    }
                    else if (Integer.parseInt(this.tradeInfo.getVol()) > 200)
                    {
                        showErrorMessage("選擇權委託數量不可大於200口");
                        this.orderLocked = true;
                        return;
                    }
                }
                else
                {
                    int vol = Integer.parseInt(this.tradeInfo.getVol().trim());
                    int lvol = Integer.parseInt(ACCInfo.getMessage("FO_O_LIMIT"));
                    int lvol_other = Integer.parseInt(ACCInfo.getMessage("FO_O_LIMIT_OTHER"));

                    String ret = "";
                    if (CheckFOLimit(ACCInfo.getMessage("FO_O_LIMIT_OTHERID"), this.tradeInfo.getStockID()))
                    {
                        ret = ACCInfo.getMessage("FO_O_OUT_OF_RANGE_NEW", "\n", String.valueOf(lvol_other));
                        if (vol > lvol_other)
                        {
                            this.orderLocked = true;
                            showErrorMessage(ret);
                            return;
                        }
                    }
                    else
                    {
                        ret = ACCInfo.getMessage("FO_O_OUT_OF_RANGE_NEW2", "\n", String.valueOf(lvol));
                        if (vol > lvol)
                        {
                            this.orderLocked = true;
                            showErrorMessage(ret);
                            return;
                        }
                    }
                }
                {
                    this.contentView = this.activity.getLayoutInflater().inflate(R.layout.accounts_check, null, false);
                    showConfirmView(this.contentView, this.tradeInfo);

                    if (this.orderBoxEnabled)
                    {
                        // With the order box's confirm option and confirm view on, the dialog is
                        // shown. Otherwise it sends directly along the same password route as the
                        // dialog, with one extra step: a stored CA password skips the CA prompt
                        // when isCheckCAPW is on.
                        if ((this.orderBox.getComfirmStatu()) && (this.orderBox.isOrderConfrimViewEnable())) {
                            ComfirmDialog(this.contentView);
                        } else if (!this.orderInProgress)
                        {
                            this.orderLocked = true;
                            this.orderInProgress = true;
                            if ((this.orderBox != null) && (this.orderBox.isEnable(14))) {
                                checkOrderPasswordAndSend();
                            } else if (this.tpParameters.getTPWD() == 1)
                            {
                                String key = TPUtil.getSQLiteKey("HideTradeDialog", this.userGroup.getMapUserInfo().getID());
                                byte[] HideData = DB_Utility.getPreference(this.activity, key);
                                if (HideData == null)
                                {
                                    TPPWD_Dialog();

                                    this.orderLocked = true;
                                }
                                else
                                {
                                    key = TPUtil.getSQLiteKey("TWPD", this.userGroup.getMapUserInfo().getID());
                                    byte[] TPPWD = DB_Utility.getPreference(this.activity, key);
                                    this.tradeInfo.setTPpwd(IOUtility.readString(TPPWD));

                                    SendOrder();
                                }
                            }
                            else if (this.tpParameters.getCAPWD() == 0) {
                                SendOrder();
                            } else if ((this.tradeUtility.isCheckCAPW()) && (!getSelectedUser().getCAPWD().equals("")))
                            {
                                SendOrder();
                            }
                            else
                            {
                                CAPWD_Dialog();
                                this.orderLocked = true;
                            }
                        }
                    }
                    else {
                        ComfirmDialog(this.contentView);
                    }
                    // A failed price check is reported after the confirm step, and the flag is set
                    // back to true.
                    if (!this.validationPassed)
                    {
                        showErrorMessage(ACCInfo.getMessage("ORDER_MASURE_PRICE_ALERT_MSG", "\n"));

                        this.validationPassed = true;
                    }
                }
            }
        }
    }

    /**
     * Shows the three account shortcut buttons when enabled. Each one runs a helper command for
     * the FOLIST list with this fragment as the telegram listener.
     */
    protected void setupAccountButtons()
    {
        if (this.accInfo.isSTOCK_FO_OPTION_ORDER_BUTTONS())
        {
            this.orderView.findViewById(R.id.funcBTNLayout).setVisibility(View.VISIBLE);
            this.orderView.findViewById(R.id.Btn_Account_entrust).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    AccountDetailHelper.create((IFunction)FoTradeOptionV2.this.activity).setTelegramListener(FoTradeOptionV2.this).doFuncCommand("Btn_Fo_Account_entrust", "FOLIST");
                }
            });
            this.orderView.findViewById(R.id.Btn_Account_deal).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    AccountDetailHelper.create((IFunction)FoTradeOptionV2.this.activity).setTelegramListener(FoTradeOptionV2.this).doFuncCommand("Btn_Fo_Account_deal", "FOLIST");
                }
            });
            this.orderView.findViewById(R.id.Btn_Account_modify).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    AccountDetailHelper.create((IFunction)FoTradeOptionV2.this.activity).setTelegramListener(FoTradeOptionV2.this).doFuncCommand("Btn_Fo_Account_modify", "FOLIST");
                }
            });
        }
    }

    /**
     * Binds the product name view and makes a tap on it open the product type popup.
     */
    @Override
    protected void refreshItemName()
    {
        this.idInputView = ((AutoResizeTextView)this.orderView.findViewById(R.id.ET_ITEMID_INPUT));
        this.idInputView.setOnClickListener(this.popupClickListener);
    }

    /**
     * Hides the after-hours selector until a product is chosen; getOptionFile shows it again based
     * on isFoeProduct.
     */
    @Override
    public void initView()
    {
        super.initView();
        showAfterTimeSelector(this.orderView, false);
    }
}

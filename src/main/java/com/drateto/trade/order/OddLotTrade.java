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

/**
 * Order screen for odd-lot trades. It receives network callbacks, stock input events and events
 * from the price spinner.
 */
public class OddLotTrade extends BaseTrade implements ICallback,
        IStockEditText, CustomGetPriceSpinner.OnSpinnerEventsListener
{
    /**
     * The DATA_ constants take every value from 0 to 8 once each, so any new one must use an
     * unused value.
     */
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
     * The private message codes 14 to 17 must stay distinct, because each value selects a single
     * action.
     */
    private static final int DO_W1000 = 17;
    private static final int SHOW_CHECKCODE_ERROR = 15;
    private static final int SHOW_HTML_DIALOG = 16;
    private static final int SHOW_STOCKWARNING = 14;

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
    private View.OnFocusChangeListener inputFocusChangeListener;
    private String inputString;
    protected CustomGetPriceSpinner priceFlagSpinner;
    protected String[] priceFlags;
    protected String productCode;
    protected String iqty;
    protected DratetoCheckBox oddLotCheckBox;
    private boolean setSearchText;
    private int tickPackageNo;
    protected Hashtable<String, String> stockWarningData;
    protected TextView warnText;
    protected boolean isLoading = false;
    /**
     * This starts as an empty string instead of null, so comparing against it before the first
     * assignment does not throw.
     */
    protected String lastItemId = "";
    protected boolean isLast4001 = false;
    protected String[] pnumData = null;
    protected boolean isSubscribe = false;
    protected boolean isSubscribeSerial = false;
    protected boolean isSubscribeStatus = false;
    protected boolean isBfsa = false;
    protected boolean isFirstBuy = false;
    protected boolean isFirstBuySell = false;
    public boolean isSY = false;
    protected boolean isFinance = false;
    protected boolean showAlertMessage = false;
    /**
     * This field is final and has no initializer, so every constructor must assign it exactly
     * once.
     */
    final int pageSize;
    protected boolean isOdd;
    protected String defaultAssetCode;
    protected boolean isCDay;
    protected boolean onStop;
    protected boolean afterPNUM;
    protected boolean afterIDCODE;
    protected boolean moonManOut;
    protected boolean moonManIn;
    protected boolean capEtfLimit;
    protected boolean isAutoFillPrice;
    protected int bsCount;
    /**
     * This is a boxed Boolean, so it can be null as well as true or false. Unboxing it while it is
     * null throws.
     */
    protected Boolean isFinanceStop;
    protected String[] spinnerItems;
    protected boolean isDayColor;
    private View.OnClickListener price_orderUP;
    private View.OnClickListener price_orderDN;
    /**
     * This turns off the lint warning about a Handler that holds a reference to this class.
     */
    @SuppressLint("HandlerLeak")
    protected Handler handler;
    protected RadioGroup.OnCheckedChangeListener bidCheckedChangeListener;
    protected RadioGroup.OnCheckedChangeListener askCheckedChangeListener;
    protected View.OnClickListener confirmClickListener;
    protected View.OnClickListener cancelClickListener;
    private View.OnClickListener onGetCurrentPriceClickListener;
    protected AdapterView.OnItemSelectedListener priceFlagSelectedListener;
}

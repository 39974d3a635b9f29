/*
 * Builds and maintains a descending ladder of Price rows for a speed-order screen and keeps it in
 * step with quotes and order reports. initialPriceList seeds the ladder around the deal price or
 * previous close. getPriceList and doPriceListAppend grow it by tick steps, stopping at limit
 * prices. updatePrice applies each quote: it refreshes the deal row, the hi and low rows, the
 * best-five maps and any market-price row. updatePriceContracts routes order, deal, cancel and
 * alter reports to rows, caching reports that arrive before their order and keeping market-price
 * orders that have no row in marketPriceList. initialPriceList must run first, because the other
 * paths read mPriceList, mPriceCenter and mCurrentSTKItem, and UI work from network callbacks goes
 * through the Handler.
 */
package com.drateto.trade.speedorder.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.drateto.finance.sqlite.FinanceDatabase;
import com.drateto.finance.sqlite.SQLiteHelperFactory;
import com.drateto.finance.sqlite.module.DataCrypt;
import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TickInfo;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.object.speedorder.UpDnFlag;
import com.drateto.securities.tpparser.speedorder.ActiveReport;
import com.drateto.securities.tpparser.speedorder.IOrderDealReportData;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.securities.widget.DratetoWebView;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.R;
import com.drateto.trade.account.TPParse;
import com.drateto.trade.classic.DialogHelper;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.speedorder.PriceNotFoundException;
import com.drateto.trade.speedorder.model.PreferenceObject;
import com.drateto.trade.speedorder.model.Price;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.MarketType;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.SpeedOrderMarket;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.MathUtility;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implements Price.AlterPriceListener so a Price row can call onPriceChange when an alter-price
 * report reaches it. As a Comparator it orders DataCrypt records, cast to ActiveReport, by their
 * numeric time.
 */
public class SpeedOrderHelper implements Price.AlterPriceListener, Comparator<DataCrypt>
{
	private static final boolean DEBUG = false;

    public static String tickStockMarketType;
    /**
     * getTickInfoKey uses this static value as the tick-table key for both market types "03" and
     * "04", so it must be set before price lists are built for futures or options.
     */
    public static String tickFuturesOptionMarketType;

    /**
     * Translucent highlight colours: alpha 70 of 255 for red and green and 110 for yellow, so text
     * under the highlight stays readable.
     */
    public final static int colorRed = Color.argb(70, 255, 0, 0);

	public final static int colorGreen = Color.argb(70, 0, 255, 0);

	public final static int colorYellow = Color.argb(110, 255, 255, 0);

    /**
     * Side selectors for getPriceList and doPriceListAppend. Upper rows are higher prices and are
     * kept at the front of mPriceList; lower rows are appended at the end.
     */
    public static final int TAKE_UPPER_PRICE = 1;
    public static final int TAKE_LOWER_PRICE = -1;

    private static String lastFuturesOptioncalculateTime;

	/**
	 * Sentinel returned by findPricePosition and searchPricePosition. Callers compare against it
	 * before indexing mPriceList.
	 */
	private final int PRICE_NOT_FOUND = -1;
	/**
	 * Message codes handled by handler. They let background telegram callbacks ask for toasts,
	 * dialogs, web views, delayed popups and focus changes.
	 */
	private static final int TOAST_MESSAGE = 3;
	private static final int DIALOG_MESSAGE = 4;
	private static final int SHOW_WEBVIEW = 5;
	private static final int SHOW_POPUP_DELAY = 6;
	private static final int REQUEST_FOCUS = 7;
	protected Activity activity;

	/**
	 * Ordered from highest price at index 0 to lowest at the end. binarySearch and
	 * searchPricePosition depend on this descending order, and a market-price row inside the list
	 * breaks it, which is why findPrice switches to sequenceSearch.
	 */
	public LinkedList<Price> mPriceList;
	/**
	 * Baseline row of the ladder. initialPriceList sets it from getScreenCenterPriceValue, and
	 * updatePrice moves it to the deal row only when mPricePositionStrategy is Deal.
	 */
	public Price mPriceCenter;
	/**
	 * Set by getPriceList when a newly built row reports isHiPrice or isLowPrice. updatePrice
	 * looks up the hi and low rows again through findHiOrLowPrice.
	 */
	public Price mPriceHi;
	public Price mPriceLow;
	public Price mPriceDeal;
    /**
     * Starts as Lock in the constructor. needChangeCenterPosition re-centres the ladder only in
     * Deal mode.
     */
    public PricePositionMode mPricePositionStrategy;
    public STKItem mCurrentSTKItem;
    /**
     * Both maps are keyed by the quoted price string. updatePrice empties them and refills them
     * from the best five on every quote.
     */
    public Map<String, Price> mBidPriceMap; // 買進
    public Map<String, Price> mAskPriceMap; // 賣出
	private SpeedOrderMarket mMarket;
	private OnSearchResultListener mSearchResultListener;

	private Dialog mAccountSelectorDialog;

	public UserInfo userInfo;
	public UserDetailInfo currentUserDetail;
	public WeakReference<PreferenceObject> preferenceRef;

	/**
	 * Holds reports for market-price orders that have no ladder row. They still count in
	 * getAllDeleteParams, getAllDelContracts and hasContracts.
	 */
	private List<ActiveReport> marketPriceList;
	/**
	 * The list passed to saveActiveReport, kept by reference. updatePriceContracts removes
	 * query-path market-price reports from it, and getDealVolumeFromARG sums volumes over it.
	 */
	public List<ActiveReport> activeReportGroup;
	/**
	 * handlerCachedReport drains entries once the new-order report with the same bookNo arrives.
	 * clearPriceContract empties it.
	 */
	private LinkedList<ActiveReport> cachedReports = new LinkedList<ActiveReport>(); // 先成交後委託的回報

	private OnPriceListStateChangeListener priceListStateListener;
	/**
	 * Filled by initialPriceList. When there are no limits, both limit prices stay 0 and
	 * isValidPrice accepts every non-empty price.
	 */
	private boolean hasLimitUpDown;
	private boolean hasStockMarketPrice;
	private float limitUpPrice;
	private float limitDnPrice;
	private FinanceDatabase mDatabase;
    /**
     * Blocks a second W3007 query while one is in flight. Both the timeout and the reply callback
     * reset it.
     */
    private boolean isQueryW3007;
    public int wtmsgIdx;
    private Properties messageProperties;
    private PopupWindow popupWindow;
    private IOrderDealReportData orderReportData;

	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * creates the helper. Telegram callbacks post here instead of touching views directly.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case TOAST_MESSAGE:
					String strMsg = (String) msg.obj;
					Toast.makeText(activity, strMsg, Toast.LENGTH_LONG).show();
					break;
				case DIALOG_MESSAGE:
					DialogHelper.showAlertDialog(activity, (String) msg.obj);
					break;
				case SHOW_WEBVIEW:
                    String html = (String)msg.obj;
                    // arg1 greater than 0 marks the ALERT content sent by the W3007 reply, which
                    // gets the fixed stock-status title. Plain HTML replies use arg1 0 and get the
                    // margin-allocation title from ACCInfo.
                    ACCInfo.getInstance();
                    String marginTitle = ACCInfo.getMessage("ALLOCATION_OF_MARGIN");
                    String title = msg.arg1 > 0 ? "個股狀態提示" : marginTitle;
                    showLoadInfoDialog(title, html);
					break;
				case SHOW_POPUP_DELAY:
					// Runs 500 ms after openCommonOrderAmountWindow queued it, with the anchor
					// view as msg.obj.
					showPopWindow((View) msg.obj);
					break;
				case REQUEST_FOCUS:
					((View) msg.obj).requestFocus();
					break;
				default:
					break;
			}

		}
	};

    /**
     * The bid and ask maps are ConcurrentHashMaps, so clearBestFiveMap can iterate them without
     * ConcurrentModificationException. initialAttribute runs last because it dispatches on
     * mMarket.
     */
    public SpeedOrderHelper(Activity activity, SpeedOrderMarket market)
	{
		this.activity = activity;
		mMarket = market;
		mPricePositionStrategy = PricePositionMode.Lock;
		mBidPriceMap = new ConcurrentHashMap<String, Price>();
		mAskPriceMap = new ConcurrentHashMap<String, Price>();
		messageProperties = CommonUtility.getMessageProperties(activity);
		marketPriceList = new ArrayList<ActiveReport>();

		initialAttribute();
	}

	/**
	 * Only STOCK, TW_FUTURES and TW_OPTIONS get market-specific setup. Any other market, such as
	 * OVERSEAS_FUTURES, gets none.
	 */
	private void initialAttribute()
	{
		if (mMarket == SpeedOrderMarket.STOCK)
		{
			initialStock();
		}
		else if (mMarket == SpeedOrderMarket.TW_FUTURES || mMarket == SpeedOrderMarket.TW_OPTIONS)
		{
			initialFuturesOption();
		}
	}

	public void initialStock()
	{
	}

	public boolean isFuturesOptionsMarketType(String marketType)
	{
		// "03" and "04" are the Taiwan futures and options market types, as noted in
		// getTickInfoKey. An empty or null marketType gives false.
		if (!TextUtils.isEmpty(marketType) && (marketType.equals("03") || marketType.equals("04")))
		{
			return true;
		}
		return false;
	}


	public void initialFuturesOption()
	{

	}

	/**
	 * The field is nulled even when the popup was not showing, so the next popup starts from
	 * scratch. The keyboard is hidden only when the passed view is an EditText.
	 */
	public void closePopupWindow(View view)
	{
		if (popupWindow != null && popupWindow.isShowing())
		{
			popupWindow.dismiss();
		}
		popupWindow = null;
		if (view != null && (view instanceof EditText))
		{
			CommonUtility.hiddenKeyboard(activity);
		}
	}

	private void showPopWindow(final View anchor)
	{

	}

	private void showLoadInfoDialog(String titleMessage, String message)
	{
		WebView wv = new DratetoWebView(activity);
		// The HTML reply is wrapped in a page whose body starts with the contents of ACCOUNTS.css,
		// followed by the message. It is loaded with an about:blank base URL.
		wv.loadDataWithBaseURL("about:blank", new StringBuffer().append("<html><body>").append(ReadCSS()).append(message).append("</body></html>").toString(), "text/html", "utf-8", null);

		new AlertDialog.Builder(activity)
				.setTitle(titleMessage)
				.setView(wv)
				.setPositiveButton("關　閉", null)
				.show();
	}

	/**
	 * 讀取 CSS style 的檔案
	 */
	private String ReadCSS()
	{
		// The bytes from IOUtility.loadFile are decoded with the platform default charset, which
		// is UTF-8 on Android.
		byte[] data = IOUtility.loadFile(activity, "ACCOUNTS.css");
		return new String(data);
	}

    /**
     * Empty or null inputs count as "0". The second value must be a whole number: it is scaled by
     * 1000 before being handed to MathUtility.add with the first, so "3" becomes "3000". A decimal
     * such as "1.5" makes Integer.parseInt throw.
     */
    private String StringValueAdd(String strValue1, String strValue2)
    {
        if (TextUtils.isEmpty(strValue1))
        {
            strValue1 = "0";
        }
        if (TextUtils.isEmpty(strValue2))
        {
            strValue2 = "0";
        }

        return MathUtility.add(strValue1, String.valueOf(Integer.parseInt(strValue2) * 1000)).toString();
    }

	private void sendW3007Telegram(UserDetailInfo userDetail, String type)
	{
		// The command is built from the current stock and the mapped user's credentials. The reply
		// comes back through ICallback, and the UI updates are posted to handler.
		String telegram = getW3007TelegramCommand(userDetail, type);

		PublishTelegram.getInstance().send("p", "TP_SERVER",
				ACCInfo.getInstance().getTPProdID(), telegram, new ICallback()
						{
							@Override
							public void callbackTimeout()
							{
                                // A fallback text is used when messageProperties has no timeout
                                // entry. Clearing the flag lets query3007 send again.
                                handler.sendMessage(handler.obtainMessage(DIALOG_MESSAGE, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT", "資料交換逾時")));
                                isQueryW3007 = false;
                            }

                            @Override
                            public void callback(TelegramData telegramData)
                            {
                                if (telegramData.isSuccess())
                                {
                                    // The parsed tp object is cast to a Hashtable. Its "HTML"
                                    // entry is always posted, with arg1 0, so it gets the margin
                                    // title.
                                    TPParse parser = new TPParse();
                                    Hashtable hash = (Hashtable) parser.parseTelegram(activity, telegramData).tp;
                                    handler.sendMessage(handler.obtainMessage(SHOW_WEBVIEW, hash.get("HTML")));

                                    // Only when TPParameters reports type 2 is a non-empty "ALERT"
                                    // entry shown as a second dialog, with arg1 1 so it gets the
                                    // stock-status title.
                                    if (TPParameters.getInstance().getType3007() == 2)
                                    {
                                        if (!TextUtils.isEmpty((CharSequence) hash.get("ALERT")))
                                        {
                                            handler.sendMessage(handler.obtainMessage(SHOW_WEBVIEW, 1, -1, hash.get("ALERT")));
                                        }
                                    }
                                }
                                else
                                {
                                    // On failure the server message is shown as a toast instead of
                                    // a dialog.
                                    handler.sendMessage(handler.obtainMessage(TOAST_MESSAGE, telegramData.message));
                                }

                                isQueryW3007 = false;
                            }
                        }
		);
	}

	public String getW3007TelegramCommand(UserDetailInfo userDetail, String type)
	{
		// The UserGroup mapping is keyed by the detail's BID and AC. The telegram then takes BID
		// and AC from the mapped user's selected SC detail, not from userDetail.
		UserInfo currentUserInfo = getSelectedUser(userDetail.getBID(), userDetail.getAC());

        return TPTelegram.searchLoan(currentUserInfo.getID(), currentUserInfo.getPWD(),
                currentUserInfo.getSelectSCUserDetailInfo().getBID(),
                currentUserInfo.getSelectSCUserDetailInfo().getAC(),
                mCurrentSTKItem.code, currentUserInfo.getKEY(), type,
                "0", CommonInfo.getSN(), ACCInfo.getInstance().getPhoneIP(),
                PhoneInfo.imei, CommonUtility.getMargin(),
                ACCInfo.getInstance().getTPProdID());
	}

	/**
	 * mapUser changes state on the shared UserGroup singleton, and getMapUserInfo reads that
	 * result. The two calls must stay in this order.
	 */
	private UserInfo getSelectedUser(String bid, String account)
	{
		UserGroup userGroup = UserGroup.getInstance();
		userGroup.mapUser(0, bid, account);
		return userGroup.getMapUserInfo();
	}

	/**
	 * Does nothing when there is no user detail, no current stock or a query already pending. When
	 * the account cannot use loans, a toast is shown and the pending flag stays false.
	 */
	public void query3007(String type)
	{
		if (currentUserDetail != null && mCurrentSTKItem != null && !isQueryW3007)
		{
			if (!currentUserDetail.isAvailableLoan())
			{
				ACCInfo.getInstance();
				Toast.makeText(activity, ACCInfo.getMessage("CAN_NOT_MARGIN_TRADING"), Toast.LENGTH_LONG).show();
				return;
			}
			isQueryW3007 = true;
			sendW3007Telegram(currentUserDetail, type);
		}
	}

	public void openCommonOrderAmountWindow(View windowAnchor)
	{
		// Queues SHOW_POPUP_DELAY with a 500 ms delay, so showPopWindow runs on the handler's
		// thread after that wait.
		handler.sendMessageDelayed(handler.obtainMessage(SHOW_POPUP_DELAY, windowAnchor), 500);
	}

	public SpeedOrderMarket getMarket()
	{
		return mMarket;
	}

	/**
	 * Returns a new PreferenceObject on every call. It does not read or fill preferenceRef.
	 */
	public PreferenceObject getPreference()
	{
		return new PreferenceObject(activity);
	}

	public void clearPreference()
	{
		if (preferenceRef != null)
		{
			preferenceRef.clear();
			preferenceRef = null;
		}
	}

	public String getQuoteDisplayMode()
	{
		return getPreference().quoteListDisplayMode;
	}

	/**
	 * Only empty input or signed-number text reaches parseInt. Empty or null input makes parseInt
	 * throw, so the result is 0. A decimal such as "2.5" passes the pattern, but parseInt throws
	 * on it, so it also yields 0, and "abc" skips parsing and stays 0.
	 */
	public int getIntegerValue(String value)
	{
		int result = 0;
		try
		{
			if (TextUtils.isEmpty(value) || value.matches("^[-]?\\d+(\\.\\d+)?$"))
			{
				result = Integer.parseInt(value);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Empty gives 0. Any other non-integer text makes Integer.parseInt throw NumberFormatException
	 * to the caller.
	 */
	public int getIntValue(String value)
	{
		return TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value);
	}

	/**
	 * Limits come from ACCInfo message entries parsed as int. For futures and options, the OTHER
	 * limit applies when type is one of the comma-separated ids; for example, OTHERID "A,B" with
	 * type "B" picks maxOtherCount. Markets not handled here get 0.
	 */
	public int getMaxOrderVolume(SpeedOrderMarket market, String type)
	{
		int maxCount = 0;

		ACCInfo.getInstance();
		if (market == SpeedOrderMarket.STOCK) // 股票
		{
			maxCount = Integer.parseInt(ACCInfo.getMessage("O_Q_LIMIT"));
		}
		// 期貨 選擇權
		else if (market == SpeedOrderMarket.TW_FUTURES || market == SpeedOrderMarket.TW_OPTIONS)
		{
			boolean isFutures = market == SpeedOrderMarket.TW_FUTURES;
			int maxOrdinaryCount = Integer.parseInt(ACCInfo.getMessage(isFutures ? "FO_F_LIMIT" : "FO_O_LIMIT"));
			int maxOtherCount = Integer.parseInt(ACCInfo.getMessage(isFutures ? "FO_F_LIMIT_OTHER" : "FO_O_LIMIT_OTHER"));
			String otherId = ACCInfo.getMessage(isFutures ? "FO_F_LIMIT_OTHERID" : "FO_O_LIMIT_OTHERID");
			maxCount = containsToken(otherId, type) ? maxOtherCount : maxOrdinaryCount;
		}
		else if (market == SpeedOrderMarket.OVERSEAS_FUTURES)//海外期貨
		{
			maxCount = Integer.parseInt(ACCInfo.getMessage("EO_ORDER_LIMIT"));
		}

		return maxCount;
	}

	/**
	 * Tokens are compared exactly, with no trimming, so "A, B" contains " B" but not "B". The loop
	 * does not stop at the first hit, but the result is the same.
	 */
	protected boolean containsToken(String allToken, String assignToken)
	{
		String tokens[] = allToken.split(",");
		boolean isContain = false;
		for (String token : tokens)
		{
			if (assignToken.equals(token))
			{
				isContain = true;
			}
		}
		return isContain;
	}

	public boolean checkTotalOverOrderCount(int count1, int count2, int count3, int count4)
	{
		return false;
	}

	/**
	 * The dialog is built once. Later calls only show it again, so the items and listener from the
	 * first call stay in effect.
	 */
	public void showChangeAccountDialog(List<String> listItem, DialogInterface.OnClickListener listener)
	{
		if (mAccountSelectorDialog == null)
		{
            ACCInfo.getInstance();
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(ACCInfo.getMessage("SELECT_ACCOUNT_TITLE"));
			builder.setPositiveButton(ACCInfo.getMessage("CLOSE"), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			});
			builder.setItems(listItem.toArray(new String[0]), listener);
			mAccountSelectorDialog = builder.create();
			mAccountSelectorDialog.show();
		}
		else if (!mAccountSelectorDialog.isShowing())
		{
			mAccountSelectorDialog.show();
		}
	}

	/**
	 * Opens lazily, only when no handle is held. closeDatabase nulls the field so a later
	 * openDatabase fetches a new helper.
	 */
	public void openDatabase()
	{
		if (mDatabase == null)
		{
			mDatabase = (FinanceDatabase) SQLiteHelperFactory.getSQLiteHelper(activity, SQLiteHelperFactory.Database.FinanceDatabase);
		}
	}

	public void closeDatabase()
	{
		if (mDatabase != null)
		{
			mDatabase.close();
			mDatabase = null;
		}
	}

	public boolean isPriceListEmpty()
	{
        return (null == mPriceList || mPriceList.isEmpty());
	}

	/**
	 * Gives 0 when the stock, centre or list is missing. When the centre row is not in the list,
	 * indexOf returns -1.
	 */
	public int getCenterPosition()
	{
		if (mCurrentSTKItem != null && mPriceCenter != null && mPriceList != null && !mPriceList.isEmpty())
		{
			return mPriceList.indexOf(mPriceCenter);
		}
		return 0;
	}

	/**
	 * Rebuilds the whole ladder for a new item. It computes the limits, places the baseline row,
	 * adds up to 200 tick rows on each side, optionally inserts a market-price row, and reports
	 * the centre index to the listener.
	 */
	public void initialPriceList(STKItem item)
	{
		mCurrentSTKItem = item;
		if (mPriceList == null)
		{
			mPriceList = new LinkedList<Price>();
		}

		// The limits must be set before getPriceList runs, because it stops at limitUpPrice and
		// limitDnPrice.
		hasLimitUpDown = hasLimitUpDown(item);
		hasStockMarketPrice = hasMarketPrice(item);
		limitUpPrice = hasLimitUpDown ? Float.parseFloat(item.upPrice) : 0;
		limitDnPrice = hasLimitUpDown ? Float.parseFloat(item.downPrice) : 0;
		// The existing list object is reused and emptied, so callers holding the reference see the
		// rebuild.
		mPriceList.clear();

		mPriceCenter = createBaselinePrice(item);
		Logger.debug(">>>>>>>>> The center price [" + mPriceCenter.priceValue + "] <<<<<<<<<<");

		// The baseline row becomes the deal row only when Price.instance flagged it as such.
		if (mPriceCenter.isDealPrice)
		{
			mPriceDeal = mPriceCenter;
		}

		List<Price> upperList;
		List<Price> lowerList;
		// Both sides start from the centre value. The upper list comes back highest first, ready
		// to be prepended, and the lower list highest first, ready to be appended.
		upperList = getPriceList(item, mPriceCenter.priceValue, TAKE_UPPER_PRICE);
		lowerList = getPriceList(item, mPriceCenter.priceValue, TAKE_LOWER_PRICE);

		// No rows above means the centre is already the top edge, so it is marked bound. The same
		// holds for the lower side below.
		if (!upperList.isEmpty())
		{
			mPriceList.addAll(0, upperList);
		}
		else
		// 避免自己會消失
		{
			mPriceCenter.isBound = true;
		}
		mPriceList.add(mPriceCenter);
		if (!lowerList.isEmpty())
		{
			mPriceList.addAll(lowerList);
		}
		else
		// 避免自己會消失
		{
			mPriceCenter.isBound = true;
		}

		// A market row is inserted here only when no best-five price sits at a limit, because in
		// that case getPriceList already added a market row beyond the limit. It is also skipped
		// when a market row already exists.
		boolean showMarketBuySellPrice = hasStockMarketPrice && hasMarketPriceInBestFive(item);
		boolean buySellPriceOutOfLimit = showMarketBuySellPrice && isMarketPriceOutOfLimit(item);

		if (showMarketBuySellPrice && !buySellPriceOutOfLimit && findPrice(MarketType.MarketPrice) == null)
		{
			mPriceList = insertMarketPrice(item, mPriceList);
		}

		// The centre is looked up again by exact string match on the list. When no match is found,
		// pos stays -1, the centre is left as is, and -1 is passed to onInitialComplete.
		String calculate = getScreenCenterPriceValue(item);
		int pos = findPricePosition(calculate, mPriceList);
		if (pos != PRICE_NOT_FOUND)
		{
			mPriceCenter = mPriceList.get(pos);
		}

		if (priceListStateListener != null)
		{
			priceListStateListener.onInitialComplete(item, mPriceList, pos);
		}
	}

	private Price createBaselinePrice(STKItem item)
	{
		return Price.instance(getScreenCenterPriceValue(item), item, true);
	}

	/**
	 * Uses the deal price unless it is empty, exactly "0" or a futures pre-open price, then falls
	 * back to yClose, otherwise null. For example, deal "0" and yClose "52.3" give "52.3". "0.00"
	 * is not equal to "0", so it would be returned.
	 */
	public String getScreenCenterPriceValue(STKItem item)
	{
		if (!TextUtils.isEmpty(item.deal) && !item.deal.equals("0") && !MarketType.isFuturesPreOpenPrice(item.marketType, item.deal))
		{
			return item.deal;
		}
		if (!TextUtils.isEmpty(item.yClose) && !item.yClose.equals("0"))
		{
			return item.yClose;
		}
		return null;
	}

	/**
	 * The buy side is checked first. When the item is flagged as a buy market price, the sell best
	 * five is not examined.
	 */
	public boolean hasMarketPrice(STKItem item)
	{
		boolean showBuyMarketPrice = MarketType.isMarketBuySellPrice(item, Price.BestFiveType.BUY.getString());
		boolean showSellMarketPrice = MarketType.isMarketBuySellPrice(item, Price.BestFiveType.SELL.getString());

		if (showBuyMarketPrice)
		{
			return hasMarketPriceInBestFive(item.buyPrice5);
		}

		else if (showSellMarketPrice)
		{
			return hasMarketPriceInBestFive(item.sellPrice5);
		}

		return false;
	}

	/**
	 * Unlike hasMarketPrice, this version checks both best-five arrays regardless of which side
	 * the item flags.
	 */
	private boolean hasMarketPriceInBestFive(@NonNull STKItem stkItem)
	{
		return hasMarketPriceInBestFive(stkItem.buyPrice5) || hasMarketPriceInBestFive(stkItem.sellPrice5);
	}

	/**
	 * Uses exact string equality with MarketType.MarketPrice. A null or empty array gives false.
	 */
	private boolean hasMarketPriceInBestFive(String[] best5)
	{
		if (best5 == null || best5.length == 0)
			return false;

		for (String price : best5)
		{
			if (price.equals(MarketType.MarketPrice))
				return true;
		}
		return false;
	}

	/**
	 * A null item gives false. Otherwise the result is true when either side has a best-five price
	 * at its limit.
	 */
	private boolean isMarketPriceOutOfLimit(STKItem item)
	{
		if (item == null)
			return false;

		return isMarketPriceOutOfLimit(item, Price.BestFiveType.BUY) || isMarketPriceOutOfLimit(item, Price.BestFiveType.SELL);
	}

	/**
	 * The buy side is compared with upPrice and the sell side with downPrice, as floats. For
	 * example, upPrice "55.0" matches a buy price "55". Empty best-five entries are skipped.
	 */
	private boolean isMarketPriceOutOfLimit(STKItem item, Price.BestFiveType type)
	{
		String[] table = type == Price.BestFiveType.BUY ? item.buyPrice5 : item.sellPrice5;
		if (table == null || table.length == 0)
			return false;

		String compare = type == Price.BestFiveType.BUY ? item.upPrice : item.downPrice;
		for (String price : table)
		{
			if (!TextUtils.isEmpty(price))
			{
				float left = new BigDecimal(compare).floatValue();
				float right = new BigDecimal(price).floatValue();
				if (left == right)
				{
					return true;
				}
			}
		}

		return false;
	}

	public STKItem getCurrentSTKItem()
	{
		return mCurrentSTKItem;
	}

	/**
	 * The probe Price only steers extendPriceList. The returned object is the row actually in
	 * mPriceList, found again by findPrice. PriceNotFoundException propagates when the value is
	 * out of range or the list cannot reach it.
	 */
	private Price createNewPrice(String originPrice) throws PriceNotFoundException
	{
		Price p = Price.instance(originPrice, mCurrentSTKItem, false);
		extendPriceList(p, mCurrentSTKItem);
		return findPrice(originPrice);
	}

	/**
	 * 記錄沒有對應價格列的市價單回報
	 */
	private void addMarketPriceContract(ActiveReport activeReport)
	{
		// Lazily recreates the list if it is null, though the constructor already sets it.
		if (marketPriceList == null)
		{
			marketPriceList = new ArrayList<ActiveReport>();
		}
		marketPriceList.add(activeReport);
	}

    /**
     * The pattern accepts only positive integers without a leading zero: "10" passes, while "0",
     * "05" and "1.5" fail. The Account string is used as the id token for the futures and options
     * other-limit lookup. A number too large for int passes the pattern and makes parseInt throw.
     */
    public boolean validateOrderAmount(String orderAmount, String Account)
    {
        ACCInfo.getInstance();

        //檢查數量
        if (!orderAmount.matches("^[1-9]+\\d*$"))
        {
            Toast.makeText(activity, ACCInfo.getMessage("SPEEDORDER_ERROR_NUMBER_FORMAT"), Toast.LENGTH_LONG).show();
            return false;
        }

        //單檔筆數
        int maxSingleCount = 0;

        //取得單檔筆數
        maxSingleCount = getMaxOrderVolume(mMarket, Account);
        // Markets without a configured limit get 0 from getMaxOrderVolume, so every amount is
        // rejected there.
        if (Integer.parseInt(orderAmount) > maxSingleCount)
        {
            ACCInfo.getInstance();
            Toast.makeText(activity, ACCInfo.getMessage("SPEEDORDER_ERROR_OVER_MAX_SINGLE_COUNTS", String.valueOf(maxSingleCount)), Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

	public void setOnSearchResultListener(OnSearchResultListener listener)
	{
		mSearchResultListener = listener;
	}

	public void updateSummaryData(IOrderDealReportData data)
	{
		orderReportData = data;
	}

	public IOrderDealReportData getOrderReportData()
	{
		return orderReportData;
	}

	/**
	 * Grows mPriceList toward the side of pSearch relative to the centre, one 200-row batch at a
	 * time, until findPrice can see its value. A batch that adds nothing ends the search with
	 * PriceNotFoundException. A value equal to the centre needs no growth and returns true.
	 */
	public boolean extendPriceList(Price pSearch, STKItem stockItem) throws PriceNotFoundException
	{
		String price = pSearch.priceValue;

		Logger.debug("extendPriceList == " + price);

		// A market-price value has no tick position, so it can never be reached by extension.
		if (price.equals(MarketType.MarketPrice))
		{
			throw new PriceNotFoundException(price);
		}

		// The compareTo sign is used directly as the side. Only 1 selects the upper side in
		// doPriceListAppend; any other non-zero value grows the lower side.
		int side = pSearch.compareTo(mPriceCenter);
		if (side != 0)
		{
			boolean isFound = false;
			boolean completed;

			// A value outside the limit range fails here, before any rows are appended.
			completed = isPriceTaken(pSearch, side);
			if (!completed)
			{
				throw new PriceNotFoundException(price);
			}
			// Each loop appends one batch, checks the value is still within limits, and then looks
			// it up. The loop ends when the value is found or a batch comes back empty.
			while (isFound == false && completed == true)
			{
				if (doPriceListAppend(side) > 0)
				{
					completed = isPriceTaken(pSearch, side);
				}
				else
				{
					completed = false;
				}

				if (completed)
				{
					Price np = findPrice(price);
					if (np != null)
					{
						isFound = true;
					}
				}
			}

			if (!completed)
			{
				throw new PriceNotFoundException(price);
			}
			else
			{
				return true;
			}
		}

		return true;
	}

	/**
	 * The answer is isValidPrice of the probe's value. It is true within the limit range, for "M"
	 * or "N", or always when the item has no limits.
	 */
	private boolean isPriceTaken(Price p, int padPosition)
	{
        if (padPosition == TAKE_UPPER_PRICE)
        {
            Price tmpPrice = mPriceList.get(0);
            tmpPrice.compareTo(p);
        }
        else if (padPosition == TAKE_LOWER_PRICE)
        {
            Price tmpPrice = mPriceList.get(mPriceList.size() - 1);
            tmpPrice.compareTo(p);
        }

        boolean isTaken = isValidPrice(p.priceValue);
        if (!isTaken)
        {
            Logger.debug("==============================================================");
            Logger.debug(">>>>>>>>>> The Push price value " + p.priceValue + " not exist <<<<<<<<<<");
            Logger.debug("==============================================================");
        }
        return isTaken;
    }

	/**
	 * Gathers cached reports with the same bookNo as the incoming new order. For a market-price
	 * order with no row they are just discarded. Otherwise the new order is applied first and then
	 * each cached report, so later deals and cancels find their contract. The returned count makes
	 * updatePriceContracts stop early.
	 */
	private int handlerCachedReport(Price p, ActiveReport activeReport)
	{
		int queueCount = cachedReports.size();
		List<ActiveReport> history = new ArrayList<ActiveReport>();
		for (int i = 0; i < queueCount; i++)
		{
			ActiveReport h = cachedReports.get(i);
			if (h.bookNo.equals(activeReport.bookNo))
			{
				history.add(h);
			}
		}

		boolean isPriceEmpty = p == null && Price.isMarketPrice(activeReport.getPushPrice());
		if (isPriceEmpty)
		{
			for (ActiveReport h : history)
			{
				cachedReports.remove(h);
			}
		}
		else if (!history.isEmpty())
		{
			updatePriceInfo(p, activeReport);

			for (ActiveReport h : history)
			{
				updatePriceInfo(p, h);
				cachedReports.remove(h);
			}
		}

		return history.size();
	}

	/**
	 * Wraps originCancelReport in a one-item list and runs the list version of
	 * updatePriceContracts.
	 */
	public boolean updatePriceContracts(ActiveReport activeReport, ActiveReport originCancelReport)
	{
		List<ActiveReport> replacers = new ArrayList<ActiveReport>();
		replacers.add(originCancelReport);
		return updatePriceContracts(replacers);
	}

	/**
	 * A report with a price that is not an alter-price is searched only on its own row. Otherwise
	 * every row is scanned from the top and the first match wins.
	 */
	public ActiveReport findContract(ActiveReport activeReport)
	{
		ActiveReport finder = null;

		if (!TextUtils.isEmpty(activeReport.price) && activeReport.action != ActiveReport.ActionType.AlterPrice)
		{
			Price p = findPrice(activeReport.price);
			finder = p != null ? p.searchContract(activeReport) : null;
		}
		else
		{
			int size = mPriceList.size();
			for (int i = 0; i < size; i++)
			{
				Price p = mPriceList.get(i);
				finder = p.searchContract(activeReport);
				if (finder != null)
				{
					break;
				}
			}
		}

		return finder;
	}

	/**
	 * Returns up to 200 new rows beyond startPrice on one side without changing mPriceList, though
	 * it does update mPriceHi, mPriceLow and mPriceDeal. It is synchronized with the other
	 * list-changing methods on this helper.
	 */
	public synchronized List<Price> getPriceList(STKItem item, String startPrice, int side)
	{
		LinkedList<Price> priceList = new LinkedList<Price>();

		boolean isUpperSide = side == TAKE_UPPER_PRICE;

		// The upper side looks at buy best-five entries against the up limit, and the lower side
		// at sell entries against the down limit. This decides whether a market row may be placed
		// past the limit.
		boolean showMarketBuySellPrice = hasStockMarketPrice
                && hasMarketPriceInBestFive(isUpperSide ? item.buyPrice5 : item.sellPrice5);
        boolean buySellPriceOutOfLimit = showMarketBuySellPrice
                && isMarketPriceOutOfLimit(item, isUpperSide ? Price.BestFiveType.BUY : Price.BestFiveType.SELL);

		Price lastPrice = null;
		String sTickInfoKey = getTickInfoKey(item);

		for (int i = 0; i < 200; i++)
		{
			boolean checkLimit = false;

			// The tick size is looked up for the current startPrice on every step, so step sizes
			// change as the ladder crosses price bands.
			TickInfo tickInfo = TickInfoUtil.getInstance().getCurrentTick(item.marketType, sTickInfoKey, startPrice);
			lastPrice = null;

            // lastPrice is the row made on the previous pass. For the upper side that is index 0,
            // because rows are prepended; for the lower side it is index i-1.
            if (isUpperSide)
            {
                if (i != 0)
                {
                    lastPrice = priceList.get(0);
                }
            }
            else
            {
                if (i != 0)
                {
                    lastPrice = priceList.get(i-1);
                }
            }

			String calculate = isUpperSide ? MathUtility.add(startPrice, tickInfo.tick) : MathUtility.sub(startPrice, tickInfo.tick);

			float fFactor1 = Float.parseFloat(calculate);
			// For example, if the band starting at 10 used a 0.05 tick and the band below 0.01,
			// stepping down from 10 gives 9.99 rather than 9.95.
			if (!isUpperSide && fFactor1 > 0) //-- 下半部報價若目前報價等於此跳動區間的最小報價, 要換成下一個跳動區間
            {
                boolean isMin = tickInfo.isMin(startPrice);
                if (isMin)
                {
                    //-- 再找一次
                    TickInfo newTickInfo = TickInfoUtil.getInstance().getDownLowerTickInfo(item.marketType, sTickInfoKey, tickInfo);
                    //-- 若沒有找到的話, 沿用原本的跳動點
                    if (newTickInfo != null)
                    {
                        tickInfo = newTickInfo;
                    }
                    calculate = MathUtility.sub(startPrice, tickInfo.tick);
                }
            }

			// The normalised string becomes both the next start and the row value, so the string
			// comparisons in findPricePosition see the same form the ladder stores.
			startPrice = TradeUtility.trimTailZero(calculate);

			float fFactor = Float.parseFloat(startPrice);
			// The lower side stops at zero or below and marks the last real row as the bound.
			if (!isUpperSide && fFactor <= 0)
            {
				if (lastPrice != null)
				{
					lastPrice.isBound = true;
				}
				break;
			}

			// The upper side stops above limitUpPrice and the lower side below limitDnPrice. Only
			// items with limits are checked.
			if (hasLimitUpDown)
			{
				if (isUpperSide)
				{
					if (fFactor > limitUpPrice)
					{
						checkLimit = true;
					}
				}
				else
				{
					if (fFactor < limitDnPrice)
					{
						checkLimit = true;
					}
				}

				if (checkLimit)
				{
					// With a market price shown at the limit, one market row is added past the
					// limit and the previous row is unbound. On the next pass lastPrice is that
					// market row, so the loop breaks.
					if (showMarketBuySellPrice && buySellPriceOutOfLimit)
					{
						if (lastPrice != null)
						{
							if (lastPrice.isMarketPrice())
							{
								break;
							}
							else
							{
								lastPrice.isBound = false;
							}
						}
						checkLimit = true;
					}
					else
					{
						// Without a market row to add, the last in-range row becomes the bound and
						// growth stops.
						if (lastPrice != null)
						{
							lastPrice.isBound = true;
						}
						break;
					}
				}
			}

			Price newPrice;
			String priceValue;

			if (checkLimit)
			{
				// createMarketPrice returns null only when hasStockMarketPrice is false, and this
				// branch already requires that flag.
				newPrice = createMarketPrice(item);
			}
			else
			{
				priceValue = startPrice;
				newPrice = initialPriceObject(priceValue, item);
			}

            if (isUpperSide)
            {
                // Prepending keeps the returned upper list highest-first, so it can be added at
                // index 0 of mPriceList as a block.
                priceList.add(0, newPrice);

                if ((newPrice).isHiPrice())
                {
                    mPriceHi = newPrice;
                }
            }
            else
            {
                priceList.add(newPrice);

                if ((newPrice).isLowPrice())
                {
                    mPriceLow = newPrice;
                }
            }

			if (newPrice.isDealPrice)
			{
				mPriceDeal = newPrice;
			}
		}

		return priceList;
	}

    /**
     * Domestic stock types "01", "02" and "06" key the tick table by market type plus item type.
     * "03" and "04" share the static futures and options key, and any other market gives null.
     */
    private String getTickInfoKey(STKItem item)
    {
        String tickKey = null;
        String marketType = item.marketType;

        if (marketType.equals("01") || marketType.equals("02") || marketType.equals("06"))   //-- 國內股票商品
        {
            tickKey = item.marketType + item.type;
        }
        else if (marketType.equals("03"))                   //-- 台灣期貨
        {
            tickKey = tickFuturesOptionMarketType;
        }
        else if (marketType.equals("04"))                   //-- 台灣選擇權
        {
            tickKey = tickFuturesOptionMarketType;
        }

        return tickKey;
    }

    /**
     * The row's value is replaced by the first best-five entry of the flagged side, and the row is
     * marked bound. Returns null when the item has no market price or is null.
     */
    private Price createMarketPrice(STKItem item)
    {
        if (hasStockMarketPrice && item != null)
        {
            Price p = initialPriceObject(MarketType.MarketPrice, item);
            boolean isMarketBuy = MarketType.isMarketBuySellPrice(item, Price.BestFiveType.BUY.getString());
            p.setMarketPrice(true);
            p.isBound = true;

            if (isMarketBuy)
            {
                p.priceValue = item.buyPrice5[0];
            }
            else
            {
                p.priceValue = item.sellPrice5[0];
            }

            p.checkBestFive(item);

            p.formatDisplay(null);

            return p;
        }

        return null;
    }

	/**
	 * Places one market row next to the second best-five price. On the buy side it goes just above
	 * that row, and on the sell side just below it. When that price is not found, the list is
	 * returned unchanged.
	 */
	private LinkedList<Price> insertMarketPrice(STKItem item, LinkedList<Price> list)
	{
		if (list == null)
		{
			list = new LinkedList<Price>();
		}

		Price p = Price.instance(MarketType.MarketPrice, item, false);

		// item.deal is only a fallback. It is replaced whenever buy or sell equals the market
		// constant, and then buyPrice5 or sellPrice5 must have at least two entries.
		String newPrice = item.deal;

		if (item.buy.equals(MarketType.MarketPrice))
		{
			newPrice = item.buyPrice5[1];
		}
		else if (item.sell.equals(MarketType.MarketPrice))
		{
			newPrice = item.sellPrice5[1];
		}

		int pos = findPricePosition(newPrice, list);
		if (pos != PRICE_NOT_FOUND)
		{
			// For example, if buy best five is [market, 50.5, ...] and 50.5 sits at index 7, the
			// market row goes to index 7 and 50.5 moves to 8. Both branches of the pos == 0 check
			// insert at pos.
			if (item.buy.equals(MarketType.MarketPrice))
			{
				synchronized (list)
				{
					if (pos == 0)
					{
						list.add(0, p);
					}
					else
					{
						list.add(pos, p);
					}
				}
			}
			else if (item.sell.equals(MarketType.MarketPrice))
			{
				// On the sell side the row goes after the match; when the match is the last row,
				// the market row is appended.
				synchronized (list)
				{
					if (pos == list.size() - 1)
					{
						list.add(p);
					}
					else
					{
						list.add(pos + 1, p);
					}
				}
			}
		}

		return list;
	}

	/**
	 * A linear scan from the top that returns the first row whose contracts match the report, or
	 * null.
	 */
	public Price findPriceByActiveReport(ActiveReport activeReport)
	{
		for (Price p : mPriceList)
		{
			ActiveReport contract = p.searchContract(activeReport);
			if (contract != null)
			{
				return p;
			}
		}
		return null;
	}

    /**
     * Drops only entries that are exactly "0", so "00" or "0.0" stay.
     */
    private List<String> getFilterList(List<String> srcList)
    {
        //過濾數量為0的資料
        List<String> filterList = new ArrayList<String>();
        for (String temp : srcList)
        {
            if (!temp.equals("0"))
            {
                filterList.add(temp);
            }
        }
        return filterList;
    }

    /**
     * Only the STOCK market offers "01", "02" and "06". Every other market, including overseas
     * futures, gets "03" and "04".
     */
    private List<String> getSelectableMarketType()
    {
        List<String> showMarketList = new ArrayList<String>();

        if(mMarket == SpeedOrderMarket.STOCK)//-- 股票
        {
            showMarketList.add("01"); //上市
            showMarketList.add("02"); //上櫃
            showMarketList.add("06"); //興櫃
        }
        else
        {
            showMarketList.add("03"); //台指
            showMarketList.add("04"); //選擇權
        }

        return showMarketList;
    }

    /**
     * Keeps the caller's list by reference, so updatePriceContracts later removes entries from
     * that same list.
     */
    public boolean saveActiveReport(List<ActiveReport> activeReports)
	{
		activeReportGroup = activeReports;
		boolean priceCreated = createPriceIfNecessary(activeReports);
		return priceCreated;
	}

	/**
	 * Flag prices are resolved and written back into each report. Reports with an existing row are
	 * skipped. Market-price and overseas all-zero prices go to marketPriceList, and unresolved
	 * flags are skipped. Any other price gets a new row through createNewPrice, and a failed
	 * creation is printed and skipped.
	 */
	private boolean createPriceIfNecessary(List<ActiveReport> activeReports)
	{
		boolean control = false;

		for (ActiveReport activeReport : activeReports)
		{
			if (Price.isFlagPrice(activeReport.price))
			{
                String calPrice = Price.getRealFlagPrice(mCurrentSTKItem, activeReport.price);
                activeReport.price = calPrice;
			}

            Price checkPrice = findPrice(activeReport.price);
            if (checkPrice != null)
            {
                continue;
            }
            else
            {
                if (Price.isMarketPrice(activeReport.price))
                {
                    addMarketPriceContract(activeReport);
                    continue;
                }
                else if (STKItem.isOverseasItem(mCurrentSTKItem) && activeReport.price.matches("^[0]+(\\.[0]+)?$"))
                {
                    addMarketPriceContract(activeReport);
                    continue;
                }
                else
                {
                    if (Price.isFlagPrice(activeReport.price))
                    {
                        continue;
                    }
                    else
                    {
                        Price p = null;

                        try
                        {
                            p = createNewPrice(activeReport.price);
                        }
                        catch (PriceNotFoundException e)
                        {
                            e.printStackTrace();
                            continue;
                        }
                        finally
                        {
                            // The finally block runs even after the continue in the catch, but p
                            // is still null there. So control turns true only after at least one
                            // successful createNewPrice.
                            if (control == false && p != null)
                            {
                                control = true;
                            }
                        }
                    }
                }
            }
		}

		return control;
	}

	/**
	 * Grows from the current top or bottom row. When no rows can be added, that edge row is marked
	 * bound and 0 is returned, which tells extendPriceList to stop.
	 */
	public synchronized int doPriceListAppend(int side)
	{
		int edgeIndex = side == TAKE_UPPER_PRICE ? 0 : mPriceList.size() - 1;
		Price pos = mPriceList.get(edgeIndex);
		List<Price> morePrice = getPriceList(mCurrentSTKItem, pos.priceValue, side);
		int priceSize = 0;
		if (morePrice.isEmpty())
		{
			pos.isBound = true;
		}
        else
		{
			synchronized (mPriceList)
			{
				if (side == TAKE_UPPER_PRICE)
				{
					mPriceList.addAll(0, morePrice);
				}
				else
				{
					mPriceList.addAll(morePrice);
				}
			}
			priceSize = morePrice.size();
		}
		return priceSize;
	}

	/**
	 * Only "hi" and "low" are recognised, and the first flagged row from the top is returned.
	 */
	private Price findHiOrLowPrice(String type)
	{
		for (Price p : mPriceList)
		{
			if (type.equals("hi"))
			{
				if (p.isHiPrice())
					return p;
			}
			else if (type.equals("low"))
			{
				if (p.isLowPrice())
					return p;
			}
		}
		return null;
	}

	/**
	 * @return true 代表有新增PriceList的cell
	 */
	public synchronized boolean updatePrice(STKItem item) throws PriceNotFoundException
	{
		// Returns true when rows were added or removed, so the caller can redraw the ladder.
		// Quotes for another code are ignored.
		boolean priceCreated = false;

		if (!item.code.equals(mCurrentSTKItem.code))
		{
			return false;
		}

		// Market-price rows apply only to the STOCK market. The flag is recomputed on every quote,
		// which findPrice and updateBestFiveData then read.
		this.hasStockMarketPrice = mMarket == SpeedOrderMarket.STOCK && hasMarketPrice(item);

		//-- 成交價=0 的資料不繪製
		if (TextUtils.isEmpty(item.deal) || item.deal.matches("^[0]+(\\.[0]+)?$") || !item.deal.matches("^\\d+(\\.\\d+)?$"))
		{
			// Deals that are empty, all zeros such as "0.00", signed or non-numeric are ignored.
			// "52.3" continues.
			return false;
		}

		//-- 取得目前成交價
		String dealPrice = item.deal;

		//-- Update current deal price
		Price currentDealPrice = findPrice(dealPrice);

		//-- 價格不在清單中, 延展清單
		if (currentDealPrice == null)
		{
            // A deal outside the ladder grows it toward the deal. A deal already present still
            // grows it when needExtendPrice finds fewer than 50 rows on a side that has not
            // reached its limit.
            Price p = Price.instance(dealPrice, item, false); //-- 新建價格物件
            //-- 延展所有價格清單
            priceCreated = extendPriceList(p, item);
        }
        else
        {
            //-- 判斷是否要繼續延伸來找到新的成交價
            if (needExtendPrice(currentDealPrice))
            {
                //-- 繼續延伸找到新位置
                priceCreated = extendPriceList(currentDealPrice, item);
            }

        }

        // The STOCK market only: a market row is added when it is needed and absent, or removed
        // when it is present and no longer needed. Either change counts as a list change.
        if (mMarket == SpeedOrderMarket.STOCK)
        {
            Price oldMarketPrice = findPrice(MarketType.MarketPrice);
            boolean addMarketPriceRange = hasStockMarketPrice && oldMarketPrice == null;
            boolean deleteChangedRange = !hasStockMarketPrice && oldMarketPrice != null;

            if (addMarketPriceRange || deleteChangedRange)
            {
                onMarketPriceStateChange(item);
                priceCreated = true;
            }
        }

        // Runs after extension, so the deal row exists in the list when it becomes the new centre.
        if (needChangeCenterPosition(dealPrice, mPriceCenter.priceValue))
        {
            mPriceCenter.isBaselinePrice = false;
            mPriceCenter = findPrice(dealPrice);
            mPriceCenter.isBaselinePrice = true;
            //-- Update len price
            mPriceCenter.checkDealPrice(item);
        }

        //-- check deal price
        if (!item.deal.equals("0"))
        {
            // The previous deal row gets checkDealPrice with the new item before mPriceDeal moves,
            // so it is re-evaluated against the new deal. The new deal row is then refreshed as
            // well.
            if (mPriceDeal == null)
            {
                mPriceDeal = findPrice(item.deal);
            }
            else
            {
                //--判斷成交價是否有變更, 有變更就更新
                if (!mPriceDeal.areEquals(item.deal))
                {
                    //-- 將上一筆成交價更新一次
                    mPriceDeal.checkDealPrice(item);
                    mPriceDeal = findPrice(item.deal);
                }
            }

            //-- 這次一定要重新整理成交價
            mPriceDeal.checkDealPrice(item);
        }

        //-- 清除原有 Bid Ask Map 資料後重新填入五檔

        clearBestFiveMap(Price.BestFiveType.BUY);
        clearBestFiveMap(Price.BestFiveType.SELL);

        //-- check buy 5
        if (item.hasBuyPrice5())
        {
            // The BUY and SELL maps were just cleared, which resets best-five status on rows that
            // dropped out. Only sides that have best-five data are refilled.
            updateBestFiveData(mBidPriceMap, item, Price.BestFiveType.BUY);
        }

        //-- check sell 5
        if (item.hasSellPrice5())
        {
            updateBestFiveData(mAskPriceMap, item, Price.BestFiveType.SELL);
        }

        if (priceListStateListener != null)
        {
            priceListStateListener.onPriceUpdate();
        }

        //-- Hi
        if (!TextUtils.isEmpty(item.hi))
        {
            // The row currently flagged as hi is refreshed first. If it differs from item.hi, the
            // item.hi row is refreshed too. For example, with the old hi at 52.0 and a new hi of
            // 52.5, both rows are updated.
            Price hi = findHiOrLowPrice("hi");
            if (hi == null)
            {
                hi = findPrice(item.hi);
            }

            if (hi != null)
            {
                hi.setupAttribute(item);
                if (!hi.priceValue.equals(item.hi))
                {
                    findPrice(item.hi).setupAttribute(item);
                }
            }
        }
        else
        {
            Price hi = findHiOrLowPrice("hi");
            if (hi != null)
            {
                hi.setupAttribute(item);
            }
        }

        //-- Low
        if (!TextUtils.isEmpty(item.low))
        {
            // Same two-step refresh as hi: the old low row, then the item.low row when it differs.
            Price low = findHiOrLowPrice("low");
            if (low == null)
            {
                low = findPrice(item.low);
            }
            if (low != null)
            {
                low.setupAttribute(item);
                if (!low.priceValue.equals(item.low))
                {
                    findPrice(item.low).setupAttribute(item);
                }
            }
        }
        else
        {
            Price low = findHiOrLowPrice("low");
            if (low != null)
            {
                low.setupAttribute(item);
            }
        }

        return priceCreated;
    }

    /**
     * Adds or removes the market-price row after hasStockMarketPrice changes. When adding at limit
     * up or limit down, the limit row is unbound. When removing, hidden rows are shown again and a
     * new edge is marked.
     */
    private void onMarketPriceStateChange(STKItem item)
    {
        if (hasStockMarketPrice)
        {
            mPriceList = insertMarketPrice(item, mPriceList);
            boolean isMarketBuy = MarketType.isMarketBuySellPrice(item, "buy");
            boolean isMarketSell = MarketType.isMarketBuySellPrice(item, "sell");

            if (isMarketBuy)
            {
                boolean isLimitUp = item.upDnFlag.equals(UpDnFlag.LIMIT_UP.value());
                // Only the top half is searched for the limit-up row. With 41 rows, half is 20, so
                // indices 0 to 19 are checked.
                int half = mPriceList.size() / 2;
                if (isLimitUp)
                {
                    for (int i = 0; i < half; i++)
                    {
                        Price p = mPriceList.get(i);
                        if (p.isLimitUp())
                        {
                            p.isBound = false;
                            return;
                        }
                    }
                }
            }
            else if (isMarketSell)
            {
                // Searches from the last row up to last/2. With 41 rows that is indices 40 down to
                // 20.
                boolean isLimitDown = item.upDnFlag.equals(UpDnFlag.LIMIT_DOWN.value());
                int last = mPriceList.size() - 1;
                int half = last / 2;
                if (isLimitDown)
                {
                    //-- 由清單底部往上找跌停價
                    for (int i = last; i >= half; i--)
                    {
                        Price p = mPriceList.get(i);
                        if (p.isLimitDown())
                        {
                            p.isBound = false;
                            return;
                        }
                    }
                }
            }
        }
        else
        {
            // Every hidden row is made visible again. marketIndex keeps the last visible market
            // row found.
            synchronized (mPriceList)
            {
                int marketIndex = PRICE_NOT_FOUND;
                if (mPriceList != null && !mPriceList.isEmpty())
                {
                    for (int i = 0; i < mPriceList.size(); i++)
                    {
                        Price p = mPriceList.get(i);
                        if (!p.isVisible())
                        {
                            p.setVisible(true);
                        }
                        else if (p.isMarketPrice())
                        {
                            marketIndex = i;
                        }
                    }
                }

                //-- 移除市價列, 並將新的邊界列設為邊界
                if (mPriceList.get(0).isMarketPrice())
                {
                    // A market row at either end is removed, and the new end row becomes the
                    // bound. A market row in the middle is removed without touching any bounds.
                    mPriceList.remove(0);
                    mPriceList.get(0).isBound = true;
                }
                else if (mPriceList.get(mPriceList.size() - 1).isMarketPrice())
                {
                    mPriceList.remove(mPriceList.size() - 1);
                    mPriceList.get(mPriceList.size() - 1).isBound = true;
                }
                else if (marketIndex != PRICE_NOT_FOUND)
                {
                    mPriceList.remove(marketIndex);
                }
            }
        }
    }

    /**
     * Re-centres only when the deal differs from the centre string and the mode is Deal.
     */
    private boolean needChangeCenterPosition(String dealPrice, String centerPrice)
    {
        boolean isChange = !(null == dealPrice || dealPrice.equals(centerPrice));
        boolean isAutoUp = mPricePositionStrategy == PricePositionMode.Deal;
        return isChange && isAutoUp;
    }

    /**
     * 判斷是否要繼續延伸來找到新的成交價
     */
    private boolean needExtendPrice(Price dealPrice)
    {
        // A null or missing deal row always asks for extension.
        if (dealPrice == null)
        {
            return true;
        }

        Price uLimitPrice = mPriceList.get(0);
        Price lLimitPrice = mPriceList.get(mPriceList.size() - 1);

        int dPosition = findPricePosition(dealPrice.priceValue, mPriceList);
        // Asks for extension unless each side of the deal has more than 50 rows or ends at the
        // limit. For example, with 120 rows and the deal at index 30, the upper side has only 30
        // rows, so extension is needed unless the top row is the limit up.
        int adviceRange = 50;

        if (dPosition == PRICE_NOT_FOUND)
        {
            return true;
        }

        boolean upperEnough = dPosition > adviceRange || uLimitPrice.isLimitUp();
        boolean lowerEnough = mPriceList.size() - dPosition > adviceRange || lLimitPrice.isLimitDown();

        return !(upperEnough && lowerEnough);
    }

	/**
	 * Each row's best-five status is reset before the map is emptied, so rows leave no stale
	 * marking.
	 */
	private void clearBestFiveMap(Price.BestFiveType type)
	{
		Map<String, Price> tgtMap = type == Price.BestFiveType.BUY ? mBidPriceMap : mAskPriceMap;

		for (Map.Entry<String, Price> entry : tgtMap.entrySet())
		{
			entry.getValue().clearBestFiveStatus();
		}
		tgtMap.clear();
	}

	/**
	 * Existing rows are refreshed with checkBestFive. A price without a row gets a new Price that
	 * lives only in the map and is not inserted into mPriceList. Empty and all-zero entries are
	 * skipped.
	 */
	private void updateBestFiveData(Map<String, Price> priceMap, STKItem stockItem, Price.BestFiveType type)
	{
        synchronized (priceMap)
        {
            String[] priceArr;
            if (type == Price.BestFiveType.BUY)
            {
                priceArr = stockItem.buyPrice5;
            }
            else
            {
                priceArr = stockItem.sellPrice5;
            }

            boolean isMartketFirst = hasStockMarketPrice;

            MarketType.isMarketBuySellPrice(stockItem, type.getString());
            int index = 0;

            for (String price : priceArr)
            {
                index++;

                Price p1 = null;
                if (!TextUtils.isEmpty(price) && !price.matches("^[0]+(\\.[0]+)?$"))
                {
                    p1 = findPrice(price);

                    if (p1 == null)
                    {
                        p1 = Price.instance(price, stockItem, false);

                        // index is 1-based, so only the first best-five entry can become a market
                        // row, and only when hasStockMarketPrice is set.
                        if (index == 1)
                        {
                            if (isMartketFirst)
                            {
                                p1.setMarketPrice(true);
                                p1.isBound = true;
                            }
                        }
                    }
                    else
                    {
                        p1.checkBestFive(stockItem);
                    }

                    priceMap.put(price, p1);
                }
            }
        }
    }

    /**
     * Matches by substring, because a cached market order may hold several comma-joined book
     * numbers. For example, cached "A1,A2" matches a report for "A2".
     */
    private ActiveReport getCachedMarketPriceReport(ActiveReport activeReport)
    {
        if (!marketPriceList.isEmpty())
        {
            for (ActiveReport cachedReport : marketPriceList)
            {
                if (cachedReport.bookNo.contains(activeReport.bookNo))
                {
                    return cachedReport;
                }
            }
        }
        return null;
    }

	/**
	 * Unlike getCachedMarketPriceReport, this lookup uses ActiveReport.checkBookNo and checks for
	 * null inputs.
	 */
	private ActiveReport findCachedMarketPriceReport(ActiveReport activeReport)
	{
		if (marketPriceList != null && !marketPriceList.isEmpty() && null != activeReport)
		{
			for (ActiveReport report : marketPriceList)
			{
				if (report.checkBookNo(activeReport))
				{
					return report;
				}
			}
		}

		return null;
	}

	/**
	 * 以主動回報更新已記錄的市價單資料
	 *
	 * @param activeReport      主動回報
	 * @param marketPriceReport 已記錄的市價單回報
	 */
	private void updateSpeedQueryReportData(ActiveReport activeReport, ActiveReport marketPriceReport)
	{
		// Needs updateSummaryData to have supplied the report data. Nothing happens unless that
		// data has contracts for the report's bsMode.
		if (getOrderReportData().hasContract(activeReport.bsMode))
		{
			ActiveReport cached = getCachedMarketPriceReport(activeReport);
			if (cached == null)
			{
				return;
			}

			// For a deal or cancel on a cached entry that combines several book numbers, only the
			// reported ones are removed. An entry with exactly this bookNo is dropped whole.
			if (activeReport.isDeal() || activeReport.isCancel())
			{
                //-- 若委回和委託單的 bookNo 不一樣
                if (!cached.bookNo.equals(activeReport.bookNo))
                {
                    String[] bookNos = cached.bookNo.split(",");
                    String[] deleteParam = cached.deleteOrderParam.split(",");
                    String[] reportBookNos = activeReport.bookNo.split(",");

                    StringBuilder sbChangeBookNo = new StringBuilder();
                    StringBuilder sbChangeDeleteParam = new StringBuilder();

                    //-- 和當前的委託回報委託書號做比較，找出剩餘委託單
                    int index = 0;
                    // deleteOrderParam is split in parallel with bookNo by position. For example,
                    // "A1,A2,A3" with "p1,p2,p3" and report "A2" leaves "A1,A3" and "p1,p3".
                    for (String sBookNo : bookNos)
                    {
                        String sDeleteParam = deleteParam[index];
                        boolean isSameBookNo = false;

                        for (String n : reportBookNos)
                        {
                            if (sBookNo.equals(n))
                            {
                                isSameBookNo = true;
                                break;
                            }
                        }

                        if (!isSameBookNo)
                        {
                            sbChangeBookNo.append(sBookNo).append(",");
                            sbChangeDeleteParam.append(sDeleteParam).append(",");
                        }

                        index++;
                    }

                    if (sbChangeBookNo.length() > 0 && sbChangeBookNo.charAt(sbChangeBookNo.length() - 1) == ',')
                    {
                        sbChangeBookNo.deleteCharAt(sbChangeBookNo.length() - 1);
                        sbChangeDeleteParam.deleteCharAt(sbChangeDeleteParam.length() - 1);
                    }

                    cached.bookNo = sbChangeBookNo.toString();
                    cached.deleteOrderParam = sbChangeDeleteParam.toString();
                }
                else
                {
                    marketPriceList.remove(cached);
                }
			}
			else if (activeReport.isAlterPrice())
			{
                // The alter-price is applied as a new-order clone on the row for the new push
                // price. Its volumes are set by updateAlterPriceReport, using marketPriceReport
                // for the deal volume.
                cached.setPushPrice(activeReport.getPushPrice());
				ActiveReport findContract = null;
				Price p = findPrice(activeReport.getPushPrice());
				if (p != null)
				{
					findContract = activeReport.clone();
					findContract.action = ActiveReport.ActionType.newOrder;

					updateAlterPriceReport(activeReport, findContract, marketPriceReport);

					p.addContract(findContract);
					p.updateBidAndAskCount(activeReport.bsMode);
				}
				else
				{
					Logger.debug("【市價單改價價格不存在】" + activeReport);
				}
			}
            else if (activeReport.isAlterVolume())
            {
				// An alter-volume report lowers the cached order volume by the reported cancel
				// volume.
				cached.setOrderVolume(cached.getOrderVolume() - activeReport.getCancelVolume());
			}
		}
	}

	/**
	 * Processes reports in order and skips those for another contract code. Several market-price
	 * and overseas paths return false at once, and any report after that point in the list is not
	 * processed. Returns true when a new row was created.
	 */
	public synchronized boolean updatePriceContracts(List<ActiveReport> reports)
	{
		boolean repaint = false;

        List<ActiveReport> forDelContracts = new ArrayList<ActiveReport>();

		String futuresCode = getFuturesIdCode(mCurrentSTKItem);

        for (ActiveReport activeReport : reports)
        {
            if(!activeReport.idCode.equals(futuresCode))
            {
                continue;
            }

            try
            {
                Price p = null;

                // The query path validates the price against the limits, then finds or creates the
                // row. Market-price reports with no row are set aside for removal from
                // activeReportGroup after the loop.
                if (!activeReport.isActivePush())
                {
                    Logger.debug("ActiveReport == " + activeReport);

                    if (checkReport(activeReport))
                    {
                        p = findPrice(activeReport.price);
                        if (p == null)
                        {
                            //-- 市價單稍後自回報群組移除
                            if (Price.isMarketPrice(activeReport.price))
                            {
                                forDelContracts.add(activeReport);
                                continue;
                            }

                            if (STKItem.isOverseasItem(mCurrentSTKItem) && activeReport.price.matches("^[0]+(\\.[0]+)?$"))
                            {
                                continue;
                            }

                            p = createNewPrice(activeReport.price);
                            repaint = true;
                        }
                    }
                }
                else
                {
                    Logger.debug("ActiveReport == " + activeReport);

                    //-- 為市價新單
                    if (activeReport.isNewOrder() && Price.isMarketPrice(activeReport.price) && !hasStockMarketPrice)
                    {
                        // A market-price new order with no market row on the ladder is kept in
                        // marketPriceList instead of on a row.
                        marketPriceList.add(activeReport);
                    }
                    else
                    {
                        if (activeReport.isCancel())
                        {
                            Logger.debug("動態退單|刪單");
                        }

                        if (STKItem.isOverseasItem(mCurrentSTKItem))
                        {
                            // For an overseas all-zero new order, a matching cached early deal is
                            // dropped. Otherwise the order is recorded in marketPriceList. Either
                            // way processing ends here.
                            if (activeReport.isNewOrder() && activeReport.getPushPrice().matches("^[0]+(\\.[0]+)?$"))
                            {
                                Logger.debug("海期市價單== " + activeReport);
                                ActiveReport tmpActiveReport = null;

                                if (cachedReports != null && !cachedReports.isEmpty())
                                {
                                    for (ActiveReport cachedReport : cachedReports)
                                    {
                                        if (cachedReport.checkBookNo(activeReport))
                                        {
                                            tmpActiveReport = cachedReport;
                                            break;
                                        }
                                    }
                                }

                                if (tmpActiveReport != null)
                                {
                                    Logger.debug("海期市價單 == 移除先成交後委託(" + tmpActiveReport.bookNo + ")!!!");
                                    cachedReports.remove(tmpActiveReport);
                                }
                                else
                                {
                                    Logger.debug("海期市價單，新委託單(" + activeReport.bookNo + ")!!!");
                                    marketPriceList.add(activeReport);
                                }

                                return false;
                            }

                            if (!activeReport.isNewOrder()) // 海期且不是新單
                            {
                                // For an overseas report other than a new order whose contract is
                                // on no row: without a cached market order, it is cached as
                                // arrived before its order. A deal or cancel clears the cached
                                // market order. An alter-price moves it onto a row, and an
                                // alter-volume updates the cached volume.
                                p = findPriceByActiveReport(activeReport);
                                if (p == null)
                                {
                                    ActiveReport tmpActiveReport2 = findCachedMarketPriceReport(activeReport);
                                    Logger.debug("海期 (" + activeReport.action + ") == " + activeReport);
                                    if (tmpActiveReport2 == null)
                                    {
                                        Logger.debug("海期市價單，先成交後委託單(" + activeReport.bookNo + ")!!!");
                                        cachedReports.add(activeReport);
                                        return false;
                                    }

                                    if (activeReport.isDeal() || activeReport.isCancel())
                                    {
                                        p = findPriceByActiveReport(activeReport);
                                        if (p == null)
                                        {
                                            ActiveReport aReport = findCachedMarketPriceReport(activeReport);
                                            if (null != aReport)
                                            {
                                                Logger.debug("海期市價單 == 成交，移除市價單cached資料!!!");
                                                marketPriceList.remove(aReport);
                                                return false;
                                            }

                                            Logger.debug("海期 == 先成交後委託!!!!");
                                            cachedReports.add(activeReport);
                                            return false;
                                        }
                                    }
                                    else if (activeReport.isAlterPrice())
                                    {
                                        Price tmpPrice = findPrice(activeReport.price);
                                        boolean createdPrice = tmpPrice == null;
                                        if (tmpPrice == null)
                                        {
                                            tmpPrice = createNewPrice(activeReport.price);
                                        }

                                        marketPriceList.remove(tmpActiveReport2);
                                        ActiveReport findContract = activeReport.clone();
                                        findContract.action = ActiveReport.ActionType.newOrder;

                                        tmpPrice.addContract(findContract);
                                        tmpPrice.updateBidAndAskCount(findContract.bsMode);

                                        return createdPrice;
                                    }
                                    else if (activeReport.isAlterVolume())
                                    {
                                        tmpActiveReport2.volume = activeReport.volume;
                                        return false;
                                    }
                                }
                            }
                        }

                        // Push reports for market-price orders without a market row only update
                        // the matching marketPriceList entry, then end processing.
                        if (Price.isMarketPrice(activeReport.price) && !hasStockMarketPrice)
                        {
                            Logger.debug("[閃電市價單主回] >> " + activeReport);
                            for (ActiveReport indexForMarketPrices : marketPriceList)
                            {
                                if (indexForMarketPrices.checkBookNo(activeReport))
                                {
                                    Logger.debug("[閃電市價單主回更新] (閃電查詢) >> " + indexForMarketPrices);
                                    updateSpeedQueryReportData(activeReport, indexForMarketPrices);
                                    return false;
                                }
                            }
                            return false;
                        }

                        // A deal or cancel whose contract is on no row is cached until its new
                        // order arrives. p stays null, so updatePriceInfo below only logs it.
                        if (!activeReport.isNewOrder()) //-- 若不是新單
                        {
                            p = findPriceByActiveReport(activeReport);
                            if (p == null && (activeReport.isDeal() || activeReport.isCancel()))
                            {
                                Logger.debug("===> 先" + (activeReport.isDeal() ? "成交" : "刪單") + "後委託 == " + activeReport);
                                cachedReports.add(activeReport);
                            }
                        }
                        else if (p == null)
                        {
                            // A new order's row is looked up by push price, then by book number,
                            // and is created only when both lookups miss.
                            if (!TextUtils.isEmpty(activeReport.getPushPrice()))
                            {
                                p = findPrice(activeReport.getPushPrice());
                            }

                            //-- 若沒找到 price. 再次以 book number 查詢一次
                            if (p == null)
                            {
                                p = findPriceByActiveReport(activeReport);
                            }

                            //-- 若還沒找到 price, 就新建一個新 price出來
                            if (p == null)
                            {
                                p = createNewPrice(activeReport.getPushPrice());
                                repaint = p != null;
                            }
                        }
                    }
                }

                // When cached early reports were applied together with this new order, they
                // already went through updatePriceInfo, so processing ends.
                if (!cachedReports.isEmpty() && activeReport.isNewOrder() && handlerCachedReport(p, activeReport) > 0)
                {
                    return false;
                }

                updatePriceInfo(p, activeReport);
            }
            catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		// Removal waits until after the loop, which keeps the loop valid when reports is the same
		// list object as activeReportGroup.
		if (!forDelContracts.isEmpty())
		{
			for (ActiveReport aDelContract : forDelContracts)
			{
				this.activeReportGroup.remove(aDelContract);
			}
		}

		return repaint;
	}

	/**
	 * A leading "*" is stripped. For TW_FUTURES items of type "03", a code ending in "FF" or "WW"
	 * has those two characters replaced by the item's futureDV.
	 */
	public String getFuturesIdCode(STKItem currentSTKItem)
	{
		String code = currentSTKItem.code;
		String future = code.startsWith("*") ? code.substring(1) : code;
		SpeedOrderMarket market = mMarket;

		if (market == SpeedOrderMarket.TW_FUTURES)
		{
			if (mCurrentSTKItem.marketType.equals("03"))
			{
				String dv = future.substring(future.length() - 2);
				String split = future.substring(0, future.length() - 2);
				if (dv.equals("FF") || dv.equals("WW"))
				{
					future = split + currentSTKItem.futureDV;
				}
			}
		}
		return future;

	}

	/**
	 * Joins, with commas, the delete parameters of rows that have cancelable contracts on the
	 * side, then those of every marketPriceList entry whatever its side. An empty ladder returns
	 * "" even when market orders are held.
	 */
	public String getAllDeleteParams(String side)
	{
		if (mPriceList.isEmpty())
			return "";

		StringBuffer sb = new StringBuffer();
		for (Price price : mPriceList)
		{
			boolean haveValidContract = price.getCancelableAmount(side) > 0;
			if (haveValidContract)
			{
				String token = price.getDeleteParams(side);

				if (!TextUtils.isEmpty(token))
				{
					sb.append(token).append(",");
				}
			}
		}

		if (!marketPriceList.isEmpty())
		{
			for (ActiveReport report : marketPriceList)
			{
				if (!TextUtils.isEmpty(report.deleteOrderParam))
				{
					sb.append(report.deleteOrderParam).append(",");
				}
			}
		}

		if (sb.length() > 0 && sb.charAt(sb.length() - 1) == ',')
		{
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb.toString();
	}

	/**
	 * A given row yields only its own book numbers. Otherwise all rows with contracts on the side
	 * are joined, plus market orders whose bsMode matches without regard to case.
	 */
	public String getAllDelContracts(String side, Price prioritySide)
	{
		StringBuffer sb = new StringBuffer();
		if (prioritySide != null)
		{
			sb.append(prioritySide.getContractBookNo(side));
		}
		else
		{
			for (Price price : mPriceList)
			{
				if (price.hasContract(side))
				{
					sb.append(price.getContractBookNo(side)).append(",");
				}
			}

			for (ActiveReport report : marketPriceList)
			{
				if (report.bsMode.equalsIgnoreCase(side))
				{
					sb.append(report.bookNo).append(",");
				}
			}
		}

		if (sb.length() > 0 && sb.toString().endsWith(","))
		{
			sb.deleteCharAt(sb.length() - 1);
		}

		return sb.toString();
	}

	/**
	 * 查詢價格清單或市價單中是否有委託單
	 */
	public boolean hasContracts(String side)
	{
		// Checks ladder rows first, then held market-price orders, matching bsMode without regard
		// to case.
		if (!mPriceList.isEmpty())
		{
			for (Price p : mPriceList)
			{
				if (!p.getContractList(side).isEmpty())
				{
					return true;
				}
			}
		}

		if (!marketPriceList.isEmpty())
		{
			for (ActiveReport report : marketPriceList)
			{
				if (report.bsMode.equalsIgnoreCase(side))
				{
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Listed and OTC items have limits unless the up price is at least 9990 or the down price at
	 * most 0.01; for example, an up price of "9999" gives false. "06" has none, "03" and "04"
	 * always do, and any other type has none.
	 */
	public boolean hasLimitUpDown(STKItem stkItem)
	{
		String mType = stkItem.marketType;
		if (mType.equals("01") || mType.equals("02"))
		{
			return !(Float.parseFloat(stkItem.upPrice) >= 9990 || Float.parseFloat(stkItem.downPrice) <= 0.01);
		}

		else if (mType.equals("06"))
		{
			return false;
		}

		else if (mType.equals("03") || mType.equals("04"))
		{
			return true;
		}

		return false;
	}

	/**
	 * A null row only logs. For an alter-price, this helper is registered as the row's listener
	 * before insertOrUpdateContract, so the row can call back onPriceChange.
	 */
	private void updatePriceInfo(Price targetPrice, ActiveReport report)
	{
		if (targetPrice == null)
		{
            Logger.debug("The active report price not found for [" + report.toString() + "]");
            return;
        }

        if (report.isAlterPrice())
        {
            if (targetPrice.getAlterPriceListener() == null)
            {
                targetPrice.setAlterPriceListener(this);
            }
        }

        targetPrice.insertOrUpdateContract(report);

        if (report.isDeal())
        {
            targetPrice.areEquals(report.getPushPrice());
        }
    }

    /**
     * 設定改價後新委託的數量
     *
     * @param activeReport                  改價 push 變數
     * @param prepaerAlterPriceActiveReport 改價後的新委託
     * @param updateDataForDeal             成交 push 變數
     */
    private void updateAlterPriceReport(ActiveReport activeReport, ActiveReport prepaerAlterPriceActiveReport, ActiveReport updateDataForDeal)
    {
        // The new order's volume is the order volume minus the cancel volume, or 1 when the order
        // volume is empty or 0. For example, 5 ordered and 2 cancelled gives 3. The deal volume
        // comes from the third report or is 0, and cancel is reset. A parse failure is printed and
        // leaves the earlier setters applied.
        try
        {
            int originOrderVolume = TextUtils.isEmpty(activeReport.detail.orderVolume) ? 0 : Integer.parseInt(activeReport.detail.orderVolume);
            int cancelVolumne = TextUtils.isEmpty(activeReport.detail.cancelVolume) ? 0 : Integer.parseInt(activeReport.detail.cancelVolume);
            int alterPriceVolume = originOrderVolume == 0 ? 1 : originOrderVolume - cancelVolumne;
            prepaerAlterPriceActiveReport.setDealVolume(updateDataForDeal == null ? 0 : updateDataForDeal.getDealVolume());
            prepaerAlterPriceActiveReport.setCancelVolume(0);
            prepaerAlterPriceActiveReport.setOrderVolume(alterPriceVolume);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The contract is removed from its row only when the new price differs numerically, so "10.0"
     * against "10" is kept. When no row holds the contract, an alert dialog is shown.
     */
    public void alterPriceChange(ActiveReport activeReport)
    {
        Logger.debug("alterPriceChange(" + activeReport.price + ")");
        Logger.debug("===== " + activeReport);

        Price alterPrice = findPriceByActiveReport(activeReport);
        if (alterPrice != null)
        {
            Logger.debug("===== original order Price = " + alterPrice);

            //-- 若改價相同, 則不予處理
            if (new BigDecimal(activeReport.price).compareTo(new BigDecimal(alterPrice.priceValue)) != 0)
            {
                alterPrice.removeContract(activeReport);
            }
            else
            {
                Logger.debug(">>>>>> Current push price is equals to original price, skip changed! <<<<<<<");
            }
        }
        else
        {
            Logger.debug("改價契約[" + activeReport.bookNo + "]不存在");
            DialogHelper.showAlertDialog(activity, "改價(" + activeReport.price + ")契約[" + activeReport.bookNo + "]不存在");
        }
    }

    /**
     * True when any mapped row is flagged as a market price. A null or empty map gives false.
     */
    public boolean checkMarketPrice(Map<String, Price> priceMap)
    {
        if (null != priceMap && !priceMap.isEmpty())
        {
            for (Map.Entry<String, Price> entry: priceMap.entrySet())
            {
                if (entry.getValue().isMarketPrice())
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The STOCK market picks one flag for "B" and another for any other side. Both become "M" when
     * stock matching is open. Every other market gets "N", and the colour passed is -1.
     */
    public Price createFlagPrice(SpeedOrderMarket source, String formerFlagPrice)
    {
        if (source == SpeedOrderMarket.STOCK)
        {
            String formerPrice = (formerFlagPrice.equals("B") ? "#9" : "#1");
            if (ACCInfo.getInstance().isOpenStockMatching())
            {
                formerPrice = "M";
            }
            return new Price(formerPrice, -1);
        }

        return new Price("N", -1);
    }

    /**
     * Matches price strings exactly, so "10.0" does not find a row stored as "10".
     */
    private int findPricePosition(String key, List<Price> list)
	{
		if (TextUtils.isEmpty(key) || list == null || list.isEmpty())
			return PRICE_NOT_FOUND;

		for (int i = 0; i < list.size(); i++)
		{
			if (list.get(i).priceValue.equals(key))
			{
				return i;
			}
		}
		return PRICE_NOT_FOUND;
	}

	/**
	 * The colour comes from comparing the value with yClose, before the display format and item
	 * attributes are applied.
	 */
	private Price initialPriceObject(String priceValue, STKItem stkItem)
	{
		int color = Price.getPriceDefaultColor(priceValue, stkItem.yClose);
		Price p = new Price(priceValue, color);
		p.formatDisplay(stkItem.marketType);
		p.setupAttribute(stkItem);

		return p;
	}

	/**
	 * Empty input and non-market flag prices give null. When the stock has market-price rows,
	 * lookups go through sequenceSearch, because a market row breaks the numeric order that
	 * binarySearch needs.
	 */
	public Price findPrice(String price)
	{
		if (TextUtils.isEmpty(price))
			return null;

        if (Price.isFlagPrice(price) && !Price.isMarketPrice(price))
        {
            return null;
        }

		if (Price.isMarketPrice(price))
		{
			if (hasStockMarketPrice)
			{
				return sequenceSearch(price);
			}
			else
			{
				return null;
			}
		}

        if (hasStockMarketPrice)
		{
			return sequenceSearch(price);
		}

		return binarySearch(price);
	}

	/**
	 * "N", "M" and the market constant all match the first market row. Other values compare
	 * numerically, so "10" finds a row stored as "10.00".
	 */
	private Price sequenceSearch(String price)
	{
		Price price2 = null;

        if (null == mPriceList || mPriceList.isEmpty() || TextUtils.isEmpty(price))
        {
            return price2;
        }

		boolean targetIsMarket = price.equals("N")
				|| price.equals("M")
				|| price.equals(MarketType.MarketPrice);
        for (Price p : mPriceList)
        {
            if (targetIsMarket && p.isMarketPrice())
            {
                price2 = p;
                break;
            }
            else if (!targetIsMarket
                    && (new BigDecimal(price).floatValue() == new BigDecimal(p.priceValue).floatValue()))
            {
                price2 = p;
                break;
            }
        }

        return price2;
	}

    private Price binarySearch(String price)
    {
        Price result = null;

        // Compares with the middle row and searches only the half that can hold the value. For
        // example, with [12,11,10,9,8] and a target of 11, the middle is 10, so indices 0 to 2 are
        // searched and index 1 matches.
        int position = mPriceList.size() / 2;

        float basePrice = Float.parseFloat(mPriceList.get(position).priceValue);
        float findPrice = Float.parseFloat(price);

        position = findPrice > basePrice ? searchPricePosition(price, 0, position)
                : findPrice < basePrice ? searchPricePosition(price, position, mPriceList.size() - 1) : position;

        if (position != PRICE_NOT_FOUND)
        {
            result = mPriceList.get(position);
        }
        else
        {
            Logger.debug("findPrice " + price + " failed , not found !!");
        }

        return result;
    }

    /**
     * The list is descending, so when the pivot is above the key the search moves to higher
     * indices. Values are compared as floats.
     */
    public int searchPricePosition(String key, int min, int max)
	{
		if (max < min)
			return PRICE_NOT_FOUND;

		int position = (max + min) / 2;

		Price pricePivot = mPriceList.get(position);
		float dataKey = Float.parseFloat(key);
		float basePrice = Float.parseFloat(pricePivot.priceValue);

		if (basePrice == dataKey)
		{
			return position;
		}
		else if (basePrice > dataKey)
		{
			return searchPricePosition(key, position + 1, max);
		}
		else if (basePrice < dataKey)
		{
			return searchPricePosition(key, min, position - 1);
		}
		else
		{
			return PRICE_NOT_FOUND;
		}
	}

	/**
	 * Shows "--" for empty or null text.
	 */
	public String formatString(String value)
	{
		return TextUtils.isEmpty(value) ? "--" : value;
	}

	public String formatNumber(String number)
	{
		return TextUtils.isEmpty(number) ? "--" : NumberUtil.format(number);
	}

	/**
	 * Negative values turn green and positive ones red. Zero or empty leaves the current colour
	 * unchanged.
	 */
	public void setTextColor(TextView view, String value)
	{
		float number = TextUtils.isEmpty(value) ? 0 : new BigDecimal(value).floatValue();

		if (number < 0)
		{
			view.setTextColor(activity.getResources().getColor(R.color.green));
		}
		else if (number > 0)
		{
			view.setTextColor(activity.getResources().getColor(R.color.red));
		}
	}

	/**
	 * Uses the fragment's context resources when it is added, otherwise the activity's default
	 * display. With neither, an empty DisplayMetrics is returned.
	 */
	public DisplayMetrics getDisplayMetrics(Activity activity, Fragment fragment)
	{
		DisplayMetrics displayMetrics = new DisplayMetrics();

		if (fragment.isAdded())
		{
			displayMetrics = fragment.getContext().getResources().getDisplayMetrics();
		}
		else
		{
			if (activity != null)
			{
				((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
			}
		}

		return displayMetrics;
	}

    /**
     * With limits 45.0 and 55.0, "50" is valid and "56" is not. "M", "N" and any price on an item
     * without limits are valid, and empty is not.
     */
    public boolean isValidPrice(final String price)
    {
        if (TextUtils.isEmpty(price))
        {
            return false;
        }

        if (price.equals("M") || price.equals("N") || !hasLimitUpDown) //市價，不用比較漲跌停價
        {
            return true;
        }
        float searchPrice = Float.parseFloat(price);
        return searchPrice <= limitUpPrice && searchPrice >= limitDnPrice;
    }

	/**
	 * Also empties the held market-price orders and the cached early reports, so no stale report
	 * survives a reset.
	 */
	public void clearPriceContract()
	{
		for (Price p : mPriceList)
		{
			p.clearContract();
		}

		marketPriceList.clear();
		clearCachedReport();
	}

	private void clearCachedReport()
	{
		cachedReports.clear();
	}

	public OnPriceListStateChangeListener getPriceListStateChangeListener()
	{
		return priceListStateListener;
	}

	public void setPriceListStateChangeListener(OnPriceListStateChangeListener listener)
	{
		priceListStateListener = listener;
	}

	/**
	 * onInitialComplete receives the rebuilt list and the centre index, which may be -1.
	 * onPriceUpdate fires on every accepted quote, after the best-five maps are rebuilt.
	 */
	public interface OnPriceListStateChangeListener
	{
		void onInitialComplete(STKItem stkItem, List<Price> priceList, int centerIndex);

		void onPriceUpdate();

		void updateBottomInfo(ActiveReport report);
	}

	public interface OnSearchResultListener
	{
		void onSearchResult(STKItem stkItem, List<Price> priceList, int position);

		void onSearchCancel();
	}

	/**
	 * Called by a Price row for an alter-price report. The row for the new price is found or
	 * created, and the report is cloned as a new order with volumes from updateAlterPriceReport. A
	 * failed row creation aborts the call.
	 */
	@Override
	public void onPriceChange(Price target, ActiveReport activeReport, ActiveReport contract)
	{
		if (activeReport.isAlterPrice())
		{
			Price p = findPrice(activeReport.detail.price);
			if (p == null)
			{
				if (!TextUtils.isEmpty(activeReport.detail.price))
				{
					try
					{
						p = createNewPrice(activeReport.detail.price);
					}
					catch (Exception e)
					{
						e.printStackTrace();
						return;
					}
				}
			}

			ActiveReport findContract = activeReport.clone();
			findContract.action = ActiveReport.ActionType.newOrder;

			updateAlterPriceReport(activeReport, findContract, contract);

			p.addContract(findContract);
			p.updateBidAndAskCount(activeReport.bsMode);
		}
	}

    /**
     * Orders reports by ascending numeric time; "093015" counts as 93015. Every record must be an
     * ActiveReport, or the cast throws.
     */
    @Override
    public int compare(DataCrypt crypt0,
        DataCrypt crypt1)
    {
        int time0 = getTimeValue(((ActiveReport) crypt0).time);
        int time1 = getTimeValue(((ActiveReport) crypt1).time);
        return time0 - time1;
    }

    /**
     * Non-digit or empty times count as 0.
     */
    private int getTimeValue(String time)
    {
        int result = 0;
        if (!TextUtils.isEmpty(time) && TextUtils.isDigitsOnly(time))
        {
            result = Integer.parseInt(time);
        }

        return result;
    }

    /**
     * A report counts only when its price is non-empty and passes the limit check in isValidPrice.
     */
    private boolean checkReport(ActiveReport activeReport) {
        return !TextUtils.isEmpty(activeReport.price) && isValidPrice(activeReport.price);
    }

    /**
     * "S" gives the deletable ask contracts and "B" the bid ones. Any other mode gives null.
     */
    public String getBookNo(@NonNull Price target,
        @NonNull String bsMode)
    {
        String bookNo = null;
        if (bsMode.equals("S"))
        {
            bookNo = target.getDeletableAskContracts();
        }
        else if (bsMode.equals("B"))
        {
            bookNo = target.getDeletableBidContracts();
        }

        return bookNo;
    }

    /**
     * Only for deal reports: new-order volumes for the same bookNo and bsMode are added and
     * alter-volume volumes subtracted. For example, 5 ordered and 2 altered gives 3.
     */
    private int getDealVolumeFromARG(ActiveReport activeReport)
    {
        if (activeReportGroup == null || activeReportGroup.isEmpty())
        {
            return 0;
        }

        if (activeReport.isDeal())
        {
            int dealVolume = 0;
            int orderVolume;
            int arSize = activeReportGroup.size();
            for (int i = 0; i < arSize; i++)
            {
                ActiveReport aAR = activeReportGroup.get(i);
                if (aAR.bookNo.equals(activeReport.bookNo)
                        && aAR.bsMode.equals(activeReport.bsMode))
                {
                    if (aAR.isNewOrder())
                    {
                        orderVolume = aAR.orderVolume;
                        dealVolume += orderVolume;
                    }
                    else if (aAR.isAlterVolume())
                    {
                        orderVolume = aAR.orderVolume;
                        dealVolume -= orderVolume;
                    }
                }
            }

            return dealVolume;
        }
        return 0;
    }

    /**
     * Lock is the default set in the constructor. Of the four modes, only Deal makes updatePrice
     * move the centre to the deal row.
     */
    public enum PricePositionMode
    {
        Hi, Low, Lock, Deal
    }
}

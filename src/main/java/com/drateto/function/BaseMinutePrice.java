/*
 * Shows a price-volume table for one stock: each row is a price level with the volume traded at
 * it, a bar scaled against the largest level, and, on the row matching the current deal, a marker
 * with the total volume. init checks the stock, may fetch fresh stock data first, then sends a
 * deal-volume query whose reply parseDealTicks turns into priceItems. A tick query follows, and
 * applyTickData folds ticks newer than the known total volume into those levels before
 * calculateTotal posts a redraw. Pushed stock data repeats that merge once a tick reply has filled
 * tickCache. Replies count only when their package number matches the last request sent, and view
 * states change through the handler's message codes.
 */
package com.drateto.function;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.function.object.AppInfo;
import com.drateto.function.object.IObserver;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.util.Utility;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.PriceItem;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.TickData;
import com.drateto.variable.object.TickItem;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.FinanceTickView;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 分價量表 superclass
 */
public class BaseMinutePrice extends BaseFragment implements IObserver
{
	protected final String logTag = "BaseMinutePrice"; 
	protected final boolean defaultFlag = false;

	/**
	 * Codes dispatched by handler. Network callbacks mostly post these to switch between the main
	 * list, the progress layout and the error layout rather than setting visibility themselves.
	 */
	protected final int MSG_DISMISS_PROGRESS = 0x0000;
	protected final int MSG_SHOW_LIST = 0x0001;
	protected final int MSG_INIT_DATA = 0x0004;
	protected final int MSG_PUSH_FIRST_VIEW = 0x0005;
	protected final int MSG_WINDOW_TOUCH = 0x0006;
	protected final int MSG_UPDATE_VIEW = 0x0007;
	protected final int MSG_SHOW_ERROR = 0x0008;
	protected final int MSG_SORT = 0x0009;
	protected final int MSG_CLEAR_LIST = 0x000A;
	final int DEFAULT_ROW_PADDING = 16;
	/**
	 * Sort orders used by sortPriceItems. Menu positions 0 to 3 in GestureWindowListView map to
	 * them in this order, which is also the order of sortMenuItems.
	 */
	protected final int SORT_PRICE_DESC = 0;
	protected final int SORT_PRICE_ASC = 1;
	protected final int SORT_VOLUME_DESC = 2;
	protected final int SORT_VOLUME_ASC = 3;
	protected int sortType = SORT_PRICE_DESC;
	/**
	 * Sort codes sent with the deal-volume query. toggleSortOrder flips sortCode between "D" and
	 * "d", and the D2 query sends "p" when sortCode is "d" and "P" otherwise.
	 */
	protected final String DEFAULT_SORT_UPPER = "D";
	protected final String DEFAULT_SORT_LOWER = "d";
	protected final String VOLUME_SORT_UPPER = "V";
	protected final String VOLUME_SORT_LOWER = "v";
	protected final String PRICE_SORT_UPPER = "P";
	protected final String PRICE_SORT_LOWER = "p";
	
	protected ListView listView;
	String[] sortMenuItems;
	protected DratetoDialog sortMenuDialog;
	/**
	 * Sort order kept across recreation: saved as "tmpSort" and copied into sortType in onCreate.
	 */
	protected int lastSortType;
	int rowHeight;
	protected RelativeLayout errorLayout;
	protected RelativeLayout mainLayout;
	protected RelativeLayout progressLayout;
	protected CustomAdapter adapter;
	/**
	 * Rows of the table, one per price level. It is a synchronized list because callbacks rebuild
	 * and extend it while the adapter copies it; the adapter gets a new list built from each
	 * item's clone() through setPriceData, not this list.
	 */
	List<PriceItem> priceItems = Collections.synchronizedList(new ArrayList<PriceItem>());
	/**
	 * Parsed deal-volume reply; parseDealTicks reads its TickItems and minutePriceMaxVolume.
	 */
	TickData dealTickData;
	/**
	 * Parsed tick reply. pushStock and STOCK_PUSH replace its tick list, and applyTickData merges
	 * whatever that list holds at the time.
	 */
	protected TickData minuteTickData;
	/**
	 * Allocated with four entries only in the classic layout (old-version show mode, not new stock
	 * detail, not odd lot); CustomAdapter writes the column widths into it only in that case.
	 */
	protected int[] columnWidths;
	/**
	 * First visible row and its top offset, saved with the instance state and applied through
	 * setSelectionFromTop when the view is built.
	 */
	protected int scrollPosition;
	protected int scrollTop;

	protected View rootView;
	protected final int TITLE_FONT_SIZE = 16;
	protected String[] columnTitles;
	/**
	 * Set by setNotSupportView. While true, pushStock and STOCK_PUSH updates are ignored;
	 * changeStock clears it.
	 */
	protected boolean notSupported = false;
	protected LinearLayout headerLayout;
	protected LinearLayout firstViewLayout;
	protected TextView stockTitleView;
	protected View stockInfoView;
	/**
	 * Current stock. setSTKItem, queryStock and STOCK_PUSH replace the object, while pushStock
	 * copies new values into it.
	 */
	STKItem stkItem;
	/**
	 * Holds the deal and up/down values seen at the last header refresh. setFirstView makes a
	 * fresh one, so the first comparison finds null values and those two fields do not flash.
	 */
	protected STKItem lastStkItem;
	protected DratetoTextView timeView;
	protected DratetoTextView dealView; 
	protected DratetoTextView updnView;
	protected View timeUnderline;
	protected View dealUnderline;
	protected View updnUnderline;
	
	protected final int LIST_FONT_SIZE = 16;
	/**
	 * Recent tick rows, kept newest first. Element 4 of a row is compared with the running total
	 * volume and element 3 is formatted as a price by applyTickData.
	 */
	ArrayList<String[]> tickCache = new ArrayList<String[]>(); 
	private boolean isQueryTick = false; 
	/**
	 * Time stamp of the last header refresh; starting as "", it makes the first
	 * updatePushFirstView flash the time.
	 */
	protected String lastTimeStamp = "";
	/**
	 * Largest level volume, used as the bars' maximum. parseDealTicks resets it to -1 before
	 * reading a reply, and applyTickData only raises it.
	 */
	long maxVolume = -1;
	/**
	 * Running total volume. A tick whose element 4 is above this value counts as new;
	 * applyTickData and queryStock refresh it from stkItem.
	 */
	long volume;
	String startDay;
	protected double openPrice;
	protected double highPrice;
	protected double lowPrice;
	protected double dealPrice;
	protected double yClosePrice;
	protected double upLimitPrice;
	protected double downLimitPrice;
	/**
	 * Height in pixels of the underline flashed under a changed header value; FLASH_LINE_COLOR is
	 * its color.
	 */
	private int FLASH_LINE_HEIGHT = 5;
	private final int FLASH_LINE_COLOR = 0xFFFF23FF;
	/**
	 * Most rows shown in new stock detail mode; getCount caps the list at it and getStartPosition
	 * places that window.
	 */
	private int MAX_DEAL_COUNT=100;
	/**
	 * Offset added to every adapter position in new stock detail mode, set after each deal-volume
	 * reply there.
	 */
	private int startPosition;
	
	/**
	 * Odd-lot view, read from the "IsOddLotView" argument or saved state. It switches prices,
	 * volumes and ticks to the oddIntra fields and adds ".OD" to the queried code.
	 */
	protected boolean oddLotMode = false;
	
	/**
	 * Both methods do nothing. queryStock adds it to NetworkManager outside composite mode, and
	 * onDestroyView removes it.
	 */
	protected com.drateto.network.IObserver networkObserver;
	private ICallback queryTickcallbackV3;
	private ICallback queryTickcallback;
	
	/**
	 * Reply handler for the D2 deal-volume query. A reply whose package number differs from
	 * dealVolPackageNo answers an older request and is dropped.
	 */
	private ICallback queryDealVolV3 = new ICallback() {
		@Override
		public void callback(TelegramData td) {
			if(td.packageNo != dealVolPackageNo) {
				return;
			}

			String result = ParserTelegram.parseResult(td.json);
			// Any non-zero gateway or peter code, or a result other than "000", shows both codes
			// as error text.
			if(td.gatewayCode != 0 || td.peterCode != 0 || !result.equals("000")) {
				String errorText = String.format("gatewayCode=%s\npeterCode=%s",
						Integer.toString(td.gatewayCode),
						Integer.toString(td.peterCode));

				Message msg = new Message();
				msg.what = MSG_SHOW_ERROR;
				msg.obj = errorText;
				handler.sendMessage(msg);
				return;
			}

			TickData tickData = ParserTelegram.parseGETDEALSDv3(td.json, stkItem);
			// A missing or empty result becomes QUERY_DEAL_NO_DATA, which setNotSupportView turns
			// into a no-data or not-supported message.
			if(tickData == null || tickData.count <= 0) {
				Message msg = new Message();
				msg.what = MSG_SHOW_ERROR;
				msg.obj = "QUERY_DEAL_NO_DATA";
				handler.sendMessage(msg);
				return;
			}
			dealTickData = tickData;
			parseDealTicks();
			// When stkItem already carries ticks they serve as the tick data and no tick query is
			// sent; otherwise the progress layout shows while queryTick fetches them.
			if (stkItem != null && stkItem.tick != null )
			{
				minuteTickData.tick = stkItem.tick;
				applyTickData();
			}
			else
			{
				Message msg = new Message();
				msg.what = MSG_SHOW_LIST;
				handler.sendMessage(msg);			
				queryTick();
			}
		}

		@Override
		public void callbackTimeout() {
			Message msg = new Message();
			msg.what = MSG_SHOW_ERROR;
			msg.obj = "HANDLER_CALLBACK_TIMEOUT";
			handler.sendMessage(msg);
		}
	};
	
	/**
	 * Reply handler for the deal-volume query sent to the server by name, used when
	 * CommonInfo.isRDX() is false.
	 */
	private ICallback queryDealVol = new ICallback()
	{
		@Override
		public void callback(TelegramData td)
		{
			// Stale reply. In classic mode the parent's progress dialog is still dismissed so it
			// does not stay up.
			if (td.packageNo != dealVolPackageNo)
			{
				if(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && !newStockDetail && !oddLotMode){
					Message msg = new Message();
					msg.what = MSG_DISMISS_PROGRESS;
					handler.sendMessage(msg);
				}
				return;
			}

			if (td.peterCode == 0 && td.gatewayCode == 0)
			{			
				// The reply bytes are parsed from a copy made by CommonUtility.copyByteArray.
				dealTickData = ParserTelegram.parseGETDEALSD(CommonUtility.copyByteArray(td.content));
				parseDealTicks();
				
				// Must follow parseDealTicks, because getStartPosition searches the rebuilt
				// priceItems for dealPrice.
				if (arguments.getBoolean("NewStockDetail"))
					startPosition = getStartPosition();
				
				// Outside classic mode MSG_SHOW_LIST puts up the progress layout while the tick
				// query runs; MSG_UPDATE_VIEW later reveals the list.
				if(CommonInfo.showMode != CommonInfo.SHOW_MODE_OLD_VERSION || newStockDetail || oddLotMode)
				{
					Message msg = new Message();
					msg.what = MSG_SHOW_LIST;
					handler.sendMessage(msg);									
				}
				
				queryTick();
			}
			else
			{
				String errorText = String.format("gatewayCode=%s\npeterCode=%s", 
						Integer.toString(td.gatewayCode), 
						Integer.toString(td.peterCode));
				
				Message msg = new Message();
				msg.what = MSG_SHOW_ERROR;
				msg.obj = errorText;
				handler.sendMessage(msg);
			}
		}

		@Override
		public void callbackTimeout()
		{
			Message msg = new Message();
			msg.what = MSG_SHOW_ERROR;
			msg.obj = "HANDLER_CALLBACK_TIMEOUT";
			handler.sendMessage(msg);
		}
	};
	
	/**
	 * Package numbers of the last requests. They start at -999 so no reply matches before a
	 * request, changeStock sets them back so replies for the previous stock are dropped, and a
	 * negative value returned by a send marks a failed request.
	 */
	protected int dealVolPackageNo = -999;
	protected int tickPackageNo = -999;
	protected int stockPackageNo = -999;

	/**
	 * Handler(Callback) binds to the Looper of the thread that constructs the fragment. The
	 * callback returns false for unknown codes so the Handler's own handleMessage still runs.
	 */
	protected Handler handler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			boolean isHandled = true;

			switch (msg.what)
			{
			// Classic mode closes the parent's progress dialog. New stock detail mode then ends on
			// the not-supported error view instead of the list.
			case MSG_DISMISS_PROGRESS:
				if(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && !newStockDetail && !oddLotMode)
				{					
					((BaseFragment)getParentFragment()).progressHelper.dismissProgressDialog();
				}
				
				if(newStockDetail)
				{
					setNotSupportView(null);
					mainLayout.setVisibility(View.GONE);
					errorLayout.setVisibility(View.VISIBLE);
				}				
				else
				{
					mainLayout.setVisibility(View.VISIBLE);
					errorLayout.setVisibility(View.GONE);
				}
				
				progressLayout.setVisibility(View.GONE);
				break;
			
			// Ignored in new stock detail mode; elsewhere it hides the list and shows the progress
			// layout.
			case MSG_SHOW_LIST:
				if(newStockDetail)
					return true;
				
				mainLayout.setVisibility(View.GONE);
				progressLayout.setVisibility(View.VISIBLE);
				errorLayout.setVisibility(View.GONE);
				
				break;
				
			case MSG_INIT_DATA:
				init();

				break;
				
			// Reloads the cached prices from stkItem after a push, taking the oddIntra fields in
			// odd-lot mode. Each value passes through CommonUtility.transValueString before
			// parsing.
			case MSG_PUSH_FIRST_VIEW:
				if (stkItem.error == null)
				{
					if(oddLotMode)
					{
						openPrice = Double.parseDouble(CommonUtility.transValueString(stkItem.oddIntraOpen));
						highPrice = Double.parseDouble(CommonUtility.transValueString(stkItem.oddIntraHi));
						lowPrice = Double.parseDouble(CommonUtility.transValueString(stkItem.oddIntraLow));
						dealPrice = Double.parseDouble(CommonUtility.transValueString(stkItem.oddIntraDeal));
						yClosePrice = Double.parseDouble(CommonUtility.transValueString(stkItem.yClose));
						upLimitPrice = Double.parseDouble(CommonUtility.transValueString(stkItem.upPrice));
						downLimitPrice = Double.parseDouble(CommonUtility.transValueString(stkItem.downPrice));
						
					}
					else
					{	
						openPrice = Double.parseDouble(CommonUtility.transValueString(stkItem.open));
						highPrice = Double.parseDouble(CommonUtility.transValueString(stkItem.hi));
						lowPrice = Double.parseDouble(CommonUtility.transValueString(stkItem.low));
						dealPrice = Double.parseDouble(CommonUtility.transValueString(stkItem.deal));
						yClosePrice = Double.parseDouble(CommonUtility.transValueString(stkItem.yClose));
						upLimitPrice = Double.parseDouble(CommonUtility.transValueString(stkItem.upPrice));
						downLimitPrice = Double.parseDouble(CommonUtility.transValueString(stkItem.downPrice));
					}

				}
				
				// Only the classic header has flashing fields to refresh.
				if(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && !newStockDetail && !oddLotMode)
				{
					updatePushFirstView();
				}
				
				break;
				
			// Accepted and ignored so WINDOW_TOUCH messages count as handled.
			case MSG_WINDOW_TOUCH:
				break;
	
			// Sorts and redraws, then shows the list in place of the progress or error layout.
			case MSG_UPDATE_VIEW:
				updateView();

				if(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && !newStockDetail && !oddLotMode)
				{
					updatePushFirstView();
				}
				
				mainLayout.setVisibility(View.VISIBLE);
				progressLayout.setVisibility(View.GONE);
				errorLayout.setVisibility(View.GONE);
				break;
	
			// msg.obj carries the error code or text; without one, "" reaches the last branch of
			// setNotSupportView.
			case MSG_SHOW_ERROR:
				if(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && !newStockDetail && !oddLotMode)
				{
					((BaseFragment)getParentFragment()).progressHelper.dismissProgressDialog();
				}
				
				String errorCode = "";
				if(msg.obj != null)
					errorCode = msg.obj.toString();
				
				setNotSupportView(errorCode);
				
				progressLayout.setVisibility(View.GONE);
				mainLayout.setVisibility(View.GONE);
				errorLayout.setVisibility(View.VISIBLE);
				break;
				
			case MSG_SORT:
				toggleSortOrder();
				break;
				
			// Posted by setSTKItem when the stock changes. calculateTotal and applyTickData remove
			// a pending one before posting MSG_UPDATE_VIEW, so freshly merged rows are not wiped.
			case MSG_CLEAR_LIST:
				if (priceItems != null)
					priceItems.clear();
				adapter.setPriceData(priceItems);
				adapter.notifyDataSetChanged();
				break;
				
			// Returning false lets the Handler fall back to its own handleMessage.
			default:
				isHandled = false;
			}

			return isHandled;
		}
	});
	
	/**
	 * 計算總成交量
	 */
	private void calculateTotal()
	{
		// Sums volume differences of consecutive tickCache rows from the front while a row's
		// element 3 equals that of the first row. Example: element 3 of "10.5", "10.5", "10.4" and
		// element 4 of 1500, 1200, 1000 give 300 + 200 = 500, and cutIndex becomes 3.
		double basicValue = 0;
		
		if (tickCache != null && !tickCache.isEmpty())
		{
			String firstTime = tickCache.get(0)[3];
			int size = tickCache.size();
			int cutIndex = 0;
			
			for (int i = 0; i < size; i ++)
			{
				if (firstTime.equals(tickCache.get(i)[3]))
				{
					// The last row has no successor to take a difference from, so it adds nothing.
					if (i != size - 1)
					{
						basicValue += (Double.parseDouble(tickCache.get(i)[4]) - Double.parseDouble(tickCache.get(i + 1)[4]));
						cutIndex = i + 2;
					}
				}
				else
					break;
			}
			
			totalVolume = basicValue;
			// Trims a cache longer than 100 rows to the rows the sum used; with 150 rows and
			// cutIndex 3, only the first 3 remain.
			if (tickCache.size() > 100 && tickCache.size() > cutIndex)
			{
				ArrayList<String[]> tmp = new ArrayList<String[]>(tickCache.subList(0, cutIndex));
				tickCache.clear();
				tickCache = new ArrayList<String[]>(tmp);
				tmp.clear();
			}
		}
		else
		{
			// With no ticks the total comes from stkItem.startDay.
			totalVolume = Double.parseDouble(stkItem.startDay);
		}
		
		// A pending MSG_CLEAR_LIST is removed first so it cannot empty the list right after this
		// update.
		if (handler.hasMessages(MSG_CLEAR_LIST))
		{
			handler.removeMessages(MSG_CLEAR_LIST);
		}
		handler.sendEmptyMessage(MSG_UPDATE_VIEW);
	}
	
	/**
	 * 檢查有無成交明細v2功能
	 * @return true:有   ;   false:無
	 */
	private boolean checkDealVolumeSupportV2()
	{
		// True only when the pop-menu codes for this stock's type, market and code include
		// "100030"; null codes or any exception give false.
		boolean isV2Support = false;
		try
		{
			String[] menuCodes = CommonUtility.getPopMenuCode(activity, stkItem.type, stkItem.marketType, stkItem.code );
			if(menuCodes==null)
				return isV2Support;
			for(int i=0; i<menuCodes.length; i++){
				if(menuCodes[i].equals("100030"))
				{
					isV2Support = true;
					break;
				}
			}
		}
		catch(Exception e)
			{}
		return isV2Support;
	}
	
	/**
	 * Detaches the three header views from any item; refreshData calls this before
	 * updatePushFirstView and updateTitleData bind them again.
	 */
	private void clearFirstView(){
		timeView.setSTKItem(null);
		dealView.setSTKItem(null);
		updnView.setSTKItem(null);
	}
	
	private int getStartPosition(){
		
		// Picks the first row of the MAX_DEAL_COUNT-row window used in new stock detail mode. The
		// window is placed around the row whose deal exactly equals dealPrice. It applies only
		// when priceItems is longer than MAX_DEAL_COUNT; otherwise the result is 0.
		int startPoint = 0;
		int listCount = priceItems.size();
		int listCount2 = adapter.getCount();
		int dealPricePosition=-1;
		
		if(listCount>MAX_DEAL_COUNT)
		{
			for( int i=0; i<priceItems.size(); i++)
			{
				if(priceItems.get(i).deal==dealPrice)
				{
					dealPricePosition=i;
					break;
				}
			}
		}
		
		// With 300 rows and MAX_DEAL_COUNT 100: a deal row at 10 gives 0, at 150 gives 99, and at
		// 280 gives 200. Negative results are clamped to 0.
		if(dealPricePosition>=0)
		{
			if(dealPricePosition<MAX_DEAL_COUNT/2)
				startPoint = 0;
			else if(dealPricePosition>(listCount-MAX_DEAL_COUNT/2))
				startPoint = listCount - MAX_DEAL_COUNT;
			else
				startPoint = dealPricePosition-MAX_DEAL_COUNT/2 -1;
		}
		
		return (startPoint>=0)?startPoint:0;
	}
	
	/**
	 * Second request of a load, sent after the deal-volume reply. It goes through the D2 channel
	 * when CommonInfo.isRDX() is true, otherwise to the server named for the code, and the reply
	 * goes to the matching tick callback.
	 */
	private void queryTick()
	{
		if(CommonInfo.isRDX())
		{
			// 使用D2查詢
			tickPackageNo = PublishTelegram.getInstance().publishD2QTelegram(FunctionTelegram.getInstance().getTickV3(this.stkItem.code, 100, 0), queryTickcallbackV3);
		}
		else
		{
			PublishTelegram publishTelegram = PublishTelegram.getInstance();
			String code = stkItem.code;
			// Odd-lot mode queries the code with the ".OD" suffix.
			if(oddLotMode){			
				code = code + ".OD";
			}
			tickPackageNo = publishTelegram.send			
			(			
				publishTelegram.getServerName(code, true),			
				FunctionTelegram.getInstance().getTick("GETTICK", this.stkItem.marketType, code, 0, 100), 			
				queryTickcallback						
			);		
		}

		// A negative package number means the send failed: a toast shows errorText for it and the
		// progress is dismissed.
		if (tickPackageNo < 0)
		{
			ToastUtility.showMessage(activity, errorText(tickPackageNo));
			
			Message msg = new Message();
			msg.what = MSG_DISMISS_PROGRESS;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Builds the classic header: the stock title, a first-view row whose height is the width ratio
	 * of 25, time, deal and up/down views each bound to an STKItem key, and three hidden
	 * underlines for flashing.
	 */
	private void setFirstView()
	{
		stockInfoView = rootView.findViewById(R.id.view_stock_info);
		stockInfoView.setVisibility(View.VISIBLE);
		
		stockTitleView = (TextView)stockInfoView.findViewWithTag("TextStockID");
		stockTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 16));

		firstViewLayout = (LinearLayout)rootView.findViewById(R.id.layout_firstview);
		firstViewLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)UICalculator.getRatioWidth(activity, 25)));
		firstViewLayout.setBackgroundResource(R.drawable.shape_first_view_classic);
		firstViewLayout.setVisibility(View.VISIBLE);
		firstViewLayout.invalidate();
		
		((TextView)rootView.findViewById(R.id.tv_time_title)).setText(messageProperties.getProperty("OPTION_TIME", "時:"));
		((TextView)rootView.findViewById(R.id.tv_deal_title)).setText(messageProperties.getProperty("OPTION_PRICE", "價:"));
		
		timeView = (DratetoTextView)rootView.findViewById(R.id.tv_time);
		timeView.setGravity(Gravity.CENTER_VERTICAL);
		timeView.setTextSize(UICalculator.getRatioWidth(activity, 16));
		timeView.setStkItemKey("DATE");
		timeView.setSTKItem(stkItem);
		timeView.setTextColor(Color.WHITE);
		
		dealView = (DratetoTextView)rootView.findViewById(R.id.tv_deal);
		dealView.setGravity(Gravity.RIGHT);
		dealView.setTextSize(UICalculator.getRatioWidth(activity, 16));
		dealView.setStkItemKey("DEAL");
		dealView.setSTKItem(stkItem);
		
		updnView = (DratetoTextView)rootView.findViewById(R.id.tv_updn);
		updnView.setGravity(Gravity.RIGHT);
		updnView.setTextSize(UICalculator.getRatioWidth(activity, 16));
		updnView.setStkItemKey("UPDN_PRICE");
		updnView.setSTKItem(stkItem);
		
		timeView.invalidate();
		dealView.invalidate();
		updnView.invalidate();
		
		timeUnderline = firstViewLayout.findViewById(R.id.transaction_detail_title_time_val_under_line);
		timeUnderline.setVisibility(View.INVISIBLE);
		timeUnderline.setBackgroundColor(FLASH_LINE_COLOR);
		
		// Each underline is a quarter of the screen width wide and FLASH_LINE_HEIGHT pixels high,
		// pinned to the bottom under its value.
		RelativeLayout.LayoutParams timeUnderlineParams = new RelativeLayout.LayoutParams((int)UICalculator.getWidth(activity)/4, FLASH_LINE_HEIGHT);
		timeUnderlineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		timeUnderlineParams.addRule(RelativeLayout.RIGHT_OF, R.id.tv_time_title);
		timeUnderline.setLayoutParams(timeUnderlineParams);
		timeUnderline.invalidate();

		dealUnderline = firstViewLayout.findViewById(R.id.transaction_detail_title_deal_val_under_line);
		dealUnderline.setVisibility(View.INVISIBLE);
		dealUnderline.setBackgroundColor(FLASH_LINE_COLOR);
		
		RelativeLayout.LayoutParams dealUnderlineParams = new RelativeLayout.LayoutParams((int)UICalculator.getWidth(activity)/4, FLASH_LINE_HEIGHT);
		dealUnderlineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		dealUnderlineParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.tv_deal);
		dealUnderline.setLayoutParams(dealUnderlineParams);
		dealUnderline.invalidate();

		updnUnderline = firstViewLayout.findViewById(R.id.transaction_detail_title_updnl_val_under_line);
		updnUnderline.setVisibility(View.INVISIBLE);
		updnUnderline.setBackgroundColor(FLASH_LINE_COLOR);
		
		RelativeLayout.LayoutParams updnUnderlineParams = new RelativeLayout.LayoutParams((int)UICalculator.getWidth(activity)/4, FLASH_LINE_HEIGHT);
		updnUnderlineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		updnUnderlineParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.tv_updn);
		updnUnderline.setLayoutParams(updnUnderlineParams);
		updnUnderline.invalidate();

		// A fresh lastStkItem means the next header refresh compares against empty values.
		lastStkItem = new STKItem();
	}
	
	/**
	 * Volume before the latest update. updateStockValues seeds it from volume while it is still 0,
	 * and changeStock sets it back to 0.
	 */
	long previousVolume = 0;
	/**
	 * Sort code sent with the deal-volume query; onCreate and resetSortState set it from
	 * sortTypeName.
	 */
	String sortCode = DEFAULT_SORT_UPPER;
	
	// 標記有無收到推播資訊
	protected boolean hasPushed = false;
	/**
	 * Written by calculateTotal and updateStockValues, and drawn on the row at the current deal.
	 */
	double totalVolume;	// 總成交量
	
	/**
	 * 開啟離線網路，重新連線
	 */
	protected void openNetworkListener(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The flag is set first, so it is already true when BaseFragment.onCreateView runs.
		networkListening = true;
		super.onCreateView(inflater, container, savedInstanceState);
	}
	
	/**
	 * 顯示錯誤訊息
	 */
	private void setNotSupportView(final String errorCode)
	{
		// Marks the stock as not supported, shows only the error layout and picks its text from
		// errorCode.
		notSupported = true;
		mainLayout.setVisibility(View.GONE);
		progressLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
		
		try
		{
			// The error text view is the first child of errorLayout; any exception while filling
			// it is printed and the text is left as it was.
			TextView errorLayoutText = (TextView) errorLayout.getChildAt(0);
			// A null code gives the generic not-supported message in new stock detail mode and the
			// code followed by DEAL_VOL_EXTRA_TITLE otherwise.
			if (errorCode == null)
			{
				if(newStockDetail)
					UICalculator.setAutoText
					(
						errorLayoutText,
						messageProperties.getProperty("STOCK_DETAIL_NOT_SUPPORT"),
						(int) UICalculator.getWidth(activity),
						UICalculator.getRatioWidth(activity, 16),
						-1
					);
				else
					UICalculator.setAutoText
					(
						errorLayoutText,
						errorCode + messageProperties.getProperty("DEAL_VOL_EXTRA_TITLE"),
						(int) UICalculator.getWidth(activity),
						UICalculator.getRatioWidth(activity, 16),
						-1
					);
			}				
			else if (errorCode.equals("ERROR"))
			{
				// "ERROR" shows the stock's own error text followed by DEAL_VOL_EXTRA_TITLE.
				UICalculator.setAutoText
				(
					errorLayoutText,
					stkItem.error + messageProperties.getProperty("DEAL_VOL_EXTRA_TITLE"),
					(int) UICalculator.getWidth(activity),
					UICalculator.getRatioWidth(activity, 16),
					-1
				);
			}
			else if (errorCode.equals("05"))
			{
				// "05" shows FUNCTION_NOT_SUPPORT_2 in new stock detail mode and
				// DEAL_VOL_NO_SUPPORT_PRODUCT_FUNCTION otherwise; codes "11", "12" and "13" below
				// get the same texts.
				String msg = "";
				if(newStockDetail){
					msg = messageProperties.getProperty("FUNCTION_NOT_SUPPORT_2");
					UICalculator.setAutoText
					(
							errorLayoutText,
							msg,
							(int) UICalculator.getWidth(activity),
							UICalculator.getRatioWidth(activity, 16),
							-1
					);
				}else{
					msg = messageProperties.getProperty("DEAL_VOL_NO_SUPPORT_PRODUCT_FUNCTION", "");
					UICalculator.setAutoText
					(
							errorLayoutText,
							msg,
							(int) UICalculator.getWidth(activity),
							UICalculator.getRatioWidth(activity, 16),
							-1
					);
				}
			}
			else if (errorCode.equals("11") || errorCode.equals("12") || errorCode.equals("13"))
			{
				String msg = "";
				if(newStockDetail){
					msg = messageProperties.getProperty("FUNCTION_NOT_SUPPORT_2");
					UICalculator.setAutoText
					(
						errorLayoutText,
						msg,
						(int) UICalculator.getWidth(activity),
						UICalculator.getRatioWidth(activity, 16),
						-1
					);
				}else{
					msg = messageProperties.getProperty("DEAL_VOL_NO_SUPPORT_PRODUCT_FUNCTION", "");
					UICalculator.setAutoText
					(
						errorLayoutText,
						msg,
						(int) UICalculator.getWidth(activity),
						UICalculator.getRatioWidth(activity, 16),
						-1
					);
				}
			}
			else if (errorCode.equals("HANDLER_CALLBACK_TIMEOUT"))
			{
				// A reply timeout shows the server exchange timeout message in every mode.
				String msg = messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT", "");				
				UICalculator.setAutoText
				(
						errorLayoutText,
						msg,
						(int) UICalculator.getWidth(activity),
						UICalculator.getRatioWidth(activity, 16),
						-1
				);				
			}
			else if (errorCode.equals("QUERY_DEAL_NO_DATA"))
			{
				String msg = "";
				// No data is reported as such only when function "100054" is enabled for this
				// stock; otherwise it reads as not supported.
				if(CommonUtility.isFunction(activity, stkItem.type, stkItem.marketType, "100054"))
				{
					msg = messageProperties.getProperty("DEAL_VOL_NO_DATA", "");
					UICalculator.setAutoText
					(
						errorLayoutText,
						msg,
						(int) UICalculator.getWidth(activity),
						UICalculator.getRatioWidth(activity, 16),
						-1
					);
				}
				else if(newStockDetail)
				{
					msg = messageProperties.getProperty("FUNCTION_NOT_SUPPORT_2");
					UICalculator.setAutoText
					(
						errorLayoutText,
						msg,
						(int) UICalculator.getWidth(activity),
						UICalculator.getRatioWidth(activity, 16),
						-1
					);
				}else{
					msg = messageProperties.getProperty("DEAL_VOL_NO_SUPPORT_PRODUCT_FUNCTION", "");
					UICalculator.setAutoText
					(
							errorLayoutText,
							msg,
							(int) UICalculator.getWidth(activity),
							UICalculator.getRatioWidth(activity, 16),
							-1
					);				
				}
			}
			else if (errorCode.equals("HANDLER_CALLBACK_PETER_CODE_ERROR"))
			{
				// The code stays visible on its own line above DEAL_VOL_EXTRA_TITLE.
				UICalculator.setAutoText
				(
					errorLayoutText,
					errorCode + "\n" +
					messageProperties.getProperty("DEAL_VOL_EXTRA_TITLE"),
					(int) UICalculator.getWidth(activity),
					UICalculator.getRatioWidth(activity, 16),
					-1
				);
			}
			else
			{
				// Any other text, such as the gateway and peter codes, is shown as is in new stock
				// detail mode and followed by DEAL_VOL_EXTRA_TITLE otherwise.
				if(newStockDetail){
					UICalculator.setAutoText
					(
						errorLayoutText,
						errorCode,
						(int) UICalculator.getWidth(activity),
						UICalculator.getRatioWidth(activity, 16),
						-1
					);
				}
				else
				{
					UICalculator.setAutoText
					(
						errorLayoutText,
						errorCode + messageProperties.getProperty("DEAL_VOL_EXTRA_TITLE"),
						(int) UICalculator.getWidth(activity),
						UICalculator.getRatioWidth(activity, 16),
						-1
					);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		// In new stock detail mode the error sits on black and the parent fragment gets
		// onActivityResult(102, RESULT_OK, null).
		if(newStockDetail)
		{
			errorLayout.setBackgroundColor(Color.BLACK);
			BaseFragment detailsDeal = (BaseFragment) this.getParentFragment();
			if(detailsDeal != null)
				detailsDeal.onActivityResult(102, Activity.RESULT_OK, null);
		}
	}
	
	/**標題時間閃爍*/
	private void updatePushFirstView(){
		
		if (stkItem != null )
		{
			// The time stamp is built as hour:minute:second, so any change in those three fields
			// flashes the time underline.
			String currTimeStamp = String.format("%s:%s:%s",
				stkItem.hour
				, stkItem.minute
				, stkItem.second);
			
			if (lastTimeStamp.equals(currTimeStamp) == false)
			{
				Utility.doPushAnimation(activity, timeUnderline, R.anim.push_fade_in_out);
				timeView.setSTKItem(stkItem);
				timeView.invalidate();
			}
			
			// Deal and up/down flash only when a previous value exists and differs, so the first
			// refresh after setFirstView leaves them still.
			if (lastStkItem.deal != null && lastStkItem.deal.equals(stkItem.deal) == false)
			{
				Utility.doPushAnimation(activity, dealUnderline, R.anim.push_fade_in_out);
				dealView.setSTKItem(stkItem);
				dealView.invalidate();
			}
			
			if (lastStkItem.upDnPrice != null && lastStkItem.upDnPrice.equals(stkItem.upDnPrice) == false)
			{
				Utility.doPushAnimation(activity, updnUnderline, R.anim.push_fade_in_out);
				updnView.setSTKItem(stkItem);
				updnView.invalidate();
			}
			
			// Stored after the comparisons so the next push compares against this one.
			lastTimeStamp = currTimeStamp;
			lastStkItem.deal = stkItem.deal;
			lastStkItem.upDnPrice = stkItem.upDnPrice;
		}
	}

	private void updateTitleCode()
	{
		// Overseas items and both kinds of option show the name only; other stocks show name and
		// code, such as "Foo(1234)".
		if (stockTitleView != null && stkItem != null)
		{
			if (STKItem.isOverseasItem(stkItem))
				stockTitleView.setText(stkItem.name);
			else if(STKItem.isTWOption(stkItem)){				
				stockTitleView.setText(stkItem.name);
			}
			else if(STKItem.isOSOption(stkItem)){
				stockTitleView.setText(stkItem.name);
			}				
			else
				stockTitleView.setText(stkItem.name+"("+stkItem.code+")");
		}
	}
	
	/**標題個股資料*/
	private void updateTitleData(){
		
		// Rebinds all three header views to the current stkItem without any flash.
		timeView.setSTKItem(stkItem);
		dealView.setSTKItem(stkItem);
		updnView.setSTKItem(stkItem);
		
		timeView.invalidate();
		dealView.invalidate();
		updnView.invalidate();
		
	}
	
	/**
	 * Draws priceitems, its own copy of the table, with one row per level. The current-deal row
	 * gets the total volume and a status label, and the row views are recycled through ViewHolder.
	 */
	private class CustomAdapter extends BaseAdapter
	{
		private int dealVolumeFontSizeWidth;
		private int statusFontSizeWidth;
		private int otherFontSizeWidth;
		private List<PriceItem> priceitems;
		private LayoutInflater mInflater;
		private Activity activity;
		/**
		 * The adapter's own stock reference, set through setItemData; getCount returns 0 until it
		 * is set.
		 */
		protected STKItem stkItem;

		public CustomAdapter(Activity activity)
		{
			this.activity = activity;
			mInflater = LayoutInflater.from(activity);
			// Splits the width left after a 25-ratio margin into ninths: 2 for the price, 1 for
			// the status, 4 for the bar and 2 for the volume. If 900 pixels remain, the columns
			// are 200, 100, 400 and 200.
			dealVolumeFontSizeWidth = (int)((UICalculator.getWidth(activity) - UICalculator.getRatioWidth(activity, 25)) * 2 / 9);
			statusFontSizeWidth = (int)((UICalculator.getWidth(activity) - UICalculator.getRatioWidth(activity, 25)) / 9);
			otherFontSizeWidth = (int)((UICalculator.getWidth(activity) - UICalculator.getRatioWidth(activity, 25)) * 4 / 9);
			
			// The classic layout uses the full screen width and records the widths in
			// columnWidths, which onCreateView allocates before building this adapter.
			if(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && !newStockDetail && !oddLotMode)
			{
				dealVolumeFontSizeWidth = (int)(UICalculator.getWidth(activity) / 9 * 2);
				statusFontSizeWidth = (int)(UICalculator.getWidth(activity) / 9);
				otherFontSizeWidth = (int)(UICalculator.getWidth(activity) / 9 * 4);
				columnWidths[0] = dealVolumeFontSizeWidth;
				columnWidths[1] = statusFontSizeWidth;
				columnWidths[2] = otherFontSizeWidth;
				columnWidths[3] = dealVolumeFontSizeWidth;
			}
		}
		
		private List<PriceItem> clone(List<PriceItem> originPriceItems)
		{
			// Null or empty input yields a new empty list rather than null.
			if(originPriceItems == null || originPriceItems.isEmpty())
				return new ArrayList<PriceItem>();
			
			List<PriceItem> priceItems = new ArrayList<PriceItem>();
			
			// Iterating a synchronized list needs its lock, so no item can be added to the source
			// while it is being copied.
			synchronized(originPriceItems) {
				for(PriceItem value : originPriceItems)
					priceItems.add(value.clone());
			}
			
			return Collections.synchronizedList(priceItems); 
		}
		
		@Override
	    public int getCount() 
		{
			if(stkItem == null)
				return 0;
				
			if(priceitems == null)
				return 0;
			
			// In new stock detail mode the count is capped: 300 levels show 100 rows, and getView
			// offsets each position by startPosition.
			if(arguments.getBoolean("NewStockDetail"))
			{			
				if(priceitems.size()>MAX_DEAL_COUNT)
					return MAX_DEAL_COUNT;
				else
					return priceitems.size();
			}
			return priceitems.size();
	    }
	    
		@Override
	    public Object getItem(int position) 
	    {
	        // Returns the position itself, not a PriceItem.
	        return position;
	    }

		@Override
	    public long getItemId(int position) 
	    {
	        return position;
	    }

		@Override
	    public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = convertView;
			
			// With startPosition 99, list row 0 draws level 99.
			if(arguments.getBoolean("NewStockDetail"))
				position = position+startPosition;
			
			ViewHolder holder;
			
			// A new row picks one of three layouts from the show mode, sizes each child to its
			// column and row height, and caches the children in a ViewHolder; a recycled row
			// reuses that holder.
			if(view == null)
			{
				if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
				{
					view = mInflater.inflate(R.layout.minute_price_list_item_v3, parent, false);
				}
				else if(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && !newStockDetail && !oddLotMode)
				{
					view = mInflater.inflate(R.layout.minute_price_list_item_classic, parent, false);
				}
				else
				{
					view = mInflater.inflate(R.layout.minute_price_list_item, parent, false);
				}

				holder = new ViewHolder();
				holder.minute_price_main = (LinearLayout) view.findViewById(R.id.minute_price_main);
				holder.minute_price_main.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, rowHeight));
				
				holder.minute_price_dealText = (DratetoTextView) view.findViewById(R.id.minute_price_dealText);
				holder.minute_price_dealText.setStkItemKey("DEAL_MINUTE");
				holder.minute_price_dealText.setLayoutParams(new LinearLayout.LayoutParams(dealVolumeFontSizeWidth, rowHeight));
				holder.minute_price_dealText.setTextMargin(0);
				holder.minute_price_dealText.setGravity(Gravity.RIGHT);
				holder.minute_price_dealText.setTextSize(UICalculator.getRatioWidth(activity, 16));
				
				holder.minute_price_statusText = (DratetoTextView) view.findViewById(R.id.minute_price_statusText);
				holder.minute_price_statusText.setLayoutParams(new LinearLayout.LayoutParams(statusFontSizeWidth, rowHeight));
				holder.minute_price_statusText.setTextMargin(0);
				holder.minute_price_statusText.setGravity(Gravity.CENTER);
				holder.minute_price_statusText.setTextSize(UICalculator.getRatioWidth(activity, 16));

				holder.progressBarLayout = (FrameLayout)view.findViewById(R.id.progressBarLayout);
				// The bar is two pixels shorter than the row.
				holder.progressBarLayout.setLayoutParams(new LinearLayout.LayoutParams(otherFontSizeWidth, rowHeight-2));

				holder.volumeProgressBar = (ProgressBar) view.findViewById(R.id.volumeProgressBar);
				holder.volumeProgressBar.setLayoutParams(new FrameLayout.LayoutParams(otherFontSizeWidth, rowHeight-2));
				
				holder.singleVolumeLayout = (LinearLayout)view.findViewById(R.id.singleVolumeLayout);
				holder.singleVolumeLayout.setLayoutParams(new FrameLayout.LayoutParams(otherFontSizeWidth, rowHeight-2));

				holder.minute_price_combine_volumeText = (FinanceTickView) view.findViewById(R.id.minute_price_combine_volumeText);
				// In odd-lot mode the combined volume view reads the odd-lot volume key.
				holder.minute_price_combine_volumeText.setColumnKey(oddLotMode?"COMBINE_ODD_VOLUME":"COMBINE_VOLUME");
				holder.minute_price_combine_volumeText.setIsNewStockDetail(newStockDetail);
				holder.minute_price_combine_volumeText.setIsOddLotView(oddLotMode);
				holder.minute_price_combine_volumeText.setGravity(Gravity.LEFT);
				holder.minute_price_combine_volumeText.setTextSize(UICalculator.getRatioWidth(activity, 16));

				holder.minute_price_volumeText = (FinanceTickView) view.findViewById(R.id.minute_price_volumeText);
				// The classic layout narrows the volume column by a 5-ratio margin.
				if(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && !newStockDetail && !oddLotMode)
				{
					holder.minute_price_volumeText.setLayoutParams(new LinearLayout.LayoutParams(dealVolumeFontSizeWidth - (int)UICalculator.getRatioWidth(activity, 5), rowHeight));
				}
				else
				{
					holder.minute_price_volumeText.setLayoutParams(new LinearLayout.LayoutParams(dealVolumeFontSizeWidth, rowHeight));
				}
				holder.minute_price_volumeText.setColumnKey("SIMPLE_VOLUME");
				holder.minute_price_volumeText.setGravity(Gravity.RIGHT);
				holder.minute_price_volumeText.setTextSize(UICalculator.getRatioWidth(activity, 16));
				styleVolumeText(holder.minute_price_volumeText);

				view.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) view.getTag();
			}
			
			// stkItem 需每次更新
			holder.minute_price_volumeText.setSTKItem(stkItem);
			holder.minute_price_combine_volumeText.setSTKItem(stkItem);
			holder.minute_price_dealText.setSTKItem(stkItem);

			PriceItem priceItem = null;

			// A position past the end of the copy draws a placeholder: "--" for the price, an
			// empty bar and "0" for the volume.
			if(position < priceitems.size())
				priceItem = priceitems.get(position);

			try
			{
				holder.minute_price_dealText.setText(priceItem != null ? priceItem.price : "--");
			}
			catch(Exception e)
			{
			}
			
			// Price color is set even for a placeholder row; applyPriceColor then uses color 0.
			applyPriceColor(stkItem, priceItem, holder.minute_price_dealText);
			holder.minute_price_dealText.invalidate();

			if(priceItem != null)
				updateStatusText(priceItem,holder.minute_price_statusText,statusFontSizeWidth);

			// Bar length is the level's volume against maxVolume, the largest level.
			holder.volumeProgressBar.setMax((int)maxVolume);
			
			if(priceItem != null)
				holder.volumeProgressBar.setProgress(Integer.parseInt(Long.toString(priceItem.volume)));
			else
				holder.volumeProgressBar.setProgress(0);
			
			if(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && !newStockDetail && !oddLotMode)
			{
				holder.volumeProgressBar.setPadding(0, 5, 0, 5);
			}
			
			// Only real rows go to the updateVolumeBar hook.
			if(priceItem != null)
				updateVolumeBar(position, holder.volumeProgressBar);

			// Finds the current deal for marking the row. Regular mode uses stkItem.deal. Odd-lot
			// mode uses element 3 of the newest odd-lot tick when bit 0x0100 of
			// oddIntraProductStatus is set, and oddIntraDeal otherwise. Any parse failure leaves
			// 0.
			double deal = 0;
			
			try{
				if(!oddLotMode)
				{
					deal = Double.parseDouble(stkItem.deal);
				}else
				{
					if((Long.valueOf(BaseMinutePrice.this.stkItem.oddIntraProductStatus) & 0x0100) > 0)
					{
						if(BaseMinutePrice.this.stkItem.oddIntraTick != null && BaseMinutePrice.this.stkItem.oddIntraTick.size()>0 && BaseMinutePrice.this.stkItem.oddIntraTick.get(0).length>0)
							deal = Double.parseDouble(BaseMinutePrice.this.stkItem.oddIntraTick.get(0)[3]);
					}else
					{
						deal = Double.parseDouble(stkItem.oddIntraDeal);
					}
				}
				
			}catch(Exception e){
				e.printStackTrace();
				deal = 0;
			}
			
			// The row's deal, converted through the fraction format when that display is on, must
			// equal the current deal exactly. A missing row counts as 0, so it is marked only when
			// the current deal is also 0.
			if((priceItem != null ? 
					CommonUtility.isShowFraction(activity, BaseMinutePrice.this.stkItem) ?
						Double.parseDouble(STKItemUtility.convertFractionFormat(BaseMinutePrice.this.stkItem.specialTag, String.valueOf(priceItem.deal))) :
						priceItem.deal					:
					0) 
				- deal == 0)
			{
				// The current-deal row carries the total volume as a whole number.
				holder.minute_price_combine_volumeText.setText(String.valueOf((long)totalVolume));
				
				// Odd-lot rows also get the newest tick's volume: element 4 of the first cached
				// tick minus that of the second, such as 1500 and 1200 giving "300.0", or element
				// 4 alone when just one tick is cached.
				if(oddLotMode)
				{
					if(tickCache != null && tickCache.size() > 0)
					{
						String tickMinute = "";
						
						if(tickCache.size() == 1)
							tickMinute = tickCache.get(0)[4];
						else
							tickMinute = String.valueOf(Double.parseDouble(tickCache.get(0)[4]) - Double.parseDouble(tickCache.get(1)[4]));	
						String [] tickInfo = {tickMinute};
						holder.minute_price_combine_volumeText.setTickData(tickInfo);	
					}else
					{
						holder.minute_price_combine_volumeText.setTickData(null);
					}
				}
				
				// Status label from DEAL_VOL_DEAL_NAME, white in the classic layout and yellow
				// elsewhere.
				holder.minute_price_statusText.setText(messageProperties.getProperty("DEAL_VOL_DEAL_NAME", "現"));
				if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && !newStockDetail && !oddLotMode)
				{					
					holder.minute_price_statusText.setTextColor(Color.WHITE);
				}
				else
				{					
					holder.minute_price_statusText.setTextColor(Color.YELLOW);
				}
				holder.minute_price_statusText.invalidate();
			}
			else
				holder.minute_price_combine_volumeText.setText(null);

			holder.minute_price_volumeText.setText(priceItem != null ? priceItem.vol : "0");
				
			if(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && !newStockDetail && !oddLotMode)
				holder.minute_price_volumeText.setTextColor(Color.WHITE);
			else
				holder.minute_price_volumeText.setTextColor(SkinUtility.getColor(SkinKey.A18));
			
			holder.minute_price_volumeText.invalidate();
			holder.minute_price_combine_volumeText.invalidate();

			// Classic rows take no touch handling; elsewhere every row forwards touches to one
			// shared gesture detector, so tapping a row opens the sort menu.
			if(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && !newStockDetail && !oddLotMode)
			{
				return view;
			}				
			else
			{	
				if(gestureDetector == null)
				{		
					gestureDetector = new GestureDetector(activity, new GestureWindowListView());
				}
				
				view.setOnTouchListener(new View.OnTouchListener()
				{
					@Override
					public boolean onTouch(View view, MotionEvent event)
					{
						return gestureDetector.onTouchEvent(event);
					}
				});
				return view;
			}
		}

		public void setItemData(STKItem newStkItem)
		{
			stkItem = newStkItem;
		}
		
		/**
		 * The adapter keeps a copy, so later changes to priceItems show only after the next
		 * setPriceData and notifyDataSetChanged.
		 */
		public void setPriceData(List<PriceItem> newPriceItems)
		{
			priceitems = clone(newPriceItems);
		}

		class ViewHolder
		{
			private DratetoTextView minute_price_dealText;
			private DratetoTextView minute_price_statusText;
			private LinearLayout minute_price_main;
			private FinanceTickView minute_price_combine_volumeText;
			private FinanceTickView minute_price_volumeText;
			private ProgressBar volumeProgressBar;
			private FrameLayout progressBarLayout;
			private LinearLayout singleVolumeLayout;
		}
		
		/**
		 * Created by the first getView that needs it and shared by every row.
		 */
		private GestureDetector gestureDetector = null;
	}
	
	/**
	 * Turns list gestures into actions. A confirmed single tap opens the sort menu, and a double
	 * tap asks the parent fragment or the app observer to change windows.
	 */
	protected class GestureWindowListView extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e)
		{
			try {				
				// The chosen position sets sortType and posts MSG_SORT; cancel leaves the order
				// unchanged.
				sortMenuDialog = DialogUtility.showMenuAlertDialog
					(
						activity,
						sortMenuItems, 
						messageProperties.getProperty("DEAL_VOL_PLEASE_SELECT_SORT_TYPE", ""),
						true,						 
						messageProperties.getProperty("CANCEL", ""),
						new AdapterView.OnItemClickListener()
						{
							@Override
							public void onItemClick(AdapterView<?> parent, View v, int position, long id)
							{
								// The dialog closes before the sort message is posted.
								sortMenuDialog.dismiss();
								
								switch (position)
								{
								case 0:
									sortType = SORT_PRICE_DESC;
									handler.sendEmptyMessage(MSG_SORT);
									break;
									
								case 1:
									sortType = SORT_PRICE_ASC;
									handler.sendEmptyMessage(MSG_SORT);
									break;
									
								case 2:
									sortType = SORT_VOLUME_DESC;
									handler.sendEmptyMessage(MSG_SORT);
									break;
									
								case 3:
									sortType = SORT_VOLUME_ASC;
									handler.sendEmptyMessage(MSG_SORT);
									break;
								}
							}
						}
					);
				
				sortMenuDialog.show();
			} catch (Exception e1) {				
				e1.printStackTrace();
			}
			// Consumed even when the dialog could not be shown.
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e)
		{
			// In the multiple-window mode the parent gets code 100 with the "Area" argument when
			// "Simple" is set, otherwise code 101.
			if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
			{
				if(arguments.getBoolean("Simple"))
					getParentFragment().onActivityResult(100, arguments.getInt("Area"), null);
				else
					getParentFragment().onActivityResult(101, 0, null);
			}
			else if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW || newStockDetail)
			{				
				// Double-window and new stock detail modes broadcast a window change carrying the
				// "FRAME" argument; without one, nothing happens.
				String newFrame = arguments.getString("FRAME");	
				if(newFrame == null)
					return true;			
						
				Bundle bundle = new Bundle();
				bundle.putString("FRAME", newFrame);
				AppInfo.observer.notifyObserver(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, bundle, null);
			}
			
			return true;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e)
		{
			// Consuming the whole double-tap sequence keeps its later events from reaching other
			// handlers.
			return true;
		}

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
	}

	public BaseMinutePrice()
	{
		// Both push callbacks are empty; the object exists to be added to and removed from
		// NetworkManager.
		networkObserver = new com.drateto.network.IObserver()
		{
			@Override
			public void pushMessage(String endPoint, String errorMsg)
			{
			}
			
			@Override
			public void pushAlarm(String request, String message, byte[] content)
			{
			}
		};
		
		// Like the GETTICK callback, the D2 tick reply replaces minuteTickData, fills tickCache
		// and sets isQueryTick.
		queryTickcallbackV3 = new ICallback() {
			
			@Override
			public void callback(TelegramData td) {
				// Replies to an older tick request are dropped without a view change, while the
				// GETTICK callback below dismisses the classic progress in that case.
				if(td.packageNo != tickPackageNo) {
					return;
				}

				if(td.peterCode != 0 || td.gatewayCode != 0) {
					String errorText = String.format("gatewayCode=%s\npeterCode=%s",
							Integer.toString(td.gatewayCode),
							Integer.toString(td.peterCode));

					Message msg = new Message();
					msg.what = MSG_SHOW_ERROR;
					msg.obj = errorText;
					handler.sendMessage(msg);
					return;
				}

				TickData tt = new TickData();
				// A null parse result leaves minuteTickData, tickCache and isQueryTick as they
				// were.
				tt = ParserTelegram.parseTickV3(td.json, stkItem);
				if(tt != null) {
					minuteTickData = tt;
					tickCache = new ArrayList<String[]>(minuteTickData.tick);
					applyTickData();
					calculateTotal();
					isQueryTick = true;
				}
			}
			
			@Override
			public void callbackTimeout() {
				Message msg = new Message();
				msg.what = MSG_SHOW_ERROR;
				msg.obj = "HANDLER_CALLBACK_TIMEOUT";
				handler.sendMessage(msg);				
			}
		};
		
		// Reply handler for the GETTICK query sent to the server by name.
		queryTickcallback = new ICallback()
		{
			@Override
			public void callback(TelegramData td)
			{	
				if(td.packageNo != tickPackageNo)
				{
					if(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && !newStockDetail && !oddLotMode){
						Message msg = new Message();
						msg.what = MSG_DISMISS_PROGRESS;
						handler.sendMessage(msg);
					}						
					return;
				}

				if(td.peterCode != 0 || td.gatewayCode != 0)
				{
					String errorText = String.format("gatewayCode=%s\npeterCode=%s", 
							Integer.toString(td.gatewayCode), 
							Integer.toString(td.peterCode));
					
					Message msg = new Message();
					msg.what = MSG_SHOW_ERROR;
					msg.obj = errorText;
					handler.sendMessage(msg);
					return;
				}

				TickData tt = new TickData();
				// The reply bytes are copied, and the odd-lot flag selects how they are parsed.
				tt = ParserTelegram.parseGETTICK(CommonUtility.copyByteArray(td.content), oddLotMode);
				if(tt != null)
				{
					// Order matters: the tick cache must be filled before calculateTotal sums it,
					// and isQueryTick is set last, so pushes start merging only after this reply
					// has been applied.
					minuteTickData = tt;
					tickCache = new ArrayList<String[]>(minuteTickData.tick);
					applyTickData();
					calculateTotal(); 
					isQueryTick = true;
					
					// Classic mode closes the parent's progress dialog once the ticks are applied.
					if(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && !newStockDetail && !oddLotMode)
					{
						Message msg2 = new Message();
						msg2.what = MSG_DISMISS_PROGRESS;
						handler.sendMessage(msg2);
					}
				}
			}

			@Override
			public void callbackTimeout()
			{
				Message msg = new Message();
				msg.what = MSG_SHOW_ERROR;
				msg.obj = "HANDLER_CALLBACK_TIMEOUT";
				handler.sendMessage(msg);				
			}
		};
	}
	
	//成交明細
	protected void parseDealTicks()
	{
		// Rebuilds priceItems from the deal-volume reply: the display strings come from Deal and
		// Vol, the numbers from OrginalDeal and OrginalVol.
		if (dealTickData == null)
			return ;
		
		// Reset even when the reply has no items, in which case the old rows stay and the bars
		// have no maximum.
		maxVolume = -1;
	
		if(dealTickData.TickItems.size() > 0)
		{
			if(priceItems == null)
			{
				priceItems = Collections.synchronizedList(new ArrayList<PriceItem>()); 
			}
			else
			{
				priceItems.clear();
			}				
	
			for(int i = 0; i < dealTickData.TickItems.size(); i++)
			{
				PriceItem priceItem = new PriceItem();
				TickItem tickItem = dealTickData.TickItems.get(i);
				
				priceItem.price = tickItem.Deal;
				priceItem.vol = tickItem.Vol;
				priceItem.deal = Double.parseDouble(tickItem.OrginalDeal);
				// The volume is parsed as a float and truncated, so "1234.0" becomes 1234.
				priceItem.volume = (long)Float.parseFloat(tickItem.OrginalVol);
				priceItems.add(priceItem);
			}
			// The largest level volume comes from the reply instead of being computed.
			maxVolume = dealTickData.minutePriceMaxVolume;
		}
	}
	
	protected void updateStockValues()
	{
		// Refreshes the cached prices, the running volume and the total from stkItem. Each price
		// is parsed on its own, and a failure sets only that one to 0.0.
		if(stkItem == null)
			return;
		
		try
		{
			if(oddLotMode)
				openPrice = Double.parseDouble(stkItem.oddIntraOpen);
			else
				openPrice = Double.parseDouble(stkItem.open);
		}
		catch( Exception e )
		{
			openPrice = 0.0;
		}
		try
		{
			if(oddLotMode)
				highPrice = Double.parseDouble(stkItem.oddIntraHi);					
			else
				highPrice = Double.parseDouble(stkItem.hi);
		}
		catch( Exception e )
		{
			highPrice = 0.0;
		}
		try
		{
			if(oddLotMode)
				lowPrice = Double.parseDouble(stkItem.oddIntraLow);
			else
				lowPrice = Double.parseDouble(stkItem.low);	
		}
		catch( Exception e )
		{
			lowPrice = 0.0;
		}
		try
		{
			yClosePrice = Double.parseDouble(stkItem.yClose);	
		}
		catch( Exception e )
		{
			yClosePrice = 0.0;
		}
		try
		{
			upLimitPrice = Double.parseDouble(stkItem.upPrice);				
		}
		catch( Exception e )
		{
			upLimitPrice = 0.0;
		}
		try
		{
			downLimitPrice = Double.parseDouble(stkItem.downPrice);
		}
		catch( Exception e )
		{
			downLimitPrice = 0.0;
		}

		// Odd-lot mode reads oddIntraVolume and oddIntraStartDay instead of volume and startDay.
		if(oddLotMode)
		{
			if (stkItem != null && stkItem.oddIntraVolume != null)
			{			
				volume = Integer.parseInt(stkItem.oddIntraVolume);
			}
			
			// previousVolume is seeded only while it is still 0.
			if(previousVolume == 0)
				previousVolume = volume;
				
			if(stkItem != null && stkItem.oddIntraStartDay != null)
			{
				startDay = stkItem.oddIntraStartDay;
				totalVolume = Double.parseDouble(startDay);
			}
		}
		else
		{
			if (stkItem != null && stkItem.volume != null)
			{	
				// Market "06" volumes are multiplied by 1000 here, so "1.5" becomes 1500.
				if(stkItem.marketType.equals("06")){
					volume = (int) (Double.parseDouble(stkItem.volume)*1000);
				}
				else{
					volume = Integer.parseInt(stkItem.volume);
				}
			}
			
			if(previousVolume == 0)
				previousVolume = volume;
				
			// startDay also becomes the displayed total volume.
			if(stkItem != null && stkItem.startDay != null)
			{
				startDay = stkItem.startDay;
				totalVolume = Double.parseDouble(startDay);
			}
		}
	}	
	
	protected void applyTickData()
	{
		// Counts the leading ticks newer than the running volume, merges their volumes into the
		// price levels, and posts a redraw. With volume 1000 and element 4 of 1300, 1150, 1000,
		// the first two ticks are merged.
		if(minuteTickData != null && minuteTickData.tick != null)
		{		
			int length = 0;
			int i = 0;
			
			// 計算成交量大於目前總量的明細筆數
			while(i < minuteTickData.tick.size())
			{ 
				// A row with five or fewer elements cannot stop the count and is taken as new.
				if(minuteTickData.tick.get(i).length>4 && Long.parseLong(minuteTickData.tick.get(i)[4]) <= volume)
					break;
				
				++length;
				i++;
			}
			
			if(length > 0)
			{
				FinanceFormat.formatPrice(stkItem.marketType, oddLotMode?stkItem.oddIntraDeal:stkItem.deal);
				// Each new tick becomes a pair: its price formatted from element 3 and its volume
				// from element 6.
				String[][] array = new String[length][2];
				
				for(i = 0; i < length; i++)
				{
					if(i <= minuteTickData.tick.size()-1)
					{
						array[i][0] = FinanceFormat.formatPrice(stkItem.marketType, minuteTickData.tick.get(i)[3]);
						array[i][1] = minuteTickData.tick.get(i)[6];
						
						// Returning here also skips the MSG_UPDATE_VIEW post at the end.
						if(array[i][1].equals("NO"))// 明細成交量出現NO，不進行分時量表更新
							return;
						else
							Double.parseDouble(array[i][1]);
					}
				}
				
				// Takes the latest total volume from stkItem, so the next merge picks up only
				// ticks after it. Any parse failure keeps the previous value.
				try{
					if(stkItem != null){
						if(oddLotMode){
							if(stkItem.oddIntraVolume != null){
								int volume;
								// Market "06" scales by stkItem.unit, or by 1000 without one:
								// "2.5" becomes 2500, or 250 with unit "100".
								if(stkItem.marketType.equals("06")){
									volume = (int) (Double.parseDouble(stkItem.oddIntraVolume)*(stkItem.unit==null?1000:Integer.parseInt(stkItem.unit)));
								}
								else{
									volume = Integer.parseInt(stkItem.oddIntraVolume);
								}
								this.volume = volume;
							}
							startDay = stkItem.oddIntraStartDay;
						}else{
							if(stkItem.volume != null){
								int volume;
								if(stkItem.marketType.equals("06")){
									volume = (int) (Double.parseDouble(stkItem.volume)*(stkItem.unit==null?1000:Integer.parseInt(stkItem.unit)));
								}
								else{
									volume = Integer.parseInt(stkItem.volume);
								}
								this.volume = volume;
								startDay = stkItem.startDay;
							}
						}
					}
				}catch(Exception e){}

				
				// Without a list, the first tick starts a new one. Each later tick whose price
				// equals an existing level's price is added to that level and marked "NO", so
				// addPriceItem skips it.
				if(priceItems == null)
				{
					priceItems = Collections.synchronizedList(new ArrayList<PriceItem>());
					PriceItem priceItem = new PriceItem();
	
					priceItem.price = FinanceFormat.formatPrice(stkItem.marketType, array[0][0]);
					priceItem.vol = array[0][1];
					priceItem.deal = Double.parseDouble(array[0][0]);
					priceItem.volume = Long.parseLong(array[0][1]);
					priceItems.add(priceItem);
					
					int k = array.length;
					for (i = 1; i < k; i++)
					{
						int sum = priceItems.size();
						for(int j = 0; j < sum; j++)
						{
							if(array[i][0] != null && Double.parseDouble(array[i][0]) == Double.parseDouble(priceItems.get(j).price))
							{	
								long newVolume;
								if(stkItem.marketType.equals("06"))
									newVolume = (int) (Double.parseDouble(array[i][1])*(stkItem.unit==null?1000:Integer.parseInt(stkItem.unit)));
								else
									newVolume = Integer.parseInt(array[i][1]);
								
								priceItems.get(j).volume = priceItems.get(j).volume + newVolume;
								priceItems.get(j).vol = Long.toString(priceItems.get(j).volume);
								array[i][0] = "NO";
								break;
							}
						}
						addPriceItem(array,i);
					}
				}
				else
				{
					// Each tick whose price equals a level's deal adds its volume to that level.
					// For example, level 10.5 at 2000 plus a 3-lot tick at 10.5 gives 2003, and
					// the level's vol string becomes "2003".
					int k = array.length;
					for (i = 0; i < k; i++)
					{
						int sum = priceItems.size();
						for(int j = 0; j < sum; j++)
						{
							if(Double.parseDouble(array[i][0]) == priceItems.get(j).deal)
							{
								long newVolume;
								if(stkItem.marketType.equals("06"))
									newVolume = (int) (Double.parseDouble(array[i][1])*(stkItem.unit==null?1000:Integer.parseInt(stkItem.unit)));
								else
									newVolume = Integer.parseInt(array[i][1]);
								
								if(j <= priceItems.size()-1)
								{
									priceItems.get(j).volume = priceItems.get(j).volume + newVolume;
									priceItems.get(j).vol = Long.toString(priceItems.get(j).volume);
								}
								else
								{
									PriceItem priceItemtmp = new PriceItem();
									priceItemtmp.volume = priceItems.get(j).volume + newVolume;
									priceItemtmp.vol = Long.toString(priceItemtmp.volume);
									priceItems.add(priceItemtmp);
								}
								// Marking the tick "NO" makes addPriceItem skip it; unmatched
								// ticks become new levels.
								array[i][0] = "NO";
								break;
							}
						}
						addPriceItem(array,i);
					}
				}
				
				// Raises maxVolume to the largest level; it is never lowered here.
				for(i = 0; i < priceItems.size(); i++)
					if(maxVolume < priceItems.get(i).volume)
						maxVolume = priceItems.get(i).volume;
			}	
			// The redraw is posted whether or not any tick was new.
			if (handler.hasMessages(MSG_CLEAR_LIST))
			{
				handler.removeMessages(MSG_CLEAR_LIST);
			}
			handler.sendEmptyMessage(MSG_UPDATE_VIEW);
		}
	}
	
	/**新增item*/
	protected void addPriceItem(String[][] array,int i){
		
		// Skips entries that are null or already marked "NO" by a merge. For market "06" the
		// volume is scaled by stkItem.unit, or by 1000 without one: "0.5" becomes 500.
		String dealVolStr="";
		
		if(array[i][0] != null && !array[i][0].equals("NO"))
		{
			if(stkItem.marketType.equals("06"))
				dealVolStr = String.valueOf((int) (Double.parseDouble(array[i][1])*(stkItem.unit==null?1000:Integer.parseInt(stkItem.unit))));
			else 
				dealVolStr = String.valueOf(Long.parseLong(array[i][1]));
			
			PriceItem priceItem = new PriceItem();
			priceItem.price = FinanceFormat.formatPrice(stkItem.marketType, array[i][0]);
			priceItem.vol = FinanceFormat.formatVolume(activity, stkItem.marketType, dealVolStr);
			priceItem.deal = Double.parseDouble(array[i][0]);
			priceItem.volume = Long.parseLong(dealVolStr);
			priceItems.add(priceItem);
		}
	}
	
	//交換兩個資料位置
	protected void swapPriceItems(int index)
	{
		// Swaps the field values of rows index and index + 1, not the objects; an index without a
		// following row does nothing.
		if(priceItems.size() > 0 && priceItems.size() - 1 >= index + 1)
		{
			String tmpStr;
			double tmpDouble;
			long tmpLong;
	
			PriceItem priceItem1 = priceItems.get(index);
			PriceItem priceItem2 = priceItems.get(index + 1);
			
			tmpStr = priceItem2.price;
			priceItem2.price = priceItem1.price;
			priceItem1.price = tmpStr;
			
			tmpStr = priceItem2.vol;
			priceItem2.vol = priceItem1.vol;
			priceItem1.vol = tmpStr;
			
			tmpDouble = priceItem2.deal;
			priceItem2.deal = priceItem1.deal;
			priceItem1.deal = tmpDouble;
			
			tmpLong = priceItem2.volume;
			priceItem2.volume = priceItem1.volume;
			priceItem1.volume = tmpLong;
		}
	}
	
	//處理資料
	protected void queryDealVolume()
	{
		// Outside classic mode the progress layout shows until the reply arrives.
		if (CommonInfo.showMode != CommonInfo.SHOW_MODE_OLD_VERSION || newStockDetail || oddLotMode)
		{
			Message msg = new Message();
			msg.what = MSG_SHOW_LIST;
			handler.sendMessage(msg);
		}
		
		// First request of a load. It is sent only when stkItem has both a code and a market type;
		// without them the progress is dismissed and nothing is queried.
		if (stkItem != null)
		{
			if(stkItem.code != null && stkItem.marketType != null){
				// D2 takes the price letter in the case of sortCode: "d" sends "p", and anything
				// else sends "P".
				if(CommonInfo.isRDX()) {
					// 使用D2的查詢
					String tmpSortCode = DEFAULT_SORT_LOWER.equals(sortCode) ? PRICE_SORT_LOWER : PRICE_SORT_UPPER;
					dealVolPackageNo = PublishTelegram.getInstance().publishD2QTelegram(
							FunctionTelegram.getInstance().getDealVolV3(stkItem.code, tmpSortCode),
							queryDealVolV3);
				} else {
					PublishTelegram publishTelegram = PublishTelegram.getInstance();
					String code = stkItem.code;
					// Odd-lot mode queries the code with the ".OD" suffix.
					if(oddLotMode){			
						code = code + ".OD";
					}
					dealVolPackageNo = publishTelegram.send
							(
									publishTelegram.getServerName(code, true),
									FunctionTelegram.getInstance().getDealVol(code, stkItem.marketType, sortCode),
									queryDealVol
							);
				}
				
				// A negative package number means the send failed; a toast shows errorText for it
				// and the progress is dismissed.
				if(dealVolPackageNo < 0)
				{
					ToastUtility.showMessage(activity, errorText(dealVolPackageNo));
					
					Message msg = new Message();
					msg.what = MSG_DISMISS_PROGRESS;
					handler.sendMessage(msg);
				}
			}
			else{
				Message msg = new Message();
				msg.what = MSG_DISMISS_PROGRESS;
				handler.sendMessage(msg);
			}
		}
		else
		{
			// Without a stock the not-supported view shows, and in classic mode the parent's
			// progress dialog is closed.
			setNotSupportView(null);
			if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && !newStockDetail && !oddLotMode)
			{
				BaseFragment detailsDeal = (BaseFragment) this.getParentFragment();
				detailsDeal.progressHelper.dismissProgressDialog();
			}
		}
	}
	
	/**
	 * Back to price high-to-low with sort code "D" and the list scrolled to the top.
	 */
	protected void resetSortState() {
		lastSortType = SORT_PRICE_DESC;
		sortType = lastSortType;
		sortTypeName = DEFAULT_SORT_UPPER;
		sortCode = sortTypeName;
		scrollPosition = 0;
		scrollTop = 0;
	}
	
	String sortTypeName;
	
	protected void toggleSortOrder()
	{
		// Only the letter case of sortCode flips, whatever sortType was chosen.
		lastSortType = sortType;
		sortCode = DEFAULT_SORT_UPPER.equals(sortCode) ? DEFAULT_SORT_LOWER : DEFAULT_SORT_UPPER;
		sortTypeName = sortCode;
		
		// The sort runs locally; the flipped code reaches the server only with the next
		// deal-volume query.
		sortPriceItems();
		
		// The adapter is updated on the UI thread, where it copies the sorted rows.
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				adapter.setItemData(stkItem);
				adapter.setPriceData(priceItems);
				adapter.notifyDataSetChanged();
			}
		});
	}
	
    // 排序價、量
	protected void sortPriceItems()
	{
    	// Bubble sort under the list's lock. Each pass pushes the extreme of the remaining rows to
    	// the end through swapPriceItems, and strict comparisons keep equal values in order. Price
    	// high-to-low turns deals 10.0, 10.5, 10.2 into 10.5, 10.2, 10.0.
    	if(priceItems.size() == 0)
    		return ;
    	synchronized(priceItems) {
    		try
    		{
    			if (sortType == SORT_PRICE_DESC || sortType == SORT_PRICE_ASC)
    			{
    				for (int i = 0 ; i < priceItems.size() - 1 ; i++)
        			{
        				for (int j = 0 ; j < priceItems.size() - i - 1 ; j++)
        				{
        					PriceItem priceItem1 = priceItems.get(j);
        					PriceItem priceItem2 = priceItems.get(j + 1);
        					
        					if (sortType == SORT_PRICE_DESC)
        					{
        						if (priceItem2.deal > priceItem1.deal)
        							swapPriceItems(j);
        					}
        					else if (sortType == SORT_PRICE_ASC)
        					{
        						if (priceItem2.deal < priceItem1.deal)
        							swapPriceItems(j);
        					}
        				}
        			}
    			}
    			else
    			{
    				// Any sort other than the two price orders compares volume.
    				for (int i = 0 ; i < priceItems.size() - 1 ; i++)
        			{
        				for (int j = 0 ; j < priceItems.size() - i - 1 ; j++)
        				{
        					PriceItem priceItem1 = priceItems.get(j);
        					PriceItem priceItem2 = priceItems.get(j + 1);
        					
        					if (sortType == SORT_VOLUME_DESC)
        					{
        						if (priceItem2.volume > priceItem1.volume)
        							swapPriceItems(j);
        					}
        					else if (sortType == SORT_VOLUME_ASC)
        					{
        						if (priceItem2.volume < priceItem1.volume)
        							swapPriceItems(j);
        					}
        				}
        			}
    			}
    		}
    		catch (Exception e)
    		{
    			e.printStackTrace();
    			
    			// On failure the user may reload: confirming replaces both tick holders and
    			// priceItems with empty ones and runs init again.
    			DialogUtility.showTwoButtonAlertDialog(activity, 
    					"資料處理異常，是否重新整理畫面資料?", 
    					"確定", 
    					new DialogInterface.OnClickListener()
    					{
    						@Override
    						public void onClick(DialogInterface dialog, int which)
    						{
    							priceItems = Collections.synchronizedList(new ArrayList<PriceItem>());
    							dealTickData = new TickData();
    							minuteTickData = new TickData();
    							init();
    						}
    					}, 
    					"取消", 
    					new DialogInterface.OnClickListener()
    					{
    						@Override
    						public void onClick(DialogInterface dialog, int which) {}
    					}, 
    					false, 
    					false).show();
    		}
		}
	}
	
	@Override
	protected void onNetworkStatus(NetworkStatus status)
	{
		// Status 0 from the server this stock is queried on reloads the data. From the server used
		// for register, outside composite mode, it registers the code again. Any other status only
		// dismisses the progress.
		if (status.status == 0)
		{
			PublishTelegram pt = PublishTelegram.getInstance();
			if (status.serverName.equals(pt.getServerName(stkItem.code, true)))
				refreshData();
			else if (status.serverName.equals(pt.getServerName(stkItem.code, false)) && !isCompositeMode)
				pt.register(pt.getServerName(stkItem.code, false), stkItem.code);
		}
		else
		{
			Message msg = new Message();
			msg.what = MSG_DISMISS_PROGRESS;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void changeStock()
	{
		// Replies for the previous stock no longer match and are dropped.
		dealVolPackageNo = -999;
		tickPackageNo = -999;
		stockPackageNo = -999;
		
		notSupported = false;
		resetSortState();
		
		previousVolume = 0;
		
		// Drops all pending messages, including any MSG_CLEAR_LIST or redraw meant for the
		// previous stock.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void pushStock(STKItem newItem, STKItem oldItem)
	{
		// Odd-lot mode merges the odd-lot ticks.
		ArrayList<String[]> pushTicks = oddLotMode ? newItem.oddIntraTick : newItem.tick;
		
		if (!notSupported && pushTicks != null)
		{
			hasPushed = true;
			
			// 只保留成交量大於目前總量的明細
			ArrayList<String[]> newTicks = new ArrayList<String[]>();
			if (!pushTicks.isEmpty())
			{
				for (int i = 0; i < pushTicks.size(); i++)
				{
					try
					{
						String[] tick = pushTicks.get(i);
						// Keeps ticks whose element 4 is above the running volume; a row that
						// cannot be parsed is skipped.
						if (Long.parseLong(tick[4]) > volume)
							newTicks.add(tick);
					}
					catch (Exception e)
					{
					}
				}
			}
			
			// Only the new ticks are left for applyTickData to merge.
			if (minuteTickData != null && minuteTickData.tick != null)
				minuteTickData.tick = newTicks;
			
			// Must come before applyTickData, which reads the new total volume from stkItem after
			// merging.
			STKItemUtility.copyItem(stkItem, newItem);
			
			// Pushes are merged only after the first tick reply has filled tickCache. New ticks
			// are put at the front so the cache stays newest-first for calculateTotal.
			if (isQueryTick)
			{
				// Redraw is posted by applyTickData and again by calculateTotal;
				// MSG_PUSH_FIRST_VIEW reloads the cached prices between them.
				tickCache.addAll(0, newTicks);
				applyTickData();
				handler.sendEmptyMessage(MSG_PUSH_FIRST_VIEW);
				calculateTotal();
			}
		}
	}

	@Override
	public void updateChange(EnumSet.ObserverType flag, Bundle value, Bundle oldvalue)
	{
		// Replaces stkItem from the composite item in AppInfo, takes its ticks, and advances
		// volume, with the old value kept in previousVolume.
		if (flag == EnumSet.ObserverType.STOCK_PUSH)
		{
			if(notSupported == true)
				return;
			
			hasPushed = true;
			
			stkItem = new STKItem();
			STKItem item = (STKItem)AppInfo.info.getParcelable(AppInfoKey.COMPOSITE_ITEM_DATA);
			
			STKItemUtility.copyItem(stkItem, item);
			
			minuteTickData.tick = stkItem.tick;
			previousVolume = volume;
			// The volume string is parsed as a whole number, without the market "06" scaling used
			// elsewhere.
			volume = Long.parseLong(stkItem.volume);
			handler.sendEmptyMessage(MSG_PUSH_FIRST_VIEW);
		}
		else if (flag == EnumSet.ObserverType.WINDOW_TOUCH)
		{
			// The bundle rides on the message, whose handler case does nothing.
			Message msg = new Message();
			msg.what = MSG_WINDOW_TOUCH;
			msg.setData(oldvalue);
			
			handler.sendMessage(msg);
		}
	}

	protected void updateView()
	{
		// Sorting runs on the calling thread under the list's lock; only the adapter update is
		// posted to the UI thread.
		if (listView != null && adapter != null)
		{
			if (adapter != null)
			{
				sortPriceItems();
				activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						adapter.setItemData(stkItem);
						adapter.setPriceData(priceItems);
						adapter.notifyDataSetChanged();
						
						if(newStockDetail)
						{
							// New stock detail mode reports the list height to the parent: 100
							// rows of 96 pixels give 9610.
							int scrollHeight = adapter.getCount() * rowHeight + 10;
							BaseFragment detailsDeal = (BaseFragment) getParentFragment();
							if(detailsDeal != null)
								detailsDeal.onActivityResult(102, scrollHeight, null);
						}
					}
				});
			}
		}
	}

	@Override
	public void setSTKItem(STKItem item)
	{		
		// In classic mode a change of stock code, or a first stock, drops pending messages and
		// posts MSG_CLEAR_LIST before the new item is taken.
		if(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION)
		{
			if(stkItem != null && stkItem.code != null)
			{
				if(item.code != null && !stkItem.code.equals(item.code))
				{
					handler.removeCallbacksAndMessages(null);
					handler.sendEmptyMessage(MSG_CLEAR_LIST);
				}
			}
			else
			{
				handler.removeCallbacksAndMessages(null);
				handler.sendEmptyMessage(MSG_CLEAR_LIST);
			}
		}
		
		// stkItem becomes a new object filled from item by STKItemUtility.copyItem.
		stkItem = new STKItem();
		STKItemUtility.copyItem(stkItem, item);
		
		// Only non-null fields are parsed, so a price missing from item keeps its previous value.
		if(stkItem != null && stkItem.error == null)
		{
			if(oddLotMode)
			{
				if (stkItem.oddIntraOpen != null)
					openPrice = Double.parseDouble(CommonUtility.transValueString(stkItem.oddIntraOpen));
				
				if (stkItem.oddIntraHi != null)
					highPrice = Double.parseDouble(CommonUtility.transValueString(stkItem.oddIntraHi));
				
				if (stkItem.oddIntraLow != null)
					lowPrice = Double.parseDouble(CommonUtility.transValueString(stkItem.oddIntraLow));
				
				if (stkItem.oddIntraDeal != null)
					dealPrice = Double.parseDouble(CommonUtility.transValueString(stkItem.oddIntraDeal));
				
				if (stkItem.yClose != null)
					yClosePrice = Double.parseDouble(CommonUtility.transValueString(stkItem.yClose));
				
				if (stkItem.upPrice != null)
					upLimitPrice = Double.parseDouble(CommonUtility.transValueString(stkItem.upPrice));
				
				if (stkItem.downPrice != null)
					downLimitPrice = Double.parseDouble(CommonUtility.transValueString(stkItem.downPrice));
				
			}else
			{
				if (stkItem.open != null)
					openPrice = Double.parseDouble(CommonUtility.transValueString(stkItem.open));		
				
				if (stkItem.hi != null)
					highPrice = Double.parseDouble(CommonUtility.transValueString(stkItem.hi));
				
				if (stkItem.low != null)
					lowPrice = Double.parseDouble(CommonUtility.transValueString(stkItem.low));
								
				if (stkItem.deal != null)
					dealPrice = Double.parseDouble(CommonUtility.transValueString(stkItem.deal));
				
				if (stkItem.yClose != null)
					yClosePrice = Double.parseDouble(CommonUtility.transValueString(stkItem.yClose));
			
				if (stkItem.upPrice != null)
					upLimitPrice = Double.parseDouble(CommonUtility.transValueString(stkItem.upPrice));
				
				if (stkItem.downPrice != null)
					downLimitPrice = Double.parseDouble(CommonUtility.transValueString(stkItem.downPrice));
			}
		}
	}
	
	/**
	 * Empty here, so rows get no status text and no bar styling beyond the progress value.
	 */
	void updateStatusText(PriceItem priceItem,DratetoTextView statusText,int statusFontSizeWidth){};
	
	void updateVolumeBar(int position,ProgressBar volumeProgressBar){};
	
	void initExtraViews(){};
	
	void setupExtraViews(){};
	
	/**
	 * Volume text is white by default.
	 */
	void styleVolumeText(FinanceTickView volumeTextView)
	{
		volumeTextView.setTextColor(Color.WHITE);
	}
	
	protected void applyPriceColor(STKItem stkItem, PriceItem priceItem, DratetoTextView dealTextView)
	{
		int textColor = 0;
		int backgroundColor = 0;

		// Without a stock the row keeps its current colors.
		if(stkItem == null)
		{
			return ;
		}
		
		if(priceItem != null)
		{
			try
			{
				// An upPrice of "0" turns off the up-limit check; the down-limit check likewise
				// tests downPrice against "0".
				if (priceItem.deal >= upLimitPrice && stkItem.upPrice != null && stkItem.upPrice.equals("0") == false)
				{ // 漲停板
					textColor = SkinUtility.getColor(SkinKey.Z06);
					backgroundColor = 0xFF990000;
				}
				else if (priceItem.deal <= downLimitPrice && stkItem.upPrice != null && stkItem.downPrice.equals("0") == false)
				{ // 跌停板
					textColor = SkinUtility.getColor(SkinKey.Z06);
					backgroundColor = 0xFF009900;
				}
				else
				{
					// Other prices take their color from comparing the row's price with yClose.
					textColor = FinanceFormat.getFinanceColor(stkItem.yClose, priceItem.price);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				textColor = 0;
				backgroundColor = 0;
			}
		}

		dealTextView.setTextColor(textColor);
		
		if(backgroundColor != -999)
			dealTextView.setBackgroundColor(Color.TRANSPARENT);
	}
	
	@Override
	public void refreshData()
	{
		// Tick merging from pushes stops until the next tick reply completes.
		isQueryTick = false;
		
		// Classic mode refreshes the header title and values before reloading.
		if(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && !newStockDetail && !oddLotMode){
			updateTitleCode();
			clearFirstView();
			updatePushFirstView();
			updateTitleData();
		}
		init();
	}

	protected void init()
	{
		// Chooses what a load does: an error on the stock shows it, type "ZZ" or market "05" shows
		// the "05" message, composite mode queries deal volume at once, and other modes fetch
		// fresh stock data first.
		if(stkItem != null)
		{
			if(stkItem.error != null)
			{	
				setNotSupportView("ERROR");
				if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && !newStockDetail && !oddLotMode)
				{
					((BaseFragment)getParentFragment()).progressHelper.dismissProgressDialog();
				}
				return;
			}
			
			if(stkItem.type != null && stkItem.type.equals("ZZ"))
			{
				if(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && !newStockDetail && !oddLotMode)
					((BaseFragment)getParentFragment()).progressHelper.dismissProgressDialog();
				
				setNotSupportView("05");
				return;
			}
			else if(stkItem.marketType != null && stkItem.marketType.equals("05"))
			{
				if(stkItem.marketType.equals("05"))
				{
					if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION)
						((BaseFragment)getParentFragment()).progressHelper.dismissProgressDialog();
					
					setNotSupportView("05");
					return;
				}
			}
			else{
				if (isCompositeMode)
				{		
					if(newStockDetail)		//分價量表是否有v2功能
					{	
						// New stock detail mode loads only when the stock offers the V2 function.
						if(checkDealVolumeSupportV2())
						{
							updateStockValues();
							queryDealVolume();
						}
						else
						{
							setNotSupportView(null);
						}
					} else
					{
						updateStockValues();
						queryDealVolume();
					}
				}
				else
				{
					// The progress layout shows while queryStock runs; its reply chains into
					// queryDealVolume.
					Message msg = new Message();
					msg.what = MSG_SHOW_LIST;
					handler.sendMessage(msg);
					queryStock();
				}
			}
		}
	}
	
	protected void queryStock()
	{
		// Fetches fresh stock data, then registers for pushes, sets the running volume and sends
		// the deal-volume query.
		PublishTelegram publishTelegram = PublishTelegram.getInstance();
		stockPackageNo = publishTelegram.send(publishTelegram.getServerName(stkItem.code, true), FunctionTelegram.getInstance().getSTK(stkItem.code), new ICallback()
		{
			@Override
			public void callback(TelegramData td)
			{
				if(td.packageNo != stockPackageNo)
					return;
				
				if(td.peterCode == 0 && td.gatewayCode == 0)
				{
					STKItem item = new STKItem(); 
					// The first parsed item replaces stkItem.
					item = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(td.content)).list.get(0);
					
					if(item != null)
					{
						stkItem = item;
						updateStockValues();
						
						// Outside composite mode the code is registered for pushes and the network
						// observer is added once.
						if (!isCompositeMode)
						{
							PublishTelegram publishTelegram = PublishTelegram.getInstance();
							
							publishTelegram.register(publishTelegram.getServerName(stkItem.code, false), stkItem.code);

							if(!NetworkManager.getInstance().hasObserver(networkObserver))
								NetworkManager.getInstance().addObserver(networkObserver);
						}
						
						// Market "06" volumes are scaled by unit, or by 1000 without one.
						previousVolume = volume;
						String tmpVolume = stkItem.volume;
						
						if(tmpVolume != null){
							if(stkItem.marketType.equals("06"))
								volume = (long) (Double.parseDouble(tmpVolume)*(stkItem.unit==null?1000:Integer.parseInt(stkItem.unit)));
							else
								volume = Long.parseLong(tmpVolume);
						}
						
						queryDealVolume();
					}
				}
				else
				{
					String errorText = String.format("gatewayCode=%s\npeterCode=%s",
							Integer.toString(td.gatewayCode),
							Integer.toString(td.peterCode));

					Message msg = new Message();
					msg.what = MSG_SHOW_ERROR;
					msg.obj = errorText;
					handler.sendMessage(msg);
				}
				
				// The progress is dismissed after every successful matching reply.
				Message msg = new Message();
				msg.what = MSG_DISMISS_PROGRESS;
				if(td.peterCode == 0 && td.gatewayCode == 0)
					handler.sendMessage(msg);
			}

			@Override
			public void callbackTimeout()
			{
				Message msg = new Message();
				msg.what = MSG_SHOW_ERROR;
				msg.obj = "HANDLER_CALLBACK_TIMEOUT";
				handler.sendMessage(msg);
			}
		});
		
		// A negative package number means the send failed.
		if(stockPackageNo < 0)
		{
			ToastUtility.showMessage(activity, errorText(stockPackageNo));
			
			Message msg = new Message();
			msg.what = MSG_DISMISS_PROGRESS;
			handler.sendMessage(msg);
		}
	}
		
	@Override
	public void onDetach()
	{
		super.onDetach();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		// Classic and new stock detail modes hide the custom action bar.
		if ((CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION || newStockDetail) && getCustomActionBar() != null)
			getCustomActionBar().hide();
		
		// A medium composite window in the multiple-window mode reports its "FunctionCode" to the
		// parent with code 1.
		if (isCompositeMode && CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW && arguments.getBoolean("Medium"))
		{
			Intent intent = new Intent();
			intent.putExtra("FunctionCode", arguments.getString("FunctionCode"));
			getParentFragment().onActivityResult(1, 0, intent);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		stkItem = new STKItem();

		// A fresh start takes the stock from the composite data or the "stkItem" argument and
		// starts sorted by price high-to-low; a restart rebuilds it from the saved simple string.
		if (savedInstanceState == null)
		{
			if(isCompositeMode){
				if(Utility.getCompositeData() != null){
					STKItem item = (STKItem)Utility.getCompositeData().getParcelable(AppInfoKey.COMPOSITE_ITEM_DATA);
					STKItemUtility.copyItem(stkItem, item);
					
				}				
			}
			else{
				STKItem item = (STKItem) arguments.getParcelable("stkItem");
				STKItemUtility.copyItem(stkItem, item);
			}
			
			{
				lastSortType = 0;
				sortTypeName = DEFAULT_SORT_UPPER;
				scrollPosition = 0;
				scrollTop = 0;
			}

			newStockDetail = arguments.getBoolean("NewStockDetail");
			oddLotMode = arguments.getBoolean("IsOddLotView", false);
		}
		else
		{
			stkItem = STKItem.simpleStringToSTKItem(savedInstanceState.getString("stkItem"));
			lastSortType = savedInstanceState.getInt("tmpSort");
			sortTypeName = savedInstanceState.getString("tmpSortType");
			scrollPosition = savedInstanceState.getInt("scrollPos");
			scrollTop = savedInstanceState.getInt("scrollTop");
			oddLotMode = savedInstanceState.getBoolean("IsOddLotView", false);
		}
		// newStockDetail comes from the arguments in both cases.
		newStockDetail = arguments.getBoolean("NewStockDetail");
		sortType = lastSortType;
		sortCode = sortTypeName;
		// Empty holders keep minuteTickData non-null for pushes that arrive before the first tick
		// reply.
		dealTickData = new TickData();
		minuteTickData = new TickData();
		
		messageProperties = CommonUtility.getMessageProperties(activity);
		configProperties = CommonUtility.getConfigProperties(activity);
		
		sortMenuItems = new String[]
		{
			messageProperties.getProperty("DEAL_VOL_PRICE_H_L", "價 大->小"),
			
			messageProperties.getProperty("DEAL_VOL_PRICE_L_H", "價 小->大"),
			
			messageProperties.getProperty("DEAL_VOL_VOL_H_L", "量 大->小"),
			
			messageProperties.getProperty("DEAL_VOL_VOL_L_H", "量 小->大")
		};
		
		// One row is a twentieth of the screen height: 96 pixels on a 1920-pixel screen.
		rowHeight = (int)(UICalculator.getHeight(activity)/20.0F);
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
		messageProperties = CommonUtility.getMessageProperties(activity);
		configProperties = CommonUtility.getConfigProperties(activity);
		
		// Only outside composite mode does this fragment listen for network changes itself.
		if(!isCompositeMode)
			openNetworkListener(inflater, container, savedInstanceState);
		
		// Composite mode outside the multiple-window mode follows window change and touch events;
		// onDestroyView removes both.
		if (isCompositeMode && CommonInfo.showMode != CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
		{
			AppInfo.observer.registerObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
			AppInfo.observer.registerObserver(this, EnumSet.ObserverType.WINDOW_TOUCH);
		}
		
		rootView = inflater.inflate(R.layout.fragment_deal_vol, container, false);
		
        if (CommonUtility.isLayoutResponseDebug(activity))
			CommonUtility.showLayoutResponseTime("BaseMinutePrice", rootView);

		mainLayout = (RelativeLayout)rootView.findViewById(R.id.minute_price_main);
		initExtraViews();
		
		progressLayout = (RelativeLayout)rootView.findViewById(R.id.minute_price_progress);
		errorLayout = (RelativeLayout)rootView.findViewById(R.id.minute_price_error);
		
		// The classic column titles and widths are set up before the adapter, whose constructor
		// writes the widths.
		if(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && !newStockDetail && !oddLotMode)
		{
			columnTitles = new String[]{messageProperties.getProperty("CLASSIC_DEAL_VOL_PRICE", "成價"),
										" ",
										" ",
										messageProperties.getProperty("CLASSIC_DEAL_VOL_VOL", "成量")};
			
			columnWidths = new int[columnTitles.length];
		}
		
		listView = (ListView)rootView.findViewById(R.id.minute_price_listview);
		
		// 增加元件描述，給讀屏
		listView.setContentDescription("分價量表圖表");
		listView.requestFocus();

		listView.setClipChildren(false);
		listView.setDividerHeight(0);		
		adapter = new CustomAdapter(activity);
		adapter.setItemData(stkItem);
		adapter.setPriceData(priceItems);
		listView.setAdapter(adapter);
		listView.setSelectionFromTop(scrollPosition, scrollTop);
		// Records the first visible row when scrolling stops, and its top offset on each state
		// change, for onSaveInstanceState.
		listView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
					scrollPosition = listView.getFirstVisiblePosition();
				
				if (priceItems != null)
				{
					View v = listView.getChildAt(0);
					scrollTop = v != null ? v.getTop() : 0;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
		});
		listView.setVerticalScrollBarEnabled(false);
		listView.setSelector(R.drawable.null_list_selector);

		final GestureDetector gestureDetector = new GestureDetector(activity, new GestureWindowListView());
		// Outside the classic layout, touches on the list open the sort menu or switch windows.
		if(CommonInfo.showMode != CommonInfo.SHOW_MODE_OLD_VERSION ||(newStockDetail||oddLotMode)){		
			listView.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View view, MotionEvent event)
				{
					return gestureDetector.onTouchEvent(event);
				}
			});
		}
		listView.setSelectionFromTop(scrollPosition, scrollTop);
		
		// The classic layout also builds the header row and its title.
		if(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && !newStockDetail && !oddLotMode)
		{
			setupExtraViews();
			setFirstView();
			updateTitleCode();
		}
        
		if (newStockDetail)
		{
			listView.setFocusable(false);
			listView.setFocusableInTouchMode(false);
		}
		
		return rootView;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		
		// Observers and pending messages are removed so nothing updates this fragment's views
		// after they are gone.
		if (isCompositeMode)
		{
			AppInfo.observer.removeObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
			AppInfo.observer.removeObserver(this, EnumSet.ObserverType.WINDOW_TOUCH);
		}
		
		NetworkManager.getInstance().removeObserver(networkObserver);
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		// Keys read back in onCreate.
		outState.putInt("tmpSort", lastSortType);
		outState.putString("tmpSortType", sortTypeName);
		outState.putInt("scrollPos", scrollPosition);
		outState.putInt("scrollTop", scrollTop);
		if(stkItem != null)
			outState.putString("stkItem", stkItem.getSimpleString());
		outState.putBoolean("IsOddLotView", oddLotMode);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Runs outside composite mode, in classic mode, or when "Reload" is set, and never in new
		// stock detail or odd-lot mode; "Reload" is then cleared so it applies once.
		if((!isCompositeMode||CommonInfo.showMode==CommonInfo.SHOW_MODE_OLD_VERSION||arguments.getBoolean("Reload"))&&(!newStockDetail)&&(!oddLotMode) )
		{
			if(arguments.containsKey("Reload"))
				arguments.putBoolean("Reload", false);
								
			if (stkItem != null)
			{
				try
				{					
					if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && !newStockDetail && !oddLotMode)
					{							
						setFirstView();
					}
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
			
			PublishTelegram publishTelegram = PublishTelegram.getInstance();
			
			// Data reloads here only when the query server is connected and the mode is not
			// classic.
			if (NetworkManager.getInstance().isConnect(publishTelegram.getServerName(stkItem.code, true)))
			{
				if(CommonInfo.showMode != CommonInfo.SHOW_MODE_OLD_VERSION)
				{
					init();
				}
			}
		}
	
		// Classic composite pages outside new stock detail, and odd-lot views, notify the parent
		// with code 105.
		if ((CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && isCompositeMode && (!newStockDetail))||oddLotMode)
		{
			getParentFragment().onActivityResult(105, 0, null);
		}
	}
}

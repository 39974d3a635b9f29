/*
 * Builds one page of the custom-group list: it inflates a list layout with a progress overlay,
 * loads each group's stock codes from the portfolio helpers, and on demand sends a query telegram
 * for one group's codes. Telegram callbacks parse the reply into quote items and post them,
 * together with overlay on/off requests, to a handler; only the handler touches the adapter, the
 * list and the overlay. The constructor must run onAttach, onCreate and onCreateView in that
 * order, because queryCustomStock reads the properties, the code arrays and the views they set up.
 * The owner adds the view from getView and starts later loads through updateUI.
 */
package com.drateto.function.view.subscription;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.drateto.function.R;
import com.drateto.function.util.Utility;
import com.drateto.function.view.CustomItemAdapter;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.STKItemArray;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.portfolio.ICloudPortfolioHelper;
import com.drateto.variable.object.portfolio.IPortfolioHelper;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;

import java.util.ArrayList;
import java.util.Properties;

public class BaseCustomItemViewV3 extends View{
	
	private final boolean	DEBUG 						= false;
	private final String 	TAG 						= "BaseCustomItemViewV3";
	/**
	 * Tab index 0. The constructor queries at once only when its initial tab equals this value,
	 * and resetCustom moves the page back to it.
	 */
	private final int		SEARCH						= 0;
	/**
	 * Milliseconds the overlay stays visible after a successful result has been posted to the
	 * handler.
	 */
	private final int		DISMISS_PROGRESS_BAR_DELAY	= 200;
	private final int 		PROGRESS_BAR_WIDTH_HEIGHT 	= 36;							// 進度條寬高
	/**
	 * ARGB hex string read by Color.parseColor; the leading 0x77 alpha byte makes the black
	 * overlay semi-transparent, so the list shows through.
	 */
	private final String	PROGRESS_BAR_BG_COLOR		= "#77000000";					// 進度條背景顏色
	
	private Properties 					configProperties;
	private Properties 					messageProperties;
	Activity 							activity;
	Bundle 								bundle;
	IFunction 							function;
	protected IPortfolioHelper			portfolioHelper;
	protected ICloudPortfolioHelper		cloudPortfolioHelper;
	
	/**
	 * Group ids in the helper's order. Index i here matches index i in tabCustomSecondNames and
	 * tabCustomSecondCodes.
	 */
	private String[] 					mGidArray;

	/** 可自訂選單資訊 */
	private Bundle						mCustomGroupName;
	
	
	private View 						mCustom_item;
	private FrameLayout					progressBar;
	private ListView					customListView;
	
	/** 列表欄位寬高 **/
	private int							commonIconWidth;
	private int							commonCodeColumnWidth;
	private int							commonNameColumnWidth;
	private int							commonColumnHeight;
	
	private String[]					tabCustomSecondNames;
	/**
	 * One code array per group. An entry is null when the custom-list Bundle has no array for that
	 * gid, and queryCustomStock treats that as an empty group.
	 */
	private String[][]					tabCustomSecondCodes;
	
	private int							currentSearchSecondTab		= 0;
	/**
	 * Chooses which row of tabCustomSecondCodes is queried and which name appears in the
	 * empty-group message.
	 */
	private int							currentCustomSecondTab		= 0;
	private CustomItemAdapter			customItemAdapter			= null;
	private int 						msearchType = 0;
	
	/**
	 * Message codes for the handler. Only the codes matched in its switch have an effect; any
	 * other is not handled and the callback returns false.
	 */
	private final int HANDLER_HIDE_CLEAR_EDITTEDT_IMAGE 			= 0;
	private final int HANDLER_SHOW_CLEAR_EDITTEDT_IMAGE 			= 1;
	private final int HANDLER_CHANGE_TOP_TAB 						= 2;
	private final int HANDLER_SUB_TAB 								= 3;
	private final int HANDLER_RESET_SEARCH 							= 4;
	private final int HANDLER_RESET_CUSTOM 							= 5;
	private final int HANDLER_SET_ADAPTER 							= 6;
	private final int HANDLER_LISTVIEW_RESET						= 7;
	private final int HANDLER_PROGRESS_ON							= 8;
	private final int HANDLER_PROGRESS_OFF							= 9;
	private final int HANDLER_RESET_ALL_SCROLLVIEW_STATUS			= 10;
	private final int HANDLER_TYPE_CONTENT_DELAY					= 11;
	private final int HANDLER_CHANGE_SEARCH_THIRD_TAB				= 12;
	private final int RESET_SEARCH_CONTENT							= 13;
	private final int HANDLER_SEARCH_TAB_COUNT_SHOW_HIDE			= 14;
	private final int HANDLER_REFRESH_SEARCH_ADAPER					= 15;
	private final int HANDLER_CONFITM_BUTTON_STATUS					= 16;
	private final int INPUT_SPEECH_TO_TEXT							= 17;

	/**
	 * The tab index is assigned after setup, so only the page built with index 0 sends a query
	 * here. With three groups, building pages 0, 1 and 2 sends one query, and the others wait for
	 * updateUI.
	 */
	public BaseCustomItemViewV3(Context context, IFunction function,
			Bundle bundle,int CurrentCustomSecondTab,int search_type) {
		super(context);
		activity = (Activity)context;
		this.bundle = bundle;
		this.function = function;
		this.msearchType = search_type;
		onAttach();
		onCreate();
		onCreateView();
		currentCustomSecondTab = CurrentCustomSecondTab;
		if(currentCustomSecondTab == SEARCH){
			queryCustomStock();
		}
	}

	/**
	 * Keeps items whose marketType contains "01", "02" or "06" as a substring and drops items with
	 * a null marketType. total and count are both reset to the kept size. For example, items with
	 * markets 01, 03, null, 06 and 02 leave three items, with total = count = 3.
	 */
	private STKItemArray FilterTW_Stock(STKItemArray originalArray){
		int	size 	= originalArray.list.size();
		ArrayList<STKItem> resultArrayList = new ArrayList<STKItem>();
		
		for(int i = 0; i < size; i++){
			if(originalArray.list.get(i).marketType != null){
				if(originalArray.list.get(i).marketType.contains("01") || 
						originalArray.list.get(i).marketType.contains("02") || 
						originalArray.list.get(i).marketType.contains("06")){
					resultArrayList.add(originalArray.list.get(i));
				}
			}
		}
		
		STKItemArray resultSTKItemArray = new STKItemArray();
		resultSTKItemArray.list = resultArrayList;
		resultSTKItemArray.total = resultArrayList.size();
		resultSTKItemArray.count = resultArrayList.size();
		
		return resultSTKItemArray;
		
	}
	
	private void dismissProgressBar(){
		dismissProgressBar(false);
	}
	
	private void dismissProgressBar(boolean delay){
		if(delay){
			// Posted 200 ms ahead, so a hide request sent right after the adapter message lands
			// after it on the same queue.
			handler.sendEmptyMessageDelayed(HANDLER_PROGRESS_OFF, DISMISS_PROGRESS_BAR_DELAY);
		}else{
			handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
		}
	}
	
	private void onAttach(){
		messageProperties = CommonUtility.getMessageProperties(activity);
		configProperties = CommonUtility.getConfigProperties(activity);
	}
	private void onCreate(){
		portfolioHelper = function.getPortfolioHelper();
		cloudPortfolioHelper = function.getCloudPortfolioHelper();
		// Usable list width is the screen width minus six 5-unit margins. If getWidth gives 1080
		// and a 5-unit ratio gives 10, ListX is 1020, the code column is 255, a 30-unit icon is 60
		// wide, and the name column gets the remaining 705.
		int ListX = (int)(UICalculator.getWidth(activity) - UICalculator.getRatioWidth(activity, 5) * 6);
		
		commonColumnHeight = (int)(UICalculator.getRatioWidth(activity, 48));
		
		commonCodeColumnWidth = ListX / 4;
		
		commonIconWidth = (int)(UICalculator.getRatioWidth(activity, 30));
		
		commonNameColumnWidth = ListX - commonCodeColumnWidth - commonIconWidth;
		
		// Bundle of display names keyed by gid, read below with getString for each gid.
		mCustomGroupName = cloudPortfolioHelper.getListNameTable(activity, EnumSet.CustomListType.ALL);
		ArrayList<String> gidArrayList = cloudPortfolioHelper.getGidArray(activity, EnumSet.CustomListType.ALL);
		mGidArray = gidArrayList.toArray(new String[gidArrayList.size()]);
		tabCustomSecondNames = new String[mGidArray.length];
		tabCustomSecondCodes = new String[mGidArray.length][];
		for(int i = 0; i < mGidArray.length; i++){
			tabCustomSecondNames[i] = mCustomGroupName.getString(mGidArray[i]);
			// getCustomList is called once per group. getStringArray returns null for a gid with
			// no stored codes.
			tabCustomSecondCodes[i] = portfolioHelper.getCustomList(activity).getStringArray(mGidArray[i]);
		}
	}
	
	private void onCreateView(){
		// Inflated with no parent, so the root gets layout params only when the pager adds it to
		// its container.
		mCustom_item = activity.getLayoutInflater().inflate(R.layout.popupwindow_costum_item_v3, null);
		progressBar = (FrameLayout) mCustom_item.findViewById(R.id.progress_bar_layout);
		progressBar.setBackgroundColor(Color.parseColor(PROGRESS_BAR_BG_COLOR));
		progressBar.findViewById(R.id.progress_bar).getLayoutParams().width = (int)UICalculator.getRatioWidth(activity, PROGRESS_BAR_WIDTH_HEIGHT);
		progressBar.findViewById(R.id.progress_bar).getLayoutParams().height = (int)UICalculator.getRatioWidth(activity, PROGRESS_BAR_WIDTH_HEIGHT);
		customItemAdapter = new CustomItemAdapter(activity, function, bundle);
		customListView = (ListView)mCustom_item.findViewById(R.id.custom_listview);
		// A cache color hint of 0 is transparent, so the background is not painted over while the
		// list scrolls.
		customListView.setCacheColorHint(0);
		customListView.setAdapter(customItemAdapter);
	}
	
	//自選 query
	private void queryCustomStock(){
		// The overlay request is queued first, so it is shown before any result, error or
		// empty-group message is handled.
		showProgressBar();
		String[] tmpTabCustomCodes = null;
		if(tabCustomSecondCodes != null){
			tmpTabCustomCodes = tabCustomSecondCodes[currentCustomSecondTab];
		}
		
		if(tmpTabCustomCodes != null){
			int result;
			// In the RDX case the codes go through publishQueryPushTelegram; otherwise they are
			// sent as an "S" telegram. Only the second path applies the market filter for search
			// type 1.
			if(CommonInfo.isRDX()){
				result = PublishTelegram.getInstance().publishQueryPushTelegram(FunctionTelegram.getInstance().getSTK(tmpTabCustomCodes), new ICallback() {
					
					@Override
					public void callback(TelegramData td) {
						// Success needs both the peter code and the gateway code to be zero.
						// Anything else shows the server's message and hides the overlay at once.
						if (td.peterCode == 0 && td.gatewayCode == 0) {
							// The reply content is copied before parsing, so the parser never
							// reads the TelegramData buffer directly.
							STKItemArray stkItemArray = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(td.content));
							Message msg = Message.obtain();
							msg.obj = stkItemArray;
							msg.what = HANDLER_SET_ADAPTER;
							handler.sendMessage(msg);
							dismissProgressBar(true);
						}else{
							ToastUtility.showMessage(activity, td.message);
							dismissProgressBar();
						}
					}
					
					@Override
					public void callbackTimeout() {
						ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
						dismissProgressBar();
					}
				});
			}else{
				
				result = PublishTelegram.getInstance().send("S", 
						FunctionTelegram.getInstance().getSTK(tmpTabCustomCodes), new ICallback() {
					
					@Override
					public void callback(TelegramData td) {
						if (td.peterCode == 0 && td.gatewayCode == 0) {
							STKItemArray stkItemArray = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(td.content));
							
							// Search type 1 narrows the result with FilterTW_Stock before it
							// reaches the adapter.
							if(msearchType == 1){
								stkItemArray = FilterTW_Stock(stkItemArray);
							}
							
							Message msg = Message.obtain();
							msg.obj = stkItemArray;
							msg.what = HANDLER_SET_ADAPTER;
							handler.sendMessage(msg);
							dismissProgressBar(true);
						}else{
							ToastUtility.showMessage(activity, td.message);
							dismissProgressBar();
						}
					}
					
					@Override
					public void callbackTimeout() {
						ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
						dismissProgressBar();
					}
				});
			}
			// A negative send result is turned into a message by
			// Utility.getSendTelegramErrorMessage, and the overlay is hidden.
			if(result < 0){
				ToastUtility.showMessage(activity, Utility.getSendTelegramErrorMessage(activity, result));
				dismissProgressBar();
			}
				
		}else{
			// A group with no codes posts an empty STKItemArray, which clears the list, then names
			// the group in a no-data message.
			Message msg = Message.obtain();
			msg.obj = new STKItemArray();
			msg.what = HANDLER_SET_ADAPTER;
			handler.sendMessage(msg);
			dismissProgressBar(true);
			ToastUtility.showMessage(activity, tabCustomSecondNames[currentCustomSecondTab] + messageProperties.getProperty("BASE_COMMON_SEARCH_VIEW_V2_NO_DATA"));
			dismissProgressBar();
		}
	}
	
	//清除自選資料
	private void resetCustom() {
		// Moves the page back to tab 0 and clears the adapter's items. It does not send a query.
		currentCustomSecondTab = SEARCH;
		for (int i = 0; i < tabCustomSecondNames.length; i++) {
			
		}
		customItemAdapter.setStkItemArray(null);
		customItemAdapter.notifyDataSetChanged();
	}
	
	private void showProgressBar() {
		handler.sendEmptyMessage(HANDLER_PROGRESS_ON);
	}

	/**
	 * Created by a field initializer, so it already exists when the constructor body calls
	 * queryCustomStock. It is bound to the looper of the thread that builds this view.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			
			switch (msg.what) {
			case HANDLER_SET_ADAPTER:
				// Every HANDLER_SET_ADAPTER message sent in this class carries an STKItemArray,
				// never null, so the cast and the .list read hold.
				STKItemArray stkItemArray = (STKItemArray) msg.obj;
				customItemAdapter.setStkItemArray(stkItemArray.list);
				customItemAdapter.notifyDataSetChanged();
				return true;
				
			case HANDLER_PROGRESS_ON:
				progressBar.setVisibility(View.VISIBLE);
				return true;
				
			case HANDLER_PROGRESS_OFF:
				progressBar.setVisibility(View.GONE);
				return true;
				
			case HANDLER_LISTVIEW_RESET:
				customListView.setSelectionFromTop(0, 0);
				return true;
			// Both reset codes clear the list in the same way through resetCustom.
			case HANDLER_RESET_ALL_SCROLLVIEW_STATUS:
				resetCustom();
				return true;
				
			case HANDLER_RESET_CUSTOM:
				resetCustom();
				return true;

			default:
				break;
			}
			
			return false;
		}
	});
	
	/**
	 *
	 * @return 回傳自選列表的View
	 */
	public View getView(){
		// Root of the inflated layout, which the owner adds to its pager. This object's own View
		// is not what is shown.
		return mCustom_item;
	}
	
	/**
	 * Replaces the group index and queries again, even when the index has not changed, so each
	 * call costs a new telegram.
	 */
	public void updateUI(int TabIndex){
		currentCustomSecondTab = TabIndex;
		queryCustomStock();
	}
	
}

/*
 * Shows a live quote list for a custom group, a smart-pick page, a held-stock list, an extra cloud
 * group or a paged market range. A group choice reaches setDefaultData or StockCodeBack,
 * rebuildItemLists makes code-only rows, queryCustomStock or sendTelegram queries each market, and
 * replies in queryCallback or dataHandler fill stockItems, originalItems and positionBundle.
 * Pushes come through networkObserver and reach delayHandler by row, while mainHandler queues view
 * work in posting order. positionBundle, originalPositionCodes and stockItems must stay in step,
 * because pushes, sorting and sound index through them. Leaving deregisters pushes and empties the
 * handler queues.
 */
package com.drateto.function;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.ActionBar;
import com.drateto.function.object.IObserver;
import com.drateto.function.sound.SoundPlayV3;
import com.drateto.function.view.FinanceEventImpl;
import com.drateto.function.view.FinanceManager;
import com.drateto.network.ICallback;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.ICloudGroupAssistant;
import com.drateto.variable.object.trade.ICloudSyncListener;
import com.drateto.variable.object.trade.ITradeMyStockList;
import com.drateto.variable.object.trade.ITradeNotification;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.DratetoExpandableListViewDialog;
import com.drateto.variable.object.portfolio.IPortfolioHelper;
import com.drateto.variable.object.portfolio.ICloudPortfolioHelper;
import java.util.Properties;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import android.content.DialogInterface;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.drateto.function.exception.CustomSimpleException;
import com.drateto.function.kernal.MainActivity;
import com.drateto.function.object.AppInfo;
import com.drateto.function.object.CommonMenuInterface;
import com.drateto.function.util.DratetoPopwindow;
import com.drateto.function.util.TTSManager;
import com.drateto.function.util.Utility;
import com.drateto.function.view.FinanceGridImpl;
import com.drateto.network.Logger;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.STKItemArray;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.MarketType;
import com.drateto.variable.object.trade.ITradeCloud;
import com.drateto.variable.object.trade.MyStockParams;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.utility.DialogUtility;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import android.view.ViewGroup;
import com.drateto.function.util.DratetoLogger;
import com.drateto.telegram.parser.RD2Parser;
import com.drateto.telegram.utility.RD2Telegram;
import com.drateto.variable.object.WSStrategyCustom;
import com.drateto.variable.object.portfolio.PortfolioParams;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONObject;
import android.graphics.BitmapFactory;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.view.FinanceListImpl;
import com.drateto.variable.object.SharePreferenceKey;
import android.content.Intent;
import android.view.Gravity;
import android.view.WindowManager;
import com.drateto.function.kernal.TradeMainActivity;
import com.drateto.function.mtksmart.SmartInfo;
import com.drateto.function.util.AddCustomDialogUtility;
import com.drateto.function.util.BehaviorUtility;
import com.drateto.function.util.MainUtility;
import com.drateto.variable.object.trade.IExtraCallBack;
import com.drateto.variable.object.trade.TradeFunction;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.FinanceTextView;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import com.drateto.function.video.VideoUtility;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import android.view.KeyEvent;
import com.drateto.telegram.kotlin.subbrokerage.SubBrokerageManager;
import android.app.Activity;
import com.drateto.network.NetworkStatus;
import com.drateto.network.RD2Smart;
import com.drateto.widget.DratetoButton;

public class FinanceListManagerV2 extends BaseFragment implements ICloudGroupAssistant, ICloudSyncListener, ITradeNotification, IObserver {
    /**
     * Codes of the shown list in row order. Sorting, smart paging, group switches and the
     * held-stock path rewrite it, and queryCustomStock splits it by market to build quote
     * requests.
     */
    protected String[] stockCodes;
    /**
     * Codes in unsorted order. A code's index here is its slot in originalItems, so replies and
     * pushes update the unsorted copy that sort type 0 brings back.
     */
    protected String[] originalPositionCodes;
    /**
     * Rows the view shows; stockItems.get(n) is the row whose code positionBundle maps to n.
     */
    protected ArrayList<STKItem> stockItems;
    /**
     * Items of the last paged reply. HANDLER_LOAD_DATA copies them into stockItems, and null there
     * yields an empty list.
     */
    protected ArrayList<STKItem> cachedItems;
    /**
     * Items in unsorted order, parallel to originalPositionCodes; sorting reads it, and group
     * switches seed soundItems from it.
     */
    protected ArrayList<STKItem> originalItems;
    /**
     * Copies of originalItems given to the sound player; queryCustomStock overwrites entries by
     * row once per market.
     */
    protected ArrayList<STKItem> soundItems;
    /**
     * Cloud group titles mapped to their sub-groups in JSON order, filled by resultParser; null
     * when parsing failed, which leaves the chooser with local groups only.
     */
    protected HashMap<String, ArrayList<GroupData>> groupDataMap;
    /**
     * Group ids in chooser order. loadGroupNames fills it together with columnNames, so index i
     * names the same group in both.
     */
    protected String[] groupIds;
    protected String marketType;
    protected String[] columnNames;
    protected String[] columnLabels;
    /**
     * Result of getMarketStocks2, one row per market: [0] market type, [1] comma-joined codes, [2]
     * "YES" once that market's reply loaded sound data, else "NO".
     */
    protected String[][] marketStocks;
    protected String listType;
    protected String groupId;
	/**
	 * Title text of the current group or market list.
	 */
	protected String shareName = "";
    protected String currentGroupName;
    /**
     * Name entries of the form key:value split on '@', edited names first and cloud text entries
     * after; getGroupName and getEditedGroupNames read the value after the ':'.
     */
    protected String[] customGroupParts;
	/**
	 * Comma-terminated market types that registered pushes, for example "01,05,";
	 * deregisterMarketProduct splits it to drop each registration.
	 */
	protected String loadedMarkets = "";
    /**
     * Smart group key such as "smart0" mapped to its comma-separated integer uids, filled by
     * loadCustomGroup.
     */
    private Hashtable<String, String> chooseSmartUid;
    /**
     * Smart group key mapped to its display name, filled by loadCustomGroup and read by
     * getGroupName.
     */
    private Hashtable<String, String> chooseSmartName;
    /**
     * Code mapped to the I_A0 tag of each item, rebuilt on every paged reply while the
     * SpecialGroup argument is set.
     */
    protected HashMap<String, String> adviserTagMap;
    /**
     * Code mapped to its row in stockItems. Pushes and quote replies find their row through it; a
     * code missing from it reads as row 0 because Bundle.getInt defaults to 0.
     */
    protected Bundle positionBundle;
    private Bundle mPositionTW;
    /**
     * Code mapped to item for the current list, built by rebuildItemLists or HANDLER_LOAD_DATA;
     * item taps read it in the old show mode.
     */
    protected Bundle customItemData;
    /**
     * Group id mapped to its stored group name, loaded by loadGroupNames.
     */
    protected Bundle groupNameBundle;
    protected SoundPlayV3 soundPlayer;
    /**
     * Cloud group entries "id:name" joined by '@'; an empty builder means no cloud groups.
     */
    protected StringBuilder textBuilder = new StringBuilder();
	protected boolean customListPending = false;
    protected boolean customGroupEnabled;
	
	/**
	 * True while a cloud Switch download started by doExtraAction is pending. onSyncComplete
	 * clears it; while set, StockCodeBack skips the local query and refreshData may return early.
	 */
	private boolean isCloudListDownload = false;
	/**
	 * Set once a reply has registered pushes; delayHandler drops pushes until then, and a group
	 * switch clears it again.
	 */
	protected boolean dataReceived = false;
	/**
	 * Read from CROSS_EXCHANGE_DEFAULT_SWITCH; only together with crossExchangeMarket does it show
	 * the cross-exchange button.
	 */
	protected boolean crossExchangeEnabled = false;
    protected boolean extraCloudGroup;
    /**
     * Custom flag from the arguments; refreshAll resends for every sub-country when it is true.
     */
    public Boolean isCustomList;
	protected final String defaultTitle = "FinanceListManagerV2";
	
	//Handler
	protected final int HANDLER_LOAD_DATA = 0;
	/**
	 * Message codes for mainHandler. They only need to differ from each other, HANDLER_PLAY_SOUND
	 * further down included, since one switch dispatches them all.
	 */
	protected final int HANDLER_QUERY_DELAY = 11;
	private final int HANDLER_DELETE_ALERT_DATA = 5;
	private final int HANDLER_LISTVIEW_RESET = 6;
	private final int REFRESH = 7;
	private final int PULL_DOWN_NOT_ENOUGH_TO_REFRESH = 8;
	private final int SHOW_HIDE_ERROR_TEXT = 9;
	protected final int HANDLER_INIT_VIEW = 10;
	protected final int HANDLER_REFRESH_VIEW = 14;
	private final int HANDLER_CLICK_ALERT_DATA = 13;
	protected final int HANDLER_SEND_TELEGRAM = 27;
	private final int HANDLER_DELETE_ITEM = 15;
	private final int HANDLER_SHOW_DELAY_HINT = 16;
	private final int HANDLER_SHOW_DIALOG_MSG = 17;
	private final int HANDLER_TOAST_MESSAGE = 18;
	private final int HANDLER_NO_MATCH_DATA = 19;
	private final int HANDLER_CALL_BACK_TIMEOUT = 20;
	protected final int HANDLER_SET_STOCK_DATA = 21;
	/**
	 * The three *_DEFAULT_DATA values are not posted as messages; setDefaultData hands one to
	 * StockCodeBack to pick how a custom group loads.
	 */
	protected final int HANDLER_RESET_DEFAULT_DATA = 22;
	protected final int HANDLER_ALT_DEFAULT_DATA = 23;
	protected final int HANDLER_GROUP_DEFAULT_DATA = 24;
	protected final int HANDLER_SET_TITLE = 26;
	private final int HANDLER_SET_SMART_PUSH = 87;
	protected final int HANDLER_NEXT_PAGE = 88;
	protected final int HANDLER_PREV_PAGE = 89;
	protected final int HANDLER_QUERY_SCROLL = 25;
	//Push
	protected final int HANDLER_BASE_ITEM = 100;
	
	private final int REFRESH_TIME = 3000;
    protected final int HANDLER_RELOAD_LIST = 28;
	/**
	 * Codes for callBackCustomListHandler, which has its own switch apart from mainHandler.
	 */
	private final int ADD_THIS_ITEM = 101;
	private final int DELETE_THIS_ITEM = 102;
    private int mColumnWidth;
    protected HashMap<String, ArrayList<String>> groupCodeMap = new HashMap<String, ArrayList<String>>();
	/**
	 * Send ids of the quote requests made by queryCustomStock; a reply whose packageNo is not here
	 * is ignored. Picking a group in the chooser clears it.
	 */
	protected ArrayList<Integer> selectedPositions = new ArrayList<>();
	private boolean flashingNameColumn = true;
	private boolean isUSQuote = false;
	private boolean isCNQuote = false;
	private boolean isHKQuote = false;
	private boolean isFutures = false;
	private boolean isOption = false;
	/**
	 * Lets HANDLER_ALT_DEFAULT_DATA ask the cloud only on its first run.
	 */
	private boolean FirstTimeflag = true;
    protected boolean customGroupCreated;
    protected boolean customListPendingNames;
	/**
	 * Total rows the server reports for the paged query; handleTopRightEnable shows page buttons
	 * when it exceeds pageSize.
	 */
	protected int totalCount = 0;//總頁數
	/**
	 * Rows per page, read from the ListCount config entry on a fresh start and from saved state on
	 * restore.
	 */
	protected int pageSize = 0;
	/**
	 * Zero-based page of the paged market list; sendTelegram asks for rows from startIndex *
	 * pageSize, so page 2 with pageSize 20 starts at row 40.
	 */
	protected int startIndex = 0;
    protected int pageIndex;
    protected int resultCount;
    protected int currentPage;

	/**
	 * Runs view work for this screen in posting order on the thread that created the fragment.
	 * Messages after destruction are dropped, and returning false lets Handler's empty
	 * handleMessage run as well.
	 */
	protected Handler mainHandler = new Handler(new Handler.Callback() {

		public boolean handleMessage(android.os.Message msg) {
			
			if(isDestroyed)
				return false;

			switch (msg.what) {
			// Each cached item is copied into a new STKItem, so later edits to stockItems leave
			// cachedItems as they were.
			case HANDLER_LOAD_DATA:
				if (stockItems != null) 
					stockItems.clear();
				else
					stockItems = new ArrayList<STKItem>();
				
				if(cachedItems!=null){
					for (int i = 0; i < cachedItems.size(); i++) {
						STKItem nowItem = new STKItem();
						STKItemUtility.updateItem(nowItem, cachedItems.get(i), true);
						
						stockItems.add(nowItem);
					}
				}
				
				// customItemData is built only when missing, mapping each code to the first cached
				// item with that code; codes with no cached item get no entry.
				if (customItemData == null && stockCodes != null) {
					customItemData = new Bundle();
					for (int i = 0; i < stockCodes.length; i++) {
						for (STKItem item : cachedItems) {
							if (stockCodes[i].equals(item.code)) {
								customItemData.putParcelable(stockCodes[i], item);
								break;
							}
						}
					}
				}
				// Data goes to the view before initViewAfterData and the refresh, so both see the
				// new rows; small diagrams are queried for the same list.
				financeManager.getIMPL().setStockData(stockItems);
				financeManager.getIMPL().initViewAfterData();
				financeManager.getIMPL().querySmallDiagram(stockItems);
				financeManager.getIMPL().refreshView(false);
				handleTopRightEnable();
				break;
			// nowPage is zero-based, so firstPage > 1 means an earlier page exists; nowPage 2 goes
			// to 1, positions are cleared and the smart query is sent again for that page.
			case HANDLER_PREV_PAGE:
				int firstPage = nowPage + 1;
				if(firstPage>1){
					nowPage--;
					positionBundle.clear();
					mainHandler.sendEmptyMessage(HANDLER_SET_SMART_PUSH);
				}				
				break;
			// nowPage + 1 < maxPages stops at the last page; with maxPages 3, nowPage 1 moves to 2
			// and a further tap does nothing.
			case HANDLER_NEXT_PAGE:
				int nextPage = nowPage + 1;
				if(nextPage<maxPages){
					nowPage++;
					positionBundle.clear();
					mainHandler.sendEmptyMessage(HANDLER_SET_SMART_PUSH);
				}				
				break;
			// Feeds stockItems to the view, then lays out the bar buttons by group kind; with a
			// null groupId only the data part runs.
			case HANDLER_INIT_VIEW:
				if (financeManager != null) {
					financeManager.getIMPL().clearDiagramData();
					financeManager.getIMPL().setStockData(stockItems);
					financeManager.getIMPL().initViewAfterData();
				}
				if (null != groupId) {
					if(groupId.contains("smart")){
						// Smart groups hide edit and mode; page buttons show only with more than
						// one page, so maxPages 2 shows them and maxPages 1 hides them.
						if(maxPages>1){
							if(editButton != null){
								editButton.setVisibility(View.GONE);
								}
							if(modeButton != null){					
								modeButton.setVisibility(View.GONE);														
								}
							if(footerView!=null){
								footerView.setVisibility(View.VISIBLE);
								}
							if(loadingView!=null){
								loadingView.setVisibility(View.VISIBLE);
								}
						}else{
							if(editButton != null){
								editButton.setVisibility(View.GONE);
								}
							if(modeButton != null){
								modeButton.setVisibility(View.GONE);
								
								}
							if(footerView!=null){
								footerView.setVisibility(View.GONE);
								}
							if(loadingView!=null){
								loadingView.setVisibility(View.GONE);
								}	
						}
						updatePageButtons();
					}else if(isExtraCloudGroup()){
						if(editButton != null){
							editButton.setVisibility(View.INVISIBLE);
						}
						if(modeButton != null){					
							modeButton.setVisibility(View.VISIBLE);														
						}
						if(footerView!=null){
							footerView.setVisibility(View.GONE);
						}
						if(loadingView!=null){
							loadingView.setVisibility(View.GONE);
						}
					}else{
						if(editButton != null){
							editButton.setVisibility(View.VISIBLE);
							}
						if(modeButton != null){					
							modeButton.setVisibility(View.VISIBLE);														
							}
						if(footerView!=null){
							footerView.setVisibility(View.GONE);
							}
						if(loadingView!=null){
							loadingView.setVisibility(View.GONE);
							}
						onViewsReady();
					}
				}
				break;
			case HANDLER_REFRESH_VIEW:
				if (financeManager != null) {
					financeManager.getIMPL().refreshView(false);
				}
				break;
			
			// Posted by pushMessage when a pushed message names a code in this list; reloads alert
			// marks from the shared PUSH_DATA bundle.
			case HANDLER_PLAY_SOUND:
				financeManager.getIMPL().setAlertData(AppInfo.info.getBundle("PUSH_DATA"));
				financeManager.getIMPL().refreshView(false);
				break;

			// arg1 is the row in stockCodes and arg2 the alert index within that code's list; the
			// shortened list is written back to PUSH_DATA before the view reloads it.
			case HANDLER_DELETE_ALERT_DATA:
				Bundle stock_data_bundle = AppInfo.info.getBundle("PUSH_DATA");
				if (null != stock_data_bundle) {
					// Any exception in this block is swallowed, so the work stops at the failing
					// step and the view is not redrawn.
					try {
						int pos0 = msg.arg1;
						int pos1 = msg.arg2;
						ArrayList<Bundle> stock_data_bundle_array = stock_data_bundle.getParcelableArrayList(stockCodes[pos0]);
						if (null != stock_data_bundle_array) {
							stock_data_bundle_array.remove(pos1);

							stock_data_bundle.putSerializable(stockCodes[pos0], stock_data_bundle_array);
							AppInfo.info.putBundle("PUSH_DATA", stock_data_bundle);

							financeManager.getIMPL().setAlertData(AppInfo.info.getBundle("PUSH_DATA"));

							financeManager.getIMPL().refreshView(false);
						}
					} catch (Exception e) {

					}
				}

				break;
			case HANDLER_LISTVIEW_RESET:
				financeManager.getIMPL().refreshView(true);
				break;
			// Collapses the pull-down header to zero height and no bottom margin.
			case PULL_DOWN_NOT_ENOUGH_TO_REFRESH:
				header.setVisibility(View.GONE);
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) header.getLayoutParams();
				layoutParams.height = 0;
				layoutParams.bottomMargin = 0;
				break;
			// A delete reloads the saved group through the RESET path of StockCodeBack.
			case HANDLER_DELETE_ITEM:
				setDefaultData(HANDLER_RESET_DEFAULT_DATA);
				break;
			// Shows or hides the delay hint from hasDelayItem, which the reply handlers set just
			// before posting this.
			case HANDLER_SHOW_DELAY_HINT:
				functionHost.switchDelayHint(hasDelayItem);
				break;
			// Removes the tapped alert from PUSH_DATA, then opens PersonalMessageDetail with its
			// TYPE as Act and SN as Sn; arg1 is the row, arg2 the alert index.
			case HANDLER_CLICK_ALERT_DATA:
				Bundle stockDataBundle = AppInfo.info.getBundle("PUSH_DATA");
				if (null != stockDataBundle) {
					ArrayList<Bundle> aList = stockDataBundle.getParcelableArrayList(stockCodes[msg.arg1]);
					if (null != aList) {
						String sn = aList.get(msg.arg2).getString("SN");
						String type = aList.get(msg.arg2).getString("TYPE");
						aList.remove(msg.arg2);
	
						stockDataBundle.putSerializable(stockCodes[msg.arg1], aList);
						AppInfo.info.putBundle("PUSH_DATA", stockDataBundle);
						Bundle data = new Bundle();
						data.putString("Act", type);
						data.putString("Sn", sn);
						openFunction("PersonalMessageDetail", data);
					}
				}
				break;
			// Empty or null text shows nothing.
			case HANDLER_SHOW_DIALOG_MSG:
				String msgStr = (String)msg.obj;
				if (!TextUtils.isEmpty(msgStr))
					DialogUtility.showSimpleAlertDialog(FinanceListManagerV2.this.activity, msgStr).show();
				break;
			// Progress is dismissed even when the text is empty and no toast is shown.
			case HANDLER_TOAST_MESSAGE:
				functionHost.dismissProgressDialog();
				msgStr = (String)msg.obj;
				if (!TextUtils.isEmpty(msgStr))
					Toast.makeText(FinanceListManagerV2.this.activity, msgStr, Toast.LENGTH_LONG).show();
				break;
			// Shown when an add found no matching item; the single button closes it.
			case HANDLER_NO_MATCH_DATA:
				functionHost.dismissProgressDialog();
				DialogUtility.showOneButtonAlertDialog(
						activity, 
						android.R.drawable.ic_dialog_alert, 
						messageProperties.getProperty("MSG_NOTIFICATION", ""), 
						messageProperties.getProperty("ADD_CUSTOM_NO_MATCH_DATA", ""),
						messageProperties.getProperty("CLOSE", "關閉"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}, false).show();
				break;
			// After the timeout dialog, every pending mainHandler message is removed, so queued
			// refreshes and queries do not run after the failure.
			case HANDLER_CALL_BACK_TIMEOUT:
				functionHost.dismissProgressDialog();
				DialogUtility.showSimpleAlertDialog(FinanceListManagerV2.this.activity,
						messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"), 
						null).show();
				
				mainHandler.removeCallbacksAndMessages(null);
				break;
			// msg.obj, when given, replaces stockItems; a null obj redraws the current list. The
			// diagrams are cleared first.
			case HANDLER_SET_STOCK_DATA:
				if (null != financeManager) {
					if (null != msg.obj)
						stockItems = (ArrayList<STKItem>) msg.obj;
					
					financeManager.getIMPL().clearDiagramData();
					financeManager.getIMPL().setStockData(stockItems);
					financeManager.getIMPL().refreshView(false);
				}
				break;
			// Queries the current codes without the delayed list reset, then updates the smart
			// page buttons.
			case HANDLER_QUERY_SCROLL:
				Logger.L("HANDLER_QUERY_STOCK_AFTER_SCROLL");
				queryCustomStock(false);
				updatePageButtons();
				break;
			// Requests the current smart page for groupId.
			case HANDLER_SET_SMART_PUSH:
				querySmartCodeTelegram(groupId);
				break;
			// Queries the current codes and schedules the delayed list reset.
			case HANDLER_QUERY_DELAY:
				Logger.L("HANDLER_QUERY_CUSTOM_STOCK_DELAY");
				queryCustomStock(true);
				break;
			case HANDLER_SET_TITLE:
				setTitle(shareName);
				break;
			// Other queued copies are removed first, so a burst of send requests collapses into
			// one send.
			case HANDLER_SEND_TELEGRAM:
				mainHandler.removeMessages(HANDLER_SEND_TELEGRAM);
				sendTelegram();
			default:
					break;
			}
			return false;

		}
	});
	
	/**
	 * Applies one pushed quote: msg.what is the row in stockItems and msg.obj the parsed item.
	 * Pushes before the first reply are consumed and dropped.
	 */
	protected Handler delayHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(android.os.Message msg) {
			if(!dataReceived)
				return true;
			final int what = msg.what;
			STKItem stkItemPush = (STKItem) msg.obj;

			try {
				
				// With sound on for this group and code, a changed deal marks the row soundOn and
				// stores the new price, which is then passed to the sound player.
				if (financeManager.enablePlaySound()) {
					boolean containsSound = false;
					String newValue = "";
					// what < stockCodes.length keeps the row index inside the current code list.
					if (CommonInfo.isSoundPlayOn && what < stockCodes.length) {
						if (TTSManager.isExistItem(activity, groupId, stockItems.get(what).code)) {
							newValue = stkItemPush.deal;

							// Items shown as fractions get the pushed deal converted, unless the
							// push carries an I_E3 tag.
							if (CommonUtility.isShowFraction(activity, stockItems.get(what))) {
								if(stkItemPush.specialTag==null||!stkItemPush.specialTag.containsKey("I_E3")){
									newValue = STKItemUtility.convertFractionFormat(stockItems.get(what).specialTag, stkItemPush.deal);
								}
							}

							if (!newValue.equals(stockItems.get(what).deal)) {
								containsSound = true;
								stockItems.get(what).soundOn = true;
								stockItems.get(what).deal = newValue;
							}
						}
					}

					// The push is merged into a copy of the row, so the sound player gets a full
					// item while stockItems keeps its own object.
					STKItem stkItem = new STKItem();
					STKItem stkItemUpdated = new STKItem();
					STKItemUtility.copyItem(stkItem, stkItemPush);
					STKItemUtility.copyItem(stkItemUpdated, stockItems.get(what));

					STKItemUtility.updateItem(stkItemUpdated, stkItem);

					if (containsSound) {
						soundPlayer.updateData(what, stkItemUpdated);
					}
				}

				// Keeps the unsorted copy current by scanning originalPositionCodes for the pushed
				// code; every matching slot is updated.
				if (originalPositionCodes != null) {// setup originalItemData
					for (int i = 0; i < originalPositionCodes.length; i++)
						if (originalPositionCodes[i].equals(stkItemPush.code))
							STKItemUtility.updateItem(originalItems.get(i), stkItemPush, true);
				}

				// The view merges the push at the row given by msg.what.
				financeManager.getIMPL().updateStockItem(what, stkItemPush, true);
			} catch (Exception e) {
				// Failures such as an index out of range are logged only in debug builds, and the
				// push is dropped.
				if (DEBUG)
					Log.e("Drateto", "Exception on handle push data!", e);
			}
			return true;
		}
	});

	/**
	 * Merges one batch of quote replies into the rows and the unsorted copy. msg.obj is an
	 * STKItemArray, and each code's row comes from positionBundle.
	 */
	protected Handler dataHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(android.os.Message message) {

			// Replies that arrive after the view or the fragment is gone are consumed without
			// touching views.
			if (isDestroyed || isViewDestroyed)
				return true;

			Logger.L("==handlerQueryData(" + message.what + ")==");

			STKItemArray stockItemArray = (STKItemArray) message.obj;

			// index maps each unsorted code to its slot; codes not there read -1 and skip the
			// unsorted update.
			Bundle index = new Bundle();
		
			if (null != originalPositionCodes) {
				for (int i = 0; i < originalPositionCodes.length; i++) {
					index.putInt(originalPositionCodes[i], i);
				}
			}

			// A code missing from positionBundle reads as row 0 because Bundle.getInt defaults to
			// 0.
			for(STKItem i:stockItemArray.list){
				int position = positionBundle.getInt(i.code);
				financeManager.getIMPL().updateStockItem(position, i, false);
				STKItemUtility.updateItem(stockItems.get(position), i);
				int originalPosition = index.getInt(i.code, -1);
				if (originalPosition != -1) {
					STKItemUtility.updateItem(originalItems.get(originalPosition), i);
				}
			}
			// Any batch clears the delay flag, hides the hint and updates page buttons; the pull
			// header closes and small diagrams load for just this batch.
			hasDelayItem = false;
			mainHandler.sendEmptyMessage(HANDLER_SHOW_DELAY_HINT);
			handleTopRightEnable();
			financeManager.getIMPL().setPullheaderclose();
			financeManager.getIMPL().querySmallDiagram(stockItemArray.list);
			return true;
		}
	});
    protected View rootView;
    private Button back;
    protected View loadingView;
    protected View headerView;
    protected View footerView;
    protected View emptyView;
    protected View editButton;
    protected View contentView;
    protected FinanceManager financeManager;
    protected ICallback syncCallback;
    protected ICallback syncUploadCallback;
    private static final int NUMS_PER_PAGE = 50;
    /**
     * Count of mode-button taps, saved under CHANGE_TIMES; above 9 the mode icons use their plain
     * variant instead of the dot one.
     */
    protected int changeTimes;//現在頁數
	/**
	 * Page count of the last smart result; one page hides the page buttons.
	 */
	protected int maxPages = 1;
	/**
	 * Zero-based smart page sent with the smart query; the page buttons move it within 0 to
	 * maxPages - 1.
	 */
	private int nowPage = 0;
	    
	/**
	 * Opens the group chooser from the title: labels are the edited group names followed by cloud
	 * group titles, and each row's action switches the list to that group.
	 */
	protected View.OnClickListener clickListener =  new View.OnClickListener() {
		public void onClick(View v) {
			

			final String backListTitle = TradeImpl.accInfo.getMessage("BACK_LIST_TITLE");
			// columnLabels is replaced here with the edited names, which getEditedGroupNames
			// builds from columnNames and customGroupParts.
			columnLabels = getEditedGroupNames();
			
			// This also rebuilds groupActions for the cloud titles, so it must run before the
			// dialog receives groupActions.
			final String[] columnLabels2 = appendCloudGroupNames(columnLabels);
			
			if (null == messageProperties){
				messageProperties = CommonUtility.getMessageProperties(activity);
			}
			// Lets the host refresh the sync button state before the dialog shows.
			if(activity instanceof ITradeCloud){
				((ITradeCloud)activity).doExtraAction(null, ICloudSyncListener.ActionType.SyncButtonState,null);
			}
			
			String customer_group_menu = messageProperties.getProperty("CUSTOMER_GROUP_MENU", "");
			// Rows past the local groups are cloud titles whose children come from groupChildren
			// and whose taps go to groupActions.
			dialog = DialogUtility.showCustomListAlertExpandableDialog(activity,customer_group_menu,columnLabels2,groupChildren,true,new DratetoExpandableListViewDialog.Builder.groupsAction(){

						// Returns true when the tap was handled here, and false for a cloud title
						// found in groupDataMap, which is left to the dialog.
						@Override
						public boolean doSpcificAction(int position) {
							// The old list's pushes are dropped first: overseas lists deregister
							// server "e", others every market in loadedMarkets or their marketName
							// server.
							if(isOverseasMarket){
								PublishTelegram.getInstance().deregister("e");
							}else{
								deregisterMarketProduct();
							}
							NetworkManager.getInstance().removeObserver(networkObserver);
							selectedPositions.clear();
							setExtraCloudGroup(false);
							// The back-list title in isTrade3099 mode queries the held-stock
							// account instead of loading a custom group.
							if(myStockList!=null 
									&& myStockList.isTrade3099() 
									&& columnLabels2[position].equals(backListTitle)){
								myStockList.getStockAccount();
								
								if (dialog.isShowing())
									dialog.dismiss();
								
								// Only views in mode 3 or 4 move to the picked page here.
								if (financeManager.getMode() == 3) {
									((FinanceGridImpl)financeManager.getIMPL()).setCurrentPage(position);
									financeManager.getIMPL().changeGroup(position);
								}
								else if (financeManager.getMode() == 4) {
									financeManager.getIMPL().changeGroup(position);
								}
								
								// A position equal to groupIds.length is clamped to the last
								// index; with 4 ids, position 4 picks groupIds[3].
								groupId = groupIds[(position == groupIds.length)?(position-1):(position)];
								
								financeManager.getIMPL().setGid(groupId, groupIds);
								
								soundItems.clear();
								soundPlayer.setData(null);
								return true;
							}

							// A cloud title returns false without changing any state.
							if((groupDataMap != null) && (groupDataMap.get(columnLabels2[position]) != null))
								return false;
							
							// The hook returns false here; a subclass that claims the row closes
							// the dialog and stops the switch.
							if (isCustomGroup(columnLabels2[position])) {
								if(null!=dialog && dialog.isShowing())
									dialog.dismiss();
								return true;
							}
							
							// isOriginal true makes the next reply rebuild originalPositionCodes
							// and originalItems from scratch.
							isOriginal = true;
							if (hasMyStocks()) {
								myStockList.clearStocks();
							}
							// The list leaves held-stock mode and becomes a custom list before
							// loading.
							financeManager.setMyStockList(false);
							
							financeManager.setCustomList(true);
							
							// Pushes for the old group are ignored until the new group's first
							// reply.
							dataReceived = false;
							
							groupId = groupIds[position];
							financeManager.getIMPL().setGid(groupId, groupIds);
							
							// The id is saved first because setDefaultData below reloads groupId
							// from this same key.
							DBUtility.saveData(activity, "GID_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, groupId);
							
							// The title comes from the stored, edited or smart name for the new
							// id.
							shareName = getGroupName(groupId);
							if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW){
								((TextView)rootView.findViewWithTag("Text")).setText(shareName);
								rootView.findViewWithTag("BtnRight").setVisibility(View.VISIBLE);
							}else{
								mainHandler.sendEmptyMessage(HANDLER_SET_TITLE);
								rootView.findViewById(R.id.actionbar_edit).setVisibility(View.VISIBLE);
								setupEditButton();
							}
							
							// Smart groups hide edit and mode and show page buttons only for more
							// than one page; other groups show edit and mode.
							if(groupId.contains("smart")){
								if(maxPages>1){
									if(editButton != null){
										editButton.setVisibility(View.GONE);
										}
									if(modeButton != null){
										modeButton.setVisibility(View.GONE);
										
										}
									if(footerView!=null){
										footerView.setVisibility(View.VISIBLE);
										}
									if(loadingView!=null){
										loadingView.setVisibility(View.VISIBLE);
										}
								}else{
									if(editButton != null){
										editButton.setVisibility(View.GONE);
										}
									if(modeButton != null){
										modeButton.setVisibility(View.GONE);
										
										}
									if(footerView!=null){
										footerView.setVisibility(View.GONE);
										}
									if(loadingView!=null){
										loadingView.setVisibility(View.GONE);
										}	
								}
								updatePageButtons();
							}else{
								if(editButton != null){
									editButton.setVisibility(View.VISIBLE);
									}
								if(modeButton != null){
									modeButton.setVisibility(View.VISIBLE);
									
									}
								if(footerView!=null){
									footerView.setVisibility(View.GONE);
									}
								if(loadingView!=null){
									loadingView.setVisibility(View.GONE);
									}
							}
							
							// Delay display is turned off before the reload, and the view then
							// moves to the picked page.
							financeManager.getIMPL().switchDelay(false);
							setDefaultData(HANDLER_GROUP_DEFAULT_DATA);
							financeManager.getIMPL().changeGroup(position);
							
							if(null!=dialog && dialog.isShowing())
								dialog.dismiss();
							
							financeManager.getIMPL().setTitleStatus(null);
							
							// The sound list restarts from originalItems as setDefaultData left
							// them.
							soundItems.clear();
							soundPlayer.setData(null);
							if (null != originalItems){
								for(int i=0;i < originalItems.size();i++){
									STKItem sItem = new STKItem();
									STKItemUtility.copyItem(sItem, originalItems.get(i));
									soundItems.add(sItem);
								}
							}
							return true;
						}
					
					
					},groupActions,showSyncBTN);
			// With the sync button on, the host wires it into the dialog using customSyncBtn.
			if(showSyncBTN)
				((MainActivity)activity).SyncBTN_Event(dialog,customSyncBtn);
			dialog.show();
		}
	};
	
	private ExpandableListView.OnGroupClickListener mGroupClickListener = new ExpandableListView.OnGroupClickListener(){

		@Override
		public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
			return true;
		}
	};
    public static final String SYNC_BTN_UPLOAD = "upload";
    public static final String SYNC_BTN_DOWNLOAD = "download";
    public static final String SYNC_BTN_BOTH = "both";
    /**
     * Which sync button the dialog shows: "upload", "download" or "both"; it starts as "both".
     */
    public static String customSyncBtn = "both";
    /**
     * Held-stock list from a trading activity; null on other hosts, which turns the held-stock
     * paths off.
     */
    protected ITradeMyStockList myStockList;
	
	/**
	 * Handles view events by numeric type and runs the matching list action; types 12 and 13 only
	 * log and pass on to subclass hooks.
	 */
	protected FinanceEventImpl eventImpl = new FinanceEventImpl() {

		@Override
		public void doEvent(int type, Bundle parameter, Object object) {
			
			// Layout complete sends the first query only when the market's server is connected;
			// otherwise the send waits for a status-0 network event.
			if (type == 1) {// layout complete
				Logger.L("FinanceEventImpl.ACTION_LAYOUT_COMPLETE");
				if (null != marketType) {
					if (isOverseasMarket && NetworkManager.getInstance().isConnect("E"))
						mainHandler.sendEmptyMessage(HANDLER_SEND_TELEGRAM);
					else if (NetworkManager.getInstance().isConnect(PublishTelegram.getInstance().getServerNameFromMarketType(marketType, true)))
						mainHandler.sendEmptyMessage(HANDLER_SEND_TELEGRAM);
				}
			} else if (type == 2) {// item click
				// Item tap opens StockDetail with the whole list and the tapped row; rows that
				// carry an error do not open.
				final int itemPosition = parameter.getInt("ItemPosition");
				Bundle FunParameter = new Bundle();
				FunParameter.putString("FunctionType", "EventManager");
				FunParameter.putString("FunctionEvent", "StockDetail");

				Bundle eventParameter = new Bundle();

				// In the old show mode with held stocks, the list comes from customItemData in
				// stockCodes order instead of from stockItems.
				if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {
					if (configBundle.getBoolean("Custom") && hasMyStocks()) {
						ArrayList<STKItem> stkItems = new ArrayList<STKItem>();
						for (String code : stockCodes) {
							STKItem stkItem = customItemData.getParcelable(code);
							stkItems.add(stkItem);
						}
						eventParameter.putParcelableArrayList("ItemSet", stkItems);
						
						if(stkItems.get(itemPosition).error != null)
							return;
						
						eventParameter.putBoolean("Custom", true);
					} else {
						if(stockItems.get(itemPosition).error != null)
							return;
						
						eventParameter.putParcelableArrayList("ItemSet", stockItems);
					}
				} else {
					if(stockItems.get(itemPosition).error != null)
						return;
					
					eventParameter.putParcelableArrayList("ItemSet", stockItems);
				}
				// ItemPosition tells the detail page which row of ItemSet to show first.
				eventParameter.putInt("ItemPosition", itemPosition);
				FunParameter.putBundle("Config", eventParameter);

				functionHost.doFunctionEvent(FunParameter);

			} else if (type == 5) {// delete alert
				// Alert delete removes one alert from the row's list in PUSH_DATA when that list
				// is not empty, then redraws.
				int position = parameter.getInt("ItemPosition");
				int alertPosition = parameter.getInt("AlertPosition");
				Bundle stock_data_bundle = AppInfo.info.getBundle("PUSH_DATA");

				if (null != stock_data_bundle) {
					ArrayList<Bundle> aList = stock_data_bundle.getParcelableArrayList(stockCodes[position]);
					if (null != aList && !aList.isEmpty()) {
						aList.remove(alertPosition);
	
						stock_data_bundle.putSerializable(stockCodes[position], aList);
						AppInfo.info.putBundle("PUSH_DATA", stock_data_bundle);
						financeManager.getIMPL().refreshView(false);
					}
				}
			} else if (type == 4) {// click alert
				// Alert tap does the same removal as HANDLER_CLICK_ALERT_DATA, but the positions
				// come from the event bundle.
				int position = parameter.getInt("ItemPosition");
				int alertPosition = parameter.getInt("AlertPosition");
				Bundle stockDataBundle = AppInfo.info.getBundle("PUSH_DATA");
				if (null != stockDataBundle) {
					ArrayList<Bundle> aList = stockDataBundle.getParcelableArrayList(stockCodes[position]);
					if (null != aList) {
						String sn = aList.get(alertPosition).getString("SN");
						String aString = aList.get(alertPosition).getString("TYPE");
						aList.remove(alertPosition);
	
						stockDataBundle.putSerializable(stockCodes[position], aList);
						AppInfo.info.putBundle("PUSH_DATA", stockDataBundle);
						Bundle data = new Bundle();
						data.putString("Act", aString);
						data.putString("Sn", sn);
						openFunction("PersonalMessageDetail", data);
					}
				}
			} else if (type == 3) {// long click
				// A long press does nothing when the ENABLE_LONGCLICK_SUBMENU setting is "N".
				if(configProperties.getProperty("ENABLE_LONGCLICK_SUBMENU", "").equals("N")) 
					return;
				
				final int itemPosition = parameter.getInt("ItemPosition");
				final STKItem currentPositionItem = stockItems.get(itemPosition);
				
				// Flags in configBundle tell the menu which actions to offer for this row.
				if (null != groupId && groupId.contains("smart"))
					configBundle.putBoolean("isSmart", true);
				else
					configBundle.putBoolean("isSmart", false);
				
				// isStock is true only in held-stock isTrade3099 mode while the title shows the
				// back-list title.
				if(financeManager.isMyStockList() && myStockList != null && myStockList.isTrade3099()){
					if (((TextView)rootView.findViewById(R.id.actionbar_title)).getText().equals(TradeImpl.accInfo.getMessage("BACK_LIST_TITLE"))) {
						configBundle.putBoolean("isStock", true);
					} else {
						configBundle.putBoolean("isStock", false);
					}
				} else {
					configBundle.putBoolean("isStock", false);
				}
				
				boolean isDelayItem = CommonInfo.isDelayItem(stockItems.get(itemPosition));
				configBundle.putBoolean("isDelay", isDelayItem);
				// needsCloudSync returns false here, so isOtherGroup is false unless a subclass
				// overrides it.
				configBundle.putBoolean("isOtherGroup", needsCloudSync());
				
				DratetoPopwindow.getCommonMenu(activity, currentPositionItem, functionHost,configBundle);
				DratetoPopwindow.setCommonMenuListener(new CommonMenuInterface() {
					@Override
					public void onClickCallBack(String actionName, int position) {
						// Rebuilds the group's codes without the pressed item, so stored A,B,C
						// minus B gives "A,C," with a trailing comma, and passes that to editSTK.
						if (actionName.equals("CUSTOM_DELETE")) {
							String[] gidArray = customStockHelper.getStockCodeArray(activity, groupId);

							// A group with no stored codes leaves nothing to delete.
							if (null == gidArray)
								return;

							String tempCodeList = "";
							StringBuilder construct = new StringBuilder(tempCodeList);
							for (String tmp : gidArray) {
								if (!tmp.equals(currentPositionItem.code)) {
									construct.append(tmp);
									construct.append(",");
								}
							}
							tempCodeList = customStockHelper.editSTK(activity, groupId, construct.toString());
							
							functionHost.showProgressDialog();
	
							String phoneDateTime = Utility.getPhoneDateTime(NetworkManager.getInstance().datatimeMargin);
							StringBuilder groupName = new StringBuilder();
	
							// With edited names on, each '@' piece is appended again with '@', so
							// "a@b" becomes "a@b@"; otherwise the name part is empty.
							if (customStockHelper.isEditMtkGroupName(activity)) {
								customGroupParts = customStockHelper.getCustomStockData(activity).getCustomGroupName(false).split("@");
								for (String tmpStr : customGroupParts) {
									groupName.append(tmpStr);
									groupName.append("@");
								}
							} else
								groupName.append("");
	
							// Both must hold: the IsOpenEditGroupName resource and a non-trading
							// build.
							boolean editTag = activity.getResources().getBoolean(R.bool.IsOpenEditGroupName) & !CommonInfo.isTrade;
	
							defaultTitle2 = Utility.getTrueGstks(editTag, tempCodeList, groupName.toString());
	
							// A non-null full list from getFullGstks replaces both the request
							// text and the list stored on success.
							String resultStr = TradeImpl.other.getFullGstks(defaultTitle2);
							if (null != resultStr) {
								defaultTitle2 = resultStr;
								tempCodeList = resultStr;
							}
	
							// An empty list is reported through CustomSimpleException with the
							// name and list data, and the request is still sent.
							if ((null != tempCodeList) && tempCodeList.equals("")) {
								Exception ex = new Exception("Custom Empty : FinanceListManagerV2");
								CustomSimpleException.uncaughtException(ex, (customListHelper.getCustomNameData() + "," + customStockHelper.getCustomStockData(activity).CustomListData));
							}
							// The callback gets the request time in its gsn slot and the new code
							// list as gstks, and stores them only on success.
							PublishTelegram.getInstance().send(
									"S",
									FunctionTelegram.getInstance().setGSTKS(activity, CommonInfo.prodID, phoneDateTime, defaultTitle2,
											customStockHelper.getDelStock(activity, groupId, currentPositionItem.code)), new SetGSTKSCallback(phoneDateTime, tempCodeList, currentPositionItem));
						}else if (actionName.equals("UPDATE_DELAY_ITEM")) {//補延遲資料
							if (financeManager != null)
								financeManager.getIMPL().clearAnimationFlag();

							sendTelegram();
						}
						else {
							// Other actions go to the shared menu handler with this list's state
							// and the tapped image.
							Utility.CommonMenuAction(activity, groupId, actionName, itemPosition, configBundle, stockCodes, customItemData, stockItems, functionHost, currentPositionItem, (ImageView)object);
						}
					}
				});
			} else if (type == 6) {// group change
				// Page swipe: PagePosition indexes pageGroupNames and groupIds in the same order.
				int gid = parameter.getInt("PagePosition");
				
				Logger.L("FinanceEventImpl.ACTION_GROUP_CHANGE == Gid=" + gid);
				
				final String com2goStr = TradeImpl.accInfo.getMessage("BACK_LIST_TITLE");
				final String[] columnLabels = pageGroupNames;

				if (isOverseasMarket) {
					PublishTelegram.getInstance().deregister("e");
				} else {
					deregisterMarketProduct();
				}
				NetworkManager.getInstance().removeObserver(networkObserver);
				
				// The back-list title switches to held-stock mode; every other page is a custom
				// list.
				boolean isFutureOrOptionList = columnLabels[gid].equals(com2goStr) ;
				financeManager.setMyStockList(isFutureOrOptionList);
				financeManager.setCustomList(!isFutureOrOptionList);
				configBundle.putBoolean("Custom", !isFutureOrOptionList); 
				

				if (null != myStockList && myStockList.isTrade3099() && columnLabels[gid].equals(com2goStr)) {
					((TextView) rootView.findViewById(R.id.actionbar_title)).setText(com2goStr);
					UICalculator.setAutoText(
							(TextView) rootView.findViewById(R.id.actionbar_title), 
							com2goStr, 
							(int) UICalculator.getWidth(activity) / 3,
							UICalculator.getRatioWidth(activity, 15));
					

					// "MyStock" is the id the held-stock paths test for.
					groupId = "MyStock";

					// Without earlier params the account is queried first; otherwise the last
					// query runs again.
					if (myStockList.getLastQueryStockParams() == null) {
						myStockList.getStockAccount();
					} else {
						MyStockParams params = myStockList.getLastQueryStockParams();
						myStockList.queryStockBackList(params, true);
					}
					
					// The edit button becomes a refresh button in held-stock mode.
					setupRefreshButton();
					
				} else {
					setupEditButton();
					if (hasMyStocks()) {
						myStockList.clearStocks();
					}
					
					dataReceived = false;
					
					// The same reload as the chooser follows: save the id, set the title, reload
					// through HANDLER_GROUP_DEFAULT_DATA.
					groupId = groupIds[gid];
					financeManager.getIMPL().setGid(groupId, groupIds);
					
					DBUtility.saveData(activity, "GID_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, groupId);

					customListHelper.getGidArray(activity, EnumSet.CustomListType.ALL).size();
					
					shareName = getGroupName(groupId);
					if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW){
						((TextView)rootView.findViewWithTag("Text")).setText(shareName);
						mainHandler.sendEmptyMessage(HANDLER_SET_TITLE);
						rootView.findViewWithTag("BtnRight").setVisibility(View.VISIBLE);
					}else{
						((TextView) rootView.findViewById(R.id.actionbar_title)).setText(shareName);
						
						mainHandler.sendEmptyMessage(HANDLER_SET_TITLE);
						
						// Smart groups hide edit and mode in this layout.
						if(groupId.contains("smart")){
							rootView.findViewById(R.id.actionbar_edit).setVisibility(View.GONE);
							if(modeButton != null)
								modeButton.setVisibility(View.GONE);
						}else{
							rootView.findViewById(R.id.actionbar_edit).setVisibility(View.VISIBLE);
							if(modeButton != null)
								modeButton.setVisibility(View.VISIBLE);
						}
					}
					financeManager.getIMPL().switchDelay(false);
					setDefaultData(HANDLER_GROUP_DEFAULT_DATA);

					financeManager.getIMPL().setTitleStatus(null);
					
					// The sound list restarts from originalItems as setDefaultData left them.
					soundItems.clear();
					soundPlayer.setData(null);
					if (null != originalItems){
						for(int i=0;i < originalItems.size();i++){
							STKItem sItem = new STKItem();
							STKItemUtility.copyItem(sItem, originalItems.get(i));
							soundItems.add(sItem);
						}
					}
				}
			}else if (type == 7) {// sort
				Logger.L("ACTION_SORT == " + parameter.getInt("TitleTapCount"));
				// Without originalItems there is nothing to reorder, so only the title status
				// resets.
				if (originalItems == null) {
					financeManager.getIMPL().setTitleStatus(null);
				} else {
					// TitleTapCount 0 restores the original order, 1 sorts descending and higher
					// counts ascending, by TitleSortTag.
					int sortType = parameter.getInt("TitleTapCount");
					
					updatePositionList2(sortType, parameter.getString("TitleSortTag"));
					
					// Custom and held lists also query again, since stockCodes now follows the new
					// order; object, when non-null, replaces stockItems in the posted message.
					if (financeManager.isCustomList() || financeManager.isMyStockList()){
						Message message0 = mainHandler.obtainMessage();
						message0.obj = object;
						message0.what = HANDLER_SET_STOCK_DATA;
						mainHandler.sendMessage(message0);
						queryCustomStock(true);
					}else{
						Message message0 = mainHandler.obtainMessage();
						message0.obj = object;
						message0.what = HANDLER_SET_STOCK_DATA;
						mainHandler.sendMessage(message0);
					}
				}
			} else if (type == 8) {// refresh data
				// Refresh asks for the whole list again through sendTelegram.
				sendTelegram();
			}
			// Restricted Quotation Item
			else if (type == 12) {
				Logger.L("ACTION_RESTRICTED_QUOTATION_ITEM_CLICK == " + 
						((object != null && object instanceof STKItem ? ((STKItem)object).code: "null")));
				
				onBundleReady(parameter, object);
				
			} else if (type == 13) {
				Logger.L("ACTION_RESTRICTED_QUOTATION_ITEM_NAME_CLICK == " + 
						((object != null && object instanceof STKItem ? ((STKItem)object).code: "null")));
				
				onBundleUpdated(parameter, object);
			}
		}
	};
    protected PublishTelegram.MarketName marketName;
    protected DratetoDialog dialog;
	/**
	 * Handles results of adding an item to a group or deleting one from it. Progress is dismissed
	 * after any message, unknown codes included.
	 */
	private Handler callBackCustomListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// msg.obj is a String[]; the ADD path reads [0] item name, [1] new code list and [2]
			// one-based group position as text.
			String[] stockParm = (String[])msg.obj;
			
			switch (msg.what) {
				case ADD_THIS_ITEM:
					String sn = msg.getData().getString("GSN");
					String newArray = stockParm[1].toString();
					String clickPosition = stockParm[2].toString();

					// The new list is stored under the GSN from the message data, both in the
					// helper and in the phone database.
					customStockHelper.updateAndSaveData(activity, msg.getData().getString("GSN"), stockParm[1].toString(), null);

					Utility.updateToPhoneDatabase(activity, sn, newArray);

					// Group positions are one-based, so "3" updates groupCountTV[2].
					groupCountTV[Integer.valueOf( clickPosition).intValue() - 1]
						.setText(String.valueOf(customStockHelper.getCustomListSize(clickPosition)));

					Toast.makeText(activity, 
							String.format(messageProperties.getProperty("ADD_PRODUCT_TO_GROUP_COMPLETE"), stockParm[0], customListHelper.getCustomListName(activity, stockParm[2]))
							, Toast.LENGTH_SHORT).show();
					// A group at its size limit gets the full background; the limit depends on
					// whether groupId is all uppercase letters.
					int maxCounts = getCustomListMaxCounts();
					if (customStockHelper.getCustomListSize(clickPosition) == maxCounts) {
						FrameLayout frameLayout = (FrameLayout) groupCountTV[Integer.valueOf(clickPosition).intValue() - 1].getParent();
						frameLayout.setBackgroundResource(R.drawable.phone_alarm_d);
					}

					// With an app widget, the cached name list is deleted and saved again for that
					// group.
					if (true == CommonInfo.hasAppWidget) {
						DBUtility.deleteData(activity, "LIST_STK_NAME_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID);
						customListHelper.saveCustomerListStockName(activity, clickPosition);
					}
					// Cloud-capable hosts sync the edit; the sync result is not used.
					if(activity instanceof ITradeCloud)
						((ITradeCloud)activity).doExtraAction(clickPosition, ICloudSyncListener.ActionType.Edit,new ICloudSyncListener(){
							@Override
							public void onSyncComplete(ICloudSyncListener.ActionType actionType,boolean result){
							}
						});
					break;
				// Resetting marketStocks[][2] to "NO" lets the next reply reload sound data, and
				// HANDLER_DELETE_ITEM then reloads the group.
				case DELETE_THIS_ITEM:
					if (financeManager.isCustomList()) {
						if (marketStocks != null) {
							for (int i = 0; i < marketStocks.length;i++) 
								marketStocks[i][2] = "NO";
						}
						mainHandler.sendEmptyMessage(HANDLER_DELETE_ITEM);
					}
					break;
				default:
					break;
			}
			functionHost.dismissProgressDialog();
		}
	};
    private LinearLayout header;

	
	/**
	 * Count labels for up to five groups, indexed by one-based group position minus one.
	 */
	private TextView[] groupCountTV = new TextView[5];
    protected boolean hasAutoTitle;
	/** Whether loading shows a full-screen progress instead of a progress dialog. **/
	public static boolean showFullScreenMyStockListProgress = false;

	/**
	 * Push receiver added to NetworkManager once a reply arrives; it forwards quotes to
	 * delayHandler and alert messages to mainHandler.
	 */
	protected com.drateto.network.IObserver networkObserver = new com.drateto.network.IObserver() {

		@Override
		public void pushAlarm(String serverName, String topic, byte[] content) {
			// Only the first item of each pushed payload is used.
			STKItem stkItemPush = ParserTelegram.parseSTK(ParserTelegram.ParserType.PUSH, CommonUtility.copyByteArray(content)).list.get(0);

			// Quotes for codes not in this list are ignored; others go to delayHandler with their
			// row as what.
			if (positionBundle.containsKey(stkItemPush.code)) {
				Message msg = new Message();
				msg.what = positionBundle.getInt(stkItemPush.code);
				msg.obj = stkItemPush;
				delayHandler.sendMessage(msg);
			}

		}

		@Override
		public void pushMessage(String serverName, String content) {
			// The host gets every pushed message before this list checks it.
			functionHost.setPushMessage(activity, content);
			try {
				// The text after the first ';' is split on "@@" and field 6 is the code, so
				// "h;a@@b@@c@@d@@e@@f@@CODE" checks CODE. Short or malformed text lands in the
				// catch and is printed.
				String[] tempMsg = content.split(";")[1].split("@@");
				if (financeManager.enablePlaySound()) {
					// the pushed message concerns a stock shown in this list
					if (positionBundle != null && positionBundle.containsKey(tempMsg[6])) {
						mainHandler.sendEmptyMessage(HANDLER_PLAY_SOUND);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
    /**
     * Turns on exception logging in delayHandler.
     */
    public static boolean DEBUG;
	/**
	 * Shows the sync button in the chooser; it also stops HANDLER_RESET_DEFAULT_DATA from asking
	 * the cloud.
	 */
	public static boolean showSyncBTN = false;
    /**
     * Set true after the custom action bar is built and false for the market-list bar.
     */
    public static boolean CustomFlag = false;
	private boolean mIsChangeStockDetail = false;
    /**
     * Cloud group title mapped to the action that opens its sub-group, built by
     * appendCloudGroupNames.
     */
    protected Map<String, DratetoExpandableListViewDialog.Builder.groupsAction> groupActions;
    /** The screen's arguments and texts under the names some parts of this class use. */
    protected Bundle configBundle;
    protected Properties stringProperties;
    /** The host's portfolio helpers under the names the parts of this class use. */
    protected IPortfolioHelper customStockHelper, customStockOptions, customGroupHelper, groupManager, customStockManager, stockDataManager;
    protected ICloudPortfolioHelper customListHelper, portfolioHelper, cloudManager, customListStore;
    
    /**
     * 群組item GroupData 資料結構
     */
    private class GroupData
    {
        /*群組名稱*/String groupName;
        /*群組代號*/String groupCode;
        /*群組輔助代號*/String groupCode2;
    }
	protected View modeButton;
	/**
	 * Group labels for page swipes, indexed like groupIds.
	 */
	protected String[] pageGroupNames;
	protected final int HANDLER_PLAY_SOUND = 4;
	//Flag
	protected String defaultTitle2 = "";
	/**
	 * True until the first reply after a group change; queryCallback rebuilds the unsorted order
	 * from that reply and then sets it false.
	 */
	protected boolean isOriginal = true;
	protected boolean extraQueryEnabled = false;
	/**
	 * Rows in the last reply; a reply with 0 rows empties the list.
	 */
	protected int count = 0;
	/**
	 * Pages of the paged query, ceil(totalCount / pageSize); 45 rows with pageSize 20 give 3.
	 */
	protected int totalPages = 0;
	// quotes come from the overseas server ("e")
	protected boolean isOverseasMarket = false;
	/**
	 * True when the last reply held a delayed-quote item; it drives the delay hint.
	 */
	protected boolean hasDelayItem = false;//最大頁數
	
	public FinanceListManagerV2() {
		super();
	}
	protected boolean isGroupEdited = false;
	/**
	 * Child labels per chooser row, passed to the expandable dialog.
	 */
	protected HashMap<String, ArrayList<String>> groupChildren = new HashMap<String, ArrayList<String>>();
	//call back
	protected ICallback queryCallback = new ICallback() {

		// Handles a paged-market reply: parses the rows, marks unreachable markets and missing
		// permissions, rebuilds positions and the unsorted order, registers pushes, then posts
		// HANDLER_LOAD_DATA.
		@Override
		public void callback(TelegramData aStkData) {
			functionHost.dismissProgressDialog();

			// Progress is dismissed before the destroyed check, so it closes even when the
			// fragment is gone.
			if (isDestroyed) {

				return;

			}
			// Both codes must be 0 for success; anything else shows the server message.
			if (aStkData.gatewayCode == 0 && aStkData.peterCode == 0) {
				STKItemArray stockQueryData = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(aStkData.content));
				totalCount = stockQueryData.total;
				count = stockQueryData.count;
				// Math.ceil on doubles rounds partial pages up, so 41 rows / 20 = 2.05 gives 3.
				totalPages = (int) Math.ceil((double) totalCount / (double) pageSize);
				// Special groups keep each item's I_A0 tag by code.
				if (isInvestmentAdviserStockList()) {
					adviserTagMap = new HashMap<String,String>();	
					for(int index = 0; index < stockQueryData.list.size();index++) {
						adviserTagMap.put(stockQueryData.list.get(index).code, 
								(String)stockQueryData.list.get(index).specialTag.get("I_A0"));
					}
				}
				// With rows, the reply replaces cachedItems; with none, cachedItems becomes null
				// and HANDLER_LOAD_DATA shows an empty list.
				if(count>0){
					Logger.L(defaultTitle + "::queryTW->isOriginal=" + isOriginal + ",originalPositionList=" + ((originalPositionCodes == null)?"*null":Arrays.toString(originalPositionCodes)));
					String[] stockArray;
					cachedItems = stockQueryData.list;
					stockArray = new String[cachedItems.size()];
					ArrayList<String> tmp = new ArrayList<String>();
					// positionBundle is cleared here and refilled row by row below, so the mapping
					// matches this reply.
					positionBundle.clear();
					Bundle index = new Bundle();
					// Error marks go on before the rows are copied, so the copies carry them.
					setNoConnectErrors(cachedItems);
					

					if(CommonInfo.enableOsfQuotationPermission){
						markNoQuotePermission(cachedItems);
					}
					
					//setup originalItemData
					if(!isOriginal && null != originalPositionCodes){
						// Later replies map each code to its unsorted slot and update
						// originalItems in place instead of resetting it.
						for (int i = 0; i < originalPositionCodes.length; i++)
							index.putInt(originalPositionCodes[i], i);
					}else{
						// The first reply, or one with no saved order, takes the reply order as
						// the unsorted order and starts a new originalItems.
						isOriginal = true;
						originalPositionCodes =  new String[cachedItems.size()];
						
						int orgPosition = 0;
						for(STKItem stkItem :cachedItems){
							originalPositionCodes[orgPosition] = stkItem.code;
							orgPosition++;
						}
						financeManager.getIMPL().setOriginalPositionList(originalPositionCodes);
						originalItems = new ArrayList<STKItem>();
					}

		
					//setup itemData
					boolean isCustomList = financeManager.isCustomList();
					
					// Each row is copied into a new STKItem, so originalItems does not share items
					// with cachedItems.
					for (int i = 0; i < cachedItems.size(); i++) {
						STKItem nowItem = new STKItem();
						STKItemUtility.updateItem(nowItem, cachedItems.get(i), true);
						
						// Custom and held lists keep the hint off here; in market lists one
						// delayed item turns it on.
						if (isCustomList || financeManager.isMyStockList()) {
							hasDelayItem = false;
						}
						else if(CommonInfo.isDelayItem(nowItem))
							hasDelayItem = true;
						
						stockArray[i] = nowItem.code;
						positionBundle.putInt(nowItem.code, i);
						
						//setup originalItemData
						if(isOriginal||originalPositionCodes[i]==null){
							// Empty slots in the unsorted order are filled as rows arrive.
							originalPositionCodes[i] = nowItem.code;
							originalItems.add(nowItem);
						}
						else {
							// Codes in the reply but not in the unsorted order are left out of
							// originalItems.
							int orgPosition = index.getInt(nowItem.code, -1);
							if(orgPosition != -1){
								STKItemUtility.updateItem(originalItems.get(orgPosition), nowItem);
							}
						}
						
						// restricted overseas items get no push registration
						if (!CommonInfo.enableOsfQuotationPermission || !STKItem.isOverseasItem(nowItem) || !nowItem.isQuoteRestricted) {
							// Only codes that pass go on the overseas registration; domestic lists
							// register every code from stockArray.
							tmp.add(nowItem.code);
						}
					}
					Logger.L("queryTW() == setup originalItemData finish == originalItemData size = " + ((originalItems == null)?"null":originalItems.size()));
					
					// Posted after hasDelayItem is set, so the hint matches this reply.
					mainHandler.sendEmptyMessage(HANDLER_SHOW_DELAY_HINT);
					
					// Later replies keep the unsorted order built here.
					isOriginal = false;
					// The observer is added once; later replies find it already present.
					if (!NetworkManager.getInstance().hasObserver(networkObserver))
						NetworkManager.getInstance().addObserver(networkObserver);
					
					PublishTelegram manager = PublishTelegram.getInstance();
					
					if(isOverseasMarket){
						manager.register("e", tmp.toArray(new String[0]));
					}else{
						manager.register(manager.getServerNameFromMarketType(marketType,false), stockArray);
					}
					
					// Records the market so deregisterMarketProduct can drop its registration
					// later.
					if (!loadedMarkets.contains(marketType))
						loadedMarkets += marketType + ",";
					
					dataReceived = true;
					
				}else{
					cachedItems=null;
				}
				
				// Posted for both outcomes, so the view shows either the rows or an empty list.
				mainHandler.sendEmptyMessage(HANDLER_LOAD_DATA);
				
			} else {
				ToastUtility.showMessage(activity, aStkData.message);

				functionHost.dismissProgressDialog();

			}

		}



		@Override
		public void callbackTimeout() {
			functionHost.dismissProgressDialog();

			if (isDestroyed) {

				return;

			}

			ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

		}

	};
	
	/**
	 * Reply handler for held-stock queries: it marks unreachable markets and missing permissions,
	 * updates originalItems by code and registers pushes, then posts HANDLER_LOAD_DATA with the
	 * list.
	 */
	protected ICallback myStocksCallback = new ICallback() {// 查詢自選股資料

		@Override
		public void callback(TelegramData data) {
			functionHost.dismissProgressDialog();
			
			if (isDestroyed) 
				return;
			
			if (data.gatewayCode == 0 && data.peterCode == 0) {
				STKItemArray stockQueryData = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(data.content));
				
				List<STKItem> list = null;
				// The update runs under the ICallback class lock, so callbacks that lock the same
				// object run one at a time.
				synchronized (ICallback.class) {
					totalCount = stockQueryData.total;
					count = stockQueryData.count;
					totalPages = (int) Math.ceil((double) totalCount / (double) pageSize);
					if (count > 0) {
						Logger.L(defaultTitle + "::myStocksCallback->isOriginal=" + isOriginal + ",originalPositionList=" + ((originalPositionCodes == null)?"*null":Arrays.toString(originalPositionCodes)));
						list = Collections.synchronizedList(stockQueryData.list);
						String[] stockArray = new String[list.size()];
						Bundle index = new Bundle();
						
						// USType, HKType or CNType equal to "0" marks items of that market with
						// its no-connect message.
						for (int i = 0; i < list.size(); i++) {
							STKItem items = list.get(i);
							String marketType = items.marketType;
							if (MarketType.isUSA(marketType) && CommonInfo.USType.equals("0"))
								items.error = CommonUtility.getMessageProperties(activity).getProperty("NO_CONNECT_US");
							else if (MarketType.isHongKang(marketType) && CommonInfo.HKType.equals("0"))
								items.error = CommonUtility.getMessageProperties(activity).getProperty("NO_CONNECT_HK");
							else if (MarketType.isChina(marketType) && CommonInfo.CNType.equals("0"))
								items.error = CommonUtility.getMessageProperties(activity).getProperty("NO_CONNECT_CN");
						}
						// index maps each unsorted code to its slot; codes not there skip the
						// unsorted update.
						if (null != originalPositionCodes) {
							for (int i = 0; i < originalPositionCodes.length; i++) {
								index.putInt(originalPositionCodes[i], i);
							}
						}
						// Overseas handling follows only the first item: if it is overseas, the
						// whole list is checked for permission and registered on server "e".
						boolean overseas = false;
						if (!list.isEmpty()) {
							if (STKItem.isOverseasItem(list.get(0))) {
								overseas = true;
								markNoQuotePermission(list);
							}
						}
						// Any delayed item in the list turns the hint on.
						hasDelayItem = false;
						for (int i = 0; i < list.size(); i++) {
							STKItem nowItem = new STKItem();
							STKItemUtility.updateItem(nowItem, list.get(i), true);
							
							if(CommonInfo.isDelayItem(nowItem))
								hasDelayItem = true;
							
							stockArray[i] = nowItem.code;
							int originalPosition = index.getInt(nowItem.code, -1);
							if (originalPosition != -1) {
								STKItemUtility.updateItem(originalItems.get(originalPosition), nowItem);
							}
						}
						Logger.L("myStocksCallback == setup originalItemData finish == originalItemData size = " + ((originalItems == null)?"null":originalItems.size()));
						
						mainHandler.sendEmptyMessage(HANDLER_SHOW_DELAY_HINT);
						
						isOriginal = false;
						if (!NetworkManager.getInstance().hasObserver(networkObserver))
							NetworkManager.getInstance().addObserver(networkObserver);
						PublishTelegram manager = PublishTelegram.getInstance();
						
						// Domestic lists register every code on the market's server; overseas
						// lists use "e".
						if (!isOverseasMarket && !overseas) {
							manager.register(manager.getServerNameFromMarketType(marketType,false), stockArray);
						} else {
							// With permission gating, only unrestricted overseas codes register;
							// split drops the trailing empty piece, so "A,B," gives A and B.
							if (CommonInfo.enableOsfQuotationPermission) {
								StringBuilder items = new StringBuilder();
								if (!list.isEmpty()) {
									for(STKItem i:list){
										if(STKItem.isOverseasItem(i) && !i.isQuoteRestricted)
											items.append(i.code + ",");
									}
								}
								manager.register("e",items.toString().split(","));
							} else {
								manager.register("e",stockArray);
							}
						}

						if (!loadedMarkets.contains(marketType))
							loadedMarkets += marketType + ",";
						
						dataReceived = true;
					}
					// Posted whether or not there were rows.
					mainHandler.sendMessage(mainHandler.obtainMessage(HANDLER_LOAD_DATA, list));
				}
			} else {
				ToastUtility.showMessage(activity, data.message);
				
				functionHost.dismissProgressDialog();
			}
		}
		
		@Override
		public void callbackTimeout() {
			functionHost.dismissProgressDialog();
			
			if (isDestroyed)
				return;
			
			ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
		}
	};
    protected  int buttonSize;

    // j1報價
    protected boolean flagJ1;

    /**
     * Hook for subclasses; false here, so the long-press menu gets isOtherGroup false.
     */
    protected boolean needsCloudSync(){
        return false;
    }
    /**
     * Hook for a restricted-quote item tap (event type 12); empty here.
     */
    protected void onBundleReady(Bundle savedInstanceState, Object customObjectHolder) {}
    /**
     * Hook for a restricted-quote item name tap (event type 13); empty here.
     */
    protected void onBundleUpdated(Bundle savedInstanceState, Object customObjectHolder) {}
    /**
     * Hook letting a subclass claim a chooser row by its label; false here.
     */
    protected boolean isCustomGroup(String groupId) {
        return false;
    }
    /**
     * Hook run after HANDLER_INIT_VIEW lays out an ordinary custom group; empty here.
     */
    protected void onViewsReady() {
    }

    /**
     * Rebuilds the list adapter before anything else, so every branch below works on the fresh
     * lists. Custom lists branch on gid, and any gid other than HANDLER_RESET_DEFAULT_DATA,
     * HANDLER_ALT_DEFAULT_DATA or HANDLER_GROUP_DEFAULT_DATA does nothing more.
     * Other lists send a quote telegram only when their server is connected.
     */
    private void StockCodeBack(Bundle bundle, int gid) {
        DratetoLogger.log("StockCodeBack(" + gid + ") == Gid is " + groupId);
        // rebuild list data
        initialListAdapter(bundle);
        boolean doExtra;
        // Custom lists load by gid; other lists only query their market.
        if (financeManager.isCustomList()) {
            // 群組代號全為大寫英文字母時為雲端群組
            boolean groupData=groupId.matches("^[A-Z]+$") ;
            // A cloud group is handled even with no local codes, so group "AB" with null codes
            // still reaches the switch while group "3" does not.
            if(stockCodes != null || groupData) {
                switch (gid) {
                    case HANDLER_RESET_DEFAULT_DATA:
                        // Resets ask the cloud only for cloud groups with the sync button off; the
                        // answer says whether a download started.
                        if(groupData&&!showSyncBTN) {
                            if (activity instanceof ITradeCloud)
                                doExtra = ((ITradeCloud) activity).doExtraAction(groupId, ICloudSyncListener.ActionType.Switch, FinanceListManagerV2.this);
                            else
                                doExtra = false;
                            isCloudListDownload = doExtra;
                        }
                        // The local query runs only when no download is pending; otherwise
                        // onSyncComplete refreshes later.
                        if (!isCloudListDownload&&stockCodes != null) {
                            mainHandler.sendEmptyMessage(HANDLER_REFRESH_VIEW);
                            mainHandler.sendEmptyMessage(HANDLER_QUERY_SCROLL);
                        }
                        break;
                    case HANDLER_ALT_DEFAULT_DATA:
                        // The first ALT load asks the cloud whatever the group id; later ones
                        // reuse the last isCloudListDownload.
                        if (FirstTimeflag) {
                            if (activity instanceof ITradeCloud)
                                doExtra = ((ITradeCloud) activity).doExtraAction(groupId, ICloudSyncListener.ActionType.Switch, FinanceListManagerV2.this);
                            else
                                doExtra = false;
                            isCloudListDownload = doExtra;
                            FirstTimeflag = false;
                        }
                        if (!isCloudListDownload) {
                            queryCustomStock(true);
                        }
                        financeManager.getIMPL().setTitleStatus(null);
                        break;
                    case HANDLER_GROUP_DEFAULT_DATA:
                        // The dialog is closed before the cloud action starts. This gid always
                        // asks the cloud, unlike the two above.
                        if (dialog != null && dialog.isShowing())
                            dialog.dismiss();
                        // Title status resets before the cloud is asked.
                        financeManager.getIMPL().setTitleStatus(null);
                        if (activity instanceof ITradeCloud)
                            doExtra = ((ITradeCloud) activity).doExtraAction(groupId, ICloudSyncListener.ActionType.Switch, FinanceListManagerV2.this);
                        else
                            doExtra = false;
                        isCloudListDownload = doExtra;
                        // Without a pending download the codes are queried at once, with the
                        // delayed list reset.
                        if (!isCloudListDownload) {
                            queryCustomStock(true);
                        }
                        break;
                    default:
                        break;
                }
            }
        } else {
            // Non-custom lists with a market type send a query only when their server is
            // connected.
            if (marketType != null) {
                // flagJ1 lists query through server "E"; others through the server for marketType.
                if (flagJ1 && NetworkManager.getInstance().isConnect("E")) {
                    sendTelegram();
                }else if(NetworkManager.getInstance().isConnect(PublishTelegram.getInstance().getServerNameFromMarketType(marketType, true))){
                    sendTelegram();
                }
            }
        }
    }

    // 雲端群組與一般自選群組的商品數上限不同
    private int getCustomListMaxCounts() {
        // Group "AB" counts as a cloud group and gets secListCount; group "3" gets
        // customerListCount.
        return Pattern.compile("^[A-Z]+$").matcher(groupId).matches() ? PortfolioParams.secListCount
                : PortfolioParams.customerListCount;
    }

    // 將股票代號陣列轉成單一字串
    private String getStr(){
        // For stockCodes {A, B, C} the result is "A,B,C", with no trailing comma.
        String result = "";
        for (int i = 0; i < stockCodes.length; i++){
            result += stockCodes[i];
            if(i != stockCodes.length - 1)
                result += ",";
        }
        return result;
    }

    private String DividedByTwoStringIFItIsEMStock(String lastTradePrice, String AGORPricePerShare, String marketType) {
        // For market type "06" the price is divided by AGORPricePerShare, so "10" and "2" give
        // "5.0"; other markets return the price unchanged. Non-numeric text throws
        // NumberFormatException.
        String LastTradePrice_for_Show = lastTradePrice;
        if(!TextUtils.isEmpty(marketType)&&marketType.equals("06"))
            //If the market type is EM.
        {
            float fLastTradePrice = Float.valueOf(lastTradePrice);
            float fAGORPricePerShare = Float.valueOf(AGORPricePerShare);
            float tempPrice = fLastTradePrice/fAGORPricePerShare;
            LastTradePrice_for_Show = String.valueOf(tempPrice);
        }
        return LastTradePrice_for_Show;
    }

    /**儲存排列群組股票代碼*/
    private void resultParser(String result) {
        // Empty or null text keeps the old map.
        if(!TextUtils.isEmpty(result)){
            // A LinkedHashMap keeps the JSON order, which is the order cloud titles appear in the
            // chooser.
            groupDataMap = new LinkedHashMap<String, ArrayList<GroupData>>();
            try {
                // Expected shape: {"groups":[{"name":title,"groups":[{"name","market","url"},
                // ...]}, ...]}.
                JSONObject resultObj = new JSONObject(result);
                JSONArray groupArray = resultObj.getJSONArray("groups");
                for (int i = 0; i < groupArray.length(); i++) {
                    JSONObject groupObj = groupArray.getJSONObject(i);
                    String itemName = groupObj.getString("name");
                    JSONArray linkgroupArry = groupObj.getJSONArray("groups");
                    ArrayList<GroupData> dataArry = new ArrayList<GroupData>();
                    for (int j = 0; j < linkgroupArry.length(); j++) {
                        JSONObject cusObj = linkgroupArry.getJSONObject(j);
                        GroupData data = new GroupData();
                        data.groupName = cusObj.getString("name");
                        // market becomes groupCode, used as the sub-group's marketType, and url
                        // becomes groupCode2.
                        data.groupCode = cusObj.getString("market");
                        data.groupCode2 = cusObj.getString("url");
                        dataArry.add(data);
                    }
                    groupDataMap.put(itemName, dataArry);
                }
            } catch (Exception e) {
                // Any parse error drops all cloud groups rather than keeping a partial map.
                groupDataMap = null;
            }
        }
    }

    private void querySmartCodeTelegram(String group){      //查询智能选股目前页的商品代号
        // Groups with no saved uid list send nothing.
        if(chooseSmartUid != null && chooseSmartUid.containsKey(group)){
            String uidTelegram = chooseSmartUid.get(group);
            // Uid text such as "3,7,12" becomes ints {3, 7, 12}; a non-numeric piece throws
            // NumberFormatException.
            String[] uidSplit = uidTelegram.split(",");
            int[] uids = new int[uidSplit.length];
            for(int a = 0;a<uidSplit.length;a++){
                uids[a] = Integer.parseInt(uidSplit[a]);
            }
            int currentPage = nowPage;
            // Asks for page nowPage with 50 codes per page.
            PublishTelegram.getInstance().publishSmartTelegram(RD2Telegram.getSelectedCustomizeMatch(uids,currentPage,50), new ICallback() {
                @Override
                public void callback(TelegramData telegramData) {
                    // The reply carries the page count and the codes of this page.
                    WSStrategyCustom wl = RD2Parser.parseSelectedCustomizeMatch(telegramData.content);

                    StringBuffer stockIdListStr = new StringBuffer();
                    if(wl.stockIdList != null){
                        maxPages = wl.maxPages;//总页数
                        for(String stock : wl.stockIdList){
                            stockIdListStr.append(stock).append(",");
                        }

                        // Codes are joined with trailing commas, so the last comma is cut before
                        // splitting; [A, B] gives "A,B," and then {A, B}.
                        if(stockIdListStr.toString().endsWith(",")){
                            stockCodes = stockIdListStr.toString().substring(0,stockIdListStr.toString().length()-1).split(",");
                        }else{
                            stockCodes = stockIdListStr.toString().split(",");
                        }


                        if(stockCodes!=null){
                            for(int a = 0;a<stockCodes.length;a++){
                                if(positionBundle!=null){
                                    positionBundle.putInt(stockCodes[a], a);
                                }
                            }
                        }
                    }else{
                        // No codes gives an empty code list, and the page count still comes from
                        // the reply.
                        maxPages = wl.maxPages;
                        stockCodes = new String[]{};
                        if(stockItems == null)
                            stockItems = new ArrayList<>();
                    }
                    // Rebuilds rows and posts HANDLER_INIT_VIEW before the sound list and the
                    // queries below.
                    refreshSmartAdapter();//智能选股专用的刷新

                    // The sound list is rebuilt from originalItems after refreshSmartAdapter
                    // refilled them.
                    soundItems.clear();
                    if(originalItems!=null){
                        for(int a=0; a<originalItems.size(); a++){
                            STKItem stkItem = new STKItem();
                            STKItemUtility.copyItem(stkItem, originalItems.get(a));
                            soundItems.add(stkItem);
                        }
                    }

                    // The view is redrawn and quotes for the new codes are queried.
                    if(stockCodes!=null) {
                        mainHandler.sendEmptyMessage(HANDLER_REFRESH_VIEW);
                        mainHandler.sendEmptyMessage(HANDLER_QUERY_SCROLL);
                    }

                }

                // A timeout leaves the list as it was.
                @Override
                public void callbackTimeout() {

                }
            });
        }
    }

    /**
     * Opens AlertNotification for one item through eventCallback.
     */
    private void jumpToAlertSetting(STKItem stkItem){
        Bundle endData = new Bundle();
        endData.putString("FunctionType", "EventManager");
        endData.putString("FunctionEvent", "AlertNotification");
        Bundle endConfig = new Bundle();
        endConfig.putParcelable("stkItem", stkItem);
        endData.putBundle("Config", endConfig);
        eventCallback.doFunctionEvent(endData);


    }

    /**使用解码value*/
    protected String getGroupName(String key){
        // Unknown smart keys and missing names give "".
        String result = "";
        if(key.contains("smart")){
            if(chooseSmartName.containsKey(key)){//智能选股的群组名称
                result = chooseSmartName.get(key);
            }
        }else{
            // Other ids start from the stored name and, with edited names on, scan
            // customGroupParts; a later match overwrites an earlier one.
            result = groupNameBundle.getString(key);
            if(customStockOptions.isEditMtkGroupName(activity)) {
                // 元素格式如 name20:%E5%8F%B0%E8%82%A1
                for (int i = 0; i < customGroupParts.length; i ++){
                    // An entry "name<key>:value" gives its URL-decoded value, so key 20 with
                    // "name20:%41" gives "A"; a decode failure keeps the stored name.
                    int idx = customGroupParts[i].indexOf("name"+key+":");
                    if(idx != -1){
                        int idy = customGroupParts[i].indexOf(":");
                        result = groupNameBundle.getString(key);
                        try {
                            result = URLDecoder.decode(customGroupParts[i].substring(idy + 1, customGroupParts[i].length()), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }catch(Exception e) {
                            e.printStackTrace();
                        }
                    }else {
                        //這種情況顯示不用解碼
                        int idz = customGroupParts[i].indexOf(key + ":");
                        // An entry with "<key>:" but no "name" prefix returns columnNames at that
                        // index at once, without decoding.
                        if(idz != -1){
                            return columnNames[i];
                        }
                    }
                }
            }

        }
        return result;
    }

    /**
     * Shows page buttons when the rows exceed one page, as with 45 rows and pageSize 20; otherwise
     * hides them.
     */
    private void handleTopRightEnable(){
        rootView.findViewWithTag("BtnRight");
        if(totalCount > pageSize){
            showUpDnPageLayout();
            switchTopRightButtonStatus();
        }else
            hideUpDnPageLayout();
    }

    /**
     * contentView is page up and emptyView page down, as set in showUpDnPageLayout. Taps made them
     * unclickable while a request ran, so this makes them clickable again.
     */
    private void switchTopRightButtonStatus(){
        if(contentView != null && emptyView != null){
            contentView.setClickable(true);
            emptyView.setClickable(true);
            // The first page disables up and the last disables down; with totalPages 3, startIndex
            // 2 leaves only up enabled.
            if(startIndex == 0){
                contentView.setEnabled(false);
                emptyView.setEnabled(true);
            }else if(startIndex == (totalPages - 1)){
                contentView.setEnabled(true);
                emptyView.setEnabled(false);
            }else{
                contentView.setEnabled(true);
                emptyView.setEnabled(true);
            }


        }
    }
    /**
     * Turns the edit button into one that opens FinanceListEditManager with the group id, name,
     * codes and items by code.
     */
    protected void setupEditButton(){
        editButton.setBackgroundResource(R.drawable.btn_edit);
        ViewGroup.LayoutParams params = editButton.getLayoutParams();
        params.height = params.width = buttonSize;
        editButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putString("FunctionType", "EventManager");
                b.putString("FunctionEvent", "FinanceListEditManager");
                Bundle args = new Bundle();
                args.putString("Gid", groupId);
                args.putString("GroupName", groupNameBundle.getString(groupId));
                args.putStringArray("GroupItemCode", stockCodes);
                Bundle origindata = new Bundle();

                // Items are passed by code; a null list passes an empty bundle.
                if(stockItems!=null){
                    for(int i=0; i<stockItems.size(); i++){
                        origindata.putParcelable(stockItems.get(i).code, stockItems.get(i));
                    }
                }

                args.putParcelable("GroupItemData", origindata);
                b.putBundle("Config", args);
                eventCallback.doFunctionEvent(b);
            }

        });
    }

    /**
     * True only with a held-stock list whose stock string is not null.
     */
    protected boolean hasMyStocks() {
        return myStockList != null && myStockList.getStocks() != null;
    }

    /**
     * Each overseas item without an error whose I_E2 account lacks quote permission is swapped for
     * a copy holding its identity fields, an error text and isQuoteRestricted. The first row with
     * the same code in stockItems is swapped too.
     */
    protected void markNoQuotePermission(List<STKItem> items) {
        if(!CommonInfo.enableOsfQuotationPermission){
            return;
        }
        if (items != null && !items.isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                STKItem item = items.get(i);
                if (STKItem.isOverseasItem(item)&& TextUtils.isEmpty(item.error)) {
                    boolean hasPermission=TradeImpl.account.hasOsfQuotePermission(
                            item.specialTag.getString("I_E2")
                            ,CommonInfo.osfQuotationCheckIncludeSubAccount);
                    if (!hasPermission) {
                        // The copy keeps code, name, market, type, tags and futureDV, so the row
                        // still shows which item it is.
                        STKItem invalidItem = new STKItem();
                        invalidItem.code = item.code;
                        invalidItem.name = item.name;
                        invalidItem.marketType = item.marketType;
                        invalidItem.type = item.type;
                        invalidItem.specialTag = item.specialTag;
                        invalidItem.futureDV = item.futureDV;
                        invalidItem.error = TradeImpl.accInfo.getMessageWithDefault(
                                "OSF_ITEM_WITHOUT_QUOTE_PERMISSION",
                                "無此商品報價權限");
                        invalidItem.isQuoteRestricted = true;
                        items.set(i, invalidItem);
                        for(int j = 0; j < stockItems.size(); j++) {
                            if(stockItems.get(j).code.equals(invalidItem.code)) {
                                stockItems.set(j, invalidItem);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * USType, HKType or CNType equal to "0" gives items of that market the matching no-connect
     * error; the first matching market wins.
     */
    protected void setNoConnectErrors(ArrayList<STKItem> items) {
        for (int i = 0; i < items.size(); i++) {
            STKItem item = items.get(i);
            if (MarketType.isUSA(item.marketType) && CommonInfo.USType.equals("0")) {
                item.error = CommonUtility.getMessageProperties(activity).getProperty("NO_CONNECT_US");
            } else if (MarketType.isHongKang(item.marketType) && CommonInfo.HKType.equals("0")) {
                item.error = CommonUtility.getMessageProperties(activity).getProperty("NO_CONNECT_HK");
            } else if (MarketType.isChina(item.marketType) && CommonInfo.CNType.equals("0")) {
                item.error = CommonUtility.getMessageProperties(activity).getProperty("NO_CONNECT_CN");
            }
        }
    }

    /**
     * Builds code-only placeholder rows so the view can draw before quotes arrive; stockItems and
     * originalItems hold the same objects. A null list leaves everything as it was.
     */
    protected void rebuildItemLists(String[] positionList) {
        Logger.L("FinanceListManagerV2:createDefaultSTKItemAndPositionList() == mPositioinList = " + positionList);
        if (positionList != null) {
            if (Logger.getDebug()) {
                StringBuilder sb = new StringBuilder();

                for (String s : positionList) {
                    sb.append(s).append(",");
                }

                Logger.L("mPositionList == " + sb.toString());
            }

            // stockItems is replaced with a new list, while customItemData, positionBundle and
            // originalItems are reused and cleared.
            stockItems = new ArrayList<STKItem>();

            if (customItemData == null) {
                customItemData = new Bundle();
            } else
                customItemData.clear();

            positionBundle.clear();

            if (originalItems == null) {
                originalItems = new ArrayList<STKItem>();
            }
            originalItems.clear();
            // For codes {A, B} this makes rows 0 and 1 and maps A to 0 and B to 1.
            for (int i = 0; i < positionList.length; i++) {
                STKItem stkItem = new STKItem();
                stkItem.code = positionList[i];
                customItemData.putParcelable(stkItem.code, stkItem);
                originalItems.add(stkItem);
                stockItems.add(stkItem);
                positionBundle.putInt(positionList[i], i);
            }

        }

    }

    //smart group 用到
    private void refreshSmartAdapter() {

        // No codes leaves an empty unsorted order and a null stockItems until a reply arrives.
        if(stockCodes == null){
            originalPositionCodes = new String[]{};
            stockItems = null;
        } else {
            // A copy keeps the unsorted order apart from later sorts that rewrite stockCodes.
            originalPositionCodes = Arrays.copyOf(stockCodes, stockCodes.length);
        }
        financeManager.getIMPL().setOriginalPositionList(originalPositionCodes);


        rebuildItemLists(stockCodes);
        // Posted after the rebuild, so HANDLER_INIT_VIEW sees the new rows.
        Message msg = Message.obtain(mainHandler, HANDLER_INIT_VIEW);
        mainHandler.sendMessage(msg);
    }
    protected boolean flagY1;
    protected final int baseValue = 0;

    /**
     * Turns the edit button into a refresh button that repeats the last held-stock query.
     */
    protected void setupRefreshButton() {
        editButton.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams params = editButton.getLayoutParams();
        params.width = params.height = buttonSize;
        editButton.setBackgroundResource(R.drawable.b_tbar_refresh);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myStockList == null)
                    return;
                // Rapid double taps are skipped.
                if (TradeImpl.other.isFastDoubleClick()) {
                    return;
                }
                MyStockParams params = myStockList.getLastQueryStockParams();
                if (params != null) {
                    myStockList.queryStockBackList(params, true);
                    financeManager.getIMPL().setTitleStatus(null);
                }
            }
        });
    }

    /**
     * Sets the flag here and in fragmentArgs, which isExtraCloudGroup also reads; leaving a cloud
     * group blanks MarketType and ShareName there.
     */
    protected void setExtraCloudGroup(boolean isExtraCloudGroup) {
        extraCloudGroup = isExtraCloudGroup;
        financeManager.setExtraGroupList(isExtraCloudGroup);
        if (isExtraCloudGroup) {
            fragmentArgs.putBoolean("Custom", false);
            fragmentArgs.putBoolean("ExtraCloudGroup", true);
            fragmentArgs.putString("MarketType", marketType);
            fragmentArgs.putString("ShareName", shareName);
        } else {
            fragmentArgs.putBoolean("Custom", true);
            fragmentArgs.putBoolean("ExtraCloudGroup", false);
            fragmentArgs.putString("MarketType", "");
            fragmentArgs.putString("ShareName", "");
        }
    }

    /**
     * The multi-window layout shows title; the action-bar layout fits shareName into a third of
     * the screen width, and every call here passes shareName.
     */
    protected void setTitle(String title) {
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            ((TextView) rootView.findViewWithTag("Text")).setText(title);

        } else {
            TextView text = (TextView) rootView.findViewById(R.id.actionbar_title);
            UICalculator.setAutoText(
                    text,
                    shareName,
                    (int) UICalculator.getWidth(activity) / 3,
                    UICalculator.getRatioWidth(activity, 15));
        }
    }

    /**
     * Hook for subclasses to adjust chooser labels; returns them unchanged here.
     */
    protected String[] passThroughNames(String[] originalNames) {
        return originalNames;
    }

    /**
     * Without cloud groups the labels pass through and groupActions keeps its old value.
     */
    protected String[] appendCloudGroupNames(String[] currentGroups) {
        if (groupDataMap == null || groupDataMap.size() <= 0) {
            return passThroughNames(currentGroups);
        }
        // Cloud titles come after the local labels, in groupDataMap order.
        List<String> groupNames = new ArrayList<String>(Arrays.asList(currentGroups));
        groupActions = new HashMap<String, DratetoExpandableListViewDialog.Builder.groupsAction>();
        for (Map.Entry<String, ArrayList<GroupData>> entry : groupDataMap.entrySet()) {
            final String groupTitle = entry.getKey();
            final ArrayList<GroupData> subGroups = entry.getValue();
            groupNames.add(groupTitle);
            ArrayList<String> codes = new ArrayList<String>();
            for (GroupData each : subGroups) {
                codes.add(each.groupName);
            }
            groupCodeMap.put(groupTitle, codes);
            // Picking sub-group i switches to its market as an extra cloud group, shows its name
            // and sends the query.
            DratetoExpandableListViewDialog.Builder.groupsAction action = new DratetoExpandableListViewDialog.Builder.groupsAction() {
                @Override
                public boolean doSpcificAction(int i) {
                    // The sub-group's market code becomes this list's marketType for sendTelegram.
                    FinanceListManagerV2.this.marketType = subGroups.get(i).groupCode;
                    FinanceListManagerV2.this.shareName = subGroups.get(i).groupName;
                    FinanceListManagerV2.this.financeManager.setCustomList(false);
                    FinanceListManagerV2.this.financeManager.setMyStockList(false);
                    setExtraCloudGroup(true);
                    TextView title;
                    if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                        title = (TextView) rootView.findViewWithTag("Text");
                        editButton = rootView.findViewWithTag("BtnRight");
                        modeButton = rootView.findViewById(R.id.actionbar_mode);
                        title.setText(shareName);

                    } else {
                        title = (TextView) rootView.findViewById(R.id.actionbar_title);
                        editButton = rootView.findViewById(R.id.actionbar_edit);
                        modeButton = rootView.findViewById(R.id.actionbar_mode);

                        UICalculator.setAutoText(
                                title,
                                shareName,
                                (int) UICalculator.getWidth(activity) / 3,
                                UICalculator.getRatioWidth(activity, 15));
                    }
                    if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                        editButton.setVisibility(View.GONE);
                    } else {
                        editButton.setVisibility(View.INVISIBLE);
                    }
                    // A fresh paged query for the sub-group's market replaces the list.
                    sendTelegram();
                    return true;
                }
            };
            groupActions.put(groupTitle, action);
        }
        return passThroughNames(groupNames.toArray(new String[groupNames.size()]));
    }

    /**
     * With edited names on, ids made only of digits take the next customGroupParts entry,
     * URL-decoded after its first ':'; other ids keep columnNames.
     */
    protected String[] getEditedGroupNames() {
        String[] customGroupNames;
        if (customGroupHelper.isEditMtkGroupName(activity)) {
            customGroupNames = new String[columnNames.length];
            int customIndex = 0;
            for (int i = 0; i < groupIds.length; i++) {
                if (!groupIds[i].matches("^[0-9]*$")) {
                    customGroupNames[i] = columnNames[i];
                    continue;
                }
                // Ids {1, AB, 2} with parts {"x:%41", "y:%42"} give {"A", name of AB, "B"}.
                int index = customGroupParts[customIndex].indexOf(":");
                try {
                    customGroupNames[i] = URLDecoder.decode(customGroupParts[customIndex].substring(index + 1), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    // A decode failure keeps the stored name.
                    customGroupNames[i] = columnNames[i];
                }
                customIndex++;
            }
        } else {
            // Without edited names the result is a copy of columnNames.
            customGroupNames = new String[columnNames.length];
            System.arraycopy(columnNames, 0, customGroupNames, 0, columnNames.length);
        }
        return customGroupNames;
    }


    protected void loadGroupNames() {
        // Loads local names and gids, then builds groupIds and columnNames with matching indices.
        groupNameBundle = portfolioHelper.getListNameTable(activity, EnumSet.CustomListType.ALL);
        ArrayList<String> mItems = portfolioHelper.getGidArray(activity, EnumSet.CustomListType.ALL);
        String[] originalGroupIds, cloudGroupIds, cloudGroupNames;

        // cloud groups are stored as "id:name" entries separated by '@'
        if (!textBuilder.toString().equals("")) {
            cloudGroupIds = textBuilder.toString().split("@");
        } else {
            cloudGroupIds = new String[]{};
        }

        // Without an account or isTrade3099, ids are the local gids followed by the part before
        // ':' of each cloud entry.
        if (TradeImpl.account == null || !TradeImpl.account.isTrade3099()) {
            originalGroupIds = mItems.toArray(new String[mItems.size()]);
            cloudGroupNames = new String[cloudGroupIds.length];

            // An entry with no ':' or starting with ':' leaves a null id.
            for (int j = 0; j < cloudGroupIds.length; j++) {
                int index = cloudGroupIds[j].indexOf(":");
                if (index != -1 && index > 0) {
                    cloudGroupNames[j] = cloudGroupIds[j].substring(0, index);
                }
            }

            groupIds = new String[originalGroupIds.length + cloudGroupIds.length];
            for (int i = 0; i < originalGroupIds.length; i++) {
                groupIds[i] = originalGroupIds[i];

            }

            for (int j = originalGroupIds.length; j < groupIds.length; j++) {
                groupIds[j] = cloudGroupNames[j - originalGroupIds.length];
            }


            // Gids {1, 2} and cloud text "AB:Foo@CD:Bar" give ids {1, 2, AB, CD} and names {stored
            // 1, stored 2, Foo, Bar}.
            columnNames = new String[groupIds.length];

            for (int i = 0; i < originalGroupIds.length; i++) {
                columnNames[i] = groupNameBundle.getString(groupIds[i]);
            }

            for (int j = originalGroupIds.length; j < groupIds.length; j++) {
                int index = cloudGroupIds[j - originalGroupIds.length].indexOf(":");
                if (index != -1) {
                    columnNames[j] = cloudGroupIds[j - originalGroupIds.length].substring(index + 1, cloudGroupIds[j - originalGroupIds.length].length());
                }
            }

        } else {
            // In isTrade3099 mode cloud entries are skipped and "MyStock" comes last, named with
            // the back-list title.
            groupIds = new String[mItems.size() + 1];

            for (int i = 0; i < mItems.size(); i++) {
                groupIds[i] = mItems.get(i);
            }
            groupIds[groupIds.length - 1] = "MyStock";

            columnNames = new String[groupIds.length];
            for (int i = 0; i < groupIds.length - 1; i++) {
                columnNames[i] = groupNameBundle.getString(groupIds[i]);
            }
            columnNames[groupIds.length - 1] = TradeImpl.accInfo.getMessage("BACK_LIST_TITLE");
        }
    }

    /**
     * Shows the chart guide image as a popup.
     */
    protected void showGuideView() {
        DratetoPopwindow.getGuideView(activity,
                BitmapFactory.decodeResource(activity.getResources(), R.drawable.diagram_guide));
    }

    protected void deregisterMarketProduct() {
        // Market lists with a marketName drop one server; other lists drop every market recorded
        // in loadedMarkets.
        if (marketName == null) {
            if (loadedMarkets != null) {
                String[] markets = loadedMarkets.split(",");
                for (int i = 0; i < markets.length; i++) {
                    // Skips empty pieces, such as the one "".split(",") gives when nothing was
                    // loaded.
                    if (markets[i].length() > 0) {
                        PublishTelegram.getInstance().deregister(
                                PublishTelegram.getInstance().getServerNameFromMarketType(markets[i], false));
                    }
                }
            }
        } else {
            PublishTelegram.getInstance().deregister(
                    PublishTelegram.getInstance().getServerNameFromMarketTypeV2(marketName, false));
        }

    }

    /**
     * loadingView is the page-up button and footerView page-down. With maxPages 3, page 0 disables
     * up, page 2 disables down, and page 1 enables both.
     */
    protected void updatePageButtons() {
        if (footerView != null && loadingView != null) {
            loadingView.setClickable(true);
            footerView.setClickable(true);
            if (nowPage == 0) {
                loadingView.setEnabled(false);
                footerView.setEnabled(true);
            } else if (nowPage == maxPages - 1) {
                loadingView.setEnabled(true);
                footerView.setEnabled(false);
            } else {
                loadingView.setEnabled(true);
                footerView.setEnabled(true);
            }
        }
    }

    protected void toggleListMode(View modeButton) {
        // Reads the stored mode, picks the next one for finance_mode, sets the button icon and
        // saves the result; the caller reopens the screen to apply it.
        int mode;
        SharePreferenceManager preferenceManager = new SharePreferenceManager(activity);
        preferenceManager.loadPreference();
        mode = preferenceManager.getInt("FinanceListMode", FinanceManager.MODE_LIST);

        // MODE_GRID and MODE_DAIGRAM toggle against MODE_LIST. MODE_ALL cycles list → grid →
        // diagram → list. Any other finance_mode re-saves the stored mode unchanged.
        switch (CommonInfo.finance_mode) {
            case FinanceManager.MODE_DAIGRAM:
                if (mode == FinanceManager.MODE_DAIGRAM) {
                    modeButton.setBackgroundResource(R.drawable.btn_listview);
                    mode = FinanceManager.MODE_LIST;
                } else {
                    modeButton.setBackgroundResource(R.drawable.btn_listchartview);
                    mode = FinanceManager.MODE_DAIGRAM;
                }
                break;
            case FinanceManager.MODE_GRID:
                if (mode == FinanceManager.MODE_GRID) {
                    mode = FinanceManager.MODE_LIST;
                    modeButton.setBackgroundResource(R.drawable.btn_listview);
                } else {
                    mode = FinanceManager.MODE_GRID;
                    modeButton.setBackgroundResource(R.drawable.btn_gridview);
                }
                break;
            case FinanceManager.MODE_ALL:
                if (mode == FinanceManager.MODE_DAIGRAM) {
                    mode = FinanceManager.MODE_LIST;
                    modeButton.setBackgroundResource(changeTimes > 9 ? R.drawable.btn_listview
                            : R.drawable.btn_listview_dot);
                } else if (mode == FinanceManager.MODE_LIST) {
                    mode = FinanceManager.MODE_GRID;
                    modeButton.setBackgroundResource(changeTimes > 9 ? R.drawable.btn_gridview
                            : R.drawable.btn_gridview_dot);
                } else {
                    mode = FinanceManager.MODE_DAIGRAM;
                    modeButton.setBackgroundResource(changeTimes > 9 ? R.drawable.btn_listchartview
                            : R.drawable.btn_listchartview_dot);
                }
                // Only MODE_ALL counts taps, so only that mode moves toward the plain icons.
                changeTimes++;
                preferenceManager.putInt(
                        SharePreferenceKey.CHANGE_TIMES,
                        changeTimes);
                break;
        }
        preferenceManager.putInt("FinanceListMode", mode);
    }

    /**
     * Rebuilds stockItems from originalItems in the chosen order, then rewrites positionBundle and
     * stockCodes to match, so pushes and queries land on the new rows.
     */
    protected void updatePositionList2(int sortType, String sortKey) {
        Logger.L("updatePositionList("
                + sortType + "," + sortKey + ") == originalItemData size = " + (originalItems == null ? "null" : originalItems.size()));

        if (positionBundle != null) {
            positionBundle.clear();
        }

        // stockCodes is sized from originalItems; when that is empty, it is resized below to
        // stockItems.
        stockCodes = new String[originalItems.size()];
        ArrayList<STKItem> sortedList;

        if (sortType == 0) {
            sortedList = originalItems;
        } else {
            if (financeManager.getIMPL() instanceof FinanceListImpl) {
                boolean isAscending;
                // Tap count 1 sorts descending, any other non-zero count ascending.
                if (sortType == 1) {
                    isAscending = false;
                } else {
                    isAscending = true;
                }
                sortedList = ((FinanceListImpl) financeManager.getIMPL()).sortData(originalItems, sortKey, isAscending);
            } else {
                // Only list views sort; other views keep the original order.
                sortedList = originalItems;
            }
        }

        // An empty result keeps the current stockItems.
        if (sortedList != null && sortedList.size() > 0) {
            stockItems.clear();
            for (int i = 0; i < sortedList.size(); i++) {
                STKItem item = new STKItem();
                STKItemUtility.copyItem(item, sortedList.get(i));
                stockItems.add(item);
            }
        }

        // Each row is mapped by code; with rows {B, A}, B maps to 0 and A to 1.
        for (int i = 0; i < stockItems.size(); i++) {
            positionBundle.putInt(stockItems.get(i).code, i);
            if (stockCodes.length == 0) {
                stockCodes = new String[stockItems.size()];
            }
            stockCodes[i] = stockItems.get(i).code;
        }
    }

    /**
     * Picks a market code by the first set flag in the order flagJ1, CN, US, HK; no flag gives "".
     */
    @Override
    public String getMarket() {
        if (flagJ1) {
            return "10";
        } else if (isCNQuote) {
            return "CN";
        } else if (isUSQuote) {
            return "US";
        } else if (isHKQuote) {
            return "09";
        }
        return "";
    }

    protected void goBack() {
        // An empty back stack, or a screen opened as firstView, goes to Menu instead of popping.
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("Back", false);
            switchFragment("Menu", bundle);
        } else {
            if (fragmentArgs.getBoolean("firstView", false)) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("Back", false);
                switchFragment("Menu", bundle);
            } else {
                getFragmentManager().popBackStack();
            }
        }
    }

    protected void hideUpDnPageLayout() {
        // The multi-window layout hides its zoom group; the action-bar layout leaves the buttons
        // as they are for custom, held or cross-exchange lists and hides them otherwise.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            rootView.findViewWithTag("ZoomBtnRight").setVisibility(View.GONE);
        } else if ((flagY1 && crossExchangeEnabled) || financeManager.isCustomList() || financeManager.isMyStockList()) {
            // zoom buttons stay visible
        } else {
            if (rootView.findViewById(R.id.actionbar_zoom_left) != null) {
                rootView.findViewById(R.id.actionbar_zoom_left).setVisibility(View.INVISIBLE);
            }
            if (rootView.findViewById(R.id.actionbar_zoom_right) != null) {
                rootView.findViewById(R.id.actionbar_zoom_right).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Loads the group's codes from groupBundle by groupId, copies them as the unsorted order and
     * rebuilds the rows.
     */
    protected void initialListAdapter(Bundle groupBundle) {
        stockCodes = groupBundle.getStringArray(groupId);
        // A group with no codes gets an empty unsorted order and an empty row list.
        if (stockCodes == null) {
            originalPositionCodes = new String[0];
            stockItems = new ArrayList<STKItem>();
        } else {
            originalPositionCodes = Arrays.copyOf(stockCodes, stockCodes.length);
        }

        financeManager.getIMPL().setOriginalPositionList(originalPositionCodes);

        rebuildItemLists(stockCodes);


        // HANDLER_INIT_VIEW is posted only after the item lists are rebuilt, so the handler sees
        // the new data.
        Message msg = Message.obtain(mainHandler, HANDLER_INIT_VIEW);
        msg.setData(groupBundle);
        mainHandler.sendMessage(msg);
    }

    /**
     * True when set through setExtraCloudGroup or by the ExtraCloudGroup argument.
     */
    protected boolean isExtraCloudGroup() {
        if (extraCloudGroup) {
            return true;
        } else {
            if (fragmentArgs.getBoolean("ExtraCloudGroup", false)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isFuturesPage() {
        return isFutures;
    }
	/** 股票以被選股別的字叉 */
	protected StringBuilder mChoose;
	/**
	 * Set when a held-stock list arrives through notification.
	 */
	protected boolean flag;
	/**
	 * Held-stock codes from the last notification.
	 */
	protected String[] stock;
	/**
	 * Overseas flag from the isOverSea argument or saved state; onDestroyView deregisters "e" when
	 * it is set.
	 */
	protected boolean isOverSea;
	/**
	 * Cleared when a held-stock list arrives.
	 */
	protected boolean isDataloaded;
	/**
	 * Restored from the saved "total" value.
	 */
	protected int total;

	/**
	 * to judge the current stock list is Investment Adviser's or not.
	 * */
	protected boolean isInvestmentAdviserStockList()
	{
		// True only when the arguments carry SpecialGroup true.
		if (args.getBoolean("SpecialGroup", false))
		{
			return true;
		}
		return false;
	}

	/**
	 * Always true for this screen.
	 */
	@Override
	public boolean isNeedChangeAddStockPage()
	{
		return true;
	}

	@Override
	public boolean isOptionPage()
	{
		return isOption;
	}

	@Override
	public boolean isOverseasFuturesPage()
	{
		return isOverSea;
	}

	@Override
	public boolean isSecuritiesGroup()
	{
		// matches needs the whole string, so only one uppercase letter counts: "A" does, "AB" does
		// not.
		if (!TextUtils.isEmpty(groupId) && groupId.matches("[A-Z]"))
			return true;
		else
			return false;
	}

	@Override
	public boolean isWlsMode()
	{
		// Asks the cloud helper with the current activity.
		return cloudManager.isWLSCloudMode(getActivity());
	}

	/**
	 * 這跟tendy有關，把tendy工具條顯示
	 * */
	@Override
	protected void setupViews()
	{
		// The button's tap sends the joined list codes.
		TendyButton.setImageResource(R.drawable.tendy_info);
		TendyButton.setAlpha(120);
		TendyButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				TradeImpl.other.setTendy(activity, 0, getStr());
			}
		});
		//微調選單到螢幕位置
		final WindowManager.LayoutParams params = tendyLayoutParams;
		// Pins the toolbar top-right, 960 pixels down.
		params.gravity = Gravity.TOP | Gravity.RIGHT;
		params.y = 960;
	}

	/**這裡會先去SharePreferenceManager看有沒有存之前選股的股別，有的話就放到上面那幾個字段，沒有還是空的*/
	protected void loadCustomGroup()
	{
		// The maps are rebuilt on every call, so smart groups reflect the latest stored choice.
		mChoose = new StringBuilder();
		chooseSmartUid = new Hashtable<String, String>();
		chooseSmartName = new Hashtable<String, String>();
		// 讀取以儲存群組
		SharePreferenceManager managers = new SharePreferenceManager(activity);
		managers.loadPreference();
		// Without a stored choice, customGroupEnabled turns off and the maps stay empty.
		if (managers.contains(SmartInfo.KEY_OF_GROUP_SELFCHOOSE))// 判斷紀錄是否有自選股字鼓
		{
			customGroupEnabled = true;
			String list = managers.getString(SmartInfo.KEY_OF_GROUP_SELFCHOOSE, "");
			// A trailing '@' is cut so the split gives no empty entry.
			if (list.endsWith("@"))
			{
				list = list.substring(0, list.length() - 1);// 移除@字鼓
			}
			if (list != null && !list.equals(""))
			{
				String[] id = list.split("@");
				for (int i = 0; i < id.length; i++)
				{
					// Stored "Alpha:3,7@Beta:5@" gives smart0 named Alpha with uids "3,7", and
					// smart1 named Beta with uids "5".
					String[] parts = id[i].split(":");
					if (parts != null && parts.length > 0)
					{
						// Keys follow the stored order, so entry i becomes "smart" + i.
						String name = "smart" + i + ":" + parts[0];
						mChoose.append(name).append("@");
						chooseSmartName.put("smart" + i, parts[0]);
						chooseSmartUid.put("smart" + i, parts[1]);
					}
				}
			}
		}
		else
		{
			customGroupEnabled = false;
		}
	}

	@Override
	public void notification(Message msg)
	{
		// Action codes from the held-stock list: 1 list loaded with comma-joined codes in msg.obj,
		// 2 dialog text, 3 show progress, 5 record an add behavior.
		Logger.L("===> notification(" + msg.what + ")");
		int action = msg.what;
		if (action == 1)
		{
			// Action 1 switches to held-stock mode and rebuilds positions from the codes before
			// the reply arrives.
			flag = true;
			financeManager.setMyStockList(true);
			isDataloaded = false;

			// Null or empty text gives an empty code list.
			String stockListInfo = msg.obj == null ? null : msg.obj.toString();

			// Held stocks use the fixed market type "01".
			marketType = "01";
			if (TextUtils.isEmpty(stockListInfo))
				stock = new String[0];
			else
				stock = stockListInfo.split(",");

			// With keepShowMyStockListPortfolio on, the current group id is saved so the held list
			// opens next time.
			if(activity.getResources().getBoolean(R.bool.keepShowMyStockListPortfolio)){
				DBUtility.saveData(activity, "GID_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, groupId);
			}

			// The unsorted order and stock refer to the same array here.
			originalPositionCodes = stock;
			financeManager.getIMPL().setOriginalPositionList(originalPositionCodes);

			// Items are cleared until the reply; positions are rebuilt so code n maps to row n.
			customItemData = null;
			stockItems = null;
			positionBundle = new Bundle();
			for (int i = 0; i < stock.length; i++)
			{
				positionBundle.putInt(stock[i], i);
			}
			// Title and button changes run on the UI thread.
			activity.runOnUiThread(new Runnable()
			{

				@Override
				public void run()
				{

					// 下拉式選單為讀取中
					financeManager.getIMPL().setTitleStatus(null);
					if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
					{
						((TextView) rootView.findViewWithTag("Text")).setText(TradeImpl.accInfo.getMessage("BACK_LIST_TITLE"));
						UICalculator.setAutoText(((TextView) rootView.findViewWithTag("Text")), TradeImpl.accInfo.getMessage("BACK_LIST_TITLE"),
								(int) UICalculator.getWidth(activity) / 3, UICalculator.getRatioWidth(activity, 15));
						rootView.findViewWithTag("BtnRight").setVisibility(View.GONE);
					}
					else
					{
						((TextView) rootView.findViewById(R.id.actionbar_title)).setText(TradeImpl.accInfo.getMessage("BACK_LIST_TITLE"));
						UICalculator.setAutoText(((TextView) rootView.findViewById(R.id.actionbar_title)), TradeImpl.accInfo.getMessage("BACK_LIST_TITLE"),
								(int) UICalculator.getWidth(activity) / 3, UICalculator.getRatioWidth(activity, 15));
						// The edit button becomes a refresh that repeats the last held-stock
						// query.
						rootView.findViewById(R.id.actionbar_edit).setVisibility(View.VISIBLE);
						rootView.findViewById(R.id.actionbar_edit).setBackgroundResource(R.drawable.b_tbar_refresh);
						rootView.findViewById(R.id.actionbar_edit).setOnClickListener(new View.OnClickListener()
						{

							@Override
							public void onClick(View v)
							{
								if (myStockList == null) { return; }
								if (TradeImpl.other.isFastDoubleClick()) { return; }
								MyStockParams params = myStockList.getLastQueryStockParams();
								if (params != null)
								{
									myStockList.queryStockBackList(params, true);
									financeManager.getIMPL().setTitleStatus(null);
								}
							}
						});
						// The Custom argument follows the held-stock state.
						args.putBoolean("Custom", !financeManager.isMyStockList());
						financeManager.getIMPL().setTitleStatus(null);
					}
				}
			});

			// View init and the query follow the position rebuild above.
			mainHandler.sendEmptyMessage(HANDLER_INIT_VIEW);
			// HANDLER_LISTVIEW_RESET is delayed 500 ms, so it is handled after HANDLER_INIT_VIEW
			// queued just above.
			mainHandler.sendEmptyMessageDelayed(HANDLER_LISTVIEW_RESET, 500);
			sendTelegram();
		}

		else if (action == 2)
		{
			// Action 2 forwards its payload unchanged to the handler as HANDLER_SHOW_DIALOG_MSG.
			mainHandler.sendMessage(mainHandler.obtainMessage(HANDLER_SHOW_DIALOG_MSG, msg.obj));
		}
		else if (action == 3)
		{
			// A full-screen progress or a dialog, chosen by showFullScreenMyStockListProgress.
			if (showFullScreenMyStockListProgress)
				callback.showFullScreenProgress(null);
			else
				callback.showProgressDialog();
		}
		else if (action == 5)
		{
			final Bundle data = (Bundle) msg.obj;
			BehaviorUtility.getInstance().customAddBehavior(activity, data);
		}
	}

	/**
	 * Request 101 on non-custom lists opens AddCustomList with the current rows, 100 reloads
	 * alerts from PUSH_DATA, and any other result wires the add-custom dialog listener.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (isDestroyed)
			return;
		if (!financeManager.isCustomList() && requestCode == 101)
		{
			// Without rows yet, a loading message shows instead.
			if (stockItems == null)
			{
				ToastUtility.showMessage(activity, messageProperties.getProperty("DATA_LOADING_PLEASE_WAIT"));
				return;
			}
			Bundle bundle = new Bundle();
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "AddCustomList");
			Bundle config = new Bundle();
			// Copies the futures or option page flags into the new config.
			MainUtility.ChangePageFromFuturesOrOption(config, fragmentArgs);
			config.putParcelableArrayList("ItemSet", stockItems);
			bundle.putBundle("Config", config);

			callback.doFunctionEvent(bundle);
		}
		else if (requestCode == 100)
		{
			// Alerts in the shared bundle may have changed on the other screen, so the view
			// reloads them.
			Bundle pushData = AppInfo.info.getBundle("PUSH_DATA");
			financeManager.getIMPL().updateAlertItem(pushData);
			financeManager.getIMPL().refreshView(false);
		}
		else
		{
			AddCustomDialogUtility.setOnListener(activity, new AddCustomDialogUtility.AddCustomInteface()
			{

				@Override
				public void showProgressBar()
				{
					callback.showProgressDialog();
				}

				@Override
				public void dismissProgressBar()
				{
					callback.dismissProgressDialog();
				}

				@Override
				public void changeToAddCustomList(ArrayList<STKItem> items)
				{
					Bundle bundle = new Bundle();
					bundle.putString("FunctionType", "EventManager");
					bundle.putString("FunctionEvent", "AddCustomList");
					Bundle config = new Bundle();
					config.putParcelableArrayList("ItemSet", items);
					bundle.putBundle("Config", config);
					callback.doFunctionEvent(bundle);
				}
			});
		}
	}

	/**
	 * Resolves helpers and config, builds the FinanceManager for the list kind, restores or
	 * initialises paging and market flags, starts a held-stock query if needed, and picks the push
	 * server for market lists.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Aliases, so parts of the class can use configBundle and stringProperties.
		configBundle = fragmentArgs;
		stringProperties = messageProperties;
		// All six helper names point to one portfolio helper, and the four cloud names to one
		// cloud helper.
		customStockHelper = customStockOptions = customGroupHelper = groupManager = customStockManager = stockDataManager = function.getPortfolioHelper();
		customListHelper = portfolioHelper = cloudManager = customListStore = function.getCloudPortfolioHelper();
		// The mode set comes from the finance_list_mode string resource and must parse as an int.
		CommonInfo.finance_mode = Integer.parseInt(activity.getResources().getString(R.string.finance_list_mode));
		float UIWidth = UICalculator.getWidth(activity);
		float UIHeight = UICalculator.getHeight(activity);
		FinanceRowLayout.calcSize(activity, UIWidth, UIHeight);
		FinanceDataLayout.calcSize(activity, UIWidth, UIHeight);
		FinanceTextView.calcSize(activity, UIWidth, UIHeight);
		messageProperties = CommonUtility.getMessageProperties(activity);
		configProperties = CommonUtility.getConfigProperties(activity);
		if (activity instanceof TradeMainActivity)
			myStockList = ((TradeFunction) activity).getMyStockList(this);

		// With keepShowMyStockListPortfolio on, the first group code may resolve to "MyStock",
		// which opens the held list instead of a custom group.
		if(activity.getResources().getBoolean(R.bool.keepShowMyStockListPortfolio) && myStockList != null){
			String str = groupManager.getGroupCodeList(activity).get(0);

			groupId = myStockList.preloadMyStockList(str);
			if(groupId.equals("MyStock")){
				args.putBoolean("showMyStockList",true);
				args.putBoolean("Custom",false);
			}
		}


		// Without a held-stock list there is nothing to show, so the flag is cleared.
		boolean showMyStockList = args.getBoolean("showMyStockList", false);
		isCustomList = args.getBoolean("Custom", false);

		if (myStockList == null)
			showMyStockList = false;

		// The manager is built once and then flagged for custom, held or extra cloud lists.
		if (financeManager == null)
			financeManager = new FinanceManager(activity, isCustomList || showMyStockList || isExtraCloudGroup());
		financeManager.setCustomList(isCustomList);
		financeManager.setMyStockList(showMyStockList);
		financeManager.setExtraGroupList(isExtraCloudGroup());
		// View events go to eventImpl.
		financeManager.getIMPL().setFinanceEvent(eventImpl);

		if (isInvestmentAdviserStockList())
			financeManager.getIMPL().setSpecialMode(true);
		// Restores the scroll position passed by a mode change.
		if (args.getInt("LastPostion", 0) != 0)
		{
			financeManager.getIMPL().set_position(args.getInt("LastPostion", 0));
		}
		financeManager.getIMPL().initData(activity, savedInstanceState);

		// A cloud-capable host sends its group JSON, which resultParser turns into groupDataMap.
		if (activity instanceof ITradeCloud)
			((ITradeCloud) activity).doExtraAction(new IExtraCallBack()
			{

				@Override
				public void assign(String data)
				{
					resultParser(data);
				}
			});

		// A fresh start reads paging from ListCount and flags from the arguments; a restore reads
		// them from the saved state.
		if (savedInstanceState == null)
		{
			mPositionTW = new Bundle();
			positionBundle = new Bundle();
			customItemData = new Bundle();
			soundItems = new ArrayList<STKItem>();
			soundPlayer = new SoundPlayV3(activity);
			total = 0;

			count = 0;
			totalPages = 0;
			// ListCount must be an integer string; Properties.getProperty and get are tried in
			// turn.
			String listCount;
			try
			{
				listCount = configProperties.getProperty("ListCount");
			}
			catch (Exception e)
			{
				listCount = (String) configProperties.get("ListCount");
			}
			pageSize = Integer.parseInt(listCount);
			startIndex = 0;

			isUSQuote = args.getBoolean("isUSQuote");
			isFutures = args.getBoolean("isFutures");
			isOption = args.getBoolean("isOption");

			isCNQuote = args.getBoolean("isCNQuote");
			isHKQuote = args.getBoolean("isHKQuote");
			isOverSea = args.getBoolean("isOverSea");
		}
		else
		{
			// On restore, the sound player is recreated when it is missing.
			if (soundPlayer == null)
			{
				soundPlayer = new SoundPlayV3(activity);
			}
			// Sound data may be absent when it was not saved, in which case an empty list is used.
			soundItems = savedInstanceState.getParcelableArrayList("SoundData");
			if (soundItems == null)
				soundItems = new ArrayList<STKItem>();
			mPositionTW = savedInstanceState.getBundle("PositionTW");
			positionBundle = savedInstanceState.getBundle("Position");
			customItemData = savedInstanceState.getBundle("mCustomItemData");

			total = savedInstanceState.getInt("total");

			count = savedInstanceState.getInt("count");
			pageSize = savedInstanceState.getInt("len");
			startIndex = savedInstanceState.getInt("startIndex");
			totalPages = savedInstanceState.getInt("totalPage");

			isUSQuote = savedInstanceState.getBoolean("isUSQuote");
			isFutures = savedInstanceState.getBoolean("isFutures");
			isOption = savedInstanceState.getBoolean("isOption");
			isCNQuote = savedInstanceState.getBoolean("isCNQuote");
			isHKQuote = savedInstanceState.getBoolean("isHKQuote");
			isOverSea = savedInstanceState.getBoolean("isOverSea");
		}
		// The held list queries with params from the arguments or else the last query; none leaves
		// the list empty.
		if (showMyStockList)
		{
			financeManager.setMyStockList(true);
			MyStockParams params = (MyStockParams) args.getParcelable("QueryStockBackParams");
			if (params == null)
				params = myStockList.getLastQueryStockParams();
			if (params != null)
				myStockList.queryStockBackList(params, false);
		}
		// Market lists get TW by default; the first set flag among HK, CN, US and OSF replaces it.
		if (!args.getBoolean("Custom", false))
		{
			marketName = PublishTelegram.MarketName.TW;
			if (isHKQuote)
				marketName = PublishTelegram.MarketName.HK;
			else if (isCNQuote)
				marketName = PublishTelegram.MarketName.CN;
			else if (isUSQuote)
				marketName = PublishTelegram.MarketName.US;
			else if (isOverSea)
				marketName = PublishTelegram.MarketName.OSF;
		}
	}
    protected final int defaultMode = 0;
    protected final int defaultPage = 0;
    protected final int defaultCount = 0;
    /**
     * Set when marketType is "0501".
     */
    protected boolean crossExchangeMarket;

    /**
     * Loads group names, builds the list view and an action bar for the list kind (market, extra
     * cloud, or custom and held), wires back and page buttons, and starts the first load.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewCreated = true;
        isViewDestroyed = false;
        super.onCreateView(inflater, container, savedInstanceState);
        mainActivity.setBottomMenu();
        mainActivity.setBottomMenuEnable(true);
        // Call-state changes mute the sound player; onDestroyView removes this observer.
        AppInfo.observer.registerObserver(this, EnumSet.ObserverType.CALL_CHANGE);

        loadCustomGroup();
        // With smart groups on, cloud text entries are appended after the edited names in
        // customGroupParts.
        if (customGroupEnabled) {
            String[] customGroupNames = stockDataManager.getCustomStockData(context).getCustomGroupName(false).split("@");
            String[] textGroupNames = textBuilder.toString().equals("") ? new String[]{} : textBuilder.toString().split("@");
            customGroupParts = new String[customGroupNames.length + textGroupNames.length];

            for (int i = 0; i < customGroupNames.length; i++)
                customGroupParts[i] = customGroupNames[i];

            for (int i = customGroupNames.length; i < customGroupParts.length; i++)
                customGroupParts[i] = textGroupNames[i - customGroupNames.length];
        } else {
            customGroupParts = stockDataManager.getCustomStockData(context).getCustomGroupName(false).split("@");
        }

        SharePreferenceManager spm = new SharePreferenceManager(context);
        spm.loadPreference();
        changeTimes = spm.getInt(SharePreferenceKey.CHANGE_TIMES, 0);

        boolean isCustomListCheck = financeManager.isCustomList();
        boolean isMyStockList = financeManager.isMyStockList();

        // The view uses custom layout only for custom lists without held stocks.
        if (isCustomListCheck && !hasMyStocks()) {
            financeManager.getIMPL().setIsCustom(true);
        } else {
            financeManager.getIMPL().setIsCustom(false);
        }

        financeManager.getIMPL().ImplonCreateView();

        // Market lists: extra cloud groups load their names and view at once, others wait for the
        // layout event.
        if (!isCustomListCheck && !isMyStockList) {
            if (isExtraCloudGroup()) {
                mainActivity.showProgressDialog();
                loadGroupNames();

                financeManager.getIMPL().setGid(groupId, groupIds);
                marketType = arguments.getString("MarketType", "");
                shareName = arguments.getString("ShareName", "");
                financeManager.getIMPL().createView(container);
                mainHandler.sendEmptyMessage(HANDLER_INIT_VIEW);
                // Views in mode 3 or 4 query at once; others query on layout complete, event type
                // 1.
                if (financeManager.getMode() == 3 || financeManager.getMode() == 4)
                    sendTelegram();
            } else {
                // A market range starts from an empty list.
                if (stockItems == null)
                    stockItems = new ArrayList<>();
                if (stockItems.size() > 0)
                    stockItems.clear();

                if (arguments.containsKey("MarketType")) {
                    try {
                        marketType = arguments.getString("MarketType");
                    } catch (Exception e) {
                        marketType = (String) arguments.get("MarketType");
                    }
                }

                if (((marketType != null) && marketType.equals("0501"))) {
                    crossExchangeMarket = true;
                }

                // The config value is read through get first and getProperty after; null means
                // off.
                String crossExchangePro;
                try {
                    crossExchangePro = (String) configProperties.get("CROSS_EXCHANGE_DEFAULT_SWITCH");
                } catch (Exception e) {
                    crossExchangePro = configProperties.getProperty("CROSS_EXCHANGE_DEFAULT_SWITCH", "false");
                }
                if (crossExchangePro == null) {
                    crossExchangeEnabled = false;
                } else {
                    crossExchangeEnabled = Boolean.parseBoolean(crossExchangePro);
                }

                mainActivity.showProgressDialog();
                financeManager.getIMPL().createView(container);
                mainHandler.sendEmptyMessage(HANDLER_INIT_VIEW);
            }
        } else {
            // Custom and held lists: loads the saved group, or takes Gid from the arguments.
            AppInfo.info.putBoolean("IS_CUSTOM", isCustomListCheck);
            if (isCustomListCheck) {
                setDefaultData(HANDLER_RESET_DEFAULT_DATA);
            } else if (groupId == null) {
                groupId = arguments.getString("Gid");
            }

            // Group names load after setDefaultData has set groupId.
            loadGroupNames();

            soundItems.clear();
            soundPlayer.setData(null);
            soundPlayer.setData(null);
            if (originalItems != null) {
                for (int i = 0; i < originalItems.size(); i++) {
                    STKItem item = new STKItem();
                    STKItemUtility.copyItem(item, originalItems.get(i));
                    soundItems.add(item);
                }
            }

            financeManager.getIMPL().setGid(groupId, groupIds);
            if (soundPlayer != null) {
                soundPlayer.start();
            }

            // The guide check comes after the view exists.
            financeManager.getIMPL().createView(container);

            // The guide is shown at most once, because the flag is cleared right after. It also
            // needs SDK 17 or later and finance_mode MODE_ALL.
            if (spm.getBoolean(SharePreferenceKey.STOCK_GUIDE_VIEW, true) &&
                    (PhoneInfo.sdkVersionCode >= 17) &&
                    (CommonInfo.finance_mode == FinanceManager.MODE_ALL)) {
                showGuideView();
                spm.putBoolean(SharePreferenceKey.STOCK_GUIDE_VIEW, false);
            }
        }

        actionBar().show();
        // Without DISPLAY_SHOW_CUSTOM the view passed to setCustomView below is not displayed.
        actionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        // Square buttons sized 30 ratio-width units.
        buttonSize = (int) (UICalculator.getRatioWidth(context, 30));

        // Builds the action bar by list kind; each branch sets rootView.
        if (!isCustomListCheck && !isMyStockList) {
            if (isExtraCloudGroup()) {
                TextView titleView;
                if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                    rootView = inflater.inflate(R.layout.actionbar_normal_v3, container, false);
                    titleView = (TextView) rootView.findViewWithTag("Text");
                    editButton = rootView.findViewWithTag("BtnRight");
                    modeButton = rootView.findViewById(R.id.actionbar_mode);
                } else {
                    rootView = inflater.inflate(R.layout.actionbar_finance_list_manager_v2, container, false);
                    titleView = (TextView) rootView.findViewById(R.id.actionbar_title);
                    editButton = rootView.findViewById(R.id.actionbar_edit);
                    modeButton = rootView.findViewById(R.id.actionbar_mode);
                }

                // Edit is hidden in multi-window and invisible in the action-bar layout.
                if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                    editButton.setVisibility(View.GONE);
                } else {
                    editButton.setVisibility(View.INVISIBLE);
                }

                // A down arrow, 25 units square, sits right of the title with 5 units of padding.
                Drawable progressDrawable = context.getResources().getDrawable(R.drawable.b_btn_actionbar_down_n);
                if (progressDrawable != null) {
                    progressDrawable.setBounds(0, 0, (int) UICalculator.getRatioWidth(context, 25),
                            (int) UICalculator.getRatioWidth(context, 25));

                    titleView.setCompoundDrawablePadding((int) UICalculator.getRatioWidth(context, 5));
                    titleView.setCompoundDrawables(null, null, progressDrawable, null);
                }

                if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                    titleView.setText(arguments.getString("ShareName"));
                } else {
                    UICalculator.setAutoText(titleView, shareName, (int) UICalculator.getWidth(context) / 3, UICalculator.getRatioWidth(context, 15));
                }

                setBtnModeAttribute();

                // Tapping the title opens the group chooser.
                titleView.setOnClickListener(clickListener);
            } else {
                CustomFlag = false;

                // Market lists show the function name; the right button opens CrossExchangeV2 only
                // when both cross-exchange flags hold.
                if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                    rootView = inflater.inflate(R.layout.actionbar_normal_v3, container, false);
                    TextView row = (TextView) rootView.findViewWithTag("Text");
                    row.setText(arguments.getString("FunctionName"));
                    final Button btn = (Button) rootView.findViewWithTag("BtnRight");


                    if (crossExchangeMarket && crossExchangeEnabled) {
                        btn.setVisibility(View.VISIBLE);
                        btn.setEnabled(true);
                        btn.setPadding(10, 0, 10, 0);
                        btn.setText(stringProperties.getProperty("CrossExchangeFragment", "交叉匯率"));

                        rootView.findViewWithTag("BtnRight").setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Bundle bundle = new Bundle();
                                bundle.putString("FunctionType", "EventManager");
                                bundle.putString("FunctionEvent", "CrossExchangeV2");
                                Bundle config = new Bundle();
                                config.putParcelableArrayList("ItemSet", stockItems);
                                config.putString("MarketType", marketType);
                                config.putString("FunctionName", arguments.getString("FunctionName"));
                                bundle.putBundle("Config", config);
                                mainActivity.doFunctionEvent(bundle);
                            }
                        });
                    } else {
                        btn.setVisibility(View.GONE);
                    }

                } else {
                    if (crossExchangeMarket && crossExchangeEnabled) {
                        rootView = inflater.inflate(R.layout.actionbar_style_simple, container, false);

                        DratetoActionBarButton right = (DratetoActionBarButton) rootView.findViewById(R.id.actionbar_right);


                        right.setVisibility(View.VISIBLE);

                        right.setText(stringProperties.getProperty("CrossExchangeFragment", "交叉匯率"));

                        right.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Bundle bundle = new Bundle();
                                bundle.putString("FunctionType", "EventManager");
                                bundle.putString("FunctionEvent", "CrossExchangeV2");
                                Bundle config = new Bundle();
                                config.putParcelableArrayList("ItemSet", stockItems);
                                config.putString("MarketType", marketType);
                                config.putString("FunctionName", arguments.getString("FunctionName"));
                                bundle.putBundle("Config", config);
                                mainActivity.doFunctionEvent(bundle);
                            }
                        });
                    } else {
                        // Other market lists use the zoom layout with both page buttons hidden
                        // until handleTopRightEnable shows them.
                        rootView = inflater.inflate(R.layout.actionbar_style_zoom, container, false);

                        rootView.findViewById(R.id.actionbar_zoom_left).setVisibility(View.INVISIBLE);

                        rootView.findViewById(R.id.actionbar_zoom_right).setVisibility(View.INVISIBLE);
                    }

                    DratetoTextView title = (DratetoTextView) rootView.findViewById(R.id.actionbar_title);
                    title.setTextSize(UICalculator.getRatioWidth(context, 20));
                    title.setGravity(Gravity.CENTER);
                    title.setText(arguments.getString("FunctionName"));
                }
            }

        } else {
            // Custom and held lists; page buttons exist only in the action-bar layout.
            TextView titleView;
            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                rootView = inflater.inflate(R.layout.actionbar_normal_v3, container, false);
                titleView = (TextView) rootView.findViewWithTag("Text");
                editButton = rootView.findViewWithTag("BtnRight");
                modeButton = rootView.findViewById(R.id.actionbar_mode);
            } else {
                rootView = inflater.inflate(R.layout.actionbar_finance_list_manager_v2, container, false);
                titleView = (TextView) rootView.findViewById(R.id.actionbar_title);
                editButton = rootView.findViewById(R.id.actionbar_edit);
                modeButton = rootView.findViewById(R.id.actionbar_mode);
                footerView = rootView.findViewById(R.id.actionbar_zoom_smart_right);
                loadingView = rootView.findViewById(R.id.actionbar_zoom_smart_left);

                ((DratetoActionBarButton) footerView).setText(context.getResources().getString(R.string.BtnPageDown));
                ((DratetoActionBarButton) loadingView).setText(context.getResources().getString(R.string.BtnPageUp));
            }

            setupEditButton();

            // Held lists show the back-list title and a refresh button.
            if (isMyStockList) // my stock
            {
                titleView.setText(TradeImpl.accInfo.getMessage("BACK_LIST_TITLE"));

                if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                    editButton.setVisibility(View.GONE);
                } else {
                    editButton.setVisibility(View.INVISIBLE);
                }
                setupRefreshButton();
            } else {
                // A saved group missing from groupIds falls back to the first group and reloads as
                // ALT_DEFAULT.
                if (Arrays.asList(groupIds).contains(groupId)) {
                    shareName = getGroupName(groupId);
                    setTitle(shareName);
                } else {
                    if (hasMyStocks())
                        myStockList.clearStocks();

                    financeManager.setMyStockList(false);
                    financeManager.setCustomList(true);
                    dataReceived = false;
                    groupId = groupIds[0];
                    financeManager.getIMPL().setGid(groupId, groupIds);
                    DBUtility.saveData(context, "GID_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, groupId);
                    shareName = getGroupName(groupId);
                    setTitle(shareName);
                    editButton.setVisibility(View.VISIBLE);
                    customListPending = false;
                    setDefaultData(HANDLER_ALT_DEFAULT_DATA);
                    financeManager.getIMPL().setTitleStatus(null);
                }

                // Smart groups page with the footer and loading buttons; others hide them.
                if (groupId.contains("smart")) {
                    if (maxPages > 1) {
                        editButton.setVisibility(View.GONE);
                        modeButton.setVisibility(View.GONE);
                        if (footerView != null) footerView.setVisibility(View.VISIBLE);
                        if (loadingView != null) loadingView.setVisibility(View.VISIBLE);
                    } else {
                        editButton.setVisibility(View.GONE);
                        modeButton.setVisibility(View.GONE);
                        if (footerView != null) footerView.setVisibility(View.GONE);
                        if (loadingView != null) loadingView.setVisibility(View.GONE);
                    }

                    updatePageButtons();
                } else {
                    editButton.setVisibility(View.VISIBLE);
                    modeButton.setVisibility(View.VISIBLE);
                    if (footerView != null) footerView.setVisibility(View.GONE);
                    if (loadingView != null) loadingView.setVisibility(View.GONE);
                }
            }

            Drawable progressDrawable = context.getResources().getDrawable(R.drawable.b_btn_actionbar_down_n);
            if (progressDrawable != null) {
                progressDrawable.setBounds(0, 0, (int) UICalculator.getRatioWidth(context, 25),
                        (int) UICalculator.getRatioWidth(context, 25));

                titleView.setCompoundDrawablePadding((int) UICalculator.getRatioWidth(context, 5));
                titleView.setCompoundDrawables(null, null, progressDrawable, null);
            }

            // Multi-window uses a text edit button; the action-bar layout gets the mode button
            // icon and action.
            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                ((Button) editButton).setText(stringProperties.getProperty("FINANCE_LIST_MANAGER_EDIT", ""));
            } else {
                setBtnModeAttribute();
            }

            // Custom lists open the editor from the edit button; held lists keep the refresh
            // action.
            if (!isMyStockList) {
                editButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent", "FinanceListEditManager");

                        Bundle config = new Bundle();
                        config.putString("Gid", groupId);
                        config.putString("GroupName", groupNameBundle.getString(groupId));
                        config.putStringArray("GroupItemCode", stockCodes);

                        Bundle itemData = new Bundle();

                        if (stockItems != null) {
                            for (int i = 0; i < stockItems.size(); i++) {
                                itemData.putParcelable(stockItems.get(i).code, stockItems.get(i));
                            }
                        }

                        config.putParcelable("GroupItemData", itemData);

                        bundle.putBundle("Config", config);
                        mainActivity.doFunctionEvent(bundle);
                    }

                });
            }

            // footerView moves to the next smart page and loadingView to the previous.
            if (footerView != null) footerView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mainHandler.sendEmptyMessage(HANDLER_NEXT_PAGE);
                }

            });

            if (loadingView != null) loadingView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mainHandler.sendEmptyMessage(HANDLER_PREV_PAGE);
                }

            });

            titleView.setOnClickListener(clickListener);

            CustomFlag = true;
        }

        // Back drops pushes and clears the handler queues before leaving, so no queued work
        // touches the old views.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            final Button btn = (Button) rootView.findViewWithTag("BtnLeft");
            btn.setText(stringProperties.getProperty("BACK", "返回"));

            rootView.findViewWithTag("BtnLeft").setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (CommonInfo.VideoShow) {
                        VideoUtility.getInstance().RemoveVideoView();
                        VideoUtility.getInstance().VideoClose();
                    }

                    deregisterMarketProduct();
                    mainHandler.removeCallbacksAndMessages(null);
                    delayHandler.removeCallbacksAndMessages(null);
                    dataHandler.removeCallbacksAndMessages(null);
                    goBack();
                }
            });

        } else {

            final DratetoActionBarButton btn = (DratetoActionBarButton) rootView.findViewById(R.id.actionbar_left);
            btn.setText(stringProperties.getProperty("BACK", "返回"));

            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    deregisterMarketProduct();
                    mainHandler.removeCallbacksAndMessages(null);
                    delayHandler.removeCallbacksAndMessages(null);
                    dataHandler.removeCallbacksAndMessages(null);
                    goBack();
                }
            });
        }

        // The built bar becomes the action bar's custom view.
        actionBar().setCustomView(rootView);

        if (CommonInfo.prodID.equalsIgnoreCase("MTK") && isCustomListCheck) {
            if (CommonInfo.VideoShow) {
                VideoUtility.getInstance().ShowVideoView(activity);
            }
        }

        // HANDLER_REFRESH_VIEW is posted only for lists that are neither custom nor my-stock. The
        // my-stock state is read again here because the branches above can change it.
        if (!isCustomListCheck && !financeManager.isMyStockList()) {
            mainHandler.sendEmptyMessage(HANDLER_REFRESH_VIEW);
        }

        // The held list rebuilds rows from its codes, queries them and inits the view.
        if ((groupId != null) && groupId.equals("MyStock")) //my stock
        {
            if (hasMyStocks()) {
                stockCodes = myStockList.getStocks().split(",");
                originalPositionCodes = Arrays.copyOf(stockCodes, stockCodes.length);
            } else {
                stockCodes = null;
                originalPositionCodes = null;
            }
            financeManager.getIMPL().setOriginalPositionList(originalPositionCodes);
            rebuildItemLists(stockCodes);
            sendTelegram();
            mainHandler.sendEmptyMessage(HANDLER_INIT_VIEW);
        }

        // The fragment's view is the list view; rootView lives in the action bar.
        return financeManager.getIMPL().getView();
    }
    protected final int HANDLER_DISMISS_ATTACHED_DIAGRAM = 29;
    protected final int HANDLER_SAVE_CUSTOM_LIST = 30;
    protected final int HANDLER_OPTION_MENU_CALLBACK = 31;
    /**
     * Set in onDestroyView; dataHandler then ignores replies.
     */
    protected boolean isViewDestroyed;//callback handler

    /**
     * Stops sound, drops pushes and the observer, clears all four handler queues, tells the view
     * to exit and marks the view destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        AppInfo.observer.removeObserver(this, EnumSet.ObserverType.CALL_CHANGE);
        function.switchDelayHint(false);
        mIsChangeStockDetail = false;

        // Custom lists also clear sound data and the sound-setting change flag.
        if (financeManager.isCustomList()) {
            // when leaving custom list, reset sound settings notification
            CommonInfo.isSoundSettingChanged = false;
            if (soundPlayer != null) {
                soundPlayer.stop();
                soundPlayer.setData(null);
            }
            if (soundItems != null) {
                soundItems.clear();
            }
        } else if (soundPlayer != null) {
            soundPlayer.stop();
        }

        AppInfo.info.putBoolean("IS_CUSTOM", false);
        // Overseas lists deregister "e"; others their markets.
        if (isOverSea)
            PublishTelegram.getInstance().deregister("e");
        else
            deregisterMarketProduct();
        NetworkManager.getInstance().removeObserver(networkObserver);
        callBackCustomListHandler.removeCallbacksAndMessages(null);
        mainHandler.removeCallbacksAndMessages(null);
        delayHandler.removeCallbacksAndMessages(null);
        dataHandler.removeCallbacksAndMessages(null);
        financeManager.getIMPL().exit();

        isViewDestroyed = true;

        // Resets per-market sound flags so the next view reloads them.
        if (marketStocks != null) {
            for (int i = 0; i < marketStocks.length; i++)
                marketStocks[i][2] = "NO";
        }
    }

    /**
     * Resets per-market sound flags on detach as well.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (marketStocks != null) {
            for (int i = 0; i < marketStocks.length; i++)
                marketStocks[i][2] = "NO";
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The view gets the back key first; if it consumes it, nothing else happens.
                if (financeManager.getIMPL().onKeyDown(keyCode, event))
                    return true;
                deregisterMarketProduct();
                mainHandler.removeCallbacksAndMessages(null);
                delayHandler.removeCallbacksAndMessages(null);
                dataHandler.removeCallbacksAndMessages(null);

                goBack();
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Video pauses unless mIsChangeStockDetail is set.
        if (!mIsChangeStockDetail) {
            VideoUtility.getInstance().VideoOnResume(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        VideoUtility.getInstance().VideoOnResume(true);
        financeManager.getIMPL().ImplonResume();
        // The toolbar view shows for custom or held lists when getTendyInfo is true.
        if (TradeImpl.accInfo.getTendyInfo() && (financeManager.isCustomList() || financeManager.isMyStockList()))
            initTendyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The view saves its own state first.
        if (financeManager != null)
            financeManager.getIMPL().saveData(outState);

        outState.putBundle("PositionTW", mPositionTW);
        outState.putBundle("mCustomItemData", customItemData);
        outState.putBundle("Position", positionBundle);

        // Sound data is saved only below 110 items; larger lists restore with an empty sound list.
        if (soundItems != null && soundItems.size() < 110)
            outState.putSerializable("SoundData", soundItems);

        // totalCount is saved under "total", which onCreate restores into total.
        outState.putInt("total", totalCount);
        outState.putInt("count", count);
        outState.putInt("len", pageSize);
        outState.putInt("startIndex", startIndex);
        outState.putInt("totalPage", totalPages);
        
        outState.putBoolean("isUSQuote", isUSQuote);
        outState.putBoolean("isFutures", isFutures);
        outState.putBoolean("isOption", isOption);
        outState.putBoolean("isCNQuote", isCNQuote);
        outState.putBoolean("isHKQuote", isHKQuote);
        
        outState.putBoolean("isOverSea", isOverSea);
    }

    @Override
    public void onStop() {
        super.onStop();
        financeManager.getIMPL().ImplonStop();
    }

    /**
     * Any result clears the download flag; success with Switch reloads the group's codes before
     * refreshing, and Edit only refreshes. Failures leave the list as it is.
     */
    @Override
    public void onSyncComplete(ActionType actionType, boolean isSuccess) {
        Logger.L("onSyncComplete() == " + actionType + " , " + isSuccess);
        isCloudListDownload = false;
        if (isSuccess)
            switch (actionType) {
                case Switch:
                    stockCodes = customStockHelper.getStockCodeArray(context, groupId);
                    refreshData();
                    break;
                case Edit:
                    refreshData();
                    break;
            }
    }

    /**
     * Splits stockCodes by market and sends one quote request per market. Markets whose server is
     * NOCN, NOHK or NOUS get error rows at once through dataHandler, and replies are accepted only
     * for send ids in selectedPositions.
     */
    protected void queryCustomStock(boolean relaunch) {
        Logger.L("queryCustomStock() == Dump mPositionList == ");
        Logger.L(Arrays.toString(stockCodes));
        Logger.L(" ===== Finish Dump mPositionList =====");

        if (stockCodes != null) {
            PublishTelegram puh = PublishTelegram.getInstance();
            // Each market row holds its type, its comma-joined codes and a "NO" or "YES" sound
            // flag.
            marketStocks = puh.getMarketStocks2(stockCodes, true);
            customListPending = false;

            // the send id carries over to the next market when nothing new is sent
            int sendID = 0;
            for (int j = 0; j < marketStocks.length; j++) {
                if (marketStocks[j][1].length() > 0) {
                    String server_name = puh.getServerNameFromMarketType(marketStocks[j][0], true);
                    if (server_name.equals("NOCN") || server_name.equals("NOHK") || server_name.equals("NOUS")) {
                        STKItemArray array = new STKItemArray();
                        array.list = new ArrayList<>();
                        String[] sotcks = marketStocks[j][1].split(",");

                        for (int i = 0; i < sotcks.length; i++) {
                            STKItem item = new STKItem();
                            item.code = sotcks[i];

                            if (server_name.equals("NOCN"))
                                item.error = CommonUtility.getMessageProperties(context).getProperty("NO_CONNECT_CN");
                            else if (server_name.equals("NOHK"))
                                item.error = CommonUtility.getMessageProperties(context).getProperty("NO_CONNECT_HK");
                            else if (server_name.equals("NOUS"))
                                item.error = CommonUtility.getMessageProperties(context).getProperty("NO_CONNECT_US");

                            array.list.add(item);
                        }

                        // what 0 is only used in dataHandler's log line.
                        Message msg = new Message();
                        msg.what = 0;
                        msg.obj = array;
                        dataHandler.sendMessage(msg);
                    } else {
                        // The market index is kept for the callback, which reads that market's
                        // row.
                        int index = j;
                        sendID = puh.send(server_name, FunctionTelegram.getInstance().getSTK(marketStocks[j][1], listType), new ICallback() {
                            @Override
                            public void callback(TelegramData aData) {
                                function.dismissProgressDialog();
                                // Replies are dropped once a held-stock list exists.
                                if (isDestroyed || hasMyStocks()) {
                                    return;
                                }
                                if (aData.gatewayCode == 0 && aData.peterCode == 0) {
                                    boolean flag = false;
                                    // Only replies to sends recorded in selectedPositions are
                                    // used.
                                    for (int i = 0; i < selectedPositions.size(); i++) {
                                        if (selectedPositions.get(i) == aData.packageNo) {
                                            flag = true;
                                            break;
                                        }
                                    }

                                    if (!flag) {
                                        return;
                                    }

                                    Logger.L("queryCustomStock callback (" + aData.packageNo + ") == (START)");
                                    STKItemArray array = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(aData.content));
                                    if (array.count > 0) {
                                        // Sound data loads once per market until its flag resets
                                        // to "NO"; reply rows replace soundItems by row.
                                        boolean playSound = marketStocks[index][2].equalsIgnoreCase("NO")
                                                && financeManager.enablePlaySound();
                                        if (playSound) {
                                            if (array.list != null) {
                                                STKItem item;
                                                int i, pos, len = array.list.size();
                                                for (i = 0; i < len; i++) {
                                                    item = array.list.get(i);
                                                    // positionBundle gives each code's row, so
                                                    // soundItems must have at least that many entries.
                                                    pos = positionBundle.getInt(item.code);
                                                    soundItems.set(pos, item);
                                                }
                                                soundPlayer.setData(soundItems);
                                            }

                                            marketStocks[index][2] = "YES";
                                        }
                                        boolean isOverSeaItem = false;
                                        // Overseas handling follows the first item, as in
                                        // myStocksCallback.
                                        if (array.list != null && !array.list.isEmpty() && STKItem.isOverseasItem(array.list.get(0))) {
                                            isOverSeaItem = true;
                                            markNoQuotePermission(array.list);
                                        }
                                        // The batch is merged into the rows on dataHandler.
                                        Message msg = new Message();
                                        msg.what = aData.packageNo;
                                        msg.obj = array;
                                        dataHandler.sendMessage(msg);

                                        // Custom lists save the received items on a background
                                        // thread; failures there are ignored.
                                        if(!financeManager.isMyStockList()
                                        ){
                                            // save the custom list state in the background
                                            Thread thread = new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        customListStore.saveCustomerListStockInfo(context, groupId, groupIds, array.list);
                                                    } catch (Exception ee) {
                                                    }
                                                }
                                            });
                                            thread.start();
                                        }
                                        if (!NetworkManager.getInstance().hasObserver(networkObserver)) {
                                            NetworkManager.getInstance().addObserver(networkObserver);
                                        }
                                        PublishTelegram publish = PublishTelegram.getInstance();
                                        // Domestic replies register the market's codes on its
                                        // server; overseas ones use "e", filtered by permission
                                        // when gating is on.
                                        if (!isOverSea && !isOverSeaItem) {
                                            publish.register(publish.getServerNameFromMarketType(marketStocks[index][0], false), marketStocks[index][1]);
                                        } else if (!CommonInfo.enableOsfQuotationPermission) {
                                            publish.register("e", marketStocks[index][1]);
                                        } else {
                                            // 過濾 isQuoteRestricted
                                            StringBuilder filter = new StringBuilder();
                                            if (array.list != null && !array.list.isEmpty()) {
                                                for (STKItem stkItem : array.list) {
                                                    if (STKItem.isOverseasItem(stkItem) && !stkItem.isQuoteRestricted) {
                                                        filter.append(stkItem.code).append(",");
                                                    }
                                                }
                                            }
                                            publish.register("e", filter.toString().split(","));
                                        }
                                        // Records the market so deregisterMarketProduct drops it
                                        // later.
                                        if (!loadedMarkets.contains(marketStocks[index][0]))
                                            loadedMarkets += marketStocks[index][0] + ",";

                                        Logger.L("queryCustomStock callback (" + aData.packageNo + ") == (END)");
                                        dataReceived = true;
                                    }
                                }
                            }

                            // A timeout shows a message unless the fragment is gone.
                            @Override
                            public void callbackTimeout() {
                                function.dismissProgressDialog();
                                if (isDestroyed) {
                                    return;
                                }

                                ToastUtility.showMessage(context, properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                            }
                        });
                    }
                }
                // A negative send id is an error code shown as a message; otherwise the id is kept
                // so its reply is accepted.
                if (sendID < 0) {
                    ToastUtility.showMessage(context, getErrorMessage(sendID));
                    function.dismissProgressDialog();
                } else {
                    if (selectedPositions == null)
                        selectedPositions = new ArrayList<>();
                    selectedPositions.add(sendID);
                }

            }

        } else {
            // With no codes there is nothing to query, so only progress is dismissed.
            function.dismissProgressDialog();
        }

        // relaunch resets the list 500 ms later.
        if (relaunch)
            mainHandler.sendEmptyMessageDelayed(HANDLER_LISTVIEW_RESET, 500L);
    }  // queryCustomStock

    /**
     * Custom lists resend for any sub-country; others only when the sub-country matches their
     * quote flag.
     */
    @Override
    public void refreshAll(String subcoutry) {
        super.refreshAll(subcoutry);
        if (isCustomList)
            sendTelegram();
        else {
            if (subcoutry.equals(SubBrokerageManager.ServerType.US.name()) && isUSQuote)
                sendTelegram();
            else if (subcoutry.equals(SubBrokerageManager.ServerType.HK.name()) && isHKQuote)
                sendTelegram();
            else if (subcoutry.equals(SubBrokerageManager.ServerType.CN.name()) && isCNQuote)
                sendTelegram();
        }
    }

    @Override
    public void refreshData() {
        DratetoLogger.log("refreshData()");
        // Skipped while a cloud download is pending for a user with held-stock query params.
        if (isDestroyed || (myStockList != null && myStockList.getLastQueryStockParams() != null && isCloudListDownload)) {
            return;
        }

        // Rebuilds rows from the stored lists, reloads names, title and sound list, then queues
        // the query.
        initialListAdapter(customStockHelper.getCustomList(context));
        loadGroupNames();
        shareName = getGroupName(groupId);

        mainHandler.sendEmptyMessage(HANDLER_SET_TITLE);

        financeManager.getIMPL().clearDiagramData();
        soundItems.clear();
        soundPlayer.setData(null);
        if (originalItems != null) {
            for (int i = 0; i < originalItems.size(); i++) {
                STKItem item = new STKItem();
                STKItemUtility.copyItem(item, originalItems.get(i));
                soundItems.add(item);
            }
        }

        // Posted last, so it runs after HANDLER_INIT_VIEW and HANDLER_SET_TITLE queued above.
        mainHandler.sendEmptyMessage(HANDLER_QUERY_DELAY);
    }
    protected boolean isPageChanging;
    protected boolean isCrossExchangeList;
    /**
     * Reply handler for sendTelegram; queryCallback unless a subclass changes it.
     */
    protected ICallback telegramCallback = queryCallback;

    /**
     * Custom and held lists with held stocks query every market; an empty held list shows no rows;
     * market lists request one page from startIndex.
     */
    protected void sendTelegram() {
        if (isDestroyed) return;
        boolean temp = financeManager.isCustomList(), isMyStock = financeManager.isMyStockList();
        Logger.L("sendTelegram() == isCustomList(" + temp + ") , isMyStockList(" + isMyStock + ")");


        if (temp || isMyStock) {
            if (hasMyStocks()) {
                String s = myStockList.getStocks();

                // A stock string of two quote characters counts as empty.
                if (s.length() > 0 && !s.equals("\"\"")) {
                    String stocks[] = s.split(",");
                    PublishTelegram publishTelegram = PublishTelegram.getInstance();
                    marketStocks = publishTelegram.getMarketStocks2(stocks, true);

                    for (int i = 0; i < marketStocks.length; i++) {
                        if (marketStocks[i][1].length() > 0) {
                            // 以所屬市場，向所屬伺服器索取資料
                            PublishTelegram.getInstance().send(publishTelegram.getServerNameFromMarketType(marketStocks[i][0], true), FunctionTelegram.getInstance().getSTK(marketStocks[i][1], null), telegramCallback);
                        }
                    }
                } else {
                    // An empty held list resets the counts and shows no rows.
                    totalCount = count = totalPages = 0;
                    cachedItems = null;
                    originalItems = new ArrayList<STKItem>();
                    customListPending = false;
                    mainHandler.sendEmptyMessage(HANDLER_SHOW_DELAY_HINT);
                    functionHost.dismissProgressDialog();
                    mainHandler.sendEmptyMessage(HANDLER_LOAD_DATA);
                }

            } else {
                // The stock list is not available yet, so HANDLER_QUERY_DELAY is posted after 100 ms
                // rather than sending now.
                mainHandler.sendEmptyMessageDelayed(HANDLER_QUERY_DELAY, 100);
            }
        } else {
            // Market lists ask the marketName server for pageSize rows from startIndex * pageSize,
            // so startIndex 1 and pageSize 20 ask for rows 20 to 39.
            if (!TextUtils.isEmpty(marketType)) {
                functionHost.showProgressDialog();
                PublishTelegram publishTelegram = PublishTelegram.getInstance();
                // 以所屬市場，向所屬伺服器索取資料
                String serverName = publishTelegram.getServerNameFromMarketTypeV2(marketName, true);
                int ret = publishTelegram.send(serverName, FunctionTelegram.getInstance().getSTKRange(marketType, listType, startIndex * pageSize, pageSize ), telegramCallback);
                // A negative result is an error code shown as a message.
                if (ret < 0) {
                    ToastUtility.showMessage(activity, getErrorMessage(ret));
                    functionHost.dismissProgressDialog();
                }
            }
        }
    }


    /**
     * Sets the mode icon from the stored mode: 3 grid, 0 list, others chart, with dot icons until
     * more than 9 taps.
     */
    protected void setBtnModeAttribute() {
        SharePreferenceManager spm = new SharePreferenceManager(activity);
        spm.loadPreference();
        ViewGroup.LayoutParams params = modeButton.getLayoutParams();
        params.height = params.width = buttonSize;

        int mode = spm.getInt("FinanceListMode", 0);

        if (mode == 3) {
            modeButton.setBackgroundResource(changeTimes > 9 ? R.drawable.btn_gridview : R.drawable.btn_gridview_dot);
        } else if (mode == 0) {
            modeButton.setBackgroundResource(changeTimes > 9 ? R.drawable.btn_listview : R.drawable.btn_listview_dot);
        } else {
            modeButton.setBackgroundResource(changeTimes > 9 ? R.drawable.btn_listchartview : R.drawable.btn_listchartview_dot);
        }

        modeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the stored mode, then reopens FinanceListManager with the same group,
                // scroll position and list kind so the new mode applies.
                toggleListMode(v);
                int position = financeManager.getIMPL().get_position();

                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "FinanceListManager");

                Bundle config = new Bundle();
                config.putString("Gid", groupId);
                config.putInt("LastPostion", position);
                // Custom is the inverse of held-stock mode; extra cloud groups then override it
                // with their market and name.
                config.putBoolean("Custom", !financeManager.isMyStockList());
                config.putBoolean("Back", false);

                config.putBoolean("Reset", true);
                if (financeManager.isMyStockList()) {
                    config.putBoolean("showMyStockList", true);
                    config.putParcelable("QueryStockBackParams", myStockList.getLastQueryStockParams());
                } else if (isExtraCloudGroup()) {
                    config.putBoolean("Custom", false);
                    config.putBoolean("ExtraCloudGroup", true);
                    config.putString("MarketType", marketType);
                    config.putString("ShareName", shareName);
                }
                bundle.putBundle("Config", config);
                functionHost.doFunctionEvent(bundle);
            }
        });
    }

    /**
     * Loads the group id saved under "GID_" + prodID + "_" + uniqueID, so callers that switch
     * groups save first, then loads smart, custom or held rows. Nothing loads without custom stock
     * data.
     */
    protected void setDefaultData(int position) {
        String gid = DBUtility.loadData(activity, "GID_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID);
        groupId = gid;
        onGroupIdLoaded(gid);
        financeManager.getIMPL().setGid(groupId, groupIds);
        BehaviorUtility.getInstance().addToQueueWithInfo("FinanceListManagerA", "grp_id", groupId);

        if (customStockManager.getCustomStockData(activity) != null) {

            DratetoLogger.log("setDefault("+position+")");

            if (originalItems == null) {
                originalItems = new ArrayList<STKItem>();
            } else {
                originalItems.clear();
            }

            // Not held-stock: clears the maps, then smart groups fetch their page and custom
            // groups go through StockCodeBack.
            if (!financeManager.isMyStockList()) { //自選股
                if (customItemData != null) customItemData.clear();
                if (positionBundle != null) positionBundle.clear();

                if (groupId.contains("smart")) {
                    RD2Smart rd2Smart = RD2Smart.getInstance();
                    String settingFileDateTime = rd2Smart.getSettingFileDateTime();

                    String settingFileJson = rd2Smart.getSettingFileJson();
                    // The smart settings are checked before the page query.
                    SmartInfo.checkSettingFile(settingFileJson, settingFileDateTime);
                    mainHandler.sendEmptyMessage(HANDLER_SET_SMART_PUSH);
                } else {
                    StockCodeBack(customStockManager.getCustomList(activity), position);
                }
            } else {
                // Held list: rebuilds rows from the held codes, queries them and inits the view.
                if (hasMyStocks()) {

                    stockCodes = myStockList.getStocks().split(",");
                    // `originalPositionCodes=stockCodes;` 會指向固定值
                    originalPositionCodes = Arrays.copyOf(stockCodes, stockCodes.length);
                } else {
                    stockCodes = null;
                    originalPositionCodes = null;
                }
                financeManager.getIMPL().setOriginalPositionList(originalPositionCodes);
                rebuildItemLists(stockCodes);
                sendTelegram();
                mainHandler.sendEmptyMessage(HANDLER_INIT_VIEW);
            }


        }
    }

    // 上下頁按鈕
    protected void showUpDnPageLayout() {
        // Multi-window uses the zoom group; the action-bar layout uses its zoom buttons only for
        // market lists that are not cross-exchange. Both buttons start disabled until a reply.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            rootView.findViewWithTag("ZoomBtnRight").setVisibility(View.VISIBLE);
            contentView = (DratetoButton) rootView.findViewWithTag("BtnZoomDown");
            contentView.getLayoutParams().width = (int) (UICalculator.getWidth(activity) / 10.0f);
            ((DratetoButton) contentView).setText(R.string.BtnPageUp);
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap locks both buttons, clears the unsorted order so the reply rebuilds
                    // it, drops queued messages and requests the previous page.
                    contentView.setClickable(false);
                    emptyView.setClickable(false);
                    financeManager.getIMPL().setTitleStatus(null);
                    isPageChanging = true;
                    originalPositionCodes = null;
                    financeManager.getIMPL().setOriginalPositionList(originalPositionCodes);
                    startIndex-=1;
                    mainHandler.removeCallbacksAndMessages(null);
                    sendTelegram();
                }
            });

            emptyView = (DratetoButton) rootView.findViewWithTag("BtnZoomUp");
            emptyView.getLayoutParams().width = (int) (UICalculator.getWidth(activity) / 10.0f);
            ((DratetoButton) emptyView).setText(R.string.BtnPageDown);  // 下頁
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Page down moves startIndex forward before the same steps.
                    startIndex+=1;
                    contentView.setClickable(false);
                    emptyView.setClickable(false);
                    financeManager.getIMPL().setTitleStatus(null);
                    isPageChanging = true;
                    originalPositionCodes = null;
                    financeManager.getIMPL().setOriginalPositionList(originalPositionCodes);
                    mainHandler.removeCallbacksAndMessages(null);
                    sendTelegram();
                }
            });

            contentView.setEnabled(false);
            emptyView.setEnabled(false);
        } else {
            // Cross-exchange lists with the switch on keep their own bar.
            if (!isCrossExchangeList || !crossExchangeEnabled) {
                if (!financeManager.isCustomList() && !financeManager.isMyStockList()) {

                    contentView = rootView.findViewById(R.id.actionbar_zoom_left);
                    emptyView = rootView.findViewById(R.id.actionbar_zoom_right);
                    contentView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.VISIBLE);
                    ((DratetoActionBarButton) emptyView).setText(activity.getResources().getString(R.string.BtnPageDown));
                    ((DratetoActionBarButton) contentView).setText(activity.getResources().getString(R.string.BtnPageUp));

                    contentView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            contentView.setClickable(false);
                            emptyView.setClickable(false);
                            financeManager.getIMPL().setTitleStatus(null);
                            isPageChanging = true;
                            originalPositionCodes = null;
                            financeManager.getIMPL().setOriginalPositionList(originalPositionCodes);
                            startIndex-=1;
                            mainHandler.removeCallbacksAndMessages(null);
                            sendTelegram();
                        }
                    });

                    emptyView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startIndex+=1;
                            contentView.setClickable(false);
                            emptyView.setClickable(false);
                            financeManager.getIMPL().setTitleStatus(null);
                            isPageChanging = true;
                            originalPositionCodes = null;
                            financeManager.getIMPL().setOriginalPositionList(originalPositionCodes);
                            mainHandler.removeCallbacksAndMessages(null);
                            sendTelegram();
                        }
                    });
                    contentView.setEnabled(false);
                    emptyView.setEnabled(false);
                }
            }
        }
    }

    @Override
    protected void handleNetworkStatus(NetworkStatus message) {
        if (message.status == 0) {
            // Removing any queued HANDLER_SEND_TELEGRAM first means status-0 events arriving within
            // 100 ms collapse into one message.
            mainHandler.removeMessages(HANDLER_SEND_TELEGRAM);
            mainHandler.sendEmptyMessageDelayed(HANDLER_SEND_TELEGRAM, 100);
        } else {
            // A non-zero status only dismisses progress.
            functionHost.dismissProgressDialog();
        }
    }

    /**
     * Call state 2 mutes and resets the sound player, 0 unmutes it; other states are ignored.
     */
    @Override
    public void updateChange(EnumSet.ObserverType arg0, Bundle arg1, Bundle arg2) {
        if (arg0 == EnumSet.ObserverType.CALL_CHANGE) {
            int callStatus = arg1.getInt("CALL_STATUS_TYPE");

            switch (callStatus) {
                case 0:
                    if (soundPlayer != null) {
                        soundPlayer.isCalling = false;
                    }
                    break;
                case 2:
                    if (soundPlayer != null) {
                        soundPlayer.isCalling = true;
                        soundPlayer.reset();
                    }
                    break;
            }
        }
    }

    // Hook for subclasses, called with the group id loaded from storage
    protected void onGroupIdLoaded(String gid) {}


    /**
     * Reply handler for saving a group's stock list. On success it stores the list locally, then
     * reports the change through DELETE_THIS_ITEM.
     */
    public class SetGSTKSCallback implements ICallback {

        /**
         * Request time string, used as the GSN key when storing.
         */
        private String gsn;
        /**
         * New code list of the group.
         */
        private String gstks;
        /**
         * The deleted item.
         */
        private STKItem item;

        public SetGSTKSCallback(String gsn, String gstks, STKItem item) {
            this.gsn = gsn;
            this.gstks = gstks;
            this.item = item;
        }

        /**
         * After storing, a cloud-capable host syncs the edit and the delete notice follows its
         * completion, or follows at once when no sync starts.
         */
        @Override
        public void callback(TelegramData arg0) {
            if (isDestroyed) return;
            // Only a reply with both codes zero changes stored data. Any other reply leaves
            // the stored data as it was.
            if (arg0.peterCode == 0 && arg0.gatewayCode == 0) {
                //更新 stockDB
                customStockManager.updateAndSaveData(activity, gsn, gstks, null);
                Utility.updateToPhoneDatabase(activity, gsn, gstks);

                if (true == CommonInfo.hasAppWidget) {
                    DBUtility.deleteData(activity, "LIST_STK_NAME_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID);
                    customListHelper.saveCustomerListStockName(activity, groupId);
                }


                if (activity instanceof ITradeCloud) {
                    ITradeCloud cloud = (ITradeCloud) activity;
                    boolean ret = cloud.doExtraAction(groupId, ICloudSyncListener.ActionType.Edit, new ICloudSyncListener() {
                        @Override
                        public void onSyncComplete(ICloudSyncListener.ActionType actionType, boolean isSuccess) {
                            notifyItemDelete(item, gsn, gstks, groupId);
                        }
                    });
                    if (!ret) {
                        notifyItemDelete(item, gsn, gstks, groupId);
                    }
                } else {
                    notifyItemDelete(item, gsn, gstks, groupId);
                }
            } else {
                // Failure dismisses progress and shows the server message.
                functionHost.dismissProgressDialog();
                ToastUtility.showMessage(activity, arg0.message);
            }
        }

        /**
         * Timeout dismisses progress and shows a dialog unless the fragment is gone.
         */
        @Override
        public void callbackTimeout() {
            functionHost.dismissProgressDialog();

            if (isDestroyed) return;
            DialogUtility.showSimpleAlertDialog(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"), null).show();
        }

        /**
         * Turns sound off for the deleted row in custom lists, then posts DELETE_THIS_ITEM with
         * {name, group id, code list}.
         */
        private void notifyItemDelete(STKItem item, String gsn, String gstks, String groupID) {
            if (financeManager.isCustomList()) {
                STKItem temp = stockItems.get(positionBundle.getInt(item.code));
                temp.soundOn = false;
                if (soundPlayer != null) {
                    soundPlayer.updateData(positionBundle.getInt(item.code), temp);
                }
            }

            String strBuff[] = new String[3];
            strBuff[0] = item.name;
            strBuff[1] = groupID;
            strBuff[2] = gstks;

            Message msg = new Message();
            msg.what = DELETE_THIS_ITEM;
            msg.obj = strBuff;

            Bundle bundle = new Bundle();

            bundle.putString("GSN", gsn);

            msg.setData(bundle);

            // callBackCustomListHandler reloads the group and dismisses progress.
            callBackCustomListHandler.sendMessage(msg);
        }
    }
}

package com.drateto.function;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.drateto.function.exception.CustomSimpleException;
import com.drateto.function.kernal.MainActivity;
import com.drateto.function.object.AppInfo;
import com.drateto.function.object.CommonMenuInterface;
import com.drateto.function.object.IObserver;
import com.drateto.function.sound.SoundPlayV3;
import com.drateto.function.util.DratetoPopwindow;
import com.drateto.function.util.TTSManager;
import com.drateto.function.util.Utility;
import com.drateto.function.view.FinanceEventImpl;
import com.drateto.function.view.FinanceGridImpl;
import com.drateto.function.view.FinanceManager;
import com.drateto.network.ICallback;
import com.drateto.network.Logger;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.STKItemArray;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.MarketType;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.ICloudGroupAssistant;
import com.drateto.variable.object.trade.ICloudSyncListener;
import com.drateto.variable.object.trade.ITradeCloud;
import com.drateto.variable.object.trade.ITradeMyStockList;
import com.drateto.variable.object.trade.ITradeNotification;
import com.drateto.variable.object.trade.MyStockParams;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.DratetoExpandableListViewDialog;
import com.drateto.widget.utility.DialogUtility;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Quote list screen for group, custom, smart and my-stock lists. It queries a page of items,
 * registers the shown codes for pushes, and keeps the first-seen order in originalPositionCodes
 * and originalItems so sorting can be reverted.
 */
public class FinanceListManagerV2 extends BaseFragment implements ICloudGroupAssistant, ICloudSyncListener, ITradeNotification, IObserver{
	/**
	 * When true, exceptions while handling push data are logged.
	 */
	public static boolean DEBUG;
	protected final String defaultTitle = "FinanceListManagerV2";
	//DB
	protected HashMap<String, ArrayList<GroupData>> groupDataMap;
	//UI
	protected View rootView;
	private LinearLayout header;
	protected View contentView;
	protected View editButton;
	protected View modeButton;
	protected View footerView;
	protected View loadingView;
	protected DratetoDialog dialog;
	protected String[] columnLabels;
	protected String[] pageGroupNames;
	protected String marketType;
	protected String[] stockCodes;
	protected String[] originalPositionCodes;
	protected String[][] marketStocks;
	protected ArrayList<STKItem> stockItems;
	protected ArrayList<STKItem> cachedItems;
	protected ArrayList<STKItem> originalItems;
	protected ArrayList<STKItem> soundItems;
	protected Bundle customItemData;
	// stock code -> position in the displayed list
	protected Bundle positionBundle;
	protected FinanceManager financeManager;
	protected String groupId;
	protected String[] groupIds;
	protected HashMap<String,String> adviserTagMap;
	
	//Trade
	protected ITradeMyStockList myStockList;
	protected SoundPlayV3 soundPlayer;
	
	//Handler
	protected final int HANDLER_LOAD_DATA = 0;
	protected final int HANDLER_PLAY_SOUND = 4;
	private final int HANDLER_DELETE_ALERT_DATA = 5;
	private final int HANDLER_LISTVIEW_RESET = 6;
	private final int REFRESH = 7;
	private final int PULL_DOWN_NOT_ENOUGH_TO_REFRESH = 8;
	private final int SHOW_HIDE_ERROR_TEXT = 9;
	protected final int HANDLER_INIT_VIEW = 10;
	protected final int HANDLER_QUERY_DELAY = 11;
	private final int HANDLER_CLICK_ALERT_DATA = 13;
	protected final int HANDLER_REFRESH_VIEW = 14;
	private final int HANDLER_DELETE_ITEM = 15;
	private final int HANDLER_SHOW_DELAY_HINT = 16;
	private final int HANDLER_SHOW_DIALOG_MSG = 17;
	private final int HANDLER_TOAST_MESSAGE = 18;
	private final int HANDLER_NO_MATCH_DATA = 19;
	private final int HANDLER_CALL_BACK_TIMEOUT = 20;
	protected final int HANDLER_SET_STOCK_DATA = 21;
	protected final int HANDLER_RESET_DEFAULT_DATA = 22;
	protected final int HANDLER_ALT_DEFAULT_DATA = 23;
	protected final int HANDLER_GROUP_DEFAULT_DATA = 24;
	protected final int HANDLER_QUERY_SCROLL = 25;
	private final int HANDLER_SET_SMART_PUSH = 87;
	protected final int HANDLER_NEXT_PAGE = 88;
	protected final int HANDLER_PREV_PAGE = 89;
	protected final int HANDLER_SET_TITLE = 26;
	protected final int HANDLER_SEND_TELEGRAM = 27;
	
	private final int REFRESH_TIME = 3000;
	//Push
	protected final int HANDLER_BASE_ITEM = 100;
	protected ArrayList<Integer> selectedPositions = new ArrayList<>();
	//Flag
	protected String defaultTitle2 = "";
	protected String shareName = "";
	protected boolean customListPending = false;
	protected boolean isOriginal = true;
	private final int ADD_THIS_ITEM = 101;
	private final int DELETE_THIS_ITEM = 102;
	public Boolean isCustomList;
	private boolean mIsChangeStockDetail = false;
	private boolean flashingNameColumn = true;
	protected boolean crossExchangeEnabled = false;
	protected boolean extraQueryEnabled = false;
	protected boolean dataReceived = false;
	protected int totalCount = 0;
	protected int count = 0;
	protected int totalPages = 0;//總頁數
	protected int pageSize = 0;
	protected int startIndex = 0;
	protected String loadedMarkets = "";
	// quotes come from the overseas server ("e")
	protected boolean isOverseasMarket = false;
	private boolean isUSQuote = false;
	private boolean isFutures = false;
	private boolean isOption = false;
	private boolean isCNQuote = false;
	private boolean isHKQuote = false;
	private boolean FirstTimeflag = true;
	protected boolean hasDelayItem = false;
	
	private boolean isCloudListDownload = false;
	/**
	 * Zero-based current page of a smart group; maxPages bounds paging.
	 */
	private int nowPage = 0;//現在頁數
	protected int maxPages = 1;//最大頁數
	
	public FinanceListManagerV2() {
		super();
	}
	    
	protected View.OnClickListener clickListener =  new View.OnClickListener() {
		public void onClick(View v) {
			

			final String backListTitle = TradeImpl.accInfo.getMessage("BACK_LIST_TITLE");
			columnLabels = getEditedGroupNames();
			
			final String[] columnLabels2 = appendCloudGroupNames(columnLabels);
			
			if (null == messageProperties){
				messageProperties = CommonUtility.getMessageProperties(activity);
			}
			if(activity instanceof ITradeCloud){
				((ITradeCloud)activity).doExtraAction(null, ICloudSyncListener.ActionType.SyncButtonState,null);
			}
			
			String customer_group_menu = messageProperties.getProperty("CUSTOMER_GROUP_MENU", "");
			dialog = DialogUtility.showCustomListAlertExpandableDialog(activity,customer_group_menu,columnLabels2,groupChildren,true,new DratetoExpandableListViewDialog.Builder.groupsAction(){

						@Override
						public boolean doSpcificAction(int position) {
							// Pushes for the old group are stopped and the observer is removed
							// before switching. Otherwise late pushes would be applied to row
							// positions of the new list.
							if(isOverseasMarket){
								PublishTelegram.getInstance().deregister("e");
							}else{
								deregisterMarketProduct();
							}
							NetworkManager.getInstance().removeObserver(networkObserver);
							selectedPositions.clear();
							setExtraCloudGroup(false);
							if(myStockList!=null 
									&& myStockList.isTrade3099() 
									&& columnLabels2[position].equals(backListTitle)){
								myStockList.getStockAccount();
								
								if (dialog.isShowing())
									dialog.dismiss();
								
								if (financeManager.getMode() == 3) {
									((FinanceGridImpl)financeManager.getIMPL()).setCurrentPage(position);
									financeManager.getIMPL().changeGroup(position);
								}
								else if (financeManager.getMode() == 4) {
									financeManager.getIMPL().changeGroup(position);
								}
								
								// The dialog can list one more entry than there are group ids, so
								// a position equal to groupIds.length is clamped to the last id.
								// With 5 ids, position 5 reads groupIds[4] instead of going out of
								// bounds.
								groupId = groupIds[(position == groupIds.length)?(position-1):(position)];
								
								financeManager.getIMPL().setGid(groupId, groupIds);
								
								soundItems.clear();
								soundPlayer.setData(null);
								return true;
							}

							// A label that has child data in groupDataMap returns false without
							// switching the group or closing the dialog.
							if((groupDataMap != null) && (groupDataMap.get(columnLabels2[position]) != null))
								return false;
							
							if (isCustomGroup(columnLabels2[position])) {
								if(null!=dialog && dialog.isShowing())
									dialog.dismiss();
								return true;
							}
							
							// Forces the next query response to rebuild the original order for the
							// new group.
							isOriginal = true;
							if (hasMyStocks()) {
								myStockList.clearStocks();
							}
							financeManager.setMyStockList(false);
							
							financeManager.setCustomList(true);
							
							// Until the new group's data arrives, delayHandler drops incoming
							// pushes.
							dataReceived = false;
							
							groupId = groupIds[position];
							financeManager.getIMPL().setGid(groupId, groupIds);
							
							// The selected group is persisted per product and unique id.
							DBUtility.saveData(activity, "GID_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, groupId);
							
							shareName = getGroupName(groupId);
							if(CommonInfo.showMode == 3){
								((TextView)rootView.findViewWithTag("Text")).setText(shareName);
								rootView.findViewWithTag("BtnRight").setVisibility(View.VISIBLE);
							}else{
								mainHandler.sendEmptyMessage(HANDLER_SET_TITLE);
								rootView.findViewById(R.id.actionbar_edit).setVisibility(View.VISIBLE);
								setupEditButton();
							}
							
							// Smart groups hide the edit and mode buttons. The footer and loading
							// views are shown only when there is more than one page.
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
							
							financeManager.getIMPL().switchDelay(false);
							setDefaultData(HANDLER_GROUP_DEFAULT_DATA);
							financeManager.getIMPL().changeGroup(position);
							
							if(null!=dialog && dialog.isShowing())
								dialog.dismiss();
							
							financeManager.getIMPL().setTitleStatus(null);
							
							// The sound list is reseeded with copies of originalItems, so sound
							// updates never touch the originals.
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
			if(showSyncBTN)
				((MainActivity)activity).SyncBTN_Event(dialog,customSyncBtn);
			dialog.show();
		}
	};

	protected Map<String, DratetoExpandableListViewDialog.Builder.groupsAction> groupActions;
	protected String[] customGroupParts;
	protected StringBuilder textBuilder;
	protected boolean isGroupEdited = false;
	protected HashMap<String, ArrayList<String>> groupChildren = new HashMap<String, ArrayList<String>>();
	//call back
	protected ICallback queryCallback = new ICallback() {

		@Override
		public void callback(TelegramData aStkData) {
			functionHost.dismissProgressDialog();

			// The progress dialog is dismissed before the destroyed check, so it is closed even
			// when the result is discarded.
			if (isFragmentDestroyed) {

				return;

			}
			if (aStkData.gatewayCode == 0 && aStkData.peterCode == 0) {
				// The content is copied before parsing, so the parser works on its own array.
				STKItemArray stockQueryData = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(aStkData.content));
				totalCount = stockQueryData.total;
				count = stockQueryData.count;
				// Both operands are cast to double so the division is not truncated before
				// rounding up. For example, totalCount 45 with pageSize 20 gives ceil(2.25) = 3
				// pages.
				totalPages = (int) Math.ceil((double) totalCount / (double) pageSize);
				if (isInvestmentAdviserStockList()) {
					adviserTagMap = new HashMap<String,String>();	
					for(int index = 0; index < stockQueryData.list.size();index++) {
						adviserTagMap.put(stockQueryData.list.get(index).code, 
								(String)stockQueryData.list.get(index).specialTag.get("I_A0"));
					}
				}
				if(count>0){
					Logger.L(defaultTitle + "::queryTW->isOriginal=" + isOriginal + ",originalPositionList=" + ((originalPositionCodes == null)?"*null":Arrays.toString(originalPositionCodes)));
					String[] stockArray;
					cachedItems = stockQueryData.list;
					stockArray = new String[cachedItems.size()];
					ArrayList<String> tmp = new ArrayList<String>();
					// Cleared so pushes for codes of the previous list no longer map to rows.
					positionBundle.clear();
					Bundle index = new Bundle();
					setNoConnectErrors(cachedItems);
					

					if(CommonInfo.enableOsfQuotationPermission){
						markNoQuotePermission(cachedItems);
					}
					
					//setup originalItemData
					if(!isOriginal && null != originalPositionCodes){
						for (int i = 0; i < originalPositionCodes.length; i++)
							index.putInt(originalPositionCodes[i], i);
					}else{
						// On a first load, or when no original order exists, the current response
						// becomes the reference order. originalItems is refilled in the loop
						// below.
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
					
					for (int i = 0; i < cachedItems.size(); i++) {
						STKItem nowItem = new STKItem();
						STKItemUtility.updateItem(nowItem, cachedItems.get(i), true);
						
						// Custom and my-stock lists never show the delay hint. For other lists the
						// flag is only raised inside this loop.
						if (isCustomList || financeManager.isMyStockList()) {
							hasDelayItem = false;
						}
						else if(CommonInfo.isDelayItem(nowItem))
							hasDelayItem = true;
						
						stockArray[i] = nowItem.code;
						positionBundle.putInt(nowItem.code, i);
						
						//setup originalItemData
						if(isOriginal||originalPositionCodes[i]==null){
							originalPositionCodes[i] = nowItem.code;
							originalItems.add(nowItem);
						}
						else {
							int orgPosition = index.getInt(nowItem.code, -1);
							if(orgPosition != -1){
								STKItemUtility.updateItem(originalItems.get(orgPosition), nowItem);
							}
						}
						
						// restricted overseas items get no push registration
						if (!CommonInfo.enableOsfQuotationPermission || !STKItem.isOverseasItem(nowItem) || !nowItem.isQuoteRestricted) {
							tmp.add(nowItem.code);
						}
					}
					Logger.L("queryTW() == setup originalItemData finish == originalItemData size = " + ((originalItems == null)?"null":originalItems.size()));
					
					mainHandler.sendEmptyMessage(HANDLER_SHOW_DELAY_HINT);
					
					// Later responses keep the order captured above instead of replacing it. Group
					// switches set this back to true.
					isOriginal = false;
					if (!NetworkManager.getInstance().hasObserver(networkObserver))
						NetworkManager.getInstance().addObserver(networkObserver);
					
					PublishTelegram manager = PublishTelegram.getInstance();
					
					// The overseas server gets only the unrestricted codes collected in tmp.
					// Domestic markets register every code on the server derived from marketType.
					if(isOverseasMarket){
						manager.register("e", tmp.toArray(new String[0]));
					}else{
						manager.register(manager.getServerNameFromMarketType(marketType,false), stockArray);
					}
					
					// loadedMarkets is a comma-separated list and is checked by substring.
					if (!loadedMarkets.contains(marketType))
						loadedMarkets += marketType + ",";
					
					dataReceived = true;
					
				}else{
					// With no rows returned, HANDLER_LOAD_DATA below shows an empty list.
					cachedItems=null;
				}
				
				mainHandler.sendEmptyMessage(HANDLER_LOAD_DATA);
				
			} else {
				ToastUtility.showMessage(activity, aStkData.message);

				functionHost.dismissProgressDialog();

			}

		}



		@Override
		public void callbackTimeout() {
			functionHost.dismissProgressDialog();

			if (isFragmentDestroyed) {

				return;

			}

			ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

		}

	};
	
	protected ICallback myStocksCallback = new ICallback() {// 查詢自選股資料

		@Override
		public void callback(TelegramData data) {
			functionHost.dismissProgressDialog();
			
			if (isFragmentDestroyed) 
				return;
			
			if (data.gatewayCode == 0 && data.peterCode == 0) {
				STKItemArray stockQueryData = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(data.content));
				
				List<STKItem> list = null;
				// All callbacks that lock on ICallback.class share this monitor, so the count,
				// page and position updates here are serialised with them.
				synchronized (ICallback.class) {
					totalCount = stockQueryData.total;
					count = stockQueryData.count;
					totalPages = (int) Math.ceil((double) totalCount / (double) pageSize);
					if (count > 0) {
						Logger.L(defaultTitle + "::myStocksCallback->isOriginal=" + isOriginal + ",originalPositionList=" + ((originalPositionCodes == null)?"*null":Arrays.toString(originalPositionCodes)));
						list = Collections.synchronizedList(stockQueryData.list);
						String[] stockArray = new String[list.size()];
						Bundle index = new Bundle();
						
						for (int i = 0; i < list.size(); i++) {
							STKItem items = list.get(i);
							String marketType = items.marketType;
							// Rows whose market connection type is "0" get an error text. The
							// item-click handler refuses to open rows that carry an error.
							if (MarketType.isUSA(marketType) && CommonInfo.USType.equals("0"))
								items.error = CommonUtility.getMessageProperties(activity).getProperty("NO_CONNECT_US");
							else if (MarketType.isHongKang(marketType) && CommonInfo.HKType.equals("0"))
								items.error = CommonUtility.getMessageProperties(activity).getProperty("NO_CONNECT_HK");
							else if (MarketType.isChina(marketType) && CommonInfo.CNType.equals("0"))
								items.error = CommonUtility.getMessageProperties(activity).getProperty("NO_CONNECT_CN");
						}
						if (null != originalPositionCodes) {
							for (int i = 0; i < originalPositionCodes.length; i++) {
								index.putInt(originalPositionCodes[i], i);
							}
						}
						// Whether the whole list is overseas is decided from the first item only.
						boolean overseas = false;
						if (!list.isEmpty()) {
							if (STKItem.isOverseasItem(list.get(0))) {
								overseas = true;
								markNoQuotePermission(list);
							}
						}
						// The delay flag is recomputed from this response alone.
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
						
						if (!isOverseasMarket && !overseas) {
							manager.register(manager.getServerNameFromMarketType(marketType,false), stockArray);
						} else {
							// With quote permission enabled, only overseas, unrestricted codes are
							// registered. Each code is followed by a comma, and split drops the
							// trailing empty piece: "A,B," gives [A, B]. When nothing qualifies,
							// the string is empty and split yields a single empty element.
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
			
			if (isFragmentDestroyed)
				return;
			
			ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
		}
	};

	protected com.drateto.network.IObserver networkObserver = new com.drateto.network.IObserver() {

		@Override
		public void pushAlarm(String serverName, String topic, byte[] content) {
			STKItem stkItemPush = ParserTelegram.parseSTK(ParserTelegram.ParserType.PUSH, CommonUtility.copyByteArray(content)).list.get(0);

			// Only codes in the current list are forwarded, and msg.what carries the row position
			// rather than a message code. That is why pushes go to delayHandler, whose what values
			// would collide with the mainHandler constants.
			if (positionBundle.containsKey(stkItemPush.code)) {
				Message msg = new Message();
				msg.what = positionBundle.getInt(stkItemPush.code);
				msg.obj = stkItemPush;
				delayHandler.sendMessage(msg);
			}

		}

		@Override
		public void pushMessage(String serverName, String content) {
			functionHost.setPushMessage(activity, content);
			try {
				// The push text is expected to have a ';' followed by fields separated by "@@",
				// with the stock code in field 6. A shorter message throws here and is caught
				// below, so no sound is played.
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

	protected Handler mainHandler = new Handler(new Handler.Callback() {

		public boolean handleMessage(android.os.Message msg) {
			
			if(isFragmentDestroyed)
				return false;

			switch (msg.what) {
			case HANDLER_LOAD_DATA:
				if (stockItems != null) 
					stockItems.clear();
				else
					stockItems = new ArrayList<STKItem>();
				
				if(cachedItems!=null){
					// Rows are copied so that push updates to stockItems leave cachedItems
					// unchanged.
					for (int i = 0; i < cachedItems.size(); i++) {
						STKItem nowItem = new STKItem();
						STKItemUtility.updateItem(nowItem, cachedItems.get(i), true);
						
						stockItems.add(nowItem);
					}
				}
				
				// The custom item map is built only once, from the first loaded data, in
				// stockCodes order.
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
				financeManager.getIMPL().setStockData(stockItems);
				financeManager.getIMPL().initViewAfterData();
				financeManager.getIMPL().querySmallDiagram(stockItems);
				financeManager.getIMPL().refreshView(false);
				handleTopRightEnable();
				break;
			case HANDLER_PREV_PAGE:
				// nowPage is zero-based, and firstPage is the 1-based page number. From page 1
				// (nowPage 0) there is no previous page.
				int firstPage = nowPage + 1;
				if(firstPage>1){
					nowPage--;
					// Row positions of the old page are cleared before the smart-code query
					// reloads the new page.
					positionBundle.clear();
					mainHandler.sendEmptyMessage(HANDLER_SET_SMART_PUSH);
				}				
				break;
			case HANDLER_NEXT_PAGE:
				// With maxPages 3 and nowPage 2, nextPage is 3, which is not below 3, so the page
				// does not advance.
				int nextPage = nowPage + 1;
				if(nextPage<maxPages){
					nowPage++;
					positionBundle.clear();
					mainHandler.sendEmptyMessage(HANDLER_SET_SMART_PUSH);
				}				
				break;
			case HANDLER_INIT_VIEW:
				if (financeManager != null) {
					financeManager.getIMPL().clearDiagramData();
					financeManager.getIMPL().setStockData(stockItems);
					financeManager.getIMPL().initViewAfterData();
				}
				if (null != groupId) {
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
			
			case HANDLER_PLAY_SOUND:
				financeManager.getIMPL().setAlertData(AppInfo.info.getBundle("PUSH_DATA"));
				financeManager.getIMPL().refreshView(false);
				break;

			case HANDLER_DELETE_ALERT_DATA:
				Bundle stock_data_bundle = AppInfo.info.getBundle("PUSH_DATA");
				if (null != stock_data_bundle) {
					try {
						// arg1 is the row in stockCodes and arg2 is the index of the alert in that
						// stock's list.
						int pos0 = msg.arg1;
						int pos1 = msg.arg2;
						ArrayList<Bundle> stock_data_bundle_array = stock_data_bundle.getParcelableArrayList(stockCodes[pos0]);
						if (null != stock_data_bundle_array) {
							stock_data_bundle_array.remove(pos1);

							// The edited list is written back and the bundle is stored again, so
							// the shared push data reflects the removal.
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
			case PULL_DOWN_NOT_ENOUGH_TO_REFRESH:
				header.setVisibility(View.GONE);
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) header.getLayoutParams();
				layoutParams.height = 0;
				layoutParams.bottomMargin = 0;
				break;
			case HANDLER_DELETE_ITEM:
				setDefaultData(HANDLER_RESET_DEFAULT_DATA);
				break;
			case HANDLER_SHOW_DELAY_HINT:
				functionHost.switchDelayHint(hasDelayItem);
				break;
			case HANDLER_CLICK_ALERT_DATA:
				Bundle stockDataBundle = AppInfo.info.getBundle("PUSH_DATA");
				if (null != stockDataBundle) {
					ArrayList<Bundle> aList = (ArrayList<Bundle>) stockDataBundle.getParcelableArrayList(stockCodes[msg.arg1]);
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
			case HANDLER_SHOW_DIALOG_MSG:
				String msgStr = (String)msg.obj;
				if (!TextUtils.isEmpty(msgStr))
					DialogUtility.showSimpleAlertDialog(FinanceListManagerV2.this.activity, msgStr).show();
				break;
			case HANDLER_TOAST_MESSAGE:
				functionHost.dismissProgressDialog();
				msgStr = (String)msg.obj;
				if (!TextUtils.isEmpty(msgStr))
					Toast.makeText(FinanceListManagerV2.this.activity, msgStr, Toast.LENGTH_LONG).show();
				break;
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
			case HANDLER_CALL_BACK_TIMEOUT:
				functionHost.dismissProgressDialog();
				DialogUtility.showSimpleAlertDialog(FinanceListManagerV2.this.activity,
						messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"), 
						null).show();
				
				// After a timeout, every pending message on this handler is discarded.
				mainHandler.removeCallbacksAndMessages(null);
				break;
			case HANDLER_SET_STOCK_DATA:
				if (null != financeManager) {
					// A null obj keeps the current stockItems and only redraws.
					if (null != msg.obj)
						stockItems = (ArrayList<STKItem>) msg.obj;
					
					financeManager.getIMPL().clearDiagramData();
					financeManager.getIMPL().setStockData(stockItems);
					financeManager.getIMPL().refreshView(false);
				}
				break;
			case HANDLER_QUERY_SCROLL:
				Logger.L("HANDLER_QUERY_STOCK_AFTER_SCROLL");
				queryCustomStock(false);
				updatePageButtons();
				break;
			case HANDLER_SET_SMART_PUSH:
				querySmartCodeTelegram(groupId);
				break;
			case HANDLER_QUERY_DELAY:
				Logger.L("HANDLER_QUERY_CUSTOM_STOCK_DELAY");
				queryCustomStock(true);
				break;
			case HANDLER_SET_TITLE:
				setTitle(shareName);
				break;
			case HANDLER_SEND_TELEGRAM:
				// Queued duplicates are dropped, so several layout-complete events trigger a
				// single send.
				mainHandler.removeMessages(HANDLER_SEND_TELEGRAM);
				sendTelegram();
			default:
					break;
			}
			return false;

		}
	});
	
	protected Handler delayHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(android.os.Message msg) {
			// Pushes that arrive before the first data response, or after a group switch has reset
			// the flag, are consumed and dropped.
			if(!dataReceived)
				return true;
			final int what = msg.what;
			STKItem stkItemPush = (STKItem) msg.obj;

			try {
				
				if (financeManager.enablePlaySound()) {
					boolean containsSound = false;
					String newValue = "";
					// The row index comes from positionBundle; it is checked against stockCodes
					// before indexing stockItems.
					if (CommonInfo.isSoundPlayOn && what < stockCodes.length) {
						if (TTSManager.isExistItem(activity, groupId, stockItems.get(what).code)) {
							newValue = stkItemPush.deal;

							// Items shown as fractions have the pushed deal converted, unless the
							// push already carries the I_E3 tag.
							if (CommonUtility.isShowFraction(activity, stockItems.get(what))) {
								if(stkItemPush.specialTag==null||!stkItemPush.specialTag.containsKey("I_E3")){
									newValue = STKItemUtility.convertFractionFormat(stockItems.get(what).specialTag, stkItemPush.deal);
								}
							}

							// Sound is only flagged when the formatted deal actually changes. The
							// new value is written into the row, so a repeated identical push
							// stays silent.
							if (!newValue.equals(stockItems.get(what).deal)) {
								containsSound = true;
								stockItems.get(what).soundOn = true;
								stockItems.get(what).deal = newValue;
							}
						}
					}

					// Both sides are copied so that merging the push does not alter the pushed
					// item or the displayed row. Only the merged copy goes to the sound player.
					STKItem stkItem = new STKItem();
					STKItem stkItemUpdated = new STKItem();
					STKItemUtility.copyItem(stkItem, stkItemPush);
					STKItemUtility.copyItem(stkItemUpdated, stockItems.get(what));

					STKItemUtility.updateItem(stkItemUpdated, stkItem);

					if (containsSound) {
						soundPlayer.updateData(what, stkItemUpdated);
					}
				}

				// originalItems is matched by code, not by row, because after a sort the displayed
				// row and the original position can differ.
				if (originalPositionCodes != null) {// setup originalItemData
					for (int i = 0; i < originalPositionCodes.length; i++)
						if (originalPositionCodes[i].equals(stkItemPush.code))
							STKItemUtility.updateItem(originalItems.get(i), stkItemPush, true);
				}

				financeManager.getIMPL().updateStockItem(what, stkItemPush, true);
			} catch (Exception e) {
				if (DEBUG)
					Log.e("Drateto", "Exception on handle push data!", e);
			}
			return true;
		}
	});

	protected Handler dataHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(android.os.Message message) {

			Logger.L("==handlerQueryData(" + message.what + ")==");

			STKItemArray stockItemArray = (STKItemArray) message.obj;

			Bundle index = new Bundle();
		
			if (null != originalPositionCodes) {
				for (int i = 0; i < originalPositionCodes.length; i++) {
					index.putInt(originalPositionCodes[i], i);
				}
			}

			for(STKItem i:stockItemArray.list){
				int position = positionBundle.getInt(i.code);
				financeManager.getIMPL().updateStockItem(position, i, false);
				STKItemUtility.updateItem(stockItems.get(position), i);
				int originalPosition = index.getInt(i.code, -1);
				if (originalPosition != -1) {
					STKItemUtility.updateItem(originalItems.get(originalPosition), i);
				}
			}
			// Data fetched through this handler clears the delay hint.
			hasDelayItem = false;
			mainHandler.sendEmptyMessage(HANDLER_SHOW_DELAY_HINT);
			handleTopRightEnable();
			financeManager.getIMPL().setPullheaderclose();
			financeManager.getIMPL().querySmallDiagram(stockItemArray.list);
			return true;
		}
	});
	
	private ExpandableListView.OnGroupClickListener mGroupClickListener = new ExpandableListView.OnGroupClickListener(){

		@Override
		public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
			return true;
		}
	};

	
	private TextView[] groupCountTV = new TextView[5];
	private Handler callBackCustomListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// stockParm holds [0] the product name, [1] the new code list, and [2] the 1-based
			// group position as a string.
			String[] stockParm = (String[])msg.obj;
			
			switch (msg.what) {
				case ADD_THIS_ITEM:
					String sn = msg.getData().getString("GSN");
					String newArray = stockParm[1].toString();
					String clickPosition = stockParm[2].toString();

					customStockHelper.updateAndSaveData(activity, msg.getData().getString("GSN"), stockParm[1].toString(), null);

					Utility.updateToPhoneDatabase(activity, sn, newArray);

					// The group position is 1-based while groupCountTV is 0-based, so position "1"
					// uses index 0. Only five counters exist.
					groupCountTV[Integer.valueOf( clickPosition).intValue() - 1]
						.setText(String.valueOf(customStockHelper.getCustomListSize(clickPosition)));

					Toast.makeText(activity, 
							String.format(messageProperties.getProperty("ADD_PRODUCT_TO_GROUP_COMPLETE"), stockParm[0], customListHelper.getCustomListName(activity, stockParm[2]))
							, Toast.LENGTH_SHORT).show();
					int maxCounts = getCustomListMaxCounts();
					// A group that has reached the maximum count gets the full-group background.
					if (customStockHelper.getCustomListSize(clickPosition) == maxCounts) {
						FrameLayout frameLayout = (FrameLayout) groupCountTV[Integer.valueOf(clickPosition).intValue() - 1].getParent();
						frameLayout.setBackgroundResource(R.drawable.phone_alarm_d);
					}

					// Cached list stock names for the app widget are deleted and saved again for
					// the edited group.
					if (true == CommonInfo.hasAppWidget) {
						DBUtility.deleteData(activity, "LIST_STK_NAME_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID);
						customListHelper.saveCustomerListStockName(activity, clickPosition);
					}
					if(activity instanceof ITradeCloud)
						((ITradeCloud)activity).doExtraAction(clickPosition, ICloudSyncListener.ActionType.Edit,new ICloudSyncListener(){
							@Override
							public void onSyncComplete(ICloudSyncListener.ActionType actionType,boolean result){
							}
						});
					break;
				case DELETE_THIS_ITEM:
					if (financeManager.isCustomList()) {
						if (marketStocks != null) {
							// Column 2 of every market row is set to "NO" before the list data is
							// reset.
							for (int i = 0; i < marketStocks.length;i++) 
								marketStocks[i][2] = "NO";
						}
						mainHandler.sendEmptyMessage(HANDLER_DELETE_ITEM);
					}
					break;
				default:
					break;
			}
			// The progress dialog is dismissed for every message, including unknown ones.
			functionHost.dismissProgressDialog();
		}
	};
	
	public static String customSyncBtn = "both";
	public static boolean showSyncBTN = false;
	
	protected FinanceEventImpl eventImpl = new FinanceEventImpl() {

		@Override
		public void doEvent(int type, Bundle parameter, Object object) {
			
			if (type == 1) {// layout complete
				Logger.L("FinanceEventImpl.ACTION_LAYOUT_COMPLETE");
				if (null != marketType) {
					// The telegram is only sent when the server for this market is connected;
					// overseas lists check server "E".
					if (isOverseasMarket && NetworkManager.getInstance().isConnect("E"))
						mainHandler.sendEmptyMessage(HANDLER_SEND_TELEGRAM);
					else if (NetworkManager.getInstance().isConnect(PublishTelegram.getInstance().getServerNameFromMarketType(marketType, true)))
						mainHandler.sendEmptyMessage(HANDLER_SEND_TELEGRAM);
				}
			} else if (type == 2) {// item click
				final int itemPosition = parameter.getInt("ItemPosition");
				Bundle FunParameter = new Bundle();
				FunParameter.putString("FunctionType", "EventManager");
				FunParameter.putString("FunctionEvent", "StockDetail");

				Bundle eventParameter = new Bundle();

				if (CommonInfo.showMode == 0) {
					// Custom lists with my-stock data open the detail from customItemData, in
					// stockCodes order.
					if (configBundle.getBoolean("Custom") && hasMyStocks()) {
						ArrayList<STKItem> stkItems = new ArrayList<STKItem>();
						for (String code : stockCodes) {
							STKItem stkItem = customItemData.getParcelable(code);
							stkItems.add(stkItem);
						}
						eventParameter.putParcelableArrayList("ItemSet", stkItems);
						
						// Rows carrying an error text do not open the stock detail.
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
				eventParameter.putInt("ItemPosition", itemPosition);
				FunParameter.putBundle("Config", eventParameter);

				functionHost.doFunctionEvent(FunParameter);

			} else if (type == 5) {// delete alert
				int position = parameter.getInt("ItemPosition");
				int alertPosition = parameter.getInt("AlertPosition");
				Bundle stock_data_bundle = AppInfo.info.getBundle("PUSH_DATA");

				if (null != stock_data_bundle) {
					ArrayList<Bundle> aList = (ArrayList<Bundle>) stock_data_bundle.getParcelableArrayList(stockCodes[position]);
					if (null != aList && !aList.isEmpty()) {
						aList.remove(alertPosition);
	
						stock_data_bundle.putSerializable(stockCodes[position], aList);
						AppInfo.info.putBundle("PUSH_DATA", stock_data_bundle);
						financeManager.getIMPL().refreshView(false);
					}
				}
			} else if (type == 4) {// click alert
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
				// The property value "N" turns the long-click menu off.
				if(configProperties.getProperty("ENABLE_LONGCLICK_SUBMENU", "").equals("N")) 
					return;
				
				final int itemPosition = parameter.getInt("ItemPosition");
				final STKItem currentPositionItem = stockItems.get(itemPosition);
				
				if (null != groupId && groupId.contains("smart"))
					configBundle.putBoolean("isSmart", true);
				else
					configBundle.putBoolean("isSmart", false);
				
				if(financeManager.isMyStockList() && myStockList != null && myStockList.isTrade3099()){
					// isStock is true only while the title shows the back-list title of a 3099
					// account.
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
				configBundle.putBoolean("isOtherGroup", needsCloudSync());
				
				DratetoPopwindow.getCommonMenu(activity, currentPositionItem, functionHost,configBundle);
				DratetoPopwindow.setCommonMenuListener(new CommonMenuInterface() {
					@Override
					public void onClickCallBack(String actionName, int position) {
						if (actionName.equals("CUSTOM_DELETE")) {
							String[] gidArray = customStockHelper.getStockCodeArray(activity, groupId);

							if (null == gidArray)
								return;

							// The group's code list is rebuilt without the pressed code, with each
							// code followed by a comma. Deleting B from [A, B, C] gives "A,C,".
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
	
							// Edited group names are joined with "@", each followed by one.
							if (customStockHelper.isEditMtkGroupName(activity)) {
								customGroupParts = customStockHelper.getCustomStockData(activity).getCustomGroupName(false).split("@");
								for (String tmpStr : customGroupParts) {
									groupName.append(tmpStr);
									groupName.append("@");
								}
							} else
								groupName.append("");
	
							boolean editTag = activity.getResources().getBoolean(R.bool.IsOpenEditGroupName) & !CommonInfo.isTrade;
	
							defaultTitle2 = Utility.getTrueGstks(editTag, tempCodeList, groupName.toString());
	
							// A non-null full string from the trade side replaces both the title
							// string and the code list.
							String resultStr = TradeImpl.other.getFullGstks(defaultTitle2);
							if (null != resultStr) {
								defaultTitle2 = resultStr;
								tempCodeList = resultStr;
							}
	
							// An empty code list is reported through CustomSimpleException before
							// the request is still sent.
							if ((null != tempCodeList) && tempCodeList.equals("")) {
								Exception ex = new Exception("Custom Empty : FinanceListManagerV2");
								CustomSimpleException.uncaughtException(ex, (customListHelper.getCustomNameData() + "," + customStockHelper.getCustomStockData(activity).CustomListData));
							}
							// The phone time sent in the request is also handed to the callback
							// together with the new code list and the removed item.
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
							Utility.CommonMenuAction(activity, groupId, actionName, itemPosition, configBundle, stockCodes, customItemData, stockItems, functionHost, currentPositionItem, (ImageView)object);
						}
					}
				});
			} else if (type == 6) {// group change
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
				
				// The back-list title marks a my-stock page; every other page is treated as a
				// custom list.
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
					

					groupId = "MyStock";

					// A saved query is repeated when one exists; otherwise the stock account is
					// requested first.
					if (myStockList.getLastQueryStockParams() == null) {
						myStockList.getStockAccount();
					} else {
						MyStockParams params = myStockList.getLastQueryStockParams();
						myStockList.queryStockBackList(params, true);
					}
					
					updateSetupRefresh();
					
				} else {
					setupEditButton();
					if (hasMyStocks()) {
						myStockList.clearStocks();
					}
					
					dataReceived = false;
					
					groupId = groupIds[gid];
					financeManager.getIMPL().setGid(groupId, groupIds);
					
					DBUtility.saveData(activity, "GID_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, groupId);

					customListHelper.getGidArray(activity, EnumSet.CustomListType.ALL).size();
					
					shareName = getGroupName(groupId);
					if(CommonInfo.showMode == 3){
						((TextView)rootView.findViewWithTag("Text")).setText(shareName);
						mainHandler.sendEmptyMessage(HANDLER_SET_TITLE);
						rootView.findViewWithTag("BtnRight").setVisibility(View.VISIBLE);
					}else{
						((TextView) rootView.findViewById(R.id.actionbar_title)).setText(shareName);
						
						mainHandler.sendEmptyMessage(HANDLER_SET_TITLE);
						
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
				// Without originalItems there is nothing to sort, so only the title status is
				// reset.
				if (originalItems == null) {
					financeManager.getIMPL().setTitleStatus(null);
				} else {
					int sortType = parameter.getInt("TitleTapCount");
					
					updatePositionList2(sortType, parameter.getString("TitleSortTag"));
					
					// Custom and my-stock lists are queried again after the sorted data is shown.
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
	
}

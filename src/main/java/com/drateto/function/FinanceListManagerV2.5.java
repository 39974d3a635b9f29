package com.drateto.function;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.kernal.TradeMainActivity;
import com.drateto.function.mtksmart.SmartInfo;
import com.drateto.function.object.AppInfo;
import com.drateto.function.object.IObserver;
import com.drateto.function.sound.SoundPlayV3;
import com.drateto.function.util.AddCustomDialogUtility;
import com.drateto.function.util.BehaviorUtility;
import com.drateto.function.util.MainUtility;
import com.drateto.function.view.FinanceEventImpl;
import com.drateto.function.view.FinanceManager;
import com.drateto.network.Logger;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.ICloudGroupAssistant;
import com.drateto.variable.object.trade.ICloudSyncListener;
import com.drateto.variable.object.trade.IExtraCallBack;
import com.drateto.variable.object.trade.ITradeCloud;
import com.drateto.variable.object.trade.ITradeMyStockList;
import com.drateto.variable.object.trade.ITradeNotification;
import com.drateto.variable.object.trade.MyStockParams;
import com.drateto.variable.object.trade.TradeFunction;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.FinanceTextView;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Quote list page that also takes cloud-group, cloud-sync and trade notifications. It can show a
 * custom list, a my-stock list or a market list.
 */
public class FinanceListManagerV2 extends BaseFragment implements ICloudGroupAssistant, ICloudSyncListener, ITradeNotification, IObserver
{
	/** Whether loading shows a full-screen progress instead of a progress dialog. **/
	public static boolean showFullScreenMyStockListProgress = false;
	/** 這是站存放股票股別用的*/
	private Hashtable<String, String> chooseSmartUid;
	/** 這是站存放股票名字用的 */
	private Hashtable<String, String> chooseSmartName;
	/** 股票以被選股別的字叉 */
	protected StringBuilder mChoose;

	public Boolean isCustomList;
	protected Bundle customItemData;
	protected Bundle positionBundle;
	private Bundle mPositionTW;
	protected boolean flag;
	protected String[] stock;
	protected FinanceManager financeManager;
	protected PublishTelegram.MarketName marketName;
	protected String marketType;
	protected ITradeMyStockList myStockList;
	/** it is used to store the initial sT from Intent **/
	protected String[] originalPositionCodes;
	/** it is used to preparing STKItem list when moved to add custom page. **/
	protected ArrayList<STKItem> stockItems;
	protected ArrayList<STKItem> soundItems;
	protected boolean customGroupEnabled;
	/** groupId is used go through ITradeMyStockList **/
	protected String groupId;
	protected SoundPlayV3 soundPlayer;
	private boolean isFutures, isUSQuote, isHKQuote, isCNQuote, isOption;
	protected boolean isOverSea;
	protected boolean isDataloaded;
	protected int total;
	protected int count;
	// 切換上下頁
	protected int totalPages, pageSize, startIndex;
	protected View rootView;
	protected Handler mainHandler;
	protected FinanceEventImpl eventImpl;

	/**
	 * to judge the current stock list is Investment Adviser's or not.
	 * */
	protected boolean isInvestmentAdviserStockList()
	{
		if (args.getBoolean("SpecialGroup", false))
		{
			return true;
		}
		return false;
	}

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
		// matches() must cover the whole string, so only a single letter A–Z counts. "AB" and "a"
		// do not.
		if (!TextUtils.isEmpty(groupId) && groupId.matches("[A-Z]"))
			return true;
		else
			return false;
	}

	@Override
	public boolean isWlsMode()
	{
		return cloudManager.isWLSCloudMode(getActivity());
	}

	/**
	 * 這跟tendy有關，把tendy工具條顯示
	 * */
	@Override
	protected void setupViews()
	{
		TendyButton.setImageResource(R.drawable.tendy_info);
		TendyButton.setAlpha(120);
		TendyButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				String msg = getStr();
				TradeImpl.other.setTendy(activity, 0, msg);
			}
		});
		//微調選單到螢幕位置
		final WindowManager.LayoutParams params = windowParams;
		// params is the windowParams object itself, so these edits change the shared layout
		// params.
		params.gravity = Gravity.TOP | Gravity.RIGHT;
		params.y = 960;
	}

	/**這裡會先去SharePreferenceManager看有沒有存之前選股的股別，有的話就放到上面那幾個字段，沒有還是空的*/
	protected void loadCustomGroup()
	{
		mChoose = new StringBuilder();
		chooseSmartUid = new Hashtable<String, String>();
		chooseSmartName = new Hashtable<String, String>();
		// 讀取以儲存群組
		SharePreferenceManager managers = new SharePreferenceManager(activity);
		managers.loadPreference();
		if (managers.contains(SmartInfo.KEY_OF_GROUP_SELFCHOOSE))// 判斷紀錄是否有自選股字鼓
		{
			customGroupEnabled = true;
			String list = managers.getString(SmartInfo.KEY_OF_GROUP_SELFCHOOSE, "");
			// The stored list looks like "A:1@B:2@". After one trailing '@' is dropped, it gives
			// smart0 → A/1 and smart1 → B/2, and mChoose becomes "smart0:A@smart1:B@".
			if (list.endsWith("@"))
			{
				list = list.substring(0, list.length() - 1);// 移除@字鼓
			}
			if (list != null && !list.equals(""))
			{
				String[] id = list.split("@");
				for (int i = 0; i < id.length; i++)
				{
					String[] parts = id[i].split(":");
					if (parts != null && parts.length > 0)
					{
						// Keys are "smart" plus the entry's position in the stored list, so
						// reordering the stored entries changes which key holds each group.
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
		Logger.L("===> notification(" + msg.what + ")");
		int action = msg.what;
		// Action 1 carries a new comma-separated code list in msg.obj. A null or empty list yields
		// an empty array.
		if (action == 1)
		{
			flag = true;
			financeManager.setMyStockList(true);
			isDataloaded = false;

			String stockListInfo = msg.obj == null ? null : msg.obj.toString();

			marketType = "01";
			if (TextUtils.isEmpty(stockListInfo))
				stock = new String[0];
			else
				stock = stockListInfo.split(",");

			if(activity.getResources().getBoolean(R.bool.keepShowMyStockListPortfolio)){
				// The group id is stored under a key built from prodID and uniqueID, and only when
				// keepShowMyStockListPortfolio is set.
				DBUtility.saveData(activity, "GID_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, groupId);
			}

			// This is the same array as stock, not a copy.
			originalPositionCodes = stock;
			financeManager.getIMPL().setOriginalPositionList(originalPositionCodes);

			// A null stockItems makes request 101 in onActivityResult show the loading toast until
			// the list is rebuilt.
			customItemData = null;
			stockItems = null;
			// Maps each code to its index, so "2330,2317" gives 2330→0 and 2317→1. If a code
			// repeats, it keeps its last index.
			positionBundle = new Bundle();
			for (int i = 0; i < stock.length; i++)
			{
				positionBundle.putInt(stock[i], i);
			}
			// View changes go through runOnUiThread, so they run on the main thread whichever
			// thread delivered the notification.
			activity.runOnUiThread(new Runnable()
			{

				@Override
				public void run()
				{

					// 下拉式選單為讀取中
					financeManager.getIMPL().setTitleStatus(null);
					// Show mode 3 finds its title and button by tag. Every other mode uses the
					// action bar ids.
					if (CommonInfo.showMode == 3)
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
						rootView.findViewById(R.id.actionbar_edit).setVisibility(View.VISIBLE);
						rootView.findViewById(R.id.actionbar_edit).setBackgroundResource(R.drawable.b_tbar_refresh);
						rootView.findViewById(R.id.actionbar_edit).setOnClickListener(new View.OnClickListener()
						{

							@Override
							public void onClick(View v)
							{
								// The refresh click is ignored when there is no list, on a fast
								// repeat tap, or when no earlier query exists to repeat.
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
						// "Custom" is stored as the opposite of the my-stock state. onCreate sets
						// a market name only when "Custom" is false.
						args.putBoolean("Custom", !financeManager.isMyStockList());
						financeManager.getIMPL().setTitleStatus(null);
					}
				}
			});

			mainHandler.sendEmptyMessage(10);
			// Message 6 is delayed 500 ms, so it is handled after message 10 queued just above.
			mainHandler.sendEmptyMessageDelayed(6, 500);
			sendTelegram();
		}

		else if (action == 2)
		{
			// Action 2 forwards its payload unchanged to the handler as message 17.
			mainHandler.sendMessage(mainHandler.obtainMessage(17, msg.obj));
		}
		else if (action == 3)
		{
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

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (pageClosed)
			return;
		// Request 101 on a non-custom list opens the add-custom page with the loaded items. A
		// custom list with 101 falls through to the last branch.
		if (!financeManager.isCustomList() && requestCode == 101)
		{
			if (stockItems == null)
			{
				ToastUtility.showMessage(activity, messageProperties.getProperty("DATA_LOADING_PLEASE_WAIT"));
				return;
			}
			Bundle bundle = new Bundle();
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "AddCustomList");
			Bundle config = new Bundle();
			MainUtility.ChangePageFromFuturesOrOption(config, pageConfig);
			config.putParcelableArrayList("ItemSet", stockItems);
			bundle.putBundle("Config", config);

			callback.doFunctionEvent(bundle);
		}
		else if (requestCode == 100)
		{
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

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The resource must hold an integer, or parseInt throws NumberFormatException.
		CommonInfo.finance_mode = Integer.parseInt(activity.getResources().getString(R.string.finance_list_mode));
		float UIWidth = UICalculator.getWidth(activity);
		float UIHeight = UICalculator.getHeight(activity);
		// Row, data and text sizes are computed before any list view is built.
		FinanceRowLayout.calcSize(activity, UIWidth, UIHeight);
		FinanceDataLayout.calcSize(activity, UIWidth, UIHeight);
		FinanceTextView.calcSize(activity, UIWidth, UIHeight);
		messageProperties = CommonUtility.getMessageProperties(activity);
		configProperties = CommonUtility.getConfigProperties(activity);
		// myStockList is only obtained from a TradeMainActivity. Otherwise it stays null, and
		// showMyStockList is forced false below.
		if (activity instanceof TradeMainActivity)
			myStockList = ((TradeFunction) activity).getMyStockList(this);

		if(activity.getResources().getBoolean(R.bool.keepShowMyStockListPortfolio) && myStockList != null){
			// The preload uses the first group code.
			String str = (String) groupManager.getGroupCodeList(activity).get(0);

			groupId = myStockList.preloadMyStockList(str);
			// When the preload resolves to "MyStock", the args are rewritten so the reads below
			// pick the my-stock list, not a custom one.
			if(groupId.equals("MyStock")){
				args.putBoolean("showMyStockList",true);
				args.putBoolean("Custom",false);
			}
		}


		boolean showMyStockList = args.getBoolean("showMyStockList", false);
		isCustomList = args.getBoolean("Custom", false);

		if (myStockList == null)
			showMyStockList = false;

		// An existing financeManager is kept, but its list flags and event are reset on every
		// create.
		if (financeManager == null)
			financeManager = new FinanceManager(activity, isCustomList || showMyStockList || isExtraCloudGroup());
		financeManager.setCustomList(isCustomList);
		financeManager.setMyStockList(showMyStockList);
		financeManager.setExtraGroupList(isExtraCloudGroup());
		financeManager.getIMPL().setFinanceEvent(eventImpl);

		if (isInvestmentAdviserStockList())
			financeManager.getIMPL().setSpecialMode(true);
		// Zero is the default, so a saved position of 0 is never passed on.
		if (args.getInt("LastPostion", 0) != 0)
		{
			financeManager.getIMPL().set_position(args.getInt("LastPostion", 0));
		}
		financeManager.getIMPL().initData(activity, savedInstanceState);

		if (activity instanceof ITradeCloud)
			((ITradeCloud) activity).doExtraAction(new IExtraCallBack()
			{

				@Override
				public void assign(String data)
				{
					resultParser(data);
				}
			});

		// A fresh start takes market flags from args and the page size from config. A restore
		// takes everything from saved state, where "len" holds pageSize.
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
			String listCount;
			// If getProperty throws, the raw table value is tried instead. A non-numeric
			// "ListCount" makes parseInt throw.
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
			// On restore, the sound player is recreated only for custom lists.
			if (isCustomList && soundPlayer == null)
			{
				soundPlayer = new SoundPlayV3(activity);
			}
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
		if (showMyStockList)
		{
			financeManager.setMyStockList(true);
			MyStockParams params = (MyStockParams) args.getParcelable("QueryStockBackParams");
			// Params passed in args win over the last query. With neither, no query is sent.
			if (params == null)
				params = myStockList.getLastQueryStockParams();
			if (params != null)
				myStockList.queryStockBackList(params, false);
		}
		// The market name defaults to TW. HK is checked first, then CN, US and OSF, so the first
		// flag set wins. Custom lists keep their current value.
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
}

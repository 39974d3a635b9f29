package com.drateto.trade.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.tabs.TabLayout;
import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.network.IObserver;
import com.drateto.network.NetworkManager;
import com.drateto.securities.accounts.AccountDialog;
import com.drateto.securities.accounts.AccountHelper;
import com.drateto.securities.accounts.AccountPageInfoHelper;
import com.drateto.securities.accounts.AccountVariable;
import com.drateto.securities.accounts.AccountWebView;
import com.drateto.securities.accounts.AlertMsgObj;
import com.drateto.securities.accounts.IActiveMessage;
import com.drateto.securities.message.IActivePopMsgListener;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.JSONCollection;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.ITPLoginCallBack;
import com.drateto.securities.utility.Logger;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.R;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.BestFiveOrderView;
import java.util.ArrayList;

public class AccountsDetail extends BaseFragment
		implements
			ITPLoginCallBack,
			AccountDialog.AccountDialogListener,
			IActiveMessage,
			AccountDialog.OnConfirmListener,
			AccountDialog.OnCancelListener,
			AccountWebView.onSTKCalendarListener,
			AccountWebView.onPageFinishedListener,
			NewAccountPopupWindowManager.NewAccountPopupWindowListener
{
	public interface Callback
	{
		void showMenu();
	}

    protected AccountVariable accountVariable;
	private Callback mCallback;

	private AccountsObject ACO = null;
	/** 目前頁面的資料物件 */
	protected AccountsObject accountsObject2 = null;

	/** 初始化 AccountsDetail 頁面 的 輔助資料 */
	private PassArguments args;
	/**TP下單命令後回傳的資料解析*/
	private TPParse tpParse;

    /**
     * Static, so setting it affects whichever instance handles the next GET_VIEW.
     */
    public static boolean popbackstackTag = false;

	public static String GOFUNCSTR;

	/** 下單頁面根據不同 ActionBar 有不同的Layout */
	public static int LISTMODE = 2;

    protected UserGroup userGroup;

	protected ActionViewPagerAdapter actionPagerAdapter;

	/***************************** 其他 ********************************/
	/** 畫面更新訊息狀態 */
	protected final int GET_VIEW 			= 1;
	/** 畫面回上一頁狀態 */
	private final int GET_RE 				= 2;
	/** 設定查詢參數並執行查詢 */
	protected final int SET_QUERY_PARAMS 	= 3;
	/** 密碼空白 狀態 */
	private final int EMPTY_TPWD			= 4;
	private final int ERR_CAPWD			= 5;
	/** 密碼空白 狀態 */
	private final int EMPTY_OMWD			= 6;
	/** 跳出警告窗後回上一頁 */
	private final int GET_RE_DIALOG 		= 7;
	private final int QUERY_GO 				= 8;
	private final int SHOW_MESSAGE 			= 9;

	private final int TWCA_CHECK			= 10;
	private final int QUERY_STOCK 			= 11;
	private final int SHOW_STOCK 			= 12;
	/** 立即成交價位為空 */
	private final int EMPTY_DO			= 13;
	private final int EMPTY_ALERTPRICE	= 14;

	protected final int UPDATE_EO_STOCK	= 15;

	/** 重新發送TP指令 */
	protected final int RESEND_TP_COMMAND		= 16;

	/** 彈出帳號資料之Dialog畫面 */
	protected final int SHOW_DETAIL_DIALOG 	= 17;
	private final int TENDY_INFO          = 18;

	/** 重新查詢命令 */
	private final int RELOAD_QUERY			= 20;
	private final int GET_RE_QUERY_NEW		= 21;
	protected final int SHOW_ALERT			= 22;
	private final int SHOW_URL				= 23;
	protected final int FINISH_PAGE			= 24;
	protected final int SHOW_ACTIVE_MSG		= 25;
	protected final int SHOW_CONFIRM_DIALOG	= 26;
	protected final int SET_ORDER_STOCK		= 27;
	protected final int SHOW_TOAST			= 28;
	private final int CHANGE_EO_STOCK		= 29;
	protected final int SHOW_PROGRESS		= 30;
	private final int STOP_PROGRESS			= 31;
	protected final int SHOW_UPLOAD_PROGRESS= 32;
	protected final int SHOW_URL_DATA		= 33;
	private final int BEST_FIVE_PUSH		= 34;
	protected final int START_BEST_FIVE		= 35;

	/** 帳號選接頁面的 頁面資料 */
	protected AccountPageInfoHelper.PageInfo pageInfo;
	/** 有資料筆數默認值 */
	private static final int DEFAULT_NO_QUERY = -1;
	private static final int REQUERY = 1;
	/** 定制化物件*/
	protected ACCInfo accInfo;
	protected TPLibAdapter tpLibAdapter;
	protected AccountWebView accountWebView;
	protected NewAccountPopupWindowManager newAccountPopupWindowManager;
    protected Parameter parameter;
	protected String selectedAccount;
	protected String activeMsgAccount = "";
	protected int activeMsgIndex;
	protected boolean delayActiveMsg;
	protected View rootView;
	protected View bottomView;
	protected View accountDetailView;
	private ViewGroup layout_2;
	/** 頁標籤*/
	protected TabLayout tabLayout;
	/** 帳號顯示*/
	protected TextView accountLabel;
	protected BestFiveOrderView bestFiveView;
	private BestFiveOrderView bestFiveViewForDeleteStock;
	private BestFiveOrderView bestFiveViewForChangeVol;
	protected STKItem stockItem;
	private boolean isOddInTrade;

	private int RELOADSEC = 2500;
    /** 重新發送用的TP指令 */
    protected String publishCommand = "";

	/** 已重新發送TP指令 */
	protected boolean hasPendingReload = false;
    private PopupWindow soActionWindow;
    private String tab;
    private String STKLST_FUNC = null;
    private String STKLST_VAR = null;
    protected boolean isAccountSwitching = false;
    protected boolean alwaysShowQuery;
    protected String pageCommand;
    protected String pendingPageSourceCommand, pendingPageSourceCommandCode;
    private String tempPageSourceCommand, tempPageSourceCommandCode;
    protected String ibtContent = "";
    protected String accountNo = "", accountType = "";
    protected String currentTitle = "";
    protected int currentIndex = 0;
    /** 上傳進度 */
    protected int subCount, subCurrently;
    private String CAP;
    /*****************************************************************/

	private boolean isMulti = false;
	private boolean isMainAgreeSign = true;
	/** 顯示的帳號 */
	protected String accountNumber = "";
	/*****************************************************************/

	/** dialog text相關資料 */
	private String showDlgPositiveCode, showDlgPositiveText;
	private String showDlgNegativeCode, showDlgNegativeText;
	private boolean AddTradeMode = false;
	protected boolean dialogBusy = false;
	/***********************************************************/
	private AccountDialog dialog;
	protected JSONCollection jsonCollection = null;
	protected boolean isCommandChanged;

	private UserInfo lastAccountInfo;
	private UserDetailInfo lastAccountDetailInfo;

	private FixedTitleBarLayout fixTitleBarLayout;
	protected Button headerRightButton;
	private boolean isQRYGSTK = false;
	private boolean callGetSTK = false;
	private boolean needRetry = false;
	private boolean isBackgroundRecycle = false;

	private boolean getViewFlag = false;

	/** 標記物件是否從 backstack 恢復。 */
	private boolean mIsRestoredFromBackstack = false;

    /** 處理畫面更新訊息 */
	protected Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// Every message is dropped once the page is stopped, so nothing queued before stopping
			// can touch views or start requests afterwards.
			if(stopped)
				return;

			switch (msg.what)
			{
				case GET_VIEW:
				{
					Logger.debug("AccountsDetail::handler(GET_VIEW)");
					tpLibAdapter.TLHelper.stopProgressDialog();

					if(ownFragment != null && getFragmentManager() != null)
					{
						Logger.debug( "popbackstackTag == " + popbackstackTag + ", mIsRestoredFromBackstack == " + mIsRestoredFromBackstack );
						// popbackstackTag is static and shared by every instance. It is cleared on
						// first use so only one GET_VIEW after returning from the back stack
						// redraws from the kept accountsObject2 instead of rebuilding the detail
						// view.
						if(popbackstackTag) {
							popbackstackTag = false;
							accountWebView.removePageInfo();

							accountWebView.setPageInfo(accountsObject2, pageCommand);
							accountWebView.setWebViewData(accountsObject2, pageCommand, mIsRestoredFromBackstack);

							accountWebView.setupWebViewContent(accountsObject2.getHTML(), accountsObject2.getWebButtonGroup());

							// The stock query is chained through the handler, so it runs after
							// this GET_VIEW pass has finished.
							if(accountsObject2.getSTKLST() != null) {
								handler.sendMessage(handler.obtainMessage(QUERY_STOCK, accountsObject2.getSTKLST()));
							}
						}
						else
						{
							//判斷是否RELOAD
							boolean isReloadWebView =  accountWebView.isRELOAD();

							accountDetailView = createAccountDetailWebView();
							pageInfo = accountWebView.getPageInfo();

							if (!TextUtils.isEmpty(pageInfo.caption)) {
								CAP = pageInfo.caption;
							}

							((LinearLayout)accountDetailView.findViewById(R.id.accounts_detail_header)).addView(setTopMainLayout(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

							((ViewGroup)layout_2.findViewById(R.id.account_detail_content)).removeAllViews();
							((ViewGroup)layout_2.findViewById(R.id.account_detail_content)).addView(accountDetailView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

							// A reload keeps the header button as it was. The query button is only
							// set up again when a new page source command is pending.
							if(!isReloadWebView && !TextUtils.isEmpty(pendingPageSourceCommand))
							{
								// hasQXQOUTE is true only when the command contains "{". A command
								// with only "[" sets hasSQouteValue but not hasQXQOUTE.
								boolean hasSQouteValue = (pendingPageSourceCommand.contains("[") || pendingPageSourceCommand.contains("{")),
										hasQXQOUTE = (hasSQouteValue && pendingPageSourceCommand.contains("{"));
								String queryKind = AccountHelper.extractQueryKind(pendingPageSourceCommand);
								boolean showedQueryButtonToTopBar = showHeaderQueryButton(pageCommand, queryKind, hasQXQOUTE);

								if (alwaysShowQuery || showedQueryButtonToTopBar) {
									headerRightButton.setVisibility(View.VISIBLE);
									setCaptionText(headerRightButton, accInfo.getMessage("QUERY"));
									headerRightButton.setOnClickListener(new OnQueryButtonClickListener(accountWebView, pendingPageSourceCommandCode, pendingPageSourceCommand, alwaysShowQuery));
								} else {
									headerRightButton.setVisibility(View.INVISIBLE);
								}
							}
						}

						// Keeps the data just shown, and the user and account it belongs to, in
						// args so the page can be rebuilt from them.
						args.mWebViewData = accountsObject2;
						args.mVewParameter.lastAccountInfo = userGroup.getMapUserInfo();
						args.mVewParameter.lastAccountDetailInfo = userGroup.getLastMapAccount( getTabMode() );
						// alwaysShowQuery is cleared after each view pass, so forcing the query
						// button applies to one page only.
						alwaysShowQuery = false;
                        if(isQRYGSTK) {
                            parameter.tab=AccountHelper.TAB_OSTOCK;
                        }

						SetUserAccountsText();
						// The label is resized to the screen width only when there is an account
						// number to show.
						if( !TextUtils.isEmpty( accountNumber ) ) {
							UICalculator.getAutoTextSize( accountLabel, "帳號：" + accountNumber, (int)UICalculator.getWidth( activity ), UICalculator.getRatioWidth( activity, 16 ) );
						}

						onLoadComplete();
						setupHeader();
					}
					break;
				}

				case GET_RE: {	// 上一頁或回上一頁
					LISTMODE = 2;
					// The page only leaves when at most one page is left in the helper; otherwise
					// GET_RE only resets LISTMODE.
					if (accountWebView.pageInfoHelper.getCounts() <= 1) {
						if(accInfo.isACTIVE_POP_MSG())stopActiveMsgReload();
						activity.onBackPressed();
					}
					break;
				}

				case SHOW_ACTIVE_MSG:
					AlertMsgObj vo = (AlertMsgObj) msg.obj;

					if(activity instanceof IActivePopMsgListener)((IActivePopMsgListener)activity).setOrderMsgToActivePopMsg(vo.msg);
					if(accInfo.isACTIVE_POP_MSG()) {
						stopActiveMsgReload();
					}

					accountWebView.setRELOAD(vo.isReload);
					sendSubPageCommand(vo.command, null, false);
					break;

				case QUERY_STOCK: {
					String contentString2 = (String) msg.obj;
					querySTKLST(contentString2);
					break;
				}

				case SHOW_STOCK: {
					String contentString = (String) msg.obj;
					// An empty push result leaves the web view as it is.
					if(TextUtils.isEmpty(contentString))return;
					accountWebView.updateWebView(contentString);
					break;
				}

				case SHOW_DETAIL_DIALOG: {
					Show_Dlg((AccountsObject) msg.obj);
					break;
				}

				case UPDATE_EO_STOCK: {
					accountWebView.UpdateEO(accountNo, currentTitle);
					break;
				}

				case RELOAD_QUERY: {	// 重新查詢
					// pageCommand keeps an untouched copy. Only C is stripped before it is sent
					// again.
					String C = pageInfo.command;
					pageCommand=new String(C);//儲存紀錄

					// Drops everything up to the first "]" and then up to the first "}". For
					// example, "[A]{B}CMD" becomes "{B}CMD" and then "CMD". A command with neither
					// marker is sent unchanged.
					if(C.indexOf("]")!=-1) C=C.substring(C.indexOf("]")+1);
					if(C.indexOf("}")!=-1) C=C.substring(C.indexOf("}")+1);
					accountWebView.setRELOAD(true);
					tpLibAdapter.TLHelper.publishTPCommand(AccountsDetail.this, C);
					tpLibAdapter.TLHelper.showProgressDialog("重新查詢中請稍候...");
					break;
				}

				case SET_QUERY_PARAMS: {
					String str = (String) msg.obj;
					// msg.obj must contain "=". It is split at the first one, so "CMD=a=b" gives
					// Cmd "CMD" and Strar "a=b". Without "=" the substring call throws.
					int loc = str.indexOf("=");
					String Cmd = str.substring(0, loc);
					String Strar = str.substring(loc + 1);
					// Turns off order setup for the market before the query runs, so the query
					// cannot start it.
					dialog.enableOrderSetupForGoMarket=false;
					executeQuery(Cmd, Strar, null, null);
					break;
				}

				case EMPTY_DO: {
					Toast.makeText(activity, accInfo.getMessage("FO_EMPTY_DO"), Toast.LENGTH_LONG).show();
					break;
				}

				case EMPTY_ALERTPRICE: {
					Toast.makeText(activity, accInfo.getMessage("FO_ALERTPRICE_W"), Toast.LENGTH_LONG).show();
					break;
				}

				case EMPTY_OMWD:{
					Toast.makeText(activity, accInfo.getMessage("FO_OMPWD_W"), Toast.LENGTH_LONG).show();
					break;
				}
				case ERR_CAPWD:{
					Toast.makeText(activity, accInfo.getMessage("A_CAPWD_W"), Toast.LENGTH_LONG).show();
					break;
				}
				case FINISH_PAGE: {
					reloadCurrentPage();
					break;
				}
				case GET_RE_DIALOG: {	// 跳出警告窗
					new AlertDialog.Builder(activity)
							.setTitle(accInfo.getMessage("MSG_NOTIFICATION"))
							.setMessage((String) msg.obj)
							.setPositiveButton(accInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Both the OK button and cancelling go back a page, so closing
									// the warning always leaves the page.
									handler.sendEmptyMessage(GET_RE);
								}
							})
							.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									// Cancelling by back key or outside touch has the same effect
									// as OK.
									handler.sendEmptyMessage(GET_RE);
								}
							}).show();
					break;
				}

				case SHOW_CONFIRM_DIALOG: {
					new AlertDialog.Builder(activity)
							.setTitle(accInfo.getMessage("MSG_NOTIFICATION"))
							.setMessage((String) msg.obj)
							.setPositiveButton(accInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							})
							.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									dialog.dismiss();
								}
							}).show();
					break;
				}
				case SHOW_ALERT: {
					AlertMsgObj obj = (AlertMsgObj) msg.obj;
					// An alert message without an object is ignored.
					if(obj == null)
						break;

					AlertDialog(obj);
					break;
				}
				case RESEND_TP_COMMAND:{
					// The flag is set before publishing, so the reply to this resent command is
					// already marked as a pending reload.
					hasPendingReload = true;
					tpLibAdapter.TLHelper.publishTPCommand(AccountsDetail.this, publishCommand);
					break;
				}
				case SHOW_TOAST:{
					Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_LONG).show();
					break;
				}
				case CHANGE_EO_STOCK:{
					// msg.obj must be a list whose element 0 is the web view data (String[]) and
					// whose element 1 is the STKItem.
					ArrayList<Object> obj = (ArrayList<Object>) msg.obj;
					String[] webViewData = (String[]) obj.get(0);
					STKItem stk = (STKItem) obj.get(1);
					ChangeEOSTOCK(webViewData, stk);
					break;
				}
				case SET_ORDER_STOCK:{
					ArrayList<Object> obj = (ArrayList<Object>) msg.obj;
					String[] webViewData = (String[]) obj.get(0);
					STKItem stk = (STKItem) obj.get(1);
					setupChangePriceView(webViewData, stk);
					break;
				}
				case SHOW_PROGRESS:{
					accountWebView.showProgress();
					break;
				}
				case STOP_PROGRESS:{
					accountWebView.stopProgress();
					break;
				}
				case SHOW_UPLOAD_PROGRESS:{
					accountWebView.showUpLoadProgress(subCount, subCurrently);
					break;
				}
				case SHOW_URL_DATA:{
					tpLibAdapter.TLHelper.stopProgressDialog();
					AccountsObject obj = (AccountsObject) msg.obj;
					// The order is fixed: NEWPAGE, URLMODE, an empty slot, then URL, as passed to
					// ShowURLData.
					String urlData[] = new String[]{
							obj.getNEWPAGE(), obj.getURLMODE(), "", obj.getURL()
					};
					accountWebView.ShowURLData(urlData);
					break;
				}
				case BEST_FIVE_PUSH: {
					refreshBestFiveView();
					break;
				}
				case START_BEST_FIVE: {
					// The popup is shown and filled with current data before the push subscription
					// starts.
					soActionWindow.showAtLocation(layout_2, Gravity.NO_GRAVITY, 0, 0);
					refreshBestFiveView();

					// Removing and then adding the observer leaves exactly one registration, even
					// if START_BEST_FIVE arrives more than once.
					if(NetworkManager.getInstance().hasObserver(activeMsgObserver)) {
						NetworkManager.getInstance().removeObserver(activeMsgObserver);
					}
					// Subscribes to "P" pushes for the stock shown in the popup. stockItem must
					// already be set.
					PublishTelegram.getInstance().register("P", stockItem.code);

					if(!NetworkManager.getInstance().hasObserver(activeMsgObserver)) {
						NetworkManager.getInstance().addObserver(activeMsgObserver);
					}

					break;
				}
				default:
					break;
			}
		}

	};

	private Handler reloadHandler = new Handler();
	private boolean isReloadRunnableRunning = false;
	/**
	 * Runs at most once per arming. The flag is cleared before the reload, so a second post
	 * without re-arming does nothing.
	 */
	private final Runnable mReloadRunnable = new Runnable() {
		@Override
		public void run() {
			if(isReloadRunnableRunning) {
				isReloadRunnableRunning = false;
				accountWebView.onActivePopMsgReload();
			}
		}
	};

	protected IObserver activeMsgObserver = new IObserver() {

		@Override
		public void pushAlarm(String msgType, String msgId, byte[] pushData) {
			// Decoding the raw push for logging only happens when debug output is on.
			if( Logger.getMode() > 0 ) {
				Logger.debug( IOUtility.readString( pushData ) );
			}

			// Only the first parsed item is used. An empty list makes get(0) throw.
			STKItem stkItem = ParserTelegram.parseSTK( ParserTelegram.ParserType.PUSH, pushData ).list.get( 0 );

			// Pushes whose stock code differs from selectedAccount, or that arrive while nothing
			// is selected, are ignored.
			if( !TextUtils.isEmpty( selectedAccount ) && stkItem != null && selectedAccount.equals( stkItem.code ) ) {
				pushStockData( stkItem );
			}
		}

		@Override
		public void pushMessage(String msgType, String msgId) {
		}
	};

	public AccountsDetail() {
	}
}

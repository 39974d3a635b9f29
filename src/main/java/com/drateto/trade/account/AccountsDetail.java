/*
 * Shows account-query result pages for a logged-in trading user inside a web view, and lets the
 * user delete, re-size or re-price orders listed there. Commands go out through sendSubPageCommand
 * to the TP server via PublishTelegram. Replies come back to callback, which parses them into an
 * AccountsObject, chooses between alerts, dialogs, auto-reload and a page refresh, and then posts
 * codes to handler so views are rebuilt on its looper. Shared state such as pageCommand,
 * accountsObject2, parameter and the temp/pending query command pairs ties these steps together,
 * while AccountWebView keeps the page history used by back navigation. onCreate must run before
 * onCreateView, because it builds parameter, the AccountWebView and the AccountDialog that later
 * queries use.
 */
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
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.EOItem;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.vote.widget.DratetoDialog;
import com.drateto.securities.widget.DratetoWebViewExt;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.MathUtility;
import com.drateto.variable.utility.SkinUtility;
import android.widget.CheckBox;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.securities.object.RawDataExceptions;
import com.drateto.securities.object.RawDataObj;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.utility.Base64;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TradeHelper;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.utility.STKItemUtility;
import java.net.URLEncoder;
import java.util.Hashtable;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.securities.phone.login.TPLoginDialog;
import com.drateto.telegram.parser.STKItemArray;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.utility.ToastUtility;
import java.util.List;
import java.util.Locale;
import android.os.Bundle;
import com.drateto.securities.object.AccountMenuHelper;
import com.drateto.securities.object.ActiveMessage;
import com.drateto.securities.tpparser.TPTelegramData;
import java.lang.reflect.Array;
import android.util.TypedValue;
import android.view.WindowManager;
import com.drateto.network.NetworkStatus;
import com.drateto.variable.object.IFunction;
import android.text.InputFilter;
import android.view.KeyEvent;
import com.drateto.securities.object.TickInfo;
import com.drateto.securities.utility.TickInfoUtil;
import android.os.Parcel;
import android.os.Parcelable;
import com.drateto.securities.model.AccountWebCommand;
import com.drateto.securities.utility.BundleUtility;
import com.drateto.securities.utility.ParcelHelper;
import com.drateto.trade.helper.AccountDetailHelper;
import com.drateto.widget.utility.DialogUtility;
import android.app.Activity;
import android.webkit.WebView;
import com.drateto.securities.model.ForwardId;
import com.drateto.securities.model.IWebViewClientTelegram;
import com.drateto.securities.widget.WebViewJsNotifyInterface;
import com.drateto.trade.classic.DialogHelper;
import com.drateto.trade.helper.ActivePopMsgHelper;
import org.json.JSONException;
import org.json.JSONObject;
import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.utility.FinanceFormat;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * The fragment registers itself as the listener for the query dialog, the login callback, active
 * messages, the web view's calendar and page-finished events, and the new popup manager. Callbacks
 * from all of these therefore act on the same fields. Most network replies reach the screen only
 * by posting a message code to handler.
 */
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
	/**
	 * Hook supplied by the host through setCallback and kept in mCallback.
	 */
	public interface Callback
	{
		void showMenu();
	}

    /**
     * Taken from args.mAccountVariable in onCreate and handed to the AccountWebView constructor.
     * Its margin value also appears in the signing-failure log of doChangeSOStock.
     */
    protected AccountVariable accountVariable;
	private Callback mCallback;

	/**
	 * Function-menu source taken from UserGroup in onCreate. RunOptionFunc, RunTlistFunc,
	 * setupTitle and SetUserAccountsText read their TLIST, LIST, FOLIST, GLIST and ELIST tables
	 * from it, and preapareQueryDialog passes it to AccountDialog.
	 */
	private AccountsObject ACO = null;
	/** 目前頁面的資料物件 */
	protected AccountsObject accountsObject2 = null;

	/** 初始化 AccountsDetail 頁面 的 輔助資料 */
	private PassArguments args;
	/**TP下單命令後回傳的資料解析*/
	private TPParse tpParse;

    /**
     * Static, so the value is shared by every instance. When it is true, GET_VIEW reuses the
     * existing web view and replaces its current history entry instead of building a new view, and
     * onCreateView resends the current page command. GET_VIEW clears the flag after using it, and
     * a restore from saved state also clears it.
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
	/**
	 * No shown code posts this code. The handler case for it shows the A_CAPWD_W toast, which
	 * doChangeSOStock sends directly as SHOW_TOAST text.
	 */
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

	/**
	 * Posted by callback while an auto-reload is pending, after it stores the reply's DATA field
	 * in accountNo. The handler then calls UpdateEO with accountNo and currentTitle instead of
	 * rebuilding the page.
	 */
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
	/**
	 * Has the same value 30 as MSG_SHOW_PROGRESS, so the MSG_SHOW_PROGRESS message posted by
	 * sendSubPageCommand is handled by this case and shows the web view's progress.
	 */
	protected final int SHOW_PROGRESS		= 30;
	/**
	 * Has the same value 31 as MSG_RESET_PROGRESS, so stopWebViewProgress lands in this case and
	 * calls accountWebView.stopProgress().
	 */
	private final int STOP_PROGRESS			= 31;
	protected final int SHOW_UPLOAD_PROGRESS= 32;
	protected final int SHOW_URL_DATA		= 33;
	/**
	 * Posted by pushStockData after each quote push has been merged into stockItem. The handler
	 * redraws the best-five views on its own thread.
	 */
	private final int BEST_FIVE_PUSH		= 34;
	/**
	 * Posted after a stock lookup for the old order popup succeeds. The handler shows
	 * soActionWindow, redraws the quotes and registers for pushes of stockItem.code.
	 */
	protected final int START_BEST_FIVE		= 35;

	/** 帳號選接頁面的 頁面資料 */
	protected AccountPageInfoHelper.PageInfo pageInfo;
	/** 有資料筆數默認值 */
	private static final int DEFAULT_NO_QUERY = -1;
	private static final int REQUERY = 1;
	/** 定制化物件*/
	protected ACCInfo accInfo;
	/**
	 * Singleton for the activity. Its TLHelper shows and stops the blocking progress dialog and
	 * publishes TP commands whose replies come back to callback.
	 */
	protected TPLibAdapter tpLibAdapter;
	/**
	 * Built in onCreate. Its pageInfoHelper holds the page history used by GET_RE, onHistoryBack,
	 * reloadCurrentPage and onMsgAlert.
	 */
	protected AccountWebView accountWebView;
	protected NewAccountPopupWindowManager newAccountPopupWindowManager;
    protected Parameter parameter;
	/**
	 * Holds a stock code, not an account. showSoActionWindow sets it from pageInfo[1], and a
	 * successful GETSTK lookup sets it from the result. The push observer forwards a push only
	 * when the pushed code equals it. It is cleared when the popup is dismissed or the view is
	 * destroyed.
	 */
	protected String selectedAccount;
	/**
	 * Account named in the last reply's RELOAD field, or "" when there is none. onMsgAlert reloads
	 * immediately only when an incoming message's account equals this value.
	 */
	protected String activeMsgAccount = "";
	/**
	 * Progress-dialog switch for sendSubPageCommand: the dialog is shown only while this is not 1.
	 * onPublishTPCommand sets it to 1, the query button and handleActiveMessage set it to 0, and
	 * onCreate starts it at -1.
	 */
	protected int activeMsgIndex;
	/**
	 * Set by reloadCurrentPage before it resends the page. The next successful reply consumes it:
	 * that reply is rendered in reload mode and sets dialogBusy. While it stays true, onMsgAlert
	 * defers its reload by 5000 ms through FINISH_PAGE.
	 */
	protected boolean delayActiveMsg;
	protected View rootView;
	protected View bottomView;
	protected View accountDetailView;
	/**
	 * Root view returned by onCreateView. GET_VIEW swaps the children of its
	 * account_detail_content container, and the order popups are anchored to it.
	 */
	private ViewGroup layout_2;
	/** 頁標籤*/
	protected TabLayout tabLayout;
	/** 帳號顯示*/
	protected TextView accountLabel;
	/**
	 * Best-five quote view on the change-price tab, created by setupBestFiveViewForOrder.
	 * refreshBestFiveView and resetBestFiveView update it together with the two views below.
	 */
	protected BestFiveOrderView bestFiveView;
	private BestFiveOrderView bestFiveViewForDeleteStock;
	private BestFiveOrderView bestFiveViewForChangeVol;
	/**
	 * Quote of the stock on the order row being acted on. It comes from the GETSTK reply, is
	 * merged with pushes in pushStockData, and is cleared when the popup is dismissed or the view
	 * is destroyed. START_BEST_FIVE reads its code, so it must be set before that message is
	 * posted.
	 */
	protected STKItem stockItem;
	private boolean isOddInTrade;

	/**
	 * Delay in ms used by scheduleReload2. onCreate replaces it with the rounded RELOADSEC
	 * setting, for example "3000.4" gives 3000, and falls back to 2500 when the setting is empty
	 * or does not parse.
	 */
	private int RELOADSEC = 2500;
    /** 重新發送用的TP指令 */
    protected String publishCommand = "";

	/** 已重新發送TP指令 */
	protected boolean hasPendingReload = false;
    /**
     * Popup built by showSoActionWindow and shown by START_BEST_FIVE. Its dismiss listener stops
     * the quote pushes.
     */
    private PopupWindow soActionWindow;
    private String tab;
    /**
     * The first two ";" fields of an STKLST criteria string, saved by querySTKLST. showStock later
     * receives them as the JavaScript function name and the tag letters.
     */
    private String STKLST_FUNC = null;
    private String STKLST_VAR = null;
    /**
     * Set by callback only when the page uses the info helper: true for a W3093 reply that carries
     * IBT text, false for any other reply.
     */
    protected boolean isAccountSwitching = false;
    /**
     * Copied from webBtnShowAccountDialog on each send. GET_VIEW uses it to force the header query
     * button and then resets it. Failures and timeouts also reset it.
     */
    protected boolean alwaysShowQuery;
    /**
     * Command of the page currently shown. RELOAD_QUERY, handleAccountCommand, onHistoryBack and
     * onCommandReplaced rewrite it, and sendSubPageCommand updates it for non-trade sends when the
     * web view's reload command differs.
     */
    protected String pageCommand;
    /**
     * Code and command of the last dialog query, promoted from the temp pair once the dialog sends
     * or is cancelled. GET_VIEW uses them to decide on the header query button and to rebuild its
     * listener.
     */
    protected String pendingPageSourceCommand, pendingPageSourceCommandCode;
    /**
     * Code and command recorded by executeQuery before the dialog acts. onSendCommand or onCancel
     * copies them into the pending pair.
     */
    private String tempPageSourceCommand, tempPageSourceCommandCode;
    /**
     * IBT text from a W3093 reply. The info button created in setupTendyView shows it.
     */
    protected String ibtContent = "";
    /**
     * accountType is the header title text that setupHeader and setupTitle compute. accountNo
     * holds the DATA field of an auto-reload reply.
     */
    protected String accountNo = "", accountType = "";
    protected String currentTitle = "";
    protected int currentIndex = 0;
    /** 上傳進度 */
    protected int subCount, subCurrently;
    /**
     * Cached page caption. It is taken from the parameter's page title, the reply's CAP or the
     * page info's caption, and setupHeader prefers it over the page title.
     */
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
	/**
	 * Copied from accInfo.isAccount_TradeMenu(). For funcID 100119, RunOptionFunc runs the first
	 * TLIST entry when this is set and multi-securities mode is off.
	 */
	private boolean AddTradeMode = false;
	/**
	 * Set by callback when a reload caused by reloadCurrentPage arrives. The next click in the
	 * alert dialog only clears it and dismisses, without running the alert's command.
	 */
	protected boolean dialogBusy = false;
	/***********************************************************/
	private AccountDialog dialog;
	/**
	 * Page data for the product whose replies are JSON collections. It supplies PageCommand, the
	 * count object and the button array used by createFixedTitleView.
	 */
	protected JSONCollection jsonCollection = null;
	/**
	 * When true, the next successful reply clears the web view's page queue before rendering, so
	 * back navigation does not return to pages of the old function.
	 */
	protected boolean isCommandChanged = false;

	private UserInfo lastAccountInfo;
	private UserDetailInfo lastAccountDetailInfo;

	/**
	 * Title bar built in createFixedTitleView. Its commands are run as web view "$" actions.
	 */
	private FixedTitleBarLayout fixTitleBarLayout;
	/**
	 * Right header button found by the tag "BtnRight". setupHeader and GET_VIEW set its text,
	 * visibility and query listener.
	 */
	protected Button headerRightButton;
	private boolean isQRYGSTK = false;
	/**
	 * Set when the page being shown has an STKLST entry. DoAfterPageFinished then posts the quote
	 * query once, and querySTKLST clears the flag.
	 */
	private boolean callGetSTK = false;
	/**
	 * Set when a lookup with a ".OD" code fails, so the retry in getStkSOActionPopUpWindow uses
	 * the plain code. The retry clears it again.
	 */
	private boolean needRetry = false;
	/**
	 * Set when onCreate restores from saved state. handleNetworkStatus then skips resending on the
	 * first reconnect of the "p" server.
	 */
	private boolean isBackgroundRecycle = false;

	/**
	 * onDestroyView resets this to false when it is set. When it is not set, onDestroyView marks
	 * mIsRestoredFromBackstack instead.
	 */
	private boolean getViewFlag = false;

	/** 標記物件是否從 backstack 恢復。 */
	private boolean mIsRestoredFromBackstack = false;

    /** 處理畫面更新訊息 */
	protected Handler handler = new Handler()
	{
		// The handler is created without a looper argument, so it is bound to the looper of the
		// thread that constructs the fragment. Network callbacks post codes here so that view work
		// runs on that thread.
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// Messages that arrive after the base fragment reports it stopped are dropped, not
			// deferred. A reply landing then does not rebuild the page later.
			if(stopped)
				return;

			switch (msg.what)
			{
				// Rebuilds or refreshes the page from accountsObject2 and pageCommand, which
				// callback has already set. It then saves them into args so a recreated fragment
				// can show them again.
				case GET_VIEW:
				{
					Logger.debug("AccountsDetail::handler(GET_VIEW)");
					tpLibAdapter.TLHelper.stopProgressDialog();

					// Skips all view work when the fragment is detached, because the layouts below
					// need an attached fragment manager.
					if(ownFragment != null && getFragmentManager() != null)
					{
						Logger.debug( "popbackstackTag == " + popbackstackTag + ", mIsRestoredFromBackstack == " + mIsRestoredFromBackstack );
						// The back-stack path keeps the existing web view. It drops the current
						// history entry, records this reply under pageCommand, re-renders the
						// HTML, and posts the quote query directly rather than through callGetSTK.
						if(popbackstackTag) {
							popbackstackTag = false;
							accountWebView.removePageInfo();

							accountWebView.setPageInfo(accountsObject2, pageCommand);
							accountWebView.setWebViewData(accountsObject2, pageCommand, mIsRestoredFromBackstack);

							accountWebView.setupWebViewContent(accountsObject2.getHTML(), accountsObject2.getWebButtonGroup());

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

							// Only a non-empty caption replaces CAP, so a page without its own
							// caption keeps the previous title.
							if (!TextUtils.isEmpty(pageInfo.caption)) {
								CAP = pageInfo.caption;
							}

							((LinearLayout)accountDetailView.findViewById(R.id.accounts_detail_header)).addView(setTopMainLayout(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

							((ViewGroup)layout_2.findViewById(R.id.account_detail_content)).removeAllViews();
							((ViewGroup)layout_2.findViewById(R.id.account_detail_content)).addView(accountDetailView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

							if(!isReloadWebView && !TextUtils.isEmpty(pendingPageSourceCommand))
							{
								// hasQXQOUTE comes down to whether the command contains "{". A
								// command with only "[" gives false, and showHeaderQueryButton
								// then decides from the query kind alone.
								boolean hasSQouteValue = (pendingPageSourceCommand.contains("[") || pendingPageSourceCommand.contains("{")),
										hasQXQOUTE = (hasSQouteValue && pendingPageSourceCommand.contains("{"));
								String queryKind = AccountHelper.extractQueryKind(pendingPageSourceCommand);
								boolean showedQueryButtonToTopBar = showHeaderQueryButton(pageCommand, queryKind, hasQXQOUTE);

								// The listener built here runs executeQuery with the pending code
								// and command on click, because its initView flag stays false.
								if (alwaysShowQuery || showedQueryButtonToTopBar) {
									headerRightButton.setVisibility(View.VISIBLE);
									setCaptionText(headerRightButton, accInfo.getMessage("QUERY"));
									headerRightButton.setOnClickListener(new OnQueryButtonClickListener(accountWebView, pendingPageSourceCommandCode, pendingPageSourceCommand, alwaysShowQuery));
								} else {
									headerRightButton.setVisibility(View.INVISIBLE);
								}
							}
						}

						// Saved for restore: onSaveInstanceState writes args, and onCreate reads
						// the view data and the last mapped user and account back from it.
						args.mWebViewData = accountsObject2;
						args.mVewParameter.lastAccountInfo = userGroup.getMapUserInfo();
						args.mVewParameter.lastAccountDetailInfo = userGroup.getLastMapAccount( getTabMode() );
						// alwaysShowQuery is consumed once per rendered page, so the next page is
						// decided by its own command again.
						alwaysShowQuery = false;
                        if(isQRYGSTK) {
                            parameter.tab=AccountHelper.TAB_OSTOCK;
                        }

						SetUserAccountsText();
						// Resizes the account label text to the screen width. Nothing is resized
						// when the page has no account number.
						if( !TextUtils.isEmpty( accountNumber ) ) {
							UICalculator.getAutoTextSize( accountLabel, "帳號：" + accountNumber, (int)UICalculator.getWidth( activity ), UICalculator.getRatioWidth( activity, 16 ) );
						}

						// setTopMainLayout may already have called onLoadComplete during this
						// rebuild, so an override can run twice for one page.
						onLoadComplete();
						setupHeader();
					}
					break;
				}

				// Leaves the fragment only when the history holds at most one page. With deeper
				// history this message changes LISTMODE and nothing else.
				case GET_RE: {	// 上一頁或回上一頁
					LISTMODE = 2;
					if (accountWebView.pageInfoHelper.getCounts() <= 1) {
						if(accInfo.isACTIVE_POP_MSG())stopActiveMsgReload();
						activity.onBackPressed();
					}
					break;
				}

				// Passes the message text to the activity when it listens for active pop messages,
				// stops any scheduled reload and resends the command. The null message means
				// sendSubPageCommand shows no blocking progress dialog.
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
					querySTKLST((String) msg.obj);
					break;
				}

				// An empty script string returns from handleMessage. Otherwise the JavaScript
				// built by JavaScriptCallBackRunnable runs in the page.
				case SHOW_STOCK: {
					String contentString = (String) msg.obj;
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
					// pageCommand keeps an untouched copy. Only reloadCommand is stripped before it is sent
					// again.
					String reloadCommand = pageInfo.command;
					pageCommand=new String(reloadCommand);//儲存紀錄

					// Strips up to one "[...]" prefix and then one "{...}" prefix. For example
					// "[2]{Q}W3005,ID=1," becomes "W3005,ID=1," before it is published again.
					if(reloadCommand.indexOf("]")!=-1) reloadCommand=reloadCommand.substring(reloadCommand.indexOf("]")+1);
					if(reloadCommand.indexOf("}")!=-1) reloadCommand=reloadCommand.substring(reloadCommand.indexOf("}")+1);
					accountWebView.setRELOAD(true);
					tpLibAdapter.TLHelper.publishTPCommand(AccountsDetail.this, reloadCommand);
					tpLibAdapter.TLHelper.showProgressDialog("重新查詢中請稍候...");
					break;
				}

				case SET_QUERY_PARAMS: {
					// The payload must be "code=command" and is split at the first "=". For
					// example "@W3005=ID=1,AC=2" gives code "@W3005" and command "ID=1,AC=2". A
					// payload without "=" makes substring throw.
					String str = (String) msg.obj;
					int loc = str.indexOf("=");
					String Cmd = str.substring(0, loc);
					String Strar = str.substring(loc + 1);
					// Turns off the dialog's go-to-market order setup for this query before
					// executeQuery runs it.
					dialog.enableOrderSetupForGoMarket=false;
					executeQuery(Cmd, Strar, null, null);
					break;
				}

				// This case and the three toast cases after it only show a long toast with a
				// message read from ACCInfo.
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
				// Posted with a 5000 ms delay by onMsgAlert while delayActiveMsg is set, so bursts
				// of messages lead to one reload.
				case FINISH_PAGE: {
					reloadCurrentPage();
					break;
				}
				case GET_RE_DIALOG: {	// 跳出警告窗
					// Both OK and cancel post GET_RE, so closing the warning either way goes back
					// a page when the history allows it.
					new AlertDialog.Builder(activity)
							.setTitle(accInfo.getMessage("MSG_NOTIFICATION"))
							.setMessage((String) msg.obj)
							.setPositiveButton(accInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									handler.sendEmptyMessage(GET_RE);
								}
							})
							.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									handler.sendEmptyMessage(GET_RE);
								}
							}).show();
					break;
				}

				case SHOW_CONFIRM_DIALOG: {
					// Used for error texts from signing, lookups and timeouts. Both buttons only
					// dismiss the dialog.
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
					if(obj == null)
						break;

					AlertDialog(obj);
					break;
				}
				case RESEND_TP_COMMAND:{
					// Marks the reload as pending before publishing, so callback handles the reply
					// as an auto-reload and schedules the next one.
					hasPendingReload = true;
					tpLibAdapter.TLHelper.publishTPCommand(AccountsDetail.this, publishCommand);
					break;
				}
				case SHOW_TOAST:{
					Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_LONG).show();
					break;
				}
				case CHANGE_EO_STOCK:{
					// Payload built by onChangeEOSTOCK: index 0 is the web view's row data and
					// index 1 the parsed quote.
					ArrayList<Object> obj = (ArrayList<Object>) msg.obj;
					String[] webViewData = (String[]) obj.get(0);
					STKItem stk = (STKItem) obj.get(1);
					ChangeEOSTOCK(webViewData, stk);
					break;
				}
				// Payload built by getStkSOActionPopUpWindow: index 0 is the row data and index 1
				// the looked-up quote.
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
					// The URL reply replaces the page without GET_VIEW. The array order is
					// new-page flag, URL mode, an empty slot, then the URL, as ShowURLData reads
					// it.
					tpLibAdapter.TLHelper.stopProgressDialog();
					AccountsObject obj = (AccountsObject) msg.obj;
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
					// The popup is shown here rather than in showSoActionWindow, so it appears
					// only after a valid quote has arrived.
					soActionWindow.showAtLocation(layout_2, Gravity.NO_GRAVITY, 0, 0);
					refreshBestFiveView();

					// The observer is removed and then added again, so it is registered once even
					// when this message comes twice.
					if(NetworkManager.getInstance().hasObserver(activeMsgObserver)) {
						NetworkManager.getInstance().removeObserver(activeMsgObserver);
					}
					// Requires stockItem to be set, which getStkSOActionPopUpWindow does before
					// posting START_BEST_FIVE.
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

	/**
	 * A separate handler keeps removeCallbacks for the reload runnable from touching the message
	 * queue of handler.
	 */
	private Handler reloadHandler = new Handler();
	/**
	 * True while a reload runnable is posted and not yet run. stopActiveMsgReload clears it, which
	 * also makes an already-queued run do nothing.
	 */
	private boolean isReloadRunnableRunning = false;
	private final Runnable mReloadRunnable = new Runnable() {
		@Override
		public void run() {
			// The flag is checked and cleared first, so a cancelled run does nothing and the next
			// schedule can post again.
			if(isReloadRunnableRunning) {
				isReloadRunnableRunning = false;
				accountWebView.onActivePopMsgReload();
			}
		}
	};

	/**
	 * Despite its name, this observer receives stock quote pushes for the best-five views of the
	 * order popup. START_BEST_FIVE registers it and the popup's dismiss removes it.
	 */
	protected IObserver activeMsgObserver = new IObserver() {

		@Override
		public void pushAlarm(String msgType, String msgId, byte[] pushData) {
			// The raw push is decoded for the log only when logging is enabled, so normal runs
			// skip that work.
			if( Logger.getMode() > 0 ) {
				Logger.debug( IOUtility.readString( pushData ) );
			}

			STKItem stkItem = ParserTelegram.parseSTK( ParserTelegram.ParserType.PUSH, pushData ).list.get( 0 );

			// Forwards only pushes for the stock whose popup is open. Pushes for other codes are
			// ignored.
			if( !TextUtils.isEmpty( selectedAccount ) && stkItem != null && selectedAccount.equals( stkItem.code ) ) {
				pushStockData( stkItem );
			}
		}

		@Override
		public void pushMessage(String msgType, String msgId) {
		}
	};

	/**
	 * The no-argument public constructor lets the framework recreate the fragment from saved
	 * state.
	 */
	public AccountsDetail() {
	}

  /**
   * Shows an HTML alert with a single button whose click decides what happens to alertMsgObj's
   * command. While dialogBusy is set, the click only clears it. Otherwise it stops any scheduled
   * reload and then sends the command as a reload, as a "$" web action, or as a normal or keyed
   * sub-page command.
   */
  private void AlertDialog(final AlertMsgObj alertMsgObj)
  {
    DratetoDialog.Builder builder;
 
      builder = new DratetoDialog.Builder(this.activity);
    builder.setTitle(ACCInfo.getMessage("MSG_NOTIFICATION"));
    builder.setMessage(Html.fromHtml(alertMsgObj.msg));
    builder.setNegativeButton(ACCInfo.getMessage(""), new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which)
      {
        if (AccountsDetail.this.dialogBusy) {
          AccountsDetail.this.dialogBusy = false;
          dialog.dismiss();
          return;
        }
        AccountsDetail.this.dialogBusy = false;
        if (AccountsDetail.this.accInfo.isACTIVE_POP_MSG()) {
          AccountsDetail.this.stopActiveMsgReload();
        }
        // Non-reload alerts send their command without forcing reload. Reload alerts fall through
        // to the two lines at the end, which set reload mode before resending.
        if (!alertMsgObj.isReloadAction() && !alertMsgObj.isReload) {
          // "$" commands are web view actions, not TP telegrams, so they go to do$Action and are
          // not published.
          if (alertMsgObj.command.startsWith("$")) {
            AccountsDetail.this.accountWebView.do$Action(alertMsgObj.command, false);
            return;
          }
          AccountsDetail.this.accountWebView.setRELOAD(alertMsgObj.isReload);
          // A keyed command uses the key overload of sendSubPageCommand. That overload routes
          // bracketed commands to executeQuery instead of publishing them.
          if (!TextUtils.isEmpty(alertMsgObj.commandKey)) {
            AccountsDetail.this.sendSubPageCommand(alertMsgObj.commandKey, alertMsgObj.command, null);
            return;
          }
          AccountsDetail.this.sendSubPageCommand(alertMsgObj.command, null);
          return;
        }
        AccountsDetail.this.accountWebView.setRELOAD(true);
        AccountsDetail.this.sendSubPageCommand(alertMsgObj.command, null);
      }
    });
    builder.show();
    return;
  }
  
  /**
   * Builds and shows the change dialog for an EO order from a row of web view data and a fresh
   * quote. webViewData[18] is the order price, [20] the fraction numerator and [21] the touch
   * price, and an empty [18] means a market-price order. The chosen case index drives
   * showChangeEOStockDialog.
   */
  private void ChangeEOSTOCK(final String[] webViewData, final STKItem stkItem)
  {
    View v = LayoutInflater.from(this.activity).inflate(R.layout.accounts_web_eo_change, null);
    EOItem eoItem = TransEOItem(stkItem);
    String price =TransEOPrice(webViewData[18]);
   
    String touchPrice =TransEOPrice(webViewData[21]);
    String memberPrice =TransEOPrice(webViewData[20]);
   
    boolean priceflag = webViewData[18].equals("");
    int i;
    
    // A touch price that is present and not "0" enables the touch-price fields. i records that as
    // 1 or 0.
    if ((touchPrice.length() > 0) && (!touchPrice.equals("0")))
      i = 1;
    else
      i = 0;
    boolean isTick = CommonUtility.isShowFractionNumber(eoItem.MPRICE);
    int selectIndex;
    Spinner SpinnerMPrice=(Spinner)v.findViewById(R.id.SP_MPrice);
    ArrayAdapter<String> spinnerData=new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item,new String[]{"","","",""});
    
    
    spinnerData.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
    SpinnerMPrice.setAdapter(spinnerData);
    SpinnerMPrice.setEnabled(false);
    
    // Case index used by showChangeEOStockDialog: 0 limit price without touch, 1 market price
    // without touch, 2 limit price with touch, 3 market price with touch.
    if (priceflag) {
      if (i == 0){
        selectIndex = 1;
      }
      else{
        selectIndex = 3;
      }
    }
    else{
      if (i == 0){
        selectIndex = 0;
      }
      else{
        selectIndex = 2;
      }
    }
    
    SpinnerMPrice.setSelection(selectIndex);
    
    
    TextView TvPriceMember;
    TextView TvTouchPriceMember;
    TextView Tv1;
    TextView Tv2;
    LinearLayout PriceMemberContent = (LinearLayout)v.findViewById(R.id.eo_layout_price_member);  //建價位及股數
    LinearLayout TouchPriceMemberContent = (LinearLayout)v.findViewById(R.id.eo_layout_touch_price_member); //觸價位及股數
    
    EditText Price = (EditText)v.findViewById(R.id.eo_et_price);
    EditText PriceMember = (EditText)v.findViewById(R.id.eo_et_price_member);
    EditText TouchPrice = (EditText)v.findViewById(R.id.eo_et_touch_price);
    EditText TouchPriceMember = (EditText)v.findViewById(R.id.eo_et_touch_price_member);
    
    // In fraction mode a price such as "12.5" is shown as an integer part plus a numerator over
    // MPRICE. In decimal mode the trimmed price is shown as is.
    if (isTick) {
      if (priceflag) {
        Price.setText("");
        Price.setEnabled(false);
        Tv1=(TextView)v.findViewById(R.id.TV_Data);
        Tv1.setText("");
      }
      else{
        PriceMemberContent.setVisibility(LinearLayout.VISIBLE);
        int mPrice = price.indexOf(".");
        String strPriceInt;
        if (mPrice > 0 ){
          strPriceInt = price.substring(0, mPrice);
        }
        else{
          strPriceInt = price;
        }
        Price.setText(strPriceInt);
           
        String strPriceMember;
        if (mPrice > 0 ){
          strPriceMember = price.substring(mPrice + 1, price.length());
        }
        else{
          strPriceMember = "0";
        }
           
        if (mPrice > 0)
        {
          // With an MPRICE shorter than 4 characters, the fraction digits are padded and read as
          // an integer. For example price "12.5" with MPRICE "32" pads "5" to "50". With a longer
          // MPRICE a decimal point goes before the last digit, so "125" becomes "12.5".
          if (eoItem.MPRICE.length() < 4)
          {
            // pad the fraction digits with zeros up to the length of MPRICE
            for (int index = strPriceMember.length(); index < eoItem.MPRICE.length(); index++) {
              strPriceMember = strPriceMember + "0";
            }
            strPriceMember = String.valueOf(Integer.parseInt(strPriceMember));
          } else {
            String tmpStr = String.valueOf(Integer.parseInt(strPriceMember));
            tmpStr = new StringBuilder(tmpStr).insert(tmpStr.length() - 1, ".").toString();
            strPriceMember = tmpStr;
          }
        }
        PriceMember.setText(strPriceMember);
        TvPriceMember = (TextView)v.findViewById(R.id.eo_tv_price_member);
        TvPriceMember.setText(eoItem.MPRICE);
        // A non-empty numerator from webViewData[20] replaces the derived one in both the field
        // and the summary text.
        if (!memberPrice.isEmpty()) {
          PriceMember.setText(memberPrice);
          Tv1 = (TextView)v.findViewById(R.id.TV_Data);
          Tv1.setText("" + strPriceInt + " " + memberPrice + "/" + eoItem.MPRICE);
        }
        else {
          Tv1 = (TextView)v.findViewById(R.id.TV_Data);
          Tv1.setText("" + strPriceInt + " " + strPriceMember + "/" + eoItem.MPRICE);
        }
      }
      // 是否有觸價
      if (i != 0) 
      {
        v.findViewById(R.id.TV_Data2).setVisibility(LinearLayout.VISIBLE);
        v.findViewById(R.id.eo_layout_touch_price).setVisibility(LinearLayout.VISIBLE);
        TouchPriceMemberContent.setVisibility(LinearLayout.VISIBLE);
        int mTouchPrice = touchPrice.indexOf(".");
        String strTouchInt;
        if (mTouchPrice > 0 ){
          strTouchInt = touchPrice.substring(0, mTouchPrice);
        }else{
          strTouchInt = touchPrice;
        }
        TouchPrice.setText(strTouchInt);
        String strTouchPriceMember;
        if (mTouchPrice > 0 ){
          strTouchPriceMember = touchPrice.substring(mTouchPrice + 1, touchPrice.length());
        }
        else{
          strTouchPriceMember = "0";
        }
           
        // Unlike the order price, the touch price's fraction digits are padded whatever MPRICE's
        // length, then read as an integer.
        if (mTouchPrice > 0)
        {
          for (int index = strTouchPriceMember.length(); index < eoItem.MPRICE.length(); index++) {
            strTouchPriceMember = strTouchPriceMember + "0";
          }
          strTouchPriceMember = String.valueOf(Integer.parseInt(strTouchPriceMember));
        }
        TouchPriceMember.setText(strTouchPriceMember);
        TvTouchPriceMember = (TextView)v.findViewById(R.id.eo_tv_touch_price_member);
        TvTouchPriceMember.setText(eoItem.MPRICE);  
        Tv2 = (TextView)v.findViewById(R.id.TV_Data2);
        Tv2.setText("" + strTouchInt + " " + strTouchPriceMember + "/" + eoItem.MPRICE);
      }
    }
    else {
      if (priceflag) {
        Price.setText("");
        Price.setEnabled(false);
        Tv1 = (TextView)v.findViewById(R.id.TV_Data);
        Tv1.setText("");
      } else {
        Price.setText(price);
        Tv1 = (TextView)v.findViewById(R.id.TV_Data);
        Tv1.setText("" + price);
      }
      if (i != 0)
       {
      v.findViewById(R.id.TV_Data2).setVisibility(LinearLayout.VISIBLE);
      v.findViewById(R.id.eo_layout_touch_price).setVisibility(LinearLayout.VISIBLE);
      TouchPrice.setText(touchPrice);
      Tv2 = (TextView)v.findViewById(R.id.TV_Data2);
      Tv2.setText("" + touchPrice);
       }  
    }
    // A market-price order has no price to step, so its +/- buttons are hidden and get no
    // listeners.
    if (priceflag){
    v.findViewById(R.id.eo_btn_price_dec).setVisibility(View.GONE);
    v.findViewById(R.id.eo_btn_price_add).setVisibility(View.GONE);
    }
    else{
      
      if(!memberPrice.isEmpty()){
      PriceMember.setText(memberPrice);
      }
      // Each listener pair shares one EOItem_ButtonEvent, so + and - step the same integer and
      // numerator fields.
      EOItem_ButtonEvent evenListen=new EOItem_ButtonEvent(eoItem,isTick,Price,PriceMember);
       v.findViewById(R.id.eo_btn_price_dec).setOnClickListener(evenListen.PriceDec);
       v.findViewById(R.id.eo_btn_price_add).setOnClickListener(evenListen.PriceAdd);
    }
    if (i != 0)
    {
      EOItem_ButtonEvent evenListen=new EOItem_ButtonEvent(eoItem,isTick,TouchPrice,TouchPriceMember);
    v.findViewById(R.id.eo_btn_touch_price_dec).setOnClickListener(evenListen.PriceDec);
    v.findViewById(R.id.eo_btn_touch_price_add).setOnClickListener(evenListen.PriceAdd);   
    }
    showChangeEOStockDialog(this.activity, v, eoItem, webViewData,selectIndex);
  }
  
  /**
   * Builds the stepping rules for the EO dialog from a quote. PRICE comes from deal, MPRICE from
   * cBuy and the step JPOS from cSell. In fraction mode the step is multiplied by MPRICE so it
   * counts in numerator units.
   */
  private EOItem TransEOItem(STKItem stkItem) {
    EOItem eoItem = new EOItem();
    eoItem.PRICE = stkItem.deal;
    eoItem.JPOS = stkItem.cSell;

    eoItem.MPRICE = stkItem.cBuy;
    if (CommonUtility.isShowFractionNumber(eoItem.MPRICE)) {
      eoItem.JPOS = MathUtility.mul(stkItem.cSell, eoItem.MPRICE);
    }

    // TransEOPrice removes trailing zeros, so a product like "8.00" becomes "8" and
    // FinanceFormat.converLong can later read it as a whole number.
    eoItem.JPOS = TransEOPrice(eoItem.JPOS);

    eoItem.OTYPE = (String) stkItem.specialTag.get("");

    eoItem.DAYTRADE = (String) stkItem.specialTag.get("");
    eoItem.TTYPE = (String) stkItem.specialTag.get("");

    return eoItem;
  }
  
  private String TransEOPrice(String price){
    if (price.matches("")){
        price=price.substring(0, price.indexOf("."));
    }
    
    // strip trailing zeros after the decimal point
    if(price.indexOf(".")>=0){
      // Scans from the right for the first character that is not '0'. "12.500" becomes "12.5",
      // "12.000" becomes "12", and "12.5" is returned unchanged. A string without a point is
      // returned as is.
      for(int i=price.length()-1;i>=0;i--){
        if(price.charAt(i)!='0'){
          if(price.charAt(i)=='.'){
            return price.substring(0, i);
          }
          if(i!=(price.length()-1)){
            price=price.substring(0, i+1);
          }
          return price;
        }  
      }
    }
    return price;
  }
  
  /**
   * Runs the first TLIST entry, where column 1 is the code and column 2 the command, and marks the
   * page as a TLIST page for setupTitle. Nothing happens when ACO or its TLIST is null.
   */
  private void RunTlistFunc()
  {
    if ((this.ACO != null) && (this.ACO.getTLIST() != null))
    {
      this.parameter.isTlist = true;
      String[] tlistEntry = this.ACO.getTLIST()[0];
      executeQuery(tlistEntry[1], tlistEntry[2], null, null);
    }
  }
  
  /**
   * Records accobj in the web view history under key.
   */
  private void SaveOldView(String pageKey, String key, AccountsObject accobj)
  {
    this.accountWebView.addPageInfo(accobj, key);
  }
  
  /**
   * Sets accountNumber, the text shown in the account label. funcID 100122 builds it from fields
   * of pageCommand and moves funcSelectIndex. A new query and most query kinds use the mapped
   * account's display name, kind "9" uses the user ID, and kind "15" leaves accountNumber
   * unchanged.
   */
  private void SetUserAccountsText()
  {
    UserInfo mapUserInfo=this.userGroup.getMapUserInfo();
    if(this.parameter.funcID==100122){
      String [] parts=this.pageCommand.split(",");
      String dept_id="";
      String branch_no="";
      String type_desc="";
      for(int i=0;i<parts.length;i++){
        if(parts[i].startsWith("")){
          dept_id=parts[i].replace("", "");
        }
        else if(parts[i].startsWith("")){
          branch_no=parts[i].replace("", "");
        }
        else if(parts[i].startsWith("")){
          type_desc=parts[i].replace("", "");
        }
      }
      this.parameter.funcList=this.ACO.getLIST();
      // The loop does not break, so when several list names contain type_desc the last match
      // decides funcSelectIndex.
      for(int j=0;j<this.parameter.funcList.length;j++){
        if(this.parameter.funcList[j][1].indexOf(type_desc)>-1){
          this.parameter.funcSelectIndex=j;
        }
      }
      this.accountNumber = dept_id+"-"+branch_no;
      return;
    }
    if (this.parameter.isNewQuery) {
      this.accountNumber = getDisplayAccountUserName();
      return;
    }
    if ((this.parameter.queryKind.startsWith("0")) || (this.parameter.queryKind.startsWith("2")) || (this.parameter.queryKind.startsWith("6")) || (this.parameter.queryKind.startsWith("7")))
      this.accountNumber = getDisplayAccountUserName();
    else if ((this.parameter.queryKind.startsWith("1")) || (this.parameter.queryKind.startsWith("3")) || (this.parameter.queryKind.startsWith("8")))
      this.accountNumber = getDisplayAccountUserName();
    else if (this.parameter.queryKind.startsWith("9"))
      this.accountNumber = mapUserInfo.getID();
    else if (!this.parameter.queryKind.equals("15"))
      this.accountNumber = getDisplayAccountUserName();
  }
  
  private void Show_Dlg(final AccountsObject accountsObj)
  {
    // The four text and code fields are cleared first so values from an earlier dialog do not
    // carry over. The click listeners read these fields when clicked, so a later Show_Dlg call
    // changes what an open dialog does.
    this.showDlgPositiveText=null;
    this.showDlgNegativeText=null;
    this.showDlgPositiveCode=null;
    this.showDlgNegativeCode=null;
    String[] dialog = accountsObj.getDLG()[0].split(":");
    String message = dialog[0];
    String[] ButtonStr;
    String[] btn=null;
    String[] btn2=null;
    if(dialog.length>1){
      ButtonStr=dialog[1].split(";");
      btn=ButtonStr[0].split(",");
      this.showDlgPositiveText=btn[0];
      if(btn.length>1){
        this.showDlgPositiveCode=btn[1];
      }
      if(ButtonStr.length>1){
        btn2=ButtonStr[1].split(",");
        this.showDlgNegativeText=btn2[0];
        if(btn2.length>1){
          this.showDlgNegativeCode=btn2[1];
        }
      }
    }
   
    AlertDialog.Builder builder = new AlertDialog.Builder(this.activity).setTitle("").setMessage(message);
    // Without a positive text the button label falls back to the positive code, or to "" when that
    // is empty too.
    if(this.showDlgPositiveText==null){
      this.showDlgPositiveText=!TextUtils.isEmpty(this.showDlgPositiveCode) ? this.showDlgPositiveCode : "";
    }
    builder.setPositiveButton(this.showDlgPositiveText, new DialogInterface.OnClickListener(){
    public void onClick(DialogInterface dialogInterface, int which)
      {
        // The positive click runs a command only when the code is set and ACO has a linked
        // function for it. Otherwise the dialog just closes.
        if (!TextUtils.isEmpty(AccountsDetail.this.showDlgPositiveCode))
          if (accountsObj.hasFuncCommand(AccountsDetail.this.showDlgPositiveCode))
          {
            AccountsDetail.this.actionDialogCommand(accountsObj.getLink_Func().get(AccountsDetail.this.showDlgPositiveCode));
          }
      }
    });
    if(!TextUtils.isEmpty(this.showDlgNegativeText)){
      builder.setNegativeButton(this.showDlgNegativeText, new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface dialogInterface, int which)
        {
          if (!TextUtils.isEmpty(AccountsDetail.this.showDlgNegativeCode)){
            // A negative code containing "CANCEL" only stops the progress dialog and runs no
            // command.
            if(AccountsDetail.this.showDlgNegativeCode.contains("CANCEL")){
              AccountsDetail.this.tpLibAdapter.TLHelper.stopProgressDialog();
  
              return;
            }
            if (accountsObj.hasFuncCommand(AccountsDetail.this.showDlgNegativeCode))
              AccountsDetail.this.actionDialogCommand(accountsObj.getLink_Func().get(AccountsDetail.this.showDlgNegativeCode));
          }
        }
      });
    }
    builder.show();
  }
  
  /**
   * Passes the text inside the leading brackets to doActionOnPage as the action type: "[2]W3005"
   * gives "2" and "{Q}W3005" gives "Q". A command without a leading bracket gives a null type.
   */
  private void actionDialogCommand(String command)
  {
    String type=null;
    if ((command.startsWith("[")) || (command.startsWith("{")))
    {
      if (command.startsWith("["))
        type = command.substring(command.indexOf("[") + 1, command.indexOf("]"));
      else
        type = command.substring(command.indexOf("{") + 1, command.indexOf("}"));
    }
  
    this.accountWebView.doActionOnPage(type, command);
  }
  
  /**
   * Returns true for server names that mean no quote connection, including "NOUS". querySTKLST
   * then shows a toast and sends nothing.
   */
  private boolean checkQueryConnectionFailed(String serverName)
  {
    return (serverName.equals("")) || (serverName.equals("")) || (serverName.equals("NOUS"));
  }
  
  /**
   * Creates the web view first and then sets its data. The restored-from-backstack flag is used
   * once here and cleared, so later rebuilds render normally.
   */
  private View createAccountDetailWebView()
  {
    Logger.debug("AccountsDetail:createAccountDetailWebView()");
    View detailView = this.accountWebView.create();
    this.accountWebView.setWebViewData(this.accountsObject2, this.pageCommand, this.mIsRestoredFromBackstack);
    
    this.accountWebView.setOnSTKCalendarListener(this);
    this.accountWebView.setOnPageFinishedListener(this);
    this.mIsRestoredFromBackstack = false;
    String userId = this.userGroup.getMapUserInfo().getID();
    this.accountWebView.addJavaScriptListener(new DratetoWebViewExt.JavaScriptListener(this.activity, userId, new MyJsNotify(this.activity, this.accountWebView.getWebView())));
    this.accountWebView.setCallback(new MyAccountWebViewCallback(this.activity, this.function));
    // callGetSTK is set only when not returning from the back stack, because GET_VIEW's back-stack
    // path posts the quote query itself.
    if (this.accountsObject2.getSTKLST() != null)
      this.callGetSTK = (!popbackstackTag);
    this.accountWebView.setupWebViewContent(this.accountsObject2.getHTML(), this.accountsObject2.getWebButtonGroup());
    return detailView;
  }

  /**
   * Builds the title bar for the JSON-collection page type. It shows the count object, a reload
   * button and extra buttons from the collection's button array, with a fixed title table
   * underneath.
   */
  private View createFixedTitleView()
  {
    LayoutInflater layoutInflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View layout=layoutInflater.inflate(R.layout.fixed_title_bar, null);
    layout.setBackgroundColor(Color.BLACK);
    this.accountLabel = new TextView(this.activity);
    this.accountLabel.setGravity(Gravity.LEFT);
    UICalculator.getAutoTextSize(this.accountLabel, ""+this.accountNumber, (int)UICalculator.getWidth(this.activity), UICalculator.getRatioWidth(this.activity, 14));
    AccountUtility.setCustomTypeface(this.activity, this.accountLabel);
    final TextView tv = (TextView)layout.findViewById(R.id.tv_total_qty);
    final  Button reloadButton;
    // Without a count object the count text is hidden. Otherwise its colours and text come from
    // the count object.
    if (jsonCollection.mCountObject == null)
    {
      tv.setVisibility(View.GONE);
    }
    else{
    tv.setTextColor(Color.parseColor(jsonCollection.mCountObject.optString("color")));
    tv.setBackgroundColor(Color.parseColor(jsonCollection.mCountObject.optString("bgcolor")));
    UICalculator.getAutoTextSize(tv, ""+jsonCollection.mCountObject.optString("totalcount")+""+jsonCollection.mCountObject.optString("currentpage")+"/"+jsonCollection.mCountObject.optString("totalpage")+")", (int)UICalculator.getWidth(this.activity), UICalculator.getRatioWidth(this.activity, 14));
    }
    reloadButton = (Button)layout.findViewById(R.id.reloadButton);
    if(jsonCollection.mButtonArray!=null){
    for(int i=0;i<jsonCollection.mButtonArray.length();i++){
    // A button entry with empty text drives the built-in reload button, which resends the
    // collection's PageCommand. Other entries become extra buttons.
    if(jsonCollection.mButtonArray.optJSONObject(i).optString("text").equals("")){
      //默认按钮
      reloadButton.setVisibility(View.VISIBLE);
      reloadButton.setTextColor(Color.parseColor(jsonCollection.mButtonArray.optJSONObject(i).optString("color")));
      reloadButton.setOnClickListener(new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
          sendSubPageCommand(jsonCollection.PageCommand, null,true);
        }
      });
    }else{
      LinearLayout linearlayout_button=(LinearLayout)layout.findViewById(R.id.linearlayout_button);
      linearlayout_button.setBackgroundColor(SkinUtility.getColor(SkinKey.A02));
      
      String command = jsonCollection.mButtonArray.optJSONObject(i).optString("command");
      // An entry without a command adds no button.
      if (!TextUtils.isEmpty(command))
      {
        String buttonCMD = command.replace("", this.userGroup.getUser(0).getIP()).replace("", TPUtil.getPhoneDateTime(CommonInfo.margin));
        Button  orderTranDiyButton=new Button(activity);
        orderTranDiyButton.setText(jsonCollection.mButtonArray.optJSONObject(i).optString("text"));
        orderTranDiyButton.setTextColor(Color.parseColor(jsonCollection.mButtonArray.optJSONObject(i).optString("color")));
        linearlayout_button.addView(orderTranDiyButton);
        orderTranDiyButton.setOnClickListener(new View.OnClickListener(){
        public void onClick(View v){
          sendSubPageCommand(buttonCMD, null, true);
        }
      });
      }
    }
  }
}
    
    accountWebView.setCallback(new MyAccountWebViewCallback(this.activity,this.function));
    this.fixTitleBarLayout=(FixedTitleBarLayout)layout.findViewById(R.id.tablemainlayout);
    fixTitleBarLayout.setJSONCollection(jsonCollection);
    // Needs the collection's page count and the inflated layout, so it runs after the layout has
    // been inflated.
    fixTitleBarLayout.setPageLimitCount(jsonCollection.PAGECOUNT,layout);
    fixTitleBarLayout.setCallback(new FixedTitleBarLayout.FixedTitleBarCallback(){
      public void onSendCommand(String command){
        AccountsDetail.this.accountWebView.do$Action(command, false);
      }
    });
    // init runs after the collection, page limit and callback are set, and invalidate then redraws
    // with them.
    fixTitleBarLayout.init();
    fixTitleBarLayout.invalidate();
    return layout;
  }
    protected View contentView;




    /**
     * Sends a price change for one order row. Password checks come first, then price, then the
     * TradeInfo build, optional signing, and the send. Every rejection posts SHOW_TOAST and
     * returns before anything is sent. data needs at least 11 entries, and more per product: SKIS
     * 13, TCS 12, FSC and KTDS 15, ESUN 19, MLS 14.
     */
    final void doChangeSOStock(final Context context,final View view, final String[] data) {
        final String keyUserID ="TWPD";
        final String preferenceKey = TPUtil.getSQLiteKey(keyUserID, userGroup.getMapUserInfo().getID());
        final CheckBox cbxRemember = (CheckBox) view.findViewById(R.id.CB_TPWD);//交易密码记住
        final EditText tpwd = accountWebView.getFOAlterPricePassword(view); // 交易密码
        final boolean hideDialog = DB_Utility.checkTradePwDialogHide(
                context, userGroup.getMapUserInfo().getID());// 密碼顯示設定
        // A trade password is required when TPWD is on and its dialog is not hidden, or when CAPWD
        // is on. An empty field then stops here with a toast.
        if ((TPParameters.getInstance().getTPWD() != 0 && !hideDialog)
                || TPParameters.getInstance().getCAPWD() != 0) {
            if (tpwd.getText().length() <= 0) {
                handler.sendMessage(handler.obtainMessage(
                        SHOW_TOAST, ACCInfo.getMessage("A_TPPWD_W")));
                return;
            }
        }
        // 密碼勾選設定
        if (TPParameters.getInstance().getTPWD() != 0 && !hideDialog) {
            // The typed password is stored under preferenceKey when remember is checked. It is
            // deleted when the box is missing or unchecked.
            if (cbxRemember != null && cbxRemember.isChecked()) {
                DB_Utility.setPreference(activity, preferenceKey, tpwd
                        .getText().toString().getBytes());
            } else {
                DB_Utility.deletePreference(activity, preferenceKey);
            }
        } else if (TPParameters.getInstance().getCAPWD() != 0 ){
            if (!tpwd.getText().toString().equals(DB_Utility.getPassword(activity, accInfo.getTPProdID(),
                    userGroup.getMapUserInfo().getID()))) {
                handler.sendMessage(handler.obtainMessage(
                        SHOW_TOAST, ACCInfo.getMessage("A_CAPWD_W")));
                return;
            }
            if (cbxRemember != null) {
                if (cbxRemember.isChecked())
                    userGroup.getMapUserInfo().setCAPWD(
                            tpwd.getText().toString());

            }
        }
        String orderprice = ((EditText) view.findViewById(R.id.ET_ChangePrice)).getText().toString().trim();
        // Price labels become order codes: market "M", range market "N", limit down "#1", flat
        // "#5", limit up "#9". Any other text must parse as a number. An empty or negative value
        // shows a toast, and non-numeric text makes parseDouble throw.
        if (orderprice.equals("市價"))
            orderprice = "M";
        else if (orderprice.equals("範圍市價"))
            orderprice = "N";
        else if (orderprice.equals("跌停"))
            orderprice = "#1";
        else if (orderprice.equals("平盤"))
            orderprice = "#5";
        else if (orderprice.equals("漲停"))
            orderprice = "#9";

        else if (orderprice.length() <= 0 || Double.parseDouble(orderprice) < 0) {
            handler.sendMessage(handler.obtainMessage(
                    SHOW_TOAST, ACCInfo.getMessage("FO_ALERTPRICE_W")));
            return;
        }
        TradeInfo trade = null;
        if (!orderprice.equals("")) {
            trade = new TradeInfo();
            // Row layout used here: [1] stock ID, [2] original volume, [3] changed volume, [4]
            // unit, [8] original price, [9] order number and [10] ONO.
            trade.setStockID(data[1]);
            trade.setOriginalVol(data[2]);
            trade.setChangeVol(data[3]);
            trade.setUnit(data[4]);
            trade.setPrice(data[8]);
            trade.setORDERNO(data[9]);
            trade.setONO(data[10]);
            trade.setORDERPRICE(orderprice);

            if (tpwd != null) {
                trade.setTPpwd(tpwd.getText().toString().trim());
            }

            // With the password dialog hidden, the remembered password replaces whatever was
            // typed.
            if (hideDialog) {
                String tpwdStr = IOUtility.readString(DB_Utility
                        .getPreference(activity, TPUtil.getSQLiteKey(
                                keyUserID, userGroup.getMapUserInfo().getID())));
                trade.setTPpwd(tpwdStr);
            }
            if (TPParameters.getInstance().isCERT64()) {
                trade.setCERT64(AccountUtility.getCERT64(activity,
                        userGroup.getMapUserInfo()));
            }
            String ou = FS_DB_Utility.getFSOU(activity, accInfo.getTPProdID(),
                    userGroup.getMapUserInfo().getID());
            trade.setOU(ou);

            // The same SN goes into the raw data for signing and into the final telegram, so both
            // carry one serial.
            String SN = "G:" + ACCInfo.getInstance().getTPProdID()
                    + CommonInfo.getSimpleSN();
            String sign = "";
            if (userGroup.getMapUserInfo().getSelectSCUserDetailInfo()
                    .isNeedCA()) { // NeedCA == true
                // When RAWSP parameters exist, the signature is built from them. Otherwise a
                // RawDataObj is filled per product and signed with the stored certificate.
                if (TPParameters.getInstance().getRAWSP() != null) {

                    Hashtable hashtableRAWSP = TPParameters.getInstance()
                            .getRAWSP();
                    Hashtable<String, String> hashTBLDATA;
                    hashTBLDATA = TPUtil.setupRAWDATA(activity, hashtableRAWSP, trade,
                            userGroup.getMapUserInfo(),
                            accInfo.getTPProdID(), "G:"
                                    + accInfo.getTPProdID(), SN,
                            CommonInfo.getUserAgent(), PhoneInfo.imei,
                            CommonInfo.margin);
                    // On failure, SHOW_CONFIRM_DIALOG is posted but the flow continues, with sign still "".
                    try {
                        sign = TPParameters.getInstance().getRAWSP_String(
                                hashTBLDATA);
                    } catch (Exception e) {
                        handler.sendMessage(handler.obtainMessage(
                                SHOW_CONFIRM_DIALOG, e.getMessage()));
                        e.printStackTrace();
                    }
                    accountWebView.formatSign(trade, sign);
                } else {
                    RawDataObj raw_data = new RawDataObj();

                    raw_data.setAccount_type(userGroup.getMapUserInfo()
                            .getSelectSCUserDetailInfo().getTYPE()); // account_type

                    raw_data.setAccount_BID(userGroup.getMapUserInfo()
                            .getSelectSCUserDetailInfo().getBID()); // account_BID

                    raw_data.setAccount_AC(userGroup.getMapUserInfo()
                            .getSelectSCUserDetailInfo().getAC()); // account_AC

                    raw_data.setAccount_ID(userGroup.getMapUserInfo().getID()); // account_ID

                    raw_data.setAccount_ip(userGroup.getMapUserInfo().getIP()); // account_ip

                    raw_data.setStock_odo(data[9]);
                    raw_data.setStock_odoserial(data[10]);
                    raw_data.setStock_pricce(orderprice);

                    raw_data.setAccount_PW(userGroup.getMapUserInfo().getPWD()); // Account_PW
                    // Each product-ID branch reads further indexes of data, so the row must be
                    // long enough for the product in use. One branch reads [15] and [16] only when
                    // present.
                    if (accInfo.getTPProdID().equals("MLS")) {
                        raw_data.setCNT(data[11]);
                        raw_data.setSEQNO_F(data[12]);
                        raw_data.setSEQNO_L(data[13]);

                        if (data.length > 15) {
                            if(data[15].equals("3")) {
                                raw_data.setMarket("06");
                            } else {
                                raw_data.setMarket("01");
                            }
                        }

                        if(data.length > 16) {
                            if (data[16].equals("1")) {
                                raw_data.setStock_market("S_MARKET_NORMAL");
                            } else if (data[16].equals("2")) {
                                raw_data.setStock_market("S_MARKET_SHARE");
                            } else if (data[16].equals("3")) {
                                raw_data.setStock_market("S_MARKET_AFTER");
                            }
                        }

                    } else if (accInfo.getTPProdID().equals("SKIS")) {
                        raw_data.setStock_odo(data[9]);
                        raw_data.setStock_odoserial(data[11]);
                        raw_data.setStock_market(data[12]);

                    } else if (accInfo.getTPProdID().equals("TCS")) {
                        raw_data.setStock_market(data[11]); // Stock_Market
                        raw_data.setstock_unit(data[4]); // stock_unit
                        raw_data.setStock_pricce(orderprice); // stock_abpricce
                        raw_data.setAccount_ENumber(userGroup.getMapUserInfo()
                                .getSelectSCUserDetailInfo().getENumber());
                    } else if (accInfo.getTPProdID().equals("FSC")) {
                        raw_data.setStock_market(data[11]);
                        raw_data.setTrade_date(data[12]);
                        raw_data.setStock_odoserial(data[13]);
                        raw_data.setStock_odo(data[14]);
                        raw_data.setStock_pricce(orderprice); // stock_abpricce
                    } else if (accInfo.getTPProdID().equals("ESUN")) {
                        raw_data.setSo_Change_Price(((EditText) view.findViewById(R.id.ET_ChangePrice)).getText().toString().trim());
                        raw_data.setStock_id(data[1]);//CONTENT_FIELD_STOCKID
                        raw_data.setStock_original_ordersum(Integer.valueOf(data[2]));//CONTENT_FIELD_ORIGINAL_VOL
                        raw_data.setstock_unit(data[4]);//CONTENT_FIELD_UNIT
                        raw_data.setStock_odo(data[9]);// CONTENT_FIELD_ORDER_NUMBER
                        raw_data.setTrade_date(data[11]);//CONTENT_FIELD_TRADE_DATE
                        raw_data.setSTATE(Integer.parseInt(data[12]));//CONTENT_FIELD_STATE
                        raw_data.setStock_market(data[13]);//CONTENT_FIELD_MARKET
                        raw_data.setStock_tradetype(Integer.parseInt(data[14]));//CONTENT_FIELD_TRADETYPE
                        raw_data.setStock_bs(data[15].equals("B") ? 1:0);//CONTENT_FIELD_BS
                        raw_data.setSo_Price_Type(data[16]);//CONTENT_FIELD_PRICETYPE
                        raw_data.setStock_original_price(data[17]);//CONTENT_FIELD_ORIGINAL_PRICE
                        raw_data.setSo_Orcn(data[18]);//CONTENT_FIELD_ORCN
                    } else if (accInfo.getTPProdID().equals("KTDS")) {
                        raw_data.setStock_market(data[11]);
                        if(raw_data.getStock_market().equals("0"))
                            raw_data.setStock_market("S_MARKET_NORMAL");
                        if(raw_data.getStock_market().equals("2"))
                            raw_data.setStock_market("S_MARKET_SHARE");
                        raw_data.setTrade_date(data[12]);
                        raw_data.setStock_odoserial(data[13]);
                        raw_data.setStock_odo(data[14]);
                    }

                    // The raw data is handed over through a static field that getRawData reads
                    // next, so these two steps must stay together and in this order.
                    RawDataExceptions.raw_data = raw_data;
                    String[] rawDatas = RawDataExceptions.getRawData(activity,
                            accInfo.getTPProdID(), "A", CommonInfo.margin);
                    new Base64();

                    trade.setCertID(CertificateUtility.getCertSerial(activity,
                            accInfo.getTPProdID(), userGroup.getMapUserInfo()
                                    .getID()));
                    trade.setCACN(CertificateUtility.getCN(activity, accInfo
                            .getTPProdID(), userGroup.getMapUserInfo().getID()));
                    ou = FS_DB_Utility.getFSOU(activity,
                            accInfo.getTPProdID(), userGroup.getMapUserInfo()
                                    .getID());
                    trade.setOU(ou);

                    // rawDatas[0] is replaced with the trade-filled raw data, and that string is
                    // what signIn signs.
                    rawDatas[0] = TradeHelper.setupRawData(trade,
                            rawDatas);
                    FS_DB_Utility.setOldGCCAbyID(activity,
                            accInfo.getTPProdID(), userGroup.getMapUserInfo()
                                    .getID());
                    // A signing failure is logged and reported, and the telegram below is not
                    // sent.
                    try {
                        sign = CertificateUtility
                                .signIn(
                                        activity,
                                        accInfo.getTPProdID(),
                                        userGroup.getMapUserInfo().getID(),
                                        rawDatas[0],
                                        TPParameters.getInstance().getP7() == 1);
                        trade.setSignCA(sign);
                        Logger.debug("S2=pid==" + accInfo.getTPProdID()
                                + "\nuid==" + userGroup.getMapUserInfo().getID()
                                + "\ndata==" + rawDatas[0] + "\nsign==" + trade.getSignCA()
                                + "\r\n" + CommonInfo.margin);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.debug("S2=pid==" + accInfo.getTPProdID()
                                + "\nuid==" + userGroup.getMapUserInfo().getID()
                                + "\ndata==" + rawDatas[0] + "\r\n"
                                + accountVariable.margin + "\r\n"
                                + e.getMessage());
                        handler.sendMessage(handler.obtainMessage(
                                SHOW_TOAST, ACCInfo.getMessage("SNP_CASIGN_MSG")));
                        return;
                    }
                }
            }

            // Sent through the four-argument overload with isTlist true. That value becomes
            // isATTACH, so the telegram goes out as a trade command.
            String com = TPTelegram.doTradeAlterPrice(
                    userGroup.getMapUserInfo(), trade, SN,
                    PhoneInfo.imei, CommonInfo.margin, "G:"
                            + accInfo.getTPProdID(), userGroup.getUser(0).getID());
            sendSubPageCommand(com, null, true, false);

        } else {
            handler.sendMessage(handler.obtainMessage(
                    SHOW_TOAST, ACCInfo.getMessage("FO_ALERTPRICE_W")));
        }

    }



    /**
     * Passes the branch, account and holder ID to the dialog's KPPARAM query.
     */
    private void executeQueryWithKPPARAM(String BID, String AC, String holderID) {
        dialog.executeQueryWithKPPARAM(BID, AC, holderID);
    }





    /**
     * Returns branch ID plus account number of the current account for the tab. Index 1 is used
     * for the options tab, 3 for overseas futures, 2 for the HK and overseas-stock tabs, and 0
     * otherwise. For example BID "9A" with AC "123" gives "9A123". reloadCurrentPage compares this
     * with a page's reload account.
     */
    private String getAccountString() {
        UserInfo user = UserGroup.getInstance().getMapUserInfo();
        UserDetailInfo accInfo = user.getCurrentAccount(0);
        if (parameter.tab.equals("期權"))
            accInfo = user.getCurrentAccount(1);
        else if (parameter.tab.equals(AccountHelper.TAB_OFUTURES))
            accInfo = user.getCurrentAccount(3);
        else if (parameter.tab.equals("港股") || parameter.tab.equals(AccountHelper.TAB_OSTOCK))
            accInfo = user.getCurrentAccount(2);
        String BA = accInfo.getBID() + accInfo.getAC();

        return BA;
    }

    /**
     * Returns "" when no account is mapped for the current tab mode. Otherwise it returns the
     * mapped account's display name for its owning user.
     */
    private String getDisplayAccountUserName() {
        int mode = getTabMode();
        if (userGroup.getLastMapAccount(mode) == null) {
            return "";
        }
        UserDetailInfo lastAccount = userGroup.getLastMapAccount(mode);
        UserInfo user = userGroup.getUserInfoByUserDetailInfo(lastAccount);
        String showName = lastAccount.getUserShowName(user.getName());
        Logger.debug("getDisplayAccountUserName(" + mode + ") == user:" + user.getID() + "; account:"
                + lastAccount.getBID() + "-" + lastAccount.getAC());
        return showName;
    }



    /**
     * Reads the saved tab label from the "thi" preference, with the securities tab label as
     * default.
     */
    public static String getTabPreference(Context context) {
        String tab = "證券";
        SharePreferenceManager shareManager = new SharePreferenceManager(context);
        shareManager.loadPreference("thi", Context.MODE_PRIVATE);
        tab = shareManager.getString("thi", "證券");
        return tab;
    }

    /**
     * Rewrites pageCommand so its ID, BID, AC, PWD, PWDU and DATA fields use the currently mapped
     * account, then stores the result in the page info or the JSON collection. Fields are split on
     * "," or, when any ";" is present, on ";". The rebuilt command is always joined with ",".
     */
    private void handleAccountCommand() {
        int mode = getTabMode();
        if(userGroup.getLastMapAccount(mode) == null) {
            return;
        }
        String AC = userGroup.getLastMapAccount(mode).getAC();
        String BID = userGroup.getLastMapAccount(mode).getBID();
        String ID = TextUtils.isEmpty(userGroup.getUserInfoByUserDetailInfo(userGroup.getLastMapAccount(mode)).getPersonalID()) ?
                userGroup.getUserInfoByUserDetailInfo(userGroup.getLastMapAccount(mode)).getID() : userGroup.getUserInfoByUserDetailInfo(userGroup.getLastMapAccount(mode)).getPersonalID();
        String pwd = userGroup.getMapUserInfo().getPWD();
        String accstr = BID+AC;
        String command = pageCommand;
        String commandArray[] = pageCommand.split(",");
        if(command.contains(";")){
            commandArray = command.split(";");
        }

        String str = "";
        boolean isACChanged = false;
        // Trace: "BID=01,AC=111,DATA=01111," with mapped BID 02 and AC 222 gives
        // "BID=02,AC=222,DATA=02222,". BID and AC are reassigned to the old values so the DATA
        // replace finds them, which only works when BID and AC come before DATA.
        for (int i = 0; i < commandArray.length; i++) {
            if (!TextUtils.isEmpty(commandArray[i]) && commandArray[i].startsWith("ID=")) {
                String separateStr[] = commandArray[i].split("=");
                commandArray[i] = separateStr[0] + "=" + ID;
            } else if (!TextUtils.isEmpty(commandArray[i]) && commandArray[i].indexOf("BID") >= 0) {
                String separateStr[] = commandArray[i].split("=");
                commandArray[i] = separateStr[0] + "=" + BID;
                if (separateStr.length > 1) {
                    BID = separateStr[1];
                }
            } else if (!TextUtils.isEmpty(commandArray[i]) && commandArray[i].indexOf("AC") >= 0) {
                String separateStr[] = commandArray[i].split("=");
                commandArray[i] = separateStr[0] + "=" + AC;
                if (separateStr.length > 1) {
                    isACChanged = !TextUtils.equals(separateStr[1], AC);
                    // If the command's AC already equals the mapped account, the method returns
                    // and pageCommand is left untouched.
                    if (!isACChanged) {
                        return;
                    }
                    AC = separateStr[1];
                }
            } else if (!TextUtils.isEmpty(commandArray[i]) && commandArray[i].startsWith("PWD=")) {
                String separateStr[] = commandArray[i].split("=");
                commandArray[i] = separateStr[0] + "=" + pwd;
            } else if (!TextUtils.isEmpty(commandArray[i]) && commandArray[i].startsWith("PWDU=")) {
                String separateStr[] = commandArray[i].split("=");
                commandArray[i] = separateStr[0] + "=" + URLEncoder.encode(pwd);
            } else if (!TextUtils.isEmpty(commandArray[i]) && commandArray[i].startsWith("DATA")) {
                commandArray[i] = commandArray[i].replace(BID + AC, accstr);
            }

            // Empty fields are dropped, so ",," sequences collapse in the rebuilt command.
            if (!TextUtils.isEmpty(commandArray[i])) {
                str += "," + commandArray[i];
            }
        }

        str = str.replaceFirst(",", "");
        str += ",";
        this.pageCommand = str;
        if(accountWebView != null  && accountWebView.getPageInfo() != null) {
            accountWebView.getPageInfo().command = pageCommand;
        } else {
            if(jsonCollection != null) {
                jsonCollection.PageCommand = pageCommand;
            }
        }
    }

    /**
     * A command counts as an alteration when it starts with one of the listed codes, or when it
     * equals, ignoring case, a whole entry of the ALTER_COMMAND_LIST setting. Those entries are
     * not treated as prefixes.
     */
    private boolean isAlterCommand(String command) {
        boolean isAlterCommand = false;

        if (command.startsWith("W2001") || command.startsWith("W2002") || command.startsWith("W2003")
                || command.startsWith("W2011") || command.startsWith("W2012") || command.startsWith("W2013")
                || command.startsWith("W2601") || command.startsWith("W2602")
                || command.startsWith("W2701") || command.startsWith("W2702")) {
            isAlterCommand = true;
        }
        String alterCommandList = ACCInfo.getMessage("ALTER_COMMAND_LIST");
        if(!isAlterCommand && !TextUtils.isEmpty(alterCommandList)) {
            String[] alterList = alterCommandList.split(",");
            for(String alterCommand : alterList) {
                if(alterCommand.equalsIgnoreCase(command)) {
                    isAlterCommand = true;
                    break;
                }
            }
        }
        return isAlterCommand;
    }

    /**
     * Returns true when both limits are empty, the up limit starts with 9999 or 9995 while the
     * down limit is "0.01", both limits are "0", or the market type is "06". The price stepping
     * buttons then stop clamping at the limits.
     */
    private boolean isNonLimitStock(STKItem item) {
        boolean isNonLimit = false;
        if(item != null) {
            String upLimit = item.upPrice;
            String downLimit = item.downPrice;
            if ((TextUtils.isEmpty(upLimit) && TextUtils.isEmpty(downLimit))
                    || ((upLimit.startsWith("9999") || upLimit.startsWith("9995")) && downLimit.equals("0.01"))
                    || (upLimit.equals("0") && downLimit.equals("0"))
                    || (item.marketType.equals("06"))) {
                isNonLimit = true;
            }
        }
        return isNonLimit;
    }

    /**
     * Builds a new AccountVariable each time instead of reusing the field, and replaces the
     * previous AccountDialog. onCreate calls it, and onActiveMessageReload calls it again before
     * re-querying.
     */
    private void preapareQueryDialog() {
        // 重查相關
        final AccountVariable accountVariable = new AccountVariable();
        accountVariable.sn = "G:" + ACCInfo.getInstance().getTPProdID() + CommonInfo.getSimpleSN();
        accountVariable.os = "G:" + CommonInfo.getUserAgent();
        accountVariable.imei = PhoneInfo.imei;
        accountVariable.margin = CommonInfo.margin;
        accountVariable.setHKType(CommonInfo.HKType);
        accountVariable.setCNType(CommonInfo.CNType);
        accountVariable.setUSType(CommonInfo.USType);

        dialog = new AccountDialog(tpLibAdapter.TLHelper, ACO, accountVariable);

        dialog.setAccountDialogListener(this);
        dialog.setOnConfirmListener(this);
        dialog.setOnCancelListener(this);
    }

    /**
     * Merges into the kept stockItem, creating it on the first push, then posts BEST_FIVE_PUSH.
     */
    private void pushStockData(STKItem item) {
        if(stockItem == null) {
            stockItem = new STKItem();
        }
        STKItemUtility.updateItem(stockItem, item);

        handler.sendEmptyMessage(BEST_FIVE_PUSH);
    }


    /**
     * criteria has the form "FUNC;TAGS;CODES", for example "showQ;AB;X1,X2,". FUNC and TAGS are
     * kept for showStock. Fewer than three fields, or an empty code list, sends nothing.
     */
    private void querySTKLST(final String criteria) {
        callGetSTK = false;
        String[] stkcmds = criteria.split(";");
        if (stkcmds.length > 2) {
            STKLST_FUNC = stkcmds[0];
            final String var = stkcmds[1];
            String stkString = stkcmds[2];
            STKLST_VAR = var;
            if (TextUtils.isEmpty(stkString)) {
                return;
            }
            final String[] stks = stkString.split(",");
            List<String> list = new ArrayList<>();
            for (String s : stks) {
                if (!TextUtils.isEmpty(s)) {
                    list.add(s);
                }
            }
            if (list.size() > 0) {
                PublishTelegram publish = PublishTelegram.getInstance();
                // The server is chosen from the first non-empty code, while the whole code string,
                // including empty entries, goes into the request.
                String name = publish.getServerName(list.get(0), true);
                if (checkQueryConnectionFailed(name)) {
                    Toast.makeText(activity, "無連線查詢報價資料", Toast.LENGTH_SHORT).show();
                    return;
                }
                String content = FunctionTelegram.getInstance().getSTK(stkString);
                publish.send(name, content, new ICallback() {
                    @Override
                    public void callback(TelegramData data) {
                        // Only a reply with both codes 0 and at least one parsed item is passed
                        // on. Other replies are ignored without a message.
                        if (data.peterCode == 0 && data.gatewayCode == 0) {
                            new STKItem();
                            STKItemArray asynItem = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(data.content));
                            if (asynItem.count > 0) {
                                showStock(asynItem, STKLST_FUNC, STKLST_VAR);
                            }
                        }
                    }

                    @Override
                    public void callbackTimeout() {

                        ToastUtility.showMessage(activity, ACCInfo.getMessage("ERROR_PUBLISH_TIMEOUT"));
                        // Clears only the pending stock quote messages.
                        handler.removeMessages(QUERY_STOCK);
                        handler.removeMessages(SHOW_STOCK);
                    }
                });
            }
        }
    }

    /**
     * Pushes the shared stockItem into each best-five view that exists, so all of them show the
     * same quote.
     */
    private void refreshBestFiveView() {
        if (bestFiveViewForDeleteStock != null) {
            bestFiveViewForDeleteStock.setItemData(stockItem);
            bestFiveViewForDeleteStock.invalidate();
        }
        if (bestFiveViewForChangeVol != null) {
            bestFiveViewForChangeVol.setItemData(stockItem);
            bestFiveViewForChangeVol.invalidate();
        }
        if (bestFiveView != null) {
            bestFiveView.setItemData(stockItem);
            bestFiveView.invalidate();
        }
    }


    /**
     * -1 removes the current history entry, and another index removes that entry.
     */
    private void removeQueueData(int currentIndex) {
        if (currentIndex == -1) {
            accountWebView.removePageInfo();
        } else {
            accountWebView.removePageInfo(currentIndex);
        }
    }

    /**
     * -1 replaces the current history entry, and another index replaces the entry at that index.
     */
    private void replaceQueueData(AccountsObject accountsObject,
                                  String command, int currentIndex) {
        if (currentIndex == -1) {
            accountWebView.setPageInfo(accountsObject, command);
        } else {
            accountWebView.setPageInfo(accountsObject, command, currentIndex);
        }
    }

    /**
     * Clears the best-five views by giving each one an empty STKItem.
     */
    private void resetBestFiveView() {
        if (bestFiveViewForDeleteStock != null) {
            bestFiveViewForDeleteStock.setItemData(new STKItem());
            bestFiveViewForDeleteStock.invalidate();
        }
        if (bestFiveViewForChangeVol != null) {
            bestFiveViewForChangeVol.setItemData(new STKItem());
            bestFiveViewForChangeVol.invalidate();
        }
        if (bestFiveView != null) {
            bestFiveView.setItemData(new STKItem());
            bestFiveView.invalidate();
        }
    }


    /**
     * Posts one RELOAD_QUERY when the page command contains the RE_QUERY marker, and one more for
     * each auto-requery entry it contains. An empty RE_QUERY turns off the first check.
     */
    private void sendReQuery(AccountPageInfoHelper.PageInfo pageInfo) {
        // if command contains RE_QUERY
        if (!accInfo.getRE_QUERY().equals("")) {
            if (pageInfo.command.contains(accInfo.getRE_QUERY())) {
                handler.sendEmptyMessage(RELOAD_QUERY);
            }
        }
        // Each matching entry posts its own RELOAD_QUERY. A command matching RE_QUERY and several
        // auto entries therefore queues several requeries.
        if (accInfo.getACCOUNT_AUTO_REQUERY() != null) {
            String[] autoRequery = accInfo.getACCOUNT_AUTO_REQUERY();
            for (int i = 0; i < autoRequery.length; i++) {
                if (pageInfo.command.contains(autoRequery[i])) {
                    handler.sendEmptyMessage(RELOAD_QUERY);
                }
            }
        }
    }

    /**
     * Recomputes accountNumber and builds the header block with the account label. The label is
     * added only when there is an account number and funcID is not 100162, 100057 or 100163.
     */
    private View setTopMainLayout() {
        SetUserAccountsText();
        LinearLayout top_layout = new LinearLayout(activity);
        top_layout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams lp_layout0 = new LinearLayout.LayoutParams(
                50,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp_layout0.gravity = Gravity.CENTER;

        LinearLayout.LayoutParams lp_layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp_layout.weight = 1;

        LinearLayout main_layout = new LinearLayout(activity);
        main_layout.setOrientation(LinearLayout.VERTICAL);
        main_layout.addView(top_layout);

        if (!TextUtils.isEmpty(accountNumber)) {
            accountLabel = new TextView(activity);
            accountLabel.setGravity(Gravity.LEFT);

            UICalculator.getAutoTextSize(accountLabel, "帳號：" + accountNumber,
                    (int) UICalculator.getWidth(activity),
                    UICalculator.getRatioWidth(activity, 16));
            AccountUtility.setCustomTypeface(activity, accountLabel);
            // For query kind "9" showing the user's own ID, the label text becomes LOGIN_TITLE1
            // plus the ID, masked when HIDE_PERSONAL_ID is on.
            if (parameter.queryKind.startsWith("9")
                    && accountNumber.equals(userGroup.getMapUserInfo().getID())) {
                String displayID = accountNumber;
                if (accInfo.getHIDE_PERSONAL_ID()) {
                    displayID = TPUtil.getShowPersonalUID(accountNumber);
                }
                accountLabel.setText(ACCInfo
                        .getMessage("LOGIN_TITLE1")
                        + displayID);
            }

            // Called while building the header, so onLoadComplete also fires here whenever the
            // page has an account number.
            onLoadComplete();


            int id = this.parameter.funcID;
            if (id != 100162
                    && id != 100057
                    && id != 100163) {
                main_layout.addView(accountLabel);
            }
        }

        return main_layout;
    }

    /**
     * Wires the best-five view on the change-volume tab to stockItem. Without an adapter nothing
     * is set up.
     */
    private void setupBestFiveViewForChangeVol(View curView) {
        if (actionPagerAdapter != null) {
            curView.findViewById(R.id.bestFive_layout).setVisibility(View.VISIBLE);
            bestFiveViewForChangeVol = (BestFiveOrderView) curView.findViewById(R.id.BestFive);
            bestFiveViewForChangeVol.setStageMode(2);
            bestFiveViewForChangeVol.setItemData(stockItem);
            bestFiveViewForChangeVol.setVirtual(false);
            bestFiveViewForChangeVol.setIsOrderPage(true);
            bestFiveViewForChangeVol.setVisibility(View.VISIBLE);
            bestFiveViewForChangeVol.setTextSize(UICalculator
                    .getRatioWidth(activity, 20));
            bestFiveViewForChangeVol
                    .setTopTextSize(UICalculator.getRatioWidth(activity, 18));
            bestFiveViewForChangeVol.setTopHeight(UICalculator.getRatioWidth(
                    activity, 20));
            bestFiveViewForChangeVol.invalidate();
        }
    }

    /**
     * Wires the best-five view on the delete tab to stockItem. Without an adapter nothing is set
     * up.
     */
    private void setupBestFiveViewForDeleteStock(View curView) {
        if (actionPagerAdapter != null) {
            curView.findViewById(R.id.bestFive_layout).setVisibility(View.VISIBLE);
            bestFiveViewForDeleteStock = (BestFiveOrderView) curView.findViewById(R.id.BestFive);
            bestFiveViewForDeleteStock.setStageMode(2);
            bestFiveViewForDeleteStock.setItemData(stockItem);
            bestFiveViewForDeleteStock.setVirtual(false);
            bestFiveViewForDeleteStock.setIsOrderPage(true);
            bestFiveViewForDeleteStock.setVisibility(View.VISIBLE);
            bestFiveViewForDeleteStock.setTextSize(UICalculator
                    .getRatioWidth(activity, 20));
            bestFiveViewForDeleteStock
                    .setTopTextSize(UICalculator.getRatioWidth(activity, 18));
            bestFiveViewForDeleteStock.setTopHeight(UICalculator.getRatioWidth(
                    activity, 20));
            bestFiveViewForDeleteStock.invalidate();
        }
    }

    /**
     * On OK, builds a TradeInfo for the EO change and sends it as a trade command. values[1] and
     * [2] are the volumes, [15] and [16] the order numbers. doChangeEOStockCase picks which fields
     * hold a price: a market price sends "M", and fraction mode sends integer, MPRICE denominator
     * and numerator separately.
     */
    private void showChangeEOStockDialog(final Context ctx,
                                         final View dialogView, final EOItem eoItem,
                                         final String[] values,
                                         final int doChangeEOStockCase) {
        new AlertDialog.Builder(activity)
                .setTitle("改價資訊")
                .setView(dialogView)
                .setPositiveButton(accInfo.getMessage("OK"),
                        new android.content.DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                UserInfo userInfo = userGroup.getMapUserInfo();
                                UserDetailInfo userDetailInfo = userInfo
                                        .getSelectECUserDetailInfo();
                                String SIGN2 = "";
                                TradeInfo tradeInfo = new TradeInfo();
                                tradeInfo.setOriginalVol(values[1]);
                                tradeInfo.setChangeVol(values[2]);
                                tradeInfo.setORDERNO(values[15]);
                                tradeInfo.setONO(values[16]);
                                String eorderprice1 = "";
                                String eorderprice2 = eoItem.MPRICE;
                                String eorderprice3 = "";
                                String etouch1 = "";
                                String etouch2 = eoItem.MPRICE;
                                String etouch3 = "";
                                boolean isShowFraction = CommonUtility
                                        .isShowFractionNumber(eoItem.MPRICE);
                                EditText eo_et_price = dialogView
                                        .findViewById(R.id.eo_et_price);
                                EditText eo_et_price_member = dialogView
                                        .findViewById(R.id.eo_et_price_member);
                                EditText eo_et_touch_price = dialogView
                                        .findViewById(R.id.eo_et_touch_price);
                                EditText eo_et_touch_price_member = dialogView
                                        .findViewById(R.id.eo_et_touch_price_member);

                                // Case meaning matches ChangeEOSTOCK: 0 and 2 read the typed
                                // price, 1 and 3 send "M", and 2 and 3 also read the touch price.
                                // In decimal mode the numerator fields stay empty.
                                switch (doChangeEOStockCase) {
                                    case 1:
                                        eorderprice1 = "M";
                                        break;
                                    case 0:
                                        eorderprice1 = eo_et_price.getText()
                                                .toString().trim();
                                        if (isShowFraction) {
                                            eorderprice3 = eo_et_price_member
                                                    .getText().toString().trim();
                                        }
                                        break;
                                    case 2:
                                        eorderprice1 = eo_et_price.getText()
                                                .toString().trim();
                                        eorderprice2 = eoItem.MPRICE;
                                        if (isShowFraction) {
                                            eorderprice3 = eo_et_price_member
                                                    .getText().toString().trim();
                                            etouch1 = eo_et_touch_price
                                                    .getText().toString().trim();
                                            etouch3 = eo_et_touch_price_member
                                                    .getText().toString().trim();
                                        } else {
                                            etouch1 = eo_et_touch_price
                                                    .getText().toString().trim();
                                        }
                                        break;
                                    case 3:
                                        eorderprice1 = "M";
                                        if (isShowFraction) {
                                            etouch1 = eo_et_touch_price
                                                    .getText().toString().trim();
                                            etouch2 = eoItem.MPRICE;
                                            etouch3 = eo_et_touch_price_member
                                                    .getText().toString().trim();
                                        } else {
                                            etouch1 = eo_et_touch_price
                                                    .getText().toString().trim();
                                            etouch2 = eoItem.MPRICE;
                                        }
                                        break;
                                }
                                tradeInfo.setEORDERPRICE1(eorderprice1);
                                tradeInfo.setEORDERPRICE2(eorderprice2);
                                tradeInfo.setEORDERPRICE3(eorderprice3);
                                tradeInfo.setETOUCH1(etouch1);
                                tradeInfo.setETOUCH2(etouch2);
                                tradeInfo.setETOUCH3(etouch3);
                                if (TPParameters.getInstance().isCERT64()) {
                                    tradeInfo.setCERT64(AccountUtility.getCERT64(ctx, userInfo));
                                }
                                tradeInfo.setOU(FS_DB_Utility.getFSOU(ctx,
                                        accInfo.getTPProdID(), userInfo.getID()));

                                // Signing is needed only for accounts marked isNeedCA. RAWEP
                                // parameters select the parameter-built signature; otherwise a
                                // raw-data signature is made with the stored certificate.
                                if (userInfo.getSelectFCUserDetailInfo()
                                        .isNeedCA()) {
                                    if (TPParameters.getInstance().getRAWEP() != null) {
                                        Hashtable tb_raw = TPParameters.getInstance().getRAWEP();
                                        Hashtable<String, String> paramS = TPUtil.setupRAWDATA(ctx, tb_raw,
                                                tradeInfo,
                                                userGroup.getMapUserInfo(),
                                                accInfo.getTPProdID(),
                                                accInfo.getTPProdID(),
                                                CommonInfo.getSN(),
                                                "G:" + CommonInfo.getUserAgent(),
                                                PhoneInfo.imei,
                                                CommonInfo.margin);
                                        // If building SIGN2 throws, SHOW_CONFIRM_DIALOG is posted and SIGN2
                                        // stays empty. The code then carries on to formatSign and
                                        // sends the command anyway.
                                        try {
                                            SIGN2 = TPParameters.getInstance().getRAWEP_String(paramS);
                                        } catch (Exception e) {
                                            handler.sendMessage(handler.obtainMessage(SHOW_CONFIRM_DIALOG, e.getMessage()));
                                            e.printStackTrace();
                                        }
                                        accountWebView.formatSign(tradeInfo, SIGN2);
                                    } else {
                                        // 產生 ClientSign
                                        RawDataObj raw_data = new RawDataObj();
                                        raw_data.setAccount_type(userDetailInfo.getTYPE());
                                        raw_data.setAccount_BID(userDetailInfo.getBID());
                                        raw_data.setAccount_AC(userDetailInfo.getAC());
                                        raw_data.setAccount_ID(userInfo.getID());
                                        // Only the product compared here adds password, order
                                        // number values[17], IP and volume to the raw data.
                                        if (accInfo.getTPProdID()
                                                .toUpperCase(Locale.US)
                                                .equals("MLS")) {
                                            raw_data.setAccount_PW(userInfo.getPWD());
                                            raw_data.setFo_Odo(values[17]);
                                            raw_data.setAccount_ip(userInfo.getIP());
                                            raw_data.setFo_Vol(tradeInfo.getSubvol());
                                        }
                                        RawDataExceptions.raw_data = raw_data;
                                        String[] strArray = RawDataExceptions.getRawData(
                                                ctx,
                                                accInfo.getTPProdID(),
                                                "13", CommonInfo.margin);
                                        new Base64();
                                        tradeInfo.setCertID(CertificateUtility.getCertSerial(
                                                ctx,
                                                accInfo.getTPProdID(),
                                                userInfo.getID()));
                                        tradeInfo.setCACN(CertificateUtility.getCN(
                                                ctx,
                                                accInfo.getTPProdID(),
                                                userInfo.getID()));
                                        tradeInfo.setOU(FS_DB_Utility.getFSOU(
                                                ctx,
                                                accInfo.getTPProdID(),
                                                userInfo.getID()));

                                        strArray[0] = TradeHelper
                                                .setupRawData(tradeInfo, strArray);
                                        FS_DB_Utility.setOldGCCAbyID(
                                                ctx,
                                                accInfo.getTPProdID(),
                                                userInfo.getID());
                                        // If signing throws, a confirm dialog reports it and the
                                        // change is not sent.
                                        try {
                                            String sign = CertificateUtility.signIn(
                                                    ctx,
                                                    accInfo.getTPProdID(),
                                                    userInfo.getID(),
                                                    strArray[0],
                                                    TPParameters.getInstance().getP7() == 1
                                                            ?
                                                            true
                                                            : false);
                                            tradeInfo.setSignCA(sign);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            Logger.debug("S2=pid=="
                                                    + accInfo.getTPProdID()
                                                    + "\n"
                                                    + "uid=="
                                                    + userInfo.getID()
                                                    + "\n"
                                                    + "data=="
                                                    + strArray[0]
                                                    + "\n"
                                                    + CommonInfo.margin
                                                    + "\n"
                                                    + e.getMessage());
                                            handler.sendMessage(handler.obtainMessage(
                                                    SHOW_CONFIRM_DIALOG,
                                                    ACCInfo.getMessage("SNP_CASIGN_MSG")));
                                            return;
                                        }
                                    }

                                }
                                String command = TPTelegram.doEOTradeChange(
                                        userInfo,
                                        tradeInfo,
                                        CommonInfo.getSN(),
                                        PhoneInfo.imei,
                                        CommonInfo.margin,
                                        "G:" + accInfo.getTPProdID());
                                // isTlist true becomes the trade flag in the four-argument
                                // overload, so the change goes out as a trade command.
                                sendSubPageCommand(command, null, true, false);

                            }

                        }).setNegativeButton(accInfo.getMessage("CANCEL"), null).show();
    }


    /**
     * 檢查是否顯示新的查詢按鈕
     */
    private boolean showHeaderQueryButton(String AccountRM, String RM,
                                          boolean isMultiple) {
        // Returns true when alwaysShowQuery is set, or when the query kind resolves to "MULTI" or
        // isMultiple is set and the command is not on the hide-query list.
        boolean hasQueryButton = false;
        String tmpRM = AccountHelper.checkQueryTypeToCallDialog(RM, isMultiple);
        if (tmpRM.equals("MULTI") || isMultiple) {
            if (!AccountHelper.isHideQuery(AccountRM)) {
                hasQueryButton = true;
            }
        }
        if (alwaysShowQuery) {
            return true;
        }
        return hasQueryButton;
    }


    /**
     * 刪單 or 改量跳出提示框
     */
    private void soActionConfirmDialog(String title, String message,
                                       final String[] values, final int tableID,
                                       final String action) {

        DratetoDialog.Builder builder = new DratetoDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(accInfo.getMessage("OK"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (TPLoginDialog.isFastDoubleClick()) {
                            return;
                        }

                        // The action is matched against the tab label text, and the view of tab
                        // tableID supplies the typed fields.
                        if ("刪單".equals(action)) {
                            accountWebView.startDeleteStock(values, actionPagerAdapter.viewList.get(tableID));
                        } else if ("改量".equals(action)) {
                            accountWebView.doAlterSTOCK(actionPagerAdapter.viewList.get(tableID), values);
                        } else if (ACCInfo.getMessage("ORDER_ALERTPRICE_MENU").equals(action)) {
                            doChangeSOStock(activity, actionPagerAdapter.viewList.get(tableID), values);
                        }
                    }
                });

        builder.setNegativeButton(accInfo.getMessage("CANCEL"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.show();
    }

    /**
     * Runs after the web page finishes loading, so the quote script has a page to update.
     * callGetSTK makes this happen once per page.
     */
    @Override
    public void DoAfterPageFinished() {
        if (callGetSTK) {
            handler.sendMessage(handler.obtainMessage(
                    QUERY_STOCK,
                    accountsObject2.getSTKLST()));
        }
    }
	/**
	 * Script sent with the auto-reload settings, copied from the reply's ARELOADSCRIPT.
	 */
	protected String autoReloadScript;
	/**
	 * Holds the auto-reload delay in ms, not a page number: the reply's ARELOAD seconds times
	 * 1000, so "5" gives 5000. callback and callbackFailHandle use it as the delay for
	 * RESEND_TP_COMMAND.
	 */
	protected int currentPage;

	/**
	 * Hook for subclasses. doSOAction stops a price change when this returns false.
	 */
	protected boolean allowSubPage(String command) {
		return true;
	}

	@Override
	public void changePrice(Context context, View rootView, String[] selectedItem) {
		doChangeSOStock(activity, rootView, selectedItem);
	}

	@Override
	public void alterStock(View rootView, String[] selectedItem) {
		accountWebView.doAlterSTOCK(rootView, selectedItem);
	}

	/**
	 * Resets the per-query flags after a failure or error, so the next reply neither clears the
	 * history nor renders as a delayed reload.
	 */
	protected void clearFlag() {
		isCommandChanged = false;
		delayActiveMsg = false;
		accountWebView.setKeepPage(false);
	}

	/**
	 * Clears the query selection. During an auto-reload it reschedules the resend after
	 * currentPage ms, so failures do not end the reload loop. Otherwise it stops the progress
	 * dialog, shows msg, and for funcID 100121 opens the menu.
	 */
	protected void callbackFailHandle(String msg) {
		userGroup.getQuerySelectData().clear();
		if (hasPendingReload) {
			if (handler.hasMessages(RESEND_TP_COMMAND)) {
				handler.removeMessages(RESEND_TP_COMMAND);
			}
			// Any queued resend is removed first, so at most one is pending.
			Message m = handler.obtainMessage(RESEND_TP_COMMAND);
			handler.sendMessageDelayed(m, currentPage);
		} else {
			tpLibAdapter.TLHelper.stopProgressDialog();
			showSimpleAlertDialog(msg);

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (parameter.funcID == 100121) {
						Bundle bundle = new Bundle();
						bundle.putString("FunctionType", "EventManager");
						bundle.putString("FunctionEvent", "Menu");
						bundle.putBundle("Config", new Bundle());
						function.doFunctionEvent(bundle);
					}
				}
			});
		}
	}

	
	/**
	 * Starts the first query for function pages opened by funcID and returns true when it handled
	 * the ID. It returns false for IDs it does not know, and the caller must then start the page
	 * another way.
	 */
	public boolean RunOptionFunc() {
		boolean flag = false;
		if (parameter.funcID == 100119) {
			if (AddTradeMode && !accInfo.isMultiSecurities()) {
				parameter.funcSelectIndex = 0;
				RunTlistFunc();
			} else {
				parameter.funcList = ACO.getTLIST();
				parameter.funcSelectIndex = 0;
				// With a TCOMMAND set, the matching TLIST row is chosen. The loop does not break,
				// so the last match wins, and without a match row 0 is used.
				if (!ACO.getTCOMMAND().equals("")) {
					for (int i = 0; i < parameter.funcList.length; i++) {
						if (ACO.getTCOMMAND().equals(parameter.funcList[i][1])) {
							parameter.funcSelectIndex = i;
						}
					}
				}
				String[] data = parameter.funcList[parameter.funcSelectIndex];
				String code = data[1];
				String command = data[2];
				executeQuery(code, command, null, null);
			}
			flag = true;
		} else if (parameter.funcID == 100163) {
			parameter.funcSelectIndex = 0;
			String text = ACO.getAGREESIGN();
			parameter.funcList = new String[][] { { "線上簽署", "@AGREESIGN", text } };
			executeQuery("@AGREESIGN", text, null, null);
			flag = true;
		} else if (parameter.funcID == 100179) {
			parameter.funcSelectIndex = 0;
			parameter.funcList = ACO.getLIST();
			RunTlistFloatingFunc(0);
			flag = true;
		} else if (parameter.funcID == 100180) {
			Bundle bundle = new Bundle();
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "PersonalInfo");

			Bundle extra = new Bundle();
			extra.putSerializable("user", UserGroup.getInstance().getMapUserInfo());
			bundle.putBundle("Config", extra);
			function.doFunctionEvent(bundle);
			flag = true;
		} else if (parameter.funcID == 100187) {
			parameter.funcSelectIndex = 0;
			String text = ACO.getACCINFO();
			parameter.funcList = new String[][] { { "個人資料", "@W3116", text } };
			executeQuery("@W3116", text, null, null);
			flag = true;
		} else if ((parameter.funcID == 100122) && !TextUtils.isEmpty(parameter.OPTYPE)) {
			sendSubPageCommand(ACO.getLink_Func().get(parameter.OPTYPE), "", true);
			parameter.OPTYPE = "";
			flag = true;
		} else if (parameter.funcID == 100121 || parameter.funcID == 100001) {
			if (this.LISTMODE == 0) {
				parameter.funcList = ACO.getLIST();
			} else if (this.LISTMODE == 1) {
				parameter.funcList = ACO.getFOLIST();
			} else if (this.LISTMODE == 2) {
				parameter.funcList = ACO.getGLIST();
			} else if (this.LISTMODE == 3) {
				parameter.funcList = ACO.getELIST();
			} else if (this.LISTMODE == 4) {

				String[][] tmp = (String[][]) Array.newInstance(String.class, 1, 3);
				String temp = ACO.getLink_Func().get(this.GOFUNCSTR);

				parameter.funcList = null;

				parameter.funcList = tmp;
				parameter.funcList[0][1] = this.GOFUNCSTR;
				parameter.funcList[0][2] = temp;

			}

			// Selects the row whose code equals GOFUNCSTR. Without a match funcSelectIndex keeps
			// its earlier value, which must already be a valid index.
			for (int i = 0; i < parameter.funcList.length; i++) {
				if (parameter.funcList[i][1].equals(this.GOFUNCSTR)) {
					parameter.funcSelectIndex = i;
				}
			}

			String[] data = parameter.funcList[parameter.funcSelectIndex];
			String code = data[1];
			String command = data[2];
			executeQuery(code, command, null, null);
			flag = true;
		}
		return flag;
	}

	/**
	 * Runs TLIST row selectedIndex. Nothing happens when ACO or its TLIST is null, and the index
	 * must be in range.
	 */
	public void RunTlistFloatingFunc(int selectedIndex) {
		if (ACO == null || ACO.getTLIST() == null) {
			return;
		}

		parameter.isTlist = true;
		String[] data = ACO.getTLIST()[selectedIndex];
		String code = data[1];
		String command = data[2];
		executeQuery(code, command, null, null);
	}

	/**
	 * Resends the current page so it shows fresh data after an active message. Without history,
	 * the JSON collection's command is resent. Otherwise it resends only when the page asked for
	 * active-message reloads for this account, or the command holds one of the listed function
	 * codes. delayActiveMsg marks the reply as a reload.
	 */
	protected void reloadCurrentPage() {
		if ((accountWebView == null || accountWebView.pageInfoHelper.isEmpty())) {
			String command = jsonCollection.PageCommand;
			delayActiveMsg = true;
			dialog.subStart(command, false);
		} else {
			AccountPageInfoHelper.PageInfo pageInfo = accountWebView.getPageInfo();
			if (pageInfo == null) {
				return;
			}
			String command = accountWebView.getPageInfo().command;

			if (pageInfo.reload4ActiveMsg) {
				// 處理多帳號的情況
				UserInfo userInfo = UserGroup.getInstance().getMapUserInfo();
				String account = getAccountString();

				// The reload account matches when it is empty, equals branch ID plus account
				// number for the tab, or equals the user ID.
				if (TextUtils.isEmpty(pageInfo.reloadAccount) || pageInfo.reloadAccount.equals(account) || pageInfo.reloadAccount.equals(userInfo.getID())) {
					delayActiveMsg = true;
					dialog.subStart(command, false);
					return;
				}
			}

			command = accountWebView.getPageInfo().command;
			if (command.contains("W3005") || command.contains("W3001")
					|| command.contains("W3102") || command.contains("W3101")
					|| command.contains("W3031") || command.contains("W3035")) {
				delayActiveMsg = true;
				dialog.subStart(command, false);
			}
		}
	}

	/**
	 * Cancels a posted reload and posts a new one to run at once.
	 */
	protected void restartActiveMsgReload() {
		if (isReloadRunnableRunning) {
			isReloadRunnableRunning = false;
			reloadHandler.removeCallbacks(mReloadRunnable);
		}
		isReloadRunnableRunning = true;
		reloadHandler.post(mReloadRunnable);
	}

	/**
	 * Hook for subclasses, called once the header and page have been built.
	 */
	protected void onLoadComplete() {
	}

	/**
	 * Besides its use as a back hook, doSOAction reads this to pick the unit label for volume
	 * changes: true shows 張, false 單位.
	 */
	protected boolean isCustomBackHandled() {
		return false;
	}

	/**
	 * Returns true only when active pop messages are on, the reply's MSGACT contains "RELOAD" and
	 * its CODE is not "-1". callback then shows SHOW_ACTIVE_MSG instead of SHOW_ALERT.
	 */
	protected boolean shouldReloadOnMessage(AccountsObject accountsObject) {

		if (accountsObject == null || TextUtils.isEmpty(accountsObject.getMSGACT()) || !ACCInfo.getInstance().isACTIVE_POP_MSG()) {
			return false;
		}

		String halt = accountsObject.getCODE();
		if (!TextUtils.isEmpty(halt) && halt.equals("-1")) {
			return false;
		}

		if (accountsObject.getMSGACT().contains("RELOAD")) {
			return true;
		}

		return false;
	}

	protected void handleActiveMessage(ActiveMessage msg) {
		String contentKey = "";
		String funcKey = "";
		String marketType = msg.marketType;
		String type = msg.type;
		
		// A message without a market or type is ignored.
		if(marketType == null || type == null) {
			return;
		}

		if (marketType.equals("S")) {
			contentKey = type.equals("ORDER") ? "ActivePopMsg_S_ORDER" : "ActivePopMsg_S_DEAL";
			funcKey = "LIST";
		} else if (marketType.equals("F")) {
			contentKey = type.equals("ORDER") ? "ActivePopMsg_F_ORDER" : "ActivePopMsg_F_DEAL";
			funcKey = "FOLIST";
		} else if (marketType.equals("E")) {
			contentKey = type.equals("ORDER") ? "ActivePopMsg_E_ORDER" : "ActivePopMsg_E_DEAL";
			funcKey = "ELIST";
		} else if (marketType.equals("G")) {
			contentKey = type.equals("ORDER") ? "ActivePopMsg_G_ORDER" : "ActivePopMsg_G_DEAL";
			funcKey = "GLIST";
		}

		if (TextUtils.isEmpty(contentKey) || TextUtils.isEmpty(funcKey)) {
			return;
		}

		if (funcKey.equals("LIST")) {
			this.LISTMODE = 0;
		} else if (funcKey.equals("FOLIST")) {
			this.LISTMODE = 1;
		} else if (funcKey.equals("GLIST")) {
			this.LISTMODE = 2;
		} else if (funcKey.equals("ELIST")) {
			this.LISTMODE = 3;
		} else {
			this.LISTMODE = 0;
		}

		String msgStr = ACCInfo.getInstance().getMessage(contentKey);

		String[] msgArr = msgStr.split("_");

		this.GOFUNCSTR = "@" + msgArr[0];

		this.isCommandChanged = true;
		this.activeMsgIndex = 0;
		dialog.setActiveMessageAccount(msg.getAccount());
		
		String code = "@" + msgArr[0];
		AccountsObject aco = UserGroup.getInstance().getACO();
		AccountMenuHelper menuHelper = aco.getAccountMenuHelper();
		String tTitle = null;
		String tCode = null;
		String tCommand = null;
		if (!TextUtils.isEmpty(code)) {
			AccountMenuHelper.MenuItem menuItem = menuHelper.findMenuItemByCode(code);
			if (menuItem != null) {
				tCode = code;
				tCommand = menuItem.itemCommand;
				tTitle = menuItem.itemName;
			} else {
				tCode = code;
				tCommand = aco.getLink_Func().get(tCode);
			}
		}

		// A name lookup is tried when no command was found. It uses tTitle, which is set only when
		// the code lookup found a menu item.
		if (TextUtils.isEmpty(tCommand)) {
			AccountMenuHelper.MenuItem menuItem = menuHelper.findMenuItemByName(tTitle);
			if (menuItem != null) {
				tCommand = menuItem.itemCommand;
				tCode = menuItem.itemCommandCode;
			}
		}

		parameter.pageTitle = tTitle;
		parameter.funcID = 100121;
		parameter.setPageSourceCommand(tCode + "=" + tCommand);
		// The arguments are passed in the order code, command, account. onActiveMessageReload's
		// parameters bid, ac and command receive them in that order.
		onActiveMessageReload(tCode, tCommand, msg.getAccount(), parameter);
	}
	
	/*此方法如果需要自行設定此tab為哪一個, 則改寫以下方法回傳TabMode即可*/
	protected int getTabMode() {
		// Maps the tab label to a mode: empty or the securities label 0, options 1, funds 6,
		// overseas stock 2, overseas futures 3. Any other label gives 0. The mode selects the
		// mapped account in UserGroup.
		int tabMode = 0;
		if(TextUtils.isEmpty(parameter.tab)) {
			tabMode = 0;
		}
		else if(TextUtils.equals(parameter.tab, "證券")) {
			tabMode = 0;
		}
		else if(TextUtils.equals(parameter.tab, "期權")) {
			tabMode = 1;
		}
		else if(TextUtils.equals(parameter.tab, "基金")) {
			tabMode = 6;
		}
		else if(TextUtils.equals(parameter.tab, AccountHelper.TAB_OSTOCK)) {
			tabMode = 2;
		} else if(TextUtils.equals(parameter.tab, AccountHelper.TAB_OFUTURES)) {
			tabMode = 3;
		}

		return tabMode;
	}

	/**
	 * Steps back through the page history. An entry with the same command as the current page is
	 * skipped by recursing, so repeated entries do not show the same page twice. An empty history
	 * leaves the fragment through onBackPressed.
	 */
	protected void onHistoryBack() {
		Logger.debug("onHistoryBack()");
		AccountPageInfoHelper.PageInfo historyPage = accountWebView.getHistoryBack();
		if (accInfo.isACTIVE_POP_MSG()) {
			stopActiveMsgReload();
		}
		if (historyPage != null) {
			Logger.debug("onHistoryBack() == historyPage.command : " + historyPage.command);
			Logger.debug("onHistoryBack() == pageCommand : " + pageCommand);
			if (historyPage.command != null && historyPage.command.equals(pageCommand)) {
				onHistoryBack();
			} else {
				// Restores page data, command, caption and page info from the history entry before
				// re-rendering, so header and title match the earlier page.
				accountsObject2 = historyPage.object;
				pageCommand = historyPage.command;
				CAP = historyPage.caption;
				pageInfo = historyPage;
				accountWebView.setRELOAD(true);
				setupHeader();
				if (accountsObject2.getSTKLST() != null) {
					callGetSTK = true;
				}
				if (accountsObject2.getSTKLST() != null) {
					callGetSTK = true;
				}

				// May post RELOAD_QUERY messages if the earlier page asks to be requeried.
				sendReQuery(historyPage);

				// For this product ID the earlier page is queried again from the server. Other
				// products re-render the cached reply.
				if (accInfo.getTPProdID().equals("CHS")) {
					dialog.subStart(pageCommand, false);
				} else {
					accountWebView.setWebViewData(accountsObject2, pageCommand);
					accountWebView.setupWebViewContent(accountsObject2.getHTML(), accountsObject2.getWebButtonGroup());
				}
			}
		} else {
			onBackPressed();
		}
	}
	

	/**
	 * Hook for subclasses to style caption text. Here it only sets the text.
	 */
	protected void setCaptionText(TextView textView, String title) {
		textView.setText(title);
	}

	/**
	 * Handles a parsed TP reply. On success it chooses, in this order, auto-reload handling, the
	 * no-data toast, message alerts, a detail dialog, and finally a page rebuild through GET_VIEW.
	 * On failure it restores the account mapped before the query and runs failure handling.
	 * Branches that return early skip the final stopWebViewProgress.
	 */
	@Override
	public void callback(TPTelegramData tpData) {
		// Replies that arrive after the view is gone are dropped.
		if (viewDestroyed) {
			return;
		}
		if (tpData.gatewayCode == 0 && tpData.peterCode == 0) {
			tpLibAdapter.TLHelper.stopProgressDialog();
			// For the CAP product with an existing collection, the reply replaces jsonCollection
			// and skips the AccountsObject handling, going straight to GET_VIEW.
			if ((accInfo.getTPProdID().equals("CAP")) && jsonCollection != null) {
				this.jsonCollection = (JSONCollection) tpData.tp;
			} else {

				AccountsObject accountsobject = (AccountsObject) tpData.tp;
				if (accountsobject != null && accountsobject.getARELOAD() != null) {
					// ARELOAD must be a whole number of seconds, or parseInt throws. For example
					// "3" gives a 3000 ms resend delay.
					currentPage = Integer.parseInt(accountsobject.getARELOAD()) * 1000;
					publishCommand = accountsobject.getARELOADURL();
					autoReloadScript = accountsobject.getARELOADSCRIPT();
					// Any RESEND_TP_COMMAND already queued is removed first, so only one auto-reload is
					// ever pending.
					if (handler.hasMessages(RESEND_TP_COMMAND))
						handler.removeMessages(RESEND_TP_COMMAND);
					if (currentPage > 0) {
						Message m = handler.obtainMessage(RESEND_TP_COMMAND);
						handler.sendMessageDelayed(m, currentPage);
					}
				} else if (hasPendingReload && accountsobject != null) {
					accountNo = accountsobject.getDATA();
					handler.sendEmptyMessage(UPDATE_EO_STOCK);
					Message m = handler.obtainMessage(RESEND_TP_COMMAND);
					handler.sendMessageDelayed(m, currentPage);
					return;
				}

				if (accountsobject == null) {
					String msgString = tpData.message;
					if (TextUtils.isEmpty(msgString)) {
						// An APPFEX reply without a message is a step of an upload and advances
						// the upload progress instead of showing the no-data toast.
						if (!tpData.funcID.equals("APPFEX")) {
							msgString = "無資料回傳!!";
							handler.sendMessage(handler.obtainMessage(SHOW_TOAST, msgString));
						} else {
							handler.sendEmptyMessage(SHOW_UPLOAD_PROGRESS);
						}
					} else {
						handler.sendMessage(handler.obtainMessage(SHOW_TOAST, msgString));
					}
					return;
				}

				this.activeMsgAccount = (TextUtils.isEmpty(accountsobject.getRELOAD())) ? ""
						: accountsobject.getRELOAD();
				if (!TextUtils.isEmpty(accountsobject.getMSG())) {
					// Order replies stop after showing their alert. Other replies with an action
					// message go on to render the page behind the alert.
					boolean isOrderMode = tpData.parse_funcID.startsWith("W8001") || tpData.parse_funcID.startsWith("WBNK");

					String act = null;
					String temp = null;
					String command = null;
					if (accountsobject.getMSGACT() != null) {
						// A MSGACT ending in RELOAD shows the message with the current page
						// command. SHOW_ACTIVE_MSG is used when shouldReloadOnMessage allows it,
						// otherwise SHOW_ALERT.
						if (accountsobject.getMSGACT().endsWith("RELOAD")) {
							hasPendingReload = false;
							if (accountWebView != null) {
								command = accountWebView.getPageInfo().command;
							} else {
								command = jsonCollection.PageCommand;
							}
							Logger.debug("AccountsDetail:callback() == RELOAD,command=" + command);
							AlertMsgObj msgObj = new AlertMsgObj(accountsobject.getMSG(), command);
							msgObj.isReload = true;
							accountWebView.setRELOAD(true);

							if (shouldReloadOnMessage(accountsobject)) {
								handler.sendMessage(handler.obtainMessage(SHOW_ACTIVE_MSG, msgObj));
							} else {
								handler.sendMessage(handler.obtainMessage(SHOW_ALERT, msgObj));
							}
							return;
						} else {
							// An action starting with "@" is a key into the reply's linked
							// functions, and the command found there is what the alert runs.
							if (accountsobject.getMSGACT().startsWith("@")) {
								act = accountsobject.getMSGACT();
								temp = accountsobject.getLink_Func().get(act);
								command = temp;
							} else {
								temp = accountsobject.getMSGACT();
								command = temp;
							}

							AlertMsgObj msgObj = new AlertMsgObj(accountsobject.getMSG(), command);
							if (!TextUtils.isEmpty(act)) {
								msgObj.commandKey = act;
							}
							msgObj.msgAct = accountsobject.getMSGACT();
							handler.sendMessage(handler.obtainMessage(SHOW_ALERT, msgObj));

							if (isOrderMode) {
								stopWebViewProgress();
								return;
							}
						}
					}

					else {
						// A W2801 reply without an action shows its message and then resends the
						// current page command to refresh the list.
						if (tpData.parse_funcID.startsWith("W2801")) {
							showSimpleAlertDialog(accountsobject.getMSG());
							String vgetBackCmd = accountWebView.getPageInfo().command;
							sendSubPageCommand(vgetBackCmd, null, false);
							return;
						}
						showSimpleAlertDialog(accountsobject.getMSG());
						stopWebViewProgress();
						return;
					}
				}

				if (accountsobject.getDLG() != null) {
					handler.sendMessage(handler.obtainMessage(SHOW_DETAIL_DIALOG, accountsobject));
					stopWebViewProgress();
					return;
				}

				if (isCommandChanged) {
					accountWebView.clearQueue();
					isCommandChanged = false;
				}

				// Only the W3093 reply with IBT text turns account switching on. Any other reply
				// on such a page turns it off.
				if (accInfo.getTendyInfo() && accountDetailView != null) {
					String W_3093 = "W3093";
					if (tpData.parse_funcID.equals(W_3093) && accountsobject.getIBT().length() > 0) {
						isAccountSwitching = true;
						ibtContent = accountsobject.getIBT();
					} else {
						isAccountSwitching = false;
					}
				}
				// A reply caused by reloadCurrentPage renders in reload mode and makes the next
				// alert click only close the alert.
				if (delayActiveMsg) {
					accountWebView.setRELOAD(true);
					delayActiveMsg = false;
					dialogBusy = true;
				}
				// Listed order functions get a done notice when the reply carries no message of
				// its own.
				if ((tpData.parse_funcID.startsWith("W2001") || tpData.parse_funcID.startsWith("W2002")
						|| tpData.parse_funcID.startsWith("W2011") || tpData.parse_funcID.startsWith("W2012")
						|| tpData.parse_funcID.startsWith("W1801") || tpData.parse_funcID.startsWith("W2801"))
						&& accountsobject.getMSG() == null) {
					showSimpleAlertDialog(ACCInfo.getMessage("A_DONE"));
				}

				if (((tpData.parse_funcID.startsWith("W2012") || tpData.parse_funcID.startsWith("W2011")) || (tpData.parse_funcID
						.startsWith("W2001") || tpData.parse_funcID.startsWith("W2002")))) {
					accountWebView.setRELOAD(true);
				}

				accountsObject2 = accountsobject;
				
				// A page marked keep-page requeries at once, using the stripped reload command.
				if (accountWebView.isKeepPage()) {
					handler.sendEmptyMessage(RELOAD_QUERY);
				}

				// A reply carrying a URL is handed to SHOW_URL_DATA and returns before GET_VIEW and
				// before stopWebViewProgress below.
				if (!TextUtils.isEmpty(accountsobject.getURL())) {
					handler.sendMessage(handler.obtainMessage(SHOW_URL_DATA, accountsobject));
					return;
				}
			}
			
			handler.sendEmptyMessage(GET_VIEW);
		} else {
			if (parameter.lastAccountInfo != null && parameter.lastAccountDetailInfo != null) {
				userGroup.setMapUserInfo(parameter.lastAccountInfo, 0);
				userGroup.mapCurrentAccount(parameter.lastAccountDetailInfo);
			}
			clearFlag();
			callbackFailHandle(tpData.message);

		}
		stopWebViewProgress();
	}


	@Override
	public void callbackTimeout(String funcID, String tpCode) {
		if (viewDestroyed) {
			return;
		}
		tpLibAdapter.TLHelper.stopProgressDialog();
		stopWebViewProgress();
		showSimpleAlertDialog(ACCInfo.getMessage("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
	}

    /**
     * Sets up the action bar views found by tag: back button, title and right query button. The
     * title comes from the page caption, else from CAP or the page title, else from setupTitle. It
     * must run after rootView is inflated.
     */
    protected void setupHeader(){
        final TextView tv = (TextView) rootView.findViewWithTag("Text");
        final Button btnLeft = (Button) rootView.findViewWithTag("BtnLeft");
        btnLeft.setText(messageProperties.getProperty("BACK", "返回"));
        rootView.findViewWithTag("BtnLeft").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With a web view page shown, back walks the page history. Otherwise it leaves the
                // fragment.
                if (accountWebView != null && accountDetailView != null) {
                    onHistoryBack();
                } else {
                    onBackPressed();
                }

            }
        });
        headerRightButton = (Button) rootView.findViewWithTag("BtnRight");

        boolean show = showHeaderQueryButton(pageCommand, parameter.queryKind, parameter.isNewQuery);
        String inquiry = ACCInfo.getMessage("QUERY");

        // funcID 100163 shows the button only on the first page, as an account switch. If show is
        // false the button is hidden below anyway.
        if (parameter.funcID == 100163) {
            if (!accountWebView.pageInfoHelper.isFirstPage()) {
                headerRightButton.setVisibility(View.INVISIBLE);
            } else {
                headerRightButton.setVisibility(View.VISIBLE);
            }
            inquiry = "切換帳號";
        }

        if (accInfo.getTPProdID().equals("CAP")) {
            inquiry = "查詢條件";
        }

        if (show) {
            setCaptionText(headerRightButton, inquiry);
            // initView true makes the click post SET_QUERY_PARAMS with page_source_command, which
            // has the "code=command" form that message expects.
            OnQueryButtonClickListener listener = new OnQueryButtonClickListener(accountWebView, parameter.code, parameter.page_source_command, alwaysShowQuery);
            listener.setInitView(true);
            headerRightButton.setOnClickListener(listener);
        } else {
            headerRightButton.setVisibility(View.INVISIBLE);
        }

        if (pageInfo != null && !TextUtils.isEmpty(pageInfo.caption)) {
            accountType = pageInfo.caption;
        } else if (parameter != null && !TextUtils.isEmpty(parameter.pageTitle)) {
            if (TextUtils.isEmpty(CAP)) {
                accountType = parameter.pageTitle;
            } else {
                accountType = CAP;
            }
        } else {
            setupTitle();
        }

        // The title gets half the screen width minus a margin, and its text is shrunk to fit.
        UICalculator.getAutoTextSize(tv, accountType, (int) (UICalculator.getWidth(activity) / 2.0f) - (int) UICalculator.getRatioWidth(activity, 30), UICalculator.getRatioWidth(activity, 16));

    }


    @Override
    public void deleteStock(String[] value, View view) {
        accountWebView.startDeleteStock(value, view);
    }

    @Override
    public void doCheckPWDInput(View view, String command, boolean isShowInput) {
        accountWebView.checkPWDInput(view, command, isShowInput);
    }

    /**
     * Wires the best-five view on the change-price tab. Tapping a bid or ask copies that price
     * into ET_ChangePrice unless the price is empty, "99999.9999", a market-price label, "--" or
     * "0".
     */
    protected void setupBestFiveViewForOrder(View view) {
        if (actionPagerAdapter != null) {
            view.findViewById(R.id.bestFive_layout).setVisibility(View.VISIBLE);
            bestFiveView = (BestFiveOrderView) view.findViewById(R.id.BestFive);
            bestFiveView.setStageMode(2);
            bestFiveView.setItemData(stockItem);
            bestFiveView.setVirtual(false);
            bestFiveView.setIsOrderPage(true);
            bestFiveView.setVisibility(View.VISIBLE);
            bestFiveView.setTextSize(UICalculator.getRatioWidth(activity, 20));
            bestFiveView.setTopTextSize(UICalculator.getRatioWidth(activity, 18));
            bestFiveView.setTopHeight(UICalculator.getRatioWidth(activity, 20));
            bestFiveView.invalidate();
            //處理五檔數字點擊事件
            bestFiveView.setOnBuySellClick(new BestFiveOrderView.OnBuySellClick() {
                @Override
                public void clickBuy(STKItem stkitem, int index, String price) {
                    if (!TextUtils.isEmpty(price) && !price.equals("99999.9999") && !price.contains("市價") && !price.equals("--") && !price.equals("0")) {
                        EditText editText = (EditText) view.findViewById(R.id.ET_ChangePrice);
                        editText.setText(price);
                    }
                }

                @Override
                public void clickSell(STKItem stkitem, int index, String price) {
                    if (!TextUtils.isEmpty(price) && !price.equals("99999.9999") && !price.contains("市價") && !price.equals("--") && !price.equals("0")) {
                        EditText editText = (EditText) view.findViewById(R.id.ET_ChangePrice);
                        editText.setText(price);
                    }
                }
            });
        }
    }

    /**
     * Clears the pending pair and records code and command as the temp pair before the dialog
     * runs. onSendCommand or onCancel later promotes the temp pair, so GET_VIEW can rebuild the
     * query button for it.
     */
    protected void executeQuery(String code, String command, String bid, String ac) {
        Logger.debug("AccountsDetail::executeQuery == " + code + " = " + command);
        pendingPageSourceCommand = "";
        pendingPageSourceCommandCode = "";
        tempPageSourceCommand = command;
        tempPageSourceCommandCode = code;
        dialog.executeQuery(code, command,bid, ac);
    }

    /**
     * Builds the order action popup with one tab per menu name over the given views. The popup is
     * only shown later by START_BEST_FIVE. Paging by swipe is off, so tabs change only through the
     * tab bar. OK runs doSOAction for the selected tab.
     */
    protected void showSoActionWindow(String[] names, List<View> list, String[] pageInfo, Boolean isSubmit) {
        View view = LayoutInflater.from(activity).inflate(R.layout.accounts_web_action_popup, null);
        view.setBackgroundColor(Color.BLACK);
        CustomSoActionViewPager pager = (CustomSoActionViewPager) view.findViewById(R.id.action_viewpager);
        actionPagerAdapter = new ActionViewPagerAdapter(activity, names, list, pageInfo);
        pager.setAdapter(actionPagerAdapter);
        pager.setPagingEnabled(false);
        int pageCount = actionPagerAdapter.getCount();
        if (accInfo.isOpenStockMatching()) {
            for (int i = 0; i < pageCount; i++) {
                if (actionPagerAdapter.getPageTitle(i).equals("刪單")) {
                    setupBestFiveViewForDeleteStock(actionPagerAdapter.getViewList().get(i));
                } else if (actionPagerAdapter.getPageTitle(i).equals("改量")) {
                    setupBestFiveViewForChangeVol(actionPagerAdapter.getViewList().get(i));
                }
            }
        }
        // pageInfo[1] is the row's stock code, which the push observer compares against.
        selectedAccount = pageInfo[1];
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(pager);
        TextView title = (TextView) view.findViewById(R.id.tv_title);
        title.setText(accountType);

        TextView acc = (TextView) view.findViewById(R.id.tv_acc);
        acc.setText("帳號：" + accountNumber);
        
        // The first tab's TV_Data text is copied into the popup's notice line.
        TextView tv_yes = ((TextView) actionPagerAdapter.getViewList().get(0).findViewById(R.id.TV_Data));
        String text = tv_yes.getText().toString();
        TextView tv = (TextView) view.findViewById(R.id.TV_Notice);
        tv.setText(text);
        LinearLayout bottomLayout = (LinearLayout) view.findViewById(R.id.bottomLayout);
        bottomLayout.setVisibility(View.VISIBLE);

        float size_text = UICalculator.getRatioWidth(activity, 18);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, size_text);
        acc.setTextSize(TypedValue.COMPLEX_UNIT_PX, size_text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size_text);

        final Button btnOk = (Button) view.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int index = tabLayout.getSelectedTabPosition();
                View actionView = actionPagerAdapter.getViewList().get(index);
                String changePrice = null;
                EditText editText = (EditText) actionView.findViewById(R.id.ET_ChangePrice);
                if (editText != null) {
                    changePrice = editText.getText().toString();
                }
                actionPagerAdapter.doSOAction(index, changePrice, isSubmit);

            }
        });

        final Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                soActionWindow.dismiss();
            }
        });
        soActionWindow = new PopupWindow(activity);
        soActionWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        soActionWindow.setContentView(view);
        soActionWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        soActionWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        soActionWindow.setFocusable(true);
        // Dismissing stops the quote pushes and clears the selected code and stock, so late pushes
        // update nothing.
        soActionWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (NetworkManager.getInstance().hasObserver(activeMsgObserver)) {
                    NetworkManager.getInstance().removeObserver(activeMsgObserver);
                    selectedAccount = null;
                    stockItem = null;
                }
            }
        });
    }

    /**
     * Hook called when a ".OD" stock lookup fails for one product ID. Here it does nothing.
     */
    protected void onPagesCreated(final String[] tag) {

    }

    /**
     * Reloads the page now: a pending delayed reload is replaced by an immediate one.
     */
    protected void scheduleReload() {
        reloadHandler.removeCallbacks(mReloadRunnable);
        isReloadRunnableRunning = true;
        reloadHandler.post(mReloadRunnable);
    }

    /** Opens the function page functionEvent with config as its settings. */
    protected void switchFragment(String functionEvent, Bundle config) {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_FUNCTION_TYPE, EVENT_MANAGER);
        bundle.putString(BUNDLE_FUNCTION_EVENT, functionEvent);
        bundle.putBundle(BUNDLE_CONFIG, config);
        function.doFunctionEvent(bundle);
    }

    /**
     * Does nothing while a reload is already posted, so a burst of messages leads to one reload
     * RELOADSEC ms after the first.
     */
    protected void scheduleReload2() {
        if (isReloadRunnableRunning) return;
        isReloadRunnableRunning = true;
        reloadHandler.postDelayed(mReloadRunnable, RELOADSEC);
    }

    /**
     * Lets the base class and host treat this fragment as the account detail page.
     */
    @Override
    public boolean isAccountsDetailPage() {
        return true;
    }

    /**
     * Sets up the info button that shows ibtContent, placed at the top right with a vertical
     * offset of 960.
     */
    @Override
    protected void setupTendyView() {
        TendyButton.setImageResource(R.drawable.tendy_info);
        TendyButton.setAlpha(120);
        TendyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String content = ibtContent;
                TendyHelper tendyHelper = new TendyHelper();
                tendyHelper.setInfo(activity, 2, content);
                tendyHelper.Info_Alert();
            }
        });

        tendyLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        tendyLayoutParams.y = 960;
    }

    /**
     * After a reconnect, resends the page's telegram command. This happens for the "p" server,
     * unless the reconnect is the first one after a saved-state restore, or for the server serving
     * the page's function code. matches needs a full match, so "IP1" counts while "IP12" does not.
     */
    @Override
    protected void handleNetworkStatus(NetworkStatus status) {
        boolean isConnected = (status.status == 0);
        boolean withinCurrentContext = status.serverName.equals("p");
        boolean outOfCurrentContext = status.serverName.matches("^IP[A-Za-z0-9]");
        if (isConnected && (withinCurrentContext || outOfCurrentContext)) {
            if (withinCurrentContext) {
                if (isBackgroundRecycle) {
                    isBackgroundRecycle = false;
                    return;
                }
            }
            if (parameter == null || parameter.code == null) return;

            String serverName = NetworkManager.getInstance()
                    .checkServerName(parameter.code.replace("@", ""));
            // When no server is set up for the function code, only the "p" reconnect resends.
            if (TextUtils.isEmpty(serverName)) {
                if (withinCurrentContext) {
                    sendSubPageCommand(parameter.telegramCmd, null, false);
                }
            } else if (status.serverName.equals(serverName)) {
                sendSubPageCommand(parameter.telegramCmd, null, false);
            }
        }
    }

    /**
     * Reloads the page for an active message. bid holds the function code, ac the command and
     * command the account. It replaces parameter, rebuilds the query dialog, maps the message's
     * account and tab, then runs the query.
     */
    @Override
    public void onActiveMessageReload(String bid, String ac, String command, Object item) {
        Logger.debug("AccountsDetail:onActiveMessageReload() == {code:" + bid + ",command:" + ac +",acc:"+ command + "}");
        parameter = (Parameter) item;
        ((TextView) rootView.findViewWithTag("Text")).setText(parameter.pageTitle);
        accountWebView.setRELOAD(true);
        // The page queue is cleared on the next reply only when the current page belongs to a
        // different function.
        if (!accountWebView.getCurrentPageCommand().contains(bid)) {
            Logger.debug("AccountsDetail:onActiveMessageReload() == currentPageCommand:" + accountWebView.getCurrentPageCommand());
            isCommandChanged = true;
        }
        preapareQueryDialog();
        dialog.setActiveMessageAccount(command);
        String paramQueryKind = AccountHelper.extractFirstQueryKindTag(parameter.queryKind);
        dialog.mapActiveMessageAccount(paramQueryKind);
        dialog.setTabPreferenceFromActiveMessage(paramQueryKind);
        SetUserAccountsText();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(accountNumber)) {
                    UICalculator.getAutoTextSize(accountLabel, "帳號：" + accountNumber, (int) UICalculator.getWidth(activity), UICalculator.getRatioWidth(activity, 16));
                }
            }
        });
        dialog.executeQuery(bid, ac, null, null);
    }

    /**
     * With an empty back stack this opens the host's menu instead of closing the activity.
     */
    protected void onBackPressed() {
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            ((IFunction) activity).intoMenu(activity);
        } else {
            activity.onBackPressed();
        }
    }

    /**
     * A cancelled dialog still promotes its temp command, so the header query button can reopen
     * the same query.
     */
    @Override
    public void onCancel(DialogInterface dialog, boolean isAutoQuery) {
        isCommandChanged = false;
        pendingPageSourceCommand = tempPageSourceCommand;
        pendingPageSourceCommandCode = tempPageSourceCommandCode;
    }

    /**
     * Keeps the page's telegram command in step with a command the dialog rewrote.
     */
    @Override
    public void onCommandReplaced(String command, String replacement) {
        parameter.telegramCmd = replacement;
        pageCommand = replacement;
    }

    @Override
    public void onConfirm(DialogInterface dialog, String executeCode, String executeCommand, boolean isBesckAction) {
        if (isMulti) {
            isMulti = false;
            if (TPParameters.getInstance().getKPPARAM() == 1) {
                userGroup.getQuerySelectData().clear();
            }
        }
    }

    /**
     * Restores or receives the page arguments, then derives parameter, pageCommand, caption, tab
     * and reload settings and builds the web view and query dialog. Saved state wins over fragment
     * arguments. On restore the user and account mapping is rebuilt from the saved IDs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userGroup = UserGroup.getInstance();
        ACO = userGroup.getACO();
        accInfo = ACCInfo.getInstance();
        tpLibAdapter = TPLibAdapter.getInstance(activity);
        args = new PassArguments();
        if (savedInstanceState != null) {
            args.restoreData(savedInstanceState.getBundle("args"));
            String RestoreID = savedInstanceState.getString("userId");
            String RestoreBID = savedInstanceState.getString("bid");
            String RestoreAC = savedInstanceState.getString("ac");
            int RestoreTabMode = savedInstanceState.getInt("accountType");
            Logger.debug("RestoreInstance == userId:" + RestoreID + ", bid:" + RestoreBID + ", ac:" + RestoreAC);
            for (UserInfo userInfo : userGroup.getLoginUserList()) {
                Logger.debug("user == " + userInfo.getID());
                List<UserDetailInfo> list = userInfo.getAllUnhiddenAccountList();
                if (list != null) {
                    for (UserDetailInfo detail : list) {
                        Logger.debug("-->Account(" + detail.getTYPE() + ") == " + detail.getUserBidAc());
                    }
                }

            }
            // Re-selects the saved user and account, so queries after recreation run for the
            // account shown before.
            userGroup.mapUser(RestoreTabMode, RestoreBID, RestoreAC);
            Logger.debug("MapUser == " + userGroup.getMapUserInfo().getID());
            UserDetailInfo detailInfo = userGroup.getLastMapAccount(RestoreTabMode);
            Logger.debug("MapAccount(" + RestoreTabMode + ") == " + (detailInfo != null ? detailInfo.getBID() + "-" + detailInfo.getAC() : null));
            Logger.debug("args.mViewParameter.telegram == " + args.mVewParameter.telegramCmd);
            Logger.debug("pageCommand == " + pageCommand);
            popbackstackTag = false;
            isBackgroundRecycle = true;
        } else {
            // Fragment arguments may hold a PassArguments, a Bundle or a parcelable under "args",
            // and each shape is read differently.
            if (fragmentArgs.containsKey("args")) {
                if (fragmentArgs.get("args") != null) {
                    Object obj = fragmentArgs.get("args");
                    if (obj instanceof PassArguments) {
                        args = (PassArguments) obj;
                    } else if (obj instanceof Bundle) {
                        args.restoreData((Bundle) obj);
                    } else {
                        args = (PassArguments) fragmentArgs.getParcelable("args");
                    }
                }
                if (fragmentArgs.getBundle("args") != null) {
                    args.restoreData(fragmentArgs.getBundle("args"));
                } else if (fragmentArgs.get("args") != null) {
                    args = (PassArguments) fragmentArgs.get("args");
                }
            } else if (getArguments() != null && getArguments().containsKey("args")) {
                args = (PassArguments) getArguments().getSerializable("args");
            }
        }

        accountVariable = args.mAccountVariable;

        accountsObject2 = args.mWebViewData;

        parameter = args.mVewParameter;

        pageCommand = parameter.telegramCmd;
        CAP = parameter.pageTitle;

        delayActiveMsg = false;
        isCommandChanged = false;

        AddTradeMode = accInfo.isAccount_TradeMenu();

        activeMsgIndex = -1;

        // Reads the code field directly, not getCode(), so parameter.code must already be set.
        isQRYGSTK = parameter.code.equals("@QRYGSTK");
        if (isQRYGSTK) {
            parameter.tab = AccountHelper.TAB_OSTOCK;
        } else {
            parameter.tab = getTabPreference(activity);
        }

        jsonCollection = args.JSCN;

        accountWebView = new AccountWebView(activity, accountVariable, tpLibAdapter.TLHelper, tpLibAdapter, tpLibAdapter.fingerTouchHelper);

        // This block is skipped only for the product whose pages are JSON collections.
        if (!accInfo.getTPProdID().equals("CAP") || jsonCollection == null) {
            if (accountsObject2 != null && !TextUtils.isEmpty(accountsObject2.getCAP())) {
                CAP = accountsObject2.getCAP();
            }

            // The online-signing page is recognised by its code and gets funcID 100163, which
            // hides the web buttons.
            if (parameter.getCode().equals("@AGREESIGN")) {
                parameter.funcID = 100163;
            }

            if (parameter.funcID == 100163) {
                accountWebView.setWebButtonVisibility(false);
            }
        }

        if (accountsObject2 != null) {
            if (!TextUtils.isEmpty(accountsObject2.getRELOAD())) {
                activeMsgAccount = accountsObject2.getRELOAD();
            } else {
                activeMsgAccount = "";
            }

            String reloadsec = UserGroup.getInstance().getACO().getRELOADSEC();
            if (!TextUtils.isEmpty(reloadsec)) {
                try {
                    RELOADSEC = Math.round(Float.valueOf(reloadsec));
                } catch (Exception e) {
                    e.printStackTrace();
                    RELOADSEC = 2500;
                }
            } else {
                RELOADSEC = 2500;
            }
        }

        // Records the current user and account as the fallback, so a failed or timed-out query can
        // restore them.
        if (parameter.lastAccountInfo == null) {
            parameter.lastAccountInfo = UserGroup.getInstance().getMapUserInfo();
        }
        if (parameter.lastAccountDetailInfo == null) {
            int tabMode = getTabMode();
            parameter.lastAccountDetailInfo = UserGroup.getInstance().getLastMapAccount(tabMode);
        }

        // Built last because it needs ACO, the TP helper and the listeners set up above.
        preapareQueryDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before the base method runs so the base fragment sees it while creating its view.
        needsNetworkListener = true;
        super.onCreateView(inflater, container, savedInstanceState);
        layout_2 = (ViewGroup) inflater.inflate(R.layout.account_detail, null);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        llp.weight = 1;
        // The JSON-collection page uses the fixed title view. Other pages map the saved user and
        // account first and then build the web view.
        if (accInfo.getTPProdID().equals("CAP") && jsonCollection != null) {
            accountDetailView = createFixedTitleView();
            jsonCollection.PageCommand = parameter.telegramCmd;
        } else {
            if (parameter.lastAccountInfo != null && parameter.lastAccountDetailInfo != null) {
                userGroup.setMapUserInfo(parameter.lastAccountInfo, 0);
                userGroup.mapCurrentAccount(parameter.lastAccountDetailInfo);
            }
            accountDetailView = createAccountDetailWebView();
            pageInfo = accountWebView.getPageInfo();
            if (!TextUtils.isEmpty(pageInfo.caption))
                CAP = pageInfo.caption; //快取caption
        }
        // rootView must exist before setupHeader, which finds its views by tag.
        rootView = inflater.inflate(R.layout.trade_actionbar_normal, container, false);
        getActionBarSafe().setDisplayShowCustomEnabled(true); //自訂顯示view
        getActionBarSafe().setDisplayShowHomeEnabled(false);
        getActionBarSafe().setBackgroundDrawable(null);
        getActionBarSafe().setCustomView(rootView); //自訂最左邊的名稱
        setupHeader();
        ViewGroup detail = (ViewGroup) layout_2.findViewById(R.id.account_detail_content);
        detail.addView(accountDetailView, llp);

        ShowBottomMenu(true);
        LinearLayout headerLayout = (LinearLayout) accountDetailView.findViewById(R.id.accounts_detail_header);
        headerLayout.addView(setTopMainLayout(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Coming back from the back stack resends the current page command so the page shows fresh
        // data.
        if (popbackstackTag) {
            Logger.debug("AccountsDetail:onCreateView() == popbackstack = " + popbackstackTag);
            String pageCommand;
            if (accountWebView != null) {
                pageCommand = accountWebView.getPageInfo().command;
            } else { // for fixed title view
                pageCommand = jsonCollection.PageCommand;
            }
            sendSubPageCommand(pageCommand, null, false);
        }
        return layout_2;
    }

    /**
     * Saves the current user and account mapping into parameter for the next onCreateView, stops
     * active reloads and quote pushes, and marks the fragment as restored from the back stack.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        int tabMode = getTabMode();
        parameter.lastAccountInfo = userGroup.getMapUserInfo();
        parameter.lastAccountDetailInfo = userGroup.getLastMapAccount(tabMode);
        if (accInfo.isACTIVE_POP_MSG()) {
            stopActiveMsgReload();
        }
        if (getViewFlag) {
            getViewFlag = false;
        } else {
            mIsRestoredFromBackstack = true;
        }

        if (NetworkManager.getInstance().hasObserver(activeMsgObserver)) {
            NetworkManager.getInstance().removeObserver(activeMsgObserver);
            selectedAccount = null;
            stockItem = null;
        }
    }

    @Override
    public void onError(String result) {
        // Clears the per-query flags after an error, so the next reply is handled as a fresh
        // query.
        clearFlag();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key walks the page history instead of leaving the fragment at once.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onHistoryBack();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Decides how an active order or deal message affects the page. With active messages on, the
     * page command is matched against the message setting for the market. A match for the same
     * account reloads at once or after RELOADSEC; a user click on a non-matching page switches to
     * the list via handleActiveMessage. With active messages off, the page reloads through
     * reloadCurrentPage.
     */
    @Override
    public void onMsgAlert(ActiveType type, Object obj) {
        // Without a page in the history there is nothing to reload, so the message is ignored.
        if (accountWebView == null || accountWebView.pageInfoHelper == null || accountWebView.pageInfoHelper.isEmpty()) {
            return;
        }
        if (accInfo.isACTIVE_POP_MSG() || accInfo.isNewActiveMessage()) {
            ActiveMessage msg = (ActiveMessage) obj;
            String actionType = msg.type;
            String marketType = msg.marketType;
            String account = msg.getAccount();

            String command = accountWebView.getPageInfo().command;
            if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(marketType) && !TextUtils.isEmpty(actionType)) {
                String[] commandList = new String[0];
                boolean sucessCmd = false;
                UserGroup.getInstance().getMapUserInfo();
                if ("ORDER".equals(actionType)) {
                    if ("S".equals(marketType)) {
                        commandList = ACCInfo.getMessage("ActivePopMsg_S_ORDER").split("_");
                    } else if ("F".equals(marketType)) {
                        commandList = ACCInfo.getMessage("ActivePopMsg_F_ORDER").split("_");
                    } else if ("E".equals(marketType)) {
                        commandList = ACCInfo.getMessage("ActivePopMsg_E_ORDER").split("_");
                    } else if ("G".equals(marketType)) {
                        commandList = ACCInfo.getMessage("ActivePopMsg_G_ORDER").split("_");
                    }
                } else if ("DEAL".equals(actionType)) {
                    if ("S".equals(marketType)) {
                        commandList = ACCInfo.getMessage("ActivePopMsg_S_DEAL").split("_");
                    } else if ("F".equals(marketType)) {
                        commandList = ACCInfo.getMessage("ActivePopMsg_F_DEAL").split("_");
                    } else if ("E".equals(marketType)) {
                        commandList = ACCInfo.getMessage("ActivePopMsg_E_DEAL").split("_");
                    } else if ("G".equals(marketType)) {
                        commandList = ACCInfo.getMessage("ActivePopMsg_G_DEAL").split("_");
                    }
                }
                // The command matches when it contains any "_" part of the setting.
                if (commandList.length > 0) {
                    for (int k = 0; k < commandList.length; k++) {
                        if (command.contains(commandList[k])) {
                            sucessCmd = true;
                        }
                    }
                }
                // A user click stops pending reloads. It reloads at once only when the account and
                // the page both match, and otherwise opens the message's list page.
                if (msg.isUserClick()) {
                    stopActiveMsgReload();
                    if (!TextUtils.isEmpty(activeMsgAccount) && activeMsgAccount.equals(account)) {
                        if (sucessCmd) {
                            scheduleReload();
                        } else {
                            handleActiveMessage(msg);
                        }
                    } else {
                        handleActiveMessage(msg);
                    }
                } else {
                    if (sucessCmd) {
                        if (!TextUtils.isEmpty(activeMsgAccount) && activeMsgAccount.equals(account)) {
                            // Clicks, slide-outs and the last message of a batch reload at once.
                            // Other messages wait through scheduleReload2.
                            if (msg.isUserClick() || msg.isUserSlideOut() || msg.isLastMsg()) {
                                scheduleReload();
                            } else {
                                scheduleReload2();
                            }
                        } else {
                            stopActiveMsgReload();
                        }
                    } else if ("DEAL".equals(actionType)) {
                        if ("S".equals(marketType)) {
                            commandList = ACCInfo.getMessage("ActivePopMsg_S_ORDER").split("_");
                        } else if ("F".equals(marketType)) {
                            commandList = ACCInfo.getMessage("ActivePopMsg_F_ORDER").split("_");
                        } else if ("E".equals(marketType)) {
                            commandList = ACCInfo.getMessage("ActivePopMsg_E_ORDER").split("_");
                        } else if ("G".equals(marketType)) {
                            commandList = ACCInfo.getMessage("ActivePopMsg_G_ORDER").split("_");
                        }
                        if (commandList.length > 0) {
                            for (int k = 0; k < commandList.length; k++) {
                                if (command.contains(commandList[k])) {
                                    if (!TextUtils.isEmpty(activeMsgAccount) && activeMsgAccount.equals(account)) {
                                        if (msg.isUserClick() || msg.isUserSlideOut() || msg.isLastMsg()) {
                                            scheduleReload();
                                        } else {
                                            scheduleReload2();
                                        }
                                    } else {
                                        stopActiveMsgReload();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // FINISH_PAGE debounces reloads. While one is queued, further messages are ignored.
            // With delayActiveMsg set, the reload waits 5000 ms.
            if (!handler.hasMessages(FINISH_PAGE)) {
                if (!delayActiveMsg) {
                    reloadCurrentPage();
                } else {
                    handler.sendEmptyMessageDelayed(FINISH_PAGE, 5000);
                }
            }
        }
    }

    @Override
    public void onMsgAlertImmediately(ActiveType type, Object obj) {

    }

    @Override
    public void onPublishCommandFail(String commandCode, String response, int errorcode, boolean isTradeCommand) {
        clearFlag();
        tpLibAdapter.TLHelper.stopProgressDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The info view is set up again on resume only while an auto-reload is pending.
        if (hasPendingReload) {
            initTendyView();
        }
    }

    @Override
    public void onSTKCalendar(String stkID) {
        Bundle bundle = new Bundle();
        bundle.putString("functionItem", "N24");
        bundle.putString("functionID", "n24");
        bundle.putString("functionName", "重大行事曆");
        bundle.putString("stkID", stkID);
        bundle.putString("eventFrom", "AccountsDetail");
        switchFragment("WebAfterViewV2", bundle);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restoring needs the arguments, user ID, branch, account and tab mode. Branch and
        // account are saved only when the current tab mode has a mapped account.
        outState.putBundle("args", args.createBundle());
        outState.putString("userId", UserGroup.getInstance().getMapUserInfo().getID());
        UserDetailInfo lastMapAccount = UserGroup.getInstance().getLastMapAccount(getTabMode());
        if (lastMapAccount != null) {
            outState.putString("bid", lastMapAccount.getBID());
            outState.putString("ac", lastMapAccount.getAC());
        }
        outState.putInt("accountType", getTabMode());
    }

    @Override
    public void onSendCommand(String command, String code) {
        pendingPageSourceCommand = tempPageSourceCommand;
        pendingPageSourceCommandCode = tempPageSourceCommandCode;
        tempPageSourceCommand = "";
        tempPageSourceCommandCode = "";
        sendSubPageCommand(command, "", true);
    }

    /**
     * Fills the change-price tab for an order row using a fresh quote. The last tab titled 改價 is
     * used, and such a tab must exist. cmdArray[8] is the original price or a limit code, [2], [3]
     * and [4] give quantities and unit size. The +/- buttons step the price by the tick within the
     * limits.
     */
    protected void setupChangePriceView(String[] cmdArray, final STKItem stkItem) {
        View stockItemView = null;
        for (int i = 0; i < actionPagerAdapter.getCount(); i++) {
            if (actionPagerAdapter.getPageTitle(i).equals("改價")) {
                stockItemView = actionPagerAdapter.getViewList().get(i);
            }
        }
        bottomView = stockItemView;

        ((TextView) stockItemView.findViewById(R.id.TV_ChangePrice)).setText(ACCInfo.getMessage("ORDER_ALERTPRICE_TEXTVIEW"));
        ((TextView) stockItemView.findViewById(R.id.TV_change_msg1)).setText(ACCInfo.getMessage("ORDER_ALERTPRICE_MSG1"));
        ((TextView) stockItemView.findViewById(R.id.TV_change_msg2)).setText(ACCInfo.getMessage("ORDER_ALERTPRICE_MSG2"));
        ((TextView) stockItemView.findViewById(R.id.TV_change_msg4)).setText(ACCInfo.getMessage("ORDER_ALERTPRICE_MSG4"));
        float unit = UICalculator.getRatioWidth(activity, 18);
        ((TextView) stockItemView.findViewById(R.id.TV_ChangePrice)).setTextSize(TypedValue.COMPLEX_UNIT_PX, unit);
        ((TextView) stockItemView.findViewById(R.id.TV_change_msg1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, unit);
        ((TextView) stockItemView.findViewById(R.id.TV_change_msg2)).setTextSize(TypedValue.COMPLEX_UNIT_PX, unit);
        ((TextView) stockItemView.findViewById(R.id.TV_change_msg3)).setTextSize(TypedValue.COMPLEX_UNIT_PX, unit);
        ((TextView) stockItemView.findViewById(R.id.TV_change_msg4)).setTextSize(TypedValue.COMPLEX_UNIT_PX, unit);
        ((TextView) stockItemView.findViewById(R.id.TV_change_msg3)).setVisibility(View.GONE);
        ((TextView) stockItemView.findViewById(R.id.TV_change_msg4)).setVisibility(View.GONE);

        //特殊注意事項訊息 | start
        if (accInfo.getTPProdID().equals("MEGA")) {
            String CMEGA_CHG_PRICE_NOTICE = cmdArray[0];
            if (CMEGA_CHG_PRICE_NOTICE != null && CMEGA_CHG_PRICE_NOTICE.length() > 0) {
                ((TextView) stockItemView.findViewById(R.id.TV_Notice)).setText(cmdArray[0]);
                ((TextView) stockItemView.findViewById(R.id.TV_Notice)).setVisibility(View.VISIBLE);
            } else {
                ((TextView) stockItemView.findViewById(R.id.TV_Notice)).setText("");
                ((TextView) stockItemView.findViewById(R.id.TV_Notice)).setVisibility(View.GONE);
            }
        }
        //特殊注意事項訊息 | end
        ((TextView) stockItemView.findViewById(R.id.TV_Notice)).setTextSize(TypedValue.COMPLEX_UNIT_PX, unit);

        TextView tVPassword = accountWebView.getFOAlterPricePassword(stockItemView);

        if (accInfo.isLongTouchShowPw) {
            if (stockItemView.findViewById(R.id.ET_TPWD) != null) {
                stockItemView.findViewById(R.id.ET_TPWD).setVisibility(View.GONE);
                stockItemView.findViewById(R.id.et_show_mp_eye).setVisibility(View.VISIBLE);
                accountWebView.layoutShowPW(stockItemView);
            }
        }

        final EditText priceEdit = (EditText) stockItemView.findViewById(R.id.ET_ChangePrice);
        // A limit code fills the field with the matching quote price: "#1" limit down, "#3" the
        // deal price, "#5" the previous close, "#9" limit up. Other values are copied as they are.
        if (cmdArray[8].equals("#1")) {
            ((TextView) stockItemView.findViewById(R.id.TV_Data)).setText("原委託價：" + "跌停");
            priceEdit.setText(stkItem.downPrice);
        } else if (cmdArray[8].equals("#3")) {
            ((TextView) stockItemView.findViewById(R.id.TV_Data)).setText("原委託價：" + "盤後定價");
            priceEdit.setText(stkItem.deal);
        } else if (cmdArray[8].equals("#5")) {
            ((TextView) stockItemView.findViewById(R.id.TV_Data)).setText("原委託價：" + "平盤");
            priceEdit.setText(stkItem.yClose);
        } else if (cmdArray[8].equals("#9")) {
            ((TextView) stockItemView.findViewById(R.id.TV_Data)).setText("原委託價：" + "漲停");
            priceEdit.setText(stkItem.upPrice);
        } else {
            EditText priceEditTemp = (EditText) stockItemView.findViewById(R.id.ET_ChangePrice);
            ((TextView) stockItemView.findViewById(R.id.TV_Data)).setText("原委託價：" + cmdArray[8]);
            priceEditTemp.setText(cmdArray[8]);
        }
        priceEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, unit);
        ((TextView) stockItemView.findViewById(R.id.TV_Data)).setVisibility(View.GONE);
        ((TextView) stockItemView.findViewById(R.id.TV_Data)).setTextSize(TypedValue.COMPLEX_UNIT_PX, unit);
        ((TextView) stockItemView.findViewById(R.id.TV_change_value)).setTextSize(TypedValue.COMPLEX_UNIT_PX, unit);
        ((TextView) stockItemView.findViewById(R.id.btn_price_down)).setTextSize(TypedValue.COMPLEX_UNIT_PX, unit);
        ((TextView) stockItemView.findViewById(R.id.btn_price_up)).setTextSize(TypedValue.COMPLEX_UNIT_PX, unit);
        String stockQtyType = null;
        String boardQtyType = null;
        if (stkItem.type.toUpperCase().equals("GD")) {
            stockQtyType = "台錢";
            boardQtyType = "台兩";
        } else {
            stockQtyType = "張";
            boardQtyType = "股";
        }
        // Quantities at or above one unit are shown as whole lots, for example [2]=3000 and
        // [4]=1000 give "3張". Smaller ones are shown in shares, such as "500股". When [2] and [3]
        // differ, [3] is shown.
        if (Integer.valueOf(cmdArray[2]) >= Integer.valueOf(cmdArray[4])) {
            if (cmdArray[2].equals(cmdArray[3])) {
                ((TextView) stockItemView.findViewById(R.id.TV_change_value)).setText(String.valueOf(Integer.valueOf(cmdArray[2]) / Integer.valueOf(cmdArray[4])) + stockQtyType);
            } else {
                ((TextView) stockItemView.findViewById(R.id.TV_change_value)).setText(String.valueOf(Integer.valueOf(cmdArray[3]) / Integer.valueOf(cmdArray[4])) + stockQtyType);
            }
        } else {
            if (cmdArray[2].equals(cmdArray[3])) {
                ((TextView) stockItemView.findViewById(R.id.TV_change_value)).setText(cmdArray[2] + boardQtyType);
            } else {
                ((TextView) stockItemView.findViewById(R.id.TV_change_value)).setText(cmdArray[3] + boardQtyType);
            }
        }

        stockItemView.findViewById(R.id.btn_price_down).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty fields and the "#3" and "#5" codes do nothing. Limit labels first turn
                // into the matching quote limit.
                String price = priceEdit.getText().toString();
                if (TextUtils.isEmpty(price) || price.equals("#1") || price.equals("#3") || price.equals("#5") ||
                        price.equals("#9") || price.equals("跌停") || price.equals("漲停")) {
                    if (TextUtils.isEmpty(price)) {
                        return;
                    } else if (price.equals("#1") || price.equals("跌停")) {
                        price = stkItem.downPrice;
                    } else if (price.equals("#9") || price.equals("漲停")) {
                        price = stkItem.upPrice;
                    } else {
                        return;
                    }
                }

                TickInfo tickInfo = TickInfoUtil.getInstance().getCurrentTick(stkItem.code, stkItem.marketType, stkItem.marketType + stkItem.type, price, false);
                if (!TextUtils.isEmpty(stkItem.downPrice)) {
                    // Here tDown holds the up limit and tUp the down limit. Inside the range the
                    // price drops one tick and is clamped at the down limit, unless the stock has
                    // no limits. For example 10.05 with tick 0.05 and limits 9.00 to 11.00 becomes
                    // 10.0. A price outside the range is snapped to the nearer limit.
                    double tDown = Double.parseDouble(stkItem.upPrice);
                    double tUp = Double.parseDouble(stkItem.downPrice);
                    double tPrice = Double.parseDouble(price);
                    if ((tPrice > tUp && tPrice <= tDown) || isNonLimitStock(stkItem)) {
                        tPrice = Double.parseDouble(TPUtil.Math_Sub(price, tickInfo.tick));
                        if (tPrice < tUp && !isNonLimitStock(stkItem))
                            tPrice = tUp;
                        price = String.valueOf(tPrice);
                        priceEdit.setText(price);
                    } else {
                        if (tPrice <= tUp) {
                            price = String.valueOf(tUp);
                            priceEdit.setText(price);
                        } else if (tPrice > tDown) {
                            price = String.valueOf(tDown);
                            priceEdit.setText(price);
                        }
                    }
                }
            }
        });

        stockItemView.findViewById(R.id.btn_price_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String price = priceEdit.getText().toString();
                if (TextUtils.isEmpty(price) || price.equals("#1") || price.equals("#3") || price.equals("#5") ||
                        price.equals("#9") || price.equals("跌停") || price.equals("漲停")) {
                    if (TextUtils.isEmpty(price)) {
                        return;
                    } else if (price.equals("#1") || price.equals("跌停")) {
                        price = stkItem.downPrice;
                    } else if (price.equals("#9") || price.equals("漲停")) {
                        price = stkItem.upPrice;
                    } else {
                        return;
                    }
                }
                TickInfo tickInfo = TickInfoUtil.getInstance().getCurrentTick(stkItem.code, stkItem.marketType, stkItem.marketType + stkItem.type, price, true);
                if (!TextUtils.isEmpty(stkItem.upPrice)) {
                    // Same naming as the down button. Inside the range the price rises one tick,
                    // clamped at the up limit unless the stock has no limits. A price outside the
                    // range snaps to a limit.
                    double tDown = Double.parseDouble(stkItem.upPrice);
                    double tUp = Double.parseDouble(stkItem.downPrice);
                    double tPrice = Double.parseDouble(price);

                    if ((tPrice < tDown && tPrice >= tUp) || isNonLimitStock(stkItem)) {
                        tPrice = Double.parseDouble(TPUtil.Math_Add(price, tickInfo.tick));
                        if (tPrice > tDown && !isNonLimitStock(stkItem))
                            tPrice = tDown;
                        price = String.valueOf(tPrice);
                        priceEdit.setText(price);
                    } else {
                        if (tPrice >= tDown) {
                            price = String.valueOf(tDown);
                            priceEdit.setText(price);
                        } else if (tPrice < tUp) {
                            price = String.valueOf(tUp);
                            priceEdit.setText(price);

                        }
                    }
                }
            }
        });

        String sqlKey = TPUtil.getSQLiteKey("TWPD", userGroup.getMapUserInfo().getID());
        // For this product ID the password field is limited to 10 characters.
        if (ACCInfo.getInstance().getTPProdID().equals("ESUN")) {
            tVPassword.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        }
        accountWebView.checkPWDInput(stockItemView, sqlKey, true);

        // With an adapter present the notice is hidden, the best-five view is wired when matching
        // is on, and the pager is told its pages changed.
        if (actionPagerAdapter != null) {
            ((TextView) stockItemView.findViewById(R.id.TV_Notice)).setVisibility(View.GONE);
            if (accInfo.isOpenStockMatching()) {
                setupBestFiveViewForOrder(stockItemView);
            }
            actionPagerAdapter.notifyDataSetChanged();
        }

        // The order-price length limit is applied only when the price field is visible.
        if (priceEdit.getVisibility() == View.VISIBLE) {
            priceEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(TradeInfo.foOrderPriceLength)});
        }
    }
    /**
     * Has the same value 31 as STOP_PROGRESS, so stopWebViewProgress ends in that handler case.
     */
    private static final int MSG_RESET_PROGRESS = 31;

    /**
     * Page arguments that travel through Bundle and Parcel. The Parcel constructor must read
     * fields in the same order writeToParcel writes them. createBundle writes source as 0, so
     * source is not kept through a bundle.
     */
    public static class Parameter implements Parcelable{
        public String telegramCmd;
        public String queryKind;
        public String pageTitle;
        public int funcSelectIndex = -1;
        public int source = 0;
        public int funcID;
        public String page_source_command;
        public String tab;
        public boolean isTlist;
        public boolean isNewQuery;
        public String[][] funcList;
        public UserInfo lastAccountInfo;
        public UserDetailInfo lastAccountDetailInfo;

        public Bundle createBundle() {
            Bundle bundle = new Bundle();
            bundle.putString("pageTitle",pageTitle);
            bundle.putInt("funcSelectIndex",funcSelectIndex);
            bundle.putInt("funcID",funcID);
            BundleUtility.putStringArray2D(bundle,"funcList",funcList);
            bundle.putString("telegramCmd",telegramCmd);
            bundle.putString("page_source_command",page_source_command);
            bundle.putBoolean("isTlist",isTlist);
            bundle.putBoolean("isNewQuery",isNewQuery);
            bundle.putString("queryKind", queryKind);
            bundle.putString("OPTYPE", OPTYPE);
            bundle.putString("code",code);
            bundle.putInt("source",0);
            bundle.putParcelable("userInfo",lastAccountInfo);
            bundle.putParcelable("userDetailInfo",lastAccountDetailInfo);
            bundle.putParcelable("menuItem", menuItem);
            bundle.putString("TAB", tab);

            return bundle;
        }

        public void restoreData(Bundle bundle) {
            pageTitle = bundle.getString("pageTitle");
            funcSelectIndex = bundle.getInt("funcSelectIndex");
            funcID = bundle.getInt("funcID");
            funcList =BundleUtility.getStringArray2D(bundle,"funcList");
            telegramCmd = bundle.getString("telegramCmd");
            page_source_command = bundle.getString("page_source_command");
            isTlist = bundle.getBoolean("isTlist");
            isNewQuery = bundle.getBoolean("isNewQuery");
            queryKind = bundle.getString("queryKind");
            OPTYPE = bundle.getString("OPTYPE");
            code = bundle.getString("code");
            source = bundle.getInt("source");
            lastAccountInfo = bundle.getParcelable("userInfo");
            lastAccountDetailInfo = bundle.getParcelable("userDetailInfo");
            menuItem = bundle.getParcelable("menuItem");
            tab = bundle.getString("TAB");
        }

        public static final int ACCOUNTS = 1;
        public static final int GO_ORDER = 2;

        /**
         * 未設定時取 page_source_command 中第一個 "=" 之前的部分
         */
        private String code;

        public String OPTYPE;

        public String getCode() {
            if (TextUtils.isEmpty(page_source_command)) {
                return "";
            }

            if (TextUtils.isEmpty(code)) {
                code = page_source_command.substring(0, page_source_command.indexOf("="));
            }

            return code != null ? code : "";
        }

        public void setCode(String code) {
            this.code = code;
        }

        /**
         * Also recomputes queryKind. code is filled only when it is empty, so a code set earlier
         * is kept.
         */
        public void setPageSourceCommand(String pageSourceCommand) {
            page_source_command = pageSourceCommand;
            queryKind = AccountHelper.extractQueryKind(pageSourceCommand);
            getCode();
        }

        /**
         * 選單設定
         */
        public AccountMenuHelper.MenuItem menuItem;


        public static final Creator<Parameter> CREATOR = new Creator<Parameter>() {
            @Override
            public Parameter createFromParcel(Parcel in) {
                return new Parameter(in);
            }

            @Override
            public Parameter[] newArray(int size) {
                return new Parameter[size];
            }
        };

        public Parameter() {
        }

        public Parameter(String pageSourceCommand) {
            this();
            setPageSourceCommand(pageSourceCommand);
            funcList = new String[0][];
            telegramCmd = "";
            isTlist = false;
            // A "{" anywhere in the page source marks a new-style query.
            isNewQuery = !TextUtils.isEmpty(pageSourceCommand) && pageSourceCommand.indexOf("{") > -1;
            queryKind = AccountHelper.extractQueryKind(pageSourceCommand);
            OPTYPE = "";
        }

        public Parameter(Parcel parcel) {
            this();
            pageTitle = parcel.readString();
            funcSelectIndex = parcel.readInt();
            funcID = parcel.readInt();
            funcList =  ParcelHelper.read2DimensionStringArray(parcel);
            telegramCmd = parcel.readString();
            page_source_command = parcel.readString();
            isTlist = (Boolean)parcel.readValue(Boolean.class.getClassLoader());
            isNewQuery = (Boolean)parcel.readValue(Boolean.class.getClassLoader());
            queryKind = parcel.readString();
            OPTYPE = parcel.readString();
            code = parcel.readString();
            source = parcel.readInt();
            lastAccountInfo = parcel.readParcelable(UserInfo.class.getClassLoader());
            lastAccountDetailInfo = parcel.readParcelable(UserInfo.class.getClassLoader());
            menuItem = parcel.readParcelable(AccountMenuHelper.MenuItem.class.getClassLoader());
            tab = parcel.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(pageTitle);
            dest.writeInt(funcSelectIndex);
            dest.writeInt(funcID);
            ParcelHelper.write2DimensionArray(dest,funcList);
            dest.writeString(telegramCmd);
            dest.writeString(page_source_command);
            dest.writeValue(isTlist);
            dest.writeValue(isNewQuery);
            dest.writeString(queryKind);
            dest.writeString(OPTYPE);
            dest.writeString(code);
            dest.writeInt(source);
            dest.writeParcelable(lastAccountInfo, flags);
            dest.writeParcelable(lastAccountDetailInfo, flags);
            dest.writeParcelable(menuItem, flags);
            dest.writeString(tab);
        }
    }

    /**
     * Has the same value 16 as RESEND_TP_COMMAND, so removing MSG_STOP_RELOAD in
     * sendSubPageCommand cancels a queued auto-reload resend.
     */
    public static final int MSG_STOP_RELOAD = 16;
    public static final int MSG_SHOW_PROGRESS = 30;

    /**
     * isTlist true sends an empty message, which shows the default progress text. false sends
     * null, which shows no progress dialog.
     */
    public boolean subStart(String command, String page_source_command, boolean isTlist) {
        String msg = null;

        if (isTlist) {
            msg = "";
        }

        return sendSubPageCommand(command, msg, isTlist);
    }

    /**
     * 查詢 AccountWebView click 事件產生的指令
     */
    class OnQueryButtonClickListener implements View.OnClickListener {

        AccountWebView accountWebView;
        String command;
        String key;
        boolean initView;
        boolean keepCommand;

        public OnQueryButtonClickListener(AccountWebView accountWebView, String key, String command, boolean keepCommand) {
            this.accountWebView = accountWebView;
            this.keepCommand = keepCommand;
            this.key = key;
            this.command = command;
            initView = false;
        }

        @Override
        public void onClick(View v) {

            if (accInfo.isACTIVE_POP_MSG()) {
                stopActiveMsgReload();
            }
            // keepCommand keeps the page history. Without it, the next reply clears the queue.
            isCommandChanged = keepCommand == true ? false : true;
            activeMsgIndex = 0;

            // Before the view is initialised the query runs directly. After that the command is
            // handed to the handler as SET_QUERY_PARAMS.
            if (!initView) {
                // Before init the query runs directly, with the command also passed as the last
                // argument. After init, setupHeader's command goes through SET_QUERY_PARAMS.
                accountWebView.setRELOAD(true);
                executeQuery(key, command, null, this.command);
            } else {
                handler.sendMessage(handler.obtainMessage(SET_QUERY_PARAMS, this.command));
            }
        }

        public void setInitView(boolean initView) {
            this.initView = initView;
        }
    }

    /**
     * Stores the host hook in mCallback.
     */
    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

    /**
     * Sends as a non-trade command. A non-null msg shows a progress dialog.
     */
    public boolean sendSubPageCommand(String command, String msg) {
        return sendSubPageCommand(command, null, msg, accInfo.getTPProdID());
    }

    public boolean sendSubPageCommand(String command, byte[] photoContent, String message, String accountName) {
        return sendSubPageCommand(command, photoContent, message, accountName, false);
    }

    /**
     * 組通訊指令
     *
     * @param command          通訊指令
     * @param isATTACH         是否為交易指令(含 W2003 的指令一律視為交易指令)
     */
    public boolean sendSubPageCommand(String command, byte[] photoContent, final String message, final String accountName, final boolean isATTACH) {
        AccountWebView.AccountWebViewCallback.TPCommandParameter parameter = new AccountWebView.AccountWebViewCallback.TPCommandParameter(
                command, message, accountName);
        parameter.isTradeCommand = isATTACH;
        // Commands containing W2003 are trade commands whatever the caller passed.
        if(command.contains("W2003"))
            parameter.isTradeCommand = true;
        parameter.photoContent = photoContent;

        return sendSubPageCommand(parameter);
    }

    /**
     * Used by keyed alerts. The key lets bracketed commands go to executeQuery instead of being
     * published.
     */
    public boolean sendSubPageCommand(String key, String command, String message) {
        AccountWebView.AccountWebViewCallback.TPCommandParameter parameter =
            new AccountWebView.AccountWebViewCallback.TPCommandParameter(command, message, accInfo.getTPProdID());
        parameter.key = key;

        return sendSubPageCommand(parameter);
    }

    /**
     * Sends as a non-trade command. A non-null msg shows a progress dialog.
     */
    public boolean sendSubPageCommand(String command, String msg, boolean isTlist) {
        return sendSubPageCommand(command, null, msg, accInfo.getTPProdID());
    }


    /**
     * The third argument becomes the trade flag of the send.
     */
    public boolean sendSubPageCommand(String command, String msg, boolean isTlist, boolean isContainAPPID) {
        return sendSubPageCommand(command, null, msg, accInfo.getTPProdID(), isTlist);
    }
        /**
         * Central send path. It cleans up and expands the command, updates pageCommand and the
         * reload state, shows progress, and publishes to the TP server. The reply goes to
         * callback. It returns true only when a bracketed keyed command is handed to executeQuery;
         * a published command returns false.
         */
        public boolean sendSubPageCommand(
            final AccountWebView.AccountWebViewCallback.TPCommandParameter parameter) {

        String command = parameter.command;
        final String message = parameter.message;
        final byte[] photoContent = parameter.photoContent;
        final boolean isATTACH = parameter.isTradeCommand;
        final String accountName = parameter.type;
        final boolean hasMsg = message != null;
        final String forwardServer = parameter.forwardServer;
        final boolean showQuery = parameter.webBtnShowAccountDialog;
        // Set on every send, so the flag follows the latest command. A failure or timeout resets
        // it.
        alwaysShowQuery = showQuery;

        if (accInfo.isACTIVE_POP_MSG()) {
            stopActiveMsgReload();
        }

        Logger.debug("AccountsDetail::sendSubPageCommand2(" +
                "[command=" + command +
                "][msg=" + message +
                "][type=" + accountName +
                "][forwardServer=" + forwardServer + "])");

        if (TextUtils.isEmpty(command)) {
            return false;
        }

        // 以 [ 或 { 開頭且帶 key 的指令改走 executeQuery
        if ((command.startsWith("[") ||
                command.startsWith("{"))) {

            String key = parameter.key;
            if (!TextUtils.isEmpty(key)) {
                executeQuery(key, command, null, null);
    			return true;
            }
        }

        // Progress is shown only for the first part of a multi-part send, where count is 0.
        if (accountWebView != null && parameter.count == 0) {
            handler.sendEmptyMessage(MSG_SHOW_PROGRESS);
        }

        if (!TextUtils.isEmpty(command) && command.contains("UST=")) {
            command = AccountsV2UsingOneListView.updateUST(command);
        }

        // 去掉指令前面以 ] 或 } 結尾的部分
        String sendCommand;
        // Only one prefix is stripped, the first "]" or else the first "}". "[2]{Q}W1" becomes
        // "{Q}W1", unlike RELOAD_QUERY, which strips both.
        if (command.indexOf("]") != -1){
            sendCommand = command.substring(command.indexOf("]") + 1);
        } else if (command.indexOf("}") != -1) {
            sendCommand = command.substring(command.indexOf("}") + 1);
        } else {
            sendCommand = command;
        }

        // 指令含 0x02 時替換其中的變數
        if (command.indexOf(0x02) > -1) {
            sendCommand = AccountDetailHelper.replaceCommandVariable(activity, sendCommand, null, null);
        }

        // Trade commands do not change pageCommand, so reloads keep showing the list page.
        if (!isATTACH) {
            String temp_page_reload_command = accountWebView.getReloadCommand();

            if (!TextUtils.isEmpty(temp_page_reload_command) && !temp_page_reload_command.equals(sendCommand)) {
                Logger.debug("AccountsDetail:sendSubPageCommand() == accountWebView.getReloadCommand()=" +
                        temp_page_reload_command + ";; sub_temp=" + sendCommand);

                pageCommand = sendCommand;
            }
        }

        // A manual send ends the auto-reload loop and removes any queued resend.
        if (hasPendingReload) {
            hasPendingReload = false;
            if (handler.hasMessages(MSG_STOP_RELOAD)) {
                handler.removeMessages(MSG_STOP_RELOAD);
            }
        }

        // A null message shows no dialog, and an empty one shows the default text.
        if (activeMsgIndex != 1 && hasMsg) {
            if (TextUtils.isEmpty(message)) {
                tpLibAdapter.TLHelper.showProgressDialog("進入功能頁面中...");
            } else {
                tpLibAdapter.TLHelper.showProgressDialog(message);
            }
        }

        String TPSERVER;
        // Without a forward server the command goes to "p".
        if (TextUtils.isEmpty(parameter.forwardServer)) {
            TPSERVER = "p";
        } else {
            TPSERVER = parameter.forwardServer;
        }

        PublishTelegram.getInstance().send(TPSERVER, "TP_SERVER", ACCInfo.getInstance().getTPProdID(), sendCommand, photoContent, new ICallback()
        {

            @Override
            public void callback(TelegramData data)
            {
                if ( data.isSuccess() )
                {
                    TPTelegramData tpTelegramData = TPParse.parseTelegram(activity, data);
                    if (tpTelegramData != null) {
                        // For an APPFEX reply the part counts are copied so SHOW_UPLOAD_PROGRESS
                        // can show them.
                        if (!TextUtils.isEmpty(tpTelegramData.funcID) && tpTelegramData.funcID.equals("APPFEX")) {
                            subCount = parameter.count;
                            subCurrently = parameter.currently;
                        }

                        Logger.debug("AccountsDetail:sendSubPageCommand()::callback()");
                        AccountsDetail.this.callback(tpTelegramData);
                    }
                } else {
                    alwaysShowQuery = false;
                    stopWebViewProgress();

                    function.dismissProgressDialog();

                    if ( !TextUtils.isEmpty(data.message) ) {
                        showSimpleAlertDialog(data.message);
                    }
                }
            }

            @Override
            public void callbackTimeout() {
                // On timeout the account mapped before the query is restored, so the header does
                // not show an account whose data never arrived.
                alwaysShowQuery = false;

                // 逾時則還原為查詢前的帳號
                Parameter pageParameter = AccountsDetail.this.parameter;
                if (pageParameter.lastAccountInfo != null && pageParameter.lastAccountDetailInfo != null) {
                    userGroup.setMapUserInfo(pageParameter.lastAccountInfo, 0);

                    userGroup.mapCurrentAccount(pageParameter.lastAccountDetailInfo);
                }

                if (function != null) {
                    function.dismissProgressDialog();
                }
            }
        });

        return false;
    }

    @Override
    public void setWebCommand(String[] webCommand) {

        AccountWebCommand accountWebCommand;
        accountWebCommand = accountWebView.accountWebCommand;
        if (accountWebCommand != null) {
            accountWebCommand.getWebCommandObject().obj = webCommand;
        }
    }


    /**
     * Works out the header title when the page has no caption. funcID 100122 and kind "9" use CAP,
     * and some funcIDs use fixed names. A TLIST page uses the first TLIST name. Otherwise the
     * selected funcList row's name is used, or the page title when the row's code starts with "%".
     * The result is saved as the page caption.
     */
    protected void setupTitle() {
        CAP = pageInfo.caption;
        if (parameter.funcID == 100122) {
            accountType = CAP;
        } else if (parameter.isNewQuery) {
            if (parameter.funcList != null && parameter.funcList.length > 0) {
                accountType = parameter.funcList[parameter.funcSelectIndex][1].startsWith("%") ? parameter.pageTitle : parameter.funcList[parameter.funcSelectIndex][0];
            }
        } else if (parameter.queryKind.startsWith("0") ||
                parameter.queryKind.startsWith("2") ||
                parameter.queryKind.startsWith("6") ||
                parameter.queryKind.startsWith("7")) {
            if (parameter.funcID == 100163) {
                accountType = "線上簽署";
            } else if (parameter.funcID == 100179) {
                accountType = "承銷申購";
            } else if (parameter.funcID == 100187) {
                accountType = "個人資料";
            } else if (parameter.isTlist) {
                // Requires ACO's TLIST to be non-null with at least one row.
                accountType = ACO.getTLIST()[0][0];
            } else {
                if (parameter.funcList != null && parameter.funcList.length > 0) {
                    accountType = parameter.funcList[parameter.funcSelectIndex][1].startsWith("%") ? parameter.pageTitle : parameter.funcList[parameter.funcSelectIndex][0];
                }
            }
        } else if (parameter.queryKind.startsWith("1") ||
                parameter.queryKind.startsWith("3") ||
                parameter.queryKind.startsWith("8")
                ) {
            if (parameter.funcList != null && parameter.funcList.length > 0) {
                accountType = parameter.funcList[parameter.funcSelectIndex][1].startsWith("%") ? parameter.pageTitle : parameter.funcList[parameter.funcSelectIndex][0];
            }
        } else if (parameter.queryKind.startsWith("9")) {
            accountType = CAP;
        } else if (parameter.queryKind.startsWith("9")) {
            if (parameter.isTlist) {
                accountType = ACO.getTLIST()[0][0];
            } else {
                accountType = parameter.funcList[parameter.funcSelectIndex][0];
            }
        } else {

            if (parameter.funcList != null && parameter.funcList.length > 0) {
                accountType = parameter.funcList[parameter.funcSelectIndex][1].startsWith("%") ? parameter.pageTitle : parameter.funcList[parameter.funcSelectIndex][0];
            }
        }

        // A null title becomes "" so the caption and the text sizing get a string.
        if (accountType == null) {
            accountType = "";
        }

        pageInfo.caption = accountType;
    }

    /**
     * Posts to the UI thread, so network callbacks can call it directly.
     */
    protected void showSimpleAlertDialog(final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtility.showSimpleAlertDialog(activity, message).show();
            }
        });
    }

    /**
     * Shows a titled one-button alert from any thread.
     */
    private void showSimpleAlertDialog(final String title, final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtility.showOneButtonAlertDialog(activity, 0, title, message, activity.getString(android.R.string.ok), null, true).show();
            }
        });
    }

    /**
     * Builds the quote scripts on a new thread. Each script reaches the page through SHOW_STOCK on
     * handler.
     */
    public void showStock(STKItemArray stkItemArray, String shortName, String stockCode) {
        if (accountWebView != null && stkItemArray != null) {
            Thread thread = new Thread(new JavaScriptCallBackRunnable(stkItemArray, shortName, stockCode));
            thread.start();
        }

    }

    /**
     * Clears the flag before removing callbacks, so a run that has already been dequeued does
     * nothing.
     */
    protected void stopActiveMsgReload() {
        isReloadRunnableRunning = false;
        reloadHandler.removeCallbacks(mReloadRunnable);
    }

    /**
     * Posts MSG_RESET_PROGRESS, which handler treats as STOP_PROGRESS.
     */
    protected void stopWebViewProgress() {
        handler.sendEmptyMessage(MSG_RESET_PROGRESS);
    }
	/**
	 * Manager for the new-style order popup. showSOActionPopUpWindow sets it, and the lookup
	 * passes it the quote.
	 */
	protected NewAccountPopupWindowManager accountPopupManager;
	
	
	/**
	 * JavaScript bridge for the account web page. It answers requests for device, user and version
	 * data, shows dialogs, opens pages, and relays TP commands from the page.
	 */
	private class MyJsNotify extends WebViewJsNotifyInterface {
		
		public MyJsNotify(Context context, WebView webview) {
			super(context, webview);
		}
		
		@Override
		public void forwardPage(String action, String key) {
			// "back" leaves the page, "login" does nothing, and the mail action opens the personal
			// message list.
			if (!TextUtils.isEmpty(action)) {
				if (action.equals("back")) {
					activity.onBackPressed();
				} else if (action.equals("login")) {
				} else if (action.equals("mail_cmoney")) {
					Bundle bundle = new Bundle();
					bundle.putString("FunctionType", "EventManager");
					bundle.putString("FunctionEvent", "PersonalMessageList");
					function.doFunctionEvent(bundle);
				}
				
			}
			// Order and deal report actions open the active pop message entry for key.
			if (!TextUtils.isEmpty(action)) {
				if (action.equals("orderReport")){
					ActivePopMsgHelper.onClick(activity, key);
				}else if(action.equals("dealReport")){
					ActivePopMsgHelper.onClick(activity, key);
				}
				
			}
		}
		
		@Override
		public String getHid() {
			// The device IMEI serves as the hardware ID given to the page.
			return PhoneInfo.imei;
		}

		@Override
		public String getUserPwd(UserInfo userInfo) {
			return userInfo.getPWD();
		}
		
		@Override
		public String getExtra() {
			// Gives the page the whole user group as JSON.
			return UserGroup.getInstance().asJSONObject().toString();
		}
		
		@Override
		public String getPidDesc() {
			return getContext().getPackageName();
		}

		@Override
		public String getVer() {
			return CommonInfo.getSN();
		}
		
		@Override
		public String getApVer() {
			return CommonInfo.getVersionName();
		}
		
		@Override
		public long getServerTime() {
			return TPLibAdapter.getInstance(activity).TLHelper.getServerTime();
		}
		
		@Override
		public void showDialog(String msg, boolean isHtml) {
			if(isHtml){
				DialogHelper.showAlertDialogWithHTML(getContext(), msg);
			} else {
				DialogHelper.showAlertDialog(getContext(), "提示訊息", msg);
			}
		}
		
		@Override
		public void sendCommand(final String cmd, String prodID, final String callback) {
			if (prodID.toUpperCase().equals("TP")) {
				if (!function.isProgressDialogShowing())
					function.showProgressDialog();
				PublishTelegram.getInstance().send("p", "TP_SERVER", 
					ACCInfo.getInstance().getTPProdID(), cmd, new ICallback() {
					@Override
                    public void callbackTimeout() {
						showSendCommandError("A101", "電文傳送逾時", callback);
                    }
					
					@Override
                    public void callback(TelegramData telegramData) {
						if (telegramData.isSuccess()) {
							TPTelegramData parse;
							parse = TPParse.parseTelegram(activity, telegramData);
							String ret = "{\"cmd\":\"sendto\",\"code\":\"0\",\"desc\":\"成功\",\"data\":";
							ret += ((AccountsObject)parse.tp).PWCENTER;
							ret += "}";
							callAppNotify(callback, ret);
						} else {
							// The error text joins both result codes and the message: peter 1,
							// gateway 2 and "x" give "1.2:x", sent with code "A101".
							String msg = String.valueOf(telegramData.peterCode) + "." + String.valueOf(telegramData.gatewayCode); 
							showSendCommandError("A101", msg + ":" + telegramData.message, callback);
						}
						function.dismissProgressDialog();
                    }
				});
			}
		}
		
		/**
		 * Sends an error object with empty data to the page's callback. A JSON build failure is
		 * only printed.
		 */
		private void showSendCommandError(String code, String desc, String callback) {
			JSONObject jsonRet = new JSONObject();
			try {
				jsonRet.put("cmd", "sendto");
				jsonRet.put("code", code);
				jsonRet.put("desc", desc);
				jsonRet.put("data", "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			callAppNotify(callback, jsonRet.toString());
		}

		@Override
		public void showFilterButton(final boolean visible) {
		}
		
		@Override
		public void notifyExitMessage(String msg) {
		}
	}

	/**
	 * Receives requests from the account web view and routes them to this fragment: order popups,
	 * stock lookups, TP sends and page forwarding.
	 */
	public class MyAccountWebViewCallback implements AccountWebView.AccountWebViewCallback {

		private Activity activity;
		private IFunction function;
		
		public MyAccountWebViewCallback(Activity activity, IFunction function) {
			this.activity = activity;
			this.function = function;
		}
		
		@Override
		public void showMenuFeatures(String args) {
			// Only the text after the first "DratetoAction=" marker is checked, and it must equal
			// "TWSEAuction" exactly.
			String[] parsed = args.split("DratetoAction=");
			if ((parsed.length > 1) && (parsed[1].equals("TWSEAuction" ) )) {
				Bundle bundle = new Bundle();
				bundle.putString("FunctionType", "EventManager");
				bundle.putString("FunctionEvent", "WebAuction");
				function.doFunctionEvent(bundle);
			}
		}

		@Override
		public void showNewWebPage(String[] extras) {
		}
		
		@Override
		public void dialPhone(String s) {
		}
		
		/**
		 * Uses the new popup manager when that option is on, passing it the account label and
		 * layout_2. Otherwise it builds the old pager popup.
		 */
		@SuppressWarnings({ "unchecked" })
		@Override
		public void showSOActionPopUpWindow(
				final String[] args, List<View> where,
				String[] extraMenu, Boolean hasParent) {
			if(accInfo.isNewAccountPopupWindow()) {
				accountPopupManager = NewAccountPopupWindowManager.getInstance();
				accountPopupManager.setNewAccountPopupWindowListener(AccountsDetail.this);
				accountPopupManager.initView(activity, args, extraMenu);
				accountPopupManager.setUserShowName(accountNumber);
				accountPopupManager.setParent(layout_2);
				accountPopupManager.showNewAccountPopupWindow();
			} else {
				showSoActionWindow(args, where, extraMenu, hasParent);
			}
		}
		
		@Override
		public void doTpCommandAction(String mCmd) {
		}

		@Override
		public void executeQuery(String mCmd, String messageString, String order_action,
				String subPageCode) {
			AccountsDetail.this.executeQuery(mCmd, messageString, order_action, subPageCode);
		}

		@Override
		public void onChangeSOSTOCK(String[] mParameters) {
			
		}
		
		/**
		 * Builds a change-price view from a row, like setupChangePriceView, but without a quote:
		 * the price buttons get no listeners, and only a numeric original price fills the field.
		 * Quantities are shown without a unit word, for example [2]=3000 and [4]=1000 give "3".
		 */
		@Override
		public View addChangeSOStock(String[] mParam) {
            View alertPriceLayout = LayoutInflater.from(activity).inflate(R.layout.accounts_web_so_change, null);

			((TextView)alertPriceLayout.findViewById(R.id.TV_ChangePrice)).setText(accInfo.getMessage("ORDER_ALERTPRICE_TEXTVIEW"));
			((TextView)alertPriceLayout.findViewById(R.id.TV_change_msg1)).setText(accInfo.getMessage("ORDER_ALERTPRICE_MSG1"));
			((TextView)alertPriceLayout.findViewById(R.id.TV_change_msg2)).setText(accInfo.getMessage("ORDER_ALERTPRICE_MSG2"));
			((TextView)alertPriceLayout.findViewById(R.id.TV_change_msg4)).setText(accInfo.getMessage("ORDER_ALERTPRICE_MSG4"));

			float textSize = UICalculator.getRatioWidth(activity, 18);

			((TextView)alertPriceLayout.findViewById(R.id.TV_ChangePrice)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			((TextView)alertPriceLayout.findViewById(R.id.TV_change_msg1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			((TextView)alertPriceLayout.findViewById(R.id.TV_change_msg2)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			((TextView)alertPriceLayout.findViewById(R.id.TV_change_msg3)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			((TextView)alertPriceLayout.findViewById(R.id.TV_change_msg4)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			((TextView)alertPriceLayout.findViewById(R.id.TV_change_msg3)).setVisibility(View.GONE);
			((TextView)alertPriceLayout.findViewById(R.id.TV_change_msg4)).setVisibility(View.GONE);
			
			if(accInfo.getTPProdID().equals("MEGA")){
				if(mParam[0] != null && mParam[0].length() > 0) {
					((TextView)alertPriceLayout.findViewById(R.id.TV_Notice)).setText(mParam[0]);
					((TextView)alertPriceLayout.findViewById(R.id.TV_Notice)).setVisibility(View.VISIBLE);
				}else {
					((TextView)alertPriceLayout.findViewById(R.id.TV_Notice)).setText("");
					((TextView)alertPriceLayout.findViewById(R.id.TV_Notice)).setVisibility(View.GONE);
				}
			}
			((TextView)alertPriceLayout.findViewById(R.id.TV_Notice)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			
			final TextView FOAlterPricePassword = accountWebView.getFOAlterPricePassword(alertPriceLayout);
			// With long-touch password display on, the plain password field is replaced by the eye
			// control.
			if(accInfo.isLongTouchShowPw){
			    alertPriceLayout.findViewById(R.id.ET_TPWD).setVisibility(View.GONE);
			    alertPriceLayout.findViewById(R.id.et_show_mp_eye).setVisibility(View.VISIBLE);
			    accountWebView.layoutShowPW(alertPriceLayout);
			}
			
			final EditText etPrice = (EditText)alertPriceLayout.findViewById(R.id.ET_ChangePrice);
            if(mParam[8].equals("#1")){
            	((TextView)alertPriceLayout.findViewById(R.id.TV_Data)).setText("原委託價：跌停");
            }else if(mParam[8].equals("#3")){
            	((TextView)alertPriceLayout.findViewById(R.id.TV_Data)).setText("原委託價：盤後定價");
            }else if(mParam[8].equals("#5")){
            	((TextView)alertPriceLayout.findViewById(R.id.TV_Data)).setText("原委託價：平盤");
            }else if(mParam[8].equals("#9")){
            	((TextView)alertPriceLayout.findViewById(R.id.TV_Data)).setText("原委託價：漲停");
            }else{
                ((TextView)alertPriceLayout.findViewById(R.id.TV_Data)).setText("原委託價："+mParam[8]);
                etPrice.setText(mParam[8]);
            }
            etPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            ((TextView)alertPriceLayout.findViewById(R.id.TV_Data)).setVisibility(View.GONE);
            ((TextView)alertPriceLayout.findViewById(R.id.TV_Data)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            ((TextView)alertPriceLayout.findViewById(R.id.TV_change_value)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            ((TextView)alertPriceLayout.findViewById(R.id.btn_price_down)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            ((TextView)alertPriceLayout.findViewById(R.id.btn_price_up)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            
            // Quantities of one unit or more are shown divided by the unit size. Smaller ones are
            // shown as they are, using [3] when it differs from [2].
            if(Integer.valueOf(mParam[2]) >= Integer.valueOf(mParam[4])){
                if(mParam[2].equals(mParam[3])){
                	((TextView)alertPriceLayout.findViewById(R.id.TV_change_value)).setText(""+String.valueOf(Integer.valueOf(mParam[2])/Integer.valueOf(mParam[4])));
                }else{
                    ((TextView)alertPriceLayout.findViewById(R.id.TV_change_value)).setText(""+String.valueOf(Integer.valueOf(mParam[3])/Integer.valueOf(mParam[4])));
                }
            }else{
                if(mParam[2].equals(mParam[3])){
                	((TextView)alertPriceLayout.findViewById(R.id.TV_change_value)).setText(""+mParam[2]);
                }else{
                    ((TextView)alertPriceLayout.findViewById(R.id.TV_change_value)).setText(""+mParam[3]);
                }
            }
            String pass = TPUtil.getSQLiteKey("TWPD", userGroup.getMapUserInfo().getID());
            if(ACCInfo.getInstance().getTPProdID().equals("ESUN")){
            	FOAlterPricePassword.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
            }
            accountWebView.checkPWDInput(alertPriceLayout, pass, true);
            if(actionPagerAdapter != null){
            	((TextView)alertPriceLayout.findViewById(R.id.TV_Notice)).setVisibility(View.GONE);
            	if(accInfo.isOpenStockMatching())
            		setupBestFiveViewForOrder(alertPriceLayout);
				actionPagerAdapter.notifyDataSetChanged();
            }
            
            int cutPoint = TradeInfo.foOrderPriceLength;
            if (etPrice.getVisibility() == View.VISIBLE) {
                etPrice.setFilters(new InputFilter[] { new InputFilter.LengthFilter(cutPoint) });
            }
            
            return alertPriceLayout;
		}

		/**
		 * History-back and back walk the page history. Other IDs go to the helper along with the
		 * source and the QRYGSTK flag.
		 */
		@Override
		public void onForward(ForwardId id, Object bundle) {
			if (id != ForwardId.historyBack && id != ForwardId.back) {
				AccountDetailHelper.forwardFunction(activity, function, id, bundle, parameter.source, isQRYGSTK);
			} else {
				onHistoryBack();
			}
		}

		/**
		 * Looks up the row's stock before opening the order popup. A bad ".OD" code is retried
		 * once with the plain code through needRetry. A valid quote becomes stockItem and
		 * selectedAccount.
		 */
		@Override
		public void getStkSOActionPopUpWindow(final String[] data) {
			selectedAccount = null;
			String code = "";
			if(accInfo.isNewAccountPopupWindow()){
				// The new-popup path reads the code from data[6]. On the first lookup it adds ".OD"
				// when data[16] contains "盤中"; a retry takes the plain code. The old path reads
				// data[1] instead.
				if(!needRetry && !TextUtils.isEmpty(data[16]) && data[16].contains("盤中")){
					code = data[6]+".OD";
				}else{
					needRetry = false;
					code = data[6];
				}
			}else{
				// The old path adds ".OD" when the first volume is below the unit, for example 500
				// and 1000 give "X.OD". Unparsable numbers use the plain code.
				try {
					if (!needRetry && data.length > 5
							&& Integer.parseInt(data[2]) < Integer.parseInt(data[4])) {
						code = data[1]+".OD";
					} else {
						needRetry = false;
						code = data[1];
					}
				} catch (NumberFormatException nfe) {
					code = data[1];
				}
			}
			PublishTelegram publish = PublishTelegram.getInstance();
			publish.send(publish.getServerName(code, true),
					FunctionTelegram.getInstance().getSTKFull(code), new ICallback() {
						@Override
                        public void callbackTimeout() {
							// SHOW_CONFIRM_DIALOG carries a message string in obj. The same code is used
							// for every lookup failure in this class.
							handler.sendMessage(handler.obtainMessage(
								SHOW_CONFIRM_DIALOG, "發送帳務電文逾時!"));
                        }
						
						@Override
                        public void callback(TelegramData telegramData) {
							if (telegramData.isSuccess()) {
								TPTelegramData parse = TPParse.parseTelegram(activity, telegramData);
								// Only GETSTK replies count. Anything else shows the not-found
								// message.
								if ("GETSTK".equals(parse.funcID)) {
									STKItemArray stkArray = ParserTelegram.parseSTK(
											ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(telegramData.content));
									STKItem result = stkArray.list.isEmpty() ? null : stkArray.list.get(0);
									if (result == null
											|| result.error != null) {
										if(result == null){
											handler.sendMessage(handler.obtainMessage(
											SHOW_CONFIRM_DIALOG, "查無此商品!"));
										}else if(ACCInfo.getInstance().getTPProdID().equals("TCS")&&result.code.contains(".OD")){
											onPagesCreated(data);
										}else if(result.code.contains(".OD")){
											needRetry = true;
											getStkSOActionPopUpWindow(data);
										}else{
											handler.sendMessage(handler.obtainMessage(
											SHOW_CONFIRM_DIALOG, result.error));
										}
									} else {
										// A quote without market or type, or of type "ZZ", cannot
										// be traded from here, so an unavailable message is shown.
										if (result.marketType == null || result.type == null || result.type.equals("ZZ")){
											String tips = accInfo.getMessage("O_STOCK_UNAVAILBLE");
											handler.sendMessage(handler.obtainMessage(
													SHOW_CONFIRM_DIALOG, tips));
										}else{
											stockItem = result;
											selectedAccount = result.code;
											// The new popup only receives the stock item and
											// returns here, so the menu scan and START_BEST_FIVE below
											// run only for the old popup.
											if(accInfo.isNewAccountPopupWindow()){
												if(accountPopupManager != null){
													accountPopupManager.setStkItem(stockItem);
												}
												return;
											}
											String[] mMenuUpdate = actionPagerAdapter.getMenu();
											// SET_ORDER_STOCK is sent once for each menu entry that
											// matches the alert-price label, with [data, result]
											// as its payload. START_BEST_FIVE is sent afterwards in
											// every case.
											for(String menuStr : mMenuUpdate){
												if (menuStr.equals(accInfo.getMessage("ORDER_ALERTPRICE_MENU"))) {
													List<Object> orderAlertPrice = new ArrayList<Object>();
													orderAlertPrice.add(data);
													orderAlertPrice.add(result);
													handler.sendMessage(handler.obtainMessage(
														SET_ORDER_STOCK, orderAlertPrice));
												} 	
											}
											handler.sendEmptyMessage(START_BEST_FIVE);
										}
									} 
								} else { 
									handler.sendMessage(handler.obtainMessage(
											SHOW_CONFIRM_DIALOG, "查無此商品!"));
								}
							} else  {
								handler.sendMessage(handler.obtainMessage(
										SHOW_CONFIRM_DIALOG, telegramData.message));
							}
                        }
					});
			
		}

		@Override
		public void onSendEddaTelegram(String data, IWebViewClientTelegram webviewClient) {
		}

		@Override
		public void onSendScanTelegram(String data, IWebViewClientTelegram webviewClient) {
		}

		@Override
		public void sendTelegramCommand(TPCommandParameter param) {
		}

		/**
		 * activeMsgIndex 1 stops the progress dialog for web-initiated sends. A targetID is passed
		 * as the progress message of a non-trade send.
		 */
		@Override
		public boolean onPublishTPCommand(String command, String targetID) {
			activeMsgIndex = 1;
			return (targetID == null ? sendSubPageCommand(command, null, false) : 
					sendSubPageCommand(command, targetID, true));
		}

		@Override
		public boolean onPublishTPCommand(String command, byte[] photoContent, 
				String TPFundID, String targetID) {
			AccountWebView.AccountWebViewCallback.TPCommandParameter p = 
					new AccountWebView.AccountWebViewCallback.TPCommandParameter(command, TPFundID, targetID);
			p.photoContent = photoContent;
			return onPublishTPCommand(p);
		}

		@Override
		public boolean onPublishTPCommand(TPCommandParameter param) {
			return sendSubPageCommand(param);
		}

		@Override
		public void do$Action(String stockCode) {
		}
				
		@Override
		public void onChangeEOSTOCK(final String[] mParam) {
			// The EO code is built from mParam[11]. A parsed quote is posted as CHANGE_EO_STOCK with
			// [mParam, result].
			String code = FunctionTelegram.getInstance().getEOSTK(mParam[11]);
			// The EO quote request goes to server "E".
			PublishTelegram.getInstance().send("E", code, new ICallback() {
				@Override
				public void callbackTimeout() {
					handler.sendMessage(handler.obtainMessage(
							SHOW_CONFIRM_DIALOG, "發送帳務電文逾時!"));
				}

				@Override
				public void callback(TelegramData telegramData) {
					STKItem result = ParserTelegram.parseSTK(
							ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(telegramData.content)).list.get(0);
					if (result == null
							|| result.error != null) {
						handler.sendMessage(handler.obtainMessage(
								SHOW_CONFIRM_DIALOG, result.error));
					} else {
						List<Object> updateProcessObj = new ArrayList<Object>();
						updateProcessObj.add(mParam);
						updateProcessObj.add(result);
						handler.sendMessage(handler.obtainMessage(
								CHANGE_EO_STOCK, updateProcessObj));
					}
				}
			});
		}

		@Override
		public void onExitApp() {
			getFragmentManager().popBackStack();
		}
	}

    /**
     * 將商品資料組成 javascript 呼叫並送到 handler 執行
     */
    private class JavaScriptCallBackRunnable implements Runnable {
        private STKItemArray items;
        private String javaScript;
        private String tags;

        public JavaScriptCallBackRunnable(STKItemArray items, String javaScript, String tags) {
            this.items = items;
            this.javaScript = javaScript;
            this.tags = tags;
        }

        @Override
        public void run() {
            for (int x = 0; x < items.total; x++) {
                StringBuffer sb = new StringBuffer();
                sb.append("javascript:").append(javaScript).append("(");
                STKItem item = items.list.get(x);
                // 有錯誤訊息時不處理格式
                boolean hasErr = false;
                if (!TextUtils.isEmpty(item.error)) {
                    hasErr = true;
                }

                // Overseas futures shown as fractions are formatted with cBuy as denominator, with
                // "@" turned into a space and "|" into "/".
                boolean canFormat = CommonUtility.isOverseasFuturesProduct(item.code) &&
                        CommonUtility.isShowFractionNumber(item.cBuy);

                for (int t = 0; t < tags.length(); t++) {
                    sb.append("'");
                    if (!hasErr && canFormat) {
                        sb.append(FinanceFormat.formatOSFPrice(activity, CommonUtility.getItemVar(item, tags.charAt(t)),
                                item.cBuy).replace("@", " ").replace("|", "/"));
                    } else {
                        sb.append(CommonUtility.getItemVar(item, tags.charAt(t)));
                    }
                    sb.append("'");
                    if (t < tags.length() - 1) {
                        sb.append(",");
                    }
                }
                sb.append(")");

                String jsCmd = sb.toString();
                Logger.debug("showStock == " + jsCmd);
                handler.sendMessageAtFrontOfQueue(handler.obtainMessage(SHOW_STOCK, jsCmd));
            }
        }
    }

    /**
     * Step listeners for an EO price pair: an integer field plus, in fraction mode, a numerator
     * field. Steps use EOItem.JPOS. An empty integer field becomes "1" in both directions.
     */
    private class EOItem_ButtonEvent {
        private EOItem EItem;
        private boolean isFraction = false;
        private EditText ET_TOUCH_PRICE, ET_TOUCH_PRICE_MEMBER;

        public EOItem_ButtonEvent(EOItem EItem, boolean isFraction, EditText ET_TOUCH_PRICE, EditText ET_TOUCH_PRICE_MEMBER) {
            this.EItem = EItem;
            this.isFraction = isFraction;
            this.ET_TOUCH_PRICE = ET_TOUCH_PRICE;
            this.ET_TOUCH_PRICE_MEMBER = ET_TOUCH_PRICE_MEMBER;
        }

        public View.OnClickListener PriceAdd = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TradeUtility tu = TradeUtility.getInstance();
                // In fraction mode the numerator rises by JPOS and wraps at MPRICE. With MPRICE 32
                // and JPOS 8, "12" and "24" become "13" and "0". jiPos sets the decimals for
                // formatStringFloat: 4 when JPOS is under 10, 3 under 10000, otherwise 2.
                if (isFraction) {
                    if (ET_TOUCH_PRICE.getText() == null) {
                        return;
                    }
                    if (ET_TOUCH_PRICE.getText().toString().trim().equals("")) {
                        ET_TOUCH_PRICE.setText("1");
                    } else {
                        if (ET_TOUCH_PRICE_MEMBER.getText().toString().equals("")) {
                            ET_TOUCH_PRICE_MEMBER.setText("0");
                        }
                        long tempMember = FinanceFormat.converLong(ET_TOUCH_PRICE_MEMBER.getText().toString());
                        int jiPos = 2;
                        String temp = "";
                        if (tempMember >= 0) {
                            if (EItem.JPOS != null) {
                                long jpos = FinanceFormat.converLong(EItem.JPOS);

                                if (jpos < 10) {
                                    jiPos = 4;
                                } else if (jpos < 10000) {
                                    jiPos = 3;
                                }
                                tempMember = tempMember + jpos;
                                if (tempMember == FinanceFormat.converLong(EItem.MPRICE)) {
                                    String str = ET_TOUCH_PRICE.getText().toString().trim();
                                    if (str.contains(".")) {
                                        ET_TOUCH_PRICE.setText(str.substring(0, str.indexOf(".")));
                                    }

                                    int price = Integer.parseInt(ET_TOUCH_PRICE.getText().toString().trim());
                                    price++;
                                    ET_TOUCH_PRICE.setText(String.valueOf(price));

                                    temp = "0";
                                } else {
                                    temp = FinanceFormat.converString(tempMember);
                                }
                            } else {
                                tempMember = tempMember + 1;
                                temp = String.valueOf(tempMember);
                            }
                        }

                        temp = tu.formatStringFloat(jiPos, temp);
                        // A formatted result such as "8.000" is cut to "8".
                        if (temp.matches("^\\d+\\.[0]+$")) {
                            temp = temp.substring(0, temp.indexOf("."));
                        }

                        ET_TOUCH_PRICE_MEMBER.setText(temp);
                    }
                } else {
                    if (ET_TOUCH_PRICE.getText() == null) {
                        return;
                    }
                    if (ET_TOUCH_PRICE.getText().toString().trim().equals("")) {
                        ET_TOUCH_PRICE.setText("1");
                    } else {
                        String priceStr = ET_TOUCH_PRICE.getText().toString();
                        if (EItem != null) {
                            // In decimal mode the price rises by JPOS using BigDecimal and
                            // trailing zeros are removed.
                            priceStr = tu.Math_BigDecimal("+", priceStr, EItem.JPOS);
                        }
                        priceStr = TPUtil.removeTailZero(priceStr);
                        ET_TOUCH_PRICE.setText(priceStr);
                    }
                }
            }
        };

        public View.OnClickListener PriceDec = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TradeUtility tu = TradeUtility.getInstance();
                if (isFraction) {
                    if (ET_TOUCH_PRICE.getText() == null) {
                        return;
                    }
                    if (ET_TOUCH_PRICE.getText().toString().trim().equals("")) {
                        ET_TOUCH_PRICE.setText("1");
                    } else {
                        int jiPos = 2;
                        String amountStr = "";
                        if (ET_TOUCH_PRICE_MEMBER.getText().toString().equals("")) {
                            ET_TOUCH_PRICE_MEMBER.setText("0");
                        }
                        long tempMember = FinanceFormat.converLong(ET_TOUCH_PRICE_MEMBER.getText().toString());
                        if (tempMember >= 0) {
                            if (EItem.JPOS != null) {
                                long jpos1 = FinanceFormat.converLong(EItem.JPOS);

                                if (jpos1 < 10) {
                                    jiPos = 4;
                                } else if (jpos1 < 10000) {
                                    jiPos = 3;
                                }
                                // At numerator 0 the step borrows from the integer: with MPRICE 32
                                // and JPOS 8, "13" and "0" become "12" and "24". Otherwise the
                                // numerator just drops by JPOS.
                                long newMember = (tempMember == 0 ? FinanceFormat.converLong(EItem.MPRICE) : tempMember)
                                        - jpos1;

                                if (tempMember == 0) {
                                    String str = ET_TOUCH_PRICE.getText().toString().trim();
                                    if (str.contains(".")) {
                                        ET_TOUCH_PRICE.setText(str.substring(0, str.indexOf(".")));
                                    }

                                    int price = Integer.parseInt(ET_TOUCH_PRICE.getText().toString().trim());
                                    price--;
                                    amountStr = FinanceFormat.converString(newMember);
                                    ET_TOUCH_PRICE.setText(String.valueOf(price));
                                } else {
                                    amountStr = FinanceFormat.converString(newMember);
                                }
                            } else {
                                tempMember = tempMember - 1;
                                amountStr = String.valueOf(tempMember);
                            }
                        }
                        amountStr = tu.formatStringFloat(jiPos, amountStr);
                        if (amountStr.matches("^\\d+\\.[0]+$")) {
                            amountStr = amountStr.substring(0, amountStr.indexOf("."));
                        }
                        ET_TOUCH_PRICE_MEMBER.setText(amountStr);
                    }
                } else {
                    if (ET_TOUCH_PRICE.getText() == null) {
                        return;
                    }
                    if (ET_TOUCH_PRICE.getText().toString().trim().equals("")) {
                        ET_TOUCH_PRICE.setText("1");
                    } else {
                        String priceStr = ET_TOUCH_PRICE.getText().toString();
                        if (EItem != null) {
                            // In decimal mode the price drops by JPOS using BigDecimal and
                            // trailing zeros are removed.
                            priceStr = tu.Math_BigDecimal("-", priceStr, EItem.JPOS);
                        }
                        priceStr = TPUtil.removeTailZero(priceStr);
                        ET_TOUCH_PRICE.setText(priceStr);
                    }
                }
            }
        };
    }

    /**
     * Pager adapter over fixed views, one per action tab. command is the row data that doSOAction
     * checks and sends.
     */
    public class ActionViewPagerAdapter extends PagerAdapter {
        private Context context;
        private String[] menu;
        private List<View> viewList;
        private String[] command;

        public ActionViewPagerAdapter(Context context, String[] menu, List<View> viewList, String[] command) {
            this.context = context;
            this.menu = menu;
            this.viewList = viewList;
            this.command = command;
        }

        public String getCurrentTab() {
            // Reads the selected tab from the outer tabLayout, so that must already be set up.
            return menu[tabLayout.getSelectedTabPosition()];
        }

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return menu[position];
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            container.addView(viewList.get(position));
            return viewList.get(position);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        /**
         * With exactly three views, the third is replaced. Otherwise the view is appended.
         */
        public void setViewToViewList(View view) {
            if (viewList != null) {
                if (viewList.size() == 3) {
                    viewList.remove(2);
                    viewList.add(2, view);
                } else {
                    viewList.add(view);
                }
            }
        }

        /**
         * Checks the input on one popup tab and opens the confirm dialog for that action. Rows
         * with more than 10 fields are first written to the web command, in SS format when
         * needFormatSP is set, except for the change-price tab.
         */
        public void doSOAction(int tabPosition, String mPrice, boolean needFormatSP) {
            String[] tempCommand = command;

            if (tempCommand.length > 10) {
                if (!ACCInfo.getMessage("ORDER_ALERTPRICE_MENU").equals(menu[tabPosition])) {
                    if (needFormatSP) {
                        tempCommand = accountWebView.formatSPtoSS(tempCommand);
                    }
                    if (accountWebView.accountWebCommand != null) {
                        accountWebView.accountWebCommand.getWebCommandObject().obj = tempCommand;
                    }
                }
            }

            if ("刪單".equals(menu[tabPosition])) {
                soActionWindow.dismiss();
                soActionConfirmDialog(ACCInfo.getMessage("DIALOG_DELETEVOL_TITLE"), tempCommand[0], tempCommand,
                        tabPosition, menu[tabPosition]);
            } else if ("改量".equals(menu[tabPosition])) {
                // isSubQty is true when [3] is below [4], that is, less than one unit. SUBVOL
                // picks the label: 0 keep, 1 reduce, 2 keep unless isSubQty, 3 the reverse.
                int orgDealQty = Integer.parseInt(tempCommand[4]);
                int lastQty = Integer.parseInt(tempCommand[3]);

                boolean isSubQty = false;
                String qtyType = "";
                String unitType;

                if (lastQty < orgDealQty) {
                    isSubQty = true;
                }

                // 依設定顯示保留量或欲減量
                int subVol = TPParameters.getInstance().getSUBVOL();
                if (subVol == 0) {
                    qtyType = "保留量:";
                } else if (subVol == 1) {
                    qtyType = "欲減量:";
                } else if (subVol == 2) {
                    if (!isSubQty) {
                        qtyType = "保留量:";
                    } else {
                        qtyType = "欲減量:";
                    }
                } else if (subVol == 3) {
                    if (isSubQty) {
                        qtyType = "保留量:";
                    } else {
                        qtyType = "欲減量:";
                    }
                }

                Boolean isLotUnit = isCustomBackHandled();

                if (isSubQty) {
                    unitType = "股";
                } else {
                    if (isLotUnit) {
                        unitType = "張";
                    } else {
                        unitType = "單位";
                    }
                }

                EditText editText = actionPagerAdapter.viewList.get(tabPosition).findViewById(R.id.ET_Alter);
                String apQty = editText.getText().toString().trim();
                // An empty or "0" quantity is rejected with a toast and the popup stays open.
                if (TextUtils.isEmpty(apQty) || apQty.equals("0")) {
                    Toast.makeText(activity, ACCInfo.getMessage("A_FIX_Q_OUT_OF_RANGE"), Toast.LENGTH_SHORT).show();
                } else {
                    soActionWindow.dismiss();
                    String message = tempCommand[0] + "\n" + qtyType + apQty + unitType + "\n" + "確定修改此筆委託?";
                    soActionConfirmDialog(ACCInfo.getMessage("DIALOG_ALTER_TITLE"), message, tempCommand, tabPosition, menu[tabPosition]);
                }
            } else if (ACCInfo.getMessage("ORDER_ALERTPRICE_MENU").equals(menu[tabPosition])) {
                String tag = "";
                StringBuilder sb = new StringBuilder();

                if (mPrice == null) {
                    mPrice = "";
                }

                if (!TextUtils.isEmpty(mPrice) && !mPrice.equals(".")) {
                    if (!allowSubPage(mPrice)) {
                        return;
                    }
                    STKItem item = stockItem;
                    if (item != null) {
                        // Limit labels are replaced with quote prices so the confirm text shows
                        // numbers. The change from the previous close is truncated to whole
                        // percent. With close 50 and price 56, 6/50 = 0.12 gives "+12". At 10 or
                        // more a warning is added.
                        if (!TextUtils.isEmpty(item.yClose)) {
                            if (mPrice.equals("跌停")) {
                                mPrice = stockItem.downPrice;
                            } else if (mPrice.equals("漲停")) {
                                mPrice = stockItem.upPrice;
                            } else if (mPrice.equals("平盤")) {
                                mPrice = stockItem.yClose;
                            }
                            float rangePrice = Float.parseFloat(MathUtility.sub((mPrice.equals("跌停") ? stockItem.downPrice : (mPrice.equals("漲停") ? stockItem.upPrice : (mPrice.equals("平盤") ? stockItem.yClose : mPrice))), stockItem.yClose));
                            String rangePriceStr = String.valueOf(Math.abs(rangePrice));
                            if (stockItem.yClose != null && !stockItem.yClose.isEmpty() && !stockItem.yClose.equals("0")) {
                                String riseFallPercent = MathUtility.div_down(rangePriceStr, stockItem.yClose, 2);
                                BigDecimal percent = MathUtility.mul(new BigDecimal(riseFallPercent), new BigDecimal("100"), 0, RoundingMode.DOWN);
                                if (percent.floatValue() >= 10) {
                                    if (rangePrice < 0) {
                                        tag = ACCInfo.getMessage("ALTER_PRICE_OUT_OF_RANGE", "-" + percent.toPlainString());

                                    } else {
                                        tag = ACCInfo.getMessage("ALTER_PRICE_OUT_OF_RANGE", "+" + percent.toPlainString());
                                    }

                                }
                            }
                        }
                    }

                    soActionWindow.dismiss();
                    sb.append(tempCommand[0]).append("\n").append("改後價:").append(mPrice).append("\n").append("確定修改此筆委託?");

                    if (!TextUtils.isEmpty(tag)) {
                        sb.append("\n");
                        sb.append(tag);
                    }

                    soActionConfirmDialog(ACCInfo.getMessage("DIALOG_CHANGE_PRICE_TITLE", "改價確認"), sb.toString(),
                            tempCommand, tabPosition, menu[tabPosition]);
                } else {
                    handler.sendMessage(handler.obtainMessage(SHOW_TOAST,
                            ACCInfo.getMessage("FO_ALERTPRICE_W")));
                }
            }
        }

        public List<View> getViewList() {
            return viewList;
        }

        public String[] getMenu() {
            return menu;
        }
    }
}

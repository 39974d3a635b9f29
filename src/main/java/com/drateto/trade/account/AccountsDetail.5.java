package com.drateto.trade.account;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import com.drateto.securities.accounts.AccountDialog;
import com.drateto.securities.accounts.AccountHelper;
import com.drateto.securities.accounts.AccountPageInfoHelper;
import com.drateto.securities.accounts.AccountWebView;
import com.drateto.securities.accounts.AlertMsgObj;
import com.drateto.securities.accounts.IActiveMessage;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountMenuHelper;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.ActiveMessage;
import com.drateto.securities.object.JSONCollection;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.ITPLoginCallBack;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.Logger;

import java.lang.reflect.Array;

public class AccountsDetail extends BaseFragment implements ITPLoginCallBack, AccountDialog.AccountDialogListener, IActiveMessage,
		AccountDialog.OnConfirmListener, AccountDialog.OnCancelListener, AccountWebView.onSTKCalendarListener,
		AccountWebView.onPageFinishedListener, NewAccountPopupWindowManager.NewAccountPopupWindowListener
{
	protected String autoReloadScript;
	protected String pageCommand;
	protected AccountsObject accountsObject2;
	protected View rootView;

	protected boolean dialogBusy;
	protected boolean isCommandChanged = false;
	protected boolean delayActiveMsg;
	protected String activeMsgAccount;
	protected int activeMsgIndex;
	protected AccountWebView accountWebView;
	protected TPLibAdapter tpLibAdapter;
	private boolean callGetSTK;
	protected String accountNo;
	protected boolean hasPendingReload;
	protected int currentPage;
	protected String publishCommand;
	protected View accountDetailView;
	protected boolean isAccountSwitching;
	private boolean AddTradeMode;
	private AccountDialog dialog;
	protected UserGroup userGroup;
	protected AccountPageInfoHelper.PageInfo pageInfo;
	protected Parameter parameter;
	protected Handler handler;
	protected final int SHOW_URL_DATA;
	protected final int START_BEST_FIVE;
	protected final int SHOW_ACTIVE_MSG;
	protected JSONCollection jsonCollection;
	protected ACCInfo accInfo;
	private AccountsObject ACO = null;

	private boolean isReloadRunnableRunning;
	private UserInfo lastAccountInfo;
	private Handler reloadHandler;
	private String CAP;
	protected String ibtContent;

	private final Runnable mReloadRunnable;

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

	protected void clearFlag() {
		isCommandChanged = false;
		delayActiveMsg = false;
		accountWebView.setKeepPage(false);
	}

	protected void callbackFailHandle(String msg) {
		userGroup.getQuerySelectData().clear();
		if (hasPendingReload) {
			// Removing before resending keeps a single pending reload; the failure is retried
			// after currentPage milliseconds instead of being shown to the user.
			if (handler.hasMessages(16)) {
				handler.removeMessages(16);
			}
			Message m = handler.obtainMessage(16);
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
	 * Runs the query chosen by parameter.funcID and returns true only when one of the branches
	 * handled it. Rows of funcList are {title, code, command}.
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
				// When several rows match, the last one wins. With no match the first row is used.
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
			// OPTYPE is cleared after use so the linked command is sent only once.
			sendSubPageCommand((String) ACO.getLink_Func().get(parameter.OPTYPE), "", true);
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

				// Builds a one-row table. Only code and command are filled in, and the title
				// column stays null.
				String[][] tmp = (String[][]) Array.newInstance(String.class, 1, 3);
				String temp = (String) ACO.getLink_Func().get(this.GOFUNCSTR);

				parameter.funcList = null;

				parameter.funcList = tmp;
				parameter.funcList[0][1] = this.GOFUNCSTR;
				parameter.funcList[0][2] = temp;

			}

			// This branch does not reset funcSelectIndex, so with no matching code the previous
			// index is used.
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

	public void RunTlistFloatingFunc(int selectedIndex) {
		// Returns without effect when there is no account object or TLIST.
		if (ACO == null || ACO.getTLIST() == null) {
			return;
		}

		parameter.isTlist = true;
		String[] data = ACO.getTLIST()[selectedIndex];
		String code = data[1];
		String command = data[2];
		executeQuery(code, command, null, null);
	}

	protected void reloadCurrentPage() {
		// Without a web view or page history, the page command from jsonCollection is reloaded.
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

			// For a page marked reload4ActiveMsg, the reload happens when reloadAccount is empty
			// or matches the current account string or the user ID.
			if (pageInfo.reload4ActiveMsg) {
				// 處理多帳號的情況
				UserInfo userInfo = UserGroup.getInstance().getMapUserInfo();
				String account = getAccountString();

				if (TextUtils.isEmpty(pageInfo.reloadAccount) || pageInfo.reloadAccount.equals(account) || pageInfo.reloadAccount.equals(userInfo.getID())) {
					delayActiveMsg = true;
					dialog.subStart(command, false);
					return;
				}
			}

			command = accountWebView.getPageInfo().command;
			// Other pages are reloaded only for these command codes. Any other page is left as is.
			if (command.contains("W3005") || command.contains("W3001")
					|| command.contains("W3102") || command.contains("W3101")
					|| command.contains("W3031") || command.contains("W3035")) {
				// delayActiveMsg makes the next callback mark the view for reload and set
				// dialogBusy.
				delayActiveMsg = true;
				dialog.subStart(command, false);
			}
		}
	}

	protected void restartActiveMsgReload() {
		if (isReloadRunnableRunning) {
			isReloadRunnableRunning = false;
			handler.removeCallbacks(mReloadRunnable);
		}
		// The flag is set before posting so the runnable sees itself as running.
		isReloadRunnableRunning = true;
		reloadHandler.post(mReloadRunnable);
	}

	protected void onLoadComplete() {
	}

	protected boolean isCustomBackHandled() {
		return false;
	}

	protected boolean shouldReloadOnMessage(AccountsObject accountsObject) {

		// Reload is allowed only when MSGACT contains RELOAD, active pop messages are enabled and
		// CODE is not "-1".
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
		
		// Messages without a market type or a type are ignored, and so is an unknown market type
		// below.
		if(marketType == null || type == null) {
			return;
		}

		if (marketType.equals("S")) {
			// Any type other than ORDER is treated as DEAL.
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

		// The list mode values match the LIST, FOLIST, GLIST and ELIST branches of RunOptionFunc.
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

		// The part before the first "_" becomes the function code, e.g. "AB_CD" gives "@AB".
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
				tCommand = (String) aco.getLink_Func().get(tCode);
			}
		}

		// If neither the menu nor the link map has a command, the menu is searched by title.
		if (TextUtils.isEmpty(tCommand)) {
			AccountMenuHelper.MenuItem menuItem = menuHelper.findMenuItemByName(tTitle);
			if (menuItem != null) {
				tCommand = menuItem.itemCommand;
				tCode = menuItem.itemCommandCode;
			}
		}

		parameter.pageTitle = tTitle;
		// 100121 makes RunOptionFunc take the list branch using LISTMODE and GOFUNCSTR.
		parameter.funcID = 100121;
		// Stored as "code=command".
		parameter.setPageSourceCommand(tCode + "=" + tCommand);
		onActiveMessageReload(tCode, tCommand, msg.getAccount(), parameter);
	}
	
	/*此方法如果需要自行設定此tab為哪一個, 則改寫以下方法回傳TabMode即可*/
	protected int getTabMode() {
		// An empty or unknown tab label maps to mode 0.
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

	protected void onHistoryBack() {
		Logger.debug("onHistoryBack()");
		AccountPageInfoHelper.PageInfo historyPage = accountWebView.getHistoryBack();
		if (accInfo.isACTIVE_POP_MSG()) {
			stopActiveMsgReload();
		}
		if (historyPage != null) {
			Logger.debug("onHistoryBack() == historyPage.command : " + historyPage.command);
			Logger.debug("onHistoryBack() == pageCommand : " + pageCommand);
			// A history entry for the page already shown is skipped by stepping back again. An
			// empty history falls through to onBackPressed.
			if (historyPage.command != null && historyPage.command.equals(pageCommand)) {
				onHistoryBack();
			} else {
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

				sendReQuery(historyPage);

				// CHS asks the server for the page again, while other products redraw the stored
				// object.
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
	

	protected void setCaptionText(TextView textView, String title) {
		textView.setText(title);
	}

	@Override
	public void callback(TPTelegramData tpData) {
		// Replies that arrive after the view is destroyed are dropped.
		if (viewDestroyed) {
			return;
		}
		if (tpData.gatewayCode == 0 && tpData.peterCode == 0) {
			tpLibAdapter.TLHelper.stopProgressDialog();
			// For the CAP product with an existing collection, the reply replaces jsonCollection
			// and skips the AccountsObject handling, going straight to message 1.
			if ((accInfo.getTPProdID().equals("CAP")) && jsonCollection != null) {
				this.jsonCollection = (JSONCollection) tpData.tp;
			} else {

				AccountsObject accountsobject = (AccountsObject) tpData.tp;
				if (accountsobject != null && accountsobject.getARELOAD() != null) {
					// ARELOAD is in seconds and is turned into a delay in milliseconds, e.g. "5"
					// gives 5000; the same value is reused later as the resend delay for message
					// 16. A non-numeric value makes parseInt throw, and a value of 0 or less
					// schedules no reload.
					currentPage = Integer.parseInt(accountsobject.getARELOAD()) * 1000;
					publishCommand = accountsobject.getARELOADURL();
					autoReloadScript = accountsobject.getARELOADSCRIPT();
					// Any message 16 already queued is removed first, so only one auto-reload is
					// ever pending.
					if (handler.hasMessages(16))
						handler.removeMessages(16);
					if (currentPage > 0) {
						Message m = handler.obtainMessage(16);
						handler.sendMessageDelayed(m, currentPage);
					}
				} else if (hasPendingReload) {
					accountNo = accountsobject.getDATA();
					handler.sendEmptyMessage(15);
					Message m = handler.obtainMessage(16);
					handler.sendMessageDelayed(m, currentPage);
					return;
				}

				if (accountsobject == null) {
					String msgString = tpData.message;
					if (TextUtils.isEmpty(msgString)) {
						if (!tpData.funcID.equals("APPFEX")) {
							msgString = "無資料回傳!!";
							handler.sendMessage(handler.obtainMessage(28, msgString));
						} else {
							handler.sendEmptyMessage(32);
						}
					} else {
						handler.sendMessage(handler.obtainMessage(28, msgString));
					}
					return;
				}

				this.activeMsgAccount = (TextUtils.isEmpty(accountsobject.getRELOAD())) ? ""
						: accountsobject.getRELOAD();
				if (!TextUtils.isEmpty(accountsobject.getMSG())) {
					boolean isOrderMode = tpData.parse_funcID.startsWith("W8001") || tpData.parse_funcID.startsWith("WBNK");

					String act = null;
					String temp = null;
					String command = null;
					if (accountsobject.getMSGACT() != null) {
						// A MSGACT ending in RELOAD shows the message with the current page
						// command. Message 25 is used when shouldReloadOnMessage allows it,
						// otherwise message 22.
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
								handler.sendMessage(handler.obtainMessage(25, msgObj));
							} else {
								handler.sendMessage(handler.obtainMessage(22, msgObj));
							}
							return;
						} else {
							// An "@" MSGACT is a key into the link-function map; any other value
							// is used as the command itself.
							if (accountsobject.getMSGACT().startsWith("@")) {
								act = accountsobject.getMSGACT();
								temp = (String) accountsobject.getLink_Func().get(act);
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
							handler.sendMessage(handler.obtainMessage(22, msgObj));

							// Order and bank replies stop after the message. Other replies go on
							// to render the page.
							if (isOrderMode) {
								stopWebViewProgress();
								return;
							}
						}
					}

					else {
						// For W2801 the message is shown and the current page command is sent
						// again.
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
					handler.sendMessage(handler.obtainMessage(17, accountsobject));
					stopWebViewProgress();
					return;
				}

				if (isCommandChanged) {
					accountWebView.clearQueue();
					isCommandChanged = false;
				}

				if (accInfo.getTendyInfo() && accountDetailView != null) {
					String W_3093 = "W3093";
					if (tpData.parse_funcID.equals(W_3093) && accountsobject.getIBT().length() > 0) {
						isAccountSwitching = true;
						ibtContent = accountsobject.getIBT();
					} else {
						isAccountSwitching = false;
					}
				}
				if (delayActiveMsg) {
					accountWebView.setRELOAD(true);
					delayActiveMsg = false;
					dialogBusy = true;
				}
				// The done message is shown only when the server sent no message of its own.
				if ((tpData.parse_funcID.startsWith("W2001") || tpData.parse_funcID.startsWith("W2002")
						|| tpData.parse_funcID.startsWith("W2011") || tpData.parse_funcID.startsWith("W2012")
						|| tpData.parse_funcID.startsWith("W1801") || tpData.parse_funcID.startsWith("W2801"))
						&& accountsobject.getMSG() == null) {
					String Message = ACCInfo.getMessage("A_DONE");
					showSimpleAlertDialog(Message);
				}

				if (((tpData.parse_funcID.startsWith("W2012") || tpData.parse_funcID.startsWith("W2011")) || (tpData.parse_funcID
						.startsWith("W2001") || tpData.parse_funcID.startsWith("W2002")))) {
					accountWebView.setRELOAD(true);
				}

				accountsObject2 = accountsobject;
				
				if (accountWebView.isKeepPage()) {
					handler.sendEmptyMessage(20);
				}

				// A reply carrying a URL is handed to message 33 and returns before message 1 and
				// before stopWebViewProgress below.
				if (!TextUtils.isEmpty(accountsobject.getURL())) {
					handler.sendMessage(handler.obtainMessage(33, accountsobject));
					return;
				}
			}
			
			handler.sendEmptyMessage(1);
		} else {
			// On failure the account selected before the request is put back before the flags are
			// cleared and the error is handled.
			if (parameter.lastAccountInfo != null && parameter.lastAccountDetailInfo != null) {
				userGroup.setMapUserInfo(parameter.lastAccountInfo, 0);
				userGroup.mapCurrentAccount(parameter.lastAccountDetailInfo);
			}
			clearFlag();
			callbackFailHandle(tpData.message);

		}
		stopWebViewProgress();
	}

	/**
	 * LISTMODE and GOFUNCSTR are static, so every instance shares them. handleActiveMessage sets
	 * them, and RunOptionFunc reads them.
	 */
	public static int LISTMODE = 2;
	public static String GOFUNCSTR;


	@Override
	public void callbackTimeout(String funcID, String tpCode) {
		if (viewDestroyed) {
			return;
		}
		tpLibAdapter.TLHelper.stopProgressDialog();
		stopWebViewProgress();
		showSimpleAlertDialog(ACCInfo.getMessage("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
	}
}

package com.drateto.trade.account;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.drateto.network.IObserver;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.securities.accounts.AccountDialog;
import com.drateto.securities.accounts.AccountHelper;
import com.drateto.securities.accounts.AccountPageInfoHelper;
import com.drateto.securities.accounts.AccountVariable;
import com.drateto.securities.accounts.AccountWebView;
import com.drateto.securities.accounts.IActiveMessage;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.JSONCollection;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.ITPLoginCallBack;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.TPParameters;
import com.drateto.trade.R;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.BestFiveOrderView;
import java.util.List;

public class AccountsDetail extends BaseFragment  implements ITPLoginCallBack,
        AccountDialog.AccountDialogListener, IActiveMessage, AccountDialog.OnConfirmListener, AccountDialog.OnCancelListener, AccountWebView.onSTKCalendarListener, AccountWebView.onPageFinishedListener,
NewAccountPopupWindowManager.NewAccountPopupWindowListener{

    public static boolean popbackstackTag;

    protected View rootView;

    protected View accountDetailView;
    private PassArguments args;
    protected String accountType;
    protected String ibtContent;
    protected AccountWebView accountWebView;
    protected ACCInfo accInfo;
    protected  int activeMsgIndex;
    protected Parameter parameter;
    protected boolean isCommandChanged;
    protected TPLibAdapter tpLibAdapter;
    protected String activeMsgAccount;
    protected String selectedAccount;
    protected String accountNo;
    protected boolean isAccountSwitching;
    protected IObserver activeMsgObserver;
    protected boolean alwaysShowQuery;
    protected String pendingPageSourceCommand;
    protected String pendingPageSourceCommandCode;
    protected boolean delayActiveMsg;
    protected boolean hasPendingReload;
    protected String pageCommand;
    protected String accountNumber;
    protected Button headerRightButton;

    protected BestFiveOrderView bestFiveView;//五檔

    protected STKItem stockItem;

    protected AccountsObject accountsObject2;

    protected AccountVariable accountVariable;

    protected ActionViewPagerAdapter actionPagerAdapter;

    protected TabLayout tabLayout;
    protected UserGroup userGroup;
    protected TextView accountLabel;

    protected AccountPageInfoHelper.PageInfo pageInfo;

    protected JSONCollection jsonCollection;

    private String CAP;
    private PopupWindow soActionWindow;
    private String tempPageSourceCommand;
    private String tempPageSourceCommandCode;
    private AccountsObject ACO = null;
    private int RELOADSEC;

    private boolean isMulti;
    private boolean AddTradeMode;
    private boolean isQRYGSTK;
    private boolean isBackgroundRecycle;
    private Handler reloadHandler;
    private boolean isReloadRunnableRunning;
    private final Runnable mReloadRunnable;

    private AccountDialog dialog;

    protected void setupHeader(){
        final TextView tv = (TextView) rootView.findViewWithTag("Text");
        final Button btnLeft = (Button) rootView.findViewWithTag("BtnLeft");
        btnLeft.setText(messageProperties.getProperty("BACK", "返回"));
        rootView.findViewWithTag("BtnLeft").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Back goes through web history when the web view and detail view exist; otherwise
                // it is a normal back.
                if (accountWebView != null && accountDetailView != null) {
                    onHistoryBack2();
                } else {
                    onBackPressed();
                }

            }
        });
        headerRightButton = (Button) rootView.findViewWithTag("BtnRight");

        boolean show = showHeaderQueryButton(pageCommand, parameter.queryKind, parameter.isNewQuery);
        String inquiry = ACCInfo.getMessage("QUERY");

        if (parameter.funcID == 100163) {
            if (!accountWebView.pageInfoHelper.isFirstPage()) {
                headerRightButton.setVisibility(View.INVISIBLE);
            } else {
                headerRightButton.setVisibility(View.VISIBLE);
            }
            inquiry = "切換帳號";
        }

        // This runs after the 100163 check, so for the "CAP" product its label wins. A false show
        // still hides the button that the 100163 branch made visible.
        if (accInfo.getTPProdID().equals("CAP")) {
            inquiry = "查詢條件";
        }

        if (show) {
            setCaptionText(headerRightButton, inquiry);
            OnQueryButtonClickListener listener = new OnQueryButtonClickListener(accountWebView, parameter.code, parameter.page_source_command, alwaysShowQuery);
            listener.setInitView(true);
            headerRightButton.setOnClickListener(listener);
        } else {
            headerRightButton.setVisibility(View.INVISIBLE);
        }

        // Title precedence is pageInfo.caption, then CAP over pageTitle, then setupTitle().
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
     * Does nothing while actionPagerAdapter is null, so it has no effect before the action window
     * is built.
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
                    // Empty, "99999.9999", "--", "0" or any price containing "市價" is never copied
                    // into the price field. clickSell uses the same filter, so change both
                    // together.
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

    protected void executeQuery(String code, String command, String bid, String ac) {
        Logger.debug("AccountsDetail::executeQuery == " + code + " = " + command);
        pendingPageSourceCommand = "";
        pendingPageSourceCommandCode = "";
        // The command and code are kept so that onCancel can turn them back into the pending
        // command. Pending values are cleared first so a new query starts with none.
        tempPageSourceCommand = command;
        tempPageSourceCommandCode = code;
        dialog.executeQuery(code, command,bid, ac);
    }

    protected void showSoActionWindow(String[] names, List<View> list, String[] pageInfo, Boolean isSubmit) {
        View view = LayoutInflater.from(activity).inflate(R.layout.accounts_web_action_popup, null);
        view.setBackgroundColor(Color.BLACK);
        CustomSoActionViewPager pager = (CustomSoActionViewPager) view.findViewById(R.id.action_viewpager);
        actionPagerAdapter = new ActionViewPagerAdapter(activity, names, list, pageInfo);
        pager.setAdapter(actionPagerAdapter);
        pager.setPagingEnabled(false);
        int pageCount = actionPagerAdapter.getCount();
        // The best-five panel is added only to tabs titled "刪單" or "改量", and only when stock
        // matching is on.
        if (accInfo.isOpenStockMatching()) {
            for (int i = 0; i < pageCount; i++) {
                if (actionPagerAdapter.getPageTitle(i).equals("刪單")) {
                    setupBestFiveViewForDeleteStock((View) actionPagerAdapter.getViewList().get(i));
                } else if (actionPagerAdapter.getPageTitle(i).equals("改量")) {
                    setupBestFiveViewForChangeVol((View) actionPagerAdapter.getViewList().get(i));
                }
            }
        }
        // pageInfo needs at least two elements; index 1 is the account the actions apply to.
        selectedAccount = pageInfo[1];
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(pager);
        TextView title = (TextView) view.findViewById(R.id.tv_title);
        title.setText(accountType);

        TextView acc = (TextView) view.findViewById(R.id.tv_acc);
        acc.setText("帳號：" + accountNumber);
        
        // list must hold at least one view; the first page's TV_Data text becomes the notice.
        TextView tv_yes = ((TextView) ((View) actionPagerAdapter.getViewList().get(0)).findViewById(R.id.TV_Data));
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
                // The selected tab index picks the action view. A tab without a price field sends
                // a null price.
                int index = tabLayout.getSelectedTabPosition();
                View actionView = (View) actionPagerAdapter.getViewList().get(index);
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
        soActionWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Selection and stock are cleared only if the active-message observer was still
                // registered; the observer is removed here.
                if (NetworkManager.getInstance().hasObserver(activeMsgObserver)) {
                    NetworkManager.getInstance().removeObserver(activeMsgObserver);
                    selectedAccount = null;
                    stockItem = null;
                }
            }
        });
    }

    protected void onPagesCreated(final String[] tag) {

    }

    /**
     * While the flag is set, further calls post nothing, so this method keeps at most one reload
     * pending. With RELOADSEC at 0 the reload is posted with no delay.
     */
    protected void scheduleReload2() {
        if (isReloadRunnableRunning) return;
        isReloadRunnableRunning = true;
        reloadHandler.postDelayed(mReloadRunnable, RELOADSEC);
    }

    @Override
    public boolean isAccountsDetailPage() {
        return true;
    }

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

    @Override
    protected void handleNetworkStatus(NetworkStatus status) {
        // Resends the page command only on a successful connect (status 0) to "p" or an "IP"
        // server. When checkServerName finds no server for the code, only "p" triggers the resend;
        // otherwise only the exact server it returns does.
        boolean isConnected = (status.status == 0);
        boolean withinCurrentContext = status.serverName.equals("p");
        // matches() must cover the whole name, so only three-character names such as "IPA" or
        // "IP7" pass; "IPAB" or "xIPA" do not.
        boolean outOfCurrentContext = status.serverName.matches("^IP[A-Za-z0-9]");
        if (isConnected && (withinCurrentContext || outOfCurrentContext)) {
            if (withinCurrentContext) {
                // After a restore from saved state, the first "p" connect is swallowed once so the
                // page is not re-requested; the flag is cleared so later reconnects resend.
                if (isBackgroundRecycle) {
                    isBackgroundRecycle = false;
                    return;
                }
            }
            if (parameter == null || parameter.code == null) return;

            // The "@" prefix is stripped before lookup, e.g. "@QRYGSTK" becomes "QRYGSTK".
            String serverName = NetworkManager.getInstance()
                    .checkServerName(parameter.code.replace("@", ""));
            if (TextUtils.isEmpty(serverName)) {
                if (withinCurrentContext) {
                    sendSubPageCommand(parameter.telegramCmd, null, false);
                }
            } else if (status.serverName.equals(serverName)) {
                sendSubPageCommand(parameter.telegramCmd, null, false);
            }
        }
    }

    @Override
    public void onActiveMessageReload(String bid, String ac, String command, Object item) {
        Logger.debug("AccountsDetail:onActiveMessageReload() == {code:" + bid + ",command:" + ac +",acc:"+ command + "}");
        // item must be a Parameter; it replaces the current one and its title is shown.
        parameter = (Parameter) item;
        ((TextView) rootView.findViewWithTag("Text")).setText(parameter.pageTitle);
        accountWebView.setRELOAD(true);
        // A page command that no longer contains bid marks the command as changed.
        if (!accountWebView.getCurrentPageCommand().contains(bid)) {
            Logger.debug("AccountsDetail:onActiveMessageReload() == currentPageCommand:" + accountWebView.getCurrentPageCommand());
            isCommandChanged = true;
        }
        // The query dialog is prepared again before the account and tab from the message are
        // applied.
        preapareQueryDialog();
        dialog.setActiveMessageAccount(command);
        String paramQueryKind = AccountHelper.extractFirstQueryKindTag(parameter.queryKind);
        dialog.mapActiveMessageAccount(paramQueryKind);
        dialog.setTabPreferenceFromActiveMessage(paramQueryKind);
        SetUserAccountsText();
        // The label is resized on the UI thread and only when an account number exists.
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
     * With an empty back stack there is nothing to pop, so the menu is opened instead.
     */
    protected void onBackPressed() {
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            ((IFunction) activity).intoMenu(activity);
        } else {
            activity.onBackPressed();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog, boolean isAutoQuery) {
        isCommandChanged = false;
        // Restores the command from the last executeQuery as pending and drops the command-changed
        // mark.
        pendingPageSourceCommand = tempPageSourceCommand;
        pendingPageSourceCommandCode = tempPageSourceCommandCode;
    }

    /**
     * telegramCmd and pageCommand are kept equal, since network reconnects resend
     * parameter.telegramCmd.
     */
    @Override
    public void onCommandReplaced(String command, String replacement) {
        parameter.telegramCmd = replacement;
        pageCommand = replacement;
    }

    @Override
    public void onConfirm(DialogInterface dialog, String executeCode, String executeCommand, boolean isBesckAction) {
        // Multi-select is reset once; the selected query data is cleared only when KPPARAM is 1.
        if (isMulti) {
            isMulti = false;
            if (TPParameters.getInstance().getKPPARAM() == 1) {
                userGroup.getQuerySelectData().clear();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userGroup = UserGroup.getInstance();
        ACO = userGroup.getACO();
        accInfo = ACCInfo.getInstance();
        tpLibAdapter = TPLibAdapter.getInstance(activity);
        args = new PassArguments();
        // In a restore, args and the mapped user and account are rebuilt from the saved bundle.
        // mapUser must run before getLastMapAccount so the account matches the restored bid and
        // ac.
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
            userGroup.mapUser(RestoreTabMode, RestoreBID, RestoreAC);
            Logger.debug("MapUser == " + userGroup.getMapUserInfo().getID());
            UserDetailInfo detailInfo = userGroup.getLastMapAccount(RestoreTabMode);
            Logger.debug("MapAccount(" + RestoreTabMode + ") == " + detailInfo.getBID() + "-" + detailInfo.getAC());
            Logger.debug("args.mViewParameter.telegram == " + args.mVewParameter.telegramCmd);
            Logger.debug("pageCommand == " + pageCommand);
            // The restored page must not pop the back stack. The first "p" reconnect is marked to
            // be skipped in handleNetworkStatus.
            popbackstackTag = false;
            isBackgroundRecycle = true;
        } else {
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
                // This second check reapplies "args" after the type-based branch above. A Bundle
                // value is therefore restored into args twice, and a PassArguments value is
                // assigned again.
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

        // parameter.code must be non-null here. "@QRYGSTK" always uses TAB_OSTOCK and ignores the
        // stored tab preference.
        isQRYGSTK = parameter.code.equals("@QRYGSTK");
        if (isQRYGSTK) {
            parameter.tab = AccountHelper.TAB_OSTOCK;
        } else {
            parameter.tab = getTabPreference(activity);
        }

        jsonCollection = args.JSCN;

        accountWebView = new AccountWebView(activity, accountVariable, tpLibAdapter.TLHelper, tpLibAdapter, tpLibAdapter.fingerTouchHelper);

        // CAP override and the "@AGREESIGN" mapping run unless the product is "CAP" with a JSON
        // collection present.
        if (!accInfo.getTPProdID().equals("CAP") || jsonCollection == null) {
            if (accountsObject2 != null && !TextUtils.isEmpty(accountsObject2.getCAP())) {
                CAP = accountsObject2.getCAP();
            }

            // "@AGREESIGN" is mapped to funcID 100163, which hides the web buttons here.
            // setupHeader then labels the right button for account switching and shows it only on
            // the first page.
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

            // The value is rounded to whole milliseconds for postDelayed, e.g. "1500.6" gives
            // 1501. An empty or unparsable value falls back to 2500. When accountsObject2 is null
            // this block is skipped and RELOADSEC stays 0.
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

        // Values already carried in the parameter are kept; only missing ones are taken from the
        // current mapping.
        if (parameter.lastAccountInfo == null) {
            parameter.lastAccountInfo = UserGroup.getInstance().getMapUserInfo();
        }
        if (parameter.lastAccountDetailInfo == null) {
            int tabMode = getTabMode();
            parameter.lastAccountDetailInfo = UserGroup.getInstance().getLastMapAccount(tabMode);
        }

        preapareQueryDialog();
    }

}

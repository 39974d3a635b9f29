package com.drateto.trade.account;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.drateto.network.IObserver;
import com.drateto.network.NetworkManager;
import com.drateto.securities.accounts.AccountDialog;
import com.drateto.securities.accounts.AccountPageInfoHelper;
import com.drateto.securities.accounts.AccountWebView;
import com.drateto.securities.accounts.IActiveMessage;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.ActiveMessage;
import com.drateto.securities.object.JSONCollection;
import com.drateto.securities.object.TickInfo;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.ITPLoginCallBack;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.trade.R;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.UICalculator;

/**
 * Account detail page. It shows either a fixed-title view (for CAP with a JSON collection) or an
 * account web view. It also handles back-stack restores and active order and deal messages, and
 * builds the price-change page of the action pager.
 */
public class AccountsDetail extends BaseFragment implements ITPLoginCallBack, AccountDialog.AccountDialogListener,
        IActiveMessage, AccountDialog.OnConfirmListener, AccountDialog.OnCancelListener,
        AccountWebView.onSTKCalendarListener, AccountWebView.onPageFinishedListener,
        NewAccountPopupWindowManager.NewAccountPopupWindowListener {
    public static boolean popbackstackTag;
    protected STKItem stockItem;
    protected View bottomView;
    protected boolean isAccountSwitching;
    protected final int START_BEST_FIVE;
    protected String pendingPageSourceCommand;
    protected String pendingPageSourceCommandCode;
    private PassArguments args;
    private String tempPageSourceCommand;
    private String tempPageSourceCommandCode;

    protected final int SHOW_URL_DATA;
    protected final int SHOW_ACTIVE_MSG;
    protected JSONCollection jsonCollection;
    protected IObserver activeMsgObserver;
    protected String activeMsgAccount;
    protected ACCInfo accInfo;
    protected View accountDetailView;
    protected AccountWebView accountWebView;
    protected Handler handler;
    protected String accountNo;
    protected String accountType;

    protected AccountsObject accountsObject2;
    private ViewGroup layout_2;
    protected View rootView;
    protected boolean delayActiveMsg;
    protected UserGroup userGroup;
    protected AccountPageInfoHelper.PageInfo pageInfo;

    protected String selectedAccount;
    protected boolean hasPendingReload;
    protected Parameter parameter;
    private boolean mIsRestoredFromBackstack;
    protected TPLibAdapter tpLibAdapter;
    private UserInfo lastAccountInfo;
    private String CAP;

    protected String ibtContent;
    protected ActionViewPagerAdapter actionPagerAdapter;

    private boolean getViewFlag;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before super.onCreateView so the flag is already in place while the base class runs.
        needsNetworkListener = true;
        super.onCreateView(inflater, container, savedInstanceState);
        layout_2 = (ViewGroup) inflater.inflate(R.layout.account_detail, null);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        llp.weight = 1;
        // In the CAP branch no web view is created, so accountWebView can stay null. Code further
        // down must fall back to jsonCollection.PageCommand.
        if (accInfo.getTPProdID().equals("CAP") && jsonCollection != null) {
            accountDetailView = createFixedTitleView();
            jsonCollection.PageCommand = parameter.telegramCmd;
        } else {
            // Put back the account that was saved in onDestroyView before the web view is built,
            // so the page opens on the same account after returning.
            if (parameter.lastAccountInfo != null && parameter.lastAccountDetailInfo != null) {
                userGroup.setMapUserInfo(parameter.lastAccountInfo, 0);
                userGroup.mapCurrentAccount(parameter.lastAccountDetailInfo);
            }
            accountDetailView = createAccountDetailWebView();
            pageInfo = accountWebView.getPageInfo();
            // Only a non-empty caption replaces the cached CAP value, so an earlier caption
            // survives a page that has none.
            if (!TextUtils.isEmpty(pageInfo.caption))
                CAP = pageInfo.caption; //快取caption
        }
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
        // When the page comes back from the back stack, the current page command is sent again so
        // its data is refreshed instead of showing stale content.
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        int tabMode = getTabMode();
        // Saved here and read back in onCreateView. Both fields must be set for the restore to
        // take place.
        parameter.lastAccountInfo = userGroup.getMapUserInfo();
        parameter.lastAccountDetailInfo = userGroup.getLastMapAccount(tabMode);
        if (accInfo.isACTIVE_POP_MSG()) {
            stopActiveMsgReload();
        }
        // getViewFlag is consumed once. A destroy without it marks the next creation as a restore
        // from the back stack.
        if (getViewFlag) {
            getViewFlag = false;
        } else {
            mIsRestoredFromBackstack = true;
        }

        // selectedAccount and stockItem are cleared only when the observer was still registered.
        if (NetworkManager.getInstance().hasObserver(activeMsgObserver)) {
            NetworkManager.getInstance().removeObserver(activeMsgObserver);
            selectedAccount = null;
            stockItem = null;
        }
    }

    @Override
    public void onError(String result) {
        clearFlag();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is always consumed here and goes through the page's own history instead of
                // the default pop.
                onHistoryBack2();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onMsgAlert(ActiveType type, Object obj) {
        // Without a loaded page there is no command to match the message against, so the message
        // is dropped.
        if (accountWebView == null || accountWebView.pageInfoHelper == null || accountWebView.pageInfoHelper.isEmpty()) {
            return;
        }
        if (accInfo.isACTIVE_POP_MSG() || accInfo.isNewActiveMessage()) {
            ActiveMessage msg = (ActiveMessage) obj;
            String actionType = msg.type;
            String marketType = msg.marketType;
            String account = msg.getAccount();

            String command = accountWebView.getPageInfo().command;
            // All three of account, market type and action type must be present, otherwise nothing
            // happens on this path.
            if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(marketType) && !TextUtils.isEmpty(actionType)) {
                String[] commandList = new String[0];
                boolean sucessCmd = false;
                UserGroup.getInstance().getMapUserInfo();
                // Each market and action pair maps to a message key whose value is split on "_"
                // into command fragments. An unknown market type leaves the list empty, so no page
                // matches.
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
                if (commandList.length > 0) {
                    for (int k = 0; k < commandList.length; k++) {
                        // A match means the current page command contains any one fragment. Later
                        // fragments cannot undo a match.
                        if (command.contains(commandList[k])) {
                            sucessCmd = true;
                        }
                    }
                }
                // A tap always stops the pending reload first. The page is reloaded only when the
                // tap is for the account on screen and the page matches. Otherwise the message
                // itself is handled.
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
                            // A tap, a slide-out or the last message in a burst reloads through
                            // scheduleReload. Other messages go through scheduleReload2.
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
            // Message 24 debounces reloads. While one is queued, further messages are ignored.
            // With delayActiveMsg set, the reload waits 5000 ms.
            if (!handler.hasMessages(24)) {
                if (!delayActiveMsg) {
                    reloadCurrentPage();
                } else {
                    handler.sendEmptyMessageDelayed(24, 5000);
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
        // Restoring needs the arguments, user ID, branch, account and tab mode. getLastMapAccount
        // must return an account for the current tab mode.
        outState.putBundle("args", args.createBundle());
        outState.putString("userId", UserGroup.getInstance().getMapUserInfo().getID());
        UserDetailInfo lastMapAccount = UserGroup.getInstance().getLastMapAccount(getTabMode());
        outState.putString("bid", lastMapAccount.getBID());
        outState.putString("ac", lastMapAccount.getAC());
        outState.putInt("accountType", getTabMode());
    }

    @Override
    public void onSendCommand(String command, String code) {
        // The source command stored in temp is moved to pending and then cleared, so each send
        // uses it only once.
        pendingPageSourceCommand = tempPageSourceCommand;
        pendingPageSourceCommandCode = tempPageSourceCommandCode;
        tempPageSourceCommand = "";
        tempPageSourceCommandCode = "";
        sendSubPageCommand(command, "", true);
    }

    protected void setupChangePriceView(String[] cmdArray, final STKItem stkItem) {
        View stockItemView = null;
        // The target page is found by its title. If several pages share that title, the last one
        // wins. If none has it, stockItemView stays null and the next call fails, so the adapter
        // must contain this page.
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
            // cmdArray[0] holds the notice text. It is only read for MEGA.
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

        // With long-touch password display, the plain field is hidden and the eye toggle is shown
        // in its place.
        if (accInfo.isLongTouchShowPw) {
            if (stockItemView.findViewById(R.id.ET_TPWD) != null) {
                stockItemView.findViewById(R.id.ET_TPWD).setVisibility(View.GONE);
                stockItemView.findViewById(R.id.et_show_mp_eye).setVisibility(View.VISIBLE);
                accountWebView.layoutShowPW(stockItemView);
            }
        }

        final EditText priceEdit = (EditText) stockItemView.findViewById(R.id.ET_ChangePrice);
        // cmdArray[8] is the original order price. #1, #3, #5 and #9 are taken from downPrice,
        // deal, yClose and upPrice of the stock. Any other value is shown as is.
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
        // Type GD uses its own unit names for whole lots and single units. The type is compared in
        // upper case.
        if (stkItem.type.toUpperCase().equals("GD")) {
            stockQtyType = "台錢";
            boardQtyType = "台兩";
        } else {
            stockQtyType = "張";
            boardQtyType = "股";
        }
        // cmdArray[2], [3] and [4] must parse as integers, and [4] is the lot size, which must be
        // non-zero here. When [2] is at least one lot, integer division shows whole lots, for
        // example 3000 / 1000 gives 3 and 2500 / 1000 gives 2. Below one lot the raw count is
        // shown with the single-unit name. [3] replaces [2] whenever the two differ.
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
                String price = priceEdit.getText().toString();
                // Empty text and the #3 and #5 codes leave the price unchanged. #1 or the
                // limit-down label starts from downPrice. #9 or the limit-up label starts from
                // upPrice.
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

                // The tick is looked up for the current price and direction, because the step size
                // depends on the price level.
                TickInfo tickInfo = TickInfoUtil.getInstance().getCurrentTick(stkItem.code, stkItem.marketType, stkItem.marketType + stkItem.type, price, false);
                if (!TextUtils.isEmpty(stkItem.downPrice)) {
                    // tDown holds the upper limit (upPrice) and tUp holds the lower limit
                    // (downPrice).
                    double tDown = Double.parseDouble(stkItem.upPrice);
                    double tUp = Double.parseDouble(stkItem.downPrice);
                    double tPrice = Double.parseDouble(price);
                    // Inside the limits, the price steps down one tick and is clamped to the lower
                    // limit. For example, with a lower limit of 90, a price of 100 and a tick of
                    // 0.5, the result is 99.5. A price of 90.2 would go to 89.7 and is clamped to
                    // 90. A stock without limits always steps and is never clamped.
                    if ((tPrice > tUp && tPrice <= tDown) || isNonLimitStock(stkItem)) {
                        tPrice = Double.parseDouble(TPUtil.Math_Sub(price, tickInfo.tick));
                        if (tPrice < tUp && !isNonLimitStock(stkItem))
                            tPrice = tUp;
                        price = String.valueOf(tPrice);
                        priceEdit.setText(price);
                    } else {
                        // A price outside the limits snaps to the nearer limit instead of
                        // stepping.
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
                    // Same swapped naming as the down button: tDown is the upper limit and tUp is
                    // the lower limit.
                    double tDown = Double.parseDouble(stkItem.upPrice);
                    double tUp = Double.parseDouble(stkItem.downPrice);
                    double tPrice = Double.parseDouble(price);

                    // Inside the limits, the price steps up one tick and is clamped to the upper
                    // limit. For example, with an upper limit of 110, a price of 109.8 and a tick
                    // of 0.5, it would reach 110.3 and becomes 110.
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

        // The stored password key is bound to the current user ID, so each user gets a separate
        // entry.
        String sqlKey = TPUtil.getSQLiteKey("TWPD", userGroup.getMapUserInfo().getID());
        if (ACCInfo.getInstance().getTPProdID().equals("ESUN")) {
            // ESUN limits the password field to 10 characters.
            tVPassword.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        }
        accountWebView.checkPWDInput(stockItemView, sqlKey, true);

        // actionPagerAdapter was already used above, so this block always runs and always hides
        // the notice.
        if (actionPagerAdapter != null) {
            ((TextView) stockItemView.findViewById(R.id.TV_Notice)).setVisibility(View.GONE);
            if (accInfo.isOpenStockMatching()) {
                setupBestFiveViewForOrder(stockItemView);
            }
            actionPagerAdapter.notifyDataSetChanged();
        }

        // The length limit for the order price is applied only while the price field is visible.
        if (priceEdit.getVisibility() == View.VISIBLE) {
            priceEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(TradeInfo.foOrderPriceLength)});
        }
    }
}

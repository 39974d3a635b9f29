/*
 * Routes a navigation request carried in a Bundle to the screen or action it names. doFunction
 * reads "FunctionType": the two login types open a login screen in the main content frame, and
 * "EventManager" reads "FunctionEvent" plus an optional "Config" bundle, which becomes the
 * argument bundle for the target screen. If the hosting activity, which must implement IFunction,
 * supplies a custom fragment for the event, that fragment wins over the long name-to-EventType
 * chain. It is opened after the chain, either fresh or by popping back to an existing instance
 * when isNeedToPopBack says so. Most chain branches hand off to EventCenter.changeFragment, while
 * a few act directly on the FragmentManager, the network layer, shared preferences or global
 * CommonInfo flags. Unknown types or events fall through with no effect.
 */
package com.drateto.function.util;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.EventCenter;
import com.drateto.function.R;
import com.drateto.network.NetworkManager;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.IOfficialAccount;
import com.drateto.variable.object.SharePreferenceKey;
import com.drateto.variable.object.trade.SpeedOrderMarket;
import com.drateto.variable.utility.CommonUtility;

import java.util.ArrayList;

/**
 * Only static members, so there is no per-instance state; the shared state it touches is
 * CommonInfo's static fields, the BehaviorUtility and NetworkManager singletons, and the
 * FragmentManager the caller passes in.
 */
public class EventUtility {

    /**
     * FM does the fragment work for most branches, FrameID is the container for screens opened by
     * event name, and historyFragment and stage are passed through to EventCenter unchanged. The
     * bundle must be non-null, since containsKey is called on it at once. The Menu branch counts
     * entries on activity.getSupportFragmentManager() rather than FM, so the two managers are
     * expected to agree there. Nothing is returned, and a request that matches no branch leaves
     * the UI as it was.
     */
    public static void doFunction(FragmentActivity activity, FragmentManager FM, int FrameID, Bundle bundle, Fragment historyFragment, int stage) {
        // A bundle without "FunctionType" is ignored entirely, with no logging and no fragment
        // change.
        if (bundle.containsKey("FunctionType")) {

            String FunctionType = bundle.getString("FunctionType");

            // getString yields null both for a key stored with a null value and for a key holding
            // a non-String value, so either case stops here even though containsKey was true.
            if (FunctionType == null) {
                return;
            }

            // Logged before matching, so types that then match none of the three branches still
            // show up in the log.
            DratetoLogger.log("FunctionType:" + FunctionType);

            // 登入管理
            if (FunctionType.equals("LoginManager")) {
                // Each login branch builds a fresh bundle, so no caller keys reach the login
                // manager screen.
                Bundle tempBundle = new Bundle();
                tempBundle.putBoolean("Back", false);
                // The login screens always go into R.id.content_frame, whatever FrameID the caller
                // passed.
                EventCenter.changeFragment(activity, FM, EnumSet.EventType.LOGIN_MANAGER, tempBundle, historyFragment, stage, R.id.content_frame);
                // 登入網頁
            } else if (FunctionType.equals("LoginWebView")) {
                Bundle tempBundle = new Bundle();
                tempBundle.putBoolean("Back", false);
                // Only ErrorMsg and WebContent are copied from the caller. getString returns null
                // for a missing key, so the web view may receive null for either one.
                tempBundle.putString("ErrorMsg", bundle.getString("ErrorMsg"));
                tempBundle.putString("WebContent", bundle.getString("WebContent"));
                EventCenter.changeFragment(activity, FM, EnumSet.EventType.LOGIN_WEBVIEW, tempBundle, historyFragment, stage, R.id.content_frame);
                // 登入後之功能
            } else if (FunctionType.equals("EventManager")) {

                // A missing or null FunctionEvent ends dispatch before any behavior tracking or
                // fragment work happens.
                String FunctionEvent = bundle.getString("FunctionEvent");

                if (FunctionEvent == null) {
                    return;
                }

                Bundle tempBundle;
                // When "Config" is present, the nested bundle returned by getBundle becomes the
                // argument bundle. Every key added below (FunctionEvent, isOrderPageV2, Back) is
                // written into that nested bundle and not into the caller's top-level bundle.
                if (bundle.containsKey("Config")) {
                    tempBundle = bundle.getBundle("Config");
                } else {
                    tempBundle = new Bundle();
                }

                // Put in place before any branch, so the custom-fragment behavior record and every
                // fragment opened later both see the event name. Example: Config {id=5} with event
                // "StockDetail" becomes {id=5, FunctionEvent=StockDetail}.
                tempBundle.putString("FunctionEvent", FunctionEvent);


                // The cast runs for every EventManager request, before any event is matched. An
                // activity that does not implement IFunction causes a ClassCastException here,
                // even for events that never use objFunction.
                IFunction objFunction = (IFunction) activity;

                boolean isNeedToPopBack = false; //是否需要將所有Fragment pop掉再開啟

                // Stays null on the chain path, where each branch passes its EventType literally.
                // Only the custom-fragment path assigns and reads it.
                EnumSet.EventType eventType = null;

                // A non-null custom fragment skips the whole name chain below, because the chain
                // is the else part of this test. The host activity can therefore take over any
                // built-in name, "Menu" and "RestartProgram" included. The fragment itself is
                // opened in the block after the chain.
                Fragment customFragment = objFunction.getCustomFragment(FunctionEvent);
                if (customFragment != null) {
                    // CommonInfo.alwaysPutExtra picks what gets recorded. When true, the
                    // singleton's variables are reset first and then a full record is built from
                    // tempBundle, which already carries FunctionEvent. When false, only the event
                    // name is queued.
                    if (CommonInfo.alwaysPutExtra) {
                        BehaviorUtility.getInstance().initVariables(activity);
                        BehaviorUtility.getInstance().customAddBehavior(activity, tempBundle);
                    } else {
                        BehaviorUtility.getInstance().addToQueue(activity, FunctionEvent);
                    }

                    // Default type for the custom fragment. The block after the chain replaces it
                    // for Accounts, FinanceListManager and SO_Order.
                    eventType = objFunction.getCustomFragmentEventType(FunctionEvent);

                } else if (FunctionEvent.equals("RestartProgram")) {

                    // RestartProgram opens no fragment. The behavior entry is queued first.
                    // Network listeners are then cleared, sockets removed and every connection
                    // closed, and only after that does MainUtility.reStart run, so the restart
                    // starts with the network layer torn down.
                    BehaviorUtility.getInstance().addToQueue(activity, FunctionEvent);
                    NetworkManager.getInstance().clearNetworkListener();
                    NetworkManager.getInstance().removeAllSocket();
                    NetworkManager.getInstance().disconnectAll();
                    MainUtility.reStart(activity);
                } else if (FunctionEvent.equals("IndexQuoteFrame")) {
                    // From here on each matched name opens its EventType in FrameID, with
                    // tempBundle as the arguments. There is no final else: an empty name, or any
                    // name matching no branch, opens nothing. The block after the chain is skipped
                    // too, since it only runs for custom fragments.
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.INDEX_QUOTE, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("TypeQuoteFrame")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.TYPE_QUOTE, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("TypeQuoteFrameStageThree")) {
                    // TypeQuoteFrame, TypeQuoteFrameStageThree, TypeQuoteListFrame and
                    // TypeQuoteListFrameKind each map to their own EventType. Only the argument
                    // bundle is shared.
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.TYPE_QUOTE_STAGE_THREE, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("TypeQuoteListFrame")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.TYPE_QUOTE_LIST, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("TypeQuoteListFrameKind")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.TYPE_QUOTE_LIST_KIND, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("FinanceListManager")) {
                    // In multiple-window mode the stored list mode picks one of three V3 list
                    // layouts. Every other show mode gets FINANCE_LIST_MANAGERV2 with no
                    // preference lookup.
                    if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                        SharePreferenceManager sharePreferenceManager = new SharePreferenceManager(activity);
                        sharePreferenceManager.loadPreference();
                        // Runs after loadPreference and before FinanceListMode is read.
                        CommonUtility.switchFinanceModeBooleanToInt(activity);
                        // Defaults to 0 when the key is absent. Example: 0 opens the multi-column
                        // V3 list, 1 the simple V3 list, and 2 or any other value, negatives
                        // included, the big-quote V3 list.
                        int financeListMode = sharePreferenceManager.getInt("FinanceListMode", 0);
                        // "Internation" is set on the incoming bundle. tempBundle, the argument
                        // bundle handed to EventCenter, is a separate object and does not get this
                        // key.
                        bundle.putBoolean("Internation", true);
                        if (financeListMode == 0) {
                            // CommonInfo.isMultipleColumn is global and is set before
                            // changeFragment runs. Only mode 0 sets it to true, and it stays set
                            // for any later reader until another branch changes it.
                            CommonInfo.isMultipleColumn = true;
                            EventCenter.changeFragment(activity, FM, EnumSet.EventType.FINANCE_LIST_MANAGER_V3, tempBundle, historyFragment, stage, FrameID);
                        } else if (financeListMode == 1) {
                            CommonInfo.isMultipleColumn = false;
                            EventCenter.changeFragment(activity, FM, EnumSet.EventType.FINANCE_LIST_MANAGER_SIMPLE_V3, tempBundle, historyFragment, stage, FrameID);
                        } else {
                            // The else branch catches every value other than 0 and 1, so an
                            // out-of-range stored mode still opens a screen.
                            CommonInfo.isMultipleColumn = false;
                            EventCenter.changeFragment(activity, FM, EnumSet.EventType.FINANCE_LIST_MANAGER_BIG_QUOTE_V3, tempBundle, historyFragment, stage, FrameID);
                        }
                    } else {
                        // Single-window and other modes always use the V2 manager.
                        // CommonInfo.isMultipleColumn is left untouched on this path.
                        EventCenter.changeFragment(activity, FM, EnumSet.EventType.FINANCE_LIST_MANAGERV2, tempBundle, historyFragment, stage, FrameID);
                    }
                } else if (FunctionEvent.equals("FinanceListEditManager")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.FINANCE_LIST_EDIT_MANAGER, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("SystemSettingCustom")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.SYSTEM_SETTING_CUSTOM, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("NewSystemSetting")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.NEW_SYSTEM_SETTING, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("OfflinePushSetting")
                        || FunctionEvent.equals("Screen")
                        || FunctionEvent.equals("FinanceInOut")
                        || FunctionEvent.equals("FinanceKBar")) {
                    // These four setting names share one EventType. The opened screen receives
                    // them apart only through the FunctionEvent value already placed in
                    // tempBundle.
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.SYSTEM_SETTING_OFFLINEPUSH_SCREEN_INOUT_KBAR, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("PushMessageSetting")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.SYSTEM_SETTING_PUSH_MESSAGE_SETTING, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("Phone")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.PHONE_INFO, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("Charge")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.CHARGE_SETTING, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("FinanceListColumn")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.QUOTE_COLUMN_SETTING, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("MobileAuthorize")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.MOBILE_AUTHORIZE_SETTING, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("MobileAuthorizeChangeNumber")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.MOBILE_AUTHORIZE_CHANGE_NUMBER, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("Precautions")) {
                    // The name "Precautions" maps to MOBILE_AUTHORIZE_DELETE. Both mobile
                    // authorization entries above keep their own EventTypes.
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.MOBILE_AUTHORIZE_DELETE, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("WidgetUpdateSetting")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.APP_WIDGET_UPDATE_CYCLE, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("Menu")) {
                    // Taken from the activity's own support FragmentManager before the MENU lookup
                    // on FM. It decides whether a full pop is needed before the menu is placed.
                    int saveStackCount = activity.getSupportFragmentManager().getBackStackEntryCount();
                    // When no fragment tagged with MENU's name exists, the menu is rebuilt from
                    // the host's custom menu. When one exists, the back stack is only cleared, so
                    // the existing menu ends up on top.
                    if (FM.findFragmentByTag(EnumSet.EventType.MENU.name()) == null) {

                        if (saveStackCount > 0) {
                            // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, so the
                            // menu replaces whatever remained at the bottom. Skipped when the
                            // count is zero, because there is nothing to pop.
                            FM.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        }

                        // Built on the activity's support FragmentManager, not FM, and always
                        // targets R.id.content_frame regardless of FrameID.
                        final FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                        Fragment saveFragment = objFunction.getCustomMenu();
                        // replace removes whatever content_frame holds. The MENU tag is what the
                        // lookup above finds on the next Menu request.
                        transaction.replace(R.id.content_frame, saveFragment, EnumSet.EventType.MENU.name());
                        // The behavior calls run in order before the commit: begin a session,
                        // process temp behavior data, then queue "Menu". This uses the overload
                        // without an activity argument, unlike the other addToQueue calls here.
                        BehaviorUtility.getInstance().sendBegin();
                        BehaviorUtility.getInstance().checkBehaviorTempData();
                        BehaviorUtility.getInstance().addToQueue("Menu");
                        // The menu is kept off the back stack, so pressing back does not undo the
                        // replacement and bring back the popped screens.
                        transaction.disallowAddToBackStack();
                        // Commits even after the activity has saved its state, where commit would
                        // throw; the change may then be lost if the activity is restored.
                        transaction.commitAllowingStateLoss();
                    } else {
                        try {
                            // Clears every entry so the menu that already exists becomes the
                            // visible screen again.
                            FM.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        } catch (IllegalStateException e) {
                            // popBackStack throws IllegalStateException when called after the
                            // state is saved. The exception is caught and dropped, so the Menu
                            // request then does nothing.
                            e.getStackTrace();
                        }
                    }
                } else if (FunctionEvent.equals("SystemInfoFrame")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.SYSTEM_INFO, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("PATENT")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.PATENT, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("L_MB_MTK1")
                        || FunctionEvent.equals("L_MB_MTK2")
                        || FunctionEvent.equals("L_MB_" + CommonInfo.prodID.toUpperCase() + "1")
                        || FunctionEvent.equals("L_MB_" + CommonInfo.prodID.toUpperCase() + "2")
                ) {
                    // The product-specific names are built from CommonInfo.prodID upper-cased with
                    // the default locale. Example: prodID "abc" also matches "L_MB_ABC1" and
                    // "L_MB_ABC2". This condition is evaluated for every event that reaches it in
                    // the chain, so prodID must be non-null by then.
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.L_MB_MTK, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("L_MB_MTK_CONTENT")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.L_MB_MTK_CONTENT, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("SYSTEM_VERSION")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.SYSTEM_VERSION, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("SYSTEM_AGREEMENT")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.SYSTEM_AGREEMENT, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("OfflinePushDescription")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.OFFLINE_PUSH_DESCRIPTION, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("FutureFrame")) {
                    // isOrderPageV2 is read from the outer bundle, not from Config, and copied
                    // into the argument bundle with a default of false. The opened screen
                    // therefore always sees an explicit value even if the caller omitted it.
                    tempBundle.putBoolean("isOrderPageV2", bundle.getBoolean("isOrderPageV2", false));
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.FUTURE, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("FutureSearchFrame")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.FUTURE_SEARCH, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("OptionSearchFrame")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.OPTION_SEARCH, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("OptionFrameList")) {
                    // Same copy as for FutureFrame: the flag travels beside Config in the outer
                    // bundle and is moved into the arguments here.
                    tempBundle.putBoolean("isOrderPageV2", bundle.getBoolean("isOrderPageV2", false));
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.OPTION, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("OptionTFrame")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.OPTION_T, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("InternationalFrame")) {
                    // Same three-mode selection, global flag and "Internation" marking as
                    // FinanceListManager. Outside multiple-window mode this opens INTERNATIONAL
                    // instead of the V2 list.
                    if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                        SharePreferenceManager sharePreferenceManager = new SharePreferenceManager(activity);
                        sharePreferenceManager.loadPreference();
                        CommonUtility.switchFinanceModeBooleanToInt(activity);
                        int financeListMode = sharePreferenceManager.getInt("FinanceListMode", 0);
                        bundle.putBoolean("Internation", true);
                        // Example: a stored mode of 0 opens FINANCE_LIST_MANAGER_V3 here exactly
                        // as it does for FinanceListManager, so in multiple-window mode both names
                        // reach the same three screens.
                        if (financeListMode == 0) {
                            CommonInfo.isMultipleColumn = true;
                            EventCenter.changeFragment(activity, FM, EnumSet.EventType.FINANCE_LIST_MANAGER_V3, tempBundle, historyFragment, stage, FrameID);
                        } else if (financeListMode == 1) {
                            CommonInfo.isMultipleColumn = false;
                            EventCenter.changeFragment(activity, FM, EnumSet.EventType.FINANCE_LIST_MANAGER_SIMPLE_V3, tempBundle, historyFragment, stage, FrameID);
                        } else {
                            CommonInfo.isMultipleColumn = false;
                            EventCenter.changeFragment(activity, FM, EnumSet.EventType.FINANCE_LIST_MANAGER_BIG_QUOTE_V3, tempBundle, historyFragment, stage, FrameID);
                        }
                    } else {
                        // The only place the chain opens INTERNATIONAL; the custom-fragment block
                        // can also select it via the caller's "Internation" flag.
                        EventCenter.changeFragment(activity, FM, EnumSet.EventType.INTERNATIONAL, tempBundle, historyFragment, stage, FrameID);
                    }
                } else if (FunctionEvent.equals("NewsFrame")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.NEWS, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("StockNewsList")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.STOCK_NEWS_LIST, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("StockNewsDetail")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.STOCK_NEWS_DETAIL, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("AlertNotification")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.ALERT_NOTIFICATION, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("AfterMarketInfoFrame")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.MARKET_INFO, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("WebAfterViewV2")) {
                    // The V2 web and native after-market screens map to their own EventTypes,
                    // separate from the older WebAfterView below.
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.WEB_AFTER_VIEW_V2, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("NativeAfterViewV2")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.NATIVE_AFTER_VIEW_V2, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("NewStockDetail_NativeAfterViewV2")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.NEWSTOCKDETAIL_NATIVE_AFTER_VIEW_V2, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("DecisionFrame")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.DECISION, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("WebAfterView")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.WEB_AFTER_VIEW, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("FundationInfoFrame")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.FUNDATION_INFO, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("FondationQueryResult")) {
                    // Names spelled "Fondation" and "Fundation" map to different EventTypes and
                    // must be matched exactly as written, since equals is case- and
                    // spelling-sensitive.
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.FUNDATION_QUERY_RESULT, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("FundationItemDetailFrame")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.FUNDATION_ITEM_DETAIL_FRAME, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("FondationQueryRankResultFrame")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.FUNDATION_QUERY_RANK_RESULT_FRAME, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("FondationQuery")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.FONDATION_QUERY, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("FondationListEdit")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.FONDATION_LIST_EDIT, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("FondationRealizedProfitCalculator")) {
                    // FondationRealizedProfitCalculator maps to
                    // FONDATION_STATEMENT_OF_INCONE_CALCULATOR, whose name differs from the event
                    // name.
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.FONDATION_STATEMENT_OF_INCONE_CALCULATOR, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("")) {
                    // empty event: nothing to open
                } else if (FunctionEvent.equals("StockDetail")) {
                    // StockDetail opens the classic detail screen. NewStockDetail further down
                    // maps to COOPERATION_AREA_SUB_MENU instead.
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.STOCK_DETAIL, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("ClassicTransactionDetailColumnSetting")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.TRANSACTIONDETAIL_COLUMN_SETTING, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("IndexFundsFlowPortrait")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.INDEX_FUNDS_FLOW_PORTRAIT, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("IndexFundsFlowLandscape")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.INDEX_FUNDS_FLOW_LANDSCAPE, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("JiangBoDiagram")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.JIANG_BO_DIAGRAM, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("SmartChooseStock")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.SMART_CHOOSE_STOCK, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("FundationInfoFrame")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.FUNDATION_INFO, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("UnderwritingBallot")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.UNDERWRITING_BALLOT, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("AlertConditionSetting")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.ALERT_CONDITION_SETTING, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("AlertSetting")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.ALERT_SETTING, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("FinanceNewsList")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.FINANCE_NEWS_LIST, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("FinanceNewsDetail")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.FINANCE_NEWS_DETAIL, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("PersonalMessageList")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.PERSONAL_MESSAGE_LIST, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("WebAuction")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.WEB_AUCTION, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("TrendAnalysis")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.TREND_ANALYSIS, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("FinanceAnalysis")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.FINANCE_ANALYSIS, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("TechniqueDiagram")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.TECHNIQUE_DIAGRAM, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("ShowWebView")) {
                    // ShowWebView and ShowWebUrl both open SHOW_WEB_VIEW, while ShowWebUrl2 opens
                    // SHOW_WEB_URL. Any difference between them comes from the arguments.
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.SHOW_WEB_VIEW, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("ShowWebUrl")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.SHOW_WEB_VIEW, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("ShowWebUrl2")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.SHOW_WEB_URL, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("StockOption")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.STOCK_OPTION, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("StockOptionListV2")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.STOCK_OPTION_LIST_V2, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("StockOptionTarget")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.STOCK_OPTION_TARGET, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("WarrantFilter")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.WARRANT_FILTER, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("WarrantPopularRank")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.WARRANT_POPULAR_RANK, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("StockOptionCalculator")) {
                    // The event names use "Calculator", and the EventTypes use CACULATOR; both
                    // calculator screens are matched by the names shown here.
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.STOCK_OPTION_CACULATOR, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("StockOptonCalculateResult")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.STOCK_OPTION_CACULATOR_RESULT, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("RTDiagram")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.RT_DIAGRAM, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("OverSeaMenu")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.OVER_SEA_MENU, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("OverSeaSubMenu")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.OVER_SEA_SUB_MENU, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("OverSeaOptionMenu")) {
                    // OverSeaOptionMenu opens no fragment itself. It builds a new EventManager
                    // request whose event is OptionTFrame, preset for one product.
                    Bundle tempBundle2 = new Bundle();
                    tempBundle2.putString("FunctionType", "EventManager");

                    Bundle tempBundle3 = new Bundle();
                    // functionIDs and functionNames are parallel lists with one entry each.
                    // "selected" 0 is the index of that single entry, and isOSF true marks the
                    // request as overseas.
                    ArrayList<String> functionIDs = new ArrayList<>();
                    functionIDs.add("FTXO");
                    ArrayList<String> functionNames = new ArrayList<>();
                    functionNames.add("歐台選");
                    tempBundle3.putStringArrayList("functionIDs", functionIDs);
                    tempBundle3.putStringArrayList("functionNames", functionNames);
                    tempBundle3.putInt("selected", 0);
                    tempBundle3.putBoolean("isOSF", true);

                    tempBundle2.putString("FunctionEvent", "OptionTFrame");
                    // The preset travels as the nested "Config" bundle, the same shape doFunction
                    // reads at the top of the EventManager branch.
                    tempBundle2.putBundle("Config", tempBundle3);
                    // Handed back to the activity through IFunction.doFunctionEvent instead of
                    // EventCenter, so the activity decides how the OptionTFrame request is carried
                    // out. FM, FrameID and stage from this call are not forwarded.
                    objFunction.doFunctionEvent(tempBundle2);
                } else if (FunctionEvent.equals("OverSeaOptionSubMenu")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.OVER_SEA_OPTION_SUB_MENU, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("OverSeaOptionTFrame")) {
                    // Reached by name only. The OverSeaOptionMenu branch above goes to
                    // OptionTFrame, not to this EventType.
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.OVER_SEA_OPTION_T, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("FinanceInvestment")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.FINANCE_INVESTMENT, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("ExcludeDRCalculator")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.EXCLUDE_DR_CALCULATOR, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("InvestCalculating")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.INVEST_CALCULATOR, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("InvestAddProduct")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.INVEST_ADD_PRODUCT, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("InvestClosePosition")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.INVEST_CLOSE_POSITION, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("InvestSearch")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.INVEST_SEARCH, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("MinutePrice")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.MINUTE_PRICE, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("StockInfoMenu")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.STOCK_INFO_MENU, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("NewStockDetail_StockInfoMenu")) {
                    // The NewStockDetail-prefixed names open separate EventTypes from their plain
                    // counterparts, such as StockInfoMenu above.
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.NEW_STOCKDETAIL_STOCK_INFO_MENU, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("AlertCondition")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.ALERT_CONDITION, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("CrossExchangeV2")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.CROSS_EXCHANGEV2, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("RuleConfirm")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.RULE_CONFIRM, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("RuleConfirmV2")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.RULE_CONFIRMV2, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("ChargeFragment")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.CHARGE, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("AddCustomList")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.ADD_CUSTOM_LIST, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("PersonalMessageDetail")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.PERSONAL_MESSAGE_DETAIL, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("InternationalListEditManager")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.INTERNATIONAL_LIST_EDIT_MANAGER, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("StockDetailLayoutEdit")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.STOCK_DETAIL_LAYOUT_EDIT, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("InvestUnrealizeColumn")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.INVEST_UNREALIZE_COLUMN, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("InvestRealizeColumn")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.INVEST_REALIZE_COLUMN, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("SO_Order")) {
                    // Plain order names open a fresh screen here only when the host has no custom
                    // fragment for them. The custom path below treats SO_Order specially.
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.SO_ORDER, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("ODDLOT_Order")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.ODDLOT_ORDER, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("FO_Order_Future")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.FO_ORDER_FUTURE, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("FO_Order_Option")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.FO_ORDER_OPTION, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("FO_Order_Stop")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.FO_ORDER_STOP, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("FO_Order_Touch")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.FO_ORDER_TOUCH, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("GO_Order")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.GO_ORDER, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("EO_Order")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.EO_ORDER, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("EO_Order_Future")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.EO_ORDER_FUTURE, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("EO_Order_Option")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.EO_ORDER_OPTION, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("ShortCutEditManager")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.SHORT_CUT_EDIT_MANAGER, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("AppExcuteSetting")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.APP_EXCUTE_SETTING, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("AppExcuteSettingSub")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.APP_EXCUTE_SETTING_SUB, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("InvestCalculatingV3")) {
                    // InvestCalculatingV3 and ExcludeDRCalculatorV3 are aliases: they open the
                    // same EventTypes as the names without the suffix.
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.INVEST_CALCULATOR, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("ExcludeDRCalculatorV3")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.EXCLUDE_DR_CALCULATOR, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("SubscriptionPrefecture")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.SUBSCRIPTION_PREFECTURE, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("SubscriptionPrefectureDetail")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.SUBSCRIPTION_PREFECTURE_DETAIL, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("SubscriptionPrefectureAlert")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.SUBSCRIPTION_PREFECTURE_ALERT, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("PiecemealDeal")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.PIECEMEAL_DEAL, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("AccountManager")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.ACCOUNT_MANAGER, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("PersonalInfo")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.PERSONAL_INFO, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("AccountEditor")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.ACCOUNT_EDITOR, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("AccountSequence")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.ACCOUNT_SEQUENCE, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("ShowHtmlPage")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.SHOW_HTML_PAGE, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("Accounts")) {
                    EnumSet.EventType accountsTag = EnumSet.EventType.ACCOUNTS;
                    // Presence is checked by fragment tag, while the pop below matches a back
                    // stack entry name. Reuse works only when the ACCOUNTS fragment was committed
                    // with both set to ACCOUNTS' name.
                    boolean isAccountsFragmentCreate = FM.findFragmentByTag(accountsTag.name()) != null;
                    if (isAccountsFragmentCreate) {
                        // Flag 0 pops every entry above the one named ACCOUNTS and keeps that
                        // entry. Example: entries [X, ACCOUNTS, Y, Z] become [X, ACCOUNTS]. The
                        // new tempBundle is not delivered to the reused screen.
                        FM.popBackStack(accountsTag.name(), 0);
                    } else {
                        // First visit, or a tagged fragment no longer present: a new ACCOUNTS
                        // screen is opened with the current arguments.
                        EventCenter.changeFragment(activity, FM, EnumSet.EventType.ACCOUNTS, tempBundle, historyFragment, stage, FrameID);
                    }
                } else if (FunctionEvent.equals("AccountsDetail")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.ACCOUNTS_DETAIL, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("ActiveBack")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.ACTIVE_BACK_SETTING, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("BranchMapList")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.BRANCH_MAP_LIST, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("WEB_GOOGLE_MAP")) {
                    // Matched by its upper-case event name, like SYSTEM_VERSION and
                    // SECURITIES_NOTIFICATION; the mix of naming styles means each name must be
                    // matched exactly as listed.
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.WEB_GOOGLE_MAP, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("TypeQuoteUS")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.TYPE_QUOTE_US, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("TypeQuoteHK")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.TYPE_QUOTE_HK, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("TypeQuoteCN")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.TYPE_QUOTE_CN, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("SECURITIES_NOTIFICATION")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.SECURITIES_NOTIFICATION, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("SecretiesManage")) {
                    // The event names read "Secreties" and map to SECURITIES_ EventTypes; callers
                    // must send the names as spelled here.
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.SECURITIES_MANAGE, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("SecretiesManageVoice")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.SECURITIES_MANAGE_VOICE, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("ElecVote")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.ELEC_VOTE, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("FinanceAnalysisV2")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.FINANCE_ANALYSIS_V2, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("TrendAnalysisV2")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.TREND_ANALYSIS_V2, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("ShowMode")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.SYSTEM_SETTING_MODE_SWITCH, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("FingerTouch")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.FINGER_TOUCH, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("FingerTouchAccount")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.FINGER_TOUCH_ACCOUNT, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("VideoPlatform")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.VIDEO_PLATFORM, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("CooperationAreaMenu")) {//合作專區
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.COOPERATION_AREA_MENU, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("CooperationAreaSubMenu")) {//合作專區
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.COOPERATION_AREA_SUB_MENU, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("CooperationAreaDetail")) {//合作專區
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.COOPERATION_AREA_DETAIL, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals(SharePreferenceKey.SECURITIES_DECLARATION)) {//證券公司揭露
                    // Matched against a SharePreferenceKey constant rather than a literal, so this
                    // branch follows whatever value that constant holds.
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.DECLARATION, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("TradeRiskAgreement")) {//交易風險預告書
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.TRADERISKAGREEMENT, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("DratetoChannel")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.DRATETO_CHANNEL, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("HomePage")) {
                    // The "Easy" screens are reached by the names HomePage, SelfChoose, EasyPrice,
                    // EasyInformation and AboutMe.
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.EASY_HOMEPAGE, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("SelfChoose")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.EASY_SELFCHOOSE, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("EasyPrice")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.EASY_PRICE, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("EasyInformation")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.EASY_INFORMATION, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("AboutMe")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.EASY_ABOUTME, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("DratetoChannel")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.DRATETO_CHANNEL, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("NewEasyMenu")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.NEW_EASY_MENU, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("EditEasyManager")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.NEW_EASY_EDIT, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("SelfEditEasyFram")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.NEW_SELF_EDIT, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("Noticeinformation")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.NOTICEINFO, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("Promotion_area")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.PROMOTION_AREA, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("Promotion_area_detail")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.PROMOTION_AREA_DETAIL, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("CSCenter")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.CS_CENTER, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("StockDog")) {//合作專區
                    // StockDog opens COOPERATION_AREA_SUB_MENU, the same EventType as
                    // CooperationAreaSubMenu; only the FunctionEvent value in the arguments
                    // differs.
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.COOPERATION_AREA_SUB_MENU, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("OfficialAccount")) {
                    // With no officialAccount object set, this event does nothing.
                    if (CommonInfo.officialAccount != null) {
                        // Uses R.id.content_frame regardless of FrameID. After that the activity
                        // toolbar is hidden, so the layout must contain R.id.activity_toolbar, or
                        // the cast result is null and setVisibility throws.
                        CommonInfo.officialAccount.openMainFragmentByReplace(activity,
                                R.id.content_frame, true, false);
                        ((Toolbar) activity.findViewById(R.id.activity_toolbar)).setVisibility(View.GONE);
                    }
                } else if (FunctionEvent.equals("SmartChooseEdit")) {//編輯條件
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.SMART_EDIT_CONDITION_GROUP, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("SmartChooseAdd")) {
                    // The smart-choose screens each map to their own EventType; SmartChooseEdit
                    // and SmartChooseAdd open separate edit and add condition screens.
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.SMART_ADD_CONDITION_GROUP, tempBundle, historyFragment, stage, FrameID);//新增條件
                } else if (FunctionEvent.equals("SmartContentPage")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.SMART_CONTENT_CHOOSE_PAGE, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("SmartHomePage")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.SMART_HOME_PAGE, tempBundle, historyFragment, stage, FrameID);//智能選股首頁
                } else if (FunctionEvent.equals("SmartAlreadyCorssDay")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.SMART_ALREADY_CORSSDAY_DEL, tempBundle, historyFragment, stage, FrameID);//條件持有天數報表修改
                } else if (FunctionEvent.equals("SmartGroupHistoryFragment")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.SMART_GROUP_HISTORY, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("SmartGroupChangeFram")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.SMART_GROUP_CHANGE_FRAM, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("NewStockDetail")) {
                    // NewStockDetail maps to COOPERATION_AREA_SUB_MENU, the same screen StockDog
                    // and CooperationAreaSubMenu open, not to STOCK_DETAIL.
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.COOPERATION_AREA_SUB_MENU, tempBundle, historyFragment, stage, FrameID);//新商品詳細資料
                } else if (FunctionEvent.equals("NewStockDetailSetting")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.NEW_STOCK_DETAIL_SETTING, tempBundle, historyFragment, stage, FrameID);//新商品詳細選項顯示設定
                } else if (FunctionEvent.equals("AutoLogout")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.AUTO_LOGOUT_SETTING, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("CertificationNoticeMessage")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.CERTIFICATION_NOTICE_MESSAGE_SETTING, tempBundle, historyFragment, stage, FrameID);//憑證到期提醒設定
                } else if (FunctionEvent.equals("NativeSpNewCorp")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.NATIVE_SP_NEWCORP, tempBundle, historyFragment, stage, FrameID);//重大訊息
                } else if (FunctionEvent.equals("NativeSpNewMDealer")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.NATIVE_SP_NEW_MDEALER, tempBundle, historyFragment, stage, FrameID);//主力買賣超
                } else if (FunctionEvent.equals("NativeBrokerageBuySell")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.NATIVE_BROKERAGE_BUYSELL, tempBundle, historyFragment, stage, FrameID);//買賣進出
                } else if (FunctionEvent.equals("NewStockDetail_NativeStockInfo_V2")) {
                    // The NewStockDetail_ prefixed native pages each open their own EventType; the
                    // prefix is part of the exact name that must match.
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.NEWSTOCKDETAIL_NATIVESTOCKINFO_V2, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("NewStockDetail_NativeSpCorp")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.NEWSTOCKDETAIL_NATIVESPCORP, tempBundle, historyFragment, stage, FrameID);//新商品明細-公司訊息
                } else if (FunctionEvent.equals("NewStockDetail_NativeSpBroker")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.NEWSTOCKDETAIL_NATIVESPBROKER, tempBundle, historyFragment, stage, FrameID);//新商品明細-券商整理
                } else if (FunctionEvent.equals("StockWarrantRiskHedging")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.RISK_HEDGING, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("StockWarrantRiskHedgingTable")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.RISK_HEDGING_TABLE, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("WatchTradeAccount")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.WATCH_TRADE_ACCOUNT, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("AddWatchTradeAccount")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.ADD_WATCH_TRADE_ACCOUNT, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("ShowTradeWebUrl")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.SHOW_TRADE_WEBURL, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("ShowInternalWebUrl")) {
                    // ShowInternalWebUrl is an alias of ShowTradeWebUrl: both open
                    // SHOW_TRADE_WEBURL.
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.SHOW_TRADE_WEBURL, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("FO_Order_Touch_Futures")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.FO_ORDER_TOUCH_FUTURES, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("FO_Order_Touch_Option")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.FO_ORDER_TOUCH_OPTION, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("SpeedOrder")) {
                    // marketType comes from the argument bundle, meaning Config when it was
                    // supplied. It is compared by reference against four SpeedOrderMarket
                    // constants; a missing value (null) or any other market opens nothing.
                    SpeedOrderMarket market = tempBundle.getParcelable("marketType");
                    if (market == SpeedOrderMarket.STOCK) {
                        EventCenter.changeFragment(activity, FM, EnumSet.EventType.SPEED_ORDER_STOCK, tempBundle, historyFragment, stage, FrameID);
                    } else if (market == SpeedOrderMarket.TW_FUTURES) {
                        EventCenter.changeFragment(activity, FM, EnumSet.EventType.SPEED_ORDER_FUTURES, tempBundle, historyFragment, stage, FrameID);
                    } else if (market == SpeedOrderMarket.TW_OPTIONS) {
                        EventCenter.changeFragment(activity, FM, EnumSet.EventType.SPEED_ORDER_OPTION, tempBundle, historyFragment, stage, FrameID);
                    } else if (market == SpeedOrderMarket.OVERSEAS_FUTURES) {
                        EventCenter.changeFragment(activity, FM, EnumSet.EventType.SPEED_ORDER_OVERSEAS_FUTURES, tempBundle, historyFragment, stage, FrameID);
                    }
                } else if (FunctionEvent.equals("StockSpeedOrder")) {
                    // The per-market names open the same four speed order screens directly,
                    // without reading marketType.
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.SPEED_ORDER_STOCK, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("FuturesSpeedOrder")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.SPEED_ORDER_FUTURES, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("OptionSpeedOrder")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.SPEED_ORDER_OPTION, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("OverSeasSpeedOrder")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.SPEED_ORDER_OVERSEAS_FUTURES, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("SpeedOrderPreference")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.SPEED_ORDER_PREFERENCE, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("SpeedOrderFinanceListEdit")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.SPEED_ORDER_FINANCE_LIST_EDIT, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("OddLotDetail")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.ODD_LOT_DETAIL, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("OddQuoteTabPageFrame")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.ODD_SECTION, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("OddFinanceListManager")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.ODD_FINANCE_LIST, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("SubBrokerageOrder")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.SUB_BROKERAGE_ORDER, tempBundle, historyFragment, stage, FrameID);
                } else if (FunctionEvent.equals("SkinSetting")) {
                    EventCenter.changeFragment(activity, FM, EnumSet.EventType.SKIN_SETTING, tempBundle, historyFragment, stage, FrameID);
                }

                // Only custom fragments reach this block, because built-in names were handled in
                // the chain, which the custom path skips. Here the default EventType may be
                // overridden and the choice made between reopening and popping back.
                if (customFragment != null) {
                    if (FunctionEvent.equals("Accounts")) {
                        // The default from getCustomFragmentEventType is replaced, so reuse is
                        // checked against the ACCOUNTS tag and back stack entry.
                        eventType = EnumSet.EventType.ACCOUNTS;
                        isNeedToPopBack = isNeedToPopBack(tempBundle, FM, eventType);
                    } else if (FunctionEvent.equals("FinanceListManager")) {
                        // On this path the chain has not run, so "Internation" can only have been
                        // set by the caller. When true, the fragment is always opened fresh as
                        // INTERNATIONAL, with no pop-back check.
                        if (bundle.getBoolean("Internation")) {
                            eventType = EnumSet.EventType.INTERNATIONAL;
                        } else {
                            // "Custom" is read from the argument bundle (Config). A custom list
                            // may be reused by popping back; the type-quote variant always opens a
                            // new instance.
                            if (tempBundle.getBoolean("Custom")) {
                                eventType = EnumSet.EventType.FINANCE_LIST_MANAGER;
                                isNeedToPopBack = isNeedToPopBack(tempBundle, FM, eventType);
                            } else {
                                eventType = EnumSet.EventType.FINANCE_LIST_TYPE_QUOTE;
                            }
                        }
                    } else if (FunctionEvent.equals("SO_Order")) {
                        eventType = EnumSet.EventType.SO_ORDER;
                        // SO_Order gets its own reuse path when there is alert order data; with no
                        // such data it falls through to the generic pop-or-open step below.
                        isNeedToPopBack = isNeedToPopBack(tempBundle, FM, eventType);
                        if (isNeedToPopBack) {
                            // A non-empty SODATA array means the existing order screen must be
                            // rebuilt with the new data, not just brought back. A missing or empty
                            // array takes the plain pop-back path below.
                            String[] alertSOData = tempBundle.getStringArray("SODATA");
                            if (alertSOData != null && alertSOData.length > 0) {
                                SharePreferenceManager preferenceManager = new SharePreferenceManager(activity);
                                preferenceManager.loadPreference();
                                // The orderFromAccount flag is put on the preference manager
                                // before the screen is reopened.
                                preferenceManager.putBoolean("orderFromAccount", true);

                                // The existing SO_ORDER fragment is looked up by tag again and
                                // hidden in its own transaction. The hide and the pop below are
                                // both queued on FM and run in that order.
                                if(FM.findFragmentByTag(eventType.name()) != null){
                                    FM.beginTransaction().hide(FM.findFragmentByTag(eventType.name())).commit();
                                }

                                // Flag 0 pops down to the SO_ORDER entry without removing it. A
                                // new instance built from customFragment is then opened on top
                                // with "Back" set to false.
                                FM.popBackStack(eventType.name(), 0);
                                tempBundle.putBoolean("Back", false);
                                EventCenter.changeFragment(activity, FM, eventType, customFragment, tempBundle , historyFragment, stage, FrameID);
                                // Returning here keeps the generic block below from popping back
                                // or opening the order screen a second time.
                                return ;
                            }
                        }
                    }

                    // isChanged only mirrors isNeedToPopBack: popping back and opening are
                    // mutually exclusive. For every event other than the three above,
                    // isNeedToPopBack stays false, so the custom fragment is always opened.
                    boolean isChanged = false;
                    if (isNeedToPopBack) {
                        // Pops to the existing entry and reuses that instance. Because
                        // changeFragment is not called, the current tempBundle does not reach it.
                        FM.popBackStack(eventType.name(), 0);
                        isChanged = true;
                    }

                    if (!isChanged) {
                        // This overload takes the host's fragment instance along with the
                        // EventType; eventType is null here when getCustomFragmentEventType
                        // returned null and no override applied.
                        EventCenter.changeFragment(activity, FM, eventType, customFragment, tempBundle , historyFragment, stage, FrameID);
                    }
                }
            }
        }
    }

    /**
     * 判斷需不需要pop Fragment後再開啟FragmentType
     */
    private static boolean isNeedToPopBack(Bundle tempBundle, FragmentManager FM, EnumSet.EventType eventType){
        // Only two things gate the answer: a "Reset" true in the arguments always forces a fresh
        // open, and a missing tagged fragment returns false without consulting EventCenter.
        // Example: no Reset key and an ACCOUNTS fragment present, so the result is whatever
        // EventCenter.CheckFragmentinBackstack reports; if it reports true, the caller pops back
        // instead of opening.
        boolean result = false;

        // With && the fragment lookup runs only when Reset is absent or false; a missing Reset key
        // counts as false.
        if (!tempBundle.getBoolean("Reset", false)
                && FM.findFragmentByTag(eventType.name()) != null) {
            // The back stack check is left to EventCenter; this method adds only the Reset and tag
            // conditions in front of it.
            result = EventCenter.CheckFragmentinBackstack(FM, eventType);
        }

        return result;
    }
}

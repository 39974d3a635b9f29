/*
 * Turns an account-menu selection, given as a function id, an item code or an item name, into a TP
 * account query and then into a screen change. forward, forwardFromActiveMessage and doFuncCommand
 * resolve the command from the account menu or the Link_Func table and store it in a Parameter.
 * Codes starting with "%" open a bottom sheet of sub-items. Other codes go to AccountDialog, whose
 * onSendCommand callback sends the telegram; the reply is posted to a main-looper handler that
 * shows an error or dispatches an EventManager bundle and then clears the per-request fields. The
 * static forwardFunction maps a ForwardId to order, quote or menu screens through the same
 * EventManager bundle format.
 */
package com.drateto.trade.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramData;
import com.drateto.securities.accounts.AccountDialog;
import com.drateto.securities.accounts.AccountHelper;
import com.drateto.securities.accounts.AccountVariable;
import com.drateto.securities.model.ForwardId;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountMenuHelper;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.widget.HtmlMsgDialog;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.trade.R;
import com.drateto.trade.account.AccountsDetail;
import com.drateto.trade.account.PassArguments;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.account.TPParse;
import com.drateto.trade.order.GoTrade;
import com.drateto.trade.order.GoTradeV2;
import com.drateto.trade.order.GoTradeV3;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.widget.OsfQuotationPermissionHelper;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EOCatalogHelper;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.SpeedOrderMarket;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 只處理TP電文部分 account detail
 *
 * @see AccountDetailHelper.replaceCommandVariable 替換變數
 * @see AccountDetailHelper.getForwardFunctionEvent 取得轉頁的FunctionEvent
 * @see AccountDetailHelper.forwardFunction 轉頁
 */
public class AccountDetailHelper implements AccountDialog.AccountDialogListener, AccountDialog.OnCancelListener
{
    /**
     * Built by TradeUtility in the constructor and handed to AccountDialog in initialDialog, so
     * the constructor must set it before that call; dealloc nulls it.
     */
    AccountVariable accountVariable;
    /**
     * Runs the query or the raw command for doQueryCommand. initialDialog registers this helper as
     * its listener and cancel listener; it is null after dealloc.
     */
    AccountDialog accountDialog;
    /**
     * The same object as function, cast in the constructor; used for dialogs, preferences,
     * starting intents and back navigation.
     */
    final Activity activity;
    IFunction function;
    /**
     * The UserGroup ACO captured at construction; doSubCommand, doFuncCommand and both forward
     * methods read SUBLIST and Link_Func from it.
     */
    AccountsObject accountsObject;
    AccountMenuHelper accountMenuHelper;
    /**
     * When true, pages starting with "[" or "{" run through executeQuery without KPPARAM. The
     * forward methods set it to true for ids 100121 and 100194 and never set it back to false.
     */
    boolean skipKppParam;
    String source;
    /**
     * The id from the last forward call; the handler reads it when a reply arrives to choose
     * between the HTML page and AccountsDetail.
     */
    int functionId;
    OnTelegramListener telegramListener;
    /**
     * Holds the "code=command" source, title and telegram command for the current request.
     * doQueryCommand and onSendCommand write into it without a null check, so a forward method
     * must create it first; the handler hands it to PassArguments.
     */
    AccountsDetail.Parameter parameter;
    /**
     * The message codes the handler switches on: DIALOG carries a String in obj, CHANGE_VIEW
     * carries a TPTelegramData.
     */
    private final int BACK = 1;
    private final int DIALOG = 2;
    private final int CHANGE_VIEW = 3;
    /**
     * Bound to the main looper because telegram callbacks run on another thread; every message
     * first dismisses the progress dialog that onSendCommand showed.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            function.dismissProgressDialog();
            switch (msg.what) {
                case BACK:
                    back();
                    break;
                case DIALOG:
                    DialogUtility.showSimpleAlertDialog(activity, (String) msg.obj).show();
                    break;
                case CHANGE_VIEW:
                    // For this id the reply is not opened in AccountsDetail. Its CSS, CAP and HTML
                    // are copied into the shared UserGroup ACO, and ShowHtmlPage is fired with
                    // only the user map in its config.
                    if (functionId == 100194) //如果是100194需依照回來的HTML資料內容做轉頁
                    {
                        AccountsObject aco = (AccountsObject) ((TPTelegramData) msg.obj).tp;
                        // An empty CSS gives "ACCOUNTS.css"; otherwise ".css" is appended, so a
                        // CSS value of "BLUE" becomes "BLUE.css".
                        String cssName = TextUtils.isEmpty(aco.getCSS()) ? "ACCOUNTS.css" : aco.getCSS() + ".css";
                        AccountsObject userAco = UserGroup.getInstance().getACO();

                        // The fields go into the ACO held by UserGroup, not into the reply object,
                        // because ShowHtmlPage receives no reply data in its bundle.
                        userAco.setCSS(cssName);
                        userAco.setCAP(aco.getCAP());
                        userAco.setHTML(aco.getHTML());

                        Bundle mainBundle = new Bundle();
                        mainBundle.putString("FunctionType", "EventManager");
                        mainBundle.putString("FunctionEvent", "ShowHtmlPage");
                        Bundle configBundle = new Bundle();
                        configBundle.putSerializable("user", UserGroup.getInstance().getMapUserInfo());
                        mainBundle.putBundle("Config", configBundle);
                        function.doFunctionEvent(mainBundle);

                    } else {
                        // Every other id wraps the parsed AccountsObject, a freshly built
                        // AccountVariable and the current parameter in PassArguments and opens the
                        // screen chosen by getForwardFunctionEvent.
                        TPTelegramData data = (TPTelegramData) msg.obj;
                        ACCInfo ainfo = ACCInfo.getInstance();
                        // This local shadows the field, so the field keeps its own value until
                        // dealloc. The last argument is true only when CommonInfo.productType is
                        // the securities version.
                        AccountVariable accountVariable = new AccountVariable(
                                ainfo.getTPProdID(),
                                ainfo.getTPProdID(),
                                CommonInfo.getSN(),
                                CommonInfo.margin,
                                PhoneInfo.imei,
                                "G:" + CommonInfo.getUserAgent(),
                                ainfo.getTPUniqueID(),
                                (CommonInfo.productType == CommonInfo.VERSION_SECURITIES));
                        PassArguments passArguments = new PassArguments(
                                (AccountsObject) data.tp, accountVariable, parameter);

                        Bundle mainBundle = new Bundle();
                        mainBundle.putString("FunctionType", "EventManager");
                        mainBundle.putString("FunctionEvent", getForwardFunctionEvent(passArguments));
                        Bundle configBundle = new Bundle();
                        configBundle.putBundle("args", passArguments.createBundle());
                        mainBundle.putBundle("Config", configBundle);
                        function.doFunctionEvent(mainBundle);
                    }
                    // Both page-change paths clear the per-request fields here. The DIALOG case
                    // does not call dealloc, so after an error the helper keeps its dialog and
                    // parameter.
                    dealloc();
                    break;
            }
        }
    };

    /**
     * The function must also be an Activity, because the cast below fails otherwise.
     * accountVariable is created before initialDialog because AccountDialog receives it, and the
     * UserGroup ACO must be present for the menu helper lookup.
     */
    public AccountDetailHelper(IFunction function) {
        accountVariable = TradeUtility.createAccountVariable();
        this.function = function;
        this.activity = (Activity) function;
        this.accountsObject = UserGroup.getInstance().getACO();
        accountMenuHelper = accountsObject.getAccountMenuHelper();
        skipKppParam = false;
        initialDialog();
    }

    /**
     * Clears the request fields before leaving the screen.
     */
    private void back() {
        dealloc();
        activity.onBackPressed();
    }

    private void changeFragment(Object msg) {
        String data[] = (String[]) msg;
        if (data[1].equals("@FBSRQ")) {

            UserInfo user = UserGroup.getInstance().getUser(0);
            if (user != null && user.getGCUserList().size() > 0 && user.getUserList(2) != null) {
                Bundle mainBundle = new Bundle();
                Bundle configBundle = new Bundle();
                mainBundle.putString("FunctionType", "EventManager");
                mainBundle.putString("FunctionEvent", "FBS_PostWebView");
                configBundle.putString("FUTURE_NAME", "FBSRQ");
                configBundle.putString("TXID", "DCA_O_01");
                configBundle.putString("PLATFORM", "3");
                configBundle.putString("TITLE", "美股定期定額");
                mainBundle.putBundle("Config", configBundle);
                function.doFunctionEvent(mainBundle);

            } else {
                showNoGOAccDialog();
            }


        }
    }

    private boolean checkCode(String type, String[][] list, String code) {
        if (list == null) {
            return false;
        }

        for (int i = 0; i < list.length; i++) {
            String id = list[i][1];
            if (id.equals(code)) {
                setTabPreference(type, activity);
                return true;
            }

            if (id.contains("%")) {
                // Sub-lists are read from the current UserGroup ACO, not from the accountsObject
                // field.
                String[][] orderList = UserGroup.getInstance().getACO().getSUBLIST(id);
                if (orderList != null) {
                    for (int j = 0; j < orderList.length; j++) {
                        if (orderList[j].length > 1) {
                            if (orderList[j][1].equals(code)) {
                                setTabPreference(type, activity);
                                return true;
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    public static AccountDetailHelper create(IFunction function) {
        return new AccountDetailHelper(function);
    }

    /**
     * After this, query methods need a new helper: accountDialog and parameter are null, and
     * skipCheckAccounts quietly does nothing.
     */
    private void dealloc() {
        accountDialog = null;
        accountVariable = null;
        parameter = null;
        accountsObject = null;
    }

    /**
     * Convenience overloads that pass null for the query page and the account data.
     */
    private void doQueryCommand(String command, String headerText, String page) {
        doQueryCommand(command, headerText, page, null);
    }

    private void doQueryCommand(String command, String headerText, String page, String queryPage) {
        doQueryCommand(command, headerText, page, queryPage, null);
    }

    /**
     * Records "command=page" and the title, then picks a path from the page's first character. "["
     * or "{" pages run as queries, with or without KPPARAM depending on skipKppParam. Any other
     * page is a command template: BID and AC are filled from accData[0] and accData[1], the result
     * is stored as telegramCmd, and it is started through subStart. Example: accData {"B1","A1"}
     * puts BID=B1 and AC=A1 into the row.
     */
    private void doQueryCommand(String command, String headerText, String page, String queryPage, String[] accData) {
        parameter.setPageSourceCommand(command + "=" + page);
        parameter.pageTitle = headerText;

        if (page.startsWith("[") || page.startsWith("{")) {
            if (skipKppParam) {
                // queryPage reaches AccountDialog only on this path; the KPPARAM path does not
                // pass it.
                accountDialog.executeQuery(command, page, null, null, queryPage);
            } else {
                accountDialog.executeQueryWithKPPARAM(command, page, null);
            }
        } else {
            HashMap<String, String> accRow = new HashMap<>();
            if (accData != null) {
                accRow.put("BID", accData[0]);
                accRow.put("AC", accData[1]);
            }
            // With no accData the row map is empty, so only the variables processCommand fills by
            // itself are replaced.
            page = accountDialog.processCommand(page, accRow);
            parameter.telegramCmd = page;
            accountDialog.subStart(page, true);
        }
    }

    /**
     * Shows a bottom dialog with one button per SUBLIST row of command; a null sub-list shows
     * nothing. Each row is read as [0] label, [1] code, [2] query page, so a row needs at least
     * three columns when its button is clicked.
     */
    private void doSubCommand(String command, String headerText) {

        String[][] orderList = accountsObject.getSUBLIST(command);

        if (orderList == null) {
            return;
        }

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.androidcht_ui_account_bottom_dialog, null);
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogLayout);
        dialog.setCancelable(true);
        ((TextView) dialog.findViewById(R.id.androidcht_ui_account_bottom_dialog_titleTextView)).setText(headerText);   //設置標題
        LinearLayout buttonLayout = (LinearLayout) dialog.findViewById(R.id.androidcht_ui_account_bottom_dialog_button_view);    //取得ButtonView Layout

        for (String[] element : orderList) {
            Button button = (Button) inflater.inflate(R.layout.androidcht_ui_account_button, null);
            button.setText(element[0]);
            // The whole row travels as the tag, so one listener body serves every button.
            button.setTag(element);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String[] listArray = (String[]) v.getTag();
                    String queryPage = listArray[2];
                    String commandCode = listArray[1];
                    String buttonName = listArray[0];

                    // With no query page, a "%" code reports the behavior and opens a nested sheet
                    // for that code, any other code goes to changeFragment, and an empty code only
                    // closes the dialog.
                    if (TextUtils.isEmpty(queryPage)) {
                        if (!TextUtils.isEmpty(listArray[1])) {
                            if (listArray[1].contains("%")) {
                                ((IFunction) activity).sendBehavior(listArray[1]);
                                doSubCommand(listArray[1], listArray[0]);
                            } else {
                                changeFragment(listArray);
                            }
                        }
                    } else {
                        // With a query page, the button label becomes the title, and a page
                        // starting with "{" is flagged as a new query before doQueryCommand runs
                        // with the row's code.
                        parameter.pageTitle = buttonName;

                        //以{開頭的查詢為新查詢
                        if (queryPage.startsWith("{")) {
                            parameter.isNewQuery = true;
                        }
                        doQueryCommand(commandCode, buttonName, queryPage);
                    }

                    // Runs after every branch, so a nested sheet opened above is already showing
                    // when this one closes.
                    dialog.dismiss();
                }
            });
            buttonLayout.addView(button);
        }
        // The dialog's own bottom button only closes it.
        Button button = (Button) dialog.findViewById(R.id.androidcht_ui_account_bottom_dialog_button);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        DialogUtility.showPopFromBottomDialog(dialog, null);
    }

    /**
     * Defaults menuAccountID to -1, so SubBrokerageOrder always takes the GO_Order path here.
     */
    public static void forwardFunction(final Activity activity, final IFunction function, final ForwardId id, Object obj) {
        forwardFunction(activity, function, id, obj, -1, false);
    }

    /**
     * Statement
     *
     * <pre>
     *  forwardFunction code example :
     *     // stock order example.
     *
     *     final Activity activity = ...;
     * 	   final IFunction function = ...;
     *     final String[] soData = ...;
     *
     * 	   AccountDetailHelper.forwardFunction( activity, function, ForwardId.StockOrder, soData );
     *  </pre>
     *
     * @param activity      activity
     * @param function      function
     * @param id            function id see ForwardId
     * @param obj           a data
     * @param menuAccountID 主選單設定項目-AccountID
     * @param isBroker      未使用
     * @Description static call major page, see ForwardId
     */
    public static void forwardFunction(final Activity activity, final IFunction function, final ForwardId id,
                                       Object obj, int menuAccountID, boolean isBroker) {
        // Each case fills FunctionEvent and, where needed, a Config bundle with the data array
        // under a case-specific key, then calls doFunctionEvent. back and MainMenu only press
        // back. Cases that fail a permission, account or speed-order check show a dialog and
        // dispatch nothing.
        Bundle mainBundle = new Bundle();
        Bundle configBundle = new Bundle();
        mainBundle.putString("FunctionType", "EventManager");

        switch (id) {
            case back:
                activity.onBackPressed();
                break;
            case OverseasFuturesOrder: // 複委託期貨下單功能
                // obj is cast before the null check. With the V2 order screens, a non-empty index
                // 7 selects the option screen; an 8-item array with index 7 set to "C" gives
                // EO_Order_Option, and a 7-item array gives EO_Order_Future.
                String[] EOData = (String[]) obj;
                if (CommonInfo.isUsingOrderScreenV2) {
                    if (obj != null) {
                        if (EOData.length > 7 && !TextUtils.isEmpty(EOData[7])) {
                            mainBundle.putString("FunctionEvent", "EO_Order_Option"); // 選
                        } else {
                            mainBundle.putString("FunctionEvent", "EO_Order_Future"); // 期
                        }
                    } else {
                        mainBundle.putString("FunctionEvent", "EO_Order_Future"); // 期(預設)
                    }
                } else {
                    mainBundle.putString("FunctionEvent", "EO_Order");
                }

                // 海期權限
                if (EOData == null || UserGroup.getInstance().hasOsfQuotationPermission(EOData[0], CommonInfo.osfQuotationCheckIncludeSubAccount)) {
                    // A null array or quote permission for EOData[0] opens the full order screen.
                    // Without permission, osfEnableClosePosition opens the same screen flagged for
                    // closing positions only; otherwise a prompt is shown and the method returns
                    // before dispatch.
                    configBundle.putStringArray("EODATA", EOData);
                } else if (Properties.getInstance().osfEnableClosePosition) {
                    configBundle.putStringArray("EODATA", EOData);
                    configBundle.putBoolean("onlyClosePosition", true);
                } else {
                    OsfQuotationPermissionHelper.customizedNotSupportPrompt(activity, EOData[0], id);
                    return;
                }
                mainBundle.putBundle("Config", configBundle);
                function.doFunctionEvent(mainBundle);
                break;
            case SubBrokerageOrder: // 複委託下單功能
                // When menuAccountID is 2 the data is handed to the class chosen by
                // CommonInfo.tradeMode and the screen goes back. Mode 1 and any unlisted mode use
                // GoTrade, 2 and 4 use GoTradeV2, and 3 uses GoTradeV3.
                if (menuAccountID == 2) {
                    if (CommonInfo.tradeMode == 1) {
                        GoTrade.setGoOrderData((String[]) obj);
                    } else if (CommonInfo.tradeMode == 2) {
                        GoTradeV2.setGoOrderData((String[]) obj);
                    } else if (CommonInfo.tradeMode == 3) {
                        GoTradeV3.setGoOrderData((String[]) obj);
                    } else if (CommonInfo.tradeMode == 4) {
                        GoTradeV2.setGoOrderData((String[]) obj);
                    } else {
                        GoTrade.setGoOrderData((String[]) obj);
                    }
                    activity.onBackPressed();
                } else {
                    mainBundle.putString("FunctionEvent", "GO_Order");
                    configBundle.putStringArray("GODATA", (String[]) obj);
                    mainBundle.putBundle("Config", configBundle);
                    function.doFunctionEvent(mainBundle);
                }
                break;
            case OddLotOrder:   // 零股下單功能
                mainBundle.putString("FunctionEvent", "ODDLOT_Order");
                configBundle.putStringArray("ODDDATA", (String[]) obj);
                mainBundle.putBundle("Config", configBundle);
                function.doFunctionEvent(mainBundle);
                break;
            case StockOrder: // 證券下單功能
                mainBundle.putString("FunctionEvent", "SO_Order");
                configBundle.putStringArray("SODATA", (String[]) obj);
                mainBundle.putBundle("Config", configBundle);
                function.doFunctionEvent(mainBundle);
                break;
            // Both day-trade ids open the same SO_Order screen as StockOrder but pass the array
            // under "SYDATA" instead of "SODATA".
            case StockDayTradeOrder:
            case StockDayTradeDefaultPriceOrder:
                mainBundle.putString("FunctionEvent", "SO_Order");
                configBundle.putStringArray("SYDATA", (String[]) obj);
                mainBundle.putBundle("Config", configBundle);
                function.doFunctionEvent(mainBundle);
                break;
            case FuturesOptionsOrder: // 期貨/選擇權下單功能
                // data must have at least five items; a non-empty data[4] selects the option
                // screen, otherwise the futures screen.
                String[] data = (String[]) obj;
                if (!TextUtils.isEmpty(data[4])) {
                    mainBundle.putString("FunctionEvent", "FO_Order_Option"); // 選
                } else {
                    mainBundle.putString("FunctionEvent", "FO_Order_Future"); // 期
                }
                configBundle.putStringArray("FODATA", data);
                configBundle.putBoolean("ACCOUNTS", true);
                mainBundle.putBundle("Config", configBundle);
                function.doFunctionEvent(mainBundle);
                break;
            case FuturesOrder: // 期貨下單功能
                // With an empty account list for 1, a notice is built on the UI thread and nothing
                // is dispatched. Both OK and cancel only dismiss it.
                if (UserGroup.getInstance().getTotalAccountList(1).size() == 0) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String missingMessage = ACCInfo.getInstance().getMessage("NO_ACCOUNT_ERROR_MESSAGE");
                            AlertDialog.Builder AlertBox = new AlertDialog.Builder(activity);
                            AlertBox.setTitle(ACCInfo.getInstance().getMessage("MSG_NOTIFICATION"));
                            AlertBox.setMessage(missingMessage);

                            AlertBox.setPositiveButton(ACCInfo.getInstance().getMessage("OK"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    dialog.dismiss();
                                }
                            }).show();
                        }
                    });
                } else {
                    mainBundle.putString("FunctionEvent", "FO_Order_Future"); // 期
                    configBundle.putStringArray("FODATA", (String[]) obj);
                    configBundle.putBoolean("ACCOUNTS", true);
                    mainBundle.putBundle("Config", configBundle);
                    function.doFunctionEvent(mainBundle);
                }
                break;
            case OptionsOrder: // 選擇權下單功能
                // Same empty-account guard as FuturesOrder, but a passing check opens the option
                // screen.
                if (UserGroup.getInstance().getTotalAccountList(1).size() == 0) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String missingMessage = ACCInfo.getInstance().getMessage("NO_ACCOUNT_ERROR_MESSAGE");
                            AlertDialog.Builder AlertBox = new AlertDialog.Builder(activity);
                            AlertBox.setTitle(ACCInfo.getInstance().getMessage("MSG_NOTIFICATION"));
                            AlertBox.setMessage(missingMessage);

                            AlertBox.setPositiveButton(ACCInfo.getInstance().getMessage("OK"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    dialog.dismiss();
                                }
                            }).show();
                        }
                    });
                } else {
                    mainBundle.putString("FunctionEvent", "FO_Order_Option"); // 選
                    configBundle.putStringArray("FODATA", (String[]) obj);
                    configBundle.putBoolean("ACCOUNTS", true);
                    mainBundle.putBundle("Config", configBundle);
                    function.doFunctionEvent(mainBundle);
                }
                break;
            case account: // 帳務總覽
                mainBundle.putString("FunctionEvent", "Accounts");
                function.doFunctionEvent(mainBundle);
                break;
            case MainMenu: // 返回至主選單
                activity.onBackPressed();
                break;
            case RtDiagram: // 個股明細
                // obj is a single code string, wrapped in a one-item STKItem list for the detail
                // screen. Without overseas permission checking, or for a non-overseas item, the
                // detail opens at once.
                String code = (String) obj;
                STKItem temSTKItem = new STKItem();
                temSTKItem.code = code;
                ArrayList<STKItem> itemSetList = new ArrayList<STKItem>();
                itemSetList.add(temSTKItem);

                if (!CommonInfo.enableOsfQuotationPermission || !STKItem.isOverseasItem(temSTKItem)) {
                    showStockDetail(mainBundle, configBundle, function, code, itemSetList);
                } else {
                    // For overseas items a full quote is fetched first. The progress dialog shown
                    // here is dismissed by showStockDetail or by the denial runnable below.
                    function.showProgressDialog();
                    PublishTelegram.getInstance().send(
                            PublishTelegram.getInstance().getServerName(code, true),
                            FunctionTelegram.getInstance().getSTKFull(code, 100),
                            new ICallback() {
                                @Override
                                public void callback(TelegramData data) {
                                    // Only a reply with both codes at zero, a parsed item with no
                                    // error, and a failed permission check on its I_E2 tag blocks
                                    // the detail screen. Every other outcome, including exceptions
                                    // and timeout, falls back to opening it.
                                    if (data.gatewayCode == 0 && data.peterCode == 0) {
                                        STKItem item = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(data.content)).list.get(0);
                                        if (item.error == null || item.error.isEmpty()) {
                                            try {
                                                // getString can throw when the tag is absent; the
                                                // catch below then opens the detail anyway.
                                                final String specialTag = item.specialTag.getString("I_E2");
                                                if (!tradeMarketQuotePermissionCheck(specialTag)) {
                                                    activity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            function.dismissProgressDialog();
                                                            OsfQuotationPermissionHelper.customizedNotSupportPrompt(activity, specialTag, id);

                                                        }
                                                    });
                                                } else {
                                                    // The callback runs off the UI thread, so the screen
                                                    // change is posted through runOnUiThread.
                                                    showStockDetailOnUiThread(activity, mainBundle, configBundle, function, code, itemSetList);
                                                }
                                            } catch (Exception e) {
                                                Logger.debug(e.toString());
                                                showStockDetailOnUiThread(activity, mainBundle, configBundle, function, code, itemSetList);
                                            }
                                        } else {
                                            showStockDetailOnUiThread(activity, mainBundle, configBundle, function, code, itemSetList);
                                        }
                                    } else {
                                        showStockDetailOnUiThread(activity, mainBundle, configBundle, function, code, itemSetList);
                                    }
                                }

                                @Override
                                public void callbackTimeout() {
                                    showStockDetailOnUiThread(activity, mainBundle, configBundle, function, code, itemSetList);
                                }
                            }
                    );
                }
                break;

            case AccChangeOrder: {
                // temp[0] is a single-digit classification, e.g. "6" gives FuturesTouch and "9"
                // gives OptionTWO. Any value outside "0" to "9" puts a null FunctionEvent into the
                // bundle.
                String[] temp = (String[]) obj;
                String classification = temp[0];
                mainBundle.putString(
                        "FunctionEvent",
                        (classification.equals("0") ? "FuturesStop"
                                : classification.equals("1") ? "FuturesMoveStop"
                                : classification.equals("2") ? "FuturesChoose"
                                : classification.equals("3") ? "OptionStop"
                                : classification.equals("4") ? "TouchVol"
                                : classification.equals("5") ? "ShareTimeComponent"
                                : classification.equals("6") ? "FuturesTouch" // 台指期觸及單
                                : classification.equals("7") ? "OptionTouch" // 台指選擇權觸及單
                                : classification.equals("8") ? "OptionMoveStop" // 選擇權回檔停損
                                : classification.equals("9") ? "OptionTWO" : null));
                // 選擇權OCO
                configBundle.putStringArray("FuturesData", temp);
                mainBundle.putBundle("Config", configBundle);
                function.doFunctionEvent(mainBundle);
                break;
            }
            case StockSpeedOrder:
                // Speed orders need the global enableSpeedOrder flag and this market's bit in
                // speedOrderMarket; otherwise a fixed notice is shown. The futures, options and
                // overseas cases below follow the same rule.
                if (Properties.getInstance().enableSpeedOrder && hasSpeedOrderMarket(SpeedOrderMarket.STOCK)) {
                    mainBundle.putString("FunctionEvent", "StockSpeedOrder");
                    configBundle.putParcelable("marketType", SpeedOrderMarket.STOCK);
                    configBundle.putStringArray("SODATA", (String[]) obj);
                    mainBundle.putBundle("Config", configBundle);
                    function.doFunctionEvent(mainBundle);
                } else {
                    DialogUtility.showSimpleAlertDialog(activity, "很抱歉，目前不支援證劵閃電下單功能。").show();
                }
                break;
            case FuturesSpeedOrder:
                if (Properties.getInstance().enableSpeedOrder && hasSpeedOrderMarket(SpeedOrderMarket.TW_FUTURES)) {
                    mainBundle.putString("FunctionEvent", "FuturesSpeedOrder");
                    configBundle.putParcelable("marketType", SpeedOrderMarket.TW_FUTURES);
                    configBundle.putStringArray("FODATA", (String[]) obj);
                    mainBundle.putBundle("Config", configBundle);
                    function.doFunctionEvent(mainBundle);
                } else {
                    DialogUtility.showSimpleAlertDialog(activity, "很抱歉，目前不支援期貨閃電下單功能。").show();
                }
                break;
            case OptionSpeedOrder:
                if (Properties.getInstance().enableSpeedOrder && hasSpeedOrderMarket(SpeedOrderMarket.TW_OPTIONS)) {
                    mainBundle.putString("FunctionEvent", "OptionSpeedOrder");
                    configBundle.putParcelable("marketType", SpeedOrderMarket.TW_OPTIONS);
                    configBundle.putStringArray("FODATA", (String[]) obj);
                    mainBundle.putBundle("Config", configBundle);
                    function.doFunctionEvent(mainBundle);
                } else {
                    DialogUtility.showSimpleAlertDialog(activity, "很抱歉，目前不支援選擇權閃電下單功能。").show();
                }
                break;
            case OverSeasSpeedOrder: // 海外期貨閃電下單，需要額外判斷是否具有國外期貨權限

                // 判斷全域變數
                if (Properties.getInstance().enableSpeedOrder && hasSpeedOrderMarket(SpeedOrderMarket.OVERSEAS_FUTURES)) {

                    // 目前舊有資料index = 0 為商品代號
                    final String productCode = ((String[]) obj)[0];

                    // 具有國外期貨權限
                    if (OsfQuotationPermissionHelper.hasPermission(productCode)) {
                        // Reached only when permission for the first array item, the product code,
                        // was granted; otherwise that code is passed to the prompt.
                        mainBundle.putString("FunctionEvent", "OverSeasSpeedOrder");
                        configBundle.putParcelable("marketType", SpeedOrderMarket.OVERSEAS_FUTURES);
                        configBundle.putStringArray("EODATA", (String[]) obj);

                        mainBundle.putBundle("Config", configBundle);
                        function.doFunctionEvent(mainBundle);
                    } else {
                        OsfQuotationPermissionHelper.customizedNotSupportPrompt(activity, productCode,
                                id);
                    }
                } else {
                    DialogUtility.showSimpleAlertDialog(activity, "很抱歉，目前不支援海外期貨閃電下單功能。").show();
                }

                break;
            default:
                break;
        }
    }

    /**
     * Treats speedOrderMarket as a bit mask. If it is 5 (binary 101) and marketValue() returns 4,
     * 5 & 4 = 4 gives true; if marketValue() returns 2, the result is 0 and false.
     */
    public static boolean hasSpeedOrderMarket(SpeedOrderMarket market) {
        int enabledMarkets = Properties.getInstance().speedOrderMarket;

        return (enabledMarkets & market.marketValue()) > 0;
    }

    /**
     * MENU_FBS_ROBOT is chosen only when the URL starts with "touchstockfbs" and its DratetoAction
     * query parameter equals "frobots". All other pages, including an empty URL, open
     * AccountsDetail.
     */
    private String getForwardFunctionEvent(PassArguments arguments) {
        // The URL prefix check uses startsWith, and the query value must equal "frobots" exactly,
        // case included.
        return (!TextUtils.isEmpty(arguments.mWebViewData.getURL()) && arguments.mWebViewData.getURL().startsWith("touchstockfbs") &&
                "frobots".equals(Uri.parse(arguments.mWebViewData.getURL()).getQueryParameter("DratetoAction"))) ? "MENU_FBS_ROBOT" : "AccountsDetail";

    }

    public static enum FUNCID {
        ACCOUNT_GLIST,
        ACCOUNT_OPENCA,
        SUBCRIPTION,
        SIGN_AGREE,
        ACC_INFORMATION,
        ACCOUNT_DETAIL
    }

    /**
     * Maps null to an empty string and returns any other string as is.
     */
    private static String getString(String str) {
        return str == null ? "" : str;
    }

    /**
     * Uses the current UserGroup ACO and the accountVariable field, which must already be set.
     * Registering this helper on both listener slots routes AccountDialog's send, error and cancel
     * callbacks to the methods below.
     */
    private void initialDialog() {
        UserGroup userGroupInstance = UserGroup.getInstance();
        accountDialog = new AccountDialog(TPLibAdapter.getInstance(activity).TLHelper, userGroupInstance.getACO(),
                accountVariable);

        accountDialog.setAccountDialogListener(this);
        accountDialog.setOnCancelListener(this);
    }

    /**
     * The version passed in is replaced by "G:" plus the user agent before use, and the server
     * time margin from NetworkManager goes to TPUtil together with the IMEI.
     */
    public static String replaceCommandVariable(Context context, String command, HashMap<String, String> row,
                                                String version) {
        version = "G:" + CommonInfo.getUserAgent();
        //取得伺服器時間偏差
        long margin = NetworkManager.getInstance().getDataTimeMargin();
        command = TPUtil.replaceTelegramCmdValue(context, command, row, version, PhoneInfo.imei, margin);
        Logger.debug("AccountDialog::processCommand() after == " + command);
        return command;
    }

    /**
     * Stores the tab label under the "thi" key; checkTab, checkCode, doFuncCommand and forward are
     * its callers.
     */
    private void setTabPreference(String code, Activity activity) {

        SharePreferenceManager sharePreferenceManager = new SharePreferenceManager(
                activity);
        sharePreferenceManager.loadPreference("thi", 0);
        sharePreferenceManager.putString("thi", code);
    }

    /**
     * Only links that start with "@" and are keys in the ACO's Link_Func table act. They open
     * through a new helper with account checks skipped and id 100121, which also turns on
     * skipKppParam; other links are ignored.
     */
    public static void showHtmlDialog(final IFunction function, String html) {
        HtmlMsgDialog dialog = new HtmlMsgDialog((Activity) function, html);

        dialog.show(new HtmlMsgDialog.OnClickListener() {
            @Override
            public void onClick(String aco) {
                if (aco.startsWith("@") && UserGroup.getInstance().getACO().getLink_Func().containsKey(aco)) {
                    AccountDetailHelper helper = AccountDetailHelper.create(function);
                    helper.skipCheckAccounts(true);
                    helper.forward(100121, aco);
                }
            }
        });
    }

    /**
     * Confirm starts an ACTION_VIEW intent for a fixed web page; cancel and the back key only
     * dismiss the dialog.
     */
    private void showNoGOAccDialog() {
        DialogUtility.showTwoButtonAlertDialog(activity, ACCInfo.getInstance().getMessage("MSG_NOTIFICATION"), ACCInfo.getInstance().getMessage("FBS_GO_NO_ACC_MSG"),
                "確定",
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int buttonId) {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse("https://www.broker.example/securities/hot_new/overseastock/index.html");
                        intent.setData(content_url);
                        activity.startActivity(intent);

                    }
                },
                "取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int buttonId) {
                        dialog.dismiss();
                    }
                },
                new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Must run on the UI thread; callers in network callbacks go through
     * showStockDetailOnUiThread. The single item opens at position 0 with its code as the only
     * code in the list.
     */
    static void showStockDetail(Bundle mainBundle, Bundle configBundle, IFunction function, String code, ArrayList<STKItem> itemSetList) {
        function.dismissProgressDialog();
        String[] codeList = {code};

        mainBundle.putString("FunctionEvent", "StockDetail");
        configBundle.putParcelableArrayList("ItemSet", itemSetList);
        configBundle.putInt("ItemPosition", 0);
        configBundle.putStringArray("ItemCodes", codeList);
        mainBundle.putBundle("Config", configBundle);
        function.doFunctionEvent(mainBundle);
    }

    private static void showStockDetailOnUiThread(Activity activity, final Bundle mainBundle, final Bundle configBundle, final IFunction function, final String code, final ArrayList<STKItem> itemSetList) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showStockDetail(mainBundle, configBundle, function, code, itemSetList);
            }
        });
    }


    /**
     * Runs the EO catalog call first and discards its return value, then asks the trade account
     * for quote permission on the product code, with sub-accounts counted per CommonInfo.
     */
    static Boolean tradeMarketQuotePermissionCheck(String productCode) {
        EOCatalogHelper.getInstance().getEOCatalogEntryList(
                CommonInfo.enableOsfQuotationPermission, CommonInfo.osfQuotationCheckIncludeSubAccount);
        return TradeImpl.account.hasOsfQuotePermission(productCode, CommonInfo.osfQuotationCheckIncludeSubAccount);
    }

    /**
     * Checks the ACO lists in a fixed order and stops at the first match, so a code present in
     * both LIST and FOLIST saves the 證券 tab. With no match, no preference is written.
     */
    public void checkTab(String page)//證券、期權、海期、海外證券、基金Tabs
    {
        //證券
        if (checkCode("證券", UserGroup.getInstance().getACO().getLIST(), page)) {
            return;
        }
        //證券
        if (checkCode("證券", UserGroup.getInstance().getACO().getTLIST(), page)) {
            return;
        }
        //期權
        if (checkCode("期權", UserGroup.getInstance().getACO().getFOLIST(), page)) {
            return;
        }
        //海外期貨
        if (checkCode(AccountHelper.TAB_OFUTURES, UserGroup.getInstance().getACO().getELIST(), page)) {
            return;
        }
        //海外證券
        if (checkCode(AccountHelper.TAB_OSTOCK, UserGroup.getInstance().getACO().getGLIST(), page)) {
            return;
        }
        //基金
        if (checkCode("基金", UserGroup.getInstance().getACO().getTILIST(), page)) {
            return;
        }
        //基金
        checkCode("基金", UserGroup.getInstance().getACO().getILIST(), page);
    }

    /**
     * Uses the first entry of user 0's account array as the active message account.
     */
    public void coustomShowStockOrderBtnDialog() {
        accountDialog.setActiveMessageAccount(UserGroup.getInstance().getUserAccount(0)[0]);

    }

    public void doFuncCommand(String ID, String indexTag) {
        String[][] funType = null;
        String[] item = null;
        String itemName = null;
        String itemID = null;
        String itemCMD = null;
        AccountsDetail.Parameter newParameter = null;

        ACCInfo aInfo = ACCInfo.getInstance();
        AccountsObject aco = UserGroup.getInstance().getACO();
        if (indexTag.equals("LIST")) {
            funType = aco.getLIST();
        } else if (indexTag.equals("FOLIST")) {
            funType = aco.getFOLIST();
        } else if (indexTag.equals("GLIST")) {
            funType = aco.getGLIST();
        } else if (indexTag.equals("ELIST")) {
            funType = aco.getELIST();
        } else {
            funType = aco.getILIST();
        }

        // Only these three buttons save a tab, and only for LIST, FOLIST or GLIST lists.
        if ((ID.equals("Btn_Account_entrust")) || ID.equals("Btn_Account_deal") || ID.equals("Btn_Account_modify")) {
            if (indexTag.equals("LIST")) {
                setTabPreference("證券", activity);
            } else if (indexTag.equals("FOLIST")) {
                setTabPreference("期權", activity);
            } else if (indexTag.equals("GLIST")) {
                setTabPreference(AccountHelper.TAB_OFUTURES, activity);
            }
        }
        // 找出清單中對應ID的項目
        String info = aInfo.getMessage(ID);
        item = info.split("_");
        int index = -1;
        // With no match the loop ends with index equal to funType.length, which the next check
        // turns into -1.
        for (index = 0; index < funType.length; index++) {
            if (funType[index][1].equals("@" + item[0])) {
                break;
            }
        }
        if (index >= funType.length) {
            index = -1;
        }
        if (-1 != index) {
            String title = funType[index][0];
            item = funType[index];
            itemCMD = item[2];
            itemID = item[1];
            itemName = item[0];
            // The found row supplies title, code and command; the list and index go into the new
            // parameter before the query starts.
            newParameter = new AccountsDetail.Parameter(itemID + "=" + itemCMD);
            parameter = newParameter;
            parameter.funcSelectIndex = index;
            parameter.funcList = funType;
            parameter.pageTitle = title;
            doQueryCommand(itemID, itemName, itemCMD);
        } else {
            if (item.length > 1) {
                // Reads Link_Func from the accountsObject field, not from the ACO fetched above.
                String value = accountsObject.getLink_Func().get("@" + item[0]);
                String key = "@" + item[0];
                index = -1;
                for (int j = 0; j < funType.length; j++) {
                    if (funType[j][1].equals("@" + item[1])) {
                        index = j;
                        break;
                    }
                }
                if (index != -1 && !TextUtils.isEmpty(value)) {
                    String title = funType[index][0];
                    newParameter = new AccountsDetail.Parameter(key + "=" + value);
                    parameter = newParameter;
                    parameter.funcSelectIndex = index;
                    parameter.funcList = funType;
                    parameter.pageTitle = title;
                    doQueryCommand(key, title, value);
                } else {
                    // Posted through the handler, so the progress dialog is dismissed as well as
                    // the message shown.
                    handler.sendMessage(handler.obtainMessage(DIALOG, "此功能異常！"));
                }

            } else {
                // A message with no "_" falls back to a Link_Func lookup of the name alone.
                doSpecialCommad(item[0]);
            }
        }
    }

    public void doSpecialCommad(String name) {
        String title = UserGroup.getInstance().getACO().getLink_Func().get("@" + name);
        if (TextUtils.isEmpty(title)) {
            handler.sendMessage(handler.obtainMessage(DIALOG, "此功能異常！"));
        } else {
            parameter = new AccountsDetail.Parameter("@" + name + "=" + title);
            doQueryCommand("@" + name, "", title);
        }

    }

    /**
     * Stores the source for getSource, then runs the normal forward.
     */
    public void forward(String source, int id, String data) {
        this.source = source;
        forward(id, data);
    }

    /**
     * Resolves the command as forward(int, String) does: menu item by code, then Link_Func by
     * code, then menu item by title. It does not apply forward's defaults for empty data. Before a
     * non-"%" query, it sets accList as the active message account.
     */
    public void forwardFromActiveMessage(int id, String data, String accList) {
        functionId = id;
        String cmd = null, title = null;
        parameter = null;

        if (id == 100121 || id == 100194) {
            skipKppParam = true;
        }

        if (!TextUtils.isEmpty(data)) {
            AccountMenuHelper.MenuItem item = accountMenuHelper.findMenuItemByCode(data);
            if (item != null) {
                cmd = item.itemCommand;
                title = item.itemName;
            } else {//網頁選單會有item code 非@XXXX or %XXXX
                cmd = accountsObject.getLink_Func().get(data);
            }
        }
        if (TextUtils.isEmpty(cmd)) {
            AccountMenuHelper.MenuItem item = accountMenuHelper.findMenuItemByName(title);
            if (item != null) {
                cmd = item.itemCommand;
                data = item.itemCommandCode;
            }
        }

        if (!TextUtils.isEmpty(cmd)) { //網頁選單或APP選單取到
            AccountsDetail.Parameter newParameter = new AccountsDetail.Parameter(data + "=" + cmd);
            parameter = newParameter;
            parameter.pageTitle = title;
            parameter.funcID = id;
            // For a "%" code the progress dialog covers only building the bottom sheet and is
            // dismissed right after.
            if (data.startsWith("%")) {
                function.showProgressDialog();
                doSubCommand(data, title);
                function.dismissProgressDialog();
            } else {
                if (accountDialog != null) {
                    accountDialog.setActiveMessageAccount(accList);
                }
                doQueryCommand(data, title, cmd);
            }
        }

        // Even with no resolved command, id 100250 opens a "%" sub-list; the source string then
        // ends in "=" or "=null", since Java concatenates a null cmd as "null".
        if (id == 100250 && TextUtils.isEmpty(cmd) && !TextUtils.isEmpty(data) && data.startsWith("%")) {
            parameter = new AccountsDetail.Parameter(data + "=" + cmd);
            doSubCommand(data, title);
        }
    }

    public String getSource() {
        return source;
    }

    /**
     * Cancel and timeout from AccountDialog are ignored here.
     */
    public void onCancel(DialogInterface dialog, boolean isTimeout) {

    }

    /**
     * Command replacements reported by AccountDialog are ignored here.
     */
    public void onCommandReplaced(String oldCMD, String newCMD) {

    }

    @Override
    public void onError(String error) {
        // Errors go through the handler so the message appears on the main thread and the progress
        // dialog is closed.
        handler.sendMessage(handler.obtainMessage(DIALOG, error));
    }

    @Override
    public void onSendCommand(String page, final String telegramCmd) {
        function.showProgressDialog();
        parameter.telegramCmd = telegramCmd;
        PublishTelegram.getInstance()
                .send("p",
                        "TP_SERVER", ACCInfo.getInstance().getTPProdID(),
                        telegramCmd, new ICallback() {
                            @Override
                            public void callback(TelegramData telegramData) {
                                if (telegramData.isSuccess()) {
                                    // Parsing happens on the callback thread, so the handler
                                    // receives a ready TPTelegramData.
                                    TPTelegramData data = new TPParse().parseTelegram(activity, telegramData);
                                    handler.sendMessage(handler.obtainMessage(CHANGE_VIEW, data));
                                } else {
                                    UserGroup.getInstance().clearSavedQueryData(telegramData.telegramID);
                                    handler.sendMessage(handler.obtainMessage(DIALOG, telegramData.message));
                                    if (telegramListener != null) {
                                        telegramListener.onServerFailed(telegramData);
                                    }
                                }
                            }

                            @Override
                            public void callbackTimeout() {
                                handler.sendMessage(handler.obtainMessage(DIALOG, "發送帳務電文逾時!"));
                                if (telegramListener != null) {
                                    telegramListener.onServerTimeOut();
                                }
                            }
                        });

    }


    /**
     * The forward methods can still force this to true for ids 100121 and 100194 after a caller
     * sets it to false.
     */
    public void setSkipKPPARAM(boolean enable) {
        skipKppParam = enable;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Returns this so the listener can be set in a chain right after create.
     */
    public AccountDetailHelper setTelegramListener(OnTelegramListener telegramListener) {
        this.telegramListener = telegramListener;
        return this;
    }

    /**
     * 跳過帳號檢查
     */
    public void skipCheckAccounts(boolean enable) {
        // Does nothing when the dialog is null, as it is after dealloc.
        if (accountDialog != null) {
            accountDialog.setSkipCheckAccounts(enable);
        }
    }

    /**
     * forward sub page
     *
     * @param functionId    function id
     * @param subFollowPage sub page must have command list
     */
    public void forward(int functionId, String subFollowPage) {
        // Overloads that pass null for the query input and then for the account key.
        forward(functionId, subFollowPage, null);
    }

    public void forward(int functionId, String subFollowPage, String queryInput) {
        forward(functionId, subFollowPage, queryInput, null);
    }

    /**
     * @param functionId      function id
     * @param subFollowPage   sub page must have command list
     * @param queryInput      query page passed to the query
     * @param queryAccountKey use to detail query (ex.W70211)
     */
    public void forward(int functionId, String subFollowPage, String queryInput, String[] queryAccountKey) {
        // Sets the id, clears parameter, then resolves subFollowPage to a command. The fallbacks
        // run in order: the menu item by code, the Link_Func entry, then the menu item by chinese
        // name. A "%" code opens the bottom sheet; any other code runs doQueryCommand, with
        // queryInput passed as the query page.
        this.functionId = functionId;
        String cmd = null, chineseName = null;
        parameter = null;

        if (functionId == 100121 || functionId == 100194) {
            skipKppParam = true;
        }

        // With no page given, only three id groups set defaults: 100179 sets only a name, found
        // later by the name lookup, while 100163, 100222 and 100187 also set a default code. Any
        // other id with an empty page resolves nothing.
        if (TextUtils.isEmpty(subFollowPage)) {
            if (functionId == 100179) //承銷申購
            {
                chineseName = "承銷申購";
            } else if (functionId == 100163 || functionId == 100222) {//線上簽署
                if (TextUtils.isEmpty(subFollowPage)) {
                    subFollowPage = "@AGREESIGN";
                }
                chineseName = "線上簽署";
            } else if (functionId == 100187) {//個人資料
                if (TextUtils.isEmpty(subFollowPage)) {
                    subFollowPage = "@W3116";
                }
                chineseName = "個人資料";
            }
        }

        if (!TextUtils.isEmpty(subFollowPage)) {
            AccountMenuHelper.MenuItem item = accountMenuHelper.findMenuItemByCode(subFollowPage);
            if (item != null) {
                cmd = item.itemCommand;
                chineseName = item.itemName;
            } else {//網頁選單會有item code 非@XXXX or %XXXX
                cmd = accountsObject.getLink_Func().get(subFollowPage);
            }
        }

        // Example: forward(100179, null) skips the code lookup, leaves cmd empty, and
        // findMenuItemByName("承銷申購") supplies both the command and the code.
        if (TextUtils.isEmpty(cmd)) {
            AccountMenuHelper.MenuItem item = accountMenuHelper.findMenuItemByName(chineseName);
            if (item != null) {
                cmd = item.itemCommand;
                subFollowPage = item.itemCommandCode;
            }
        }

        if (!TextUtils.isEmpty(cmd)) { //網頁選單或APP選單取到
            // The source string is "code=command", e.g. "@W3116" with command "Q" gives
            // "@W3116=Q".
            AccountsDetail.Parameter newParameter = new AccountsDetail.Parameter(subFollowPage + "=" + cmd);
            parameter = newParameter;
            parameter.pageTitle = chineseName;
            parameter.funcID = functionId;
            if (subFollowPage.startsWith("%")) {
                function.showProgressDialog();
                doSubCommand(subFollowPage, chineseName);
                function.dismissProgressDialog();
            } else {
                if (queryAccountKey != null && subFollowPage.equals("@W70211") || subFollowPage.equals("@W70212")) {
                    doQueryCommand(subFollowPage, chineseName, cmd, queryInput, queryAccountKey);
                } else {
                    doQueryCommand(subFollowPage, chineseName, cmd, queryInput);
                }
            }
        }

        // The 證券 tab is saved for this id whether or not a command was found.
        if (functionId == 100179) {
            setTabPreference("證券", activity);
        }

        // Same fallback as in forwardFromActiveMessage: id 100250 with no command still opens a
        // "%" sub-list, and here the id is also recorded in the parameter.
        if (functionId == 100250 && TextUtils.isEmpty(cmd) && subFollowPage.startsWith("%")) {
            parameter = new AccountsDetail.Parameter(subFollowPage + "=" + cmd);
            parameter.funcID = functionId;
            doSubCommand(subFollowPage, chineseName);
        }
    }

    /**
     * Called from the network callback thread, only when the server reports failure or the send
     * times out; success goes only to the handler.
     */
    public interface OnTelegramListener {
        void onServerFailed(TelegramData data);

        void onServerTimeOut();
    }
}

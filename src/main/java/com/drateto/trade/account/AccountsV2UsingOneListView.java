/*
 * Shows the account area as swipeable tabs, one per account kind that the shared AccountsObject
 * offers. Each tab is an ExpandableListView with an optional group of trade buttons and a group of
 * account-query rows. onCreate gathers the shared singletons, restores the last tab and builds the
 * AccountDialog and AccountVariable. onCreateView builds the action bar and the tabs, then selects
 * the saved tab. A tapped query row goes through doCommand and handleMenuCommand to the
 * AccountDialog, whose onSendCommand publishes the telegram; replies reach
 * callback(TPTelegramData), which posts msg* codes that messageHandler turns into detail screens,
 * web pages, alerts or dialogs. detailParameter is written when a query starts and read when its
 * reply arrives.
 */
package com.drateto.trade.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.securities.accounts.AccountDialog;
import com.drateto.securities.accounts.AccountHelper;
import com.drateto.securities.accounts.AccountVariable;
import com.drateto.securities.accounts.AccountWebView;
import com.drateto.securities.accounts.AccountWebView.AccountWebViewCallback;
import com.drateto.securities.accounts.AccountWebView.AccountWebViewCallback.TPCommandParameter;
import com.drateto.securities.accounts.AccountsImageHelper;
import com.drateto.securities.accounts.AccountsImageHelper.ViewHolder;
import com.drateto.securities.accounts.AlertMsgObj;
import com.drateto.securities.model.ForwardId;
import com.drateto.securities.model.IWebViewClientTelegram;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountMenuHelper.MenuItem;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.JSONCollection;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.ITPLoginCallBack;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.R;
import com.drateto.trade.classic.Utility;
import com.drateto.trade.helper.AccountDetailHelper;
import com.drateto.trade.widget.AutoResizeTextView;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.trade.SpeedOrderMarket;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.PagerSlidingTabStrip;
import com.drateto.widget.SelectAccountsDialog;
import com.drateto.widget.utility.DialogUtility;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.util.EncodingUtils;

/**
 * AccountDialog and the telegram layer report back through the three interfaces: commands to send,
 * replies, timeouts, errors and cancels all arrive as calls on this fragment.
 */
public class AccountsV2UsingOneListView extends BaseFragment implements ITPLoginCallBack, AccountDialog.AccountDialogListener, AccountDialog.OnCancelListener {
    protected final String moduleName = "AccountsV2";
    /**
     * Maps a tab title to its query rows; each row is read as [0] shown name, [1] action code, [2]
     * command. onCreateView replaces it with an empty table before the tabs are rebuilt.
     */
    protected Hashtable<String, String[][]> funcListMap = new Hashtable();
    /**
     * pageViews and pageTitles are parallel: entry i of one belongs to entry i of the other.
     * createAccountsTitleAndView fills both together, and ViewPagerAdapter holds these same list
     * objects.
     */
    protected ArrayList<View> pageViews;
    protected ArrayList<String> pageTitles;
    private ViewPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private TPParameters TPP;
    protected ACCInfo accInfo;
    private UserGroup group;
    protected AccountsObject accountsObject;
    /**
     * These four fields are filled by Show_Dlg and read by its button listeners at click time, so
     * a later Show_Dlg call replaces what an open dialog's buttons will use.
     */
    private String showDlgPositiveText;
    private String showDlgNegativeText;
    private String showDlgPositiveCode;
    private String showDlgNegativeCode;
    /**
     * Built whenever a query starts (doCommand, RunTlistFloatingFunc,
     * OnExtendOrderButtonClickListener) and updated by doQueryCommand and onSendCommand. The
     * handler passes it to the detail screen when the reply arrives. It is null until the first
     * query, and doQueryCommand and onSendCommand dereference it.
     */
    protected AccountsDetail.Parameter detailParameter;
    protected AccountDialog accountDialog;
    private TPLibAdapter TPLib;
    /**
     * Index into pageTitles. It is persisted under "AccountsV2_TAB" and set back to 0 by
     * createAccountsTitleAndView when it is past the last tab.
     */
    private int recordUserLastTab = 0;
    /**
     * Rows from getSUBLIST, read as [0] label, [1] action, [2] command.
     */
    private String[][] subList;
    /**
     * Set true at the end of onCreate. Android runs onCreate before onCreateView, so every tab
     * built there gets two groups and a computed trade-button list.
     */
    protected boolean initialized = false;
    private AutoResizeTextView accountInfo;
    private DratetoButton accountManagerButton;
    private View multiAccountMark;
    View titleView;
    TextView orderMenuText;
    TextView accountTypeText;
    /**
     * Account kind passed to the UserGroup queries. setupAccountText sets it to 0, 1, 2, 3 or 6
     * from the tab title.
     */
    private int accountType = 0;
    /**
     * acc_list entries are split on "-" when picked, and acc_list_show holds the labels the
     * selector shows. Both start as one empty string until setDefaultAccountText loads them for
     * the current accountType.
     */
    private String[] acc_list = {""};
    private String[] acc_list_show = {""};
    private UserInfo ui;
    private SelectAccountsDialog mSelectAccountsDialog;
    /**
     * Indexed by the same position as acc_list in ItemClickListener, so the two lists must list
     * accounts in the same order.
     */
    protected List<UserDetailInfo> userDetailList;
    protected AccountsImageHelper imageHelper;
    protected int screenWidth = 0;
    protected float titleTextSize2;
    public AccountVariable accountVariable;
    private int acc_index;
    /**
     * Runs when an account is picked in the selector. It maps the pick into UserGroup and
     * UserInfo, redraws the account name and tab-type text in the action bar, then closes the
     * selector.
     */
    private AdapterView.OnItemClickListener ItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            AccountsV2UsingOneListView.this.acc_index = position;
            // Each acc_list entry must contain at least one "-": parts [0] and [1] are passed to
            // mapUser.
            String[] acc_uesr = AccountsV2UsingOneListView.this.acc_list[AccountsV2UsingOneListView.this.acc_index].split("-");
            AccountsV2UsingOneListView.this.group.mapUser(AccountsV2UsingOneListView.this.accountType, acc_uesr[0], acc_uesr[1]);
            UserDetailInfo user = AccountsV2UsingOneListView.this.userDetailList.get(position);
            AccountsV2UsingOneListView.this.group.mapCurrentAccount(AccountsV2UsingOneListView.this.accountType, user);
            AccountsV2UsingOneListView.this.ui.mapAccount(user);
            String userShowName = user.getUserShowName(user.getUSERNAME());
            // Uses the smaller of the laid-out and measured widths, so the text is sized for the
            // narrower of the two.
            int textWidth = Math.min(AccountsV2UsingOneListView.this.titleView.getWidth(), AccountsV2UsingOneListView.this.titleView.getMeasuredWidth());
            UICalculator.setAutoText(AccountsV2UsingOneListView.this.accountInfo, userShowName, textWidth, (int)UICalculator.getRatioWidth(AccountsV2UsingOneListView.this.activity, 16));
            AccountsV2UsingOneListView.this.accountInfo.setText(userShowName);
            // When custom display names are on, the name colour comes from the account's bid
            // account and type.
            if (AccountsV2UsingOneListView.this.accInfo.isEnableCustomDisplayAccName()) {
                AccountsV2UsingOneListView.this.accountInfo.setTextColor(Color.parseColor(Utility.getCustomDisplayAccountColor(AccountsV2UsingOneListView.this.activity, user.getUserBidAc(), user.getTYPE())));
            }

            UICalculator.setAutoText(AccountsV2UsingOneListView.this.accountTypeText, AccountsV2UsingOneListView.this.pageTitles.get(AccountsV2UsingOneListView.this.recordUserLastTab), textWidth, (int)UICalculator.getRatioWidth(AccountsV2UsingOneListView.this.activity, 12));
            // Null until showSelectAccountsDialog has run once.
            if (AccountsV2UsingOneListView.this.mSelectAccountsDialog != null) {
                AccountsV2UsingOneListView.this.mSelectAccountsDialog.dismiss();
            }

        }
    };
    /**
     * handleMessage picks its branch by comparing msg.what with these values, so each code must
     * stay distinct.
     */
    protected final int msgAccountDetail = 1;
    protected final int msgJsonDetail = 2;
    protected final int msgSimpleAlert = 3;
    protected final int msgWebUrl = 4;
    protected final int msgAlert = 5;
    protected final int msgDialog = 17;
    protected final int msgNoAccountError = 7;
    protected final int msgTick = 16;
    protected final int msgPublishCommand = 24;
    /**
     * The handler is bound to the looper of the thread that constructs the fragment. Its what
     * values are the msg* constants above.
     */
    protected Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The reply carried an HTML body. obj is the AccountsObject; it is wrapped with
            // accountVariable and detailParameter and sent as the "AccountsDetail" event, with the
            // bundle under Config/"args".
            if (msg.what == msgAccountDetail) {
                AccountsV2UsingOneListView.this.TPLib.TLHelper.stopProgressDialog();
                PassArguments args = new PassArguments((AccountsObject)msg.obj, AccountsV2UsingOneListView.this.accountVariable, AccountsV2UsingOneListView.this.detailParameter);
                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "AccountsDetail");
                Bundle config = new Bundle();
                config.putBundle("args", args.createBundle());
                bundle.putBundle("Config", config);
                AccountsV2UsingOneListView.this.function.doFunctionEvent(bundle);
            } else if (msg.what == msgNoAccountError) {
                (new AlertDialog.Builder(AccountsV2UsingOneListView.this.activity)).setTitle(AccountsV2UsingOneListView.this.accInfo.getMessage("MSG_NOTIFICATION")).setMessage((String)msg.obj).setPositiveButton(AccountsV2UsingOneListView.this.accInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                }).show();
            } else if (msg.what == msgPublishCommand) {
                AccountsV2UsingOneListView.this.TPLib.TLHelper.publishTPCommand(AccountsV2UsingOneListView.this, (String)msg.obj);
            } else if (msg.what == msgJsonDetail) {
                AccountsV2UsingOneListView.this.TPLib.TLHelper.stopProgressDialog();
                PassArguments args = new PassArguments((JSONCollection)msg.obj, AccountsV2UsingOneListView.this.accountVariable, AccountsV2UsingOneListView.this.detailParameter);
                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "AccountsDetail");
                Bundle config = new Bundle();
                config.putBundle("args", args.createBundle());
                bundle.putBundle("Config", config);
                AccountsV2UsingOneListView.this.function.doFunctionEvent(bundle);
            } else if (msg.what == msgSimpleAlert) {
                AccountsV2UsingOneListView.this.showSimpleAlertDialog((String)msg.obj);
            } else if (msg.what == msgWebUrl) {
                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "ShowTradeWebUrl");
                Bundle config = new Bundle();
                config.putString("webviewtitle", AccountsV2UsingOneListView.this.detailParameter.pageTitle);
                config.putString("webviewrul", ((AccountsObject)msg.obj).getURL());
                String userURL;
                // For product "SKIS", a URL with a query string is split at its first "?" and sent
                // as a POST. For example "p?a=1&b=2" becomes webviewrul "p" and postData
                // "a=1&b=2", with UsePostMethod true.
                if ("SKIS".equals(AccountsV2UsingOneListView.this.accInfo.getTPProdID()) && (userURL = ((AccountsObject)msg.obj).getURL()) != null && userURL.indexOf("?") != -1) {
                    String shortURL = userURL.substring(0, userURL.indexOf("?"));
                    String postData = userURL.substring(userURL.indexOf("?") + 1);
                    config.putBoolean("UsePostMethod", true);
                    config.putString("postData", postData);
                    config.putString("webviewrul", shortURL);
                }

                bundle.putBundle("Config", config);
                AccountsV2UsingOneListView.this.function.doFunctionEvent(bundle);
            } else if (msg.what == msgAlert) {
                AlertMsgObj obj = (AlertMsgObj)msg.obj;
                if (obj != null) {
                    AccountsV2UsingOneListView.this.AlertDialog(obj.msg, obj.command);
                }
            } else if (msg.what == msgDialog) {
                AccountsV2UsingOneListView.this.function.dismissProgressDialog();
                AccountsV2UsingOneListView.this.Show_Dlg((AccountsObject)msg.obj);
            }

        }
    };

    public AccountsV2UsingOneListView() {
    }

    /**
     * Shows msg as HTML with only an OK button. OK runs the linked command through processCommand
     * with an empty variable map and sends it via onSendCommand, which shows progress and
     * publishes. Leaving the dialog any other way sends nothing.
     */
    private void AlertDialog(String msg, String command) {
        (new AlertDialog.Builder(this.activity)).setIcon(android.R.drawable.ic_dialog_alert).setTitle(ACCInfo.getMessage("MSG_NOTIFICATION")).setMessage(Html.fromHtml(msg)).setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String command2 = AccountsV2UsingOneListView.this.accountDialog.processCommand(command, new HashMap());
                AccountsV2UsingOneListView.this.onSendCommand((String)null, command2);
            }
        }).show();
    }

    /**
     * Removes every "$URL(" and every ")" and then splits on commas, so "$URL(Y,2,T,u)" gives
     * ["Y","2","T","u"]. A ")" inside a value is removed too.
     */
    private String[] Handle$URLCommand(String str) {
        return str.replace("$URL(", "").replace(")", "").split(",");
    }

    /**
     * Full-screen dialog with a WebView that POSTs data[4], encoded as UTF-8, to data[3]; data
     * needs at least five entries. The Back button on the title bar dismisses it.
     */
    private void ShowDialog(String[] data) {
        final Dialog dialog = new Dialog(this.activity, R.style.Dialog_Fullscreen);
        View convertView = LayoutInflater.from(this.activity).inflate(R.layout.account_web_view_dialog, (ViewGroup)null);
        Button btn_Close = (Button)convertView.findViewById(R.id.close_btn);
        btn_Close.setBackgroundResource(R.drawable.phn_btn_selector_transparent);
        btn_Close.setTextColor(Color.WHITE);
        btn_Close.setText("  " + ACCInfo.getMessage("BACK") + "  ");
        btn_Close.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        final WebView webView = (WebView)convertView.findViewById(R.id.url_webview);
        webView.postUrl(data[3], EncodingUtils.getBytes(data[4], "UTF-8"));
        dialog.setContentView(convertView);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // The hardware back key is handled on key-up, and only while the WebView has
                // history. Returning false otherwise lets the dialog treat back as dismiss.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && webView.canGoBack()) {
                    WebBackForwardList mWebBackForwardList = webView.copyBackForwardList();
                    // At the second history entry, going back would return to the first page.
                    // Instead the form is posted again with data[4] and the history is cleared. If
                    // the WebView is already showing data[3], the key is only consumed.
                    if (mWebBackForwardList.getCurrentIndex() == 1) {
                        if (webView.getUrl().toString().equals(data[3])) {
                            return true;
                        }

                        webView.postUrl(data[3], EncodingUtils.getBytes(data[4], "UTF-8"));
                        webView.clearHistory();
                        return true;
                    }

                    if (mWebBackForwardList.getCurrentIndex() == 0) {
                        return true;
                    }

                    webView.goBack();
                    return true;
                }

                return false;
            }
        });
        dialog.show();
    }

    private void Show_Dlg(final AccountsObject accountsObject) {
        this.showDlgPositiveText = null;
        this.showDlgNegativeText = null;
        this.showDlgPositiveCode = null;
        this.showDlgNegativeCode = null;
        String alertCommand = accountsObject.getDLG()[0];
        String[] text = alertCommand.split(":");
        String msg = text[0];
        if (text.length > 1) {
            String commands = text[1];
            String[] actions = commands.split(";");
            String[] text1 = actions[0].split(",");
            this.showDlgPositiveText = text1[0];
            if (text1.length > 1) {
                this.showDlgPositiveCode = text1[1];
            }

            if (actions.length > 1) {
                String[] text2 = actions[1].split(",");
                this.showDlgNegativeText = text2[0];
                if (text2.length > 1) {
                    this.showDlgNegativeCode = text2[1];
                }
            }
        }

        AlertDialog.Builder builder = (new AlertDialog.Builder(this.activity)).setTitle("確認訊息").setMessage(msg);
        // The positive text is null only when there is no ":" part, and in that case the code is
        // null too, so the label becomes "確定".
        if (this.showDlgPositiveText == null) {
            this.showDlgPositiveText = TextUtils.isEmpty(this.showDlgPositiveCode) ? "確定" : this.showDlgPositiveCode;
        }

        builder.setPositiveButton(this.showDlgPositiveText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                AccountsV2UsingOneListView.this.doDlgCommand(accountsObject, which, AccountsV2UsingOneListView.this.showDlgPositiveCode);
            }
        });
        // The negative button is added only when a negative text was parsed.
        if (!TextUtils.isEmpty(this.showDlgNegativeText)) {
            builder.setNegativeButton(this.showDlgNegativeText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    AccountsV2UsingOneListView.this.doDlgCommand(accountsObject, which, AccountsV2UsingOneListView.this.showDlgNegativeCode);
                }
            });
        }

        builder.show();
    }

    /**
     * The page type is taken from the first [..] or {..} pair: "[T]x" and "{T}x" both give "T",
     * and any other command gives null. Each call builds a fresh AccountWebView that calls back
     * into this fragment.
     */
    private void actionDialogCommand(String command) {
        String webViewType = null;
        if (command.startsWith("[") || command.startsWith("{")) {
            if (command.startsWith("[")) {
                webViewType = command.substring(command.indexOf("[") + 1, command.indexOf("]"));
            } else {
                webViewType = command.substring(command.indexOf("{") + 1, command.indexOf("}"));
            }
        }

        AccountWebView sub = new AccountWebView(this.activity, this.accountVariable, this.TPLib.TLHelper, this.TPLib);
        sub.setCallback(new MyAccountWebViewCallback(this.activity, this.function));
        sub.doActionOnPage(webViewType, command);
    }

    /**
     * Called for tab clicks, page swipes and the initial restore. It persists the index, moves the
     * pager, then reloads the account header for the tab's title and stores that title. pos must
     * be less than pageTitles.size().
     */
    private void changeTab(int pos) {
        this.recordUserLastTab = pos;
        this.preferenceManager.putInt("AccountsV2_TAB", pos);
        this.viewPager.setCurrentItem(pos);
        String title = this.pageTitles.get(pos);
        this.setTabPreferenceAndAccountType(title);
    }

    /**
     * Hides the account manager button when the main menu already has "MENU_I26", or when the CA
     * key input mode is 4 and the product type is not telecom. This method never shows the button
     * again; createActionBarView is where it becomes visible.
     */
    private void checkAccountManageButtonVisible() {
        if (this.isMainMenuHasAccountManager()) {
            this.accountManagerButton.setVisibility(View.INVISIBLE);
        } else if (4 == this.accInfo.getCA_GENKEY_INPUT_MODE() && CommonInfo.productType != CommonInfo.VERSION_TELECOM) {
            this.accountManagerButton.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Clears the "thi" preference store that setTabPreference writes the tab title into.
     */
    public static void clearTabPreference(Context context) {
        SharePreferenceManager preferenceManager = new SharePreferenceManager(context);
        preferenceManager.loadPreference("thi", 0);
        preferenceManager.clear();
    }

    /**
     * Works in two modes, like the other trade-button builders. With a null holder it appends the
     * tab's extra menu names to allTradeButtonList. With a holder it binds the one name equal to
     * tabTitle and returns.
     */
    private void createExtraTradeButton(final String title, ViewHolder holder, ArrayList<String> allTradeButtonList, String tabTitle) {
        String type = AccountHelper.getTitleMenuType(title);
        int buttonIndex;
        String buttonName;
        // The odd-lot branch runs only when odd-lot trading is open and the tab is "證券". It
        // handles ODDLOT_ORDER first, then the same menu items as the plain branch.
        if (!this.accInfo.isOpenOddLotTrading() || !title.equals("證券")) {
            if (type != null) {
                List<MenuItem> btnlist = this.accountsObject.getAccountMenuHelper().findMenuItems(type);
                if (btnlist == null || btnlist.isEmpty()) {
                    return;
                }

                for(buttonIndex = 0; buttonIndex < btnlist.size(); ++buttonIndex) {
                    MenuItem item = btnlist.get(buttonIndex);
                    buttonName = item.itemName;
                    if (holder != null && tabTitle.equals(buttonName)) {
                        this.createTitleView(item, buttonIndex, holder);
                        return;
                    }

                    if (!allTradeButtonList.contains(buttonName)) {
                        allTradeButtonList.add(buttonName);
                    }
                }
            }

        } else {
            String ODDLOT_ORDER = CommonUtility.getMessageProperties(this.activity).getProperty("ODDLOT_ORDER");
            String buttonIndex1 = "";

            // The index shown is the 1-based position of ODDLOT_ORDER in the list, or "" when it
            // is absent. For example, in ["A","B",odd] it is "3".
            for(int i = 0; i < allTradeButtonList.size(); ++i) {
                if (ODDLOT_ORDER.equals(allTradeButtonList.get(i))) {
                    buttonIndex1 = String.valueOf(i + 1);
                }
            }

            if (holder != null && tabTitle.equals(ODDLOT_ORDER)) {
                this.createOrderItem(ODDLOT_ORDER, buttonIndex1, new OnClickListener() {
                    public void onClick(View v) {
                        if (AccountHelper.hasAccount(title)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("FunctionType", "EventManager");
                            bundle.putString("FunctionEvent", "ODDLOT_Order");
                            bundle.putBundle("Config", new Bundle());
                            AccountsV2UsingOneListView.this.function.doFunctionEvent(bundle);
                        } else {
                            AccountsV2UsingOneListView.this.messageHandler.sendMessage(AccountsV2UsingOneListView.this.messageHandler.obtainMessage(msgNoAccountError, AccountsV2UsingOneListView.this.accInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE")));
                        }

                    }
                }, holder);
            } else if (!allTradeButtonList.contains(tabTitle)) {
                allTradeButtonList.add(ODDLOT_ORDER);
            }

            if (type != null) {
                List<MenuItem> btnlist = this.accountsObject.getAccountMenuHelper().findMenuItems(type);
                if (btnlist == null || btnlist.isEmpty()) {
                    return;
                }

                for(buttonIndex = 0; buttonIndex < btnlist.size(); ++buttonIndex) {
                    MenuItem item = btnlist.get(buttonIndex);
                    buttonName = item.itemName;
                    if (holder != null && tabTitle.equals(buttonName)) {
                        this.createTitleView(item, buttonIndex, holder);
                        return;
                    }

                    if (!allTradeButtonList.contains(buttonName)) {
                        allTradeButtonList.add(buttonName);
                    }
                }
            }

        }
    }

    /**
     * Only the "期權" tab gets these buttons. They are added in a fixed order that sets their row
     * order and icon numbers: option order, then stop, touch, futures touch and option touch as
     * each flag allows.
     */
    private void createFuturesOptionPageOrderButton(String title, ViewHolder holder, ArrayList<String> allTradeButtonList, String tabTitle) {
        if (title.equals("期權")) {
            Bundle bundleFO_Order_Option = this.getDefaultBundle("FO_Order_Option");
            this.initOrCreateOrderButton(title, holder, allTradeButtonList, tabTitle, this.accInfo.getMessageWithDefaultString("OPTIONS_ORDER", "選擇權下單"), "Option", bundleFO_Order_Option);
            if (this.accInfo.getFO_STOP()) {
                bundleFO_Order_Option = this.getDefaultBundle("FO_Order_Stop");
                // The stop-order button skips the account check for product "PSC" and turns on the
                // touch-prompt check.
                this.initOrCreateOrderButton(title, holder, allTradeButtonList, tabTitle, this.accInfo.getMessageWithDefaultString("FO_ORDER_STOP", "期權停損下單"), "StopOrder", bundleFO_Order_Option, !ACCInfo.getInstance().getTPProdID().equals("PSC"), true);
            }

            if (this.accInfo.isFO_TOUCH()) {
                bundleFO_Order_Option = this.getDefaultBundle("FO_Order_Touch");
                this.initOrCreateOrderButton(title, holder, allTradeButtonList, tabTitle, this.accInfo.getMessageWithDefaultString("FO_ORDER_TOUCH", "期權條件下單"), "ConditionOrder", bundleFO_Order_Option, true);
            }

            if (this.accInfo.isFO_TOUCH_FUTURES()) {
                bundleFO_Order_Option = this.getDefaultBundle("FO_Order_Touch_Futures");
                this.initOrCreateOrderButton(title, holder, allTradeButtonList, tabTitle, this.accInfo.getMessageWithDefaultString("FUTURES_CONDITION_ORDER", "期貨條件下單"), "W1001", bundleFO_Order_Option, true);
            }

            if (this.accInfo.isFO_TOUCH_OPTION()) {
                bundleFO_Order_Option = this.getDefaultBundle("FO_Order_Touch_Option");
                this.initOrCreateOrderButton(title, holder, allTradeButtonList, tabTitle, this.accInfo.getMessageWithDefaultString("OPTIONS_CONDITION_ORDER", "選擇權條件下單"), "Option", bundleFO_Order_Option, true);
            }

        }
    }

    /**
     * Only the overseas-futures tab gets this button, and only when MENU_Code contains
     * "MENU_I204". MENU_Code must be set in the config properties, since it is read without a null
     * check.
     */
    private void createOverSeasOptionsButton(String title, ViewHolder holder, ArrayList<String> allTradeButtonList, String tabTitle) {
        if (title.equals(AccountHelper.TAB_OFUTURES)) {
            String menuCode = CommonUtility.getConfigProperties(this.activity).getProperty("MENU_Code");
            if (menuCode.contains("MENU_I204")) {
                Bundle bundleEO_Order_Option = new Bundle();
                bundleEO_Order_Option.putString("FunctionType", "EventManager");
                Bundle subBundle = new Bundle();
                // The newer order screen has its own option event. The older one reuses "EO_Order"
                // and tells it to open in option mode through the "OverSeasOptionOrder" flag.
                if (CommonInfo.isUsingOrderScreenV2) {
                    bundleEO_Order_Option.putString("FunctionEvent", "EO_Order_Option");
                } else {
                    bundleEO_Order_Option.putString("FunctionEvent", "EO_Order");
                    subBundle.putBoolean("OverSeasOptionOrder", true);
                }

                bundleEO_Order_Option.putBundle("Config", subBundle);
                this.initOrCreateOrderButton(title, holder, allTradeButtonList, tabTitle, "海外選擇權下單", "Option", bundleEO_Order_Option, true);
            }

        }
    }

    /**
     * Adds speed-order buttons only when speed order is enabled and the tab's market bit is set in
     * Properties.speedOrderMarket. The code string is handed to initOrCreateOrderButton as the
     * row's commandCode.
     */
    private void createSpeedOrderButton(String title, ViewHolder holder, ArrayList<String> allTradeButtonList, String tabTitle) {
        if (Properties.getInstance().enableSpeedOrder) {
            Bundle bundle = new Bundle();
            bundle.putString("FunctionType", "EventManager");
            Bundle subBundle = new Bundle();
            boolean canSpeedOrder = false;
            String text = null;
            String code = "W1001S";
            SpeedOrderMarket market;
            // market is assigned inside the condition, so it holds a value only on the branch
            // whose title matched.
            if (title.equals("證券") && hasMarket(market = SpeedOrderMarket.STOCK)) {
                canSpeedOrder = true;
                text = this.accInfo.getMessageWithDefaultString("STOCK_SPEEDORDER_TEXT", title + "閃電下單");
                bundle.putString("FunctionEvent", "StockSpeedOrder");
                subBundle.putParcelable("marketType", market);
                code = "W1001S";
            } else if (title.equals("期權")) {
                // The futures/options tab may get two speed order buttons
                SpeedOrderMarket futuresMarket = SpeedOrderMarket.TW_FUTURES;
                if (hasMarket(futuresMarket)) {
                    Bundle futuresBundle = new Bundle();
                    futuresBundle.putString("FunctionType", "EventManager");
                    futuresBundle.putString("FunctionEvent", "FuturesSpeedOrder");
                    Bundle futuresConfig = new Bundle();
                    String futuresText = this.accInfo.getMessageWithDefaultString("FUTURES_SPEEDORDER_TEXT", "期貨閃電下單");
                    futuresConfig.putParcelable("marketType", futuresMarket);
                    futuresBundle.putBundle("Config", futuresConfig);
                    this.initOrCreateOrderButton(title, holder, allTradeButtonList, tabTitle, futuresText, "W1011S", futuresBundle);
                }

                SpeedOrderMarket optionsMarket = SpeedOrderMarket.TW_OPTIONS;
                if (hasMarket(optionsMarket)) {
                    Bundle optionsBundle = new Bundle();
                    optionsBundle.putString("FunctionType", "EventManager");
                    optionsBundle.putString("FunctionEvent", "OptionSpeedOrder");
                    Bundle optionsConfig = new Bundle();
                    String optionsText = this.accInfo.getMessageWithDefaultString("OPTIONS_SPEEDORDER_TEXT", "選擇權閃電下單");
                    optionsConfig.putParcelable("marketType", optionsMarket);
                    optionsBundle.putBundle("Config", optionsConfig);
                    this.initOrCreateOrderButton(title, holder, allTradeButtonList, tabTitle, optionsText, "optionSpeedOrder", optionsBundle);
                }

                // Each enabled market on this tab has already added its own button, so the shared
                // bundle below is not used.
                return;
            } else if (title.equals(AccountHelper.TAB_OSTOCK) && hasMarket(market = SpeedOrderMarket.OSTOCK)) {
                canSpeedOrder = true;
                text = this.accInfo.getMessageWithDefaultString("OSTOCK_SPEEDORDER_TEXT", title + "閃電下單");
                bundle.putString("FunctionEvent", "SubBrokerageSpeedOrder");
                subBundle.putParcelable("marketType", market);
                code = "W1601S";
            } else if (title.equals(AccountHelper.TAB_OFUTURES) && hasMarket(market = SpeedOrderMarket.OVERSEAS_FUTURES)) {
                canSpeedOrder = true;
                text = this.accInfo.getMessageWithDefaultString("OVERSEAS_FUTURES_SPEEDORDER_TEXT", title + "閃電下單");
                bundle.putString("FunctionEvent", "OverSeasSpeedOrder");
                subBundle.putParcelable("marketType", market);
                code = "W1701S";
            }

            // Reached with false when no title matched or its market bit is off; nothing is added
            // then.
            if (!canSpeedOrder) {
                return;
            }

            bundle.putBundle("Config", subBundle);
            if (!TextUtils.isEmpty(text)) {
                this.initOrCreateOrderButton(title, holder, allTradeButtonList, tabTitle, text, code, bundle);
            }

        }
    }

    /**
     * Looks up the button's code in the reply's Link_Func table. A command containing "CANCEL"
     * only closes the progress dialog, and any other non-empty command runs through
     * actionDialogCommand. An empty code or an unknown code does nothing.
     */
    private void doDlgCommand(AccountsObject obj, int which, String defaultCode) {
        if (!TextUtils.isEmpty(defaultCode)) {
            if (obj.hasFuncCommand(defaultCode)) {
                String command = obj.getLink_Func().get(defaultCode);
                if (!TextUtils.isEmpty(command)) {
                    if (command.contains("CANCEL")) {
                        this.function.dismissProgressDialog();
                    } else {
                        this.actionDialogCommand(command);
                    }

                }
            }
        }
    }

    /**
     * Shows a bottom sheet with one button per getSUBLIST(action) row. A tap sets the detail page
     * title, runs that row's query and closes the sheet. A null sub-list shows nothing.
     */
    private void doSubCommand(final String action, final String title) {
        this.subList = this.accountsObject.getSUBLIST(action);
        if (this.subList != null) {
            LayoutInflater inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogContentView = inflater.inflate(R.layout.androidcht_ui_account_bottom_dialog, (ViewGroup)null);
            final Dialog dialog = new Dialog(this.activity);
            // FEATURE_NO_TITLE must be requested before setContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogContentView);
            dialog.setCancelable(true);
            ((TextView)dialog.findViewById(R.id.androidcht_ui_account_bottom_dialog_titleTextView)).setText(title);
            LinearLayout buttonView = (LinearLayout)dialog.findViewById(R.id.androidcht_ui_account_bottom_dialog_button_view);

            for (String[] sub : this.subList) {
                Button btn = (Button)inflater.inflate(R.layout.androidcht_ui_account_button, (ViewGroup)null);
                btn.setText(sub[0]);
                // The row is stored on the button so one listener shape can read back the row of
                // whichever button was tapped.
                btn.setTag(sub);
                btn.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        String[] sub = (String[])v.getTag();
                        String command = sub[2];
                        String subAction = sub[1];
                        String subTitle = sub[0];
                        AccountsV2UsingOneListView.this.detailParameter.pageTitle = subTitle;
                        AccountsV2UsingOneListView.this.doQueryCommand(subAction, subTitle, command);
                        dialog.dismiss();
                    }
                });
                buttonView.addView(btn);
            }

            ((Button)dialog.findViewById(R.id.androidcht_ui_account_bottom_dialog_button)).setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            DialogUtility.showPopFromBottomDialog(dialog, (String)null);
        }
    }

    private void executeQuery(String action, String command, String paramDefList, String templateId) {
    }

    /**
     * Every event bundle in this class has the same shape: FunctionType "EventManager", a
     * FunctionEvent name and a Config bundle, empty here.
     */
    private Bundle getDefaultBundle(String functionEvent) {
        Bundle bundle = new Bundle();
        bundle.putString("FunctionType", "EventManager");
        bundle.putString("FunctionEvent", functionEvent);
        bundle.putBundle("Config", new Bundle());
        return bundle;
    }

    // Drops the entries whose command code is one of the hidden codes
    private String[][] getFilteredList(String[][] list) {
        String[] notShowItem = new String[]{"@SKIS", "@MLSBB", "@FTSINC", "@HOSOPTDAA"};
        int arraySize = 0;

        int i;
        int j;
        for(i = 0; i < list.length; ++i) {
            ++arraySize;

            // The bound 4 is the length of notShowItem. The four codes are distinct, so a row is
            // subtracted at most once.
            for(j = 0; j < 4; ++j) {
                if (list[i][1].equals(notShowItem[j])) {
                    --arraySize;
                }
            }
        }

        if (arraySize == list.length) {
            return list;
        } else {
            String[][] newList = new String[arraySize][];
            j = 0;

            for(i = 0; i < list.length; ++i) {
                String check = list[i][1];

                for(int k = 0; k < 4; ++k) {
                    if (check.equals(notShowItem[k])) {
                        check = "";
                        break;
                    }
                }

                if (!check.equals("")) {
                    newList[j++] = list[i];
                }
            }

            return newList;
        }
    }

    /**
     * Bit test on the configured market mask. With mask 5 (binary 101), a market value of 4 gives
     * 4 > 0, so true, while a value of 2 gives 0, so false.
     */
    public static boolean hasMarket(SpeedOrderMarket marketType) {
        int marketValue = Properties.getInstance().speedOrderMarket;
        int singleMarketValue = marketType.marketValue();
        return (singleMarketValue & marketValue) > 0;
    }

    /**
     * Defaults: the account is checked and the touch prompt is not.
     */
    private void initOrCreateOrderButton(final String title, ViewHolder holder, ArrayList<String> allTradeButtonList, String tabTitle, String orderTitleName, String commandCode, final Bundle bundle) {
        this.initOrCreateOrderButton(title, holder, allTradeButtonList, tabTitle, orderTitleName, commandCode, bundle, true, false);
    }

    private void initOrCreateOrderButton(String title, ViewHolder holder, ArrayList<String> allTradeButtonList, String tabTitle, String orderTitleName, String commandCode, final Bundle bundle, boolean isVerifyAccount) {
        this.initOrCreateOrderButton(title, holder, allTradeButtonList, tabTitle, orderTitleName, commandCode, bundle, isVerifyAccount, false);
    }

    /**
     * In bind mode commandCode becomes createOrderItem's msg argument, and "W9999" is used when it
     * is empty. In collect mode the name is appended once; a name already in the list is not added
     * again.
     */
    private void initOrCreateOrderButton(final String title, ViewHolder holder, ArrayList<String> allTradeButtonList, String tabTitle, String orderTitleName, String commandCode, final Bundle bundle, final boolean isVerifyAccount, final boolean isVerifyTouch) {
        if (holder != null && tabTitle.equals(orderTitleName)) {
            this.createOrderItem(orderTitleName, TextUtils.isEmpty(commandCode) ? "W9999" : commandCode, new OrderButtonClickListener(title, bundle, isVerifyAccount, isVerifyTouch), holder);
        } else if (!allTradeButtonList.contains(orderTitleName)) {
            allTradeButtonList.add(orderTitleName);
        }

    }

    /**
     * Needs an exact entry "MENU_I26" in the comma-separated MENU_Code. An absent property counts
     * as false.
     */
    private boolean isMainMenuHasAccountManager() {
        String[] menuCode = null;
        if (this.configProperties.getProperty("MENU_Code") != null) {
            menuCode = this.configProperties.getProperty("MENU_Code").split(",");
        }

        if (menuCode != null && menuCode.length != 0) {
            for (String code : menuCode) {
                if (code.equals("MENU_I26")) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Reloads the account lists for the current accountType and redraws the header: the mapped
     * account's name, or a placeholder when there is none. The selector opens on tap only when
     * there is more than one account.
     */
    private void setDefaultAccountText() {
        UserDetailInfo user = this.group.getLastMapAccount(this.activity, this.accountType);
        this.acc_list = this.group.getUserAccount(this.activity, this.accountType);
        this.acc_list_show = this.group.getUserAccountName(this.activity, this.accountType);
        this.userDetailList = this.group.getTotalUnhideenAccountList(this.activity, this.accountType);
        int textWidth = Math.min(this.titleView.getWidth(), this.titleView.getMeasuredWidth());
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP. The base sizes are reset before setAutoText
        // shrinks them to fit.
        this.accountInfo.setTextSize(1, 16.0F);
        this.accountTypeText.setTextSize(1, 12.0F);
        UICalculator.setAutoText(this.accountTypeText, this.pageTitles.get(this.recordUserLastTab), textWidth, (int)UICalculator.getRatioWidth(this.activity, 12));
        if (user != null) {
            // the tab's shown account is the one its queries run for
            this.group.mapCurrentAccount(this.accountType, user);
            UICalculator.setAutoText(this.accountInfo, user.getUserShowName(user.getUSERNAME()), textWidth, (int)UICalculator.getRatioWidth(this.activity, 16));
            if (this.accInfo.isEnableCustomDisplayAccName()) {
                this.accountInfo.setTextColor(Color.parseColor(Utility.getCustomDisplayAccountColor(this.activity, user.getUserBidAc(), user.getTYPE())));
            }
        } else {
            UICalculator.setAutoText(this.accountInfo, "無此類型帳號", textWidth, (int)UICalculator.getRatioWidth(this.activity, 16));
            this.accountInfo.setTextColor(Color.WHITE);
        }

        // These listeners replace the ones installed in createActionBarView, so with one account
        // or none, tapping the header does nothing.
        if (this.acc_list != null && this.acc_list.length > 1) {
            this.accountInfo.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    AccountsV2UsingOneListView.this.showSelectAccountsDialog();
                }
            });
            this.accountTypeText.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    AccountsV2UsingOneListView.this.showSelectAccountsDialog();
                }
            });
        } else {
            this.accountTypeText.setOnClickListener((OnClickListener)null);
            this.accountInfo.setOnClickListener((OnClickListener)null);
        }

        // The multi-account mark is shown unless acc_list is null or holds exactly one entry.
        if (this.acc_list != null && this.acc_list.length != 1) {
            if (this.multiAccountMark != null) {
                this.multiAccountMark.setVisibility(View.VISIBLE);
            }
        } else if (this.multiAccountMark != null) {
            this.multiAccountMark.setVisibility(View.GONE);
        }

    }

    /**
     * A title that matches none of these leaves accountType as it was, and the header is still
     * redrawn for that value.
     */
    private void setupAccountText(String title) {
        if (title.equals("證券")) {
            this.accountType = 0;
        } else if (title.equals("期權")) {
            this.accountType = 1;
        } else if (title.equals(AccountHelper.TAB_OSTOCK)) {
            this.accountType = 2;
        } else if (title.equals(AccountHelper.TAB_OFUTURES)) {
            this.accountType = 3;
        } else if (title.equals("基金")) {
            this.accountType = 6;
        }

        this.setDefaultAccountText();
    }

    /**
     * Shows acc_list_show. The picked position is resolved by ItemClickListener against acc_list
     * and userDetailList.
     */
    private void showSelectAccountsDialog() {
        SelectAccountsDialog.Builder builder = new SelectAccountsDialog.Builder(this.activity);
        if (ACCInfo.getInstance().isUseCustomFonts()) {
            builder.setUseCustomFonts(true);
        }

        builder.setTitle("請選擇");
        builder.setItems(this.acc_list_show, this.ItemClickListener);
        this.mSelectAccountsDialog = (SelectAccountsDialog)builder.create();
        this.mSelectAccountsDialog.show();
    }

    /**
     * Builds the dialog through runOnUiThread, so callers on any thread get it on the UI thread.
     */
    private void showSimpleAlertDialog(final String precontrantListEmptyMessage) {
        this.activity.runOnUiThread(new Runnable() {
            public void run() {
                DialogUtility.showSimpleAlertDialog(AccountsV2UsingOneListView.this.activity, precontrantListEmptyMessage).show();
            }
        });
    }

    // Replaces the single character after "UST=" with the current US type
    public static String updateUST(String telegramCmd) {
        // Requires "UST=" followed by at least one character. For example, "A=1&UST=0&B=2" with
        // USType "1" gives "A=1&UST=1&B=2".
        String cmd1 = telegramCmd.substring(0, telegramCmd.indexOf("UST=") + 4);
        String cmd2 = telegramCmd.substring(telegramCmd.indexOf("UST=") + 5, telegramCmd.length());
        return cmd1 + CommonInfo.USType + cmd2;
    }

    /**
     * For a known tab title with no accounts of its kind (0, 1, 2, 3 or 6), it shows that kind's
     * error and returns false. The overseas-stock kind is matched by the literal "複委託". Any other
     * title returns true.
     */
    protected boolean CheckAccState(String tab_title) {
        if (tab_title.equals("證券") && this.group.getTotalAccountList(0).size() == 0) {
            this.showSimpleAlertDialog(this.accInfo.getMessage("ERR_SULIST_NULL"));
        } else if (tab_title.equals("期權") && this.group.getTotalAccountList(1).size() == 0) {
            this.showSimpleAlertDialog(this.accInfo.getMessage("ERR_FULIST_NULL"));
        } else if (tab_title.equals("複委託") && this.group.getTotalAccountList(2).size() == 0) {
            this.showSimpleAlertDialog(this.accInfo.getMessage("ERR_GULIST_NULL"));
        } else if (tab_title.equals(AccountHelper.TAB_OFUTURES) && this.group.getTotalAccountList(3).size() == 0) {
            this.showSimpleAlertDialog(this.accInfo.getMessage("ERR_EULIST_NULL"));
        } else {
            if (!tab_title.equals("基金") || this.group.getTotalAccountList(6).size() != 0) {
                return true;
            }

            this.showSimpleAlertDialog(this.accInfo.getMessage("ERR_IULIST_NULL"));
        }

        return false;
    }

    /**
     * Builds fresh 3-column rows: A's rows first, then B's. For example, 2 rows plus 3 rows give
     * 5. Every input row needs at least three entries.
     */
    protected String[][] CombinefuncList(String[][] szStrA, String[][] szStrB) {
        int count = szStrA.length + szStrB.length;
        String[][] newStr = new String[count][3];
        int index = 0;

        int i;
        for(i = 0; i < szStrA.length; ++i) {
            newStr[index][0] = szStrA[i][0];
            newStr[index][1] = szStrA[i][1];
            newStr[index][2] = szStrA[i][2];
            ++index;
        }

        for(i = 0; i < szStrB.length; ++i) {
            newStr[index][0] = szStrB[i][0];
            newStr[index][1] = szStrB[i][1];
            newStr[index][2] = szStrB[i][2];
            ++index;
        }

        return newStr;
    }

    /**
     * Subclass hook; doCommand consults it only for rows with an empty command.
     */
    protected boolean isButtonHidden(String title, String command) {
        return false;
    }

    /**
     * Appends getExtraMenuItems rows to the title's funcListMap entry. The new array has one row
     * per menu item plus extras: old rows are copied in place and extras follow. For example, 4
     * old rows and 2 extras give rows 4 and 5 from the extras. The title must already be in the
     * map.
     */
    protected void mergeMenuItems(String title, Hashtable<String, String[][]> funcListMap, String menuType) {
        List<MenuItem> btnlist = this.accountsObject.getAccountMenuHelper().findMenuItems(menuType);
        List<MenuItem> extraMenuList = this.getExtraMenuItems(menuType);
        String[][] oldFuncList = funcListMap.get(title);
        if (extraMenuList != null && !extraMenuList.isEmpty()) {
            btnlist.addAll(extraMenuList);
        }

        if (btnlist.size() != oldFuncList.length) {
            String[][] newFuncList = (String[][])Array.newInstance(String.class, new int[]{btnlist.size(), 3});

            for(int i = 0; i < oldFuncList.length; ++i) {
                newFuncList[i] = oldFuncList[i];
            }

            int index = oldFuncList.length;
            if (extraMenuList != null) {
                for (MenuItem item : extraMenuList) {
                    newFuncList[index] = new String[]{item.itemName, item.itemCommandCode, item.itemCommand};
                    ++index;
                }
            }

            funcListMap.put(title, newFuncList);
        }
    }

    /**
     * Subclass hook, called last, so its buttons follow all built-in ones.
     */
    protected void addExtraButtons(String title, ViewHolder holder, ArrayList<String> allTradeButtonList, String tabTitle) {
    }

    /**
     * Builds the tab's main order button and then, in order, option, overseas option, speed-order,
     * extra-menu and subclass buttons; that order is the trade rows' order. In bind mode a match
     * on the main name binds it and stops. index is the 1-based row number.
     */
    protected void createOrderButton(final String title, ViewHolder holder, ArrayList<String> allTradeButtonList, String tabTitle, int index) {
        // "基金" gets no main order button. "期權" and the overseas-futures tab take their names from
        // message properties, where an option-name key overrides the default.
        String orderTitleName = title.equals("基金") ? "" : title + "下單";
        if (title.equals("期權")) {
            orderTitleName = this.accInfo.getMessageWithDefaultString("FUTURES_ORDER_NAME", "期貨下單");
            if (CommonUtility.getMessageProperties(this.activity).containsKey("OPTION_ORDER_NAME")) {
                orderTitleName = CommonUtility.getMessageProperties(this.activity).getProperty("OPTION_ORDER_NAME");
            }
        } else if (title.equals(AccountHelper.TAB_OFUTURES)) {
            orderTitleName = this.accInfo.getMessageWithDefaultString("OVERSEA_FUTURES_ORDER_NAME", "海外期貨下單");
            if (CommonInfo.isUsingOrderScreenV2 && this.accInfo.containMessageKey("EO_ORDER_FUTURE")) {
                orderTitleName = this.accInfo.getMessage("EO_ORDER_FUTURE");
            } else if (CommonUtility.getMessageProperties(this.activity).containsKey("OVERSEA_OPTION_ORDER_NAME")) {
                orderTitleName = CommonUtility.getMessageProperties(this.activity).getProperty("OVERSEA_OPTION_ORDER_NAME");
            }
        }

        // The click target is fixed by the tab title: SO, FO futures, GO, or EO. A missing account
        // posts msgNoAccountError instead.
        if (holder != null && tabTitle.equals(orderTitleName)) {
            this.createOrderItem(orderTitleName, String.valueOf(index), new OnClickListener() {
                public void onClick(View v) {
                    boolean hasAccount = AccountHelper.hasAccount(title);
                    if (hasAccount) {
                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        if (title.equals("證券")) {
                            bundle.putString("FunctionEvent", "SO_Order");
                        } else if (title.equals("期權")) {
                            bundle.putString("FunctionEvent", "FO_Order_Future");
                        } else if (title.equals(AccountHelper.TAB_OSTOCK)) {
                            bundle.putString("FunctionEvent", "GO_Order");
                        } else if (title.equals(AccountHelper.TAB_OFUTURES)) {
                            if (CommonInfo.isUsingOrderScreenV2) {
                                bundle.putString("FunctionEvent", "EO_Order_Future");
                            } else {
                                bundle.putString("FunctionEvent", "EO_Order");
                            }
                        }

                        bundle.putBundle("Config", new Bundle());
                        AccountsV2UsingOneListView.this.function.doFunctionEvent(bundle);
                    } else {
                        AccountsV2UsingOneListView.this.messageHandler.sendMessage(AccountsV2UsingOneListView.this.messageHandler.obtainMessage(msgNoAccountError, AccountsV2UsingOneListView.this.accInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE")));
                    }

                }
            }, holder);
        } else {
            // An empty name (the fund tab) is skipped, and a name already in the list is not added
            // again.
            if (!TextUtils.isEmpty(orderTitleName) && !allTradeButtonList.contains(orderTitleName)) {
                allTradeButtonList.add(orderTitleName);
            }

            this.createFuturesOptionPageOrderButton(title, holder, allTradeButtonList, tabTitle);
            this.createOverSeasOptionsButton(title, holder, allTradeButtonList, tabTitle);
            this.createSpeedOrderButton(title, holder, allTradeButtonList, tabTitle);
            this.createExtraTradeButton(title, holder, allTradeButtonList, tabTitle);
            this.addExtraButtons(title, holder, allTradeButtonList, tabTitle);
        }
    }

    /**
     * Subclass hook; returning null adds no extra rows in mergeMenuItems.
     */
    protected List<MenuItem> getExtraMenuItems(String menuType) {
        return null;
    }

    /**
     * OrderButtonClickListener sends its events through here, so a subclass can intercept order
     * buttons.
     */
    protected void dispatchFunctionEvent(Bundle bundle) {
        this.function.doFunctionEvent(bundle);
    }

    /**
     * Runs in onCreate before the AccountDialog is built.
     */
    protected void initHook() {
    }

    /**
     * Builds one tab page. With two groups, group 0 holds the trade buttons collected by
     * getTradeButtonNecessity and the next group holds the query rows.
     */
    protected View createTabView(String title) {
        View view = this.activity.getLayoutInflater().inflate(R.layout.accounts_v2_with_expandablelistview, (ViewGroup)null);
        ExpandableListView listView = (ExpandableListView)view.findViewById(R.id.expandableListView);
        listView.setGroupIndicator((Drawable)null);
        // Returning true swallows group clicks so groups cannot collapse; every group is expanded
        // below.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        int group_count;
        if (!this.accInfo.isMultiSecurities() && !this.initialized) {
            group_count = 1;
        } else {
            group_count = 2;
        }

        ArrayList<String> originAlltradeButtonList = new ArrayList();
        ArrayList<String> alltradeButtonList = this.initialized ? this.getTradeButtonNecessity(title) : originAlltradeButtonList;
        listView.setAdapter(new ExpandableAdapter(group_count, alltradeButtonList.size(), title, alltradeButtonList));

        for(int i = 0; i < group_count; ++i) {
            listView.expandGroup(i);
        }

        return view;
    }

    /**
     * Runs row id of TLIST, which must be a valid index, as a floating-list query with source 1. A
     * "%" action opens its sub-list sheet instead of querying.
     */
    public void RunTlistFloatingFunc(int id) {
        if (this.accountsObject == null || this.accountsObject.getTLIST() == null) {
            return;
        }

        String[][] func_list = this.accountsObject.getTLIST();
        String[] func = func_list[id];
        String command = func[2];
        String action = func[1];
        String title = func[0];
        this.detailParameter = new AccountsDetail.Parameter(action + "=" + command);
        this.detailParameter.isTlist = true;
        this.detailParameter.pageTitle = title;
        this.detailParameter.funcSelectIndex = id;
        this.detailParameter.funcList = func_list;
        this.detailParameter.source = 1;
        if (action.startsWith("%")) {
            this.doSubCommand(action, title);
        } else {
            this.accountDialog.executeQuery(action, command, (String)null, (String)null);
        }

    }

    /**
     * Icon name "trade"+index. Query rows pass index = trade count + child + 1, so with 3 trade
     * rows the first query row loads "trade4".
     */
    protected void loadButtonIcon(ViewHolder holder, int index, int position) {
        String name = "trade" + index;
        this.imageHelper.getBitmapFromDrawableWithGlide(name, holder, position);
    }

    /**
     * data holds [0] "N" for no callback, [1] cursor type, [2] title, [3] URL and optionally [4]
     * POST data. data[1] must parse as an int, since parseInt runs outside the try. Type 0 shows
     * the POST dialog when data[4] exists, or else opens the URL externally. Type 1 opens the URL
     * and finishes the activity. Types 2 and 3 use the web screen when a callback is wanted, or
     * else the POST dialog. Other values do nothing.
     */
    public void ShowURLData(String[] data) {
        boolean getCallBackData = !data[0].equals("N");
        int cursorType = Integer.parseInt(TPUtil.trim(data[1]));
        String title = data[2];
        String url = data[3];

        try {
            switch(cursorType) {
                case 0:
                    if (data.length > 4) {
                        this.ShowDialog(data);
                    } else {
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                        this.activity.startActivity(intent);
                    }
                    break;
                case 1:
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    this.activity.startActivity(intent);
                    this.activity.finish();
                    break;
                case 2:
                    if (getCallBackData) {
                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent", "ShowTradeWebUrl");
                        Bundle config = new Bundle();
                        config.putString("webviewtitle", title);
                        config.putString("webviewrul", url);
                        if (data.length > 4) {
                            config.putString("postData", data[4]);
                        }

                        bundle.putBundle("Config", config);
                        this.function.doFunctionEvent(bundle);
                    } else {
                        this.ShowDialog(data);
                    }
                    break;
                case 3:
                    if (getCallBackData) {
                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent", "ShowTradeWebUrl");
                        Bundle config = new Bundle();
                        config.putString("webviewtitle", title);
                        config.putString("webviewrul", url);
                        if (data.length > 4) {
                            config.putString("postData", data[4]);
                        }

                        bundle.putBundle("Config", config);
                        this.function.doFunctionEvent(bundle);
                        return;
                    }

                    this.ShowDialog(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the custom action bar: back pops the fragment, and the account header opens the
     * selector; setDefaultAccountText later replaces those listeners. The account manager button
     * opens PersonalInfo or AccountManager depending on isAccountsToPersonalInfo, and is hidden
     * when there are no accounts at all.
     */
    protected View createActionBarView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_accounts_actionbar_v2, container, false);
        ImageView backBtn = (ImageView)view.findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                AccountsV2UsingOneListView.this.getFragmentManager().popBackStack();
            }
        });
        this.orderMenuText = (TextView)view.findViewById(R.id.iv_order_menu);
        this.orderMenuText.setVisibility(View.GONE);
        this.accountTypeText = (TextView)view.findViewById(R.id.accountInfo_type);
        this.accountTypeText.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                AccountsV2UsingOneListView.this.showSelectAccountsDialog();
            }
        });
        this.accountInfo = (AutoResizeTextView)view.findViewById(R.id.accountInfo);
        this.accountInfo.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                AccountsV2UsingOneListView.this.showSelectAccountsDialog();
            }
        });
        AccountUtility.setCustomTypeface(this.activity, this.accountTypeText);
        AccountUtility.setCustomTypeface(this.activity, this.accountInfo);
        this.accountManagerButton = (DratetoButton)view.findViewById(R.id.account_manager_btn);
        this.accountManagerButton.setVisibility(View.VISIBLE);
        this.accountManagerButton.setText(this.messageProperties.getProperty("ACCOUNT_MANAGER", "帳戶管理"));
        this.accountManagerButton.setCustomTextColor(-14373386);
        this.accountManagerButton.setCustomBackgroundResource(R.drawable.bg_order_setting_button);
        this.accountManagerButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (AccountsV2UsingOneListView.this.accInfo.isAccountsToPersonalInfo) {
                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "PersonalInfo");
                    Bundle config = new Bundle();
                    config.putSerializable("user", UserGroup.getInstance().getMapUserInfo());
                    bundle.putBundle("Config", config);
                    AccountsV2UsingOneListView.this.function.doFunctionEvent(bundle);
                } else {
                    ((IFunction)AccountsV2UsingOneListView.this.activity).sendBehavior("AccountManager");
                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "AccountManager");
                    bundle.putBundle("Config", new Bundle());
                    AccountsV2UsingOneListView.this.function.doFunctionEvent(bundle);
                }

            }
        });
        if (this.group.getAllAccountList().size() == 0) {
            this.accountManagerButton.setVisibility(View.GONE);
        }

        this.multiAccountMark = view.findViewById(R.id.ic_multi_account);
        this.getActionBarSafe().setDisplayOptions(16);
        this.getActionBarSafe().setCustomView(view);
        return view;
    }

    /**
     * Trade rows pass childPosition + 1, so the first row loads "order1".
     */
    protected void loadOrderIcon(String m_szIconName, ViewHolder holder) {
        m_szIconName = "order" + m_szIconName;
        this.imageHelper.getBitmapFromDrawableWithGlide(m_szIconName, holder.icon);
    }

    /**
     * "%" actions open a sub-list sheet and report a behaviour with "%SUB" removed, so "%SUB3"
     * reports "FORWARD_SUB_MENU_SUB3". Other actions run as queries.
     */
    protected void handleMenuCommand(String action, String pageTitle, String command) {
        if (action.startsWith("%")) {
            String temp = action.replace("%SUB", "");
            ((IFunction)this.getActivity()).sendBehavior("FORWARD_SUB_MENU_SUB" + temp);
            this.doSubCommand(action, pageTitle);
        } else {
            this.doQueryCommand(action, pageTitle, command);
        }

    }

    /**
     * Handles a parsed reply. A non-zero peter or gateway code goes to the failure path. "CAP"
     * replies with funcID "WJIP" go to the JSON detail screen. Otherwise the AccountsObject may
     * post several messages from one reply: an alert, then a web page for "W3333" or "MEGA"
     * "WKYC", or else any of detail HTML, URL and dialog.
     */
    public void callback(TPTelegramData telegramData) {
        if (telegramData.peterCode != 0 || telegramData.gatewayCode != 0) {
            this.callbackFailHandle(telegramData.message);
        } else if (this.accInfo.getTPProdID().equals("CAP") && telegramData.funcID.equals("WJIP")) {
            JSONCollection obj = (JSONCollection)telegramData.tp;
            if (obj == null) {
                return;
            }

            this.messageHandler.sendMessage(this.messageHandler.obtainMessage(msgJsonDetail, obj));
        } else {
            AccountsObject sqbData = (AccountsObject)telegramData.tp;
            if (sqbData == null) {
                this.callbackFailHandle(telegramData.message);
                return;
            }

            // A message with an "@" MSGACT becomes an alert whose OK runs the linked command. A
            // message with no MSGACT becomes a plain alert, which ends handling for "W8001" and
            // "WBNK". A message with any other MSGACT shows nothing.
            if (!TextUtils.isEmpty(sqbData.getMSG())) {
                if (sqbData.getMSGACT() != null) {
                    if (sqbData.getMSGACT().startsWith("@")) {
                        String tempCommandAction = sqbData.getMSGACT();
                        String tempCommand = sqbData.getLink_Func().get(tempCommandAction);
                        AlertMsgObj alertMsgObj = new AlertMsgObj(sqbData.getMSG(), tempCommand);
                        this.messageHandler.sendMessage(this.messageHandler.obtainMessage(msgAlert, alertMsgObj));
                        this.function.dismissProgressDialog();
                    }
                } else {
                    this.messageHandler.sendMessage(this.messageHandler.obtainMessage(msgSimpleAlert, sqbData.getMSG()));
                    this.function.dismissProgressDialog();
                    if (telegramData.parse_funcID.startsWith("W8001") || telegramData.parse_funcID.startsWith("WBNK")) {
                        return;
                    }
                }
            }

            if (telegramData.parse_funcID.startsWith("W3333") || this.accInfo.getTPProdID().equals("MEGA") && telegramData.parse_funcID.startsWith("WKYC")) {
                this.function.dismissProgressDialog();
                Message findMsg = new Message();
                findMsg.what = msgWebUrl;
                findMsg.obj = sqbData;
                this.messageHandler.sendMessage(findMsg);
            } else {
                if (!TextUtils.isEmpty(sqbData.getHTML())) {
                    this.messageHandler.sendMessage(this.messageHandler.obtainMessage(msgAccountDetail, sqbData));
                }

                // A URL is opened only when there is no HTML; an HTML reply goes to the detail
                // screen instead.
                if (!TextUtils.isEmpty(sqbData.getURL()) && TextUtils.isEmpty(sqbData.getHTML())) {
                    this.messageHandler.sendMessage(this.messageHandler.obtainMessage(msgWebUrl, sqbData));
                }

                if (sqbData.getDLG() != null && sqbData.getDLG().length != 0 && !TextUtils.isEmpty(sqbData.getDLG()[0])) {
                    this.messageHandler.sendMessage(this.messageHandler.obtainMessage(msgDialog, sqbData));
                }
            }

        }
    }

    /**
     * Clears the query selection in UserGroup and stops progress. An empty message shows no
     * dialog.
     */
    protected void callbackFailHandle(String message) {
        this.group.getQuerySelectData().clear();
        this.TPLib.TLHelper.stopProgressDialog();
        if (!TextUtils.isEmpty(message)) {
            this.showSimpleAlertDialog(message);
        }

    }

    public void callbackTimeout(String action, String command) {
        this.TPLib.TLHelper.stopProgressDialog();
        this.showSimpleAlertDialog(this.accInfo.getMessage("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
    }

    /**
     * Adds one tab per non-null list in a fixed order: 證券, 期權, overseas stock, overseas futures,
     * 基金. In multi-securities mode the lists are filtered and the two overseas tabs are skipped;
     * otherwise extra menu rows are merged in. A saved tab past the end, such as 4 with 3 tabs,
     * falls back to 0.
     */
    protected void createAccountsTitleAndView() {
        if (this.accountsObject == null) {
            this.accountsObject = this.group.getACO();
        }

        if (this.accountsObject.getLIST() != null) {
            String title;
            if (this.accInfo.isMultiSecurities()) {
                title = "證券";
                this.funcListMap.put("證券", this.getFilteredList(this.accountsObject.getLIST()));
            } else {
                title = "證券";
                this.funcListMap.put("證券", this.accountsObject.getLIST());
                this.mergeMenuItems(title, this.funcListMap, "LIST");
            }

            this.pageViews.add(this.createTabView("證券"));
            this.pageTitles.add("證券");
        }

        if (this.accountsObject.getFOLIST() != null) {
            String title;
            if (this.accInfo.isMultiSecurities()) {
                title = "期權";
                this.funcListMap.put("期權", this.getFilteredList(this.accountsObject.getFOLIST()));
            } else {
                title = "期權";
                this.funcListMap.put("期權", this.accountsObject.getFOLIST());
                this.mergeMenuItems(title, this.funcListMap, "FOLIST");
            }

            this.pageViews.add(this.createTabView("期權"));
            this.pageTitles.add("期權");
        }

        if (this.accountsObject.getGLIST() != null && !this.accInfo.isMultiSecurities()) {
            String title;
            if (this.accInfo.isMultiSecurities()) {
                title = AccountHelper.TAB_OSTOCK;
                this.funcListMap.put(AccountHelper.TAB_OSTOCK, this.getFilteredList(this.accountsObject.getGLIST()));
            } else {
                title = AccountHelper.TAB_OSTOCK;
                this.funcListMap.put(AccountHelper.TAB_OSTOCK, this.accountsObject.getGLIST());
                this.mergeMenuItems(title, this.funcListMap, "GLIST");
            }

            this.pageViews.add(this.createTabView(AccountHelper.TAB_OSTOCK));
            this.pageTitles.add(AccountHelper.TAB_OSTOCK);
        }

        if (this.accountsObject.getELIST() != null && !this.accInfo.isMultiSecurities()) {
            String title;
            if (this.accInfo.isMultiSecurities()) {
                title = AccountHelper.TAB_OFUTURES;
                this.funcListMap.put(AccountHelper.TAB_OFUTURES, this.getFilteredList(this.accountsObject.getELIST()));
            } else {
                title = AccountHelper.TAB_OFUTURES;
                this.funcListMap.put(AccountHelper.TAB_OFUTURES, this.accountsObject.getELIST());
                this.mergeMenuItems(title, this.funcListMap, "ELIST");
            }

            this.pageViews.add(this.createTabView(AccountHelper.TAB_OFUTURES));
            this.pageTitles.add(AccountHelper.TAB_OFUTURES);
        }

        if (this.accountsObject.getILIST() != null) {
            String title;
            if (this.accInfo.isMultiSecurities()) {
                title = "基金";
                this.funcListMap.put("基金", this.getFilteredList(this.accountsObject.getILIST()));
            } else {
                title = "基金";
                this.funcListMap.put("基金", this.accountsObject.getILIST());
                this.mergeMenuItems(title, this.funcListMap, "ILIST");
            }

            this.pageViews.add(this.createTabView("基金"));
            this.pageTitles.add("基金");
        }

        if (this.recordUserLastTab >= this.pageTitles.size()) {
            this.recordUserLastTab = 0;
        }

    }

    /**
     * Fits the title to the screen width at ratio size 18 and makes the whole row frame run
     * listener.
     */
    protected void createOrderItem(String title, String msg, OnClickListener listener, ViewHolder holder) {
        int screenWidth = (int)UICalculator.getWidth(this.activity);
        int subFontSize = 18;
        UICalculator.getAutoTextSize(holder.title, title, screenWidth, UICalculator.getRatioWidth(this.activity, subFontSize));
        holder.frame.setOnClickListener(listener);
    }

    /**
     * The text is sized only when the menu type has a function list, but the click listener is
     * always set.
     */
    protected void createTitleView(MenuItem item, int index, ViewHolder holder) {
        if (this.accountsObject.getAccountsFuncList(item.menuType) != null) {
            int subFontSize = 18;
            UICalculator.getAutoTextSize(holder.title, item.itemName, (int)UICalculator.getWidth(this.activity), UICalculator.getRatioWidth(this.activity, subFontSize));
        }

        holder.frame.setOnClickListener(new OnExtendOrderButtonClickListener(item, index));
    }

    /**
     * Resolves a query row into action, command and title. Filtered multi-securities lists and
     * rows past the menu items (extras merged by mergeMenuItems) are read from funcListMap; other
     * rows come from the menu item. For example, with 4 menu items and 2 extras, index 5 reads
     * funcListMap row 5.
     */
    protected void doCommand(int index, String title) {
        String menuType = AccountHelper.getMenuType(title);
        List<MenuItem> MenuItems = this.accountsObject.getAccountMenuHelper().findMenuItems(menuType);
        String action;
        String pageTitle;
        String command;
        MenuItem item = null;
        if (this.accInfo.isMultiSecurities() && MenuItems.size() != this.funcListMap.get(title).length) {
            command = this.funcListMap.get(title)[index][2];
            action = this.funcListMap.get(title)[index][1];
            pageTitle = this.funcListMap.get(title)[index][0];
        } else if (index < MenuItems.size()) {
            item = MenuItems.get(index);
            command = item.itemCommand;
            action = item.itemCommandCode;
            pageTitle = item.itemName;
        } else {
            command = this.funcListMap.get(title)[index][2];
            action = this.funcListMap.get(title)[index][1];
            pageTitle = this.funcListMap.get(title)[index][0];
        }

        this.detailParameter = new AccountsDetail.Parameter(action + "=" + command);
        this.detailParameter.funcSelectIndex = index;
        this.detailParameter.funcList = this.funcListMap.get(title);
        this.detailParameter.pageTitle = pageTitle;
        this.detailParameter.menuItem = item;
        // Commands carrying "UST=" get the current USType copied into both variable sets before
        // the dialog builds the telegram.
        if (!TextUtils.isEmpty(command) && command.contains("UST=")) {
            this.accountVariable.setUSType(CommonInfo.USType);
            AccountVariable dialogVariable = this.accountDialog.getmVariable();
            dialogVariable.setUSType(CommonInfo.USType);
            this.accountDialog.setmVariable(dialogVariable);
        }

        // Only a row with an empty command can be skipped through isButtonHidden.
        if ("".equals(command) && this.isButtonHidden(pageTitle, action)) {
            return;
        }

        this.handleMenuCommand(action, pageTitle, command);
    }

    /**
     * Requires detailParameter to be set. A command starting with [ or { runs as a parameterised
     * page query. Any other command has its variables filled by processCommand and is started
     * through subStart.
     */
    protected void doQueryCommand(String action, String pageTitle, String command) {
        this.detailParameter.setPageSourceCommand(action + "=" + command);
        this.detailParameter.pageTitle = pageTitle;
        if (!command.startsWith("[") && !command.startsWith("{")) {
            HashMap<String, String> map = new HashMap();
            this.detailParameter.telegramCmd = this.accountDialog.processCommand(command, map);
            this.accountDialog.subStart(this.detailParameter.telegramCmd, true);
        } else {
            this.accountDialog.executeQueryWithKPPARAM(action, command, (String)null);
        }

    }

    /**
     * Runs createOrderButton in collect mode: null holder, empty tabTitle and index -1.
     */
    protected ArrayList<String> getTradeButtonNecessity(String title) {
        ArrayList<String> alltradeButtonList = new ArrayList();
        this.createOrderButton(title, (ViewHolder)null, alltradeButtonList, "", -1);
        return alltradeButtonList;
    }

    public void onCancel(DialogInterface dialog, boolean isProgressDialogCancel) {
    }

    public void onCommandReplaced(String oldCommand, String newCommand) {
    }

    /**
     * Loads the shared singletons, decides the start tab, and builds the dialog and the query
     * variables. initHook runs just before the AccountDialog is created, and initialized is set
     * last.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.group = UserGroup.getInstance();
        this.accInfo = ACCInfo.getInstance();
        this.accountsObject = this.group.getACO();
        this.ui = this.group.getMapUserInfo();
        this.TPP = TPParameters.getInstance();
        this.TPLib = TPLibAdapter.getInstance(this.activity);
        if (this.getArguments() != null && !TextUtils.isEmpty(this.getArguments().getString("DratetoActionCode"))) {
            String action_code = this.getArguments().getString("DratetoActionCode");
            // "SA", "FA" and "GA" select tabs 0, 1 and 2. Any other code stores the value already
            // held.
            if (action_code.equals("SA")) {
                this.recordUserLastTab = 0;
            } else if (action_code.equals("FA")) {
                this.recordUserLastTab = 1;
            } else if (action_code.equals("GA")) {
                this.recordUserLastTab = 2;
            }

            this.preferenceManager.putInt("AccountsV2_TAB", this.recordUserLastTab);
        } else {
            this.recordUserLastTab = this.preferenceManager.getInt("AccountsV2_TAB", 0);
        }

        // The tab is read back from the store, so both branches above end with the persisted
        // value.
        this.recordUserLastTab = this.preferenceManager.getInt("AccountsV2_TAB", 0);
        this.imageHelper = new AccountsImageHelper(this.activity);
        ACCInfo.getInstance();
        // The overseas-futures title is a static set here. The tab builders compare titles against
        // it, so this must run before onCreateView.
        AccountHelper.TAB_OFUTURES = ACCInfo.getMessage("ACCOUNT_TAB_OSF_NAME");
        // av goes only to the AccountDialog; accountVariable below is the separate set passed to
        // detail screens and web views.
        AccountVariable av = new AccountVariable();
        av.sn = "G:" + ACCInfo.getInstance().getTPProdID() + CommonInfo.getSimpleSN();
        av.os = "G:" + CommonInfo.getUserAgent();
        av.imei = PhoneInfo.imei;
        av.margin = CommonInfo.margin;
        av.setHKType(CommonInfo.HKType);
        av.setCNType(CommonInfo.CNType);
        av.setUSType(CommonInfo.USType);
        this.initHook();
        this.accountDialog = new AccountDialog(this.TPLib.TLHelper, this.accountsObject, av);
        this.accountDialog.setAccountDialogListener(this);
        this.accountDialog.setOnCancelListener(this);
        AccountVariable userVariable = new AccountVariable(this.accInfo.getTPProdID(), this.accInfo.getTPProdID(), CommonInfo.getSN(), CommonInfo.margin, PhoneInfo.imei, "G:" + CommonInfo.getUserAgent(), this.accInfo.getTPUniqueID(), CommonInfo.productType == CommonInfo.VERSION_SECURITIES);
        this.accountVariable = userVariable;
        this.accountVariable.setHKType(CommonInfo.HKType);
        this.accountVariable.setCNType(CommonInfo.CNType);
        this.accountVariable.setUSType(CommonInfo.USType);
        this.initialized = true;
    }

    /**
     * The action bar is built first so titleView, accountInfo and accountTypeText exist before
     * changeTab redraws them. The lists and map are renewed so a recreated view does not duplicate
     * tabs. The adapter is set after the tabs are built.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.function.setBottomMenuEnable(true);
        this.screenWidth = (int)UICalculator.getWidth(this.activity);
        this.titleTextSize2 = UICalculator.getRatioWidth(this.activity, 18);
        this.titleView = this.createActionBarView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_accounts, container, false);
        this.viewPager = (ViewPager)view.findViewById(R.id.viewpager);
        this.pageViews = new ArrayList();
        this.pageTitles = new ArrayList();
        this.funcListMap = new Hashtable();
        this.createAccountsTitleAndView();
        this.pagerAdapter = new ViewPagerAdapter(this.pageViews, this.pageTitles);
        this.viewPager.setAdapter(this.pagerAdapter);
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip)view.findViewById(R.id.tabs);
        tabs.setOnTabListener(new PagerSlidingTabStrip.TabClickListener() {
            public void onTabClick(int position) {
                TPUtil.hideKeyboard(AccountsV2UsingOneListView.this.activity);
                AccountsV2UsingOneListView.this.changeTab(position);
            }
        });
        tabs.setViewPager(this.viewPager);
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageSelected(int position) {
                TPUtil.hideKeyboard(AccountsV2UsingOneListView.this.activity);
                AccountsV2UsingOneListView.this.changeTab(position);
            }
        });
        this.changeTab(this.recordUserLastTab);
        return view;
    }

    public void onError(String message) {
        this.showSimpleAlertDialog(message);
    }

    /**
     * Stops progress and shows the fixed no-network message.
     */
    public void onPublishCommandFail(String publishAction, String errMessage, int errCode, boolean isSendScan) {
        this.TPLib.TLHelper.stopProgressDialog();
        this.showSimpleAlertDialog(this.accInfo.getMessage("ERROR_NO_AVAILABLE_NETWORK"));
    }

    /**
     * Shows progress, stores the command in detailParameter with its UST value refreshed, then
     * posts msgPublishCommand so the handler publishes it.
     */
    public void onSendCommand(String groupName, String telegramCmd) {
        this.TPLib.TLHelper.showProgressDialog(this.accInfo.getMessage("A_PAGE_DATA_LOADING"));
        this.detailParameter.telegramCmd = telegramCmd;
        if (!TextUtils.isEmpty(telegramCmd) && telegramCmd.contains("UST=")) {
            telegramCmd = updateUST(telegramCmd);
            this.detailParameter.telegramCmd = telegramCmd;
        }

        this.messageHandler.sendMessage(this.messageHandler.obtainMessage(msgPublishCommand, telegramCmd));
    }

    /**
     * Applies only when there is exactly one account of kind 1. A non-empty TOUCHSTR is shown, and
     * true is returned so the caller does not dispatch.
     */
    protected boolean checkTouchPrompt(Bundle bundle) {
        UserGroup group = UserGroup.getInstance();
        if (group.getTotalAccountList(1).size() == 1) {
            String message = group.getTotalAccountList(1).get(0).getTOUCHSTR();
            if (!message.equals("")) {
                this.showSimpleAlertDialog(message);
                return true;
            }
        }

        return false;
    }

    /**
     * Sends with no photo and the product ID as forward server.
     */
    public boolean sendSubPageCommand(String command, String message, boolean isHTML) {
        return this.sendSubPageCommand(command, (byte[])null, message, this.accInfo.getTPProdID());
    }

    public boolean sendSubPageCommand(String command, byte[] photoContent, String message, String forwardServer) {
        TPCommandParameter tpParams = new TPCommandParameter(command, message, forwardServer);
        tpParams.photoContent = photoContent;
        return this.sendSubPageCommand(tpParams);
    }

    /**
     * A [ or { command with a key is passed to executeQuery and returns true. Otherwise everything
     * up to the first "]", or failing that the first "}", is cut off; for example "[T]W1=a" sends
     * "W1=a". The reply is parsed and fed to callback. This path returns false.
     */
    public boolean sendSubPageCommand(TPCommandParameter tpParams) {
        String command = tpParams.command;
        String message = tpParams.message;
        byte[] photoContent = tpParams.photoContent;
        Logger.debug("AccountsV2UsingOneListView::sendSubPageCommand([command=" + command + "][msg=" + message + "][type=" + tpParams.type + "][forwardServer=" + tpParams.forwardServer + "])");
        if (!TextUtils.isEmpty(command)) {
            if (command.startsWith("[") || command.startsWith("{")) {
                String key = tpParams.key;
                if (!TextUtils.isEmpty(key)) {
                    this.executeQuery(key, command, (String)null, (String)null);
                    return true;
                }
            }

            // Strip a leading [..] or {..} page type prefix
            String tpCommand;
            if (command.indexOf("]") != -1) {
                tpCommand = command.substring(command.indexOf("]") + 1);
            } else if (command.indexOf("}") != -1) {
                tpCommand = command.substring(command.indexOf("}") + 1);
            } else {
                tpCommand = command;
            }

            // Variables are substituted only when the command contains the character with code 2.
            String finalCommand = command.indexOf(2) > -1 ? AccountDetailHelper.replaceCommandVariable(this.getActivity(), tpCommand, null, null) : tpCommand;
            // An empty forward server falls back to "p".
            String forwardServer = TextUtils.isEmpty(tpParams.forwardServer) ? "p" : tpParams.forwardServer;
            PublishTelegram.getInstance().send(forwardServer, "TP_SERVER", ACCInfo.getInstance().getTPProdID(), finalCommand, photoContent, new ICallback() {
                public void callback(TelegramData data) {
                    TPTelegramData tpData = TPParse.parseTelegram(AccountsV2UsingOneListView.this.activity, data);
                    if (tpData != null) {
                        AccountsV2UsingOneListView.this.callback(tpData);
                    }
                }

                public void callbackTimeout() {
                }
            });
        }

        return false;
    }

    /**
     * Stores the tab title under key "thi" in the "thi" store that clearTabPreference clears.
     */
    public void setTabPreference(String title) {
        SharePreferenceManager preferenceManager = new SharePreferenceManager(this.activity);
        preferenceManager.loadPreference("thi", 0);
        preferenceManager.putString("thi", title);
    }

    /**
     * setupAccountText runs first because it sets accountType and refreshes the header before the
     * button check and the save.
     */
    public void setTabPreferenceAndAccountType(String title) {
        this.setupAccountText(title);
        this.checkAccountManageButtonVisible();
        this.setTabPreference(title);
    }

    /**
     * Click handler for an extra menu row. A "%" action forwards to a sub page. Any other action
     * starts a floating-list query with source 1, using the func list of the item's menu type.
     */
    private class OnExtendOrderButtonClickListener implements OnClickListener {
        MenuItem menuItem;
        int pos;

        protected OnExtendOrderButtonClickListener(MenuItem menuItem, int pos) {
            this.menuItem = menuItem;
            this.pos = pos;
        }

        public void onClick(View v) {
            String command = this.menuItem.itemCommand;
            String action = this.menuItem.itemCommandCode;
            if (action.startsWith("%")) {
                IFunction function = (IFunction)AccountsV2UsingOneListView.this.activity;
                AccountDetailHelper.create(function).forward("AccountsV2", 100250, action);
            } else {
                AccountsV2UsingOneListView.this.detailParameter = new AccountsDetail.Parameter(action + "=" + command);
                AccountsV2UsingOneListView.this.detailParameter.isTlist = true;
                AccountsV2UsingOneListView.this.detailParameter.pageTitle = this.menuItem.itemName;
                AccountsV2UsingOneListView.this.detailParameter.funcSelectIndex = this.pos;
                AccountsV2UsingOneListView.this.detailParameter.menuItem = this.menuItem;
                AccountsV2UsingOneListView.this.detailParameter.funcList = UserGroup.getInstance().getACO().getAccountsFuncList(this.menuItem.menuType);
                AccountsV2UsingOneListView.this.detailParameter.source = 1;
                AccountsV2UsingOneListView.this.accountDialog.executeQuery(action, command, (String)null, (String)null);
            }

        }
    }

    /**
     * Order button action. A missing account posts msgNoAccountError when required. Otherwise,
     * when the touch check is on and checkTouchPrompt shows a prompt, nothing is dispatched.
     * Otherwise the bundle goes to dispatchFunctionEvent.
     */
    class OrderButtonClickListener implements OnClickListener {
        String tabName;
        Bundle bundle;
        boolean requireAccount;
        boolean requireTouchCheck;

        public OrderButtonClickListener(String title, Bundle bundle, boolean requireAccount, boolean requireTouchCheck) {
            this.tabName = title;
            this.bundle = bundle;
            this.requireAccount = requireAccount;
            this.requireTouchCheck = requireTouchCheck;
        }

        public void onClick(View v) {
            boolean hasAccount = AccountHelper.hasAccount(this.tabName);
            if (this.requireAccount && !hasAccount) {
                AccountsV2UsingOneListView.this.messageHandler.sendMessage(AccountsV2UsingOneListView.this.messageHandler.obtainMessage(msgNoAccountError, AccountsV2UsingOneListView.this.accInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE")));
            } else if (!this.requireTouchCheck || !AccountsV2UsingOneListView.this.checkTouchPrompt(this.bundle)) {
                AccountsV2UsingOneListView.this.dispatchFunctionEvent(this.bundle);
            }

        }
    }

    /**
     * With more than one group, group 0 lists trade buttons and group 1 lists query rows; with one
     * group, only query rows appear.
     */
    private class ExpandableAdapter extends BaseExpandableListAdapter {
        private int groupCount;
        private String tabName;
        private int tradeModeItemCount;
        private ArrayList<String> allTradeButton;
        private ArrayList<String> originalAllTradeButton;

        public ExpandableAdapter(int groupCount, int tradeModeItemCount, String tabName, ArrayList<String> allTradeButtonList) {
            this.groupCount = groupCount;
            this.tabName = tabName;
            this.tradeModeItemCount = tradeModeItemCount;
            this.allTradeButton = allTradeButtonList;
        }

        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        public long getChildId(int groupPosition, int childPosition) {
            return 0L;
        }

        /**
         * Rows are recycled through the ViewHolder tag. Trade rows bind through createOrderButton
         * in bind mode with the 1-based row number. Query rows read their menu item by position.
         */
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = AccountsV2UsingOneListView.this.activity.getLayoutInflater().inflate(R.layout.account_list_item, parent, false);
                holder.frame = (LinearLayout)convertView.findViewById(R.id.frame);
                holder.icon = (ImageView)convertView.findViewById(R.id.imgView);
                holder.title = (TextView)convertView.findViewById(R.id.txtView);
                holder.divider = convertView.findViewById(R.id.divider);
                holder.circle = (TextView)convertView.findViewById(R.id.textview_circle_number);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            holder.icon.setVisibility(View.VISIBLE);
            holder.circle.setVisibility(View.GONE);
            holder.icon.getLayoutParams().width = (int)UICalculator.getRatioWidth(AccountsV2UsingOneListView.this.activity, 40);
            holder.icon.getLayoutParams().height = (int)UICalculator.getRatioWidth(AccountsV2UsingOneListView.this.activity, 40);

            holder.position = childPosition;
            if (this.groupCount > 1 && groupPosition == 0) {
                String tradeTabTitle = this.allTradeButton.get(childPosition);
                AccountsV2UsingOneListView.this.createOrderButton(this.tabName, holder, this.allTradeButton, tradeTabTitle, childPosition + 1);
                AccountsV2UsingOneListView.this.loadOrderIcon(String.valueOf(childPosition + 1), holder);
            } else {
                MenuItem funcInfo = AccountsV2UsingOneListView.this.accountsObject.getAccountMenuHelper().findMenuItems(AccountHelper.getMenuType(this.tabName)).get(childPosition);
                String title = funcInfo.itemName;
                String action = funcInfo.itemCommandCode;
                // In multi-securities mode the "@SKIS" and "@FTSINC" rows are hidden.
                if (AccountsV2UsingOneListView.this.accInfo.isMultiSecurities() && action.equals("@SKIS")) {
                    convertView.setVisibility(View.GONE);
                    return convertView;
                }

                if (AccountsV2UsingOneListView.this.accInfo.isMultiSecurities() && action.equals("@FTSINC")) {
                    convertView.setVisibility(View.GONE);
                    return convertView;
                }

                // A recycled view may have been hidden for one of those codes, so visibility is
                // restored here.
                convertView.setVisibility(View.VISIBLE);
                AccountsV2UsingOneListView.this.loadButtonIcon(holder, this.allTradeButton.size() + childPosition + 1, childPosition);
                UICalculator.getAutoTextSize(holder.title, title.trim(), AccountsV2UsingOneListView.this.screenWidth, AccountsV2UsingOneListView.this.titleTextSize2);
                convertView.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        // A tap needs network access and an account of the tab's kind before
                        // doCommand runs.
                        if (!TPUtil.isNetworkAvailable(AccountsV2UsingOneListView.this.activity)) {
                            Toast.makeText(AccountsV2UsingOneListView.this.activity, "無可用網路或交易主機連線異常，暫時無法使用帳務功能。", Toast.LENGTH_LONG).show();
                        } else if (AccountsV2UsingOneListView.this.CheckAccState(ExpandableAdapter.this.tabName)) {
                            AccountsV2UsingOneListView.this.doCommand(childPosition, ExpandableAdapter.this.tabName);
                        }

                    }
                });
            }

            return convertView;
        }

        public int getChildrenCount(int groupPosition) {
            if (this.groupCount > 1 && groupPosition == 0) {
                return this.tradeModeItemCount;
            } else {
                // A tab with no funcListMap entry has no query rows.
                return AccountsV2UsingOneListView.this.funcListMap.get(this.tabName) != null ? AccountsV2UsingOneListView.this.funcListMap.get(this.tabName).length : 0;
            }
        }

        public Object getGroup(int groupPosition) {
            return null;
        }

        public int getGroupCount() {
            return this.groupCount;
        }

        public long getGroupId(int groupPosition) {
            return 0L;
        }

        /**
         * Group headers are built anew on every call: "交易功能" for the trade group, "帳務" for the
         * query group.
         */
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            TextView view = new TextView(AccountsV2UsingOneListView.this.activity);
            view.setTextColor(Color.WHITE);
            if (this.groupCount > 1 && groupPosition == 0) {
                view.setBackgroundColor(-16764343);
                view.setPadding(10, 10, 0, 10);
                UICalculator.getAutoTextSize(view, "交易功能", (int)UICalculator.getWidth(AccountsV2UsingOneListView.this.activity), UICalculator.getRatioWidth(AccountsV2UsingOneListView.this.activity, 18));
            } else {
                view.setBackgroundColor(-12378368);
                view.setPadding(10, 10, 0, 10);
                UICalculator.getAutoTextSize(view, "帳務", (int)UICalculator.getWidth(AccountsV2UsingOneListView.this.activity), UICalculator.getRatioWidth(AccountsV2UsingOneListView.this.activity, 18));
            }

            return view;
        }

        public boolean hasStableIds() {
            return false;
        }

        /**
         * Children are not selectable; each row's own click listener handles taps.
         */
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
    }

    /**
     * Holds the fragment's own lists, so pages added before setAdapter are shown. Each page view
     * is added to the container at position 0 and is its own key object.
     */
    private class ViewPagerAdapter extends PagerAdapter {
        private ArrayList<View> pageViews;
        private ArrayList<String> pageTitles;

        public ViewPagerAdapter(ArrayList<View> pageViews, ArrayList<String> pageTitles) {
            this.pageViews = pageViews;
            this.pageTitles = pageTitles;
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(this.pageViews.get(position));
        }

        public int getCount() {
            return this.pageViews == null ? 0 : this.pageViews.size();
        }

        public CharSequence getPageTitle(int position) {
            return (CharSequence)this.pageTitles.get(position);
        }

        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(this.pageViews.get(position), 0);
            return this.pageViews.get(position);
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Lets an AccountWebView opened by actionDialogCommand route queries, exit, telegram
     * publishing and new web pages back to this fragment.
     */
    public class MyAccountWebViewCallback implements AccountWebViewCallback {
        private Activity activity;
        private IFunction function;

        public MyAccountWebViewCallback(Activity activity, IFunction function) {
            this.activity = activity;
            this.function = function;
        }

        public void executeQuery(String action, String command, String paramDefList, String templateId) {
            AccountsV2UsingOneListView.this.executeQuery(action, command, paramDefList, templateId);
        }

        public void do$Action(String action) {
        }

        public void dialPhone(String phone) {
        }

        public void doTpCommandAction(String command) {
        }

        public void onExitApp() {
            AccountsV2UsingOneListView.this.getFragmentManager().popBackStack();
        }

        public void onForward(ForwardId forwardId, Object data) {
        }

        public void onChangeSOSTOCK(String[] data) {
        }

        public void onChangeEOSTOCK(String[] data) {
        }

        public View addChangeSOStock(String[] data) {
            return null;
        }

        public void getStkSOActionPopUpWindow(String[] data) {
        }

        public void showSOActionPopUpWindow(String[] data, List<View> views, String[] items, Boolean show) {
        }

        public void showMenuFeatures(String menu) {
        }

        public void sendTelegramCommand(TPCommandParameter tpParams) {
        }

        public boolean onPublishTPCommand(TPCommandParameter tpParams) {
            return AccountsV2UsingOneListView.this.sendSubPageCommand(tpParams);
        }

        public boolean onPublishTPCommand(String command, byte[] photoContent, String msg, String forwardServer) {
            TPCommandParameter tpParams = new TPCommandParameter(command, msg, forwardServer);
            tpParams.photoContent = photoContent;
            return this.onPublishTPCommand(tpParams);
        }

        public boolean onPublishTPCommand(String command, String msg) {
            // A null msg sends with isHTML false and a non-null one with true; both go through the
            // same overload.
            return msg == null ? AccountsV2UsingOneListView.this.sendSubPageCommand(command, null, false) : AccountsV2UsingOneListView.this.sendSubPageCommand(command, msg, true);
        }

        public void onSendEddaTelegram(String command, IWebViewClientTelegram telegram) {
        }

        public void onSendScanTelegram(String command, IWebViewClientTelegram telegram) {
        }

        /**
         * Same cursor-type rules as ShowURLData, but starts activities and events through the
         * activity and function passed to this callback.
         */
        public void showNewWebPage(String[] data) {
            boolean getCallBackData = !data[0].equals("N");
            int cursorType = Integer.parseInt(TPUtil.trim(data[1]));
            String title = data[2];
            String url = data[3];

            try {
                switch(cursorType) {
                    case 0:
                        if (data.length > 4) {
                            AccountsV2UsingOneListView.this.ShowDialog(data);
                        } else {
                            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                            this.activity.startActivity(intent);
                        }
                        break;
                    case 1:
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                        this.activity.startActivity(intent);
                        this.activity.finish();
                        break;
                    case 2:
                        if (getCallBackData) {
                            Bundle bundle = new Bundle();
                            bundle.putString("FunctionType", "EventManager");
                            bundle.putString("FunctionEvent", "ShowTradeWebUrl");
                            Bundle config = new Bundle();
                            config.putString("webviewtitle", title);
                            config.putString("webviewrul", url);
                            if (data.length > 4) {
                                config.putString("postData", data[4]);
                            }

                            bundle.putBundle("Config", config);
                            this.function.doFunctionEvent(bundle);
                        } else {
                            AccountsV2UsingOneListView.this.ShowDialog(data);
                        }
                        break;
                    case 3:
                        if (getCallBackData) {
                            Bundle bundle = new Bundle();
                            bundle.putString("FunctionType", "EventManager");
                            bundle.putString("FunctionEvent", "ShowTradeWebUrl");
                            Bundle config = new Bundle();
                            config.putString("webviewtitle", title);
                            config.putString("webviewrul", url);
                            if (data.length > 4) {
                                config.putString("postData", data[4]);
                            }

                            bundle.putBundle("Config", config);
                            this.function.doFunctionEvent(bundle);
                        } else {
                            AccountsV2UsingOneListView.this.ShowDialog(data);
                        }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}

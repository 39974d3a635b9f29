package com.drateto.securities.accounts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.drateto.securities.model.AccountWebCommand;
import com.drateto.securities.model.ForwardId;
import com.drateto.securities.model.IWebViewClientTelegram;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.IFingerTouchHelper;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TPLib;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.phone.login.ITPLoginHelper;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.SignCAException;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TradeHelper;
import com.drateto.securities.widget.DratetoWebViewExt;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The web view of the accounts pages: shows a page of an accounts reply (its HTML with the page's
 * style sheet, its buttons), keeps the pages visited (AccountPageInfoHelper) and turns the page's
 * links into commands for its host (AccountWebViewCallback): "@code" runs the page's function,
 * "$..." a page action, "tel:" dials, "STK(code)" opens a stock, "SOACT(f0|f1|...)" the actions (delete,
 * change volume, change price) of an order row.
 */
public class AccountWebView {

    /** what the host of the page does for it */
    public interface AccountWebViewCallback {

        /** a TP command with the text to show while it runs and where to send it */
        class TPCommandParameter {
            public String command;
            public String message;
            public String forwardServer;
            public String key;
            public String type;
            public byte[] photoContent;
            public boolean isTradeCommand = false;
            /** the command opens the account query dialog of the page's button */
            public boolean webBtnShowAccountDialog = false;
            /** pages of a multi-page upload and the one being sent */
            public int count = 0;
            public int currently = 0;

            public TPCommandParameter(String command, String message) {
                this(command, message, null);
            }

            /** type: the account name / product the command is for (AccountsDetail reads it as the type) */
            public TPCommandParameter(String command, String message, String type) {
                this.command = command;
                this.message = message;
                this.type = type;
            }
        }

        void executeQuery(String code, String command, String paramDefList, String templateId);

        void dialPhone(String phone);

        /** a "$" action of the page the host runs */
        void do$Action(String action);

        void doTpCommandAction(String command);

        void onExitApp();

        void onForward(ForwardId forwardId, Object data);

        void onChangeSOSTOCK(String[] data);

        void onChangeEOSTOCK(String[] data);

        View addChangeSOStock(String[] data);

        void getStkSOActionPopUpWindow(String[] data);

        void showSOActionPopUpWindow(String[] data, List<View> views, String[] items, Boolean show);

        void showMenuFeatures(String menu);

        void showNewWebPage(String[] data);

        void sendTelegramCommand(TPCommandParameter param);

        boolean onPublishTPCommand(TPCommandParameter param);

        boolean onPublishTPCommand(String command, String message);

        boolean onPublishTPCommand(String command, byte[] photoContent, String message, String forwardServer);

        void onSendEddaTelegram(String command, IWebViewClientTelegram client);

        void onSendScanTelegram(String command, IWebViewClientTelegram client);
    }

    /** the page finished loading */
    public interface onPageFinishedListener {
        void DoAfterPageFinished();
    }

    /** the page asks for the calendar of a stock */
    public interface onSTKCalendarListener {
        void onSTKCalendar(String stkID);
    }

    protected final Activity activity;
    protected final AccountVariable accountVariable;
    protected final ITPLoginHelper loginHelper;
    protected final TPLib tpLib;
    protected final IFingerTouchHelper fingerTouchHelper;
    protected final UserGroup userGroup = UserGroup.getInstance();
    protected final ACCInfo accInfo = ACCInfo.getInstance();
    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected AlertDialog alertDialog;
    protected AlertDialog confirmDialog;
    /** session data of web page orders (W1103) */
    protected String mClientIp = "";
    protected String sessionKey = "";
    protected String sessionKey2 = "";
    protected long requestSeq = 0;

    public final AccountPageInfoHelper pageInfoHelper = new AccountPageInfoHelper();
    public AccountWebCommand accountWebCommand;

    private WebView webView;
    private LinearLayout root;
    private LinearLayout buttonBar;
    private ProgressDialog progress;
    private AccountWebViewCallback callback;
    private onPageFinishedListener pageFinishedListener;
    private onSTKCalendarListener calendarListener;
    private boolean reload = false;
    private boolean keepPage = false;

    public AccountWebView(Activity activity, AccountVariable variable, ITPLoginHelper loginHelper, TPLib tpLib) {
        this(activity, variable, loginHelper, tpLib, null);
    }

    public AccountWebView(Activity activity, AccountVariable variable, ITPLoginHelper loginHelper, TPLib tpLib,
                          IFingerTouchHelper fingerTouchHelper) {
        this.activity = activity;
        this.accountVariable = variable;
        this.loginHelper = loginHelper;
        this.tpLib = tpLib;
        this.fingerTouchHelper = fingerTouchHelper;
    }

    /* ---------------- the view ---------------- */

    @SuppressLint("SetJavaScriptEnabled")
    public View create() {
        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        // the page's header row (AccountsDetail puts its account and title bar into it)
        LinearLayout header = new LinearLayout(activity);
        header.setId(com.drateto.securities.R.id.accounts_detail_header);
        root.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setTextZoom(100);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleLink(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                stopProgress();
                if (pageFinishedListener != null) {
                    pageFinishedListener.DoAfterPageFinished();
                }
            }
        });
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        buttonBar = new LinearLayout(activity);
        buttonBar.setOrientation(LinearLayout.HORIZONTAL);
        root.addView(buttonBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    public WebView getWebView() {
        if (webView == null) {
            create();
        }
        return webView;
    }

    public void setCallback(AccountWebViewCallback callback) {
        this.callback = callback;
    }

    public void setOnPageFinishedListener(onPageFinishedListener listener) {
        this.pageFinishedListener = listener;
    }

    public void setOnSTKCalendarListener(onSTKCalendarListener listener) {
        this.calendarListener = listener;
    }

    @SuppressLint("AddJavascriptInterface")
    public void addJavaScriptListener(DratetoWebViewExt.JavaScriptListener listener) {
        getWebView().addJavascriptInterface(listener, "drateto");
    }

    /** a link of the page */
    protected boolean handleLink(String url) {
        if (url == null || callback == null) {
            return false;
        }
        if (url.startsWith("tel:")) {
            callback.dialPhone(url.substring(4));
            return true;
        }
        int action = url.indexOf("SOACT(");
        if (action >= 0) {
            // an order row: {text, stock, volume, volume left, unit, -, -, -, price, order no., network no.}
            String[] data = Uri.decode(url.substring(action + 6, url.lastIndexOf(')'))).split("\\|", -1);
            String[] menu = {"刪單", "改量", ACCInfo.getMessage("ORDER_ALERTPRICE_MENU")};
            List<View> views = new ArrayList<View>();
            for (int i = 0; i < menu.length; i++) {
                views.add(callback.addChangeSOStock(data));
            }
            callback.showSOActionPopUpWindow(menu, views, data, false);
            callback.getStkSOActionPopUpWindow(data);
            return true;
        }
        int stk = url.indexOf("STK(");
        if (stk >= 0) {
            String code = url.substring(stk + 4).replace(")", "");
            if (calendarListener != null && url.contains("CAL")) {
                calendarListener.onSTKCalendar(code);
            } else {
                callback.onForward(ForwardId.StockQuotation, code);
            }
            return true;
        }
        int at = url.indexOf('@');
        if (at >= 0) {
            String code = url.substring(at);
            AccountsObject page = getPageObject();
            String command = page == null ? null : page.getLink_Func().get(code);
            if (!TextUtils.isEmpty(command)) {
                callback.doTpCommandAction(command);
            } else {
                callback.showMenuFeatures(code);
            }
            return true;
        }
        int dollar = url.indexOf('$');
        if (dollar >= 0) {
            do$Action(url.substring(dollar), true);
            return true;
        }
        return false;
    }

    private AccountsObject getPageObject() {
        AccountPageInfoHelper.PageInfo info = getPageInfo();
        return info == null ? null : info.object;
    }

    /**
     * A "$" action of a page or message: "$BACK" goes back a page, "$CANCEL" / "$HISTORYBACK" back
     * in the page history, others go to the host.
     */
    public void do$Action(String command, boolean fromPage) {
        if (callback == null || command == null) {
            return;
        }
        if (command.startsWith("$BACK")) {
            callback.onForward(ForwardId.back, command);
        } else if (command.startsWith("$CANCEL") || command.startsWith("$HISTORYBACK")) {
            callback.onForward(ForwardId.historyBack, command);
        } else {
            callback.do$Action(command);
        }
    }

    /** runs a page action of the given kind (the command's bracket part) */
    public void doActionOnPage(String type, String command) {
        if (callback != null) {
            callback.doTpCommandAction(command);
        }
    }

    /* ---------------- pages ---------------- */

    public void setWebViewData(AccountsObject object, String command) {
        setWebViewData(object, command, false);
    }

    /** the page of a reply; restored: the page is the current one again (nothing is added) */
    public void setWebViewData(AccountsObject object, String command, boolean restored) {
        if (restored && !pageInfoHelper.isEmpty()) {
            return;
        }
        if (keepPage && !pageInfoHelper.isEmpty()) {
            setPageInfo(object, command);
        } else {
            addPageInfo(object, command);
        }
    }

    public void addPageInfo(AccountsObject object, String command) {
        pageInfoHelper.add(new AccountPageInfoHelper.PageInfo(object, command));
    }

    public AccountPageInfoHelper.PageInfo getPageInfo() {
        return pageInfoHelper.isEmpty() ? null : pageInfoHelper.get();
    }

    public void setPageInfo(AccountsObject object, String command) {
        AccountPageInfoHelper.PageInfo info = new AccountPageInfoHelper.PageInfo(object, command);
        if (pageInfoHelper.isEmpty()) {
            pageInfoHelper.add(info);
        } else {
            pageInfoHelper.update(info);
        }
    }

    public void setPageInfo(AccountsObject object, String command, int index) {
        pageInfoHelper.update(index, new AccountPageInfoHelper.PageInfo(object, command));
    }

    public void removePageInfo() {
        if (!pageInfoHelper.isEmpty()) {
            pageInfoHelper.remove();
        }
    }

    public void removePageInfo(int index) {
        if (index >= 0 && index < pageInfoHelper.getCounts()) {
            pageInfoHelper.remove(index);
        }
    }

    /** goes back one page: the page before the current one (null on the first page) */
    public AccountPageInfoHelper.PageInfo getHistoryBack() {
        if (pageInfoHelper.getCounts() <= 1) {
            return null;
        }
        pageInfoHelper.remove();
        return pageInfoHelper.get();
    }

    public void clearQueue() {
        pageInfoHelper.clear();
    }

    public String getCurrentPageCommand() {
        AccountPageInfoHelper.PageInfo info = getPageInfo();
        return info == null || info.command == null ? "" : info.command;
    }

    /** the command that reloads the current page */
    public String getReloadCommand() {
        AccountPageInfoHelper.PageInfo info = getPageInfo();
        if (info == null) {
            return "";
        }
        return TextUtils.isEmpty(info.rawCommand) ? getCurrentPageCommand() : info.rawCommand;
    }

    public void setRELOAD(boolean reload) {
        this.reload = reload;
    }

    public boolean isRELOAD() {
        return reload;
    }

    public void setKeepPage(boolean keep) {
        this.keepPage = keep;
    }

    public boolean isKeepPage() {
        return keepPage;
    }

    /** reloads the current page after a pushed report */
    public void onActivePopMsgReload() {
        reload = true;
        String command = getReloadCommand();
        if (callback != null && !TextUtils.isEmpty(command)) {
            callback.doTpCommandAction(command);
        }
    }

    /* ---------------- content ---------------- */

    /** shows the page's HTML with its style sheet, and its buttons ({text, command} rows) */
    public void setupWebViewContent(String html, String[][] buttons) {
        AccountPageInfoHelper.PageInfo info = getPageInfo();
        String css = info == null ? AccountPageInfoHelper.PageInfo.DEFAULT_CSS_FILE : info.cssFile;
        String page = "<html><head><meta name=\"viewport\" content=\"width=device-width\"/>"
                + "<link rel=\"stylesheet\" href=\"" + css + "\"/></head><body>" + (html == null ? "" : html)
                + "</body></html>";
        getWebView().loadDataWithBaseURL("file://" + activity.getFilesDir().getPath() + "/", page, "text/html", "UTF-8",
                null);
        buttonBar.removeAllViews();
        if (buttons != null) {
            for (final String[] row : buttons) {
                if (row.length < 2) {
                    continue;
                }
                Button button = new Button(activity);
                button.setText(row[0]);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleLink(row[1]);
                    }
                });
                buttonBar.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            }
        }
        setWebButtonVisibility(buttonBar.getChildCount() > 0);
    }

    public void setWebButtonVisibility(boolean visible) {
        if (buttonBar != null) {
            buttonBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** replaces the body of the shown page */
    public void updateWebView(String content) {
        setupWebViewContent(content, null);
    }

    /** the overseas page of an account: its title and the account number */
    public void UpdateEO(String accountNo, String title) {
        String js = "javascript:if(window.updateEO){updateEO('" + (accountNo == null ? "" : accountNo) + "','"
                + (title == null ? "" : title) + "');}";
        getWebView().loadUrl(js);
    }

    /** opens a page by URL: {new page flag, URL mode, -, URL} */
    public void ShowURLData(String[] data) {
        if (data == null || data.length < 4 || TextUtils.isEmpty(data[3])) {
            return;
        }
        if ("Y".equals(data[0]) && callback != null) {
            callback.showNewWebPage(data);
        } else {
            getWebView().loadUrl(data[3]);
        }
    }

    public void showProgress() {
        if (progress == null || !progress.isShowing()) {
            progress = ProgressDialog.show(activity, "", ACCInfo.getMessage("A_PAGE_DATA_LOADING"));
            progress.setCancelable(true);
        }
    }

    public void stopProgress() {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }

    public void showUpLoadProgress(int count, int current) {
        showProgress();
        progress.setMessage(ACCInfo.getMessage("A_PAGE_DATA_LOADING") + " " + current + "/" + count);
    }

    /* ---------------- orders of the page ---------------- */

    /** cancels the order of a row: a change to volume 0 */
    public void startDeleteStock(String[] values, View view) {
        if (callback == null || values == null || values.length < 11) {
            return;
        }
        publishTrade(alterCommand(values, "0"), ACCInfo.getMessage("DIALOG_DELETEVOL_TITLE"));
    }

    /** changes the volume of a row's order to the one keyed in the view (ET_Alter) */
    public void doAlterSTOCK(View view, String[] values) {
        EditText volume = view == null ? null : (EditText) view.findViewById(com.drateto.trade.R.id.ET_Alter);
        if (callback == null || volume == null || values == null || values.length < 11) {
            return;
        }
        publishTrade(alterCommand(values, volume.getText().toString().trim()), ACCInfo.getMessage("DIALOG_ALTER_TITLE"));
    }

    /** a change request is a trade command (as the change of price sends it): the page's reload command stays the query */
    private void publishTrade(String command, String message) {
        AccountWebViewCallback.TPCommandParameter parameter = new AccountWebViewCallback.TPCommandParameter(command, message);
        parameter.isTradeCommand = true;
        callback.onPublishTPCommand(parameter);
    }

    /** the change request (W1102) of a row's order, keeping volume */
    private String alterCommand(String[] values, String volume) {
        TradeInfo trade = new TradeInfo();
        trade.setStockID(values[1]);
        trade.setOriginalVol(values[2]);
        trade.setChangeVol(volume);
        trade.setUnit(values[4]);
        trade.setPrice(values[8]);
        trade.setORDERNO(values[9]);
        trade.setONO(values[10]);
        return TPTelegram.doTradeAlterPrice(userGroup.getMapUserInfo(), trade,
                "G:" + accInfo.getTPProdID() + CommonInfo.getSimpleSN(), PhoneInfo.imei, CommonInfo.margin, "G:" + accInfo.getTPProdID(), userGroup.getUser(0).getID());
    }

    /** the password field of a change-price view (the first password field in it) */
    public EditText getFOAlterPricePassword(View view) {
        if (view instanceof EditText && (((EditText) view).getInputType()
                & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = getFOAlterPricePassword(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Shows the trade password field of the view unless the user chose not to be asked (stored
     * under key) or showInput is false.
     */
    public void checkPWDInput(View view, String key, boolean showInput) {
        EditText password = getFOAlterPricePassword(view);
        if (password == null) {
            return;
        }
        boolean ask = showInput && TPParameters.getInstance().getTPWD() != 0;
        password.setVisibility(ask ? View.VISIBLE : View.GONE);
    }

    /** the password fields of the view show their text while touched */
    @SuppressLint("ClickableViewAccessibility")
    public void layoutShowPW(View view) {
        final EditText password = getFOAlterPricePassword(view);
        if (password == null || !accInfo.isLongTouchShowPw) {
            return;
        }
        password.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                return true;
            }
        });
        password.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                return false;
            }
        });
    }

    /** the raw data of a change order and its signature with the user's certificate */
    public void formatSign(TradeInfo trade, String raw) {
        if (trade == null || raw == null) {
            return;
        }
        trade.setRawData(TradeHelper.getRawData_SIGN(raw));
        try {
            trade.setSignCA(CertificateUtility.signIn(activity, accInfo.getTPProdID(),
                    userGroup.getMapUserInfo().getID(), raw, TPParameters.getInstance().getP7() == 1));
        } catch (SignCAException e) {
            trade.setSignCA("");
        }
    }

    /** a change-price command (SP) becomes a change-price-by-sign one (SS) */
    public String[] formatSPtoSS(String[] command) {
        if (command == null || command.length == 0 || command[0] == null) {
            return command;
        }
        String[] result = command.clone();
        result[0] = result[0].replace("SP", "SS");
        return result;
    }

    /* ---------------- web page orders (W1103) ---------------- */

    protected AlertDialog.Builder createAlertDialogBuilder(Activity activity) {
        return new AlertDialog.Builder(activity);
    }

    /** the confirmation of an order the page asks for; subclasses show it */
    protected void showTradeConfirmDialog(String[] params) {
    }

    /** fields of a TP reply text ("KEY=VALUE;" parts) */
    protected String[] parseTelegramResult(String telegram) {
        return telegram == null ? new String[0] : telegram.split(";");
    }

    /** sends the order built from the reply fields */
    protected void handleTradeResponse(String[] fields, String message) {
        if (callback == null || fields == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (String f : fields) {
            if (!TextUtils.isEmpty(f)) {
                sb.append(f).append(';');
            }
        }
        callback.onPublishTPCommand(sb.toString(), message);
    }
}

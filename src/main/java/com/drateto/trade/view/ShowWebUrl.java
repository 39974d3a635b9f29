/*
 * Shows a web page inside a fragment, with a custom action bar holding a title and a back button.
 * onAttach reads the address, title and optional POST body from the fragment arguments.
 * onCreateView configures the action bar, then builds a DratetoWebView whose clients route
 * navigation, new windows and file uploads, and loads the page by GET or POST. Page scripts reach
 * app data through a JavaScript bridge named "external". A file chooser started in
 * MyWebChromeClient is answered in onActivityResult through the shared chooseImageCallback field.
 * The back key and the web view's history are handled in two places: onKeyDown and a key listener
 * set in onResume.
 */
package com.drateto.trade.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.widget.DratetoWebView;
import com.drateto.securities.widget.DratetoWebViewExt;
import com.drateto.securities.widget.WebViewJsNotifyInterface;
import com.drateto.trade.account.BaseFragment;
import com.drateto.trade.widget.SecuritiesWebClientHelper;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.UICalculator;

import java.util.ArrayList;

import org.apache.http.util.EncodingUtils;

public class ShowWebUrl extends BaseFragment {

    /**
     * Argument keys read from fragmentArgs in onAttach; callers put the page address, title,
     * optional POST body and POST flag under these names.
     */
    public static final String WEB_URL = "webviewrul";

    public static final String WEB_TITLE = "webviewtitle";

    public static final String POST_DATA = "postData";

    public static final String USE_POST_METHOD = "UsePostMethod";

    protected View topBarView;

    private String headerName;
    private String url;
    private String postData;
    protected DratetoWebView webView;
    private MyWebChromeClient myWebChromeClient;
    private boolean usePostMethod;
    private TextView titleView;

    /**
     * Charset name passed to EncodingUtils.getBytes when createWebView posts a body; a subclass
     * can override it to change how postData is turned into bytes.
     */
    public String getCharset() {
        return "base64";
    }

    public String getPostData() {
        return postData;
    }

    public String getUrl() {
        return url;
    }

    public DratetoWebView getWebView() {
        return webView;
    }

    /**
     * Shows the support action bar with only a custom view, sets up the bottom and left menus
     * through function, and installs the inflated top bar after setTopBarStyle fills it in.
     */
    protected ActionBar obtainAndSetupActionBar(LayoutInflater inflater, ViewGroup container) {
        AppCompatActivity app = (AppCompatActivity) activity;
        ActionBar actionBar = app.getSupportActionBar();

        actionBar.show();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setBackgroundDrawable(null);
        actionBar.setDisplayShowTitleEnabled(false);

        function.setBottomMenu();
        function.setBottomMenuEnable(false);
        function.setLeftMenuAccount();

        topBarView = createTopBarView(inflater, container);
        setTopBarStyle(topBarView);
        actionBar.setCustomView(topBarView);
        return actionBar;
    }

    /**
     * Pending file-chooser callback from onShowFileChooser; at most one is held, and it is nulled
     * once answered so each request gets a single reply.
     */
    private ValueCallback<Uri[]> chooseImageCallback;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 998 is the request code onShowFileChooser uses when it starts the chooser.
        if (requestCode == 998) {
            if (resultCode == Activity.RESULT_OK) {
                // A successful pick yields a one-element array holding the URI returned in data.
                Uri[] uris = new Uri[]{data.getData()};

                if (chooseImageCallback != null) {
                    chooseImageCallback.onReceiveValue(uris);
                    chooseImageCallback = null;
                }
            } else if (chooseImageCallback != null) {
                // A cancel or failure answers with an empty array, so the page is not left waiting
                // for a reply.
                chooseImageCallback.onReceiveValue(new Uri[]{});
                chooseImageCallback = null;
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The arguments are read here so they are ready before onCreateView loads the page. POST
        // mode is on when the flag is set or any body is given: flag false with postData "a=1"
        // still gives true, and a missing POST_DATA falls back to "".
        url = fragmentArgs.getString(WEB_URL);
        headerName = fragmentArgs.getString(WEB_TITLE);
        postData = fragmentArgs.getString(POST_DATA, "");
        usePostMethod = fragmentArgs.getBoolean(USE_POST_METHOD) || !TextUtils.isEmpty(postData);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The action bar is set up first, so the title and back button are in place before the
        // page starts loading.
        obtainAndSetupActionBar(inflater, container);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        android.widget.LinearLayout.LayoutParams layoutparam = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(layoutparam);

        webView = createWebView(activity, getUrl(), getPostData());
        // A height of 0 with weight 1 lets the WebView take all the vertical space the layout has.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f);

        layout.addView(webView, params);

        return layout;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While there is web history, back on key-down steps back one page; otherwise the base
        // class handles the key.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view must be focusable in touch mode for the key listener below to receive the back
        // key.
        getView().setFocusableInTouchMode(true);
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // While history exists, both the down and up events of back are consumed, but only
                // the down event navigates, so one press moves back exactly one page.
                if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        webView.goBack();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    protected void setTopBarStyle(View actionBarView) {
        // Child views are looked up by tag, so the inflated top bar layout must carry the Text,
        // BtnLeft and BtnRight tags.
        titleView = (TextView) actionBarView.findViewWithTag("Text");
        titleView.setText(headerName);
        Button leftButton = (Button) actionBarView.findViewWithTag("BtnLeft");
        leftButton.setText(messageProperties.getProperty("BACK", ""));

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        Button rightButton = (Button) actionBarView.findViewWithTag("BtnRight");
        rightButton.setVisibility(View.INVISIBLE);

        // The title text is fitted to half the screen width minus getRatioWidth(activity, 30); on
        // a 1080-pixel-wide screen that is 540 minus that scaled value.
        UICalculator.getAutoTextSize(
                titleView, headerName,
                (int) (UICalculator.getWidth(activity) / 2f) -
                        (int) UICalculator.getRatioWidth(activity, 30),
                UICalculator.getRatioWidth(activity, 16));
    }

    protected View createTopBarView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(com.drateto.trade.R.layout.trade_actionbar_normal, container, false);
    }

    protected DratetoWebView createWebView(Context context, String url, String postData) {
        // The context must be an Activity, because it is cast for DratetoWebViewExtImpl.
        DratetoWebView webView = new DratetoWebViewExtImpl((Activity) context);

        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(myWebChromeClient = new MyWebChromeClient());

        // The bridge is bound to the ID of the user at index 0 of UserGroup and is exposed to page
        // scripts as the global "external"; MyJsNotifyInterface answers its callbacks.
        String userID = UserGroup.getInstance().getUser(0).getID();
        MyJsNotifyInterface jsNotifyInterface = new MyJsNotifyInterface(getActivity(), webView);
        webView.addJavascriptInterface(new DratetoWebViewExt.JavaScriptListener(getActivity(),
                userID, jsNotifyInterface), "external");

        // Scripts may open windows without a user gesture; those requests reach
        // MyWebChromeClient.onCreateWindow.
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowFileAccess(true);
        String charset = getCharset();

        // A non-empty body is sent with postUrl after conversion through getCharset; an empty or
        // null body loads the address with a plain GET.
        if (!TextUtils.isEmpty(postData)) {
            webView.postUrl(url, EncodingUtils.getBytes(postData, charset));
        } else {
            webView.loadUrl(url);
        }

        return webView;
    }

    /**
     * Routes requests and navigations: optional pinned fetching for resources, then custom
     * handling of dial links, stock links and other URLs.
     */
    private class MyWebViewClient extends WebViewClient {
        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // With pinning on, a new SecuritiesWebClientHelper is built for every request; a null
            // answer from it falls back to the WebView's normal loading.
            if (CommonInfo.isCertificatePinning) {
                SecuritiesWebClientHelper helper = new SecuritiesWebClientHelper(activity);
                helper.setWebView(webView);
                WebResourceResponse response = helper.shouldInterceptRequest(view, request);

                if (response != null) {
                    return response;
                }
            }

            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The interceptUrl hook runs before any built-in rule, so a subclass can claim a URL
            // first.
            if (interceptUrl(view, url)) {
                return true;
            }

            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                getActivity().startActivity(intent);
            } else if (url.startsWith("http") && url.toLowerCase().contains("stockdog")) {
                // Stock links are http URLs that contain "stockdog" in any letter case, plus a
                // case-sensitive "$STOCK" marker. For ".../stockdog?q=$STOCK(2330)", the text from
                // the marker on is "$STOCK(2330)". Stripping "$STOCK(" and ")" leaves the item
                // code "2330", which opens the stock detail event with that single item selected.
                int pos = url.indexOf("$STOCK");

                if (pos != -1) {
                    String itemCode = url.substring(pos).replace("$STOCK(", "").replace(")", "");
                    STKItem stkItem = new STKItem();
                    stkItem.itemCode = itemCode;

                    Bundle data = new Bundle();
                    Bundle config = new Bundle();
                    ArrayList<STKItem> items = new ArrayList<>();

                    items.add(stkItem);
                    data.putString("FunctionType", "EventManager");
                    data.putString("FunctionEvent", "StockDetail");
                    config.putParcelableArrayList("ItemSet", items);
                    config.putInt("ItemPosition", 0);
                    data.putBundle("Config", config);
                    function.doFunctionEvent(data);
                } else {
                    // A stockdog link without the marker is loaded in place.
                    view.loadUrl(url);
                }
            } else {
                // Any other URL goes to commonUrlAction first; if that does not take it, the URL
                // loads in this WebView.
                if (((DratetoWebView) view).commonUrlAction(url)) {
                    return true;
                }

                view.loadUrl(url);
            }

            // Every branch returns true, so WebView never navigates on its own; each load above is
            // issued explicitly.
            return true;
        }
    }

    /**
     * Subclass hook: returning true here stops shouldOverrideUrlLoading from applying its own
     * rules to the URL.
     */
    protected boolean interceptUrl(WebView view, String url) {
        return false;
    }

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // New-window requests are delegated to the fragment's webView field, which is set once
            // onCreateView stores the result of createWebView.
            return webView.onWebChromeClientCreateWindow(this, view, isDialog, isUserGesture, resultMsg);
        }

        @Override
        public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Only one chooser is tracked at a time: an older callback that was never answered is
            // given null before the new one is stored.
            if (chooseImageCallback != null) {
                chooseImageCallback.onReceiveValue(null);
                chooseImageCallback = null;
            }

            chooseImageCallback = filePathCallback;
            String mime = "*/*";
            String[] accept = fileChooserParams.getAcceptTypes();
            StringBuilder mimeString = new StringBuilder();

            if (accept.length > 0) {
                for (String s : accept) {
                    mimeString.append(s).append(';');
                }
            }

            if (mimeString.length() > 0) {
                String s = mimeString.toString();
                mime = s.substring(0, s.length() - 1);
            }

            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType(mime);

            Intent chooser = new Intent(Intent.ACTION_CHOOSER);
            chooser.putExtra(Intent.EXTRA_INTENT, i);
            chooser.putExtra(Intent.EXTRA_TITLE, "請選擇上傳的照片:");
            // The chooser is started from the activity with request code 998; onActivityResult
            // hands the answer to chooseImageCallback.
            activity.startActivityForResult(chooser, 998);

            return true;
        }
    }

    /**
     * Supplies values and actions to the script bridge. The page-related methods cast hostView to
     * DratetoWebViewExt and forward to it, so the host view must be of that type. The version, app
     * version, device ID and package name come from CommonInfo, PhoneInfo and the context.
     */
    private static class MyJsNotifyInterface extends WebViewJsNotifyInterface {
        public MyJsNotifyInterface(Context context, WebView webView) {
            super(context, webView);
        }

        @Override
        public String getUserPwd(UserInfo userInfo) {
            return ((DratetoWebViewExt) hostView).getLibGetIdMethodPwd(userInfo);
        }

        @Override
        public String getExtra() {
            return ((DratetoWebViewExt) hostView).getExtra();
        }

        @Override
        public void forwardPage(String pageName, String pageParam) {
            ((DratetoWebViewExt) hostView).forwardPage(pageName, pageParam);
        }

        @Override
        public String getVer() {
            return CommonInfo.getGSN();
        }

        @Override
        public String getApVer() {
            return CommonInfo.getVersionName();
        }

        @Override
        public String getHid() {
            return PhoneInfo.imei;
        }

        @Override
        public String getPidDesc() {
            return context.getPackageName();
        }

        @Override
        public long getServerTime() {
            return ((DratetoWebViewExt) hostView).getServerTime();
        }

        @Override
        public void showDialog(String msg, boolean useCustomStyle) {
            // When useCustomStyle is true the message goes to showDialog; when it is false it goes
            // to showHtmlDialog.
            if (useCustomStyle) {
                ((DratetoWebViewExt) hostView).showDialog(msg);
            } else {
                ((DratetoWebViewExt) hostView).showHtmlDialog(msg);
            }
        }

        @Override
        public void notifyExitMessage(String exitMessage) {
            ((DratetoWebViewExt) hostView).notifyExitMessage(exitMessage);
        }

        @Override
        public void sendCommand(String account, String msg, String value) {
            ((DratetoWebViewExt) hostView).sendCommand(account, msg, value);
        }

        @Override
        public void showFilterButton(boolean b) {
            ((DratetoWebViewExt) hostView).ShowFilterButton(b);
        }
    }
}

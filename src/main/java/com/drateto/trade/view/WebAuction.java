/*
 * Opens a certificate-based login web page in a fragment and relays certificate data between the
 * app and the page. onCreate registers for EventBus and resolves the user ID, certificate info,
 * broker number and test mode. onCreateView builds the action bar and the auction WebView, then
 * runs checkCA: a stored certificate leads to checkChargeDialog, which leads to loadUrl. Methods
 * of IWebViewAuction build "javascript:" URLs and post them to the WebView so page functions
 * receive the data. onDestroy undoes the setup done in onCreate.
 */
package com.drateto.trade.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.loginflow.TeleCharge;
import com.drateto.securities.certificate.CaInfo;
import com.drateto.securities.model.IWebViewAuction;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.changeIDEvent;
import com.drateto.securities.vote.util.DownloadDOC;
import com.drateto.securities.widget.DratetoWebViewAuction;
import com.drateto.trade.account.BaseFragment;
import com.drateto.trade.widget.SecuritiesWebClientHelper;
import com.drateto.variable.object.CommonInfo;
import com.drateto.widget.utility.DialogUtility;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WebAuction extends BaseFragment implements IWebViewAuction {
    /**
     * testMode is set in onCreate only when the config property WebAuction_TestMode equals "Y";
     * loadUrl then uses testLoginUrl instead of loginUrl.
     */
    boolean testMode = false;
    final String testLoginUrl = "https://scastest.twse.com.tw/SCAS/Account/Login?";
    final String loginUrl = "https://scas.twse.com.tw/SCAS/Account/Login?";
    private DratetoWebViewAuction mWebView;
    private CaInfo ca_info;
    private String userID;
    /**
     * pidNo and userID become the Brkid and ID query values of the login URL.
     */
    private String pidNo="";
    private ProgressDialog dialog;
    private SecuritiesWebClientHelper helper;

    /**
     * Builds a call with three fixed leading arguments: ("abc", "fn") gives
     * "javascript:fn('0','','','abc')".
     */
    private String getLoadJavaStr(String strTempData, String javaFunctionName) {
        String str = "javascript:" + javaFunctionName;
        str += "('0','','','";
        str += strTempData;
        str += "')";
        return str;
    }

    @Override
    public void loadJavaFunction(final String fun) {
        // Posting to the view makes the load run on the view's UI thread, whatever thread calls
        // this method.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(fun);
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Gate before loading: a certificate serial stored for this product and userID leads to the
     * charge check; without one, an alert is shown whose only button leaves the page.
     */
    private void checkCA() {
        if (CertificateUtility.checkCertSerialExit(getActivity(), ACCInfo.getInstance().getTPProdID(), userID)) {
            checkChargeDialog();//檢查資費
        } else {
            DialogUtility.showOneButtonAlertDialog(activity, android.R.drawable.ic_dialog_alert,
                    messageProperties.getProperty("MSG_NOTIFICATION"), ACCInfo.getInstance().getMessage("CA_NOT_EXIT2"), messageProperties.getProperty("OK"), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.onBackPressed();
                        }
                    }, false).show();
        }
    }

    //判斷資費顯示資費提示視窗
    private void checkChargeDialog() {
        int charge = TeleCharge.getCharge();
        // Charge codes 0 and 5, or a Wi-Fi connection, load the page at once; any other code asks
        // first, with OK loading the page and Cancel leaving it.
        if (charge == 0 || charge == 5 || isWifi()) {
            loadUrl();
        } else {
            DialogUtility.showTwoButtonAlertDialog(activity, android.R.drawable.ic_dialog_alert,
                    messageProperties.getProperty("MSG_NOTIFICATION"), "此功能會產生額外的資費費用,您是否確定要繼續使用?",
                    messageProperties.getProperty("OK"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            loadUrl();
                        }
                    }, messageProperties.getProperty("CANCEL"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            activity.onBackPressed();
                        }
                    }, true).show();
        }
    }

    //判斷是否為Wifi網路
    private boolean isWifi() {
        ConnectivityManager connectMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connectMgr.getActiveNetworkInfo();
        // Type 1 is ConnectivityManager.TYPE_WIFI; with no active network the result is null,
        // which gives false, so the charge prompt appears.
        return wifi != null && wifi.getType() == 1;
    }

    private void loadUrl() {
        // With pidNo "A1" and userID "X", the login URL ends in "Login?Brkid=A1&ID=X".
        if (testMode) {
            String url2 = testLoginUrl + "Brkid=" + pidNo + "&ID=" + userID;
            mWebView.loadUrl(url2);
        } else {
            String url = loginUrl + "Brkid=" + pidNo + "&ID=" + userID;
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering before userID is read matters: a sticky changeIDEvent, if one was posted, is
        // delivered to onEvent during register on this main thread, so its ID takes precedence
        // over the map user's ID.
        EventBus.getDefault().register(this);

        if (TextUtils.isEmpty(userID)) {
            userID = UserGroup.getInstance().getMapUserInfo().getID();
        }

        // CaInfo is built once, for the userID resolved above.
        if (ca_info == null) {
            ca_info = CaInfo.createInstance(getActivity(), ACCInfo.getInstance().getTPProdID(), userID);
        }
        pidNo=ACCInfo.getInstance().getMAP_AUCTION(ACCInfo.getInstance().getTPProdID());
        if (configProperties.containsKey("WebAuction_TestMode") && configProperties.getProperty("WebAuction_TestMode").equals("Y")) {
            testMode = true;
        }

        // The helper serves shouldInterceptRequest until onDestroy sets it to null.
        helper = new SecuritiesWebClientHelper(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutparam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(layoutparam);

        int layoutID = com.drateto.trade.R.layout.trade_actionbar_normal;
        View actionBarView = inflater.inflate(layoutID, container, false);
        TextView titleView = (TextView) actionBarView.findViewWithTag("Text");
        titleView.setText(ACCInfo.getInstance().getMessage("WEB_AUCTION_TITLE_TEXT"));

        Button leftButton = (Button) actionBarView.findViewWithTag("BtnLeft");
        leftButton.setText(messageProperties.getProperty("BACK", ""));

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    activity.onBackPressed();
                }
            }
        });

        Button rightButton = (Button) actionBarView.findViewWithTag("BtnRight");
        rightButton.setVisibility(View.INVISIBLE);

        getActionBarSafe().setDisplayShowCustomEnabled(true);
        getActionBarSafe().setDisplayShowHomeEnabled(false);
        getActionBarSafe().setBackgroundDrawable(null);
        getActionBarSafe().setCustomView(actionBarView);

        // A WebView left from an earlier onCreateView is destroyed before a new one replaces it.
        if (mWebView != null) {
            mWebView.destroy();
        }
        mWebView = new DratetoWebViewAuction(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.weight = 1f;
        // Registers this fragment as the IWebViewAuction handler of the new WebView.
        mWebView.iWebViewAuction = this;
        mWebView.getSettings().setUserAgentString("Android Android" + Build.VERSION.RELEASE + " inAPP");

        dialog = new ProgressDialog(activity);

        // checkCA runs before the layout is returned, so the login page may start loading, or a
        // dialog may appear, while the view is first built.
        checkCA();
        layout.addView(mWebView, params);
        return layout;
    }

    @Override
    public void onDestroy() {
        // Mirrors onCreate: the WebView is destroyed, the helper is dropped and the EventBus
        // registration is removed.
        super.onDestroy();
        if (mWebView != null) {
            mWebView.destroy();
        }
        helper = null;
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Sticky and on the main thread: an ID change replaces userID, which the next loadUrl uses.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(changeIDEvent info) {
        userID = info.getMessage();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Unlike the left bar button, the back key leaves the page at once, without stepping
        // through web history.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            activity.onBackPressed();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void loadResetKey(String javaFunctionName) {
        // A reset passes an empty data string, giving "javascript:fn('0','','','')" for function
        // name fn.
        String data = getLoadJavaStr("", javaFunctionName);
        loadJavaFunction(data);
    }

    @Override
    public void loadSelectSigner(String javaFunctionName) {
        // The signer data comes from mWebView.getDataStr for the ca_info held here.
        String data = getLoadJavaStr(mWebView.getDataStr(getActivity(), ca_info), javaFunctionName);
        loadJavaFunction(data);
    }

    @Override
    public void loadSignP7(String signP7, String javaFunctionName) {
        // The P7 signature is combined with ca_info by getDataStrP7 before it reaches the page
        // function.
        String data = getLoadJavaStr(mWebView.getDataStrP7(getActivity(), ca_info, signP7), javaFunctionName);
        loadJavaFunction(data);
    }

    @Override
    public void doDownload(final String url) {
        // On the UI thread, a download listener is installed and then the URL is loaded, so the
        // response reaches onDownloadStart; the listener also stays set for later downloads. The
        // URL, user agent and content disposition are handed to DownloadDOC.
        mWebView.post(new Runnable() {
            @Override
            public void run() {

                mWebView.setDownloadListener(new DownloadListener() {
                    @Override
                    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                        dialog.setMessage("資料傳送中，請稍候...");
                        dialog.setCancelable(false);
                        dialog.show();
                        DownloadDOC downloadDOC = new DownloadDOC(getContext(), activity, 1);
                        downloadDOC.execute(url, userAgent, contentDisposition);
                        dialog.dismiss();
                    }
                });
                mWebView.loadUrl(url);
            }
        });
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // With pinning on, the helper supplies the response; otherwise null is returned and no
        // substitute response is given.
        if (CommonInfo.isCertificatePinning) {
            return helper.shouldInterceptRequest(view, request);
        }

        return null;
    }
}

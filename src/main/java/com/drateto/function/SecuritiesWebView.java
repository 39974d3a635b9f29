/*
 * Hosts a web page given by the "Param" arguments: the first entry is the URL and the optional
 * second entry is the action-bar title. A URL containing the "free;" tag has everything up to and
 * including the tag removed and loads at once. Any other URL loads at once only when TeleCharge
 * reports a charge of 0 or 5. Otherwise a charge notice dialog is shown first. MyClient makes the
 * same check for each link clicked, and uses haveAsked so that one confirmed link is not asked
 * about again. The back key and the left button go back through the web history first, then leave
 * the screen.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.Logger;
import com.drateto.loginflow.FlowManager;
import com.drateto.loginflow.TeleCharge;
import com.drateto.variable.object.CommonInfo;
import com.drateto.widget.DratetoWebView;
import com.drateto.widget.utility.DialogUtility;

public class SecuritiesWebView extends BaseFragment implements DratetoWebView.AccountsCallback {

    protected DratetoWebView webView;
    protected String         url;
    protected String title;
    protected boolean freeMode;

    /**
     * Set to true when the user confirms the charge dialog for a link. The next navigation clears
     * it, so the exemption lasts for one link only.
     */
    private boolean haveAsked;


    public class MyClient extends WebViewClient{

        /**
         * Returns the text after the first "free;" tag, so "free;abc" becomes "abc". Any other URL
         * is returned unchanged.
         */
        private String getUrl(String url){
            String tmp = url;
            if(true==mustDelTag(url)){
                tmp = url.substring(url.indexOf("free;")+5);
            }
            return tmp;
        }

        private boolean mustDelTag(String url){
            // The URL must be longer than 5 characters and contain "free;" anywhere, so text that
            // comes before the tag does not stop it from matching.
            return (url.length()>5 && !(url.indexOf("free;")<0) );
        }

        /**
         * Always returns true, so the WebView never navigates by itself. Every URL either leaves
         * through an intent, is handled by DratetoWebView's forward or common actions, or is
         * loaded explicitly here.
         */
        private boolean loadUrl(WebView view , String mUrl){

            if (mUrl.startsWith("intent://")) {
                try {
                    Intent intent = Intent.parseUri(mUrl, 0);
                    // The browsable category and the cleared component and selector make the
                    // parsed intent resolve like a link from a browser, not like a call to a fixed
                    // component. A malformed URI or a missing target is only printed.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        intent.setSelector(null);
                    }
                    getActivity().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else  if(!DratetoWebView.forwardUrlAction(activity , mUrl)){
                if(!webView.commonUrlAction(mUrl)){
                    view.loadUrl(mUrl);
                }
            }
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            Logger.debug("SecuritiesWebView:MyClient.shouldOverrideUrlLoading() == "+url);
            // A dialog is needed only when the URL has no free tag, the charge is neither 0 nor 5,
            // and the previous link was not just confirmed.
            boolean needAsk = (url.length() > 5 && (url.indexOf("free;")<0) && (TeleCharge.getCharge()!=0) && (TeleCharge.getCharge()!=5)) && !haveAsked;
            if(true==needAsk){

                DialogUtility.showTwoButtonAlertDialog(activity, android.R.drawable.ic_dialog_alert,
                        properties.getProperty("MSG_NOTIFICATION"), properties.getProperty("TO_SAY_CHARGE"),
                        properties.getProperty("OK"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // show webview
                                haveAsked =true;
                                // Marks the link as confirmed before loading it, so the next
                                // shouldOverrideUrlLoading call skips the dialog once.
                                view.loadUrl(getUrl(url));
                            }
                        }, properties.getProperty("CANCEL"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                            }
                        }, new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                dialog.dismiss();
                            }
                        }, true).show();
                // Returning true stops the WebView from loading the URL while the dialog is still
                // open.
                return true;

            }else{

                if(true==mustDelTag(url) ){
                    String tmpUrl =getUrl(url);
                    Logger.debug("SecuritiesWebView open url == "+tmpUrl);

                    // Any link that needs no dialog clears the one-time exemption, so a later
                    // charged link is asked about again.
                    haveAsked =false;
                    return loadUrl(view , tmpUrl);

                }else{
                    haveAsked =false;
                    return loadUrl(view , url);
                }
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An empty array leaves url null, and the free-tag check below then dereferences it.
        String[] params = arguments.getStringArray("Param");

        if (params.length > 0) {
            url = params[0];
        }

        if (params.length > 1) {
            title = params[1];
        }

        if(url.length()>5 && !(url.indexOf("free;")<0)){
            url = url.substring(url.indexOf("free;")+5);
            // freeMode lets onCreateView skip the charge dialog on the first load.
            freeMode =true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActionBar().show();
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);

        View view = inflater.inflate(R.layout.actionbar_normal, container, false);
        getActionBar().setCustomView(view);

        // Title used when no second parameter, or an empty one, was given.
        String newTitle = "訊息通知";
        if (title != null && title.length() > 0){
            newTitle = title;
        }

        (( TextView) view.findViewWithTag("Text")).setText(newTitle);
        (( Button ) view.findViewWithTag("BtnLeft")).setText(properties.getProperty("BACK"));
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {
            ((Button) view.findViewWithTag("BtnLeft")).setBackgroundResource(R.drawable.phn_btn_selector_transparent);
        }

        view.findViewWithTag("BtnLeft").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        // INVISIBLE rather than GONE keeps the right button's space, so the custom action bar
        // layout keeps its spacing.
        view.findViewWithTag("BtnRight").setVisibility(View.INVISIBLE);

        webView = new DratetoWebView(activity);
        webView.setWebViewClient(new MyClient());


        // Wide viewport is turned on only for SDK versions newer than FROYO.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            webView.getSettings().setUseWideViewPort(true);
        }
        webView.requestFocus();
        if(freeMode || (TeleCharge.getCharge()==0) || (TeleCharge.getCharge()==5)){
            webView.loadUrl(url);
        }else{
            DialogUtility.showTwoButtonAlertDialog(activity, android.R.drawable.ic_dialog_alert,
                    properties.getProperty("MSG_NOTIFICATION"), properties.getProperty("TO_SAY_CHARGE"),
                    properties.getProperty("OK"),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // show webview
                            webView.loadUrl(url);
                        }
                    }, properties.getProperty("CANCEL"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling before the first page loads leaves the screen. A start
                            // flow in state 3 is first reset to 1, the same as in goBack.
                            if(FlowManager.getInstance().isStartFlow(3)){
                                FlowManager.getInstance().setStartFlow(1);
                            }
                            activity.onBackPressed();
                            dialog.dismiss();
                        }
                    }, new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            if(FlowManager.getInstance().isStartFlow(3)){
                                FlowManager.getInstance().setStartFlow(1);
                            }
                            activity.onBackPressed();
                            dialog.dismiss();
                        }
                    }, true).show();
        }


        // The WebView itself is the fragment's content, while the inflated action-bar view goes to
        // the action bar.
        return webView;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            // The back key is always consumed here and goes through goBack. Other keys go to the
            // base class.
            case KeyEvent.KEYCODE_BACK: {
                goBack();
            }
            return true;

        }
        return super.onKeyDown(keyCode, event);
    }

    protected void goBack(){
        // Page history inside the WebView is used up before the screen itself is left.
        if(true==webView.canGoBack()){
            webView.goBack();
        }else{
            if(FlowManager.getInstance().isStartFlow(3)){
                FlowManager.getInstance().setStartFlow(1);
            }
            activity.onBackPressed();
        }
    }

    /**
     * Left empty: DratetoWebView account callbacks have no effect on this screen.
     */
    @Override
    public void onForward(DratetoWebView.ForwardAccountsFunctionId functionId, Object param) {

    }

    @Override
    public void onExitApp() {

    }

    @Override
    public void showNewWebPage(String key, String url) {

    }
}

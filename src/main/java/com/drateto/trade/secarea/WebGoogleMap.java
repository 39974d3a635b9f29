/*
 * Fragment that shows a web page under a custom action bar. onCreate reads a title and a URL from
 * its arguments. onCreateView then installs an action bar with that title, a back button and a
 * hidden right button. It builds a JavaScript-enabled WebView that fills a LinearLayout and loads
 * the URL.
 */
package com.drateto.trade.secarea;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.trade.R;
import com.drateto.trade.account.BaseFragment;

public class WebGoogleMap extends BaseFragment {
    private String header;
    private String url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The "Data" array must hold at least two strings: index 0 is the bar title and index 1 is
        // the address to load; a shorter array throws here.
        String[] data = this.fragmentArgs.getStringArray("Data");
        header = data[0];
        url = data[1];
        getView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View actionBarView = inflater.inflate(R.layout.trade_actionbar_normal, container, false);

        getActionBarSafe().setDisplayShowCustomEnabled(true);
        getActionBarSafe().setDisplayShowHomeEnabled(false);
        // Cleared so that the custom view's own background shows through.
        getActionBarSafe().setBackgroundDrawable(null);
        getActionBarSafe().setCustomView(actionBarView);

        TextView text = (TextView) actionBarView.findViewWithTag("Text");
        text.setText(header);

        Button btnLift = (Button) actionBarView.findViewWithTag("BtnLeft");
        // The label comes from the shared message properties under the "BACK" key.
        btnLift.setText(messageProperties.getProperty("BACK"));
        btnLift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });
        View btnRight = actionBarView.findViewWithTag("BtnRight");
        // INVISIBLE rather than GONE keeps the button's space, so the rest of the bar keeps its
        // layout.
        btnRight.setVisibility(View.INVISIBLE);

        ViewGroup rootView = new LinearLayout(activity);

        WebView webview = new WebView(activity);
        webview.setWebViewClient(new MyClient());
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setBuiltInZoomControls(true);
        // A wide viewport together with built-in zoom lets pages laid out for wide screens be
        // zoomed by pinching.
        webview.getSettings().setUseWideViewPort(true);
        webview.requestFocus();
        webview.loadUrl(url);

        rootView.addView(webview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        return rootView;
    }

    /**
     * Returning the default false keeps link navigation inside this WebView instead of handing
     * URLs to another app.
     */
    private class MyClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}

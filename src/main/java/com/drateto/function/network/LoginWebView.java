package com.drateto.function.network;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.function.BaseFragment;

/**
 * Shown when the server list request gave no server but a page (e.g. the sign-in page of a Wi-Fi
 * network): the error message (ErrorMsg, a message key or the text itself), the page the server
 * sent (WebContent) and a button that starts the login again.
 */
public class LoginWebView extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Bundle args = fragmentArgs == null ? new Bundle() : fragmentArgs;

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.BLACK);

        String error = args.getString("ErrorMsg");
        if (error != null) {
            TextView message = new TextView(activity);
            message.setTextColor(Color.WHITE);
            message.setGravity(Gravity.CENTER);
            message.setPadding(16, 16, 16, 16);
            message.setText(messageProperties.getProperty(error, error));
            layout.addView(message);
        }

        WebView webView = new WebView(activity);
        String content = args.getString("WebContent");
        webView.loadDataWithBaseURL(null, content == null ? "" : content, "text/html", "utf-8", null);
        layout.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        Button retry = new Button(activity);
        retry.setText(messageProperties.getProperty("RECONNECT", "重新連線"));
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "LoginManager");
                function.doFunctionEvent(bundle);
            }
        });
        layout.addView(retry);
        return layout;
    }
}

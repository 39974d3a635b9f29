/*
 * Shows a disclaimer page loaded from the app's bundled assets in a web view, with a back button
 * and an agree button. Back pops the fragment stack without recording anything. Agree sets the
 * stored TVIX_CAUTION flag to false, then asks the event listener to open StockDetail for the
 * stock list this fragment was given. The stock list and function name come from the arguments on
 * first creation and from saved state after recreation. onSaveInstanceState writes them back under
 * the same keys, so both paths read matching data.
 */
package com.drateto.function;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.DratetoWebView;

import java.util.ArrayList;

public class RuleConfirmV2 extends RuleConfirm {

    ArrayList<STKItem> stockItems;
    String functionName;


    @Override
    protected void initViews(View view) {

        // Falls back to the built-in title when the properties give no RULE_CONFIRM_TITLE entry.
        String title = properties.getProperty("RULE_CONFIRM_TITLE", "注意事項");
        WebView webView = (DratetoWebView) view.findViewById(R.id.content);
        webView.getSettings().setBuiltInZoomControls(false);
        // A plain WebViewClient makes links inside the disclaimer open in this view instead of
        // handing them to an external browser.
        webView.setWebViewClient(new WebViewClient());

        webView.loadUrl("file:///android_asset/taiwanvix_disclaimer.html");

        ((DratetoTextView) actionBar.findViewById(R.id.actionbar_title)).setText(title);
        ((DratetoTextView) actionBar.findViewById(R.id.actionbar_title)).setTextSize(UICalculator.getRatioWidth(activity, 20));
        ((DratetoTextView) actionBar.findViewById(R.id.actionbar_title)).setGravity(Gravity.CENTER);


        final Button back = (Button) view.findViewById(R.id.back);
        back.setBackgroundResource(SkinUtility.getColor(SkinKey.X00));
        back.setTextColor(SkinUtility.getColor(SkinKey.Z05));
        // Both buttons are given half the screen width and a ratio-scaled size of 18.
        UICalculator.setAutoText(back, properties.getProperty("BACK", ""), (int) (UICalculator.getWidth(activity) / 2f), UICalculator.getRatioWidth(activity, 18));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves without agreeing, so the stored flag and the stock list are left
                // untouched.
                getFragmentManager().popBackStack();
            }
        });


        final Button agree = (Button) view.findViewById(R.id.agree);
        agree.setContentDescription("閱讀並同意");
        agree.setBackgroundResource(SkinUtility.getColor(SkinKey.W03));
        agree.setTextColor(Color.WHITE);
        UICalculator.setAutoText(agree, properties.getProperty("READANDAGREE", ""), (int) (UICalculator.getWidth(activity) / 2f), UICalculator.getRatioWidth(activity, 18));
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SharePreferenceManager sharePreferenceManager = new SharePreferenceManager(getContext());
                // Preferences are loaded before the flag is written.
                sharePreferenceManager.loadPreference();
                sharePreferenceManager.putBoolean("TVIX_CAUTION", false);

                Bundle specificFunc = new Bundle();
                specificFunc.putString("FunctionEvent", "StockDetail");
                specificFunc.putString("FunctionType", "EventManager");

                Bundle config = new Bundle();

                // The stock list is passed on exactly as received, so a missing ItemSet argument
                // arrives as null.
                config.putParcelableArrayList("ItemSet", stockItems);
                // Position 0 opens the detail page on the first stock in the list.
                config.putInt("ItemPosition", 0);
                config.putBoolean("Back", false);

                specificFunc.putBundle("Config", config);

                eventListener.doFunctionEvent(specificFunc);
            }
        });


    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null saved state means first creation, so values come from the arguments. Otherwise
        // the values stored by onSaveInstanceState are used.
        if (savedInstanceState == null) {
            stockItems = arguments.getParcelableArrayList("ItemSet");
            functionName = arguments.getString("FunctionName");

        } else {
            stockItems = savedInstanceState.getParcelableArrayList("ItemSet");
            functionName = savedInstanceState.getString("FunctionName");

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("ItemSet", stockItems);
        outState.putString("FunctionName", functionName);
    }
}

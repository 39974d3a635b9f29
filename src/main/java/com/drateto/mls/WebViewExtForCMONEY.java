/*
 * Web view extension that differs from its base only by reporting the channel name "cmoney".
 */
package com.drateto.mls;

import android.app.Activity;

import com.drateto.trade.view.DratetoWebViewExtImpl;

public class WebViewExtForCMONEY extends DratetoWebViewExtImpl {
    public WebViewExtForCMONEY(Activity activity) {
        super(activity);
    }

    @Override
    public String getChannel() {
        return "cmoney";
    }
}

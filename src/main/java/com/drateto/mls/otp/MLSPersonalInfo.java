/*
 * Points PersonalInfo's CA apply and CA update buttons at Send7014's W7014 request, using the same
 * CaApply and CaUpdate action strings as DoubleAuthHelper's dialog.
 */
package com.drateto.mls.otp;

import android.view.View;

import com.drateto.trade.account.PersonalInfo;

public class MLSPersonalInfo extends PersonalInfo {

    @Override
    protected void bindCaButtons() {
        super.bindCaButtons();
        // Set after super, so these replace any listeners it attached.
        caOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Send7014.sendW7014(activity2, "CaApply");
            }
        });
        caUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Send7014.sendW7014(activity2, "CaUpdate");
            }
        });
    }
}

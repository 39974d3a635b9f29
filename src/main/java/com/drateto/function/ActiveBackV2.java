/*
 * Uses the action bar's left button as the back button and labels it with the BACK message, or
 * empty text when that key is missing.
 */
package com.drateto.function;

import com.drateto.widget.DratetoActionBarButton;

public class ActiveBackV2 extends BaseActiveBack {
    private final boolean DEBUG = false;
    private final String TAG = "ActiveBackV2";

    @Override
    protected void setupBackButton() {
        backButton = (DratetoActionBarButton) rootView.findViewById(R.id.actionbar_left);
        backButton.setText(messageProperties.getProperty("BACK", ""));
    }
}

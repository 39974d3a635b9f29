/*
 * Uses the action bar's left button as the back button, but shows the menu drawable and sizes the
 * button instead of labelling it.
 */
package com.drateto.function;

import android.view.ViewGroup;

import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;

public class ActiveBackV3  extends BaseActiveBack {
    private final boolean DEBUG = false;
    private final String TAG = "ActiveBackV3";

    @Override
    protected void setupBackButton() {
        backButton = (DratetoActionBarButton) rootView.findViewById(R.id.actionbar_left);
        // All three sizes come from UICalculator.getRatioWidth, so the 5-unit margin and the
        // 30-by-30 square scale with screen width.
        backButton.setBackgroundResource(R.drawable.btn_menu);
        ((ViewGroup.MarginLayoutParams) backButton.getLayoutParams()).leftMargin = ((int) UICalculator.getRatioWidth(activity, 5));
        ((ViewGroup.MarginLayoutParams) backButton.getLayoutParams()).width = ((int) UICalculator.getRatioWidth(activity, 30));
        ((ViewGroup.MarginLayoutParams) backButton.getLayoutParams()).height = ((int) UICalculator.getRatioWidth(activity, 30));
    }
}

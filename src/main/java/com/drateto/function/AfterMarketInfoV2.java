/*
 * Subclass of BaseAfterMarketInfo that supplies the list styling hooks and a simple action bar.
 * The list gets a three-unit black divider, a fixed grey row background, a light grey text
 * background, wrap-content row height and skin colour Z05 for text. onCreateView installs the
 * action bar first and then returns the base class's view.
 */
package com.drateto.function;

import android.app.ActionBar;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

public class AfterMarketInfoV2 extends BaseAfterMarketInfo {

    private final String TAG = "AfterMarketInfoV2";
    private final boolean DEBUG = false;

    protected View actionBar;


    @Override
    protected Drawable getDivider() {
        // All three gradient stops are black, so the divider is a solid black line.
        return new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
                new int[]{Color.BLACK, Color.BLACK, Color.BLACK});
    }

    @Override
    protected int getDividerHeight() {
        // The divider thickness scales with screen width through getRatioWidth.
        return (int) UICalculator.getRatioWidth(activity, 3);
    }

    @Override
    protected int setItemBackgroundColor(int position) {
        // Position is ignored, so every row has the same grey background.
        return Color.parseColor("#cecfce");
    }

    @Override
    protected int setItemTextBackgroundColor(int position) {
        return Color.LTGRAY;
    }

    @Override
    protected int setItemResLayoutId() {
        return R.layout.item_menu_common;
    }

    @Override
    protected AbsListView.LayoutParams setItemLayoutParams() {
        return new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected int setItemTextColor() {
        return SkinUtility.getColor(SkinKey.Z05);
    }

    @Override
    public String getShortCutCode() {
        // Returns the fixed shortcut code for this screen.
        return "MENU_I9";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // The BACK button pops the fragment back stack, and the title uses MARKET_INFO_TITLE in
        // white at 20 ratio units, centred.
        actionBar = inflater.inflate(R.layout.actionbar_style_simple,
                container, false);
        DratetoActionBarButton abBackBtn = (DratetoActionBarButton) actionBar
                .findViewById(R.id.actionbar_left);
        abBackBtn
                .setText(messageProperties.getProperty("BACK", ""));
        abBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        DratetoTextView tvTitle = (DratetoTextView) actionBar
                .findViewById(R.id.actionbar_title);
        tvTitle.setTextColor(Color.WHITE);
        tvTitle.setText(messageProperties
                .getProperty("MARKET_INFO_TITLE", ""));
        tvTitle.setTextSize(UICalculator.getRatioWidth(activity, 20));
        tvTitle.setGravity(Gravity.CENTER);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(actionBar);

        // The custom action bar is set before the base class builds the list, and the base class's
        // view is what this fragment shows.
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}

/*
 * Subclass of BaseAfterMarketInfo whose action bar has a menu button that opens the side menu.
 * Rows alternate between skin colours A03 and Z10, with no visible divider, a transparent text
 * background, a fixed row height of 48 ratio units and skin colour Z06 for text. onCreateView
 * installs the action bar and then returns the base class's view.
 */
package com.drateto.function;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;

public class AfterMarketInfoV3 extends BaseAfterMarketInfo {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
        Button back = (Button) view.findViewById(R.id.left);
        back.setBackgroundResource(R.drawable.btn_menu);

        ((ViewGroup.MarginLayoutParams) back.getLayoutParams()).leftMargin = ((int) UICalculator.getRatioWidth(activity, 5));
        ((ViewGroup.MarginLayoutParams) back.getLayoutParams()).width = ((int) UICalculator.getRatioWidth(activity, 30));
        ((ViewGroup.MarginLayoutParams) back.getLayoutParams()).height = ((int) UICalculator.getRatioWidth(activity, 30));

        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                eventListener.switchLeftMenu();
            }
        });

        TextView title = (TextView) view.findViewById(R.id.text);
        title.setText(messageProperties
                .getProperty("MARKET_INFO_TITLE", ""));

        // Shows the custom view without the home icon and clears the action bar background.
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(view);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected Drawable getDivider() {
        // All three gradient stops are transparent, and the height below is 0, so rows touch with
        // no visible line.
        return new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
                new int[]{Color.TRANSPARENT, Color.TRANSPARENT,
                        Color.TRANSPARENT});
    }

    @Override
    protected int getDividerHeight() {
        return 0;
    }

    @Override
    protected int setItemBackgroundColor(int position) {
        // Even positions get A03 and odd positions get Z10, so rows 0, 2 and 4 share one colour
        // and rows 1 and 3 the other.
        if (position % 2 == 0)
            return SkinUtility.getColor(SkinKey.A03);
        else
            return SkinUtility.getColor(SkinKey.Z10);
    }

    @Override
    protected int setItemTextBackgroundColor(int position) {
        return Color.TRANSPARENT;
    }

    @Override
    protected int setItemResLayoutId() {
        return R.layout.item_menu_common;
    }

    @Override
    protected AbsListView.LayoutParams setItemLayoutParams() {
        // The fixed row height scales with screen width, unlike the wrap-content rows of the other
        // subclass.
        return new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) UICalculator
                .getRatioWidth(activity, 48));
    }

    @Override
    protected int setItemTextColor() {
        return SkinUtility.getColor(SkinKey.Z06);
    }
}

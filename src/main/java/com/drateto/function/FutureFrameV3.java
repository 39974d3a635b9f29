/*
 * Supplies a second look for the future-list screen to BaseFutureFrame: arrows shown, search
 * layout hidden, fixed-height rows with alternating skin backgrounds and a skin text color.
 * setActionBar chooses between two bars using the global CommonInfo.isUsingOrderScreenV2 flag. One
 * bar has a menu button that toggles the host's left menu, and the other has a back image that
 * pops the fragment back stack. Both store the title view in the inherited titleView field and
 * install the bar as the custom view.
 */
package com.drateto.function;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;

public class FutureFrameV3 extends BaseFutureFrame {
    private final String TAG = "FutureFrameV3";
    private final boolean DEBUG = false;

    @Override
    protected int getArrowVisibility() {
        return View.VISIBLE;
    }

    @Override
    protected void decorateItemView(View convertView, int index) {
    	// Even indexes get A03 and odd ones Z10, so index 0 is A03, 1 is Z10 and 2 is A03 again; a
    	// color is set for both parities, so a reused view never keeps a previous row's color.
    	if ((index % 2) == 0) {
            convertView.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));
        } else {
            convertView.setBackgroundColor(SkinUtility.getColor(SkinKey.Z10));
        }
    }

    @Override
    protected int getSearchLayoutVisibility() {
        return View.GONE;
    }

    @Override
    protected void setActionBar(LayoutInflater inflater, ViewGroup container) {
        View view;
        // With the order-screen flag off, the older bar with a menu button is used; its title
        // comes from R.id.text and its right button is hidden.
        if (!CommonInfo.isUsingOrderScreenV2) {
            view = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
            Button actionbarLeft = (Button) view.findViewById(R.id.left);
            // The size and margin set below are scaled from the screen width by UICalculator and
            // truncated to int, giving a button of ratio 30 by 30 placed ratio 5 from the left
            // edge.
            actionbarLeft.setBackgroundResource(R.drawable.btn_menu);
            ((ViewGroup.MarginLayoutParams) actionbarLeft.getLayoutParams()).leftMargin = (int) UICalculator.getRatioWidth(activity, 5);
            ((ViewGroup.MarginLayoutParams) actionbarLeft.getLayoutParams()).width = (int) UICalculator.getRatioWidth(activity, 30);
            ((ViewGroup.MarginLayoutParams) actionbarLeft.getLayoutParams()).height = (int) UICalculator.getRatioWidth(activity, 30);

            ((ViewGroup.MarginLayoutParams) actionbarLeft.getLayoutParams()).leftMargin = (int) UICalculator.getRatioWidth(activity, 5);
            ((ViewGroup.MarginLayoutParams) actionbarLeft.getLayoutParams()).width = (int) UICalculator.getRatioWidth(activity, 30);
            ((ViewGroup.MarginLayoutParams) actionbarLeft.getLayoutParams()).height = (int) UICalculator.getRatioWidth(activity, 30);

            actionbarLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    host.switchLeftMenu();
                }
            });
            titleView = view.findViewById(R.id.text);

            View actionbarRight = view.findViewById(R.id.right);
            actionbarRight.setVisibility(View.GONE);
        } else {
            view = inflater.inflate(R.layout.actionbar_style_simple2, container, false);
            ImageView actionbarLeft = (ImageView) view.findViewById(R.id.iv_order_back);
            actionbarLeft.setBackgroundResource(R.drawable.btn_back);
            actionbarLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getFragmentManager().popBackStack();
                }
            });
            titleView = view.findViewById(R.id.actionbar_title);
            ((TextView) titleView).setTextSize(UICalculator.getRatioWidth(activity, 14));
        }

        // Both branches end here; unlike setDisplayOptions, these setters change only the flags
        // they name, and null removes the bar background.
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(view);
    }

    @Override
    protected AbsListView.LayoutParams setItemLayoutParams() {
        // Row height is a fixed ratio width of 48 instead of WRAP_CONTENT, so every row has the
        // same height whatever its text.
        return new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                (int) UICalculator.getRatioWidth(activity, 48));
    }

    @Override
    protected int setItemResLayoutId() {
        return R.layout.item_menu_common_v3;
    }

    @Override
    protected int setItemTextBackgroundColor(int pos) {
        return 0;
    }

    @Override
    protected int setItemTextColor() {
        return SkinUtility.getColor(SkinKey.Z06);
    }
}

/*
 * Configures the add-to-custom-list popup as a variant closed from the bottom. setupHeader puts
 * the bottom_close_button into the inherited headerDeleteButton field and stretches its label
 * across nearly the full screen width. setupListView then removes the list margins and gives the
 * bottom bar the item background and a dark-gray underline, so the list runs straight into the
 * close bar. Counts are hidden, the list names cover all custom list types, and the title comes
 * from a message property rather than from the stock.
 */
package com.drateto.function.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.drateto.function.R;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;

public class CommonAddCustomViewV4 extends BaseCommonAddCustomView {

    private final String TAG = CommonAddCustomViewV4.class.getSimpleName();
    private final boolean DEBUG = false;

    public CommonAddCustomViewV4(Context context) {
        super(context);
    }

    public CommonAddCustomViewV4(Activity activity, IFunction function,
                                 Bundle config, STKItem stk) {
        super(activity, function, config, stk);
    }

    public View getView() {
        return popupView;
    }

    @Override
    protected int getBackButtonBackgroundResource() {
        return SkinUtility.getColor(SkinKey.W01);
    }

    @Override
    protected void setupHeader() {
        // Stores the bottom close button in headerDeleteButton; headerAddButton is not assigned in
        // this class.
        headerDeleteButton = (Button) popupView.findViewById(R.id.bottom_close_button);
        headerDeleteButton.setBackgroundResource(SkinUtility.getColor(SkinKey.W01));
        headerDeleteButton.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 40);
        // The label width is the screen width minus 10 scaled units, at a scaled text size of 20
        // in the Z06 skin color.
        UICalculator.setAutoText(headerDeleteButton, messageProperties.getProperty("CLOSE"), (int) (UICalculator.getWidth(activity) - UICalculator.getRatioWidth(activity, 10)), UICalculator.getRatioWidth(activity, 20), SkinUtility.getColor(SkinKey.Z06));
        headerDeleteButton.setVisibility(View.VISIBLE);
    }

    /**
     * Opaque gray used as the text color for full groups; getFullGroupTextColor parses it on each
     * call.
     */
    private final String LIMIT_TEXT_COLOR = "#ff5c6265";
    @Override
    protected int getFullGroupTextColor() {
        return Color.parseColor(LIMIT_TEXT_COLOR);
    }

    @Override
    protected int getCountVisibility() {
        // GONE rather than INVISIBLE, so the count takes no space in the row.
        return View.GONE;
    }

    @Override
    protected void initData() {
        itemTitles = cloudPortfolioHelper.getListNameArray(activity, EnumSet.CustomListType.ALL);
    }

    @Override
    protected int getItemBackgroundResource() {
        return R.drawable.bg_item_common_add_custom;
    }

    @Override
    protected int getNormalTextColor() {
        return Color.DKGRAY;
    }

    @Override
    protected int getListBackgroundResource() {
        return R.drawable.bg_common_popwindow_head_v3;
    }

    @Override
    protected void setupListView() {

        // The list view's layout params must be LinearLayout.LayoutParams, or this cast throws
        // ClassCastException. Zero margins let the list reach the popup edges.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ((ListView)popupView.findViewById(R.id.listview)).getLayoutParams();
        lp.setMargins(0, 0, 0, 0);

        ((LinearLayout)popupView.findViewById(R.id.bottom_close_button_layout)).setBackgroundResource(getItemBackgroundResource());
        popupView.findViewById(R.id.bottom_close_button_layout_underline).setBackgroundColor(Color.DKGRAY);
        popupView.findViewById(R.id.bottom_close_button_layout_underline).setVisibility(View.VISIBLE);
    }

    @Override
    protected int getRootBackgroundResource() {
        return R.drawable.bg_common_popwindow_head_v3;
    }

    @Override
    protected String getTitleText() {
        // The title is a localized string from messageProperties, not the stock name or code.
        return messageProperties.getProperty("BASE_COMMON_SEARCH_VIEW_V2_CUSTOM_TITLE");
    }
}

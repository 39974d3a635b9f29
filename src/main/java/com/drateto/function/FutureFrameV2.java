/*
 * Supplies the look of a future-list screen to BaseFutureFrame through its overridden hooks. Item
 * arrows are hidden and the search layout is shown. Rows wrap their content on a light gray text
 * background with a skin-provided text color, and items get no per-row decoration. setActionBar
 * builds a simple action bar with a left button that returns to the previous fragment and a
 * centered title view, which it stores in the inherited titleView field.
 */
package com.drateto.function;

import android.app.ActionBar;
import android.graphics.Color;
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

public class FutureFrameV2 extends BaseFutureFrame {
    private final String TAG = "FutureFrameV2";
    private final boolean DEBUG = false;

    // Override Methods.
    @Override
    protected int getArrowVisibility() {
        return View.GONE;
    }

    @Override
    protected void decorateItemView(View convertView, int index) {
        // do nothing.
    }

    @Override
    protected int getSearchLayoutVisibility() {
        return View.VISIBLE;
    }

    @Override
    protected void setActionBar(LayoutInflater inflater, ViewGroup container) {
        // The bar is inflated without being attached to container (false), because it is handed to
        // the action bar as its custom view at the end.
        View view = inflater.inflate(R.layout.actionbar_style_simple, container, false);
        DratetoActionBarButton actionbarLeft = (DratetoActionBarButton) view.findViewById(R.id.actionbar_left);
        actionbarLeft.setContentDescription("返回");
        actionbarLeft.setText(labels.getProperty("BACK", ""));
        actionbarLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        // Assigned to the inherited titleView field rather than a local, so the title stays
        // reachable outside this method after the bar is built.
        titleView = view.findViewById(R.id.actionbar_title);
        ((DratetoTextView) titleView).setTextSize(UICalculator.getRatioWidth(activity, 20));
        ((DratetoTextView) titleView).setGravity(Gravity.CENTER);

        // setDisplayOptions with only DISPLAY_SHOW_CUSTOM clears every other display flag, so the
        // home, title and up parts are hidden and just the custom view shows.
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(view);
    }

    @Override
    protected AbsListView.LayoutParams setItemLayoutParams() {
        return new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected int setItemResLayoutId() {
        return R.layout.item_menu_common_v4;
    }

    @Override
    protected int setItemTextBackgroundColor(int pos) {
        return Color.LTGRAY;
    }

    @Override
    protected int setItemTextColor() {
        return SkinUtility.getColor(SkinKey.Z05);
    }
}

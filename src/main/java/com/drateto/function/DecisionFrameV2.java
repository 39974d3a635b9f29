package com.drateto.function;

import androidx.appcompat.app.ActionBar;
import android.graphics.Color;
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

/**
 * Decision indicator menu with a back button in the action bar; one column of plain rows.
 */
public class DecisionFrameV2 extends BaseDecisionFrame {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.actionbar_style_simple, container, false);
        DratetoActionBarButton actionbarLeft = (DratetoActionBarButton) view.findViewById(R.id.actionbar_left);
        actionbarLeft.setText(messageProperties.getProperty("BACK", ""));
        actionbarLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        DratetoTextView titleView = (DratetoTextView) view.findViewById(R.id.actionbar_title);
        titleView.setTextSize(UICalculator.getRatioWidth(activity, 20));
        titleView.setGravity(Gravity.CENTER);
        titleView.setText(messageProperties.getProperty("DECISION_TITLE", ""));
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(view);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected AbsListView.LayoutParams setItemLayoutParams() {
        return new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected int setColumnNum() {
        return 1;
    }

    @Override
    protected int setItemResLayoutId() {
        return R.layout.item_menu_common_v4;
    }

    @Override
    protected void decorateItem(View view, int position) {
    }

    @Override
    protected int setItemTextBackgroundColor(int i) {
        return Color.LTGRAY;
    }

    @Override
    protected int setItemTextColor() {
        return SkinUtility.getColor(SkinKey.Z05);
    }

    @Override
    protected int getBackgroundColor() {
        return SkinUtility.getColor(SkinKey.A03);
    }
}

package com.drateto.function;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;

import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

/**
 * Smart stock selection with the simple action bar (actionbar_style_simple): back button and the
 * title SMART_CHOOSE_STOCK_TITLE.
 */
public class SmartChooseStockV3 extends BaseSmartChooseStock {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        View bar = inflater.inflate(R.layout.actionbar_style_simple, container, false);
        DratetoActionBarButton left = (DratetoActionBarButton) bar.findViewById(R.id.actionbar_left);
        left.setText(messageProperties.getProperty("BACK", ""));
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        DratetoTextView title = (DratetoTextView) bar.findViewById(R.id.actionbar_title);
        title.setTextSize(UICalculator.getRatioWidth(activity, 20));
        title.setGravity(Gravity.CENTER);
        title.setText(messageProperties.getProperty("SMART_CHOOSE_STOCK_TITLE", ""));
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(bar);
        }
        return view;
    }
}

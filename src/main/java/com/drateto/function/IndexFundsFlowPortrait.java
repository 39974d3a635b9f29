/*
 * Portrait variant of IndexFundsFlow that builds its own action bar around the view made by the
 * parent. onAttach takes the title from the FunctionName argument and marks the frame portrait.
 * onCreateView picks one of two bar layouts by CommonInfo.showMode and wires a back control that
 * pops the back stack. It also wires a rotate button that asks the host to open the landscape
 * variant. Each resume reloads data.
 */
package com.drateto.function;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

public class IndexFundsFlowPortrait extends IndexFundsFlow {
    /**
     * Typed as View so it can hold either the plain view from the multi-window bar or the
     * DratetoActionBarButton from the other bar.
     */
    private View back;
    /**
     * Typed as ImageView, which also covers the ImageButton cast in the multi-window branch.
     */
    private ImageView btnRight;
    private String titleName;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // arguments must already be set and hold FunctionName when this runs; the string is kept
        // for the title text set in onCreateView.
        titleName = arguments.getString("FunctionName");
        isLandscape = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The parent's view is created first and is what this method returns; the inflated bar is
        // only handed to the action bar, never added to rootView.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        View view;
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            view = inflater.inflate(R.layout.actionbar_normal_v2_image_button, container, false);
            back = view.findViewById(R.id.left);
            TextView title = (TextView) view.findViewById(R.id.text);

            back.setBackgroundResource(R.drawable.btn_back_2);
            btnRight = (ImageButton) view.findViewById(R.id.right);

            btnRight.setImageResource(R.drawable.ic_screen_rotate);
            btnRight.setBackgroundResource(SkinUtility.getColor(SkinKey.W00));

            title.setTextColor(Color.WHITE);
            title.setText(titleName);
        } else {
            view = inflater.inflate(R.layout.actionbar_style_image, container, false);

            back = (DratetoActionBarButton) view.findViewById(R.id.actionbar_left);
            ((DratetoActionBarButton) back).setText(labels.getProperty("BACK", ""));

            btnRight = (ImageView) view.findViewById(R.id.actionbar_right);

            btnRight.setImageResource(R.drawable.ic_screen_rotate);
            btnRight.setBackgroundResource(SkinUtility.getColor(SkinKey.W00));
            btnRight.setContentDescription("旋轉按鈕");
            // Set after the skin background, so in old-version mode this selector replaces it.
            if(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {
                btnRight.setBackgroundResource(R.drawable.phn_btn_selector_transparent);
            }

            DratetoTextView title = (DratetoTextView) view.findViewById(R.id.actionbar_title);
            title.setTextSize(UICalculator.getRatioWidth(activity, 20));
            title.setGravity(Gravity.CENTER);
            title.setText(titleName);
        }

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The event bundle names the function type and event and nests a Config bundle
                // with the market and a title. Market 01ZZ takes the POW_FUNDS_FLOW label, and any
                // other market takes OTC_FUNDS_FLOW. marketType must be non-null here.
                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                Bundle config = new Bundle();
                config.putString("MarketType", marketType);
                config.putString("FunctionName", marketType.equals("01ZZ") ? labels.getProperty("POW_FUNDS_FLOW") : labels.getProperty("OTC_FUNDS_FLOW"));
                bundle.putString("FunctionEvent", "IndexFundsFlowLandscape");
                bundle.putBundle("Config", config);
                host.doFunctionEvent(bundle);
            }
        });

        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(view);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        queryData();
    }
}

/*
 * Shows the app's patent notices inside the shared system-info layout. onCreate loads the message
 * strings and the content text size. onCreateView then picks an action bar for the display mode
 * and hides the layout's general content section. It fills the patent section with one white,
 * auto-sized text view for each comma-separated entry of the "PATENTS" config property. The back
 * button pops this fragment.
 */
package com.drateto.function;

import android.app.ActionBar;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.function.util.Utility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

public class PatentFrame extends BaseFragment {

    private final String TAG = "PatentFrame";
    private final boolean DEBUG = false;
    private View layout_2 = null;
    private View down = null;
    private View actionbar = null;
    private View back;
    private View title;

    private TextView item1;
    private TextView item2;
    private TextView item3;
    private TextView item4;
    private View btnRight;

    private int ContentLines = 39;

    /**
     * Text size unit for each patent line, read from resources in loadRes; it must be set before
     * onCreateView uses it.
     */
    private int CONTEXT_TEXT_SIZE;

    private void loadRes() {
        CONTEXT_TEXT_SIZE = Utility.getResInteger(activity,R.integer.patent_frame_context_text_size);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        messageProperties = CommonUtility.getMessageProperties(activity);

        loadRes();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        layout_2 = inflater.inflate(R.layout.fragment_system_info_common, container, false);

        // Multi-window mode uses the v2 bar with a white title; other modes use the simple bar
        // with a localized back label and a centered title.
        if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW){
            actionbar = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
            back = actionbar.findViewById(R.id.left);
            back.setBackgroundResource(R.drawable.btn_back_2);
            title = actionbar.findViewById(R.id.text);
            ((TextView) title).setTextColor(Color.WHITE);
            ((TextView) title).setText(messageProperties.getProperty("PATENT_TITLE", ""));
        }else{
            actionbar = inflater.inflate(R.layout.actionbar_style_simple, container, false);
            back = actionbar.findViewById(R.id.actionbar_left);
            ((DratetoActionBarButton) back).setText(
                    messageProperties.getProperty("BACK", ""));
            title = actionbar.findViewById(R.id.actionbar_title);
            ((DratetoTextView) title).setTextSize(UICalculator.getRatioWidth(activity, 20));
            ((DratetoTextView) title).setGravity(Gravity.CENTER);
            ((DratetoTextView) title).setText(messageProperties.getProperty("PATENT_TITLE", ""));
        }

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        // Only the custom view is shown, so the inflated bar replaces the standard title.
        actionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar().setCustomView(actionbar);

        //隱藏其他資訊
        LinearLayout llContentView = (LinearLayout) layout_2.findViewById(R.id.contentView);
        llContentView.setVisibility(View.GONE);

        LinearLayout llPatentView = (LinearLayout) layout_2.findViewById(R.id.patentView);
        // Entries are split on commas without trimming, e.g. "A, B" gives "A" and " B". Trailing
        // empty pieces are dropped by split, so "A,B," still gives two lines.
        String patents = configProperties.getProperty("PATENTS");
        String[] patentArray = patents.split(",");
        for (int i = 0; i < patentArray.length; i++) {
            TextView tv = new TextView(activity);
            tv.setTextColor(Color.WHITE);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int margin = 5;
            // Adds 5 px side margins and no vertical margin to each line.
            params.setMargins(margin, 0, margin, 0);

            tv.setLayoutParams(params);
            // Each line may use the full screen width, and setAutoText fits the text to it using
            // the scaled size unit.
            int width = (int) UICalculator.getWidth(activity);
            float unitRatio = UICalculator.getRatioWidth(activity, CONTEXT_TEXT_SIZE);
            UICalculator.setAutoText(tv, patentArray[i], width, unitRatio);
            llPatentView.addView(tv);
        }

        return layout_2;
    }
}

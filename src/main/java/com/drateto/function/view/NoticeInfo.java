/*
 * Fragment that lists notice entries whose codes and names come from the comma-separated
 * NOTICE_SET_CODE and NOTICE_SET_NAME properties. onCreate splits them into parallel lists, and
 * onCreateView installs a custom action bar whose back button pops the back stack, then builds one
 * row per name tagged with its code. A shared listener maps the tapped row's tag to an
 * EventManager event Bundle sent through functionListener.doFunctionEvent.
 */
package com.drateto.function.view;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.ActionBar;

import com.drateto.function.BaseFragment;
import com.drateto.function.R;
import com.drateto.function.util.Utility;
import com.drateto.loginflow.FlowManager;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

import java.util.ArrayList;

/**
 * 顯示公告資訊之頁面
 */

public class NoticeInfo extends BaseFragment {

    /**
     * 選單
     */
    private LinearLayout layout_2 = null;
    /**
     * actionbar
     */
    private View actionbar = null;
    /**
     * btnLeft
     */
    private DratetoActionBarButton back;

    /**
     * title
     */
    private DratetoTextView title;
    /**
     * btnRight
     */
    private DratetoActionBarButton btnRight;

    /**
     * 存放公告名稱之ArrayList
     */
    private ArrayList<String> noticeName = new ArrayList<String>();
    /**
     * 存放公告代號之ArrayList
     */
    private ArrayList<String> noticeCode = new ArrayList<String>();

    /**
     * 主要字型大小
     */
    private int MAIN_TEXT_SIZE;
    /**
     * 提示字型大小
     */
    private int HINT_TEXT_SIZE;

    /**
     * Called at the end of onCreate, so MAIN_TEXT_SIZE is set before onCreateView sizes the row
     * text.
     */
    private void loadRes(){
        MAIN_TEXT_SIZE = Utility.getResInteger(context, R.integer.system_setting_custom_main_text_size);
        HINT_TEXT_SIZE = Utility.getResInteger(context, R.integer.system_setting_custom_hint_text_size);
    }

    private OnClickListener onClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Every row built in onCreateView carries its notice code as its tag.
            final String tag = v.getTag().toString();
            // Both the literal code and the one built from CommonInfo.prodID open the same MTK1
            // event; functionID passes the actual tag so the handler can tell them apart.
            if (tag.equals("L_MB_MTK1") || tag.equals("L_MB_" + CommonInfo.prodID + "1")) {
                Bundle eventBundle = new Bundle();
                eventBundle.putString("FunctionType", "EventManager");
                eventBundle.putString("FunctionEvent", "L_MB_MTK1");// MTK系列說明事件
                Bundle config = new Bundle();
                config.putString("functionName", getProperties(context).getProperty("L_MB_MTK1"));
                config.putString("functionID", tag);
                eventBundle.putBundle("Config", config);
                functionListener.doFunctionEvent(eventBundle);
            } else if (tag.equals("L_MB_MTK2") || tag.equals("L_MB_" + CommonInfo.prodID + "2")) {
                Bundle eventBundle = new Bundle();
                eventBundle.putString("FunctionType", "EventManager");
                eventBundle.putString("FunctionEvent", "L_MB_MTK2");// MTK系列說明事件
                Bundle config = new Bundle();// 傳遞額外資料之config
                config.putString("functionName", getProperties(context).getProperty("L_MB_MTK2"));
                config.putString("functionID", tag);
                eventBundle.putBundle("Config", config);
                functionListener.doFunctionEvent(eventBundle);
            }
            // A separate if rather than else; no tag can match both branches, and a tag that
            // matches none does nothing.
            if (tag.equals("LoginHtml")) {
                // 證券商公告
                Bundle eventBundle = new Bundle();
                eventBundle.putString("FunctionType", "EventManager");
                eventBundle.putString("FunctionEvent", "SECURITIES_NOTIFICATION");
                Bundle config = new Bundle();
                // The login web URL from FlowManager's back data is the single element of Param.
                config.putStringArray("Param", new String[]{FlowManager.getInstance().getBackData().getLoginWebUrl()});
                eventBundle.putBundle("Config", config);
                functionListener.doFunctionEvent(eventBundle);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing property falls back to an empty string.
        String code_str = this.properties.getProperty("NOTICE_SET_CODE", "");
        String name_str = this.properties.getProperty("NOTICE_SET_NAME", "");

        String[] code_array = code_str.split(",");
        String[] name_array = name_str.split(",");

        // The names set the row count, and the code at the same index becomes that row's tag, so
        // the code property needs at least as many entries as the name property.
        for (int i = 0; i < name_array.length; i++) {

            noticeCode.add(i, code_array[i]);
            noticeName.add(i, name_array[i]);
        }
        this.loadRes();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ActionBar.DISPLAY_SHOW_CUSTOM is needed for
        // setCustomView to show the inflated bar.
        actionbar = inflater.inflate(R.layout.actionbar_style_simple, container, false);
        back = (DratetoActionBarButton) actionbar.findViewById(R.id.actionbar_left);
        // Labels come from the fragment's properties rather than string resources.
        back.setText(getProperties(context).getProperty("BACK", ""));
        back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        btnRight = (DratetoActionBarButton) actionbar.findViewById(R.id.actionbar_right);
        title = (DratetoTextView) actionbar.findViewById(R.id.actionbar_title);
        // A base size of 20, scaled by the screen-width ratio.
        title.setTextSize(UICalculator.getRatioWidth(context, 20));
        title.setGravity(Gravity.CENTER);
        title.setText(getProperties(context).getProperty("NOTICEINFORMATION"));
        getActionBarHelper().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBarHelper().setCustomView(actionbar);

        // Built in code as a vertical, full-width container holding one inflated row per notice.
        layout_2 = new LinearLayout(context);
        layout_2.setOrientation(LinearLayout.VERTICAL);
        layout_2.setBackgroundColor(Color.BLACK);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout_2.setLayoutParams(llp);

        int item_num = noticeName.size();
        for (int i = 0; i < item_num; ++i) {
            // The container is passed only for layout params; each row is attached by the addView
            // call below.
            View item_view = inflater.inflate(R.layout.system_setting_custom_item, container, false);
            final TextView name = (TextView) item_view.findViewById(R.id.item);
            // The text is fitted to three quarters of the screen width minus a scaled margin of
            // 10; on a 1080-pixel screen that is 810 minus the scaled margin.
            UICalculator.setAutoText(name, noticeName.get(i), (int) (UICalculator.getWidth(context) * 3.0f / 4.0f - UICalculator.getRatioWidth(context, 10)), UICalculator.getRatioWidth(context, MAIN_TEXT_SIZE, true),
                    Color.WHITE);
            TextView hint = (TextView) item_view.findViewById(R.id.hint);
            hint.setVisibility(View.GONE);
            final LinearLayout rightLayout = (LinearLayout) item_view.findViewById(R.id.right);
            // A 15 by 15 scaled arrow image is added to each row's right container.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) UICalculator.getRatioWidth(context, 15), (int) UICalculator.getRatioWidth(context, 15));
            lp.gravity = Gravity.CENTER;
            ImageView angleImage = new ImageView(context);
            angleImage.setScaleType(ScaleType.FIT_XY);
            angleImage.setImageResource(R.drawable.btn_more_right);
            rightLayout.addView(angleImage, lp);
            item_view.setOnClickListener(onClickListener);
            // The click listener reads this tag when clicked, so the order of these two calls does
            // not matter.
            item_view.setTag(noticeCode.get(i));
            layout_2.addView(item_view);
        }

        return layout_2;
    }

}

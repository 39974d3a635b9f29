package com.drateto.function;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.utility.DialogUtility;

/**
 * Option T quote of the V2 skin: the portrait title (actionbar_option_t_frame) holds the product
 * and month, which opens the month list, between the previous and next product's buttons.
 */
public class OptionTFrameV2 extends BaseOptionTFrame {

    @Override
    public int setDVTextColor() {
        return SkinUtility.getColor(SkinKey.A16);
    }

    @Override
    public int setDVNormalTextColor() {
        return SkinUtility.getColor(SkinKey.A08);
    }

    /**
     * A background resource of the strike column.
     */
    @Override
    public int setDVDataBackgroundColor() {
        return R.color.deep_gray;
    }

    @Override
    public int setTitleBackqgoundColor() {
        return SkinUtility.getColor(SkinKey.A15);
    }

    @Override
    public int setTitleTextColor() {
        return SkinUtility.getColor(SkinKey.A04);
    }

    @Override
    public int setCallPutHeight() {
        return (int) UICalculator.getRatioWidth(activity, 24);
    }

    /**
     * The arrow beside the title, shown while there is more than one month to choose from.
     */
    @Override
    public void showActionBarTitleSpinnerIco() {
        Drawable arrow = null;
        if (monthNames != null && monthNames.length > 1) {
            arrow = getResources().getDrawable(R.drawable.b_btn_actionbar_down_n);
            arrow.setBounds(0, 0, (int) UICalculator.getRatioWidth(activity, 25), (int) UICalculator.getRatioWidth(activity, 25));
        }
        titleMonthView.setCompoundDrawablePadding((int) UICalculator.getRatioWidth(activity, 5));
        titleMonthView.setCompoundDrawables(null, null, arrow, null);
    }

    @Override
    public TextView getActionBarTitle() {
        return titleMonthView;
    }

    @Override
    public void setSubTitleVisibleStatus() {
        contentView.findViewById(R.id.option_t_frame_vertical_sub_title_main_layout).setVisibility(View.VISIBLE);
    }

    /**
     * Puts the portrait title into the action bar; the previous and next buttons query that
     * product's first month.
     */
    @Override
    public void setVerticalActionBar() {
        titleMonthView = (TextView) actionBarView.findViewById(R.id.option_t_frame_title_month);
        verticalUpBtn = actionBarView.findViewById(R.id.option_t_frame_vertical_up_btn);
        verticalDnBtn = actionBarView.findViewById(R.id.option_t_frame_vertical_dn_btn);
        verticalUpBtn.getLayoutParams().width = verticalDnBtn.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 48);
        UICalculator.setAutoText((TextView) verticalUpBtn, getResources().getString(R.string.BtnPageUp), (int) UICalculator.getRatioWidth(activity, 48), buttonTextSize, -1);
        UICalculator.setAutoText((TextView) verticalDnBtn, getResources().getString(R.string.BtnPageDown), (int) UICalculator.getRatioWidth(activity, 48), buttonTextSize, -1);
        verticalUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchBtnStatus(true);
                isMonthAll = false;
                if (optionProductsIndex > 0) {
                    optionProductsIndex--;
                }
                inMonth = "";
                queryOptEx();
            }
        });
        verticalDnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchBtnStatus(true);
                isMonthAll = false;
                if (optionProductsIndex < functionIds.size() - 1) {
                    optionProductsIndex++;
                }
                inMonth = "";
                queryOptEx();
            }
        });
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(actionBarView);
    }

    @Override
    public void setVerticalSelectMonthText(String functionName, String inMonth, boolean isPortrait) {
        UICalculator.setAutoText(titleMonthView, String.format("%s%s%s", functionName, inMonth, messageProperties.getProperty("MONTH_NAME")),
                (int) (UICalculator.getWidth(activity) / 2f), UICalculator.getRatioWidth(activity, 18), SkinUtility.getColor(SkinKey.A08));
    }

    /**
     * The month list; a month picked queries its chain (a name with ALL_NAME: all of its
     * contracts).
     */
    @Override
    public View.OnClickListener titleClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                monthDialog = DialogUtility.showMenuAlertDialog(activity, monthNames, messageProperties.getProperty("CHANGE_MONTH_DIALOG_TITLE", "切換月份"), true, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                        isMonthAll = monthNames[which].contains(messageProperties.getProperty("ALL_NAME"));
                        inMonth = monthNames[which].split(messageProperties.getProperty("MONTH_NAME"))[0];
                        queryOptEx();
                        monthDialog.dismiss();
                    }
                });
            }
        };
    }
}

/*
 * Fills BaseIndexQuoteFrame with a single-column list whose titles and quote codes come from the
 * comma-separated settings 09_Name and 09_Code. Rows have a fixed ratio height of 48 and
 * alternating skin backgrounds. The action bar's menu button toggles the host's left menu.
 */
package com.drateto.function;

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

public class IndexQuoteFrameCN extends BaseIndexQuoteFrame {
    private final String TAG = "IndexQuoteFrameCN";
    private final boolean DEBUG = false;

    @Override
    protected int getHeaderColor() {
        return SkinUtility.getColor(SkinKey.A03);
    }

    @Override
    protected String[] getTitleNames() {
        // String.split drops trailing empty entries, so a value ending in a comma yields no blank
        // title; the 09_Name key must be present, or split is called on null.
        return settings.getProperty("09_Name").split(",");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The action bar is set up before the parent builds the content view, and the parent's
        // view is returned unchanged.
        View view = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
        Button actionbarLeft = (Button) view.findViewById(R.id.left);
        actionbarLeft.setBackgroundResource(R.drawable.btn_menu);
        actionbarLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.switchLeftMenu();
            }
        });
        TextView titleView = (TextView) view.findViewById(R.id.text);
        titleView.setText(labels.getProperty("INDEX_QUOTE_TITLE", ""));

        // These setters change only the flags they name, leaving other display options as they
        // were, and null removes the bar background.
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(view);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public int setColumnNum() {
        return 1;
    }

    @Override
    public AbsListView.LayoutParams setItemLayoutParams() {
        return new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                (int) UICalculator.getRatioWidth(activity, 48));
    }

    @Override
    public int setItemResLayoutId() {
        return R.layout.item_menu_common_v3;
    }

    @Override
    public int setItemTextBackgroundColor(int pos) {
        return 0;
    }

    @Override
    public int setItemTextColor() {
        return SkinUtility.getColor(SkinKey.Z06);
    }

    @Override
    protected String[] getQuoteCodes() {
        return settings.getProperty("09_Code").split(",");
    }

    @Override
    protected void styleRow(View view, int position) {
    	// Row 0 gets A03, row 1 Z10 and row 2 A03 again; both branches set a color, so a reused
    	// row view never keeps an earlier one.
    	if ((position % 2) == 0) {
            view.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));
        } else {
            view.setBackgroundColor(SkinUtility.getColor(SkinKey.Z10));
        }
	}
}

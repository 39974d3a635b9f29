/*
 * Configures BaseOptionFrameList with a visible search row, a simple action bar whose back button
 * pops the back stack, and the v4 item layout. Rows use wrap-content height, Z05 text on a light
 * gray text background and no arrow, and they get no per-row changes.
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

public class OptionFrameListV2 extends BaseOptionFrameList {
	private final String TAG = "OptionFrameListV2";
	private final boolean DEBUG = false;
	
	/**
	 * Kept as a protected field so subclasses can reach the inflated action bar after setActionBar
	 * has run.
	 */
	protected View actionBarView;

	@Override
	protected int getSearchLayoutVisibility() {
		return View.VISIBLE;
	}

	@Override
	protected void setActionBar(LayoutInflater inflater, ViewGroup container) {
		actionBarView = inflater.inflate(R.layout.actionbar_style_simple, container, false);
		DratetoActionBarButton btnLeft = (DratetoActionBarButton) actionBarView.findViewById(R.id.actionbar_left);
		btnLeft.setText(messageProperties.getProperty("BACK", ""));
		btnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});

		DratetoTextView tvTitle = (DratetoTextView) actionBarView.findViewById(R.id.actionbar_title);
		tvTitle.setTextSize(UICalculator.getRatioWidth(activity, 20));
		tvTitle.setGravity(Gravity.CENTER);
		tvTitle.setText(messageProperties.getProperty("OPTION_TITLE", ""));

		// Unlike V3, this bar uses display options, which show only the custom view.
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(actionBarView);
	}

	@Override
	protected int setItemResLayoutId() {
		return R.layout.item_menu_common_v4;
	}

	@Override
	protected int setItemTextColor() {
		return SkinUtility.getColor(SkinKey.Z05);
	}

	@Override
	protected AbsListView.LayoutParams setItemLayoutParams() {
		// Rows size to their content, unlike the fixed-height rows of V3.
		return new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
	}
	
	@Override
	protected int getArrowVisibility() {
		return View.GONE;
	}

	/**
	 * Left empty, so rows keep the background from the item layout.
	 */
	@Override
	protected void customizeItemView(final View convertView, final int position) {
		
	}
	
	@Override
	protected int setItemTextBackgroundColor(int position) {
		// Every row gets the same light gray text background, whatever its position.
		return Color.LTGRAY;
	}
}

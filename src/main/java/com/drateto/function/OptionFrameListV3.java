/*
 * Configures BaseOptionFrameList with the search row hidden and an action bar chosen by
 * CommonInfo.isUsingOrderScreenV2. Rows have a fixed height, alternate between two skin colors and
 * show an arrow. The text background is transparent so the row color shows through.
 */
package com.drateto.function;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;

public class OptionFrameListV3 extends BaseOptionFrameList {
	private final String TAG = "OptionFrameListV3";
	private final boolean DEBUG = false;

	@Override
	protected int getSearchLayoutVisibility() {
		return View.GONE;
	}

	@Override
	protected void setActionBar(LayoutInflater inflater, ViewGroup container) {
		View actionBarView;
		// When the flag is false, the bar has a menu button that toggles the side menu and a
		// hidden right button. When it is true, a back image pops the back stack and the title
		// falls back to a built-in text if the message key is missing.
		if (!CommonInfo.isUsingOrderScreenV2) {
			actionBarView = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
			Button btnLeft = (Button) actionBarView.findViewById(R.id.left);
			btnLeft.setBackgroundResource(R.drawable.btn_menu);
			((ViewGroup.MarginLayoutParams)btnLeft.getLayoutParams()).leftMargin = 
					(int)UICalculator.getRatioWidth(activity, 5);
			((ViewGroup.MarginLayoutParams)btnLeft.getLayoutParams()).width = 
					(int)UICalculator.getRatioWidth(activity, 30);
			((ViewGroup.MarginLayoutParams)btnLeft.getLayoutParams()).height =
					(int)UICalculator.getRatioWidth(activity, 30);
			btnLeft.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					function.switchLeftMenu();
				}
			});

			TextView tvTitle = (TextView) actionBarView.findViewById(R.id.text);
			tvTitle.setText(messageProperties.getProperty("OPTION_TITLE", ""));
			
			View right = actionBarView.findViewById(R.id.right);
			right.setVisibility(View.GONE);
		}
		else {
			actionBarView = inflater.inflate(R.layout.actionbar_style_simple2, container, false);
			ImageView btnBack = (ImageView)actionBarView.findViewById(R.id.iv_order_back);
			btnBack.setBackgroundResource(R.drawable.btn_back_2);
			btnBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getFragmentManager().popBackStack();
				}
			});
			
			TextView tvTitle = (TextView)actionBarView.findViewById(R.id.actionbar_title);
			tvTitle.setTextSize(UICalculator.getRatioWidth(activity, 14));
			tvTitle.setText(messageProperties.getProperty("SELECT_PLEASE", "請選擇"));
		}

		// Shows the custom view, hides the home area and clears the bar's background drawable, all
		// on the same ActionBar.
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setBackgroundDrawable(null);
		getActionBar().setCustomView(actionBarView);
	}

	@Override
	protected int setItemResLayoutId() {
		return R.layout.item_menu_common_v3;
	}

	@Override
	protected int setItemTextColor() {
		return SkinUtility.getColor(SkinKey.Z06);
	}

	@Override
	protected AbsListView.LayoutParams setItemLayoutParams() {
		// Each row is 48 ratio units high, converted by UICalculator for the current screen.
		return new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)UICalculator.getRatioWidth(activity, 48));
	}
	
	@Override
	protected int getArrowVisibility() {
		return View.VISIBLE;
	}

	@Override
	protected void customizeItemView(final View convertView, final int position) {
		// Even positions use A03 and odd positions use Z10, so position 0 gets A03, position 1
		// gets Z10 and position 2 gets A03 again.
		if (position % 2 == 0) {
			convertView.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));
		} else {
			convertView.setBackgroundColor(SkinUtility.getColor(SkinKey.Z10));
		}
	}
	
	@Override
	protected int setItemTextBackgroundColor(int position) {
		// Transparent, so the alternating row color set in customizeItemView shows behind the
		// text.
		return Color.TRANSPARENT;
	}
	
}

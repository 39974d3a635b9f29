/*
 * Gives the HK quote list the same styling as the CN V3 screen: rows alternate skin colours A03
 * and Z10, have a height of 48 scaled units, show skin colour Z06 text on a transparent background
 * and have no header rows. The action bar's left button toggles the host's left menu and the right
 * button is hidden. Unlike the CN version, the title view is only looked up and stored, and no
 * text is set on it here.
 */
package com.drateto.function;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;

public class TypeQuoteHKV3 extends BaseTypeQuoteHK {

	private final String TAG = "TypeQuoteHKV3";
	private final boolean DEBUG = false;
	
	@Override
	protected void setItemBackground(View itemView, int position) {
		// Even positions use A03 and odd positions use Z10, so row 3 gets Z10.
		if(position % 2 == 0)
			itemView.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));
		else
			itemView.setBackgroundColor(SkinUtility.getColor(SkinKey.Z10));			
	}
	
	@Override
	protected AbsListView.LayoutParams setItemLayoutParams() {
		// Rows fill the list width, and their height is 48 units scaled through
		// UICalculator.getRatioWidth.
		return new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) UICalculator.getRatioWidth(this.context, 48));
	}

	@Override
	protected int getHeaderCount() {
		return 0;
	}

	@Override
	protected int setItemResLayoutId() {
		return R.layout.item_menu_common_v3;
	}
	
	@Override
	protected void setActionBar(LayoutInflater inflater, ViewGroup container) {
		// attachToRoot is false so the inflated bar can become the action bar's custom view.
		View custom = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
		
		Button left = (Button)custom.findViewById(R.id.left);
		left.setBackgroundResource(R.drawable.btn_menu);
		
		((MarginLayoutParams) left.getLayoutParams()).leftMargin = (int) UICalculator.getRatioWidth(this.context, 5);
		((MarginLayoutParams) left.getLayoutParams()).width = (int) UICalculator.getRatioWidth(this.context, 30);
		((MarginLayoutParams) left.getLayoutParams()).height = (int) UICalculator.getRatioWidth(this.context, 30);
		

		((MarginLayoutParams) left.getLayoutParams()).leftMargin = (int) UICalculator.getRatioWidth(this.context, 5);
		((MarginLayoutParams) left.getLayoutParams()).width = (int) UICalculator.getRatioWidth(this.context, 30);
		((MarginLayoutParams) left.getLayoutParams()).height = (int) UICalculator.getRatioWidth(this.context, 30);
		
		left.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the host's left menu each time the button is tapped.
				host.switchLeftMenu();
			}
		});
		
		// Stored in the inherited titleView field with no text assigned.
		titleView = (TextView)custom.findViewById(R.id.text);
		View right = custom.findViewById(R.id.right);
		
		// GONE frees the right button's space in the bar.
		right.setVisibility(View.GONE);
		
		// Custom display on, home off and no background, so only the inflated view shows.
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setBackgroundDrawable(null);
		getActionBar().setCustomView(custom);
	}

	@Override
	protected int setItemTextColor() {
		return SkinUtility.getColor(SkinKey.Z06);
	}

	@Override
	protected int setItemTextBackgroundColor(int position) {
		return Color.TRANSPARENT;
	}

}

/*
 * Supplies the CN quote list's row styling and action bars as overrides of BaseTypeQuoteCN. Rows
 * alternate between two skin colours, have a fixed height scaled to screen width, use the v3 item
 * layout and have no header rows. Both action bars inflate the same layout, style the left button
 * the same way, hide the right button and install the custom view. In the normal bar the left
 * button opens the host's left menu. In the back bar the left button resets the inherited market,
 * title, codes and names to the CN list, then posts message 1 to the handler to reload.
 */
package com.drateto.function;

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

public class TypeQuoteCN_V3 extends BaseTypeQuoteCN {
	private final String TAG = "TypeQuoteCNV3";
	private final boolean DEBUG = false;
	
	@Override
	protected void setItemBackground(View itemView, int position) {
		// Even positions get skin colour A03 and odd positions get Z10, so rows 0, 1 and 2 get
		// A03, Z10 and A03.
		if(position % 2 == 0)
			itemView.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));
		else
			itemView.setBackgroundColor(SkinUtility.getColor(SkinKey.Z10));			
	}

	@Override
	protected void setActionBar(LayoutInflater inflater, ViewGroup container) {
		// attachToRoot is false so the view is not added to container and can be handed to the
		// action bar as its custom view.
		View custom = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
		
		Button left = (Button)custom.findViewById(R.id.left);
		left.setBackgroundResource(R.drawable.btn_menu);
		
		((MarginLayoutParams) left.getLayoutParams()).leftMargin = (int) UICalculator.getRatioWidth(this.context, 5);
		((MarginLayoutParams) left.getLayoutParams()).width = (int) UICalculator.getRatioWidth(this.context, 30);
		((MarginLayoutParams) left.getLayoutParams()).height = (int) UICalculator.getRatioWidth(this.context, 30);
		

		((MarginLayoutParams) left.getLayoutParams()).leftMargin = (int) UICalculator.getRatioWidth(this.context, 5);
		((MarginLayoutParams) left.getLayoutParams()).width = (int) UICalculator.getRatioWidth(this.context, 30);
		((MarginLayoutParams) left.getLayoutParams()).height = (int) UICalculator.getRatioWidth(this.context, 30);
		
		// Uses the inherited host to toggle the left menu each time the button is tapped.
		left.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				host.switchLeftMenu();
			}
		});
		
		// Keeps the title view in the inherited titleView field and shows the title current at
		// build time.
		titleView = (TextView)custom.findViewById(R.id.text);
		((TextView) titleView).setText(title);
		View right = custom.findViewById(R.id.right);
		
		// GONE rather than INVISIBLE, so the right button takes no space in the bar.
		right.setVisibility(View.GONE);
		
		// Turning custom display on, turning home off and clearing the background leaves only the
		// inflated view visible.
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
		// Zero is the int for a fully transparent colour, so item text gets no background tint.
		return 0;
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
	protected void setBackActionBar(LayoutInflater inflater, ViewGroup container) {
		View custom = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
		
		Button left = (Button)custom.findViewById(R.id.left);
		left.setBackgroundResource(R.drawable.btn_back_2);
		
		((MarginLayoutParams) left.getLayoutParams()).leftMargin = (int) UICalculator.getRatioWidth(this.context, 5);
		((MarginLayoutParams) left.getLayoutParams()).width = (int) UICalculator.getRatioWidth(this.context, 30);
		((MarginLayoutParams) left.getLayoutParams()).height = (int) UICalculator.getRatioWidth(this.context, 30);
		

		((MarginLayoutParams) left.getLayoutParams()).leftMargin = (int) UICalculator.getRatioWidth(this.context, 5);
		((MarginLayoutParams) left.getLayoutParams()).width = (int) UICalculator.getRatioWidth(this.context, 30);
		((MarginLayoutParams) left.getLayoutParams()).height = (int) UICalculator.getRatioWidth(this.context, 30);
		
		left.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// go back to the CN market list and reload it
				TypeQuoteCN_V3.this.quoteType = 1;
				market = "CN";
				title = configProperties.getProperty("TYPE_QUOTE_CN_TITLE");
				// The keys are built from market, giving "CN_Code" and "CN_Name", and each
				// comma-separated value becomes an array, so "A,B" yields two entries.
				codes = properties.getProperty(market + "_Code").split(",");
				names = properties.getProperty(market + "_Name").split(",");
				// Posted only after every field is reassigned, so the reload sees the new market,
				// title, codes and names.
				handler.sendEmptyMessage(1);
			}
		});
		
		// The title is set once, when the bar is built; the click handler's later change to title
		// does not write to this view.
		titleView = (TextView)custom.findViewById(R.id.text);
		((TextView) titleView).setText(title);
		View right = custom.findViewById(R.id.right);
		
		right.setVisibility(View.GONE);
		
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setBackgroundDrawable(null);
		getActionBar().setCustomView(custom);
	}
}

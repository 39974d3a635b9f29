/*
 * Supplies the US-market version of a quote list screen by filling in the hooks of
 * BaseTypeQuoteUS: two action bar builders, the row layout and height, striped row colours and the
 * text colour. Both action bars inflate the same layout, size the left button from the screen
 * width through UICalculator, hide the right button and keep the centre TextView in titleView.
 * They differ only in the left button: in setBackActionBar it resets the shared fields quoteType,
 * market, title, codes and names and then signals handler, while in setActionBar it toggles the
 * left menu.
 */
package com.drateto.function;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;
import androidx.appcompat.app.ActionBar;

import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;

public class TypeQuoteUSV3 extends BaseTypeQuoteUS{

	private final String TAG = "TypeQuoteUSV3";
	private final boolean DEBUG = false;

	@Override
	protected void setBackActionBar(LayoutInflater inflater, ViewGroup container) {
		// attachToRoot is false because the view is handed to the action bar as its custom view,
		// not added to container.
		View actionBar = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
		Button mButton = (Button) actionBar.findViewById(R.id.left);
		mButton.setBackgroundResource(R.drawable.btn_back_2);
		
		((ViewGroup.MarginLayoutParams) mButton.getLayoutParams()).leftMargin = (int) UICalculator.getRatioWidth(activity, 5);
		((ViewGroup.MarginLayoutParams) mButton.getLayoutParams()).width = (int) UICalculator.getRatioWidth(activity, 30);
		((ViewGroup.MarginLayoutParams) mButton.getLayoutParams()).height = (int) UICalculator.getRatioWidth(activity, 30);
		
		((ViewGroup.MarginLayoutParams) mButton.getLayoutParams()).leftMargin = (int) UICalculator.getRatioWidth(activity, 5);
		((ViewGroup.MarginLayoutParams) mButton.getLayoutParams()).width = (int) UICalculator.getRatioWidth(activity, 30);
		((ViewGroup.MarginLayoutParams) mButton.getLayoutParams()).height = (int) UICalculator.getRatioWidth(activity, 30);

		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reset to the US market list and refresh
				quoteType = 1;
				// market must be set before the two property keys below are built from it,
				// e.g. "US_Code" and "US_Name". If either property is missing, getProperty returns
				// null and split throws.
				market = "US";
				title = messageProperties.getProperty("TYPE_QUOTE_US_TITLE");
				codes = configProperties.getProperty(market + "_Code").split(",");
				names = configProperties.getProperty(market + "_Name").split(",");
				// Sent only after every field above is set, so the code handling message 1 on
				// handler reads the new market, codes and names.
				handler.sendEmptyMessage(1);				
			}
		});
		// Kept in titleView so other code can change the title later; the next line shows the
		// current title.
		titleView = ((TextView) actionBar.findViewById(R.id.text));
		((TextView) actionBar.findViewById(R.id.text)).setText(title);

		View rightButton = actionBar.findViewById(R.id.right);
		// GONE rather than INVISIBLE, so the hidden button takes no room in the bar.
		rightButton.setVisibility(View.GONE);

		// Setting DISPLAY_SHOW_CUSTOM alone replaces all other display flags,
		// so only the custom view set next is shown.
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(actionBar);
	}

	@Override
	protected int getHeaderCount() {
		// Tells the base class there are no header rows ahead of the items.
		return 0;
	}

	@Override
	protected void setItemBackground(View view, int position) {
		// Alternates stripes by row: position 0 gets A03, position 1 gets Z10, position 2 gets A03
		// again, and so on.
		if(position%2==0)
			view.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));
		else 
			view.setBackgroundColor(SkinUtility.getColor(SkinKey.Z10));
	}

	/**
	 * Action bar for the top-level state. Unlike setBackActionBar, the left button opens the left
	 * menu.
	 */
	@Override
	protected void setActionBar(LayoutInflater inflater, ViewGroup container) {
		View actionBar = inflater.inflate(R.layout.actionbar_normal_v2 ,container, false);
		Button mButton = (Button) actionBar.findViewById(R.id.left);
		mButton.setBackgroundResource(R.drawable.btn_menu);
		
		((ViewGroup.MarginLayoutParams) mButton.getLayoutParams()).leftMargin = (int) UICalculator.getRatioWidth(activity, 5);
		((ViewGroup.MarginLayoutParams) mButton.getLayoutParams()).width = (int) UICalculator.getRatioWidth(activity, 30);
		((ViewGroup.MarginLayoutParams) mButton.getLayoutParams()).height = (int) UICalculator.getRatioWidth(activity, 30);
		
		((ViewGroup.MarginLayoutParams) mButton.getLayoutParams()).leftMargin = (int) UICalculator.getRatioWidth(activity, 5);
		((ViewGroup.MarginLayoutParams) mButton.getLayoutParams()).width = (int) UICalculator.getRatioWidth(activity, 30);
		((ViewGroup.MarginLayoutParams) mButton.getLayoutParams()).height = (int) UICalculator.getRatioWidth(activity, 30);
		
		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				function.switchLeftMenu();
			}
		});
		titleView = ((TextView) actionBar.findViewById(R.id.text));
		((TextView) actionBar.findViewById(R.id.text)).setText(title);

		View rightButton = actionBar.findViewById(R.id.right);
		rightButton.setVisibility(View.GONE);

		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(actionBar);
	}

	@Override
	protected AbsListView.LayoutParams setItemLayoutParams() {
		// Rows fill the list width and are 48 ratio units tall, so row height scales with screen
		// width like the action bar buttons.
		return new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				(int) UICalculator.getRatioWidth(activity, 48));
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
	protected int setItemTextBackgroundColor(int mthirdItemId) {
		// Returns 0 for every id; as a colour int, 0 is fully transparent.
		return 0;
	}

}

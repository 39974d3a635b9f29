/*
 * Supplies the HK quote list's row styling and action bar as overrides of BaseTypeQuoteHK. Rows
 * wrap their content height, draw text on light grey and use the v4 item layout, and the list
 * reports eight header rows. The action bar's left button pops the fragment back stack. When the
 * config property SubBrokerageOrderHK is "Y", a right button appears. Tapping it sends a
 * SubBrokerageOrder event to the host if a stored "qac" preference exists, and shows an alert if
 * not.
 */
package com.drateto.function;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import androidx.appcompat.app.ActionBar;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.utility.DialogUtility;

public class TypeQuoteHKV2 extends BaseTypeQuoteHK {
	private final String TAG = "TypeQuoteHKV2";
	private final boolean DEBUG = false;
	
	/**
	 * Sets nothing, so each row keeps the background its layout defines.
	 */
	@Override
	protected void setItemBackground(View itemView, int position) {
	}
	
	@Override
	protected int setItemTextColor() {
		return SkinUtility.getColor(SkinKey.Z05);
	}

	@Override
	protected int setItemTextBackgroundColor(int position) {
		return Color.LTGRAY;
	}

	@Override
	protected AbsListView.LayoutParams setItemLayoutParams() {
		return new  AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected void setActionBar(LayoutInflater inflater, ViewGroup container) {
		View custom = inflater.inflate(R.layout.actionbar_style_simple, container, false);
		
		DratetoActionBarButton mabb = (DratetoActionBarButton) custom.findViewById(R.id.actionbar_left);
		// The label comes from the "BACK" config entry and is empty when that key is absent.
		mabb.setText(configProperties.getProperty("BACK", ""));
		mabb.setOnClickListener(new DratetoActionBarButton.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns to the previous fragment on the back stack instead of reloading the
				// list.
				getFragmentManager().popBackStack();
			}
		});
		
		// Only the size and alignment are set here; the size is 20 units scaled to screen width.
		titleView = (DratetoTextView) custom.findViewById(R.id.actionbar_title);
		((DratetoTextView) titleView).setTextSize(UICalculator.getRatioWidth(context, 20));
		((DratetoTextView) titleView).setGravity(Gravity.CENTER);
		
		// Defaults to "N" when the key is missing, so the right button stays hidden unless the
		// value is exactly "Y".
		if(CommonUtility.getConfigProperties(context).getProperty("SubBrokerageOrderHK", "N").equals("Y")) {
			mabb = (DratetoActionBarButton) custom.findViewById(R.id.actionbar_right);
			mabb.setTextColor(0xFF24adf6);
			mabb.setBackgroundResource(R.drawable.frame_24adf6);
			mabb.setText(TradeImpl.accInfo.getMessage("Apply_For_Real_Time_Stocks_HK"));
			mabb.setVisibility(View.VISIBLE);
			mabb.setOnClickListener(new DratetoActionBarButton.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Preferences are loaded on each tap, so a "qac" entry saved after the bar was
					// built is still found.
					SharePreferenceManager spManager = new SharePreferenceManager(context);
					spManager.loadPreference();
					
					// Only checks that "qac" is present, not what its value is.
					if(spManager.contains("qac")) {
						Bundle bundle = new Bundle();
						bundle.putString("FunctionType", "EventManager");
						bundle.putString("FunctionEvent", "SubBrokerageOrder");
						// The FunctionType and FunctionEvent keys tell the host to run the
						// SubBrokerageOrder event.
						host.doFunctionEvent(bundle);
					} else {
						DialogUtility.showSimpleAlertDialog(context, "\u7533\u8acb\u9023\u7d50\u5931\u6548\uff0c\u8acb\u806f\u7d61\u5ba2\u670d\u3002").show();
					}
				}
			});
		}
		
		// DISPLAY_SHOW_CUSTOM alone hides the home, title and other standard action bar parts
		// are hidden.
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		// Set after the display options, so the custom view is the only part of the bar that is
		// shown.
		getActionBar().setCustomView(custom);
	}

	@Override
	protected int setItemResLayoutId() {
		return R.layout.item_menu_common_v4;
	}
	
	@Override
	protected int getHeaderCount() {
		// Reports eight header rows, where the V3 screens report none.
		return 8;
	}
}

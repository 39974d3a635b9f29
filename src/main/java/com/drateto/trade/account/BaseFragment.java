/*
 * The trade property tables and preference manager are loaded in onCreate and the property tables
 * are cleared in onDetach, so they are usable only between those two calls. onActivityCreated
 * resizes the active back window when it is already showing, and each onResume triggers a float
 * icon refresh.
 */
package com.drateto.trade.account;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.utility.Logger;
import com.drateto.trade.R;
import com.drateto.trade.model.ITradeDrateto;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.CommonUtility;

import java.util.Properties;

/**
 * The trade screens' fragment: the app's BaseFragment plus the trade parts (the trade preference
 * store, the trade icon properties, the active back window and the float icon refresh).
 */
public class BaseFragment extends com.drateto.function.BaseFragment
{
    protected Properties tradeIconProperties;
	protected SharePreferenceManager preferenceManager;
	/**
	 * Starts true and changes only through setActiveReportEnable.
	 */
	private boolean isActiveReportEnable = true;

	protected final int titleTextSize = 18, subtitleTextSize = 16, smallTextSize = 12, smallGap = 5, bottomMenuHeight = 60, toolbarHeight = 35;

	public boolean isActiveReportEnable() { return this.isActiveReportEnable; }

	@Override
    public void onActivityCreated(Bundle savedInstanceState)
	{
        super.onActivityCreated(savedInstanceState);
        // Only when isActiveBackNew is set and the host activity implements ITradeDrateto;
        // otherwise the window is left as it is.
        if (ACCInfo.getInstance().isActiveBackNew && this.activity instanceof ITradeDrateto)
        {
            ActiveBackNew actBack = ((ITradeDrateto)this.activity).getActiveBack(this.activity);
            if (actBack.isShowing())
            {
                // The second argument is 0 unless the button menu exists and is not GONE (an
                // INVISIBLE menu still counts), in which case it is the toolbar_height dimension
                // in pixels.
                int paddingHeight = 0;
                if (this.function.getButtonMenu() != null && this.function.getButtonMenu().getVisibility() != View.GONE) {
                    paddingHeight = getResources().getDimensionPixelSize(R.dimen.toolbar_height);
                }
                actBack.movePopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, paddingHeight, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
	}

	@Override
    public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Trade screens turn the custom left menu off.
		setUseCustomLeftMenu(false);
		preferenceManager = TradeUtility.getSharedPreferences(activity);
		tradeIconProperties = CommonUtility.getTradeIconProperties(activity);
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		// messageProperties and configProperties are inherited fields; they are null after detach,
		// so subclasses must not read them then.
		messageProperties = null;
		configProperties = null;
		tradeIconProperties = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.debug("BaseFragment: " + this.getClass().getSimpleName());
		TradeImpl.change.notifyFloatIconChangeView();
	}

	public void setActiveReportEnable(boolean isActiveReportEnable) { this.isActiveReportEnable = isActiveReportEnable;	}
}

package com.drateto.trade.account;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.network.INetworkListener;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.utility.Logger;
import com.drateto.trade.R;
import com.drateto.trade.model.ITradeDrateto;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.trade.ITradeFragmentEvent;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.CommonUtility;

import java.util.Properties;

/**
 * function stays null when the activity is not an IFunction. ShowBottomMenu, setBottomMenu and
 * sendFunctionEvent then throw.
 */
public class BaseFragment extends Fragment implements ITradeFragmentEvent
{
    public  static final String EVENT_MANAGER = "EventManager";
	public static final String BUNDLE_BACK = "Back";
	public static final String BUNDLE_CONFIG = "Config";	
	public static final String BUNDLE_FUNCTION_EVENT = "FunctionEvent";
	public static final String BUNDLE_FUNCTION_TYPE = "FunctionType";
	
	protected boolean viewDestroyed;
	protected ActionBar actionBar;
	protected Activity activity;
	protected Bundle fragmentArgs;
	protected Fragment ownFragment;
	protected IFunction function;
    protected Properties messageProperties, configProperties, tradeIconProperties;
	protected SharePreferenceManager preferenceManager;
	private boolean isActiveReportEnable = true;

	protected WindowManager windowManager;

	protected boolean needsNetworkListener;
	protected INetworkListener networkListener;
	protected final int titleTextSize = 18, subtitleTextSize = 16, smallTextSize = 12, smallGap = 5, bottomMenuHeight = 60, toolbarHeight = 35;
	
	protected WindowManager.LayoutParams tendyLayoutParams = null;
	public ImageView TendyButton;
	protected boolean stopped = false;
	protected boolean composite = false;
	protected boolean compositeChild = false;
	
	private void setActionBarDefault(ActionBar actionBar)
	{
		actionBar.setDisplayShowTitleEnabled(false);
	}

	public void ShowBottomMenu(boolean show)
	{
		if(show){
			function.setBottomMenuEnable(true);
		}else{
			function.setBottomMenuEnable(false);
		}
	}
	
	public String getShortCutCode()
	{
		return null;
	}

	/**
	 * The old listener is removed first so at most one is registered per fragment. The key is
	 * toString(), and removal must use the same key.
	 */
	protected void registerNetworkListener()
	{
		removeNetworkStatusListener();
		networkListener = new INetworkListener() {
			public void onNetworkStatusChanged(NetworkStatus networkStatus) {
				handleNetworkStatus(networkStatus);
			}
		};
		NetworkManager.getInstance().appendNetworkListener(this.toString(), networkListener);
	}
	
	/**
	 * Adds a 64x64 overlay at 0,0. TYPE_SYSTEM_ALERT requires the system overlay permission.
	 * onPause removes the view, so call this again after resuming.
	 */
	public void initTendyView(){
		windowManager = (WindowManager)activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		tendyLayoutParams = new WindowManager.LayoutParams();
		tendyLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		tendyLayoutParams.format = 1;
		tendyLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		tendyLayoutParams.x = 0;
		tendyLayoutParams.y = 0;
		tendyLayoutParams.width = 64;
		tendyLayoutParams.height = 64;
		TendyButton = new ImageView(activity);
		setupTendyView();
		windowManager.addView(TendyButton, tendyLayoutParams);
	}
	
	public boolean isActiveReportEnable() { return this.isActiveReportEnable; }

	public boolean isNeedChangeAddStockPage() {
		return false;
	}

	public boolean isShowOldMode() {
		return CommonInfo.showMode == 1;
	}
	
	protected void setupTendyView(){
		
	}
	
	protected String[] getConfigStrings(String key)
	{
		if (configProperties == null) {
			configProperties = CommonUtility.getConfigProperties(activity);
		}
		try
		{
			// getProperty returns null for non-String values, so a String[] stored directly is
			// returned as is. A String is split on commas, e.g. "a,b" gives {"a","b"}. Any other
			// type returns null.
			return configProperties.getProperty(key) == null ? (String[])configProperties.get(key) : configProperties.getProperty(key).split(",");
		}
		catch (Exception e) {}
		return null;
	}

	/**
	 * Stays null when the activity is not an AppCompatActivity or has no action bar, since
	 * setActionBarDefault then throws and the exception is caught.
	 */
	protected ActionBar getActionBarSafe()
	{
		if (actionBar == null) {
			try {
				actionBar = ((AppCompatActivity)activity).getSupportActionBar();
				setActionBarDefault(actionBar);
			}
			catch (Exception e) {
				actionBar = null;
			}
		}
		return actionBar;
	}

	protected void handleNetworkStatus(NetworkStatus networkStatus) {}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState)
	{
        super.onActivityCreated(savedInstanceState);
        if (ACCInfo.getInstance().isActiveBackNew && this.activity instanceof ITradeDrateto)
        {
            ActiveBackNew actBack = ((ITradeDrateto)this.activity).getActiveBack(this.activity);
            if (actBack.isShowing())
            {
                int paddingHeight = 0;
                // The back popup is offset by the toolbar height only while the button menu exists
                // and is not GONE.
                if (this.function.getButtonMenu() != null && this.function.getButtonMenu().getVisibility() != View.GONE) {
                    paddingHeight = getResources().getDimensionPixelSize(R.dimen.toolbar_height);
                }
                actBack.movePopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, paddingHeight, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
	}

	/**
	 * Runs before onCreate, so activity and function are ready there. fragmentArgs is replaced
	 * only by non-null arguments.
	 */
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		this.activity = activity;
		try
		{
			actionBar = ((AppCompatActivity)activity).getSupportActionBar();
			setActionBarDefault(actionBar);
		}
		catch (Exception e) {
			actionBar = null;
		}
		try {
			function = (IFunction)activity;
		}
		catch (ClassCastException e) {
			function = null;
		}
		if (getArguments() != null) {
			fragmentArgs = getArguments();
		}
	}

	@Override
    public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// This casts getActivity() directly, so a non-IFunction activity throws here, unlike
		// onAttach.
		setUseCustomLeftMenu(false);
		ownFragment = this;
		preferenceManager = TradeUtility.getSharedPreferences(activity);
		configProperties = CommonUtility.getConfigProperties(activity);
		messageProperties = CommonUtility.getMessageProperties(activity);
		tradeIconProperties = CommonUtility.getTradeIconProperties(activity);

		// A fresh start reads the flags from the arguments. A recreation reads them from the
		// Bundle saved under BUNDLE_CONFIG. "Composite" changes only when present;
		// "CompositeChild" defaults to false.
		if (savedInstanceState == null) {
			if (fragmentArgs != null) {
				if (fragmentArgs.containsKey("Composite")) {
					composite = fragmentArgs.getBoolean("Composite");
				}
				compositeChild = fragmentArgs.getBoolean("CompositeChild");
			}
		} else {
			if (activity == null) activity = getActivity();
			if (ownFragment == null) ownFragment = this;
			if (function == null) {
				try {
					function = (IFunction)activity;
				} catch (ClassCastException e) {
					function = null;
				}
			}
			if (savedInstanceState.containsKey(BUNDLE_CONFIG)) {
				fragmentArgs = savedInstanceState.getBundle(BUNDLE_CONFIG);
				if (fragmentArgs.containsKey("Composite")) {
					composite = fragmentArgs.getBoolean("Composite");
				}
				compositeChild = fragmentArgs.getBoolean("CompositeChild");
			}
		}


		int sdkVersion = PhoneInfo.sdkVersionCode;
		// On SDK 11 and above a subclass can choose ADJUST_NOTHING through softKeyBoardLockScreen.
		// Otherwise the window pans.
		if (sdkVersion >= 11) {
			if (softKeyBoardLockScreen()) {
				activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
			} else {
				activity.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			}
		} else {
			activity.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		viewDestroyed = false;
		// Registered per view and removed in onDestroyView, so the listener follows the view
		// lifecycle.
		if (true == needsNetworkListener) {
			registerNetworkListener();
		}
		getActionBarSafe().show();
		stopped = false;
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		viewDestroyed = true;
		removeNetworkStatusListener();
		getActionBarSafe().show();
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		// Only configProperties is reloaded on demand (getConfigStrings). The other properties
		// stay null until onCreate runs again.
		messageProperties = null;
		configProperties = null;
		tradeIconProperties = null;
	}

	@Override
	public boolean onFragmentRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return false;
	}
	
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return super.onOptionsItemSelected(item);
	}

	public void onPause()
	{
		super.onPause();
		// windowManager is non-null only after initTendyView has added TendyButton.
		if(windowManager != null){
			windowManager.removeView(TendyButton);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.debug("BaseFragment: " + this.getClass().getSimpleName());
		TradeImpl.change.notifyFloatIconChangeView();
	}

	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Saved so onCreate can restore the composite flags on recreation.
		if (fragmentArgs != null) {
			outState.putBundle(BUNDLE_CONFIG, fragmentArgs);
		}
	}

	public void onStart() {
		super.onStart();
		
		stopped = false;
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		stopped = true;
	}

	@Override
	public void refreshAll(String parser) {}

	public boolean removeNetworkStatusListener()
	{
		if (networkListener != null) {
			NetworkManager.getInstance().removeNetworkListener(this.toString());
			networkListener = null;
			return true;
		}
		return false;
	}

	public void setActiveReportEnable(boolean isActiveReportEnable) { this.isActiveReportEnable = isActiveReportEnable;	}

	public void setBackData(int actionBack, Bundle bundle) {}

	public void setBottomMenu()
	{
		boolean isOldStyle = CommonInfo.showMode == 1;
		if (isOldStyle) {
			function.setBottomMenu();
		}
	}
	
	protected void sendEventToManager(String event, Bundle config)
	{
		sendFunctionEvent(EVENT_MANAGER, event, config);
	}

	protected void sendFunctionEvent(String type, String event, Bundle config)
	{
		Bundle args = new Bundle();
		args.putString(BUNDLE_FUNCTION_TYPE, type);
		args.putString(BUNDLE_FUNCTION_EVENT, event);
		// config may be null.
		args.putBundle(BUNDLE_CONFIG, config);
		function.doFunctionEvent(args);
	}

	public void setUseCustomLeftMenu(boolean useCustomMenu) {
		((IFunction)getActivity()).setUseCustomLeftMenu(useCustomMenu);
	}

	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
	}

	public boolean softKeyBoardLockScreen(){
		return false;
	}
}

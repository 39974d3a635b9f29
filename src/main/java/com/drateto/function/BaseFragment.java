package com.drateto.function;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.drateto.function.util.Utility;
import com.drateto.network.INetworkListener;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFragmentEvent;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.portfolio.ICloudPortfolioHelper;
import com.drateto.variable.object.portfolio.IPortfolioHelper;
import com.drateto.variable.object.trade.ITradeFragmentEvent;
import com.drateto.variable.utility.CommonUtility;

import java.util.Properties;

/**
 * Base of the app's screens. It holds the host activity (which is also the IFunction that opens
 * screens, shows the progress dialog and drives the bottom menu), the screen's arguments, the
 * message and config properties and the action bar, and it relays network status changes to the
 * screen when the screen asks for them before its view is made.
 *
 * The same objects are reached by the screens under several names (activity, mActivity, context,
 * mContext; function, callback, host, progressHelper, ...; fragmentArgs, arguments, args, config,
 * ...): all of them are set here, at the same time, to the same object.
 *
 * com.drateto.trade.account.BaseFragment is the trade module's copy of this class with the same
 * member names; it can extend this one and keep only its trade-specific parts.
 */
public class BaseFragment extends Fragment implements IFragmentEvent, ITradeFragmentEvent
{
	public static final String EVENT_MANAGER = "EventManager";
	public static final String BUNDLE_BACK = "Back";
	public static final String BUNDLE_CONFIG = "Config";
	public static final String BUNDLE_FUNCTION_EVENT = "FunctionEvent";
	public static final String BUNDLE_FUNCTION_TYPE = "FunctionType";

	protected boolean viewDestroyed, isViewDestroyed;
	protected ActionBar actionBar;
	protected Fragment ownFragment, fragment;

	// the host activity
	public Activity activity;
	protected Activity mActivity, hostActivity;
	protected Context context, mContext;

	// the host as the app's function interface
	protected IFunction function, callback, functionCallback, mFunctionCallback, functionHost, host, eventCallback,
			frameHost, functionListener, eventListener, mainFrame, bottomMenu, baseActivity, mainActivity,
			progressDialog, progressDialogs, mProgressController, functionController, eventHandler,
			mFunctionHost, customListener, bottomMenuHost, eventManager, functionEventHandler;
	public IFunction progressHelper, controller;

	// the screen's arguments
	protected Bundle fragmentArgs, arguments, args, config, settings, mConfig, mArguments, extras,
			fragmentConfig, configBundle, mFragmentSettings, mSettings;

	public Properties messageProperties;
	protected Properties properties, messages, strings, languageProperties, languageProps, mMessageProperties, StringProperties, labels;
	protected Properties configProperties, mConfigProperties;

	// the host's portfolio helpers
	protected IPortfolioHelper portfolioData, stockListUtil;
	protected ICloudPortfolioHelper cloudHelper, cloudPortfolioHelper, listNameUtil, customListManager;

	protected boolean needsNetworkListener, networkListening, networkListenerEnabled, mListenNetworkStatus, mCustomView,
			mCustomActionBar, mUseCustomActionBar, mLazyLoad;
	protected INetworkListener networkListener;

	// set before onCreateView by screens that put their own view in the action bar
	protected boolean useCustomActionBar, useCustomTitle;

	// the floating "tendy" button (initTendyView)
	protected WindowManager windowManager;
	protected WindowManager.LayoutParams tendyLayoutParams = null;
	public ImageView TendyButton;

	protected boolean stopped = false;
	protected boolean composite = false, isCompositeMode = false;
	public boolean isComposite = false;
	protected boolean compositeChild = false, isSubWindow = false;

	protected boolean isNewStockDetail, newStockDetail;
	protected boolean viewCreated, isViewCreated;
	protected boolean isActive;
	protected boolean isDestroyed, mIsDestroyed, mIsDetached, isDetached;

	// the screen is stopped, under the names the fund screens use
	protected boolean isInBackground, mSilentMode;

	private void setActionBarDefault(ActionBar actionBar)
	{
		actionBar.setDisplayShowTitleEnabled(false);
	}

	private void setHost(Activity activity)
	{
		this.activity = activity;
		mActivity = activity;
		hostActivity = activity;
		context = activity;
		mContext = activity;
		IFunction f;
		try {
			f = (IFunction)activity;
		}
		catch (ClassCastException e) {
			f = null;
		}
		function = f;
		callback = f;
		functionCallback = f;
		mFunctionCallback = f;
		functionHost = f;
		host = f;
		eventCallback = f;
		frameHost = f;
		controller = f;
		functionListener = f;
		eventListener = f;
		mainFrame = f;
		bottomMenu = f;
		baseActivity = f;
		mainActivity = f;
		progressDialog = f;
		progressDialogs = f;
		mProgressController = f;
		functionController = f;
		eventHandler = f;
		functionEventHandler = f;
		mFunctionHost = f;
		bottomMenuHost = f;
		eventManager = f;
		customListener = f;
		progressHelper = f;
		if (f != null) {
			portfolioData = f.getPortfolioHelper();
			stockListUtil = portfolioData;
			cloudHelper = f.getCloudPortfolioHelper();
			cloudPortfolioHelper = cloudHelper;
			listNameUtil = cloudHelper;
			customListManager = cloudHelper;
		}
	}

	private void setArgs(Bundle bundle)
	{
		fragmentArgs = bundle;
		arguments = bundle;
		args = bundle;
		config = bundle;
		settings = bundle;
		mConfig = bundle;
		mArguments = bundle;
		extras = bundle;
		fragmentConfig = bundle;
		configBundle = bundle;
		mFragmentSettings = bundle;
		mSettings = bundle;
	}

	private void setStopped(boolean value)
	{
		stopped = value;
		isInBackground = value;
		mSilentMode = value;
	}

	private void setComposite(boolean value)
	{
		composite = value;
		isComposite = value;
		isCompositeMode = value;
	}

	private void loadProperties()
	{
		configProperties = CommonUtility.getConfigProperties(activity);
		messageProperties = CommonUtility.getMessageProperties(activity);
		properties = messageProperties;
		messages = messageProperties;
		strings = messageProperties;
		languageProperties = messageProperties;
		languageProps = messageProperties;
		StringProperties = messageProperties;
		mMessageProperties = messageProperties;
		labels = messageProperties;
		mConfigProperties = configProperties;
	}

	public void ShowBottomMenu(boolean show)
	{
		function.setBottomMenuEnable(show);
	}

	public String getShortCutCode()
	{
		return null;
	}

	/** The arguments the screen was opened with (after a recreation: the saved ones). */
	public Bundle getConfig()
	{
		return fragmentArgs;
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

	public boolean removeNetworkStatusListener()
	{
		if (networkListener != null) {
			NetworkManager.getInstance().removeNetworkListener(this.toString());
			networkListener = null;
			return true;
		}
		return false;
	}

	/**
	 * Called with each network status change while the listener is registered. The screens
	 * override this hook under one of its names: handleNetworkStatus, onNetworkStatus,
	 * onNetworkStatusChanged, onServerStatusChanged or notifyNetworkStatusChanged2; each default
	 * passes the status on to the next name.
	 */
	protected void handleNetworkStatus(NetworkStatus networkStatus)
	{
		onNetworkStatus(networkStatus);
	}

	protected void onNetworkStatus(NetworkStatus networkStatus)
	{
		onNetworkStatusChanged(networkStatus);
	}

	protected void onNetworkStatusChanged(NetworkStatus networkStatus)
	{
		onServerStatusChanged(networkStatus);
	}

	protected void onServerStatusChanged(NetworkStatus networkStatus)
	{
		notifyNetworkStatusChanged2(networkStatus);
	}

	protected void notifyNetworkStatusChanged2(NetworkStatus networkStatus) {}

	public boolean isNeedChangeAddStockPage()
	{
		return false;
	}

	public boolean isShowOldMode()
	{
		return CommonInfo.showMode == CommonInfo.SHOW_MODE_SINGLE_WINDOW && !CommonInfo.isNewOneMode;
	}

	/**
	 * A config value as an array: a String[] stored as is, or a String split on commas.
	 */
	protected String[] getConfigStrings(String key)
	{
		if (configProperties == null) {
			configProperties = CommonUtility.getConfigProperties(activity);
		}
		try
		{
			return configProperties.getProperty(key) == null ? (String[])configProperties.get(key) : configProperties.getProperty(key).split(",");
		}
		catch (Exception e) {}
		return null;
	}

	/** The config properties (for the screens that ask with a context). */
	protected Properties getConfig(Context context)
	{
		return CommonUtility.getConfigProperties(context);
	}

	protected Properties getSystemProperties(Context context)
	{
		return CommonUtility.getConfigProperties(context);
	}

	protected Properties getLoginProperties(Context context)
	{
		return CommonUtility.getConfigProperties(context);
	}

	/** The message properties (for the screens that ask with a context). */
	protected Properties getAppProperties(Context context)
	{
		return CommonUtility.getMessageProperties(context);
	}

	protected Properties getProperties(Context context)
	{
		return CommonUtility.getMessageProperties(context);
	}

	protected Properties getStrings(Context context)
	{
		return CommonUtility.getMessageProperties(context);
	}

	protected Properties getSettingsProperties(Context context)
	{
		return CommonUtility.getMessageProperties(context);
	}

	protected Properties getMessageProperties(Context context)
	{
		return CommonUtility.getMessageProperties(context);
	}

	protected Properties loadMessageProperties(Context context)
	{
		return CommonUtility.getMessageProperties(context);
	}

	protected Properties getAlertProperties(Context context)
	{
		return CommonUtility.getMessageProperties(context);
	}

	protected Properties getTextProperties(Context context)
	{
		return CommonUtility.getMessageProperties(context);
	}

	/** Whether the config properties hold the key. */
	protected boolean hasSetting(String key)
	{
		if (configProperties == null) {
			configProperties = CommonUtility.getConfigProperties(activity);
		}
		return configProperties.containsKey(key);
	}

	protected String[] loadSettingValues(String key)
	{
		return getConfigStrings(key);
	}

	protected String[] getStringArray(String key)
	{
		return getConfigStrings(key);
	}

	protected String[] getPropertyArray(String key)
	{
		return getConfigStrings(key);
	}

	/**
	 * Stays null when the activity is not an AppCompatActivity or has no action bar.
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

	protected ActionBar actionBar()
	{
		return getActionBarSafe();
	}

	protected ActionBar getActionBar()
	{
		return getActionBarSafe();
	}

	protected ActionBar getSupportActionBar()
	{
		return getActionBarSafe();
	}

	protected ActionBar supportActionBar()
	{
		return getActionBarSafe();
	}

	protected ActionBar getCustomActionBar()
	{
		return getActionBarSafe();
	}

	protected ActionBar getActionBarCompat()
	{
		return getActionBarSafe();
	}

	protected ActionBar getFragmentActionBar()
	{
		return getActionBarSafe();
	}

	protected ActionBar getActionBarHelper()
	{
		return getActionBarSafe();
	}

	protected ActionBar getToolbar()
	{
		return getActionBarSafe();
	}

	protected ActionBar actionBarHelper()
	{
		return getActionBarSafe();
	}

	protected ActionBar getActionBarSupport()
	{
		return getActionBarSafe();
	}

	/** The text shown for a negative return code of a telegram send. */
	public String getErrorMessage(int errorCode)
	{
		return Utility.getSendTelegramErrorMessage(activity, errorCode);
	}

	protected String getSendErrorMessage(int errorCode)
	{
		return getErrorMessage(errorCode);
	}

	protected String getErrorText(int errorCode)
	{
		return getErrorMessage(errorCode);
	}

	protected String errorText(int errorCode)
	{
		return getErrorMessage(errorCode);
	}

	protected String errorMessage(int errorCode)
	{
		return getErrorMessage(errorCode);
	}

	@Override
	public void onAttach(@NonNull Activity activity)
	{
		super.onAttach(activity);
		setHost(activity);
		try
		{
			actionBar = ((AppCompatActivity)activity).getSupportActionBar();
			setActionBarDefault(actionBar);
		}
		catch (Exception e) {
			actionBar = null;
		}
		if (getArguments() != null) {
			setArgs(getArguments());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		ownFragment = this;
		fragment = this;
		if (activity == null) {
			setHost(getActivity());
		}
		loadProperties();

		// A fresh start reads the flags from the arguments, a recreation from the Bundle saved
		// under BUNDLE_CONFIG. "Composite" changes only when present; "CompositeChild" defaults
		// to false.
		if (savedInstanceState != null && savedInstanceState.containsKey(BUNDLE_CONFIG)) {
			setArgs(savedInstanceState.getBundle(BUNDLE_CONFIG));
		}
		if (fragmentArgs != null) {
			if (fragmentArgs.containsKey("Composite")) {
				setComposite(fragmentArgs.getBoolean("Composite"));
			}
			compositeChild = fragmentArgs.getBoolean("CompositeChild");
			isSubWindow = compositeChild;
		}

		if (softKeyBoardLockScreen()) {
			activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		} else {
			activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		viewDestroyed = false;
		isViewDestroyed = false;
		// Registered per view and removed in onDestroyView, so the listener follows the view
		// lifecycle.
		if (needsNetworkListener || networkListening || networkListenerEnabled || mListenNetworkStatus || mCustomView
				|| mCustomActionBar || mUseCustomActionBar || mLazyLoad) {
			registerNetworkListener();
		}
		if (getActionBarSafe() != null) {
			// the fund screens' flags of the same place also ask for the custom view
			if (useCustomActionBar || useCustomTitle || mCustomView || mCustomActionBar || mUseCustomActionBar) {
				getActionBarSafe().setDisplayShowCustomEnabled(true);
			}
			getActionBarSafe().show();
		}
		setStopped(false);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		viewDestroyed = true;
		isViewDestroyed = true;
		removeNetworkStatusListener();
		if (getActionBarSafe() != null) {
			getActionBarSafe().show();
		}
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		mIsDetached = true;
		isDetached = true;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		isDestroyed = true;
		mIsDestroyed = true;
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

	@Override
	public void onPause()
	{
		super.onPause();
		// windowManager is set only after initTendyView has added TendyButton.
		if (windowManager != null && TendyButton != null && TendyButton.getParent() != null) {
			windowManager.removeView(TendyButton);
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		setStopped(false);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		setStopped(true);
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Saved so onCreate can restore the arguments and composite flags on recreation.
		if (fragmentArgs != null) {
			outState.putBundle(BUNDLE_CONFIG, fragmentArgs);
		}
	}

	public void setBackData(int actionBack, Bundle bundle) {}

	public void setBottomMenu()
	{
		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_SINGLE_WINDOW) {
			function.setBottomMenu();
		}
	}

	/** Opens the screen named by event through the host, with config as its arguments. */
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

	protected void switchFunction(String event, Bundle config)
	{
		sendEventToManager(event, config);
	}

	protected void openFunction(String event, Bundle config)
	{
		sendEventToManager(event, config);
	}

	protected void switchFragment(String event, Bundle config)
	{
		sendEventToManager(event, config);
	}

	protected void openFrame(String event, Bundle config)
	{
		sendEventToManager(event, config);
	}

	protected void changeView(String event, Bundle config)
	{
		sendEventToManager(event, config);
	}

	protected void openFragment(String event, Bundle config)
	{
		sendEventToManager(event, config);
	}

	protected void switchPage(String event, Bundle config)
	{
		sendEventToManager(event, config);
	}

	protected void pushFragment(String event, Bundle config)
	{
		sendEventToManager(event, config);
	}

	protected void navigateTo(String event, Bundle config)
	{
		sendEventToManager(event, config);
	}

	/**
	 * Adds a 64x64 floating button at 0,0 over the app (TYPE_APPLICATION_OVERLAY, or TYPE_SYSTEM_ALERT
	 * before Android O, needs the overlay permission); setupTendyView sets it up. onPause removes it, so call this again after
	 * resuming.
	 */
	public void initTendyView()
	{
		windowManager = (WindowManager)activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		tendyLayoutParams = new WindowManager.LayoutParams();
		tendyLayoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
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

	/** Sets up TendyButton (image, click); the screens do it in setupViews. */
	protected void setupTendyView()
	{
		setupViews();
	}

	protected void setupViews() {}

	public void setUseCustomLeftMenu(boolean useCustomMenu)
	{
		function.setUseCustomLeftMenu(useCustomMenu);
	}

	public boolean softKeyBoardLockScreen()
	{
		return false;
	}

	// IFragmentEvent: screens showing a stock override these.

	@Override
	public void setSTKItem(STKItem item) {}

	@Override
	public void refreshData() {}

	@Override
	public void refreshAll(String action) {}

	@Override
	public void changeStock() {}

	@Override
	public void pushStock(STKItem position, STKItem delivery) {}

	@Override
	public void restoreLayout() {}

	@Override
	public Fragment getFragment()
	{
		return this;
	}
}

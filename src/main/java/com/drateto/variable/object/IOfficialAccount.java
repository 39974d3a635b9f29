package com.drateto.variable.object;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/**
 * The official-account (channel chat) service of the product, CommonInfo.officialAccount.
 */
public interface IOfficialAccount {
	/** keeps the service's state in the activity's saved state */
	void keepData(Bundle outState, FragmentActivity activity);

	void restoreData(Bundle savedInstanceState, FragmentActivity activity);

	void register(Activity activity, IOfficialAccountCallback callback);

	/** opens the service's main screen in the container */
	void openMainFragmentByReplace(FragmentActivity activity, int containerId, boolean addToBackStack, boolean animate);

	/** opens the chat of the channel in the container */
	void openChannelChatFragmentByReplace(FragmentActivity activity, Bundle bundle, int containerId, String channel);

	/** class name of the service's register screen */
	String getRegisterFragmentClassName();

	/** whether the service's own screens are shown */
	boolean isInInteractiveSdk();
}

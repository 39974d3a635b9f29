package com.drateto.finance.sqlite;

import android.content.DialogInterface;

/**
 * A host (activity) that asks the user for runtime permissions and reports the answer.
 */
public interface IPermission {
	void requestPermissions(String[] permission, int requestCode, IPermissionCallback callback);

	void showGoToSettingViewDialog(String permissionName);

	void showPermissionsDialog(DialogInterface.OnClickListener callback, String permissionName);
}

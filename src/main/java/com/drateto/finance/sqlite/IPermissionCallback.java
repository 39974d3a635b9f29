package com.drateto.finance.sqlite;

/**
 * Answer of a permission request: granted or not, whether the explaining dialog is to be shown,
 * and the permission's display name.
 */
public interface IPermissionCallback {
	void onPermissionResult(boolean isGrantPermission, boolean isDisplayDialog, String permissionName);
}

package com.drateto.variable.object;

/**
 * A fragment that takes the answer of a permission request its activity made for it.
 */
public interface PermissionRequestResult {
	void onFragmentRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}

package com.drateto.variable.object;

/**
 * A fragment that takes the answer of a permission request its activity made for it.
 */
public interface PermissionRequestResult {
	/** true when the fragment handled the answer */
	boolean onFragmentRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}

package com.drateto.function.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.drateto.finance.sqlite.util.SharePreferenceManager;

/**
 * 這個類別的主要目的是處理動態權限
 * 
 *
 */
public class PermissionManager {

	/**
	 * Request codes for permission requests.
	 */
	public static final int PERMISSIONS_REQUEST_CALL_PHONE = 501;
	public static final int PERMISSIONS_REQUEST_ACCESS_NETWORK_STATE = 502;

	Context context;
	SharePreferenceManager preferenceManager;

	/**
	 * 用來監測是否需求到權限的監聽者
	 * 
	 *
	 */
	public interface PermissionRequestListener {
		/**
		 * 當需要提供權限時呼叫
		 */
		void onNeedPermission();

		/**
		 * 如果已經有了權限就會呼叫
		 */
		void onPermissionGranted();

		/**
		 * 當使用者撤銷權限時呼叫，使用者是否會“永遠詢問”但在此回呼中我們不知道
		 */
		void onPermissionPreviouslyDenied();

		/**
		 * 當使用者已拒絕且不再詢問時呼叫
		 */
		void onPermissionPreviouslyDeniedWithNeverAskAgain();
	}

	public PermissionManager(Context context) {
		this.context = context;
		preferenceManager = new SharePreferenceManager(context);
		preferenceManager.loadPreference();
	}

	private boolean isFirstTimeAsking(String permission) {
		return preferenceManager
				.getBoolean(permission, true);
	}

	private void setFirstTimeAsking(String permission, boolean isFirstTime) {
		preferenceManager
				.putBoolean(permission, isFirstTime);
	}

	private boolean shouldAskPermissionInternal(Context context, String permission) {
		// Below API 23 this is always false, so checkPermission reports granted without checking.
		return shouldAskPermission() && ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED;
	}

	public boolean shouldAskPermission() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	/**
	 * 用來檢查指定權限，如果已經擁有權限，PermissionRequestListener中onPermissionGranted會被呼叫
	 * 反之則是 onPermissionPreviouslyDenied onNeedPermission onPermissionPreviouslyDeniedWithNeverAskAgain 其中之一擇一執行
	 *
	 * @param permission    權限名
	 * @param callback      監聽者
	 */
	public void checkPermission(String permission,
			PermissionRequestListener callback) {

		// When the permission is not granted, context must be an AppCompatActivity because of the
		// cast below.
		if (shouldAskPermissionInternal(context, permission)) {
			/*If permission is not granted
			* */
			if (ActivityCompat
					.shouldShowRequestPermissionRationale((AppCompatActivity)context,
							permission)) {
				/*Case 1: Permission was denied before*/
				callback.onPermissionPreviouslyDenied();
			} else {
				// Stored per permission name and true by default. It is cleared on the first ask,
				// so later cases without a rationale are reported as never-ask-again.
				if (isFirstTimeAsking(permission)) {
					setFirstTimeAsking(permission, false);
					/*Case 2: Permission has not been asked yet thrown @ the first time you ask permission*/
					callback.onNeedPermission();
				} else {
					/*Case 3: User don't want us to ask again
					 * thrown for ever
					 * Now, we can't ask user again using android default permission system
					 * So, ask user using your custom dialog
					 * */
					callback.onPermissionPreviouslyDeniedWithNeverAskAgain();
				}
			}
		} else {
			/*Case 4: Permission granted this time*/
			callback.onPermissionGranted();
		}
	}
}

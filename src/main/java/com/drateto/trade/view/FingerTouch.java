/*
 * Offers touch or biometric login for the current user. The screen shows a masked ID and lets the
 * user skip, stop the prompt, or switch the feature, and every action ends in intoMenu.
 * BiometricUtility.isSupport picks the message keys and whether a single enable button or an
 * on/off switch is shown. onCreateView derives the encrypted record key once into key.
 * switchFingerTouch writes the touch record under that key, and getSwitchStatus reads records to
 * set the switch's starting position.
 */
package com.drateto.trade.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.drateto.finance.sqlite.FinanceDatabase;
import com.drateto.finance.sqlite.util.CryptUtil;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.TPUtil;
import com.drateto.trade.R;
import com.drateto.trade.account.BaseFragment;
import com.drateto.trade.setup.BiometricUtility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.SharePreferenceKey;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.SwitchButton;

import java.util.List;

public class FingerTouch extends BaseFragment {

	protected ACCInfo accInfo = ACCInfo.getInstance();
	/**
	 * Taken once when the fragment object is built. updateIdDisplay and buildSwitchDescription
	 * call isAccountLogin on it.
	 */
	protected UserInfo userInfo = UserGroup.getInstance().getMapUserInfo();

	protected TextView idLabel;

	private View actionBar;
	private View layout_2;
	private DratetoButton buttonIgnore;
	private DratetoButton buttonNoMoreShow;
	private DratetoButton buttonEnable;
	private SwitchButton switchButton;
	/**
	 * Encrypted identifier of the touch record. It is set in onCreateView only when a map user
	 * exists, and otherwise stays null.
	 */
	private String key;

	/**
	 * Read once per instance; it picks every message key and which control the screen shows.
	 */
	private boolean isBiometric = BiometricUtility.isSupport;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		function.setBottomMenuEnable(false);

		messageProperties = CommonUtility.getMessageProperties(activity);

		actionBar = inflater.inflate(R.layout.actionbar_style_simple, container, false);
		actionBar.setBackgroundColor(SkinUtility.getColor(SkinKey.A15));

		View leftBtn = actionBar
				.findViewById(com.drateto.trade.R.id.actionbar_left);
		// The left action bar button is made INVISIBLE on this screen.
		leftBtn.setVisibility(View.INVISIBLE);
		DratetoTextView tvTitle = (DratetoTextView) actionBar
				.findViewById(com.drateto.trade.R.id.actionbar_title);
		tvTitle.setTextSize(UICalculator.getRatioWidth(activity, 20));
		tvTitle.setGravity(Gravity.CENTER);

		String title = isBiometric ? "BIOMETRIC_DIALOG_TITLE" : "FINGER_TOUCH_DIALOG_TITLE";
		tvTitle.setText(messageProperties.getProperty(title));

		getActionBarSafe().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBarSafe().setCustomView(actionBar);
		getActionBarSafe().show();

		layout_2 = inflater.inflate(R.layout.dialog_finger_touch, container,
				false);
		layout_2.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));

		TextView description = (TextView) layout_2
				.findViewById(R.id.dialog_finger_touch_description);
		description.setText(messageProperties.getProperty(
				isBiometric ? "BIOMETRIC_DIALOG_DESCRIPTION" : "FINGER_TOUCH_DIALOG_DESCRIPTION"));

		idLabel = (TextView) layout_2.findViewById(R.id.dialog_finger_touch_id);

		// Biometric mode swaps the fingerprint view for the biometric one; fingerprint mode keeps
		// the layout's defaults.
		if (isBiometric) {
			layout_2.findViewById(R.id.dialog_finger_touch_fingerprint)
					.setVisibility(View.GONE);
			layout_2.findViewById(R.id.dialog_finger_touch_biometric)
					.setVisibility(View.VISIBLE);
		}
		// Needs idLabel, which is looked up just above.
		updateIdDisplay();

		buttonIgnore = (DratetoButton) layout_2
				.findViewById(R.id.dialog_finger_touch_button_ignore);
		buttonNoMoreShow = (DratetoButton) layout_2
				.findViewById(R.id.dialog_finger_touch_button_no_more_show);

		buttonIgnore.setText(messageProperties.getProperty(
				isBiometric ? "BIOMETRIC_DIALOG_IGNORE" : "FINGER_TOUCH_DIALOG_IGNORE"));
		buttonNoMoreShow.setText(messageProperties.getProperty(
				isBiometric ? "BIOMETRIC_DIALOG_NO_MORE_SHOW" : "FINGER_TOUCH_DIALOG_NO_MORE_SHOW"));

		buttonIgnore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intoMenu();
			}
		});

		buttonNoMoreShow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stores FINGER_TOUCH_SHOW as false and shows a long toast before going to the
				// menu.
				SharePreferenceManager sharePreferenceManager = new SharePreferenceManager(activity);
				sharePreferenceManager.loadPreference();
				sharePreferenceManager.putBoolean(SharePreferenceKey.FINGER_TOUCH_SHOW, false);

				String toast = isBiometric ? "BIOMETRIC_TOAST_NO_MORE_SHOW" : "FINGER_TOUCH_TOAST_NO_MORE_SHOW";
				ToastUtility.showNormalToast(activity, messageProperties.getProperty(toast), Toast.LENGTH_LONG).show();

				intoMenu();
			}
		});

		// Both modes store the touch record under key, and getSwitchStatus below reads this field
		// after its loop.
		if (UserGroup.getInstance().getMapUserInfo() != null) {
			// Example: account login with branch "B" and account "123" encrypts "B-123".
			if (userInfo.isAccountLogin()) {
				key = CryptUtil.encryptString(accInfo.getKeyInBID() + "-" + accInfo.getKeyInAC());
			} else {
				// Uses the personal ID, or the account ID when that is empty. With multi-finger
				// on, this is replaced by branch ID plus "-" plus account ID.
				String pId = TradeImpl.account.getPersonalID();

				if (TextUtils.isEmpty(pId)) {
					pId = TradeImpl.account.getID();
				}

				key = CryptUtil.encryptString(pId);
				if (accInfo.getMuitiFinger()) {
					key = CryptUtil.encryptString(accInfo.getKeyInBID() + "-" + TradeImpl.account.getID());
				}
			}
		}

		// Biometric mode hides the switch, and its button always calls switchFingerTouch(true).
		if (isBiometric) {
			layout_2.findViewById(R.id.dialog_finger_touch_layout_switch)
					.setVisibility(View.GONE);

			buttonEnable = ((DratetoButton) layout_2.findViewById(R.id.dialog_finger_touch_button_enable));
			buttonEnable.setVisibility(View.VISIBLE);
			buttonEnable.setBackgroundColor(0xFF0C8BCE);
			buttonEnable.setText(messageProperties.getProperty("BIOMETRIC_DIALOG_SWITCH"));

			buttonEnable.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switchFingerTouch(true);
				}
			});
		} else {
			layout_2.findViewById(R.id.dialog_finger_touch_layout_switch)
					.setBackgroundColor(SkinUtility.getColor(SkinKey.A15));

			TextView switchOn = ((TextView) layout_2.findViewById(R.id.dialog_finger_touch_switch_on));
			switchOn.setText(messageProperties.getProperty("FINGER_TOUCH_DIALOG_SWITCH"));
			switchButton = (SwitchButton) layout_2.findViewById(R.id.dialog_finger_touch_switch_button);

			// Sets the starting position before the listener is attached, so this cannot reach
			// switchFingerTouch.
			if (getSwitchStatus().equals("1")) {
				switchButton.switchON();
			} else {
				switchButton.switchOFF();
			}

			switchButton.setOnCheckedChangeListener(new SwitchButton.OnSwitchChangeListener() {
				@Override
				public void onSwitchChanged(boolean isChecked) {
					// Each toggle writes the record and then leaves for the menu.
					switchFingerTouch(isChecked);
				}
			});
		}

		return layout_2;
	}

	protected void updateIdDisplay() {
		StringBuilder result = new StringBuilder();
		String id = "";
		if (userInfo.isAccountLogin()) {
			id = accInfo.getKeyInAC();
			int length = id.length();
			result.append(accInfo.getKeyInBID()).append("-");
			// Keeps the first two and last two characters and stars the rest. Example: "1234567"
			// becomes "12***67", and IDs of four or fewer characters stay unmasked.
			for (int i = 0; i < length; i++) {
				if (i > 1 && i < length - 2) {
					result.append("*");
				} else {
					result.append(id.substring(i, i + 1));
				}
			}
			idLabel.setText(String.format("分公司+帳號 %s", String.valueOf(result)));
		} else {
			// Queries the map user again, shadowing the field; when there is none, the shown ID is
			// empty.
			UserInfo userInfo = UserGroup.getInstance().getMapUserInfo();
			String showIDStr = userInfo == null ? "" : TPUtil.getShowPersonalUID(userInfo.getPersonalID());
			idLabel.setText(String.format(new StringBuilder()
					.append(messageProperties.getProperty(isBiometric ? "BIOMETRIC_DIALOG_ID" : "FINGER_TOUCH_DIALOG_ID"))
					.append(" %s").toString(), showIDStr));
		}
	}

	/**
	 * Builds the toast text. The first line is the masked account (same rule as updateIdDisplay)
	 * or the displayed personal ID. The second is a fixed sentence: the "on" text for status "1",
	 * and the "off" text for anything else.
	 */
	protected String buildSwitchDescription(String status) {
		StringBuilder result = new StringBuilder();

		String id;
		if (userInfo.isAccountLogin()) {
			id = accInfo.getKeyInAC();
			int length = id.length();
			result.append("分公司+帳號").append("  ").append(accInfo.getKeyInBID()).append("-");
			for (int i = 0; i < length; i++) {
				if (i > 1 && i < length - 2) {
					result.append("*");
				} else {
					result.append(id.substring(i, i + 1));
				}
			}
		} else {
			id = TradeImpl.account.getPersonalID();
			result.append("身分證號").append("  ").append(TradeImpl.account.getDisplayPersonalID(id));
		}

		result.append("\n");
		if (status.equals("1")) {
			result.append("已啟動指紋辨識功能");
		} else {
			result.append("已關閉指紋辨識功能");
		}
		return result.toString();
	}

	private void intoMenu() {
		CommonInfo.setStatus(3);

		// Each menu event carries Config with Back false. TV and new-easy products get their own
		// events, and other products get Menu unless a custom first login view is set.
		if (CommonInfo.productType == CommonInfo.VERSION_ANDROID_TV) {
			Bundle bundle = new Bundle();
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "TVMainMenu");
			Bundle config = new Bundle();
			config.putBoolean("Back", false);
			bundle.putBundle("Config", config);
			function.doFunctionEvent(bundle);
		} else if (CommonInfo.productType == CommonInfo.VERSION_NEW_EASY) {
			Bundle bundle = new Bundle();
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "NewEasyMenu");
			Bundle config = new Bundle();
			config.putBoolean("Back", false);
			bundle.putBundle("Config", config);
			function.doFunctionEvent(bundle);
		} else {
			if (TradeImpl.login.getCustomFirstLoginView() == false) {
				Bundle bundle = new Bundle();
				bundle.putString("FunctionType", "EventManager");
				bundle.putString("FunctionEvent", "Menu");
				Bundle config = new Bundle();
				config.putBoolean("Back", false);
				bundle.putBundle("Config", config);
				function.doFunctionEvent(bundle);
			}
			// When logged in, or for MTK products, ShowMode opens if the stored flag is true. A
			// missing flag falls back to SYSTEM_SETTING_IS_FIRST_GO_TO, which is false when
			// absent. The flag is then stored as false, so ShowMode opens at most once.
			if (TradeImpl.login.isLogin() || CommonInfo.productType == CommonInfo.VERSION_MTK) {
				SharePreferenceManager manager = new SharePreferenceManager(activity);
				manager.loadPreference();
				boolean isFirstIntoSystemSetting = manager.getBoolean(SharePreferenceKey.IS_FIRST_INTO_APP_COME_TO_SYSTEM_SETTING, Boolean.parseBoolean(configProperties.getProperty("SYSTEM_SETTING_IS_FIRST_GO_TO", "false")));
				if (isFirstIntoSystemSetting) {
					sendEventToManager("ShowMode", new Bundle());
				}
				manager.putBoolean(SharePreferenceKey.IS_FIRST_INTO_APP_COME_TO_SYSTEM_SETTING, false);
			}
		}
	}

	// Returns "1" when touch login is enabled for the current user, otherwise "0".
	private String getSwitchStatus() {
		String result = "0";
		String loginUserStatus = "0";

		FinanceDatabase db = new FinanceDatabase(activity);
		List<UserInfo> users = UserGroup.getInstance().getLoginUserList();

		// Rebuilds each logged-in user's key in the same shape as onCreateView; account-login
		// users all take the singleton ACCInfo's branch and account. A user with a stored record
		// overwrites loginUserStatus, so the last such user in the list decides. An empty list
		// leaves "0".
		for (int i = 0; i < users.size(); i++) {
			String key[] = new String[3];
			if (users.get(i).isAccountLogin()) {
				ACCInfo acc = ACCInfo.getInstance();
				key[0] = CryptUtil.encryptString(acc.getKeyInBID() + "-" + acc.getKeyInAC());
			} else {
				String personalId = users.get(i).getPersonalID();
				if (personalId == null || personalId.length() == 0) {
					personalId = users.get(i).getID();
				}

				if (accInfo.getMuitiFinger()) {
					personalId = accInfo.getKeyInBID() + "-" + users.get(i).getID();
				}

				key[0] = CryptUtil.encryptString(personalId);
			}

			if (db.isTouchDataExist(key[0], CommonInfo.prodID)) {
				String tmp = db.isTouchDataForUsed(key[0], CommonInfo.prodID) ? "1" : "0";
				loginUserStatus = tmp;
			}
		}

		// With MAM_CAP on and "AP" in the decrypted field key, only that record counts, and it
		// must exist and be marked used. Otherwise the loop's result is returned.
		if (accInfo.getMAM_CAP() && CryptUtil.decryptString(key).contains("AP")) {
			if (db.isTouchDataExist(key, CommonInfo.prodID) && db.isTouchDataForUsed(key, CommonInfo.prodID)) {
				result = "1";
			}
		} else {
			result = loginUserStatus;
		}
		return result;
	}

	private void switchFingerTouch(boolean enable) {
		FinanceDatabase db = new FinanceDatabase(activity);
		// Both branches store a record with the encrypted password and the TP product ID. Turning
		// the feature off writes status "0" rather than removing the record.
		String password = CryptUtil.encryptString(TradeImpl.account.getPWD());
		String status = "0";
		SharePreferenceManager manager = new SharePreferenceManager(activity);
		manager.loadPreference();

		if (enable) {
			status = "1";
			db.addTouchData(key, password, accInfo.getTPProdID(), "1");
			// Clears the same flag the no-more-show button clears.
			manager.putBoolean(SharePreferenceKey.FINGER_TOUCH_SHOW, false);
		} else {
			db.addTouchData(key, password, accInfo.getTPProdID(), "0");
		}

		// The toast describes the new state before intoMenu navigates away.
		Toast.makeText(activity, buildSwitchDescription(status), Toast.LENGTH_SHORT).show();
		intoMenu();
	}
}

package com.drateto.securities.phone.login;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.finance.sqlite.util.PhoneDatabaseUtil;
import com.drateto.securities.R;
import com.drateto.securities.model.TPLoginWrapper;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.IFingerTouchHelper;
import com.drateto.securities.object.IFingerTouchListener;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.TPUtil;

import java.io.UnsupportedEncodingException;

public class TPLoginDialog {
	protected Activity activity;
	protected ITPLoginHelper loginHelper;
	protected ITPNotification notification;
	protected AlertDialog loginDialog;
	protected String displayName = "", inputText = "";
	protected String[][] bidList;
	protected ACCInfo accInfo;
	protected int selectedIndex = 0, loginMode;
	protected EditText accountEdit, passwordInput;
	protected TextView titleView;
	private ViewGroup dialogRootView;
	protected ViewGroup contentGroup;
	protected boolean autoCheckEnabled = true, hideIdEnabled = false;
	protected Spinner accountSpinner;
	protected CheckBox cbRememberAccount;
	protected String branchCode2, accountId, lastInput;
	protected boolean hasSavedId;
	protected boolean autoLoginFlag = false;
	private boolean isSubUserLogin;
	protected UserInfo userInfo;
	protected boolean enableFingerPrinter;
	protected boolean loginStateFlag;
	protected Handler handler;
	protected IFingerTouchListener fingerTouchListener;
	protected IFingerTouchHelper fingerTouchHelper;

	protected View.OnLongClickListener longClickListener;
	private CheckBox cbLoginForeignAccount;

	protected boolean interceptPasswordFill(View view, CheckBox saveCheckBox) {
		return false;
	}


	/**
	 * The login type decides the path. Type 4 checks the typed account and starts a trial login.
	 * Type 12 opens an external page or app. Other types open the try URL or an app, or go
	 * straight to onLoginSuccess.
	 */
	protected void doLogin() {
		if (this.accInfo.getLoginType() == 4) {
			// The remember flag and the upper-cased account are stored before validation, so they
			// are set even when validation fails.
			this.hasSavedId = this.cbRememberAccount.isChecked();
			this.accountId = this.accountEdit.getText().toString().trim().toUpperCase();
			if (this.accountId == null || this.accountId.equals("")) {
				this.showLoginError(this.loginMode, ACCInfo.getMessage("LOGIN_ERR_AC"));
			} else if (!TPUtil.IDCheck(this.accountId)) {
				// An ID that fails TPUtil.IDCheck is reported through the handler as message 0,
				// not through showLoginError.
				this.handler.sendMessage(this.handler.obtainMessage(0, (Object) ACCInfo.getMessage("LOGIN_ERR_IUID")));
			} else {
				this.loginHelper.setVersionType(false);
				this.loginHelper.setTrail(true);
				this.loginHelper.setUnique(this.accountId);
				this.accInfo.setTPUniqueID(this.accountId);
				Toast.makeText((Context)this.activity, (CharSequence)ACCInfo.getMessage("LOGIN_FREE"), 0).show();
				Message message = Message.obtain();
				message.what = 1;
				this.notification.notification(message);
			}
		} else if (this.accInfo.getLoginType() == 12) {
			// CAP uses only LOGIN_TRY_URL and does nothing when it is empty.
			if (this.accInfo.getTPProdID().equals("CAP")) {
				if (!this.accInfo.getLOGIN_TRY_URL().equals("")) {
					this.showOpenWebConfirm(this.accInfo.getLOGIN_TRY_URL());
				}
			} else if (this.loginHelper.containsFinanceItemKey("LOGIN_CANCEL_ACTIONVIEW_URL")) {
				final String[] financeItem = (String[])this.loginHelper.getFinanceItem("LOGIN_CANCEL_ACTIONVIEW_URL");
				String s2 = null;
				// A missing, empty or blank first entry counts as no URL and ends in the
				// OPEN_URL_NOT_FOUND toast.
				if (financeItem != null && financeItem.length > 0) {
					final String s3 = financeItem[0];
					if (s3 != null && !s3.trim().equals("")) {
						s2 = financeItem[0];
					}
				}
				if (s2 != null) {
					// With getLoginOpenAPP set, the configured value is treated as a package name,
					// not a URL. "CustomViewDialog" is a marker for the helper's custom dialog,
					// not an address.
					if (this.accInfo.getLoginOpenAPP()) {
						this.showOpenAppDialog(ACCInfo.getMessage("OPEN_APP_MSG"), s2);
						return;
					}
					if (s2.equals("CustomViewDialog")) {
						this.showCustomDialog(this.loginHelper.getCustomViewDialog());
						return;
					}
					// Opening a web page also exits the login helper. The app and custom-dialog
					// paths instead show the login dialog again once their dialog closes.
					TPUtil.openWebPage((Context)this.activity, s2);
					this.loginHelper.exit();
				} else {
					Toast.makeText((Context)this.activity, (CharSequence)ACCInfo.getMessage("OPEN_URL_NOT_FOUND"), 1).show();
				}
			} else {
				Toast.makeText((Context)this.activity, (CharSequence)ACCInfo.getMessage("OPEN_URL_NOT_FOUND"), 1).show();
			}
		} else if (!this.accInfo.getLOGIN_TRY_URL().equals("")) {
			this.showOpenWebConfirm(this.accInfo.getLOGIN_TRY_URL());
		} else if (this.loginHelper.containsFinanceItemKey("LOGIN_CANCEL_ACTIONVIEW_URL")) {
			final String[] financeItem = (String[])this.loginHelper.getFinanceItem("LOGIN_CANCEL_ACTIONVIEW_URL");
			// Failures here are only printed. With getLoginOpenAPP off, this branch does nothing.
			try {
				if (this.accInfo.getLoginOpenAPP()) {
					this.showOpenAppDialog(ACCInfo.getMessage("OPEN_APP_MSG"), financeItem[0]);
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			// With no try URL and no cancel URL, the login counts as a success.
			this.onLoginSuccess();
		}
	}

	/**
	 * VAR is rewritten or mirrored only when it splits into exactly two parts on ':'. A stored
	 * preference overrides VAR's flag: "#EACCHK:N" with stored "0" becomes "#EACCHK:Y". With no
	 * stored preference, VAR's Y or N seeds it.
	 */
	protected void syncVarCheckPreference() {
		byte[] preference = PhoneDatabaseUtil.getPreference(getContext(), "LOGIN_VAR_CHECK");
	
		String[] splitvar = accInfo.getVAR().split(":");
	
		String userSetting = null;
		// 偏好值 "0" 對應 VAR 的 Y，"1" 對應 N
		if (preference != null) {
			try {
				userSetting = new String(preference, 0, preference.length, "UTF-8").trim();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (!TextUtils.isEmpty(userSetting)) {
				if (userSetting.equals("0")) {
					if (splitvar.length == 2)
						accInfo.setVAR(splitvar[0] + ":" + "Y");
				} else if (userSetting.equals("1")) {
					if (splitvar.length == 2)
						accInfo.setVAR(splitvar[0] + ":" + "N");
				}
			}
		} else {
			if (splitvar.length == 2) {
				String v1 = splitvar[1];
				if (v1.equals("Y")) {
					PhoneDatabaseUtil.setPreference(getContext(), "LOGIN_VAR_CHECK", "0".getBytes());
				} else if (v1.equals("N")) {
					PhoneDatabaseUtil.setPreference(getContext(), "LOGIN_VAR_CHECK", "1".getBytes());
				}
			}
		}
	}

	protected void showOpenAppDialog(final String message, final String packageName) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
		builder.setTitle((CharSequence)"切換確認");
		builder.setMessage((CharSequence)message);
		builder.setCancelable(false);
		builder.setNegativeButton((CharSequence)"取消", (DialogInterface.OnClickListener)new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialogInterface, final int which) {
				TPLoginDialog.this.loginHelper.removeOnDismissListener();
				TPLoginDialog.this.loginDialog.show();
			}
		});
		builder.setPositiveButton((CharSequence)"確認", (DialogInterface.OnClickListener)new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialogInterface, final int which) {
				try {
					final Intent launchIntentForPackage = TPLoginDialog.this.activity.getPackageManager().getLaunchIntentForPackage(packageName);
					// A null launch intent means the package has no launcher entry, so the flow
					// falls through to its Play Store page. The login dialog is shown again either
					// way.
					if (launchIntentForPackage != null) {
						launchIntentForPackage.putExtra("APSOURCE", "cloud");
						TPLoginDialog.this.activity.startActivity(launchIntentForPackage);
						TPLoginDialog.this.loginDialog.show();
						return;
					}
				}
				catch (ActivityNotFoundException ex) {
					ex.printStackTrace();
				}
				// 未安裝時導向商店頁面
				TPLoginDialog.this.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
				TPLoginDialog.this.loginDialog.show();
			}
		});
		builder.show();
	}
	protected void setupExtraLayout(ViewGroup contentGroup) {

	}
	public CheckBox getCbLoginForeignAccount(){
		return this.cbLoginForeignAccount;
	}

	public Context getContext() {
		return activity;
	}

	/**
	 * 平板登入框
	 */
	public Dialog getGPadLoginDialog(TPLoginWrapper wrapper, int dialogMode) {
		return null;
	}


	public int getMode() {
		return loginMode;
	}


	public EditText getPasswordInput() {
		return passwordInput;
	}

	public ViewGroup getRootView() {
		return dialogRootView;
	}
	
	public ITPLoginHelper getTPLoginHelper() {
		return loginHelper;
	}
	/**
	 * 取得已輸入之TPUniqueID，如果有的話
	 */
	public String getUserKeyInUID(){
		// accountId may also come from a saved file or from userInfo, not only from typing.
		return this.accountId;
	}

	protected void openUrl(String url) {
		// A null or empty URL is ignored.
		final boolean hasUrl = !TextUtils.isEmpty((CharSequence)url);
		if (!hasUrl) {
			return;
		}
		final Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
		this.activity.startActivity(intent);
	}
	/***
	 * 在登入窗內容群組下方加入按鈕列，並設為 Builder 的內容。
	 * @param builder 登入窗Builder
	 * @param contentGroup 登入窗內容群組
	 * @param isGroupLogin 傳給按鈕列的旗標
	 * @return Builder
	 */
	protected AlertDialog.Builder applyButtonLayout(AlertDialog.Builder builder, ViewGroup contentGroup, boolean isGroupLogin) {
		// The button row is added after all existing content, so it appears below it.
		contentGroup.addView(getbuttonlayout_URL(isGroupLogin));
		builder.setView((View) contentGroup);
		return builder;
	}

	public boolean hidePasswordInputView() {
		// Only mode 1 with the KGI product hides the password field. The product id is upper-cased
		// before the comparison.
		return loginMode == 1 && accInfo.getTPProdID().toUpperCase().equals("KGI");
	}
	
	protected void initLoginIds() {
		autoLoginFlag = true;
		
		// Data from userInfo takes precedence over the saved file. Both its branch and account
		// must be non-empty, or the saved-id flag is cleared and the fields keep their old values.
		if(userInfo != null) {
			String loginBID = userInfo.getLoginBID();
			String loginAC = userInfo.getLoginAC();
			if(!TextUtils.isEmpty(loginBID) && !TextUtils.isEmpty(loginAC)) {
				branchCode2 = userInfo.getLoginBID();
				accountId = userInfo.getLoginAC();
				hasSavedId = true;
			}
			else {
				hasSavedId = false;
			}
		}
		else {
			byte[] loginId = IOUtility.loadFile((Context) activity, accInfo.getTPProdID()+"_BIDlastlogin", true);
			if (loginId != null) {
				String str = IOUtility.readString(loginId);
				// The saved value must be branch and account joined by '#'. For example,
				// "1234#A12" gives branchCode2 "1234" and accountId "A12".
				String[] loginInfo = str.split("#");
				branchCode2 = loginInfo[0];
				accountId = loginInfo[1];

				hasSavedId = true;
			} else {
				hasSavedId = false;
			}
		}

		// CBS、BOT 開啟 HIDEID 時，隱藏後的 UID 另存於 inputText
		if (((accInfo.getTPProdID().equals("CBS") || accInfo.getTPProdID().equals("BOT")) && accInfo
				.getHIDEID()) && !TextUtils.isEmpty(accountId)) {
			inputText = TPUtil.getShowUID(accountId);
		} else if (accInfo.getTPProdID().equals("CHS") && accInfo.getHIDEID() && !TextUtils.isEmpty(accountId)) {
			displayName = TPUtil.getShowUID(accountId);
		} else if (accInfo.getHIDEID() && !TextUtils.isEmpty(accountId)) {
			displayName = TPUtil.getShowUID(accountId);
		}		
	}

	protected AlertDialog.Builder buildExtraDialog(AlertDialog.Builder builder, final ViewGroup group) {
		return null;
	}
	
	public boolean isEnableFingerPrinter() {
		return enableFingerPrinter;
	}

	public boolean isLoginPWChecked() {
		return hideIdEnabled;
	}
	
	public boolean isSubUserLogin() {
		return isSubUserLogin;
	}
	
	protected void loadLastLoginId() {
		// This file holds only the account id, unlike the branch#account file read in
		// initLoginIds. displayName is set to the masked form here whatever HIDEID says.
		byte[] loginId = IOUtility.loadFile((Context) activity, accInfo.getTPProdID()+"_lastlogin", true);
		if (loginId != null) {
			String str = IOUtility.readString(loginId);
			accountId = str;
			displayName = TPUtil.getShowUID(accountId);
			hasSavedId = true;
		} else {
			hasSavedId = false;
		}	
	}

	/**
	 * Only mode 0 shows and sets up the box; other modes return it untouched. Its checked state
	 * comes from hasSavedId, so a saved-id loader must run first.
	 */
	View initKeepIdCheckBox(View view, final int mode) {
		final CheckBox checkbox = (CheckBox) view.findViewById(R.id.login_keep_id);
		if (mode == 0) {
			checkbox.setVisibility(0);
			checkbox.setTextSize(0, this.loginHelper.getTextSize("TEXT_SIZE"));

			if (this.accInfo.getLoginType() == 1 || this.accInfo.getLoginType() == 2 || this.accInfo.getLoginType() == 4 || this.accInfo.getLoginType() == 11 || this.accInfo.getLoginType() == 12) {
				final String message = ACCInfo.getMessage("CUSTOM_LOGIN_CHECK");
				// A message equal to its own key counts as not configured and falls back to the
				// default text. The next branch does the same.
				if (message != null && !message.equals("") && !message.equals("CUSTOM_LOGIN_CHECK")) {
					checkbox.setText(message);
				} else {
					checkbox.setText(ACCInfo.getMessage("LOGIN_CHECK"));
				}
			} else if (this.accInfo.getLoginType() == 8 || this.accInfo.getLoginType() == 5 || this.accInfo.getLoginType() == 10 || this.accInfo.getLoginType() == 6 || this.accInfo.getLoginType() == 13) {
				final String message2 = ACCInfo.getMessage("CUSTOM_LOGIN2_CHECK");
				if (message2 == null || message2.equals("") ||
					message2.equals("CUSTOM_LOGIN2_CHECK")) {
					checkbox.setText(ACCInfo.getMessage("LOGIN2_CHECK"));
				} else {
					checkbox.setText(message2);
				}
			} else if (this.accInfo.getLoginType() == 7) {
				checkbox.setText(ACCInfo.getMessage("LOGIN_CHECK2"));
			}
			checkbox.setChecked(hasSavedId);
		}
		return checkbox;
	}

	protected void showCustomDialog(Dialog dialog) {
		if (dialog != null) {
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(final DialogInterface dialogInterface) {
					TPLoginDialog.this.loginDialog.show();
				}
			});
			dialog.show();
		}
	}

	/**
	 * This reads ACCInfo.getInstance() rather than the accInfo field. The saved password file is
	 * keyed by product and accountId, so accountId must be loaded first. With no accountId nothing
	 * is filled and the box stays unchecked.
	 */
	protected View initKeepPasswordCheckBox(View view, final int mode) {
		final CheckBox cbSavePW = (CheckBox) view.findViewById(R.id.login_keep_password);
		ACCInfo accInfo = ACCInfo.getInstance();

		Context context = view.getContext();

		if (mode == 0 && accInfo.isSAVEPW()) {
			cbSavePW.setVisibility(0);

			cbSavePW.setTextSize(0, this.loginHelper.getTextSize("TEXT_SIZE"));
			cbSavePW.setText(ACCInfo.getMessage("LOGIN_CHECK_PW"));
			byte[] pw = null;
			if (!TextUtils.isEmpty(accountId))
				pw = IOUtility.loadFile(context, accInfo.getTPProdID() + "_" + accountId + "_loginpw", true);

			if (pw != null) {
				// hideIdEnabled records whether a saved password was found, and isLoginPWChecked
				// returns it.
				hideIdEnabled = true;
				passwordInput.setText(IOUtility.readString(pw).trim());

			} else {
				hideIdEnabled = false;
			}
			cbSavePW.setChecked(hideIdEnabled);
			// A subclass returning true from interceptPasswordFill skips initKeepPasswordBox.
			if (!interceptPasswordFill(view, cbSavePW))
				initKeepPasswordBox(this.activity, view);
		}
		return cbSavePW;
	}

	protected void setupPasswordInput(final EditText editText) {
		editText.setSingleLine();

		// The limit is LOGIN_PW_LIMIT_MAX when LOGIN_PW_LIMIT is set, or 12 when the flag is off
		// or that max is 0. The LOGIN_PW_MAX_INPUT_LENGTH message then overrides both. For
		// example, the flag set with max 0 and message "8" gives 8. An unparsable message keeps
		// the value chosen before the message.
		int defaultMaxInputLength = 12;
		int maxInputLength = accInfo.LOGIN_PW_LIMIT ? accInfo.LOGIN_PW_LIMIT_MAX : defaultMaxInputLength;
		String maxInputString = ACCInfo.getMessageWithDefaultString("LOGIN_PW_MAX_INPUT_LENGTH",
				String.valueOf(maxInputLength != 0 ? maxInputLength : defaultMaxInputLength));
		try {
			maxInputLength = Integer.parseInt(maxInputString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxInputLength) });
		if (isPasswordRequired())
			editText.setKeyListener(TPUtil.getNumberKeyListen());

		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(final Editable editable) {}

			@Override
			public void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {}

			@Override
			public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
				boolean b = false;
				// Clearing the field calls this method again with empty text, and the length check
				// keeps that from looping. A rejected character wipes the whole entry, not just
				// the last character typed.
				if (charSequence.toString().length() > 0) {
					// 只檢查最後輸入的字元：全形、中文或空白皆不允許
					final String substring = charSequence.toString().substring(charSequence.toString().length() - 1, charSequence.toString().length());
					if (substring.matches("[^\\x00-\\xff]") || substring.matches("[\\u4e00-\\u9fa5]+") || substring.matches("[\\s]")) {
						b = true;
					}
					if (b) {
						loginHelper.showDialogMessage("輸入格式有誤,請重新輸入!");
						editText.setText((CharSequence)"");
						editText.setSelection(0);
					}
				}
			}
		});
	}
	
	protected void showOpenWebConfirm(final String url) {
		// Both prompts open the URL only on OK. The charge prompt adds an icon and the
		// TO_SAY_CHARGE text.
		final boolean promptCharge = this.loginHelper.isPromptCharge();
		if (promptCharge) {
			new AlertDialog.Builder(this.activity).setIcon(this.loginHelper.getImage(200001))
				.setTitle((CharSequence)ACCInfo.getMessage("MSG_NOTIFICATION"))
				.setMessage((CharSequence)ACCInfo.getMessage("TO_SAY_CHARGE"))
				.setPositiveButton((CharSequence)ACCInfo.getMessage("OK"), (DialogInterface.OnClickListener)new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialogInterface, final int which) {
						TPLoginDialog.this.openUrl(url);
					}
				}).setNegativeButton((CharSequence)ACCInfo.getMessage("CANCEL"), (DialogInterface.OnClickListener)new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialogInterface, final int which) {
						dialogInterface.dismiss();
					}
				}).setOnCancelListener((DialogInterface.OnCancelListener)new DialogInterface.OnCancelListener() {
					public void onCancel(final DialogInterface dialogInterface) {
						dialogInterface.dismiss();
					}
				}).show();
		}
		else {
			new AlertDialog.Builder((Context)this.activity).setTitle((CharSequence)ACCInfo.getMessage("MSG_NOTIFICATION"))
				.setMessage((CharSequence)ACCInfo.getMessage("OPEN_WEB_ALERT_MSG"))
				.setPositiveButton((CharSequence)ACCInfo.getMessage("OK"), (DialogInterface.OnClickListener)new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialogInterface, final int which) {
						TPLoginDialog.this.openUrl(url);
					}
				}).setNegativeButton((CharSequence)ACCInfo.getMessage("CANCEL"), (DialogInterface.OnClickListener)new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialogInterface, final int which) {
						dialogInterface.dismiss();
					}
				}).setOnCancelListener((DialogInterface.OnCancelListener)new DialogInterface.OnCancelListener() {
					public void onCancel(final DialogInterface dialogInterface) {
						dialogInterface.dismiss();
					}
				}).show();
		}
	}

	// 依 isPwShow 設定顯示「顯示密碼」選項
	void initShowPasswordCheckBox(View view, int mode) {
		ACCInfo accInfo = ACCInfo.getInstance();
		if (mode == 0 && accInfo.isPwShow) {
			ITPLoginHelper helper = this.getTPLoginHelper();
			final CheckBox showPasswordCheckbox = (CheckBox) view.findViewById(R.id.login_show_password);
			showPasswordCheckbox.setVisibility(0);
			showPasswordCheckbox.setTextSize(0, helper.getTextSize("TEXT_SIZE"));
			showPasswordCheckbox.setText(ACCInfo.getMessage("LOGIN_CHECK_PW_SHOW"));
			showPasswordCheckbox.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // Changing the input type can move the cursor, so its position is saved here
                    // and restored after the switch.
                    final int selectionStart = passwordInput.getSelectionStart();
                    if (isChecked) {
                        // 0x91 is TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, and 0x81
                        // below is TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD.
                        passwordInput.setInputType(0x00000091);
                    } else {
                        passwordInput.setInputType(0x00000081);
                    }
                    passwordInput.setSelection(selectionStart);
                }
            });
        }
    }

    /**
     * VAR holds one key:value pair or several joined by '@'. The first '@' entry containing
     * "#EACCHK" is used. The split limit of 2 keeps any further ':' in the value. For example,
     * "#A:1@#EACCHK:Y" returns {"#EACCHK", "Y"}. An empty VAR, or no matching entry, returns {"",
     * ""} and shows nothing.
     */
    String[] initForeignAccountCheck(final View view) {
		String[] array = {"", ""};
        if(!this.accInfo.getVAR().equals("")) {
        	int n2 = 1;
        	if(this.accInfo.getVAR().indexOf("@") != -1) {
        		final String[] split = this.accInfo.getVAR().split("@");
        		for(int length = split.length, i = 0; i < length; ++i) {
        			if(split[i].indexOf("#EACCHK") != -1) {
        				array = split[i].split(":", 2);
        				break;
        			}
        		}
        	} else {
        		array = this.accInfo.getVAR().split(":",2);
        	}
        	// Only the #EACCHK and #CBS1 keys show the foreign-account box.
        	if (!array[0].equals("#EACCHK") && !array[0].equals("#CBS1")) {
        		n2 = 0;
        	}
        	if (n2 != 0) {
        		cbLoginForeignAccount = (CheckBox) view.findViewById(R.id.login_check_overseas_account);
        		cbLoginForeignAccount.setVisibility(0);
        		cbLoginForeignAccount.setTextSize(0, this.loginHelper.getTextSize("TEXT_SIZE"));
        		cbLoginForeignAccount.setText(ACCInfo.getMessage("FOREIGN_LOGIN_CHECK"));
        		// A per-account saved value wins over the VAR default. Only "Y" checks the box.
        		final byte[] loadFile = IOUtility.loadFile(this.getContext(), accInfo.getTPProdID() + "_" + accountId + "_FLCheck", true);
        		if (loadFile != null) {
        			if (IOUtility.readString(loadFile).trim().equals("Y")) {
        				cbLoginForeignAccount.setChecked(true);
        			} else {
        				cbLoginForeignAccount.setChecked(false);
        			}
        		} else if (array[1].equals("Y")) {
        			cbLoginForeignAccount.setChecked(true);
        		} else {
        			cbLoginForeignAccount.setChecked(false);
        		}
        		// For CBS in mode 1 the box is hidden after its state is set, so it keeps that
        		// checked state while hidden.
        		if (this.accInfo.getTPProdID().equals("CBS") && this.loginMode == 1) {
        			cbLoginForeignAccount.setVisibility(8);
        		}
        	}
        }
        return array;
    }
    
	protected void showBiometricLogin() {
		// activity must be a FragmentActivity here, or the cast fails.
		fingerTouchHelper.showBiometricPrompt((FragmentActivity) activity);
	}

	
}

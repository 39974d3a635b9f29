package com.drateto.securities.phone.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import com.drateto.finance.sqlite.util.CryptUtil;
import com.drateto.securities.R;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.TPUtil;

public class TPLoginDialog {

	public static long loginLastClickTime;

	protected ACCInfo accInfo;

	protected Activity activity;
	protected String certType = "";
	protected int loginMode;
	protected ITPLoginHelper loginHelper;

	protected ITPView loginView;
	protected AlertDialog loginDialog;
	protected UserInfo userInfo;

	protected LinearLayout.LayoutParams inputParams, labelParams;

	protected String[][] bidList;
	protected String accountId;
	protected String branchCode2;

	protected EditText accountEdit;
	protected EditText passwordInput;
	protected CheckBox cbRememberAccount;
	protected Spinner accountSpinner;
	protected int accountLoginType = 0;
	protected String loginTitle;
	protected View.OnLongClickListener longClickListener;

	protected boolean biometricReady;
	protected Dialog fingerprintDialog;

	/**
	 * Builds the icon-style login dialog. Icon 0 logs in, icon 1 cancels or exits, and icon 2
	 * opens the try URL; any further icons are shown without a click handler.
	 */
	private AlertDialog createCAPLoginDialog(ViewGroup contentLayout,
			final boolean auto) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		TextView titleTextView = new TextView(activity);
		titleTextView.setPadding(10, 20, 0, 20);
		titleTextView.setTextColor(Color.WHITE);

		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, loginHelper
				.getTextSize("TEXT_SIZE"));
		titleTextView.setOnLongClickListener(longClickListener);
		// Cancelling only acts in loginMode 0. Multi-securities setups go back to the login state,
		// while a single one asks whether to exit the app.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				
				if (loginMode == 0) {
					if (accInfo.isMultiSecurities()) {
						resetLoginState();
					} else {
						loginHelper.showDialogMessage("DIALOG_EXIT",
								accInfo.getMessage("LOGIN_EXIT"));
					}
				}
			}
		});

		// 動態title
		if (accInfo.isMultiSecurities()) {
			titleTextView.setText(accInfo.getSecuritiesName() + "登入");
		} else {
			titleTextView
					.setText(activity.getString(R.string.app_name) + "登入");
		}

		builder.setCustomTitle(titleTextView);

		LinearLayout iconLayout = new LinearLayout(activity);
		LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		iconLp.weight = 1.0f;

		iconLp.bottomMargin = 10;
		iconLp.rightMargin = 10;
		iconLp.leftMargin = 10;
		String[] iconlisturls = (String[]) loginHelper
				.getFinanceItem("ICON_LIST");

		ImageView[] iconListImage = new ImageView[iconlisturls.length];

		// Icons are loaded once into the static cache and reused by every later dialog.
		if (TPLoginVariable.iconsList == null) {
			TPLoginVariable.iconsList = new Drawable[iconlisturls.length];
			for (int i = 0; i < iconlisturls.length; i++) {
				TPLoginVariable.iconsList[i] = TPUtil.getIcon(activity,
						iconlisturls[i] + ".png");
			}
		}

		LinearLayout imageLayout = new LinearLayout(activity);
		imageLayout.setOrientation(LinearLayout.HORIZONTAL);
		imageLayout.setGravity(Gravity.CENTER);

		ImageView[] iconlist = new ImageView[iconlisturls.length];

		LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(

				loginHelper.getUIWidthAndHeight("TOP_ICON_WIDTH"),
				loginHelper.getUIWidthAndHeight("TOP_ICON_HEIGHT"),

				1.0f);
		// 圖示的間隔
		imageLayoutParams.bottomMargin = 7;
		imageLayoutParams.topMargin = 7;
		imageLayoutParams.rightMargin = 7;
		imageLayoutParams.leftMargin = 7;
		int i = 0;

		for (i = 0; i < iconlisturls.length; i++) {

			iconListImage[i] = new ImageView(activity);
			iconListImage[i].setLayoutParams(imageLayoutParams);

			if (i == 0) {
				iconListImage[i].setImageDrawable(TPLoginVariable.iconsList[i]);

				iconListImage[i].setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
							// The double-click guard runs before doLogin so a fast second tap
							// cannot start a second login.
							if (isFastDoubleClick()) {
								return;
							} else {
								doLogin(auto);
								loginDialog.dismiss();
							}
					}

				});
			} else if (1 == i) {
				iconListImage[i].setImageDrawable(TPLoginVariable.iconsList[i]);

				iconListImage[i].setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {

						// Mirrors the dialog's cancel behaviour, but also dismisses the dialog in
						// the multi-securities case.
						if (loginMode == 0) {
							if (!accInfo.isMultiSecurities()) {
								loginHelper.showDialogMessage("DIALOG_EXIT",
										accInfo.getMessage("LOGIN_EXIT"));
							} else {
								resetLoginState();
								if (null != loginDialog) {
									loginDialog.dismiss();
								}
							}
						}
					}

				});
			} else if (2 == i) {

				iconListImage[i].setImageDrawable(TPLoginVariable.iconsList[i]);

				iconListImage[i].setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
							String[] message = { accInfo.getLOGIN_TRY_URL() };
							loginHelper.changeView(
									"CAP_SIGN_ONLINE", loginView,
									message);
					}
				});

			}

			iconListImage[i].setScaleType(ImageView.ScaleType.FIT_CENTER);
			iconLayout.addView(iconListImage[i]);

		}

		contentLayout.addView(imageLayout);
		contentLayout.addView(iconLayout);

		contentLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		
		builder.setView(contentLayout);

		return builder.create();
	}

	/**
	 * Returns {serial, CN, expiration date} for the given alter_id and branch. Any entry that
	 * cannot be found stays null, so callers must null-check each slot.
	 */
	public static String[] getCAInfo(Context context, String alter_id,
			String branch) {
		ACCInfo mACCInfo = ACCInfo.getInstance();
		String[] caInfo = new String[3];
		if (true == mACCInfo.getUseNewFSCADB()
				&& (true == mACCInfo.getNEWCG() || true == mACCInfo.getNEWCGNoGK())) {// 新的認證模式
			// In the new certificate mode the FS database is tried first. The older DB_Utility
			// store is the fallback when FS has no serial for this id and branch.
			if (FS_DB_Utility.checkCertSerialExit(context, alter_id,
					branch)) {
				caInfo[0] = FS_DB_Utility.getSerial(context, alter_id,
						branch);
				caInfo[1] = FS_DB_Utility.getCN(context, alter_id, branch);
				caInfo[2] = FS_DB_Utility.getExpirationDate(context,
						alter_id, branch);
			} else {
				if (DB_Utility.checkCertSerialExit(context, alter_id,
						branch))
					caInfo[0] = DB_Utility.getCertSerial(context, alter_id,
							branch);
				if (null != DB_Utility.getCN(context, alter_id, branch)) {
					caInfo[1] = DB_Utility.getCN(context, alter_id, branch);
				}
				String expirationDate = DB_Utility.getExpirationDate(context,
						alter_id, branch);
				if (null != expirationDate) {
					caInfo[2] = expirationDate;
				}
			}
		} else // 舊的認證模式
		{
			if (DB_Utility.checkCertSerialExit(context, alter_id, branch))
				caInfo[0] = DB_Utility.getCertSerial(context, alter_id, branch);
			if (null != DB_Utility.getCN(context, alter_id, branch)) {
				caInfo[1] = DB_Utility.getCN(context, alter_id, branch);
			}
			String expirationDate = DB_Utility.getExpirationDate(context,
					alter_id, branch);
			if (null != expirationDate) {
				caInfo[2] = expirationDate;
			}
		}

		return caInfo;
	}

	/**
	 * Expects urls to hold at least two entries: urls[0] for K1 and urls[1] for K2. Returns an
	 * empty row for multi-securities.
	 */
	private LinearLayout getImagelayout_KGI(final String[] urls) {

		LinearLayout hbox_url_open = new LinearLayout(activity);
		
		LinearLayout.LayoutParams imageWeightParams = new LinearLayout.LayoutParams(
				loginHelper.getUIWidthAndHeight("BUTTOM_ICON_WIDTH"), loginHelper.getUIWidthAndHeight("BUTTOM_ICON_WIDTH"));

		imageWeightParams.leftMargin = 5;

		hbox_url_open.setOrientation(LinearLayout.HORIZONTAL);
		hbox_url_open.setGravity(Gravity.CENTER);

		if (false == accInfo.isMultiSecurities()) {

			ImageView btn_urlK1 = new ImageView(activity);
			btn_urlK1.setLayoutParams(imageWeightParams);
			btn_urlK1.setBackgroundDrawable(TPUtil.getIcon(activity,
					"BUTTON_K1.png"));

			btn_urlK1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showOpenWebConfirm(urls[0]);
				}
			});

			hbox_url_open.addView(btn_urlK1);
			
			// 有 LOGIN_OPEN_APP 設定時才顯示
			if (loginHelper.containsFinanceItemKey("LOGIN_OPEN_APP")) {
				
				ImageView btn_urlK3 = new ImageView(activity);
				btn_urlK3.setLayoutParams(imageWeightParams);
				btn_urlK3.setBackgroundDrawable(TPUtil.getIcon(activity,
						"BUTTON_K3.png"));

				btn_urlK3.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						// The app URL is read on each click, from the first element of
						// LOGIN_OPEN_APP.
						final String KGI_Open_App_Url = ((String[]) loginHelper
								.getFinanceItem("LOGIN_OPEN_APP"))[0];
						
						showOpenAppDialog(accInfo.getMessage("OPEN_APP_MSG"),KGI_Open_App_Url);
					}
				});

				hbox_url_open.addView(btn_urlK3);
			}
					
			
			ImageView btn_urlK2 = new ImageView(activity);
			btn_urlK2.setLayoutParams(imageWeightParams);
			btn_urlK2.setBackgroundDrawable(TPUtil.getIcon(activity,
					"BUTTON_K2.png"));

			btn_urlK2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showOpenWebConfirm(urls[1]);
				}
			});

			hbox_url_open.addView(btn_urlK2);
		}
		return hbox_url_open;
	}

	/**
	 * Expects urls to hold at least four entries, one per button in order. Returns an empty row
	 * for multi-securities.
	 */
	private LinearLayout getImagelayout_SNP(final String[] urls) {
		LinearLayout hbox_url_open = new LinearLayout(activity);

		LinearLayout.LayoutParams imageWeightParams = new LinearLayout.LayoutParams(
				loginHelper.getUIWidthAndHeight("BUTTOM_ICON_WIDTH"), loginHelper.getUIWidthAndHeight("BUTTOM_ICON_WIDTH"));
		imageWeightParams.leftMargin = 5;
		imageWeightParams.bottomMargin = 10;
		imageWeightParams.topMargin = 10;

		hbox_url_open.setOrientation(LinearLayout.HORIZONTAL);
		hbox_url_open.setGravity(Gravity.CENTER);

		if (false == accInfo.isMultiSecurities()) {

			ImageView btn_safe1 = new ImageView(activity);
			btn_safe1.setLayoutParams(imageWeightParams);
			btn_safe1.setBackgroundDrawable(TPUtil.getIcon(activity,
					"SNP_L1.png"));

			btn_safe1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showConfirmDialog(urls[0],
							accInfo.getMessage("SNP_LOGIN_URL_MSG1"));
				}
			});

			ImageView btn_safe2 = new ImageView(activity);
			btn_safe2.setLayoutParams(imageWeightParams);
			btn_safe2.setBackgroundDrawable(TPUtil.getIcon(activity,
					"SNP_L2.png"));

			btn_safe2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showConfirmDialog(urls[1],
							accInfo.getMessage("SNP_LOGIN_URL_MSG2"));
				}
			});

			ImageView btn_safe3 = new ImageView(activity);
			btn_safe3.setLayoutParams(imageWeightParams);
			btn_safe3.setBackgroundDrawable(TPUtil.getIcon(activity,
					"SNP_L3.png"));

			btn_safe3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showConfirmDialog(urls[2],
							accInfo.getMessage("SNP_LOGIN_URL_MSG3"));
				}
			});

			ImageView btn_safe4 = new ImageView(activity);
			btn_safe4.setLayoutParams(imageWeightParams);
			btn_safe4.setBackgroundDrawable(TPUtil.getIcon(activity,
					"SNP_L4.png"));

			btn_safe4.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showConfirmDialog(urls[3],
							accInfo.getMessage("SNP_LOGIN_URL_MSG4"));
				}
			});

			hbox_url_open.addView(btn_safe1);
			hbox_url_open.addView(btn_safe2);
			hbox_url_open.addView(btn_safe3);
			hbox_url_open.addView(btn_safe4);

		}
		return hbox_url_open;
	}

	// OK Cancel 按鈕組
	private LinearLayout getbuttonlayout_URL(final boolean auto) {
		LinearLayout hbox_url_open = new LinearLayout(activity);

		LinearLayout.LayoutParams imageWeightParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		imageWeightParams.weight = 1.0f;

		Button btn_ok = new Button(activity);
		btn_ok.setText(accInfo.getMessage("LOGIN_OK"));
		btn_ok.setTextSize(TypedValue.COMPLEX_UNIT_PX, loginHelper.getTextSize("TEXT_SIZE"));

		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					if (isFastDoubleClick()) {
						return;
					}
					doLogin(auto);
					loginDialog.dismiss();

			}
		});

		Button btn_cancel = new Button(activity);
		btn_cancel.setText(accInfo.getMessage("LOGIN_CANCEL"));

		btn_cancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, loginHelper
				.getTextSize("TEXT_SIZE"));

		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A single-securities app in loginMode 0 cannot simply close the login dialog; it
				// asks whether to exit instead.
				if (!accInfo.isMultiSecurities()
						&& loginMode == 0) {
					loginHelper.showDialogMessage("DIALOG_EXIT",
							accInfo.getMessage("LOGIN_EXIT"));
				} else {
					if (loginMode == 0) {
						resetLoginState();
					}
					if (accInfo.isMultiSecurities()) {
						if (loginMode != 1) {
							resetLoginState();
						}
					}
					if (null != loginDialog) {
						loginDialog.dismiss();
					}

				}
			}

		});

		hbox_url_open.addView(btn_ok, imageWeightParams);
		hbox_url_open.addView(btn_cancel, imageWeightParams);

		// The try button appears only for a single securities firm whose product id is not CTY.
		if (!accInfo.isMultiSecurities()) {

			if (!accInfo.getTPProdID().equals("CTY")) {

				Button btn_exist = new Button(activity);
				btn_exist.setText(accInfo.getMessage("LOGIN_TRY"));

				btn_exist.setTextSize(TypedValue.COMPLEX_UNIT_PX, loginHelper
						.getTextSize("TEXT_SIZE"));
				btn_exist.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
							if (isFastDoubleClick()) {
								return;
							} else {

								// With no try URL configured, the try button goes straight to the
								// success path. CAP also closes the login dialog before showing
								// the web confirmation.
								if (!accInfo.getLOGIN_TRY_URL().equals("")) {
									if (accInfo.getTPProdID().equals(
											"CAP")) {
										loginDialog.dismiss();
									}
									showOpenWebConfirm(accInfo
											.getLOGIN_TRY_URL());

								} else {
									onLoginSuccess();
								}
							}
					}
				});

				hbox_url_open.addView(btn_exist, imageWeightParams);
			}
		}
		return hbox_url_open;
	}

	private void initialContentLayoutParameter(boolean isNotFixedUI) {
		labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		labelParams.gravity = Gravity.CENTER;
		labelParams.setMargins(4, 0, 4, 0);

		// Non-fixed UI gives inputs a base width of 400 px. The weight of 1 then shares any spare
		// row width among the inputs.
		if (isNotFixedUI)
			inputParams = new LinearLayout.LayoutParams(400,
					LinearLayout.LayoutParams.WRAP_CONTENT);
		else {
			inputParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		}

		inputParams.gravity = Gravity.CENTER;
		inputParams.weight = 1.0f;
		inputParams.setMargins(0, 0, 4, 0);

	}

	/**
	 * Debounce shared by every login button, because the last-click time is static. A click is
	 * rejected only when it comes strictly between 0 and the configured interval after the last
	 * accepted click. For example, with an interval of 1000 and a last accepted click at 5000, a
	 * click at 5600 is rejected and one at 6100 is accepted. An interval of 0 or less never
	 * rejects.
	 */
	public static boolean isFastDoubleClick() {

		// 防止快點的間隔時間由設定取得
		int PreventFastClickInterval = ACCInfo.getInstance()
				.getPreventFastClickInterval();
		long time = System.currentTimeMillis();
		long timeD = time - loginLastClickTime;

		// A zero or negative gap (same millisecond, or the clock moved back) counts as a new click
		// rather than a repeat.
		if (0 < timeD && timeD < PreventFastClickInterval) {
			return true;
		}
		// Only accepted clicks move the timestamp, so a burst of rejected taps does not stretch
		// the blocking window.
		loginLastClickTime = time;
		return false;
	}

	private ViewGroup showID_BID_AC_Layout(Context context) {
		ViewGroup loginCAPLayout = createIdLayout(context);
		
		View loginCAPAccountView = createAccountView(context);
		View loginCAPBranchView = createBranchView(context);
		loginCAPLayout.addView(loginCAPAccountView);
		loginCAPLayout.addView(loginCAPBranchView);
		return loginCAPLayout;
	}

	private boolean showWarningText() {
		return loginHelper.containsFinanceItemKey("LOGIN_WARNING_TEXT");
	}

	/**
	 * The lookup key is "branch-account" when an account is selected (e.g. "9A00" and "123456"
	 * give "9A00-123456"), otherwise the account id alone. It must match the key form used when
	 * the touch code was stored.
	 */
	protected void fillTouchCodeAndLogin() {
		final String id = isAccountSelected() ? branchCode2+"-"+accountId : accountId;
		String encIdStr = CryptUtil.encryptString(id);

		// The encrypted id, together with the product id, selects the row. The stored value is
		// itself encrypted and is decrypted before being placed in the password field.
		String touchData = getFinanceDatabase().getTouchDataForCode(encIdStr, accInfo.getTPProdID());
		touchData = CryptUtil.decryptString(touchData);
		passwordInput.setText(touchData);

		// Both dialogs are closed before logging in so neither stays on screen over the login
		// flow.
		if(null != fingerprintDialog) {
			fingerprintDialog.dismiss();
		}
		if (null != loginDialog) {
			loginDialog.dismiss();
		}
		doLogin(true);
	}
}

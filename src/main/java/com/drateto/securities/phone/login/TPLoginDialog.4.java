package com.drateto.securities.phone.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.drateto.finance.sqlite.FinanceDatabase;
import com.drateto.finance.sqlite.SQLiteHelperFactory;
import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.TPUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class TPLoginDialog {
	protected Activity activity;
	protected int loginMode;
	protected UserInfo userInfo;

	protected TextView titleView2;
	protected EditText accountEdit;
	protected LinearLayout.LayoutParams labelParams, inputParams;

	protected ACCInfo accInfo;

	protected String loginIdNumber;
	protected String loginTitle;

	protected boolean caChanged;

	protected String accountId;
	protected String displayName = "";
	protected String lastInput;

	protected String branchCode2;
	protected String accountNumber;
	protected String lastLoginPassword;
	protected int selectedIndex = 0;
	protected ITPLoginHelper loginHelper;
	protected String[][] bidList;
	protected Spinner accountSpinner;
	protected boolean autoCheckEnabled = true;
	protected FinanceDatabase financeDatabase;
	protected boolean hideIdEnabled;
	protected String branchCode = "";
	protected String bankCode = "";
	protected String caInfoTertiary = "";

	protected String certType = "";

	protected ViewGroup createAccountLayout() {
		LinearLayout layout1 = new LinearLayout(activity);
		layout1.setOrientation(LinearLayout.HORIZONTAL);

		if (accInfo.getLoginType() == 10) {
			LinearLayout childLayout = new LinearLayout(activity);
			childLayout.setOrientation(LinearLayout.VERTICAL);
			// LOGIN2_TITLE2 must hold at least three comma-separated parts, or msgParts[1] or
			// msgParts[2] throws.
			String[] msgParts = ACCInfo.getMessage("LOGIN2_TITLE2").split(",");

			TextView tv1 = new TextView(activity);
			tv1.setTextColor(-1);
			tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					loginHelper.getTextSize("TEXT_SIZE") );
			tv1.setText(msgParts[0]);
			childLayout.addView(tv1);

			TextView tv2 = new TextView(activity);
			tv2.setTextColor(-1);
			tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					loginHelper.getTextSize("TEXT_SIZE") );
			tv2.setText(msgParts[1]);
			childLayout.addView(tv2);

			LinearLayout horizontalLayout = new LinearLayout(activity);
			horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
			horizontalLayout.addView(childLayout);

			TextView tv3 = new TextView(activity);
			tv3.setTextColor(-1);
			tv3.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					loginHelper.getTextSize("TEXT_SIZE") );
			tv3.setText(msgParts[2]);
			horizontalLayout.addView(tv3);

			layout1.addView(horizontalLayout, labelParams);
		} else {
			titleView2 = new TextView(activity);
			titleView2.setTextColor(-1);
			titleView2.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					loginHelper.getTextSize("TEXT_SIZE") );

			int loginType = accInfo.getLoginType();
			boolean isMamSingle = (loginMode == 1) && accInfo.isMAM_SINGLE();

			if (loginType == 8 ||
					loginType == 5 ||
					loginType == 10 ||
					loginType == 6 ||
					isMamSingle) {
				titleView2.setText(ACCInfo.getMessage("LOGIN2_TITLE2"));
			} else {
				titleView2
						.setText((ACCInfo.getMessage("LOGIN_TITLE1")).replace(
								"\\n", "\n"));
			}

			layout1.addView(titleView2, labelParams);
		}

		accountEdit = new EditText(activity);
		accountEdit.setContentDescription("accountET");
		float fontsize = this.loginHelper.getTextSize("TEXT_SIZE");
		accountEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
		accountEdit.setEms(12);
		accountEdit.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);

		if ((this.loginMode == 1) && (this.userInfo != null)) {
			setUserKeyInUID(this.userInfo.getID());
			this.displayName = TPUtil.getShowUID(this.accountId);
		}

		// The full ID is shown when hiding is off or no masked form exists.
		if ((accInfo.getHIDEID() == false) || (displayName.equals(""))) {
			accountEdit.setText(accountId);
		} else {
			accountEdit.setText(displayName);
		}
		accountEdit.setSingleLine();
		accountEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void onTextChanged(CharSequence sequence, int start,
									  int before, int count) {

				// 表示目前身分證異動狀態
				if(caChanged){
					// The setText calls below and in the focus listeners re-enter this callback.
					// Clearing the flag here consumes exactly one such nested call.
					caChanged = false;
					return;
				}

				String input = sequence.toString();

				// Masked text is shown when displayName holds the masked ID. If the field contains
				// "*" and no longer equals that masked form, the user edited the masked text, so
				// the else branch restores the stored ID. Any other change goes through character
				// validation.
				if ((accountId == null) || (accountId.length() <= 0) || (input.indexOf("*") < 0) || (displayName.equals(input.trim().toUpperCase()))) {
					if (input.length() > 0) {
						// Only the span just typed or pasted (start to start+count) is checked,
						// not the whole field.
						String inputStr = input.substring(start, start + count);
						// The checks overlap, since full-width and Chinese characters also match
						// the special-symbol pattern. The if/else order below picks the most
						// specific message.
						boolean containsJp = Pattern.compile("[\\uff00-\\uffff]").matcher(inputStr).find();
						boolean containsCh = Pattern.compile("[\\u4e00-\\u9fff]").matcher(inputStr).find();
						boolean containsSpecial = Pattern.compile("[^0-9a-zA-Z]").matcher(inputStr).find();
						String err = "";

						if ((containsJp) || (containsCh) || (containsSpecial)) {
							if (containsJp) {
								err = ("輸入格式有誤(全型文字)，請重新輸入。");
							} else if (containsCh) {
								err = ("輸入格式有誤(中文字)，請重新輸入。");
							} else if (containsSpecial) {
								err = ("輸入格式有誤(特殊符號)，請重新輸入。");
							}
							loginHelper.showDialogMessage(err);

							// The whole field is cleared, not only the offending characters. The
							// nested callback then sees empty input and does nothing.
							accountEdit.setText("");
							accountEdit.setSelection(0);
						}
					}
				} else {
					// This must be set before setText, so the nested onTextChanged returns early
					// instead of validating or restoring again.
					caChanged = true;

					// 異動時，以上次輸入的為準。
					accountEdit.setText(accountId);
					if (accInfo.getTPProdID().equals("ESUN")) {
						accountEdit.setSelection(accountId.length());
					} else {
						// The first KEY_IN_RULE1 entry must parse as an int, or parseInt throws.
						// It caps the cursor position. For example, with a rule of 10 and a
						// 12-character ID, the cursor lands at 10.
						int key_in_Rule = Integer.parseInt(((String[]) loginHelper.getFinanceItem("KEY_IN_RULE1"))[0]);

						if (key_in_Rule != 0) {
							// 如果id長度大於rule的長度
							if (accountId.length() > key_in_Rule) {
								// 將游標往後移
								accountEdit.setSelection(key_in_Rule);
							} else {
								accountEdit.setSelection(accountId.length());
							}
						} else // 若key_in_Rule = 0 代表沒有key_in_Rule
						{
							accountEdit.setSelection(accountId.length());
						}
					}
					// Clearing both values means later edits fail the first condition and take the
					// validation branch. The restore happens once per masking.
					accountId = null;
					displayName = "";
				}
			}
		});


		boolean isHideIdMode = (this.accInfo.getHIDEID()) && !isAccountSelected();
		if (isHideIdMode) {
			this.accountEdit
					.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						public void onFocusChange(View v, boolean hasFocus) {
							if (!hasFocus) {
								String loginId = TPLoginDialog.this
										.getLoginId();
								String displayUID = TPUtil.getShowUID(loginId);
								// A masked value of 7 or more characters containing "*" sets the
								// flag. The following setText is then skipped by the text listener
								// rather than validated, where "*" would count as a special
								// symbol.
								if ((displayUID.length() >= 7)
										&& (displayUID.contains("*"))) {
									TPLoginDialog.this.caChanged = true;
								}
								if (displayUID.length() > 0) {
									TPLoginDialog.this.accountId = loginId;
									TPLoginDialog.this.displayName = displayUID;
									TPLoginDialog.this.accountEdit
											.setText(displayUID);
								}
							}
						}
					});
			if (accInfo.HIDEID_REMOVE_ALL) {
				this.accountEdit
						.setOnKeyListener(new View.OnKeyListener() {
							public boolean onKey(View v, int keyCode,
												 KeyEvent event) {
								// 67 is KeyEvent.KEYCODE_DEL. Backspace on masked text wipes the
								// whole field. Returning false lets the key still be handled
								// normally.
								if ((keyCode == 67)
										&& (TPLoginDialog.this.accountEdit
										.getText().toString()
										.indexOf("*") >= 0)) {
									TPLoginDialog.this.accountEdit
											.setText("");
								}
								return false;
							}
						});
			}
		} else {
			this.accountEdit
					.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						public void onFocusChange(View v, boolean hasFocus) {
							if (!hasFocus) {
								// The raw typed text is stored before any masking replaces what
								// the field shows.
								TPLoginDialog.this.accountId = TPLoginDialog.this.accountEdit
										.getText().toString().trim();
								if (TPLoginDialog.this.accInfo.getHIDEID()) {
									String loginId = TPLoginDialog.this
											.getLoginId();
									String displayUID = TPUtil
											.getShowUID(loginId);
									if ((displayUID.length() >= 7)
											&& (displayUID.contains("*"))) {
										TPLoginDialog.this.caChanged = true;
									}
									if (displayUID.length() > 0) {
										TPLoginDialog.this.accountId = loginId;
										TPLoginDialog.this.displayName = displayUID;
										TPLoginDialog.this.accountEdit
												.setText(displayUID);
									}
								}
							}
						}
					});
		}

		if (accInfo.getTPProdID().equals("ESUN")) {
			accountEdit.setHint("請輸入登入帳號");
			accountEdit
					.setFilters(new InputFilter[] { new InputFilter.LengthFilter(7) });
		} else {
			String key_IN_RULE1 = ((String[]) this.loginHelper
					.getFinanceItem("KEY_IN_RULE1"))[0];

			int k = Integer.parseInt(key_IN_RULE1);
			accountEdit
					.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
							k) });
		}

		// The minimum width fits a 10-character sample ID plus 10 px.
		int numWidth = (int) (TPUtil.getTextWidth("A123456789", fontsize) + 10);
		this.accountEdit.setMinimumWidth(numWidth);

		if (this.loginMode == 2) {
			this.accountEdit.setEnabled(false);
			// A single color is applied so the disabled field keeps the default text color.
			this.accountEdit.setTextColor(accountEdit.getTextColors().getDefaultColor());
		}
		layout1.addView(accountEdit, inputParams);

		return layout1;
	}

	protected List<String> loadBranchNames() {
		this.bidList = this.accInfo.getBIDList(accInfo.getTPProdID());

		List branchNames = new ArrayList();
		// Each bidList row needs at least two entries. Code "9999" is listed by name only.
		// selectedIndex keeps its previous value when no code matches branchCode2.
		for (int i = 0; i < this.bidList.length; i++) {
			if (this.bidList[i][0].equals("9999"))
				branchNames.add(this.bidList[i][1]);
			else {
				branchNames.add(this.bidList[i][0] + " " + this.bidList[i][1]);
			}
			if (this.bidList[i][0].equals(this.branchCode2)) {
				this.selectedIndex = i;
			}
		}
		return branchNames;
	}

	@SuppressLint("ResourceType")
	protected ViewGroup createAuthTypeLayout(Context context) {
		// Returns null for every login type except 11, so callers must handle null.
		if(ACCInfo.getInstance().getLoginType() != 11) {
			return null;
		}

		LinearLayout layout1 = new LinearLayout(context);
		layout1.setOrientation(0);

		TextView typeTextView = new TextView(context);
		typeTextView.setTextColor(-1);
		typeTextView.setTextSize(
				TypedValue.COMPLEX_UNIT_PX,
				loginHelper.getTextSize("TEXT_SIZE"));
		typeTextView.setText("認證方式：");
		layout1.addView(typeTextView, labelParams);


		RadioGroup radioGroup = new RadioGroup(activity);
		radioGroup.setOrientation(0);

		final RadioButton stockButton = new RadioButton(context);
		stockButton.setText("證券");

		stockButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				loginHelper.getTextSize("TEXT_SIZE"));
		// These ids, 0 and 1, are the values the switch below tests.
		stockButton.setId(0);
		radioGroup.addView(stockButton);

		final RadioButton futuresButton = new RadioButton(context);
		futuresButton.setText("期貨");

		futuresButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				loginHelper.getTextSize("TEXT_SIZE"));
		futuresButton.setId(1);


		// 讀取上次登入所選的認證方式
		byte[] bs = TPUtil.loadDataFromSQLlite(context, "LOGIN__ACCOUNT_PWDTYPE");
		if(bs != null) {
			certType = IOUtility.readString(bs);
		}

		// Anything but a stored "F", including no stored value, falls back to "S".
		if ( certType.equals("F")) {
			stockButton.setChecked(false);
			futuresButton.setChecked(true);
		}else  {
			certType = "S";//初始化
			stockButton.setChecked(true);
			futuresButton.setChecked(false);
		}
		// The futures button is added after its checked state is set, so the group picks up
		// whichever button starts checked.
		radioGroup.addView(futuresButton);


		radioGroup.setOnCheckedChangeListener(
				new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup param2RadioGroup, int checkId) {

						switch (checkId) {
							case 0 :
								stockButton.setChecked(true);
								futuresButton.setChecked(false);

								certType = "S";
								break;
							case 1 :
								stockButton.setChecked(false);
								futuresButton.setChecked(true);

								certType = "F";
								break;
						}
					}
				});


		layout1.addView(radioGroup);

		return layout1;
	}


	/**
	 * 自定義區塊
	 */
	protected View createExtraLayout(Context context, int loginMode) {
		return null;
	}

	protected View createOptionImageLayout(Context context, int resizeImageWidth) {

		View resultView = null;
		ACCInfo accInfo = ACCInfo.getInstance();

		// An option image is built only for KGI or SNP and only when resizeImageWidth is 0.
		// Otherwise the result is null.
		if ((accInfo.getTPProdID().equals("KGI")) && (resizeImageWidth == 0)) {
			resultView = getImagelayout_KGI(accInfo.getLOGIN_OPTION_DATA());
		}else if((accInfo.getTPProdID().equals("SNP")) && (resizeImageWidth == 0)){
			resultView = getImagelayout_SNP(accInfo.getLOGIN_OPTION_DATA());
		}
		return resultView;
	}

	protected View createExMessageView(Context context, int fontSize) {
		ACCInfo.getInstance();

		if (!TextUtils.isEmpty(ACCInfo.getMessage("LOGIN_EX_MSG"))) {
			TextView textV = new TextView(context);
			textV.setTextColor(-1);

			textV.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getTPLoginHelper().getTextSize("TEXT_SIZE"));

			textV.setText(ACCInfo.getMessage("LOGIN_EX_MSG"));
		}

		return null;
	}

	protected FinanceDatabase getFinanceDatabase() {
		// The database helper is created on first use and then reused.
		if (financeDatabase == null) {
			financeDatabase = (FinanceDatabase) SQLiteHelperFactory
					.getSQLiteHelper(activity,
							SQLiteHelperFactory.Database.FinanceDatabase);
		}
		return financeDatabase;
	}

}

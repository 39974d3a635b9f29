/*
 * Base login screen that other login fragments extend: it loads the saved account, password and
 * show-password flag, keeps them across instance state, sends the login telegram and routes every
 * result through one Handler. Each INTO_MAINMENU message passes through a chain of checks:
 * notification entry, pending declaration, HTML page, then a one-time message. The chain ends in
 * startIntoMenu, which re-syncs fingerprint records before entering the menu. Fingerprint login
 * needs a fixed order: loadLastLogin (from onCreateView) sets up fingerTouchHelper, then
 * initFingerprint (from onViewCreated) decides support and the dialog, then onStart shows the
 * prompt. Listener callbacks count failures and, on success, put the stored password into
 * passwordInput. Subclasses supply clearInputData and getAccountInput and may override the empty
 * hooks.
 */
package com.drateto.trade.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentActivity;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.finance.sqlite.FinanceDatabase;
import com.drateto.finance.sqlite.SQLiteHelperFactory;
import com.drateto.finance.sqlite.util.CryptUtil;
import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.loginflow.MobileAuth;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.IFingerTouchHelper;
import com.drateto.securities.object.IFingerTouchListener;
import com.drateto.securities.phone.login.ITPNotification;
import com.drateto.securities.phone.login.TPLogin;
import com.drateto.securities.phone.login.TPLoginCallback;
import com.drateto.securities.phone.login.TPLoginCallbackData;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.TPUtil;
import com.drateto.trade.R;
import com.drateto.trade.account.BaseFragment;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.model.PluginProxy;
import com.drateto.trade.setup.FingerprintUtility;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.ILoginFlowCallback;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.SharePreferenceKey;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.utility.DialogUtility;

public abstract class CustomLoginPageFragment extends BaseFragment implements PluginProxy, TPLibAdapter.ITPFunction {

	/**
	 * Account read from the lastlogin file. MyDratetoLoginCallback compares it with showUid to
	 * decide whether that file is rewritten or deleted.
	 */
	protected	String				historyUid;			// history login id
	/**
	 * ARRAY, BUNDLE and MESSAGE are arg1 values that MyDratetoLoginCallback sets to tell the
	 * handler which payload a 9001 notification carried.
	 */
	private static final int	ARRAY		=	0;
	private static final int	BUNDLE		=	1;
	private static final int	MESSAGE		=	2;
    /**
     * Message codes for handler. LOGIN_FAILED is also written over msg.what by the login result
     * notification.
     */
    public static final int		LOGIN_FAILED			=	61593;
    public static final int		INTO_MAINMENU			=	61594;
    public static final int		CLEAR_PASSWORD			=	61595;
	private boolean				isShowActionbar = true;
	protected String			telegramTag;
	protected	ACCInfo			accInfo;
	// account
	protected String			userAccountId;		// keyin user account
	// boolean
	protected boolean			keepAccount;		// save account or not
	/**
	 * Cleared on any login result and in showLoginError. onActivityCreated sets it while a
	 * declaration is pending. openAction does nothing while it is true.
	 */
	protected boolean		    isBusy;				// is busy or not
	/**
	 * Either userAccountId itself or the masked form from TPUtil.getShowPersonalUID, chosen in
	 * updateShowUid by the HIDEID setting.
	 */
	protected	String			showUid;			// uid to show
	/**
	 * Sent as data.id2 in sendLoginTelegram.
	 */
	protected	String			secondaryId;		// id2
	protected boolean			showPassword;		// show password or not
	protected boolean			keepPassword;		// save password or not
	protected	String			passwordInput;		// keyin password
	/**
	 * For special login types it is joined as "bid-account" to build the fingerprint record id.
	 */
	protected String			keyInBid;			// key in bid

	View	rootView;
	/**
	 * Assigned in onAttach, so it is set before sendLoginTelegram puts it in data.notification.
	 */
	protected TPLogin			tpLogin;
	/**
	 * Created lazily by getFinanceDatabase. Read it through that method, not directly.
	 */
	protected FinanceDatabase	financeDb;
    //FingerTouch properties
    protected boolean			fingerprintEnabled	= false;
    /**
     * Set true only in loadLastLogin, once the helper has been initialised and given the listener.
     */
    protected boolean			fingerprintInitialized;
    protected IFingerTouchHelper fingerTouchHelper;
    protected boolean			fingerprintSupported;
    /**
     * Stays null when the helper shows its own text. onStart and the listener then take the
     * biometric prompt path.
     */
    protected Dialog			fingerprintDialog;
    protected TextView			fingerPromptView;
    /**
     * Three failures end the attempt. onFingerTouchCancel sets it straight to 3.
     */
    protected int				fingerFailCount	= 0;
    
    /**
     * When true, the next onTextChanged of any MyTextWatcher only resets it and skips the check,
     * so one change goes through unchecked.
     */
    protected boolean skipTextChange;
    
    public enum EditTextType {
    	Account, Password
    }

	/**
	 * Rejects characters outside Latin-1 as they are typed by clearing the whole field and showing
	 * an alert. Every character of each insertion is tested, so a pasted string is checked in
	 * full.
	 */
	public class MyTextWatcher implements TextWatcher {
		/**
		 * The field being checked. It is cleared in full when a bad character is typed.
		 */
		private EditText et_UserID;
		private EditTextType type;
		private Context context;

		public MyTextWatcher(EditText ft_UserID, EditTextType type) {
			this.et_UserID = ft_UserID;
			this.type = type;

			// The alert uses the field's own context, so it does not depend on the fragment being
			// attached.
			context = et_UserID.getContext();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The flag is a field of the fragment, so every watcher it owns shares it and the
			// first one called uses it up.
			if (skipTextChange) {
				skipTextChange = false;
				return;
			}

			// A change that only deletes text has count 0 and needs no check.
			if (count <= 0) {
				return;
			}

			// the newly entered text
			String newInputStr = s.subSequence(start, start + count).toString();

			// The first pattern matches when any character is above 0xFF. The CJK range pattern
			// adds no case beyond it.
			boolean isInput = newInputStr.matches("(?s).*[^\\x00-\\xff].*") || newInputStr.matches("[\\u4e00-\\u9fa5]+");

			// setText("") fires onTextChanged again with count 0, so that inner call returns early
			// and no second alert appears.
			if (isInput) {
				DialogUtility
						.showSimpleAlertDialog(context, "輸入格式有誤，請重新輸入!")
						.show();
				et_UserID.setText("");
				// The caret goes back to the start of the now empty field.
				et_UserID.setSelection(0);
			}

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Returns true when any rule in the map table has not been accepted. The file
	 * "agree_<prodID>_MapTable.txt" is split on CRLF, and lines starting with "#" or with fewer
	 * than three ";" fields are skipped. For a line "a;b;c" the key is "agree_<prodID>_<TP prod
	 * id>_b". The first key whose saved value is not "1" gives true. A missing file or
	 * all-accepted entries give false.
	 */
	private boolean checkDeclarationShow(){		
		String fileName = "agree_" + CommonInfo.prodID + "_";
		byte[] tab = CommonUtility.loadFile(activity, fileName + "MapTable.txt");
		if (tab != null) {
			String[] value = CommonUtility.readString(tab).split("\r\n");
			for (int i = 0; i < value.length; i++) {
				if (value[i].startsWith("#") == false) {
					String[] line = value[i].split(";");
					if (line.length >= 3) {
						String key = fileName + ACCInfo.getInstance().getTPProdID() + "_" + line[1];
						String keyValue = DBUtility.loadData(activity, key);
						if (keyValue == null || keyValue.equals("1") == false)
							return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns the configured login HTML or null. Callers test the result with TextUtils.isEmpty.
	 */
	private String checkHtmlPage(){
		if (!TextUtils.isEmpty(TradeImpl.accInfo.LoginHTML())){		
			return TradeImpl.accInfo.LoginHTML();
		}
		return null;
	}
	private void setTopBarStyle(View topBar) {
		// Precondition: the custom top bar holds a TextView tagged "Text". The text size is a
		// width ratio of 22 in pixels.
		TextView topBarText = (TextView) topBar.findViewWithTag("Text");
		topBarText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				UICalculator.getRatioWidth(topBar.getContext(), 22));
	}

	/**
	 * Fingerprint records exist under two encrypted forms of the same id: tpId via encryptByAES
	 * and dratetoId via CryptUtil. The id is "BID-AC" for account login and the personal ID
	 * otherwise.
	 */
	private void startIntoMenu() {
		// Fingerprint handling applies only when the "FingerTouch" preference exists and the
		// device supports fingerprints and has one registered. Otherwise the menu opens at once.
		if (DB_Utility.getPreference(activity, "FingerTouch") != null && FingerprintUtility.isSupport && FingerprintUtility.hasRegisteredFinger()) {
			// Set to 1 when either record is marked as used. It then decides between entering the
			// menu directly and the FingerTouch flow.
			int count = 0;
			FinanceDatabase fd = (FinanceDatabase)SQLiteHelperFactory.getSQLiteHelper(activity, SQLiteHelperFactory.Database.FinanceDatabase);
			
			String tpId = "";
			String dratetoId = "";
			if (TradeImpl.account.isAccountLogin()) {
				tpId = TradeImpl.other.encryptByAES(TradeImpl.account.getKeyInBID() + "-" + TradeImpl.account.getKeyInAC());
				dratetoId = CryptUtil.encryptString(TradeImpl.account.getKeyInBID() + "-" + TradeImpl.account.getKeyInAC());
			} else {
				tpId = TradeImpl.other.encryptByAES(TradeImpl.account.getPersonalID());
				dratetoId = CryptUtil.encryptString(TradeImpl.account.getPersonalID());
			}
			// When either record exists, re-sync it with the current password. A stale tpId record
			// is deleted. The dratetoId record is rewritten and keeps the "used" flag as "1" or
			// "0".
			if (fd.isTouchDataExist(tpId, CommonInfo.prodID) || fd.isTouchDataExist(dratetoId, CommonInfo.prodID)) {
				if (fd.isTouchDataForUsed(tpId, CommonInfo.prodID) || fd.isTouchDataForUsed(dratetoId, CommonInfo.prodID)) {
					count = 1;
				}
				// The current password in CryptUtil form, the same form the records store as their
				// code.
				String pw = CryptUtil.encryptString(TradeImpl.account.getPWD());
               
				String dratetoCode = fd.getTouchDataForCode(dratetoId, CommonInfo.prodID);
				
				
				// A tpId record whose code is not the current password, or an id with no record,
				// gets a delete. After this, a tpId record is left only if it matches.
				if (!pw.equals(fd.getTouchDataForCode(tpId, CommonInfo.prodID)))
					fd.deleteTouchData(tpId, CommonInfo.prodID);
					
				// The dratetoId record is added when missing or outdated, so a password change
				// does not leave a stale fingerprint code.
				if (TextUtils.isEmpty(dratetoCode) || !pw.equals(dratetoCode)){
					fd.addTouchData(dratetoId, pw, CommonInfo.prodID, count != 0 ? "1" : "0");
				}				
			}
			
			if (count != 0) {
				intoMenu();
			} else {
				SharePreferenceManager settings = TradeUtility.getSharedPreferences(activity);
				boolean isShow = settings.getBoolean(SharePreferenceKey.FINGER_TOUCH_SHOW, true);
				// The menu opens directly only when the user turned the prompt off and both
				// records still exist. Because a stale tpId was deleted above, a mismatch leads to
				// the FingerTouch event instead.
				if (!isShow && fd.isTouchDataExist(tpId, CommonInfo.prodID) && fd.isTouchDataExist(dratetoId, CommonInfo.prodID)) {
					intoMenu();
				} else {
					Bundle data = new Bundle();
					data.putString("FunctionType", "EventManager");
					data.putString("FunctionEvent", "FingerTouch");
					
					Bundle bundle = new Bundle();
					// Back false is passed in the FingerTouch event config.
					bundle.putBoolean("Back", false);
					data.putBundle("Config", bundle);
					function.doFunctionEvent(data);
					
				}
			}
		} else {
			intoMenu();
		}
	}

	/**
	 * Uses the no-argument Handler, so it is bound to the looper of the thread that builds the
	 * fragment. Messages from login callbacks are handled there in the order they were posted.
	 */
	protected Handler	handler	=	new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOGIN_FAILED:					// login failed
				// Subclass input is cleared and the in-memory password dropped before the error is
				// shown. msg.obj carries the error text.
				clearInputData();
				passwordInput = "";
				showLoginError((String) msg.obj);
				break;			
			// Order of checks: widget or URL entry does nothing more. Notification entry runs the
			// alert action unless it is an official account or the subclass skips it. Otherwise a
			// pending declaration, then an HTML page, then a one-time message, and finally
			// startIntoMenu.
			case INTO_MAINMENU:
				// getBottomLayout runs on the UI thread whichever thread handles this message.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						function.getBottomLayout();
					}
				});

				if (! ((IFunction) activity).checkAppWidgetIntoAP() && ! ((IFunction) activity).checkUrlToApp()) {
					if (((IFunction) activity).isNotificationIntoAP(true)) {
						Bundle tradeNotificationBundle = ((IFunction) activity).getTempAlertData();
						if (tradeNotificationBundle != null) {
							if (! ((IFunction) activity).checkOfficialAccount(tradeNotificationBundle))
								if (! shouldSkipAlertAction(tradeNotificationBundle)) {
									((IFunction) activity).doAlertAction(tradeNotificationBundle);
								}
						}
					} else if(checkDeclarationShow()){
	                        ((IFunction) activity).setWaitForDeclaration(true);
	                        Bundle bundle = new Bundle();
	                        bundle.putBoolean("Declaration", true);
	                        bundle.putBoolean("DirectIntoMainMenu", true);
	                        sendEventToManager("RuleConfirm", bundle);
	                } else {	
	                    	String htmlPage = checkHtmlPage();
	                    	if (!TextUtils.isEmpty(htmlPage)){
	                    		((IFunction) activity).setWaitForDeclaration(true);
		                        Bundle bundle = new Bundle();
		    					bundle.putString("FunctionType", "EventManager");
		    					bundle.putString("FunctionEvent", "ShowHtmlPage");
		    					bundle.putBundle("Config", new Bundle());
		    					function.doFunctionEvent(bundle);
	                    	} else {
		                    	// "NA" is the default for a missing key and means no one-time
		                    	// message.
		                    	messageProperties = CommonUtility.getMessageProperties(activity);
		    					final String oneTimeMsg = messageProperties.getProperty("OneTimeLoginMsg", "NA");
		    					String savedMsg = DBUtility.loadData(activity, "OneTimeLoginMsg");
		    					// Shown only while the message differs from the copy saved on OK,
		    					// so each distinct message appears once. For example, saved "x"
		    					// and configured "y" shows the dialog; once OK saves "y" it is not
		    					// shown again.
		    					if (oneTimeMsg != null && oneTimeMsg.length() > 0 && !oneTimeMsg.equals("NA") && (savedMsg == null || !savedMsg.equals(oneTimeMsg))) {
		    						String title = messageProperties.getProperty("OneTimeLoginMsgTitle", "NA");
		    						// Falls back to the generic notification title when no
		    						// one-time title is set.
		    						if (title == null || title.equals("NA"))
		    							title = messageProperties.getProperty("MSG_NOTIFICATION");
		    						AlertDialog dialog = new AlertDialog.Builder(activity)
		    								.setIcon(R.drawable.alert_icon)
		    								.setTitle(title)
		    								.setMessage(oneTimeMsg)
		    								.setPositiveButton(messageProperties.getProperty("OK"), new DialogInterface.OnClickListener() {
		    									@Override
		    									public void onClick(DialogInterface dialog, int which) {
		    										DBUtility.saveData(activity, "OneTimeLoginMsg", oneTimeMsg);
		    										startIntoMenu();
		    									}
		    								})
		    								.setOnCancelListener(new DialogInterface.OnCancelListener() {									
		    									// Cancelling the dialog, for example with back,
		    									// exits the app. Only OK records the message and
		    									// continues to startIntoMenu.
		    									@Override
		    									public void onCancel(DialogInterface dialog) {
		    										((IFunction) activity).doExitApp();
		    									}
		    								}).create();
		    						// A touch outside cannot dismiss it, so the only outcomes are
		    						// OK or a back-key exit.
		    						dialog.setCanceledOnTouchOutside(false);
		    						dialog.show();
		    					} else {
		    						startIntoMenu();
		    					}
	                    	}
	                }
				}
				// Runs on every INTO_MAINMENU, even while a dialog or declaration is still
				// pending.
				onLoginFlowFinished();
				break;
			// Posted by sendLoginTelegram right after sending, so input is cleared whatever the
			// result.
			case CLEAR_PASSWORD:					// clear previous password
				clearInputData();
				break;
			// Posted by MyDratetoLoginCallback. arg1 tells which payload was found. Array and
			// bundle payloads only show a fixed text. The menu flow always follows.
			case 4:
				switch (msg.arg1) {
				case ARRAY:
					DialogUtility.showSimpleAlertDialog(activity, "UNKNOW ARRAY MESSAGE").show();
					break;
				case BUNDLE:
					DialogUtility.showSimpleAlertDialog(activity, "UNKNOW BUNDLE MESSAGE").show();
					break;
				case MESSAGE:
					DialogUtility.showSimpleAlertDialog(activity, (String) msg.obj).show();
					break;			
				}	
				handler.sendEmptyMessage(INTO_MAINMENU);
				break;
			// msg.obj must be a String here.
			case 9001:
				DialogUtility.showSimpleAlertDialog(getActivity(), (String) msg.obj).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Bridges helper callbacks to the overridable onFingerTouch methods. onStarted and onReady do
	 * nothing.
	 */
	protected IFingerTouchListener fingerTouchListener = new IFingerTouchListener() {

		@Override
		public void onStarted() {

		}
		
		@Override
		public void onReady() {

		}

		@Override
		public void onSuccess() {
			// With the custom dialog, a success counts only while the helper is still identifying.
			// After the dialog's cancel button clears that flag, a late success is ignored.
			if (fingerprintDialog == null || fingerTouchHelper.isFingerPrintIdentify())
				onFingerTouchSuccess();
		}
		
		@Override
		public void onFail() {
			onFingerTouchFail();
		}

		@Override
		public void onCancel() {
			onFingerTouchCancel();
		}
	};

    /**
     * Returning null hides the action bar in onCreateView. Subclasses return a view to get a
     * custom top bar.
     */
    public View getActionbarView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    /**
     * Called for both LOGIN_FAILED and CLEAR_PASSWORD.
     */
    public abstract void clearInputData();

    protected void loadLastLogin() {
        accInfo = ACCInfo.getInstance();
        // Whether the lastlogin file is encrypted follows the R.bool.encrypt resource. The saved
        // password file below is always read with encryption.
        byte[] enuid = IOUtility.loadFile(getActivity(), accInfo.getTPProdID() + "_lastlogin", getActivity().getResources().getBoolean(R.bool.encrypt));
        // The stored flag counts as on only when it reads "1" in any case. Missing or empty data
        // means off.
        byte[] spdata = TPUtil.loadDataFromSQLlite(getActivity(), accInfo.getTPProdID() + "_" + "showPassword");
        if (enuid != null) {
            boolean isShowUID = accInfo.getHIDEID();
            userAccountId = IOUtility.readString(enuid);
            historyUid = userAccountId;
            updateShowUid(isShowUID);
            // Having a saved account means the user chose to keep it.
            keepAccount = true;
        } else {
            userAccountId = "";
            historyUid = "";
            showUid = "";
            keepAccount = false;
        }
        if (spdata != null) {
            String data = IOUtility.readString(spdata);
            if (TextUtils.isEmpty(data))
                showPassword = false;
            else
                showPassword = data.equalsIgnoreCase("1");
        } else {
            showPassword = false;
        }

        // Fetch the last-used password, if relevant, and use finger print login if enable
        passwordInput = "";
        keepPassword = false;
        // The saved password is read only when saving is allowed and an account is known, because
        // its file name contains the account id.
        if (accInfo.isSAVEPW() && !TextUtils.isEmpty(userAccountId)) {
            byte[] pw = IOUtility.loadFile(getActivity(), accInfo.getTPProdID() + "_" + userAccountId + "_loginpw", true);
            if (pw != null && pw.length > 0) {
                passwordInput = IOUtility.readString(pw);
                keepPassword = true;
            }
        }
        checkFingerprintEnabled();
        // The helper is set up only when fingerprint login is enabled and no session exists.
        // initFingerprint, which runs later, reads fingerTouchHelper.
        if (fingerprintEnabled && !TradeImpl.login.isLogin()) {
            fingerprintInitialized = true;
            fingerTouchHelper = TPLibAdapter.getInstance(activity).fingerTouchHelper;
            fingerTouchHelper.FingerprintInit(getActivity());
            fingerTouchHelper.setFingerTouchListener(fingerTouchListener);
        }
    }

    protected void exitApp() {
        activity.finish();
        // finish alone would leave the process running, and System.exit ends it.
        System.exit(0);
    }

    protected void onLoginFlowFinished() {};

    protected void updateShowUid(boolean isShowUID) {
        if(isShowUID)
            this.showUid = TPUtil.getShowPersonalUID(this.userAccountId);
        else
            this.showUid = this.userAccountId;
    }

    // use to display login error message
    protected void showLoginError (String msg) {
        // Also ends the busy state so the user can try again.
        function.dismissProgressDialog();
        DialogUtility.showSimpleAlertDialog(getActivity(), msg).show();
        isBusy = false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isShowActionbar) {
            getActionBarSafe().show();
        } else {
            getActionBarSafe().hide();
        }
        // While a declaration is pending the screen stays busy with progress shown until onStart
        // resumes the menu.
        isBusy = ((IFunction) activity).isWaitForDeclaration();
        if (((IFunction) activity).isWaitForDeclaration()) {
            function.showProgressDialogImmediately();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registers this fragment as the TP function before anything uses tpLogin.
        TPLibAdapter.getInstance(activity).setTPFunction(this);
        tpLogin = TPLibAdapter.getInstance(activity).tpLogin;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keys match those written in onSaveInstanceState. Missing strings default to "".
        if (savedInstanceState != null) {
            this.passwordInput = savedInstanceState.getString("userKeyInPWD", "");
            this.userAccountId = savedInstanceState.getString("userKeyInUID", "");
            this.showUid = savedInstanceState.getString("userShowUID", "");
            this.historyUid = savedInstanceState.getString("historyUid", "");
            this.keepAccount = savedInstanceState.getBoolean("keepUserAccount");
            this.showPassword = savedInstanceState.getBoolean("showUserPassword");
            this.keepPassword = savedInstanceState.getBoolean("keepUserPassword");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        View top = getActionbarView(inflater, container);
        // A custom bar replaces home and title and forces the bar visible. isShowActionbar stores
        // the choice for onActivityCreated.
        if (top != null) {
            ActionBar actionBar = getActionBarSafe();
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.show();
            isShowActionbar = true;
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setBackgroundDrawable(null);
            actionBar.setDisplayShowTitleEnabled(false);
            setTopBarStyle(top);
            actionBar.setCustomView(top);
        } else {
            getActionBarSafe().hide();
            isShowActionbar = false;
        }
        // Has to run here, before onViewCreated calls initFingerprint, which needs
        // fingerTouchHelper.
        loadLastLogin();
        return rootView;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open side drawer. Otherwise it asks to exit. Returning true
        // consumes the key either way.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (((com.drateto.widget.SimpleSideDrawer)function.getSimpleSideDrawer()).isLeftSideOpened()) {
                ((com.drateto.widget.SimpleSideDrawer)function.getSimpleSideDrawer()).closeLeftSide();
            } else {
                DialogUtility.showOneButtonAlertDialog(activity, -999, messageProperties.getProperty("MSG_NOTIFICATION"), messageProperties.getProperty("THANK_USE_SYSTEM"), messageProperties.getProperty("EXIT_PROGRAM"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitApp();
                    }
                }, false).show();
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("userShowUID", this.showUid);
        outState.putString("userKeyInUID", this.userAccountId);
        outState.putString("userKeyInPWD", this.passwordInput);
        outState.putString("historyUid", this.historyUid);
        outState.putBoolean("keepUserAccount", this.keepAccount);
        outState.putBoolean("showUserPassword", this.showPassword);
        outState.putBoolean("keepUserPassword", this.keepPassword);
    }

    /**
     * Subclasses return true to stop the notification alert action after login.
     */
    protected boolean shouldSkipAlertAction (Bundle data) {
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Priority: a first mobile authorisation with a unique phone starts Drateto login.
        // Otherwise a pending declaration goes to the menu. Otherwise the fingerprint prompt may
        // be shown.
        if (((IFunction) activity).isFirstMobileAuthorize() && MobileAuth.getUniquePhone().length() > 0) {
            ((IFunction) activity).setFirstMobileAuthorize(false);
            doDratetoLogin();
        } else if (((IFunction) activity).isWaitForDeclaration()) {
            ((IFunction) activity).setWaitForDeclaration(false);
            this.intoMenu();
        } else if (fingerprintEnabled && fingerprintSupported) {
            // The prompt needs a valid account format and a fingerprint record marked as used for
            // that account.
            if (!isAccountFormatValid())
                return;
            if (!isFingerTouchUsed())
                return;

            // A user who cancelled the fingerprint dialog is not prompted again.
            if (fingerTouchHelper != null && fingerTouchHelper.isSupport() && fingerTouchHelper.hasRegisteredFinger() && ! fingerTouchHelper.getCancelFingerTouch()) {

                // Without a custom dialog the system biometric prompt is used. With one, it is
                // reopened only if no identification is running, and the fail count is reset.
                if (fingerprintDialog == null) {
                    fingerFailCount = 0;
                    fingerTouchHelper.showBiometricPrompt((FragmentActivity)activity);
                } else {
                    if (!fingerTouchHelper.isFingerPrintIdentify()) {
                        fingerFailCount = 0;
                        fingerTouchHelper.identifyImmediately();
                        FingerprintUtility.startFingerprintListening();
                        FingerprintUtility.startListening(null);
                        fingerTouchHelper.showDialog(fingerprintDialog);
                    }
                }

            }
        }
    }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// Fingerprint state is decided before subclasses build their content, so
		// onContentViewReady can read fingerprintSupported.
		initFingerprint(view, savedInstanceState);
		onContentViewReady(view);
	}

	
	
    protected void checkFingerprintEnabled() {
        // Either the biometric or the finger-touch product setting turns it on.
        fingerprintEnabled = ACCInfo.getInstance().getBIOMETRIC() || ACCInfo.getInstance().getFINGER_TOUCH();
    }

    /**
     * Builds the same id as startIntoMenu's dratetoId: "bid-account" for special types, otherwise
     * the account. It is encrypted with CryptUtil and checked for the used flag.
     */
    protected boolean isFingerTouchUsed() {
        boolean isUseFingerTouch = false;
        boolean isSpecialType = isSpecialLoginType();
        FinanceDatabase fd = this.getFinanceDatabase();
        String item = userAccountId;
        String id;
        if (isSpecialType)
            id = this.keyInBid + "-" + userAccountId;
        else
            id = item;
        if (fd.isTouchDataForUsed(CryptUtil.encryptString(id), accInfo.getTPProdID()))
            isUseFingerTouch = true;
        return isUseFingerTouch;
    }

    /**
     * The cancel button stops identification and marks the helper as cancelled, which onStart
     * checks so the dialog does not reopen.
     */
    protected Dialog createFingerprintDialog (final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(String.format("將指紋辨識用於「%s」", accInfo.getProductName()));
        builder.setCancelable(false);
        fingerPromptView = new TextView(context);
        fingerPromptView.setText("請進行指紋辨識");
        fingerPromptView.setGravity(Gravity.CENTER);
        fingerPromptView.setTextColor(Color.WHITE);
        fingerPromptView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);

        builder.setView(fingerPromptView);
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                fingerTouchHelper.setFingerPrintIdentify(false);
                fingerTouchHelper.cancel();
                fingerTouchHelper.setCancelFingerTouch(true);
            }
        });

        Dialog fingerprintDialog = builder.create();
        // Resets the prompt text each time the dialog is shown, replacing a leftover failure
        // message.
        fingerprintDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                fingerPromptView.setText("請進行指紋辨識");
            }
        });
        return fingerprintDialog;
    }

    protected FinanceDatabase getFinanceDatabase () {
        if (financeDb == null)
            financeDb = (FinanceDatabase)SQLiteHelperFactory.getSQLiteHelper(activity, SQLiteHelperFactory.Database.FinanceDatabase);
        return financeDb;
    }

    protected void onContentViewReady(View contentView) {};

    /**
     * Treats cancel as used-up attempts, so a later failure callback also ends the attempt.
     */
    protected void onFingerTouchCancel () {
        fingerFailCount = 3;
        if (fingerprintDialog != null)
            fingerprintDialog.dismiss();
        fingerTouchHelper.cancel();
    }

    /**
     * Example: the first and second failures show the retry text and identify again. The third
     * dismisses the dialog and cancels the helper.
     */
    protected void onFingerTouchFail () {
        fingerFailCount++;
        if (fingerPromptView != null)
            fingerPromptView.setText("辨識失敗，請重新辨識");
        if (fingerFailCount >= 3) {
            if (fingerprintDialog != null)
                fingerprintDialog.dismiss();
            fingerTouchHelper.cancel();
        } else {
            if (fingerTouchHelper != null)
                fingerTouchHelper.identify();
        }
    }

    /**
     * Looks up the record by the same id rule as isFingerTouchUsed and decrypts its stored code.
     */
    protected void onFingerTouchSuccess () {
        FinanceDatabase fd = this.getFinanceDatabase();
        boolean isSpecialType = isSpecialLoginType();
        String item = userAccountId;
        String id;
        if (isSpecialType)
            id = this.keyInBid + "-" + userAccountId;
        else
            id = item;
        String userFingerTouchPassword = fd.getTouchDataForCode(CryptUtil.encryptString(id), ACCInfo.getInstance().getTPProdID());
        userFingerTouchPassword = CryptUtil.decryptString(userFingerTouchPassword);

        // The decrypted value is the password that sendLoginTelegram sends.
        passwordInput = userFingerTouchPassword;

        if (fingerprintDialog != null)
            fingerprintDialog.dismiss();
        // Subclasses send the login from onPostLogin, which is empty here.
        onPostLogin();
    }

    protected boolean isSpecialLoginType () {
        // These three login types get the BID prefix on the fingerprint id and skip the length
        // check in isAccountFormatValid.
        return accInfo.getLoginType() == 8 || accInfo.getLoginType() == 5 || accInfo.getLoginType() == 6;
    }

    protected abstract EditText getAccountInput();

    @Override
    public boolean sendLoginTelegram() {
        function.showProgressDialog();
        TPLoginCallbackData data = new TPLoginCallbackData();
        data.notification = tpLogin;
        // Sent as a non-account login with no BID. Account, password and keep flags come from the
        // fragment fields.
        data.loginMode = 0;
        data.userKeyInBID = null;
        data.userKeyInUID = userAccountId;
        data.userKeyInPWD = passwordInput;
        data.userKeyInChecked = keepAccount;
        data.loginPWChecked = keepPassword;
        data.isAccountLogin = false;
        // Runs when the login result arrives and posts failures to handler. Success posts nothing
        // here.
        data.tpLoginResultNotification = new ITPNotification() {
            @Override
            public void notification(Message msg) {
                isBusy = false;
                // Every result except CALLBACK_SUCCESS is rewritten to LOGIN_FAILED and shown. isBusy
                // is cleared for every result.
                if (msg.what != TPLoginCallbackData.CALLBACK_SUCCESS) {
                    msg.what = LOGIN_FAILED;
                    handler.sendMessage(msg);
                }
            }
        };

        data.id2 = secondaryId;
        TPLoginInfo loginInfo = new TPLoginInfo();
        // Serial is "G:" plus the TP product id plus the simple serial.
        loginInfo.SN = "G:" + ACCInfo.getInstance().getTPProdID() + CommonInfo.getSimpleSN();
        loginInfo.TimeMargin = CommonInfo.margin;
        loginInfo.PhoneModel = PhoneInfo.model;
        loginInfo.PhoneIMEI = PhoneInfo.imei;

        TPLibAdapter tp = TPLibAdapter.getInstance(activity);
        TPLoginCallback callback = new TPLoginCallback(tp.TLHelper, data, loginInfo, fingerTouchHelper);
        callback.sendTelegram(telegramTag);
        // Clear the previous input
        handler.sendEmptyMessage(CLEAR_PASSWORD);
        return true;
    }

    @Override
    public void doDratetoLogin() {
        ((IFunction)this.activity).doDratetoLogin(this.activity, new CustomLoginPageFragment.MyDratetoLoginCallback());
    }

    /**
     * Any exception from the helper queries counts as no support.
     */
    protected void initFingerprint(View contentView, Bundle savedInstanceState) {
        try {
            fingerprintSupported = (fingerTouchHelper != null && fingerTouchHelper.isSupport() && fingerTouchHelper.hasRegisteredFinger());
        } catch (Exception e) {
            fingerprintSupported = false;
        }
        // A custom dialog is built only when the helper cannot take the product text. When
        // setDialogText succeeds, fingerprintDialog stays null and onStart uses the biometric
        // prompt.
        if (fingerprintSupported && !fingerTouchHelper.setDialogText(accInfo.getProductName(), ""))
            if (fingerprintDialog == null)
                fingerprintDialog = createFingerprintDialog(activity);
    }

    /**
     * Accepts accounts of 8, 9 or 10 characters. Any value, even empty, is accepted for special
     * login types. For example, a 9-character id passes and a 7-character one fails unless the
     * type is special.
     */
    protected boolean isAccountFormatValid () {
        boolean isSpecialType = isSpecialLoginType();
        boolean accountNumberValid = !TextUtils.isEmpty(userAccountId) && (userAccountId.length() == 10 || userAccountId.length() ==9);
        boolean accountOtherValid = !TextUtils.isEmpty(userAccountId) && userAccountId.length() == 8;

        if (accountNumberValid)
            return true;
        if (isSpecialType)
            return true;
        if (accountOtherValid)
            return true;

        return false;
    }

    protected void onPostLogin () {}

    /**
     * onInterrupt exits the app. Notifications other than 9001 save or remove the last login and
     * then post INTO_MAINMENU.
     */
    class MyDratetoLoginCallback implements ILoginFlowCallback {

        @Override
        public void onInterrupt(int errorCode, Bundle data) {
            exitApp();
        }

        @Override
        public void onNotification(int notificationCode, Bundle data) {
            // Payload precedence: a string array, then a bundle, then a plain message. arg1 tells
            // the handler which one was found.
            if (9001 == notificationCode) {
                Message msg;
                msg = Message.obtain();
                msg.what = data.getInt("What");
                msg.obj = data.getStringArray("Array");
                msg.arg1 = ARRAY;
                if(msg.obj == null) {
                    msg.obj = data.getBundle("Bundle");
                    msg.arg1 = BUNDLE;
                }

                if(msg.obj == null) {
                    msg.obj = data.getString("Message");
                    msg.arg1 = MESSAGE;
                }
                handler.sendMessage(msg);
            } else {
                ACCInfo accInfo = ACCInfo.getInstance();
                // The account file is rewritten only when the account is kept and differs from the
                // one loaded. When the user stopped keeping it, a saved file is deleted.
                if (keepAccount && !showUid.equals(historyUid)) {
                    IOUtility.saveFileWithEncrypt(activity, accInfo.getTPProdID() + "_" + "lastlogin", IOUtility.readBytes(userAccountId));
                } else if ((!keepAccount) && !TextUtils.isEmpty(historyUid)) {
                    // remove the saved login account
                    IOUtility.deleteFile(activity, accInfo.getTPProdID() + "_" + "lastlogin", true);
                }
                handler.sendEmptyMessage(INTO_MAINMENU);
            }
        }

    }

    /**
     * Ignored while busy. category becomes the intent's action and action its data URI.
     */
    public void openAction(String action, String category) {
        if (isBusy)
            return;
        Intent intent = new Intent(category);
        intent.setData(Uri.parse(action));
        startActivity(intent);
    }
    
    /**
     * Delegates to the activity, which shows the main menu.
     */
    @Override
	public void intoMenu() {
		((IFunction)activity).intoMenu(activity);
	}
}

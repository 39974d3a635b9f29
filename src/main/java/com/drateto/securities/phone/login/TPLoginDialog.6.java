package com.drateto.securities.phone.login;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.finance.sqlite.FinanceDatabase;
import com.drateto.securities.R;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.IFingerTouchHelper;
import com.drateto.securities.object.StrategyInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.TPParameters;

public class TPLoginDialog
{
    protected boolean hasSavedId;
    protected boolean enableFingerPrinter;
    protected boolean biometricReady;
    protected View.OnLongClickListener longClickListener;
    protected boolean autoLoginFlag;
    protected int errorCode;
    protected boolean fingerSupported;
    protected TextView fingerStatusView;
    protected ITPNotification notification;
    protected Activity activity;
    protected ITPLoginHelper loginHelper;
    protected ACCInfo accInfo;
    protected String displayName = "";
    protected String accountId;
    protected String branchCode = "";
    protected String bankCode = "";
    protected String caInfoTertiary = "";
    protected String lastInput;
    protected String branchCode2;
    protected String[] accountValues = { "", "" };
    protected TPLoginInfo loginInfo;
    protected boolean autoLogin = true;
    protected int accountLoginType = 0;
    protected int loginMode;
    protected String loginTitle;
    protected String loginMessage;
    protected Dialog fingerprintDialog;
    protected IFingerTouchHelper fingerTouchHelper;
    protected Handler handler;
    protected ViewGroup contentGroup;
    protected AlertDialog loginDialog;
    protected UserInfo userInfo;
    protected EditText passwordInput;
    protected boolean caChanged = false;
    protected Spinner accountSpinner;
    protected ArrayAdapter<String> accountAdapter;
    protected Spinner branchSpinner;
    protected String[][] bidList;
    protected ITPView loginView;
    protected CheckBox cbRememberAccount;
    protected TextView titleView;
    protected CheckBox extraCheckBox;
    protected LinearLayout.LayoutParams labelParams;
    protected LinearLayout.LayoutParams inputParams;
    protected FinanceDatabase financeDatabase;

    /**
     * The old CA table is migrated before reading so getCAInfo sees the new table. getCAInfo must
     * return at least three entries.
     */
    protected void loadCAInfo()
    {
        if (this.accInfo.isMOVE_OLD_CATALBE_TO_NEW_CATABLE())
        {
            this.changeOldCAtableToNewCAtable();
        }

        String[] tmp = getCAInfo(this.activity, this.accInfo.getTPProdID(), this.accountId);
        this.branchCode = tmp[0];
        this.bankCode = tmp[1];
        this.caInfoTertiary = tmp[2];
    }

    protected void cancelFingerprint()
    {
        // Setting errorCode to the limit of 3 means any later failure callback takes the stop
        // branch in onFingerprintFail instead of restarting identify.
        this.errorCode = 3;
        if (fingerprintDialog != null)
        {
            fingerprintDialog.dismiss();
        }
        // fingerTouchHelper must be non-null here; unlike fingerprintDialog it is not checked.
        fingerTouchHelper.cancel();
    }

    /**
     * errorCode counts failures. Starting from 0, failures 1 and 2 restart identify, and the third
     * dismisses the prompt and cancels the reader.
     */
    protected void onFingerprintFail()
    {
        Logger.debug("TPLoginDialog->IFingerTouchListener::onFail()");
        ++errorCode;
        if (fingerStatusView != null)
        {
            fingerStatusView.setText("辨識失敗，請重新辨識");
        }
        if (errorCode >= 3)
        {
            if (fingerprintDialog != null)
            {
                fingerprintDialog.dismiss();
            }
            fingerTouchHelper.cancel();
        }
        else
        {
            if (fingerTouchHelper != null)
            {
                fingerTouchHelper.identify();
            }
        }
    }

    /**
     * The unique ID is stored on both the helper and accInfo before the listener hears message 1,
     * so the notified code sees the new ID.
     */
    protected void onLoginSuccess()
    {
        loginHelper.setVersionType(false);
        loginHelper.setTrail(true);
        loginHelper.setUnique(loginInfo.PhoneIMEI);
        accInfo.setTPUniqueID(this.loginInfo.PhoneIMEI);
        Toast.makeText(this.activity, ACCInfo.getMessage("LOGIN_FREE"), Toast.LENGTH_SHORT).show();

        loginDialog.dismiss();
        Message msg = Message.obtain();
        msg.what = 1;
        notification.notification(msg);
    }

    /**
     * The init calls run in display order; accountValues is replaced by the foreign-account check.
     */
    protected View createOptionsView(Context context, int layoutType)
    {
        ViewGroup group = createOptionsContainer(context);
        this.cbRememberAccount = (CheckBox) initKeepIdCheckBox(group, layoutType);
        this.accountValues = initForeignAccountCheck(group);
        initShowPasswordCheckBox(group, layoutType);
        this.extraCheckBox = (CheckBox) initKeepPasswordCheckBox(group, layoutType);
        setupOptionsGroup(group);
        return group;
    }

    /**
     * Views are added top to bottom in this order. Optional sections returning null are skipped.
     */
    protected ViewGroup createLoginLayout(Context context, int layoutType)
    {
        ViewGroup group = (LinearLayout) createRootLayout(context);
        group.removeAllViews();
        View loginTypeView = createLoginTypeView(context, this.accInfo.getLoginType(), layoutType);
        if (loginTypeView != null)
        {
            group.addView(loginTypeView);
        }
        group.addView(createIdInputGroup());
        ViewGroup passwordGroup = createPasswordInputGroup();
        // The password group is built even when hidden; only adding it to the layout depends on
        // hidePasswordInputView.
        if (!hidePasswordInputView())
        {
            group.addView(passwordGroup);
        }
        if (showWarningText())
        {
            group.addView(createWarningTextView(context));
        }
        View optionsView = createOptionsView(context, layoutType);
        if (optionsView != null)
        {
            // contentGroup is set only when an options view exists; otherwise it keeps its earlier
            // value.
            this.contentGroup = (ViewGroup) optionsView;
            group.addView(optionsView);
        }
        View extraOptionView = createExtraOptionView(context, layoutType);
        if (extraOptionView != null)
        {
            group.addView(extraOptionView);
        }
        View noticeView = createNoticeView(context, layoutType);
        if (noticeView != null)
        {
            group.addView(noticeView);
        }
        View footerView = createFooterView(context, layoutType);
        if (footerView != null)
        {
            group.addView(footerView);
        }
        return group;
    }

    /**
     * The connection is stopped first so no reply arrives while the account state is being
     * rebuilt.
     */
    protected void resetLoginState()
    {
        this.loginHelper.stopConnect();
        this.accInfo = ACCInfo.getInstance();
        if (this.accInfo.isMultiSecurities())
        {
            // clear() replaces the singleton, so the multi-securities flag and activity must be
            // set again on the new instance.
            ACCInfo.clear();
            this.accInfo = ACCInfo.getInstance();
            this.accInfo.setMULTI_SECURITIES(true);
            this.accInfo.setActivity(this.activity);
        }
        // Unique and product IDs are copied from the helper after any recreation so the current
        // instance carries them.
        this.accInfo.setTPUniqueID(this.loginHelper.getUnique());
        this.accInfo.setTPProdID(this.loginHelper.getProdID());
        UserGroup.clear();
        StrategyInfo.clear();
        TPParameters.clear();
        this.loginHelper.clearAllSecuritiesSettingValues();
        loginHelper.setStartFlow();
    }

    /**
     * Diagonal in inches from pixels over dpi. For example, 1080x1920 at 480 dpi gives 2.25 and
     * 4.0 inches, so sqrt(5.06 + 16) ≈ 4.59, which is not a tablet. The threshold is 6 inches.
     */
    protected boolean isTabletScreen()
    {
        Display display = ((WindowManager) this.activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        DisplayMetrics ds = new DisplayMetrics();
        display.getMetrics(ds);
        double x = Math.pow(ds.widthPixels / ds.xdpi, 2);
        double y = Math.pow(ds.heightPixels / ds.ydpi, 2);
        double screenInches = Math.sqrt(x + y);
        return screenInches >= 6;
    }

    /**
     * Runs only when the device supports fingerprints and has one enrolled. Without a saved ID the
     * account fields are emptied; with one, the password field gets focus.
     */
    protected void resetFingerprintInput()
    {
        if (fingerTouchHelper != null)
        {
            if (fingerTouchHelper.isSupport() && fingerTouchHelper.hasRegisteredFinger())
            {
                fingerTouchHelper.setCancelFingerTouch(false);
                if (!this.hasSavedId)
                {
                    this.accountId = "";
                    this.branchCode2 = "";
                }
                else
                {
                    // Clearing first makes requestFocus take effect even when the field already
                    // has focus.
                    passwordInput.clearFocus();
                    passwordInput.requestFocus();
                }
            }
        }
    }

    public View createLayoutShowPW()
    {
        View container = View.inflate(this.activity, R.layout.et_show_mp_eye, null);
        ImageView imvShowPw = (ImageView) container.findViewById(R.id.imv_show_mp);
        imvShowPw.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Changing the input type moves the cursor, so the position is saved and restored
                // around it.
                int selectionStart = passwordInput.getSelectionStart();
                // The password shows only while the eye is held down and is masked again on
                // release.
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                else if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                }
                passwordInput.setSelection(selectionStart);
                // Consuming the event is required. Returning false on ACTION_DOWN would stop the
                // ACTION_UP that re-masks the password.
                return true;
            }
        });

        return container;
    }

    /**
     * OK passes the URL on to showOpenWebConfirm. Cancel and back only close the dialog.
     */
    protected void showConfirmDialog(final String url, String msg)
    {
        new AlertDialog.Builder(this.activity).setIcon(this.loginHelper.getImage(200001)).setTitle(ACCInfo.getMessage("MSG_NOTIFICATION")).setMessage(msg).setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                showOpenWebConfirm(url);
            }
        }).setNegativeButton(ACCInfo.getMessage("CANCEL"), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                dialog.dismiss();
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                dialog.dismiss();
            }
        }).show();
    }

    protected void initKeepPasswordBox(final Context activity, View container)
    {
        // Only the HNS product asks for confirmation before keeping the password.
        if (this.accInfo.getTPProdID().equals("HNS"))
        {
            final CheckBox keepPasswordBox = (CheckBox) container.findViewById(R.id.login_keep_password);
            keepPasswordBox.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    AlertDialog.Builder adb = new AlertDialog.Builder(activity);
                    adb.setTitle(ACCInfo.getInstance().getMessage("MSG_SAVEPWD"));
                    // Not cancelable, so the user must pick agree (stay checked) or cancel
                    // (uncheck).
                    adb.setCancelable(false);
                    // Turns literal backslash-n pairs in the stored message into real line breaks.
                    adb.setMessage(ACCInfo.getInstance().getMessage("SAVEPWD_WARNING_MSG").replace("\\n", "\n"));

                    adb.setPositiveButton("同意", new DialogInterface.OnClickListener()
                    {

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            keepPasswordBox.setChecked(true);
                        }
                    });

                    adb.setNegativeButton("取消", new DialogInterface.OnClickListener()
                    {

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            keepPasswordBox.setChecked(false);
                            dialog.cancel();
                        }
                    });


                    // The click has already toggled the box, so the warning appears only when it
                    // was just checked. Unchecking needs no confirmation.
                    if (keepPasswordBox.isChecked())
                    {
                        adb.show();
                    }
                }
            });
        }
    }

    /**
     * Login types 8, 5 and 6 count as selected whatever the spinner shows. Other types need a
     * spinner at position 0. For ESUN, accountLoginType alone decides, overriding both rules.
     */
    protected boolean isAccountSelected()
    {
        boolean isSelected = false;

        if (this.accInfo.getLoginType() != 8 && this.accInfo.getLoginType() != 5 && this.accInfo.getLoginType() != 6)
        {
            if (this.accountSpinner != null && this.accountSpinner.getSelectedItemPosition() == 0)
            {
                isSelected = true;
            }
        }
        else
        {
            isSelected = true;
        }

        if (this.accInfo.getTPProdID().equals("ESUN"))
        {
            if (this.accountLoginType == 1)
            {
                isSelected = true;
            }
            else
            {
                isSelected = false;
            }
        }

        return isSelected;
    }

    protected boolean isValidUserId()
    {
        // matches() tests the whole string: exactly ten of [A-Za-z0-9_], so "A123456789" passes
        // and "A12345678" or "A12345678-" fails. accountId must be non-null here; canLogin checks
        // for emptiness first.
        return accountId.matches("\\w{10}");
    }

    protected boolean isPasswordRequired()
    {
        return false;
    }

    /**
     * True when the ID alone is valid (10 word characters), or when an account is selected, the ID
     * is non-empty and the chosen branch's first column is not "9999". bidList and branchSpinner
     * are read only when that second path gets past its first checks, so they may be null while
     * the ID alone passes.
     */
    protected boolean canLogin()
    {
        boolean basicOk = isAccountSelected() && !TextUtils.isEmpty(this.accountId);
        boolean idOk = !TextUtils.isEmpty(this.accountId) && isValidUserId();
        // bidList is indexed by the branch spinner position, so its rows must line up one-to-one
        // with the spinner items.
        boolean bankOk = basicOk && !"9999".equals(this.bidList[this.branchSpinner.getSelectedItemPosition()][0]);
        return idOk || bankOk;
    }


    public void closeDialog()
    {
        if (this.loginDialog != null)
        {
            this.loginDialog.dismiss();
            this.loginDialog = null;
        }
    }

    /**
     * loginMode 0: single-securities apps ask about exiting, except CBS, which just closes.
     * Multi-securities resets login state and stops the progress dialog. Any other mode only
     * dismisses.
     */
    protected void handleLoginCancel(DialogInterface dialog)
    {
        if (this.loginMode == 0)
        {
            if (!this.accInfo.isMultiSecurities())
            {
                if (this.accInfo.getTPProdID().equals("CBS"))
                {
                    dialog.dismiss();
                }
                else
                {
                    this.loginHelper.showDialogMessage("DIALOG_EXIT", ACCInfo.getMessage("LOGIN_EXIT"));
                }
            }
            else
            {
                resetLoginState();
                this.loginHelper.stopProgressDialog();
            }
        }
        else
        {
            dialog.dismiss();
        }
    }

    /**
     * Fixed 600x400 pixel size, applied only when a try-login URL is configured.
     */
    protected void setDialogSize(Dialog dialog)
    {
        if (!TextUtils.isEmpty(this.accInfo.getLOGIN_TRY_URL()))
        {
            dialog.getWindow().setLayout(600, 400);
        }
    }

    protected AlertDialog createAlertDialogStub(ViewGroup root, boolean autoLoginMode)
    {
        return null;
    }


    /**
     * The dialog is returned unshown and is not stored. The button listeners read the loginDialog
     * field, so the caller must assign the result to loginDialog before any button can be pressed.
     */
    protected AlertDialog createLoginDialog(final ViewGroup root, final boolean autoLoginMode)
    {
        AlertDialog alertDialog = null;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        TextView mTitle = new TextView(activity);
        mTitle.setPadding(10, 20, 0, 20);
        mTitle.setTextColor(Color.WHITE);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.loginHelper.getTextSize("TEXT_SIZE"));
        mTitle.setOnLongClickListener(this.longClickListener);

        // Back-key cancel matches the Cancel button, but only in loginMode 0; other modes just
        // close.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                if (loginMode == 0)
                {
                    if (!accInfo.isMultiSecurities())
                    {
                        loginHelper.showDialogMessage("DIALOG_EXIT", ACCInfo.getMessage("LOGIN_EXIT"));
                    }
                    else
                    {
                        resetLoginState();
                    }
                }
            }
        });

        if (this.accInfo.isMultiSecurities())
        {
            mTitle.setText(this.accInfo.getSecuritiesName() + "登入");
        }
        else
        {
            mTitle.setText(this.activity.getString(R.string.app_name) + "登入");
        }

        builder.setCustomTitle(mTitle);

        ViewGroup func = new LinearLayout(this.activity);
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        Button[] btn;
        btnParams.weight = 1;
        btnParams.bottomMargin = 10;
        btnParams.rightMargin = 10;
        btnParams.leftMargin = 10;

        if (accInfo.getLOGIN_TRY_SHOW())
        {

            // This condition and the one at line 593 (and 527 with 617) must stay identical.
            // Otherwise a third button is created with no text or listener, or the try-login setup
            // is skipped.
            if (this.loginMode != 1 && !this.accInfo.isMultiSecurities() && !this.accInfo.getTPProdID().equals("CBS") && this.loginHelper.isStartFlow())
            {
                if (this.accInfo.getLoginType() == 1 || this.accInfo.getLoginType() == 4 || this.accInfo.getLoginType() == 8 || this.accInfo.getLoginType() == 5
                        || this.accInfo.getLoginType() == 7 || this.accInfo.getLoginType() == 10 || this.accInfo.getLoginType() == 9 || this.accInfo.getLoginType() == 11
                        || this.accInfo.getLoginType() == 12)
                {
                    btn = new Button[3];

                }
                else
                {
                    btn = new Button[2];
                }
            }
            else
            {
                if (this.loginMode != 1 && this.accInfo.getLoginType() == 12)
                {
                    btn = new Button[3];

                }
                else
                {
                    btn = new Button[2];
                }

            }
        }
        else
        {
            btn = new Button[2];
        }

        for (int i = 0; i < btn.length; i += 1)
        {
            btn[i] = new Button(this.activity);
            if (i == 0)
            {
                btn[i].setText(ACCInfo.getMessage("LOGIN_OK"));
                btn[i].setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Ignores a rapid second tap so doLogin does not start twice.
                        if (isFastDoubleClick())
                        {
                            return;
                        }
                        doLogin(autoLoginMode);
                        loginDialog.dismiss();

                    }
                });
            }
            else if (i == 1)
            {
                btn[i].setText(ACCInfo.getMessage("LOGIN_CANCEL"));
                btn[i].setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Cancel always closes the dialog. Single-securities mode first asks about
                        // exiting; multi-securities mode resets to a fresh login state instead.
                        if (!accInfo.isMultiSecurities())
                        {
                            loginHelper.showDialogMessage("DIALOG_EXIT", ACCInfo.getMessage("LOGIN_EXIT"));
                        }
                        else
                        {
                            resetLoginState();
                        }
                        if (loginDialog != null)
                        {
                            loginDialog.dismiss();
                        }

                    }

                });
            }
            else
                if (i == 2 && accInfo.getLOGIN_TRY_SHOW())
                {
                    if (this.loginMode != 1 && !this.accInfo.isMultiSecurities() && !this.accInfo.getTPProdID().equals("CBS") && this.loginHelper.isStartFlow())
                    {
                        if (this.accInfo.getLoginType() == 1 || this.accInfo.getLoginType() == 4 || this.accInfo.getLoginType() == 8 || this.accInfo.getLoginType() == 5
                                || this.accInfo.getLoginType() == 7 || this.accInfo.getLoginType() == 10 || this.accInfo.getLoginType() == 9 || this.accInfo.getLoginType() == 11
                                || this.accInfo.getLoginType() == 12)
                        {
                            btn[i].setText(ACCInfo.getMessage("LOGIN_TRY"));
                            btn[i].setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    if (isFastDoubleClick())
                                    {
                                        return;
                                    }
                                    tryLogin();
                                }
                            });

                        }
                    }
                    else
                    {
                        if (this.loginMode != 1 && this.accInfo.getLoginType() == 12)
                        {
                            btn[i].setText(ACCInfo.getMessage("LOGIN_TRY"));
                            btn[i].setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    if (isFastDoubleClick())
                                    {
                                        return;
                                    }
                                    tryLogin();
                                }
                            });
                        }

                    }

                }
            btn[i].setGravity(Gravity.CENTER_HORIZONTAL);
            btn[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, this.loginHelper.getTextSize("TEXT_SIZE"));
            func.addView(btn[i], btnParams);
        }

        root.addView(func);

        String[] financeList = (String[]) this.loginHelper.getFinanceItem("LOGIN_BUTTON_LIST");
        // financeAction is indexed by the same position as financeList, so it must be at least as
        // long. A null financeList adds no row.
        final String[] financeAction = (String[]) this.loginHelper.getFinanceItem("LOGIN_BUTTON_LIST_ACTION");
        LinearLayout.LayoutParams financeButtonParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        financeButtonParams.weight = 1;
        financeButtonParams.rightMargin = 3;
        financeButtonParams.leftMargin = 3;
        financeButtonParams.bottomMargin = 5;
        if (financeList != null)
        {
            ViewGroup financeFunc = new LinearLayout(this.activity);
            Button financeButton[] = new Button[financeList.length];
            for (int i = 0; i < financeList.length; i += 1)
            {
                financeButton[i] = new Button(this.activity);
                financeButton[i].setText(financeList[i]);
                financeButton[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, this.loginHelper.getTextSize("TEXT_SIZE"));

                final int index = i;
                financeButton[i].setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Reads the loginDialog field at click time, not the local alertDialog.
                        runFinanceAction(financeAction[index], loginDialog);
                    }
                });
                financeButton[i].setGravity(Gravity.CENTER_HORIZONTAL);
                financeButton[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, this.loginHelper.getTextSize("TEXT_SIZE"));

                financeFunc.addView(financeButton[i], financeButtonParams);
            }
            // Buttons are built in every case but shown only outside multi-securities mode.
            if (!this.accInfo.isMultiSecurities())
            {
                root.addView(financeFunc);
            }
        }
        root.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

        builder.setView(root);
        alertDialog = builder.create();
        return alertDialog;
    }
}

/*
 * Turns messages posted from the login flow into UI work on the handler's thread, mostly alert
 * dialogs built from the owning TPLoginDialog's activity, helper and account info. The message's
 * what code picks the action and obj carries a string or a TPTelegramData. Button and cancel
 * callbacks reach back into the dialog's state to finish, reset or exit the login. The
 * admin-password prompt posts its outcome to this same handler as a later message.
 */
package com.drateto.securities.phone.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.securities.R;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.TPUtil;

/**
 * Keeps no state of its own; every branch reads and writes fields of the TPLoginDialog it was
 * built with.
 */
class LoginMessageHandler extends Handler {
    final TPLoginDialog loginDialog;

    LoginMessageHandler(TPLoginDialog loginDialog) {
        this.loginDialog = loginDialog;
    }

    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        int i = msg.what;
        // Cleared on every message, whatever its code, before the branch runs.
        loginDialog.lastInput = "";
        // Code 0: the login notice. Only pressing OK sends HAS_DATA to afterLogin and then sets
        // autologin.
        if (i == 0) {
            String pmession = (String) msg.obj;
            AlertDialog.Builder builder = new AlertDialog.Builder(loginDialog.activity);
            builder.setIcon(loginDialog.loginHelper.getImage(200001));
            builder.setTitle(ACCInfo.getMessage("MSG_NOTIFICATION"));
            builder.setMessage(pmession);
            builder.setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Message message = new Message();
                    message.what = LoginUtility.HAS_DATA;
                    loginDialog.afterLogin.LoginComplete(message);
                    loginDialog.autologin = true;
                }
            }).show();
        } else if (i == 1) {
            String msgMemo = (String) msg.obj;
            AlertDialog.Builder builder2 = new AlertDialog.Builder(loginDialog.activity);
            builder2.setTitle(ACCInfo.getMessage("MSG_ERROR"));
            builder2.setMessage(msgMemo);
            builder2.setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        } else if (i == 2) {
            TPTelegramData tpTelegram = (TPTelegramData) msg.obj;
            ACCInfo accInfo = loginDialog.accInfo;
            // Rows of this table hold a branch id at index 0 and its display text at index 1,
            // matched against the telegram's ids below.
            String[][] branchCodes = accInfo.getBIDList(accInfo.getTPProdID());
            String[] branchCodeList = new String[tpTelegram.bids.length];
            loginDialog.fingerSupported = true;
            // Builds labels such as id plus a space plus name, taking the first row whose id
            // matches. An id with no matching row leaves its label null.
            for (int i2 = 0; i2 < tpTelegram.bids.length; i2++) {
                for (int j = 0; j < branchCodes.length; j++) {
                    if (tpTelegram.bids[i2].equals(branchCodes[j][0])) {
                        branchCodeList[i2] = tpTelegram.bids[i2] + " " + branchCodes[j][1];
                        break;
                    }
                }
            }
            // Only column 0 is filled here, in the same order as the spinner's items, so a spinner
            // position is also a row index.
            loginDialog.bidList = new String[tpTelegram.bids.length][2];
            for (int i3 = 0; i3 < tpTelegram.bids.length; i3++) {
                loginDialog.bidList[i3][0] = tpTelegram.bids[i3];
            }
            ArrayAdapter<String> brhAdapter;
            if (loginDialog.isPadLayout()) {
                brhAdapter = new ArrayAdapter<>(loginDialog.activity, R.layout.spinner_textview_pad_login, branchCodeList);
                brhAdapter.setDropDownViewResource(R.layout.spinner_drop_textview_pad);
            } else {
                brhAdapter = new ArrayAdapter<>(loginDialog.activity, 17367048, branchCodeList);
                brhAdapter.setDropDownViewResource(R.layout.spinner_drop_textview);
            }
            loginDialog.branchSpinner.setAdapter(brhAdapter);
            loginDialog.branchSpinner.setSelection(0);
            // The saved last-login branch is looked up only when there is more than one branch.
            // Otherwise the selection stays at 0.
            if (loginDialog.bidList.length > 1) {
                byte[] buffer = IOUtility.loadFile(loginDialog.activity, loginDialog.accInfo.getTPProdID() + "_lastlogin", true);
                if (buffer != null) {
                    String readString = IOUtility.readString(buffer);
                    String[] splitString = readString.split("@");
                    // The file's text must split on "@" into exactly three parts, and the first is
                    // taken as a branch id. If that id appears more than once, the last matching
                    // row is selected because the loop does not stop.
                    if (splitString.length == 3) {
                        for (int z = 0; z < loginDialog.bidList.length; z++) {
                            if (loginDialog.bidList[z][0].equals(splitString[0])) {
                                loginDialog.branchSpinner.setSelection(z);
                            }
                        }
                    }
                }
            }
            final String[] accounts = tpTelegram.accounts;
            // With several accounts, picking a branch fills the account field from the same index
            // in accounts.
            if (accounts.length > 1) {
                loginDialog.branchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                        // For ESUN a position beyond the account list falls back to the first
                        // account. Other products change the field only when accountLoginType is
                        // 1.
                        if (loginDialog.accInfo.getTPProdID().equals("ESUN")) {
                            if (pos < accounts.length) {
                                loginDialog.accountEdit.setText(accounts[pos]);
                            } else {
                                loginDialog.accountEdit.setText(accounts[0]);
                            }
                        } else if (loginDialog.accountLoginType == 1) {
                            loginDialog.accountEdit.setText(accounts[pos]);
                        }
                    }

                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });
            } else {
                // With one account the listener is cleared, so a later branch pick cannot
                // overwrite the field, and the first account is filled in directly.
                loginDialog.branchSpinner.setOnItemSelectedListener((AdapterView.OnItemSelectedListener) null);
                loginDialog.accountEdit.setText(tpTelegram.accounts[0]);
            }
        } else if (msg.what == 3) {
            LinearLayout linearLayout = new LinearLayout(loginDialog.activity);
            linearLayout.setOrientation(0);
            final EditText editText = new EditText(loginDialog.activity);
            editText.setTextSize(0, loginDialog.loginHelper.getTextSize("TEXT_SIZE"));
            editText.setSingleLine();
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            editText.requestFocus();
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -1);
            layoutParams.gravity = 17;
            layoutParams.weight = 1.0f;
            layoutParams.setMargins(6, 6, 6, 6);
            linearLayout.addView(editText, layoutParams);
            AlertDialog.Builder builder3 = new AlertDialog.Builder(loginDialog.activity);
            builder3.setIcon(loginDialog.loginHelper.getImage(200001));
            builder3.setTitle("請輸入管理密碼");
            builder3.setView(linearLayout);
            builder3.setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Neither result is shown here. Each is posted back as code 4 (error, with the
                    // login-failure handling) or code 5 (success, then exit).
                    String value = editText.getText().toString().trim();
                    if (value.length() < 1) {
                        LoginMessageHandler.this.sendMessage(LoginMessageHandler.this.obtainMessage(4, "密碼欄位不可為空白,請查明後再試!"));
                        return;
                    }
                    // The expected password is derived from TPUtil's date for the login
                    // TimeMargin. The two-digit fields at positions 4–5 and 6–7 are parsed, added
                    // together, and one is added. The sum is then compared as a decimal string.
                    String endDate = TPUtil.getDate(loginDialog.loginInfo.TimeMargin);
                    if (value.equals(Integer.toString(Integer.parseInt(endDate.substring(4, 6)) + Integer.parseInt(endDate.substring(6, 8)) + 1))) {
                        // Writes "Y" to the securitiestestmode file. The success text asks the
                        // user to restart, so the setting only matters on a later launch.
                        IOUtility.saveFile(loginDialog.activity, "securitiestestmode", IOUtility.readBytes("Y"));
                        LoginMessageHandler.this.sendMessage(LoginMessageHandler.this.obtainMessage(5, "設定完成,請重新啟動程式!"));
                        return;
                    }
                    LoginMessageHandler.this.sendMessage(LoginMessageHandler.this.obtainMessage(4, "密碼錯誤,請查明後再試!"));
                }
            });
            // Cancel and the back key take the same path: multi-securities setups reset the login,
            // and others show the exit dialog.
            builder3.setNegativeButton(ACCInfo.getMessage("CANCEL"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int i) {
                    if (!loginDialog.accInfo.isMultiSecurities()) {
                        loginDialog.loginHelper.showDialogMessage("DIALOG_EXIT", ACCInfo.getMessage("LOGIN_EXIT"));
                    } else {
                        loginDialog.resetLoginState();
                    }
                }
            });
            builder3.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialogInterface) {
                    if (!loginDialog.accInfo.isMultiSecurities()) {
                        loginDialog.loginHelper.showDialogMessage("DIALOG_EXIT", ACCInfo.getMessage("LOGIN_EXIT"));
                    } else {
                        loginDialog.resetLoginState();
                    }
                }
            });
            builder3.show();
        } else if (msg.what == 4) {
            AlertDialog.Builder builder4 = new AlertDialog.Builder(loginDialog.activity);
            builder4.setIcon(loginDialog.loginHelper.getImage(200001));
            builder4.setTitle(ACCInfo.getMessage("MSG_NOTIFICATION"));
            builder4.setMessage((String) msg.obj);
            builder4.setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Multi-securities setups only reset. Otherwise the TP connection is marked
                    // uninitialised, and then the app either exits or returns to the login screen.
                    // It exits when loginInfo.CLOSECONNECTION is set. Otherwise it reports the
                    // network as lost, shows helper tag "101" and calls buttonAction(0).
                    if (loginDialog.accInfo.isMultiSecurities()) {
                        loginDialog.resetLoginState();
                    } else if (loginDialog.loginInfo.CLOSECONNECTION) {
                        loginDialog.accInfo.setInitTPConnection(false);
                        loginDialog.loginHelper.showDialogMessage("DIALOG_EXIT", ACCInfo.getMessage("LOGIN_EXIT"));
                    } else {
                        loginDialog.accInfo.setInitTPConnection(false);
                        loginDialog.loginHelper.onNetworkLost();
                        loginDialog.loginHelper.showHelperTagData("101");
                        loginDialog.buttonAction(0);
                    }
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    if (loginDialog.accInfo.isMultiSecurities()) {
                        loginDialog.resetLoginState();
                    } else if (loginDialog.loginInfo.CLOSECONNECTION) {
                        loginDialog.accInfo.setInitTPConnection(false);
                        loginDialog.loginHelper.showDialogMessage("DIALOG_EXIT", ACCInfo.getMessage("LOGIN_EXIT"));
                    } else {
                        loginDialog.accInfo.setInitTPConnection(false);
                        loginDialog.loginHelper.onNetworkLost();
                        loginDialog.loginHelper.showHelperTagData("101");
                        loginDialog.buttonAction(0);
                    }
                }
            }).show();
        } else if (msg.what == 5) {
            AlertDialog.Builder builder5 = new AlertDialog.Builder(loginDialog.activity);
            builder5.setIcon(loginDialog.loginHelper.getImage(200001));
            builder5.setTitle(ACCInfo.getMessage("MSG_NOTIFICATION"));
            builder5.setMessage((String) msg.obj);
            builder5.setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    loginDialog.loginHelper.showDialogMessage("DIALOG_EXIT", ACCInfo.getMessage("LOGIN_EXIT"));
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    if (!loginDialog.accInfo.isMultiSecurities()) {
                        loginDialog.loginHelper.showDialogMessage("DIALOG_EXIT", ACCInfo.getMessage("LOGIN_EXIT"));
                    } else {
                        loginDialog.resetLoginState();
                    }
                }
            }).show();
        } else if (msg.what == 6) {
            String msgMemo2 = (String) msg.obj;
            AlertDialog.Builder builder6 = new AlertDialog.Builder(loginDialog.activity);
            builder6.setTitle("重新連線").setMessage(msgMemo2);
            builder6.setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        }
    }
}

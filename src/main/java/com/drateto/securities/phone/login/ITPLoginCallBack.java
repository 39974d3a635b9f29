/*
 * Callback contract for login commands. A timeout reports a task name and message, and a response
 * arrives as parsed telegram data. A failed publish reports its type, alert text, callback type
 * and push flag. The integer codes are distinct values from 0 to 19, assigned out of declaration
 * order.
 */
package com.drateto.securities.phone.login;

import com.drateto.securities.tpparser.TPTelegramData;

public interface ITPLoginCallBack {
    int DLG_DIALOG = 0;
    int SHOW_DIALOG_MESSAGE = 9;
    int SHOW_CA_DIALOG = 10;
    int CHECK_FSCA = 11;
    int CHECK_CHCA = 12;
    int CHECK_TWCA = 1;
    int CHECK_GCCA = 13;
    int SHOW_WEB_DIALOG = 14;
    int SHOW_WEB_DIALOG_EXIT = 15;
    int RUN_TWCA = 2;
    int RUN_TWCA_NODIALOG = 3;
    int RUN_TWCA_UPDATE = 4;
    int CHECK_CA_MESSAGE_1 = 5;
    int DOWNLOAD_CA_DIALOG = 6;
    int LOGIN_ORDER_CA = 7;
    int LOGIN_GET_CA = 8;
    int FBS_ADDMULTIKEY_ACCOUNT = 16;
    int ORDER_CA_BIRTHDAY = 17;
    int LOGIN_DLG_DIALOG = 18;
    int SHOW_CHECK_CODE_ERROR = 19;

    public void callbackTimeout(String taskName, String message);

    public void callback(TPTelegramData tpTelegramData);

    public void onPublishCommandFail(String responseTypeStr, String alertMsg, int callBackType, boolean isPush);
}

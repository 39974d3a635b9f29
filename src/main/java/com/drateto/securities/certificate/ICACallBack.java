package com.drateto.securities.certificate;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * A certificate screen or order of one certificate authority: gets the replies of its certificate
 * requests, and fills the certificate part of the personal page.
 */
public interface ICACallBack {

    /** certificate authorities: TWCA, Chunghwa Telecom (CHTCA), FSCA, GCCA */
    enum CAType {
        TWCA, CHTCA, FSCA, GCCA
    }

    interface OnStateChangeListener {
        void onCaInfoChange(String caInfo);

        void onStateChange(View renew, int status, boolean enable);

        void onTvCaStateChange(String status);
    }

    void callback(Object data);

    void callbackTimeout(String funcID, String orgTelegram);

    void onPublishCommandFail(String funcID, String orgTelegram, int errorCode, boolean isTimeout);

    CAType getCAType();

    void QueryCA();

    void setCaInfo(TextView caInfo);

    void getDialogView(String fileContent, Button[] buttons, boolean[] isContainCA);

    void setButtonControll(Button[] buttons, boolean[] enable);

    void setOnStateChangeListener(OnStateChangeListener listener);
}

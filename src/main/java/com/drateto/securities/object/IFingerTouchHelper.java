/*
 * Declares the operations a fingerprint or biometric authentication helper offers: initialising
 * with a Context, checking device support and enrolled fingers, registering an
 * IFingerTouchListener, starting identification or listening with a CryptoObject, cancelling,
 * showing a dialog with custom texts, and showing a biometric prompt on a FragmentActivity.
 */
package com.drateto.securities.object;

import android.app.Dialog;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;

import androidx.fragment.app.FragmentActivity;

public interface IFingerTouchHelper {

    public boolean isSupport();
    public void FingerprintInit(Context context);
    public boolean isFingerPrintIdentify();
    public void setFingerPrintIdentify(boolean isFingerPrintIdentify);
    public void setFingerTouchListener(IFingerTouchListener listener);
    public void identify();
    public void startListening(FingerprintManager.CryptoObject cryptoObject);
    public void cancel();
    public void showDialog(Dialog dialog);
    public void identifyImmediately();
    public boolean setDialogText(String mCancel, String mUnlock);
    public boolean getCancelFingerTouch();
    public void setCancelFingerTouch(boolean cancelFingerTouch);
    public boolean hasRegisteredFinger();

    public void startFingerprintListening();

    public boolean isSupportBiometric();
    public void showBiometricPrompt(final FragmentActivity activity);
}

/*
 * Wraps AndroidX BiometricPrompt in static state shared across the app. init must run first: it
 * stores the context, creates a handler on the main looper and sets isSupport according to whether
 * weak biometrics can authenticate. Callers then set a listener and the prompt text.
 * showBiometricPrompt posts the activity to the handler, which builds a fresh prompt and starts
 * authentication on the main thread. Prompt callbacks clear isAuthenticating and forward the
 * outcome to the listener.
 */
package com.drateto.trade.setup;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.concurrent.Executor;

public class BiometricUtility {
    /**
     * True only when the last init found weak-class biometrics ready to authenticate; no hardware
     * or no enrollment leaves it false.
     */
    public static boolean isSupport = false;

    private static Context context;
    private static BiometricHandler handler;

    private static Executor executor;
    private static BiometricPrompt biometricPrompt;
    private static BiometricPrompt.PromptInfo promptInfo;
    private static FingerprintUtility.OnFingerPrintListener identifyListener;

    /**
     * Set once authenticate has been called and cleared by any prompt callback; it keeps
     * showBiometricPrompt from stacking prompts.
     */
    private static boolean isAuthenticating;

    private static class BiometricHandler extends Handler {
        public BiometricHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message code 0 carries the FragmentActivity that will host the prompt; other
                // codes are ignored.
                case 0: {
                    if(msg.obj != null) {
                        try {
                            createBiometricPrompt((FragmentActivity)msg.obj);
                            startAuthentication();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
            }
        }
    }

    @TargetApi(23)
    public static boolean init(Context context) {
        BiometricUtility.context = context;
        BiometricUtility.handler = new BiometricHandler(context.getMainLooper());

        isSupport = false;

        try {
            if (BiometricManager.from(context).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS) {
                isSupport = true;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        // Returns true whatever the check found; read isSupport for the actual result.
        return true;
    }

    public static void setListener(FingerprintUtility.OnFingerPrintListener listener) {
        identifyListener = listener;
    }

    public static void setPromptInfo(String title, String message) {
        // Must be called before a prompt is shown, since authenticate passes promptInfo as is. The
        // title embeds the given title, and the subtitle puts a fixed line above the message. No
        // explicit confirmation is requested after a passive biometric match.
        promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(String.format("將生物辨識用於「%s」", title))
                .setSubtitle("請進行生物辨識\n" + message)
                .setNegativeButtonText("取消")
                .setConfirmationRequired(false)
                .build();
    }

    private static void createBiometricPrompt(FragmentActivity fragmentActivity) {
        // The main executor makes every callback below run on the main thread.
        executor = ContextCompat.getMainExecutor(context);

        biometricPrompt = new BiometricPrompt(fragmentActivity, executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence error) {
                super.onAuthenticationError(errorCode, error);
                // Errors include the user tapping the negative button, so the listener sees these
                // as a cancel.
                isAuthenticating = false;
                if(identifyListener != null) {
                    identifyListener.onCancel();
                }
            }

            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                isAuthenticating = false;
                if(identifyListener != null) {
                    identifyListener.onSuccess();
                }
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                // Reported for each rejected attempt, so the listener's onFail is called each
                // time.
                isAuthenticating = false;
                if(identifyListener != null) {
                    identifyListener.onFail();
                }
            }
        });
    }

    static void startAuthentication() {
        authenticate();
    }

    private static void authenticate() {
        if(biometricPrompt != null) {
            biometricPrompt.authenticate(promptInfo);
            // The flag is set only when a prompt exists to authenticate with.
            isAuthenticating = true;
        }
    }

    public static void showBiometricPrompt(FragmentActivity fragmentActivity){
        // A second request while one prompt is open is dropped; init must have run first, since
        // handler is created there.
        if(isAuthenticating) return;
        handler.sendMessage(handler.obtainMessage(0, fragmentActivity));
    }
}

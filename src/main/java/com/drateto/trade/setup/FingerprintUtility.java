/*
 * Wraps the platform fingerprint service behind static methods and shared static state. init must
 * run first: it checks for hardware, a secure lock screen and enrolled fingers, records the result
 * in isSupport and isNativeFingerOK, and creates the main-looper handler that every request method
 * posts to. identify, identifyImmediately and cancel only set the isFingerPrintIdentify flag and
 * post a message. The handler then builds a fresh cancellation signal and callback and starts
 * authentication on the UI thread. Outcomes go to the single listener set through setListener, and
 * the callback clears the flag on an error or a failed match.
 */
package com.drateto.trade.setup;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

/**
 * 手機指紋功能工具
 */
public class FingerprintUtility {
    /**
     * Set only by init: it is reset to false at the start of each call and becomes true only when
     * every check there passes.
     */
    public static boolean isSupport = false;             // 是否支援手機指紋
    /**
     * Written only by init, after all of its checks pass; hasRegisteredFinger returns it.
     */
    public static boolean isNativeFingerOK = false;      // 機器是否設定指紋成功
    /**
     * Set true only by the error callback, when the user cancels the system prompt.
     */
    public static boolean isCancelFingerTouch = false;   // 指紋認證是否被取消
    private static Context context;
    private static int retryCount = 0;

    private static FingerprintManager mFingerprintManager;
    private static KeyguardManager mKeyguardManager;
    private static FingerprintManager.AuthenticationCallback mSelfCancelled;
    /**
     * Recreated by startFingerprintListening before each authentication, so message 1 cancels
     * whichever request is current.
     */
    private static CancellationSignal cancellationSignal;
    /**
     * Gate for the handler: message 0 starts scanning only while this is true, so cancel() called
     * within the 1000 ms delay after identify() keeps the scan from starting.
     */
    private static boolean isFingerPrintIdentify;        // 目前是否主動驗證指紋密碼
    private static OnFingerPrintListener identifyListener;
    private static Handler mFingerPrintHandler;


    public interface OnFingerPrintListener {
        void onReady();
        void onStarted();
        void onSuccess();
        void onFail();
        void onCancel();
    }

    /**
     * Bound to the main looper passed in by init, so starting, cancelling, dialog display and
     * toasts all run on the UI thread, whatever thread posts them.
     */
    private static class FingerPrintHandler extends Handler {

        public FingerPrintHandler(Looper looper) {
            super(looper);
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:    // 開始指紋認證
                    if (isFingerPrintIdentify) {
                        // Order matters: startFingerprintListening creates the signal and callback
                        // fields that startListening then hands to authenticate.
                        startFingerprintListening();
                        startListening(null);
                        if (identifyListener != null) {
                            identifyListener.onStarted();
                        }
                    }
                    break;
                case 1:    // 取消指紋認證
                    // Cancelling makes the service report the canceled error code, which the
                    // callback passes over without notifying the listener.
                    if (cancellationSignal != null) {
                        cancellationSignal.cancel();
                    }
                    break;
                case 2:
                    Object obj = msg.obj;
                    // msg.obj holds a Dialog when sent by showIdentifyDialog; a null obj is
                    // skipped, and a dialog that is already showing is not shown again.
                    Dialog dialog = null;
                    if (obj != null)
                        dialog = (Dialog) obj;
                    if (dialog != null && !dialog.isShowing())
                        dialog.show();
                    break;
                // Shows a short toast with msg.obj as its text; null or empty text shows nothing.
                case 4:
                    Object msgObj = msg.obj;
                    String content = null;
                    if(msgObj != null)
                        content = (String)msgObj;
                    if(!TextUtils.isEmpty(content))
                        Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean init(Context context) {
        // 1. Instantiate a KeyguardManager object.
        // 2. Instantiate a FingerprintManager object.
        // 3. Keyguard Manager 判斷是否開啓手機螢幕鎖定。
        // 4. Fingerprint Manager 判斷是否註冊指纹。

        FingerprintUtility.context = context;
        // The handler exists only after init, and the request methods below use it directly, so
        // they need init to have run.
        mFingerPrintHandler = new FingerPrintHandler(context.getMainLooper());
        mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        mFingerprintManager = context.getSystemService(FingerprintManager.class);

        // Cleared before the checks, so a later init that fails leaves it false rather than a
        // stale true.
        isSupport = false;

        // getSystemService can return null when the device lacks the fingerprint service; each
        // early return leaves isSupport false and isNativeFingerOK unchanged.
        if(mFingerprintManager == null)
            return false;

        if ( !mFingerprintManager.isHardwareDetected()) {
            // 硬體不支援
            return false;
        }

        if ( !mKeyguardManager.isKeyguardSecure()) {
            // 尚未設定螢幕鎖定
            return false;
        }

        if ( !mFingerprintManager.hasEnrolledFingerprints()) {
            // 尚未註冊指纹
            return false;
        }

        // Repeats the three checks that have just passed.
        isNativeFingerOK = isFingerOK();
        isSupport = true;
        return true;
    }

    /**
     * 判斷手機是否支援指紋、已註冊指紋且已設定螢幕鎖定
     * */
    @TargetApi(Build.VERSION_CODES.M)
    private static boolean isFingerOK() {
        if (getFingerPrinterManager().isHardwareDetected()
                && getFingerPrinterManager().hasEnrolledFingerprints()
                && mKeyguardManager.isKeyguardSecure()) {
            return true;
        } else {
            return false;
        }

    }

    @TargetApi(Build.VERSION_CODES.M)
    private static FingerprintManager getFingerPrinterManager() {
        // Refetches the manager from the stored context when it is missing, which needs init to
        // have set the context.
        if (mFingerprintManager == null) {
            mFingerprintManager = context.getSystemService(FingerprintManager.class);
        }
        return mFingerprintManager;
    }

    /**
     * Returns the value recorded by the last successful init, not a live check.
     */
    public static boolean hasRegisteredFinger() {
        return isNativeFingerOK;
    }

    // 開始指紋掃描，可透過 CancellationSignal 取消
    @TargetApi(Build.VERSION_CODES.M)
    public static void startListening(FingerprintManager.CryptoObject cryptoObject) {
        // Passes flags 0 and a null handler, so the platform delivers callbacks on the main
        // looper. Needs startFingerprintListening to have created the signal and callback first.
        getFingerPrinterManager().authenticate(cryptoObject, cancellationSignal, 0, mSelfCancelled, null);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public static void startFingerprintListening() {
        // A new signal on each start, since a signal left cancelled by an earlier cancel() would
        // keep the new request from running.
        cancellationSignal = new CancellationSignal();
        mSelfCancelled = new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                super.onAuthenticationHelp(helpMsgId, helpString);
            }

            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                super.onAuthenticationError(errMsgId, errString);
                // Any error ends the session, so the flag is cleared and a later start needs
                // identify again.
                isFingerPrintIdentify = false;
                if (identifyListener != null) {
                    /**
                     * FINGERPRINT_ERROR_CANCELED                      = 5;
                     * FINGERPRINT_ERROR_USER_CANCELED                 = 10; 使用者按下取消指紋辨識畫面的取消
                     * */
                    if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_USER_CANCELED) {
                        // The user cancelled from the system prompt: report onCancel and record it
                        // in isCancelFingerTouch.
                        identifyListener.onCancel();
                        isCancelFingerTouch = true;
                    } else if (errMsgId != FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                        identifyListener.onFail();
                    }

                }
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                // Success leaves isFingerPrintIdentify as it was; only errors, failed matches and
                // cancel() clear it.
                if (identifyListener != null) {
                    identifyListener.onSuccess();
                }
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                // Called when a finger is read but not matched; the flag is cleared and onFail is
                // reported.
                isFingerPrintIdentify = false;
                if (identifyListener != null) {
                    identifyListener.onFail();

                }
            }
        };
    }

    public static int getFingerprintSize(){
        return 0;
    }

    public static boolean isFingerPrintIdentify() {
        return isFingerPrintIdentify;
    }

    public static void setIsFingerPrintIdentify(boolean isFingerPrintIdentify) {
        FingerprintUtility.isFingerPrintIdentify = isFingerPrintIdentify;
    }

    /**
     * Only one listener is held: a new call replaces the previous one, and null turns
     * notifications off.
     */
    public static void setListener(OnFingerPrintListener listener) {
        FingerprintUtility.identifyListener = listener;
    }

    /**
     * Posts the start message with no delay, unlike identify.
     */
    public static void identifyImmediately() {
        isFingerPrintIdentify = true;
        mFingerPrintHandler.sendEmptyMessage(0);
    }

    public static void identify() {
        postIdentify();
    }

    public static void cancel() {
        postCancel();
    }

    private static void postIdentify() {
        isFingerPrintIdentify = true;
        // The 1000 ms delay leaves a window in which cancel() clears the flag, and the start
        // message then does nothing.
        mFingerPrintHandler.sendEmptyMessageDelayed(0, 1000);
    }

    private static void postCancel() {
        isFingerPrintIdentify = false;
        // Clears the flag first, so a pending delayed start is skipped, then posts the cancel for
        // a scan that is already running.
        mFingerPrintHandler.sendEmptyMessage(1);
    }

    public static void showIdentifyDialog(Dialog dialog) {
        // Hands the dialog to the main thread, where it is shown only if it is not already
        // showing.
        mFingerPrintHandler.sendMessage(mFingerPrintHandler.obtainMessage(2, dialog));
    }

}

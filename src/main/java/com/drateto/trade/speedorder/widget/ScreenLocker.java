/*
 * Blocks touches on the trading screen with a lock overlay that the user clears with its lock
 * button. Both forms are created at construction. One is a full-screen, transparent,
 * non-cancelable Dialog with its own inflated layout, and the other is the view with id
 * screen_locker inside the given container. showScreenLocker chooses a form and records it, and
 * dismiss and isLockerShowing act only on the form recorded by the latest show call. The Callback
 * hears onShow and onDismiss only when that form actually changes state.
 */
package com.drateto.trade.speedorder.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drateto.trade.R;

public class ScreenLocker {

    private Context context;
    private Dialog lockerDialog;
    private View container;
    private View lockerView;
    private boolean isDialogMode;

    private Callback callback;

    /**
     * Connects the lock button of either form to dismiss, which is the only path in this class
     * that hides the locker.
     */
    private void initial(View lockerView) {
        View closeBtn = lockerView.findViewById(R.id.speedorder_lock);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private View obtainAndSetupLockerView(View container) {
        View screenLocker = container.findViewById(R.id.screen_locker);
        // The listener makes the overlay clickable, so it consumes taps instead of letting them
        // reach the views beneath it.
        screenLocker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Do Nothing, 只做點擊事件設定攔截, 聲明活動點擊範圍的目的
            }
        });
        initial(screenLocker);
        return screenLocker;
    }

    public ScreenLocker(Context context, View container){
        // context must be set before createDialog runs, because createDialog reads this field.
        this.context = context;
        this.container = container;
        // Defaults to the in-layout form until a show call chooses otherwise.
        this.isDialogMode = false;
        this.lockerDialog = createDialog();
        this.lockerView = obtainAndSetupLockerView(container);
    }

    protected View inflateLockerView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with no parent, so its root's XML layout params are dropped, and
        // createDialog supplies match-parent params instead.
        View layout = inflater.inflate(R.layout.speedorder_screenlocker_view, null);

        initial(layout);

        return layout;
    }

    public Dialog createDialog() {
        Dialog dialog = new Dialog(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Because the dialog is not cancelable, the back key and outside touches do not close it.
        dialog.setCancelable(false);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setContentView(inflateLockerView(context), params);

        return dialog;
    }

    public void dismiss() {
        if (isDialogMode) {
            if (lockerDialog != null && lockerDialog.isShowing()) {
                lockerDialog.dismiss();
                Callback callback = this.callback;
                if (callback != null) {
                    callback.onDismiss();
                }
            }
        }else {
            // An INVISIBLE view also passes this check, so it is still set to GONE and onDismiss
            // still fires.
            if (lockerView.getVisibility() != View.GONE) {
                lockerView.setVisibility(View.GONE);
                Callback callback = this.callback;
                if (callback != null) {
                    callback.onDismiss();
                }
            }
        }
    }

    public Callback getCallback() {
        return callback;
    }

    public boolean isDialogMode() {
        return isDialogMode;
    }

    public boolean isLockerShowing() {
        if (isDialogMode) {
            return lockerDialog.isShowing();
        }else {
            // Only VISIBLE counts as showing, so INVISIBLE and GONE both read as not showing.
            return (lockerView.getVisibility() == View.VISIBLE);
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public ScreenLocker showScreenLocker() {
        // The no-argument form uses the dialog, unlike the constructor's default of the in-layout
        // form.
        return showScreenLocker(true);
    }

    public ScreenLocker showScreenLocker(boolean isDialogMode) {
        // The mode is recorded before showing so a later dismiss targets this form, and a locker
        // shown earlier in the other form is left as it is.
        this.isDialogMode = isDialogMode;
        if (isDialogMode) {
            if (lockerDialog == null) {
                lockerDialog = createDialog();
            }
            if (!lockerDialog.isShowing()) {
                lockerDialog.show();
                Callback callback = this.callback;
                if (callback != null) {
                    // Fires only when the dialog was not already showing, so repeated show calls
                    // do not repeat onShow.
                    callback.onShow();
                }
            }
        }else {
            if (lockerView.getVisibility() != View.VISIBLE) {
                lockerView.setVisibility(View.VISIBLE);
                Callback callback = this.callback;
                if (callback != null) {
                    callback.onShow();
                }
            }
        }

        return this;
    }

    public interface Callback {
        void onShow();
        void onDismiss();
    }
}

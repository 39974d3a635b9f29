/*
 * Guards views against touches that arrive while another window covers them, but only when the
 * preventOverlayAttacks property is set. One entry point just turns on the framework's touch
 * filtering; the other also installs a touch listener that checks the obscured flags on each
 * event, shows a warning toast and, unless told otherwise, consumes the event.
 */
package com.drateto.securities.utility;

import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import com.drateto.securities.object.Message;
import com.drateto.securities.object.Properties;

public class ViewUtil {

    public static void setFilterTouchWhenObscured(View view) {
        Properties properties = Properties.getInstance();
        if (properties.preventOverlayAttacks) {
            view.setFilterTouchesWhenObscured(true);
        }
    }

    public static void setFilterTouchWhenObscuredForViewTouchEvent(Context context, View view) {
        setFilterTouchWhenObscuredForViewTouchEvent(context, view, false);
    }

    /**
     * Replaces any touch listener already set on the view. On API level Q and later a partly
     * covered window also counts; earlier versions check only the fully obscured flag.
     */
    public static void setFilterTouchWhenObscuredForViewTouchEvent(Context context, View view, boolean isNegative) {
        if (view == null)
            return;
        Properties properties = Properties.getInstance();
        if (properties.preventOverlayAttacks) {
            view.setFilterTouchesWhenObscured(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                view.setOnTouchListener((v, event) -> {
                    int flags = event.getFlags();
                    boolean isOverlayAttack =(flags & MotionEvent.FLAG_WINDOW_IS_PARTIALLY_OBSCURED) != 0 ||
                            (flags & MotionEvent.FLAG_WINDOW_IS_OBSCURED) != 0;
                    if (isOverlayAttack) {
                        String str = Message.getInstance().getMessageWithDefaultString("VIEW_OVERLAY_ATTACK_WARNING", "偵測到疑似螢幕覆蓋攻擊，請關閉任何覆蓋畫面程式(例如藍光保護)");
                        ToastUtility.showMessage(v.getContext(), str);
                    }
                    // With isNegative true the warning still shows but the listener returns false,
                    // so the view's own touch handling continues; otherwise an obscured touch is
                    // consumed.
                    return isNegative ? false : isOverlayAttack;
                });
            } else {
                view.setOnTouchListener((v, event) -> {
                    boolean isOverlayAttack = (event.getFlags() & MotionEvent.FLAG_WINDOW_IS_OBSCURED) != 0;
                    if (isOverlayAttack) {
                        String str = Message.getInstance().getMessageWithDefaultString("VIEW_OVERLAY_ATTACK_WARNING", "偵測到疑似螢幕覆蓋攻擊，請關閉任何覆蓋畫面程式(例如藍光保護)");
                        ToastUtility.showMessage(v.getContext(), str);
                    }
                    return isNegative ? false : isOverlayAttack;
                });
            }
        }
    }
}

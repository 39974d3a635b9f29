/*
 * Forwards screen-on, screen-off and configuration-change broadcasts to two optional callbacks. A
 * caller sets the listeners, and start then registers this receiver at runtime for those three
 * actions. onReceive maps on and off to onScreenAction(true) and onScreenAction(false), and a
 * configuration change to onScreenOrientationChanged with whether the current resources are in
 * portrait. stop unregisters the receiver.
 */
package com.drateto.appwidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;

public class ScreenReceiver extends BroadcastReceiver {
    private OnScreenActionListener mOnScreenActionListener;
    private OnScreenOrientationListener mOnScreenOrientationListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without an action are dropped.
        if (intent == null || intent.getAction() == null){
            return;
        }

        if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)){
            if(mOnScreenActionListener != null){
                mOnScreenActionListener.onScreenAction(true);
            }
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){
            if(mOnScreenActionListener != null){
                mOnScreenActionListener.onScreenAction(false);
            }
        } else if (intent.getAction().equals(Intent.ACTION_CONFIGURATION_CHANGED)){
            // Orientation is read from the context's current configuration, not from the intent,
            // so any configuration change reports the current orientation, whether or not it
            // changed.
            if (mOnScreenOrientationListener == null) return;
            boolean isPortrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            mOnScreenOrientationListener.onScreenOrientationChanged(isPortrait);
        }
    }

    public void setOnScreenActionListener(OnScreenActionListener listener){
        mOnScreenActionListener = listener;
    }

    public void setOnScreenOrientationListener(OnScreenOrientationListener listener){
        mOnScreenOrientationListener = listener;
    }

    public interface OnScreenActionListener{
        void onScreenAction(boolean isScreenOn);
    }

    public interface OnScreenOrientationListener{
        void onScreenOrientationChanged(boolean isPortrait);
    }

    /**
     * 開始監聽
     */
    public boolean start(Context c){
        try{
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);

            // SCREEN_ON and SCREEN_OFF reach only receivers registered at runtime. The method
            // returns true once the receiver is registered, and false on any
            // exception.
            Intent intent = c.registerReceiver(this, filter, null, null);
            return true;
        } catch (Exception e){
            WidgetHelper.Log("ScreenReceiver.start error", e);
        }
        return false;
    }

    /**
     * 停止監聽
     */
    public void stop(Context c){
        // Must follow a successful start, since unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        c.unregisterReceiver(this);
    }
}

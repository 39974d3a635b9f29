package com.drateto.securities.message;

import android.app.Activity;

import com.drateto.securities.object.ActiveMessage;

/**
 * The activity that shows the pop-up of pushed order / deal reports.
 */
public interface IActivePopMsgListener {
    /** the user tapped the report in the pop-up */
    void onMsgClick(ActiveMessage msg);

    /** shows an order result text in the pop-up */
    void setOrderMsgToActivePopMsg(String message);

    /** shows the report in the pop-up of the activity */
    void doActivePopMsgEvent(Activity activity, ActiveMessage msg);
}

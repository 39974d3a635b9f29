package com.drateto.securities.message;

import com.drateto.securities.object.ActiveMessage;

/**
 * The pop-up of pushed order / deal reports.
 */
public interface IActivePopMsg {
    void setAnimationStyle(int style);

    void setMsg(String msg);

    /** shows the report on a pad layout */
    void showMsgPad(ActiveMessage data);

    /** shows the report on a phone layout */
    void showMsgV2(ActiveMessage data);
}

package com.drateto.trade.order;

/**
 * The frame that hosts the order screens; it hands them the action for the back button.
 * (The frame's own screen code is not in this tree.)
 */
public class NewOrderFrame {

    /** The host's back action, run when the order screen's back button is pressed. */
    public interface BackFuncCallBack {
        void doBack();
    }
}

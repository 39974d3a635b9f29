package com.drateto.securities.tpparser.speedorder;

/**
 * Order and deal report of futures / options (F3085 reply): the same form as the overseas one
 * (E3085), read the same way; its reports are no overseas items and keep the contract's code (S)
 * as it is, the code the futures and option speed orders match them by.
 */
public class F3085 extends E3085 {

    @Override
    protected boolean isOverSeasItem() {
        return false;
    }
}

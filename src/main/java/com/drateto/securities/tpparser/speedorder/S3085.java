package com.drateto.securities.tpparser.speedorder;

/**
 * Order and deal report of stocks (S3085 reply): the same form as the overseas one (E3085), its
 * reports are no overseas items and keep the product code as it is.
 */
public class S3085 extends E3085 {

    @Override
    protected boolean isOverSeasItem() {
        return false;
    }
}

package com.drateto.trade.speedorder.model;

import com.drateto.securities.tpparser.speedorder.ActiveReport;
import com.drateto.trade.speedorder.helper.SpeedOrderHelper;
import com.drateto.variable.object.STKItem;

/**
 * The order/deal info bar under the speed-order price list.
 */
public interface SpeedOrderInfoView {

    /** Side of the book: BID the buy side, ASK the sell side. */
    enum BSMode {
        BID, ASK
    }

    /** Tap on the bar's center button. */
    interface OnCenterClick {
        void onClick();
    }

    void initial();

    void setPresenter(SpeedOrderHelper presenter);

    void changeOrderInfoDisplayMode(int mode);

    void updateView();

    void updateData(STKItem stkItem, ActiveReport report);

    void setOnCenterClickListener(OnCenterClick listener);

    OnCenterClick getOnCenterClickListener();

    boolean isAllDeal(BSMode mode);

    int getCurrentDealVol(BSMode bsMode);

    int getCurrentOrderVol(BSMode bsMode);
}

package com.drateto.trade.setup;

import android.text.TextUtils;

import com.drateto.securities.object.ACCInfo;

/**
 * Stock-order settings of the broker (lazy singleton, like GO_Setup), taken from the broker's
 * account settings by init(): whether the order screens use the day-trade style of messages
 * (the broker shows day-trade messages), and whether the first-ETF price limit applies.
 */
public class SO_Setup {

    private static SO_Setup instance;

    private String pid;
    private boolean dayTradeStyle = false;
    private boolean firstETF = false;

    private SO_Setup() {
    }

    public static synchronized SO_Setup getInstance() {
        if (instance == null) {
            instance = new SO_Setup();
        }
        return instance;
    }

    public void setPID(String pid) {
        this.pid = pid;
    }

    public void init() {
        if (TextUtils.isEmpty(pid)) {
            pid = ACCInfo.getInstance().getTPProdID();
        }
        ACCInfo accInfo = ACCInfo.getInstance();
        dayTradeStyle = accInfo.getShowDayTradeMsg();
        firstETF = accInfo.isFirst_ETF_limit;
    }

    public boolean isDayTradeStyle() {
        return dayTradeStyle;
    }

    public boolean isFirstETF() {
        return firstETF;
    }
}

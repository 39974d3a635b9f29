/*
 * Lazily created singleton that holds the current StrategyData. A static helper pulls a
 * comma-separated record from an STKItem's special tags. clear drops the instance, so the next
 * getInstance builds a new one.
 */
package com.drateto.trade.setup;

import android.os.BaseBundle;

import com.drateto.trade.order.StrategyData;
import com.drateto.variable.object.STKItem;

public class EO_Setup {
    private static EO_Setup instance;

    public static void clear() {
        instance = null;
    }

    public static synchronized EO_Setup getInstance() {
        if (instance == null) {
            instance = new EO_Setup();
        }
        return instance;
    }

    public static String[] getOsfTradeMessage(STKItem item) {
        BaseBundle specialTag = item.specialTag;
        if (specialTag != null) {
            String osfTradeData = (String) specialTag.get("I_0");
            if (osfTradeData != null) {
                // Example: "N,x,y" yields {"N","x","y"}. A first field other than N or n gives
                // null, as does a missing tag bundle or a missing "I_0" entry.
                String[] osfFuData = osfTradeData.split(",");
                if (osfFuData[0].equalsIgnoreCase("N"))
                    return osfFuData;
            }
        }
        return null;
    }

    private StrategyData StrData;

    public StrategyData getStrategyData () {
        return StrData;
    }

    public void initStrategyData() {
        // Replaces any earlier data with an empty StrategyData.
        StrData = null;
        StrData = new StrategyData();
    }
    public void setStrategyData(StrategyData data) {
        StrData = data;
    }


    private EO_Setup() {
    }


}

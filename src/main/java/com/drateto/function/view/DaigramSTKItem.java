package com.drateto.function.view;

import android.os.Bundle;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SmallNCData;

import java.util.List;

/**
 * One row of the diagram list: the stock (null for the header and footer placeholders), its small
 * minute chart data, and its alerts, shown as child rows under it.
 */
public class DaigramSTKItem implements ParentListItem {

    public STKItem stkitem;
    private List<Bundle> alerts;
    private SmallNCData smallNCV2;

    public DaigramSTKItem(STKItem stkitem, List<Bundle> alerts) {
        this.stkitem = stkitem;
        this.alerts = alerts;
    }

    /** The stock's code, null for a placeholder row. */
    public String getStock_code() {
        return stkitem == null ? null : stkitem.code;
    }

    public SmallNCData getSmallNCV2() {
        return smallNCV2;
    }

    public void setSmallNCV2(SmallNCData smallNCV2) {
        this.smallNCV2 = smallNCV2;
    }

    /**
     * Adds the points of a newer reply of the same trading period: points past the last stored
     * index are appended and the price range widened.
     */
    public void updateSmallNCV2(SmallNCData update) {
        if (smallNCV2 == null || smallNCV2.idx == null) {
            smallNCV2 = update;
            return;
        }
        int last = smallNCV2.idx.isEmpty() ? -1 : smallNCV2.idx.get(smallNCV2.idx.size() - 1);
        if (update.idx != null && update.close != null) {
            for (int i = 0; i < update.idx.size() && i < update.close.size(); i++) {
                if (update.idx.get(i) > last) {
                    smallNCV2.idx.add(update.idx.get(i));
                    smallNCV2.close.add(update.close.get(i));
                }
            }
        }
        smallNCV2.maxPrice = Math.max(smallNCV2.maxPrice, update.maxPrice);
        smallNCV2.minPrice = Math.min(smallNCV2.minPrice, update.minPrice);
    }

    @SuppressWarnings("unchecked")
    public void setchildItemList(List<?> alerts) {
        this.alerts = (List<Bundle>) alerts;
    }

    @Override
    public List<?> getChildItemList() {
        return alerts;
    }

    @Override
    public boolean isInitiallyExpanded() {
        return alerts != null && !alerts.isEmpty();
    }
}

package com.drateto.function.view;

import android.os.Bundle;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.drateto.variable.object.STKItem;

import java.util.List;

/**
 * One row of the diagram list: the stock (null for the header and footer placeholders) and its
 * alerts, shown as child rows under it.
 */
public class DaigramSTKItem implements ParentListItem {

    public STKItem stkitem;
    private List<Bundle> alerts;

    public DaigramSTKItem(STKItem stkitem, List<Bundle> alerts) {
        this.stkitem = stkitem;
        this.alerts = alerts;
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

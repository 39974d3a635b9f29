package com.drateto.function.object;

import com.drateto.variable.object.STKItem;

/**
 * Told when the add-to-group pop-up has added a stock to a custom group.
 */
public interface CommonAddCustomInterface {
    /**
     * @param groupId the group
     * @param position the group's row in the pop-up
     * @param item the stock
     * @param count the group's number of stocks now
     * @param limit the group's maximum
     */
    void onAddCustomFinished(String groupId, int position, STKItem item, String count, String limit);
}

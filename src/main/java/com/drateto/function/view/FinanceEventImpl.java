/*
 * Declares the single doEvent callback that list views use to report user actions to their host,
 * together with the Bundle keys and ACTION_ codes they share; DiagramAdapter, for example, puts
 * item positions under KEY_ITEM_POSITION and alert indexes under KEY_ALERT_POSITION.
 */
package com.drateto.function.view;

import android.os.Bundle;

public interface FinanceEventImpl {

    String KEY_ITEM_POSITION = "ItemPosition";
    String KEY_ALERT_POSITION = "AlertPosition";
    String KEY_PAGE_POSITION = "PagePosition";
    String KEY_TITLE_TAP_COUNT = "TitleTapCount";
    String KEY_TITLE_SORT_TAG = "TitleSortTag";
    String KEY_IS_ODD_FINANCE_LIST = "isOddFinanceList";

    int ACTION_LAYOUT_COMPLETE = 1;
    int ACTION_ITEM_CLICK = 2;
    int ACTION_ITEM_LONG_CLICK = 3;
    int ACTION_ALERT_CLICK = 4;
    int ACTION_DELETE_ALERT_CLICK = 5;
    int ACTION_GROUP_CHANGE = 6;
    int ACTION_SORT = 7;
    int ACTION_QUERY_STOCK = 8;
    int ACTION_SET_SORT_DATA = 9;
    int ACTION_USE_GROUP_INDEX_FIND_STKS = 10;
    int ACTION_ITEM_POP_CLICK = 11;
    /**
     * 此動作要建立在ACTION_ITEM_CLICK之上
     * 因為該事件是被ACTION_ITEM_CLICK所調用的
     * 所以object 為 簡報點進StkItem
     * bundle仍可使用
     * */
    int ACTION_RESTRICTED_QUOTATION_ITEM_CLICK = 12;
    int ACTION_RESTRICTED_QUOTATION_ITEM_NAME_CLICK = 13;
    /**
     * method is one of the ACTION_ codes; object carries an extra such as the pressed ImageView or
     * the tapped STKItem, or null.
     */
    void doEvent(int method,Bundle bundle,Object object);

}

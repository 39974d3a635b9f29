package com.drateto.function.object;

/**
 * Receives the item chosen in the stock menu pop-up (DratetoPopwindow.getCommonMenu).
 */
public interface CommonMenuInterface {
    /**
     * @param actionName the item's action code, e.g. CUSTOM_DELETE
     * @param position its place in the menu
     */
    void onClickCallBack(String actionName, int position);
}

/*
 * Declares the calls made on a fragment that shows stock data: setting or pushing STKItem values,
 * refreshing, changing stock, restoring its first layout and a soft-keyboard check, with
 * getFragment returning the fragment itself.
 */
package com.drateto.variable.object;

import androidx.fragment.app.Fragment;

/**
 * Implementers must also handle the permission-request results declared in
 * PermissionRequestResult.
 */
public interface IFragmentEvent extends PermissionRequestResult{
    /**
     * 設定STKItem
     */
    public void setSTKItem(STKItem item);

    /**
     * 刷新資料
     */
    public void refreshData();

    /**
     * 刷新所有
     */
    public void refreshAll(String action);

    /**
     * 改變股票
     */
    public void changeStock();

    /**
     * 推播STKItem
     */
    public void pushStock(STKItem position, STKItem delivery);

    /**
     * 還原到初始版面
     */
    public void restoreLayout();

    /**
     * 軟鍵盤問題
     */
    public boolean softKeyBoardLockScreen();

    /**
     * @return 回傳此Fragment
     */
    Fragment getFragment();
}

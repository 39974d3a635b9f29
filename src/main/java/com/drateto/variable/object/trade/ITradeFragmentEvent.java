/*
 * Extends permission-result callbacks with a refresh keyed by a content-type string and Android
 * key-down handling.
 */
package com.drateto.variable.object.trade;

import android.view.KeyEvent;

import com.drateto.variable.object.PermissionRequestResult;

public interface ITradeFragmentEvent extends PermissionRequestResult {
    void refreshAll(String updateDataContentType);
    boolean onKeyDown(int keyCode, KeyEvent event);
}

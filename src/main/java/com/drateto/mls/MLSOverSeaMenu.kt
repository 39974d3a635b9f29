/*
 * Subclass of OverSeaMenu whose hasRestrictedExchangeAccess override returns true unconditionally.
 */
package com.drateto.mls

import com.drateto.function.OverSeaMenu

class MLSOverSeaMenu: OverSeaMenu() {
    override fun hasRestrictedExchangeAccess(): Boolean {
        return true
    }
}

/*
 * Subclass of OverSeaSubMenu whose isOsfQuotationAllowed override returns true unconditionally.
 */
package com.drateto.mls

import com.drateto.function.OverSeaSubMenu

class MLSOverSeaSubMenu: OverSeaSubMenu() {
    override fun isOsfQuotationAllowed(): Boolean {
        return true
    }

}

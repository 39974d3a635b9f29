package com.drateto.mls.speedorder

import android.content.Context
import com.drateto.finance.sqlite.util.SharePreferenceManager
import com.drateto.trade.speedorder.model.BottomQuotationDisplayMode
import com.drateto.trade.speedorder.model.PreferenceObject

class MyPreferenceObject(context: Context?) : PreferenceObject(context) {
    override fun loadPreferences(): SharePreferenceManager {
        val sharePreferenceManager = super.loadPreferences()
        // Read after the base preferences load; mode 2 is used when the key was never stored.
        bottomQuotationsDisplayMode = BottomQuotationDisplayMode.asInstance(sharePreferenceManager.getInt("BottomSectionQuoteDisplayMode", 2))

        return sharePreferenceManager
    }
}

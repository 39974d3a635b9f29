package com.drateto.mls.speedorder

import android.app.Activity
import com.drateto.trade.speedorder.helper.SpeedOrderHelper
import com.drateto.trade.speedorder.model.PreferenceObject
import com.drateto.variable.`object`.trade.SpeedOrderMarket

class MySpeedOrderHelper(activity: Activity?, type: SpeedOrderMarket?) : SpeedOrderHelper(activity, type) {
    /**
     * Supplies MyPreferenceObject, so this helper gets the bottom quote mode with its default of
     * 2.
     */
    override fun getPreference(): PreferenceObject {
        return MyPreferenceObject(activity)
    }
}

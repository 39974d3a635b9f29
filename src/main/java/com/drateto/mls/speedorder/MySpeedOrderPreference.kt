package com.drateto.mls.speedorder

import android.os.Bundle
import com.drateto.trade.speedorder.SpeedOrderPreference

class MySpeedOrderPreference : SpeedOrderPreference() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Assigned after super.onCreate, so this object is the one in place afterwards.
        preferenceObject = MyPreferenceObject(activity)
    }
}

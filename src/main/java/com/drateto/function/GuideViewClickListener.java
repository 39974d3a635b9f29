/*
 * Handles a click on the guide overlay of a StockDetailFrameSingle: it records NEED_GUIDE_VIEW as
 * false in shared preferences, hides guide_view, and clears its background and image resources.
 */
package com.drateto.function;

import android.view.View;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.variable.object.SharePreferenceKey;

//GuideView 的點擊事件
class GuideViewClickListener implements View.OnClickListener {

    /**
     * Must be set before any click, because onClick reads its activity and views without a null
     * check.
     */
    StockDetailFrameSingle frame ;

    @Override
    public void onClick(View v) {
        SharePreferenceManager permPreferenceManager = new SharePreferenceManager(frame.activity);
        permPreferenceManager.loadPreference();
        permPreferenceManager.putBoolean(SharePreferenceKey.NEED_GUIDE_VIEW, false);
        frame.guide_view.setVisibility(View.GONE);
        frame.guide_view.setBackgroundResource(0);
        frame.content_img.setImageResource(0);
    }

}

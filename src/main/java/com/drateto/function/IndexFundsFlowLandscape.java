/*
 * Landscape variant of IndexFundsFlow: it marks itself landscape on attach, and on each resume it
 * forces landscape orientation, reloads data and hides the action bar. On detach it restores
 * portrait orientation and shows the bar again.
 */
package com.drateto.function;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

public class IndexFundsFlowLandscape extends IndexFundsFlow {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        getActionBar().hide();
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        isLandscape = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getActionBar().show();
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        queryData();
        getActionBar().hide();
    }
}

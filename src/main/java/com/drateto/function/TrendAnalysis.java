/*
 * Specializes Analysis for the trend screen. Before delegating view construction to the parent, it
 * loads both property sets, sets the title, and picks the SIDEC values. Results for the two
 * behavior request codes are reported under this fragment's tag.
 */
package com.drateto.function;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drateto.function.util.BehaviorUtility;
import com.drateto.variable.utility.CommonUtility;

public class TrendAnalysis extends Analysis {

    private final String TAG = "TrendAnalysis";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the single and double behavior request codes are queued; any other code gets only
        // the parent's handling.
        if (requestCode == BehaviorUtility.singleRequestCode || requestCode == BehaviorUtility.doubleRequestCode) {
            BehaviorUtility.getInstance().addToQueueWithRequestCode(this.activity, TAG, requestCode);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both property sets are loaded here, before super.onCreateView, so the parent sees them
        // when it builds the view.
        this.messageProperties = CommonUtility.getMessageProperties(activity);
        this.configProperties = CommonUtility.getConfigProperties(activity);
        this.title = this.messageProperties.getProperty("TREND_ANALYSIS_TITLE", "");
        // The SIDEC fields are set only when SIDEC_Code exists, and each takes the first
        // comma-separated entry: "A,B" gives "A". A missing SIDEC_File or SIDEC_Name yields ""
        // because "".split(",") returns one empty element.
        if (this.configProperties.containsKey("SIDEC_Code")) {
            String[] appCode = this.configProperties.getProperty("SIDEC_Code", "").split(",");
            String[] appFile = this.configProperties.getProperty("SIDEC_File", "").split(",");
            String[] appName = this.configProperties.getProperty("SIDEC_Name", "").split(",");
            this.sidecCode = appCode[0];
            this.sidecFile = appFile[0];
            this.sidecName = appName[0];
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}

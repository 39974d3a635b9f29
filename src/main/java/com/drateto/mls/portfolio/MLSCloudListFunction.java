/*
 * Cloud list uploader that, when a group id is set, trims the uploaded list string down to that
 * one group before the parent class uploads it.
 */
package com.drateto.mls.portfolio;

import android.app.Activity;
import android.text.TextUtils;

import com.drateto.trade.model.CloudListFunction;
import com.drateto.variable.object.trade.ICloudSyncListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MLSCloudListFunction extends CloudListFunction {
    /**
     * Null until setGid is called; null or empty turns filtering off.
     */
    private String gid;

    public MLSCloudListFunction(Activity activity) {
        super(activity);
    }

    public MLSCloudListFunction(Activity activity, ICloudSyncListener listener) {
        super(activity, listener);
    }

    @Override
    public synchronized void CloudListUpload(String listValue, boolean mlsCheckListCode, boolean mlsCheckListName) {
        listValue = filterGid(listValue);
        super.CloudListUpload(listValue, mlsCheckListCode, mlsCheckListName);
    }

    /**
     * Matches gid + ":([^@]*)" and rebuilds only the first hit as "gid:stocks@". Example: gid "B"
     * and "A:1101@B:2330,2317@" give "B:2330,2317@"; no match returns the input unchanged.
     */
    public String filterGid(String listValue) {
        if(TextUtils.isEmpty(getCurrentGid())) {
            return listValue;
        } else {
            StringBuilder result = new StringBuilder();
            Pattern pattern = Pattern.compile(getCurrentGid()+ ":([^@]*)");
            Matcher matcher = pattern.matcher(listValue);
            StringBuilder selectStok = new StringBuilder();

            if (matcher.find()) {
                selectStok.append(matcher.group(1));

                return  result.append(getCurrentGid()).append(":").append(selectStok).append("@").toString();
            } else {
                return listValue;
            }
        }
    }

    public String getCurrentGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }
}

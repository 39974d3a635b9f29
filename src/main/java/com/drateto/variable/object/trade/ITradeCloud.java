package com.drateto.variable.object.trade;

import com.drateto.variable.object.STKItem;

import java.util.ArrayList;

/**
 * The cloud portfolio of the activity (MyDrateto): sync actions on the custom-stock groups.
 */
public interface ITradeCloud {
    /**
     * Runs the cloud action on the group; the callback hears when it ends. Returns whether the
     * action was taken over (the caller then waits for the callback).
     */
    boolean doExtraAction(String cloudGroupName, ICloudSyncListener.ActionType type, ICloudSyncListener callback);

    /** hands the cloud data to the callback */
    void doExtraAction(IExtraCallBack callBack);

    /** the groups of groupList that may hold the item */
    ArrayList<String> filterCustomGroup(ArrayList<String> groupList, STKItem item);

    /** after the official cloud download failed; returns whether the host handled it */
    boolean onOfficialCloudDownloadFailed(int errorCode, int cloudType, String cloudGroupName, ICloudSyncListener callback);

    /** the host's own download of the group; returns whether it took the download over */
    boolean onCustomizeCloudDownload(String cloudGroupName, ICloudSyncListener callback);

    /** the host's own upload of the group; returns whether it took the upload over */
    boolean onCustomizeCloudUpload(String cloudGroupName, boolean isDeait, ICloudSyncListener callback);
}

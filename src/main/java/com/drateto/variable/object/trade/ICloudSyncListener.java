package com.drateto.variable.object.trade;

/**
 * Told when a cloud portfolio action (ITradeCloud.doExtraAction) ends.
 */
public interface ICloudSyncListener {
    enum ActionType {
        /** a group was edited */
        Edit,
        /** the groups are downloaded from the cloud */
        MlsDownload,
        /** the shown group changed */
        Switch,
        /** the sync button shows the sync state */
        SyncButtonState
    }

    void onSyncComplete(ActionType type, boolean isSuccess);
}

package com.drateto.trade.model;

import android.app.Activity;
import android.text.TextUtils;

import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.TPParse;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.portfolio.CustomStockData;
import com.drateto.variable.object.portfolio.CustomStockUtilityV2;
import com.drateto.variable.object.portfolio.CustomStockUtilityV3;
import com.drateto.variable.object.trade.ICloudSyncListener;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.ToastUtility;

/**
 * Keeps the custom stock groups in step with the copy on the trade server (W9907): uploads the
 * local list ("GID:codes@...") in the server's form and replaces it with the downloaded one. The
 * listener hears when an upload (Edit) or a download (MlsDownload) ends.
 */
public class CloudListFunction {

    protected final Activity activity;
    protected ICloudSyncListener cloudSyncListener;
    /** what the listener hears after the next upload */
    private ICloudSyncListener.ActionType uploadType = ICloudSyncListener.ActionType.Edit;

    public CloudListFunction(Activity activity) {
        this(activity, null);
    }

    public CloudListFunction(Activity activity, ICloudSyncListener listener) {
        this.activity = activity;
        this.cloudSyncListener = listener;
    }

    public void setOnCloudSyncListener(ICloudSyncListener listener) {
        this.cloudSyncListener = listener;
    }

    /** Uploads the whole local list, letter (securities) groups in the MLS form. */
    public synchronized void CloudListUpload() {
        CloudListUpload(localList(), true, true);
    }

    /**
     * Uploads listValue ("GID:codes@..."). mlsCheckListCode picks the MLS conversion (a fixed set
     * of letter groups) over the plain one; mlsCheckListName keeps the letter-named ("Cloud")
     * groups rather than the numbered ("Local") ones.
     */
    public synchronized void CloudListUpload(String listValue, boolean mlsCheckListCode, boolean mlsCheckListName) {
        ICloudSyncListener.ActionType type = uploadType;
        uploadType = ICloudSyncListener.ActionType.Edit;
        upload(listValue, mlsCheckListCode, mlsCheckListName, type);
    }

    /**
     * Uploads the local list for the group cloudGroupName; the listener hears Edit after an edit
     * of the group (isEdit), else SyncButtonState (a plain sync).
     */
    public synchronized void MLSCloudListUpload(String cloudGroupName, boolean isEdit) {
        // Goes through CloudListUpload, so a subclass's filtering of the list applies here too.
        uploadType = isEdit ? ICloudSyncListener.ActionType.Edit : ICloudSyncListener.ActionType.SyncButtonState;
        CloudListUpload(localList(), true, true);
    }

    /**
     * Fetches the server's list and stores it as the local one; isUpdateName also takes over the
     * group names it carries.
     */
    public synchronized void MLSCloudListDownload(boolean isUpdateName) {
        send("D", "", ICloudSyncListener.ActionType.MlsDownload, isUpdateName);
    }

    private void upload(String listValue, boolean mlsCheckListCode, boolean mlsCheckListName,
                        ICloudSyncListener.ActionType type) {
        String source = mlsCheckListName ? "Cloud" : "Local";
        String gstk = mlsCheckListCode
                ? ((IFunction) activity).MLSConvert9903Uto9907U(activity, listValue, source)
                : ((IFunction) activity).Convert9903Uto9907U(activity, listValue, source);
        send("U", gstk == null ? "" : gstk, type, false);
    }

    private String localList() {
        CustomStockData data = CustomStockUtilityV3.getCustomStockData(activity);
        return data == null || data.Gstk == null ? "" : data.Gstk;
    }

    private void send(final String mode, String gstk, final ICloudSyncListener.ActionType type,
                      final boolean isUpdateName) {
        CustomStockData data = CustomStockUtilityV3.getCustomStockData(activity);
        String command = TPTelegram.getCloudStockListCommand(UserGroup.getInstance().getMapUserInfo(), mode,
                data == null ? "" : data.GSN, gstk, CommonInfo.getSN(), PhoneInfo.imei, CommonUtility.getMargin());
        int result = PublishTelegram.getInstance().send("p", "TP_SERVER", ACCInfo.getInstance().getTPProdID(), command,
                new ICallback() {
                    @Override
                    public void callback(TelegramData telegramData) {
                        if (!telegramData.isSuccess()) {
                            finish(type, false, telegramData.message);
                            return;
                        }
                        TPTelegramData tpData = TPParse.parseTelegram(activity, telegramData);
                        if (type == ICloudSyncListener.ActionType.MlsDownload) {
                            String[] stocks = tpData.stocks;
                            if (stocks == null || stocks.length < 2 || stocks[1] == null) {
                                finish(type, false, tpData.message);
                                return;
                            }
                            String local = CustomStockUtilityV2.MLSConvert9907Dto9903D(activity, stocks[1], "Cloud",
                                    isUpdateName);
                            CustomStockUtilityV3.updateAndSaveData(activity, stocks[0], local, null);
                        }
                        finish(type, true, null);
                    }

                    @Override
                    public void callbackTimeout() {
                        finish(type, false, null);
                    }
                });
        if (result < 0) {
            finish(type, false, null);
        }
    }

    private void finish(final ICloudSyncListener.ActionType type, final boolean isSuccess, final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isSuccess && !TextUtils.isEmpty(message)) {
                    ToastUtility.showMessage(activity, message);
                }
                if (cloudSyncListener != null) {
                    cloudSyncListener.onSyncComplete(type, isSuccess);
                }
            }
        });
    }
}

/*
 * Stores each new Firebase registration token: when the token is refreshed, it is fetched, kept in
 * the shared static AppInfo.fcmRegistrationID and saved in preferences under the key "FcmRegId".
 */
package com.drateto.mls;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.object.AppInfo;
import com.drateto.network.Logger;

public class FCMContentService
        extends FirebaseInstanceIdService
{
    private static final String TAG = FCMContentService.class.getSimpleName();

    @Override
    public void onTokenRefresh()
    {
        super.onTokenRefresh();

        //Get hold of the registration token
        final String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        //Log the token
        if (Logger.level > 0) android.util.Log.d(TAG , " ## refreshedToken = " + refreshedToken);
        AppInfo.fcmRegistrationID = refreshedToken;

        SharePreferenceManager shredPref = new SharePreferenceManager(FCMContentService.this);

        // The preference store is loaded before the write, and the token is saved exactly as
        // returned, including when it is null.
        shredPref.loadPreference();
        shredPref.putString("FcmRegId", AppInfo.fcmRegistrationID);
    }
}

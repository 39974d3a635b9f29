/*
 * Permission screen whose permission list depends on the Android version. Once the base class
 * reports the permissions granted, it starts MyDrateto with any launch data and closes itself.
 */
package com.drateto.mls;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.drateto.securities.phone.login.AgreeAuthorityActivity;
import com.drateto.variable.object.CommonInfo;

/**
 * Permission screen that opens MyDrateto once permissions are granted.
 */
public class PermissionsActivity extends AgreeAuthorityActivity {

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onPermissionsGranted() {
        Intent intent = new Intent(this, MyDrateto.class);
        // Launch data such as a link URI is passed on to MyDrateto.
        if (getIntent() != null && getIntent().getData() != null) {
            intent.setData(Uri.parse(getIntent().getData().toString()));
        }

        startActivity(intent);
        // Finishing removes this screen so back does not return to it.
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // From Android 13, notification permission is requested only when the system reports that
        // no rationale should be shown; otherwise only the phone permissions are requested. Older
        // versions request storage write instead of notifications.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS)) {
                permissions = new String[] {
                        Manifest.permission.POST_NOTIFICATIONS,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.CALL_PHONE
                };
            } else {
                permissions = new String[] {
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.CALL_PHONE
                };
            }
        } else {
            permissions = new String[] {
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CALL_PHONE
            };
        }

        // Permissions and title are assigned before super.onCreate, so they are in place when the
        // base class sets up.
        title = CommonInfo.productName;

        super.onCreate(savedInstanceState);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        setContentView(R.layout.agree_authority_layout);
    }

}

/*
 * Base activity that hides its title and action bar on creation, then asks for every entry in
 * permissions not yet granted. Once nothing is missing it calls the subclass's
 * onPermissionsGranted. Denied results are joined into a list of permission-group labels and shown
 * in a dialog that cannot be cancelled. One dialog asks again for pendingPermissions; the other
 * opens the app's system settings page, and either can finish the activity. pendingPermissions,
 * goNextView and goSetting carry state from the request to its result and to the dialog buttons.
 */
package com.drateto.securities.phone.login;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public abstract class AgreeAuthorityActivity extends AppCompatActivity {
    protected final int requestCode = 0x0;
    /**
     * Default set checked in onCreate and checked again when a result arrives with empty arrays; a
     * subclass can replace it.
     */
    protected String[] permissions = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    protected List<String> pendingPermissions = new ArrayList<>();
    /**
     * Title of both denial dialogs; it stays empty unless a subclass sets it.
     */
    protected String title = "";
    /**
     * goNextView turns false on any denial and turns true again only when the ask-again button is
     * pressed. goSetting turns true when a denied permission has no rationale to show, and nothing
     * in this class sets it back. After that, later denials keep choosing the settings dialog.
     */
    private boolean goNextView = true;
    private boolean goSetting = false;

    /**
     * Maps a full permission name to a group label shown to the user. "android.permission.CAMERA"
     * splits into "" and "CAMERA", which selects the camera label. A name without that prefix, or
     * one not listed, gives an empty string.
     */
    private String getPermissionsName(String permission) {
        // Compare the part after the "android.permission." prefix
        String[] items = permission.split("android.permission.");
        String str = "";
        if (items.length > 1) {
            switch (items[1]) {
                case "READ_CALENDAR":
                case "WRITE_CALENDAR":
                    str = "「日曆」";
                    break;
                case "CAMERA":
                    str = "「相機」";
                    break;
                case "READ_CONTACTS":
                case "WRITE_CONTACTS":
                case "GET_ACCOUNTS":
                    str = "「聯絡人」";
                    break;
                case "ACCESS_FINE_LOCATION":
                case "ACCESS_COARSE_LOCATION":
                    str = "「位置」";
                    break;
                case "RECORD_AUDIO":
                    str = "「麥克風」";
                    break;
                case "READ_PHONE_STATE":
                case "CALL_PHONE":
                case "READ_CALL_LOG":
                case "WRITE_CALL_LOG":
                case "ADD_VOICEMAIL":
                case "READ_PHONE_NUMBERS":
                case "USE_SIP":
                case "PROCESS_OUTGOING_CALLS":
                    str = "「電話」";
                    break;
                case "BODY_SENSORS":
                    str = "「感應器」";
                    break;
                case "SEND_SMS":
                case "RECEIVE_SMS":
                case "READ_SMS":
                case "RECEIVE_MMS":
                case "RECEIVE_WAP_PUSH":
                    str = "「簡訊」";
                    break;
                case "WRITE_EXTERNAL_STORAGE":
                case "READ_EXTERNAL_STORAGE":
                    str = "「儲存」";
                    break;
            }
        }
        return str;
    }

    /**
     * Rebuilds pendingPermissions from scratch with only the entries not yet granted. If every
     * entry is granted, onPermissionsGranted runs at once, which from onCreate means during
     * onCreate. Otherwise the system prompt is raised with request code 0, the code handled in
     * onRequestPermissionsResult.
     */
    protected void requestMissingPermissions(String[] permissions) {
        pendingPermissions.clear();
        for (int i = 0; i < permissions.length; ++i) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) !=
                    PackageManager.PERMISSION_GRANTED) {
                pendingPermissions.add(permissions[i]);
            }
        }
        if (pendingPermissions.isEmpty()) {
            onPermissionsGranted();
        } else {
            ActivityCompat.requestPermissions(this,
                    pendingPermissions.toArray(new String[pendingPermissions.size()]), 0x0);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before any setContentView, so a subclass should set its
        // layout only after calling super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        this.requestMissingPermissions(permissions);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 0 is handled here; any other code goes to the superclass.
        if (requestCode != 0x0) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            StringBuffer permissionsName = new StringBuffer();
            // Each denied entry adds its label, with "、" between labels. A false
            // shouldShowRequestPermissionRationale after a denial is taken to mean the prompt will
            // not appear again, so the settings route is chosen.
            for (int i = 0; i < grantResults.length; ++i) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    if (TextUtils.isEmpty(permissionsName)) {
                        permissionsName.append(getPermissionsName(permissions[i]));
                    } else {
                        permissionsName.append("、")
                                .append(getPermissionsName(permissions[i]));
                    }

                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                        goNextView = false;
                    } else {
                        goNextView = false;
                        goSetting = true;
                    }
                }
            }
			
            // Empty arrays mean the request was interrupted with no answer, so the full default
            // list, not the parameter that shadows it, is asked for again.
            if (permissions.length == 0 && grantResults.length == 0) {
                requestMissingPermissions(this.permissions);
            } else {
                // When no entry was denied and goNextView is still true, the subclass carries on.
                if (goNextView) {
                    onPermissionsGranted();
                } else if (goSetting) {
                    showSettingDialog(permissionsName.toString());
                } else {
                    showDialog(permissionsName.toString());
                }
            }
        }
    }

    private void showDialog(String permissionsName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
                .setMessage("此步驟所需要的" + permissionsName + "權限尚未取得，所以程式無法繼續執行，建議前往授權。")
                .setPositiveButton("前往授權", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Setting goNextView back lets the next result reach onPermissionsGranted
                        // if everything is then granted. The request reuses pendingPermissions
                        // from the last check.
                        goNextView = true;
                        ActivityCompat.requestPermissions(AgreeAuthorityActivity.this,
                                pendingPermissions.toArray(new String[pendingPermissions.size()]), 0x0);
                    }
                })
                .setNegativeButton("離開", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        // Cannot be cancelled, so the user has to pick one of the two buttons.
        builder.setCancelable(false);
        builder.show();
    }

    private void showSettingDialog(String permissionsName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
                .setMessage("此步驟所需要的" + permissionsName + "權限尚未取得，所以程式無法繼續執行，建議前往系統設定進行授權。")
                .setPositiveButton("前往授權", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens this app's details page in system settings, then finishes, so this
                        // activity is gone when the user comes back.
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", getApplicationContext().getPackageName(), null));
                        startActivity(intent);
                        finish();
                    }
                })
                .setNegativeButton("離開", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Called once every requested permission is granted, either directly from
     * requestMissingPermissions or after a result with no denials.
     */
    protected abstract void onPermissionsGranted();
}

/*
 * Runs a web page's image-upload request, offering both a gallery pick and a camera capture.
 * showOptions stores the activity and checks the camera permission. Once permissions are granted,
 * takePhoto prepares a destination Uri and launches a chooser under request code 12. The host
 * activity must forward onRequestPermissionsResult and onActivityResult to this object. The first
 * either starts the capture or shows a dialog, and the second passes the picked or captured Uri to
 * filePathCallback. activity, filePathCallback, imageUri and pictureFile are shared across these
 * calls, and everything goes through the one instance from getInstance.
 */
package com.drateto.mls.widget;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.drateto.network.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WebCameraHelper {

    /**
     * Assigned only by showOptions, and every dialog, permission check and intent below uses it,
     * so showOptions must run before the other entry points.
     */
    private Activity activity;
    protected final int requestCode = 0;
    /**
     * Stays true only when every entry in the latest permission result was granted, and in that
     * case the capture starts at once.
     */
    private boolean goNextView = true;
    /**
     * Set when a denied permission reports no rationale to show, which sends the flow to the
     * system-settings dialog instead of a direct re-request.
     */
    private boolean goSetting = false;

    /**
     * Request code for every permission request made here; onRequestPermissionsResult ignores
     * results that carry any other code.
     */
    public static final int TYPE_REQUEST_PERMISSION = 3;

    /**
     * Must be set by the caller before showOptions. It receives one value per upload, either an
     * array with a single Uri or null to cancel, and uploadPhoto clears it afterwards.
     */
    public ValueCallback<Uri[]> filePathCallback;

    /**
     * Asked for as a whole by showOptions, and checked again one by one when a permission result
     * comes back empty.
     */
    protected String[] requiredPermissions = {
            Manifest.permission.CAMERA
            , Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    protected String dialogTitle = "";
    /**
     * Rebuilt by requestMissingPermissions; the showDialog positive button re-requests exactly
     * this list.
     */
    protected List<String> deniedPermissions = new ArrayList<>();

    public Dialog myDialog;
    /**
     * Camera output target set by takePhoto, which is a content Uri on scoped storage and a file
     * or FileProvider Uri otherwise; uploadPhoto returns it when the result carries no Uri of its
     * own.
     */
    public Uri imageUri;
    /**
     * Set only on the legacy storage path, so updatePhotos has a real file to scan; it stays null
     * on scoped storage.
     */
    private File pictureFile;

    /**
     * The holder class is initialised on the first call, and JVM class initialisation makes that
     * single creation thread-safe.
     */
    public static WebCameraHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        static final WebCameraHelper INSTANCE = new WebCameraHelper();
    }

    /**
     * Splitting "android.permission.CAMERA" gives ["", "CAMERA"], so index 1 is the short name. A
     * name without that prefix gives a single element, and it and any unlisted name both map to an
     * empty label.
     */
    private String getPermissionsName(String permissionName) {
        String[] permissionList = permissionName.split("android.permission.");
        String permissionText = "";
        if (permissionList.length > 1) {
            switch (permissionList[1]) {
                case "READ_SMS":
                case "RECEIVE_SMS":
                case "RECEIVE_MMS":
                case "SEND_SMS":
                case "RECEIVE_WAP_PUSH":
                    permissionText = "「簡訊」";
                    break;
                case "CALL_PHONE":
                case "USE_SIP":
                case "PROCESS_OUTGOING_CALLS":
                case "READ_PHONE_NUMBERS":
                case "READ_PHONE_STATE":
                case "READ_CALL_LOG":
                case "WRITE_CALL_LOG":
                case "ADD_VOICEMAIL":
                    permissionText = "「電話」";
                    break;
                case "READ_CONTACTS":
                case "WRITE_CONTACTS":
                case "GET_ACCOUNTS":
                    permissionText = "「聯絡人」";
                    break;
                case "READ_CALENDAR":
                case "WRITE_CALENDAR":
                    permissionText = "「日曆」";
                    break;
                case "ACCESS_FINE_LOCATION":
                case "ACCESS_COARSE_LOCATION":
                    permissionText = "「位置」";
                    break;
                case "RECORD_AUDIO":
                    permissionText = "「麥克風」";
                    break;
                case "BODY_SENSORS":
                    permissionText = "「感應器」";
                    break;
                case "CAMERA":
                    permissionText = "「相機」";
                    break;
                case "READ_EXTERNAL_STORAGE":
                case "WRITE_EXTERNAL_STORAGE":
                    permissionText = "「儲存」";
                    break;
            }
        }
        return permissionText;
    }

    /**
     * Non-cancelable dialog that names the denied permission groups. Its positive button
     * re-requests only deniedPermissions under the same code, so the answer returns to
     * onRequestPermissionsResult, and its negative button cancels the upload by sending null.
     */
    private void showDialog(String input) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle(dialogTitle)
                .setMessage("此步驟所需要的" + input + "權限尚未取得，所以程式無法繼續執行，建議前往授權。")
                .setPositiveButton("前往授權", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goNextView = true;
                        ActivityCompat.requestPermissions(activity, deniedPermissions.toArray(new String[deniedPermissions.size()]), TYPE_REQUEST_PERMISSION);
                    }
                })
                .setNegativeButton("離開", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 回傳 null ，取消本次檔案上傳行為
                        filePathCallback.onReceiveValue(null);
                        myDialog.dismiss();
                    }
                });

        dialog.setCancelable(false);    // 不能點其他地方離開
        dialog.show();
    }

    /**
     * Used when the system will not show its prompt again. The positive button opens this app's
     * details page in Settings and finishes the activity, while the negative button cancels the
     * upload.
     */
    private void showSettingDialog(String input) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle(dialogTitle)
                .setMessage("此步驟所需要的" + input + "權限尚未取得，所以程式無法繼續執行，建議前往系統設定進行授權。")
                .setPositiveButton("前往授權", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The "package" scheme with this app's package name is what points the
                        // settings screen at this app.
                        intent.setData(Uri.fromParts("package", activity.getApplicationContext().getPackageName(), null));
                        activity.startActivity(intent);
                        activity.finish();
                    }
                })
                .setNegativeButton("離開", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 回傳 null ，取消本次檔案上傳行為
                        filePathCallback.onReceiveValue(null);
                        myDialog.dismiss();
                    }
                });

        dialog.setCancelable(false);    // 不能點其他地方離開
        dialog.show();
    }

    private void takePhoto(Activity activity) {
        imageUri = null;
        pictureFile = null;
        File externalDir = null;

        // The millisecond clock keeps names distinct across captures, giving IMG_<millis>.jpg.
        String fileName = "IMG_" + String.valueOf(System.currentTimeMillis()) + ".jpg";

        // Environment.isExternalStorageLegacy exists only from API 29, so older versions count as
        // non-legacy, although the first branch takes them anyway.
        boolean isLegacy = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? Environment.isExternalStorageLegacy() : false;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || isLegacy) {
            externalDir = Environment.getExternalStorageDirectory();
            File mPictureFile = new File(externalDir, fileName);
            pictureFile = mPictureFile;
            // 查看是否為 Android N 作業系統以上
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String packetName = this.activity.getApplicationContext().getPackageName();
                // The authority must match a FileProvider declared in the manifest as package name
                // plus ".fileprovider".
                imageUri = FileProvider.getUriForFile(this.activity.getApplicationContext(), packetName + ".fileprovider", mPictureFile);
            } else {
                imageUri = Uri.fromFile(mPictureFile);
            }
        } else {
            ContentResolver resolver = this.activity.getContentResolver();
            ContentValues contentValues = new ContentValues();
            // The Downloads column constants are the shared MediaColumns names, so they are valid
            // keys for the Images table this row is inserted into.
            contentValues.put(MediaStore.Downloads.DISPLAY_NAME, fileName);
            contentValues.put(MediaStore.Downloads.MIME_TYPE, "image/jpeg");
            contentValues.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        }

        Logger.L("WebCameraHelper", "imageUri(" + imageUri.toString() + ")");

        // EXTRA_OUTPUT makes the camera app write the full image into imageUri instead of
        // returning a thumbnail.
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // The gallery ACTION_PICK is the chooser's main intent, and the camera capture is added as
        // an extra initial option; code 12 is what onActivityResult checks for.
        Intent chooserIntent = Intent.createChooser(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), "Image Chooser");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{ takePhotoIntent });
        activity.startActivityForResult(chooserIntent, 12);
    }

    /**
     * Asks the media scanner to index the captured file so that galleries list the new image.
     */
    private void updatePhotos() {
        // On scoped storage the image already lives in MediaStore and pictureFile is null, so no
        // scan is needed.
        if (pictureFile == null) {
            return;
        }
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(Uri.fromFile(pictureFile));
        activity.sendBroadcast(mediaScanIntent);
    }

    /**
     * Only Uris under the MediaStore authority are deleted, which removes the empty placeholder
     * row; FileProvider and file Uris are left untouched.
     */
    private void deleteUnusedImage() {
        if (imageUri != null && MediaStore.AUTHORITY.equals(imageUri.getAuthority())) {
            activity.getContentResolver().delete(imageUri, null, null);
            imageUri = null;
        }
    }

    /**
     * With RESULT_OK and a returned Uri that differs from imageUri, the image was picked from the
     * gallery, so the placeholder is deleted and the picked Uri is sent. With RESULT_OK and no
     * Uri, the capture went to imageUri, which is sent. Any other result code deletes the
     * placeholder and sends null.
     */
    private void uploadPhoto(int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode) {
            updatePhotos();
            if (data != null) {
                // 查看有沒有回傳值
                Uri results = data.getData();
                if (results != null) {
                    if (!results.equals(imageUri)) {
                        deleteUnusedImage();
                    }
                    Uri[] uris = {results};
                    Logger.L("WebCameraHelper", "system return URI(" + results.toString() + ")");
                    filePathCallback.onReceiveValue(uris);
                } else {
                    // 沒有回傳值，直接把自己設定的 results 回傳出去
                    // 但回傳值若為 null 時，改為回傳 null
                    if (imageUri != null) {
                        Uri[] uris = {imageUri};
                        filePathCallback.onReceiveValue(uris);
                    } else {
                        filePathCallback.onReceiveValue(null);
                    }
                }
            } else {
                // 沒有回傳值，直接把自己設定的 results 回傳出去
                Logger.L("WebCameraHelper", "custom results(" + imageUri.toString() + ")");
                Uri[] uris = {imageUri};
                filePathCallback.onReceiveValue(uris);
            }
        } else {
            deleteUnusedImage();
            filePathCallback.onReceiveValue(null);
        }

        // Once cleared, later results only log a failure in onActivityResult until the caller sets
        // a new callback.
        filePathCallback = null;
    }

    /**
     * Starts the capture directly when nothing is missing; otherwise it requests only the
     * ungranted permissions, and their answer comes back through onRequestPermissionsResult.
     */
    protected void requestMissingPermissions(String[] requiredPermissions) {
        deniedPermissions.clear();
        for (int i = 0; i < requiredPermissions.length; i++) {
            if (ContextCompat.checkSelfPermission(activity, requiredPermissions[i]) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(requiredPermissions[i]);
            }
        }

        if (deniedPermissions.isEmpty()) {
            takePhoto(activity);
        } else {
            ActivityCompat.requestPermissions(
                    activity,
                    deniedPermissions.toArray(new String[deniedPermissions.size()]),
                    TYPE_REQUEST_PERMISSION
            );
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 上傳相片
        if (12 == requestCode) {
            if (filePathCallback != null) {
                uploadPhoto(resultCode, data);
            } else {
                Logger.L("WebCameraHelper", "upload photo fail");
            }
        }
    }

    /**
     * Each denied entry appends its group label and clears goNextView. For example, with CAMERA
     * granted and WRITE_EXTERNAL_STORAGE denied but with a rationale available, goNextView and
     * goSetting both end false, so showDialog names the storage group.
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == TYPE_REQUEST_PERMISSION) {
            goNextView = true;
            goSetting = false;
            StringBuffer grantPermission = new StringBuffer();
            for (int i = 0; i < grantResults.length; i++) {
                // 這邊是收集所有未允許的權限
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    // Puts the separator only between labels, so a single denial yields just its
                    // label.
                    if (!TextUtils.isEmpty(grantPermission)) {
                        grantPermission.append("、");
                    }
                    grantPermission.append(getPermissionsName(permissions[i]));

                    // 是否勾選不再顯示且拒絕權限
                    boolean isNeverShow = ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]);
                    // Reset to true at the start of each permission result.
                    goNextView = false;
                    if (!isNeverShow) {
                        goSetting = true;
                    }
                }
            }

            // 沒有任何結果時，重新檢查並要求缺少的權限
            if (permissions.length == 0 && grantResults.length == 0) {
                requestMissingPermissions(requiredPermissions);
            } else {
                if (goNextView) {
                    takePhoto(activity);
                } else if (goSetting) {
                    showSettingDialog(grantPermission.toString());
                } else {
                    showDialog(grantPermission.toString());
                }
            }
        }
    }

    /**
     * Entry point. Only CAMERA is checked here; when it is missing the full requiredPermissions
     * list is requested, and when it is granted the capture starts without checking storage.
     */
    public void showOptions(Activity activity) {
        this.activity = activity;

        // Android 6 權限處理
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, requiredPermissions, TYPE_REQUEST_PERMISSION);
        } else {
            takePhoto(activity);
        }
    }
}

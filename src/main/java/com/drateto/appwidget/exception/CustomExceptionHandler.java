/*
 * Sets up crash reporting. register records app and device details into the static fields of G,
 * picks the folder for .stacktrace.txt files (external storage if mounted, else the app's files
 * directory) and reports whether such files are already waiting. A background thread then installs
 * CustomUncaughtExceptionHandler as the default handler, wrapping the previous one, and posts each
 * waiting file as a form to G.URL, after which the listed files are deleted. setServerURL must run
 * before register, because register copies URL into G.URL. All state is static, and the file list
 * is cached after its first successful search.
 */
package com.drateto.appwidget.exception;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.drateto.function.exception.CustomUncaughtExceptionHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class CustomExceptionHandler {

    private static final boolean DEBUG = false;
    private static final String TAG = "CustomExceptionHandler";
    private static Context mContext = null;
    /**
     * When this is null, register falls back to the built-in default address.
     */
    private static String URL;
    private static File dirFile;

    /**
     * Holds the first non-null directory listing and is never reset, so files written later in the
     * same process are not listed.
     */
    private static String[] stackTraceFileList = null;
    private static final String fixURL = "https://errorlog.example/V/al.asp";
    private static final String fixPath = "/DratetoEasyException";

    /**
     * <pre>
     * 清除非今日的檔案
     * </pre>
     */
    private static void delteBeforeDayFile() {
        // Deletes files whose first eight name characters differ from the first eight of the
        // current phone date-time string. Names of eight characters or fewer are kept, and so is
        // everything when that string is itself that short.
        String phoneDateTime = CustomUncaughtExceptionHandler.getPhoneDateTime();
        File file = new File(G.FILES_PATH);
        File[] fileList = file.listFiles();
        for (File tempFile : fileList) {
            if (tempFile.getName().length() > 8 && phoneDateTime.length() > 8) {
                if (!tempFile.getName().substring(0, 8)
                        .equals(phoneDateTime.substring(0, 8))) {
                    File deleteFile = new File(tempFile.getAbsolutePath());
                    deleteFile.delete();
                }
            }
        }
    }

    /**
     * <pre>
     * 註冊該Crash Handler。
     * 之後，如果有Crash情況發生，就會進入Uncaught exception state。
     * 會將Crash的資訊儲存在本地端。
     * 註冊者，需要在AndroidManifest.xml中，加入
     * <uses-permission android:name="android.permission.WRITE_EXTERNAL_STORAGE" />
     * 這項權限，才能動態創建本地端資料夾，將Crash的資訊儲存在本地手機中
     * </pre>
     *
     * @param mContext 此程式的Context (Activity or Service.)
     * @return 如果在本地端中，有上一次的stacktrace file，表示，程式上一次有Crash過，回傳true，否則回傳false。
     */
    public static boolean register(Context mContext) {
        // Kept for submitStackTraces, which needs the package manager and the telephony service.
        CustomExceptionHandler.mContext = mContext;

        PackageManager pm = mContext.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
            G.APP_VERSION = pi.versionName;
            G.APP_PACKAGE = pi.packageName;

            boolean bCanUseSD = true;
            // External storage is used only when mounted. Otherwise dirFile keeps its earlier
            // value, null on the first run, and the internal files directory is chosen.
            if (false == Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                bCanUseSD = false;
            }

            if (true == bCanUseSD) {
                dirFile = Environment.getExternalStorageDirectory();
            }
            if (dirFile == null) {
                G.FILES_PATH = mContext.getFilesDir().getAbsolutePath();
            } else {
                // For example, an external root of /storage/emulated/0 gives
                // /storage/emulated/0/DratetoEasyException.
                G.FILES_PATH = dirFile.getParent() + "/" + dirFile.getName() + fixPath;
            }
            G.PHONE_MODEL = android.os.Build.MODEL;
            G.ANDROID_VERSION = android.os.Build.VERSION.RELEASE;
            // A URL set through setServerURL takes priority over the built-in default.
            if (URL == null) {
                G.URL = fixURL;
            } else {
                G.URL = URL;
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // 直接開啟Thread，非同步的方式。
        boolean bUnhandledErrorMessage = false;
        // When the first listing succeeds, the second call returns the cached array, so the
        // directory is read only once.
        if (searchForStackTraces() != null && searchForStackTraces().length > 0) {
            bUnhandledErrorMessage = true;
        }

        // The handler is installed on a new thread, so a crash before that thread runs still
        // reaches the previous default handler.
        Thread thread = new Thread() {
            public void run() {
                UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();
                // Wrapping is skipped when CustomUncaughtExceptionHandler is already the default,
                // so repeated register calls do not chain it onto itself.
                if (!(currentHandler instanceof CustomUncaughtExceptionHandler))
                    Thread.setDefaultUncaughtExceptionHandler(new CustomUncaughtExceptionHandler(currentHandler));

                submitStackTraces();
            }
        };
        thread.start();

        // The result reflects files found before the upload thread deletes them.
        return bUnhandledErrorMessage;
    }

    /**
     * <pre>
     * 從本地此Crash的在地端儲存體空間中，搜尋 .stacktrace 檔案，返回檔案名稱的清單。
     * </pre>
     *
     * @return 失敗時，返回null
     */
    private static String[] searchForStackTraces() {

        if (stackTraceFileList != null) {
            return stackTraceFileList;
        }

        // mkdir creates only the last folder and its result is ignored. If the folder is still
        // missing, list returns null, and that null is not cached.
        File dir = new File(G.FILES_PATH + "/");

        // 確定資料夾的存在
        dir.mkdir();

        // 搜尋所有的Stacktrace檔案
        return stackTraceFileList = dir.list(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.endsWith(".stacktrace.txt");
            }
        });
    }

    /**
     * <pre>
     * 增加，設定傳送error log到哪一台Server。
     * </pre>
     *
     * @param url post的網址
     */
    public static void setServerURL(String url) {
        URL = url;
    }

    /**
     * <pre>
     * 將存在本地中的stacktrace檔案，通通讀取出來，並且通通上傳到Server端
     * </pre>
     */
    public static void submitStackTraces() {

        try {
            // Each file starts with two header lines, the OS version and then the model, as
            // CustomSimpleException writes them. The rest of the file is the trace body.
            String[] list = searchForStackTraces();

            if ((list != null) && (list.length > 0)) {

                for (int i = 0; i < list.length; i++) {
                    String filePath = G.FILES_PATH + "/" + list[i];

                    String phoneBrand = list[i].split("-")[0];
                    String phoneOS = null;
                    String phoneModel = null;
                    StringBuilder contents = new StringBuilder();

                    BufferedReader input = null;

                    input = new BufferedReader(new FileReader(filePath));
                    String line = null;
                    while ((line = input.readLine()) != null) {
                        // The first two lines fill phoneOS and then phoneModel. A file shorter
                        // than two lines leaves them null.
                        if (phoneOS == null) {
                            phoneOS = line;
                            continue;
                        }
                        if (phoneModel == null) {
                            phoneModel = line;
                            continue;
                        }
                        contents.append(line);
                        contents.append(System.getProperty("line.separator"));
                    }

                    input.close();

                    String stacktrace = contents.toString();

                    // A new client is made for each file and shut down after its POST.
                    DefaultHttpClient httpclient = new DefaultHttpClient();

                    HttpPost httpost = new HttpPost(G.URL);

                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    TelephonyManager telephonyManager =
                            (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                    PackageManager pm = mContext.getPackageManager();
                    PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);

                    nameValuePairs.add(new BasicNameValuePair("id", "DratetoEasy"));
                    nameValuePairs.add(new BasicNameValuePair("pn", G.APP_PACKAGE));
                    // versionCode comes from a fresh package lookup, while pn uses the package
                    // name captured by register.
                    nameValuePairs.add(new BasicNameValuePair("vc", String.valueOf(pi.versionCode)));
                    nameValuePairs.add(new BasicNameValuePair("vn", pi.versionName));
                    nameValuePairs.add(new BasicNameValuePair("pm", phoneModel));
                    nameValuePairs.add(new BasicNameValuePair("os", phoneOS));
                    // The trace is URL-encoded here and then encoded again by the form entity
                    // below.
                    nameValuePairs.add(new BasicNameValuePair("st", URLEncoder.encode(stacktrace)));
                    // getDeviceId needs the phone-state permission. A SecurityException here ends
                    // the whole loop through the catch below.
                    nameValuePairs.add(new BasicNameValuePair("im", telephonyManager.getDeviceId()));
                    nameValuePairs.add(new BasicNameValuePair("pl", "Android"));

                    httpost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

                    // Execute HTTP Post Request
                    HttpResponse response = httpclient.execute(httpost);
                    // The body is read only on a 200 response. Any other reply is ignored, and the
                    // upload is not retried.
                    if (response.getStatusLine().getStatusCode() == 200) {
                        EntityUtils.toString(response.getEntity(), "UTF-8");
                    }
                    httpclient.getConnectionManager().shutdown();
                }

                // This runs only when every upload succeeded, since any exception jumps straight
                // to the catch.
                delteBeforeDayFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            try {
                // The finally deletes every listed file whether or not its upload succeeded, so
                // each trace gets one attempt. A null list throws here and is only logged.
                String[] list = searchForStackTraces();

                for (int i = 0; i < list.length; i++) {
                    String filePath = G.FILES_PATH + "/" + list[i];
                    File file = new File(filePath);
                    file.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    public static void register(Context context, String url) {

        // The server is set before registering so that register copies it into G.URL.
        setServerURL(url);
        register(context);

    }
}

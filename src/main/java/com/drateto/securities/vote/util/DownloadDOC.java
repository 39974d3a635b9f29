package com.drateto.securities.vote.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a document of the e-vote / auction pages (url, user agent, content disposition) into
 * the app's external cache (the file provider's root) with the page's cookies, then opens it with a
 * viewer app. mode 1 (auction) shares the same flow.
 */
public class DownloadDOC extends AsyncTask<String, Void, File> {

    protected final Context context;
    protected final Activity activity;
    protected final int mode;

    public DownloadDOC(Context context, Activity activity, int mode) {
        this.context = context;
        this.activity = activity;
        this.mode = mode;
    }

    protected String mimeType(String fileName) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(fileName);
        String type = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        return type == null ? "application/octet-stream" : type;
    }

    @Override
    protected File doInBackground(String... params) {
        String url = params[0];
        String userAgent = params.length > 1 ? params[1] : null;
        String disposition = params.length > 2 ? params[2] : null;
        String name = URLUtil.guessFileName(url, disposition, null);
        File out = new File(context.getExternalCacheDir(), name);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(HttpUtility.getInstance().getConnectTimeout() * 1000);
            connection.setReadTimeout(HttpUtility.getInstance().getReadTimeout() * 1000);
            String cookie = CookieManager.getInstance().getCookie(url);
            if (cookie != null) {
                connection.setRequestProperty("Cookie", cookie);
            }
            if (userAgent != null) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream(); FileOutputStream os = new FileOutputStream(out)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    os.write(buffer, 0, n);
                }
            }
            return out;
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(File file) {
        // the document page's "資料傳送中" dialog, shown when the download started, closes when it ends
        BrowseIssueData.ifDialogShowingThenDismiss();
        if (file == null) {
            android.widget.Toast.makeText(context, "無檔案可供下載", android.widget.Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, mimeType(file.getName()));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (IllegalArgumentException | ActivityNotFoundException e) {
            android.widget.Toast.makeText(context, file.getName(), android.widget.Toast.LENGTH_SHORT).show();
        }
    }
}

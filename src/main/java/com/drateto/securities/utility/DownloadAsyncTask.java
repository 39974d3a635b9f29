/*
 * Downloads one HTTP or HTTPS URL to a local file on an AsyncTask, reporting progress to an
 * optional ProgressDialog and an optional OnDownloadListener. onPreExecute runs on the UI thread:
 * it takes a partial wake lock and shows the dialog. doInBackground connects, checks the status,
 * streams the body into a file under the cache directory or external storage, and publishes
 * percentages. onPostExecute or onCancelled then releases the lock, dismisses the dialog and
 * reports completion or failure. The background result is null on success or an error message
 * otherwise, and mDownloadFile hands the written file from the worker to the completion callback.
 */
package com.drateto.securities.utility;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.PowerManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

/**
 * <pre>
 * <p>@see 透過 AsyncTask 進行HTTP或HTTPS下載類別，包含下載進度條顯示。</p>
 *
 * </pre>
 */
public class DownloadAsyncTask extends AsyncTask<String, Integer, String> {

    /**
     * Scale for every published progress value and for the dialog maximum, so progress is a
     * percentage.
     */
    public static final int MAX = 100;
    private Context context;
    /**
     * Acquired in onPreExecute and released in onPostExecute or onCancelled; both callbacks assume
     * onPreExecute has already run.
     */
    private PowerManager.WakeLock mWakeLock;
    private OnDownloadListener mListener;
    private ProgressDialog mProgressDialog;
    /**
     * Set on the worker thread and read in onPostExecute, which AsyncTask runs after
     * doInBackground returns.
     */
    private File mDownloadFile;

    /**
     * @param c context
     */
    public DownloadAsyncTask(Context c, OnDownloadListener listener) {
        // Without a dialog, progress goes only to the listener.
        this(c, null, listener);
    }

    /**
     * @param c              context
     * @param progressDialog progress bar
     */
    public DownloadAsyncTask(Context c, ProgressDialog progressDialog, OnDownloadListener listener) {
        this.context = c;
        this.mProgressDialog = progressDialog;
        this.mListener = listener;
    }

    /**
     * <pre>
     * <p>@see 回傳錯誤訊息或空字串 if connect success.</p>
     *
     * </pre>
     */
    private String getErrorMessage(URLConnection conn, ConnType ctype) {
        // Returns an empty string for status 200 and otherwise the code and reason, e.g. "Server
        // returned HTTP 404 Not Found". Any exception while reading the status yields the fixed
        // fallback text, which doInBackground treats as a failure.
        try {
            if (ctype == ConnType.Http) {
                HttpURLConnection httpConnection = (HttpURLConnection) conn;
                if (httpConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + httpConnection.getResponseCode()
                            + " " + httpConnection.getResponseMessage();
                } else {
                    return "";
                }
            } else {
                // HttpsURLConnection is a subclass of HttpURLConnection, so this branch reads the
                // status the same way; the cast relies on ctype matching the URL's protocol.
                HttpsURLConnection httpsConnection = (HttpsURLConnection) conn;
                if (httpsConnection.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + httpsConnection.getResponseCode()
                            + " " + httpsConnection.getResponseMessage();
                } else {
                    return "";
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return "error unknow code!";
        }
    }

    /**
     * <pre>
     * <p>@see 斷線</p>
     *
     * </pre>
     *
     * @param conn  連結物件
     * @param ctype 連線模式
     */
    private void disconnect(URLConnection conn, ConnType ctype) {
        // ctype must match the connection's real class, as chosen from the URL protocol in
        // doInBackground, or the cast throws ClassCastException.
        if (ctype == ConnType.Http) {
            HttpURLConnection httpConnection = (HttpURLConnection) conn;
            httpConnection.disconnect();
        } else {
            HttpsURLConnection httpsConnection = (HttpsURLConnection) conn;
            httpsConnection.disconnect();
        }
    }

    @Override
    protected String doInBackground(String... sUrl) {
        InputStream input = null;
        OutputStream output = null;
        URLConnection connection = null;
        ConnType type = ConnType.Http;
        // The optional second argument is a target file name; with only one argument it stays
        // null.
        String saveFileName = sUrl.length > 1 ? sUrl[1] : null;
        saveFileName = TPUtil.getFileNameFromUrl(sUrl[0],
                TextUtils.isEmpty(saveFileName) && !TextUtils.isEmpty(saveFileName) &&
                        sUrl[0].lastIndexOf(".") > 0 ? sUrl[0].substring(sUrl[0].lastIndexOf('.')) : saveFileName);
        try {
            URL url = new URL(sUrl[0]);
            // The protocol test ignores case; any other scheme, such as ftp, throws here and is
            // caught below, so its message becomes the result.
            if (url.getProtocol().equalsIgnoreCase("https")) {
                type = ConnType.Https;
            } else if (url.getProtocol().equalsIgnoreCase("http")) {
                type = ConnType.Http;
            } else {
                throw new UnsupportedOperationException("Download only support http or https protocol!");
            }
            connection = url.openConnection();
            connection.connect();
            // When the status is not 200 and a listener is set, the message is returned as the
            // result, finally disconnects, and onPostExecute passes the message to onFailed.
            String msg = getErrorMessage(connection, type);
            if (!TextUtils.isEmpty(msg) && mListener != null) {
                return msg;
            }
            // This is -1 when the server sends no Content-Length; progress is then not published,
            // but the download continues.
            int fileLength = connection.getContentLength();
            input = connection.getInputStream();
            mDownloadFile = null;
            // Every state other than MEDIA_MOUNTED falls back to the app cache directory; only
            // MEDIA_MOUNTED writes to external storage.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File cacheDir = context.getCacheDir();
                if (cacheDir.exists() == false)
                    cacheDir.mkdirs();
                mDownloadFile = new File(cacheDir, saveFileName);
            } else {
                mDownloadFile = new File(TPUtil.getExternalStorageDirectory() + saveFileName);
            }
            // The listener gets the target path before any bytes are written.
            if (mListener != null) mListener.onFileCreated(mDownloadFile);
            output = new FileOutputStream(mDownloadFile);
            byte[] data = new byte[4096];
            long total = 0;
            int count;
            // Reads in 4 KB chunks until end of stream. Cancellation is checked once per chunk,
            // and bytes already written stay in the file.
            while ((count = input.read(data)) != -1) {
                if (isCancelled()) {
                    input.close();
                    // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so this
                    // null never reaches the success path; finally still closes the streams and
                    // disconnects.
                    return null;
                }
                total += count;
                if (fileLength > 0)
                    publishProgress((int) (total * MAX / fileLength));
                output.write(data, 0, count);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The result is the message, or toString() when the message is empty, so a failure
            // result is never empty and onPostExecute routes it to onFailed.
            return TextUtils.isEmpty(e.getMessage()) ? e.toString() : e.getMessage();
        } finally {
            // Runs on every exit: success, error and cancel. Close errors are swallowed so that
            // disconnect still happens.
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }
            if (connection != null)
                disconnect(connection, type);
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        // A null or empty result means success.
        mWakeLock.release();
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
        if (mListener != null && TextUtils.isEmpty(result)) {
            mListener.onComplete(mDownloadFile);
        } else if (mListener != null) {
            mListener.onFailed(OnDownloadListener.FAILED, result);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        // Setting determinate mode and max 100 on each update lets a dialog shown as indeterminate
        // display the percentage.
        if (mProgressDialog != null) {
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(MAX);
            mProgressDialog.setProgress(progress[0]);
        }
        if (mListener != null) {
            mListener.onProgress(MAX, progress[0]);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // This replaces onPostExecute after a cancel, so it must release the wake lock itself; the
        // listener gets CANCEL rather than FAILED.
        mWakeLock.release();
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
        if (mListener != null) {
            mListener.onFailed(OnDownloadListener.CANCEL, "下載中止!");
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // take CPU lock to prevent CPU from going off if the user
        // presses the power button during download
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen may turn off.
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        mWakeLock.acquire();
        if (mProgressDialog != null)
            mProgressDialog.show();
        if (mListener != null) {
            // Reports 0 of MAX before any bytes arrive.
            mListener.onProgress(MAX, 0);
        }
    }

    //-----------------------------------------------------------------------------------------
    public interface OnDownloadListener {
        /**
         * Type codes passed to onFailed: FAILED for a result from doInBackground, CANCEL from
         * onCancelled.
         */
        int FAILED = 1;
        int CANCEL = 2;

        void onProgress(int max, int progress);

        void onComplete(File download);

        void onFailed(int type, String msg);

        /**
         * Called from doInBackground, on the worker thread, before the output stream opens; the
         * other callbacks run on the UI thread.
         */
        void onFileCreated(File outputFile);
    }

    //-----------------------------------------------------------------------------------------
    enum ConnType {
        /**
         * Selects which cast getErrorMessage and disconnect use.
         */
        Http, Https
    }
}

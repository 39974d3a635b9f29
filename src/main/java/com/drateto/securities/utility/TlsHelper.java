/*
 * Downloads a key file for the current product from configured servers and saves it locally when
 * the server advertises newer dates. The constructor reads the product id and picks server base
 * paths from shared preferences. download() then starts a thread that runs its own Looper, where a
 * Handler moves through GET_FILES, optionally GET_PK, and finally EXIT, which stops the Looper so
 * the thread ends. Dates and the saved file name are kept in preferences under keys prefixed by
 * the product id, so a later run can tell whether the server has anything newer. Both steps fetch
 * text through sendHttpRequest, which reports failures in a dialog on the UI thread.
 */
package com.drateto.securities.utility;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.vote.widget.DialogUtility;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public class TlsHelper {

    /**
     * When true, sendHttpRequest logs every response header through Logger.debug.
     */
    private static final boolean DEBUG = true;
    /**
     * Message codes for DownloadHandler: fetch the listing, fetch the key file, and quit the
     * download thread's Looper.
     */
    private static final int GET_FILES = 0x00;
    private static final int GET_PK = 0x01;
    private static final int EXIT = 0x02;
    private Context context;
    /**
     * Created on the download thread in DownloadRunnable, so messages sent to it are handled
     * there; it stays null until download() has started that thread.
     */
    private Handler handler;
    /**
     * Product id from ACCInfo, used both in each server path and as the prefix of every preference
     * key this class writes.
     */
    private String pid;
    private String userAgent;
    /**
     * Base URLs built by getFilePath; stays null when neither the test-server flag nor a cdn
     * preference is set, which makes download() return at once.
     */
    private String[] filePath;
    /**
     * Next position in filePath for getHttpRequestUri, kept between 0 and filePath.length - 1.
     */
    private int index;
    private String currentPath;

    public TlsHelper(Context context) {
        this.context = context;
        // Read before initial(), because getFilePath upper-cases pid while building each path.
        pid = ACCInfo.getInstance().getTPProdID();
        initial();
    }

    /**
     * Orders two yyyyMMddHHmmss timestamps like compareTo: an empty side sorts before a non-empty
     * one, so a missing stored date counts as older. If either string fails to parse, the error is
     * printed and 0 is returned, which callers read as not newer.
     */
    private int compareDate(String src, String target) {
        if (TextUtils.isEmpty(src) && !TextUtils.isEmpty(target))
            return -1;
        else if (TextUtils.isEmpty(target) && !TextUtils.isEmpty(src))
            return 1;
        if (src.equals(target))
            return 0;
        DateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        int result = 0;
        try {
            Date s = formatter.parse(src);
            Date t = formatter.parse(target);
            result = s.compareTo(t);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Accepts only a bare name with no slash or backslash and not "." or "..", so the name later
     * passed to IOUtility.saveFile carries no directory part.
     */
    private static boolean isPlainFileName(String name) {
        return !TextUtils.isEmpty(name)
                && name.indexOf('/') < 0
                && name.indexOf('\\') < 0
                && !name.equals(".")
                && !name.equals("..");
    }

    private String[] getFilePath(String url) {
        if (TextUtils.isEmpty(url))
            return new String[0];
        String[] tokens = url.split(",");
        String[] result = new String[tokens.length];
        for (int i = 0, len = tokens.length; i < len; i++) {
            String token = tokens[i];
            String protocol = token.substring(0, token.startsWith("https://") ? 8 : 7);
            String body = token.substring(protocol.length());
            int s = body.indexOf("/");
            result[i] = protocol + body.substring(0, s + 1) + "PCOMS/" + pid.toUpperCase() + "/";
        }
        return result;
    }

    /**
     * Returns the current base path and advances index round-robin: with three paths, successive
     * calls return entries 0, 1, 2, 0.
     */
    private String getHttpRequestUri() {
        int size = filePath.length;
        String path = filePath[index % size];
        index++;
        index %= size;
        return path;
    }

    /**
     * Chooses base paths: the USE_TEST_NGINX_SERVER preference, when present and true, selects a
     * fixed test address; otherwise the cdn preference is used if non-empty. If neither applies,
     * filePath stays null.
     */
    private void initial() {
        index = 0;
        SharePreferenceManager sp = new SharePreferenceManager(context);
        sp.loadPreference();
        String cdn = sp.getString("cdn", null);
        boolean useTestServer = sp.contains("USE_TEST_NGINX_SERVER")
                ? sp.getBoolean("USE_TEST_NGINX_SERVER", false)
                : false;
        if (useTestServer) {
            filePath = getFilePath("http://203.0.113.10:8508/android/");
        } else {
            if (!TextUtils.isEmpty(cdn)) {
                filePath = getFilePath(cdn);
                currentPath = filePath[index];
            }
        }
    }

    /**
     * Posts the alert to the UI thread because callers run on the download thread; the
     * constructor's context must be an Activity, or the cast throws ClassCastException.
     */
    private void showDialog(final String message) {
        ((Activity) context).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                DialogUtility.showSimpleAlertDialog(context, message).show();
            }
        });
    }

    /**
     * The whole exchange runs on a new background thread, so this call does not block.
     */
    public void download() {
        if (filePath == null || filePath.length == 0)
            return;
        new Thread(new DownloadRunnable()).start();
    }

    class DownloadRunnable implements Runnable {
        @Override
        public void run() {
            // Looper.prepare must come before creating the Handler, which binds to the current
            // thread's Looper; Looper.loop then blocks and processes messages until EXIT calls
            // quit.
            Looper.prepare();
            handler = new DownloadHandler();
            // The first message carries the base path chosen by getHttpRequestUri.
            handler.sendMessage(handler.obtainMessage(GET_FILES, getHttpRequestUri()));
            Looper.loop();
        }
    }

    /**
     * Handles each download step on the background Looper; every path through GET_FILES and GET_PK
     * ends by sending EXIT, directly or by way of GET_PK.
     */
    class DownloadHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_FILES:
                    String path = (String) msg.obj;
                    // Adds a trailing slash so the listing name and the key file name append
                    // cleanly.
                    if (!path.endsWith("/"))
                        path += "/";
                    String url = path + "FILES.TXT";
                    // sendHttpRequest yields null or an empty string on failure, and both end the
                    // download here.
                    String result = sendHttpRequest(url);
                    if (TextUtils.isEmpty(result)) {
                        handler.sendEmptyMessage(EXIT);
                    } else {
                        // Splits on the two-character sequence \n\r: the first part is the listing
                        // date and the second holds semicolon-separated fields describing the key
                        // file.
                        String[] files = result.split("\n\r");
                        if (files != null && files.length > 0) {
                            boolean needUpdate = true;
                            final String date = files[0];
                            SharePreferenceManager sp = new SharePreferenceManager(context);
                            sp.loadPreference();
                            String oldDate = sp.getString(pid + "_PK_FILE_DATE", "");
                            // A stored listing date equal to or later than the server's means
                            // nothing changed, so the download stops without fetching the key
                            // file.
                            if (!TextUtils.isEmpty(oldDate)) {
                                if (compareDate(oldDate, date) >= 0)
                                    needUpdate = false;
                            }
                            if (needUpdate) {
                                if (files.length > 1) {
                                    String[] outer = files[1].split(";");
                                    // Requires at least four fields; field 0 is the key file's
                                    // date and field 2 its name, which must pass isPlainFileName
                                    // before it goes into a URL or preference.
                                    if (outer.length > 3 && isPlainFileName(outer[2])) {
                                        String outerDate = outer[0];
                                        String outerPKName = outer[2];
                                        oldDate = sp.getString(pid + "_PK_INFO_DATE", "");
                                        // Fetches only when the key file's date is newer than the
                                        // stored one; an empty stored date compares as older, so
                                        // the first run proceeds.
                                        if (!TextUtils.isEmpty(outerDate) && compareDate(oldDate, outerDate) < 0) {
                                            // The dates and name are stored before the key file is
                                            // fetched, so later runs compare against these dates
                                            // whether or not GET_PK succeeds.
                                            sp.putString(pid + "_PK_FILE_DATE", date);
                                            sp.putString(pid + "_PK_INFO_DATE", outerDate);
                                            sp.putString(pid + "_PK_INFO_NAME", outerPKName);
                                            // Passes the full key file URL; GET_PK sends EXIT
                                            // itself, which is why this branch leaves through the
                                            // break below instead of reaching the EXIT at the end.
                                            handler.sendMessage(handler.obtainMessage(GET_PK, path + outerPKName));
                                            break; // 更新外層檔名及Key
                                        }
                                    }
                                }
                            }
                            handler.sendEmptyMessage(EXIT);
                        } else {
                            handler.sendEmptyMessage(EXIT);
                        }
                    }
                    break;
                // Downloads the key file and saves its text under the name stored in preferences,
                // or under pk.txt when none is stored.
                case GET_PK:
                    String pkPath = (String) msg.obj;
                    if (TextUtils.isEmpty(pkPath)) {
                        showDialog("GET_PK失敗，檔案不存在!");
                        handler.sendEmptyMessage(EXIT);
                    }
                    String content = sendHttpRequest(pkPath);
                    if (!TextUtils.isEmpty(content)) {
                        SharePreferenceManager sp = new SharePreferenceManager(context);
                        sp.loadPreference();
                        String kpName = sp.getString(pid + "_PK_INFO_NAME", "pk.txt");
                        // Checks the name again because here it comes from preferences rather than
                        // from the listing.
                        if (isPlainFileName(kpName))
                            IOUtility.saveFile(context, kpName, content.getBytes());
                    }
                    handler.sendEmptyMessage(EXIT);
                    break;
                // Stopping the Looper lets Looper.loop in DownloadRunnable return, ending the
                // background thread.
                case EXIT:
                    handler.getLooper().quit();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Performs a GET with 5-second connect and read timeouts and returns the body as text. It
     * returns an empty string when url is empty, and null on a non-200 status or any exception,
     * showing a dialog in each of those cases; callers treat null and empty alike.
     */
    public String sendHttpRequest(String url) {
        String result = null;
        if (TextUtils.isEmpty(url)) {
            showDialog("未指定連結，下載檔案失敗!");
            return "";
        }
        HttpURLConnection conn = null;
        BufferedInputStream bis = null;
        try {
            String contentEncoding = null;
            URL httpUrl = new URL(url);
            conn = (HttpURLConnection) httpUrl.openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-Type", "text/plain; charset=\"utf8\"");
            if (!TextUtils.isEmpty(userAgent))
                conn.setRequestProperty("User-Agent", userAgent);
            conn.connect();
            bis = new BufferedInputStream(conn.getInputStream());
            // Each header keeps only its first value, and the status-line entry, whose key is
            // null, stores its value in both columns. Only Content-Encoding affects the result;
            // the rest are collected for debug logging.
            Map<String, List<String>> header = conn.getHeaderFields();
            String[][] headers = null;
            if (header != null) {
                headers = new String[header.size()][2];
                Iterator<Map.Entry<String, List<String>>> iter = header.entrySet().iterator();
                int i = 0;
                while (iter.hasNext()) {
                    Map.Entry<String, List<String>> entry = iter.next();
                    if (entry.getKey() == null) {
                        headers[i][0] = entry.getValue().get(0);
                        headers[i][1] = headers[i][0];
                    } else {
                        headers[i][0] = entry.getKey();
                        headers[i][1] = entry.getValue().get(0);
                    }
                    if (headers[i][0].equalsIgnoreCase("Content-Encoding")) {
                        contentEncoding = headers[i][1];
                    }
                    if (DEBUG)
                        Logger.debug("HttpGet Header:" + headers[i][0] + "=" + headers[i][1]);
                    i++;
                }
            }
            int tmp = 0;
            byte[] buffer = new byte[1024];
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The whole body is buffered before the status is checked; HttpURLConnection throws
            // from getInputStream for error statuses, so those usually end in the catch block
            // rather than the else branch below.
            while ((tmp = bis.read(buffer, 0, buffer.length)) > -1) {
                baos.write(buffer, 0, tmp);
            }
            if (conn.getResponseCode() == 200) {
                // For a deflate encoding, the buffered bytes are inflated with an Inflater created
                // with nowrap true, which expects raw deflate data without a zlib header, and
                // written 256 bytes at a time back into the cleared buffer stream.
                if (!TextUtils.isEmpty(contentEncoding) && contentEncoding.equalsIgnoreCase("deflate")) {
                    ByteArrayInputStream byteInput = new ByteArrayInputStream(baos.toByteArray());
                    baos.reset();
                    InflaterInputStream gzip = new InflaterInputStream(byteInput, new Inflater(true), 256);
                    buffer = new byte[256];
                    while ((tmp = gzip.read(buffer)) != -1) {
                        baos.write(buffer, 0, tmp);
                    }
                    gzip.close();
                    byteInput.close();
                }
                // IOUtility.readString turns the bytes, inflated or not, into the returned string.
                result = IOUtility.readString(baos.toByteArray());
            } else {
                showDialog("下載檔案失敗[(" + conn.getResponseCode()
                        + ")" + conn.getResponseMessage() + "]\r\n"
                        + url);
            }
        } catch (Exception e) {
            e.printStackTrace();
            showDialog("檔案下載異常；" + e.getMessage());
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException ignored) {
                }
            }
            if (conn != null)
                conn.disconnect();
        }
        return result;
    }
}

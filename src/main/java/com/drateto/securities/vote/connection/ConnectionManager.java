/*
 * Posts a JSON request body over HTTP or HTTPS on an AsyncTask and hands the outcome to a
 * ConnectionRSListener on the main thread. Each send method builds a POST connection from url and
 * the timeout fields, writes the body as UTF-8, and returns either the body of a 200 reply or a
 * fixed status string. onPostExecute then sorts that string by the returnCode parsed from its
 * text. The static response and cookiesHeader fields are shared by every instance and overwritten
 * by each completed call. setUrl and setConnListener must be called before sending, because the
 * background step reads url and onPostExecute calls connListener directly.
 */
package com.drateto.securities.vote.connection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.drateto.securities.utility.Logger;
import com.drateto.securities.vote.tel.BaseRSTel;
import com.drateto.securities.vote.util.HttpUtility;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.conn.ConnectTimeoutException;

public class ConnectionManager {

    /**
     * Timeouts are kept in seconds, seeded from the HttpUtility singleton when the instance is
     * built; the send methods multiply them by 1000, so a value of 30 becomes a 30000 ms
     * connection limit.
     */
    private int connectTimeout = HttpUtility.getInstance().getConnectTimeout();
    private int readTimeout = HttpUtility.getInstance().getReadTimeout();
    private String url = null;

    /**
     * Static, so every instance sees the last body stored by onPostExecute or setResponse.
     */
    private static String response;
    private static final String COOKIES_HEADER = "Set-Cookie";
    /**
     * Static Set-Cookie values from the latest 200 reply of any instance; the header map's get
     * returns null when that reply had no Set-Cookie header. A 0000 result copies this list into
     * its BaseRSTel.
     */
    private static List<String> cookiesHeader;

    public ConnectionRSListener connListener = null;

    /**
     * A parsed returnCode equal to this value skips the 8000/0000 checks, and onPostExecute sends
     * "9999\nnull" to onRSFail.
     */
    private final String ERROR_CODE = "9999";
    private String returnCode = null;
    private String returnMsg = null;

    /**
     * Each line is appended with "\n", so a body "a\r\nb" becomes "a\nb\n". If the reader cannot
     * be created it stays null, readLine's NullPointerException is caught and an empty string
     * comes back. The input stream is closed on every path.
     */
    private static String convertStreamToString(final InputStream inputStream) {
        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        } catch (final Exception e) {
            e.printStackTrace();
        }

        final StringBuilder sb = new StringBuilder();
        String line;

        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (final NullPointerException | IOException e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }

        return sb.toString();
    }

    public static String getResponse() {
        return response;
    }

    // Falls back to the whole response when no returnCode field can be parsed
    private String getReturnCode(String response) {

        String returnCode = response;

        try {
            // For {"returnCode":"0000","returnMsg":"OK",...} the text between "returnCode": and
            // ,"returnMsg" is "0000", and stripping quotes gives 0000. A missing key makes index
            // [1] throw, which leaves the whole response. If returnMsg does not directly follow,
            // the second split finds nothing and the whole tail is kept.
            returnCode = response.split("\"returnCode\":")[1].split(",\"returnMsg\"")[0].replace("\"", "");
        } catch (Exception e) {

        }

        return returnCode;
    }

    // Falls back to the whole response when no returnMsg field can be parsed
    private String getReturnMsg(String response) {

        String returnMsg = response;

        try {
            // "returnMsg":"OK","channel" yields OK; without a directly following ,"channel" the
            // whole tail after the key, minus quotes, is returned.
            returnMsg = response.split("\"returnMsg\":")[1].split(",\"channel\"")[0].replace("\"", "");
        } catch (Exception e) {

        }

        return returnMsg;
    }

    /**
     * Returns true only when an active network exists and reports both connected and available; a
     * null context yields false, which the send methods turn into 無網路服務.
     */
    public static boolean isInternetWork(Context context) {
        if (context == null) {
            return false;
        }

        ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(context.CONNECTIVITY_SERVICE);
        NetworkInfo internet = connManager.getActiveNetworkInfo();
        if(internet!=null
                &&internet.isConnected()
                &&internet.isAvailable())
        {
            return true;
        };

        return false;
    }

    public static void setResponse(String response) {
        ConnectionManager.response = response;
    }

    public ConnectionRSListener getConnListener() {
        return connListener;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public List<String> getCookiesHeader() {
        return cookiesHeader;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Plain HTTP variant. A 408 status opens a new connection and posts RS again. An
     * EOFException or a SocketException ends the attempt with the generic "連線失敗" result.
     */
    public void sendRQ(final Context context, final String RS) {
        final String tag = ConnectionManager.class.getName();

        // doInBackground runs on a worker thread and its returned string is passed to
        // onPostExecute on the main thread, so every listener callback runs on the UI thread.
        AsyncTask<Void , Void, String> as = new AsyncTask<Void , Void, String>() {
            private HttpURLConnection httpConnection;

            @Override
            protected String doInBackground(Void... params) {
                // Debug logging is gated on bit value 2 of Logger.getMode(); the same test guards
                // each Log.e below.
                if ((Logger.getMode() & 2) > 0) Log.e("TEXT" , "sendRQ ");

                // This string is matched exactly in onPostExecute and routed to onRSFail without
                // parsing.
                if (!ConnectionManager.isInternetWork(context)) {
                    if ((Logger.getMode() & 2) > 0) Log.e(tag , "無網路服務");
                    return "無網路服務";
                }
                else {
                    boolean isTimeout = false;

                    // Only the 408 branch lets control reach the end of the loop body with
                    // isTimeout set; every other path returns.
                    while (true) {
                        try {
                            Logger.debug(url);

                            final URL url2 = new URL(url);
                            // A new connection is opened on each pass, because the finally block
                            // disconnects the previous one.
                            httpConnection = (HttpURLConnection)url2.openConnection();
                            httpConnection.setRequestMethod("POST");
                            httpConnection.setDoOutput(true);
                            httpConnection.setDoInput(true);
                            httpConnection.setUseCaches(false);
                            httpConnection.setConnectTimeout(connectTimeout * 1000);
                            httpConnection.setReadTimeout(readTimeout * 1000);
                            httpConnection.setRequestProperty("Content-Type", "application/json");

                            Map<String, List<String>> restHttpRequestHeaders = httpConnection.getRequestProperties();

                            // getOutputStream opens the connection, so connect failures surface
                            // here as the exceptions caught below.
                            final DataOutputStream dataOutputStream = new DataOutputStream(httpConnection.getOutputStream());

                            Logger.debug("RQ in ConnectionManager == " + RS);
                            dataOutputStream.write(RS.getBytes("UTF-8"));
                            dataOutputStream.flush();
                            dataOutputStream.close();

                            // Reading the status line blocks until the server answers or the read
                            // timeout expires.
                            String respMessage = httpConnection.getResponseMessage();

                            // The code is turned into text and compared as a string, for example
                            // "200" or "408".
                            String statusCode = "" + httpConnection.getResponseCode();
                            Logger.debug("statusCode = " + statusCode);
                            Logger.debug("respMessage = " + respMessage);

                            if (statusCode.equals("200")) {
                                InputStream received = (InputStream)httpConnection.getContent();
                                Map<String, List<String>> restHttpResponseHeaders = httpConnection.getHeaderFields();
                                // The cookie field is overwritten before the body is checked, so
                                // it is updated even when the content turns out to be null.
                                cookiesHeader = restHttpResponseHeaders.get(COOKIES_HEADER);

                                // A null body falls out of the try; with isTimeout false the
                                // method then returns null.
                                if (received != null) {
                                    return convertStreamToString(received);
                                }
                            }
                            else if (statusCode.equals("408")) {
                                isTimeout = true;
                            }
                            else {
                                if ((Logger.getMode() & 2) > 0) Log.e(tag, "連線失敗, statusCode:" + statusCode);
                                // Such a string has no returnCode key, so onPostExecute treats the
                                // whole text as both returnCode and returnMsg; the two are equal,
                                // so onRSFail gets the text once, for example "連線失敗,
                                // statusCode:500".
                                return "連線失敗, statusCode:" + statusCode;
                            }
                        } catch (final SocketTimeoutException e) {
                            if ((Logger.getMode() & 2) > 0) Log.e(tag, "失敗，逾時:" + "SocketTimeoutException");
                            return "連線失敗，SERVER回應逾時";
                        } catch (final ConnectTimeoutException e) {
                            if ((Logger.getMode() & 2) > 0) Log.e(tag, "失敗，逾時:" + "ConnectTimeoutException");
                            return "連線失敗，連線回應逾時";
                        } catch (EOFException | SocketException e) {
                            e.printStackTrace();
                            return "連線失敗";
                        } catch (final Exception e) {
                            e.printStackTrace();
                            return "連線失敗";
                        } finally {
                            // The return value is computed before finally runs, so
                            // convertStreamToString has finished reading the body before
                            // disconnect is called.
                            if (httpConnection != null) {
                                httpConnection.disconnect();
                            }
                        }

                        // No counter limits the retries, so a server that keeps answering 408
                        // keeps this task posting RS.
                        if (isTimeout) {
                            // send the request again
                            isTimeout = false;
                        }
                        else {
                            // Reached when a 200 has no content.
                            // onPostExecute then reports the null result through onRSLogout.
                            return null;
                        }
                    }
                }
            }

            @Override
            protected void onPostExecute(String result) {
                // Only a 200 reply with null content produces a null result.
                if (result == null) {
                    connListener.onRSLogout("遭遇未預期的錯誤");
                }
                else if (result.contains("逾時")) {
                    connListener.onRSFail(result);
                }
                else if (result.equals("無網路服務")) {
                    connListener.onRSFail(result);
                }
                else {
                    // Stored in the static field, so getResponse on any instance returns this
                    // body.
                    response = result;
                    returnCode = getReturnCode(response);
                    Logger.debug("onPostExecute");

                    // result is non-null in this branch, so only the ERROR_CODE test decides; a
                    // body carrying "returnCode":"9999" goes to the else branch.
                    if (response != null && !returnCode.equals(ERROR_CODE)) {
                        // 8000 is reported as a logout, with the text "8000\n" followed by the
                        // parsed returnMsg.
                        if (returnCode.equals("8000")) {

                            returnMsg = getReturnMsg(response);
                            connListener.onRSLogout(returnCode + "\n" + returnMsg);
                            if ((Logger.getMode() & 2) > 0) Log.e("RS statuscode" , returnCode);
                            if ((Logger.getMode() & 2) > 0) Log.e("response" , returnCode + "\n" + returnMsg);
                        } else if (!returnCode.equals("0000")) {
                            returnMsg = getReturnMsg(response);
                            // The two values are equal when neither key could be parsed, since
                            // both parsers then return the whole response.
                            if (returnCode.equals(returnMsg)) {
                                connListener.onRSFail(returnMsg);
                            } else {
                                connListener.onRSFail(returnCode + "\n" + returnMsg);
                            }
                            if ((Logger.getMode() & 2) > 0) Log.e("RS returnCode" , returnCode + "\n" + returnMsg);
                            if ((Logger.getMode() & 2) > 0) Log.e("response" , "錯誤");
                        } else {
                            Logger.debug("onPostExecute response = " + result);
                            // Only returnCode 0000 reaches onRSFinish, with a BaseRSTel built from
                            // the raw body plus the shared cookie list.
                            final BaseRSTel baseRSTel = new BaseRSTel(result);
                            baseRSTel.cookiesHeader = getCookiesHeader();

                            Logger.debug("soapRS = " + baseRSTel.toString());

                            connListener.onRSFinish(baseRSTel);
                        }
                    } else {
                        connListener.onRSFail(returnCode + "\n" + "null");
                        if ((Logger.getMode() & 2) > 0) Log.e("RS returnCode" , returnCode + "\n" + "null");
                        if ((Logger.getMode() & 2) > 0) Log.e("response" , "錯誤");
                    }
                }
            }
        };

        // AsyncTask.execute must be called on the main thread; sendRQ returns at once and the
        // result arrives later through connListener.
        as.execute();
    }

    /**
     * HTTPS variant of sendRQ with the same result handling. It has no 408 branch, so any status
     * other than 200 returns the failure string, and because isTimeout is never set the loop body
     * runs at most once.
     */
    public void sendRQSsl(final Context context, final String RS) {

        final String tag = ConnectionManager.class.getName();

        AsyncTask<Void , Void, String> as = new AsyncTask<Void , Void, String>() {
            private HttpsURLConnection httpsConnection;

            @Override
            protected String doInBackground(Void... params) {
                if ((Logger.getMode() & 2) > 0) Log.e("TEXT" , "sendRQSsl ");

                if (!ConnectionManager.isInternetWork(context)) {
                    if ((Logger.getMode() & 2) > 0) Log.e(tag , "無網路服務");
                    return "無網路服務";
                }
                else {
                    boolean isTimeout = false;

                    while (true) {
                        try {
                            Logger.debug(url);

                            final URL url2 = new URL(url);
                            // An http URL gives a plain HttpURLConnection, so this cast throws
                            // ClassCastException, which the general catch turns into "連線失敗".
                            httpsConnection = (HttpsURLConnection)url2.openConnection();
                            httpsConnection.setRequestMethod("POST");
                            httpsConnection.setDoOutput(true);
                            httpsConnection.setDoInput(true);
                            httpsConnection.setUseCaches(false);
                            httpsConnection.setConnectTimeout(connectTimeout * 1000);
                            httpsConnection.setReadTimeout(readTimeout * 1000);
                            httpsConnection.setRequestProperty("Content-Type", "application/json");

                            Map<String, List<String>> restHttpRequestHeaders = httpsConnection.getRequestProperties();

                            final DataOutputStream dataOutputStream = new DataOutputStream(httpsConnection.getOutputStream());

                            Logger.debug("RQ in ConnectionManager == " + RS);
                            // RS is already a String, so toString() returns the same text that is
                            // encoded here.
                            dataOutputStream.write(RS.toString().getBytes("UTF-8"));
                            dataOutputStream.flush();
                            dataOutputStream.close();

                            String respMessage = httpsConnection.getResponseMessage();

                            String statusCode = "" + httpsConnection.getResponseCode();
                            Logger.debug("statusCode = " + statusCode);
                            Logger.debug("respMessage = " + respMessage);

                            if (statusCode.equals("200")) {
                                InputStream received = (InputStream)httpsConnection.getContent();
                                Map<String, List<String>> restHttpResponseHeaders = httpsConnection.getHeaderFields();
                                // Shares the static cookie field with sendRQ, so whichever call
                                // finishes last sets the cookies attached to a later BaseRSTel.
                                cookiesHeader = restHttpResponseHeaders.get(COOKIES_HEADER);

                                if (received != null) {
                                    return convertStreamToString(received);
                                }
                            }
                            else {
                                if ((Logger.getMode() & 2) > 0) Log.e(tag, "連線失敗, statusCode:" + statusCode);
                                return "連線失敗, statusCode:" + statusCode;
                            }
                        } catch (final SocketTimeoutException e) {
                            if ((Logger.getMode() & 2) > 0) Log.e(tag, "失敗，逾時:" + "SocketTimeoutException");
                            return "連線失敗，SERVER回應逾時";
                        } catch (final ConnectTimeoutException e) {
                            if ((Logger.getMode() & 2) > 0) Log.e(tag, "失敗，逾時:" + "ConnectTimeoutException");
                            return "連線失敗，連線回應逾時";
                        } catch (EOFException | SocketException e) {
                            e.printStackTrace();
                            // An EOFException or SocketException ends the attempt, so the same
                            // body is not posted again.
                            return "連線失敗";
                        } catch (final Exception e) {
                            e.printStackTrace();
                            return "連線失敗";
                        } finally {
                            if (httpsConnection != null) {
                                httpsConnection.disconnect();
                            }
                        }

                        // isTimeout is still false here, so a 200 without content leads to return
                        // null and an onRSLogout report.
                        if (isTimeout) {
                            // send the request again
                        }
                        else {
                            return null;
                        }
                    }
                }
            }

            @Override
            protected void onPostExecute(String result) {
                // Classification matches sendRQ: null gives logout, 逾時 and 無網路服務 give fail, and
                // any other text is parsed for returnCode 8000, 0000 or other.
                if (result == null) {
                    connListener.onRSLogout("遭遇未預期的錯誤");
                }
                else if (result.contains("逾時")) {
                    connListener.onRSFail(result);
                }
                else if (result.equals("無網路服務")) {
                    connListener.onRSFail(result);
                }
                else {
                    response = result;
                    returnCode = getReturnCode(response);
                    Logger.debug("onPostExecute");

                    if (response != null && !returnCode.equals(ERROR_CODE)) {
                        if (returnCode.equals("8000")) {

                            returnMsg = getReturnMsg(response);
                            connListener.onRSLogout(returnCode + "\n" + returnMsg);
                            if ((Logger.getMode() & 2) > 0) Log.e("RS statuscode" , returnCode);
                            if ((Logger.getMode() & 2) > 0) Log.e("response" , returnCode + "\n" + returnMsg);
                        } else if (!returnCode.equals("0000")) {
                            returnMsg = getReturnMsg(response);
                            if (returnCode.equals(returnMsg)) {
                                connListener.onRSFail(returnMsg);
                            } else {
                                connListener.onRSFail(returnCode + "\n" + returnMsg);
                            }
                            if ((Logger.getMode() & 2) > 0) Log.e("RS returnCode" , returnCode + "\n" + returnMsg);
                            if ((Logger.getMode() & 2) > 0) Log.e("response" , "錯誤");
                        } else {
                            Logger.debug("onPostExecute response = " + result);
                            final BaseRSTel baseRSTel = new BaseRSTel(result);
                            baseRSTel.cookiesHeader = getCookiesHeader();

                            Logger.debug("soapRS = " + baseRSTel.toString());

                            connListener.onRSFinish(baseRSTel);
                        }
                    } else {
                        connListener.onRSFail(returnCode + "\n" + "null");
                        if ((Logger.getMode() & 2) > 0) Log.e("RS returnCode" , returnCode + "\n" + "null");
                        if ((Logger.getMode() & 2) > 0) Log.e("response" , "錯誤");
                    }
                }
            }
        };

        as.execute();
    }

    /**
     * The listener is read in onPostExecute, so it must be set before that runs.
     */
    public void setConnListener(ConnectionRSListener connListener) {
        this.connListener = connListener;
    }

    /**
     * Value in seconds; it replaces the HttpUtility default and is multiplied by 1000 when the
     * connection is built.
     */
    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    /**
     * url is read in doInBackground on each attempt, so the URL in effect when the background step
     * runs is the one posted to.
     */
    public void setUrl(String url) {
        this.url = url;
    }
}

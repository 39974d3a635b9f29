/*
 * Loads three line-based lists (domain prefixes with a flag, public-key hashes and block messages)
 * into shared static lists, then checks WebView requests by sending a probe request through OkHttp
 * to the request's scheme and authority, with a CertificatePinner that holds every loaded hash for
 * that host. An SSLPeerUnverifiedException counts as a failed pin check: the page is replaced with
 * an empty response and the listener is told. Any other failure lets loading go on. The URL and
 * error of the latest check are kept in static fields, so getBlockMessage can later build a title
 * plus a partly masked host. build must run first; until then the lists are empty and
 * needCheckCert returns false for every URL.
 */
package com.drateto.security;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.drateto.network.Logger;
import com.drateto.network.NetworkManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Pattern;

import javax.net.ssl.SSLPeerUnverifiedException;

import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class Certs {
    /**
     * loadFile searches the app's files directory under this folder name first; it is public and
     * mutable, so a change takes effect at the next build.
     */
    public static String ZP_FOLDER = "cert";

    /**
     * Entries come from dname.txt, and only lines that split into exactly 3 parts are kept; [0] is
     * a URL prefix matched with startsWith, and [1] equal to "Y" (any case) selects the "Y" block
     * message.
     */
    private static ArrayList<String[]> domain_name = new ArrayList<>();
    /**
     * Each entry holds one whole line of pkey.txt, which getCertificatePinner puts after a prefix
     * such as "sha256/".
     */
    private static ArrayList<String[]> public_key = new ArrayList<>();
    /**
     * Entries from block.txt split on ":" into exactly 2 parts: [0] is the key ("Y" or "N") and
     * [1] is the title text.
     */
    private static ArrayList<String[]> block_message = new ArrayList<>();

    /**
     * Written only by setLastError; holds the URL of the latest checked request with query and
     * fragment removed, and the error is null when that check passed.
     */
    private static String lastUrl;
    private static Exception lastError;

    /**
     * Both callbacks run on the thread that calls shouldInterceptRequest, before it returns.
     */
    public interface OnResultListener {
        void onLoaded();

        void onPreventedLoading();
    }

    public static void addTempAllowUrl(String url) {
        int last = url.indexOf('/', 8);
        if (last > 0) url = url.substring(0, last);
        for (int i = 0; i < domain_name.size(); i++) {
            // Needs an exact match, not a prefix match, and removes only the first match; the
            // break also stops the loop before the removed index shifts later entries.
            if (url.equals(domain_name.get(i)[0])) {
                domain_name.remove(i);
                break;
            }
        }
    }

    //本案例主要採用SSLPeerUnverifiedException、Certificate pinning方法來檢核
    @SuppressLint("NewApi")
    public static boolean brokerRequest(WebView view, WebResourceRequest request) {
        String reqStr = getHostNameOnly(request.getUrl());
        try {
            Request.Builder builder = new Request.Builder().url(reqStr);
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            if (false) throw new SSLPeerUnverifiedException(reqStr);
            CertificatePinner cert = getCertificatePinner(reqStr, "sha256/");
            OkHttpClient client = clientBuilder.certificatePinner(cert).build();
            // Only the outcome of the handshake matters, so the response is closed at once without
            // reading its body.
            client.newCall(builder.build()).execute().close();
            return true;
        } catch (SSLPeerUnverifiedException e) {
            return false;
        } catch (Exception e) {
            // other failures do not block the request
            e.printStackTrace();
            return true;
        }
    }

    public static void build(Context context) {
        // Fresh lists drop earlier entries and any removals made by addTempAllowUrl.
        domain_name = new ArrayList<>();
        public_key = new ArrayList<>();
        block_message = new ArrayList<>();

        loadFile(context, domain_name, "dname.txt", ",", 3);
        loadFile(context, public_key, "pkey.txt", null, 1);
        // A block line whose message itself contains ":" splits into more than 2 parts and is
        // dropped.
        loadFile(context, block_message, "block.txt", ":", 2);
    }

    public static boolean checkDomain(String reqStr) {
        for (String[] dName : domain_name) {
            // Prefix match only; a null request never matches, so the result is false.
            if (reqStr != null && reqStr.startsWith(dName[0])) {
                return true;
            }
        }
        return false;
    }

    private static boolean checkUrlSytle(String url) {
        String rexp = "((2(5[0-5]|[0-4]\\d))|[0-1]?\\d{1,2})(\\.((2(5[0-5]|[0-4]\\d))|[0-1]?\\d{1,2})){3}";
        Pattern p = Pattern.compile(rexp);
        return p.matcher(url).matches();
    }

    /**
     * Builds [key, title] for lastUrl. The first domain entry whose prefix matches decides the
     * key, and "N" is used when no entry matches. The last block entry with that key supplies the
     * title, and a newline plus the masked host is then appended. With fewer than 2 block entries
     * the result is ["N", ""].
     */
    public static String[] getBlockMessage() {
        if (block_message != null && block_message.size() >= 2) {
            String key = "N";
            for (String[] dName : domain_name) {
                if (lastUrl != null && lastUrl.startsWith(dName[0])) {
                    if (dName[1].equalsIgnoreCase("Y")) {
                        key = "Y";
                    }
                    break;
                }
            }
            String dTitle = "";
            for (String[] dMessage : block_message) {
                if (key.equalsIgnoreCase(dMessage[0])) {
                    dTitle = dMessage[1];
                }
            }

            try {
                String dUrl = "";
                if (checkUrlSytle(lastUrl)) {
                    dUrl = NetworkManager.getInstance().getURLLastTwoNumber(lastUrl);
                } else {
                    // mask the second part of the host name
                    URL myURL = new URL(lastUrl);
                    String host = myURL.getHost();
                    String[] strlist = host.split("\\.");
                    StringBuilder stringBuilder = new StringBuilder();
                    for (int k = 0; k < strlist.length; k++) {
                        if (k == 1 && k < strlist.length - 1) {
                            stringBuilder.append("**").append(".");
                        } else if (k == strlist.length - 1) {
                            stringBuilder.append(strlist[k]);
                        } else {
                            stringBuilder.append(strlist[k]).append(".");
                        }
                    }
                    dUrl = stringBuilder.toString();
                }

                dTitle = dTitle + "\n" + dUrl;
            } catch (MalformedURLException e) {
                // On this exception the title is returned without the host line.
                e.printStackTrace();
            }

            return new String[]{key, dTitle};
        } else {
            return new String[]{"N", ""};
        }
    }

    public static CertificatePinner getCertificatePinner(String reqStr, String code) {
        String domain = reqStr.replace("https://", "");
        if (domain.indexOf('/') > 0) {
            domain = domain.substring(0, domain.indexOf('/'));
        }
        if (domain.contains(":")) domain = domain.substring(0, domain.indexOf(":"));
        CertificatePinner.Builder builder = new CertificatePinner.Builder();
        for (String[] pEntry : public_key) {
            builder.add(domain, code + pEntry[0]);
        }
        return builder.build();
    }

    public static String getClearURL(String uriString) {
        if (TextUtils.isEmpty(uriString)) return uriString;
        if (!uriString.startsWith("http:") && !uriString.startsWith("https:")) return uriString;
        try {
            URI uri = new URI(uriString);
            uriString = uri.getScheme() + "://" + uri.getAuthority() + uri.getPath();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return uriString;
    }

    public static String getHostNameOnly(Uri uri) {
        if (uri == null || TextUtils.isEmpty(uri.getHost())) return null;
        StringBuilder builder = new StringBuilder();
        try {
            String scheme = uri.getScheme();
            String authority = uri.getAuthority();
            builder.append(scheme).append("://").append(authority);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

    public static Exception getLastError() {
        return lastError;
    }

    public static String getLastUrl() {
        return lastUrl;
    }

    /**
     * Reads the file from the cert folder, the Cert folder or the assets, skipping lines starting with "#".
     *
     * @param separator if set, only lines split into exactly limit parts are kept
     * @param limit     required number of parts
     */
    private static void loadFile(Context context, ArrayList<String[]> list, String fName, String separator, final int limit) {
        try {
            InputStream is;
            String fullPath = context.getFilesDir().getPath() + "/" + Certs.ZP_FOLDER + "/" + fName;
            File file = new File(fullPath);
            if (file.exists()) {
                is = new FileInputStream(file);
            } else {
                fullPath = context.getFilesDir().getPath() + "/" + "Cert" + "/" + fName;
                file = new File(fullPath);
                if (file.exists()) {
                    is = new FileInputStream(file);
                } else {
                    is = context.getAssets().open(fName);
                }
            }
            // try-with-resources closes the reader and, through it, the chosen input stream.
            try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is))) {
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    if (line.startsWith("#")) continue;
                    if (separator == null || separator.length() <= 0) {
                        list.add(new String[]{line});
                        continue;
                    }

                    String[] split = line.split(separator);
                    if (split.length == limit) list.add(split);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean needCheckCert(String reqStr) {
        for (String[] dName : domain_name) {
            if (reqStr.startsWith(dName[0]) || dName[0].startsWith(reqStr)) {
                return true;
            }
        }
        return false;
    }

    public static void setLastError(String lastUrl, Exception lastError) {
        Certs.lastUrl = lastUrl;
        Certs.lastError = lastError;
    }

    @SuppressLint("NewApi")
    public static WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request, OnResultListener listener) {
        String reqStr = getHostNameOnly(request.getUrl());
        String clearUrl = getClearURL(request.getUrl().toString());
        Logger.L("Certs::shouldInterceptRequest() == " + reqStr);
        try {
            if (false) throw new SSLPeerUnverifiedException(reqStr);
            if (!needCheckCert(reqStr)) return null;
            Request.Builder builder = new Request.Builder().url(reqStr);
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            CertificatePinner cert = getCertificatePinner(reqStr, "sha256/");
            OkHttpClient client = clientBuilder.certificatePinner(cert).build();
            client.newCall(builder.build()).execute().close();
            setLastError(clearUrl, null);
            if (listener != null) {
                listener.onLoaded();
            }
            return null;
        } catch (SSLPeerUnverifiedException e) {
            setLastError(clearUrl, e);
            if (listener != null) {
                listener.onPreventedLoading();
            }
            //hide webview content
            return new WebResourceResponse(null, null, null);
        } catch (Exception e) {
            // Errors other than pin failures are recorded but still treated as loaded, so the page
            // is not blocked.
            setLastError(clearUrl, e);
            e.printStackTrace();
            if (listener != null) {
                listener.onLoaded();
            }
            return null;
        }
    }

    /**
     * Picks the key and title the same way as the no-argument version, but for the given URL and
     * without appending the masked host.
     */
    public static String[] getBlockMessage(String url) {
        if (block_message != null && block_message.size() >= 2) {
            String key = "N";
            for (String[] dName : domain_name) {
                if (url != null && url.startsWith(dName[0])) {
                    if (dName[1].equalsIgnoreCase("Y")) {
                        key = "Y";
                    }
                    break;
                }
            }

            String dTitle = "";
            for (String[] dMessage : block_message) {
                if (key.equalsIgnoreCase(dMessage[0])) {
                    dTitle = dMessage[1];
                }
            }
            return new String[]{key, dTitle};
        } else {
            return new String[]{"N", ""};
        }
    }
}

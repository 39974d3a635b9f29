/*
 * Sends one HTTP request synchronously on the calling thread and returns the outcome as an
 * HttpData instead of throwing. The request takes its header pairs from DratetoHttpParams. For
 * POST it takes a single body, chosen in priority order: raw body, then form fields, then JSON,
 * then empty. A new OkHttpClient is built on each call and is pinned when Certs asks for it. Certs
 * also records the per-URL last error, cleared when a response arrives and set when anything
 * throws.
 */
package com.drateto.network;

import com.drateto.security.Certs;

import java.util.Enumeration;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class DratetoOkHttp {

    /**
     * Reassigned from Logger.level at the start of every send, so log output follows the current
     * level.
     */
    private boolean DEBUG;

    public HttpData send(DratetoHttpParams params) {
        DEBUG = Logger.level > 0;
        // Applies to the calling thread and stays in effect after send returns.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        if (DEBUG) Logger.L("DratetoOkHttp:" + params.url);

        Request.Builder builder = new Request.Builder().url(params.url);
        if (params.header != null) {
            for (int i = 0; i < params.header.length; i++) {
                if (DEBUG) {
                    Logger.L("OkHttp Header:" + params.header[i][0] + "=" + params.header[i][1]);
                }
                builder.addHeader(params.header[i][0], params.header[i][1]);
            }
        }
        
        // The match is case-sensitive, and it runs before the try, so a null method throws out of
        // send; any other value leaves the builder's default GET with no body.
        if (params.method.equals("POST")) {
            if (params.body != null) {
                builder.post(RequestBody.create(params.body));
            } else if (params.kv != null) {
                FormBody.Builder formBuilder = new FormBody.Builder();
                Enumeration<String> enums = params.kv.keys();
                String key;
                while (enums.hasMoreElements()) {
                    key = enums.nextElement();
                    formBuilder.add(key, params.kv.get(key));
                }
                builder.post(formBuilder.build());
            } else if (params.json != null) {
                MediaType JSON = MediaType.Companion.parse("application/json;charset=utf-8"); 
                builder.post(RequestBody.Companion.create(params.json, JSON));
            } else {
                // OkHttp rejects a POST without a body, so an empty one is sent.
                builder.post(RequestBody.create(new byte[0]));
            }
        }

        OkHttpClient okHttp;
        // Timeouts are in seconds and are set only when both are positive; otherwise OkHttp's
        // defaults apply. The pinner is built for this URL with the "sha256/" prefix.
        if (Certs.needCheckCert(params.url)) {
            if (params.connectTimeout > 0 && params.readTimeout > 0)
                okHttp = new OkHttpClient.Builder().certificatePinner(Certs.getCertificatePinner(params.url, "sha256/")).connectTimeout(params.connectTimeout, TimeUnit.SECONDS).readTimeout(params.readTimeout, TimeUnit.SECONDS).build();
            else
                okHttp = new OkHttpClient.Builder().certificatePinner(Certs.getCertificatePinner(params.url, "sha256/")).build();
        } else {
            if (params.connectTimeout > 0 && params.readTimeout > 0)
                okHttp = new OkHttpClient.Builder().connectTimeout(params.connectTimeout, TimeUnit.SECONDS).readTimeout(params.readTimeout, TimeUnit.SECONDS).build();
            else
                okHttp = new OkHttpClient();
        }

        Request request = builder.build();
        HttpData data = new HttpData();
        try (Response response = okHttp.newCall(request).execute()) {
            Headers httpHeader = response.headers();
            int headerCount = httpHeader.size();
            // With no response headers, data.header is left unset.
            if (headerCount > 0) {
                data.header = new String[headerCount][2];
                for (int i = 0; i < httpHeader.size(); i++) {
                    data.header[i][0] = httpHeader.name(i);
                    data.header[i][1] = httpHeader.value(i);
                    if (DEBUG) Logger.L("OkHttp Header:" + data.header[i][0] + "=" + data.header[i][1]);
                }
            }

            // Any 2xx is reported as 200, so a 204 becomes 200. The body is read only for
            // S2CDataType 2 or 3 and is otherwise left unread.
            if (response.isSuccessful()) {
                data.code = 200;
                // 2: string body, 3: byte body
                if (params.S2CDataType == 2)
                    data.data = response.body().string();
                else if (params.S2CDataType == 3)
                    data.bytes = response.body().bytes();
            } else {
                data.code = response.code();
                data.message = response.message();
            }
            // Also reached for non-2xx replies, since only a thrown exception counts as an error
            // here.
            Certs.setLastError(params.url, null);
        } catch (Exception e) {
            // Pin mismatches, timeouts and body read failures all land here and give code -1 with
            // the exception message.
            Certs.setLastError(params.url, e);
            data.code = -1;
            data.message = e.getMessage();
        }

        return data;
    }
}

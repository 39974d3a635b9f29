/*
 * Performs a GET request when run and reports through params.callback instead of returning:
 * callback(data) on a 2xx reply, exception(code, message) otherwise. A new client is built per run
 * and is pinned when Certs asks for it. Certs' per-URL last error is cleared after a reply and set
 * on any exception.
 */
package com.drateto.network;

import com.drateto.security.Certs;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLPeerUnverifiedException;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DratetoOkHttpGet implements Runnable {

    /**
     * Held from construction; its callback must be set, since every outcome calls it.
     */
    private DratetoHttpParams params;
    private boolean DEBUG;

    public DratetoOkHttpGet(DratetoHttpParams p) {
        this.params = p;
    }

    @Override
    public void run() {
        DEBUG = Logger.level > 0;
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        if (DEBUG) Logger.L("DratetoOkHttpGet:" + params.url);

        OkHttpClient okHttp;
        Request.Builder builder = new Request.Builder().url(params.url);
        if (params.header != null) {
            for (int i = 0; i < params.header.length; i++) {
                if (DEBUG) Logger.L("HttpGet Header:" + params.header[i][0] + "=" + params.header[i][1]);
                builder.addHeader(params.header[i][0], params.header[i][1]);
            }
        }

        // connectTimeout is read as milliseconds and bounds both connecting and the whole call.
        // For example, 5000 allows 5 s for each, and 0 means no limit in OkHttp.
        if (Certs.needCheckCert(params.url)) {
            okHttp = new OkHttpClient.Builder()
                    .callTimeout(params.connectTimeout, TimeUnit.MILLISECONDS)
                    .connectTimeout(params.connectTimeout, TimeUnit.MILLISECONDS)
                    .certificatePinner(Certs.getCertificatePinner(params.url, "sha256/")).build();
        } else {
            okHttp = new OkHttpClient.Builder()
                    .callTimeout(params.connectTimeout, TimeUnit.MILLISECONDS)
                    .connectTimeout(params.connectTimeout, TimeUnit.MILLISECONDS).build();
        }

        Request request = builder.build();
        HttpData data = new HttpData();
        try {
            // Not opened in try-with-resources; each branch below closes the response itself,
            // after reading the body when there is one.
            Response response = okHttp.newCall(request).execute();
            Headers httpHeader = response.headers();
            int headerCount = httpHeader.size();
            if (headerCount > 0) {
                data.header = new String[headerCount][2];
                for (int i = 0; i < httpHeader.size(); i++) {
                    data.header[i][0] = httpHeader.name(i);
                    data.header[i][1] = httpHeader.value(i);
                    if (DEBUG) {
                        Logger.L("HttpGet Header:" + data.header[i][0] + "=" + data.header[i][1]);
                    }
                }
            }

            if (response.isSuccessful()) {
                data.code = 200;
                // 2: string body, 3: byte body
                if (params.S2CDataType == 2) {
                    data.data = response.body().string();
                } else if (params.S2CDataType == 3) {
                    data.bytes = response.body().bytes();
                }
                response.close();
                // The callback runs inside the try, so an exception it throws is caught below and
                // reported again through exception(-1, ...).
                params.callback.callback(data);
            } else{
                response.close();
                // Code and message are held on the Response itself, so they stay readable after
                // close.
                params.callback.exception(response.code(), response.message());
            }
            Certs.setLastError(params.url, null);
        } catch (Exception e) {
            Certs.setLastError(params.url, e);
            // CertificatePinner signals a pin mismatch with SSLPeerUnverifiedException, so -99
            // separates that case from other failures, which are reported as -1.
            if(e instanceof SSLPeerUnverifiedException){
                params.callback.exception(-99, e.getMessage());
            }else{
                params.callback.exception(-1, e.getMessage());
            }
            e.printStackTrace();
        }
    }
}

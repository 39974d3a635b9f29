package com.drateto.network;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;

/**
 * Sends one request on the calling thread (HttpURLConnection, platform trust store) and delivers
 * the outcome through params.callback: callback for status 200, exception otherwise.
 */
public class DratetoHttp {

    public void send(DratetoHttpParams params) {
        HttpData data = request(params);
        if (params.callback == null) {
            return;
        }
        if (data.code == 200) {
            params.callback.callback(data);
        } else {
            params.callback.exception(data.code, data.message);
        }
    }

    /**
     * Performs the request; code -1 and the exception text when it throws.
     */
    static HttpData request(DratetoHttpParams params) {
        boolean debug = Logger.level > 0;
        HttpData data = new HttpData();
        data.obj = params.mobj;
        HttpURLConnection conn = null;
        try {
            if (debug) Logger.L("DratetoHttp:" + params.url);
            conn = (HttpURLConnection) new URL(params.url).openConnection();
            if (params.connectTimeout > 0)
                conn.setConnectTimeout(params.connectTimeout);
            if (params.readTimeout > 0)
                conn.setReadTimeout(params.readTimeout);
            if (params.userAgent != null)
                conn.setRequestProperty("User-Agent", params.userAgent);
            if (params.header != null) {
                for (int i = 0; i < params.header.length; i++) {
                    conn.setRequestProperty(params.header[i][0], params.header[i][1]);
                }
            }
            byte[] body = null;
            if ("POST".equals(params.method)) {
                if (params.body != null) {
                    body = params.body;
                } else if (params.kv != null) {
                    StringBuilder sb = new StringBuilder();
                    Enumeration<String> keys = params.kv.keys();
                    while (keys.hasMoreElements()) {
                        String key = keys.nextElement();
                        if (sb.length() > 0) sb.append('&');
                        sb.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(params.kv.get(key), "UTF-8"));
                    }
                    body = sb.toString().getBytes("UTF-8");
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                } else if (params.json != null) {
                    body = params.json.getBytes("UTF-8");
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                } else {
                    body = new byte[0];
                }
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
            } else {
                conn.setRequestMethod("GET");
            }
            if (body != null) {
                OutputStream os = conn.getOutputStream();
                os.write(body);
                os.close();
            }
            data.code = conn.getResponseCode();
            data.message = conn.getResponseMessage();
            int count = 0;
            while (conn.getHeaderFieldKey(count + 1) != null) count++;
            if (count > 0) {
                data.header = new String[count][2];
                for (int i = 0; i < count; i++) {
                    data.header[i][0] = conn.getHeaderFieldKey(i + 1);
                    data.header[i][1] = conn.getHeaderField(i + 1);
                }
            }
            if (data.code == 200) {
                InputStream is = conn.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int len;
                while ((len = is.read(buf)) > -1) {
                    out.write(buf, 0, len);
                }
                is.close();
                if (params.S2CDataType == 3) {
                    data.bytes = out.toByteArray();
                } else {
                    data.data = new String(out.toByteArray(), "UTF-8");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            data.code = -1;
            data.message = e.getMessage();
        } finally {
            if (conn != null)
                conn.disconnect();
        }
        return data;
    }
}

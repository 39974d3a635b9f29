package com.drateto.network;

import java.util.Hashtable;

/**
 * One HTTP request. C2SDataType: 0 text, 1 bytes (what the client sends); S2CDataType: 2 the reply
 * body as text (HttpData.data), 3 as bytes (HttpData.bytes). method "GET" or "POST"; a POST sends body,
 * else the form kv, else json. Timeouts in milliseconds for DratetoHttp/DratetoHttpGet(V3)/
 * DratetoOkHttpGet (0 = default). mobj travels back in HttpData.obj.
 */
public class DratetoHttpParams {
    public String url;
    public String method = "GET";
    public String[][] header;
    public String userAgent;
    public int connectTimeout;
    public int readTimeout;
    public int C2SDataType;
    public int S2CDataType = 2;
    public byte[] body;
    public Hashtable<String, String> kv;
    public String json;
    public Object mobj;
    public IHttpCallback callback;
}

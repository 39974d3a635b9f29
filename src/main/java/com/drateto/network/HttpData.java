package com.drateto.network;

/**
 * One HTTP reply: status code, text body (S2CDataType 2) or byte body (S2CDataType 3), the reply
 * headers as name/value pairs, the status text, and the object the request carried (mobj).
 */
public class HttpData {
    public int code;
    public String data;
    public byte[] bytes;
    public String[][] header;
    public String message;
    public Object obj;
}

package com.drateto.appwidget;

/**
 * One widget HTTP request for DratetoHttp: ip (base address) + api (path and query), method, the
 * protocol NetworkManager picks (1 http, 2 https), data types (S2CDataType 3: the reply body is
 * also decoded as UTF-8 text into HttpData.data) and the callback.
 */
public class DratetoHttpParams {
	public String ip;
	public String api;
	public String method = NetworkManager.GET;
	public String userAgent;
	public int protocol = 1;
	public int C2SDataType;
	public int S2CDataType;
	public ICallback callback;
}

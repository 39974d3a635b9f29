/*
 * Holds the result of one request: the status code, the raw body, and optional decoded text.
 */
package com.drateto.appwidget;

import java.util.HashMap;

public class HttpData {
	public byte[] bytes;
	public String data;
	public HashMap<String, String> headers;
	public int code;
	public String message;
}

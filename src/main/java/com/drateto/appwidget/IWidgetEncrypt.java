/*
 * Declares a single encryption operation over a string, a key code, and a flag.
 */
package com.drateto.appwidget;

public interface IWidgetEncrypt {
	String encrypt(String data , String KeyCode , boolean skipFirstByte);
}

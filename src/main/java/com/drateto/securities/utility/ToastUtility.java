package com.drateto.securities.utility;

/**
 * Toasts of the trade side: the app's ToastUtility (showMessage shows a message on the UI thread).
 */
public class ToastUtility extends com.drateto.variable.utility.ToastUtility {
}

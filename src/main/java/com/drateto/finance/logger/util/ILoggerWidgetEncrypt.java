package com.drateto.finance.logger.util;

/**
 * Used through DratetoAppWidgetTelegram.widgetEncrypt to sign authorized URLs, always with lowCase
 * true.
 */
public interface ILoggerWidgetEncrypt {
    String encrypt(String content, String key, boolean lowCase);
}

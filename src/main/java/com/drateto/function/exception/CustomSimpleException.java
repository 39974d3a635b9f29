package com.drateto.function.exception;

import java.io.BufferedWriter;
import java.io.FileWriter;

/**
 * Writes a caught exception, or a report text, as a stack-trace file under G.FILES_PATH, for
 * CustomExceptionHandler to upload. uncaughtException(e) and uncaughtException(e, message) are
 * those of com.drateto.appwidget.exception.CustomSimpleException.
 */
public class CustomSimpleException extends com.drateto.appwidget.exception.CustomSimpleException {

    /**
     * A report without a stack trace: the header lines, then "returnLog@@@@" and the content.
     */
    public static void saveReportContent(String logContent) {
        BufferedWriter write = null;
        try {
            String filePath = CustomUncaughtExceptionHandler.getPhoneDateTime();
            write = new BufferedWriter(new FileWriter(G.FILES_PATH + "/" + filePath + ".stacktrace.txt"));
            write.write("version:" + G.ANDROID_VERSION + "\n");
            write.write("model:" + G.PHONE_MODEL + "\n");
            write.write("returnLog@@@@" + logContent);
            write.flush();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (write != null) {
                    write.close();
                }
            } catch (Exception ex) {
            }
        }
    }
}

package com.drateto.function.exception;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Default handler installed by CustomExceptionHandler: writes the crash as a stack-trace file
 * under G.FILES_PATH (uploaded at the next start), then hands the exception to the handler that
 * was in place before.
 */
public class CustomUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler defaultHandler;

    public CustomUncaughtExceptionHandler(Thread.UncaughtExceptionHandler defaultHandler) {
        this.defaultHandler = defaultHandler;
    }

    /** The trace file name: the phone's time as yyyyMMddHHmmss. */
    public static String getPhoneDateTime() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        Writer result = new StringWriter();
        PrintWriter printWriter = new PrintWriter(result);
        e.printStackTrace(printWriter);
        try {
            BufferedWriter write = new BufferedWriter(new FileWriter(G.FILES_PATH + "/" + getPhoneDateTime()
                    + ".stacktrace.txt"));
            write.write("version:" + G.ANDROID_VERSION + "\n");
            write.write("model:" + G.PHONE_MODEL + "\n");
            write.write(result.toString());
            write.flush();
            write.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, e);
        }
    }
}

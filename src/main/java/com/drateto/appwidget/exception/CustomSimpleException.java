/*
 * Writes a caught exception's stack trace, plus an optional message after it, to a file in
 * G.FILES_PATH named from the phone date-time with .stacktrace.txt appended.
 * CustomExceptionHandler uploads it later, and its register must have set FILES_PATH first.
 */
package com.drateto.appwidget.exception;

import com.drateto.function.exception.CustomUncaughtExceptionHandler;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class CustomSimpleException {

    private static String[] stackTraceFileList = null;

    public static void uncaughtException(Exception e) {

        uncaughtException(e,null);
    }

    public static void uncaughtException(Exception e , String errorMessage) {

        Writer result = new StringWriter();
        PrintWriter printWriter = new PrintWriter(result);
        e.printStackTrace(printWriter);

        try {

            String filePath = CustomUncaughtExceptionHandler.getPhoneDateTime();
            // FileWriter truncates the file, so two reports with the same date-time name leave
            // only the later one.
            BufferedWriter write = new BufferedWriter(new FileWriter(G.FILES_PATH + "/" + filePath
                    + ".stacktrace.txt"));

            // These two header lines are the ones submitStackTraces reads as the OS version and
            // the model.
            write.write("version:" + G.ANDROID_VERSION + "\n");
            write.write("model:" + G.PHONE_MODEL + "\n");
            if(errorMessage==null)
                write.write(result.toString());
            else
                write.write(result.toString() + "\n" + errorMessage);
            write.flush();
            write.close();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}

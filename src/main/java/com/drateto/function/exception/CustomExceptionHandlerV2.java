package com.drateto.function.exception;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;

/**
 * Entry points of the crash report: register (set up, upload the traces left by earlier runs and
 * install the crash handler, as CustomExceptionHandler.register does), initial (only set up the
 * trace folder and versions, when nothing registered yet) and submitStackTraces (upload now, off
 * the calling thread).
 */
public class CustomExceptionHandlerV2 {

    public static boolean register(Context context) {
        return CustomExceptionHandler.register(context);
    }

    public static void initial(Context context) {
        if (G.FILES_PATH != null) {
            return;
        }
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            G.APP_VERSION = pi.versionName;
            G.APP_PACKAGE = pi.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        File dir = context.getFilesDir();
        G.FILES_PATH = dir.getAbsolutePath();
        G.PHONE_MODEL = Build.MODEL;
        G.ANDROID_VERSION = Build.VERSION.RELEASE;
    }

    public static void submitStackTraces(Context context) {
        initial(context);
        new Thread() {
            @Override
            public void run() {
                CustomExceptionHandler.submitStackTraces();
            }
        }.start();
    }
}

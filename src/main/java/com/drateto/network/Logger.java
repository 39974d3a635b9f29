package com.drateto.network;

import android.util.Log;

import java.io.File;

/**
 * level is a bit mask: bit 2 sends output to logcat and bit 4 sends it to F. For example, 6 does
 * both and 0 logs nothing.
 */
public class Logger {
    public static int level = 0;
    private static String tag = "DratetoNetwork";
    public static boolean showDetailLog = false; //若true則會秀出Query Result
    private static boolean isStart;
    private static File dirFile;
    private static String filepath;

    public static void L(String msg) {
        L(tag, null, msg, 0L);
    }

    /**
     * Returns true for any positive level, even 1, which sets neither output bit.
     */
    public static boolean getDebug() {
        return level > 0;
    }



    public static void log(String msg) {
        L(msg);
    }

    public static void L(String tag, String msg) {
        L(tag, null, msg, 0L);
    }

    /**
     * The caller's tag becomes the bracketed inner tag, and "DratetoNetwork" becomes the logcat
     * tag.
     */
    public static void L(String tag, String msg, long time) {
        L(Logger.tag, tag, msg, time);
    }

    public static void L(String TAG, String tag, String msg, long time) {
        // bit 2: logcat
        if(( Logger.level & 2)>0) {
            if(showDetailLog){
                // A message containing CRLF is split so that each line is its own logcat entry.
                // The marker lines go through L(msg), which uses "DratetoNetwork" rather than TAG.
                if (msg != null && msg.contains("\r\n")) {
                    if (tag != null) {
                        Log.d(TAG, "[" + tag + "]");
                    }
                    String[] strArray = msg.split("\r\n");
                    Log.d(TAG,"");
                    Log.d(TAG,"");
                    L("-----Query Result-----");
                    if (strArray.length > 0) {
                        for (String s : strArray) {
                            Log.d(TAG, s);
                        }
                    }
                    L("----------------------");
                    Log.d(TAG,"");
                    Log.d(TAG,"");
                }else{
                    Log.d(TAG, (tag == null) ? msg : ("[" + tag + "]" + msg));
                }
            }else {
                Log.d(TAG, (tag == null) ? msg : ("[" + tag + "]" + msg));
            }
        }

        // bit 4: file
        if(( Logger.level & 4)>0){
            // A null tag reaches F as "".
            F(tag==null?"":tag,msg,time);
        }

    }



    /**
     * Empty body, so bit 4 currently writes nothing.
     */
    public static void F(String tag, String message, long time) {
    }

}

/*
 * Static logger that writes to Android Log under the tag "Drateto", gated by the bit mask in mode
 * set through setDebug. Bit 0x2 enables debug output from d, debug, toFile and showCompleteLog,
 * and bit 0x1 enables info output. When a Throwable is passed, merge appends its stack trace. The
 * singleton instance holds no state of its own.
 */
package com.drateto.finance.sqlite.util;

import android.content.Context;
import android.util.Log;

public class Logger
{
    private static final String TAG = "Drateto";
    private static Logger logger;
    private static int mode;

    /**
     * Writes through Log.d under the fixed "Drateto" tag when bit 0x2 is set.
     */
    public static void d(String tag, String message)
    {
        if ((mode & 0x2) > 0)
            Log.d("Drateto", message);
    }

    public static void debug(String message)
    {
        debug(message, null);
    }

    /**
     * True for any positive mode, so mode 1 makes it true although debug() prints only with bit
     * 0x2. A negative mode gives false even when bits are set.
     */
    public static boolean getDebug()
    {
        return mode > 0;
    }

    public static synchronized Logger getInstance()
    {
        if (logger == null)
            logger = new Logger();
        return logger;
    }

    public static int getMode()
    {
        return mode;
    }

    public static void info(String message)
    {
        info(message, null);
    }

    /**
     * A null message becomes "". With a Throwable, its stack trace follows the message after a
     * newline.
     */
    private static String merge(String message, Throwable throwable)
    {
        if (message == null)
            message = "";
        return throwable != null ? message + "\n" + Log.getStackTraceString(throwable) : message;
    }

    public static void setDebug(int mode)
    {
        Logger.mode = mode;
    }

    /**
     * Logs the message in chunkSize pieces, recursing while more than two pieces remain. For
     * length 25 and chunkSize 10: log 10, recurse on 15, log 10, then log the last 5. chunkSize
     * must be positive.
     */
    public static void showCompleteLog(String message, int chunkSize)
    {
        if ((mode & 0x2) > 0)
        {
            if (message.length() > chunkSize)
            {
                Log.i("Drateto", "" + message.substring(0, chunkSize));
                if (message.length() - chunkSize > chunkSize)
                    showCompleteLog(message.substring(chunkSize, message.length()), chunkSize);
                else
                    Log.i("Drateto", "" + message.substring(chunkSize, message.length()));
            }
            else
            {
                Log.i("Drateto", "" + message);
            }
        }
    }

    /**
     * Gives the same output as debug(message, throwable), writing to Log.d rather than to a file.
     */
    public static void toFile(Context context, String message, long time, Throwable throwable)
    {
        if ((mode & 0x2) > 0)
            Log.d("Drateto", merge(message, throwable));
    }

    public static void debug(String message, Throwable throwable)
    {
        if ((mode & 0x2) > 0)
            Log.d("Drateto", merge(message, throwable));
    }

    public static void info(String message, Throwable throwable)
    {
        if ((mode & 0x1) > 0)
            Log.i("Drateto", merge(message, throwable));
    }

    private Logger()
    {
    }
}

/*
 * Wraps android.util.Log so that each tag gets a fixed prefix, and drops all output while the
 * shared enabled flag is false.
 */
package com.syveria.healthrecoder.calendar;

import android.util.Log;

/**
 * 日志输出类
 */
public class Logger {

    private static String tagPrefix = "7D09-";
    /**
     * Public and mutable; setting it to false silences all three methods below at once.
     */
    public static boolean enabled = true;

    public static void logInfo(String tag, String text) {
        if (enabled) {
            Log.i(tagPrefix + tag, text);
        }
    }

    public static void logError(String tag, String text) {
        if(enabled) {
            Log.e(tagPrefix + tag, text);
        }
    }

    public static void logWarning(String tag, String text) {
        if(enabled) {
            Log.w(tagPrefix + tag, text);
        }
    }
}

/*
 * Static wrappers that write messages to the Android log at info, debug, warning or error level,
 * all under one shared tag.
 */
package com.cyvanor.cloudservices;

import android.util.Log;

public class Util {

    public final static String TAG = "CSTag";

    public static void info(String text) {
        Log.i(TAG, text);
    }

    public static void debug(String text) {
        Log.d(TAG, text);
    }

    public static void warn(String text) {
        Log.w(TAG, text);
    }

    public static void error(String text) {
        Log.e(TAG, text);
    }
}

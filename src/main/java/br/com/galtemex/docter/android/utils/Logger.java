/*
 * Static logging helpers where i, e and w pass a message at their level to the Android log under
 * the tag LOG_TAG.
 */
package br.com.galtemex.docter.android.utils;

import android.util.Log;

public class Logger {
    public static final String LOG_TAG = "DOCTER";

    public static void d(String log) {
    }

    public static void i(String log) {
        Log.i(LOG_TAG, log);
    }

    public static void e(String log) {
        Log.e(LOG_TAG, log);
    }

    public static void w(String log) {
        Log.w(LOG_TAG, log);
    }
}

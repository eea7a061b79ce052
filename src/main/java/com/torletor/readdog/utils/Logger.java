/*
 * Writes debug logs under one tag. String.valueOf turns a null message into "null".
 */
package com.torletor.readdog.utils;

import android.util.Log;

/**
 * 日志
 */
public class Logger {
    private static final String TAG = "readdog";

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}

/*
 * Thin wrappers over android.util.Log that send every message under a single tag at one of four
 * levels.
 */
package com.yc.basis.utils;

import android.util.Log;

/**
 * 日志
 */
public class MyLog {
    private static final String TAG = "basis";

    public static void i(String msg) {
        // String.valueOf turns a null message into the text "null" before it is logged.
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void v(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }
}

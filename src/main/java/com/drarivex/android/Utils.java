/*
 * Writes debug messages to logcat under one fixed tag.
 */
package com.drarivex.android;

import android.util.Log;

public class Utils {
    public static void log(String message) {
        Log.d("Debug Utils", message);
    }
}

// Stand-in for the video ad SDK's error reporter: logs the error.
package com.elvovia.ad;

import android.util.Log;

public class ErrorReporter {
    public static void report(Throwable throwable) {
        Log.e("ErrorReporter", "ad view error", throwable);
    }
}

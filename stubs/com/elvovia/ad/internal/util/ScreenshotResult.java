// Stand-in for the video ad SDK's screenshot result: the bitmap or the error.
package com.elvovia.ad.internal.util;

import android.graphics.Bitmap;

import com.elvovia.ad.internal.AdError;

public class ScreenshotResult {
    public final boolean isSuccess;
    public final Object value;
    public final AdError error;

    private ScreenshotResult(boolean isSuccess, Object value, AdError error) {
        this.isSuccess = isSuccess;
        this.value = value;
        this.error = error;
    }

    public static ScreenshotResult success(Bitmap bitmap) {
        return new ScreenshotResult(true, bitmap, null);
    }

    public static ScreenshotResult failure(AdError error) {
        return new ScreenshotResult(false, null, error);
    }
}

/*
 * Same as the playback-complete step, clearing keep-screen-on and capturing the frame, then also
 * makes the spinner visible; it touches views, so it must run on the UI thread.
 */
package com.elvovia.ad.internal.view;

import android.view.View;

public class ScreenshotShowRunnable implements Runnable {

    public final AdViewManager manager;

    public ScreenshotShowRunnable(AdViewManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        AdViewManager.disableKeepScreenOn(manager);
        AdViewManager.captureScreenshot(manager);
        manager.spinner.setVisibility(View.VISIBLE);
    }
}

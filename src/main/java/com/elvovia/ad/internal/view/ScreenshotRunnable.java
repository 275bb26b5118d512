/*
 * Runnable form of the playback-complete step: clears keep-screen-on, then captures the last frame
 * into the manager's screenshot view.
 */
package com.elvovia.ad.internal.view;

public class ScreenshotRunnable implements Runnable {

    public final AdViewManager manager;

    public ScreenshotRunnable(AdViewManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        AdViewManager.disableKeepScreenOn(manager);
        AdViewManager.captureScreenshot(manager);
    }
}

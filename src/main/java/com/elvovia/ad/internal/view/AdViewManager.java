/*
 * Builds and drives an ad's view stack inside contentLayout: an optional ad view from the cache,
 * the movie player's view, a screenshot image and a spinner, the last two hidden at first. Every
 * view change is posted to a Handler on the main looper, so the playback callbacks may be called
 * from any thread. On start the screen is kept on and the overlays hidden; on completion the
 * keep-screen-on flag is cleared and the last video frame is captured into the screenshot view, or
 * the failure is passed to the callback as an ErrorListener.
 */
package com.elvovia.ad.internal.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elvovia.ad.ErrorListener;
import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.ad.AdInfo;
import com.elvovia.ad.internal.cache.ViewCache;
import com.elvovia.ad.internal.movie.MoviePlayer;
import com.elvovia.ad.internal.util.ScreenshotResult;

public class AdViewManager {

    ////////// START MEMBER VARIABLES //////////

    public final Callback callback;
    public final ViewGroup rootLayout;
    public final ViewGroup contentLayout;
    public final MoviePlayer moviePlayer;

    // Used to execute tasks asynchronously on the UI thread.
    public final Handler handler;

    public final ImageView screenshotView;
    public final SpinnerView spinner;

    ////////// END MEMBER VARIABLES //////////

    public AdViewManager(Context context, Callback callback, ViewGroup rootLayout, ViewGroup contentLayout,
                  ViewCache viewCache, AdInfo adInfo, MoviePlayer moviePlayer) {
        this.callback = callback;
        this.rootLayout = rootLayout;
        this.contentLayout = contentLayout;
        this.moviePlayer = moviePlayer;
        this.handler = new Handler(Looper.getMainLooper());

        this.screenshotView = new ImageView(context);
        this.screenshotView.setVisibility(View.GONE);

        this.spinner = new SpinnerView(context);
        this.spinner.setVisibility(View.GONE);

        // Children are posted in this order, so they are appended to contentLayout in the same
        // order.
        if (adInfo != null) {
            addChildView(viewCache.createView(context, adInfo));
        }

        addChildView(moviePlayer.getView());
        addChildView(this.screenshotView);
        addChildView(this.spinner);
    }

    public void onPlaybackStarted() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                rootLayout.setKeepScreenOn(true);
                spinner.setVisibility(View.GONE);
                screenshotView.setVisibility(View.GONE);
            }
        });
    }

    public void onPlaybackComplete() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                disableKeepScreenOn(AdViewManager.this);
                captureScreenshot(AdViewManager.this);
            }
        });
    }

    public static void disableKeepScreenOn(AdViewManager adViewManager) {
        // Stop keeping the screen on.
        adViewManager.rootLayout.setKeepScreenOn(false);
    }

    // Shows the current video frame, or reports the error if it cannot be taken.
    public static void captureScreenshot(final AdViewManager adViewManager) {
        // Reads the video view's size and changes views, so it belongs on the UI thread.
        MoviePlayer moviePlayer = adViewManager.moviePlayer;
        ScreenshotResult screenshotResult = null;
        Bitmap screenshot = null;
        try {
            // RGB_565 uses two bytes per pixel, half of ARGB_8888; a zero width or height makes
            // createBitmap throw, which lands in the other-exception branch.
            Bitmap buffer = Bitmap.createBitmap(moviePlayer.videoView.getWidth(), moviePlayer.videoView.getHeight(),
                    Bitmap.Config.RGB_565);
            screenshot = moviePlayer.videoView.getBitmap(buffer);
        } catch (OutOfMemoryError e) {
            screenshotResult = ScreenshotResult.failure(new AdError(
                    ErrorCode.RESIZABLE_AD_VIDEO_VIEW_TAKE_SCREENSHOT_FAILED_OUT_OF_MEMORY, null, e, null));
        } catch (Exception e) {
            screenshotResult = ScreenshotResult.failure(new AdError(
                    ErrorCode.RESIZABLE_AD_VIDEO_VIEW_TAKE_SCREENSHOT_FAILED_OTHER_EXCEPTION, null, e, null));
        }
        if (screenshotResult == null) {
            // A null bitmap with no exception means the video surface gave no frame.
            if (screenshot == null) {
                screenshotResult = ScreenshotResult.failure(new AdError(
                        ErrorCode.RESIZABLE_AD_VIDEO_VIEW_TAKE_SCREENSHOT_FAILED_SURFACE_UNAVAILABLE));
            } else {
                screenshotResult = ScreenshotResult.success(screenshot);
            }
        }
        // On failure callback is cast to ErrorListener, so a callback that does not implement it
        // throws here.
        if (screenshotResult.isSuccess) {
            adViewManager.screenshotView.setImageBitmap((Bitmap) screenshotResult.value);
            adViewManager.screenshotView.setVisibility(View.VISIBLE);
        } else {
            ((ErrorListener) adViewManager.callback).onError(screenshotResult.error);
        }
    }

    /**
     * Posting lets this be called from the constructor on any thread; the view is attached only
     * when the main looper runs the task.
     */
    public final void addChildView(final View view) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                contentLayout.addView(view);
            }
        });
    }

    public interface Callback {
    }
}

/*
 * Robolectric tests driving ad SDK classes in the app's test classpath: error objects and Util
 * helpers, the named file-backed event queue, the event tracker posting to a local HttpServer, the
 * in-house native image ad, the video progress, countdown and view-manager classes, and the web
 * view dialog. Several tests touch process-wide state: the queue instances cached by name, the
 * tracker singleton, static fields set through reflection and the default locale. Main-thread work
 * posted by the SDK runs only when the shadow main looper is idled, which is why idle and idleFor
 * calls sit between actions and assertions.
 */
package com.drarivex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elvovia.ad.AdContext;
import com.elvovia.ad.ErrorListener;
import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.ad.AdInfo;
import com.elvovia.ad.internal.ad.custom_layout.CustomLayoutConfig;
import com.elvovia.ad.internal.cache.ViewCache;
import com.elvovia.ad.internal.movie.MoviePlayer;
import com.elvovia.ad.internal.view.AdViewManager;
import com.elvovia.ad.internal.view.CountdownLayout;
import com.elvovia.ad.internal.view.ProgressCircleView;
import com.elvovia.ad.internal.view.WebViewDialogFragment;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.zip.GZIPInputStream;

import jp.tjkapp.adfurikunsdk.moviereward.AdInfoDetail;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunInHouseNativeAd;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieError;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunRewardAdView;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunSdk;
import jp.tjkapp.adfurikunsdk.moviereward.GlossomAdsEventTracker;
import jp.tjkapp.adfurikunsdk.moviereward.GlossomAdsFileBasedQueue;
import jp.tjkapp.adfurikunsdk.moviereward.GlossomAdsLoader;
import jp.tjkapp.adfurikunsdk.moviereward.GlossomAdsPreferencesUtil;
import jp.tjkapp.adfurikunsdk.moviereward.GlossomAdsResponse;
import jp.tjkapp.adfurikunsdk.moviereward.NativeAdWorker_9998;
import jp.tjkapp.adfurikunsdk.moviereward.Util;

/** Jobs 19 to 22: the ad-SDK fragments on their stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AdSdkTest {

    @Test
    public void movieErrorsGiveAMessageAndCodeAndUtilConvertsAndSorts() {
        // The no-argument error has the message "other error"; an error built from a type reports
        // that type's ordinal as its code, which is 0 for NO_AD.
        assertEquals("other error", new AdfurikunMovieError().getErrorMessage());
        AdfurikunMovieError noAd = new AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.NO_AD);
        assertEquals("no ad", noAd.getErrorMessage());
        assertEquals(0, noAd.getErrorCode());
        assertNull(noAd.getAdNetworkErrorList());
        assertEquals(AdfurikunMovieError.MovieErrorType.PLAYER_ITEM_PLAY_FAILURE.ordinal(),
                new AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.PLAYER_ITEM_PLAY_FAILURE).getErrorCode());

        Application context = RuntimeEnvironment.getApplication();
        float density = context.getResources().getDisplayMetrics().density;
        // convertDpToPx multiplies by the display density and truncates to int; a null context
        // gives 0.
        assertEquals((int) (10 * density), Util.convertDpToPx(context, 10));
        assertEquals(0, Util.convertDpToPx(null, 10));
        // With a null context the holder is 480 wide; with a context, a 200 by 0 request comes
        // back 90 dp high in pixels.
        assertEquals(480, Util.createViewHolder(null, 1, 1).getWidth());
        assertEquals((int) (90 * density), Util.createViewHolder(context, 200, 0).getHeight());

        // The weight maps below are keyed "ja", the language of the default locale set here; this
        // change stays for the rest of the process.
        Locale.setDefault(Locale.JAPAN);
        Map<String, Integer> heavy = new HashMap<>();
        heavy.put("ja", 5);
        AdInfoDetail late = new AdInfoDetail(heavy, 20L);
        AdInfoDetail early = new AdInfoDetail(heavy, 10L);
        AdInfoDetail unweighted = new AdInfoDetail(null, 0L);
        // A mutable copy is passed, since Arrays.asList alone is fixed-size. Worked example: input
        // unweighted, late (20), early (10) comes back early, late, unweighted, so weighted
        // entries come first, ordered by their long value.
        List<AdInfoDetail> sorted = Util.convertSameAdNetworkWeight(new ArrayList<>(Arrays.asList(unweighted, late, early)));
        assertEquals(Arrays.asList(early, late, unweighted), sorted);
    }

    @Test
    public void eventQueueKeepsItsEventsInAFileThatLoadsBackByName() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        // Queues are looked up by name; the name also determines the backing file used when
        // reloading.
        GlossomAdsFileBasedQueue queue = GlossomAdsFileBasedQueue.Companion.getInstance("saved", context);
        queue.add(new JSONObject("{\"url\":\"http://a\"}"));
        // Thirteen entries each carry a 1000-character field, roughly 13000 bytes in all, so the
        // file is checked below to exceed 8192 bytes.
        for (int i = 0; i < 13; i++) {
            queue.add(new JSONObject().put("url", "http://b").put("pramString", "x".repeat(1000)));
        }
        // A second lookup with the same name returns the cached instance, even with a null
        // context.
        assertSame(queue, GlossomAdsFileBasedQueue.Companion.getInstance("saved", null));
        File copy = new File(context.getCacheDir(), "reloaded.q");
        // The copy is named reloaded.q, so the queue fetched as "reloaded" is built from it: all
        // 14 entries, with the first one added at its head.
        Files.copy(new File(queue.getFilePath()).toPath(), copy.toPath());
        GlossomAdsFileBasedQueue reloaded = GlossomAdsFileBasedQueue.Companion.getInstance("reloaded", context);
        assertTrue(new File(queue.getFilePath()).length() > 8192);
        assertEquals(14, reloaded.size());
        assertEquals("http://a", reloaded.peek().getString("url"));
        queue.clear();
        // Clearing deletes the backing file, not just its entries.
        assertFalse(new File(queue.getFilePath()).exists());
    }

    private static int retryCount(Application context) {
        // Reads the tracker's retry counter from the preferences file and key given here, 0 when
        // absent.
        return GlossomAdsPreferencesUtil.INSTANCE.getInt(context, "GlossomAdsLibrary", "eventRetry", 0);
    }

    @Test
    public void trackerSendsQueuedEventsGzippedAndRetriesAFailedOne() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        AdfurikunSdk.setAppContext(context);
        List<String> bodies = new CopyOnWriteArrayList<>();
        // Status codes handed out in order, one per request; once the list is empty every request
        // gets 200.
        List<Integer> answers = new CopyOnWriteArrayList<>(Arrays.asList(500, 200));
        // Port 0 lets the system pick a free port, read back when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/event", exchange -> {
            boolean gzip = "gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"));
            // Gzip bodies are inflated so each record holds the method, the encoding word and the
            // JSON text.
            byte[] body = (gzip ? new GZIPInputStream(exchange.getRequestBody()) : exchange.getRequestBody()).readAllBytes();
            bodies.add(exchange.getRequestMethod() + (gzip ? " gzip " : " plain ") + new String(body, StandardCharsets.UTF_8));
            // A length of -1 tells HttpServer the response has no body.
            exchange.sendResponseHeaders(answers.isEmpty() ? 200 : answers.remove(0), -1);
            exchange.close();
        });
        server.start();
        try {
            GlossomAdsEventTracker tracker = GlossomAdsEventTracker.INSTANCE;
            tracker.initialize();
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/event?os=__OS__";
            tracker.sendEvent(url, new JSONObject("{\"event\":{\"name\":\"impression\"}}"), false, null, 1, 0L);
            // The first POST gets 500 and the resend gets 200, so two bodies arrive and the event
            // queue ends empty.
            assertTrue(AppDriver.waitFor(() -> bodies.size() == 2 && GlossomAdsFileBasedQueue.Companion
                    .getInstance("event", context).isEmpty(), 20000));
            assertTrue(bodies.get(0).startsWith("POST gzip ") && bodies.get(0).contains("impression"));
            assertTrue(bodies.get(1).startsWith("POST gzip "));
            // "POST gzip " is 10 characters, so substring(10) leaves the JSON; the resent event
            // carries a statistics object.
            JSONObject event = new JSONObject(bodies.get(1).substring(10)).getJSONObject("event");
            assertEquals("impression", event.getString("name"));
            assertTrue(event.has("statistics"));

            // An event with a retry interval fails once: it is resent through the retry queue,
            // then a resend_event record follows. The tracker's thread is held until the failure
            // has been handled on the main thread, as when that thread is busy.
            answers.add(500);
            tracker.sendEvent(url, new JSONObject("{\"event\":{\"name\":\"click\"}}"), false, null, 1, 400L);
            // The tracker's static handler is read through reflection; the posted runnable blocks
            // that handler's thread on the latch until countDown.
            java.lang.reflect.Field handler = GlossomAdsEventTracker.class.getDeclaredField("handler");
            handler.setAccessible(true);
            CountDownLatch held = new CountDownLatch(1);
            ((Handler) handler.get(null)).post(() -> {
                try {
                    held.await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            });
            // While the handler is blocked the failed click is resent as the third body and the
            // queue empties.
            assertTrue(AppDriver.waitFor(() -> bodies.size() == 3 && GlossomAdsFileBasedQueue.Companion
                    .getInstance("event", context).isEmpty(), 20000));
            held.countDown();
            // Releasing the latch lets the last two bodies through: the resent click with
            // status.failed_time and the resend_event record.
            assertTrue(AppDriver.waitFor(() -> bodies.size() == 5, 20000));
            assertTrue(bodies.get(3).startsWith("POST gzip "));
            JSONObject resent = new JSONObject(bodies.get(3).substring(10)).getJSONObject("event");
            assertEquals("click", resent.getString("name"));
            assertTrue(resent.getJSONObject("status").has("failed_time"));
            // Parsing from the first brace works whichever encoding word prefixes this body.
            JSONObject info = new JSONObject(bodies.get(4).substring(bodies.get(4).indexOf('{'))).getJSONObject("event");
            assertEquals("resend_event", info.getJSONObject("ext").getString("information_type"));
            assertEquals("1", info.getJSONObject("ext").getJSONArray("information").getJSONObject(0).getString("value"));

            // A queued event fails twice and waits out its backoff; a pause and resume keep its
            // retry count, and a direct send reports its own id without touching that event.
            List<String> finished = new CopyOnWriteArrayList<>();
            tracker.setGlossomAdsEventListener(new GlossomAdsEventTracker.GlossomAdsEventListener() {
                public void onStartEvent(String url, String uniqueId) {}
                public void onRetryEvent(String url, int retryCount, int responseCode, boolean isTimeout, String uniqueId) {}
                public void onFinishEvent(String url, boolean isSuccess, String uniqueId) {
                    // Records each finished event as its unique id plus its success flag.
                    finished.add(uniqueId + " " + isSuccess);
                }
            });
            answers.addAll(Arrays.asList(500, 500));
            tracker.sendEvent(url, new JSONObject("{\"event\":{\"name\":\"view\"}}"), false, "queued", 0, 0L);
            // Both 500s go to the queued view event, taking the body count from 5 to 7 and the
            // stored retry count to 2.
            assertTrue(AppDriver.waitFor(() -> bodies.size() == 7 && retryCount(context) == 2, 20000));
            tracker.onPause();
            tracker.onResume();
            assertEquals(2, retryCount(context));
            // The direct send meets an empty answer list, so it gets 200; the retry count stays 2
            // and the view event stays queued.
            tracker.sendEvent(url, new JSONObject("{\"event\":{\"name\":\"direct\"}}"), true, "direct", 0, 0L);
            assertTrue(AppDriver.waitFor(() -> finished.contains("direct true"), 20000));
            assertEquals(2, retryCount(context));
            assertEquals(1, GlossomAdsFileBasedQueue.Companion.getInstance("event", context).size());
            // With the retry sleep set to 0, the next pause and resume let the queued event
            // succeed, which resets the counter to 0.
            tracker.setRetrySleepTime(0);
            tracker.onPause();
            tracker.onResume();
            assertTrue(AppDriver.waitFor(() -> finished.contains("queued true"), 20000));
            assertEquals(0, retryCount(context));

            // A loader subclass's prepare() fills the response before the request runs.
            List<GlossomAdsResponse> responses = new CopyOnWriteArrayList<>();
            GlossomAdsLoader loader = new GlossomAdsLoader() {
                @Override
                public void prepare(GlossomAdsResponse response) {
                    response.setZoneId("zone");
                }
            };
            loader.setOnLoaderFinishListener(responses::add);
            // The listener receives the response that prepare filled, showing prepare ran on it.
            GlossomAdsLoader.executeOnExecutor(loader);
            assertTrue(AppDriver.waitFor(() -> !responses.isEmpty(), 20000));
            assertEquals("zone", responses.get(0).getZoneId());
        } finally {
            // The server is stopped even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void inHouseNativeAdShowsEachPreparedImageOverTheCloseTimeThenFinishes() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        List<File> files = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            File file = new File(context.getCacheDir(), "ad" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Two 4 by 4 PNG files give the worker two images to show.
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            files.add(file);
        }
        NativeAdWorker_9998 worker = new NativeAdWorker_9998(new ArrayList<>(files), 2);
        // The ad reads its worker from this private static field, so setting it first makes the ad
        // constructed next use this worker.
        java.lang.reflect.Field field = AdfurikunInHouseNativeAd.class.getDeclaredField("sAdNetworkWorker");
        field.setAccessible(true);
        field.set(null, worker);
        AdfurikunInHouseNativeAd ad = new AdfurikunInHouseNativeAd(context);
        FrameLayout content = ad.getMainView().findViewById(jp.tjkapp.adfurikunsdk.moviereward.R.id.fl_main_content);
        View first = content.getChildAt(0);
        assertTrue(first instanceof AdfurikunRewardAdView);
        assertTrue(((ImageView) first).getDrawable() != null);
        // Once the view is built the first image is shown and the worker's prepared list is empty.
        assertTrue(worker.preparedAdList().isEmpty());
        assertTrue(((ImageView) ad.getMainView().findViewById(jp.tjkapp.adfurikunsdk.moviereward.R.id.iv_privacy_policy_icon))
                .getDrawable() != null);

        ad.movieStart();
        // After 1000 ms of main-looper time another view has replaced the first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        View second = content.getChildAt(0);
        assertNotSame(first, second);
        ad.pause();
        // Five paused seconds do not finish the ad; 1600 ms more after resume do.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(worker.isFinishedPlaying());
        ad.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertTrue(worker.isFinishedPlaying());
        ad.destory();
        // Destroying the ad clears the drawable of the image on screen.
        assertNull(((ImageView) second).getDrawable());

        NativeAdWorker_9998 empty = new NativeAdWorker_9998(new ArrayList<>(), 2);
        field.set(null, empty);
        new AdfurikunInHouseNativeAd(context);
        // A worker with no files reports failed playing right after the ad is constructed.
        assertTrue(empty.isFailedPlaying());
    }

    /**
     * Implements both callback interfaces the view classes take and records every reported error.
     */
    private static class Callback implements AdViewManager.Callback, ErrorListener {
        final List<AdError> errors = new ArrayList<>();

        @Override
        public void onError(AdError error) {
            errors.add(error);
        }
    }

    @Test
    public void videoViewsDrawProgressCountDownAndShowTheLastFrameOrTheError() {
        Application context = RuntimeEnvironment.getApplication();
        CustomLayoutConfig config = new CustomLayoutConfig();
        ProgressCircleView circle = new ProgressCircleView(context, config, new AdContext());
        // Worked example: 250 of 1000 is a quarter, so the progress arc sweeps 90 degrees and the
        // other arc -270.
        circle.update(250, 1000);
        Canvas canvas = new Canvas();
        circle.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        assertEquals(2, drawn.getArcPaintHistoryCount());
        assertEquals(-270f, drawn.getDrawnArc(0).sweepAngle, 0f);
        assertEquals(90f, drawn.getDrawnArc(1).sweepAngle, 0f);
        assertEquals(Color.parseColor(config.progressColor), drawn.getDrawnArc(1).paint.getColor());

        CountdownLayout countdown = new CountdownLayout(context, config, 10, new AdContext());
        // 5000 minus 1500 leaves 3500 ms, shown as 3; the circle receives the elapsed 1500
        // unchanged.
        countdown.update(1500, 5000);
        assertEquals("3", countdown.label.getText().toString());
        assertEquals(1500, countdown.circle.elapsed);

        Callback callback = new Callback();
        FrameLayout root = new FrameLayout(context);
        FrameLayout contentLayout = new FrameLayout(context);
        MoviePlayer player = new MoviePlayer(new TextureView(context));
        AdViewManager manager = new AdViewManager(context, callback, root, contentLayout, new ViewCache(), new AdInfo(), player);
        manager.onPlaybackStarted();
        // Posted main-thread work runs here, after which the content holds 4 children with the
        // video view at index 1, the screen is kept on and the spinner hidden.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, contentLayout.getChildCount());
        assertSame(player.videoView, contentLayout.getChildAt(1));
        assertTrue(root.getKeepScreenOn());
        assertEquals(View.GONE, manager.spinner.getVisibility());

        // The video view has no size yet, so the last-frame capture fails and reports this error
        // code; keep-screen-on is cleared.
        manager.onPlaybackComplete();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(root.getKeepScreenOn());
        assertEquals(ErrorCode.RESIZABLE_AD_VIDEO_VIEW_TAKE_SCREENSHOT_FAILED_OTHER_EXCEPTION, callback.errors.get(0).code);
        // With an 8 by 8 layout the capture succeeds: no new error, and the screenshot view shows
        // a bitmap 8 pixels wide.
        player.videoView.layout(0, 0, 8, 8);
        manager.onPlaybackComplete();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, callback.errors.size());
        assertEquals(View.VISIBLE, manager.screenshotView.getVisibility());
        assertEquals(8, ((android.graphics.drawable.BitmapDrawable) manager.screenshotView.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void webViewDialogShowsTheUrlFullScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebViewDialogFragment dialog = new WebViewDialogFragment();
        Bundle args = new Bundle();
        args.putString(WebViewDialogFragment.URL_KEY, "http://ad.example/lp.html");
        dialog.setArguments(args);
        dialog.show(activity.getFragmentManager(), WebViewDialogFragment.TAG);
        // Runs the show transaction now so getDialog returns the shown dialog.
        activity.getFragmentManager().executePendingTransactions();
        assertTrue(dialog.getDialog().isShowing());
        WebView webView = AppDriver.find(dialog.getDialog().getWindow().getDecorView(), WebView.class);
        assertEquals("http://ad.example/lp.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // The dialog window carries the fullscreen flag.
        assertTrue((dialog.getDialog().getWindow().getAttributes().flags
                & android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }
}

/*
 * Robolectric tests of WebActivity, the in-app article browser. open first writes the JavaScript
 * and ad-block list values to the default shared preferences and then launches the activity with
 * title and link extras, so the settings are in place before the activity starts. The tests then
 * act through a freshly built options menu, the WebViewClient installed on the WebView, and
 * dialogs answered with AppDriver.answerDialog. Results are read back from shadows: loaded and
 * reloaded URLs, started intents, toasts, queued downloads and log lines.
 */
package com.drarivex.android;

import static com.drarivex.android.AppDriver.answerDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

/** Jobs 13, 14, 15 and 18: the article browser. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    private static final String ARTICLE = "http://nadarenews.com/archives/1010.html";

    /**
     * Both arguments are list values as the settings screen stores them. For JavaScript, "0" is
     * automatic, "1" turns JavaScript off and "2" turns it on. For ad blocking, "0" blocks ads and
     * "1" does not, as the tests below show.
     */
    private static WebActivity open(String link, String javascript, String adBlock) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("key_list_setting_javascript", javascript).putString("key_list_ad_block", adBlock).commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("title", "記事").putExtra("link", link);
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    private static WebView webView(WebActivity activity) {
        return activity.findViewById(R.id.webView);
    }

    /**
     * A PopupMenu supplies an empty Menu that the activity fills. Both create and prepare are
     * called, so titles and enabled flags reflect the current state, and calling it again after a
     * toggle gives the updated title.
     */
    private static Menu menu(WebActivity activity) {
        Menu menu = new PopupMenu(activity, webView(activity)).getMenu();
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    /**
     * Builds a request that reports a main-frame GET with a user gesture, where only the URL
     * varies. This is enough for shouldOverrideUrlLoading to choose by address.
     */
    private static WebResourceRequest request(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    @Test
    public void menuTogglesJavaScriptOpensSharesAndAddsAFavourite() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        WebActivity activity = open(ARTICLE, "0", "0");
        assertEquals(ARTICLE, shadowOf(webView(activity)).getLastLoadedUrl());
        Menu menu = menu(activity);
        // The first item's title flips between title_js_off and title_js_on as the toggle changes
        // JavaScript. Item 5 is disabled at this point.
        assertEquals(activity.getString(R.string.title_js_off), menu.getItem(0).getTitle());
        assertFalse(menu.getItem(5).isEnabled());
        activity.onOptionsItemSelected(menu.findItem(R.id.navigation_javascript));
        assertFalse(webView(activity).getSettings().getJavaScriptEnabled());
        assertEquals(activity.getString(R.string.title_js_on), menu(activity).getItem(0).getTitle());

        activity.onOptionsItemSelected(menu.findItem(R.id.action_update));
        assertTrue(shadowOf(webView(activity)).getReloadInvocations() > 0);
        activity.onOptionsItemSelected(menu.findItem(R.id.navigation_open_browser));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(ARTICLE, browser.getDataString());
        // Sharing goes through a chooser, and the wrapped intent's EXTRA_TEXT must contain both
        // the article link and the app name.
        activity.onOptionsItemSelected(menu.findItem(R.id.navigation_share_compat));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared.contains(ARTICLE) && shared.contains(activity.getString(R.string.app_name)));

        // Adding a favourite asks for confirmation first. After the positive button, the article
        // is the first entry of the shared favourite list.
        activity.onOptionsItemSelected(menu.findItem(R.id.navigation_add_favorite_news));
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(ARTICLE, CommonParam.getInstance().GetFavoriteNewsList().get(0).getLink());

        // With no page history to go back to, the back item finishes the activity.
        shadowOf(webView(activity)).setCanGoBack(false);
        activity.onOptionsItemSelected(menu.findItem(R.id.navigation_action_back));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adHostsGetAnEmptyResponseUnlessAdBlockIsOff() {
        // A blocked ad host gets a non-null response with an empty body, so the WebView loads
        // nothing for it. Ordinary hosts get null and load normally. "notdoubleclick.net" also
        // gets null, so a host that merely ends with an ad domain's text is not treated as that
        // domain. With ad-block value "1", nothing is intercepted at all.
        WebViewClient client = shadowOf(webView(open(ARTICLE, "0", "0"))).getWebViewClient();
        WebResourceResponse blocked = client.shouldInterceptRequest(null, "http://pagead2.googlesyndication.com/ad.js");
        assertNotNull(blocked);
        assertEquals(-1, readAll(blocked));
        assertNull(client.shouldInterceptRequest(null, "http://nadarenews.com/style.css"));
        assertNull(client.shouldInterceptRequest(null, "http://notdoubleclick.net/x.js"));
        WebViewClient unblocked = shadowOf(webView(open(ARTICLE, "0", "1"))).getWebViewClient();
        assertNull(unblocked.shouldInterceptRequest(null, "http://pagead2.googlesyndication.com/ad.js"));
    }

    /**
     * Reads only the first byte, where -1 proves the body is empty. An IOException fails the test
     * as an AssertionError.
     */
    private static int readAll(WebResourceResponse response) {
        try {
            return response.getData().read();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void javaScriptFollowsFastDisplayAndSwitchesOnForVideoSitesWhenAuto() {
        // Value "1" keeps JavaScript off and "2" turns it on. In automatic mode a livedoor article
        // starts with it off, a YouTube navigation switches it on, and a later ordinary page
        // switches it off again. With the fixed value "1", even YouTube leaves it off.
        assertFalse(webView(open(ARTICLE, "1", "0")).getSettings().getJavaScriptEnabled());
        assertTrue(webView(open(ARTICLE, "2", "0")).getSettings().getJavaScriptEnabled());
        WebActivity auto = open("http://blog.livedoor.jp/uwasainfo/archives/1.html", "0", "0");
        WebView view = webView(auto);
        assertFalse(view.getSettings().getJavaScriptEnabled());
        WebViewClient client = shadowOf(view).getWebViewClient();
        client.shouldOverrideUrlLoading(view, request("https://www.youtube.com/watch?v=1"));
        assertTrue(view.getSettings().getJavaScriptEnabled());
        client.shouldOverrideUrlLoading(view, request("http://nadarenews.com/archives/1.html"));
        assertFalse(view.getSettings().getJavaScriptEnabled());
        WebActivity fixed = open("http://blog.livedoor.jp/uwasainfo/archives/1.html", "1", "0");
        shadowOf(webView(fixed)).getWebViewClient().shouldOverrideUrlLoading(webView(fixed), request("https://www.youtube.com/"));
        assertFalse(webView(fixed).getSettings().getJavaScriptEnabled());
    }

    @Test
    public void longPressOnAnImageQueuesItsDownloadAfterThePermissionAndOnALinkOpensIt() {
        // Long-pressing an image opens a dialog. Its positive answer makes the activity request
        // WRITE_EXTERNAL_STORAGE, and the test grants it and replays the result under request code
        // 1002, which must match the code the activity checks.
        WebActivity activity = open(ARTICLE, "0", "0");
        WebView view = webView(activity);
        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE,
                "http://nadarenews.com/img/cat.gif"));
        view.showContextMenu();
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(1002, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        DownloadManager.Request queued = null;
        // DownloadManager ids are not known ahead of time, so ids are scanned from 0 until one
        // holds a request. This loop only ends because the count above proved that exactly one
        // request was queued.
        for (long id = 0; queued == null; id++) {
            queued = shadowOf(manager).getRequest(id);
        }
        assertEquals("http://nadarenews.com/img/cat.gif", shadowOf(queued).getUri().toString());
        // The destination lies in the public Downloads directory and keeps the image's .gif
        // extension, and Wi-Fi is among the allowed network types.
        assertTrue(shadowOf(queued).getDestination().getPath().startsWith(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath()));
        assertTrue(shadowOf(queued).getDestination().getPath().endsWith(".gif"));
        assertTrue((shadowOf(queued).getAllowedNetworkTypes() & DownloadManager.Request.NETWORK_WIFI) != 0);
        assertEquals("画像を保存しました", ShadowToast.getTextOfLatestToast());

        // Long-pressing a link and confirming must start ACTION_VIEW for that address.
        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE,
                "http://world-fusigi.net/archives/2010.html"));
        view.showContextMenu();
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://world-fusigi.net/archives/2010.html", link.getDataString());
    }

    @Test
    public void bannerShowsItsPlaceholderAndStopsAfterFiveRetries() {
        WebActivity activity = open(ARTICLE, "0", "0");
        FrameLayout container = activity.findViewById(R.id.ad_detail_container);
        // Before any load result arrives, the banner container's first child is a placeholder
        // label.
        assertEquals("広告", ((TextView) container.getChildAt(0)).getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        long errors = ShadowLog.getLogsForTag("Debug Utils").stream()
                .filter(log -> log.msg.startsWith("onBannerLoadError")).count();
        // Idling runs every queued retry. Six error logs mean the first load plus five retries,
        // and the looper being idle afterwards shows that no further retry is scheduled.
        assertEquals(6, errors);
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    }
}

/*
 * Shows one web page, named by the launching intent's "title" and "link" extras, in a WebView,
 * with a banner ad, a progress bar and an options menu. onCreate reads two preferences that decide
 * the starting JavaScript state and ad filtering. It then installs a WebViewClient that rewrites
 * some image links, filters requests through AdBlocker with a per-URL cache, and sets zoom and
 * title per page, plus a WebChromeClient that drives the progress bar. JavaScript state lives in
 * two shared flags: isEnableJavaScript, the user's or preference's choice, and
 * isAutoSwitchJavaScript, a temporary switch-on for listed hosts. autoSwitchJavaScript, the menu
 * and back navigation all update these flags before a page loads. Long-pressing an image leads
 * through a dialog, and a storage permission request if one is needed, to a DownloadManager
 * download; the banner reloads itself every 30 seconds after a successful load.
 */
package com.drarivex.android;

import android.Manifest;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.drarivex.android.ui.main.PlaceholderFragment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunBanner;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunBannerAdInfo;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunBannerLoadListener;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunBannerVideoListener;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieError;
import jp.tjkapp.adfurikunsdk.moviereward.Util;

public class WebActivity extends AppCompatActivity {

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult, so
     * image saving can resume after the user answers the permission prompt.
     */
    private static final int REQUEST_SAVE_IMAGE = 1002;

    private WebView myWebView;
    public Menu optionMenu;
    /**
     * Image URL from the last long-press; it must be a field because createFileForGallery may read
     * it later, after a permission prompt has finished.
     */
    String imgUrl;
    Bitmap downloadBitmap;
    ProgressBar progressBar;

    private AdfurikunBanner mBanner;  //アドフリくんバナーのオブジェクト
    /**
     * Counts banner load errors other than LOADING and is never reset, so the activity retries at
     * most LOAD_RETRY_COUNT times over its whole lifetime.
     */
    private int mLoadRetryCount = 0;
    private final static int LOAD_RETRY_COUNT = 5;
    /**
     * 30 * 1000 ms, so each successful banner load schedules the next load 30 seconds later.
     */
    private static final long AUTO_REFRESH_INTERVAL = 30 * 1000;

    /**
     * Parsed from preferences. 0 means automatic: JavaScript starts on except for three blog
     * prefixes, and autoSwitchJavaScript is active. 2 means always on at start. Any other value
     * leaves JavaScript off at start and makes autoSwitchJavaScript return at once.
     */
    int settingJavascript = 0;
    /**
     * Parsed from preferences. Request filtering runs unless this is 1, and the element-removal
     * script runs only when it is 0.
     */
    int settingAdBlock = 0;
    /**
     * The JavaScript state chosen at start or through the menu; autoSwitchJavaScript falls back to
     * it when navigation leaves a listed host.
     */
    boolean isEnableJavaScript = false;
    /**
     * True only while JavaScript is on because the current URL matched a listed host, not because
     * of the user's choice.
     */
    boolean isAutoSwitchJavaScript = false;

    /**
     * String buffer shared with page scripts through JsStatusClass; GetStringJS empties it after
     * reading.
     */
    String saveJsString = "";
    JsStatusClass jsStatusClass = new JsStatusClass();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        // Initialize AdBlock
        AdBlocker.init(this);

        CommonParam params = CommonParam.getInstance();
        // The banner slot is 320x50 dp, converted to pixels for this device's density.
        mBanner = new AdfurikunBanner(this, params.GetAdgLocationId(), Util.convertDpToPx(this, 320), Util.convertDpToPx(this, 50)); //サイズは自由に計算

        //バナー広告の読み込み時のリスナー を設定
        // AdfurikunBannerLoadListenerを使う場合のコード
        mBanner.setAdfurikunBannerLoadListener(mLoadListener);
        // AdfurikunBannerVideoListenerを使う場合のコード
        mBanner.setAdfurikunBannerVideoListener(mVideoListener);

        //バナー広告の読み込み
        mBanner.load();

        //こちらを自前のViewに追加
        FrameLayout frameLayoutAd = findViewById(R.id.ad_detail_container);
        frameLayoutAd.addView(mBanner.getBannerView());

        progressBar = findViewById(R.id.progressBarDetail);
        // The range 0..100 matches the progress values WebChromeClient reports; the bar starts
        // hidden and transparent.
        progressBar.setMax(100);
        progressBar.setProgress(0);
        progressBar.setVisibility(View.INVISIBLE);
        progressBar.setBackgroundColor(Color.argb(0, 0, 0, 0)); // 背景を透明に

        Intent intent = getIntent();
        String newsTitle = intent.getStringExtra("title");
        // Callers must supply the "link" extra, because the startsWith checks below dereference
        // it.
        String newsUrl = intent.getStringExtra("link");
        setTitle(newsTitle);
        myWebView = findViewById(R.id.webView);

        // Set Mixed Content
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21+, compatibility mode lets some http subresources load on https pages.
            myWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        myWebView.setWebViewClient(new WebViewClient());
        myWebView.setWebChromeClient(new WebChromeClient());
        //スクロールバーの有効化
        myWebView.setVerticalScrollbarOverlay(true);

        //JavaScriptの設定
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // The preference is stored as a string, so a non-numeric value would throw
        // NumberFormatException here.
        settingJavascript = Integer.parseInt(pref.getString("key_list_setting_javascript", "0"));
        // Worked cases: setting 0 with a URL on one of the three blog prefixes leaves JavaScript
        // off; setting 0 with any other URL turns it on; setting 2 always turns it on; any other
        // setting leaves it off.
        if((settingJavascript == 0 &&
                !newsUrl.startsWith("http://blog.livedoor.jp/nicovip2ch") &&
                !newsUrl.startsWith("http://blog.livedoor.jp/uwasainfo") &&
                !newsUrl.startsWith("http://blog.livedoor.jp/nichmatomerunn")) ||
                settingJavascript == 2){
            isEnableJavaScript = true;
            WebSettings settings = myWebView.getSettings();
            settings.setJavaScriptEnabled(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // DOM storage is switched together with JavaScript everywhere in this class, on
                // API 19+ only.
                settings.setDomStorageEnabled(true);
            }
        }

        //広告ブロック
        settingAdBlock = Integer.parseInt(pref.getString("key_list_ad_block", "0"));

        /*
        Web画像長押しSaveImageの許可
        */
        registerForContextMenu(myWebView);

        // Page scripts reach this object as window.android. Although it is a new instance, its
        // methods read and write the activity's saveJsString field.
        myWebView.addJavascriptInterface(new JsStatusClass(), "android");
        myWebView.setWebChromeClient(new WebChromeClient() {
        });

        CookieManager cookieManager = CookieManager.getInstance();
        // Cookies are accepted, and on API 21+ third-party cookies are accepted for this WebView
        // too.
        cookieManager.setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(myWebView, true);
        }

        progressBar.setProgress(0);
        // The bar is shown before loading starts; from then on the chrome client's progress
        // callbacks update it.
        progressBar.setVisibility(View.VISIBLE);

        //goto URL
        myWebView.loadUrl(newsUrl);

        Toast.makeText(this, newsTitle, Toast.LENGTH_SHORT).show();

        myWebView.setWebViewClient(new WebViewClient() {
            // Cache of URL to ad verdict, so AdBlocker.isAd runs once per distinct URL. It is a
            // concurrent map because WebView calls shouldInterceptRequest off the UI thread.
            private Map<String, Boolean> loadedUrls = new ConcurrentHashMap<>();

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Each navigation updates the automatic JavaScript state first, so the new page
                // loads with the right setting.
                String url = request.getUrl().toString();
                autoSwitchJavaScript(url);
                // Links on the image host's "i." subdomain are reloaded on its "m." subdomain with
                // the same scheme and path; returning true cancels the original navigation.
                if(url.startsWith("https://i.imgur.com")){
                    url = url.replace("https://i.imgur.com", "https://m.imgur.com");
                    view.loadUrl(url);
                    return true;
                }else if(url.startsWith("http://i.imgur.com")){
                    url = url.replace("http://i.imgur.com", "http://m.imgur.com");
                    view.loadUrl(url);
                    return true;
                }
                // Returning false lets WebView load the URL itself.
                return false;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Check if AdBlock is disabled

                if(settingAdBlock == 1) {
                    // With filtering off, returning null lets WebView fetch every resource
                    // normally.
                    return null;
                }

                // Check if URL is already in cache
                boolean isAd;

                // The first sighting of a URL asks AdBlocker and stores the verdict; repeats reuse
                // it. Entries are never removed.
                if (!loadedUrls.containsKey(url)) {
                    isAd = AdBlocker.isAd(url);
                    loadedUrls.put(url, isAd);
                } else {
                    isAd = loadedUrls.get(url);
                }

                // Ad URLs get an empty response instead of a network fetch; everything else falls
                // through to the default handling.
                return isAd ? AdBlocker.createEmptyResource() :
                        super.shouldInterceptRequest(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Zoom is turned off at every page start; onPageFinished turns pinch zoom back on
                // only for pages with image-like titles.
                myWebView.getSettings().setSupportZoom(false);
                myWebView.getSettings().setBuiltInZoomControls(false);
                myWebView.getSettings().setDisplayZoomControls(false);
                // Below API 21 the automatic JavaScript switch is applied here, when the page
                // starts.
                if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    autoSwitchJavaScript(url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);

                if(settingAdBlock == 0) {
                    // When ad blocking is on, the element with id 'ld-floating-menu' is removed by
                    // script after the page finishes; the same script also runs on every progress
                    // change.
                    myWebView.loadUrl("javascript:document.getElementById('ld-floating-menu').remove();");
                }
                String pageTitle = myWebView.getTitle();
                CommonParam params = CommonParam.getInstance();
                // The toolbar title follows the loaded page after passing through
                // ReplaceSensitiveWord.
                setTitle(params.ReplaceSensitiveWord(pageTitle));

                // An image extension followed by a space marks an image page. For example, a title
                // like "a.png 640x480" matches ".png ", which re-enables pinch zoom; the zoom
                // buttons stay hidden from onPageStarted.
                if(pageTitle != null && (pageTitle.contains(".jpeg ") ||
                        pageTitle.contains(".jpg ") ||
                        pageTitle.contains(".png ") ||
                        pageTitle.contains(".gif ") ||
                        pageTitle.contains(".webp "))){
                    myWebView.getSettings().setSupportZoom(true);
                    myWebView.getSettings().setBuiltInZoomControls(true);
                }

                // The bar is reset to 0; the chrome client gives it a transparent background at 0,
                // so it looks empty.
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The String overload always returns false, so it neither rewrites image links nor
                // runs the automatic switch.
                return false;
            }
        });

        myWebView.setWebChromeClient(new WebChromeClient() {
            int oldProgress = 0;

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Removing the element on every progress tick makes it disappear before the page
                // finishes, not only once it has loaded.
                if(settingAdBlock == 0) {
                    myWebView.loadUrl("javascript:document.getElementById('ld-floating-menu').remove();");
                }

                // A finished load (100) is shown as 0. Examples: 30 gives a 30% bar on an opaque
                // white background; 100 gives an empty bar on a transparent one.
                if(newProgress == 100){
                    newProgress = 0;
                }
                oldProgress = newProgress;
                progressBar.setProgress(newProgress);

                if (0 == newProgress) {
                    progressBar.setBackgroundColor(Color.argb(0, 0xFF, 0xFF, 0xFF));
                } else {
                    progressBar.setBackgroundColor(Color.argb(255, 0xFF, 0xFF, 0xFF));
                }
            }
        });
    }

    // 画像保存用
    @Override
    public void
    onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The hit-test result describes what lies under the long-pressed point, and its type picks
        // which dialog appears.
        final WebView.HitTestResult result = myWebView.getHitTestResult();

        int type = result.getType();
        switch (type) {
            case WebView.HitTestResult.IMAGE_TYPE:
            case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                // ロングタップした画像ファイルのURLを保持
                imgUrl = result.getExtra();
                new AlertDialog.Builder(WebActivity.this)
                        .setTitle("画像保存")
                        .setMessage("画像を保存しますか？")
                        .setPositiveButton("はい", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // ダイアログの「はい」ボタンをクリックしたときの処理
                                if (ContextCompat.checkSelfPermission(getApplicationContext(),
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                                        PackageManager.PERMISSION_GRANTED) {
                                    // 権限が付与済みの処理
                                    createFileForGallery();
                                } else {
                                    // 権限要求をユーザーに許可してもらう
                                    if (ActivityCompat.shouldShowRequestPermissionRationale(WebActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) { // ユーザーが以前に拒否をしたか調べる
                                        // 権限の再要求
                                        ActivityCompat.requestPermissions(WebActivity.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                REQUEST_SAVE_IMAGE);
                                    } else {
                                        // 権限の要求
                                        ActivityCompat.requestPermissions(WebActivity.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                REQUEST_SAVE_IMAGE);
                                    }
                                }
                            }
                        })
                        .setNegativeButton("いいえ", null)
                        .show();
                break;

            case WebView.HitTestResult.SRC_ANCHOR_TYPE:
                new AlertDialog.Builder(WebActivity.this)
                        .setTitle("ブラウザで開く")
                        .setMessage("ブラウザで開きますか？")
                        .setPositiveButton("はい", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // ダイアログの「はい」ボタンをクリックしたときの処理
                                Uri webpage = Uri.parse(result.getExtra());
                                Intent myIntent = new Intent(Intent.ACTION_VIEW, webpage);
                                startActivity(myIntent);
                            }
                        })
                        .setNegativeButton("いいえ", null)
                        .show();
                break;
        }
    }

    //パーミッション取得後の処理
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_SAVE_IMAGE) {
            // Saves only if the single requested permission was granted; a denial ends the flow
            // silently.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                createFileForGallery();
            }
        }
    }

    private void createFileForGallery() {
        // isValidUrl rejects null and malformed values, which get the failure toast instead of a
        // download.
        if (URLUtil.isValidUrl(imgUrl)) {
            String extension;
            // The extension is the text after the last dot anywhere in the URL. For example,
            // ".../b.png" gives "png", and ".../b.png?x=1" gives "png?x=1".
            int dotPos = imgUrl.lastIndexOf(".");

            if (0 <= dotPos) {
                extension = imgUrl.substring(dotPos + 1);
            } else {
                // 拡張子が取れないので仮の値
                extension = "jpg";
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            // The name is a 14-digit local timestamp to the second plus the extension, so two
            // saves in the same second would get the same name.
            String filename = sdf.format(new Date()) + "." + extension;
            // The target is the public Downloads directory; the download itself is passed the file
            // as a file URI.
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), filename);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(imgUrl));
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            request.allowScanningByMediaScanner();
            // The MIME type comes from the extension of the file name guessed from the URL, and
            // can be null if the extension is unknown.
            request.setMimeType(GetMIMEType(URLUtil.guessFileName(imgUrl, null, null)));
            request.setDestinationUri(Uri.fromFile(file));
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                request.setAllowedOverMetered(true);
                request.setAllowedOverRoaming(true);
            }
            DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            try {
                // enqueue only queues the download, so the success toast means it was queued, not
                // that it finished.
                dm.enqueue(request);
                Toast.makeText(getApplicationContext(), "画像を保存しました", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "画像の保存エラー発生", Toast.LENGTH_SHORT).show();
                Log.e("FileError", "" + e.toString());
            }
        } else {
            Toast.makeText(getApplicationContext(), "画像の保存に失敗しました", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * getFileExtensionFromUrl gives the URL's extension, lower-cased here before the lookup;
     * getMimeTypeFromExtension returns null when no MIME type is known for it.
     */
    public String GetMIMEType(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url)
                .toLowerCase();
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String type = mime.getMimeTypeFromExtension(extension);

        return type;
    }

    @Override
    public boolean
    onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.bottom_nav_detail_menu, menu);

        return true;
    }

    @Override
    public boolean
    onPrepareOptionsMenu(Menu menu) {
        // Item 0's title names the action a tap will perform: the "off" text while JavaScript is
        // on, and the "on" text otherwise.
        if(isEnableJavaScript){
            menu.getItem(0).setTitle(R.string.title_js_off);
        }
        else{
            menu.getItem(0).setTitle(R.string.title_js_on);
        }

        // Item 5 is enabled only when forward history exists, and that is what the forward
        // handler's index + 1 relies on.
        if (myWebView.canGoForward()) {
            menu.getItem(5).setEnabled(true);

        } else {
            menu.getItem(5).setEnabled(false);
        }
        return true;
    }

    @Override
    public boolean
    onOptionsItemSelected(MenuItem item) {
        CommonParam params = CommonParam.getInstance();

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            case R.id.action_update :
                myWebView.reload();
                return true;

            case R.id.navigation_javascript:
                // While auto-switched, only the flag flips, with no settings change or reload. The
                // new choice takes effect when navigation leaves the listed host and
                // autoSwitchJavaScript applies isEnableJavaScript.
                if(isAutoSwitchJavaScript){
                    isEnableJavaScript = !(isEnableJavaScript);
                }
                else {
                    WebSettings settings = myWebView.getSettings();
                    if (isEnableJavaScript) {
                        isEnableJavaScript = false;
                        settings.setJavaScriptEnabled(false);
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                            settings.setDomStorageEnabled(false);
                        }
                    } else {
                        isEnableJavaScript = true;
                        settings.setJavaScriptEnabled(true);
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                            settings.setDomStorageEnabled(true);
                        }
                    }

                    // A reload is needed so the current page is fetched again under the new
                    // setting.
                    myWebView.reload();
                }
                return true;

            case R.id.navigation_open_browser:
                Uri webpage = Uri.parse(myWebView.getUrl());
                Intent myIntent = new Intent(Intent.ACTION_VIEW, webpage);
                startActivity(myIntent);
                return true;

            case R.id.navigation_add_favorite_news:
                // Favorites need a top title and a date, so single spaces fill them; the entry
                // gets the sanitized page title and the current URL.
                RssItem item1 = new RssItem();
                item1.setTopTitle(" ");
                item1.setPubDate(" ");
                item1.setTitle(params.ReplaceSensitiveWord(myWebView.getTitle()));
                item1.setLink(myWebView.getUrl());
                PlaceholderFragment.getInstance().AddFavoriteNewsList(this, null, item1);
                return true;

            case R.id.navigation_action_back:
                if (myWebView != null && myWebView.canGoBack()) {
                    WebBackForwardList webBackForwardList = myWebView.copyBackForwardList();
                    // canGoBack ensures the index current - 1 exists. The previous entry's URL is
                    // checked before goBack so the page loads with the right JavaScript state.
                    String lastUrl = webBackForwardList.getItemAtIndex(webBackForwardList.getCurrentIndex() - 1).getUrl();
                    autoSwitchJavaScript(lastUrl);
                    myWebView.goBack();
                } else {
                    // With no page history, the activity's default back handling runs and closes
                    // the screen.
                    super.onBackPressed();
                }

                return true;

            case R.id.navigation_action_forward :
                WebBackForwardList webBackForwardList = myWebView.copyBackForwardList();
                // Uses the entry at current + 1, which exists only when this item is enabled
                // through canGoForward in onPrepareOptionsMenu.
                String lastUrl = webBackForwardList.getItemAtIndex(webBackForwardList.getCurrentIndex() + 1).getUrl();
                autoSwitchJavaScript(lastUrl);
                myWebView.goForward();
                return true;

            case R.id.navigation_news_list:
                super.onBackPressed();
                return true;

            case R.id.navigation_share_compat:
                createShareCompat();
                return true;

            default:
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                return super.onOptionsItemSelected(item);
        }
    }

    private void autoSwitchJavaScript(String url){

        // Only automatic mode (0) switches JavaScript per host; the other settings keep whatever
        // state they started with.
        if(settingJavascript != 0){
            return;
        }

        WebSettings settings = myWebView.getSettings();
        // A plain substring test on the whole URL, so a listed text anywhere in it, even in a
        // query string, counts as a match.
        if(url.contains("youtube.com")
                || url.contains("twitter.com")
                || url.contains("5ch.net")
                || url.contains("imgur.com")
                || url.contains("imgur.io")
                || url.contains("nicovideo.jp")
                || url.contains("reddit.com")
                || url.contains("hiyoko.sonoj.net")
                || url.contains("tiktok.com")
                || url.contains("instagram.com")
        )
        {
            // Entering a listed host: JavaScript is turned on only if the user's choice has it
            // off, and the flag records the temporary switch for when the host is left.
            if(!(isAutoSwitchJavaScript))
            {
                isAutoSwitchJavaScript = true;
                if(!(isEnableJavaScript)){
                    settings.setJavaScriptEnabled(true);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                        settings.setDomStorageEnabled(true);
                    }
                }
            }
        }
        else if(isAutoSwitchJavaScript)
        {
            // Leaving a listed host: JavaScript is turned off only if the user's choice is off.
            // Trace: choice off, open a listed URL, so on and flag true; open another URL, so off
            // and flag false.
            isAutoSwitchJavaScript = false;
            if(!(isEnableJavaScript)){
                settings.setJavaScriptEnabled(false);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    settings.setDomStorageEnabled(false);
                }
            }
        }
    }

    private void createShareCompat(){
        String shareTitle = myWebView.getTitle();
        // The share text is the title and URL, then a new line with the app name as a hashtag,
        // followed by a store listing link.
        String sharedText = shareTitle + " " + myWebView.getUrl() + "\n#" + getString(R.string.app_name)
                + " : https://play.google.com/store/apps/details?id=com.drarivex.android";
        ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(this);
        builder.setChooserTitle("アプリケーションを選択");
        builder.setSubject(shareTitle);
        builder.setText(sharedText);
        builder.setType("text/plain");
        builder.startChooser();
    }

    @Override
    public void onBackPressed() {
        // The same history walk as the back menu item, so the hardware back key also applies the
        // JavaScript switch before going back.
        if (myWebView != null && myWebView.canGoBack()) {
            WebBackForwardList webBackForwardList = myWebView.copyBackForwardList();
            String lastUrl = webBackForwardList.getItemAtIndex(webBackForwardList.getCurrentIndex() - 1).getUrl();
            autoSwitchJavaScript(lastUrl);
            myWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void
    onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // mBanner is nulled after destroy, so a pending delayed reload and later listener calls
        // skip it.
        if (mBanner != null) {
            mBanner.onDestroy();
            mBanner = null;
        }
        super.onDestroy();
    }

    //ロード時のリスナー
    //バナー読み込み時のコールバックを受け取るためには
    // AdfurikunBannerLoadListenerインタフェースの
    //「onBannerLoadFinish」と「onBannerLoadError」の 2つのメソッドを実装します。
    private AdfurikunBannerLoadListener mLoadListener = new AdfurikunBannerLoadListener() {

        //広告読み込み完了時に呼ばれる関数
        @Override
        public void onBannerLoadFinish(AdfurikunBannerAdInfo adInfo, String appID) {

            Utils.log("onBannerLoadFinish appId = " + appID);
            // A null adInfo means no ad, so nothing plays and no refresh is scheduled.
            if (adInfo != null) {
                if (mBanner != null) {
                    mBanner.play();
                }
                //一定時間後にバナーを再読み込みする
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mBanner != null) {
                            mBanner.load();
                        }
                    }

                }, AUTO_REFRESH_INTERVAL);
            }
        }

        //ロード時のエラーで呼ばれる関数
        //読み込みエラーが発生した場合に呼び出されます
        @Override
        public void onBannerLoadError(AdfurikunMovieError error, String appID) {
            Utils.log("onBannerLoadError appId = " + appID +
                    ", errorType = " + (error != null ? error.getErrorType().name() : ""));
            // LOADING errors are not retried. Trace: the first five other errors retry at counts 0
            // to 4, and the sixth is only counted.
            if ((error != null) && AdfurikunMovieError.MovieErrorType.LOADING != error.getErrorType()) {
                //読み込み中以外のエラーは上限回数までリトライ
                if (mLoadRetryCount < LOAD_RETRY_COUNT) {
                    mBanner.load();
                }
                mLoadRetryCount++;
            }
        }
    };
    
    public class JsStatusClass {
        @JavascriptInterface
        public void SetStringJS(String str) {
            saveJsString = str;
        }

        @JavascriptInterface
        public String GetStringJS() {
            String str = saveJsString;
            saveJsString = "";
            return str;
        }
    }

    //バナー動画再生時のリスナー
    // AdfurikunBannerVideoListenerインタフェースの
    // onBannerViewPlayStart, onBannerViewPlayFinish, onBannerViewPlayFail, onBannerViewClicked の 4つのメソッドを実装します。
    private AdfurikunBannerVideoListener mVideoListener = new AdfurikunBannerVideoListener() {
        // Each video callback only logs its arguments; none of them changes any state.
        @Override
        public void onBannerViewPlayStart(String appID) {
            Utils.log("onBannerViewPlayStart appId = " + appID);
        }

        @Override
        public void onBannerViewPlayFinish(String appID, boolean isVideoAd) {
            Utils.log("onBannerViewPlayFinish appId = " + appID + ", isVideoAd = " + isVideoAd);
        }

        @Override
        public void onBannerViewPlayFail(String appID, AdfurikunMovieError error) {
            Utils.log("onBannerViewPlayFail appId = " + appID +
                    ", errorType = " + (error != null ? error.getErrorType().name() : ""));
        }

        @Override
        public void onBannerViewClicked(String appID) {
            Utils.log("onBannerViewClicked appId = " + appID);
        }

    };
}

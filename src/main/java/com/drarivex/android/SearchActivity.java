/*
 * Shows search results for one keyword inside one of four tabs, both taken from the launching
 * intent as "keyword" and "tab_index". onCreate starts an ad banner, asks the shared
 * PlaceholderFragment instance to parse results, and fills a ListView. Tabs 1 and 2 use
 * RowItemAdapter; any other value uses RegisterRowItemAdapter. Only tabs 1 and 2 get footer rows,
 * and tapping one runs a background thread that fetches five more pages and posts the merged rows
 * back to the UI thread through handler. A normal tap opens WebActivity, a long press changes
 * favorites or removes entries, and the banner reloads itself every 30 s through its load listener
 * until onDestroy releases it and the WebView.
 */
package com.drarivex.android;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.drarivex.android.ui.main.PlaceholderFragment;

import java.util.ArrayList;
import java.util.List;

import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunBanner;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunBannerAdInfo;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunBannerLoadListener;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunBannerVideoListener;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieError;
import jp.tjkapp.adfurikunsdk.moviereward.Util;

public class SearchActivity extends AppCompatActivity {

    /**
     * Keyword from the intent, used in the title and passed to every fetch call.
     */
    String searchKeyword;
    View progressBarView;
    View footerListView;
    /**
     * Most recent load-more thread; a footer tap joins it on the UI thread before starting another
     * one.
     */
    Thread multiJoinThread;
    /**
     * Page step counter shown as newProgress * 100 / 6 percent; it is written on the UI thread at
     * the start and by the worker thread for each page.
     */
    int newProgress;
    /**
     * Default user agent of a WebView, handed to the initial parse call.
     */
    String myUserAgent;
    WebView myWebView;
    /**
     * Created in onCreate on the main thread, so runnables the worker posts through it run on the
     * UI thread.
     */
    private Handler handler;

    /**
     * Set only for tabs 1 and 2; the other adapter field stays null for the rest of the activity.
     */
    RowItemAdapter rowSearchItemAdapter;
    RegisterRowItemAdapter registerRowItemAdapter;

    /**
     * Tab number 1 to 4 from the intent; it picks the title, the fetch calls, the adapter and the
     * long-press action.
     */
    int tabIndex;

    //ListView
    private ListView searchNewsListview;

    //News List
    List<RssItem> searchNewsList = new ArrayList<>();
    //List size
    int addNewsListSize = 0;
    String tabName = "";

    /**
     * Set to null in onDestroy, which every listener callback checks before touching the banner.
     */
    private AdfurikunBanner mBanner;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // 共通設定の取得
        final CommonParam common_param = CommonParam.getInstance();

        // 広告生成
        mBanner = new AdfurikunBanner(this, common_param.GetAdgLocationId(),
                Util.convertDpToPx(this, 320), Util.convertDpToPx(this, 50));
        // バナーロードリスナー登録
        mBanner.setAdfurikunBannerLoadListener(mLoadListener);
        // バナーイベントリスナー登録
        mBanner.setAdfurikunBannerVideoListener(mVideoListener);
        // バナー読込
        mBanner.load();

        // バナーView追加
        FrameLayout ad_search_container = (FrameLayout) findViewById(R.id.ad_search_container);
        // The banner view is attached after load() has been called; playback starts only once the
        // load listener reports success.
        ad_search_container.addView(mBanner.getBannerView());



        // Built once and reused as the last footer row; it starts at 0 with a transparent
        // background.
        progressBarView = getProgressBar();

        //Intent Extra
        Intent intentExtra = getIntent();
        searchKeyword =  intentExtra.getStringExtra("keyword");
        // Concatenating "" turns a missing extra into the string "null", so parseInt then throws
        // NumberFormatException instead of receiving null.
        tabIndex = Integer.parseInt(intentExtra.getStringExtra("tab_index") + "");
        // A value outside 1 to 4 leaves tabName empty, so the title ends with empty brackets.
        switch (tabIndex) {
            case 1:
                tabName =
                        getApplicationContext().getResources().getString(R.string.tab_text_1);
                break;
            case 2:
                tabName =
                        getApplicationContext().getResources().getString(R.string.tab_text_2);
                break;
            case 3:
                tabName =
                        getApplicationContext().getResources().getString(R.string.tab_text_3);
                break;
            case 4:
                tabName =
                        getApplicationContext().getResources().getString(R.string.tab_text_4);
                break;
            default:
                break;
        }
        setTitle("「" + searchKeyword + "」の検索結果（" + tabName + "）");

        // The no-argument Handler binds to the looper of the calling thread, which is the main
        // thread here.
        handler = new Handler();

        //------------------------------UserAgent 取得-------------------------
        myWebView = new WebView( this );
        // The WebView is created only to read its user agent; it is kept in a field so onDestroy
        // can release it.
        myUserAgent = myWebView.getSettings().getUserAgentString();

        //最新ニュースを取得
        searchNewsList = PlaceholderFragment.getInstance().InitHtmlParseForOtherActivity(tabIndex, searchKeyword, myUserAgent);

        searchNewsListview = (ListView) findViewById(R.id.listView);
        // Case 1 has no break and falls into case 2; the tabIndex == 2 guard there keeps tab 1
        // from also running the category fetch, so both tabs end at the RowItemAdapter setup.
        switch (tabIndex) {
            case 1:
            {
                // Join, read, then the next-parse call; the load-more thread repeats the same
                // three-step order for each page it fetches.
                PlaceholderFragment.getInstance().MultiNextParseThreadJoinForOtherActivity();
                List<RssItem> list =
                        PlaceholderFragment.getInstance().GetNewsListForOtherActivity(tabIndex, searchKeyword);
                searchNewsList.addAll(list);
                PlaceholderFragment.getInstance().NextHtmlParse();

                footerListView = getFooterView();
                TextView footerView = (TextView) footerListView.findViewById(R.id.footerView);
                // The text footer is added before the progress footer, so the progress bar is the
                // last row.
                searchNewsListview.addFooterView(footerListView);
                footerView.setText("更に古い記事を検索");
                searchNewsListview.addFooterView(progressBarView);

            }

            //そのまま処理
            case 2:
            {
                if(tabIndex==2){
                    PlaceholderFragment.getInstance().MultiNextCategoryParseThreadJoinForOtherActivity();
                    List<RssItem> list =
                            PlaceholderFragment.getInstance().GetNewsListForOtherActivity(tabIndex, searchKeyword);
                    searchNewsList.addAll(list);
                    PlaceholderFragment.getInstance().NextCategoryHtmlParse();

                    footerListView = getFooterView();
                    TextView footerView = (TextView) footerListView.findViewById(R.id.footerView);
                    searchNewsListview.addFooterView(footerListView);
                    footerView.setText("更に古い記事を検索");
                    searchNewsListview.addFooterView(progressBarView);
                }

                // Rows added to searchNewsList later become visible only after
                // notifyDataSetChanged on this adapter.
                rowSearchItemAdapter = new RowItemAdapter(this, 0, searchNewsList);
                searchNewsListview.setAdapter(rowSearchItemAdapter);
                break;
            }
            default:
            {
                // Tabs 3, 4 and any other value get no footer, so the load-more branch can never
                // run for them.
                registerRowItemAdapter = new RegisterRowItemAdapter(this, 0, searchNewsList);
                searchNewsListview.setAdapter(registerRowItemAdapter);
                break;
            }
        }

        // Counts only the results loaded in onCreate.
        if (searchNewsList.size() == 0) {
            Toast.makeText(this, "見つかりませんでした", Toast.LENGTH_SHORT).show();
        }
        else {
            Toast.makeText(this, searchNewsList.size() + "件見つかりました", Toast.LENGTH_SHORT).show();
        }

        //リストをタップしたときの処理
        searchNewsListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // Footer rows report an id of -1 through the wrapping HeaderViewListAdapter, so a
                // tap on either the text row or the progress row takes this load-more branch.
                if(id < 0){
                    //全てタップ不可に
                    searchNewsListview.setEnabled(false);
                    TextView footerView = (TextView)footerListView.findViewById(R.id.footerView);
                    footerView.setText("検索中...");

                    try{
                        // join blocks the UI thread until the previous load-more thread has
                        // finished.
                        if (multiJoinThread != null) {
                            multiJoinThread.join();
                        }
                    } catch(Exception e){
                        Log.d("Debug Main", "Multi nextJoin:" + e.getMessage());
                    }

                    // Step 1 of 6 shows 1 * 100 / 6 = 16 percent with integer division.
                    newProgress = 1;

                    final ProgressBar progressDetailBar = (ProgressBar) progressBarView.findViewById(R.id.progressBarDetail);
                    progressDetailBar.setProgress(newProgress * 100 / 6);
                    progressDetailBar.setBackgroundColor(Color.argb(255, 255, 255, 255));

                    // Five pages follow, raising newProgress from 2 to 6, so the bar shows 33, 50,
                    // 66, 83 and 100 percent.
                    multiJoinThread =  new Thread() {
                        @Override
                        public void run() {

                            // Rows are gathered in this local list and merged into searchNewsList
                            // only inside the posted runnable on the UI thread.
                            List<RssItem> addNewsList =new ArrayList<RssItem>();
                            addNewsListSize = 0;
                            // 新着リスト切り替え中は、ユーザ操作を無効化
                            for(int dummyIdx = 0; dummyIdx < 5; ++dummyIdx) {
                                switch(tabIndex){
                                    case 1:
                                    {
                                        PlaceholderFragment.getInstance().MultiNextParseThreadJoinForOtherActivity();
                                        List<RssItem> list =
                                                PlaceholderFragment.getInstance().GetNewsListForOtherActivity(tabIndex, searchKeyword);
                                        addNewsList.addAll(list);
                                        PlaceholderFragment.getInstance().NextHtmlParse();

                                        if(list.size()>0) {
                                            addNewsListSize += list.size();
                                        }
                                        newProgress++;
                                        progressDetailBar.setProgress(newProgress * 100 / 6);
                                        break;
                                    }
                                    case 2:
                                    {
                                        PlaceholderFragment.getInstance().MultiNextCategoryParseThreadJoinForOtherActivity();
                                        List<RssItem> list =
                                                PlaceholderFragment.getInstance().GetNewsListForOtherActivity(tabIndex, searchKeyword);
                                        addNewsList.addAll(list);
                                        PlaceholderFragment.getInstance().NextCategoryHtmlParse();

                                        if(list.size()>0) {
                                            addNewsListSize += list.size();
                                        }
                                        newProgress++;
                                        progressDetailBar.setProgress(newProgress * 100 / 6);
                                        break;
                                    }
                                    default:
                                    {
                                        break;
                                    }
                                }
                            }

                            // Hands the merge and all view changes to the main thread.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // searchNewsList is changed on the UI thread, together with
                                    // notifyDataSetChanged below.
                                    searchNewsList.addAll(addNewsList);
                                    //Footer順番入れ替え（ProgressBarは最後）
                                    searchNewsListview.removeFooterView(footerListView);
                                    searchNewsListview.addFooterView(footerListView);
                                    // Resetting to 0 and a transparent background hides the bar
                                    // until the next footer tap.
                                    progressDetailBar.setProgress(0);
                                    progressDetailBar.setBackgroundColor(Color.argb(0, 255, 255, 255));

                                    // Removing and re-adding the progress row after the text row
                                    // keeps it at the bottom of the list.
                                    searchNewsListview.removeFooterView(progressBarView);
                                    searchNewsListview.addFooterView(progressBarView);

                                    // Not null here, because footers exist only for tabs 1 and 2,
                                    // which are the tabs that set this adapter.
                                    rowSearchItemAdapter.notifyDataSetChanged();
                                    // The toast counts only the rows added by this fetch, not the
                                    // total.
                                    if(addNewsListSize == 0){
                                        Toast.makeText(SearchActivity.this, "見つかりませんでした", Toast.LENGTH_SHORT).show();
                                    } else{
                                        Toast.makeText(SearchActivity.this, "追加で" + addNewsListSize + "件見つかりました", Toast.LENGTH_SHORT).show();
                                    }

                                    TextView footerView = (TextView)footerListView.findViewById(R.id.footerView);
                                    footerView.setText("更に古い記事を検索");

                                    // 新着リスト切り替え後、ユーザ操作を有効化
                                    searchNewsListview.setEnabled(true);
                                }
                            });
                        }
                    };
                    //スレッド起動
                    multiJoinThread.start();

                } else{
                    //全てタップ不可に
                    searchNewsListview.setEnabled( false );
                    //時間が立ったら、戻す
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            searchNewsListview.setEnabled( true );
                        }
                    }, 1000);

                    ListView listView = (ListView)parent;
                    // getItemAtPosition on the ListView resolves the position through the adapter
                    // that wraps the footers.
                    final RssItem item = (RssItem) listView.getItemAtPosition(position);

                    // Only tabs 1 and 2 record a tapped item in the history.
                    if(tabIndex==1||tabIndex==2){//履歴に追加
                        //タップしたものを履歴（レジスターに追加）
                        PlaceholderFragment.getInstance().AddHistoryNewsList(item);
                    }

                    //検索結果をリストをタップしたときにブラウザを開く処理
                    Intent intent = new Intent(getApplication(), WebActivity.class);
                    // WebActivity receives the title and link of the tapped item under these two
                    // extra keys.
                    intent.putExtra("title", item.getTitle()); // キーと値をセットで保存
                    intent.putExtra("link", item.getLink()); // キーと値をセットで保存
                    startActivity(intent);
                }
            }
        });

        searchNewsListview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
                // A long press on a footer row does nothing but is still consumed by the true
                // returned below.
                if (id < 0) {
                    //フッターは対象外

                } else {
                    switch(tabIndex){
                        case 1:
                        case 2:
                        {
                            ListView listView = (ListView)parent;
                            RssItem item = (RssItem) listView.getItemAtPosition(position);
                            TextView textView = (TextView)view.findViewById(R.id.textView);
                            // The row's current text color decides the action: blue calls the
                            // remove method and any other color calls the add method.
                            int textColor = textView.getCurrentTextColor();
                            //お気に入り登録されていたら
                            if (textColor == Color.BLUE) {
                                //お気に入りから外す
                                PlaceholderFragment.getInstance().RemoveFavoriteNewsOrAddBlockBlog(SearchActivity.this, rowSearchItemAdapter, item);
                            } else { //入っていなければ
                                //お気に入りに入れる（強制）
                                PlaceholderFragment.getInstance().AddFavoriteNewsOrAddBlockBlog(SearchActivity.this, rowSearchItemAdapter, item);
                            }
                            break;
                        }
                        case 3:
                        {
                            // The position is the pressed row of this screen's result list.
                            PlaceholderFragment.getInstance().RemoveFavoriteNewsList(SearchActivity.this, registerRowItemAdapter, position);
                            break;
                        }
                        case 4:
                        {
                            // The raw position is passed as in case 3; no header is ever added, so
                            // it equals the row's index in searchNewsList.
                            PlaceholderFragment.getInstance().RemoveHistoryNewsList(SearchActivity.this, registerRowItemAdapter, position);
                            break;
                        }
                        default:
                        {
                            break;
                        }
                    }
                }
                // Returning true consumes the long press, so no item click fires after it.
                return true;
            }
        });


        // The up arrow is handled in onOptionsItemSelected, which finishes this activity.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    //フッター作成
    public View getFooterView(){
        // Inflated without a parent because the ListView attaches it as a footer.
        View footer = getLayoutInflater().inflate(R.layout.util_footer, null);
        return footer;
    }

    /**
     * With max set to 100, the percentages computed in the load-more code map directly onto the
     * bar.
     */
    private View getProgressBar() {

        View progressBar = getLayoutInflater().inflate(R.layout.util_progressbar, null);

        final ProgressBar progressDetailBar = (ProgressBar) progressBar.findViewById(R.id.progressBarDetail);
        progressDetailBar.setMax(100);
        progressDetailBar.setProgress(0);
        progressDetailBar.setBackgroundColor(Color.argb(0, 0, 0, 0));

        return progressBar;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu has no items of its own.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if(id == android.R.id.home){
            // finish returns to whichever activity started this one.
            finish();
            return true;
        } else {
            //メニュー処理へ
            return super.onOptionsItemSelected(item);
        }
    }

    // 画面復帰時に呼ばれる
    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the rows when the user returns, for example after favorites or history were
        // changed from another screen.
        switch (tabIndex){
            case 1:
            case 2:
            {
                //「お気に入りに追加（削除）」後、更新
                rowSearchItemAdapter.notifyDataSetChanged();
                break;
            }
            case 3:
            case 4:
            // The default case uses registerRowItemAdapter, which onCreate also sets for tab
            // values outside 1 and 2.
            default:
            {
                //「履歴から削除」後、更新
                registerRowItemAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    // Activity 破棄(onDestroy)時
    @Override
    protected void onDestroy() {
        // Clearing mBanner makes a pending reload runnable and later listener callbacks skip the
        // banner.
        if(mBanner != null) {
            mBanner.onDestroy();
            mBanner = null;
        }
        // Releases the WebView that was created only to read the user agent.
        myWebView.destroy();

        // Call super onDestroy
        super.onDestroy();
    }

    // 強制リトライ回数
    private int mLoadRetryCount = 0;
    /**
     * mLoadRetryCount rises on every error that is not LOADING and is never reset, so at most five
     * reloads are retried over the whole life of the activity.
     */
    private static final int LOAD_RETRY_COUNT = 5;

    // ロードリスナー
    private AdfurikunBannerLoadListener mLoadListener = new AdfurikunBannerLoadListener() {

        @Override
        public void onBannerLoadFinish(AdfurikunBannerAdInfo adfurikunBannerAdInfo, String appId) {
            // ロードの処理が終了した場合呼ばれます
            Utils.log("onBannerLoadFinish appId = " + appId);
            //成功した後、勝手に更新。自動更新はhandler
            if(adfurikunBannerAdInfo != null){
                // 広告を表示
                if(mBanner != null){
                    // The banner plays only when the load returned ad info.
                    mBanner.play();
                }
                // Each successful load schedules the next load after AUTO_REFRESH_INTERVAL, which
                // forms a repeating 30 s cycle that stops once mBanner is null.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(mBanner != null) {
                            mBanner.load();
                        }
                    }

                }, AUTO_REFRESH_INTERVAL);
            }
        }

        @Override
        public void onBannerLoadError(AdfurikunMovieError error, String appId) {
            // ロードの処理が失敗した場合呼ばれます
            Utils.log("onBannerLoadError appId = " + appId + ", errorType = " + (error != null ? error.getErrorType().name() : ""));

            // 広告の読み込み処理中に再度広告の読み込み処理を行った場合はMOVIE_ERROR_LOADINGが通知されますので
            // 通常と異なる場合はエラー処理を実施しないようにします
            if(error == null || error.getErrorType() == AdfurikunMovieError.MovieErrorType.LOADING){
                return;
            }

            // ロードエラー
            if(mLoadRetryCount < LOAD_RETRY_COUNT){
                 // Example: errors seen at counts 0 to 4 each trigger a reload; the sixth error
                 // sees 5 and stops retrying.
                 mBanner.load();
            }

            // リトライ回数加算
            mLoadRetryCount++;
        }
    };

    // 自動リロード間隔(ms)
    private static final long AUTO_REFRESH_INTERVAL = 3 * 10 * 1000;

    //イベントリスナー
    private AdfurikunBannerVideoListener mVideoListener = new AdfurikunBannerVideoListener() {
        // Every callback in this listener only writes a log line and changes nothing on screen.
        @Override
        public void onBannerViewPlayStart(String appId) {
            // バナーの再生を開始した場合呼ばれます
            Utils.log("onBannerViewPlayStart appId = " + appId);
        }

        @Override
        public void onBannerViewPlayFinish(String appId, boolean userAction) {
            // バナーの再生を完了した場合呼ばれます
            Utils.log("onBannerViewPlayFinish appId = " + appId + ", isVideoAd = " + userAction);
        }

        @Override
        public void onBannerViewPlayFail(String appId, AdfurikunMovieError error) {
            // バナーの再生に失敗した場合呼ばれます
            Utils.log("onBannerViewPlayFail appId = " + appId + ", errorType = " + (error != null ? error.getErrorType().name() : ""));
        }

        @Override
        public void onBannerViewClicked(String appId) {
            // バナーをクリックした場合呼ばれます
            Utils.log("onBannerViewClicked appId = " + appId);
        }
    };

}

/*
 * Shows one of four tabbed article lists: general articles, image/GIF category articles, favorites
 * and browsing history, chosen by the section number given to newInstance. For the first two tabs,
 * StartRssParse and StartCategoryHtmlParse start one worker thread per source row. Each worker
 * fills its own slot of a per-source list array, and a MultiJoinThread waits for all of them, then
 * posts to the main-thread Handler, which merges the slots into the shown list. NextHtmlParse and
 * NextCategoryHtmlParse then prefetch one more page per source in the background; a tap on the
 * footer row joins those threads, appends the merged batch and starts the next prefetch. Favorites
 * and history are held in CommonParam and saved to the "DataStore" preferences from long-press
 * dialogs and the options menu. The static getInstance and the ForOtherActivity methods let
 * another screen read, search and extend the same lists.
 */
package com.drarivex.android.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.preference.PreferenceManager;

import com.drarivex.android.BlogFilter;
import com.drarivex.android.CommonParam;
import com.drarivex.android.MultiJoinThread;
import com.drarivex.android.MultiParseThread;
import com.drarivex.android.R;
import com.drarivex.android.RegisterRowItemAdapter;
import com.drarivex.android.RowItemAdapter;
import com.drarivex.android.RssItem;
import com.drarivex.android.RssParse;
import com.drarivex.android.SearchActivity;
import com.drarivex.android.SettingPreferenceActivity;
import com.drarivex.android.WebActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Network work runs on plain threads that write only into their own slot of the per-source arrays.
 * In the join threads, every change to a shown list, an adapter, a footer or the update menu item
 * is posted through handler, so those changes happen on the main thread.
 */
public class PlaceholderFragment extends Fragment {

    /**
     * Adapter for the general tab, built over newsList when a full load finishes, or when
     * createTab finds newsList already filled. The footer handler and NotifyAdapterNewsList call
     * notifyDataSetChanged on this field, so the read-more footer is only added in the same
     * main-thread step that sets it.
     */
    RowItemAdapter rowItemAdapter;
    private ListView newsListview;
    private ListView categoryNewsListview;
    private ListView favoriteNewsListview;
    /**
     * Favorites adapter. It stays null until tab 3 is built, which is why NotifyAdapterNewsList
     * checks it before notifying.
     */
    RegisterRowItemAdapter rowFavoriteItemAdapter;
    private ListView historyNewsListview;
    RegisterRowItemAdapter rowHistoryItemAdapter;
    /**
     * Set in onCreateOptionsMenu. Both loaders disable the update item while they run and
     * re-enable it in their final main-thread step. The null checks are there because a load can
     * start before the menu has been created.
     */
    public Menu optionMenu;
    /**
     * Private preferences file "DataStore", opened in onCreate. The tab-1 instance passes it to
     * CommonParam and BlogFilter to load favorites, history and the block list, and every change
     * to favorites or history is saved back through it.
     */
    private SharedPreferences dataStore;
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Holds the tab index, 1 to 4, on which createTab, the menu code and NotifyAdapterNewsList all
     * switch.
     */
    private PageViewModel pageViewModel;
    /**
     * Footer row of the general tab. The text of its footerView TextView also serves as its state:
     * read more (もっと読む), loading (読み込み中...) or the failure message. It is inflated only when
     * createTab finds newsList empty, so a view rebuilt over kept fields reuses the earlier
     * footer.
     */
    View footerListView;
    /**
     * Number of source rows, RSS_URL plus FEED_RSS_URL, counted by createTab for tab 1. It is the
     * divisor in the general load's progress percentage, so it must be set before StartRssParse
     * runs.
     */
    int ALL_URL_ENABLE_SIZE;

    /**
     * A per-source list is topped up by a next-page fetch only when it holds this many items or
     * fewer. It is 5 normally; InitHtmlParseForOtherActivity raises it to 10 for tabs 1 and 2, and
     * onResume puts it back to 5.
     */
    private int searchThresholdSize = 5;
    // {ブログトップのURL, RSSのURL, カテゴリ記事のURL}
    private final String [][] RSS_URL ={
            {"http://blog.livedoor.jp/rbkyn844","http://blog.livedoor.jp/rbkyn844/index.rdf",
                    "http://blog.livedoor.jp/rbkyn844/archives/cat_156541.html"},
            {"http://blog.livedoor.jp/nwknews","http://blog.livedoor.jp/nwknews/index.rdf",
                    "http://blog.livedoor.jp/nwknews/archives/cat_130873.html"},
            {"http://nadarenews.com","http://nadarenews.com/index.rdf",
                    "http://nadarenews.com/archives/cat_345020.html"},
            {"http://konoyubitomare.jp","http://konoyubitomare.jp/index.rdf",
                    "http://konoyubitomare.jp/archives/cat_867929.html"},
            {"http://blog.livedoor.jp/diet2channel","http://blog.livedoor.jp/diet2channel/index.rdf",
                    "http://blog.livedoor.jp/diet2channel/archives/cat_1013642.html"},
            {"http://pokemon-goh.doorblog.jp","http://pokemon-goh.doorblog.jp/index.rdf",
                    "http://pokemon-goh.doorblog.jp/archives/cat_363260.html"},
            {"http://twintailsokuhou.blog.jp","http://twintailsokuhou.blog.jp/index.rdf",
                    "http://twintailsokuhou.blog.jp/archives/cat_732346.html"},
            {"http://shikaku105.blog.jp","http://shikaku105.blog.jp/index.rdf",
                    "http://shikaku105.blog.jp/archives/cat_261396.html"},
            {"http://world-fusigi.net","http://world-fusigi.net/index.rdf","http://world-fusigi.net"},
            {"http://rabitsokuhou.2chblog.jp","http://rabitsokuhou.2chblog.jp/index.rdf","http://rabitsokuhou.2chblog.jp"},
            {"http://iroirosokuhou.com","http://iroirosokuhou.com/index.rdf","http://iroirosokuhou.com"},
            {"http://blog.livedoor.jp/kinisoku","http://blog.livedoor.jp/kinisoku/index.rdf","http://blog.livedoor.jp/kinisoku"},
            {"http://itaishinja.com","http://itaishinja.com/index.rdf","http://itaishinja.com"},
            {"http://himasoku.com","http://himasoku.com/index.rdf","http://himasoku.com"},
            {"http://www.negisoku.com","http://www.negisoku.com/index.rdf","http://www.negisoku.com"},
            {"http://usi32.com","http://usi32.com/index.rdf","http://usi32.com"},
            {"http://kininatta2chmatome.doorblog.jp","http://kininatta2chmatome.doorblog.jp/index.rdf",
                    "http://kininatta2chmatome.doorblog.jp"},
            {"http://vippers.jp","http://vippers.jp/index.rdf","http://vippers.jp"},
            {"http://hanshintigers1.blog.jp","http://hanshintigers1.blog.jp/index.rdf",
                    "http://hanshintigers1.blog.jp"},
            {"http://ryusoku.com","http://ryusoku.com/index.rdf","http://ryusoku.com"},
            {"http://onecall2ch.com","http://onecall2ch.com/index.rdf","http://onecall2ch.com"},
            {"http://blog.livedoor.jp/dqnplus","http://blog.livedoor.jp/dqnplus/index.rdf","http://blog.livedoor.jp/dqnplus"},
            {"http://blog.livedoor.jp/robosoku","http://blog.livedoor.jp/robosoku/index.rdf","http://blog.livedoor.jp/robosoku"},
            {"http://fashion-news.doorblog.jp","http://fashion-news.doorblog.jp/index.rdf",
                    "http://fashion-news.doorblog.jp"},
            {"http://burusoku-vip.com","http://burusoku-vip.com/index.rdf","http://burusoku-vip.com"},
            {"http://tozanchannel.blog.jp","http://tozanchannel.blog.jp/index.rdf","http://tozanchannel.blog.jp"},
            {"http://vipsister23.com","http://vipsister23.com/index.rdf","http://vipsister23.com"},
            {"http://nogiviola.livedoor.biz","http://nogiviola.livedoor.biz/index.rdf","http://nogiviola.livedoor.biz"},
            {"http://zch-vip.com","http://zch-vip.com/index.rdf","http://zch-vip.com"},
            {"http://g-soku.blog.jp","http://g-soku.blog.jp/index.rdf","http://g-soku.blog.jp"},
            {"http://footballnet.2chblog.jp","http://footballnet.2chblog.jp/index.rdf","http://footballnet.2chblog.jp"},
            {"http://kokoyakyumatomesokuho.blog.jp","http://kokoyakyumatomesokuho.blog.jp/index.rdf","http://kokoyakyumatomesokuho.blog.jp"},
            {"http://blog.livedoor.jp/aoba_f","http://blog.livedoor.jp/aoba_f/index.rdf","http://blog.livedoor.jp/aoba_f"},
            {"http://mylife.2chblog.jp","http://mylife.2chblog.jp/index.rdf","http://mylife.2chblog.jp"},
            {"http://cysoku.com","http://cysoku.com/index.rdf","http://cysoku.com"},
            {"http://bb.doorblog.jp","http://bb.doorblog.jp/index.rdf","http://bb.doorblog.jp"},
            {"http://apasoku.doorblog.jp","http://apasoku.doorblog.jp/index.rdf","http://apasoku.doorblog.jp"},
            {"http://slotmania222.com","http://slotmania222.com/index.rdf","http://slotmania222.com"},
            {"http://jnobankisya.2chblog.jp","http://jnobankisya.2chblog.jp/index.rdf","http://jnobankisya.2chblog.jp"},
            {"http://animesoku.com","http://animesoku.com/index.rdf","http://animesoku.com"},
            {"http://inutomo11.com","http://inutomo11.com/index.rdf","http://inutomo11.com"},
            {"http://otakomu.jp","http://otakomu.jp/index.rdf","http://otakomu.jp"},
            {"http://otakumix.doorblog.jp","http://otakumix.doorblog.jp/index.rdf","http://otakumix.doorblog.jp"},
            {"http://squallchannel.com","http://squallchannel.com/index.rdf","http://squallchannel.com"},
            {"http://news4vip.livedoor.biz","http://news4vip.livedoor.biz/index.rdf","http://news4vip.livedoor.biz"},
            {"http://blog.livedoor.jp/uwasainfo","http://blog.livedoor.jp/uwasainfo/index.rdf"
                    ,"http://blog.livedoor.jp/uwasainfo"},
            {"http://lifehack2ch.livedoor.biz","http://lifehack2ch.livedoor.biz/index.rdf"
                    ,"http://lifehack2ch.livedoor.biz"},
            {"http://toushichannel.net","http://toushichannel.net/index.rdf","http://toushichannel.net"},
            {"http://question56.blog.jp","http://question56.blog.jp/index.rdf"
                    ,"http://question56.blog.jp"},
            {"https://ganbarinote.net","https://ganbarinote.net/index.rdf"
                    ,"https://ganbarinote.net"},
            {"https://lifestyle.blogo.jp","https://lifestyle.blogo.jp/index.rdf"
                    ,"https://lifestyle.blogo.jp"},
            {"http://blog.livedoor.jp/nichmatomerunn","http://blog.livedoor.jp/nichmatomerunn/index.rdf"
                    ,"http://blog.livedoor.jp/nichmatomerunn"},
    };
    /**
     * A second source table, read by column: [0] page URL, [1] RSS URL, [2] category URL, and [3]
     * a mode string passed to the RssParse feed methods, where "3" also switches category paging
     * to "&paged=N". It is empty as declared, so every loop over it runs zero times and the arrays
     * below have only the RSS_URL slots.
     */
    private final String [][] FEED_RSS_URL = {};
    /**
     * Prefetch threads of the general tab, one per source: RSS rows at 0 to RSS_URL.length-1, feed
     * rows after them. NextHtmlParse fills every slot, so once slot 0 is set all slots are set,
     * which StartRssParse relies on when it joins them without null checks.
     */
    MultiParseThread [] multiNextParseThread = new MultiParseThread[RSS_URL.length+FEED_RSS_URL.length];
    /**
     * Per-source article lists of the general tab, indexed like the thread array. Each worker
     * thread writes only its own slot, and null means the source returned nothing.
     * RssParse.SortLatestRssItemNo builds each shown batch from the whole array. The array is
     * created raw because Java cannot create an array of a generic type directly.
     */
    List<RssItem> [] EachRssNewsList = new ArrayList[RSS_URL.length+FEED_RSS_URL.length];
    /**
     * List shown by the general tab. It is replaced by a new list object after each full load and
     * appended to on each footer tap or GetNewsListForOtherActivity call.
     */
    public List<RssItem> newsList = new ArrayList<>();
    /**
     * Category-tab prefetch threads. Only rows with a non-empty category URL get a thread, so
     * other slots may stay null and every join over this array checks for null.
     */
    MultiParseThread [] multiNextCategoryParseThread = new MultiParseThread[RSS_URL.length+FEED_RSS_URL.length];
    /**
     * Per-source lists of the category tab, indexed like EachRssNewsList and merged the same way
     * into categoryNewsList.
     */
    List<RssItem> [] EachCategoryNewsList = new ArrayList[RSS_URL.length+FEED_RSS_URL.length];
    List<RssItem> categoryNewsList = new ArrayList<>();
    /**
     * Footer of the category tab, used as a state flag like footerListView. It is inflated only on
     * the tab's first load.
     */
    View footerCategoryListView;
    RowItemAdapter rowCategoryItemAdapter;
    List<RssItem> favoriteNewsList = new ArrayList<>();
    List<RssItem> historyNewsList = new ArrayList<>();
    /**
     * Created in onCreateView on the main thread, so the Runnables that worker and join threads
     * post here run on the main looper.
     */
    private Handler handler;
    /**
     * newProgress counts sources finished in the current load and is reset to 0 when each load
     * starts. CATEGORY_URL_ENABLE_SIZE is the category tab's divisor, counted like
     * ALL_URL_ENABLE_SIZE.
     */
    int newProgress, CATEGORY_URL_ENABLE_SIZE;
    /**
     * Progress bar row, inflated once per onCreateView. It is added as a footer during a full load
     * and removed when the load's join finishes.
     */
    View progressBarView;
    /**
     * Join thread of the latest full load for each tab. It is kept so the next load can wait for
     * it, and registered in CommonParam so the other tab's instance can wait for it too.
     */
    MultiJoinThread multiRssJoinThread, multiCategoryJoinThread;
    private Activity mActivity;
    /**
     * Last instance to run onCreate. Each tab's creation overwrites it, so with several tabs it
     * points at whichever was created most recently.
     */
    private static PlaceholderFragment instance = null;

    /**
     * The tab index goes into the arguments Bundle so it survives fragment recreation; onCreate
     * reads it back.
     */
    public static PlaceholderFragment newInstance(int index) {
        PlaceholderFragment fragment = new PlaceholderFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_SECTION_NUMBER, index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Publishes this instance for getInstance. It is set before any list exists, so a caller
        // may see empty lists until the tab has loaded.
        instance = this;
        // The view model is scoped to this fragment, so each tab keeps its own index.
        pageViewModel = ViewModelProviders.of(this).get(PageViewModel.class);
        // Defaults to the general tab when the fragment was created without arguments.
        int index = 1;
        if (getArguments() != null) {
            index = getArguments().getInt(ARG_SECTION_NUMBER);
        }
        pageViewModel.setIndex(index);
        mActivity = getActivity();
        dataStore = mActivity.getSharedPreferences("DataStore", Context.MODE_PRIVATE);
        // Only the general tab loads the shared state: favorites, history, feed dates sized to
        // FEED_RSS_URL and the blog block list. The other tabs read CommonParam after this, so
        // they depend on the tab-1 instance having been created.
        if(index == 1){
            CommonParam commonParam = CommonParam.getInstance();
            commonParam.LoadFavoriteNewsList(dataStore);
            commonParam.LoadHistoryNewsList(dataStore);
            commonParam.InitFeedNewsDate(FEED_RSS_URL.length);
            BlogFilter.getInstance().LoadBlockBlogList(dataStore);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
        progressBarView = getProgressBar();
        handler = new Handler();
        final View root = inflater.inflate(R.layout.fragment_tab, container, false);
        // createTab runs on the main thread 100 ms after this posting, so onCreateView returns the
        // inflated root at once and the lists are wired and loaded afterwards.
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                createTab(root);
            }
        }, 100);
        return root;
    }

    /**
     * Wires the list for the current tab. Tabs 1 and 2 either reuse a list kept in the fields or
     * start a full load. Tabs 3 and 4 bind adapters over CommonParam's favorites and history
     * lists.
     */
    private void createTab(View root) {
        switch (pageViewModel.getIndex()){
            case 1:
                // The two loops leave ALL_URL_ENABLE_SIZE equal to RSS_URL.length +
                // FEED_RSS_URL.length; no row is skipped.
                ALL_URL_ENABLE_SIZE = 0;
                for ( int i = 0; i < RSS_URL.length; i++) {
                    ALL_URL_ENABLE_SIZE++;
                }
                for ( int i = 0; i < FEED_RSS_URL.length; i++) {
                    ALL_URL_ENABLE_SIZE++;
                }
                newsListview = (ListView) root.findViewById(R.id.listView);
                // Temporary adapter over newsList. A full load replaces it with rowItemAdapter
                // over the newly merged list.
                RowItemAdapter newsItemAdapter = new RowItemAdapter(mActivity, 0, newsList);
                newsListview.setAdapter(newsItemAdapter);
                newsListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {//リストの項目クリック
                    // クリックした項目の位置を通知するコールバックを受け取るためのメソッド
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Article rows have an id of 0 or more. The footer row reports a negative
                        // id, so the else branch handles the read-more footer.
                        if(id>=0){
                            // The list is disabled for 1000 ms, so a second tap in that time
                            // cannot open another WebActivity.
                            newsListview.setEnabled(false);
                            new Handler().postDelayed(new Runnable(){
                                @Override
                                public void run() {
                                    newsListview.setEnabled(true);
                                }
                            }, 1000);
                            ListView listView = (ListView)parent; // タッチされたListView
                            RssItem value =(RssItem)listView.getItemAtPosition(position);
                            // The article is put at the front of history before the viewer opens.
                            AddHistoryNewsList(value);
                            Intent intent = new Intent(mActivity, WebActivity.class);
                            intent.putExtra("title", value.getTitle());
                            intent.putExtra("link", value.getLink());
                            startActivity(intent);// 別の画面を起動します
                        }else{
                            TextView textView = (TextView) footerListView.findViewById(R.id.footerView);
                            // A tap while the previous batch is still loading is ignored.
                            if(textView.getText().toString().equals("読み込み中...")) return;
                            // The loading text is set before the join thread starts, so the early
                            // return above catches repeat taps at once.
                            textView.setText("読み込み中...");
                            // Waits off the main thread for the prefetch threads that
                            // NextHtmlParse last started in multiNextParseThread. The prefetched
                            // pages are therefore in EachRssNewsList before they are merged.
                            MultiJoinThread multiNextJoin = new MultiJoinThread(multiNextParseThread){
                                public void run(){
                                    try {
                                        for(int i = 0; i < RSS_URL.length; i++){
                                            if(multiThread[i] != null){
                                                multiThread[i].join();
                                            }
                                        }
                                        for(int i = 0; i < FEED_RSS_URL.length; i++) {
                                            if(multiThread[RSS_URL.length+i] != null) {
                                                multiThread[RSS_URL.length + i].join();
                                            }
                                        }
                                        // On the main thread, the footer goes back to read more,
                                        // the merged batch is appended to newsList, and the
                                        // prefetch restarts at once. When the batch is empty, the
                                        // footer shows the failure text; tapping it again repeats
                                        // this path over the restarted threads.
                                        handler.post(new Runnable() {
                                            public void run() {
                                                newsListview.removeFooterView(footerListView);
                                                TextView textView = (TextView) footerListView.findViewById(R.id.footerView);
                                                textView.setText("もっと読む");
                                                newsListview.addFooterView(footerListView);
                                                List<RssItem> nextList = RssParse.SortLatestRssItemNo(EachRssNewsList);
                                                newsList.addAll(nextList);
                                                rowItemAdapter.notifyDataSetChanged();
                                                NextHtmlParse();
                                                if(nextList.size() == 0){
                                                    textView.setText("読み込み失敗\n再読み込みする場合はタップして下さい");
                                                }
                                            }
                                        });
                                    } catch (Exception e) {
                                        Log.d("Debug Main", "Multi nextJoin" + e.getMessage());
                                    }
                                }
                            };
                            multiNextJoin.start();
                        }
                    }
                });
                // Long press opens the add-or-remove-favorite and block menu for article rows.
                newsListview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> adapterView,View view, int i, long l) {
                        // The footer row is ignored; returning true still consumes the long press.
                        if(l < 0){
                            return true;
                        }
                        ListView listView = (ListView)adapterView; // タッチされたListView
                        RssItem value =(RssItem)listView.getItemAtPosition(i);
                        TextView textView = (TextView)view.findViewById(R.id.textView);
                        // A title drawn in Color.BLUE selects the remove-from-favorites menu; any
                        // other colour selects the add menu.
                        if(textView.getCurrentTextColor() == Color.BLUE){
                            RemoveFavoriteNewsOrAddBlockBlog(mActivity, rowItemAdapter, value);
                        }else{
                            AddFavoriteNewsOrAddBlockBlog(mActivity, rowItemAdapter, value);
                        }
                        return true;
                    }
                });
                // newsList is non-empty when the view is rebuilt over fields this fragment kept.
                // The kept articles are shown again with the kept footer and no fetch.
                if(newsList.size() > 0){
                    newsListview.addFooterView(footerListView);
                    rowItemAdapter = new RowItemAdapter(mActivity, 0, newsList);
                    newsListview.setAdapter(rowItemAdapter); // ArrayAdapter
                }else {
                    footerListView = getFooterView();
                    // The WebView is created only to read the platform's default user agent
                    // string, which the scraping calls below send as myUserAgent.
                    myWebView = new WebView(mActivity);
                    myUserAgent = myWebView.getSettings().getUserAgentString();
                    // Waits through CommonParam for the category load's join thread, which
                    // StartCategoryHtmlParse registers there. The first general load in
                    // StartRssParse reads the category lists for rows whose category URL is the
                    // blog top.
                    CommonParam.getInstance().JoinMultiCategoryJoinThread();
                    StartRssParse(true);
                }
                break;
            // Same wiring as the general tab, but over the category lists, threads and footer.
            case 2:
                CATEGORY_URL_ENABLE_SIZE = 0;
                for ( int i = 0; i < RSS_URL.length; i++) {
                    CATEGORY_URL_ENABLE_SIZE++;
                }
                for ( int i = 0; i < FEED_RSS_URL.length; i++) {
                    CATEGORY_URL_ENABLE_SIZE++;
                }
                categoryNewsListview = (ListView) root.findViewById(R.id.listView);
                RowItemAdapter categoryItemAdapter = new RowItemAdapter(mActivity, 0, categoryNewsList);
                categoryNewsListview.setAdapter(categoryItemAdapter);
                categoryNewsListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {//リストの項目クリック
                    // クリックした項目の位置を通知するコールバックを受け取るためのメソッド
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if(id>=0){
                            categoryNewsListview.setEnabled(false);
                            new Handler().postDelayed(new Runnable(){
                                @Override
                                public void run() {
                                    categoryNewsListview.setEnabled(true);
                                }
                            }, 1000);
                            ListView listView = (ListView)parent; // タッチされたListView
                            RssItem value =(RssItem)listView.getItemAtPosition(position);
                            AddHistoryNewsList(value);
                            Intent intent = new Intent(mActivity, WebActivity.class);
                            intent.putExtra("title", value.getTitle());
                            intent.putExtra("link", value.getLink());
                            startActivity(intent);// 別の画面を起動します
                        }else{
                            TextView textView = (TextView) footerCategoryListView.findViewById(R.id.footerView);
                            if(textView.getText().toString().equals("読み込み中...")) return;
                            textView.setText("読み込み中...");
                            MultiJoinThread multiNextJoin = new MultiJoinThread(multiNextCategoryParseThread){
                                public void run(){
                                    try {
                                        for(int i = 0; i < RSS_URL.length; i++){
                                            // The join skips rows without a category URL, matching
                                            // the rows for which NextCategoryHtmlParse creates no
                                            // thread.
                                            if(!RSS_URL[i][2].equals("")) {
                                                if(multiThread[i] != null) {
                                                    multiThread[i].join();
                                                }
                                            }
                                        }
                                        for(int i = 0; i < FEED_RSS_URL.length; i++) {
                                            if(!FEED_RSS_URL[i][2].equals("")) {
                                                if(multiThread[RSS_URL.length+i] != null) {
                                                    multiThread[RSS_URL.length + i].join();
                                                }
                                            }
                                        }
                                        handler.post(new Runnable() {
                                            public void run() {
                                                categoryNewsListview.removeFooterView(footerCategoryListView);
                                                TextView textView = (TextView) footerCategoryListView.findViewById(R.id.footerView);
                                                textView.setText("もっと読む");
                                                categoryNewsListview.addFooterView(footerCategoryListView);
                                                List<RssItem> nextList = RssParse.SortLatestRssItemNo(EachCategoryNewsList);
                                                categoryNewsList.addAll(nextList);
                                                rowCategoryItemAdapter.notifyDataSetChanged();
                                                NextCategoryHtmlParse();
                                                if(nextList.size() == 0){
                                                    textView.setText("読み込み失敗\n再読み込みする場合はタップして下さい");
                                                }
                                            }
                                        });
                                    } catch (Exception e) {
                                        Log.d("Debug Main", "Multi nextJoin" + e.getMessage());
                                    }
                                }
                            };
                            multiNextJoin.start();
                        }
                    }
                });
                categoryNewsListview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> adapterView,View view, int i, long l) {
                        if(l < 0){
                            return true;
                        }
                        ListView listView = (ListView)adapterView; // タッチされたListView
                        RssItem value =(RssItem)listView.getItemAtPosition(i);
                        TextView textView = (TextView)view.findViewById(R.id.textView);
                        if(textView.getCurrentTextColor() == Color.BLUE){
                            RemoveFavoriteNewsOrAddBlockBlog(mActivity, rowCategoryItemAdapter, value);
                        }else{
                            AddFavoriteNewsOrAddBlockBlog(mActivity, rowCategoryItemAdapter, value);
                        }
                        return true;
                    }
                });
                // Rebuilt view over a kept category list: show it again without fetching.
                if(categoryNewsList.size() > 0){
                    categoryNewsListview.addFooterView(footerCategoryListView);
                    rowCategoryItemAdapter = new RowItemAdapter(mActivity, 0, categoryNewsList);
                    categoryNewsListview.setAdapter(rowCategoryItemAdapter); // ArrayAdapter
                }else {
                    footerCategoryListView = getFooterView();
                    myWebView = new WebView(mActivity);
                    myUserAgent = myWebView.getSettings().getUserAgentString();
                    // Unlike the general tab, the first category load does not wait on the other
                    // tab's join thread.
                    StartCategoryHtmlParse(true);
                }
                break;
            case 3:
                // InitFavoriteNewsList wires the listeners. The next lines rebind the field and
                // the adapter to CommonParam's favorites list, so add and remove calls made on
                // that list show up here.
                InitFavoriteNewsList(root);
                favoriteNewsList = CommonParam.getInstance().GetFavoriteNewsList();
                rowFavoriteItemAdapter = new RegisterRowItemAdapter(mActivity, 0, favoriteNewsList);
                favoriteNewsListview.setAdapter(rowFavoriteItemAdapter);
                break;
            case 4:
                // Same as tab 3, for the history list.
                InitHistoryNewsList(root);
                historyNewsList = CommonParam.getInstance().GetHistoryNewsList();
                rowHistoryItemAdapter = new RegisterRowItemAdapter(mActivity, 0, historyNewsList);
                historyNewsListview.setAdapter(rowHistoryItemAdapter);
                break;
        }
    }
    /**
     * Inflated with no parent, so the ListView supplies layout params when the view is added as a
     * footer.
     */
    private View getFooterView() {
        LayoutInflater inflater = getLayoutInflater();
        View listFooterView = inflater.inflate(R.layout.util_footer, null);
        return listFooterView;
    }
    /**
     * Progress row on a 0 to 100 scale with an opaque white background. The loaders later hide it
     * by setting the background alpha to 0 and removing the row.
     */
    private View getProgressBar() {
        LayoutInflater inflater = getLayoutInflater();
        View progressBar = inflater.inflate(R.layout.util_progressbar, null);
        ProgressBar progressBarDetail = (ProgressBar) progressBar.findViewById(R.id.progressBarDetail);
        progressBarDetail.setMax(100);
        progressBarDetail.setProgress(0);
        progressBarDetail.setBackgroundColor(Color.argb(255,255,255,255));
        return progressBar;
    }

    /**
     * Full reload of the general tab. It first waits, on the calling thread, for the last prefetch
     * and the last join so no older thread writes into EachRssNewsList afterwards. It then resets
     * CommonParam's per-source counters, shows an empty list with the progress row, starts one
     * fetch thread per source, and starts a join thread that posts the merge. FirstActivity is
     * true only on the tab's first load.
     */
    private void StartRssParse(boolean FirstActivity){
        if(optionMenu != null)
            optionMenu.findItem(R.id.action_update).setEnabled(false);
        try{
            // Slot 0 is tested alone because NextHtmlParse fills every slot whenever it runs.
            if(multiNextParseThread[0] != null){
                for(int i = 0; i < multiNextParseThread.length; i++){
                    multiNextParseThread[i].join();
                }
            }
            if(multiRssJoinThread != null){
                multiRssJoinThread.join();
            }
        }catch (Exception e) {
            Log.d("Debug Main", "Multi Join:" + e.getMessage());
        }
        final CommonParam commonParam = CommonParam.getInstance();
        // Per-source counters in CommonParam (RSS item count, next page, first-add flag) are sized
        // to the row counts and reset before any fetch thread writes them.
        commonParam.InitNewsListInfo(RSS_URL.length);
        commonParam.InitFeedNewsListInfo(FEED_RSS_URL.length);
        ArrayList<RssItem> emptyList = new ArrayList<RssItem>();
        RowItemAdapter emptyAdapter = new RowItemAdapter(mActivity, 0, emptyList); // 空のアダプターに一旦差し替え
        newsListview.setAdapter(emptyAdapter);
        // The read-more footer is taken off and the progress row added, so the footer tap path
        // cannot run while a full load rebuilds the lists.
        newsListview.removeFooterView(footerListView);
        newProgress = 0;
        final ProgressBar progressBar = (ProgressBar) progressBarView.findViewById(R.id.progressBarDetail);
        // The bar starts at 10 and only moves once the finished share passes 10 percent.
        progressBar.setProgress(10);
        progressBar.setBackgroundColor(Color.argb(255,255,255,255));
        newsListview.addFooterView(progressBarView);
        MultiParseThread [] multiThread = new MultiParseThread[RSS_URL.length+FEED_RSS_URL.length];
        for(int i = 0; i < RSS_URL.length; i++){
            multiThread[i] = new MultiParseThread(i, RSS_URL[i][1]){
                public void run(){
                    try{
                        CommonParam commonParam = CommonParam.getInstance();
                        // On the first load, a row whose category URL equals its top URL takes its
                        // list from CommonParam.LoadEachCategoryNewsList() instead of fetching the
                        // RSS. For such rows the category load in StartCategoryHtmlParse also
                        // fetches this same RSS.
                        if(FirstActivity && RSS_URL[multiThreadNo][2].equals(RSS_URL[multiThreadNo][0])){
                            EachRssNewsList[multiThreadNo] = commonParam.LoadEachCategoryNewsList()[multiThreadNo];
                        }else{
                            String html = RssParse.getRss(Url);
                            EachRssNewsList[multiThreadNo] = RssParse.parse(multiThreadNo, html);
                        }
                        // An empty result becomes null. Otherwise the RSS item count and next page
                        // 2 are recorded, and NextHtmlParse uses them to skip articles the RSS
                        // already supplied.
                        if(EachRssNewsList[multiThreadNo] != null) {
                            if(EachRssNewsList[multiThreadNo].size() == 0){
                                EachRssNewsList[multiThreadNo] = null;
                            }else{
                                commonParam.SetNewsListRss(multiThreadNo, EachRssNewsList[multiThreadNo].size());
                                commonParam.SetNewsListPage(multiThreadNo, 2);
                            }
                        }
                        handler.post(new Runnable() {
                            public void run() {
                                // With ALL_URL_ENABLE_SIZE 50, for example, the 5th finished
                                // source gives 5*100/50 = 10, which does not pass 10 and leaves
                                // the bar at its start. The 6th gives 12 and moves the bar.
                                newProgress++;
                                if(newProgress*100/ALL_URL_ENABLE_SIZE>10)
                                    progressBar.setProgress(newProgress*100/ALL_URL_ENABLE_SIZE);//0~100%の間でセット
                            }
                        });
                    }catch (Exception e) {
                        Log.d("Debug Main", "RSS:" + e.getMessage());
                        newProgress++;
                        if(newProgress*100/ALL_URL_ENABLE_SIZE>10)
                            progressBar.setProgress(newProgress*100/ALL_URL_ENABLE_SIZE);
                    }
                }
            };
            multiThread[i].start();
        }
        for(int i = 0; i < FEED_RSS_URL.length; i++){
            // Feed rows use the feed parser; the index passed in is the row's position within
            // FEED_RSS_URL, found by subtracting RSS_URL.length.
            multiThread[RSS_URL.length+i] = new MultiParseThread(RSS_URL.length+i, FEED_RSS_URL[i][1]){
                public void run(){
                    try {
                        EachRssNewsList[multiThreadNo] = RssParse.parseFeedRssSource(multiThreadNo-RSS_URL.length
                                , Url, myUserAgent, false);
                        if(EachRssNewsList[multiThreadNo].size() == 0){
                            EachRssNewsList[multiThreadNo] = null;
                        }
                        handler.post(new Runnable() {
                            public void run() {
                                newProgress++;
                                if(newProgress*100/ALL_URL_ENABLE_SIZE>10)
                                    progressBar.setProgress(newProgress*100/ALL_URL_ENABLE_SIZE);
                            }
                        });
                    } catch (Exception e) {
                        Log.d("Debug Main", "RSS FEED:" + e.getMessage() + "("+Url+")");
                        newProgress++;
                        if(newProgress*100/ALL_URL_ENABLE_SIZE>10)
                            progressBar.setProgress(newProgress*100/ALL_URL_ENABLE_SIZE);
                    }
                }
            };
            multiThread[RSS_URL.length+i].start();
        }
        // Joins every fetch thread of this load, then posts the merge, so the merge never sees a
        // slot still being written.
        multiRssJoinThread =  new MultiJoinThread(multiThread){
            public void run(){
                try {
                    for(int i = 0; i < RSS_URL.length; i++){
                        if(multiThread[i] != null){
                            multiThread[i].join();
                        }
                    }
                    for(int i = 0; i < FEED_RSS_URL.length; i++){
                        if(multiThread[RSS_URL.length+i] != null){
                            multiThread[RSS_URL.length+i].join();
                        }
                    }
                    handler.post(new Runnable() {
                        public void run() {
                            progressBar.setProgress(0);
                            progressBar.setBackgroundColor(Color.argb(0,255,255,255));
                            newsListview.removeFooterView(progressBarView);
                            // Feed creation hours are set from the feed rows and the fetched lists
                            // before the merge orders items.
                            commonParam.InitFeedCreatedHour(FEED_RSS_URL, EachRssNewsList, RSS_URL.length);
                            // newsList becomes a new list object, so a new adapter is built over
                            // it; the old adapter still holds the previous list.
                            newsList = RssParse.SortLatestRssItemNo(EachRssNewsList);
                            if(newsList.size() > 0) {
                                TextView textView = (TextView) footerListView.findViewById(R.id.footerView);
                                textView.setText("もっと読む");
                                newsListview.addFooterView(footerListView);
                            }else{
                                Toast.makeText(mActivity, "読み込み失敗", Toast.LENGTH_SHORT).show();
                            }
                            rowItemAdapter = new RowItemAdapter(mActivity, 0, newsList);
                            newsListview.setAdapter(rowItemAdapter); // ArrayAdapter
                            // The next page is prefetched as soon as the first batch is shown, so
                            // the first footer tap normally finds it ready.
                            NextHtmlParse();
                            if(optionMenu != null)
                                optionMenu.findItem(R.id.action_update).setEnabled(true);
                        }
                    });
                } catch (Exception e) {
                    Log.d("Debug Main", "Multi Join:" + e.getMessage());
                }
            }
        };
        multiRssJoinThread.start();
        // Registered so CommonParam.JoinMultiRssJoinThread can wait on this load from other code,
        // such as the feed category threads.
        commonParam.SetMultiRssJoinThread(multiRssJoinThread);
    }

    /**
     * Prefetches one more page per source for the general tab. Each thread scrapes the blog front
     * page at "/?p=page" (feed rows use "/page/N/"), but only when the source's list has at most
     * searchThresholdSize items. The result is appended to the source's slot and the stored page
     * is advanced. The first time a source is topped up, articles the RSS already supplied are
     * skipped using the RSS count saved by StartRssParse.
     */
    public void NextHtmlParse(){
        for(int i = 0; i < RSS_URL.length; i++){
            multiNextParseThread[i] = new MultiParseThread(i, RSS_URL[i][0]){
                public void run(){
                    try {
                        CommonParam commonParam = CommonParam.getInstance();
                        List<RssItem> emptyList = new ArrayList<RssItem>();
                        List<String> layerUrlList = new ArrayList<String>();
                        // The stored page is 2 right after a full load, since page 1 is taken to
                        // overlap the RSS items.
                        int page = commonParam.GetNewsListPage(multiThreadNo);
                        if(EachRssNewsList[multiThreadNo].size() <= searchThresholdSize){
                            String exRssUrl = Url + "/?p=" + page;
                            List<RssItem> exRssList = RssParse.parseUrlSource(exRssUrl, myUserAgent);
                            // 初回はRSSで取得済みの記事を読み飛ばす
                            if(commonParam.IsNotFirstAddNews(multiThreadNo) == 0){
                                int skip_rss_num = exRssList.size();
                                int rss_num = commonParam.GetNewsListRss(multiThreadNo);
                                // The page holds more items than the RSS had: for example, a page
                                // size of 20 with 15 RSS items. Page 1 is put in front and skip is
                                // 0, so the first 15 items of page 1 are dropped and its remaining
                                // 5 plus page 2's 20 are kept.
                                if (exRssList.size() > rss_num) {
                                    exRssList.addAll(0, RssParse.parseUrlSource(Url + "/?p=1", myUserAgent));
                                    skip_rss_num = 0;
                                } else if (exRssList.size() * page <= rss_num) {
                                    page += rss_num / exRssList.size() - 1;
                                    exRssList = RssParse.parseUrlSource(Url + "/?p=" + page, myUserAgent);
                                    skip_rss_num *= page - 1;
                                }
                                // Otherwise the page overlaps the RSS in part: a page size of 10,
                                // page 2 and 15 RSS items give 15 - 10 = 5, so the first 5 items
                                // of page 2 are dropped.
                                int minus_rss_num = rss_num - skip_rss_num;
                                if (minus_rss_num > 0) {
                                    exRssList.subList(0, minus_rss_num).clear();
                                }
                            }
                            // The page that was actually fetched plus one is stored as the next
                            // page, and new items are appended to the slot, or fill it when the
                            // slot is null.
                            if(exRssList != null && exRssList.size() > 0) {
                                commonParam.SetNewsListPage(multiThreadNo, ++page);
                                if (EachRssNewsList[multiThreadNo] != null) {
                                    EachRssNewsList[multiThreadNo].addAll(exRssList);
                                } else {
                                    EachRssNewsList[multiThreadNo] = exRssList;
                                }
                            }else if(EachRssNewsList[multiThreadNo].size() <= 0){
                                EachRssNewsList[multiThreadNo] = null;
                            }
                        }
                        handler.post(new Runnable() {
                            public void run() {

                            }
                        });
                    } catch (Exception e) {
                        Log.d("Debug Main", "URL:" + e.getMessage());
                    }
                }
            };
            multiNextParseThread[i].start();
        }
        // Feed rows follow the same top-up and skip steps, with "/page/N/" paging that is added
        // only after page 1.
        for(int i = 0; i < FEED_RSS_URL.length; i++) {
            multiNextParseThread[RSS_URL.length+i] = new MultiParseThread(RSS_URL.length+i, FEED_RSS_URL[i][0]){
                public void run(){
                    try {
                        CommonParam commonParam = CommonParam.getInstance();
                        List<RssItem> emptyList = new ArrayList<RssItem>();
                        List<String> layerUrlList = new ArrayList<String>();
                        int page = commonParam.GetFeedNewsListPage(multiThreadNo-RSS_URL.length);
                        String next_url = "";
                        if (page > 1) {
                            next_url= "/page/"+page+"/";
                        }
                        // Same three skip cases as the RSS rows, with the page put in the path as
                        // "/page/N/".
                        if(EachRssNewsList[multiThreadNo].size() <= searchThresholdSize){
                            List<RssItem> exRssList = RssParse.parseFeedUrlSource(Url + next_url
                                    , FEED_RSS_URL[multiThreadNo-RSS_URL.length][3],myUserAgent, 0);
                            // 初回はRSSで取得済みの記事を読み飛ばす
                            if(commonParam.IsNotFirstAddFeedNews(multiThreadNo-RSS_URL.length) == 0){
                                int skip_rss_num = exRssList.size();
                                int rss_num = commonParam.GetFeedNewsListRss(multiThreadNo-RSS_URL.length);
                                if (exRssList.size() > rss_num) {
                                    exRssList.addAll(0, RssParse.parseFeedUrlSource(Url, FEED_RSS_URL[multiThreadNo-RSS_URL.length][3]
                                            , myUserAgent, 0));
                                    skip_rss_num = 0;
                                } else if (exRssList.size() * page <= rss_num) {
                                    page += rss_num / exRssList.size() - 1;
                                    next_url= "/page/"+page+"/";
                                    exRssList = RssParse.parseFeedUrlSource(Url + next_url
                                            , FEED_RSS_URL[multiThreadNo-RSS_URL.length][3],myUserAgent, 0);
                                    skip_rss_num *= page - 1;
                                }
                                int minus_rss_num = rss_num - skip_rss_num;
                                if (minus_rss_num > 0) {
                                    exRssList.subList(0, minus_rss_num).clear();
                                }
                            }
                            if(exRssList != null && exRssList.size() > 0) {
                                commonParam.SetFeedNewsListPage(multiThreadNo-RSS_URL.length, ++page);
                                if (EachRssNewsList[multiThreadNo] != null) {
                                    EachRssNewsList[multiThreadNo].addAll(exRssList);
                                } else {
                                    EachRssNewsList[multiThreadNo] = exRssList;
                                }
                            }else if(EachRssNewsList[multiThreadNo].size() <= 0){
                                EachRssNewsList[multiThreadNo] = null;
                            }
                        }
                        handler.post(new Runnable() {
                            public void run() {

                            }
                        });
                    } catch (Exception e) {
                        Log.d("Debug Main", "URL FEED:" + e.getMessage());
                    }
                }
            };
            multiNextParseThread[RSS_URL.length+i].start();
        }
    }

    /**
     * Called on this instance from another screen. It rebinds the tab's fields to the lists last
     * saved in CommonParam, takes that screen's user agent, raises the top-up threshold to 10 for
     * tabs 1 and 2, and returns the articles whose titles contain keyword. Any index other than 1
     * to 4 returns an empty list.
     */
    public List<RssItem> InitHtmlParseForOtherActivity(int index, String keyword, String serchUserAgent){
        myUserAgent = serchUserAgent;
        List<RssItem> filterNewsList = new ArrayList<>();
        CommonParam commonParam = CommonParam.getInstance();
        switch (index){
            case 1:
                EachRssNewsList = commonParam.LoadEachNewsList();
                newsList = commonParam.LoadNewsList();
                filterNewsList = newsList;
                searchThresholdSize = 10;
                break;
            case 2:
                EachCategoryNewsList = commonParam.LoadEachCategoryNewsList();
                categoryNewsList = commonParam.LoadCategoryNewsList();
                filterNewsList = categoryNewsList;
                searchThresholdSize = 10;
                break;
            case 3:
                favoriteNewsList = commonParam.LoadFavoriteNewsList();
                filterNewsList = favoriteNewsList;
                break;
            case 4:
                historyNewsList = commonParam.LoadHistoryNewsList();
                filterNewsList = historyNewsList;
                break;
        }
        // String.contains is a case-sensitive plain substring test, and an empty keyword would
        // match every title; the search dialog refuses an empty keyword before this is reached.
        List<RssItem> SelectNewsList = new ArrayList<>();
        for(int i = 0; i < filterNewsList.size(); i++){
            if(filterNewsList.get(i).getTitle().contains(keyword)){
                SelectNewsList.add(filterNewsList.get(i));
            }
        }
        return SelectNewsList;
    }
    /**
     * Merges the next batch from the prefetched per-source lists, appends it to the tab's list as
     * a footer tap would, and returns only the matching titles. Tabs 3 and 4 have no batches and
     * get an empty list.
     */
    public List<RssItem> GetNewsListForOtherActivity(int index, String keyword){
        List<RssItem> nextList = new ArrayList<>();
        List<RssItem> SelectNewsList = new ArrayList<>();
        switch (index){
            case 1:
                nextList = RssParse.SortLatestRssItemNo(EachRssNewsList);
                newsList.addAll(nextList);
                break;
            case 2:
                nextList = RssParse.SortLatestRssItemNo(EachCategoryNewsList);
                categoryNewsList.addAll(nextList);
                break;
        }
        for(int i = 0; i < nextList.size(); i++){
            if(nextList.get(i).getTitle().contains(keyword)){
                SelectNewsList.add(nextList.get(i));
            }
        }
        return SelectNewsList;
    }
    /**
     * Blocks the caller until every started general prefetch thread has ended. An interrupt ends
     * the wait early and is only logged.
     */
    public void MultiNextParseThreadJoinForOtherActivity(){
        try{
            for(int i = 0; i < multiNextParseThread.length; i++){
                if(multiNextParseThread[i] != null)
                    multiNextParseThread[i].join();
            }
        }catch (Exception e) {
            Log.d("Debug Main","Multi Join other:"+e.getMessage());
        }
    }
    /**
     * Category counterpart of the method above; slots for rows without a category URL may be null
     * and are skipped.
     */
    public void MultiNextCategoryParseThreadJoinForOtherActivity(){
        try{
            for(int i = 0; i < multiNextCategoryParseThread.length; i++){
                if(multiNextCategoryParseThread[i] != null)
                    multiNextCategoryParseThread[i].join();
            }
        }catch (Exception e) {
            Log.d("Debug Main","Multi Join other:"+e.getMessage());
        }
    }

    /**
     * myWebView exists only to read the default user agent in createTab. myUserAgent is sent by
     * every scraping call and can be replaced by InitHtmlParseForOtherActivity.
     */
    WebView myWebView;
    String myUserAgent;
    /**
     * Full reload of the category tab, following the same steps as StartRssParse. Rows whose
     * category URL equals the blog top read the RSS and are filtered to image and video titles
     * after the join. Rows with a separate category page are scraped directly and kept whole.
     */
    private void StartCategoryHtmlParse(boolean FirstActivity){
        if(optionMenu != null)
            optionMenu.findItem(R.id.action_update).setEnabled(false);
        try{
            if(multiNextCategoryParseThread[0] != null){
                for(int i = 0; i < multiNextCategoryParseThread.length; i++){
                    multiNextCategoryParseThread[i].join();
                }
            }
            if(multiCategoryJoinThread != null) {
                multiCategoryJoinThread.join();
            }
        }catch (Exception e) {
            Log.d("Debug Main", "Multi Join Category:" + e.getMessage());
        }
        // On a manual refresh the feed RSS is fetched again first. That replaces
        // multiRssJoinThread, which the feed category threads below wait on before reading feed
        // dates.
        if(!FirstActivity){
            UpdateFeedRssParse();
        }

        final CommonParam commonParam = CommonParam.getInstance();
        commonParam.InitCategoryNewsListInfo(RSS_URL.length);
        commonParam.InitFeedCategoryNewsListInfo(FEED_RSS_URL.length);
        commonParam.InitFeedCategoryCreatedHour(FEED_RSS_URL);
        ArrayList<RssItem> emptyList = new ArrayList<RssItem>();
        RowItemAdapter emptyAdapter = new RowItemAdapter(mActivity, 0, emptyList); // 空のアダプターに一旦差し替え
        categoryNewsListview.setAdapter(emptyAdapter);
        categoryNewsListview.removeFooterView(footerCategoryListView);
        newProgress = 0;
        final ProgressBar progressBar = (ProgressBar) progressBarView.findViewById(R.id.progressBarDetail);
        progressBar.setProgress(10);
        progressBar.setBackgroundColor(Color.argb(255,255,255,255));
        categoryNewsListview.addFooterView(progressBarView);
        MultiParseThread [] multiThread = new MultiParseThread[RSS_URL.length+FEED_RSS_URL.length];
        for(int i = 0; i < RSS_URL.length; i++){
            // Rows with an empty category URL get no thread; their slot stays null and the join
            // below skips them.
            if(!RSS_URL[i][2].equals("")){
                multiThread[i] = new MultiParseThread(i, RSS_URL[i][2]){
                    public void run(){
                        try{
                            CommonParam commonParam = CommonParam.getInstance();
                            // When the category URL is the blog top, the RSS is parsed and its
                            // item count recorded for the skip logic in NextCategoryHtmlParse;
                            // otherwise the category page itself is scraped.
                            if(RSS_URL[multiThreadNo][2].equals(RSS_URL[multiThreadNo][0])){
                                String html = RssParse.getRss(RSS_URL[multiThreadNo][1]);
                                EachCategoryNewsList[multiThreadNo] = RssParse.parse(multiThreadNo, html);
                                if(EachCategoryNewsList[multiThreadNo].size() == 0){
                                    EachCategoryNewsList[multiThreadNo] = null;
                                }else{
                                    commonParam.SetCategoryNewsListRss(multiThreadNo, EachCategoryNewsList[multiThreadNo].size());
                                }
                            }else{
                                EachCategoryNewsList[multiThreadNo] = RssParse.parseUrlSource(Url, myUserAgent);
                            }
                            // Every category source continues at page 2, the same starting point
                            // the general tab uses.
                            commonParam.SetCategoryNewsListPage(multiThreadNo, 2);
                            handler.post(new Runnable() {
                                public void run() {
                                    newProgress++;
                                    if(newProgress*100/CATEGORY_URL_ENABLE_SIZE>10)
                                        progressBar.setProgress(newProgress*100/CATEGORY_URL_ENABLE_SIZE);//0~100%の間でセット
                                }
                            });
                        }catch (Exception e) {
                            Log.d("Debug Main", "URL Category" + e.getMessage());
                            newProgress++;
                            if(newProgress*100/CATEGORY_URL_ENABLE_SIZE>10)
                                progressBar.setProgress(newProgress*100/CATEGORY_URL_ENABLE_SIZE);
                        }
                    }
                };
                multiThread[i].start();
            }
        }
        for(int i = 0; i < FEED_RSS_URL.length; i++){
            if(!FEED_RSS_URL[i][2].equals("")) {
                multiThread[RSS_URL.length + i] = new MultiParseThread(RSS_URL.length + i, FEED_RSS_URL[i][2]) {
                    public void run() {
                        try {
                            CommonParam commonParam = CommonParam.getInstance();
                            EachCategoryNewsList[multiThreadNo] = RssParse.parseFeedUrlSource(Url,
                                    FEED_RSS_URL[multiThreadNo - RSS_URL.length][3], myUserAgent, 1);
                            // Waits for the general load to finish, both through CommonParam and
                            // through this instance's join thread. The feed dates recorded for
                            // each link are then copied onto these items; links with no recorded
                            // date keep their own.
                            if (EachCategoryNewsList[multiThreadNo] != null) {
                                commonParam.JoinMultiRssJoinThread();
                                if(multiRssJoinThread != null){
                                    multiRssJoinThread.join();
                                }
                                for (int i = 0; i < EachCategoryNewsList[multiThreadNo].size(); i++) {
                                    String dateTitle = commonParam.GetFeedNewsDate(multiThreadNo-RSS_URL.length
                                            , EachCategoryNewsList[multiThreadNo].get(i).getLink());
                                    if(dateTitle != null){
                                        EachCategoryNewsList[multiThreadNo].get(i).setPubDate(dateTitle);
                                    }
                                }
                            }
                            commonParam.SetFeedCategoryNewsListPage(multiThreadNo-RSS_URL.length, 2);
                            handler.post(new Runnable() {
                                public void run() {
                                    newProgress++;
                                    if(newProgress*100/CATEGORY_URL_ENABLE_SIZE>10)
                                        progressBar.setProgress(newProgress*100/CATEGORY_URL_ENABLE_SIZE);
                                }
                            });
                        } catch (Exception e) {
                            Log.d("Debug Main", "URL FEED Category:" + e.getMessage());
                            newProgress++;
                            if(newProgress*100/CATEGORY_URL_ENABLE_SIZE>10)
                                progressBar.setProgress(newProgress*100/CATEGORY_URL_ENABLE_SIZE);
                        }
                    }
                };
                multiThread[RSS_URL.length + i].start();
            }
        }
        // Joins only the threads created above, then filters and merges. The merge is posted to
        // the main thread once the filter has finished.
        multiCategoryJoinThread =  new MultiJoinThread(multiThread){
            public void run(){
                try {
                    for(int i = 0; i < RSS_URL.length; i++){
                        if(!RSS_URL[i][2].equals("")){
                            if(multiThread[i] != null){
                                multiThread[i].join();
                            }
                        }
                    }
                    for(int i = 0; i < FEED_RSS_URL.length; i++){
                        if(!FEED_RSS_URL[i][2].equals("")) {
                            if (multiThread[RSS_URL.length + i] != null) {
                                multiThread[RSS_URL.length + i].join();
                            }
                        }
                    }
                    // A copy of the per-source lists is saved through CommonParam before the title
                    // filter below removes entries.
                    commonParam.SaveDeepCopyNewsList(EachCategoryNewsList);
                    // 画像・動画関連のタイトル以外を除外
                    for(int i = 0; i < RSS_URL.length; i++) {
                        if (!RSS_URL[i][2].equals("")) {
                            if (EachCategoryNewsList[i] != null) {
                                // Only lists taken from the blog-wide RSS are narrowed to image,
                                // video and GIF titles by the pattern; lists from a separate
                                // category page are kept whole.
                                if(RSS_URL[i][2].equals(RSS_URL[i][0])){
                                    Pattern p = Pattern.compile("画像|動画|gif|GIF|ボケて|bokete|閲覧注意");
                                    for(int j = 0; j < EachCategoryNewsList[i].size(); j++){
                                        Matcher m = p.matcher(EachCategoryNewsList[i].get(j).getTitle());
                                        if(!m.find()){
                                            // After a removal the next item shifts into position
                                            // j, so j is stepped back to test it. For titles [A
                                            // with no match, B with a match], A is removed, j goes
                                            // to -1 and then 0, and B is tested and kept.
                                            EachCategoryNewsList[i].remove(j);
                                            j--;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    handler.post(new Runnable() {
                        public void run() {
                            progressBar.setProgress(0);
                            progressBar.setBackgroundColor(Color.argb(0,255,255,255));
                            categoryNewsListview.removeFooterView(progressBarView);
                            // Replaced by a new list object, so the adapter is rebuilt over it
                            // below.
                            categoryNewsList = RssParse.SortLatestRssItemNo(EachCategoryNewsList);
                            if(categoryNewsList.size() > 0) {
                                TextView textView = (TextView) footerCategoryListView.findViewById(R.id.footerView);
                                textView.setText("もっと読む");
                                categoryNewsListview.addFooterView(footerCategoryListView);
                            }else{
                                Toast.makeText(mActivity, "読み込み失敗", Toast.LENGTH_SHORT).show();
                            }
                            rowCategoryItemAdapter = new RowItemAdapter(mActivity, 0, categoryNewsList);
                            categoryNewsListview.setAdapter(rowCategoryItemAdapter); // ArrayAdapter
                            NextCategoryHtmlParse();
                            if(optionMenu != null)
                                optionMenu.findItem(R.id.action_update).setEnabled(true);
                        }
                    });
                } catch (Exception e) {
                    Log.d("Debug Main","Multi Join Category:"+e.getMessage());
                }
            }
        };
        multiCategoryJoinThread.start();
        commonParam.SetMultiCategoryJoinThread(multiCategoryJoinThread);
    }
    /**
     * Prefetches one more page per category source when the slot has at most searchThresholdSize
     * items, and may start from a null slot. Rows whose category URL is the blog top page through
     * "/?p=N", skip items the RSS supplied and keep only matching titles. Rows with a separate
     * category page append "?p=N" to that page's URL. Feed rows use "/page/N/" or "&paged=N".
     */
    public void NextCategoryHtmlParse(){
        for(int i = 0; i < RSS_URL.length; i++){
            if(!RSS_URL[i][2].equals("")){
                multiNextCategoryParseThread[i] = new MultiParseThread(i, RSS_URL[i][2]){
                    public void run(){
                        try {
                            CommonParam commonParam = CommonParam.getInstance();
                            List<RssItem> emptyList = new ArrayList<RssItem>();
                            List<String> layerUrlList = new ArrayList<String>();
                            int page;
                            if(RSS_URL[multiThreadNo][2].equals(RSS_URL[multiThreadNo][0])){
                                page = commonParam.GetCategoryNewsListPage(multiThreadNo);
                                // Unlike the general tab, a null slot is allowed here and is
                                // topped up like a short one.
                                if(EachCategoryNewsList[multiThreadNo] == null || EachCategoryNewsList[multiThreadNo].size() <= searchThresholdSize){
                                    String exRssUrl = Url + "/?p=" + page;
                                    List<RssItem> exRssList = RssParse.parseUrlSource(exRssUrl, myUserAgent);
                                    // 初回はRSSで取得済みの記事を読み飛ばす
                                    if(commonParam.IsNotFirstAddCategoryNews(multiThreadNo) == 0){
                                        int skip_rss_num = exRssList.size();
                                        int rss_num = commonParam.GetCategoryNewsListRss(multiThreadNo);
                                        if (exRssList.size() > rss_num) {
                                            exRssList.addAll(0, RssParse.parseUrlSource(Url + "/?p=1", myUserAgent));
                                            skip_rss_num = 0;
                                        } else if (exRssList.size() * page <= rss_num) {
                                            page++;
                                            exRssList = RssParse.parseUrlSource(Url + "/?p=" + page, myUserAgent);
                                            skip_rss_num *= 2;
                                        }
                                        int minus_rss_num = rss_num - skip_rss_num;
                                        if (minus_rss_num > 0) {
                                            exRssList.subList(0, minus_rss_num).clear();
                                        }
                                    }
                                    // The fetched page plus one is stored, and the page is
                                    // filtered to image and video titles before it is appended, so
                                    // the category list only gains matching articles.
                                    if(exRssList != null && exRssList.size() > 0) {
                                        commonParam.SetCategoryNewsListPage(multiThreadNo, ++page);
                                        if(RSS_URL[multiThreadNo][2].equals(RSS_URL[multiThreadNo][0])){
                                            Pattern p = Pattern.compile("画像|動画|gif|GIF|ボケて|bokete|閲覧注意");
                                            for(int j = 0; j < exRssList.size(); j++){
                                                Matcher m = p.matcher(exRssList.get(j).getTitle());
                                                if(!m.find()){
                                                    exRssList.remove(j);
                                                    j--;
                                                }
                                            }
                                        }
                                        if (EachCategoryNewsList[multiThreadNo] != null) {
                                            EachCategoryNewsList[multiThreadNo].addAll(exRssList);
                                        } else {
                                            EachCategoryNewsList[multiThreadNo] = exRssList;
                                        }
                                    }else if(EachCategoryNewsList[multiThreadNo] != null && EachCategoryNewsList[multiThreadNo].size() <= 0){
                                        EachCategoryNewsList[multiThreadNo] = null;
                                    }
                                }
                            }else{
                                // Separate category page: with page 2 stored after the initial
                                // load, the first prefetch requests Url + "?p=2", and each success
                                // advances the page by one.
                                page = commonParam.GetCategoryNewsListPage(multiThreadNo);
                                String next_url = "";
                                if (page > 1) {
                                    next_url= "?p="+page;
                                    if(RSS_URL[multiThreadNo][2].equals(RSS_URL[multiThreadNo][0])){
                                        next_url = "/" + next_url;
                                    }
                                }
                                if(EachCategoryNewsList[multiThreadNo] == null || EachCategoryNewsList[multiThreadNo].size() <= searchThresholdSize) {
                                    List<RssItem> exRssList = RssParse.parseUrlSource(Url + next_url, myUserAgent);
                                    if (exRssList != null && exRssList.size() > 0) {
                                        commonParam.SetCategoryNewsListPage(multiThreadNo, ++page);
                                        if (EachCategoryNewsList[multiThreadNo] != null) {
                                            EachCategoryNewsList[multiThreadNo].addAll(exRssList);
                                        } else {
                                            EachCategoryNewsList[multiThreadNo] = exRssList;
                                        }
                                    } else if (EachCategoryNewsList[multiThreadNo].size() <= 0) {
                                        EachCategoryNewsList[multiThreadNo] = null;
                                    }
                                }
                            }
                            handler.post(new Runnable() {
                                public void run() {

                                }
                            });
                        } catch (Exception e) {
                            Log.d("Debug Main", "URL Category:" + e.getMessage());
                        }
                    }
                };
                multiNextCategoryParseThread[i].start();
            }
        }
        // Feed category paging uses "/page/N/" after page 1, or "&paged=N" when the row's mode
        // column is "3".
        for(int i = 0; i < FEED_RSS_URL.length; i++) {
            if(!FEED_RSS_URL[i][2].equals("")) {
                multiNextCategoryParseThread[RSS_URL.length + i] = new MultiParseThread(RSS_URL.length + i, FEED_RSS_URL[i][2]) {
                    public void run() {
                        try {
                            CommonParam commonParam = CommonParam.getInstance();
                            List<RssItem> emptyList = new ArrayList<RssItem>();
                            int page = commonParam.GetFeedCategoryNewsListPage(multiThreadNo - RSS_URL.length);
                            String next_url = "";
                            if (page > 1) {
                                next_url = "/page/" + page + "/";
                                if(FEED_RSS_URL[multiThreadNo-RSS_URL.length][3].equals("3")) {
                                    next_url = "&paged=" + page;
                                }
                            }
                            if (EachCategoryNewsList[multiThreadNo].size() <= searchThresholdSize) {
                                List<RssItem> exRssList = RssParse.parseFeedUrlSource(Url + next_url,
                                        FEED_RSS_URL[multiThreadNo - RSS_URL.length][3], myUserAgent, 1);
                                if (exRssList != null && exRssList.size() > 0) {
                                    commonParam.SetFeedCategoryNewsListPage(multiThreadNo - RSS_URL.length, ++page);
                                    if (EachCategoryNewsList[multiThreadNo] != null) {
                                        EachCategoryNewsList[multiThreadNo].addAll(exRssList);
                                    } else {
                                        EachCategoryNewsList[multiThreadNo] = exRssList;
                                    }
                                } else if (EachCategoryNewsList[multiThreadNo].size() <= 0) {
                                    EachCategoryNewsList[multiThreadNo] = null;
                                }
                            }
                            handler.post(new Runnable() {
                                public void run() {

                                }
                            });
                        } catch (Exception e) {
                            Log.d("Debug Main", "URL FEED Category:" + e.getMessage());
                        }
                    }
                };
                multiNextCategoryParseThread[RSS_URL.length + i].start();
            }
        }
    }
    /**
     * Fetches the feed RSS again with one thread per FEED_RSS_URL row and replaces
     * multiRssJoinThread with a join over them. StartCategoryHtmlParse calls it before its own
     * threads, which then wait on that join.
     */
    private void UpdateFeedRssParse(){
        MultiParseThread [] multiThread = new MultiParseThread[FEED_RSS_URL.length];
        for(int i = 0; i < FEED_RSS_URL.length; i++){
            multiThread[i] = new MultiParseThread(i, FEED_RSS_URL[i][1]){
                public void run(){
                    try {
                        EachRssNewsList[multiThreadNo] = RssParse.parseFeedRssSource(multiThreadNo
                                , Url, myUserAgent, true);
                        handler.post(new Runnable() {
                            public void run() {

                            }
                        });
                    } catch (Exception e) {
                        Log.d("Debug Main", "Update RSS FEED:" + e.getMessage());
                    }
                }
            };
            multiThread[i].start();
        }
        multiRssJoinThread =  new MultiJoinThread(multiThread){
            public void run(){
                try {
                    for(int i = 0; i < FEED_RSS_URL.length; i++){
                        if(multiThread[i] != null){
                            multiThread[i].join();
                        }
                    }
                    handler.post(new Runnable() {
                        public void run() {

                        }
                    });
                } catch (Exception e) {
                    Log.d("Debug Main","Update Multi Join:"+e.getMessage());
                }
            }
        };
        multiRssJoinThread.start();
    }

    /**
     * Wires the favorites list: a tap opens the article without adding it to history, and a long
     * press asks whether to remove the entry at that position.
     */
    private void InitFavoriteNewsList(View root) {
        favoriteNewsListview = (ListView) root.findViewById(R.id.listView);
        rowFavoriteItemAdapter = new RegisterRowItemAdapter(mActivity, 0, favoriteNewsList);
        favoriteNewsListview.setAdapter(rowFavoriteItemAdapter);
        favoriteNewsListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {//リストの項目クリック
            // クリックした項目の位置を通知するコールバックを受け取るためのメソッド
            public void onItemClick(android.widget.AdapterView<?> adapterView, android.view.View view, int i, long l) {
                // The list is disabled for 1000 ms, so a second tap in that time cannot open
                // another viewer.
                favoriteNewsListview.setEnabled(false);
                new Handler().postDelayed(new Runnable(){
                    @Override
                    public void run() {
                        favoriteNewsListview.setEnabled(true);
                    }
                }, 1000);
                ListView listView = (ListView)adapterView; // タッチされたListView
                RssItem value =(RssItem)listView.getItemAtPosition(i);
                Intent intent = new Intent(mActivity, WebActivity.class);
                intent.putExtra("title", value.getTitle());
                intent.putExtra("link", value.getLink());

                startActivity(intent);// 別の画面を起動します
            }
        });
        favoriteNewsListview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // i is the position in the favorites adapter that RemoveFavoriteNewsList reads
                // before showing its dialog.
                RemoveFavoriteNewsList(mActivity, rowFavoriteItemAdapter, i);
                return true;
            }
        });
    }
    // お気に入りに追加、お気に入りから削除
    Activity TmpActivity;
    /**
     * TmpActivity, TmpAdapter and TmpRssItem carry the arguments of the latest add, remove or
     * block call into its dialog callbacks. Those callbacks read them only when a button is
     * pressed, so a later call made before then replaces the values they use.
     */
    RowItemAdapter TmpAdapter;
    RssItem TmpRssItem;
    /**
     * Asks for confirmation, then puts a copy of the article at the front of CommonParam's
     * favorites and saves it to dataStore.
     */
    public void AddFavoriteNewsList(Activity activity, RowItemAdapter rowItemAdapter, RssItem rssItem){
        TmpActivity = activity;
        TmpAdapter = rowItemAdapter;
        TmpRssItem = rssItem;
        new AlertDialog.Builder(activity)
                .setTitle("お気に入り追加")
                .setMessage("「"+TmpRssItem.getTitle()+"」\nをお気に入りに追加しますか？")
                .setPositiveButton("はい", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        RssItem addRssItem = new RssItem();
                        addRssItem.setTopTitle(TmpRssItem.getTopTitle());
                        addRssItem.setTitle(TmpRssItem.getTitle());
                        // The copy stores the displayed date as its pubDate.
                        addRssItem.setPubDate(TmpRssItem.getDisplayDate());
                        addRssItem.setLink(TmpRssItem.getLink());
                        CommonParam commonParam = CommonParam.getInstance();
                        favoriteNewsList = commonParam.GetFavoriteNewsList();
                        // A previous entry with the same link is removed first only when no
                        // adapter was given; calls that pass an adapter skip this step.
                        if(TmpAdapter == null) {
                            Set<String> linkList = new HashSet<>();
                            linkList.add(addRssItem.getLink());
                            for(int i = 0; i < favoriteNewsList.size(); i++){
                                RssItem infoRssItem = favoriteNewsList.get(i);
                                if(linkList.contains(infoRssItem.getLink())){
                                    favoriteNewsList.remove(i);
                                    break;
                                }
                            }
                        }
                        // The newest favorite goes to index 0; the adapter that was passed in is
                        // told to redraw, and the list is saved.
                        favoriteNewsList.add(0, addRssItem);
                        if(TmpAdapter != null) {
                            TmpAdapter.notifyDataSetChanged();
                        }
                        commonParam.UpdateFavoriteNewsList(favoriteNewsList, dataStore);
                        Toast.makeText(TmpActivity, "お気に入りに登録しました", Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton("いいえ", null)
                .show();
    }
    /**
     * Removes the first favorite whose link matches the given article's link, redraws the passed
     * adapter if there is one, and saves the list.
     */
    public void RemoveFavoriteNewsList(Activity activity, RowItemAdapter rowItemAdapter, RssItem rssItem){
        TmpActivity = activity;
        TmpAdapter = rowItemAdapter;
        TmpRssItem = rssItem;
        new AlertDialog.Builder(activity)
                .setTitle("お気に入り削除")
                .setMessage("「"+TmpRssItem.getTitle()+"」\nをお気に入りから削除しますか？")
                .setPositiveButton("はい", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        CommonParam commonParam = CommonParam.getInstance();
                        List<RssItem> infoNewsList = commonParam.GetFavoriteNewsList();
                        Set<String> linkList = new HashSet<>();
                        linkList.add(TmpRssItem.getLink());
                        for(int i = 0; i < infoNewsList.size(); i++){
                            RssItem infoRssItem = infoNewsList.get(i);
                            if(linkList.contains(infoRssItem.getLink())){
                                infoNewsList.remove(i);
                                break;
                            }
                        }
                        if(TmpAdapter != null) {
                            TmpAdapter.notifyDataSetChanged();
                        }
                        commonParam.UpdateFavoriteNewsList(infoNewsList, dataStore);
                        Toast.makeText(TmpActivity, "お気に入りから削除しました", Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton("いいえ", null)
                .show();

    }
    /**
     * index is a position in the pressed list's adapter (this tab's list or a search result). The
     * pressed entry is removed from the CommonParam list and from that adapter.
     */
    public void RemoveFavoriteNewsList(final Activity activity, final ArrayAdapter<RssItem> shownAdapter, int index){
        // The item is read from the shown adapter when the long press happens, so the dialog and
        // the removal refer to that item even if positions shift later.
        final RssItem removeItem = shownAdapter.getItem(index);
        new AlertDialog.Builder(activity)
                .setTitle("お気に入り削除")
                .setMessage("「"+removeItem.getTitle()+"」\nをお気に入りから削除しますか？")
                .setPositiveButton("はい", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        CommonParam commonParam = CommonParam.getInstance();
                        favoriteNewsList = commonParam.GetFavoriteNewsList();
                        // List.remove(Object) and ArrayAdapter.remove both find the item with
                        // equals on RssItem; the trimmed list is then saved to dataStore.
                        favoriteNewsList.remove(removeItem);
                        shownAdapter.remove(removeItem);
                        commonParam.UpdateFavoriteNewsList(favoriteNewsList, dataStore);
                        Toast.makeText(activity, "お気に入りから削除しました", Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton("いいえ", null)
                .show();
    }
    /**
     * Adds the article's blog, by link and top title, to BlogFilter after confirmation; the dialog
     * says it takes effect at the next list refresh.
     */
    public void AddBlockBlogList(Activity activity, RssItem rssItem){
        TmpActivity = activity;
        TmpRssItem = rssItem;
        new AlertDialog.Builder(activity)
                .setTitle("ブログの非表示")
                .setMessage("「"+TmpRssItem.getTopTitle()+"」\nのブログを記事一覧から非表示にしますか？（次回の記事一覧更新時に反映されます）")
                .setPositiveButton("はい", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        BlogFilter.getInstance().AddBlockBlogList(TmpRssItem.getLink(), TmpRssItem.getTopTitle());
                        Toast.makeText(TmpActivity, "非表示設定にしました", Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton("いいえ", null)
                .show();
    }
    /**
     * Menu for an article that is not a favorite: choice 0 asks to add it to favorites, choice 1
     * asks to hide its blog.
     */
    public void AddFavoriteNewsOrAddBlockBlog(Activity activity, RowItemAdapter rowItemAdapter, RssItem rssItem){
        String [] commands = {
                "お気に入りに追加",
                "このブログの記事を非表示"
        };
        TmpActivity = activity;
        TmpAdapter = rowItemAdapter;
        TmpRssItem = rssItem;
        new AlertDialog.Builder(activity)
                .setTitle("記事の設定")
                .setItems(commands, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch(which){
                            case 0:
                                AddFavoriteNewsList(TmpActivity, TmpAdapter, TmpRssItem);
                                break;
                            case 1:
                                AddBlockBlogList(TmpActivity, TmpRssItem);
                                break;
                        }
                    }
                })
                .show();
    }
    /**
     * Menu for an article already in favorites: choice 0 asks to remove it, choice 1 asks to hide
     * its blog.
     */
    public void RemoveFavoriteNewsOrAddBlockBlog(Activity activity, RowItemAdapter rowItemAdapter, RssItem rssItem){
        String [] commands = {
                "お気に入りから削除",
                "このブログの記事を非表示"
        };
        TmpActivity = activity;
        TmpAdapter = rowItemAdapter;
        TmpRssItem = rssItem;
        new AlertDialog.Builder(activity)
                .setTitle("記事の設定")
                .setItems(commands, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch(which){
                            case 0:
                                RemoveFavoriteNewsList(TmpActivity, TmpAdapter, TmpRssItem);
                                break;
                            case 1:
                                AddBlockBlogList(TmpActivity, TmpRssItem);
                                break;
                        }
                    }
                })
                .show();
    }
    // 閲覧履歴更新、閲覧履歴削除
    private void InitHistoryNewsList(View root) {
        // Wires the history list like the favorites list: a tap opens the article, and a long
        // press asks whether to remove the entry at that position.
        historyNewsListview = (ListView) root.findViewById(R.id.listView);
        rowHistoryItemAdapter = new RegisterRowItemAdapter(mActivity, 0, historyNewsList);
        historyNewsListview.setAdapter(rowHistoryItemAdapter);
        historyNewsListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {//リストの項目クリック
            // クリックした項目の位置を通知するコールバックを受け取るためのメソッド
            public void onItemClick(android.widget.AdapterView<?> adapterView, android.view.View view, int i, long l) {
                // The list is disabled for 1000 ms, so a second tap in that time cannot open
                // another viewer.
                historyNewsListview.setEnabled(false);
                new Handler().postDelayed(new Runnable(){
                    @Override
                    public void run() {
                        historyNewsListview.setEnabled(true);
                    }
                }, 1000);
                ListView listView = (ListView)adapterView; // タッチされたListView
                RssItem value =(RssItem)listView.getItemAtPosition(i);
                Intent intent = new Intent(mActivity, WebActivity.class);
                intent.putExtra("title", value.getTitle());
                intent.putExtra("link", value.getLink());

                startActivity(intent);// 別の画面を起動します
            }
        });
        historyNewsListview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                RemoveHistoryNewsList(mActivity, rowHistoryItemAdapter, i);
                return true;
            }
        });
    }
    /**
     * Moves the article to the front of history: any entry with the same link is removed, and a
     * fresh copy with the displayed date is inserted at index 0 and saved. For example, opening Y
     * in [X, Y, Z] gives [Y, X, Z].
     */
    public void AddHistoryNewsList(RssItem rssItem){
        RssItem addRssItem = new RssItem();
        addRssItem.setTopTitle(rssItem.getTopTitle());
        addRssItem.setTitle(rssItem.getTitle());
        addRssItem.setPubDate(rssItem.getDisplayDate());
        addRssItem.setLink(rssItem.getLink());
        CommonParam commonParam = CommonParam.getInstance();
        historyNewsList = commonParam.GetHistoryNewsList();
        Set<String> linkList = new HashSet<>();
        linkList.add(rssItem.getLink());
        for(int i = 0; i < historyNewsList.size(); i++){
            RssItem infoRssItem = historyNewsList.get(i);
            if(linkList.contains(infoRssItem.getLink())){
                historyNewsList.remove(i);
                break;
            }
        }
        historyNewsList.add(0, addRssItem);
        commonParam.UpdateHistoryNewsList(historyNewsList, dataStore);
    }
    /**
     * index is a position in the pressed list's adapter, removed from the CommonParam list and
     * from that adapter when confirmed.
     */
    public void RemoveHistoryNewsList(final Activity activity, final ArrayAdapter<RssItem> shownAdapter, int index){
        // As in the favorites variant, the item is fixed when the long press happens and is
        // removed from both CommonParam's history and the shown adapter when the removal is
        // confirmed.
        final RssItem removeItem = shownAdapter.getItem(index);
        new AlertDialog.Builder(activity)
                .setTitle("閲覧履歴削除")
                .setMessage("「"+removeItem.getTitle()+"」\nを閲覧履歴から削除しますか？")
                .setPositiveButton("はい", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        CommonParam commonParam = CommonParam.getInstance();
                        historyNewsList = commonParam.GetHistoryNewsList();
                        historyNewsList.remove(removeItem);
                        shownAdapter.remove(removeItem);
                        commonParam.UpdateHistoryNewsList(historyNewsList, dataStore);
                        Toast.makeText(activity, "閲覧履歴から削除しました", Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton("いいえ", null)
                .show();
    }

    // 記事一覧通知
    private void NotifyAdapterNewsList(int index){
        // Redraws the current tab after returning to it. Tabs 1 and 2 notify only when their list
        // is non-empty, since their adapter is set only when a load produces articles. Tabs 3 and
        // 4 notify their adapters if those exist.
        switch (index) {
            case 1:
                if(newsList.size() > 0) {
                    rowItemAdapter.notifyDataSetChanged();
                }
                break;
            case 2:
                if(categoryNewsList.size() > 0) {
                    rowCategoryItemAdapter.notifyDataSetChanged();
                }
                break;
            case 3:
                // Rebinding the field does not change the adapter's list; the adapter already
                // shows CommonParam's favorites list, to which createTab bound it.
                favoriteNewsList = CommonParam.getInstance().GetFavoriteNewsList();
                if(rowFavoriteItemAdapter != null) {
                    rowFavoriteItemAdapter.notifyDataSetChanged();
                }
                break;
            case 4:
                historyNewsList = CommonParam.getInstance().GetHistoryNewsList();
                if(rowHistoryItemAdapter != null) {
                    rowHistoryItemAdapter.notifyDataSetChanged();
                }
                break;
        }
    }
    /**
     * Builds the menu once per fragment and shows the items that fit this tab: update for tabs 1
     * and 2, clear-all for favorites or history.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        super.onCreateOptionsMenu(menu, inflater);
        optionMenu = menu;
        inflater.inflate(R.menu.bottom_nav_menu, optionMenu);
        //(ページ;1 2 3 4　：全般記事 カテゴリ記事 お気に入り 閲覧履歴)
        switch (pageViewModel.getIndex()){
            case 1:
            case 2:
                optionMenu.findItem(R.id.action_update).setVisible(true);
                optionMenu.findItem(R.id.navigation_all_favorite_clear).setVisible(false);
                optionMenu.findItem(R.id.navigation_all_history_clear).setVisible(false);
                break;
            case 3:
                optionMenu.findItem(R.id.action_update).setVisible(false);
                optionMenu.findItem(R.id.navigation_all_favorite_clear).setVisible(true);
                optionMenu.findItem(R.id.navigation_all_history_clear).setVisible(false);
                break;
            case 4:
                optionMenu.findItem(R.id.action_update).setVisible(false);
                optionMenu.findItem(R.id.navigation_all_favorite_clear).setVisible(false);
                optionMenu.findItem(R.id.navigation_all_history_clear).setVisible(true);
                break;
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles the options menu. Refresh, clear-all, search, help, review and settings each
        // return true once handled; any other item falls through to the superclass.
        switch (item.getItemId()) {
            case R.id.action_update:
                //(ページ;1 2 3 4　：全般記事 カテゴリ記事 お気に入り 閲覧履歴)
                switch (pageViewModel.getIndex()){
                    case 1:
                        Toast.makeText(mActivity, "全般記事\n再読み込み中", Toast.LENGTH_SHORT).show();
                        // The contents of every slot in both per-source arrays are cleared; the
                        // list objects stay in place. The reload then fills the slots again.
                        for(int i = 0; i < RSS_URL.length + FEED_RSS_URL.length; i++){
                            if(EachRssNewsList[i] != null)
                                EachRssNewsList[i].clear();
                            if(EachCategoryNewsList[i] != null)
                                EachCategoryNewsList[i].clear();
                        }
                        // false makes every row fetch its RSS again instead of reusing the
                        // category lists.
                        this.StartRssParse(false);
                        break;
                    case 2:
                        // Refreshes the category tab; the toast reads "image/GIF related articles,
                        // reloading".
                        Toast.makeText(mActivity, "画像・GIF関連記事\n再読み込み中", Toast.LENGTH_SHORT).show();
                        for(int i = 0; i < RSS_URL.length + FEED_RSS_URL.length; i++){
                            if(EachRssNewsList[i] != null)
                                EachRssNewsList[i].clear();
                            if(EachCategoryNewsList[i] != null)
                                EachCategoryNewsList[i].clear();
                        }
                        this.StartCategoryHtmlParse(false);
                        break;
                }
                return true;
            case R.id.navigation_all_favorite_clear:
                // After confirmation, CommonParam's favorites list is emptied in place, a new
                // adapter is bound over it, and the empty list is saved.
                new AlertDialog.Builder(mActivity)
                        .setTitle("お気に入り全削除")
                        .setMessage("お気に入りを全削除しますか？")
                        .setPositiveButton("はい", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                CommonParam commonParam = CommonParam.getInstance();
                                favoriteNewsList = commonParam.GetFavoriteNewsList();
                                favoriteNewsList.clear();
                                rowFavoriteItemAdapter = new RegisterRowItemAdapter(mActivity, 0, favoriteNewsList);
                                favoriteNewsListview.setAdapter(rowFavoriteItemAdapter);
                                commonParam.UpdateFavoriteNewsList(favoriteNewsList, dataStore);
                                Toast.makeText(mActivity, "全て削除しました", Toast.LENGTH_SHORT).show();
                            }
                        })
                        .setNegativeButton("いいえ", null)
                        .show();
                return true;
            case R.id.navigation_all_history_clear:
                // Same as clearing favorites, for history.
                new AlertDialog.Builder(mActivity)
                        .setTitle("閲覧履歴全削除")
                        .setMessage("閲覧履歴を全削除しますか？")
                        .setPositiveButton("はい", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                CommonParam commonParam = CommonParam.getInstance();
                                historyNewsList = commonParam.GetHistoryNewsList();
                                historyNewsList.clear();
                                rowHistoryItemAdapter = new RegisterRowItemAdapter(mActivity, 0, historyNewsList);
                                historyNewsListview.setAdapter(rowHistoryItemAdapter);
                                commonParam.UpdateHistoryNewsList(historyNewsList, dataStore);
                                Toast.makeText(mActivity, "全て削除しました", Toast.LENGTH_SHORT).show();
                            }
                        })
                        .setNegativeButton("いいえ", null)
                        .show();
                return true;
            case R.id.navigation_search:
                // Keyword box for the search dialog, with a light grey hint colour.
                final EditText inputText = new EditText(mActivity);
                int color = 0xFFCCCCCC;
                inputText.setHintTextColor(color);
                inputText.setHint("キーワード入力");
                // The tab name shown in the dialog comes from the tab's string resource.
                String searchTabName = "";
                switch (pageViewModel.getIndex()){
                    case 1:
                        searchTabName = getResources().getString(R.string.tab_text_1);
                        break;
                    case 2:
                        searchTabName = getResources().getString(R.string.tab_text_2);
                        break;
                    case 3:
                        searchTabName = getResources().getString(R.string.tab_text_3);
                        break;
                    case 4:
                        searchTabName = getResources().getString(R.string.tab_text_4);
                        break;
                }
                new AlertDialog.Builder(mActivity)
                        .setTitle("キーワード検索")
                        .setMessage("入力したキーワードを含む記事を「"+searchTabName+"」から検索します。")
                        .setView(inputText)
                        .setPositiveButton("検索", new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton){
                                String keyword = inputText.getText().toString();
                                String message = "";
                                CommonParam commonParam = CommonParam.getInstance();
                                // An empty keyword is refused with a message dialog instead of
                                // opening the search screen.
                                if(keyword.equals("")){
                                    message = "キーワードを入力してください。";
                                }else{
                                    try {
                                        // 全部の取得完了を待つ
                                        for (int i = 0; i < multiNextParseThread.length; i++) {
                                            if (multiNextParseThread[i] != null)
                                                multiNextParseThread[i].join();
                                        }
                                    } catch (Exception e) {
                                        Log.d("Debug Main", "Multi Join search" + e.getMessage());
                                    }
                                    // 検索画面用にリストを保持
                                    commonParam.SaveNewsList(EachRssNewsList, newsList, EachCategoryNewsList, categoryNewsList, favoriteNewsList, historyNewsList);
                                    Intent intent = new Intent(mActivity, SearchActivity.class);
                                    intent.putExtra("keyword", keyword);
                                    // The tab index is sent as a string extra.
                                    intent.putExtra("tab_index", Integer.toString(pageViewModel.getIndex()));
                                    startActivity(intent);
                                }
                                if(message.length() > 0){
                                    new AlertDialog.Builder(mActivity)
                                            .setTitle("検索できません")
                                            .setMessage(message)
                                            .setPositiveButton("はい", null)
                                            .show();
                                }
                            }
                        }).setNegativeButton("キャンセル", null).show();
                return true;
            case R.id.navigation_help:
                // Opens the help page with ACTION_VIEW in whatever app handles the link.
                Uri uri = Uri.parse("https://app-help.example/appweb/drarivex.html");
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                return true;
            case R.id.navigation_review:
                // Opens the app's store page with ACTION_VIEW.
                Uri uri2 = Uri.parse("https://play.google.com/store/apps/details?id=com.drarivex.android");
                startActivity(new Intent(Intent.ACTION_VIEW, uri2));
                return true;
            case R.id.navigation_settings:
                Intent intent = new Intent(mActivity, SettingPreferenceActivity.class);
                startActivity(intent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        //新たな活動が開始、戻ってきたとき呼ばれるメソッド
        super.onResume();
        // The limits are read from the default preferences, which the settings screen opened from
        // the menu is expected to edit.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mActivity);
        updateNewsSetting(sharedPref);
        // Puts back the normal top-up threshold that InitHtmlParseForOtherActivity may have raised
        // to 10.
        searchThresholdSize = 5;
        //各タブ通知処理
        NotifyAdapterNewsList(pageViewModel.getIndex());
    }

    // お気に入り・閲覧履歴の最大件数を設定
    private void updateNewsSetting(SharedPreferences sharedPref) {
        // The limits are stored as strings and parsed here, with "100" as the default for each; a
        // value that is not an integer makes Integer.parseInt throw.
        int maxFavoriteNews = Integer.parseInt(sharedPref.getString("key_list_num_of_favorite","100"));
        int maxHistoryNews = Integer.parseInt(sharedPref.getString("key_list_num_of_history","100"));
        CommonParam commonParam = CommonParam.getInstance();
        commonParam.SetMaxFavoriteNews(maxFavoriteNews);
        commonParam.SetMaxHistoryNews(maxHistoryNews);
        SharedPreferences.Editor edtor = sharedPref.edit();
        // Every key starting with "BlogFilter:" is removed from the default preferences. The
        // removals are queued in the editor and written only by commit after the loop, so
        // iterating getAll() is not disturbed.
        for(Map.Entry<String, ?> entry : sharedPref.getAll().entrySet()){
            if (entry.getKey().startsWith("BlogFilter:")) {
                edtor.remove(entry.getKey());
            }
        }
        edtor.commit();
    }
    /**
     * Returns null until some instance has run onCreate, and the most recently created tab
     * afterwards.
     */
    public static PlaceholderFragment getInstance(){
        return instance;
    }
}

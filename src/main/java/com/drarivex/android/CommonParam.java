/*
 * Keeps app-wide state in one shared instance: the favorite and history lists stored as JSON in
 * SharedPreferences, references to the lists the search screen reads back, the fetch join threads,
 * per-source paging counters and feed date and hour tables. The Update methods copy a list in, cut
 * it to its maximum and write it out; the Load methods with a SharedPreferences argument read it
 * back. Each Init method must run before the matching per-index Set and Get calls, because the
 * counter arrays start at length zero and the feed date list starts empty. The feed date and hour
 * methods are synchronized on the instance.
 */
package com.drarivex.android;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// アプリ共通の状態（お気に入り・閲覧履歴・ページ情報・検索画面用のリスト）
public class CommonParam {

    // バナー広告のID
    private static final String ADG_LOCATION_ID = "drarivex_banner";
    // タイトルでマスクする語
    private static final String[] SENSITIVE_WORDS = {"死ね", "殺す", "氏ね", "ちんこ", "まんこ", "セックス"};

    /**
     * The date pattern applies to any Date fields that Gson writes to or reads from the saved
     * JSON.
     */
    private final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    /**
     * These two lists are the live instances handed out by the getters, so callers and updateList
     * work on the same objects.
     */
    private final List<RssItem> favoriteNewsList = new ArrayList<>();
    private final List<RssItem> historyNewsList = new ArrayList<>();
    /**
     * Upper bounds for the two lists; trimList cuts entries from the end until the size is at most
     * this.
     */
    private int maxFavoriteNews = 100;
    private int maxHistoryNews = 100;
    private boolean isAlarmWakeUp = false;

    // 検索画面用に保持するリスト
    private List<RssItem>[] eachNewsList;
    /**
     * These fields hold the caller's own references, set together by SaveNewsList; no copy is made
     * except in SaveDeepCopyNewsList.
     */
    private List<RssItem> newsList;
    private List<RssItem>[] eachCategoryNewsList;
    private List<RssItem> categoryNewsList;
    private List<RssItem> savedFavoriteNewsList;
    private List<RssItem> savedHistoryNewsList;

    private MultiJoinThread multiRssJoinThread;
    private MultiJoinThread multiCategoryJoinThread;

    /**
     * Per source: the next page, the RSS item count, and how many pages were added since the init.
     * The page set right after the RSS fetch does not count as added.
     */
    private static class ListInfo {
        /**
         * Zero-length arrays until init, so any index used before init throws
         * ArrayIndexOutOfBoundsException.
         */
        int[] page = new int[0];
        int[] rss = new int[0];
        int[] added = new int[0];

        /**
         * Replaces all three arrays with zeroed ones of the new size, resetting every counter.
         */
        void init(int size) {
            page = new int[size];
            rss = new int[size];
            added = new int[size];
        }

        /**
         * Worked example: after init, page[i] is 0; setPage(i, 2) leaves added[i] at 0, then
         * setPage(i, 3) raises it to 1. A page set back to 0 makes the next set uncounted again.
         */
        void setPage(int idx, int newPage) {
            if (page[idx] != 0) {
                added[idx]++;
            }
            page[idx] = newPage;
        }
    }

    /**
     * Four independent trackers; only page accessors exist for feedCategoryInfo.
     */
    private final ListInfo newsInfo = new ListInfo();
    private final ListInfo categoryInfo = new ListInfo();
    private final ListInfo feedNewsInfo = new ListInfo();
    private final ListInfo feedCategoryInfo = new ListInfo();

    // Feed用: リンク毎の日時、日付毎の作成時（ブログトップURL → 日付 → 時）
    private List<Map<String, String>> feedNewsDate = new ArrayList<>();
    /**
     * Rebuilt by InitFeedCreatedHour; keyed by a feed's top URL, then by the date part of a
     * display date.
     */
    private final Map<String, Map<String, String>> feedCreatedHour = new HashMap<>();
    /**
     * Maps a category feed URL (index 2 of a feed entry) to that feed's top URL (index 0).
     */
    private final Map<String, String> feedCategoryTopUrl = new HashMap<>();

    // Singleton
    private static final CommonParam INSTANCE = new CommonParam();

    /**
     * Private so the single INSTANCE is the only object.
     */
    private CommonParam() {
    }

    public static CommonParam getInstance() {
        return INSTANCE;
    }

    public void SetAlarmWakeUp() {
        isAlarmWakeUp = true;
    }

    public String GetAdgLocationId() {
        return ADG_LOCATION_ID;
    }

    /**
     * Each listed word is replaced by asterisks of the same length: new String(new char[n]) makes
     * n NUL characters, which are then turned into '*', so a two-character word becomes "**". A
     * null title is returned as null.
     */
    public String ReplaceSensitiveWord(String text) {
        if (text == null) {
            return null;
        }
        for (String word : SENSITIVE_WORDS) {
            text = text.replace(word, new String(new char[word.length()]).replace('\0', '*'));
        }
        return text;
    }

    // お気に入り・閲覧履歴
    public List<RssItem> GetFavoriteNewsList() {
        return favoriteNewsList;
    }

    public List<RssItem> GetHistoryNewsList() {
        return historyNewsList;
    }

    public void LoadFavoriteNewsList(SharedPreferences sharedPreferences) {
        loadList(sharedPreferences, "SaveFavoriteNewsList", favoriteNewsList);
    }

    public void LoadHistoryNewsList(SharedPreferences sharedPreferences) {
        loadList(sharedPreferences, "SaveHistoryNewsList", historyNewsList);
    }

    public void UpdateFavoriteNewsList(List<RssItem> list, SharedPreferences sharedPreferences) {
        updateList(list, favoriteNewsList, maxFavoriteNews, sharedPreferences, "SaveFavoriteNewsList");
    }

    public void UpdateHistoryNewsList(List<RssItem> list, SharedPreferences sharedPreferences) {
        updateList(list, historyNewsList, maxHistoryNews, sharedPreferences, "SaveHistoryNewsList");
    }

    /**
     * The cut happens only in memory; the stored JSON keeps the longer list until the next Update
     * call writes it.
     */
    public void SetMaxFavoriteNews(int max) {
        maxFavoriteNews = max;
        trimList(favoriteNewsList, max);
    }

    public void SetMaxHistoryNews(int max) {
        maxHistoryNews = max;
        trimList(historyNewsList, max);
    }

    /**
     * getString falls back to an empty string, for which Gson returns null, so a missing key
     * leaves the target empty. Malformed JSON throws from fromJson before clear, leaving the old
     * contents in place.
     */
    private void loadList(SharedPreferences sharedPreferences, String key, List<RssItem> target) {
        List<RssItem> saved = gson.fromJson(sharedPreferences.getString(key, ""),
                new TypeToken<List<RssItem>>(){}.getType());
        target.clear();
        if (saved != null) {
            target.addAll(saved);
        }
    }

    // 最大件数を超えた古い記事（末尾）を削除して保存する
    private void updateList(List<RssItem> list, List<RssItem> target, int max,
                            SharedPreferences sharedPreferences, String key) {
        // The caller may pass the live list itself, as returned by the getters; clearing it first
        // would empty both before addAll, so the copy is skipped when they are the same object.
        if (list != target) {
            target.clear();
            target.addAll(list);
        }
        trimList(target, max);
        // commit writes synchronously, so the saved JSON matches the trimmed list when this
        // returns.
        sharedPreferences.edit().putString(key, gson.toJson(target)).commit();
    }

    private void trimList(List<RssItem> list, int max) {
        // Math.max keeps the bound at 0 or more: with max -1 the loop stops at an empty list
        // instead of calling remove(-1).
        while (list.size() > Math.max(max, 0)) {
            // The end of the list is dropped, so entries near the front survive the cut.
            list.remove(list.size() - 1);
        }
    }

    // 検索画面用にリストを保持
    public void SaveNewsList(List<RssItem>[] eachRss, List<RssItem> news, List<RssItem>[] eachCategory,
                             List<RssItem> category, List<RssItem> favorite, List<RssItem> history) {
        eachNewsList = eachRss;
        newsList = news;
        eachCategoryNewsList = eachCategory;
        categoryNewsList = category;
        savedFavoriteNewsList = favorite;
        savedHistoryNewsList = history;
    }

    /**
     * Keeps a copy of the category tab's per-source lists as fetched, for the general tab's first
     * load.
     */
    @SuppressWarnings("unchecked")
    public void SaveDeepCopyNewsList(List<RssItem>[] eachCategory) {
        // A generic array cannot be created directly, hence the raw ArrayList array and the
        // unchecked warning suppression.
        List<RssItem>[] copy = new ArrayList[eachCategory.length];
        for (int i = 0; i < eachCategory.length; i++) {
            // Null slots stay null. Each list is new but shares its RssItem objects, so later adds
            // or removes on the source lists do not show here, while changes inside an item do.
            if (eachCategory[i] != null) {
                copy[i] = new ArrayList<>(eachCategory[i]);
            }
        }
        // This replaces whatever SaveNewsList stored for the category lists.
        eachCategoryNewsList = copy;
    }

    public List<RssItem>[] LoadEachNewsList() {
        return eachNewsList;
    }

    public List<RssItem> LoadNewsList() {
        return newsList;
    }

    public List<RssItem>[] LoadEachCategoryNewsList() {
        return eachCategoryNewsList;
    }

    public List<RssItem> LoadCategoryNewsList() {
        return categoryNewsList;
    }

    public List<RssItem> LoadFavoriteNewsList() {
        return savedFavoriteNewsList;
    }

    public List<RssItem> LoadHistoryNewsList() {
        return savedHistoryNewsList;
    }

    // 読み込みスレッド
    public void SetMultiRssJoinThread(MultiJoinThread thread) {
        multiRssJoinThread = thread;
    }

    public void SetMultiCategoryJoinThread(MultiJoinThread thread) {
        multiCategoryJoinThread = thread;
    }

    public void JoinMultiRssJoinThread() {
        join(multiRssJoinThread);
    }

    public void JoinMultiCategoryJoinThread() {
        join(multiCategoryJoinThread);
    }

    /**
     * Blocks the calling thread until the given fetch round's thread ends; a thread never set is
     * skipped.
     */
    private void join(Thread thread) {
        try {
            if (thread != null) {
                thread.join();
            }
        } catch (InterruptedException e) {
            // On interrupt the wait ends early and the method returns without the thread having
            // finished.
            Log.d("Debug CommonParam", "Join:" + e.getMessage());
        }
    }

    // ページ情報
    public void InitNewsListInfo(int size) {
        newsInfo.init(size);
    }

    public void InitFeedNewsListInfo(int size) {
        feedNewsInfo.init(size);
    }

    public void InitCategoryNewsListInfo(int size) {
        categoryInfo.init(size);
    }

    public void InitFeedCategoryNewsListInfo(int size) {
        feedCategoryInfo.init(size);
    }

    /**
     * idx must be below the size given to InitNewsListInfo.
     */
    public void SetNewsListRss(int idx, int count) {
        newsInfo.rss[idx] = count;
    }

    public void SetNewsListPage(int idx, int page) {
        newsInfo.setPage(idx, page);
    }

    public int GetNewsListPage(int idx) {
        return newsInfo.page[idx];
    }

    public int GetNewsListRss(int idx) {
        return newsInfo.rss[idx];
    }

    /**
     * Returns the count itself; 0 means no page beyond the first has been set since init.
     */
    public int IsNotFirstAddNews(int idx) {
        return newsInfo.added[idx];
    }

    public void SetCategoryNewsListRss(int idx, int count) {
        categoryInfo.rss[idx] = count;
    }

    public void SetCategoryNewsListPage(int idx, int page) {
        categoryInfo.setPage(idx, page);
    }

    public int GetCategoryNewsListPage(int idx) {
        return categoryInfo.page[idx];
    }

    public int GetCategoryNewsListRss(int idx) {
        return categoryInfo.rss[idx];
    }

    public int IsNotFirstAddCategoryNews(int idx) {
        return categoryInfo.added[idx];
    }

    public void SetFeedNewsListRss(int idx, int count) {
        feedNewsInfo.rss[idx] = count;
    }

    public void SetFeedNewsListPage(int idx, int page) {
        feedNewsInfo.setPage(idx, page);
    }

    public int GetFeedNewsListPage(int idx) {
        return feedNewsInfo.page[idx];
    }

    public int GetFeedNewsListRss(int idx) {
        return feedNewsInfo.rss[idx];
    }

    public int IsNotFirstAddFeedNews(int idx) {
        return feedNewsInfo.added[idx];
    }

    public void SetFeedCategoryNewsListPage(int idx, int page) {
        feedCategoryInfo.setPage(idx, page);
    }

    public int GetFeedCategoryNewsListPage(int idx) {
        return feedCategoryInfo.page[idx];
    }

    // Feed用の日時
    public void InitFeedNewsDate(int size) {
        // Replaces the list, so every link and date recorded before is dropped; size must cover
        // every postId used later.
        feedNewsDate = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            feedNewsDate.add(new HashMap<String, String>());
        }
    }

    public synchronized void SetFeedNewsDate(int postId, String link, String pubDate) {
        // Throws IndexOutOfBoundsException when postId is not below the size given to
        // InitFeedNewsDate.
        feedNewsDate.get(postId).put(link, pubDate);
    }

    public synchronized String GetFeedNewsDate(int postId, String link) {
        return feedNewsDate.get(postId).get(link);
    }

    /**
     * Records, per feed top URL and date, the hour of the newest RSS item of that date, for pages
     * that show only dates. Feed j's items are in each[rssCount + j].
     */
    public synchronized void InitFeedCreatedHour(String[][] feedUrls, List<RssItem>[] each, int rssCount) {
        feedCreatedHour.clear();
        for (int j = 0; j < feedUrls.length; j++) {
            Map<String, String> hours = new HashMap<>();
            // RSS sources fill the first rssCount slots of each, so feed j is read at rssCount +
            // j.
            List<RssItem> items = each[rssCount + j];
            // A null list for a feed still stores an empty map for it.
            for (int k = 0; items != null && k < items.size(); k++) {
                String date = items.get(k).getDisplayDate();
                // For a display date shaped YYYY-MM-DD HH:mm, the key is YYYY-MM-DD and the stored
                // hour is HH. Only the first item per date in list order is kept, and dates
                // shorter than 13 characters are skipped.
                if (date.length() >= 13 && !hours.containsKey(date.substring(0, 10))) {
                    hours.put(date.substring(0, 10), date.substring(11, 13));
                }
            }
            // Column 0 of each feed entry is the key that GetFeedCreatedHour looks up.
            feedCreatedHour.put(feedUrls[j][0], hours);
        }
    }

    public synchronized void InitFeedCategoryCreatedHour(String[][] feedUrls) {
        feedCategoryTopUrl.clear();
        for (String[] feedUrl : feedUrls) {
            feedCategoryTopUrl.put(feedUrl[2], feedUrl[0]);
        }
    }

    public synchronized String GetFeedCreatedHour(String baseUrl, String pubDate, int type) {
        Map<String, String> hours = feedCreatedHour.get(baseUrl);
        String hour = hours == null ? null : hours.get(pubDate);
        // An unknown URL or date gives "00".
        return hour == null ? "00" : hour;
    }

    public synchronized String GetFeedCategoryCreatedHour(String baseUrl, String pubDate, int type) {
        String topUrl = feedCategoryTopUrl.get(baseUrl);
        // A category URL with no recorded top URL is looked up as given.
        return GetFeedCreatedHour(topUrl == null ? baseUrl : topUrl, pubDate, type);
    }
}

/*
 * End-to-end Robolectric tests that start MainActivity against a local copy of the sample blogs
 * and act as a user would. Before each test, the sample folder is copied to a fresh temporary
 * folder, so a test can rewrite feed files without touching the source; AppDriver then serves that
 * copy, and the server is stopped after each test. Tests tap rows, long-press for dialogs and
 * click menu items, then check rows, toasts, started intents and saved preferences. CommonParam
 * and BlogFilter are singletons shared by every test in the process, so tests that block a blog
 * unblock it again in a finally block.
 */
package com.drarivex.android;

import static com.drarivex.android.AppDriver.answerDialog;
import static com.drarivex.android.AppDriver.click;
import static com.drarivex.android.AppDriver.listView;
import static com.drarivex.android.AppDriver.longPress;
import static com.drarivex.android.AppDriver.rowView;
import static com.drarivex.android.AppDriver.rows;
import static com.drarivex.android.AppDriver.section;
import static com.drarivex.android.AppDriver.startApp;
import static com.drarivex.android.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.drarivex.android.ui.main.PlaceholderFragment;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.stream.Stream;

/** Jobs 1 to 11 and 16, run from MainActivity against the sample blogs. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private HttpServer server;
    /**
     * Temporary copy of the sample blogs, served by server and edited by tests that need changed
     * feeds.
     */
    private File blogs;

    @Before
    public void serveSampleBlogs() throws Exception {
        blogs = Files.createTempDirectory("blogs").toFile();
        Path source = new File("stubs/sample-blogs").toPath();
        try (Stream<Path> files = Files.walk(source)) {
            // Files.walk lists a directory before its contents, so each directory exists before
            // files are copied into it. The source root relativizes to an empty path and resolves
            // to the temporary folder itself.
            for (Path file : (Iterable<Path>) files::iterator) {
                Path copy = blogs.toPath().resolve(source.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(copy);
                } else {
                    Files.copy(file, copy, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        server = AppDriver.serveBlogs(blogs);
    }

    @After
    public void stop() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    /**
     * Equal dates pass, since only a later date than its predecessor fails; empty and one-item
     * lists always pass.
     */
    private static void assertNewestFirst(List<RssItem> items) {
        for (int i = 1; i < items.size(); i++) {
            assertFalse(items.get(i).getDate().after(items.get(i - 1).getDate()));
        }
    }

    /**
     * The footer is the adapter's last position; its footerView holds the footer label.
     */
    private static String footerText(ListView listView) {
        return ((TextView) rowView(listView, listView.getAdapter().getCount() - 1).findViewById(R.id.footerView))
                .getText().toString();
    }

    /**
     * Robolectric removes the intent from the shadow's queue, so a second call sees the next one,
     * or null when no activity was started.
     */
    private static Intent nextStarted(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startShowsActionBarFourTitledTabsAndEachTabsMenu() throws Exception {
        MainActivity activity = startApp();
        assertTrue(activity.getSupportActionBar().isShowing());
        ViewPager pager = activity.findViewById(R.id.view_pager);
        assertEquals(0, pager.getCurrentItem());
        String[] titles = {"全般記事", "画像・GIF関連記事", "お気に入り", "閲覧履歴"};
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], pager.getAdapter().getPageTitle(i).toString());
        }
        Menu menu = section(activity, 1).optionMenu;
        assertTrue(menu.findItem(R.id.action_update).isVisible());
        assertFalse(menu.findItem(R.id.navigation_all_favorite_clear).isVisible());
        assertTrue(menu.findItem(R.id.navigation_search).isVisible());
        // Pager position 2 is section 3, the favourites tab; its menu exists only after the pager
        // creates and shows that fragment, hence the wait.
        pager.setCurrentItem(2, false);
        waitFor(() -> section(activity, 3).optionMenu != null, 5000);
        menu = section(activity, 3).optionMenu;
        assertFalse(menu.findItem(R.id.action_update).isVisible());
        assertTrue(menu.findItem(R.id.navigation_all_favorite_clear).isVisible());
        assertFalse(menu.findItem(R.id.navigation_all_history_clear).isVisible());
    }

    @Test
    public void generalTabMergesEveryBlogNewestFirstWithTheCategoryFetchedRss() throws Exception {
        MainActivity activity = startApp();
        List<RssItem> rows = rows(section(activity, 1));
        assertEquals("新作ゲームの発売日が決定", rows.get(0).getTitle());
        assertNewestFirst(rows);
        // world-fusigi.net and kinisoku have category URL == top URL: their RSS came from tab 2.
        assertTrue(rows.stream().anyMatch(r -> r.getTopTitle().equals("世界の不思議")));
        assertTrue(rows.stream().anyMatch(r -> r.getTopTitle().equals("キニ速")));
        assertTrue(rows.stream().anyMatch(r -> r.getTitle().equals("古代文明の暦について考察するスレ")));
        // nadarenews.com's channel header is indented; vippers.jp's RSS has an item with no date.
        assertTrue(rows.stream().anyMatch(r -> r.getTopTitle().equals("なだれニュース")));
        assertTrue(rows.stream().anyMatch(r -> r.getTitle().equals("好きな駅弁を挙げていくスレ")));
        assertEquals("もっと読む", footerText(listView(section(activity, 1))));
    }

    @Test
    public void nothingLoadedShowsLoadFailure() throws Exception {
        // The replacement server serves an empty folder, so every feed request fails.
        server.stop(0);
        server = AppDriver.serveBlogs(Files.createTempDirectory("empty").toFile());
        // Built directly rather than through startApp, which would spend its full 60 seconds
        // waiting for rows that never arrive.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Success depends only on the load-failure toast appearing; the general tab must then stay
        // empty.
        assertTrue(waitFor(() -> "読み込み失敗".equals(ShadowToast.getTextOfLatestToast()), 60000));
        assertTrue(rows(section(activity, 1)).isEmpty());
    }

    @Test
    public void blockedBlogIsLeftOutOfTheLoad() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BlogFilter filter = BlogFilter.getInstance();
        // The stored block list is loaded first, so adding a blog updates it instead of replacing
        // it.
        filter.LoadBlockBlogList(context.getSharedPreferences("DataStore", Context.MODE_PRIVATE));
        // An article URL is enough: the filter reduces it to the blog's key, which is the
        // "BlogFilter:" plus host used in the cleanup below.
        filter.AddBlockBlogList("http://nadarenews.com/archives/1.html", "なだれニュース");
        try {
            MainActivity activity = startApp();
            List<RssItem> rows = rows(section(activity, 1));
            assertFalse(rows.isEmpty());
            assertTrue(rows.stream().noneMatch(r -> r.getLink().startsWith("http://nadarenews.com")));
        } finally {
            // Per RulesTest's last assertion, calling this with true leaves the blog unblocked, so
            // later tests in the same process still load it.
            filter.UpdateBlockBlogList("BlogFilter:nadarenews.com", "なだれニュース", true);
        }
    }

    @Test
    public void readMoreAppendsTheBlogsNextPages() throws Exception {
        MainActivity activity = startApp();
        ListView list = listView(section(activity, 1));
        int before = rows(section(activity, 1)).size();
        // The last position is the read-more footer.
        click(list, list.getAdapter().getCount() - 1);
        // A second tap while loading is ignored: world-fusigi.net's older image comes with the next tap.
        click(list, list.getAdapter().getCount() - 1);
        assertTrue(waitFor(() -> rows(section(activity, 1)).size() > before, 30000));
        // Lets the footer redraw after loading ends, so its label is back to read-more.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals("もっと読む", footerText(list));
        List<RssItem> rows = rows(section(activity, 1));
        // This older article only comes with a second completed tap, so its absence shows the
        // extra tap was ignored.
        assertTrue(rows.stream().noneMatch(r -> r.getTitle().equals("【画像】珍しい雲の写真")));
        assertTrue(rows.stream().anyMatch(r -> r.getTitle().equals("夏休みの予定を語るスレ")));
        // Only the appended page is checked for order; it follows the first page rather than
        // merging into it.
        assertNewestFirst(rows.subList(before, rows.size()));
    }

    @Test
    public void imageTabListsCategoryPagesAndKeywordRssThenReadsMore() throws Exception {
        // nichmatomerunn's category URL is its top URL: tab 2 reads its RSS filtered, not its front page.
        Path blog = Files.createDirectories(blogs.toPath().resolve("blog.livedoor.jp/nichmatomerunn"));
        // Written into the temporary copy before startup. One title carries an image keyword and
        // one does not, so the filtered tab is expected to show only the first.
        Files.writeString(blog.resolve("index.rdf"), """
                <?xml version="1.0" encoding="UTF-8"?>
                <rdf:RDF xmlns="http://purl.org/rss/1.0/" xmlns:rdf="http://www.w3.org/1999/02/22-rdf-syntax-ns#" xmlns:dc="http://purl.org/dc/elements/1.1/">
                <channel><title>2chまとめるん</title><link>http://blog.livedoor.jp/nichmatomerunn/</link></channel>
                <item><title>【画像】雨上がりの虹がきれい</title><link>http://blog.livedoor.jp/nichmatomerunn/archives/2.html</link><dc:date>2024-06-10T18:30:00+09:00</dc:date></item>
                <item><title>最近買ってよかったもの</title><link>http://blog.livedoor.jp/nichmatomerunn/archives/1.html</link><dc:date>2024-06-10T18:00:00+09:00</dc:date></item>
                </rdf:RDF>""");
        // A front page listing the same two articles. The test expects tab 2 to take them from the
        // filtered feed above instead of this page.
        Files.writeString(blog.resolve("index.html"), """
                <html><head><title>2chまとめるん</title></head><body><section>
                <div class="article-list"><a href="http://blog.livedoor.jp/nichmatomerunn/archives/2.html"><h2>【画像】雨上がりの虹がきれい</h2></a><time datetime="2024-06-10T18:30:00+09:00"></time></div>
                <div class="article-list"><a href="http://blog.livedoor.jp/nichmatomerunn/archives/1.html"><h2>最近買ってよかったもの</h2></a><time datetime="2024-06-10T18:00:00+09:00"></time></div>
                </section></body></html>""");
        MainActivity activity = startApp();
        List<RssItem> rows = rows(section(activity, 2));
        assertNewestFirst(rows);
        assertTrue(rows.stream().anyMatch(r -> r.getTitle().equals("【画像】海辺の絶景まとめ")));
        assertTrue(rows.stream().anyMatch(r -> r.getTitle().equals("【画像】雨上がりの虹がきれい")));
        // Every row on the image tab must contain one of the image, video or GIF keywords.
        assertTrue(rows.stream().allMatch(r -> r.getTitle().matches(".*(画像|動画|GIF|gif).*")));
        ListView list = listView(section(activity, 2));
        click(list, list.getAdapter().getCount() - 1);
        assertTrue(waitFor(() -> rows(section(activity, 2)).stream()
                .anyMatch(r -> r.getTitle().equals("【gif】犬の全力ダッシュ")), 30000));
        // vippers.jp's RSS holds no image title: its older pages still come in.
        assertTrue(waitFor(() -> rows(section(activity, 2)).stream()
                .anyMatch(r -> r.getTitle().equals("【画像】近所の公園に現れた巨大なカメ")), 30000));
        // This article lacks the image keywords, so read-more must not add it even though it comes
        // from the same older pages.
        assertTrue(rows(section(activity, 2)).stream().noneMatch(r -> r.getTitle().equals("おすすめの漫画を教えて")));
    }

    @Test
    public void reloadMenuFetchesTheFeedsAgain() throws Exception {
        MainActivity activity = startApp();
        Path rdf = blogs.toPath().resolve("nadarenews.com/index.rdf");
        // Changes a title in the served copy after the first load, so the new title can only
        // appear if the reload fetches again instead of reusing what was shown.
        Files.writeString(rdf, Files.readString(rdf).replace("台風の進路が変わった件について", "速報が入った件"));
        shadowOf(activity).clickMenuItem(R.id.action_update);
        // The toast joins the current tab's title and the reloading notice with a newline.
        assertEquals("全般記事\n再読み込み中", ShadowToast.getTextOfLatestToast());
        assertTrue(waitFor(() -> rows(section(activity, 1)).stream()
                .anyMatch(r -> r.getTitle().equals("速報が入った件")), 30000));
    }

    @Test
    public void tappingARowOpensTheArticleAndRecordsHistoryOncePerLink() throws Exception {
        MainActivity activity = startApp();
        ListView list = listView(section(activity, 1));
        List<RssItem> rows = rows(section(activity, 1));
        // The first tap must start WebActivity with the row's title and link as extras, and the
        // built WebActivity must load that link.
        click(list, 0);
        Intent intent = nextStarted(activity);
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(rows.get(0).getTitle(), intent.getStringExtra("title"));
        assertEquals(rows.get(0).getLink(), intent.getStringExtra("link"));
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals(rows.get(0).getLink(), shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        // Idles between taps so each tap's work, history recording included, finishes before the
        // next.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        click(list, 1);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        // Row 0 is tapped twice yet the history holds two entries, so repeat reads of one link are
        // not recorded twice.
        click(list, 0);
        List<RssItem> history = CommonParam.getInstance().GetHistoryNewsList();
        assertEquals(2, history.size());
        assertEquals(rows.get(0).getLink(), history.get(0).getLink());
        // A fresh view for row 1 is drawn grey because its link is now in the history.
        assertEquals(Color.GRAY, ((TextView) rowView(list, 1).findViewById(R.id.textView)).getCurrentTextColor());
    }

    @Test
    public void longPressAddsAndRemovesAFavouriteOrHidesTheBlog() throws Exception {
        MainActivity activity = startApp();
        ListView list = listView(section(activity, 1));
        RssItem first = rows(section(activity, 1)).get(0);
        // In the long-press dialog, item 0 toggles the favourite and item 1 hides the blog; each
        // choice is then confirmed with the positive button.
        longPress(list, 0);
        answerDialog(0);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(first.getLink(), CommonParam.getInstance().GetFavoriteNewsList().get(0).getLink());
        // A row whose link is a favourite is drawn blue.
        assertEquals(Color.BLUE, ((TextView) rowView(list, 0).findViewById(R.id.textView)).getCurrentTextColor());
        longPress(list, 0);
        answerDialog(0);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(CommonParam.getInstance().GetFavoriteNewsList().isEmpty());
        try {
            longPress(list, 0);
            answerDialog(1);
            answerDialog(DialogInterface.BUTTON_POSITIVE);
            assertTrue(BlogFilter.getInstance().IsBlockBlogUrl(first.getLink(), ""));
            shadowOf(activity).clickMenuItem(R.id.action_update);
            // The result of the wait is ignored; the assertion below gives the failure if the
            // blog's rows stay.
            waitFor(() -> rows(section(activity, 1)).stream().noneMatch(r -> r.getTopTitle().equals(first.getTopTitle()))
                    && !rows(section(activity, 1)).isEmpty(), 30000);
            assertTrue(rows(section(activity, 1)).stream().noneMatch(r -> r.getTopTitle().equals(first.getTopTitle())));
        } finally {
            // The key names one blog outright, so it unblocks the hidden blog only while the
            // sample data's newest article comes from that blog.
            BlogFilter.getInstance().UpdateBlockBlogList("BlogFilter:blog.livedoor.jp/kinisoku", first.getTopTitle(), true);
        }
    }

    /** Starts the app and adds tab 1's second, then first row to the favourites. */
    private static MainActivity startWithTwoFavourites() throws InterruptedException {
        MainActivity activity = startApp();
        ListView list = listView(section(activity, 1));
        for (int i = 1; i >= 0; i--) {
            longPress(list, i);
            answerDialog(0);
            answerDialog(DialogInterface.BUTTON_POSITIVE);
        }
        return activity;
    }

    @Test
    public void favouritesTabKeepsFavouritesAcrossRestartsAndRemovesThem() throws Exception {
        MainActivity activity = startWithTwoFavourites();
        List<RssItem> shown = rows(section(activity, 1));
        // Emptying the in-memory list means any favourites seen after the restart must come from
        // the saved preferences.
        CommonParam.getInstance().GetFavoriteNewsList().clear();
        MainActivity restarted = startApp();
        ViewPager pager = restarted.findViewById(R.id.view_pager);
        // Pager position 2 holds section 3, the favourites tab.
        pager.setCurrentItem(2, false);
        waitFor(() -> rows(section(restarted, 3)).size() == 2, 5000);
        PlaceholderFragment favourites = section(restarted, 3);
        assertEquals(shown.get(0).getLink(), rows(favourites).get(0).getLink());
        click(listView(favourites), 0);
        assertEquals(shown.get(0).getLink(), nextStarted(restarted).getStringExtra("link"));
        // On the favourites tab a long-press goes straight to a confirmation, so the positive
        // button removes the entry without an item choice.
        longPress(listView(favourites), 0);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(shown.get(1).getLink(), rows(favourites).get(0).getLink());
        // The remaining favourite is still in the saved "SaveFavoriteNewsList" string after the
        // removal is written.
        assertTrue(restarted.getSharedPreferences("DataStore", Context.MODE_PRIVATE)
                .getString("SaveFavoriteNewsList", "").contains(shown.get(1).getLink()));
        waitFor(() -> favourites.optionMenu != null, 5000);
        // Clear-all asks for confirmation; the positive answer must empty the tab.
        shadowOf(restarted).clickMenuItem(R.id.navigation_all_favorite_clear);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(rows(favourites).isEmpty());
    }

    @Test
    public void historyTabListsReadArticlesAndKeepsNoneWithMaximumZero() throws Exception {
        MainActivity activity = startApp();
        String read = rows(section(activity, 1)).get(2).getLink();
        click(listView(section(activity, 1)), 2);
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // Pager position 3 holds section 4, the history tab, which is waited for until it shows
        // the one article read.
        pager.setCurrentItem(3, false);
        waitFor(() -> section(activity, 4) != null && rows(section(activity, 4)).size() == 1, 5000);
        PlaceholderFragment history = section(activity, 4);
        assertEquals(read, rows(history).get(0).getLink());
        longPress(listView(history), 0);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(rows(history).isEmpty());

        // The maximum is stored as a string in the default preferences; commit writes it
        // synchronously before the next step.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("key_list_num_of_history", "0").commit();
        pager.setCurrentItem(0, false);
        // Idles after returning to tab 1 so pending work runs before the next tap; the test
        // expects the tap to honour the new maximum of 0 and record nothing.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        click(listView(section(activity, 1)), 1);
        assertTrue(CommonParam.getInstance().GetHistoryNewsList().isEmpty());
    }

    /**
     * Opens the search dialog, types the keyword into its EditText and confirms it. Returns null
     * when no activity was started, as happens for a refused keyword.
     */
    private SearchActivity search(MainActivity activity, String keyword) {
        shadowOf(activity).clickMenuItem(R.id.navigation_search);
        AppDriver.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText(keyword);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        Intent intent = nextStarted(activity);
        return intent == null ? null : Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    @Test
    public void searchListsTheTabsMatchesAndRefusesAnEmptyKeyword() throws Exception {
        MainActivity activity = startApp();
        // An empty keyword starts no activity and leaves a dialog whose message asks for a
        // keyword.
        assertEquals(null, search(activity, ""));
        assertEquals("キーワードを入力してください。",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        SearchActivity result = search(activity, "画像");
        // The result title joins the keyword in brackets with the name of the tab the search ran
        // from.
        assertEquals("「画像」の検索結果（全般記事）", result.getTitle().toString());
        ListView list = result.findViewById(R.id.listView);
        int matches = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof RssItem) {
                assertTrue(((RssItem) list.getAdapter().getItem(i)).getTitle().contains("画像"));
                matches++;
            }
        }
        assertTrue(matches > 0);
        // The toast reports the same count as the matching rows counted above.
        assertEquals(matches + "件見つかりました", ShadowToast.getTextOfLatestToast());
        // The older-search footer sits second from last, so one more row follows it.
        int older = list.getAdapter().getCount() - 2;
        assertEquals("更に古い記事を検索", ((TextView) rowView(list, older).findViewById(R.id.footerView)).getText().toString());
        click(list, older);
        // The older matches are added on the main thread: a layout before that sees no change.
        result.multiJoinThread.join(30000);
        // Laying out with the width one pixel larger forces a fresh layout pass, so the list picks
        // up the rows added on the main thread.
        list.layout(list.getLeft(), list.getTop(), list.getRight() + 1, list.getBottom());
        // Either toast is accepted, because the sample data decides whether older matches exist;
        // the list must be enabled again once the search ends.
        assertTrue(waitFor(() -> list.isEnabled() && ShadowToast.getTextOfLatestToast().matches("見つかりませんでした|追加で\\d+件見つかりました"), 30000));
        click(list, 0);
        assertEquals(WebActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchOnFavouritesRemovesThePressedEntryOnly() throws Exception {
        MainActivity activity = startWithTwoFavourites();
        List<RssItem> favourites = CommonParam.getInstance().GetFavoriteNewsList();
        RssItem kept = favourites.get(0);
        RssItem pressed = favourites.get(1);
        ViewPager pager = activity.findViewById(R.id.view_pager);
        pager.setCurrentItem(2, false);
        // Waits until tab 3's menu and tab 4's fragment both exist before searching from the
        // favourites tab.
        waitFor(() -> section(activity, 3).optionMenu != null && section(activity, 4) != null, 5000);
        SearchActivity result = search(activity, pressed.getTitle());
        // The search uses the pressed favourite's title, so the first result row is that
        // favourite.
        longPress(result.findViewById(R.id.listView), 0);
        Context dialogContext = ShadowDialog.getLatestDialog().getContext();
        // Unwraps the ContextWrapper chain down to the activity, proving the dialog belongs to
        // SearchActivity and not to MainActivity.
        while (!(dialogContext instanceof android.app.Activity)) {
            dialogContext = ((android.content.ContextWrapper) dialogContext).getBaseContext();
        }
        assertTrue(dialogContext == result);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        // Only the pressed entry leaves the favourites; the other remains first.
        assertEquals(1, favourites.size());
        assertEquals(kept.getLink(), favourites.get(0).getLink());
        // With its only match removed, the result list has no rows left, footer included.
        assertEquals(0, ((ListView) result.findViewById(R.id.listView)).getAdapter().getCount());
        assertFalse(activity.getSharedPreferences("DataStore", Context.MODE_PRIVATE)
                .getString("SaveFavoriteNewsList", "").contains(pressed.getLink()));
    }

    @Test
    public void helpReviewAndSettingsMenuItemsOpenTheirScreens() throws Exception {
        MainActivity activity = startApp();
        shadowOf(activity).clickMenuItem(R.id.navigation_help);
        Intent help = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("https://app-help.example/appweb/drarivex.html", help.getDataString());
        shadowOf(activity).clickMenuItem(R.id.navigation_review);
        assertTrue(nextStarted(activity).getDataString().endsWith("id=com.drarivex.android"));
        shadowOf(activity).clickMenuItem(R.id.navigation_settings);
        assertEquals(SettingPreferenceActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }
}

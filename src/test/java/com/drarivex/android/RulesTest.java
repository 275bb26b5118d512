/*
 * Robolectric tests of the rules the screens rest on: RSS and page parsing, the newest-first
 * merge, date display, the blog filter, CommonParam's saved lists and the row colours. item builds
 * an RssItem whose title equals its link, and rdf with rdfItem build small RSS 1.0 documents with
 * one fixed channel. The tests share the BlogFilter and CommonParam singletons and the "DataStore"
 * preferences with the rest of the process, so each one puts back the blocks, maximums and lists
 * it changed.
 */
package com.drarivex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the jobs rest on: parsing, merging, dates, the blog filter, CommonParam and row colours. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * The title is set to the link, so merge results can be identified by either field.
     */
    private static RssItem item(String link, String date) {
        RssItem item = new RssItem();
        item.setTitle(link);
        item.setLink(link);
        item.setPubDate(date);
        return item;
    }

    private static String rdf(String... items) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rdf:RDF xmlns=\"http://purl.org/rss/1.0/\""
                + " xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
                + "<channel><title>テストブログ</title><link>http://test-blog.example/</link></channel>"
                + String.join("", items) + "</rdf:RDF>";
    }

    /**
     * Values are inserted without XML escaping, so callers pass only text that is valid XML as it
     * stands.
     */
    private static String rdfItem(String title, String link, String date) {
        return "<item><title>" + title + "</title><link>" + link + "</link><dc:date>" + date + "</dc:date></item>";
    }

    @Test
    public void rssParseKeepsPastItemsAndSkipsAnUnparsableDate() {
        // Of five items, the one dated in the future and the one with an unparsable date are
        // dropped; the remaining three keep feed order.
        List<RssItem> items = RssParse.parse(0, rdf(
                rdfItem("一つ目", "http://test-blog.example/1.html", "2024-01-02T03:04:05+09:00"),
                rdfItem("未来", "http://test-blog.example/2.html", "2999-01-01T00:00:00+09:00"),
                rdfItem("二つ目", "http://test-blog.example/3.html", "2024-01-01T00:00:00+09:00"),
                rdfItem("壊れた日付", "http://test-blog.example/4.html", "yesterday"),
                rdfItem("三つ目", "http://test-blog.example/5.html", "2023-12-31T00:00:00+09:00")));
        assertEquals(3, items.size());
        assertEquals("一つ目", items.get(0).getTitle());
        assertEquals("テストブログ", items.get(0).getTopTitle());
        // The display date keeps the local time, with the offset removed and the T replaced by a
        // space.
        assertEquals("2024-01-02 03:04:05", items.get(0).getDisplayDate());
        assertEquals("二つ目", items.get(1).getTitle());
        assertEquals("三つ目", items.get(2).getTitle());
        // Parsing registers the channel's host in the filter under "BlogFilter:" plus the host.
        assertTrue(BlogFilter.getInstance().GetBlogFilter().containsKey("BlogFilter:test-blog.example"));
        // An empty document gives null rather than an empty list.
        assertNull(RssParse.parse(0, ""));
    }

    @Test
    public void rssParseAndPageParseReturnNullForABlockedBlog() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BlogFilter filter = BlogFilter.getInstance();
        filter.LoadBlockBlogList(context.getSharedPreferences("DataStore", Context.MODE_PRIVATE));
        // Blocks the channel host, after loading the stored list, so all three fetch paths must
        // refuse it.
        filter.AddBlockBlogList("http://test-blog.example", "テストブログ");
        try {
            assertNull(RssParse.parse(0, rdf(rdfItem("a", "http://test-blog.example/1.html", "2024-01-02T03:04:05+09:00"))));
            assertNull(RssParse.parseUrlSource("http://test-blog.example/?p=2", "agent"));
            // getRss gives an empty string rather than null for a blocked blog.
            assertEquals("", RssParse.getRss("http://test-blog.example/index.rdf"));
        } finally {
            filter.UpdateBlockBlogList("BlogFilter:test-blog.example", "テストブログ", true);
        }
    }

    @Test
    public void articleListPageGivesItsArticlesUnderTheCutPageTitle() throws Exception {
        // Serves the sample folder itself, since this test only reads from it.
        HttpServer server = AppDriver.serveBlogs(new File("stubs/sample-blogs"));
        try {
            // Page 2 of the blog gives three articles, each labelled with the blog's title taken
            // from the page title.
            List<RssItem> items = RssParse.parseUrlSource("http://nadarenews.com/?p=2", "agent");
            assertEquals(3, items.size());
            assertEquals("なだれニュース", items.get(0).getTopTitle());
            assertEquals("夏休みの予定を語るスレ", items.get(0).getTitle());
            assertEquals("http://nadarenews.com/archives/1007.html", items.get(0).getLink());
            assertEquals("2024-06-09 12:00:00", items.get(0).getDisplayDate());
            assertTrue(RssParse.getRss("http://nadarenews.com/index.rdf").contains("台風の進路"));
            // A missing file also gives an empty string.
            assertEquals("", RssParse.getRss("http://nadarenews.com/missing.rdf"));
        } finally {
            server.stop(0);
        }
    }

    @SuppressWarnings("unchecked")
    @Test
    public void sortMergesNewestFirstUntilABlogRunsOutAndAtMostFifty() {
        List<RssItem>[] lists = new ArrayList[]{
                new ArrayList<>(Arrays.asList(item("a1", "2024-01-05 00:00:00"), item("a2", "2024-01-02 00:00:00"))),
                new ArrayList<>(),
                null,
                new ArrayList<>(Arrays.asList(item("b1", "2024-01-04 00:00:00"), item("b2", "2024-01-03 00:00:00"),
                        item("b3", "2024-01-01 00:00:00")))};
        List<RssItem> merged = RssParse.SortLatestRssItemNo(lists);
        assertEquals(Arrays.asList("a1", "b1", "b2", "a2"), merged.stream().map(RssItem::getLink).collect(java.util.stream.Collectors.toList()));
        assertNull(lists[1]);
        assertEquals(1, lists[3].size());

        List<RssItem> many = new ArrayList<>();
        // Sixty items dated minute 59 down to 0, already newest first; the merge takes fifty and
        // leaves the oldest ten in the input list.
        for (int i = 0; i < 60; i++) {
            many.add(item("m" + i, String.format("2024-01-01 00:%02d:00", 59 - i)));
        }
        List<RssItem> capped = RssParse.SortLatestRssItemNo(new List[]{many});
        assertEquals(50, capped.size());
        assertEquals(10, many.size());
    }

    @Test
    public void displayDateDropsTheOffsetAndTitlesAreMasked() {
        RssItem item = new RssItem();
        item.setPubDate("2016-04-04T00:00:00+09:00");
        assertEquals("2016-04-04 00:00:00", item.getDisplayDate());
        // Date.getYear counts from 1900, so 2016 reads as 116.
        assertEquals(116, item.getDate().getYear());
        // A value that is only an offset is shown unchanged.
        item.setPubDate("+09:00");
        assertEquals("+09:00", item.getDisplayDate());
        item.setTitle("お前なんか死ねと言われた");
        // setTitle replaces a blocked word with two asterisks.
        assertEquals("お前なんか**と言われた", item.getTitle());
    }

    @Test
    public void blogFilterNormalisesHostsAndLivedoorBlogsAndKeepsTheBlockList() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences dataStore = context.getSharedPreferences("DataStore", Context.MODE_PRIVATE);
        BlogFilter filter = BlogFilter.getInstance();
        filter.LoadBlockBlogList(dataStore);
        filter.AddBlockBlogList("http://blog.livedoor.jp/abc/archives/1.html", "ABCブログ");
        filter.AddBlockBlogList("https://www.example-matome.com/a/b", "まとめ");
        try {
            assertTrue(filter.IsBlockBlogUrl("http://blog.livedoor.jp/abc", ""));
            assertFalse(filter.IsBlockBlogUrl("http://blog.livedoor.jp/abcd/1.html", "別"));
            assertTrue(filter.IsBlockBlogUrl("http://www.example-matome.com/", "別"));
            assertTrue(filter.IsBlockBlogUrl("http://other.example/", "ABCブログ"));
            assertTrue(dataStore.getString("SaveBlockBlogList", "").contains("BlogFilter:blog.livedoor.jp/abc"));
            filter.AddBlogFilter("http://blog.livedoor.jp/abc/index.rdf", "ABCブログ");
            assertTrue(filter.GetBlogFilter().containsKey("BlogFilter:blog.livedoor.jp/abc"));
            // A blocked entry's isEnable reads false.
            assertFalse(filter.GetBlockBlogList().get("BlogFilter:www.example-matome.com").isEnable);
        } finally {
            filter.UpdateBlockBlogList("BlogFilter:blog.livedoor.jp/abc", "ABCブログ", true);
            filter.UpdateBlockBlogList("BlogFilter:www.example-matome.com", "まとめ", true);
        }
        // Once both entries are updated with true, the blog is no longer blocked.
        assertFalse(filter.IsBlockBlogUrl("http://blog.livedoor.jp/abc", "x"));
    }

    @Test
    public void commonParamTrimsToTheMaximumsAndLoadsWhatItSaved() {
        SharedPreferences dataStore = RuntimeEnvironment.getApplication().getSharedPreferences("DataStore", Context.MODE_PRIVATE);
        CommonParam param = CommonParam.getInstance();
        param.LoadFavoriteNewsList(dataStore);
        param.LoadHistoryNewsList(dataStore);
        // With a maximum of 2, each update trims the list: after adding f/1, f/2 and f/3 at the
        // front, only f/3 and f/2 remain.
        param.SetMaxFavoriteNews(2);
        List<RssItem> favourites = param.GetFavoriteNewsList();
        for (int i = 1; i <= 3; i++) {
            RssItem added = item("http://f/" + i, "2024-01-0" + i + " 10:00:00");
            added.setTopTitle("blog");
            favourites.add(0, added);
            param.UpdateFavoriteNewsList(favourites, dataStore);
        }
        assertEquals(Arrays.asList("http://f/3", "http://f/2"),
                Arrays.asList(favourites.get(0).getLink(), favourites.get(1).getLink()));
        param.SetMaxFavoriteNews(1);
        // Lowering the maximum trims the live list at once.
        assertEquals(1, favourites.size());
        param.SetMaxFavoriteNews(100);

        favourites.clear();
        // Loading gives two entries, so the trim to one was not written to the preferences; the
        // top title and the date survive the round trip.
        param.LoadFavoriteNewsList(dataStore);
        assertEquals(2, param.GetFavoriteNewsList().size());
        assertEquals("blog", param.GetFavoriteNewsList().get(0).getTopTitle());
        assertEquals(item("x", "2024-01-03 10:00:00").getDate(), param.GetFavoriteNewsList().get(0).getDate());

        // With a maximum of 0 the update empties the list, and loading afterwards also finds
        // nothing saved.
        param.SetMaxHistoryNews(0);
        param.GetHistoryNewsList().add(item("http://h/1", "2024-01-01 00:00:00"));
        param.UpdateHistoryNewsList(param.GetHistoryNewsList(), dataStore);
        assertTrue(param.GetHistoryNewsList().isEmpty());
        param.LoadHistoryNewsList(dataStore);
        assertTrue(param.GetHistoryNewsList().isEmpty());
        param.SetMaxHistoryNews(100);
    }

    @Test
    public void firstPageSkipFlagStaysZeroUntilAPageIsAdded() {
        CommonParam param = CommonParam.getInstance();
        // Page 2 still counts as the first page, so the flag stays 0; page 3 sets it for that slot
        // only, and calling init again resets every slot. The category counters follow the same
        // rule.
        param.InitNewsListInfo(2);
        param.SetNewsListRss(0, 8);
        param.SetNewsListPage(0, 2);
        assertEquals(0, param.IsNotFirstAddNews(0));
        assertEquals(8, param.GetNewsListRss(0));
        param.SetNewsListPage(0, 3);
        assertTrue(param.IsNotFirstAddNews(0) != 0);
        assertEquals(3, param.GetNewsListPage(0));
        assertEquals(0, param.IsNotFirstAddNews(1));
        param.InitNewsListInfo(2);
        assertEquals(0, param.IsNotFirstAddNews(0));
        param.InitCategoryNewsListInfo(1);
        param.SetCategoryNewsListPage(0, 2);
        assertEquals(0, param.IsNotFirstAddCategoryNews(0));
    }

    @Test
    public void rowsShowFavouritesBlueReadArticlesGrayOthersBlack() {
        Context context = RuntimeEnvironment.getApplication();
        CommonParam param = CommonParam.getInstance();
        param.GetFavoriteNewsList().clear();
        param.GetHistoryNewsList().clear();
        param.GetHistoryNewsList().add(item("http://read", "2024-01-01 00:00:00"));
        param.GetHistoryNewsList().add(item("http://both", "2024-01-01 00:00:00"));
        param.GetFavoriteNewsList().add(item("http://fav", "2024-01-01 00:00:00"));
        param.GetFavoriteNewsList().add(item("http://both", "2024-01-01 00:00:00"));
        RssItem[] rows = {item("http://fav", "2024-01-02 00:00:00"), item("http://read", "2024-01-02 00:00:00"),
                item("http://both", "2024-01-02 00:00:00"), item("http://new", "2024-01-02 00:00:00")};
        int[] colours = {Color.BLUE, Color.GRAY, Color.BLUE, Color.BLACK};
        RowItemAdapter adapter = new RowItemAdapter(context, 0, Arrays.asList(rows));
        FrameLayout parent = new FrameLayout(context);
        android.view.View recycled = null;
        for (int i = 0; i < rows.length; i++) {
            recycled = adapter.getView(i, recycled, parent);
            assertEquals(colours[i], ((TextView) recycled.findViewById(R.id.textView)).getCurrentTextColor());
        }
        // The second text view shows the display date followed by a newline.
        assertEquals("2024-01-02 00:00:00\n", ((TextView) recycled.findViewById(R.id.textView2)).getText().toString());
        param.GetFavoriteNewsList().clear();
        param.GetHistoryNewsList().clear();
    }
}

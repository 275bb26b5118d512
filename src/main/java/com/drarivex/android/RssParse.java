/*
 * Fetches blog feeds and article-list pages over HTTP and turns them into RssItem lists, with one
 * method per source kind: RSS XML through a pull parser, RSS read as HTML with Jsoup, and HTML
 * listing pages chosen by service type. The fetchers first reject blocked URLs through the
 * BlogFilter singleton; the list builders then check the first item's link and the blog title
 * again, return null when blocked, and may register the blog. Several paths also record dates and
 * counts in the CommonParam singleton. SortLatestRssItemNo merges the per-blog lists, and
 * enableTls12OnPreLollipop adjusts the OkHttp builders used by the feed fetchers.
 */
package com.drarivex.android;

import android.os.Build;
import android.util.Log;
import android.util.Xml;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

// RSS/HTMLをクロールする
public class RssParse {

	/**
	 * Returns the body of link as one string, or an empty string when the URL is blocked, the
	 * final status is not 200, or an I/O error occurs.
	 */
	public static String getRss(String link){
		
		BlogFilter bf = BlogFilter.getInstance();
		if(bf.IsBlockBlogUrl(link, "") == true){
			// ブロックURL
			return "";
		}
		String body = "";
	    try {
			// リンク先のHTMLを取得
			URL url = new URL(link);
	        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	        conn.setRequestMethod("GET");
	        // Redirects are handled by hand below, so exactly one 301/302/303 hop is followed; a
	        // second redirect shows up as a non-200 status and yields an empty string.
	        conn.setInstanceFollowRedirects(false);
	        conn.setDoInput(true);
	        conn.setConnectTimeout(30000);
	        conn.setReadTimeout(30000);
	        conn.connect();
	        
	        final int statusCode = conn.getResponseCode();
	        switch (statusCode) {
	        	case 301: // MOVED PERMANENTLY
	        	case 302: // FOUND
		        case 303: // SEE OTHER
		        	Log.d("Debug RssParse", "Redirect StatusCode:" + statusCode);
		            final String location = conn.getHeaderField("Location");
		            url = new URL(location);
		            conn = (HttpURLConnection) url.openConnection();
		            conn.setRequestMethod("GET");
		            conn.setInstanceFollowRedirects(false);
		            conn.setDoInput(true);
		            conn.setConnectTimeout(30000);
		            conn.setReadTimeout(30000);
		            conn.connect();
		            break;
		    }
	        int lastStatusCode = conn.getResponseCode();
	        if(lastStatusCode != HttpURLConnection.HTTP_OK){
	        	Log.d("Debug RssParse", "Error StatusCode:" + lastStatusCode+"("+link+")");
	        	return "";
	        }
	        
	        // Stringに変換
	        InputStream in = conn.getInputStream();
	        StringBuffer readBuffer = new StringBuffer();
	        BufferedReader readBr = new BufferedReader(new InputStreamReader(in, "UTF-8"));
	        // readLine drops line terminators, so the lines are joined with nothing between them.
	        for(String rd_line = readBr.readLine(); rd_line != null; rd_line = readBr.readLine()){
	        	readBuffer.append(rd_line);
	        }
	        body = readBuffer.toString();
	        in.close();
	        
	    } catch (MalformedURLException e) {
	        e.printStackTrace();
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	    return body; 
	}
	
	// RSSのXMLを解析する
	public static List<RssItem> parse(int post_id, String data){ 
		// Walks the XML events once: nodeString holds the name of the latest start tag, and
		// nodeFlag separates channel-level text before the first item from item text; text after
		// an item closes is ignored until the next item opens.
		List<RssItem> rssList = new ArrayList<RssItem>();
		XmlPullParser parser = Xml.newPullParser(); 

		try { 
			parser.setInput(new StringReader(data)); 
		} catch (XmlPullParserException e1) {
			Log.d("Debug ParseRss", e1.getMessage());
		} 

		String topTitle = "";
		String blogUrl = "";
		try { 
			// 最初のRssItemは使わない
			RssItem item = new RssItem();
			int eventType = parser.getEventType();

			String nodeString = "";
			// -1:item開始前 1:item内 0:item終了後
			int nodeFlag = -1;
			while (eventType != XmlPullParser.END_DOCUMENT) { 
				if (eventType == XmlPullParser.START_DOCUMENT) { 
				} else if (eventType == XmlPullParser.START_TAG) { 
					nodeString = parser.getName(); 
		            
					if(nodeString.equals("item")){
						item = new RssItem();
						nodeFlag = 1;
					}
				} else if (eventType == XmlPullParser.END_TAG) { 
		            
					if (parser.getName().equals( "item")){
						// item close
						item.setTopTitle( topTitle);
						
						// 日時のチェック
						Date now = new Date();
						Date pubDate = item.getDate();
						// An item whose date could not be parsed has a null date here and is skipped.
						if(pubDate != null && now.after(pubDate) == true){
							// 未来日付のチェック
							rssList.add(item);
						}
						nodeFlag = 0;
					}
				} else if (eventType == XmlPullParser.TEXT) { 
					String str = parser.getText();
		            
					if(nodeFlag == 1){
						if(nodeString.equals("title")){
							item.setTitle(str);
							// Clearing nodeString after use keeps later text events, such as
							// whitespace after the closing tag, from overwriting the captured
							// value.
							nodeString = "";
						}
						if(nodeString.equals("pubDate")){
							// setPubDate also parses the Date, which the check at item close
							// relies on.
							item.setPubDate(str);
							nodeString = "";
						}else if(nodeString.equals("date")){
							item.setPubDate(str); // dc:date
							nodeString = "";
						}
						if(nodeString.equals("link")){
							item.setLink(str);
							nodeString = "";
						}
					}else if(nodeFlag == -1){	// title・・・
						if(nodeString.equals("title")){
							topTitle = str;
							nodeString = "";
						}else if(nodeString.equals("link")){
							// The channel link is what gets registered with BlogFilter, while the
							// block check uses the first item's link.
							blogUrl = str;
							nodeString = "";
						}
					}
				} 
				eventType = parser.next(); 
			} 
		} catch (Exception e) {
			// A parse error ends the walk, but items already closed are kept.
			Log.d("Debug ParseRss", e.getMessage());
		} 

		// Empty results and blocked blogs both return null, so a caller cannot tell them apart
		// from the return value.
		BlogFilter bf = BlogFilter.getInstance();
		// クロールした先頭のBlogURL & 題名で判断する
		if(rssList.size() == 0){
			// 記事がみつからない
			rssList = null;
		}else if(bf.IsBlockBlogUrl(rssList.get(0).getLink(), topTitle) == true){
			// ブロックURL
			rssList = null;
		}else{
			// Blog登録
			bf.AddBlogFilter(blogUrl, topTitle);
		}
		// 正常 
		return rssList; 
	}

	public static List<RssItem> parseFeedRssSource(int post_id, String link, String useragent, boolean register) throws IOException{
		// The feed is read with OkHttp and parsed by Jsoup as HTML, so element names are matched
		// in lower case, as in pubdate; IOExceptions from the request reach the caller.
		List<RssItem> rssList = new ArrayList<RssItem>();
		CommonParam cParam = CommonParam.getInstance();
		BlogFilter bf = BlogFilter.getInstance();
		if(bf.IsBlockBlogUrl(link, "") == true){
			// ブロックURL
			return null;
		}

		int timeout = 30; // sec.
		OkHttpClient okClient = RssParse.enableTls12OnPreLollipop(new OkHttpClient.Builder()
				.followRedirects(true)
				.followSslRedirects(true)
				.retryOnConnectionFailure(true)
				.cache(null)
				.connectTimeout(timeout, TimeUnit.SECONDS)
				.writeTimeout(timeout, TimeUnit.SECONDS)
				.readTimeout(timeout, TimeUnit.SECONDS)
		).build();

		okhttp3.Request request_headers = new okhttp3.Request.Builder().url(new URL(link)).header("User-Agent", useragent).build();
		okhttp3.Response response_headers = okClient.newCall(request_headers).execute();

		BufferedReader readBr = new BufferedReader(new InputStreamReader(response_headers.body().byteStream(), "UTF-8"));
		StringBuilder readBuffer = new StringBuilder();
		String rd_line = null;
		while ((rd_line = readBr.readLine()) != null){
			readBuffer.append(rd_line);
		}
		readBr.close();

		Document doc = Jsoup.parse(readBuffer.toString());

		// 題名
		String title = doc.select("title").first().text();
		// 複数のitemがある
		for (Element item : doc.select("item")) {
			// タイトル
			String toptitle = item.select("title").text();  // 記事タイトル
			String pubDate = item.select("pubdate").text(); // Tue, 07 Jun 2016 07:40:00 +0000
			
			// URLの取得
			String temp_Link = item.select("comments").text();
			// The article link is taken from the comments element and cut at the first hash;
			// without a hash idx is -1, substring throws, and the catch below skips that item.
			int idx = temp_Link.indexOf("#");

			SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
			try {
				String newLink = temp_Link.substring(0, idx); // #コメントページを除去する
				Date newpubDate = sdf.parse(pubDate);
				// DATE→表示用
				sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// Formatted in the device's default time zone: at +09:00, "Tue, 07 Jun 2016
				// 07:40:00 +0000" becomes "2016-06-07 16:40:00", which setPubDate then parses back
				// into a Date.
				pubDate = sdf.format(newpubDate);

				// 必須項目の存在チェック
				if(!toptitle.isEmpty() && !pubDate.isEmpty() && !newLink.isEmpty()) {
					RssItem lc_itm = new RssItem();
					lc_itm.setTopTitle(title); // 定義済み
					lc_itm.setTitle(toptitle);
					lc_itm.setPubDate(pubDate);
					lc_itm.setLink(newLink);
					// Each kept item's link and formatted date are also recorded in CommonParam
					// under post_id.
					rssList.add(lc_itm);

					// Feeds用
					cParam.SetFeedNewsDate(post_id, newLink, pubDate);
				}
			} catch (Exception e) {
				Log.d("Debug ParseFeedRss", e.getMessage());
			}
		}

		// ブロックURL
		if(rssList.size() > 0 && bf.IsBlockBlogUrl(rssList.get(0).getLink(), title) == true){
			// ブロックURL
			return null;
		}
		
		// With register true, only the per-item dates are written; otherwise the item count is
		// stored, the page is reset to 2, and the requested link, not the first item's link, is
		// registered when any item was found.
		if(register == false){
			// 新着件数・最終ページを更新する 
			cParam.SetFeedNewsListRss(post_id, rssList.size());
			cParam.SetFeedNewsListPage(post_id, 2);
			if(rssList.size() > 0){
				// URLを登録する
				bf.AddBlogFilter(link, title);
			}
		}
		// 正常 
		return rssList; 	
	}
	
	// 記事一覧ページをクロールする TOPTITLE = BlogTop
	public static List<RssItem> parseUrlSource(String link, String useragent) throws IOException{
		// Fetches a listing page through a plain URLConnection with the given User-Agent, then
		// takes articles from .article-list blocks inside section elements.
		List<RssItem> rssList = new ArrayList<RssItem>();

		BlogFilter bf = BlogFilter.getInstance();
		if(bf.IsBlockBlogUrl(link, "") == true){
			// ブロックURL
			return null;
		}
        URL url = new URL(link);
        URLConnection con = url.openConnection();
        con.setRequestProperty("User-Agent", useragent);
        BufferedReader readBr = new BufferedReader(new InputStreamReader(con.getInputStream(), "utf-8"));
        StringBuffer readBuffer = new StringBuffer();
        for(String rd_line = readBr.readLine(); rd_line != null; rd_line = readBr.readLine()){
        	readBuffer.append(rd_line);
        }
        readBr.close();

    	Document doc = null;
        doc = Jsoup.parse(readBuffer.toString());
		
		// タイトル取得
		// 題名
		String title = doc.select("title").first().text();
		// Keeps only the text before the first " - ", so "My Blog - Host" becomes "My Blog"; a
		// title starting with the separator is left whole.
		int idx = title.indexOf(" - ");
		if (idx > 0){
			title = title.substring(0, idx);
		}
		
		// 記事一覧を絞り込む
		Elements itemList;
		// For this one host prefix only the second section is searched; eq is zero-based.
		if(link.startsWith("http://www.blog-feed.example") == true){
			// 2個目の要素
			itemList = doc.select("section").eq(1).select(".article-list");
		}else{
			itemList = doc.select("section").select(".article-list");
		}
		
		// 複数のitemがある
		for (Element item : itemList) {

			// タイトル
			String toptitle = item.select("h2").text();  // 記事タイトル
			
			// 日時 2016-04-04T00:00:00+09:00
			String pubDate = item.select("time").attr("datetime");
			
			// イメージリンク
			Elements aa = item.select("a");
			String href = "";
			// Takes the first anchor whose href contains http; href is reset after each miss, so a
			// block of relative links leaves it empty and the item is skipped.
			for(Element itmHref : aa){
				href = itmHref.attr("href");
				if(href.contains("http") == true){
					break;
				}
				href = "";
			}

			// 必須項目の存在チェック
	        if(toptitle.isEmpty() || pubDate.isEmpty() || href.isEmpty()) {
	        	continue;
	        }     
			
			RssItem lc_itm = new RssItem();
			lc_itm.setTopTitle(title); // 定義済み
			lc_itm.setTitle(toptitle);
			lc_itm.setPubDate(pubDate);
			lc_itm.setLink(href);
			
			// 日時のチェック
			Date now = new Date();
			Date newDate = lc_itm.getDate();
			// A date that fails to parse stays null, and the article is skipped.
			if(newDate != null && now.after(newDate) == true){
				// 未来日付のチェック
				rssList.add(lc_itm);
			}
		}

		if(rssList.size() == 0){
			return null;
		}else if(bf.IsBlockBlogUrl(rssList.get(0).getLink(), title) == true){
			return null;
		}
		// The requested page URL is registered, not the first article's link.
		bf.AddBlogFilter(link, title);
		
		// 正常 
    	return rssList;

	}

	// Feed検索時・Feed設定時の記事クロール
	public static List<RssItem> parseFeedUrlSource(String link, String service_type, String useragent, int flag) throws IOException{
		// Uses the same OkHttp settings as parseFeedRssSource and hands the document to
		// parseFeedUrlSearchType, whose null result for an unknown type, no items, or a blocked
		// blog is passed through.
		BlogFilter bf = BlogFilter.getInstance();
		if(bf.IsBlockBlogUrl(link, "") == true){
			// ブロックURL
			return null;
		}

		int timeout = 30; // sec.
		OkHttpClient okClient = RssParse.enableTls12OnPreLollipop(new OkHttpClient.Builder()
				.followRedirects(true)
				.followSslRedirects(true)
				.retryOnConnectionFailure(true)
				.cache(null)
				.connectTimeout(timeout, TimeUnit.SECONDS)
				.writeTimeout(timeout, TimeUnit.SECONDS)
				.readTimeout(timeout, TimeUnit.SECONDS)
		).build();

		okhttp3.Request request_headers = new okhttp3.Request.Builder().url(new URL(link)).header("User-Agent", useragent).build();
		okhttp3.Response response_headers = okClient.newCall(request_headers).execute();

		BufferedReader readBr = new BufferedReader(new InputStreamReader(response_headers.body().byteStream(), "UTF-8"));
		StringBuilder readBuffer = new StringBuilder();
		String rd_line = null;
		while ((rd_line = readBr.readLine()) != null){
			readBuffer.append(rd_line);
		}
		readBr.close();

		Document doc = Jsoup.parse(readBuffer.toString());

		// サービス種別ごとに解析する
		List<RssItem> rssItemList = parseFeedUrlSearchType(link, service_type, flag, doc);
		
		
		return rssItemList;
	}
	private static List<RssItem> parseFeedUrlSearchType(String link, String service_type, int flag, Document doc){
		List<RssItem> rssList = new ArrayList<RssItem>();
		
		String title = "";
		// service_type must be a decimal integer; anything else throws NumberFormatException,
		// which is not caught here.
		int type = Integer.parseInt(service_type);
		String target_class = ".post-list-link";
		// WordPress 0:投稿型 1:一覧型
		int layoutType = 0;
		Elements itemList;
		// Each type sets three things: the blog title, the container elements, and target_class,
		// the selector run inside each container to find one element per article; types 5 and 8
		// keep the default .post-list-link, and unknown types return null.
		switch (type) {
		case 7:
		case 6:
			title = doc.select(".site-name-text > img").attr("alt");
			itemList = doc.select("#list");
			target_class = "a";
			break;
		case 5:
			// Firebase
			title = doc.select("#site-info").first().text();
			itemList = doc.select(".post-list");
			break;
		case 8:
			// Firebase MOBILE
			title = doc.select("#site-info a").attr("title");
			itemList = doc.select(".post-list");
			break;
		case 4:
			// BLOGGER
			title = doc.select("meta[property='og:title']").first().attr("content");
			itemList = doc.select(".entry");
			target_class = "section";
			break;
		case 3:	
			// WordPress
			title = doc.select("#logo img").first().attr("alt");
			itemList = doc.select(".wrap-post-box");
			// When the post layout yields no containers, the grid layout is tried, and layoutType
			// 1 changes where the date is read below.
			if(itemList.size() == 0){
				// 一覧型から切り替えた場合に対応する
				itemList = doc.select(".wrap-grid-post-box");
				layoutType = 1;
			}
			target_class = ".post-title";
			break;
		case 2:
			// はてなブログ
			title = doc.select(".siteTitle__img").first().attr("alt");
			itemList = doc.select(".archive");
			target_class = ".heading-archive a";
			break;
		case 1:
			// Webnode
			title = doc.select("#logo").first().text();
			itemList = doc.select(".cardtype");
			target_class = "a";
			break;
		case 0:
			// FC2ブログ
			title = doc.select(".site-name-text").first().text();
			itemList = doc.select("#list");
			target_class = "a";
			break;
		default:
			return null;
		}
		for (Element item : itemList) {
			String toptitle = "";
			String newLink = "";
			String pubDate = "";

			Elements aa = item.select(target_class);
			// Every element matched inside one container can yield an article, so one container
			// may produce several items.
			for(Element itmAA : aa){
				if(type == 4){
					newLink = itmAA.select(".entry-permalink a").attr("href");
					if(newLink.equals("")){
						newLink = itmAA.select("a").first().attr("href");
					}
					toptitle = itmAA.select("h2").first().text();
					pubDate = itmAA.select("time").attr("datetime");
				}else if(type == 3){
					// タイトル
					newLink = itmAA.select("a").attr("href");
					toptitle = itmAA.select("a").attr("title");
					
					if(layoutType == 0){
						// 投稿型
						pubDate = itmAA.nextElementSibling().attr("datetime");				
					}else{
						// 一覧型
						pubDate = itmAA.parent().nextElementSibling().select("time").attr("datetime");			
					}
				}else if(type == 2){
					// カレンダーのclassを見る
					newLink = itmAA.attr("href");
					toptitle = itmAA.text();
					// For type 2 the date text sits in another branch, reached by going up two
					// levels from the link.
					pubDate = itmAA.parent().parent().select(".icon-calendar").text(); // 親・親
				}else if(type == 1){			
					// WebNode
					newLink = itmAA.attr("href");
					toptitle = itmAA.select("img").first().attr("alt");
					pubDate = itmAA.select("time").first().attr("datetime");
				}else if(type == 5 || type == 8){
					// タイトル・URL・時間
					newLink = itmAA.attr("href");
					toptitle = itmAA.select(".post-list-title").first().text();
					pubDate = itmAA.select(".post-list-date").attr("datetime");
				}else{
					// タイトル・URL
					newLink = itmAA.attr("href");
					toptitle = itmAA.attr("title");
					
					// 日付
					pubDate = itmAA.select(".post-date").text();
				}

				// 必須項目の存在チェック
				if(toptitle.isEmpty() || pubDate.isEmpty() || newLink.isEmpty()) {
					continue;
				}     
				
				CommonParam cParam = CommonParam.getInstance();

				// URL種別と日付種別でページのURLが異なるので注意！
				String findPageParam = "/page/";
				// Type 3 with flag 1 pages by a query parameter instead of a path segment, which
				// decides where link is cut below.
				if(type == 3 && flag == 1){
					findPageParam = "&paged=";
				}
				
				RssItem lc_itm = new RssItem();
				// A value shorter than 15 characters is treated as a bare date, and its hour comes
				// from CommonParam keyed by link with the page part removed (a link ending in
				// /page/3 is cut just before /page/); "2016.04.04" with hour 12 gives the Date
				// from "2016-04-04 12:59:59" while the display string stays "2016-04-04".
				if(pubDate.length() < 15){
					// 2016.04.04→2016-04-04→2016-04-04 12:59:59
					pubDate = pubDate.replace(".", "-");
					
					// ページは除去する
					String baseUrl = link;
					int idx = link.indexOf(findPageParam);
					if (idx > 0){
						baseUrl = link.substring(0, idx);
					}
					
					// 2016-04-04 から時間を取得
					String createdDate;
					if(flag == 0){
						// URL種別
						createdDate = pubDate + " " + cParam.GetFeedCreatedHour(baseUrl, pubDate, type) + ":59:59";
					}else{
						// 日付種別
						createdDate = pubDate + " " + cParam.GetFeedCategoryCreatedHour(baseUrl, pubDate, type) + ":59:59";
					}
					lc_itm.setDate(createdDate);
					lc_itm.setFeedDate(pubDate);
				}else{
					// 2017-01-14T15:06:35+09:00（区切り文字が . の場合は置換する）
					pubDate = pubDate.substring(0,15).replace(".", "-") + pubDate.substring(15).replace(".", ":");
					lc_itm.setPubDate(pubDate);	
				}

				lc_itm.setTopTitle(title); // 定義済み
				lc_itm.setTitle(toptitle);
				lc_itm.setLink(newLink);
				// Unlike parse and parseUrlSource, items here are not filtered out for future
				// dates.
				rssList.add(lc_itm);
			}
		}

		if(rssList.size() == 0){
			return null;
		}
		// The first item's link and the blog title decide blocking; the requested link is what
		// gets registered.
		BlogFilter bf = BlogFilter.getInstance();
		// クロールした先頭のBlogURL & 題名で判断する
		if(bf.IsBlockBlogUrl(rssList.get(0).getLink(), title) == true){
			// ブロックURL
			return null;
		}else{
			// Blog登録
			bf.AddBlogFilter(link, title);
		}
		// 正常 
		return rssList;
	}

	// 各ブログの記事を日時の新しい順にまとめる
	public static List<RssItem> SortLatestRssItemNo(List<RssItem>[] sortList){
		// Merges per-blog lists, each expected newest first, by repeatedly taking the list head
		// with the latest date; it consumes its input, setting empty lists to null in the array
		// and removing taken items from their lists.
		List<RssItem> newsList = new ArrayList<RssItem>();
		
		int no = 0;
		Date maxDate = null;
		
		for(int i = 0; i < sortList.length ; i++ ){
			if(sortList[i] == null){
				continue;
			}else if(sortList[i].size() == 0){
				// 空のリストは除外する
				sortList[i] = null;
			}
		}
		// ソートを行う
		while(true){
			// もし対象が無ければBREAKする
			maxDate = null;
			// A list that runs empty stops the whole merge: with A = [10:00, 08:00] and B =
			// [09:00] the output is 10:00, 09:00, and A's 08:00 is left behind.
			for(int i = 0; i < sortList.length ; i++ ){
				if(sortList[i] == null){
					continue;
				}
				// 各ブログの最初の1つめを比較する
				if(sortList[i].size() > 0){
					RssItem targetItm = sortList[i].get(0);
					Date targetDate = targetItm.getDate();

					// A head with a null date becomes the candidate only as the first one
					// compared, and the next list's head replaces it; if every head has a null
					// date the merge ends.
					if(maxDate == null){
						maxDate = targetDate;
						no = i;
					}else{
						// Nullでなければ比較
						if(targetDate != null && targetDate.after(maxDate) == true){
							maxDate = targetDate;
							no = i;
						}
					}
				}else{
					// いずれかのブログの記事が尽きたら終了する
					maxDate = null;
					break;
				}
			}
			
			if(maxDate == null){
				break;
			}

			RssItem lestItem = sortList[no].get(0);
			newsList.add(lestItem);
			sortList[no].remove(0); // 取得したらRemoveする
			
			// 最大50件
			if(newsList.size() >= 50){
				break;
			}
		}

		// 正常
		return newsList;
	}

	// Android 5.1未満でTLS1.2を有効にする
	public static OkHttpClient.Builder enableTls12OnPreLollipop(OkHttpClient.Builder client) {
		// Applies only on API 16 through 21, where the builder gets a TLSv1.2 SSLContext with
		// default key and trust managers wrapped in Tls12SocketFactory, plus connection specs
		// listed as TLS 1.2 modern, compatible TLS, then cleartext; other versions, and a setup
		// failure, return the builder without further changes.
		if (Build.VERSION.SDK_INT >= 16 && Build.VERSION.SDK_INT < 22) {
			try {
				// enable TLS 1,2 with add SSLSocketFactory
				SSLContext sc = SSLContext.getInstance("TLSv1.2");
				sc.init(null, null, null);
				client.sslSocketFactory(new Tls12SocketFactory(sc.getSocketFactory()));

				ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
						.tlsVersions(TlsVersion.TLS_1_2)
						.build();

				List<ConnectionSpec> specs = new ArrayList<>();
				specs.add(cs);
				specs.add(ConnectionSpec.COMPATIBLE_TLS);
				specs.add(ConnectionSpec.CLEARTEXT);

				client.connectionSpecs(specs);
			} catch (Exception exc) {
				Log.e("OkHttpTLSCompat", "Error while setting TLS 1.2", exc);
			}
		}

		return client;
	}
	
}

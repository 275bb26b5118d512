/*
 * Holds one article: blog title, masked article title, link, the raw date string and a parsed Date
 * used for sorting and date filtering. setPubDate keeps the string and the Date in step, while
 * setFeedDate plus setDate(String) let a caller store a display string and a separately built
 * timestamp.
 */
package com.drarivex.android;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

// 一覧表示画面用のクラス
public class RssItem {

	private String topTitle;
	private String title;
	private String link;
	private String pubDate;
	private Date date;
	
	// コンストラクタ
	public RssItem(){
		topTitle = "";
		title = "";
		link = "";
		pubDate = "";
		date = null;
	}

	// getter
	public String getTopTitle(){
		return topTitle;
	}

	public String getTitle(){
		return title;
	}

	public String getLink(){
		return link;
	}
	
	public String getPubDate(){
		return pubDate;
	}
	
	public Date getDate(){
		return date;
	}
	
	public String getDisplayDate(){
		String displayDate = pubDate;
		// +09:00などのタイムゾーン部分を除去する
		int plusIndex = displayDate.indexOf("+");
		// Cuts at the first plus sign, so "2016-04-04T00:00:00+09:00" becomes "2016-04-04
		// 00:00:00" after the T swap below; a plus at index 0 is kept.
		if(plusIndex > 0){
			displayDate = displayDate.substring(0, plusIndex);
		}
		displayDate = displayDate.replaceAll("T", " ");
		return displayDate;
	}

	// setter	
	public void setTopTitle(String t){
		topTitle = t;
	}

	// タイトルの特殊文字をマスクする
	public void setTitle(String t){
		CommonParam cp = CommonParam.getInstance();
		title = cp.ReplaceSensitiveWord(t);
	}

	public void setLink(String l){
		link = l;
	}

	public void setPubDate(String d){
		pubDate = d;
		setDate();
	}
	public void setFeedDate(String d){
		pubDate = d;
	}
	
	public void setDate(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			// Parses the display form; on ParseException the previous Date stays, which is null
			// for a fresh item.
			date = sdf.parse(getDisplayDate());
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	public void setDate(String defValue){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			date = sdf.parse(defValue);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
}

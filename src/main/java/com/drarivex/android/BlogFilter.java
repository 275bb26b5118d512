/*
 * Keeps two sets of blog entries keyed by "BlogFilter:" plus a normalized host: an in-memory
 * filter map, and a block list saved as JSON in SharedPreferences under "SaveBlockBlogList". A URL
 * is cut to its host, or for the one shared blog host to host plus first path segment, before it
 * becomes a key. LoadBlockBlogList must run before any block-list change, because it supplies the
 * SharedPreferences every save writes to. One instance is shared through getInstance.
 */
package com.drarivex.android;

import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// ブログフィルタ管理モデル
public class BlogFilter {

    // ブロックブログリスト
    class BlockBlogList {
        List<BlockBlogInfo> blockBlogInfo = new ArrayList<>();
    }
    // ブロックブログ情報
    class BlockBlogInfo {
        String keyUrl = "";
        String blogName = "";
    }

    // ブログフィルタ情報
    class BlogFilterInfo {
        String blogName = "";
        boolean isEnable = true;
    }

    /**
     * Filled by AddBlogFilter; a later add for the same key replaces the earlier entry.
     */
    private Map<String, BlogFilterInfo> blogFilterInfoMap = new HashMap<String, BlogFilterInfo>();
    private BlockBlogList blockBlogList = new BlockBlogList();
    private SharedPreferences saveDataStore;

    // Singleton
    public static class ConfigInstanceHolder {
        /**
         * Created on the first getInstance call, when the JVM initializes this holder class.
         */
        private static final BlogFilter INSTANCE = new BlogFilter();
    }

    private BlogFilter() {
    }

    /**
     * Singletonインスタンスを取得
     *
     * @return Singletonインスタンス
     */
    public static BlogFilter getInstance() {
        return ConfigInstanceHolder.INSTANCE;
    }

    public void AddBlogFilter(String url, String name) {
        // スキームを切り出し
        int schemeEndIndex = url.indexOf("//");
        if(schemeEndIndex != -1) {
            url = url.substring(schemeEndIndex + 2);
        }

        // ドメイン部分を抽出
        // ライブドアブログはドメイン情報がないため、3段目までを抽出する（例 "blog.livedoor.jp/exampleblog"）
        if(url.startsWith("blog.livedoor.jp/")) {
            // 17 is the length of the checked prefix, so the search starts after its slash and
            // keeps the first path segment: prefix/name/page becomes prefix/name.
            int domainLindex = url.indexOf("/", 17);
            if (domainLindex != -1) {
                url = url.substring(0, domainLindex);
            }
        } else {
            int domainLindex = url.indexOf("/");
            if (domainLindex != -1) {
                url = url.substring(0, domainLindex);
            }
        }

        BlogFilterInfo blogFilterInfo = new BlogFilterInfo();
        blogFilterInfo.blogName = name;
        blogFilterInfo.isEnable = true;
        blogFilterInfoMap.put("BlogFilter:" + url, blogFilterInfo);
    }

    public Map<String, BlogFilterInfo> GetBlogFilter() {
        // Returns the live map, so changes made by callers alter this filter's state.
        return this.blogFilterInfoMap;
    }

    public void LoadBlockBlogList(SharedPreferences sharedPreferences) {
        Gson gson = new Gson();
        String blockBlogObjString = sharedPreferences.getString("SaveBlockBlogList","");
        // When nothing parseable is stored Gson yields null and the current list is kept.
        BlockBlogList blockBlogData = gson.fromJson(blockBlogObjString,BlockBlogList.class);

        // 保存データがある場合はロード
        if (blockBlogData != null) {
            this.blockBlogList = blockBlogData;
        }

        // Kept for later saves; without this call the add and update methods have no store to
        // write to.
        this.saveDataStore = sharedPreferences;
    }

    public void AddBlockBlogList(String url, String name) {
        // スキームを切り出し
        int schemeEndIndex = url.indexOf("//");
        if(schemeEndIndex != -1) {
            url = url.substring(schemeEndIndex + 2);
        }

        // ドメイン部分を抽出
        // ライブドアブログはドメイン情報がないため、3段目までを抽出する（例 "blog.livedoor.jp/exampleblog"）
        if(url.startsWith("blog.livedoor.jp/")) {
            int domainLindex = url.indexOf("/", 17);
            if (domainLindex != -1) {
                url = url.substring(0, domainLindex);
            }
        } else {
            int domainLindex = url.indexOf("/");
            if (domainLindex != -1) {
                url = url.substring(0, domainLindex);
            }
        }

        BlockBlogInfo blockBlogInfo = new BlockBlogInfo();
        blockBlogInfo.keyUrl = "BlogFilter:" + url;
        blockBlogInfo.blogName = name;
        // Appended without a duplicate check, so the same blog can appear more than once.
        blockBlogList.blockBlogInfo.add(blockBlogInfo);

        Gson gson = new Gson();
        // commit writes synchronously, and the whole list is serialized again on each add.
        this.saveDataStore.edit().putString("SaveBlockBlogList", gson.toJson(blockBlogList)).commit();
    }

    /**
     * keyUrl is used as given, not normalized; isDelete removes the first entry matching either
     * the key or the name, otherwise a new entry is appended.
     */
    public void UpdateBlockBlogList(String keyUrl, String name, boolean isDelete) {
        BlockBlogInfo blockBlogInfo = new BlockBlogInfo();
        blockBlogInfo.keyUrl = keyUrl;
        blockBlogInfo.blogName = name;

        // 消す場合は削除、消さない場合は追加
        if (isDelete) {
            for (int i = 0; i < blockBlogList.blockBlogInfo.size(); i++) {
                BlockBlogInfo itemBlockBlogInfo = blockBlogList.blockBlogInfo.get(i);
                // A name match alone is enough, so a different blog with the same name can be the
                // one removed.
                if (itemBlockBlogInfo.keyUrl.equals(keyUrl) ||
                    itemBlockBlogInfo.blogName.equals(name)) {
                    blockBlogList.blockBlogInfo.remove(i);
                    break;
                }
            }
        } else {
            blockBlogList.blockBlogInfo.add(blockBlogInfo);
        }

        Gson gson = new Gson();
        this.saveDataStore.edit().putString("SaveBlockBlogList", gson.toJson(blockBlogList)).commit();
    }

    /**
     * Normalizes url like the add methods and returns true when any blocked entry has that key or
     * exactly the given name.
     */
    public boolean IsBlockBlogUrl(String url, String name) {
        // スキームを切り出し
        int schemeEndIndex = url.indexOf("//");
        if(schemeEndIndex != -1) {
            url = url.substring(schemeEndIndex + 2);
        }

        // ドメイン部分を抽出
        // ライブドアブログはドメイン情報がないため、3段目までを抽出する（例 "blog.livedoor.jp/exampleblog"）
        if(url.startsWith("blog.livedoor.jp/")) {
            int domainLindex = url.indexOf("/", 17);
            if (domainLindex != -1) {
                url = url.substring(0, domainLindex);
            }
        } else {
            int domainLindex = url.indexOf("/");
            if (domainLindex != -1) {
                url = url.substring(0, domainLindex);
            }
        }

        String keyUrl = "BlogFilter:" + url;

        boolean isContain = false;
        for (int i = 0; i < blockBlogList.blockBlogInfo.size(); i++) {
            BlockBlogInfo itemBlockBlogInfo = blockBlogList.blockBlogInfo.get(i);
            if (itemBlockBlogInfo.keyUrl.equals(keyUrl) || itemBlockBlogInfo.blogName.equals(name)) {
                isContain = true;
                break;
            }
        }
        return isContain;
    }

    // Map形式に変えて返す
    public Map<String, BlogFilter.BlogFilterInfo> GetBlockBlogList() {
        // Each entry is marked disabled; if two entries share a key, the later one wins in the
        // map.
        Map<String, BlogFilterInfo> blockBlogInfoMap = new HashMap<String, BlogFilterInfo>();
        for (int i = 0; i < blockBlogList.blockBlogInfo.size(); i++) {
            BlockBlogInfo itemBlockBlogInfo = blockBlogList.blockBlogInfo.get(i);
            BlogFilterInfo blogFilterInfo = new BlogFilterInfo();
            blogFilterInfo.blogName = itemBlockBlogInfo.blogName;
            blogFilterInfo.isEnable = false;
            blockBlogInfoMap.put(itemBlockBlogInfo.keyUrl, blogFilterInfo);
        }
        return blockBlogInfoMap;
    }
}

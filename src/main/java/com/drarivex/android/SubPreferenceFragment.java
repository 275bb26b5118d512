/*
 * Builds a settings screen with one on/off switch per blog, merging the BlogFilter singleton's
 * default filters with its block list so that a block-list entry replaces any default entry with
 * the same blog name. While the fragment is resumed it listens for preference changes and passes
 * each changed switch's key, title and value back to BlogFilter. The listener is registered in
 * onResume and removed in onPause, so changes made while paused are not reported.
 */
package com.drarivex.android;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.View;

import java.util.Map;
import java.util.TreeMap;

public class SubPreferenceFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.sub_preference);
        // Must run after addPreferencesFromResource, because it adds its category to the
        // preference screen that call creates.
        createSwitchBlogFilter();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        final SharedPreferences sharedPreferences = getPreferenceScreen().getSharedPreferences();
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
        // Runs after registration so the summaries reflect the values current at resume time.
        setSummaries(sharedPreferences);
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    private void createSwitchBlogFilter(){
        //キー順に並べるTreeMap
        Map<String,BlogFilter.BlogFilterInfo> filterMap = new TreeMap<>(String::compareTo);

        BlogFilter blog = BlogFilter.getInstance();
        Map<String, BlogFilter.BlogFilterInfo> blogFilter = blog.GetBlogFilter();

        //デフォルトのフィルタを追加
        for(Map.Entry<String, BlogFilter.BlogFilterInfo> entry : blogFilter.entrySet()) {
            filterMap.put(entry.getKey(),entry.getValue());
        }

        //ブロックリストを反映する
        for(Map.Entry<String, BlogFilter.BlogFilterInfo> blockBlog : blog.GetBlockBlogList().entrySet()) {
            //同じブログ名のデフォルトフィルタを置き換える
            for(Map.Entry<String, BlogFilter.BlogFilterInfo> filter : blogFilter.entrySet()) {
                if(filter.getValue().blogName.equals(blockBlog.getValue().blogName))
                    filterMap.remove(filter.getKey());
            }
            // Example: a default "a" and a block entry "b" both named "X" leave only "b", so one
            // switch for "X".
            filterMap.put(blockBlog.getKey(),blockBlog.getValue());
        }

        PreferenceScreen initScreen = this.getPreferenceScreen();

        PrefCategory cat = new PrefCategory(initScreen.getContext());
        cat.setTitle("ブログフィルター");
        initScreen.addPreference(cat);

        for(Map.Entry<String,BlogFilter.BlogFilterInfo> entry : filterMap.entrySet()){
            SwitchPref switchPref = new SwitchPref(cat.getContext());
            switchPref.setTitle(entry.getValue().blogName);
            // The default applies only while the key has no stored value; once toggled, the saved
            // boolean wins.
            switchPref.setDefaultValue(entry.getValue().isEnable);
            switchPref.setKey(entry.getKey());
            cat.addPreference(switchPref);
        }
    }

    private void setBlogFilterFromFragment(SharedPreferences sharedPreferences, String key){
        // A key with no stored value counts as enabled.
        boolean isEnable = sharedPreferences.getBoolean(key,true);
        // The title is the blog name given to the switch when it was created, so BlogFilter
        // receives the name along with its key.
        String s = findPreference(key).getTitle().toString();
        BlogFilter.getInstance().UpdateBlockBlogList(key,s,isEnable);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        setBlogFilterFromFragment(sharedPreferences, key);

        setSummaries(sharedPreferences);
    }

    public static SubPreferenceFragment newInstance() {
        return new SubPreferenceFragment();
    }

    private void setSummaries(SharedPreferences sharedPreferences) {
    }
}

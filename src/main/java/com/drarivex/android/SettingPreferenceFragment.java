/*
 * Shows the app's settings screen from an XML resource and rewrites the titles and summaries of
 * four list preferences so that they show their stored values. The change listener is registered
 * in onResume and removed in onPause, so while the screen is visible every change refreshes all
 * summaries through setSummaries. The call in onResume also picks up values changed while the
 * screen was hidden. A click on the blog filter entry replaces the screen with
 * SubPreferenceFragment and adds it to the back stack.
 */
package com.drarivex.android;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;

public class SettingPreferenceFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {

    CommonParam common_param = CommonParam.getInstance();

    /**
     * onCreate
     *
     * @param savedInstanceState savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.setting_preference);
        //クリック
        Preference subFilterPreference = findPreference("blog_filter_setting");
        // The XML must define this key; otherwise findPreference returns null and this call
        // throws.
        subFilterPreference.setOnPreferenceClickListener(this);

    }

    /**
     * onActivityCreated
     *
     * @param savedInstanceState savedInstanceState
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * onViewCreated
     *
     * @param view view
     * @param savedInstanceState savedInstanceState
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * onResume
     */
    @Override
    public void onResume() {
        super.onResume();
        // Registering first and then filling summaries makes the titles match the stored values as
        // soon as the screen shows.
        SharedPreferences sharedPreferences = getPreferenceScreen().getSharedPreferences();
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
        setSummaries(sharedPreferences);
    }

    /**
     * onPause
     */
    @Override
    public void onPause() {
        super.onPause();
        SharedPreferences sharedPreferences = getPreferenceScreen().getSharedPreferences();
        // Pairs with the registration in onResume, so no changes are delivered while the screen is
        // paused.
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * 設定変更時のサマリ書き換え
     *
     * @param sharedPreferences sharedPreferences
     */
    private void setSummaries(SharedPreferences sharedPreferences) {

        int favoriteNum;
        String[] itemsList;
        String[] valuesList;


        // リソースの設定
        Resources res = getResources();

        //お気に入り保存件数
        String favoriteNumString;
        //------------------------------------------
        favoriteNumString = sharedPreferences.getString("key_list_num_of_favorite", "100");
        // The default "100" applies only when the key was never stored; a non-numeric stored value
        // makes parseInt throw.
        favoriteNum = Integer.parseInt(favoriteNumString);

        // 値の表示名一覧
        itemsList = res.getStringArray(R.array.entry_num_of_favorite);

        // 値の一覧
        valuesList = res.getStringArray(R.array.entry_num_of_favorite_values);

        // 値からインデックスを取得
        for (int i = 0; i < valuesList.length; i++) {

            if (valuesList[i].equals(favoriteNumString)) {

                favoriteNumString = itemsList[i];
                break;
            }

        }
        findPreference("key_list_num_of_favorite").setTitle("" + "お気に入り保存件数：" + favoriteNumString);
        // Only values above 100 show the performance warning; exactly 100 shows the auto-delete
        // note.
        if (favoriteNum > 100) {
            findPreference("key_list_num_of_favorite").setSummary("大量保存するとパフォーマンス低下する可能性があります");
        }
        else{
            findPreference("key_list_num_of_favorite").setSummary("最大件数を超えると最も古い記事が自動的に削除されます");
        }

        //閲覧履歴保存件数
        int historyNum;
        //------------------------------------------
        String historyNumString = sharedPreferences.getString("key_list_num_of_history", "100");
        historyNum = Integer.parseInt(historyNumString);
        // 値の表示名一覧
        itemsList = res.getStringArray(R.array.entry_num_of_history);

        // 値の一覧
        valuesList = res.getStringArray(R.array.entry_num_of_history_values);

        // 値からインデックスを取得
        for (int i = 0; i < valuesList.length; i++) {
            if (valuesList[i].equals(historyNumString)) {
                historyNumString = itemsList[i];
                break;
            }
        }
        findPreference("key_list_num_of_history").setTitle("" + "閲覧履歴保存件数：" + historyNumString);
        if (historyNum > 100) {
            findPreference("key_list_num_of_history").setSummary("大量保存するとパフォーマンス低下する可能性があります");
        } else if (historyNum==0){
            findPreference("key_list_num_of_history").setSummary("閲覧履歴を保存しません");
        } else{
            findPreference("key_list_num_of_history").setSummary("最大件数を超えると最も古い記事が自動的に削除されます");
        }

        //高速表示
        int javascriptSetting;
        //------------------------------------------
        String javascriptString = sharedPreferences.getString("key_list_setting_javascript", "0");
        javascriptSetting = Integer.parseInt(javascriptString);
        // Stored values other than 0, 1 and 2 leave the title and summary unchanged.
        switch(javascriptSetting){
            case 0: { //自動
                findPreference("key_list_setting_javascript").setTitle("" + "高速表示設定：自動");
                findPreference("key_list_setting_javascript").setSummary("サイト毎に自動で高速表示の有効・無効を切り替えます。");
                break;
            }
            case 1: { //有効
                findPreference("key_list_setting_javascript").setTitle("" + "高速表示設定：有効");
                findPreference("key_list_setting_javascript").setSummary("表示の軽量化により、高速表示・強力な広告ブロックとなります。動画や画像が正しく表示されない場合やコメント書き込みできない場合があります。");
                break;
            }
            case 2: { //無効
                findPreference("key_list_setting_javascript").setTitle("" + "高速表示設定：無効");
                findPreference("key_list_setting_javascript").setSummary("元の表示のままサイトを開きます。表示速度は遅くなります。");
                break;
            }
        }

        //広告ブロック
        int adBlockSetting;
        //------------------------------------------
        String adBlockString = sharedPreferences.getString("key_list_ad_block", "0");
        adBlockSetting = Integer.parseInt(adBlockString);
        // Only 0 and 1 change the title; any other value leaves it as it was.
        switch(adBlockSetting){
            case 0: { //有効
                findPreference("key_list_ad_block").setTitle("" + "広告ブロック：有効");
                break;
            }
            case 1: { //無効
                findPreference("key_list_ad_block").setTitle("" + "広告ブロック：無効");
                break;
            }
        }
    }

    /**
     * OnSharedPreferenceChangeListener
     *
     * @param sharedPreferences sharedPreferences
     * @param key               key
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Any key change rebuilds all four entries, not only the one that changed.
        setSummaries(sharedPreferences);
    }

    /**
     * 初期処理
     *
     * @return fragment
     */
    public static SettingPreferenceFragment newInstance() {
        return new SettingPreferenceFragment();
    }

    /**
     * クリック時の処理
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Only blog_filter_setting receives this listener in onCreate, so it is the one key this
        // handler expects.
        switch (preference.getKey()) {
            case "blog_filter_setting":
                // Replacing android.R.id.content swaps the whole screen, and the back-stack entry
                // lets Back return here.
                getFragmentManager()
                        .beginTransaction()
                        .addToBackStack(SubPreferenceFragment.class.getSimpleName())
                        .replace(android.R.id.content, SubPreferenceFragment.newInstance(), SubPreferenceFragment.class.getSimpleName())
                        .commit();
                break;
        }
        // Returning false tells the framework the click was not consumed, so its default handling
        // still runs.
        return false;
    }
}

/*
 * Robolectric tests for the settings screen, the blog filter sub-screen and the timed launch of
 * the app. Each test builds the activity or service, acts on it through preference writes,
 * listener calls, pending-intent sends or service creation, and then checks what the app's own
 * code shows. The content helper has to be called again after every fragment change, because it is
 * what applies pending transactions. assertAlarmAnswered is shared by both alarm tests, so an
 * alarm firing and the service running must both end in the same toast and MainActivity launch.
 */
package com.drarivex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.view.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/** Jobs 11, 12 (settings and blog filter) and 17 (alarm). */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndAlarmTest {

    /**
     * Fragment replacement is asynchronous, so pending transactions and queued main-looper work
     * are flushed first. Only then does findFragmentById return whichever fragment currently fills
     * android.R.id.content, which is why calling this again after a click returns the new screen.
     */
    private static PreferenceFragment content(SettingPreferenceActivity activity) {
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void settingsTitlesAndSummariesFollowTheValues() {
        SettingPreferenceActivity activity = Robolectric.buildActivity(SettingPreferenceActivity.class).setup().get();
        PreferenceFragment settings = content(activity);
        Preference favourite = settings.findPreference("key_list_num_of_favorite");
        Preference history = settings.findPreference("key_list_num_of_history");
        Preference javascript = settings.findPreference("key_list_setting_javascript");
        Preference adBlock = settings.findPreference("key_list_ad_block");
        // No key has been written yet, so these titles show the defaults, for example a favourite
        // limit of 100.
        assertEquals("お気に入り保存件数：100件", favourite.getTitle());
        assertEquals("最大件数を超えると最も古い記事が自動的に削除されます", favourite.getSummary());
        assertEquals("高速表示設定：自動", javascript.getTitle());
        assertEquals("広告ブロック：有効", adBlock.getTitle());

        SharedPreferences prefs = settings.getPreferenceScreen().getSharedPreferences();
        // The titles are asserted right after the synchronous commit, with no other call in
        // between, so the screen must rewrite them as the values change. For example, "200"
        // changes the favourite summary to a performance warning, and history "0" means nothing is
        // saved.
        prefs.edit().putString("key_list_num_of_favorite", "200").putString("key_list_num_of_history", "0")
                .putString("key_list_setting_javascript", "1").putString("key_list_ad_block", "1").commit();
        assertEquals("お気に入り保存件数：200件", favourite.getTitle());
        assertEquals("大量保存するとパフォーマンス低下する可能性があります", favourite.getSummary());
        assertEquals("閲覧履歴保存件数：保存しない", history.getTitle());
        assertEquals("閲覧履歴を保存しません", history.getSummary());
        assertEquals("高速表示設定：有効", javascript.getTitle());
        assertEquals("広告ブロック：無効", adBlock.getTitle());
        // Together with the check above, JavaScript value "1" shows as enabled and "2" as
        // disabled, while the untouched default showed automatic.
        prefs.edit().putString("key_list_setting_javascript", "2").commit();
        assertEquals("高速表示設定：無効", javascript.getTitle());

        // Selecting the up (home) item must finish the activity.
        MenuItem home = new RoboMenuItem(android.R.id.home);
        activity.onOptionsItemSelected(home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void blogFilterListsSeenAndBlockedBlogsAndSwitchesBlockThem() {
        Context context = RuntimeEnvironment.getApplication();
        BlogFilter filter = BlogFilter.getInstance();
        // The blocked list is loaded from the "DataStore" preferences before any entries are
        // added. The blog added with AddBlogFilter starts allowed (switch on), and the one added
        // with AddBlockBlogList starts blocked (switch off).
        filter.LoadBlockBlogList(context.getSharedPreferences("DataStore", Context.MODE_PRIVATE));
        filter.AddBlogFilter("http://toushichannel.net/index.rdf", "投資ちゃんねる");
        filter.AddBlockBlogList("http://blog.livedoor.jp/aoba_f/archives/1.html", "青葉速報");
        SettingPreferenceActivity activity = Robolectric.buildActivity(SettingPreferenceActivity.class).setup().get();
        Preference filterItem = content(activity).findPreference("blog_filter_setting");
        // The click listener is invoked directly. It swaps SubPreferenceFragment into the content
        // area, so content() is called again to reach it.
        filterItem.getOnPreferenceClickListener().onPreferenceClick(filterItem);
        PreferenceFragment sub = content(activity);
        assertTrue(sub instanceof SubPreferenceFragment);
        PreferenceCategory category = (PreferenceCategory) sub.getPreferenceScreen().getPreference(0);
        assertEquals("ブログフィルター", category.getTitle());
        // Switch keys are "BlogFilter:" plus the blog's address without the scheme. The livedoor
        // key keeps its first path segment, aoba_f, while the other key is just the host.
        SwitchPreference seen = (SwitchPreference) sub.findPreference("BlogFilter:toushichannel.net");
        SwitchPreference blocked = (SwitchPreference) sub.findPreference("BlogFilter:blog.livedoor.jp/aoba_f");
        assertTrue(seen.isChecked());
        assertFalse(blocked.isChecked());

        // A checked switch means the blog is not blocked. Unchecking blocks every article URL
        // under that blog, and checking again lifts the block.
        seen.setChecked(false);
        assertTrue(filter.IsBlockBlogUrl("http://toushichannel.net/archives/5.html", "x"));
        blocked.setChecked(true);
        assertFalse(filter.IsBlockBlogUrl("http://blog.livedoor.jp/aoba_f/", "x"));
        seen.setChecked(true);
        assertFalse(filter.IsBlockBlogUrl("http://toushichannel.net/archives/5.html", "x"));

        // Back pops the framework back stack (Robolectric's shadow of onBackPressed only finishes).
        assertTrue(activity.getFragmentManager().popBackStackImmediate());
        // The pop must restore the main settings fragment, not leave the sub-screen showing.
        assertTrue(content(activity) instanceof SettingPreferenceFragment);
    }

    /**
     * Idling the main looper lets the posted toast and activity start happen first. MainActivity
     * must be started with FLAG_ACTIVITY_NEW_TASK, which Android requires when the start does not
     * come from an activity.
     */
    private static void assertAlarmAnswered(Application application) {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("タイマー起動", ShadowToast.getTextOfLatestToast());
        Intent started = shadowOf(application).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void alarmFiresTheReceiverWhichStartsTheAppAndCanBeStopped() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        AlarmManager alarmManager = (AlarmManager) application.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager alarms = shadowOf(alarmManager);
        // The trigger time is one minute ahead so the alarm stays pending. It is asserted exactly,
        // so addAlarm must pass it on unchanged.
        long time = System.currentTimeMillis() + 60000;
        new AutoAlarmManager(application).addAlarm(time);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(time, alarm.getTriggerAtMs());
        // Sending the scheduled pending intent by hand plays the part of the alarm firing.
        alarm.operation.send();
        assertAlarmAnswered(application);

        // A separate AutoAlarmManager instance cancels the alarm, and after that none may remain
        // scheduled.
        new AutoAlarmManager(application).stopAlarm();
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void alarmServiceBroadcastsTheActionAndStopsItself() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // Only create() is called here. waitFor polls for up to 5000 ms until the service has
        // stopped itself, and only then are its toast and launch checked.
        ServiceController<AutoAlarmService> controller = Robolectric.buildService(AutoAlarmService.class).create();
        AppDriver.waitFor(() -> shadowOf(controller.get()).isStoppedBySelf(), 5000);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        assertAlarmAnswered(application);
    }
}

/*
 * Test helpers that serve a folder of blog files from a local HTTP server and drive the app
 * through Robolectric. serveBlogs points the JVM's plain-HTTP proxy properties at that server, so
 * the app's requests for blog addresses are answered from the folder. startApp builds MainActivity
 * and uses waitFor to run the main looper until the first two tabs show rows. section, listView
 * and rows find a tab's PlaceholderFragment and read what its adapter holds. click, longPress and
 * answerDialog imitate taps by calling the list and dialog hooks directly. The proxy properties
 * are process-wide, so each serveBlogs call sends every later request to the newest server.
 */
package com.drarivex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import com.drarivex.android.ui.main.PlaceholderFragment;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import blogstub.BlogServer;

/** Starts the blog stand-in as the JVM's HTTP proxy and drives the app's main looper. */
public class AppDriver {
    /**
     * Port 0 lets the system pick a free port, which is then read back from the server's address.
     * Only the http.* proxy properties are set, so https requests are not sent through this
     * server.
     */
    public static HttpServer serveBlogs(File folder) throws IOException {
        HttpServer server = BlogServer.start(0, folder);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
        return server;
    }

    /** Runs the main looper until the condition holds; false after the timeout. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        // The deadline is wall-clock time. Each round advances the main looper's clock by 100 ms
        // so posted and delayed UI work runs, then tests the condition, then sleeps 20 ms of real
        // time so background fetch threads can progress. The condition is only checked after an
        // idle, so even a condition that is already true costs one round.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Starts the app and waits until tabs 1 and 2 have loaded. */
    public static MainActivity startApp() throws InterruptedException {
        // setup() takes the activity through create, start, resume and visible. The waitFor result
        // is ignored, so on timeout the activity is still returned and the caller's own assertions
        // fail instead.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // rows returns an empty list for a fragment or view that does not exist yet, so this
        // condition can be evaluated before the pager has built the tabs.
        waitFor(() -> !rows(section(activity, 1)).isEmpty() && !rows(section(activity, 2)).isEmpty(), 60000);
        return activity;
    }

    public static ListView listView(PlaceholderFragment fragment) {
        return fragment.getView().findViewById(R.id.listView);
    }

    public static View rowView(ListView listView, int position) {
        // Asks the adapter for a fresh row with no view to recycle, so the result reflects the
        // adapter's current data and colours rather than what is drawn on screen.
        return listView.getAdapter().getView(position, null, listView);
    }

    public static void click(ListView listView, int position) {
        // performItemClick runs the list's item-click listener as a real tap would.
        listView.performItemClick(rowView(listView, position), position, listView.getItemIdAtPosition(position));
    }

    public static void longPress(ListView listView, int position) {
        // Calls the long-click listener directly; if the list has none this throws a
        // NullPointerException.
        listView.getOnItemLongClickListener().onItemLongClick(listView, rowView(listView, position), position,
                listView.getItemIdAtPosition(position));
    }

    /** Presses a button of the newest dialog, or, for a dialog of items, the item at that index. */
    public static void answerDialog(int buttonOrItem) {
        // The newest dialog must be an androidx AlertDialog, or the cast below throws a
        // ClassCastException.
        Dialog dialog = ShadowDialog.getLatestDialog();
        androidx.appcompat.app.AlertDialog alert = (androidx.appcompat.app.AlertDialog) dialog;
        // Negative values are DialogInterface button constants such as BUTTON_POSITIVE (-1); zero
        // and above are positions in the dialog's item list.
        if (buttonOrItem < 0) {
            alert.getButton(buttonOrItem).performClick();
        } else {
            click(alert.getListView(), buttonOrItem);
        }
        // Runs the work the click posted, such as dismissing the dialog or opening a follow-up
        // one, before the caller checks results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search in child order: it returns the root itself if it matches, otherwise the
     * first match found, or null if none.
     */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Tabs are matched by their "section_number" argument, which counts from 1 while ViewPager
     * positions count from 0; the result is null until the pager has created that fragment.
     */
    public static PlaceholderFragment section(MainActivity activity, int section) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PlaceholderFragment
                    && fragment.getArguments().getInt("section_number") == section) {
                return (PlaceholderFragment) fragment;
            }
        }
        return null;
    }

    /** The articles a section's list shows, footers left out. */
    public static List<RssItem> rows(PlaceholderFragment fragment) {
        List<RssItem> rows = new ArrayList<>();
        if (fragment == null || fragment.getView() == null) {
            return rows;
        }
        // Only RssItem entries are collected, so footer rows of any other item type are left out.
        ListAdapter adapter = ((ListView) fragment.getView().findViewById(R.id.listView)).getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof RssItem) {
                rows.add((RssItem) adapter.getItem(i));
            }
        }
        return rows;
    }
}

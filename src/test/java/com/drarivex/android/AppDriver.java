package com.drarivex.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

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
    public static HttpServer serveBlogs(File folder) throws IOException {
        HttpServer server = BlogServer.start(0, folder);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
        return server;
    }

    /** Runs the main looper until the condition holds; false after the timeout. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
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
        ListAdapter adapter = ((ListView) fragment.getView().findViewById(R.id.listView)).getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof RssItem) {
                rows.add((RssItem) adapter.getItem(i));
            }
        }
        return rows;
    }
}

/*
 * Decides whether a WebView request goes to an ad host and builds the empty response that stands
 * in for a blocked one. init loads the host set once from a raw text resource, isAd checks a URL's
 * host and each parent domain against that set, and both share the static set under the class
 * lock, so init has to run before isAd can match anything.
 */
package com.drarivex.android;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebResourceResponse;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;

/**
 * Ad blocking for the article WebView. The ad hosts come from res/raw/ad_hosts.txt, one a line; a
 * URL is an ad when its host, or a parent domain of it, is listed.
 */
public class AdBlocker {
    private static final Set<String> AD_HOSTS = new HashSet<>();

    public static synchronized void init(Context context) {
        // The set is only empty before a successful load, or when the resource held no non-blank
        // lines; in that second case each call reads the file again.
        if (!AD_HOSTS.isEmpty()) {
            return;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getResources().openRawResource(R.raw.ad_hosts), "UTF-8"))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (!line.trim().isEmpty()) {
                    AD_HOSTS.add(line.trim());
                }
            }
        } catch (IOException e) {
            // On a read error the hosts read so far stay in the set, and the next init call will
            // not retry because the set is no longer empty.
            Utils.log("AdBlocker:" + e.getMessage());
        }
    }

    public static synchronized boolean isAd(String url) {
        String host = Uri.parse(url).getHost();
        while (host != null && !host.isEmpty()) {
            if (AD_HOSTS.contains(host)) {
                return true;
            }
            // Each pass drops the leftmost label. For host a.b.c the lookups are a.b.c, then b.c,
            // then c, and the loop ends when no dot is left; a URL without a host gives null and
            // returns false.
            int dot = host.indexOf('.');
            host = dot < 0 ? null : host.substring(dot + 1);
        }
        return false;
    }

    /**
     * Gives a zero-length text/plain body for the WebView, so the blocked request completes empty
     * instead of failing.
     */
    public static WebResourceResponse createEmptyResource() {
        return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream(new byte[0]));
    }
}

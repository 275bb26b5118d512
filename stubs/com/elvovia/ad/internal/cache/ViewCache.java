// Stand-in for the video ad SDK's view cache: creates the ad's own view.
package com.elvovia.ad.internal.cache;

import android.content.Context;
import android.view.View;

import com.elvovia.ad.internal.ad.AdInfo;

public class ViewCache {
    public View createView(Context context, AdInfo adInfo) {
        return new View(context);
    }
}

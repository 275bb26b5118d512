// Stand-in for the video ad SDK's error callback.
package com.elvovia.ad;

import com.elvovia.ad.internal.AdError;

public interface ErrorListener {
    void onError(AdError error);
}

// Stand-in for the video ad SDK's playback progress callback.
package com.elvovia.ad.internal;

public interface ProgressListener {
    void update(int elapsedMsec, int totalMsec);
}

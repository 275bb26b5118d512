// Stand-in for the video ad SDK's movie player (a video player is a device part, not rebuilt): its
// view is a TextureView that the video would be drawn on.
package com.elvovia.ad.internal.movie;

import android.view.TextureView;
import android.view.View;

public class MoviePlayer {
    public final TextureView videoView;

    public MoviePlayer(TextureView videoView) {
        this.videoView = videoView;
    }

    public View getView() {
        return videoView;
    }
}

// Stand-in for the video ad SDK's colour helper: turns a configured colour string into a colour.
package com.elvovia.ad;

import android.graphics.Color;

public class ColorUtil {
    public static int toColor(String color) {
        return Color.parseColor(color);
    }
}

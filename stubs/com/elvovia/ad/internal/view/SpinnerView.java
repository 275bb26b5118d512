// Stand-in for the video ad SDK's loading spinner: a plain indeterminate progress circle.
package com.elvovia.ad.internal.view;

import android.content.Context;
import android.widget.ProgressBar;

public class SpinnerView extends ProgressBar {
    public SpinnerView(Context context) {
        super(context);
        setIndeterminate(true);
    }
}

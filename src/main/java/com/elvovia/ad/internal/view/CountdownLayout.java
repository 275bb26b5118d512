/*
 * Shows a countdown ring with the remaining whole seconds centered over it. update sets the label
 * and writes the times straight into the ProgressCircleView fields, and the label's text size
 * follows the layout height through a scale chosen from the title length.
 */
package com.elvovia.ad.internal.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elvovia.ad.AdContext;
import com.elvovia.ad.ColorUtil;
import com.elvovia.ad.ErrorReporter;
import com.elvovia.ad.internal.ProgressListener;
import com.elvovia.ad.internal.ad.custom_layout.CustomLayoutConfig;

import java.util.Locale;

public class CountdownLayout extends FrameLayout implements ProgressListener {

    public final AdContext adContext;
    public final ProgressCircleView circle;
    public final TextView label;
    public final float textScale;

    @Override
    public void update(int elapsedMsec, int totalMsec) {
        // Integer division truncates: 2500 ms elapsed of 10000 gives 7500 / 1000 = 7, and the last
        // second shows 0.
        label.setText(String.format(Locale.ENGLISH, "%d", (totalMsec - elapsedMsec) / 1000));
        circle.elapsed = elapsedMsec;
        circle.total = totalMsec;
        circle.invalidate();
        invalidate();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        try {
            // Height is known only here; e.g. 100 px tall with scale 0.8 gives 80 px text. Errors
            // are reported instead of thrown out of layout.
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textScale * getHeight());
        } catch (Throwable t) {
            ErrorReporter.report(t);
        }
    }

    public CountdownLayout(Context context, CustomLayoutConfig customLayoutConfig, int titleLength, AdContext adContext) {
        super(context);
        this.adContext = adContext;
        this.circle = new ProgressCircleView(context, customLayoutConfig, adContext);
        this.addView(circle, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.label = new TextView(context);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // getHeight is still 0 during construction, so onSizeChanged sets the real size.
        this.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.8f * getHeight());
        this.label.setTextColor(ColorUtil.toColor(customLayoutConfig.textColor));
        this.label.setSingleLine();
        this.addView(label, layoutParams);

        // Scale the text depending on the title length.
        if (titleLength >= 100_000) {
            textScale = 0.5f;
        } else if (titleLength >= 10_000) {
            textScale = 0.65f;
        } else {
            textScale = 0.8f;
        }
    }
}

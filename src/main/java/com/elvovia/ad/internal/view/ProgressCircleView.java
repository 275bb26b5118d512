/*
 * Turns the elapsed and total times into arc angles each time onDraw runs; update, or
 * CountdownLayout writing the fields directly, stores new times and asks for a redraw. The drawing
 * area is inset 5 px on each side and rebuilt whenever the size changes.
 */
package com.elvovia.ad.internal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.elvovia.ad.AdContext;
import com.elvovia.ad.ColorUtil;
import com.elvovia.ad.ErrorReporter;
import com.elvovia.ad.internal.ProgressListener;
import com.elvovia.ad.internal.ad.custom_layout.CustomLayoutConfig;

// Draws a filled circle with two arcs for the elapsed and the remaining time.
public class ProgressCircleView extends View implements ProgressListener {

    public final AdContext adContext;
    public final Paint progressPaint;
    public final Paint remainingPaint;
    public final Paint backgroundPaint;
    public RectF bounds;
    // Initialize as non-zero to avoid division by zero.
    public int elapsed = 1;
    /**
     * With 1 and 1 the first draw shows a full progress ring and no remaining arc.
     */
    public int total = 1;

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        try {
            // The 5 px inset leaves room for the 5 px progress stroke at the oval's edge.
            this.bounds = new RectF(5.0f, 5.0f, w - 5.0f, h - 5.0f);
            invalidate();
        } catch (Throwable t) {
            ErrorReporter.report(t);
        }
    }

    public ProgressCircleView(Context context, CustomLayoutConfig customLayoutConfig, AdContext adContext) {
        super(context);
        this.adContext = adContext;
        remainingPaint = new Paint();
        remainingPaint.setColor(ColorUtil.toColor(customLayoutConfig.remainingColor));
        remainingPaint.setStyle(Paint.Style.STROKE);
        progressPaint = new Paint();
        progressPaint.setColor(ColorUtil.toColor(customLayoutConfig.progressColor));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(5.0f);
        backgroundPaint = new Paint();
        backgroundPaint.setColor(ColorUtil.toColor(customLayoutConfig.backgroundColor));
        // getWidth and getHeight are 0 before layout, so this is replaced in onSizeChanged.
        this.bounds = new RectF(5.0f, 5.0f, getWidth() - 5.0f, getHeight() - 5.0f);
    }

    /**
     * Updates the progress indicator.
     *
     * @param elapsedMsec The elapsed time in milliseconds.
     * @param totalMsec   The total time in milliseconds. This value must not be 0.
     */
    @Override
    public void update(int elapsedMsec, int totalMsec) {
        elapsed = elapsedMsec;
        total = totalMsec;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawOval(this.bounds, backgroundPaint);
        // Integer math: 2500 of 10000 ms gives 2500 * 360 / 10000 = 90 degrees of progress and a
        // remaining sweep of -270 from the top, so the two arcs meet; a total of 0 throws
        // ArithmeticException.
        canvas.drawArc(this.bounds, 270.0f, -(360 - elapsed * 360 / total), false, remainingPaint);
        canvas.drawArc(this.bounds, -90.0f, elapsed * 360 / total, false, progressPaint);
    }
}

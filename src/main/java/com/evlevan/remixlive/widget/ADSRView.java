/*
 * Draws an envelope as a polyline through five points whose x positions are fractions of the
 * content width and whose sustain level is a fraction of its height, with a dot on each point and
 * a red vertical playhead line. setADSR and the single-parameter setters store the fractions and
 * rebuild the cached Path in pixel coordinates, and onSizeChanged rebuilds it so it follows the
 * view's size. The playhead fraction padProgress is set from a step count over the beat count or
 * directly from a value, and the view redraws only when it changes.
 */
package com.evlevan.remixlive.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;

import com.evlevan.remixlive.nativeInterface.RLEngine;

public final class ADSRView extends View {

    /**
     * Fractions of the content size; release is measured back from the right edge and sustain is a
     * level where 1 is the top.
     */
    private float startParam = 0.0f, endParam = 1f, attackParam = 0.0f, decayParam = 0.5f, sustainParam = 1.0f, releaseParam = 0f;

    private int numBeats = 0;
    /**
     * Playhead position as a fraction of the content width.
     */
    float padProgress = 0f;
    /**
     * Dot radius in pixels: 4 dp rounded, so density 2.0 gives 8.5 truncated to 8.
     */
    int radCircle;

    Path adsrPath = new Path();
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ADSRView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ADSRView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public ADSRView(Context context) {
        this(context, null);
    }

    public ADSRView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);



        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();

        canvas.save();

        // The path and dots are built in content coordinates starting at 0, so the canvas is
        // shifted by the padding.
        canvas.translate(getPaddingLeft(),getPaddingTop());

        paint.setStyle(Paint.Style.FILL);

        // Each dot sits on one vertex of the cached path, so dots and path match as long as the
        // path was rebuilt after the last parameter change.
        canvas.drawCircle(startParam * width, height, radCircle, paint);
        canvas.drawCircle(attackParam * width, 0, radCircle, paint);
        canvas.drawCircle(decayParam * width, (1f - sustainParam) * height, radCircle, paint);
        canvas.drawCircle((1f - releaseParam) * width, (1f - sustainParam) * height, radCircle, paint);
        canvas.drawCircle(endParam * width, height, radCircle, paint);

        paint.setStyle(Paint.Style.STROKE);

        canvas.drawPath(adsrPath, paint);

        float currentLineProgress = width * padProgress;

        canvas.drawLine(currentLineProgress, 0, currentLineProgress, height, linePaint);

        canvas.restore();
    }

    private void init() {
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(getResources().getDisplayMetrics().density);
        radCircle = (int) (4f * getResources().getDisplayMetrics().density + .5f);

        linePaint.setColor(Color.RED);
        linePaint.setStrokeWidth(2f * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The path caches pixel positions, so a size change has to rebuild it; passing the current
        // values keeps every parameter.
        setADSR(startParam, endParam, attackParam, decayParam, sustainParam, releaseParam);
    }

    public void setADSR(float sp, float ep, float ap, float dp, float sustain, float rp) {
        // A negative value keeps the current parameter
        if (sp >= 0) startParam = sp;
        if (ep >= 0) endParam = ep;
        if (ap >= 0) attackParam = ap;
        if (dp >= 0) decayParam = dp;
        if (sustain >= 0) sustainParam = sustain;
        if (rp >= 0) releaseParam = rp;

        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();

        adsrPath.reset();

        // Starts at the bottom, rises to full height at the attack point, falls to the sustain
        // level at the decay point, holds it until the release point and drops back to the bottom
        // at the end point.
        adsrPath.moveTo(startParam * w, h);
        adsrPath.lineTo(attackParam * w, 0);
        adsrPath.lineTo(decayParam * w, (1f - sustainParam) * h);
        adsrPath.lineTo((1f - releaseParam) * w, (1f - sustainParam) * h);
        adsrPath.lineTo(endParam * w, h);
        invalidate();
    }

    private void startChanged(float sp) {
        startParam = sp;

        reworkPath();
    }

    private void endChanged(float ep) {
        endParam = ep;

        reworkPath();
    }

    private void attackChanged(float ap) {
        attackParam = ap;

        reworkPath();
    }

    private void decayChanged(float dp) {
        decayParam = dp;

        reworkPath();
    }

    private void sustainChanged(float sustain) {
        sustainParam = sustain;

        reworkPath();
    }

    private void releaseChanged(float rp) {
        releaseParam = rp;

        reworkPath();
    }

    /**
     * Builds the same path as setADSR from the stored fractions, without changing any of them.
     */
    private void reworkPath() {

        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();


        adsrPath.reset();

        adsrPath.moveTo(startParam * w, h);
        adsrPath.lineTo(attackParam * w, 0);
        adsrPath.lineTo(decayParam * w, (1f - sustainParam) * h);
        adsrPath.lineTo((1f - releaseParam) * w, (1f - sustainParam) * h);
        adsrPath.lineTo(endParam * w, h);
        invalidate();
    }

    private void onProgressStepChanged(int step) {
        // With no beat count the denominator would be zero, so the step is ignored.
        if (numBeats != 0) {
            // The step becomes a fraction of all steps in the pad; with 4 beats, step 2 *
            // NUM_STEPS_PER_BEAT gives 0.5.
            float progressPercent = (float) step / (float) (numBeats * RLEngine.NUM_STEPS_PER_BEAT);
            if (padProgress != progressPercent) {
                padProgress = progressPercent;
                invalidate();
            }
        }
    }

    private void onBeatsChanged(int beats) {
        numBeats = beats;
    }

    private void onProgressPercentChanged(double percent) {
        float fPercent = (float) percent;
        if (padProgress != fPercent) {
            padProgress = fPercent;
            invalidate();
        }
    }

    private void onDurationChanged(float duration) {
        // The value is used directly as the playhead fraction, and redrawing happens only when it
        // differs.
        if (padProgress != duration) {
            padProgress = duration;
            invalidate();
        }
    }
}

/*
 * Draws a pad's body and border from state held in fields. The setters change colour id,
 * emptiness, border type and transition colour, and each one redraws. onStateChange turns the
 * view's selected, blink and record states into the active and recording flags, and draw picks one
 * body colour through getBodyColor. The transition colour wins while transitionRunning is set;
 * setTransitionColor or start sets it, and only stop clears it.
 */
package com.evlevan.remixlive.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import com.evlevan.common.utils.ColorUtils;
import com.evlevan.remixlive.R;

/**
 * A pad's body: a rounded rectangle in the pad colour's passive shade, its active shade while the
 * pad plays (selected) or blinks on, red while it records, dark grey when empty; a white border
 * when focused (1), a yellow one while dragged (2). While the intro animation runs (started by
 * setTransitionColor, ended by stop) the body takes the animated colour.
 */
public class PadLayerDrawable extends Drawable implements Animatable {

    private static final int EMPTY_COLOR = 0xFF2A2A2A;
    private static final int RECORD_COLOR = 0xFFE53935;
    private static final int DRAG_BORDER_COLOR = 0xFFFFD600;

    private final Paint bodyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float borderWidth;

    private int currentColorID;
    private boolean empty = true;
    private int borderType = 0;
    private boolean active, recording;
    private boolean transitionRunning;
    private int transitionColor;
    /**
     * Drawable alpha from setAlpha, 0 to 255, applied in draw on top of each colour's own alpha.
     */
    private int alpha = 255;

    public PadLayerDrawable(Context context, int colorID) {
        currentColorID = colorID;
        // Two dp in pixels: at density 3 the border is 6 px wide.
        borderWidth = 2 * context.getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
    }

    public int getCurrentColorID() {
        return currentColorID;
    }

    public void setCurrentColorID(int colorID) {
        currentColorID = colorID;
        invalidateSelf();
    }

    public void setEmpty(boolean empty) {
        this.empty = empty;
        invalidateSelf();
    }

    /** 0 none, 1 focused (white), 2 dragged (yellow). */
    public void setBorderType(int borderType) {
        this.borderType = borderType;
        invalidateSelf();
    }

    public void setTransitionColor(int color) {
        transitionColor = color;
        transitionRunning = true;
        invalidateSelf();
    }

    /** The body colour drawn now. */
    private int getBodyColor() {
        // The order sets precedence: transition, then recording, then empty, then the active or
        // passive shade, so an empty pad that is recording still draws red.
        if (transitionRunning) return transitionColor;
        if (recording) return RECORD_COLOR;
        if (empty) return EMPTY_COLOR;
        return active ? ColorUtils.getPadActiveColor(currentColorID) : ColorUtils.getPadPassiveColor(currentColorID);
    }

    @Override
    public boolean isStateful() {
        // Returning true lets the hosting view pass its drawable states to onStateChange.
        return true;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        boolean selected = false, blinkOn = false, record = false;
        for (int s : state) {
            if (s == android.R.attr.state_selected) selected = true;
            else if (s == R.attr.state_blink_on) blinkOn = true;
            else if (s == R.attr.state_record) record = true;
        }
        boolean newActive = selected || blinkOn;
        // Returns false with no redraw when neither flag changes. For example, selected turning
        // into blink-on leaves active true.
        if (newActive == active && record == recording) return false;
        active = newActive;
        recording = record;
        invalidateSelf();
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Corners are 7% of the shorter side: a 200 by 100 pad gets 7 px corners.
        float corner = Math.min(bounds.width(), bounds.height()) * 0.07f;
        rect.set(bounds);
        // Inset by half the border width so the stroke, centred on the path, stays inside the
        // bounds; the body shares the same rect.
        rect.inset(borderWidth / 2, borderWidth / 2);
        bodyPaint.setColor(getBodyColor());
        // setColor resets the paint's alpha to the colour's own, so it is scaled here each time.
        // An opaque colour at setAlpha(128) draws at 255 * 128 / 255 = 128.
        bodyPaint.setAlpha(bodyPaint.getAlpha() * alpha / 255);
        canvas.drawRoundRect(rect, corner, corner, bodyPaint);
        if (borderType != 0) {
            // Any border type other than 0 and 2 draws white.
            borderPaint.setColor(borderType == 2 ? DRAG_BORDER_COLOR : Color.WHITE);
            borderPaint.setAlpha(borderPaint.getAlpha() * alpha / 255);
            canvas.drawRoundRect(rect, corner, corner, borderPaint);
        }
    }

    @Override
    public void start() {
        // Runs with whichever colour setTransitionColor last stored.
        transitionRunning = true;
        invalidateSelf();
    }

    @Override
    public void stop() {
        transitionRunning = false;
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return transitionRunning;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        bodyPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // Only the body paint takes the filter; the border draws without it.
        bodyPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

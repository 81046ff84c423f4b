/*
 * Draws a red overlay sized from its bounds at each draw: a rounded frame stroke and a filled dot
 * in the centre. Alpha and colour filter apply to both paints alike.
 */
package com.evlevan.remixlive.drawable;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * The overlay on the pad chosen to record a sequence on: a red frame with a red record dot in
 * its middle.
 */
public class RecPadLayerDrawable extends Drawable {

    private static final int REC_COLOR = 0xFFE53935;

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public RecPadLayerDrawable(Resources resources, float density) {
        framePaint.setStyle(Paint.Style.STROKE);
        // The frame is 3 dp of the density passed in: at density 2 it is 6 px.
        framePaint.setStrokeWidth(3 * density);
        framePaint.setColor(REC_COLOR);
        dotPaint.setColor(REC_COLOR);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // A half-stroke inset keeps the frame inside the bounds, since a stroke is centred on its
        // path.
        float inset = framePaint.getStrokeWidth() / 2;
        rect.set(bounds.left + inset, bounds.top + inset, bounds.right - inset, bounds.bottom - inset);
        // Same 7% corner ratio as the pad body, so the frame follows the pad's outline.
        float corner = Math.min(bounds.width(), bounds.height()) * 0.07f;
        canvas.drawRoundRect(rect, corner, corner, framePaint);
        // The dot radius is 15% of the shorter side: 30 px on a pad 200 px wide and 300 px tall.
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), Math.min(bounds.width(), bounds.height()) * 0.15f, dotPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        framePaint.setAlpha(alpha);
        dotPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        framePaint.setColorFilter(colorFilter);
        dotPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

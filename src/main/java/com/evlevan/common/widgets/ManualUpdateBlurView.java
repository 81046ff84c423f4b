package com.evlevan.common.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A frame whose background is a blurred picture of another view (the screen behind an overlay),
 * taken when updateBlur is called, not on every frame. The blur is the plainest one: the view
 * drawn at an eighth of its size, stretched back with filtering, under a dark veil.
 */
public class ManualUpdateBlurView extends FrameLayout {

    private static final int DOWNSCALE = 8;
    private static final int VEIL_COLOR = 0xB3000000;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect destination = new Rect();
    private Bitmap blurred;

    public ManualUpdateBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /** Takes a new blurred picture of the given view; null leaves only the veil. */
    public void updateBlur(View viewToBlur) {
        blurred = null;
        if (viewToBlur != null && viewToBlur.getWidth() > 0 && viewToBlur.getHeight() > 0) {
            Bitmap small = Bitmap.createBitmap(Math.max(1, viewToBlur.getWidth() / DOWNSCALE),
                    Math.max(1, viewToBlur.getHeight() / DOWNSCALE), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(small);
            canvas.scale(1f / DOWNSCALE, 1f / DOWNSCALE);
            viewToBlur.draw(canvas);
            blurred = small;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (blurred != null) {
            destination.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(blurred, null, destination, bitmapPaint);
        }
        canvas.drawColor(VEIL_COLOR);
    }
}

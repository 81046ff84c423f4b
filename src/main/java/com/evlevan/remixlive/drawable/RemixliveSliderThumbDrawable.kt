/*
 * Draws a thumb of circles centred in its bounds, back to front: an optional mask halo, the filled
 * knob, its ring and the centre dot. Its intrinsic size comes from the width and height given at
 * construction, not from what it draws. Alpha and colour filter apply to all three paints and
 * redraw.
 */
package com.evlevan.remixlive.drawable

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

/** A slider thumb: a round knob with a ring (stroke colour) and a centre dot (inner colour). */
class RemixliveSliderThumbDrawable(
    fillColor: Int, strokeColor: Int, innerColor: Int,
    private val width: Int, private val height: Int,
) : Drawable() {
    private val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = fillColor }
    private val stroke = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = strokeColor; style = Paint.Style.STROKE; strokeWidth = 2f }
    private val inner = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = innerColor }

    private var maskWidth = 0f

    /** A ring of the inner colour this wide around the knob, parting it from the track below. */
    fun setMaskBelowStrokeWidth(width: Float) { maskWidth = width; invalidateSelf() }

    override fun draw(canvas: Canvas) {
        // Radius is half the shorter side. A 40 by 30 bound gives a 15 px knob, a 19 px halo at
        // maskWidth 4, a ring at 14 px and a 5 px dot.
        val r = minOf(bounds.width(), bounds.height()) / 2f
        // Drawn first and larger than the knob, so only its rim shows around it.
        if (maskWidth > 0f) canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), r + maskWidth, inner)
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), r, fill)
        // The ring sits 1 px in so its 2 px stroke, centred on the path, ends at the knob's edge.
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), r - 1f, stroke)
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), r / 3f, inner)
    }

    override fun getIntrinsicWidth() = width
    override fun getIntrinsicHeight() = height
    override fun setAlpha(alpha: Int) { fill.alpha = alpha; stroke.alpha = alpha; inner.alpha = alpha; invalidateSelf() }
    override fun setColorFilter(colorFilter: ColorFilter?) { fill.colorFilter = colorFilter; stroke.colorFilter = colorFilter; inner.colorFilter = colorFilter; invalidateSelf() }
    @Deprecated("Deprecated in Java")
    override fun getOpacity() = PixelFormat.TRANSLUCENT
}

/*
 * Draws two rectangles at each draw: the whole bound as the track, then a white bar from the left
 * edge across stepProgress of the width.
 */
package com.evlevan.remixlive.drawable

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

/** A bar of the play head's progress (stepProgress, 0 to 1): the part played in white over a dark track. */
class StepDrawable : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    var stepProgress = 0f

    override fun draw(canvas: Canvas) {
        val b = bounds
        // Integer.MIN_VALUE as an ARGB colour is black at half alpha, the dark track.
        paint.color = Integer.MIN_VALUE
        canvas.drawRect(b, paint)
        paint.color = Color.WHITE
        // Progress is clamped, so 1.4 fills the bar and -0.2 draws no white; at 0.25 over 200 px
        // the bar ends 50 px in.
        canvas.drawRect(b.left.toFloat(), b.top.toFloat(), b.left + b.width() * stepProgress.coerceIn(0f, 1f), b.bottom.toFloat(), paint)
    }

    override fun setAlpha(alpha: Int) { paint.alpha = alpha }
    override fun setColorFilter(colorFilter: ColorFilter?) { paint.colorFilter = colorFilter }
    @Deprecated("Deprecated in Java")
    override fun getOpacity() = PixelFormat.TRANSLUCENT
}

package com.evlevan.remixlive.widget

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

/**
 * A tag icon in the colours of the user collections of a sample: one disc per colour, overlapping
 * from left to right, or a grey disc when there is none.
 */
class MultiTagDrawable(resources: Resources) : Drawable() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val emptyColor = 0xFF6D727B.toInt()
    private var drawAlpha = 255
    var colors: IntArray = IntArray(0)
        set(value) {
            field = value
            invalidateSelf()
        }

    override fun draw(canvas: Canvas) {
        val radius = bounds.height() / 2f
        val drawn = if (colors.isEmpty()) intArrayOf(emptyColor) else colors
        val step = if (drawn.size > 1) (bounds.width() - 2 * radius) / (drawn.size - 1) else 0f
        drawn.forEachIndexed { i, color ->
            paint.color = color
            paint.alpha = (color ushr 24) * drawAlpha / 255
            canvas.drawCircle(bounds.left + radius + i * step, bounds.exactCenterY(), radius, paint)
        }
    }

    override fun setAlpha(alpha: Int) {
        drawAlpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}

package com.evlevan.remixlive.drawable

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import com.evlevan.common.nativeInterface.RLEngine
import kotlin.math.max
import kotlin.math.min

/**
 * A sequence's clock: a ring of one arc a beat, clockwise from the top. The part up to the play
 * head's step (NUM_STEPS_PER_BEAT steps a beat) is drawn in activeColor, the rest in inactiveColor.
 */
class ClockDrawable : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val oval = RectF()
    private var numBeats = 4
    private var drawAlpha = 255

    var activeColor = Color.WHITE
    /** Translucent black by default, as the older pad views set it. */
    var inactiveColor = Integer.MIN_VALUE
    var step = 0

    fun setNumBeatsAndMaxStep(beats: Int) {
        numBeats = max(1, beats)
    }

    override fun draw(canvas: Canvas) {
        if (bounds.isEmpty) return
        paint.strokeWidth = min(bounds.width(), bounds.height()) * 0.12f
        oval.set(bounds)
        oval.inset(paint.strokeWidth, paint.strokeWidth)
        val sweep = 360f / numBeats
        val gap = min(4f, sweep * 0.2f)
        // The step as beats played; a step past the last beat fills the ring.
        val beatsPlayed = min(step.toFloat() / RLEngine.NUM_STEPS_PER_BEAT, numBeats.toFloat())
        for (beat in 0 until numBeats) {
            val start = -90f + beat * sweep + gap / 2
            paint.color = inactiveColor
            paint.alpha = Color.alpha(inactiveColor) * drawAlpha / 255
            canvas.drawArc(oval, start, sweep - gap, false, paint)
            val played = (beatsPlayed - beat).coerceIn(0f, 1f)
            if (played > 0f) {
                paint.color = activeColor
                paint.alpha = Color.alpha(activeColor) * drawAlpha / 255
                canvas.drawArc(oval, start, (sweep - gap) * played, false, paint)
            }
        }
    }

    override fun setAlpha(alpha: Int) { drawAlpha = alpha }
    override fun setColorFilter(colorFilter: ColorFilter?) { paint.colorFilter = colorFilter }
    @Deprecated("Deprecated in Java")
    override fun getOpacity() = PixelFormat.TRANSLUCENT
}

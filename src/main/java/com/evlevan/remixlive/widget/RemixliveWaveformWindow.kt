/*
 * Adds fade ramps and a position line over what WaveformWindowBase draws, turning times into x
 * with msToX; each setter redraws.
 */
package com.evlevan.remixlive.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet

/** The pad's cut window, with its fades drawn as ramps at each end and the play position. */
class RemixliveWaveformWindow @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WaveformWindowBase(context, attrs) {

    private var fadeInMs = 0f
    private var fadeOutMs = 0f
    private var positionMs = 0f
    private val fadePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFFFFFFFF.toInt(); strokeWidth = 2f }

    fun setWaveColor(color: Int) { fadePaint.color = color; invalidate() }
    fun setFadeInMs(ms: Float) { fadeInMs = ms; invalidate() }
    fun setFadeOutMs(ms: Float) { fadeOutMs = ms; invalidate() }
    fun setScaledPeakResolutionMs(resolutionMs: Float) = invalidate()
    fun updateCurrentPositionMs(ms: Float, animate: Boolean) { positionMs = ms; invalidate() }

    override fun onDraw(canvas: Canvas) {
        // The base draws first, so the ramps and the line land on top.
        super.onDraw(canvas)
        val h = height.toFloat()
        // The fade-in rises from the bottom at the window start to the top fadeInMs later; a zero
        // fade gives a vertical line.
        canvas.drawLine(msToX(windowStartMs), h, msToX(windowStartMs + fadeInMs), 0f, fadePaint)
        canvas.drawLine(msToX(windowEndMs - fadeOutMs), 0f, msToX(windowEndMs), h, fadePaint)
        // Uses the base's rulePaint, so setWaveColor recolours only the ramps.
        canvas.drawLine(msToX(positionMs), 0f, msToX(positionMs), h, rulePaint)
    }
}

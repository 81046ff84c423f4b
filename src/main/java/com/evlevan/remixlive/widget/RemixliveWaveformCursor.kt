/*
 * Draws a vertical line at its progress across the view's width, redrawing after each setter.
 */
package com.evlevan.remixlive.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** The play head over the waveform: a line at the audio progress (0..1 of the sample). */
class RemixliveWaveformCursor @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var songDurationMs = 0f
    private var progress = 0f
    private val paint = Paint().apply { color = 0xFFFF3D3D.toInt(); strokeWidth = 2f }

    fun setSongDurationMs(ms: Float) { songDurationMs = ms; invalidate() }
    fun setAudioProgress(newProgress: Float) { progress = newProgress; invalidate() }
    fun setCurrentVisiblePositionMs(ms: Float) = invalidate()
    fun setScaledPeakResolutionMs(resolutionMs: Float) = invalidate()

    override fun onDraw(canvas: Canvas) {
        // Clamping keeps the line inside the view; a progress of 0.25 on a 400 px view puts it at
        // x = 100.
        val x = progress.coerceIn(0f, 1f) * width
        canvas.drawLine(x, 0f, x, height.toFloat(), paint)
    }
}

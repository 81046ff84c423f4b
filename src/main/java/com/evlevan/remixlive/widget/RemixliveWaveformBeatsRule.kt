/*
 * Draws beat ticks from the bpm, granularity, start time and ms-per-pixel resolution, redrawing
 * after each setter; a click cycles the granularity and reports it.
 */
package com.evlevan.remixlive.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * The beats rule above the waveform: a tick per beat from the start time at the tempo. A tap cycles
 * the beat granularity (1, 2, 4 divisions a beat) that the window snaps to.
 */
class RemixliveWaveformBeatsRule @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    fun interface OnBeatsGranularityChangeListener {
        fun onBeatsGranularityChanged(currentGranularity: Int)
    }

    private var bpm = 120f
    private var startTimeMs = 0f
    private var resolutionMs = 10f
    private var granularity = 1
    private var listener: OnBeatsGranularityChangeListener? = null
    private val paint = Paint().apply { color = 0xFF8C8C8C.toInt(); strokeWidth = 1f }

    init {
        setOnClickListener {
            // Cycles 1, 2, 4, then back to 1.
            granularity = if (granularity >= 4) 1 else granularity * 2
            listener?.onBeatsGranularityChanged(granularity)
            invalidate()
        }
    }

    fun setOnBeatsGranularityChangeListener(l: OnBeatsGranularityChangeListener?) { listener = l }
    fun setBpm(newBpm: Float) { bpm = newBpm; invalidate() }
    fun setStartTimeMs(ms: Float) { startTimeMs = ms; invalidate() }
    fun setScaledPeakResolutionMs(ms: Float) { resolutionMs = ms; invalidate() }
    fun updatePositionMs(ms: Float) = invalidate()
    fun refreshRule() = invalidate()

    override fun onDraw(canvas: Canvas) {
        if (bpm <= 0f || resolutionMs <= 0f) return
        // Gives the pixels between ticks: at 120 bpm, granularity 1 and 10 ms per pixel, a 500 ms
        // beat is 50 px.
        val beatPx = 60000f / bpm / granularity / resolutionMs
        // Draws nothing when ticks would be under 2 px apart.
        if (beatPx < 2f) return
        // Starts left of the edge so ticks stay on beats counted from time 0: 1230 ms is 123 px,
        // 123 % 50 = 23, so the first tick is at -23.
        var x = -((startTimeMs / resolutionMs) % beatPx)
        while (x < width) {
            canvas.drawLine(x, height / 2f, x, height.toFloat(), paint)
            x += beatPx
        }
    }
}

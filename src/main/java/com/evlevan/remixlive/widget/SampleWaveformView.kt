/*
 * Draws each value of peaks as a vertical line centred on half the view's height, with the lines
 * spread evenly across the width. Setting peaks or the peak colour calls invalidate, so onDraw
 * runs again with the new data.
 */
package com.evlevan.remixlive.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * A sample's waveform: one vertical line per peak (peaks from 0 to 1), centred, in the peak colour.
 */
class SampleWaveformView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    private val peakPaint = Paint().apply { color = Color.GRAY }
    var peaks: FloatArray = FloatArray(0)
        set(value) {
            field = value
            invalidate()
        }

    fun setPeakColor(color: Int) {
        peakPaint.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (peaks.isEmpty()) return
        // Each peak gets an equal slot of the width and its line sits at the slot's centre: with
        // width 100 and 4 peaks, step is 25 and lines fall at x 12.5, 37.5, 62.5 and 87.5.
        val step = width.toFloat() / peaks.size
        val middle = height / 2f
        peaks.forEachIndexed { i, peak ->
            val x = i * step + step / 2
            // A peak of 1 spans the full height, and a peak of 0 gives a zero-length line.
            canvas.drawLine(x, middle - peak * middle, x, middle + peak * middle, peakPaint)
        }
    }
}

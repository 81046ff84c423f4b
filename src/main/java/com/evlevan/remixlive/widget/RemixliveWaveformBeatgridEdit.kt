package com.evlevan.remixlive.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** The beat grid shown while the tempo is edited: evenly spaced beat lines over the waveform. */
class RemixliveWaveformBeatgridEdit @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint().apply { color = 0x80FFFFFF.toInt(); strokeWidth = 1f }

    override fun onDraw(canvas: Canvas) {
        for (i in 1 until 8) canvas.drawLine(width * i / 8f, 0f, width * i / 8f, height.toFloat(), paint)
    }
}

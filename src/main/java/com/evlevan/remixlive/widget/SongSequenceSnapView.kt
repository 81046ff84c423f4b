package com.evlevan.remixlive.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View

/** The row highlight, with a line at each beat, where a dragged block will snap. */
class SongSequenceSnapView(context: Context) : View(context) {

    var beatSize = 0f
        set(value) {
            if (value == field) return
            field = value
            invalidate()
        }

    private val paint = Paint().apply { color = 0x40FFFFFF }

    override fun onDraw(canvas: Canvas) {
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
        if (beatSize <= 0f) return
        var x = 0f
        while (x < width) {
            canvas.drawLine(x, 0f, x, height.toFloat(), paint)
            x += beatSize
        }
    }
}
